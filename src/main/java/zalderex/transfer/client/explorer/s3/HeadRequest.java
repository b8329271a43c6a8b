/*
 * HEAD method for one object, signed the same way as DeleteRequest. sign stores the service. When
 * the request is sent, addRequestHeaders adds the standard headers and then hands the stored
 * service to S3RequestHelper.applyHeaders.
 */
package zalderex.transfer.client.explorer.s3;

import java.io.IOException;

import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.methods.HeadMethod;

import zalderex.transfer.client.s3.S3RequestHelper;
import zalderex.transfer.client.s3.S3Service;

/**
 * A signed HEAD of one object; the url is escaped already.
 */
public class HeadRequest extends HeadMethod {

    private S3Service service = null;

    public HeadRequest(String url) {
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
