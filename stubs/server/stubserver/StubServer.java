/*
 * Stand-in for the hospital's API server (the real one can't be had). A small HTTP server on
 * 127.0.0.1 built on the JDK's com.sun.net.httpserver; it keeps its state in memory (Store), loaded
 * from stubs/server/seed.json, and serves the calls the app makes under /{lang}/api/..., the
 * Firestore documents under /firestore/<collection>/<document> and its media under /media/....
 * Run on its own: java -cp target/test-classes:<android-all jar> stubserver.StubServer [port]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

    /** A handled failure: answered with HTTP 200 and {"error": message}, as the app expects. */
    public static class Fail extends RuntimeException {
        public Fail(String message) { super(message); }
    }

    /** An uploaded file part of a multipart request. */
    public static class Upload {
        public final String filename;
        public final byte[] bytes;
        Upload(String filename, byte[] bytes) { this.filename = filename; this.bytes = bytes; }
    }

    /** One API request: path variables, form/multipart fields, files and the signed-in user. */
    public static class Req {
        public final String method;
        public final Map<String, String> path = new HashMap<>();
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, Upload> files = new HashMap<>();
        public JSONObject user;
        public String token;

        Req(String method) { this.method = method; }

        public String p(String name) {
            String v = path.containsKey(name) ? path.get(name) : params.get(name);
            return v == null ? "" : v.trim();
        }

        public boolean has(String name) { return params.containsKey(name); }

        public int i(String name) {
            try {
                return Integer.parseInt(p(name));
            } catch (NumberFormatException e) {
                throw new Fail("Invalid " + name);
            }
        }

        public JSONObject me() {
            if (user == null) throw new Fail("Please sign in again");
            return user;
        }
    }

    public interface Handler {
        JSONObject handle(Req r) throws Exception;
    }

    static class Route {
        final String method;
        final String[] parts;
        final Handler handler;
        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.parts = pattern.split("/");
            this.handler = handler;
        }
    }

    final Store store = new Store();
    final List<Route> routes = new ArrayList<>();
    HttpServer http;
    boolean verbose;

    public StubServer() {
        AuthApi.routes(this);
        ClinicApi.routes(this);
        AppointmentApi.routes(this);
        ContentApi.routes(this);
    }

    // ---- API for tests and main ----

    /** Starts a server on 127.0.0.1 at the given port (0 = a free one), state loaded from the seed. */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer();
        server.listen(port);
        return server;
    }

    void listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        synchronized (store) {
            store.base = baseUrl();
            store.reset();
        }
    }

    public void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    public int port() { return http.getAddress().getPort(); }

    /** The value for the app's api.base: "http://127.0.0.1:<port>/". */
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    /** The last OTP sent to a mobile number ("+91…" or 10 digits), or null. */
    public String lastOtp(String mobile) {
        synchronized (store) { return store.sentOtps.get(Store.mobile(mobile)); }
    }

    /** A copy of the notifications outbox (what the real server would push through FCM). */
    public JSONArray outbox() {
        synchronized (store) { return Store.copy(store.outbox); }
    }

    /**
     * A test's own answers, by API path prefix (as "appointment/status"): the body is sent as it is, with status
     * 200, instead of the route's reply; an empty body answers status 500.
     */
    public final Map<String, String> answers = new java.util.concurrent.ConcurrentHashMap<>();

    /** Drops every change and test answer and reloads the seed. */
    public void reset() {
        answers.clear();
        synchronized (store) { store.reset(); }
    }

    /** Direct access to the state; synchronize on it while reading or changing it. */
    public Store store() { return store; }

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer();
        server.verbose = true;
        server.listen(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("[stub-server] listening on " + server.baseUrl());
        Thread.currentThread().join();
    }

    // ---- routing ----

    void on(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    static JSONObject ok() { return Store.o("success", true); }

    static JSONObject ok(Object data) { return Store.o("success", true, "data", data); }

    void serve(HttpExchange ex) throws IOException {
        try {
            String[] segs = segments(ex.getRequestURI().getRawPath());
            if (verbose) System.out.println("[stub-server] " + ex.getRequestMethod() + " " + ex.getRequestURI());
            if (segs.length >= 2 && segs[0].equals("media") && ex.getRequestMethod().equals("GET")) {
                serveMedia(ex, String.join("/", segs));
            } else if (segs.length == 3 && segs[0].equals("firestore") && ex.getRequestMethod().equals("GET")) {
                JSONObject doc;
                synchronized (store) { doc = store.docs.get(segs[1] + "/" + segs[2]); }
                if (doc == null) send(ex, 404, "application/json; charset=utf-8", "{}".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "application/json; charset=utf-8", doc.toString().getBytes(StandardCharsets.UTF_8));
            } else if (segs.length == 2 && segs[0].equals("vendor") && ex.getRequestMethod().equals("GET")) {
                String html;
                synchronized (store) { html = store.blogPage(segs[1]); }
                if (html == null) send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else if (segs.length >= 3 && segs[1].equals("api")) {
                serveApi(ex, segs);
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    void serveApi(HttpExchange ex, String[] segs) throws Exception {
        String method = ex.getRequestMethod();
        String[] api = java.util.Arrays.copyOfRange(segs, 2, segs.length);
        for (Map.Entry<String, String> e : answers.entrySet()) {
            if (!String.join("/", api).startsWith(e.getKey())) continue;
            byte[] body = e.getValue().getBytes(StandardCharsets.UTF_8);
            send(ex, body.length == 0 ? 500 : 200, "text/plain; charset=utf-8", body);
            return;
        }
        for (Route route : routes) {
            if (!route.method.equals(method) || route.parts.length != api.length) continue;
            Req r = new Req(method);
            boolean match = true;
            for (int k = 0; k < api.length && match; k++) {
                String part = route.parts[k];
                if (part.startsWith("{")) r.path.put(part.substring(1, part.length() - 1), api[k]);
                else match = part.equals(api[k]);
            }
            if (!match) continue;
            readBody(ex, r);
            JSONObject reply;
            synchronized (store) {
                r.token = ex.getRequestHeaders().getFirst("Authorization");
                r.user = store.userByToken(r.token);
                try {
                    reply = route.handler.handle(r);
                } catch (Fail f) {
                    reply = Store.o("error", f.getMessage());
                }
            }
            send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 404, "application/json; charset=utf-8", "{\"error\":\"Not found\"}".getBytes(StandardCharsets.UTF_8));
    }

    void serveMedia(HttpExchange ex, String path) throws IOException {
        byte[] bytes;
        synchronized (store) { bytes = store.files.get(path); }
        if (bytes == null) {
            send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, Store.contentType(bytes), bytes);
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) { os.write(body); }
        }
    }

    /** Splits a raw path into decoded segments; a literal "+" stays a plus (mobile numbers). */
    static String[] segments(String rawPath) {
        List<String> out = new ArrayList<>();
        for (String s : rawPath.split("/")) {
            if (!s.isEmpty()) out.add(URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8));
        }
        return out.toArray(new String[0]);
    }

    static void readBody(HttpExchange ex, Req r) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) parseForm(query, r.params);
        byte[] body = readAll(ex.getRequestBody());
        if (body.length == 0) return;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            parseMultipart(body, type, r);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), r.params);
        }
    }

    static void parseForm(String form, Map<String, String> into) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static void parseMultipart(byte[] body, String type, Req r) {
        String boundary = null;
        for (String piece : type.split(";")) {
            piece = piece.trim();
            if (piece.startsWith("boundary=")) boundary = piece.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headerEnd < 0 || next < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int contentEnd = next - 2; // CRLF before the next delimiter
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, contentEnd));
            String name = attribute(headers, "name");
            String filename = attribute(headers, "filename");
            if (name != null) {
                if (filename != null) r.files.put(name, new Upload(filename, content));
                else r.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    static String attribute(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
