/*
 * Looks up the localized strings for the explorer's controls in the explorer messages resource
 * bundle.
 */
package zalderex.transfer.client.explorer;

import java.util.ResourceBundle;

/**
 * The explorer's user interface as its controls see it: the localized strings.
 */
public class ExplorerTransferUI {

    private ResourceBundle bundle = ResourceBundle.getBundle("zalderex.transfer.client.explorer.messages");

    /**
     * The string of a key, or null for an unknown key.
     */
    public String getLocalizedString(String key) {
        // containsKey is checked first because getString throws MissingResourceException for an
        // unknown key.
        return bundle.containsKey(key) ? bundle.getString(key) : null;
    }
}
