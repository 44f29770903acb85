package com.ixnevel.corelib.core.network.error;

/**
 * A call the server answered with a non-zero code (e.g. 3001: the work was deleted).
 */
public class XSServerException extends RuntimeException {

    /** The code the server answers when the access token is missing, unknown or signed out. */
    public static final int CODE_TOKEN_INVALID = 401;

    /** The code the server answers when the access token has timed out. */
    public static final int CODE_TOKEN_TIME_OUT = 402;

    /** The code the server answers when the teacher has deleted the work. */
    public static final int CODE_WORK_DELETED = 3001;

    public final int code;

    public XSServerException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    /**
     * Whether a call failed because the work was deleted.
     */
    public static boolean isWorkDeleted(Throwable e) {
        return e instanceof XSServerException && ((XSServerException) e).code == CODE_WORK_DELETED;
    }
}
