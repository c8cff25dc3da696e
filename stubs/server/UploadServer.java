// Stand-in for the file upload server: POST /<project>/file/new/ with an Authorization header stores
// the body (less the trailing CRLF the client adds) and answers {"url": "<address>/<project>/file/<id>"};
// GET of that URL returns the stored bytes. Binds 127.0.0.1 on the given port (0: a free one).
// Run on its own: java -cp target/classes server.UploadServer [port]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UploadServer {
    private static final Pattern NEW_FILE = Pattern.compile("/(.+)/file/new/");

    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    public UploadServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public UploadServer start() {
        server.start();
        return this;
    }

    /** The server's own address, e.g. http://127.0.0.1:8080 (no trailing slash). */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher matcher = NEW_FILE.matcher(path);
        if ("POST".equals(exchange.getRequestMethod()) && matcher.matches()) {
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (exchange.getRequestHeaders().getFirst("Authorization") == null) {
                answer(exchange, 401, "{\"error\": \"no authorization\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            int length = body.length;
            if (length >= 2 && body[length - 2] == '\r' && body[length - 1] == '\n') {
                length -= 2;
            }
            String filePath = "/" + matcher.group(1) + "/file/" + nextId.getAndIncrement();
            files.put(filePath, Arrays.copyOf(body, length));
            answer(exchange, 200, ("{\"url\": \"" + address() + filePath + "\"}").getBytes(StandardCharsets.UTF_8));
        } else if ("GET".equals(exchange.getRequestMethod()) && files.containsKey(path)) {
            answer(exchange, 200, files.get(path));
        } else {
            answer(exchange, 404, "{\"error\": \"not found\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        UploadServer server = new UploadServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        System.out.println("upload server at " + server.address());
    }
}
