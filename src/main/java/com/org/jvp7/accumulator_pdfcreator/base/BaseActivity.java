package com.org.jvp7.accumulator_pdfcreator.base;

import androidx.activity.OnBackPressedDispatcher;
import androidx.appcompat.app.AppCompatActivity;

/**
 * The one base of the app's screens that share behaviour beyond AppCompatActivity.
 */
public class BaseActivity extends AppCompatActivity {

    public OnBackPressedDispatcher getBackDispatcher() {
        return getOnBackPressedDispatcher();
    }
}
