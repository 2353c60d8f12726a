/*
 * Opens a menu screen of four image tools, each launched as its own activity. When the screen is
 * created, it makes sure an Accum_PDF folder exists at the root of external storage. The back key
 * always returns to the Determine screen instead of whatever activity lies below in the stack.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

public class IMG_Worx extends AppCompatActivity {
    TextView resizeButton, cropButton,gifToPdfButton,overlayButton;
    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(),Determine.class));
        overridePendingTransition(R.anim.fadeinact, R.anim.fadeoutact);
        finish();
        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadeinact, R.anim.fadeoutact);
        // The window feature has to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Window window = IMG_Worx.this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // FLAG_LAYOUT_NO_LIMITS lets the layout extend under the system bars instead of stopping
        // at their edges.
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.imgworx);

        // The folder is created only when absent, so the permission setters and the media scan run
        // only on that first creation. The scan makes the new folder visible to apps that read the
        // media store.
        String directory_path = Environment.getExternalStorageDirectory().getPath() + File.separator + "Accum_PDF/";
        File file = new File(directory_path);
        if (!file.exists()) {
            file.mkdirs();
            file.setExecutable(true);
            file.setReadable(true);
            file.setWritable(true);
            MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null, null);
        }


        resizeButton = findViewById(R.id.button);
        cropButton = findViewById(R.id.button2);
        gifToPdfButton = findViewById(R.id.dgiftopdf);
        overlayButton = findViewById(R.id.painter);

        // Each button opens its tool on top of this screen, which stays in the back stack and is
        // returned to when the tool finishes.
        resizeButton.setOnClickListener(v -> startActivity(new Intent(IMG_Worx.this, ImagesResizer.class)));
        cropButton.setOnClickListener(v -> startActivity(new Intent(IMG_Worx.this, CropActivD10.class)));
        gifToPdfButton.setOnClickListener(v -> startActivity(new Intent(IMG_Worx.this, GiftoPdf_Activity.class)));
        overlayButton.setOnClickListener(v -> startActivity(new Intent(IMG_Worx.this, ImageOverlay.class)));
    }
}
