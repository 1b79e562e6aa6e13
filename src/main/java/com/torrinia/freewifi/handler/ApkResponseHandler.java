/*
 * Receives an APK download into the local file BizUtil picks and mirrors its state in one
 * status-bar notification. The constructor posts a 0% notification, and onProgress, onSuccess and
 * onFailure each call updateNotification. That method rebuilds the notification under a fixed ID,
 * so every call replaces the previous one. While the download runs, a tap brings MainActivity
 * forward; once it completes, a tap opens the APK with the package installer.
 */
package com.torrinia.freewifi.handler;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.torrinia.freewifi.R;
import com.torrinia.freewifi.activity.MainActivity;
import com.torrinia.freewifi.util.BizUtil;

import java.io.File;

import org.apache.http.Header;

/**
 * 请求更新新版本的APK，或app进程在后台执行时，当前类生成通知栏进行通知；当APK下载完后，生成绑定Intent的通知。
 */
public class ApkResponseHandler extends FileAsyncHttpResponseHandler {

    private Context mContext = null;
    private NotificationManager mNotificationManager = null;
    private File targetFile = null;
    /**
     * Size given through setFileSize; it is used only when the download reports a total of 0.
     */
    private long fileSize = 0;

    private final String DOWNLOAD_FAIL; // 下载失败
    private final String DOWNLOAD_SUCCESS;  // 下载成功
    private final String DOWNLOAD_ING;  // 正在下载...

    public ApkResponseHandler(Context context) {
        super(context);
        mContext = context;
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // 初始化通知栏Title等信息
        DOWNLOAD_FAIL = context.getString(R.string.download_fail);
        DOWNLOAD_SUCCESS = context.getString(R.string.download_complete);
        DOWNLOAD_ING = context.getString(R.string.download_ing);
        // The strings above and targetFile are both read by updateNotification, so they have to be
        // set before the first call below; targetFile is also where getTargetFile tells the
        // library to write the download.
        targetFile = BizUtil.getLocalApkFile(context);
        // 更新通知
        updateNotification(0);
    }

    /**
     * 设置要下载的文件大小
     * @param fileSize
     */
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    @Override
    protected File getTargetFile() {
        return targetFile;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
        updateNotification(-1);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, File file) {
        updateNotification(100);
    }

    @Override
    public void onProgress(long bytesWritten, long totalSize) {
        // When the download reports a total of 0, the size from setFileSize takes its place; if
        // both are 0, progress stays at 50.
        if (totalSize == 0 && fileSize != 0) {
            totalSize = fileSize;
        }
        int progress = 50; // 强制提示
        if (bytesWritten < 0) {
            bytesWritten = 0;
        }
        if (totalSize > 0) {
            // The division is done in double before truncating: 512000 of 2048000 bytes gives
            // 51200000 / 2048000 = 25. When bytesWritten equals totalSize the result is 100, which
            // already shows the completed notification.
            progress = (int) ((double)bytesWritten * 100 / totalSize);
        }
        updateNotification(progress);
    }

    /**
     * @param progress < 0，则表示下载失败，0-99表示正在下载的进度，100表示下载已经完成
     */
    protected void updateNotification(int progress) {
        String content = DOWNLOAD_SUCCESS;
        int smallIcon = android.R.drawable.stat_sys_warning;
        boolean showProgress = false;

        // Negative means failure and shows 0%, 0 to 99 is an ongoing progress notification, and
        // 100 or more is clamped to 100 and marked complete; only the in-progress state sets
        // ongoing and turns auto-cancel off.
        if (progress < 0) {
            content = DOWNLOAD_FAIL;
            smallIcon = android.R.drawable.stat_sys_warning;
            progress = 0;
        } else if (progress < 100) {
            content = DOWNLOAD_ING;
            smallIcon = android.R.drawable.stat_sys_warning;
            showProgress = true;
        } else {
            content = DOWNLOAD_SUCCESS;
            smallIcon = android.R.drawable.stat_sys_warning;
            progress = 100;
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
        mBuilder.setContentTitle(mContext.getString(R.string.app_name));
        mBuilder.setSmallIcon(smallIcon);
        mBuilder.setTicker(content);
        mBuilder.setContentText(content);
        mBuilder.setContentInfo(progress + "%");
        mBuilder.setProgress(100, progress, false);
        mBuilder.setOngoing(showProgress);
        mBuilder.setAutoCancel(!showProgress);

        Intent intent = new Intent();
        // At 100 a tap opens the downloaded file with the APK MIME type; in every other state it
        // returns to MainActivity, clearing the activities above it.
        if (progress == 100) {
            // 设置绑定的意图
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(targetFile),
                    "application/vnd.android.package-archive");
        } else {
            intent.setClass(mContext, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 关键的一步，设置启动模式
        }
        PendingIntent pIntent = PendingIntent.getActivity(mContext, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pIntent);
        // 发起Notification
        Notification notification = mBuilder.build();
        mNotificationManager.notify(1234567890, notification);
    }
}
