/*
 * Lets the user pick one PDF, enter a part size in pages, and split the PDF into consecutive parts
 * saved to a folder on shared external storage. In onCreate, the pick button checks storage write
 * permission before browseClick opens the system picker. onActivityResult then shows the page
 * field and split button and installs a click listener that does all the work on a background
 * thread. That work copies the picked content into the app's external files directory, loads it
 * with PdfBox and writes each part. It then closes the document, deletes the copy and calls
 * deleteCache, posting the progress dialog, toasts and final dialog back to the UI thread.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tom_roush.pdfbox.io.MemoryUsageSetting;
import com.tom_roush.pdfbox.multipdf.Splitter;
import com.tom_roush.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

public class PdfSplit extends AppCompatActivity {

    /**
     * Request Code for Searching Files
     */
    private final int PICKFILE_RESULT_CODE=5147;

    /**
     * Progress Dialog
     */
    private ProgressDialog progressDialog;

    /**
     * Button & EditText
     */
    private EditText pagesno;
    /**
     * The part-size field and the split button stay invisible until a PDF is picked, and are
     * hidden again while a split runs.
     */
    private TextView split;


    /**
     * Local Storage Files Finder
     */
    private void browseClick() {
        // Asks the system, through a chooser, for one openable PDF; the picked URI comes back to
        // onActivityResult under PICKFILE_RESULT_CODE. If the chooser cannot be started, the
        // exception is only printed.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/pdf");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE,false);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            startActivityForResult(Intent.createChooser(intent, "Select a PDF File"),
                    PICKFILE_RESULT_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copy the File Streams
     *
     * @param dest - destination for file.
     * @param uri - get by intent.
     * @param context - context to register.
     */
    private void copyFileStream(File dest, Uri uri, Context context) {
        // Streams the content behind the URI into dest 1 KB at a time until read reports the end,
        // and the try block closes both streams. The output file is opened before any read, so a
        // null input stream still leaves an empty dest. An IOException is only printed, leaving
        // whatever was copied so far.
        try (InputStream is = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(dest)) {
            byte[] buffer = new byte[1024];
            int length;
            if (is != null) {
                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete Directory Recursively
     *
     * @param dir - directory or file to delete
     * @return - true if everything was deleted.
     */
    private boolean deleteDir(File dir) {
        // Works depth first, deleting each child before its parent, because a directory must be
        // empty before it can be removed. The first failure stops the walk and returns false,
        // leaving the remaining entries in place; a null path, or one that is neither a file nor a
        // directory, also returns false.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (String aChildren : children) {
                    boolean success = deleteDir(new File(dir, aChildren));
                    if (!success) {
                        return false;
                    }
                }
            }
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Delete Cache Files Recursively
     */
    private void deleteCache() {
        // Empties the app's external files root with one delete per entry, which removes files but
        // leaves any non-empty subdirectory, then clears the Documents and temp_files directories
        // recursively through deleteDir. It throws NullPointerException when the external files
        // directory is unavailable. Every split outcome and the back press call it, so copies of
        // earlier picks do not accumulate.
        File storageDir = getExternalFilesDir(null);
        Objects.requireNonNull(storageDir);
        String path = storageDir.toString();
        File intf = new File(path);
        String [] tmparr = intf.list();
        if (tmparr != null) {
            for (String aTmparr : tmparr) {
                new File(intf, aTmparr).delete();
            }
        }
        // Each recursive delete has its own catch, so a failure while clearing Documents does not
        // stop temp_files from being cleared.
        try {
            deleteDir(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS));
        } catch (Exception ee){
            ee.printStackTrace();
        }
        try {
            deleteDir(getExternalFilesDir("temp_files"));
        } catch (Exception ee){
            ee.printStackTrace();
        }

    }

    /**
     * Get File Name from the URI
     *
     * @param uri - file uri
     * @return - file name.
     */
    private String getFileName(Uri uri) {
        String result = null;
        // For content URIs the provider's display name is used, cut by File.getName to its last
        // path segment. A result that is empty, "." or ".." is discarded.
        if (Objects.equals(uri.getScheme(), "content")) {
            try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            }catch (Exception ignored){
                ignored.printStackTrace();
            }
            if (result != null) {
                result = new File(result).getName();
                if (result.isEmpty() || result.equals(".") || result.equals("..")) {
                    result = null;
                }
            }
        }
        // Fallback when there is no usable display name: the URI path after its last '/', e.g.
        // "/storage/docs/report.pdf" gives "report.pdf". A path without '/' is kept whole, and a
        // URI without a path yields null.
        if (result == null) {
            result = uri.getPath();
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
     * @param context - context to register
     * @param uri - uri
     * @return the Total File Size in MB
     */
    private float getFileSize(Context context,Uri uri){
        // Reads the provider's SIZE column and converts bytes to megabytes by dividing twice by
        // 1024, e.g. 5,242,880 bytes gives 5.0. When that comes to 0, the length of an asset file
        // descriptor opened for reading is used instead; if opening it fails, the result stays 0.
        Cursor returnCursor = context.getContentResolver().query(uri, null, null, null, null);
        float fileSizeInMB = 0;
        if (returnCursor != null) {
            int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
            returnCursor.moveToFirst();
            long fileSizeInBytes = returnCursor.getLong(sizeIndex);
            fileSizeInMB = (float) fileSizeInBytes / 1024 / 1024;
            returnCursor.close();
        }
        if (fileSizeInMB == 0) {
            try {
                AssetFileDescriptor fileDescriptor =
                        context.getContentResolver().openAssetFileDescriptor(uri, "r");
                if (fileDescriptor != null) {
                    long fileSizeInBytes = fileDescriptor.getLength();
                    fileSizeInMB = (float)fileSizeInBytes / 1024 / 1024;
                    fileDescriptor.close();
                }
            } catch (IOException e){
                e.printStackTrace();
            }
        }
        return fileSizeInMB;
    }

    /**
     * @param file - a path on the volume to check
     * @return - available bytes on that volume
     */
    private long getFreeMemory(File file) {
        // Free bytes available to apps on the path's volume, computed as available blocks times
        // block size, e.g. 1,000 blocks of 4,096 bytes give 4,096,000.
        StatFs stat = new StatFs(file.getAbsolutePath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /**
     * @return the SD memory
     */
    private long getFreeExternalMemory() {
        return getFreeMemory(Environment.getExternalStorageDirectory());
    }

    /**
     * @return Phone memory
     */
    private long getFreeInternalMemory() {
        // Free bytes on the data partition, which the split's space check divides down to
        // megabytes.
        return getFreeMemory(Environment.getDataDirectory());
    }

    /**
     * @return the System Memory.
     */
    private long getFreeSystemMemory() {
        return getFreeMemory(Environment.getRootDirectory());
    }

    private static void hideKeyboard(Activity act) {
        // Hides the soft keyboard using the focused view's window, or a throwaway view when
        // nothing has focus, so the call always has a view to take a window token from.
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        View f = act.getCurrentFocus();
        if (null == f) f = new View(act);
        if (imm != null) {
            imm.hideSoftInputFromWindow(f.getWindowToken(), 0);
        }
    }

    private static int parsePages(String text) {
        // Returns 0 for text that is not a whole number or does not fit in an int, e.g. "abc" or
        // "99999999999". The caller treats 0 and negative values alike as invalid.
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on a successful pick made under PICKFILE_RESULT_CODE that carries a URI; every
        // other result just falls through to super.
        if (requestCode == PICKFILE_RESULT_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if(data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        String filename =  getFileName(uri);
                        // The picked file is copied into the external files root, which deleteCache
                        // empties afterwards.
                        File storageDir = getExternalFilesDir(null);
                        Objects.requireNonNull(storageDir);
                        String path = storageDir.toString();
                        split.setVisibility(View.VISIBLE);
                        pagesno.setVisibility(View.VISIBLE);
                        // Each successful pick replaces this listener, which captures the new uri,
                        // filename and path. A tap therefore always splits the latest pick, and
                        // every tap copies the file again.
                        split.setOnClickListener(view -> {
                            String num_pag = pagesno.getText().toString().trim();
                            if ( !num_pag.equals("") && !num_pag.isEmpty()){
                                String split_pages_op = pagesno.getText().toString().trim();
                                // A parsed size of 0 or less goes to the "0!" toast instead of
                                // starting any work.
                                int split_pages = parsePages(split_pages_op);
                                if (split_pages > 0) {
                                    // The whole split runs on AsyncTask's background executor. The
                                    // UI changes are only posted with runOnUiThread, so the copy
                                    // does not wait for the dialog to appear.
                                    AsyncTask.execute(() -> {
                                        runOnUiThread(() -> {
                                            hideKeyboard(PdfSplit.this);
                                            split.setVisibility(View.INVISIBLE);
                                            pagesno.setVisibility(View.INVISIBLE);
                                            progressDialog = new ProgressDialog(PdfSplit.this);
                                            progressDialog.setMessage(getResources().getString(R.string.workingonit));
                                            progressDialog.setCancelable(false);
                                            progressDialog.show();
                                        });
                                        // Copies the pick to path/filename; file.exists() then
                                        // tells whether any copy was made.
                                        copyFileStream(new File(path + File.separator + filename), uri, PdfSplit.this);
                                        File file = new File(path + File.separator + filename);
                                        if (file.exists()) {
                                            PDDocument doc = null;
                                            try {
                                                // Strips the last extension when at least one
                                                // character comes before its dot, e.g.
                                                // "report.v2.pdf" becomes "report.v2" while ".pdf"
                                                // stays as it is. The result is appended to each
                                                // part's file name.
                                                String file_name = Pattern.compile("(?<=.)\\.[^.]+$")
                                                        .matcher(file.getName()).replaceAll("");

                                                // setupTempFileOnly makes PdfBox buffer the document
                                                // in temporary files rather than the heap, so a
                                                // large PDF does not have to fit in memory.
                                                doc = PDDocument.load(file, MemoryUsageSetting.setupTempFileOnly());
                                                try {
                                                    // Marks encryption to be dropped when documents are
                                                    // saved; if this throws, the problem toast is shown
                                                    // and the dialog dismissed.
                                                    doc.setAllSecurityToBeRemoved(true);
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                    runOnUiThread(() ->{
                                                        Toast.makeText(PdfSplit.this
                                                                , getResources().getString(R.string.pdfhasaprob), Toast.LENGTH_SHORT).show();
                                                        if(progressDialog != null)
                                                            progressDialog.dismiss();
                                                    });
                                                }

                                                int pgno = 1;
                                                int pp = doc.getNumberOfPages();
                                                // Parts go to a fixed folder under the external
                                                // storage root, made of the foldermain and
                                                // foldersplitpdf strings. The folder is created with
                                                // its parents if missing and then media-scanned so
                                                // it becomes visible to other apps.
                                                String dir = Environment.getExternalStorageDirectory().getPath()
                                                        + File.separator + getResources().getString(R.string.foldermain)
                                                        + File.separator + getResources().getString(R.string.foldersplitpdf) + File.separator;
                                                File dirfile = new File(dir);
                                                if (!dirfile.exists()) {
                                                    dirfile.mkdirs();
                                                    dirfile.setExecutable(true);
                                                    dirfile.setReadable(true);
                                                    dirfile.setWritable(true);
                                                    MediaScannerConnection.scanFile(PdfSplit.this, new String[]{dirfile.toString()}, null, null);
                                                }
                                                // The document must have more pages than the part
                                                // size; 10 pages with a size of 10 or 12 ends with
                                                // the wrong-number toast.
                                                if (pp > split_pages) {
                                                    // The file size in whole megabytes (the cast drops
                                                    // the fraction), to be compared with free megabytes
                                                    // on the data partition.
                                                    float filesize = (int) getFileSize(PdfSplit.this, uri);
                                                    long freespace = getFreeInternalMemory() / 1024 / 1024;
                                                    // Small parts need much free space, so stop when the internal storage is too short
                                                    if (split_pages < 5 && filesize * 15 > freespace) {
                                                        // For example, a 40 MB file with 500 MB free and
                                                        // 2-page parts gives 40 × 15 = 600 > 500, so the
                                                        // split is abandoned. With 700 MB free, or with
                                                        // parts of 5 or more pages, it goes ahead.
                                                        doc.close();
                                                        file.delete();
                                                        deleteCache();
                                                        runOnUiThread(() -> {
                                                            if(progressDialog != null)
                                                                progressDialog.dismiss();
                                                            Toast.makeText(PdfSplit.this, getResources().getString(R.string.nospcforfile), Toast.LENGTH_LONG).show();
                                                        });
                                                    } else {
                                                        // Each pass covers pages pgno to pgno + size − 1 and
                                                        // then advances pgno by size. For example, a size of
                                                        // 3 over 10 pages gives parts starting at 1, 4, 7
                                                        // and 10, the last one asking for pages 10 to 12.
                                                        while (pgno <= pp) {
                                                            int endpg = pgno + split_pages - 1;
                                                            // Each part gets a new Splitter limited to its own
                                                            // start and end pages, and every document the
                                                            // splitter returns is saved under that part's name.
                                                            Splitter splitter = new Splitter();
                                                            splitter.setStartPage(pgno);
                                                            splitter.setEndPage(endpg);
                                                            splitter.setSplitAtPage(endpg);
                                                            List<PDDocument> Page = splitter.split(doc);
                                                            int h = Page.size();
                                                            String En_File_Name;
                                                            // Pads the start page to four digits so the files
                                                            // sort in page order, e.g. page 7 with "report"
                                                            // gives "0007report.pdf" and page 123 gives
                                                            // "0123report.pdf". From page 1000 on, no padding is
                                                            // added.
                                                            if (pgno <= 9) {
                                                                En_File_Name = "000" + pgno + file_name + ".pdf";
                                                            } else if (pgno <= 99) {
                                                                En_File_Name = "00" + pgno + file_name + ".pdf";
                                                            } else if (pgno <= 999) {
                                                                En_File_Name = "0" + pgno + file_name + ".pdf";
                                                            } else {
                                                                En_File_Name = pgno + file_name + ".pdf";
                                                            }
                                                            // pgno moves to the next part's start here, but the
                                                            // name built above already holds this part's start
                                                            // page.
                                                            int ss = pgno + split_pages;
                                                            pgno = ss;
                                                            for (int q = 0; q < h; q++) {
                                                                String endfile = dir + En_File_Name;
                                                                File outputfile = new File(endfile);
                                                                // The try block closes both the part document and
                                                                // its stream after saving, even when save throws,
                                                                // and any IOException propagates to the outer catch.
                                                                try (PDDocument divdoc = Page.get(q);
                                                                     FileOutputStream fsm = new FileOutputStream(outputfile)) {
                                                                    divdoc.save(fsm);
                                                                }
                                                            }
                                                        }
                                                        // On success, the source document is closed and the
                                                        // copy removed before the done dialog is posted.
                                                        doc.close();
                                                        file.delete();
                                                        deleteCache();
                                                        runOnUiThread(() -> {
                                                            if(progressDialog != null)
                                                                progressDialog.dismiss();
                                                            new AlertDialog.Builder(PdfSplit.this)
                                                                    .setTitle(getResources().getString(R.string.donedot))
                                                                    .setMessage(getResources().getString(R.string.findurpdfinacc))
                                                                    .setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                                                                        dialog.dismiss();
                                                                    }).setCancelable(false)
                                                                    .setIcon(android.R.drawable.ic_dialog_info).show();
                                                        });
                                                    }
                                                } else {
                                                    doc.close();
                                                    file.delete();
                                                    deleteCache();
                                                    runOnUiThread(() -> {
                                                        if(progressDialog != null)
                                                            progressDialog.dismiss();
                                                        Toast.makeText(PdfSplit.this, getResources().getString(R.string.wrongno), Toast.LENGTH_LONG).show();
                                                    });
                                                }

                                            } catch (IOException e) {
                                                // Any load, split or save failure lands here. The
                                                // document is closed if it was loaded, ignoring a
                                                // second failure while closing; then the copy and
                                                // cache are removed and the problem toast is shown.
                                                e.printStackTrace();
                                                if (doc != null) {
                                                    try {
                                                        doc.close();
                                                    } catch (IOException ignored) {
                                                    }
                                                }
                                                file.delete();
                                                deleteCache();
                                                runOnUiThread(() ->{
                                                    Toast.makeText(PdfSplit.this
                                                            , getResources().getString(R.string.pdfhasaprob), Toast.LENGTH_SHORT).show();
                                                    if(progressDialog != null)
                                                        progressDialog.dismiss();
                                                });
                                            }
                                        } else {
                                            // The copy does not exist, so nothing was loaded; the
                                            // dialog closes and the user is asked to try again.
                                            runOnUiThread(() -> {
                                                if(progressDialog != null)
                                                    progressDialog.dismiss();
                                                Toast.makeText(this, getResources().getString(R.string.plstryagn), Toast.LENGTH_SHORT).show();
                                            });
                                        }
                                    });
                                }else {
                                      // The "0!" prefix marks a size that parsed to 0 or less,
                                      // including text that is not a number.
                                      runOnUiThread(() ->
                                              Toast.makeText(PdfSplit.this, "0!,  "+getResources()
                                                      .getString(R.string.wrongno),Toast.LENGTH_SHORT).show());
                                }
                            } else {
                                // Reached when the field is empty after trimming.
                                runOnUiThread(() ->
                                        Toast.makeText(PdfSplit.this, getResources()
                                        .getString(R.string.wrongno),Toast.LENGTH_LONG).show());
                            }
                        });
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Cache cleanup runs in the background while the activity switches to PDF_Worx with the
        // fade transition and finishes.
        AsyncTask.execute(this::deleteCache);
        startActivity(new Intent(this, PDF_Worx.class));
        overridePendingTransition(R.anim.fadeinact, R.anim.fadeoutact);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadeinact, R.anim.fadeoutact);
        // Window features must be requested before setContentView, which is why they come first
        // here; the screen is also locked to portrait and the layout drawn behind the system bars.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_pdf_split);
        TextView btn = findViewById(R.id.btn);
        split = findViewById(R.id.doitbut);
        pagesno = findViewById(R.id.pagesnumber);
        // Hidden until onActivityResult shows them for a picked file.
        split.setVisibility(View.INVISIBLE);
        pagesno.setVisibility(View.INVISIBLE);
        btn.setOnClickListener(view -> {
            // The picker opens only on a tap made while WRITE_EXTERNAL_STORAGE is already granted.
            // Otherwise the tap requests the permission with code 1, first showing a rationale
            // dialog when the system says one should be shown.
            if (ContextCompat.checkSelfPermission(PdfSplit.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(PdfSplit.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PdfSplit.this);
                    builder.setCancelable(true);
                    builder.setTitle(getResources().getString(R.string.storagepermdialtitle));
                    builder.setMessage(getResources().getString(R.string.storagetosavepdf));
                    builder.setPositiveButton(android.R.string.yes, (dialogInterface, i) -> ActivityCompat.requestPermissions(PdfSplit.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1));
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    ActivityCompat.requestPermissions(PdfSplit.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1);
                }
            } else {
                browseClick();
            }
        });
    }

}
