/*
 * Signs a commons-httpclient request for S3 from the request as it stands. It stamps a Date,
 * gathers the x-amz- headers and at most one sub-resource from the query, and hands them to
 * S3Service.createSignature together with the method, Content-MD5, Content-Type and path. The
 * result becomes the Authorization header. Because it reads the live request, it has to run after
 * every other header is set.
 */
package zalderex.transfer.client.s3;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Date;
import java.util.TreeMap;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.util.DateUtil;
import org.apache.commons.httpclient.util.URIUtil;

/**
 * Signs S3 requests. The request classes call applyHeaders when they are sent, so headers set
 * after sign(...) are covered too.
 */
public class S3RequestHelper {

    //query parameters that belong to the signed resource
    private final static String[] SUB_RESOURCES = {"acl", "uploadId", "uploads"};

    /**
     * Sets the Date header to now and, with sign, the Authorization header over the request as
     * it stands.
     */
    public static void applyHeaders(S3Service service, HttpMethod request, boolean sign) throws IOException {
        String date = DateUtil.formatDate(new Date());
        request.setRequestHeader("Date", date);
        if (!sign) {
            return;
        }

        TreeMap amzHeaders = new TreeMap();
        Header[] headers = request.getRequestHeaders();
        for (int i = 0; i < headers.length; i++) {
            // Names are lower-cased and values trimmed before the TreeMap sorts them by name. Two
            // headers that differ only in case keep the later value.
            String name = headers[i].getName().toLowerCase();
            if (name.startsWith("x-amz-")) {
                amzHeaders.put(name, headers[i].getValue().trim());
            }
        }

        String subResource = null;
        String subResourceValue = null;
        if (request.getQueryString() != null) {
            String[] params = request.getQueryString().split("&");
            for (int i = 0; i < params.length; i++) {
                // The limit of 2 keeps any '=' inside the value. A bare "uploads" gives a
                // one-element pair and a null value, so the resource signs as ".../key?uploads". A
                // value such as "a%2Fb" is decoded to "a/b" before signing.
                String[] pair = params[i].split("=", 2);
                // Only names in SUB_RESOURCES enter the string to sign; listing parameters and the
                // like are left out. When several match, the last one in the query wins.
                for (int j = 0; j < SUB_RESOURCES.length; j++) {
                    if (SUB_RESOURCES[j].equals(pair[0])) {
                        subResource = pair[0];
                        subResourceValue = pair.length > 1 ? URIUtil.decode(pair[1], "UTF-8") : null;
                    }
                }
            }
        }

        try {
            String signature = service.createSignature(request.getName(), headerValue(request, "Content-MD5"),
                headerValue(request, "Content-Type"), date, amzHeaders, request.getPath(), subResource,
                subResourceValue, false);
            request.setRequestHeader("Authorization", "AWS " + service.getAccessKey() + ":" + signature);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static String headerValue(HttpMethod request, String name) {
        Header header = request.getRequestHeader(name);
        return header == null ? null : header.getValue();
    }
}
