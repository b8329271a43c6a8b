/*
 * Signs on send exactly like ListRequest; applyHeaders takes the sub-resource from its query.
 */
package zalderex.transfer.client.s3.rest;

/**
 * A signed GET of a sub-resource such as "?acl" or "?uploads".
 */
public class AclGetRequest extends ListRequest {

    public AclGetRequest(String url) {
        super(url);
    }
}
