/*
 * Holds a search's settings and decides for each entry whether it belongs in the results.
 * setNamePattern translates the wildcard into a regular expression once, and accept applies that
 * expression to each TFile's name. The recursive flag lets folders through regardless of their
 * names.
 */
package zalderex.transfer.client.explorer.filter;

import java.util.regex.Pattern;

import zalderex.transfer.client.explorer.core.TFile;

/**
 * Matches file names against a wildcard pattern such as "*.txt" ("*" any run of characters, "?"
 * one character), ignoring case. The content type is only held here; the caller checks it.
 */
public class SearchFilter {

    private boolean recursive = false;

    private String contentType = null;

    //compiled name pattern, null matches every name
    private Pattern namePattern = null;

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setNamePattern(String pattern) {
        // Cleared first, so a null or empty pattern resets the filter to match every name.
        namePattern = null;
        if (pattern != null && pattern.length() > 0) {
            StringBuffer regex = new StringBuffer();
            for (int i = 0; i < pattern.length(); i++) {
                char c = pattern.charAt(i);
                if (c == '*') {
                    regex.append(".*");
                } else if (c == '?') {
                    regex.append('.');
                } else {
                    // Every other character is quoted so that "." or "(" match only themselves;
                    // for example "a?.c" becomes \Qa\E.\Q.\E\Qc\E.
                    regex.append(Pattern.quote(String.valueOf(c)));
                }
            }
            namePattern = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE);
        }
    }

    /**
     * A folder always passes a recursive search, so the files below it can still match.
     */
    public boolean accept(TFile file) {
        if (file.getType() == 1 && recursive) {
            return true;
        }
        // matches() requires the whole name to fit, so "*.txt" rejects "a.txt.bak". A null name
        // fails unless no pattern is set.
        return namePattern == null || (file.getName() != null && namePattern.matcher(file.getName()).matches());
    }
}
