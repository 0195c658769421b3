/*
 * Shows one remittance passed in the launching Intent and lets the user close it, accept it or
 * decline it. onCreate reads the extras and then runs init, which binds the views, loads the
 * freeze status and the database helper, and ends in setData, which fills each row or hides it
 * when empty. onClick relies on the fields that init stored. Accept can be stopped by a freeze
 * status of 1, by a missing crypto type, or by a wallet with no stored address; in that last case
 * showInactiveDialog offers the sign-in route. Each step catches and prints its own exceptions, so
 * a failure is logged and only that step stops.
 */
package com.mellevik.org.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mellevik.org.MellevikApplication;
import com.mellevik.org.R;
import com.mellevik.org.SignInMellevikAccount;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.dialog.AppSucessDialog;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.model.Remittance;
import com.mellevik.org.utils.DateUtil;
import com.mellevik.org.utils.Util;

/**
 * Popup for one incoming remittance request. Accept and decline go straight to the next screen
 * when isForeground is true; otherwise they go through SignInMellevikAccount in a fresh task.
 */
public class RemitPopupActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The activity itself, kept so the anonymous dialog callbacks can build intents and dialogs,
     * where this would mean the callback object.
     */
    private Context mContext;
    /**
     * Read once in init from the "freeze_status" int preference, so a change made after the popup
     * opens is not seen; a value of 1 makes accept show the freeze message instead of going on.
     */
    private int freezeStatus;
    /**
     * The parcelable from the "remittance" extra. It stays null when the Intent has no extras, and
     * then setData closes the activity.
     */
    private Remittance remittance;
    private TextView tv_fromName, tv_invoice_date, tv_invoice_due_date,
            tv_invoice_no, tv_notes, tv_address, tv_amount_req, tv_trans_id, tv_amount;
    /**
     * Row containers that setData hides whole, label included, when the matching value is empty.
     */
    private TableRow tr_from,tr_invoiceno,tr_invoiceDate,tr_invoiceDueDate,tr_notes,tr_address,tr_amount,tr_transId;
    /**
     * One dialog slot shared by showErrorDialog and showInactiveDialog. Each of them dismisses the
     * previous dialog before replacing it, and onDestroy dismisses whatever is left.
     */
    private AppSucessDialog appSucessDialog;
    /**
     * Used only for the missing-crypto-type message on accept.
     */
    private AppAlertDialog appAlertDialog;
    /**
     * Taken from the "isForeground" extra, defaulting to false, so a missing flag sends accept and
     * decline through the sign-in route.
     */
    private boolean isForeground;
    /**
     * Application-wide helper used on accept to look up the stored wallet address for the
     * remittance's wallet id.
     */
    private MellevikDbHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Util.disableScreenshot(this);
            setContentView(R.layout.activity_remittance_popup);
            mContext = this;
            Util.setLocale(this);
            // getExtras must run before init, because init ends in setData, which reads
            // remittance.
            getExtras();
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the extras are absent, remittance stays null and isForeground stays false.
     */
    private void getExtras() {
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                remittance = extras.getParcelable("remittance");
                isForeground = extras.getBoolean("isForeground", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        try {
            dbHelper = MellevikApplication.getDBInstance();
            freezeStatus = Util.getIntValuePreferences(mContext, "freeze_status");
            Typeface regular = Util.getRegular(mContext);

            appAlertDialog = new AppAlertDialog(mContext);

            findViewById(R.id.iv_close).setOnClickListener(this);
            TextView tv_remittance_req = findViewById(R.id.tv_remittance_req);
            tv_remittance_req.setTypeface(regular);

            TextView tv_from = findViewById(R.id.tv_from);
            tv_from.setTypeface(regular);
            tv_fromName = findViewById(R.id.tv_fromName);
            tv_fromName.setTypeface(regular);

            TextView tv_inv_no = findViewById(R.id.tv_invno);
            tv_inv_no.setTypeface(regular);
            tv_invoice_no = findViewById(R.id.tv_invoice_no);
            tv_invoice_no.setTypeface(regular);

            TextView tv_inv_date = findViewById(R.id.tv_inv_date);
            tv_inv_date.setTypeface(regular);
            tv_invoice_date = findViewById(R.id.tv_invoice_date);
            tv_invoice_date.setTypeface(regular);

            TextView tv_inv_due_date = findViewById(R.id.tv_inv_due_date);
            tv_inv_due_date.setTypeface(regular);
            tv_invoice_due_date = findViewById(R.id.tv_invoice_due_date);
            tv_invoice_due_date.setTypeface(regular);

            TextView tv_notes_lbl = findViewById(R.id.tv_rem_notes);
            tv_notes_lbl.setTypeface(regular);
            tv_notes = findViewById(R.id.tv_notes);
            tv_notes.setTypeface(regular);

            TextView tv_add_lbl = findViewById(R.id.tv_add);
            tv_add_lbl.setTypeface(regular);
            tv_address = findViewById(R.id.tv_address);
            tv_address.setTypeface(regular);

            TextView tv_id_lbl = findViewById(R.id.tv_id);
            tv_id_lbl.setTypeface(regular);
            tv_trans_id = findViewById(R.id.tv_trans_id);
            tv_trans_id.setTypeface(regular);

            TextView tv_amt_req = findViewById(R.id.tv_amt);
            tv_amt_req.setTypeface(regular);
            tv_amount_req = findViewById(R.id.tv_amount_req);
            tv_amount_req.setTypeface(regular);

            TextView tv_accept = findViewById(R.id.tv_accpet);
            tv_accept.setTypeface(regular);
            tv_accept.setOnClickListener(this);
            TextView tv_decline = findViewById(R.id.tv_decline);
            tv_decline.setTypeface(regular);
            tv_decline.setOnClickListener(this);

            // Rows are looked up apart from their value views, because setData hides the whole row
            // and not just the text.
            tr_from = findViewById(R.id.tr_from);
            tr_invoiceno = findViewById(R.id.tr_invoiceno);
            tr_invoiceDate = findViewById(R.id.tr_invoiceDate);
            tr_invoiceDueDate = findViewById(R.id.tr_invoiceDueDate);
            tr_notes = findViewById(R.id.tr_notes);
            tr_address = findViewById(R.id.tr_address);
            tr_transId = findViewById(R.id.tr_transId);
            tr_amount = findViewById(R.id.tr_amount);

            tv_amount = findViewById(R.id.tv_amount);
            tv_amount.setTypeface(regular);
            // This runs last because it writes into every view field found above; calling it
            // earlier would hit null fields, and the exception would be caught.
            setData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setData() {
        try {
            // With no remittance there is nothing to show or act on, so the popup closes, and the
            // return keeps the getters below from being called on null.
            if (remittance == null) {
                finish();
                return;
            }

            String name = remittance.getName();
            String invoiceNumber = remittance.getInvoiceNumber();
            String invoiceDate = remittance.getInvoiceDate();
            String invoiceDueDate = remittance.getInvoiceDueDate();
            String transactionNote = remittance.getTransactionNote();
            String customAddress = remittance.getCountryName();
            String cryptoType = remittance.getCryptoType();
            String cryptoAmount = remittance.getAmount();
            String fiatCurrency = remittance.getFiatCurrency();
            String fiatCurrencyAmt = remittance.getFiatCurrencyAmt();

            // Amount and code are joined with a space, so "0.5" and "BTC" give "0.5 BTC". A null
            // part prints as "null", since these two rows are never hidden.
            String cryptoValue = cryptoAmount + " " + cryptoType;
            String fiatCurrencyValue = fiatCurrencyAmt + " " + fiatCurrency;

            String transactionId = remittance.getTransactionId();

            // TextUtils.isEmpty is also true for null, so the row is hidden for both null and "".
            if (name != null && !TextUtils.isEmpty(name)) {
                tv_fromName.setText(name);
            } else {
                tr_from.setVisibility(View.GONE);
            }


            // The dates are shown only under an invoice number. With no number, all three invoice
            // rows are hidden even if dates exist; with a number, each date row is hidden on its
            // own when its date is empty.
            if (invoiceNumber != null && !TextUtils.isEmpty(invoiceNumber)) {
                tv_invoice_no.setText(invoiceNumber);
                if (invoiceDate != null && !TextUtils.isEmpty(invoiceDate)) {
                    // The invoice date and the due date both go through the same
                    // DateUtil.getRemitDueDate formatter before display.
                    tv_invoice_date.setText(DateUtil.getRemitDueDate(invoiceDate));
                }else {
                    tr_invoiceDate.setVisibility(View.GONE);
                }

                if (invoiceDueDate != null && !TextUtils.isEmpty(invoiceDueDate)) {
                    tv_invoice_due_date.setText(DateUtil.getRemitDueDate(invoiceDueDate));
                }else {
                    tr_invoiceDueDate.setVisibility(View.GONE);
                }
            }else {
                tr_invoiceno.setVisibility(View.GONE);
                tr_invoiceDate.setVisibility(View.GONE);
                tr_invoiceDueDate.setVisibility(View.GONE);
            }

            if (transactionNote != null && !TextUtils.isEmpty(transactionNote)) {
                tv_notes.setText(transactionNote);
            }else {
                tr_notes.setVisibility(View.GONE);
            }

            if (transactionNote != null && !TextUtils.isEmpty(transactionNote)) {
                tv_notes.setText(transactionNote);
            }else {
                tr_notes.setVisibility(View.GONE);
            }

            if (transactionNote != null && !TextUtils.isEmpty(transactionNote)) {
                tv_notes.setText(transactionNote);
            }else {
                tr_notes.setVisibility(View.GONE);
            }

            if (transactionNote != null && !TextUtils.isEmpty(transactionNote)) {
                tv_notes.setText(transactionNote);
            }else {
                tr_notes.setVisibility(View.GONE);
            }


            // The address row shows the remittance's country name value.
            if (customAddress != null && !TextUtils.isEmpty(customAddress)) {
                tv_address.setText(customAddress);
            }else {
                tr_address.setVisibility(View.GONE);
            }


            if (transactionId != null && !TextUtils.isEmpty(transactionId)) {
                tv_trans_id.setText(transactionId);
            }else {
                tr_transId.setVisibility(View.GONE);
            }

            // Both amount rows are always filled and never hidden, whatever the parts contain.
            tv_amount_req.setText(cryptoValue);
            tv_amount.setText(fiatCurrencyValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.iv_close:
                    finish();
                    break;
                case R.id.tv_accpet:
                    // The freeze check comes first, so a frozen account sees the freeze message
                    // even when the crypto type or the wallet would also fail.
                    if (freezeStatus == 1) {
                        showErrorDialog(getString(R.string.freeze_mesg));
                    } else {
                        String cryptoType = remittance.getCryptoType();
                        if (cryptoType == null || TextUtils.isEmpty(cryptoType)) {
                            appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.sorry_transfer_funds));
                        } else {

                            // The address stored locally for the remittance's wallet id decides
                            // whether accept can go on; a null or empty address is treated as an
                            // inactive wallet.
                            String walletAddress = dbHelper.getCurrencyColumn("walletAddress", remittance.getWalletId());

                            if (walletAddress != null && !TextUtils.isEmpty(walletAddress)) {
                                if (isForeground) {
                                    Intent in = new Intent(mContext, RemitSendConfirmActivity.class);
                                    in.putExtra("remittance", remittance);
                                    startActivity(in);
                                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                    finish();
                                } else {
                                    Intent in = new Intent(mContext, SignInMellevikAccount.class);
                                    in.putExtra("remittance", remittance);
                                    // "isFromPopup" tells the sign-in screen where the request
                                    // came from, next to the remittance itself.
                                    in.putExtra("isFromPopup", true);
                                    // NEW_TASK together with CLEAR_TASK removes the activities
                                    // already in the task, so sign-in becomes the only one and
                                    // back cannot return to an earlier screen.
                                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(in);
                                    finish();
                                }
                            }else {
                                // The wallet_inactive string is formatted with the crypto type,
                                // for example "ETH" filling its placeholder.
                                showInactiveDialog(String.format(getString(R.string.wallet_inactive), cryptoType));
                            }

                        }
                    }
                    break;
                // Decline runs no freeze or wallet check. On both routes it passes the remittance
                // with "isDecline" set to true, either to the list screen or to sign-in.
                case R.id.tv_decline:

                    if (isForeground) {
                        Intent in = new Intent(mContext, RemittanceListActivity.class);
                        in.putExtra("remittance", remittance);
                        in.putExtra("isDecline", true);
                        startActivity(in);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        finish();
                    } else {
                        Intent in = new Intent(mContext, SignInMellevikAccount.class);
                        in.putExtra("remittance", remittance);
                        in.putExtra("isDecline", true);
                        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(in);
                        finish();
                    }
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The null and isShowing checks let this be called before any dialog exists or after one has
     * already closed.
     */
    private void dismissAppSucessDialog(AppSucessDialog appSucessDialog) {
        if (appSucessDialog != null && appSucessDialog.isShowing()) {
            appSucessDialog.dismiss();
        }
    }

    /**
     * Shows the freeze message. Both dialog outcomes only dismiss it, so the user stays on the
     * popup and can still close it or decline.
     */
    private void showErrorDialog(String error) {
        try {
            dismissAppSucessDialog(appSucessDialog);
            appSucessDialog = new AppSucessDialog(mContext, error,
                    new DialogCallback() {
                        @Override
                        public void onSuccess(String msg) {
                            try {
                                dismissAppSucessDialog(appSucessDialog);

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure() {
                            try {
                                dismissAppSucessDialog(appSucessDialog);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
            appSucessDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Dismissing here keeps a dialog from staying attached to the window of a destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            dismissAppSucessDialog(appSucessDialog);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Unlike showErrorDialog, a success here goes on to sign-in in a fresh cleared task with
     * "isFromInactiveWallet" set to true and closes the popup. A failure only dismisses the dialog
     * and leaves the popup open.
     */
    private void showInactiveDialog(String error) {
        try {
            dismissAppSucessDialog(appSucessDialog);
            appSucessDialog = new AppSucessDialog(mContext, error,
                    new DialogCallback() {
                        @Override
                        public void onSuccess(String msg) {
                            try {
                                dismissAppSucessDialog(appSucessDialog);
                                Intent in = new Intent(mContext, SignInMellevikAccount.class);
                                in.putExtra("remittance", remittance);
                                in.putExtra("isFromInactiveWallet", true);
                                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(in);
                                finish();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure() {
                            try {
                                dismissAppSucessDialog(appSucessDialog);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
            appSucessDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
