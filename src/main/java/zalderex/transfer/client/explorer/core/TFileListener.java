/*
 * Two callbacks that separate a file system's intermediate events from the one that closes an
 * operation.
 */
package zalderex.transfer.client.explorer.core;

/**
 * Receives the events of an explorer file system. A final event ends an operation.
 */
public interface TFileListener {

    public void onEvent(ExplorerEvent event);

    public void onFinalEvent(ExplorerEvent event);
}
