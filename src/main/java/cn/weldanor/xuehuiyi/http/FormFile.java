/*
 * Carries one file's bytes together with its file name, form field name and content type. Each
 * setter returns the same instance, so calls can be chained.
 */
package cn.weldanor.xuehuiyi.http;

public class FormFile {
    private byte[] data;
    private String fileName;
    private String formName;
    private String contentType;

    public FormFile() {
        this.contentType = "application/octet-stream";
    }

    public FormFile(String fileName, byte[] data, String formName, String contentType) {
        // The content type starts as application/octet-stream and is replaced only by a non-null
        // argument. setContentType, by contrast, stores null as given.
        this.contentType = "application/octet-stream";
        this.data = data;
        this.fileName = fileName;
        this.formName = formName;
        if (contentType != null) {
            this.contentType = contentType;
        }
    }

    public byte[] getData() {
        return this.data;
    }

    public FormFile setData(byte[] data) {
        this.data = data;
        return this;
    }

    public String getFileName() {
        return this.fileName;
    }

    public FormFile setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public String getFormName() {
        return this.formName;
    }

    public FormFile setFormName(String formName) {
        this.formName = formName;
        return this;
    }

    public String getContentType() {
        return this.contentType;
    }

    public FormFile setContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public String toString() {
        // Reads data.length, so data must be set first. With null data this throws
        // NullPointerException.
        return "[ contentType=" + this.getContentType() + ", fileName=" + this.getFileName() + ", formName=" + this.getFormName() + ", data.length=" + this.getData().length + " bytes ]";
    }
}
