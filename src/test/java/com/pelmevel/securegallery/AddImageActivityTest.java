/*
 * Robolectric tests of AddImageActivity. Each test fills the name and password fields, then
 * simulates either the gallery picker or the camera returning a result. It then reads the saved
 * file back from the Secure_Gallery folder and decrypts it with EncodeImage to check size, name
 * and toasts. The gallery() and click() helpers are shared from MainActivityTest.
 */
package com.pelmevel.securegallery;

import static com.pelmevel.securegallery.MainActivityTest.click;
import static com.pelmevel.securegallery.MainActivityTest.gallery;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AddImageActivityTest {

    private AddImageActivity activity;

    @Before
    public void openScreen() {
        // The folder must exist before anything is saved. The deletion test removes it on purpose
        // to force a failed save.
        gallery().mkdirs();
        activity = Robolectric.buildActivity(AddImageActivity.class).setup().get();
    }

    /**
     * The activity reads these fields only when a button is clicked, so tests may retype between
     * imports.
     */
    private void type(String name, String password, String repeat) {
        ((EditText) activity.findViewById(R.id.nameedit)).setText(name);
        ((EditText) activity.findViewById(R.id.passwordedit)).setText(password);
        ((EditText) activity.findViewById(R.id.repeatpasswordedit)).setText(repeat);
    }

    /**
     * Writes a blank JPEG of the given size to the cache dir and presses the import button. It
     * then checks that a pick intent for images was started and hands the file URI back as a
     * RESULT_OK result, the way a picker would.
     */
    private Uri pickFromGallery(int width, int height) throws Exception {
        File picture = new File(activity.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Uri uri = Uri.fromFile(picture);
        click(activity, "Import from gallery");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        return uri;
    }

    /**
     * Reverses a save. The file holds UTF-8 text, which EncodeImage.decode opens with the
     * password, and stringtobitmap turns into a bitmap.
     */
    private Bitmap decrypt(File file, String password) throws Exception {
        EncodeImage encode = new EncodeImage();
        return encode.stringtobitmap(encode.decode(new String(Files.readAllBytes(file.toPath()), "UTF-8"), password), activity);
    }

    @Test
    public void importsFromGallery() throws Exception {
        type("cat", "pw", "pw");
        pickFromGallery(40, 30);
        // The file name is the typed name plus ".msecimg".
        Bitmap saved = decrypt(new File(gallery(), "cat.msecimg"), "pw");
        assertEquals(40, saved.getWidth());
        assertEquals(30, saved.getHeight());
        assertEquals("Done. Image imported", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void importsCameraPhotoUnderMadeUpNameWhenNameIsEmpty() throws Exception {
        type("", "pw", "pw");
        click(activity, "Take photo");
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera result carries the photo as a Bitmap in the "data" extra.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888)));
        String[] files = gallery().list();
        assertEquals(1, files.length);
        // Thirty-six hex digits and dashes is the length and alphabet of a UUID's text form, so
        // the fallback name is "mImage-" followed by such a string.
        assertTrue(files[0].matches("mImage-[0-9a-f-]{36}\\.msecimg"));
        assertEquals(20, decrypt(new File(gallery(), files[0]), "pw").getWidth());
    }

    @Test
    public void resizesLongSideOver2048To2048() throws Exception {
        type("wide", "pw", "pw");
        pickFromGallery(3000, 1000);
        type("tall", "pw", "pw");
        pickFromGallery(1000, 3000);
        Bitmap wide = decrypt(new File(gallery(), "wide.msecimg"), "pw");
        Bitmap tall = decrypt(new File(gallery(), "tall.msecimg"), "pw");
        assertEquals(2048, wide.getWidth());
        // The long side is capped at 2048 with the aspect ratio kept. For example, 3000x1000
        // scales by 2048/3000 to 2048x682.67, and the fractional part is dropped, giving 682. The
        // tall case gives the mirror result.
        assertEquals(682, wide.getHeight());
        assertEquals(682, tall.getWidth());
        assertEquals(2048, tall.getHeight());
    }

    @Test
    public void deletesPickedPictureFromGalleryWhenAskedOnceItIsSaved() throws Exception {
        type("cat", "pw", "pw");
        ((CheckBox) activity.findViewById(R.id.remchoose)).setChecked(true);
        Uri picked = pickFromGallery(40, 30);
        assertEquals(picked, shadowOf(activity.getContentResolver()).getDeletedUris().get(0));
        new File(gallery(), "cat.msecimg").delete();
        // With the folder gone, the second save fails. The deleted-URI count staying at 1 shows
        // the original is kept when saving fails.
        gallery().delete();
        pickFromGallery(40, 30);
        assertEquals("Image could not be imported", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(activity.getContentResolver()).getDeletedUris().size());
    }

    @Test
    public void emptyOrUnequalPasswordStopsImport() {
        // Both buttons check the passwords before starting anything: an empty password first, then
        // a mismatch between the two fields.
        for (String button : new String[] {"Import from gallery", "Take photo"}) {
            type("cat", "", "");
            click(activity, button);
            assertEquals("No password", ShadowToast.getTextOfLatestToast());
            type("cat", "pw", "px");
            click(activity, button);
            assertEquals("Passwords are not equal", ShadowToast.getTextOfLatestToast());
        }
        // None of the four refused clicks started a picker or the camera.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
