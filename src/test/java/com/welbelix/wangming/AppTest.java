package com.welbelix.wangming;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.welbelix.lib.EGOCache;
import com.welbelix.lib.EGOLoader;
import com.welbelix.lib.RemoteManager;
import com.welbelix.lib.UserDefaults;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Base of the app's tests: the host has created UIApplication from the manifest; the stand-in
 * server runs. Static state that outlives a test in this JVM is reset here and the application's
 * own onCreate is run again on it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected UIApplication app;

    @Before
    public void resetApp() throws Exception {
        // It must be up before onCreate runs again below.
        StandInServer.ensureStarted();
        app = (UIApplication) RuntimeEnvironment.getApplication();
        // Set before onCreate, so file() and the app agree on one folder ending in a slash.
        UIApplication.mAppPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wangming/";
        // A nulled singleton is rebuilt on its next shared accessor call. The field names must
        // match those classes or getDeclaredField throws.
        clear(UserDefaults.class, "instance");
        clear(RemoteManager.class, "_instance");
        clear(DataManager2.class, "_instance");
        clear(EGOLoader.class, "instance");
        clear(EGOCache.class, "_instance");
        // Static maps and lists are emptied in place rather than replaced.
        DataManager.nameCategoryList.clear();
        DataManager.nameMap.clear();
        // Destroyed so the ImageLoader setup in onCreate applies afresh.
        ImageLoader.getInstance().destroy();
        WXAPIFactory.inbox.clear();
        // Runs last, so the app starts again from the cleared state.
        app.onCreate();
    }

    protected static void clear(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        // A null receiver only works for static fields.
        f.set(null, null);
    }

    /** Starts MainActivity the way the launcher does. */
    protected MainActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return (MainActivity) Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Idles the paused main looper until done is true (background work posts back to it). */
    protected static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 polls of 25 ms, about 5 s, then one final idle and check.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
        return done.getAsBoolean();
    }

    /** The alert dialogs shown so far in this test with this message. */
    protected static List<AlertDialog> alertsSaying(String message) {
        List<AlertDialog> found = new ArrayList<AlertDialog>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a missing message into "null", so dialogs without a message
            // never match.
            if (d instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                found.add((AlertDialog) d);
            }
        }
        return found;
    }

    protected static File file(String name) {
        // mAppPath ends with a slash, so the name is appended directly.
        return new File(UIApplication.mAppPath + name);
    }
}
