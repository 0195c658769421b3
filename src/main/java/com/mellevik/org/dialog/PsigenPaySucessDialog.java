/*
 * Shows the outcome of a package purchase as a non-cancellable dialog. It chooses the success or
 * failure layout and builds its message from the package price, the converted crypto amount and
 * the crypto type. A transaction hash, when given, is shown and can be copied, and tapping it
 * opens the supplied URL in a browser. Every closing path, including copy, dismisses the dialog
 * and reports onFailure to the DialogCallback. Only the hash and URL are kept in fields, for use
 * by onClick and copyCode.
 */
package com.mellevik.org.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevik.org.R;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.model.TradingHistory;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

public class PsigenPaySucessDialog extends Dialog implements View.OnClickListener, ExtrasKey {

    private Context mContext;
    private DialogCallback dialogCallback;
    private Typeface mRegular, msemibold;
    /**
     * Kept from the constructor so that onClick can copy the hash and open mUrl later. Either one
     * may be null or empty, and each use checks that first.
     */
    private String hash, mUrl;

    public PsigenPaySucessDialog(Context context, TradingHistory tradingHistory, boolean isSucess, String hash, String mUrl, String name, String email, String subscribeType, DialogCallback dialogCallback) {
        super(context);
        // The title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_psigen_packge);
        try {

            msemibold = Util.getSemiBold(context);
            mRegular = Util.getRegular(context);
            this.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
            this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // Blocks back presses and outside taps, so the dialog closes only through onClick.
            setCanceledOnTouchOutside(false);
            setCancelable(false);
            this.dialogCallback = dialogCallback;
            mContext = context;

            this.hash = hash;
            this.mUrl = mUrl;
            TextView tv_plzvrify = findViewById(R.id.tv_plzvrify);
            tv_plzvrify.setTypeface(mRegular);
            TextView tv_hash = findViewById(R.id.tv_hash);
            tv_hash.setTypeface(msemibold);
            tv_hash.setOnClickListener(this);
            TextView tv_yourwithdrw = findViewById(R.id.tv_yourwithdrw);
            tv_yourwithdrw.setTypeface(mRegular);
            String userName = Util.getValuePreferences(mContext, "user_name");
            if (userName != null && !TextUtils.isEmpty(userName)) {
            }
            TextView tv_customrno = findViewById(R.id.tv_customrno);
            tv_customrno.setTypeface(mRegular);
            TextView tv_spport = findViewById(R.id.tv_spport);
            tv_spport.setTypeface(mRegular);
            TextView tv_copyright = findViewById(R.id.tv_copyright);
            tv_copyright.setTypeface(mRegular);
            TextView tv_mesg = findViewById(R.id.tv_mesg);
            tv_mesg.setTypeface(msemibold);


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

            // Recipient details appear only for a "friend" subscription, matched ignoring case.
            if (subscribeType != null && subscribeType.equalsIgnoreCase("friend")) {
                ll_details.setVisibility(View.VISIBLE);
                tv_username.setText(name);
                tv_emailId.setText(email);
            }

            TextView tv_close = findViewById(R.id.tv_close);
            tv_close.setTypeface(mRegular);
            tv_close.setOnClickListener(this);
            findViewById(R.id.tv_copy).setOnClickListener(this);
            findViewById(R.id.iv_close).setOnClickListener(this);
            LinearLayout ll_copy = findViewById(R.id.ll_copy);
            LinearLayout ll_phone = findViewById(R.id.ll_phone);
            ImageView iv_logo = findViewById(R.id.iv_logo);


            String crypto = tradingHistory.getCryptoType();

            // For example, package "100", converted amount "0.0025" and type "BTC" give "100 USD /
            // 0.0025 BTC". This string is the single format argument for every message below.
            String cypMessage = tradingHistory.getPkgName() + " USD" + " / " + tradingHistory.getConvertPkgToCrypto() + " " + crypto;
            String mesg = mContext.getResources().getString(R.string.purchse_smesg);
            // Starts with the success-message template. The block below may swap it for the
            // rewards template.
            String message = String.format(mesg, cypMessage);

            // The inner try means a failure while choosing the rewards wording keeps the default
            // message and lets setup continue.
            try {
                String rewradsAlis = Util.getValuePreferences(mContext, "rewardsAlias");

                // The rewards wording applies when the crypto type is "REWARDS" or equals the
                // stored "rewardsAlias" preference, both compared ignoring case.
                if (crypto != null && crypto.equalsIgnoreCase("REWARDS")) {
                    String mesg1 = mContext.getResources().getString(R.string.purchse_mesg);
                    message = String.format(mesg1, cypMessage);
                } else if (rewradsAlis != null && rewradsAlis.equalsIgnoreCase(crypto)) {
                    String mesg1 = mContext.getResources().getString(R.string.purchse_mesg);
                    message = String.format(mesg1, cypMessage);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isSucess) {
                // Success: a tick image, the chosen message rendered as HTML, and the phone row
                // hidden.
                iv_logo.setImageResource(R.drawable.tick_mark);
                tv_yourwithdrw.setVisibility(View.VISIBLE);
                tv_plzvrify.setVisibility(View.VISIBLE);
                tv_plzvrify.setText(Html.fromHtml(message));
                // A non-empty hash is shown as HTML in the tappable tv_hash, and the copy row
                // becomes visible.
                if (hash != null && !TextUtils.isEmpty(hash)) {
                    String successMesg = mContext.getResources().getString(R.string.purchse_smesg);
                    String message1 = String.format(successMesg, cypMessage);
                    tv_hash.setText(Html.fromHtml(hash));
                    ll_copy.setVisibility(View.VISIBLE);
                }
                ll_phone.setVisibility(View.GONE);
            } else {
                // Failure: an error image, the failure template filled with the same purchase
                // text, and the phone row shown.
                tv_yourwithdrw.setVisibility(View.GONE);
                tv_plzvrify.setVisibility(View.VISIBLE);
                ll_phone.setVisibility(View.VISIBLE);
                iv_logo.setImageResource(R.drawable.error_image1);
                String failMesg = mContext.getResources().getString(R.string.purchse_fmesg);
                String mesg1 = String.format(failMesg, cypMessage);
                tv_plzvrify.setText(Html.fromHtml(mesg1));
                // On failure the hash text is shown as plain text in tv_mesg, which is not
                // clickable.
                if (hash != null && !TextUtils.isEmpty(hash)) {
                    tv_mesg.setText(hash);
                    tv_mesg.setVisibility(View.VISIBLE);
                }
            }


            // The price and converted amount rows are filled for both outcomes.
            TextView tv_value = findViewById(R.id.tv_value);
            tv_value.setTypeface(msemibold);
            String cryptoAmt = "$" + tradingHistory.getPkgName() + " USD";
            tv_value.setText(cryptoAmt);
            TextView tv_withdrawamt = findViewById(R.id.tv_withdrawamt);
            tv_withdrawamt.setTypeface(mRegular);
            tv_withdrawamt.setText(tradingHistory.getConvertPkgToCrypto() + " " + tradingHistory.getCryptoType());
        } catch (Exception e) {
            // Any exception is only logged, and views set after the failing step keep their layout
            // defaults.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both close controls dismiss the dialog and report onFailure, even after a successful
            // purchase.
            case R.id.iv_close: {
                dismiss();
                dialogCallback.onFailure();
                break;
            }
            case R.id.tv_close: {
                dismiss();
                dialogCallback.onFailure();
                break;
            }
            case R.id.tv_copy: {
                // Dismisses and reports before copying. copyCode uses mContext rather than this
                // dialog, so the copy still works after dismissal.
                dismiss();
                dialogCallback.onFailure();
                if (hash != null && !TextUtils.isEmpty(hash)) {
                    copyCode(hash);
                }
                break;
            }
            case R.id.tv_hash: {
                // Opens mUrl with ACTION_VIEW from the stored context. With an empty URL, tapping
                // the hash does nothing.
                if (mUrl != null && !TextUtils.isEmpty(mUrl)) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
                    mContext.startActivity(browserIntent);
                }
                break;
            }
        }

    }

    /**
     * Puts the code on the system clipboard under the R.string.copied label, then shows a short
     * toast. Any failure, such as a missing clipboard service, is logged and no toast appears.
     */
    private void copyCode(String code) {
        try {
            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(mContext.getString(R.string.copied), code);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(mContext, Util.getStringResourceByName(mContext, R.string.copied_clipboard), Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
