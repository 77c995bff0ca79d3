// Stand-in for the WeChat SDK's factory; the handle it makes delivers to the stand-in WeChat's inbox.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
    private static final String WEIXIN = "com.tencent.mm";
    /** The stand-in WeChat: every request sent, oldest first. */
    public static final List<SendMessageToWX.Req> inbox = new ArrayList<SendMessageToWX.Req>();

    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            // The stand-in WeChat accepts any app.
            public boolean registerApp(String id) {
                return true;
            }

            // Only records the request; the real SDK hands it to the WeChat app.
            public boolean sendReq(SendMessageToWX.Req req) {
                inbox.add(req);
                return true;
            }

            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WEIXIN, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            public boolean openWXApp() {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(WEIXIN);
                if (intent == null)
                    return false;
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }
        };
    }
}
