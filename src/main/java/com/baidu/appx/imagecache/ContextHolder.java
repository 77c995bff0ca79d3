// Stands in for the missing appx context holder: the running application.
package com.baidu.appx.imagecache;

import android.content.Context;

import com.welbelix.wangming.UIApplication;

public class ContextHolder {

    public static Context getContext() {
        return UIApplication.getApp();
    }
}
