/*
 * Tests two CommonUtil helpers: fixed-width charset encoding with space padding, and reading a
 * stream to its end.
 */
package kr.ac.vallavo.portal.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

    @Test
    public void fixedWidthFieldsAreEncodedInTheGivenCharset() {
        // The one character encodes to two bytes, which fill 2 of the 4 bytes; the other two are
        // padded with spaces.
        assertArrayEquals(new byte[]{(byte) 0xB0, (byte) 0xA1, ' ', ' '},
                CommonUtil.strCharsetBytes("가", 4, Charset.forName("EUC-KR")));
    }

    @Test
    public void aStreamIsReadToItsEndWhateverEachReadReturns() {
        // Each read returns at most 2 bytes, so "portal" arrives over three reads, and
        // readFromStream has to keep reading until the end of the stream.
        ByteArrayInputStream twoBytesAtATime = new ByteArrayInputStream("portal".getBytes(StandardCharsets.UTF_8)) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 2));
            }
        };

        assertEquals("portal", new String(CommonUtil.readFromStream(twoBytesAtATime), StandardCharsets.UTF_8));
    }
}
