/*
 * Runs ApiClient, HttpClient and RequestParams against a local HttpServer on a free loopback port.
 * Each call to params sets the status and body the server answers with and returns parameters
 * aimed at that server. Each request must therefore be sent before params is called again. The
 * tests pin the JSON envelope rules of ApiClient.request, that download writes a file only on
 * status 200, and how RequestParams encodes its body.
 */
package app.net.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private HttpServer server;
    /**
     * volatile because the server's handler thread reads what the test thread wrote.
     */
    private volatile int status;
    private volatile String body;

    /** A tiny handler that answers every request with the status and body set last. */
    @Before
    public void startHandler() throws Exception {
        // Port 0 lets the system pick a free port, which params reads back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = this.body.getBytes(StandardCharsets.UTF_8);
            // A positive length sends a fixed Content-Length; in this API a length of 0 would mean
            // chunked, but every body used here is non-empty.
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopHandler() {
        server.stop(0);
    }

    private RequestParams params(int status, String body) {
        this.status = status;
        this.body = body;
        RequestParams params = new RequestParams();
        params.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return params;
    }

    @Test
    public void apiClientUnwrapsTheEnvelope() {
        // ET 0 marks success, and M is returned as the result; without M an empty object comes
        // back.
        assertEquals("{\"a\":1}", ApiClient.INSTANCE.request(params(200, "{\"ET\":0,\"M\":{\"a\":1}}")).toString());
        assertEquals("{}", ApiClient.INSTANCE.request(params(200, "{\"ET\":0}")).toString());
        // Null for a non-zero ET, a missing ET, a body that is not JSON, or a non-200 status even
        // when the envelope is valid.
        assertNull(ApiClient.INSTANCE.request(params(200, "{\"ET\":7,\"EM\":\"refused\"}")));
        assertNull(ApiClient.INSTANCE.request(params(200, "{\"M\":{\"a\":1}}")));
        assertNull(ApiClient.INSTANCE.request(params(200, "not json")));
        assertNull(ApiClient.INSTANCE.request(params(500, "{\"ET\":0,\"M\":{}}")));
    }

    @Test
    public void downloadWritesTheFileOnlyOn200() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File file = new File(dir, "media");
        // On 200 the same File is returned, with the response body written into it.
        assertEquals(file, HttpClient.getInstance().download(params(200, "media-bytes"), file));
        assertArrayEquals("media-bytes".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(file.toPath()));
        File missing = new File(dir, "missing");
        // On 404 null comes back and no file is created.
        assertNull(HttpClient.getInstance().download(params(404, "gone"), missing));
        assertFalse(missing.exists());
    }

    @Test
    public void requestParamsDropEmptyKeysSendNullAsEmptyAndEncodeValues() {
        RequestParams params = new RequestParams();
        // Empty and null keys are dropped and a null value becomes an empty string. Reserved
        // characters are percent-encoded: & as %26, = as %3D and % as %25.
        params.put("", "x");
        params.put(null, "y");
        params.put("a", null);
        params.put("b", "1&c=2%");
        assertEquals("a=&b=1%26c%3D2%25", new String(params.encodeBody(), StandardCharsets.UTF_8));
    }
}
