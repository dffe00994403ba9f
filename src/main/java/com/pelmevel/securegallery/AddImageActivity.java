/*
 * Lets the user protect a new image with a password. takephoto and createnew check that the two
 * password fields are filled and match, then launch the camera or a gallery picker.
 * onActivityResult receives the bitmap and shrinks it with getResizedBitmap when either side
 * exceeds 2048 pixels. It then hands the bitmap, the password and the name to the shared
 * EncodeImage, which encrypts and stores it. Both launchers do nothing while that encoder reports
 * it is working, and a picked image can be removed from the gallery if the checkbox is ticked.
 */
package com.pelmevel.securegallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

public class AddImageActivity extends Activity  {

    /**
     * Request codes that let onActivityResult tell a gallery pick (1) from a camera capture
     * (1888).
     */
    private static final int SELECT_PHOTO = 1;
    EditText password,repeatpassword,name;
    CheckBox chkr;
    private static final int CAMERA_REQUEST = 1888;
    Bitmap yourSelectedImage;
    private Timer timer;
    /**
     * One encoder per activity; its working flag gates both launchers.
     */
    EncodeImage encodec = new EncodeImage();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.createnewimage);
        repeatpassword=(EditText)findViewById(R.id.repeatpasswordedit);
        password = (EditText)findViewById(R.id.passwordedit);
        name = (EditText)findViewById(R.id.nameedit);
        chkr=(CheckBox)findViewById(R.id.remchoose);
    }

    /**
     * Checks run in order: busy encoder, then empty password, then mismatch, and the camera opens
     * only when all pass. When the result arrives, the password is read again from the field
     * rather than kept from this check.
     */
    public void takephoto(View view){
        // Pokud je vlakno v nekterem z predchozich fungovani, neudela nic
        if (!encodec.isworking()) {
            //Kontrola jsetli bylo zadané heslo
            if(password.getText().toString().length()==0) {
                Toast toast = Toast.makeText(getApplicationContext(), "No password", Toast.LENGTH_LONG);
                toast.show();
            }else
                if(repeatpassword.getText().toString().equals(password.getText().toString())){
                    // Fotoaparat
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(cameraIntent, CAMERA_REQUEST);

                }else{
                    Toast toast = Toast.makeText(getApplicationContext(), "Passwords are not equal", Toast.LENGTH_LONG);
                    toast.show();
                }

        }}

    /**
     * Same checks as takephoto, but opens a picker limited to image MIME types.
     */
    public void createnew(View view) {
        //Kontrola jsetli bylo zadané heslo
        //Pokud ne, tak vysledek je chyba hlasena uzivateli
        if(!encodec.isworking()) {
            if (password.getText().toString().length() == 0) {
                Toast toast = Toast.makeText(getApplicationContext(), "No password", Toast.LENGTH_LONG);
                toast.show();
            } else
                //Pokud ano, kontroluji, jestli se rovna prvnimu poli
                if (repeatpassword.getText().toString().equals(password.getText().toString())) {
                    Log.d("test", "choosefile");
                    //Otevrit soubor
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                    photoPickerIntent.setType("image/*");
                    startActivityForResult(photoPickerIntent, SELECT_PHOTO);
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "Passwords are not equal", Toast.LENGTH_LONG);
                    toast.show();
                }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // The request code picks the branch, and any result other than RESULT_OK in either branch
        // is ignored without a message.
        switch(requestCode) {
            case SELECT_PHOTO:
                if(resultCode == RESULT_OK){

                    Uri selectedImage = imageReturnedIntent.getData();
                    InputStream imageStream = null;
                    // A failed open only logs here; the null-bitmap check below is what reports an
                    // unusable image.
                    try {
                        imageStream = getContentResolver().openInputStream(selectedImage);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    yourSelectedImage = BitmapFactory.decodeStream(imageStream);
                    try {
                        if (imageStream != null) imageStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Stop before resizing or encoding when decoding gave nothing, for example a
                    // file that is not an image.
                    if (yourSelectedImage == null) {
                        Toast.makeText(getApplicationContext(), "Image could not be imported", Toast.LENGTH_LONG).show();
                        break;
                    }


                    //resize of picture if its bad big
                    if(yourSelectedImage.getWidth()>2048||yourSelectedImage.getHeight()>2048){
                        Log.d("Big","Resizing!");
                        yourSelectedImage=getResizedBitmap(yourSelectedImage,2048);
                        Log.d("Big", "Resized:" + yourSelectedImage.getWidth());
                    }

                    String pass = password.getText().toString();
                    String nmn = name.getText().toString();
                    // encode recycles the bitmap it is given, so yourSelectedImage must not be
                    // drawn after this call.
                    boolean saved = encodec.encode(yourSelectedImage, pass, nmn);



                    Toast toast = Toast.makeText(getApplicationContext(), saved ? "Done. Image imported" : "Image could not be imported", Toast.LENGTH_LONG);
                    toast.show();

                    //deleting of image from gallery
                    if(saved && chkr.isChecked()){
                        Log.d("imagepath", "" + imageReturnedIntent.getData().toString());
                        getContentResolver().delete(imageReturnedIntent.getData(), null, null);}}

                break;
            case CAMERA_REQUEST:
                if (resultCode == RESULT_OK) {
                    // The camera branch uses the bitmap returned in the result's data extra and
                    // never deletes anything.
                    Bitmap photo = (Bitmap) imageReturnedIntent.getExtras().get("data");
                    if(photo.getWidth()>2048||photo.getHeight()>2048){
                        Log.d("Big","Resizing!");
                        photo=getResizedBitmap(photo,2048);
                        Log.d("Big", "Resized:" + photo.getWidth());
                    }
                    String pass = password.getText().toString();
                    String nmn = name.getText().toString();
                    boolean saved = encodec.encode(photo, pass, nmn);
                    Toast toast = Toast.makeText(getApplicationContext(), saved ? "Done. Image imported" : "Image could not be imported", Toast.LENGTH_LONG);
                    toast.show();}
                break;

        }
    }

    /**
     * Scales so the longer side equals maxSize while keeping the aspect ratio. With maxSize 2048,
     * a 4000x3000 image has ratio 1.333, giving width 2048 and height 1536, while a 3000x4000
     * image has ratio 0.75, giving height 2048 and width 1536. A square image takes the else
     * branch and becomes 2048x2048. It also enlarges images smaller than maxSize, so callers check
     * the size first.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float)width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }


}
