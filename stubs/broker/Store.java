package broker;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the broker's stand-in (see {@link BrokerServer}): the one in-memory store, filled from
 * the seed data file broker/seed.json (customers with their accounts and messages, applicants who
 * began an online opening, and the reference lists). Each server has its own copy.
 */
public final class Store {

    /** The seed file as read: reference lists ("branches", "banks", ...) are read from here. */
    public final JsonObject seed;
    /** Customers by ID (upper case). */
    public final Map<String, JsonObject> customers = new ConcurrentHashMap<>();
    /** Login sessions: session id to customer ID. */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Push devices by the id that GetID gave: {DeviceToken, IDNO}. */
    public final Map<String, JsonObject> devices = new ConcurrentHashMap<>();
    /** Uploaded log zips by file name. */
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /** What the server pushed: {DeviceToken, title, body}, for the host (FCM) to deliver. */
    public final List<JsonObject> pushed = java.util.Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Map<String, JsonObject>> applications = new ConcurrentHashMap<>();

    Store() {
        try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("/broker/seed.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("broker/seed.json", e);
        }
        for (JsonElement c : seed.getAsJsonArray("customers")) {
            JsonObject customer = c.getAsJsonObject().deepCopy();
            JsonArray messages = new JsonArray();
            for (JsonElement m : customer.getAsJsonArray("messages")) {
                messages.add(message(m.getAsJsonObject().get("subject").getAsString(),
                        m.getAsJsonObject().get("text").getAsString(), m.getAsJsonObject().get("date").getAsString()));
            }
            customer.add("messages", messages);
            customers.put(customer.get("id").getAsString(), customer);
        }
    }

    /** A message as the notification list gives it: unread until an "isRead" of "Y" is added. */
    static JsonObject message(String subject, String text, String date) {
        JsonObject message = new JsonObject();
        message.addProperty("msgGUID", UUID.randomUUID().toString());
        message.addProperty("subject", subject);
        message.addProperty("contentText", text);
        message.addProperty("sdate", date);
        return message;
    }

    /** The customer with this ID, or null. */
    public JsonObject customer(String id) {
        return id == null ? null : customers.get(id.trim().toUpperCase(Locale.ROOT));
    }

    /** The seed's applicant (a person who began an online opening) with this ID, or null. */
    public JsonObject applicant(String id) {
        for (JsonElement a : seed.getAsJsonArray("applicants")) {
            if (a.getAsJsonObject().get("id").getAsString().equalsIgnoreCase(id == null ? "" : id.trim())) {
                return a.getAsJsonObject();
            }
        }
        return null;
    }

    /** The customer's or else the applicant's record: who a person with this ID is. */
    public JsonObject person(String id) {
        JsonObject customer = customer(id);
        return customer != null ? customer : applicant(id);
    }

    /** The applications of one product (an online opening) by their key. */
    public Map<String, JsonObject> applications(String product) {
        return applications.computeIfAbsent(product, p -> new ConcurrentHashMap<>());
    }

    /** A reference list of the seed file ("branches", "banks", ...). */
    public JsonArray list(String name) {
        return seed.getAsJsonArray(name);
    }

    /** A string field of a record, "" when absent. */
    public static String text(JsonObject record, String name) {
        JsonElement value = record == null ? null : record.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** The hex MD5 of a text, as the app sends its passwords. */
    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A plain one-page PDF: a title and one "name: value" line per field (non-ASCII as \\uXXXX). */
    public static byte[] pdf(String title, java.util.List<String[]> fields) {
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 50 790 Td 20 TL (").append(pdfText(title)).append(") Tj /F1 11 Tf");
        for (String[] field : fields) {
            text.append(" T* (").append(pdfText(field[0] + ": " + field[1])).append(") Tj");
        }
        text.append(" ET");
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
            "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
        };
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static String pdfText(String text) {
        StringBuilder escaped = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') {
                escaped.append('\\').append(c);
            } else if (c < 32 || c > 126) {
                escaped.append(String.format("\\\\u%04X", (int) c));
            } else {
                escaped.append(c);
            }
        }
        return escaped.toString();
    }

    private static void write(java.io.ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
    }
}
