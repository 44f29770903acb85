/*
 * Holds one process-wide Fresco loader: initialize stores it, and imageLoader returns it, or null
 * until initialize has run.
 */
package com.example.ui.widget.preview;

import com.example.ui.widget.preview.loader.frecso.FrescoImageLoader;

public class BigImageViewer {

    private static FrescoImageLoader sImageLoader;

    public static void initialize(FrescoImageLoader imageLoader) {
        sImageLoader = imageLoader;
    }

    public static FrescoImageLoader imageLoader() {
        return sImageLoader;
    }
}
