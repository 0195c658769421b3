package com.mellevik.org.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mellevik.org.R;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.fragment.PayConfirmActivity;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.model.Remittance;
import com.mellevik.org.utils.Util;

/**
 * Confirmation of a payment request, twin of PayConfirmActivity: RemitNewReqFragment and
 * RequestPayFragment open it for result 1112 with the same extras plus "remittance". The summary is
 * PayConfirmActivity's; confirming needs no balance or PIN, since nothing is paid, and goes to the
 * request's RemitSuccessActivity with "remittance" and "cType", returning RESULT_OK.
 */
public class RemitConfirmActivity extends PayConfirmActivity {

    private Remittance remittance;
    private CurrencyType currencyType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                remittance = extras.getParcelable("remittance");
                currencyType = extras.getParcelable("cType");
            }
            ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.confirm_request));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnSend) {
            confirmRequest();
        } else {
            super.onClick(view);
        }
    }

    private void confirmRequest() {
        try {
            if (!Util.isNetworkAvailable(this)) {
                new AppAlertDialog(this).show(Util.getStringResourceByName(this, R.string.nointernet));
                return;
            }
            Intent intent = new Intent(this, RemitSuccessActivity.class);
            intent.putExtra("remittance", remittance);
            if (currencyType != null) {
                intent.putExtra("cType", currencyType);
            }
            startActivity(intent);
            setResult(RESULT_OK);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
