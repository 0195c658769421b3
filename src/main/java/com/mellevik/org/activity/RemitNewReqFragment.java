/*
 * Collects a payment request (payor name and email, an amount in the wallet's currency or in a
 * fiat currency, a note and optional invoice details) and hands it as a Transaction plus a
 * Remittance to RemitConfirmActivity. onCreateView inflates the layout, reads the "ctype"
 * argument, wires the views in init, registers a local broadcast receiver, then loads wallet data
 * through getBalance and, when a base currency is enabled, the fiat list. The two amount fields
 * mirror each other through doCalculate using the shared rate in tTokenRate. Each server call
 * follows one pattern: "Session Expired" leads to getNodeAPIAuth, which stores a fresh nodeApiAuth
 * preference and re-runs the call its flags select, and "Unauthenticated." opens the login-expired
 * dialog.
 */
package com.mellevik.org.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mellevik.org.MellevikApplication;
import com.mellevik.org.LoginActivity;
import com.mellevik.org.R;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.dialog.AppSucessDialog;
import com.mellevik.org.dialog.OrangeDialog;
import com.mellevik.org.dialog.TokenExpireDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.enums.KeyboardButtonEnum;
import com.mellevik.org.fragment.AddressBookActivity;
import com.mellevik.org.fragment.TransactionSetupActivity;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.interfaces.KeyboardButtonClickedListener;
import com.mellevik.org.model.AddresBook;
import com.mellevik.org.model.Currency;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.model.Profile;
import com.mellevik.org.model.Remittance;
import com.mellevik.org.model.Transaction;
import com.mellevik.org.qrcode.MaterialBarcodeScannerBuilder;
import com.mellevik.org.qrcodescanner.ScannerActivity;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.DateUtil;
import com.mellevik.org.utils.DecimalDigitsInputFilter;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideApp;
import com.google.android.gms.vision.barcode.Barcode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own click, touch, text-watcher, spinner and keypad listener, so every
 * handler below shares the same fields. The amount fields, for example, are switched between by
 * adding and removing this same watcher instance.
 */
public class RemitNewReqFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemSelectedListener, ExtrasKey,
		KeyboardButtonClickedListener, TextWatcher, View.OnTouchListener {

	/**
	 * One receiver instance serves four local broadcast actions; it is registered in onCreateView
	 * and unregistered in onDestroyView, so every view creation is paired with exactly one
	 * unregister.
	 */
	private BroadcastReceiver notifyProfile;
	private AppAlertDialog appAlertDialog;
	private Context mContext;
	private Profile profile;
	private CurrencyType currencyType;
	private List<CurrencyType> currencyTypeList;
	private Typeface mmedium,mRegular,msemibold;
	/**
	 * Spendable balance worked out in displayProfile: the profile's tokens minus its blocked
	 * tokens, floored at 0, and reset to 0 when the tokens text cannot be parsed.
	 */
	private double mEVRBalance;
	private EditText et_address,et_amount,et_addinvoice,et_inputamt,et_walletName,et_desc;
	private EditText et_invoiceDate,et_invoiceDueDate;
	/**
	 * Built when Continue passes validation, then filled with note, name, fiat and invoice fields
	 * in startConfirmActivity and passed to the confirm screen under "sendAddress". getNameAPI
	 * writes into it too, so it must exist before that lookup runs.
	 */
	private Transaction sendAddress;
	/**
	 * Address taken from a scan result, a broadcast or the scanner screen. While isName is true,
	 * Continue and getNameAPI send this value in place of the text in et_address.
	 */
	private String barCode;
	private LinearLayout ll_securepin,ll_add,ll_addaddress;
	/**
	 * tTokenRate is the value of one unit of the wallet currency in the currency shown in
	 * tv_currency; doCalculate multiplies or divides by it. mWalletId is set by getBalance from
	 * currencyType and sent with the Remittance.
	 */
	private String tTokenRate,mWalletId,mCType;
	private String sixPin;
	private TextView tv_name,tv_eevr,tv_notes;
	/**
	 * priority is the last spinner position from onItemSelected and goes into the Transaction.
	 * isSaved is 1 only while a payee name is known, from getUserInfo or a saved address, and any
	 * edit of the address resets it to 0.
	 */
	private int priority,isSaved;
	/**
	 * Fee as a number, sent to the confirm screen under "transFee". It is filled from the
	 * "transFee" preference, from currencyType, from getBalance or from the default fiat row,
	 * whichever ran last.
	 */
	private double transFee;
	/**
	 * Summary text built by doCalculate, amount, unit and rate, for example an amount of 4 at rate
	 * 2.5 reads about "4 EVR (2.5 USD)"; it is cleared whenever either amount field is emptied.
	 */
	private String mTransFee;
	/**
	 * Invoice dates in "yyyy-MM-dd HH:mm:ss" form for the server, set by updateLabel; the fields
	 * on screen hold "dd/MM/yyyy" instead.
	 */
	private String invoiceDateString,invoiceDueDateString;
	public static final String BARCODE_KEY = "BARCODE";
	private String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9._-]+\\.+[a-zA-Z0-9._-]+";

	private Barcode barcodeResult;
	/**
	 * totalAmtEVR and totalAmtUSD are display strings from doCalculate for the confirm screen.
	 * savedName and webId come from getUserInfo and are copied into sendAddress only when isSaved
	 * is 1 or webId is non-empty.
	 */
	private String totalAmtEVR, totalAmtUSD,savedName,webId;
	/**
	 * isName switches Continue to the barCode value. isTokenRate becomes true once a fiat
	 * conversion rate has been fetched, and while it holds, getBalance and displayProfile leave
	 * tTokenRate alone so the chosen fiat rate is not replaced by the wallet's own rate.
	 */
	private boolean isFromAddress,isName,isTokenRate;
	private Dialog deactivedialog;
	private TransparentProgressDialog dialog;
	private TextView tv_currency;
	private RecyclerView rv_spinner,rv_ctypes;
	private MellevikDbHelper dbHelper;
	private Currency selectedCurrency;
	/**
	 * currencyName is the fiat code on screen, defaulting to "USD" in displayProfile. amtValue and
	 * amtValue1 hold the text typed on the app's own keypad for et_amount and et_inputamt, each
	 * built one key at a time in onKeyboardClick.
	 */
	private String currencyName,amtValue = "",amtValue1 = "";
	/**
	 * Read from the "baseCurrency" preference; 1 makes the fiat row clickable and loads the fiat
	 * list at start, 0 makes the fiat row ignore clicks.
	 */
	private int baseCurrency;
	/**
	 * True while et_amount drives the conversion and receives keypad input, false while
	 * et_inputamt does; set by the touch and click handlers on the two fields.
	 */
	private boolean everusamount;
	private OrangeDialog orangeDialog;
	private TokenExpireDialog tokenExpireDialog;
	private View rootview;
	/**
	 * Fiat rows from the last successful getCurrencyList call; replaced as a whole on each success
	 * and reused to reopen the picker without another request.
	 */
	private List<Currency> currList = new ArrayList<>();
	private AppSucessDialog appSucessDialog;
	/**
	 * invoiceDateCalendar starts at now and caps the earliest day in both date pickers;
	 * invoiceDueCalendar only seeds the due-date picker's initial day.
	 */
	private Calendar invoiceDateCalendar,invoiceDueCalendar;
	/**
	 * Set by getNameAPI from emailPattern; when true, lookup failures stop with an alert,
	 * otherwise the flow continues to the confirm screen.
	 */
	private boolean isEmail = false;


	public static RemitNewReqFragment newInstance() {
		return new RemitNewReqFragment();
	}

	/**
	 * The order matters: rootview must exist before init looks up views, and mContext before
	 * getExtras casts it to an Activity. Any exception leaves the partly built view returned as
	 * is.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		try {

			rootview = inflater.inflate(R.layout.fragment_payreq, container,
					false);

			mContext = getActivity();
			getExtras();
			init();
			// Restores the scanned barcode written by onSaveInstanceState under BARCODE_KEY after
			// a configuration change.
			if (savedInstanceState != null) {
				Barcode savedBarcode = savedInstanceState.getParcelable(BARCODE_KEY);
				if (savedBarcode != null) {
					barcodeResult = savedBarcode;
				}
			}

			notifyProfile = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					// The hasExtra checks run in order and the first match wins, so an intent
					// carrying both "sendAddress" and "name" is handled only by the sendAddress
					// branch.
					if (intent != null) {
						try {
							// A full profile replaces the field; a "tokens" intent only patches
							// tokens, price and symbol into the existing profile and is ignored
							// when no profile is loaded yet.
							if (intent.hasExtra("profile")) {
								profile = intent.getParcelableExtra("profile");
								displayProfile(profile);
							} else if (intent.hasExtra("tokens")) {
								if (profile != null) {
									Profile tempProfile = intent
											.getParcelableExtra("tokens");
									if (tempProfile != null) {
										profile.setTokens(tempProfile
												.getTokens());
										profile.setPrice(tempProfile.getPrice());
										profile.setCurrencySymbol(tempProfile
												.getCurrencySymbol());
										displayProfile(profile);
									}
								}
							}
							else if (intent.hasExtra("barcode")) {
								// A scanned address clears isName so Continue reads the field,
								// then asks the database helper whether a saved name exists for it
								// and the current wallet type.
								String barcode = intent.getStringExtra("barcode");
								if (barcode != null && !TextUtils.isEmpty(barcode)) {
									isName = false;
									et_address.setText(barcode);
									et_address.setSelection(barcode.length());
									if (intent.hasExtra("barcodeResult")) {
										barcodeResult = intent.getParcelableExtra("barcodeResult");
									}
									dbHelper.isAddressNameExists(barcode,currencyType.getType());
								}
							}
							else if (intent.hasExtra("sendAddress")) {
								// Both name cases fill the field with the same address; they
								// differ only in that a missing or empty name also resets isName
								// to false.
								sendAddress = intent.getParcelableExtra("sendAddress");
								if (sendAddress != null) {
									barCode = sendAddress.getEvrAddress();
									if (barCode != null && !TextUtils.isEmpty(barCode)){

										if (intent.hasExtra("name")){
											String name = intent.getStringExtra("name");
											if (name != null && !TextUtils.isEmpty(name)){
												et_address.setText(barCode);
												et_address.setSelection(barCode.length());
											}else {
												isName = false;
												et_address.setText(barCode);
												et_address.setSelection(barCode.length());
											}
										}else {
											isName = false;
											et_address.setText(barCode);
											et_address.setSelection(barCode.length());
										}
									}
								}
							}
							else if (intent.hasExtra("isDeActive")) {
								// Only a false flag acts here, closing the blocking deactivation
								// dialog; a true flag is left to onResume, which reads the
								// "Deactivated" preference.
								boolean isDeActive = intent.getBooleanExtra("isDeActive",false);
								if (!isDeActive){
									dismissDialog(deactivedialog);
								}
							}
							else if (intent.hasExtra("name")) {
								// Reuses barCode from an earlier intent, so this branch assumes an
								// address was delivered before the name.
								String name = intent.getStringExtra("name");
								if (name != null && !TextUtils.isEmpty(name)){
									et_address.setText(barCode);
									et_address.setSelection(barCode.length());
								}else {
									isName = false;
									et_address.setText(barCode);
									et_address.setSelection(barCode.length());
								}
							}
						}
						catch (Exception e){
							e.printStackTrace();
						}
					}
				}
			};


			// The same receiver is registered under four actions; onDestroyView removes it from
			// all of them with one unregister call.
			LocalBroadcastManager.getInstance(mContext).registerReceiver((notifyProfile), new IntentFilter("com.mellevik.org.fragment.MainScreen"));
			LocalBroadcastManager.getInstance(mContext).registerReceiver((notifyProfile), new IntentFilter("com.mellevik.org.fragment.Login"));
			LocalBroadcastManager.getInstance(mContext).registerReceiver((notifyProfile), new IntentFilter("com.mellevik.org.fragment.Barcode"));
			LocalBroadcastManager.getInstance(mContext).registerReceiver((notifyProfile), new IntentFilter("com.mellevik.org.deactive"));


			// A frozen account (value 1) shows an error dialog that finishes the host activity on
			// either button, and returns before the PIN, balance and fiat list are loaded.
			int freezeStatus = Util.getIntValuePreferences(mContext,"freeze_status");
			if (freezeStatus == 1){
				showErrorDialog(getString(R.string.freeze_mesg));
				return rootview;
			}

			sixPin = Util.getDecryptValuePreferences(mContext, "sixPin");

			getBalance();

			// With the fiat picker enabled, the list is fetched silently (isFirst true) so the
			// default fiat row can be selected before the user opens it.
			if (baseCurrency == 1){
				getCurrencyList(true);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootview;
	}

	/**
	 * Reads the wallet type passed as "ctype". When arguments exist but hold no type, the host
	 * activity is finished, since most of init and every request read currencyType.
	 */
	private void getExtras() {
		try {

			Bundle bundle = getArguments();
			if (bundle != null){
				if (bundle.containsKey("ctype")){
					currencyType = bundle.getParcelable("ctype");
				}
				if (currencyType == null){
					((Activity)mContext).finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up and styles views, attaches listeners, and seeds rate and fee state; it runs once
	 * per view creation, before the broadcast receiver exists.
	 */
	private void init() {
		try {

			invoiceDateCalendar = Calendar.getInstance();
			invoiceDueCalendar = Calendar.getInstance();
			// Loaded here, before the view branches below test them: baseCurrency decides whether
			// the fiat picker opens, and currencyTypeList decides whether the wallet picker opens.
			baseCurrency = Util.getIntValuePreferences(mContext,"baseCurrency");
			currencyName = Util.getValuePreferences(mContext,"userCurrency");
			dbHelper = MellevikApplication.getDBInstance();
			currencyTypeList = dbHelper.getCurrencyTypeList();
			profile = dbHelper.getMasterProfile();
			appAlertDialog = new AppAlertDialog(mContext);
			msemibold = Util.getSemiBold(mContext);
			mRegular = Util.getRegular(mContext);
			mmedium = Util.getMedium(mContext);
			ImageView iv_logo = (ImageView) rootview.findViewById(R.id.iv_logo);
			iv_logo.setVisibility(View.GONE);
			LinearLayout ll_home = (LinearLayout) rootview.findViewById(R.id.ll_home);
			ll_home.setVisibility(View.VISIBLE);
			ll_home.setOnClickListener(this);
			TextView tv_title = (TextView) rootview.findViewById(R.id.tv_title);
			tv_title.setText(R.string.request_small);
			tv_title.setTypeface(msemibold);
			TextView tv_too = (TextView) rootview.findViewById(R.id.tv_too);
			tv_too.setTypeface(mRegular);
			tv_eevr = (TextView) rootview.findViewById(R.id.tv_eevr);
			tv_eevr.setTypeface(mRegular);
			et_address = (EditText) rootview.findViewById(R.id.et_address);
			et_address.setOnClickListener(this);
			et_address.setTypeface(mmedium, Typeface.BOLD);
			et_address.setSingleLine(true);
			LinearLayout ll_qrcode = (LinearLayout) rootview.findViewById(R.id.ll_qrcode);
			ll_qrcode.setOnClickListener(this);
			// The QR button stays hidden; scanning is reached through broadcasts, the scanner
			// screen result (code 111) or startScan after the camera permission.
			ll_qrcode.setVisibility(View.GONE);
			tv_currency = (TextView) rootview.findViewById(R.id.tv_currency);
			tv_currency.setTypeface(mRegular);
			TextView tv_continue = (TextView) rootview.findViewById(R.id.tv_continue);
			tv_continue.setTypeface(msemibold);
			tv_continue.setOnClickListener(this);
			EditText et_trnsactions_pwd = (EditText) rootview.findViewById(R.id.et_trnsactions_pwd);
			et_trnsactions_pwd.setTypeface(mRegular);
			TextView tv_frm = (TextView) rootview.findViewById(R.id.tv_frm);
			tv_frm.setTypeface(mRegular);
			TextView tv_trans_notes = (TextView) rootview.findViewById(R.id.tv_trans_notes);
			tv_trans_notes.setTypeface(mRegular);
			tv_name =  (TextView) rootview.findViewById(R.id.tv_name);
			tv_name.setTypeface(mRegular);
			et_desc = (EditText) rootview.findViewById(R.id.et_desc);
			et_desc.setTypeface(msemibold);
			ll_add = (LinearLayout) rootview.findViewById(R.id.ll_add);
			ll_add.setOnClickListener(this);
			ll_addaddress = (LinearLayout) rootview.findViewById(R.id.ll_addaddress);
			ll_addaddress.setOnClickListener(this);
			TextView tv_add_invoice = (TextView) rootview.findViewById(R.id.tv_add_invoice);
			tv_add_invoice.setTypeface(mRegular);
			TextView tv_invoice = (TextView) rootview.findViewById(R.id.tv_invoice);
			tv_invoice.setTypeface(mRegular);
			try {
				InputFilter emojiFilter = Util.getEditTextFilterEmoji();

				// setFilters replaces the whole filter array, so both the 100-character limit and
				// the emoji filter must be passed together here.
				et_desc.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100),
						emojiFilter});
			} catch (Exception e) {
				e.printStackTrace();
			}
			et_addinvoice = (EditText) rootview.findViewById(R.id.et_addinvoice);
			et_addinvoice.setTypeface(msemibold);
			TextView tv_invoiceNo = (TextView) rootview.findViewById(R.id.tv_invoiceNo);
			tv_invoiceNo.setTypeface(mRegular);
			TextView tv_invoiceDate = (TextView) rootview.findViewById(R.id.tv_invoiceDate);
			tv_invoiceDate.setTypeface(mRegular);
			TextView tv_invoiceDueDate = (TextView) rootview.findViewById(R.id.tv_invoiceDueDate);
			tv_invoiceDueDate.setTypeface(mRegular);
			et_invoiceDate = (EditText)rootview.findViewById(R.id.et_invoiceDate);
			et_invoiceDate.setTypeface(mRegular);
			et_invoiceDueDate = (EditText)rootview.findViewById(R.id.et_invoiceDueDate);
			et_invoiceDueDate.setTypeface(mRegular);
			et_invoiceDate.setOnClickListener(this);
			et_invoiceDueDate.setOnClickListener(this);

			rootview.findViewById(R.id.iv_address).setOnClickListener(this);

			LinearLayout ll_currency = (LinearLayout)rootview.findViewById(R.id.ll_currency);
            ImageView iv_down = (ImageView)rootview.findViewById(R.id.iv_down);

			LinearLayout ll_eevr = (LinearLayout)rootview.findViewById(R.id.ll_eevr);
            ImageView iv_cdown = (ImageView)rootview.findViewById(R.id.iv_cdown);
			// Only with baseCurrency 1 does the fiat row get the arrow and a click listener;
			// onClick also returns early when it is 0.
			if (baseCurrency == 1){
                iv_down.setVisibility(View.VISIBLE);
				ll_currency.setOnClickListener(this);
			}

			TextView tv_amount = (TextView) rootview.findViewById(R.id.tv_amount);
			tv_amount.setTypeface(mRegular);

			rv_spinner= (RecyclerView) rootview.findViewById(R.id.recyclerView);
			LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
			rv_spinner.setLayoutManager(layoutManager);
			rv_ctypes= (RecyclerView) rootview.findViewById(R.id.rv_ctypes);
			LinearLayoutManager layoutManager1 = new LinearLayoutManager(mContext);
			rv_ctypes.setLayoutManager(layoutManager1);

			// The wallet picker opens only when the database returned at least one wallet type.
			if (currencyTypeList != null && !currencyTypeList.isEmpty()){
                iv_cdown.setVisibility(View.VISIBLE);
				ll_eevr.setOnClickListener(this);
			}

			tv_notes = (TextView)rootview.findViewById(R.id.tv_notes);
			tv_notes.setTypeface(mRegular);

			// The notes text inserts the wallet type into an HTML string resource and renders it
			// with Html.fromHtml; getBalance redraws it after a wallet change.
			String notes = String.format(getString(R.string.sender),currencyType.getType());

			tv_notes.setText(Html.fromHtml(notes));
			// The hint is removed while the note field has focus and restored when focus leaves.
			et_desc.setOnFocusChangeListener((v, hasFocus) -> {
				try {
					if (hasFocus){
						et_desc.setHint("");
					}
					else {
						et_desc.setHint(getString(R.string.purpose_trans));
					}
				}
				catch (Exception e){
					e.printStackTrace();
				}
			});

			if (currencyType != null){
				String type = currencyType.getType();
				// Any type other than "evr" (any case) asks for an email in the address field and
				// uses the regular typeface in place of bold medium.
				if (type != null && !type.equalsIgnoreCase("evr")){
					et_address.setHint(getString(R.string.enter_email_id));
					et_address.setTypeface(mRegular);
				}
			}


				// Prefills an address already held in barCode. A name from sendAddress is shown
				// only when isFromAddress is true; without sendAddress the database helper is
				// asked about a saved name instead.
				if (barCode != null && !TextUtils.isEmpty(barCode)){
					isName = false;
					et_address.setText(barCode);
					et_address.setSelection(barCode.length());

					if (sendAddress != null){
						String name = sendAddress.getName();
						if (name != null && !TextUtils.isEmpty(name)){
							if (isFromAddress){
								isSaved = 1;
								savedName = name;
								String benenficaryName = String.format(getString(R.string.name), name);
								tv_name.setText(Html.fromHtml(benenficaryName));
								tv_name.setVisibility(View.VISIBLE);
							}
						}
					}else {
						if (currencyType != null){
							dbHelper.isAddressNameExists(barCode,currencyType.getType());
						}
					}
			}


			et_walletName = (EditText) rootview.findViewById(R.id.et_walletName);
			et_walletName.setTypeface(mmedium);

			// Called before the amount fields are looked up, so it must not touch them; it fills
			// rate, fee and balance state.
			displayProfile(profile);

			et_amount = (EditText) rootview.findViewById(R.id.et_amount);
			et_amount.setTypeface(mmedium);
			et_inputamt = (EditText) rootview.findViewById(R.id.et_inputamt);
			et_inputamt.setTypeface(mmedium);
			// Only et_amount starts with the shared watcher; et_inputamt gets it when touched or
			// clicked.
			et_amount.addTextChangedListener(this);

			et_inputamt.setOnTouchListener(this);
			et_amount.setOnTouchListener(this);

			// The stored fee is used only for the "evr" type or a missing type. It is parsed as a
			// float and widened, so a stored "0.1" becomes about 0.10000000149 as a double.
			String tempTransFee = Util.getValuePreferences(mContext,"transFee");

			String type = currencyType.getType();
			if ((type == null || type.equalsIgnoreCase("evr")) && tempTransFee != null && !TextUtils.isEmpty(tempTransFee)){
				transFee = Float.parseFloat(tempTransFee);
			}
			// Both amount fields get the same filter; as with the note field, this replaces any
			// earlier filters.
			et_amount
					.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(
							50, 8) });
			et_inputamt
					.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(
							50, 8) });

			ll_securepin = (LinearLayout) rootview.findViewById(R.id.ll_securepin);

			et_address.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				// Any edit resets isSaved. A non-empty address is first looked up in the local
				// address book by the "userwalletname" column; only when no name is found does
				// getUserInfo ask the server. Clearing the field also calls getUserInfo, which
				// hides the name label and returns early.
				@Override
				public void afterTextChanged(Editable s) {
					try {

						isSaved = 0;
						if (s.length() > 0){
							String address = et_address.getText().toString().trim();
							String name = dbHelper.getAddressColumn("userwalletname",address,currencyType.getType());
							if (name != null && !TextUtils.isEmpty(name)){
								String benenficaryName = String.format(getString(R.string.name), name);
								tv_name.setText(Html.fromHtml(benenficaryName));
								tv_name.setVisibility(View.VISIBLE);
							}else {
								getUserInfo();
							}
						}else {
							getUserInfo();
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View view) {

		// Click routing by view id; touches on the two amount fields also arrive here, because
		// onTouch calls performClick.
		switch (view.getId()) {

			// Closes the host activity with a slide-out animation to the right.
			case R.id.ll_home :
				((Activity)mContext).finish();
				((Activity)mContext).overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
				break;

			case R.id.ll_qrcode :
				// The scanner result comes back in onActivityResult under request code 111.
				Intent cintent = new Intent(mContext,ScannerActivity.class);
				cintent.putExtra("isFromSend",true);
				startActivityForResult(cintent,111);
				break;

			case R.id.ll_add :
				// Both rows act as one toggle: isChecked is true exactly while the invoice section
				// is visible, and it decides whether the invoice fields are required and sent.
				if (ll_addaddress.getVisibility() == View.VISIBLE){
					isChecked = false;
					ll_addaddress.setVisibility(View.GONE);
					ll_add.setVisibility(View.VISIBLE);
				}else {
					isChecked = true;
					ll_addaddress.setVisibility(View.VISIBLE);
					ll_add.setVisibility(View.GONE);
				}
				break;

			case R.id.ll_addaddress :

				if (ll_addaddress.getVisibility() == View.VISIBLE){
					isChecked = false;
					ll_addaddress.setVisibility(View.GONE);
					ll_add.setVisibility(View.VISIBLE);
				}else {
					isChecked = true;
					ll_addaddress.setVisibility(View.VISIBLE);
					ll_add.setVisibility(View.GONE);
				}
				break;

			case R.id.ll_currency :

				if (baseCurrency == 0){
					return;
				}

				Util.dismissKeyboard(mContext);
				// A second tap closes an open list. A cached list opens at once; with none cached,
				// getCurrencyList(false) shows progress and opens the list when the response
				// arrives.
				if (rv_spinner.getVisibility() == View.VISIBLE){
					rv_spinner.setVisibility(View.GONE);
				}
				else {
					if (currList != null  && !currList.isEmpty()){

						CurrencyAdapter currencyAdapter = new CurrencyAdapter(mContext,currList);
						rv_spinner.setAdapter(currencyAdapter);
						rv_spinner.setVisibility(View.VISIBLE);
						rv_spinner.requestFocus();
					}else {
						getCurrencyList(false);
                    }
				}
				 break;

			case R.id.ll_eevr:
				Util.dismissKeyboard(mContext);

				// Same toggle for the wallet list; picking a row in CurrencyTypeAdapter switches
				// currencyType and reloads the balance.
				if (rv_ctypes.getVisibility() == View.VISIBLE){
					rv_ctypes.setVisibility(View.GONE);
				}
				else {
					if (currencyTypeList != null && !currencyTypeList.isEmpty()){
						CurrencyTypeAdapter currAdapter = new CurrencyTypeAdapter(mContext,currencyTypeList);
						rv_ctypes.setAdapter(currAdapter);
						rv_ctypes.setVisibility(View.VISIBLE);
						rv_ctypes.requestFocus();
					}
				}
				break;

			case R.id.tv_continue :

				try {

					// The PIN is re-read on every tap, because the setup screen (result 1002) can
					// change it.
					sixPin = Util.getDecryptValuePreferences(mContext, "sixPin");

					String address = et_address.getText().toString().trim();
					// A scanned or broadcast address in barCode takes priority over the visible
					// text while isName is set.
					if (isName){
						address = barCode;
					}
					String amountValue = et_amount.getText().toString().trim();
					String message = et_desc.getText().toString().trim();
					String invoice = et_addinvoice.getText().toString().trim();
					String invoiceDate = et_invoiceDate.getText().toString().trim();
					String invoiceDueDate = et_invoiceDueDate.getText().toString().trim();
					String currType = currencyType.getType();

					String amtMessage = String.format(getString(R.string.type_amount),currType);

					String securePin = Util.getDecryptValuePreferences(mContext,"secretKey");

					// The checks run in this order and the first failure shows its own message:
					// payor name, address, amount, note, then invoice number, date and due date
					// only when isChecked, then email format. The emptiness test on the address in
					// the last check always passes here, since an empty address was caught
					// earlier.
					if (TextUtils.isEmpty(et_walletName.getText().toString().trim())){
						appAlertDialog.show(Util.getStringResourceByName(mContext,R.string.enter_payor_name));
					}
					else if (address == null || TextUtils.isEmpty(address)){
						appAlertDialog.show(Util.getStringResourceByName(mContext,R.string.enter_payor_email));
					}
					else if (TextUtils.isEmpty(amountValue)) {
						appAlertDialog.show(amtMessage);
					}
					else if (TextUtils.isEmpty(message)) {
						appAlertDialog.show(getString(R.string.enter_notes));
					}
					else if (TextUtils.isEmpty(invoice) && isChecked) {
						appAlertDialog.show(getString(R.string.plz_invoice_no));
					}
					else if (TextUtils.isEmpty(invoiceDate) && isChecked) {
						appAlertDialog.show(getString(R.string.sinvoice_date));
					}
					else if (TextUtils.isEmpty(invoiceDueDate) && isChecked) {
						appAlertDialog.show(getString(R.string.sinvoice_due_date));
					}
					else if (!(TextUtils.isEmpty(address)) && !(address.matches(emailPattern))) {
						appAlertDialog.show(getString(R.string.please_entervalidemail));
					}
					else {


						try {
							// Commas are stripped before parsing, so "1,250.5" becomes 1250.5. A
							// parsed 0 asks for a non-zero amount, and text that does not parse
							// shows the amount prompt.
							if (amountValue.contains(","))
								amountValue = amountValue.replaceAll(",", "");

							if (Double.parseDouble(amountValue) == 0){
								appAlertDialog.show(getString(R.string.plz_req_tokens));
								return;
							}
						}
						catch (Exception e){
							e.printStackTrace();
							appAlertDialog.show(amtMessage);
							return;
						}


						// The Transaction carries the comma-free amount, the spinner priority and
						// the current UTC time; the PIN field is filled from the decrypted
						// "secretKey" preference.
						sendAddress = new Transaction(address,amountValue,priority,"Sender");
						sendAddress.setApp(true);
						String currDate = DateUtil.getCurrentUTCDate();
						sendAddress.setDateTime(currDate);
						sendAddress.setTransPw(securePin);

						// The connectivity check runs last, so validation messages appear even
						// when offline.
						if (!Util.isNetworkAvailable(mContext)){
							appAlertDialog.show(Util.getStringResourceByName(mContext,R.string.nointernet));
							return;
						}

						startConfirmActivity();
					}


				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case R.id.iv_address:

				// The address book returns an AddresBook under request code 9898, and only its
				// name is used, filling the payor name.
				Intent intent = new Intent(mContext, AddressBookActivity.class);
				intent.putExtra("isFromReq",true);
				intent.putExtra("walletId",currencyType.getWalletId());
				intent.putExtra("currencyName",currencyType.getName());
				startActivityForResult(intent,9898);
				break;

			case R.id.et_address :
				// Tapping the address clears it and drops the barCode override, so whatever is
				// typed next is used.
				isName = false;
				et_address.setText("");
				break;

			case R.id.et_amount :

				// Makes et_amount the driving field: the watcher moves to it, et_inputamt stops
				// taking focus by touch, and keypad input goes to amtValue.
				everusamount = true;
				et_inputamt.removeTextChangedListener(this);
				et_amount.addTextChangedListener(this);
				et_inputamt.setFocusableInTouchMode(false);
				et_amount.setFocusableInTouchMode(true);
				et_amount.requestFocus();
				break;

			case R.id.et_inputamt :

				everusamount = false;
				et_amount.removeTextChangedListener(this);
				et_inputamt.addTextChangedListener(this);
				et_amount.setFocusableInTouchMode(false);
				et_inputamt.setFocusableInTouchMode(true);
				et_inputamt.requestFocus();
				break;

			case R.id.et_invoiceDate:

				// The earliest selectable day is invoiceDateCalendar itself: today at first, and
				// after a pick the last date chosen.
				DatePickerDialog invoiceDate =new DatePickerDialog(mContext,invoiceDatePicker, invoiceDateCalendar
						.get(Calendar.YEAR), invoiceDateCalendar
						.get(Calendar.MONTH), invoiceDateCalendar
						.get(Calendar.DAY_OF_MONTH));

				invoiceDate.getDatePicker().setMinDate(invoiceDateCalendar.getTimeInMillis());
				invoiceDate.show();
				break;

			case R.id.et_invoiceDueDate:

				DatePickerDialog invoiceDueDate=new DatePickerDialog(mContext,invoiceDueDatePicker, invoiceDueCalendar
						.get(Calendar.YEAR), invoiceDueCalendar
						.get(Calendar.MONTH), invoiceDueCalendar
						.get(Calendar.DAY_OF_MONTH));

				// The due-date picker uses the invoice date as its minimum, so a due date before
				// the invoice date cannot be chosen.
				invoiceDueDate.getDatePicker().setMinDate(invoiceDateCalendar.getTimeInMillis());
				invoiceDueDate.show();
				break;
		}
	}

	DatePickerDialog.OnDateSetListener invoiceDatePicker =
			new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year,
									  int month, int dayOfMonth) {

					try {

						// DatePicker months are 0-based like Calendar.MONTH, so they are stored
						// without adjustment; the time of day is kept from when the calendar was
						// created.
						invoiceDateCalendar.set(Calendar.YEAR, year);
						invoiceDateCalendar.set(Calendar.MONTH, month);
						invoiceDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						updateLabel(et_invoiceDate,invoiceDateCalendar.getTime(),false);
						// Changing the invoice date clears the due date text, so a due date is
						// picked again against the new minimum.
						et_invoiceDueDate.setText("");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

	DatePickerDialog.OnDateSetListener invoiceDueDatePicker =
			new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year,
									  int month, int dayOfMonth) {

					try {

						invoiceDueCalendar.set(Calendar.YEAR, year);
						invoiceDueCalendar.set(Calendar.MONTH, month);
						invoiceDueCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						updateLabel(et_invoiceDueDate,invoiceDueCalendar.getTime(),true);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};


	private void updateLabel(EditText editText, Date date, boolean isDueDate) {


		try {

			// Locale.US keeps the digits and layout fixed whatever the device language; the screen
			// shows day/month/year while the server form in the string fields starts with the
			// year.
			editText.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(date));
			if (isDueDate) {
				invoiceDueDateString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US).format(date);
			} else {
				invoiceDateString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US).format(date);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the back camera scanner; this runs from onRequestPermissionsResult once request 2 is
	 * granted.
	 */
	private void startScan() {

		try {
			final MaterialBarcodeScannerBuilder materialBarcodeScannerBuilder = new MaterialBarcodeScannerBuilder()
					.withActivity(getActivity())
					.withEnableAutoFocus(true)
					.withBleepEnabled(true)
					.withBackfacingCamera()
					.withCenterTracker()
					.withText(Util.getStringResourceByName(mContext, R.string.ok))
					.withResultListener(barcode -> {
						try {
							// The raw barcode is kept for onSaveInstanceState; a non-empty value
							// fills the address and triggers the saved-name lookup.
							barcodeResult = barcode;
							String code = barcode.rawValue;
							if (code != null && !TextUtils.isEmpty(code)){
								isName = false;
								et_address.setText(code);
								et_address.setSelection(code.length());
								dbHelper.isAddressNameExists(code,currencyType.getType());
							}
						}
						catch (Exception e){
							e.printStackTrace();
						}
					});
			materialBarcodeScannerBuilder.build().startScan();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the barcode before the superclass so onCreateView can restore it under
		// BARCODE_KEY.
		outState.putParcelable(BARCODE_KEY, barcodeResult);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != 2) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}
		// An empty grantResults array, as when the request is cancelled, is treated like a denial
		// and shows the no-camera message.
		if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			startScan();
		} else {
			DialogInterface.OnClickListener listener = (dialog, id) -> dialog.cancel();
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(Util.getStringResourceByName(mContext, R.string.error))
					.setMessage(R.string.no_camera_permission)
					.setPositiveButton(android.R.string.ok, listener)
					.show();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
							   long id) {
		priority = position;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Refreshes rate, fee and balance state from currencyType or the profile; it only writes to
	 * tv_currency and reads the other views not at all.
	 */
	public void displayProfile(Profile profile1) {
		try {


			// An empty or missing currency preference falls back to "USD" for the label and the
			// fee summaries.
			if (currencyName == null || TextUtils.isEmpty(currencyName)){
				currencyName = "USD";
			}

			tv_currency.setText(currencyName);

			if (currencyType != null){
				String type = currencyType.getType();
				String name = currencyType.getName();
				// Types other than "evr" take rate and fee from the wallet record and return
				// before the profile balance is read. A fee of "1,000.5" becomes 1000.5; a missing
				// fee becomes 0.
				if (type != null && !type.equalsIgnoreCase("evr")){

					tv_eevr.setText(type);
					String tempTokenRate = currencyType.getTokenRate();
					String tempTransFee = currencyType.getTransFee();
					if (tempTransFee != null && !TextUtils.isEmpty(tempTransFee)){
						tempTransFee = tempTransFee.contains(",") ? tempTransFee.replaceAll(",", "") : tempTransFee;
						transFee = Float.parseFloat(tempTransFee);
					}else {
						transFee = 0;
					}
					if (tempTokenRate != null && !TextUtils.isEmpty(tempTokenRate)){
						if (tempTokenRate.contains(",")) {
							tempTokenRate = tempTokenRate.replaceAll(",", "");
						}
						// A fiat rate fetched by getCurrencyTokenRate wins over the wallet rate
						// while isTokenRate is set.
						if (!isTokenRate){
							tTokenRate = tempTokenRate;
						}
					}
					return;
				}
			}

			if (profile1 != null){

				// The "evr" path, or a missing type, takes the rate from the profile unless a fiat
				// rate is in force, then strips its commas.
				if (!isTokenRate){
					tTokenRate = profile1.getTokenRate();
				}

				String availableBalance = profile1.getTokens();

				if (tTokenRate != null && !TextUtils.isEmpty(tTokenRate)){
					if (tTokenRate.contains(","))
						tTokenRate = tTokenRate.replaceAll(",", "");
				}

				String totalBlockedTokens = profile1
						.getTotalBlockedTokens();

				try {
					// Reset before parsing so a balance that fails to parse leaves 0, not the
					// value from an earlier profile.
					mEVRBalance = 0;
					if (availableBalance != null && !TextUtils.isEmpty(availableBalance)){
						availableBalance = availableBalance.contains(",") ? availableBalance.replaceAll(",", "") : availableBalance;
						mEVRBalance = Double.parseDouble(availableBalance);
					}

					if (totalBlockedTokens != null && !TextUtils.isEmpty(totalBlockedTokens)) {
						double totalBlockedBalance = Double.parseDouble(totalBlockedTokens.contains(",") ? totalBlockedTokens.replaceAll(",","") : totalBlockedTokens);
						if (totalBlockedBalance > 0){
							// Blocked tokens are taken off the balance, never below 0. Balance 100
							// with 30 blocked gives 70. Balance 20 with 30 blocked gives 0. A
							// blocked value of 0 or below leaves the balance as it is.
							mEVRBalance = mEVRBalance > totalBlockedBalance ? mEVRBalance - totalBlockedBalance : 0;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Releases what onCreateView and the requests created: the progress dialog, the broadcast
	 * receiver and every dialog this fragment can show.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try{
			dismissProgress();
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver((notifyProfile));
			dismissTokenExpireDialog();
			dismissOrangeDialog();
			dismissDialog(deactivedialog);
			dismissAppSucessDialog(appSucessDialog);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the amount from keypad keys: the clear key drops one character (an empty string stays
	 * empty), the value 10 appends ".", and any other value appends its digits. With amtValue
	 * "12", a 5 gives "125" and clear then gives "12".
	 */
	@Override
	public void onKeyboardClick(KeyboardButtonEnum kbe) {
		
		int val = kbe.getButtonValue();

		if (everusamount) {
			if (val == KeyboardButtonEnum.BUTTON_CLEAR
					.getButtonValue()) {

				if (amtValue.length() > 0)
					amtValue = amtValue.substring(0,
							amtValue.length() - 1);
				
				// setText fires the watcher when it is attached to this field, so keypad input
				// also updates the other amount through doCalculate.
				et_amount.setText(amtValue);
				
			} 
			else{
				if (val == 10) {
					amtValue = amtValue + ".";
				} else {
					amtValue = amtValue + val;
				}
				et_amount.setText(amtValue);
				
			}

		} else {

			if (val == KeyboardButtonEnum.BUTTON_CLEAR
					.getButtonValue()) {

				if (amtValue1.length() > 0)
					amtValue1 = amtValue1.substring(0,
							amtValue1.length() - 1);
				
				et_inputamt.setText(amtValue1);
				
			} 
			else{
				if (val == 10) {
					amtValue1 = amtValue1 + ".";
				} else {
					amtValue1 = amtValue1 + val;
				}
				et_inputamt.setText(amtValue1);
				
			}

		}
		
		
	}

	/**
	 * Converts in the direction of the focused field: crypto times rate for et_inputamt, fiat
	 * divided by rate for et_amount. At rate 2.5, typing 4 in et_amount writes 10 to et_inputamt,
	 * and typing 10 in et_inputamt writes 4 to et_amount, each through Util.formatDecimalValue.
	 */
	private void doCalculate(CharSequence s) {
		try {

			if (s.length() > 0){

				if (tTokenRate != null && !TextUtils.isEmpty(tTokenRate)){

					if (tTokenRate.contains(","))
						tTokenRate = tTokenRate.replaceAll(",", "");

					double rate = Double.parseDouble(tTokenRate);

					// "EVR" is the label when currencyType or its type is missing.
					String type = "EVR";

					if (currencyType != null && currencyType.getType() != null){
						type = currencyType.getType();
					}

					double userEnteredAmount = 0;

					if (et_amount.hasFocus()) {
						String amt1 = et_amount.getText().toString().trim();
						userEnteredAmount = Double.valueOf((amt1.contains(",")?amt1.replaceAll(",", ""):amt1));
						double totalusdamount = userEnteredAmount * rate;
						et_inputamt.setText(Util.formatDecimalValue(totalusdamount)+"");

						// ERC20 tokens label the summary amount with " ETH" in place of their own
						// type.
						if (currencyType.getIsERC20() == 1){
							mTransFee = Util.formatDecimalValue(userEnteredAmount) + " ETH" + " (" + Util.formatDecimalValue(rate)+ " "
									+ currencyName + ")";
						}else {
							mTransFee = Util.formatDecimalValue(userEnteredAmount) + " "+ type+" (" + Util.formatDecimalValue(rate)+ " "
									+ currencyName + ")";
						}

						totalAmtEVR = Util.formatDecimalValue(userEnteredAmount) + " "+ type;
						totalAmtUSD = Util.formatDecimalValue(totalusdamount) + " "+ currencyName;


					} else if (et_inputamt.hasFocus()) {
						String amt2 = et_inputamt.getText().toString().trim();
						userEnteredAmount = Double.valueOf((amt2.contains(",")?amt2.replaceAll(",", ""):amt2));
						double totalevramount = userEnteredAmount / rate;
						et_amount.setText(Util.formatDecimalValue(totalevramount)+"");
						if (currencyType.getIsERC20() == 1){
							mTransFee = Util.formatDecimalValue(totalevramount)
									+ " ETH" + " (" + Util.formatDecimalValue(rate)+ " "
									+ currencyName + ")";
						}else {
							mTransFee = Util.formatDecimalValue(totalevramount)
									+ " "+ type+" (" + Util.formatDecimalValue(rate)+ " "
									+ currencyName + ")";
						}

						totalAmtEVR = Util.formatDecimalValue(totalevramount)+ " "+ type;
						totalAmtUSD = Util.formatDecimalValue(userEnteredAmount) + " "+ currencyName;
					}
				}else {
					if (et_amount.hasFocus()) {
						et_inputamt.setText("");
					}
					else if (et_inputamt.hasFocus()) {
						et_amount.setText("");
					}
					mTransFee = "";
				}
			}else {
				if (et_amount.hasFocus()) {
					et_inputamt.setText("");
				}
				else if (et_inputamt.hasFocus()) {
					et_amount.setText("");
				}
				mTransFee = "";
			}

		} catch (StackOverflowError e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {
		// not required
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// not required
	}

	/**
	 * The watcher is detached from the non-focused field before doCalculate writes into it;
	 * otherwise that write would call this method again and convert back and forth.
	 */
	@Override
	public void afterTextChanged(Editable s) {

		try {

			if (et_amount.hasFocus()) {
				et_inputamt.removeTextChangedListener(this);
			    et_inputamt.setFocusableInTouchMode(false);
			}
			else if (et_inputamt.hasFocus()) {
				et_amount.removeTextChangedListener(this);
			    et_amount.setFocusableInTouchMode(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		doCalculate(s);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// performClick sends the same touch to onClick, which makes the same field switch.
		v.performClick();

		switch (v.getId()) {

			case R.id.et_amount :

				// Only ACTION_DOWN switches the driving field, so a single gesture switches once.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					everusamount = true;
					et_inputamt.removeTextChangedListener(this);
					et_amount.addTextChangedListener(this);
					et_inputamt.setFocusableInTouchMode(false);
					et_amount.setFocusableInTouchMode(true);
					et_amount.requestFocus();
				}
				
				break;

			case R.id.et_inputamt :

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					everusamount = false;
					et_amount.removeTextChangedListener(this);
					et_inputamt.addTextChangedListener(this);
					et_amount.setFocusableInTouchMode(false);
					et_inputamt.setFocusableInTouchMode(true);
					et_inputamt.requestFocus();
				}
				break;
		}
		
		// Returning false leaves the touch to the EditText, so it still places the cursor and
		// takes focus.
		return false;

	}

	/**
	 * Keypad callback required by the listener interface; the keypad animation needs no action
	 * here.
	 */
	@Override
	public void onRippleAnimationEnd() {
		
	}

	private void showProgress(String message){
		try{
			// Any dialog already showing is closed first, so at most one progress dialog is
			// tracked in the field.
			dismissProgress();
			dialog = new TransparentProgressDialog(mContext,message, true);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void dismissProgress(){
		try{
			if (dialog != null){
				if (dialog.isShowing()){
					dialog.dismiss();
				}
				// Nulled so a later dismiss call does nothing.
				dialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Used when no PIN exists after the setup screen: closes this screen and broadcasts "rreplace"
	 * on the Barcode action to whatever listens for it.
	 */
	private void replaceScreen(boolean isReplace){

		try{

			((Activity)mContext).finish();
			Intent intent = new Intent("com.mellevik.org.fragment.Barcode");
			intent.putExtra("rreplace",true);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

		}
		catch (Exception e){
			e.printStackTrace();
		}

	}

	@Override
	public void onResume() {

		super.onResume();
		// A non-empty "Deactivated" preference shows the blocking dialog on every resume; once it
		// is empty, any open one is closed.
		String deactiveMesg = Util.getValuePreferences(mContext,"Deactivated");
		if (deactiveMesg != null && !TextUtils.isEmpty(deactiveMesg)){
			deactiveDialog(deactiveMesg);
		}
		else {
			dismissDialog(deactivedialog);
		}
	}

	/**
	 * Opens the setup screen in settings and send mode; the result under 1002 re-reads the PIN in
	 * onActivityResult.
	 */
	private  void showSetupTransDialog(){
		try {

			Intent intent = new Intent(mContext, TransactionSetupActivity.class);
			intent.putExtra("isSettings", true);
			intent.putExtra("isSend", true);
			startActivityForResult(intent, 1002);
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	private void dismissOrangeDialog() {
		try {

			if (orangeDialog != null) {
				if (orangeDialog.isShowing())
					orangeDialog.dismiss();
				orangeDialog = null;
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try {

			// Dispatches on the request codes this fragment starts: 9898 address book, 1002 PIN
			// setup, 1112 confirm screen, 111 scanner.
			if (requestCode == 9898){
				if (resultCode == Activity.RESULT_OK && data != null){
					AddresBook addresBook = data.getParcelableExtra("addressBook");
					if (addresBook != null){
						String name = addresBook.getName();
						if (name != null && !TextUtils.isEmpty(name)){
							et_walletName.setText(name);
							et_walletName.setSelection(name.length());
						}
					}
				}
			}else if (requestCode == 1002) {
				Util.showLog("send onActivityResult");
				// A PIN now stored hides the PIN row and reloads the balance; still no PIN leaves
				// this screen through replaceScreen.
				sixPin = Util.getDecryptValuePreferences(mContext, "sixPin");
				if (sixPin != null && !TextUtils.isEmpty(sixPin)){
					ll_securepin.setVisibility(View.GONE);
					getBalance();
				}else {
					replaceScreen(true);
				}

			}
			else if (requestCode == 1112){
				// A successful confirm clears the form. An "invalid" extra keeps the screen open
				// for another try; otherwise the host activity is finished.
				if (resultCode == Activity.RESULT_OK){
					isName = false;
					et_address.setText("");
					et_amount.setText("");
					et_inputamt.setText("");
					mTransFee = "";
					et_desc.setText("");
					if (data != null && data.hasExtra("invalid")){
						return;
					}
					((Activity)mContext).finish();
				}
			}
			else if (requestCode == 111){
				if (data != null && data.hasExtra("barcode")){
					// barCode is replaced whenever the result carries the extra, but the field is
					// filled only for RESULT_OK with a non-empty value.
					barCode = data.getStringExtra("barcode");

					if (resultCode == Activity.RESULT_OK){
						if (barCode != null && !TextUtils.isEmpty(barCode)){
							isName = false;
							et_address.setText(barCode);
							et_address.setSelection(barCode.length());
							dbHelper.isAddressNameExists(barCode,currencyType.getType());
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches a fresh node session for the user, stores it as "nodeApiAuth", then re-runs one call
	 * chosen in this priority: a non-null selectedCurr runs getCurrencyTokenRate, then
	 * isCheckStatus, isNameAPI, isUserInfo and isCurrency (passing isFirst on); with none of these
	 * it runs getBalance.
	 */
	private void getNodeAPIAuth(boolean isNameAPI,boolean isCheckStatus,String currencyName,boolean isUserInfo,
								boolean isCurrency,boolean isFirst,Currency selectedCurr,boolean isCurrTR) {
		try {


			String userId = Util.getValuePreferences(mContext, "userId");
			String token = Util.getValuePreferences(mContext, "token");
			String tokenType = Util.getValuePreferences(mContext, "tokenType");

			Map<String, String> params = new HashMap<>();
			params.put("user_id", userId);
			params.put("app_name", "MELLEVIK");
			Map<String, String> headers = new HashMap<>();
			headers.put("Accept", "application/json");
			headers.put("Authorization", tokenType + " " + token);
			Util.showLog("rNodeApi req "+params.toString());
			CallRequest callRequest = new CallRequest(
					mContext,
					"requestForNodeApiAuth",
					headers,
					params,
					null,
					new NetworkCallback() {


						@Override
						public void showProgress() {
						}

						@Override
						public void onSuccess(JSONObject jsonObject) {
							try {

								dismissProgress();
								// the response carries the session secret, so only its status is logged
								Util.showLog("rNodeApi suce "+jsonObject.optString("status"));

								// Any status other than "Success" ends the chain with no retry and
								// no message.
								if (jsonObject.length() > 0) {


									String status = jsonObject.getString("status");

									if (status != null && status.equalsIgnoreCase("Success")) {

										String nodeApiAuth = jsonObject.getString("nodeApiAuth");
										Util.saveValueInPrefrences(
												mContext, "nodeApiAuth",
												nodeApiAuth);

										if (selectedCurr != null){
											getCurrencyTokenRate(currencyName, selectedCurr);
										}else if (isCheckStatus){
											checkPendingStatus(currencyName);
										}else if (isNameAPI){
											getNameAPI();
										}else if (isUserInfo){
											getUserInfo();
										}else if (isCurrency){
											getCurrencyList(isFirst);
										}
										else {
											getBalance();
										}

									}
								}

							}
							catch (Exception e){
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(VolleyError error) {
							try {
								dismissProgress();
								Util.showLog("rNodeApi eror "+error.toString());
								// The error body is parsed as JSON; only "Unauthenticated." under
								// "error" or "message" acts, opening the login-expired dialog.
								if (error.networkResponse != null && error.networkResponse.data != null) {
									VolleyError volley = new VolleyError(new String(error.networkResponse.data));
									if (volley.getMessage() != null) {
										JSONObject jsonObject = new JSONObject(volley.getMessage());
										if (jsonObject.length() > 0) {
											Util.showLog("eror " + jsonObject.toString());
											if (jsonObject.has("error")) {
												String errorResponseMsg = jsonObject.getString("error");
												if (errorResponseMsg != null && !TextUtils.isEmpty(errorResponseMsg) && errorResponseMsg.equalsIgnoreCase("Unauthenticated.")) {
													showTokenExpireDialog();
												}
											}else if (jsonObject.has("message")) {
												String errorResponseMsg = jsonObject.getString("message");
												if (errorResponseMsg != null && !TextUtils.isEmpty(errorResponseMsg) && errorResponseMsg.equalsIgnoreCase("Unauthenticated.")) {
													showTokenExpireDialog();
												}
											}
										}
									}
								}
							}
							catch (Exception e) {
								e.printStackTrace();
							}

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The previous dialog is removed first so only one is kept. Confirming clears the "isProfile"
	 * flag, stores "twofa" as "verify_email", resets the language and starts LoginActivity in a
	 * new, cleared task.
	 */
	private void showTokenExpireDialog() {
		dismissTokenExpireDialog();
		if (mContext != null) {
			tokenExpireDialog = new TokenExpireDialog(
					mContext, "", new DialogCallback() {
				@Override
				public void onFailure() {

				}

				@Override
				public void onSuccess(String value) {
					Util.saveBooleanValueInPrefrences(mContext, "isProfile", false);
					Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
					Util.setLang(mContext);

					Intent intent = new Intent(mContext, LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					((Activity) mContext).finish();
				}
			});
			tokenExpireDialog.show();
		}
	}

	private void dismissTokenExpireDialog() {
		if (tokenExpireDialog != null) {
			if (tokenExpireDialog.isShowing())
				tokenExpireDialog.dismiss();
			tokenExpireDialog = null;
		}
	}


	/**
	 * A non-cancelable dialog that can only be left through OK, which finishes the host activity;
	 * any earlier copy is dismissed first.
	 */
	public void deactiveDialog(String mesg){

		dismissDialog(deactivedialog);
		deactivedialog = new Dialog(mContext);
		deactivedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		deactivedialog.setContentView(R.layout.dialog_deactive);
		// Full-width window with a transparent background so the layout draws its own shape.
		deactivedialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
		deactivedialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		deactivedialog.setCanceledOnTouchOutside(false);
		deactivedialog.setCancelable(false);
		deactivedialog.show();


		TextView tv_msg = (TextView) deactivedialog.findViewById(R.id.tv_msg);
		tv_msg.setTypeface(mRegular);
		TextView tv_title = (TextView) deactivedialog.findViewById(R.id.tv_deactive);
		tv_title.setTypeface(mRegular);
		TextView tv_cancel = (TextView) deactivedialog.findViewById(R.id.tv_cancle);
		tv_cancel.setTypeface(mRegular);
		LinearLayout ll_ok = (LinearLayout) deactivedialog.findViewById(R.id.ll_ok);
		ll_ok.setVisibility(View.VISIBLE);
		TextView tv_ok = (TextView) deactivedialog.findViewById(R.id.tv_ok);
		tv_ok.setTypeface(mRegular);
		ImageView iv_img = (ImageView) deactivedialog.findViewById(R.id.iv_img);
		iv_img.setVisibility(View.VISIBLE);

		tv_ok.setOnClickListener(view -> {

			((Activity)mContext).finish();
		});

		tv_msg.setText(mesg);
	}

	/**
	 * Only hides the dialog; the field keeps its reference, and deactiveDialog replaces it on the
	 * next call.
	 */
	private void dismissDialog(Dialog mDialog) {

		if (mDialog !=null && mDialog.isShowing()){
			mDialog.dismiss();
		}
	}

	/**
	 * Loads every wallet of the user, stores each through the database helper, and makes the row
	 * whose id equals mWalletId the new currencyType with its rate and fee; the screen is redrawn
	 * from that afterwards.
	 */
	private void getBalance() {
		try {

			showProgress(Util.getStringResourceByName(mContext, R.string.pleasewait));

			String userId = Util.getValuePreferences(mContext, "userId");
			String nodeAPIAuth = Util.getValuePreferences(
					mContext, "nodeApiAuth");
			String token = Util.getValuePreferences(mContext, "token");
			String tokenType = Util.getValuePreferences(mContext, "tokenType");

			// The wallet id comes from the current currencyType; without one, no request is sent.
			mWalletId = null;
			if (currencyType != null)
			 mWalletId = currencyType.getWalletId();


			if (mWalletId == null || TextUtils.isEmpty(mWalletId)){
				return;
			}

			Map<String, String> params = new HashMap<>();
			params.put("wallet_id", mWalletId);
			params.put("uUid",userId);
			params.put("app_name","MELLEVIK");
			params.put("sessionId",nodeAPIAuth);
			params.put("platform","1");

			Map<String, String> headers = new HashMap<>();
			headers.put("Accept","application/json");
			headers.put("Authorization",tokenType+" "+token);
			Util.showLog("getBalance "+params.keySet());
			CallRequest callRequest = new CallRequest(
					mContext,
					"getWalletInfoById",
					headers,
					params,
					null,
					new NetworkCallback() {

						@Override
						public void showProgress() {
						}

						@Override
						public void onSuccess(JSONObject jsonObject) {

							try {

								Util.showLog("getBalance suce "+jsonObject.toString());
								if (jsonObject.length() > 0) {

									String status = jsonObject.getString("status");

									if (status != null && !TextUtils.isEmpty(status)) {

										String resultMsg = jsonObject.getString("Result");

										if (status.equalsIgnoreCase("success")) {

											if (resultMsg != null && !TextUtils.isEmpty(resultMsg)) {

												// "Result" is a JSON array in string form, one
												// object per wallet.
												JSONArray resultArray = new JSONArray(resultMsg);
												if (resultArray.length() > 0) {

													for(int i = 0; i < resultArray.length(); i++) {

														JSONObject mObj = resultArray
																.getJSONObject(i);

														String walletId = mObj.getString("wallet_id");
														String walletName = mObj.getString("name");
														String type = mObj.getString("type");
														String tokens = mObj.getString("balance");
														String tokenUSD = mObj.getString("current_crypto_usd_value");
														String totalCoinsUSDAmount = mObj.getString("total_coins_usd_amt");
														String tokenRate = mObj.getString("current_crypto_local_value");
														String totalCoinsAmountLocal = mObj.getString("total_coins_amt_local");
														String cLogo = mObj.getString("currency_logo");
														String color = mObj.getString("color_code");
														String transactionFee = mObj.getString("transaction_fee");
														transactionFee = transactionFee.contains(",") ? transactionFee.replaceAll(",", "") :transactionFee;
														// Rows without "wallet_address" also skip "qrcode"
														// and "erc20_token", so they keep an empty address
														// and code and are treated as non-ERC20.
														String walletAddress = "";
														String qrCode = "";
														int isERC20 = 0;
														if (mObj.has("wallet_address")){
															walletAddress = mObj.getString("wallet_address");
															qrCode = mObj.getString("qrcode");
															isERC20 = mObj.getInt("erc20_token");
														}
														int isFav = mObj.getInt("is_favourite");


														CurrencyType ctype = new CurrencyType(walletName,type,
																tokens, tokenRate, totalCoinsAmountLocal, cLogo, color, transactionFee,0,tokenUSD,totalCoinsUSDAmount);
														ctype.setWalletId(walletId);
														ctype.setWalletAddress(walletAddress);
														ctype.setQrCode(qrCode);
														ctype.setIsERC20(isERC20);
														ctype.setIsFav(isFav);


														// Ids match ignoring case. A fiat rate already in
														// force is kept; an empty fee becomes 0.
														if (walletId.equalsIgnoreCase(mWalletId)){
															currencyType = ctype;

															if (!isTokenRate){
																tTokenRate = tokenRate;
															}

															if (transactionFee != null && !TextUtils.isEmpty(transactionFee)){
																transFee = Float.parseFloat(transactionFee);
															}else {
																transFee = 0;
															}
														}

														dbHelper.insertorUpdateCurrency(ctype);

														// The "evr" row also updates the stored profile, the
														// saved "transFee" preference and the in-memory
														// profile rate; btc, eth and ltc rows only store
														// their rate under their own preference key.
														if (type != null && type.equalsIgnoreCase("evr")){
															dbHelper.updateProfileCurrency(tokenUSD,tokens,totalCoinsAmountLocal);
															if (transactionFee != null && !TextUtils.isEmpty(transactionFee)){
																Util.saveValueInPrefrences(mContext, "transFee", transactionFee);
																transFee = Double.parseDouble(transactionFee);
															}
															if (tokenRate != null && !TextUtils.isEmpty(tokenRate) && profile != null){
																profile.setTokenRate(tokenRate);
															}
														}
														else if (type != null && type.equalsIgnoreCase("btc")){
															Util.saveValueInPrefrences(mContext, "btcRate", tokenRate);
														}
														else if (type != null && type.equalsIgnoreCase("eth")){
															Util.saveValueInPrefrences(mContext, "ethRate", tokenRate);
														}
														else if (type != null && type.equalsIgnoreCase("ltc")){
															Util.saveValueInPrefrences(mContext, "ltcRate", tokenRate);
														}
													}
												}
											}

											// Progress is closed only after every row is stored,
											// then rate, balance and notes are redrawn for the
											// wallet now selected.
											dismissProgress();

											displayProfile(profile);
											displayAvailableBal();

											String notes = String.format(getString(R.string.sender),currencyType.getType());

											tv_notes.setText(Html.fromHtml(notes));


										}
										else {
											if (resultMsg != null && !TextUtils.isEmpty(resultMsg)) {
												if (resultMsg.equalsIgnoreCase("Unauthenticated.")){
													dismissProgress();
													showTokenExpireDialog();
												}
												else if (resultMsg.equalsIgnoreCase("Session Expired")){
													// An expired session refreshes and then runs
													// getBalance again, because every flag passed is
													// false and selectedCurr is null.
													getNodeAPIAuth(false,false,"",false,false,false,null,false);
												}
												else {

													dismissProgress();
													// Other failures use the error dialog, which
													// finishes the host activity when closed.
													showErrorDialog(getString(R.string.somethingwent));
												}
											}
											else {
												dismissProgress();
												showErrorDialog(getString(R.string.somethingwent));
											}
										}
									}
									else {
										dismissProgress();
										showErrorDialog(getString(R.string.somethingwent));
									}
								}
								else {
									dismissProgress();
									showErrorDialog(getString(R.string.somethingwent));
								}
							}
							catch (Exception e){
								e.printStackTrace();
								dismissProgress();
								showErrorDialog(getString(R.string.somethingwent));
							}
						}

						@Override
						public void onFailure(VolleyError error) {
							try {
								dismissProgress();
								Util.showLog("eror "+error.toString());
								// The error dialog appears before the body is read, so a session
								// refresh below can start while that dialog is open.
								showErrorDialog(getString(R.string.somethingwent));
								if (error.networkResponse != null && error.networkResponse.data != null) {
									VolleyError volley = new VolleyError(new String(error.networkResponse.data));
									if (volley.getMessage() != null) {
										JSONObject jsonObject = new JSONObject(volley.getMessage());
										Util.showLog("jsonObject "+jsonObject.toString());
										if (jsonObject.has("status")) {
											String status = jsonObject.getString("status");
											if (status != null && status.equalsIgnoreCase("Session Expired")) {
												getNodeAPIAuth(false,false,"",false,false,false,null,false);
											}
											else if (status != null && status.equalsIgnoreCase("Invalid Session ID or UserID")) {
												getNodeAPIAuth(false,false,"",false,false,false,null,false);
											}
										}else if (jsonObject.has("error")) {
											String errorResponseMsg = jsonObject.getString("error");
											if (errorResponseMsg != null && !TextUtils.isEmpty(errorResponseMsg) && errorResponseMsg.equalsIgnoreCase("Unauthenticated.")) {
												showTokenExpireDialog();
											}
										}
										else if (jsonObject.has("message")) {
											String errorResponseMsg = jsonObject.getString("message");
											if (errorResponseMsg != null && !TextUtils.isEmpty(errorResponseMsg) && errorResponseMsg.equalsIgnoreCase("Unauthenticated.")) {
												showTokenExpireDialog();
											}
										}
									}
								}
							}
							catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Resolves the payee's name, mobile and email for the address before confirmation. Wallet
	 * types whose name is not "mellevik" skip the lookup and go straight to confirmation.
	 */
	private void getNameAPI() {
		try {


			if (currencyType != null) {
				String currType = currencyType.getName();

				if (currType != null && !currType.equalsIgnoreCase("mellevik")) {
					// Marks the pending check as done for these wallet types, since no lookup runs
					// for them.
					isCompleted = true;
					startConfirmActivity();
					return;
				}
			}



			showProgress("");
			String userId = Util.getValuePreferences(mContext, "userId");
			String token = Util.getValuePreferences(mContext, "token");
			String tokenType = Util.getValuePreferences(mContext, "tokenType");
			String nodeAPIAuth = Util.getValuePreferences(
					mContext, "nodeApiAuth");

			String walletAddress = et_address.getText().toString().trim();
			if (isName){
				walletAddress = barCode;
			}

			// An address that is an email makes lookup failures blocking; a plain wallet address
			// lets the flow continue to confirmation without a name.
			isEmail = (walletAddress != null && walletAddress.matches(emailPattern));

			Map<String, String> params = new HashMap<>();
			params.put("uUid",userId);
			params.put("sessionId",nodeAPIAuth);
			params.put("app_name","MELLEVIK");
			params.put("wallet_address",walletAddress);

			Map<String, String> headers = new HashMap<>();
			headers.put("Accept","application/json");
			headers.put("Authorization",tokenType+" "+token);
			Util.showLog("getNameMblByAddress req " + params.keySet());
			CallRequest callRequest = new CallRequest(
					mContext,
					"getNameMblByAddress",
					headers,
					params,
					null,
					new NetworkCallback() {

						@Override
						public void showProgress() {
						}


						@Override
						public void onSuccess(JSONObject jsonObject) {
							try {

								dismissProgress();
								Util.showLog("getNameMblByAddress suce "+jsonObject.toString());

								if (jsonObject.length() > 0) {

									String status = jsonObject.getString("status");

									if (status != null && !TextUtils.isEmpty(status)) {

										String resultMsg = jsonObject.getString("Result");

										if (status.equalsIgnoreCase("success")) {

											if (resultMsg != null && !TextUtils.isEmpty(resultMsg)) {

												JSONObject resultObj = new JSONObject(resultMsg);
												if (resultObj.length() > 0) {


													String name = resultObj.getString("name");
													String mobileno = resultObj.getString("mobileno");
													String email = resultObj.getString("email");
													if (name != null && !TextUtils.isEmpty(name)) {

														// A found name also brings mobile and email; a
														// non-empty "address" in the reply replaces the
														// address sent to the confirm screen.
														sendAddress.setName(name);
														sendAddress.setMobileNo(mobileno);
														sendAddress.setEmail(email);

														if (resultObj.has("address")){
															String address = resultObj.getString("address");
															if (address != null && !TextUtils.isEmpty(address)){
																sendAddress.setEvrAddress(address);
															}
														}

														startConfirmActivity();
													} else {
														startConfirmActivity();
													}
												}
												else {
													startConfirmActivity();
												}
											}
										}
										else {
											if (resultMsg != null && !TextUtils.isEmpty(resultMsg)) {
												if (resultMsg.equalsIgnoreCase("Unauthenticated.")){
													showTokenExpireDialog();
												}
												else if (resultMsg.equalsIgnoreCase("Session Expired")){
													// Refreshes the session with isNameAPI set, which
													// runs this lookup again.
													getNodeAPIAuth(true,false,"",false,false,false,null,false);
												}
												else {
													if (isEmail){
														appAlertDialog.show(resultMsg);
													}else {
														startConfirmActivity();
													}
												}
											}
											else {
												if (isEmail){
													appAlertDialog.show(Util.getStringResourceByName(mContext,R.string.unable_to_connt_server));
												}else {
													startConfirmActivity();
												}
											}
										}
									}
									else {
										if (isEmail){
											appAlertDialog.show(Util.getStringResourceByName(mContext,R.string.unable_to_connt_server));
										}else {
											startConfirmActivity();
										}
									}
								}
								else {
									if (isEmail){
										appAlertDialog.show(Util.getStringResourceByName(mContext,R.string.unable_to_connt_server));
									}else {
										startConfirmActivity();
									}
								}

							}
							catch (Exception e){
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(VolleyError error) {
							try {
								dismissProgress();
								Util.showLog("eror "+error.toString());
								if (isEmail){
									appAlertDialog.show(Util.getStringResourceByName(mContext,R.string.unable_to_connt_server));
								}else {
									startConfirmActivity();
								}
								if (error.networkResponse != null && error.networkResponse.data != null) {
									VolleyError volley = new VolleyError(new String(error.networkResponse.data));
									if (volley.getMessage() != null) {
										JSONObject jsonObject = new JSONObject(volley.getMessage());
										Util.showLog("jsonObject "+jsonObject.toString());
									}
								}
							}
							catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Assembles the confirm-screen payload and starts RemitConfirmActivity under 1112. sendAddress
	 * must already exist: every path here runs after Continue has built it or from getNameAPI,
	 * which writes into it.
	 */
	private void startConfirmActivity(){
		try {

			String instruction = et_desc.getText().toString().trim();
			sendAddress.setTransactionNote(instruction);
			sendAddress.setIsSaved(isSaved);
			if (webId != null && !TextUtils.isEmpty(webId)){
				sendAddress.setWebId(webId);
			}
			// A name learned from getUserInfo or a saved address replaces any server lookup name,
			// but only while isSaved is 1.
			if (isSaved == 1 && savedName != null && !TextUtils.isEmpty(savedName)){
				sendAddress.setName(savedName);
			}
			String faitCurrency = tv_currency.getText().toString().trim();
			String payorName = et_walletName.getText().toString().trim();
			String payorEmail = et_address.getText().toString().trim();
			String payorAmount = et_amount.getText().toString().trim();
			String payorNote = et_desc.getText().toString().trim();
			String invoiceNo = et_addinvoice.getText().toString().trim();
			String invoiceDate = et_invoiceDate.getText().toString().trim();
			String invoiceDueDate = et_invoiceDueDate.getText().toString().trim();

			// Without a picked date the display text is sent instead, so the invoice date fields
			// always hold something once they are filled on screen.
			if (invoiceDateString == null || TextUtils.isEmpty(invoiceDateString)){
				invoiceDateString = invoiceDate;
			}

			if (invoiceDueDateString == null || TextUtils.isEmpty(invoiceDueDateString)){
				invoiceDueDateString = invoiceDueDate;
			}

			// The Remittance takes the raw amount text as shown, commas included, while
			// sendAddress holds the comma-free amount parsed in onClick.
			Remittance remittance = new Remittance();
			String currType = currencyType.getType();
			remittance.setCryptoType(currType);
			remittance.setFiatCurrency(faitCurrency);
			remittance.setName(payorName);
			remittance.setEmail(payorEmail);
			remittance.setAmount(payorAmount);
			remittance.setTransactionNote(payorNote);
			// Invoice number and dates are attached only while the invoice section is open.
			if (isChecked) {
				remittance.setInvoiceNumber(invoiceNo);
				remittance.setInvoiceDate(invoiceDateString);
				remittance.setInvoiceDueDate(invoiceDueDateString);
			}
			remittance.setCurrentCryptoValue(tTokenRate);
			remittance.setWalletId(mWalletId);
			remittance.setIsErc20(currencyType.getIsERC20());

			String usdValue = et_inputamt
					.getText().toString().trim();

			Intent intent = new Intent(mContext,RemitConfirmActivity.class);
			intent.putExtra("sendAddress", sendAddress);
			intent.putExtra("usdvalue",usdValue);
			intent.putExtra("mtransFee",mTransFee);
			intent.putExtra("tEVR",totalAmtEVR);
			intent.putExtra("tUSD",totalAmtUSD);
			intent.putExtra("transFee",transFee);
			intent.putExtra("isFromAddress",isFromAddress);
			if (currencyType != null){
				intent.putExtra("cType",currencyType);
			}
			intent.putExtra("remittance",remittance);

			String fromCTR = tv_currency.getText().toString().trim();
			// Fiat rate, fiat amount and fiat code are set on sendAddress here, all before the
			// activity is started below.
			sendAddress.setCurrentCurrencyValue(tTokenRate);
			sendAddress.setFaitCurrencyAmount(usdValue);
			sendAddress.setFromFaitCurrency(fromCTR);

			if (isChecked) {
				// sendAddress gets the invoice fields as displayed, untrimmed, while the
				// Remittance got the server-form date strings.
				String invoice = et_addinvoice.getText().toString();
				String idate = et_invoiceDate.getText().toString();
				String duedate = et_invoiceDueDate.getText().toString();
				sendAddress.setRecipientInvoice(invoice);
				sendAddress.setInvoiceDate(idate);
				sendAddress.setInvoiceDueDate(duedate);
			}

			startActivityForResult(intent, 1112);
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Shows the "please wait" alert when the last pending check did not end in "completed".
	 */
	private void checkStatus(String currencyName){

		try {
            if (!isCompleted){
                appAlertDialog.show(Util.getStringResourceByName(mContext,R.string.wait));
            }

		}
		catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Set true when a pending check reports "completed" or when getNameAPI skips the lookup;
	 * checkPendingStatus resets it at the start of each check.
	 */
	boolean isCompleted = false;

	/**
	 * Asks the server whether a transaction of this kind is still pending. Only "success" with
	 * Result "completed" opens the confirm screen; an expired session retries, and every other
	 * outcome ends in checkStatus.
	 */
	private void checkPendingStatus(String currencyName) {
		try {

			isCompleted = false;
			// A null currency name shows the connection alert at once without a request.
			if (currencyName == null){

				appAlertDialog.show(Util.getStringResourceByName(mContext,R.string.unable_connect));
				return;
			}

			showProgress(Util.getStringResourceByName(mContext,R.string.plz_wait_transaction));

			String userId = Util.getValuePreferences(mContext, "userId");
			String token = Util.getValuePreferences(mContext, "token");
			String tokenType = Util.getValuePreferences(mContext, "tokenType");
			String nodeAPIAuth = Util.getValuePreferences(
					mContext, "nodeApiAuth");

			Map<String, String> params = new HashMap<>();
			params.put("platform","1");
			params.put("uUid",userId);
			params.put("sessionId",nodeAPIAuth);
			params.put("app_name","MELLEVIK");
			// The kind is sent in lower case, so "EVR" goes as "evr"; ERC20 wallets also send
			// tokenType "ERC20", others an empty value.
			params.put("paymethod",currencyName.toLowerCase());
			if (currencyType != null && currencyType.getIsERC20() == 1){
				params.put("tokenType","ERC20");
			}else {
				params.put("tokenType","");
			}

			Map<String, String> headers = new HashMap<>();
			headers.put("Accept","application/json");
			headers.put("Authorization",tokenType+" "+token);
			Util.showLog("checkPendingStatus req "+params.keySet());
			CallRequest callRequest = new CallRequest(
					mContext,
					"checkPendingTransaction",
					headers,
					params,
					null,
					new NetworkCallback() {

						@Override
						public void showProgress() {
						}

						@Override
						public void onSuccess(JSONObject jsonObject) {
							try {

								dismissProgress();
								Util.showLog("checkPendingStatus suce "+jsonObject.toString());
								if (jsonObject.length() > 0) {

									String status = jsonObject.getString("status");

									if (status != null && !TextUtils.isEmpty(status)) {

										String resultMsg = jsonObject.getString("Result");

										if (status.equalsIgnoreCase("success")) {

											if (resultMsg != null && !TextUtils.isEmpty(resultMsg) && resultMsg.equalsIgnoreCase("completed")) {

                                                isCompleted = true;
                                                startConfirmActivity();
                                                return;
											}
										}
										else {
											if (resultMsg != null && !TextUtils.isEmpty(resultMsg)) {
												if (resultMsg.equalsIgnoreCase("Unauthenticated.")){
													dismissProgress();
													showTokenExpireDialog();
													return;
												}
												else if (resultMsg.equalsIgnoreCase("Session Expired")){
													// The refresh carries isCheckStatus and the same
													// currency name, so the check runs again after a new
													// session.
													getNodeAPIAuth(false, true, currencyName,false,false,false,null,false);
													return;
												}
											}
										}
									}

								}

							}
							catch (Exception e){
								e.printStackTrace();
							}

							// Reached when the reply is not "completed" and no early return ran;
							// isCompleted is then still false, so the wait alert appears.
							checkStatus(currencyName);
						}

						@Override
						public void onFailure(VolleyError error) {
							try {
								dismissProgress();
								// A toast about pending transactions appears for every failure,
								// before the body decides whether to refresh or expire the login.
								Util.showToast(mContext,Util.getStringResourceByName(mContext,R.string.pending_transactions));
								Util.showLog("eror "+error.toString());
								if (error.networkResponse != null && error.networkResponse.data != null) {
									VolleyError volley = new VolleyError(new String(error.networkResponse.data));
									if (volley.getMessage() != null) {
										JSONObject jsonObject = new JSONObject(volley.getMessage());
										Util.showLog("jsonObject "+jsonObject.toString());
										if (jsonObject.has("status")) {
											String status = jsonObject.getString("status");
											if (status != null && status.equalsIgnoreCase("Token Expired")) {
												getNodeAPIAuth(false,true,currencyName,false,false,false,null,false);
												return;
											}
											else if (status != null && status.equalsIgnoreCase("Session Expired")) {
												getNodeAPIAuth(false,true,currencyName,false,false,false,null,false);
												return;
											}
											else if (status != null && status.equalsIgnoreCase("Invalid Session ID or UserID")) {
												getNodeAPIAuth(false,true,currencyName,false,false,false,null,false);
												return;
											}
										}else if (jsonObject.has("error")) {
											String errorResponseMsg = jsonObject.getString("error");
											if (errorResponseMsg != null && !TextUtils.isEmpty(errorResponseMsg) && errorResponseMsg.equalsIgnoreCase("Unauthenticated.")) {
												showTokenExpireDialog();
												return;
											}
										}else if (jsonObject.has("message")) {
											String errorResponseMsg = jsonObject.getString("message");
											if (errorResponseMsg != null && !TextUtils.isEmpty(errorResponseMsg) && errorResponseMsg.equalsIgnoreCase("Unauthenticated.")) {
												showTokenExpireDialog();
												return;
											}
										}
									}
								}
							}
							catch (Exception e) {
								e.printStackTrace();
							}

							checkStatus(currencyName);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the payee behind the typed address and shows their name. State is reset before any
	 * early return, so clearing or changing the address always hides the previous name.
	 */
	private void getUserInfo() {

		try {
			webId = "";
			isSaved = 0;
			savedName = "";
			tv_name.setVisibility(View.GONE);

			if (currencyType == null){
				return;
			}


			String returnAddress = et_address.getText().toString().trim();

			if (TextUtils.isEmpty(returnAddress)){
				return;
			}

            // Lookups run only for text containing "@" or longer than 30 characters: "abc" is
            // skipped, "a@b" and a 34-character address are sent.
            if (!(returnAddress.contains("@")) && returnAddress.length() <= 30) {
                return;
            }


			String userId = Util.getValuePreferences(mContext, "userId");
			String token = Util.getValuePreferences(mContext, "token");
			String tokenType = Util.getValuePreferences(mContext, "tokenType");
			String nodeAPIAuth = Util.getValuePreferences(
					mContext, "nodeApiAuth");


			Map<String, String> params = new HashMap<>();
			params.put("app_name","MELLEVIK");
			params.put("uUid",userId);
			params.put("sessionId",nodeAPIAuth);
			params.put("platform","1");
			// ERC20 wallets send "ERC20" as the type; others send their type in upper case, so
			// "btc" becomes "BTC".
			if (currencyType.getIsERC20() == 1){
				params.put("cryptoType","ERC20");
			}else {
				params.put("cryptoType",currencyType.getType().toUpperCase());
			}
			params.put("cryptoAddress",returnAddress);
			params.put("wallet_id",currencyType.getWalletId());

			Map<String, String> headers = new HashMap<>();
			headers.put("Accept","application/json");
			headers.put("Authorization",tokenType+" "+token);
			Util.showLog("getUserInfo req "+params.keySet());
			CallRequest callRequest = new CallRequest(
					mContext,
					"getUserInfoByUsingCryptoAddress",
					headers,
					params,
					null,
					new NetworkCallback() {

						@Override
						public void showProgress() {
						}

						@Override
						public void onSuccess(JSONObject jsonObject) {
                             try {

								 Util.showLog("getUserInfo suce "+jsonObject.toString());
								 if (jsonObject.length() > 0) {

									 String status = jsonObject.getString("status");

									 if (status != null && !TextUtils.isEmpty(status)) {

										 String resultMsg = jsonObject.getString("Result");

										 if (status.equalsIgnoreCase("success")) {

											 if (resultMsg != null && !TextUtils.isEmpty(resultMsg)) {

												 JSONObject resultObj = new JSONObject(resultMsg);
												 String userName = resultObj.getString("userName");
												 // A non-empty "id" is kept as webId for the confirm
												 // payload; a non-empty "userName" becomes the saved
												 // name with isSaved 1.
												 if (resultObj.has("id")){
													 String id = resultObj.getString("id");
													 if (id != null && !TextUtils.isEmpty(id)){
														 webId = id;
													 }
												 }

												 if (userName != null && !TextUtils.isEmpty(userName)) {
													 savedName = userName;
													 String benenficaryName = String.format(getString(R.string.name), userName);
													 tv_name.setText(Html.fromHtml(benenficaryName));
													 tv_name.setVisibility(View.VISIBLE);
													 isSaved = 1;
												 }
											 }

										 }
										 else {
											 if (resultMsg != null && !TextUtils.isEmpty(resultMsg)) {
												 if (resultMsg.equalsIgnoreCase("Unauthenticated.")){
													 dismissProgress();
													 showTokenExpireDialog();
												 }
												 else if (resultMsg.equalsIgnoreCase("Session Expired")){
													 // The refresh carries isUserInfo, so the lookup runs
													 // again for whatever the address field holds then.
													 getNodeAPIAuth(false,false,null,true,false,false,null,false);
												 }
											 }
										 }
									 }
								 }
							 }
							 catch (Exception e){
							 	e.printStackTrace();
							 }


						}

						@Override
						public void onFailure(VolleyError error) {
							try {
								Util.showToast(mContext,Util.getStringResourceByName(mContext,R.string.pending_transactions));
								Util.showLog("getUserInfo eror "+error.toString());
								if (error.networkResponse != null && error.networkResponse.data != null) {
									VolleyError volley = new VolleyError(new String(error.networkResponse.data));
									if (volley.getMessage() != null) {
										JSONObject jsonObject = new JSONObject(volley.getMessage());
										Util.showLog("getUserInfo jsonObject "+jsonObject.toString());
										if (jsonObject.has("status")) {
											String status = jsonObject.getString("status");
											if (status != null && status.equalsIgnoreCase("Token Expired")) {
												getNodeAPIAuth(false,false,null,true,false,false,null,false);
											}
											else if (status != null && status.equalsIgnoreCase("Session Expired")) {
												getNodeAPIAuth(false,false,null,true,false,false,null,false);
											}
											else if (status != null && status.equalsIgnoreCase("Invalid Session ID or UserID")) {
												getNodeAPIAuth(false,false,null,true,false,false,null,false);
											}
										}else if (jsonObject.has("error")) {
											String errorResponseMsg = jsonObject.getString("error");
											if (errorResponseMsg != null && !TextUtils.isEmpty(errorResponseMsg) && errorResponseMsg.equalsIgnoreCase("Unauthenticated.")) {
												showTokenExpireDialog();
											}
										}
										else if (jsonObject.has("message")) {
											String errorResponseMsg = jsonObject.getString("message");
											if (errorResponseMsg != null && !TextUtils.isEmpty(errorResponseMsg) && errorResponseMsg.equalsIgnoreCase("Unauthenticated.")) {
												showTokenExpireDialog();
											}
										}
									}
								}
							}
							catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Loads the fiat list for the current wallet type. With isFirst true it runs silently and
     * selects the server's default row; with isFirst false it shows progress and opens the picker
     * on success.
     */
    private void getCurrencyList(boolean isFirst) {
        try {

            if (!isFirst){
                showProgress(Util.getStringResourceByName(mContext, R.string.pleasewait));
            }

			String nodeAPIAuth = Util.getValuePreferences(
					mContext, "nodeApiAuth");
			String token = Util.getValuePreferences(mContext, "token");
			String tokenType = Util.getValuePreferences(mContext, "tokenType");
			String currType = currencyType.getType();

			Map<String, String> params = new HashMap<>();
			params.put("sessionId", nodeAPIAuth);
			params.put("app_name", "MELLEVIK");
			params.put("platform", "1");
			params.put("from_crypto_type", currType);

			Map<String, String> headers = new HashMap<>();
			headers.put("Accept", "application/json");
			headers.put("Authorization", tokenType + " " + token);

			Util.showLog("getCurrencyList "+params.keySet());
			CallRequest callRequest = new CallRequest(
					mContext,
					"fiatCountriesList",
					headers,
					params,
					null,
					new NetworkCallback() {

						@Override
						public void showProgress() {
						}

						@Override
						public void onSuccess(JSONObject jsonObject) {

							try {

							    if (!isFirst){
							        dismissProgress();
                                }

                                Util.showLog("getCurrencyList suce "+jsonObject.toString());
                                if (jsonObject.length() > 0) {
                                    String status = jsonObject.getString("status");

                                    if (status != null && !TextUtils.isEmpty(status)) {
                                        String resultMsg = jsonObject.getString("Result");

                                        if (status.equalsIgnoreCase("Success")) {
                                            // One rate at the top of the reply applies to
                                            // whichever row is chosen as default.
                                            String current_usd_value = jsonObject.getString("current_usd_value");
                                            currList = new ArrayList<>();

                                            if (resultMsg != null && !TextUtils.isEmpty(resultMsg)) {
                                                JSONArray resultArray = new JSONArray(resultMsg);

                                                if (resultArray.length() > 0) {
                                                    for (int i = 0; i < resultArray.length(); i++) {
                                                        JSONObject object = resultArray.getJSONObject(i);

                                                        String id = object.getString("id");
                                                        String country = object.getString("country");
                                                        String currency = object.getString("currency");
                                                        String symbol = object.getString("symbol");
                                                        int isDefault = object.getInt("default");
                                                        String tranaction_fee = object.getString("tranaction_fee");
                                                        String country_logo = object.getString("country_logo");

                                                        Currency curr = new Currency();
                                                        curr.setWalletId(id);
                                                        curr.setCountry(country);
                                                        curr.setCurrency(currency);
                                                        curr.setSymbol(symbol);
                                                        curr.setIsDefault(isDefault);
                                                        curr.setTransFee(tranaction_fee);
                                                        curr.setCountry_logo(country_logo);

                                                        currList.add(curr);

                                                        // Only on the first load does a row with "default" 1
                                                        // set the label, selectedCurrency, rate and fee; if
                                                        // several rows are marked, the last one wins.
                                                        if (isFirst && isDefault == 1) {
                                                            tv_currency.setText(currency);
                                                            selectedCurrency = curr;
                                                            tTokenRate = current_usd_value;
                                                            selectedCurrency.setCurrencyValue(tTokenRate);


                                                            if (tranaction_fee != null && !TextUtils.isEmpty(tranaction_fee)){
                                                                try {
                                                                    tranaction_fee = tranaction_fee.contains(",") ? tranaction_fee.replaceAll(",", "") : tranaction_fee;
                                                                    transFee = Float.parseFloat(tranaction_fee);
                                                                }
                                                                catch (Exception e){
                                                                    e.printStackTrace();
                                                                }
                                                            }

                                                            displayAvailableBal();
                                                        }
                                                    }

                                                }
                                            }

                                            // A user-opened load shows the picker only when rows
                                            // came back.
                                            if (!isFirst){

                                                if (!currList.isEmpty()){
                                                    CurrencyAdapter currencyAdapter = new CurrencyAdapter(mContext, currList);
                                                    rv_spinner.setAdapter(currencyAdapter);
                                                    rv_spinner.setVisibility(View.VISIBLE);
                                                    rv_spinner.requestFocus();
                                                }

                                            }


                                        } else {

                                            if (resultMsg != null && !TextUtils.isEmpty(resultMsg)) {
                                                if (resultMsg.equalsIgnoreCase("Unauthenticated.")) {
                                                    showTokenExpireDialog();
                                                } else if (resultMsg.equalsIgnoreCase("Session Expired")) {
                                                    // The refresh carries isCurrency and the same
                                                    // isFirst, so the retried load behaves like the
                                                    // original.
                                                    getNodeAPIAuth(false, false,  null,false,true,isFirst,null,false);
                                                }
                                            }
                                        }
                                    }


                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
						}

						@Override
						public void onFailure(VolleyError error) {
							try {

								if (!isFirst){
								 dismissProgress();
                                }

								Util.showLog("getCurrencyList eror " + error.toString());
								if (error.networkResponse != null && error.networkResponse.data != null) {
									VolleyError volley = new VolleyError(new String(error.networkResponse.data));
									if (volley.getMessage() != null) {
										JSONObject jsonObject = new JSONObject(volley.getMessage());
										Util.showLog("getCurrencyList jsonObject " + jsonObject.toString());
										if (jsonObject.has("status")) {
											String status = jsonObject.getString("status");
											if (status != null && status.equalsIgnoreCase("Token Expired")) {
												getNodeAPIAuth(false,false,null,false,true,isFirst,null,false);
											}
											else if (status != null && status.equalsIgnoreCase("Session Expired")) {
												getNodeAPIAuth(false,false,null,false,true,isFirst,null,false);
											}
											else if (status != null && status.equalsIgnoreCase("Invalid Session ID or UserID")) {
												getNodeAPIAuth(false,false,null,false,true,isFirst,null,false);
											}
										}else if (jsonObject.has("error")) {
											String errorResponseMsg = jsonObject.getString("error");
											if (errorResponseMsg != null && !TextUtils.isEmpty(errorResponseMsg) && errorResponseMsg.equalsIgnoreCase("Unauthenticated.")) {
												showTokenExpireDialog();
											}
										}
										else if (jsonObject.has("message")) {
											String errorResponseMsg = jsonObject.getString("message");
											if (errorResponseMsg != null && !TextUtils.isEmpty(errorResponseMsg) && errorResponseMsg.equalsIgnoreCase("Unauthenticated.")) {
												showTokenExpireDialog();
											}
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

    /**
     * Fetches the rate between the chosen fiat currency and the wallet type and, on success, makes
     * that currency the selected one for later conversions.
     */
    private void getCurrencyTokenRate(String currencyName, Currency currency) {
        try {

			// When offline, any open progress is closed and the no-internet alert shown before a
			// request is built.
			if (!Util.isNetworkAvailable(mContext)){
				dismissProgress();
				appAlertDialog.show(getString(R.string.nointernet));
				return;
			}

            showProgress(Util.getStringResourceByName(mContext, R.string.pleasewait));

			String nodeAPIAuth = Util.getValuePreferences(mContext, "nodeApiAuth");
			String token = Util.getValuePreferences(mContext, "token");
			String tokenType = Util.getValuePreferences(mContext, "tokenType");
			String currType = currencyType.getType();

			Map<String, String> params = new HashMap<>();
			params.put("sessionId", nodeAPIAuth);
			params.put("app_name", "MELLEVIK");
			params.put("platform", "1");
			params.put("from_currency", currencyName);
			params.put("to_crypto", currType);

			Map<String, String> headers = new HashMap<>();
			headers.put("Accept", "application/json");
			headers.put("Authorization", tokenType + " " + token);

			Util.showLog("getCurrencyList " + params.keySet());
			CallRequest callRequest = new CallRequest(
					mContext,
					"convertFaitCountriesToCrypto",
					headers,
					params,
					null,
					new NetworkCallback() {

						@Override
						public void showProgress() {
						}

						@Override
						public void onSuccess(JSONObject jsonObject) {

							try {

								dismissProgress();
								Util.showLog("getCurrencyList suce " + jsonObject.toString());
								if (jsonObject.length() > 0) {
									String status = jsonObject.getString("status");

									if (status != null && !TextUtils.isEmpty(status)) {

										if (status.equalsIgnoreCase("Success")) {
											String current_usd_value = jsonObject.getString("current_usd_value");
											String current_currency_value = jsonObject.getString("current_currency_value");
											if (current_currency_value != null && !TextUtils.isEmpty(current_currency_value)){
												// Setting isTokenRate keeps this fiat rate in force
												// over the wallet rates that getBalance and
												// displayProfile would otherwise apply.
												tTokenRate = current_currency_value;
												isTokenRate = true;

												// The picked currency becomes the selected one,
												// also when none was selected before.
												if (currency != null){
													selectedCurrency = currency;
													selectedCurrency.setCurrencyValue(tTokenRate);
													RemitNewReqFragment.this.currencyName = currencyName;
													tv_currency.setText(currencyName);
													// Both amounts are cleared so no figure converted at
													// the old rate remains.
													et_inputamt.setText("");
													et_amount.setText("");
													displayAvailableBal();
													return;
												}

											}

										} else {
											String resultMsg = jsonObject.getString("Result");
											if (resultMsg != null && !TextUtils.isEmpty(resultMsg)) {
												if (resultMsg.equalsIgnoreCase("Unauthenticated.")) {
													showTokenExpireDialog();
													return;
												} else if (resultMsg.equalsIgnoreCase("Session Expired")) {
													// The currency passed as selectedCurr makes
													// getNodeAPIAuth run this rate request again first,
													// ahead of its other flags.
													getNodeAPIAuth(false, false,  currencyName,false,false,false,currency,false);
													return;
												}
											}
										}
									}

								}
								// Reached when the status is missing, the rate is empty or no
								// currency was given: the generic alert appears and the old rate
								// stays.
								appAlertDialog.show(getString(R.string.somethingwent));

							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(VolleyError error) {
							try {

								dismissProgress();
								Util.showLog("getCurrencyList eror " + error.toString());
								if (error.networkResponse != null && error.networkResponse.data != null) {
									VolleyError volley = new VolleyError(new String(error.networkResponse.data));
									if (volley.getMessage() != null) {
										JSONObject jsonObject = new JSONObject(volley.getMessage());
										Util.showLog("getCurrencyList jsonObject " + jsonObject.toString());
										if (jsonObject.has("status")) {
											String status = jsonObject.getString("status");
											if (status != null && status.equalsIgnoreCase("Token Expired")) {
												getNodeAPIAuth(false,false,currencyName,false,false,false,currency,false);
												return;
											}
											else if (status != null && status.equalsIgnoreCase("Session Expired")) {
												getNodeAPIAuth(false,false,currencyName,false,false,false,currency,false);
												return;
											}
											else if (status != null && status.equalsIgnoreCase("Invalid Session ID or UserID")) {
												getNodeAPIAuth(false,false,currencyName,false,false,false,currency,false);
												return;
											}
										}else if (jsonObject.has("error")) {
											String errorResponseMsg = jsonObject.getString("error");
											if (errorResponseMsg != null && !TextUtils.isEmpty(errorResponseMsg) && errorResponseMsg.equalsIgnoreCase("Unauthenticated.")) {
												showTokenExpireDialog();
												return;
											}
										}
										else if (jsonObject.has("message")) {
											String errorResponseMsg = jsonObject.getString("message");
											if (errorResponseMsg != null && !TextUtils.isEmpty(errorResponseMsg) && errorResponseMsg.equalsIgnoreCase("Unauthenticated.")) {
												showTokenExpireDialog();
												return;
											}
										}
									}
								}
								// Shown when the body carries no session or login case, or no body
								// was returned.
								appAlertDialog.show(getString(R.string.somethingwent));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void displayAvailableBal(){
    }

	/**
	 * Both dialog buttons finish the host activity, so this is used only for errors that end the
	 * screen; an earlier copy is closed first.
	 */
	private void showErrorDialog(String message){
		try{
			dismissAppSucessDialog(appSucessDialog);
			appSucessDialog = new AppSucessDialog(mContext, message, new DialogCallback() {
				@Override
				public void onFailure() {
					try{
						dismissAppSucessDialog(appSucessDialog);
						((Activity)mContext).finish();
					}
					catch (Exception e){
						e.printStackTrace();
					}
				}

				@Override
				public void onSuccess(String value) {
					try{
						dismissAppSucessDialog(appSucessDialog);
						((Activity)mContext).finish();
					}
					catch (Exception e){
						e.printStackTrace();
					}
				}
			});
			appSucessDialog.show();
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The parameter shadows the field of the same name; callers pass the field.
	 */
	private void dismissAppSucessDialog(AppSucessDialog appSucessDialog) {
		if (appSucessDialog != null && appSucessDialog.isShowing()) {
			appSucessDialog.dismiss();
		}
	}


	/**
	 * Lists the user's wallet types from the database; picking one switches the wallet and reloads
	 * its balance.
	 */
	public class CurrencyTypeAdapter extends RecyclerView.Adapter<CurrencyTypeAdapter.ViewHolder> {

		private Context mContext;
		private List<CurrencyType> currenciesList;



		public CurrencyTypeAdapter(Context mContext, List<CurrencyType> currenciesList) {
			this.mContext = mContext;
			this.currenciesList = currenciesList;

		}

		@Override
		public ViewHolder onCreateViewHolder( ViewGroup parent,int viewType) {
			View itemView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_currencieslist, parent, false);
			return new ViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {

			try {

				CurrencyType curr = currenciesList.get(position);
				final String currencyName = curr.getName();
				final String currencyShort = curr.getType();
				String currencyImage = curr.getcLogo();

				// Rows read "TYPE - Name", using the wallet's type and name.
				holder.tv_countryname.setText(currencyShort + " - " + currencyName);

				if (currencyImage != null && !TextUtils.isEmpty(currencyImage)) {

					holder.iv_country.setVisibility(View.VISIBLE);

					String imageUrl = (ExtrasKey.CURRENCY_URL + currencyImage);

					// The logo URL is CURRENCY_URL plus the file name, decoded at 200 by 200,
					// cached on disk but not in memory, with an error image on failure.
					GlideApp.with(mContext)
							.asBitmap()
							.load(imageUrl)
							.override(200, 200)
							.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
							.skipMemoryCache(true)
							.error(R.drawable.image_error)
							.into(holder.iv_country);

				}

				holder.ll_main.setOnClickListener(view -> {
					try {
						// Picking the type equal to mCType just closes the list.
						if (mCType != null && mCType.equalsIgnoreCase(currencyShort)){
							rv_ctypes.setVisibility(View.GONE);
							return;
						}
						rv_ctypes.setVisibility(View.GONE);
						// Switching wallets drops any fiat rate, restores the currency from the
						// "userCurrency" preference and reloads the balance, which sets the new
						// rate and fee.
						currencyType = curr;
						isTokenRate = false;
						RemitNewReqFragment.this.currencyName = Util.getValuePreferences(mContext,"userCurrency");
						getBalance();
					}
					catch (Exception e){
						e.printStackTrace();
					}
				});

			}
			catch (Exception e){
				e.printStackTrace();
			}
		}

		@Override
		public int getItemCount() {
			return currenciesList.size();
		}

		/**
		 * Rows use the fragment's regular typeface; the flag image is made visible only when a
		 * logo name exists.
		 */
		public class ViewHolder extends RecyclerView.ViewHolder {
			private TextView tv_countryname;
			private LinearLayout ll_main;
			private ImageView iv_country;



			public ViewHolder(View itemView) {
				super(itemView);
				tv_countryname = (TextView) itemView.findViewById(R.id.tv_countryname);
				tv_countryname.setTypeface(mRegular);
				ll_main = (LinearLayout) itemView.findViewById(R.id.ll_main);
				iv_country = (ImageView) itemView.findViewById(R.id.iv_country);


			}
		}
	}

	/**
	 * Lists fiat currencies from currList; picking one fetches its rate through
	 * getCurrencyTokenRate.
	 */
	public class CurrencyAdapter extends RecyclerView.Adapter<CurrencyAdapter.ViewHolder> {

		private Context mContext;
		private List<Currency> currenciesList;



		public CurrencyAdapter(Context mContext, List<Currency> currenciesList) {
			this.mContext = mContext;
			this.currenciesList = currenciesList;

		}

		@Override
		public ViewHolder onCreateViewHolder( ViewGroup parent,int viewType) {
			View itemView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_currencieslist, parent, false);
			return new ViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {

			try {

				Currency curr = currenciesList.get(position);
				final String country = curr.getCountry();
				final String currency = curr.getCurrency();
				String imageUrl = curr.getCountry_logo();

				// Rows read "CODE - Country".
				holder.tv_countryname.setText(currency + " - " + country);

				if (imageUrl != null && !TextUtils.isEmpty(imageUrl)) {

					holder.iv_country.setVisibility(View.VISIBLE);

					imageUrl = (ExtrasKey.CURRENCY_URL + imageUrl);

					GlideApp.with(mContext)
							.asBitmap()
							.load(imageUrl)
							.override(200, 200)
							.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
							.skipMemoryCache(true)
							.error(R.drawable.image_error)
							.into(holder.iv_country);

				}

				holder.ll_main.setOnClickListener(view -> {
					try {
						// Picking the currency already shown (compared ignoring case) only closes
						// the list, without another rate request.
						if (currencyName != null && currencyName.equalsIgnoreCase(currency)){
							rv_spinner.setVisibility(View.GONE);
							return;
						}
						rv_spinner.setVisibility(View.GONE);
						// The list closes before the rate request, and on success that request
						// updates the label and clears both amounts.
						getCurrencyTokenRate(currency,curr);
					}
					catch (Exception e){
						e.printStackTrace();
					}
				});
			}
			catch (Exception e){
				e.printStackTrace();
			}
		}

		@Override
		public int getItemCount() {
			return currenciesList.size();
		}

		public class ViewHolder extends RecyclerView.ViewHolder {
			private TextView tv_countryname;
			private LinearLayout ll_main;
			private ImageView iv_country;



			public ViewHolder(View itemView) {
				super(itemView);
				tv_countryname = (TextView) itemView.findViewById(R.id.tv_countryname);
				tv_countryname.setTypeface(mRegular);
				ll_main = (LinearLayout) itemView.findViewById(R.id.ll_main);
				iv_country = (ImageView) itemView.findViewById(R.id.iv_country);


			}
		}
	}


	/**
	 * True while the invoice section is open; Continue then requires invoice number and both
	 * dates, and startConfirmActivity sends them.
	 */
	boolean isChecked;
}
