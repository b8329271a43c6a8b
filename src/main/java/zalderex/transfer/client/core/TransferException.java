/*
 * Checked exception for a failed transfer or connection, built from either a message or an
 * underlying cause.
 */
package zalderex.transfer.client.core;

/**
 * A transfer or connection failure reported to the client.
 */
public class TransferException extends Exception {

    public TransferException(String message) {
        super(message);
    }

    public TransferException(Throwable cause) {
        super(cause);
    }
}
