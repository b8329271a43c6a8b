/*
 * SAX handler that adds a new map to the result at each Upload start tag and fills it as that
 * upload's Key and UploadId elements close. Keys get a leading "/" so they line up with explorer
 * paths; key "a/b.bin" is stored as "/a/b.bin".
 */
package zalderex.transfer.client.explorer.s3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a ListMultipartUploadsResult. Each upload is a map with its "key" (with a leading "/",
 * like the explorer's paths) and its "uploadId".
 */
public class UploadsResponseHandler extends DefaultHandler {

    private List uploads = new ArrayList();

    private HashMap upload = null;

    private StringBuffer text = new StringBuffer();

    public List getUploads() {
        return uploads;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        text.setLength(0);
        if ("Upload".equals(localName)) {
            upload = new HashMap();
            uploads.add(upload);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // A Key or UploadId outside any Upload element is ignored, because upload is null there.
        if (upload != null && "Key".equals(localName)) {
            upload.put("key", "/" + text.toString());
        } else if (upload != null && "UploadId".equals(localName)) {
            upload.put("uploadId", text.toString());
        } else if ("Upload".equals(localName)) {
            // Cleared on close so later elements are not written into the finished upload's map.
            upload = null;
        }
    }
}
