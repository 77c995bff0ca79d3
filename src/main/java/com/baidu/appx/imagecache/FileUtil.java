/*
 * Gives the path of the app's private files directory and copies a stream into a file.
 */
package com.baidu.appx.imagecache;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    public static String getRootPath(Context context) {
        // This is the absolute path of the app-private files directory, with no trailing separator
        // appended.
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Copies the stream into the file and closes both; a null stream is an error.
     */
    public static void writeStream(String path, InputStream in) throws IOException {
        if (in == null) {
            throw new IOException("no stream to save");
        }
        // The output is opened only after the null check, so a null stream never creates or
        // truncates the file.
        FileOutputStream out = new FileOutputStream(path);
        try {
            byte[] buf = new byte[4096];
            int n;
            // Each pass writes only the n bytes just read, so a short final read leaves no stale
            // buffer bytes in the file.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
