/*
 * The Tip delegate hides the whole row when isShow is false.
 */
package com.galnerex.interactive.ui.adapter.open.question;

/**
 * 开放题页的提示。
 */
public class TipEntity {
    public boolean isShow;
    public String tip;
    public String pic;
}
