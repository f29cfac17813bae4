// Stand-in for the app store that UpdateChecker asks (stubs/com/rampo/updatechecker): a tiny HTTP
// server on 127.0.0.1. GET /details?id=PKG answers 200 with PKG's line of the versions file
// (package=version lines, read anew for each request), or 404 for a package the file doesn't list.
package store;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class StoreServer {

    public static HttpServer start(final Path versionsFile, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/details", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String id = query != null && query.startsWith("id=") ? query.substring(3) : "";
            String version = null;
            for (String line : Files.readAllLines(versionsFile, StandardCharsets.UTF_8)) {
                if (line.startsWith(id + "=")) {
                    version = line.substring(id.length() + 1);
                }
            }
            // Sends only the bare version text, where the store's real details page is a full HTML
            // page.
            byte[] body = (version == null ? "Not found" : version).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(version == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
