/*
 * Stateless helpers over commons-httpclient and the JDK. They set a process-wide user agent, look
 * up a content type by file name and escape paths for links.
 */
package zalderex.transfer.client.http;

import java.net.URLConnection;

import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.params.DefaultHttpParams;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.httpclient.util.URIUtil;

/**
 * HTTP settings and helpers shared by the client's requests.
 */
public class HttpHelper {

    /**
     * Every commons-httpclient request made after this call sends the given agent.
     */
    public void setUserAgent(String userAgent) {
        DefaultHttpParams.getDefaultParams().setParameter(HttpMethodParams.USER_AGENT, userAgent);
    }

    /**
     * Content type guessed from the file name's extension, or null when it is unknown.
     */
    public String getContentTypeFor(String fileName) {
        // Uses the JDK's file name map, so "report.pdf" yields a type only if that table lists the
        // extension.
        return URLConnection.getFileNameMap().getContentTypeFor(fileName);
    }

    /**
     * The path escaped for use as a link; a path that can't be escaped comes back unchanged.
     */
    public String getDownloadLink(String path) {
        try {
            // encodePath escapes characters not allowed in a path but keeps "/", so "/my
            // docs/a.txt" becomes "/my%20docs/a.txt".
            return URIUtil.encodePath(path, "UTF-8");
        } catch (URIException e) {
            return path;
        }
    }
}
