package com.welbelix.wangming;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;

/**
 * The app's start: Robolectric (the host) creates UIApplication from the manifest, the launcher
 * intent starts MainActivity, each tab is tapped and the window is drawn to target/screens/tabN.png.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started before launch, so requests made while the activity is created can reach it.
        StandInServer.ensureStarted();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher activity is taken from the manifest, so the start follows any change of
        // launcher.
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives create, start, resume and visible, so the window is laid out and has a
        // size.
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        File dir = new File("target/screens");
        dir.mkdirs();
        int[] tabs = { R.id.tab0, R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4 };
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            // Three seconds of idling per tab lets downloads land before the snapshot.
            settle(3000);
            View decor = activity.getWindow().getDecorView();
            // Sized from the laid-out decor view; 360x640 dp at xhdpi gives 720x1280 pixels.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File(dir, "tab" + i + ".png"))) {
                // PNG is lossless, so quality 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /** Lets background work (downloads, async tasks) post back to the paused main looper. */
    static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            // The sleep gives background threads time to post; idling alone would only spin.
            Thread.sleep(50);
        }
    }
}
