/*
 * Runs a pick-then-resize screen. Pick asks for storage write permission first, then opens a
 * multi-select image chooser; each result is measured without decoding its pixels and added to two
 * parallel lists that back the grid. Resize reads the typed size, copies the list and, in the
 * background, decodes, scales and writes each image, then shows one dialog on the UI thread saying
 * whether every image was saved.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.Manifest;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.org.jvp7.accumulator_pdfcreator.needle.Needle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Resizes picked images: they show in a grid with their sizes, and each is saved at the width and
 * height typed in, as a JPEG under foldermain/folderresizedimages in external storage.
 */
public class ImagesResizer extends AppCompatActivity {
    private final ResultLauncher<Intent, ActivityResult> launcher = ResultLauncher.register(this);
    /**
     * Same index in both lists: the Uri of an image and its size text, such as "1920 x 1080".
     */
    private final ArrayList<Uri> mArrayUri = new ArrayList<>();
    private final ArrayList<String> mArraySizes = new ArrayList<>();
    private GridView gridView;
    private EditText widthText, heightText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadeinact, R.anim.fadeoutact);
        setContentView(R.layout.activity_images_resizer);
        gridView = findViewById(R.id.resizergrid);
        widthText = findViewById(R.id.resizerwidth);
        heightText = findViewById(R.id.resizerheight);
        Button pick = findViewById(R.id.resizerpick);
        Button resize = findViewById(R.id.resizersave);

        pick.setOnClickListener(v -> {
            // Without write permission a tap only requests it and stops; the chooser opens on a
            // later tap once permission is granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return;
            }
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            launcher.launch(Intent.createChooser(intent, "Select Picture"), this::onPicked);
        });
        resize.setOnClickListener(v -> resize());
    }

    // Adds each picked image with its size; what does not decode is not an image and is left out.
    private void onPicked(ActivityResult result) {
        Intent data = result.getData();
        if (result.getResultCode() != RESULT_OK || data == null) return;
        ArrayList<Uri> picked = new ArrayList<>();
        // Several picks arrive as ClipData; a single one may come only through getData.
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) picked.add(clip.getItemAt(i).getUri());
        } else if (data.getData() != null) {
            picked.add(data.getData());
        }
        for (Uri uri : picked) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds only: the size fields are filled and no pixels are loaded, so large images
            // cost no memory here.
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A stream that fails to open or decode leaves the width at zero or below, and that
            // item is skipped with a toast.
            if (options.outWidth <= 0) {
                Toast.makeText(this, getString(R.string.unsupdetect) + getString(R.string.plstryagn), Toast.LENGTH_SHORT).show();
                continue;
            }
            // The lists are never cleared here, so a second pick adds to the first.
            mArrayUri.add(uri);
            mArraySizes.add(options.outWidth + " x " + options.outHeight);
        }
        // A new adapter over the whole lists shows old and new picks together.
        gridView.setAdapter(new GalleryAdapterResizer(this, mArrayUri, mArraySizes));
    }

    private void resize() {
        int width, height;
        try {
            width = Integer.parseInt(widthText.getText().toString().trim());
            height = Integer.parseInt(heightText.getText().toString().trim());
        } catch (NumberFormatException e) {
            // Empty or non-numeric text in either field turns both into 0, which the size check
            // below rejects.
            width = height = 0;
        }
        // Having no images is reported before a bad size.
        if (mArrayUri.isEmpty()) {
            Toast.makeText(this, getString(R.string.noimagespicked), Toast.LENGTH_LONG).show();
            return;
        }
        if (width <= 0 || height <= 0) {
            Toast.makeText(this, getString(R.string.wrongsize), Toast.LENGTH_LONG).show();
            return;
        }
        final int w = width, h = height;
        // A copy, so picks made while the background loop runs do not change the list it reads.
        final ArrayList<Uri> uris = new ArrayList<>(mArrayUri);
        File folder = new File(Environment.getExternalStorageDirectory(), getString(R.string.foldermain) + File.separator + getString(R.string.folderresizedimages));
        // The result is ignored; if the folder cannot be made, each file open throws and that
        // image is counted as failed.
        folder.mkdirs();
        // One stamp per run; with the image's 1-based place and the size it names each file, so
        // the second image at 800 x 600 becomes Resized_<stamp>_2_800x600.jpg.
        final long stamp = System.currentTimeMillis();
        Needle.onBackgroundThread().execute(() -> {
            int failed = 0;
            for (int i = 0; i < uris.size(); i++) {
                try (InputStream in = getContentResolver().openInputStream(uris.get(i))) {
                    Bitmap source = BitmapFactory.decodeStream(in);
                    // Scales to exactly w by h without keeping proportions, so 1600 x 1200 to 300
                    // x 300 is squeezed. A source that does not decode is null, the call throws
                    // and the image counts as failed.
                    Bitmap resized = Bitmap.createScaledBitmap(source, w, h, true);
                    File out = new File(folder, "Resized_" + stamp + "_" + (i + 1) + "_" + w + "x" + h + ".jpg");
                    try (OutputStream os = new FileOutputStream(out)) {
                        // JPEG at quality 100 whatever the source format, so transparency is not
                        // kept.
                        resized.compress(Bitmap.CompressFormat.JPEG, 100, os);
                    }
                    // Lets the media store index the new file so galleries list it.
                    MediaScannerConnection.scanFile(this, new String[]{out.toString()}, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    failed++;
                }
            }
            // A single failure is enough for the error message; the count itself is not shown.
            final String message = failed == 0 ? getString(R.string.findurimages)
                    : getString(R.string.unsupdetect) + getString(R.string.plstryagn);
            // Back on the UI thread for the dialog; it is not cancelable, so only OK closes it.
            runOnUiThread(() -> new AlertDialog.Builder(this).setTitle(getString(R.string.donedot)).setMessage(message)
                    .setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.dismiss()).setCancelable(false).show());
        });
    }

    @Override
    public void onBackPressed() {
        // Back returns to the image tools menu, which started this screen and stays under it.
        finish();
        // Fade on the way out as well.
        overridePendingTransition(R.anim.fadeinact, R.anim.fadeoutact);
    }
}
