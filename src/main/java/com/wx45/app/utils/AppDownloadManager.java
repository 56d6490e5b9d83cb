/*
 * Downloads a file, such as an app update, through the FileDownloader library and mirrors its
 * progress in a system notification. downloadApk configures the library, restarts the download for
 * the URL and fetches the notification manager. resume registers the status listener that reacts
 * to download events. The listener shares the manager and notification fields with the instance.
 * Progress posts notification id 1 on a high-importance channel, completion installs a finished
 * apk through InstallUtil and clears the notification, and failure clears it and shows a toast.
 * The manager field is only assigned in downloadApk, so that must run before events arrive.
 */
package com.wx45.app.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.wx45.app.R;

import java.io.File;
import java.text.DecimalFormat;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloadConfiguration;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.simple.OnSimpleFileDownloadStatusListener;

public class AppDownloadManager {
    public static final String TAG = "AppDownloadManager";
    /**
     * Rebuilt on every progress event and posted under id 1, so each update replaces the previous
     * one.
     */
    private Notification notification;

    private NotificationManager manager;
    /**
     * Channel id and user-visible channel name used for the progress notification.
     */
    private final String MESSAGE_CHANNELID = "update.wx45.app.channe";
    private final String MESSAGE_CHANNELNAME = "更新消息";



    //应用的 Context：下载常比启动它的页面活得久，不持有页面（防止内存泄漏），页面回收后也可用
    private final Context context;

    public AppDownloadManager(Activity activity) {
        context = activity.getApplicationContext();
    }

    public void downloadApk(String url, String fileName, String description) {
        //初始化框架
        initDownload();
        FileDownloader.reStart(url);
         manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Android accepts a repeated channel id without creating a duplicate, so calling this on every
     * progress event keeps a single channel.
     */
    private void createNotificationChannel(String channelId, String channelName, int importance) {
        // 1 创建通知渠道对象
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        // 2 从系统服务中获取通知管理器
        NotificationManager systemService = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 3 创建渠道
        manager.createNotificationChannel(channel);
    }

    private void initDownload() {
        FileDownloadConfiguration.Builder builder = new FileDownloadConfiguration.Builder(context);

        // 配置下载文件缓存保存的文件夹
        builder.configFileDownloadDir(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Download");
        // 配置同时下载任务数量
        builder.configDownloadTaskSize(1);

        // 配置失败时尝试重试的次数
        builder.configRetryDownloadTimes(0);

        // 开启调试模式，方便查看日志等调试相关
        builder.configDebugMode(true);

        // 配置连接网络超时时间
        builder.configConnectTimeout(30);
        FileDownloader.init(builder.build());
    }

    public void cancel() {

    }


    /**
     * This must be called for the notification and install steps to run, since no other code here
     * registers the listener.
     */
    public void resume() {
        FileDownloader.registerDownloadStatusListener(mOnFileDownloadStatusListener);
    }

    private OnFileDownloadStatusListener mOnFileDownloadStatusListener =
            new OnSimpleFileDownloadStatusListener() {


                @Override
                public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
                    //已经准备好
                }

                @Override
                public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {
                    //准备中

                }

                @Override
                public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
                    //等待下载

                }


                @Override
                public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo,
                                                            float downloadSpeed, long remainingTime) {
                    // For example, 512000 of 1024000 bytes gives 0.5 * 100 = 50, formatted by "#"
                    // as "50" and shown as "已更新50%". A reported file size of 0 makes the quotient
                    // infinite or NaN.
                    String percent = new DecimalFormat("#")
                            .format(downloadFileInfo.getDownloadedSizeLong() / (double) downloadFileInfo.getFileSizeLong() * 100);

                    Log.i(TAG, "创建通知栏消息");
                    createNotificationChannel(MESSAGE_CHANNELID, MESSAGE_CHANNELNAME, NotificationManager.IMPORTANCE_HIGH);

                    notification = new NotificationCompat.Builder(context, MESSAGE_CHANNELID)
                            .setAutoCancel(true)
                            .setContentTitle("示例商店")
                            .setContentText("已更新" + percent + "%")
                            .setWhen(System.currentTimeMillis())
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                            .build();
                    // Assigning flags replaces the auto-cancel flag set by the builder with the
                    // ongoing flag alone. The notification therefore stays until the code cancels
                    // id 1.
                    notification.flags = Notification.FLAG_ONGOING_EVENT;

                    manager.notify(1, notification);


                }

                @Override
                public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {
                    //下载暂停

                }


                @Override
                public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {

                    // Only paths ending in "apk" are handed to the installer. Other files are kept
                    // and only the notification is cleared.
                    String filePath = downloadFileInfo.getFilePath();
                    //完成下载
                    if (filePath.endsWith("apk")) {
                        InstallUtil installUtil = new InstallUtil(context, filePath);
                        installUtil.install();
                    }

                    manager.cancel(1);

                }

                @Override
                public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason) {
                    String failType = failReason.getType();
                    String failUrl = failReason.getUrl();


                    // The failure types are told apart here, but every type ends the same way
                    // below: the notification is removed and a toast asks the user to reopen the
                    // app.
                    if (FileDownloadStatusFailReason.TYPE_URL_ILLEGAL.equals(failType)) {
                        //下载地址不合法
                    } else if (FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL.equals(failType)) {
                        //存空间不足

                    } else if (FileDownloadStatusFailReason.TYPE_NETWORK_DENIED.equals(failType)) {
                        //网络被禁止

                    } else if (FileDownloadStatusFailReason.TYPE_NETWORK_TIMEOUT.equals(failType)) {
                        //连接超时
                    }

                    Throwable failCause = failReason.getCause(); // 下载失败的原因Throwable
                    String failMsg = failReason.getMessage();//下载失败的原因

                    manager.cancel(1);
                    ToastUtils.showLong(context, "更新下载失败，请重新打开示例商店再试");
                }

                @Override
                public void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryTimes) {
                    //重试

                }
            };


}
