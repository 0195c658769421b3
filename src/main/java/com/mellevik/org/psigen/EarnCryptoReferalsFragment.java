/*
 * Loads the signed-in user's crypto referral earnings from a remote endpoint and shows each
 * referral as a row in a RecyclerView, or a "no data" label when there are none. onCreateView
 * inflates the layout and initView prepares the list and views; onResume then starts the request
 * until one succeeds. A successful response is parsed into EarnCryptoReferals objects in
 * referalsList, the total is written into the host activity, and showReferalData attaches a new
 * adapter. The adapter binds each record, loads coin icons with Glide and opens a details screen
 * on tap. An "Unauthenticated." reply in either callback opens a dialog that resets login state
 * and restarts at LoginActivity.
 */
package com.mellevik.org.psigen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.mellevik.org.LoginActivity;
import com.mellevik.org.R;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.dialog.TokenExpireDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.model.EarnCryptoReferals;
import com.mellevik.org.utils.BrexilyCallRequest;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EarnCryptoReferalsFragment extends Fragment {

    /**
     * Set from getActivity() in onCreateView; the success handler casts it to
     * EarnCryptoEarningsActivity, so the fragment must be hosted by that activity.
     */
    private Context mContext;
    private View rootview;
    private RecyclerView recyclerView;
    private TextView tv_nodatafound;
    /**
     * Read by every ViewHolder built by the adapter, so it must be set in initView before any row
     * is created.
     */
    private Typeface mRegular;
    /**
     * Becomes true only after a response with Success true. Until then each onResume sends the
     * request again, and after that no more requests are made for this fragment instance.
     */
    private boolean isAPICalled;
    /**
     * Records are only appended and never cleared; isAPICalled limiting the fetch to one
     * successful response is what keeps rows from being added twice.
     */
    private ArrayList<EarnCryptoReferals> referalsList;
    /**
     * Holds at most one progress dialog; showProgress and dismissProgress both null it so a stale
     * dialog is never dismissed twice.
     */
    private TransparentProgressDialog dialog;
    private TokenExpireDialog tokenExpireDialog;
    private AppAlertDialog appAlertDialog;


    /**
     * Takes no arguments; all data comes from the network request made in onResume.
     */
    public static EarnCryptoReferalsFragment newInstance() {
        return new EarnCryptoReferalsFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Any exception in inflation or setup is only logged, so rootview may be returned as null
        // and the later calls would then find no views.
        try {
            rootview = inflater.inflate(R.layout.activity_earncryptoreferals, container, false);
            mContext = getActivity();
            Util.setLocale(mContext);
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootview;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The check lets a failed or interrupted fetch retry when the user comes back to the
            // screen, while a loaded list is not fetched again.
            if (!isAPICalled) {
                getEarnCryptoReferalEarnings();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initView() {
        try {
            appAlertDialog=new AppAlertDialog(mContext);
            referalsList = new ArrayList<EarnCryptoReferals>();
            mRegular = Util.getRegular(mContext);
            recyclerView = (RecyclerView) rootview.findViewById(R.id.recyclerView);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
            recyclerView.setLayoutManager(mLayoutManager);
            // Fixed size tells the RecyclerView its own bounds do not change with the adapter's
            // content; nested scrolling off lets an enclosing scrolling parent move the list.
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            tv_nodatafound = (TextView) rootview.findViewById(R.id.tv_nodatafound);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showProgress(String message) {
        // Dismissing first guarantees only one progress dialog is on screen even if showProgress
        // is called twice.
        dismissProgress();
        dialog = new TransparentProgressDialog(mContext, message, true);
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

    private void showTokenExpireDialog() {
        // Both the success and failure handlers can call this, so an existing dialog is closed
        // first to keep a single instance.
        dismissTokenExpireDialog();

        tokenExpireDialog = new TokenExpireDialog(mContext, "", new DialogCallback() {
            @Override
            public void onSuccess(String message) {
                // Confirming the dialog resets the stored profile flag and verification step
                // before going to login.
                Util.saveBooleanValueInPrefrences(mContext, "isProfile", false);
                Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
                Util.setLang(mContext);
                Intent intent = new Intent(mContext, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK removes the whole back stack, so Back cannot return to
                // screens that used the expired token.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                ((Activity) mContext).finish();
            }

            // Left empty, so dismissing the dialog another way leaves the user on this screen.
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

    private void getEarnCryptoReferalEarnings() {
        try {
            // Without a connection no request is built and isAPICalled stays false, so the next
            // onResume tries again.
            if (!Util.isNetworkAvailable(mContext)) {
                appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.nointernet));
                return;
            }
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");
            Map<String, String> params = new HashMap<>();
            params.put("platform", "android");
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            // Builds a value such as "Bearer abc123" from the two stored preferences; the space is
            // the separator between type and token.
            headers.put("Authorization", tokenType + " " + token);
            // The fragment's own progress dialog is shown here, before the request; the callback's
            // showProgress method below is left empty.
            showProgress(getString(R.string.pleasewait));
            Util.showLog("earnCryptoReferals params " + params.toString());
            BrexilyCallRequest brexilyCallRequest = new BrexilyCallRequest(mContext, "earnCryptoReferralMobile", headers, params, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // Dismissed first so every exit path of this handler, including the early
                    // return for "Session Expired", leaves no spinner showing.
                    dismissProgress();
                    try {
                        // A missing or non-boolean Success throws JSONException, which skips to
                        // the catch block and shows whatever referalsList already holds.
                        boolean Success = jsonObject.getBoolean("Success");
                        Util.showLog("earnCryptoReferals succ " + jsonObject.toString());
                        if (Success) {
                            isAPICalled = true;
                            String Result = jsonObject.getString("Result");
                            String total_earned = jsonObject.getString("total_earned");
                            ((EarnCryptoEarningsActivity) mContext).usd_amt = total_earned;
                            ((EarnCryptoEarningsActivity) mContext).symbol = "USDT";


                            // getString returns the text form of Result, which is parsed again
                            // here, so Result may arrive either as a JSON object or as JSON text.
                            JSONObject object = new JSONObject(Result);

                            String earnCryptoRefreals_records = object.getString("earnCryptoRefreals_records");

                            // A null or empty records value skips parsing and falls through to
                            // showReferalData, which then shows the no-data label.
                            if (earnCryptoRefreals_records != null && !TextUtils.isEmpty(earnCryptoRefreals_records)) {
                                JSONArray array = new JSONArray(earnCryptoRefreals_records);
                                if (array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        // Every key below is read with a throwing getter, so one
                                        // missing field stops the loop; records already added stay
                                        // in the list and the catch block still displays them.
                                        JSONObject object1 = array.getJSONObject(i);

                                        String join_date = object1.getString("join_date");
                                        String email = object1.getString("email");
                                        // getInt accepts a number or numeric text; any other value
                                        // throws and ends parsing as above.
                                        int upliner_level = object1.getInt("upliner_level");
                                        String crypto = object1.getString("crypto");

                                        String package_amount_usd = object1.getString("package_amount_usd");
                                        String payout_amt = object1.getString("payout_amt");

                                        String package_amount_crypto = object1.getString("package_amount_crypto");
                                        String locking_period_months = object1.getString("locking_period_months");
                                        String remainingDays = object1.getString("remainingDays");
                                        String locking_period_date = object1.getString("locking_period_date");
                                        String commission_pm_usdt = object1.getString("commission_pm_USDT");
                                        String commission_percent_pm = object1.getString("commission_percent_pm");
                                        String package_crypto_type = object1.getString("package_crypto_type");
                                        String usdt_symbol = object1.getString("usdt_symbol");

                                        EarnCryptoReferals earnCryptoReferals = new EarnCryptoReferals();

                                        earnCryptoReferals.setJoin_date(join_date);
                                        earnCryptoReferals.setEmail(email);
                                        earnCryptoReferals.setUpliner_level(upliner_level);
                                        earnCryptoReferals.setCrypto(crypto);
                                        earnCryptoReferals.setPackage_amount_usd(package_amount_usd);
                                        earnCryptoReferals.setPayout_amt(payout_amt);
                                        earnCryptoReferals.setPackage_amount_crypto(package_amount_crypto);
                                        earnCryptoReferals.setLocking_period_months(locking_period_months);
                                        earnCryptoReferals.setRemainingDays(remainingDays);

                                        earnCryptoReferals.setLocking_period_date(locking_period_date);
                                        earnCryptoReferals.setCommission_percent_pm(commission_percent_pm);
                                        earnCryptoReferals.setCommission_pm_USDT(commission_pm_usdt);
                                        earnCryptoReferals.setPackage_crypto_type(package_crypto_type);
                                        earnCryptoReferals.setUsdt_symbol(usdt_symbol);

                                        referalsList.add(earnCryptoReferals);
                                    }
                                }
                            }
                            // Called after every successful parse, even with zero records, so the
                            // view always switches to either the list or the no-data label.
                            showReferalData();


                        } else {
                            // On failure Result carries a message; an empty one shows nothing at
                            // all.
                            String result = jsonObject.getString("Result");
                            if (result != null && !TextUtils.isEmpty(result)) {
                                // The match ignores case, so "unauthenticated." also opens the
                                // token expiry dialog.
                                if (result.equalsIgnoreCase("Unauthenticated.")) {
                                    showTokenExpireDialog();
                                } else if (result.equalsIgnoreCase("Session Expired")) {
                                    // Returns without any alert; the progress dialog was already
                                    // dismissed at the top of this handler.
                                    return;
                                } else {
                                    appAlertDialog.show(result);
                                }
                            }
                        }
                        // By this point the dialog is already null, so this call has no effect.
                        dismissProgress();
                    } catch (JSONException e) {
                        dismissProgress();
                        e.printStackTrace();
                        // Shows any rows parsed before the error, or the no-data label if none
                        // were.
                        showReferalData();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        dismissProgress();
                        // The connection alert is shown for every failure, before the body is
                        // examined, so an expired token also produces this alert under the token
                        // dialog.
                        appAlertDialog.show( Util.getStringResourceByName(mContext, R.string.unable_connect));
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            // Wrapping the raw body bytes in a VolleyError makes getMessage return
                            // them as text, decoded with the platform default charset.
                            VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                            if (volleyError.getMessage() != null) {
                                // A body that is not a JSON object throws here and is only logged
                                // by the outer catch.
                                JSONObject jsonObject = new JSONObject(volleyError.getMessage());
                                if (jsonObject.length() > 0) {
                                    Util.showLog("eror jsonObject " + error.toString());
                                    // "error" is checked first; "message" is consulted only when
                                    // the body has no "error" key.
                                    if (jsonObject.has("error")) {
                                        String errorres = jsonObject.getString("error");
                                        if (errorres != null && !TextUtils.isEmpty(errorres)) {
                                            if (errorres.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                            }
                                        }
                                    } else if (jsonObject.has("message")) {
                                        String message = jsonObject.getString("message");
                                        if (message != null && !TextUtils.isEmpty(message)) {
                                            if (message.equalsIgnoreCase("Unauthenticated.")) {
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
     * Builds a fresh adapter over the shared list on each call rather than notifying an existing
     * one.
     */
    private void showReferalData() {
        try {
            // An empty or null list hides the RecyclerView and shows the no-data label, and a
            // non-empty list does the reverse, so exactly one of the two is visible.
            if (referalsList != null && !referalsList.isEmpty()) {
                tv_nodatafound.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                EarnCryptoAdapter adapter = new EarnCryptoAdapter(mContext, referalsList);
                recyclerView.setAdapter(adapter);
            } else {
                recyclerView.setVisibility(View.GONE);
                tv_nodatafound.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-static inner class so its constructor can read the fragment's mRegular typeface; it
     * therefore holds a reference to the fragment.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_email, tv_level, tv_cryptovalue, tv_usdvalue, tv_currency_name,tv_uplinerlevel,tv_earnings,tv_monthly,tv_monthlyvalue,tv_earningsvalue;
        private ImageView iv_logo,iv_usdlogo;
        private LinearLayout ll_total;

        /**
         * Every view is looked up once here and kept, so binding only sets text, color and images;
         * the bold styles are fixed at creation and not changed per row.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            tv_email = itemView.findViewById(R.id.tv_email);
            tv_email.setTypeface(mRegular, Typeface.BOLD);
            tv_level = itemView.findViewById(R.id.tv_level);
            tv_level.setTypeface(mRegular);
            tv_cryptovalue = itemView.findViewById(R.id.tv_cryptovalue);
            tv_cryptovalue.setTypeface(mRegular);
            tv_usdvalue = itemView.findViewById(R.id.tv_usdvalue);
            tv_usdvalue.setTypeface(mRegular, Typeface.BOLD);
            tv_currency_name = itemView.findViewById(R.id.tv_currency_name);
            tv_currency_name.setTypeface(mRegular);

            iv_logo = itemView.findViewById(R.id.iv_logo);
            tv_uplinerlevel = itemView.findViewById(R.id.tv_uplinerlevel);
            tv_uplinerlevel.setTypeface(mRegular, Typeface.BOLD);

            tv_earnings = itemView.findViewById(R.id.tv_earnings);
            tv_earnings.setTypeface(mRegular);
            iv_usdlogo=itemView.findViewById(R.id.iv_usdlogo);
            ll_total = itemView.findViewById(R.id.ll_total);
            tv_monthly = itemView.findViewById(R.id.tv_monthly);
            tv_monthly.setTypeface(mRegular);
            tv_monthlyvalue = itemView.findViewById(R.id.tv_monthlyvalue);
            tv_monthlyvalue.setTypeface(mRegular, Typeface.BOLD);

            tv_earningsvalue = itemView.findViewById(R.id.tv_earningsvalue);
            tv_earningsvalue.setTypeface(mRegular, Typeface.BOLD);



        }
    }

    /**
     * Reads the list passed in without copying it, so it shows exactly the records the fragment
     * parsed.
     */
    private class EarnCryptoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Receives the fragment's context and hides the outer field of the same name inside this
         * class.
         */
        private Context mContext;
        private List<EarnCryptoReferals> earnList;
        private int size;

        private EarnCryptoAdapter(Context mContext, ArrayList<EarnCryptoReferals> earnList) {
            this.mContext = mContext;
            this.earnList = earnList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_earncrypto_referals, parent, false);
            // Uses the fragment's ViewHolder, which is why onBindViewHolder checks for that type
            // before casting.
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            try {
                // Rows of any other holder type are left unbound.
                if (holder instanceof ViewHolder) {
                    ViewHolder viewHolder = (ViewHolder) holder;
                    final EarnCryptoReferals earnCryptoReferals = earnList.get(position);

                    // A null list entry leaves the recycled row showing whatever it last
                    // displayed.
                    if (earnCryptoReferals != null) {
                        String email = earnCryptoReferals.getEmail();
                        // Explicit empty text keeps a recycled row from showing a previous
                        // referral's email.
                        if (email != null && !TextUtils.isEmpty(email)) {
                            viewHolder.tv_email.setText(email);
                        } else {
                            viewHolder.tv_email.setText("");
                        }
                        int upliner_level = earnCryptoReferals.getUpliner_level();
                        String commission_percent_pm = earnCryptoReferals.getCommission_percent_pm();
                        String payout_amt = earnCryptoReferals.getPayout_amt();

                        // The level is shown with a trailing space, for example level 2 becomes "2
                        // ".
                        String uplinerLevel=upliner_level+" ";

                        viewHolder.tv_uplinerlevel.setText(uplinerLevel);
                        // Level 1 and level 2 each get their own color; every other value,
                        // including 0 or negatives, gets the third color.
                        if(upliner_level==1)
                        {
                            viewHolder.tv_uplinerlevel.setTextColor(Color.parseColor("#44d43b"));
                        }else if(upliner_level==2)
                        {
                            viewHolder.tv_uplinerlevel.setTextColor(Color.parseColor("#F7921E"));
                        }else {
                            viewHolder.tv_uplinerlevel.setTextColor(Color.parseColor("#F5A623"));
                        }
                        String commission_percent_pm1=commission_percent_pm+" ";
                        viewHolder.tv_monthlyvalue.setText(commission_percent_pm1);
                        viewHolder.tv_earningsvalue.setText(payout_amt);
                        String package_amount_usd = earnCryptoReferals.getPackage_amount_usd();
                        if (package_amount_usd != null && !TextUtils.isEmpty(package_amount_usd)) {
                            viewHolder.tv_usdvalue.setText(package_amount_usd);
                        } else {
                            viewHolder.tv_usdvalue.setText("");
                        }
                        String package_amount_crypto = earnCryptoReferals.getPackage_amount_crypto();
                        if (package_amount_crypto != null && !TextUtils.isEmpty(package_amount_crypto)) {
                            // Joins amount and type with a space, for example "0.25" and "ETH"
                            // give "0.25 ETH".
                            viewHolder.tv_cryptovalue.setText(package_amount_crypto+" "+earnCryptoReferals.getPackage_crypto_type());
                        } else {
                            viewHolder.tv_cryptovalue.setText("");
                        }
                        String crypto = earnCryptoReferals.getCrypto();
                        String coin_image_path = Util.getValuePreferences(mContext, "coin_image_path");
                        if (crypto != null && !TextUtils.isEmpty(crypto)) {
                            // The stored base path and the crypto value are joined with no
                            // separator added, so the base must already end with whatever the file
                            // name needs.
                            String url=coin_image_path+crypto;
                            GlideApp.with(mContext)
                                    .asBitmap()
                                    .load(url)
                                    .placeholder(R.drawable.circle_drawable)
                                    .override(200, 200)
                                    .error(R.drawable.image_error)
                                    .into(viewHolder.iv_logo);
                        } else {
                            // Clearing both the pending Glide request and the drawable keeps a
                            // recycled row from showing an icon meant for another referral.
                            GlideApp.with(mContext).clear(viewHolder.iv_logo);
                            viewHolder.iv_logo.setImageDrawable(null);
                        }
                        String package_crypto_type = earnCryptoReferals.getPackage_crypto_type();
                        // The currency name is hidden with GONE when empty, so it also takes no
                        // space in the row.
                        if (package_crypto_type != null && !TextUtils.isEmpty(package_crypto_type)) {
                            viewHolder.tv_currency_name.setVisibility(View.VISIBLE);
                            viewHolder.tv_currency_name.setText(package_crypto_type);
                        } else {
                            viewHolder.tv_currency_name.setText("");
                            viewHolder.tv_currency_name.setVisibility(View.GONE);
                        }
                        // Built from the same base path as the coin icon; unlike that icon, this
                        // image has no clearing branch.
                        String usdt_symbol =coin_image_path+ earnCryptoReferals.getUsdt_symbol();
                        if(usdt_symbol!=null && !TextUtils.isEmpty(usdt_symbol))
                        {
                            GlideApp.with(mContext)
                                    .asBitmap()
                                    .load(usdt_symbol)
                                    .placeholder(R.drawable.circle_drawable)
                                    .override(200, 200)
                                    .error(R.drawable.image_error)
                                    .into(viewHolder.iv_usdlogo);
                        }
                        // Captures the bound record, so tapping opens the details of that row even
                        // after scrolling.
                        viewHolder.ll_total.setOnClickListener(view -> {
                            Intent intent = new Intent(mContext, EarnCryptoDetailsScreen.class);
                            // Passing the whole record as an extra requires EarnCryptoReferals to
                            // be Serializable or Parcelable; startActivity here is the fragment's,
                            // so it needs the fragment attached.
                            intent.putExtra("referals", earnCryptoReferals);
                            intent.putExtra("type", earnCryptoReferals.getPackage_crypto_type());
                            startActivity(intent);
                        });
                    }
                }
            } catch (Exception e) {
                // A failure while binding one row is only logged, leaving that row partly filled
                // while the others bind normally.
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null list so the RecyclerView shows no rows instead of throwing.
            return earnList == null ? 0 : earnList.size();
        }


    }
}
