/* Stand-in for FileDownloader (org.wlf.filedownloader): the download settings FileDownloader.init takes. */
package org.wlf.filedownloader;

import android.content.Context;

public class FileDownloadConfiguration {
    final String downloadDir;
    final int taskSize;
    final int retryTimes;
    final int connectTimeout;

    private FileDownloadConfiguration(Builder builder) {
        downloadDir = builder.downloadDir;
        taskSize = builder.taskSize;
        retryTimes = builder.retryTimes;
        connectTimeout = builder.connectTimeout;
    }

    public static class Builder {
        private String downloadDir;
        private int taskSize = 2;
        private int retryTimes = 0;
        private int connectTimeout = 15000;

        public Builder(Context context) {
            downloadDir = context.getExternalFilesDir(null) + "/file_downloader";
        }

        public Builder configFileDownloadDir(String dir) {
            downloadDir = dir;
            return this;
        }

        public Builder configDownloadTaskSize(int size) {
            taskSize = size;
            return this;
        }

        public Builder configRetryDownloadTimes(int times) {
            retryTimes = times;
            return this;
        }

        /**
         * Ignored in this stub; the real builder turns on the library's debug logging.
         */
        public Builder configDebugMode(boolean debug) {
            return this;
        }

        /** Milliseconds. */
        public Builder configConnectTimeout(int millis) {
            connectTimeout = millis;
            return this;
        }

        public FileDownloadConfiguration build() {
            return new FileDownloadConfiguration(this);
        }
    }
}
