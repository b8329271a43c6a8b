package zalderex.transfer.client.explorer.s3.ui;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows the permission column, whose values are the permission names themselves.
 */
public class GroupCellRenderer extends DefaultTableCellRenderer {
}
