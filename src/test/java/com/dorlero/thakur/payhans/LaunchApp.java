/*
 * Finds the launcher activity through the package manager instead of a fixed class, so it follows
 * whatever the manifest names. Then it writes the screen's visible texts to standard output,
 * depth-first. Finally it lays the window out at 1080 by 1920 and draws it into a bitmap, which is
 * saved as a PNG.
 */
package com.dorlero.thakur.payhans;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: opens the manifest's launcher activity under Robolectric, against the backend
 * stand-in, prints the texts that the screen shows and saves a picture of it to
 * target/launch.png. Run with `mvn -q test -Dtest=LaunchApp`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp extends AppTestBase {

    @Test
    public void launch() throws Exception {
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Class<? extends Activity> screen =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // visible() attaches the window, so the decor view can be measured and drawn.
        Activity activity = Robolectric.buildActivity(screen, launcher).setup().visible().get();
        System.out.println("Launched " + screen.getSimpleName() + " against the backend stand-in on port " + backend.port());
        View root = activity.getWindow().getDecorView();
        printTexts(root);

        // Measure and layout must come before draw, or the views have no size and the bitmap stays
        // blank.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap picture = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // FileOutputStream throws when the target directory does not exist. PNG is lossless, so
        // the quality of 100 is ignored.
        try (OutputStream out = new FileOutputStream("target/launch.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/launch.png");
    }

    private static void printTexts(View view) {
        // A hidden or gone view skips its whole subtree, so only what the screen shows is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
