/*
 * Builds a receive screen that shows a wallet address, its QR image and a deposit note for one
 * currency, and lets the user copy or share that address. onCreateView reads the fragment
 * arguments, then init binds the views and loads saved addresses and the profile, and then one
 * branch picks what to show: a passed currency type, a currency type code, or the profile's own
 * address. For the profile's token, two linked amount fields convert between a token amount and a
 * local currency amount using the profile's token rate. A touch on either field decides which one
 * owns the shared text watcher. Dialogs handle copying, sharing and XRP destination tag notices,
 * and a scanner result can open the send or setup screen.
 */
package com.mellevik.org.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mellevik.org.MellevikApplication;
import com.mellevik.org.R;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.dialog.AppSucessDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.enums.KeyboardButtonEnum;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.interfaces.KeyboardButtonClickedListener;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.model.Profile;
import com.mellevik.org.qrcode.MaterialBarcodeScannerBuilder;
import com.mellevik.org.utils.DecimalDigitsInputFilter;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideApp;
import com.google.android.gms.vision.barcode.Barcode;

import java.io.File;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

/**
 * Acts as the click, touch, keypad and text-change listener for its own views, so each callback
 * switches on the view id or on which amount field has focus.
 */
public class RequestFragment extends Fragment implements View.OnClickListener, ExtrasKey, KeyboardButtonClickedListener, TextWatcher, View.OnTouchListener {

    /**
     * Creates the fragment with no arguments; getExtras then leaves profile, currencyType and
     * mCurrencyType null, so init falls back to the master profile and onCreateView takes the
     * final profile branch.
     */
    public static RequestFragment newInstance() {
        return new RequestFragment();
    }

    /**
     * Bundle key under which onSaveInstanceState stores the last scanned barcode and onCreateView
     * reads it back.
     */
    public static final String BARCODE_KEY = "BARCODE";
    /**
     * et_currency_amount holds the token amount and et_currency_amountinr the matching local
     * currency amount; doCalculate keeps one in step with the other.
     */
    private EditText et_currency_amount, et_currency_amountinr;
    /**
     * amountValue and amountValue1 are the keypad buffers for the two amount fields. btcAddress
     * and btcQrCode end up holding whichever address and QR link onCreateView chose, whatever the
     * currency, and showDialog shares btcAddress.
     */
    private String amountValue = "", amountValue1 = "", ethAdres, currencyType, btcQrCode, ethQrCode, ltcQrCode, btcAddress, ltcAddress, evrAddress, evrQrCode, sixPin;
    private Context mContext;
    private Typeface msemibold, mRegular, mmedium;
    private LinearLayout ll_amount, ll_currencies;
    /**
     * True when the token amount field is the active one; onKeyboardClick uses it to choose which
     * buffer and field a key press edits.
     */
    private boolean everusamt = false;
    private Profile profile;
    private TextView tv_currency, tvDestinationTag, tv_deposit_desc, tv_title, tv_qraddress_code, tv_currencyInr, tv_evrcurrencies, tv_request, tv_tap_copy, tv_copy_clipboard, tv_currencies, tv_btccurrencies, tv_ethcurrencies, tv_ltccurrencies, tv_destinationTag, tv_copy_xrp, tv_share_xrp;
    private ImageView iv_barcode, iv_evrlogo, iv_xrp, iv_qrcode;
    private String tokenRate;
    /**
     * freezeStatus is read from preferences in init; a value of 1 makes a scan result show the
     * freeze message instead of going on.
     */
    private int freezeStatus, isDefault;
    /**
     * Last barcode from the scanner, kept across recreation through the saved instance state.
     */
    private Barcode barcodeResult;
    private View rootview, view_up, view_down;
    private AppSucessDialog appSucessDialog;
    /**
     * Current download task, if any; startAsyncTask reuses it while it is pending and
     * stopAsyncTask cancels it when the view goes away.
     */
    private DownloadFiletoShare downloadFiletoShare;
    private MellevikDbHelper dbHelper;
    private CurrencyType mCurrencyType;
    /**
     * Progress dialog shown during a download; showProgress and dismissProgress make sure at most
     * one is referenced at a time.
     */
    private TransparentProgressDialog dialog;
    private LinearLayout ll_destinationTag;

    /**
     * Setup order matters: arguments first, then views and preferences, then the currency branch
     * that overwrites some of what init loaded. Any exception is printed and the view built so far
     * is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        try {
            rootview = layoutInflater.inflate(R.layout.activity_receive, viewGroup, false);
            mContext = getActivity();
            // Must run before init, since init shows the passed profile and only loads the master
            // profile when none was passed.
            getExtras();
            if (getActivity().getWindow() != null) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }

            // Binds every view and loads btcQrCode, ethQrCode, ltcQrCode and the addresses from
            // preferences; the branches below read these views and values.
            init();
            // Shows the bottom notice only when a currency type was passed; otherwise showPopup
            // returns at once.
            showPopup();
            String type;

            // A passed currency type object wins over the currencyType code; only when it is
            // absent are the code branches tried, case-insensitively.
            if (mCurrencyType != null) {
                btcQrCode = mCurrencyType.getQrCode();
                if (btcQrCode != null) {
                    btcQrCode.isEmpty();
                }
                btcAddress = mCurrencyType.getWalletAddress();
                type = mCurrencyType.getType();
                if (type != null && type.equalsIgnoreCase("XRP")) {
                    // XRP shows its destination tag next to the address
                    int isDefault = mCurrencyType.getIsDefault();
                    // The value from getIsDefault is printed as the destination tag text, for
                    // example 7 becomes "7".
                    tv_destinationTag.setText(isDefault + "");
                    ll_destinationTag.setVisibility(View.VISIBLE);
                }
                showQrCode(btcQrCode, btcAddress, type);
                String name = mCurrencyType.getName();
                tv_currencies.setText(name);
                tv_title.setText(name);
                tv_title.setTypeface(msemibold);
                // For a passed currency type the amount row and its dividers are hidden; only the
                // Mellevik view below shows them.
                ll_amount.setVisibility(View.GONE);
                view_down.setVisibility(View.GONE);
                view_up.setVisibility(View.GONE);

            } else if (currencyType != null && currencyType.equalsIgnoreCase("btc")) {
                showQrCode(btcQrCode, btcAddress, "BTC");
                tv_currencies.setText("Bitcoin");
                tv_title.setText("Bitcoin");
                tv_title.setTypeface(msemibold);

                ll_amount.setVisibility(View.GONE);
                view_down.setVisibility(View.GONE);
                view_up.setVisibility(View.GONE);
            } else if (currencyType != null && currencyType.equalsIgnoreCase("eth")) {
                // Copying the ETH values into btcAddress and btcQrCode keeps the sharing paths
                // that read these fields pointing at the address on screen.
                btcAddress = ethAdres;
                btcQrCode = ethQrCode;
                showQrCode(ethQrCode, ethAdres, "ETH");
                tv_currencies.setText("Ethereum");
                tv_title.setText("Ethereum");
                ll_amount.setVisibility(View.GONE);
                view_down.setVisibility(View.GONE);
                view_up.setVisibility(View.GONE);
            } else if (currencyType != null && currencyType.equalsIgnoreCase("ltc")) {
                btcAddress = ltcAddress;
                btcQrCode = ltcQrCode;
                showQrCode(ltcQrCode, ltcAddress, "LTC");
                tv_currencies.setText("Litecoin");
                tv_title.setText("Litecoin");
                ll_amount.setVisibility(View.GONE);
                view_down.setVisibility(View.GONE);
                view_up.setVisibility(View.GONE);
            } else {
                // Relies on init having set profile from the arguments or the master profile. The
                // address text and QR image were already shown by displayProfile; only the labels
                // and the amount row change here.
                btcAddress = profile.getEthAddress();
                btcQrCode = profile.getQrCode();
                tv_currencies.setText("Mellevik");
                tv_title.setText("Mellevik");
                ll_amount.setVisibility(View.VISIBLE);
                view_down.setVisibility(View.VISIBLE);
                view_up.setVisibility(View.VISIBLE);
            }
            unreadInboxCount();

            // Restores the barcode saved by onSaveInstanceState; a missing entry leaves
            // barcodeResult as it was.
            if (savedInstanceState != null) {
                Barcode barcode = (Barcode) savedInstanceState.getParcelable(BARCODE_KEY);
                if (barcode != null) {
                    barcodeResult = barcode;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootview;
    }

    /**
     * Reads up to three optional arguments: a profile under "profile", a currency code under
     * "currencyType" and a currency object under "cType". An absent key leaves its field
     * untouched, and any failure is only printed.
     */
    private void getExtras() {
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                if (bundle.containsKey("profile")) {
                    profile = bundle.getParcelable("profile");
                }
                if (bundle.containsKey("currencyType")) {
                    currencyType = bundle.getString("currencyType");
                }
                if (bundle.containsKey("cType")) {
                    mCurrencyType = bundle.getParcelable("cType");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads preferences and fonts first, because the view binding below applies the fonts and the
     * later branches need the saved addresses. Each view that onClick handles gets this fragment
     * as its listener here.
     */
    private void init() {
        try {
            freezeStatus = Util.getIntValuePreferences(mContext, "freeze_status");

            dbHelper = MellevikApplication.getDBInstance();
            // These preference values act as defaults; onCreateView may overwrite btcAddress and
            // btcQrCode depending on the chosen currency.
            btcQrCode = Util.getValuePreferences(mContext, "btcQrCode");
            ethQrCode = Util.getValuePreferences(mContext, "ethQrCode");
            ltcQrCode = Util.getValuePreferences(mContext, "ltcQrCode");
            btcAddress = Util.getValuePreferences(mContext, "btcAddress");
            ethAdres = Util.getValuePreferences(mContext, "ethAddress");
            ltcAddress = Util.getValuePreferences(mContext, "ltcAddress");
            msemibold = Util.getSemiBold(mContext);
            mRegular = Util.getRegular(mContext);
            mmedium = Util.getMedium(mContext);

            LinearLayout ll_home = rootview.findViewById(R.id.ll_home);
            ll_home.setVisibility(View.VISIBLE);
            ll_home.setOnClickListener(this);

            tv_title = rootview.findViewById(R.id.tv_title);
            tv_title.setTypeface(mRegular);

            tv_currencies = rootview.findViewById(R.id.tv_currencies);
            tv_currencies.setTypeface(mRegular);
            tv_currencies.setOnClickListener(this);
            ll_currencies = rootview.findViewById(R.id.ll_currencies);
            ll_currencies.setOnClickListener(this);

            tv_evrcurrencies = rootview.findViewById(R.id.tv_evrcurrencies);
            tv_evrcurrencies.setTypeface(mRegular);
            tv_evrcurrencies.setOnClickListener(this);

            tv_btccurrencies = rootview.findViewById(R.id.tv_btccurrencies);
            tv_btccurrencies.setTypeface(mRegular);
            tv_btccurrencies.setOnClickListener(this);

            tv_ethcurrencies = rootview.findViewById(R.id.tv_ethcurrencies);
            tv_ethcurrencies.setTypeface(mRegular);
            tv_ethcurrencies.setOnClickListener(this);

            tv_ltccurrencies = rootview.findViewById(R.id.tv_ltccurrencies);
            tv_ltccurrencies.setTypeface(mRegular);
            tv_ltccurrencies.setOnClickListener(this);
            ll_amount = rootview.findViewById(R.id.ll_amount);
            view_up = rootview.findViewById(R.id.view_up);
            view_down = rootview.findViewById(R.id.view_down);
            iv_evrlogo = rootview.findViewById(R.id.iv_evrlogo);
            tv_qraddress_code = rootview.findViewById(R.id.tv_qraddress_code);
            tv_qraddress_code.setTypeface(mRegular);

            iv_barcode = rootview.findViewById(R.id.iv_barcode);
            iv_barcode.setOnClickListener(this);
            // Returns false, so a long press on the QR image is reported as not handled.
            iv_barcode.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return false;
                }
            });
            tv_currencyInr = rootview.findViewById(R.id.tv_currencyInr);
            tv_currencyInr.setTypeface(mRegular);
            tv_tap_copy = rootview.findViewById(R.id.tv_tap_copy);
            tv_tap_copy.setTypeface(mRegular);
            tv_currency = rootview.findViewById(R.id.tv_currency);
            tv_currency.setTypeface(mRegular);
            // displayProfile here shows a profile passed as an argument; the master-profile
            // fallback at the end of init displays its own profile.
            displayProfile(profile);

            tv_request = rootview.findViewById(R.id.tv_request);
            tv_request.setOnClickListener(this);
            tv_request.setTypeface(msemibold);

            et_currency_amount = rootview.findViewById(R.id.et_currency_amount);
            et_currency_amount.setTypeface(mmedium);

            et_currency_amountinr = rootview.findViewById(R.id.et_currency_amountinr);
            et_currency_amountinr.setTypeface(mmedium);
            // Touch listeners let onTouch choose the active amount field on ACTION_DOWN, before
            // the field takes focus and gets typed into.
            et_currency_amount.setOnTouchListener(this);
            et_currency_amountinr.setOnTouchListener(this);

            // Only the token field starts with the text watcher; the local currency field gets it
            // when onTouch or onClick makes it active.
            et_currency_amount.addTextChangedListener(this);
            // Both amount fields get the same decimal input filter, so text typed into either
            // field passes the same checks.
            et_currency_amount.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(50, 8)});
            et_currency_amountinr.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(50, 8)});
            tv_copy_clipboard = rootview.findViewById(R.id.tv_copy_clipboard);
            tv_copy_clipboard.setTypeface(mRegular);
            tv_copy_clipboard.setOnClickListener(this);
            tv_deposit_desc = rootview.findViewById(R.id.tv_deposit_desc);
            tv_deposit_desc.setTypeface(mRegular);
            tvDestinationTag = rootview.findViewById(R.id.tvDestinationTag);
            tvDestinationTag.setTypeface(mRegular);
            tv_destinationTag = rootview.findViewById(R.id.tv_destinationTag);
            tv_destinationTag.setTypeface(mRegular, Typeface.BOLD);
            ll_destinationTag = rootview.findViewById(R.id.ll_destinationTag);
            iv_xrp = rootview.findViewById(R.id.iv_xrp);
            iv_xrp.setOnClickListener(this);
            tv_copy_xrp = rootview.findViewById(R.id.tv_copy_xrp);
            tv_copy_xrp.setTypeface(mRegular);
            tv_copy_xrp.setOnClickListener(this);
            tv_share_xrp = rootview.findViewById(R.id.tv_share_xrp);
            tv_share_xrp.setTypeface(mRegular);
            tv_share_xrp.setOnClickListener(this);

            // getMasterProfile may also give null, and then displayProfile does nothing and
            // profile stays null.
            if (profile == null) {
                profile = dbHelper.getMasterProfile();
                displayProfile(profile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches by view id; the currency cases change the shown address and logo in place without
     * touching btcAddress or mCurrencyType.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Same switch of the active amount field as the ACTION_DOWN handling in onTouch: the
            // watcher moves to this field and the other field stops taking focus on touch.
            case R.id.et_currency_amount:
                everusamt = true;
                et_currency_amountinr.removeTextChangedListener(this);
                et_currency_amount.addTextChangedListener(this);
                et_currency_amountinr.setFocusableInTouchMode(false);
                et_currency_amount.setFocusableInTouchMode(true);
                et_currency_amount.requestFocus();
                break;

            case R.id.et_currency_amountinr:
                everusamt = false;
                et_currency_amount.removeTextChangedListener(this);
                et_currency_amountinr.addTextChangedListener(this);
                et_currency_amount.setFocusableInTouchMode(false);
                et_currency_amountinr.setFocusableInTouchMode(true);
                et_currency_amountinr.requestFocus();
                break;

            case R.id.ll_home:
                ((Activity) mContext).finish();
                ((Activity) mContext).overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
                break;

            // Toggles between the collapsed label with its logo and the expanded currency list.
            case R.id.tv_currencies:
                if (ll_currencies.getVisibility() == View.VISIBLE) {
                    ll_currencies.setVisibility(View.GONE);
                    tv_currencies.setVisibility(View.VISIBLE);
                    iv_evrlogo.setVisibility(View.VISIBLE);
                } else {
                    ll_currencies.setVisibility(View.VISIBLE);
                    tv_currencies.setVisibility(View.GONE);
                    iv_evrlogo.setVisibility(View.GONE);
                }
                break;

            // The EVR choice uses the profile's QR code and address and shows the amount row,
            // because only the token amount can be converted with the token rate.
            case R.id.tv_evrcurrencies:
                ll_currencies.setVisibility(View.GONE);
                tv_currencies.setVisibility(View.VISIBLE);
                iv_evrlogo.setVisibility(View.VISIBLE);
                tv_currencies.setText(tv_evrcurrencies.getText().toString());
                iv_evrlogo.setImageResource(R.drawable.everuss_logo);
                evrQrCode = profile.getQrCode();
                evrAddress = profile.getEthAddress();
                showQrCode(evrQrCode, evrAddress, "EVR");
                ll_amount.setVisibility(View.VISIBLE);
                view_up.setVisibility(View.VISIBLE);
                view_down.setVisibility(View.VISIBLE);
                break;

            // Reads the BTC values from preferences again instead of using the fields, since
            // onCreateView may have overwritten btcQrCode and btcAddress.
            case R.id.tv_btccurrencies:
                ll_currencies.setVisibility(View.GONE);
                tv_currencies.setVisibility(View.VISIBLE);
                iv_evrlogo.setVisibility(View.VISIBLE);
                iv_evrlogo.setImageResource(R.drawable.bitcoins_logo);
                tv_currencies.setText(tv_btccurrencies.getText().toString());
                showQrCode(Util.getValuePreferences(mContext, "btcQrCode"), Util.getValuePreferences(mContext, "btcAddress"), "BTC");
                ll_amount.setVisibility(View.GONE);
                view_up.setVisibility(View.GONE);
                view_down.setVisibility(View.GONE);
                break;

            // Uses the ETH values loaded in init; ethQrCode and ethAdres are never overwritten, so
            // they still hold the saved preferences.
            case R.id.tv_ethcurrencies:
                ll_currencies.setVisibility(View.GONE);
                tv_currencies.setVisibility(View.VISIBLE);
                iv_evrlogo.setVisibility(View.VISIBLE);
                iv_evrlogo.setImageResource(R.drawable.ethereums_logo);
                tv_currencies.setText(tv_ethcurrencies.getText().toString());
                showQrCode(ethQrCode, ethAdres, "ETH");
                ll_amount.setVisibility(View.GONE);
                view_up.setVisibility(View.GONE);
                view_down.setVisibility(View.GONE);
                break;

            case R.id.tv_ltccurrencies:
                ll_currencies.setVisibility(View.GONE);
                tv_currencies.setVisibility(View.VISIBLE);
                iv_evrlogo.setVisibility(View.VISIBLE);
                iv_evrlogo.setImageResource(R.drawable.litecoins_logo);
                tv_currencies.setText(tv_ltccurrencies.getText().toString());
                showQrCode(ltcQrCode, ltcAddress, "LTC");
                ll_amount.setVisibility(View.GONE);
                view_up.setVisibility(View.GONE);
                view_down.setVisibility(View.GONE);
                break;

            // Both buttons share the same text message; without a passed currency type,
            // shareNewIntent takes the currency and address from the label and address text on
            // screen.
            case R.id.tv_request:
            case R.id.tv_share_xrp:
                shareNewIntent();
                break;

            // Opens the copy confirmation; the address is copied only if the user confirms.
            case R.id.tv_copy_clipboard:
                showDialogQrCode();
                break;

            case R.id.iv_xrp:
                showXrpPopup();
                break;

            case R.id.tv_copy_xrp:
                showCopyDialogQrCode();
                break;
        }
    }

    /**
     * Builds a plain-text share message. For example, type BTC with address A1 gives "Please send
     * BTC to A1". XRP with tag 7 adds " and 7 (Destination Tag)". A missing share target or any
     * other failure shows the unable-to-share toast instead.
     */
    private void shareNewIntent() {
        String msgto;
        try {
            // Without a passed currency type, the shown currency label and address name what to
            // send. For XRP the message also carries the destination tag exactly as shown on screen.
            String type = mCurrencyType != null ? mCurrencyType.getType() : tv_currencies.getText().toString();
            String address = mCurrencyType != null ? btcAddress : tv_qraddress_code.getText().toString();
            if ("XRP".equalsIgnoreCase(type)) {
                msgto = "Please send " + type + " to " + address + " and " +
                        tv_destinationTag.getText().toString() + " (Destination Tag)";
            } else {
                msgto = "Please send " + type + " to " + address;

            }
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Transfer Tokens");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, msgto);
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.shareaddressto)));
        } catch (android.content.ActivityNotFoundException e) {
            e.printStackTrace();
            Util.showToast(mContext, Util.getStringResourceByName(mContext, R.string.unabletoshare));
        } catch (Exception e) {
            e.printStackTrace();
            Util.showToast(mContext, Util.getStringResourceByName(mContext, R.string.unabletoshare));
        }
    }

    /**
     * Updates the address text, QR image and deposit note together. An empty or null address or QR
     * link leaves the previous text or image in place instead of blanking it.
     */
    private void showQrCode(String qrcode, String ethaddress, String currency) {
        if (ethaddress != null && !TextUtils.isEmpty(ethaddress)) {
            tv_qraddress_code.setText(ethaddress);
        }
        if (qrcode != null && !TextUtils.isEmpty(qrcode)) {
            // Loads the QR image as a 200 by 200 bitmap, skips the memory cache and shows an error
            // drawable if loading fails.
            GlideApp.with(mContext).asBitmap().load(qrcode)
                    .override(200, 200)
                    .error(R.drawable.image_error)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .skipMemoryCache(true)
                    .skipMemoryCache(true)
                    .into(iv_barcode);
        }

        // The deposit_desc resource is a format string with the currency code filled in, and it is
        // rendered as HTML.
        String msgto = String.format(Util.getStringResourceByName(mContext, R.string.deposit_desc), currency);
        if (msgto != null && !TextUtils.isEmpty(msgto)) {
            tv_deposit_desc.setText(Html.fromHtml(msgto));
        }
    }

    /**
     * Confirmation dialog that can only be closed with its buttons. Yes shares btcAddress right
     * away when storage access is already granted; otherwise the share waits for
     * onRequestPermissionsResult.
     */
    private void showDialog() {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_confirm);
        dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        TextView tv_yes = (TextView) dialog.findViewById(R.id.tv_yes);
        tv_yes.setTypeface(msemibold);

        TextView tv_no = (TextView) dialog.findViewById(R.id.tv_no);
        tv_no.setTypeface(msemibold);

        TextView tv_text = (TextView) dialog.findViewById(R.id.tv_text);
        tv_text.setTypeface(mRegular);

        TextView tv_share = (TextView) dialog.findViewById(R.id.tv_share);
        tv_share.setTypeface(mRegular);

        tv_no.setOnClickListener(v -> dialog.dismiss());

        ImageView iv_close = (ImageView) dialog.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(v -> dialog.dismiss());

        tv_yes.setOnClickListener(v -> {
            try {
                dialog.dismiss();
                // requestGallery returns true only when it has just asked for permission, so the
                // share is skipped here and done from the permission callback.
                if (!requestGallery(mContext)) {
                    shareIntent(btcAddress);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * Not cancelable by back or outside taps; No dismisses, and Yes copies the shown address to
     * the clipboard, toasts and dismisses.
     */
    private void showDialogQrCode() {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.confirm_dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        TextView tv_appName = (TextView) dialog.findViewById(R.id.tv_appname);
        tv_appName.setTypeface(msemibold);

        TextView tv_text = (TextView) dialog.findViewById(R.id.tv_text);
        tv_text.setTypeface(mRegular);
        tv_text.setText(Util.getStringResourceByName(mContext, R.string.copy_this_receive));

        TextView tv_share = (TextView) dialog.findViewById(R.id.tv_copy);
        tv_share.setTypeface(mRegular);

        TextView tv_yes = (TextView) dialog.findViewById(R.id.tv_yes);
        tv_yes.setTypeface(msemibold);

        TextView tv_no = (TextView) dialog.findViewById(R.id.tv_no);
        tv_no.setTypeface(msemibold);
        tv_no.setOnClickListener(v -> dialog.dismiss());

        tv_yes.setOnClickListener(v -> {
            try {
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies whatever address text is on screen, so it follows the currency chosen
                // last and not btcAddress.
                clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.copied), tv_qraddress_code.getText().toString()));
                Toast.makeText(mContext, Util.getStringResourceByName(mContext, R.string.copied_clipboard), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * Same dialog layout as showDialogQrCode, but Yes copies the XRP destination tag text instead
     * of the address.
     */
    private void showCopyDialogQrCode() {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.confirm_dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        TextView tv_appName = (TextView) dialog.findViewById(R.id.tv_appname);
        tv_appName.setTypeface(msemibold);

        TextView tv_text = (TextView) dialog.findViewById(R.id.tv_text);
        tv_text.setTypeface(mRegular);
        tv_text.setText(Util.getStringResourceByName(mContext, R.string.copy_this_receive));

        TextView tv_share = (TextView) dialog.findViewById(R.id.tv_copy);
        tv_share.setTypeface(mRegular);

        TextView tv_yes = (TextView) dialog.findViewById(R.id.tv_yes);
        tv_yes.setTypeface(msemibold);

        TextView tv_no = (TextView) dialog.findViewById(R.id.tv_no);
        tv_no.setTypeface(msemibold);
        tv_no.setOnClickListener(v -> dialog.dismiss());

        tv_yes.setOnClickListener(v -> {
            try {
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.copied), tv_destinationTag.getText().toString()));
                Toast.makeText(mContext, Util.getStringResourceByName(mContext, R.string.copied_clipboard), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }


    /**
     * Only forwards to the base class; no request code is handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }


    /**
     * Opens the rear camera scanner with autofocus and a beep. A non-empty result leads to the
     * send screen or the setup screen, and the host activity is finished.
     */
    private void startScan() {
        new MaterialBarcodeScannerBuilder()
                .withActivity(getActivity())
                .withEnableAutoFocus(true)
                .withBleepEnabled(true)
                .withBackfacingCamera()
                .withCenterTracker()
                .withText(getString(R.string.scanning))
                .withResultListener(barcode -> {
                    try {
                        barcodeResult = barcode;

                        String barcodeAddress = barcode.rawValue;
                        if (barcodeAddress != null && !TextUtils.isEmpty(barcodeAddress)) {
                            // A frozen account gets an error dialog whose buttons finish the host
                            // activity.
                            if (freezeStatus == 1) {
                                showErrorDialog(getString(R.string.freeze_mesg));
                            } else {
                                // without a six digit pin the transaction setup has to run first
                                if (sixPin != null && !TextUtils.isEmpty(sixPin)) {
                                    // Passes both the raw text and the whole barcode on, then
                                    // finishes the host activity so back does not return to this
                                    // screen.
                                    Intent intent = new Intent(mContext, SendCoinsActivity.class);
                                    intent.putExtra("barcode", barcodeAddress);
                                    intent.putExtra("barcodeResult", barcodeResult);
                                    startActivity(intent);
                                    ((Activity) mContext).finish();
                                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                } else {
                                    // The setup screen gets flags marking the call as coming from
                                    // settings and for a send, together with the scanned values.
                                    Intent intent = new Intent(mContext, TransactionSetupActivity.class);
                                    intent.putExtra("isSettings", true);
                                    intent.putExtra("isForSend", true);
                                    intent.putExtra("barcode", barcodeAddress);
                                    intent.putExtra("barcodeResult", barcodeResult);
                                    startActivity(intent);
                                    ((Activity) mContext).finish();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }).build().startScan();

    }


    /**
     * Keeps the scanned barcode across recreation; onCreateView reads it back under the same key.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(BARCODE_KEY, barcodeResult);
        super.onSaveInstanceState(outState);
    }

    /**
     * Routes by request code: the storage code shares the address, code 2 starts the scanner or
     * explains a refusal, and any other code goes to the base class. Failures are only printed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            if (requestCode == REQUEST_GALLERY_PERMISSION) {
                if (Util.verifyPermissions(grantResults)) {
                    // Shares the profile's address and not btcAddress, so this path uses the
                    // profile even when another currency is shown.
                    shareIntent(profile.getEthAddress());
                }
            } else if (requestCode == 2) {
                // camera permission for the scanner
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // An empty grant array, as when the request is interrupted, counts as a
                    // refusal and shows the error dialog.
                    startScan();
                } else {
                    DialogInterface.OnClickListener listener = (dialog, id) -> dialog.cancel();
                    new AlertDialog.Builder(mContext)
                            .setTitle(Util.getStringResourceByName(mContext, R.string.error))
                            .setMessage(R.string.no_camera_permission)
                            .setPositiveButton(android.R.string.ok, listener)
                            .show();
                }
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Null-safe; shows the profile's address, QR image and local currency label, and keeps its
     * token rate for doCalculate. Empty values leave the current view content.
     */
    private void displayProfile(Profile profile) {
        if (profile != null) {
            try {
                // Stored as text; doCalculate parses it on every edit, so a null or non-numeric
                // rate makes each conversion fail and be skipped.
                tokenRate = profile.getTokenRate();
                String ethaddress = profile.getEthAddress();
                if (ethaddress != null && !TextUtils.isEmpty(ethaddress)) {
                    tv_qraddress_code.setText(ethaddress);
                }
                String qrcode = profile.getQrCode();
                if (qrcode != null && !TextUtils.isEmpty(qrcode)) {
                    GlideApp.with(mContext).asBitmap().load(qrcode)
                            .override(200, 200)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .skipMemoryCache(true)
                            .error(R.drawable.image_error)
                            .into(iv_barcode);
                }
                String currency = profile.getCurrency();
                if (currency != null && !TextUtils.isEmpty(currency)) {
                    tv_currencyInr.setText(currency);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dismisses the error dialog and cancels any download so neither refers to views or a context
     * after the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            dismissAppSucessDialog(appSucessDialog);
            stopAsyncTask();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends a keypad value to the buffer of the active field and writes the whole buffer back.
     * Example with the token field active: "12", then key 10 gives "12.", key 3 gives "12.3", and
     * clear gives "12.". Clear on an empty buffer leaves it empty.
     */
    @Override
    public void onKeyboardClick(KeyboardButtonEnum buttonValue) {
        int keyPressed = buttonValue.getButtonValue();
        // key value 10 stands for the decimal point
        if (everusamt == true) {
            everusamt = true;
            if (keyPressed == KeyboardButtonEnum.BUTTON_CLEAR.getButtonValue()) {
                if (amountValue.length() > 0) {
                    amountValue = amountValue.substring(0, amountValue.length() - 1);
                }
                et_currency_amount.setText(amountValue);
            } else if (keyPressed == 10) {
                amountValue += ".";
                et_currency_amount.setText(amountValue);
            } else {
                amountValue += keyPressed;
                et_currency_amount.setText(amountValue);
            }
        } else {
            everusamt = false;
            if (keyPressed == KeyboardButtonEnum.BUTTON_CLEAR.getButtonValue()) {
                if (amountValue1.length() > 0) {
                    amountValue1 = amountValue1.substring(0, amountValue1.length() - 1);
                }
                et_currency_amountinr.setText(amountValue1);
            } else if (keyPressed == 10) {
                amountValue1 += ".";
                et_currency_amountinr.setText(amountValue1);
            } else {
                amountValue1 += keyPressed;
                et_currency_amountinr.setText(amountValue1);
            }
        }
    }

    /**
     * Both storage permissions are asked for together and share one request code, which
     * onRequestPermissionsResult matches.
     */
    private static String[] PERMISSIONS_GALLERY = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int REQUEST_GALLERY_PERMISSION = 5;

    /**
     * Returns true when either storage permission is denied and a request was just sent, and false
     * when both are granted or the check throws. Both branches send the same request whether or
     * not a rationale should be shown.
     */
    private boolean requestGallery(Context context) {
        try {
            int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
            int permission2 = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission == PackageManager.PERMISSION_DENIED || permission2 == PackageManager.PERMISSION_DENIED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    requestPermissions(PERMISSIONS_GALLERY, REQUEST_GALLERY_PERMISSION);
                } else {
                    requestPermissions(PERMISSIONS_GALLERY, REQUEST_GALLERY_PERMISSION);
                }
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }


    /**
     * Dismisses any existing progress dialog first, so a second call never leaves an earlier
     * dialog on screen.
     */
    private void showProgress(String message) {
        dismissProgress();
        dialog = new TransparentProgressDialog(mContext, message, true);
        dialog.show();
    }

    /**
     * Clears the field even when the dialog is already hidden, so a later showProgress starts
     * fresh.
     */
    private void dismissProgress() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    /**
     * Builds the share text from the currency and the given address and sends it through a
     * chooser. For a passed currency object named N with type T and address A1 the text is "Please
     * send T to the N address A1". With neither an EVR code nor a currency object the text starts
     * empty.
     */
    private void shareIntent(String ethaddress) {
        String msgto = "";
        try {
            if (currencyType != null && currencyType.equalsIgnoreCase("evr")) {
                msgto = Util.getStringResourceByName(mContext, R.string.plz_send_evr_addre) + " " + ethaddress + ".\n\n" + Util.getStringResourceByName(mContext, R.string.evr) + ethaddress;
            } else if (mCurrencyType != null) {
                msgto = "Please send " + mCurrencyType.getType() + " to the " + mCurrencyType.getName() + " address " + ethaddress;
            }
            String amount = "";
            if (et_currency_amount != null) {
                amount = et_currency_amount.getText().toString().trim();
            }
            // an entered amount replaces the plain address message
            if (amount != null && !TextUtils.isEmpty(amount)) {
                // An entered token amount replaces any message built above with the amount
                // message, whatever the currency.
                msgto = Util.getStringResourceByName(mContext, R.string.plz_send) + amount + Util.getStringResourceByName(mContext, R.string.evr_to_mellevik_ad) + " " + ethaddress + ".\n\n" + Util.getStringResourceByName(mContext, R.string.evr) + ethaddress;
            }

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_TEXT, msgto);
            startActivity(Intent.createChooser(intent, getString(R.string.shareqr_codeto)));
        } catch (android.content.ActivityNotFoundException e) {
            e.printStackTrace();
            Util.showToast(mContext, Util.getStringResourceByName(mContext, R.string.unabletoshare));
        } catch (Exception e) {
            e.printStackTrace();
            Util.showToast(mContext, Util.getStringResourceByName(mContext, R.string.unabletoshare));
        }
    }

    /**
     * An AsyncTask instance runs only once, so a finished task is dropped and a new one built. A
     * pending task is started, and a running one is left alone, so a second call while downloading
     * starts nothing.
     */
    private void startAsyncTask(String fileUrl, String ethaddress, File file) {
        if (downloadFiletoShare != null && downloadFiletoShare.getStatus() == AsyncTask.Status.FINISHED) {
            downloadFiletoShare.cancel(true);
            downloadFiletoShare = null;
        }

        if (downloadFiletoShare == null) {
            downloadFiletoShare = new DownloadFiletoShare(fileUrl, ethaddress, file);
        }
        if (downloadFiletoShare != null && downloadFiletoShare.getStatus() != AsyncTask.Status.RUNNING) {
            downloadFiletoShare.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Cancels with interruption and forgets the task, so onPostExecute does not run and
     * startAsyncTask builds a new one next time.
     */
    private void stopAsyncTask() {
        if (downloadFiletoShare != null) {
            downloadFiletoShare.cancel(true);
            downloadFiletoShare = null;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Before converting, the watcher is taken off the field that lacks focus, so the setText in
     * doCalculate does not call back into this method for the other field.
     */
    @Override
    public void afterTextChanged(Editable s) {
        try {
            if (et_currency_amount.hasFocus()) {
                et_currency_amountinr.removeTextChangedListener(this);
                et_currency_amountinr.setFocusableInTouchMode(false);
            } else {
                et_currency_amount.removeTextChangedListener(this);
                et_currency_amount.setFocusableInTouchMode(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        doCalculate(s);
    }

    // converts between the token amount and the local currency amount using the token rate
    private void doCalculate(CharSequence s) {
        try {
            if (s.length() > 0) {
                // Example with token rate "0.5": typing 4 in the token field sets the local field
                // to 4 × 0.5 = "2.0"; typing 2 in the local field sets the token field to 2 / 0.5
                // = "4.0".
                float tokenRateValue = Float.parseFloat(tokenRate);
                if (et_currency_amount.hasFocus()) {
                    float value = Float.parseFloat(et_currency_amount.getText().toString().trim()) * tokenRateValue;
                    et_currency_amountinr.setText("" + value);
                } else if (et_currency_amountinr.hasFocus()) {
                    float value = Float.parseFloat(et_currency_amountinr.getText().toString().trim()) / tokenRateValue;
                    et_currency_amount.setText("" + value);
                }
            } else {
                // Clearing one field also clears the other, so the two never show a stale pair.
                if (et_currency_amount.hasFocus()) {
                    et_currency_amountinr.setText("");
                } else if (et_currency_amountinr.hasFocus()) {
                    et_currency_amount.setText("");
                }
            }
        } catch (StackOverflowError s1) {
            s1.printStackTrace();
        } catch (RuntimeException r) {
            r.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * On ACTION_DOWN this does the same switch as onClick so the touched field becomes active
     * before the text changes.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.et_currency_amount:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    everusamt = true;
                    et_currency_amountinr.removeTextChangedListener(this);
                    et_currency_amount.addTextChangedListener(this);
                    et_currency_amountinr.setFocusableInTouchMode(false);
                    et_currency_amount.setFocusableInTouchMode(true);
                    et_currency_amount.requestFocus();
                }
                break;
            case R.id.et_currency_amountinr:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    everusamt = false;
                    et_currency_amount.removeTextChangedListener(this);
                    et_currency_amountinr.addTextChangedListener(this);
                    et_currency_amount.setFocusableInTouchMode(false);
                    et_currency_amountinr.setFocusableInTouchMode(true);
                    et_currency_amountinr.requestFocus();
                }
                break;
        }
        // Returns false so the EditText still gets the touch and places the cursor and focus as
        // usual.
        return false;
    }

    /**
     * Reloads the decrypted six digit pin each time the fragment resumes, so the scan result check
     * uses the current value.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            sixPin = Util.getDecryptValuePreferences(mContext, "sixPin");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a progress dialog, downloads the file to the given path on a pool thread, then shares
     * the address. A download failure is only printed, and the share still runs when an address is
     * set.
     */
    public class DownloadFiletoShare extends AsyncTask<String, String, String> {
        private String url, ethAddress;
        private File file;

        public DownloadFiletoShare(String url, String ethAddress, File file) {
            this.url = url;
            this.ethAddress = ethAddress;
            this.file = file;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(Util.getStringResourceByName(mContext, R.string.downloading));
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Saves the file at the given File's path with an image mime type; the result is
                // always null.
                Util.downloadFile(url, file.getPath(), "image/*", mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dismissProgress();
            // A null address means there is nothing to share, so the unable-to-share toast is
            // shown instead.
            if (ethAddress != null) {
                shareIntent(ethAddress);
            } else {
                Util.showToast(mContext, Util.getStringResourceByName(mContext, R.string.unabletoshare));
            }
        }
    }

    /**
     * Null-safe and only dismisses a dialog that is showing.
     */
    private void dismissAppSucessDialog(AppSucessDialog appSucessDialog) {
        if (appSucessDialog != null && appSucessDialog.isShowing()) {
            appSucessDialog.dismiss();
        }
    }

    /**
     * Replaces any open error dialog with a new one; both of its callbacks dismiss it and finish
     * the host activity.
     */
    private void showErrorDialog(String outMessage) {
        try {
            dismissAppSucessDialog(appSucessDialog);
            appSucessDialog = new AppSucessDialog(mContext, outMessage, new DialogCallback() {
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
                public void onSuccess(String sucessMesg) {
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
    public void onRippleAnimationEnd() {

    }


    private void unreadInboxCount() {
    }

    private void showPopup() {
        try {
            if (mCurrencyType == null) {
                return;
            }
            String title = "";
            String type = "";

            // Bottom-aligned notice about receiving the currency in mCurrencyType, shown each time
            // the view is created with a currency type. Outside taps do not close it, but setCancelable keeps its
            // default, so the back key still can.
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_receive);
            dialog.getWindow().getAttributes().width = MATCH_PARENT;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            window.setAttributes(wlp);
            dialog.setCanceledOnTouchOutside(false);


            dialog.show();

            ImageView iv_img = (ImageView) dialog.findViewById(R.id.iv_img);

            TextView tv_alerttxt = (TextView) dialog.findViewById(R.id.tv_alert_service);
            tv_alerttxt.setTypeface(msemibold);


            TextView tv_coming_soon = (TextView) dialog.findViewById(R.id.tv_coming_soon);
            tv_coming_soon.setTypeface(mRegular);

            type = mCurrencyType.getType();
            // For a currency named N with type T the title is "N (T)", and it is inserted into the
            // receive_msg format.
            title = mCurrencyType.getName() + " " + "(" + type + ")";
            String msgto = String.format(getString(R.string.receive_msg), title);
            tv_alerttxt.setText(Html.fromHtml(msgto));


            TextView tv_ok = (TextView) dialog.findViewById(R.id.tv_ok);
            tv_ok.setTypeface(msemibold);

            TextView tv_rippleok = (TextView) dialog.findViewById(R.id.tv_rippleok);
            tv_rippleok.setTypeface(msemibold);

            tv_rippleok.setOnClickListener(view -> dialog.dismiss());

            // The lambda below needs an effectively final copy, since type is assigned more than
            // once in this method.
            String finalType = type;

            // XRP gets a two-step notice: the button says Continue and leads to the destination
            // tag text; other currencies close on the first tap.
            if (type.equalsIgnoreCase("XRP")) {
                tv_ok.setText("Continue");
            } else {
                tv_ok.setText("I Understand");
            }

            // for XRP the first confirmation switches to the destination tag notice
            tv_ok.setOnClickListener(view -> {
                if (finalType.equalsIgnoreCase("XRP")) {
                    String tagMessage = String.format(getString(R.string.destinationtagrequired), finalType);
                    tv_alerttxt.setText(Html.fromHtml(tagMessage));
                    tv_rippleok.setVisibility(View.VISIBLE);
                    tv_ok.setVisibility(View.GONE);
                    tv_coming_soon.setText("Sending any other digital asset to this specific address or using any third-party blockchain will result in permanent loss.");
                } else {
                    dialog.dismiss();
                }
            });
            // The logo URL is the color code and logo value joined together; the image is made
            // visible only when that joined string is non-empty.
            String cLogo = mCurrencyType.getColorCode() + mCurrencyType.getcLogo();
            if (cLogo != null && !TextUtils.isEmpty(cLogo)) {
                iv_img.setVisibility(View.VISIBLE);
                Glide.with(mContext)
                        .load(cLogo)
                        .into(iv_img);
            }

            ImageView iv_close = (ImageView) dialog.findViewById(R.id.iv_close);
            iv_close.setOnClickListener(view -> dialog.dismiss());


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single-step version of the XRP notice: it shows the destination tag text at once, and its
     * only button dismisses.
     */
    private void showripplePopup() {
        String title = "";
        String type = "";
        try {

            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_receive);
            dialog.getWindow().getAttributes().width = MATCH_PARENT;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            window.setAttributes(wlp);
            dialog.setCanceledOnTouchOutside(false);


            dialog.show();

            ImageView iv_img = (ImageView) dialog.findViewById(R.id.iv_img);

            TextView tv_alerttxt = (TextView) dialog.findViewById(R.id.tv_alert_service);
            tv_alerttxt.setTypeface(msemibold);


            TextView tv_coming_soon = (TextView) dialog.findViewById(R.id.tv_coming_soon);
            tv_coming_soon.setTypeface(mRegular);

            type = mCurrencyType.getType();
            title = mCurrencyType.getName() + " " + "(" + type + ")";
            // The detail line is the "N (T)" title followed directly by the fixed sentence text.
            tv_coming_soon.setText(title + "transactions require destination tags as an additional information.");

            String msgto = String.format(getString(R.string.destinationtagrequired), type);
            tv_alerttxt.setText(Html.fromHtml(msgto));


            TextView tv_ok = (TextView) dialog.findViewById(R.id.tv_ok);
            tv_ok.setTypeface(msemibold);

            tv_ok.setText("I Understand");
            tv_ok.setOnClickListener(view -> dialog.dismiss());

            String cLogo = mCurrencyType.getColorCode() + mCurrencyType.getcLogo();
            if (cLogo != null && !TextUtils.isEmpty(cLogo)) {
                iv_img.setVisibility(View.VISIBLE);
                Glide.with(mContext)
                        .load(cLogo)
                        .into(iv_img);
            }

            ImageView iv_close = (ImageView) dialog.findViewById(R.id.iv_close);
            iv_close.setOnClickListener(view -> dialog.dismiss());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Notice opened from the XRP info icon; it makes the destination and ripple rows visible,
     * fills the xrp_tag format with the type code, and Got it or close dismisses.
     */
    private void showXrpPopup() {
        String title = "";
        String type = "";
        try {

            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_receive);
            dialog.getWindow().getAttributes().width = MATCH_PARENT;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            window.setAttributes(wlp);
            dialog.setCanceledOnTouchOutside(false);


            dialog.show();

            ImageView iv_img = (ImageView) dialog.findViewById(R.id.iv_img);

            TextView tv_alerttxt = (TextView) dialog.findViewById(R.id.tv_alert_service);
            tv_alerttxt.setTypeface(msemibold);


            TextView tv_coming_soon = (TextView) dialog.findViewById(R.id.tv_coming_soon);
            tv_coming_soon.setTypeface(mRegular);

            TextView tv_destination = (TextView) dialog.findViewById(R.id.tv_destination);
            tv_destination.setTypeface(mRegular);
            tv_destination.setVisibility(View.VISIBLE);

            TextView tv_ripple = (TextView) dialog.findViewById(R.id.tv_ripple);
            tv_ripple.setTypeface(mRegular);
            tv_ripple.setVisibility(View.VISIBLE);


            type = mCurrencyType.getType();
            title = mCurrencyType.getName() + " " + "(" + type + ")";
            tv_coming_soon.setText(title + "transactions require destination tags as an additional information.");

            String msgto = String.format(getString(R.string.xrp_tag), type);
            tv_alerttxt.setText(Html.fromHtml(msgto));


            TextView tv_ok = (TextView) dialog.findViewById(R.id.tv_ok);
            tv_ok.setTypeface(msemibold);

            tv_ok.setText("Got it");
            tv_ok.setOnClickListener(view -> dialog.dismiss());

            String cLogo = mCurrencyType.getColorCode() + mCurrencyType.getcLogo();
            if (cLogo != null && !TextUtils.isEmpty(cLogo)) {
                iv_img.setVisibility(View.VISIBLE);
                Glide.with(mContext)
                        .load(cLogo)
                        .into(iv_img);
            }

            ImageView iv_close = (ImageView) dialog.findViewById(R.id.iv_close);
            iv_close.setOnClickListener(view -> dialog.dismiss());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
