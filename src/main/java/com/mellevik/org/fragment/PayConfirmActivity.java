/*
 * Shows a confirmation screen for an outgoing coin payment and, on confirm, checks it and forwards
 * it to a fingerprint or six-digit PIN screen. onCreate must run init, getExtras and setValues in
 * that order. init binds the views and the database helper, getExtras reads the pending
 * Transaction, fee and currency from the intent, and setValues works out the fee and totals and
 * fills the labels. The Send button calls verify, which checks network, recipient, amount and
 * balance before starting the authorisation screen with request code 999. onActivityResult then
 * hands that screen's outcome to this screen's caller and closes it.
 */
package com.mellevik.org.fragment;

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

import com.mellevik.org.MellevikApplication;
import com.mellevik.org.R;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.dialog.AlertDialogCallback;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.model.Profile;
import com.mellevik.org.model.Transaction;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

/**
 * Handles its own clicks for Send, cancel and the back row through onClick.
 */
public class PayConfirmActivity extends AppCompatActivity implements View.OnClickListener, ExtrasKey {
	private Context mContext;
	private TextView tv_from, tv_senderadress, tv_to, tv_receiver_adress, tv_amount, tv_total_amount,
			tv_fee, tv_amount_fee, tv_totalamount_value, tv_total, tv_total_value,tv_change_fee;
	private LinearLayout ll_userdetails,ll_email,ll_address,ll_trans,ll_invoice,ll_mblno;
	private Button btnSend;
	private MellevikDbHelper dbHelper;
	/**
	 * Pending payment read from the "sendAddress" extra. Its getEvrAddress holds the recipient
	 * address for every coin type, and verify forwards the object to the authorisation screen.
	 */
	private Transaction sendAddress;
	/**
	 * tEVR and tUSD hold the totals with fee, stored as unformatted numbers turned to strings by
	 * setValues. setValues also overwrites usdvalue with its formatted value before verify
	 * forwards it.
	 */
	private String usdvalue, tEVR, tUSD,destinationTag;
	/**
	 * Coin code shown next to amounts and used to pick the EVR-only balance rules. It stays "EVR"
	 * when no "cType" extra arrives.
	 */
	private String mType="EVR";
	private TransparentProgressDialog dialog;
	private Typeface  msemibold, mRegular,mmedium;
	private TextView tv_name, tv_mblno, tv_email, tv_cancel,tv_names,tv_mbls,tv_emils,tv_invoice,tv_invoice_value
			,tv_add,tv_address,tv_trans,tv_transNotes;
	/**
	 * Loaded from the "fingerTransSetting" preference in init. onCreate can only turn it off, and
	 * verify uses it to choose between the fingerprint and PIN screens.
	 */
	private boolean isTransFinger;
	private String mTransFee;
	/**
	 * Fee as a percentage of the amount, not an absolute value. mTransFee is a separate string
	 * extra that is only forwarded.
	 */
	private double transFee;
	private CurrencyType currencyType ;
	private Profile profile;
	private AppAlertDialog appAlertDialog;
	private String walletName;
	private boolean isFromAddress;
	private AlertDialogCallback alertDialogCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.disableScreenshot(this);
		setContentView(R.layout.activity_payconfirm);
		try {
			// mContext must be set before init, which passes it to every helper call.
			mContext = this;
			init();
			getExtras();
			setValues();
			// The fingerprint path is kept only when the API level is at least M, hardware exists
			// and a fingerprint is enrolled. Each failing case clears the flag and writes false
			// back to the preference, so later screens see it off too. A passing check leaves
			// whatever init loaded.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				FingerprintManager fingerprintManager = (FingerprintManager)getSystemService(Context.FINGERPRINT_SERVICE);
				if (fingerprintManager == null){
					isTransFinger = false;
					Util.saveBooleanValueInPrefrences(mContext, "fingerTransSetting",isTransFinger);
				}else{
					if (!fingerprintManager.isHardwareDetected()){
						isTransFinger = false;
						Util.saveBooleanValueInPrefrences(mContext, "fingerTransSetting",isTransFinger);
					}else{
						if (!fingerprintManager.hasEnrolledFingerprints()){
							isTransFinger = false;
							Util.saveBooleanValueInPrefrences(mContext, "fingerTransSetting",isTransFinger);
						}
					}
				}
			}else{
				isTransFinger = false;
				Util.saveBooleanValueInPrefrences(mContext, "fingerTransSetting",isTransFinger);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void getExtras() {
		try{
			// The master profile is read here so verify can compare its Ethereum address with the
			// recipient. verify reloads it if it is still null.
			profile = dbHelper.getMasterProfile();
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				sendAddress = extras.getParcelable("sendAddress");
				usdvalue = extras.getString("usdvalue");
				mTransFee = extras.getString("mtransFee");
				transFee = extras.getDouble("transFee");
				// currencyType stays null without "cType", and setValues reads it on its first
				// line. In that case the outer catch ends setValues before any label is filled.
				if (extras.containsKey("cType")) {
						currencyType = extras.getParcelable("cType");
						mType = currencyType.getType();
						walletName = currencyType.getName();
				}
				if (extras.containsKey("isFromAddress")){
					isFromAddress = extras.getBoolean("isFromAddress");
				}

				if (extras.containsKey("destinationTag")){
					destinationTag = extras.getString("destinationTag");
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private void setValues() {
		try {
			int isERC20 = currencyType.getIsERC20();

			// Default sender label. It is replaced by a label built from the my and wallets string
			// resources around the upper-cased wallet name when a wallet name came with the
			// currency.
			tv_senderadress.setText(Util.getStringResourceByName(mContext, R.string.my_mellevik_wallet));
			if (walletName != null && !TextUtils.isEmpty(walletName)) {
				tv_senderadress.setText(getString(R.string.my) + " " + walletName.toUpperCase()
						+ " " + getString(R.string.wallets));
			}

			tv_receiver_adress.setText(sendAddress.getEvrAddress());
			String evrvalue = sendAddress.getDebitAmount();
			double evrAmount = 0, usdAmount = 0;
			try {
				// Commas are removed as grouping separators before parsing, so "1,250.5" becomes
				// 1250.5. A null or unparseable amount throws into the inner catch and leaves the
				// amount, fee and total labels as the layout has them.
				if (evrvalue!=null && evrvalue.contains(",")) {
					evrvalue = evrvalue.replaceAll(",", "");
				}
				evrAmount = Double.parseDouble(evrvalue);
				String tranAmount = Util.formatDecimalValue(evrAmount);
				if (usdvalue!=null && usdvalue.contains(",")) {
					usdvalue = usdvalue.replaceAll(",", "");
				}
				usdAmount = Double.parseDouble(usdvalue);
				usdvalue = Util.formatDecimalValue(usdAmount);

				// The fee is transFee percent of the amount, in the coin and in fiat, as the form
				// and the PIN screen reckon it. For example, amount 10 and fee 1.5 give a fee of
				// 0.15 and tEVR "10.15". The value is stored unformatted, as String.valueOf returns it.
				double evrFee = evrAmount * this.transFee / 100, fiatFee = usdAmount * this.transFee / 100;
				String transFee = Util.formatDecimalValue(evrFee), usdFee = Util.formatDecimalValue(fiatFee);
				double totalEvr = evrAmount + evrFee;
				tEVR = String.valueOf(totalEvr);
				double totalUSD = usdAmount + fiatFee;
				tUSD = String.valueOf(totalUSD);

				// The amount line shows the coin amount with the fiat amount below it in
				// parentheses. Both are formatted by Util.formatDecimalValue and labelled with the
				// sender's fiat currency code.
				tv_total_amount.setText(tranAmount + " " + mType + "\n" + "(" + usdvalue + " " + sendAddress.getFromFaitCurrency() + ")");
				tv_amount_fee.setText(transFee + " " + mType + " (" + usdFee + " " + sendAddress.getFromFaitCurrency() + ") ");
				tv_totalamount_value.setText(Util.formatDecimalValue(totalEvr) + " " + currencyType.getType());
				tv_total_value.setText("(" + Util.formatDecimalValue(totalUSD) + " " + sendAddress.getFromFaitCurrency() + ")");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Each optional recipient detail row is made visible only when its value is non-empty.
			// Otherwise the row keeps the visibility the layout gives it.
			try {
				String name = sendAddress.getName();
				if (name != null && !TextUtils.isEmpty(name)) {
					tv_name.setText(name);
					ll_userdetails.setVisibility(View.VISIBLE);
				}


				String mbl = sendAddress.getMobileNo();
				if (mbl!=null && !TextUtils.isEmpty(mbl)) {
					ll_mblno.setVisibility(View.VISIBLE);
					try {
						// Masks all but the first three and last three characters: "9876543210"
						// gives the substring "6543" and displays "987 - xxxxxxx210". For numbers
						// shorter than six characters, substring throws and the number is shown
						// unmasked.
						String subString = mbl.substring(3, mbl.length() - 3);
						mbl = mbl.replace(subString, " - xxxxxxx");
					} catch (Exception e) {
						e.printStackTrace();
					}
					tv_mblno.setText(mbl);
				}


				String email = sendAddress.getEmail();
				if (email!=null && !TextUtils.isEmpty(email)) {
					tv_email.setText(email);
					ll_email.setVisibility(View.VISIBLE);
				}

				String transNotes = sendAddress.getTransactionNote();
				if (transNotes!=null && !TextUtils.isEmpty(transNotes)){
					ll_trans.setVisibility(View.VISIBLE);
					tv_transNotes.setText(transNotes);
				}

				String invoice = sendAddress.getRecipientInvoice();
				if (invoice!=null && !TextUtils.isEmpty(invoice)){
					ll_invoice.setVisibility(View.VISIBLE);
					tv_invoice_value.setText(invoice);
				}
				String address = sendAddress.getRecipientAddress();
				if (address!=null && !TextUtils.isEmpty(address)){
					ll_address.setVisibility(View.VISIBLE);
					tv_address.setText(address);
				}
				String fee = currencyType.getTransFee();

				// Every branch leaves tv_change_fee hidden and differs only in the text and size
				// it sets. ERC20 tokens, other non-EVR coins and EVR with a fee string each get
				// their own text.
				if (mType !=null && !mType.equalsIgnoreCase("evr")){
					if (isERC20 == 1){
						tv_change_fee.setTextSize(12);
						tv_change_fee.setVisibility(View.GONE);
						String isERC20FEE = getString(R.string.fee_iserc20);
						tv_change_fee.setText(isERC20FEE);
					}else{
						tv_change_fee.setVisibility(View.GONE);
						String transfee = getString(R.string.trans_fee_update);
						tv_change_fee.setText(transfee);
					}

				}else{
					if (fee!=null && !TextUtils.isEmpty(fee)){
						tv_change_fee.setVisibility(View.GONE);
						tv_change_fee.setText(fee+" "+Util.getStringResourceByName(mContext, R.string.will_deducted));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init() {
		try {
			// Reads the stored fingerprint preference first, which onCreate may then override.
			isTransFinger = Util.getBooleanValuePreferences(mContext, "fingerTransSetting");
			// dbHelper must be set here because getExtras uses it right after.
			dbHelper = MellevikApplication.getDBInstance();
			appAlertDialog = new AppAlertDialog(mContext);
			msemibold = Util.getSemiBold(mContext);
			mRegular = Util.getRegular(mContext);
			mmedium = Util.getMedium(mContext);

			TextView tv = (TextView) findViewById(R.id.tv_title);
			String title = Util.getStringResourceByName(mContext, R.string.confirm_payment);
			tv.setText(title);
			tv.setTypeface(msemibold);

			View lnr_back = findViewById(R.id.ll_home);
			lnr_back.setOnClickListener(this);

			tv_from = (TextView) findViewById(R.id.tv_from);
			tv_from.setTypeface(mRegular);

			tv_senderadress = (TextView) findViewById(R.id.tv_senderadress);
			tv_senderadress.setTypeface(mRegular, Typeface.BOLD);

			tv_to = (TextView) findViewById(R.id.tv_to);
			tv_to.setTypeface(mRegular);

			tv_receiver_adress = (TextView) findViewById(R.id.tv_receiver_adress);
			tv_receiver_adress.setTypeface(mRegular, Typeface.BOLD);

			tv_amount = (TextView) findViewById(R.id.tv_amount);
			tv_amount.setTypeface(mRegular);

			tv_total_amount = (TextView) findViewById(R.id.tv_total_amount);
			tv_total_amount.setTypeface(mRegular, Typeface.BOLD);

			tv_fee = (TextView) findViewById(R.id.tv_fee);
			tv_fee.setTypeface(mRegular);

			tv_amount_fee = (TextView) findViewById(R.id.tv_amount_fee);
			tv_amount_fee.setTypeface(mRegular, Typeface.BOLD);

			tv_change_fee = (TextView) findViewById(R.id.tv_change_fee);
			tv_change_fee.setTypeface(mRegular);

			tv_totalamount_value = (TextView) findViewById(R.id.tv_totalamount_value);
			tv_totalamount_value.setTypeface(mRegular, Typeface.BOLD);

			tv_total = (TextView) findViewById(R.id.tv_total);
			tv_total.setTypeface(mRegular, Typeface.BOLD);

			tv_total_value = (TextView) findViewById(R.id.tv_total_value);
			tv_total_value.setTypeface(mRegular, Typeface.BOLD);


			btnSend = (Button) findViewById(R.id.btnSend);
			btnSend.setTypeface(msemibold);
			btnSend.setOnClickListener(this);

			tv_name = (TextView) findViewById(R.id.tv_name);
			tv_name.setTypeface(mRegular,Typeface.BOLD);

			tv_mblno = (TextView) findViewById(R.id.tv_mbl);
			tv_mblno.setTypeface(mRegular,Typeface.BOLD);

			tv_email = (TextView) findViewById(R.id.tv_email);
			tv_email.setTypeface(mRegular,Typeface.BOLD);

			ll_userdetails = (LinearLayout) findViewById(R.id.ll_userdetails);
			ll_email = (LinearLayout) findViewById(R.id.ll_email);

			tv_cancel = (TextView) findViewById(R.id.tv_cancel);
			tv_cancel.setTypeface(mRegular,Typeface.BOLD);
			tv_cancel.setOnClickListener(this);

			tv_names = (TextView) findViewById(R.id.tv_names);
			tv_names.setTypeface(mRegular);

			tv_mbls = (TextView) findViewById(R.id.tv_mbls);
			tv_mbls.setTypeface(mRegular);

			tv_emils = (TextView) findViewById(R.id.tv_emils);
			tv_emils.setTypeface(mRegular);

			tv_invoice = (TextView) findViewById(R.id.tv_invoice);
			tv_invoice.setTypeface(mRegular);

			tv_invoice_value = (TextView) findViewById(R.id.tv_invoice_value);
			tv_invoice_value.setTypeface(mRegular,Typeface.BOLD);

			tv_add = (TextView) findViewById(R.id.tv_add);
			tv_add.setTypeface(mRegular);

			tv_address = (TextView) findViewById(R.id.tv_address);
			tv_address.setTypeface(mRegular,Typeface.BOLD);

			tv_trans = (TextView) findViewById(R.id.tv_trans);
			tv_trans.setTypeface(mRegular);

			tv_transNotes = (TextView) findViewById(R.id.tv_transNotes);
			tv_transNotes.setTypeface(mRegular,Typeface.BOLD);

			ll_address = (LinearLayout) findViewById(R.id.ll_address);
			ll_trans = (LinearLayout) findViewById(R.id.ll_trans);
			ll_invoice = (LinearLayout) findViewById(R.id.ll_invoice);
			ll_mblno = (LinearLayout) findViewById(R.id.ll_mblno);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		// Cancel and the home row both close the screen without setting a result, so the caller
		// receives RESULT_CANCELED.
		switch (view.getId()) {
			case R.id.btnSend:
				verify();
				break;
			case R.id.tv_cancel:
				finish();
				break;
			case R.id.ll_home:
				finish();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Request code 1112 hands its result code straight back to the caller. Request code
			// 999 relays only a RESULT_OK and passes "invalid" along only when the child set it; a
			// cancelled pay screen leaves this screen open.
			if (requestCode == 1112) {
				setResult(resultCode);
				finish();
			} else if (requestCode == 999 && resultCode == RESULT_OK) {
				Intent iintent = new Intent();
				if (data!=null && data.hasExtra("invalid")) {
					iintent.putExtra("invalid", true);
					setResult(RESULT_OK, iintent);
					finish();
				} else {
					setResult(RESULT_OK, iintent);
					finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Dismisses only a dialog that is showing and ignores null.
	 */
	private void dismissAlertDialog(AlertDialogCallback alertDialogCallback){
		if (alertDialogCallback !=null && alertDialogCallback.isShowing()){
			alertDialogCallback.dismiss();
		}
	}
	/**
	 * Closes any earlier progress dialog first, so at most one is on screen.
	 */
	private void showProgress(String msg) {
		dismissProgress();
		dialog = new TransparentProgressDialog(mContext, msg,false);
		dialog.show();
	}

	/**
	 * Clears the reference after dismissing, so a repeat call does nothing and showProgress always
	 * builds a new dialog.
	 */
	private void dismissProgress() {
		if (null != dialog) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dialogs still showing are closed when the activity is destroyed, so they do not outlive
		// its window.
		dismissProgress();
		dismissAlertDialog(alertDialogCallback);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void verify() {
		try {
			// The checks run in order. Each failing check shows an alert and returns without
			// starting any screen.
			if (!Util.isNetworkAvailable(mContext)) {
				String nonet = Util.getStringResourceByName(mContext, R.string.nointernet);
				appAlertDialog.show(nonet);
				return;
			}


			Util.getDecryptValuePreferences(mContext, "sixPin");
			// getExtras may have failed to load the profile, so it is fetched again before its
			// address is read.
			if (profile == null){
				profile = dbHelper.getMasterProfile();
			}
			String myEthAddress = profile.getEthAddress();
			String myEvrAddress = sendAddress.getEvrAddress();
			String debitAmount = sendAddress.getDebitAmount();
			if (debitAmount!=null && debitAmount.contains(",")){
				debitAmount = debitAmount.replaceAll(",","");
			}
			// For every coin except XRP, sending to the wallet's own Ethereum address is refused.
			// The comparison is exact and case-sensitive.
			if (!mType.equalsIgnoreCase("XRP")) {
				if (myEthAddress != null && !TextUtils.isEmpty(myEthAddress)) {
					if (myEthAddress.equals(myEvrAddress)) {
						String msg = Util.getStringResourceByName(mContext, R.string.unable_to_send);
						appAlertDialog.show(msg);
						return;
					}
				}
			}
			try {
				// Any parse failure in this block, such as a null amount or balance, prints the
				// trace and returns, so no authorisation screen opens.
				double tranAmount = Double.parseDouble(debitAmount);
				if (tranAmount<=0){
					String msg = Util.getStringResourceByName(mContext, R.string.plz_send_tokens);
					appAlertDialog.show(msg);
					return;
				}

				if (mType !=null && mType.equalsIgnoreCase("evr")) {
					String actualBalance = currencyType.getBalance();
					if (actualBalance!=null && actualBalance.contains(",")){
						actualBalance = actualBalance.replaceAll(",","");
					}
					double balance = Double.parseDouble(actualBalance);

					// For EVR the fee is added to the cost: amount 60 at 1.5 percent costs 60.9,
					// which a balance of 100 covers.
					double transfees = transFee * tranAmount / 100;
					double totalCost =  tranAmount + transfees;
					if (balance <=0 || balance < totalCost){
						String msg = Util.getStringResourceByName(mContext, R.string.insufficient_funds);
						appAlertDialog.show(msg);
						return;
					}

					String totalBlockedTokens = profile.getTotalBlockedTokens();
					if (totalBlockedTokens !=null &&!TextUtils.isEmpty(totalBlockedTokens)){
						if (totalBlockedTokens.contains(",")){
							totalBlockedTokens = totalBlockedTokens.replaceAll(",","");
						}
						double totalLockTokens = Double.parseDouble(totalBlockedTokens);
						if (totalLockTokens > 0){
							// Locked tokens cannot be spent. With balance 100 and 30 locked, 70 is
							// free, so a cost of 60.9 passes while amount 70 (cost 71.05) is
							// refused. A lock at or above the balance leaves 0 free.
							if (totalCost > (balance > totalLockTokens ? balance - totalLockTokens : 0)){
								String msg = Util.getStringResourceByName(mContext, R.string.sorry_unable_make) + " " + profile.getTotalBlockedTokens() + " " + Util.getStringResourceByName(mContext, R.string.locked_tokens);
								appAlertDialog.show(msg);
								return;
							}
						}
					}
				}else{
					// Other coins compare the balance with the amount alone, without adding the
					// fee.
					if (currencyType!=null) {
						String balance = currencyType.getBalance();
						if (balance != null && balance.contains(",")) {
							balance = balance.replaceAll(",", "");
						}
						double cBalance = Double.parseDouble(balance);
						if (cBalance <= 0 || cBalance < tranAmount) {
							String msg = Util.getStringResourceByName(mContext, R.string.insufficient_funds);
							appAlertDialog.show(msg);
							return;
						}
					}
				}
			}catch (Exception e){
				e.printStackTrace();
				return;
			}

			Intent intent;
			// isTransFinger selects the fingerprint screen, otherwise the six-digit PIN screen
			// opens. Both receive the same extras.
			if (isTransFinger){
				intent = new Intent(mContext, FingerPayActivity.class);
			}else{
				intent = new Intent(mContext, PaySixdigitActivity.class);
			}

			// These extras repeat the ones getExtras read, plus the tEVR and tUSD totals from
			// setValues. cType is added only when present.
			intent.putExtra("sendAddress", sendAddress);
			intent.putExtra("usdvalue", usdvalue);
			intent.putExtra("mtransFee", mTransFee);
			intent.putExtra("tEVR", tEVR);
			intent.putExtra("tUSD", tUSD);
			intent.putExtra("transFee", transFee);
			intent.putExtra("isFromAddress", isFromAddress);
			intent.putExtra("destinationTag", destinationTag);
			if (currencyType != null) {
				intent.putExtra("cType", currencyType);
			}
			// Request code 999 routes the outcome to the second branch of onActivityResult.
			startActivityForResult(intent, 999);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
