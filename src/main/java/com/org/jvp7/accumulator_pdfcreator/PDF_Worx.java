/*
 * Portrait, title-less menu screen whose buttons each open one PDF tool activity. onCreate picks a
 * layout by API level and creates an Accum_PDF folder at the external storage root when it is
 * missing. It then binds each button to its tool. Back goes to Determine rather than to the
 * previous screen.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

public class PDF_Worx extends AppCompatActivity {

    TextView compressButton, mergeButton, atelierButton, splitButton, extractButton, removePagesButton, canvasButton;

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this.getApplicationContext(), Determine.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fadeinact, R.anim.fadeoutact);
        finish();
        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadeinact, R.anim.fadeoutact);
        // Requesting a window feature must happen before setContentView, which follows below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
       Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decor, under the system
        // bars.
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // API 27 and below get a separate layout; both layouts must provide the same button ids
        // bound below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            setContentView(R.layout.activity_pdfworx_below28);
        } else {
            setContentView(R.layout.activity_pdf_worx);
        }
        // The folder sits at the root of external storage, where the tools presumably share their
        // output.
        String filePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "Accum_PDF/";
        File folder = new File(filePath);
        // Only a missing folder is created; setExecutable, setReadable and setWritable apply to
        // the owner, and the scan asks the media store to index the new path.
        if (!folder.exists()) {
            folder.mkdirs();
            folder.setExecutable(true);
            folder.setReadable(true);
            folder.setWritable(true);
            MediaScannerConnection.scanFile(this, new String[]{folder
                    .toString()}, null, null);
        }
         compressButton = findViewById(R.id.button);
         mergeButton = findViewById(R.id.button2);
         atelierButton = findViewById(R.id.pdfat);
         splitButton = findViewById(R.id.button3);
         extractButton = findViewById(R.id.getsubimgs);
         removePagesButton = findViewById(R.id.rmvpgs);
         canvasButton = findViewById(R.id.pdfadjusterbutton);

        // Each button starts its tool on top of this menu, so back from a tool returns here.
        compressButton.setOnClickListener(v -> startActivity(new Intent(PDF_Worx.this, CompressorTwoD10.class)));

        mergeButton.setOnClickListener(v -> startActivity(new Intent(PDF_Worx.this, MergePDFD10.class)));

        atelierButton.setOnClickListener(v -> startActivity(new Intent(PDF_Worx.this, PDF_Atelier.class)));

        splitButton.setOnClickListener(v -> startActivity(new Intent(PDF_Worx.this, PdfSplit.class)));

        extractButton.setOnClickListener(v -> startActivity(new Intent(PDF_Worx.this, PdfExtractObjects.class)));

        removePagesButton.setOnClickListener(v -> startActivity(new Intent(PDF_Worx.this, Rmovepages.class)));

        canvasButton.setOnClickListener(v -> startActivity(new Intent(PDF_Worx.this, PDFsCanvas.class)));
    }

}
