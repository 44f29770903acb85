package com.galnerex.my.ui;

/**
 * The pay centre's answer: success() once the VIP is paid, failure() otherwise.
 */
public abstract class PayStateCallback {

    public abstract void success();

    public abstract void failure();
}
