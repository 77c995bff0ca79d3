/*
 * Robolectric tests of the main screen. They cover start-up data and the app folder, and the
 * five-tab bar, where the chosen tab shows its own fragment and recolours its label and icon. They
 * also check the state after the activity is recreated, the rating prompt's start counting and
 * points reward, and the settings page. Each tab check goes through assertTabSelected, which walks
 * all five tabs.
 */
package com.welbelix.wangming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welbelix.lib.RateManager;
import com.welbelix.lib.UserDefaults;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;

public class MainActivityTest extends AppTest {
    /**
     * Message of the rating alert, passed to alertsSaying to count how many rating alerts were
     * shown.
     */
    static final String RATE = "亲，快来五星好评吧";
    /**
     * These parallel arrays are indexed by tab position, so entry i of each belongs to tab i. All
     * six must keep the same order and hold five entries, because assertTabSelected loops over 0
     * to 4.
     */
    static final String[] TAGS = { "wangming", "design", "sig", "search", "setting" };
    static final int[] TABS = { R.id.tab0, R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4 };
    static final int[] TEXTS = { R.id.tab0_text, R.id.tab1_text, R.id.tab2_text, R.id.tab3_text, R.id.tab4_text };
    static final int[] IMAGES = { R.id.tab0_image, R.id.tab1_image, R.id.tab2_image, R.id.tab3_image, R.id.tab4_image };
    static final int[] ICONS = { R.mipmap.tab_icon_home, R.mipmap.tab_icon_design, R.mipmap.tab_icon_sig, R.mipmap.tab_icon_search, R.mipmap.tab_icon_settings };
    static final int[] SELECTED = { R.mipmap.tab_icon_home2, R.mipmap.tab_icon_design2, R.mipmap.tab_icon_sig2, R.mipmap.tab_icon_search2, R.mipmap.tab_icon_settings2 };

    @Test
    public void startLoadsNamesAndSelectsTheFirstTab() {
        MainActivity main = launch();
        assertEquals(Arrays.asList("男生", "女生", "情侣", "伤感", "可爱"), DataManager.nameCategoryList);
        assertTrue(new File(UIApplication.mAppPath).isDirectory());
        assertTrue(ImageLoader.getInstance().isInited());
        assertTabSelected(main, 0);
    }

    @Test
    public void tappingATabShowsItsFragmentAndHidesTheOthers() {
        MainActivity main = launch();
        // Tabs are visited out of order, so each switch hides a tab other than its neighbour. The
        // main looper is idled so the fragment transaction has run before visibility is read.
        for (int t : new int[] { 3, 1, 4, 2, 0 }) {
            main.findViewById(TABS[t]).performClick();
            ShadowLooper.idleMainLooper();
            assertTabSelected(main, t);
            // The light status bar flag is expected on every tab except tab 1.
            int light = main.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            assertEquals(t != 1, light != 0);
        }
        // Index 7 matches no tab, and afterwards none of the five fragments may be visible. Each
        // fragment exists by now because every tab was selected in the loop above, so
        // findFragmentByTag does not return null here.
        main.switchTab(7);
        ShadowLooper.idleMainLooper();
        for (String tag : TAGS) {
            assertFalse(main.getSupportFragmentManager().findFragmentByTag(tag).isVisible());
        }
    }

    @Test
    public void aRecreatedActivityShowsTheFirstTabAlone() {
        // The activity is built from the launcher intent. After tab 2 is picked, recreate must
        // bring back tab 0, not the last selected tab.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        c.get().findViewById(TABS[2]).performClick();
        ShadowLooper.idleMainLooper();
        c.recreate();
        ShadowLooper.idleMainLooper();
        assertTabSelected(c.get(), 0);
    }

    private void assertTabSelected(MainActivity main, int t) {
        for (int i = 0; i < 5; i++) {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(TAGS[i]);
            // Only tab t's fragment may be visible; the others may be absent or hidden.
            assertEquals(i == t, f != null && f.isVisible());
            // Colours are compared as ARGB ints: 0xff1565d0 for the selected label and 0xff6d6d7b
            // for every other label.
            assertEquals(i == t ? 0xff1565d0 : 0xff6d6d7b, ((TextView) main.findViewById(TEXTS[i])).getCurrentTextColor());
            ImageView icon = (ImageView) main.findViewById(IMAGES[i]);
            // The icon is identified by the resource its drawable was created from: SELECTED[i]
            // for the chosen tab and ICONS[i] for the rest.
            assertEquals(i == t ? SELECTED[i] : ICONS[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void thirdStartAsksForARatingThatAwardsPointsOnce() {
        launch();
        launch();
        // The first two starts show no rating prompt; the third shows exactly one.
        assertEquals(0, alertsSaying(RATE).size());
        MainActivity main = launch();
        assertEquals(1, alertsSaying(RATE).size());
        // Accepting must credit 100 points, store the version 1.0 as comment_version and start an
        // ACTION_VIEW intent with a market: URI.
        alertsSaying(RATE).get(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("100", UserDefaults.standardUserDefaults().objectForKey("points"));
        assertEquals("1.0", UserDefaults.standardUserDefaults().objectForKey("comment_version"));
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market", market.getData().getScheme());
        // These four starts bring the count to seven. The seventh start is where an unanswered
        // prompt returns, yet once the version is rated no new prompt may appear.
        for (int i = 0; i < 4; i++) {
            launch();
        }
        assertEquals(1, alertsSaying(RATE).size());
    }

    @Test
    public void declinedRatingComesBackOnTheSeventhStart() {
        MainActivity main = launch();
        // updateRate is called directly as starts 2 to 7. The expected count is 0 before the third
        // start, 1 through the sixth and 2 at the seventh, so a prompt left unanswered comes back
        // four starts later.
        for (int start = 2; start <= 7; start++) {
            RateManager.sharedManager().updateRate(main);
            assertEquals(start < 3 ? 0 : start < 7 ? 1 : 2, alertsSaying(RATE).size());
        }
    }

    @Test
    public void settingsShowTheVersionAndOpenTheRateDialog() {
        MainActivity main = launch();
        main.findViewById(R.id.tab4).performClick();
        ShadowLooper.idleMainLooper();
        // The label shows the version name 1.0, the same value the rating test expects in
        // comment_version.
        assertEquals("版本 1.0", ((TextView) main.findViewById(R.id.tv_version)).getText().toString());
        main.findViewById(R.id.btn_rate).performClick();
        // The rate button opens the rating alert at once, whatever the start count.
        assertEquals(1, alertsSaying(RATE).size());
    }
}
