/*
 * Holds one bucket's credentials and builds from them the bucket url, escaped urls and resource
 * paths, and version-2 signatures. Request code escapes urls with encodeUrl or encodeListUrl
 * before sending. S3RequestHelper then feeds createSignature the pieces of each request. Only the
 * secret key enters the HMAC; the access key travels in clear next to the signature.
 */
package zalderex.transfer.client.s3;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.util.URIUtil;

/**
 * One bucket and the keys that sign its requests. Buckets are addressed path style:
 * endpoint/bucket/key.
 */
public class S3Service {

    private String accessKey = null;

    private String secretKey = null;

    private String bucket = null;

    public S3Service(String accessKey, String secretKey, String bucket) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        this.bucket = bucket;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getBucket() {
        return bucket;
    }

    public String getBucketUrl(String endpoint) {
        if (endpoint.endsWith("/")) {
            endpoint = endpoint.substring(0, endpoint.length() - 1);
        }
        return endpoint + "/" + bucket;
    }

    /**
     * Escapes the path and the query of a url whose key is not escaped yet.
     */
    public String encodeUrl(String url) {
        try {
            // Path and query are escaped separately, so "/b/a b.txt" becomes "/b/a%20b.txt". The
            // checked URIException is rethrown as IllegalArgumentException, so callers need no
            // checked handling.
            return URIUtil.encodePathQuery(url, "UTF-8");
        } catch (URIException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The listing query is escaped already, so only the path is.
     */
    public String encodeListUrl(String url) {
        // Splitting at the first '?' leaves the query as it is. An escaped prefix such as "dir%2F"
        // therefore does not turn into "dir%252F".
        int pos = url.indexOf('?');
        String query = pos < 0 ? "" : url.substring(pos);
        try {
            return URIUtil.encodePath(pos < 0 ? url : url.substring(0, pos), "UTF-8") + query;
        } catch (URIException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Keys are escaped the same way in both listing modes, since a path-style url holds the whole
     * key either way.
     */
    public String encodeObjectUrl(String url, boolean delimiterMode) {
        return encodeUrl(url);
    }

    /**
     * The escaped resource path of a key, "/bucket/key", as it is signed.
     */
    public String toResourcePath(String objectKey) {
        // objectKey is joined right after the bucket, so it must carry its own leading slash: "/a
        // b.txt" in bucket "b" gives "/b/a%20b.txt".
        return encodeUrl("/" + bucket + objectKey);
    }

    /**
     * AWS signature version 2: the HMAC-SHA1 of the string to sign with the secret key, in
     * Base64. The date is the Date header, or the Expires time of a signed link. The amz headers
     * map lower-case names to values. A sub-resource such as "acl" or "uploadId" with its value
     * is appended to the resource.
     */
    public String createSignature(String method, String contentMd5, String contentType, String date, Map amzHeaders,
                                  String resource, String subResource, String subResourceValue, boolean urlEncode)
        throws GeneralSecurityException {
        StringBuffer toSign = new StringBuffer();
        // Each of the four fixed fields ends in a newline, and null is written as empty. A GET
        // with no MD5, type or amz headers on "/b/k" with date D therefore signs
        // "GET\n\n\nD\n/b/k".
        toSign.append(method).append('\n');
        toSign.append(contentMd5 == null ? "" : contentMd5).append('\n');
        toSign.append(contentType == null ? "" : contentType).append('\n');
        toSign.append(date == null ? "" : date).append('\n');
        if (amzHeaders != null) {
            // Copying into a TreeMap sorts the headers by name, whatever map the caller passed.
            // Signer and server must build the identical string.
            Iterator iter = new TreeMap(amzHeaders).entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry header = (Map.Entry) iter.next();
                toSign.append(header.getKey()).append(':').append(header.getValue()).append('\n');
            }
        }
        toSign.append(resource);
        if (subResource != null) {
            toSign.append('?').append(subResource);
            if (subResourceValue != null) {
                toSign.append('=').append(subResourceValue);
            }
        }

        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String signature = Base64.getEncoder().encodeToString(mac.doFinal(toSign.toString().getBytes(StandardCharsets.UTF_8)));
        // Base64 output may hold '+', '/' and '=', so urlEncode escapes them for use inside a
        // query string. The Authorization header takes the raw form.
        return urlEncode ? URLEncoder.encode(signature, StandardCharsets.UTF_8) : signature;
    }
}
