package com.artifex.mupdfdemo;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.TextView;

import java.io.File;

/**
 * Stand-in for MuPDF's viewer activity, a PDF renderer that is not served and not rebuilt: it
 * opens the file given in "path" and shows its name ("fileName") and size.
 */
public class OtherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File file = new File(getIntent().getStringExtra("path"));
        TextView view = new TextView(this);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setText(getIntent().getStringExtra("fileName") + "\n" + file.getName() + "\n"
                + Formatter.formatFileSize(this, file.length()));
        setContentView(view);
    }
}
