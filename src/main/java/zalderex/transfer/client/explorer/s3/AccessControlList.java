/*
 * Mutable holder that AclResponseHandler fills and AclXmlReader writes out. The owner may be null,
 * in which case no Owner element is written.
 */
package zalderex.transfer.client.explorer.s3;

import java.util.ArrayList;
import java.util.List;

/**
 * The owner and the grants of one S3 object. The grant list is edited in place.
 */
public class AccessControlList {

    private Grant owner = null;

    private List grants = new ArrayList();

    public Grant getOwner() {
        return owner;
    }

    public void setOwner(Grant owner) {
        this.owner = owner;
    }

    public List getGrants() {
        return grants;
    }
}
