package com.mellevik.org.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mellevik.org.MellevikApplication;
import com.mellevik.org.LoginActivity;
import com.mellevik.org.R;
import com.mellevik.org.activity.RemitConfirmActivity;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.dialog.AppSucessDialog;
import com.mellevik.org.dialog.OrangeDialog;
import com.mellevik.org.dialog.TokenExpireDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.enums.KeyboardButtonEnum;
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
 * Acts as its own click, touch, text-change, item-selection and keypad listener. The same
 * TextWatcher instance is moved between et_amount and et_inputamt, so the field that holds it at a
 * given moment, together with focus, decides in which direction an amount is converted.
 */
public class RequestPayFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemSelectedListener, ExtrasKey,
		KeyboardButtonClickedListener, TextWatcher, View.OnTouchListener{

	/**
	 * Bundle key for barcodeResult. onSaveInstanceState writes it and onCreateView reads it back,
	 * so a scanned result survives the fragment being recreated.
	 */
	public static final String BARCODE_KEY = "BARCODE";
	/**
	 * Returns a fragment with no arguments. getExtras reads the ctype CurrencyType from
	 * getArguments, and init and most requests dereference currencyType, so a caller is expected
	 * to attach an argument bundle carrying ctype before the view is created.
	 */
	public static RequestPayFragment newInstance() {
		return new RequestPayFragment();
	}

	/**
	 * tv_name shows the payor name found in the local address book or by getUserInfo.
	 * displayProfile gives tv_eevr the wallet's crypto type text for any type other than evr.
	 */
	private TextView tv_eevr, tv_name;

	/**
	 * et_address holds the payor email that is sent as the request target. et_amount holds the
	 * amount in the wallet's crypto and et_inputamt its value in the fiat currency shown in
	 * tv_currency. et_desc is the required note, which init caps at 100 characters.
	 */
	private EditText et_address, et_amount, et_inputamt, et_desc;
	/**
	 * onActivityResult hides ll_securepin once a sixPin value is stored. onClick swaps ll_add and
	 * ll_addaddress between visible and gone to open or close the invoice section, and isChecked
	 * follows that state.
	 */
	private LinearLayout ll_securepin,ll_add,ll_addaddress;
	private Typeface mRegular, msemibold, mmedium;
	
	/**
	 * dialog
	 * 
	 */
	private TransparentProgressDialog dialog;
	/**
	 * sixPin is re-read from decrypted preferences in onCreateView, on continue and after the
	 * setup screen returns. doCalculate builds mTransFee, totalAmtEVR and totalAmtUSD as display
	 * strings, and startConfirmActivity passes them on as mtransFee, tEVR and tUSD.
	 */
	private String sixPin, mTransFee, totalAmtEVR, totalAmtUSD;
	/**
	 * Loaded from the master profile in init, then replaced by a profile broadcast or patched by a
	 * tokens broadcast. displayProfile reads its token rate, tokens and blocked tokens.
	 */
	private Profile profile;
	/**
	 * Built by deactiveDialog when the Deactivated preference holds a message at onResume. It is
	 * dismissed when that preference is empty, when a broadcast carries isDeActive set to false,
	 * and in onDestroyView.
	 */
	private Dialog deactivedialog;
	private TextView tv_notes,tv_currency;
	/**
	 * context
	 */
	private Context mContext;
	/**
	 * Database helper taken from the application in init. The address watcher reads saved address
	 * names from it, and getBalance writes every wallet it receives into it.
	 */
	private MellevikDbHelper dbHelper;
	/**
	 * barCode is the address taken from a scan result or a sendAddress broadcast; while isName is
	 * true, tv_continue and getNameAPI send barCode in place of the typed address. tTokenRate is
	 * the fiat value of one crypto unit as text, with commas stripped before it is parsed.
	 * getBalance sets mWalletId. currencyName is the fiat code shown in tv_currency.
	 */
	private String barCode, tTokenRate, mWalletId, currencyName;
	/**
	 * The last scanned barcode. It is kept only so it can be saved and restored with the instance
	 * state.
	 */
	private Barcode barcodeResult;
	/**
	 * Comes from the arguments or a broadcast at first, but tv_continue replaces it with a new
	 * Transaction built from the form. getNameAPI and startConfirmActivity then fill in its name,
	 * contact, note, fiat and invoice details before it is sent on.
	 */
	private Transaction sendAddress;
	/**
	 * init creates appAlertDialog once, and every validation and error message reuses it.
	 * onDestroyView dismisses and clears orangeDialog and tokenExpireDialog.
	 */
	private AppAlertDialog appAlertDialog;
	private OrangeDialog orangeDialog;
	private TokenExpireDialog tokenExpireDialog;
	
	/**
	 * True while et_amount is the active amount field. onKeyboardClick uses it to choose which
	 * buffer and field a keypad press edits.
	 */
	private boolean everusamount;
	/**
	 * amtValue and amtValue1 are keypad buffers for et_amount and et_inputamt. Text typed straight
	 * into the fields does not update them. getUserInfo fills savedName and webId, and
	 * startConfirmActivity copies them into the Transaction.
	 */
	private String amtValue = "", amtValue1="", savedName, webId;
	/**
	 * et_walletName is the payor name. It is the first field checked on continue and is filled
	 * from an address book pick.
	 */
	private EditText et_walletName, et_addinvoice, et_invoiceDate;
	private EditText et_invoiceDueDate;
	/**
	 * Drop-down list of fiat currencies shown under ll_currency. It is filled with a
	 * CurrencyAdapter over currList and hidden again once a row is tapped.
	 */
	private RecyclerView rv_spinner;
	/**
	 * isFromAddress comes from the arguments and lets a saved name be shown. isName chooses
	 * barCode over the typed address. getNameAPI sets isEmail. isChecked is true while the invoice
	 * section is open, and it turns on the invoice checks and the copying of invoice data.
	 */
	private boolean isFromAddress, isName, isEmail, isChecked;
	/**
	 * The fiat currency now in use. The default currency or the picked one is stored here, with
	 * its rate written into it as its currency value.
	 */
	private Currency selectedCurrency;
	/**
	 * Arrives through the ctype argument. getBalance replaces it with a fresh CurrencyType
	 * whenever a returned wallet id matches mWalletId.
	 */
	private CurrencyType currencyType;
	/**
	 * transFee is sent to the confirm screen as a double. Depending on the wallet type and the
	 * last refresh, it comes from preferences, the CurrencyType, the wallet list or the chosen
	 * fiat currency. displayProfile computes mEVRBalance as tokens minus blocked tokens.
	 */
	private double transFee, mEVRBalance;
	/**
	 * isSaved is 1 once a payor name is known, which makes startConfirmActivity use savedName.
	 * baseCurrency comes from preferences, and only the value 1 enables the fiat picker. priority
	 * holds the last selected item position and is passed into the Transaction.
	 */
	private int isSaved, baseCurrency, priority;
	private String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9._-]+\\.+[a-zA-Z0-9._-]+";
	/**
	 * Set to true after getCurrencyTokenRate applies a picked fiat currency. From then on
	 * displayProfile and getBalance leave tTokenRate alone, so a wallet refresh does not bring
	 * back the old rate.
	 */
	private boolean isTokenRate;
	/**
	 * Starts empty. Each successful getCurrencyList replaces it with a new list, and the picker in
	 * onClick reuses it without a new request.
	 */
	private List<Currency> currList = new ArrayList<>();
	/**
	 * Server-format invoice dates written by updateLabel. startConfirmActivity falls back to the
	 * displayed field text when they are still empty.
	 */
	private String invoiceDateString, invoiceDueDateString;
	/**
	 * init sets both to the current moment. Only year, month and day are changed later, so the
	 * time of day stays from creation. invoiceDateCalendar is also the lowest date allowed by both
	 * pickers.
	 */
	private Calendar invoiceDateCalendar, invoiceDueCalendar;
	/**
	 * Stores the chosen invoice date and shows it, then empties the due date field. The due date
	 * picker's lower bound is the invoice date, so a due date picked earlier could now fall before
	 * it.
	 */
	DatePickerDialog.OnDateSetListener invoiceDatePicker = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year,
				int monthOfYear, int dayOfMonth) {
			try {
				invoiceDateCalendar.set(Calendar.YEAR, year);
				invoiceDateCalendar.set(Calendar.MONTH, monthOfYear);
				invoiceDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				updateLabel(et_invoiceDate, invoiceDateCalendar.getTime(), false);
				et_invoiceDueDate.setText("");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	/**
	 * Stores the chosen due date and shows it. The true flag tells updateLabel to write
	 * invoiceDueDateString and not the invoice date string.
	 */
	DatePickerDialog.OnDateSetListener invoiceDueDatePicker = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year,
				int monthOfYear, int dayOfMonth) {
			try {
				invoiceDueCalendar.set(Calendar.YEAR, year);
				invoiceDueCalendar.set(Calendar.MONTH, monthOfYear);
				invoiceDueCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				updateLabel(et_invoiceDueDate, invoiceDueCalendar.getTime(), true);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * One receiver for four actions. It dispatches on which extra the intent carries, tested in
	 * the order profile, tokens, barcode, sendAddress, isDeActive, name, and only the first branch
	 * that matches runs.
	 */
	BroadcastReceiver notifyProfile = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null) {
				try {
					if (intent.hasExtra("profile")) {
						profile = intent.getParcelableExtra("profile");
						displayProfile(profile);
					} else if (intent.hasExtra("tokens")) {
						if (profile != null) {
							Profile newProfile = intent.getParcelableExtra("tokens");
							if (newProfile != null) {
								profile.setTokens(newProfile.getTokens());
								profile.setPrice(newProfile.getPrice());
								profile.setCurrencySymbol(newProfile
										.getCurrencySymbol());
								displayProfile(profile);
							}
						}
					} else if (intent.hasExtra("barcode")) {
						String barcode = intent.getStringExtra("barcode");
						if (barcode!=null&&!TextUtils.isEmpty(barcode)){
							isName = false;
							et_address.setText(barcode);
							et_address.setSelection(barcode.length());
							if (intent.hasExtra("barcodeResult")){
								barcodeResult = intent.getParcelableExtra("barcodeResult");
							}
							dbHelper.isAddressNameExists(barcode, currencyType.getType());

						}
					} else if (intent.hasExtra("sendAddress")){
						sendAddress = intent.getParcelableExtra("sendAddress");
						if (sendAddress!=null) {
							barCode = sendAddress.getEvrAddress();
							if (barCode!=null&&!TextUtils.isEmpty(barCode)){
								if (intent.hasExtra("name")){
									String name = intent.getStringExtra("name");
									if (name!=null&&!TextUtils.isEmpty(name)) {
										et_address.setText(barCode);
										et_address.setSelection(barCode.length());
									} else {
										isName = false;
										et_address.setText(barCode);
										et_address.setSelection(barCode.length());
									}
								} else {
									isName = false;
									et_address.setText(barCode);
									et_address.setSelection(barCode.length());
								}
							}
						}
					}  else if (intent.hasExtra("isDeActive")) {
						boolean deactive = intent.getBooleanExtra("isDeActive", false);
						if (!deactive) {
							dismissDialog(deactivedialog);
						}
					} else if (intent.hasExtra("name")){
						String name = intent.getStringExtra("name");
						if (name!=null&&!TextUtils.isEmpty(name)) {
							et_address.setText(barCode);
							et_address.setSelection(barCode.length());
						} else {
							isName = false;
							et_address.setText(barCode);
							et_address.setSelection(barCode.length());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	private View rootview;

	/**
	 * The order matters: mContext is set before getExtras, which may finish the activity, and
	 * getExtras runs before init because init reads currencyType. Receivers are registered before
	 * the freeze check, so a frozen account still has them until onDestroyView. When baseCurrency
	 * is 1, getCurrencyList(true) picks the default fiat currency after the wallet refresh has
	 * started.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			rootview = inflater.inflate(R.layout.fragment_payreq, container, false);
			mContext = getActivity();
			getExtras();
			init();

			if (savedInstanceState != null) {
				Barcode barcode = savedInstanceState.getParcelable(BARCODE_KEY);
				if (barcode != null) {
					barcodeResult = barcode;
				}
			}

			// The same receiver is registered under four actions. The single unregisterReceiver
			// call in onDestroyView removes all four registrations.
			LocalBroadcastManager.getInstance(mContext).registerReceiver(
					notifyProfile, new IntentFilter(
							"com.mellevik.org.fragment.MainScreen"));
			LocalBroadcastManager.getInstance(mContext).registerReceiver(
					notifyProfile, new IntentFilter(
							"com.mellevik.org.fragment.Login"));
			LocalBroadcastManager.getInstance(mContext).registerReceiver(
					notifyProfile, new IntentFilter(
							"com.mellevik.org.fragment.Barcode"));
			LocalBroadcastManager.getInstance(mContext).registerReceiver(
					notifyProfile, new IntentFilter(
							"com.mellevik.org.deactive"));

			// A freeze_status of 1 shows the freeze message and skips the balance and currency
			// requests. Both buttons of that dialog finish the activity.
			int freeze = Util.getIntValuePreferences(mContext, "freeze_status");
			if (freeze == 1) {
				String mesg = getString(R.string.freeze_mesg);
				showErrorDialog(mesg);
				return rootview;
			}

		  	sixPin = Util.getDecryptValuePreferences(mContext, "sixPin");
			getBalance();
			if (baseCurrency == 1) {
				getCurrencyList(true);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return rootview;
	}

	/**
	 * Initialize getExtras() method
	 */
	private void getExtras() {
		// Must run after mContext is set, because it casts mContext to finish the activity when
		// ctype is missing. Even then it goes on to read sendAddress and isFromAddress. With no
		// argument bundle at all, nothing is read and currencyType stays null.
		try {
			Bundle bundle = getArguments();
			if (bundle != null) {
				if (bundle.containsKey("ctype")) {
					currencyType = bundle.getParcelable("ctype");
				}
				if (currencyType == null) {
					((Activity) mContext).finish();
				}

				if (bundle.containsKey("sendAddress")) {
					sendAddress = bundle.getParcelable("sendAddress");
				}
				if (bundle.containsKey("isFromAddress")) {
					isFromAddress = bundle.getBoolean("isFromAddress");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Initialize init() method
	 */
	private void init() {
		// Binds views, sets fonts and listeners, and loads preferences, the database helper and
		// the master profile. Every later step reads these fields, so the order matters. The whole
		// body is one try block: an exception stops init at that point, and any view not bound yet
		// stays null.
		try {
			invoiceDateCalendar = Calendar.getInstance();
			invoiceDueCalendar = Calendar.getInstance();
			// baseCurrency decides whether the fiat picker is enabled. currencyName is the user's
			// stored fiat code, which displayProfile replaces with "USD" when empty.
			baseCurrency = Util.getIntValuePreferences(mContext, "baseCurrency");
			currencyName = Util.getValuePreferences(mContext, "userCurrency");
			dbHelper = MellevikApplication.getDBInstance();
			profile = dbHelper.getMasterProfile();

			appAlertDialog = new AppAlertDialog(mContext);
			msemibold = Util.getSemiBold(mContext);
			mRegular = Util.getRegular(mContext);
			mmedium = Util.getMedium(mContext);
			ImageView iv_logo = (ImageView) rootview.findViewById(R.id.iv_logo);
			iv_logo.setVisibility(View.GONE);

			LinearLayout ll_home = (LinearLayout) rootview
					.findViewById(R.id.ll_home);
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

			LinearLayout ll_qrcode = (LinearLayout) rootview
					.findViewById(R.id.ll_qrcode);
			ll_qrcode.setOnClickListener(this);
			// The QR button is hidden, so scanning on this screen only happens through broadcasts,
			// permission results or a scan activity result.
			ll_qrcode.setVisibility(View.GONE);



			tv_currency = (TextView) rootview.findViewById(R.id.tv_currency);
			tv_currency.setTypeface(mRegular);

			TextView tv_continue = (TextView) rootview
					.findViewById(R.id.tv_continue);
			tv_continue.setTypeface(msemibold);
			tv_continue.setOnClickListener(this);

			EditText et_trnsactions_pwd = (EditText) rootview
					.findViewById(R.id.et_trnsactions_pwd);
			et_trnsactions_pwd.setTypeface(mRegular);

			TextView tv_frm = (TextView) rootview.findViewById(R.id.tv_frm);
			tv_frm.setTypeface(mRegular);

			TextView tv_trans_notes = (TextView) rootview
					.findViewById(R.id.tv_trans_notes);
			tv_trans_notes.setTypeface(mRegular);
			tv_name = (TextView) rootview.findViewById(R.id.tv_name);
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
				InputFilter filter = Util.getEditTextFilterEmoji();
				// Setting the filters replaces any filters from the layout. The note is limited to
				// 100 characters and passed through the emoji filter from Util.
				et_desc.setFilters(new InputFilter[] {new InputFilter.LengthFilter(100), filter});
			}catch (Exception e){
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
			et_invoiceDate = (EditText) rootview.findViewById(R.id.et_invoiceDate);
			et_invoiceDate.setTypeface(mRegular);
			et_invoiceDueDate = (EditText) rootview.findViewById(R.id.et_invoiceDueDate);
			et_invoiceDueDate.setTypeface(mRegular);
			et_invoiceDate.setOnClickListener(this);
			et_invoiceDueDate.setOnClickListener(this);

			View iv_address = rootview.findViewById(R.id.iv_address);
			iv_address.setOnClickListener(this);
			LinearLayout ll_currency = (LinearLayout) rootview.findViewById(R.id.ll_currency);
			ImageView iv_down = (ImageView) rootview.findViewById(R.id.iv_down);
			// The arrow is shown and ll_currency is made clickable only when baseCurrency is 1.
			// onClick also returns early for 0.
			if (baseCurrency==1){
				iv_down.setVisibility(View.VISIBLE);
				ll_currency.setOnClickListener(this);
			}
			TextView tv_amount = (TextView) rootview.findViewById(R.id.tv_amount);
			tv_amount.setTypeface(mRegular);
			rv_spinner = (RecyclerView) rootview.findViewById(R.id.recyclerView);
			RecyclerView.LayoutManager rvLayoutManager = new LinearLayoutManager(mContext);
			rv_spinner.setLayoutManager(rvLayoutManager);
			tv_notes = (TextView) rootview.findViewById(R.id.tv_notes);
			tv_notes.setTypeface(mRegular);

			// Requires currencyType. If it is null, getType throws here, the outer catch ends
			// init, and the amount fields and listeners below are never bound.
			String type = currencyType.getType();
			String fName = String.format(getString(R.string.sender), type);
			tv_notes.setText(Html.fromHtml(fName));


			// Hides the hint while the note has focus and puts it back when focus leaves.
			et_desc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					try {
						if(hasFocus){
							et_desc.setHint("");
						} else {
							et_desc.setHint(getString(R.string.purpose_trans));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			if (currencyType!=null){
				String type1 = currencyType.getType();

				// For any type other than evr, the address hint asks for an email and the bold
				// face is dropped.
				if (type1!=null
						&& !type1.equalsIgnoreCase("evr")){
					et_address.setHint(getString(R.string.enter_email_id));
					et_address.setTypeface(mRegular);
				}
			}

			// barCode is set only by scans and broadcasts, so this block applies when the view is
			// rebuilt on an instance that already received one. A saved name is shown only for an
			// address book entry opened with isFromAddress. Otherwise dbHelper is queried for the
			// address.
			if (barCode!=null&& !TextUtils.isEmpty(barCode)){
				isName = false;
				et_address.setText(barCode);
				et_address.setSelection(barCode.length());
				if (sendAddress!=null){
					String name = sendAddress.getName();
					if (name!=null&&!TextUtils.isEmpty(name) && isFromAddress){
						isSaved = 1;
						savedName = name;
						String s = String.format(getString(R.string.name), name);
						tv_name.setText(Html.fromHtml(s));
						tv_name.setVisibility(View.VISIBLE);
					}
				} else {
					if (currencyType!=null) {
						dbHelper.isAddressNameExists(barCode, currencyType.getType());
					}
				}
			}

			et_walletName = (EditText) rootview.findViewById(R.id.et_walletName);
			et_walletName.setTypeface(mmedium);
			// Runs after tv_currency and tv_eevr are bound, because displayProfile writes to both.
			displayProfile(profile);

			et_amount = (EditText) rootview.findViewById(R.id.et_amount);
			et_amount.setTypeface(mmedium);
			et_inputamt = (EditText) rootview.findViewById(R.id.et_inputamt);
			et_inputamt.setTypeface(mmedium);
			// The watcher starts on et_amount, so crypto is the input side until the user touches
			// et_inputamt.
			et_amount.addTextChangedListener(this);
			et_inputamt.setOnTouchListener(this);
			et_amount.setOnTouchListener(this);

			// The stored fee applies only to evr or untyped wallets. For other types
			// displayProfile has already set transFee from the CurrencyType, and this condition
			// keeps that value.
			String fee = Util.getValuePreferences(mContext, "transFee");
			String type1 = currencyType.getType();
			if ((type1==null || type1.equalsIgnoreCase("evr"))&&(fee!=null && !TextUtils.isEmpty(fee))) {
				transFee = Float.parseFloat(fee);
			}
			et_amount.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(50, 8) });
			et_inputamt.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(50, 8) });
			ll_securepin = (LinearLayout) rootview.findViewById(R.id.ll_securepin);

			// Every edit resets isSaved. A non-empty address is looked up in the local address
			// book for this wallet type; if a name is found it is shown at once, and otherwise
			// getUserInfo clears the old name and may ask the server. An empty field goes to
			// getUserInfo, which then clears the name and returns.
			et_address.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}

				@Override
				public void afterTextChanged(Editable s) {
					try {
						isSaved = 0;
						if (s.length()>0) {
							String userName = et_address.getText().toString().trim();
							String name = dbHelper.getAddressColumn("userwalletname", userName, currencyType.getType());
							if (name!=null&&!TextUtils.isEmpty(name)){
								String data = String.format(getString(R.string.name), name);
								tv_name.setText(Html.fromHtml(data));
								tv_name.setVisibility(View.VISIBLE);
							} else {
								getUserInfo();
							}
						} else {
							getUserInfo();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// A name passed with an address book entry goes into the payor name field, and isSaved
			// marks it as known.
			if (sendAddress!=null){
				String name = sendAddress.getName();
				if (name!=null&&!TextUtils.isEmpty(name) && isFromAddress){
					isSaved = 1;
					et_walletName.setText(name);
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Handles every clickable view bound in init. The amount cases repeat the onTouch logic for
	 * clicks that do not come from a touch.
	 */
	@Override
	public void onClick(View v) {
		// Perform action on click
		switch (v.getId()) {
			// Leaves the screen with the slide-to-right exit animation.
			case R.id.ll_home: {
				((Activity) mContext).finish();
				((Activity) mContext).overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
			}
			break;
			// Starts the scanner with request code 111. onActivityResult then reads the barcode
			// extra and fills the address.
			case R.id.ll_qrcode: {
				Intent intent = new Intent(mContext, ScannerActivity.class);
				intent.putExtra("isFromSend", true);
				startActivityForResult(intent, 111);
			}
			break;
			// Tapping the address clears both the text and isName, so whatever the user types next
			// is what continue sends.
			case R.id.et_address: {
				isName = false;
				et_address.setText("");
			}
			break;
			// Moves the shared watcher to et_amount and stops et_inputamt from taking focus by
			// touch, so only crypto edits drive doCalculate until the other field is chosen.
			case R.id.et_amount: {
				everusamount=true;
			     et_inputamt.removeTextChangedListener(this);
			     et_amount.addTextChangedListener(this);

			     et_inputamt.setFocusableInTouchMode(false);
			     et_amount.setFocusableInTouchMode(true);
				 et_amount.requestFocus();

			}
			break;
			// Mirror of the et_amount case: fiat becomes the input side, and doCalculate divides
			// by the rate to fill et_amount.
			case R.id.et_inputamt: {
				everusamount=false;
				et_amount.removeTextChangedListener(this);
				et_inputamt.addTextChangedListener(this);

				et_amount.setFocusableInTouchMode(false);
				et_inputamt.setFocusableInTouchMode(true);
				et_inputamt.requestFocus();
			}
			break;
			// The lower bound is invoiceDateCalendar's current value: the present moment at first,
			// and after a pick the chosen date. So the invoice date can only be moved later than
			// the last pick.
			case R.id.et_invoiceDate:{
				DatePickerDialog pickerDialog = new DatePickerDialog(mContext,
						invoiceDatePicker, invoiceDateCalendar
						.get(Calendar.YEAR), invoiceDateCalendar
						.get(Calendar.MONTH), invoiceDateCalendar
						.get(Calendar.DAY_OF_MONTH));
				pickerDialog.getDatePicker().setMinDate(invoiceDateCalendar.getTimeInMillis());
				pickerDialog.show();
			}
			break;
			// The due date can't be set before the chosen invoice date, because its lower bound
			// comes from invoiceDateCalendar and not from invoiceDueCalendar.
			case R.id.et_invoiceDueDate:{
				DatePickerDialog pickerDialog = new DatePickerDialog(mContext,
						invoiceDueDatePicker, invoiceDueCalendar
						.get(Calendar.YEAR), invoiceDueCalendar
						.get(Calendar.MONTH), invoiceDueCalendar
						.get(Calendar.DAY_OF_MONTH));
				pickerDialog.getDatePicker().setMinDate(invoiceDateCalendar.getTimeInMillis());
				pickerDialog.show();
			}
			break;
			// Opens the address book filtered to this wallet with request code 9898.
			// onActivityResult copies the chosen entry's name into et_walletName.
			case R.id.iv_address:{

				Intent intent = new Intent(mContext, AddressBookActivity.class);
				intent.putExtra("isFromReq", true);
				intent.putExtra("walletId", currencyType.getWalletId());
				intent.putExtra("currencyName", currencyType.getName());
				startActivityForResult(intent, 9898);
			}
			break;
			// ll_add and ll_addaddress carry the same toggle, so tapping either opens or closes
			// the invoice section. isChecked always ends equal to whether ll_addaddress is
			// visible.
			case R.id.ll_add:{
				if (ll_addaddress.getVisibility() == View.VISIBLE) {
					isChecked = false;
					ll_addaddress.setVisibility(View.GONE);
					ll_add.setVisibility(View.VISIBLE);
				} else {
					isChecked = true;
					ll_addaddress.setVisibility(View.VISIBLE);
					ll_add.setVisibility(View.GONE);
				}
			}
			break;
			case R.id.ll_addaddress:{
				if (ll_addaddress.getVisibility() == View.VISIBLE){
					isChecked = false;
					ll_addaddress.setVisibility(View.GONE);
					ll_add.setVisibility(View.VISIBLE);
				} else {
					isChecked = true;
					ll_addaddress.setVisibility(View.VISIBLE);
					ll_add.setVisibility(View.GONE);
				}
			}
			break;
			// Toggles the fiat list. If nothing is cached it calls getCurrencyList(false), which
			// opens the list once the data arrives and does not change the current currency.
			case R.id.ll_currency:{
				if (baseCurrency==0){
					return;
				}
				Util.dismissKeyboard(mContext);
				if (rv_spinner.getVisibility()==View.VISIBLE){
					rv_spinner.setVisibility(View.GONE);
				} else {
					if (currList!=null&&!currList.isEmpty()) {
						CurrencyAdapter adapter = new CurrencyAdapter(mContext, currList);
						rv_spinner.setAdapter(adapter);
						rv_spinner.setVisibility(View.VISIBLE);
						rv_spinner.requestFocus();
					} else {
						getCurrencyList(false);
					}
				}
			}
			break;
			// Fields are checked in order: payor name, address, amount, note, then invoice number
			// and dates only when isChecked, then the email pattern. Only the first failure is
			// shown. sixPin is re-read but is not among the checks.
			case R.id.tv_continue:
				try {
					sixPin = Util.getDecryptValuePreferences(mContext,"sixPin");
					String userName = et_address.getText().toString().trim();
					if (isName){
						userName = barCode;
					}

					String dollarValue=et_amount.getText().toString().trim();
			    	String trans_notes = et_desc.getText().toString().trim();
					String addInvoice = et_addinvoice.getText().toString().trim();
					String invoiceDate = et_invoiceDate.getText().toString().trim();
					String invoiceDueDate = et_invoiceDueDate.getText().toString().trim();
					String type = currencyType.getType();
					String amtType = String.format(getString(R.string.type_amount), type);
					String secureKey = Util.getDecryptValuePreferences(mContext,"secretKey");
					if (TextUtils.isEmpty(et_walletName.getText().toString().trim())) {
						appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.enter_payor_name));
					} else if (userName==null||userName.isEmpty()) {
						appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.enter_payor_email));
					}  else if (dollarValue.isEmpty()) {
						appAlertDialog.show(amtType);
					} else if (trans_notes.isEmpty()) {
						appAlertDialog.show(getString(R.string.enter_notes));
					} else if (addInvoice.isEmpty()&&isChecked) {
						appAlertDialog.show(getString(R.string.plz_invoice_no));
					} else if (invoiceDate.isEmpty()&&isChecked) {
						appAlertDialog.show(getString(R.string.sinvoice_date));
					} else if (invoiceDueDate.isEmpty()&&isChecked) {
						appAlertDialog.show(getString(R.string.sinvoice_due_date));
					} else if (!userName.isEmpty() && !userName.matches(emailPattern)) {
						appAlertDialog.show(getString(R.string.please_entervalidemail));
					} else {
						// Commas are stripped before parsing, so "1,250.5" becomes 1250.5. Zero
						// asks for a non-zero amount, and text that can't be parsed shows the
						// amount prompt again. Both stop the flow.
						try {
							if (dollarValue.contains(",")){
								dollarValue = dollarValue.replaceAll(",","");
							}
							double mDValue = Double.parseDouble(dollarValue);
							if (mDValue==0){
								appAlertDialog.show(getString(R.string.plz_req_tokens));
								return;
							}
						}catch (Exception e){
							e.printStackTrace();
							appAlertDialog.show(amtType);
							return;
						}
						// A fresh Transaction replaces any sendAddress from the arguments or a
						// broadcast. It is built from the cleaned amount string, with the current
						// UTC time and the decrypted secretKey.
						sendAddress = new Transaction(userName, dollarValue, priority, "Sender");
						sendAddress.setApp(true);
						sendAddress.setDateTime(DateUtil.getCurrentUTCDate());
						sendAddress.setTransPw(secureKey);
						// Without a network the alert is shown and nothing is sent. Otherwise the
						// form goes straight to startConfirmActivity, without the getNameAPI
						// lookup.
						if (!Util.isNetworkAvailable(
								mContext)) {
							appAlertDialog
									.show(Util.getStringResourceByName(
											mContext,
											R.string.nointernet));
						} else {
							startConfirmActivity();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

		}
	}

	/**
	 * Shows the date as dd/MM/yyyy and stores it as yyyy-MM-dd HH:mm:ss. The time part is the
	 * calendar's time of day from Calendar.getInstance, because the pickers change only year,
	 * month and day. Both formats use Locale.US so the digits are Western.
	 */
	private void updateLabel(EditText editText, Date date, boolean isDue) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
			String mDate = sdf.format(date);
			editText.setText(mDate);
			if (isDue){
				invoiceDueDateString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
			} else {
				invoiceDateString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Opens the back camera scanner. The result listener repeats the barcode broadcast branch: it
	 * keeps the Barcode, puts its rawValue into the address, clears isName and queries dbHelper
	 * for the address.
	 */
	private void startScan() {
		try {
			new MaterialBarcodeScannerBuilder().
					withActivity(getActivity())
					.withEnableAutoFocus(true)
					.withBleepEnabled(true)
					.withBackfacingCamera()
					.withCenterTracker()
					.withText(Util.getStringResourceByName(mContext, R.string.ok))
					.withResultListener(barcode -> {
						try {
							barcodeResult = barcode;
							String address = barcode.rawValue;
							if (address != null && !TextUtils.isEmpty(address)) {
								isName = false;
								et_address.setText(address);
								et_address.setSelection(address.length());
								dbHelper.isAddressNameExists(address, currencyType.getType());
							}
						}catch (Exception e){
							e.printStackTrace();
						}
					})
					.build().startScan();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Saves the last scan result under BARCODE_KEY before calling super.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable(BARCODE_KEY,barcodeResult);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Handles only request code 2. A first result of 0 (PackageManager.PERMISSION_GRANTED) starts
	 * the scanner. An empty or refused result shows a dialog about missing camera permission,
	 * whose button just closes it.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != 2) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}
		if (grantResults.length != 0 && grantResults[0] == 0) {
			startScan();
			return;
		}
		DialogInterface.OnClickListener listener = (dialog, id) -> dialog.cancel();
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder
				.setTitle(Util.getStringResourceByName(mContext, R.string.error))
				.setMessage(R.string.no_camera_permission)
				.setPositiveButton(android.R.string.ok, listener)
				.show();
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/**
	 * Stores the selected position as the priority passed into the next Transaction.
	 */
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		priority = arg2;
	}

	/**
	 * Sets tv_currency first, with "USD" when currencyName is empty. For wallets other than evr it
	 * takes transFee and tTokenRate from currencyType and returns, leaving mEVRBalance unchanged.
	 * Otherwise it takes the rate and balance from profile: tokens "1,200.5" with blocked "200"
	 * gives 1000.5, and blocked tokens equal to or above the tokens give 0.
	 */
	public void displayProfile(Profile profile) {
		try {
			if (currencyName==null||TextUtils.isEmpty(currencyName)){
				currencyName = "USD";
			}
			tv_currency.setText(currencyName);
			if (currencyType!=null) {
				String type = currencyType.getType();
				String name = currencyType.getName();
				if (type != null && !type.equalsIgnoreCase("evr")) {

					tv_eevr.setText(type);
					String tRate = currencyType.getTokenRate();
					String fee = currencyType.getTransFee();
					if (fee != null && !TextUtils.isEmpty(fee)) {
						if (fee.contains(",")) {
							fee = fee.replaceAll(",", "");
						}
						transFee = Float.parseFloat(fee);
					} else {
						transFee = 0;
					}
					if (tRate != null && !TextUtils.isEmpty(tRate)) {
						if (tRate.contains(",")) {
							tRate = tRate.replaceAll(",", "");
						}
						// A rate the user picked through getCurrencyTokenRate takes priority, so
						// the wallet's own rate is skipped once isTokenRate is set.
						if (!isTokenRate) {
							tTokenRate = tRate;
						}
					}
					return;
				}
			}
			if (profile != null) {
				if (!isTokenRate) {
					tTokenRate = profile.getTokenRate();
				}
				String mTokenValue = profile.getTokens();
				if (tTokenRate != null && !TextUtils.isEmpty(tTokenRate)) {
					if (tTokenRate.contains(",")) {
						tTokenRate = tTokenRate.replaceAll(",", "");
					}
				}
				String blocked = profile.getTotalBlockedTokens();
				try {
					mEVRBalance = 0;
					if (mTokenValue != null && !TextUtils.isEmpty(mTokenValue)) {
						if (mTokenValue.contains(",")) {
							mTokenValue = mTokenValue.replaceAll(",", "");
						}
						mEVRBalance = Double.parseDouble(mTokenValue);
					}
					if (blocked != null && !TextUtils.isEmpty(blocked)) {
						if (blocked.contains(",")) {
							blocked = blocked.replaceAll(",", "");
						}
						double blockedbalance = Double.parseDouble(blocked);
						if (blockedbalance > 0) {
							if (mEVRBalance > blockedbalance) {
								mEVRBalance = mEVRBalance - blockedbalance;
							} else {
								mEVRBalance = 0;
							}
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
	 * Calls super first, then stops the progress dialog, removes the receiver from all four
	 * actions and closes every dialog this fragment may have left open.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			dismissProgress();
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(notifyProfile);
			dismissTokenExpireDialog();
			dismissOrangeDialog();
			dismissDialog(deactivedialog);
			dismissAppSucessDialog(appSucessDialog);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Edits a text buffer and writes the whole buffer into the active field. Button value 10
	 * appends a dot and the clear button drops the last character: "12", then 10, then 5 gives
	 * "12.5", and clear gives "12." again. Clearing an empty buffer just writes it back.
	 */
	@Override
	public void onKeyboardClick(KeyboardButtonEnum kbe) {
		int buttonValue = kbe.getButtonValue();

		if(everusamount==true){
			if(buttonValue == KeyboardButtonEnum.BUTTON_CLEAR.getButtonValue()){
				if(amtValue.length() > 0)
					amtValue = amtValue.substring(0, amtValue.length() - 1);

				et_amount.setText(amtValue);
			} else {
				if (buttonValue == 10) {
					amtValue = amtValue + ".";
				} else {
					amtValue += buttonValue;
				}
				et_amount.setText(amtValue);
			}
		} else {
			if(buttonValue == KeyboardButtonEnum.BUTTON_CLEAR.getButtonValue()){
				if(amtValue1.length() > 0)
					amtValue1 = amtValue1.substring(0, amtValue1.length() - 1);

				et_inputamt.setText(amtValue1);
			} else {
				if (buttonValue == 10) {
					amtValue1 = amtValue1 + ".";
				} else {
					amtValue1 += buttonValue;
				}
				et_inputamt.setText(amtValue1);
			}
		}
	}

	/**
	 * usd & price calculating
	 */
	private void doCalculate(CharSequence s) {
		// Converts from the focused field to the other one: crypto times rate gives fiat, and fiat
		// divided by rate gives crypto. With tTokenRate "2,000", 0.5 in et_amount becomes the
		// formatted 1000 in et_inputamt, and 1000 in et_inputamt becomes the formatted 0.5 in
		// et_amount. An empty source or no rate clears the other field and mTransFee.
		try {
			if (s.length() > 0 && tTokenRate != null && !TextUtils.isEmpty(tTokenRate)) {
				if (tTokenRate.contains(",")) {
					tTokenRate = tTokenRate.replaceAll(",", "");
				}
				double tokenRate = Double.parseDouble(tTokenRate);
				String type = "EVR";
				if (currencyType != null) {
					if (currencyType.getType() != null) {
						type = currencyType.getType();
					}
				}
				if (et_amount.hasFocus()) {
					String value = et_amount.getText().toString().trim();
					double d = Double.parseDouble(value.contains(",") ?
							value.replaceAll(",", "") : value );
					double dd = d*tokenRate;
					et_inputamt.setText("" + Util.formatDecimalValue(dd));

					// mTransFee repeats the crypto amount and the rate. For ERC20 wallets the
					// amount is labelled ETH, and for others the wallet type is used, or EVR when
					// there is no type.
					if (currencyType.getIsERC20() == 1) {
						mTransFee = Util.formatDecimalValue(d)+ " ETH ("+Util.formatDecimalValue(tokenRate)+" "+ currencyName+")";
					} else {
						mTransFee = Util.formatDecimalValue(d)+ " "+type+" ("+Util.formatDecimalValue(tokenRate)+" "+ currencyName+")";
					}
					totalAmtEVR = Util.formatDecimalValue(d) +" "+ type;
					totalAmtUSD = Util.formatDecimalValue(dd) +" "+ currencyName;
				} else if (et_inputamt.hasFocus()) {
					String value = et_inputamt.getText().toString().trim();
					double d = Double.parseDouble(value.contains(",") ?
							value.replaceAll(",", "") : value );

					double dd = d/tokenRate;
					et_amount.setText("" + Util.formatDecimalValue(dd));
						if (currencyType.getIsERC20() == 1) {
							mTransFee = Util.formatDecimalValue(dd) + " ETH (" + Util.formatDecimalValue(tokenRate) + " " + currencyName + ")";
						} else {
							mTransFee = Util.formatDecimalValue(dd) + " " + type + " (" + Util.formatDecimalValue(tokenRate) + " " + currencyName + ")";
						}
						totalAmtEVR = Util.formatDecimalValue(dd) + " " + type;
						totalAmtUSD = Util.formatDecimalValue(d) + " " + currencyName;

				}
			} else {
				if(et_amount.hasFocus()){
				et_inputamt.setText("");
				} else if(et_inputamt.hasFocus()){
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


	/**
	 * Before doCalculate writes into the other field, this removes the shared watcher from that
	 * field. Otherwise the written value would trigger a second conversion back into the field
	 * being typed in.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		try {
			if (et_amount.hasFocus()) {
				et_inputamt.removeTextChangedListener(this);
				et_inputamt.setFocusableInTouchMode(false);
			} else if (et_inputamt.hasFocus()) {
				et_amount.removeTextChangedListener(this);
				et_amount.setFocusableInTouchMode(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		doCalculate(s);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onRippleAnimationEnd() {

	}

	/**
	 * ACTION_DOWN picks the touched field as the input side, like the onClick amount cases.
	 * Returning false lets the EditText still handle the touch for cursor placement and the
	 * keyboard.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		v.performClick();
		switch (v.getId()) {
			case R.id.et_amount: {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					everusamount=true;
					et_inputamt.removeTextChangedListener(this);
					et_amount.addTextChangedListener(this);
					et_inputamt.setFocusableInTouchMode(false);
					et_amount.setFocusableInTouchMode(true);
					et_amount.requestFocus();
				}
				break;
			}
			case R.id.et_inputamt: {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					everusamount=false;
					et_amount.removeTextChangedListener(this);
					et_inputamt.addTextChangedListener(this);
					et_amount.setFocusableInTouchMode(false);
					et_inputamt.setFocusableInTouchMode(true);
					et_inputamt.requestFocus();
				}
				break;
			}

		}
		return false;
	}

	/**
	 * Closes any open progress dialog first, so only one is on screen.
	 */
	private void showProgress(String mesg) {
		try {
			dismissProgress();
			dialog = new TransparentProgressDialog(mContext, mesg, true);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the field after dismissing, so later calls see no dialog and skip.
	 */
	private void dismissProgress() {
		try {
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				dialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finishes the host activity and sends the rreplace flag on the Barcode action to receivers
	 * listening for it. The is2FA argument is not read.
	 */
	private void replaceScreen(boolean is2FA) {
		try {
			((Activity) mContext).finish();
				Intent bintent = new Intent(
						"com.mellevik.org.fragment.Barcode");
				bintent.putExtra("rreplace", true);
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(bintent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checked on every resume, so a deactivation stored while the screen was in the background
	 * appears on return, and a cleared one closes the dialog.
	 */
	@Override
	public void onResume() {
		super.onResume();
		String message = Util.getValuePreferences(mContext,"Deactivated");
		if (message!=null&& !TextUtils.isEmpty(message)) {
			deactiveDialog(message);
		} else {
			dismissDialog(deactivedialog);
		}
	}

	/**
	 * Opens transaction setup with request code 1002. onActivityResult then re-reads sixPin and
	 * either refreshes the balance or replaces the screen.
	 */
	private void showSetupTransDialog() {
		try {
			Intent intent = new Intent(mContext,TransactionSetupActivity.class);
			intent.putExtra("isSettings", true);
			intent.putExtra("isSend", true);
			startActivityForResult(intent, 1002);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dismisses the dialog if showing and clears the reference, so later calls and onDestroyView
	 * skip it.
	 */
	private void dismissOrangeDialog() {
		try {
			if (orangeDialog != null) {
				if (orangeDialog.isShowing()) {
					orangeDialog.dismiss();
				}
				orangeDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dispatches on request code: 9898 is an address book pick, 1002 is the return from
	 * transaction setup, 1112 is the return from the confirm screen and 111 is a scan result.
	 * Codes 9898 and 1112 act only on RESULT_OK. Code 1002 acts on any result code, and for 111
	 * the barcode is saved before the result code is checked.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (requestCode == 9898) {
				if (resultCode == Activity.RESULT_OK) {
					if (data == null) {
						return;
					}
					AddresBook addresBook = data.getParcelableExtra("addressBook");
					if (addresBook != null) {
						String name = addresBook.getName();
						if (name!=null&&!TextUtils.isEmpty(name)) {
							et_walletName.setText(name);
							et_walletName.setSelection(name.length());
						}
					}
				}
			} else if (requestCode == 1002) {
				Util.showLog("send onActivityResult");
				sixPin = Util.getDecryptValuePreferences(mContext,"sixPin");
				if (sixPin != null && !TextUtils.isEmpty(sixPin)) {
					ll_securepin.setVisibility(View.GONE);
					getBalance();
				} else {
					replaceScreen(true);
				}
			} else if (requestCode == 1112) {
				// A successful confirmation clears the form and then finishes the activity, unless
				// the result carries an invalid extra, in which case the screen stays with the
				// cleared fields.
				if (resultCode == Activity.RESULT_OK) {
					isName = false;
					et_address.setText("");
					et_amount.setText("");
					et_inputamt.setText("");
					mTransFee = "";
					et_desc.setText("");
					if (data != null && data.hasExtra("invalid")) {
						return;
					}
					((Activity) mContext).finish();
				}
			} else if (requestCode == 111){
				if (data!=null && data.hasExtra("barcode")){
					barCode = data.getStringExtra("barcode");
					if (resultCode == Activity.RESULT_OK) {
						if (barCode!=null&& !TextUtils.isEmpty(barCode)){
							isName = false;
							et_address.setText(barCode);
							et_address.setSelection(barCode.length());
							dbHelper.isAddressNameExists(barCode, currencyType.getType());
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Asks the server for a new nodeApiAuth, stores it in preferences and repeats one request. The
	 * first match wins: a Currency info runs getCurrencyTokenRate, then isStatus runs
	 * checkPendingStatus, isName runs getNameAPI, isUserInfo runs getUserInfo, isCurrency runs
	 * getCurrencyList(isFirst), and with no flag set getBalance runs. isCurrencyCall is not read.
	 */
	private void getNodeAPIAuth(boolean isName, boolean isStatus, String crypto,
								boolean isUserInfo, boolean isCurrency, boolean isFirst, Currency info,
								boolean isCurrencyCall) {
		try {
			String id = Util.getValuePreferences(mContext,"userId");
			String mToken = Util.getValuePreferences(mContext,"token");
			String mTokenType = Util.getValuePreferences(mContext,"tokenType");

			Map<String, String> jsonParams = new HashMap<>();
			jsonParams.put("user_id", id);
			jsonParams.put("app_name", "MELLEVIK");

			Map<String, String> headers = new HashMap<>();
			headers.put("Accept", "application/json");
			headers.put("Authorization", mTokenType + " " + mToken);

			Util.showLog("rNodeApi req " + jsonParams.toString());
			new CallRequest(mContext, "requestForNodeApiAuth",
					headers, jsonParams, null,
					new NetworkCallback() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							try {
								dismissProgress();
								Util.showLog("rNodeApi suce " + jsonObject.optString("status"));
								if (jsonObject.length() > 0) {
									String status = jsonObject.getString("status");
									if (status != null && status.equalsIgnoreCase("Success")) {
										String nodeApiAuth = jsonObject.getString("nodeApiAuth");
										Util.saveValueInPrefrences(mContext,
												"nodeApiAuth", nodeApiAuth);
										if (info!=null){
											getCurrencyTokenRate(crypto, info);
										} else if (isStatus) {
											checkPendingStatus(crypto);
										} else if (isName) {
											getNameAPI();
										} else if (isUserInfo) {
											getUserInfo();
										} else if (isCurrency) {
											getCurrencyList(isFirst);
										} else {
											getBalance();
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
								dismissProgress();
								Util.showLog("rNodeApi eror " + error.toString());
								NetworkResponse networkResponse = error.networkResponse;
								// The error body is turned into a String and then parsed as JSON.
								// A body that is not JSON throws, and the catch logs it. Only an
								// "Unauthenticated." error or message leads to the expiry dialog.
								if (networkResponse != null && networkResponse.data != null) {
									String jsonError = new String(networkResponse.data);
									VolleyError volleyError = new VolleyError(jsonError);
									String message = volleyError.getMessage();
									if (message != null) {
										JSONObject jsonObject = new JSONObject(message);
										if (jsonObject.length() > 0) {
											Util.showLog("eror " + jsonObject.toString());
											if (jsonObject.has("error")) {
												String error1 = jsonObject.getString("error");
												if (error1 != null && !TextUtils.isEmpty(error1)) {
													if (error1.equalsIgnoreCase("Unauthenticated.")) {
														showTokenExpireDialog();
													}
												}
											} else if (jsonObject.has("message")) {
												String error1 = jsonObject.getString("message");
												if (error1 != null && !TextUtils.isEmpty(error1)) {
													if (error1.equalsIgnoreCase("Unauthenticated.")) {
														showTokenExpireDialog();
													}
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
						public void showProgress() {
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Replaces any open expiry dialog. Its success button clears isProfile, sets verify_email,
	 * reapplies the language and starts LoginActivity in a new cleared task before finishing this
	 * activity. mContext must be set, otherwise nothing is shown.
	 */
	private void showTokenExpireDialog() {
		dismissTokenExpireDialog();
		if (mContext != null) {
			tokenExpireDialog = new TokenExpireDialog(
					mContext, "",
					new DialogCallback() {
						@Override
						public void onSuccess(String status) {
							Util.saveBooleanValueInPrefrences(mContext,
									"isProfile"
									, false);
							Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
							Util.setLang(mContext);
							Intent intent = new Intent(mContext, LoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
							((Activity)mContext).finish();
						}

						@Override
						public void onFailure() {
						}
					});
			tokenExpireDialog.show();
		}
	}

	private void dismissTokenExpireDialog() {
		if (tokenExpireDialog != null) {
			if (tokenExpireDialog.isShowing()) {
				tokenExpireDialog.dismiss();
			}
			tokenExpireDialog = null;
		}
	}

	/**
	 * Shows a full-width dialog on a transparent background that can't be cancelled by back or by
	 * touching outside it. Its OK button finishes the activity, so the user can only leave the
	 * screen while deactivated.
	 */
	public void deactiveDialog(String message) {
		dismissDialog(deactivedialog);
		deactivedialog = new Dialog(mContext);
		deactivedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		deactivedialog.setContentView(R.layout.dialog_deactive);
		deactivedialog.getWindow().getAttributes().width = LinearLayout.LayoutParams.MATCH_PARENT;
		deactivedialog.getWindow().setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));
		deactivedialog.setCanceledOnTouchOutside(false);
		deactivedialog.setCancelable(false);
		deactivedialog.show();

		TextView tv_message = (TextView) deactivedialog
				.findViewById(R.id.tv_msg);
		tv_message.setTypeface(mRegular);
		TextView tv_deactive = (TextView) deactivedialog
				.findViewById(R.id.tv_deactive);
		tv_deactive.setTypeface(mRegular);
		TextView tv_cancle = (TextView) deactivedialog
				.findViewById(R.id.tv_cancle);
		tv_cancle.setTypeface(mRegular);

		LinearLayout ll_ok = (LinearLayout) deactivedialog
				.findViewById(R.id.ll_ok);
		ll_ok.setVisibility(View.VISIBLE);
		TextView tv_ok = (TextView) deactivedialog.findViewById(R.id.tv_ok);
		tv_ok.setTypeface(mRegular);

		ImageView iv_img = (ImageView) deactivedialog.findViewById(R.id.iv_img);
		iv_img.setVisibility(View.VISIBLE);

		tv_ok.setOnClickListener(view -> ((Activity)mContext).finish());
		tv_message.setText(message);
	}


	/**
	 * Dismisses only if showing, and keeps the reference, so the same dialog can be checked again
	 * later.
	 */
	private void dismissDialog(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Returns at once without a wallet id. The request carries the stored nodeApiAuth as
	 * sessionId. For each wallet in Result it builds a CurrencyType and saves it, refreshes
	 * currencyType, tTokenRate and transFee for the wallet matching mWalletId, and stores extra
	 * per-type rates. A Session Expired result refreshes the auth and repeats this call.
	 */
	private void getBalance() {
		try{
			String mUserId = Util.getValuePreferences(mContext, "userId");
			String sessionId = Util.getValuePreferences(mContext, "nodeApiAuth");
			String token = Util.getValuePreferences(mContext, "token");
			String ttokenType = Util.getValuePreferences(mContext, "tokenType");
			mWalletId = null;
			if (currencyType!=null) {
				mWalletId = currencyType.getWalletId();
			}

			if (mWalletId == null || TextUtils.isEmpty(mWalletId)) {
				return;
			}

			Map<String, String> jsonParams = new HashMap<>();
			jsonParams.put("wallet_id", mWalletId);
			jsonParams.put("uUid", mUserId);
			jsonParams.put("app_name", "MELLEVIK");
			jsonParams.put("sessionId", sessionId);
			jsonParams.put("platform", "1");

			Map<String, String> headers = new HashMap<>();
			headers.put("Accept", "application/json");
			headers.put("Authorization", ttokenType + " " + token);

			Util.showLog("getBalance "+jsonParams.keySet());
			new CallRequest(mContext, "getWalletInfoById",
					headers, jsonParams, null,
					new NetworkCallback() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							try {
								Util.showLog("getBalance suce " + jsonObject.toString());
								if (jsonObject.length() > 0){
									String status = jsonObject.getString("status");
									if (status!=null&&!TextUtils.isEmpty(status)){
										String data = jsonObject.getString("Result");
										if (status.equalsIgnoreCase("success")){
											if (data!=null&&!TextUtils.isEmpty(data)){
												JSONArray jsonArray = new JSONArray(data);
												if (jsonArray.length()>0){
													for (int i = 0; i < jsonArray.length(); i++) {
														JSONObject jsonObject1 = jsonArray.getJSONObject(i);
														String walletId = jsonObject1.getString("wallet_id");
														String walletName = jsonObject1.getString("name");
														String type = jsonObject1.getString("type");
														String balance = jsonObject1.getString("balance");
														String usdValue = jsonObject1.getString("current_crypto_usd_value");
														String balanceUSD = jsonObject1.getString("total_coins_usd_amt");
														String convertValue = jsonObject1.getString("current_crypto_local_value");
														String convertBalance = jsonObject1.getString("total_coins_amt_local");
														String iconUrl = jsonObject1.getString("currency_logo");
														String color = jsonObject1.getString("color_code");
														String fee = jsonObject1.getString("transaction_fee");
														if (fee!=null&&!TextUtils.isEmpty(fee)) {
															if (fee.contains(",")) {
																fee = fee.replaceAll(",", "");
															}
														}
														String address = "";
														String qrCode = "";
														int isERC20 = 0;
														// qrcode and erc20_token are read only when
														// wallet_address is present. Without it, address and
														// qrCode stay empty and isERC20 stays 0.
														if (jsonObject1.has("wallet_address")) {
															address = jsonObject1.getString("wallet_address");
															qrCode = jsonObject1.getString("qrcode");
															isERC20  = jsonObject1.getInt("erc20_token");
														}
														int isFav = jsonObject1.getInt("is_favourite");
														CurrencyType ctype = new CurrencyType(walletName, type,
																balance, convertValue, convertBalance, iconUrl, color,
																fee, 0,
																usdValue, balanceUSD);
														ctype.setWalletId(walletId);
														ctype.setWalletAddress(address);
														ctype.setQrCode(qrCode);
														ctype.setIsERC20(isERC20);
														ctype.setIsFav(isFav);
														// Only the wallet that matches mWalletId replaces
														// currencyType. The rate is taken unless the user
														// has already picked a fiat rate.
														if (walletId.equalsIgnoreCase(mWalletId)) {
															currencyType = ctype;
															if (!isTokenRate) {
																tTokenRate = convertValue;
															}
															if (fee!=null && !TextUtils.isEmpty(fee)) {
																transFee = Float.parseFloat(fee);
															} else {
																transFee = 0;
															}
														}

														dbHelper.insertorUpdateCurrency(ctype);
														// The evr entry also stores transFee, so transFee
														// ends as whichever of the matching-wallet write and
														// the evr write runs last in array order. btc, eth
														// and ltc rates are kept in separate preferences.
														if (type != null && type.equalsIgnoreCase("evr")) {
															dbHelper.updateProfileCurrency(usdValue, balance, convertBalance);
															if (fee != null && !TextUtils.isEmpty(fee)) {
																Util.saveValueInPrefrences(mContext, "transFee", fee);
																transFee = Double.parseDouble(fee);
															}
															if (convertValue != null&&!TextUtils.isEmpty(convertValue)&&profile!=null) {
																profile.setTokenRate(convertValue);
															}
														} else if (type != null && type.equalsIgnoreCase("btc")) {
															Util.saveValueInPrefrences(mContext, "btcRate", convertValue);
														} else if (type != null && type.equalsIgnoreCase("eth")) {
															Util.saveValueInPrefrences(mContext, "ethRate", convertValue);
														} else if (type != null && type.equalsIgnoreCase("ltc")) {
															Util.saveValueInPrefrences(mContext, "ltcRate", convertValue);
														}
													}
												}
											}
											// After the loop, displayProfile re-applies the
											// refreshed currencyType or profile, so tv_eevr,
											// transFee and tTokenRate follow the new data.
											displayProfile(profile);
											displayAvailableBal();
										} else {
											if (data!=null&&!TextUtils.isEmpty(data)){
												if (data.equalsIgnoreCase("Unauthenticated.")){
													showTokenExpireDialog();
												} else if (data.equalsIgnoreCase("Session Expired")){
													getNodeAPIAuth(false, false, "", false, false, false,
															null, false);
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
								Util.showLog("eror " + error.toString());
								NetworkResponse networkResponse = error.networkResponse;
								if (networkResponse != null && networkResponse.data != null) {
									String jsonError = new String(networkResponse.data);
									VolleyError volleyError = new VolleyError(jsonError);
									String message = volleyError.getMessage();
									if (message != null) {
										JSONObject jsonObject = new JSONObject(message);
										Util.showLog("jsonObject " + jsonObject.toString());
										// Session Expired and Invalid Session ID or UserID both
										// refresh the auth and repeat getBalance. An
										// "Unauthenticated." error or message opens the expiry
										// dialog, and anything else is only logged.
										if (jsonObject.has("status")) {
											String data = jsonObject.getString("status");
											if (data != null && data.equalsIgnoreCase("Session Expired")){
												getNodeAPIAuth(false, false, "", false, false,
														false, null, false);
											} else if (data != null && data.equalsIgnoreCase("Invalid Session ID or UserID")){
												getNodeAPIAuth(false, false, "", false, false,
														false, null, false);
											}
										} else if (jsonObject.has("error")) {
											String data = jsonObject.getString("error");
											if (data != null && !TextUtils.isEmpty(data)) {
												if (data.equalsIgnoreCase("Unauthenticated.")){
													showTokenExpireDialog();
												}
											}
										} else if (jsonObject.has("message")) {
											String data = jsonObject.getString("message");
											if (data != null && !TextUtils.isEmpty(data)) {
												if (data.equalsIgnoreCase("Unauthenticated.")){
													showTokenExpireDialog();
												}
											}
										}
									}
								}
							}catch (Exception e){
								e.printStackTrace();
							}
						}

						@Override
						public void showProgress() {

						}
					});

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the name, mobile number and email for the payor address before confirming. Wallets
	 * whose name is not mellevik skip the lookup and confirm at once. For non-email input, every
	 * failure still goes on to the confirm screen; for an email, the error is shown and the flow
	 * stops.
	 */
	private void getNameAPI() {
		// Sets isCompleted when it skips the lookup, and reads the address the same way
		// tv_continue does, with barCode winning while isName is true. It expects sendAddress to
		// hold the Transaction built on continue, because the success path writes into it.
		try {
			if (currencyType!=null) {
				String name = currencyType.getName();
				if (name!=null && !name.equalsIgnoreCase("mellevik")){
					isCompleted = true;
					startConfirmActivity();
					return;
				}
			}
			showProgress("");
			String mUserId = Util.getValuePreferences(mContext, "userId");
			String token = Util.getValuePreferences(mContext, "token");
			String ttokenType = Util.getValuePreferences(mContext, "tokenType");
			String nodeApiAuth = Util.getValuePreferences(mContext, "nodeApiAuth");
			String userName = et_address.getText().toString().trim();
			if (isName) {
				userName = barCode;
			}

			isEmail = false;
			if (userName != null && userName.matches(emailPattern)) {
				isEmail = true;
			}

			Map<String, String> jsonParams = new HashMap<>();
			jsonParams.put("uUid", mUserId);
			jsonParams.put("sessionId", nodeApiAuth);
			jsonParams.put("app_name", "MELLEVIK");
			jsonParams.put("wallet_address", userName);

			Map<String, String> headers = new HashMap<>();
			headers.put("Accept", "application/json");
			headers.put("Authorization", ttokenType + " " + token);

			Util.showLog("getNameMblByAddress req "+jsonParams.keySet());
			new CallRequest(mContext, "getNameMblByAddress",
					headers, jsonParams, null,
					new NetworkCallback() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							try {
								dismissProgress();
								Util.showLog("getNameMblByAddress suce " + jsonObject.toString());
								if (jsonObject.length() > 0){
									String status = jsonObject.getString("status");
									if (status!=null&&!TextUtils.isEmpty(status)){
										String data = jsonObject.getString("Result");
										if (status.equalsIgnoreCase("success")){
											if (data!=null&&!TextUtils.isEmpty(data)){
												JSONObject inObject = new JSONObject(data);
												if (inObject.length()>0) {
													String name = inObject.getString("name");
													String mobile = inObject.getString("mobileno");
													String email = inObject.getString("email");

													// A found name, with the mobile number and email,
													// goes into the Transaction, and a non-empty
													// returned address replaces its EVR address. The
													// confirm screen opens whether or not a name came
													// back.
													if (name != null && !TextUtils.isEmpty(name)) {
														sendAddress.setName(name);
														sendAddress.setMobileNo(mobile);
														sendAddress.setEmail(email);
														if (inObject.has("address")){
															String address = inObject.getString("address");
															if (address!=null&&!TextUtils.isEmpty(address)){
																sendAddress.setEvrAddress(address);
															}
														}
														startConfirmActivity();
													}else {
														startConfirmActivity();
													}
												} else {
													startConfirmActivity();
												}
											}
										} else {
											if (data!=null&&!TextUtils.isEmpty(data)){
												if (data.equalsIgnoreCase("Unauthenticated.")){
													showTokenExpireDialog();
												} else if (data.equalsIgnoreCase("Session Expired")){
													getNodeAPIAuth(true, false, "", false, false, false,
															null, false);
												} else {
													if (isEmail) {
														appAlertDialog.show(data);
													} else {
														startConfirmActivity();
													}
												}
											} else {
												if (isEmail) {
													appAlertDialog.show(Util
															.getStringResourceByName(mContext,
																	R.string.unable_to_connt_server));
												} else {
													startConfirmActivity();
												}
											}
										}
									} else {
										if (isEmail) {
											appAlertDialog.show(Util
													.getStringResourceByName(mContext,
															R.string.unable_to_connt_server));
										} else {
											startConfirmActivity();
										}
									}
								} else {
									if (isEmail) {
										appAlertDialog.show(Util
												.getStringResourceByName(mContext,
														R.string.unable_to_connt_server));
									} else {
										startConfirmActivity();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(VolleyError error) {
							try {
								dismissProgress();
								Util.showLog("eror " + error.toString());
								// The confirm screen or alert is chosen before the error body is
								// parsed. Parsing only logs, so an expired session on this path is
								// not retried.
								if (isEmail) {
									appAlertDialog.show(Util
											.getStringResourceByName(mContext,
													R.string.unable_to_connt_server));
								} else {
									startConfirmActivity();
								}
								NetworkResponse networkResponse = error.networkResponse;
								if (networkResponse != null && networkResponse.data != null) {
									String jsonError = new String(networkResponse.data);
									VolleyError volleyError = new VolleyError(jsonError);
									String message = volleyError.getMessage();
									if (message != null) {
										JSONObject jsonObject = new JSONObject(message);
										Util.showLog("jsonObject " + jsonObject.toString());
									}
								}
							}catch (Exception e){
								e.printStackTrace();
							}
						}

						@Override
						public void showProgress() {
						}
					});

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Copies the note, isSaved, webId and savedName into sendAddress, then builds a Remittance
	 * from the form. Invoice data is added only when isChecked. The Remittance gets the
	 * server-format dates, while sendAddress gets the displayed dd/MM/yyyy text. Both objects and
	 * the amount strings go to RemitConfirmActivity with request code 1112.
	 */
	private void startConfirmActivity() {
		try {
			String trans_notes = et_desc.getText().toString().trim();

			sendAddress.setTransactionNote(trans_notes);
			sendAddress.setIsSaved(isSaved);
			if (webId!=null&&!TextUtils.isEmpty(webId)) {
				sendAddress.setWebId(webId);
			}
			if (isSaved==1&&savedName!=null&&!TextUtils.isEmpty(savedName)) {
				sendAddress.setName(savedName);
			}

			String fiatCurrency = tv_currency.getText().toString().trim();
			String name = et_walletName.getText().toString().trim();
			String email = et_address.getText().toString().trim();
			String amount = et_amount.getText().toString().trim();
			String trs_notes = et_desc.getText().toString().trim();
			String addinvoice = et_addinvoice.getText().toString().trim();
			String invdate = et_invoiceDate.getText().toString().trim();
			String invduedate = et_invoiceDueDate.getText().toString().trim();

			// Uses the displayed text when no date was picked through updateLabel, so the
			// Remittance always receives some value for each date.
			if (invoiceDateString == null || TextUtils.isEmpty(invoiceDateString)){
				invoiceDateString = invdate;
			}
			if (invoiceDueDateString == null || TextUtils.isEmpty(invoiceDueDateString)) {
				invoiceDueDateString = invduedate;
			}

			Remittance remittance = new Remittance();
			remittance.setCryptoType(currencyType.getType());
			remittance.setFiatCurrency(fiatCurrency);
			remittance.setName(name);
			remittance.setEmail(email);
			remittance.setAmount(amount);
			remittance.setTransactionNote(trs_notes);
			if (isChecked) {
				remittance.setInvoiceNumber(addinvoice);
				remittance.setInvoiceDate(invoiceDateString);
				remittance.setInvoiceDueDate(invoiceDueDateString);
			}

			// The rate sent is the one in use when continue was pressed, which is the picked fiat
			// rate once isTokenRate is set.
			remittance.setCurrentCryptoValue(tTokenRate);
			remittance.setWalletId(mWalletId);
			remittance.setIsErc20(currencyType.getIsERC20());
			String faitcurrencyval = et_inputamt.getText().toString().trim();
			Intent intent = new Intent(mContext, RemitConfirmActivity.class);
			intent.putExtra("sendAddress", sendAddress);
			intent.putExtra("usdvalue", faitcurrencyval);
			intent.putExtra("mtransFee", mTransFee);
			intent.putExtra("tEVR", totalAmtEVR);
			intent.putExtra("tUSD", totalAmtUSD);
			intent.putExtra("transFee", transFee);
			intent.putExtra("isFromAddress", isFromAddress);
			if (currencyType != null) {
				intent.putExtra("cType", currencyType);
			}

			String fromFaitcurrency = tv_currency.getText().toString().trim();
			sendAddress.setCurrentCurrencyValue(tTokenRate);
			sendAddress.setFaitCurrencyAmount(faitcurrencyval);
			sendAddress.setFromFaitCurrency(fromFaitcurrency);
			if (isChecked) {
				String invoice1 = et_addinvoice.getText().toString();
				String invoiceDate = et_invoiceDate.getText().toString();
				String invoiceDueDate = et_invoiceDueDate.getText().toString();
				sendAddress.setRecipientInvoice(invoice1);
				sendAddress.setInvoiceDate(invoiceDate);
				sendAddress.setInvoiceDueDate(invoiceDueDate);
			}
			intent.putExtra("remittance", remittance);
			startActivityForResult(intent, 1112);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * True once checkPendingStatus sees a completed result or getNameAPI skips its lookup.
	 * checkStatus shows the wait message only while it is false.
	 */
	boolean isCompleted = false;
	private void checkStatus(String currencyName) {
		try {
			if (!isCompleted){
				appAlertDialog.show(Util.
						getStringResourceByName(mContext,R.string.wait));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resets isCompleted, then asks whether a pending transaction exists for the lower-cased
	 * currencyName. A completed result opens the confirm screen. Session errors refresh the auth
	 * and repeat this check, an unauthenticated reply opens the expiry dialog, and any other
	 * outcome ends in checkStatus. A null currencyName shows an error and sends nothing.
	 */
	private void checkPendingStatus(String currencyName) {
		try {
			isCompleted = false;
			if (currencyName == null) {
				appAlertDialog.show(Util.getStringResourceByName
						(mContext, R.string.unable_connect));
				return;
			}
			String mesg = Util.getStringResourceByName
					(mContext, R.string.plz_wait_transaction);
			showProgress(mesg);
			String mUserId = Util.getValuePreferences(mContext, "userId");
			String token = Util.getValuePreferences(mContext, "token");
			String ttokenType = Util.getValuePreferences(mContext, "tokenType");
			String nodeApiAuth = Util.getValuePreferences(mContext, "nodeApiAuth");

			Map<String, String> jsonParams = new HashMap<>();
			jsonParams.put("platform", "1");
			jsonParams.put("uUid", mUserId);
			jsonParams.put("sessionId", nodeApiAuth);
			jsonParams.put("app_name", "MELLEVIK");
			jsonParams.put("paymethod", currencyName.toLowerCase());
			if (currencyType!=null&&currencyType.getIsERC20()==1){
				jsonParams.put("tokenType", "ERC20");
			} else {
				jsonParams.put("tokenType", "");
			}
			Map<String, String> headers = new HashMap<>();
			headers.put("Accept", "application/json");
			headers.put("Authorization", ttokenType + " " + token);

			Util.showLog("checkPendingStatus req "+jsonParams.keySet());
			new CallRequest(mContext, "checkPendingTransaction",
					headers, jsonParams, null,
					new NetworkCallback() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							try {
								dismissProgress();
								Util.showLog("checkPendingStatus suce " + jsonObject.toString());
								if (jsonObject.length() > 0){
									String status = jsonObject.getString("status");
									if (status!=null&&!TextUtils.isEmpty(status)){
										String data = jsonObject.getString("Result");
										if (status.equalsIgnoreCase("success")){
											if (data!=null&&!TextUtils.isEmpty(data)) {
												if (data.equalsIgnoreCase("completed")) {
													isCompleted = true;
													startConfirmActivity();
													return;
												}
											}
										} else {
											if (data!=null&&!TextUtils.isEmpty(data)){
												if (data.equalsIgnoreCase("Unauthenticated.")){
													dismissProgress();
													showTokenExpireDialog();
													return;
												} else if (data.equalsIgnoreCase("Session Expired")){
													getNodeAPIAuth(false, true, currencyName, false, false, false, null, false);
													return;
												}
											}
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}


							checkStatus(currencyName);
						}

						@Override
						public void onFailure(VolleyError error) {
							try {
								// The pending-transactions toast is shown for every failure,
								// before the body is checked for a session or auth error.
								dismissProgress();
								Util.showToast(mContext, Util.getStringResourceByName(mContext, R.string.pending_transactions));
								Util.showLog("eror " + error.toString());
								NetworkResponse networkResponse = error.networkResponse;
								if (networkResponse != null && networkResponse.data != null) {
									String jsonError = new String(networkResponse.data);
									VolleyError volleyError = new VolleyError(jsonError);
									String message = volleyError.getMessage();
									if (message != null) {
										JSONObject jsonObject = new JSONObject(message);
										Util.showLog("jsonObject " + jsonObject.toString());
										if (jsonObject.has("status")) {
											String data = jsonObject.getString("status");
											if (data != null && data.equalsIgnoreCase("Token Expired")) {
												getNodeAPIAuth(false, true, currencyName, false, false, false, null, false);
												return;
											} else if (data != null && data.equalsIgnoreCase("Session Expired")){
												getNodeAPIAuth(false, true, currencyName, false, false, false, null, false);
												return;
											} else if (data != null && data.equalsIgnoreCase("Invalid Session ID or UserID")){
												getNodeAPIAuth(false, true, currencyName, false, false, false, null, false);
												return;
											}
										} else if (jsonObject.has("error")) {
											String data = jsonObject.getString("error");
											if (data != null && !TextUtils.isEmpty(data)) {
												if (data.equalsIgnoreCase("Unauthenticated.")){
													showTokenExpireDialog();
													return;
												}
											}
										} else if (jsonObject.has("message")) {
											String data = jsonObject.getString("message");
											if (data != null && !TextUtils.isEmpty(data)) {
												if (data.equalsIgnoreCase("Unauthenticated.")){
													showTokenExpireDialog();
													return;
												}
											}
										}
									}
								}
							}catch (Exception e){
								e.printStackTrace();
							}
							checkStatus(currencyName);
						}

						@Override
						public void showProgress() {

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getUserInfo(){
		try {
			webId = "";
			isSaved = 0;
			savedName = "";
			tv_name.setVisibility(View.GONE);
			if (currencyType==null){
				return;
			}
			String address = et_address.getText().toString().trim();
			if (TextUtils.isEmpty(address)){
				return;
			}
			if (!address.contains("@")&&address.length()<=30){
				return;
			}

			String mUserId = Util.getValuePreferences(mContext, "userId");
			String token = Util.getValuePreferences(mContext, "token");
			String ttokenType = Util.getValuePreferences(mContext, "tokenType");
			String nodeApiAuth = Util.getValuePreferences(mContext, "nodeApiAuth");

			Map<String, String> jsonParams = new HashMap<>();
			jsonParams.put("app_name", "MELLEVIK");
			jsonParams.put("uUid", mUserId);
			jsonParams.put("sessionId", nodeApiAuth);
			jsonParams.put("platform", "1");
			if (currencyType.getIsERC20()==1){
				jsonParams.put("cryptoType", "ERC20");
			} else {
				jsonParams.put("cryptoType", currencyType.getType().toUpperCase());
			}
			jsonParams.put("cryptoAddress", address);
			jsonParams.put("wallet_id", currencyType.getWalletId());
			Map<String, String> headers = new HashMap<>();
			headers.put("Accept", "application/json");
			headers.put("Authorization", ttokenType + " " + token);

			Util.showLog("getUserInfo req "+jsonParams.keySet());
			new CallRequest(mContext, "getUserInfoByUsingCryptoAddress",
					headers, jsonParams, null,
					new NetworkCallback() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							try {
								Util.showLog("getUserInfo suce " + jsonObject.toString());
								if (jsonObject.length() > 0){
									String status = jsonObject.getString("status");
									if (status!=null&&!TextUtils.isEmpty(status)){
										String data = jsonObject.getString("Result");
										if (status.equalsIgnoreCase("success")){
											if (data!=null&&!TextUtils.isEmpty(data)){
												JSONObject object = new JSONObject(data);

												// A non-empty userName becomes savedName and is
												// shown, and sets isSaved to 1. The returned id
												// becomes webId, which startConfirmActivity writes
												// into the Transaction.
												String name = object.getString("userName");
												if (object.has("id")){
													String wId = object.getString("id");
													if (wId!=null&&!TextUtils.isEmpty(wId)){
														webId = wId;
													}
												}
												if (name!=null&&!TextUtils.isEmpty(name)){
													savedName = name;
													String s = String.format(getString(R.string.name), name);
													tv_name.setText(Html.fromHtml(s));
													tv_name.setVisibility(View.VISIBLE);
													isSaved = 1;
												}
											}
										} else {
											if (data!=null&&!TextUtils.isEmpty(data)){
												if (data.equalsIgnoreCase("Unauthenticated.")){
													dismissProgress();
													showTokenExpireDialog();
												} else if (data.equalsIgnoreCase("Session Expired")){
													getNodeAPIAuth(false, false, null,
															true, false, false,
															null, false);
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
								Util.showLog("getUserInfo eror " + error.toString());
								NetworkResponse networkResponse = error.networkResponse;
								if (networkResponse != null && networkResponse.data != null) {
									String jsonError = new String(networkResponse.data);
									VolleyError volleyError = new VolleyError(jsonError);
									String message = volleyError.getMessage();
									if (message != null) {
										JSONObject jsonObject = new JSONObject(message);
										Util.showLog("getUserInfo jsonObject " + jsonObject.toString());
										if (jsonObject.has("status")) {
											String data = jsonObject.getString("status");
											if (data != null && data.equalsIgnoreCase("Token Expired")) {
												getNodeAPIAuth(false, false, null,
														true, false, false,
														null, false);
											} else if (data != null && data.equalsIgnoreCase("Session Expired")){
												getNodeAPIAuth(false, false, null,
														true, false, false,
														null, false);
											} else if (data != null && data.equalsIgnoreCase("Invalid Session ID or UserID")){
												getNodeAPIAuth(false, false, null,
														true, false, false,
														null, false);
											}
										} else if (jsonObject.has("error")) {
											String data = jsonObject.getString("error");
											if (data != null && !TextUtils.isEmpty(data)) {
												if (data.equalsIgnoreCase("Unauthenticated.")){
													showTokenExpireDialog();
												}
											}
										} else if (jsonObject.has("message")) {
											String data = jsonObject.getString("message");
											if (data != null && !TextUtils.isEmpty(data)) {
												if (data.equalsIgnoreCase("Unauthenticated.")){
													showTokenExpireDialog();
												}
											}
										}
									}
								}
							}catch (Exception e){
								e.printStackTrace();
							}
						}

						@Override
						public void showProgress() {

						}
					});
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the fiat currencies for this wallet's crypto type into a new currList. With isFirst,
	 * the entry whose default is 1 becomes the current currency, with tTokenRate set from the
	 * top-level current_usd_value whatever isTokenRate holds. Without isFirst the list is only
	 * shown in rv_spinner. Session errors retry through getNodeAPIAuth with the same isFirst.
	 */
	private void getCurrencyList(boolean isFirst) {
		try {
			showProgress(Util.getStringResourceByName(mContext, R.string.pleasewait));
			String sessionId = Util.getValuePreferences(mContext, "nodeApiAuth");
			String token = Util.getValuePreferences(mContext, "token");
			String ttokenType = Util.getValuePreferences(mContext, "tokenType");

			String crypto = currencyType.getType();

			Map<String, String> jsonParams = new HashMap<>();
			jsonParams.put("sessionId", sessionId);
			jsonParams.put("app_name", "MELLEVIK");
			jsonParams.put("platform", "1");
			jsonParams.put("from_crypto_type", crypto);

			Map<String, String> headers = new HashMap<>();
			headers.put("Accept", "application/json");
			headers.put("Authorization", ttokenType + " " + token);

			Util.showLog("getCurrencyList " + jsonParams.keySet());
			new CallRequest(mContext, "fiatCountriesList",
					headers, jsonParams, null,
					new NetworkCallback() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							try {
								dismissProgress();
								Util.showLog("getCurrencyList suce " + jsonObject.toString());
								if (jsonObject.length() > 0) {
									String status = jsonObject.getString("status");
									if (status != null && !TextUtils.isEmpty(status)) {
										String data = jsonObject.getString("Result");
										if (status.equalsIgnoreCase("Success")) {
											String tRate = jsonObject.getString("current_usd_value");
											// currList is replaced before Result is checked, so a
											// success with an empty Result leaves an empty list
											// and the next picker tap requests it again.
											currList = new ArrayList<>();
											if (data != null && !TextUtils.isEmpty(data)) {
												JSONArray jsonArray = new JSONArray(data);
												if (jsonArray.length() > 0) {
													for (int i = 0; i < jsonArray.length(); i++) {
														JSONObject jsonObject1 = jsonArray.getJSONObject(i);
														String id = jsonObject1.getString("id");
														String country = jsonObject1.getString("country");
														String currency = jsonObject1.getString("currency");
														String symbol = jsonObject1.getString("symbol");
														int isDefault = jsonObject1.getInt("default");
														String fee = jsonObject1.getString("tranaction_fee");
														String country_logo = jsonObject1.getString("country_logo");

														Currency currencyOBJ = new Currency();
														currencyOBJ.setWalletId(id);
														currencyOBJ.setCountry(country);
														currencyOBJ.setCurrency(currency);
														currencyOBJ.setSymbol(symbol);
														currencyOBJ.setIsDefault(isDefault);
														currencyOBJ.setTransFee(fee);
														currencyOBJ.setCountry_logo(country_logo);

														currList.add(currencyOBJ);

														if (isFirst) {
															if (isDefault == 1) {
																tv_currency.setText(currency);
																selectedCurrency = currencyOBJ;
																tTokenRate = tRate;
																selectedCurrency.setCurrencyValue(tTokenRate);
																// The default currency's fee replaces transFee after
																// its commas are stripped. A fee that can't be
																// parsed leaves the old transFee.
																if (fee!=null&&!TextUtils.isEmpty(fee)) {
																	try {
																		if (fee.contains(",")) {
																			fee = fee.replaceAll(",", "");
																		}
																		transFee = Float.parseFloat(fee);
																	}catch (Exception e){
																		e.printStackTrace();
																	}
																}
																displayAvailableBal();
															}
														}
													}
												}

												if (!isFirst && !currList.isEmpty()) {
													CurrencyAdapter adapter = new CurrencyAdapter(mContext, currList);
													rv_spinner.setAdapter(adapter);
													rv_spinner.setVisibility(View.VISIBLE);
													rv_spinner.requestFocus();
												}
											}
										} else {
											if (data != null && !TextUtils.isEmpty(data)) {
												if (data.equalsIgnoreCase("Unauthenticated.")) {
													showTokenExpireDialog();
												} else if (data.equalsIgnoreCase("Session Expired")) {
													getNodeAPIAuth(false, false, null,
															false, true, isFirst,
															null, false);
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
								dismissProgress();
								Util.showLog("getCurrencyList eror " + error.toString());
								NetworkResponse networkResponse = error.networkResponse;
								if (networkResponse != null && networkResponse.data != null) {
									String jsonError = new String(networkResponse.data);
									VolleyError volleyError = new VolleyError(jsonError);
									String message = volleyError.getMessage();
									if (message != null) {
										JSONObject jsonObject = new JSONObject(message);
										Util.showLog("getCurrencyList jsonObject " + jsonObject.toString());
										if (jsonObject.has("status")) {
											String data = jsonObject.getString("status");
											if (data != null && data.equalsIgnoreCase("Token Expired")){
												getNodeAPIAuth(false, false, null,
														false, true, isFirst,
														null, false);
											} else if (data != null && data.equalsIgnoreCase("Session Expired")){
												getNodeAPIAuth(false, false, null,
														false, true, isFirst,
														null, false);
											} else if (data != null && data.equalsIgnoreCase("Invalid Session ID or UserID")){
												getNodeAPIAuth(false, false, null,
														false, true, isFirst,
														null, false);
											}
										} else if (jsonObject.has("error")) {
											String data = jsonObject.getString("error");
											if (data != null && !TextUtils.isEmpty(data)) {
												if (data.equalsIgnoreCase("Unauthenticated.")){
													showTokenExpireDialog();
												}
											}
										} else if (jsonObject.has("message")) {
											String data = jsonObject.getString("message");
											if (data != null && !TextUtils.isEmpty(data)) {
												if (data.equalsIgnoreCase("Unauthenticated.")){
													showTokenExpireDialog();
												}
											}
										}
									}
								}
							}catch (Exception e){
								e.printStackTrace();
							}
						}

						@Override
						public void showProgress() {

						}
					});
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Gets the rate between the picked fiat currency and this wallet's crypto type. Without a
	 * network it alerts and stops. A success with a current_currency_value applies it. Session
	 * errors retry with the same currency through getNodeAPIAuth's info branch, and any other
	 * outcome shows the something-went-wrong alert.
	 */
	private void getCurrencyTokenRate(String currencyName, Currency currency) {
		try {
			if (!Util.isNetworkAvailable(mContext)){
				dismissProgress();
				appAlertDialog.show(getString(R.string.nointernet));
				return;
			}
			showProgress(Util.getStringResourceByName(mContext, R.string.pleasewait));
			String sessionId = Util.getValuePreferences(mContext, "nodeApiAuth");
			String token = Util.getValuePreferences(mContext, "token");
			String ttokenType = Util.getValuePreferences(mContext, "tokenType");

			String crypto = currencyType.getType();

			Map<String, String> jsonParams = new HashMap<>();
			jsonParams.put("sessionId", sessionId);
			jsonParams.put("app_name", "MELLEVIK");
			jsonParams.put("platform", "1");
			jsonParams.put("from_currency", currencyName);
			jsonParams.put("to_crypto", crypto);

			Map<String, String> headers = new HashMap<>();
			headers.put("Accept", "application/json");
			headers.put("Authorization", ttokenType + " " + token);

			Util.showLog("getCurrencyList " + jsonParams.keySet());
			new CallRequest(mContext, "convertFaitCountriesToCrypto",
					headers, jsonParams, null,
					new NetworkCallback() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							try {
								dismissProgress();
								Util.showLog("getCurrencyList suce " + jsonObject.toString());
								if (jsonObject.length() > 0) {
									String status = jsonObject.getString("status");
									if (status != null && !TextUtils.isEmpty(status)) {
										if (status.equalsIgnoreCase("Success")) {
											String mCrypto = jsonObject.getString("current_usd_value");
											String mCurrencyVal = jsonObject.getString("current_currency_value");
											if (mCurrencyVal != null && !TextUtils.isEmpty(mCurrencyVal)){
												tTokenRate = mCurrencyVal;
												// isTokenRate is set here, which makes later wallet
												// refreshes keep this rate.
												isTokenRate = true;
												// The label then changes and both amount fields are
												// cleared, so no amount stays priced at the old rate.
												selectedCurrency = currency;
												selectedCurrency.setCurrencyValue(mCurrencyVal);
												RequestPayFragment.this.currencyName = currencyName;
												tv_currency.setText(RequestPayFragment.this.currencyName);
												et_inputamt.setText("");
												et_amount.setText("");
												displayAvailableBal();
												return;
											}
										} else {
											String data = jsonObject.getString("Result");
											if (data != null && !TextUtils.isEmpty(data)) {
												if (data.equalsIgnoreCase("Unauthenticated.")) {
													showTokenExpireDialog();
													return;
												} else if (data.equalsIgnoreCase("Session Expired")) {
													getNodeAPIAuth(false, false, currencyName,
															false, false, false,
															currency, false);
													return;
												}
											}
										}
									}
								}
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
								NetworkResponse networkResponse = error.networkResponse;
								if (networkResponse != null && networkResponse.data != null) {
									String jsonError = new String(networkResponse.data);
									VolleyError volleyError = new VolleyError(jsonError);
									String message = volleyError.getMessage();
									if (message != null) {
										JSONObject jsonObject = new JSONObject(message);
										Util.showLog("getCurrencyList jsonObject " + jsonObject.toString());
										if (jsonObject.has("status")) {
											String data = jsonObject.getString("status");
											if (data != null && data.equalsIgnoreCase("Token Expired")) {
												getNodeAPIAuth(false, false, currencyName,
														false, false, false,
														currency, false);
												return;
											} else if (data != null && data.equalsIgnoreCase("Session Expired")){
												getNodeAPIAuth(false, false, currencyName,
														false, false, false,
														currency, false);
												return;
											} else if (data != null && data.equalsIgnoreCase("Invalid Session ID or UserID")){
												getNodeAPIAuth(false, false, currencyName,
														false, false, false,
														currency, false);
												return;
											}
										} else if (jsonObject.has("error")) {
											String data = jsonObject.getString("error");
											if (data != null && !TextUtils.isEmpty(data)) {
												if (data.equalsIgnoreCase("Unauthenticated.")){
													showTokenExpireDialog();
													return;
												}
											}
										} else if (jsonObject.has("message")) {
											String data = jsonObject.getString("message");
											if (data != null && !TextUtils.isEmpty(data)) {
												if (data.equalsIgnoreCase("Unauthenticated.")){
													showTokenExpireDialog();
													return;
												}
											}
										}
									}
								}
								appAlertDialog.show(getString(R.string.somethingwent));
							}catch (Exception e){
								e.printStackTrace();
							}
						}

						@Override
						public void showProgress() {

						}
					});
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * dialog
	 */
	private AppSucessDialog appSucessDialog;

	/**
	 * Dismisses the given dialog only if it is showing, and leaves the field as it is.
	 */
	private void dismissAppSucessDialog(AppSucessDialog appSucessDialog) {
		if (appSucessDialog != null && appSucessDialog.isShowing()) {
			appSucessDialog.dismiss();
		}
	}

	/**
	 * Used for the account freeze message. Both callbacks dismiss the dialog and finish the
	 * activity, so the user can't stay on this screen.
	 */
	private void showErrorDialog(String message) {
		try {
			dismissAppSucessDialog(appSucessDialog);
			appSucessDialog = new AppSucessDialog(mContext, message, new DialogCallback() {
				@Override
				public void onSuccess(String id) {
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

	/**
	 * An inner class, so rows can read mRegular and rv_spinner and call getCurrencyTokenRate on
	 * the fragment. It shows the list it was given without copying it.
	 */
	public class CurrencyAdapter extends RecyclerView.Adapter<CurrencyAdapter.ViewHolder> {

		private Context mContext;
		private List<Currency> currenciesList;


		public CurrencyAdapter(Context context,
							   List<Currency> currenciesList) {
			this.mContext = context;
			this.currenciesList = currenciesList;
		}

		public class ViewHolder extends RecyclerView.ViewHolder {
			private TextView tv_countryname;
			private LinearLayout ll_main;
			private ImageView iv_country;

			/**
			 * The typeface is set once per holder, so bound rows only change text, image and click
			 * handler.
			 */
			public ViewHolder(View view) {
				super(view);
				tv_countryname = (TextView) view.findViewById(R.id.tv_countryname);
				tv_countryname.setTypeface(mRegular);
				ll_main = (LinearLayout) view.findViewById(R.id.ll_main);
				iv_country = (ImageView) view.findViewById(R.id.iv_country);
			}
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent,
											 int viewType) {
			View itemView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_currencieslist, parent, false);

			return new ViewHolder(itemView);
		}

		/**
		 * Each row shows "currency - country", for example "EUR - France", and loads the country
		 * logo through Glide when one is given. Tapping the currency already in use only closes
		 * the list. Any other currency closes the list and requests its rate, and the label
		 * changes only after that request succeeds.
		 */
		@Override
		public void onBindViewHolder(final ViewHolder holder, int position) {
			try {
				final Currency currency = currenciesList.get(position);
				final String country = currency.getCountry();
				final String currencyName = currency.getCurrency();
				String country_logo = currency.getCountry_logo();
				holder.tv_countryname.setText(currencyName + " - "+country);

				if (country_logo != null && !TextUtils.isEmpty(country_logo)) {
					holder.iv_country.setVisibility(View.VISIBLE);
					// The logo path is appended to CURRENCY_URL, and the image is fetched at 200
					// by 200 pixels, skipping the memory cache and falling back to image_error.
					String url = CURRENCY_URL + country_logo;
					GlideApp.with(mContext).asBitmap().
							load(url).override(200, 200).
							diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
							.skipMemoryCache(true)
							.error(R.drawable.image_error)
							.into(holder.iv_country);

				}

				holder.ll_main.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							if (RequestPayFragment.this.currencyName != null
									&&RequestPayFragment.this.currencyName.equalsIgnoreCase(currencyName)){
								rv_spinner.setVisibility(View.GONE);
								return;
							}
							rv_spinner.setVisibility(View.GONE);
							getCurrencyTokenRate(currencyName, currency);

						}catch (Exception e){
							e.printStackTrace();
						}
					}
				});


			}catch (Exception e){
				e.printStackTrace();
			}
		}

		@Override
		public int getItemCount() {
			return currenciesList.size();
		}
	}

	/**
	 * getBalance calls this after each wallet refresh, and getCurrencyList and
	 * getCurrencyTokenRate call it after setting a fiat rate.
	 */
	private void displayAvailableBal() {
	}
}
