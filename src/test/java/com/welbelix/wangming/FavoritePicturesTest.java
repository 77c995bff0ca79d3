/*
 * Tests DataManager2's stored favourites and hot words. pic builds a PicInfo whose thumbnail URL
 * is the original URL plus ".t". assertPics calls reloadData before comparing, so each check reads
 * back what was saved, in stored order.
 */
package com.welbelix.wangming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welbelix.lib.FileHelper;

import org.junit.Test;

import java.util.Arrays;

public class FavoritePicturesTest extends AppTest {

    private static PicInfo pic(String orig) {
        PicInfo p = new PicInfo();
        p.origURL = orig;
        p.thumbURL = orig + ".t";
        return p;
    }

    private static void assertPics(DataManager2 dm, String... origs) {
        dm.reloadData();
        assertEquals(origs.length, dm.pics.size());
        for (int i = 0; i < origs.length; i++) {
            assertEquals(origs[i], dm.pics.get(i).origURL);
            assertEquals(origs[i] + ".t", dm.pics.get(i).thumbURL);
        }
    }

    @Test
    public void favouritesAreStoredNewestFirstAndMatchedIgnoringCase() {
        DataManager2 dm = DataManager2.sharedManager();
        dm.addFavor(pic("http://a/1.jpg"));
        dm.addFavor(pic("http://a/2.jpg"));
        // Adding a favourite writes favor2.json into the app path.
        assertTrue(file("favor2.json").exists());
        // The second favourite added comes first after the reload.
        assertPics(dm, "http://a/2.jpg", "http://a/1.jpg");
        // Matching ignores case, so the upper-case form of an added URL counts as favoured and can
        // also be removed.
        assertTrue(dm.isFavored(pic("HTTP://A/1.JPG")));
        assertFalse(dm.isFavored(pic("http://a/3.jpg")));
        dm.removeFavor(pic("HTTP://A/2.jpg"));
        assertPics(dm, "http://a/1.jpg");
        // After clear, reloading finds no favourites at all.
        dm.clear();
        assertPics(dm);
    }

    @Test
    public void cachedHotWordsWithoutWordsKeepTheOldOnes() throws Exception {
        DataManager2 dm = DataManager2.sharedManager();
        FileHelper.writeFileAsString(file("words.json").getPath(), "{\"words\":[\"风景\",\"汽车\"]}");
        dm.reloadData();
        // A saved file that has no words key must not wipe out the words loaded before it.
        FileHelper.writeFileAsString(file("words.json").getPath(), "{\"error\":1}");
        dm.reloadData();
        assertEquals(Arrays.asList("风景", "汽车"), dm.words);
    }
}
