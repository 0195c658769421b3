/*
 * Static help screen: it sets the title and the fonts of the help text, and its home button closes
 * it with a slide-to-the-right exit.
 */
package com.mellevik.org;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mellevik.org.utils.Util;

/**
 * Help entry of the dashboard drawer: shows its title and the help text, back closes it.
 */
public class HelpActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.disableScreenshot(this);
        Util.setLocale(this);
        setContentView(R.layout.activity_help);
        // init catches its own errors, so a missing view only leaves the rest of the screen
        // unstyled.
        init();
    }

    private void init() {
        try {
            Typeface msemibold = Util.getSemiBold(this);
            Typeface mRegular = Util.getRegular(this);
            TextView tv_title = (TextView) findViewById(R.id.tv_title);
            tv_title.setTypeface(msemibold);
            // The title is looked up through Util.getStringResourceByName after setLocale in
            // onCreate.
            tv_title.setText(Util.getStringResourceByName(this, R.string.help_title));
            TextView tv_help_text = (TextView) findViewById(R.id.tv_help_text);
            tv_help_text.setTypeface(mRegular);
            findViewById(R.id.ll_home).setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_home) {
            finish();
            // Called right after finish, so this screen slides out to the right while the one
            // below it uses the "nothing" animation.
            overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
        }
    }
}
