/*
 * Stand-in for the SportsData XML API, for running the parser here. It is an HTTP server that
 * the parser's JVM uses as its proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>), so
 * the URLs in the code reach it unchanged. It answers each request with the file found under its
 * folder at the request URL's path (the query, with api_key, is ignored), and 404 where there is
 * no file.
 *
 * Usage: FeedStub <folder> [port]   (default port 8089)
 */
package jalvozo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class FeedStub {

    public static HttpServer start(Path folder, int port) throws IOException {
        Path root = folder.toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> answer(exchange, root));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Path root) throws IOException {
        // a proxied request carries the whole URL; only its path names the file
        Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file);
        exchange.getResponseHeaders().set("Content-Type",
                file.toString().endsWith(".xml") ? "application/xml" : "application/octet-stream");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
        start(Paths.get(args[0]), port);
        System.out.println(String.format("SportsData stand-in serving %s on 127.0.0.1:%s", args[0], port));
    }
}
