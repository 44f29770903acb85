package com.ixnevel.corelib.utils;

import android.media.MediaMetadataRetriever;
import android.os.StatFs;
import android.text.TextUtils;

import com.galnerex.mrouter.core.NativeConfigs;

import java.io.File;

/**
 * Where the exercise audio lives: downloaded originals and recordings fetched by URL in the task
 * download folder (named after the URL's last segment), own recordings in the record folder
 * (named after the engine's token id).
 */
public class FileUtil {
    /**
     * Free space needed before a download: 100 MB.
     */
    private static final long MIN_FREE_BYTES = 100L * 1024 * 1024;

    public static String getFileNameByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String[] parts = url.split("/");
        return parts[parts.length - 1];
    }

    /**
     * The local copy of a file downloaded from url.
     */
    public static String getFileUrl(String url) {
        return getInteractiveCachePath(getFileNameByUrl(url));
    }

    /**
     * The local copy of an exercise's audio (its sound_eng_url).
     */
    public static String getAudioPath(String url) {
        return getFileUrl(url);
    }

    public static String getInteractiveCachePath(String fileName) {
        return NativeConfigs.getTaskDownloadPath() + fileName;
    }

    /**
     * The recording the speech engine made under this token id.
     */
    public static String getRecordPath(String tokenId) {
        return NativeConfigs.getTaskRecordPath() + tokenId + ".wav";
    }

    public static boolean fileIsExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /**
     * Length of an audio file in ms; 0 when it can't be read.
     */
    public static long getDuration(String path) {
        if (!fileIsExists(path)) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static boolean hasEnoughStorageSpace() {
        File dir = new File(NativeConfigs.getTaskDownloadPath());
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        if (dir == null) {
            return false;
        }
        StatFs statFs = new StatFs(dir.getPath());
        return statFs.getAvailableBytes() >= MIN_FREE_BYTES;
    }

    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }
}
