package com.example.ui.widget.preview.loader.frecso;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * The big-image viewer's loader over Fresco; making it initialises Fresco for every
 * SimpleDraweeView of the app.
 */
public class FrescoImageLoader {

    public static FrescoImageLoader with(Context context) {
        Fresco.initialize(context.getApplicationContext());
        return new FrescoImageLoader();
    }
}
