/*
 * One shared list of activities. BaseActivity adds itself in onCreate and removes itself in
 * onDestroy, so getActivityListSize counts screens that are still alive.
 */
package com.telvolio.webapp.manage;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ScreenManager {
    private static final ScreenManager sScreenManager = new ScreenManager();
    /**
     * Not synchronized; the callers shown all run in activity lifecycle methods on the main
     * thread.
     */
    private final List<Activity> mActivityList = new ArrayList<>();

    public static ScreenManager getScreenManager() {
        return sScreenManager;
    }

    public void pushActivity(Activity activity) {
        mActivityList.add(activity);
    }

    public void popActivity(Activity activity) {
        mActivityList.remove(activity);
    }

    public int getActivityListSize() {
        return mActivityList.size();
    }
}
