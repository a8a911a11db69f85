/*
 * Stand-in for the app's backend servers, HTTP part: service info, uploads, live keep-alive, live push,
 * client log upload, IP reflection, user location and info updates, the rank and verified resources (resource_*.json), payment orders
 * (created unpaid) and the auto-track config (the page and view patterns to
 * track, from autotrack_config.json). In-process, on 127.0.0.1, port from the system property
 * backend.port (default 18080, the port the test environment's host file in src/main/assets names;
 * 0 picks a free port). Starts the long-connection server (ConnServer) beside it, port from
 * conn.port (default 18081, also named by that host file), and answers its HTTP backup poll.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;

/**
 * Serves every request through one handler, which first records its path and query and then routes
 * by path or path prefix; a failing branch, such as a missing resource file or a body that is not
 * gzip, answers 500 with the exception's simple name. Ports given as 0 are only known after start,
 * so baseUrl and the {conn} value in the service info hold the bound ports only once start has
 * run; a second start does nothing.
 */
public class BackendServer {
    public static final int DEFAULT_PORT = 18080;
    public static final int DEFAULT_CONN_PORT = 18081;

    private int port;
    private int connPort;
    private final ConnServer conn = new ConnServer();
    private final File dataFile;
    private final File storeDir;
    private final AtomicInteger fileCount = new AtomicInteger();
    private final List<String> clientLogs = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> keepAlives = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> pushes = new java.util.concurrent.ConcurrentHashMap<>();
    private HttpServer http;
    private ExecutorService executor;

    public BackendServer() {
        this(Integer.getInteger("backend.port", DEFAULT_PORT), Integer.getInteger("conn.port", DEFAULT_CONN_PORT));
    }

    /** The long connection on a free port. */
    public BackendServer(int port) {
        this(port, 0);
    }

    public BackendServer(int port, int connPort) {
        this.port = port;
        this.connPort = connPort;
        this.dataFile = new File(System.getProperty("backend.data", "stubs/server/service_info.json"));
        try {
            this.storeDir = Files.createTempDirectory("backend-files").toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void start() throws IOException {
        if (http != null) {
            return;
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        port = http.getAddress().getPort();
        try {
            connPort = conn.start(connPort);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            conn.stop();
            http = null;
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    public ConnServer conn() {
        return conn;
    }

    public int connPort() {
        return connPort;
    }

    /** Bodies of CLIENT_LOG_UPLOAD requests, unzipped. */
    public List<String> clientLogs() {
        return clientLogs;
    }

    /** Query params of ROOM_LIVE_KEEPALIVE requests. */
    public List<Map<String, String>> keepAlives() {
        return keepAlives;
    }

    /** Path and query params of every request, the path under the key "path". */
    public List<Map<String, String>> requests() {
        return requests;
    }

    /** Bytes received per pushed live stream, by stream name. */
    public Map<String, Integer> pushes() {
        return pushes;
    }

    /** A new order, not paid yet: WeChat's pay fields and Alipay's order string. */
    private String paymentOrder(org.json.JSONObject request) throws JSONException {
        String order = "o" + fileCount.incrementAndGet();
        return new org.json.JSONObject().put("dm_error", 0).put("order_id", order).put("status", "unpaid")
                .put("partnerid", "partner").put("prepayid", "wx" + order).put("noncestr", order)
                .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("sign", "unsigned")
                .put("data", "out_trade_no=" + order + "&charge_id=" + request.opt("charge_id")).toString();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        Map<String, String> record = new LinkedHashMap<>(query);
        record.put("path", path);
        requests.add(record);
        byte[] body = ex.getRequestBody().readAllBytes();
        try {
            if (path.equals("/serviceinfo/info")) {
                answer(ex, 200, serviceInfo());
            } else if (path.equals("/ip/reflect")) {
                answer(ex, 200, "{\"dm_error\":0,\"ip\":\"" + ex.getRemoteAddress().getAddress().getHostAddress() + "\"}");
            } else if (path.startsWith("/user/")) {
                answer(ex, 200, "{\"dm_error\":0}");
            } else if (path.equals("/live/keepalive")) {
                keepAlives.add(query);
                answer(ex, 200, "{\"dm_error\":0}");
            } else if (path.startsWith("/live/push/")) {
                pushes.merge(path.substring(11), body.length, Integer::sum);
                answer(ex, 200, "{\"dm_error\":0}");
            } else if (path.equals("/log/upload")) {
                clientLogs.add(new String(new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes(), StandardCharsets.UTF_8));
                answer(ex, 200, "{\"dm_error\":0}");
            } else if (path.equals("/conn/backup")) {
                byte[] frames = conn.backup(body);
                ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                ex.sendResponseHeaders(200, frames.length == 0 ? -1 : frames.length);
                ex.getResponseBody().write(frames);
                ex.close();
            } else if (path.equals("/autotrack/config")) {
                answer(ex, 200, new String(Files.readAllBytes(new File(dataFile.getParentFile(), "autotrack_config.json").toPath()), StandardCharsets.UTF_8));
            } else if (path.startsWith("/resource/")) {
                answer(ex, 200, new String(Files.readAllBytes(new File(dataFile.getParentFile(), "resource_" + path.substring(10) + ".json").toPath()), StandardCharsets.UTF_8));
            } else if (path.equals("/payment/create")) {
                answer(ex, 200, paymentOrder(new org.json.JSONObject(new String(body, StandardCharsets.UTF_8))));
            } else if (path.equals("/upload")) {
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                String name = "f" + fileCount.incrementAndGet();
                Files.write(new File(storeDir, name).toPath(), type != null && type.startsWith("multipart/") ? firstPart(body, type) : body);
                answer(ex, 200, "{\"dm_error\":0,\"url\":\"" + baseUrl() + "/files/" + name + "\"}");
            } else if (path.startsWith("/files/") && new File(storeDir, path.substring(7)).isFile()) {
                ex.sendResponseHeaders(200, 0);
                try (OutputStream out = ex.getResponseBody()) {
                    Files.copy(new File(storeDir, path.substring(7)).toPath(), out);
                }
            } else {
                answer(ex, 404, "{\"dm_error\":404,\"error_msg\":\"not found\"}");
            }
        } catch (IOException | RuntimeException | JSONException e) {
            answer(ex, 500, "{\"dm_error\":500,\"error_msg\":\"" + e.getClass().getSimpleName() + "\"}");
        }
    }

    /**
     * The data file with the server's base URL in place of {base} and the long connection's
     * host:port in place of {conn}, plus its md5.
     */
    private String serviceInfo() throws IOException {
        String data = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)
                .replace("{base}", baseUrl()).replace("{conn}", "127.0.0.1:" + connPort).trim();
        return "{\"dm_error\":0,\"md5\":\"" + md5(data) + "\"," + data.substring(data.indexOf('{') + 1);
    }

    /** Content of the first part of a multipart body. */
    private static byte[] firstPart(byte[] body, String contentType) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n", text.indexOf(boundary)) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        return text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    private static void answer(HttpExchange ex, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
