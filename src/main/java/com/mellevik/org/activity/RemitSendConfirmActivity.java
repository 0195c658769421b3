/*
 * Shows a confirmation screen for one remittance received as a parcelable extra, filling labels
 * with sender, receiver, invoice data and a computed fee and total in both crypto and fiat.
 * onCreate must run getExtras, init and setValues in that order, because setValues reads both the
 * remittance and the views that init binds. Tapping send first checks KYC state saved in
 * preferences and may show a dialog. Continuing leads to verify, which opens a fingerprint or
 * six-digit PIN screen, or PIN setup when no PIN is saved. onActivityResult passes the results of
 * two request codes back to the caller and closes.
 */
package com.mellevik.org.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mellevik.org.R;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.dialog.KYCDialogCallback;
import com.mellevik.org.fragment.TransactionSetupActivity;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.model.Remittance;
import com.mellevik.org.utils.DateUtil;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

/**
 * Acts as its own click listener for the home row, the cancel label and the send button. The
 * fields below are set up in onCreate and then read by the click and dialog paths.
 */
public class RemitSendConfirmActivity extends AppCompatActivity implements View.OnClickListener, ExtrasKey {
    private Context mContext;
    private AppAlertDialog appAlertDialog;
    /**
     * Every view here is bound in init. Only some get text in setValues, and the rest are labels
     * whose typeface alone is set.
     */
    private TextView tv_from, tv_senderadress, tv_to, tv_receiver_adress, tv_amount, tv_totalamount_value, tv_total_value,
            tv_name, tv_mblno, tv_email, tv_cancel, tv_names, tv_mbls, tv_emils, tv_invoice, tv_invoice_value, tv_add, tv_address,
            tv_trans, tv_transNotes, tv_invoiced, tv_invoice_date, tv_invoicedd, tv_invoice_due, tv_remitemail, tv_fee, tv_amount_fee,
            tv_email_id, tv_change_fee, tv_totalamount, tv_total,tv_total_val;
    /**
     * Rows for optional data stay at their layout visibility unless setValues finds a non-empty
     * value. ll_fee is the exception, made visible every time in init.
     */
    private LinearLayout ll_address, ll_trans, ll_invoice, ll_invoiceDate, ll_invoiceDueDate,ll_fee;
    private Button btnSend;

    /**
     * Stays null when the intent has no "remittance" extra. setValues then throws on its first
     * call, and its catch disables the send button.
     */
    private Remittance remittance;
    /**
     * Holds the one KYC dialog now in use. Each show method dismisses the previous dialog before
     * replacing this reference.
     */
    private KYCDialogCallback kycDialogCallback;
    /**
     * Loaded from the "fingerTransSetting" preference in init. It may then be forced to false by
     * onCreate's fingerprint checks, and verify uses it to pick the fingerprint or PIN screen.
     */
    private boolean isTransFinger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Disables screenshots before the content view is set, so the amounts and addresses are
        // covered from the first frame.
        Util.disableScreenshot(RemitSendConfirmActivity.this);
        setContentView(R.layout.activity_remit_sendconfirm);
        try {
            mContext = RemitSendConfirmActivity.this;
            // getExtras must come before setValues, which calls remittance methods straight away.
            getExtras();
            init();
            setValues();

            // FingerprintManager exists from API 23 on. Below that level, and when the service is
            // missing, no hardware is found or no prints are enrolled, the flag is set to false
            // and saved. Only when all checks pass does isTransFinger keep the value init read
            // from preferences.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
                if (fingerprintManager == null) {
                    isTransFinger = false;
                    Util.saveBooleanValueInPrefrences(mContext, "fingerTransSetting", isTransFinger);
                } else {
                    if (!fingerprintManager.isHardwareDetected()) {
                        isTransFinger = false;
                        Util.saveBooleanValueInPrefrences(mContext, "fingerTransSetting", isTransFinger);
                    } else {
                        if (!fingerprintManager.hasEnrolledFingerprints()) {
                            isTransFinger = false;
                            Util.saveBooleanValueInPrefrences(mContext, "fingerTransSetting", isTransFinger);
                        }
                    }
                }
            } else {
                isTransFinger = false;
                Util.saveBooleanValueInPrefrences(mContext, "fingerTransSetting", isTransFinger);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getExtras() {
        try {
            // If there is no bundle or no "remittance" key, remittance is left null.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.containsKey("remittance")) {
                    remittance = bundle.getParcelable("remittance");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //set values to the fields
    private void setValues() {
        try {
            // An erc value of 1 swaps the fee label's currency to ETH and picks the fee_iserc20
            // notice.
            int erc = remittance.getIsErc20();
            // The "transFee" preference is treated as a percentage of the send amount. It is
            // parsed only when the crypto type is null or "evr", ignoring case. For any other type
            // feeAmt stays 0, so the fee and totals below add nothing. A value that is not a
            // number throws into the catch and disables send.
            String fee = Util.getValuePreferences(mContext, "transFee");
            double feeAmt = 0;
            String crypto = remittance.getCryptoType();
            if (crypto == null || crypto.equalsIgnoreCase("evr")) {
                if (fee != null && !TextUtils.isEmpty(fee)) {
                    feeAmt = Float.parseFloat(fee);
                }
            }
            tv_senderadress.setText(remittance.getName());
            tv_receiver_adress.setText(remittance.getCryptoAddress());
            tv_email_id.setText(remittance.getEmail());
            // Shows the raw preference text first. The computed fee line replaces it near the end,
            // so if any parse fails the raw value is what stays on screen.
            tv_amount_fee.setText(fee);

            String amt = remittance.getAmount();
            String currency = remittance.getFiatCurrency();
            String fiatAmt = remittance.getFiatCurrencyAmt();
            String cryptoType = crypto;
            // String concatenation turns a null amount or crypto type into the text "null" rather
            // than throwing.
            String totalAmt = amt + " " + cryptoType;
            String currencyAmt = fiatAmt + " " + currency;
            String currentValue = remittance.getCurrentCryptoValue();

            tv_totalamount_value.setText(totalAmt);
            tv_total_value.setText("(" + currencyAmt + ")");
            String notes = remittance.getTransactionNote();
            // The notes row is shown only for a non-null, non-empty note.
            if (notes != null && !TextUtils.isEmpty(notes)) {
                ll_trans.setVisibility(View.VISIBLE);
                tv_transNotes.setText(notes);
            }
            String invoiceNumber = remittance.getInvoiceNumber();
            // The invoice date rows are nested here, so they appear only when an invoice number
            // exists, even if dates are set.
            if (invoiceNumber != null && !TextUtils.isEmpty(invoiceNumber)) {
                ll_invoice.setVisibility(View.VISIBLE);
                tv_invoice_value.setText(invoiceNumber);

                String invoiceDate = remittance.getInvoiceDate();
                if (invoiceDate != null && !TextUtils.isEmpty(invoiceDate)) {
                    ll_invoiceDate.setVisibility(View.VISIBLE);
                    // Both invoice dates pass through DateUtil.getRemitDueDate before display.
                    tv_invoice_date.setText(DateUtil.getRemitDueDate(invoiceDate));
                }
                String invoiceDueDate = remittance.getInvoiceDueDate();
                if (invoiceDueDate != null && !TextUtils.isEmpty(invoiceDueDate)) {
                    ll_invoiceDueDate.setVisibility(View.VISIBLE);
                    tv_invoice_due.setText(DateUtil.getRemitDueDate(invoiceDueDate));
                }
            }
            // Although named city, this holds the country name, which fills the address row.
            String city = remittance.getCountryName();
            if (city != null && !TextUtils.isEmpty(city)) {
                ll_address.setVisibility(View.VISIBLE);
                tv_address.setText(city);
            }

            // Picks the notice under the fee. Non-"evr" crypto shows fee_iserc20 at 12sp when erc
            // is 1, or else trans_fee_update. "evr" or null crypto shows "<fee> will_deducted",
            // but only if the fee preference is non-empty.
            if (crypto != null && !crypto.equalsIgnoreCase("evr")) {
                if (erc == 1) {
                    tv_change_fee.setTextSize(12);
                    tv_change_fee.setVisibility(View.VISIBLE);
                    tv_change_fee.setText(getString(R.string.fee_iserc20));
                } else {
                    tv_change_fee.setVisibility(View.VISIBLE);
                    tv_change_fee.setText(getString(R.string.trans_fee_update));
                }
            } else {
                if (fee != null && !TextUtils.isEmpty(fee)) {
                    tv_change_fee.setVisibility(View.VISIBLE);
                    tv_change_fee.setText(fee + " " + Util.getStringResourceByName(mContext, R.string.will_deducted));
                }
            }

            // Removes thousands separators so Double.parseDouble accepts the value, e.g.
            // "1,234.50" becomes "1234.50". A null current value throws here and the send button
            // is disabled.
            String cVal = currentValue;
            if (cVal.contains(",")) {
                cVal = cVal.replaceAll(",", "");
            }
            double cryptoValue = Double.parseDouble(cVal);
            double sendAmount = Double.parseDouble(amt);
            // Worked example with fee 1.5, amount "2" and crypto value 100. feeValue = 1.5 * 2 /
            // 100 = 0.03, and fiatFeeValue = 0.03 * 100 = 3.0.
            double feeValue = (feeAmt * sendAmount) / 100;
            double fiatFeeValue = feeValue * cryptoValue;

            String fiatMainAmt = "";
            // The fee's crypto part is labelled ETH when erc is 1, and with the remittance's
            // crypto type otherwise. The fiat part uses the fiat currency either way.
            if (erc == 1) {
                fiatMainAmt = Util.formatDecimalValue(feeValue) + " " + "ETH" + " " + "(" + Util.formatDecimalValue(fiatFeeValue) + " " + currency + ")";
            } else {
                fiatMainAmt = Util.formatDecimalValue(feeValue) + " " + crypto + " " + "(" + Util.formatDecimalValue(fiatFeeValue) + " " + currency + ")";
            }
            // Continuing the example, tAmt = 100 * 2 = 200, ftAmt = 200 + 3 = 203 in fiat, and
            // cryptoAmt = 2 + 0.03 = 2.03 in crypto.
            double tAmt = cryptoValue * sendAmount;
            double ftAmt = tAmt + fiatFeeValue;
            double cryptoAmt = sendAmount + feeValue;

            String cAmt = (Util.formatDecimalValue(cryptoAmt) + " " + crypto);
            String orgTotAmt = Util.formatDecimalValue(ftAmt) + " " + currency;
            tv_amount_fee.setText(fiatMainAmt);
            tv_totalamount.setText(cAmt);
            tv_total_val.setText("(" + orgTotAmt + ")");
        } catch (Exception e) {
            e.printStackTrace();
            if (btnSend != null) {
                btnSend.setEnabled(false);
            }
        }
    }


    //initialize the fields and objects
    private void init() {
        try {
            // Read before onCreate's fingerprint checks, which may override it afterwards.
            isTransFinger = Util.getBooleanValuePreferences(mContext, "fingerTransSetting");
            // This dialog is used only by verify, to report that there is no network.
            appAlertDialog = new AppAlertDialog(mContext);
            Typeface semiBold = Util.getSemiBold(mContext);
            Typeface regular = Util.getRegular(mContext);
            TextView tv_title = findViewById(R.id.tv_title);
            tv_title.setText(Util.getStringResourceByName(mContext, R.string.remit_requ_title));
            tv_title.setTypeface(semiBold);
            // The home row, the cancel label and the send button all route to onClick.
            findViewById(R.id.ll_home).setOnClickListener(this);
            tv_from = findViewById(R.id.tv_from);
            tv_from.setTypeface(regular);
            tv_from.setText(Util.getStringResourceByName(mContext, R.string.req_name));
            tv_senderadress = findViewById(R.id.tv_senderadress);
            tv_senderadress.setTypeface(regular, Typeface.BOLD);
            tv_to = findViewById(R.id.tv_to);
            tv_to.setTypeface(regular);
            tv_receiver_adress = findViewById(R.id.tv_receiver_adress);
            tv_receiver_adress.setTypeface(regular, Typeface.BOLD);
            tv_amount = findViewById(R.id.tv_amount);
            tv_amount.setTypeface(regular);
            tv_totalamount_value = findViewById(R.id.tv_totalamount_value);
            tv_totalamount_value.setTypeface(regular, Typeface.BOLD);
            tv_total_value = findViewById(R.id.tv_total_value);
            tv_total_value.setTypeface(regular, Typeface.BOLD);
            btnSend = findViewById(R.id.btnSend);
            btnSend.setTypeface(semiBold);
            btnSend.setOnClickListener(this);
            tv_name = findViewById(R.id.tv_name);
            tv_name.setTypeface(regular, Typeface.BOLD);
            tv_mblno = findViewById(R.id.tv_mbl);
            tv_mblno.setTypeface(regular, Typeface.BOLD);
            tv_email = findViewById(R.id.tv_email);
            tv_email.setTypeface(regular, Typeface.BOLD);
            tv_cancel = findViewById(R.id.tv_cancel);
            tv_cancel.setTypeface(regular, Typeface.BOLD);
            tv_cancel.setOnClickListener(this);

            tv_names = findViewById(R.id.tv_names);
            tv_names.setTypeface(regular);
            tv_mbls = findViewById(R.id.tv_mbls);
            tv_mbls.setTypeface(regular);
            tv_emils = findViewById(R.id.tv_emils);
            tv_emils.setTypeface(regular);
            tv_invoice = findViewById(R.id.tv_invoice);
            tv_invoice.setTypeface(regular);
            tv_invoice_value = findViewById(R.id.tv_invoice_value);
            tv_invoice_value.setTypeface(regular, Typeface.BOLD);
            tv_add = findViewById(R.id.tv_add);
            tv_add.setTypeface(regular);
            tv_address = findViewById(R.id.tv_address);
            tv_address.setTypeface(regular, Typeface.BOLD);
            tv_trans = findViewById(R.id.tv_trans);
            tv_trans.setTypeface(regular);
            tv_transNotes = findViewById(R.id.tv_transNotes);
            tv_transNotes.setTypeface(regular, Typeface.BOLD);
            ll_address = findViewById(R.id.ll_address);
            ll_trans = findViewById(R.id.ll_trans);
            ll_invoice = findViewById(R.id.ll_invoice);
            ll_invoiceDate = findViewById(R.id.ll_invoiceDate);
            ll_invoiceDueDate = findViewById(R.id.ll_invoiceDueDate);
            tv_invoiced = findViewById(R.id.tv_invoiced);
            tv_invoiced.setTypeface(regular);
            tv_invoice_date = findViewById(R.id.tv_invoice_date);
            tv_invoice_date.setTypeface(regular, Typeface.BOLD);
            tv_invoicedd = findViewById(R.id.tv_invoicedd);
            tv_invoicedd.setTypeface(regular);
            tv_invoice_due = findViewById(R.id.tv_invoice_due);
            tv_invoice_due.setTypeface(regular, Typeface.BOLD);
            tv_remitemail = findViewById(R.id.tv_remitemail);
            tv_remitemail.setTypeface(regular);
            // The email label and value are always made visible here, whatever the remittance
            // holds.
            tv_remitemail.setVisibility(View.VISIBLE);
            tv_remitemail.setText(Util.getStringResourceByName(mContext, R.string.req_email));
            tv_email_id = findViewById(R.id.tv_email_id);
            tv_email_id.setTypeface(regular, Typeface.BOLD);
            tv_email_id.setVisibility(View.VISIBLE);
            ll_fee = findViewById(R.id.ll_fee);
            ll_fee.setVisibility(View.VISIBLE);
            tv_fee = findViewById(R.id.tv_fee);
            tv_fee.setTypeface(regular);
            tv_amount_fee = findViewById(R.id.tv_amount_fee);
            tv_amount_fee.setTypeface(semiBold);
            tv_change_fee = findViewById(R.id.tv_change_fee);
            tv_change_fee.setTypeface(regular);

            tv_totalamount = findViewById(R.id.tv_totalamount);
            tv_totalamount.setTypeface(regular, Typeface.BOLD);
            tv_total = findViewById(R.id.tv_total);
            tv_total.setTypeface(regular, Typeface.BOLD);
            tv_total_val = findViewById(R.id.tv_total_val);
            tv_total_val.setTypeface(regular, Typeface.BOLD);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Home and cancel both close the screen without setting a result. Send goes through the
        // KYC checks in showKYC before any payment screen opens.
        switch (view.getId()) {
            case R.id.ll_home:
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.btnSend:
                //check the kyc status before sending
                showKYC();
                break;
        }
    }

    //pass the results of the launched screens back
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // For request code 1112 the returned result code is passed on unchanged, and the
            // screen closes.
            if (requestCode == 1112) {
                setResult(resultCode);
                finish();
            } else if (requestCode == 999) {
                Intent intent = new Intent();
                if (data != null) {
                    if (data.hasExtra("invalid")) {
                        intent.putExtra("invalid", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else {
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    //open the pin or fingerprint screen, or the pin setup if no pin is saved
    private void verify() {
        try {
            // Without a network only an alert is shown, and the user stays on this screen.
            if (Util.isNetworkAvailable(mContext)) {
                // Whether a PIN is stored, read decrypted from "sixPin", decides between
                // authenticating now and setting up a PIN first.
                String getPin = Util.getDecryptValuePreferences(mContext, "sixPin");
                if (getPin != null && !TextUtils.isEmpty(getPin)) {
                    Intent i;
                    if (isTransFinger) {
                        i = new Intent(mContext, RemitFingerPayActivity.class);
                    } else {
                        i = new Intent(mContext, RemitPaySixdigitActivity.class);
                    }
                    // The remittance is handed on so the next screen has the full transfer.
                    i.putExtra("remittance", remittance);
                    // NEW_TASK with CLEAR_TASK starts the payment screen in a fresh task and
                    // removes the existing stack, so back cannot return here.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();
                } else {
                    // The two boolean extras tell the setup screen it was opened from settings and
                    // for sending.
                    Intent i = new Intent(mContext, TransactionSetupActivity.class);
                    i.putExtra("isSettings", true);
                    i.putExtra("isSend", true);
                    startActivity(i);
                    // The caller learns this screen finished on the way to PIN
                    // setup.
                    setResult(RESULT_OK);
                    finish();
                }
            } else {
                appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.nointernet));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //show the kyc dialog
    private void showKYCDialog(String html) {
        try {
            // Any earlier KYC dialog is dismissed first, so only one is ever on screen.
            dismissKYCDialog(kycDialogCallback);
            // This dialog passes empty contact strings and no negative label, with only the
            // continue action. It is shown when the saved mandatory flag is not "0".
            kycDialogCallback = new KYCDialogCallback(mContext, getString(R.string.kyc),
                    html, "", "",
                    null, getString(R.string.continue_finger).toUpperCase(), false,
                    R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onSuccess(String msg) {
                    dismissKYCDialog(kycDialogCallback);

                    // The positive action opens KYC start and leaves this screen open.
                    Intent intent = new Intent(mContext, KYCStartActivity.class);
                    startActivity(intent);
                }

                @Override
                public void onFailure() {
                    // Dismissing only closes the dialog and never calls verify, so the send stops
                    // here.
                    dismissKYCDialog(kycDialogCallback);
                }
            });
            kycDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //show the kyc verification dialog
    private void showKYCVerDialog(String html) {
        try {
            String mobile = "", email = "";
            // Contact details come from the "kycMobile" and "kycEmail" preferences and may be
            // null. They are handed to the dialog as they are.
            mobile = Util.getValuePreferences(mContext, "kycMobile");
            email = Util.getValuePreferences(mContext, "kycEmail");

            dismissKYCDialog(kycDialogCallback);
            kycDialogCallback = new KYCDialogCallback(mContext, getString(R.string.kyc),
                    html, mobile, email,
                    null, getString(R.string.ok), false,
                    R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onSuccess(String msg) {
                    // Both actions only dismiss, so in this variant the send does not continue.
                    dismissKYCDialog(kycDialogCallback);
                }

                @Override
                public void onFailure() {
                    dismissKYCDialog(kycDialogCallback);
                }
            });
            kycDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //dismiss kyc dialog
    private void dismissKYCDialog(KYCDialogCallback kycDialogCallback) {
        try {
            // The parameter shadows the field. The null check covers the first call, before any
            // dialog exists.
            if (kycDialogCallback != null && kycDialogCallback.isShowing())
                kycDialogCallback.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //check the kyc verification status
    private void showKYC() {
        try {
            // "kycVerif" picks the branch: "1" for not started, "2" for processing, "4" for
            // declined. Any other value, including null or empty, goes straight to verify.
            String getKYCVal = Util.getValuePreferences(mContext, "kycVerif");
            // A mandatory flag of exactly "0" selects the alert variants, which let the user go on
            // to verify. Any other value, including null, selects the dialog variants, which do
            // not.
            String kycMandatory = Util.getValuePreferences(mContext, "kycMandatory");
            if (getKYCVal != null && !TextUtils.isEmpty(getKYCVal)) {
                //notstartverified (show dialog for verification)
                if (getKYCVal.equalsIgnoreCase("1")) {
                    String kycText = Util.getValuePreferences(mContext, "kycText");
                    // Falls back to the verfy_kyc text when the saved text is missing, empty or
                    // the literal "null".
                    if (kycText == null || TextUtils.isEmpty(kycText) || kycText.equalsIgnoreCase("null")) {
                        kycText = getString(R.string.verfy_kyc);
                    }
                    if (kycMandatory != null && kycMandatory.equalsIgnoreCase("0")) {
                        showKYCAlert(kycText);
                    } else {
                        showKYCDialog(kycText);
                    }
                }
                //processing (show dialog for kyc verification in progress)
                else if (getKYCVal.equalsIgnoreCase("2")) {
                    String kycText = Util.getValuePreferences(mContext, "kycText");
                    if (kycText == null || TextUtils.isEmpty(kycText) || kycText.equalsIgnoreCase("null")) {
                        // The fallback fills the kyc_status format with "processing".
                        kycText = String.format(Util.getStringResourceByName(mContext, R.string.kyc_status), "processing");
                    }
                    if (kycMandatory != null && kycMandatory.equalsIgnoreCase("0")) {
                        showKYCVerAlert(kycText);
                    } else {
                        showKYCVerDialog(kycText);
                    }
                }
                //declined (show dialog for kyc declined)
                else if (getKYCVal.equalsIgnoreCase("4")) {
                    String kycText = Util.getValuePreferences(mContext, "kycText");
                    if (kycText == null || TextUtils.isEmpty(kycText) || kycText.equalsIgnoreCase("null")) {
                        // The fallback for the declined state uses the kyc_sdecline text.
                        kycText = Util.getStringResourceByName(mContext, R.string.kyc_sdecline);
                    }
                    if (kycMandatory != null && kycMandatory.equalsIgnoreCase("0")) {
                        showKYCVerAlert(kycText);
                    } else {
                        showKYCVerDialog(kycText);
                    }
                } else {
                    verify();
                }
            } else {
                verify();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //popup for kycVerify button click dialog
    private void showKYCAlert(String html) {
        try {
            dismissKYCDialog(kycDialogCallback);
            // Unlike showKYCDialog, this adds a "Later" label as the negative choice.
            kycDialogCallback = new KYCDialogCallback(mContext, getString(R.string.kyc),
                    html, "", null,
                    getString(R.string.Later), getString(R.string.continue_finger).toUpperCase(), false,
                    R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onSuccess(String msg) {
                    dismissKYCDialog(kycDialogCallback);

                    Intent intent = new Intent(mContext, KYCStartActivity.class);
                    startActivity(intent);
                }

                @Override
                public void onFailure() {
                    // Choosing the negative action skips KYC for now and goes on to verify, so the
                    // send can still go through.
                    dismissKYCDialog(kycDialogCallback);
                    verify();
                }
            });
            kycDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //popup for kycVerify button click dialog
    private void showKYCVerAlert(String html) {
        try {
            String mobile = "", email = "";
            mobile = Util.getValuePreferences(mContext, "kycMobile");
            email = Util.getValuePreferences(mContext, "kycEmail");
            dismissKYCDialog(kycDialogCallback);
            // Shown when KYC is processing or declined but not mandatory. It displays the saved
            // contact details.
            kycDialogCallback = new KYCDialogCallback(mContext, getString(R.string.kyc),
                    html, mobile, email,
                    null, getString(R.string.ok), false,
                    R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onSuccess(String msg) {
                    dismissKYCDialog(kycDialogCallback);
                    // Both actions continue to verify, so here the dialog only informs and never
                    // blocks.
                    verify();
                }

                @Override
                public void onFailure() {
                    dismissKYCDialog(kycDialogCallback);
                    verify();
                }
            });
            kycDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
