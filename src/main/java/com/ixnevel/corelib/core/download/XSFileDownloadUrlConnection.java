/*
 * Supplies FileDownloader with connections: a Creator keeps one configuration and builds a new
 * XSFileDownloadUrlConnection for each URL the downloader asks for, and the connection hands the
 * URL and configuration straight to the library's HttpURLConnection-based parent.
 */
package com.ixnevel.corelib.core.download;

import com.liulishuo.filedownloader.connection.FileDownloadConnection;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import java.io.IOException;

/**
 * FileDownloader's connection over HttpURLConnection, made by its Creator with the given timeouts
 * and proxy.
 */
public class XSFileDownloadUrlConnection extends FileDownloadUrlConnection {

    public XSFileDownloadUrlConnection(String url, FileDownloadUrlConnection.Configuration configuration)
            throws IOException {
        super(url, configuration);
    }

    public static class Configuration extends FileDownloadUrlConnection.Configuration {
    }

    public static class Creator implements FileDownloadHelper.ConnectionCreator {

        private final FileDownloadUrlConnection.Configuration mConfiguration;

        public Creator(FileDownloadUrlConnection.Configuration configuration) {
            mConfiguration = configuration;
        }

        @Override
        public FileDownloadConnection create(String url) throws IOException {
            // Each call opens a fresh connection, and all of them get the same configuration
            // object passed to the constructor.
            return new XSFileDownloadUrlConnection(url, mConfiguration);
        }
    }
}
