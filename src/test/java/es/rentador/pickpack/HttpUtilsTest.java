/*
 * Checks how HttpUtils turns HTTP replies into strings, using a JDK HttpServer with fixed replies
 * on some paths. Text is decoded with the reply's own charset or ISO-8859-1 when none is given. An
 * empty reply and a failed request each give a fixed result.
 */
package es.rentador.pickpack;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reply rules that HttpUtils' callers rest on, against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS pick a free port, so base is built from the bound address once the
        // server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        reply("/utf8", "application/json; charset=utf-8", "{\"Nombre\":\"Señal\"}");
        reply("/latin", "text/plain", "Señal");
        reply("/empty", "text/plain", "");
        server.createContext("/none", exchange -> exchange.sendResponseHeaders(204, -1));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void reply(String path, String type, String body) {
        server.createContext(path, exchange -> {
            // Without utf-8 in the type, 'ñ' is written as one ISO-8859-1 byte, so the /latin case
            // only passes if HttpUtils decodes charset-less text as ISO-8859-1.
            byte[] bytes = body.getBytes(type.contains("utf-8") ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
            exchange.getResponseHeaders().add("Content-Type", type);
            // For this HttpServer, -1 means no body at all, while 0 would mean a chunked body.
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void replyIsDecodedWithItsCharsetOrIsoLatin1() {
        assertEquals("{\"Nombre\":\"Señal\"}", HttpUtils.requestJson(base + "/utf8", "[]"));
        assertEquals("Señal", HttpUtils.requestJson(base + "/latin", "[]"));
        assertEquals("{\"Nombre\":\"Señal\"}", HttpUtils.getJson(base + "/utf8"));
    }

    @Test
    public void emptyBodyIsAnsweredByTheStatusLine() {
        assertEquals("HTTP/1.1 200 OK", HttpUtils.requestJson(base + "/empty", "[]"));
        assertEquals("", HttpUtils.getJson(base + "/none"));
    }

    @Test
    public void failedRequestIsAnsweredByErrorOrEmpty() {
        // With the server stopped, the connection is refused, so each call below takes its failure
        // path.
        server.stop(0);
        assertEquals("error", HttpUtils.requestJson(base + "/utf8", "[]"));
        assertEquals("", HttpUtils.getJson(base + "/utf8"));
        assertEquals("", HttpUtils.getJson(base + "/utf8?email=a b"));
    }
}
