/*
 * Sets up the start screen, where each of five text entries starts one activity; the Images to PDF
 * entry picks its activity from a saved preference each time it is tapped.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Home screen: one entry per section of the app. Back leaves the app.
 */
public class Determine extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fade animations for the transition into this screen.
        overridePendingTransition(R.anim.fadeinact, R.anim.fadeoutact);
        // Must come before setContentView, since a window feature cannot be requested once the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Locked to portrait whatever the device's rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.determine);

        TextView texttopdf = findViewById(R.id.texttopdf);
        TextView imgstopdf = findViewById(R.id.imgstopdf);
        TextView pdftools = findViewById(R.id.pdftools);
        TextView imgworx = findViewById(R.id.imgworx);
        TextView vidtools = findViewById(R.id.vidtools);
        texttopdf.setOnClickListener(v -> startActivity(new Intent(Determine.this, MainActivity.class)));
        // Images to PDF opens the screen the picker toggle last chose (the app's picker by default).
        imgstopdf.setOnClickListener(v -> startActivity(new Intent(Determine.this,
                getSharedPreferences("isChecked", MODE_PRIVATE).getBoolean("isChecked", true)
                        ? GridViewloadingPicker.class : GridViewloading.class)));
        pdftools.setOnClickListener(v -> startActivity(new Intent(Determine.this, PDF_Worx.class)));
        imgworx.setOnClickListener(v -> startActivity(new Intent(Determine.this, IMG_Worx.class)));
        vidtools.setOnClickListener(v -> startActivity(new Intent(Determine.this, VidRend.class)));
    }
}
