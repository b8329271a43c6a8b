/*
 * Collects the Code and Message texts while a SAX parser streams the document. Each getter returns
 * null until its element has ended.
 */
package zalderex.transfer.client.s3.rest;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an S3 error document: &lt;Error&gt;&lt;Code/&gt;&lt;Message/&gt;&lt;/Error&gt;.
 */
public class ErrorResponseHandler extends DefaultHandler {

    private String errorCode = null;

    private String errorMessage = null;

    private StringBuffer text = new StringBuffer();

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Clearing at every start tag leaves only the text since the latest opening tag. The
        // append in characters handles text delivered in several chunks.
        text.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if ("Code".equals(localName)) {
            errorCode = text.toString();
        } else if ("Message".equals(localName)) {
            errorMessage = text.toString();
        }
    }
}
