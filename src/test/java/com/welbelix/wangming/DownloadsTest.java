/*
 * Tests ImageDownloadManager and WeixinManager. The callback cb records each call's error and path
 * in got, and waitFor idles the main looper until the expected number of calls has arrived. The
 * tests check that a fetched image lands in the cache and can be removed, and that a URL without
 * an extension still downloads without error. They also check that failing URLs report errors
 * without blocking later ones, that a cached URL answers at once, and that each WeixinManager send
 * records its message code, scene and media kind.
 */
package com.welbelix.wangming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;

import com.baidu.appx.imagecache.ImageDownloadManager;
import com.tencent.mm.sdk.openapi.SendMessageToWX.Req;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.welbelix.lib.WeixinManager;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class DownloadsTest extends AppTest {
    /**
     * Each entry is {error, path}; the URL argument u is not kept.
     */
    final List<Object[]> got = new ArrayList<>();
    final ImageDownloadManager.DownloadCallback cb = (e, u, p) -> got.add(new Object[] { e, p });

    @Test
    public void downloadFetchesIntoTheCache() throws Exception {
        ImageDownloadManager.getInstance().download("http://pic.sogou.com/img/0.png", cb);
        assertTrue(waitFor(() -> got.size() == 1));
        File f = new File((String) got.get(0)[1]);
        // Decoding the saved file proves it is a real image, 400 pixels wide.
        assertEquals(400, BitmapFactory.decodeFile(f.getPath()).getWidth());
        // removeCachedFiles is given the file's name, not the URL or the full path.
        ImageDownloadManager.getInstance().removeCachedFiles(f.getName());
        assertFalse(f.exists());
        // a path without an extension: the only dot is in the host name
        ImageDownloadManager.getInstance().download("http://pic.sogou.com/pics?query=a&start=0", cb);
        assertTrue(waitFor(() -> got.size() == 2));
        // A null error here means the download succeeded even though the URL has no file
        // extension.
        assertNull(got.get(1)[0]);
    }

    @Test
    public void errorsLetTheQueueGoOnAndCachedUrlsAnswerAtOnce() throws Exception {
        ImageDownloadManager m = ImageDownloadManager.getInstance();
        // A missing image, an unreachable host and a good image are queued back to back, and the
        // callbacks are checked in that same order.
        m.download("http://pic.sogou.com/img/9999.png", cb);
        m.download("http://nohost.example/1.png", cb);
        m.download("http://pic.sogou.com/img/1.png", cb);
        assertTrue(waitFor(() -> got.size() == 3));
        assertNotNull(got.get(0)[0]);
        assertNotNull(got.get(1)[0]);
        assertNull(got.get(2)[0]);
        // The URL is already cached, so the callback runs before download returns and the count
        // reaches 4 without any waiting.
        m.download("http://pic.sogou.com/img/1.png", cb);
        assertEquals(4, got.size());
        // The answer gives the same cached path as the first fetch.
        assertEquals(got.get(2)[1], got.get(3)[1]);
    }

    @Test
    public void weixinSendsCarryKindSceneAndCode() throws Exception {
        File png = file("w.png");
        // Writes a small real PNG into the app path so that each send has an image file to read.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        String p = png.getPath();
        WeixinManager w = WeixinManager.sharedManager();
        // Registration with the application happens before any send.
        w.regWeixin(app);
        w.sendImageToWeixin(false, p);
        // Each send is checked right after it, because sent reads the newest inbox entry and
        // lastMessage, and the next send overwrites both.
        sent(402, Req.WXSceneSession, WXImageObject.class);
        w.sendImageToWeixin(true, p);
        sent(401, Req.WXSceneTimeline, WXImageObject.class);
        w.sendImageReqToWeixin(p, null, "", "");
        sent(210, Req.WXSceneSession, WXImageObject.class);
        w.sendImageReqToSquare(p, null, "", "");
        sent(211, Req.WXSceneTimeline, WXImageObject.class);
        w.sendWebReqToWeixi("http://cdn.example/", null, "", "");
        sent(201, Req.WXSceneTimeline, WXWebpageObject.class);
        // Five sends give exactly five requests, so none was dropped or duplicated.
        assertEquals(5, WXAPIFactory.inbox.size());
    }

    private void sent(int code, int scene, Class<?> kind) {
        Req r = WXAPIFactory.inbox.get(WXAPIFactory.inbox.size() - 1);
        assertEquals(code, WeixinManager.sharedManager().lastMessage);
        assertEquals(scene, r.scene);
        assertTrue(kind.isInstance(r.message.mediaObject));
    }
}
