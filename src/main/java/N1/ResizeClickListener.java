/*
 * Redraws every page of a picked PDF on a chosen paper size. Code 1 clicks move through
 * PdfResizerD10's states. With no sourceUri they open a picker whose answer stores the URI and
 * shows the size spinner. With one, they read the spinner position into selectedIndex and run
 * resize on a background thread, while canResize blocks a second start until it ends. resize draws
 * each source page as a form, scaled to fit and centred on a new page, saves to the main folder's
 * Resized folder and shows the result's size. Code 0 clears sourceUri so the next click picks
 * again.
 */
package N1;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;

import com.org.jvp7.accumulator_pdfcreator.PdfResizerD10;
import com.org.jvp7.accumulator_pdfcreator.R;
import com.org.jvp7.accumulator_pdfcreator.ResultLauncher;
import com.org.jvp7.accumulator_pdfcreator.needle.Needle;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.multipdf.LayerUtility;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.util.Matrix;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * PdfResizerD10's clicks: 0 goes back to picking, 1 picks a PDF and then writes it with every page
 * drawn, scaled to fit and centred, on the size chosen in the spinner.
 */
public class ResizeClickListener implements View.OnClickListener, ResultLauncher.OnActivityResult<ActivityResult> {
    /** The spinner's sizes by position: 0 is no choice yet, 1 keeps each page's own size. */
    static final PDRectangle[] SIZES = {null, null, PDRectangle.A0, PDRectangle.A1, PDRectangle.A2, PDRectangle.A3,
            PDRectangle.A4, PDRectangle.A5, PDRectangle.A6, PDRectangle.LETTER, PDRectangle.LEGAL};

    private final PdfResizerD10 activity;
    private final int code;

    public ResizeClickListener(PdfResizerD10 activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void onClick(View v) {
        PdfResizerD10 a = activity;
        if (code == 0) {
            // Without sourceUri, the next click of the resize button opens the picker again.
            a.sourceUri = null;
            a.sizeSpinner.setVisibility(View.INVISIBLE);
            a.backButton.setVisibility(View.INVISIBLE);
            a.sizeText.setText("");
            a.resizeButton.setText(R.string.choosepdf);
        } else if (a.sourceUri == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("application/pdf");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            a.resultLauncher.launch(Intent.createChooser(intent, "Select a PDF file"), this);
        } else if (a.canResize) {
            // The spinner position indexes SIZES directly, so the two must stay in the same order.
            a.selectedIndex = a.sizeSpinner.getSelectedItemPosition();
            if (a.selectedIndex == 0) {
                Toast.makeText(a, a.getResources().getString(R.string.imgresolnonedis), Toast.LENGTH_SHORT).show();
                return;
            }
            // canResize stays false until resize ends either way, so clicks during the work are
            // ignored.
            a.canResize = false;
            a.progressDialog = PasswordClickListener.showProgress(a);
            Needle.onBackgroundThread().execute(this::resize);
        }
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        PdfResizerD10 a = activity;
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null && result.getData().getData() != null) {
            // Only the URI is kept; the PDF is read from it again when resizing, not copied.
            a.sourceUri = result.getData().getData();
            a.sizeSpinner.setVisibility(View.VISIBLE);
            a.backButton.setVisibility(View.VISIBLE);
            a.sizeText.setText(PasswordClickListener.fileName(a, a.sourceUri));
            a.resizeButton.setText(R.string.resize);
        }
    }

    private void resize() {
        PdfResizerD10 a = activity;
        // PDFBox on Android needs its resources loaded before documents are opened.
        PDFBoxResourceLoader.init(a.getApplicationContext());
        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + a.getResources().getString(R.string.foldermain) + File.separator + "Resized");
        dir.mkdirs();
        String stamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
        File out = new File(dir, "Resized" + stamp + PasswordClickListener.fileName(a, a.sourceUri));
        try (InputStream in = a.getContentResolver().openInputStream(a.sourceUri);
             PDDocument source = PDDocument.load(in);
             PDDocument target = new PDDocument()) {
            LayerUtility layers = new LayerUtility(target);
            for (int i = 0; i < source.getNumberOfPages(); i++) {
                PDRectangle from = source.getPage(i).getMediaBox();
                // A null entry (position 1) keeps the page's own box, which gives a scale of 1.
                PDRectangle size = SIZES[a.selectedIndex] != null ? SIZES[a.selectedIndex] : from;
                PDPage page = new PDPage(size);
                target.addPage(page);
                // The smaller ratio makes the page fit both ways. A 612×792 Letter page onto A4
                // (about 595.3×841.9) gives min(0.973, 1.063) = 0.973, which fills the width.
                float scale = Math.min(size.getWidth() / from.getWidth(), size.getHeight() / from.getHeight());
                try (PDPageContentStream content = new PDPageContentStream(target, page)) {
                    // The offsets centre the scaled page and shift back a media box that does not
                    // start at the origin. For the Letter-to-A4 case the vertical gap is (841.9 −
                    // 792 × 0.973) / 2 ≈ 35.8 points above and below.
                    content.transform(new Matrix(scale, 0, 0, scale,
                            (size.getWidth() - from.getWidth() * scale) / 2 - from.getLowerLeftX() * scale,
                            (size.getHeight() - from.getHeight() * scale) / 2 - from.getLowerLeftY() * scale));
                    content.drawForm(layers.importPageAsForm(source, i));
                }
            }
            // Saving happens only after the loop, so nothing is written if any page fails.
            target.save(out);
        } catch (Exception e) {
            e.printStackTrace();
            a.runOnUiThread(() -> {
                // On failure canResize is restored so the user can try again.
                a.canResize = true;
                a.progressDialog.dismiss();
                Toast.makeText(a, a.getResources().getString(R.string.try_again), Toast.LENGTH_SHORT).show();
            });
            return;
        }
        MediaScannerConnection.scanFile(a, new String[]{out.toString()}, null, null);
        a.runOnUiThread(() -> {
            a.outputFile = out;
            a.canResize = true;
            a.progressDialog.dismiss();
            // After saving, the label that showed the picked name shows the new file's size
            // instead.
            a.sizeText.setText(Formatter.formatShortFileSize(a, out.length()));
            Toast.makeText(a, a.getResources().getString(R.string.pdfsaved) + " " + out, Toast.LENGTH_LONG).show();
        });
    }
}
