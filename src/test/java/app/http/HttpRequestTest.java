/*
 * Runs HttpRequest threads against a LocalGateway that serves canned replies and records each
 * request it receives, then compares both what the callback got and what the gateway saw. Each
 * test sets one request up through a setter or by assigning fields, starts its thread and blocks
 * in Broker.await until the matching callback fills an AtomicReference. The request type number
 * picks the reply handling: string, image, file download or log upload. GraphicsMode NATIVE lets
 * Bitmap compression and decoding yield real sizes under Robolectric.
 */
package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import testsupport.Broker;
import testsupport.LocalGateway;

/** J1: one HttpRequest thread per request, by request type, against the local gateway. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HttpRequestTest {

    /**
     * Gives each test a fresh folder for the log file to upload and the saved downloads, deleted
     * after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Runs the request and returns what its string callback got. */
    private static String text(HttpRequest request) {
        // The result is wrapped in an array so that a null result still reads as "callback has
        // run".
        AtomicReference<String[]> got = new AtomicReference<>();
        request.stringCallback = (id, result) -> got.set(new String[] {result});
        request.start();
        // Blocks until the callback fires on the request thread, so the gateway's records are
        // complete once this returns.
        Broker.await(() -> got.get() != null);
        return got.get()[0];
    }

    @Test
    public void stringRepliesOfGetFormJsonAndBig5() throws Exception {
        try (LocalGateway gw = new LocalGateway()) {
            // reply returns the gateway, so several canned replies can be chained in one
            // statement.
            gw.reply("/get", "line1\nline2").reply("/post", "{\"Code\":\"000\"}");
            gw.reply("/big5", "憑證開通成功", Charset.forName("Big5"));

            HttpRequest get = new HttpRequest("T");
            get.setGetRequest(gw.url() + "get?a=1");
            // The reply is read line by line and each line ends in "\n", so "line1\nline2" comes
            // back with a trailing newline.
            assertEquals("line1\nline2\n", text(get));
            assertEquals("GET", gw.to("/get").get(0).method);
            assertEquals("a=1", gw.to("/get").get(0).query);

            HttpRequest form = new HttpRequest("T");
            form.setPostRequest(gw.url() + "post", "{\"id\":\"甲\"}");
            assertEquals("{\"Code\":\"000\"}\n", text(form));
            HttpRequest json = new HttpRequest("T");
            // isJson switches the POST content type from form-urlencoded to application/json while
            // the body is sent unchanged, as the sentForm and sentJson checks below show.
            json.isJson = true;
            json.setPostRequestWithType(gw.url() + "post", "{\"id\":2}", 12);
            assertEquals("{\"Code\":\"000\"}\n", text(json));
            // Both POSTs hit "/post", so index 0 is the form request and index 1 the JSON one, in
            // the order they were run.
            LocalGateway.Request sentForm = gw.to("/post").get(0), sentJson = gw.to("/post").get(1);
            assertEquals("POST", sentForm.method);
            assertEquals("application/x-www-form-urlencoded", sentForm.contentType);
            assertEquals("{\"id\":\"甲\"}", sentForm.body);
            assertEquals("application/json", sentJson.contentType);
            assertEquals("{\"id\":2}", sentJson.body);

            HttpRequest big5 = new HttpRequest("T");
            // The gateway encodes this reply in Big5, so only useBig5 lets the Chinese text decode
            // intact.
            big5.useBig5 = true;
            big5.setGetRequest(gw.url() + "big5");
            assertEquals("憑證開通成功\n", text(big5));
        }
    }

    @Test
    public void failuresGiveNullOrErrorMessageIpec() throws Exception {
        // Set inside the block and used after it, once the gateway is closed and its port no
        // longer answers.
        String closed;
        try (LocalGateway gw = new LocalGateway()) {
            HttpRequest get = new HttpRequest("T");
            get.setGetRequest(gw.url() + "missing");
            // A 404 from a live gateway yields null for both GET and POST, not an error string.
            assertNull(text(get));
            HttpRequest post = new HttpRequest("T");
            post.setPostRequest(gw.url() + "missing", "{}");
            assertNull(text(post));
            closed = gw.url();
        }
        HttpRequest post = new HttpRequest("T");
        post.setPostRequest(closed + "gone", "{}");
        // With no server listening, the POST reports "ErrorMessageIPEC," followed by the
        // exception's simple class name instead of null.
        assertEquals("ErrorMessageIPEC,ConnectException", text(post));
    }

    @Test
    public void multipartSendsImagesAndFields() throws Exception {
        try (LocalGateway gw = new LocalGateway()) {
            gw.reply("/upload", "OK");
            HttpRequest request = new HttpRequest("T");
            // LinkedHashMap keeps field order; the null-valued entry checks that fields without a
            // value are left out of the body.
            HashMap<String, String> fields = new LinkedHashMap<>();
            fields.put("Program", "/OpenAccount/S00101");
            fields.put("skipped", null);
            request.setMultipartRequest(gw.url() + "upload", fields,
                    new ImageUpload[] {new ImageUpload("id1.jpg", "image", "image/jpeg", "JPEGDATA1".getBytes())});
            // Multipart replies end in "\r\n" rather than the "\n" of the plain string path.
            assertEquals("OK\r\n", text(request));

            LocalGateway.Request sent = gw.to("/upload").get(0);
            // boundary is read from the request after the run, so the test matches whatever
            // boundary the request generated.
            assertEquals("multipart/form-data; boundary=" + request.boundary, sent.contentType);
            String part = "--" + request.boundary + "\r\n";
            assertTrue(sent.body.contains(part + "Content-Disposition: form-data; name=\"image\"; filename=\"id1.jpg\"\r\n"
                    + "Content-Type: image/jpeg\r\n\r\nJPEGDATA1\r\n"));
            assertTrue(sent.body.contains(part + "Content-Disposition: form-data; name=\"Program\"\r\n\r\n/OpenAccount/S00101\r\n"));
            assertFalse(sent.body.contains("skipped"));
            // The body must close with the boundary followed by "--", the multipart terminator.
            assertTrue(sent.body.endsWith("--" + request.boundary + "--\r\n"));
        }
    }

    @Test
    public void multipartUploadAnswered404GivesNull() throws Exception {
        try (LocalGateway gw = new LocalGateway()) {
            HttpRequest request = new HttpRequest("T");
            HashMap<String, String> fields = new LinkedHashMap<>();
            fields.put("Program", "/OpenAccount/S00101");
            request.setMultipartRequest(gw.url() + "missing", fields,
                    new ImageUpload[] {new ImageUpload("id1.jpg", "image", "image/jpeg", "JPEGDATA1".getBytes())});
            assertNull(text(request));
            // A 404 upload still reaches the gateway exactly once and yields null.
            assertEquals(1, gw.to("/missing").size());
        }
    }

    @Test
    public void logFileUploadSendsItsParts() throws Exception {
        File log = tmp.newFile("GO_plus_A123.zip");
        Files.write(log.toPath(), "PK-zipped-log".getBytes(StandardCharsets.US_ASCII));
        try (LocalGateway gw = new LocalGateway()) {
            gw.reply("/FileUpload/upload.asp", "M000 OK");
            HttpRequest upload = new HttpRequest("T");
            // Type 9 needs no body; the file to upload is given afterwards through filePath,
            // before start.
            upload.setPostRequestWithType(gw.url() + "FileUpload/upload.asp", null, 9);
            upload.filePath = log.getPath();
            // Unlike the other string replies, the upload reply comes back with no line ending
            // added.
            assertEquals("M000 OK", text(upload));
            String body = gw.to("/FileUpload/upload.asp").get(0).body;
            // The upload body always carries a fixed title field, the file path as description and
            // the file contents, closed by a boundary the request supplies itself.
            assertTrue(body.contains("name=\"F1\"\r\n\r\nmy file title\r\n"));
            assertTrue(body.contains("name=\"description\"\r\n\r\n" + log.getPath() + "\r\n"));
            assertTrue(body.contains("name=\"uploadedfile\";filename=\"" + log.getPath() + "\"\r\n\r\nPK-zipped-log\r\n--7d927e1931226--"));

            HttpRequest missing = new HttpRequest("T");
            missing.setPostRequestWithType(gw.url() + "FileUpload/upload.asp", null, 9);
            missing.filePath = new File(tmp.getRoot(), "none.zip").getPath();
            // A missing file gives an "M999" reply built by the request itself, with details after
            // the fixed prefix.
            assertTrue(text(missing).startsWith("M999 檔案上傳異常 "));
        }
    }

    @Test
    public void imageReplyIsDecoded() throws Exception {
        // A 3x2 PNG is served so that width and height prove the reply was decoded, not just
        // passed through.
        Bitmap picture = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        try (LocalGateway gw = new LocalGateway()) {
            gw.reply("/captcha", png.toByteArray());
            HttpRequest request = new HttpRequest("T");
            // Type 3 routes the reply to imageCallback rather than the string callback.
            request.setPostRequestWithType(gw.url() + "captcha", "{\"Program\":\"img\"}", 3);
            AtomicReference<Bitmap[]> got = new AtomicReference<>();
            request.imageCallback = (id, bitmap) -> got.set(new Bitmap[] {bitmap});
            request.start();
            Broker.await(() -> got.get() != null);
            assertNotNull(got.get()[0]);
            assertEquals(3, got.get()[0].getWidth());
            assertEquals(2, got.get()[0].getHeight());
        }
    }

    /** Runs a file request and returns {success, path}. */
    private static Object[] file(HttpRequest request) {
        // Boxing the flag and path together lets a single await cover both values.
        AtomicReference<Object[]> got = new AtomicReference<>();
        request.fileCallback = (id, ok, path) -> got.set(new Object[] {ok, path});
        request.start();
        Broker.await(() -> got.get() != null);
        return got.get();
    }

    @Test
    public void fileRepliesAreSaved() throws Exception {
        try (LocalGateway gw = new LocalGateway()) {
            gw.reply("/pdf", "%PDF-1.4 body").reply("/get.pdf", "%PDF-1.4 get");
            // The docs folder is never created here, so saving a reply must create it.
            String dir = new File(tmp.getRoot(), "docs").getPath() + File.separator;

            HttpRequest post = new HttpRequest("T");
            // Type 5 saves a POST reply under saveDir plus fileName and reports that joined path
            // back.
            post.setPostRequestWithType(gw.url() + "pdf", "{\"doc\":1}", 5);
            post.saveDir = dir;
            post.fileName = "a.pdf";
            Object[] result = file(post);
            assertEquals(true, result[0]);
            assertEquals(dir + "a.pdf", result[1]);
            assertEquals("%PDF-1.4 body", new String(Files.readAllBytes(new File(dir, "a.pdf").toPath()), StandardCharsets.UTF_8));

            HttpRequest download = new HttpRequest("T");
            download.setGetRequest(gw.url() + "get.pdf");
            // Type 11 downloads through GET; it is set after setGetRequest so it is the type in
            // force when the thread runs.
            download.requestType = 11;
            download.saveDir = dir;
            download.fileName = "b.pdf";
            assertEquals(true, file(download)[0]);
            assertEquals("%PDF-1.4 get", new String(Files.readAllBytes(new File(dir, "b.pdf").toPath()), StandardCharsets.UTF_8));

            HttpRequest missing = new HttpRequest("T");
            missing.setGetRequest(gw.url() + "none.pdf");
            missing.requestType = 11;
            missing.saveDir = dir;
            missing.fileName = "c.pdf";
            assertEquals(false, file(missing)[0]);
            // A failed download reports false and leaves no file behind.
            assertFalse(new File(dir, "c.pdf").exists());
        }
    }
}
