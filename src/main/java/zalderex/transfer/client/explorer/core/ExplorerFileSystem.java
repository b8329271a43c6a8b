/*
 * Interface the explorer uses to drive any remote store, grouping setup, navigation, listing,
 * display, file operations and session calls. The example configures urls and service, adds a
 * listener and calls connect before any listing. TFiles obtained from listing and navigation are
 * then passed back into the operations. Many operations return a boolean result, while uploads,
 * links, thumbnails and ACL parameters are untyped Objects whose shape each implementation
 * defines. Listeners learn through ExplorerEvents how operations ended.
 */
package zalderex.transfer.client.explorer.core;

import java.io.FileNotFoundException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

import zalderex.transfer.client.core.TransferException;

/**
 * What the explorer calls on a remote file system.
 */
public interface ExplorerFileSystem {

    public void connect() throws TransferException;
    public Map getSettings();
    public void addListener(TFileListener listener);
    public void removeListener(TFileListener listener);
    public boolean supportsFeature(int feature);

    //navigation
    public List getRoots();
    public TFile getRootFolder();
    public TFile getHomeFolder();
    public TFile getParentFile(TFile file);
    public TFile createUpFolder(TFile currentFolder);
    public boolean isTopFolder(TFile folder);
    public String toRelativePath(String fullPath);
    public TFile toTFile(String filePath);
    public java.util.ArrayList toTFiles(List filePaths);
    public void setDefaultPath(String path);
    public void setTempDir(String tmpdir);
    public Object toggleDelimiterMode(TFile file);

    //listing and search
    public List listFiles(TFile f);
    /**
     * Same purpose as listFiles, but the signature lets a failure reach the caller as an
     * exception.
     */
    public List listFilesOrThrow(TFile f) throws Exception;
    public boolean abortRetrying();
    public List searchFiles(TFile rootFile, String filterNamePattern, String filterContentType, boolean recursive, String strOptions, List newInstances);
    public void requestStop();

    //display
    public String getDescription(TFile f);
    public Icon getIcon(TFile f);
    public Icon getSelectedIcon(TFile f);
    public String getTooltip(TFile f);
    public Object getFileProperty(TFile file, String propertyName);
    public java.util.ArrayList getSummaries(List filePaths);
    public Object getThumbnails(List files);

    //operations
    public boolean createFolder(TFile newFolder);
    public boolean copyFile(TFile fileToCopy, TFile destinationFolder);
    public boolean moveFile(TFile fileToMove, TFile destinationFolder);
    public boolean deleteFile(TFile file, boolean enableCompleteMode);
    /**
     * params is the object a PermissionEditor returns from getAcl; the example passes
     * S3PermissionPane's result here.
     */
    public boolean setAcl(TFile file, Object params);
    public Map getObjectHeaders(TFile file);
    public Object getStorageUploads();
    /**
     * uploadId names one multipart upload, such as the "uploadId" entry that
     * UploadsResponseHandler reads for each upload.
     */
    public boolean abortUpload(TFile file, String uploadId);
    public Object getLinks(List files, Object params);
    public Object getPublicLinks(List files, Object params);
    public java.io.InputStream openInput(TFile file) throws FileNotFoundException;
    public java.io.OutputStream openOutput(TFile file) throws FileNotFoundException;
    public byte[] downloadBytes(TFile paramTFile, HashMap paramHashMap, URL paramURL, String paramString) throws TransferException;

    //session
    public boolean isReadOnly();
    public void refresh();
    public void flush();
    public Object getSession() throws TransferException;
}
