/*
 * Shows the reward balance and up to three redeem options, each made visible only when its
 * preference flag equals 1, leading to a package screen, an exchange screen or a bill-payment
 * screen. init reads every flag and minimum amount from preferences once and fills the description
 * texts with those minimums. It shows the note and look-more labels when at least one option is
 * enabled. While freeze_status is 1, the exchange and bill options show a dialog instead, and
 * either callback of that dialog closes this screen.
 */
package com.mellevik.org.psigen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mellevik.org.R;
import com.mellevik.org.activity.ExchangeNewActivity;
import com.mellevik.org.dialog.AppSucessDialog;
import com.mellevik.org.fragment.TransactionSetupActivity;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.recharge.PayUtilityNewActivity;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

public class RedeemActivity extends AppCompatActivity implements View.OnClickListener, ExtrasKey {

    private Typeface mRegular, mSemibold;
    private Context mContext;
    private LinearLayout card_view, ex_cardview, pay_cardview, ll_home;
    private LinearLayout ll_psigen, ll_exchange, ll_paybills;
    /**
     * Read once in init, so a freeze set later is not seen until the screen is created again. A
     * value of 1 blocks the exchange and bill options.
     */
    private int freezeStatus;
    private TextView tv_note, tv_psigen_desc, tv_exchange_desc, tv_look_more, tv_bills, tv_title;
    private TextView tv_psigen_redeem, tv_redeem_exchange, tv_payutility_redeem, tv_rewards_amount;
    private TextView tv_pointserand;
    /**
     * Kept so a new error dialog replaces the previous one and onDestroy can close one that is
     * still showing.
     */
    private AppSucessDialog appSucessDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.disableScreenshot(RedeemActivity.this);
        setContentView(R.layout.activity_rewards_earnings);
        try {
            mContext = RedeemActivity.this;
            mRegular = Util.getRegular(RedeemActivity.this);
            mSemibold = Util.getRegularBold(RedeemActivity.this);
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        try {
            // Each flag is compared with 1; any other value leaves that option at its layout
            // visibility.
            freezeStatus = Util.getIntValuePreferences(mContext, "freeze_status");
            int isExchange = Util.getIntValuePreferences(mContext, "exchangeTab");
            int isPaybills = Util.getIntValuePreferences(mContext, "paybillTab");
            int isPsigenjoin = Util.getIntValuePreferences(mContext, "psigenJoinTab");

            String minRedeemExchange = Util.getValuePreferences(mContext, "minvalforexchange");
            String minPaybills = Util.getValuePreferences(mContext, "minpaybillsFirsttime");
            String minPaybills2nd = Util.getValuePreferences(mContext, "minpaybillsSecondtime");

            card_view = (LinearLayout) findViewById(R.id.card_view);
            card_view.setOnClickListener(this);
            ex_cardview = (LinearLayout) findViewById(R.id.ex_cardview);
            ex_cardview.setOnClickListener(this);
            pay_cardview = (LinearLayout) findViewById(R.id.pay_cardview);
            pay_cardview.setOnClickListener(this);

            ll_psigen = (LinearLayout) findViewById(R.id.ll_psigen);
            ll_exchange = (LinearLayout) findViewById(R.id.ll_exchange);
            ll_paybills = (LinearLayout) findViewById(R.id.ll_paybills);

            // Turns true when any option is enabled, and then reveals tv_note and tv_look_more
            // further down.
            boolean isShow = false;
            if (isPsigenjoin == 1) {
                card_view.setVisibility(View.VISIBLE);
                ll_psigen.setVisibility(View.VISIBLE);
                isShow = true;
            }
            if (isExchange == 1) {
                ll_exchange.setVisibility(View.VISIBLE);
                ex_cardview.setVisibility(View.VISIBLE);
                isShow = true;
            }
            if (isPaybills == 1) {
                ll_paybills.setVisibility(View.VISIBLE);
                pay_cardview.setVisibility(View.VISIBLE);
                isShow = true;
            }

            tv_note = (TextView) findViewById(R.id.tv_note);
            tv_note.setTypeface(mRegular, Typeface.BOLD);
            tv_psigen_desc = (TextView) findViewById(R.id.tv_psigen_desc);
            tv_psigen_desc.setTypeface(mRegular);
            tv_exchange_desc = (TextView) findViewById(R.id.tv_exchange_desc);
            tv_exchange_desc.setTypeface(mRegular);
            // exchange_earnings has one placeholder that receives the exchange minimum; for
            // example a stored "50" puts 50 into the text before it is rendered as HTML.
            String exchangeDesc = String.format(Util.getStringResourceByName(mContext, R.string.exchange_earnings), minRedeemExchange);
            tv_exchange_desc.setText(Html.fromHtml(exchangeDesc));
            tv_bills = (TextView) findViewById(R.id.tv_bills);
            tv_bills.setTypeface(mRegular);
            // bill_payments takes two values in this order: the first-time minimum, then the
            // second-time minimum.
            String billdesc = String.format(Util.getStringResourceByName(mContext, R.string.bill_payments), minPaybills, minPaybills2nd);
            tv_bills.setText(Html.fromHtml(billdesc));
            tv_rewards_amount = (TextView) findViewById(R.id.tv_rewards_amount);
            tv_rewards_amount.setTypeface(mRegular);
            tv_pointserand = (TextView) findViewById(R.id.tv_pointserand);
            tv_pointserand.setTypeface(mRegular);
            tv_look_more = (TextView) findViewById(R.id.tv_look_more);
            tv_look_more.setTypeface(mSemibold);

            if (isShow) {
                tv_note.setVisibility(View.VISIBLE);
                tv_look_more.setVisibility(View.VISIBLE);
            }

            tv_psigen_redeem = (TextView) findViewById(R.id.tv_psigen_redeem);
            tv_psigen_redeem.setTypeface(mRegular);
            tv_redeem_exchange = (TextView) findViewById(R.id.tv_redeem_exchange);
            tv_redeem_exchange.setTypeface(mRegular);
            tv_payutility_redeem = (TextView) findViewById(R.id.tv_payutility_redeem);
            tv_payutility_redeem.setTypeface(mRegular);

            tv_title = (TextView) findViewById(R.id.tv_title);
            tv_title.setTypeface(mSemibold);
            tv_title.setText(getString(R.string.redeem));
            ll_home = (LinearLayout) findViewById(R.id.ll_home);
            ll_home.setOnClickListener(this);

            // The balance label keeps its layout text when cashWallet is empty.
            String walletAmount = Util.getValuePreferences(mContext, "cashWallet");
            if (walletAmount != null && !TextUtils.isEmpty(walletAmount))
                tv_rewards_amount.setText(walletAmount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.card_view:
                //Redeem Earnings Psigen
                Intent inPsigen = new Intent(mContext, PsigenPackageActivity.class);
                inPsigen.putExtra("isRewards", true);
                startActivity(inPsigen);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;

            case R.id.ex_cardview:
                // Checked at tap time against the value read in init; return leaves onClick
                // without opening the exchange screen.
                if (freezeStatus == 1) {
                    showErrorDialog(getString(R.string.freeze_mesg));
                    return;
                } else {
                    //Redeem Earnings Exchange
                    Intent inExchange = new Intent(mContext, ExchangeNewActivity.class);
                    inExchange.putExtra("isRedeem", true);
                    startActivity(inExchange);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
                break;

            case R.id.pay_cardview:
                if (freezeStatus == 1) {
                    showErrorDialog(getString(R.string.freeze_mesg));
                    return;
                } else {
                    //Redeem Earnings PayBills
                    String pinval = Util.getDecryptValuePreferences(mContext, "sixPin");
                    if (pinval != null && !TextUtils.isEmpty(pinval)) {
                        Intent recharge = new Intent(mContext, PayUtilityNewActivity.class);
                        recharge.putExtra("isSlide", true);
                        recharge.putExtra("isRedeem", true);
                        mContext.startActivity(recharge);
                    } else {
                        Intent i = new Intent(mContext, TransactionSetupActivity.class);
                        i.putExtra("isSettings", false);
                        i.putExtra("isForSend", true);
                        i.putExtra("isRecharge", true);
                        mContext.startActivity(i);
                    }
                    // This one transition call covers whichever of the two screens was started.
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
                break;

            case R.id.ll_home:
                finish();
                // finish comes before overridePendingTransition, so this screen leaves by sliding
                // to the right.
                overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
                break;
        }
    }

    /**
     * Accepts null or an already dismissed dialog, so it can be called before any dialog has been
     * shown.
     */
    private void dismissAppSucessDialog(AppSucessDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Both callbacks dismiss the dialog and finish this activity, so after a freeze message the
     * user leaves the redeem screen whichever callback fires.
     */
    private void showErrorDialog(String message) {
        try {
            dismissAppSucessDialog(appSucessDialog);
            appSucessDialog = new AppSucessDialog(mContext, message, new DialogCallback() {
                @Override
                public void onFailure() {
                    try {
                        dismissAppSucessDialog(appSucessDialog);
                        ((Activity) mContext).finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(String valueCard) {
                    try {
                        dismissAppSucessDialog(appSucessDialog);
                        ((Activity) mContext).finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            appSucessDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Closes a dialog that is still showing, so its window is not left attached to an
            // activity that is being destroyed.
            dismissAppSucessDialog(appSucessDialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
