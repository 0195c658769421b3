/*
 * Changes the six-digit transaction PIN kept encrypted in preferences. init reads the current PIN
 * once. Continue runs serviceReq, which checks the three fields in order and, on success, writes
 * the new PIN under both "sixPin" and "secretKey", asks TransPinSuccessActivity to send its email
 * request, and closes. Forgot clears the stored PIN and moves to TransactionSetupActivity with
 * "isSettings" set.
 */
package com.mellevik.org.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mellevik.org.MellevikApplication;
import com.mellevik.org.R;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

public class SetupTransPinActivity extends AppCompatActivity implements View.OnClickListener, ExtrasKey {

    private Context mContext;
    private TextView tv_title;
    private LinearLayout ll_home;
    private Typeface msemibold, mRegular, mmedium;
    private EditText ed_securekey, ed_sixdigitkey, ed_confi_sixtrankey;
    private TextView tv_continue, tv_forgot;
    private MellevikDbHelper dbHelper;
    private String sixPin;
    private AppAlertDialog appAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.disableScreenshot(this);
        setContentView(R.layout.activity_setuptranspin);
        try {
            mContext = this;
            init();
            // A missing eth_address only shows a toast; the PIN change screen stays usable.
            String eth_address = dbHelper.getProfileColumn("eth_address");
            if (eth_address == null || TextUtils.isEmpty(eth_address)) {
                String message = Util.getStringResourceByName(mContext, R.string.plz_setevr_add);
                Util.showToast(mContext, message);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        try {
            msemibold = Util.getSemiBold(mContext);
            mRegular = Util.getRegular(mContext);
            mmedium = Util.getMedium(mContext);
            // Read once here, so serviceReq compares against the PIN as it was when the screen
            // opened.
            sixPin = Util.getDecryptValuePreferences(mContext, "sixPin");
            dbHelper = MellevikApplication.getDBInstance();
            appAlertDialog = new AppAlertDialog(mContext);
            tv_title = (TextView) findViewById(R.id.tv_title);
            tv_title.setText(Util.getStringResourceByName(mContext, R.string.chan_trans_pin));
            tv_title.setTypeface(msemibold);
            ll_home = (LinearLayout) findViewById(R.id.ll_home);
            ll_home.setOnClickListener(this);
            tv_continue = (TextView) findViewById(R.id.tv_continue);
            tv_continue.setTypeface(msemibold);
            tv_continue.setOnClickListener(this);
            ed_securekey = (EditText) findViewById(R.id.ed_key);
            ed_securekey.setTypeface(mRegular);
            ed_sixdigitkey = (EditText) findViewById(R.id.ed_sixdigitkey);
            ed_sixdigitkey.setTypeface(mRegular);
            ed_confi_sixtrankey = (EditText) findViewById(R.id.ed_confi_sixtrankey);
            ed_confi_sixtrankey.setTypeface(mRegular);
            tv_forgot = (TextView) findViewById(R.id.tv_forgot);
            tv_forgot.setTypeface(mmedium);
            tv_forgot.setOnClickListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_home:
                finish();
                break;
            case R.id.tv_continue:
                serviceReq();
                break;
            case R.id.tv_forgot:
                // The stored PIN is cleared before setup opens, and finish() removes this screen
                // so going back does not return to it.
                Util.saveEncryptValueInPrefrences(mContext, "sixPin", "");
                Intent i = new Intent(mContext, TransactionSetupActivity.class);
                i.putExtra("isSettings", true);
                startActivity(i);
                finish();
                break;
        }
    }

    /**
     * Runs the checks in a fixed order and shows only the first failure: current PIN entered, new
     * PIN entered, new PIN at least 6 characters, confirmation entered, new PIN matching the
     * confirmation, and then the current PIN matching the stored one. For example, "12345" typed
     * twice fails on length, and this method rejects only lengths below 6.
     */
    private void serviceReq() {
        String securekey = ed_securekey.getText().toString().trim();
        String sixDigitkey = ed_sixdigitkey.getText().toString().trim();
        String trans_key = ed_confi_sixtrankey.getText().toString().trim();
        if (securekey == null || TextUtils.isEmpty(securekey)) {
            String message = Util.getStringResourceByName(mContext, R.string.plz_entersix);
            appAlertDialog.show(message);
        } else if (sixDigitkey == null || TextUtils.isEmpty(sixDigitkey)) {
            String message = Util.getStringResourceByName(mContext, R.string.new_sixdigit);
            appAlertDialog.show(message);
        } else if (sixDigitkey != null && sixDigitkey.length() < 6) {
            String message = Util.getStringResourceByName(mContext, R.string.length_six);
            appAlertDialog.show(message);
        } else if (trans_key == null || TextUtils.isEmpty(trans_key)) {
            String message = Util.getStringResourceByName(mContext, R.string.plz_six_confirm);
            appAlertDialog.show(message);
        } else if (!(sixDigitkey.equals(trans_key))) {
            String message = Util.getStringResourceByName(mContext, R.string.pin_mismatch);
            appAlertDialog.show(message);
        } else if (!securekey.equals(sixPin)) {
            String message = Util.getStringResourceByName(mContext, R.string.incorrect_digit_pin);
            appAlertDialog.show(message);
        } else {
            // The same new value is written under both keys, keeping them the same after a change.
            Util.saveEncryptValueInPrefrences(mContext, "sixPin", sixDigitkey);
            Util.saveEncryptValueInPrefrences(mContext, "secretKey", sixDigitkey);
            TransPinSuccessActivity.sendEmailReq(mContext);
            String message = Util.getStringResourceByName(mContext, R.string.successfully_chnages);
            Util.showToast(mContext, message);
            finish();
        }
    }
}
