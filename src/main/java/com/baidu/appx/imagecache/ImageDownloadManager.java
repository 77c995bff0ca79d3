/*
 * Downloads images over HTTP into a cache directory one at a time and reports each result through
 * a callback. A call to download answers at once when the cached file already exists. Otherwise it
 * queues a task, and processNextTask copies the head task into the current-task fields, marks the
 * manager busy and starts a thread that opens the stream. callbackHandler then starts a second
 * thread that writes the file, and resultHandler or callbackHandler passes the outcome to
 * onTaskFinished. onTaskFinished clears the shared fields, drops the head of the queue and starts
 * the next task. The handlers use the looper of the thread that first calls getInstance, so
 * callbacks and queue changes happen on that thread.
 */
package com.baidu.appx.imagecache;

import android.os.Handler;
import android.os.Message;

import com.baidu.appx.util.HashUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageDownloadManager {

    /**
     * Evaluated once, when the class is first initialized; the trailing slash lets file names be
     * appended directly.
     */
    private static final String imageDirectory = FileUtil.getRootPath(ContextHolder.getContext()) + "/com.baidu.appx.images.downloads/";
    private DownloadCallback callback;

    private String currentUrl = null;
    private String currentSpecialName = null;
    private boolean busy = false;
    /**
     * FIFO of task maps. The head is the task in progress and is removed only in onTaskFinished,
     * so processNextTask always reads index 0.
     */
    private ArrayList<HashMap<String, Object>> taskQueue;
    private DownloadInputStream currentStream = null;

    /**
     * Second worker step: it writes the stream opened by streamRunnable to the cache path, then
     * reports success with an empty message whose obj is null.
     */
    private Runnable downloadRunnable = new Runnable() {

        public void run() {
            try {
                ImageDownloadManager.this.saveImage(ImageDownloadManager.this.currentStream, currentUrl);
                resultHandler.sendMessage(resultHandler.obtainMessage());
                return;
            } catch (IOException e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.obj = new Error("DownloadImageMng: IOException");
                callbackHandler.sendMessage(msg);
                return;
            }
        }
    };

    /**
     * Runs on the looper thread. A null obj means success, and the path is rebuilt from the
     * current fields, which stay set until onTaskFinished clears them.
     */
    private Handler resultHandler = new Handler() {

        public void handleMessage(Message msg) {
            if (msg.obj instanceof Error) {
                ImageDownloadManager.this.onTaskFinished((Error)msg.obj, null);
                return;
            } else {
                ImageDownloadManager.this.onTaskFinished(null, ImageDownloadManager.this.buildCachePath(currentUrl, currentSpecialName));
                return;
            }
        }
    };

    /**
     * First worker step. A malformed URL or non-200 reply leaves currentStream null; only an
     * exception is reported as an error here.
     */
    private Runnable streamRunnable = new Runnable() {

        public void run() {
            try {
                InputStream is = ImageDownloadManager.this.openImageStream(currentUrl);
                currentStream = is == null ? null : new DownloadInputStream(is);
                callbackHandler.sendEmptyMessage(0);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.obj = new Error("DownloadImageMng: getImageStream exception");
                callbackHandler.sendMessage(msg);
                return;
            }
        }
    };

    /**
     * An Error ends the task; any other message moves on to writing the file on a new thread.
     */
    private Handler callbackHandler = new Handler() {

        public void handleMessage(Message msg) {
            if (msg.obj instanceof Error) {
                ImageDownloadManager.this.onTaskFinished((Error)msg.obj, null);
                return;
            } else {
                new Thread(downloadRunnable).start();
                return;
            }
        }
    };

    public static ImageDownloadManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private ImageDownloadManager() {
    }

    public void download(String url, DownloadCallback callback) {
        download(url, null, callback);
    }

    /**
     * The cache check runs at call time, so two calls for the same uncached URL made before the
     * first finishes will each queue a download.
     */
    public void download(String url, String specialName, DownloadCallback callback) {
        if (url == null) {
            if (callback != null) {
                callback.onResult(new Error("DownloadImageMng: url cannot be empty!"), null, null);
            }
            return;
        }
        // buildCachePath needs a non-null url, which the check above guarantees.
        if (new File(buildCachePath(url, specialName)).exists()) {
            if (callback != null) {
                callback.onResult(null, url, buildCachePath(url, specialName));
            }
            return;
        } else {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("KEY_URL", url);
            hashMap.put("KEY_CALLBACK", callback);
            hashMap.put("KEY_SPECIAL_NAME", specialName);
            getTaskQueue().add(hashMap);
            processNextTask();
            return;
        }
    }

    /**
     * Matches by substring anywhere in the file name, so an empty string deletes every cached
     * file; a null argument makes String.contains throw.
     */
    public void removeCachedFiles(String special) {
        File root = new File(imageDirectory);
        File[] files = root.listFiles();
        for (int i = 0; files != null && i < files.length; ++i) {
            File file = files[i];
            if (!file.getName().contains(special)) continue;
            file.delete();
        }
    }

    private ArrayList<HashMap<String, Object>> getTaskQueue() {
        if (this.taskQueue == null) {
            this.taskQueue = new ArrayList<HashMap<String, Object>>();
        }
        return this.taskQueue;
    }

    /**
     * Cache path is directory + special prefix + hash of the URL + text after the last dot of the
     * URL's last segment. For example "a/b.png" with prefix "x" gives "x<hash>.png". A last segment
     * without a dot gives no extension; a dot in a query still yields that text as the extension.
     */
    private String buildCachePath(String url, String specialName) {
        String special = specialName != null && specialName.length() > 0 ? specialName : "";
        String fileName = HashUtil.hash(url.getBytes());
        // split drops trailing empty pieces, so a last segment "b.png." still yields ".png".
        String[] list = url.substring(url.lastIndexOf('/') + 1).split("\\.");
        String s = list.length >= 2 ? "." + list[list.length - 1] : "";
        return imageDirectory + special + fileName + s;
    }

    /**
     * Does nothing while busy; the next task starts from onTaskFinished once the current one ends.
     */
    private void processNextTask() {
        if (!this.busy && this.getTaskQueue().size() > 0) {
            HashMap<String, Object> hashMap = this.getTaskQueue().get(0);
            this.currentUrl = (String)hashMap.get("KEY_URL");
            this.currentSpecialName = (String)hashMap.get("KEY_SPECIAL_NAME");
            this.callback = (DownloadCallback)hashMap.get("KEY_CALLBACK");
            this.busy = true;
            new Thread(this.streamRunnable).start();
        }
    }

    /**
     * Returns null instead of throwing for a malformed URL or any status other than 200; only the
     * connect timeout of 5000 ms is set.
     */
    private InputStream openImageStream(String path) throws Exception {
        URL url;
        InputStream stream = null;
        try {
            url = new URL(path);
        } catch (Exception e1) {
            return stream;
        }
        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        conn.setConnectTimeout(5000);
        conn.setRequestMethod("GET");
        System.out.println("!!!!!!!!!!!!!!! url =" + url + " resonseCode = " + conn.getResponseCode());
        if (conn.getResponseCode() == 200) {
            stream = conn.getInputStream();
        } else {
            System.out.println("!!!!!!!!!!!!!!! connection fail");
        }
        return stream;
    }

    /**
     * mkdir creates only the last directory level. The name prefix comes from currentSpecialName
     * rather than a parameter.
     */
    private void saveImage(InputStream stream, String url) throws IOException {
        File dirFile = new File(imageDirectory);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        String savePath = this.buildCachePath(url, this.currentSpecialName);
        System.out.println("!!!!!!!!!!!!! path = " + savePath);
        FileUtil.writeStream(savePath, stream);
    }

    /**
     * The callback runs while busy is still true, so a download() call made inside it is queued
     * behind the finished head, which the removal below drops before the next task starts.
     */
    private void onTaskFinished(Error err, String path) {
        if (this.callback != null) {
            this.callback.onResult(err, this.currentUrl, path);
        }
        this.currentUrl = null;
        this.currentSpecialName = null;
        this.callback = null;
        this.busy = false;
        if (this.getTaskQueue().size() > 0) {
            this.getTaskQueue().remove(0);
        }
        this.processNextTask();
    }

    /**
     * The instance is created on the first getInstance call, which also fixes the looper the
     * handlers use.
     */
    private static class SingletonHolder {

        private static ImageDownloadManager INSTANCE = new ImageDownloadManager();

        private SingletonHolder() {
        }
    }
    
    /**
     * On failure error is set and path is null; a cache hit or a finished download gives a null
     * error and the file path.
     */
    public interface DownloadCallback {

        public void onResult(Error error, String url, String path);
    }

}
