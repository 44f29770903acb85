package com.ixnevel.corelib.utils;

import android.text.TextUtils;

/**
 * Numbers read from the server's texts; text that is no number reads as 0.
 */
public class XSNumberFormatUtils {

    public static double stringFormatDouble(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The whole part: "85.5" gives 85.
     */
    public static int stringFormatInt(String value) {
        return (int) stringFormatDouble(value);
    }

    public static float stringFormatFloat(String value) {
        return (float) stringFormatDouble(value);
    }

    /**
     * How many digits follow the decimal point: "85.25" gives 2, "85" gives 0.
     */
    public static int getNumberDecimalDigits(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        int dot = value.trim().indexOf('.');
        return dot < 0 ? 0 : value.trim().length() - dot - 1;
    }
}
