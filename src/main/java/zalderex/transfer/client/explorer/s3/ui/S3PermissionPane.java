/*
 * Builds and drives a Swing editor for the access control list of one S3 object. A caller must
 * call attach to supply the explorer UI and file system before loadPermissions, which fetches the
 * ACL, lays out an owner label, a grant table and a file-name label, and builds the popup menu.
 * Popup-trigger events on the table, its header or the empty viewport open that menu. Its items
 * route through actionPerformed, which either shows a small dialog panel or reads the current
 * selection, then changes the grant list of the loaded ACL. valueChanged records the table
 * selection and getSelectedEntries reads it back, for both the remove action and the popup.
 */
package zalderex.transfer.client.explorer.s3.ui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import zalderex.transfer.client.explorer.ExplorerTransferUI;
import zalderex.transfer.client.explorer.PermissionEditor;
import zalderex.transfer.client.explorer.core.ExplorerFileSystem;
import zalderex.transfer.client.explorer.core.TFile;
import zalderex.transfer.client.explorer.s3.AccessControlList;
import zalderex.transfer.client.explorer.s3.Grant;
import zalderex.transfer.client.explorer.s3.S3RemoteTFileSystem;

/**
 * Permission editor for one S3 object. The popup's add user item adds a READ grant for a canonical
 * user, the add group item adds a READ grant for a group, and the remove item removes the selected
 * grants. All edits change the loaded ACL in place.
 */
public class S3PermissionPane extends JPanel implements PermissionEditor, ListSelectionListener, ActionListener{

	/**
	 * Source of every localized label, dialog title and format pattern; it must be set through
	 * attach before loadPermissions runs.
	 */
	private ExplorerTransferUI explorerUI = null;
	
	private JLabel chmodLabel = null;
	
	private JMenuItem removeItem = null;
	private JMenuItem addUserItem = null;
	private JMenuItem addGroupItem = null;
	
	/**
	 * Set by attach with a cast, so attaching any other ExplorerFileSystem type throws
	 * ClassCastException.
	 */
	private S3RemoteTFileSystem fileSystem = null;
	/**
	 * Holds the table's selection model only after a finished selection event; it is null before
	 * the first event and while a selection is still being dragged.
	 */
	private ListSelectionModel selectionModel = null;	
	private GrantTableModel grantModel = null;
	private JTable table = null;
	private JPopupMenu popupMenu = null;	
	/**
	 * Loaded by loadPermissions and edited in place by every popup action, so getAcl hands callers
	 * the edited list rather than a copy.
	 */
	private AccessControlList acl = null;
	
	public S3PermissionPane() {
		super();
	}
	
	/**
	 * Attaches the explorer UI and the S3 file system to this component.
	 * @param ui
	 * @param fileSystem
	 */
	public void attach(final ExplorerTransferUI ui, final ExplorerFileSystem fileSystem) {
		this.explorerUI = ui;
		this.fileSystem = (S3RemoteTFileSystem)fileSystem;
	}

	/**
	 * Requires attach first, since both the file system and the explorer UI are used at once. The
	 * panel gets three rows in one GridBag column: the owner label at row 0, the grant table at
	 * row 1 with weighty 0.9 so it takes most spare height, and the file-name label at row 2.
	 */
	public void loadPermissions(final TFile file) {
		acl = this.fileSystem.getAcl(file);
		
		this.setLayout(new GridBagLayout());
		
		JLabel ownerLabel = new JLabel();
		ownerLabel.setHorizontalAlignment(JLabel.CENTER);
		ownerLabel.setText(this.explorerUI.getLocalizedString("popup.chmod.owner.label"));
		
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1.0;
		constraints.weighty = 0.05;
		constraints.insets = new Insets(2,2,2,2);
		this.add(ownerLabel, constraints);
		
		// Prefers the owner's display name and falls back to its id. If both are null, or there is
		// no owner, the label shows an empty name and the tooltip is null.
		String ownerName = "";
		String ownerId = null;
		if (acl.getOwner() != null) {
			final String displayName = acl.getOwner().getDisplayName();
			ownerId = acl.getOwner().getId();
			
			if (displayName != null) {
				ownerName = displayName;
			} else {
				ownerName = ownerId;
			}
			
			if (ownerName == null) {
				ownerName = "";
			}
		}
		
		// The localized pattern is formatted with the owner name as argument 0, replacing the
		// unformatted text set above.
		ownerLabel.setText(MessageFormat.format(this.explorerUI.getLocalizedString("popup.chmod.owner.label"), ownerName));
		ownerLabel.setToolTipText(ownerId);
		
		// A menu item is created only when its label resolves to non-null, and actionPerformed
		// later matches on that same label text.
		this.popupMenu = new JPopupMenu();
		if (this.explorerUI.getLocalizedString("popup.chmod.read.label") != null) {
			addUserItem = new JMenuItem(this.explorerUI.getLocalizedString("popup.chmod.read.label"));
			addUserItem.addActionListener(this);
			popupMenu.add(addUserItem);
		}
		
		if (this.explorerUI.getLocalizedString("popup.chmod.execute.label") != null) {
			addGroupItem = new JMenuItem(this.explorerUI.getLocalizedString("popup.chmod.execute.label"));
			addGroupItem.addActionListener(this);
			popupMenu.add(addGroupItem);
		}

		if (this.explorerUI.getLocalizedString("popup.chmod.write.label") != null) {
			removeItem = new JMenuItem(this.explorerUI.getLocalizedString("popup.chmod.write.label"));
			removeItem.addActionListener(this);
			popupMenu.add(removeItem);
		}		
		
		final PermissionMouseListener permissionMouseListener = new PermissionMouseListener();
		
			
		// Multiple-interval selection lets the remove action delete several non-adjacent grants at
		// once.
		this.table = new JTable();
		this.table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		this.table.getSelectionModel().addListSelectionListener(this);
		this.table.addMouseListener(permissionMouseListener);

		JScrollPane tableScroller = new JScrollPane(this.table);
		Dimension scrollerSize = new Dimension(280, 140);

		tableScroller.setPreferredSize(scrollerSize);
		tableScroller.setMaximumSize(scrollerSize);
			
		Vector<String> columnNames = new Vector<String>();
		columnNames.addElement(this.explorerUI.getLocalizedString("popup.chmod.other.label"));
		columnNames.addElement(this.explorerUI.getLocalizedString("popup.chmod.group.label"));	
		
		this.grantModel = new GrantTableModel(columnNames);
		
		// The model gets the ACL's own grant list, so the actions below add to or remove from that
		// list and then only ask the model to refresh.
		this.grantModel.setGrants(acl.getGrants());	

		this.table.setModel(grantModel);
		TableColumn granteeColumn = null;
		// Columns are found by the same localized names passed to the model, so these strings must
		// match the model's column names, or JTable.getColumn throws IllegalArgumentException.
		granteeColumn = this.table.getColumn(this.explorerUI.getLocalizedString("popup.chmod.other.label"));
		PermissionCellRenderer permissionRenderer = new PermissionCellRenderer();
		permissionRenderer.setHorizontalAlignment(JLabel.CENTER);
		granteeColumn.setCellRenderer(permissionRenderer);
		
		TableColumn permissionColumn = this.table.getColumn(this.explorerUI.getLocalizedString("popup.chmod.group.label"));
		GroupCellRenderer groupRenderer = new GroupCellRenderer();
		groupRenderer.setHorizontalAlignment(JLabel.CENTER);
		permissionColumn.setCellRenderer(groupRenderer);
		
		// The editor offers exactly five permission strings, so an edited cell can only take one
		// of these values.
		JComboBox box = new JComboBox();
		
		box.addItem("READ");
		box.addItem("READ_ACP");
		box.addItem("WRITE");
		box.addItem("WRITE_ACP");
		box.addItem("FULL_CONTROL");
		
		DefaultCellEditor cellEditor = new DefaultCellEditor(box);
		permissionColumn.setCellEditor(cellEditor);

		// Adds 4 pixels to the default row height, e.g. 16 becomes 20.
		this.table.setRowHeight(this.table.getRowHeight()+4);
		
		JTableHeader header = this.table.getTableHeader();
		header.setReorderingAllowed(false);
		header.addMouseListener(permissionMouseListener);
		
		// Listening on the viewport lets the popup open over the empty area below the last row,
		// which is the only way to add a grant to an empty table.
		tableScroller.getViewport().addMouseListener(permissionMouseListener);
		
		constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.weightx = 1.0;
		constraints.weighty = 0.9;		
		constraints.insets = new Insets(2,2,2,2);
		this.add(tableScroller, constraints);

		chmodLabel = new JLabel();
		chmodLabel.setHorizontalAlignment(JLabel.CENTER);
		chmodLabel.setText(this.explorerUI.getLocalizedString("popup.chmod.label"));
		
		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1.0;
		constraints.weighty = 0.05;
		constraints.insets = new Insets(2,2,2,2);
		this.add(chmodLabel, constraints);		
				
		// The file name fills argument 0 of the localized pattern.
		getChmodLabel().setText(MessageFormat.format(this.explorerUI.getLocalizedString("popup.chmod.label"), file.getName()));
	}
	
	public JLabel getChmodLabel() {
		return this.chmodLabel;
	}

	/**
	 * Returned as Object to fit the PermissionEditor contract; it is the same ACL instance the
	 * table edits.
	 */
	public Object getAcl() {
		return acl;
	}
	
	public void actionPerformed(final ActionEvent actionEvent) {
		// A menu item's action command is its text, so the localized labels select the branch.
		// Add user is tested first, so it wins if two labels match ignoring case.
		if (actionEvent.getActionCommand().equalsIgnoreCase(this.explorerUI.getLocalizedString("popup.chmod.read.label"))) {
			CanonicalUserPanel userPanel = new CanonicalUserPanel();
			userPanel.buildUI();
			
			Object[] buttons = new Object[] { this.explorerUI.getLocalizedString("popup.ok"), this.explorerUI.getLocalizedString("popup.cancel")};
			int answer = JOptionPane.showOptionDialog(this, 
	  				userPanel, 
	  				this.explorerUI.getLocalizedString("popup.chmod.read.label"),
	  				JOptionPane.YES_NO_OPTION, 
	  				JOptionPane.PLAIN_MESSAGE, 
	  				null, 
	  				buttons, 
	  				buttons[0]);
			// showOptionDialog returns the index of the chosen button, so OK at index 0 equals
			// YES_OPTION, while Cancel gives 1 and closing the window gives CLOSED_OPTION (-1).
			if (answer == JOptionPane.YES_OPTION) {
				final String name = userPanel.getName();
				final String id = userPanel.getId();

				// Both fields must be non-empty, or nothing is added. New grants always start as
				// READ and can be changed in the table afterwards.
				if (name != null && id != null && name.length() > 0 && id.length() > 0) {
					Grant grant = new Grant(id, name, null, "CanonicalUser");
					grant.setPermission("READ");
					if (acl.getGrants() != null) {
						acl.getGrants().add(grant);
					}
				}
			}
			// Runs even after a cancel. Clearing the selection before the refresh keeps old row
			// indexes from pointing at shifted rows.
			this.table.clearSelection();
			grantModel.fireTableDataChanged();
		} else if (actionEvent.getActionCommand().equalsIgnoreCase(this.explorerUI.getLocalizedString("popup.chmod.execute.label"))) {
			GroupPanel groupPanel = new GroupPanel();
			groupPanel.buildUI();
			
			Object[] buttons = new Object[] { this.explorerUI.getLocalizedString("popup.ok"), this.explorerUI.getLocalizedString("popup.cancel")};
			int answer = JOptionPane.showOptionDialog(this, 
	  				groupPanel, 
	  				this.explorerUI.getLocalizedString("popup.chmod.execute.label"),
	  				JOptionPane.YES_NO_OPTION, 
	  				JOptionPane.PLAIN_MESSAGE, 
	  				null, 
	  				buttons, 
	  				buttons[0]);
			if (answer == JOptionPane.YES_OPTION) {
				final String group = groupPanel.getSelectedGroup();
				
				if (group != null && group.length() > 0) {
					Grant grant = new Grant(null, null, group, "Group");
					grant.setPermission("READ");
					if (acl.getGrants() != null) {
						acl.getGrants().add(grant);
					}
				}
			}
			this.table.clearSelection();
			grantModel.fireTableDataChanged();
		} else if (actionEvent.getActionCommand().equalsIgnoreCase(this.explorerUI.getLocalizedString("popup.chmod.write.label"))) {
			// A null result means nothing is selected, so the remove item does nothing then.
			final List<Grant> selectedEntries = getSelectedEntries();
			if (selectedEntries != null && selectedEntries.size() > 0) {
				if (acl.getGrants() != null) {
					// Removal goes through the list's equals-based removeAll on the grants read
					// from the selected rows.
					acl.getGrants().removeAll(selectedEntries);
					this.table.clearSelection();
					grantModel.fireTableDataChanged();
				}
			}
		}
	}

	/**
	 * Clearing the stored model while adjusting makes getSelectedEntries return null mid-drag, so
	 * a half-made selection is never acted on.
	 */
	public void valueChanged(ListSelectionEvent evt) {
		if (evt.getValueIsAdjusting()) {
			this.selectionModel = null;
		} else {
			this.selectionModel = (ListSelectionModel)evt.getSource();
		}
	}
	
	/**
	 * Returns null, not an empty list, when no finished selection exists, the selection is empty
	 * or there are no grants. Indexes are used directly as positions in the model's list, since no
	 * row sorter is installed here.
	 */
	public List getSelectedEntries() {
		List<Grant> selectedEntries = null;
		
		final List entryList = grantModel.getGrants();
		
		if (this.selectionModel != null && this.selectionModel.isSelectionEmpty() == false
				&& entryList != null && entryList.size() > 0) {
			selectedEntries = new ArrayList<Grant>();
			
			 int minIndex = this.selectionModel.getMinSelectionIndex();
			 int maxIndex = this.selectionModel.getMaxSelectionIndex();
			 
			 // Each index between min and max is checked because the selection may have gaps. For
			 // example, with rows 0 and 2 selected, min is 0 and max is 2, so row 1 is skipped and
			 // two grants are returned.
			 for (int i = minIndex; i <= maxIndex; i++) {
				 if (this.selectionModel.isSelectedIndex(i)) {
					 selectedEntries.add((Grant)entryList.get(i));
				 }
			 }
		}
		
		return selectedEntries;
	}
	
	/**
	 * Dialog body for a canonical-user grant. buildUI must run before getName or getId, because
	 * the text fields are created there.
	 */
	class CanonicalUserPanel extends JPanel {

		private JTextField nameField = null;
		private JTextField idField = null;
		
		public CanonicalUserPanel() {
			super();
		}

		public void buildUI() {
			this.setLayout(new GridBagLayout());
			GridBagConstraints constraints = new GridBagConstraints();
			
			JLabel nameLabel = new JLabel("Name: ");
			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.weightx = 0.05;
			constraints.weighty = 0.5;		
			constraints.insets = new Insets(2,2,2,2);
			this.add(nameLabel, constraints);
			
			this.nameField = new JTextField();
			constraints.gridx = 1;
			constraints.weightx = 0.95;
			this.add(this.nameField, constraints);

			JLabel idLabel = new JLabel("ID: ");
			constraints.gridx = 0;
			constraints.gridy = 1;
			constraints.weightx = 0.05;
			this.add(idLabel, constraints);
			
			this.idField = new JTextField();
			constraints.gridx = 1;
			constraints.weightx = 0.95;
			this.add(this.idField, constraints);
		}
		
		/**
		 * Overrides Component.getName, so the Swing name of this panel is whatever text was typed
		 * into the name field.
		 */
		@Override
		public String getName() {
			return this.nameField.getText();
		}

		public String getId() {
			return this.idField.getText();
		}
	}

	class GroupPanel extends JPanel {

		private JComboBox groupBox = null;
		
		public GroupPanel() {
			super();
		}
		
		public void buildUI() {
			this.setLayout(new GridBagLayout());
			GridBagConstraints constraints = new GridBagConstraints();
			
			JLabel groupLabel = new JLabel("Group: ");
			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.weightx = 0.05;
			constraints.weighty = 0.5;		
			constraints.insets = new Insets(2,2,2,2);
			this.add(groupLabel, constraints);
			
			this.groupBox = new JComboBox();
			
			final String authenticatedUsers = "http://acs.amazonaws.com/groups/global/AuthenticatedUsers";
			final String allUsers = "http://acs.amazonaws.com/groups/global/AllUsers";
			
			// Show only the last path segment of each group URI
			groupBox.addItem(authenticatedUsers.substring(authenticatedUsers.lastIndexOf("/")+1, authenticatedUsers.length()));
			groupBox.addItem(allUsers.substring(allUsers.lastIndexOf("/")+1, allUsers.length()));
			
			constraints.gridx = 1;
			constraints.weightx = 0.95;
			this.add(this.groupBox, constraints);
		}
		
		/**
		 * Maps the short label back to its full group URI by suffix. For example, AllUsers is not
		 * a suffix of the first URI but is of the second, so the second URI is returned. Any other
		 * value gives null, which the caller treats as no group.
		 */
		public String getSelectedGroup() {
			final String selectedValue = (String)this.groupBox.getSelectedItem();
			if ("http://acs.amazonaws.com/groups/global/AuthenticatedUsers".endsWith(selectedValue)) {
				return "http://acs.amazonaws.com/groups/global/AuthenticatedUsers";
			} else if ("http://acs.amazonaws.com/groups/global/AllUsers".endsWith(selectedValue)) {
				return "http://acs.amazonaws.com/groups/global/AllUsers";
			} else {
				return null;
			}
		}
	}

	/**
	 * Popup-trigger detection differs by platform, on press or on release, so every mouse event is
	 * checked. Plain left clicks are skipped.
	 */
	class PermissionMouseListener extends MouseAdapter {
		public PermissionMouseListener() {
			super();
		}
		
		@Override
		public void mouseClicked(final MouseEvent evt) {
			if (evt.getButton() != MouseEvent.BUTTON1) {
				handlePopupTrigger(evt);		
			}
		}

		@Override
		public void mousePressed(final MouseEvent evt) {
			handlePopupTrigger(evt);		
		}

		@Override
		public void mouseReleased(final MouseEvent evt) {
			handlePopupTrigger(evt);
		}

		private void handlePopupTrigger(final MouseEvent evt) {
			if (evt.isPopupTrigger()) {
				showPopupMenu(evt);
			}
		}
		
		private void showPopupMenu(final MouseEvent evt) {
			if (S3PermissionPane.this.popupMenu != null) {
				int row = table.rowAtPoint(evt.getPoint());
				List<Grant> selectedEntries = getSelectedEntries();
				if (selectedEntries != null) {
					// A right click on a row selects only that row unless several rows are already
					// selected and the row is one of them. For example, with rows 1 to 3 selected,
					// a click on row 2 keeps all three, while a click on row 5 selects only row 5.
					// A click outside any row (row -1) leaves the selection as it is.
					if (selectedEntries.size() <= 1 && row >= 0) {
						table.setRowSelectionInterval(row, row);
					} else if (selectedEntries.size() > 1 && row >= 0
							&& !S3PermissionPane.this.selectionModel.isSelectedIndex(row)) {
						table.setRowSelectionInterval(row, row);
					}
				} else {
					if (row >= 0) {
						table.setRowSelectionInterval(row, row);
					}
				}		
				
				// Remove is enabled only when at least one grant is selected, counting the row the
				// click has just selected.
				selectedEntries = getSelectedEntries();
				if (selectedEntries != null && selectedEntries.size() > 0) {
					if (S3PermissionPane.this.removeItem != null) {
						if (selectedEntries.size() > 0) {
							S3PermissionPane.this.removeItem.setEnabled(true);
						} else {
							S3PermissionPane.this.removeItem.setEnabled(false);
						}
					}
				} else {
					if (S3PermissionPane.this.removeItem != null) {
						S3PermissionPane.this.removeItem.setEnabled(false);
					}
				}
				// The menu opens at the click point relative to whichever component raised the
				// event: the table, its header or the viewport.
				S3PermissionPane.this.popupMenu.show(evt.getComponent(), evt.getPoint().x, evt.getPoint().y);
			}
		}
	}
}
