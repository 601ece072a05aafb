// Part of the stand-in SEM server: start-up, HTTP plumbing and dispatch of POST /sem/<wsMethod> to the area handlers.
package stub.sem;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the municipality's SEM web service. Every call is {@code POST <base>/sem/<wsMethod>}
 * with a url-encoded form; the answer is always HTTP 200 with a JSON body holding {@code errorCode}.
 * Also serves /municipio/ (FAQ and privacy pages), /core/images/&lt;name&gt; (marker PNGs) and
 * /gateway/&lt;provider&gt;/... (payment pages, which never take a payment).
 */
public class SemServer {

    /** One web-service method. */
    public interface Endpoint { Reply handle(Req r); }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** wsMethod (lower case) -> handler; matching ignores case (e.g. ...PIM / ...Pim). */
    static final Map<String, Endpoint> ROUTES = new HashMap<>();

    static {
        Map<String, Endpoint> m = new LinkedHashMap<>();
        MunicipioApi.register(m);
        AccountApi.register(m);
        ParkingApi.register(m);
        BalanceApi.register(m);
        ScheduleApi.register(m);
        MapsApi.register(m);
        FinesApi.register(m);
        PaymentsApi.register(m);
        m.forEach((name, e) -> ROUTES.put(name.toLowerCase(), e));
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;

    private SemServer(HttpServer http, ExecutorService pool, Store store) { this.http = http; this.pool = pool; this.store = store; }

    public int getPort() { return http.getAddress().getPort(); }
    public String base() { return "http://127.0.0.1:" + getPort(); }
    public String urlSem() { return base() + "/sem"; }
    public String urlMunicipio() { return base() + "/municipio"; }
    public String urlCore() { return base() + "/core"; }
    /** The live data. */
    public Store store() { return store; }
    public void stop() { http.stop(0); pool.shutdownNow(); }

    public static void main(String[] args) throws Exception {
        System.setProperty("sem.log", System.getProperty("sem.log", "true"));
        SemServer s = start(Integer.getInteger("sem.port", 8480), seedPath());
        System.out.println("SEM stand-in listening on " + s.base() + "  (urlSem " + s.urlSem() + ")");
        Thread.currentThread().join();   // serve until the process is stopped
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the seed from -Dsem.seed or stubs/server/seed.json. */
    public static SemServer start(int port) throws IOException { return start(port, seedPath()); }

    public static SemServer start(int port, Path seed) throws IOException {
        Store store = Store.load(seed);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "stub-sem-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/sem/", ex -> api(ex, store));
        http.createContext("/municipio", ex -> WebPages.municipio(ex, store));
        http.createContext("/core/images/", ex -> WebPages.image(ex));
        http.createContext("/gateway/", ex -> WebPages.gateway(ex, store));
        http.createContext("/", ex -> WebPages.index(ex, store));
        http.start();
        return new SemServer(http, pool, store);
    }

    static Path seedPath() {
        String p = System.getProperty("sem.seed");
        if (p != null) return Paths.get(p);
        Path def = Paths.get("stubs/server/seed.json");
        return Files.exists(def) || !Files.exists(Paths.get("seed.json")) ? def : Paths.get("seed.json");
    }

    // ----------------------------------------------------------------- /sem/<wsMethod>
    private static void api(HttpExchange ex, Store store) throws IOException {
        Reply reply;
        String method = ex.getRequestURI().getPath().substring("/sem/".length()).replaceAll("/+$", "");
        try {
            Map<String, String> params = form(ex);
            Endpoint e = ROUTES.get(method.toLowerCase());
            Req req = new Req(params, store, base(ex));
            synchronized (store) {
                reply = e == null ? Reply.of(7, "Método desconocido: " + method) : e.handle(req);
            }
        } catch (Reply.Fail f) {
            reply = f.reply;
        } catch (RuntimeException err) {
            err.printStackTrace();
            reply = Reply.of(7, "Error del servidor: " + err);
        }
        if (Boolean.getBoolean("sem.log")) System.out.println("[stub-sem] " + method + " -> " + reply.get("errorCode"));
        send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    /** Query string and url-encoded body, merged (body wins). */
    static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> out = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), out);
        parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), out);
        return out;
    }

    private static void parse(String s, Map<String, String> out) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** http://host:port as the caller reached us (Host header), so answers point back at this server. */
    static String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || host.isBlank()) host = "127.0.0.1:" + ex.getLocalAddress().getPort();
        return "http://" + host.trim();
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }
}
