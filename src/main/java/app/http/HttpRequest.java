/*
 * Runs one HTTP request on its own thread and hands the result to a callback. A caller fills the
 * public fields, directly or through the set...Request methods, and then starts the thread. run
 * branches on requestType to one of several requests: a GET, a form or JSON POST, a multipart
 * upload built by writeFormFields and writeImages, a POST whose body is decoded as a Bitmap, a
 * file upload, or a request whose body saveStream writes to disk. Each branch leaves its outcome
 * in a string, a bitmap or a success flag, and the end of run passes one of them to the first
 * matching callback. Most errors are caught inside the branch and reported as null, an error
 * string or false rather than thrown.
 */
package app.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.cert.AppConfig;
import app.cert.LogCenter;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Set;

public class HttpRequest extends Thread {


    public String boundaryPrefix = "--";
    /**
     * Separates the parts of every multipart body sent here. The same value goes into the
     * Content-Type header and into each part delimiter, so changing it keeps both in step, but it
     * must not appear inside any field value or image bytes.
     */
    public String boundary = "****************fD4fH3gL0hK7aI6";
    public String lineEnd = "\r\n";
    public String url = "";
    public String postData = "";
    /**
     * Used only to encode the outgoing POST body in postForm and request types 3 and 5. Response
     * text is decoded with UTF-8 or big5, as chosen by useBig5.
     */
    public String charset = "UTF-8";
    public int requestType = 0;// 0:get 1:post 2:multipart with images 3:post for image 5:post to file 9:file upload 10:multipart to file 11:downloadFile 12:post
    /**
     * Switches response decoding to big5 wherever a response is read as text: GET, postForm,
     * multipart type 2 and the text path of postMultipart.
     */
    public boolean useBig5 = false;
    /**
     * Read only by postForm (types 1 and 12) to send application/json instead of form encoding.
     * Types 3 and 5 always send form encoding.
     */
    public boolean isJson = false;
    /**
     * Keys and values are written with toString(). Entries whose value is null are skipped, not
     * sent as empty parts.
     */
    public HashMap formFields = null;
    public ImageUpload[] images;
    /**
     * Always joined as saveDir + fileName with no separator added, so saveDir must end with one,
     * e.g. "/data/files/" + "a.pdf" gives "/data/files/a.pdf".
     */
    public String saveDir = null, fileName = null;

    public HttpRequest.ImageCallback imageCallback = null;
    public HttpRequest.StringCallback stringCallback = null;
    public HttpRequest.FileCallback fileCallback = null;
    public HttpRequest.BinaryCallback binaryCallback = null;

    /**
     * Besides labelling log lines, a null tag changes which callback fires. With a null tag only
     * stringCallback can be called, and image, file and binary results are dropped.
     */
    public String tag = null;

    /**
     * Local path of the file sent by request type 9.
     */
    public String filePath;

    public LogCenter logger = LogCenter.getInstance();

    /**
     * AppConfig.getInstance() is called only for its effect; the returned instance is not kept.
     */
    public HttpRequest(String tag) {
        this.tag = tag;
        AppConfig.getInstance();

    }

    /**
     * Each non-null entry becomes one part, e.g. id=42 gives "--" + boundary + CRLF, a
     * Content-Disposition line naming "id", an empty line, then "42" and CRLF. writeBytes keeps
     * only the low eight bits of each char, so values outside Latin-1 do not arrive intact. The
     * parts are built in one StringBuilder and written in a single call.
     */
    @SuppressWarnings("rawtypes")
    public final void writeFormFields(HashMap formFields2, DataOutputStream outputStream) {

        StringBuilder sb = new StringBuilder();

        Set iterator = formFields2.keySet();
        for (Object field : iterator) {
            if (formFields2.get(field) == null) {
                continue;
            }

            sb.append(boundaryPrefix + boundary + lineEnd);
            sb.append("Content-Disposition: form-data; name=\"" + field.toString() + "\"" + lineEnd);
            sb.append(lineEnd);
            sb.append(formFields2.get(field).toString() + lineEnd);
        }

        try {
            outputStream.writeBytes(sb.toString());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Every image goes out as a part named "image", with its own filename and content type,
     * followed by the raw bytes and a CRLF. images must not be null, because the loop dereferences
     * it. An IOException is rethrown unchecked, so the caller's catch ends the whole request.
     */
    public final void writeImages(ImageUpload[] images, DataOutputStream outputStream) {


        for (ImageUpload imageUpload : images) {
            StringBuilder sb = new StringBuilder();

            sb.append(boundaryPrefix + boundary + lineEnd);
            sb.append("Content-Disposition: form-data; name=\"image\"; filename=\"" + imageUpload.fileName + "\"" + lineEnd);
            sb.append("Content-Type: " + imageUpload.contentType + lineEnd);
            sb.append(lineEnd);

            try {
                outputStream.writeBytes(sb.toString());
                outputStream.write(imageUpload.data, 0, imageUpload.data.length);
                outputStream.writeBytes(lineEnd);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Copies the stream into the file in 1 KB chunks until read returns 0 or -1. A failure part
     * way is only printed, and the bytes written so far remain in the file. Both streams are
     * closed here, so callers must not reuse input afterwards.
     */
    public final void saveStream(InputStream input, File file) {
        OutputStream output = null;
        try {
            output = new FileOutputStream(file);
            byte b[] = new byte[1024];
            int j;
            while ((j = input.read(b)) > 0) {
                output.write(b, 0, j);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Creates saveDir only after a 200 response, so a failed request leaves no new directory
     * behind. A non-200 status is turned into an exception and caught below. The method therefore
     * never reports failure by throwing: success means the target file exists and is non-empty
     * afterwards.
     */
    public final boolean downloadFile() {

        File target = new File(saveDir + fileName);
        HttpURLConnection conn = null;
        try {

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setReadTimeout(30000);
            conn.setConnectTimeout(30000);

            if (conn.getResponseCode() == 200) {


                File sddir = new File(saveDir);
                if (!sddir.exists()) {
                    sddir.mkdirs();
                }

                InputStream inputStream = conn.getInputStream();
                saveStream(inputStream, target);

            } else {
                throw new RuntimeException("Request‘" + url + "’Error！");
            }
        } catch (Exception e) {
            Outputdata result = new Outputdata();
            try {
                if (conn != null) {

                    // Status and message are read again here only for the error object. A failure
                    // of that second read is printed and ignored.
                    result.rcode = String.valueOf(conn.getResponseCode());
                    result.meg = conn.getResponseMessage();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
            e.printStackTrace();

        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return target.exists() && target.length() != 0;
    }

    /**
     * Sends only formFields as a multipart body, never images, and stores a 200 response body in
     * saveDir + fileName. On any other status the response text is read but not kept.
     */
    public final boolean postMultipart() {

        DataOutputStream outputStream = null;
        BufferedReader reader = null;

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(120 * 1000);
            conn.setDoInput(true);         // Allow Inputs
            conn.setDoOutput(true);         // Allow Outputs
            conn.setUseCaches(false);         // Don't use a cached Copy
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "keep-alive");
            conn.setRequestProperty("Content-Type", contentType + "; boundary=" + boundary);
            conn.connect();
            outputStream = new DataOutputStream(conn.getOutputStream());
            // Write: Start
            if (this.formFields != null) {
                writeFormFields(formFields, outputStream);
            }
            // Get Response
            outputStream.writeBytes(boundaryPrefix + boundary + boundaryPrefix + lineEnd);
            outputStream.flush();

            // getResponseCode blocks until the server answers, so the whole body must be flushed
            // before this call.
            if (conn.getResponseCode() == 200) {
                File sddir = new File(saveDir);
                if (!sddir.exists()) {
                    sddir.mkdirs();
                }
                File target = new File(saveDir + fileName);
                saveStream(conn.getInputStream(), target);
                return target.exists() && target.length() != 0;
            }


            String charset = useBig5 ? "big5" : "UTF-8";
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), charset));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line + lineEnd);
            }

        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            if (conn != null) {
                conn.disconnect();
            }
            // the result only depends on the saved file, errors above are dropped
            File target = new File(saveDir + fileName);
            return target.exists() && target.length() != 0;
        }
    }

    /**
     * Returns the response text with each line ending in "\n" on a 200 status, and null on any
     * other status. When an exception is thrown it returns "ErrorMessageIPEC," plus the exception
     * class's simple name, e.g. "ErrorMessageIPEC,SocketTimeoutException". Callers must therefore
     * handle three shapes of result.
     */
    public final String postForm() {
        HttpURLConnection conn = null;
        String result = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Create URL connection and its respective Input and Output Stream

            conn.setReadTimeout(30 * 1000);

            conn.setConnectTimeout(30 * 1000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            if (isJson) {
                conn.setRequestProperty("Content-Type", "application/json");
            } else {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            }
            // When postData is null, no Content-Length is set and no body is written, yet the
            // request is still sent as a POST.
            if (postData != null) {
                conn.setRequestProperty("Content-Length", "" + Integer.toString(postData.getBytes().length));
            }
            conn.setChunkedStreamingMode(0);
            conn.connect();

            if (postData != null) {
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, charset));
                writer.write(postData);
                writer.flush();
                writer.close();
                os.close();
            }


            InputStream inputStream = null;
            String charset = "UTF-8";
            if (useBig5) {
                charset = "big5";
            }

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, charset));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                reader.close();
                result = sb.toString();
            }
        } catch (Exception e) {
            result = "ErrorMessageIPEC," + e.getClass().getSimpleName();
            e.printStackTrace();

        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }


        return result;
    }

    /**
     * In every callback, requestCode is this thread's id from getId(), which lets a caller tell
     * concurrent requests apart.
     */
    public static interface ImageCallback {
        void onImageResult(long requestCode, Bitmap bitmap);
    }

    public static interface StringCallback {
        void onStringResult(long requestCode, String resultString);
    }

    public static interface FileCallback {
        /**
         * path is always saveDir + fileName, whether or not the file was written.
         */
        void onFileResult(long requestCode, boolean resultString, String path);
    }

    public static interface BinaryCallback {
        void onBinaryResult(long requestCode, boolean result);
    }

    public void setGetRequest(String setUrl) {
        this.url = setUrl;
        this.requestType = 0;
    }

    public void setPostRequest(String setUrl, String postData) {
        this.url = setUrl;
        this.postData = postData;
        this.requestType = 1;
    }

    /**
     * Selects any request type, e.g. 3, 5 or 12, with the same URL and body. File-based types also
     * need saveDir and fileName, or filePath, set directly.
     */
    public void setPostRequestWithType(String setUrl, String postData, int type) {
        this.url = setUrl;
        this.postData = postData;
        this.requestType = type;
    }

    public void setMultipartRequest(String setUrl, HashMap formFields, ImageUpload[] images) {
        this.url = setUrl;
        this.formFields = formFields;
        this.images = images;
        this.requestType = 2;
    }

    /**
     * Sent as the Content-Type of multipart requests, with "; boundary=" and the boundary
     * appended. Set it before start() to change it.
     */
    public String contentType = "multipart/form-data";

    /**
     * When run through start(), everything here, callbacks included, runs on this worker thread.
     * super.run() does nothing, because the thread was built without a Runnable. A requestType no
     * branch handles leaves strData as "", imgData null and getFileSuccess false.
     */
    public void run() {
        super.run();
        String strData = "";
        Bitmap imgData = null;
        boolean getFileSuccess = false;


        if (this.requestType == 0) {

            // GET reports null, not "", when the status is not 200 and nothing was thrown.
            strData = null;
            HttpURLConnection conn = null;
            try {
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("GET");
                    conn.setReadTimeout(30 * 1000);
                    conn.setConnectTimeout(30 * 1000);
                    String charset = "UTF-8";
                    if (useBig5) {
                        charset = "big5";
                    }

                    InputStream inputStream = null;
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        inputStream = conn.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, charset));
                        StringBuilder sb = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            sb.append(line).append("\n");
                        }
                        reader.close();
                        strData = sb.toString();
                    }
                } catch (Exception e) {
                    // On a thrown error the result becomes the JSON form of an Outputdata carrying
                    // the status code and message, so a caller may receive a JSON error object
                    // instead of the response text.
                    Gson gson = new Gson();
                    Outputdata result = new Outputdata();
                    result.rcode = String.valueOf(conn.getResponseCode());
                    result.meg = conn.getResponseMessage();
                    strData = gson.toJson(result, Outputdata.class);
                    e.printStackTrace();
                }
            } catch (Throwable t) {
                // building the error result failed as well
                strData = null;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

        } else if (this.requestType == 1) {
            strData = postForm();

        } else if (this.requestType == 2) {

            HttpURLConnection conn = null;
            DataOutputStream outputStream = null;
            BufferedReader reader = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                // Create URL connection and its respective Input and Output Stream
                conn.setConnectTimeout(120 * 1000);
                conn.setDoInput(true);         // Allow Inputs
                conn.setDoOutput(true);         // Allow Outputs
                conn.setUseCaches(false);         // Don't use a cached Copy
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Connection", "keep-alive");
                conn.setRequestProperty("Content-Type", contentType + "; boundary=" + boundary);
                conn.connect();

                outputStream = new DataOutputStream(conn.getOutputStream());
                // Write: Start
                writeImages(this.images, outputStream);
                if (this.formFields != null) {
                    writeFormFields(formFields, outputStream);
                }
                // Get Response
                outputStream.writeBytes(boundaryPrefix + boundary + boundaryPrefix + lineEnd);
                outputStream.flush();

                // A non-200 status, or any IOException, ends the request and the callback
                // receives null.
                if (conn.getResponseCode() != 200) {

                    throw new RuntimeException("Request‘" + url + "’Error！");

                }


                String charset = "UTF-8";
                if (useBig5) {
                    charset = "big5";
                }
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), charset));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are rejoined with CRLF here, unlike the "\n" used by the GET and
                    // postForm paths.
                    sb.append(line + lineEnd);
                }

                strData = sb.toString();
            } catch (Exception e) {
                strData = null;
                e.printStackTrace();
            } finally {
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    // A failure while closing escapes run as an unchecked exception, so in that
                    // case no callback runs.
                    throw new RuntimeException(e);
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }


        } else if (this.requestType == 3) {

            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                // Create URL connection and its respective Input and Output Stream
                conn.setReadTimeout(30 * 1000);

                conn.setConnectTimeout(30 * 1000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                if (postData != null) {
                    conn.setRequestProperty("Content-Length", "" + Integer.toString(postData.getBytes().length));
                }
                conn.setChunkedStreamingMode(0);
                conn.connect();

                if (postData != null) {
                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, charset));
                    writer.write(postData);
                    writer.flush();
                    writer.close();
                    os.close();
                }
                InputStream inputStream = null;
                // imgData stays null for a non-200 status, for an exception, or when BitmapFactory
                // cannot decode the bytes, which it reports by returning null.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = conn.getInputStream();
                    imgData = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                }
            } catch (Exception e) {

                e.printStackTrace();

            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

        } else if (this.requestType == 5) {

            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                // Create URL connection and its respective Input and Output Stream
                conn.setReadTimeout(30 * 1000);

                conn.setConnectTimeout(30 * 1000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                if (postData != null) {
                    conn.setRequestProperty("Content-Length", "" + Integer.toString(postData.getBytes().length));
                }
                conn.setChunkedStreamingMode(0);
                conn.connect();

                if (postData != null) {
                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, charset));
                    writer.write(postData);
                    writer.flush();
                    writer.close();
                    os.close();
                }
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {


                    File sddir = new File(saveDir);
                    if (!sddir.exists()) {
                        sddir.mkdirs();
                    }
                    File target = new File(saveDir + fileName);
                    InputStream input = conn.getInputStream();
                    saveStream(input, target);
                }

            } catch (Exception e) {

                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
                // Success here checks only that the file exists, not its length as downloadFile
                // does, and it is checked even after an exception.
                if (new File(saveDir + fileName).exists()) {
                    getFileSuccess = true;
                }
            }

        } else if (this.requestType == 9) {

            String urlString = this.url;

            try {
                // A missing file throws before the upload starts and leads to the error string
                // below.
                FileInputStream fis = new FileInputStream(this.filePath);
                HttpFileUpload h = new HttpFileUpload(urlString, "my file title", this.filePath);
                strData = h.upload(fis);
            } catch (Exception e) {
                // The error string is built from the fixed message and the exception, so the
                // string callback always receives text for this type.
                strData = StringHelpers.appendExceptionMessage(e, StringHelpers.newBuilderWith("M999 檔案上傳異常 "));

            }

        } else if (this.requestType == 10) {

            // Type 10 reports only through getFileSuccess. The response is available only as the
            // saved file.
            getFileSuccess = postMultipart();

        }  else if (this.requestType == 11) {

            getFileSuccess = downloadFile();

        } else if (this.requestType == 12) {

            // Type 12 behaves exactly like type 1.
            strData = postForm();

        }

        // 回傳
        if (this.stringCallback != null && this.tag != null) {
            // 回傳為字串
            logger.logInfo(this.tag, "HttpRequest.onCallback", "strData:" + strData);
            // Only the first matching branch below runs, so a stringCallback with a tag is used
            // even when other callbacks are also set.
            stringCallback.onStringResult(this.getId(), strData);
        } else if (this.imageCallback != null && this.tag != null) {
            // 回傳為圖片
            logger.logInfo(this.tag, "HttpRequest.onCallback", "m_onImageCallBack");
            imageCallback.onImageResult(this.getId(), imgData);
        } else if (this.stringCallback != null && this.tag == null) {
            stringCallback.onStringResult(this.getId(), strData);

        } else if (this.fileCallback != null && this.tag != null) {

            logger.logInfo(this.tag, "HttpRequest.onCallback", "getFileSuccess:" + getFileSuccess);

            // This runs only when neither stringCallback nor imageCallback is set while tag is
            // non-null, and stringCallback is null.
            this.fileCallback.onFileResult(this.getId(), getFileSuccess, this.saveDir + this.fileName);

        } else if (this.binaryCallback != null && this.tag != null) {

            logger.logInfo(this.tag, "HttpRequest.onCallback", "getBinarySuccess:");

            // Receives the same getFileSuccess flag that fileCallback would, but it runs only when
            // no string, image or file callback matched first.
            this.binaryCallback.onBinaryResult(this.getId(), getFileSuccess);
        }
    }
}
