/*
 * Collects a wallet address, a label and a wallet type, sends them to a server address book, and
 * mirrors the result into the local MellevikDbHelper tables and to other screens. onCreate reads
 * the launch extras into fields before init binds the views and prefills them. The Save click
 * checks the inputs and uses local lookups to choose saveAddressBook (create) or editAddressBook
 * (update), which hand off to each other depending on whether a server id (webId) is stored. Both
 * can go through getNodeAPIAuth to refresh a stored preference and retry. Replies end in the
 * token-expire dialog and login, or in a confirmation dialog whose button closes the screen.
 */
package com.mellevik.org.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.mellevik.org.LoginActivity;
import com.mellevik.org.R;
import com.mellevik.org.SignInMellevikAccount;
import com.mellevik.org.activity.AddressCryptoActivity;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.dialog.OrangeDialog;
import com.mellevik.org.dialog.TokenExpireDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.model.AddresBook;
import com.mellevik.org.model.Currency;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.model.Transaction;
import com.mellevik.org.qrcodescanner.ScannerActivity;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the click listener for the save button, the QR-scan row, the home row and the
 * wallet-type row, all dispatched from onClick by view id.
 */
public class SaveAddressBookActivity extends AppCompatActivity implements View.OnClickListener, ExtrasKey {
    private Context mContext;
    private Typeface mRegular, msemibold, mmedium;
    private EditText ed_address, ed_tag;
    private TextView tv_type, tv_wallet_add, tv_save, tv_wallet_tag;
    private OrangeDialog orangeDialog;
    private Dialog cnfmDialog;
    /**
     * Set only from the "cType" extra, and rebuilt from a picked currency only if it was already
     * non-null; when non-null, successful saves and edits also write a local database row and
     * onStop may add one.
     */
    private CurrencyType currencyType;
    /**
     * evrAddress and name hold prefilled values from extras, while the Save flow reads the edit
     * fields instead. type is paired with the address in every local lookup. walletType is sent as
     * wallet_symbol by edits and by saves without isSuccess, and saves with isSuccess send
     * typesymbol.
     */
    private String evrAddress, type, walletId, cType, name, walletType, typesymbol;
    /**
     * Present only when launched with a "sendAddress" extra; its presence sends the Save click
     * down the update-first branch, and a successful edit renames it and returns it as the result.
     */
    private Transaction sendAddress;
    private MellevikDbHelper dbHelper;
    /**
     * Returned unchanged in the edit result next to sendAddress.
     */
    private int pos;
    /**
     * isFromShortcut follows only the presence of the "isFromShortcut" key; isFromAdd is set by a
     * "walletId" extra and makes successful replies finish with the addresBook field as the
     * activity result.
     */
    private boolean isFromEdit, isSuccess, isFromShortcut, isFromAdd;
    /**
     * Entry passed as "addressBook"; its webId is the server id used when isFromEdit is set, and
     * successful edits copy the new wallet id, label and address into it.
     */
    private AddresBook addresBook;
    /**
     * Set by the wallet-type picker result; when non-null it supplies walletId to both requests,
     * replaces type on Save, and is the fallback source for the returned entry when currencyType
     * is null.
     */
    private Currency currency;
    /**
     * Progress dialog shared by both requests; showProgress replaces it and dismissProgress clears
     * it, so at most one is referenced at a time.
     */
    private TransparentProgressDialog dialog;
    private LinearLayout ll_qrcode;
    TextInputLayout ti_layout, ti_edtag;
    private TokenExpireDialog tokenExpireDialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.disableScreenshot(this);
        setContentView(R.layout.activity_save_address);
        // Any exception here is only logged, leaving the screen as far as setup got.
        try {
            mContext = this;
            msemibold = Util.getSemiBold(mContext);
            mRegular = Util.getRegular(mContext);
            mmedium = Util.getMedium(mContext);
            // getExtras must run before init, because init prefills the views from the fields that
            // getExtras fills.
            getExtras();
            Util.setLocale(mContext);
            init();

            // A shortcut launch without the "isProfile" preference set to true starts the sign-in
            // screen in a cleared task; this screen's own setup has already run by then.
            if (isFromShortcut) {
                if (!Util.getBooleanValuePreferences(SaveAddressBookActivity.this, "isProfile")) {
                    Intent intent = new Intent(mContext, SignInMellevikAccount.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mContext.startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keys are read in a fixed order and later ones overwrite earlier ones. Example: with both
     * "sendAddress" and "evrAddress" present, the "evrAddress" string wins. With "cType",
     * "walletId" and "addressBook" all present, walletId and cType end up from the address-book
     * entry, while type comes from the "walletType" string.
     */
    private void getExtras() {
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // Only the key's presence counts; its value is not read.
                if (bundle.containsKey("isFromShortcut")) {
                    isFromShortcut = true;
                }
                if (bundle.containsKey("sendAddress")) {
                    sendAddress = bundle.getParcelable("sendAddress");
                    if (sendAddress != null) {
                        evrAddress = sendAddress.getEvrAddress();
                        name = sendAddress.getName();
                    }
                }
                if (bundle.containsKey("evrAddress")) {
                    evrAddress = bundle.getString("evrAddress");
                }
                if (bundle.containsKey("pos")) {
                    pos = bundle.getInt("pos");
                }
                if (bundle.containsKey("isEdit")) {
                    isFromEdit = bundle.getBoolean("isEdit");
                }
                if (bundle.containsKey("isSuccess")) {
                    isSuccess = bundle.getBoolean("isSuccess");
                }
                if (bundle.containsKey("type")) {
                    type = bundle.getString("type");
                }
                if (bundle.containsKey("typesymbol")) {
                    typesymbol = bundle.getString("typesymbol");
                }
                if (bundle.containsKey("walletType")) {
                    walletType = bundle.getString("walletType");
                }
                if (bundle.containsKey("cType")) {
                    currencyType = bundle.getParcelable("cType");
                    if (currencyType != null) {
                        walletId = currencyType.getWalletId();
                        cType = currencyType.getName();
                        type = currencyType.getType();
                    }
                }
                // Also overwrites type with the "walletType" string, the same value already stored
                // in walletType above.
                if (bundle.containsKey("walletId")) {
                    isFromAdd = true;
                    walletId = bundle.getString("walletId");
                    cType = bundle.getString("walletName");
                    type = bundle.getString("walletType");
                }
                // Takes the address, wallet name and wallet id from the entry but leaves type as
                // the earlier keys set it.
                if (bundle.containsKey("addressBook")) {
                    addresBook = bundle.getParcelable("addressBook");
                    if (addresBook != null) {
                        evrAddress = addresBook.getEvrAddress();
                        cType = addresBook.getWalletName();
                        walletId = addresBook.getWalletId();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the views, sets fonts and hints, and prefills from the extras; an exception stops the
     * remaining setup and is only logged.
     */
    private void init() {
        try {
            // The database helper comes from getInstance; onClick, both requests and onStop read
            // from it.
            dbHelper = MellevikDbHelper.getInstance(mContext);
            findViewById(R.id.ll_home).setOnClickListener(this);
            TextView tv_title = findViewById(R.id.tv_title);
            tv_title.setText(Util.getStringResourceByName(mContext, R.string.adressbook));
            tv_title.setTypeface(msemibold);
            tv_wallet_add = findViewById(R.id.tv_wallet_add);
            tv_wallet_add.setTypeface(mRegular);

            tv_wallet_tag = findViewById(R.id.tv_wallet_tag);
            tv_wallet_tag.setTypeface(mRegular);

            ed_address = findViewById(R.id.ed_address);
            ti_layout = findViewById(R.id.ti_layout);
            ti_edtag = findViewById(R.id.ti_edtag);
            ed_address.setTypeface(mRegular);
            ti_edtag.setHint(getResources().getString(R.string.wallet_tag));

            ti_layout.setHint(getResources().getString(R.string.wallet_add));
            ed_tag = findViewById(R.id.ed_tag);
            ed_tag.setTypeface(mRegular);
            ed_tag.setSingleLine(true);
            tv_save = findViewById(R.id.tv_save);
            tv_save.setTypeface(msemibold);
            tv_save.setOnClickListener(this);
            tv_save.setText(getResources().getString(R.string.add_book));
            tv_type = findViewById(R.id.tv_type);
            tv_type.setTypeface(mRegular);
            tv_type.setHint(getResources().getString(R.string.select_wallet));
            LinearLayout ll_type = findViewById(R.id.ll_type);
            ll_type.setOnClickListener(this);

            ll_qrcode = findViewById(R.id.ll_qrcode);
            ll_qrcode.setVisibility(View.VISIBLE);
            ll_qrcode.setOnClickListener(this);

            // The address field gets only the emoji filter, while the tag field is also capped at
            // 25 characters. setFilters replaces any filters given in the layout.
            try {
                InputFilter EMOJI_FILTER = Util.getEditTextFilterEmoji();
                ed_address.setFilters(new InputFilter[]{EMOJI_FILTER});
                ed_tag.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25), EMOJI_FILTER});
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The wallet-type row is made visible only when isSuccess is set; otherwise it keeps
            // its layout visibility.
            if (isSuccess) {
                ll_type.setVisibility(View.VISIBLE);
            }

            if (cType != null && !TextUtils.isEmpty(cType)) {
                tv_type.setText(cType);
            }

            // A prefilled address locks the address field and moves focus to the tag, so only the
            // label can be typed; the QR row stays active, and a scan result still replaces the
            // address text.
            if (evrAddress != null && !TextUtils.isEmpty(evrAddress)) {
                ed_address.setText(evrAddress);
                ed_address.setEnabled(false);
                ed_tag.requestFocus();
            }

            // Puts the cursor at the end of the prefilled label.
            if (name != null && !TextUtils.isEmpty(name)) {
                ed_tag.setText(name);
                ed_tag.setSelection(name.length());
            }

            if (isFromAdd) {
                if (cType != null && !TextUtils.isEmpty(cType)) {
                    tv_type.setText(cType);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches by view id; the scanner and the wallet picker are started for results with
     * request codes 111 and 11, which onActivityResult reads back.
     */
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.tv_save:
                    // A picked currency's getCurrency value replaces type before the local lookups
                    // below, although onActivityResult had set type from getCountry.
                    if (currency != null)
                        type = currency.getCurrency();
                    // These locals shadow the evrAddress and name fields, which stay as read from
                    // the extras.
                    String evrAddress = ed_address.getText().toString().trim();
                    String wallet_type = tv_type.getText().toString().trim();

                    String name = ed_tag.getText().toString().trim();
                    // Checks run in order: address, then tag, then wallet type, with the last one
                    // skipped when isSuccess is set. The first empty value shows a toast, and
                    // nothing is sent.
                    if (TextUtils.isEmpty(evrAddress)) {
                        Util.showToast(mContext, Util.getStringResourceByName(mContext, R.string.plz_walletaddress));
                    } else if (TextUtils.isEmpty(name)) {
                        Util.showToast(mContext, Util.getStringResourceByName(mContext, R.string.plz_wallet_tag));
                    } else if (!isSuccess && TextUtils.isEmpty(wallet_type)) {
                        Util.showToast(mContext, Util.getStringResourceByName(mContext, R.string.plz_wallet_type));
                    } else if (sendAddress != null) {
                        if (!dbHelper.isAddressNameExists(evrAddress, type)) {
                            if (isFromEdit) {
                                editAddressBook(true);
                            } else {
                                saveAddressBook();
                            }
                        } else {
                            editAddressBook(true);
                        }
                    } else {
                        // Without sendAddress, an address unknown locally for this type is
                        // created. A known address whose name lookup finds nothing is updated with
                        // isEdit false. A fully matching one only shows the add_already message in
                        // the confirmation dialog, whose button still closes the screen.
                        if (!dbHelper.isAddressExists(evrAddress, type)) {
                            saveAddressBook();
                        } else if (!dbHelper.isAddressNameExists(evrAddress, type)) {
                            if (!TextUtils.isEmpty(name))
                                editAddressBook(false);
                        } else {
                            String msg = Util.getStringResourceByName(mContext, R.string.add_already);
                            showDialog(msg);
                        }
                    }
                    break;
                case R.id.ll_qrcode:
                    Intent i = new Intent(mContext, ScannerActivity.class);
                    startActivityForResult(i, 111);
                    break;
                case R.id.ll_home:
                    finish();
                    break;
                case R.id.ll_type:
                    Intent intent = new Intent(mContext, AddressCryptoActivity.class);
                    startActivityForResult(intent, 11);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses orangeDialog if it is showing and drops the reference, so a second call does
     * nothing.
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
     * Replaces any open cnfmDialog with a new one showing msg. Back and outside touches cannot
     * cancel it, so its confirm button is the only way out, and that button also closes this
     * screen. A second call right after the first, as in a successful save, replaces the first
     * message with the second.
     */
    private void showDialog(String msg) {
        try {
            dismissDialog();
            cnfmDialog = new Dialog(mContext);
            cnfmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            cnfmDialog.setContentView(R.layout.pop_app_alert);
            // The window width matches the parent, and the transparent background leaves the
            // layout's own background visible.
            cnfmDialog.getWindow().getAttributes().width = LinearLayout.LayoutParams.MATCH_PARENT;
            cnfmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            cnfmDialog.show();
            cnfmDialog.setCanceledOnTouchOutside(false);
            cnfmDialog.setCancelable(false);

            // The image and the tv_evr_alert view of the shared layout are hidden, leaving only
            // the message and the button.
            ImageView iv_img = cnfmDialog.findViewById(R.id.iv_img);
            iv_img.setVisibility(View.GONE);

            TextView tv_evr_alert = cnfmDialog.findViewById(R.id.tv_evr_alert);
            tv_evr_alert.setVisibility(View.GONE);

            TextView txt_alert_msg = cnfmDialog.findViewById(R.id.txt_alert_msg);
            txt_alert_msg.setTypeface(mRegular);
            txt_alert_msg.setText(msg);

            TextView btn_confirm = cnfmDialog.findViewById(R.id.btn_confirm);
            btn_confirm.setTypeface(mRegular);
            btn_confirm.setOnClickListener(v -> {
                try {
                    dismissDialog();
                    String name = ed_tag.getText().toString();
                    // A non-empty tag is copied into sendAddress and broadcast as "name" on
                    // "com.mellevik.org.fragment.Barcode" before the screen closes.
                    if (!TextUtils.isEmpty(name)) {
                        if (sendAddress != null) {
                            sendAddress.setName(name);
                        }
                        Intent intent = new Intent("com.mellevik.org.fragment.Barcode");
                        intent.putExtra("name", name);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    }
                    // A normal launch just closes; a shortcut launch first opens
                    // AddressBookActivity with "isFromShortcut" set to "1".
                    if (!isFromShortcut) {
                        finish();
                    } else {
                        Intent intent = new Intent(mContext, AddressBookActivity.class);
                        intent.putExtra("isFromShortcut", "1");
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both dialogs are dismissed here, so none stays attached to the finished activity's window.
     */
    protected void onDestroy() {
        super.onDestroy();
        try {
            dismissDialog();
            dismissOrangeDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        try {
            // Request 11 is the wallet picker and 111 the QR scanner; other codes and non-OK
            // results are ignored.
            if (requestCode == 11 && resultCode == RESULT_OK) {
                // A picker result with no data leaves the current wallet choice.
                if (intent == null) return;
                currency = intent.getParcelableExtra("currency");
                if (currency != null) {
                    walletId = currency.getWalletId();
                    // Both cType and type take the currency's getCountry value, which also becomes
                    // the shown wallet type.
                    cType = currency.getCountry();
                    type = currency.getCountry();
                    tv_type.setText(currency.getCountry());
                    // currencyType is rebuilt only if one came in with the "cType" extra;
                    // otherwise it stays null, and a later save returns the entry as the activity
                    // result instead of storing it.
                    if (currencyType != null) {
                        currencyType = new CurrencyType();
                        currencyType.setWalletId(walletId);
                        currencyType.setName(cType);
                        currencyType.setType(type);
                        currencyType.setIsERC20(currency.getIsERC20());
                    }
                    // walletType follows type, so the next request sends the picked value as
                    // wallet_symbol.
                    walletType = type;
                }
            } else if (requestCode == 111 && resultCode == RESULT_OK) {
                // The scanned text replaces the address field even when a prefilled address locked
                // it.
                String barcode = intent.getStringExtra("barcode");
                ed_address.setText(barcode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the entry on the server, or hands off to editAddressBook when a server id already
     * exists. Every handled reply path ends in dismissProgress, and most end in a cnfmDialog.
     */
    private void saveAddressBook() {
        try {
            String userId = Util.getValuePreferences(mContext, "userId");
            String API_AUTH = Util.getValuePreferences(mContext, "nodeApiAuth");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");
            String evrAddress = ed_address.getText().toString().trim();
            if (currency != null)
                walletId = currency.getWalletId();

            String currency_type = tv_type.getText().toString();
            String name = ed_tag.getText().toString().trim();
            String req_url = "save_address_book_mobile";
            String webId;
            // When editing, the server id comes from the passed entry; otherwise it is looked up
            // in the local table by address and type.
            if (isFromEdit) {
                webId = addresBook.getWebId();
            } else {
                webId = dbHelper.getAddressColumn("webId", evrAddress, type);
            }

            // editAddressBook computes webId the same way and calls back here only when it is
            // empty, so for one state the hand-off goes in one direction and the two do not call
            // each other in a loop.
            if (webId != null && !TextUtils.isEmpty(webId)) {
                editAddressBook(isFromEdit);
            } else {
                // Shown before the request; the callbacks below dismiss it.
                showProgress(getString(R.string.pleasewait));
                Map<String, String> params = new HashMap<>();
                params.put("platform", "android");
                params.put("address", evrAddress);
                params.put("label", name);
                // With isSuccess set, the symbol comes from the "typesymbol" extra; otherwise it
                // comes from walletType, which the picker also sets.
                if (isSuccess) {
                    params.put("wallet_symbol", typesymbol);
                } else {
                    params.put("wallet_symbol", walletType);
                }

                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                // The header joins the stored token type and token with a space; for example,
                // "Bearer" and "abc" give "Bearer abc".
                headers.put("Authorization", tokenType + " " + token);

                Util.showLog("saveAddressparams" + params.toString());
                new CallRequest(mContext, req_url, headers, params, null, new NetworkCallback() {
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            Util.showLog("saveAddressSucc " + jsonObject.toString());
                            // An empty reply skips all handling and only closes the progress
                            // dialog. getString throws when "status" or "Result" is missing, which
                            // lands in the catch and shows the unabletosave message.
                            if (jsonObject.length() > 0) {
                                String status = jsonObject.getString("status");
                                String result = jsonObject.getString("Result");
                                if (status != null && status.equalsIgnoreCase("Success")) {
                                    if (result != null && !TextUtils.isEmpty(result)) {
                                        // Whatever shows here is replaced by the success message
                                        // below.
                                        showDialog(result);
                                    }
                                    // A success reply must carry "address_id"; without it the
                                    // catch shows the unabletosave message instead.
                                    String address_id = jsonObject.getString("address_id");
                                    // The local copy and the "com.mellevik.org.fragment.addressbook"
                                    // broadcast happen only when currencyType is known. With only
                                    // a picked currency, the entry is returned as the activity
                                    // result and not written to the database here.
                                    if (currencyType != null) {
                                        AddresBook addresBook = new AddresBook(address_id, evrAddress, currencyType.getWalletId(), name);
                                        addresBook.setWalletType(type);
                                        addresBook.setWalletName(currencyType.getName());
                                        addresBook.setWallet(true);
                                        addresBook.setIsMobile(1);
                                        addresBook.setIsERC20(currencyType.getIsERC20());
                                        dbHelper.insertorUpdateAddressBook(addresBook);

                                        Intent intent = new Intent("com.mellevik.org.fragment.addressbook");
                                        intent.putExtra("addresBook", addresBook);
                                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                                    } else if (currency != null) {
                                        AddresBook addresBook = new AddresBook(address_id, evrAddress, currency.getWalletId(), name);
                                        addresBook.setWalletType(type);
                                        addresBook.setWalletName(currency.getCountry());
                                        addresBook.setWallet(true);
                                        addresBook.setIsMobile(1);
                                        addresBook.setIsERC20(currency.getIsERC20());
                                        Intent intent = new Intent();
                                        intent.putExtra("addresBook", addresBook);
                                        setResult(RESULT_OK, intent);
                                    }
                                    // This result replaces any set above. It carries the
                                    // addresBook field from the extras, not the entries built
                                    // above, whose variables exist only inside their own blocks;
                                    // without an "addressBook" extra the value is null.
                                    if (isFromAdd) {
                                        Intent intent = new Intent();
                                        intent.putExtra("addresBook", addresBook);
                                        setResult(RESULT_OK, intent);
                                    }
                                    // Replaces the result dialog shown above, since showDialog
                                    // closes the previous one first.
                                    String succ_msg = Util.getStringResourceByName(mContext, R.string.new_address_book);
                                    showDialog(succ_msg);
                                } else {
                                    if (result != null && !TextUtils.isEmpty(result)) {
                                        // Failure replies are matched case-insensitively.
                                        // "Unauthenticated." opens the token-expire dialog,
                                        // "Session Expired" refreshes the stored nodeApiAuth and
                                        // retries this save, and any other text is shown in a
                                        // dialog.
                                        if (result.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        } else {
                                            if (result.equalsIgnoreCase("Session Expired")) {
                                                //get New NodeApiAuth Token
                                                getNodeAPIAuth(false, false);
                                            } else {
                                                // A failure reply that still has a non-empty "id" is
                                                // stored locally and broadcast like a success when
                                                // currencyType is known, and then its text is shown.
                                                if (jsonObject.has("id")) {
                                                    String id = jsonObject.getString("id");
                                                    if (id != null && !TextUtils.isEmpty(id)) {
                                                        if (currencyType != null) {
                                                            AddresBook addresBook = new AddresBook(id, evrAddress, currencyType.getWalletId(), name);
                                                            addresBook.setWalletType(type);
                                                            addresBook.setWalletName(currencyType.getName());
                                                            addresBook.setWallet(true);
                                                            addresBook.setIsMobile(1);
                                                            addresBook.setIsERC20(currencyType.getIsERC20());
                                                            dbHelper.insertorUpdateAddressBook(addresBook);
                                                            Intent intent = new Intent("com.mellevik.org.fragment.addressbook");
                                                            intent.putExtra("addresBook", addresBook);
                                                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                                                        }
                                                        showDialog(result);
                                                    } else {
                                                        showDialog(result);
                                                    }
                                                } else {
                                                    showDialog(result);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Also runs after a refresh has started; the retried request shows its
                            // own progress dialog.
                            dismissProgress();
                        } catch (Exception e) {
                            e.printStackTrace();
                            dismissProgress();
                            // Any exception while reading the reply, such as a missing key, ends
                            // with the unabletosave message.
                            showDialog(Util.getStringResourceByName(mContext, R.string.unabletosave));
                        }
                    }

                    // Only an error body whose "error" value equals "Unauthenticated." leads
                    // anywhere, or its "message" value when there is no "error" key. Every other
                    // failure just closes the progress dialog without a message or a retry.
                    public void onFailure(VolleyError error) {
                        try {
                            Util.showLog("rNodeApi eror " + error.toString());
                            if (error.networkResponse != null && error.networkResponse.data != null) {
                                // The raw body is decoded with the platform default charset and
                                // wrapped in a VolleyError, so getMessage returns it as text for
                                // JSON parsing. A non-JSON body throws into the catch.
                                VolleyError errorObj = new VolleyError(new String(error.networkResponse.data));
                                if (errorObj.getMessage() != null) {
                                    JSONObject jsonErrorObject = new JSONObject(errorObj.getMessage());
                                    if (jsonErrorObject.length() > 0) {
                                        Util.showLog("eror " + jsonErrorObject.toString());
                                        if (jsonErrorObject.has("error")) {
                                            String Err = jsonErrorObject.getString("error");
                                            if (Err != null && !TextUtils.isEmpty(Err)) {
                                                if (Err.equalsIgnoreCase("Unauthenticated.")) {
                                                    showTokenExpireDialog();
                                                }
                                            }
                                        } else if (jsonErrorObject.has("message")) {
                                            String Err = jsonErrorObject.getString("message");
                                            if (Err != null && !TextUtils.isEmpty(Err)) {
                                                if (Err.equalsIgnoreCase("Unauthenticated.")) {
                                                    showTokenExpireDialog();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            dismissProgress();
                        } catch (Exception event) {
                            event.printStackTrace();
                            dismissProgress();
                        }
                    }

                    // This callback hook is empty; the activity's own showProgress(String) drives
                    // the progress dialog.
                    public void showProgress() {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any open token dialog. Its success callback clears "isProfile", stores "twofa"
     * under "verify_email", reapplies the language and opens the login screen in a cleared task.
     * Its failure callback does nothing.
     */
    private void showTokenExpireDialog() {
        dismissTokenExpireDialog();
        tokenExpireDialog = new TokenExpireDialog(mContext, "", new DialogCallback() {

            @Override
            public void onSuccess(String message) {
                Util.saveBooleanValueInPrefrences(mContext, "isProfile", false);
                Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
                Util.setLang(mContext);
                Intent intent = new Intent(mContext, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure() {

            }
        });
        tokenExpireDialog.show();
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
     * Closes any earlier progress dialog first, so only one is referenced and later dismissed.
     */
    private void showProgress(String msg) {
        dismissProgress();
        dialog = new TransparentProgressDialog(mContext, msg, true);
        dialog.show();
    }

    private void dismissProgress() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    /**
     * Requests a fresh nodeApiAuth value for the stored user and saves it to preferences, then
     * retries. It calls editAddressBook(isEdit) when isUpdate is true and saveAddressBook
     * otherwise. The save flow passes (false, false), while the edit flow passes (true, isEdit).
     * An edit started with isEdit false therefore retries through saveAddressBook, which hands
     * back to editAddressBook(isFromEdit) when a server id is found.
     */
    private void getNodeAPIAuth(boolean isEdit, boolean isUpdate) {
        try {
            String userId = Util.getValuePreferences(mContext, "userId");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");

            Map<String, String> params = new HashMap<>();
            params.put("user_id", userId);
            params.put("app_name", "MELLEVIK");

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokenType + " " + token);
            Util.showLog("rNodeApi req " + params.toString());

            String req_url = "requestForNodeApiAuth";
            new CallRequest(mContext, req_url, headers, params, null, new NetworkCallback() {
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        Util.showLog("rNodeApi suce " + jsonObject.toString());
                        if (jsonObject.length() > 0) {
                            String status = jsonObject.getString("status");
                            if (status != null && status.equalsIgnoreCase("Success")) {
                                String API_AUTH = jsonObject.getString("nodeApiAuth");
                                Util.saveValueInPrefrences(mContext, "nodeApiAuth", API_AUTH);
                                if (isUpdate) {
                                    editAddressBook(isEdit);
                                } else {
                                    saveAddressBook();
                                }
                                // Returning skips the dismissProgress below, because the retried
                                // request manages its own progress dialog.
                                return;
                            }
                        }
                        // A non-success status or an empty reply stops here with no retry and no
                        // message.
                        dismissProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Same error handling as the save request: only "Unauthenticated." in "error", or
                // in "message" when there is no "error" key, opens the token-expire dialog.
                public void onFailure(VolleyError error) {
                    try {
                        Util.showLog("rNodeApi eror " + error.toString());
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError errorObj = new VolleyError(new String(error.networkResponse.data));
                            if (errorObj.getMessage() != null) {
                                JSONObject jsonErrorObject = new JSONObject(errorObj.getMessage());
                                if (jsonErrorObject.length() > 0) {
                                    Util.showLog("eror " + jsonErrorObject.toString());
                                    if (jsonErrorObject.has("error")) {
                                        String Err = jsonErrorObject.getString("error");
                                        if (Err != null && !TextUtils.isEmpty(Err)) {
                                            if (Err.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                            }
                                        }
                                    } else if (jsonErrorObject.has("message")) {
                                        String Err = jsonErrorObject.getString("message");
                                        if (Err != null && !TextUtils.isEmpty(Err)) {
                                            if (Err.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        dismissProgress();
                    } catch (Exception event) {
                        event.printStackTrace();
                        dismissProgress();
                    }
                }

                public void showProgress() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates an existing server entry, or hands off to saveAddressBook when no server id is
     * known. isEdit selects the result: the renamed sendAddress with pos, or the updated
     * addresBook entry.
     */
    private void editAddressBook(boolean isEdit) {
        try {
            String userId = Util.getValuePreferences(mContext, "userId");
            String API_AUTH = Util.getValuePreferences(mContext, "nodeApiAuth");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");
            String evrAddress = ed_address.getText().toString().trim();
            if (currency != null)
                walletId = currency.getWalletId();
            String name = ed_tag.getText().toString().trim();
            String req_url = "update_address_book_mobile";

            String webId;
            // Uses the same server-id lookup as saveAddressBook.
            if (isFromEdit) {
                webId = addresBook.getWebId();
            } else {
                webId = dbHelper.getAddressColumn("webId", evrAddress, type);
            }

            if (webId == null || TextUtils.isEmpty(webId)) {
                saveAddressBook();
            } else {
                showProgress(getString(R.string.pleasewait));
                Map<String, String> params = new HashMap<>();
                params.put("platform", "android");
                params.put("addressBook_id", webId);
                // The request sends the raw field text, while the stored and returned entry uses
                // the trimmed locals; for example, the label " Home " is sent as " Home " but
                // stored as "Home".
                params.put("label", ed_tag.getText().toString());
                params.put("address", ed_address.getText().toString());
                // Unlike the save request, there is no isSuccess branch here: wallet_symbol is
                // always walletType.
                params.put("wallet_symbol", walletType);
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", tokenType + " " + token);

                Util.showLog("editAddressparams" + params.toString());
                new CallRequest(mContext, req_url, headers, params, null, new NetworkCallback() {
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            Util.showLog("editAddressSucc " + jsonObject.toString());
                            if (jsonObject != null && jsonObject.length() > 0) {
                                String status = jsonObject.getString("status");
                                String result = jsonObject.getString("Result");
                                if (status != null && status.equalsIgnoreCase("Success")) {
                                    // Shown only when the reply has a non-empty "Result"; with an
                                    // empty one no dialog appears, and this dialog's button is
                                    // what closes the screen.
                                    if (result != null && !TextUtils.isEmpty(result)) {
                                        showDialog(result);
                                    }

                                    // The local row is written with an empty server id and the
                                    // current walletId.
                                    if (currencyType != null) {
                                        AddresBook addresBook = new AddresBook("", evrAddress, walletId, name);
                                        addresBook.setWalletType(type);
                                        addresBook.setWalletName(currencyType.getName());
                                        addresBook.setWallet(true);
                                        addresBook.setIsMobile(1);
                                        addresBook.setIsERC20(currencyType.getIsERC20());
                                        dbHelper.insertorUpdateAddressBook(addresBook);
                                    }

                                    // On an edit without currencyType, the local row matched by
                                    // sendAddress's server id and the address gets the new label
                                    // in the "userwalletname" column. The result carries
                                    // sendAddress and pos. The broadcast carries the updated
                                    // addresBook entry, or no extra when it is null.
                                    if (isEdit) {
                                        if (sendAddress != null)
                                            sendAddress.setName(name);
                                        if (currencyType == null) {
                                            if (sendAddress != null && !TextUtils.isEmpty(name)) {
                                                dbHelper.updateAddressBookColumn("userwalletname", name, sendAddress.getWebId(), evrAddress);
                                            }
                                        }
                                        Intent intent = new Intent();
                                        intent.putExtra("sendAddress", sendAddress);
                                        intent.putExtra("pos", pos);
                                        setResult(RESULT_OK, intent);

                                        Intent intent1 = new Intent("com.mellevik.org.fragment.addressbook");
                                        if (addresBook != null) {
                                            addresBook.setWalletId(walletId);
                                            addresBook.setName(name);
                                            addresBook.setEvrAddress(evrAddress);
                                            intent1.putExtra("addresBook", addresBook);
                                        }
                                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent1);
                                    } else {
                                        Intent intent = new Intent();
                                        if (addresBook != null) {
                                            addresBook.setWalletId(walletId);
                                            addresBook.setName(name);
                                            addresBook.setEvrAddress(evrAddress);
                                            intent.putExtra("addresBook", addresBook);
                                        }
                                        setResult(RESULT_OK, intent);
                                    }
                                    // Replaces the result set above with the addresBook field as
                                    // it stands after the updates.
                                    if (isFromAdd) {
                                        Intent intent = new Intent();
                                        intent.putExtra("addresBook", addresBook);
                                        setResult(RESULT_OK, intent);
                                    }
                                } else {
                                    if (result != null && !TextUtils.isEmpty(result)) {
                                        if (result.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        } else {
                                            // Retries through getNodeAPIAuth with isUpdate equal
                                            // to isEdit, so an update with isEdit false comes back
                                            // through saveAddressBook.
                                            if (result.equalsIgnoreCase("Session Expired")) {
                                                //get New NodeApiAuth Token
                                                getNodeAPIAuth(true, isEdit);
                                            } else {
                                                showDialog(result);
                                            }
                                        }
                                    }
                                }
                            }
                            dismissProgress();
                        } catch (Exception e) {
                            e.printStackTrace();
                            dismissProgress();
                            // Any exception while reading the reply ends with the unabletosave
                            // message.
                            showDialog(Util.getStringResourceByName(mContext, R.string.unabletosave));
                        }
                    }

                    public void onFailure(VolleyError error) {
                        try {
                            Util.showLog("rNodeApi eror " + error.toString());
                            if (error.networkResponse != null && error.networkResponse.data != null) {
                                VolleyError errorObj = new VolleyError(new String(error.networkResponse.data));
                                if (errorObj.getMessage() != null) {
                                    JSONObject jsonErrorObject = new JSONObject(errorObj.getMessage());
                                    if (jsonErrorObject.length() > 0) {
                                        Util.showLog("eror " + jsonErrorObject.toString());
                                        if (jsonErrorObject.has("error")) {
                                            String Err = jsonErrorObject.getString("error");
                                            if (Err != null && !TextUtils.isEmpty(Err)) {
                                                if (Err.equalsIgnoreCase("Unauthenticated.")) {
                                                    showTokenExpireDialog();
                                                }
                                            }
                                        } else if (jsonErrorObject.has("message")) {
                                            String Err = jsonErrorObject.getString("message");
                                            if (Err != null && !TextUtils.isEmpty(Err)) {
                                                if (Err.equalsIgnoreCase("Unauthenticated.")) {
                                                    showTokenExpireDialog();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            dismissProgress();
                        } catch (Exception event) {
                            event.printStackTrace();
                            dismissProgress();
                        }
                    }

                    public void showProgress() {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses cnfmDialog if it is showing and drops it; showDialog and onDestroy call this, so
     * only one confirmation dialog is referenced.
     */
    private void dismissDialog() {
        try {
            if (cnfmDialog != null) {
                if (cnfmDialog.isShowing()) {
                    cnfmDialog.dismiss();
                }
                cnfmDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every stop, including when the picker or scanner opens. With isSuccess set and an
     * address from the extras, it stores a placeholder row with an empty server id and label. It
     * does so only when currencyType is known and the local table has no row for that address and
     * type.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (isSuccess && evrAddress != null) {
                if (dbHelper != null) {
                    if (!dbHelper.isAddressExists(evrAddress, type)) {
                        if (currencyType != null) {
                            AddresBook addresBook = new AddresBook("", evrAddress, currencyType.getWalletId(), "");
                            addresBook.setWalletType(type);
                            addresBook.setWalletName(currencyType.getName());
                            addresBook.setWallet(true);
                            addresBook.setIsMobile(1);
                            addresBook.setIsERC20(currencyType.getIsERC20());
                            dbHelper.insertorUpdateAddressBook(addresBook);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties both fields and the wallet-type text, then moves focus back to the address field.
     */
    private void clearAllData() {
        try {
            ed_address.setText("");
            ed_tag.setText("");
            tv_type.setText("");
            ed_address.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
