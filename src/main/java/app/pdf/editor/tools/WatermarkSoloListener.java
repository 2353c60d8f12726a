/*
 * Dialog button handler that decodes the picture at the stored Uri and builds watermark settings
 * from the activity's size and centre ratios. It asks the activity to apply them to a blank
 * transparent bitmap the size of the editor view, then adds the result as an image layer. The
 * multi flag, set only by the package constructor, is passed on to applyWatermark.
 */
package app.pdf.editor.tools;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.org.jvp7.accumulator_pdfcreator.EasyPresentation;
import com.org.jvp7.accumulator_pdfcreator.watermarkimp.WatermarkImage;

import java.io.IOException;
import java.io.InputStream;

/**
 * Adds the picked picture to the page as one watermark layer the size of the page: a fifth of the
 * page wide, centred, faint (the settings' defaults).
 */
public class WatermarkSoloListener implements DialogInterface.OnClickListener {
    private final EasyPresentation act;
    private final Uri uri;
    private final boolean multi;

    public WatermarkSoloListener(EasyPresentation act, Uri uri) {
        this(act, uri, false);
    }

    WatermarkSoloListener(EasyPresentation act, Uri uri, boolean multi) {
        this.act = act;
        this.uri = uri;
        this.multi = multi;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Bitmap mark = null;
        try (InputStream in = act.getContentResolver().openInputStream(uri)) {
            mark = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A read error or a stream that cannot be decoded leaves mark null, and nothing is added.
        if (mark == null) return;
        WatermarkImage settings = new WatermarkImage(mark).setSize(act.watermarkSizeRatio)
                .setPositionX(act.centerRatioX).setPositionY(act.centerRatioY);
        Bitmap page = Bitmap.createBitmap(act.editorView.getWidth(), act.editorView.getHeight(), Bitmap.Config.ARGB_8888);
        act.editorController.addImage(act.applyWatermark(settings, page, multi));
    }
}
