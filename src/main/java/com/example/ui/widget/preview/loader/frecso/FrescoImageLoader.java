package com.example.ui.widget.preview.loader.frecso;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The big-image viewer's loader over Fresco; making it initialises Fresco for every
 * SimpleDraweeView of the app.
 */
public class FrescoImageLoader {

    public static FrescoImageLoader with(Context context) {
        Fresco.initialize(context.getApplicationContext());
        return new FrescoImageLoader();
    }

    /**
     * The picture at url, whole and centred in the view.
     */
    public void loadImage(String url, SimpleDraweeView view) {
        view.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        view.setImageURI(Uri.parse(url));
    }
}
