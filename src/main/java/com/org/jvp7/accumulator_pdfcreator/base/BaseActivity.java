package com.org.jvp7.accumulator_pdfcreator.base;

import android.view.Window;

import androidx.activity.OnBackPressedDispatcher;
import androidx.appcompat.app.AppCompatActivity;

/**
 * The one base of the app's screens that share behaviour beyond AppCompatActivity.
 */
public class BaseActivity extends AppCompatActivity {

    // Screens draw their own headers, so the window gets no title bar. Call before setContentView.
    public void prepareWindow() {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public OnBackPressedDispatcher getBackDispatcher() {
        return getOnBackPressedDispatcher();
    }
}
