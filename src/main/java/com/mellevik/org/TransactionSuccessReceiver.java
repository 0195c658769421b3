/*
 * Shows the result of one wallet transaction passed in the launching intent, in either a sent or a
 * received layout. onCreate must run getExtras, then init, then setData: getExtras loads the
 * transaction, init binds the views and the database helper, and setData reads all of these.
 * setData turns the transaction's string amounts into numbers, works out the fiat figures from the
 * per-coin value, and fills the labels for the "Sender" or "Receiver" type. Any failure while
 * filling the screen closes it, and the close icon closes it too.
 */
package com.mellevik.org;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.model.Profile;
import com.mellevik.org.model.Transaction;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

import java.util.regex.Pattern;

public class TransactionSuccessReceiver extends AppCompatActivity implements View.OnClickListener, ExtrasKey {

    /**
     * Activity context kept for init, which gets the database helper with it.
     */
    private Context mContext;
    private ImageView iv_close;
    private TextView tv_congratulations, tv_purchased_plan, tv_payment_completed , tv_transaction, tv_coin_value, tv_letcoin_accounttype,
            tv_letcoin_typeofacc, tv_addressname, tv_total_amount, tv_total_amountvalue, tv_total_coins_desc, tv_total_coins, tv_thankyou;


    /**
     * Regular typeface applied to every label in init, with bold added on the value labels.
     */
    private Typeface mRegular;
    private MellevikDbHelper dbHelper;
    /**
     * Master profile read in onCreate; setData uses only its token rate.
     */
    private Profile profile;
    /**
     * Transaction from the "data" extra; it stays null when the intent has no extras, and setData
     * then throws and finishes.
     */
    private Transaction transaction;
    private TextView tv_calcualtedtokens,tv_letcoin_value;





    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // Done before the layout is set, so the screen's contents are covered from the start.
        Util.disableScreenshot(this);
        setContentView(R.layout.activity_trans_dialog);
        try {
            mContext = this;
            mRegular = Util.getRegular(this);
            // Loaded before setData runs, because the token rate comes from this profile and not
            // from the transaction.
            profile = MellevikApplication.getDBInstance().getMasterProfile();

            getExtras();
            init();

            // Must come after init: setData uses dbHelper and the text views that init assigns.
            setData();
        } catch (Exception e) {
            // An exception here is only logged and the activity stays open, so any view filled
            // before the failure keeps its text.
            e.printStackTrace();
        }
    }

    private void getExtras() {
        try {
            if (getIntent().getExtras() != null) {

                // The transaction must be Parcelable under the "data" key; any other key leaves
                // the field null.
                transaction = getIntent().getParcelableExtra("data");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setData() {
        try {
                // All amounts arrive as strings, and any of them may be null or empty.
                String creditAmount = transaction.getCreditAmount();
                String debitAmount = transaction.getDebitAmount();
                String transFee = transaction.getTransFee();
                String evrValue = transaction.getEvrValue();
                String tokenRate = profile.getTokenRate();
                String senderName = transaction.getSenderName();
                String totalTransAmount = transaction.getTotalTransAmount();
                String curencySymbol = transaction.getCurencySymbol();
                String currentCurrencyValue = transaction.getCurrentCurrencyValue();
                String fromFaitCurrency = transaction.getFromFaitCurrency();
                // A current currency value, when present, replaces the stored per-coin value for
                // every fiat figure below.
                if (currentCurrencyValue != null && !TextUtils.isEmpty(currentCurrencyValue)) {
                    evrValue = currentCurrencyValue;
                }
                if (curencySymbol != null && !TextUtils.isEmpty(curencySymbol)) {

                }
                // Every value starts at 0, so a null or empty string counts as zero rather than
                // failing.
                double doubleDebitAmount = 0, doubleCredingAmount = 0, doubleTansFee = 0, doubleTokenRate = 0, doubleEvrValue = 0;
                // Thousands separators are dropped before parsing, so "1,250.5" becomes 1250.5. A
                // string that still fails to parse throws NumberFormatException, which finishes
                // the activity.
                if (debitAmount!=null && !TextUtils.isEmpty(debitAmount))
                    doubleDebitAmount = Double.parseDouble(debitAmount.contains(",") ? debitAmount.replaceAll(",", "") : debitAmount);

                if (creditAmount!=null && !TextUtils.isEmpty(creditAmount))
                    doubleCredingAmount = Double.parseDouble(creditAmount.contains(",") ? creditAmount.replaceAll(",", "") : creditAmount);

                if (transFee!=null && !TextUtils.isEmpty(transFee))
                    doubleTansFee = Double.parseDouble(transFee.contains(",") ? transFee.replaceAll(",", "") : transFee);

                if (tokenRate!=null && !TextUtils.isEmpty(tokenRate))
                    doubleTokenRate = Double.parseDouble(tokenRate.contains(",") ? tokenRate.replaceAll(",", "") : tokenRate);

                if (evrValue != null && !TextUtils.isEmpty(evrValue))
                    doubleEvrValue = Double.parseDouble(evrValue.contains(",") ? evrValue.replaceAll(",", "") : evrValue);
/////sending amount means debit amount............
                double withoutfees = doubleDebitAmount - doubleTansFee;
                // Example with credit 50, fee 2 and a per-coin value of 0.25: calTotal is 48 and
                // calToatlSend is 12.
                double calTotal = doubleCredingAmount - doubleTansFee;
                double calevr = (doubleDebitAmount * doubleTokenRate);
                // Example with debit 100, fee 2 and value 0.25: withoutfees is 98,
                // caldebitFaitFees is 24.5 and caltransFee is 0.5.
                double caldebitFaitFees = (withoutfees * doubleEvrValue);
                double calToatlSend = (calTotal * doubleEvrValue);
                double caltransFee = doubleTansFee * doubleEvrValue;
                String transType = transaction.getTransType();
                String mesgType = transaction.getMesgType();
                // Looks up a stored wallet name for the sender; the received branch shows it in
                // place of the raw sender name when it is not blank.
                String addressName = dbHelper.getAddressColumn("userwalletname", senderName, "");
                ///Put to at sending and from at received
                String htmlMesg = transaction.getHtmlMesg();
                // Keeps the text before the first "to", or before "from" when no "to" occurs. The
                // match is on whole words only, not on any substring. A null htmlMesg throws, which
                // finishes the activity.
                String toorFrom = "";
                if (Pattern.compile("\\bto\\b").matcher(htmlMesg).find())
                    toorFrom = htmlMesg.split("\\bto\\b")[0];
                else
                    toorFrom = htmlMesg.split("\\bfrom\\b")[0];
                    ///sending transaction
                if (transType.equalsIgnoreCase("Sender")) {

                    tv_congratulations.setText(getString(R.string.successfully));
                    tv_letcoin_accounttype.setText(getString(R.string.credited_to));
                    tv_purchased_plan.setText(Html.fromHtml(toorFrom));
                    // Splits the debit into its net part and the fee, e.g. "(98 EVR + 2…)" for
                    // debit 100 and fee 2. The fee is shown as the raw string, not as the parsed
                    // number.
                    tv_calcualtedtokens.setText("(" + Util.formatDecimalValue(withoutfees) + " EVR" + " + " + transFee + getString(R.string.feee) + ")");
                    // Shows the parsed double, so 100 appears as "100.0 EVR".
                    tv_total_coins.setText(doubleDebitAmount + " EVR");
                    // Shows the value string exactly as received, commas included, unlike the
                    // received branch, which formats the parsed number.
                    tv_coin_value.setText(evrValue + " " + fromFaitCurrency);
                    tv_letcoin_typeofacc.setText("" + senderName);
                    // The fiat total is debit times rate, the debit already including the fee. With
                    // debit 100, rate 0.25 and fee 2 it gives 25.00.
                    tv_total_amountvalue.setText(Util.formatTwoDecimalValue(doubleDebitAmount * doubleEvrValue) + " " + fromFaitCurrency);
                    tv_transaction.setText("" + calevr);

                    // Shows the fiat net and the fiat fee, e.g. "(24.5 … + 0.5 …)" for debit 100,
                    // fee 2 and value 0.25.
                    tv_transaction.setText("(" + Util.formatDecimalValue(caldebitFaitFees) + " " + fromFaitCurrency + " + " + Util.formatDecimalValue(caltransFee) + " " + fromFaitCurrency + ")");
                }
                ///Received transaction
                else if (transType.equalsIgnoreCase("Receiver")) {
                    // Fiat worth of the full credit, fee included. Credit 50 at 0.25 gives 12.5.
                    double amtEquity = doubleCredingAmount * doubleEvrValue;
                    // A message type of "Account Information" marks a credit from the admin. It
                    // gets its own heading and sender label, and the wallet-name lookup is
                    // skipped.
                    if (mesgType.equalsIgnoreCase("Account Information")) {
                       ///received from admin
                        tv_congratulations.setText(getString(R.string.congratulation));
                        tv_payment_completed.setVisibility(View.VISIBLE);
                        tv_letcoin_accounttype.setText(getString(R.string.received_from));
                        tv_purchased_plan.setText(getString(R.string.youhaverecived)+" "+doubleCredingAmount+" EVR");
                        tv_letcoin_typeofacc.setText(getString(R.string.admin_transfer));
                    } else {
                        tv_congratulations.setText("Mellevik");
                        tv_letcoin_accounttype.setText(getString(R.string.received_from));
                        tv_purchased_plan.setText(Html.fromHtml(toorFrom));
                        // Exactly one of the two sender labels is visible, so the view left over
                        // from a layout default cannot show as well.
                        if (addressName != null && !TextUtils.isEmpty(addressName)) {
                            tv_addressname.setVisibility(View.VISIBLE);
                            tv_letcoin_typeofacc.setVisibility(View.GONE);
                            tv_addressname.setText(addressName);
                        } else {
                            tv_letcoin_typeofacc.setVisibility(View.VISIBLE);
                            tv_addressname.setVisibility(View.GONE);
                            tv_letcoin_typeofacc.setText("" + senderName);
                        }
                    }
                    // Net coins after the fee, e.g. "(48 EVR)" for credit 50 and fee 2.
                    tv_calcualtedtokens.setText("(" + Util.formatDecimalValue(calTotal) + " EVR)");
                    tv_total_coins.setText(doubleCredingAmount + " EVR");
                    tv_coin_value.setText(Util.formatTwoDecimalValue(doubleEvrValue) + " " + fromFaitCurrency);
                    tv_total_amountvalue.setText(Util.formatTwoDecimalValue(amtEquity) + " " + fromFaitCurrency);
                    // Unlike the sent form, the fiat net and the fiat fee are joined without a
                    // "+", e.g. "(12 … 0.5 …)".
                    tv_transaction.setText("(" + Util.formatDecimalValue(calToatlSend) + " " + fromFaitCurrency + " " + Util.formatDecimalValue(caltransFee) + " " + fromFaitCurrency + ")");

                }
        } catch (Exception e) {
            e.printStackTrace();
           // Any parse, null or lookup failure closes the screen rather than leaving it half
           // filled.
           finish();
        }
    }

    /**
     * Assigns dbHelper and every label setData writes to. If a view is missing, the exception
     * stops the binding at that point, and setData later hits a null and finishes.
     */
    private void init() {
        try {
            dbHelper = MellevikDbHelper.getInstance(mContext);
            iv_close = (ImageView) findViewById(R.id.iv_close);
            iv_close.setOnClickListener(this);

            tv_congratulations = (TextView) findViewById(R.id.tv_congratulations);
            tv_congratulations.setTypeface(mRegular);

            tv_payment_completed = (TextView) findViewById(R.id.tv_payment_completed);
            tv_payment_completed.setTypeface(mRegular, Typeface.BOLD);

            tv_purchased_plan = (TextView) findViewById(R.id.tv_purchased_plan);
            tv_purchased_plan.setTypeface(mRegular);

            // This label is bound and styled here, but setData never writes to it.
            tv_letcoin_value = (TextView) findViewById(R.id.tv_letcoin_value);
            tv_letcoin_value.setTypeface(mRegular);

            tv_transaction = (TextView) findViewById(R.id.tv_transaction);
            tv_transaction.setTypeface(mRegular);

            tv_coin_value = (TextView) findViewById(R.id.tv_coin_value);
            tv_coin_value.setTypeface(mRegular, Typeface.BOLD);

            tv_letcoin_accounttype = (TextView) findViewById(R.id.tv_letcoin_accounttype);
            tv_letcoin_accounttype.setTypeface(mRegular);

            tv_letcoin_typeofacc = (TextView) findViewById(R.id.tv_letcoin_typeofacc);
            tv_letcoin_typeofacc.setTypeface(mRegular, Typeface.BOLD);

            tv_total_amount = (TextView) findViewById(R.id.tv_total_amount);
            tv_total_amount.setTypeface(mRegular);

            tv_total_amountvalue = (TextView) findViewById(R.id.tv_total_amountvalue);
            tv_total_amountvalue.setTypeface(mRegular, Typeface.BOLD);

            tv_total_coins_desc = (TextView) findViewById(R.id.tv_total_coins_desc);
            tv_total_coins_desc.setTypeface(mRegular);

            tv_total_coins = (TextView) findViewById(R.id.tv_total_coins);
            tv_total_coins.setTypeface(mRegular, Typeface.BOLD);

            tv_thankyou = (TextView) findViewById(R.id.tv_thankyou);
            tv_thankyou.setTypeface(mRegular);

            tv_calcualtedtokens = (TextView) findViewById(R.id.tv_calcualtedtokens);
            tv_calcualtedtokens.setTypeface(mRegular);

            tv_addressname = (TextView) findViewById(R.id.tv_addressname);
            tv_addressname.setTypeface(mRegular);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            finish();
        }
    }

}
