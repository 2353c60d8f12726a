/*
 * Copies a PDF from a content Uri into app storage, opens it through S2.a_2 to check it, renders
 * every page with PdfRenderer to a JPEG under Documents/Accum_PDF/Shortened_temp, and shows those
 * pages in a vertical GalleryRecyclerView. The background work in saveImages never touches views
 * directly; it posts numbered ActivityRunnable, IntRunnable, AdapterRunnable and FileRunnable jobs
 * to the UI thread. The static helpers take the activity as a parameter and switch between the
 * picker layout and the preview layout. State shared across these paths is the page Uri list, the
 * sorted list of removed page numbers, the isRunning flag that stops rendering, and the progress
 * dialog. onCreate must bind every view before any helper or runnable uses it.
 */
package com.org.jvp7.accumulator_pdfcreator;

import binding.ActivityBinder;

import tasks.IntRunnable;

import common.ActivityRunnable;
import common.AdapterRunnable;
import common.BackPressHandler;
import common.CheckedChangeHandler;
import common.ClickHandler;
import common.DialogClickHandler;
import common.FileRunnable;
import common.GalleryAdapter;
import common.PageActionListener;
import common.Transitions;
import common.WindowUtils;

import android.app.ProgressDialog;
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
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.org.jvp7.accumulator_pdfcreator.recycler.GalleryRecyclerView;

import g.i;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import worker.WorkerQueue;
import worker.WorkerTask;
import worker.Workers;

import gallery.AnimConfig;
import gallery.GalleryListener;
import gallery.ScrollConfig;

import dialog.AppProgressDialog;

/**
 * Serves as the listener for its own gallery: setUpGalleryView puts it on the scroll config and
 * saveImages puts it on the GalleryAdapter.
 */
public class RmovepagesD10 extends i implements GalleryListener, PageActionListener {
    public static final int EXTRA_STATUS_CODE = 0;
    public LinearLayout mainlayout;
    public LinearLayout pprogress_layout;
    /**
     * Progress dialog; it stays null until showProgressDialog builds one, which is why every
     * helper null-checks it before calling dismiss.
     */
    public AppProgressDialog co;
    public GalleryRecyclerView mRecyclerView;
    /**
     * File Uris of the rendered page JPEGs in page order; saveImages appends to it, so it must
     * already be assigned before saveImages runs.
     */
    public ArrayList imageUris;
    /**
     * Boxed page numbers currently marked removed, kept in ascending order by recordTheAction.
     */
    public ArrayList removedimages;
    public AppCompatImageView discard;
    public AppCompatImageView nextop;
    public TextView headerText;
    public TextView hintText;
    public TextView totalPages;
    public File PDFOUTPUTFILE;
    public Uri uri;
    public boolean isFinished;
    public AppCompatCheckBox prev_enable;
    public AppCompatCheckBox shrinkpdf;
    public Animation myani;
    public AppCompatImageView imgView1;
    public AppCompatImageView imgView2;
    public final ActivityBinder activityBinder = ActivityBinder.of(this);
    /**
     * Cleared to stop rendering; saveImages checks it before each page, before each save, and
     * before building the gallery.
     */
    public boolean isRunning = true;

    /**
     * Returns the screen to its picker state after a failure: dismisses any dialog, empties and
     * resets the gallery, then shows the error_removing_password toast.
     */
    public static void notifyErrorRemovePasswordActivity(RmovepagesD10 activity) {
        AppProgressDialog progressDialog = activity.co;
        if (progressDialog != null)
            progressDialog.dismiss();
        if (activity.mRecyclerView != null){
            activity.mRecyclerView.removeAllViews();
            activity.mRecyclerView.reset();
        }

        // Picker layout visible and preview layout plus both action buttons hidden; this is the
        // opposite of what showPreviewLayout sets.
        activity.mainlayout.setVisibility(View.VISIBLE);
        activity.pprogress_layout.setVisibility(View.GONE);
        activity.discard.setVisibility(View.GONE);
        activity.nextop.setVisibility(View.GONE);
        Toast.makeText(activity, activity.getResources().getString(R.string.error_removing_password), Toast.LENGTH_SHORT).show();
    }

    /**
     * Performs the same steps in the same order as notifyErrorRemovePasswordActivity, including
     * the same toast text.
     */
    public static void end_worker_mainlayout_IEM(RmovepagesD10 activity) {
        AppProgressDialog progressDialog = activity.co;
        if (progressDialog != null)
            progressDialog.dismiss();
        if (activity.mRecyclerView != null){
            activity.mRecyclerView.removeAllViews();
            activity.mRecyclerView.reset();
        }
        activity.mainlayout.setVisibility(View.VISIBLE);
        activity.pprogress_layout.setVisibility(View.GONE);
        activity.discard.setVisibility(View.GONE);
        activity.nextop.setVisibility(View.GONE);
        Toast.makeText(activity, activity.getResources().getString(R.string.error_removing_password), Toast.LENGTH_SHORT).show();
    }

    /**
     * Switches to the preview: dismisses any dialog, hides the picker layout, and shows the
     * preview layout and both action buttons, without touching the gallery contents.
     */
    public static void showPreviewLayout(RmovepagesD10 activity) {
        AppProgressDialog progressDialog = activity.co;
        if (progressDialog != null)
            progressDialog.dismiss();
        activity.mainlayout.setVisibility(View.GONE);
        activity.pprogress_layout.setVisibility(View.VISIBLE);
        activity.discard.setVisibility(View.VISIBLE);
        activity.nextop.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a new dialog on each call, replacing any earlier one in co. It uses a horizontal bar
     * running from 0 to total.
     */
    public static void showProgressDialog(RmovepagesD10 activity, int total) {
        activity.co = new AppProgressDialog(activity);
        activity.co.progressStyle = ProgressDialog.STYLE_HORIZONTAL;
        activity.co.setMessageText(activity.getResources().getString(R.string.creating_preview));
        activity.co.setMax(total);
        activity.co.setProgress(0);
        // Not cancelable, so back or an outside tap does not close it; the only exit offered is
        // the close button wired to DialogClickHandler code 0.
        activity.co.setCancelable(false);
        activity.co.setButton(activity.getResources().getString(R.string.close), new DialogClickHandler(activity, 0));

        activity.co.show();
    }

    /**
     * Configures the gallery: vertical layout manager, the adapter, fling speed 9000, start at
     * position 0, 40 spacing, 0.1 scale, anim type 0, and autoplay off. Every config field is
     * assigned before applyConfig and setUp are called.
     */
    public static void setUpGalleryView(RmovepagesD10 activity, GalleryAdapter galleryAdapter) {
        activity.mRecyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        activity.mRecyclerView.setAdapter(galleryAdapter);
        GalleryRecyclerView recyclerView = activity.mRecyclerView;
        recyclerView.flingSpeed = 9000;
        ScrollConfig scrollConfig = recyclerView.scrollConfig;
        scrollConfig.selectedPosition = 0;
        scrollConfig.itemSpacing = 40;
        AnimConfig animConfig = recyclerView.animConfig;
        animConfig.scaleFactor = 0.1f;
        animConfig.animType = 0;
        if (scrollConfig != null) {
            scrollConfig.listener = activity;
        }
        recyclerView.autoPlay = false;
        recyclerView.autoPlayInterval = 2000;
        recyclerView.applyConfig();
        recyclerView.setUp();
        // Shows the page count from imageUris, so the list must be filled before this runs; for
        // example, 12 rendered pages display "12".
        String ab = String.valueOf(activity.imageUris.size());
        activity.totalPages.setText(ab);
    }

    /**
     * Streams the content at src into dst in 1024-byte chunks. Try-with-resources closes both
     * streams even when a read or write fails.
     */
    public static void copy(File dst, Uri src, RmovepagesD10 ctx)    {
        try (InputStream in = ctx.getContentResolver().openInputStream(src);
             FileOutputStream out = new FileOutputStream(dst)) {
            byte[] bytes = new byte[1024];
            int read;
            // When the resolver returns no stream, dst is still created, because FileOutputStream
            // creates or truncates the file on open, and it is left empty.
            if (in != null) {
                while ((read = in.read(bytes)) > 0) {
                    out.write(bytes, 0, read);
                }
            }
        }   catch (Exception e) {
            // The exception is only printed, so the caller cannot tell a failed copy from a good
            // one; saveImages only checks that the file exists.
            e.printStackTrace();
        }
    }

    /**
     * Closes in the order page, renderer, descriptor, because a PdfRenderer must have its page
     * closed first. Each close has its own try so that one failure does not skip the rest.
     */
    private static void closePdfRenderer(PdfRenderer.Page page, PdfRenderer renderer, ParcelFileDescriptor fd) {
        try { if (page != null) page.close(); } catch (Exception e) { e.printStackTrace(); }
        try { if (renderer != null) renderer.close(); } catch (Exception e) { e.printStackTrace(); }
        try { if (fd != null) fd.close(); } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Deletes depth first: children before their directory, since File.delete cannot remove a
     * non-empty directory. It returns false for null, for a path that is neither file nor
     * directory, and on the first child that fails.
     */
    public static boolean delete(File dir) {
        if (dir!=null) {
            if (dir.isDirectory()) {
                String[] children = dir.list();
                if (children != null) {
                    for (String child : children) {
                        boolean success = delete(new File(dir, child));
                        // Stops at the first failure, so the remaining siblings and the parent
                        // stay on disk.
                        if (!success) {
                            return false;
                        }
                    }
                }
                return dir.delete();
            } else if (dir.isFile()) {
                return dir.delete();
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Clears the app's external files area in three independent steps. First it removes the
     * top-level entries, then it recursively deletes the Documents and temp_files subtrees.
     */
    public final void clearTemporaryFiles() {
        try {
            File externalFilesDir = getExternalFilesDir(null);
            Objects.requireNonNull(externalFilesDir);
            File httpfd = new File(externalFilesDir.toString());
            String[] listFile = httpfd.list();
            if(listFile!=null) {
                for (String listFile1 : listFile) {
                    // This is a plain delete, so a non-empty subdirectory survives here; the
                    // recursive calls below are what empty the Documents and temp_files trees.
                    new File(httpfd, listFile1).delete();
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        // Each step has its own try, so a missing external directory in one step does not skip the
        // others.
        try{
            delete(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS));
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            delete(getExternalFilesDir("temp_files"));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Copies uri to path/l, opens that copy through S2.a_2.I to check it, then renders each page
     * to a JPEG and hands the results to the UI through posted runnables. If the copy produced no
     * file at all, the method returns without posting anything.
     */
    public final void saveImages(String path, String l, Uri uri) {
        String separator = File.separator;
        File scopyfile = new File(path + separator + l);
        copy(scopyfile, uri, RmovepagesD10.this);
        // Same path as scopyfile, rebuilt from the same strings.
        File outputfile = new File(path + separator + l);
        S2.a_2 pdf = new S2.a_2(O2.a_2.a());
        boolean canRender = true;
        if(outputfile.exists()) {
            try {
                pdf = S2.a_2.I(outputfile, O2.a_2.a());
                pdf.e = true;

                // When H() returns true, runnable 5 is posted, but canRender stays true, so the
                // pages are still rendered below.
                if (pdf.H()) {
                    pdf.close();
                    runOnUiThread(new ActivityRunnable(this, 5));
                } else {
                    pdf.close();
                }
            } catch (Exception e2) {
                // When opening fails, runnable 6 is posted, rendering is skipped through
                // canRender, and the temporary files are cleared.
                e2.printStackTrace();
                runOnUiThread(new ActivityRunnable(this, 6));
                canRender = false;
                try {
                    pdf.close();
                }catch (Exception e){
                    e.printStackTrace();
                }
                clearTemporaryFiles();
            } finally {
                // Runs whether or not opening succeeded. Runnable 7 is posted first, then the
                // object is closed again, and rendering starts only if canRender is still true.
                runOnUiThread(new ActivityRunnable(this, 7));
                try {
                    pdf.close();
                }catch (Exception e){
                    e.printStackTrace();
                }

                ParcelFileDescriptor pdfFd = null;
                PdfRenderer pdfRenderer = null;
                PdfRenderer.Page pdfPage = null;
                if (canRender) try {
                    // PdfRenderer needs a seekable descriptor, so it gets one opened read-only on
                    // the local copy rather than the original Uri.
                    pdfFd = ParcelFileDescriptor.open(outputfile, ParcelFileDescriptor.MODE_READ_ONLY);
                    pdfRenderer = new PdfRenderer(pdfFd);

                    int pageCount = pdfRenderer.getPageCount();
                    runOnUiThread(new IntRunnable(this, pageCount, 7));

                    // Created under Documents, which clearTemporaryFiles deletes as a whole, so
                    // mkdirs is needed again on every run.
                    File docsFolder = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator, "Accum_PDF/Shortened_temp/");
                    if (!docsFolder.exists()) {
                        docsFolder.mkdirs();
                    }

                    // Checks isRunning before each page, so clearing the flag stops rendering
                    // after the current page and leaves the pages already saved.
                    for (int i = 0; i < pageCount && isRunning; i++) {
                        pdfPage = pdfRenderer.openPage(i);
                        Bitmap bitmap;
                        // Sizes the bitmap by the page size in points. Both sides over 3000 scale
                        // to 40% (3500x4000 becomes 1400x1600). Both over 1500 keep full size.
                        // Anything else scales to 150%: 612x792 becomes 612*150/100=918 by 1188.
                        if (pdfPage.getWidth() > 3000 && pdfPage.getHeight() > 3000) {
                            bitmap = Bitmap.createBitmap(pdfPage.getWidth() * 40 / 100, pdfPage.getHeight() * 40 / 100, com.bumptech.glide.c_2.b());
                        } else if (pdfPage.getWidth() > 1500 && pdfPage.getHeight() > 1500) {
                            bitmap = Bitmap.createBitmap(pdfPage.getWidth(), pdfPage.getHeight(), com.bumptech.glide.c_2.b());
                        } else {
                            bitmap = Bitmap.createBitmap(pdfPage.getWidth() * 150 / 100, pdfPage.getHeight() * 150 / 100, com.bumptech.glide.c_2.b());
                        }
                        Canvas canvas = new Canvas(bitmap);
                        canvas.drawColor(Color.WHITE);
                        canvas.drawBitmap(bitmap, 0, 0, null);
                        //renders the contents of the page onto a bitmap
                        pdfPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                        // Only one page of a PdfRenderer may be open at a time, so the page is
                        // closed before the next openPage. Setting it to null stops the finally
                        // block from closing it twice.
                        pdfPage.close();
                        pdfPage = null;
                        String pgno;
                        // Zero-pads the one-based page number to four digits, so name order
                        // matches page order up to 9999 pages: i=0 gives 0001.jpeg, i=9 gives
                        // 0010.jpeg, i=99 gives 0100.jpeg, i=999 gives 1000.jpeg.
                        if (i < 9) {
                            pgno = "000" + (i + 1) + ".jpeg";
                        } else if (i < 99) {
                            pgno = "00" + (i + 1) + ".jpeg";
                        } else if (i < 999) {
                            pgno = "0" + (i + 1) + ".jpeg";
                        } else {
                            pgno = (i + 1) + ".jpeg";
                        }
                        //save the image in directory and page no
                        String toSavefileName = pgno;
                        // Rechecks the flag after the slow render, so a page rendered after
                        // cancellation is neither saved nor listed.
                        if (isRunning) {
                            File image = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + "Accum_PDF/Shortened_temp/", toSavefileName);

                            FileOutputStream outPutStream = null;
                            try {
                                outPutStream = new FileOutputStream(image);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            //compressing the bitmap before saving
                            if (bitmap != null) {
                                // Quality 100 keeps the preview images as close to the rendered
                                // bitmap as JPEG allows.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outPutStream);
                            }
                            //flush, close output stream
                            if (outPutStream != null) {
                                try {
                                    outPutStream.flush();
                                    outPutStream.close();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            }
                            //save to the arraylist
                            Uri toSaveuri = Uri.fromFile(image);
                            // Appended in loop order, so index k in imageUris is page k+1.
                            // Runnable 8 is posted once per saved page.
                            imageUris.add(toSaveuri);
                            runOnUiThread(new ActivityRunnable(this, 8));
                        }
                    }
                    // Closed and set to null here, so closePdfRenderer in the finally block skips
                    // it.
                    pdfRenderer.close();
                    pdfRenderer = null;
                    // The gallery is built only if at least one page was saved and rendering was
                    // not stopped; if stopped with pages saved, nothing further is posted.
                    if (imageUris.size() > 0) {
                        if (isRunning) {
                            runOnUiThread(new ActivityRunnable(this, 9));
                            final GalleryAdapter galleryAdapter = new GalleryAdapter(this, imageUris, 2);
                            galleryAdapter.listener = RmovepagesD10.this;
                            // runOnUiThread queues these posts in call order when called off the
                            // main thread, so adapter steps 0 and 1 run before the FileRunnable
                            // that receives the copied file, its name and the image folder.
                            runOnUiThread(new AdapterRunnable(this, galleryAdapter, 0));
                            runOnUiThread(new AdapterRunnable(this, galleryAdapter, 1));
                            runOnUiThread(new FileRunnable(this, outputfile, l, docsFolder, 0));
                        }
                    } else {
                        // No page was saved: posts runnable 10, deletes the copied PDF and the
                        // temporary images, and empties both lists.
                        runOnUiThread(new ActivityRunnable(this, 10));
                        outputfile.delete();

                        clearTemporaryFiles();
                        //re-initialise arraylists
                        if(imageUris !=null){imageUris.clear();}
                        if(removedimages !=null){removedimages.clear();}
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure while rendering or saving posts runnable 11 and resets files and
                    // lists in the same way as the zero-page case.
                    runOnUiThread(new ActivityRunnable(this, 11));

                    clearTemporaryFiles();
                    //re-initialise arraylists
                    if(imageUris !=null){imageUris.clear();}
                    if(removedimages !=null){removedimages.clear();}
                } finally {
                    // Releases whatever is still open after an exception; handles already closed
                    // were set to null above and are skipped.
                    closePdfRenderer(pdfPage, pdfRenderer, pdfFd);
                }
            }
        }
    }

    /**
     * Keeps removedimages in step with the gallery. The mode is compared without case: "removed"
     * adds the page and posts runnable 13, "restored" takes it out and posts runnable 14, and any
     * other mode does nothing.
     */
    public final void recordTheAction(final int pageno, final String mode) {
        if(mode.equalsIgnoreCase("removed")) {
            //if mode is removed, add the pageno to the removed images arraylist to keep track
            if(removedimages!=null) {
                removedimages.add(Integer.valueOf(pageno));
                // Sorted after each change, so the list stays ascending; calling "removed" twice
                // for one page stores it twice.
                Collections.sort(removedimages);
            }
            runOnUiThread(new ActivityRunnable(this, 13));
        }else if(mode.equalsIgnoreCase("restored")){
            //if mode is restored, remove the page no from the removed images arraylist
            if(removedimages!=null) {
                // Integer.valueOf selects remove(Object), so this removes the page number itself
                // rather than the element at that index, and only its first occurrence.
                removedimages.remove(Integer.valueOf(pageno));
                Collections.sort(removedimages);
            }
            runOnUiThread(new ActivityRunnable(this, 14));
        }
    }

    /**
     * Resizes the header and footer images and toggles the status bar whenever the orientation
     * changes: landscape hides the status bar, portrait shows it. Other orientations change
     * nothing.
     */
    @Override
    public final void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            try {
                final float scale = getResources().getDisplayMetrics().density;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgView1.getLayoutParams());
                // Converts dp to pixels with rounding: at density 2.75, 30dp gives
                // (int)(82.5+0.5)=83 px and 41dp gives (int)(112.75+0.5)=113 px.
                params.setMargins(0, (int) (30 * scale + 0.5f), 0, 0);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                imgView1.setLayoutParams(params);

                // getLayoutParams returns the params object set just above, so these width and
                // height writes change that same object.
                imgView1.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                imgView1.getLayoutParams().height = (int) (41 * scale + 0.5f);
                imgView2.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                imgView2.getLayoutParams().height = (int) (61 * scale + 0.5f);
            }catch (Exception e) {
                e.printStackTrace();
            }

            // WindowInsetsController exists from API 30; older versions fall back to the
            // fullscreen window flag.
            if (Build.VERSION.SDK_INT >= 30) {
                final WindowInsetsController insetsController = getWindow().getInsetsController();
                if (insetsController != null) {
                    insetsController.hide(WindowInsets.Type.statusBars());
                }
            } else {
                //noinspection deprecation
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {

            // Portrait uses larger sizes: a 48dp top margin, a 77dp header and a 101dp footer,
            // against 30, 41 and 61 in landscape.
            try {
                final float scale = getResources().getDisplayMetrics().density;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgView1.getLayoutParams());
                params.setMargins(0, (int) (48 * scale + 0.5f), 0, 0);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                imgView1.setLayoutParams(params);
                imgView1.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                imgView1.getLayoutParams().height = (int) (77 * scale + 0.5f);
                imgView2.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                imgView2.getLayoutParams().height = (int) (101 * scale + 0.5f);
            }catch (Exception e) {
                e.printStackTrace();
            }

            if (Build.VERSION.SDK_INT >= 30) {
                final WindowInsetsController insetsController = getWindow().getInsetsController();
                if (insetsController != null) {
                    insetsController.show(WindowInsets.Type.statusBars());
                }
            } else {
                //noinspection deprecation
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    /**
     * Sets up transitions and window colors, inflates the layout, applies the orientation sizing,
     * binds the views, starts worker job 24, and attaches the handlers.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //check the android version for animations
        if(Build.VERSION.SDK_INT<34) {
            // overridePendingTransition is deprecated from API 34, so newer versions go through
            // Transitions.applyOpenTransition.
            overridePendingTransition(R.anim.animate_fade_enter,R.anim.animate_fade_exit);
        }else {
            Transitions.applyOpenTransition(this);
        }
        J();
        Window window = this.getWindow();
        window.addFlags(Integer.MIN_VALUE);
        window.setNavigationBarColor(E.b_2.a(this, R.color.nav_bar_color));
        window.setStatusBarColor(E.b_2.a(this, R.color.nav_bar_color));

        //if android version is 11 or higher
        if(Build.VERSION.SDK_INT >= 30){
            WindowUtils.configureInsets(window);
        }
        // Must run before the findViewById calls below, which return null until the layout is
        // inflated.
        setContentView(R.layout.activity_rmovepages_d10);

        imgView1 = findViewById(R.id.headerImage);
        imgView2 = findViewById(R.id.footerImage);

        // Applies the same orientation values as onConfigurationChanged, so the first layout
        // matches what a later rotation would produce.
        int currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {

            try {
                final float scale = getResources().getDisplayMetrics().density;

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgView1.getLayoutParams());
                params.setMargins(0, (int) (30 * scale + 0.5f), 0, 0);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                imgView1.setLayoutParams(params);

                imgView1.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                imgView1.getLayoutParams().height = (int) (41 * scale + 0.5f);
                imgView2.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                imgView2.getLayoutParams().height = (int) (61 * scale + 0.5f);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (Build.VERSION.SDK_INT >= 30) {
                final WindowInsetsController insetsController = getWindow().getInsetsController();
                if (insetsController != null) {
                    insetsController.hide(WindowInsets.Type.statusBars());
                }
            } else {
                //noinspection deprecation
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

        } else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {

            try {
                final float scale = getResources().getDisplayMetrics().density;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgView1.getLayoutParams());
                params.setMargins(0, (int) (48 * scale + 0.5f), 0, 0);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                imgView1.setLayoutParams(params);

                imgView1.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                imgView1.getLayoutParams().height = (int) (77 * scale + 0.5f);
                imgView2.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                imgView2.getLayoutParams().height = (int) (101 * scale + 0.5f);
            }catch (Exception e) {
                e.printStackTrace();
            }

            if (Build.VERSION.SDK_INT >= 30){
                final WindowInsetsController insetsController = getWindow().getInsetsController();
                if (insetsController != null) {
                    insetsController.show(WindowInsets.Type.statusBars());
                }
            } else {
                //noinspection deprecation
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        myani = AnimationUtils.loadAnimation(RmovepagesD10.this,R.anim.animate_fade_enter);
        //the pickerlayout
        mainlayout =  findViewById(R.id.picker_layout);
        mainlayout.setVisibility(View.VISIBLE);
        //pprogress_layout
        pprogress_layout = findViewById(R.id.progress_layout);
        pprogress_layout.setVisibility(View.GONE);
        //the recycler view
        mRecyclerView = findViewById(R.id.picker_recyclerview);
        // Clears any gallery state before new pages are loaded.
        if(mRecyclerView!=null){
            mRecyclerView.removeAllViews();
            mRecyclerView.reset();
        }
        //text view heading
        headerText = findViewById(R.id.pdf_pick_text);
        //discaard
        discard = findViewById(R.id.progress_next);
        discard.setVisibility(View.GONE);
        //nextop
        nextop = findViewById(R.id.progress_discard);
        nextop.setVisibility(View.GONE);
        //text view hint
        hintText = findViewById(R.id.hint_remove_pages);
        //total pages
        totalPages = findViewById(R.id.ptotalPages);
        //shrink
        prev_enable = findViewById(R.id.prevenable);
        shrinkpdf = findViewById(R.id.shrinkpdf);

        WorkerQueue workerQueue = Workers.queue;
        WorkerTask workerTask = new WorkerTask();
        // Worker job 24 is started before the lists are cleared and before the listeners below are
        // attached.
        workerTask.execute(new ActivityRunnable(RmovepagesD10.this,24));

        // Both lists are null unless assigned elsewhere, hence the null checks.
        if(imageUris !=null){imageUris.clear();}
        if(removedimages !=null){removedimages.clear();}

        // Both boxes are unchecked before their listeners are attached, so this initial state does
        // not fire CheckedChangeHandler.
        shrinkpdf.setChecked(false);
        prev_enable.setChecked(false);
        shrinkpdf.setOnCheckedChangeListener(new CheckedChangeHandler(this,1));
        prev_enable.setOnCheckedChangeListener(new CheckedChangeHandler(this,0));
        discard.setOnClickListener(new ClickHandler(this,0));
        final TextView next = findViewById(R.id.pick_pdf);
        next.setOnClickListener(new ClickHandler(this,1));
        // Back presses go to BackPressHandler code 26, registered with this activity through
        // t().a.
        BackPressHandler backPressHandler = new BackPressHandler(this, 26);
        t().a(this, backPressHandler);
    }

    /**
     * Pointer capture changes are ignored.
     */
    @Override
    public final void onPointerCaptureChanged(boolean hasCapture) {
    }
}
