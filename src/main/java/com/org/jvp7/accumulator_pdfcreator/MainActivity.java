/*
 * Turns typed text into a PDF saved in a folder on external storage, with a chosen font, text
 * colour, page colour, text size, optional page width and height, and an optional word count per
 * page. The create button checks the storage permission and the text length, then calls PdfCreate,
 * which hands the work to asyncwork on a background thread. asyncwork splits the text into words,
 * groups them into one chunk per page, lays each chunk out with StaticLayout onto a PdfDocument
 * page, writes the file and reports back on the UI thread. PdfFont, mColorCode, pageColor and ss1
 * are shared state: the font dialog, colour pickers, size buttons and reset action set them, and
 * page rendering reads them.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.InputType;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.org.jvp7.accumulator_pdfcreator.needle.Needle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Single screen that owns the editor, the settings panel and the whole PDF pipeline; nothing here
 * keeps state across restarts except the first-run preference.
 */
public class MainActivity extends AppCompatActivity {

    private ImageView Set, Colorbut, Pgcolorb;

    /**
     * pageColor fills each PDF page and the editor background, and mColorCode colours both the
     * editor text and the PDF paint; both hold colour ints from the picker callbacks and start as
     * white and black in onCreate.
     */
    private int pageColor, mColorCode;
    private LinearLayout Mainln, Fontyline;
    private ScrollView chartSize;
    private TextView btnCreate, FontExpand;
    private EditText editText, Widtho, Heighto, Wordsnumber;
    private ImageView Imageviewstart;
    private ImageView imgvtext;
    private LinearLayout SizeCharto;
    private RecyclerView addTextColorPickerRecyclerView;
    private RecyclerView addpageColorPicker;
    /**
     * Typeface handed to the PDF paint. It stays null until the font dialog or the reset action
     * sets it, and Paint.setTypeface(null) falls back to the default typeface, so PDFs made before
     * either action do not use the typeface shown in the editor.
     */
    private Typeface PdfFont;

    /**
     * Text size shared by the editor (setTextSize in scaled pixels) and the PDF paint (raw size in
     * page units). The plus and minus buttons keep it between 5 and 77, and a finished PDF or a
     * reset puts it back to 14.
     */
    private int ss1 = 14;
    /**
     * progressDialog is shown while pages are written; oprogressDialogo is shown earlier, while
     * the text is split, and is dismissed when the writing dialog replaces it or the sizes are
     * rejected.
     */
    private ProgressDialog progressDialog, oprogressDialogo;
    /**
     * Display names for the font dialog, filled in onCreate with eleven entries. The index of each
     * name must match the branch with the same position in showFontDialog, which also reads names
     * back by index.
     */
    private final List<String> categories = new ArrayList<>();

    /**
     * Deletes depth first: children go before their directory, because File.delete fails on a
     * non-empty directory. Returns false for null or a path that is neither file nor directory,
     * and stops at the first child that cannot be deleted.
     */
    private boolean deleteDir(File dirr) {
        if (dirr != null && dirr.isDirectory()) {
            String[] children = dirr.list();
            if (children != null) {
                for (String child : children) {
                    boolean success = deleteDir(new File(dirr, child));
                    if (!success) {
                        return false;
                    }
                }
            }
            // Reached only after every child was removed, so the directory is empty here.
            return dirr.delete();
        } else if (dirr != null && dirr.isFile()) {
            return dirr.delete();
        } else {
            return false;
        }
    }

    /**
     * Clears the app-specific external files folder. Top-level entries are deleted without
     * recursion, so non-empty subfolders survive that pass; the Documents and temp_files
     * subfolders are then removed recursively. getExternalFilesDir returns null when storage is
     * unavailable, which makes requireNonNull throw.
     */
    private void deleteCache() {
        String path = Objects.requireNonNull(getExternalFilesDir(null)).toString();
        File dir = new File(path);
        String[] children = dir.list();
        if (children != null) {
            for (String child : children) {
                // The result is ignored; a non-empty subfolder simply stays.
                new File(dir, child).delete();
            }
        }
        // Each folder is wrapped on its own so a failure on the first still lets the second be
        // removed.
        try {
            deleteDir(getExternalFilesDir("Documents"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            deleteDir(getExternalFilesDir("temp_files"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the soft keyboard using the window token of the focused view; when nothing has focus a
     * fresh View is used so getWindowToken is never called on null.
     */
    private void hideKeyboard(@NonNull Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Keeps one static Toast and cancels the previous one before showing the next, so fast taps on
     * the size buttons replace the shown number instead of queueing a toast per tap.
     */
    private static class SingleToast {

        private static Toast mToast;

        static void show(Context context, String text) {
            if (mToast != null) mToast.cancel();
            mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            mToast.show();
        }
    }

    /**
     * Shows the font list through Font_Adapter over categories. A pick loads the typeface twice,
     * once into PdfFont for the PDF and once for the editor and the font label, and sets the label
     * to the matching name. Nothing changes and a toast is shown when the text is 25000 characters
     * or more after trimming.
     */
    private void showFontDialog() {
        final String yy = editText.getText().toString();
        final Font_Adapter adapter = new Font_Adapter(this, categories);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_expand_more_black_24dp);
        builder.setTitle(Html.fromHtml("<font color='#225f8c'>" + getResources().getString(R.string.fontstxtbox) + "</font>"));
        builder.setAdapter(adapter, (dialog, position) -> {

            // Checks the text captured when the dialog was opened, not the text at the moment of
            // the tap.
            if (yy.trim().length() < 25000) {
                if (position == 0) {

                    // Position 0 maps to categories index 0; each later branch uses its own
                    // position as the index in the same way.
                    PdfFont = ResourcesCompat.getFont(MainActivity.this, R.font.amiri);
                    Typeface y = ResourcesCompat.getFont(MainActivity.this, R.font.amiri);
                    editText.setTypeface(y);
                    FontExpand.setText(categories.get(0));
                    FontExpand.setTypeface(y);
                } else if (position == 1) {

                    PdfFont = ResourcesCompat.getFont(MainActivity.this, R.font.arimo);
                    Typeface y = ResourcesCompat.getFont(MainActivity.this, R.font.arimo);
                    editText.setTypeface(y);
                    FontExpand.setText(categories.get(1));
                    FontExpand.setTypeface(y);
                } else if (position == 2) {

                    PdfFont = ResourcesCompat.getFont(MainActivity.this, R.font.cairobold);
                    Typeface y = ResourcesCompat.getFont(MainActivity.this, R.font.cairobold);
                    editText.setTypeface(y);
                    FontExpand.setText(categories.get(2));
                    FontExpand.setTypeface(y);
                } else if (position == 3) {

                    PdfFont = ResourcesCompat.getFont(MainActivity.this, R.font.awesome);
                    Typeface y = ResourcesCompat.getFont(MainActivity.this, R.font.awesome);
                    editText.setTypeface(y);
                    FontExpand.setText(categories.get(3));
                    FontExpand.setTypeface(y);
                } else if (position == 4) {

                    PdfFont = ResourcesCompat.getFont(MainActivity.this, R.font.gelasio);
                    Typeface y = ResourcesCompat.getFont(MainActivity.this, R.font.gelasio);
                    editText.setTypeface(y);
                    FontExpand.setText(categories.get(4));
                    FontExpand.setTypeface(y);
                } else if (position == 5) {

                    PdfFont = ResourcesCompat.getFont(MainActivity.this, R.font.ibarrarealnova);
                    Typeface y = ResourcesCompat.getFont(MainActivity.this, R.font.ibarrarealnova);
                    editText.setTypeface(y);
                    FontExpand.setText(categories.get(5));
                    FontExpand.setTypeface(y);
                } else if (position == 6) {

                    PdfFont = ResourcesCompat.getFont(MainActivity.this, R.font.roboto);
                    Typeface y = ResourcesCompat.getFont(MainActivity.this, R.font.roboto);
                    editText.setTypeface(y);
                    FontExpand.setText(categories.get(6));
                    FontExpand.setTypeface(y);
                } else if (position == 7) {

                    PdfFont = ResourcesCompat.getFont(MainActivity.this, R.font.prompt);
                    Typeface y = ResourcesCompat.getFont(MainActivity.this, R.font.prompt);
                    editText.setTypeface(y);
                    FontExpand.setText(categories.get(7));
                    FontExpand.setTypeface(y);
                } else if (position == 8) {

                    PdfFont = ResourcesCompat.getFont(MainActivity.this, R.font.cairoregular);
                    Typeface y = ResourcesCompat.getFont(MainActivity.this, R.font.cairoregular);
                    editText.setTypeface(y);
                    FontExpand.setText(categories.get(8));
                    FontExpand.setTypeface(y);
                } else if (position == 9) {

                    PdfFont = ResourcesCompat.getFont(MainActivity.this, R.font.fruktur);
                    Typeface y = ResourcesCompat.getFont(MainActivity.this, R.font.fruktur);
                    editText.setTypeface(y);
                    FontExpand.setText(categories.get(9));
                    FontExpand.setTypeface(y);
                } else if (position == 10) {

                    PdfFont = ResourcesCompat.getFont(MainActivity.this, R.font.montserratsubrayada);
                    Typeface y = ResourcesCompat.getFont(MainActivity.this, R.font.montserratsubrayada);
                    editText.setTypeface(y);
                    FontExpand.setText(categories.get(10));
                    FontExpand.setTypeface(y);
                } else {

                    // Any position past 10 falls back to the same font and label as position 8.
                    PdfFont = ResourcesCompat.getFont(MainActivity.this, R.font.cairoregular);
                    Typeface y = ResourcesCompat.getFont(MainActivity.this, R.font.cairoregular);
                    editText.setTypeface(y);
                    FontExpand.setText(categories.get(8));
                    FontExpand.setTypeface(y);

                }
            } else {
                Toast.makeText(MainActivity.this, getResources().getString(R.string.verylongtextfont), Toast.LENGTH_SHORT).show();
            }
        }).create().show();
    }

    /**
     * Entry point used by the create button and by the long-text confirmation; it only delegates
     * to asyncwork.
     */
    public void PdfCreate() {
        asyncwork();
    }

    /**
     * Runs the whole split, layout and write on an AsyncTask background thread; every dialog,
     * toast and view change inside is posted with runOnUiThread, so the preparing dialog may
     * appear after the splitting has started.
     */
    private void asyncwork() {
        AsyncTask.execute(() -> {

            runOnUiThread(() -> {
                try {
                    hideKeyboard(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                oprogressDialogo = new ProgressDialog(MainActivity.this);
                oprogressDialogo.setMessage(getResources().getString(R.string.preparingtext));
                oprogressDialogo.setCancelable(false);
                oprogressDialogo.show();
            });

            // Splits the trimmed text on hyphens and spaces only, so "well-known text" gives
            // "well", "known" and "text", while newlines stay inside the pieces.
            String pageText1 = editText.getText().toString().trim();
            String[] words1 = pageText1.split("[\\- ]");
            // charCount is the character count of the untrimmed text. wordCount is the number of
            // pieces from the split above, taken before any re-splitting below.
            int charCount = editText.getText().toString().length();
            int wordCount = words1.length;
            ArrayList<String> words = new ArrayList<>();
            // A piece is split again on runs of whitespace when it holds
            // lowercase-newline-lowercase, lowercase-two-newlines-lowercase, two whitespace chars
            // between lowercase letters, or lowercase-comma-whitespace-newline. So "end\nstart"
            // becomes "end" and "start"; other pieces keep their embedded newlines and count as
            // one word.
            for (String e : words1) {

                final Pattern pattern = Pattern.compile("[a-z]\n[a-z]");
                final Matcher matcher = pattern.matcher(e);
                boolean matchFound = matcher.find();

                final Pattern pattern1 = Pattern.compile("[a-z]\n\n[a-z]");
                final Matcher matcher1 = pattern1.matcher(e);
                boolean matchFound1 = matcher1.find();

                final Pattern pattern2 = Pattern.compile("[a-z]\\s\\s[a-z]");
                final Matcher matcher2 = pattern2.matcher(e);
                boolean matchFound2 = matcher2.find();

                final Pattern pattern3 = Pattern.compile("[a-z]\\u002C\\s\n");
                final Matcher matcher3 = pattern3.matcher(e);

                boolean matchFound3 = matcher3.find();
                if (matchFound || matchFound1 || matchFound2 || matchFound3) {
                    String[] words11 = e.split("\\s+");
                    words.addAll(Arrays.asList(words11));
                } else {
                    words.add(e);
                }
            }

            // The three optional fields are read as trimmed strings; an empty string means the
            // default is used.
            final String customwordsnumber = Wordsnumber.getText().toString().trim();
            final String myeditWidche = Widtho.getText().toString().trim();
            final String myeditHeiche = Heighto.getText().toString().trim();
            List<String> subSets = new ArrayList<>();
            // Stays 0 unless a word count is parsed, and 0 makes the size check below reject the
            // request.
            int wordsPerPage = 0;

            // Default page is 595 by 842 points, the A4 size in PDF units.
            int pageWidth = 595;
            if (!myeditWidche.trim().equals("") && !myeditWidche.trim().matches("") && !myeditWidche.isEmpty()) {
                // Integer.parseInt throws NumberFormatException on anything that is not a plain
                // integer. Such a value is turned into 0 so the size check below rejects it.
                try {
                    pageWidth = Integer.parseInt(myeditWidche);
                } catch (NumberFormatException nfe) {
                    pageWidth = 0;
                }
            }
            // Default height used only for the size check; when the height field is empty, each
            // page later gets a height derived from its text.
            int pageHeight = 842;
            if (!myeditHeiche.trim().equals("") && !myeditHeiche.trim().matches("") && !myeditHeiche.isEmpty()) {
                try {
                    pageHeight = Integer.parseInt(myeditHeiche);
                } catch (NumberFormatException nfe) {
                    pageHeight = 0;
                }
            }
            // A custom count of 0, a negative count or text that does not parse leaves
            // wordsPerPage at 0 or below, so the loop guard skips chunking, subSets stays empty
            // and the size check refuses the request.
            if (!customwordsnumber.trim().equals("") && !customwordsnumber.trim().matches("") && !customwordsnumber.isEmpty()) {
                try {
                    wordsPerPage = Integer.parseInt(customwordsnumber);
                } catch (NumberFormatException nfe) {
                    wordsPerPage = 0;
                }
                // Each chunk of wordsPerPage words becomes one page. With 600 words and
                // wordsPerPage = 250, the pages hold 250, 250 and 100 words.
                for (int i = 0; wordsPerPage > 0 && i < words.size(); i += wordsPerPage) {
                    int endIndex = Math.min(i + wordsPerPage, words.size());
                    // Each word is appended after a leading space, so every chunk begins with a
                    // space that the later trim removes.
                    ArrayList<String> subList = new ArrayList<>(words.subList(i, endIndex));
                    StringBuilder stringBuilder = new StringBuilder();
                    for (String string : subList) {
                        stringBuilder.append(" ").append(string);
                    }
                    subSets.add(stringBuilder.toString());
                }
            } else {

                // With no custom count every page takes 250 words, so 520 words give chunks of
                // 250, 250 and 20.
                wordsPerPage = 250;
                for (int i = 0; i < words.size(); i += 250) {
                    int endIndex = Math.min(i + 250, words.size());
                    ArrayList<String> subList = new ArrayList<>(words.subList(i, endIndex));
                    StringBuilder stringBuilder = new StringBuilder();
                    for (String string : subList) {
                        stringBuilder.append(" ").append(string);
                    }
                    subSets.add(stringBuilder.toString());
                }
            }

            // Copied into strings here because the summary dialog lambda can only capture
            // effectively final values.
            String pageCountText = String.valueOf(subSets.size());
            String wordsPerPageText = String.valueOf(wordsPerPage);

            // Accepted sizes are widths 210 to 1684 and heights 298 to 2384, both inclusive, with
            // a positive word count; a field that failed to parse was set to 0 above and falls
            // outside these ranges.
            if (wordsPerPage > 0 && pageWidth > 209 && pageHeight > 297 && pageWidth < 1685 && pageHeight < 2385) {

                runOnUiThread(() -> {

                    // The create button stays disabled from here until the write finishes or the
                    // rejection branch enables it again.
                    btnCreate.setEnabled(false);

                    // The preparing dialog is closed so only the writing dialog remains on screen.
                    if (oprogressDialogo != null) {
                        oprogressDialogo.dismiss();
                    }

                    progressDialog = new ProgressDialog(MainActivity.this);
                    progressDialog.setMessage(getResources().getString(R.string.writingtexttopdf));
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                });

                PdfDocument document = new PdfDocument();

                // One page per chunk; h also serves as the page number passed to PageInfo.
                for (int h = 0; h < subSets.size(); h++) {

                    // Each replace is one left-to-right pass, so the order decides the result.
                    // ",\n\n" first becomes ", \n" through the ",\n" rule and then ", " through
                    // the ", \n" rule. Four newlines become three, because "\n\n\n" replaces the
                    // first three and the fourth remains, and the four- and five-newline rules
                    // then find nothing.
                    String pageText = subSets.get(h).replace(",\n", ", ")
                            .replace(",\n\n", ", ").replace(", \n", ", ")
                            .replace(",  \n", ", ").replace("  ", " ")
                            .replace("\n\n\n", "\n\n").replace("\n\n\n\n", "\n\n\n")
                            .replace("\n\n\n\n\n", "\n\n\n\n").replace("\n \n", "\n\n")
                            .replace("\n  \n", "\n\n").replace("\n   \n", "\n\n").trim();

                    // Fresh paint for each page, carrying the current font, text colour and ss1 as
                    // a size in page units.
                    TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
                    textPaint.setTypeface(PdfFont);
                    textPaint.setColor(mColorCode);
                    textPaint.setStyle(Paint.Style.FILL);
                    textPaint.setAntiAlias(true);
                    textPaint.setTextScaleX(1.0f);
                    textPaint.setTextSize(ss1);

                    StaticLayout mTextLayout = null;
                    // Text column width for pages 500 wide or more is pageWidth - 150, so 595 gives
                    // 445. Narrower pages use pageWidth - 50, so 400 gives 350.
                    if (pageWidth >= 500) {
                        // Wraps the text to the column width with 1.2 line spacing, no extra
                        // spacing and no font padding.
                        mTextLayout = new StaticLayout(pageText, textPaint, pageWidth - 150, Layout.Alignment.ALIGN_NORMAL, 1.2f, 0.0f, false);
                    } else {
                        mTextLayout = new StaticLayout(pageText, textPaint, pageWidth - 50, Layout.Alignment.ALIGN_NORMAL, 1.2f, 0.0f, false);
                    }
                    //calculating the height of the page
                    int mm;
                    // Height of all wrapped lines in this chunk.
                    int heig = mTextLayout.getHeight();
                    // A custom height gives every page that fixed height; here parseInt cannot
                    // fail, because a value that failed above would have set pageHeight to 0 and
                    // been rejected. Without it a page is text height plus 100, so a 500-unit
                    // layout gives a 600-unit page with 40 above the text and 60 below.
                    if (!myeditHeiche.trim().equals("") && !myeditHeiche.trim().matches("") && !myeditHeiche.isEmpty()) {
                        mm = Integer.parseInt(myeditHeiche);
                    } else {
                        mm = heig + 100;
                    }
                    PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, mm, h).create();
                    // PdfDocument allows one open page at a time, so each page is finished at the
                    // end of this loop pass before the next one starts.
                    PdfDocument.Page page = document.startPage(pageInfo);
                    Canvas canvas = page.getCanvas();
                    // The background is filled before the text so the text is drawn over it.
                    canvas.drawColor(pageColor);
                    // Save, translate and restore keep the offset local to this drawing. Both
                    // height branches use the same offsets: 25 to the left on narrow pages and 75
                    // on wide ones, with 40 from the top, so a 595-wide page with a 445 column has
                    // 75 on each side.
                    canvas.save();
                    if (heig < 600) {
                        if (pageWidth < 500) {
                            canvas.translate(25, 40);
                        } else {
                            canvas.translate(75, 40);
                        }
                    } else {
                        if (pageWidth < 500) {
                            canvas.translate(25, 40);
                        } else {
                            canvas.translate(75, 40);
                        }
                    }
                    mTextLayout.draw(canvas);
                    canvas.restore();
                    // Every page must be finished before writeTo is called.
                    document.finishPage(page);
                }
                // Output folder under the external storage root, named by string resources; the
                // trailing separator lets the file name be appended directly.
                String dd = Environment.getExternalStorageDirectory().getPath() + File.separator
                        + getResources().getString(R.string.foldermain) + File.separator + getResources().getString(R.string.foldertexttopdf) + File.separator;
                File dir = new File(dd);
                //create directory for the PDF
                if (!dir.exists()) {
                    try {
                        dir.mkdirs();
                        dir.setExecutable(true);
                        dir.setReadable(true);
                        dir.setWritable(true);
                        MediaScannerConnection.scanFile(MainActivity.this, new String[]{dir.toString()}, null, null);
                    } catch (Exception ek) {
                        ek.printStackTrace();
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.couldntcreatappfolder), Toast.LENGTH_LONG).show();
                    }
                }
                // File name is "PDF" followed by a 14-digit local timestamp running from year down
                // to second, then ".pdf".
                String pdfPath = dd + "PDF" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()) + ".pdf";
                File filepath = new File(pdfPath);
                //write contents into the file
                try {
                    // try-with-resources closes the stream even when writeTo throws, and the
                    // IOException then reaches the outer catch.
                    try (FileOutputStream out = new FileOutputStream(filepath)) {
                        document.writeTo(out);
                    }
                    String fdfile = filepath.getAbsolutePath();
                    File file = new File(fdfile);
                    // Size in mebibytes: 1572864 bytes gives 1.5, and "#.##" prints at most two
                    // decimals without trailing zeros.
                    double k = file.length() / (1024.0 * 1024.0);
                    DecimalFormat dcf = new DecimalFormat("#.##");
                    runOnUiThread(() -> {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // Summary built by concatenating string resources with the character
                        // count, word count, page count, words per page and file size, then asking
                        // whether to open the file.
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle(getResources().getString(R.string.donewritingpdf))
                                .setMessage(getResources().getString(R.string.pdfproptext)
                                        + charCount + getResources().getString(R.string.wordscount) + wordCount + getResources().getString(R.string.pagescount) + pageCountText
                                        + getResources().getString(R.string.wordscountperpage) + wordsPerPageText
                                        + getResources().getString(R.string.textsizeonmem)
                                        + dcf.format(k) + getResources().getString(R.string.mb)
                                        + getResources().getString(R.string.doyouwvpdf))
                                .setPositiveButton(getResources().getString(R.string.yes), (dialog, which) -> {
                                    Toast.makeText(this, getResources().getString(R.string.findurpdfinacc), Toast.LENGTH_LONG).show();
                                    // Turns the file into a content URI through FileProvider so a
                                    // viewer app can read it without a file path.
                                    Uri uri = FileProvider.getUriForFile(MainActivity.this, "com.org.jvp7.accumulator_pdfcreator.fileprovider", file);
                                    if (uri != null) {
                                        Toast.makeText(this, getResources().getString(R.string.findurpdfinacc), Toast.LENGTH_LONG).show();
                                        MediaScannerConnection.scanFile(MainActivity.this, new String[]{file.toString()}, null, null);
                                        // The read grant is given to this package, and the intent
                                        // flag carries read access to whichever viewer is picked.
                                        final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION;
                                        MainActivity.this.grantUriPermission(MainActivity.this.getPackageName(), uri, takeFlags);
                                        Intent target = new Intent();
                                        target.setAction(Intent.ACTION_VIEW);
                                        target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        target.setDataAndType(uri, "application/pdf");
                                        // Wraps the view intent in a chooser; when no activity can
                                        // start it, ActivityNotFoundException is caught and a
                                        // toast asks for a viewer.
                                        Intent intent = Intent.createChooser(target, "Open File");
                                        try {
                                            startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                            Toast.makeText(this, getResources().getString(R.string.installviewer), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                })
                                .setNegativeButton(getResources().getString(R.string.no), (dialog, which) -> {

                                    // Scanning registers the file with the media index so other
                                    // apps can find it even if it is not opened now.
                                    MediaScannerConnection.scanFile(MainActivity.this, new String[]{file.toString()}, null, null);
                                    Toast.makeText(MainActivity.this, getResources().getString(R.string.findurpdfinacc), Toast.LENGTH_LONG).show();
                                })
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setCancelable(false)
                                .show();
                        // Runs right after the dialog is shown, since show() does not wait for an
                        // answer: text, word count and sizes are cleared and ss1 returns to 14,
                        // while font and colours stay.
                        editText.getText().clear();
                        editText.setText("");
                        Wordsnumber.getText().clear();
                        Wordsnumber.setText("");
                        Widtho.getText().clear();
                        Widtho.setText("");
                        Heighto.getText().clear();
                        Heighto.setText("");
                        ss1 = 14;
                        editText.setTextSize(ss1);
                        // Re-enables the button disabled when writing started.
                        btnCreate.setEnabled(true);
                    });

                } catch (final IOException e) {
                    // Write failed: the user is told, the writing dialog closes and the button is
                    // usable again.
                    runOnUiThread(() -> {
                        Toast.makeText(this, getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_LONG).show();
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        btnCreate.setEnabled(true);
                    });

                }

                //close the document
                document.close();
            } else {
                // Rejected sizes or word count: no document is built, the preparing dialog closes
                // and the button is enabled.
                runOnUiThread(() -> {
                    if (oprogressDialogo != null) {
                        oprogressDialogo.dismiss();
                    }
                    Toast.makeText(this, getResources().getString(R.string.pgdimensntsupported), Toast.LENGTH_LONG).show();
                    btnCreate.setEnabled(true);
                });


            }
        });
    }

    /**
     * With an empty editor, back removes cached files on a background thread, opens Determine and
     * finishes; otherwise it only clears the text, so a second press leaves.
     */
    @Override
    public void onBackPressed() {
        if ((editText.getText().toString().equals(""))
                && (editText.getText().toString().isEmpty())) {
            Needle.onBackgroundThread().execute(() -> deleteCache());
            startActivity(new Intent(MainActivity.this, Determine.class));
            overridePendingTransition(R.anim.fadeinact, R.anim.fadeoutact);
            finish();
            // Called after finish so the default back handling still runs.
            super.onBackPressed();
        } else {
            editText.getText().clear();
            editText.setText("");
        }

    }

    /**
     * Sets up the window, creates the app root folder, fills the font names, binds the views and
     * wires every listener; the font dialog reads categories, so it must be filled here before any
     * pick.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadeinact, R.anim.fadeoutact);
        // requestWindowFeature must run before setContentView or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(ContextCompat.getColor(
                MainActivity.this, R.color.status));
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(ContextCompat.getColor(
                MainActivity.this, R.color.navigation));
        // Starts with the keyboard hidden and resizes the layout when it appears.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_main);

        //create application directory
        String mm = Environment.getExternalStorageDirectory().getPath() + File.separator
                + getResources().getString(R.string.foldermain) + File.separator;
        File mmm = new File(mm);
        // The root folder is created only when missing, then scanned so it shows up in the media
        // index.
        if (!mmm.exists()) {
            mmm.mkdirs();
            mmm.setExecutable(true);
            mmm.setReadable(true);
            mmm.setWritable(true);
            MediaScannerConnection.scanFile(MainActivity.this, new String[]{mmm.toString()}, null, null);
        }
        //default colors and font names
        mColorCode = Color.BLACK;
        pageColor = Color.WHITE;
        // The order of these names fixes the dialog positions, the index 8 used by the fallback
        // branch and the labels set by showFontDialog.
        categories.add("Amiri");
        categories.add("Arimo");
        categories.add("Cairo - Bold");
        categories.add("Awesome");
        categories.add("Gelasio");
        categories.add("Ibarrarealnova");
        categories.add("Roboto");
        categories.add("Prompt");
        categories.add("Cairo - Regular");
        categories.add("Fruktur");
        categories.add("Montserra");

        chartSize = findViewById(R.id.settingsscroll);
        SizeCharto = findViewById(R.id.sizecharttable);
        TextView chartSizeo = findViewById(R.id.sizechart);
        //declare UI elements
        Set = findViewById(R.id.set);
        TextView pavglts = findViewById(R.id.textView2);
        TextView ccytc = findViewById(R.id.size);
        TextView done = findViewById(R.id.done);
        Mainln = findViewById(R.id.main);
        Mainln.setVisibility(View.VISIBLE);

        btnCreate = findViewById(R.id.create);
        editText = findViewById(R.id.edittext);
        Widtho = findViewById(R.id.width);
        Heighto = findViewById(R.id.height);
        Wordsnumber = findViewById(R.id.wordsnumber);
        ImageView increase = findViewById(R.id.plus);
        ImageView decrease = findViewById(R.id.minus);
        // Custom word count, width, height and the settings panel stay hidden until their toggles
        // are tapped.
        Wordsnumber.setVisibility(View.GONE);
        Widtho.setVisibility(View.GONE);
        Heighto.setVisibility(View.GONE);
        chartSize.setVisibility(View.GONE);
        SizeCharto.setVisibility(View.INVISIBLE);
        editText.setTextSize(ss1);
        editText.setTextColor(mColorCode);
        editText.setHintTextColor(mColorCode);
        Imageviewstart = findViewById(R.id.imageViewstart);
        imgvtext = findViewById(R.id.imageView6);
        FontExpand = findViewById(R.id.expand);
        FontExpand.setText(R.string.font);
        TextView changefontxt = findViewById(R.id.changefont);
        changefontxt.setText(R.string.changefont);
        Colorbut = findViewById(R.id.colorb);
        Pgcolorb = findViewById(R.id.colorpage);
        Fontyline = findViewById(R.id.fontlayout);
        Fontyline.setVisibility(View.GONE);
        ImageView fontchang = findViewById(R.id.fontchang);
        ImageView resetall = findViewById(R.id.resetall);

        editText.clearFocus();
        // Multi-line text input with suggestions turned off.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // focusListener is a field initializer, so it already exists when onCreate runs.
        editText.setOnFocusChangeListener(focusListener);

        // Restore preferences
        SharedPreferences settings = getSharedPreferences("txtmanprefs", MODE_PRIVATE);
        // The notice shows on each start until its OK button is tapped, since only that button
        // stores the flag and the dialog cannot be cancelled.
        boolean firsttime = settings.getBoolean("firstTimes", false);


        if (!firsttime) {
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.pleasereadonetime))
                    .setMessage(getResources().getString(R.string.digitaldocumentpdf))
                    .setPositiveButton(getResources().getString(R.string.okgotit), (dialog, which) -> {
                        dialog.dismiss();
                        // We need an Editor object to make preference changes.
                        SharedPreferences.Editor editor1 = settings.edit();
                        editor1.putBoolean("firstTimes", true);
                        editor1.apply();
                    })
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }


        //font expand icon
        fontchang.setOnClickListener(view -> {
            // Toggles the font row between shown and gone.
            if (Fontyline.getVisibility() == View.GONE) {
                Fontyline.setVisibility(View.VISIBLE);
            } else {
                Fontyline.setVisibility(View.GONE);
            }
        });
        //colors and its events
        LinearLayoutManager layoutManager = new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, true);
        addTextColorPickerRecyclerView = findViewById(R.id.add_text_color_picker_recycler_view);
        addTextColorPickerRecyclerView.setLayoutManager(layoutManager);
        addTextColorPickerRecyclerView.setHasFixedSize(true);
        addTextColorPickerRecyclerView.setVisibility(View.GONE);
        addpageColorPicker = findViewById(R.id.add_page_color_picker);
        addpageColorPicker.setLayoutManager(layoutManager1);
        addpageColorPicker.setHasFixedSize(true);
        addpageColorPicker.setVisibility(View.GONE);
        // Separate adapters so the text and page pickers report to different callbacks.
        ColorPickerAdapter colorPickerAdapter = new ColorPickerAdapter(MainActivity.this);
        ColorPickerAdapter colorPickerAdaptero = new ColorPickerAdapter(MainActivity.this);
        //click on text color picker button event
        Colorbut.setOnClickListener(view -> {
            // Only one picker is open at a time: opening one closes the other, and a closed picker
            // has its adapter removed.
            if (addpageColorPicker.getVisibility() == View.VISIBLE) {
                addpageColorPicker.setAdapter(null);
                addpageColorPicker.setVisibility(View.GONE);
            }
            if (addTextColorPickerRecyclerView.getVisibility() == View.GONE) {
                addTextColorPickerRecyclerView.setAdapter(colorPickerAdapter);
                addTextColorPickerRecyclerView.setVisibility(View.VISIBLE);
            } else
            {
                addTextColorPickerRecyclerView.setAdapter(null);
                addTextColorPickerRecyclerView.setVisibility(View.GONE);
            }
        });
        //click on page color picker button event
        Pgcolorb.setOnClickListener(view -> {
            if (addTextColorPickerRecyclerView.getVisibility() == View.VISIBLE) {
                addTextColorPickerRecyclerView.setAdapter(null);
                addTextColorPickerRecyclerView.setVisibility(View.GONE);
            }
            if (addpageColorPicker.getVisibility() == View.GONE) {
                addpageColorPicker.setAdapter(colorPickerAdaptero);
                addpageColorPicker.setVisibility(View.VISIBLE);
            } else
            {
                addpageColorPicker.setAdapter(null);
                addpageColorPicker.setVisibility(View.GONE);
            }
        });

        //color picker click event
        colorPickerAdapter.setOnColorPickerClickListener(position -> {
            // The callback value named position is used directly as a colour int.
            mColorCode = position;
            Colorbut.setBackgroundColor(mColorCode);
            editText.setTextColor(mColorCode);
            editText.setHintTextColor(mColorCode);
        });
        // Unlike the text picker, the page picker hides itself after a pick.
        colorPickerAdaptero.setOnColorPickerClickListener(position -> {
            pageColor = position;
            Pgcolorb.setBackgroundColor(pageColor);
            editText.setBackgroundColor(pageColor);
            addpageColorPicker.setVisibility(View.GONE);
        });

        //reset all icon event
        resetall.setOnClickListener(v -> AsyncTask.execute(() -> {
            // Defaults are set on a background thread and then applied to the views on the UI
            // thread; after a reset PdfFont is no longer null.
            PdfFont = ResourcesCompat.getFont(MainActivity.this, R.font.cairoregular);
            mColorCode = Color.BLACK;
            pageColor = Color.WHITE;
            ss1 = 14;

            runOnUiThread(() -> {
                editText.getText().clear();
                editText.setText("");
                if (addpageColorPicker.getVisibility() == View.VISIBLE) {
                    addpageColorPicker.setVisibility(View.GONE);
                    addpageColorPicker.setAdapter(null);
                }
                if (addTextColorPickerRecyclerView.getVisibility()
                        == View.VISIBLE) {
                    addTextColorPickerRecyclerView.setVisibility(View.GONE);
                    addTextColorPickerRecyclerView.setAdapter(null);
                }
                editText.setTypeface(PdfFont);
                FontExpand.setTypeface(PdfFont);
                FontExpand.setText(R.string.font);
                Colorbut.setBackgroundColor(Color.TRANSPARENT);
                Pgcolorb.setBackgroundColor(Color.TRANSPARENT);
                editText.setTextSize(ss1);
                editText.setTextColor(mColorCode);
                editText.setHintTextColor(mColorCode);
                editText.setBackgroundColor(Color.TRANSPARENT);
            });

        }));
        //change font text view init
        Typeface y = ResourcesCompat.getFont(MainActivity.this, R.font.cairoregular);
        // Only the views get this typeface here; PdfFont stays null until the font dialog or reset
        // sets it.
        editText.setTypeface(y);
        FontExpand.setTypeface(y);
        changefontxt.setTypeface(y);
        changefontxt.setOnClickListener(view -> showFontDialog());

        //show scrollable settings charts
        Set.setOnClickListener(view -> {
            // Swaps the main area for the settings panel and hides the settings icon until done is
            // tapped.
            hideKeyboard(this);
            Mainln.setVisibility(View.GONE);
            chartSize.setVisibility(View.VISIBLE);
            Set.setVisibility(View.GONE);

        });
        //show/hide size chart table
        chartSizeo.setOnClickListener(view -> {
            // Uses INVISIBLE rather than GONE, so the hidden table keeps its space.
            if (SizeCharto.getVisibility() == View.INVISIBLE) {
                SizeCharto.setVisibility(View.VISIBLE);
            } else {
                SizeCharto.setVisibility(View.INVISIBLE);
            }
        });

        //settings chart done button event
        done.setOnClickListener(view -> {
            Mainln.setVisibility(View.VISIBLE);

            chartSize.setVisibility(View.GONE);
            Set.setVisibility(View.VISIBLE);

        });
        //show/hide custom dimensions button event
        ccytc.setOnClickListener(view -> {
            // Width and height are shown and hidden together; the test needs both gone before it
            // shows them.
            if (Heighto.getVisibility() == View.GONE && Widtho.getVisibility() == View.GONE) {
                hideKeyboard(this);
                Heighto.setVisibility(View.VISIBLE);
                Widtho.setVisibility(View.VISIBLE);

            } else {
                hideKeyboard(this);
                Heighto.setVisibility(View.GONE);
                Widtho.setVisibility(View.GONE);

            }
        });
        //show/hide words number button event
        pavglts.setOnClickListener(view -> {
            if (Wordsnumber.getVisibility() == View.GONE) {
                hideKeyboard(this);
                Wordsnumber.setVisibility(View.VISIBLE);
            } else {
                hideKeyboard(this);
                Wordsnumber.setVisibility(View.GONE);
            }
        });
        //increase text size button event
        increase.setOnClickListener(view -> {
            // Size changes only while the trimmed text is under 25000 characters; at 77 the size
            // stays and a toast says so, yet setTextSize still runs with the unchanged value.
            if (editText.getText().toString().trim().length() < 25000) {
                if (ss1 < 77) {
                    ss1++;
                    SingleToast.show(MainActivity.this, String.valueOf(ss1));
                } else {
                    SingleToast.show(MainActivity.this, getResources().getString(R.string.maxsizereach));
                }
                editText.setTextSize(ss1);
            } else {

                Toast.makeText(MainActivity.this, getResources().getString(R.string.verylongtext), Toast.LENGTH_LONG).show();
            }
        });
        //decrease text size button event
        decrease.setOnClickListener(view -> {
            if (editText.getText().toString().trim().length() < 25000) {
                // Lower bound 5 mirrors the upper bound of the plus button.
                if (ss1 > 5) {
                    ss1--;
                    SingleToast.show(MainActivity.this, String.valueOf(ss1));
                } else {
                    SingleToast.show(MainActivity.this, getResources().getString(R.string.minimsizereach));
                }

                editText.setTextSize(ss1);
            } else {

                Toast.makeText(MainActivity.this, getResources().getString(R.string.verylongtext), Toast.LENGTH_SHORT).show();
            }
        });
        //create pdf file button event
        btnCreate.setOnClickListener(view -> {
            // Creation is gated on the write-storage permission; without it the request is made,
            // with a rationale dialog first when the system asks for one, and no PDF is built on
            // that tap.
            int permissionCheck = ContextCompat.checkSelfPermission(MainActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setCancelable(true);
                    builder.setTitle(getResources().getString(R.string.storagepermdialtitle));
                    builder.setMessage(getResources().getString(R.string.storagetosavepdf));
                    builder.setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        // Request code 1 identifies this permission request.
                        ActivityCompat.requestPermissions(MainActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                1);
                    });
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    ActivityCompat.requestPermissions(MainActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1);
                }
            } else {
                final String ttext = editText.getText().toString();
                // The three tests hold together only for an empty string, so this toast appears
                // only when the editor is empty.
                if (ttext.trim().equals("") && ttext.trim().matches("") && ttext.isEmpty()) {

                    Toast.makeText(MainActivity.this, getResources().getString(R.string.notexttoread), Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // Text under a million trimmed characters goes straight to creation;
                        // longer text first needs confirmation, or is discarded.
                        if (ttext.trim().length() < 1000000) {
                            PdfCreate();
                        } else {

                            new AlertDialog.Builder(MainActivity.this)
                                    .setTitle(getResources().getString(R.string.toomuchtextwarning))
                                    .setMessage(getResources().getString(R.string.morethantext))
                                    .setPositiveButton(getResources().getString(R.string.okproceed), (dialogInterface, i) -> PdfCreate())
                                    .setNegativeButton(getResources().getString(R.string.discardfortext), (dialogInterface, i) -> {
                                        editText.getText().clear();
                                        editText.setText("");
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setCancelable(false).show();
                        }

                    } catch (NumberFormatException nu) {
                        // Only NumberFormatException is caught here; it is printed and nothing
                        // else happens.
                        nu.printStackTrace();
                    }

                }
            }

        });
    }

    /**
     * While the editor has focus the two start images are hidden; on losing focus they return and
     * the keyboard is hidden.
     */
    private final View.OnFocusChangeListener focusListener = (v, hasFocus) -> {
        if (hasFocus) {
            Imageviewstart.setVisibility(View.GONE);
            imgvtext.setVisibility(View.GONE);
        } else {

            Imageviewstart.setVisibility(View.VISIBLE);
            imgvtext.setVisibility(View.VISIBLE);
            hideKeyboard(this);
        }
    };

    @Override
    public void onDestroy() {
        // Clears the editor before the activity is destroyed.
        editText.getText().clear();
        editText.setText("");
        super.onDestroy();
    }

    /**
     * Pausing clears the editor, so typed text does not survive leaving the screen.
     */
    @Override
    protected void onPause() {
        editText.getText().clear();
        editText.setText("");
        super.onPause();
    }
}
