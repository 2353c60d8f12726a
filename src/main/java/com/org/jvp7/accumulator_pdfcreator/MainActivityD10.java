/*
 * Sets up a text-editing screen and moves on to the DetermineD10 screen once the text is empty.
 * onCreate makes sure an "Accum_PDF" folder exists under the app's documents directory, looks up
 * the views, hides most panels, and wires numbered click, focus, layout, font-arrow and back
 * handlers to this activity. It also records the screen width. cleanText is a static helper that
 * rewrites spacing, punctuation and line breaks in a fixed sequence. onProceed either runs an
 * export task and leaves, or asks for confirmation first, while clearTempFiles empties the app's
 * external storage through deleteRecursively. The typed text survives recreation through the
 * "userString" key of the saved-state bundle.
 */
package com.org.jvp7.accumulator_pdfcreator;

import B1.FileHelper;

import B2.c_2;
import B2.z_2;

import F.q_2;

import N1.ArrowClickHandler;
import N1.BackCallback;
import N1.BackCompat;
import N1.BackInvokedHandler;
import N1.ClickHandler;
import N1.DialogAction;
import N1.DismissAction;
import N1.FocusHandler;
import N1.FontChangeListener;
import N1.FontPicker;
import N1.LayoutHandler;
import N1.PrefsDialogAction;
import N1.TaskCallback;
import N1.TextSaveWatcher;
import N1.TransitionHelper;
import N1.WindowClickHandler;
import N1.WindowInsetsHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import g.b_2;
import g.i;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;
import java.util.regex.Pattern;

import q2.ExportDefaults;
import q2.ExportSettings;
import q2.ExportTask;

import s2.FontEntry;

public class MainActivityD10 extends i {
    /**
     * Used wherever the code needs the literal 0: as a handler selector, as a flag argument, as
     * the array index in setOptionsVisible and as the starting pendingCount.
     */
    public static final int zeroValue = 0;
    public float rightPadding;
    public AppCompatImageView backIcon,
            toolbarIconOne, toolbarIconTwo;
    public AppCompatImageView nextFontArrow;
    public AppCompatImageView prevFontArrow;
    public RecyclerView fontRecycler;
    public RecyclerView styleRecycler;
    public float leftPadding;
    public AppCompatImageView openFileIcon;
    /**
     * Starts true; scheduleDelayedEnable clears it and posts TaskCallback code 14 to the main
     * thread one second later.
     */
    public boolean canUpdate = true;
    public AppCompatEditText textInput;
    public EditText titleInput;
    public EditText authorInput;
    public EditText notesInput;
    public TextView statusText;
    public TextView titleLabel;
    public FontEntry fontSelectorA;
    public FontEntry fontSelectorB;
    public LinearLayout optionsLayout;
    public LinearLayout headerLayout;
    public final z_2 helper = z_2.t0(MainActivityD10.this);
    public File tempFile;
    public ScrollView scrollContainer;
    public LinearLayout contentLayout;
    public Typeface appTypeface;
    public int textColor;
    /**
     * Applied in sp units to textInput in onCreate, so the value 14 means 14sp, scaled by the
     * user's font-size setting.
     */
    public float textSize = 14;
    public Uri fileUri;
    /**
     * Filled in onCreate with 11 names in a fixed order; a new activity instance starts with an
     * empty list, so the names are not duplicated on recreation.
     */
    public final ArrayList<String> fontNames = new ArrayList<>();
    public int hintColor;
    /**
     * Attached to textInput in onCreate; the first argument selects FocusHandler's case and the
     * second gives it this activity.
     */
    public final FocusHandler focusListener = new FocusHandler(zeroValue, MainActivityD10.this);
    public int pendingCount = zeroValue;
    /**
     * Width in pixels of the display or the current window, set once in onCreate; stored as a
     * float, so an int width such as 1080 becomes 1080.0.
     */
    public float screenWidth;

    /**
     * Each String.replace is literal, replaces every non-overlapping match in one pass, and works
     * on the output of the step before, so the order decides the result. For example, "Hello Mr.
     * Smith. Bye" first becomes "Hello Mr.\nSmith.\nBye" through the ". " step, and the later
     * "Mr.\n" step restores the title, giving "Hello Mr. Smith.\nBye". A single pass of the
     * double-space step reduces three spaces to two, not one. trim then strips leading and
     * trailing whitespace before the regex step.
     */
    public static String cleanText(String input) {
        String text = input
                .replace("  ", " ")
                .replace(" ,", ",")
                .replace(" '", "'")
                .replace(",\n", ", ")
                .replace(",\n\n", ", ")
                .replace(", \n", ", ")
                .replace(",  \n", ", ")
                .replace("\n\n\n", "\n\n")
                .replace("\n\n\n\n", "\n\n\n")
                .replace("\n \n", "\n\n")
                .replace("\n  \n", "\n\n")
                .replace("\n   \n", "\n\n")
                .replace(" .", ".")
                .replace(". ", ".\n")
                .replace(".  ", ".\n")
                .replace("\"\"", "\"\n\"")
                .replace("\" \"", "\"\n\"")
                .replace("\"  \"", "\"\n\"")
                .replace(". \"", ".\n\"")
                .replace(". \u201c", ".\n\u201c")
                .replace("\u201d\u201c", "\u201d\n\u201c")
                .replace("\u201d \u201c", "\u201d\n\u201c")
                .replace("\u201d  \u201c", "\u201d\n\u201c")
                .replace("\n\u2019", "\u2019")
                .replace("\n\n\u2019", "\u2019")
                .replace("\n'", "\u2019")
                .replace("\n\n'", "\u2019")
                .replace("\u2019\n", "\u2019")
                .replace("'\n", "'")
                .replace("? ", "?\n")
                .replace("?\n\u201d", "?\u201d")
                .replace("?\n\"", "?\"")
                .replace("I\n", "I ")
                .replace("I \n", "I ")
                .replace("Mr.\n", "Mr. ")
                .replace("Mr. \n", "Mr. ")
                .replace("Mr.\n\n", "Mr. ")
                .replace("Mrs.\n", "Mrs. ")
                .replace("Mrs. \n", "Mrs. ")
                .replace("Mrs.\n\n", "Mrs. ")
                .replace("Ms.\n", "Ms. ")
                .replace("Ms. \n", "Ms. ")
                .replace("Ms.\n\n", "Ms. ")
                .replace("Dr.\n", "Dr. ")
                .replace("Dr. \n", "Dr. ")
                .replace("Dr.\n\n", "Dr. ")
                .replace("Prof.\n", "Prof. ")
                .replace("Prof. \n", "Prof. ")
                .replace("Prof.\n\n", "Prof. ")
                .replace("Rev.\n", "Rev. ")
                .replace("Rev. \n", "Rev. ")
                .replace("Rev.\n\n", "Rev. ")
                .replace("Capt.\n", "Capt. ")
                .replace("Capt. \n", "Capt. ")
                .replace("Capt.\n\n", "Capt. ")
                .replace("Col.\n", "Col. ")
                .replace("Col. \n", "Col. ")
                .replace("Col.\n\n", "Col. ")
                .replace("Sgt.\n", "Sgt. ")
                .replace("Sgt. \n", "Sgt. ")
                .replace("Sgt.\n\n", "Sgt. ")
                .replace("Jr.\n", "Jr. ")
                .replace("Jr. \n", "Jr. ")
                .replace("Jr.\n\n", "Jr. ")
                .replace("Sr.\n", "Sr. ")
                .replace("Sr. \n", "Sr. ")
                .replace("Sr.\n\n", "Sr. ")
                .replace("Ave.\n", "Ave. ")
                .replace("Ave. \n", "Ave. ")
                .replace("Ave.\n\n", "Ave. ")
                .replace("U.S.\n", "U.S. ")
                .replace("U.K.\n", "U.K. ")
                .replace("E.U.\n", "E.U. ")
                .replace("E.G.\n", "E.G. ")
                .replace("U.A.E.\n", "U.A.E. ")
                .replace("S.A.\n", "S.A. ")
                .replace("N.B.\n", "N.B. ")
                .replace("n.b.\n", "n.b. ")
                .replace("I.E.\n", "I.E. ")
                .replace("i.e.\n", "i.e. ")
                .replace("A.D.\n", "A.D. ")
                .replace("a.d.\n", "a.d. ")
                .replace("B.C.\n", "B.C. ")
                .replace("b.c.\n", "b.c. ")
                .replace("H.C.\n", "H.C. ")
                .replace("H. C.\n", "H. C. ")
                .replace("0.\n", "0. ")
                .replace("1.\n", "1. ")
                .replace("2.\n", "2. ")
                .replace("3.\n", "3. ")
                .replace("4.\n", "4. ")
                .replace("5.\n", "5. ")
                .replace("6.\n", "6. ")
                .replace("7.\n", "7. ")
                .replace("8.\n", "8. ")
                .replace("9.\n", "9. ")
                .replace("0. \n", "0. ")
                .replace("1. \n", "1. ")
                .replace("2. \n", "2. ")
                .replace("3. \n", "3. ")
                .replace("4. \n", "4. ")
                .replace("5. \n", "5. ")
                .replace("6. \n", "6. ")
                .replace("7. \n", "7. ")
                .replace("8. \n", "8. ")
                .replace("9. \n", "9. ")
                .replace("0-\n", "0- ")
                .replace("1-\n", "1- ")
                .replace("2-\n", "2- ")
                .replace("3-\n", "3- ")
                .replace("4-\n", "4- ")
                .replace("5-\n", "5- ")
                .replace("6-\n", "6- ")
                .replace("7-\n", "7- ")
                .replace("8-\n", "8- ")
                .replace("9-\n", "9- ")
                .replace("0- \n", "0- ")
                .replace("1- \n", "1- ")
                .replace("2- \n", "2- ")
                .replace("3- \n", "3- ")
                .replace("4- \n", "4- ")
                .replace("5- \n", "5- ")
                .replace("6- \n", "6- ")
                .replace("7- \n", "7- ")
                .replace("8- \n", "8- ")
                .replace("9- \n", "9- ")
                .replace(" A.\n", " A. ")
                .replace(" B.\n", " B. ")
                .replace(" C.\n", " C. ")
                .replace(" D.\n", " D. ")
                .replace(" E.\n", " E. ")
                .replace(" F.\n", " F. ")
                .replace(" G.\n", " G. ")
                .replace(" H.\n", " H. ")
                .replace(" I.\n", " I. ")
                .replace(" J.\n", " J. ")
                .replace(" K.\n", " K. ")
                .replace(" L.\n", " L. ")
                .replace(" M.\n", " M. ")
                .replace(" N.\n", " N. ")
                .replace(" O.\n", " O. ")
                .replace(" P.\n", " P. ")
                .replace(" Q.\n", " Q. ")
                .replace(" R.\n", " R. ")
                .replace(" S.\n", " S. ")
                .replace(" T.\n", " T. ")
                .replace(" U.\n", " U. ")
                .replace(" V.\n", " V. ")
                .replace(" W.\n", " W. ")
                .replace(" X.\n", " X. ")
                .replace(" Y.\n", " Y. ")
                .replace(" Z.\n", " Z. ")
                .replace("I.\n", "I. ")
                .replace("II.\n", "II. ")
                .replace("III.\n", "III. ")
                .replace("IV.\n", "IV. ")
                .replace("V.\n", "V. ")
                .replace("VI.\n", "VI. ")
                .replace("VII.\n", "VII. ")
                .replace("VIII.\n", "VIII. ")
                .replace("IX.\n", "IX. ")
                .replace("X.\n", "X. ")
                .replace("XI.\n", "XI. ")
                .replace("XII.\n", "XII. ")
                .replace("XIII.\n", "XIII. ")
                .replace("XIV.\n", "XIV. ")
                .replace("XV.\n", "XV. ")
                .replace("XVI.\n", "XVI. ")
                .replace("XVII.\n", "XVII. ")
                .replace("XVIII.\n", "XVIII. ")
                .replace("XIX.\n", "XIX. ")
                .replace("XX.\n", "XX. ")
                .trim();

        // Join line breaks that fall between lowercase text.
        text = Pattern.compile("([a-z].*?)\\n([a-z].*?)").matcher(text)
                .replaceAll("$1 $2");

        // The lazy groups plus "." not matching a newline mean that a break is joined when its
        // line holds any lowercase letter and the next line starts with one. For example,
        // "Hello.\nworld" becomes "Hello. world", while "Smith.\nBye" keeps its break.
        return text;
    }

    /**
     * Depth-first: the children are removed before the directory itself, because File.delete fails
     * on a non-empty directory. The result is false for null, for a path that does not exist, or
     * at the first child that cannot be deleted. In that case the remaining siblings and the
     * parent are left in place.
     */
    public static boolean deleteRecursively(File file) {
        if (file != null && file.isDirectory()) {
            String[] files = file.list();
            // list() returns null on an I/O error, and then the loop is skipped and only the
            // directory delete is tried.
            if (files != null) for (String s : files) {
                boolean success = deleteRecursively(new File(file, s));
                if (!success) return false;
            }
            return file.delete();
        } else if (file != null && file.isFile()) return file.delete();
        else return false;
    }

    /**
     * Works from any activity; the keyboard is dismissed through the window token of the focused
     * view.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With nothing focused, a new unattached View is used so the call still runs; such a view
        // has no window token yet.
        if (view == null) view = new View(activity);
        if (inputMethodManager != null)
            inputMethodManager.hideSoftInputFromWindow(view
                    .getWindowToken(), zeroValue);
    }

    /**
     * Three independent try blocks, so an exception in one step is printed and the next step still
     * runs.
     */
    public final void clearTempFiles() {
        try {
            File cacheDir = getExternalFilesDir(null);
            // Throws when external storage is unavailable, which skips only this first step.
            Objects.requireNonNull(cacheDir);
            String path = cacheDir.toString();
            File cacheDirectory = new File(path);
            String[] children = cacheDirectory.list();
            if (children != null) {
                for (String s : children) {
                    File temporaryFile = new File(cacheDirectory, s);
                    // Only the direct children of the external files root are removed here; a
                    // child directory that is not empty survives this delete, and its result is
                    // ignored.
                    temporaryFile.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Removes the documents directory as a whole, including the "Accum_PDF" folder that
            // onCreate creates only if it is missing.
            deleteRecursively(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            deleteRecursively(getExternalFilesDir("temp_files"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passing true hides both toolbar icons (8 is View.GONE). Passing false shows them (0 is
     * View.VISIBLE) and also dismisses the soft keyboard. Both icons must already be assigned, as
     * in onCreate, where they are found before the call with false.
     */
    public final void setOptionsVisible(boolean z) {
        final int[] intArray = new int[1];
        int i = zeroValue;
        boolean z2 = z;
        intArray[0] = z2 ? 8 : 0;
        toolbarIconOne.setVisibility(intArray[i]);
        toolbarIconTwo.setVisibility(intArray[i]);
        if (!z) MainActivityD10.hideKeyboard(this);
    }

    /**
     * An empty textInput leads straight to the export task and DetermineD10. Any other text first
     * shows a dialog whose two buttons carry DialogAction code 0 and DismissAction code 13.
     */
    public final void onProceed() {
        if (textInput.getText().toString().equals("") && textInput.getText().toString().isEmpty()) {
            // The value is unused; reading it loads the defaults class before the task runs.
            ExportSettings clearedSettings = ExportDefaults.settings;
            // Started before the next screen opens. finish then closes this activity, so the user
            // does not come back to it with Back.
            new ExportTask().execute(new TaskCallback(this, 1));
            startActivity(new Intent(MainActivityD10.this, DetermineD10.class));
            // API 33 and lower use overridePendingTransition with fixed animation resource ids;
            // newer versions go through TransitionHelper. onCreate uses the same split through the
            // literal 33.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
                overridePendingTransition(2130771998, 2130771999);
            } else TransitionHelper.apply(MainActivityD10.this);
            finish();
        } else {
            // The dialog's text and button labels come from string resources. builder.q() is the
            // last step, after the buttons, flags and icon are set.
            c_2 builder = new c_2(MainActivityD10.this);
            String builderContent = getResources().getString(R.string.delete_current_project_header);
            b_2 params = (b_2) builder.b;
            params.g = builderContent;
            builder.n(getResources().getString(R.string.delete_and_proceed), new DialogAction(this, 0));
            final int negativeInt = 13;
            builder.o(getResources().getString(R.string.cancel),
                    new DismissAction(negativeInt));
            params.n = true;
            params.c = android.R.drawable.ic_dialog_alert;
            builder.q();
        }
    }

    /**
     * Each call makes a new Handler and posts another callback, none of which is cancelled, so
     * several quick calls queue several delayed TaskCallback code 14 runs.
     */
    public final void scheduleDelayedEnable() {
        canUpdate = false;
        long enableDelay = 1000L;
        new Handler(Looper.getMainLooper()).postDelayed(new TaskCallback(this, 14), enableDelay);
    }

    /**
     * Order matters: the window flag and bar colors are set before setContentView, every
     * findViewById follows setContentView, and setOptionsVisible(false) runs only after the
     * toolbar icons are assigned.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT <= 33) {
            overridePendingTransition(2130771998, 2130771999);
        } else TransitionHelper.apply(MainActivityD10.this);
        J();
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int color = 2131100496;
        window.setNavigationBarColor(E.b_2.a(MainActivityD10.this, color));
        window.setStatusBarColor(E.b_2.a(MainActivityD10.this, color));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) WindowInsetsHelper.applyEdgeToEdge(window);
        int layout = 2131558437;
        setContentView(layout);
        // The folder path is the documents directory plus a separator, with "Accum_PDF" inside it;
        // it is created only when it does not exist.
        File appFolder = new File(this.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
                + File.separator, "Accum_PDF");
        if (!appFolder.exists()) FileHelper.createFolder(appFolder, true, true, true);
        // Black text on the input, with the hint also black; hintColor is stored as white but is
        // not applied here.
        textColor = Color.BLACK;
        hintColor = Color.WHITE;
        fontNames.add("Amiri");
        fontNames.add("Arimo");
        fontNames.add("Cairo - Bold");
        fontNames.add("Awesome");
        fontNames.add("Gelasio");
        fontNames.add("Ibarrarealnova");
        fontNames.add("Roboto");
        fontNames.add("Prompt");
        fontNames.add("Cairo - Regular");
        fontNames.add("Fruktur");
        fontNames.add("Montserra");
        scrollContainer = findViewById(R.id.scroll_container);
        contentLayout = findViewById(R.id.content_layout);
        TextView headerD1 = findViewById(R.id.header_d1);
        backIcon = findViewById(R.id.back_icon);
        TextView buttonNext = findViewById(R.id.button_next);
        TextView headerH1 = findViewById(R.id.header_h1);
        TextView headerH6 = findViewById(R.id.header_h6);
        headerLayout = findViewById(R.id.header_layout);
        headerLayout.setVisibility(View.VISIBLE);
        titleLabel = findViewById(R.id.title_label);
        textInput = findViewById(R.id.text_input);
        titleInput = findViewById(R.id.title_input);
        authorInput = findViewById(R.id.author_input);
        notesInput = findViewById(R.id.notes_input);
        AppCompatImageView addImageD4 = findViewById(R.id.add_image_d4);
        AppCompatImageView addImageC5 = findViewById(R.id.add_image_c5);
        // Only the header stays visible at start; the content layout is INVISIBLE, so it still
        // takes up layout space, while the other panels are GONE.
        notesInput.setVisibility(View.GONE);
        titleInput.setVisibility(View.GONE);
        authorInput.setVisibility(View.GONE);
        scrollContainer.setVisibility(View.GONE);
        contentLayout.setVisibility(View.INVISIBLE);
        textInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        textInput.setTextColor(textColor);
        textInput.setHintTextColor(textColor);
        toolbarIconOne = findViewById(R.id.toolbar_icon1);
        toolbarIconTwo = findViewById(R.id.toolbar_icon2);
        statusText = findViewById(R.id.status_text);
        statusText.setText(R.string.ready_to_start);
        TextView headerText = findViewById(R.id.header_text);
        headerText.setText(R.string.format);
        prevFontArrow = findViewById(R.id.prev_font_btn);
        nextFontArrow = findViewById(R.id.next_font_btn);
        optionsLayout = findViewById(R.id.options_layout);
        optionsLayout.setVisibility(View.GONE);
        AppCompatImageView menuBtn = findViewById(R.id.menu_btn);
        openFileIcon = findViewById(R.id.open_file_icon);
        AppCompatImageView copyTextIcon = findViewById(R.id.copy_text_btn);
        copyTextIcon.setOnClickListener(new ClickHandler(MainActivityD10.this, 2));
        textInput.setInputType(655361);
        textInput.setOnFocusChangeListener(focusListener);
        // Clearing focus after the listener is attached leaves the text field unfocused when the
        // screen opens.
        textInput.clearFocus();
        setOptionsVisible(false);
        // The welcome dialog appears on each creation while "firstTimes" is false or absent; this
        // method only reads the flag, and the dialog's single button gets PrefsDialogAction code 2
        // with these preferences.
        SharedPreferences prefs = getSharedPreferences("txtmanprefs", Context.MODE_PRIVATE);
        if (!prefs.getBoolean("firstTimes", false)) {
            c_2 welcomeBuilder = new c_2(MainActivityD10.this);
            String welcomeTitle = getResources().getString(R.string.easy_way);
            b_2 welcomeParams = (b_2) welcomeBuilder.b;
            welcomeParams.e = welcomeTitle;
            welcomeParams.g = getResources().getString(R.string.welcome_easy_way);
            welcomeBuilder.p(getResources().getString(R.string.dismiss),
                    new PrefsDialogAction(prefs, 2));
            // Set to false here for the welcome dialog, while onProceed sets the same field to
            // true for its confirmation dialog.
            welcomeParams.n = false;
            welcomeParams.c = android.R.drawable.ic_dialog_alert;
            welcomeBuilder.q();
        }
        menuBtn.setOnClickListener(new ClickHandler(MainActivityD10.this, 3));
        // The two managers differ only in the boolean: the font list gets false and the style list
        // gets true. Both lists start hidden.
        LinearLayoutManager layoutManager = new LinearLayoutManager(zeroValue, false);
        LinearLayoutManager layoutManagerR = new LinearLayoutManager(zeroValue, true);
        fontRecycler = findViewById(R.id.font_recycler);
        fontRecycler.setLayoutManager(layoutManager);
        fontRecycler.setHasFixedSize(true);
        fontRecycler.setVisibility(View.GONE);
        styleRecycler = findViewById(R.id.styles_recycler);
        styleRecycler.setLayoutManager(layoutManagerR);
        styleRecycler.setHasFixedSize(true);
        styleRecycler.setVisibility(View.GONE);
        // Two pickers pair up by index: the previous arrow and selectorA's listener both use 0,
        // and the next arrow and selectorB's listener both use 1.
        FontPicker selectorA = new FontPicker(this);
        FontPicker selectorB = new FontPicker(this);
        prevFontArrow.setOnClickListener(new ArrowClickHandler(MainActivityD10.this, selectorA, zeroValue));
        nextFontArrow.setOnClickListener(new ArrowClickHandler(MainActivityD10.this, selectorB, 1));
        selectorA.onFontSelectedListener = new FontChangeListener(MainActivityD10.this, zeroValue);
        selectorB.onFontSelectedListener = new FontChangeListener(MainActivityD10.this, 1);
        openFileIcon.setOnClickListener(new ClickHandler(MainActivityD10.this, 4));
        // One typeface from a fixed font resource id is shared by the input, the status line and
        // the header.
        appTypeface = q_2.a(MainActivityD10.this, 2131296269);
        textInput.setTypeface(appTypeface);
        statusText.setTypeface(appTypeface);
        headerText.setTypeface(appTypeface);
        // Each view gets its own ClickHandler code from 0 to 10, and no code is reused in this
        // method; titleLabel instead gets WindowClickHandler with the window.
        headerText.setOnClickListener(new ClickHandler(MainActivityD10.this, 5));
        backIcon.setOnClickListener(new ClickHandler(MainActivityD10.this, 6));
        headerD1.setOnClickListener(new ClickHandler(MainActivityD10.this, 7));
        headerH6.setOnClickListener(new ClickHandler(MainActivityD10.this, 8));
        headerH1.setOnClickListener(new ClickHandler(MainActivityD10.this, 9));
        buttonNext.setOnClickListener(new ClickHandler(MainActivityD10.this, 10));
        addImageD4.setOnClickListener(new ClickHandler(MainActivityD10.this, 0));
        addImageC5.setOnClickListener(new ClickHandler(MainActivityD10.this, 1));
        titleLabel.setOnClickListener(new WindowClickHandler(MainActivityD10.this, 2, window));
        DisplayMetrics currentScreenSize = new DisplayMetrics();
        // Below API 30 the full physical display size comes from getRealMetrics. From API 30 on,
        // the current window bounds are used. Any exception falls back to the resource display
        // metrics.
        try {
            if (Build.VERSION.SDK_INT < 30) {
                WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                display.getRealMetrics(currentScreenSize);
                int widthPixels = currentScreenSize.widthPixels;
                screenWidth = widthPixels;
            } else {
                WindowMetrics currentMetrics = getWindowManager().getCurrentWindowMetrics();
                Rect bounds = currentMetrics.getBounds();
                int widthPixels = bounds.width();
                screenWidth = widthPixels;
            }
        } catch (Exception e) {
            e.printStackTrace();
            int widthPixels;
            widthPixels = getResources().getDisplayMetrics().widthPixels;
            screenWidth = widthPixels;
        }

        ViewTreeObserver viewTreeObserver = textInput.getViewTreeObserver();
        // Added only while the observer is alive; this class does not remove it, so it fires on
        // every layout pass of the window.
        if (viewTreeObserver.isAlive()) viewTreeObserver.addOnGlobalLayoutListener(new LayoutHandler(zeroValue, MainActivityD10.this));
        // API 33 and higher register with the platform back dispatcher through BackCompat. Older
        // versions pass BackCallback code 13 to t().a.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            BackCompat.register(getOnBackInvokedDispatcher(),
                    new BackInvokedHandler(zeroValue, MainActivityD10.this));
        } else {
            BackCallback callback = new BackCallback(MainActivityD10.this, 13);
            t().a(MainActivityD10.this, callback);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    /**
     * Runs after onCreate, so textInput is already assigned when the saved text is put back.
     */
    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // The value is null when "userString" was never written. onSaveInstanceState writes it
            // on every save.
            String stringUserInput = savedInstanceState.getString("userString");
            try {
                textInput.setText(stringUserInput);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The text is stored under "userString" for onRestoreInstanceState.
        outState.putString("userString", textInput.getText().toString());
    }
}
