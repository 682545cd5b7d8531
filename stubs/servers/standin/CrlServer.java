/*
 * Stand-in for the CA's certificate revocation (CRL) server (a server that can't be had): the
 * peer of KSClient/KSSocket. It agrees a session key with each client (Diffie-Hellman, as KSClient
 * describes; the first exchange on a connection is answered "do it again", 0xFF), decrypts the
 * certificate frame, and answers an empty frame when the certificate's serial number is not in
 * stubs/data/crl/revoked.txt, or a reason when it is.
 */
package standin;

import com.selvetra.ks.KSClient;
import com.selvetra.ks.KSUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.bouncycastle.asn1.x509.Certificate;

public class CrlServer {

    private final Path revokedFile;
    private final ServerSocket serverSocket;
    private final SecureRandom random = new SecureRandom();

    CrlServer(Path data, int port) throws IOException {
        this.revokedFile = data.resolve("revoked.txt");
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket client = serverSocket.accept();
                    Thread thread = new Thread(() -> serve(client), "crl-client");
                    thread.setDaemon(true);
                    thread.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "crl-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    void close() throws IOException {
        serverSocket.close();
    }

    private void serve(Socket client) {
        try (Socket socket = client) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            boolean askedAgain = false;
            byte[] key = null;
            byte[] iv = null;
            while (true) {
                byte type = in.readByte();
                byte[] frame = new byte[in.readInt()];
                in.readFully(frame);
                if (type == 0x01 && !askedAgain) {
                    askedAgain = true;
                    send(out, (byte) 0x01, new byte[] {(byte) 0xFF});
                } else if (type == 0x01) {
                    BigInteger secret = new BigInteger(256, random);
                    byte[] shared = MessageDigest.getInstance("SHA-256")
                            .digest(new BigInteger(1, frame).modPow(secret, KSClient.P).toByteArray());
                    key = Arrays.copyOf(shared, 16);
                    iv = Arrays.copyOfRange(shared, 16, 32);
                    byte[] ours = KSClient.G.modPow(secret, KSClient.P).toByteArray();
                    byte[] reply = new byte[ours.length + 1];
                    System.arraycopy(ours, 0, reply, 1, ours.length);
                    send(out, (byte) 0x01, reply);
                } else if (type == (byte) 0xF0 && key != null) {
                    byte[] plain = KSUtil.decryptSeed(frame, iv, key);
                    int length = ((plain[0] & 0xff) << 8) | (plain[1] & 0xff);
                    Certificate cert = Certificate.getInstance(Arrays.copyOfRange(plain, 2, 2 + length));
                    boolean revoked = revoked().contains(cert.getSerialNumber().getValue().toString());
                    send(out, (byte) 0xF0, revoked ? "revoked".getBytes(StandardCharsets.US_ASCII) : new byte[0]);
                }
            }
        } catch (Exception ignored) {
            // the client closed the connection
        }
    }

    private Set<String> revoked() throws IOException {
        Set<String> serials = new HashSet<>();
        for (String line : Files.readAllLines(revokedFile)) {
            if (!line.isBlank() && !line.startsWith("#")) serials.add(line.trim());
        }
        return serials;
    }

    private static void send(DataOutputStream out, byte type, byte[] data) throws IOException {
        out.writeByte(type);
        out.writeInt(data.length);
        out.write(data);
        out.flush();
    }
}
