/*
 * Shows what a selected draw item costs in a chosen crypto currency and hands the payment to a PIN
 * or fingerprint activity. On creation it reads the item from the fragment arguments, asks the
 * server for the wallets that can pay the fiat total, turns the reply into CryptoCurrency objects
 * for the adapter, and preselects the first one; later picks come back through updatePaymentMode.
 * The user chooses to subscribe for themselves or for a friend, and a friend's email must be
 * checked by the server before the proceed button reappears. Every request reads its credentials
 * and session id from preferences, and a "Session Expired" reply runs getNodeAPIAuth, which stores
 * a new session id and repeats the wallet request. When the payment activity returns Success true,
 * the host activity switches to tab 3.
 */
package com.mellevik.org.luxdraws;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.mellevik.org.MellevikApplication;
import com.mellevik.org.LoginActivity;
import com.mellevik.org.R;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.dialog.TokenExpireDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.interfaces.PaymentInterfaceListener;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentFragment extends Fragment implements View.OnClickListener, ExtrasKey, PaymentInterfaceListener {
    /**
     * Built in init with the list that is empty at that point; parseJsonArray later pushes the
     * parsed wallets into it and refreshes it.
     */
    CryptoCurrencyAdapter adapter;
    /**
     * Set by getExtras from the "object" argument; init, getResponse and the payment calls all
     * dereference it, so the fragment needs that argument before onCreateView runs.
     */
    LuxdrawItem selectedlxDrawItem;
    Context mContext;
    private View rootview;
    Button btn_proceed, btn_sub_myfrnd, btn_subscribe_myself, btn_typeproceed;
    TextView tv_count, tv_subCount, tv_fcount, tv_totalcount, tv_crypto, tv_wallet, tv_total, tv_fees, tv_terms, tv_name, tv_mail, tv_mailid, tv_payable, tv_emailid;
    private Typeface mRegular;
    private Typeface mmedium;
    private Typeface mSemibold;
    private TransparentProgressDialog dialog;
    private AppAlertDialog appAlertDialog;
    private TokenExpireDialog tokenExpireDialog;
    RecyclerView recycler;
    /**
     * Fiat total, tickets times ticket price, computed in init; updateCurrencyType and
     * getProceedPayment divide it by the selected crypto rate.
     */
    double total_Value;

    /**
     * isSelf and subscribefrnd are set as a pair by the two subscription buttons and decide which
     * panels proceed_pmt opens; isChecked flips on each checkbox tap; isTransFinger comes from a
     * preference and picks the payment activity in verify.
     */
    boolean isLoaded, subscribefrnd, isChecked, isSelf, isTransFinger;
    EditText et_email;
    LinearLayout ll_frnd, ly_paymentview, ly_desc, ly_type;
    TextView tv_clickVerify;
    /**
     * Stays null until the wallet list is parsed or the adapter reports a pick; verify sends it to
     * the payment activity as "CryptoType".
     */
    CryptoCurrency selectedCurrency;
    /**
     * Request code for the payment activity; onActivityResult ignores results that carry any other
     * code.
     */
    int result_code = 678;

    /**
     * Returns a fragment with no arguments, so the caller must add the item under key "object"
     * with setArguments, or onCreateView has no item to price.
     */
    public static PaymentFragment newInstance() {
        return new PaymentFragment();
    }

    /**
     * Handed to the adapter in init; parseJsonArray replaces this reference with a new list, so
     * the adapter only sees the new data through updatedItems.
     */
    ArrayList<CryptoCurrency> currency = new ArrayList<>();
    /**
     * These three hold the friend's details from a successful email check, are reset to null when
     * the user picks self, and travel to the payment activity as the "email", "subscribeType" and
     * "name" extras.
     */
    private String useremail;
    private String subscribeType;
    private String fullName;

    /**
     * The order matters: getExtras must run before getResponse and init, because both read the
     * item, and appAlertDialog must exist before getResponse, whose no-network branch shows it.
     * The wallet request is asynchronous, so its callbacks run after init has bound the views and
     * created the adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Util.showLog("onCreateView");
        rootview = inflater.inflate(R.layout.payment, container, false);
        mContext = getActivity();
        isLoaded = true;
        appAlertDialog = new AppAlertDialog(getActivity());
        getExtras();
        Util.setLocale(mContext);

        getResponse();
        init();
        return rootview;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Handles clicks for every view that registers this fragment as listener; any exception thrown
     * here is printed and the click is dropped.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.proceed:
                    verify();
                    break;
                // Picking self clears any friend details from an earlier email check, so verify
                // then sends null for them, and shows the proceed button at once because no email
                // check is needed.
                case R.id.btn_subscribe_myself:
                    isSelf = true;
                    subscribefrnd = false;
                    subscribeType = null;
                    useremail = null;
                    fullName = null;
                    btn_typeproceed.setVisibility(View.VISIBLE);
                    btn_sub_myfrnd.setBackgroundResource(R.drawable.subscribe_drawable);
                    btn_sub_myfrnd.setTextColor(ContextCompat.getColor(mContext, R.color.purple_dark));
                    btn_subscribe_myself.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    btn_subscribe_myself.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.psigen_tick, 0);
                    btn_subscribe_myself.setBackgroundResource(R.drawable.subscribe_blue_drawable);
                    btn_sub_myfrnd.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    ll_frnd.setVisibility(View.GONE);
                    break;
                // Picking a friend hides the proceed button; it shows again only after
                // sendEmailReq succeeds, so the user cannot go on without a checked email.
                case R.id.btn_subscribe_frnd:
                    isSelf = false;
                    subscribefrnd = true;
                    btn_typeproceed.setVisibility(View.GONE);
                    btn_subscribe_myself.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    btn_subscribe_myself.setBackgroundResource(R.drawable.subscribe_drawable);
                    btn_subscribe_myself.setTextColor(ContextCompat.getColor(mContext, R.color.purple_dark));
                    btn_sub_myfrnd.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    btn_sub_myfrnd.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.psigen_tick, 0);
                    btn_sub_myfrnd.setBackgroundResource(R.drawable.subscribe_blue_drawable);

                    ll_frnd.setVisibility(View.VISIBLE);

                    break;

                // A valid email sends the check and disables the link so it cannot be resent; the
                // text watcher in init turns it back on when the friend's email is edited.
                case R.id.tv_clickVerify:
                    String email = et_email.getText().toString().trim();
                    if (Util.isValidEmail(email)) {
                        sendEmailReq(email);
                        tv_clickVerify.setEnabled(false);
                    } else {
                        et_email.setError(getString(R.string.valid_emailid));
                    }
                    break;
                // Opens the terms page in whatever browser handles ACTION_VIEW for the link.
                case R.id.tv_terms:
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/faq/services/luxdraw"));
                    startActivity(browserIntent);
                    break;
                // Self shows the payment view only, while friend also shows the description panel;
                // with neither flag set, as before either subscription button is tapped, the click
                // does nothing.
                case R.id.proceed_pmt:
                    if (isSelf) {
                        ly_paymentview.setVisibility(View.VISIBLE);
                        ly_type.setVisibility(View.GONE);
                    } else if (subscribefrnd) {
                        ly_desc.setVisibility(View.VISIBLE);
                        ly_type.setVisibility(View.GONE);
                        ly_paymentview.setVisibility(View.VISIBLE);
                    }

                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no network it only shows an alert. Otherwise it picks the fingerprint or six-digit
     * activity from isTransFinger, passes the item, the selected currency and the subscription
     * details, and waits for the result in onActivityResult.
     */
    private void verify() {
        if (!Util.isNetworkAvailable(mContext)) {
            appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.nointernet));
            return;
        }
        try {
            String pinNum = Util.getDecryptValuePreferences(mContext, "sixPin");
            Intent intent = null;
            if (isTransFinger) {
                intent = new Intent(mContext, LuxDrawFingerPayActivity.class);
            } else {
                intent = new Intent(mContext, LuxdrawPaySixdigitActivity.class);
            }
            intent.putExtra("luxdrawItem", selectedlxDrawItem);
            intent.putExtra("CryptoType", selectedCurrency);
            intent.putExtra("subscribeType", subscribeType);
            intent.putExtra("email", useremail);
            intent.putExtra("name", fullName);
            startActivityForResult(intent, result_code);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the item stored under "object"; a missing bundle or key leaves selectedlxDrawItem
     * unchanged, and a failed cast is printed instead of thrown.
     */
    private void getExtras() {
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {

                if (bundle.containsKey("object")) {
                    selectedlxDrawItem = (LuxdrawItem) getArguments().getSerializable("object");
                }
                if (bundle.containsKey("object")) {
                    selectedlxDrawItem = (LuxdrawItem) getArguments().getSerializable("object");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the views, sets their fonts and listeners, works out the fiat total and attaches the
     * currency adapter; it reads selectedlxDrawItem, so getExtras must have run.
     */
    private void init() {
        mSemibold = Util.getSemiBold(mContext);
        mRegular = Util.getRegular(mContext);
        mmedium = Util.getMedium(mContext);

        tv_count = rootview.findViewById(R.id.tv_count);
        tv_count.setTypeface(mSemibold);

        tv_subCount = rootview.findViewById(R.id.tv_subCount);
        tv_subCount.setTypeface(mRegular);

        tv_fcount = rootview.findViewById(R.id.tv_fcount);
        tv_fcount.setTypeface(mRegular);

        recycler = rootview.findViewById(R.id.recyclerView);

        tv_totalcount = rootview.findViewById(R.id.tv_totalcount);

        // For example, 4 tickets at 2.5 give a total_Value of 10.0, which the label shows after
        // the item's currency type and before the fixed "USD" suffix.
        double no_of_tickets = selectedlxDrawItem.getNo_of_Tickets();
        double ticket_price = selectedlxDrawItem.getTicket_price();
        total_Value = no_of_tickets * ticket_price;
        String amount = Util.formatDecimalValue(total_Value);
        tv_subCount.setText(selectedlxDrawItem.getCurrencyType() + " " + amount + " " + "USD");

        btn_proceed = rootview.findViewById(R.id.proceed);
        btn_proceed.setTypeface(mSemibold);
        btn_proceed.setOnClickListener(this);

        ly_type = rootview.findViewById(R.id.ly_type);
        ly_desc = rootview.findViewById(R.id.ly_desc);
        ly_paymentview = rootview.findViewById(R.id.ly_paymentview);
        btn_subscribe_myself = rootview.findViewById(R.id.btn_subscribe_myself);
        btn_subscribe_myself.setTypeface(mRegular);
        btn_subscribe_myself.setOnClickListener(this);

        btn_sub_myfrnd = rootview.findViewById(R.id.btn_subscribe_frnd);
        btn_sub_myfrnd.setTypeface(mRegular);
        btn_sub_myfrnd.setOnClickListener(this);

        btn_typeproceed = rootview.findViewById(R.id.proceed_pmt);
        btn_typeproceed.setTypeface(mRegular);

        ll_frnd = rootview.findViewById(R.id.ll_frnd);

        tv_clickVerify = rootview.findViewById(R.id.tv_clickVerify);
        et_email = rootview.findViewById(R.id.et_email);
        et_email.setTypeface(mRegular);

        tv_name = rootview.findViewById(R.id.tv_name);
        tv_name.setTypeface(mSemibold);


        tv_mail = rootview.findViewById(R.id.tv_mail);
        tv_mail.setTypeface(mSemibold);

        tv_mailid = rootview.findViewById(R.id.tv_mailid);
        tv_mailid.setTypeface(mSemibold);

        tv_payable = rootview.findViewById(R.id.tv_payable);

        tv_emailid = rootview.findViewById(R.id.tv_emailid);
        tv_emailid.setTypeface(mRegular);

        tv_crypto = rootview.findViewById(R.id.tv_crypto);
        tv_crypto.setTypeface(mRegular);

        tv_wallet = rootview.findViewById(R.id.tv_wallet);
        tv_wallet.setTypeface(mRegular);

        tv_total = rootview.findViewById(R.id.tv_total);
        tv_total.setTypeface(mRegular);

        tv_fees = rootview.findViewById(R.id.tv_fees);
        tv_fees.setTypeface(mRegular);

        // The checkbox is a plain image, so its checked state lives only in isChecked, which each
        // tap flips along with the tick or grey image.
        ImageView iv_checkbox = rootview.findViewById(R.id.iv_checkbox);

        iv_checkbox.setOnClickListener(v -> {
            isChecked = !isChecked;
            iv_checkbox.setImageResource(isChecked ? R.drawable.tick_mark_blue : R.drawable.radio_btn_grey);
        });

        tv_terms = rootview.findViewById(R.id.tv_terms);
        tv_terms.setTypeface(mRegular);

        tv_terms.setOnClickListener(this);
        tv_terms.setText(Html.fromHtml(getString(R.string.terms_cond)));
        btn_typeproceed.setOnClickListener(this);
        tv_clickVerify.setOnClickListener(this);
        tv_clickVerify.setTypeface(mRegular);

        tv_payable.setTypeface(mRegular);
        tv_mailid.setTypeface(mRegular);
        // Read once here, so the fingerprint setting in force when the view was created decides
        // the payment activity used in verify.
        isTransFinger = Util.getBooleanValuePreferences(mContext, "fingerTransSetting");

        // The adapter gets this fragment as its PaymentInterfaceListener, so a tapped currency
        // calls updatePaymentMode.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(layoutManager);
        recycler.setHasFixedSize(true);
        adapter = new CryptoCurrencyAdapter(this, currency);
        recycler.setAdapter(adapter);
        // In friend mode, any non-empty edit re-enables the verify link, clears the shown name and
        // hides the proceed button, so the changed address must be checked again; in self mode
        // edits change nothing.
        et_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (et_email.getText().toString().trim().length() > 0 && !isSelf) {
                    tv_clickVerify.setEnabled(true);
                    tv_mailid.setText("");
                    btn_typeproceed.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * Getting the available wallets.
     */
    private void getResponse() {
        // Returns before any progress dialog is shown, so the wallet list simply stays empty
        // without a network.
        if (!Util.isNetworkAvailable(mContext)) {
            appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.nointernet));
            return;
        }
        // Credentials and the session id come from preferences; the Authorization header is the
        // stored token type, a space, then the token.
        String userId = Util.getValuePreferences(mContext, "userId");
        String nodeApiAuth = Util.getValuePreferences(mContext, "nodeApiAuth");
        String authenticationToken = Util.getValuePreferences(mContext, "token");
        String bearerToken = Util.getValuePreferences(mContext, "tokenType");
        // Recomputes the same product as total_Value; the amount goes into the map by string
        // concatenation, so 10.0 is sent as "10.0".
        double no_of_tickets = selectedlxDrawItem.getNo_of_Tickets();
        double ticket_price = selectedlxDrawItem.getTicket_price();
        double amount = no_of_tickets * ticket_price;

        HashMap<String, String> map = new HashMap<>();
        map.put("app_name", "EXAMPLEAPP");
        map.put("platform", "1");
        map.put("amount", amount + "");

        map.put("sessionId", nodeApiAuth);
        HashMap<String, String> mHeaderPart = new HashMap<>();
        mHeaderPart.put("Accept", "application/json");
        mHeaderPart.put("Authorization", bearerToken + " " + authenticationToken);
        // The dialog stays open on the "Session Expired" path while getNodeAPIAuth runs; its
        // repeat of this method calls showProgress again, which replaces the old dialog.
        showProgress(getString(R.string.pleasewait));
        Util.showLog("req " + map.toString());
        new CallRequest(mContext, "luxdrawCryptoPaymentsList", mHeaderPart, map, null, new NetworkCallback() {

            @Override
            public void showProgress() {
            }

            @Override
            public void onSuccess(JSONObject result) {
                try {
                    Util.showLog("suce " + result.toString());
                    // getString throws JSONException when "status" or "Result" is missing, which
                    // the catch below turns into the generic error alert.
                    if (result.length() > 0) {
                        String code = result.getString("status");
                        String message = result.getString("Result");
                        if (code != null && code.equalsIgnoreCase("Success")) {
                            if (message != null && !TextUtils.isEmpty(message)) {
                                dismissProgress();
                                // "Result" is itself a JSON string holding the wallet groups,
                                // which parseJsonArray decodes.
                                parseJsonArray(message);
                            }
                        } else if (message != null && !TextUtils.isEmpty(message)) {
                            // An unauthenticated reply only closes the progress dialog, with no
                            // alert.
                            if (message.equalsIgnoreCase("Unauthenticated.")) {
                                dismissProgress();
                            } else if (message.equalsIgnoreCase("Session Expired")) {
                                // Fetches a new session id; its success path calls getResponse
                                // again, so the wallet list is requested once more.
                                getNodeAPIAuth();
                            } else {
                                dismissProgress();
                                appAlertDialog.show(message);
                            }
                        }
                    }
                } catch (Exception e) {
                    dismissProgress();
                    appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.somethingwent));
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                // The error body is read as JSON: any of three session or token status texts
                // triggers a session refresh, "Unauthenticated." under "error" or "message" ends
                // silently, and any other result, or no body, falls through to the generic alert.
                try {
                    dismissProgress();
                    Util.showLog("addWalletToFavoritesList eror " + error.toString());
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        // Only converts the body bytes to a string so it can be read as the
                        // error's message; new String uses the platform default charset.
                        VolleyError er = new VolleyError(new String(error.networkResponse.data));
                        if (er.getMessage() != null) {
                            JSONObject jsonObject = new JSONObject(er.getMessage());
                            Util.showLog("addWalletToFavoritesList jsonObject " + jsonObject.toString());
                            if (jsonObject.has("status")) {
                                String status = jsonObject.getString("status");
                                if (status != null && status.equalsIgnoreCase("Token Expired")) {
                                    getNodeAPIAuth();
                                    return;
                                } else if (status != null && status.equalsIgnoreCase("Session Expired")) {
                                    getNodeAPIAuth();
                                    return;
                                } else if (status != null && status.equalsIgnoreCase("Invalid Session ID or UserID")) {
                                    getNodeAPIAuth();
                                    return;
                                }
                            } else if (jsonObject.has("error")) {
                                String status = jsonObject.getString("error");
                                if (status != null && !TextUtils.isEmpty(status)) {
                                    if (status.equalsIgnoreCase("Unauthenticated.")) {
                                        return;
                                    }
                                }
                            } else if (jsonObject.has("message")) {
                                String status = jsonObject.getString("message");
                                if (status != null && !TextUtils.isEmpty(status)) {
                                    if (status.equalsIgnoreCase("Unauthenticated.")) {
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    appAlertDialog.show(getString(R.string.somethingwent));
                } catch (Exception e) {
                    // A body that is not valid JSON raises JSONException here, which still gets
                    // the generic alert; other exceptions are only printed.
                    e.printStackTrace();
                    if (e instanceof JSONException) {
                        appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.somethingwent));
                    }
                }
            }
        });
    }

    /**
     * Setting the available wallets value to the local model
     * and notifying the recycler view.
     */
    private void parseJsonArray(String message) {

        // The message is a JSON object whose keys each map to an array of wallet objects. Gson
        // decodes it into plain maps and lists, turning JSON numbers into Double, which is why the
        // numeric fields are cast to Double.
        try {
            currency = new ArrayList<>();
            Gson gson = new Gson();
            HashMap<?, ?> mapJson = gson.fromJson(message, HashMap.class);
            // Groups are read in the HashMap's key order, which is unspecified, so which wallet
            // ends up first, and so preselected, follows that order.
            ArrayList<?> list = new ArrayList<>(mapJson.keySet());
            for (Object data : list) {
                String val = (String) data;
                ArrayList<?> currencyList = (ArrayList<?>) mapJson.get(val);
                for (int i = 0; i < currencyList.size(); i++) {

                    Map<?, ?> currencyMap = (Map<?, ?>) currencyList.get(i);
                    CryptoCurrency cryptoCurrency = new CryptoCurrency();

                    // A field that is present but of another JSON type throws ClassCastException,
                    // which the outer catch prints, and the adapter is then not updated.
                    if (currencyMap.containsKey("balance")) {
                        cryptoCurrency.setBalance((((Double) currencyMap.get("balance"))));
                    }

                    if (currencyMap.containsKey("coin_symbol")) {
                        cryptoCurrency.setType(((String) currencyMap.get("coin_symbol")));
                    }
                    if (currencyMap.containsKey("total_coins_amt_usd")) {
                        cryptoCurrency.setTotal_coins_amt_usd(((Double) currencyMap.get("total_coins_amt_usd")));
                    }

                    // The fee can come as text or as a number: "0.0005" is parsed with
                    // Double.valueOf to 0.0005, a number is used as is, and any other type leaves
                    // the fee unset.
                    Double val1 = null;
                    if (currencyMap.containsKey("estimate_fee")) {

                        if (currencyMap.get("estimate_fee") instanceof String) {
                            val1 = Double.valueOf(((String) currencyMap.get("estimate_fee")));
                        }

                        if (currencyMap.get("estimate_fee") instanceof Double) {
                            val1 = ((Double) currencyMap.get("estimate_fee"));
                        }

                        if (val1 != null) {
                            cryptoCurrency.setEstimate_fee(val1);
                        }
                    }

                    if (currencyMap.containsKey("crypto_rate")) {
                        cryptoCurrency.setCrypto_rate(((Double) currencyMap.get("crypto_rate")));
                    }

                    if (currencyMap.containsKey("currency_logo")) {
                        cryptoCurrency.setCurrency_logo(((String) currencyMap.get("currency_logo")));
                    }

                    if (currencyMap.containsKey("msg")) {
                        cryptoCurrency.setMsg((((String) currencyMap.get("msg"))));
                    }

                    if (currencyMap.containsKey("status")) {
                        cryptoCurrency.setStatus(((Boolean) currencyMap.get("status")));
                    }
                    currency.add(cryptoCurrency);
                }
            }
            // When the adapter exists, the first wallet becomes the selection and fills the price
            // labels; an empty list keeps the previous selection but still refreshes the adapter.
            if (adapter != null) {
                if (currency != null && currency.size() > 0) {
                    updateCurrencyType(currency.get(0));
                    adapter.updatedItems(currency);
                }
                adapter.notifyDataSetChanged();
                return;
            }
            // Reached only without an adapter; a fresh one is built on the new list and attached
            // directly.
            recycler.setAdapter(new CryptoCurrencyAdapter(this, currency));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the progress dialog if it is shown.
     */
    private void dismissProgress() {
        // Clearing the field after dismissing lets showProgress and later calls tell that no
        // dialog is open.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    /**
     * Closes any open dialog first, so at most one progress dialog is tracked at a time.
     */
    private void showProgress(String message) {
        dismissProgress();
        dialog = new TransparentProgressDialog(mContext, message, true);
        dialog.show();
    }

    /**
     * Getting node Api auth.
     */
    private void getNodeAPIAuth() {
        // Asks for a new session id with the user id and the bearer header. On success it stores
        // the id under "nodeApiAuth" and calls getResponse, whichever request led here; a
        // non-success or empty reply closes the progress dialog and shows the unable-to-connect
        // alert.
        if (!Util.isNetworkAvailable(mContext)) {
            appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.nointernet));
            return;
        }
        try {
            String uid = Util.getValuePreferences(mContext, "userId");
            String authenticationToken = Util.getValuePreferences(mContext, "token");
            String bearerToken = Util.getValuePreferences(mContext, "tokenType");
            HashMap<String, String> mParams = new HashMap<>();
            mParams.put("user_id", uid);
            mParams.put("app_name", "EXAMPLEAPP");
            HashMap<String, String> mHeaderPart = new HashMap<>();
            mHeaderPart.put("Accept", "application/json");
            mHeaderPart.put("Authorization", bearerToken + " " + authenticationToken);
            Util.showLog("rNodeApi req " + mParams.toString());

            // Cancels requests still pending under the "trans" tag before the session id is
            // replaced.
            MellevikApplication.getInstance().cancelPendingRequests("trans");
            new CallRequest(mContext, "requestForNodeApiAuth", mHeaderPart, mParams, null, new NetworkCallback() {
                @Override
                public void showProgress() {

                }

                @Override
                public void onSuccess(JSONObject result) {
                    try {

                        Util.showLog("rNodeApi suce " + result.toString());
                        if (result.length() > 0) {
                            String status = result.getString("status");
                            if (status != null && status.equalsIgnoreCase("Success")) {
                                String data = result.getString("nodeApiAuth");
                                Util.saveValueInPrefrences(mContext, "nodeApiAuth", data);
                                getResponse();

                            } else {
                                dismissProgress();
                                appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.unable_connect));
                            }
                        } else {
                            dismissProgress();
                            appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.unable_connect));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        // "Unauthenticated." under "error" or "message" ends silently; any other
                        // error body gets the unable-to-connect alert, while a failure with no
                        // body shows nothing.
                        dismissProgress();
                        Util.showLog("rNodeApi eror " + error.toString());
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError er = new VolleyError(new String(error.networkResponse.data));

                            if (er.getMessage() != null) {
                                JSONObject jsonObject = new JSONObject(er.getMessage());
                                if (jsonObject.length() > 0) {
                                    Util.showLog("eror " + jsonObject.toString());
                                    if (jsonObject.has("error")) {
                                        String status = jsonObject.getString("error");
                                        if (status != null && !TextUtils.isEmpty(status)) {
                                            if (status.equalsIgnoreCase("Unauthenticated.")) {
                                                return;
                                            }
                                        }
                                    } else if (jsonObject.has("message")) {
                                        String status = jsonObject.getString("message");
                                        if (status != null && !TextUtils.isEmpty(status)) {
                                            if (status.equalsIgnoreCase("Unauthenticated.")) {
                                                return;
                                            }
                                        }
                                    }

                                }
                            }
                            appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.unable_connect));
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
     * Callback from the adapter when the user picks a currency; it refreshes the price labels and
     * redraws the list so it can show the new pick.
     */
    @Override
    public void updatePaymentMode(CryptoCurrency cryptoCurrency) {
        updateCurrencyType(cryptoCurrency);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores the pick and derives the labels: the crypto amount is total_Value divided by
     * crypto_rate and the total adds the estimated fee. For example, 10.0 at a rate of 2000 gives
     * 0.005, and a fee of 0.0005 makes 0.0055. A rate of zero gives an infinite amount under
     * double division.
     */
    private void updateCurrencyType(CryptoCurrency cryptoCurrency) {
        this.selectedCurrency = cryptoCurrency;
        String type = cryptoCurrency.getType();
        tv_fcount.setText(Util.formatDecimalValue(cryptoCurrency.getEstimate_fee()) + " " + type);
        double amount = total_Value / cryptoCurrency.getCrypto_rate();
        tv_fcount.setTypeface(mRegular);

        tv_count.setText(Util.formatDecimalValue(amount) + " " + cryptoCurrency.getType());
        tv_count.setTypeface(mRegular);

        double total_amount = amount + cryptoCurrency.getEstimate_fee();
        String val = Util.formatDecimalValue(total_amount);
        tv_totalcount.setText(val + " " + cryptoCurrency.getType());
        tv_totalcount.setTypeface(mSemibold);
    }

    /**
     * Builds the purchase request from the item, the selected currency and the decrypted
     * transaction password; amount uses the same division as updateCurrencyType, and fiat_amount
     * is the undivided total.
     */
    private void getProceedPayment() {
        String userId = Util.getValuePreferences(mContext, "userId");
        String nodeApiAuth = Util.getValuePreferences(mContext, "nodeApiAuth");
        String authenticationToken = Util.getValuePreferences(mContext, "token");
        String bearerToken = Util.getValuePreferences(mContext, "tokenType");
        // Selected ticket numbers are joined with commas, so [3, 7, 12] is sent as "3,7,12", and
        // total_purchased_tickets is the size of that same list.
        String number_transactions = TextUtils.join(",", selectedlxDrawItem.getSelectedItems());
        double amount = total_Value / selectedCurrency.getCrypto_rate();
        String secretKey = Util.getDecryptValuePreferences(mContext, "secretKey");
        HashMap<String, String> map = new HashMap<>();
        map.put("product_id", selectedlxDrawItem.getProduct_Id() + "");
        map.put("sessionId", nodeApiAuth);
        map.put("app_name", "EXAMPLEAPP");
        map.put("platform", "1");
        map.put("transactionPassword", secretKey);
        map.put("amount", amount + "");
        map.put("fiat_amount", total_Value + "");
        map.put("crypto_type", selectedCurrency.getType());
        map.put("crypto_value", selectedCurrency.getCrypto_rate() + "");
        map.put("product_price", selectedlxDrawItem.getProduct_price() + "");
        map.put("ticket_price", selectedlxDrawItem.getTicket_price() + "");
        map.put("total_purchased_tickets", selectedlxDrawItem.getSelectedItems().size() + "");
        map.put("ticket_numbers", number_transactions);

        // Only for this one coin symbol, compared without regard to case, the request also carries
        // an ERC-20 token type.
        if (selectedCurrency.getType().equalsIgnoreCase("Tru-e"))
            map.put("token_type", "erc_20");

        HashMap<String, String> mHeaderPart = new HashMap<>();
        mHeaderPart.put("Accept", "application/json");
        mHeaderPart.put("Authorization", bearerToken + " " + authenticationToken);
        showProgress(getString(R.string.pleasewait));
        Util.showLog("req " + map.toString());
        new CallRequest(mContext, "luxdrawProceedToPayment", mHeaderPart, map, null, new NetworkCallback() {

            @Override
            public void showProgress() {
            }

            @Override
            public void onSuccess(JSONObject result) {
                try {
                    Util.showLog("suce " + result.toString());
                    if (result.length() > 0) {
                        String code = result.getString("status");
                        String message = result.getString("Result");
                        // A success with a non-empty Result closes the dialog and switches the
                        // host to tab 3, which needs the host activity to be a
                        // LuxDrawCartEvaluation or the cast throws.
                        if (code != null && code.equalsIgnoreCase("Success")) {
                            if (message != null && !TextUtils.isEmpty(message)) {
                                dismissProgress();
                                ((LuxDrawCartEvaluation) mContext).replaceFragment(((LuxDrawCartEvaluation) mContext).selectTabs(3, selectedlxDrawItem));
                            }
                        } else if (message != null && !TextUtils.isEmpty(message)) {
                            if (message.equalsIgnoreCase("Unauthenticated.")) {
                                dismissProgress();
                            } else if (message.equalsIgnoreCase("Session Expired")) {
                                getNodeAPIAuth();
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(VolleyError error) {

            }
        });
    }

    /**
     * Only the payment activity's result is handled, and only a "Success" extra of true moves the
     * host to tab 3; a cancelled activity without data or a false flag leaves the screen as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == result_code) {
            if (data != null) {
                if (data.hasExtra("Success")) {
                    boolean isSuccess = data.getBooleanExtra("Success", false);
                    if (isSuccess) {
                        ((LuxDrawCartEvaluation) mContext).replaceFragment(((LuxDrawCartEvaluation) mContext).selectTabs(3, selectedlxDrawItem));
                    }
                }
            }
        }
    }

    /**
     * Asks the server whether the friend's email can be subscribed. On success it stores the
     * friend's name, email and subscribe type, shows them, and shows the proceed button again; the
     * verify link stays disabled until the email is edited.
     */
    private void sendEmailReq(String email) {
        try {

            if (!Util.isNetworkAvailable(mContext)) {
                appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.nointernet));
                return;
            }
            showProgress(getString(R.string.pleasewait));
            String uid = Util.getValuePreferences(mContext, "userId");
            String nodeApiAuth = Util.getValuePreferences(mContext, "nodeApiAuth");
            String authenticationToken = Util.getValuePreferences(mContext, "token");
            String bearerToken = Util.getValuePreferences(mContext, "tokenType");
            HashMap<String, String> mParams = new HashMap<>();
            mParams.put("app_name", "EXAMPLEAPP");
            mParams.put("platform", "1");
            mParams.put("sessionId", nodeApiAuth);
            mParams.put("subscribeFriendEmail", email);

            HashMap<String, String> mHeaderPart = new HashMap<>();
            mHeaderPart.put("Accept", "application/json");
            mHeaderPart.put("Authorization", bearerToken + " " + authenticationToken);
            Util.showLog("params " + mParams.toString());
            new CallRequest(mContext, "checkSubscribeForFriendEmail", mHeaderPart, mParams, null, new NetworkCallback() {
                @Override
                public void showProgress() {
                }

                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        dismissProgress();
                        if (result != null && result.length() > 0) {
                            Util.showLog("suce " + result.toString());
                            String code = result.getString("status");
                            if (code != null && code.equalsIgnoreCase("Success")) {
                                String message = result.getString("Result");
                                if (message != null && !TextUtils.isEmpty(message)) {
                                    // "Result" holds a JSON string; a missing "fullName", "email"
                                    // or "subscribe_type" throws JSONException, which is printed,
                                    // and the proceed button stays hidden.
                                    JSONObject resObj = new JSONObject(message);
                                    fullName = resObj.getString("fullName");
                                    useremail = resObj.getString("email");
                                    subscribeType = resObj.getString("subscribe_type");
                                    tv_name.setText(fullName);
                                    tv_mail.setText(useremail);
                                    tv_mailid.setText(fullName);
                                    btn_typeproceed.setVisibility(View.VISIBLE);
                                }
                            } else if (code != null && code.equalsIgnoreCase("Failure")) {
                                String message = result.getString("Result");
                                if (message != null && !TextUtils.isEmpty(message)) {
                                    // An unauthenticated reply shows the token-expired dialog,
                                    // which leads back to login; "Session Expired" refreshes the
                                    // session; any other message is shown as is.
                                    if (message.equalsIgnoreCase("Unauthenticated.")) {
                                        showTokenExpireDialog();
                                    } else if (message.equalsIgnoreCase("Session Expired")) {
                                        getNodeAPIAuth();
                                    } else {
                                        appAlertDialog.show(message);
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
                    // "Unauthenticated." under "error" or "message" opens the token-expired
                    // dialog; the unable-to-connect alert after the block is reached on every path
                    // that does not throw, including after that dialog.
                    try {
                        dismissProgress();
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError er = new VolleyError(new String(error.networkResponse.data));
                            if (er.getMessage() != null) {
                                JSONObject jsonObject = new JSONObject(er.getMessage());
                                if (jsonObject.length() > 0) {
                                    Util.showLog("eror jsonObject " + error.toString());
                                    if (jsonObject.has("error")) {
                                        String status = jsonObject.getString("error");
                                        if (status != null && !TextUtils.isEmpty(status)) {
                                            if (status.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                            }
                                        }

                                    } else if (jsonObject.has("message")) {
                                        String status = jsonObject.getString("message");
                                        if (status != null && !TextUtils.isEmpty(status)) {
                                            if (status.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                            }
                                        }
                                    }

                                }
                            }

                        }
                        appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.unable_connect));
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {

            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Shows the token-expired dialog, which sends the user back to the login screen.
     */
    private void showTokenExpireDialog() {
        // Closes any earlier token dialog first, so repeated failures leave only one open.
        dismissTokenExpireDialog();
        tokenExpireDialog = new TokenExpireDialog(mContext, "", new DialogCallback() {
            @Override
            public void onSuccess(String val) {
                // Confirming resets profile and verification preferences, applies the saved
                // language, opens login with a cleared task and finishes the host activity, which
                // must be an Activity for the cast.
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

    /**
     * Clearing the field lets the next showTokenExpireDialog call start from a closed state.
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
     * Send tokens to purchase.
     */
    private void sendTokensReq() {
        try {
            if (!Util.isNetworkAvailable(mContext)) {
                appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.nointernet));
                return;
            }
            String uid = Util.getValuePreferences(mContext, "userId");
            String bearerToken = Util.getValuePreferences(mContext, "token");
            String bearerType = Util.getValuePreferences(mContext, "tokenType");
            String nodeApiAuth = Util.getValuePreferences(mContext, "nodeApiAuth");
            selectedlxDrawItem.getNo_of_Tickets();
            selectedlxDrawItem.getTicket_price().doubleValue();
            selectedCurrency.getCrypto_rate();

            // Ticket numbers are joined with commas as in getProceedPayment, and the same coin
            // symbol check adds the ERC-20 token type.
            String number_transactions = TextUtils.join(",", selectedlxDrawItem.getSelectedItems());
            HashMap<String, String> map = new HashMap<>();
            map.put("product_id", selectedlxDrawItem.getProduct_Id() + "");
            map.put("crypto_type", selectedCurrency.getType());
            map.put("trans_note", "");
            map.put("ticket_numbers", number_transactions);

            if (selectedCurrency.getType().equalsIgnoreCase("Tru-e"))
                map.put("token_type", "erc_20");

            if (TextUtils.isEmpty("")) {
                dismissProgress();
                appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.enter_otp));

            } else {
                map.put("tac_num", "");
            }
            Util.showLog("transactionExec " + map.toString());
            HashMap<String, String> mHeaderPart = new HashMap<>();
            mHeaderPart.put("Accept", "application/json");
            mHeaderPart.put("Authorization", bearerType + " " + bearerToken);
            // Cancels any earlier request tagged "trans", so this call, sent under that tag, is
            // the only one of them pending and can itself be cancelled by getNodeAPIAuth.
            MellevikApplication.getInstance().cancelPendingRequests("trans");

            new CallRequest(mContext, "luxdrawProceedToPayment", mHeaderPart, map, "trans", new NetworkCallback() {
                @Override
                public void showProgress() {

                }

                @Override
                public void onSuccess(JSONObject result) {

                }

                @Override
                public void onFailure(VolleyError error) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
