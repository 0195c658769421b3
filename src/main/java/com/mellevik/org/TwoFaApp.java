/*
 * Shows the two-factor code saved under the "twoFACode" preference and lets the user copy it to
 * the clipboard or close the screen. init reads the code and binds the copy row and the close
 * icon. onClick copies the displayed text and confirms with a toast, or shows a not-supported
 * toast if copying throws.
 */
package com.mellevik.org;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mellevik.org.utils.Util;

public class TwoFaApp extends AppCompatActivity implements View.OnClickListener {

    private Context mContext;
    private LinearLayout ll_copy;
    private ImageView iv_close;
    private TextView tv_tacnumber, tv_tac, tv_copy, tv_fac_authentication;
    /**
     * Code text shown on screen; it starts empty and is replaced in init by the stored value.
     */
    private String tacNo = "";

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        try {
            Util.disableScreenshot(this);
            setContentView(R.layout.activity_twofa_app);

            mContext = this;

            Util.setLocale(this);
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        try {
            tv_tacnumber = (TextView) findViewById(R.id.tv_tacnumber);
            tacNo = Util.getValuePreferences(mContext, "twoFACode");
            // A null preference leaves the layout's default text, and that text is what a later
            // copy would take.
            if (tacNo != null) tv_tacnumber.setText(tacNo);

            tv_copy = (TextView) findViewById(R.id.tv_copy);
            tv_tac = (TextView) findViewById(R.id.tv_tac);
            tv_fac_authentication = (TextView) findViewById(R.id.tv_fac_authentication);
            ll_copy = (LinearLayout) findViewById(R.id.ll_copy);
            ll_copy.setOnClickListener(this);
            iv_close = (ImageView) findViewById(R.id.iv_close);
            iv_close.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.ll_copy:
                try {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    // Copies the label's current text, not the field, so what is pasted always
                    // matches what is on screen.
                    ClipData clip = ClipData.newPlainText("Copied", tv_tacnumber.getText().toString());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(mContext, Util.getStringResourceByName(mContext, R.string.MCC), Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    // Any failure while getting the clipboard or setting the clip ends here
                    // instead of crashing the screen.
                    Toast.makeText(mContext, Util.getStringResourceByName(mContext, R.string.copynotsupport), Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }
}
