/*
 * Shows a details popup for one crypto transaction, passed in the launching intent as a parcelable
 * under the key "cryptoBal". onCreate blocks screenshots, loads the layout, then calls getExtras,
 * init and setData in that order, because setData reads the notification object and needs the
 * views and database helper already bound. setData turns the comma-grouped amount strings into
 * doubles, loads the coin logo with Glide and looks up a saved wallet name for the address. It
 * then picks titles and a fiat total from the coin code and the transaction type. Any exception
 * inside setData closes the screen, while failures in the earlier steps are only printed.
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

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.model.LoginNotif;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideApp;

import java.util.regex.Pattern;

/**
 * The activity is its own click listener, so the close icon is handled by onClick.
 */
public class TransactionCryptoPopup extends AppCompatActivity implements View.OnClickListener,ExtrasKey{
    private Context mContext;
    private ImageView iv_close;
    private TextView tv_congratulations;
    private TextView tv_payment_completed;
    private TextView tv_purchased_plan;
    private TextView tv_letcoin_value;
    private TextView tv_transaction;
    private TextView tv_coin_value;
    private TextView tv_letcoin_accounttype;
    private TextView tv_letcoin_typeofacc;
    private TextView tv_total_amount;
    private TextView tv_total_amountvalue;
    private TextView tv_total_coins_desc;
    private TextView tv_total_coins;
    private TextView tv_thankyou;
    private TextView tv_calcualtedtokens;
    private ImageView iv_logo;
    private TextView tv_addressname;
    /**
     * Used only to look up a stored wallet name for the transaction's address and coin code.
     */
    private MellevikDbHelper dbHelper;
    private Typeface mRegular;
    /**
     * Stays null when the intent has no extras; setData's first call on it then throws and the
     * activity finishes.
     */
    private LoginNotif loginNotif;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.disableScreenshot(this);
        setContentView(R.layout.activity_trans_dialog);
        // getExtras and init catch their own exceptions, so this catch mainly covers the typeface
        // lookup and keeps later steps from running after it fails.
        try{
            mContext=this;
            mRegular=Util.getRegular(this);
            getExtras();
            init();
            setData();

        }catch (Exception e){
            e.printStackTrace();

        }

    }


    /**
     * The whole fill runs in one try: an unparsable amount, a null message or a missing loginNotif
     * stops it and finishes the activity.
     */
    private void setData(){
        try{
            String value = "";
            boolean isReceiver = false;
            String mesg=loginNotif.getMesg();
            String creditDebitAmt = loginNotif.getCreditDebitAmt();
            String address = loginNotif.getAddress();
            String careNo = loginNotif.getCareNo();
            String addressname="";

            // The column name "userwalletname" selects the label saved for this address and coin
            // code; a null or empty result later falls back to showing the raw address.
            addressname=dbHelper.getAddressColumn("userwalletname",address,careNo);
            value = loginNotif.getValue();
            final String logo = loginNotif.getCryptoLogo();
            String total_transfer_amount=loginNotif.getTotal_transfer_amount();
            String currency = loginNotif.getCurrencySymbol();
            String fromFaitCurrency = loginNotif.getFromFaitCurrency();
            if (currency != null) {
                if (!TextUtils.isEmpty(currency)) {
                }
            }
            String transType = loginNotif.getTransType();
            if(transType!=null && transType.equalsIgnoreCase("Receiver")){
                isReceiver=true;
            }

            String transaction_fee = loginNotif.getTransaction_fee();
            double transaction_fees = 0.0;
            if (transaction_fee != null && !TextUtils.isEmpty(transaction_fee)) {
                // Grouping commas are removed because Double.parseDouble rejects them, so
                // "1,250.50" becomes 1250.5.
                transaction_fee = transaction_fee.contains(",") ? transaction_fee.replaceAll(",", "") : transaction_fee;
                transaction_fees = Double.parseDouble(transaction_fee);
            }


            // A non-empty current currency value replaces the one from getValue, so that is the
            // rate used below.
            String currentCurrencyValue = loginNotif.getCurrentCurrencyValue();
            if (currentCurrencyValue != null) {
                if (!TextUtils.isEmpty(currentCurrencyValue)) {
                    value = currentCurrencyValue;
                }
            }


            if (logo != null) {
                if (!TextUtils.isEmpty(logo)) {
                    // The logo field is a file name appended to a base path stored in preferences
                    // under "coin_image_path".
                    String imageUrl = Util.getValuePreferences(mContext, "coin_image_path") + logo;

                    // Glide loads the image asynchronously at 200x200 and shows image_error if
                    // loading fails; an empty logo leaves the layout's default image.
                    GlideApp.with(mContext)
                            .asBitmap()
                            .load(imageUrl)
                             .override(200, 200)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .error(R.drawable.image_error)
                            .into(iv_logo);



                }
            }


            Util.showLog("result ETh"+mesg+"  *****    "+creditDebitAmt+"    ****  "+address+"   ***  "+careNo+"  ***"+value);



            // Stays zero for a null or empty string, which also skips the multiplication below.
            double creditDebitAmt_value=0;
            if(creditDebitAmt!=null && !TextUtils.isEmpty(creditDebitAmt)){
                creditDebitAmt_value=Double.parseDouble(creditDebitAmt.contains(",") ? creditDebitAmt.replaceAll(",", "") : creditDebitAmt);
            }

            double value_double=0.0;
            if(value!=null && !TextUtils.isEmpty(value)  ){
                value = value.contains(",") ? value.replaceAll(",", "") : value;
                value_double=Double.parseDouble(value);
            }
            if(total_transfer_amount!=null && !TextUtils.isEmpty(total_transfer_amount)){
                total_transfer_amount = total_transfer_amount.contains(",") ? total_transfer_amount.replaceAll(",", "") : total_transfer_amount;
                double total_transfer_dbl=Double.parseDouble(total_transfer_amount);
            }


            // The per-coin rate is written here before value_double is reused as a total, so this
            // line must stay above the multiplication.
            tv_coin_value.setText(Util.formatTwoDecimalValue(value_double)+" "+fromFaitCurrency);

            // Turns the rate into the fiat worth of the whole amount: a rate of 2,000.00 and an
            // amount of 0.5 give 1000.0. If either is zero, the rate itself is kept as the total.
            if(value_double>0 && creditDebitAmt_value>0){
                value_double=value_double*creditDebitAmt_value;
            }

            // A null message makes the matcher below throw, which finishes the screen.
            mesg=loginNotif.getMesg();



            // Only the part of the message before "to" / "from" is shown
            String mesg1="";
            // Splits on the first whole word "to" and keeps only what comes before it. Messages
            // without it are cut at the whole word "from" instead.
            if(Pattern.compile("\\bto\\b").matcher(mesg).find()){
                // For "Sent 0.5 ETH to wallet" the first element is "Sent 0.5 ETH ". Word
                // boundaries stop words such as "token" from matching.
                String result[]=mesg.split("\\bto\\b");
                mesg1=result[0];
            }else{
                // When "from" is also absent, split returns the whole message as its only element,
                // so mesg1 is the full text.
                String result[]=mesg.split("\\bfrom\\b");
                mesg1=result[0];
            }
            // The exact text "Account Information", in any case, marks an admin transfer. The raw
            // amount string and code are shown with fixed labels, and the address and wallet name
            // views keep their layout state.
            if(mesg.equalsIgnoreCase("Account Information")){

                tv_congratulations.setText(getString(R.string.congratulation));
                tv_payment_completed.setVisibility(View.VISIBLE);
                tv_letcoin_accounttype.setText(getString(R.string.received_from));
                tv_purchased_plan.setText(getString(R.string.youhaverecived)+" "+creditDebitAmt+" "+careNo);
                tv_letcoin_typeofacc.setText(getString(R.string.admin_transfer));
            }else{

                // A null coin code leaves the layout's title text in place.
                if(careNo!=null){
                    if(careNo.equalsIgnoreCase("BTC")){
                        tv_congratulations.setText("BitCoin");
                    }else if(careNo.equalsIgnoreCase("ETH")){
                        tv_congratulations.setText("Ethereum");
                    }else if(careNo.equalsIgnoreCase("LTC")){
                        tv_congratulations.setText("Litecoin");
                    }else{
                        tv_congratulations.setText(careNo);
                    }
                }

                tv_letcoin_accounttype.setText(getString(R.string.received_from));
                // mesg1 is parsed as HTML, so tags in the message are shown as formatting rather
                // than as text.
                tv_purchased_plan.setText(Html.fromHtml(mesg1));

                // Exactly one of the saved wallet name and the raw address is shown; the other
                // view is hidden.
                if(addressname!=null && !TextUtils.isEmpty(addressname)){
                    tv_addressname.setVisibility(View.VISIBLE);
                    tv_letcoin_typeofacc.setVisibility(View.GONE);
                    tv_addressname.setText(addressname);
                }else{
                    tv_letcoin_typeofacc.setVisibility(View.VISIBLE);
                    tv_addressname.setVisibility(View.GONE);
                    tv_letcoin_typeofacc.setText(""+address);
                }


            }

            // The parsed double is formatted here, so commas in the incoming amount string do not
            // reach this view.
            String  creditDebitAmt_valuee=Util.formatDecimalValue(creditDebitAmt_value);
            tv_total_coins.setText(creditDebitAmt_valuee+" "+careNo);
            // Three codes map to fixed labels. Any other code gets " Value" appended, as in "XRP
            // Value".
            if(careNo!=null){
                if(careNo.equalsIgnoreCase("BTC")){
                    tv_letcoin_value.setText("Bitcoin Value");
                }else if(careNo.equalsIgnoreCase("ETH")){
                    tv_letcoin_value.setText("Ethereum Value");
                }else if(careNo.equalsIgnoreCase("LTC")){
                    tv_letcoin_value.setText("LetCoin Value");
                }else{
                    tv_letcoin_value.setText(careNo+" Value");
                }
            }


            String value_valuedbl=Util.formatTwoDecimalValue(value_double);
            value_valuedbl=value_valuedbl+" "+fromFaitCurrency;
            // Receivers see the plain fiat worth. Senders see it plus the parsed fee, so a worth
            // of 1000.0 and a fee of 2.5 format the sum 1002.5.
            if (isReceiver){
                tv_total_amountvalue.setText(value_valuedbl);
            }else{
                String total_cost_fake=Util.formatTwoDecimalValue((value_double+transaction_fees));
                tv_total_amountvalue.setText(total_cost_fake+" "+fromFaitCurrency);
            }



        }catch (Exception e){
            e.printStackTrace() ;
            // On any error above, the popup is closed instead of staying on screen partly filled.
            finish();
        }
    }


    /**
     * loginNotif is read only when the intent carries extras; otherwise it keeps its null value.
     */
    private void getExtras(){
        try{
            if(getIntent().getExtras()!=null){
                loginNotif = getIntent().getParcelableExtra("cryptoBal");
            }

        }catch (Exception e){
            e.printStackTrace();

        }
    }

    /**
     * Binds every view and applies the regular typeface, bold for the value lines. It must run
     * after onCreate sets mRegular.
     */
    private void init(){
        try{
            // The helper comes from a shared getInstance call rather than being built per screen.
            dbHelper=MellevikDbHelper.getInstance(mContext);
            iv_close=findViewById(R.id.iv_close);
            iv_close.setOnClickListener(this);

            tv_congratulations=findViewById(R.id.tv_congratulations);
            tv_congratulations.setTypeface(mRegular);
            tv_payment_completed=findViewById(R.id.tv_payment_completed);
            tv_payment_completed.setTypeface(mRegular, Typeface.BOLD);
            tv_purchased_plan=findViewById(R.id.tv_purchased_plan);
            tv_purchased_plan.setTypeface(mRegular);
            tv_letcoin_value=findViewById(R.id.tv_letcoin_value);
            tv_letcoin_value.setTypeface(mRegular);
            tv_transaction=findViewById(R.id.tv_transaction);
            tv_transaction.setTypeface(mRegular);
            tv_coin_value=findViewById(R.id.tv_coin_value);
            tv_coin_value.setTypeface(mRegular, Typeface.BOLD);
            tv_letcoin_accounttype=findViewById(R.id.tv_letcoin_accounttype);
            tv_letcoin_accounttype.setTypeface(mRegular);
            tv_letcoin_typeofacc=findViewById(R.id.tv_letcoin_typeofacc);
            tv_letcoin_typeofacc.setTypeface(mRegular, Typeface.BOLD);
            tv_total_amount=findViewById(R.id.tv_total_amount);
            tv_total_amount.setTypeface(mRegular);
            tv_total_amountvalue=findViewById(R.id.tv_total_amountvalue);
            tv_total_amountvalue.setTypeface(mRegular, Typeface.BOLD);
            tv_total_coins_desc=findViewById(R.id.tv_total_coins_desc);
            tv_total_coins_desc.setTypeface(mRegular);
            tv_total_coins=findViewById(R.id.tv_total_coins);
            tv_total_coins.setTypeface(mRegular, Typeface.BOLD);
            tv_thankyou=findViewById(R.id.tv_thankyou);
            tv_thankyou.setTypeface(mRegular);
            tv_calcualtedtokens=findViewById(R.id.tv_calcualtedtokens);
            tv_calcualtedtokens.setTypeface(mRegular);
            iv_logo =  findViewById(R.id.iv_logo);
            tv_addressname=findViewById(R.id.tv_addressname);
            tv_addressname.setTypeface(mRegular);



        }catch (Exception e){
            e.printStackTrace();

        }
    }

    @Override
    public void onClick(View view) {
        // Only the close icon registers this listener, so any other id is ignored.
        int viewId=view.getId();
        if(viewId==R.id.iv_close){
            finish();
        }
    }


}
