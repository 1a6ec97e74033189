/*
 * Renders the app once against the stub server and reports what appeared, instead of asserting
 * anything.
 */
package com.aldarex.news;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import newsserver.NewsServer;

/**
 * The README's start command: boots BqbApp and MainActivity against the stub news server, lets
 * the main looper run until the home channel's articles show, writes target/screen.png and prints
 * the texts on screen. Not a test: its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        NewsServer server = TestSupport.startServer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View root = activity.getWindow().getDecorView();
        // Articles load in the background, so the run waits for a known home-channel headline to
        // show. waitUntil fails after fifteen seconds.
        TestSupport.waitUntil(() -> TestSupport.shownTexts(root).contains("城市副中心新一批公共服务设施投入使用"));
        // Native graphics mode and the fixed screen qualifiers give the decor view a real size and
        // real pixels to draw into.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File screen = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(screen)) {
            // PNG is lossless, so Bitmap.compress ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + screen.getAbsolutePath());
        System.out.println("On screen:");
        for (String text : TestSupport.shownTexts(root)) {
            System.out.println("  " + text);
        }
        // The server is stopped here by hand because this class does not extend ServerTest.
        server.stop();
    }
}
