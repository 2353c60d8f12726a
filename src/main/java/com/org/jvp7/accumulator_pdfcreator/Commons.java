package com.org.jvp7.accumulator_pdfcreator;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import c.d.a.a.yb0;

/**
 * Short-lived activity that sets a static flag, then finishes itself on the next main-loop turn.
 */
public class Commons extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bitmap_row);


            // Runs synchronously in onCreate, so the flag is set before the posted finish
            // executes.
            yb0.a=true;


            yb0.a=true;





        // Close this activity again as soon as the main loop gets to it
        new Handler(Looper.getMainLooper()).post(this::finish);
    }
}
