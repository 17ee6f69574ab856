/*
 * Stand-in for the library's servers (library list and service pages, e-book XML service, sign-in services, audiobook
 * API, content and push servers), which cannot be had here. One small HTTP server on 127.0.0.1 computes each reply
 * from the request and its state in memory, seeded from the data files in stubs/data. Tests start it in-process; so
 * does the start command. Each area registers its paths in its own *Routes class.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StandInServer {

    /** The port the app's settings (res/raw, res/values/strings.xml) point at. */
    public static final int PORT = 18089;
    public static final String BASE = "http://127.0.0.1:" + PORT;

    private static StandInServer running;

    private final HttpServer http;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    /** Every request served, newest last: "METHOD path?query". */
    public final List<String> log = new ArrayList<>();

    public interface Handler {
        Reply handle(Request request) throws IOException;
    }

    /** Starts the server once per JVM, or gives back the one running, with fresh state. */
    public static synchronized StandInServer start() throws IOException {
        if (running == null) {
            running = new StandInServer();
        } else {
            running.reset();
        }
        return running;
    }

    /** Stops the server, for a run with the library's servers down; the next start() starts it again. */
    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            ((java.util.concurrent.ExecutorService) running.http.getExecutor()).shutdown();
            running = null;
        }
    }

    private StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        reset();
        http.start();
    }

    /** Drops all state and registers every area's paths again from the data files. */
    public synchronized void reset() {
        routes.clear();
        log.clear();
        StartRoutes.register(this);
        LibraryRoutes.register(this);
        EbookRoutes.register(this);
        AudioRoutes.register(this);
        ShelfRoutes.register(this);
        SettingRoutes.register(this);
        MapRoutes.register(this);
        NfcRoutes.register(this);
    }

    /** Serves {@code path} (exact, or a prefix when it ends in '/') with {@code handler}. */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public synchronized List<String> requests(String pathPart) {
        List<String> found = new ArrayList<>();
        for (String line : log) {
            if (line.contains(pathPart)) {
                found.add(line);
            }
        }
        return found;
    }

    private Handler find(String path) {
        Handler exact = routes.get(path);
        if (exact != null) {
            return exact;
        }
        Handler best = null;
        int bestLength = -1;
        for (Map.Entry<String, Handler> e : routes.entrySet()) {
            String key = e.getKey();
            if (key.endsWith("/") && path.startsWith(key) && key.length() > bestLength) {
                best = e.getValue();
                bestLength = key.length();
            }
        }
        return best;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            Handler handler;
            synchronized (this) {
                log.add(request.method + " " + request.path + (request.rawQuery == null ? "" : "?" + request.rawQuery));
                handler = find(request.path);
            }
            reply = handler == null ? Reply.status(404, "not found: " + request.path) : handler.handle(request);
        } catch (RuntimeException | IOException e) {
            reply = Reply.status(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** One request: its path, and its query and form parameters. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String rawQuery;
        public final byte[] body;
        private final Map<String, String> params = new LinkedHashMap<>();

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getRawPath();
            rawQuery = exchange.getRequestURI().getRawQuery();
            body = readAll(exchange.getRequestBody());
            parse(rawQuery, StandardCharsets.UTF_8);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
        }

        private void parse(String query, Charset charset) throws UnsupportedEncodingException {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, charset.name()), URLDecoder.decode(value, charset.name()));
            }
        }

        /** The parameter decoded as UTF-8, or "" when absent. */
        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        /** The raw query parameter decoded in another charset (the audio API's EUC-KR keys). */
        public String param(String name, String charset) throws UnsupportedEncodingException {
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    if (pair.startsWith(name + "=")) {
                        return URLDecoder.decode(pair.substring(name.length() + 1), charset);
                    }
                }
            }
            return param(name);
        }

        public boolean has(String name) {
            return params.containsKey(name);
        }

        public int intParam(String name, int otherwise) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }
    }

    /** One reply. */
    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply text(String s) {
            return new Reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply xml(String s) {
            return new Reply(200, "text/xml; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply html(String s) {
            return new Reply(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply json(String s) {
            return new Reply(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply bytes(String contentType, byte[] body) {
            return new Reply(200, contentType, body);
        }

        public static Reply status(int status, String message) {
            return new Reply(status, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Reads a data file from stubs/data: its lines split on tabs, the first (header) line and '#' lines left out. */
    public static List<String[]> table(String name) {
        List<String[]> rows = new ArrayList<>();
        try (InputStream in = StandInServer.class.getResourceAsStream("/" + name)) {
            if (in == null) {
                throw new IllegalStateException("no data file " + name);
            }
            String[] lines = new String(readAll(in), StandardCharsets.UTF_8).split("\r?\n");
            for (int i = 1; i < lines.length; i++) {
                if (!lines[i].isEmpty() && !lines[i].startsWith("#")) {
                    rows.add(lines[i].split("\t", -1));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Escapes text for an XML or HTML reply. */
    public static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Runs the server alone until the process is stopped. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server on " + BASE);
        Thread.currentThread().join();
    }
}
