/*
 * Tests the permission pane against the proxy through real Swing input. Components are built and
 * touched on the event thread with invokeAndWait. A synthetic right click on the first row opens
 * the popup. Items that open modal dialogs are clicked with invokeLater, leaving the test thread
 * free to find the dialog, fill it and press OK. Assertions read the table and the pane's live
 * grant list.
 */
package zalderex.transfer.client.explorer.s3.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import zalderex.transfer.client.explorer.ExplorerTransferUI;
import zalderex.transfer.client.explorer.s3.AccessControlList;
import zalderex.transfer.client.explorer.s3.Grant;
import zalderex.transfer.client.explorer.s3.S3ProxyTestBase;
import zalderex.transfer.client.explorer.s3.S3TFile;

/**
 * Drives the pane in a real window, as a user does: a right click opens the popup, its items open
 * dialogs that are filled in and confirmed.
 */
public class S3PermissionPaneTest extends S3ProxyTestBase {

    private static final String ALL_USERS = "http://acs.amazonaws.com/groups/global/AllUsers";

    /**
     * Its path matches the "doc.txt" key that openPane writes before loading permissions.
     */
    private S3TFile file = new S3TFile("/doc.txt", "doc.txt", -1, -1, 0);
    private S3PermissionPane pane;
    private JFrame frame;
    private JTable table;

    @Before
    public void openPane() throws Exception {
        put("doc.txt", "x");
        // The frame is packed and shown because the popup is placed on the visible table and
        // dialog() only accepts showing windows.
        SwingUtilities.invokeAndWait(() -> {
            pane = new S3PermissionPane();
            pane.attach(new ExplorerTransferUI(), fs);
            pane.loadPermissions(file);
            frame = new JFrame();
            frame.add(pane);
            frame.pack();
            frame.setVisible(true);
        });
        // Runs after invokeAndWait has returned, so the table already exists.
        table = (JTable) find(pane, JTable.class, null).get(0);
    }

    @After
    public void closePane() throws Exception {
        SwingUtilities.invokeAndWait(() -> frame.dispose());
    }

    //components of a type below a container, with the given text if it is not null
    private static List find(Container parent, Class type, String text) {
        List found = new ArrayList();
        // Walks all descendants depth-first. When a text is given, only buttons and labels with
        // exactly that text match.
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c) && (text == null || (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
                || (c instanceof JLabel && text.equals(((JLabel) c).getText())))) {
                found.add(c);
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type, text));
            }
        }
        return found;
    }

    //right-clicks the first row and picks a popup item; its dialog, if any, stays open
    private void choose(final String item) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Rectangle cell = table.getCellRect(0, 0, true);
            // popupTrigger is true with button 3, so the table's popup opens on row 0 before
            // invokeAndWait returns.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                InputEvent.BUTTON3_DOWN_MASK, cell.x + 5, cell.y + 5, 1, true, MouseEvent.BUTTON3));
        });
        final List items = new ArrayList();
        SwingUtilities.invokeAndWait(() -> {
            // Every window is searched because the popup may sit in its own window or inside the
            // frame.
            for (Window window : Window.getWindows()) {
                items.addAll(find(window, AbstractButton.class, item));
            }
        });
        // A modal dialog opened by the item blocks inside doClick until it closes, which would
        // hang an invokeAndWait.
        SwingUtilities.invokeLater(() -> ((AbstractButton) items.get(0)).doClick());
    }

    private JDialog dialog() throws Exception {
        // Polls up to 100 times at 50 ms, about five seconds, and returns the first showing
        // dialog.
        for (int i = 0; i < 100; i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    return (JDialog) window;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog");
    }

    //clicks OK and waits for the pane to handle it
    private void ok(JDialog dialog) throws Exception {
        final AbstractButton button = (AbstractButton) find(dialog, AbstractButton.class, "OK").get(0);
        // The modal dialog pumps events on the event thread, so this call runs while the click
        // from choose is still blocked.
        SwingUtilities.invokeAndWait(() -> button.doClick());
        while (dialog.isShowing()) {
            Thread.sleep(20);
        }
        // An empty task queued after the dialog closes flushes what the pane queued in reply, so
        // the table is current.
        SwingUtilities.invokeAndWait(() -> { });
    }

    private List grants() {
        return ((AccessControlList) pane.getAcl()).getGrants();
    }

    @Test
    public void showsOwnerGrantsAndFileName() throws Exception {
        // The first column renders the owner's display name rather than an id for the single
        // FULL_CONTROL row.
        assertEquals(1, find(pane, JLabel.class, "Owner: CustomersName@amazon.com").size());
        assertEquals(1, find(pane, JLabel.class, "Permissions of doc.txt").size());
        assertEquals(1, table.getRowCount());
        assertEquals("FULL_CONTROL", table.getValueAt(0, 1));
        Component owner = table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0);
        assertEquals("CustomersName@amazon.com", ((JLabel) owner).getText());
    }

    @Test
    public void addUserItemAddsACanonicalUserWithNameAndId() throws Exception {
        choose("Add user");
        JDialog dialog = dialog();
        // The first field takes the name and the second the id; a new user grant defaults to READ.
        List fields = find(dialog, JTextField.class, null);
        ((JTextField) fields.get(0)).setText("bob");
        ((JTextField) fields.get(1)).setText("b0b1d");
        ok(dialog);
        assertEquals(2, table.getRowCount());
        Grant grant = (Grant) grants().get(1);
        assertEquals("b0b1d", grant.getId());
        assertEquals("CanonicalUser", grant.getType());
        assertEquals("READ", grant.getPermission());

        // The second dialog gets a name but no id, which adds no grant, so the count stays at 2.
        choose("Add user");
        dialog = dialog();
        ((JTextField) find(dialog, JTextField.class, null).get(0)).setText("no id");
        ok(dialog);
        assertEquals(2, table.getRowCount());
    }

    @Test
    public void addGroupItemAddsAGroupThatSetAclSaves() throws Exception {
        choose("Add group");
        JDialog dialog = dialog();
        ((JComboBox) find(dialog, JComboBox.class, null).get(0)).setSelectedItem("AllUsers");
        ok(dialog);
        assertEquals(2, table.getRowCount());
        // The group shows by its short name, while the saved grant carries the full URI.
        Component group = table.prepareRenderer(table.getCellRenderer(1, 0), 1, 0);
        assertEquals("AllUsers", ((JLabel) group).getText());

        assertTrue(fs.setAcl(file, pane.getAcl()));
        Grant saved = (Grant) fs.getAcl(file).getGrants().get(1);
        assertEquals(ALL_USERS, saved.getUri());
        assertEquals("READ", saved.getPermission());
    }

    @Test
    public void comboEditsPermissionAndRemoveItemRemovesSelectedGrants() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Choosing a permission in the editor combo writes straight into the grant object.
            table.editCellAt(0, 1);
            ((JComboBox) table.getEditorComponent()).setSelectedItem("WRITE_ACP");
        });
        assertEquals("WRITE_ACP", ((Grant) grants().get(0)).getPermission());

        choose("Remove");
        // Remove opens no dialog, so this empty task lets the click queued by choose run before
        // the checks.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(0, table.getRowCount());
        assertTrue(grants().isEmpty());
    }
}
