/*
 * Tests EGOLoader using Obs, which records the path or error that its callbacks receive. Two loads
 * of one URL must both succeed with the same file while only one "start download" log entry
 * appears. A URL that fails must report an error and no path.
 */
package com.welbelix.wangming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welbelix.lib.EGOLoader;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

public class EgoLoaderTest extends AppTest {
    static class Obs implements EGOLoader.EGOLoaderObserver {
        String path, error;

        public void onSuccess(String p) {
            path = p;
        }

        public void onFailure(String e) {
            error = e;
        }
    }

    @Test
    public void twoLoadsShareOneDownload() throws Exception {
        String url = "http://pic.sogou.com/img/1.png";
        Obs a = new Obs(), b = new Obs();
        EGOLoader.sharedLoader().load(url, a);
        EGOLoader.sharedLoader().load(url, b);
        assertTrue(waitFor(() -> a.path != null && b.path != null));
        assertEquals(a.path, b.path);
        assertTrue(new File(a.path).isFile());
        // Entries with this log tag count the actual fetches, so exactly one means the second load
        // joined the first instead of downloading again.
        assertEquals(1, ShadowLog.getLogsForTag("start download").size());
    }

    @Test
    public void failedDownloadReportsFailure() throws Exception {
        Obs a = new Obs();
        EGOLoader.sharedLoader().load("http://pic.sogou.com/img/9999.png", a);
        assertTrue(waitFor(() -> a.error != null));
        assertNull(a.path);
    }
}
