package broker;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the broker's servers (apgateway, goplus, the S0022 host, the mobile gateway, the
 * push and log hosts): one HTTP server on 127.0.0.1 that serves every host on one port. A request
 * goes by its path, and on a gateway that serves many programs, by the body's "Program". Every
 * reply is computed from the request and the in-memory {@link Store}; what the server does is
 * printed and kept in {@link #log}, where a person running the app reads the SMS codes.
 */
public final class BrokerServer implements AutoCloseable {

    public static final Charset BIG5 = Charset.forName("Big5");

    /** One request as it arrived: path, query, headers and the body read as JSON, form or multipart. */
    public static final class Call {
        public final String method, path, contentType;
        public final byte[] body;
        public final String text;
        /** The body as JSON whatever its content type, or null. */
        public final JsonElement json;
        /** Query parameters, url-encoded form fields and multipart text parts. */
        public final Map<String, String> params = new HashMap<>();
        /** Multipart file parts by field name, in order. */
        public final List<String[]> fileNames = new ArrayList<>();
        public final List<byte[]> files = new ArrayList<>();

        Call(String method, String path, String query, String contentType, byte[] body) {
            this.method = method;
            this.path = path;
            this.contentType = contentType == null ? "" : contentType;
            this.body = body;
            this.text = new String(body, StandardCharsets.UTF_8);
            readForm(query);
            JsonElement parsed = null;
            String trimmed = text.trim();
            if (this.contentType.startsWith("multipart/")) {
                readMultipart();
            } else if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
                try {
                    parsed = JsonParser.parseString(trimmed);
                } catch (RuntimeException e) {
                    parsed = null;
                }
            } else if (this.contentType.contains("urlencoded")) {
                readForm(text);
            }
            json = parsed;
        }

        private void readForm(String query) {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (Exception e) {
                    params.put(pair, "");
                }
            }
        }

        private void readMultipart() {
            int at = contentType.indexOf("boundary=");
            if (at < 0) {
                return;
            }
            byte[] boundary = ("--" + contentType.substring(at + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, boundary, 0);
            while (start >= 0) {
                int headStart = start + boundary.length + 2;
                int next = indexOf(body, boundary, headStart);
                if (next < 0 || headStart >= body.length) {
                    return;
                }
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
                String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
                byte[] value = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
                String name = attribute(head, "name");
                String fileName = attribute(head, "filename");
                if (fileName != null) {
                    fileNames.add(new String[] {name, fileName});
                    files.add(value);
                } else if (name != null) {
                    params.put(name, new String(value, StandardCharsets.UTF_8));
                }
                start = next;
            }
        }

        private static String attribute(String head, String name) {
            int at = head.indexOf(" " + name + "=\"");
            if (at < 0) {
                at = head.indexOf(";" + name + "=\"");
            }
            if (at < 0) {
                return null;
            }
            int from = at + name.length() + 3;
            return head.substring(from, head.indexOf('"', from));
        }

        private static int indexOf(byte[] data, byte[] part, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
                for (int j = 0; j < part.length; j++) {
                    if (data[i + j] != part[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        /** A field of the JSON body, the form or the query, whatever the case of its name; "" when absent. */
        public String get(String name) {
            if (json != null && json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                    if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isJsonNull()) {
                        return e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString();
                    }
                }
            }
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) {
                    return e.getValue();
                }
            }
            return "";
        }

        /** The JSON body as an object (empty when it is none). */
        public JsonObject object() {
            return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        }

        /** The first multipart file part named "image" that is a JPEG (FF D8 first), or null. */
        public byte[] jpeg() {
            for (int i = 0; i < files.size(); i++) {
                byte[] image = files.get(i);
                if ("image".equals(fileNames.get(i)[0]) && image.length > 3 && (image[0] & 0xFF) == 0xFF && (image[1] & 0xFF) == 0xD8) {
                    return image;
                }
            }
            return null;
        }
    }

    /** What the server answers: a status and bytes, or text in the route's charset. */
    public static final class Reply {
        final int status;
        final byte[] bytes;
        final String text;
        final String type;

        private Reply(int status, byte[] bytes, String text, String type) {
            this.status = status;
            this.bytes = bytes;
            this.text = text;
            this.type = type;
        }

        public static Reply text(String text) {
            return new Reply(200, null, text, "text/plain");
        }

        public static Reply bytes(byte[] bytes, String type) {
            return new Reply(200, bytes, null, type);
        }

        public static Reply notFound() {
            return new Reply(404, null, null, null);
        }
    }

    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    private static final class Route {
        final boolean big5;
        final Handler handler;
        final Map<String, Handler> programs = new HashMap<>();

        Route(boolean big5, Handler handler) {
            this.big5 = big5;
            this.handler = handler;
        }
    }

    private final HttpServer server;
    private final Map<String, Route> routes = new HashMap<>();
    private volatile long lastRequest;
    /** What the server has done, one line each (SMS codes among them). */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    public final Store store;
    public final Sms sms;
    public final CertificateAuthority ca;
    public final MemberService members;
    public final ElectronicService electronic;
    public final FuturesService futures;
    public final LoanService loans;
    public final GarsaRexService garsarex;
    public final TrustService trust;

    private BrokerServer(int port) throws IOException {
        store = new Store();
        sms = new Sms(this);
        ca = new CertificateAuthority();
        members = new MemberService(this);
        electronic = new ElectronicService(this);
        futures = new FuturesService(this);
        loans = new LoanService(this);
        garsarex = new GarsaRexService(this);
        trust = new TrustService(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        print("serving on " + url());
    }

    /** Starts a server with the seed data on a free port of 127.0.0.1. */
    public static BrokerServer start() throws IOException {
        return new BrokerServer(0);
    }

    /** http://127.0.0.1:port/ : the address every host setting of the app takes. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Prints a line of what the server did and keeps it in the log. */
    public void print(String line) {
        log.add(line);
        System.out.println("[broker] " + line);
    }

    /** The last log line that contains the text, or null. */
    public String lastLog(String containing) {
        synchronized (log) {
            for (int i = log.size() - 1; i >= 0; i--) {
                if (log.get(i).contains(containing)) {
                    return log.get(i);
                }
            }
        }
        return null;
    }

    private static String key(String path) {
        return path.replaceAll("/+", "/").replaceAll("^/", "").toLowerCase(Locale.ROOT);
    }

    /** Serves a path (its replies in Big5 where big5 is set, unless the request is application/json). */
    public void route(String path, boolean big5, Handler handler) {
        Route route = new Route(big5, handler);
        Route old = routes.put(key(path), route);
        if (old != null) {
            route.programs.putAll(old.programs);
        }
    }

    /** Serves one "Program" of a gateway path that serves many. */
    public void program(String path, boolean big5, String program, Handler handler) {
        routes.computeIfAbsent(key(path), p -> new Route(big5, null)).programs.put(key(program), handler);
    }

    private void serve(HttpExchange exchange) throws IOException {
        lastRequest = System.currentTimeMillis();
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            String path = key(exchange.getRequestURI().getPath());
            Call call = new Call(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(),
                    exchange.getRequestHeaders().getFirst("Content-Type"), body.toByteArray());
            Route route = routes.get(path);
            for (String prefix = path; route == null && prefix.contains("/"); ) {
                prefix = prefix.substring(0, prefix.lastIndexOf('/'));
                route = routes.get(prefix + "/*");
            }
            Handler handler = route == null ? null : route.handler;
            if (route != null && !route.programs.isEmpty()) {
                Handler byProgram = route.programs.get(key(call.get("Program")));
                handler = byProgram != null ? byProgram : handler;
            }
            Reply reply = handler == null ? Reply.notFound() : handler.handle(call);
            String program = call.get("Program");
            print(call.method + " " + exchange.getRequestURI().getPath() + (program.isEmpty() ? "" : " " + program) + " -> " + reply.status
                    + (reply.text == null ? "" : " " + (reply.text.length() > 160 ? reply.text.substring(0, 160) + "..." : reply.text)));
            byte[] out = reply.bytes;
            if (reply.text != null) {
                boolean big5 = route.big5 && !call.contentType.startsWith("application/json");
                out = reply.text.getBytes(big5 ? BIG5 : StandardCharsets.UTF_8);
            }
            if (reply.type != null) {
                exchange.getResponseHeaders().set("Content-Type", reply.type);
            }
            exchange.sendResponseHeaders(reply.status, out == null ? -1 : out.length);
            if (out != null) {
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(out);
                }
            }
        } catch (Exception e) {
            print("error " + exchange.getRequestURI() + ": " + e);
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
            lastRequest = System.currentTimeMillis();
        }
    }

    /** {"Code":code,"Message":message} with datas when given: the gateways' and the login's envelope. */
    public static Reply coded(String code, String message, JsonElement datas) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Code", code);
        reply.addProperty("Message", message);
        if (datas != null) {
            reply.add("datas", datas);
        }
        return Reply.text(reply.toString());
    }

    /** {"Rcode":rcode,"Meg":meg}: the envelope of the apgateway services. */
    public static Reply rcode(String rcode, String meg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Rcode", rcode);
        reply.addProperty("Meg", meg);
        return Reply.text(reply.toString());
    }

    /** Stops once the app's requests have ended (none for half a second, five seconds at most). */
    @Override
    public void close() {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() - lastRequest < 500 && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        server.stop(0);
        print("stopped");
    }
}
