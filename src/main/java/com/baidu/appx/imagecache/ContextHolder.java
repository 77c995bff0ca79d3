/*
 * Gives static access to the application Context that UIApplication.getApp() returns.
 */
package com.baidu.appx.imagecache;

import android.content.Context;

import com.welbelix.wangming.UIApplication;

public class ContextHolder {

    public static Context getContext() {
        return UIApplication.getApp();
    }
}
