package br.com.elmevan.yzzii.chat;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.format.DateUtils;

import java.util.List;

public class Util {

    /**
     * The message time relative to now, such as "5 minutes ago".
     */
    public static CharSequence getTimeAgo(long time, Context context) {
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
    }

    /**
     * True when the top activity of the top running task belongs to this app.
     */
    public static boolean isMyApplicationTaskOnTop(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return false;
        }
        ComponentName topActivity = tasks.get(0).topActivity;
        return topActivity != null && topActivity.getPackageName().equals(context.getPackageName());
    }
}
