// Stand-in for the URS one-tap pre-check service and the operators' token gateways. Binds 127.0.0.1
// on the given port (0: a free one).
// GET /quickpass/precheck?mobile=... finds the operator from the number's prefix and answers
// {"result": 201, "ot": 1 CTCC | 2 CMCC | 3 CUCC, "url": "<address>/operator/token?ot=N"} (plus the
// CMCC SDK's "appId" and "appKey" for CMCC), or {"result": 404, ...} for a number it can't place.
// GET /operator/token?ot=N answers {"result": 0, "data": "<OPERATOR>-<new token>"}.
// GET /quickpass/report?... keeps the report's parameters (see reports()).
// delayMillis makes every answer that much later; portalPage, when set, is what every request gets
// (200, text/html), as from a captive portal in front of the service.
// Run on its own: java -cp target/classes server.UrsPrecheckServer [port]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class UrsPrecheckServer {
    private static final String[] OPERATORS = {null, "CTCC", "CMCC", "CUCC"};
    /** Three-digit mobile prefixes of each operator, indexed by operator type. */
    private static final String[][] PREFIXES = {
            {},
            {"133", "149", "153", "173", "177", "180", "181", "189", "191", "199"},
            {"134", "135", "136", "137", "138", "139", "147", "150", "151", "152", "157", "158",
                    "159", "172", "178", "182", "183", "184", "187", "188", "198"},
            {"130", "131", "132", "145", "155", "156", "166", "171", "175", "176", "185", "186"},
    };

    /** The credentials the CMCC SDK is given for this service. */
    public final String cmccAppId = "cmcc-" + UUID.randomUUID().toString().substring(0, 8);
    public final String cmccAppKey = UUID.randomUUID().toString();
    public volatile long delayMillis;
    public volatile String portalPage;

    private final HttpServer server;
    private final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();

    public UrsPrecheckServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "urs-precheck");
            thread.setDaemon(true);
            return thread;
        }));
    }

    public UrsPrecheckServer start() {
        server.start();
        return this;
    }

    /** The server's own address, e.g. http://127.0.0.1:8080 (no trailing slash). */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The reports received so far, each as its parameters. */
    public List<Map<String, String>> reports() {
        return reports;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Thread.sleep(delayMillis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        String page = portalPage;
        if (page != null) {
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            answer(exchange, 200, page);
            return;
        }
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if (path.equals("/quickpass/precheck")) {
            int operator = operatorOf(query.get("mobile"));
            if (operator == 0) {
                answer(exchange, 200, "{\"result\": 404, \"msg\": \"no operator for this number\"}");
                return;
            }
            String credentials = operator == 2
                    ? ", \"appId\": \"" + cmccAppId + "\", \"appKey\": \"" + cmccAppKey + "\"" : "";
            answer(exchange, 200, "{\"result\": 201, \"ot\": " + operator + ", \"url\": \"" + address()
                    + "/operator/token?ot=" + operator + "\"" + credentials + "}");
        } else if (path.equals("/operator/token")) {
            String ot = query.getOrDefault("ot", "");
            int operator = ot.matches("[1-3]") ? Integer.parseInt(ot) : 0;
            answer(exchange, 200, operator == 0 ? "{\"result\": 1, \"msg\": \"unknown operator\"}"
                    : "{\"result\": 0, \"data\": \"" + OPERATORS[operator] + "-" + UUID.randomUUID() + "\"}");
        } else if (path.equals("/quickpass/report")) {
            reports.add(query);
            answer(exchange, 200, "{\"result\": 200}");
        } else {
            answer(exchange, 404, "{\"error\": \"not found\"}");
        }
    }

    private static int operatorOf(String mobile) {
        if (mobile != null && mobile.length() == 11) {
            for (int operator = 1; operator < PREFIXES.length; operator++) {
                for (String prefix : PREFIXES[operator]) {
                    if (mobile.startsWith(prefix)) {
                        return operator;
                    }
                }
            }
        }
        return 0;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        UrsPrecheckServer server = new UrsPrecheckServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        System.out.println("URS pre-check server at " + server.address());
    }
}
