/*
 * Fetches a remote JSON config in the background, caches a few of its values in UserDefaults, and
 * answers later queries from that cache. updateConfig downloads the file into the app directory,
 * reads it back, and stores the "kInReview" flag and the two recommend strings. recommandDesc,
 * recommandUrl and inReview read only the stored values, so they return defaults until a download
 * has finished. Any failure during download or parsing is swallowed, and earlier stored values
 * stay as they were.
 */
package com.welbelix.lib;

import android.os.AsyncTask;

import com.welbelix.wangming.UIApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class RemoteManager {
    private static final String RECOMMAND_URL = "RECOMMAND_URL2";
    private static final String RECOMMAND_DESC = "RECOMMAND_DESC2";
    private static RemoteManager _instance = null;

    /**
     * Creates the shared instance on first call; it holds no state of its own because every value
     * lives in UserDefaults.
     */
    public static RemoteManager sharedManager() {
        if (_instance == null) {
            _instance = new RemoteManager();
        }
        return _instance;
    }

    /**
     * Returns an empty string until updateConfig has stored a description.
     */
    public String recommandDesc() {
        return UserDefaults.standardUserDefaults().stringForKey(RECOMMAND_DESC, "");
    }

    public String recommandUrl() {
        return UserDefaults.standardUserDefaults().stringForKey(RECOMMAND_URL, "");
    }

    public void updateConfig() {

        // The AsyncTask keeps the network and file work off the UI thread; its result is always
        // true and onPostExecute is empty, so callers get no signal of success or failure.
        AsyncTask<Void, Void, Boolean> albumTask = new AsyncTask<Void, Void, Boolean>() {
            //用户执行耗时操作的方法
            @Override
            protected Boolean doInBackground(Void... params) {
                Boolean result = true;
                try {
                    // Each run overwrites the same config.json and then reads it back from disk
                    // instead of using the download directly.
                    String filename = UIApplication.mAppPath + "config.json";
                    FileHelper.download("https://cdn.example/config/android/" + UIApplication.getApp().getPackageName() + "2.json", filename);
                    String json = FileHelper.readFileAsString(filename);

                    if (json != null) {
                        Map<String, Object> dic = JsonHelper.toMap(json);

                        // The recommend keys are read only inside this branch, so a config without
                        // "inreview" changes nothing at all.
                        if (dic.containsKey("inreview")) {
                            List<String> versions = (List<String>) dic.get("inreview");
                            // The flag becomes "1" when the list holds the running app version or
                            // the wildcard "*", so ["1.2", "*"] matches every version; otherwise
                            // it becomes "0".
                            if (versions.contains(UIApplication.getApp().getVersion()) || versions.contains("*")) {
                                UserDefaults.standardUserDefaults().setObject("kInReview", "1");
                            } else {
                                UserDefaults.standardUserDefaults().setObject("kInReview", "0");
                            }
                            if (dic.containsKey(RECOMMAND_URL)) {
                                UserDefaults.standardUserDefaults().setObject(RECOMMAND_URL, (String) dic.get(RECOMMAND_URL));
                            }
                            if (dic.containsKey(RECOMMAND_DESC)) {
                                UserDefaults.standardUserDefaults().setObject(RECOMMAND_DESC, (String) dic.get(RECOMMAND_DESC));
                            }
                        }
                    }
                } catch (Throwable ex) {

                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean hasUpdate) {
            }
        };
        albumTask.execute();

    }

    /**
     * Returns false once more than 7 whole days have passed since a fixed start date; e.g. 8 days
     * and 3 hours truncates to diff 8, giving false. Before that it returns false only when the
     * stored flag is exactly "0", so a flag that was never fetched counts as true.
     */
    public boolean inReview() {
        Date beginDate = getDate("2017-05-08");
        Date endDate = new Date();
        Long diff = (endDate.getTime() - beginDate.getTime()) / 3600 / 24 / 1000;
        if (diff > 7)
            return false;
        String inReview = UserDefaults.standardUserDefaults().objectForKey("kInReview");
        if (inReview != null && inReview.compareTo("0") == 0)
            return false;
        return true;
    }

    /**
     * Parses a yyyy-MM-dd string with the default time zone and returns null when parsing fails.
     */
    public Date getDate(String strings) {
        Date date = null;

        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            date = formatter.parse(strings);
        } catch (Exception e) {
        }
        return date;
    }
}
