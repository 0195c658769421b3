/*
 * Runs a top-up screen in four steps: choose an operator, enter a mobile number, load the plans
 * the server offers, then send one plan to a confirmation screen. The operator comes back from
 * OperatorsActivity into cOperator. sendReq posts the number, operator and country to
 * "telcoDenominations". It turns the reply into Plans objects shown in a grid, and into
 * CurrencyType payment methods shown in a popup. The grid adapter and the popup adapter are inner
 * classes, and they write the selection straight into the fragment's fields (currentPlan, pos,
 * fromWallet, fromCurrencyType). The tv_next handler reads those fields, recomputes the cost
 * against the chosen method and checks it against the balance worked out in init. The arguments
 * must hold "profile" and "services" before the view is created, and an operator must be chosen
 * before plans can be requested.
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
import android.text.TextUtils;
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
 * Implements ExtrasKey to use its CURRENCY_URL prefix for wallet logo paths. onClick handles every
 * tap on this screen and chooses its action from the view id.
 */
public class OtherFragment extends Fragment implements ExtrasKey, View.OnClickListener {

    private EditText ed_mobilenumber, et_billno, ed_amount;
    private Context mContext;
    private TextView tv_next, tv_browse, tv_title, tv_operator, tv_browse_gift, tv_browse_plan, tv_countrycode, tv_selectoperator, tv_sub, tv_subscriber,
            tv_billno, tv_minamt, reload_amount, tv_reload_amount, tv_reloads_amount, tv_reloadpaln, tv_totalevr, tv_fee, tv_iagree,
            tv_mobile_no, tv_payment_method, tv_select_method, tv_bal_rec, tv_reloads_amountvalue, tv_fee_deduct, tv_fee_deductvalue, tv_totalevrvalue;
    private LinearLayout ll_home, ll_qrcode, ll_grid_reloads, ll_evr_value, ll_pay, ll_orders;
    private ImageView iv_logo, iv_oplogo;
    /**
     * services is the service this screen serves, taken from the arguments; its id picks the
     * denominations key in sendReq. cOperator stays null until OperatorsActivity returns an
     * operator for request code 12, and sendReq and tv_next both dereference it.
     */
    private Services services, cOperator;
    private Profile profile;
    /**
     * When true, sendReq preselects the rewards payment method instead of the first method in the
     * list.
     */
    private boolean isRedeem;
    /**
     * fromWallet holds the type string of the chosen payment method and is compared
     * case-insensitively in the popup. rewardsAlias comes from preferences; when it is set, it
     * replaces the type and name of any method whose type is "REWARDS".
     */
    private String fromWallet, rewardsAlias;
    private CountryList country;
    private TokenExpireDialog tokenExpireDialog;
    /**
     * Null until a payment method is preselected in sendReq or picked in the popup. Every sendReq
     * resets it, together with currencyTypes and fromWallet, so methods from an earlier reply are
     * not carried over.
     */
    private CurrencyType fromCurrencyType;
    private ArrayList<CurrencyType> currencyTypes;
    private TransparentProgressDialog dialog;
    /**
     * transFee is a percentage read from preferences in init; it stays 0 when that preference is
     * empty. myrFee and usd_double are parsed from the top of each reply. myrFee is copied into
     * currency_double only when it is positive, and currency_double is the divisor when converting
     * plan prices. tBal is the spendable balance: profile tokens minus blocked tokens.
     */
    private double transFee, usd_double, myrFee, tBal, currency_double;
    /**
     * Grid index of the highlighted plan, where -1 means none. Each new PlansAdapter resets it to
     * -1, and a tap on a cell sets it.
     */
    private int pos = -1;

    /**
     * Sets no arguments. The caller must supply a bundle holding "profile" and "services" before
     * onCreateView runs, because getExtras and init read both.
     */
    public static OtherFragment newInstance() {
        return new OtherFragment();
    }

    private ExpandableHeightGridView gridView;
    private PlansAdapter plansAdapter;
    /**
     * Rebuilt as an empty list at the start of every sendReq, then filled in the response handler
     * before updateData shows it.
     */
    private List<Plans> recharges;
    private Typeface mRegular, msemibold, mmedium;
    private AppAlertDialog appAlertDialog;
    /**
     * The plan tapped in the grid. The tv_next handler writes the recomputed totals into this same
     * object before passing it to the confirmation screen.
     */
    private Plans currentPlan;
    /**
     * The payment method picker. It is shown by showPopup, and tapping ll_pay a second time closes
     * it.
     */
    private PopupWindow popupWindow;
    private ImageView iv_terms_conditions, iv_cryptoLogo;
    private ArrayList<Services> operatorList;
    private ScrollView scrollview;
    private View rootView;


    /**
     * getExtras must run before init, because init reads services, profile and country. Any
     * exception is only printed, and the view is returned even if setup stopped partway through.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            rootView = inflater.inflate(R.layout.fragment_operator, container, false);
            mContext = getActivity();
            getExtras();
            init();
            // Paired with the unregister call in onDestroyView; the receiver clears the form when
            // the SWIPE broadcast arrives.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyReceiver, new IntentFilter("com.mellevik.org.fragment.SWIPE"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * profile and services are read without a key check. country and operatorList are read only
     * when present, so they stay null when absent, and isRedeem stays false. A null bundle throws
     * here and the exception is only printed.
     */
    private void getExtras() {
        try {
            Bundle intent = getArguments();
            profile = intent.getParcelable("profile");
            services = intent.getParcelable("services");
            // country stays null when missing. sendReq dereferences it, so requesting plans then
            // throws inside sendReq's catch.
            if (intent.containsKey("country"))
                country = intent.getParcelable("country");
            if (intent.containsKey("operatorList"))
                operatorList = intent.getParcelableArrayList("operatorList");
            if (intent.containsKey("isRedeem"))
                isRedeem = intent.getBoolean("isRedeem");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds every view, applies fonts and click listeners, and then derives transFee and tBal. One
     * try block covers it all, so a parse failure in the fee part skips the balance calculation
     * and leaves tBal at 0.
     */
    private void init() {
        try {
            rewardsAlias = Util.getValuePreferences(mContext, "rewardsAlias");
            currencyTypes = new ArrayList<>();
            msemibold = Util.getSemiBold(mContext);
            mRegular = Util.getRegular(mContext);
            mmedium = Util.getMedium(mContext);
            appAlertDialog = new AppAlertDialog(mContext);
            ed_mobilenumber = rootView.findViewById(R.id.ed_mobilenumber);
            ed_mobilenumber.setTypeface(mRegular);
            // The cursor stays hidden until the field is tapped; the ed_mobilenumber case in
            // onClick turns it back on.
            ed_mobilenumber.setCursorVisible(false);
            ed_mobilenumber.setOnClickListener(this);
            ll_orders = rootView.findViewById(R.id.ll_orders);
            ll_orders.setVisibility(View.VISIBLE);
            ll_orders.setOnClickListener(this);
            tv_browse = rootView.findViewById(R.id.tv_browse);
            tv_browse.setTypeface(mRegular);
            tv_browse.setOnClickListener(this);
            tv_next = rootView.findViewById(R.id.tv_next);
            tv_next.setTypeface(msemibold);
            tv_next.setOnClickListener(this);
            tv_title = rootView.findViewById(R.id.tv_title);
            tv_title.setTypeface(mRegular);
            tv_title.setText(services.getServiceName());
            ll_home = rootView.findViewById(R.id.ll_home);
            ll_home.setVisibility(View.VISIBLE);
            ll_home.setOnClickListener(this);
            ll_qrcode = rootView.findViewById(R.id.ll_qrcode);
            ll_qrcode.setVisibility(View.GONE);
            iv_logo = rootView.findViewById(R.id.iv_logo);
            iv_logo.setVisibility(View.GONE);
            ll_grid_reloads = rootView.findViewById(R.id.ll_grid_reloads);
            gridView = rootView.findViewById(R.id.grid_View);
            gridView.setExpanded(true);
            ll_evr_value = rootView.findViewById(R.id.ll_evr_value);
            tv_reload_amount = rootView.findViewById(R.id.tv_reload_amount);
            tv_reload_amount.setTypeface(mRegular);
            tv_reloads_amountvalue = rootView.findViewById(R.id.tv_reloads_amountvalue);
            tv_reloads_amountvalue.setTypeface(mRegular);
            tv_fee_deductvalue = rootView.findViewById(R.id.tv_fee_deductvalue);
            tv_fee_deduct = rootView.findViewById(R.id.tv_fee_deduct);
            tv_fee_deduct.setTypeface(mRegular);
            tv_fee_deductvalue.setTypeface(mRegular);
            tv_totalevrvalue = rootView.findViewById(R.id.tv_totalevrvalue);
            tv_totalevrvalue.setTypeface(mRegular);
            rootView.findViewById(R.id.ll_agree).setOnClickListener(this);
            iv_terms_conditions = rootView.findViewById(R.id.iv_terms_conditions);
            tv_operator = rootView.findViewById(R.id.tv_operator);
            tv_operator.setOnClickListener(this);
            tv_operator.setTypeface(mRegular);
            tv_browse_gift = rootView.findViewById(R.id.tv_browse_gift);
            tv_browse_gift.setOnClickListener(this);
            tv_browse_gift.setTypeface(mRegular);
            tv_browse_gift.setVisibility(View.VISIBLE);
            tv_countrycode = rootView.findViewById(R.id.tv_countrycode);
            tv_countrycode.setTypeface(mRegular);
            tv_selectoperator = rootView.findViewById(R.id.tv_selectoperator);
            tv_selectoperator.setTypeface(mRegular);
            tv_sub = rootView.findViewById(R.id.tv_sub);
            tv_sub.setTypeface(mRegular);
            tv_subscriber = rootView.findViewById(R.id.tv_subscriber);
            tv_subscriber.setTypeface(mRegular);
            tv_billno = rootView.findViewById(R.id.tv_billno);
            tv_billno.setTypeface(mRegular);
            et_billno = rootView.findViewById(R.id.et_billno);
            et_billno.setTypeface(mRegular);
            ed_amount = rootView.findViewById(R.id.ed_amount);
            ed_amount.setTypeface(mRegular);
            tv_minamt = rootView.findViewById(R.id.tv_minamt);
            tv_minamt.setTypeface(mRegular);
            reload_amount = rootView.findViewById(R.id.reload_amount);
            reload_amount.setTypeface(mRegular);
            tv_reloadpaln = rootView.findViewById(R.id.tv_reloadpaln);
            tv_reloadpaln.setTypeface(mRegular);
            tv_reloads_amount = rootView.findViewById(R.id.tv_reloads_amount);
            tv_reloads_amount.setTypeface(mRegular);
            tv_totalevr = rootView.findViewById(R.id.tv_totalevr);
            tv_totalevr.setTypeface(mRegular);
            tv_fee = rootView.findViewById(R.id.tv_fee);
            tv_fee.setTypeface(mRegular);
            tv_iagree = rootView.findViewById(R.id.tv_iagree);
            tv_iagree.setTypeface(mRegular);
            tv_mobile_no = rootView.findViewById(R.id.tv_mobile_no);
            tv_mobile_no.setTypeface(mRegular);
            iv_oplogo = rootView.findViewById(R.id.iv_oplogo);
            tv_payment_method = rootView.findViewById(R.id.tv_payment_method);
            tv_payment_method.setTypeface(mRegular);
            tv_select_method = rootView.findViewById(R.id.tv_select_method);
            tv_select_method.setTypeface(mRegular);
            ll_pay = rootView.findViewById(R.id.ll_pay);
            ll_pay.setOnClickListener(this);
            tv_bal_rec = rootView.findViewById(R.id.tv_bal_rec);
            tv_bal_rec.setTypeface(mRegular);
            iv_cryptoLogo = rootView.findViewById(R.id.iv_cryptoLogo);
            scrollview = rootView.findViewById(R.id.scrollview);
            // The dial prefix is shown only when a country was passed in the arguments, for
            // example "+" followed by a code of 60 gives "+60".
            if (country != null) {
                tv_countrycode.setText("+" + country.getCountry_code());
                tv_countrycode.setVisibility(View.VISIBLE);
            }
            // Thousands separators are removed before parsing, so a stored "1,002.5" becomes
            // 1002.5 and the label reads "(1002.5%)". With an empty preference transFee keeps its
            // default of 0.
            String transFee1 = Util.getValuePreferences(mContext, "transFee");
            if (transFee1 != null && !TextUtils.isEmpty(transFee1)) {
                if (transFee1.contains(","))
                    transFee1 = transFee1.replaceAll(",", "");
                transFee = Double.parseDouble(transFee1);
                tv_fee_deduct.setText(Util.getStringResourceByName(mContext, R.string.sev_charges) + " (" + transFee + "%)");
            }
            // tBal = tokens - blocked. For example, tokens "1,250.00" and blocked "200" give
            // 1250.0 - 200.0 = 1050.0. A null tokens value makes parseDouble throw, so tBal stays
            // 0 and every plan later fails the balance check in tv_next.
            String tokens = profile.getTokens();
            if (tokens != null && tokens.contains(","))
                tokens = tokens.replaceAll(",", "");
            tBal = Double.parseDouble(tokens);
            String totalBlockedTokens = profile.getTotalBlockedTokens();
            // Blocked tokens are subtracted only when the string is non-empty; otherwise the whole
            // token balance counts as spendable.
            if (totalBlockedTokens != null && !TextUtils.isEmpty(totalBlockedTokens)) {
                if (totalBlockedTokens != null && totalBlockedTokens.contains(","))
                    totalBlockedTokens = totalBlockedTokens.replaceAll(",", "");
                double blocked = Double.parseDouble(totalBlockedTokens);
                tBal = tBal - blocked;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the plan selection and hides the operator logo, next button, pay row, grid and fee
     * summary. It leaves cOperator, the payment method fields, currencyTypes and pos as they are.
     */
    private void clearValues() {
        try {
            currentPlan = null;
            tv_operator.setText("");
            iv_oplogo.setVisibility(View.GONE);
            ed_mobilenumber.setText("");
            tv_next.setVisibility(View.GONE);
            ll_pay.setVisibility(View.GONE);
            ll_grid_reloads.setVisibility(View.GONE);
            ll_evr_value.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception thrown by a branch is printed and the tap is otherwise ignored.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.ll_home:
                    ((Activity) mContext).finish();
                    break;
                case R.id.ll_orders:
                    // Opens the orders list with a slide-in animation that is applied right after
                    // the launch.
                    startActivity(new Intent(mContext, TopupOrders.class));
                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                // The form is cleared before the picker opens, so an old plan cannot stay selected
                // for a new operator. With a null or empty operatorList the form is still cleared
                // but no picker opens.
                case R.id.tv_operator: {
                    clearValues();
                    if (operatorList != null && !operatorList.isEmpty()) {
                        Intent intent = new Intent(mContext, OperatorsActivity.class);
                        intent.putParcelableArrayListExtra("operatorList", operatorList);
                        startActivityForResult(intent, 12);
                    }
                }
                break;
                // Works as a toggle. If the popup is showing, it is closed and the view scrolls
                // back to the top. Otherwise the view scrolls to the bottom and the popup is built
                // again.
                case R.id.ll_pay: {
                    scrollview.fullScroll(View.FOCUS_DOWN);
                    if (popupWindow != null && popupWindow.isShowing()) {
                        dismissPopup(popupWindow);
                        scrollview.fullScroll(ScrollView.FOCUS_UP);
                        return;
                    }
                    showPopup();
                }
                break;
                // Validates the operator label and the number before requesting plans. The label
                // is filled from cOperator in onActivityResult and later overwritten with the
                // server's operator name.
                case R.id.tv_browse_gift: {
                    try {
                        String operator = tv_operator.getText().toString().trim();
                        String mobileNo = ed_mobilenumber.getText().toString().trim();
                        if (operator == null || TextUtils.isEmpty(operator)) {
                            appAlertDialog.show(getString(R.string.plz_select_operator));
                            return;
                        }
                        if (mobileNo == null || TextUtils.isEmpty(mobileNo)) {
                            appAlertDialog.show(getString(R.string.plz_enter_mobile_no));
                            return;
                        }
                        sendReq();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                case R.id.ed_mobilenumber:
                    ed_mobilenumber.setCursorVisible(true);
                    break;
                // Two checks run in order. When the reply offered payment methods, one must be
                // chosen; after that a plan must be selected.
                case R.id.tv_next: {
                    if (currencyTypes != null && !currencyTypes.isEmpty() && fromCurrencyType == null) {
                        appAlertDialog.show(getString(R.string.select_method));
                        return;
                    }
                    // currentPlan is null after sendReq starts, after clearValues, and until a
                    // grid cell is tapped.
                    if (currentPlan == null) {
                        appAlertDialog.show(getString(R.string.plz_selectplan));
                        return;
                    }
                    // finalPlan is the same object as currentPlan, so every setter below changes
                    // the plan that is placed into the "plan" extra.
                    Plans finalPlan = currentPlan;
                    // The cost is recomputed with the chosen method's own rate: evr = amountValue
                    // / myrValue, fee = evr * transaction_fee / 100, and total = evr + fee. For
                    // example, 50 / 2.5 = 20, 20 * 1.5 / 100 = 0.3, total 20.3. A parse error here
                    // is printed and the plan keeps the values set in sendReq.
                    if (fromWallet != null && fromCurrencyType != null) {
                        try {
                            String myr = fromCurrencyType.getMyrValue();
                            if (myr != null && myr.contains(","))
                                myr = myr.replaceAll(",", "");
                            double myrFee = Double.parseDouble(myr);
                            double amount = finalPlan.getAmountValue();
                            finalPlan.getPlanAmount();
                            double evr;
                            // When the rate is 0 or negative the amount is used unchanged as the
                            // token value, which avoids dividing by zero.
                            if (myrFee > 0)
                                evr = amount / myrFee;
                            else
                                evr = amount;
                            String trans_fee = fromCurrencyType.getTransFee();
                            double transFee1 = 0;
                            if (trans_fee != null && !TextUtils.isEmpty(trans_fee)) {
                                if (trans_fee.contains(","))
                                    trans_fee = trans_fee.replaceAll(",", "");
                                transFee1 = Double.parseDouble(trans_fee);
                            }
                            // The fee string is a percentage, so "1.5" becomes 0.015; a missing
                            // fee leaves it at 0.
                            double fee = transFee1 / 100;
                            double totalFee = fee * evr;
                            double totalBal = evr + totalFee;
                            Util.showLog("amount  " + amount + " " + evr + " " + totalFee + " " + totalBal);
                            // The minimum is enforced only when it is positive. For example, a
                            // minimum of "25" rejects a total of 20.3, and the message shows "25"
                            // followed by the wallet type.
                            String minAmt = fromCurrencyType.getMinValueForPay();
                            if (minAmt != null && !TextUtils.isEmpty(minAmt)) {
                                if (minAmt.contains(","))
                                    minAmt = minAmt.replaceAll(",", "");
                                double minAmtD = Double.parseDouble(minAmt);
                                if (minAmtD > 0) {
                                    if (totalBal < minAmtD) {
                                        String str = String.format(Util.getStringResourceByName(mContext, R.string.min_spaybill), minAmt + " " + fromWallet);
                                        appAlertDialog.show(str);
                                        return;
                                    }
                                }
                            }
                            String bal = Util.formatDecimalValue(evr);
                            String serviceFee = Util.formatDecimalValue(totalFee);
                            String total = Util.formatDecimalValue(totalBal);
                            // The formatted strings are for display, while setTotalBal keeps the
                            // raw double used by the balance comparison below.
                            finalPlan.setEvrValue(bal);
                            finalPlan.setTotalEVRValue(total);
                            finalPlan.setTotalBal(totalBal);
                            finalPlan.setServiceFee(serviceFee);
                            String displayAmount = finalPlan.getAmount();
                            // The label is the destination currency, the face amount, then the
                            // total and wallet type in brackets. It replaces the label the grid
                            // click set.
                            String value = finalPlan.getCurrencyType() + " " + displayAmount + " (" + finalPlan.getTotalEVRValue() + " " + fromWallet + ") ";
                            finalPlan.setDisplayName(value);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The operator logo chosen in the picker overrides the logo taken from the
                    // reply. A null cOperator throws here, so the confirmation screen is not
                    // opened.
                    finalPlan.setOperatorLogo(cOperator.getImageUrl());
                    // The comparison is strict, so a total equal to tBal is refused. For example,
                    // with tBal 1050.0 a total of 20.3 opens RechargeConfirmActivity with request
                    // code 111.
                    if (finalPlan.getTotalBal() < tBal) {
                        Intent intent = new Intent(mContext, RechargeConfirmActivity.class);
                        intent.putExtra("plan", currentPlan);
                        intent.putExtra("fCurrency", fromCurrencyType);
                        startActivityForResult(intent, 111);
                    } else {
                        appAlertDialog.show(getString(R.string.insufficient_evr));
                    }
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Request code 12 carries the operator chosen in OperatorsActivity, and 111 carries the
     * outcome of RechargeConfirmActivity. Results other than RESULT_OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // The logo is hidden first, so an operator without an image URL does not keep showing
            // the previous operator's logo.
            if (requestCode == 12) {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        cOperator = data.getParcelableExtra("operator");
                        if (cOperator != null) {
                            tv_operator.setText(cOperator.getServiceName());
                            // Glide loads the logo as a 200x200 bitmap and shows logo_name50 if
                            // loading fails.
                            iv_oplogo.setVisibility(View.GONE);
                            String logo = cOperator.getImageUrl();
                            if (logo != null && !TextUtils.isEmpty(logo)) {
                                iv_oplogo.setVisibility(View.VISIBLE);
                                GlideApp.with(mContext).asBitmap().load(logo).override(200, 200).error(R.drawable.logo_name50).into(iv_oplogo);
                            }
                        }
                    }
                }
            } else if (requestCode == 111) {
                // With the "another" extra, the form is reset for a new top-up and the host is
                // marked RESULT_OK. Without it, the host activity finishes. Unlike clearValues,
                // this reset leaves tv_next visible.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.hasExtra("another")) {
                        currentPlan = null;
                        ed_mobilenumber.setText("");
                        tv_operator.setText("");
                        iv_oplogo.setVisibility(View.GONE);
                        ll_grid_reloads.setVisibility(View.GONE);
                        ll_evr_value.setVisibility(View.GONE);
                        ll_pay.setVisibility(View.GONE);
                        ((Activity) mContext).setResult(Activity.RESULT_OK);
                    } else
                        ((Activity) mContext).finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the number, operator and country to "telcoDenominations", then builds the payment
     * methods and plans from the reply. It needs non-null cOperator and country, and it returns
     * without a request when the number is empty.
     */
    private void sendReq() {
        try {
            String mobileNo = ed_mobilenumber.getText().toString().trim();
            if (mobileNo == null || TextUtils.isEmpty(mobileNo))
                return;
            // The method and plan state from the previous reply is dropped before the call, so a
            // failed or empty reply leaves nothing stale to pick.
            currencyTypes = new ArrayList<>();
            fromWallet = null;
            fromCurrencyType = null;
            recharges = new ArrayList<>();
            showProgress(getString(R.string.pleasewait));
            String token, tokentype, userId, rNodeApiAuth, mServiceId;
            token = Util.getValuePreferences(mContext, "token");
            tokentype = Util.getValuePreferences(mContext, "tokenType");
            userId = Util.getValuePreferences(mContext, "userId");
            rNodeApiAuth = Util.getValuePreferences(mContext, "nodeApiAuth");
            mServiceId = services.getServiceId();
            Map<String, String> req = new HashMap<String, String>();
            req.put("app_name", "MELLEVIK");
            req.put("platform", "1");
            req.put("uUid", userId);
            req.put("sessionId", rNodeApiAuth);
            req.put("operator_id", cOperator.getServiceId());
            req.put("country_ttid", country.getId());
            req.put("service_id", mServiceId);
            req.put("mobile", mobileNo);
            req.put("country_code", country.getCountry_code());
            req.put("account_number", "");
            // Clearing the selection here means a plan from the earlier list cannot reach tv_next
            // while the new list loads.
            currentPlan = null;
            // the session id is left out of the log
            Map<String, String> logReq = new HashMap<String, String>(req);
            logReq.remove("sessionId");
            Util.showLog("req " + logReq.toString());
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokentype + " " + token);
            // Called with the same "trans" tag that this request is sent under.
            MellevikApplication.getInstance().cancelPendingRequests("trans");
            new CallRequest(mContext, "telcoDenominations", headers, req, "trans", new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        dismissProgress();
                        // These four lists are filled in step: index i of each describes the same
                        // denomination, and the plan loop below reads them by that shared index.
                        ArrayList<String> rTopup_price_list, rCode_list, rDesc_list, rWholesale_price_list;
                        rTopup_price_list = new ArrayList<>();
                        rCode_list = new ArrayList<>();
                        rDesc_list = new ArrayList<>();
                        rWholesale_price_list = new ArrayList<>();
                        Util.showLog("res " + jsonObject.toString());
                        if (jsonObject == null || jsonObject.length() <= 0) {
                            updateData(false, null);
                            return;
                        }
                        // A missing "status" or "Result" key throws here; the outer catch prints
                        // it and the screen is not updated.
                        String status = jsonObject.getString("status");
                        if (status == null || TextUtils.isEmpty(status)) {
                            updateData(false, null);
                            return;
                        }
                        String result = jsonObject.getString("Result");
                        boolean isFixed = false;
                        // Only a "Success" status builds plans. Any other status is handled as an
                        // error in the else branch, where Result holds the message.
                        if (status.equalsIgnoreCase("Success")) {
                            if (result == null || TextUtils.isEmpty(result)) {
                                updateData(false, null);
                                return;
                            }
                            JSONObject jObj = new JSONObject(result);
                            if (jObj.length() > 0) {
                                // The next button appears as soon as Result is a non-empty object,
                                // even before any plan is built.
                                tv_next.setVisibility(View.VISIBLE);
                                // Every entry becomes a CurrencyType in currencyTypes, in reply
                                // order, and that list backs the popup. An error in any entry
                                // stops the loop, and the entries already added are kept.
                                if (jObj.has("payment_methods")) {
                                    try {
                                        String payment_methods = jObj.getString("payment_methods");
                                        if (payment_methods != null && !TextUtils.isEmpty(payment_methods)) {
                                            JSONArray mArray = new JSONArray(payment_methods);
                                            if (mArray.length() > 0) {
                                                for (int i = 0; i < mArray.length(); i++) {
                                                    JSONObject obj = mArray.getJSONObject(i);
                                                    String wallet_id = obj.getString("wallet_id");
                                                    String wallet_address = obj.getString("wallet_address");
                                                    String name = obj.getString("name");
                                                    String type = obj.getString("type");
                                                    String balance = obj.getString("balance");
                                                    String current_crypto_usd_value = obj.getString("current_crypto_usd_value");
                                                    String total_coins_usd_amt = obj.getString("total_coins_usd_amt");
                                                    String current_crypto_local_value = obj.getString("current_crypto_local_value");
                                                    String total_coins_amt_local = obj.getString("total_coins_amt_local");
                                                    String myrValue = obj.getString("myrValue");
                                                    String usdValue = obj.getString("usdValue");
                                                    String currency_logo = obj.getString("currency_logo");
                                                    String transaction_fee = obj.getString("transaction_fee");
                                                    // A missing "erc20_token" or any other key makes
                                                    // getString or getInt throw, which ends the loop
                                                    // through the catch below.
                                                    int erc20_token = obj.getInt("erc20_token");
                                                    String min_val_for_paybills = obj.getString("min_val_for_paybills");
                                                    // The rename happens before the CurrencyType is
                                                    // built, so the popup, fromWallet and the rewards
                                                    // match below all see the alias.
                                                    if (rewardsAlias != null && !TextUtils.isEmpty(rewardsAlias)) {
                                                        if (type.equalsIgnoreCase("REWARDS")) {
                                                            type = rewardsAlias;
                                                            name = rewardsAlias;
                                                        }
                                                    }
                                                    CurrencyType currencyType = new CurrencyType(name, type, balance, current_crypto_local_value, total_coins_amt_local, currency_logo, "", transaction_fee, 0, current_crypto_usd_value, total_coins_usd_amt);
                                                    currencyType.setIsERC20(erc20_token);
                                                    currencyType.setWalletId(wallet_id);
                                                    currencyType.setWalletAddress(wallet_address);
                                                    currencyType.setMinValueForPay(min_val_for_paybills);
                                                    currencyType.setMyrValue(myrValue);
                                                    currencyType.setUsdValue(usdValue);
                                                    currencyTypes.add(currencyType);
                                                    // Entries with an empty type are still listed but
                                                    // never preselected. If the first entry has an empty
                                                    // type, the non-redeem path preselects nothing.
                                                    if (type == null || TextUtils.isEmpty(type))
                                                        continue;
                                                    // In redeem mode, each rewards entry becomes the
                                                    // selection, so the last one in the reply wins. The
                                                    // second test catches entries that were renamed to
                                                    // the alias.
                                                    if (isRedeem) {
                                                        if (type.equalsIgnoreCase("REWARDS") || type.equalsIgnoreCase(rewardsAlias)) {
                                                            fromWallet = type;
                                                            fromCurrencyType = currencyType;
                                                            tv_select_method.setText(name);
                                                            String msg = Util.getStringResourceByName(mContext, R.string.avail) + " " + balance + " " + fromWallet;
                                                            tv_bal_rec.setText(msg);
                                                            iv_cryptoLogo.setVisibility(View.VISIBLE);
                                                            if (currency_logo != null && !TextUtils.isEmpty(currency_logo)) {
                                                                String img_url = ExtrasKey.CURRENCY_URL + currency_logo;
                                                                GlideApp.with(mContext).asBitmap().load(img_url).override(200, 200).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).error(R.drawable.image_error).into(iv_cryptoLogo);
                                                            }
                                                        }
                                                    } else {
                                                        // In normal mode, only index 0 is preselected, so
                                                        // the first method in the reply becomes the default.
                                                        if (i != 0)
                                                            continue;
                                                        fromWallet = type;
                                                        fromCurrencyType = currencyType;
                                                        tv_select_method.setText(name);
                                                        String msg = Util.getStringResourceByName(mContext, R.string.avail) + " " + balance + " " + fromWallet;
                                                        tv_bal_rec.setText(msg);
                                                        iv_cryptoLogo.setVisibility(View.VISIBLE);
                                                        if (currency_logo != null && !TextUtils.isEmpty(currency_logo)) {
                                                            String img_url = ExtrasKey.CURRENCY_URL + currency_logo;
                                                            GlideApp.with(mContext).asBitmap().load(img_url).override(200, 200).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).error(R.drawable.image_error).into(iv_cryptoLogo);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Both keys are required. getString sits outside the inner try, so
                                // a missing key ends handling before any plan is built or shown.
                                String myrValue = jObj.getString("myrValue");
                                String usdValue = jObj.getString("usdValue");
                                // A parse failure keeps the values from an earlier reply, because
                                // usd_double and myrFee are fields.
                                try {
                                    if (usdValue != null && usdValue.contains(","))
                                        usdValue = usdValue.replaceAll(",", "");
                                    usd_double = Double.parseDouble(usdValue);
                                    if (myrValue != null && myrValue.contains(","))
                                        myrValue = myrValue.replaceAll(",", "");
                                    myrFee = Double.parseDouble(myrValue);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Reads the denominations array from the "query" object, choosing
                                // the key by service id; the first matching branch wins. For
                                // example, "1234566" uses fixed_value_payments, "2" uses
                                // fixed_value_vouchers, "14" uses variable_value_payments, and
                                // unlisted ids use fixed_value_recharges. A missing key throws and
                                // skips the whole block.
                                if (jObj.has("query")) {
                                    try {
                                        String query = jObj.getString("query");
                                        if (query != null && !TextUtils.isEmpty(query)) {
                                            JSONObject jsonObject1 = new JSONObject(query);
                                            if (jsonObject1.length() > 0) {
                                                String denominations;
                                                // The ids are compared as strings, ignoring case.
                                                if (mServiceId.equalsIgnoreCase("1234566")) {
                                                    denominations = jsonObject1.getString("fixed_value_payments");
                                                } else if ((mServiceId.equalsIgnoreCase("6") && country.getId().equalsIgnoreCase("840")) || mServiceId.equalsIgnoreCase("1") || mServiceId.equalsIgnoreCase("7") || mServiceId.equalsIgnoreCase("4") || mServiceId.equalsIgnoreCase("10") || mServiceId.equalsIgnoreCase("16")) {
                                                    denominations = jsonObject1.getString("fixed_value_recharges");
                                                } else if (mServiceId.equalsIgnoreCase("6") && country.getCountryId().equalsIgnoreCase("840")) {
                                                    denominations = jsonObject1.getString("fixed_value_vouchers");
                                                } else if (mServiceId.equalsIgnoreCase("6") || mServiceId.equalsIgnoreCase("2") || mServiceId.equalsIgnoreCase("3")) {
                                                    denominations = jsonObject1.getString("fixed_value_vouchers");
                                                } else if (mServiceId.equalsIgnoreCase("14")) {
                                                    denominations = jsonObject1.getString("variable_value_payments");
                                                } else {
                                                    denominations = jsonObject1.getString("fixed_value_recharges");
                                                }
                                                if (denominations != null && !TextUtils.isEmpty(denominations)) {
                                                    JSONArray jsonArray = new JSONArray(denominations);
                                                    if (jsonArray.length() > 0) {
                                                        // Each non-empty entry appends one item to all four
                                                        // lists, which keeps their indices aligned. isFixed
                                                        // turns true once any entry is read.
                                                        for (int i = 0; i < jsonArray.length(); i++) {
                                                            JSONObject object = jsonArray.getJSONObject(i);
                                                            if (object != null && object.length() > 0) {
                                                                String product_id = object.getString("product_id");
                                                                String product_name = object.getString("product_name");
                                                                String local_value = object.getString("local_value");
                                                                String wholesale_price = object.getString("wholesale_price");
                                                                rTopup_price_list.add(local_value);
                                                                rCode_list.add(product_id);
                                                                rDesc_list.add(product_name);
                                                                rWholesale_price_list.add(wholesale_price);
                                                                isFixed = true;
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
                                // Top-up prices are appended after any prices from "query".
                                // Wholesale prices come from a separate array and are appended in
                                // the same order, so the indices line up only when both arrays
                                // have equal lengths. If that array is missing, the prices stay
                                // without wholesale values and the plan loop falls back to the
                                // face value.
                                if (jObj.has("query_topup")) {
                                    try {
                                        JSONArray query_array = jObj.getJSONArray("query_topup");
                                        for (int i = 0; i < query_array.length(); i++) {
                                            rTopup_price_list.add(query_array.getString(i));
                                        }
                                        JSONArray warray = jObj.getJSONArray("rWholesale_price_list");
                                        if (warray != null && warray.length() > 0) {
                                            for (int i = 0; i < warray.length(); i++) {
                                                rWholesale_price_list.add(warray.getString(i));
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // These keys are required, and a missing one ends handling through
                                // the outer catch.
                                String operator = jObj.getString("operator");
                                String operator_id = jObj.getString("operator_id");
                                String image = jObj.getString("operator_logo");
                                String country_id;
                                // The country falls back to the country name from the arguments,
                                // and customer_id falls back to an empty string.
                                if (jObj.has("country"))
                                    country_id = jObj.getString("country");
                                else
                                    country_id = country.getCountry_name();
                                String recharge_currency = jObj.getString("destination_currency");
                                String country_code = jObj.getString("country_code");
                                String service_id = jObj.getString("service_id");
                                String customer_id = "";
                                if (jObj.has("customer_id"))
                                    customer_id = jObj.getString("customer_id");
                                Util.showLog("operator " + operator);
                                // The operator label is replaced with the name the server
                                // returned, and the logo is replaced with the server's logo when
                                // one is given.
                                tv_operator.setText(operator);
                                iv_oplogo.setVisibility(View.GONE);
                                if (image != null && !TextUtils.isEmpty(image)) {
                                    iv_oplogo.setVisibility(View.VISIBLE);
                                    GlideApp.with(mContext).asBitmap().load(image).override(200, 200).error(R.drawable.logo_name50).into(iv_oplogo);
                                }
                                // Builds one plan per price. bal = price / currency_double, fee =
                                // bal * transFee / 100, total = bal + fee. For example, a face
                                // value of 100, a wholesale price of 95 and a rate of 4 give 23.75
                                // + 0.475 = 24.225. A price that fails to parse skips only its own
                                // plan.
                                if (!rTopup_price_list.isEmpty()) {
                                    for (int i = 0; i < rTopup_price_list.size(); i++) {
                                        try {
                                            String ramount = rTopup_price_list.get(i);
                                            if (ramount != null && ramount.contains(","))
                                                ramount = ramount.replaceAll(",", "");
                                            double amount = Double.parseDouble(ramount);
                                            double rPrice = amount;
                                            // currency_double changes only when this reply's rate
                                            // is positive; otherwise it keeps its value from an
                                            // earlier reply.
                                            if (myrFee > 0)
                                                currency_double = myrFee;
                                            try {
                                                // The wholesale price replaces the face value as the
                                                // price when present. A missing index throws here
                                                // and is caught, so the face value is used instead.
                                                String rPrice1 = rWholesale_price_list.get(i);
                                                if (rPrice1 != null && !TextUtils.isEmpty(rPrice1)) {
                                                    if (rPrice1.contains(","))
                                                        rPrice1 = rPrice1.replaceAll(",", "");
                                                    rPrice = Double.parseDouble(rPrice1);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // transFee here is the percentage from preferences set
                                            // in init, not the chosen method's fee; tv_next later
                                            // recomputes with that method's fee.
                                            double bal = rPrice / currency_double;
                                            double trans_fee = transFee / 100;
                                            double transFeeValue = trans_fee * bal;
                                            double totalValue = bal + transFeeValue;
                                            Plans recharge = new Plans();
                                            recharge.setAmount(ramount);
                                            recharge.setPlanAmount(amount);
                                            recharge.setAmountValue(rPrice);
                                            recharge.setEvrValue(Util.formatDecimalValue(bal));
                                            recharge.setTotalEVRValue(Util.formatDecimalValue(totalValue));
                                            recharge.setServiceFee(Util.formatDecimalValue(transFeeValue));
                                            recharge.setCurrencyType(recharge_currency);
                                            recharge.setOperator(operator);
                                            recharge.setOperatorId(operator_id);
                                            recharge.setCountry(country_id);
                                            recharge.setMobileNo(mobileNo);
                                            recharge.setCountryCode(country_code);
                                            recharge.setServiceId(service_id);
                                            recharge.setCustomerId(customer_id);
                                            recharge.setCountryId(country.getId());
                                            recharge.setServiceName(services.getServiceName());
                                            recharge.setAcNo("");
                                            if (image != null && !TextUtils.isEmpty(image))
                                                recharge.setOperatorLogo(image);
                                            recharge.setTotalBal(totalValue);
                                            // Product id and plan name are read only when fixed
                                            // denominations were parsed. Plans beyond the end of
                                            // those lists throw here and are still added, just
                                            // without an id or name.
                                            if (isFixed) {
                                                try {
                                                    recharge.setProductId(rCode_list.get(i));
                                                    recharge.setPlanName(rDesc_list.get(i));
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            recharges.add(recharge);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } else {
                            // Error replies split three ways. "Unauthenticated." opens the login
                            // prompt. "Session Expired" fetches a new session and repeats the
                            // request. Any other text is shown through updateData.
                            if (result == null || TextUtils.isEmpty(result)) {
                                updateData(false, null);
                                return;
                            }
                            // The first two cases return without calling updateData, so the
                            // current grid stays as it was.
                            if (result.equalsIgnoreCase("Unauthenticated.")) {
                                showTokenExpireDialog();
                            } else if (result.equalsIgnoreCase("Session Expired")) {
                                getNodeAPIAuth();
                            } else
                                updateData(false, result);
                            return;
                        }
                        // Reached only on the Success path. With an empty list, updateData shows
                        // the no-plans message.
                        updateData(isFixed, null);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError volleyError) {
                    try {
                        updateData(false, null);
                        dismissProgress();
                        // new String decodes the bytes with the platform default charset, and a
                        // body that is not JSON throws into the catch.
                        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                            volleyError = new VolleyError(new String(volleyError.networkResponse.data));
                            if (volleyError.getMessage() != null) {
                                JSONObject jsonObject = new JSONObject(volleyError.getMessage());
                                Util.showLog("jsonObject " + jsonObject.toString());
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
     * A non-empty list gets a fresh adapter, which also resets the highlight to -1. An empty or
     * null list clears the form and shows msg, or the default message when msg is empty.
     */
    private void updateData(boolean isFixed, String msg) {
        try {
            ll_evr_value.setVisibility(View.GONE);
            if (recharges != null && !recharges.isEmpty()) {
                ll_grid_reloads.setVisibility(View.VISIBLE);
                plansAdapter = new PlansAdapter(mContext, 0, recharges);
                gridView.setAdapter(plansAdapter);
            } else {
                clearValues();
                if (msg != null && !TextUtils.isEmpty(msg))
                    appAlertDialog.show(msg);
                else
                    appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.sorry_no_plans));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any open dialog is closed first, so the field never loses track of a dialog that is still
     * showing.
     */
    private void showProgress(String msg) {
        dismissProgress();
        dialog = new TransparentProgressDialog(mContext, msg, true);
        dialog.show();
    }

    /**
     * Nulls the field afterwards, so it can be called repeatedly and from several callbacks.
     */
    private void dismissProgress() {
        if (dialog != null) {
            if (dialog.isShowing())
                dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Closes anything that would outlive the view and removes the receiver registered in
     * onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            dismissProgress();
            dismissTokenExpireDialog();
            dismissPopup(popupWindow);
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(notifyReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirming the prompt resets the profile and verification preferences, applies the language,
     * starts LoginActivity and finishes the host. Declining does nothing.
     */
    private void showTokenExpireDialog() {
        dismissTokenExpireDialog();
        // The empty string is passed as the dialog's message argument.
        tokenExpireDialog = new TokenExpireDialog(mContext, "", new DialogCallback() {
            @Override
            public void onSuccess(String msg) {
                Util.saveBooleanValueInPrefrences(mContext, "isProfile", false);
                Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
                Util.setLang(mContext);
                Intent intent = new Intent(mContext, LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK removes the existing task, so Back cannot
                // return to this screen after login starts.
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

    private void dismissTokenExpireDialog() {
        if (tokenExpireDialog != null) {
            if (tokenExpireDialog.isShowing())
                tokenExpireDialog.dismiss();
            tokenExpireDialog = null;
        }
    }

    /**
     * A non-static inner class, so a tap on a cell can write the fragment's pos, currentPlan and
     * summary views directly.
     */
    public class PlansAdapter extends ArrayAdapter<Plans> {

        private Context mContext;

        private List<Plans> recharges;

        /**
         * The resource id 0 is never used, because getView inflates item_plans itself. The list
         * passed in is the same object the fragment holds in recharges.
         */
        public PlansAdapter(Context context, int textViewResourceId, List<Plans> objects) {
            super(context, textViewResourceId, objects);
            // Resets the highlight because indices from a previous list do not apply to the new
            // one.
            pos = -1;
            this.recharges = objects;
            this.mContext = context;
        }

        @Override
        public int getCount() {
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
         * Reuses convertView through the ViewHolder stored in its tag, so views are looked up only
         * once per cell.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                ViewHolder holder;
                // A new cell inflates item_plans and stores its views in the tag; a recycled cell
                // reads them back.
                if (convertView == null) {
                    holder = new ViewHolder();
                    LayoutInflater mInflater = LayoutInflater.from(mContext);
                    convertView = mInflater.inflate(R.layout.item_plans, null);
                    holder.iv_cdenominations = convertView.findViewById(R.id.iv_cdenominations);
                    holder.tv_amount = convertView.findViewById(R.id.tv_amount);
                    holder.tv_amount.setTypeface(msemibold);
                    holder.ll_main=convertView.findViewById(R.id.ll_main);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                final ViewHolder finalHolder = holder;
                Plans recharge = recharges.get(position);
                String amount = recharge.getAmount();
                String recharge_currency = recharge.getCurrencyType();
                String evrValue = recharge.getEvrValue();
                String planName = recharge.getPlanName();
                // A fixed denomination shows its product name. Otherwise the cell shows the amount
                // and currency, for example "10 USD".
                if (planName != null && !TextUtils.isEmpty(planName))
                    finalHolder.tv_amount.setText(planName);
                else
                    finalHolder.tv_amount.setText(amount + " " + recharge_currency);
                // Both branches set text colour and background, so a recycled cell never keeps
                // another cell's highlight.
                if (pos == position) {
                    finalHolder.tv_amount.setTextColor(Color.parseColor("#FFFFFF"));
                    finalHolder.ll_main.setBackgroundResource(R.drawable.plan_selector_green);
                } else {
                    finalHolder.tv_amount.setTextColor(Color.parseColor("#6ac850"));
                    finalHolder.ll_main.setBackgroundResource(R.drawable.plan_selector);
                }

                // The tap makes this plan current, fills the summary rows, and calls
                // notifyDataSetChanged so every cell is redrawn against the new pos.
                finalHolder.ll_main.setOnClickListener(view -> {
                    try {
                        pos = position;
                        recharge.setSelected(1);
                        finalHolder.ll_main.setBackgroundColor(Color.parseColor("#6ac850"));
                        currentPlan = recharge;
                        // This label uses a fixed unit suffix; tv_next rebuilds it with the chosen
                        // wallet type once a method is set.
                        String value = recharge_currency + " " + amount + " (" + recharge.getTotalEVRValue() + " EVR)";
                        currentPlan.setDisplayName(value);
                        // The pay row appears only when the reply offered payment methods.
                        if (currencyTypes != null && !currencyTypes.isEmpty()) {
                            ll_pay.setVisibility(View.VISIBLE);
                        }
                        tv_reload_amount.setText(recharge_currency + " " + recharge.getAmount());
                        tv_reloads_amountvalue.setText(evrValue + " EVR");
                        tv_fee_deductvalue.setText(recharge.getServiceFee() + " EVR");
                        tv_totalevrvalue.setText(recharge.getTotalEVRValue() + " EVR");
                        ll_evr_value.setVisibility(View.VISIBLE);
                        // The redraw overwrites the background colour set above with the
                        // plan_selector_green drawable for this cell.
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        private class ViewHolder {
            private TextView tv_amount;
            private ImageView iv_cdenominations;
            private LinearLayout ll_main;

        }
    }

    /**
     * Resets the form when the "com.mellevik.org.fragment.SWIPE" broadcast arrives, matching
     * clearValues.
     */
    BroadcastReceiver notifyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                currentPlan = null;
                tv_operator.setText("");
                iv_oplogo.setVisibility(View.GONE);
                ed_mobilenumber.setText("");
                tv_next.setVisibility(View.GONE);
                ll_pay.setVisibility(View.GONE);
                ll_grid_reloads.setVisibility(View.GONE);
                ll_evr_value.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Requests a new session from "requestForNodeApiAuth". On success it stores the value in
     * preferences and calls sendReq again, which reads it back from there. This request is sent
     * with a null tag rather than "trans".
     */
    private void getNodeAPIAuth() {

        try {
            String userId = Util.getValuePreferences(mContext, "userId");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");
            Map<String, String> req = new HashMap<String, String>();
            req.put("user_id", userId);
            req.put("app_name", "MELLEVIK");
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokenType + " " + token);
            Util.showLog("rNodeApi req " + req.toString());
            // The last argument handles the reply. Its showProgress override is empty, so no
            // dialog opens for this call.
            new CallRequest(mContext, "requestForNodeApiAuth", headers, req, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        // only the status is logged, the response carries the session id
                        Util.showLog("rNodeApi suce " + jsonObject.optString("status"));
                        // Only a "Success" status with a "nodeApiAuth" value restarts the plan
                        // request; every other result just closes the progress dialog.
                        if (jsonObject.length() > 0) {
                            String status = jsonObject.getString("status");
                            if (status != null && status.equalsIgnoreCase("Success")) {
                                String rNodeApiAuth = jsonObject.getString("nodeApiAuth");
                                Util.saveValueInPrefrences(mContext, "nodeApiAuth", rNodeApiAuth);
                                sendReq();
                                return;
                            }
                        }
                        dismissProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                        dismissProgress();
                    }
                }

                @Override
                public void onFailure(VolleyError volleyError) {
                    try {
                        Util.showLog("rNodeApi eror " + volleyError.toString());
                        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                            volleyError = new VolleyError(new String(volleyError.networkResponse.data));
                            if (volleyError.getMessage() != null) {
                                JSONObject jsonObject = new JSONObject(volleyError.getMessage());
                                if (jsonObject.length() > 0) {
                                    Util.showLog("eror " + jsonObject.toString());
                                    // A body that is not JSON throws; the catch still closes the
                                    // progress dialog.
                                    if (jsonObject.has("error")) {
                                        String error = jsonObject.getString("error");
                                        if (error != null && !TextUtils.isEmpty(error)) {
                                            if (error.equalsIgnoreCase("Unauthenticated."))
                                                showTokenExpireDialog();
                                        }
                                    } else if (jsonObject.has("message")) {
                                        String error = jsonObject.getString("message");
                                        if (error != null && !TextUtils.isEmpty(error)) {
                                            if (error.equalsIgnoreCase("Unauthenticated."))
                                                showTokenExpireDialog();
                                        }
                                    }
                                }
                            }
                        }
                        dismissProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                        dismissProgress();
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
     * Rebuilds the picker from currencyTypes each time it is shown and returns without showing
     * anything when there are no methods.
     */
    private void showPopup() {
        try {
            dismissPopup(popupWindow);
            // currencyTypes is a new list after every sendReq, so the popup always lists the
            // methods from the latest reply.
            if (currencyTypes == null || currencyTypes.isEmpty())
                return;
            RecyclerView recyclerView;
            LinearLayoutManager linearLayoutManager;
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.view_rv, null);
            int width = ViewGroup.LayoutParams.WRAP_CONTENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            popupWindow = new PopupWindow(view, width, height);

            popupWindow.setContentView(view);
            popupWindow.setAnimationStyle(R.style.Animation);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            popupWindow.setTouchable(true);
            // The popup is anchored under the wallet logo, 20 pixels lower, and sizes to its
            // content.
            popupWindow.showAsDropDown(iv_cryptoLogo, 0, 20);
            recyclerView = view.findViewById(R.id.recyclerView);
            linearLayoutManager = new LinearLayoutManager(mContext);
            recyclerView.setLayoutManager(linearLayoutManager);
            WalletTypeAdapter typeAdapter = new WalletTypeAdapter(mContext, currencyTypes);
            recyclerView.setAdapter(typeAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter hides the field of the same name. The field is not cleared, so callers rely on
     * isShowing to tell whether the popup is open.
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
     * Lists the payment methods. A tap on a row writes fromWallet and fromCurrencyType straight
     * into the fragment.
     */
    private class WalletTypeAdapter extends RecyclerView.Adapter<WalletTypeAdapter.ViewHolder> {
        private Context mContext;
        private List<CurrencyType> stringList;

        /**
         * Keeps the list reference it was given, so a later sendReq that replaces currencyTypes
         * does not change an adapter already built.
         */
        private WalletTypeAdapter(Context mContext, ArrayList<CurrencyType> stringList) {
            this.mContext = mContext;
            this.stringList = stringList;
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // inflate the item layout
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_wallet_types, parent, false);
            ViewHolder vh = new ViewHolder(view); // pass the view to View Holder
            return vh;
        }

        /**
         * Fills the name, the available balance with its type, and the logo URL built from
         * CURRENCY_URL.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            try {
                holder.tv_walletName.setVisibility(View.VISIBLE);
                final CurrencyType model = stringList.get(position);
                String type = model.getType();
                String name = model.getName();
                if (name != null && !TextUtils.isEmpty(name))
                    holder.tv_walletName.setText(name);
                String balance = model.getBalance();
                if (balance != null && !TextUtils.isEmpty(balance)) {
                    String msg = Util.getStringResourceByName(mContext, R.string.avail) + " " + balance;
                    holder.tv_availiable_bal.setText(msg + " " + type);
                }
                String c_logo = model.getcLogo();
                if (c_logo != null && !TextUtils.isEmpty(c_logo)) {
                    String img_url = ExtrasKey.CURRENCY_URL + c_logo;
                    GlideApp.with(mContext).asBitmap().load(img_url).override(200, 200).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).error(R.drawable.image_error).into(holder.iv_crypto_logo);
                }
                // The divider is hidden under the last row only.
                if (position == getItemCount() - 1)
                    holder.view_exchange.setVisibility(View.GONE);
                else
                    holder.view_exchange.setVisibility(View.VISIBLE);
                final String finalName = name;
                final String finalType = type;
                final String finalC_logo = c_logo;
                final String finalBalance = balance;
                holder.ll_rmain.setOnClickListener(view -> {
                    try {
                        // Tapping the method already chosen just closes the popup; the comparison
                        // ignores case.
                        if (finalType != null && finalType.equalsIgnoreCase(fromWallet)) {
                            dismissPopup(popupWindow);
                            return;
                        }
                        // Choosing a method updates only the header. The plan summary is not
                        // recomputed until tv_next applies this method's rate and fee.
                        fromWallet = finalType;
                        fromCurrencyType = model;
                        tv_select_method.setText(finalName);
                        tv_bal_rec.setText(Util.getStringResourceByName(mContext, R.string.avail) + " " + finalBalance + " " + fromWallet);
                        iv_cryptoLogo.setVisibility(View.VISIBLE);
                        String img_url1 = ExtrasKey.CURRENCY_URL + finalC_logo;
                        GlideApp.with(mContext).asBitmap().load(img_url1).override(200, 200).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).error(R.drawable.image_error).into(iv_cryptoLogo);
                        dismissPopup(popupWindow);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return stringList.size();
        }

        /**
         * The fonts come from the fragment's mRegular, so rows are created only after init has
         * loaded them.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            // init the item view's
            private TextView tv_walletName, tv_availiable_bal;
            private ImageView iv_crypto_logo;
            private LinearLayout ll_rmain;
            private View view_exchange;

            public ViewHolder(View itemView) {
                super(itemView);

                // get the reference of item view's
                tv_walletName = itemView.findViewById(R.id.tv_walletName);
                tv_walletName.setTypeface(mRegular);
                ll_rmain = itemView.findViewById(R.id.ll_rmain);
                tv_availiable_bal = itemView.findViewById(R.id.tv_availiable_bal);
                tv_availiable_bal.setTypeface(mRegular);
                iv_crypto_logo = itemView.findViewById(R.id.iv_crypto_logo);
                view_exchange = itemView.findViewById(R.id.view_exchange);
            }
        }
    }

}
