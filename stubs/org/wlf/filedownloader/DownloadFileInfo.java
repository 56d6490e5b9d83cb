/* Stand-in for FileDownloader (org.wlf.filedownloader): one download's URL, target file and progress. */
package org.wlf.filedownloader;

import java.io.File;

/**
 * The real class also reports the file's name, its folder and the download status.
 */
public class DownloadFileInfo {
    private final String url;
    private final String fileDir;
    private final String fileName;
    volatile long downloadedSize;
    volatile long fileSize;
    volatile boolean completed;

    DownloadFileInfo(String url, String fileDir, String fileName) {
        this.url = url;
        this.fileDir = fileDir;
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return fileDir + File.separator + fileName;
    }

    public long getDownloadedSizeLong() {
        return downloadedSize;
    }

    public long getFileSizeLong() {
        return fileSize;
    }
}
