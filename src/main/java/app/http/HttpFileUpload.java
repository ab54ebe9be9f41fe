package app.http;

import timber.log.Timber;
import app.strings.StringHelpers;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Uploads a file to a URL as a multipart/form-data POST request.
 */
public class HttpFileUpload implements Runnable {
    public URL url;
    public FileInputStream file = null;
    public String formValue;
    public String description;

    /**
     * @param urlString The URL to upload to
     * @param value The value sent in the "F1" form field
     * @param fileDescription Sent in the "description" form field and used as the uploaded file name
     */
    public HttpFileUpload(String urlString, String value, String fileDescription) {
        // If the URL does not parse, the exception is only logged and url, formValue and
        // description all stay null.
        try {
            url = new URL(urlString);
            formValue = value;
            description = fileDescription;
        }
        catch (Exception e) {
            Timber.tag("HttpFileUpload").d("URL Malformatted");
        }
    }

    @Override
    public void run() {
    }

    /**
     * Sends a file to the server.
     *
     * @param data A FileInputStream pointing to the file to send to the server
     * @return String The response from the server, or an error message
     */
    public String upload(FileInputStream data) {
        final int bufSize = 1024;
        String boundary = "7d927e1931226";
        file = data;
        String crlf = "\r\n";

        StringBuffer output = new StringBuffer();

        String fileDescription = description;
        DataOutputStream ds = null;

        try {
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setDoInput(true);
            c.setDoOutput(true);
            c.setUseCaches(false);

            c.setRequestMethod("POST");
            c.setRequestProperty("Connection", "Keep-Alive");
            // The boundary must not occur inside any part, or the server will split the body in
            // the wrong place.
            c.setRequestProperty( "Content-Type", "multipart/form-data;boundary=" + boundary );

            ds = new DataOutputStream(c.getOutputStream());

            // Formvalue
            ds.writeBytes("--" + boundary + crlf);
            // writeBytes keeps only the low eight bits of each char, so form values and the file
            // name go out intact only if they are ASCII.
            ds.writeBytes( "Content-Disposition: form-data; name=\"F1\"" + crlf );
            ds.writeBytes(crlf);
            ds.writeBytes(formValue);
            ds.writeBytes(crlf);

            // Description of the file
            ds.writeBytes( "--" + boundary + crlf);
            ds.writeBytes( "Content-Disposition: form-data; name=\"description\"" + crlf );
            ds.writeBytes( crlf );
            ds.writeBytes(description);
            ds.writeBytes(crlf);

            // File
            ds.writeBytes("--" + boundary + crlf);
            ds.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\"" + fileDescription + "\"" + crlf );
            ds.writeBytes(crlf);

            // Chunks of up to 1024 bytes are copied until the stream reports end of data.
            int bytesAvailable = bufSize;
            byte buffer[] = new byte[ bytesAvailable ];
            int bytesRead = file.read(buffer, 0, bytesAvailable);
            while ( bytesRead > 0 ) {
                ds.write(buffer, 0, bytesRead);
                bytesRead = file.read(buffer, 0, bytesAvailable);
            }

            ds.writeBytes(crlf);

            // Ending boundary
            ds.writeBytes( "--" + boundary + "--" + crlf );

            file.close();
            ds.flush();

            // Read server response
            InputStream is = c.getInputStream();
            int ch;
            while ( ( ch = is.read() ) != -1 ) {
                // Each response byte becomes one char, so multi-byte UTF-8 text is not decoded.
                output.append((char) ch);
            }
            ds.close();
        }
        catch(MalformedURLException ex) {
            // This catch must stay above the IOException one, since MalformedURLException is a
            // subclass of IOException.
            return StringHelpers.newBuilderWith("M999 URL error: ").append(ex.getMessage()).toString();
        }
        catch(IOException ioe) {
            return StringHelpers.appendIoMessage(ioe, StringHelpers.newBuilderWith("M999 IO error:"));
        }
        finally {
            if (file != null) {
                try { file.close(); } catch (IOException ignored) { }
            }
            if (ds != null) {
                try { ds.close(); } catch (IOException ignored) { }
            }
        }
        return output.toString();
    }
}
