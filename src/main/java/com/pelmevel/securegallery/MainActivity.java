/*
 * Main screen that lists the encrypted images in Secure_Gallery on external storage as buttons and
 * lets the user open, export, share or delete them after typing a password. onCreate sets up ads,
 * creates the folder, builds the list and starts a timer that rebuilds it through refresh every 20
 * seconds on the UI thread. Each button's id is its index in the files array, which onClick and
 * onLongClick use to find the file, so the array and the buttons must always be rebuilt together.
 * Password checks and decryption go through one shared EncodeImage. A successful open leaves the
 * decrypted text in the static decoded before ShowActivity starts.
 */
package com.pelmevel.securegallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yvdxzz.acveqy230948.AdConfig;
import com.yvdxzz.acveqy230948.AdListener;
import com.yvdxzz.acveqy230948.AdView;
import com.yvdxzz.acveqy230948.Main;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class MainActivity extends Activity implements View.OnClickListener, View.OnLongClickListener, AdListener{
    /**
     * Folder listed by onCreate and refresh; it is the same path that EncodeImage writes to.
     */
    File myFile = new File(Environment.getExternalStorageDirectory()+"/Secure_Gallery/");
    /**
     * Names from the latest listing; button ids index into it, and onCreate and refresh replace
     * null with an empty array.
     */
    String[] files;
    EncodeImage encode = new EncodeImage();
    TextView header,passcr;
    EditText password;
    LinearLayout scr;
    /**
     * True means no interstitial is pending. Only onCreate sets it false, when it requests one,
     * and the timer sets it back after showing that ad.
     */
    boolean showed=true;
    /**
     * Holds the last decrypted Base64 text; each open or export overwrites it.
     */
    static String decoded;
    private Main main;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdConfig.setAppId(0);
        AdConfig.setApiKey("YOUR_API_KEY");
        AdConfig.setAdListener(this);
        AdConfig.setCachingEnabled(true); //enabling the caching of ads for future requests

        AdConfig.setPlacementId(0);
        setContentView(R.layout.activity_main);
        boolean success = true;
        // mkdir creates only the last path level. A failed mkdir only shows up as an empty
        // listing, because list returns null for a missing folder and that becomes an empty array.
        File folder = new File(Environment.getExternalStorageDirectory()+"/Secure_Gallery");
        if (!folder.exists()) {
            success = folder.mkdir();
        }
        Random rand = new Random();
        // nextInt(6) gives 0 to 5, so n runs from -1 to 4 and equals 3 only when nextInt returned
        // 4, meaning about one launch in six requests an interstitial.
        int  n = rand.nextInt(6) -1 ;

        if(n==3){
        main = new Main(this);
            showed=false;
        // The interstitial is only requested here; the timer shows it on its first tick.
        main.startInterstitialAd(AdConfig.AdType.smartwall);}

        scr = (LinearLayout) findViewById(R.id.linscroll);
        password=(EditText)findViewById(R.id.passwordeditgallery);
        header=(TextView)findViewById(R.id.header);
        passcr=(TextView)findViewById(R.id.passwordcr);
        Typeface type = Typeface.createFromAsset(getAssets(),"fonts/carbon.ttf");
        header.setTypeface(type);
        passcr.setTypeface(type);


        AdView adView =
                (AdView) this.findViewById(R.id.myAdView);
        adView.setBannerType("inappad");

        adView.setBannerAnimation("fade");
        adView.showMRinInApp(false);
        adView.setNewAdListener(this);
        adView.loadAd();

        // list returns null when the folder is missing or unreadable, and the empty array spares
        // later code from checking files for null.
        files = myFile.list(FFilter);
        if(files==null)
            files=new String[0];
        if(files.length>0){
            //Creating buttons from files in folder(scrollview)
            for(int i=0;i<files.length;i++){
                Button bt = new Button(this);
                bt.setText(""+files[i].toString());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, 5);
                bt.setLayoutParams(params);
                bt.setOnClickListener(this);
                bt.setOnLongClickListener(this);
                bt.setBackgroundResource(R.drawable.buttonstyleimg);
                bt.setId(i);
                scr.addView(bt);
                Log.d("FILES", i + ": "+files[i].toString());
            }}
        // With no files, a single button with id 0 leads to AddImageActivity through onClick. It
        // has no long-click listener, so onLongClick never indexes the empty array.
        if(files.length==0){
            Button bt = new Button(this);
            bt.setText("Add new image");
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bt.setLayoutParams(params);
            bt.setOnClickListener(this);
            bt.setBackgroundResource(R.drawable.buttonstyleimg);
            bt.setId(0);
            scr.addView(bt);
        }
        timer = new Timer();
        // The task runs on the timer's own thread, so the view work is posted with runOnUiThread.
        // It first runs after 20000 ms and then every 20000 ms until onDestroy cancels it.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                       refresh();
                        // showed is false only after onCreate has created main, so main is set
                        // here. The flag is reset only after the call returns, so a call that
                        // throws is retried on the next tick.
                        if(showed==false){
                            try {
                            main.showCachedAd(AdConfig.AdType.smartwall);
                        showed = true;
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                    }
                });
            }
        }, 20000, 20000);

    }

    @Override
    protected void onDestroy() {
        // Stops the refresh task, which would otherwise keep rebuilding the views of a destroyed
        // activity.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * This field initializer runs before onCreate, so the filter exists when first used even
     * though it is declared later. It accepts names ending in .msecimg in lower or upper case, and
     * also any subdirectory, which then appears as a button too.
     */
    FilenameFilter FFilter = new FilenameFilter() {

        @Override
        public boolean accept(File dir, String name) {
            boolean exist;
            if (name.endsWith(".msecimg") || name.endsWith(".MSECIMG")){
                return true;//Filtrovani zobrazovanych souboru
            }
            else {

                File f = new File(dir.getAbsolutePath() + "/" + name);
                exist=f.isDirectory();
            }
            return exist;
        }
    };

    /**
     * Rebuilds the button list from a fresh listing, removing the old buttons first so ids match
     * the new files array; each button is built the same way as in onCreate.
     */
    void refresh(){
        scr.removeAllViews();
        files = myFile.list(FFilter);
        if(files==null)
            files=new String[0];
        //Vytvoreni tlacitek podle souboru ve slozce
        for(int i=0;i<files.length;i++){
            Button bt = new Button(this);
            bt.setText("" + files[i].toString());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 5);
            bt.setLayoutParams(params);
            bt.setOnClickListener(this);
            bt.setOnLongClickListener(this);
            bt.setBackgroundResource(R.drawable.buttonstyleimg);
            bt.setId(i);
            scr.addView(bt);
            Log.d("FILES", i + ": "+files[i].toString());
        }
        if(files.length==0){
            Button bt = new Button(this);
            bt.setText("Add new image");
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bt.setLayoutParams(params);
            bt.setOnClickListener(this);
            bt.setBackgroundResource(R.drawable.buttonstyleimg);
            bt.setId(0);
            scr.addView(bt);
        }
    }

    /**
     * Opens AddImageActivity and forwards this activity's intent data.
     */
    public void addimc(View view){

        startActivity(new Intent()
                .setClass(this, AddImageActivity.class)
                .setData(getIntent().getData()));
    }
    /**
     * Opens NewsActivity and forwards this activity's intent data in the same way.
     */
    public void settings(View v){
        startActivity(new Intent()
                .setClass(this, NewsActivity.class)
                .setData(getIntent().getData()));}





    @Override
    public void onClick(View v) {

        // files is empty only while the single Add new image button is showing, so any click then
        // opens AddImageActivity.
        if(files.length==0){
            startActivity(new Intent()
                    .setClass(this, AddImageActivity.class)
                    .setData(getIntent().getData()));
        }
        else
        {
            //Otevreni vybraneho souboru

        Log.d("FILES", "STLACENE!!!!!!" +files[v.getId()].toString());
        // The button id picks the file, which is read line by line with a newline appended after
        // each line. A read error only logs and leaves partial or empty text for decoding.
        File file = new File(Environment.getExternalStorageDirectory()+"/Secure_Gallery/"+files[v.getId()].toString());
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
            // Decrypts with the current password field; a null or empty result counts as a wrong
            // password and shows the locked view.
            decoded= encode.decode(text.toString(),password.getText().toString());
            if(decoded!=null&&(decoded!="")) {
                Log.d("FILES","GOOD PASSWORD");
                LayoutInflater inflater = getLayoutInflater();
                View view =inflater.inflate(R.layout.unlocked,(ViewGroup) findViewById(R.id.relativeLayout1));
                Toast toast = new Toast(this);
                toast.setView(view);
                toast.show();
                // ShowActivity receives only this activity's intent data; the decrypted image
                // stays in the static decoded.
                startActivity(new Intent()
                        .setClass(this, ShowActivity.class)
                        .setData(getIntent().getData()));
            }
            else{
                LayoutInflater inflater = getLayoutInflater();
                View view =inflater.inflate(R.layout.locked,(ViewGroup) findViewById(R.id.relativeLayout1));
                Toast toast = new Toast(this);
                toast.setView(view);
                toast.show();
                Log.d("FILES","Bad PASSWORD :(");
            }


    }}

    @Override
    public boolean onLongClick(View v) {
        // Only file buttons register a long-click listener, so the id always indexes files here.
        final File file = new File(Environment.getExternalStorageDirectory()+"/Secure_Gallery/"+files[v.getId()].toString());
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Informations");
        // Final so the dialog's click handler can reuse it to show the locked view.
        final Toast toast = new Toast(this);
        Date lastModDate = new Date(file.lastModified());
        final MainActivity activity=this;
        // Size is in whole kilobytes by integer division, so a file of 1500 bytes shows as 1 kb.
        builder.setMessage("Name: " + files[v.getId()].toString()+"\nSize: "+file.length()/1024+" kb\nLast modified: "+lastModDate.toString())
                .setCancelable(true)
                .setIcon(R.drawable.info)
                .setNeutralButton("Save as image", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The password check reads and decrypts the file once; on success the file
                        // is read and decrypted again to get the text.
                        if(encode.Ispasswordcorrect(file, password.getText().toString())){

                            // Nacteni souboru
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
                            // The decrypted text becomes a mutable bitmap that is inserted into
                            // the system media store with a random UUID title ending in .jpg.
                            // insertImage returns null on failure, which selects the message
                            // below.
                            decoded= encode.decode(text.toString(),password.getText().toString());

                            // Ziskani jedinecneho jmena
                                String imgSaved = MediaStore.Images.Media.insertImage(
                                        getContentResolver(), encode.stringtobitmap(decoded, activity),
                                        UUID.randomUUID().toString()+".jpg", "drawing");


                            if(imgSaved!=null){
                                Toast savedToast = Toast.makeText(getApplicationContext(),
                                        "Image saved to Gallery!", Toast.LENGTH_LONG);
                                savedToast.show();
                            }
                            else{
                                Toast unsavedToast = Toast.makeText(getApplicationContext(),
                                        "Image could not be saved.", Toast.LENGTH_LONG);
                                unsavedToast.show();
                            }
                        }
                        else{
                            LayoutInflater inflater = getLayoutInflater();
                            View view =inflater.inflate(R.layout.locked,(ViewGroup) findViewById(R.id.relativeLayout1));
                            toast.setView(view);
                            toast.show();
                        }
                    }
                })
                .setPositiveButton("More Actions", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        //Okno dalsich akci se souborem
                        alertshare(file);
                    }
                })
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

        return true;
    }
    //Zpristupnění dalsich fci
    void alertshare(final File file){
        // One Toast is created up front and reused by both buttons to show the locked view on a
        // wrong password.
        final Toast toast = new Toast(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("More actions");
        builder.setMessage("Do you want remove image or share?")
                .setCancelable(true)
                .setIcon(R.drawable.info)
                .setNeutralButton("Share", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Sharing sends the encrypted file itself as a file URI, not the decrypted
                        // picture, and only after the password check passes.
                        if(encode.Ispasswordcorrect(file, password.getText().toString())){
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                        i.setType("text/plain");
                        startActivity(Intent.createChooser(i, "Choose how to share file"));}
                        else{
                            LayoutInflater inflater = getLayoutInflater();
                            View view =inflater.inflate(R.layout.locked,(ViewGroup) findViewById(R.id.relativeLayout1));
                            toast.setView(view);
                            toast.show();
                        }
                    }
                })
                .setPositiveButton("Remove image", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Deletion also needs the correct password. No refresh is called here, so
                        // the button disappears at the next timer tick, up to 20 seconds later.
                        if(encode.Ispasswordcorrect(file, password.getText().toString())){
                        file.delete();}
                        else{
                            LayoutInflater inflater = getLayoutInflater();
                            View view =inflater.inflate(R.layout.locked,(ViewGroup) findViewById(R.id.relativeLayout1));
                            toast.setView(view);
                            toast.show();
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * AdListener callbacks; only onAdError does anything, logging the message.
     */
    @Override
    public void onAdCached(AdConfig.AdType adType) {

    }

    @Override
    public void onIntegrationError(String s) {

    }

    @Override
    public void onAdError(String s) {
        Log.d("OnAdError", s);
    }

    @Override
    public void noAdListener() {

    }

    @Override
    public void onAdShowing() {

    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdLoadingListener() {

    }

    @Override
    public void onAdLoadedListener() {

    }

    @Override
    public void onCloseListener() {

    }

    @Override
    public void onAdExpandedListner() {

    }

    @Override
    public void onAdClickedListener() {

    }
}
