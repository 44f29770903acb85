package com.galnerex.interactive.ui.presenter;

/**
 * The word/sentence/text preview presenter (XSWordPreviewActivity); its body comes with the
 * preview screens.
 */
public class XSWordPreviewPresenter {
}
