/*
 * Carries the list instead of a byte stream; AclXmlReader.parse casts its input to this type and
 * reads getAcl.
 */
package zalderex.transfer.client.explorer.s3;

import org.xml.sax.InputSource;

/**
 * Hands an AccessControlList to AclXmlReader in place of a document.
 */
public class AclInputSource extends InputSource {

    private AccessControlList acl = null;

    public AclInputSource(AccessControlList acl) {
        this.acl = acl;
    }

    public AccessControlList getAcl() {
        return acl;
    }
}
