/*
 * Turns images shared into the app into one PDF and hands it to the save step. run checks the code
 * and the launch intent, sets a status and moves the work to a background thread. There each image
 * is decoded, fitted to the page by ReceivingIntentImp.rotateAndScale and drawn centred on a white
 * page of Android's PdfDocument. The document is written into temp_files as activity.outputFile,
 * and launchCreateDocument is then called on the main thread. Any exception leaves a failure
 * status instead.
 */
package N1;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;

import com.org.jvp7.accumulator_pdfcreator.R;
import com.org.jvp7.accumulator_pdfcreator.ReceivingIntentImp;
import com.org.jvp7.accumulator_pdfcreator.needle.Needle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The share handling of ReceivingIntentImp: the shared image (SEND) or images (SEND_MULTIPLE)
 * become one PDF, a page each, every image fitted into an A4 page by rotateAndScale; then the
 * user picks where to save it.
 */
public final class SharedImagesToPdfTask implements Runnable {
    /**
     * The page size is in PostScript points, the unit PdfDocument uses; 595×842 is A4.
     */
    private static final int PAGE_WIDTH = 595, PAGE_HEIGHT = 842;
    private final ReceivingIntentImp activity;
    private final String action;
    private final String type;
    private final int code;

    public SharedImagesToPdfTask(ReceivingIntentImp activity, String action, String type, int code) {
        this.activity = activity;
        this.action = action;
        this.type = type;
        this.code = code;
    }

    @Override
    public void run() {
        // Only code 19 acts, and not once the screen is finishing.
        if (code != 19 || activity.isFinishing()) {
            return;
        }
        List<Uri> images = new ArrayList<>();
        // Only image types are read; any other shared type, or a missing stream, ends with the
        // no-images status.
        if (type != null && type.startsWith("image/")) {
            if (Intent.ACTION_SEND.equals(action)) {
                Uri uri = activity.launchIntent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (uri != null) {
                    images.add(uri);
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                ArrayList<Uri> uris = activity.launchIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (uris != null) {
                    images.addAll(uris);
                }
            }
        }
        if (images.isEmpty()) {
            activity.statusText.setText(R.string.noimagesshared);
            return;
        }
        activity.statusText.setText(R.string.convertingshared);
        Needle.onBackgroundThread().execute(() -> {
            try {
                File dir = activity.getExternalFilesDir("temp_files");
                dir.mkdirs();
                activity.outputFile = new File(dir, "Shared_images_" + System.currentTimeMillis() + ".pdf");
                PdfDocument document = new PdfDocument();
                try {
                    int number = 1;
                    for (Uri uri : images) {
                        // imageUri is set to the image in progress before rotateAndScale is called
                        // with it.
                        activity.imageUri = uri;
                        Bitmap bitmap;
                        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                            bitmap = BitmapFactory.decodeStream(in);
                        }
                        // An image that cannot be decoded is skipped. number only grows when a
                        // page is started, so page numbers stay consecutive.
                        if (bitmap == null) {
                            continue;
                        }
                        Bitmap fitted = activity.rotateAndScale(PAGE_WIDTH, PAGE_HEIGHT, bitmap, uri);
                        PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, number++).create());
                        Canvas canvas = page.getCanvas();
                        canvas.drawColor(Color.WHITE);
                        // a quarter turn may leave the image larger than the page: scale it back in
                        float scale = Math.min(1f, Math.min((float) PAGE_WIDTH / fitted.getWidth(), (float) PAGE_HEIGHT / fitted.getHeight()));
                        canvas.translate((PAGE_WIDTH - fitted.getWidth() * scale) / 2, (PAGE_HEIGHT - fitted.getHeight() * scale) / 2);
                        canvas.scale(scale, scale);
                        canvas.drawBitmap(fitted, 0, 0, null);
                        document.finishPage(page);
                    }
                    try (FileOutputStream out = new FileOutputStream(activity.outputFile)) {
                        document.writeTo(out);
                    }
                } finally {
                    // The document is closed even when decoding or writing fails.
                    document.close();
                }
                activity.runOnUiThread(() -> {
                    activity.statusText.setText(R.string.choosewheretosave);
                    activity.launchCreateDocument();
                });
            } catch (Exception e) {
                e.printStackTrace();
                activity.runOnUiThread(() -> {
                    activity.statusText.setText(R.string.sharedconversionfailed);
                });
            }
        });
    }
}
