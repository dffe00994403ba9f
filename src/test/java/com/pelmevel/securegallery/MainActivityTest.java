/*
 * Robolectric tests of MainActivity's gallery screen. galleryWith encrypts blank 40x30 bitmaps
 * with the password "secret" into the Secure_Gallery folder before building the activity, so the
 * first listing includes them. The other helpers type a password, click or long-click the first
 * list entry, and press dialog buttons. gallery() and click() are package-level statics that
 * AddImageActivityTest reuses.
 */
package com.pelmevel.securegallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Resolved from Environment on each call, so it follows any change to the external storage
     * directory.
     */
    static File gallery() {
        return new File(Environment.getExternalStorageDirectory(), "Secure_Gallery");
    }

    /**
     * Clicks the first view whose text matches. When nothing matches, get(0) throws
     * IndexOutOfBoundsException.
     */
    static void click(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
    }

    private static MainActivity galleryWith(String... names) {
        gallery().mkdirs();
        for (String name : names) {
            // Each name is saved as name + ".msecimg" under the shared test password "secret".
            new EncodeImage().encode(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), "secret", name);
        }
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String[] list(MainActivity activity) {
        LinearLayout list = (LinearLayout) activity.findViewById(R.id.linscroll);
        String[] names = new String[list.getChildCount()];
        for (int i = 0; i < names.length; i++) {
            // Assumes every child of linscroll is a Button. Any other child would throw
            // ClassCastException.
            names[i] = ((Button) list.getChildAt(i)).getText().toString();
        }
        return names;
    }

    private static Class<?> started(Activity activity) {
        // Each call consumes one started intent, so consecutive calls see consecutive starts. It
        // returns null when nothing more was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : shadowOf(intent).getIntentClass();
    }

    private static String toastText() {
        // The unlock toast uses a custom view whose first child is the TextView, so its text is
        // read from that child.
        return ((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString();
    }

    private static void openFirst(MainActivity activity, String password) {
        ((EditText) activity.findViewById(R.id.passwordeditgallery)).setText(password);
        ((LinearLayout) activity.findViewById(R.id.linscroll)).getChildAt(0).performClick();
    }

    private static AlertDialog longClickFirst(MainActivity activity, String password) {
        ((EditText) activity.findViewById(R.id.passwordeditgallery)).setText(password);
        ((LinearLayout) activity.findViewById(R.id.linscroll)).getChildAt(0).performLongClick();
        // The password is typed before the long click because the dialog's actions use it.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs work posted by the click before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The first dialog's positive button opens a second dialog. There, neutral shares the file and
     * positive removes it.
     */
    private static void moreActions(MainActivity activity, String password, int button) {
        press(longClickFirst(activity, password), DialogInterface.BUTTON_POSITIVE);
        press((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), button);
    }

    @Test
    public void emptyGalleryIsMadeAndOffersAddingAnImage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Building the screen creates a missing folder, and an empty gallery shows a single "Add
        // new image" entry.
        assertTrue(gallery().isDirectory());
        assertEquals("Add new image", list(activity)[0]);
        click(activity, "Add new image");
        assertEquals(AddImageActivity.class, started(activity));
    }

    @Test
    public void listsOnlyEncryptedImages() throws Exception {
        gallery().mkdirs();
        // Files without the .msecimg ending are left out of the list.
        new File(gallery(), "notes.txt").createNewFile();
        MainActivity activity = galleryWith("cat");
        assertEquals(1, list(activity).length);
        assertEquals("cat.msecimg", list(activity)[0]);
    }

    @Test
    public void opensImageWithItsPassword() {
        MainActivity activity = galleryWith("cat");
        openFirst(activity, "secret");
        assertTrue(toastText().contains("unlocked"));
        assertEquals(ShowActivity.class, started(activity));
        // A separately built ShowActivity still shows the picture, because the unlock left it in a
        // static field.
        ImageView image = (ImageView) Robolectric.buildActivity(ShowActivity.class).setup().get().findViewById(R.id.image);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());
    }

    @Test
    public void longClickShowsNameAndSize() {
        MainActivity activity = galleryWith("cat");
        // Integer division truncates: a 5000-byte file shows as 4 kb.
        long kb = new File(gallery(), "cat.msecimg").length() / 1024;
        // The info dialog appears even with an empty password.
        String message = shadowOf(longClickFirst(activity, "")).getMessage().toString();
        assertTrue(message.contains("Name: cat.msecimg\nSize: " + kb + " kb"));
    }

    @Test
    public void savesImageToPhoneGallery() {
        MainActivity activity = galleryWith("cat");
        press(longClickFirst(activity, "secret"), DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Image saved to Gallery!", ShadowToast.getTextOfLatestToast());
        // Saving to the phone gallery goes through an insert into MediaStore's external images
        // table.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
    }

    @Test
    public void sharesEncryptedFile() {
        MainActivity activity = galleryWith("cat");
        moreActions(activity, "secret", DialogInterface.BUTTON_NEUTRAL);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream is the encrypted file itself, not a decrypted copy.
        assertEquals(Uri.fromFile(new File(gallery(), "cat.msecimg")), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void removesImage() {
        MainActivity activity = galleryWith("cat");
        moreActions(activity, "secret", DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(gallery(), "cat.msecimg").exists());
    }

    @Test
    public void wrongPasswordOpensSavesSharesAndRemovesNothing() {
        MainActivity activity = galleryWith("cat");
        openFirst(activity, "wrong");
        // "locked" is a substring of "unlocked", so both checks are needed to tell the failure
        // toast apart.
        assertTrue(toastText().contains("locked"));
        assertFalse(toastText().contains("unlocked"));
        // Every action is tried with the wrong password. Afterwards nothing was started or
        // inserted, and the file is still there.
        press(longClickFirst(activity, "wrong"), DialogInterface.BUTTON_NEUTRAL);
        moreActions(activity, "wrong", DialogInterface.BUTTON_NEUTRAL);
        moreActions(activity, "wrong", DialogInterface.BUTTON_POSITIVE);
        assertNull(started(activity));
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
        assertTrue(new File(gallery(), "cat.msecimg").exists());
    }

    @Test
    public void buttonsOpenAddImageAndNews() {
        MainActivity activity = galleryWith();
        click(activity, "Add image");
        assertEquals(AddImageActivity.class, started(activity));
        click(activity, "News");
        assertEquals(NewsActivity.class, started(activity));
    }

    @Test
    public void refreshFollowsTheFolder() {
        MainActivity activity = galleryWith("cat");
        new EncodeImage().encode(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "secret", "dog");
        new File(gallery(), "cat.msecimg").delete();
        // Calls the refresh directly instead of waiting for the screen's timer.
        activity.refresh();
        assertEquals(1, list(activity).length);
        assertEquals("dog.msecimg", list(activity)[0]);
    }

    @Test
    public void destroyedScreenStopsItsRefreshTimer() throws Exception {
        // Threads started by java.util.Timer are named "Timer-N". Taking a snapshot first isolates
        // the single timer this screen creates, which must end within five seconds of destroy.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        List<Thread> timers = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Timer")) timers.add(thread);
        }
        assertEquals(1, timers.size());
        screen.pause().stop().destroy();
        timers.get(0).join(5000);
        assertFalse(timers.get(0).isAlive());
    }
}
