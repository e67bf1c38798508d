/*
 * Handles a push broadcast by routing its mac and index extras to PushRecordActivity. onReceive
 * first asks isRunningForeground, which compares the top task's activity class name from
 * getTopActivityName with the package name from getPackageName. In the foreground it updates an
 * open PushRecordActivity in place, drops the push while LoginActivity is current, or starts
 * PushRecordActivity. In the background it uses the current activity tracked by AppManager, or,
 * with none, starts the app's launch intent carrying the same extras.
 */
package com.rallador.rec.receiver;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.rallador.rec.ui.LoginActivity;
import com.rallador.rec.ui.PushRecordActivity;
import com.rallador.rec.utils.AppManager;

import java.util.List;

/**
 * description：推送消息接收
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String mac = intent.getStringExtra("mac");
        // A missing index extra reads as 0.
        int socketIndex = intent.getIntExtra("index", 0);
        if (isRunningForeground(context)) {
            Activity activity = AppManager.getInstance().currentActivity();
            if (activity instanceof LoginActivity) {
                // The push is dropped while the login screen is current; nothing is started or
                // updated.
                return;
            }
            if (activity instanceof PushRecordActivity) {
                ((PushRecordActivity) activity).initPushStatus(mac, socketIndex);
            } else {
                Intent intentPush = new Intent(context, PushRecordActivity.class);
                intentPush.putExtra("mac", mac);
                intentPush.putExtra("index", socketIndex);
                if (activity != null) {
                    // Launching from an activity keeps PushRecordActivity in that activity's task,
                    // so no NEW_TASK flag is needed.
                    activity.startActivity(intentPush);
                } else {
                    // The receiver's context is not an activity, and Android requires NEW_TASK to
                    // start an activity from such a context.
                    intentPush.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentPush);
                }
            }
        } else {
            // 后台，启动App
            if (AppManager.getInstance() != null) {
                Activity activity = AppManager.getInstance().currentActivity();
                if (activity != null) {
                    if (activity instanceof PushRecordActivity) {
                        ((PushRecordActivity) activity).initPushStatus(mac, socketIndex);
                    } else {
                        Intent intentPush = new Intent(activity, PushRecordActivity.class);
                        intentPush.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intentPush.setAction(Intent.ACTION_VIEW);
                        intentPush.addCategory(Intent.CATEGORY_DEFAULT);
                        intentPush.putExtra("mac", mac);
                        intentPush.putExtra("index", socketIndex);
                        // Started from the receiver context, hence the NEW_TASK flag added above;
                        // the activity is only used to build the component.
                        context.startActivity(intentPush);
                    }
                } else {
                    // With no tracked activity, the app's launcher entry is started in a new task,
                    // and the mac and index extras are put on that launch intent too.
                    Intent launchIntent = context.getPackageManager()
                            .getLaunchIntentForPackage(getPackageName(context));
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    launchIntent.putExtra("mac", mac);
                    launchIntent.putExtra("index", socketIndex);
                    context.startActivity(launchIntent);
                }
            }
        }
    }

    /**
     * 判断App处理前台还是后台状态
     *
     * @param context
     * @return
     */
    public boolean isRunningForeground(Context context) {
        String currentPackageName = getPackageName(context);
        String topActivityClassName = getTopActivityName(context);
        // Prefix match: with package com.rallador.rec, a top class
        // com.rallador.rec.ui.PushRecordActivity counts as foreground, while a null name from an
        // empty task list counts as background.
        if (currentPackageName != null && topActivityClassName != null && topActivityClassName.startsWith(currentPackageName)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取位于最前面的activity
     *
     * @param context
     * @return
     */
    public String getTopActivityName(Context context) {
        String topActivityClassName = null;
        ActivityManager activityManager = (ActivityManager) (context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE));
        // Asks for at most one task, the most recent; null is returned if the list comes back null
        // or empty.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
            ComponentName topActivity = runningTaskInfos.get(0).topActivity;
            topActivityClassName = topActivity.getClassName();
        }
        return topActivityClassName;
    }

    /**
     * 获取包名
     *
     * @param context
     * @return
     */
    public String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 启动App
     *
     * @param context
     */
    public void startAPP(Context context) {
        // Unlike the background branch of onReceive, adds no flags and no extras.
        Intent launchIntent = context.getPackageManager()
                .getLaunchIntentForPackage(getPackageName(context));
        context.startActivity(launchIntent);
    }
}
