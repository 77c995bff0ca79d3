/*
 * Unit tests for two helpers from the shared lib. JsonHelper must parse nested JSON into HashMap
 * and ArrayList values and give null for malformed text. MMAlert's action sheet is built on a
 * Robolectric activity, and its list rows and the index passed to its click callback are read
 * back.
 */
package com.welbelix.wangming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welbelix.lib.JsonHelper;
import com.welbelix.lib.MMAlert;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LibTest extends AppTest {

    @Test
    public void jsonNestsAsHashMapAndArrayListAndBadTextGivesNull() {
        // The casts require nested objects to come back as HashMap and arrays as ArrayList.
        // Comparing with the int 1 requires whole numbers to come back as Integer, since a Long 1
        // would not be equal.
        Map<String, Object> m = JsonHelper.toMap("{\"a\":{\"b\":[1,{\"c\":\"d\"}]}}");
        HashMap<?, ?> a = (HashMap<?, ?>) m.get("a");
        ArrayList<?> b = (ArrayList<?>) a.get("b");
        assertEquals(1, b.get(0));
        assertEquals("d", ((HashMap<?, ?>) b.get(1)).get("c"));
        // A truncated array and plain non-JSON text must both give null rather than throw.
        assertNull(JsonHelper.toList("[1,"));
        assertNull(JsonHelper.toMap("nope"));
    }

    @Test
    public void actionSheetRowsAndTappedIndex() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MMAlert.ItemType[] items = new MMAlert.ItemType[2];
        for (int i = 0; i < 2; i++) {
            items[i] = MMAlert.newItemType();
            items[i].item = "项" + i;
        }
        final int[] picked = {-1};
        Dialog dlg = MMAlert.showAlert(activity, "标题", MMAlert.ActionSheetStyle.ACTIONSHEET_STYLE_TEXT, items, "退出",
                new MMAlert.OnAlertSelectId() {
                    public void onClick(int which) {
                        picked[0] = which;
                    }
                });
        // The sheet's rows are expected in a ListView that is the first child of the dialog's
        // android.R.id.custom container, with each row's text in its R.id.popup_text view.
        ListView lv = (ListView) ((ViewGroup) dlg.findViewById(android.R.id.custom)).getChildAt(0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            rows.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.popup_text)).getText().toString());
        // The adapter puts the title first, then the items, then the exit label and a trailing
        // cancel row, so the two items sit at positions 1 and 2.
        assertEquals(Arrays.asList("标题", "项0", "项1", "退出", "取消"), rows);
        // Clicking position 2, the second item, must report which = 1, so the callback index
        // counts items only and skips the title row.
        lv.performItemClick(null, 2, 0);
        assertEquals(1, picked[0]);
    }
}
