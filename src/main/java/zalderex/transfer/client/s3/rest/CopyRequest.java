/*
 * A PutRequest that names its source in an x-amz- header, so the source is covered by the
 * signature.
 */
package zalderex.transfer.client.s3.rest;

import java.net.URI;

/**
 * A signed server-side copy: a PUT of the target with the source as x-amz-copy-source.
 */
public class CopyRequest extends PutRequest {

    /**
     * The source is the escaped url of the source object; its path, "/bucket/key", is the copy
     * source.
     */
    public CopyRequest(String url, String source) {
        super(url);
        // getRawPath keeps the escapes, so ".../b/a%20b.txt" sends "/b/a%20b.txt".
        setRequestHeader("x-amz-copy-source", URI.create(source).getRawPath());
    }
}
