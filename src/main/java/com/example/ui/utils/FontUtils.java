package com.example.ui.utils;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * English text in a Times New Roman style face (the system serif face).
 */
public class FontUtils {

    public static void setTimesNewRomanTypeFace(TextView textView) {
        if (textView != null) {
            textView.setTypeface(Typeface.SERIF);
        }
    }
}
