/*
 * Only the permission can change after construction, as the permission table edits it; the grantee
 * fields are fixed. AclResponseHandler builds grants from responses, and AclXmlReader writes each
 * non-null field as an element.
 */
package zalderex.transfer.client.explorer.s3;

/**
 * One grantee of an S3 access control list with its permission. A "CanonicalUser" grantee has
 * an id and a display name, a "Group" grantee a uri. The owner of a list is a grant without a
 * permission.
 */
public class Grant {

    private String id = null;

    private String displayName = null;

    private String uri = null;

    /**
     * The xsi:type value, written as the attribute of the Grantee element.
     */
    private String type = null;

    private String permission = null;

    public Grant(String id, String displayName, String uri, String type) {
        this.id = id;
        this.displayName = displayName;
        this.uri = uri;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUri() {
        return uri;
    }

    public String getType() {
        return type;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }
}
