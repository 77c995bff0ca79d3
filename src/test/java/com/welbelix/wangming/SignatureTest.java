/*
 * Tests of the signatures tab, reusing NamesTest's helpers. Each category starts with the hot list
 * from the asset <index>.json. The random button replaces it with a 40-row block from that asset's
 * all list, and a tapped row can be copied. openTab runs before each test and leaves tab and names
 * pointing at the sig fragment's views.
 */
package com.welbelix.wangming;

import static com.welbelix.wangming.NamesTest.choose;
import static com.welbelix.wangming.NamesTest.clip;
import static com.welbelix.wangming.NamesTest.rows;
import static com.welbelix.wangming.NamesTest.tap;
import static com.welbelix.wangming.NamesTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.welbelix.lib.FileHelper;
import com.welbelix.lib.JsonHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

public class SignatureTest extends AppTest {
    private View tab;
    private ListView names;

    @Before
    public void openTab() {
        MainActivity main = launch();
        main.findViewById(R.id.tab2).performClick();
        ShadowLooper.idleMainLooper();
        tab = main.getSupportFragmentManager().findFragmentByTag("sig").getView();
        names = tab.findViewById(R.id.lv_names);
    }

    /**
     * Parses the asset <index>.json as a JSON object and returns its list under key, where index
     * is the category row. The cast fails if that value is not an array.
     */
    private List<?> asset(int index, String key) {
        return (List<?>) JsonHelper.toMap(FileHelper.getFromAssets(index + ".json", app)).get(key);
    }

    @Test
    public void signaturesTabShowsHotAndBatchesAndCopies() {
        assertEquals(Arrays.asList("个性", "伤感", "励志", "爱情"), rows(tab.findViewById(R.id.lv_category)));
        assertEquals(asset(0, "hot"), rows(names));
        tab.findViewById(R.id.btn_random).performClick();
        // A random batch has 40 rows, all taken from the category's all list.
        assertEquals(40, rows(names).size());
        assertTrue(asset(0, "all").containsAll(rows(names)));
        String s = (String) names.getAdapter().getItem(5);
        // A tapped signature offers only copy and cancel, at positions 0 and 1.
        assertEquals(Arrays.asList("复制", "取消"), tap(names, 5));
        choose(0);
        assertEquals(s, clip());
        assertEquals("复制成功", toast());
        tap(names, 5);
        choose(1);
        assertEquals("取消操作", toast());
    }

    @Test
    public void batchIsOneAlignedFullBlockOrTheWholeShortList() {
        List<?> all = asset(0, "all");
        // The loop runs 100 times so both blocks are likely seen. Each batch must start at index 0
        // or 40 and match all.subList(start, start + 40), so category 0's all list holds at least
        // 80 entries.
        for (int i = 0; i < 100; i++) {
            tab.findViewById(R.id.btn_random).performClick();
            int start = all.indexOf(rows(names).get(0));
            assertTrue(start == 0 || start == 40);
            assertEquals(all.subList(start, start + 40), rows(names));
        }
        ((ListView) tab.findViewById(R.id.lv_category)).performItemClick(null, 3, 3);
        // For category 3, the random button must show the whole all list as the batch rather than
        // a 40-row block.
        assertEquals(asset(3, "hot"), rows(names));
        tab.findViewById(R.id.btn_random).performClick();
        assertEquals(asset(3, "all"), rows(names));
    }
}
