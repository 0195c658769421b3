/*
 * Collects an operator, a mobile or bill number and an amount, asks the backend for matching plans
 * and payment wallets, and passes the chosen plan to RechargeConfirmActivity. onCreateView reads
 * the fragment arguments first and then binds the views; while binding, it works out the spendable
 * balance (tokens minus blocked tokens) and the stored service-fee percentage. Picking an operator
 * goes through OperatorsActivity, and the browse buttons run sendReq. The sendReq callback turns
 * the response into Plans and CurrencyType lists, which updateData, startConfirm, PlansAdapter and
 * WalletTypeAdapter then choose from. currentPlan, recharges, currencyTypes, fromWallet and
 * fromCurrencyType are shared by these steps, and parts of them are cleared at the start of each
 * lookup, by clearValues, by the swipe broadcast and after a confirm result that asks for another
 * order. An expired session triggers getNodeAPIAuth, which stores a new session id and runs
 * sendReq again.
 */
package com.mellevik.org.recharge;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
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
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.dialog.TokenExpireDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.fragment.TopupOrders;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.model.CountryList;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.model.Plans;
import com.mellevik.org.model.Profile;
import com.mellevik.org.model.Services;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;
import com.mellevik.org.views.ExpandableHeightGridView;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles its own clicks and the text changes of the amount field, so onClick and afterTextChanged
 * are the entry points for user input besides the two adapters' row listeners.
 */
public class UtilityFragment extends Fragment implements ExtrasKey, View.OnClickListener, TextWatcher {
    private View rootView;
    private Context mContext;
    private TextView tv_title, tv_operator, tv_fee, tv_reloads_amount;
    private TextView tv_reloads_amountvalue, tv_fee_deduct, tv_fee_deductvalue, tv_totalevrvalue, tv_minamt;
    private TextView tv_reload_amount, tv_next, tv_totalevr, tv_iagree, tv_amount, tv_mobile_no, reload_amount;
    private TextView tv_reloadpaln, tv_select_method, tv_bal_rec, tv_payment_method;
    private ImageView iv_logo, iv_oplogo, iv_terms_conditions, iv_cryptoLogo;
    private LinearLayout ll_home, ll_qrcode, ll_evr_value, ll_pay, ll_amount;
    private TextView tv_browse, tv_browse_plan, tv_browse_gift, tv_countrycode, tv_billno;
    private EditText ed_mobilenumber, ed_amount, et_billno;
    private ExpandableHeightGridView gridView;
    private PlansAdapter plansAdapter;
    /**
     * services comes from the arguments and drives the title, minimum amount and service-id flags.
     * cOperator is set only from the OperatorsActivity result and must be non-null before sendReq
     * builds operator_id or tv_next reads its image URL.
     */
    private Services services, cOperator;
    /**
     * Rebuilt as a new list at the start of every sendReq and filled by its callback. PlansAdapter
     * receives this same list, so the grid shows exactly what the last response produced.
     */
    private List<Plans> recharges;
    private LinearLayout ll_grid_reloads, ll_orders;
    private Typeface msemibold, mRegular, mmedium;
    private AppAlertDialog appAlertDialog;
    private TransparentProgressDialog dialog;
    private TokenExpireDialog tokenExpireDialog;
    private Profile profile;
    /**
     * The plan that tv_next will send to the confirm screen. It is set by updateData or
     * startConfirm when only one plan exists, by a grid tap otherwise, and set back to null
     * whenever the form is cleared or a new lookup starts.
     */
    private Plans currentPlan;
    /**
     * myrFee is the rate parsed from the response's myrValue, and currency_double copies it only
     * when it is positive. tBal is the spendable balance computed in init. transFee is the
     * service-fee percentage read from preferences, so 2.5 means 2.5 percent of the converted
     * amount.
     */
    private double myrFee, tBal, usd_double, currency_double, transFee;
    /**
     * pos is the grid index drawn as selected, with -1 meaning none, and is shared with
     * PlansAdapter. minAmount comes from services and is compared with the typed amount only when
     * it is above zero.
     */
    private int pos = -1, minAmount;
    private CountryList country;
    private ScrollView scrollview;
    /**
     * isUtility and isPostpaid are set from the service id in init, and isRedeem from the
     * arguments. Together they decide which fields a lookup needs, which wallet is preselected and
     * whether results go to updateData or startConfirm.
     */
    private boolean isUtility, isPostpaid, isRedeem;
    /**
     * fromWallet holds the type string of the chosen payment wallet and appears as the unit in
     * balance labels and the plan display name. rewardsAlias, when stored, replaces the type and
     * name of any wallet whose type is REWARDS.
     */
    private String fromWallet, rewardsAlias;
    private CurrencyType fromCurrencyType;
    /**
     * Every payment method from the last response is added here, including entries with an empty
     * type. When the list is non-empty, tv_next refuses to continue until fromCurrencyType is set.
     */
    private ArrayList<CurrencyType> currencyTypes;
    /**
     * Kept as a field so a second tap on ll_pay can close the open wallet list instead of opening
     * another one.
     */
    private PopupWindow popupWindow;
    /**
     * Passed through unchanged to OperatorsActivity. When it is absent or empty, tapping the
     * operator field only clears the form.
     */
    private ArrayList<Services> operatorList;
    private TextView tv_selectoperator;

    public UtilityFragment() {
        // Required empty public constructor
    }

    /**
     * Returns a fragment with no arguments, so the caller has to supply a Bundle holding at least
     * profile and services before the view is created, because getExtras and init read both.
     */
    public static UtilityFragment newInstance() {
        return new UtilityFragment();
    }

    /**
     * getExtras must run before init because init reads services, minAmount, country and profile.
     * Any exception is printed and swallowed, so the caller may get a partly bound view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        try {
            rootView = inflater.inflate(R.layout.fragment_operator, container, false);
            mContext = getActivity();
            getExtras();
            init();

            // The receiver listens for the local SWIPE action and is unregistered in onDestroyView
            // with the same LocalBroadcastManager instance.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(
                    notifyReceiver, new IntentFilter("com.mellevik.org.fragment.SWIPE"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * profile and services are read unconditionally. A missing Bundle or missing services throws,
     * and the catch leaves every field below at its default.
     */
    private void getExtras() {

        try {
            Bundle extra = getArguments();
            profile = extra.getParcelable("profile");
            services = extra.getParcelable("services");
            minAmount = services.getMinAmount();

            // country, operatorList and isRedeem are optional. A missing key leaves null or false,
            // although later steps such as sendReq and the plan builder read country without a
            // null check.
            if (extra.containsKey("country")) {
                country = extra.getParcelable("country");
            }

            if (extra.containsKey("operatorList")) {
                operatorList = extra.getParcelableArrayList("operatorList");
            }

            if (extra.containsKey("isRedeem")) {
                isRedeem = extra.getBoolean("isRedeem");
            }

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Binds the views and applies the fonts, then derives the display state from the arguments and
     * preferences: the minimum-amount note, the country prefix, the fee label, the spendable
     * balance and the service-id flags.
     */
    private void init() {
        try {
            rewardsAlias = Util.getValuePreferences(mContext, "rewardsAlias");
            msemibold = Util.getSemiBold(mContext);
            mRegular = Util.getRegular(mContext);
            mmedium = Util.getMedium(mContext);
            appAlertDialog = new AppAlertDialog(mContext);

            ed_mobilenumber = (EditText) rootView.findViewById(R.id.ed_mobilenumber);
            ed_mobilenumber.setTypeface(mRegular);
            // The cursor stays hidden until the field is tapped, which the ed_mobilenumber case in
            // onClick turns on.
            ed_mobilenumber.setCursorVisible(false);
            ed_mobilenumber.setOnClickListener(this);
            tv_title = (TextView) rootView.findViewById(R.id.tv_title);
            tv_title.setTypeface(mRegular);
            tv_title.setText(services.getServiceName());

            ll_home = (LinearLayout) rootView.findViewById(R.id.ll_home);
            ll_home.setVisibility(View.VISIBLE);
            ll_home.setOnClickListener(this);
            ll_orders = (LinearLayout) rootView.findViewById(R.id.ll_orders);
            ll_orders.setVisibility(View.VISIBLE);
            ll_orders.setOnClickListener(this);

            ll_qrcode = (LinearLayout) rootView.findViewById(R.id.ll_qrcode);
            // The QR button and header logo are never shown by this screen. Home and orders are
            // always made visible.
            ll_qrcode.setVisibility(View.GONE);

            iv_logo = (ImageView) rootView.findViewById(R.id.iv_logo);
            iv_logo.setVisibility(View.GONE);

            tv_browse = (TextView) rootView.findViewById(R.id.tv_browse);
            tv_browse.setOnClickListener(this);

            tv_next = (TextView) rootView.findViewById(R.id.tv_next);
            tv_next.setOnClickListener(this);
            tv_next.setTypeface(msemibold);

            rootView.findViewById(R.id.ll_agree).setOnClickListener(this);
            iv_terms_conditions = (ImageView) rootView.findViewById(R.id.iv_terms_conditions);

            ll_grid_reloads = (LinearLayout) rootView.findViewById(R.id.ll_grid_reloads);

            gridView = (ExpandableHeightGridView) rootView.findViewById(R.id.grid_View);

            gridView.setExpanded(true);

            ll_evr_value = (LinearLayout) rootView.findViewById(R.id.ll_evr_value);
            tv_reload_amount = (TextView) rootView.findViewById(R.id.tv_reload_amount);
            tv_reload_amount.setTypeface(mRegular);
            tv_reloads_amountvalue = (TextView) rootView.findViewById(R.id.tv_reloads_amountvalue);
            tv_reloads_amountvalue.setTypeface(mRegular);
            tv_fee_deductvalue = (TextView) rootView.findViewById(R.id.tv_fee_deductvalue);
            tv_fee_deductvalue.setTypeface(mRegular);
            tv_fee_deduct = (TextView) rootView.findViewById(R.id.tv_fee_deduct);
            tv_fee_deduct.setTypeface(mRegular);
            tv_totalevrvalue = (TextView) rootView.findViewById(R.id.tv_totalevrvalue);
            tv_totalevrvalue.setTypeface(mRegular);
            tv_minamt = (TextView) rootView.findViewById(R.id.tv_minamt);
            tv_minamt.setTypeface(mRegular);
            tv_operator = (TextView) rootView.findViewById(R.id.tv_operator);
            tv_operator.setOnClickListener(this);
            tv_operator.setTypeface(mRegular);
            tv_browse_gift = (TextView) rootView.findViewById(R.id.tv_browse_gift);
            tv_browse_gift.setOnClickListener(this);
            tv_browse_gift.setTypeface(mRegular);
            tv_countrycode = (TextView) rootView.findViewById(R.id.tv_countrycode);
            tv_countrycode.setTypeface(mRegular);
            ed_amount = (EditText) rootView.findViewById(R.id.ed_amount);
            ed_amount.setTypeface(mRegular);
            // Only the amount field reports to this fragment's TextWatcher, so afterTextChanged
            // reacts to amount edits alone.
            ed_amount.addTextChangedListener(this);
            et_billno = (EditText) rootView.findViewById(R.id.et_billno);
            et_billno.setTypeface(mRegular);
            tv_browse_plan = (TextView) rootView.findViewById(R.id.tv_browse_plan);
            tv_browse_plan.setTypeface(msemibold);
            tv_browse_plan.setOnClickListener(this);
            iv_oplogo = (ImageView) rootView.findViewById(R.id.iv_oplogo);
            tv_selectoperator = (TextView) rootView.findViewById(R.id.tv_selectoperator);
            tv_selectoperator.setTypeface(mRegular);
            tv_mobile_no = (TextView) rootView.findViewById(R.id.tv_mobile_no);
            tv_mobile_no.setTypeface(mRegular);
            tv_amount = (TextView) rootView.findViewById(R.id.tv_amount);
            tv_amount.setTypeface(mRegular);
            reload_amount = (TextView) rootView.findViewById(R.id.reload_amount);
            reload_amount.setTypeface(mRegular);
            tv_reloadpaln = (TextView) rootView.findViewById(R.id.tv_reloadpaln);
            tv_reloadpaln.setTypeface(mRegular);
            tv_totalevr = (TextView) rootView.findViewById(R.id.tv_totalevr);
            tv_totalevr.setTypeface(mRegular);
            tv_fee = (TextView) rootView.findViewById(R.id.tv_fee);
            tv_fee.setTypeface(mRegular);
            tv_iagree = (TextView) rootView.findViewById(R.id.tv_iagree);
            tv_iagree.setTypeface(mRegular);
            tv_reloads_amount = (TextView) rootView.findViewById(R.id.tv_reloads_amount);
            tv_reloads_amount.setTypeface(mRegular);
            tv_billno = (TextView) rootView.findViewById(R.id.tv_billno);
            tv_billno.setTypeface(mRegular);
            tv_payment_method = (TextView) rootView.findViewById(R.id.tv_payment_method);
            tv_payment_method.setTypeface(mRegular);
            tv_select_method = (TextView) rootView.findViewById(R.id.tv_select_method);
            tv_select_method.setTypeface(mRegular);
            ll_pay = (LinearLayout) rootView.findViewById(R.id.ll_pay);
            ll_pay.setOnClickListener(this);
            // Hidden until a lookup response contains at least one payment method.
            ll_pay.setVisibility(View.GONE);
            tv_bal_rec = (TextView) rootView.findViewById(R.id.tv_bal_rec);
            tv_bal_rec.setTypeface(mRegular);
            iv_cryptoLogo = (ImageView) rootView.findViewById(R.id.iv_cryptoLogo);
            scrollview = (ScrollView) rootView.findViewById(R.id.scrollview);

            // The note is only shown for a positive minimum. For example, a minAmount of 30 yields
            // the biil_amount text followed by 30 MYR.
            if (minAmount > 0) {
                tv_minamt.setVisibility(View.VISIBLE);
                String amt = Util.getStringResourceByName(mContext, R.string.biil_amount) + " " + minAmount + " MYR";
                tv_minamt.setText(amt);
            }
            if (country != null) {
                String countryCode = country.getCountry_code();
                tv_countrycode.setText("+" + countryCode);
                tv_countrycode.setVisibility(View.VISIBLE);
            }

            // Commas are stripped before parsing, so a stored value of 1,2 becomes 12 and 2.5
            // stays 2.5. The percentage also appears in the fee label, for example "(2.5%)".
            String transFee1 = Util.getValuePreferences(mContext, "transFee");
            if (transFee1 != null && !TextUtils.isEmpty(transFee1)) {

                if (transFee1.contains(",")) {
                    transFee1 = transFee1.replaceAll(",", "");
                }

                transFee = Double.parseDouble(transFee1);
                String sev_fee = Util.getStringResourceByName(mContext, R.string.sev_charges) + " (" + transFee + "%)";
                tv_fee_deduct.setText(sev_fee);
            }
            // The spendable balance is tokens minus blocked tokens. Tokens of 1,250.00 with 250
            // blocked give tBal = 1000, which tv_next later compares against the plan's total.
            String tokens = profile.getTokens();

            if (tokens != null && tokens.contains(",")) {
                tokens = tokens.replaceAll(",", "");
            }

            tBal = Double.parseDouble(tokens);


            String totalBlock = profile.getTotalBlockedTokens();
            double mTotal = 0;

            // Blocked tokens are optional. A null or empty value leaves tBal equal to the parsed
            // tokens.
            if (totalBlock != null && !TextUtils.isEmpty(totalBlock)) {

                if (totalBlock.contains(",")) {
                    totalBlock = totalBlock.replaceAll(",", "");
                }

                mTotal = Double.parseDouble(totalBlock);

                tBal = tBal - mTotal;
            }


            ll_amount = (LinearLayout) rootView.findViewById(R.id.ll_amount);
            ll_amount.setVisibility(View.VISIBLE);

            // Service id 1234569 sets both isUtility and isPostpaid and shows the bill-number row,
            // while 1234568 sets only isPostpaid. With isUtility, a lookup can run without a
            // mobile number and sends the bill number separately. With isPostpaid, the response
            // goes to startConfirm instead of updateData.
            String mServiceId = services.getServiceId();
            if (mServiceId != null && mServiceId.equalsIgnoreCase("1234569")) {
                isUtility = true;
                isPostpaid = true;
                rootView.findViewById(R.id.ll_billno).setVisibility(View.VISIBLE);
            }

            if (mServiceId != null && mServiceId.equalsIgnoreCase("1234568")) {
                isPostpaid = true;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Resets the form and hides the result panels, but leaves currencyTypes, fromWallet and
     * fromCurrencyType alone; sendReq resets those at the start of the next lookup. For postpaid
     * services the next button stays visible.
     */
    private void clearValues() {

        try {

            currentPlan = null;

            ed_mobilenumber.setText("");
            tv_operator.setText("");
            iv_oplogo.setVisibility(View.GONE);
            ed_amount.setText("");
            et_billno.setText("");

            if (!isPostpaid) {
                tv_next.setVisibility(View.GONE);
            }

            ll_pay.setVisibility(View.GONE);

            ll_grid_reloads.setVisibility(View.GONE);
            ll_evr_value.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Every click path runs inside one try block. An early return inside a case, used for
     * validation messages, ends the handler without reaching the break.
     */
    @Override
    public void onClick(final View v) {

        try {
            switch (v.getId()) {

                // Closes the hosting activity, which is why mContext must be the Activity obtained
                // in onCreateView.
                case R.id.ll_home:
                    ((Activity) mContext).finish();
                    break;

                case R.id.ll_orders:
                    startActivity(new Intent(mContext, TopupOrders.class));
                    Activity a = (Activity) mContext;
                    a.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;

                // Scrolls to the bottom first, then toggles the wallet list. An open popup is
                // closed and the view is scrolled again, and otherwise a fresh popup is built by
                // showPopup.
                case R.id.ll_pay:
                    scrollview.fullScroll(View.FOCUS_DOWN);
                    if (popupWindow != null && popupWindow.isShowing()) {
                        dismissPopup(popupWindow);
                        scrollview.fullScroll(View.FOCUS_DOWN);
                    } else {
                        showPopup();
                    }
                    break;
                case R.id.ed_mobilenumber:

                    ed_mobilenumber.setCursorVisible(true);
                    break;

                // Both browse buttons start the same lookup. An operator must already be shown,
                // and a mobile number is only required when the service is not a utility. sendReq
                // checks the mobile number again before building the request.
                case R.id.tv_browse_plan:
                case R.id.tv_browse_gift:
                    try {

                        String operator = tv_operator.getText().toString().trim();
                        String mobile = ed_mobilenumber.getText().toString().trim();
                        if (TextUtils.isEmpty(operator)) {
                            appAlertDialog.show(getString(R.string.plz_select_operator));
                            return;
                        }

                        if (!isUtility && TextUtils.isEmpty(mobile)) {
                            appAlertDialog.show(getString(R.string.plz_enter_mobile_no));
                            return;
                        }

                        sendReq();


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // The checks run in order: a wallet must be chosen when payment methods exist,
                // then a plan must be chosen. Only then are the totals recomputed in wallet units,
                // and the result is compared with the spendable balance.
                case R.id.tv_next:

                    if (currencyTypes != null && !currencyTypes.isEmpty()) {
                        if (fromCurrencyType == null) {
                            appAlertDialog.show(getString(R.string.select_method));
                            return;
                        }
                    }

                    if (currentPlan == null) {
                        appAlertDialog.show(getString(R.string.plz_selectplan));
                        return;
                    }

                    // Converts the plan into the chosen wallet's units. With an amount value of
                    // 100, a myrValue of 5 and a wallet fee of 1, totalAmount is 20, the fee is
                    // 0.2 and the total is 20.2. A myrValue of 0 or less leaves totalAmount at the
                    // plan's amount value.
                    if (fromWallet != null && fromCurrencyType != null) {
                        try {

                            String myrValue = fromCurrencyType.getMyrValue();
                            if (myrValue != null && myrValue.contains(",")) {
                                myrValue = myrValue.replaceAll(",", "");
                            }

                            double currency = Double.parseDouble(myrValue);
                            double amount = currentPlan.getAmountValue();
                            currentPlan.getPlanAmount();
                            double totalAmount = amount;

                            if (currency > 0) {
                                totalAmount = amount / currency;
                            }

                            String transFee = fromCurrencyType.getTransFee();

                            // A missing or empty wallet fee counts as 0 percent, so the total
                            // equals the converted amount.
                            double tFee = 0;
                            if (transFee != null && !TextUtils.isEmpty(transFee)) {

                                if (transFee.contains(",")) {
                                    transFee = transFee.replaceAll(",", "");
                                }
                                tFee = Double.parseDouble(transFee);

                            }
                            double tfeeAmount = (tFee / 100) * totalAmount;

                            // Total including the wallet's transaction fee
                            double totalWithFee = totalAmount + tfeeAmount;


                            Util.showLog("amount  " + amount + " " + totalAmount + " " + tfeeAmount + " " + totalWithFee);

                            // A positive minimum blocks small payments. Continuing the example, a
                            // minimum of 25 against a total of 20.2 shows min_paybill filled with
                            // the minimum and the wallet type, and stops here.
                            String minPay = fromCurrencyType.getMinValueForPay();

                            if (minPay != null && !TextUtils.isEmpty(minPay)) {
                                if (minPay.contains(",")) {
                                    minPay = minPay.replaceAll(",", "");
                                }

                                double minPayValue = Double.parseDouble(minPay);

                                if (minPayValue > 0) {
                                    if (totalWithFee < minPayValue) {
                                        String minPayMesg = Util.getStringResourceByName(mContext, R.string.min_paybill);
                                        minPayMesg = String.format(minPayMesg, minPay + " " + fromWallet);
                                        appAlertDialog.show(minPayMesg);
                                        return;
                                    }
                                }

                            }

                            // These setters overwrite the EVR-based values that sendReq stored, so
                            // the confirm screen and the balance check below use the wallet-based
                            // total, and the display name names fromWallet instead of EVR.
                            currentPlan.setEvrValue(Util.formatDecimalValue(totalAmount));
                            currentPlan.setTotalEVRValue(Util.formatDecimalValue(totalWithFee));
                            currentPlan.setTotalBal(totalWithFee);
                            currentPlan.setServiceFee(Util.formatDecimalValue(tfeeAmount));
                            String amt = currentPlan.getAmount();
                            String displayName = currentPlan.getCurrencyType() + " " + amt + " (" + currentPlan.getTotalEVRValue() + " " + fromWallet + ") ";
                            currentPlan.setDisplayName(displayName);

                        } catch (Exception e) {
                            // If any parse above fails, the plan keeps the values computed in
                            // sendReq and the flow still reaches the balance check.
                            e.printStackTrace();
                        }
                    }

                    if (currentPlan != null) {

                        // cOperator is read here without a null check, so the picked operator's
                        // image URL replaces any logo the response supplied.
                        currentPlan.setOperatorLogo(cOperator.getImageUrl());
                        currentPlan.setBillPay(true);
                        // The comparison is strict, so a total equal to the balance is refused.
                        // With tBal = 1000, a total of 999.99 opens the confirm screen with
                        // request code 111, and 1000 shows insufficient_evr.
                        if (currentPlan.getTotalBal() < tBal) {

                            Intent in = new Intent(mContext, RechargeConfirmActivity.class);
                            in.putExtra("plan", currentPlan);
                            in.putExtra("fCurrency", fromCurrencyType);
                            startActivityForResult(in, 111);
                        } else {
                            appAlertDialog.show(getString(R.string.insufficient_evr));
                        }
                    }

                    break;

                // The form is cleared before the picker opens, so a new operator never keeps an
                // old plan or amount. With no operator list, the click only clears the form.
                case R.id.tv_operator:

                    clearValues();
                    if (operatorList != null && !operatorList.isEmpty()) {
                        Intent intent = new Intent(mContext, OperatorsActivity.class);
                        intent.putParcelableArrayListExtra("operatorList", operatorList);
                        startActivityForResult(intent, 12);
                    }

                    break;


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request 12 is the operator picker and 111 is the confirm screen. Other codes and non-OK
     * results are ignored apart from the super call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {

            if (requestCode == 12 && resultCode == Activity.RESULT_OK) {

                if (data != null) {
                    try {
                        // The chosen operator replaces cOperator even if it lacks an image. The
                        // logo view is hidden first and only shown again when a non-empty URL is
                        // present, and Glide falls back to logo_name50 on error.
                        cOperator = data.getParcelableExtra("operator");
                        if (cOperator != null) {
                            tv_operator.setText(cOperator.getServiceName());
                            iv_oplogo.setVisibility(View.GONE);
                            String url = cOperator.getImageUrl();

                            if (url != null && !TextUtils.isEmpty(url)) {
                                iv_oplogo.setVisibility(View.VISIBLE);

                                GlideApp.with(mContext)
                                        .asBitmap()
                                        .load(url)
                                        .override(200, 200)
                                        .error(R.drawable.logo_name50)
                                        .into(iv_oplogo);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // A confirm result carrying the another extra resets the form and marks the host
            // RESULT_OK so it can report the order. Any other OK result from the confirm screen
            // closes the host.
            if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
                if (data != null && data.hasExtra("another")) {
                    currentPlan = null;
                    ed_mobilenumber.setText("");
                    tv_operator.setText("");
                    iv_oplogo.setVisibility(View.GONE);
                    ed_amount.setText("");
                    et_billno.setText("");
                    ll_grid_reloads.setVisibility(View.GONE);
                    ll_evr_value.setVisibility(View.GONE);
                    ll_pay.setVisibility(View.GONE);
                    ((Activity) mContext).setResult(Activity.RESULT_OK);

                } else {

                    ((Activity) mContext).finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Validates the input, resets the per-lookup state, posts telcoDenominations, and in the
     * callback builds the wallet list and one Plans entry per returned amount. The callback then
     * routes to startConfirm for postpaid services or to updateData otherwise.
     */
    private void sendReq() {

        try {

            String mobile = ed_mobilenumber.getText().toString().trim();

            // When the mobile number is empty and the service is not a utility, the method does
            // nothing at all, not even show a message.
            if (!TextUtils.isEmpty(mobile) || isUtility) {

                String amount = ed_amount.getText().toString().trim();
                String billno = et_billno.getText().toString().trim();

                if (TextUtils.isEmpty(amount)) {
                    appAlertDialog.show(getString(R.string.plz_entreamount));
                    return;
                }

                // For example, with minAmount 30, an amount of 25 shows the minimum message and no
                // request is sent.
                if (minAmount > 0) {

                    try {
                        int amt = Integer.parseInt(amount);

                        if (amt < minAmount) {
                            String surcharge = getString(R.string.biil_amount) + " " + minAmount + " MYR";
                            appAlertDialog.show(surcharge);

                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                // The lists and wallet choice are reset before the request is sent, so nothing
                // from the previous lookup survives if the response is empty or fails.
                recharges = new ArrayList<>();
                showProgress(getString(R.string.pleasewait));
                String token = Util.getValuePreferences(mContext, "token");
                String tokenType = Util.getValuePreferences(mContext, "tokenType");
                String userId = Util.getValuePreferences(mContext, "userId");
                String sessionId = Util.getValuePreferences(mContext, "nodeApiAuth");
                String mServiceId = services.getServiceId();

                currencyTypes = new ArrayList<>();
                fromWallet = null;
                fromCurrencyType = null;

                // The session id comes from the nodeApiAuth preference, which getNodeAPIAuth
                // refreshes before running this method again.
                Map<String, String> params = new HashMap<>();
                params.put("app_name", "MELLEVIK");
                params.put("platform", "1");
                params.put("uUid", userId);
                params.put("sessionId", sessionId);

                params.put("operator_id", cOperator.getServiceId());
                params.put("country_ttid", country.getId());
                params.put("service_id", mServiceId);
                params.put("mobile", mobile);
                params.put("country_code", country.getCountry_code());

                // For utilities, account_number carries the bill number and the amount goes in its
                // own field. For other services, the typed amount text is sent as account_number
                // and no amount field is added.
                if (isUtility) {
                    params.put("account_number", billno);
                    params.put("amount", amount);
                } else {
                    params.put("account_number", amount);
                }

                // Cleared again just before the call, so a plan is only available once the
                // callback sets one.
                currentPlan = null;
                // The session id is kept out of the log
                Map<String, String> logParams = new HashMap<>(params);
                logParams.remove("sessionId");
                Util.showLog("req " + logParams.toString());
                // The Authorization header joins the stored token type and token with a single
                // space.
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", tokenType + " " + token);

                // The tag passed here is the same "trans" tag given to the CallRequest below.
                MellevikApplication.getInstance().cancelPendingRequests("trans");

                new CallRequest(mContext, "telcoDenominations", headers, params, "trans", new NetworkCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {

                        try {
                            // The progress dialog is closed before any parsing, so it disappears
                            // even when a later step throws.
                            dismissProgress();
                            // These four lists are filled in step and read by the same index a
                            // when plans are built. queryList holds amounts, and the others hold
                            // the product id, product name and wholesale price for the same entry.
                            ArrayList<Object> queryList = new ArrayList<>();
                            ArrayList<String> productList = new ArrayList<>();
                            ArrayList<String> productNameList = new ArrayList<>();
                            ArrayList<String> rWholesale_price_list = new ArrayList<>();
                            boolean isList = false;
                            Util.showLog("res " + res.toString());

                            // The status is compared without regard to case. Result is itself a
                            // JSON string that is parsed a second time on success, or shown as a
                            // message on failure.
                            if (res != null && res.length() > 0) {
                                String status = res.getString("status");
                                if (status != null && !TextUtils.isEmpty(status)) {
                                    String result = res.getString("Result");

                                    if (status.equalsIgnoreCase("Success")) {

                                        if (result != null && !TextUtils.isEmpty(result)) {

                                            JSONObject mResult = new JSONObject(result);

                                            if (mResult.length() > 0) {
                                                // The next button appears once the result holds any
                                                // key, even before plans are parsed.
                                                tv_next.setVisibility(View.VISIBLE);

                                                // Each payment method needs all the keys read below.
                                                // A missing key throws, and the catch abandons the
                                                // remaining wallets while keeping those already
                                                // added.
                                                if (mResult.has("payment_methods")) {
                                                    try {
                                                        String payments = mResult.getString("payment_methods");

                                                        if (payments != null && !TextUtils.isEmpty(payments)) {
                                                            JSONArray jsonArray = new JSONArray(payments);

                                                            if (jsonArray.length() > 0) {
                                                                for (int s = 0; s < jsonArray.length(); s++) {
                                                                    JSONObject object = jsonArray.getJSONObject(s);
                                                                    String wallet_id = object.getString("wallet_id");
                                                                    String wallet_address = object.getString("wallet_address");
                                                                    String name = object.getString("name");
                                                                    String type = object.getString("type");
                                                                    String balance = object.getString("balance");
                                                                    String current_crypto_usd_value = object.getString("current_crypto_usd_value");
                                                                    String total_coins_usd_amt = object.getString("total_coins_usd_amt");
                                                                    String current_crypto_local_value = object.getString("current_crypto_local_value");
                                                                    String total_coins_amt_local = object.getString("total_coins_amt_local");
                                                                    String myrValue = object.getString("myrValue");
                                                                    String usdValue = object.getString("usdValue");
                                                                    String currency_logo = object.getString("currency_logo");
                                                                    String transaction_fee = object.getString("transaction_fee");
                                                                    int erc20_token = object.getInt("erc20_token");
                                                                    String min_value_for_pay = object.getString("min_val_for_paybills");


                                                                    // When a rewards alias is stored, a REWARDS wallet
                                                                    // is shown and matched under the alias. That is why
                                                                    // the redeem check below accepts either name.
                                                                    if (rewardsAlias != null && !TextUtils.isEmpty(rewardsAlias)) {
                                                                        if (type.equalsIgnoreCase("REWARDS")) {
                                                                            type = rewardsAlias;
                                                                            name = rewardsAlias;
                                                                        }
                                                                    }

                                                                    CurrencyType mCurrencyType = new CurrencyType(name, type, balance, current_crypto_local_value,
                                                                            total_coins_amt_local, currency_logo, "", transaction_fee, 0,
                                                                            current_crypto_usd_value, total_coins_usd_amt);
                                                                    mCurrencyType.setIsERC20(erc20_token);
                                                                    mCurrencyType.setWalletId(wallet_id);
                                                                    mCurrencyType.setWalletAddress(wallet_address);
                                                                    mCurrencyType.setMinValueForPay(min_value_for_pay);
                                                                    mCurrencyType.setMyrValue(myrValue);
                                                                    mCurrencyType.setUsdValue(usdValue);

                                                                    // The wallet is listed before the empty-type check,
                                                                    // so a wallet without a type still appears in the
                                                                    // popup but is never preselected.
                                                                    currencyTypes.add(mCurrencyType);

                                                                    if (type == null || TextUtils.isEmpty(type)) {
                                                                        continue;
                                                                    }

                                                                    // In redeem mode, each REWARDS or alias wallet
                                                                    // becomes the selection, so the last matching one
                                                                    // wins. Otherwise only the wallet at index 0 is
                                                                    // preselected, and only if its type is non-empty.
                                                                    if (isRedeem) {

                                                                        if (type.equalsIgnoreCase("REWARDS") || type.equalsIgnoreCase(rewardsAlias)) {
                                                                            fromWallet = type;
                                                                            fromCurrencyType = mCurrencyType;
                                                                            tv_select_method.setText(name);
                                                                            String avail = Util.getStringResourceByName(mContext, R.string.avail);
                                                                            String availBal = avail + " " + balance + " " + fromWallet;
                                                                            tv_bal_rec.setText(availBal);
                                                                            iv_cryptoLogo.setVisibility(View.VISIBLE);

                                                                            if (currency_logo != null && !TextUtils.isEmpty(currency_logo)) {
                                                                                String url = CURRENCY_URL + currency_logo;
                                                                                GlideApp.with(mContext)
                                                                                        .asBitmap()
                                                                                        .load(url)
                                                                                        .override(200, 200)
                                                                                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                                                                        .error(R.drawable.image_error)
                                                                                        .into(iv_cryptoLogo);
                                                                            }
                                                                        }
                                                                    } else {

                                                                        if (s == 0) {
                                                                            fromWallet = type;
                                                                            fromCurrencyType = mCurrencyType;
                                                                            tv_select_method.setText(name);
                                                                            String avail = Util.getStringResourceByName(mContext, R.string.avail);
                                                                            String availBal = avail + " " + balance + " " + fromWallet;
                                                                            tv_bal_rec.setText(availBal);
                                                                            iv_cryptoLogo.setVisibility(View.VISIBLE);

                                                                            if (currency_logo != null && !TextUtils.isEmpty(currency_logo)) {
                                                                                String url = CURRENCY_URL + currency_logo;
                                                                                GlideApp.with(mContext)
                                                                                        .asBitmap()
                                                                                        .load(url)
                                                                                        .override(200, 200)
                                                                                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                                                                        .error(R.drawable.image_error)
                                                                                        .into(iv_cryptoLogo);
                                                                            }
                                                                        }
                                                                    }
                                                                }


                                                            }

                                                            // The payment row only appears when at least one
                                                            // wallet was parsed.
                                                            if (currencyTypes != null && !currencyTypes.isEmpty()) {
                                                                ll_pay.setVisibility(View.VISIBLE);
                                                            }
                                                        }

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                try {

                                                    // Both rates are parsed with commas removed. A
                                                    // failure leaves myrFee at its value from the
                                                    // previous lookup, and currency_double then keeps
                                                    // its earlier value too.
                                                    String mRate = mResult.getString("myrValue");
                                                    String usdValue = mResult.getString("usdValue");

                                                    if (usdValue != null) {
                                                        if (usdValue.contains(",")) {
                                                            usdValue = usdValue.replaceAll(",", "");
                                                        }
                                                    }

                                                    usd_double = Double.parseDouble(usdValue);

                                                    if (mRate != null && mRate.contains(",")) {
                                                        mRate = mRate.replaceAll(",", "");
                                                    }
                                                    myrFee = Double.parseDouble(mRate);

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                if (mResult.has("query")) {
                                                    try {
                                                        String query = mResult.getString("query");

                                                        if (query != null && !TextUtils.isEmpty(query)) {

                                                            JSONObject jquery = new JSONObject(query);
                                                            if (jquery.length() > 0) {
                                                                // Pick the product list that matches the service and country
                                                                String reload;
                                                                // The branches are tested in order and the first
                                                                // match wins. Service 1234566 reads
                                                                // fixed_value_payments, and service 6 with country
                                                                // id 840 reads fixed_value_recharges. Services 1, 7,
                                                                // 4, 10 and 16 read fixed_value_recharges, and other
                                                                // service 6, 2 and 3 lookups read
                                                                // fixed_value_vouchers. Service 14 reads
                                                                // variable_value_payments, and every other id falls
                                                                // back to fixed_value_recharges.
                                                                if (mServiceId.equalsIgnoreCase("1234566")) {
                                                                    reload = jquery.getString("fixed_value_payments");
                                                                } else if (mServiceId.equalsIgnoreCase("6") && country.getId().equalsIgnoreCase("840")) {
                                                                    reload = jquery.getString("fixed_value_recharges");
                                                                } else if (mServiceId.equalsIgnoreCase("1") || mServiceId.equalsIgnoreCase("7")
                                                                        || mServiceId.equalsIgnoreCase("4") || mServiceId.equalsIgnoreCase("10")
                                                                        || mServiceId.equalsIgnoreCase("16")) {
                                                                    reload = jquery.getString("fixed_value_recharges");
                                                                } else if (mServiceId.equalsIgnoreCase("6") && country.getCountryId().equalsIgnoreCase("840")) {
                                                                    reload = jquery.getString("fixed_value_vouchers");
                                                                } else if (mServiceId.equalsIgnoreCase("6") || mServiceId.equalsIgnoreCase("2")
                                                                        || mServiceId.equalsIgnoreCase("3")) {
                                                                    reload = jquery.getString("fixed_value_vouchers");

                                                                } else if (mServiceId.equalsIgnoreCase("1") || mServiceId.equalsIgnoreCase("7")
                                                                        || mServiceId.equalsIgnoreCase("4") || mServiceId.equalsIgnoreCase("10")
                                                                        || mServiceId.equalsIgnoreCase("16")) {
                                                                    reload = jquery.getString("fixed_value_recharges");

                                                                } else if (mServiceId.equalsIgnoreCase("14")) {
                                                                    reload = jquery.getString("variable_value_payments");
                                                                } else {
                                                                    reload = jquery.getString("fixed_value_recharges");

                                                                }

                                                                // Empty entries are skipped as a whole, which keeps
                                                                // the four lists aligned. Any entry added sets
                                                                // isList, which lets product ids and names be
                                                                // attached to plans later.
                                                                if (reload != null && !TextUtils.isEmpty(reload)) {

                                                                    JSONArray jsonArray = new JSONArray(reload);

                                                                    if (jsonArray.length() > 0) {
                                                                        for (int m = 0; m < jsonArray.length(); m++) {
                                                                            JSONObject reloadObj = jsonArray.getJSONObject(m);
                                                                            if (reloadObj != null && reloadObj.length() > 0) {
                                                                                String product_id = reloadObj.getString("product_id");
                                                                                String product_name = reloadObj.getString("product_name");
                                                                                String ds_local_value = reloadObj.getString("local_value");
                                                                                String wholesale_price = reloadObj.getString("wholesale_price");
                                                                                queryList.add(ds_local_value);
                                                                                productList.add(product_id);
                                                                                productNameList.add(product_name);
                                                                                rWholesale_price_list.add(wholesale_price);
                                                                                isList = true;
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

                                                // Top-up amounts are plain strings appended after
                                                // any query entries, and their wholesale prices come
                                                // from a separate array. A missing
                                                // rWholesale_price_list throws and is caught after
                                                // the amounts were already added.
                                                if (mResult.has("query_topup")) {
                                                    try {
                                                        JSONArray jsonArray = mResult.getJSONArray("query_topup");

                                                        for (int k = 0; k < jsonArray.length(); k++) {
                                                            String query_topup = jsonArray.getString(k);

                                                            queryList.add(query_topup);
                                                        }

                                                        JSONArray wlist = mResult.getJSONArray("rWholesale_price_list");
                                                        if (wlist != null && wlist.length() > 0) {

                                                            for (int w = 0; w < wlist.length(); w++) {
                                                                String rWholesale_price = wlist.getString(w);
                                                                rWholesale_price_list.add(rWholesale_price);
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                // operator, operator_id, operator_logo,
                                                // destination_currency, country_code and service_id
                                                // are all required. If one is missing, the outer
                                                // catch returns, so neither updateData nor
                                                // startConfirm runs and the screen keeps its cleared
                                                // state.
                                                try {
                                                    String operator = mResult.getString("operator");
                                                    String operatorId = mResult.getString("operator_id");
                                                    String operatorlogo = mResult.getString("operator_logo");
                                                    String country;
                                                    if (mResult.has("country")) {
                                                        country = mResult.getString("country");
                                                    } else {
                                                        // Without a country in the result, the name of the
                                                        // country passed in the arguments is used.
                                                        country = UtilityFragment.this.country.getCountry_name();
                                                    }
                                                    String currencyType = mResult.getString("destination_currency");
                                                    String countryCode = mResult.getString("country_code");
                                                    String service_id = mResult.getString("service_id");
                                                    String customerId = "";
                                                    if (mResult.has("customer_id")) {
                                                        customerId = mResult.getString("customer_id");
                                                    }

                                                    Util.showLog("operator " + operator);
                                                    // The operator name from the response replaces the
                                                    // one picked in OperatorsActivity. The operator's
                                                    // logo is only reloaded when the response gives one.
                                                    tv_operator.setText(operator);
                                                    iv_oplogo.setVisibility(View.GONE);

                                                    if (operatorlogo != null && !TextUtils.isEmpty(operatorlogo)) {
                                                        iv_oplogo.setVisibility(View.VISIBLE);

                                                        GlideApp.with(mContext)
                                                                .asBitmap()
                                                                .load(operatorlogo)
                                                                .override(200, 200)
                                                                .error(R.drawable.logo_name50)
                                                                .into(iv_oplogo);
                                                    }

                                                    if (!queryList.isEmpty()) {

                                                        // Each amount becomes one plan. A value that fails
                                                        // to parse is skipped by the inner catch, so the
                                                        // plan count can be lower than the amount count.
                                                        for (int a = 0; a < queryList.size(); a++) {

                                                            try {
                                                                String amt = (String) queryList.get(a);

                                                                if (amt != null && amt.contains(",")) {
                                                                    amt = amt.replaceAll(",", "");
                                                                }
                                                                double mAmount = Double.parseDouble(amt);
                                                                double amountValue = mAmount;
                                                                double ev_value;
                                                                double tEvr;
                                                                double sCharge;

                                                                // The wholesale price, when given, is the amount to convert
                                                                try {
                                                                    // currency_double is only replaced by a positive
                                                                    // rate. Otherwise it keeps the rate from an earlier
                                                                    // lookup, or 0 on the first one.
                                                                    if (myrFee > 0) {
                                                                        currency_double = myrFee;
                                                                    }
                                                                    // A missing price index throws and is caught, and an
                                                                    // empty price is ignored. In both cases amountValue
                                                                    // stays the local amount.
                                                                    String rWholeSale = rWholesale_price_list.get(a);

                                                                    if (rWholeSale != null && !TextUtils.isEmpty(rWholeSale)) {
                                                                        if (rWholeSale.contains(",")) {
                                                                            rWholeSale = rWholeSale.replaceAll(",", "");
                                                                        }

                                                                        amountValue = Double.parseDouble(rWholeSale);
                                                                    }
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }

                                                                // Worked example: a local value of 50 with a
                                                                // wholesale price of 45 and a rate of 4.5 gives
                                                                // ev_value 10. A transFee of 2 adds a service charge
                                                                // of 0.2, for a total of 10.2.
                                                                ev_value = amountValue / currency_double;

                                                                sCharge = (transFee / 100) * ev_value;
                                                                tEvr = ev_value + sCharge;

                                                                Plans plans = new Plans();
                                                                plans.setAmount(amt);
                                                                plans.setPlanAmount(mAmount);
                                                                plans.setAmountValue(amountValue);
                                                                plans.setEvrValue(Util.formatDecimalValue(ev_value));
                                                                plans.setTotalEVRValue(Util.formatDecimalValue(tEvr));
                                                                plans.setServiceFee(Util.formatDecimalValue(sCharge));
                                                                plans.setCurrencyType(currencyType);
                                                                plans.setOperator(operator);
                                                                plans.setOperatorId(operatorId);
                                                                plans.setCountry(country);
                                                                plans.setMobileNo(mobile);
                                                                plans.setCountryCode(countryCode);
                                                                plans.setServiceId(service_id);
                                                                plans.setCustomerId(customerId);
                                                                plans.setCountryId(UtilityFragment.this.country.getId());
                                                                plans.setServiceName(services.getServiceName());
                                                                plans.setAcNo(billno);
                                                                if (operatorlogo != null && !TextUtils.isEmpty(operatorlogo)) {
                                                                    plans.setOperatorLogo(operatorlogo);
                                                                }

                                                                // totalBal holds the unformatted total, which
                                                                // tv_next compares with the spendable balance unless
                                                                // the wallet recalculation replaces it.
                                                                plans.setTotalBal(tEvr);

                                                                // Product id and name only exist for entries from
                                                                // the query lists. For indices past those lists, get
                                                                // throws and the catch leaves the plan without a
                                                                // product id or name.
                                                                if (isList) {
                                                                    try {
                                                                        plans.setProductId(productList.get(a));
                                                                        plans.setPlanName(productNameList.get(a));
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }

                                                                recharges.add(plans);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }

                                                        }
                                                    }


                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    return;
                                                }
                                            }

                                            // Reached after a parsed success result. Postpaid
                                            // services skip the grid and only auto-select a single
                                            // plan, while the others show the result through
                                            // updateData.
                                            if (isPostpaid) {
                                                startConfirm();
                                            } else {
                                                updateData(isList, null);
                                            }

                                            return;
                                        }
                                    } else {
                                        // Unauthenticated. opens the login prompt, and Session
                                        // Expired refreshes the session, which then repeats this
                                        // lookup. Any other text is passed to updateData as the
                                        // message to show, or ignored for postpaid.
                                        if (result != null && !TextUtils.isEmpty(result)) {

                                            if (result.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                                return;
                                            }

                                            if (result.equalsIgnoreCase("Session Expired")) {
                                                getNodeAPIAuth();
                                                return;
                                            }

                                            if (isPostpaid) {
                                                startConfirm();
                                            } else {
                                                updateData(false, result);
                                            }

                                            return;
                                        }
                                    }
                                }

                            }

                            // Reached for an empty body, a missing status or an empty Result. No
                            // message text is passed, so updateData falls back to sorry_no_plans.
                            if (isPostpaid) {
                                startConfirm();
                            } else {
                                updateData(false, null);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    // recharges was emptied at the start of sendReq, so updateData clears the form
                    // and shows sorry_no_plans for any failure. This happens for postpaid services
                    // too. The error body is only parsed for logging.
                    @Override
                    public void onFailure(VolleyError volleyError) {
                        try {

                            updateData(false, null);
                            dismissProgress();
                            if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                                VolleyError error = new VolleyError(new String(volleyError.networkResponse.data));
                                if (error.getMessage() != null) {
                                    JSONObject mError = new JSONObject(error.getMessage());
                                    Util.showLog("jsonObject " + mError.toString());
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

            }
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgress();
        }
    }

    /**
     * A single plan is chosen automatically and its summary fields are filled, although the
     * summary panel stays hidden. Two or more plans fill the grid and wait for a tap. No plans
     * clears the form and shows msg when given, or sorry_no_plans.
     */
    private void updateData(boolean isMulti, String msg) {

        try {
            ll_evr_value.setVisibility(View.GONE);

            if (recharges != null && !recharges.isEmpty()) {

                if (recharges.size() == 1) {
                    Plans plans = recharges.get(0);
                    if (plans != null) {
                        currentPlan = plans;

                        String amt = plans.getAmount();
                        String type = plans.getCurrencyType();
                        String ev_value = plans.getEvrValue();
                        String displayName = type + " " + amt + " (" + plans.getTotalEVRValue() + " EVR" + ")";
                        currentPlan.setDisplayName(displayName);

                        tv_reload_amount.setText(type + " " + plans.getAmount());
                        tv_reloads_amountvalue.setText(ev_value + " EVR");
                        tv_fee_deductvalue.setText((plans.getServiceFee() + " EVR"));
                        tv_totalevrvalue.setText(plans.getTotalEVRValue() + " EVR");
                        ll_evr_value.setVisibility(View.GONE);
                    } else {

                        // Reached only when the single list entry is null. It is handled like an
                        // empty result.
                        clearValues();
                        if (msg != null && !TextUtils.isEmpty(msg)) {
                            appAlertDialog.show(msg);
                            return;
                        }
                        appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.sorry_no_plans));

                    }

                } else {
                    ll_grid_reloads.setVisibility(View.VISIBLE);
                    // A new adapter is created for each result, and its constructor resets pos to
                    // -1, so no tile starts highlighted.
                    plansAdapter = new PlansAdapter(mContext, 0, recharges);
                    gridView.setAdapter(plansAdapter);
                }

            } else {
                clearValues();
                if (msg != null && !TextUtils.isEmpty(msg)) {
                    appAlertDialog.show(msg);
                    return;
                }
                appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.sorry_no_plans));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * An inner, non-static class so its row clicks can write the fragment's pos and currentPlan
     * and fill the fragment's summary views directly.
     */
    public class PlansAdapter extends ArrayAdapter<Plans> {
        private List<Plans> recharges;
        private Context mContext;

        public PlansAdapter(Context context, int resource, List<Plans> objects) {
            super(context, resource, objects);

            pos = -1;
            recharges = objects;
            mContext = context;
        }

        @Override
        public int getCount() {
            // Counts the list passed in, which is the fragment's recharges list from the lookup
            // that created this adapter.
            return recharges.size();
        }

        @Override
        public Plans getItem(int position) {
            return recharges.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are inflated once and reused through the tag-held ViewHolder. Because of that,
         * colour, background and click listener are set again on every bind so a recycled row
         * never keeps another plan's state.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            try {
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_plans, null);
                    viewHolder.iv_cdenominations = (ImageView) convertView.findViewById(R.id.iv_cdenominations);
                    viewHolder.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
                    viewHolder.tv_amount.setTypeface(msemibold);
                    viewHolder.ll_main = (LinearLayout) convertView.findViewById(R.id.ll_main);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                final ViewHolder holder = viewHolder;

                Plans plans = recharges.get(position);
                final String amt = plans.getAmount();
                final String type = plans.getCurrencyType();
                final String ev_value = plans.getEvrValue();

                // A product name is shown when the plan came from the product lists. Otherwise the
                // label is the amount followed by the currency type, for example "10 USD".
                String productName = plans.getPlanName();

                if (productName != null && !TextUtils.isEmpty(productName)) {
                    holder.tv_amount.setText(productName);
                } else {
                    holder.tv_amount.setText(amt + " " + type);
                }

                // Only the row whose index equals pos is drawn with white text on the green
                // selector. Every other row gets green text on the plain selector.
                if (pos == position) {
                    holder.tv_amount.setTextColor(Color.parseColor("#FFFFFF"));
                    holder.ll_main.setBackgroundResource(R.drawable.plan_selector_green);
                } else {
                    holder.tv_amount.setTextColor(Color.parseColor("#6ac850"));
                    holder.ll_main.setBackgroundResource(R.drawable.plan_selector);
                }

                // A tap records the index and plan, fills the summary and shows its panel.
                // notifyDataSetChanged then redraws all rows, so the previously highlighted tile
                // reverts and only this one stays green.
                holder.ll_main.setOnClickListener(v -> {

                    try {
                        pos = position;
                        plans.setSelected(1);
                        holder.ll_main.setBackgroundColor(Color.parseColor("#6ac850"));
                        currentPlan = plans;
                        String displayName = type + " " + amt + " (" + plans.getTotalEVRValue() + " EVR" + ")";
                        currentPlan.setDisplayName(displayName);
                        tv_reload_amount.setText(type + " " + plans.getAmount());
                        tv_reloads_amountvalue.setText(ev_value + " EVR");
                        tv_fee_deductvalue.setText((plans.getServiceFee() + " EVR"));
                        tv_totalevrvalue.setText(plans.getTotalEVRValue() + " EVR");
                        ll_evr_value.setVisibility(View.VISIBLE);
                        PlansAdapter.this.notifyDataSetChanged();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Holds the row's views so getView looks them up only when a row is first inflated.
         */
        private class ViewHolder {
            private ImageView iv_cdenominations;
            private TextView tv_amount;
            private LinearLayout ll_main;
        }

    }

    /**
     * Any open dialog is dismissed first, so at most one progress dialog is tracked in the dialog
     * field.
     */
    private void showProgress(String msg) {
        dismissProgress();
        dialog = new TransparentProgressDialog(mContext, msg, true);
        dialog.show();
    }

    /**
     * The field is cleared after dismissing, which lets this be called again, for example from
     * onDestroyView after the callback already closed the dialog.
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
     * Closes the dialogs and unregisters the receiver registered in onCreateView, so a later SWIPE
     * broadcast does not reach views that no longer exist.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            dismissProgress();
            dismissTokenExpireDialog();
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(notifyReceiver);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Confirming the dialog clears the isProfile flag, stores twofa under verify_email, reapplies
     * the language, and starts LoginActivity in a new cleared task before closing this host.
     * Cancelling does nothing.
     */
    private void showTokenExpireDialog() {
        dismissTokenExpireDialog();
        tokenExpireDialog = new TokenExpireDialog(mContext, "", new DialogCallback() {
            @Override
            public void onSuccess(String msg) {
                Util.saveBooleanValueInPrefrences(mContext, "isProfile", false);

                Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
                Util.setLang(mContext);
                Intent mIntent = new Intent(mContext, LoginActivity.class);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mIntent);
                ((Activity) mContext).finish();
            }

            @Override
            public void onFailure() {

            }
        });
        tokenExpireDialog.show();
    }

    /**
     * Same dismiss-then-null pattern as dismissProgress, so repeated calls do nothing.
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
     * Requests a new node API session for the stored user with the stored bearer token. Only a
     * success status stores the new nodeApiAuth value and reruns sendReq, which reads the form
     * fields again.
     */
    private void getNodeAPIAuth() {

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

            Util.showLog("rNodeApi req " + params.toString());
            new CallRequest(mContext, "requestForNodeApiAuth", headers, params, null, new NetworkCallback() {

                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // Only the status is logged, the response carries the session id
                        Util.showLog("rNodeApi suce " + response.optString("status"));

                        dismissProgress();
                        if (response != null && response.length() > 0) {
                            String status = response.getString("status");

                            // Any status other than Success ends here without a message, leaving
                            // the screen as sendReq left it.
                            if (status != null && status.equalsIgnoreCase("Success")) {
                                String sessionId = response.getString("nodeApiAuth");
                                Util.saveValueInPrefrences(mContext, "nodeApiAuth", sessionId);
                                sendReq();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The error body is checked for an error key first and a message key otherwise.
                // Only the text Unauthenticated. in either one opens the login prompt, and other
                // failures are only logged.
                @Override
                public void onFailure(VolleyError volleyError) {
                    try {

                        Util.showLog("rNodeApi eror " + volleyError.toString());

                        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                            VolleyError error = new VolleyError(new String(volleyError.networkResponse.data));
                            if (error.getMessage() != null) {
                                JSONObject mError = new JSONObject(error.getMessage());
                                if (mError.length() > 0) {
                                    Util.showLog("eror " + mError.toString());

                                    if (mError.has("error")) {
                                        String err = mError.getString("error");

                                        if (err != null && !TextUtils.isEmpty(err)) {
                                            if (err.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                            }

                                        }

                                    } else if (mError.has("message")) {
                                        String mg = mError.getString("message");

                                        if (mg != null && !TextUtils.isEmpty(mg)) {
                                            if (mg.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                            }
                                        }
                                    }

                                }
                            }
                        }

                        dismissProgress();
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
     * Not used, since only afterTextChanged reacts to the amount field.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Not used.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Editing the amount after a lookup hides the payment row and next button, so the user has to
     * browse again before paying for a different amount. If the payment row is already hidden,
     * nothing changes.
     */
    @Override
    public void afterTextChanged(Editable s) {
        try {

            if (ll_pay.getVisibility() == View.VISIBLE) {

                ll_pay.setVisibility(View.GONE);
                tv_next.setVisibility(View.GONE);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For postpaid lookups, exactly one plan becomes currentPlan with an EVR display name, and
     * nothing is shown on screen. With zero or several plans, currentPlan stays null from sendReq,
     * so tv_next later asks the user to select a plan.
     */
    private void startConfirm() {


        try {
            if (recharges != null && !recharges.isEmpty()) {

                if (recharges.size() == 1) {
                    Plans plans = recharges.get(0);
                    if (plans != null) {
                        currentPlan = plans;

                        String amt = plans.getAmount();
                        String type = plans.getCurrencyType();
                        plans.getEvrValue();
                        String displayName = type + " " + amt + " (" + plans.getTotalEVRValue() + " EVR" + ")";
                        currentPlan.setDisplayName(displayName);

                    }

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The popup is rebuilt on every open from the current currencyTypes and anchored 20 pixels
     * below the wallet logo. Nothing opens when the list is null or empty.
     */
    private void showPopup() {

        try {
            dismissPopup(popupWindow);
            if (currencyTypes != null && !currencyTypes.isEmpty()) {

                LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View mView = mLayoutInflater.inflate(R.layout.view_rv, null);

                popupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                popupWindow.setContentView(mView);
                popupWindow.setAnimationStyle(R.style.Animation);
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                popupWindow.setTouchable(true);
                popupWindow.showAsDropDown(iv_cryptoLogo, 0, 20);

                RecyclerView recyclerView = (RecyclerView) mView.findViewById(R.id.recyclerView);
                LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
                recyclerView.setLayoutManager(layoutManager);
                WalletTypeAdapter adapter = new WalletTypeAdapter(mContext, currencyTypes);
                recyclerView.setAdapter(adapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter has the same name as the field, so callers pass popupWindow explicitly. A null
     * or hidden popup is left alone.
     */
    private void dismissPopup(PopupWindow popupWindow) {

        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the wallets from the last lookup, and a tap on a row changes the fragment's fromWallet
     * and fromCurrencyType.
     */
    private class WalletTypeAdapter extends RecyclerView.Adapter<WalletTypeAdapter.ViewHolder> {
        private Context mContext;
        private List<CurrencyType> stringList;

        private WalletTypeAdapter(Context context, ArrayList<CurrencyType> stringList) {
            this.mContext = context;
            this.stringList = stringList;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private LinearLayout ll_rmain;
            private TextView tv_walletName;
            private TextView tv_availiable_bal;
            private ImageView iv_crypto_logo;
            private View view_exchange;


            public ViewHolder(View view) {
                super(view);
                // Fonts are set when a holder is created, so recycled holders keep them without
                // setting them again on bind.
                tv_walletName = (TextView) view.findViewById(R.id.tv_walletName);
                tv_walletName.setTypeface(mRegular);
                ll_rmain = (LinearLayout) view.findViewById(R.id.ll_rmain);
                tv_availiable_bal = (TextView) view.findViewById(R.id.tv_availiable_bal);
                tv_availiable_bal.setTypeface(mRegular);
                iv_crypto_logo = (ImageView) view.findViewById(R.id.iv_crypto_logo);
                view_exchange = view.findViewById(R.id.view_exchange);
            }
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_wallet_types, parent, false);
            return new WalletTypeAdapter.ViewHolder(v);
        }

        /**
         * Name, balance and logo are only set when present, so a recycled row with missing values
         * can still show text from an earlier wallet.
         */
        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {

            try {

                holder.tv_walletName.setVisibility(View.VISIBLE);

                final CurrencyType currencyType = stringList.get(position);
                final String type = currencyType.getType();
                final String name = currencyType.getName();
                if (name != null && !TextUtils.isEmpty(name)) {
                    holder.tv_walletName.setText(name);
                }
                final String balance = currencyType.getBalance();
                if (balance != null && !TextUtils.isEmpty(balance)) {
                    String avail = Util.getStringResourceByName(mContext, R.string.avail) + " " + balance;
                    holder.tv_availiable_bal.setText(avail + " " + type);
                }

                final String logo = currencyType.getcLogo();
                if (logo != null && !TextUtils.isEmpty(logo)) {
                    String url = CURRENCY_URL + logo;
                    GlideApp.with(mContext)
                            .asBitmap()
                            .load(url)
                            .override(200, 200)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .error(R.drawable.image_error)
                            .into(holder.iv_crypto_logo);
                }

                // The divider is hidden under the last row only.
                if (position == getItemCount() - 1) {
                    holder.view_exchange.setVisibility(View.GONE);
                } else {
                    holder.view_exchange.setVisibility(View.VISIBLE);
                }


                // Tapping the wallet that is already chosen, matched by type regardless of case,
                // just closes the list. Any other wallet becomes the payment source, updates the
                // label, balance and logo, and closes the list.
                holder.ll_rmain.setOnClickListener(v -> {
                    try {

                        if (type != null && type.equalsIgnoreCase(fromWallet)) {
                            dismissPopup(popupWindow);
                            return;
                        }
                        fromWallet = type;
                        fromCurrencyType = currencyType;
                        tv_select_method.setText(name);
                        String avail = Util.getStringResourceByName(mContext, R.string.avail);
                        String availBal = avail + " " + balance + " " + fromWallet;
                        tv_bal_rec.setText(availBal);

                        String url = CURRENCY_URL + logo;
                        GlideApp.with(mContext)
                                .asBitmap()
                                .load(url)
                                .override(200, 200)
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                .error(R.drawable.image_error)
                                .into(iv_cryptoLogo);
                        dismissPopup(popupWindow);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                });

            } catch (
                    Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Counts the list given to the constructor, which is the fragment's currencyTypes from
            // the last lookup.
            return stringList.size();
        }

    }

    /**
     * Resets the form when the SWIPE action arrives. Unlike clearValues, it leaves the operator
     * logo's visibility and the stored wallet choice as they are.
     */
    BroadcastReceiver notifyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                currentPlan = null;
                tv_operator.setText("");
                ed_mobilenumber.setText("");
                ed_amount.setText("");
                et_billno.setText("");

                // Postpaid services keep the next button visible, as clearValues does.
                if (!isPostpaid) {
                    tv_next.setVisibility(View.GONE);
                }

                ll_pay.setVisibility(View.GONE);

                ll_grid_reloads.setVisibility(View.GONE);
                ll_evr_value.setVisibility(View.GONE);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


}
