/*
 * Starts and stops the stand-in servers around a test run (a JUnit RunListener that surefire
 * loads; see pom.xml): the portal and SSO web server (PortalServer) over HTTPS on 127.0.0.1:443,
 * the push broker (PushBroker) on 127.0.0.1:2101, the CRL server (CrlServer) on 127.0.0.1:2103,
 * and a plain HTTP control port on 127.0.0.1:2102 for tests and for trying the app by hand:
 *   POST /reset                 reload every data file, forget sessions and the log
 *   POST /version   {json}      change fields of version.html
 *   POST /outage    on|off      the portal answers 503 to everything while on
 *   POST /message?user=ID {json} add a message for a user (pushed at once if logged in); answers its seq
 *   POST /disconnect?user=ID    the broker drops the user's connections
 *   GET  /log                   what the servers received, a line each
 * Host names reach them through stubs/hosts; the TLS key store is made at build time.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

public class StubServers extends RunListener {
    public static final int BROKER_PORT = 2101;
    public static final int CONTROL_PORT = 2102;
    public static final int CRL_PORT = 2103;

    /** SSO sessions: evSSOCookie value -> user id; the broker takes the same ones. */
    final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final List<String> log = new CopyOnWriteArrayList<>();
    private MockWebServer web;
    private PortalServer portal;
    private PushBroker broker;
    private CrlServer crl;
    private HttpServer control;

    void log(String line) {
        log.add(line);
    }

    @Override
    public void testRunStarted(Description description) throws Exception {
        Path data = Paths.get(System.getProperty("stub.data", "stubs/data"));
        portal = new PortalServer(data.resolve("portal"), this);
        web = new MockWebServer();
        web.setDispatcher(portal);
        SSLContext tls = tls();
        // Sets up the JDK's TLS classes now, before Robolectric puts Conscrypt first among the
        // security providers (its EC parameters don't take every curve the JDK lists).
        tls.createSSLEngine().getSupportedCipherSuites();
        web.useHttps(tls.getSocketFactory(), false);
        web.start(InetAddress.getLoopbackAddress(), 443);
        broker = new PushBroker(data.resolve("broker"), BROKER_PORT, this);
        crl = new CrlServer(data.resolve("crl"), CRL_PORT);
        control = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), CONTROL_PORT), 0);
        control.createContext("/", this::control);
        control.start();
    }

    @Override
    public void testRunFinished(Result result) throws Exception {
        control.stop(0);
        broker.close();
        crl.close();
        web.shutdown();
    }

    private static SSLContext tls() throws Exception {
        char[] password = System.getProperty("stub.keystore.password", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-tls/portal.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private void control(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getQuery();
        String user = query != null && query.startsWith("user=") ? query.substring(5) : "";
        String answer = "ok";
        int status = 200;
        switch (exchange.getRequestURI().getPath()) {
            case "/reset":
                portal.reset();
                broker.reset();
                sessions.clear();
                log.clear();
                break;
            case "/version":
                portal.updateVersion(new Gson().fromJson(body, JsonObject.class));
                break;
            case "/outage":
                portal.outage = "on".equals(body.trim());
                break;
            case "/message":
                answer = broker.add(user, new Gson().fromJson(body, JsonObject.class));
                break;
            case "/disconnect":
                broker.disconnect(user);
                break;
            case "/log":
                answer = String.join("\n", log);
                break;
            default:
                status = 404;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
