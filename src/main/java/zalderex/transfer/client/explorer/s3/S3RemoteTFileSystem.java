/*
 * Presents an S3-style bucket as a browsable remote file system for the explorer: it lists,
 * searches, creates, copies, moves and deletes keys, reads headers, reads and writes ACLs, lists
 * pending multipart uploads and builds signed links. Each operation is an HTTP request signed with
 * getService() and sent with getClient(). connect must run first, because it fills serviceUrl,
 * which every request URL is built from. XML replies, both success and error, are parsed through
 * the one shared saxParser with a handler per reply type, and outcomes reach registered listeners
 * as ExplorerEvent objects through dispatch. Listing pages through results with a marker and can
 * retry, and search and recursive delete both build on listFiles.
 */
package zalderex.transfer.client.explorer.s3;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import zalderex.transfer.client.core.TransferException;
import zalderex.transfer.client.explorer.core.ExplorerEvent;
import zalderex.transfer.client.explorer.core.ExplorerFileSystem;
import zalderex.transfer.client.explorer.core.TFile;
import zalderex.transfer.client.explorer.core.TFileListener;
import zalderex.transfer.client.explorer.filter.SearchFilter;
import zalderex.transfer.client.http.HttpHelper;
import zalderex.transfer.client.s3.S3File;
import zalderex.transfer.client.s3.S3RequestHelper;
import zalderex.transfer.client.s3.rest.AclGetRequest;
import zalderex.transfer.client.s3.rest.CopyRequest;
import zalderex.transfer.client.s3.rest.ErrorResponseHandler;
import zalderex.transfer.client.s3.rest.ListRequest;
import zalderex.transfer.client.s3.rest.PutRequest;
import zalderex.transfer.client.util.Conf;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.util.URIUtil;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Extends S3File, whose connection settings, retry counters, getService() signer and getClient()
 * executor back each request here, and implements the explorer's ExplorerFileSystem contract;
 * several contract methods return null or do nothing.
 */
public class S3RemoteTFileSystem
    extends S3File
    implements ExplorerFileSystem {

    private static final Log log = LogFactory.getLog(S3RemoteTFileSystem.class);

    //file system name
    public final static String FILESYSTEM_NAME = "s3filesystem";

    //sax parser
    protected SAXParser saxParser = null;

    //transformer
    private Transformer transformer = null;

    //account name
    private String accountName = null;

    //configuration options
    private HashMap optionsMap = null;

    //listeners
    private java.util.List listeners = null;

    //end point
    protected String serviceUrl = null;

    //list objects which starts with "dir/" in this directory
    protected boolean delimiterMode = true;

    //http client for s3
    protected HttpHelper httpClient = null;

    //stop flag for searches
    private boolean stopRequested = false;

    /**
     * Builds the per-instance listener list, options map and HTTP helper, then the XML tools; any
     * failure creating the parser or transformer is logged and rethrown as
     * IllegalArgumentException, so construction either yields both or fails.
     */
    public S3RemoteTFileSystem() {
        //set listeners list
        listeners = new ArrayList();

        //init settings map
        optionsMap = new HashMap();

        //init http client
        httpClient = new HttpHelper();

        //set user agent
        httpClient.setUserAgent(Conf.USER_AGENT);

        // The parser is made once here and reused for every response in this class; JAXP parsers
        // are not safe for concurrent use, so parsing calls should not overlap on one instance.
        try {
            //init sax parser
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            spf.setValidating(false);
            //do not resolve external entities in server responses
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // Parameter entities are switched off as well as general ones; setFeature throws if
            // the platform parser does not recognise a feature, and the catch below turns that
            // into a construction failure.
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxParser = spf.newSAXParser();
            TransformerFactory factory = TransformerFactory.newInstance();
            // Without a stylesheet the transformer copies its input unchanged; setAcl uses it to
            // serialise the SAX events from AclXmlReader into XML bytes.
            transformer = factory.newTransformer();
        } catch (Exception e) {
            log.error(e);
            throw new IllegalArgumentException("S3RemoteTFileSystem creation failed");
        }

    }

    @Override
    public void connect() throws TransferException {
        // super.connect runs first so the inherited connection state read below through getUrls,
        // getEncoding and getParameters is in place.
        super.connect();

        // Only the first configured URL becomes serviceUrl; a null or empty list makes connect
        // fail with TransferException instead of leaving the endpoint unset.
        java.util.List urlList = getUrls();
        if (urlList != null && urlList.size() > 0) {
            serviceUrl = (String) urlList.get(0);
            // encodePathQuery escapes characters not allowed in a path or query using the
            // connection encoding, e.g. a space becomes %20; an encoding failure is logged and
            // wrapped in TransferException.
            try {
                //encode endpoint
                serviceUrl = URIUtil.encodePathQuery(serviceUrl, getEncoding());
            } catch (URIException e) {
                log.error(e);
                throw new TransferException(e);
            }
        } else {
            throw new TransferException("HTTP url is missing");
        }

        //account name
        HashMap guiMap = getParameters("dynamic");
        // The account value from the dynamic parameter group is stored raw here; getRootFolder
        // later adds the leading '/' or falls back to '/' when it is absent.
        if (guiMap != null) {
            accountName = (String) guiMap.get("account");
        }
    }

    public boolean isDelimiterMode() {
        return delimiterMode;
    }

    public Map getOptionsMap() {
        return optionsMap;
    }

    /**
     * Settings and options are one map, so a value put through getOptionsMap, such as
     * OPTION_TOPFOLDER, is what isTopFolder and toRelativePath read.
     */
    public Map getSettings() {
        return getOptionsMap();
    }

    public HttpHelper getHttpClient() {
        return httpClient;
    }

    /**
     * Adding the same listener twice is ignored, so each registered listener receives each event
     * once.
     */
    public void addListener(TFileListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(TFileListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Sends the event to every registered listener in registration order; isFinalEvent selects
     * onFinalEvent instead of onEvent. The list is iterated directly, so a listener that adds or
     * removes listeners during delivery makes the ArrayList iterator throw
     * ConcurrentModificationException.
     */
    private void dispatch(ExplorerEvent eventObj, boolean isFinalEvent) {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            TFileListener listener = (TFileListener) iter.next();
            if (isFinalEvent) {
                listener.onFinalEvent(eventObj);
            } else {
                listener.onEvent(eventObj);
            }
        }
    }

    /**
     * Every feature number answers true except 2, 4, 8 and 9; the branch for 0 repeats the
     * default.
     */
    public boolean supportsFeature(int feature) {
        boolean isSupported = true;

        if (feature == 0) {
            isSupported = true;
        } else if (feature == 2) {
            isSupported = false;
        } else if (feature == 4) {
            isSupported = false;
        } else if (feature == 9) {
            isSupported = false;
        } else if (feature == 8) {
            isSupported = false;
        }

        return isSupported;
    }

    public java.util.List getRoots() {
        return null;
    }

    /**
     * Any exception from listWithRetry is swallowed and the empty list created here is returned,
     * so a failed listing looks like an empty folder to callers such as collectMatches and
     * deleteFolder, and the failure is visible only through the LIST_COMPLETED event.
     */
    public List listFiles(TFile f) {
        List fileList = new ArrayList();
        try {
            fileList = listWithRetry(f, false);
        } catch (Exception ex) {
        }
        return fileList;
    }

    /**
     * Same listing path as listFiles, but the last listObjects exception propagates to the caller
     * after the failure event has been dispatched.
     */
    public List listFilesOrThrow(TFile f) throws Exception {
        return listWithRetry(f, true);
    }

    /**
     * Resets abortRetries, dispatches LIST_STARTED with the folder path, then calls listObjects up
     * to getRetries()+1 times, pausing getRetryDelay() seconds between tries. A success dispatches
     * LIST_COMPLETED with true; the final failure dispatches LIST_COMPLETED with false and the
     * exception message, falling back to the cause's message when the message is null.
     */
    protected List listWithRetry(TFile f, boolean throwException) throws Exception {
        boolean isSuccess = false;
        // Cleared per call so an abortRetrying left over from an earlier listing does not cut this
        // one short.
        abortRetries = false;
        List fileList = new ArrayList();

        //validate
        if (f == null) {
            // A null folder or null path returns before any event is dispatched, so listeners see
            // no LIST_STARTED for it.
            return fileList;
        }

        String objectKey = f.getPath();
        if (objectKey == null) {
            return fileList;
        }

        dispatch(new ExplorerEvent(this, ExplorerEvent.LIST_STARTED, true, objectKey, f), false);

        log.debug("List files (attempt=" + getRetries() + "): " + objectKey);

        if (getRetries() > 0) {
            int retryCount = 0;
            isSuccess = false;
            Exception ex = null;
            // Trace with getRetries()=2: attempt one fails, retryCount=1, sleep; attempt two
            // fails, retryCount=2, sleep; attempt three fails, retryCount=3 > 2, so the failure is
            // reported and the loop ends after three calls.
            while (isSuccess == false && retryCount <= getRetries()) {
                try {
                    fileList = listObjects(f);
                    dispatch(new ExplorerEvent(this, ExplorerEvent.LIST_COMPLETED, true, null, f), true);
                    isSuccess = true;
                } catch (Exception exception) {
                    ex = exception;
                    retryCount++;
                    // An abortRetries flag set through abortRetrying ends retrying at the next
                    // failure, before the retry count is used up.
                    if (abortRetries || retryCount > getRetries()) {
                        String errorMessage = ex.getMessage();
                        if (errorMessage == null && ex.getCause() != null) {
                            errorMessage = ex.getCause().getMessage();
                        }

                        log.error(errorMessage, ex.getCause());
                        dispatch(new ExplorerEvent(this, ExplorerEvent.LIST_COMPLETED, false, errorMessage, f), true);
                        if (throwException) {
                            throw ex;
                        }
                        // isSuccess is still false here, so without the break an aborted listing
                        // with retries left would go round the loop again.
                        break;
                    }
                    log.info("Attempt " + retryCount + "/" + getRetries());

                    try {
                        if (getRetryDelay() > 0) {
                            // The delay is configured in seconds and converted to milliseconds,
                            // e.g. 3 becomes 3000.
                            Thread.sleep(getRetryDelay() * 1000);
                        }

                    } catch (InterruptedException interruptedException) {
                        // An interrupted sleep is only logged, and the next attempt follows at
                        // once.
                        log.error(interruptedException.getMessage(), interruptedException);
                    }

                }
            }
        } else {
            // With no retries configured a single attempt is made; a success on this path
            // dispatches no LIST_COMPLETED event.
            try {
                fileList = listObjects(f);
            } catch (Exception exception) {
                String errorMessage = exception.getMessage();
                if (errorMessage == null && exception.getCause() != null) {
                    errorMessage = exception.getCause().getMessage();
                }

                log.error(errorMessage, exception.getCause());
                dispatch(new ExplorerEvent(this, ExplorerEvent.LIST_COMPLETED, false, errorMessage, f), true);
                if (throwException) {
                    throw exception;
                }
            }
        }

        return fileList;
    }

    /**
     * Lists one folder by sending signed bucket GET requests with a prefix, an optional '/'
     * delimiter and a paging marker, parsing each page with ListResponseHandler and concatenating
     * the pages' entries. A missing bucket, null folder or null path yields an empty list; a
     * non-200 reply throws an Exception carrying the service's error text.
     */
    protected List listObjects(TFile f) throws Exception {
        List fileList = new ArrayList();

        //bucket
        String bucketName = getService().getBucket();

        //if bucket name is not present, return
        if (bucketName == null || bucketName.length() == 0) {
            return fileList;
        }

        //validate
        if (f == null) {
            return fileList;
        }

        String objectKey = f.getPath();
        if (objectKey == null) {
            return fileList;
        }

        // The key is brought to '/key/' form so it can serve both as the folder path handed to the
        // response handler and, without its leading slash, as the listing prefix.
        if (!objectKey.startsWith("/")) {
            objectKey = "/" + objectKey;
        }

        //folder absolute path
        if (!objectKey.endsWith("/")) {
            objectKey = objectKey + "/";
        }

        ListRequest request = null;
        try {
            //build filter; uri decoded already;
            String requestPath = "";

            // The bucket root lists without a prefix; any other folder becomes a prefix query,
            // e.g. path 'photos/2020' becomes '/photos/2020/' and then '?prefix=photos%2F2020%2F',
            // because URLEncoder also encodes '/'.
            if (objectKey.equals("/")) {
                requestPath = "";
            } else {
                //add url fragment; key needs to be without first '/'
                requestPath += (requestPath.startsWith("?")) ? "&" : "?";
                requestPath += "prefix=" + URLEncoder.encode(objectKey.substring(1, objectKey.length()), "UTF8");
            }


            boolean isTruncated = false;
            String lastKey = null;
            // prefixQuery keeps the prefix-only query, so each later page is rebuilt from it plus
            // a fresh marker instead of growing from the previous page's full query.
            String prefixQuery = requestPath;
            ListResponseHandler responseHandler = null;

            //one request per page of results
            do
            {
                // Pages after the first replace the query: with a prefix it becomes
                // '?prefix=...&marker=<last key>', at the root just '?marker=<last key>'. The
                // delimiter is appended again below, since the rebuilt string no longer carries
                // it.
                if (lastKey != null) {
                    if (requestPath.startsWith("?") && prefixQuery.length() > 0) {
                        requestPath = prefixQuery + "&marker=" + URLEncoder.encode(
                            lastKey, "UTF8");
                    } else {
                        requestPath = "?marker=" + URLEncoder.encode(lastKey, "UTF8");
                    }
                }

                // In delimiter mode keys are grouped at the next '/': the root's first page asks
                // '?delimiter=/', a prefixed one '?prefix=photos%2F2020%2F&delimiter=/'.
                if (delimiterMode) {
                    requestPath += (requestPath.startsWith("?")) ? "&" : "?";
                    requestPath += "delimiter=/";
                }

                //fix extra "/" chars
                requestPath = requestPath.replaceAll("///", "/");
                // Collapses repeated slashes in the query string; prefixes and markers are
                // URL-encoded, so their '/' characters appear as %2F and are left alone.
                requestPath = requestPath.replaceAll("//", "/");

                log.debug("Filter: " + requestPath);

                //url decoded already
                String listUrl = getService().encodeListUrl(getService().getBucketUrl(serviceUrl) + requestPath);

                //list bucket
                request = new ListRequest(listUrl);

                //sign request
                request.sign(getService());

                //execute method
                int statusCode = getClient().executeMethod(request);

                // Only for the two default service endpoints, a reply missing either request-id
                // header, or carrying an empty one, is treated as not having come from the service
                // at all.
                boolean isUnreachable=false;

                if("http://s3.amazonaws.com".equalsIgnoreCase(serviceUrl) || "https://s3.amazonaws.com".equalsIgnoreCase(serviceUrl)){
                    Header requestId = request.getResponseHeader("x-amz-request-id");
                    Header extendedId = request.getResponseHeader("x-amz-id-2");

                    if(requestId==null || extendedId==null || requestId.getValue()==null || extendedId.getValue()==null || requestId.getValue().length()<=0 || extendedId.getValue().length()<=0){
                        isUnreachable=true;
                    }
                }
                
                if (statusCode != 200) {
                    String errorMessage = null;
                    // For such replies the body is not parsed and a fixed connectivity message is
                    // used.
                    if(isUnreachable==true){
                        errorMessage="Unable to reach storage location, please check your connection";
                    }else{
                        ErrorResponseHandler errorHandler = new ErrorResponseHandler();

                        //parse the error response
                        saxParser.parse(request.getResponseBodyAsStream(), errorHandler);

                        errorMessage = errorHandler.getErrorMessage();
                        // When the error body holds no message, the error code is used instead, so
                        // the thrown Exception carries text whenever the handler found a code.
                        if ( (errorMessage==null || errorMessage.length()==0) && errorHandler.getErrorCode() != null) {
                            errorMessage = errorHandler.getErrorCode();
                        }
                    }
                    log.error(errorMessage);
                    throw new Exception(errorMessage);
                } else {
                    // Each page gets a fresh handler given the normalised folder path and the
                    // current delimiter mode, so every page is parsed with the same settings.
                    responseHandler = new ListResponseHandler();
                    responseHandler.setFolderPath(objectKey);
                    responseHandler.setDelimiterMode(delimiterMode);
                    //parse the response
                    saxParser.parse(request.getResponseBodyAsStream(), responseHandler);

                    //add the files list
                    fileList.addAll(responseHandler.getFiles());

                    //get flag and key
                    isTruncated = responseHandler.isTruncated();
                    // getLastKey supplies the marker for the next request; the loop repeats while
                    // the reply reports a truncated result.
                    lastKey = responseHandler.getLastKey();
                    log.debug("isTruncated: " + isTruncated + " LastKey: " + lastKey);
                }

                //release response
                if (request != null) {
                    // Each page's connection is released and the reference cleared before the next
                    // request, so the finally block only releases a request whose page ended in an
                    // exception.
                    request.releaseConnection();
                    request = null;
                }
            } while (isTruncated);
        } finally {
            if (request != null) {
                request.releaseConnection();
            }
        }
        return fileList;
    }

    /**
     * Only sets the flag; collectMatches checks it before each listed entry, so a running search
     * stops at its next entry at any depth while keeping results gathered so far. searchFiles
     * clears it at the start of each search.
     */
    public void requestStop() {
        stopRequested = true;
    }

    /**
     * Returns null for a null root or a type 0 root, an empty list when the root path is null, and
     * otherwise the matches found under the root. SEARCH_STARTED and SEARCH_COMPLETED bracket the
     * work even for placeholder roots, which are not searched.
     */
    public java.util.List searchFiles(TFile rootFile, String filterNamePattern, String filterContentType, boolean recursive, String strOptions, java.util.List newInstances) {
        //reset
        this.stopRequested = false;

        //create returned value
        ArrayList results = null;

        //validate
        if (rootFile == null || rootFile.getType() == 0) {
            //regular files can't be searched
            return results;
        }

        //init return value
        results = new ArrayList();

        //init filter values
        String objectKey = rootFile.getPath();
        if (objectKey == null) {
            return results;
        }

        //dispatch search started
        dispatch(new ExplorerEvent(this, ExplorerEvent.SEARCH_STARTED, true, objectKey, rootFile), false);

        // The SearchFilter carries the name pattern, content type and recursion flag;
        // collectMatches passes each entry through accept and then tests content type itself.
        if (!rootFile.isPlaceholder()) {
            //set filter
            SearchFilter searchFilter = new SearchFilter();
            searchFilter.setRecursive(recursive);
            searchFilter.setContentType(filterContentType);
            searchFilter.setNamePattern(filterNamePattern);
            collectMatches(results, rootFile, searchFilter, recursive);
        }

        //dispatch search completed
        dispatch(new ExplorerEvent(this, ExplorerEvent.SEARCH_COMPLETED, true, objectKey, rootFile), true);

        return results;
    }

    /**
     * Depth-first walk that lists hostFolder through listFiles, so each level dispatches its own
     * LIST events and a failed listing contributes nothing. An entry must pass accept first, so a
     * folder is entered only if the filter accepts it and recursion is on; folders are never added
     * as results.
     */
    private void collectMatches(java.util.List resultList, TFile hostFolder, SearchFilter searchFilter, boolean recursive) {
        java.util.List fileList = listFiles(hostFolder);
        if (fileList != null && fileList.size() > 0) {
            for (int i = 0; i < fileList.size() && !stopRequested; i++) {
                TFile nextFile = (TFile) fileList.get(i);

                boolean addFile = searchFilter.accept(nextFile);

                if (addFile) {
                    // Type 1 entries are treated as folders; every other accepted entry gets a
                    // content type and download link before the content-type test. The casts
                    // require listed files to be S3TFile instances, otherwise ClassCastException
                    // is thrown.
                    if (nextFile.getType() == 1) {
                        if (recursive) {
                            collectMatches(resultList, nextFile, searchFilter, recursive);
                        }
                    } else {
                        //get content type
                        String contentType = httpClient.getContentTypeFor(nextFile.getName());

                        //set content type
                        ((S3TFile) nextFile).setContentType(contentType);

                        //set download link
                        ((S3TFile) nextFile).setDownloadLink(httpClient.getDownloadLink(nextFile.getFullPath()));

                        //apply file type filter
                        if (searchFilter.getContentType()==null || searchFilter.getContentType().length()<=0) {
                            //we are not using filter
                            resultList.add(nextFile);
                        } else {
                            // Matching is by prefix, so filter 'image' accepts 'image/png' and
                            // 'image/jpeg'; an empty filter accepts every file, while a file with
                            // no known content type never matches a non-empty filter.
                            if (contentType != null && contentType.length() > 0 && contentType.startsWith(searchFilter.getContentType())) {
                                //add file
                                resultList.add(nextFile);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The up entry reuses the current folder's path with a fixed label, -1 for both numeric
     * arguments and type 3; a null folder gives null.
     */
    public TFile createUpFolder(TFile currentFolder) {
        S3TFile f = null;
        if (currentFolder != null) {
            f = new S3TFile(currentFolder.getPath(), "[Go up a folder]", -1, -1, 3);
        }
        return f;
    }

    /**
     * The OPTION_TOPFOLDER setting and the folder path are both brought to '/x/' form and compared
     * ignoring case, e.g. setting 'mybucket' becomes '/mybucket/' and path '/MyBucket' becomes
     * '/MyBucket/', which match. A missing setting, null or empty path gives false.
     */
    public boolean isTopFolder(TFile folder) {
        boolean isTopFolder = false;

        if (folder != null) {
            String bucketName = (String) getSettings().get("OPTION_TOPFOLDER");
            String objectKey = folder.getPath();

            if (bucketName != null && bucketName.length() > 0 && objectKey != null && objectKey.length() > 0) {
                if (!objectKey.startsWith("/")) {
                    objectKey = "/" + objectKey;
                }

                if (!objectKey.endsWith("/")) {
                    objectKey = objectKey + "/";
                }

                if (!bucketName.startsWith("/")) {
                    bucketName = "/" + bucketName;
                }
                if (!bucketName.endsWith("/")) {
                    bucketName = bucketName + "/";
                }

                if (bucketName.equalsIgnoreCase(objectKey)) {
                    isTopFolder = true;
                }
            }
        }

        return isTopFolder;
    }

    /**
     * Strips the OPTION_TOPFOLDER value, taken as is without slash normalisation, from the front
     * of the path: with '/bucket', '/bucket/a/b' becomes '/a/b' and '/bucket' itself becomes '/'.
     * Paths that do not start with it come back unchanged.
     */
    public String toRelativePath(String fullPath) {
        String relativePath = fullPath;

        String bucketName = (String) getSettings().get("OPTION_TOPFOLDER");
        if (bucketName != null && bucketName.length() > 0 && fullPath != null &&
            fullPath.length() > 0) {
            //if full path starts with bucket name
            if (fullPath.startsWith(bucketName)) {
                //strip bucket name
                relativePath = fullPath.substring(bucketName.length(), fullPath.length());

                if (relativePath.length() == 0) {
                    relativePath = "/";
                }
            }
        }
        return relativePath;
    }

    /**
     * The home folder is the root folder built from the account name.
     */
    public TFile getHomeFolder() {
        return getRootFolder();
    }

    /**
     * Normalises accountName in place, to '/' when absent or with a leading '/' added, e.g. 'team'
     * becomes '/team'; getParentFile compares paths against this stored value. The root is a type
     * 1 entry named '/'.
     */
    public TFile getRootFolder() {
        if (accountName == null) {
            accountName = "/";
        } else if (!accountName.startsWith("/")) {
            accountName = "/" + accountName;
        }

        return new S3TFile(accountName, "/", -1, -1, 1);
    }

    public String getDescription(TFile f) {
        return null;
    }

    /**
     * Delegates to the entry's own icon, so f must not be null.
     */
    public Icon getIcon(TFile f) {
        return f.getIcon();
    }

    public Icon getSelectedIcon(TFile f) {
        return null;
    }

    public String getTooltip(TFile f) {
        return null;
    }

    /**
     * Strips a trailing slash and then the last segment, e.g. '/a/b/c/' becomes '/a/b/c' then
     * '/a/b', named 'b'; '/a' becomes '' then '/', named ''. The path '/' and the account path
     * give a parent whose path is null. A null path gives null, and file itself must be non-null
     * because getPath is called first.
     */
    public TFile getParentFile(TFile file) {
        S3TFile parentFile = null;
        String absolutePath = file.getPath();
        if (absolutePath != null) {
            String filename = "";

            if (!absolutePath.equals("/") && !absolutePath.equals(accountName)) {
                if (absolutePath.endsWith("/")) {
                    absolutePath = absolutePath.substring(0,
                        absolutePath.length() - 1);
                }

                int pos = absolutePath.lastIndexOf("/");
                if (pos >= 0) {
                    absolutePath = absolutePath.substring(0, pos);

                    int slashPos = absolutePath.lastIndexOf("/");
                    if (slashPos >= 0) {
                        filename = absolutePath.substring(slashPos + 1,
                            absolutePath.length());
                    }

                    // A top-level entry leaves an empty path after cutting, which is mapped back
                    // to '/'.
                    if (absolutePath.equals("")) {
                        absolutePath = "/";
                    }
                }
            } else {
                absolutePath = null;
            }

            //create parent file
            parentFile = new S3TFile(absolutePath, filename, -1, -1,
                                     1);
        }

        return parentFile;
    }

    /**
     * Creates a folder by PUTting an empty object whose key ends in '/', e.g. '/docs' is written
     * as '/docs/'. Only status 200 counts as success; success is dispatched as a non-final
     * CREATE_FOLDER event, while a service error or an exception is dispatched as a final one
     * carrying the message.
     */
    public boolean createFolder(TFile newFolder) {
        boolean isSuccess = false;

        //validate
        if (newFolder == null) {
            return isSuccess;
        }

        String absolutePath = newFolder.getPath();
        if (absolutePath == null) {
            return isSuccess;
        }

        PutRequest putRequest = null;
        try {
            //add ending "/"
            if (!absolutePath.endsWith("/")) {
                absolutePath = absolutePath + "/";
            }

            String objectUrl = getService().encodeUrl(getService().getBucketUrl(serviceUrl) +
                                                  absolutePath);

            //generate put request
            putRequest = new PutRequest(objectUrl);

            //sign request
            putRequest.sign(getService());

            //Adds Amazon's security token support, if present.
            String securityToken = (String) getParameters(null).get("s3securitytoken");
            // Optional security token and storage class values come from the map returned by
            // getParameters(null) and are set as headers, after signing, only when non-empty.
            if (securityToken != null && securityToken.length() > 0) {
                putRequest.setRequestHeader("AMAZON_SECURITY_HEADER",
                                            securityToken);
            }

            //Adds Amazon's Storage Class support, if present.
            String storageClass = (String) getParameters(null).get("s3storageclass");
            if (storageClass != null && storageClass.length() > 0) {
                putRequest.setRequestHeader("AMAZON_STORAGECLASS_HEADER",
                                            storageClass);
            }

            //set content type header
            putRequest.setRequestHeader("Content-Type",
                                        "application/octet-stream");

            ErrorResponseHandler responseHandler = new ErrorResponseHandler();

            //execute method
            int statusCode = getClient().executeMethod(putRequest);
            if (statusCode == 200) {
                isSuccess = true;
                dispatch(new ExplorerEvent(this, ExplorerEvent.CREATE_FOLDER, isSuccess, null, newFolder), false);
            } else {
                //parse the response to get error message
                saxParser.parse(putRequest.getResponseBodyAsStream(),
                                responseHandler);
                dispatch(new ExplorerEvent(this, ExplorerEvent.CREATE_FOLDER, false, responseHandler.getErrorMessage(), newFolder), true);
            }
        } catch (Exception ex) {
            log.error(ex);
            dispatch(new ExplorerEvent(this, ExplorerEvent.CREATE_FOLDER, false, ex.getMessage(), newFolder), true);
        } finally {
            //release resources
            if (putRequest != null) {
                putRequest.releaseConnection();
            }
        }
        return isSuccess;
    }

    /**
     * Copy then delete: the source is deleted only after a successful copy, and the result
     * reflects the copy alone, so if the delete fails, as reported by deleteObject's DELETE event,
     * both objects remain while true is still returned.
     */
    public boolean moveFile(TFile fileToMove, TFile destinationFolder) {
        boolean isSuccess = copyFile(fileToMove, destinationFolder);

        if (isSuccess == true) {
            deleteFile(fileToMove, false);
        }

        return isSuccess;
    }

    /**
     * Type 0 entries are deleted as single objects; type 1 entries either have their contents
     * removed recursively first, when enableCompleteMode is set, or lose only their own folder
     * object. Any other type, a null file or a null path gives false.
     */
    public boolean deleteFile(TFile file, boolean enableCompleteMode) {
        boolean isSuccess = false;

        if (file == null) {
            //skip empty value
            return isSuccess;
        }

        String objectKey = file.getPath();
        if (objectKey != null) {
            //process regular files and folders
            if (file.getType() == 0) {
                isSuccess = deleteObject(objectKey, null);
            } else if (file.getType() == 1) {
                if (enableCompleteMode) {
                    //delete children first
                    return deleteFolder(file);
                } else {
                    //delete the folder object only
                    isSuccess = deleteObject(objectKey, null);
                }
            }
        }
        return isSuccess;
    }

    /**
     * Sends a signed DELETE for the key, adding '?uploadId=<id>' when an upload id is given so the
     * same call cancels a pending multipart upload. Status 200 and 204 both count as success;
     * failures dispatch a final DELETE event keyed by the object path.
     */
    private boolean deleteObject(String objectKey, String uploadId) {
        boolean isSuccess = false;

        DeleteRequest request = null;
        try {
            //url decoded already
            String requestPath = "";
            if (uploadId != null && uploadId.length() > 0) {
                requestPath = "?uploadId=" + uploadId;
            }

            //encoded path url fragment
            String fullPath = getService().encodeObjectUrl(getService().getBucketUrl(
                serviceUrl) + objectKey + requestPath, delimiterMode);

            //create delete request
            request = new DeleteRequest(fullPath);

            //sign request
            request.sign(getService());

            //execute method
            int statusCode = getClient().executeMethod(request);
            if (statusCode == 204 || statusCode == 200) {
                isSuccess = true;
            } else {
                ErrorResponseHandler errorHandler = new ErrorResponseHandler();

                //parse the response string
                saxParser.parse(request.getResponseBodyAsStream(), errorHandler);
                dispatch(new ExplorerEvent(this, ExplorerEvent.DELETE, false, errorHandler.getErrorMessage(), objectKey), true);
            }
        } catch (Exception ex) {
            log.error(ex);
            dispatch(new ExplorerEvent(this, ExplorerEvent.DELETE, false, ex.getMessage(), objectKey), true);
        } finally {
            if (request != null) {
                request.releaseConnection();
            }
        }
        return isSuccess;
    }

    /**
     * Lists the folder, recurses into type 1 children and deletes type 0 children, then deletes
     * the folder's own object. Only that last delete decides the result; child failures show up
     * only as their own DELETE events.
     */
    private boolean deleteFolder(TFile folder) {
        boolean isSuccess = false;

        //make sure the folder is not null
        if (folder != null) {
            //get the children first
            java.util.List fileList = listFiles(folder);

            if (fileList != null && fileList.size() > 0) {
                Iterator iter = fileList.iterator();
                while (iter.hasNext()) {
                    TFile f = (TFile) iter.next();
                    // When the file is a directory, use a recursion
                    // to delete it; otherwise use basic logic
                    if (f.getType() == 1) {
                        deleteFolder(f);
                    } else if (f.getType() == 0) {
                        deleteFile(f, false);
                    }
                }
            }

            //delete current folder
            isSuccess = deleteFile(folder, false);
        }

        return isSuccess;
    }

    public Object getFileProperty(TFile file, String propertyName) {
        return null;
    }

    /**
     * Returns the same value as listUploads: a list of uploads, or null when listing fails.
     */
    public Object getStorageUploads() {
        return listUploads();
    }

    /**
     * Only type 0 entries with a non-null key and a non-null upload id are aborted, through
     * deleteObject with the id in the query.
     */
    public boolean abortUpload(TFile file, String uploadId) {
        boolean isSuccess = false;

        if (file != null) {
            String objectKey = file.getPath();
            if (objectKey != null && uploadId != null) {
                if (file.getType() == 0) {
                    isSuccess = deleteObject(objectKey, uploadId);
                }
            }
        }
        return isSuccess;
    }

    public void setDefaultPath(String path) {
    }

    /**
     * Flips between grouped (delimiter) and flat listing for this instance and returns a new root
     * folder; the file argument is not used. The flag also changes how object URLs are encoded in
     * later delete, copy, header and link requests.
     */
    public Object toggleDelimiterMode(TFile file) {
        delimiterMode = !delimiterMode;
        return getRootFolder();
    }

    public void setTempDir(String tmpdir) {
    }

    /**
     * Issues a server-side copy from the source key to destinationFolder's path, which is used as
     * the whole target key; no file name is appended here. A 200 reply can still carry an error
     * document, so the body is parsed in both cases and success requires that no error code was
     * found.
     */
    public boolean copyFile(TFile fileToCopy, TFile destinationFolder) {
        boolean isSuccess = false;

        if (fileToCopy == null || destinationFolder == null) {
            return isSuccess;
        }

        //get fully qualified path names
        String toAbsolutePath = destinationFolder.getPath();
        String fromAbsolutePath = fileToCopy.getPath();

        if (toAbsolutePath == null || fromAbsolutePath == null) {
            return isSuccess;
        }

        CopyRequest copyRequest = null;
        try {
            //concatenate paths with filename
            String objectUrl = getService().encodeUrl(getService().getBucketUrl(serviceUrl) +
                                                   toAbsolutePath);

            String copySource = getService().encodeObjectUrl(getService().getBucketUrl(serviceUrl) + fromAbsolutePath, delimiterMode);

            //generate copy request
            copyRequest = new CopyRequest(objectUrl, copySource);

            //sign request
            copyRequest.sign(getService());

            //Adds Amazon's security token support, if present.
            String securityToken = (String) getParameters(null).get("s3securitytoken");
            if (securityToken != null && securityToken.length() > 0) {
                copyRequest.setRequestHeader("AMAZON_SECURITY_HEADER",
                                             securityToken);
            }

            //Adds Amazon's Storage Class support, if present.
            String storageClass = (String) getParameters(null).get("s3storageclass");
            if (storageClass != null && storageClass.length() > 0) {
                copyRequest.setRequestHeader("AMAZON_STORAGECLASS_HEADER",
                                             storageClass);
            }

            //Adds Amazon's Server side encryption support, if present.
            String serverEncryption = (String) getParameters(null).get("s3serverencryption");
            // Server-side encryption is sent only on copies here; createFolder adds just the token
            // and storage class.
            if (serverEncryption != null && serverEncryption.length() > 0) {
                copyRequest.setRequestHeader("AMAZON_ENCRYPTION_HEADER",
                                             serverEncryption);
            }

            ErrorResponseHandler responseHandler = new ErrorResponseHandler();

            //execute method
            int statusCode = getClient().executeMethod(copyRequest);
            if (statusCode == 200) {
                //parse the response to get error message
                saxParser.parse(copyRequest.getResponseBodyAsStream(),
                                responseHandler);

                // An error code inside a 200 body is treated as a failed copy and dispatched as a
                // final COPY event.
                if (responseHandler.getErrorCode() != null) {
                    //copy failed
                    dispatch(new ExplorerEvent(this, ExplorerEvent.COPY, false, responseHandler.getErrorMessage(), fileToCopy), true);
                } else {
                    isSuccess = true;
                }
            } else {
                //parse the error response to get message
                saxParser.parse(copyRequest.getResponseBodyAsStream(), responseHandler);

                dispatch(new ExplorerEvent(this, ExplorerEvent.COPY, false, responseHandler.getErrorMessage(), fileToCopy), true);
            }
        } catch (Exception ex) {
            log.error(ex);
            dispatch(new ExplorerEvent(this, ExplorerEvent.COPY, false, ex.getMessage(), fileToCopy), true);
        } finally {
            //release resources
            if (copyRequest != null) {
                copyRequest.releaseConnection();
            }
        }
        return isSuccess;
    }

    /**
     * Fetches the '?acl' subresource and parses it with AclResponseHandler; on a service error or
     * exception the empty AccessControlList created here is returned and a final GET_ACL event
     * carries the reason.
     */
    public AccessControlList getAcl(TFile file) {
        //if we return null here, the permission dialog will not show
        AccessControlList acl = new AccessControlList();

        if (file == null) {
            //skip empty value
            return acl;
        }

        String objectKey = file.getPath();
        if (objectKey == null) {
            return acl;
        }

        if (!objectKey.startsWith("/")) {
            objectKey = "/" + objectKey;
        }

        AclGetRequest request = null;
        try {
            String requestPath = objectKey + "?acl";

            //encoded path url fragment
            requestPath = getService().getBucketUrl(serviceUrl) +
                              requestPath;
            requestPath = getService().encodeUrl(requestPath);

            //create get request
            request = new AclGetRequest(requestPath);

            //sign request
            request.sign(getService());

            //execute method
            int statusCode = getClient().executeMethod(request);

            //print response
            String tmpValue = request.getResponseBodyAsString();
            // Reading the body as a string buffers it in the request, which lets the stream parse
            // below read the same bytes again.
            log.debug(tmpValue);

            if (statusCode == 200) {
                AclResponseHandler aclHandler = new AclResponseHandler();

                //parse the acl response
                saxParser.parse(request.getResponseBodyAsStream(), aclHandler);

                //get acl
                acl = aclHandler.getAcl();
            } else {
                ErrorResponseHandler responseHandler = new ErrorResponseHandler();

                //parse the error response to get message
                saxParser.parse(request.getResponseBodyAsStream(),
                                responseHandler);
                tmpValue = responseHandler.getErrorMessage();
                log.error(tmpValue);

                dispatch(new ExplorerEvent(this, ExplorerEvent.GET_ACL, false, tmpValue, file), true);
            }
        } catch (Exception ex) {
            log.error(ex);
            dispatch(new ExplorerEvent(this, ExplorerEvent.GET_ACL, false, ex.getMessage(), file), true);
        } finally {
            //release resources
            if (request != null) {
                request.releaseConnection();
            }
        }
        return acl;
    }

    /**
     * Serialises the given AccessControlList to XML and PUTs it to the key's '?acl' subresource;
     * only status 200 counts as success. A null file, a non-S3TFile, a params value that is not an
     * AccessControlList, or a null path returns false without any event.
     */
    public boolean setAcl(TFile file, Object params) {
        boolean isSuccess = false;

        if (file == null || params == null || !(params instanceof AccessControlList) || !(file instanceof S3TFile)) {
            //skip empty value
            return isSuccess;
        }

        AccessControlList aclToSave = (AccessControlList) params;

        String objectKey = file.getPath();
        if (objectKey == null) {
            return isSuccess;
        }

        if (!objectKey.startsWith("/")) {
            objectKey = "/" + objectKey;
        }

        PutRequest putRequest = null;
        try {
            //build acl xml
            String charset = "US-ASCII";
            // AclXmlReader turns the list wrapped by AclInputSource into SAX events, and the
            // identity transformer writes them as XML into the byte buffer.
            AclInputSource inputSrc = new AclInputSource(aclToSave);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            AclXmlReader aclReader = new AclXmlReader();
            StreamResult resultSrc = new StreamResult(os);
            transformer.transform(new SAXSource(aclReader, inputSrc), resultSrc);

            //display string
            String tmpValue = os.toString(charset);
            // The same US-ASCII charset decodes the buffer here and encodes the request body
            // below, so the bytes sent match those written.
            log.debug(tmpValue);

            //request string
            String requestStr = tmpValue;

            //get object url
            String requestPath = objectKey + "?acl";

            //encoded path url fragment
            tmpValue = getService().getBucketUrl(serviceUrl) +
                requestPath;
            tmpValue = getService().encodeUrl(tmpValue);

            //create put request
            putRequest = new PutRequest(tmpValue);

            //sign request
            putRequest.sign(getService());

            //set request string
            StringRequestEntity requestEntity = new StringRequestEntity(requestStr,
                null, charset);
            // The body is sent as a string entity with no content type and the US-ASCII charset.
            putRequest.setRequestEntity(requestEntity);

            //execute method
            int statusCode = getClient().executeMethod(
                putRequest);
            if (statusCode == 200) {
                isSuccess = true;
            } else {
                //print response
                tmpValue = putRequest.getResponseBodyAsString();
                log.debug(tmpValue);

                ErrorResponseHandler responseHandler = new ErrorResponseHandler();

                //parse the error response to get message
                saxParser.parse(putRequest.getResponseBodyAsStream(),
                                responseHandler);
                tmpValue = responseHandler.getErrorMessage();
                log.error(tmpValue);

                dispatch(new ExplorerEvent(this, ExplorerEvent.SET_ACL, false, tmpValue, file), true);
            }
        } catch (Exception ex) {
            log.error(ex);
            dispatch(new ExplorerEvent(this, ExplorerEvent.SET_ACL, false, ex.getMessage(), file), true);
        } finally {
            //release resources
            if (putRequest != null) {
                putRequest.releaseConnection();
            }
        }
        return isSuccess;
    }

    /**
     * Returns the reply headers of a signed HEAD request as a name-to-value map, only for type 0
     * entries; folders, a null file or path, and failures give an empty map. Headers sharing a
     * name overwrite one another in the HashMap, so the last one wins.
     */
    public Map getObjectHeaders(TFile file) {
        HashMap headersMap = new HashMap();

        if (file == null) {
            //skip empty value
            return headersMap;
        }

        String objectKey = file.getPath();
        if (objectKey == null) {
            return headersMap;
        }

        //if object is a folder, headers are empty too
        if (file.getType() != 0) {
            return headersMap;
        }

        HeadRequest request = null;
        try {
            //encoded url
            String objectUrl = getService().getBucketUrl(serviceUrl) +
                                     objectKey;
            objectUrl = getService().encodeObjectUrl(objectUrl,
                                                delimiterMode);

            //create head request
            request = new HeadRequest(objectUrl);

            //sign request
            request.sign(getService());

            //apply extra request headers
            S3RequestHelper.applyHeaders(getService(), request, false);

            //execute method
            int statusCode = getClient().executeMethod(request);
            if (statusCode != 200) {
                ErrorResponseHandler errorHandler = new ErrorResponseHandler();

                //parse the response string
                saxParser.parse(request.getResponseBodyAsStream(), errorHandler);
                dispatch(new ExplorerEvent(this, ExplorerEvent.GET_HEADERS, false, errorHandler.getErrorMessage(), file), true);
            } else {
                //get object headers
                Header[] headers = request.getResponseHeaders();
                if (headers != null && headers.length > 0) {
                    for (int pos = 0; pos < headers.length; pos++) {
                        Header nextHeader = headers[pos];
                        String nextHeaderName = nextHeader.getName();
                        String nextHeaderValue = nextHeader.getValue();
                        if (nextHeaderName != null && nextHeaderValue != null) {
                            headersMap.put(nextHeaderName, nextHeaderValue);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            log.error(ex);
            dispatch(new ExplorerEvent(this, ExplorerEvent.GET_HEADERS, false, ex.getMessage(), file), true);
        } finally {
            //release resources
            if (request != null) {
                request.releaseConnection();
            }
        }
        return headersMap;
    }

    /**
     * Lists pending multipart uploads of the bucket with a signed GET on '?uploads', parsed by
     * UploadsResponseHandler; on failure it returns null after a final LIST_UPLOADS event whose
     * path is empty.
     */
    public java.util.List listUploads() {
        java.util.List uploadsList = null;

        AclGetRequest request = null;
        try {
            // The query is appended only after the bucket URL is encoded, so its '?' reaches the
            // server unescaped.
            String bucketUrl = getService().getBucketUrl(serviceUrl);

            //uploads listing
            String tmpValue = "uploads";

            //encoded path url fragment
            String requestPath = getService().encodeUrl(bucketUrl) + "?" + tmpValue;

            //create get request
            request = new AclGetRequest(requestPath);

            //sign request
            request.sign(getService());

            //Adds Amazon's security token support, if present.
            String securityToken = (String) getParameters(
                null).get("s3securitytoken");
            if (securityToken != null && securityToken.length() > 0) {
                request.setRequestHeader("AMAZON_SECURITY_HEADER",
                                         securityToken);
            }

            //execute method
            int statusCode = getClient().executeMethod(request);

            //print response
            tmpValue = request.getResponseBodyAsString();
            log.debug(tmpValue);

            if (statusCode == 200) {
                UploadsResponseHandler uploadsHandler = new UploadsResponseHandler();

                //parse the uploads response
                saxParser.parse(request.getResponseBodyAsStream(), uploadsHandler);

                //get uploads
                uploadsList = uploadsHandler.getUploads();
            } else {
                ErrorResponseHandler responseHandler = new ErrorResponseHandler();

                //parse the error response to get message
                saxParser.parse(request.getResponseBodyAsStream(),
                                responseHandler);
                tmpValue = responseHandler.getErrorMessage();
                log.error(tmpValue);

                dispatch(new ExplorerEvent(this, ExplorerEvent.LIST_UPLOADS, false, tmpValue, ""), true);
            }
        } catch (Exception ex) {
            log.error(ex);
            dispatch(new ExplorerEvent(this, ExplorerEvent.LIST_UPLOADS, false, ex.getMessage(), ""), true);

        } finally {
            //release resources
            if (request != null) {
                request.releaseConnection();
            }
        }
        return uploadsList;
    }

    public java.io.InputStream openInput(TFile file) throws FileNotFoundException {
        return null;
    }

    public java.io.OutputStream openOutput(TFile file) throws FileNotFoundException {
        return null;
    }

    public java.util.ArrayList getSummaries(java.util.List filePaths) {
        return null;
    }

    /**
     * Converts each path through toTFile, keeping order; only null paths are dropped, since
     * toTFile returns null just for those.
     */
    public java.util.ArrayList toTFiles(List filePaths) {
        java.util.ArrayList result = new java.util.ArrayList();
        if (filePaths != null) {
            Iterator iter = filePaths.iterator();
            while (iter.hasNext()) {
                String filePath = (String) iter.next();
                TFile f = toTFile(filePath);
                if (f != null) {
                    result.add(f);
                }
            }
        }
        return result;
    }

    /**
     * Every path becomes a type 1 entry named after its last '/' segment, e.g. '/a/b.txt' gives
     * 'b.txt' and '/a/b/' gives an empty name; a path without any '/' also gets an empty name.
     */
    public TFile toTFile(String filePath) {
        S3TFile f = null;
        if (filePath != null) {
            String filename = "";

            int slashPos = filePath.lastIndexOf("/");
            if (slashPos >= 0) {
                filename = filePath.substring(slashPos + 1,
                                              filePath.length());
            }
            f = new S3TFile(filePath, filename, -1, -1, 1);
        }
        return f;
    }

    /**
     * Sets the flag that listWithRetry checks after each failed attempt; it is cleared again when
     * the next listing starts, and the method returns true.
     */
    public boolean abortRetrying() {
        abortRetries = true;
        return abortRetries;
    }

    /**
     * Builds one URL per type 0 entry, skipping folders, from the bucket URL and the key; returns
     * null for a null or empty list. When params is a Date, each link gets a query-string
     * signature that expires at that time.
     */
    public Object getLinks(java.util.List files, Object params) {
        java.util.List results = null;
        if (files != null && files.size() > 0) {
            results = new ArrayList();
            Iterator iter = files.iterator();
            while (iter.hasNext()) {
                TFile f = (TFile) iter.next();

                if (f.getType() != 0) {
                    // skip folders
                    continue;
                }

                String authToken = "";
                String objectKey = f.getPath();

                // The expiry is whole seconds since the epoch, e.g. a Date at 90500 ms gives '90';
                // that same value is signed and sent as Expires, and the GET signature covers the
                // key's resource path.
                if (params != null && params instanceof Date) {
                    Date expDate = (Date) params;
                    log.debug("Expiration:" + expDate.toLocaleString());

                    //build authentication token
                    String strExpTime = String.valueOf(expDate.getTime() / 1000);

                    try {
                        //create signature
                        String signature = getService().createSignature("GET", null,
                            null, strExpTime,
                            null,
                            getService().toResourcePath(objectKey), null, null, false);

                        //append auth token
                        authToken += "?" + "AWSAccessKeyId" + "=";
                        authToken += URLEncoder.encode(
                            getService().getAccessKey(), "UTF8");
                        authToken += "&" + "Expires" + "=";
                        authToken += URLEncoder.encode(
                            strExpTime, "UTF8");
                        authToken += "&" + "Signature" + "=";
                        authToken += URLEncoder.encode(signature, "UTF8");

                    } catch (Exception ex) {
                        // If signing or encoding throws, the error is logged and the link is still
                        // added with whatever part of the query was built, which is none when
                        // signing itself failed.
                        log.error(ex.getMessage(), ex);
                    }
                }

                results.add(
                    getService().encodeObjectUrl(getService().getBucketUrl(serviceUrl) + objectKey, delimiterMode) +
                    authToken);
            }
        }
        return results;
    }

    public Object getPublicLinks(java.util.List files, Object params) {
        return null;
    }

    public Object getThumbnails(java.util.List files) {
        return null;
    }

    public boolean isReadOnly() {
        return false;
    }

    public void refresh() {
    }

    public void flush() {
    }

    public Object getSession() throws TransferException {
        return null;
    }

    public byte[] downloadBytes(TFile paramTFile, HashMap paramHashMap,
                                URL paramURL, String paramString)
        throws TransferException {
        return null;
    }

}
