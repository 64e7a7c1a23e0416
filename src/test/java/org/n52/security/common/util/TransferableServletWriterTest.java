/*
 * Starts an embedded Jetty server on a free local port and checks, over real HTTP, how
 * TransferableServletWriter turns a Transferable into a response. Attributes become the status
 * code and headers, and the payload becomes the body. The body is gzipped only when the
 * Content-Encoding attribute is gzip. One server serves all the tests and is stopped after them.
 */
package org.n52.security.common.util;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.n52.security.common.artifact.Payload;
import org.n52.security.common.artifact.TransferAttribute;
import org.n52.security.common.artifact.Transferable;

class TransferableServletWriterTest {

    /**
     * Contains non-ASCII letters, so the body read back matches only if its UTF-8 bytes pass
     * through unchanged.
     */
    private static final String BODY = "<answer>größer</answer>";

    private static Server server;

    private static String baseUrl;

    /** Writes a transferable whose Content-Encoding comes from the request's "encoding" parameter. */
    static class TransferableServlet extends HttpServlet {
        @Override
        protected void doGet(HttpServletRequest request, HttpServletResponse response) {
            // The status comes from the attribute named response.status.code, given as text, and
            // the other attributes appear as headers of the same name.
            final Transferable transferable = new Transferable(new Payload(BODY.getBytes(UTF_8)),
                    new TransferAttribute("response.status.code", "202"),
                    new TransferAttribute("Content-Type", "text/xml;charset=utf-8"),
                    new TransferAttribute("Cookie", "session=42"),
                    new TransferAttribute("Content-Encoding", request.getParameter("encoding")));
            new TransferableServletWriter(transferable).write(response);
        }
    }

    @BeforeAll
    static void startServer() throws Exception {
        server = new Server();
        final ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        // Port 0 lets the system choose a free port; the actual port is read back after start.
        connector.setPort(0);
        server.addConnector(connector);
        final ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new TransferableServlet()), "/*");
        server.setHandler(context);
        server.start();
        // Built only after start, because the connector knows its local port only from then on.
        baseUrl = "http://127.0.0.1:" + connector.getLocalPort() + "/";
    }

    @AfterAll
    static void stopServer() throws Exception {
        server.stop();
    }

    private static HttpURLConnection get(String query) throws Exception {
        final HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + query).openConnection();
        // Every request expects the 202 taken from the status attribute, so a wrong status fails
        // before any other check.
        assertEquals(202, connection.getResponseCode());
        return connection;
    }

    private static String read(InputStream in) throws Exception {
        // Closes the stream after reading all of it, including any GZIP wrapper passed in.
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), UTF_8);
        }
    }

    @Test
    void writesStatusHeadersAndBody() throws Exception {
        final HttpURLConnection connection = get("");
        assertEquals("text/xml;charset=utf-8", connection.getHeaderField("Content-Type"));
        assertEquals("session=42", connection.getHeaderField("Cookie"));
        // A null attribute value results in no header at all.
        assertNull(connection.getHeaderField("Content-Encoding"));
        assertEquals(BODY, read(connection.getInputStream()));
    }

    @Test
    void gzipsOnlyForGzipEncoding() throws Exception {
        final HttpURLConnection gzipped = get("?encoding=gzip");
        assertEquals("gzip", gzipped.getHeaderField("Content-Encoding"));
        // The body arrives compressed, so it must be read through a GZIPInputStream before
        // comparing.
        assertEquals(BODY, read(new GZIPInputStream(gzipped.getInputStream())));

        final HttpURLConnection deflate = get("?encoding=deflate");
        // Only gzip is applied: deflate is neither sent as a header nor used on the body, which
        // arrives as plain bytes.
        assertNull(deflate.getHeaderField("Content-Encoding"));
        assertEquals(BODY, read(deflate.getInputStream()));
    }
}
