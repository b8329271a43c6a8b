/*
 * Immutable record of one file system operation, delivered to TFileListeners. Its fields are set
 * once in the constructor and only read afterwards. type holds one of the constants below, and
 * target is the file or key the operation concerned.
 */
package zalderex.transfer.client.explorer.core;

import java.util.EventObject;

/**
 * What a file system operation did: its type, whether it succeeded, a message and the file or
 * key it was about.
 */
public class ExplorerEvent extends EventObject {

    /**
     * Operation codes returned by getType. Listing and search each have a start and a completion
     * code, and the other operations have one code each.
     */
    public final static int LIST_STARTED = 1;
    public final static int LIST_COMPLETED = 2;
    public final static int SEARCH_STARTED = 3;
    public final static int SEARCH_COMPLETED = 4;
    public final static int CREATE_FOLDER = 5;
    public final static int DELETE = 6;
    public final static int COPY = 7;
    public final static int GET_ACL = 8;
    public final static int SET_ACL = 9;
    public final static int GET_HEADERS = 10;
    public final static int LIST_UPLOADS = 11;

    private int type = 0;

    private boolean success = false;

    private String message = null;

    private Object target = null;

    public ExplorerEvent(Object source, int type, boolean success, String message, Object target) {
        super(source);
        this.type = type;
        this.success = success;
        this.message = message;
        this.target = target;
    }

    public int getType() {
        return type;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Object getTarget() {
        return target;
    }
}
