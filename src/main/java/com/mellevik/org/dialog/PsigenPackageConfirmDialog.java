/*
 * Shows a non-cancellable confirmation dialog for buying a package or confirming an amount, built
 * from one TradingHistory record. Unlike PsigenConfirmDialog, the caller passes the recipient
 * name, email and subscription type directly, and there is no penalty calculation. The constructor
 * binds the views, fills them and loads the coin logo. onClick turns button taps into a single
 * onSuccess or onFailure call on the DialogCallback, and in purchase mode it first requires the
 * terms toggle to be on.
 */
package com.mellevik.org.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellevik.org.R;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.model.TradingHistory;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideApp;

public class PsigenPackageConfirmDialog extends Dialog implements View.OnClickListener, ExtrasKey {

    private Context mContext;
    private DialogCallback dialogCallback;
    private Typeface mRegular, msemibold;
    /**
     * In the constructor it selects the purchase layout. In onClick it makes OK depend on the
     * terms toggle.
     */
    private boolean isPurchase;
    private AppAlertDialog appAlertDialog;
    private ImageView iv_terms_conditions;
    private PsigenAlertDialog psigenAlertDialog;
    /**
     * Starts false, so a purchase needs one tap on the toggle before OK is accepted.
     */
    private boolean isChecked;

    public PsigenPackageConfirmDialog(Context context, TradingHistory tradingHistory, boolean isPurchase, String name, String email, String subscribeType, DialogCallback dialogCallback) {
        super(context);
        // Must come before setContentView, or Android throws when the feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pkg_dialog);
        try {

            msemibold = Util.getSemiBold(context);
            mRegular = Util.getRegular(context);
            this.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
            this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // Back presses and outside taps are blocked, so every exit goes through onClick and
            // reports to the callback.
            setCanceledOnTouchOutside(false);
            setCancelable(false);
            this.dialogCallback = dialogCallback;
            mContext = context;
            this.isPurchase = isPurchase;
            appAlertDialog = new AppAlertDialog(context);
            TextView title = findViewById(R.id.tv_d_title);
            title.setTypeface(mRegular);
            TextView tv_d_mesg = findViewById(R.id.tv_d_mesg);
            tv_d_mesg.setTypeface(mRegular);
            TextView tv_plzvrify = findViewById(R.id.tv_plzvrify);
            tv_plzvrify.setTypeface(mRegular);
            ImageView iv_logo = findViewById(R.id.iv_logo);
            TextView tv_withdrawamt = findViewById(R.id.tv_withdrawamt);
            tv_withdrawamt.setTypeface(msemibold);
            TextView tv_amt = findViewById(R.id.tv_amt);
            tv_amt.setTypeface(mRegular);
            TextView tv_cancle = findViewById(R.id.tv_cancle);
            tv_cancle.setTypeface(mRegular);
            tv_cancle.setOnClickListener(this);
            TextView tv_ok = findViewById(R.id.tv_ok);
            tv_ok.setTypeface(mRegular);
            tv_ok.setOnClickListener(this);
            TextView tv_iagree = findViewById(R.id.tv_iagree);
            tv_iagree.setTypeface(mRegular);
            // Two grey, bold HTML parts, the second underlined, because tapping this label opens
            // the terms page.
            tv_iagree.setText(
                    Html.fromHtml("<font color=\"#7b7b7b\"> &nbsp;<b>" + Util.getStringResourceByName(mContext, R.string.i_agree) + "</font></b><font color=\"#7b7b7b\"> &nbsp;<b><u>" + Util.getStringResourceByName(mContext, R.string.iagree_termsearncrypto) + "</font></u></b>"));
            tv_iagree.setOnClickListener(this);
            TextView tv_read_terms = findViewById(R.id.tv_read_terms);
            tv_read_terms.setTypeface(mRegular);
            findViewById(R.id.iv_close).setOnClickListener(this);

            iv_terms_conditions = findViewById(R.id.iv_terms_conditions);
            iv_terms_conditions.setOnClickListener(this);

            LinearLayout ll_details = findViewById(R.id.ll_details);
            ll_details.setVisibility(View.GONE);
            TextView tv_name = findViewById(R.id.tv_name);
            tv_name.setTypeface(mRegular);
            TextView tv_username = findViewById(R.id.tv_username);
            tv_username.setTypeface(msemibold);
            TextView tv_email = findViewById(R.id.tv_email);
            tv_email.setTypeface(mRegular);
            TextView tv_emailId = findViewById(R.id.tv_emailId);
            tv_emailId.setTypeface(msemibold);

            // The recipient row is shown only when subscribeType equals "friend" ignoring case. A
            // null type keeps it hidden.
            if (subscribeType != null && subscribeType.equalsIgnoreCase("friend")) {
                ll_details.setVisibility(View.VISIBLE);
                String userName = name;
                String emailId = email;
                tv_username.setText(userName);
                tv_emailId.setText(emailId);
            }


            // A non-empty description is rendered as HTML in the verify line. Purchase mode hides
            // that line again below.
            String description = tradingHistory.getDescription();
            if (description != null && !TextUtils.isEmpty(description)) {
                tv_plzvrify.setText(Html.fromHtml(description));
            }

            if (isPurchase) {
                // The package name is shown as a dollar amount with no space after the sign, and
                // the converted crypto amount goes into tv_withdrawamt.
                tv_amt.setText("$" + tradingHistory.getPkgName());
                findViewById(R.id.layout).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_fee).setVisibility(View.GONE);
                TextView tv_note_fee = findViewById(R.id.tv_note_fee);
                tv_note_fee.setVisibility(View.VISIBLE);
                tv_note_fee.setTypeface(mRegular);
                TextView tv_fee = findViewById(R.id.tv_fee);
                tv_fee.setTypeface(mRegular);
                title.setText(Util.getStringResourceByName(mContext, R.string.cfm_pur));
                tv_d_mesg.setText(Util.getStringResourceByName(mContext, R.string.verify_pur));
                tv_plzvrify.setVisibility(View.GONE);
                tv_withdrawamt.setText(tradingHistory.getConvertPkgToCrypto());
            } else {
                // Outside purchase mode the confirm value is preferred. The trade value is used
                // only when the confirm value is null or empty. Both are shown as raw strings.
                tv_amt.setText(tradingHistory.getTradeIn());
                String value = tradingHistory.getConfirmValue();
                if (value != null && !TextUtils.isEmpty(value)) {
                    tv_withdrawamt.setText(value);
                } else {
                    tv_withdrawamt.setText(tradingHistory.getCryptoTradeValue());
                }
            }

            String symbol = tradingHistory.getCryptoLogo();
            // The logo URL prefix is the CURRENCY_URL constant inherited from ExtrasKey, with the
            // logo symbol appended. Glide loads it at 200x200 with image_error as the fallback.
            String url = CURRENCY_URL;
            if (symbol != null && !TextUtils.isEmpty(symbol)) {
                url = url + symbol;
                GlideApp.with(mContext).asBitmap().load(url).override(200, 200).error(R.drawable.image_error).into(iv_logo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Close and cancel both dismiss, then report onFailure.
            case R.id.iv_close:
            case R.id.tv_cancle: {
                dismiss();
                dialogCallback.onFailure();
                break;
            }
            case R.id.tv_ok: {

                // The terms toggle is enforced only for purchases. Showing the alert and returning
                // keeps this dialog open.
                if (isPurchase && !isChecked) {
                    appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.pleaseselect_termsandcon));
                    return;
                }
                dismiss();
                // Success is reported with an empty string.
                dialogCallback.onSuccess("");
                break;
            }
            case R.id.iv_terms_conditions: {
                // Flips the flag and updates the radio image so the two stay in step.
                isChecked = !isChecked;
                iv_terms_conditions.setImageResource(isChecked ? R.drawable.radio_btn_select : R.drawable.radio_btn);
                break;
            }
            case R.id.tv_iagree: {
                showAlertDialog("https://exchange.example/earncrypto_tc");
                break;
            }
        }

    }

    /**
     * Replaces any open terms dialog with a new one for the given URL.
     */
    private void showAlertDialog(String mUrl) {
        dismissAlertDialog();
        psigenAlertDialog = new PsigenAlertDialog(mContext, mUrl);
        psigenAlertDialog.show();
    }

    /**
     * Clears the reference whether or not the dialog was still showing.
     */
    private void dismissAlertDialog() {
        if (psigenAlertDialog != null) {
            if (psigenAlertDialog.isShowing()) {
                psigenAlertDialog.dismiss();
            }
            psigenAlertDialog = null;
        }
    }
}
