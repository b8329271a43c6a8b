/*
 * Contract for a permission control. attach gives it the UI strings and the file system, and
 * loadPermissions fills it for one file. getAcl returns the edited result, which the caller passes
 * to setAcl.
 */
package zalderex.transfer.client.explorer;

import zalderex.transfer.client.explorer.core.ExplorerFileSystem;
import zalderex.transfer.client.explorer.core.TFile;

/**
 * A control that edits the permissions of one file; the explorer saves getAcl() afterwards.
 */
public interface PermissionEditor {

    public void attach(ExplorerTransferUI ui, ExplorerFileSystem fileSystem);

    public void loadPermissions(TFile file);

    public Object getAcl();
}
