/*
 * Stand-in for the push broker (a server that can't be had): the TCP peer of the ERBAPIs client
 * stand-in (see its frame format). It keeps each user's unread messages (from
 * stubs/data/broker/messages.json), their attachments (files/) and rejection flags
 * (reject.json), answers the app's calls in the fixed-width layouts it parses, drops a message
 * on its receipt, and pushes a message to a logged-in user as soon as one is added.
 */
package standin;

import com.H2OSystech.SmartBrokerAPIs.ERBAPIs;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushBroker {
    private static final String[] ENCODED = {"svcCd", "timestamp", "notiCd", "content", "notiKorNm", "notiEngNm",
            "linkEng", "link", "senderOrgKor", "senderNameEng", "senderId", "contentEng", "senderNameKor", "cateId",
            "senderOrgEng", "cateKorName", "cateEngName"};

    private final Path data;
    private final StubServers servers;
    private final Gson gson = new Gson();
    private final ServerSocket serverSocket;
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    private final Map<String, List<JsonObject>> unread = new HashMap<>();
    private final Map<String, Map<String, JsonObject>> rejects = new HashMap<>();
    private int nextSeq;

    PushBroker(Path data, int port, StubServers servers) throws IOException {
        this.data = data;
        this.servers = servers;
        reset();
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "push-broker");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    synchronized void reset() throws IOException {
        unread.clear();
        rejects.clear();
        nextSeq = 1;
        JsonObject stored = gson.fromJson(read("messages.json"), JsonObject.class);
        for (Map.Entry<String, JsonElement> user : stored.entrySet()) {
            for (JsonElement message : user.getValue().getAsJsonArray()) {
                add(user.getKey(), message.getAsJsonObject());
            }
        }
    }

    void close() throws IOException {
        serverSocket.close();
        for (Connection connection : connections) connection.socket.close();
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8);
    }

    /** Adds a message for a user, gives it a seq and a time, and pushes it if the user is logged in. */
    synchronized String add(String user, JsonObject message) throws IOException {
        JsonObject m = message.deepCopy();
        String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        if (!m.has("timestamp")) m.addProperty("timestamp", now);
        m.addProperty("seq", String.format("%010d", nextSeq++));
        m.addProperty("date", m.get("timestamp").getAsString().substring(0, 8));
        unread.computeIfAbsent(user, u -> new ArrayList<>()).add(m);
        for (Connection connection : connections) {
            if (user.equals(connection.user)) {
                byte[] event = concat((m.get("date").getAsString() + m.get("seq").getAsString() + "0000000000" + "MSG ")
                        .getBytes(StandardCharsets.UTF_8), wire(m).getBytes(StandardCharsets.UTF_8));
                connection.send('P', m.get("notiCd").getAsString().getBytes(StandardCharsets.UTF_8),
                        user.getBytes(StandardCharsets.UTF_8), "1".getBytes(StandardCharsets.UTF_8), event);
            }
        }
        return m.get("seq").getAsString();
    }

    /** Closes a user's connections, as a broker does when it drops a client. */
    void disconnect(String user) throws IOException {
        for (Connection connection : connections) {
            if (user.equals(connection.user)) connection.socket.close();
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Connection connection = new Connection(serverSocket.accept());
                connections.add(connection);
                Thread thread = new Thread(connection, "push-broker-client");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private final class Connection implements Runnable {
        final Socket socket;
        final DataOutputStream out;
        volatile String user;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        void send(char type, byte[]... fields) throws IOException {
            ERBAPIs.writeFrame(out, type, fields);
        }

        void reply(int status, byte[] body) throws IOException {
            send('r', ByteBuffer.allocate(4).putInt(status).array(), body);
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    char type = (char) in.readByte();
                    byte[][] fields = ERBAPIs.readFields(in);
                    if (type == 'C') {
                        String code = new String(fields[0], StandardCharsets.UTF_8);
                        String request = new String(fields[1], StandardCharsets.UTF_8);
                        servers.log("BROKER " + code + " " + request.trim());
                        reply(1, call(this, code, request));
                    } else if (type == 'A') {
                        String receipt = new String(fields[0], StandardCharsets.UTF_8);
                        servers.log("BROKER RECEIPT " + receipt.substring(0, 32).trim() + " " + receipt.substring(297).trim()
                                + " " + receipt.substring(33, 289).trim());
                        receipt(receipt.substring(0, 32).trim(), receipt.substring(297).trim());
                        reply(1, new byte[0]);
                    } else {
                        reply(1, new byte[0]);
                        if (type == 'T') break;
                    }
                }
            } catch (IOException ignored) {
                // the client went away
            } finally {
                connections.remove(this);
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private synchronized void receipt(String user, String seq) {
        List<JsonObject> messages = unread.get(user);
        if (messages != null) messages.removeIf(m -> m.get("seq").getAsString().equals(seq));
    }

    private synchronized byte[] call(Connection connection, String code, String request) throws IOException {
        String user = request.length() >= 32 ? request.substring(0, 32).trim() : "";
        String rest = request.length() >= 32 ? request.substring(32) : "";
        switch (code) {
            case "LOGIN": {
                int length = Integer.parseInt(request.substring(0, 3));
                String loggedIn = servers.sessions.get(request.substring(3, 3 + length));
                connection.user = loggedIn;
                return concat(head(code, "0", loggedIn == null ? "no session" : "ok"),
                        (pad(loggedIn == null ? "" : loggedIn, 32) + (loggedIn == null ? "N" : "Y")).getBytes(StandardCharsets.UTF_8));
            }
            case "GET_NEW_MSG_CNT":
                return concat(head(code, "0", "ok"), String.format("%05d", messagesOf(user).size()).getBytes(StandardCharsets.UTF_8));
            case "GET_NEW_MSG": {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                List<JsonObject> messages = messagesOf(user);
                out.write(head(code, "0", "ok"));
                out.write(String.format("%05d", messages.size()).getBytes(StandardCharsets.UTF_8));
                for (JsonObject m : messages) {
                    byte[] json = wire(m).getBytes(StandardCharsets.UTF_8);
                    out.write((m.get("date").getAsString() + m.get("seq").getAsString() + "MSG "
                            + String.format("%010d", json.length)).getBytes(StandardCharsets.UTF_8));
                    out.write(json);
                }
                return out.toByteArray();
            }
            case "FILEDOWN": {
                String name = rest.substring(28, 28 + Integer.parseInt(rest.substring(18, 28)));
                Path file = data.resolve("files").resolve(name).normalize();
                if (!file.startsWith(data.resolve("files")) || !Files.isRegularFile(file)) {
                    return concat(head(code, "1", "no such file"), "00000000".getBytes(StandardCharsets.UTF_8));
                }
                byte[] bytes = Files.readAllBytes(file);
                return concat(head(code, "0", "ok"), String.format("%08d", bytes.length).getBytes(StandardCharsets.UTF_8), bytes);
            }
            case "GET_REJECT_INFO": {
                boolean english = rest.startsWith("en");
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                Map<String, JsonObject> flags = rejectsOf(user);
                out.write(head(code, "0", "ok"));
                out.write(String.format("%05d", flags.size()).getBytes(StandardCharsets.UTF_8));
                for (JsonObject flag : flags.values()) {
                    String name = URLEncoder.encode(flag.get(english ? "nameEn" : "nameKo").getAsString(), StandardCharsets.UTF_8);
                    out.write((pad(flag.get("notiCd").getAsString(), 5) + flag.get("reject").getAsString() + pad(name, 96))
                            .getBytes(StandardCharsets.UTF_8));
                }
                return out.toByteArray();
            }
            case "SET_REJECT_INFO": {
                int count = Integer.parseInt(rest.substring(0, 5));
                Map<String, JsonObject> flags = rejectsOf(user);
                for (int i = 0; i < count; i++) {
                    String item = rest.substring(5 + i * 6, 11 + i * 6);
                    JsonObject flag = flags.get(item.substring(0, 5));
                    if (flag != null && !"S".equals(flag.get("reject").getAsString())) {
                        flag.addProperty("reject", item.substring(5));
                    }
                }
                return head(code, "0", "ok");
            }
            default:
                return head(code, "0", "ok");
        }
    }

    private List<JsonObject> messagesOf(String user) {
        return unread.getOrDefault(user, new ArrayList<>());
    }

    private Map<String, JsonObject> rejectsOf(String user) throws IOException {
        Map<String, JsonObject> flags = rejects.get(user);
        if (flags == null) {
            flags = new LinkedHashMap<>();
            for (JsonElement flag : gson.fromJson(read("reject.json"), JsonArray.class)) {
                flags.put(flag.getAsJsonObject().get("notiCd").getAsString(), flag.getAsJsonObject());
            }
            rejects.put(user, flags);
        }
        return flags;
    }

    /** The message as the broker sends it: each text Base64, the attachment name too. */
    private static String wire(JsonObject m) {
        JsonObject json = new JsonObject();
        for (String key : ENCODED) {
            String value = m.has(key) ? m.get(key).getAsString() : "";
            json.addProperty(key, Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8)));
        }
        if (m.has("file")) {
            json.addProperty("file", Base64.getEncoder().encodeToString(m.get("file").getAsString().getBytes(StandardCharsets.UTF_8)));
        }
        return json.toString();
    }

    private static byte[] head(String code, String returnCode, String message) {
        return (pad(code, 32) + returnCode + pad(message, 80)).getBytes(StandardCharsets.UTF_8);
    }

    private static String pad(String text, int width) {
        return String.format("%-" + width + "s", text);
    }

    private static byte[] concat(byte[]... parts) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.write(part);
        return out.toByteArray();
    }
}
