/*
 * Runs the crop screen as a chain of steps, each a listener instance with its own code: loading an
 * image enables crop and wires rotate and flip, and cropping enables save. The activity holds the
 * shared state: previewBitmap is the image being edited, sourceUri and sourceFile describe the
 * pick, and the preview view holds the crop that save writes out. Copying and decoding run on a
 * background thread and return to the UI thread; saving writes a file under Documents, copies it
 * to the document the user creates, then deletes it.
 */
package callbacks;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.org.jvp7.accumulator_pdfcreator.CropActivD10;
import com.org.jvp7.accumulator_pdfcreator.R;
import com.org.jvp7.accumulator_pdfcreator.needle.Needle;

import s2.ProgressPopup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import core.common.support.util.Utils;

/**
 * The crop screen's buttons. The code names the step: 0 pick an image, 1 crop it (the result shows
 * in the preview), 2 save the preview through the "create document" picker, 3 rotate a quarter
 * turn, 4 flip left to right.
 */
public class CropClickListener implements View.OnClickListener {
    private final CropActivD10 activity;
    private final AppCompatImageView preview;
    private final int code;

    public CropClickListener(CropActivD10 activity, AppCompatImageView preview, int code) {
        this.activity = activity;
        this.preview = preview;
        this.code = code;
    }

    @Override
    public void onClick(View v) {
        switch (code) {
            case 0:
                final Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                activity.resultLauncher.launch(Intent.createChooser(pick, "Select Picture"), result -> {
                    // Only a result carrying a content URI goes on to load.
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null && result.getData().getData() != null) {
                        load(result.getData().getData());
                    }
                });
                break;
            case 1:
                // The crop shows in the lower preview while the crop view keeps the full image, so
                // cropping again starts from the same picture.
                preview.setImageBitmap(activity.cropImageView.getCroppedImage());
                // Save becomes usable only after a crop, since it writes the preview's bitmap.
                enable(activity.saveButton, 2);
                break;
            case 2:
                save();
                break;
            case 3:
            case 4:
                final Matrix m = new Matrix();
                // Rotation turns a quarter clockwise; the flip mirrors around x = 0, and
                // createBitmap fits the result to its new bounds, so a 400×300 image comes back
                // 300×400 after a rotation.
                if (code == 3) m.postRotate(90);
                else m.postScale(-1, 1);
                final Bitmap b = activity.previewBitmap;
                // The new bitmap replaces previewBitmap, so each rotate or flip builds on the last
                // one; four rotations return to the start.
                activity.previewBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
                activity.cropImageView.setImageBitmap(activity.previewBitmap);
                break;
        }
    }

    /**
     * Makes a step usable: enables the button, turns its text white and points it at a fresh
     * listener for the given step, replacing any earlier one.
     */
    private void enable(TextView button, int step) {
        button.setEnabled(true);
        button.setTextColor(ContextCompat.getColor(activity, R.color.white));
        button.setOnClickListener(new CropClickListener(activity, preview, step));
    }

    // Copies the pick to temp_files and decodes it off the main thread; what does not decode is
    // not an image.
    private void load(Uri uri) {
        // Kept for save, which takes the output name and type from it.
        activity.sourceUri = uri;
        activity.progressDialog = new ProgressPopup(activity);
        activity.progressDialog.setMessage(activity.getString(R.string.workingonit));
        activity.progressDialog.setCancelable(false);
        activity.progressDialog.show();
        Needle.onBackgroundThread().execute(() -> {
            Bitmap bitmap = null;
            try {
                // Only the last path part of the display name is used, so the copy lands directly
                // in temp_files; a later pick with the same name overwrites it.
                final File copy = new File(activity.getExternalFilesDir("temp_files"), new File(activity.getFileName(uri)).getName());
                // copy closes both streams once done.
                copy(activity.getContentResolver().openInputStream(uri), new FileOutputStream(copy));
                activity.sourceFile = copy;
                try (InputStream in = new FileInputStream(copy)) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                // A failure leaves bitmap null, which the UI step reports as unsupported.
                e.printStackTrace();
            }
            // The lambda needs an effectively final copy of the result.
            final Bitmap loaded = bitmap;
            activity.runOnUiThread(() -> {
                // The dialog goes away on both outcomes before the result is checked.
                activity.progressDialog.dismiss();
                if (loaded == null) {
                    Toast.makeText(activity, activity.getString(R.string.unsupdetect) + activity.getString(R.string.plstryagn), Toast.LENGTH_SHORT).show();
                    return;
                }
                activity.previewBitmap = loaded;
                activity.cropImageView.setImageBitmap(loaded);
                // The crop of any earlier image is cleared, and with save disabled below, a new
                // crop is needed before saving.
                preview.setImageBitmap(null);
                activity.topLayout.setVisibility(View.VISIBLE);
                activity.bottomLayout.setVisibility(View.VISIBLE);
                activity.hintText.setVisibility(View.GONE);
                enable(activity.cropButton, 1);
                activity.saveButton.setEnabled(false);
                activity.saveButton.setTextColor(ContextCompat.getColor(activity, R.color.disabled_btn_text2));
                // Rotate and flip are wired only here, once previewBitmap holds an image they can
                // transform.
                activity.rotateImage.setOnClickListener(new CropClickListener(activity, preview, 3));
                activity.flipImage.setOnClickListener(new CropClickListener(activity, preview, 4));
            });
        });
    }

    // Writes the cropped image to Documents in the picked image's format, then copies it to the
    // document the user creates.
    private void save() {
        try {
            // A type the resolver does not name is saved as JPEG.
            final String ext = String.valueOf(activity.getFileExtension(activity, activity.sourceUri)).toLowerCase();
            // String.valueOf turns a null extension into the text "null", which ends in the JPEG
            // branch; an upper-case "PNG" lowercases to png and keeps PNG.
            final Bitmap.CompressFormat format = ext.equals("png") ? Bitmap.CompressFormat.PNG
                    : ext.equals("webp") ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.JPEG;
            // type serves as the MIME subtype and the file extension: png gives image/png and
            // .png, while a gif source becomes image/jpeg and .jpg.
            final String type = format == Bitmap.CompressFormat.JPEG ? "jpeg" : ext;
            String name = activity.getFileName(activity.sourceUri);
            // Only the last extension is dropped: "holiday.photo.PNG" becomes
            // "Crop_holiday.photo.png", and a name with no dot is kept whole.
            name = "Crop_" + (name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name) + "." + (type.equals("jpeg") ? "jpg" : type);
            final File out = new File(activity.getExternalFilesDir("Documents"), name);
            try (OutputStream os = new FileOutputStream(out)) {
                ((BitmapDrawable) preview.getDrawable()).getBitmap().compress(format, 100, os);
            }
            final Intent create = new Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                    .setType("image/" + type).putExtra(Intent.EXTRA_TITLE, name);
            // The create-document picker gets the same MIME type and suggested name as the file
            // just written.
            activity.resultLauncher.launch(create, result -> {
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null && result.getData().getData() != null) {
                    try {
                        // The file written under Documents is streamed into the document the user
                        // created.
                        copy(new FileInputStream(out), activity.getContentResolver().openOutputStream(result.getData().getData()));
                        Toast.makeText(activity, activity.getString(R.string.donedot), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(activity, activity.getString(R.string.plstryagn), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, activity.getString(R.string.nolocationpick), Toast.LENGTH_LONG).show();
                }
                // The file under Documents is deleted whatever the picker returned, so the image
                // is kept only in the user's document.
                out.delete();
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, activity.getString(R.string.plstryagn), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both streams are closed even when copying fails, which matters because callers open them
     * inline in the call.
     */
    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        try (InputStream i = in; OutputStream o = out) {
            Utils.copyStream(i, o);
        }
    }
}
