package com.mellevik.org.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mellevik.org.MellevikApplication;
import com.mellevik.org.R;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.fragment.PayConfirmActivity;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.model.Profile;
import com.mellevik.org.model.Remittance;
import com.mellevik.org.utils.Util;

/**
 * Confirmation of a payment request, twin of PayConfirmActivity: RemitNewReqFragment and
 * RequestPayFragment open it for result 1112 with the same extras plus "remittance". The summary is
 * PayConfirmActivity's. No backend call creates a payment request, so confirming hands the
 * request to the user's own apps: a message addressed to the payor's e-mail with the amount, the
 * wallet address to pay to, the note and the invoice. The screen then returns RESULT_OK, which
 * closes the form; nothing says the app itself delivered the request.
 */
public class RemitConfirmActivity extends PayConfirmActivity {

    private Remittance remittance;
    private CurrencyType currencyType;
    private String fiatAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                remittance = extras.getParcelable("remittance");
                currencyType = extras.getParcelable("cType");
                fiatAmount = extras.getString("usdvalue");
            }
            ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.confirm_request));
            ((Button) findViewById(R.id.btnSend)).setText(getString(R.string.request_share));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnSend) {
            shareRequest();
        } else {
            super.onClick(view);
        }
    }

    private void shareRequest() {
        try {
            if (remittance == null) {
                new AppAlertDialog(this).show(Util.getStringResourceByName(this, R.string.sorry_transfer_funds));
                return;
            }
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            if (remittance.getEmail() != null && !TextUtils.isEmpty(remittance.getEmail())) {
                share.putExtra(Intent.EXTRA_EMAIL, new String[]{remittance.getEmail()});
            }
            share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.request_subject));
            share.putExtra(Intent.EXTRA_TEXT, requestText());
            startActivity(Intent.createChooser(share, getString(R.string.request_share)));
            setResult(RESULT_OK);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            Util.showToast(this, Util.getStringResourceByName(this, R.string.unabletoshare));
        }
    }

    /**
     * E.g. "Alex Berg asks you to pay 25 EVR (21.25 USD) to 0x5a1c... Note: Dinner. Invoice INV-7,
     * dated 01/03/2024, due 15/03/2024."
     */
    private String requestText() {
        String from = "";
        Profile profile = MellevikApplication.getDBInstance().getMasterProfile();
        if (profile != null && profile.getName() != null) {
            from = profile.getName();
            if (profile.getLastName() != null && !from.contains(profile.getLastName())) {
                from = from + " " + profile.getLastName();
            }
        }
        String address = currencyType != null ? currencyType.getWalletAddress() : null;
        if ((address == null || TextUtils.isEmpty(address)) && profile != null) {
            address = profile.getEthAddress();
        }
        StringBuilder text = new StringBuilder();
        text.append(String.format(getString(R.string.request_text), from.trim(),
                remittance.getAmount() + " " + remittance.getCryptoType()));
        if (fiatAmount != null && !TextUtils.isEmpty(fiatAmount)) {
            text.append(" (").append(fiatAmount).append(" ").append(remittance.getFiatCurrency()).append(")");
        }
        text.append(" ").append(String.format(getString(R.string.request_to), address));
        if (remittance.getTransactionNote() != null && !TextUtils.isEmpty(remittance.getTransactionNote())) {
            text.append(" ").append(String.format(getString(R.string.request_note), remittance.getTransactionNote()));
        }
        if (remittance.getInvoiceNumber() != null && !TextUtils.isEmpty(remittance.getInvoiceNumber())) {
            text.append(" ").append(String.format(getString(R.string.request_invoice), remittance.getInvoiceNumber(),
                    remittance.getInvoiceDate(), remittance.getInvoiceDueDate()));
        }
        return text.toString();
    }
}
