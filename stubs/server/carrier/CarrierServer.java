/*
 * Stand-in for the carrier's server (stubs/, see README): answers the three calls the app's Java
 * code makes, computed from a data file (carrier-data.txt beside this file):
 *   GET  /cmmn/version.mccx?os=Android   the latest app version
 *   POST /cmmn/reAmount.mccx  entrNo=..  the subscriber's remaining (flat rate) or used amounts
 *   POST /mmbr/mlogin.mccx    mmbrId=..&pswd=..&loginDvCd=..  a session cookie, or a refusal
 * Runs on its own: java stubs/server/carrier/CarrierServer.java PORT DATAFILE
 * In-process, route("m.carrier.example", port) points this JVM's https calls for that host at it.
 */
package carrier;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class CarrierServer {
    private final HttpServer server;
    private String version;
    private final Map<String, String[]> subscribers = new HashMap<>();

    public static void main(String[] args) throws IOException {
        CarrierServer server = new CarrierServer(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("carrier server on http://127.0.0.1:" + server.port());
    }

    /** Starts the server on the loopback port (0: a free one) with the data of the file. */
    public CarrierServer(int port, Path dataFile) throws IOException {
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            String[] fields = line.trim().split("\\s+");
            if (fields[0].equals("version")) {
                version = fields[1];
            } else if (fields[0].equals("subscriber")) {
                subscribers.put(fields[1], fields);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/cmmn/version.mccx", this::version);
        server.createContext("/cmmn/reAmount.mccx", this::reAmount);
        server.createContext("/mmbr/mlogin.mccx", this::login);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Sends this JVM's https requests for host to 127.0.0.1:port, same path and query. The handler
     * is installed once per JVM (Robolectric loads this class once per sandbox), so the flag and
     * the routes live in System properties and the handler uses JDK types only.
     */
    public static void route(String host, int port) throws IOException {
        System.setProperty("carrier.route." + host, String.valueOf(port));
        if (System.getProperty("carrier.route") != null) {
            return;
        }
        System.setProperty("carrier.route", "installed");
        final URL jdkHttps = new URL("https://localhost/");
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                String routed = System.getProperty("carrier.route." + url.getHost());
                if (routed == null) {
                    return new URL(jdkHttps, url.toExternalForm()).openConnection();
                }
                URLConnection connection = new URL("http://127.0.0.1:" + routed + url.getFile()).openConnection();
                // as on Android, a POST may write its body without asking for output first
                connection.setDoOutput(true);
                return connection;
            }
        });
    }

    private void version(HttpExchange exchange) throws IOException {
        if ("os=Android".equals(exchange.getRequestURI().getQuery())) {
            send(exchange, 200, json("version", version));
        } else {
            send(exchange, 404, json("result", "N"));
        }
    }

    private void reAmount(HttpExchange exchange) throws IOException {
        String[] s = subscribers.get(form(exchange).get("entrNo"));
        if (s == null) {
            send(exchange, 404, json("result", "N"));
        } else if (s[5].equals("N")) {
            send(exchange, 200, json("flatRateYn", "N", "ptUseValue", data(Long.parseLong(s[7])),
                    "vcUseValue", s[9] + "분", "ssUseValue", s[11] + "건"));
        } else {
            send(exchange, 200, json("flatRateYn", "Y",
                    "ptRmnValue", data(Long.parseLong(s[6]) - Long.parseLong(s[7])), "ptRmnPerValue", percent(s[6], s[7]),
                    "vmRmnValue", remaining(s[8], s[9], "분"), "vmRmnPerValue", percent(s[8], s[9]),
                    "ssRmnValue", remaining(s[10], s[11], "건"), "ssRmnPerValue", percent(s[10], s[11])));
        }
    }

    private void login(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        boolean simple = "P".equalsIgnoreCase(form.get("loginDvCd"));
        for (String[] s : subscribers.values()) {
            String id = simple ? s[1] : s[2];
            String password = simple ? s[4] : s[3];
            if (id.equals(form.get("mmbrId")) && password.equals(form.get("pswd"))) {
                exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + UUID.randomUUID() + "; Path=/");
                send(exchange, 200, json("result", "Y"));
                return;
            }
        }
        send(exchange, 401, json("result", "N"));
    }

    /** Megabytes as the app shows them: "6.5GB" from 1 GB on, else "512MB". */
    private static String data(long megabytes) {
        return megabytes >= 1024 ? String.format(Locale.US, "%.1fGB", megabytes / 1024.0) : megabytes + "MB";
    }

    private static boolean isWord(String total) {
        return !total.matches("\\d+");
    }

    private static String remaining(String total, String used, String unit) {
        return isWord(total) ? total : (Long.parseLong(total) - Long.parseLong(used)) + unit;
    }

    private static String percent(String total, String used) {
        if (isWord(total)) {
            return "100";
        }
        long t = Long.parseLong(total);
        return String.valueOf(t == 0 ? 0 : (t - Long.parseLong(used)) * 100 / t);
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        return form;
    }

    private static String json(String... keysAndValues) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            sb.append(i == 0 ? "" : ",").append('"').append(keysAndValues[i]).append("\":\"")
                    .append(keysAndValues[i + 1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return sb.append('}').toString();
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        System.out.println("carrier stand-in: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> "
                + status + " " + body);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
