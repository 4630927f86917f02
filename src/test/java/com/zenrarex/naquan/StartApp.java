package com.zenrarex.naquan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrarex.naquan.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part the way Android does (NqApp, then the launcher MainActivity), with
 * the stand-in server, waits through the welcome screen, prints the texts on screen and writes
 * target/screenshot.png. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** Runs the main looper and lets the app's threads work until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Asserts that the condition comes true within 8 s. */
    public static void until(BooleanSupplier condition) {
        assertTrue(waitFor(condition, 8000));
    }

    /** Asserts that the latest toast shows the text within 8 s. */
    public static void toast(String text) {
        assertTrue(text, waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 8000));
    }

    /** Starts the stand-in server and the launcher activity, and waits for the main layout. */
    public static MainActivity launch() {
        return launch(null);
    }

    /** Like launch(), with the Intent that starts MainActivity (null for the launcher's). */
    public static MainActivity launch(Intent intent) {
        StubServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue("main layout", waitFor(() -> activity.findViewById(R.id.main_view) != null, 10000));
        return activity;
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = launch();
        waitFor(() -> false, 3000);
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Texts on screen:\n" + texts);

        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap)); // the first draw starts the pictures' fade-in
        waitFor(() -> false, 500);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshot.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}
