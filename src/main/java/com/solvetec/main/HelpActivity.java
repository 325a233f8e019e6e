package com.solvetec.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import me.infy.lcard.R;

/**
 * First-run help that LinkCard opens once: a short text on how to use the app and a Close button.
 */
public class HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        // Close only finishes this screen. No result goes back to the activity that opened it.
        Button close = (Button) findViewById(R.id.helpClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
