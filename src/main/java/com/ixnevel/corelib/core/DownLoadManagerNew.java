/*
 * Each start abandons the previous batch: cleanAllTask pauses its listener and a fresh Listener
 * becomes mListener. Every callback first checks it is still mListener, so late events of an old
 * batch never touch the new count. mDone counts completions against mEntities.size(), and equality
 * ends the batch with a copy of the list. An error pauses the rest and reports once.
 */
package com.ixnevel.corelib.core;

import android.text.TextUtils;

import com.galnerex.mrouter.core.BuildConfigs;
import com.ixnevel.corelib.entity.FileDownloadEntity;
import com.ixnevel.corelib.utils.FileUtil;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads files through FileDownloader, each into its entity's folder under the last segment
 * of its URL (a URL without a scheme is on the data host). Reports each file, the count done, and
 * the end of the whole set; the first failure stops the rest.
 */
public class DownLoadManagerNew {
    /**
     * May be null; every report checks before calling.
     */
    private OnDownLoadCallback mCallBack;
    private final ArrayList<FileDownloadEntity> mEntities = new ArrayList<>();
    /**
     * Files completed in the current batch, reset to 0 on each start.
     */
    private int mDone;
    /**
     * The current batch's listener; null once the batch is stopped, finished or failed, which
     * silences its callbacks.
     */
    private FileDownloadListener mListener;

    /**
     * @param tag unused, kept for the callers' form
     */
    public DownLoadManagerNew(Object tag) {
    }

    /**
     * Set before starting, since an empty list reports completion inside the start call itself.
     */
    public void setDownloadCallBack(OnDownLoadCallback callBack) {
        mCallBack = callBack;
    }

    public void startDownloadTask(FileDownloadEntity entity) {
        List<FileDownloadEntity> list = new ArrayList<>();
        list.add(entity);
        startDownloadTask(list);
    }

    public void startDownloadTask(List<FileDownloadEntity> list) {
        // The old batch is paused before its entities are replaced.
        cleanAllTask();
        mEntities.clear();
        mEntities.addAll(list);
        mDone = 0;
        final FileDownloadListener listener = new Listener();
        mListener = listener;
        // An empty list finishes at once with an empty copy.
        if (mEntities.isEmpty()) {
            if (mCallBack != null) {
                mCallBack.downloadCompleted(new ArrayList<>(mEntities));
            }
            return;
        }
        for (FileDownloadEntity entity : mEntities) {
            String name = FileUtil.getFileNameByUrl(entity.getUrl());
            String dir = entity.getDir().endsWith(File.separator) ? entity.getDir() : entity.getDir() + File.separator;
            // The entity is the tag, so each callback can tell which file it is about.
            FileDownloader.getImpl().create(urlOf(entity.getUrl()))
                    .setPath(dir + name)
                    .setTag(entity)
                    .setListener(listener)
                    .start();
        }
    }

    public static String urlOf(String url) {
        // Full URLs pass unchanged; "/audio/a.mp3" loses its leading slash and becomes the data
        // host followed by "audio/a.mp3".
        if (TextUtils.isEmpty(url) || url.contains("://")) {
            return url;
        }
        return BuildConfigs.getInstance().getDataHost() + (url.startsWith("/") ? url.substring(1) : url);
    }

    /**
     * Stops every download of this manager; no callback follows.
     */
    public void cleanAllTask() {
        if (mListener != null) {
            // Pausing by listener stops every task of the batch, as they share it.
            FileDownloader.getImpl().pause(mListener);
            mListener = null;
        }
    }

    private class Listener extends FileDownloadListener {
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            if (mListener != this) {
                return;
            }
            // With three entities, the third completion reports progress 3 of 3 and then
            // downloadCompleted.
            mDone++;
            if (mCallBack != null) {
                mCallBack.downloadFilesSuccess((FileDownloadEntity) task.getTag());
                mCallBack.downloadProgress(mDone, mEntities.size());
            }
            if (mDone == mEntities.size()) {
                // Cleared before reporting, so nothing further of this batch is handled.
                mListener = null;
                if (mCallBack != null) {
                    mCallBack.downloadCompleted(new ArrayList<>(mEntities));
                }
            }
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            if (mListener != this) {
                return;
            }
            // The first failure pauses the others and clears mListener, so their errors are not
            // reported too.
            cleanAllTask();
            if (mCallBack != null) {
                // Type is always 0; String.valueOf turns a null message into "null".
                mCallBack.downloadFilesFailed(0, String.valueOf(e.getMessage()), (FileDownloadEntity) task.getTag());
            }
        }

        @Override
        protected void warn(BaseDownloadTask task) {
        }
    }

    public interface OnDownLoadCallback {
        void downloadFilesSuccess(FileDownloadEntity entity);

        void downloadFilesFailed(int type, String msg, FileDownloadEntity entity);

        void downloadCompleted(ArrayList<FileDownloadEntity> list);

        void downloadProgress(int done, int total);
    }
}
