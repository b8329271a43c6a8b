/*
 * Command-line demo that wires an S3RemoteTFileSystem to the console and to a Swing dialog. It
 * sets the endpoint and a service built from the keys and bucket, and registers a listener that
 * prints failed events. It then connects and prints each root entry as "folder" or its size,
 * followed by its path. With a fifth argument it builds an S3TFile for that key and loads its
 * permissions into an S3PermissionPane shown in an OK/Cancel dialog. OK hands the pane's list to
 * setAcl and prints the returned flag.
 */
package zalderex.transfer.client.explorer;

import java.util.Arrays;
import java.util.Iterator;

import javax.swing.JOptionPane;

import zalderex.transfer.client.explorer.core.ExplorerEvent;
import zalderex.transfer.client.explorer.core.TFile;
import zalderex.transfer.client.explorer.core.TFileListener;
import zalderex.transfer.client.explorer.s3.S3RemoteTFileSystem;
import zalderex.transfer.client.explorer.s3.S3TFile;
import zalderex.transfer.client.explorer.s3.ui.S3PermissionPane;
import zalderex.transfer.client.s3.S3Service;

/**
 * Plays the explorer's part: connects to a bucket and lists its root folder; given an object key,
 * it edits that object's access list in S3PermissionPane and saves it on OK.
 * Usage: S3ExplorerExample ENDPOINT BUCKET ACCESS_KEY SECRET_KEY [OBJECT_KEY]
 */
public class S3ExplorerExample {

    public static void main(String[] args) throws Exception {
        ExplorerTransferUI ui = new ExplorerTransferUI();
        S3RemoteTFileSystem fileSystem = new S3RemoteTFileSystem();
        fileSystem.setUrls(Arrays.asList(args[0]));
        // The arguments go in as access key, secret key, then bucket, taken from the positions of
        // the usage line.
        fileSystem.setService(new S3Service(args[2], args[3], args[1]));
        fileSystem.addListener(new TFileListener() {
            // Intermediate events are treated like final ones, so a failure is printed whichever
            // callback reports it.
            public void onEvent(ExplorerEvent event) {
                onFinalEvent(event);
            }

            public void onFinalEvent(ExplorerEvent event) {
                if (!event.isSuccess()) {
                    System.out.println("failed (event " + event.getType() + "): " + event.getMessage());
                }
            }
        });
        fileSystem.connect();

        //list the root folder
        Iterator iter = fileSystem.listFiles(fileSystem.getRootFolder()).iterator();
        while (iter.hasNext()) {
            TFile f = (TFile) iter.next();
            System.out.println((f.getType() == 1 ? "folder" : String.valueOf(f.getSize())) + "\t" + f.getPath());
        }

        //edit the permissions of one object
        if (args.length > 4) {
            // The path gets a leading "/" like listed paths, and the name is the text after the
            // last "/", so "docs/a.txt" gives "a.txt". Size and date are -1 (unknown) and type 0
            // marks a regular file.
            TFile file = new S3TFile("/" + args[4], args[4].substring(args[4].lastIndexOf('/') + 1), -1, -1, 0);
            S3PermissionPane pane = new S3PermissionPane();
            pane.attach(ui, fileSystem);
            pane.loadPermissions(file);
            int answer = JOptionPane.showConfirmDialog(null, pane, file.getName(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
            if (answer == JOptionPane.OK_OPTION) {
                System.out.println("setAcl: " + fileSystem.setAcl(file, pane.getAcl()));
            }
            // Exits explicitly so the AWT threads started by the dialog don't keep the process
            // running.
            System.exit(0);
        }
    }
}
