/*
 * Shows the unlocked picture by rebuilding a bitmap with EncodeImage from the static
 * MainActivity.decoded. It therefore displays whatever MainActivity last stored there.
 */
package com.pelmevel.securegallery;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

public class ShowActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show);
        //Zobrazeni odemceneho obrazku
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageBitmap(new EncodeImage().stringtobitmap(MainActivity.decoded, this));
    }
}
