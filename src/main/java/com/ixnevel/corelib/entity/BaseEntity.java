package com.ixnevel.corelib.entity;

/**
 * The envelope of every server answer: {"code":0,"msg":"...","data":...}. A non-zero code never
 * reaches the callers as an entity: Api turns it into an XSServerException.
 */
public class BaseEntity<T> {

    public int code;

    public String msg;

    public T data;
}
