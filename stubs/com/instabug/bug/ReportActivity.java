/*
 * Stand-in for Instabug's report screen: shows how many attachments the report holds.
 */
package com.instabug.bug;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ReportActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Report a problem: " + e.a().d().getAttachments().size() + " attachment(s)");
        setContentView(text);
    }
}
