/*
 * Handles PdfRotateD10's buttons and its PDF picker result by reading and changing the screen's
 * shared state directly. pageUris holds the page thumbnails in display order, pageMap holds their
 * added rotations keyed by uri string, and pageAdapter.selected holds the chosen page. Loading and
 * saving run on Needle's single background thread, so a save and a page load run one after the
 * other, and results return through runOnUiThread. A successful save points the share button at a
 * new listener with code 2.
 */
package common;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.core.content.FileProvider;

import com.org.jvp7.accumulator_pdfcreator.Determine;
import com.org.jvp7.accumulator_pdfcreator.PdfRotateD10;
import com.org.jvp7.accumulator_pdfcreator.R;
import com.org.jvp7.accumulator_pdfcreator.ResultLauncher;
import com.org.jvp7.accumulator_pdfcreator.needle.Needle;
import com.tom_roush.pdfbox.io.MemoryUsageSetting;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;

import N1.PasswordClickListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * PdfRotateD10's clicks: 0 save, 1 pick a PDF, 2 share the saved PDF, 3 back, 4 home, and on the
 * selected page 5 rotate left, 6 rotate right, 7 delete, 8 done.
 */
public class ActivityClickListener implements View.OnClickListener, ResultLauncher.OnActivityResult<ActivityResult> {
    private final PdfRotateD10 activity;
    private final int code;

    public ActivityClickListener(PdfRotateD10 activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void onClick(View v) {
        PdfRotateD10 a = activity;
        // -1 means no page is selected or the list is not set up yet; cases 5 to 7 check it.
        int selected = a.pageAdapter == null ? -1 : a.pageAdapter.selected;
        switch (code) {
            case 0:
                // Saving needs both the loaded PDF and at least one page left in the list.
                if (a.outputFile == null || a.pageUris == null || a.pageUris.isEmpty()) {
                    Toast.makeText(a, a.getResources().getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                    return;
                }
                a.progressDialog = PasswordClickListener.showProgress(a);
                Needle.onBackgroundThread().execute(this::save);
                break;
            case 1:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("application/pdf");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // This same listener receives the picked file through onActivityResult.
                a.resultLauncher.launch(Intent.createChooser(intent, "Select a PDF file"), this);
                break;
            case 2:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("application/pdf");
                // The uri comes from the packageName.fileprovider authority, and the flag grants
                // the receiving app read access to it.
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(a, a.getPackageName() + ".fileprovider", new File(a.outputUri.getPath())));
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                a.startActivity(Intent.createChooser(share, null));
                break;
            case 3:
                a.getOnBackPressedDispatcher().onBackPressed();
                break;
            case 4:
                // Clearing isActive stops page rendering before the temp files are cleared in the
                // background.
                a.isActive = false;
                Needle.onBackgroundThread().execute(a::clearTempFiles);
                a.startActivity(new Intent(a, Determine.class));
                a.finish();
                break;
            case 5:
            case 6:
                if (selected >= 0) {
                    String key = a.pageUris.get(selected).toString();
                    Integer rotation = a.pageMap.get(key);
                    // A left turn adds 270 and a right turn 90, kept in 0..359: from 0, left gives
                    // 270; from 270, right gives 0.
                    a.pageMap.put(key, ((rotation == null ? PdfRotateD10.NO_ROTATION : rotation) + (code == 5 ? 270 : 90)) % 360);
                    a.pageAdapter.notifyItemChanged(selected);
                }
                break;
            case 7:
                if (selected >= 0) {
                    // The page leaves both the list and the rotation map, and the selection is
                    // cleared because later positions have shifted.
                    a.pageMap.remove(a.pageUris.remove(selected).toString());
                    a.pageAdapter.selected = -1;
                    a.pageAdapter.notifyDataSetChanged();
                    a.emptyText.setVisibility(a.pageUris.isEmpty() ? View.VISIBLE : View.GONE);
                }
                break;
            case 8:
                a.pageAdapter.selected = -1;
                a.pageAdapter.notifyDataSetChanged();
                break;
        }
    }

    /** The picked PDF: its pages are rendered in the background by the screen's processPdf. */
    @Override
    public void onActivityResult(ActivityResult result) {
        PdfRotateD10 a = activity;
        if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null || result.getData().getData() == null) {
            return;
        }
        Uri uri = result.getData().getData();
        // Fresh collections, so rotations from an earlier PDF never carry over.
        a.pageUris = new ArrayList<>();
        a.pageMap = new HashMap<>();
        // isActive true lets processPdf render; the Cancel button on the progress dialog or the
        // home button clears it.
        a.isActive = true;
        // The folder and name are worked out on the UI thread before the background task starts.
        String folder = a.getExternalFilesDir(null).toString();
        String name = PasswordClickListener.fileName(a, uri);
        a.progressDialog = PasswordClickListener.showProgress(a);
        Needle.onBackgroundThread().execute(() -> a.processPdf(folder, name, uri));
    }

    /**
     * Writes the pages left in the list, in its order, each turned by its rotation in pageMap. A
     * page's number is its thumbnail's name (0002.jpeg is page 2).
     */
    private void save() {
        PdfRotateD10 a = activity;
        // Output goes to a Rotated folder under the app's folder on external storage, created when
        // absent.
        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + a.getResources().getString(R.string.foldermain) + File.separator + "Rotated");
        dir.mkdirs();
        String stamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
        // The name joins "Rotated", a yyyyMMddHHmmss stamp and the source file's name, so saves
        // made a second or more apart get different names.
        File out = new File(dir, "Rotated" + stamp + a.outputFile.getName());
        // Both documents buffer in temporary files rather than in memory, and both are closed when
        // the block ends.
        try (PDDocument source = PDDocument.load(a.outputFile, MemoryUsageSetting.setupTempFileOnly());
             PDDocument target = new PDDocument(MemoryUsageSetting.setupTempFileOnly())) {
            // Walks a copy of the list taken at this point.
            for (Uri page : new ArrayList<>(a.pageUris)) {
                String name = page.getLastPathSegment();
                // The thumbnail name before the dot is the 1-based page number: 0002.jpeg gives
                // index 1.
                PDPage from = source.getPage(Integer.parseInt(name.substring(0, name.indexOf('.'))) - 1);
                Integer rotation = a.pageMap.get(page.toString());
                // The added turn stacks on the page's own rotation: a page already at 90 that was
                // turned left becomes (90 + 270) % 360 = 0.
                target.importPage(from).setRotation((from.getRotation() + (rotation == null ? PdfRotateD10.NO_ROTATION : rotation)) % 360);
            }
            target.save(out);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a thumbnail name without a number, dismisses the dialog and
            // shows try_again on the UI thread, and no file is scanned.
            a.runOnUiThread(() -> {
                a.progressDialog.dismiss();
                Toast.makeText(a, a.getResources().getString(R.string.try_again), Toast.LENGTH_SHORT).show();
            });
            return;
        }
        // The media scan makes the new file visible to other apps.
        MediaScannerConnection.scanFile(a, new String[]{out.toString()}, null, null);
        a.runOnUiThread(() -> {
            a.progressDialog.dismiss();
            a.outputUri = Uri.fromFile(out);
            // Sharing is wired only after a save succeeds, and it points to the file just written.
            a.shareButton.setOnClickListener(new ActivityClickListener(a, 2));
            Toast.makeText(a, a.getResources().getString(R.string.pdfsaved) + " " + out, Toast.LENGTH_LONG).show();
        });
    }
}
