/*
 * Adjusts an activity's status bar in two ways: it can make the bar transparent with the content
 * laid out beneath it, or switch the bar's icons between dark and light.
 */
package com.welbelix.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class DisplayUtil {

    /**
     * Draws the content under a transparent status bar (API 21+).
     */
    public static void setStatusBarTransparent(Activity a) {
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        Window w = a.getWindow();
        // This flag must be set before setStatusBarColor takes effect, because the window then
        // draws the system bar backgrounds itself.
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(Color.TRANSPARENT);
        View d = w.getDecorView();
        // The layout flags are ORed into the current ones, so any visibility flags that are
        // already set stay in place.
        d.setSystemUiVisibility(d.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * Dark status bar icons when dark is true (API 23+); other flags are kept.
     */
    public static void setStatusBarDark(Activity a, boolean dark) {
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        View d = a.getWindow().getDecorView();
        int flags = d.getSystemUiVisibility();
        // LIGHT_STATUS_BAR means dark icons on a light bar, and clearing it with & ~ leaves every
        // other bit untouched.
        d.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
