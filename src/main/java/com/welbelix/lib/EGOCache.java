/*
 * A lazily created single cache that maps string keys, such as the hashes from MD5(), to file
 * paths in one folder under external storage, and moves files into that folder.
 */
package com.welbelix.lib;

import android.os.Environment;

import com.baidu.appx.util.HashUtil;

import java.io.File;

public class EGOCache {
    private static EGOCache _instance = null;
    private String folder = Environment.getExternalStorageDirectory() + "/qianming/search/cache";

    public static EGOCache sharedCache() {
        if (_instance == null) {
            _instance = new EGOCache();
        }
        return _instance;
    }

    public static String MD5(String s) {
        // The string is hashed through its bytes in the platform default charset.
        return HashUtil.hash(s.getBytes());
    }

    /**
     * Returns null for a null or empty key.
     */
    public String getDataPath(String key) {
        if (key == null || key.length() == 0) {
            return null;
        }
        return folder + "/" + key;
    }

    /**
     * Moves the file at srcPath into the cache under key.
     */
    public boolean putFile(String key, String srcPath) {
        // The folder and any missing parents are created first. The key must be non-empty, since
        // getDataPath returns null otherwise, and renameTo reports a failed move by returning
        // false rather than throwing.
        new File(folder).mkdirs();
        return new File(srcPath).renameTo(new File(getDataPath(key)));
    }
}
