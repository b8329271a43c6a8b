/*
 * SAX handler that builds an AccessControlList from an AccessControlPolicy response. Each leaf
 * element's text is buffered and, on its end tag, stored as the current id, display name, uri or
 * permission. Closing Owner sets the owner. Closing Grant appends a grant built from the values
 * collected since the last Grantee start.
 */
package zalderex.transfer.client.explorer.s3;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an AccessControlPolicy document into an AccessControlList.
 */
public class AclResponseHandler extends DefaultHandler {

    private AccessControlList acl = new AccessControlList();

    private String id = null;

    private String displayName = null;

    private String uri = null;

    private String type = null;

    private String permission = null;

    private StringBuffer text = new StringBuffer();

    public AccessControlList getAcl() {
        return acl;
    }

    @Override
    public void startElement(String namespace, String localName, String qName, Attributes attributes) {
        // Reset on every start tag so one element's text never mixes with an earlier element's
        // text.
        text.setLength(0);
        // localName is only filled in by a namespace-aware parser, so these comparisons depend on
        // one.
        if ("Owner".equals(localName) || "Grantee".equals(localName)) {
            id = null;
            displayName = null;
            uri = null;
            // The type is read by namespace, so the document's xsi prefix must map to the
            // schema-instance namespace. Owner ignores it and uses "CanonicalUser" instead.
            type = attributes.getValue(AclXmlReader.XSI_NS, "type");
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // One element's text may arrive in several chunks, so the chunks are appended rather than
        // stored.
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String namespace, String localName, String qName) {
        String value = text.toString();
        if ("ID".equals(localName)) {
            id = value;
        } else if ("DisplayName".equals(localName)) {
            displayName = value;
        } else if ("URI".equals(localName)) {
            uri = value;
        } else if ("Permission".equals(localName)) {
            permission = value;
        } else if ("Owner".equals(localName)) {
            acl.setOwner(new Grant(id, displayName, null, "CanonicalUser"));
        } else if ("Grant".equals(localName)) {
            Grant grant = new Grant(id, displayName, uri, type);
            grant.setPermission(permission);
            acl.getGrants().add(grant);
        }
    }
}
