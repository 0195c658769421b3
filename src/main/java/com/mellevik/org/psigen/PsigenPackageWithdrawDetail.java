/*
 * Shows the fields of one package entry as label-value rows and returns that entry to the caller
 * when the screen closes. getExtras() picks the source. A parcelled "tradingHistory" is shown at
 * once. A "receipt" id is looked up asynchronously while PsigenPackageDetail drives the progress
 * dialog through showProgress(). With neither extra, nothing is rendered. displayData() is the
 * single renderer, and finish() hands back whatever tradingHistory holds at that moment.
 */
package com.mellevik.org.psigen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.mellevik.org.R;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.interfaces.HistoryCallBack;
import com.mellevik.org.managers.InfoRows;
import com.mellevik.org.model.PsigenPackageDetail;
import com.mellevik.org.model.TradingHistory;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

/**
 * Details of one earn-crypto package. PsigenFragmentNew hands the entry over as "tradingHistory"
 * (request 11) and gets it back as the result; a notification hands only its transaction id as
 * "receipt", and the entry is then looked up through PsigenPackageDetail.
 */
public class PsigenPackageWithdrawDetail extends AppCompatActivity implements ExtrasKey {

    private Context mContext;
    /**
     * Null until an entry arrives from the extras or the lookup; finish() returns it only when
     * set.
     */
    private TradingHistory tradingHistory;
    /**
     * At most one progress dialog exists at a time; showProgress() and dismissProgress() keep it
     * that way.
     */
    private TransparentProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Util.disableScreenshot(this);
            setContentView(R.layout.activity_info_rows);
            mContext = this;
            Util.setLocale(mContext);
            InfoRows.bindHeader(this, Util.getStringResourceByName(mContext, R.string.psigen));
            getExtras();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("tradingHistory")) {
            tradingHistory = extras.getParcelable("tradingHistory");
            displayData();
        } else if (extras != null && extras.containsKey("receipt")) {
            // The lookup result arrives later, and both outcomes close the progress dialog before
            // rendering.
            new PsigenPackageDetail(this).getAllBalance(new HistoryCallBack() {
                @Override
                public void onSuccess(TradingHistory history) {
                    dismissProgress();
                    tradingHistory = history;
                    displayData();
                }

                @Override
                public void onFailure() {
                    dismissProgress();
                    // A failed lookup still renders, with tradingHistory left null, so ll_rows is
                    // cleared and gets no rows.
                    displayData();
                }
            }, extras.getString("receipt"));
        } else {
            // With no usable extra, displayData() runs with no entry and adds no rows.
            displayData();
        }
    }

    private void displayData() {
        try {
            ViewGroup ll_rows = findViewById(R.id.ll_rows);
            // Clearing first lets displayData() run more than once without duplicating rows.
            ll_rows.removeAllViews();
            if (tradingHistory != null) {
                InfoRows.addRow(ll_rows, getString(R.string.info_package), tradingHistory.getTradeIn());
                InfoRows.addRow(ll_rows, getString(R.string.info_crypto), tradingHistory.getCryptoType());
                InfoRows.addRow(ll_rows, getString(R.string.info_status), tradingHistory.getStatus());
                InfoRows.addRow(ll_rows, getString(R.string.info_joined), tradingHistory.getDateOfJoin());
                InfoRows.addRow(ll_rows, getString(R.string.info_lock_months), tradingHistory.getLocking_period_in_months());
                InfoRows.addRow(ll_rows, getString(R.string.info_lock_end), tradingHistory.getLockingPeriodDate());
                InfoRows.addRow(ll_rows, getString(R.string.info_remaining), tradingHistory.getRemaining_period());
                InfoRows.addRow(ll_rows, getString(R.string.info_monthly_percent), tradingHistory.getMonthly_earning_percentage());
                InfoRows.addRow(ll_rows, getString(R.string.info_payout_usd), tradingHistory.getPayout_amount_usd());
                InfoRows.addRow(ll_rows, getString(R.string.info_earned), tradingHistory.getWithDrawCrypto());
                InfoRows.addRow(ll_rows, getString(R.string.info_penalty_percent), tradingHistory.getPenalty_percent());
                InfoRows.addRow(ll_rows, getString(R.string.info_transaction), tradingHistory.getTransId());
            }
            // Reached in both cases, with ll_rows holding either the twelve rows above or none.
            InfoRows.showEmptyIfNone(findViewById(android.R.id.content), getString(R.string.info_no_details));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by PsigenPackageDetail while it loads the entry.
     */
    public void showProgress(String msg) {
        try {
            // Closes any earlier dialog first, so a second call replaces it rather than stacking
            // on it.
            dismissProgress();
            dialog = new TransparentProgressDialog(mContext, msg, true);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissProgress() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * The entry goes back to the list it came from, which puts it in place of the old one.
     */
    @Override
    public void finish() {
        if (tradingHistory != null) {
            Intent intent = new Intent();
            intent.putExtra("tradingHistory", tradingHistory);
            // Without an entry no result is set, so the caller receives the default
            // RESULT_CANCELED.
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Closes the dialog before the activity goes, so a lookup still running leaves no dialog
        // on a destroyed screen.
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
    }
}
