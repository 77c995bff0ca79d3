/*
 * Downloads one URL on an executor thread into a temporary file named by the URL's MD5, hands that
 * file to EGOCache, and reports the result to EGOLoader. Cancellation is a flag checked only
 * before the download begins. Once the transfer has started it runs to the end.
 */
package com.welbelix.lib;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class EGODownloadTask implements Runnable {

    public String strUrl = null;
    /**
     * Read only at the top of run, so setting it mid-transfer does not stop the copy.
     */
    public boolean cancelled = false;

    public EGODownloadTask(String url) {
        this.strUrl = url;
    }

    /**
     * Cancel the download
     *
     */
    public void cancelDownload() {
        this.cancelled = true;
    }

    /**
     * 下载文件
     */
    @Override
    public void run() {
        // A cancelled task still reports completion, as a failure, so the loader drops its entry.
        if (this.cancelled) {
            EGOLoader.sharedLoader().onDownloadComplete(this.strUrl, this, false);
            return;
        }
        Log.i("start download", this.strUrl);

        String tmpFilePath = Environment.getExternalStorageDirectory() + "/qianming/search/tmp";
        File file = new File(tmpFilePath);
        // A plain file at the directory path would block mkdirs, so it is deleted first.
        if (file.exists() && file.isFile()) {
            file.delete();
        }
        if (!file.exists())
            file.mkdirs();
        
        String key = EGOCache.MD5(this.strUrl);
        tmpFilePath = tmpFilePath + "/" + key;
        boolean succ = downFiletoDecive(this.strUrl, tmpFilePath);
        Log.i("end download", this.strUrl);
        if (succ) {
            // Success now also depends on EGOCache accepting the temporary file under the same MD5
            // key.
            succ = EGOCache.sharedCache().putFile(key, tmpFilePath);
        }

        EGOLoader.sharedLoader().onDownloadComplete(this.strUrl, this, succ);
    }

    /**
     * Returns false for an empty URL or file name, or for any exception; it overwrites an existing
     * file and copies in 1024-byte chunks.
     */
    public static boolean downFiletoDecive(String url, String filename) {
        if (url == null || url.length() <= 0) {
            return false;
        }
        if (filename == null || filename.length() <= 0) {
            return false;
        }
        FileOutputStream outStream = null;
        HttpURLConnection c = null;
        try {
             URL u =  new URL(url);
             c = (HttpURLConnection)u.openConnection();
             c.setConnectTimeout(30000);
             c.setRequestMethod("GET");
             c.connect();

             File file = new File(filename);
             if (file.exists() && file.isFile()) {
                 file.delete();
             }
             outStream = new FileOutputStream(new File(filename));

             InputStream input = c.getInputStream();
             byte[] data = new byte[1024];
             int temp;
             while ((temp=input.read(data))!=-1) {
                 outStream.write(data,0,temp);
             }
             outStream.flush();
             outStream.close();
             input.close();
             c.disconnect();

        } catch (Exception e) {
              e.printStackTrace();
              // c or outStream is still null if the failure happened before it was opened; the
              // inner catch swallows that case.
              try {
                 c.disconnect();
                 outStream.flush();
                 outStream.close();
              } catch (Exception e1) {
              }
              return false;
        }
        return true;
    }
}
