/*
 * Downloads an APK update in the background and opens the package installer for it. onStartCommand
 * reads the URL and expected length from the intent, then startDownload starts a worker thread
 * running downApkRunnable and shows an ongoing notification. The thread streams the file to a temp
 * path and reports to mHandler on the main thread: what 1 carries the percent, 0 means the stream
 * ended, and 2 means failure. On completion, the temp file is renamed to its final path and passed
 * to installApk. The service then stops itself.
 */
package com.galrilix.fruitstar;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import com.galrilix.core.service.BaseService;
import com.galrilix.core.util.FileUtil;
import com.galrilix.core.util.PermissionUtil;
import com.galrilix.core.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * 【类功能说明】 后台下载更新
 *
 */

public class UpdateService extends BaseService {
    //取一个包唯一的NOTIFY ID
    private static final int NOTIFY_MSG_ID = 0;
    /**
     * Its MD5 names both the temp and the final file, so the same URL always maps to the same two
     * paths.
     */
    private String apkUrl;
    /**
     * Starts as the temp path and switches to the final path only after a successful rename.
     */
    private String saveFileName;
    /**
     * Expected size from the caller; the download starts only when the server's Content-Length
     * equals it.
     */
    private int fileLength;
    private Notification notification;
    private NotificationCompat.Builder builder;
    private NotificationManager notificationManager;
    /**
     * Loop guard for the download thread: cleared by startDownload and set when the stream ends or
     * fails, which ends the read loop.
     */
    private boolean canceled;
    private Context context;
    private Thread downLoadThread;
    /**
     * A no-argument Handler binds to the looper of the thread that creates the service, here the
     * main thread. The worker thread therefore hands all notification and install work to it
     * through messages.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent;
            PendingIntent pend;
            switch (msg.what) {
                case 1:
                    int progress = msg.arg1;
                    // A value over 100 arises only if more bytes arrive than the expected length;
                    // it is treated as completion.
                    if (progress <= 100) {
                        // Updates the builder from setUpNotification in place; because
                        // NOTIFY_MSG_ID is reused, the same notification row changes instead of a
                        // new one appearing.
                        builder.setProgress(100, progress, false);
                        builder.setContentText("下载进度：" + progress + "%");
                        notification = builder.build();
                        notifyShow();
                    } else {
                        handleComplete();
                    }
                    break;
                case 0:
                    handleComplete();
                    break;
                case 2:
                    //发生异常了
                    intent = new Intent();
                    pend = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    // Replaces the builder, so the ongoing progress notification with the same id
                    // becomes a dismissible failure notice.
                    builder = new NotificationCompat.Builder(context, FMessageReceiver.CHANNEL_ID)
                            .setContentTitle("下载失败")
                            .setContentText("apk下载失败，请检查网络连接")
                            .setPriority(Notification.PRIORITY_DEFAULT)
                            .setDefaults(Notification.DEFAULT_VIBRATE)
                            .setContentIntent(pend)
                            .setAutoCancel(true)
                            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.login_logo)) // 设置下拉列表中的图标(大图标)
                            .setSmallIcon(R.drawable.icon_notificationbar_logo);
                    notification = builder.build();
                    notifyShow();
                    stopSelf();
                    break;
                case 3:
                    //如果权限不允许了
                    intent=new Intent();
                    pend=PendingIntent.getActivity(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
                    builder = new NotificationCompat.Builder(context, FMessageReceiver.CHANNEL_ID)
                            .setContentTitle("下载失败")
                            .setContentText("请检测软件的sd卡读写权限再重试")
                            .setPriority(Notification.PRIORITY_DEFAULT)
                            .setDefaults(Notification.DEFAULT_VIBRATE)
                            .setContentIntent(pend)
                            .setAutoCancel(true)
                            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.login_logo)) // 设置下拉列表中的图标(大图标)
                            .setSmallIcon(R.drawable.icon_notificationbar_logo);
                    notification = builder.build();
                    notifyShow();
                    stopSelf();
                    break;

            }

        }
    };

    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // True while no download is running.
        canceled = true;
        context = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        apkUrl = intent.getStringExtra("apkUrl");
        // Defaults to 0 when absent; the server must then report exactly 0 or the download fails
        // after its retries.
        fileLength = intent.getIntExtra("fileLength", 0);
        //取MD5值作为文件名
        saveFileName = FileUtil.getApkFileTempPath(StringUtil.md5(apkUrl));
        startDownload();
        return super.onStartCommand(intent, flags, startId);
    }

    private void startDownload() {
        canceled = false;
        // The thread starts before the notification exists. Its messages wait in the main-thread
        // queue until this method has returned, so setUpNotification always runs before any
        // progress is handled.
        downloadApk();
        setUpNotification();
    }

    /**
     * 通知栏
     */
    private void setUpNotification() {
        builder = new NotificationCompat.Builder(context, FMessageReceiver.CHANNEL_ID)
                .setTicker("开始下载")
                .setContentTitle("正在下载...")
                .setWhen(System.currentTimeMillis())
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.login_logo)) // 设置下拉列表中的图标(大图标)
                .setSmallIcon(R.drawable.icon_notificationbar_logo);
        notification = builder.build();
        notifyShow();

    }

    //显示通知
    private void notifyShow() {
        // Every notification from this service shares one id, so each call replaces the previous
        // one.
        notificationManager.notify(NOTIFY_MSG_ID, notification);
    }

    /**
     * 下载完成处理
     */
    private void handleComplete() {
        notificationManager.cancel(NOTIFY_MSG_ID);
        //修改名称正式名称
        String apkFileName = FileUtil.getApkFilePath(StringUtil.md5(apkUrl));
        // If the rename fails, the installer is not opened and the file keeps its temp name.
        if (FileUtil.renameTo(saveFileName, apkFileName)) {
            //如果重命名成功了，才能安装
            saveFileName = apkFileName;
            installApk();
        }
        // Stops whether or not the rename succeeded.
        stopSelf();
    }

    /**
     * 安装apk
     */
    private void installApk() {
        //安装包准备好，先检查权限
        if (!PermissionUtil.hasTakePhotoPermission(context)) {
            // Only requests the permission and does not wait for the answer; the install continues
            // with the current state.
            PermissionUtil.applyPhotoPermission(context);
        }
        File file = new File(saveFileName);
        // Returns without any notice when the renamed file is missing.
        if (!file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        /*7.0及以上通过FileProvider提供文件*/
        if (Build.VERSION.SDK_INT > 23) {
            Uri contentUri = FileProvider.getUriForFile(context, "com.galrilix.fruitstar.provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
        }
        // Started from the application context, which is why NEW_TASK is set above.
        UpdateService.this.getApplicationContext().startActivity(intent);
    }

    /**
     * 下载apk文件
     */
    private void downloadApk() {
        downLoadThread = new Thread(downApkRunnable);
        downLoadThread.start();
    }

    /**
     * 下载apk
     */
    private Runnable downApkRunnable = new Runnable() {
        @Override
        public void run() {
            HttpsURLConnection conn = null;
            InputStream ins = null;
            FileOutputStream fos = null;
            try {
                URL url = new URL(apkUrl);
                conn = (HttpsURLConnection) url.openConnection();
                conn.connect();
                // getContentLength gives -1 when the server sends no length, so such a response
                // never matches the default expected size of 0.
                int length = conn.getContentLength();
                //如果获取的不对，尝试三次
                int counter = 0;
                // Example: if fileLength is 5000 and the server keeps reporting 4999, the counter
                // goes 1, 2, 3 across three reconnects. The fourth mismatch finds the counter at
                // 3, sends message 2 and ends the thread, after four connections in all.
                while (length != fileLength) {
                    if (counter >= 3) {
                        mHandler.sendEmptyMessage(2);
                        return;
                    }
                    counter++;
                    conn = (HttpsURLConnection) url.openConnection();
                    conn.connect();
                    length = conn.getContentLength();
                }
                ins = conn.getInputStream();
                File file = new File(saveFileName);
                if (file.exists()) {
                    // deleteOnExit does not delete now. An existing file is instead truncated when
                    // the FileOutputStream opens it.
                    file.deleteOnExit();
                }
                file.createNewFile();
                fos = new FileOutputStream(file);
                int count = 0;
                byte buf[] = new byte[1024];
                int lastProgress = 0;
                do {
                    int numRead = ins.read(buf);
                    count += numRead;
                    //计算进度条的当前位置
                    int progress = (int) (((float) count / length) * 100);
                    // 更新进度条
                    if (progress > lastProgress) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = 1;
                        msg.arg1 = progress;
                        mHandler.sendMessage(msg);
                        lastProgress = progress;
                    }
                    // The end check comes before the write, so -1 is never passed to write.
                    if (numRead <= 0) {
                        // 下载完成通知安装
                        mHandler.sendEmptyMessage(0);
                        canceled = true;
                        break;
                    }
                    fos.write(buf, 0, numRead);
                } while (!canceled);
                // The finally block closes the streams again, which covers the error path.
                fos.close();
                ins.close();
            } catch (Exception e) {
                canceled = true;
                // Any failure, including the ClassCastException raised when a plain http URL
                // yields a non-HTTPS connection, reports failure through message 2.
                mHandler.sendEmptyMessage(2);
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (ins != null) {
                        ins.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (conn != null) {
                    // Only the last connection opened is disconnected here.
                    conn.disconnect();
                }
            }
        }
    };
}
