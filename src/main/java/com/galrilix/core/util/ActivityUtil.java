package com.galrilix.core.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public class ActivityUtil {

    /** Whether the activity is the top activity of the app's foreground task. */
    public static boolean isTopActivity(Activity activity) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            // No task information: an activity that is not finishing counts as on top.
            return !activity.isFinishing();
        }
        ComponentName top = tasks.get(0).topActivity;
        return top.getClassName().equals(activity.getClass().getName());
    }
}
