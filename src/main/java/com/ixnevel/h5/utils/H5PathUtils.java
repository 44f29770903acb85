package com.ixnevel.h5.utils;

import android.net.Uri;

import com.galnerex.mrouter.core.BuildConfigs;

/**
 * Addresses of the web pages, files under files/h5/ of the app's data host.
 */
public class H5PathUtils {

    private static String base() {
        return BuildConfigs.getInstance().getDataHost() + "files/h5/";
    }

    /**
     * The details page of the exam with this id.
     */
    public static String h5ExamDetails(String id) {
        return base() + "exam_details.html?id=" + Uri.encode(id);
    }

    /**
     * A page a web page asked to open next: a full address as it is, a path under files/h5/.
     */
    public static String h5NextUrl(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return base() + (url.startsWith("/") ? url.substring(1) : url);
    }

    /**
     * The common-problems page.
     */
    public static String h5CommonProblem() {
        return base() + "faq.html";
    }
}
