package com.org.jvp7.accumulator_pdfcreator;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * The app's one activity-result helper: registered while its screen is created, it starts an
 * activity and hands the result to the callback given with the launch (or set in {@link #callback}).
 */
public class ResultLauncher<I, O> {
    public OnActivityResult<O> callback;
    public final ActivityResultLauncher<I> launcher;

    private ResultLauncher(ActivityResultCaller caller, ActivityResultContract<I, O> contract) {
        launcher = caller.registerForActivityResult(contract, result -> {
            if (callback != null) {
                callback.onActivityResult(result);
            }
        });
    }

    public static ResultLauncher<Intent, ActivityResult> register(ActivityResultCaller caller) {
        return new ResultLauncher<>(caller, new ActivityResultContracts.StartActivityForResult());
    }

    public void launch(I input, OnActivityResult<O> callback) {
        this.callback = callback;
        launcher.launch(input);
    }

    public interface OnActivityResult<O> {
        void onActivityResult(O result);
    }
}
