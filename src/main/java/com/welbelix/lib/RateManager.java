/*
 * Shows a dialog asking the user to rate the app. A shared counter decides how often it appears.
 * updateRate raises a stored counter on each call and shows the dialog on every fourth call, but
 * not once the current version has been stored as rated. Accepting the prompt awards points,
 * records the version and opens the market listing.
 */
package com.welbelix.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.welbelix.wangming.UIApplication;

public class RateManager {
    /**
     * Lazy singleton with no locking, so it should be used from one thread.
     */
    static RateManager _instance = null;

    public static RateManager sharedManager() {
        if (_instance == null) {
            _instance = new RateManager();
        }
        return _instance;
    }

    public void rateMe(final Activity a) {

        final String ver = UIApplication.getApp().getVersion();

        Dialog dialog = new AlertDialog.Builder(a).setMessage("亲，快来五星好评吧")
                .setPositiveButton("现在就去", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Points are awarded and the version is recorded before the market
                            // intent starts, so the version counts as rated even when no market
                            // app handles it.
                            PointManager.awardPoints(100);
                            UserDefaults.standardUserDefaults().setObject("comment_version", ver);
                            Intent intent=new Intent("android.intent.action.VIEW",Uri.parse("market://details?id=com.example.app"));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            a.startActivity(intent);
                        } catch (ActivityNotFoundException e) {

                        }
                    }
                }).setNegativeButton("下一次", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        dialog.show();
    }
    
    public void updateRate(Activity a) {
        String ver = UIApplication.getApp().getVersion();
        String str = UserDefaults.standardUserDefaults().objectForKey("comment_version");
        int cc = UserDefaults.standardUserDefaults().intForKey("comment_cc", 0);
        // The count is stored even when the version has already been rated.
        cc ++;
        UserDefaults.standardUserDefaults().setObject("comment_cc", "" + cc);
        if (str != null && str.compareTo(ver) == 0) {
            return;
        }
        // Fires on counts 3, 7, 11 and so on: a stored 2 becomes 3, and 3 % 4 == 3.
        if (cc % 4 == 3) {
            rateMe(a);
        }
    }
}
