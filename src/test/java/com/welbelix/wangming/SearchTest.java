/*
 * Tests of the search path. The search tab shows hot words and refreshes them on a words_updated
 * notification. SearchActivity pages results 20 at a time with one fetch in flight, drops replies
 * to a superseded query and shows a toast on failure. The ImageActivity viewer has a share and
 * save sheet, whose sends are read back from inbox. Most checks wait on a condition because
 * results arrive asynchronously.
 */
package com.welbelix.wangming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static com.tencent.mm.sdk.openapi.WXAPIFactory.inbox;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.tencent.mm.sdk.openapi.SendMessageToWX.Req;
import com.welbelix.lib.NotificationCenter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

// NATIVE graphics: real pixels, so the thumbnails of two pages differ.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest extends AppTest {

    /**
     * Takes the next started intent and checks that it targets class c. A NullPointerException
     * follows if nothing was started.
     */
    private static Intent next(Activity a, Class<?> c) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Starts SearchActivity with key as its "key" extra; null and "" are passed through unchanged.
     */
    private SearchActivity search(String key) {
        return Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class).putExtra("key", key)).setup().get();
    }

    @Test
    public void hotWordsOpenTheSearch() throws Exception {
        MainActivity main = launch();
        main.findViewById(R.id.tab3).performClick();
        ShadowLooper.idleMainLooper();
        ListView lv = main.findViewById(R.id.lv_words);
        // The list is expected to hold the first 15 lines of words.txt, in order.
        List<String> words = Files.readAllLines(Path.of("stubs/server/data/words.txt")).subList(0, 15);
        assertTrue(waitFor(() -> lv.getCount() == 15));
        assertEquals(words.get(14), lv.getItemAtPosition(14));
        assertTrue(file("words.json").isFile());
        // Adding to DataManager2's word list and then posting words_updated must show the new word
        // as row 15 without a fresh fetch.
        DataManager2.sharedManager().words.add("新词");
        NotificationCenter.defaultCenter().postNotification("words_updated", new HashMap<String, Object>());
        assertEquals("新词", lv.getItemAtPosition(15));
        // The tapped word is passed to SearchActivity as the "key" extra, and so is text submitted
        // from the box with IME_ACTION_SEARCH.
        lv.performItemClick(null, 2, 2);
        assertEquals(words.get(2), next(main, SearchActivity.class).getStringExtra("key"));
        EditText box = main.findViewById(R.id.edit_search);
        box.setText("汽车");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("汽车", next(main, SearchActivity.class).getStringExtra("key"));
    }

    @Test
    public void searchPagesOneAtATime() throws Exception {
        SearchActivity s = search("风景");
        assertTrue(waitFor(() -> !s.fetching));
        // The first page holds 20 images. One fetchMore then adds the remaining 2, for 22, while
        // the second call, made while fetching is still true, is ignored.
        assertEquals(20, s.gridView.getAdapter().getCount());
        s.fetchMore();
        s.fetchMore(); // ignored: the first is pending
        assertTrue(waitFor(() -> !s.fetching));
        assertEquals(22, s.gridView.getAdapter().getCount());
    }

    @Test
    public void aNewSearchDropsTheRepliesToTheOldOne() throws Exception {
        // Started with no key, then given two queries back to back; only the second query's 4
        // images may remain.
        SearchActivity s = search(null);
        s.startSearch("风景");
        s.startSearch("猫");
        assertTrue(waitFor(() -> !s.fetching));
        // The sleep and looper idle let the first query's late reply arrive. The image count must
        // still be 4.
        Thread.sleep(500); // the old reply is back by now
        ShadowLooper.idleMainLooper();
        assertEquals(4, s.images.size());
    }

    @Test
    public void failedSearchToastsAndClearsFetching() throws Exception {
        // the search server refuses an empty query
        SearchActivity s = search("");
        // fetching must be cleared even though the request failed, and the failure must show a
        // toast.
        assertTrue(waitFor(() -> !s.fetching));
        assertEquals("网络不给力哦~", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Clicks the share button, then picks a row in the sheet dialog it opens. Row 0 sends to the
     * session scene, row 1 to the timeline scene and row 2 saves the picture.
     */
    private static void share(View button, int row) {
        button.performClick();
        ((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, row, row);
    }

    @Test
    public void thumbnailOpensTheViewer() throws Exception {
        SearchActivity s = search("风景");
        // The test waits for the full first page of 20 before tapping thumbnail 3.
        assertTrue(waitFor(() -> s.images.size() == 20));
        s.gridView.getAdapter().getView(3, null, s.gridView).performClick();
        ImageActivity v = Robolectric.buildActivity(ImageActivity.class, next(s, ImageActivity.class)).setup().get();
        // The viewer must open on the tapped position.
        assertEquals(3, v.viewPager.getCurrentItem());
        View btn = v.findViewById(R.id.btn_share);
        share(btn, 0);
        assertTrue(waitFor(() -> inbox.size() == 1));
        // Moving to page 6 before the second share means the two sends carry different pictures,
        // so their thumbData must differ.
        v.viewPager.setCurrentItem(6);
        share(btn, 1);
        assertTrue(waitFor(() -> inbox.size() == 2));
        share(btn, 2);
        assertTrue(waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(Req.WXSceneSession, inbox.get(0).scene);
        assertEquals(Req.WXSceneTimeline, inbox.get(1).scene);
        assertFalse(Arrays.equals(inbox.get(0).message.thumbData, inbox.get(1).message.thumbData));
        v.findViewById(R.id.btn_back).performClick();
        assertTrue(v.isFinishing());
    }

    @Test
    public void aViewerRecreatedWithoutItsListCloses() throws Exception {
        // With the static _param cleared, a viewer built with no intent must finish itself at
        // once.
        clear(ImageActivity.class, "_param"); // the process was killed
        assertTrue(Robolectric.buildActivity(ImageActivity.class).setup().get().isFinishing());
    }
}
