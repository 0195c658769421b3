/*
 * Builds a non-cancellable confirmation dialog for either buying a package or ending an existing
 * trade, filled from one TradingHistory record. The constructor does all the work: it binds the
 * layout's views and sets their fonts, shows recipient details for friend subscriptions read from
 * the host PsigenPackageActivity, then picks the purchase or termination layout. In the
 * termination case it works out a penalty amount from the trade value and penalty percent. Button
 * taps go to onClick, which dismisses the dialog and reports onSuccess or onFailure to the
 * DialogCallback. In purchase mode the user must first tick the terms toggle before OK is
 * accepted.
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
import com.mellevik.org.psigen.PsigenPackageActivity;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideApp;

/**
 * Implements ExtrasKey only for its shared constants. Acts as its own click listener for every
 * clickable view it binds.
 */
public class PsigenConfirmDialog extends Dialog implements View.OnClickListener, ExtrasKey {

    private Context mContext;
    private DialogCallback dialogCallback;
    /**
     * Fonts from Util, read once in the constructor. Regular is used for labels and semibold for
     * highlighted values.
     */
    private Typeface mRegular, msemibold;
    /**
     * Chooses the purchase layout in the constructor. In onClick it decides whether OK must first
     * check the terms toggle.
     */
    private boolean isPurchase;
    /**
     * Created once and reused to warn when OK is pressed in purchase mode with the terms toggle
     * off.
     */
    private AppAlertDialog appAlertDialog;
    private ImageView iv_terms_conditions;
    /**
     * Holds the terms dialog that is currently open, if any, so that a second tap replaces it
     * instead of stacking another one.
     */
    private PsigenAlertDialog psigenAlertDialog;
    /**
     * State of the terms toggle. It starts false, so a purchase cannot be confirmed until the user
     * taps iv_terms_conditions once.
     */
    private boolean isChecked;

    /**
     * tradingHistory is read before any null check, so it must be non-null. Any exception raised
     * during setup is caught at the end of the constructor.
     */
    public PsigenConfirmDialog(Context context, TradingHistory tradingHistory, boolean isPurchase, DialogCallback dialogCallback) {
        super(context);
        // Android requires the title feature to be requested before setContentView, or the window
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_psigen_dilog);
        try {

            msemibold = Util.getSemiBold(context);
            mRegular = Util.getRegular(context);
            // Sets the width on the window's live attributes so the dialog spans the screen. The
            // transparent background lets the layout's own shape show at the edges.
            this.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
            this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // With both flags off, back presses and outside taps cannot close the dialog. The
            // close and cancel buttons, which report onFailure, are the way out.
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
            // Builds the label as two grey, bold HTML parts. The second part is also underlined,
            // since tapping this view opens the terms.
            tv_iagree.setText(
                    Html.fromHtml("<font color=\"#7b7b7b\"> &nbsp;<b>" + Util.getStringResourceByName(mContext, R.string.i_agree) + "</font></b><font color=\"#7b7b7b\"> &nbsp;<b><u>" + Util.getStringResourceByName(mContext, R.string.iagree_termsearncrypto) + "</font></u></b>"));
            tv_iagree.setOnClickListener(this);
            TextView tv_read_terms = findViewById(R.id.tv_read_terms);
            tv_read_terms.setTypeface(mRegular);
            findViewById(R.id.iv_close).setOnClickListener(this);
            iv_terms_conditions = findViewById(R.id.iv_terms_conditions);
            iv_terms_conditions.setOnClickListener(this);
            LinearLayout ll_details = findViewById(R.id.ll_details);
            // Details are hidden by default and shown only for a "friend" subscription.
            ll_details.setVisibility(View.GONE);
            TextView tv_name = findViewById(R.id.tv_name);
            tv_name.setTypeface(mRegular);
            TextView tv_username = findViewById(R.id.tv_username);
            tv_username.setTypeface(msemibold);
            TextView tv_email = findViewById(R.id.tv_email);
            tv_email.setTypeface(mRegular);
            TextView tv_emailId = findViewById(R.id.tv_emailId);
            tv_emailId.setTypeface(msemibold);
            TextView tv_earnedamt = findViewById(R.id.tv_earnedamt);
            tv_earnedamt.setTypeface(mRegular);
            TextView tv_earned = findViewById(R.id.tv_earned);
            tv_earned.setTypeface(mRegular);
            TextView tv_peanality = findViewById(R.id.tv_peanality);
            tv_peanality.setTypeface(mRegular);
            TextView tv_penalityamt = findViewById(R.id.tv_penalityamt);
            tv_penalityamt.setTypeface(mRegular, Typeface.BOLD);
            LinearLayout ll_terminate = findViewById(R.id.ll_terminate);
            TextView tv_earnedamtUsd = findViewById(R.id.tv_earnedamtUsd);
            tv_earnedamtUsd.setTypeface(mRegular);
            // Recipient details come from public fields of the host activity. With any other
            // context the details row stays hidden.
            if (context instanceof PsigenPackageActivity) {
                String subscribeType = ((PsigenPackageActivity) mContext).subscribeType;
                if (subscribeType != null && subscribeType.equalsIgnoreCase("friend")) {
                    ll_details.setVisibility(View.VISIBLE);
                    String userName = ((PsigenPackageActivity) mContext).name;
                    String emailId = ((PsigenPackageActivity) mContext).email;
                    tv_username.setText(userName);
                    tv_emailId.setText(emailId);
                }
            }

            // When the record has a non-empty description, the verify line switches to a fixed red
            // penalty notice. The description text itself is not shown. The purchase branch below
            // hides this line again.
            String description = tradingHistory.getDescription();
            if (description != null && !TextUtils.isEmpty(description)) {
                tv_plzvrify.setTextColor(mContext.getResources().getColor(R.color.red_text_Color));
                String message = "Please note that there will be a penality charged upon your termination request. Please refer to the terms and conditions for more information.";
                tv_plzvrify.setText(message);
            }
            if (isPurchase) {
                // The package name is shown as the dollar amount, and the converted crypto amount
                // goes into tv_withdrawamt.
                tv_amt.setText("$ " + tradingHistory.getPkgName());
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
                // Status is compared case-insensitively, so "active" and "ACTIVE" both take the
                // termination path with the penalty breakdown.
                if (tradingHistory != null && tradingHistory.getStatus().equalsIgnoreCase("Active")) {
                    tv_amt.setText(tradingHistory.getTradeIn());

                    String tradeValue = tradingHistory.getCryptoTradeValue();
                    String value = tradeValue;
                    // Thousands separators are stripped so Double.parseDouble accepts the text,
                    // e.g. "1,250.5" becomes "1250.5".
                    if (value != null && value.contains(",")) {
                        value = value.replaceAll(",", "");
                    }

                    String penality = tradingHistory.getPenalty_percent();
                    if (penality != null && penality.contains(",")) {
                        penality = penality.replaceAll(",", "");
                    }

                    // Penalty = trade value / 100 * percent. For example, 1250.5 with "10" gives
                    // 12.505 * 10 = 125.05. A null or unparsable value throws here and skips the
                    // rest of the setup.
                    double origental_value = (Double.parseDouble(value) / 100) * Double.parseDouble(penality);


                    tv_earnedamtUsd.setText(tradingHistory.getPayout_amount_usd());
                    tv_earnedamt.setText(tradingHistory.getWithDrawCrypto());
                    // The penalty is shown in red with 8 decimals, followed by the crypto type.
                    tv_penalityamt.setTextColor(mContext.getResources().getColor(R.color.red_text_Color));
                    tv_penalityamt.setText(Util.format8DecimalValue(origental_value) + " " + tradingHistory.getCryptoType());
                    ll_terminate.setVisibility(View.VISIBLE);
                    // A non-empty confirm value takes priority over the trade value for the
                    // amount. Either one is stripped of commas and reformatted to 8 decimals.
                    String value1 = tradingHistory.getConfirmValue();
                    if (value1 != null && !TextUtils.isEmpty(value1)) {
                        String amount = value1;
                        if (amount != null && amount.contains(",")) {
                            amount = amount.replaceAll(",", "");
                        }
                        double amt = Double.parseDouble(amount);
                        tv_withdrawamt.setText(Util.format8DecimalValue(amt));
                    } else {


                        String fee = tradingHistory.getCryptoTradeValue();
                        if (fee != null && fee.contains(",")) {
                            fee = fee.replaceAll(",", "");
                        }
                        double amt = Double.parseDouble(fee);
                        tv_withdrawamt.setText(Util.format8DecimalValue(amt));
                    }
                } else {
                    // Non-active trades show the raw strings as given, with no parsing or
                    // formatting.
                    tv_amt.setText(tradingHistory.getTradeIn());
                    String value1 = tradingHistory.getConfirmValue();
                    if (value1 != null && !TextUtils.isEmpty(value1)) {
                        tv_withdrawamt.setText(value1);
                    } else {
                        tv_withdrawamt.setText(tradingHistory.getCryptoTradeValue());
                    }
                }

            }

            // The logo URL is the stored "coin_image_path" preference with the logo symbol
            // appended. Glide loads it as a 200x200 bitmap and falls back to image_error on
            // failure. With an empty symbol the layout's default image stays.
            String symbol = tradingHistory.getCryptoLogo();
            String url = Util.getValuePreferences(mContext, "coin_image_path");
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
            // Close and cancel share one path: dismiss first, then report onFailure.
            case R.id.iv_close:
            case R.id.tv_cancle: {
                dismiss();
                dialogCallback.onFailure();
                break;
            }
            case R.id.tv_ok: {

                // Only purchases need the terms toggle. The alert appears over this dialog, and
                // return keeps this dialog open.
                if (isPurchase && !isChecked) {
                    appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.pleaseselect_termsandcon));
                    return;
                }
                dismiss();
                // Success carries no data, only an empty string.
                dialogCallback.onSuccess("");
                break;
            }
            case R.id.iv_terms_conditions: {
                // Each tap flips the flag and swaps the radio image to match.
                isChecked = !isChecked;
                iv_terms_conditions.setImageResource(isChecked ? R.drawable.radio_btn_select : R.drawable.radio_btn);
                break;
            }
            case R.id.tv_iagree: {
                // Tapping the agree label opens the terms page in a PsigenAlertDialog.
                showAlertDialog("https://exchange.example/earncrypto_tc");
                break;
            }
        }

    }

    /**
     * Closes any previous terms dialog before creating a new one, so only one is referenced at a
     * time.
     */
    private void showAlertDialog(String mUrl) {
        dismissAlertDialog();
        psigenAlertDialog = new PsigenAlertDialog(mContext, mUrl);
        psigenAlertDialog.show();
    }

    /**
     * Dismisses only if the dialog is showing, but always clears the reference so the next call
     * starts fresh.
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
