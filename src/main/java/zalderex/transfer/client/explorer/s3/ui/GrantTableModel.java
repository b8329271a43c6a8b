/*
 * Swing table model over a caller's grant list. Edits write straight into the Grant objects, so
 * the list passed to setGrants already holds the user's changes without any copying back. The
 * constructor's vector supplies the column names, and its size sets the column count.
 */
package zalderex.transfer.client.explorer.s3.ui;

import java.util.List;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import zalderex.transfer.client.explorer.s3.Grant;

/**
 * One row per grant of the list it is given, edited in place: the grant in the first column,
 * its permission name in the second, which is editable.
 */
public class GrantTableModel extends AbstractTableModel {

    private Vector columnNames = null;

    private List grants = null;

    public GrantTableModel(Vector columnNames) {
        this.columnNames = columnNames;
    }

    public List getGrants() {
        return grants;
    }

    public void setGrants(List grants) {
        this.grants = grants;
        fireTableDataChanged();
    }

    public int getRowCount() {
        // Before setGrants is called, the table shows no rows instead of failing.
        return grants == null ? 0 : grants.size();
    }

    public int getColumnCount() {
        return columnNames.size();
    }

    @Override
    public String getColumnName(int column) {
        return (String) columnNames.get(column);
    }

    public Object getValueAt(int row, int column) {
        Grant grant = (Grant) grants.get(row);
        // Column 0 returns the Grant itself, which PermissionCellRenderer turns into a grantee
        // label.
        return column == 0 ? grant : grant.getPermission();
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return column == 1;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        ((Grant) grants.get(row)).setPermission((String) value);
        // Notifies the view so the edited cell repaints.
        fireTableCellUpdated(row, column);
    }
}
