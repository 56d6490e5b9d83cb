/*
 * Stand-in for FileDownloader (org.wlf.filedownloader): real HTTP downloads with HttpURLConnection on worker threads
 * (as many as configDownloadTaskSize), retries, and status events on the main thread to every registered listener.
 * Downloads are remembered (in memory) by URL: detect() reports a finished one whose file is still there as
 * existing; start() resumes nothing but downloads again unless finished; reStart() downloads from scratch (a URL it
 * does not know yet is detected first and saved into the configured folder).
 */
package org.wlf.filedownloader;

import android.os.Handler;
import android.os.Looper;

import org.wlf.filedownloader.listener.OnDetectBigUrlFileListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener.FileDownloadStatusFailReason;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FileDownloader {
    private static FileDownloadConfiguration config;
    private static ExecutorService executor;
    private static final List<OnFileDownloadStatusListener> listeners = new CopyOnWriteArrayList<OnFileDownloadStatusListener>();
    private static final Map<String, DownloadFileInfo> infos = new ConcurrentHashMap<String, DownloadFileInfo>();

    private FileDownloader() {
    }

    public static synchronized void init(FileDownloadConfiguration configuration) {
        config = configuration;
        if (executor == null) {
            executor = Executors.newFixedThreadPool(Math.max(1, configuration.taskSize));
        }
    }

    public static void registerDownloadStatusListener(OnFileDownloadStatusListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregisterDownloadStatusListener(OnFileDownloadStatusListener listener) {
        listeners.remove(listener);
    }

    public static void detect(final String url, final OnDetectBigUrlFileListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                DownloadFileInfo known = infos.get(url);
                if (known != null && known.completed && new File(known.getFilePath()).exists()) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDetectUrlFileExist(url);
                        }
                    });
                    return;
                }
                try {
                    HttpURLConnection conn = open(url);
                    conn.setRequestMethod("HEAD");
                    if (conn.getResponseCode() / 100 != 2) {
                        throw new IOException("HTTP " + conn.getResponseCode());
                    }
                    final long size = conn.getContentLengthLong();
                    final String name = fileName(url, conn.getHeaderField("Content-Disposition"));
                    conn.disconnect();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDetectNewDownloadFile(url, name, config.downloadDir, size);
                        }
                    });
                } catch (final IOException e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDetectUrlFileFailed(url,
                                    new OnDetectBigUrlFileListener.DetectBigUrlFileFailReason(String.valueOf(e.getMessage()), e));
                        }
                    });
                }
            }
        });
    }

    public static void createAndStart(String url, String saveDir, String fileName) {
        DownloadFileInfo info = new DownloadFileInfo(url, saveDir, fileName);
        infos.put(url, info);
        download(info);
    }

    public static void start(String url) {
        DownloadFileInfo info = infos.get(url);
        if (info == null) {
            reStart(url);
        } else if (info.completed && new File(info.getFilePath()).exists()) {
            completed(info);
        } else {
            download(info);
        }
    }

    public static void reStart(final String url) {
        DownloadFileInfo info = infos.get(url);
        if (info != null) {
            new File(info.getFilePath()).delete();
            download(info);
            return;
        }
        detect(url, new OnDetectBigUrlFileListener() {
            @Override
            public void onDetectNewDownloadFile(String u, String fileName, String saveDir, long fileSize) {
                createAndStart(u, saveDir, fileName);
            }

            @Override
            public void onDetectUrlFileExist(String u) {
                start(u);
            }

            @Override
            public void onDetectUrlFileFailed(String u, DetectBigUrlFileFailReason failReason) {
                failed(new DownloadFileInfo(u, config.downloadDir, fileName(u, null)),
                        reason(u, (Exception) failReason.getCause()));
            }
        });
    }

    private static void download(final DownloadFileInfo info) {
        info.completed = false;
        info.downloadedSize = 0;
        each(new Event() {
            public void on(OnFileDownloadStatusListener l) {
                l.onFileDownloadStatusWaiting(info);
            }
        });
        final int retries = config.retryTimes;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (int attempt = 0; ; attempt++) {
                    try {
                        fetch(info);
                        completed(info);
                        return;
                    } catch (Exception e) {
                        if (attempt >= retries || e instanceof MalformedURLException) {
                            failed(info, reason(info.getUrl(), e));
                            return;
                        }
                        final int times = attempt + 1;
                        each(new Event() {
                            public void on(OnFileDownloadStatusListener l) {
                                l.onFileDownloadStatusRetrying(info, times);
                            }
                        });
                    }
                }
            }
        });
    }

    private static void fetch(final DownloadFileInfo info) throws IOException {
        each(new Event() {
            public void on(OnFileDownloadStatusListener l) {
                l.onFileDownloadStatusPreparing(info);
            }
        });
        HttpURLConnection conn = open(info.getUrl());
        if (conn.getResponseCode() / 100 != 2) {
            throw new IOException("HTTP " + conn.getResponseCode());
        }
        info.fileSize = conn.getContentLengthLong();
        info.downloadedSize = 0;
        each(new Event() {
            public void on(OnFileDownloadStatusListener l) {
                l.onFileDownloadStatusPrepared(info);
            }
        });
        File file = new File(info.getFilePath());
        file.getParentFile().mkdirs();
        long start = System.currentTimeMillis();
        long lastReport = 0;
        InputStream in = conn.getInputStream();
        // FileOutputStream truncates the file, so each attempt writes from the first byte and
        // drops what an earlier try saved; the real library resumes a partial file with an HTTP
        // Range request.
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                info.downloadedSize += n;
                long now = System.currentTimeMillis();
                boolean done = info.downloadedSize == info.fileSize;
                if (now - lastReport >= 300 || done) {
                    lastReport = now;
                    final float speed = info.downloadedSize / 1024f / Math.max(1, now - start) * 1000;
                    final long remaining = info.fileSize <= 0 || speed <= 0 ? -1
                            : (long) ((info.fileSize - info.downloadedSize) / 1024f / speed);
                    each(new Event() {
                        public void on(OnFileDownloadStatusListener l) {
                            l.onFileDownloadStatusDownloading(info, speed, remaining);
                        }
                    });
                }
            }
        } finally {
            out.close();
            in.close();
            conn.disconnect();
        }
        if (info.fileSize < 0) {
            info.fileSize = info.downloadedSize;
        }
    }

    private static void completed(final DownloadFileInfo info) {
        info.completed = true;
        each(new Event() {
            public void on(OnFileDownloadStatusListener l) {
                l.onFileDownloadStatusCompleted(info);
            }
        });
    }

    private static void failed(final DownloadFileInfo info, final FileDownloadStatusFailReason reason) {
        each(new Event() {
            public void on(OnFileDownloadStatusListener l) {
                l.onFileDownloadStatusFailed(info.getUrl(), info, reason);
            }
        });
    }

    private static FileDownloadStatusFailReason reason(String url, Exception e) {
        String type = e instanceof MalformedURLException ? FileDownloadStatusFailReason.TYPE_URL_ILLEGAL
                : e instanceof SocketTimeoutException ? FileDownloadStatusFailReason.TYPE_NETWORK_TIMEOUT
                : e instanceof IOException && String.valueOf(e.getMessage()).contains("ENOSPC")
                ? FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL
                : e instanceof IOException ? FileDownloadStatusFailReason.TYPE_NETWORK_DENIED
                : FileDownloadStatusFailReason.TYPE_UNKNOWN;
        return new FileDownloadStatusFailReason(url, String.valueOf(e.getMessage()), type, e);
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(config.connectTimeout);
        conn.setReadTimeout(Math.max(config.connectTimeout, 15000));
        return conn;
    }

    /** The name from Content-Disposition, else the last path segment of the URL. */
    private static String fileName(String url, String disposition) {
        if (disposition != null && disposition.contains("filename=")) {
            return disposition.substring(disposition.indexOf("filename=") + 9).replace("\"", "").trim();
        }
        String path = url.replaceFirst("[?#].*$", "");
        String name = path.substring(path.lastIndexOf('/') + 1);
        try {
            name = URLDecoder.decode(name, "UTF-8");
        } catch (Exception ignored) {
        }
        return name.length() == 0 ? "download" : name;
    }

    private interface Event {
        void on(OnFileDownloadStatusListener listener);
    }

    private static void each(final Event event) {
        post(new Runnable() {
            @Override
            public void run() {
                for (OnFileDownloadStatusListener l : listeners) {
                    event.on(l);
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
