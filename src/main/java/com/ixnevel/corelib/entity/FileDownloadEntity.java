package com.ixnevel.corelib.entity;

/**
 * One file to download: a tag, its URL and the folder it goes to.
 */
public class FileDownloadEntity {

    private String mTag;
    private String mUrl;
    private String mDir;

    public void setFileDownloadInfo(String tag, String url, String dir) {
        mTag = tag;
        mUrl = url;
        mDir = dir;
    }

    public String getTag() {
        return mTag;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getDir() {
        return mDir;
    }
}
