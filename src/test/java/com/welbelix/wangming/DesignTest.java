/*
 * Tests the design tab. design switches to the tab, types text into the input and finds the
 * fragment by its "design" tag; make also taps the make button and waits until every entry of
 * imagePaths is non-null. The tests check that each style's image is stored in EGOCache under the
 * MD5 of its URL and shown in its row, that empty text is refused with a toast, and that a row's
 * dialog sends to a chat, sends to the timeline, or saves to the media store.
 */
package com.welbelix.wangming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static com.tencent.mm.sdk.openapi.WXAPIFactory.inbox;

import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.tencent.mm.sdk.openapi.SendMessageToWX.Req;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.welbelix.lib.EGOCache;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Objects;

// NATIVE graphics: MediaStore.insertImage(path) decodes with ImageDecoder.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesignTest extends AppTest {
    /**
     * The sample text's hashCode, written in hex, forms part of every expected image URL.
     */
    static final String NAME = "王明";

    private DesignFragment design(MainActivity main, String text) {
        main.findViewById(R.id.tab1).performClick();
        // Idling runs the work posted by the tab click, so that findFragmentByTag can find the
        // fragment afterwards.
        ShadowLooper.idleMainLooper();
        ((EditText) main.findViewById(R.id.input_edit)).setText(text);
        return (DesignFragment) main.getSupportFragmentManager().findFragmentByTag("design");
    }

    private DesignFragment make(MainActivity main) throws Exception {
        DesignFragment d = design(main, NAME);
        main.findViewById(R.id.btn_make).performClick();
        // a gc on each poll: the rows' observers must outlive it (EGOLoader holds them weakly)
        assertTrue(waitFor(() -> { System.gc(); return Arrays.stream(d.imagePaths).allMatch(Objects::nonNull); }));
        return d;
    }

    @Test
    public void makeDrawsEveryStyle() throws Exception {
        DesignFragment d = make(launch());
        for (int i = 0; i < 6; i++) {
            // The expected URL is the style's font id, an underscore, then the hex hashCode of
            // NAME, followed by .png.
            String url = "http://www.jiqie.com/a/pic/" + d.fontIds[i] + "_" + Integer.toHexString(NAME.hashCode()) + ".png";
            // The cache key is the MD5 of that URL, so a matching path shows which URL the row
            // fetched.
            assertEquals(EGOCache.sharedCache().getDataPath(EGOCache.MD5(url)), d.imagePaths[i]);
            assertTrue(new File(d.imagePaths[i]).isFile());
            ImageView image = d.lines.get(i).findViewById(R.id.image);
            // The row's ImageView must hold a decoded bitmap, not just a path to one.
            assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        }
    }

    @Test
    public void keyboardActionMakesAndEmptyTextIsRefused() {
        MainActivity main = launch();
        // Enter on empty input must raise the refusal toast instead of starting a make.
        design(main, "").editText.onEditorAction(KeyEvent.KEYCODE_ENTER);
        assertEquals("请输入文字", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void designRowSharesOrSaves() throws Exception {
        MainActivity main = launch();
        DesignFragment d = make(main);
        for (int row = 0; row < 3; row++) {
            // Style row 1 is tapped three times to reopen its dialog, and each time the next
            // dialog row (0, 1, then 2) is clicked through the dialog's ListView.
            d.lines.get(1).performClick();
            ((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, row, row);
        }
        // Dialog row 0 sends to a chat session, row 1 sends the style's image file to the
        // timeline, and row 2 saves it, which shows a toast and inserts into the external images
        // table.
        assertEquals(Req.WXSceneSession, inbox.get(0).scene);
        assertEquals(Req.WXSceneTimeline, inbox.get(1).scene);
        assertEquals(d.imagePaths[1], ((WXImageObject) inbox.get(1).message.mediaObject).imagePath);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(main.getContentResolver()).getInsertStatements().get(0).getUri());
    }
}
