/*
 * Turns a bitmap into an encrypted text file and back. encode compresses the bitmap to JPEG,
 * Base64-encodes it and passes the string to saveimage, which encrypts it and writes it under
 * Secure_Gallery on external storage. decode, Ispasswordcorrect and stringtobitmap reverse that
 * path. Each password-taking entry point first rebuilds the shared encryption field from the fixed
 * prefix plus the given password. encryptstr and decryptstr use whatever that field currently
 * holds, so they only match a password right after such a rebuild.
 */
package com.pelmevel.securegallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.UUID;

public class EncodeImage {

    /**
     * Read through isworking so the activities refuse to start a new import while encode runs.
     */
    private boolean working=false;
    private Bitmap imaget;
    private final String passworden ="YOUR_PASSWORD_PREFIX";
    private final String Salt ="YOUR_SALT";
    /**
     * Replaced on every password-taking call; the one built in the constructor uses the prefix
     * alone.
     */
    Encryption encryption;

    public EncodeImage() {
        working = false;
        encryption = Encryption.getDefault(passworden,Salt, new byte[16]);
    }

    /**
     * Consumes the bitmap: it is recycled before saving, so callers must not use it afterwards.
     * working is set for the span of the conversion and save, and saveimage's result is returned.
     */
    public boolean encode(Bitmap image, String password, String name) {
        //zpracovani obrazku
        imaget = image;
        working = true;
        // Zakodovani obrazku na Base64
        String imgString = Base64.encodeToString(getBytesFromBitmap(imaget),
                Base64.NO_WRAP);

        imaget.recycle();
        imaget=null;
        boolean saved = saveimage(imgString, password,  name);
        working = false;
        return saved;
    }


    // Vygenereni byte pole z Bitmapy
    public byte[] getBytesFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG at quality 95, so the stored image is lossy even when the source was lossless, and
        // the bytes are compressed data rather than raw pixels.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream);
        return stream.toByteArray();

    }

    //Ukladani obrazku
    protected boolean saveimage(String savestring, String password, String name){

        encryption = Encryption.getDefault(passworden+password,Salt, new byte[16]);
        //deklarace teoretickeho souboru
        OutputStreamWriter myOutWriter=null;FileOutputStream fOut=null;File myFile =null;
        //pokus o otevreni
        try {
            // A missing or blank name becomes mImage- followed by a random UUID, so unnamed images
            // get distinct files.
            if (name==null||name==""||name==" "||name=="\n"||"".equals(name))
                name="mImage-" + UUID.randomUUID();

            // MainActivity creates the Secure_Gallery folder; if it is absent, createNewFile
            // throws and the method returns false. An existing file of the same name is truncated
            // and overwritten by the stream.
            myFile = new File(Environment.getExternalStorageDirectory()+"/Secure_Gallery/"+name+".msecimg");
            myFile.createNewFile();
             fOut = new FileOutputStream(myFile);
             myOutWriter =new OutputStreamWriter(fOut);
            // The whole Base64 string is encrypted in one call and written as the file's entire
            // content.
            myOutWriter.append(encryptstr(savestring));
            myOutWriter.close();
            fOut.close();
            Log.d("Savingimage", "Done");
            return true;
        }
        //kontrola chyb
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        finally {
            try {
                if (fOut != null) fOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * The password is judged correct when decryption of the given text yields a result that is
     * non-null and not empty.
     */
    boolean Ispasswordcorrect(String text,String password) {
        encryption = Encryption.getDefault(passworden+password,Salt, new byte[16]);
        String at=decryptstr(text);
        if(at==null|| (at=="")) {

            return false;
        }
        else {

            return true;
        }
    }

    /**
     * Reads the file line by line, appending a newline after each line, then applies the same
     * test. A read error only logs, and the test runs on whatever text was gathered.
     */
    boolean Ispasswordcorrect(File file,String password) {
        StringBuilder text = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        encryption = Encryption.getDefault(passworden+password,Salt, new byte[16]);
        String at=decryptstr(text.toString());
        if(at==null|| (at=="")) {

            return false;
        }
        else {

            return true;
        }

    }

    /**
     * Returns the decrypted Base64 JPEG text; callers treat a null or empty result as a wrong
     * password.
     */
    String decode(String text,String password) {
        encryption = Encryption.getDefault(passworden+password,Salt, new byte[16]);
        return decryptstr(text);



    }
    /**
     * Decodes the Base64 text to JPEG bytes and then to a bitmap that can be drawn on. From API 11
     * the decoder is asked for a mutable bitmap directly; older versions decode normally and then
     * copy the result through convertToMutable.
     */
    Bitmap stringtobitmap(String text,Context context){
        byte[] encodeByte = Base64.decode(text, Base64.NO_WRAP);
        Bitmap bmp;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            BitmapFactory.Options options  = new BitmapFactory.Options();
            options.inMutable = true;
            bmp = BitmapFactory.decodeByteArray(encodeByte, 0,
                    encodeByte.length, options);
            Canvas canvas = new Canvas(bmp);
        } else{
            //Code for versions below API 11
            Log.d("InMutable", "Api is lower than 11");
            bmp = BitmapFactory.decodeByteArray(encodeByte, 0,
                    encodeByte.length);

            bmp = convertToMutable(context,bmp);
            Canvas canvas = new Canvas(bmp );}
        return bmp;
    }

    /**
     * Makes a mutable copy by staging the pixels in a memory-mapped temporary file in the cache
     * directory, so the input can be recycled before the copy is allocated. The map holds rowBytes
     * times height bytes: a 100x50 ARGB_8888 bitmap has 400 row bytes, so the map is 20000 bytes.
     * Any exception returns null, and the temporary file is deleted in every case.
     */
    public static Bitmap convertToMutable(Context context, Bitmap imgIn) {
        final int width = imgIn.getWidth(), height = imgIn.getHeight();
        final Bitmap.Config type = imgIn.getConfig();
        File outputFile = null;
        final File outputDir = context.getCacheDir();
        try
        {
            outputFile = File.createTempFile(Long.toString(System.currentTimeMillis()), null, outputDir);
            outputFile.deleteOnExit();
            final RandomAccessFile randomAccessFile = new RandomAccessFile(outputFile, "rw");
            final FileChannel channel = randomAccessFile.getChannel();
            final MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0, imgIn.getRowBytes() * height);
            imgIn.copyPixelsToBuffer(map);
            imgIn.recycle();
            final Bitmap result = Bitmap.createBitmap(width, height, type);
            ((Buffer) map).position(0);
            result.copyPixelsFromBuffer(map);
            channel.close();
            randomAccessFile.close();
            outputFile.delete();
            return result;
        }
        catch (final Exception e)
        {

        }
        finally
        {
            if (outputFile != null)
                outputFile.delete();
        }
        return null;
    }
    private String encryptstr(String text) {
        return encryption.encryptOrNull(text);

    }
    private String decryptstr(String text){
        return encryption.decryptOrNull(text);
    }


    boolean isworking() {
        return working;
    }

}
