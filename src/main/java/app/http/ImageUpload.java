/*
 * Holds a file name, a MIME type and the raw bytes for one upload. The constructor always
 * overwrites the default type.
 */
package app.http;

public class ImageUpload {
    public String fileName;
    public String contentType = "application/jpeg";
    public byte[] data;

    public ImageUpload(String fileName, String field, String contentType, byte[] data) {
        this.fileName = fileName;
        this.contentType = contentType;
        this.data = data;
    }
}
