/*
 * Boots the launcher screen under Robolectric after starting the backend once for the class.
 * Native graphics are on, so drawing the window onto a Bitmap yields real pixels. It prints the
 * visible texts found by a depth-first walk and writes the rendered window as a PNG. It does not
 * extend AppTest, so no seed reset and no release of the app's statics runs around it.
 */
package com.mellevik.org;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;

/**
 * The start: boots the app as a phone would (the manifest's Application, then its launcher
 * activity) with the stand-in backend up, prints the visible texts of the screen and saves a PNG
 * of it. A launcher, not a test: `mvn -B test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @BeforeClass
    public static void backend() {
        BackendServer.startInProcess();
    }

    @Test
    public void launch() throws Exception {
        // visible() attaches the window, so the decor view is measured and laid out; createBitmap
        // below needs its non-zero width and height.
        Activity screen = Robolectric.buildActivity(SignInMellevikAccount.class).setup().visible().get();
        // Runs the tasks posted to the main looper, so texts set after setup appear in both the
        // dump and the picture.
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + screen.getClass().getSimpleName() + " shows:\n" + texts);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory of the test run.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }

    /**
     * Unlike AppTest's walk, only TextViews are read, and a view that is not VISIBLE hides its
     * whole subtree.
     */
    static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
