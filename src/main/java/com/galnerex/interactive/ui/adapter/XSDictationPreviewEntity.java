package com.galnerex.interactive.ui.adapter;

/**
 * One row of the dictation preview: the word's audio, the answer given, and the edit state.
 */
public class XSDictationPreviewEntity {
    public String id;
    public String soundEngUrl;
    public String result;
    public String inputStr;
    public boolean isInput;
}
