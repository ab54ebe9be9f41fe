package testsupport;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * A bare HTTP peer on 127.0.0.1 for what the broker's stand-in server (stubs/broker) can't be led
 * to give: it records each request and answers with the reply a test gave for its path (404 for
 * any other). Used by the HTTP transport's own tests and for odd replies of other hosts' states.
 */
public final class LocalGateway implements AutoCloseable {

    /** One request as the server received it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String contentType;
        public final String body;

        Request(String method, String path, String query, String contentType, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final Map<String, byte[]> replies = new ConcurrentHashMap<>();
    private final Map<String, Function<Request, String>> answers = new ConcurrentHashMap<>();
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<>());

    public LocalGateway() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            String path = exchange.getRequestURI().getPath();
            Request request = new Request(exchange.getRequestMethod(), path, exchange.getRequestURI().getQuery(),
                    exchange.getRequestHeaders().getFirst("Content-Type"), body.toString("UTF-8"));
            requests.add(request);
            byte[] reply = replies.get(path);
            Function<Request, String> answer = answers.get(path);
            if (answer != null) {
                String text = answer.apply(request);
                reply = text == null ? null : text.getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : reply.length);
            if (reply != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply);
                }
            }
            exchange.close();
        });
        server.start();
    }

    /** http://127.0.0.1:port/ */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public LocalGateway reply(String path, String text) {
        return reply(path, text, StandardCharsets.UTF_8);
    }

    public LocalGateway reply(String path, String text, Charset charset) {
        replies.put(path, text.getBytes(charset));
        return this;
    }

    public LocalGateway reply(String path, byte[] bytes) {
        replies.put(path, bytes);
        return this;
    }


    /** Answers a path by the request (e.g. by the "Program" of a gateway body); null gives 404. */
    public LocalGateway reply(String path, Function<Request, String> answer) {
        answers.put(path, answer);
        return this;
    }



    /** A top-level string field of a JSON body, or null. */
    public static String field(String json, String name) {
        com.google.gson.JsonElement value = com.google.gson.JsonParser.parseString(json).getAsJsonObject().get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** Points the app's hosts at this server as {@link Broker#point} does. */
    public LocalGateway point() {
        Broker.point(url());
        return this;
    }

    /** The requests received for a path, in order. */
    public List<Request> to(String path) {
        List<Request> found = new ArrayList<>();
        synchronized (requests) {
            for (Request r : requests) {
                if (r.path.equals(path)) {
                    found.add(r);
                }
            }
        }
        return found;
    }


    @Override
    public void close() {
        server.stop(0);
        app.cert.AppConfig.testMode = false;
    }
}
