/*
 * Renders the grid pages off the UI thread and lists them. renderPages, shared with the PDF
 * button, splits the selected Uris into chunks of rows times columns and draws each chunk onto a
 * copy of the page template. It writes each page as a PNG into a cleared temp folder and publishes
 * the sorted files and their count.
 */
package app.pdf.ui.components;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;

import com.org.jvp7.accumulator_pdfcreator.GridViewloadingPickerCustome;
import com.org.jvp7.accumulator_pdfcreator.needle.Needle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Draws the pages of the custom grid in the background and lists them on the screen. Each page
 * holds rows x columns cells; each cell has its image, turned by its EXIF orientation and fitted
 * in, with its number or name under it.
 */
public class PreviewClickListener implements View.OnClickListener {
    private final GridViewloadingPickerCustome activity;

    public PreviewClickListener(GridViewloadingPickerCustome activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.progressBar.setVisibility(View.VISIBLE);
        Needle.onBackgroundThread().execute(() -> {
            // The list starts empty and is filled only after a full render, so a failed render
            // shows no pages.
            ArrayList<File> pages = new ArrayList<>();
            try {
                renderPages(activity);
                pages.addAll(activity.selectedFiles);
            } catch (IOException e) {
                e.printStackTrace();
            }
            activity.runOnUiThread(() -> {
                activity.imageList.setAdapter(new PageAdapter(pages));
                activity.progressBar.setVisibility(View.INVISIBLE);
            });
        });
    }

    /**
     * Writes one PNG a page into temp_files and leaves them, in name order, in selectedFiles.
     */
    static synchronized void renderPages(GridViewloadingPickerCustome a) throws IOException {
        File dir = a.getExternalFilesDir("temp_files");
        // Emptied first, so files from an earlier render with more pages are not listed again.
        a.deleteRecursively(dir);
        dir.mkdirs();
        ArrayList<List<Uri>> chunks = a.chunkList(a.selectedUris, a.rows * a.columns);
        // first counts the images on earlier pages, so with chunks of 6 and 4 the second page
        // starts its numbers at 7.
        for (int p = 0, first = 0; p < chunks.size(); first += chunks.get(p).size(), p++) {
            Bitmap page = drawPage(a, chunks.get(p), first);
            // Four-digit zero-padded numbers such as page0001.png keep text order the same as page
            // order up to 9999 pages.
            try (OutputStream out = new FileOutputStream(new File(dir, String.format(Locale.US, "page%04d.png", p + 1)))) {
                page.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            page.recycle();
        }
        File[] files = dir.listFiles();
        Arrays.sort(files, new GridViewloadingPickerCustome.FileNameComparator());
        a.selectedFiles = new ArrayList<>(Arrays.asList(files));
        a.pageCount = files.length;
    }

    private static Bitmap drawPage(GridViewloadingPickerCustome a, List<Uri> cells, int first) throws IOException {
        Bitmap page = a.pageTemplate.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(page);
        // gap is a sixtieth of the page width, at least 1; cells share what is left after columns
        // + 1 gaps. Example: width 1200 with 3 columns gives gap 20 and cell width (1200 - 80) / 3
        // = 373.
        int gap = Math.max(page.getWidth() / 60, 1);
        int cellWidth = (page.getWidth() - gap * (a.columns + 1)) / a.columns;
        int cellHeight = (page.getHeight() - gap * (a.rows + 1)) / a.rows;
        Paint background = new Paint();
        background.setColor(a.cellBackgroundColor);
        for (int i = 0; i < cells.size(); i++) {
            // Cells fill left to right, then top to bottom: with 3 columns, index 4 is column 1 of
            // row 1.
            int x = gap + (i % a.columns) * (cellWidth + gap);
            int y = gap + (i / a.columns) * (cellHeight + gap);
            canvas.drawRect(x, y, x + cellWidth, y + cellHeight, background);
            Bitmap image;
            try (InputStream in = a.getContentResolver().openInputStream(cells.get(i))) {
                image = BitmapFactory.decodeStream(in);
            }
            // An image that cannot be decoded leaves just the filled cell.
            if (image == null) {
                continue;
            }
            image = a.rotateByExif(image, cells.get(i));
            // When checked, the label is the image's number across all pages; otherwise it is its
            // display name.
            String label = a.includeNumberCheckBox.isChecked() ? String.valueOf(first + i + 1) : a.getDisplayName(cells.get(i));
            Bitmap text = a.drawTextOnBitmap(a.fitBitmap(image, cellWidth, cellHeight), label, cellHeight / 10f, a.textColor);
            // Clamped to 1, so a tall label never leaves a zero or negative height for the image.
            int imageHeight = Math.max(cellHeight - text.getHeight() - gap, 1);
            Bitmap fitted = a.autoFit ? a.fitBitmap(image, cellWidth, imageHeight) : a.scaleBitmap(image, cellWidth, imageHeight);
            Bitmap cell = a.appendBitmapWithGap(fitted, text, gap);
            canvas.drawBitmap(cell, x + (cellWidth - cell.getWidth()) / 2f, y + (cellHeight - cell.getHeight()) / 2f, null);
            image.recycle();
        }
        return a.cropToContent(page);
    }
}
