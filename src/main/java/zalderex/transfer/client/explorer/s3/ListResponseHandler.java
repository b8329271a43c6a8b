/*
 * SAX handler for one page of a bucket listing. Leaf element text is buffered; Key, Size and
 * LastModified update the current object's values, and the closing Contents tag turns them into an
 * entry. Prefix elements inside CommonPrefixes become folder entries. After parsing, isTruncated
 * says whether more pages exist, and getLastKey gives the key to continue after.
 */
package zalderex.transfer.client.explorer.s3;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads one page of a ListBucketResult into S3TFiles. Paths keep a leading "/" and folder paths
 * their trailing "/". Folders come from CommonPrefixes and from keys ending in "/"; the listed
 * folder's own key is left out. A name is the last path segment, or in flat mode the key below
 * the listed folder.
 */
public class ListResponseHandler extends DefaultHandler {

    //listed folder key without the leading "/"
    private String folderKey = "";

    private boolean delimiterMode = true;

    private List files = new ArrayList();

    private boolean truncated = false;

    private String nextMarker = null;

    private String lastKey = null;

    private boolean inCommonPrefixes = false;

    private long size = -1;

    private long lastModified = -1;

    private StringBuffer text = new StringBuffer();

    public void setFolderPath(String folderPath) {
        // The path must start with "/", which is dropped, so "/photos/" becomes "photos/", the
        // form keys take in the listing.
        folderKey = folderPath.substring(1);
    }

    public void setDelimiterMode(boolean delimiterMode) {
        this.delimiterMode = delimiterMode;
    }

    public List getFiles() {
        return files;
    }

    public boolean isTruncated() {
        return truncated;
    }

    /**
     * The key the next page starts after: NextMarker, else the last key of this page.
     */
    public String getLastKey() {
        return nextMarker != null ? nextMarker : lastKey;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        text.setLength(0);
        if ("CommonPrefixes".equals(localName)) {
            inCommonPrefixes = true;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String value = text.toString();
        if ("Key".equals(localName)) {
            lastKey = value;
        } else if ("Size".equals(localName)) {
            size = Long.parseLong(value);
        } else if ("LastModified".equals(localName)) {
            // LastModified must be an ISO-8601 instant ending in "Z" for Instant.parse, which
            // converts it to epoch milliseconds.
            lastModified = Instant.parse(value).toEpochMilli();
        } else if ("Contents".equals(localName)) {
            // The listed folder's own marker object has the key folderKey and would appear as its
            // own child, so it is skipped.
            if (!lastKey.equals(folderKey)) {
                addEntry(lastKey, size, lastModified);
            }
        } else if ("Prefix".equals(localName) && inCommonPrefixes) {
            addEntry(value, -1, -1);
        } else if ("CommonPrefixes".equals(localName)) {
            inCommonPrefixes = false;
        } else if ("IsTruncated".equals(localName)) {
            // Any value other than exactly "true" counts as not truncated.
            truncated = "true".equals(value);
        } else if ("NextMarker".equals(localName) && value.length() > 0) {
            nextMarker = value;
        }
    }

    private void addEntry(String key, long size, long lastModified) {
        boolean isFolder = key.endsWith("/");
        String name = isFolder ? key.substring(0, key.length() - 1) : key;
        // With folderKey "photos/", delimiter mode gives "trip" for "photos/trip/" and "a.jpg" for
        // "photos/trip/a.jpg". Flat mode cuts only the folder prefix, giving "trip/a.jpg".
        if (delimiterMode) {
            name = name.substring(name.lastIndexOf('/') + 1);
        } else if (name.startsWith(folderKey)) {
            name = name.substring(folderKey.length());
        }
        // The path gets the leading "/" back, and a trailing "/" makes the entry type 1, a folder.
        files.add(new S3TFile("/" + key, name, size, lastModified, isFolder ? 1 : 0));
    }
}
