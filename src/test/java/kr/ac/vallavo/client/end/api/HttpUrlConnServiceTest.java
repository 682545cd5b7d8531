/*
 * Exercises HttpUrlConnService against an OkHttp MockWebServer. Each test queues canned responses,
 * calls get or post with the server's URL, then inspects both the request the server recorded and
 * the Result the service returned: status code, body text and response headers such as Set-Cookie.
 * A fresh server starts before every test and is shut down after it, so queued responses and
 * recorded requests never carry over.
 */
package kr.ac.vallavo.client.end.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpUrlConnServiceTest {

    private MockWebServer server;

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void getSendsHeadersAndCookiesAndReadsResponseCookies() throws Exception {
        // The Set-Cookie header comes back unparsed through getCookies, with attributes such as
        // Path still in it.
        server.enqueue(new MockResponse().setBody("hello").addHeader("Set-Cookie", "sid=abc; Path=/"));
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("X-App", "portal");
        Map<String, String> cookies = new LinkedHashMap<>();
        // The expected Cookie header shows the value "1 " trimmed to "1" and the pairs joined with
        // "; ". They appear in the order the LinkedHashMap was filled.
        cookies.put("a", "1 ");
        cookies.put("b", "2");

        HttpUrlConnService.Result result = new HttpUrlConnService().get(server.url("/page").toString(), headers, cookies);

        // takeRequest blocks until the server has received a request, so the assertions see the
        // one this call sent.
        RecordedRequest request = server.takeRequest();
        assertEquals("GET", request.getMethod());
        assertEquals("portal", request.getHeader("X-App"));
        assertEquals("a=1; b=2", request.getHeader("Cookie"));
        assertEquals(200, result.getHttpStatusCode());
        assertEquals("hello", result.getResult());
        assertEquals("sid=abc; Path=/", result.getCookies().get(0));
    }

    @Test
    public void postEncodesFormParameters() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        Map<String, String> params = new LinkedHashMap<>();
        // Form encoding turns the space into "+" and "&" into "%26", so a value cannot split into
        // a second parameter. The pairs follow the map's insertion order.
        params.put("user_id", "kim lee");
        params.put("pw", "a&b");

        new HttpUrlConnService().post(server.url("/login").toString(), params);

        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("application/x-www-form-urlencoded", request.getHeader("Content-Type"));
        assertEquals("user_id=kim+lee&pw=a%26b", request.getBody().readUtf8());
    }

    @Test
    public void postSendsJsonStringAsIs() throws Exception {
        server.enqueue(new MockResponse().setBody("{}"));
        Map<String, String> params = new LinkedHashMap<>();
        // A map whose key is JSON_STRING makes post send that value unchanged as the body with a
        // JSON content type, instead of form-encoding it.
        params.put(HttpUrlConnService.JSON_STRING, "{\"id\":\"x\"}");

        new HttpUrlConnService().post(server.url("/api").toString(), params);

        RecordedRequest request = server.takeRequest();
        assertEquals("application/json", request.getHeader("Content-Type"));
        assertEquals("{\"id\":\"x\"}", request.getBody().readUtf8());
    }

    @Test
    public void errorStatusReadsErrorBody() throws Exception {
        // For a 404 the body is still returned as the result text. A response without Set-Cookie
        // gives an empty list from getHearders, not null.
        server.enqueue(new MockResponse().setResponseCode(404).setBody("not here"));

        HttpUrlConnService.Result result = new HttpUrlConnService().get(server.url("/missing").toString());

        assertEquals(404, result.getHttpStatusCode());
        assertEquals("not here", result.getResult());
        assertTrue(result.getHearders("Set-Cookie").isEmpty());
    }

    @Test
    public void otherSuccessesAndErrorsWithoutABodyComeBackWithTheirStatus() throws Exception {
        // The server answers the three calls in order: 201 with a body, then 204 and 500 without
        // one. A missing body yields an empty string rather than null or an exception, and the
        // status code still comes back.
        server.enqueue(new MockResponse().setResponseCode(201).setBody("made"));
        server.enqueue(new MockResponse().setResponseCode(204));
        server.enqueue(new MockResponse().setResponseCode(500));
        HttpUrlConnService service = new HttpUrlConnService();

        HttpUrlConnService.Result created = service.post(server.url("/items").toString());
        HttpUrlConnService.Result empty = service.get(server.url("/items").toString());
        HttpUrlConnService.Result failed = service.post(server.url("/items").toString());

        assertEquals("made", created.getResult());
        assertEquals(204, empty.getHttpStatusCode());
        assertEquals("", empty.getResult());
        assertEquals(500, failed.getHttpStatusCode());
        assertEquals("", failed.getResult());
    }
}
