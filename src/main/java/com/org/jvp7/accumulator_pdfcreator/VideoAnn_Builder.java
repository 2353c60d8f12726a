/*
 * Creates the overlay views for text, images and emoji by inflating layouts, centres each in
 * parentView, and makes it draggable through its own MultiTouchListener. Brush strokes are not
 * inflated here: the BrushDrawingView reports each finished or undone stroke through the
 * BrushViewChangeListener callbacks, and those callbacks update the same two stacks. Undo and redo
 * work on the newest entry. A plain overlay is detached or re-attached directly, while a stroke
 * entry is passed to the brush view, and the matching callback then moves it between the stacks.
 * Each text overlay has its own toolbar for font, size and style, but fontsize and finaltypeface
 * are single fields that all text overlays share. AnnBuilder gathers the context, container and
 * brush view, and build() creates the instance.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages the overlays on a Video_Ann_View: text, images, emoji and brush strokes. addedViews is
 * the undo stack in insertion order, and redoViews holds what undo took off, newest last.
 * Photo_Editor_Atelier is the same engine on the page editors' views.
 */
public class VideoAnn_Builder implements BrushViewChangeListener {
    private final VideoView videoView;
    /**
     * Text size in sp used by every text overlay. getLayout applies it to each new text box, and
     * the plus/minus buttons change it within 5..77, so a new box starts at whatever size was set
     * last on any box.
     */
    int fontsize = 15;
    private View deleteView;
    private ImageView imageView;
    final BrushDrawingView brushDrawingView;
    final RelativeLayout parentView;
    OnPhotoEditorListener mOnPhotoEditorListener;
    final boolean isTextPinchZoomable;
    private Typeface mDefaultTextTypeface;
    private Typeface mDefaultEmojiTypeface;
    private final LayoutInflater mLayoutInflater;
    /**
     * Brush entries in this list are the shared brushDrawingView object itself, added once per
     * stroke, so one view can appear many times; undo and redo tell these apart from overlays with
     * instanceof.
     */
    final List<View> addedViews;
    final List<View> redoViews;
    /**
     * Scratch list that is cleared and refilled on each childrencountbyviewimage call; only its
     * size is read.
     */
    private final ArrayList<ViewType> countimages;
    /**
     * Family from the latest font pick or new text box, on any overlay. The bold, italic and
     * bold-italic toggles use it when they return a box to NORMAL.
     */
    Typeface finaltypeface;
    /**
     * Copies the builder's views and flag, then gets the inflater from the builder's context for
     * getLayout.
     */
    VideoAnn_Builder(@NonNull AnnBuilder builder) {
        final Context context = builder.context;
        parentView = builder.parentView;

        videoView = builder.videoView;
        brushDrawingView = builder.brushDrawingView;
        isTextPinchZoomable = builder.isTextPinchZoomable;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // From here on, each stroke drawn on the brush view reaches onViewAdd and onViewRemoved,
        // which keep addedViews and redoViews in step with the strokes.
        this.brushDrawingView.setBrushViewChangeListener(this);

        addedViews = new ArrayList<>();
        redoViews = new ArrayList<>();
        countimages = new ArrayList<>();

    }

    /**
     * Turns brush mode off so that touches go to the new overlay, then builds an EMOJI view, sets
     * the glyph at a fixed 37sp and attaches it. A null emojiTypeface keeps whatever typeface
     * getLayout gave the view.
     */
    private void addEmoji(Typeface emojiTypeface, String emojiName) {
        brushDrawingView.setBrushDrawingMode(false);
        final View emojiRootView = getLayout(ViewType.EMOJI);
        TextView emojiTextView = emojiRootView.findViewById(R.id.tvPhotoEditorText);
        final FrameLayout frmBorder = emojiRootView.findViewById(R.id.frmBorderatelier);
        final ImageView imgClose = emojiRootView.findViewById(R.id.imgPhotoEditorClose);
        if (emojiTypeface != null) {
            emojiTextView.setTypeface(emojiTypeface);
        }
        emojiTextView.setTextSize(37);
        emojiTextView.setText(emojiName);
        final MultiTouchListener multiTouchListener = getMultiTouchListener();
        multiTouchListener.setOnGestureControl(new MultiTouchListener.OnGestureControl() {
            @Override
            public void onClick() {
                // The border frame's tag records whether the selection border is showing; a
                // missing tag counts as hidden, so the first tap shows the border and close button
                // and the next tap hides them.
                boolean isBackgroundVisible = frmBorder.getTag() != null && (boolean) frmBorder.getTag();
                frmBorder.setBackgroundResource(isBackgroundVisible ? 0 : R.drawable.rounded_border_tv);
                imgClose.setVisibility(isBackgroundVisible ? View.GONE : View.VISIBLE);
                frmBorder.setTag(!isBackgroundVisible);
            }

            @Override
            public void onLongClick() {
            }
        });
        // Each overlay gets its own MultiTouchListener instance, so gesture state is never shared
        // between overlays.
        emojiRootView.setOnTouchListener(multiTouchListener);
        addViewToParent(emojiRootView, ViewType.EMOJI);
    }

    /**
     * Places rootView at the centre of parentView with wrap-content size, pushes it onto
     * addedViews and then reports the new count to the listener, so the count already includes
     * this view.
     */
    void addViewToParent(View rootView, ViewType viewType) {
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        parentView.addView(rootView, params);
        addedViews.add(rootView);
        if (mOnPhotoEditorListener != null) {
            mOnPhotoEditorListener.onAddViewListener(viewType, addedViews.size());
        }
    }

    private void clearBrushAllViews() {
        if (brushDrawingView != null) {
            brushDrawingView.clearAll();
        }
    }

    /**
     * Parses the text after the first two characters as a hexadecimal code point and returns it as
     * a String. Input that is not valid hex raises NumberFormatException, which leaves the initial
     * value as the result.
     */
    private static String convertEmoji(String emoji) {
        String returnedEmoji = "";
        try {
            // For example, "0x1F600" gives the substring "1F600", which is 128512. That is above
            // U+FFFF, so Character.toChars returns a surrogate pair and the result has length 2.
            int convertEmojiToInt = Integer.parseInt(emoji.substring(2), 16);
            returnedEmoji = new String(Character.toChars(convertEmojiToInt));
        } catch (NumberFormatException e) {


        }
        return returnedEmoji;
    }

    /**
     * Inflates the layout for viewType without attaching it (attachToRoot false); attaching is
     * left to addViewToParent or redo. The TEXT case also wires that box's toolbar: font picker,
     * size plus and minus, and style toggles. The EMOJI case sets centre gravity and a software
     * layer. For every type, the view is tagged with its ViewType, which undo, redo and the image
     * count read later, and its close button is connected to viewUndo.
     */
    View getLayout(final ViewType viewType) {
        View rootView = null;

        switch (viewType) {
            case TEXT:

                rootView = mLayoutInflater.inflate(R.layout.photo_atelier_text_view, parentView, false);
                final Context context = parentView.getContext();
                final TextView textInputTv = rootView.findViewById(R.id.tvPhotoEditorText);
                final TextView font = rootView.findViewById(R.id.font);
                final TextView txtplus = rootView.findViewById(R.id.txtplus);
                final TextView txtminus = rootView.findViewById(R.id.txtminus);
                final TextView bold = rootView.findViewById(R.id.bold);
                final TextView italic = rootView.findViewById(R.id.italic);
                final TextView bolditalic = rootView.findViewById(R.id.bolditalic);
                final TextView underline = rootView.findViewById(R.id.underline);
                // The toolbar labels for underline and strike-through show their own effect; this
                // only styles the button, not the edited text.
                underline.setPaintFlags(underline.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                final TextView strike = rootView.findViewById(R.id.strike);
                strike.setPaintFlags(strike.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                // Each new text box starts in Cairo Regular, and this also resets the shared
                // finaltypeface to it.
                Typeface typeface = ResourcesCompat.getFont(context, R.font.cairoregular);
                textInputTv.setTypeface(typeface, Typeface.NORMAL);
                finaltypeface = typeface;
                textInputTv.setTextSize(fontsize);

                font.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The order of this list must match the which index checks below: position
                        // 0 is Amiri and position 10 is Montserra.
                        List<String> list = new ArrayList<>();
                        list.add("Amiri");list.add("Arimo");list.add("Cairo - Bold");
                        list.add("Awesome");list.add("Gelasio");list.add("Ibarrarealnova");
                        list.add("Roboto");list.add("Prompt");list.add("Cairo - Regular");
                        list.add("Fruktur");list.add("Montserra");

                        // The text is read when the dialog opens, so the length check below uses
                        // the text as it was at that moment.
                        final String strtext = textInputTv.getText().toString();
                        Font_Adapter arrayAdapter =  new Font_Adapter(context, list);
                        AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
                        builderSingle.setIcon(R.drawable.ic_expand_more_black_24dp);
                        builderSingle.setTitle(Html.fromHtml("<font color='#225f8c'>"+context.getResources().getString(R.string.fontstxtbox)+"</font>"));
                        builderSingle.setAdapter(arrayAdapter, (dialog, which) -> {

                            // The font is changed only while the trimmed text is under 10000
                            // characters; otherwise a toast is shown and the typeface is left as
                            // it was.
                            if (strtext.trim().length() < 10000) {

                                // which is the tapped row. Each branch loads the font twice: once
                                // into finaltypeface for the style toggles, and once for the view.
                                if (which == 0) {
                                    finaltypeface = ResourcesCompat.getFont(context, R.font.amiri);
                                    textInputTv.setTypeface(ResourcesCompat.getFont(context, R.font.amiri));
                                } else if (which == 1) {
                                    finaltypeface = ResourcesCompat.getFont(context, R.font.arimo);
                                    textInputTv.setTypeface(ResourcesCompat.getFont(context, R.font.arimo));
                                } else if (which == 2) {
                                    finaltypeface = ResourcesCompat.getFont(context, R.font.cairobold);
                                    textInputTv.setTypeface(ResourcesCompat.getFont(context, R.font.cairobold));
                                } else if (which == 3) {
                                    finaltypeface = ResourcesCompat.getFont(context, R.font.awesome);
                                    textInputTv.setTypeface(ResourcesCompat.getFont(context, R.font.awesome));
                                } else if (which == 4) {
                                    finaltypeface = ResourcesCompat.getFont(context, R.font.gelasio);
                                    textInputTv.setTypeface(ResourcesCompat.getFont(context, R.font.gelasio));
                                } else if (which == 5) {
                                    finaltypeface = ResourcesCompat.getFont(context, R.font.ibarrarealnova);
                                    textInputTv.setTypeface(ResourcesCompat.getFont(context, R.font.ibarrarealnova));
                                } else if (which == 6) {
                                    finaltypeface = ResourcesCompat.getFont(context, R.font.roboto);
                                    textInputTv.setTypeface(ResourcesCompat.getFont(context, R.font.roboto));
                                } else if (which == 7) {
                                    finaltypeface = ResourcesCompat.getFont(context, R.font.prompt);
                                    textInputTv.setTypeface(ResourcesCompat.getFont(context, R.font.prompt));
                                } else if (which == 8) {
                                    finaltypeface = ResourcesCompat.getFont(context, R.font.cairoregular);
                                    textInputTv.setTypeface(ResourcesCompat.getFont(context, R.font.cairoregular));
                                } else if (which == 9) {
                                    finaltypeface = ResourcesCompat.getFont(context, R.font.fruktur);
                                    textInputTv.setTypeface(ResourcesCompat.getFont(context, R.font.fruktur));
                                } else if (which == 10) {
                                    finaltypeface = ResourcesCompat.getFont(context, R.font.montserratsubrayada);
                                    textInputTv.setTypeface(ResourcesCompat.getFont(context, R.font.montserratsubrayada));
                                } else {
                                    // Any other index falls back to Cairo Regular on the view but
                                    // leaves finaltypeface unchanged.
                                    textInputTv.setTypeface(ResourcesCompat.getFont(context, R.font.cairoregular));
                                }
                            }
                            else {
                                Toast.makeText(context, context.getResources().getString(R.string.verylongtextfont), Toast.LENGTH_SHORT).show();
                            }

                        });
                        final AlertDialog alertDialog = builderSingle.create();
                        alertDialog.show();
                    }
                });
                bold.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles bold: if the current face is DEFAULT_BOLD or its style is
                        // exactly BOLD, the box returns to finaltypeface at NORMAL; otherwise bold
                        // is applied to finaltypeface. Bold-italic has style BOLD_ITALIC, not
                        // BOLD, so it goes to the bold branch.
                        if (textInputTv.getTypeface() == Typeface.DEFAULT_BOLD ||
                                (textInputTv.getTypeface().getStyle() == Typeface.BOLD)) {
                            textInputTv.setTypeface(finaltypeface, Typeface.NORMAL);
                        } else {
                            textInputTv.setTypeface(finaltypeface, Typeface.BOLD);

                        }
                    }
                });
                italic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If the style is exactly ITALIC, the box goes back to finaltypeface at
                        // NORMAL; otherwise italic is applied to the current face rather than to
                        // finaltypeface.
                        if (textInputTv.getTypeface().getStyle() == Typeface.ITALIC) {
                            textInputTv.setTypeface(finaltypeface, Typeface.NORMAL);
                        } else {
                            textInputTv.setTypeface(textInputTv.getTypeface(), Typeface.ITALIC);
                        }
                    }
                });
                bolditalic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same pattern as italic, using the BOLD_ITALIC style value.
                        if (textInputTv.getTypeface().getStyle() == Typeface.BOLD_ITALIC) {
                            textInputTv.setTypeface(finaltypeface, Typeface.NORMAL);
                        } else {
                            textInputTv.setTypeface(textInputTv.getTypeface(), Typeface.BOLD_ITALIC);

                        }
                    }
                });
                underline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Underline is a paint flag, not a typeface style, so it combines with
                        // bold or italic. If the flag is clear it is OR-ed in; otherwise the XOR
                        // below clears it.
                        if ((textInputTv.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != Paint.UNDERLINE_TEXT_FLAG) {
                            textInputTv.setPaintFlags(textInputTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                        } else {
                            // XOR clears the flag here because the check above has just shown it
                            // is set.
                            textInputTv.setPaintFlags(textInputTv.getPaintFlags() ^ Paint.UNDERLINE_TEXT_FLAG);

                        }
                    }
                });
                strike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ((textInputTv.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != Paint.STRIKE_THRU_TEXT_FLAG) {
                            textInputTv.setPaintFlags(textInputTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        } else {
                            textInputTv.setPaintFlags(textInputTv.getPaintFlags() ^ Paint.STRIKE_THRU_TEXT_FLAG);
                        }
                    }
                });
                txtplus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resizing is refused once the trimmed text reaches 10000 characters; a
                        // long toast explains why.
                        if (textInputTv.getText().toString().trim().length() < 10000) {

                            // The size grows only while it is below 77: at 76 a tap gives 77, and
                            // at 77 a tap shows the max-size message. The size is re-applied in
                            // both cases.
                            if (fontsize < 77) {

                                fontsize = fontsize + 1;
                                SingleToast.show(context, String.valueOf(fontsize));
                            } else {
                                SingleToast.show(context, context.getResources().getString(R.string.maxsizereach));
                            }
                            // The size is applied only to this box, although the shared fontsize
                            // has changed for all later boxes.
                            textInputTv.setTextSize(fontsize);
                        } else {
                            Toast toast = Toast.makeText(context, context.getResources().getString(R.string.verylongtext), Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                });

                txtminus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (textInputTv.getText().toString().trim().length() < 10000) {
                            // The lower bound mirrors the plus button: at 6 a tap gives 5, and at
                            // 5 only the min-size message appears.
                            if (fontsize > 5) {
                                fontsize = fontsize - 1;
                                SingleToast.show(context, String.valueOf(fontsize));
                            } else {
                                SingleToast.show(context, context.getResources().getString(R.string.minimsizereach));
                            }
                            textInputTv.setTextSize(fontsize);
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.verylongtext), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                if (mDefaultTextTypeface != null) {
                    textInputTv.setGravity(Gravity.CENTER);
                    if (mDefaultEmojiTypeface != null) {
                        textInputTv.setTypeface(mDefaultTextTypeface);
                    }
                }

                break;
            case IMAGE:
                rootView = mLayoutInflater.inflate(R.layout.view_photo_editor_image, parentView, false);

                break;
            case EMOJI:
                // Emoji use a text-view layout. addEmoji looks up the same view id as text boxes,
                // but none of the TEXT toolbar wiring applies.
                rootView = mLayoutInflater.inflate(R.layout.view_photo_editor_text, parentView, false);
                TextView emojiTextView = rootView.findViewById(R.id.tvPhotoEditorText);
                if (emojiTextView != null) {
                    if (mDefaultEmojiTypeface != null) {
                        emojiTextView.setTypeface(mDefaultEmojiTypeface);
                    }

                    emojiTextView.setGravity(Gravity.CENTER);
                    emojiTextView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                break;
        }

        // rootView stays null only for a ViewType that no case handles, and then neither a tag nor
        // a close handler is set.
        if (rootView != null) {
            rootView.setTag(viewType);
            ImageView imgClose = rootView.findViewById(R.id.imgPhotoEditorClose);
            if (imgClose != null) {
                final View finalRootView = rootView;
                // The close button removes this exact view, wherever it sits in addedViews, not
                // only the newest one.
                imgClose.setOnClickListener(v -> viewUndo(finalRootView, viewType));
            }
        }

        return rootView;
    }

    /**
     * Builds a new listener each time from the current fields, so setOnPhotoEditorListener must be
     * called before overlays are added if their gestures are to reach the listener.
     */
    MultiTouchListener getMultiTouchListener() {
        return new MultiTouchListener(
                deleteView,
                parentView,
                imageView,
                isTextPinchZoomable,
                mOnPhotoEditorListener
        );
    }

    /**
     * Keeps one toast at a time: each show cancels the previous one, so repeated size taps show
     * only the latest value instead of queueing.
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
     * Scales bm to the exact size asked for, using separate x and y factors, so the aspect ratio
     * is not kept; for example, 200x100 to 400x100 gives factors 2.0 and 1.0.
     */
    private Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {

        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);

        return resizedBitmap;
    }

    /**
     * Detaches rootView from parentView only if addedViews tracks it. The list itself is left as
     * it is, and the listener is given the unchanged count through onAddViewListener.
     */
    private void removeViewfromParent(View rootView, ViewType viewType) {
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        if (addedViews.contains(rootView)) {
            parentView.removeView(rootView);
        }
        if (mOnPhotoEditorListener != null) {
            mOnPhotoEditorListener.onAddViewListener(viewType, addedViews.size());
        }
    }

    /**
     * Handles the close button: if removedView is tracked, it is detached, moved from addedViews
     * to redoViews, and the listener gets its type and the new count. Untracked views are ignored.
     */
    private void viewUndo(View removedView, ViewType viewType) {
        if (addedViews.size() > 0) {
            if (addedViews.contains(removedView)) {
                parentView.removeView(removedView);
                addedViews.remove(removedView);
                redoViews.add(removedView);
                if (mOnPhotoEditorListener != null) {
                    mOnPhotoEditorListener.onRemoveViewListener(viewType, addedViews.size());
                }
            }
        }
    }

    /**
     * Pops every entry from the top down. Overlays are detached onto redoViews. For a brush entry
     * only brushDrawingView.undo() is called here, and the entry leaves addedViews in
     * onViewRemoved, which the loop needs in order to move on and end.
     */
    public void CloseAllViews() {
        while (addedViews.size() > 0) {
            View view = addedViews.get(addedViews.size() - 1);
            if (view instanceof BrushDrawingView) {
                if (brushDrawingView != null) {
                    brushDrawingView.undo();
                }
            } else {
                addedViews.remove(addedViews.size() - 1);
                parentView.removeView(view);
                redoViews.add(view);
            }
        }
    }

    /**
     * Adds an emoji with the typeface getLayout gives EMOJI views.
     */
    void addEmoji(final String emojiName) {
        addEmoji(null, emojiName);
    }

    /**
     * Adds desiredImage as an overlay; brush mode is turned off first so the next touches move the
     * image rather than draw.
     */
    public void addImage(Bitmap desiredImage) {
        brushDrawingView.setBrushDrawingMode(false);
        final View imageRootView = getLayout(ViewType.IMAGE);
        final ImageView imageView = imageRootView.findViewById(R.id.imgPhotoEditorImage);
        final FrameLayout frmBorder = imageRootView.findViewById(R.id.frmBorderatelier);
        final ImageView imgClose = imageRootView.findViewById(R.id.imgPhotoEditorClose);
        imageView.setImageBitmap(desiredImage);
        final MultiTouchListener multiTouchListener = getMultiTouchListener();
        multiTouchListener.setOnGestureControl(new MultiTouchListener.OnGestureControl() {
            @Override
            public void onClick() {
                boolean isBackgroundVisible = frmBorder.getTag() != null && (boolean) frmBorder.getTag();
                frmBorder.setBackgroundResource(isBackgroundVisible ? 0 : R.drawable.rounded_border_tv);
                imgClose.setVisibility(isBackgroundVisible ? View.GONE : View.VISIBLE);
                frmBorder.setTag(!isBackgroundVisible);
            }

            @Override
            public void onLongClick() {
                // A long press stretches the overlay to match parentView and re-renders the bitmap
                // to fit, with FIT_XY filling the frame without keeping the aspect ratio.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_BOTTOM);
                imageRootView.setLayoutParams(layoutParams);
                // The width and height read here are still the overlay's size from its last layout
                // pass, because the new parameters take effect on the next pass; a 500x300 overlay
                // gives a 425x300 bitmap.
                Bitmap bitmap = getResizedBitmap(desiredImage, imageRootView.getWidth() - 75, imageRootView.getHeight());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                imageView.setLayoutParams(params);
                imageView.setImageBitmap(bitmap);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            }
        });
        imageRootView.setOnTouchListener(multiTouchListener);
        addViewToParent(imageRootView, ViewType.IMAGE);
    }

    /**
     * Adds a text overlay, applying styleBuilder when it is given. A tap toggles the border and
     * the text toolbar, and a long press passes the view, text and colour to the listener so the
     * host can edit it and call editText.
     */
    public void addText(String text, TextStyleBuilder styleBuilder) {
        brushDrawingView.setBrushDrawingMode(false);
        final View textRootView = getLayout(ViewType.TEXT);
        final TextView textInputTv = textRootView.findViewById(R.id.tvPhotoEditorText);
        final LinearLayout parentofText = textRootView.findViewById(R.id.linear);
        final FrameLayout frmBorder = textRootView.findViewById(R.id.frmBorderatelier);
        textInputTv.setText(text);
        if (styleBuilder != null) {
            styleBuilder.applyStyle(textInputTv);
        }
        final MultiTouchListener multiTouchListener = getMultiTouchListener();
        multiTouchListener.setOnGestureControl(new MultiTouchListener.OnGestureControl() {
            @Override
            public void onClick() {
                boolean isBackgroundVisible = frmBorder.getTag() != null && (boolean) frmBorder.getTag();
                frmBorder.setBackgroundResource(isBackgroundVisible ? 0 : R.drawable.rounded_border_tv);
                // Text boxes toggle their toolbar row together with the border, while images and
                // emoji toggle a close button.
                parentofText.setVisibility(isBackgroundVisible ? View.GONE : View.VISIBLE);
                frmBorder.setTag(!isBackgroundVisible);
            }

            @Override
            public void onLongClick() {
                String text = textInputTv.getText().toString();
                int colorCode = textInputTv.getCurrentTextColor();
                if (mOnPhotoEditorListener != null)
                    mOnPhotoEditorListener.onEditTextChangeListener(textRootView, text, colorCode);
            }
        });
        textRootView.setOnTouchListener(multiTouchListener);
        addViewToParent(textRootView, ViewType.TEXT);
    }

    void brushEraser() {
        if (brushDrawingView != null) {
            brushDrawingView.brushEraser();
        }
    }

    /**
     * Counts entries tagged IMAGE in addedViews. Brush entries and views taken off by undo are not
     * counted, so the result follows undo and redo.
     */
    int childrencountbyviewimage() {
        countimages.clear();
        if (addedViews.size() > 0) {
            for (int i = 0; i < addedViews.size(); i++) {
                if (addedViews.get(i).getTag() == ViewType.IMAGE) {
                    countimages.add(ViewType.IMAGE);
                }
            }
        }
        return countimages.size();
    }

    /**
     * Detaches every tracked view, puts the brush view back if it was among them so the drawing
     * surface stays in the container, then empties both stacks and erases all strokes; nothing
     * cleared here can be redone.
     */
    public void clearAllViews() {
        for (int i = 0; i < addedViews.size(); i++) {
            parentView.removeView(addedViews.get(i));
        }
        if (addedViews.contains(brushDrawingView)) {
            parentView.addView(brushDrawingView);
        }
        addedViews.clear();
        redoViews.clear();
        clearBrushAllViews();
    }

    /**
     * Hides the border, close button and text toolbar on every child of parentView, not only on
     * tracked overlays; a child without one of these ids just skips that step.
     */
    public void clearHelperBox() {

        for (int i = 0; i < parentView.getChildCount(); i++) {

            View childView = parentView.getChildAt(i);

            FrameLayout frmBorder = childView.findViewById(R.id.frmBorderatelier);
            if (frmBorder != null) {
                frmBorder.setBackgroundResource(0);
            }

            ImageView imgClose = childView.findViewById(R.id.imgPhotoEditorClose);
            if (imgClose != null) {
                imgClose.setVisibility(View.GONE);
            }

            LinearLayout parentofText = childView.findViewById(R.id.linear);
            if (parentofText != null) {
                parentofText.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Changes the text only when the view has a text field, is tracked in addedViews and the new
     * text is not empty; otherwise the call does nothing.
     */
    public void editText(View view, String inputText, TextStyleBuilder styleBuilder) {
        TextView inputTextView = view.findViewById(R.id.tvPhotoEditorText);
        if (inputTextView != null && addedViews.contains(view) && !TextUtils.isEmpty(inputText)) {
            inputTextView.setText(inputText);
            if (styleBuilder != null) {
                styleBuilder.applyStyle(inputTextView);
            }
            // Re-applies the view's own layout parameters so parentView measures it again for the
            // new text length.
            parentView.updateViewLayout(view, view.getLayoutParams());
            int i = addedViews.indexOf(view);
            if (i > -1) addedViews.set(i, view);
        }


    }

    int getBrushOpacity() {
        return brushDrawingView.getOpacity();
    }

    /**
     * True only when nothing has been added and nothing is waiting to be redone.
     */
    boolean isCacheEmpty() {
        return addedViews.size() == 0 && redoViews.size() == 0;
    }

    @Override
    public void onStartDrawing() {
        if (mOnPhotoEditorListener != null)
            mOnPhotoEditorListener.onStartViewChangeListener(ViewType.BRUSH_DRAWING);
    }


    @Override
    public void onStopDrawing() {
        if (mOnPhotoEditorListener != null)
            mOnPhotoEditorListener.onStopViewChangeListener(ViewType.BRUSH_DRAWING);
    }

    /**
     * A new stroke drops only the newest redo entry. When BrushDrawingView.redo() restores a
     * stroke, this is also the step that removes that stroke's entry from redoViews.
     */
    @Override
    public void onViewAdd(BrushDrawingView brushDrawingView) {
        if (redoViews.size() > 0) {
            redoViews.remove(redoViews.size() - 1);
        }
        addedViews.add(brushDrawingView);
        if (mOnPhotoEditorListener != null)
            mOnPhotoEditorListener.onAddViewListener(ViewType.BRUSH_DRAWING, addedViews.size());
    }

    /**
     * Pops the newest entry whatever its type, detaches it unless it is the brush view, and puts
     * it on redoViews; the listener is notified even when there was nothing to pop.
     */
    @Override
    public void onViewRemoved(BrushDrawingView brushDrawingView) {
        if (addedViews.size() > 0) {
            View removedView = addedViews.remove(addedViews.size() - 1);
            if (!(removedView instanceof BrushDrawingView)) {
                parentView.removeView(removedView);
            }
            redoViews.add(removedView);

        }
        if (mOnPhotoEditorListener != null)
            mOnPhotoEditorListener.onRemoveViewListener(ViewType.BRUSH_DRAWING, addedViews.size());
    }

    /**
     * Re-applies the newest redo entry. A plain overlay is re-added at once with its default
     * layout parameters and announced with its tag. For a brush entry only brushDrawingView.redo()
     * is called here, and the entry is moved back in onViewAdd.
     */
    void redo() {
        if (redoViews.size() > 0) {

            View redoView = redoViews.get(redoViews.size() - 1);

            if (redoView instanceof BrushDrawingView) {
                if (brushDrawingView != null) {
                    brushDrawingView.redo();
                }

            } else {

                redoViews.remove(redoViews.size() - 1);
                parentView.addView(redoView);
                addedViews.add(redoView);
                final Object tag = redoView.getTag();
                if (mOnPhotoEditorListener != null && tag instanceof ViewType) {
                    mOnPhotoEditorListener.onAddViewListener((ViewType) tag, addedViews.size());
                }
            }
        }
        redoViews.size();
    }

    void setBrushColor(@ColorInt int color) {
        if (brushDrawingView != null) {
            brushDrawingView.setBrushColor(color);
        }
    }

    void setBrushDrawingMode(boolean brushDrawingMode) {
        if (brushDrawingView != null) {
            brushDrawingView.setBrushDrawingMode(brushDrawingMode);
        }
    }

    void setBrushSize(float size) {
        if (brushDrawingView != null) {
            brushDrawingView.setBrushSize(size);
        }
    }


    void setOnPhotoEditorListener(@NonNull OnPhotoEditorListener onPhotoEditorListener) {
        this.mOnPhotoEditorListener = onPhotoEditorListener;
    }

    void setOpacity(int opacity) {
        if (brushDrawingView != null) {
            // Converts a percentage to the 0..255 alpha range: 50 gives 127.5, which truncates to
            // 127, and 100 gives 255.
            opacity = (int) ((opacity / 100.0) * 255.0);
            brushDrawingView.setOpacity(opacity);
        }
    }


    /**
     * Takes back the newest entry. A plain overlay is detached and moved to redoViews here; a
     * brush entry is left for brushDrawingView.undo(), and onViewRemoved then moves it.
     */
    void undo() {
        if (addedViews.size() > 0) {
            View removeView = addedViews.get(addedViews.size() - 1);

            if (removeView instanceof BrushDrawingView) {
                if (brushDrawingView != null) {
                    brushDrawingView.undo();
                }

            } else {
                addedViews.remove(addedViews.size() - 1);

                parentView.removeView(removeView);
                redoViews.add(removeView);

                if (mOnPhotoEditorListener != null) {
                    Object o = removeView.getTag();
                    if (o instanceof ViewType) {
                        mOnPhotoEditorListener.onRemoveViewListener((ViewType) o, addedViews.size());
                    }
                }
            }
        }
        addedViews.size();
    }

    /**
     * Collects what VideoAnn_Builder needs; the fields are final except the pinch-zoom flag, which
     * can be changed until build().
     */
    static class AnnBuilder {
        private final Context context;
        private final RelativeLayout parentView;
        private final VideoView videoView;
        private final BrushDrawingView brushDrawingView;
        private boolean isTextPinchZoomable;


        /**
         * Takes the video and brush view from the Video_Ann_View, which is also the container the
         * overlays go into.
         */
        AnnBuilder(@NonNull Context context, @NonNull Video_Ann_View parentView) {
            this.context = context;
            this.parentView = parentView;
            isTextPinchZoomable = true; //by default pinch zoom on text is enabled
            videoView = parentView.getSource();
            brushDrawingView = parentView.getBrushDrawingView();
        }


        /**
         * For an editor page of another kind; it has no video.
         */
        AnnBuilder(@NonNull Context context, @NonNull RelativeLayout parentView, @NonNull BrushDrawingView brushDrawingView) {
            this.context = context;
            this.parentView = parentView;
            isTextPinchZoomable = true;
            videoView = null;
            this.brushDrawingView = brushDrawingView;
        }

        /**
         * Each call creates a new VideoAnn_Builder with its own empty stacks; each one registers
         * itself as the brush view's listener.
         */
        VideoAnn_Builder build() {
            return new VideoAnn_Builder(this);
        }

        /**
         * Returns this builder so it can be chained before build().
         */
        AnnBuilder setPinchTextScalable(boolean isTextPinchZoomable) {
            this.isTextPinchZoomable = isTextPinchZoomable;
            return this;
        }


    }
}
