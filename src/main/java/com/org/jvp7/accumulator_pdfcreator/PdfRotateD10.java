/*
 * Lets the user pick a PDF, copies it to a local file, checks it with PDFBox, renders its pages to
 * numbered JPEG files in a Rotated_temp folder with PdfRenderer, and lists those images in a
 * RecyclerView through PageAdapter, with the activity as the item listener. processPdf does the
 * heavy work and hands each UI step to the main thread with runOnUiThread. Most static helpers
 * take the activity as a parameter, and several switch the screen between the picker layout and
 * the result layout. These paths share state through public fields: pageUris, pageMap,
 * pageAdapter, progressDialog, and the volatile isActive flag that stops rendering. Header and
 * footer sizes follow the screen orientation, both at creation and on configuration changes.
 */
package com.org.jvp7.accumulator_pdfcreator;

import N1.BackCallback;
import N1.TransitionHelper;
import N1.WindowInsetsHelper;

import callbacks.PreferenceDialogListener;

import com.bumptech.glide.Glide;
import com.org.jvp7.accumulator_pdfcreator.needle.Needle;
import com.tom_roush.pdfbox.io.MemoryUsageSetting;
import com.tom_roush.pdfbox.pdmodel.PDDocument;

import common.ActivityClickListener;
import common.ActivityDialogListener;
import common.ActivityTask;
import common.PageAdapter;
import common.PageItemListener;
import common.PagesLoadTask;

import tasks.ActivityCountTask;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class PdfRotateD10 extends AppCompatActivity implements PageItemListener {

    public static final int NO_ROTATION = 0;
    public LinearLayout pickerLayout, resultLayout;
    public RecyclerView recyclerView;
    public AppCompatImageView footerImage;
    public AppCompatImageView headerImage;
    public ArrayList<Uri> pageUris;
    public Animation loadAnimation;
    public HashMap<String, Integer> pageMap;
    public PageAdapter pageAdapter;
    public AppCompatImageView shareButton, saveButton, backButton, homeButton;
    public Uri outputUri;
    public File outputFile;
    public TextView emptyText;
    public AppCompatTextView deleteText, rotateLeftText, rotateRightText, doneText;
    /**
     * Read by the processPdf loop while it runs on another thread, hence volatile. Once it is
     * false, no further page is rendered or written and the adapter is not built, though a page
     * that is already open still finishes rendering.
     */
    public volatile boolean isActive = true;
    /**
     * Created during construction, before onCreate runs, through ResultLauncher.register with this
     * activity.
     */
    public final ResultLauncher<Intent, ActivityResult> resultLauncher = ResultLauncher.register(this);

    public ProgressDialog progressDialog;

    /**
     * Repeats the orientation sizing from onCreate whenever the configuration changes while the
     * activity lives. Landscape shrinks the header and footer and hides the status bar, and
     * portrait restores the larger sizes and shows it. Any other orientation value leaves
     * everything unchanged.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            try {
              // Sizes are in dp converted to pixels, and the +0.5f rounds to the nearest pixel. At
              // density 2.0 the 30 dp margin is 60.5, cast to 60 px, and the 41 dp height is 82.5,
              // cast to 82 px.
              float scale = getResources().getDisplayMetrics().density;

              // Copying the current params keeps their width and height. Gravity 1 is
              // Gravity.CENTER_HORIZONTAL. The width and height set after setLayoutParams change
              // this same object.
              LinearLayout.LayoutParams lP = new LinearLayout.LayoutParams(headerImage.getLayoutParams());
              lP.setMargins(0, (int) (30 * scale + 0.5f), 0, 0);
              lP.gravity = 1;
              headerImage.setLayoutParams(lP);
              headerImage.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
              headerImage.getLayoutParams().height = (int) (41 * scale + 0.5f);

              footerImage.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
              footerImage.getLayoutParams().height = (int) (61 * scale + 0.5f);

            } catch (Exception e) {
              // A failure is only logged, so the status bar step below still runs.
              e.printStackTrace();
            }
            // API 30 and later hide the status bar through WindowInsetsController. Older releases
            // use FLAG_FULLSCREEN, which the portrait branch clears again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
              final WindowInsetsController insetsController = getWindow().getInsetsController();
              if (insetsController != null) {
                insetsController.hide(WindowInsets.Type.statusBars());
              }
            } else {
              getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            try {
              float scale = getResources().getDisplayMetrics().density;

              LinearLayout.LayoutParams lP = new LinearLayout.LayoutParams(headerImage.getLayoutParams());
              // Portrait values at density 2.0: the 48 dp margin becomes 96 px, the 77 dp header
              // 154 px and the 101 dp footer 202 px.
              lP.setMargins(0, (int) (48 * scale + 0.5f), 0, 0);
              lP.gravity = 1;
              headerImage.setLayoutParams(lP);
              headerImage.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
              headerImage.getLayoutParams().height = (int) (77 * scale + 0.5f);

              footerImage.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
              footerImage.getLayoutParams().height = (int) (101 * scale + 0.5f);
            } catch (Exception e) {
              e.printStackTrace();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
              final WindowInsetsController insetsController = getWindow().getInsetsController();
              if (insetsController != null) {
                insetsController.show(WindowInsets.Type.statusBars());
              }
            } else {
              getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Up to API 33 the fade is set with overridePendingTransition. Later releases go through
        // TransitionHelper.applyOpenTransition instead.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
          overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        } else {
          TransitionHelper.applyOpenTransition(this);
        }
        getSupportFragmentManager();

        Window w = getWindow();
        // The bar colours set next only take effect when the window draws the system bar
        // backgrounds, so this flag is added first.
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setNavigationBarColor(ContextCompat.getColor(PdfRotateD10.this, R.color.colorPrimaryDark));
        w.setStatusBarColor(ContextCompat.getColor(PdfRotateD10.this, R.color.colorPrimaryDark));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
          WindowInsetsHelper.applyInsets(w);
        }

        setContentView(R.layout.activity_pdf_edit_d10);

        // Both images must be looked up before the orientation block below dereferences them.
        headerImage = (AppCompatImageView) findViewById(R.id.rotate_imageview);
        footerImage = (AppCompatImageView) findViewById(R.id.relativeLayout5);

        // onConfigurationChanged does not run for the initial configuration, so the same sizing is
        // applied here once at creation.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
          try {
            float scale = getResources().getDisplayMetrics().density;

            LinearLayout.LayoutParams lP = new LinearLayout.LayoutParams(headerImage.getLayoutParams());
            lP.setMargins(0, (int) (30 * scale + 0.5f), 0, 0);
            lP.gravity = 1;
            headerImage.setLayoutParams(lP);
            headerImage.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
            headerImage.getLayoutParams().height = (int) (41 * scale + 0.5f);

            footerImage.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
            footerImage.getLayoutParams().height = (int) (61 * scale + 0.5f);
          } catch (Exception e) {
            e.printStackTrace();
          }
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final WindowInsetsController insetsController = getWindow().getInsetsController();
            if (insetsController != null) {
              insetsController.hide(WindowInsets.Type.statusBars());
            }
          } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
          }
        }
        else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
          try {
            float scale = getResources().getDisplayMetrics().density;

            LinearLayout.LayoutParams lP = new LinearLayout.LayoutParams(headerImage.getLayoutParams());
            lP.setMargins(0, (int) (48 * scale + 0.5f), 0, 0);
            lP.gravity = 1;
            headerImage.setLayoutParams(lP);
            headerImage.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
            headerImage.getLayoutParams().height = (int) (77 * scale + 0.5f);

            footerImage.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
            footerImage.getLayoutParams().height = (int) (101 * scale + 0.5f);
          } catch (Exception e) {
            e.printStackTrace();
          }
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final WindowInsetsController insetsController = getWindow().getInsetsController();
            if (insetsController != null) {
              insetsController.show(WindowInsets.Type.statusBars());
            }
          } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
          }
        }

        // The help prompt appears whenever the stored firstTime flag is false or missing. Updating
        // the flag is left to PreferenceDialogListener on the only button. setCancelable(false)
        // means back presses and outside taps do not dismiss the prompt.
        SharedPreferences sharedPreferences = getSharedPreferences("pdfRotPrefs", 0);
        if(!sharedPreferences.getBoolean("firstTime", false)){
            AlertDialog.Builder builder = new AlertDialog.Builder(PdfRotateD10.this);
            String title = getResources().getString(R.string.pdf_rotate_option_help_question);
            builder.setTitle(title);
            builder.setMessage(getResources().getString(R.string.du_you_wish_to_proceed));
            builder.setPositiveButton(getResources().getString(R.string.yes), new PreferenceDialogListener(sharedPreferences, 5));
            builder.setCancelable(false);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.show();
        }

        loadAnimation = AnimationUtils.loadAnimation(PdfRotateD10.this, R.anim.anim_fade_in);

        pickerLayout = (LinearLayout) findViewById(R.id.pickerLayout);
        // The screen starts in picking mode: the picker is shown, and the result list, save and
        // share stay hidden until showResultView swaps them.
        pickerLayout.setVisibility(View.VISIBLE);

        resultLayout = (LinearLayout) findViewById(R.id.resultLayout);
        resultLayout.setVisibility(View.GONE);

        recyclerView = (androidx.recyclerview.widget.RecyclerView) findViewById(R.id.pageRecyclerView);

        if(recyclerView != null) {
            recyclerView.removeAllViews();
        }

        emptyText = (TextView) findViewById(R.id.empty_view);
        saveButton = (AppCompatImageView) findViewById(R.id.rotateSave);
        saveButton.setVisibility(View.GONE);
        shareButton = (AppCompatImageView) findViewById(R.id.rotateShare);
        shareButton.setVisibility(View.GONE);
        backButton = (AppCompatImageView) findViewById(R.id.rotateBack);
        homeButton = (AppCompatImageView) findViewById(R.id.rotateHome);

        rotateLeftText = (AppCompatTextView) findViewById(R.id.rotate_left);
        rotateRightText = (AppCompatTextView) findViewById(R.id.rotate_right);
        deleteText = (AppCompatTextView) findViewById(R.id.delete_rotate);
        doneText = (AppCompatTextView) findViewById(R.id.done_rotate);

        // Starts ActivityTask code 26 on a Needle background thread, so onCreate continues without
        // waiting for it.
        Needle.onBackgroundThread().execute(new ActivityTask(PdfRotateD10.this, 26));

        // Either collection may still be null at this point, so clear() is only called when it
        // exists.
        if(pageUris != null) {
            pageUris.clear();
        }

        if(pageMap != null) {
            pageMap.clear();
        }

        // The save listener is attached now even though the button stays hidden until a result is
        // shown.
        saveButton.setOnClickListener(new ActivityClickListener(this, 0));

        TextView pickButton = (TextView) findViewById(R.id.createChoosePDF);
        pickButton.setOnClickListener(new ActivityClickListener(this, 1));

        // Registering with this activity as lifecycle owner ties the callback to its lifecycle, so
        // it is removed when the activity is destroyed.
        final BackCallback callback = new BackCallback(this, 21);
        getOnBackPressedDispatcher().addCallback(this, callback);

    } //oncreate ends here ...........................................................................

    /**
     * Returns the screen to picking mode after an error. It dismisses any progress dialog, drops
     * the adapter, restores the picker, hides save and share, and shows a retry toast. It touches
     * views, so it must be called on the main thread.
     */
    public static void resetAfterError(final PdfRotateD10 rotateD1) {

        if (rotateD1.progressDialog != null) {
            rotateD1.progressDialog.dismiss();
        }
        if (rotateD1.recyclerView != null) {
          rotateD1.recyclerView.removeAllViews();
          rotateD1.recyclerView.setAdapter(null);
        }
        rotateD1.pickerLayout.setVisibility(View.VISIBLE);
        rotateD1.resultLayout.setVisibility(View.GONE);
        rotateD1.saveButton.setVisibility(View.GONE);
        rotateD1.shareButton.setVisibility(View.GONE);

        Toast.makeText(rotateD1, rotateD1.getResources().getString(R.string.try_again), Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Performs the same reset and toast as resetAfterError and is likewise for the main thread
     * only.
     */
    public static void resetAfterFailure(final PdfRotateD10 renderPdfSplitAct) {

        if (renderPdfSplitAct.progressDialog != null) {
            renderPdfSplitAct.progressDialog.dismiss();
        }
        if (renderPdfSplitAct.recyclerView != null) {
          renderPdfSplitAct.recyclerView.removeAllViews();
          renderPdfSplitAct.recyclerView.setAdapter(null);
        }
        renderPdfSplitAct.pickerLayout.setVisibility(View.VISIBLE);
        renderPdfSplitAct.resultLayout.setVisibility(View.GONE);
        renderPdfSplitAct.saveButton.setVisibility(View.GONE);
        renderPdfSplitAct.shareButton.setVisibility(View.GONE);

        Toast.makeText(renderPdfSplitAct, renderPdfSplitAct.getResources().getString(R.string.try_again), Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Attaches a vertical, non-reversed layout and pageAdapter to the list. The adapter must
     * already be assigned, or the list gets a null adapter and shows nothing.
     */
    public static void setupRecyclerView(final PdfRotateD10 activity) {

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        activity.recyclerView.setLayoutManager(layoutManager);

        activity.recyclerView.setAdapter(activity.pageAdapter);
    }

    // .................... PDF PROCESSING METHOD...........................
    public final void processPdf(final String message, final String message2, final Uri pdfUri) {

        // message is the target folder and message2 the file name. The picked URI is copied there
        // first, and every later step reads that copy, not the URI.
        String separator = File.separator;
        File file = new File(message + separator + message2);
        // copyUriToFile only logs its errors, so the exists() check below decides whether anything
        // else runs. A missing copy makes this method return without any further step.
        copyUriToFile(file, pdfUri, PdfRotateD10.this);

        File originPdfFile = new File(message + separator + message2);

        PDDocument document = null;
        PdfRenderer pdfRenderer = null;
        PdfRenderer.Page page = null;
        if (originPdfFile.exists()) {

          try {
            // setupTempFileOnly makes PDFBox buffer the parsed file in temp files rather than on
            // the heap. A file that loads yet reports encryption posts task 9. One that cannot be
            // loaded at all, for example one needing a user password, falls to the catch and posts
            // task 11.
            document = PDDocument.load(originPdfFile, MemoryUsageSetting.setupTempFileOnly());
            document.setAllSecurityToBeRemoved(true);

            if (document.isEncrypted()) {
              document.close();

              runOnUiThread(new ActivityTask(PdfRotateD10.this, 9));
            } else {
              document.close();
            }

          } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new ActivityTask(PdfRotateD10.this, 11));

            try {
              if (document != null) document.close();
            } catch (Exception e1) {
              e1.printStackTrace();
            }

            clearTempFiles();        //clearing contents of temp files
          } finally {

            // This is a finally block, so the rendering below is attempted after every outcome of
            // the check above, including the encrypted and failed cases.
            runOnUiThread(new ActivityTask(PdfRotateD10.this, 12));

            try {
              if (document != null) document.close();
            } catch (Exception e) {
              e.printStackTrace();
            }

            try {
              // ........... creating pdfRenderer.................
              pdfRenderer = new PdfRenderer(ParcelFileDescriptor.open(originPdfFile, ParcelFileDescriptor.MODE_READ_ONLY));
              final int pageCount = pdfRenderer.getPageCount();

              int num = 0;

              // The page count reaches the UI thread through ActivityCountTask code 3 before any
              // page is rendered.
              runOnUiThread(new ActivityCountTask(PdfRotateD10.this, pageCount, 3));

              // This is the same Rotated_temp folder that clearTempFiles empties. It is created
              // here when missing.
              final File docsFolder = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator, "Accum_PDF/Rotated_temp/");
              if (!docsFolder.exists()) {
                docsFolder.mkdirs();
              }

              // isActive is checked before each page and again before writing it, so a cancel
              // takes effect within one page.
              while (num < pageCount && isActive) {

                Bitmap bitmap;
                {
                  // render the current page into a bitmap
                  page = pdfRenderer.openPage(num);

                  //.............................................
                  if (page.getWidth() > 3000 && page.getHeight() > 3000) {
                    // Page sizes are in points. When both sides exceed 3000, the page shrinks to
                    // 40 percent, so 4000x3200 becomes 1600x1280. When both exceed 1500, it keeps
                    // its size. Anything else grows to 150 percent, so 612x792 becomes 918x1188.
                    // Both sides must pass a test, so a 4000x1000 page falls to the last branch
                    // and becomes 6000x1500. Multiplying before dividing keeps the integer result
                    // close to the true one.
                    bitmap = Bitmap.createBitmap(page.getWidth()*40/100, page.getHeight()*40/100, Bitmap.Config.ARGB_8888); // large pages are scaled down to 40%
                  } else if (page.getWidth() > 1500 && page.getHeight() > 1500){
                    bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);  // medium pages keep their size
                  } else {
                    bitmap = Bitmap.createBitmap(page.getWidth() * 150 / 100, page.getHeight() * 150 / 100, Bitmap.Config.ARGB_8888);  // small pages are scaled up to 150%
                  }

                  // Create canvas to draw the bitmap
                  Canvas canvas = new Canvas(bitmap);

                  // Fill the bitmap with white
                  canvas.drawColor(Color.WHITE);

                  // Draw the bitmap on the canvas
                  canvas.drawBitmap(bitmap, 0f, 0f, null);

                  // The bitmap was filled white first because ARGB_8888 starts transparent and
                  // JPEG has no alpha channel, so unpainted areas would otherwise be saved as
                  // black. With no clip and no transform, render scales the page to fill the whole
                  // bitmap.
                  page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                  // PdfRenderer allows only one open page at a time, so the page is closed before
                  // the next openPage. Nulling it keeps the catch below from closing it twice.
                  page.close();     //closing the page
                  page = null;
                }

                // Names are zero-padded to four digits so they sort in page order. num 0 gives
                // 0001.jpeg, num 9 gives 0010.jpeg, num 99 gives 0100.jpeg and num 999 gives
                // 1000.jpeg. Past 9999 pages the name simply grows longer.
                File file2;
                if (num < 9){
                  file2 = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + "Accum_PDF/Rotated_temp/", "000" + (num + 1) + ".jpeg");
                }
                else if (num < 99){
                  file2 = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + "Accum_PDF/Rotated_temp/", "00" + (num + 1) + ".jpeg");
                }
                else if(num < 999){
                  file2 = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + "Accum_PDF/Rotated_temp/", "0" + (num + 1) + ".jpeg");
                }
                else{
                  file2 = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + "Accum_PDF/Rotated_temp/", (num + 1) + ".jpeg");
                }

                FileOutputStream fOut = null;
                if(isActive){
                    try {
                      fOut = new FileOutputStream(file2);
                    } catch (FileNotFoundException e) {
                      e.printStackTrace();
                    }
                }
                else {
                  // A cancel between rendering and writing drops this page. The loop exits, and
                  // the renderer is closed below.
                  break;
                }
                if(bitmap != null){
                  bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                }
                if(fOut != null){
                  try {
                    fOut.flush();
                    fOut.close();
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                }

                Uri uri = Uri.fromFile(file2);
                // pageUris is appended to without a null check, so it must exist before processPdf
                // runs. Task 13 is posted once per written page.
                pageUris.add(uri);
                runOnUiThread(new ActivityTask(PdfRotateD10.this, 13));
                num = num + 1;
              }

              // closing the pdfRenderer
              pdfRenderer.close();

              // The adapter and list are only set up when at least one page was written and the
              // user has not cancelled. A cancel after some pages leaves their files and URIs in
              // place and posts nothing more.
              if(pageUris.size() > 0) {
                if (isActive) {
                  runOnUiThread(new ActivityTask(PdfRotateD10.this, 14));

                  try {
                    // File names repeat across runs, so Glide's disk cache is cleared to keep it
                    // from serving images of an earlier PDF. clearDiskCache is only allowed off
                    // the main thread, and any failure here is just logged.
                    Glide.get(PdfRotateD10.this).clearDiskCache();
                  } catch (Exception e) {
                    e.printStackTrace();
                  }

                  // The adapter is built over the same pageUris list the loop filled, and this
                  // activity receives its item events.
                  pageAdapter = new PageAdapter(PdfRotateD10.this, pageUris);

                  pageAdapter.listener = PdfRotateD10.this;

                  // Whether run at once or queued, these tasks run on the main thread in the order
                  // posted: 15, 16, 17, then PagesLoadTask.
                  runOnUiThread(new ActivityTask(PdfRotateD10.this, 15));

                  runOnUiThread(new ActivityTask(PdfRotateD10.this, 16));

                  runOnUiThread(new ActivityTask(PdfRotateD10.this, 17));

                  runOnUiThread(new PagesLoadTask(PdfRotateD10.this, message2, docsFolder, originPdfFile, pageCount, 0));

                }
              } else{
                // No page was produced. Task 18 is posted, the copied PDF and temp files are
                // removed, and both collections are emptied.
                runOnUiThread(new ActivityTask(PdfRotateD10.this, 18));

                //delete the pdfFile ...
                originPdfFile.delete();
                //deleting temp folder
                clearTempFiles();
                //clearing uris
                if(pageUris != null){
                  pageUris.clear();
                }
                //clearing map
                if(pageMap != null){
                  pageMap.clear();
                }
              }
            } catch (Exception e) {
              // Any failure during rendering closes whatever is still open and posts task 10. It
              // then wipes the temp files and collections, so a retry starts empty.
              e.printStackTrace();
              if (page != null) {
                try {
                  page.close();
                } catch (Exception e1) {
                  e1.printStackTrace();
                }
              }
              if (pdfRenderer != null) {
                try {
                  pdfRenderer.close();
                } catch (Exception e1) {
                  e1.printStackTrace();
                }
              }
              runOnUiThread(new ActivityTask(PdfRotateD10.this, 10));
              clearTempFiles();
              if(pageUris != null){
                pageUris.clear();
              }
              if(pageMap != null){
                pageMap.clear();
              }
            }
          }

        }
    }

    /**
     * Deletes in three passes: first the loose files in Rotated_temp, then the direct children of
     * the app's external files root, then the whole Documents and temp_files trees. Each pass has
     * its own try, so one failing pass does not stop the next.
     */
    public final void clearTempFiles() {
        try {
            File dir = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Accum_PDF/Rotated_temp/");
            if (dir.exists() && dir.isDirectory()) {
                File[] contents = dir.listFiles();
                if (contents != null) {
                    for (File f : contents) {
                        // File.delete fails on a non-empty directory, so only files and empty
                        // folders go in this pass. The recursive passes below handle nested trees.
                        f.delete();
                    }
                }
            }

            File dir1 = this.getExternalFilesDir(null);
            // With no external storage the root is null. requireNonNull then throws into the
            // catch, which ends only this first try block.
            Objects.requireNonNull(dir1);

            File dir2 = new File(dir1.toString());
            String[] children = dir2.list();
            if (children != null) {
                for (String filename : children) {
                    new File(dir2, filename).delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //clear temporary files...

        try {
            // This removes the Documents folder itself, Rotated_temp included. getExternalFilesDir
            // creates it again on its next call.
            deleteRecursive(this.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)); //clearing stored images from app's data folder
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // getExternalFilesDir creates temp_files if it is missing, and it is then deleted
            // again along with its contents.
            deleteRecursive(this.getExternalFilesDir("temp_files")); //clearing the temp_files folder
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes children depth-first before their parent, since a directory must be empty to be
     * deleted. The first failure returns false and leaves the remaining siblings in place. Null,
     * or a path that is neither file nor folder, also returns false. For a folder holding a.jpeg
     * and sub/b.jpeg, b.jpeg goes before sub, and sub and a.jpeg go before the folder itself.
     */
    public static boolean deleteRecursive(File Dir) {
        if (Dir != null && Dir.isDirectory()) {
            String[] children = Dir.list();
            if (children != null) {
                for (String child : children) {
                    boolean success = deleteRecursive(new File(Dir, child));
                    if (!success) {
                        return false;
                    }
                }
            }
            return Dir.delete();
        } else if (Dir != null && Dir.isFile()) {
            return Dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Switches to result mode. It resets and dismisses the progress dialog if one exists, then
     * hides the picker and shows the list with save and share.
     */
    public static void showResultView(final PdfRotateD10 generatePDFAdapter) {
    if (generatePDFAdapter.progressDialog != null) {
      generatePDFAdapter.progressDialog.setProgress(0);
      generatePDFAdapter.progressDialog.dismiss();
    }
    generatePDFAdapter.pickerLayout.setVisibility(View.GONE);
    generatePDFAdapter.resultLayout.setVisibility(View.VISIBLE);
    generatePDFAdapter.saveButton.setVisibility(View.VISIBLE);
    generatePDFAdapter.shareButton.setVisibility(View.VISIBLE);
}

    /**
     * Replaces progressDialog with a new horizontal bar running from 0 to max.
     * setCancelable(false) blocks back presses and outside taps, so the Cancel button, handled by
     * ActivityDialogListener code 0, is the way to close it early. Views are touched, so call it
     * on the main thread.
     */
    public static void showProgressDialog(final PdfRotateD10 activity, final int max) {
        activity.progressDialog = new ProgressDialog(activity);
        activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        activity.progressDialog.setMessage(activity.getResources().getString(R.string.please_wait_dialog));
        activity.progressDialog.setMax(max);
        activity.progressDialog.setProgress(0);
        activity.progressDialog.setCancelable(false);
        activity.progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getResources().getString(R.string.cancel), new ActivityDialogListener(activity, 0));
        activity.progressDialog.show();
    }

    /**
     * Attaches ActivityClickListener codes 3 to 8 to the result-screen controls. The views must
     * already be found, as onCreate does, or these calls throw NullPointerException.
     */
    public static void bindClickListeners(final PdfRotateD10 activity) {

        // Back button
        activity.backButton.setOnClickListener(new ActivityClickListener(activity, 3));

        // Home button
        activity.homeButton.setOnClickListener(new ActivityClickListener(activity, 4));

        // Rotate goes in left direction
        activity.rotateLeftText.setOnClickListener(new ActivityClickListener(activity, 5));

        // Rotate goes in right direction
        activity.rotateRightText.setOnClickListener(new ActivityClickListener(activity, 6));

        // Delete Button
        activity.deleteText.setOnClickListener(new ActivityClickListener(activity, 7));

        // Done/Apply Button
        activity.doneText.setOnClickListener(new ActivityClickListener(activity, 8));
    }

    /**
     * Streams the URI's content into destinationFile in 1 KB chunks, and the -1 that read returns
     * at the end stops the loop. The destination is opened, and so created or truncated, before
     * the null check on the input stream, so a null stream leaves an empty file. Errors are only
     * logged, so callers must check the file themselves. The streams are closed again in finally,
     * where a second close has no effect.
     */
    public static void copyUriToFile(File destinationFile, Uri uri, final PdfRotateD10 pdfRotateD11) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            inputStream = pdfRotateD11.getContentResolver().openInputStream(uri);
            outputStream = new FileOutputStream(destinationFile);
            byte[] buffer = new byte[1024];
            int len;
            if (inputStream != null) {
                while ((len = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, len);
                }
                inputStream.close();
                outputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
