// Stand-in for the app's API (https://streaming-api.example/livetvapp/public/api/), which can't be had here:
// a small working replacement on this machine. The app reaches it when the JVM property api.base points at it.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Answers get_ip with the caller's address as {"ip_address": ...} and get_channels with the
 * channel list it is given (a JSON array of objects with id, name, category, link1, link2, link3).
 */
public class ApiServer {
    private static final String API = "/livetvapp/public/api/";
    private final HttpServer server;

    public ApiServer(String channelsJson) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(API + "get_ip", exchange -> send(exchange,
                "{\"ip_address\": \"" + exchange.getRemoteAddress().getAddress().getHostAddress() + "\"}"));
        server.createContext(API + "get_channels", exchange -> send(exchange, channelsJson));
        server.start();
    }

    private static void send(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The base to give the app as api.base, e.g. http://127.0.0.1:41234. */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static ApiServer serving(Path channelsFile) throws IOException {
        return new ApiServer(new String(Files.readAllBytes(channelsFile), StandardCharsets.UTF_8));
    }

}
