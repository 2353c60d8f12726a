/*
 * Launches a GET_CONTENT picker for images with multiple selection allowed. In the result callback
 * it collects the Uris, taking them from ClipData when present and otherwise from the single data
 * Uri.
 */
package app.pdf.ui.components;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.org.jvp7.accumulator_pdfcreator.GridViewloadingPickerCustome;

import java.util.ArrayList;

/**
 * Opens the system picker for images (several at once) and hands what comes back to the custom
 * grid screen: the picked Uris become its selection and the screen shows them.
 */
public class SelectImagesClickListener implements View.OnClickListener {
    private final GridViewloadingPickerCustome activity;

    public SelectImagesClickListener(GridViewloadingPickerCustome activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activity.intentLauncher.launch(intent, result -> {
            ArrayList<Uri> uris = new ArrayList<>();
            Intent data = result.getData();
            if (result.getResultCode() == Activity.RESULT_OK && data != null) {
                ClipData clip = data.getClipData();
                // ClipData is read first because a multiple pick returns its items there, while a
                // single pick may set only the data Uri.
                if (clip != null) {
                    for (int i = 0; i < clip.getItemCount(); i++) {
                        uris.add(clip.getItemAt(i).getUri());
                    }
                } else if (data.getData() != null) {
                    uris.add(data.getData());
                }
            }
            // A cancelled or empty pick keeps the current selection. The exception is when nothing
            // was selected yet: then the empty list is stored and the loaded-images view is shown
            // anyway.
            if (!uris.isEmpty() || activity.selectedCount == 0) {
                activity.selectedUris = uris;
                activity.selectedCount = uris.size();
                activity.showLoadedImages();
            }
        });
    }
}
