/*
 * Test setup goes straight into the blob store through put and exists, bypassing HTTP. The file
 * system under test reaches the same data only through signed requests, so tests can set up and
 * verify state independently of the code they check. Static fields are shared by every test class
 * in the JVM. The per-test state is bucket, fs and events, and events collects both callback kinds
 * until a test clears it.
 */
package zalderex.transfer.client.explorer.s3;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.gaul.s3proxy.S3Proxy;
import org.gaul.s3proxy.auth.AuthenticationType;
import org.gaul.s3proxy.blobstore.BlobStore;
import org.gaul.s3proxy.nio2blob.TransientNio2BlobStore;
import org.junit.Before;
import org.junit.BeforeClass;

import software.amazon.awssdk.services.s3.model.PutObjectRequest;
import zalderex.transfer.client.explorer.core.ExplorerEvent;
import zalderex.transfer.client.explorer.core.TFileListener;
import zalderex.transfer.client.s3.S3Service;

/**
 * Starts S3Proxy, the stand-in for Amazon S3, once on a free port of 127.0.0.1 with signature
 * checking, and gives each test a new bucket and a connected file system that records its events.
 */
public abstract class S3ProxyTestBase {

    protected static final String ACCESS_KEY = "test-access";
    protected static final String SECRET_KEY = "test-secret";

    protected static BlobStore store;
    protected static String endpoint;
    private static int bucketCount = 0;

    protected String bucket;
    protected S3RemoteTFileSystem fs;
    protected List events = new ArrayList();

    @BeforeClass
    public static synchronized void startProxy() throws Exception {
        // @BeforeClass runs once per subclass; the null check under synchronized keeps a single
        // proxy for all of them.
        if (store == null) {
            store = new TransientNio2BlobStore();
            // These keys make the proxy check every signature, so a request signed with another
            // secret is refused.
            S3Proxy proxy = S3Proxy.builder().blobStore(store).endpoint(URI.create("http://127.0.0.1:0"))
                .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, ACCESS_KEY, SECRET_KEY).build();
            proxy.start();
            // Port 0 lets the system choose, so the real port is read back after start.
            endpoint = "http://127.0.0.1:" + proxy.getPort();
        }
    }

    @Before
    public void connect() throws Exception {
        // The store is never emptied, so a new name per test (bucket1, bucket2 and so on) keeps
        // tests apart.
        bucket = "bucket" + (++bucketCount);
        store.createContainer(bucket);
        fs = connect(SECRET_KEY);
    }

    /**
     * Reads the bucket field when called, so a test can change bucket first to aim at another one.
     */
    protected S3RemoteTFileSystem connect(String secret) throws Exception {
        S3RemoteTFileSystem fileSystem = new S3RemoteTFileSystem();
        fileSystem.setUrls(Arrays.asList(endpoint));
        fileSystem.setService(new S3Service(ACCESS_KEY, secret, bucket));
        fileSystem.addListener(new TFileListener() {
            public void onEvent(ExplorerEvent event) {
                events.add(event);
            }

            public void onFinalEvent(ExplorerEvent event) {
                events.add(event);
            }
        });
        fileSystem.connect();
        return fileSystem;
    }

    protected void put(String key, String content) throws Exception {
        byte[] data = content.getBytes("UTF-8");
        store.putBlob(PutObjectRequest.builder().bucket(bucket).key(key).contentLength((long) data.length).build(),
            new ByteArrayInputStream(data));
    }

    protected boolean exists(String key) {
        return store.blobExists(bucket, key);
    }

    /**
     * Throws if no event has been recorded yet.
     */
    protected ExplorerEvent lastEvent() {
        return (ExplorerEvent) events.get(events.size() - 1);
    }
}
