/*
 * Renderer for the grantee column; it expects the Grant object that the model returns for column
 * 0.
 */
package zalderex.transfer.client.explorer.s3.ui;

import javax.swing.table.DefaultTableCellRenderer;

import zalderex.transfer.client.explorer.s3.Grant;

/**
 * Shows a grant's grantee: the display name, else the id, else the last segment of the group
 * uri ("AllUsers").
 */
public class PermissionCellRenderer extends DefaultTableCellRenderer {

    @Override
    protected void setValue(Object value) {
        Grant grant = (Grant) value;
        String text = grant.getDisplayName();
        if (text == null) {
            text = grant.getId();
        }
        if (text == null && grant.getUri() != null) {
            // A uri without "/" is shown whole, since lastIndexOf returns -1 and the substring
            // then starts at 0.
            text = grant.getUri().substring(grant.getUri().lastIndexOf('/') + 1);
        }
        setText(text);
    }
}
