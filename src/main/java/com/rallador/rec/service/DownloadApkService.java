/*
 * Downloads the app package for the version name passed in the start intent's "obj" extra, and
 * shows a custom progress notification while it runs. onStartCommand resets progress, posts the
 * notification and starts a worker thread. The download callback refreshes the notification and
 * posts a DownloadEvent on the bus in steps of at least five percent. At 100 percent, or on error,
 * it cancels the notification and stops the service. finishPercent and the notification fields are
 * written both from onStartCommand and from that callback.
 */
package com.rallador.rec.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.rallador.rec.MApplication;
import com.rallador.rec.R;
import com.rallador.rec.bus.BusProvider;
import com.rallador.rec.bus.DownloadEvent;
import com.rallador.rec.netlib.api.RecHttpApi;
import com.rallador.rec.netlib.util.HttpUtils;

/**
 * 此服务负责下载所选apk的工作.
 * 在通知栏上有直观的进度反馈条.
 *
 */
public class DownloadApkService extends Service {

    private static final int DOWNLOAD_SUCCESS = 0; //下载成功
    private static final int DOWNLOAD_PROGRESS = 1; //下载进度
    private static final int DOWNLOAD_FAILED = 2; //下载失败

    /**
     * Every notify and cancel uses this one id, so each start replaces the single notification
     * instead of adding another.
     */
    private static final int NOTIFICATION_ID = 1415926;

    private Notification notification;
    private NotificationManager notificatonMananger;
    private RemoteViews views;

    /**
     * Last progress shown, from 0 to 100; an update is pushed only when progress reaches this
     * value plus 5.
     */
    private int finishPercent = 0;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            // Reset so a download started later counts its five-percent steps from zero.
            finishPercent = 0;

            String versionName = intent.getStringExtra("obj");

            views = new RemoteViews(getPackageName(), R.layout.layout_download_apk); //notificaiton View 创建
            notification = new Notification();
            notification.icon = android.R.drawable.stat_sys_download;
            notification.tickerText = getResources().getString(R.string.app_download_ticker);
            notification.when = System.currentTimeMillis();
            notification.contentView = views;

            notificatonMananger = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificatonMananger.notify(NOTIFICATION_ID, notification); //显示通知栏

            updateNotificationProgress(); //更新通知栏当前的下载进度

            //下载文件
            DownloadFileTask task = new DownloadFileTask(versionName);
            Thread t = new Thread(task);
            t.start();
        }

        // On a restart with a null intent the block above is skipped, so no download starts.
        return START_STICKY;  //服务被系统杀死，则以null参数重新以START状态运行此服务
    }

    /**
     * 更新通知的进度条.
     */
    private void updateNotificationProgress() {
        views = new RemoteViews(getPackageName(), R.layout.layout_download_apk);
        views.setImageViewResource(R.id.bugu_download_image, R.drawable.icon);
        views.setTextViewText(R.id.bugu_download_text,
                getResources().getString(R.string.app_download_percent) + finishPercent + "%");
        views.setProgressBar(R.id.bugu_download_progress, 100,
                finishPercent, false);

        notification.contentView = views;
        notificatonMananger.notify(NOTIFICATION_ID, notification);
    }

    /**
     * 下载文件的后台线程.
     */
    class DownloadFileTask implements Runnable {

        private String lastVersionName;
        private DownloadEvent event;

        public DownloadFileTask(String versionName) {
            this.lastVersionName = versionName;
            if (event == null) {
                event = new DownloadEvent();
            }
        }

        @Override
        public void run() {
            // With version name 1.2 the file saved is lumitek-1.2.apk in the app's apk directory;
            // a null extra yields lumitek-null.apk.
            String fileName = "lumitek-" + lastVersionName + ".apk";
            String savePath = MApplication.getInstance().getApkDir().getAbsolutePath();
            RecHttpApi.getInstance().downloadAppFile("lumitek", lastVersionName, fileName, savePath, new HttpUtils.DownLoadFileCallback() {
                @Override
                public void onSuccess(int progress) {
                    event.setProgress(progress);
                    // Throttle: starting from finishPercent 0, progress 3 is skipped and 5 updates
                    // the notification and posts. Then 7 is skipped until progress reaches 10. The
                    // single event object is reused and always carries the latest progress.
                    if (progress - finishPercent >= 5) {
                        finishPercent = progress;
                        updateNotificationProgress();
                        BusProvider.getInstance().post(event);
                    }
                    // At 100 the event is posted again only if the throttle branch did not already
                    // reach 100. After 97 the step to 100 is only 3, so no post happens above and
                    // this branch sends the final event. After 95 the step is 5, so the branch
                    // above posts and this one does not.
                    if (progress == 100) {
                        if (finishPercent != 100) {
                            BusProvider.getInstance().post(event);
                        }
                        notificatonMananger.cancel(NOTIFICATION_ID);
                        stopSelf();
                    }
                }

                @Override
                public void onError(String str) {
                    super.onError(str);
                    Toast.makeText(DownloadApkService.this, getResources().getString(R.string.app_download_fail), Toast.
                            LENGTH_SHORT).show();
                    notificatonMananger.cancel(NOTIFICATION_ID);
                    stopSelf();
                }
            });
        }
    }
}
