/*
 * Frames the pay-bills screen: it shows a combined balance in the header, hosts PayUtilityFragment
 * in fragment_frame with the Intent extras as its arguments, and opens TopupOrders from the
 * history button. The profile comes from the database helper, and the cash wallet and
 * freeze_status values come from preferences. When freeze_status is 1, an error dialog is shown
 * and both of its callbacks finish the activity.
 */
package com.mellevik.org.recharge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mellevik.org.MellevikApplication;
import com.mellevik.org.R;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.dialog.AppSucessDialog;
import com.mellevik.org.fragment.TopupOrders;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.model.Profile;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

public class PayUtilityNewActivity extends AppCompatActivity implements ExtrasKey, View.OnClickListener {
    private Typeface msemibold, mRegular, mmedium;
    private TextView tv_totalCoins, tv_wlletblc, tv_usd;
    private MellevikDbHelper dbHelper;
    private Profile profile;
    private Context mContext;
    /**
     * Compared with 1 in onCreate to decide whether freeze_mesg is shown; it is filled in by init,
     * which runs first.
     */
    private int freezeStatus;
    private AppSucessDialog appSucessDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Util.disableScreenshot(this);
            setContentView(R.layout.activity_npayutil);
            mContext = PayUtilityNewActivity.this;
            init();
            // displayProfile depends on the profile and the views that init has just loaded.
            displayProfile();
            if (freezeStatus == 1)
                showErrorDialog(getString(R.string.freeze_mesg));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        try {
            freezeStatus = Util.getIntValuePreferences(mContext, "freeze_status");
            dbHelper = MellevikApplication.getDBInstance();
            // If no profile is returned, displayProfile throws into its catch and tv_totalCoins
            // keeps its layout text.
            profile = dbHelper.getMasterProfile();
            msemibold = Util.getSemiBold(mContext);
            mRegular = Util.getRegular(mContext);
            mmedium = Util.getMedium(mContext);

            ImageView iv_ProImg = findViewById(R.id.iv_edit);
            // The header's edit button is reused for order history: its icon is swapped and a
            // click on it opens TopupOrders.
            iv_ProImg.setImageResource(R.drawable.order_history);
            findViewById(R.id.ll_home).setOnClickListener(this);
            findViewById(R.id.ll_notif).setVisibility(View.GONE);
            LinearLayout ll_edit = findViewById(R.id.ll_edit);
            ll_edit.setOnClickListener(this);
            ll_edit.setVisibility(View.VISIBLE);

            TextView tv_title = findViewById(R.id.tv_title);
            tv_title.setText(getString(R.string.paybills));
            tv_title.setTypeface(msemibold);

            tv_totalCoins = findViewById(R.id.tv_totalCoins);
            tv_totalCoins.setTypeface(mRegular);
            tv_wlletblc = findViewById(R.id.tv_wlletblc);
            tv_wlletblc.setTypeface(mRegular);
            tv_usd = findViewById(R.id.tv_usd);
            tv_usd.setTypeface(mRegular);

            Fragment fragment = PayUtilityFragment.newInstance();
            fragment.setArguments(getIntent().getExtras());
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // The fragment is added only when the container is empty, so a fragment restored after
            // recreation is kept; in that case the commit still runs but has nothing to do.
            if (fragmentManager.findFragmentById(R.id.fragment_frame) == null)
                ft.add(R.id.fragment_frame, fragment);
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Strips commas before parsing, adds the cashWallet preference to the profile price and shows
     * the sum. For example, price "1,250.50" and cash "49.5" give 1250.5 + 49.5 = 1300.0, which is
     * passed to formatTwoDecimalValue. With no price the label first shows 0.00 and then the cash
     * alone; with no cash it keeps the price value. A value that fails to parse throws into the
     * catch, and the label keeps whatever was last set.
     */
    public void displayProfile() {
        try {
            double totalCoin = 0;
            String coinprice = profile.getPrice();
            String credit = "0.00";
            if (coinprice != null && !TextUtils.isEmpty(coinprice)) {
                if (coinprice.contains(",")) {
                    coinprice = coinprice.replaceAll(",", "");
                }
                totalCoin = Double.parseDouble(coinprice);
                credit = Util.formatTwoDecimalValue(totalCoin);
            }
            tv_totalCoins.setText(credit);
            String cashWallet = Util.getValuePreferences(mContext, "cashWallet");
            if (cashWallet != null && !TextUtils.isEmpty(cashWallet)) {
                if (cashWallet.contains(",")) {
                    cashWallet = cashWallet.replaceAll(",", "");
                }
                totalCoin = totalCoin + Double.parseDouble(cashWallet);
                credit = Util.formatTwoDecimalValue(totalCoin);
                tv_totalCoins.setText(credit);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_edit:
                startActivity(new Intent(mContext,  TopupOrders.class));
                break;
            // Leaving through home uses the same slide-out animation as the back button.
            case R.id.ll_home:
                finish();
                overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * The field is not cleared, but the isShowing check makes dismissing the same dialog a second
     * time do nothing.
     */
    private void dismissAppSucessDialog(AppSucessDialog dialog) {
        if (dialog != null)
            if (dialog.isShowing())
                dialog.dismiss();
    }

    private void showErrorDialog(String message) {
        try {
            dismissAppSucessDialog(appSucessDialog);
            // Both callbacks dismiss the dialog and finish the activity, so the screen closes
            // whichever way the user answers the message.
            appSucessDialog = new AppSucessDialog(mContext, message, new DialogCallback() {
                @Override
                public void onSuccess(String resposneData) {
                    try {
                        dismissAppSucessDialog(appSucessDialog);
                        ((Activity) mContext).finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure() {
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
            // Closing the dialog here keeps it from outliving the activity's window.
            dismissAppSucessDialog(appSucessDialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
