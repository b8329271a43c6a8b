/*
 * Configuration holder that a file system fills before connecting. The constructor creates the
 * null parameter group, so option lookups always find a map. getRetries and getRetryDelay read
 * options from that group and treat an absent option as 0. connect creates the HttpClient returned
 * by getClient, which stays null until then.
 */
package zalderex.transfer.client.s3;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.httpclient.HttpClient;

import zalderex.transfer.client.core.TransferException;

/**
 * Connection settings of one S3 location: the endpoint URLs, the service with its keys and
 * bucket, and parameter groups. The null group holds the connection options ("retries",
 * "retrydelay" in seconds, "s3securitytoken", "s3storageclass", "s3serverencryption"); the
 * "dynamic" group holds values the user enters at connect time, such as "account".
 */
public class S3File {

    //set by abortRetrying, read by a listing that retries
    protected boolean abortRetries = false;

    //endpoint urls, the first one is used
    private java.util.List urls = new ArrayList();

    //parameter groups by name
    private HashMap parameters = new HashMap();

    private S3Service service = null;

    private HttpClient client = null;

    public S3File() {
        parameters.put(null, new HashMap());
    }

    /**
     * Opens the http client that the requests share.
     */
    public void connect() throws TransferException {
        // Each call replaces any earlier client with a new one.
        client = new HttpClient();
    }

    public HttpClient getClient() {
        return client;
    }

    public java.util.List getUrls() {
        return urls;
    }

    public void setUrls(java.util.List urls) {
        // The list is stored as given, not copied. The example passes an Arrays.asList result,
        // which can't grow.
        this.urls = urls;
    }

    /**
     * S3 keys are UTF-8.
     */
    public String getEncoding() {
        return "UTF-8";
    }

    /**
     * The live map of a group, or null for a group never set; the null group always exists.
     */
    public HashMap getParameters(String group) {
        return (HashMap) parameters.get(group);
    }

    public void setParameters(String group, HashMap values) {
        parameters.put(group, values);
    }

    public S3Service getService() {
        return service;
    }

    public void setService(S3Service service) {
        this.service = service;
    }

    public int getRetries() {
        return getIntParameter("retries");
    }

    public int getRetryDelay() {
        return getIntParameter("retrydelay");
    }

    private int getIntParameter(String name) {
        Object value = getParameters(null).get(name);
        // The value is parsed through toString, so strings and numbers both work: "3" gives 3 and
        // a missing entry gives 0. A non-numeric value throws NumberFormatException.
        return value == null ? 0 : Integer.parseInt(value.toString());
    }
}
