/*
 * Checks S3RemoteTFileSystem end to end against the proxy from the base class. Each test seeds
 * keys with put and calls the file system, whose operations go out as signed requests. It then
 * inspects return values, the store through exists, and the recorded events. onEvent hooks an
 * action, such as an abort or a stop, onto an event type to steer an operation while it runs.
 */
package zalderex.transfer.client.explorer.s3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.methods.PostMethod;
import org.junit.Test;

import zalderex.transfer.client.core.TransferException;
import zalderex.transfer.client.explorer.core.ExplorerEvent;
import zalderex.transfer.client.explorer.core.TFile;
import zalderex.transfer.client.explorer.core.TFileListener;
import zalderex.transfer.client.s3.S3RequestHelper;

public class S3RemoteTFileSystemTest extends S3ProxyTestBase {

    private static final String ALL_USERS = "http://acs.amazonaws.com/groups/global/AllUsers";

    /**
     * The name is the text after the last slash, so "/src/a b.txt" gives "a b.txt". folder passes
     * an empty name and 1 where this passes 0; these are the types listings report for folders and
     * files.
     */
    private static S3TFile file(String path) {
        return new S3TFile(path, path.substring(path.lastIndexOf('/') + 1), -1, -1, 0);
    }

    private static S3TFile folder(String path) {
        return new S3TFile(path, "", -1, -1, 1);
    }

    private static List paths(List files) {
        List paths = new ArrayList();
        for (int i = 0; i < files.size(); i++) {
            paths.add(((TFile) files.get(i)).getPath());
        }
        return paths;
    }

    //calls an action when the file system sends an event of the given type
    private void onEvent(final int type, final Runnable action) {
        // Both callbacks share one check, so the action runs whichever way the event arrives.
        fs.addListener(new TFileListener() {
            public void onEvent(ExplorerEvent event) {
                onFinalEvent(event);
            }

            public void onFinalEvent(ExplorerEvent event) {
                if (event.getType() == type) {
                    action.run();
                }
            }
        });
    }

    /**
     * The "account" parameter moves the root to "/home". The second url points at port 1, so a
     * working listing shows the first url is used. An empty url list makes connect throw.
     */
    @Test
    public void connectTakesFirstUrlAndAccountFolder() throws Exception {
        put("home/a.txt", "a");
        HashMap dynamic = new HashMap();
        dynamic.put("account", "home");
        fs.setParameters("dynamic", dynamic);
        fs.setUrls(Arrays.asList(endpoint, "http://localhost:1"));
        fs.connect();
        assertEquals("/home", fs.getRootFolder().getPath());
        assertEquals(Arrays.asList("/home/a.txt"), paths(fs.listFilesOrThrow(fs.getRootFolder())));

        fs.setUrls(new ArrayList());
        try {
            fs.connect();
            fail();
        } catch (TransferException expected) {
        }
    }

    /**
     * Listing "/dir" without a trailing slash still returns only what lies under "dir/": the
     * object and the prefix "sub/", but neither the marker nor "other.txt". In the root listing
     * files come before folders.
     */
    @Test
    public void listsFilesAndSubfoldersOfAFolder() throws Exception {
        put("dir/", "");
        put("dir/a b.txt", "aa");
        put("dir/sub/b.txt", "b");
        put("other.txt", "o");
        List files = fs.listFiles(folder("/dir"));
        assertEquals(Arrays.asList("/dir/a b.txt", "/dir/sub/"), paths(files));
        TFile a = (TFile) files.get(0);
        TFile sub = (TFile) files.get(1);
        assertEquals("a b.txt", a.getName());
        assertEquals(2, a.getSize());
        assertEquals(0, a.getType());
        assertEquals("sub", sub.getName());
        assertEquals(1, sub.getType());
        assertEquals(Arrays.asList("/other.txt", "/dir/"), paths(fs.listFiles(fs.getRootFolder())));
    }

    /**
     * S3 returns at most 1000 keys per listing response. 1001 keys therefore arrive complete only
     * if the listing follows every page, and this is checked in both modes.
     */
    @Test
    public void listsEveryPageOfALargeFolder() throws Exception {
        for (int i = 0; i < 1001; i++) {
            put("big/k" + i, "");
        }
        assertEquals(1001, fs.listFiles(folder("/big/")).size());
        fs.toggleDelimiterMode(null);
        assertEquals(1001, fs.listFiles(fs.getRootFolder()).size());
    }

    /**
     * Without the delimiter, nested keys and the "dir/sub/" marker all appear. The marker is typed
     * as a folder, and names are relative to the listed folder, as in "sub/b.txt".
     */
    @Test
    public void flatModeListsEveryKeyBelowTheFolder() throws Exception {
        put("dir/a.txt", "a");
        put("dir/sub/", "");
        put("dir/sub/b.txt", "b");
        assertEquals("/", ((TFile) fs.toggleDelimiterMode(null)).getPath());
        List files = fs.listFiles(folder("/dir/"));
        assertEquals(Arrays.asList("/dir/a.txt", "/dir/sub/", "/dir/sub/b.txt"), paths(files));
        assertEquals("sub/b.txt", ((TFile) files.get(2)).getName());
        assertEquals(1, ((TFile) files.get(1)).getType());
    }

    @Test
    public void failedListingGivesEmptyListAndFailedEvent() throws Exception {
        // This bucket is never created, so every request fails with the server's error message.
        bucket = "missing";
        fs = connect(SECRET_KEY);
        // listFiles hides the failure behind an empty list and a failed LIST_COMPLETED event
        // carrying the message; listFilesOrThrow throws with the same text.
        assertTrue(fs.listFiles(fs.getRootFolder()).isEmpty());
        assertEquals(ExplorerEvent.LIST_COMPLETED, lastEvent().getType());
        assertFalse(lastEvent().isSuccess());
        assertEquals("The specified bucket does not exist", lastEvent().getMessage());
        try {
            fs.listFilesOrThrow(fs.getRootFolder());
            fail();
        } catch (Exception expected) {
            assertEquals("The specified bucket does not exist", expected.getMessage());
        }

        //with retries, an abort ends the listing after one failed event
        fs.getParameters(null).put("retries", "2");
        onEvent(ExplorerEvent.LIST_STARTED, new Runnable() {
            public void run() {
                fs.abortRetrying();
            }
        });
        events.clear();
        fs.listFiles(fs.getRootFolder());
        // Only the LIST_STARTED that triggered the abort and one failed result are recorded.
        assertEquals(2, events.size());
        assertFalse(lastEvent().isSuccess());
    }

    @Test
    public void wrongSecretIsRefused() throws Exception {
        try {
            // Another secret gives another HMAC, so the proxy refuses the request.
            connect("wrong-secret").listFilesOrThrow(fs.getRootFolder());
            fail();
        } catch (Exception expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("signature"));
        }
    }

    @Test
    public void searchMatchesNamesAndContentTypes() throws Exception {
        put("a.txt", "a");
        put("d/b.txt", "b");
        put("d/c.png", "c");
        put("d/e/f.TXT", "f");
        TFile root = fs.getRootFolder();
        // With recursion "*.txt" also matches "f.TXT", so case is ignored; without recursion only
        // the root level is searched.
        assertEquals(Arrays.asList("/a.txt", "/d/b.txt", "/d/e/f.TXT"), paths(fs.searchFiles(root, "*.txt", null, true, null, null)));
        assertEquals(Arrays.asList("/a.txt"), paths(fs.searchFiles(root, "*.txt", null, false, null, null)));
        // The "image/" filter keeps only the png, which reports its full type and a download link
        // equal to its path.
        List images = fs.searchFiles(root, null, "image/", true, null, null);
        assertEquals(Arrays.asList("/d/c.png"), paths(images));
        assertEquals("image/png", ((S3TFile) images.get(0)).getContentType());
        assertEquals("/d/c.png", ((S3TFile) images.get(0)).getDownloadLink());
        assertTrue(fs.searchFiles(fs.createUpFolder(root), null, null, true, null, null).isEmpty());
        assertEquals(ExplorerEvent.SEARCH_COMPLETED, lastEvent().getType());

        // The up placeholder yields nothing, and stopping at the first LIST_STARTED ends the
        // search with no results.
        onEvent(ExplorerEvent.LIST_STARTED, new Runnable() {
            public void run() {
                fs.requestStop();
            }
        });
        assertTrue(fs.searchFiles(root, "*.txt", null, true, null, null).isEmpty());
    }

    @Test
    public void createsAFolder() throws Exception {
        // A folder path without a trailing slash is stored as the marker key "new folder/".
        assertTrue(fs.createFolder(folder("/new folder")));
        assertTrue(exists("new folder/"));
        assertEquals(Arrays.asList("/new folder/"), paths(fs.listFiles(fs.getRootFolder())));
    }

    @Test
    public void copiesAndMovesAnObject() throws Exception {
        put("src/a b.txt", "x");
        // The space in the source key checks that the copy source stays escaped. Copying a missing
        // key returns false but still ends with a COPY event.
        assertTrue(fs.copyFile(file("/src/a b.txt"), file("/dst/copy.txt")));
        assertTrue(exists("src/a b.txt") && exists("dst/copy.txt"));
        assertTrue(fs.moveFile(file("/dst/copy.txt"), file("/moved.txt")));
        assertTrue(exists("moved.txt") && !exists("dst/copy.txt"));
        assertFalse(fs.copyFile(file("/none.txt"), file("/x.txt")));
        assertEquals(ExplorerEvent.COPY, lastEvent().getType());
    }

    @Test
    public void deletesObjectsFolderKeysAndTrees() throws Exception {
        put("t/", "");
        put("t/a", "a");
        put("t/s/b", "b");
        assertTrue(fs.deleteFile(file("/t/a"), false));
        assertFalse(exists("t/a"));
        // Deleting a folder without recursion removes only its marker; with recursion every key
        // under the prefix goes.
        assertTrue(fs.deleteFile(folder("/t/"), false));
        assertTrue(!exists("t/") && exists("t/s/b"));
        put("t/", "");
        assertTrue(fs.deleteFile(folder("/t/"), true));
        assertTrue(!exists("t/") && !exists("t/s/b"));
    }

    @Test
    public void readsObjectHeaders() throws Exception {
        put("h.txt", "hello");
        Map headers = fs.getObjectHeaders(file("/h.txt"));
        // "hello" is five bytes; the root folder has no object and gives an empty map.
        assertEquals("5", headers.get("Content-Length"));
        assertTrue(fs.getObjectHeaders(folder("/")).isEmpty());
    }

    @Test
    public void readsAndWritesAnAcl() throws Exception {
        put("acl.txt", "x");
        AccessControlList acl = fs.getAcl(file("/acl.txt"));
        // A new object starts with a single owner grant of FULL_CONTROL whose id equals the owner
        // id.
        assertEquals(1, acl.getGrants().size());
        Grant ownerGrant = (Grant) acl.getGrants().get(0);
        assertEquals("FULL_CONTROL", ownerGrant.getPermission());
        assertEquals(acl.getOwner().getId(), ownerGrant.getId());

        Grant read = new Grant(null, null, ALL_USERS, "Group");
        read.setPermission("READ");
        acl.getGrants().add(read);
        assertTrue(fs.setAcl(file("/acl.txt"), acl));
        List grants = fs.getAcl(file("/acl.txt")).getGrants();
        assertEquals(2, grants.size());
        Grant saved = (Grant) grants.get(1);
        assertEquals(ALL_USERS, saved.getUri());
        assertEquals("Group", saved.getType());
        assertEquals("READ", saved.getPermission());
    }

    @Test
    public void listsAndAbortsMultipartUploads() throws Exception {
        // The upload is started by hand with a raw POST signed through applyHeaders. "uploads" is
        // a signed sub-resource, so the string to sign ends in "?uploads".
        PostMethod initiate = new PostMethod(endpoint + "/" + bucket + "/up/big.bin?uploads");
        S3RequestHelper.applyHeaders(fs.getService(), initiate, true);
        assertEquals(200, fs.getClient().executeMethod(initiate));
        String initiated = initiate.getResponseBodyAsString();
        List uploads = (List) fs.getStorageUploads();
        assertEquals(1, uploads.size());
        // Listed keys carry a leading slash, and the listed uploadId must match the one in the
        // initiate response.
        assertEquals("/up/big.bin", ((Map) uploads.get(0)).get("key"));
        String uploadId = (String) ((Map) uploads.get(0)).get("uploadId");
        assertTrue(initiated.contains(uploadId));
        assertTrue(fs.abortUpload(file("/up/big.bin"), uploadId));
        assertTrue(fs.listUploads().isEmpty());
    }

    @Test
    public void signedLinkServesTheObjectUntilItExpires() throws Exception {
        put("dir/l nk.txt", "link");
        long now = System.currentTimeMillis();
        List links = (List) fs.getLinks(Arrays.asList(file("/dir/l nk.txt"), folder("/dir/")), new Date(now + 60000));
        // The folder yields no link, so only the file gets one.
        assertEquals(1, links.size());
        // A plain connection without an Authorization header succeeds, so the signature in the
        // link alone grants access, even for a key with a space.
        HttpURLConnection conn = (HttpURLConnection) new URL((String) links.get(0)).openConnection();
        assertEquals(200, conn.getResponseCode());
        try (InputStream in = conn.getInputStream()) {
            assertEquals("link", new String(in.readAllBytes(), "UTF-8"));
        }
        String expired = (String) ((List) fs.getLinks(Arrays.asList(file("/dir/l nk.txt")), new Date(now - 60000))).get(0);
        // A link whose expiry lies a minute in the past is refused with 403.
        assertEquals(403, ((HttpURLConnection) new URL(expired).openConnection()).getResponseCode());
    }

    @Test
    public void navigatesFoldersAndPaths() throws Exception {
        TFile parent = fs.getParentFile(folder("/a/b/c/"));
        // The trailing slash of "/a/b/c/" is ignored, and the parent comes back without one.
        assertEquals("/a/b", parent.getPath());
        assertEquals("b", parent.getName());
        assertEquals("/", fs.getParentFile(folder("/a")).getPath());
        // The home folder's parent is an object with a null path, not null itself.
        assertNull(fs.getParentFile(fs.getHomeFolder()).getPath());
        TFile up = fs.createUpFolder(folder("/a/"));
        assertEquals("/a/", up.getPath());
        assertTrue(up.isPlaceholder());

        fs.getSettings().put("OPTION_TOPFOLDER", "/Top");
        // "top" matches "/Top", so case and the leading slash are ignored. toRelativePath strips
        // the prefix and maps the top itself to "/".
        assertTrue(fs.isTopFolder(folder("top")));
        assertFalse(fs.isTopFolder(folder("/Top/x")));
        assertEquals("/x", fs.toRelativePath("/Top/x"));
        assertEquals("/", fs.toRelativePath("/Top"));

        List files = fs.toTFiles(Arrays.asList("/a/b", "/c"));
        assertEquals("b", ((TFile) files.get(0)).getName());
        assertEquals("/c", ((TFile) files.get(1)).getPath());
        assertFalse(fs.supportsFeature(2));
        assertTrue(fs.supportsFeature(0));
    }

    @Test
    public void listenersGetEachEventOnce() throws Exception {
        final List seen = new ArrayList();
        TFileListener listener = new TFileListener() {
            public void onEvent(ExplorerEvent event) {
                seen.add(event);
            }

            public void onFinalEvent(ExplorerEvent event) {
                seen.add(event);
            }
        };
        fs.addListener(listener);
        fs.addListener(listener);
        fs.listFiles(fs.getRootFolder());
        // A successful listing reaches a listener only with LIST_STARTED. A size of 1 therefore
        // shows the duplicate addListener did not register the same object twice.
        assertEquals(1, seen.size());
        assertEquals(ExplorerEvent.LIST_STARTED, ((ExplorerEvent) seen.get(0)).getType());
        fs.removeListener(listener);
        fs.listFiles(fs.getRootFolder());
        assertEquals(1, seen.size());
    }
}
