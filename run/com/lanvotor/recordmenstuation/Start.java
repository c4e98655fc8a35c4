/*
 * Drives the app without a device under Robolectric. It builds the launcher WaitActivity, follows
 * the intent it records into MainActivity, then prints the text of the visible view tree and saves
 * a PNG of the drawn screen. The native graphics mode and the fixed 360x640dp xhdpi qualifiers
 * give the decor view a real size, so it can be drawn into a bitmap.
 */
package com.lanvotor.recordmenstuation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvotor.recordmenstuation.activity.MainActivity;
import com.lanvotor.recordmenstuation.activity.WaitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone does, from its launcher WaitActivity, prints the screen that shows and
 * writes it to target/screen.png. Run by run-app.sh; not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        WaitActivity wait = Robolectric.buildActivity(WaitActivity.class).setup().get();
        // WaitActivity finishes inside onCreate after starting MainActivity, and that recorded
        // intent carries the user and saveObject extras, so building from it repeats the normal
        // launch. visible() attaches the window so the decor view gets laid out.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(wait).getNextStartedActivity()).setup().visible().get();
        View screen = main.getWindow().getDecorView();
        System.out.println("Screen of " + main.getClass().getSimpleName() + ":");
        print(screen, "");
        // The bitmap takes the decor view's laid-out size. The configured 360x640dp at xhdpi (2x)
        // is 720x1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target folder must already exist.
        // Try-with-resources closes the stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }

    private static void print(View view, String indent) {
        // A hidden or zero-width view is skipped together with its whole subtree, so only what
        // appears on screen is printed.
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level of nesting adds one space to the indent of the children.
                print(((ViewGroup) view).getChildAt(i), view instanceof TextView ? indent : indent + " ");
            }
        }
    }
}
