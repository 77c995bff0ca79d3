/*
 * Holds one IWXAPI handle and builds share requests for it: each send method packs an image, emoji
 * or webpage into a WXMediaMessage, wraps it in a SendMessageToWX.Req with a timestamp transaction
 * and a scene, and passes it to the API. regWeixin must run first to create mWeixin. Three send
 * methods use the handle without a null check, while the other three skip sending when it is null.
 * Every send method overwrites the public lastMessage code just before sending, so it reflects
 * only the latest share.
 */
package com.welbelix.lib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.welbelix.wangming.R;
import com.welbelix.wangming.UIApplication;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXEmojiObject;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public class WeixinManager {
    public IWXAPI mWeixin;
    public int lastMessage;

    private static WeixinManager instance = null;

    /**
     * Checks again inside the class lock so that two callers racing on first use do not both
     * construct an instance.
     */
    public static WeixinManager sharedManager() {
        if (instance == null) {
            synchronized (WeixinManager.class) {
                if (instance == null)
                    instance = new WeixinManager();
            }
        }
        return instance;
    }

    private WeixinManager() {

    }

    /**
     * Creates the API handle from the given context and registers the app id; mWeixin stays null
     * until this runs.
     */
    public void regWeixin(Context context) {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        mWeixin = WXAPIFactory.createWXAPI(context, "YOUR_WEIXIN_APP_ID", true);

        // 将该app注册到微信
        mWeixin.registerApp("YOUR_WEIXIN_APP_ID");
    }

    /**
     * Returns the installed package's versionName, or null when the package is missing or the
     * lookup throws for any reason.
     */
    public static String getWeixinVersion(Context cx)
    {
        String result=null;
        String packageName = "com.tencent.mm";
        try
        {
            PackageInfo info = cx.getPackageManager().getPackageInfo(packageName,0);
            result  =info .versionName;
        }
        catch(Throwable e)
        {

        }
        return result;
    }

    /**
     * Shares a local image file with thumbnail bytes, title and description supplied by the
     * caller; sets lastMessage to 210.
     */
    public void sendImageReqToWeixin(String filepath, byte[] thum,String title,String desc) {

        WXMediaMessage msg = new WXMediaMessage();
        msg.thumbData = thum;
        msg.title = title;
        msg.description = desc;
        WXImageObject imageObj = new WXImageObject();
        imageObj.imagePath = filepath;
        msg.mediaObject = imageObj;

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        // WXSceneSession sends to a single chat, while sendImageReqToSquare below uses the
        // timeline scene.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        req.transaction = String.valueOf(System.currentTimeMillis());
        // 调用api接口发送数据到微信
        lastMessage = 210;
        mWeixin.sendReq(req);
    }

    /**
     * Matches sendImageReqToWeixin except for the timeline scene and lastMessage code 211.
     */
    public void sendImageReqToSquare(String filepath, byte[] thum,String title,String desc) {

        WXMediaMessage msg = new WXMediaMessage();
        msg.thumbData = thum;
        msg.title = title;
        msg.description = desc;
        WXImageObject imageObj = new WXImageObject();
        imageObj.imagePath = filepath;
        msg.mediaObject = imageObj;

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        req.transaction = String.valueOf(System.currentTimeMillis());
        // 调用api接口发送数据到微信
        lastMessage = 211;
        mWeixin.sendReq(req);
    }
    /**
     * Returns false before regWeixin has run rather than calling through a null handle.
     */
    public boolean isWeixinInstalled() {
        if (mWeixin == null)
            return false;
        return mWeixin.isWXAppInstalled();
    }
    /**
     * Shares a webpage link with a caller-supplied thumbnail and text, always to the timeline;
     * sets lastMessage to 201.
     */
    public void sendWebReqToWeixi(String url,byte[] thum,String title,String desc)
    {
        WXMediaMessage msg = new WXMediaMessage();
        msg.thumbData = thum;
        msg.title = title;
        msg.description = desc;
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl =url;
        msg.mediaObject = webpage;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        req.transaction = String.valueOf(System.currentTimeMillis());
        // 调用api接口发送数据到微信
        lastMessage = 201;
        mWeixin.sendReq(req);
    }

    /**
     * Builds the thumbnail by decoding the whole file as a Bitmap; if decoding or sending throws,
     * the error is logged and nothing is sent.
     */
    public void sendImageToWeixin(boolean isToTimeline, String localFile) {
        try {
        WXMediaMessage msg = new WXMediaMessage();

        Bitmap bitmap = BitmapFactory.decodeFile(localFile);
        msg.setThumbImage(bitmap);
        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(localFile);

        msg.mediaObject = imgObj;
        SendMessageToWX.Req req = new SendMessageToWX.Req();

        req.message = msg;
        // Only the timeline case sets a scene; the other case keeps the Req's default scene value,
        // and lastMessage 401 or 402 records which case ran.
        if (isToTimeline) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            lastMessage = 401;
        } else
        {
            lastMessage = 402;
        }
        req.transaction = String.valueOf(System.currentTimeMillis());
        if (mWeixin != null)
            mWeixin.sendReq(req);
        }catch(Throwable e)
        {
            Log.e("error", e.toString());
        }
    }

    /**
     * Follows the same flow as sendImageToWeixin but with a WXEmojiObject and no try/catch, so a
     * decode or send failure reaches the caller.
     */
    public void sendEmotionToWeixin(boolean isToTimeline, String localFile) {

        WXMediaMessage msg = new WXMediaMessage();

        Bitmap bitmap = BitmapFactory.decodeFile(localFile);
        msg.setThumbImage(bitmap);
        WXEmojiObject imgObj = new WXEmojiObject();
        imgObj.setEmojiPath(localFile);

        msg.mediaObject = imgObj;
        SendMessageToWX.Req req = new SendMessageToWX.Req();

        req.message = msg;
        if (isToTimeline) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            lastMessage = 401;
        } else
        {
            lastMessage = 402;
        }
        req.transaction = String.valueOf(System.currentTimeMillis());
        if (mWeixin != null)
            mWeixin.sendReq(req);
    }

    /**
     * Shares a URL with a fixed title, a fixed description and the launcher icon as thumbnail,
     * choosing the scene and 401/402 code the same way as the two methods above.
     */
    public void sendWebRequestToWeixi(boolean isToTimeline, String url) {

        WXMediaMessage msg = new WXMediaMessage();
        Bitmap bmp = BitmapFactory.decodeResource(UIApplication.getApp().getResources(), R.drawable.ic_launcher);

        msg.setThumbImage(bmp);
        msg.title = "疯狂猜电影";
        msg.description = "这个电影略有些眼熟，谁能帮我猜一下";

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        msg.mediaObject = webpage;
        SendMessageToWX.Req req = new SendMessageToWX.Req();

        req.message = msg;
        if (isToTimeline) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            lastMessage = 401;
        } else
        {
            lastMessage = 402;
        }
        req.transaction = String.valueOf(System.currentTimeMillis());
        if (mWeixin != null)
            mWeixin.sendReq(req);
    }

    /**
     * Prefixes the current time with the type when one is given; e.g. "img" at 1000 ms gives
     * "img1000", and null gives "1000".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    /**
     * Does nothing until regWeixin has created the handle.
     */
    public void openWXApp() {
        if (mWeixin != null)
            mWeixin.openWXApp();
    }
}
