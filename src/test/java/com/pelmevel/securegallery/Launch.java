/*
 * Runs MainActivity headless as a single JUnit test. It prints the window title, then the text of
 * every visible TextView in depth-first layout order.
 */
package com.pelmevel.securegallery;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Paths;

// The start: Robolectric hosts the app; it opens MainActivity and prints what its screen shows.
// -Dstorage=DIR makes DIR the phone's external storage (the gallery is DIR/Secure_Gallery).
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        String storage = System.getProperty("storage");
        // Without the property, Robolectric's own external storage directory is used.
        if (storage != null) {
            ShadowEnvironment.setExternalStorageDirectory(Paths.get(storage).toAbsolutePath());
        }
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("[" + activity.getTitle() + "]");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // isShown also requires every ancestor to be visible, so text inside hidden sections is
        // skipped. Buttons are TextViews, so their labels are printed too.
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
