package com.ixnevel.corelib.core.network.error;

/**
 * A call the server answered with a non-zero code (e.g. 3001: the work was deleted).
 */
public class XSServerException extends RuntimeException {

    /** The code the server answers when the access token is missing, unknown or signed out. */
    public static final int CODE_TOKEN_INVALID = 401;

    /** The code the server answers when the access token has timed out. */
    public static final int CODE_TOKEN_TIME_OUT = 402;

    public final int code;

    public XSServerException(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
