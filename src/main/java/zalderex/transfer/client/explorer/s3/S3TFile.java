/*
 * TFile with two extra fields that start null and are set after construction for search results.
 * ListResponseHandler never sets them, so listed entries keep null there.
 */
package zalderex.transfer.client.explorer.s3;

import zalderex.transfer.client.explorer.core.TFile;

/**
 * An S3 key shown in the explorer, with the content type and download link that a search finds.
 */
public class S3TFile extends TFile {

    private String contentType = null;

    private String downloadLink = null;

    public S3TFile(String path, String name, long size, long lastModified, int type) {
        super(path, name, size, lastModified, type);
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public void setDownloadLink(String downloadLink) {
        this.downloadLink = downloadLink;
    }
}
