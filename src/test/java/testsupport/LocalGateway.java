package testsupport;

import android.preference.PreferenceManager;

import app.cert.AppConfig;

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
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.robolectric.RuntimeEnvironment;

/**
 * The broker's servers, on this machine: an HTTP server on 127.0.0.1 that records each request
 * and answers with the reply a test gave for its path (404 for any other). point() turns on the
 * app's test mode and sets its "apgateway", "goplus", "s0022" and "mobilegw" host settings to this server.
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
    private final List<Object[]> bodyReplies = new java.util.concurrent.CopyOnWriteArrayList<>();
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
            for (Object[] r : bodyReplies) {
                if (r[0].equals(path) && body.toString("UTF-8").contains((String) r[1])) {
                    reply = (byte[]) r[2];
                    break;
                }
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

    /**
     * Answers requests to path whose body contains bodyContains (e.g. one "Program" of a gateway
     * that serves many) with text, before the path's own reply; the latest such reply wins.
     */
    public LocalGateway reply(String path, String bodyContains, String text) {
        bodyReplies.add(0, new Object[] {path, bodyContains, text.getBytes(StandardCharsets.UTF_8)});
        return this;
    }

    /** Answers a path by the request (e.g. by the "Program" of a gateway body); null gives 404. */
    public LocalGateway reply(String path, Function<Request, String> answer) {
        answers.put(path, answer);
        return this;
    }

    /**
     * An answer by the "Program" field of a gateway's JSON body: pairs of program and reply, e.g.
     * byProgram("/OpenAccount/S01901", "{\"Code\":\"000\"}", ...).
     */
    public static Function<Request, String> byProgram(String... programAndReply) {
        return request -> {
            String program = field(request.body, "Program");
            for (int i = 0; i + 1 < programAndReply.length; i += 2) {
                if (programAndReply[i].equals(program)) {
                    return programAndReply[i + 1];
                }
            }
            return null;
        };
    }

    /** A gateway reply {"Code":code,"Message":message}, the message written with ' for ". */
    public static String coded(String code, String message) {
        com.google.gson.JsonObject reply = new com.google.gson.JsonObject();
        reply.addProperty("Code", code);
        reply.addProperty("Message", message.replace('\'', '"'));
        return reply.toString();
    }

    /** A top-level string field of a JSON body, or null. */
    public static String field(String json, String name) {
        com.google.gson.JsonElement value = com.google.gson.JsonParser.parseString(json).getAsJsonObject().get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** Points the app's hosts at this server through its test-mode settings. */
    public LocalGateway point() {
        AppConfig config = AppConfig.getInstance();
        config.prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        AppConfig.testMode = true;
        config.prefs.edit().putString("apgateway", url()).putString("goplus", url()).putString("s0022", url()).putString("mobilegw", url()).commit();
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

    /** Runs the main looper until the condition holds: {@link Broker#await}. */
    public static void await(BooleanSupplier condition) {
        Broker.await(condition);
    }

    @Override
    public void close() {
        server.stop(0);
        AppConfig.testMode = false;
    }
}
