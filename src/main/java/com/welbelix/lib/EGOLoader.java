/*
 * Loads files by URL through EGOCache, keyed by the URL's MD5, and downloads missing ones on a
 * cached thread pool. load answers at once from a cached file. Otherwise it starts at most one
 * EGODownloadTask per URL and records the observer. Observers are held through weak references, so
 * one that is garbage-collected is skipped. onDownloadComplete posts to a Handler built in the
 * constructor, so observer calls and the final map cleanup run on that Handler's looper thread.
 */
package com.welbelix.lib;

import android.os.Handler;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class EGOLoader {

    public interface EGOLoaderObserver {
        void onSuccess(String path);

        void onFailure(String error);
    }

    private Executor mTaskExecutor;
    /**
     * Per-URL observer lists; an entry is removed after notification or by cancelLoad(url).
     */
    private HashMap<String, ArrayList<WeakReference<EGOLoaderObserver>>> mObserverList;
    /**
     * Presence of a URL here is what isLoading reports; the entry lasts until onDownloadComplete
     * or cancelDownloadTask removes it.
     */
    private HashMap<String, EGODownloadTask> mDownloadTasks;
    private Handler mHandler;
    private static EGOLoader instance = null;

    public static EGOLoader sharedLoader() {
        if (instance == null) {
            synchronized (EGOLoader.class) {
                if (instance == null) {
                    instance = new EGOLoader();
                }
            }
        }
        return instance;
    }

    /**
     * new Handler() binds to the calling thread's looper, so the first sharedLoader call must come
     * from a thread that has one.
     */
    public EGOLoader() {
        mObserverList = new HashMap<String, ArrayList<WeakReference<EGOLoaderObserver>>>();
        mDownloadTasks = new HashMap<String, EGODownloadTask>();
        mHandler = new Handler();
    }

    /**
     * 加载文件，如果本地文件不存在，直接返回。
     *
     */
    public String loadImmediately(String url) {
        // Never downloads; returns null for an empty URL, an unknown cache path, or a path that is
        // missing or not a regular file.
        String path = null;
        if (url == null || url.length() == 0) {
            return null;
        }

        String key = EGOCache.MD5(url);
        path = EGOCache.sharedCache().getDataPath(key);
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.exists() || !file.isFile()) {
            path = null;
        }
        return path;
    }

    /**
     * 加载文件，如果本地文件不存在，回调通知。
     *
     */
    public void load(String url, EGOLoaderObserver observer) {

        if (url == null || url.length() == 0) {
            if (observer != null) {
                observer.onFailure("地址错误");
            }
            return;
        }
        String key = EGOCache.MD5(url);
        String path = EGOCache.sharedCache().getDataPath(key);
        // A null cache path is reported as a failure with the same message as an empty URL.
        if (path == null) {
            if (observer != null) {
                observer.onFailure("地址错误");
            }
            return;
        }

        File file = new File(path);
        if (file.exists() && file.isFile()) {
            if (observer != null) {
                observer.onSuccess(path);
            }
            return;
        }

        initExecutorsIfNeed();

        if (mTaskExecutor == null) {
            if (observer != null) {
                observer.onFailure("无法创建下载线程");
            }
            return;
        }

        // An active task for this URL means the observer is just added to the existing list rather
        // than starting a second download.
        if (isLoading(url)) {
            if (observer != null) {
                addObserver(url, observer);
            }
        } else {
            // create task
            EGODownloadTask task = new EGODownloadTask(url);
            // Registered before execute so a second load for the same URL sees it as loading.
            this.mDownloadTasks.put(url, task);

            mTaskExecutor.execute(task);
            if (observer != null) {
                addObserver(url, observer);
            }
        }
    }

    /**
     * The pool is created lazily, so a loader that only reads cached files starts no threads.
     */
    private void initExecutorsIfNeed() {
        // 当需要下载的时候才创建线程池
        if (mTaskExecutor == null) {
            mTaskExecutor = Executors.newCachedThreadPool();
        }
    }

    public boolean isLoading(String url) {
        return mDownloadTasks.containsKey(url);
    }

    private void removeObserver(String url, EGOLoaderObserver observer) {

        if (url == null || url.length() == 0 || observer == null) {
            return;
        }

        if (!mObserverList.containsKey(url)) {
            return;
        }
        final ArrayList<WeakReference<EGOLoaderObserver>> list = mObserverList.get(url);
        // Walks backward so removing an entry does not skip the next one.
        for (int i = list.size() - 1; i >= 0; --i) {
            WeakReference<EGOLoaderObserver> o = list.get(i);
            if (o == null) {
                continue;
            }
            if (o.get() == observer) {
                list.remove(i);
            }
        }
    }

    private void addObserver(String url, EGOLoaderObserver observer) {

        if (url == null || url.length() == 0 || observer == null) {
            return;
        }
        // Removing first keeps one registration per observer when load is called repeatedly.
        removeObserver(url, observer);

        if (mObserverList.containsKey(url)) {
            final ArrayList<WeakReference<EGOLoaderObserver>> list = mObserverList.get(url);
            list.add(new WeakReference<EGOLoader.EGOLoaderObserver>(observer));

        } else {
            ArrayList<WeakReference<EGOLoaderObserver>> list = new ArrayList<WeakReference<EGOLoaderObserver>>();
            list.add(new WeakReference<EGOLoader.EGOLoaderObserver>(observer));
            mObserverList.put(url, list);
        }
    }

    private void cancelDownloadTask(String url) {
        if (mDownloadTasks.containsKey(url)) {
            EGODownloadTask task = mDownloadTasks.get(url);
            task.cancelDownload();
            mDownloadTasks.remove(url);
        }
    }

    /**
     * Public method used to cancel loading.
     *
     */
    public void cancelLoad(String url, EGOLoaderObserver observer) {

        removeObserver(url, observer);

        // The download is cancelled only when no observers remain; with the task flag checked only
        // before the transfer, a running download still finishes and reports.
        if (!mObserverList.containsKey(url)
                || (mObserverList.containsKey(url) && mObserverList.get(url).size() == 0)) {
            cancelDownloadTask(url);
        }
    }

    /**
     * 取消全部的下载
     *
     */
    public void cancelAllLoad() {

        // Each URL with a task passes to cancelLoad(url), which drops only its observers. The
        // tasks keep running and their results reach no one.
        Set<String> keys = mDownloadTasks.keySet();
        if (keys != null && keys.size() > 0) {
            for (String str : keys) {
                if (str != null && str.length() > 0) {
                    cancelLoad(str);
                }
            }
        }
    }

    /**
     * Public method used to cancel loading of a particular URL.
     *
     */
    public void cancelLoad(String url) {

        if (mObserverList.containsKey(url)) {
            mObserverList.remove(url);
        }
    }

    /**
     * 表示已经数据下载完成了。
     */
    public void onDownloadComplete(final String url, final EGODownloadTask task, final boolean succ1) {
        // Posted to the Handler so observer callbacks and map changes happen on its looper thread,
        // not the worker thread.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                String strPath = null;
                boolean succ = succ1;
                if (succ) {
                    // Success is confirmed by checking that the cached file exists and is a
                    // regular file, so a reported success with no file becomes a failure.
                    strPath = EGOCache.sharedCache().getDataPath(EGOCache.MD5(url));
                    File file = new File(strPath);
                    if (file.exists() && file.isFile()) {
                        succ = true;
                    } else {
                        succ = false;
                    }
                }
                if (mObserverList.containsKey(url)) {
                    ArrayList<WeakReference<EGOLoaderObserver>> list = mObserverList.get(url);
                    // Observers are notified newest first, and any that were garbage-collected are
                    // skipped.
                    for (int i = list.size() - 1; i >= 0; --i) {
                        WeakReference<EGOLoaderObserver> o = list.get(i);
                        if (o == null) {
                            continue;
                        }
                        EGOLoaderObserver observer = o.get();
                        if (observer == null) {
                            continue;
                        }
                        if (succ) {
                            observer.onSuccess(strPath);
                        } else {
                            observer.onFailure("下载失败");
                        }
                    }
                    mObserverList.remove(url);
                }
                mDownloadTasks.remove(url);
            }
        });
    }
}
