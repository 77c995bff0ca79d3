/*
 * Tests of the names tab and the favourites screen. They cover the category rows, the 20-name
 * batches drawn from DataManager.nameMap, the per-name action dialog and the favor.json file it
 * writes. The static helpers read adapter rows, click a row and return the items of the alert it
 * opens, choose an item in that alert, and read the clipboard and the last toast. SignatureTest
 * imports these helpers too.
 */
package com.welbelix.wangming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.text.ClipboardManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welbelix.lib.FileHelper;
import com.welbelix.lib.JsonHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NamesTest extends AppTest {

    /**
     * Rows come from the adapter rather than from drawn views, so rows off screen count too.
     */
    static List<Object> rows(ListView lv) {
        List<Object> r = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) r.add(lv.getAdapter().getItem(i));
        return r;
    }

    /**
     * The click must show an AlertDialog, because its items are read from whichever alert dialog
     * was shown last.
     */
    static List<Object> tap(ListView lv, int row) {
        lv.performItemClick(null, row, 0);
        return rows(ShadowAlertDialog.getLatestAlertDialog().getListView());
    }

    static void choose(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, which, 0);
    }

    /**
     * Reads the android.text ClipboardManager; String.valueOf turns an empty clipboard's null into
     * the text "null".
     */
    static String clip() {
        return String.valueOf(((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE)).getText());
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    // 20 names running on from one place in the category, wrapping at its end
    private static void assertBatch(String title, List<Object> names) {
        // The batch is located by the index of its first name, and each next name must be the
        // following entry modulo the category size. For example, with 30 names and a start of 25,
        // entries 25 to 29 and then 0 to 14 are expected. indexOf finds the first match, so the
        // check assumes each name appears once in its category.
        List<String> all = DataManager.nameMap.get(title);
        assertEquals(20, names.size());
        int p = all.indexOf(names.get(0));
        assertTrue(p >= 0);
        for (int i = 0; i < 20; i++) assertEquals(all.get((p + i) % all.size()), names.get(i));
    }

    private static List<?> favor() throws Exception {
        return JsonHelper.toList(FileHelper.readFileAsString(file("favor.json").getPath()));
    }

    @Test
    public void namesTabDrawsBatchesOfTheSelectedCategory() {
        MainActivity main = launch();
        ListView cats = main.findViewById(R.id.lv_category), names = main.findViewById(R.id.lv_names);
        assertEquals(Arrays.asList("男生", "女生", "情侣", "伤感", "可爱"), rows(cats));
        assertBatch("男生", rows(names));
        // Clicking row 4 must switch the batch to that category.
        cats.performItemClick(null, 4, 4);
        assertBatch("可爱", rows(names));
        ((ArrayAdapter<?>) names.getAdapter()).clear();
        // The adapter was cleared just above, so the random button must refill it rather than
        // leave it empty.
        main.findViewById(R.id.btn_random).performClick();
        assertBatch("可爱", rows(names));
    }

    @Test
    public void tappedNameIsFavouredOnceAndCopied() throws Exception {
        ListView names = launch().findViewById(R.id.lv_names);
        String name = (String) names.getAdapter().getItem(3);
        // A tapped name offers add to favourites, copy and cancel, at dialog positions 0, 1 and 2.
        assertEquals(Arrays.asList("添加收藏", "复制", "取消"), tap(names, 3));
        choose(0);
        assertEquals("收藏成功", toast());
        // Adding the same name a second time must leave favor.json with a single entry.
        tap(names, 3);
        choose(0);
        assertEquals(Arrays.asList(name), favor());
        tap(names, 3);
        choose(1);
        assertEquals(name, clip());
        assertEquals("复制成功", toast());
        tap(names, 3);
        choose(2);
        assertEquals("取消操作", toast());
    }

    @Test
    public void favouritesListCopiesAndDeletes() throws Exception {
        // favor.json is seeded with a duplicate. Deleting row 0 must then remove only the first
        // copy, showing that removal goes by position and not by value.
        FileHelper.writeFileAsString(file("favor.json").getPath(), "[\"甲\",\"乙\",\"甲\"]");
        MainActivity main = launch();
        main.findViewById(R.id.btn_favor).performClick();
        FavorActivity fa = Robolectric.buildActivity(FavorActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView lv = fa.findViewById(R.id.lv_favor);
        assertEquals(Arrays.asList("甲", "乙", "甲"), rows(lv));
        assertEquals(Arrays.asList("复制", "删除", "取消"), tap(lv, 1));
        choose(0);
        assertEquals("乙", clip());
        tap(lv, 0);
        choose(1);
        assertEquals("删除成功", toast());
        assertEquals(Arrays.asList("乙", "甲"), rows(lv));
        // The deletion must be written back to favor.json as well as to the list.
        assertEquals(Arrays.asList("乙", "甲"), favor());
        tap(lv, 0);
        choose(2);
        assertEquals("取消操作", toast());
        assertEquals(2, rows(lv).size());
    }

    @Test
    public void missingOrEmptyFavorFileGivesEmptyList() {
        // With no file, getFavor gives an empty list and leaves favor.json behind. Read again,
        // that file must still give an empty list.
        assertEquals(new ArrayList<>(), UIApplication.dataManager.getFavor());
        assertTrue(file("favor.json").exists());
        assertEquals(new ArrayList<>(), UIApplication.dataManager.getFavor());
    }
}
