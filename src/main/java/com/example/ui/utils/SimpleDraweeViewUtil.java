/*
 * Holds no state. One shared instance sets picture sources on Fresco drawee views, either from a
 * web address or from a drawable resource played through a new controller.
 */
package com.example.ui.utils;

import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.common.util.UriUtil;

/**
 * Loads pictures into Fresco views.
 */
public class SimpleDraweeViewUtil {

    private static final SimpleDraweeViewUtil sInstance = new SimpleDraweeViewUtil();

    public static SimpleDraweeViewUtil getinstance() {
        return sInstance;
    }

    /**
     * A picture from the net, filling the view's width.
     */
    public void loadWithMachParent(String url, SimpleDraweeView view) {
        // A null view or a null or empty address does nothing and leaves the previous picture in
        // place.
        if (view == null || TextUtils.isEmpty(url)) {
            return;
        }
        view.setImageURI(Uri.parse(url));
    }

    /**
     * An animated (or still) drawable resource; autoPlay starts the animation.
     */
    public void showGifPic(SimpleDraweeView view, @DrawableRes int drawableRes, boolean autoPlay) {
        if (view == null) {
            return;
        }
        // Builds a Fresco local-resource URI whose path is the resource id written in decimal.
        Uri uri = new Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME).path(String.valueOf(drawableRes)).build();
        // Passing the old controller lets Fresco reuse it. With autoPlay false, the animation does
        // not start on its own.
        view.setController(Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(autoPlay)
                .setOldController(view.getController())
                .build());
    }
}
