/*
 * Reads whole assets and files as UTF-8 strings, writes strings out as UTF-8, and downloads a URL
 * into a file through FileUtil.writeStream. Both readers go through read, which takes an entire
 * stream as one Scanner token.
 */
package com.welbelix.lib;

import android.content.Context;

import com.baidu.appx.imagecache.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class FileHelper {

    /**
     * Returns null when the asset is missing.
     */
    public static String getFromAssets(String name, Context context) {
        try {
            return read(context.getAssets().open(name));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Returns null when the file is missing.
     */
    public static String readFileAsString(String path) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        return read(new FileInputStream(file));
    }

    public static void writeFileAsString(String path, String text) throws IOException {
        // The file is created or truncated, and the finally block closes it even when the write
        // throws.
        FileOutputStream out = new FileOutputStream(path);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    public static void download(String url, String path) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // For an HTTP error status, getInputStream throws IOException before writeStream is
        // called, so no file is opened in that case.
        FileUtil.writeStream(path, c.getInputStream());
    }

    private static String read(InputStream in) {
        // The \A delimiter matches only at the start of input, so next() returns the whole stream
        // as one token. An empty stream has no token and yields an empty string.
        Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
        String text = s.hasNext() ? s.next() : "";
        // Closing the Scanner also closes the stream it reads from.
        s.close();
        return text;
    }
}
