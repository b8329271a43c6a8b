/*
 * DELETE method that gets its S3 signature headers just before it is written. sign only stores the
 * service. The overridden addRequestHeaders lets the base class add its standard headers first,
 * then passes the stored service to S3RequestHelper.applyHeaders to add its own.
 */
package zalderex.transfer.client.explorer.s3;

import java.io.IOException;

import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.methods.DeleteMethod;

import zalderex.transfer.client.s3.S3RequestHelper;
import zalderex.transfer.client.s3.S3Service;

/**
 * A signed DELETE of one key, or of a multipart upload with "?uploadId=".
 */
public class DeleteRequest extends DeleteMethod {

    private S3Service service = null;

    public DeleteRequest(String url) {
        super(url);
    }

    /**
     * The request is signed with the service's keys when it is sent.
     */
    public void sign(S3Service service) {
        this.service = service;
    }

    @Override
    protected void addRequestHeaders(HttpState state, HttpConnection conn) throws IOException {
        super.addRequestHeaders(state, conn);
        S3RequestHelper.applyHeaders(service, this, true);
    }
}
