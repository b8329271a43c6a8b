/*
 * Immutable value for one explorer entry. File system listings build it and the UI reads it.
 */
package zalderex.transfer.client.explorer.core;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * One entry of an explorer file system. Type 0 is a regular file, 1 a folder and 3 the
 * "go up" entry that stands in for the folder above.
 */
public class TFile {

    private String path = null;

    private String name = null;

    /**
     * -1 means the size is unknown, as for the folder entries that ListResponseHandler creates
     * from prefixes.
     */
    private long size = -1;

    /**
     * Milliseconds since the epoch, or -1 when unknown.
     */
    private long lastModified = -1;

    private int type = 0;

    public TFile(String path, String name, long size, long lastModified, int type) {
        this.path = path;
        this.name = name;
        this.size = size;
        this.lastModified = lastModified;
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    /**
     * Paths of this explorer are absolute already.
     */
    public String getFullPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public long getLastModified() {
        return lastModified;
    }

    public int getType() {
        return type;
    }

    /**
     * The "go up" entry only stands in for a folder and is never listed itself.
     */
    public boolean isPlaceholder() {
        return type == 3;
    }

    public Icon getIcon() {
        // Only type 0 gets the file icon. Folders and the go-up entry both use the directory icon
        // of the current look and feel, which is null if the look and feel defines none.
        return UIManager.getIcon(type == 0 ? "FileView.fileIcon" : "FileView.directoryIcon");
    }
}
