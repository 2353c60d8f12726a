/*
 * Lets the user pick one PDF and keep or drop chosen pages, then writes the result as a new PDF.
 * onCreate wires the views. The select button checks the storage permission and calls browseClick.
 * onActivityResult then does the rest on background threads: it copies the PDF into the app's
 * external files directory and checks it with PDFBox. Android's PdfRenderer turns each page into a
 * numbered JPEG, and RemvpgeRecyclerAdapter shows these in a GalleryRecyclerView. The adapter
 * reports marks through onItemPhotoChanged, which keeps markedPages in step with pdfpages.
 * Assemble copies either the marked or the unmarked pages into a new PDFBox document and saves it
 * under shared external storage. deleteCache wipes the temporary copy and images after each run or
 * reset.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.org.jvp7.accumulator_pdfcreator.needle.Needle;
import com.org.jvp7.accumulator_pdfcreator.recycler.GalleryRecyclerView;
import com.tom_roush.pdfbox.io.MemoryUsageSetting;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * File.delete, mkdirs and similar calls return a boolean that this class ignores in many places;
 * the annotation keeps lint quiet about it, so a failed delete or mkdirs is not reported anywhere.
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class Rmovepages extends AppCompatActivity implements com.org.jvp7.accumulator_pdfcreator.recycler.GalleryRecyclerView.OnItemClickListener,RemvpgeRecyclerAdapter.OnItemPhotoChangedListener {


    /**
     * Request code passed to startActivityForResult in browseClick. onActivityResult reacts only
     * when the returned code matches this value.
     */
    private final int PICKFILE_RESULT_CODE_RMV =18;
    /**
     * The picker screen. It is shown while no document is loaded and swapped with secondrmvLn,
     * rmvbackb and rmvRefresh as one group.
     */
    private RelativeLayout firstrmvRl;
    private LinearLayout secondrmvLn;
    private GalleryRecyclerView galleryRecyclerView;
    /**
     * Assemble starts the output step. Removedcount shows how many pages are marked and
     * Remaincount shows the total minus the marked count.
     */
    private TextView Assemble,Removedcount,Remaincount;
    private ImageView rmvbackb,rmvRefresh;
    /**
     * File Uris of the rendered page JPEGs, appended in page order on the render thread, so
     * element i is page i (zero based). The adapter is given this same list, so clearing it also
     * empties what the gallery shows.
     */
    private ArrayList<Uri> pdfpages;
    /**
     * Zero-based positions the user has marked, kept in ascending order after each change. It
     * stays null until the first file is picked, which is why several readers check for null.
     */
    private ArrayList<Integer> markedPages;
    /**
     * Replaced by a new dialog at each stage. Every dismiss call acts on whichever dialog was
     * stored last.
     */
    private ProgressDialog progressDialog;
    /**
     * The two boxes are kept mutually exclusive by their listeners in onCreate: checking one
     * unchecks the other.
     */
    private AppCompatCheckBox RemoveCh,ExtractCh;
    /**
     * Set true when ExtractCh is checked and false when RemoveCh is checked. Unchecking a box
     * leaves it unchanged, so Assemble also tests ExtractCh.isChecked().
     */
    private boolean ExtractPages;
    /**
     * Reset to 0 before the saving dialog replaces the working dialog.
     */
    private int progress;

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }


    /**
     * Opens a system chooser limited to one openable PDF. The pick comes back to onActivityResult
     * with PICKFILE_RESULT_CODE_RMV. A failure to start the chooser, such as no app to handle it,
     * is only printed.
     */
    private void browseClick() {

        Intent intentm = new Intent(Intent.ACTION_GET_CONTENT);
        intentm.setType("application/pdf");
        intentm.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        intentm.setAction(Intent.ACTION_GET_CONTENT);
        intentm.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(intentm, "Select a PDF file"), PICKFILE_RESULT_CODE_RMV);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Copies the bytes behind uri into dest in 1 KiB chunks. The output stream is created before
     * the input is checked, so if openInputStream returns null, dest is left as an empty file.
     * After an IOException with the output already open, the partial copy is deleted.
     */
    private void copyFileStream(File dest, Uri uri, Context context) {



        InputStream is = null;
        OutputStream os = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
            os = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];
            int length;
            if (is != null) {
                // read returns -1 at end of stream, which ends the loop.
                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
                is.close();
                os.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (os != null) dest.delete();
        } finally {
            // The closes in finally cover the exception paths. They repeat the closes above on the
            // normal path, and any error they throw is only printed.
            try {
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (os != null) os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes a file, or a directory depth first. It stops and returns false at the first child
     * that cannot be deleted, leaving the rest in place. A null or missing path also returns
     * false.
     */
    private boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (String child : children) {
                    boolean b = deleteDir(new File(dir, child));
                    if (!b) {
                        return false;
                    }
                }
            }
            return dir.delete();
        }
        else if (dir!= null && dir.isFile()) {
            return dir.delete();
        }
        else {
            return false;
        }
    }
    /**
     * Clears the app's temporary output. First it deletes the plain files at the top of the
     * external files directory, which includes the copied PDF. It then recursively removes the
     * Documents subdirectory, where the page JPEGs live, and the temp_files subdirectory.
     */
    private void deleteCache() {

        // requireNonNull throws when getExternalFilesDir returns null, for example when shared
        // storage is not available.
        String flpa_ = Objects.requireNonNull(getExternalFilesDir(null)).toString();
        File dir_filens = new File(flpa_);
        String[] children_fil = dir_filens.list();
        if (children_fil != null) {
            for (String child : children_fil) {

                // File.delete does not remove a non-empty directory, so only plain files and empty
                // folders go in this loop. The two named folders below get the recursive delete.
                new File(dir_filens, child).delete();
            }
        }


        // Each recursive delete has its own try, so a failure in one still lets the other run.
        try{deleteDir(getExternalFilesDir("Documents"));} catch (Exception e) {e.printStackTrace();}

        try{
            deleteDir(getExternalFilesDir("temp_files"));
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Finds a file name for the picked Uri. For content Uris it asks the provider for
     * DISPLAY_NAME. Otherwise, or if that fails, it takes the text after the last slash of the Uri
     * path: for example, a path of /x/y/a.pdf gives a.pdf. The result names both the private copy
     * and the saved output.
     */
    private String getFileName(Uri uri) {
        String result = null;
        if (Objects.equals(uri.getScheme(), "content")) {
            try {
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            // If the provider has no DISPLAY_NAME column, getColumnIndex returns
                            // -1 and getString throws. The catch below handles this, and the code
                            // falls back to the path.
                            result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        }
                    } finally {
                        cursor.close();
                    }
                }
                if (result != null) {
                    // File.getName keeps only the last component, so a display name containing
                    // slashes cannot place the copy in a subfolder of the files directory.
                    result = new File(result).getName();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (result == null) {
            result = uri.getPath();
            // With no slash in the path, lastIndexOf gives -1 and the whole path is used as the
            // name.
            int cut = 0;
            if (result != null) {
                cut = result.lastIndexOf('/');
            }
            if (cut != -1 && result != null) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }


    /**
     * Runs the whole load flow for a picked PDF. It copies, checks and renders on an AsyncTask
     * thread. It then installs the reset and Assemble listeners, which capture this run's file,
     * fileName and adapter. Picking another file replaces those listeners.
     */
    @Override
    protected void onActivityResult(final int requestCode,final int resultCode,final Intent data) {

        if (requestCode == PICKFILE_RESULT_CODE_RMV )
        {
            if (resultCode == RESULT_OK)
            {

                if (data != null) {
                    // Fresh lists for each pick, so pages and marks from an earlier document do
                    // not carry over.
                    pdfpages = new ArrayList<>();
                    pdfpages.clear();
                    markedPages = new ArrayList<>();
                    markedPages.clear();
                    RemoveCh.setChecked(false);
                    ExtractCh.setChecked(false);

                    // PDFBox on Android must have its resource loader initialized before any
                    // document is loaded.
                    PDFBoxResourceLoader.init(getApplicationContext());

                    Uri activityPdfUri = data.getData();
                    String flpa__ = Objects.requireNonNull(getExternalFilesDir(null)).toString();
                    if (activityPdfUri != null) {
                        final String fileName = getFileName(activityPdfUri);

                        // Indeterminate dialog for the copy and the PDFBox check. It is dismissed
                        // in the finally block below and replaced by a horizontal page-progress
                        // dialog.
                        runOnUiThread(() -> {
                            progressDialog = new ProgressDialog(Rmovepages.this);
                            progressDialog.setMessage(getResources().getString(R.string.preparingpdf));
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                        });

                        // Everything below runs off the main thread, so each view change is posted
                        // with runOnUiThread.
                        AsyncTask.execute(() -> {
                            File filenew = new File(flpa__ + File.separator + fileName);
                            copyFileStream(filenew, activityPdfUri, Rmovepages.this);

                            File file = new File(flpa__ + File.separator + fileName);

                            // Starts as an empty document so that doc is never null in the catch
                            // and finally blocks. A successful load replaces it.
                            PDDocument doc = new PDDocument(MemoryUsageSetting.setupTempFileOnly());
                            if (file.exists()) {
                                try {
                                    doc = PDDocument.load(file, MemoryUsageSetting.setupTempFileOnly());
                                    // If the document still reports encryption after security
                                    // removal is allowed, only a toast is shown. The flow still
                                    // goes on to render the pages in finally.
                                    doc.setAllSecurityToBeRemoved(true);
                                    if (doc.isEncrypted()) {
                                        doc.close();
                                        runOnUiThread(() -> Toast.makeText(Rmovepages.this, getResources().getString(R.string.encryptedpdf), Toast.LENGTH_LONG).show());
                                    } else {
                                        doc.close();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    runOnUiThread(() -> {
                                        if (progressDialog != null){
                                            progressDialog.dismiss();
                                        }
                                        firstrmvRl.setVisibility(View.VISIBLE);
                                        secondrmvLn.setVisibility(View.GONE);
                                        rmvbackb.setVisibility(View.GONE);
                                        rmvRefresh.setVisibility(View.GONE);
                                    });
                                    try {
                                        doc.close();
                                    } catch (IOException e1) {
                                        e1.printStackTrace();
                                    }
                                    deleteCache();
                                } finally {
                                    // The pages are rendered to images even when PDFBox could not open the document
                                    runOnUiThread(() -> {
                                        if (progressDialog != null){
                                            progressDialog.dismiss();
                                        }
                                    });
                                    if (doc != null) {


                                        try {
                                            doc.close();
                                        }catch (IOException e) {
                                            e.printStackTrace();
                                        }


                                    }

                                    try {
                                        // PdfRenderer opens the copy read only. It throws for
                                        // files it cannot parse and throws a SecurityException for
                                        // password-protected ones; both go to the catch at the end
                                        // of this block.
                                        PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
                                        final int pageCount = renderer.getPageCount();
                                        // Horizontal dialog with one step per page. Its progress
                                        // is set to pdfpages.size() after each page is saved.
                                        runOnUiThread(() -> {

                                            progressDialog = new ProgressDialog(Rmovepages.this);


                                            // Progress Dialog Setting
                                            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                            progressDialog.setMessage(getResources().getString(R.string.preparingpdf));
                                            progressDialog.setMax(pageCount);
                                            progressDialog.setProgress(0);
                                            progressDialog.setCancelable(false);
                                            progressDialog.show();


                                        });

                                        String rmvpgesFiles = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator;
                                        // Folder for the page JPEGs inside the app's Documents
                                        // directory. deleteCache removes it as a whole.
                                        File rmvpgesimages = new File(rmvpgesFiles, "Accum_PDF_Temp_files/rmvpagespdf/temp_images/");

                                        if (!rmvpgesimages.exists()) {
                                            rmvpgesimages.mkdirs();
                                        }

                                        try {
                                            // Renders, compresses and records one page per
                                            // iteration, in page order, so the position in
                                            // pdfpages matches the page index.
                                            for (int i = 0; i < pageCount; i++) {
                                                PdfRenderer.Page page = renderer.openPage(i);
                                                Bitmap bmp;
                                                try {

                                                    // PdfRenderer sizes are in points. Each branch
                                                    // applies only when both sides exceed its threshold.
                                                    // A 3200x3400 page becomes a 1280x1360 bitmap (40
                                                    // percent), a 2000x1600 page keeps its size, and a
                                                    // 4000x1000 page falls through to the last branch as
                                                    // 6000x1500.
                                                    if (page.getWidth() > 3000 && page.getHeight() > 3000) {
                                                        int width1 = (page.getWidth() * 40) / 100;
                                                        int height1 = (page.getHeight() * 40) / 100;

                                                        bmp = Bitmap.createBitmap(width1, height1, Bitmap.Config.ARGB_8888);
                                                    } else if (page.getWidth() > 1500 && page.getHeight() > 1500) {


                                                        bmp = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                                                    } else {
                                                        // Integer math scales by 150 percent, so a 612x792
                                                        // letter page becomes 918x1188.
                                                        int width2 = (page.getWidth() * 150 / 100);
                                                        int height2 = (page.getHeight() * 150 / 100);

                                                        bmp = Bitmap.createBitmap(width2, height2, Bitmap.Config.ARGB_8888);
                                                    }
                                                    Canvas canvas = new Canvas(bmp);
                                                    // The white fill gives the page a white background.
                                                    // Pixels the page leaves unpainted would otherwise
                                                    // stay transparent, and JPEG cannot store
                                                    // transparency.
                                                    canvas.drawColor(Color.WHITE);
                                                    canvas.drawBitmap(bmp, 0, 0, null);
                                                    // With a null clip and a null transform, PdfRenderer
                                                    // scales the page to fill the whole bitmap. Each of
                                                    // the three size choices therefore changes the
                                                    // resolution, not the framing.
                                                    page.render(bmp, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY );
                                                } finally {
                                                    // PdfRenderer allows only one open page at a time,
                                                    // so each page is closed before the next openPage.
                                                    page.close();
                                                }

                                                final String imageName;

                                                // Zero-pads the 1-based number to four digits: page
                                                // index 0 gives 0001.jpeg, 9 gives 0010.jpeg, 99
                                                // gives 0100.jpeg and 999 gives 1000.jpeg. Up to
                                                // 9999 pages, the names therefore sort as text in
                                                // page order, which the reset button relies on.
                                                if (i < 9) {
                                                    imageName = "000" + (i + 1) + ".jpeg";
                                                } else if (i < 99) {
                                                    imageName = "00" + (i + 1) + ".jpeg";
                                                } else if (i < 999) {
                                                    imageName = "0" + (i + 1) + ".jpeg";
                                                } else {
                                                    imageName = (i + 1) + ".jpeg";
                                                }

                                                File pageFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + "Accum_PDF_Temp_files/rmvpagespdf/temp_images/", imageName);

                                                FileOutputStream fos = null;
                                                try {
                                                    fos = new FileOutputStream(pageFile);
                                                } catch (FileNotFoundException e) {
                                                    e.printStackTrace();
                                                }
                                                if (bmp != null) {

                                                    // JPEG at quality 100. The stream is flushed and
                                                    // closed just below.
                                                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                                }
                                                if (fos != null) {
                                                    try {
                                                        fos.flush();
                                                        fos.close();
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                // A file Uri of the saved JPEG, which the adapter
                                                // uses to display the page.
                                                Uri checkuri = Uri.fromFile(pageFile);
                                                pdfpages.add(checkuri);

                                                runOnUiThread(() -> progressDialog.setProgress(pdfpages.size()));


                                            }
                                        } finally {
                                            // The renderer is closed even if a page fails, so the
                                            // copied file is not left open before the later PDFBox
                                            // reload and deletes.
                                            renderer.close();
                                        }
                                        // If no page was rendered, the else branch near the end
                                        // resets the screen, shows a problem toast and deletes the
                                        // copy.
                                        if (pdfpages.size() > 0) {
                                            runOnUiThread(() -> {
                                                if (progressDialog != null){
                                                    progressDialog.dismiss();
                                                }
                                                firstrmvRl.setVisibility(View.GONE);
                                                secondrmvLn.setVisibility(View.VISIBLE);
                                                rmvbackb.setVisibility(View.VISIBLE);
                                                rmvRefresh.setVisibility(View.VISIBLE);
                                            });


                                            // The adapter is built on the worker thread and
                                            // attached on the UI thread. It holds pdfpages itself,
                                            // not a copy the code makes, which is why the list is
                                            // later cleared on the UI thread.
                                            RemvpgeRecyclerAdapter adapter = new RemvpgeRecyclerAdapter(Rmovepages.this, pdfpages);

                                            adapter.setOnItemPhotoChangedListener(Rmovepages.this);




                                            runOnUiThread(() -> {

                                                // Sets a vertical layout and attaches the adapter.
                                                // The numeric arguments are passed straight to
                                                // GalleryRecyclerView's own setup chain.
                                                galleryRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
                                                galleryRecyclerView.setAdapter(adapter);
                                                galleryRecyclerView.initFlingSpeed(9000).initPageParams(0, 40).setAnimFactor(0.1F).setAnimType(0).setOnItemClickListener(this).autoPlay(false).intervalTime(2000).initPosition(0).setUp();

                                                // No page is marked yet, so the remaining count
                                                // starts at the total.
                                                Remaincount.setText(String.valueOf(pdfpages.size()));

                                            });

                                            // Reset clears all marks and both boxes, and sets the
                                            // counters back to 0 and the total. It sorts pdfpages
                                            // by zero-padded file name to restore page order, then
                                            // reattaches the adapter so every row is redrawn
                                            // unmarked.
                                            runOnUiThread(() -> rmvRefresh.setOnClickListener(v -> {

                                                if (markedPages != null){

                                                    markedPages.clear();
                                                }

                                                RemoveCh.setChecked(false);
                                                ExtractCh.setChecked(false);

                                                // A new list replaces the cleared one. From here on,
                                                // onItemPhotoChanged and Assemble read this new
                                                // instance.
                                                markedPages = new ArrayList<>();
                                                Removedcount.setText(String.valueOf(0));
                                                Remaincount.setText(String.valueOf(pdfpages.size()));
                                                Collections.sort(pdfpages, new UriFilenameComparator());

                                                galleryRecyclerView.setAdapter(adapter);

                                                if (galleryRecyclerView.getAdapter() != null) {
                                                    galleryRecyclerView.getAdapter().notifyDataSetChanged();
                                                }


                                            }));
                                            // Assemble runs its work on Needle's background
                                            // thread. It checks that some pages remain, that at
                                            // least one page is marked and that a mode box is
                                            // checked. Only then does it build and save the
                                            // output.
                                            runOnUiThread(() -> Assemble.setOnClickListener(v -> Needle.onBackgroundThread().execute(() -> {
                                                // Total minus marked must not be zero. With 5 pages
                                                // and all 5 marked the difference is 0, so the
                                                // nopagesfound toast appears and nothing is written,
                                                // in either mode.
                                                if(((pdfpages.size() - markedPages.size()) != 0)) {

                                                    if (markedPages.size() == 0) {
                                                        runOnUiThread(() -> {
                                                            SingleToast.show(Rmovepages.this, getResources().getString(R.string.remvatleatonepg));
                                                            if (progressDialog != null){
                                                                progressDialog.dismiss();
                                                            }
                                                        });
                                                    }
                                                    else if (!ExtractCh.isChecked() && !RemoveCh.isChecked()){
                                                        runOnUiThread(() -> {
                                                            SingleToast.show(Rmovepages.this, getResources().getString(R.string.plschooseselorrmv));
                                                            if (progressDialog != null){
                                                                progressDialog.dismiss();
                                                            }
                                                        });
                                                    }

                                                    else {

                                                        ArrayList<Integer> outputPages = new ArrayList<>();
                                                        outputPages.clear();


                                                        // The mode decides which indexes go out. With 5
                                                        // pages and marks [1,3], extract gives [1,3] and
                                                        // remove gives [0,2,4]. markedPages is kept sorted,
                                                        // so extracted pages keep their original order.
                                                        if (ExtractPages && ExtractCh.isChecked()) {
                                                            outputPages.addAll(markedPages);
                                                        }
                                                        else {
                                                            for (int f = 0; f < pdfpages.size(); f++) {

                                                                if (!markedPages.contains(f)) {

                                                                    // Every page Uri has a distinct file name, so
                                                                    // indexOf finds f itself and this adds index f.
                                                                    outputPages.add(pdfpages.indexOf(pdfpages.get(f)));

                                                                }

                                                            }

                                                        }

                                                        runOnUiThread(() -> {

                                                            progressDialog = new ProgressDialog(Rmovepages.this);
                                                            progressDialog.setMessage(getResources().getString(R.string.workingonit));
                                                            progressDialog.setCancelable(false);
                                                            progressDialog.show();

                                                        });


//-------------------------------------------------------------------------------------------------

                                                        PDDocument document_ = new PDDocument(MemoryUsageSetting.setupTempFileOnly());

                                                        try {
                                                            // Reloads the copied file. The imported PDPage
                                                            // objects still belong to doc_imprt, so it must stay
                                                            // open until document_ is saved. It is closed only
                                                            // in the inner finally, after the save.
                                                            PDDocument doc_imprt = PDDocument.load(file, MemoryUsageSetting.setupTempFileOnly());
                                                            for (int h = 0; h < outputPages.size(); h++) {


                                                                // getPage is zero based, matching the indexes stored
                                                                // in outputPages.
                                                                PDPage imported = doc_imprt.getPage(outputPages.get(h));
                                                                document_.addPage(imported);
                                                            }
                                                            progress = 0;


                                                            runOnUiThread(() -> {

                                                                if (progressDialog != null){
                                                                    progressDialog.setProgress(progress);
                                                                    progressDialog.dismiss();
                                                                }

                                                                progressDialog = new ProgressDialog(Rmovepages.this);


                                                                progressDialog.setMessage(getResources().getString(R.string.savingpdf));
                                                                progressDialog.setCancelable(false);
                                                                progressDialog.show();


                                                            });


                                                            // The output folder sits under the root of shared
                                                            // external storage. The folder names come from
                                                            // string resources, and writing there uses the
                                                            // WRITE_EXTERNAL_STORAGE permission checked by the
                                                            // select button.
                                                            String outputFilePath2 = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.foldermain) + File.separator + getResources().getString(R.string.folderremovepages) + File.separator;
                                                            File outputFile_ = new File(outputFilePath2);

                                                            if (!outputFile_.exists()) {
                                                                //noinspection ResultOfMethodCallIgnored
                                                                outputFile_.mkdirs();
                                                                //noinspection ResultOfMethodCallIgnored
                                                                outputFile_.setExecutable(true);
                                                                outputFile_.setReadable(true);
                                                                outputFile_.setWritable(true);
                                                                //noinspection deprecation
                                                                MediaScannerConnection.scanFile(Rmovepages.this, new String[]{outputFile_.toString()}, null, null);
                                                            }



                                                            // yyyyMMddHHmmss gives 14 digits. The saved name is
                                                            // therefore Shortened, then those digits, then the
                                                            // original file name, so saves within different
                                                            // seconds do not overwrite each other.
                                                            String timeStampC = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());

                                                            String newoutputPathFin = outputFilePath2 + "Shortened" + timeStampC + fileName;
                                                            File outputFilefin = new File(newoutputPathFin);

                                                            FileOutputStream fileOutputStream = null;
                                                            try {
                                                                fileOutputStream = new FileOutputStream(outputFilefin);
                                                                // Writes the assembled document before closing it.
                                                                document_.save(fileOutputStream);
                                                                document_.close();
                                                                fileOutputStream.close();
                                                                Runtime.getRuntime().gc();

                                                            } catch (IOException e) {
                                                                e.printStackTrace();
                                                                outputFilefin.delete();
                                                                runOnUiThread(() -> {
                                                                    if (progressDialog != null){
                                                                        progressDialog.dismiss();
                                                                    }
                                                                    firstrmvRl.setVisibility(View.VISIBLE);
                                                                    secondrmvLn.setVisibility(View.GONE);
                                                                    rmvbackb.setVisibility(View.GONE);
                                                                    rmvRefresh.setVisibility(View.GONE);
                                                                    Toast.makeText(Rmovepages.this, getResources().getString(R.string.plstryagn), Toast.LENGTH_SHORT).show();
                                                                });
                                                                file.delete();
                                                                deleteCache();
                                                                return;

                                                            } finally {
                                                                // Runs on success and on failure, and closes
                                                                // doc_imprt only after document_ no longer needs its
                                                                // pages.
                                                                try {
                                                                    if (fileOutputStream != null) fileOutputStream.close();
                                                                    document_.close();
                                                                    doc_imprt.close();
                                                                } catch (IOException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }

                                                            // On success, the gallery is emptied and the picker
                                                            // screen returns. A dialog that cannot be dismissed
                                                            // by tapping outside it tells the user where the
                                                            // file went.
                                                            runOnUiThread(() -> {
                                                                if (progressDialog != null){
                                                                    progressDialog.dismiss();
                                                                }
                                                                if (galleryRecyclerView != null){

                                                                    galleryRecyclerView.removeAllViews();
                                                                    galleryRecyclerView.release();

                                                                }


                                                                firstrmvRl.setVisibility(View.VISIBLE);
                                                                secondrmvLn.setVisibility(View.GONE);
                                                                rmvbackb.setVisibility(View.GONE);
                                                                rmvRefresh.setVisibility(View.GONE);
                                                                new AlertDialog.Builder(Rmovepages.this)
                                                                        .setTitle(getResources().getString(R.string.donedot))
                                                                        .setMessage(getResources().getString(R.string.findurpdfinacc))
                                                                        .setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                                                                            // Pressing OK media-scans the saved PDF so it shows
                                                                            // up in other apps.
                                                                            dialog.dismiss();
                                                                            //noinspection deprecation
                                                                            MediaScannerConnection.scanFile(Rmovepages.this, new String[]{outputFilefin.toString()}, null, null);
                                                                        })
                                                                        // Set Cancelable false for when the user clicks on the outside the Dialog Box then it will remain show
                                                                        .setCancelable(false)
                                                                        .setIcon(android.R.drawable.ic_dialog_info)
                                                                        .show();
                                                                // Only the boxes are reset here. ExtractPages keeps
                                                                // its last value until a box is checked again.
                                                                RemoveCh.setChecked(false);
                                                                ExtractCh.setChecked(false);
                                                            });



                                                            // After a successful save, the copied source and
                                                            // every temporary JPEG are removed.
                                                            file.delete();
                                                            deleteCache();
                                                            markedPages.clear();
                                                            runOnUiThread(pdfpages::clear); // the shown list reads it: cleared on the UI thread, after the list is hidden
                                                            outputPages.clear();
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                            runOnUiThread(() -> {
                                                                Toast.makeText(Rmovepages.this, getResources().getString(R.string.plstryagn), Toast.LENGTH_SHORT).show();
                                                                if (progressDialog != null){
                                                                    progressDialog.dismiss();
                                                                }
                                                                firstrmvRl.setVisibility(View.VISIBLE);
                                                                secondrmvLn.setVisibility(View.GONE);
                                                                rmvbackb.setVisibility(View.GONE);
                                                                rmvRefresh.setVisibility(View.GONE);


                                                            });
                                                            deleteCache();
                                                        }



//-------------------------------------------------------------------------------------------------

                                                    }

                                                }

                                                else {
                                                    // Every page is marked, so there would be nothing
                                                    // left to write.
                                                    runOnUiThread(() -> SingleToast.show(Rmovepages.this, getResources().getString(R.string.nopagesfound)));
                                                }
                                            })));

                                        }
                                        else{
                                            // PdfRenderer reported no pages, so there is nothing
                                            // to show.
                                            runOnUiThread(() -> {
                                                if (progressDialog != null){
                                                    progressDialog.dismiss();
                                                }
                                                if (galleryRecyclerView != null){

                                                    galleryRecyclerView.removeAllViews();
                                                    galleryRecyclerView.release();

                                                }
                                                firstrmvRl.setVisibility(View.VISIBLE);
                                                secondrmvLn.setVisibility(View.GONE);
                                                rmvbackb.setVisibility(View.GONE);
                                                rmvRefresh.setVisibility(View.GONE);

                                                Toast.makeText(Rmovepages.this ,getResources().getString(R.string.pdfhasaprob), Toast.LENGTH_SHORT).show();

                                            });
                                            file.delete();
                                            deleteCache();
                                        }

                                    }

                                    catch (Exception e) {
                                        // Any exception in the render step lands here, including a
                                        // failure to open the file in PdfRenderer. deleteCache
                                        // also removes the copied file, because it sits at the top
                                        // of the files directory.
                                        e.printStackTrace();
                                        runOnUiThread(() -> {
                                            if (progressDialog != null){
                                                progressDialog.dismiss();
                                            }
                                            if (galleryRecyclerView != null){

                                                galleryRecyclerView.removeAllViews();
                                                galleryRecyclerView.release();

                                            }
                                            firstrmvRl.setVisibility(View.VISIBLE);
                                            secondrmvLn.setVisibility(View.GONE);
                                            rmvbackb.setVisibility(View.GONE);
                                            rmvRefresh.setVisibility(View.GONE);

                                            Toast.makeText(Rmovepages.this ,getResources().getString(R.string.pdfhasaprob), Toast.LENGTH_SHORT).show();

                                        });

                                        deleteCache();

                                    }
                                }
                            } else {
                                // The copy was not found, so the progress dialog closes and the
                                // user is asked to try again.
                                runOnUiThread(() -> {
                                    if (progressDialog != null){
                                        progressDialog.dismiss();
                                    }
                                    Toast.makeText(Rmovepages.this, getResources().getString(R.string.plstryagn), Toast.LENGTH_SHORT).show();
                                });
                            }

                        });

                    }
                    else {

                        // The result had no data Uri to read.
                        runOnUiThread(() -> Toast.makeText(Rmovepages.this, getResources().getString(R.string.plstryagn), Toast.LENGTH_SHORT).show());

                    }
                }

            }
        }
        // Called for every request code, including codes this activity does not handle.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Leaving this screen clears the temporary files in the background, opens PDF_Worx with the
     * fade animation and finishes this activity.
     */
    @Override
    public void onBackPressed() {

       // The cache is deleted on an AsyncTask thread, so it may finish after this activity has
       // closed.
       AsyncTask.execute(this::deleteCache);

        startActivity(new Intent(Rmovepages.this , PDF_Worx.class));
        overridePendingTransition(R.anim.fadeinact,R.anim.fadeoutact);
        finish();
        super.onBackPressed();
    }
    /**
     * Sets up a portrait, title-less window that may draw past the screen limits, binds the views
     * and shows only the picker screen. It also installs the checkbox, back and select listeners;
     * the reset and Assemble listeners are installed only after a document loads.
     */
    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);



        overridePendingTransition(R.anim.fadeinact,R.anim.fadeoutact);
        // Window features must be requested before setContentView, so these come before the layout
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        final Window window = getWindow();
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // FLAG_LAYOUT_NO_LIMITS lets the window extend beyond the screen bounds.
        window.setFlags(android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        setContentView(R.layout.activity_rmovepages);
        firstrmvRl = findViewById(R.id.firstrmvrl);
        firstrmvRl.setVisibility(View.VISIBLE);
        secondrmvLn = findViewById(R.id.secondtrmvln);
        secondrmvLn.setVisibility(View.GONE);
        galleryRecyclerView = findViewById(R.id.rmove_list);
        // Clears any views and state the gallery already holds before the first document is
        // loaded.
        if (galleryRecyclerView != null) {

            galleryRecyclerView.removeAllViews();
            galleryRecyclerView.release();

        }
        Assemble = findViewById(R.id.assemb);
        rmvbackb = findViewById(R.id.rmvicback);
        rmvbackb.setVisibility(View.GONE);
        rmvRefresh = findViewById(R.id.rmvreset);
        rmvRefresh.setVisibility(View.GONE);
        Removedcount = findViewById(R.id.rmvdcount);
        Remaincount = findViewById(R.id.remaincount);

        ExtractCh = findViewById(R.id.KeepcheckBox);
        RemoveCh = findViewById(R.id.RemovecheckBox);
        RemoveCh.setChecked(false);
        ExtractCh.setChecked(false);




        // Checking RemoveCh switches to remove mode and unchecks ExtractCh. setChecked(true) on an
        // already checked box fires no change, and ExtractCh's listener ignores the false it
        // receives, so the listeners do not loop.
        RemoveCh.setOnCheckedChangeListener((compoundButton, checked) -> {

            if (checked) {

                ExtractPages = false;

                RemoveCh.setChecked(true);
                ExtractCh.setChecked(false);

            }


        });
        // Checking ExtractCh switches to extract mode and unchecks RemoveCh, in the same way as
        // the listener above.
        ExtractCh.setOnCheckedChangeListener((compoundButton, checked) -> {

            if (checked) {

                ExtractPages = true;

                ExtractCh.setChecked(true);
                RemoveCh.setChecked(false);

            }


        });

        // Back to the picker without leaving the activity. It empties the gallery, zeroes both
        // counters, clears both lists and wipes the cache.
        rmvbackb.setOnClickListener(v -> {
            runOnUiThread(() -> {

                if (galleryRecyclerView != null){

                    galleryRecyclerView.removeAllViews();
                    galleryRecyclerView.release();

                }
                rmvbackb.setVisibility(View.GONE);
                rmvRefresh.setVisibility(View.GONE);

                firstrmvRl.setVisibility(View.VISIBLE);
                secondrmvLn.setVisibility(View.GONE);
                Removedcount.setText(String.valueOf(0));
                Remaincount.setText(String.valueOf(0));
            });



            // The click runs on the main thread, so clearing the list here matches the adapter's
            // thread.
            if (pdfpages != null) {
                pdfpages.clear();
            }
            if (markedPages != null) {
                markedPages.clear();
            }
            AsyncTask.execute(this::deleteCache);

        });
        TextView rmvselect = findViewById(R.id.rmvselect);
        rmvselect.setOnClickListener(view -> {

            //Check for WRITE_EXTERNAL_STORAGE Permission
            if (ContextCompat.checkSelfPermission(Rmovepages.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                //Show an explanation to the user before requesting the permission again
                if (ActivityCompat.shouldShowRequestPermissionRationale(Rmovepages.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(Rmovepages.this);
                    //Set dialog box to cancelable
                    builder.setCancelable(true);
                    //Set title
                    builder.setTitle(getResources().getString(R.string.storagepermdialtitle));
                    //Set message
                    builder.setMessage(getResources().getString(R.string.storagetosavepdf));
                    //Set yes button
                    builder.setPositiveButton(getResources().getString(R.string.yes), (dialog, which) ->

                            //Request for the WRITE_EXTERNAL_STORAGE permission using ActivityCompat
                            ActivityCompat.requestPermissions(Rmovepages.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1));

                    // create the AlertDialog
                    AlertDialog dialog = builder.create();
                    dialog.show();

                } else {
                    // When No explanation needed
                    //Request for the WRITE_EXTERNAL_STORAGE permission using ActivityCompat
                    ActivityCompat.requestPermissions(Rmovepages.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            } else {
                // With the permission held, the handler detaches and empties the gallery, clears
                // the lists and wipes the cache, then opens the file chooser.
                runOnUiThread(() ->
                {
                    if (galleryRecyclerView != null){
                        galleryRecyclerView.removeAllViews();
                        galleryRecyclerView.release();
                        galleryRecyclerView.setAdapter(null);

                    }
                });
                AsyncTask.execute(this::deleteCache);
                if (pdfpages != null) {
                    pdfpages.clear();
                }

                if (markedPages != null) {
                    markedPages.clear();
                }

                //If all permission are granted then go to Browse click
                browseClick();

            }

        });

    }

    /**
     * Gallery taps are received but have no effect; marking is handled through onItemPhotoChanged.
     */
    @Override
    public void onItemClick(View itemView, int position) {

    }
    /**
     * The adapter reports "removed" or "restored" for a position, compared without regard to case;
     * any other value is ignored. Both counters are refreshed on the UI thread.
     */
    @Override
    public void onItemPhotoChanged(int position, String value) {

        if (value.equalsIgnoreCase("removed")) {

            if (markedPages != null) {
                // Positions are not checked for duplicates. A position reported as removed twice
                // is stored twice, and one "restored" removes only one copy.
                markedPages.add(position);
                Collections.sort(markedPages);
            }
            runOnUiThread(() -> {
                Removedcount.setText(String.valueOf(markedPages.size()));
                // Remaining is the total minus the marked count: 10 pages with 3 marked shows 7.
                Remaincount.setText(String.valueOf((pdfpages.size() - markedPages.size())));
            });


        }
        else if (value.equalsIgnoreCase("restored")){

            if (markedPages != null) {
                // Integer.valueOf selects remove(Object), so the stored value is removed. With
                // marks [1,3], restoring 3 leaves [1]; remove(3) with a plain int would instead
                // take index 3, which is out of range here.
                markedPages.remove(Integer.valueOf(position));
                Collections.sort(markedPages);
            }

            runOnUiThread(() -> {
                Removedcount.setText(String.valueOf(markedPages.size()));
                Remaincount.setText(String.valueOf((pdfpages.size() - markedPages.size())));
            });

        }


    }

    /**
     * Orders Uris by the text after the last slash in their paths. With the zero-padded page image
     * names, this is page order.
     */
    private static class UriFilenameComparator implements Comparator<Uri> {
        @Override
        public int compare(Uri uri1, Uri uri2) {
            String filename1 = uri1.getPath();
            int index1 = filename1.lastIndexOf('/');
            if (index1 != -1) {
                filename1 = filename1.substring(index1 + 1);
            }
            String filename2 = uri2.getPath();
            int index2 = filename2.lastIndexOf('/');
            if (index2 != -1) {
                filename2 = filename2.substring(index2 + 1);
            }
            return filename1.compareTo(filename2);
        }
    }
    /**
     * Cancels the previous toast before showing a new one, so repeated Assemble taps show only the
     * latest message. The toast is held in a static field, shared by every instance.
     */
    private static class SingleToast {
        private static Toast mToast;

        static void show(Context context, String message) {
            if (mToast != null) mToast.cancel();
            mToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            mToast.show();
        }
    }
}
