/*
 * Keeps all its state in the screen's public fields, which the UI thread also reads: the open PDF,
 * render session, output file, encoder and current page. Progress, success and failure go back to
 * the screen as UiRunnable codes posted with runOnUiThread.
 */
package handlers;

import android.graphics.Bitmap;
import android.os.Environment;

import com.org.jvp7.accumulator_pdfcreator.Pdftovid;

import org.jcodec.api.android.AndroidSequenceEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Rational;

import java.io.File;

import pdf.PdfHandle;
import render.RenderSession;

/**
 * Turns the chosen PDF into an MP4 at one frame a second: each page, rendered on the chosen
 * background at the chosen quality, shows for the chosen seconds. Pause holds the loop between
 * frames; stop ends the video after the frames written so far.
 */
public final class ConversionTask implements Runnable {
    private final Pdftovid activity;
    private final boolean wantSave;
    private final int quality;

    public ConversionTask(Pdftovid activity, boolean wantSave, int quality) {
        this.activity = activity;
        this.wantSave = wantSave;
        this.quality = quality;
    }

    @Override
    public void run() {
        Pdftovid a = activity;
        a.isStopPressed = false;
        a.converting = true;
        try {
            a.inputSource = PdfHandle.open(a, a.selectedUri);
            a.renderSession = new RenderSession(a.inputSource);
            File dir = new File(a.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Accum_PDF");
            dir.mkdirs();
            a.outputFile = new File(dir, "pdf_video" + System.currentTimeMillis() + ".mp4");
            a.outputPath = a.outputFile.getPath();
            a.channel = NIOUtils.writableChannel(a.outputFile);
            // One frame per second, so a page encoded pageSeconds times shows for that many
            // seconds; e.g. 4 pages at 3 seconds give 12 frames, a 12-second video.
            a.encoder = new AndroidSequenceEncoder(a.channel, Rational.R(1, 1));
            int pages = a.renderSession.getPageCount();
            for (a.currentPage = 0; a.currentPage < pages && !a.isStopPressed; a.currentPage++) {
                // The scale is half the quality value: quality 4 renders at 2.0, so a page 612
                // points wide becomes 1224 pixels wide.
                Bitmap frame = a.renderSession.render(a.currentPage, quality * 0.5f, a.colorInt);
                for (int second = 0; second < a.pageSeconds && !a.isStopPressed; second++) {
                    // While converting is false and stop is not pressed, this polls every 100 ms;
                    // stop breaks out of this wait and of both loops.
                    while (!a.converting && !a.isStopPressed) {
                        Thread.sleep(100);
                    }
                    a.encoder.encodeImage(frame);
                }
                frame.recycle();
                a.runOnUiThread(new UiRunnable(a, 7));
            }
            // Reached after a stop as well as after the last page, so the file is finalised either
            // way.
            a.encoder.finish();
            a.runOnUiThread(new UiRunnable(a, wantSave ? 10 : 8));
        } catch (Exception e) {
            e.printStackTrace();
            a.runOnUiThread(new UiRunnable(a, 9));
        } finally {
            NIOUtils.closeQuietly(a.channel);
            try {
                if (a.inputSource != null) {
                    a.inputSource.close();
                }
            } catch (Exception ignored) {
            }
            a.converting = false;
        }
    }
}
