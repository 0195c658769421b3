/*
 * Runs the screen that sends coins from one wallet. It takes a destination address, a coin or fiat
 * amount and a note, checks them, and opens a confirm screen with a filled Transaction. The wallet
 * comes from the fragment arguments as a CurrencyType. Its balance, token rate and fee percentage
 * feed the fee row, the two-way coin/fiat conversion in doCalculate() and the balance checks in
 * verify(). Addresses arrive by typing, from the scanner activity, from the arguments or from
 * local broadcasts, and an address watcher looks each new one up in the local address book.
 * Proceed runs the field checks, then verify(), then startConfirmActivity(), whose result under
 * request code 1112 clears the form; each network helper sends the stored token, opens the
 * token-expiry dialog on an unauthenticated reply and asks for a new node session when the session
 * has expired.
 */
package com.mellevik.org.fragment;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.AdapterView;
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
import com.mellevik.org.SendToAddress;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.dialog.AppSucessDialog;
import com.mellevik.org.dialog.OrangeDialog;
import com.mellevik.org.dialog.TokenExpireDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.enums.KeyboardButtonEnum;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.interfaces.KeyboardButtonClickedListener;
import com.mellevik.org.model.Currency;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.model.Profile;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hosts the whole send flow and is its own listener for clicks, the priority spinner, the in-app
 * keypad, touches and text changes. The fragment is also the single TextWatcher, and it is moved
 * between et_amount and et_inputamt so that only the field being edited recalculates the other;
 * onTouch() and afterTextChanged() do the moving. The inner CurrencyAdapter is non-static and
 * writes straight into this fragment's fields when a fiat currency is picked.
 */
public class SendCoinsFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, ExtrasKey, KeyboardButtonClickedListener, TextWatcher, View.OnTouchListener {
    /**
     * et_address holds the destination that was typed, scanned or passed in; on proceed its
     * trimmed text becomes the Transaction address unless isName is set. et_name, et_addaddress
     * and et_addinvoice are the invoice fields, and they count only while isChecked is true.
     */
    private EditText et_address, et_amount, et_desc, et_name, et_addaddress, et_addinvoice, et_destinationtag;
    /**
     * et_inputamt is the fiat side of the amount pair and et_amount the coin side. doCalculate()
     * writes one from the other at the wallet's token rate, and startConfirmActivity() reads both
     * for the minimum check.
     */
    private EditText et_inputamt;
    private TextView tv_eevr, tv_currency, tv_plz_addrss;
    private TextView tv_aval_bal, tv_aval_bal_usd, tv_name, tv_fee, tv_feeeer, tv_walletName;
    private LinearLayout ll_add, ll_addaddress, ll_ava_usd, ll_avlbal;
    private Context mContext;
    private Dialog deactivedialog;
    private Typeface mRegular, msemibold;
    private LinearLayout ll_securepin;
    /**
     * Recipient name that startConfirmActivity() puts on the Transaction, but only while isSaved
     * is 1. init() fills it from an address-book entry when isFromAddress is set, and
     * getUserInfo() clears it and then fills it from the server lookup.
     */
    private String savedName;
    /**
     * Server-side id of the recipient, taken from the passed Transaction or from getUserInfo().
     * startConfirmActivity() copies it onto the new Transaction only when it is non-empty.
     */
    private String webId;
    Dialog exchangedialog;
    /**
     * Decrypted secure PIN, read from preferences on create, on proceed and after the setup screen
     * returns under request code 1002. onActivityResult() hides ll_securepin when it is non-empty.
     */
    private String sixPin;
    /**
     * Starts as the Transaction passed in the arguments or by broadcast, and is used there only to
     * prefill the address, name and webId. The proceed button replaces it with a fresh
     * Transaction, so nothing else on the passed one reaches the confirm screen;
     * startConfirmActivity() then completes the fresh one.
     */
    private Transaction sendAddress;
    /**
     * Last scanner result, kept across configuration changes through onSaveInstanceState() under
     * BARCODE_KEY and restored in onCreateView().
     */
    private Barcode barcodeResult;
    /**
     * Last address received from the arguments, the scanner activity or a broadcast. The proceed
     * path and getNameAPI() use it instead of et_address's text while isName is true, and a
     * name-only broadcast writes it back into et_address.
     */
    private String barCode;
    /**
     * Fiat currency entry whose currency value displayAvailableBal() multiplies the balance by. It
     * is set from the default entry in getCurrencyList(true), or from the row picked in
     * CurrencyAdapter once getCurrencyTokenRate() succeeds.
     */
    private Currency selectedCurrency;
    private RecyclerView rv_spinner;
    private Profile profile;
    private View rootview;
    /**
     * Read by displayAvailableBal() as the available balance when the wallet type is evr, in place
     * of the wallet's own balance string.
     */
    private double mEVRBalance;
    private MellevikDbHelper dbHelper;
    private View view_destinationTag;
    private AppAlertDialog appAlertDialog;
    private AppSucessDialog appSucessDialog;
    /**
     * Digit buffers for the in-app keypad: amtValue for et_amount and amtValue1 for et_inputamt.
     * They are kept apart from what the soft keyboard types, so each keypad press overwrites its
     * field with the whole buffer.
     */
    private String amtValue = "", amtValue1 = "";
    private String mWalletId;
    /**
     * everusamount is true while the coin field is the one being edited, and it picks which buffer
     * onKeyboardClick() changes. isChecked is true while the invoice fields are open; it adds the
     * three invoice checks on proceed and makes startConfirmActivity() copy those fields.
     */
    private boolean everusamount, isChecked;
    private TokenExpireDialog tokenExpireDialog;
    private OrangeDialog orangeDialog;
    private TransparentProgressDialog dialog;
    private String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9._-]+\\.+[a-zA-Z0-9._-]+";
    /**
     * Rate string last used to convert between coin and fiat. doCalculate() reloads it from
     * currencyType on every edit and strips commas, getCurrencyList() and getCurrencyTokenRate()
     * overwrite it from the server, and startConfirmActivity() passes it on as the current
     * currency value.
     */
    private String tTokenRate;
    /**
     * Fee as a percentage of the coin amount. init() parses it from currencyType, and getBalance()
     * and getCurrencyList() refresh it. A value of 0.5 means half a percent, so sending 2 coins
     * costs 0.01 more.
     */
    private double transFee;
    /**
     * Fee label handed to the confirm screen. doCalculate() sets it, and it is cleared when the
     * amount is emptied or after a finished send; for ERC20 wallets it names ETH as the fee coin.
     */
    private String mTransFee;
    private Typeface mmedium;
    /**
     * Total in coin units, the amount plus the fee, labelled with the coin type. Only
     * doCalculate() writes it, and it goes to the confirm screen as tEVR.
     */
    private String totalAmtEVR;
    /**
     * Total in fiat, the converted amount plus the converted fee, labelled with currencyName; it
     * goes to the confirm screen as tUSD.
     */
    private String totalAmtUSD;
    /**
     * Fiat currencies the picker shows. getCurrencyList() builds a new list on each successful
     * reply instead of adding to the old one, and onClick() opens the picker only when the list is
     * not empty.
     */
    private List<Currency> currList = new ArrayList<>();
    /**
     * Fiat code shown in tv_currency and appended to fiat amounts; displayProfile() falls back to
     * USD when the stored preference is empty.
     */
    private String currencyName;
    /**
     * Preference flag. Only the value 1 shows the down arrow and lets ll_currency open the fiat
     * picker, and onClick() returns early on 0.
     */
    private int baseCurrency;
    /**
     * Wallet being sent from, read from the arguments. Its type, balance, token rate, fee and
     * ERC20 flag drive the labels, the checks and the requests, and getBalance() may swap it for a
     * fresher copy with the same wallet id.
     */
    private CurrencyType currencyType;
    /**
     * Set from the arguments when the send starts from an address-book entry. It lets init() mark
     * the recipient as saved, and it is passed on to the confirm screen.
     */
    private boolean isFromAddress;
    /**
     * Becomes true once the user picks a fiat currency and its rate arrives. After that,
     * getBalance() no longer replaces tTokenRate with the wallet's local rate.
     */
    private boolean isTokenRate;
    /**
     * Spinner position given to the new Transaction as its priority; it stays 0 until
     * onItemSelected() runs.
     */
    private int priority;
    /**
     * Bundle key for barcodeResult in the saved instance state.
     */
    public static final String BARCODE_KEY = "BARCODE";
    /**
     * 1 when the recipient is a known name, 0 otherwise. Any later change to et_address resets it
     * to 0 through the address watcher. startConfirmActivity() stores it on the Transaction and
     * uses savedName only when it is 1.
     */
    private int isSaved;
    /**
     * Set when the flow reaches the confirm step without a pending-transaction wait. checkStatus()
     * shows the wait alert only while it is false, and checkPendingStatus() clears it before each
     * check.
     */
    boolean isCompleted = false;

    /**
     * Creates the fragment with no argument bundle. getExtras() reads the profile, wallet and
     * address only from arguments, so any of them must be set on the instance before its view is
     * created.
     */
    public static SendCoinsFragment newInstance() {
        return new SendCoinsFragment();
    }


    /**
     * The steps run in a fixed order: the layout is inflated before init() looks up its views, and
     * getExtras() runs before init() because init() reads currencyType and barCode. One receiver
     * is registered for four actions and removed once in onDestroyView(). A frozen account gets
     * the error dialog and an early return, and sixPin is then not read. Any exception is printed,
     * and the view is returned as far as it was built.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            rootview = inflater.inflate(R.layout.activity_send, container, false);
            mContext = getActivity();
            getExtras();
            Util.setLocale(mContext);
            init();

            // A restored scan wins over one from the arguments because this runs after
            // getExtras(); a null entry keeps whatever getExtras() set.
            if (savedInstanceState != null) {
                Barcode restoredBarcode = savedInstanceState.getParcelable(BARCODE_KEY);
                if (restoredBarcode != null) {
                    barcodeResult = restoredBarcode;
                }
            }
            // One receiver covers profile updates, scan results, chosen addresses and
            // deactivation. notifyProfile branches on which extra an intent carries, not on its
            // action.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyProfile, new IntentFilter("com.mellevik.org.fragment.MainScreen"));
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyProfile, new IntentFilter("com.mellevik.org.fragment.Login"));
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyProfile, new IntentFilter("com.mellevik.org.fragment.Barcode"));
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyProfile, new IntentFilter("com.mellevik.org.deactive"));

            // Only the stored value 1 counts as frozen. Both buttons of the dialog finish the host
            // activity.
            int ifFreeze = Util.getIntValuePreferences(mContext, "freeze_status");
            if (ifFreeze == 1) {
                showErrorDialog(getString(R.string.freeze_mesg));
                return rootview;
            }
            sixPin = Util.getDecryptValuePreferences(mContext, "sixPin");

            Util.getBooleanValuePreferences(mContext, "fingerTransSetting");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootview;
    }

    /**
     * Copies the launch arguments into fields. A passed Transaction overrides any passed barcode,
     * because it is read later and sets barCode from its own address; it also brings the
     * recipient's webId. barcodeResult is read only when a barcode string came as well. When a
     * bundle exists but has no wallet type, the host activity is closed; with no bundle at all,
     * nothing is checked.
     */
    private void getExtras() {
        try {
            Bundle bundle = getArguments();

            if (bundle != null) {
                if (bundle.containsKey("profile")) {
                    profile = (Profile) bundle.getParcelable("profile");
                }
                if (bundle.containsKey("barcode")) {
                    barCode = bundle.getString("barcode");
                    if (bundle.containsKey("barcodeResult")) {
                        barcodeResult = (Barcode) bundle.getParcelable("barcodeResult");
                    }
                }
                if (bundle.containsKey("sendAddress")) {
                    sendAddress = (Transaction) bundle.getParcelable("sendAddress");
                    if (sendAddress != null) {
                        barCode = sendAddress.getEvrAddress();
                        webId = sendAddress.getWebId();
                    }
                }
                if (bundle.containsKey("ctype")) {
                    currencyType = (CurrencyType) bundle.getParcelable("ctype");
                }
                if (bundle.containsKey("isFromAddress")) {
                    isFromAddress = bundle.getBoolean("isFromAddress");
                }
                if (currencyType == null) {
                    ((Activity) mContext).finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isName;

    /**
     * Binds every view, sets fonts and texts and wires listeners, then prefills the address and
     * balances from what getExtras() left. Several steps read currencyType without a null check;
     * an exception there is printed and the remaining steps do not run. The address watcher is
     * attached last, so the address prefill below does not trigger it.
     */
    private void init() {
        try {
            // baseCurrency decides below whether the fiat picker can open; currencyName is the
            // stored fiat code, which displayProfile() defaults when it is empty.
            baseCurrency = Util.getIntValuePreferences(mContext, "baseCurrency");
            currencyName = Util.getValuePreferences(mContext, "userCurrency");

            dbHelper = MellevikApplication.getDBInstance();
            appAlertDialog = new AppAlertDialog(mContext);

            msemibold = Util.getSemiBold(mContext);
            mRegular = Util.getRegular(mContext);
            mmedium = Util.getMedium(mContext);

            ImageView iv_logo = (ImageView) rootview.findViewById(R.id.iv_logo);
            iv_logo.setVisibility(View.GONE);
            LinearLayout ll_home = (LinearLayout) rootview.findViewById(R.id.ll_home);
            ll_home.setVisibility(View.VISIBLE);
            ll_home.setOnClickListener(this);

            TextView tv_send = (TextView) rootview.findViewById(R.id.tv_title);
            tv_send.setText(R.string.send);
            tv_send.setTypeface(msemibold);

            View ll_addressbook = rootview.findViewById(R.id.ll_address);
            ll_addressbook.setOnClickListener(this);

            TextView tv_too = (TextView) rootview.findViewById(R.id.tv_too);
            tv_too.setTypeface(mRegular);
            tv_too.setText(getResources().getString(R.string.to));

            tv_eevr = (TextView) rootview.findViewById(R.id.tv_eevr);
            tv_eevr.setTypeface(mRegular);

            et_address = (EditText) rootview.findViewById(R.id.et_address);
            et_address.setOnClickListener(this);
            et_address.setTypeface(mmedium, Typeface.BOLD);
            et_address.setSingleLine(true);
            et_address.setHint(getResources().getString(R.string.enter_evreus_add));

            LinearLayout ll_qrcode = (LinearLayout) rootview.findViewById(R.id.ll_qrcode);
            ll_qrcode.setOnClickListener(this);
            ll_qrcode.setVisibility(View.VISIBLE);

            tv_currency = (TextView) rootview.findViewById(R.id.tv_currency);
            tv_currency.setTypeface(mRegular);

            TextView tv_continue = (TextView) rootview.findViewById(R.id.tv_continue);
            tv_continue.setTypeface(msemibold);
            tv_continue.setOnClickListener(this);
            tv_continue.setText(getResources().getString(R.string.proceeds));

            EditText et_trnsactions_pwd = (EditText) rootview.findViewById(R.id.et_trnsactions_pwd);
            et_trnsactions_pwd.setTypeface(mRegular);


            tv_plz_addrss = (TextView) rootview.findViewById(R.id.tv_plz_addrss);
            String str = getString(R.string.please_addto);
            tv_plz_addrss.setText(Html.fromHtml(str));
            tv_plz_addrss.setTypeface(mRegular);
            tv_plz_addrss.setOnClickListener(this);

            tv_aval_bal = (TextView) rootview.findViewById(R.id.tv_aval_bal);
            tv_aval_bal.setTypeface(mRegular);
            tv_aval_bal_usd = (TextView) rootview.findViewById(R.id.tv_aval_bal_usd);
            tv_aval_bal_usd.setTypeface(msemibold);




            TextView tv_frm = (TextView) rootview.findViewById(R.id.tv_frm);
            tv_frm.setTypeface(mRegular);
            tv_frm.setText(getResources().getString(R.string.from));

            TextView tv_trans_notes = (TextView) rootview.findViewById(R.id.tv_trans_notes);
            tv_trans_notes.setTypeface(mRegular);
            tv_trans_notes.setText(getResources().getString(R.string.trans_notes));

            tv_name = (TextView) rootview.findViewById(R.id.tv_name);
            tv_name.setTypeface(mRegular);

            et_desc = (EditText) rootview.findViewById(R.id.et_desc);
            et_desc.setTypeface(msemibold);
            et_desc.setHint(getResources().getString(R.string.max_100));

            ll_add = (LinearLayout) rootview.findViewById(R.id.ll_add);
            ll_add.setOnClickListener(this);
            ll_addaddress = (LinearLayout) rootview.findViewById(R.id.ll_addaddress);
            ll_addaddress.setOnClickListener(this);
            TextView tv_add_invoice = (TextView) rootview.findViewById(R.id.tv_add_invoice);
            tv_add_invoice.setTypeface(mRegular);
            tv_add_invoice.setText(getResources().getString(R.string.add_invoice_info));

            TextView tv_invoice = (TextView) rootview.findViewById(R.id.tv_invoice);
            tv_invoice.setTypeface(mRegular);
            tv_invoice.setText(getResources().getString(R.string.add_invoice_info));

            TextView tv_addname = (TextView) rootview.findViewById(R.id.tv_addname);
            tv_addname.setTypeface(mRegular);
            tv_addname.setText(getResources().getString(R.string.enter_name));

            et_name = (EditText) rootview.findViewById(R.id.et_name);
            et_name.setTypeface(msemibold);
            et_name.setHint(getResources().getString(R.string.recipient_name));

            et_addaddress = (EditText) rootview.findViewById(R.id.et_addaddress);
            et_addaddress.setTypeface(msemibold);
            et_addaddress.setHint(getResources().getString(R.string.recipient_address));
            et_destinationtag = (EditText) rootview.findViewById(R.id.et_destinationtag);
            et_destinationtag.setTypeface(msemibold);
            view_destinationTag = rootview.findViewById(R.id.view_destinationTag);


            // The address field rejects emoji, and the note field rejects emoji and anything past
            // 100 characters. If building the filters fails, the error is printed and both fields
            // stay unfiltered.
            try {
                InputFilter filterEmoji = Util.getEditTextFilterEmoji();
                InputFilter[] inputFilter = new InputFilter[]{filterEmoji};
                et_addaddress.setFilters(inputFilter);
                InputFilter inputfilger[] = new InputFilter[]{new InputFilter.LengthFilter(100), filterEmoji};
                et_desc.setFilters(inputfilger);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            et_addinvoice = (EditText) rootview.findViewById(R.id.et_addinvoice);
            et_addinvoice.setTypeface(msemibold);
            et_addinvoice.setHint(getResources().getString(R.string.receipient_invoice));

            TextView tv_addaddress = (TextView) rootview.findViewById(R.id.tv_addaddress);
            tv_addaddress.setTypeface(mRegular);

            TextView tv_invoiceNo = (TextView) rootview.findViewById(R.id.tv_invoiceNo);
            tv_invoiceNo.setTypeface(mRegular);
            tv_invoiceNo.setText(getResources().getString(R.string.invoice_no));
            tv_fee = (TextView) rootview.findViewById(R.id.tv_fee);
            tv_feeeer = (TextView) rootview.findViewById(R.id.tv_feeeer);

            LinearLayout ll_currency = (LinearLayout) rootview.findViewById(R.id.ll_currency);
            ImageView iv_down = (ImageView) rootview.findViewById(R.id.iv_down);
            // Unless baseCurrency is 1, the arrow keeps its layout visibility and ll_currency gets
            // no click listener.
            if (baseCurrency == 1) {
                iv_down.setVisibility(View.VISIBLE);
                ll_currency.setOnClickListener(this);
            }
            TextView tv_amount = (TextView) rootview.findViewById(R.id.tv_amount);
            tv_amount.setTypeface(mRegular);
            tv_amount.setText(getResources().getString(R.string.amt));

            ll_ava_usd = (LinearLayout) rootview.findViewById(R.id.ll_ava_usd);

            ll_avlbal = (LinearLayout) rootview.findViewById(R.id.ll_avlbal);

            rv_spinner = (RecyclerView) rootview.findViewById(R.id.recyclerView);
            LinearLayoutManager llm = new LinearLayoutManager(mContext);
            rv_spinner.setLayoutManager(llm);

            tv_minimum = (TextView) rootview.findViewById(R.id.tv_minimum);

            // The minimum line is the token rate followed by the coin type; for example, a rate of
            // 25 and the type XRP give "25 XRP". startConfirmActivity() checks both amount fields
            // against the same rate.
            String minimumamt = currencyType.getTokenRate() + " " + currencyType.getType();
            if (minimumamt != null && !TextUtils.isEmpty(minimumamt)) {
                String swithdray = String.format(getString(R.string.minimumamt), minimumamt);
                tv_minimum.setText(Html.fromHtml(swithdray));
            }

            // The note field drops its hint while it has focus and shows the purpose hint again
            // when focus leaves.
            et_desc.setOnFocusChangeListener((view, b) -> {
                try {
                    if (b) {
                        et_desc.setHint("");
                    } else {
                        et_desc.setHint(getString(R.string.purpose_trans));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });

            if (currencyType != null) {
                String coinType = currencyType.getType();
                // XRP wallets get the destination tag field. Proceed refuses to continue while
                // that field is empty, and startConfirmActivity() passes the tag on.
                if (coinType.equalsIgnoreCase("XRP")) {
                    et_destinationtag.setVisibility(View.VISIBLE);
                    view_destinationTag.setVisibility(View.VISIBLE);
                }

                // The fee is a percentage of the amount; doCalculate() shows it in the coin and in fiat.
                String transFee = currencyType.getTransFee();
                tv_fee.setText(transFee + " %");
            }
            // A passed or scanned address is shown with the cursor at its end. isName is cleared
            // so that proceed reads the field, not barCode.
            if (barCode != null && !TextUtils.isEmpty(barCode)) {
                isName = false;
                et_address.setText(barCode);
                et_address.setSelection(barCode.length());

                // With a passed Transaction, a non-empty name hides the save link. Only a send
                // that came from the address book also counts the name as a saved recipient and
                // shows it.
                if (sendAddress != null) {
                    String name = sendAddress.getName();
                    if (name != null && !TextUtils.isEmpty(name)) {
                        tv_plz_addrss.setVisibility(View.GONE);
                        if (isFromAddress) {
                            isSaved = 1;
                            savedName = name;
                            String desString = String.format(getString(R.string.name), name);
                            tv_name.setText(Html.fromHtml(desString));
                            tv_name.setVisibility(View.VISIBLE);
                            tv_plz_addrss.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // For a bare barcode, the save link is hidden when the local database already
                    // has a name for this address and coin type.
                    if (currencyType != null) {
                        boolean isAddressName = dbHelper.isAddressNameExists(barCode, currencyType.getType());
                        if (isAddressName) {
                            tv_plz_addrss.setVisibility(View.GONE);
                        }
                    }
                }
            }
            tv_walletName = (TextView) rootview.findViewById(R.id.tv_walletName);
            tv_walletName.setTypeface(mmedium);

            // Fills the wallet header, the coin label and the balance rows from currencyType
            // before the amount fields are set up.
            displayProfile(profile);


            et_amount = (EditText) rootview.findViewById(R.id.et_amount);
            et_amount.setTypeface(mmedium);
            et_inputamt = (EditText) rootview.findViewById(R.id.et_inputamt);
            et_inputamt.setTypeface(mmedium);
            // At first only et_amount watches its text, so typing starts on the coin side;
            // touching either field moves the watcher there through onTouch().
            et_amount.addTextChangedListener(this);
            et_inputamt.setOnTouchListener(this);
            et_amount.setOnTouchListener(this);

            // Every coin takes its fee from currencyType here, as the backend charges it.
            String transFee = currencyType.getTransFee();
            if (transFee != null && !TextUtils.isEmpty(transFee)) {
                // An empty or null fee leaves transFee at 0, so the fee stays 0 until getBalance()
                // or getCurrencyList() supplies one.
                this.transFee = Double.parseDouble(transFee);
            }

            // Both amount fields get the same DecimalDigitsInputFilter settings. Filters also
            // apply to setText, so the values doCalculate() writes across pass the same rule as
            // typed ones.
            et_amount.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(50, 8)});
            et_inputamt.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(50, 8)});
            ll_securepin = (LinearLayout) rootview.findViewById(R.id.ll_securepin);

            // Watches every later change of the address. It first resets isSaved to 0, so a
            // recipient marked as saved in init() stops counting once the address is edited,
            // scanned or replaced. It then shows the local address-book name for the new address
            // when one exists, but does not set isSaved back to 1.
            et_address.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        isSaved = 0;
                        // An emptied field leaves tv_name and the save link as they were; only a
                        // non-empty address is looked up.
                        if (editable.length() > 0) {
                            String evrAddrrss = et_address.getText().toString().trim();
                            String name = dbHelper.getAddressColumn("userwalletname", evrAddrrss, currencyType.getType());
                            if (name != null && !TextUtils.isEmpty(name)) {
                                String nameStr = String.format(getString(R.string.name), name);
                                tv_name.setText(Html.fromHtml(nameStr));
                                tv_name.setVisibility(View.VISIBLE);
                                tv_plz_addrss.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Dispatches every click the fragment listens to by view id. The proceed case does the field
     * checks, builds a fresh Transaction and hands it to verify() and startConfirmActivity(). The
     * amount cases move the single TextWatcher, and the invoice cases toggle isChecked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_address:
                // Opens the address book for the current wallet type; a chosen entry comes back as
                // a local broadcast that carries sendAddress.
                Intent intent = new Intent(mContext, SendToAddress.class);
                if (currencyType != null) {
                    intent.putExtra("ctype", currencyType);
                }
                startActivity(intent);
                break;
            case R.id.ll_qrcode:
                // Starts the scanner activity with request code 111; onActivityResult() puts the
                // returned barcode into et_address.
                Intent intent1 = new Intent(mContext, ScannerActivity.class);
                intent1.putExtra("isFromSend", true);
                startActivityForResult(intent1, 111);
                break;
            // Closes the host activity with a slide-to-right exit.
            case R.id.ll_home:
                ((Activity) mContext).finish();
                ((Activity) mContext).overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
                break;
            case R.id.tv_plz_addrss:
                // Saving needs an address, so an empty field shows the scan prompt instead of
                // opening the save screen. The wallet type is passed along so the entry is stored
                // under it.
                if (TextUtils.isEmpty(et_address.getText().toString().trim())) {
                    appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.scan_addre));
                } else {
                    Intent intent_addressbook = new Intent(mContext, SaveAddressBookActivity.class);
                    intent_addressbook.putExtra("evrAddress", et_address.getText().toString());
                    if (currencyType != null) {
                        intent_addressbook.putExtra("cType", currencyType);
                        intent_addressbook.putExtra("walletType", currencyType.getType());
                    }
                    startActivity(intent_addressbook);
                }
                break;
            case R.id.tv_continue:
                // Proceed runs every check in order and stops at the first failure with one alert:
                // address, amount, note, then the three invoice fields when isChecked, then the
                // XRP destination tag. Only after all of them pass is the Transaction built, the
                // network checked and verify() run.
                try {
                    sixPin = Util.getDecryptValuePreferences(mContext, "sixPin");
                    String evrAddrrss = et_address.getText().toString().trim();
                    // While isName is true, the stored barCode is sent instead of the field's
                    // text.
                    if (isName) {
                        evrAddrrss = barCode;
                    }
                    String evrAmount = et_amount.getText().toString().trim();
                    String evrDesc = et_desc.getText().toString().trim();
                    String evrName = et_name.getText().toString().trim();
                    String evrAddaddress = et_addaddress.getText().toString().trim();
                    String evrAddinvoice = et_addinvoice.getText().toString().trim();

                    String coinType = currencyType.getType();
                    String amtPlz = String.format(getString(R.string.type_amount), coinType);
                    String confirmPwd = currencyType.getType();
                    // The decrypted value stored under secretKey goes onto the Transaction as its
                    // transaction password.
                    String transPwd = Util.getDecryptValuePreferences(mContext, "secretKey");
                    String xrpTag = et_destinationtag.getText().toString().trim();

                    if (evrAddrrss == null || TextUtils.isEmpty(evrAddrrss)) {
                        appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.scan_addre));
                    } else if (TextUtils.isEmpty(evrAmount)) {
                        appAlertDialog.show(amtPlz);
                    } else if (TextUtils.isEmpty(evrDesc)) {
                        appAlertDialog.show(getString(R.string.enter_notes));
                    } else if (TextUtils.isEmpty(evrName) && isChecked) {
                        appAlertDialog.show(getString(R.string.plz_invoice_name));
                    } else if (TextUtils.isEmpty(evrAddaddress) && isChecked) {
                        appAlertDialog.show(getString(R.string.plz_invoice_address));
                    } else if (TextUtils.isEmpty(evrAddinvoice) && isChecked) {
                        appAlertDialog.show(getString(R.string.plz_invoice_no));
                    } else if (confirmPwd.equalsIgnoreCase("XRP") && TextUtils.isEmpty(xrpTag)) {
                        // The destination tag is required only when the wallet type equals XRP,
                        // ignoring case.
                        appAlertDialog.show("Please Enter Destination Tag");
                    } else {
                        // A new Transaction replaces any passed one. It takes the address, the
                        // amount text, the spinner priority and the Sender role, the current UTC
                        // time, and is marked as sent from the app; startConfirmActivity() adds
                        // the note, name, webId and fiat details later.
                        sendAddress = new Transaction(evrAddrrss, evrAmount, priority, "Sender");

                        sendAddress.setApp(true);
                        sendAddress.setDateTime(DateUtil.getCurrentUTCDate());

                        sendAddress.setTransPw(transPwd);
                        // An offline device gets the no-internet alert, and the amount is not
                        // checked.
                        boolean network = Util.isNetworkAvailable(mContext);
                        if (!network) {
                            appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.nointernet));
                        } else {
                            // verify() returns true after showing its own alert, so only an
                            // accepted amount reaches the confirm step.
                            if (!verify()) {
                                startConfirmActivity();
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case R.id.et_address:
                // Tapping the address field clears it, which also runs the address watcher and
                // resets isSaved.
                isName = false;
                et_address.setText("");
                break;
            case R.id.et_amount:
                // Does the same switch as onTouch() does for a touch: the coin field becomes the
                // edited one and gets the watcher, and the fiat field stops taking focus from
                // touches.
                everusamount = true;
                et_inputamt.removeTextChangedListener(this);
                et_amount.addTextChangedListener(this);
                et_inputamt.setFocusableInTouchMode(false);
                et_amount.setFocusableInTouchMode(true);
                et_amount.requestFocus();
                break;
            case R.id.et_inputamt:
                // Mirror of the case above, for the fiat field.
                everusamount = false;
                et_amount.removeTextChangedListener(this);
                et_inputamt.addTextChangedListener(this);
                et_amount.setFocusableInTouchMode(false);
                et_inputamt.setFocusableInTouchMode(true);
                et_inputamt.requestFocus();
                break;
            case R.id.ll_add:
                // isChecked decides whether the invoice fields are required above and copied in
                // startConfirmActivity(). Opening them shows the invoice rows in place of the link.
                if (ll_addaddress.getVisibility() == View.VISIBLE) {
                    isChecked = false;
                    ll_addaddress.setVisibility(View.GONE);
                    ll_add.setVisibility(View.GONE);

                } else {
                    isChecked = true;
                    ll_addaddress.setVisibility(View.VISIBLE);
                    ll_add.setVisibility(View.GONE);
                }
                break;
            // Toggles the inline fiat picker. With baseCurrency 0 nothing happens. Otherwise the
            // keyboard is closed, and the list is hidden if it is showing, or rebuilt from
            // currList and shown when the list has entries.
            case R.id.ll_currency:
                if (baseCurrency == 0) {
                    return;
                } else {
                    Util.dismissKeyboard(mContext);
                    if (rv_spinner.getVisibility() == View.VISIBLE) {
                        rv_spinner.setVisibility(View.GONE);
                    } else {
                        if (currList != null && !currList.isEmpty()) {
                            CurrencyAdapter adapter = new CurrencyAdapter(mContext, currList);
                            rv_spinner.setAdapter(adapter);
                            rv_spinner.setVisibility(View.VISIBLE);
                            rv_spinner.requestFocus();
                        }
                    }
                }
                break;
            case R.id.ll_addaddress:
                // Tapping the open invoice block closes it, clears isChecked and brings back the
                // add link. The other branch sets isChecked while keeping both views hidden.
                if (ll_addaddress.getVisibility() == View.VISIBLE) {
                    isChecked = false;
                    ll_addaddress.setVisibility(View.GONE);
                    ll_add.setVisibility(View.VISIBLE);

                } else {
                    isChecked = true;
                    ll_addaddress.setVisibility(View.GONE);
                    ll_add.setVisibility(View.GONE);
                }

                break;

        }

    }

    /**
     * Minimum-amount line, filled once in init() from the token rate and coin type.
     */
    private TextView tv_minimum;

    /**
     * Shows the dialog that explains the exchange rate, closing any earlier one first so only one
     * is on screen. Back and outside touches do not close it; only its OK button does.
     */
    private void showExchangeRateDialog() {
        try {
            dismissexchangeDialog(exchangedialog);
            exchangedialog = new Dialog(mContext);
            exchangedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exchangedialog.setContentView(R.layout.activity_about_exchangerate);
            exchangedialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
            exchangedialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            exchangedialog.show();
            exchangedialog.setCanceledOnTouchOutside(false);
            exchangedialog.setCancelable(false);

            final TextView tv_ok = (TextView) exchangedialog.findViewById(R.id.tv_ok);
            tv_ok.setTypeface(msemibold);

            final TextView tv_about_exhng = (TextView) exchangedialog.findViewById(R.id.tv_about_exhng);
            tv_about_exhng.setTypeface(mRegular);
            tv_about_exhng.setText(getResources().getString(R.string.about_exchnge));

            final TextView tv_exchng_dec = (TextView) exchangedialog.findViewById(R.id.tv_exchng_dec);
            tv_exchng_dec.setTypeface(mRegular);
            tv_exchng_dec.setText(getResources().getString(R.string.this_iseverus));

            tv_ok.setText(getResources().getString(R.string.ok));
            tv_ok.setOnClickListener(v -> dismissexchangeDialog(exchangedialog));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Closes the given dialog only when it is showing and keeps the reference, so a second call
     * does nothing.
     */
    private void dismissexchangeDialog(Dialog mTimeoutDialog) {
        try {
            if (mTimeoutDialog != null && mTimeoutDialog.isShowing()) {
                mTimeoutDialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Runs the in-place scanner with the back camera, autofocus and a beep. A non-empty result
     * fills et_address the same way a scanner activity result does, and the full Barcode is also
     * kept in barcodeResult for saved state.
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
                            barcodeResult = barcode;
                            String barCode = barcode.rawValue;
                            if (barCode != null && !TextUtils.isEmpty(barCode)) {

                                isName = false;
                                et_address.setText(barCode);
                                et_address.setSelection(barCode.length());
                                boolean isAddressName = dbHelper.isAddressNameExists(barCode, currencyType.getType());
                                if (isAddressName) {
                                    tv_plz_addrss.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    });
            materialBarcodeScannerBuilder.build().startScan();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * barcodeResult is written before the superclass call, and onCreateView() reads it back under
     * the same key; a null value is stored and then ignored on restore.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(BARCODE_KEY, barcodeResult);
        super.onSaveInstanceState(outState);
    }

    /**
     * Only request code 2 is handled here; other codes go to the superclass. A grant starts the
     * in-place scanner. A denial, or the empty result array Android returns when a request is
     * interrupted, shows an error dialog whose button just closes it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startScan();
        } else {
            DialogInterface.OnClickListener listener = (dialog, id) -> dialog.cancel();
            new AlertDialog.Builder(mContext).setTitle(Util.getStringResourceByName(mContext, R.string.error))
                    .setMessage(R.string.no_camera_permission).setPositiveButton(android.R.string.ok, listener).show();
        }
    }

    /**
     * The chosen position becomes the priority of the next Transaction built on proceed.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        priority = position;
    }

    /**
     * Leaves the last chosen priority in place.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Shows the wallet header, the coin label and the balance rows from currencyType. The balance
     * shown is the balance minus the fee string taken as a plain number, after commas are removed:
     * a balance of "1,250.5" and a fee of "0.5" give 1250.0. When the result is 0 or less, the
     * balance block is hidden. A non-numeric balance or fee throws, and the error is only printed.
     */
    public void displayProfile(Profile profile) {
        try {
            tv_aval_bal.setVisibility(View.GONE);
            if (currencyName == null || TextUtils.isEmpty(currencyName)) {
                currencyName = "USD";
            }
            tv_currency.setText(currencyName);
            if (currencyType != null) {
                String walletType = currencyType.getType();
                String walletName = currencyType.getName();

                if (walletName != null && !TextUtils.isEmpty(walletName)) {
                    tv_walletName.setText(getString(R.string.my) + " " + walletName.toUpperCase() + " " + getString(R.string.wallets));
                }
                // For evr, or a null type, the coin label keeps its layout text; any other type
                // shows the type itself, for example BTC.
                if (walletType == null || walletType.equalsIgnoreCase("EVR")) {

                } else {
                    tv_eevr.setText(walletType);
                }

                String latestBalance = currencyType.getBalance();
                String transFee = currencyType.getTransFee();

                if (latestBalance.contains(",")) {
                    latestBalance = latestBalance.replaceAll(",", "");
                }
                if (transFee.contains(",")) {
                    transFee = transFee.replaceAll(",", "");
                }
                double minusfee = Double.parseDouble(latestBalance) - Double.parseDouble(transFee);
                String balfinal = String.valueOf(minusfee);

                String usdtTotalCoins = currencyType.getTotalCoins();
                if (usdtTotalCoins.contains(",")) {
                    usdtTotalCoins = usdtTotalCoins.replaceAll(",", "");
                }
                double totalCoinsUSD = Double.parseDouble(usdtTotalCoins);
                // When nothing is left after the fee, the balance row is hidden. The fiat row uses
                // the total coin value in the member's currency, not the post-fee balance.
                if (minusfee > 0) {
                    tv_aval_bal.setVisibility(View.VISIBLE);
                    ll_ava_usd.setVisibility(View.VISIBLE);
                    ll_avlbal.setVisibility(View.VISIBLE);
                    tv_aval_bal_usd.setText(Util.formatTwoDecimalValue(totalCoinsUSD) + " " + currencyName);

                    String avilBal = String.format(Util.getStringResourceByName(mContext, R.string.avail_bal), Util.format8DecimalValue(minusfee), walletType);
                    tv_aval_bal.setText(Html.fromHtml(avilBal));
                } else {
                    ll_avlbal.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hides the fiat balance row and works out the available balance: mEVRBalance for evr,
     * otherwise the comma-stripped wallet balance, or 0 when that string is empty. With a selected
     * fiat currency and a positive balance, it multiplies by the currency value; for example, 2.5
     * coins at 1,200 give 3000 before two-decimal formatting.
     */
    private void displayAvailableBal() {
        try {
            ll_ava_usd.setVisibility(View.GONE);

            if (currencyType != null) {
                String latestBalance = currencyType.getBalance();
                String coinType = currencyType.getType();
                double avalBal = 0.0;
                if (coinType.equalsIgnoreCase("evr")) {
                    avalBal = mEVRBalance;
                } else {
                    if (latestBalance != null && !TextUtils.isEmpty(latestBalance)) {
                        if (latestBalance.contains(",")) {
                            latestBalance = latestBalance.replaceAll(",", "");
                        }
                        avalBal = Double.parseDouble(latestBalance);
                    }
                }
                if (selectedCurrency != null) {
                    if (avalBal > 0.0d) {
                        String currencyValue = selectedCurrency.getCurrencyValue();
                        String selCurrency = selectedCurrency.getCurrency();
                        if (currencyValue != null && !TextUtils.isEmpty(currencyValue)) {
                            if (currencyValue.contains(",")) {
                                currencyValue = currencyValue.replaceAll(",", "");
                            }
                            double tokenRate = Double.parseDouble(currencyValue);
                            double balUSD = avalBal * tokenRate;
                            String formattedUsd = Util.formatTwoDecimalValue(balUSD);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * One unregister call removes the receiver from all four actions registered in onCreateView().
     * The dialogs are closed here so none is left showing after this view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(notifyProfile);
            dismissTokenExpireDialog();
            dismissOrangeDialog();
            dismissDialog(deactivedialog);
            dismissAppSucessDialog(appSucessDialog);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles the four local broadcast actions by the first matching extra, checked in this order:
     * profile, tokens, barcode, sendAddress, isDeActive, name. Each intent is handled by one
     * branch only, so an intent with both sendAddress and name takes the sendAddress branch, which
     * reads the name itself.
     */
    BroadcastReceiver notifyProfile = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            if (intent != null) {
                try {
                    if (intent.hasExtra("profile")) {
                        profile = intent.getParcelableExtra("profile");
                        displayProfile(profile);
                    } else if (intent.hasExtra("tokens")) {
                        // Token count, price and currency symbol are merged into the existing
                        // profile; with no profile yet, the update is dropped.
                        if (profile != null) {
                            Profile profileTemp = intent.getParcelableExtra("tokens");
                            if (profileTemp != null) {
                                profile.setTokens(profileTemp.getTokens());
                                profile.setPrice(profileTemp.getPrice());
                                profile.setCurrencySymbol(profileTemp.getCurrencySymbol());
                                displayProfile(profile);
                            }
                        }
                    } else if (intent.hasExtra("barcode")) {
                        // A scanned address replaces the field. The full Barcode is kept only when
                        // it is sent along, and the save link hides when the local address book
                        // already knows this address for the wallet type.
                        String barCode = intent.getStringExtra("barcode");
                        if (barCode != null && !TextUtils.isEmpty(barCode)) {
                            isName = false;
                            et_address.setText(barCode);
                            et_address.setSelection(barCode.length());
                            if (intent.hasExtra("barcodeResult")) {
                                barcodeResult = intent.getParcelableExtra("barcodeResult");
                            }
                            boolean isAddressName = dbHelper.isAddressNameExists(barCode, currencyType.getType());
                            if (isAddressName) {
                                tv_plz_addrss.setVisibility(View.GONE);
                            }
                        }
                    } else if (intent.hasExtra("sendAddress")) {
                        // A chosen address also becomes barCode. With a non-empty name, the save
                        // link is hidden and isName keeps its value. With an absent or empty name,
                        // isName is cleared and the save link stays visible so the address can be
                        // saved.
                        sendAddress = intent.getParcelableExtra("sendAddress");
                        if (sendAddress != null) {
                            barCode = sendAddress.getEvrAddress();
                            if (barCode != null && !TextUtils.isEmpty(barCode)) {
                                if (intent.hasExtra("name")) {
                                    String name = intent.getStringExtra("name");
                                    tv_plz_addrss.setVisibility(View.VISIBLE);
                                    if (name != null && !TextUtils.isEmpty(name)) {
                                        et_address.setText(barCode);
                                        et_address.setSelection(barCode.length());
                                        tv_plz_addrss.setVisibility(View.GONE);
                                    } else {
                                        isName = false;
                                        et_address.setText(barCode);
                                        et_address.setSelection(barCode.length());
                                        tv_plz_addrss.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    isName = false;
                                    et_address.setText(barCode);
                                    et_address.setSelection(barCode.length());
                                    tv_plz_addrss.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } else if (intent.hasExtra("isDeActive")) {
                        // Only a false flag acts here, closing the deactivation dialog; a true
                        // flag changes nothing in this branch.
                        boolean isDeactive = intent.getBooleanExtra("isDeActive", false);
                        if (!isDeactive) {
                            dismissDialog(deactivedialog);
                        }
                    } else if (intent.hasExtra("name")) {
                        // A name-only intent refills et_address from the last barCode, which the
                        // address watcher then looks up; a non-empty name hides the save link.
                        String name = intent.getStringExtra("name");
                        tv_plz_addrss.setVisibility(View.VISIBLE);
                        if (name != null && !TextUtils.isEmpty(name)) {
                            et_address.setText(barCode);
                            et_address.setSelection(barCode.length());
                            tv_plz_addrss.setVisibility(View.GONE);
                        } else {
                            isName = false;
                            et_address.setText(barCode);
                            et_address.setSelection(barCode.length());
                            tv_plz_addrss.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    };

    /**
     * Set by getNameAPI() from emailPattern. When it is true, lookup failures end in an alert
     * instead of continuing to the confirm screen.
     */
    private boolean isEmail = false;

    /**
     * Applies one in-app keypad button to the field being edited. Clear drops the last character
     * of that field's buffer, a value of 10 appends a dot, and any other value is appended as its
     * decimal text. Pressing 1, then the dot button, then 5 gives "1.5", and a clear then gives
     * "1.". Each setText runs the TextWatcher and so doCalculate().
     */
    @Override
    public void onKeyboardClick(KeyboardButtonEnum key) {
        int value = key.getButtonValue();
        if (everusamount) {


            if (value == KeyboardButtonEnum.BUTTON_CLEAR.getButtonValue()) {
                if (amtValue.length() > 0) {
                    amtValue = amtValue.substring(0, amtValue.length() - 1);
                }
                et_amount.setText(amtValue);
            } else {
                if (value == 10) {

                    amtValue = amtValue + ".";
                } else {
                    amtValue += value;
                }
                et_amount.setText(amtValue);
            }

        } else {
            if (value == KeyboardButtonEnum.BUTTON_CLEAR.getButtonValue()) {
                if (amtValue1.length() > 0) {
                    amtValue1 = amtValue1.substring(0, amtValue1.length() - 1);
                }
                et_inputamt.setText(amtValue1);
            } else {
                if (value == 10) {

                    amtValue1 = amtValue1 + ".";
                } else {
                    amtValue1 += value;
                }


                et_inputamt.setText(amtValue1);
            }
        }

    }

    /**
     * Keypad callback that needs no action on this screen.
     */
    @Override
    public void onRippleAnimationEnd() {
    }

    /**
     * Converts between the coin amount and the fiat amount at currencyType's token rate. It
     * also fills mTransFee, totalAmtEVR and totalAmtUSD for PayConfirmActivity, and the fee row. transFee is a
     * percentage of the coin amount. Example with rate "1,500" (1500 after removing commas) and
     * transFee 0.5: typing 2 in et_amount puts 3000 in et_inputamt. The fee is 0.01 coin worth 15,
     * so the totals are 2.01 coin and 3015 fiat.
     */
    private void doCalculate(CharSequence addressTo) {
        try {
            // The rate is the wallet's price in the member's currency, the one tv_currency names.
            // startConfirmActivity() sends it with the fiat amount.
            tTokenRate = currencyType.getTokenRate();
            // An empty field or a missing rate empties the opposite field and mTransFee, but the
            // totals keep their last values.
            if (addressTo.length() > 0 && tTokenRate != null && !TextUtils.isEmpty(tTokenRate)) {
                if (tTokenRate.contains(",")) {
                    tTokenRate = tTokenRate.replaceAll(",", "");
                }
                double tokenRate = Double.parseDouble(tTokenRate);
                String coinType = "EVR";
                if (currencyType != null) {
                    String type = currencyType.getType();
                    if (type != null)
                        coinType = type;
                }
                // Focus decides the direction: the focused field is the source and the other is
                // overwritten, so the fee and totals follow what the user is typing.
                if (et_amount.hasFocus()) {
                    String amountStr = et_amount.getText().toString().trim();
                    if (amountStr.contains(",")) {
                        amountStr = amountStr.replaceAll(",", "");
                    }
                    double amount = Double.parseDouble(amountStr);
                    double transFeeValue = transFee * amount / 100;
                    double totalAmount = amount * tokenRate;
                    // afterTextChanged() removed the watcher from et_inputamt before calling here,
                    // so this write does not start a conversion back.
                    et_inputamt.setText(Util.formatDecimalValue(totalAmount));

                    // The fee is converted to fiat at the same rate, so 0.01 coin at 1500 is 15.
                    double texuSD = transFeeValue * tokenRate;
                    String feeText = Util.formatDecimalValue(transFeeValue) + " " + coinType + " (" + Util.formatDecimalValue(texuSD) + " " + currencyName + ")";
                    // For ERC20 wallets, the fee label on the confirm screen names ETH as the fee
                    // coin, while tv_fee keeps the wallet's own type.
                    if (currencyType.getIsERC20() == 1) {
                        mTransFee = Util.formatDecimalValue(transFeeValue) + " ETH (" + Util.formatDecimalValue(texuSD) + " " + currencyName + ")";
                    } else {
                        mTransFee = feeText;
                    }
                    double totalus = totalAmount + texuSD;
                    tv_fee.setText(feeText);
                    totalAmtEVR = Util.formatDecimalValue(amount + transFeeValue) + " " + coinType;
                    totalAmtUSD = Util.formatDecimalValue(totalus) + " " + currencyName;

                } else if (et_inputamt.hasFocus()) {
                    // Converts fiat to coin: with a rate of 1500 and a fee of 0.5, typing 3000
                    // gives 2 coins and a fee of 0.01 coin worth 15. The totals are 2.01 coins and
                    // 3015 in fiat, the same numbers as in the coin-side example.
                    String inputStr = et_inputamt.getText().toString().trim();
                    if (inputStr.contains(",")) {
                        inputStr = inputStr.replaceAll(",", "");
                    }
                    double inputamt = Double.parseDouble(inputStr);
                    // The coin amount is the fiat input divided by the rate, and it is written
                    // into et_amount, whose watcher afterTextChanged() has detached.
                    double coinAmount = inputamt / tokenRate;

                    et_amount.setText(Util.formatDecimalValue(coinAmount));
                    double trans = transFee * coinAmount / 100;
                    double texuSD = trans * tokenRate;
                    String feeText = Util.formatDecimalValue(trans) + " " + coinType + " (" + Util.formatDecimalValue(texuSD) + " " + currencyName + ")";
                    if (currencyType.getIsERC20() == 1) {
                        mTransFee = Util.formatDecimalValue(trans) + " ETH (" + Util.formatDecimalValue(texuSD) + " " + currencyName + ")";
                    } else {
                        mTransFee = feeText;
                    }
                    double totalus = inputamt + texuSD;
                    tv_fee.setText(feeText);
                    totalAmtEVR = Util.formatDecimalValue(coinAmount + trans) + " " + coinType;
                    totalAmtUSD = Util.formatDecimalValue(totalus) + " " + currencyName;
                }

            } else {
                // Emptying the focused field empties the other one too, so no converted amount is
                // left next to an empty source.
                if (et_amount.hasFocus()) {
                    et_inputamt.setText("");
                } else if (et_inputamt.hasFocus()) {
                    et_amount.setText("");
                }
                mTransFee = "";
            }
        } catch (StackOverflowError e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    /**
     * Runs after every edit of whichever field carries the watcher. Before converting, it detaches
     * the watcher from the unfocused field and stops that field taking focus from touch. Without
     * this, doCalculate()'s write into that field would call back here.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        try {


            if (et_amount.hasFocus()) {
                et_inputamt.removeTextChangedListener(this);
                et_inputamt.setFocusableInTouchMode(false);
            } else if (et_inputamt.hasFocus()) {
                et_amount.removeTextChangedListener(this);
                et_amount.setFocusableInTouchMode(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        doCalculate(editable);
    }

    /**
     * Touch handler for both amount fields. On touch down it makes the touched field the edited
     * one: it sets everusamount, moves the single watcher and swaps which field may take focus
     * from touch. It returns false so the EditText still handles the touch itself, placing the
     * cursor and showing the keyboard.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // performClick() lets the touch also count as a click for accessibility services.
        v.performClick();
        switch (v.getId()) {

            case R.id.et_amount:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    everusamount = true;
                    et_inputamt.removeTextChangedListener(this);
                    et_amount.addTextChangedListener(this);
                    et_inputamt.setFocusableInTouchMode(false);
                    et_amount.setFocusableInTouchMode(true);
                    et_amount.requestFocus();
                }
                break;

            case R.id.et_inputamt:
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
        return false;
    }

    /**
     * Replaces any progress dialog already showing with one carrying this message, so repeated
     * calls do not stack dialogs.
     */
    private void showProgress(String message) {
        try {
            dismissProgress();
            dialog = new TransparentProgressDialog(mContext, message, true);
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Method to dismiss progress dialog which is already visible
    private void dismissProgress() {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Clearing the reference makes a second dismiss call do nothing.
                dialog = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Closes the host activity, then sends a local broadcast on the Barcode action with rreplace
     * set to true.
     */
    private void replaceScreen(boolean istrue) {
        try {
            ((Activity) mContext).finish();
            Intent intent = new Intent("com.mellevik.org.fragment.Barcode");
            intent.putExtra("rreplace", true);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-empty Deactivated preference holds the message to show. Checking on every resume
        // brings the blocking dialog back after the user leaves and returns, and an empty value
        // closes it.
        String languageCode = Util.getValuePreferences(mContext, "Deactivated");
        if (languageCode != null && !TextUtils.isEmpty(languageCode)) {
            deactiveDialog(languageCode);
        } else {
            dismissDialog(deactivedialog);
        }
    }

    /**
     * Opens the transaction setup screen in settings and send mode with request code 1002;
     * onActivityResult() then checks whether a PIN was stored.
     */
    private void showSetupTransDialog() {
        try {
            Intent intent = new Intent(mContext, TransactionSetupActivity.class);
            intent.putExtra("isSettings", true);
            intent.putExtra("isSend", true);
            startActivityForResult(intent, 1002);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Closes the orange dialog if it is showing and drops the reference, so onDestroyView() can
     * call this whether or not the dialog was ever created.
     */
    private void dismissOrangeDialog() {
        try {
            if (orangeDialog != null) {
                if (orangeDialog.isShowing()) {
                    orangeDialog.dismiss();
                }
                orangeDialog = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles three request codes: 1002 from transaction setup, 1112 from the confirm screen and
     * 111 from the scanner activity. Results for any other code are passed only to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 1002) {
                Util.showLog("send onActivityResult");
                sixPin = Util.getDecryptValuePreferences(mContext, "sixPin");
                // With a PIN now stored, the PIN prompt row hides; without one, the host is closed
                // through replaceScreen().
                if (sixPin != null && !TextUtils.isEmpty(sixPin)) {
                    ll_securepin.setVisibility(View.GONE);
                } else {
                    replaceScreen(true);
                }
            } else if (requestCode == 1112) {
                // A finished send clears the address, both amounts, the fee label and the note.
                // The host closes as well, unless the result carries an invalid extra, in which
                // case the user stays on the emptied form.
                if (resultCode == Activity.RESULT_OK) {
                    isName = false;
                    et_address.setText("");
                    et_amount.setText("");
                    et_inputamt.setText("");
                    mTransFee = "";
                    et_desc.setText("");
                    if (data == null || !data.hasExtra("invalid")) {
                        ((Activity) mContext).finish();
                    }
                }
            } else if (requestCode == 111) {
                // The returned barcode is stored in barCode even when the scanner did not return
                // RESULT_OK, but it reaches the field only with RESULT_OK and a non-empty value.
                if (data != null && data.hasExtra("barcode")) {
                    barCode = data.getStringExtra("barcode");
                    if (resultCode == Activity.RESULT_OK) {
                        if (barCode != null && !TextUtils.isEmpty(barCode)) {

                            isName = false;
                            et_address.setText(barCode);
                            et_address.setSelection(barCode.length());
                            boolean isAddressName = dbHelper.isAddressNameExists(barCode, currencyType.getType());
                            if (isAddressName) {
                                tv_plz_addrss.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks the server for a fresh node session for the stored user, sending the stored token in
     * the Authorization header. A success reply stores nodeApiAuth in preferences, where the other
     * requests read it as their sessionId. Callers use this when a reply says the session expired;
     * the request they were making is not sent again from here.
     */
    private void getNodeAPIAuth(boolean isNameAPI, boolean isCheckStatus, String pendingCurrencyType, boolean isUserInfo, boolean isCurrency, boolean isFirst, Currency finalSelectedCurrency) {
        try {
            String userId = Util.getValuePreferences(mContext, "userId");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenTyp = Util.getValuePreferences(mContext, "tokenType");
            Map<String, String> params = new HashMap<>();
            params.put("user_id", userId);
            params.put("app_name", "MELLEVIK");

            Map<String, String> mHeaders = new HashMap<>();
            mHeaders.put("Accept", "application/json");
            mHeaders.put("Authorization", tokenTyp + " " + token);

            Util.showLog("rNodeApi req " + params.toString());
            new CallRequest(mContext, "requestForNodeApiAuth", mHeaders, params, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        dismissProgress();
                        Util.showLog("rNodeApi suce");
                        // An empty reply object, or a status other than Success, leaves the stored
                        // session as it was.
                        if (jsonObject.length() > 0) {
                            String status = jsonObject.getString("status");
                            if (status != null && status.equalsIgnoreCase("Success")) {
                                String sessionId = jsonObject.getString("nodeApiAuth");
                                Util.saveValueInPrefrences(mContext, "nodeApiAuth", sessionId);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError volleyError) {
                    try {
                        dismissProgress();
                        Util.showLog("rNodeApi eror " + volleyError.toString());
                        // The error body is parsed as JSON. Unauthenticated. under error, or else
                        // under message, opens the token-expiry dialog. A body that is not JSON
                        // throws, and the error is only printed.
                        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                            String res = new String(volleyError.networkResponse.data);
                            VolleyError volleyError12 = new VolleyError(res);
                            if (volleyError12.getMessage() != null) {
                                String mes = volleyError12.getMessage();
                                JSONObject jsonObjectTemp = new JSONObject(mes);
                                if (jsonObjectTemp.length() > 0) {
                                    Util.showLog("eror " + jsonObjectTemp.toString());

                                    if (jsonObjectTemp.has("error")) {
                                        String message = jsonObjectTemp.getString("error");
                                        if (message != null && !TextUtils.isEmpty(message)) {
                                            if (message.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                            }
                                        }
                                    } else if (jsonObjectTemp.has("message")) {
                                        String message = jsonObjectTemp.getString("message");
                                        if (message != null && !TextUtils.isEmpty(message)) {
                                            if (message.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // The request's own progress hook does nothing; the fragment shows and dismisses
                // its own dialog.
                @Override
                public void showProgress() {

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the single token-expiry dialog, closing any earlier one. Confirming it clears the
     * isProfile flag, sets verify_email to twofa, reapplies the language and starts LoginActivity
     * in a cleared new task before finishing the host, so back cannot return to this screen.
     * Nothing is shown when the fragment has no context.
     */
    private void showTokenExpireDialog() {
        dismissTokenExpireDialog();
        if (mContext != null) {
            tokenExpireDialog = new TokenExpireDialog(mContext, "", new DialogCallback() {
                @Override
                public void onSuccess(String message) {
                    Util.saveBooleanValueInPrefrences(mContext, "isProfile", false);
                    Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
                    Util.setLang(mContext);
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    ((Activity) mContext).finish();
                }

                @Override
                public void onFailure() {

                }
            });
            tokenExpireDialog.show();
        }
    }

    /**
     * Closes and forgets the token-expiry dialog, so showTokenExpireDialog() and onDestroyView()
     * can call this at any time.
     */
    private void dismissTokenExpireDialog() {
        if (tokenExpireDialog != null) {
            if (tokenExpireDialog.isShowing()) {
                tokenExpireDialog.dismiss();
            }
            tokenExpireDialog = null;
        }
    }

    /**
     * Shows a blocking deactivation dialog with the given message, replacing any earlier one. It
     * cannot be cancelled, and its OK button finishes the host activity. A broadcast with
     * isDeActive false, or an empty preference on resume, closes it.
     */
    public void deactiveDialog(String message) {
        dismissDialog(deactivedialog);
        deactivedialog = new Dialog(mContext);
        deactivedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deactivedialog.setContentView(R.layout.dialog_deactive);
        deactivedialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        deactivedialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        deactivedialog.setCanceledOnTouchOutside(false);
        deactivedialog.setCancelable(false);
        deactivedialog.show();

        final TextView tv_msg = (TextView) deactivedialog.findViewById(R.id.tv_msg);
        tv_msg.setTypeface(mRegular);

        final TextView tv_deactive = (TextView) deactivedialog.findViewById(R.id.tv_deactive);
        tv_deactive.setTypeface(mRegular);

        final TextView tv_cancle = (TextView) deactivedialog.findViewById(R.id.tv_cancle);
        tv_cancle.setTypeface(mRegular);

        final LinearLayout ll_ok = (LinearLayout) deactivedialog.findViewById(R.id.ll_ok);
        ll_ok.setVisibility(View.VISIBLE);

        final TextView tv_ok = (TextView) deactivedialog.findViewById(R.id.tv_ok);
        tv_ok.setTypeface(mRegular);

        final ImageView iv_img = (ImageView) deactivedialog.findViewById(R.id.iv_img);
        iv_img.setVisibility(View.VISIBLE);

        tv_ok.setOnClickListener(v -> {
            ((Activity) mContext).finish();
        });
        tv_msg.setText(message);
    }

    /**
     * Closes the dialog when it is showing but keeps the field, so deactiveDialog() can build a
     * new dialog over the old reference.
     */
    private void dismissDialog(Dialog mTimeoutDialog) {
        if (mTimeoutDialog != null && mTimeoutDialog.isShowing())
            mTimeoutDialog.dismiss();
    }

    /**
     * Refreshes every wallet from the server, saves each one to the local database, and replaces
     * currencyType with the copy whose wallet id matches. Nothing is sent when the current wallet
     * has no id. The fee follows the matching wallet, and so does tTokenRate unless the user
     * picked a fiat rate; after the loop both display methods run again.
     */
    private void getBalance() {
        try {
            String userId = Util.getValuePreferences(mContext, "userId");
            String nodeApiAuth = Util.getValuePreferences(mContext, "nodeApiAuth");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenTyp = Util.getValuePreferences(mContext, "tokenType");

            mWalletId = null;
            if (currencyType != null) {
                mWalletId = currencyType.getWalletId();
            }
            if (mWalletId != null && !TextUtils.isEmpty(mWalletId)) {
                showProgress("Please wait...");
                Map<String, String> params = new HashMap<>();
                params.put("wallet_id", mWalletId);
                params.put("uUid", userId);
                params.put("app_name", "MELLEVIK");
                params.put("sessionId", nodeApiAuth);
                params.put("platform", "1");

                Map<String, String> mHeaders = new HashMap<>();
                mHeaders.put("Accept", "application/json");
                mHeaders.put("Authorization", tokenTyp + " " + token);

                Util.showLog("getBalance req");
                new CallRequest(mContext, "getWalletInfoById", mHeaders, params, null, new NetworkCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            Util.showLog("getBalance suce " + jsonObject.toString());
                            if (jsonObject.length() > 0) {
                                String status = jsonObject.getString("status");
                                if (status != null && !TextUtils.isEmpty(status)) {
                                    String result = jsonObject.getString("Result");
                                    if (status.equalsIgnoreCase("success")) {
                                        if (result != null && !TextUtils.isEmpty(result)) {
                                            JSONArray jsonArray = new JSONArray(result);
                                            if (jsonArray.length() > 0) {
                                                JSONObject jsonObject1;
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    jsonObject1 = jsonArray.getJSONObject(i);
                                                    String walletId = jsonObject1.getString("wallet_id");
                                                    String userCurrencyName = jsonObject1.getString("name");
                                                    String walletType = jsonObject1.getString("type");
                                                    String blance = jsonObject1.getString("balance");
                                                    String currentCryptoUsdValue = jsonObject1.getString("current_crypto_usd_value");
                                                    String totalCoinsUsdAmt = jsonObject1.getString("total_coins_usd_amt");
                                                    String currentCryptoLocalValue = jsonObject1.getString("current_crypto_local_value");
                                                    String totalCoinsAmtLocal = jsonObject1.getString("total_coins_amt_local");
                                                    String currencyLogo = jsonObject1.getString("currency_logo");
                                                    String colorCode = jsonObject1.getString("color_code");
                                                    String walletAddress = "";
                                                    String transFee = jsonObject1.getString("transaction_fee");
                                                    String qrcode = "";
                                                    int erc20 = 0;

                                                    // Commas are removed so the fee can be parsed; for
                                                    // example, 1,000.5 becomes 1000.5.
                                                    if (transFee != null && !TextUtils.isEmpty(transFee)) {
                                                        if (transFee.contains(",")) {
                                                            transFee = transFee.replaceAll(",", "");
                                                        }
                                                    }
                                                    // The address, QR code and ERC20 flag are read only
                                                    // when wallet_address is present; otherwise the
                                                    // address and QR code stay empty and the flag stays
                                                    // 0.
                                                    if (jsonObject1.has("wallet_address")) {
                                                        walletAddress = jsonObject1.getString("wallet_address");
                                                        qrcode = jsonObject1.getString("qrcode");
                                                        erc20 = jsonObject1.getInt("erc20_token");
                                                    }
                                                    int isFav = jsonObject1.getInt("is_favourite");
                                                    CurrencyType currencyTypeTemp = new CurrencyType(userCurrencyName, walletType,
                                                            blance, currentCryptoLocalValue, totalCoinsAmtLocal,
                                                            currencyLogo, colorCode, transFee, 0, currentCryptoUsdValue, totalCoinsUsdAmt);
                                                    currencyTypeTemp.setWalletId(walletId);
                                                    currencyTypeTemp.setWalletAddress(walletAddress);
                                                    currencyTypeTemp.setQrCode(qrcode);
                                                    currencyTypeTemp.setIsERC20(erc20);
                                                    currencyTypeTemp.setIsFav(isFav);
                                                    // Only the wallet being sent from replaces
                                                    // currencyType and sets transFee; an empty fee sets
                                                    // transFee to 0.
                                                    if (walletId.equalsIgnoreCase(mWalletId)) {
                                                        currencyType = currencyTypeTemp;
                                                        if (!isTokenRate)
                                                            tTokenRate = currentCryptoLocalValue;
                                                        if (transFee != null && !TextUtils.isEmpty(transFee)) {
                                                            SendCoinsFragment.this.transFee = Double.parseDouble(transFee);
                                                        } else {
                                                            SendCoinsFragment.this.transFee = 0.0;
                                                        }
                                                    }
                                                    dbHelper.insertorUpdateCurrency(currencyTypeTemp);

                                                    // Some wallet types also update shared state. evr
                                                    // writes the profile row, stores its fee in
                                                    // preferences and sets transFee from it; btc, eth
                                                    // and ltc each store their local rate under their
                                                    // own preference key.
                                                    if (walletType != null && walletType.equalsIgnoreCase("evr")) {
                                                        dbHelper.updateProfileCurrency(currentCryptoUsdValue, blance, totalCoinsAmtLocal);
                                                        if (transFee != null && !TextUtils.isEmpty(transFee)) {
                                                            Util.saveValueInPrefrences(mContext, "transFee", transFee);
                                                            SendCoinsFragment.this.transFee = Double.parseDouble(transFee);
                                                        }
                                                        if (currentCryptoLocalValue != null && !TextUtils.isEmpty(currentCryptoLocalValue)) {
                                                            if (profile != null) {
                                                                profile.setTokenRate(currentCryptoLocalValue);
                                                            }
                                                        }
                                                    } else if (walletType != null && walletType.equalsIgnoreCase("btc")) {
                                                        Util.saveValueInPrefrences(mContext, "btcRate", currentCryptoLocalValue);
                                                    } else if (walletType != null && walletType.equalsIgnoreCase("eth")) {
                                                        Util.saveValueInPrefrences(mContext, "ethRate", currentCryptoLocalValue);
                                                    } else if (walletType != null && walletType.equalsIgnoreCase("ltc")) {
                                                        Util.saveValueInPrefrences(mContext, "ltcRate", currentCryptoLocalValue);
                                                    }
                                                }
                                            }
                                        }
                                        displayProfile(profile);
                                        displayAvailableBal();
                                    } else {
                                        // On a failed status, Unauthenticated. opens the
                                        // token-expiry dialog and Session Expired requests a new
                                        // node session; any other result is ignored.
                                        if (result != null && !TextUtils.isEmpty(result)) {
                                            if (result.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                            } else if (result.equalsIgnoreCase("Session Expired")) {
                                                getNodeAPIAuth(false, false, "", false, false, false, null);
                                            }
                                        }
                                    }
                                }
                            }
                            // Runs on each success path, and the catch below also dismisses, so
                            // the progress dialog shown before the request closes either way.
                            dismissProgress();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            dismissProgress();
                        }
                    }

                    // Parses the error body. Session Expired or Invalid Session ID or UserID under
                    // status requests a new node session, Token Expired under status takes no
                    // action, and Unauthenticated. under error or message opens the token-expiry
                    // dialog.
                    @Override
                    public void onFailure(VolleyError volleyError) {
                        try {
                            dismissProgress();
                            Util.showLog("eror " + volleyError.toString());

                            if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                                String res = new String(volleyError.networkResponse.data);
                                VolleyError volleyError12 = new VolleyError(res);
                                if (volleyError12.getMessage() != null) {
                                    String mes = volleyError12.getMessage();
                                    JSONObject jsonObjectTemp = new JSONObject(mes);
                                    Util.showLog("jsonObject " + jsonObjectTemp.toString());
                                    if (jsonObjectTemp.has("status")) {
                                        String message = jsonObjectTemp.getString("status");
                                        if (message != null && message.equalsIgnoreCase("Token Expired")) {
                                        } else if (message != null && message.equalsIgnoreCase("Session Expired")) {
                                            getNodeAPIAuth(false, false, "", false, false, false, null);
                                        } else if (message != null && message.equalsIgnoreCase("Invalid Session ID or UserID")) {
                                            getNodeAPIAuth(false, false, "", false, false, false, null);
                                        }
                                    } else if (jsonObjectTemp.has("error")) {
                                        String message = jsonObjectTemp.getString("error");
                                        if (message != null && !TextUtils.isEmpty(message)) {
                                            if (message.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                            }
                                        }
                                    } else if (jsonObjectTemp.has("message")) {
                                        String message = jsonObjectTemp.getString("message");
                                        if (message != null && !TextUtils.isEmpty(message)) {
                                            if (message.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void showProgress() {

                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Looks up the recipient behind the address before confirming. Only a wallet named "mellevik" is
     * looked up; any other name goes straight to startConfirmActivity(). For an address matching
     * emailPattern, every failure stops with an alert. For other addresses, failures still
     * continue to the confirm step.
     */
    private void getNameAPI() {
        try {
            if ((currencyType != null) && (currencyType.getName() != null)) {
                String walletName = currencyType.getName();
                if (!walletName.equalsIgnoreCase("mellevik")) {
                    // Marking the flow as complete keeps checkStatus() from showing its wait alert
                    // for this send.
                    isCompleted = true;
                    startConfirmActivity();
                    return;
                }
            }
            showProgress("");
            String userId = Util.getValuePreferences(mContext, "userId");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenTyp = Util.getValuePreferences(mContext, "tokenType");
            String nodeApiAuth = Util.getValuePreferences(mContext, "nodeApiAuth");
            String address = et_address.getText().toString().trim();
            // With isName set, the stored barCode is looked up, the same address the proceed
            // button used.
            if (isName) {
                address = barCode;
            }

            // The email test is kept in isEmail because the callbacks read it after this method
            // has returned.
            if (address != null && address.matches(emailPattern)) {
                isEmail = true;
            } else {
                isEmail = false;
            }
            Map<String, String> params = new HashMap<>();
            params.put("uUid", userId);
            params.put("sessionId", nodeApiAuth);
            params.put("app_name", "MELLEVIK");
            params.put("wallet_address", address);

            Map<String, String> mHeaders = new HashMap<>();
            mHeaders.put("Accept", "application/json");
            mHeaders.put("Authorization", tokenTyp + " " + token);

            Util.showLog("getNameMblByAddress req");
            new CallRequest(mContext, "getNameMblByAddress", mHeaders, params, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        dismissProgress();
                        Util.showLog("getNameMblByAddress suce " + jsonObject.toString());
                        if (jsonObject.length() > 0) {
                            String status = jsonObject.getString("status");
                            if (status != null && !TextUtils.isEmpty(status)) {
                                String result = jsonObject.getString("Result");
                                if (status.equalsIgnoreCase("success")) {
                                    if (result != null && !TextUtils.isEmpty(result)) {
                                        JSONObject object = new JSONObject(result);
                                        if (object.length() > 0) {
                                            String name = object.getString("name");
                                            String mobileno = object.getString("mobileno");
                                            String email = object.getString("email");
                                            // A non-empty name fills the recipient's name, mobile
                                            // number and email on sendAddress. A returned address
                                            // replaces the typed one, so an email entry is sent to
                                            // the resolved wallet address. An empty object or an
                                            // empty name still continues to the confirm step.
                                            if (name != null && !TextUtils.isEmpty(name)) {
                                                sendAddress.setName(name);
                                                sendAddress.setMobileNo(mobileno);
                                                sendAddress.setEmail(email);

                                                if (object.has("address")) {
                                                    String walletAddr = object.getString("address");
                                                    if (walletAddr != null && !TextUtils.isEmpty(walletAddr))
                                                        sendAddress.setEvrAddress(walletAddr);
                                                }
                                                startConfirmActivity();
                                            } else {
                                                startConfirmActivity();
                                            }
                                        } else {
                                            startConfirmActivity();
                                        }
                                    }
                                } else {
                                    // On a failed status, Unauthenticated. and Session Expired are
                                    // handled as in the other requests. Any other message is shown
                                    // when the address was an email; a plain address goes on to
                                    // the confirm step.
                                    if (result != null && !TextUtils.isEmpty(result)) {
                                        if (result.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        } else if (result.equalsIgnoreCase("Session Expired")) {
                                            getNodeAPIAuth(true, false, "", false, false, false, null);
                                        } else {
                                            if (isEmail) {
                                                appAlertDialog.show(result);
                                            } else {
                                                startConfirmActivity();
                                            }
                                        }
                                    } else {
                                        if (isEmail) {
                                            appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.unable_to_connt_server));
                                        } else {
                                            startConfirmActivity();
                                        }
                                    }
                                }
                            } else {
                                if (isEmail) {
                                    appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.unable_to_connt_server));
                                } else {
                                    startConfirmActivity();
                                }
                            }
                        } else {
                            if (isEmail) {
                                appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.unable_to_connt_server));
                            } else {
                                startConfirmActivity();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError volleyError) {
                    try {
                        dismissProgress();
                        Util.showLog("eror " + volleyError.toString());
                        if (isEmail) {
                            appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.unable_to_connt_server));
                        } else {
                            startConfirmActivity();
                        }
                        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                            String res = new String(volleyError.networkResponse.data);
                            VolleyError volleyError12 = new VolleyError(res);
                            if (volleyError12.getMessage() != null) {
                                String mes = volleyError12.getMessage();
                                JSONObject jsonObjectTemp = new JSONObject(mes);
                                Util.showLog("jsonObject " + jsonObjectTemp.toString());
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void showProgress() {

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Completes sendAddress and opens the confirm screen. It adds the note, the saved flag, webId
     * and savedName when they are known, the fiat amount, the fiat code from tv_currency and
     * tTokenRate, plus the invoice fields while isChecked. It expects sendAddress to have been
     * built by the proceed button, and the result comes back under request code 1112.
     */
    private void startConfirmActivity() {
        try {
            String transactionNote = et_desc.getText().toString().trim();
            sendAddress.setTransactionNote(transactionNote);
            sendAddress.setIsSaved(isSaved);
            if (webId != null && !TextUtils.isEmpty(webId))
                sendAddress.setWebId(webId);
            if (isSaved == 1 && savedName != null && !TextUtils.isEmpty(savedName))
                sendAddress.setName(savedName);

            String amountStr = et_inputamt.getText().toString().trim();
            String fromFiatCurrency = tv_currency.getText().toString().trim();
            sendAddress.setCurrentCurrencyValue(tTokenRate);
            sendAddress.setFaitCurrencyAmount(amountStr);
            sendAddress.setFromFaitCurrency(fromFiatCurrency);

            // The invoice fields are copied untrimmed; proceed has already rejected ones that are
            // empty after trimming.
            if (isChecked) {
                String receipientName = et_name.getText().toString();
                String receipientAdd = et_addaddress.getText().toString();
                String receipientInvc = et_addinvoice.getText().toString();
                sendAddress.setRecipientName(receipientName);
                sendAddress.setRecipientAddress(receipientAdd);
                sendAddress.setRecipientInvoice(receipientInvc);
            }

            if (amountStr != null && !TextUtils.isEmpty(amountStr)) {
                if (amountStr.contains(",")) {
                    amountStr = amountStr.replaceAll(",", "");
                }
            }
            // Both amounts must parse. An empty field throws NumberFormatException, the catch only
            // prints it, and no confirm screen opens.
            double inputAmt = Double.parseDouble(amountStr);
            // The minimum is the wallet's token rate with commas removed, and either amount
            // reaching it is enough. With a rate of 1,500, entering 2 coins gives 3000 in fiat,
            // which passes; 0.5 coins gives 750 in fiat, which fails both tests.
            double minamt = Double.parseDouble(currencyType.getTokenRate().replaceAll(",", ""));

            String inputString = et_amount.getText().toString().trim();
            if (inputString != null && !TextUtils.isEmpty(inputString)) {
                if (inputString.contains(",")) {
                    inputString = inputString.replaceAll(",", "");
                }
            }
            double actualEVeramt = Double.parseDouble(inputString);

            if (inputAmt >= minamt || actualEVeramt >= minamt) {
                // The confirm screen gets the completed Transaction, the fiat amount without
                // commas, the fee label and percentage, both totals, the address-book flag, the
                // destination tag and the wallet.
                Intent intent2 = new Intent(mContext, PayConfirmActivity.class);
                intent2.putExtra("sendAddress", sendAddress);
                intent2.putExtra("usdvalue", amountStr);
                intent2.putExtra("mtransFee", mTransFee);
                intent2.putExtra("tEVR", totalAmtEVR);
                intent2.putExtra("tUSD", totalAmtUSD);
                intent2.putExtra("transFee", transFee);
                intent2.putExtra("isFromAddress", isFromAddress);
                intent2.putExtra("destinationTag", et_destinationtag.getText().toString());
                if (currencyType != null) {
                    intent2.putExtra("cType", currencyType);
                }
                // The host activity stays open so that the 1112 result reaches onActivityResult().
                startActivityForResult(intent2, 1112);
            } else {
                appAlertDialog.show("Please enter Minimum Withdrawl Amount");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the wait message unless the flow has already reached the confirm step. It is called at
     * the end of each pending-status reply that did not return early.
     */
    private void checkStatus(String pendingcurrencyType) {
        try {
            if (!isCompleted) {
                String pmesage = Util.getStringResourceByName(mContext, R.string.wait);
                appAlertDialog.show(pmesage);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks the server whether a transaction of this payment type is still pending before sending.
     * A Result of completed marks the flow complete and opens the confirm screen, and auth
     * failures are redirected; everything else, including parse errors, ends in checkStatus(). A
     * null type shows the connection alert and sends nothing.
     */
    private void checkPendingStatus(String pendingcurrencyType) {
        try {
            isCompleted = false;
            if (pendingcurrencyType == null) {
                String pmesage = Util.getStringResourceByName(mContext, R.string.unable_connect);
                appAlertDialog.show(pmesage);
                return;
            }
            String pmesage = Util.getStringResourceByName(mContext, R.string.plz_wait_transaction);
            showProgress(pmesage);
            String userId = Util.getValuePreferences(mContext, "userId");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenTyp = Util.getValuePreferences(mContext, "tokenType");
            String nodeApiAuth = Util.getValuePreferences(mContext, "nodeApiAuth");
            Map<String, String> params = new HashMap<>();
            params.put("platform", "1");
            params.put("uUid", userId);
            params.put("sessionId", nodeApiAuth);
            params.put("app_name", "MELLEVIK");
            // The payment type is sent in lower case, for example BTC as btc, and ERC20 wallets
            // add that token type.
            params.put("paymethod", pendingcurrencyType.toLowerCase());

            if (currencyType != null && currencyType.getIsERC20() == 1) {
                params.put("tokenType", "ERC20");
            } else {
                params.put("tokenType", "");
            }
            Map<String, String> mHeaders = new HashMap<>();
            mHeaders.put("Accept", "application/json");
            mHeaders.put("Authorization", tokenTyp + " " + token);

            Util.showLog("checkPendingStatus req");
            new CallRequest(mContext, "checkPendingTransaction", mHeaders, params, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        dismissProgress();
                        Util.showLog("checkPendingStatus suce " + jsonObject.toString());
                        if (jsonObject.length() > 0) {
                            String status = jsonObject.getString("status");
                            if (status != null && !TextUtils.isEmpty(status)) {
                                String result = jsonObject.getString("Result");
                                if (status.equalsIgnoreCase("success")) {
                                    if (result != null && !TextUtils.isEmpty(result)) {
                                        if (result.equalsIgnoreCase("completed")) {
                                            isCompleted = true;
                                            startConfirmActivity();
                                            return;
                                        }
                                    }
                                } else {
                                    if (result != null && !TextUtils.isEmpty(result)) {
                                        if (result.equalsIgnoreCase("Unauthenticated.")) {
                                            dismissProgress();
                                            showTokenExpireDialog();
                                            return;
                                        } else if (result.equalsIgnoreCase("Session Expired")) {
                                            getNodeAPIAuth(false, true, pendingcurrencyType, false, false, false, null);
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Reached by each success reply that did not return, including ones that
                    // threw, so an unexpected reply shows the wait message.
                    checkStatus(pendingcurrencyType);
                }

                @Override
                public void onFailure(VolleyError volleyError) {
                    try {
                        dismissProgress();
                        // A toast is shown for every transport failure before the body is
                        // examined.
                        Util.showToast(mContext, Util.getStringResourceByName(mContext, R.string.pending_transactions));
                        Util.showLog("eror " + volleyError.toString());
                        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                            String res = new String(volleyError.networkResponse.data);
                            VolleyError volleyError12 = new VolleyError(res);
                            if (volleyError12.getMessage() != null) {
                                String mes = volleyError12.getMessage();
                                JSONObject jsonObjectTemp = new JSONObject(mes);
                                Util.showLog("jsonObject " + jsonObjectTemp.toString());
                                if (jsonObjectTemp.has("status")) {
                                    String message = jsonObjectTemp.getString("status");
                                    if (message != null && message.equalsIgnoreCase("Token Expired")) {
                                        getNodeAPIAuth(false, true, pendingcurrencyType, false, false, false, null);
                                        return;
                                    } else if (message != null && message.equalsIgnoreCase("Session Expired")) {
                                        getNodeAPIAuth(false, true, pendingcurrencyType, false, false, false, null);
                                        return;
                                    } else if (message != null && message.equalsIgnoreCase("Invalid Session ID or UserID")) {
                                        getNodeAPIAuth(false, true, pendingcurrencyType, false, false, false, null);
                                        return;
                                    }
                                } else if (jsonObjectTemp.has("error")) {
                                    String message = jsonObjectTemp.getString("error");
                                    if (message != null && !TextUtils.isEmpty(message)) {
                                        if (message.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                            return;
                                        }
                                    }
                                } else if (jsonObjectTemp.has("message")) {
                                    String message = jsonObjectTemp.getString("message");
                                    if (message != null && !TextUtils.isEmpty(message)) {
                                        if (message.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    checkStatus(pendingcurrencyType);
                }

                @Override
                public void showProgress() {

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Looks up whether the typed address belongs to a known user. It first forgets the previous
     * recipient: it resets webId, isSaved and savedName and shows the save link. Only addresses
     * that contain @ or are longer than 30 characters are sent, so a 34-character coin address is
     * looked up and a short one is not. A match sets webId, savedName and isSaved to 1.
     */
    private void getUserInfo() {
        try {
            webId = "";
            isSaved = 0;
            savedName = "";
            tv_name.setVisibility(View.GONE);
            tv_plz_addrss.setVisibility(View.VISIBLE);
            if (currencyType == null) return;

            String address = et_address.getText().toString().trim();
            if (address == null || TextUtils.isEmpty(address)) return;
            if (address.contains("@") || address.length() > 30) {
                String userId = Util.getValuePreferences(mContext, "userId");
                String token = Util.getValuePreferences(mContext, "token");
                String tokenTyp = Util.getValuePreferences(mContext, "tokenType");
                String nodeApiAuth = Util.getValuePreferences(mContext, "nodeApiAuth");

                Map<String, String> params = new HashMap<>();
                params.put("app_name", "MELLEVIK");
                params.put("uUid", userId);
                params.put("sessionId", nodeApiAuth);
                params.put("platform", "1");
                // ERC20 wallets are queried as ERC20, and other wallets by their type in upper
                // case, for example eth as ETH.
                if (currencyType.getIsERC20() == 1) {
                    params.put("cryptoType", "ERC20");
                } else {
                    params.put("cryptoType", currencyType.getType().toUpperCase());
                }
                params.put("cryptoAddress", address);
                params.put("wallet_id", currencyType.getWalletId());

                Map<String, String> mHeaders = new HashMap<>();
                mHeaders.put("Accept", "application/json");
                mHeaders.put("Authorization", tokenTyp + " " + token);

                Util.showLog("getUserInfo req");
                new CallRequest(mContext, "getUserInfoByUsingCryptoAddress", mHeaders, params, null, new NetworkCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            Util.showLog("getUserInfo suce " + jsonObject.toString());
                            if (jsonObject.length() > 0) {
                                String status = jsonObject.getString("status");
                                if (status != null && !TextUtils.isEmpty(status)) {
                                    String result = jsonObject.getString("Result");
                                    if (status.equalsIgnoreCase("success")) {
                                        if (result != null && !TextUtils.isEmpty(result)) {
                                            // userName must be present in the result; a missing
                                            // key throws, the error is only printed, and the reset
                                            // state from above stays.
                                            JSONObject object = new JSONObject(result);
                                            String userName = object.getString("userName");
                                            if (object.has("id")) {
                                                String id = object.getString("id");
                                                if (id != null && !TextUtils.isEmpty(id)) {
                                                    webId = id;
                                                }
                                            }
                                            if (userName != null && !TextUtils.isEmpty(userName)) {
                                                savedName = userName;
                                                String name = String.format(getString(R.string.name), userName);
                                                tv_name.setText(Html.fromHtml(name));
                                                tv_name.setVisibility(View.VISIBLE);
                                                tv_plz_addrss.setVisibility(View.GONE);
                                                isSaved = 1;
                                            }
                                        }
                                    } else {
                                        if (result != null && !TextUtils.isEmpty(result)) {
                                            if (result.equalsIgnoreCase("Unauthenticated.")) {
                                                dismissProgress();
                                                showTokenExpireDialog();
                                            } else if (result.equalsIgnoreCase("Session Expired")) {
                                                getNodeAPIAuth(false, false, null, true, false, false, null);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(VolleyError volleyError) {
                        try {
                            Util.showToast(mContext, Util.getStringResourceByName(mContext, R.string.pending_transactions));
                            Util.showLog("getUserInfo eror " + volleyError.toString());
                            if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                                String res = new String(volleyError.networkResponse.data);
                                VolleyError volleyError12 = new VolleyError(res);
                                if (volleyError12.getMessage() != null) {
                                    String mes = volleyError12.getMessage();
                                    JSONObject jsonObjectTemp = new JSONObject(mes);
                                    Util.showLog("getUserInfo jsonObject " + jsonObjectTemp.toString());
                                    if (jsonObjectTemp.has("status")) {
                                        String message = jsonObjectTemp.getString("status");
                                        if (message != null && message.equalsIgnoreCase("Token Expired")) {
                                            getNodeAPIAuth(false, false, null, true, false, false, null);
                                        } else if (message != null && message.equalsIgnoreCase("Session Expired")) {
                                            getNodeAPIAuth(false, false, null, true, false, false, null);
                                        } else if (message != null && message.equalsIgnoreCase("Invalid Session ID or UserID")) {
                                            getNodeAPIAuth(false, false, null, true, false, false, null);
                                        }
                                    } else if (jsonObjectTemp.has("error")) {
                                        String message = jsonObjectTemp.getString("error");
                                        if (message != null && !TextUtils.isEmpty(message)) {
                                            if (message.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                            }
                                        }
                                    } else if (jsonObjectTemp.has("message")) {
                                        String message = jsonObjectTemp.getString("message");
                                        if (message != null && !TextUtils.isEmpty(message)) {
                                            if (message.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void showProgress() {

                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the fiat currencies the wallet can be priced in and rebuilds currList. With isFirst
     * true it runs without a progress dialog and picks the entry marked default, setting
     * tv_currency, selectedCurrency, tTokenRate and transFee from it. With isFirst false it shows
     * progress and opens the picker with the new list.
     */
    private void getCurrencyList(boolean isFirst) {
        try {
            if (!isFirst) {
                String pmesage = Util.getStringResourceByName(mContext, R.string.pleasewait);
                showProgress(pmesage);
            }
            String nodeApiAuth = Util.getValuePreferences(mContext, "nodeApiAuth");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenTyp = Util.getValuePreferences(mContext, "tokenType");
            String type = currencyType.getType();

            Map<String, String> params = new HashMap<>();
            params.put("sessionId", nodeApiAuth);
            params.put("app_name", "MELLEVIK");
            params.put("platform", "1");
            params.put("from_crypto_type", type);

            Map<String, String> mHeaders = new HashMap<>();
            mHeaders.put("Accept", "application/json");
            mHeaders.put("Authorization", tokenTyp + " " + token);

            Util.showLog("getCurrencyList req");
            new CallRequest(mContext, "fiatCountriesList", mHeaders, params, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        if (!isFirst) {
                            dismissProgress();
                        }
                        Util.showLog("getCurrencyList suce " + jsonObject.toString());
                        if (jsonObject.length() > 0) {
                            String status = jsonObject.getString("status");
                            if (status != null && !TextUtils.isEmpty(status)) {
                                String result = jsonObject.getString("Result");
                                if (status.equalsIgnoreCase("Success")) {
                                    // The reply's current_usd_value becomes the currency value of
                                    // the default entry; the other entries get none.
                                    String currentUsdValue = jsonObject.getString("current_usd_value");
                                    // A fresh list replaces the old one on each success, so
                                    // entries are not duplicated across calls.
                                    currList = new ArrayList<>();

                                    if (result != null && !TextUtils.isEmpty(result)) {
                                        JSONArray jsonArray = new JSONArray(result);
                                        if (jsonArray.length() > 0) {
                                            JSONObject jsonObject1;
                                            String id, country, currency, symbol, transfee, country_logo;
                                            int isDefault;
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                jsonObject1 = jsonArray.getJSONObject(i);
                                                id = jsonObject1.getString("id");
                                                country = jsonObject1.getString("country");
                                                currency = jsonObject1.getString("currency");
                                                symbol = jsonObject1.getString("symbol");
                                                isDefault = jsonObject1.getInt("default");
                                                transfee = jsonObject1.getString("tranaction_fee");
                                                country_logo = jsonObject1.getString("country_logo");
                                                Currency currency1 = new Currency();
                                                currency1.setWalletId(id);
                                                currency1.setCountry(country);
                                                currency1.setCurrency(currency);
                                                currency1.setSymbol(symbol);
                                                currency1.setIsDefault(isDefault);
                                                currency1.setTransFee(transfee);
                                                currency1.setCountry_logo(country_logo);
                                                currList.add(currency1);
                                                if (isFirst) {
                                                    if (isDefault == 1) {
                                                        tv_currency.setText(currency);
                                                        selectedCurrency = currency1;
                                                        tTokenRate = currentUsdValue;
                                                        selectedCurrency.setCurrencyValue(tTokenRate);

                                                        if (transfee != null && !TextUtils.isEmpty(transfee)) {
                                                            try {
                                                                if (transfee.contains(",")) {
                                                                    transfee = transfee.replaceAll(",", "");
                                                                }
                                                                // A fee that fails to parse is printed, and the
                                                                // previous transFee stays.
                                                                SendCoinsFragment.this.transFee = Double.parseDouble(transfee);
                                                            } catch (Exception ex) {
                                                                ex.printStackTrace();
                                                            }
                                                        }
                                                        displayAvailableBal();
                                                    }
                                                }
                                            }
                                        }
                                        if (!isFirst) {
                                            if (!currList.isEmpty()) {
                                                CurrencyAdapter adapter = new CurrencyAdapter(mContext, currList);
                                                rv_spinner.setAdapter(adapter);
                                                rv_spinner.setVisibility(View.VISIBLE);
                                                rv_spinner.requestFocus();
                                            }
                                        }
                                    }
                                } else {
                                    if (result != null && !TextUtils.isEmpty(result)) {
                                        if (result.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        } else if (result.equalsIgnoreCase("Session Expired")) {
                                            getNodeAPIAuth(false, false, null, false, true, isFirst, null);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError volleyError) {
                    try {
                        if (!isFirst) {
                            dismissProgress();
                        }
                        Util.showLog("getCurrencyList eror " + volleyError.toString());
                        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                            String res = new String(volleyError.networkResponse.data);
                            VolleyError volleyError12 = new VolleyError(res);
                            if (volleyError12.getMessage() != null) {
                                String mes = volleyError12.getMessage();
                                JSONObject jsonObjectTemp = new JSONObject(mes);
                                Util.showLog("getCurrencyList jsonObject " + jsonObjectTemp.toString());
                                if (jsonObjectTemp.has("status")) {
                                    String message = jsonObjectTemp.getString("status");
                                    if (message != null && message.equalsIgnoreCase("Token Expired")) {
                                        getNodeAPIAuth(false, false, null, false, true, isFirst, null);
                                    } else if (message != null && message.equalsIgnoreCase("Session Expired")) {
                                        getNodeAPIAuth(false, false, null, false, true, isFirst, null);
                                    } else if (message != null && message.equalsIgnoreCase("Invalid Session ID or UserID")) {
                                        getNodeAPIAuth(false, false, null, false, true, isFirst, null);
                                    }
                                } else if (jsonObjectTemp.has("error")) {
                                    String message = jsonObjectTemp.getString("error");
                                    if (message != null && !TextUtils.isEmpty(message)) {
                                        if (message.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        }
                                    }
                                } else if (jsonObjectTemp.has("message")) {
                                    String message = jsonObjectTemp.getString("message");
                                    if (message != null && !TextUtils.isEmpty(message)) {
                                        if (message.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void showProgress() {

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fetches the rate of the picked fiat currency for this coin. Offline, it closes any progress
     * dialog and shows the no-internet alert. On success it stores the rate in tTokenRate, sets
     * isTokenRate, makes the picked entry the selected currency, updates the fiat label and
     * empties both amounts, so no amount stays converted at the old rate. Any reply not handled
     * ends in the generic error alert.
     */
    private void getCurrencyTokenRate(String currName, Currency finalSelectedCurrency) {
        try {
            boolean isNetwork = Util.isNetworkAvailable(mContext);
            if (!isNetwork) {
                dismissProgress();
                appAlertDialog.show(getString(R.string.nointernet));
                return;
            }
            String pmesage = Util.getStringResourceByName(mContext, R.string.pleasewait);
            showProgress(pmesage);

            String nodeApiAuth = Util.getValuePreferences(mContext, "nodeApiAuth");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenTyp = Util.getValuePreferences(mContext, "tokenType");
            String type = currencyType.getType();

            Map<String, String> params = new HashMap<>();
            params.put("sessionId", nodeApiAuth);
            params.put("app_name", "MELLEVIK");
            params.put("platform", "1");
            params.put("from_currency", currName);
            params.put("to_crypto", type);
            Map<String, String> mHeaders = new HashMap<>();
            mHeaders.put("Accept", "application/json");
            mHeaders.put("Authorization", tokenTyp + " " + token);

            Util.showLog("getCurrencyList req");
            new CallRequest(mContext, "convertFaitCountriesToCrypto", mHeaders, params, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        dismissProgress();
                        Util.showLog("getCurrencyList suce " + jsonObject.toString());
                        if (jsonObject.length() > 0) {
                            String status = jsonObject.getString("status");
                            if (status != null && !TextUtils.isEmpty(status)) {
                                if (status.equalsIgnoreCase("Success")) {
                                    jsonObject.getString("current_usd_value");
                                    String currencyValue = jsonObject.getString("current_currency_value");
                                    if (currencyValue != null && !TextUtils.isEmpty(currencyValue)) {
                                        tTokenRate = currencyValue;
                                        isTokenRate = true;
                                        // The picked currency becomes the selected one, also
                                        // when none was selected before.
                                        if (finalSelectedCurrency != null) {
                                            selectedCurrency = finalSelectedCurrency;
                                            selectedCurrency.setCurrencyValue(currencyValue);
                                            currencyName = currName;
                                            tv_currency.setText(currencyName);

                                            // Emptying the fields runs the watcher on the field
                                            // that carries it, and doCalculate() then clears
                                            // mTransFee as well.
                                            et_inputamt.setText("");
                                            et_amount.setText("");

                                            displayAvailableBal();
                                            return;
                                        }
                                    }
                                } else {
                                    String result = jsonObject.getString("Result");
                                    if (result != null && !TextUtils.isEmpty(result)) {
                                        if (result.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                            return;
                                        } else if (result.equalsIgnoreCase("Session Expired")) {
                                            getNodeAPIAuth(false, false, currName, false, false, false, finalSelectedCurrency);
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                        // Reached by any success reply that did not return above, including one
                        // with no rate or with a null picked currency.
                        appAlertDialog.show(getString(R.string.somethingwent));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError volleyError) {
                    try {
                        dismissProgress();
                        Util.showLog("getCurrencyList eror " + volleyError.toString());
                        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                            String res = new String(volleyError.networkResponse.data);
                            VolleyError volleyError12 = new VolleyError(res);
                            if (volleyError12.getMessage() != null) {
                                String mes = volleyError12.getMessage();
                                JSONObject jsonObjectTemp = new JSONObject(mes);
                                Util.showLog("getCurrencyList jsonObject " + jsonObjectTemp.toString());
                                if (jsonObjectTemp.has("status")) {
                                    String message = jsonObjectTemp.getString("status");
                                    if (message != null && message.equalsIgnoreCase("Token Expired")) {
                                        getNodeAPIAuth(false, false, currName, false, false, false, finalSelectedCurrency);
                                        return;
                                    } else if (message != null && message.equalsIgnoreCase("Session Expired")) {
                                        getNodeAPIAuth(false, false, currName, false, false, false, finalSelectedCurrency);
                                        return;
                                    } else if (message != null && message.equalsIgnoreCase("Invalid Session ID or UserID")) {
                                        getNodeAPIAuth(false, false, currName, false, false, false, finalSelectedCurrency);
                                        return;
                                    }
                                } else if (jsonObjectTemp.has("error")) {
                                    String message = jsonObjectTemp.getString("error");
                                    if (message != null && !TextUtils.isEmpty(message)) {
                                        if (message.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                            return;
                                        }
                                    }
                                } else if (jsonObjectTemp.has("message")) {
                                    String message = jsonObjectTemp.getString("message");
                                    if (message != null && !TextUtils.isEmpty(message)) {
                                        if (message.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                        appAlertDialog.show(getString(R.string.somethingwent));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void showProgress() {

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Closes the success dialog only when it is showing; used before building a new one and from
     * onDestroyView().
     */
    private void dismissAppSucessDialog(AppSucessDialog mTimeoutDialog) {
        if (mTimeoutDialog != null && mTimeoutDialog.isShowing()) {
            mTimeoutDialog.dismiss();
        }
    }

    /**
     * Shows the message in a success-style dialog; either of its buttons closes it and finishes
     * the host activity. onCreateView() uses this to end the screen for a frozen account.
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
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(String message) {
                    try {
                        dismissAppSucessDialog(appSucessDialog);
                        ((Activity) mContext).finish();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            appSucessDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Returns true when the entered amount is rejected and an alert has been shown.
    private boolean verify() {
        try {
            String coinType = "EVR";
            if (currencyType != null && currencyType.getType() != null) {
                coinType = currencyType.getType();
            }
            String amountStr = et_amount.getText().toString().trim();
            if (amountStr.contains(",")) {
                amountStr = amountStr.replaceAll(",", "");
            }
            // An empty or non-numeric amount throws here and lands in the catch, which shows the
            // generic error and rejects the send.
            double amount = Double.parseDouble(amountStr);
            if (amount <= 0.0) {
                appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.plz_send_tokens));
                return true;
            }
            // For evr, the balance must cover the amount plus the percentage fee. With a balance
            // of 100 and a 1% fee, 99 passes (99.99) and 99.5 is rejected (100.495).
            if (coinType != null && coinType.equalsIgnoreCase("evr")) {
                String balanceStr = currencyType.getBalance();
                if (balanceStr != null && balanceStr.contains(",")) {
                    balanceStr = balanceStr.replaceAll(",", "");
                }
                double balance = Double.parseDouble(balanceStr);
                double totalWithFee = amount + transFee * amount / 100.0;
                if (balance <= 0.0 || balance < totalWithFee) {
                    appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.insufficient_funds));
                    return true;
                }
                // Blocked tokens come from the profile; with no profile or an empty value, this
                // check is skipped.
                String totalBlockedTokens = profile != null ? profile.getTotalBlockedTokens() : null;
                if (totalBlockedTokens != null && !TextUtils.isEmpty(totalBlockedTokens)) {
                    String blockedStr = totalBlockedTokens;
                    if (blockedStr.contains(",")) {
                        blockedStr = blockedStr.replaceAll(",", "");
                    }
                    double blocked = Double.parseDouble(blockedStr);
                    // unblocked is balance minus blocked, never below zero. With
                    // balance 150 and blocked 40 it is 110, so 100 at 1% (101) passes and 110
                    // (111.1) is rejected. With balance 50 and blocked 80 it is 0.
                    double unblocked = balance > blocked ? balance - blocked : 0.0;
                    if (blocked > 0.0 && totalWithFee > unblocked) {
                        appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.sorry_unable_make) + " "
                                + profile.getTotalBlockedTokens() + " "
                                + Util.getStringResourceByName(mContext, R.string.locked_tokens));
                        return true;
                    }
                }
            } else if (currencyType != null) {
                // Other coins compare the bare amount with the balance, without the fee. With a
                // balance of 0.5, an amount of 0.5 passes and 0.6 is rejected.
                String balanceStr = currencyType.getBalance();
                if (balanceStr != null && balanceStr.contains(",")) {
                    balanceStr = balanceStr.replaceAll(",", "");
                }
                double balance = Double.parseDouble(balanceStr);
                if (balance <= 0.0 || balance < amount) {
                    appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.insufficient_funds));
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            appAlertDialog.show(getString(R.string.somethingwent));
            return true;
        }
        return false;
    }

    /**
     * Adapter for the inline fiat picker. It is a non-static inner class because a row click needs
     * the fragment's currencyName, rv_spinner and getCurrencyTokenRate(). It keeps the list it was
     * given, and onClick() and getCurrencyList() each build a new adapter instead of updating an
     * existing one.
     */
    public class CurrencyAdapter extends RecyclerView.Adapter<CurrencyAdapter.ViewHolder> {
        private Context mContext;
        private List<Currency> currenciesList;

        public CurrencyAdapter(Context mContext, List<Currency> currenciesList) {
            this.mContext = mContext;
            this.currenciesList = currenciesList;
        }


        @Override
        public CurrencyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_currencieslist, parent, false);
            return new ViewHolder(view);
        }

        /**
         * Shows the currency code and country, for example EUR - France. It loads the country logo
         * from CURRENCY_URL plus the logo name at 200 by 200, skipping the memory cache and
         * showing an error image on failure. A click on the currency already in use only hides the
         * picker; any other click hides it and fetches that currency's rate.
         */
        @Override
        public void onBindViewHolder(CurrencyAdapter.ViewHolder holder, int i) {
            try {
                final Currency currency = currenciesList.get(i);
                String country = currency.getCountry();
                String strName = currency.getCurrency();
                String countryLogo = currency.getCountry_logo();


                holder.tv_countryname.setText(strName + " - " + country);

                // A row with no logo name leaves the image view's visibility and picture
                // unchanged.
                if (countryLogo != null && !TextUtils.isEmpty(countryLogo)) {
                    holder.iv_country.setVisibility(View.VISIBLE);
                    String imgUrl = CURRENCY_URL + countryLogo;
                    GlideApp.with(mContext)
                            .asBitmap()
                            .load(imgUrl)
                            .override(200, 200)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .skipMemoryCache(true)
                            .error(R.drawable.image_error)
                            .into(holder.iv_country);
                }

                holder.ll_main.setOnClickListener(v -> {
                    try {
                        if (currencyName != null && currencyName.equalsIgnoreCase(strName)) {
                            rv_spinner.setVisibility(View.GONE);
                            return;
                        }
                        rv_spinner.setVisibility(View.GONE);
                        getCurrencyTokenRate(strName, currency);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


        /**
         * The row count is the size of the list given to the constructor.
         */
        @Override
        public int getItemCount() {
            return currenciesList.size();
        }

        /**
         * Holds one row's views. The country label takes the fragment's regular typeface, so the
         * fragment must have loaded its fonts in init() first.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_countryname;
            private ImageView iv_country;
            private LinearLayout ll_main;

            public ViewHolder(View itemView) {
                super(itemView);
                tv_countryname = itemView.findViewById(R.id.tv_countryname);
                tv_countryname.setTypeface(mRegular);
                ll_main = itemView.findViewById(R.id.ll_main);
                iv_country = itemView.findViewById(R.id.iv_country);
            }
        }
    }
}
