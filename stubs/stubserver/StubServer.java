/*
 * Stand-in for the blog's feed host and the promotion host, which can't be reached here. A small
 * HTTP server that serves the files of stubs/www by request path. The app's URLs stay as they are:
 * a run points the JVM's proxy settings (http.proxyHost, http.proxyPort) at this server, as a
 * device's proxy setting would, and a proxied request's path picks the file whatever its host.
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class StubServer {
    private final HttpServer server;

    /** Serves the files under root on a free port of this machine's loopback. */
    public StubServer(final File root) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath());
            boolean found = file.isFile()
                    && file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator);
            byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** Points the JVM's http proxy settings at this server. */
    public void useAsProxy() {
        // Only the http properties are set; Java routes https requests by https.proxyHost, so
        // https URLs don't reach this server.
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }
}
