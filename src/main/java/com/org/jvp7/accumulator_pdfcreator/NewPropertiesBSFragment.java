/*
 * Bottom-sheet picker for color, opacity and brush size. A color can come from a picker view, from
 * a row of preset swatches, or from a palette built out of a gallery image, and every choice is
 * reported through the Properties listener set by setPropertiesChangeListener. Tapping the image
 * button runs paletteFromGallery. onActivityResult then decodes the picked image downsampled,
 * shrinks it into 256×256 through getScaledBitmapexif, rotates it by its EXIF tag and installs it
 * as the picker's palette. The current color lives in colorkey, which the color listener, the
 * opacity bar and the confirm dialog all share. The decoded image in selectedImage is recycled
 * when the sheet closes.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.org.jvp7.accumulator_pdfcreator.colorviews.AlphaTileView;
import com.org.jvp7.accumulator_pdfcreator.colorviews.BubbleFlag;
import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.ColorPickerView;
import com.skydoves.colorpickerview.flag.FlagMode;
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

public class NewPropertiesBSFragment extends BottomSheetDialogFragment implements SeekBar.OnSeekBarChangeListener {
    /**
     * Request code passed to requestPermissions when asking for the storage permission.
     */
    public static final int READ_WRITE_STORAGE = 52;
    private Properties mProperties;
    private LinearLayout BottomSect, MiddleSect;
    /**
     * Decoded gallery image used as the palette; onDismiss and the dialog buttons recycle it, so
     * it cannot be drawn after the sheet closes.
     */
    Bitmap selectedImage;
    private TextView hexcolorTV;
    private ColorPickerView colorPickerView;
    private AlphaTileView alphaTileView;
    /**
     * Current color as an ARGB int. It is set by the picker listener and by preset swatches; after
     * an opacity change it holds the tile's color with the new alpha, which is the value the
     * confirm dialog reports.
     */
    private int colorkey;

    public NewPropertiesBSFragment() {
        // Required empty public constructor
    }

    /**
     * Last seek bar positions. They live in fields so that setupDialog restores them when the same
     * instance is shown again; the defaults are 100 for opacity and 25 for brush size.
     */
    private int sbOpacityProgress = 100;
    private int sbBrushSizeProgress = 25;

    /**
     * Returns 0, which BitmapFactory treats as 1 (no subsampling), unless the image exceeds the
     * requested size in some dimension and one side is over 2800 pixels. In that case it takes the
     * smaller rounded ratio and divides it by 4 with integer division. Example: 4000×3000
     * requested at 1000×750 gives ratios 4 and 4, so 4/4 = 1; any ratio below 4 gives 0 again. The
     * options must already hold outWidth/outHeight from a bounds-only decode.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        int inSampleSize = 0;
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Calculate the inSampleSize of the image



        if ((height > reqHeight || width > reqWidth) && (height > 2800 || width > 2800)) {

            // Calculate ratios of height and width to requested height and width
            try {
                final int heightRatio = Math.round((float) height / (float) reqHeight);
                final int widthRatio = Math.round((float) width / (float) reqWidth);

                // Choose the smallest ratio as inSampleSize value
                inSampleSize = Math.min(heightRatio, widthRatio)/4;
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        return inSampleSize;
    }

    /**
     * Two-pass decode. The first pass only fills outWidth/outHeight and consumes its stream, so a
     * second stream is opened for the real decode with the computed sample size. Both streams are
     * closed at the end.
     */
    private static Bitmap decodeSampledBitmap(Context context, Uri uri, int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream input = null;
        InputStream input1 = null;
        try {
            input = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        BitmapFactory.decodeStream(input, null, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // inScaled false keeps the pixel size from being adjusted for screen density, and
        // inMutable makes the result editable.
        options.inScaled = false;
        options.inMutable= true;

        try {
            input1 = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(input1, null, options);
        try {
            if (input1 != null) {
                input1.close();
            }
            if (input != null) {
                input.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Reads the EXIF orientation from a fresh stream of the URI and returns a copy rotated by 90,
     * 180 or 270 degrees. Any other tag, a null stream or an IOException leaves the matrix at zero
     * rotation. The fragment must be attached, because requireNonNull on getActivity throws
     * otherwise.
     */
    private Bitmap exif(Bitmap bitmap, Uri photoPath) {
        Matrix matrix = new Matrix();
        try {
            Objects.requireNonNull(getActivity());
            try (InputStream input = getActivity().getContentResolver().openInputStream(photoPath)) {
                if (input != null) {
                    ExifInterface exif = new ExifInterface(input);
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            matrix.setRotate(270);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            matrix.setRotate(90);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            matrix.setRotate(180);
                            break;
                        default:
                            matrix.setRotate(0);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Decodes the picked image sized for the screen: when the longer side exceeds the display
     * width it is scaled to that width, and the result is the target passed to
     * decodeSampledBitmap. Example: a 3000×4000 portrait on a 1080-pixel-wide screen gives f =
     * 1080/4000 = 0.27 and a target of 810×1080. That yields rounded ratios of 4 and 4 and a
     * sample size of 1.
     */
    private Bitmap getPhoto(Uri file) {
        int width;
        try {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            Objects.requireNonNull(getActivity());
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            width = displaymetrics.widthPixels;
        }catch (Exception e){
            e.printStackTrace();
            width = getResources().getDisplayMetrics().widthPixels;
        }
        InputStream input = null;
        try {
            Objects.requireNonNull(getActivity());
            input = getActivity().getContentResolver().openInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }


        // This stream serves only the bounds pass, because decodeSampledBitmap opens its own
        // streams; it is closed after that call.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(input, null, opt);
        int width1 = opt.outWidth;
        int height1 = opt.outHeight;
        opt.inJustDecodeBounds = false;
        float f = 1.0F;
        if (width1 < height1) {
            if (height1 > width * 1.0F)
                f = width * 1.0F / (height1 * 1.0F);
        } else {
            if (width1 > width * 1.0F)
                f = width * 1.0F / (width1 * 1.0F);
        }
        Bitmap photo = decodeSampledBitmap(getActivity(), file, (int) (width1 * f), (int) (height1 * f));
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return photo;
    }

    /**
     * Scales the bitmap to fit inside width×height while keeping its aspect ratio, then applies
     * the EXIF rotation. Example: 810×1080 into 256×256 scales by 256/1080 ≈ 0.237, giving about
     * 192×256 before rotation.
     */
    private Bitmap getScaledBitmapexif(Bitmap bitmap, int width, int height, Uri photoPath) {
        Matrix m = new Matrix();
        m.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
        return exif(scaledBitmap, photoPath);
    }

    /**
     * Launches the picker only when the permission is already granted. Otherwise requestPermission
     * asks for it and this tap does nothing, so the user has to tap again after granting.
     */
    private void paletteFromGallery() {
        boolean access = requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (access) {
            Intent pickIntent;
            pickIntent = new Intent(Intent.ACTION_PICK);
            pickIntent.setType("image/*");
            pickIntent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(pickIntent, 1111);
        }
    }

    private void setLayoutColor(ColorEnvelope colorEnvelope){
        hexcolorTV.setText(new StringBuilder().append("#").append(colorEnvelope.getHexCode()).toString());
        alphaTileView.setPaintColor(colorEnvelope.getColor());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reacts only to a successful 1111 picker result with a non-null URI: it reveals the
        // hidden sections and builds the palette bitmap.
        if (requestCode == 1111 && resultCode == Activity.RESULT_OK) {
            try {
                Uri uri = data.getData();
                if (uri != null) {
                    BottomSect.setVisibility(View.VISIBLE);
                    MiddleSect.setVisibility(View.VISIBLE);
                    // Below API 27 the image goes through getPhoto's screen-sized two-pass decode.
                    // From API 27 on it is decoded directly with a fixed inSampleSize of 6. Both
                    // paths then shrink it into 256×256 and apply the EXIF rotation.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
                        selectedImage = getPhoto(uri);
                        if (selectedImage != null) {
                            selectedImage = getScaledBitmapexif(selectedImage, 256, 256, uri);
                        }
                    } else {
                        Objects.requireNonNull(getContext());
                        InputStream input = getContext().getContentResolver().openInputStream(uri);
                        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
                        onlyBoundsOptions.inMutable = true;
                        onlyBoundsOptions.inSampleSize = 6;
                        selectedImage = BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
                        if (selectedImage != null) {
                            selectedImage = getScaledBitmapexif(selectedImage, 256, 256, uri);
                        }
                        if (input != null) {
                            input.close();
                        }
                    }

                    // The palette changes only after a successful decode; if decoding fails, the
                    // picker keeps its current palette.
                    if (selectedImage != null) {
                        BitmapDrawable someDrawable = new BitmapDrawable(getResources(), selectedImage);
                        colorPickerView.setPaletteDrawable(someDrawable);
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Frees the picked image's pixels on every dismissal, including swipe-to-hide and the
        // preset swatch path, since both end in dismiss().
        if (selectedImage != null){
            selectedImage.recycle();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        // Builds the whole sheet: it inflates the layout, wires the bottom-sheet behavior, the
        // confirm and cancel buttons, the color picker, both seek bars and the preset swatch row.
        // The bottom and middle sections stay invisible until onActivityResult shows them.
        View contentView = View.inflate(getContext(), R.layout.new_fragment_properties_dialog, null);
        dialog.setContentView(contentView);
        // The behavior belongs to the sheet container, which is the content view's parent, so
        // setContentView must run first.
        BottomSheetBehavior<View> infoBottomSheetBehavior = BottomSheetBehavior.from((View) contentView.getParent());
        infoBottomSheetBehavior.setHideable(true);

        infoBottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Hiding the sheet by swipe dismisses the fragment; dragging stays enabled in
                // every state except expanded.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    dismiss();
                }
                infoBottomSheetBehavior.setDraggable(newState != BottomSheetBehavior.STATE_EXPANDED);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // Any slide pushes the sheet straight back to expanded.
                infoBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        RecyclerView rvColors = contentView.findViewById(R.id.rvColors);
        SeekBar sbOpacity = contentView.findViewById(R.id.sbOpacity);
        SeekBar sbBrushSize = contentView.findViewById(R.id.sbSize);
        TextView useimgebut = contentView.findViewById(R.id.useimgebut);
        TextView usethiscolor = contentView.findViewById(R.id.usethiscolor);
        BottomSect = contentView.findViewById(R.id.botsec);
        BottomSect.setVisibility(View.INVISIBLE);
        TextView cancelbutco = contentView.findViewById(R.id.cancelbutco);
        MiddleSect = contentView.findViewById(R.id.midsec);
        MiddleSect.setVisibility(View.INVISIBLE);
        hexcolorTV = contentView.findViewById(R.id.hexcolor);
        hexcolorTV.setTextIsSelectable(true);
        alphaTileView = contentView.findViewById(R.id.alphaTileView);
        colorPickerView = contentView.findViewById(R.id.colorPickerView);
        colorPickerView.setSelectorDrawable(ContextCompat.getDrawable(Objects.requireNonNull(getContext()), R.drawable.wheel));
        // Ties the picker to the activity's lifecycle; requireNonNull throws if the fragment is
        // not attached.
        colorPickerView.setLifecycleOwner(Objects.requireNonNull(getActivity()));
        colorPickerView.selectCenter();
        MiddleSect.setVisibility(View.INVISIBLE);
        useimgebut.setOnClickListener(v -> paletteFromGallery());
        // Confirm asks where the color goes. The negative button sends colorkey as a background
        // color (true) and the positive one as a brush color (false); each then recycles the
        // image, dismisses and hides the sections.
        usethiscolor.setOnClickListener(v ->new AlertDialog.Builder(getContext())
                .setNegativeButton(getResources().getString(R.string.useforback), (dialog1, which) -> {
                    if (mProperties != null) {
                        mProperties.onColorChanged(colorkey, true);
                    }
                    if (selectedImage != null){
                        selectedImage.recycle();
                    }
                    dismiss();

                    BottomSect.setVisibility(View.INVISIBLE);
                    MiddleSect.setVisibility(View.INVISIBLE);

                })
                .setPositiveButton(getResources().getString(R.string.useforbrush), (dialog12, which) -> {
                    if (mProperties != null) {
                        mProperties.onColorChanged(colorkey, false);
                    }
                    if (selectedImage != null){
                        selectedImage.recycle();
                    }
                    dismiss();

                    BottomSect.setVisibility(View.INVISIBLE);
                    MiddleSect.setVisibility(View.INVISIBLE);
                })
                .setCancelable(true)
                .setIcon(android.R.drawable.ic_dialog_info)
                .show());
        // Cancel reports nothing to the listener; it only frees the image, hides the sections and
        // closes the sheet.
        cancelbutco.setOnClickListener(v -> {
            if (selectedImage != null){
                selectedImage.recycle();
            }
            BottomSect.setVisibility(View.INVISIBLE);
            MiddleSect.setVisibility(View.INVISIBLE);
            dismiss();
        });
        BubbleFlag flag = new BubbleFlag(getContext(), R.layout.layout_flag);
        flag.setFlagMode(FlagMode.FADE);
        colorPickerView.setFlagView(flag);
        colorPickerView.setColorListener(new ColorEnvelopeListener() {
            @Override
            public void onColorSelected(ColorEnvelope envelope, boolean fromUser) {
                // Each selection, whether from the user or not, updates colorkey, the swatch tile
                // and the hex label.
                colorkey = envelope.getColor();
                ColorEnvelope color = envelope;
                setLayoutColor(envelope);
                hexcolorTV.setText(new StringBuilder().append("#").append(color.getHexCode()).toString());
            }
        });
        // The saved positions are set before the listeners are attached, so restoring them does
        // not fire onProgressChanged.
        sbOpacity.setProgress(sbOpacityProgress);
        sbBrushSize.setProgress(sbBrushSizeProgress);
        sbOpacity.setOnSeekBarChangeListener(this);
        sbBrushSize.setOnSeekBarChangeListener(this);

        rvColors.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rvColors.setHasFixedSize(true);
        ColorPickerAdapter colorPickerAdapter = new ColorPickerAdapter(getContext());

        //if in case we have to use any specific color
        colorPickerAdapter.setOnColorPickerClickListener(colorCode -> {
            // A swatch tap is ignored when no listener is set; otherwise it closes the sheet and
            // sends the color as a brush color.
            if (mProperties != null) {
                dismiss();
                colorkey = colorCode;
                mProperties.onColorChanged(colorCode, false);
            }
        });

        rvColors.setAdapter(colorPickerAdapter);
    }

    /**
     * Without a listener, color, opacity and size choices are dropped, and the opacity bar also
     * leaves the tile and label unchanged.
     */
    public void setPropertiesChangeListener(Properties properties) {
        mProperties = properties;
    }

    @Override
    public void onProgressChanged(@NonNull SeekBar seekBar, int progress, boolean fromUser) {
        // Both bars share this handler and are told apart by view id. Each one stores its progress
        // for the next showing and forwards it to the listener.
        if (seekBar.getId() == R.id.sbOpacity) {
            sbOpacityProgress = progress;
            seekBar.setProgress(progress);
            if (mProperties != null) {
                mProperties.onOpacityChanged(progress);
                // Recolors the tile with colorkey at the new opacity and reads colorkey back from
                // it, so a later confirm reports the color with this alpha; the label shows the
                // tile's hex.
                alphaTileView.setPaintColorAndOpacity(colorkey,progress);
                hexcolorTV.setText(new StringBuilder().append("#").append(alphaTileView.getHex()).toString());
                colorkey = alphaTileView.getColor();
            }
        } else if (seekBar.getId() == R.id.sbSize) {
            sbBrushSizeProgress = progress;
            seekBar.setProgress(progress);
            if (mProperties != null) {
                mProperties.onBrushSizeChanged(progress);
            }
        }

    }

    /**
     * Returns whether the permission is already granted. When it is not, it starts the system
     * request with code 52 and returns false without waiting for the answer.
     */
    public boolean requestPermission(String permission) {
        boolean isGranted = true;
        if (ContextCompat.checkSelfPermission(Objects.requireNonNull(getContext()), permission) != PackageManager.PERMISSION_GRANTED) {
            isGranted = false;
        }
        if (!isGranted) {
            Objects.requireNonNull(getActivity());
            ActivityCompat.requestPermissions(getActivity(), new String[]{permission}, READ_WRITE_STORAGE);
        }
        return isGranted;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Host callbacks. onColorChanged's flag is true for the background button and false for the
     * brush button or a preset swatch; opacity and brush size receive the raw seek bar progress.
     */
    public interface Properties {
        void onColorChanged(int pencilcolor, boolean forbackground);

        void onOpacityChanged(int opacity);

        void onBrushSizeChanged(int brushSize);

    }
}
