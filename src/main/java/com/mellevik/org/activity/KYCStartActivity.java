/*
 * Opens the KYC flow with an agreement step that has to be ticked before the user can go on.
 * Tapping the check icon flips isChecked and its image. Next reads that flag: it shows an alert if
 * the box is unticked, or opens KycSelectionActivity and finishes. Tapping the terms text opens a
 * PsigenAlertDialog for ExtrasKey.PIC_URL plus "terms". At most one such dialog is kept, and it is
 * dismissed before a new one is shown and when the activity is destroyed.
 */
package com.mellevik.org.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mellevik.org.R;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.dialog.PsigenAlertDialog;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

public class KYCStartActivity extends AppCompatActivity implements View.OnClickListener{

    private Context mContext;
    private Typeface mRegular, mmedium, msemibold;
    private TextView tv_text, tv_id, tv_kycfakedesc, tv_agree, tv_clicking;
    private Button btnNext;
    private ImageView iv_terms_conditions;
    private PsigenAlertDialog psigenAlertDialog;
    /**
     * Starts false on each launch, so the user has to tick the box again every time this screen
     * opens.
     */
    private boolean isChecked;
    private AppAlertDialog appAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kycverify);
        try {
            mContext = KYCStartActivity.this;
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        appAlertDialog = new AppAlertDialog(mContext);
        mRegular = Util.getRegular(mContext);
        tv_text = findViewById(R.id.tv_text);
        tv_text.setTypeface(mRegular);
        tv_id = findViewById(R.id.tv_id);
        tv_id.setTypeface(mRegular, Typeface.BOLD);
        btnNext = findViewById(R.id.btnNext);
        btnNext.setTypeface(mRegular);
        btnNext.setOnClickListener(this);

        tv_clicking = findViewById(R.id.tv_clicking);
        tv_clicking.setTypeface(mRegular);
        tv_clicking.setOnClickListener(this);

        String temp = String.format(getString(R.string.kyc_next_btn));
        // Renders the markup in the string resource so the terms text shows its formatting.
        tv_clicking.setText(Html.fromHtml(temp));
        iv_terms_conditions = findViewById(R.id.iv_terms_conditions);
        iv_terms_conditions.setOnClickListener(this);
        tv_kycfakedesc = findViewById(R.id.tv_kycfakedesc);
        tv_kycfakedesc.setTypeface(mRegular);
        tv_agree = findViewById(R.id.tv_agree);
        tv_agree.setTypeface(mRegular);
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.btnNext:
                    if (!isChecked) {
                        appAlertDialog.show(getString(R.string.pleaseselect_termsandcon));
                    } else {
                        Intent intent = new Intent(mContext, KycSelectionActivity.class);
                        mContext.startActivity(intent);
                        // Finishing removes this screen from the back stack, so Back from the
                        // selection screen does not return here.
                        finish();
                    }
                    break;
                case R.id.iv_terms_conditions:
                    isChecked = !isChecked;
                    // The icon is the only visible sign of the flag, so it is updated every time
                    // the flag changes.
                    iv_terms_conditions.setImageResource(isChecked ? R.drawable.chk_kyc : R.drawable.uncheck_kyc);
                    break;
                case R.id.tv_clicking:
                    showAlertDialog("terms");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog is not left attached to a window that is
        // being torn down.
        dismissAlertDialog();
        super.onDestroy();
    }

    private void showAlertDialog(String url) {
        // Clears any dialog already open so repeated taps on the terms text do not stack dialogs.
        dismissAlertDialog();
        psigenAlertDialog = new PsigenAlertDialog(mContext, ExtrasKey.PIC_URL + url);
        psigenAlertDialog.show();
    }

    private void dismissAlertDialog() {
        if (psigenAlertDialog != null) {
            if (psigenAlertDialog.isShowing()) {
                psigenAlertDialog.dismiss();
            }
            // Dropping the reference lets a later call know there is no dialog to dismiss.
            psigenAlertDialog = null;
        }
    }
}
