package com.mellevik.org.evrplus;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.mellevik.org.R;

/**
 * Cancel twin of EvrPlusWithdrawActivity for subscriptions whose lock is not yet released, opened
 * with the same "evrPlusTrans" and "isDetails" extras. Details, confirmation and request are the
 * withdrawal screen's; only the wording says cancel.
 */
public class EvrPlusCancelActivity extends EvrPlusWithdrawActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.cancel_subscription));
            Button btn_confirm = findViewById(R.id.btn_confirm);
            btn_confirm.setText(getString(R.string.cancel_subscription));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
