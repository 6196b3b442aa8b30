package pushserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the push server: an HTTP server on loopback that takes the form POST at
 * /api/updateDeviceDetail.php, keeps each device's detail and answers with what it stored.
 */
public class PushServer {

    /** Each device's detail, by deviceId. */
    public final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();
    private final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);

    public PushServer() throws IOException {
        server.createContext("/api/updateDeviceDetail.php", exchange -> {
            Map<String, String> detail = new LinkedHashMap<>();
            for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] pair = URLDecoder.decode(field, StandardCharsets.UTF_8).split("=", 2);
                detail.put(pair[0], pair.length > 1 ? pair[1] : "");
            }
            devices.put(detail.get("deviceId"), detail);
            byte[] reply = detail.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/updateDeviceDetail.php";
    }

    public void stop() {
        server.stop(0);
    }
}
