/*
 * Stand-in for the JDK's old sun.misc.BASE64Encoder, which JDK 17 no longer ships.
 * Compiled into module jdk.unsupported with --patch-module (see pom.xml); EnViewCrypto uses it.
 * Lines of 76 characters, as the old encoder wrote them.
 */
package sun.misc;

import java.util.Base64;

public class BASE64Encoder {

    public String encode(byte[] data) {
        return Base64.getMimeEncoder(76, new byte[] {'\n'}).encodeToString(data);
    }
}
