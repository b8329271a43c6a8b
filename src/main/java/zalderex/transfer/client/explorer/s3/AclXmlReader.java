/*
 * Produces an AccessControlList's XML without parsing anything. parse ignores any byte stream and
 * emits the elements of an AccessControlPolicy straight to the content handler. All elements are
 * in the S3 namespace, which is declared as the default, and each grantee carries an xsi:type
 * attribute.
 */
package zalderex.transfer.client.explorer.s3;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Sends the SAX events of the AccessControlPolicy document of an AclInputSource's list, so a
 * transformer can write it as XML.
 */
public class AclXmlReader extends XMLFilterImpl {

    public final static String S3_NS = "http://s3.amazonaws.com/doc/2006-03-01/";

    public final static String XSI_NS = "http://www.w3.org/2001/XMLSchema-instance";

    /**
     * Shared by every element without attributes, so no attribute list is allocated per element.
     */
    private final static AttributesImpl NO_ATTRIBUTES = new AttributesImpl();

    @Override
    public void parse(InputSource input) throws SAXException {
        // Any other kind of InputSource fails here with ClassCastException.
        AccessControlList acl = ((AclInputSource) input).getAcl();
        ContentHandler handler = getContentHandler();
        handler.startDocument();
        // Prefix mappings are announced before the root element so a serializer can declare the
        // default and xsi namespaces on it.
        handler.startPrefixMapping("", S3_NS);
        handler.startPrefixMapping("xsi", XSI_NS);
        handler.startElement(S3_NS, "AccessControlPolicy", "AccessControlPolicy", NO_ATTRIBUTES);
        if (acl.getOwner() != null) {
            handler.startElement(S3_NS, "Owner", "Owner", NO_ATTRIBUTES);
            writeElement("ID", acl.getOwner().getId());
            writeElement("DisplayName", acl.getOwner().getDisplayName());
            handler.endElement(S3_NS, "Owner", "Owner");
        }
        handler.startElement(S3_NS, "AccessControlList", "AccessControlList", NO_ATTRIBUTES);
        for (int i = 0; i < acl.getGrants().size(); i++) {
            Grant grant = (Grant) acl.getGrants().get(i);
            // A new attribute list per grant holds that grantee's type, such as "CanonicalUser" or
            // "Group".
            AttributesImpl typeAttribute = new AttributesImpl();
            typeAttribute.addAttribute(XSI_NS, "type", "xsi:type", "CDATA", grant.getType());
            // The order is Grant, then Grantee with ID, DisplayName and URI, then Permission after
            // Grantee closes, which is the structure AclResponseHandler reads back.
            handler.startElement(S3_NS, "Grant", "Grant", NO_ATTRIBUTES);
            handler.startElement(S3_NS, "Grantee", "Grantee", typeAttribute);
            writeElement("ID", grant.getId());
            writeElement("DisplayName", grant.getDisplayName());
            writeElement("URI", grant.getUri());
            handler.endElement(S3_NS, "Grantee", "Grantee");
            writeElement("Permission", grant.getPermission());
            handler.endElement(S3_NS, "Grant", "Grant");
        }
        handler.endElement(S3_NS, "AccessControlList", "AccessControlList");
        handler.endElement(S3_NS, "AccessControlPolicy", "AccessControlPolicy");
        // Mappings end in the reverse order of their start, after the root element has closed.
        handler.endPrefixMapping("xsi");
        handler.endPrefixMapping("");
        handler.endDocument();
    }

    /**
     * A null value writes no element.
     */
    private void writeElement(String name, String value) throws SAXException {
        if (value != null) {
            getContentHandler().startElement(S3_NS, name, name, NO_ATTRIBUTES);
            getContentHandler().characters(value.toCharArray(), 0, value.length());
            getContentHandler().endElement(S3_NS, name, name);
        }
    }
}
