/*
 * Stand-in for the campus portal web server and its SSO server (they can't be had): answers the
 * requests the app makes over HTTPS, from the data files in stubs/data/portal. Users log in at
 * ssoProcess2.ps against users.json and get the SSO cookies; the push settings are kept per user
 * in memory, starting from notices.json.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class PortalServer extends Dispatcher {
    private static final String[] V42 = {"InitechEamUID_V42", "InitechEamUIP_V42", "InitechEamULAT_V42",
            "InitechEamUTOA_V42", "InitechEamUPID_V42", "InitechEamUHMAC_V42"};

    private final Path data;
    private final StubServers servers;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();

    private JsonObject version;
    private JsonArray users;
    private JsonArray notices;
    /** user -> notiCode ("*" for all notices) -> "Y"/"N" */
    private final Map<String, Map<String, String>> flags = new HashMap<>();
    volatile boolean outage;

    PortalServer(Path data, StubServers servers) throws IOException {
        this.data = data;
        this.servers = servers;
        reset();
    }

    synchronized void reset() throws IOException {
        version = gson.fromJson(read("version.json"), JsonObject.class);
        users = gson.fromJson(read("users.json"), JsonArray.class);
        notices = gson.fromJson(read("notices.json"), JsonArray.class);
        flags.clear();
        outage = false;
    }

    synchronized void updateVersion(JsonObject changes) {
        for (Map.Entry<String, JsonElement> entry : changes.entrySet()) {
            version.add(entry.getKey(), entry.getValue());
        }
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        String body = request.getBody().readUtf8();
        servers.log(request.getMethod() + " " + request.getPath() + " " + body);
        if (outage) {
            return new MockResponse().setResponseCode(503);
        }
        try {
            switch (request.getRequestUrl().encodedPath()) {
                case "/version.html":
                    return json(version);
                case "/ssoProcess2.ps":
                    return login(form(body));
                case "/push/app/selectRegFlg.do":
                    return withUser(request, user -> ok().put("regFlg", flag(user, "*")));
                case "/push/app/updateNoticeUser.do":
                    return withUser(request, user -> {
                        JsonObject update = gson.fromJson(form(body).get("json"), JsonObject.class);
                        for (JsonElement item : update.getAsJsonArray("data")) {
                            JsonObject notice = item.getAsJsonObject();
                            flags(user).put(notice.get("notiCode").getAsString(), notice.get("regFlg").getAsString());
                        }
                        return ok();
                    });
                case "/push/app/selectNoctieUser.do":
                    return withUser(request, user -> ok().put("data", noticesOf(user)));
                case "/link/mobile/mobileList.face":
                    return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                            .setBody(read("menu.json"));
                case "/linkicon":
                    return icon(request.getRequestUrl().queryParameter("path"));
                default:
                    return new MockResponse().setResponseCode(404);
            }
        } catch (IOException | RuntimeException e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    private MockResponse login(Map<String, String> form) {
        String id = form.get("user_id");
        JsonObject user = null;
        for (JsonElement element : users) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) user = element.getAsJsonObject();
        }
        if (user == null || !user.get("password").getAsString().equals(form.get("pw"))) {
            JsonObject error = new JsonObject();
            error.addProperty("errorCode", user == null ? "SSO_LOGIN_NOT_REGISTER" : "SSO_LOGIN_PASSWORD_INCORRECT");
            return new MockResponse().setResponseCode(401).setHeader("Content-Type", "application/json").setBody(error.toString());
        }
        String session = token();
        servers.sessions.put(session, id);
        MockResponse response = json(ok().put("userId", id).put("name", user.get("name").getAsString()).json);
        response.addHeader("Set-Cookie", "evSSOCookie=" + session + "; Domain=.campus.example; Path=/");
        response.addHeader("Set-Cookie", "ObSSOCookie=" + token() + "; Domain=.campus.example; Path=/");
        for (String name : V42) {
            response.addHeader("Set-Cookie", name + "=" + token() + "; Domain=.campus.example; Path=/");
        }
        return response;
    }

    private interface UserAction {
        Reply run(String user) throws IOException;
    }

    /** The user of the request's SSO session (the evSSOCookie cookie), or a FAIL answer without one. */
    private MockResponse withUser(RecordedRequest request, UserAction action) throws IOException {
        String cookies = request.getHeader("Cookie");
        String user = null;
        if (cookies != null) {
            for (String cookie : cookies.split(";\\s*")) {
                if (cookie.startsWith("evSSOCookie=")) user = servers.sessions.get(cookie.substring(12));
            }
        }
        if (user == null) {
            JsonObject fail = new JsonObject();
            fail.addProperty("status", "FAIL");
            return json(fail);
        }
        return json(action.run(user).json);
    }

    private Map<String, String> flags(String user) {
        return flags.computeIfAbsent(user, u -> new HashMap<>());
    }

    private String flag(String user, String code) {
        return flags(user).getOrDefault(code, "Y");
    }

    private JsonArray noticesOf(String user) {
        JsonArray categories = notices.deepCopy();
        for (JsonElement category : categories) {
            for (JsonElement notice : category.getAsJsonObject().getAsJsonArray("noticeList")) {
                JsonObject n = notice.getAsJsonObject();
                String set = flags(user).get(n.get("notiCode").getAsString());
                if (set != null) n.addProperty("notiRegFlg", set);
            }
        }
        return categories;
    }

    private MockResponse icon(String name) throws IOException {
        Path file = name == null ? null : data.resolve("linkicon").resolve(name).normalize();
        if (file == null || !file.startsWith(data.resolve("linkicon")) || !Files.isRegularFile(file)) {
            return new MockResponse().setResponseCode(404);
        }
        return new MockResponse().setHeader("Content-Type", "image/png")
                .setBody(new Buffer().write(Files.readAllBytes(file)));
    }

    private static Map<String, String> form(String body) {
        Map<String, String> values = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static MockResponse json(JsonObject object) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(object.toString());
    }

    private static Reply ok() {
        return new Reply().put("status", "OK");
    }

    /** A JSON answer being built. */
    private static final class Reply {
        final JsonObject json = new JsonObject();

        Reply put(String key, String value) {
            json.addProperty(key, value);
            return this;
        }

        Reply put(String key, JsonElement value) {
            json.add(key, value);
            return this;
        }
    }
}
