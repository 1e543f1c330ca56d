package com.flyco.systembar;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Stand-in for FlycoSystemBar, which no registry serves: a translucent status bar over a view of the colour.
 */
public class SystemBarHelper {

    public static void tintStatusBar(Activity activity, int statusBarColor) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        View bar = new View(activity);
        bar.setBackgroundColor(statusBarColor);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(bar, ViewGroup.LayoutParams.MATCH_PARENT, activity.getResources().getDimensionPixelSize(id));
    }
}
