/*
 * Tests of RemoteManager's config download. They cover storing config.json, setting kInReview from
 * the inreview version list, the recommendation URL and description, and the recommendation alert.
 * That alert is expected on the start after the config arrives and not again. flagAfterConfig
 * serves one test JSON in place of the config file and puts the original bytes back afterwards.
 */
package com.welbelix.wangming;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.welbelix.lib.RemoteManager;
import com.welbelix.lib.UserDefaults;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Files;
import java.nio.file.Path;

public class RemoteConfigTest extends AppTest {
    static final String DESC = "推荐一款好玩的头像应用，快来试试吧！";

    @Test
    public void configIsStoredAndItsRecommendationOpensOnceOnTheNextStart() throws Exception {
        launch();
        // The config arrives asynchronously, so the test waits until the description is set before
        // checking what was stored.
        assertTrue(waitFor(() -> DESC.equals(RemoteManager.sharedManager().recommandDesc())));
        assertTrue(file("config.json").isFile());
        assertEquals("0", UserDefaults.standardUserDefaults().objectForKey("kInReview"));
        assertEquals("http://cdn.example/app.html", RemoteManager.sharedManager().recommandUrl());
        // No recommendation alert appears on the start that fetched the config. It appears once on
        // the next start, and a third start adds none.
        assertEquals(0, alertsSaying(DESC).size());
        launch();
        assertEquals(1, alertsSaying(DESC).size());
        launch();
        assertEquals(1, alertsSaying(DESC).size());
    }

    @Test
    public void inreviewListSetsTheFlagAndAConfigWithoutItChangesNothing() throws Exception {
        assertEquals("1", flagAfterConfig("{\"inreview\": [\"*\"]}"));
        assertEquals("0", flagAfterConfig("{\"inreview\": [\"2.0\"]}"));
        assertEquals("1", flagAfterConfig("{\"inreview\": [\"1.0\"], \"RECOMMAND_URL2\": \"http://a\"}"));
        assertEquals("1", flagAfterConfig("{\"RECOMMAND_URL2\": \"http://b\"}"));
        assertEquals("http://a", RemoteManager.sharedManager().recommandUrl());
        // The review window closed 7 days after its start date, whatever the flag says.
        assertFalse(RemoteManager.sharedManager().inReview());
    }

    /** Serves json as the app's config, runs updateConfig to its end and reads kInReview. */
    private static String flagAfterConfig(String json) throws Exception {
        Path config = Path.of("stubs/server/data/config/com.welbelix.wangming2.json");
        byte[] real = Files.readAllBytes(config);
        // The executor queues updateConfig's AsyncTask work until runAll, which runs before the
        // flag is read.
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        try {
            Files.write(config, json.getBytes(UTF_8));
            RemoteManager.sharedManager().updateConfig();
            executor.runAll();
        } finally {
            // The original config bytes are restored in finally, so a failed step still leaves the
            // served file as it was for later tests.
            Files.write(config, real);
        }
        return UserDefaults.standardUserDefaults().objectForKey("kInReview");
    }
}
