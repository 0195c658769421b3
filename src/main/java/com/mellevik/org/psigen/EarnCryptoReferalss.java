/*
 * Shows the signed-in user's referral earnings as a total plus one card per referral row, fetched
 * once from the "earnCryptoReferralMobile" request. onResume calls getEarnCryptoReferalEarnings
 * until a response with Success true arrives; the success path fills referalsList from the JSON
 * and then showReferalData either binds EarnCryptoAdapter to the list or shows the no-data text.
 * An "Unauthenticated." result, from either a normal reply or an error body, opens a dialog whose
 * confirm action clears some preferences and restarts at LoginActivity in a fresh task. The
 * adapter colours each card from its upliner level and its remainingDays status, and tapping a
 * card opens EarnCryptoDetailsScreen with that row.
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

import androidx.appcompat.app.AppCompatActivity;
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

/**
 * Also its own click listener, so the home row's click reaches onClick below.
 */
public class EarnCryptoReferalss extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set to this activity in onCreate before initView runs, because every helper and dialog below
     * is built from it.
     */
    private Context mContext;
    private View rootview;
    private LinearLayout ll_home;
    private RecyclerView recyclerView;
    private TransparentProgressDialog dialog;
    private AppAlertDialog appAlertDialog;
    private TextView tv_nodatafound;
    /**
     * Filled only by the success path of the request and read by the adapter, which holds this
     * same list rather than a copy of it.
     */
    private ArrayList<EarnCryptoReferals> referalsList;
    /**
     * Read by every ViewHolder constructor, so it must be set in initView before any adapter is
     * attached.
     */
    private Typeface mRegular;
    /**
     * Becomes true only once a reply with Success true has been read, so a failed, offline or
     * unsuccessful attempt leaves it false and the next onResume sends the request again.
     */
    private boolean isAPICalled;
    private TextView tv_usdAmount,tv_symbol;
    /**
     * At most one token-expiry dialog is kept here; showTokenExpireDialog dismisses the old one
     * before storing a new one.
     */
    private TokenExpireDialog tokenExpireDialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try{
            // The layout has to be set before initView looks up its views, or every findViewById
            // there returns null.
            setContentView(R.layout.activity_earncryptoreferals);
            mContext=this;
            Util.setLocale(this);
            initView();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try{
            // Guards against a fresh request on every return to the screen once the data has
            // loaded.
            if(!isAPICalled){
                getEarnCryptoReferalEarnings();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initView() {
        try{
            // Built once and reused for every alert this screen shows, so the messages share one
            // dialog object.
            appAlertDialog = new AppAlertDialog(mContext);
            referalsList=new ArrayList<>();
            mRegular=Util.getRegular(mContext);
            recyclerView=findViewById(R.id.recyclerView);
            // A vertical linear list; nested scrolling is turned off so the list does not run its
            // own scrolling inside the layout.
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            tv_nodatafound=findViewById(R.id.tv_nodatafound);
            tv_usdAmount=findViewById(R.id.tv_usdAmount);
            tv_symbol=findViewById(R.id.tv_symbol);
            ll_home=findViewById(R.id.ll_home);
            // The only view routed to onClick; its case there closes the screen.
            ll_home.setOnClickListener(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showProgress(String messsage) {
        // Dismissing first keeps a single progress dialog on screen even if this is called twice
        // before a reply.
        dismissProgress();
        dialog = new TransparentProgressDialog(mContext, messsage, true);
        dialog.show();
    }

    private void dismissProgress() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Cleared so that later calls see no dialog and skip the dismiss.
            dialog = null;
        }
    }

    private void showTokenExpireDialog() {
        dismissTokenExpireDialog();
        // The empty string is passed as the dialog's second argument; only the confirm callback
        // does work.
        tokenExpireDialog = new TokenExpireDialog(mContext, "",new DialogCallback() {
            @Override
            public void onSuccess(String from) {
                // Resets these stored values before going to login, so the next sign-in starts
                // from them.
                Util.saveBooleanValueInPrefrences(mContext, "isProfile", false);
                Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
                Util.setLang(mContext);
                Intent i=new Intent(mContext,LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every activity in the current task, so
                // Back from the login screen cannot return here.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                ((Activity)mContext).finish();

            }

            // Declining the dialog does nothing: the user stays on this screen with whatever it
            // already shows.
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
        try{
            // When offline the method alerts and returns before any request, so isAPICalled stays
            // false and the next onResume tries again.
            if(!Util.isNetworkAvailable(mContext)){
                appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.nointernet));
                return;
            }

            String token=Util.getValuePreferences(mContext,"token");
            String tokenType=Util.getValuePreferences(mContext,"tokenType");
            Map<String, String> params = new HashMap<String, String>();
            params.put("platform", "android");
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Accept", "application/json");
            // The header is the stored type and token joined by one space; for a type "X" and
            // token "abc" it reads "X abc".
            headers.put("Authorization",tokenType+" "+token);
            // Shown before the request is built; each callback path below dismisses it.
            showProgress(getString(R.string.pleasewait));
            Util.showLog("earnCryptoReferals params "+params.toString());
            // The callbacks below run when the request finishes; this method returns right after
            // creating it.
            new BrexilyCallRequest(mContext, "earnCryptoReferralMobile", headers, params, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject so) {
                    // Dismissed at once so that any dialog opened from the reply is not drawn
                    // under the progress spinner.
                    dismissProgress();

                    try{
                        // A missing "Success" key throws JSONException, which ends up in the catch
                        // below, which shows the no-data text.
                        boolean succ=so.getBoolean("Success");
                        Util.showLog("earnCryptoReferals succ "+so.toString());
                        if(succ){
                            // Set before the rows are read, so a later parse error still counts
                            // the load as done and onResume will not fetch again.
                            isAPICalled=true;
                            // getString gives the text of "Result" whether it arrives as a string
                            // or a nested object, and the next lines parse that text again as a
                            // JSONObject.
                            String result=so.getString("Result");
                            String totalEarned=so.getString("total_earned");
                            tv_usdAmount.setText(totalEarned);
                            // The currency label is fixed text; only the amount comes from the
                            // reply.
                            tv_symbol.setText("USDT");
                            JSONObject resultObj=new JSONObject(result);
                            String earnCryptoRefreals_records=resultObj.getString("earnCryptoRefreals_records");
                            // Empty record text adds no rows, so showReferalData then shows the
                            // no-data text.
                            if(earnCryptoRefreals_records!=null && !TextUtils.isEmpty(earnCryptoRefreals_records)){
                                JSONArray resultArr=new JSONArray(earnCryptoRefreals_records);
                                if(resultArr.length()>0){
                                    for(int i=0;i<resultArr.length();i++){
                                        EarnCryptoReferals referals=null;
                                        // Every field is read with a getter that throws when the
                                        // key is missing. One bad row stops the loop, keeps the
                                        // rows already added, and the catch below shows them.
                                        JSONObject jsonObject=resultArr.getJSONObject(i);
                                        String  join_date=jsonObject.getString("join_date");
                                        String  email=jsonObject.getString("email");
                                        int  upliner_level=jsonObject.getInt("upliner_level");
                                        String  crypto=jsonObject.getString("crypto");
                                        String  package_amount_usd=jsonObject.getString("package_amount_usd");
                                        String  payout_amt=jsonObject.getString("payout_amt");
                                        String  package_amount_crypto=jsonObject.getString("package_amount_crypto");
                                        String  locking_period_months=jsonObject.getString("locking_period_months");
                                        String  remainingDays=jsonObject.getString("remainingDays");
                                        String  locking_period_date=jsonObject.getString("locking_period_date");
                                        String  commission_pm_USDT=jsonObject.getString("commission_pm_USDT");
                                        String  commission_percent_pm=jsonObject.getString("commission_percent_pm");
                                        String  package_crypto_type=jsonObject.getString("package_crypto_type");
                                        String  usdt_symbol=jsonObject.getString("usdt_symbol");
                                        String  username=jsonObject.getString("username");
                                        // The values are copied into the model one by one; the two
                                        // commission setters run in the opposite order to the
                                        // reads, which has no effect since each sets its own
                                        // field.
                                        referals=new EarnCryptoReferals();
                                        referals.setJoin_date(join_date);
                                        referals.setEmail(email);
                                        referals.setUpliner_level(upliner_level);
                                        referals.setCrypto(crypto);
                                        referals.setPackage_amount_usd(package_amount_usd);
                                        referals.setPayout_amt(payout_amt);
                                        referals.setPackage_amount_crypto(package_amount_crypto);
                                        referals.setLocking_period_months(locking_period_months);
                                        referals.setRemainingDays(remainingDays);
                                        referals.setLocking_period_date(locking_period_date);
                                        referals.setCommission_percent_pm(commission_percent_pm);
                                        referals.setCommission_pm_USDT(commission_pm_USDT);
                                        referals.setPackage_crypto_type(package_crypto_type);
                                        referals.setUsdt_symbol(usdt_symbol);
                                        referals.setUsername(username);
                                        // Rows are appended to the list; it is never cleared here,
                                        // which holds because the request runs again only while
                                        // isAPICalled is false.
                                        referalsList.add(referals);
                                    }
                                }
                            }
                            // Runs even when no rows were added, so an empty result shows the
                            // no-data text instead of an empty list.
                            showReferalData();
                        }else{
                            String result=so.getString("Result");
                            if(result!=null && !TextUtils.isEmpty(result)){
                                // The text is compared without regard to case; only this exact
                                // text opens the token-expiry dialog.
                                if(result.equalsIgnoreCase("Unauthenticated.")){
                                    showTokenExpireDialog();
                                }else if(result.equalsIgnoreCase("Session Expired")){
                                    // Returns with nothing shown; the progress dialog was already
                                    // dismissed at the top of onSuccess, so skipping the call
                                    // below leaves no spinner behind.
                                    return;
                                }else{
                                    appAlertDialog.show(result);
                                }
                            }
                        }
                        // Has no effect on these paths, since the dialog was dismissed and nulled
                        // at the top of onSuccess.
                        dismissProgress();
                    }catch (JSONException e){
                        dismissProgress();
                        e.printStackTrace();
                        // Shows whatever rows were added before the error, or the no-data text if
                        // none were.
                        showReferalData();
                    }

                }

                @Override
                public void onFailure(VolleyError error) {
                    try{
                        dismissProgress();
                        // The generic connection alert is always shown first, and the token dialog
                        // may open on top of it if the body says the session is not authenticated.
                        appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.unable_connect));
                        if(error.networkResponse!=null && error.networkResponse.data!=null){
                            // Wrapping the body bytes in a VolleyError only makes them its message
                            // text, which is then parsed as JSON; a body that is not JSON throws
                            // and ends in the catch below.
                            VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                            String errorMessage = volleyError.getMessage();
                            if(errorMessage!=null){
                                JSONObject jsonObject ;
                                jsonObject = new JSONObject(errorMessage);
                                if(jsonObject.length()>0){
                                    Util.showLog("eror jsonObject "+error.toString());
                                    String result;
                                    // "error" is checked before "message", so when both keys are
                                    // present only "error" decides whether the token dialog opens.
                                    if(jsonObject.has("error")){
                                        result=jsonObject.getString("error");
                                        if(result!=null && !TextUtils.isEmpty(result)){
                                            if(result.equalsIgnoreCase("Unauthenticated.")){
                                                showTokenExpireDialog();
                                            }
                                        }
                                    }else if(jsonObject.has("message")){
                                        result=jsonObject.getString("message");
                                        if(result!=null && !TextUtils.isEmpty(result)){
                                            if(result.equalsIgnoreCase("Unauthenticated.")){
                                                showTokenExpireDialog();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }

                // Left empty because this activity shows its own progress dialog before sending
                // the request.
                @Override
                public void showProgress() {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showReferalData() {
        try{
            // The adapter is rebuilt on each call and given the same list, so it shows the current
            // contents of referalsList.
            if(referalsList!=null && !referalsList.isEmpty()){
                tv_nodatafound.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                EarnCryptoAdapter adapter=new EarnCryptoAdapter(mContext,referalsList);
                recyclerView.setAdapter(adapter);
            }else{
                recyclerView.setVisibility(View.GONE);
                tv_nodatafound.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Inner, not static, so onBindViewHolder can call the activity's startActivity, getResources
     * and overridePendingTransition.
     */
    private class EarnCryptoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context mContext;
        private List<EarnCryptoReferals> earnList;
        private int size;

        /**
         * Keeps a reference to the list it is given, so later changes to that list show up after
         * the next refresh of the RecyclerView.
         */
        private EarnCryptoAdapter(Context mContext, ArrayList<EarnCryptoReferals> earnList) {
            this.mContext = mContext;
            this.earnList = earnList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_earncrypto_referals, parent, false);
            // The cast to this file's ViewHolder in onBindViewHolder relies on every holder being
            // made here.
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder( final RecyclerView.ViewHolder holder1, final int position) {
            try{
                if (holder1 instanceof ViewHolder) {
                    final ViewHolder holder = (ViewHolder) holder1;

                    // The model is final so the click lambda below can capture it.
                    final EarnCryptoReferals referals=earnList.get(position);
                    if(referals!=null){
                        String email=referals.getEmail();
                        if(email!=null && !TextUtils.isEmpty(email)){
                            String maskedEmail="";
                            if(email.contains("@")){
                                maskedEmail = email.replaceAll("(^[^@]{4}|(?!^)\\G)[^@]", "$1*");
                                holder.tv_email.setText(maskedEmail);
                            }else{
                                holder.tv_email.setText(email);
                            }
                        }

                        int upliner_level=referals.getUpliner_level();
                        String commission_percent_pm=referals.getCommission_percent_pm();
                        String payout_amt=referals.getPayout_amt();

                        // An int placed in setText would be taken as a resource id, so appending a
                        // space turns it into a string; for example level 2 shows as "2 ".
                        holder.tv_uplinerlevel.setText(upliner_level+" ");
                        // This colour is overwritten by the status branch below, which sets the
                        // level colour again itself.
                        if(upliner_level==1){
                            holder.tv_uplinerlevel.setTextColor(Color.parseColor("#44d43b"));
                        }else if(upliner_level==2){
                            holder.tv_uplinerlevel.setTextColor(Color.parseColor("#F7921E"));
                        }else{
                            holder.tv_uplinerlevel.setTextColor(Color.parseColor("#F5A623"));
                        }

                        holder.tv_monthlyvalue.setText(commission_percent_pm+" ");
                        holder.tv_earningsvalue.setText(payout_amt);

                        String package_amount_usd=referals.getPackage_amount_usd();
                        if(package_amount_usd!=null && !TextUtils.isEmpty(package_amount_usd)){
                            holder.tv_usdvalue.setText(package_amount_usd);
                        }

                        String package_amount_crypto=referals.getPackage_amount_crypto();

                        if(package_amount_crypto!=null && !TextUtils.isEmpty(package_amount_crypto)){
                            holder.tv_cryptovalue.setText(package_amount_crypto+" "+referals.getPackage_crypto_type());
                        }

                        String crypto=referals.getCrypto();
                        // Image addresses are built by joining this stored prefix with the row's
                        // value, so a prefix ending in a separator is expected.
                        String coinPath=Util.getValuePreferences(mContext,"coin_image_path");
                        if(crypto!=null && !TextUtils.isEmpty(crypto)){
                            String imgePath=coinPath+crypto;
                            // Loaded as a bitmap sized to 200 by 200, showing the placeholder
                            // while loading and the error image if the load fails.
                            GlideApp.with(mContext)
                                    .asBitmap()
                                    .load(imgePath)
                                    .placeholder(R.drawable.circle_drawable)
                                    .override(200, 200)
                                    .error(R.drawable.image_error)
                                    .into(holder.iv_logo);
                        }

                        String package_crypto_type=referals.getPackage_crypto_type();
                        // Hidden when the type is empty, so a recycled card does not keep the
                        // previous row's currency name.
                        if(package_crypto_type!=null && !TextUtils.isEmpty(package_crypto_type)){
                            holder.tv_currency_name.setVisibility(View.VISIBLE);
                            holder.tv_currency_name.setText(package_crypto_type);
                        }else{
                            holder.tv_currency_name.setVisibility(View.GONE);
                        }

                        // The prefix is joined before the check, so the load below runs even when
                        // the row's symbol is empty.
                        String usdt_symbol=coinPath+referals.getUsdt_symbol();
                        if(usdt_symbol!=null && !TextUtils.isEmpty(usdt_symbol)){
                            GlideApp.with(mContext)
                                    .asBitmap()
                                    .load(usdt_symbol)
                                    .placeholder(R.drawable.circle_drawable)
                                    .override(200, 200)
                                    .error(R.drawable.image_error)
                                    .into(holder.iv_usdlogo);
                        }

                        holder.ll_total.setOnClickListener(v->{
                            Intent intent = new Intent(mContext, EarnCryptoDetailsScreen.class);
                            // putExtra takes the model only as a Serializable or a Parcelable, so
                            // EarnCryptoReferals must be one of those for this line to compile.
                            intent.putExtra("referals",referals);
                            intent.putExtra("type",referals.getPackage_crypto_type());
                            startActivity(intent);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                        });

                        // The status text chooses the card style, compared without regard to case:
                        // "Terminated" and "Withdrawn" get their own backgrounds with white text,
                        // and any other value, including null, gets the default style.
                        String remainingDays = referals.getRemainingDays();
                        if (remainingDays != null && remainingDays.equalsIgnoreCase("Terminated")) {
                            holder.ll_totlayout.setBackgroundResource(R.drawable.red_text_bckground);

                            holder.tv_email.setTextColor(getResources().getColor(R.color.white));
                            holder.tv_uplinerlevel.setTextColor(getResources().getColor(R.color.white));
                            holder.tv_monthly.setTextColor(getResources().getColor(R.color.white));
                            holder.tv_level.setTextColor(getResources().getColor(R.color.white));
                            holder.tv_monthlyvalue.setTextColor(getResources().getColor(R.color.white));
                            holder.tv_earnings.setTextColor(getResources().getColor(R.color.white));
                            holder.tv_earningsvalue.setTextColor(getResources().getColor(R.color.white));
                            holder.tv_usdvalue.setTextColor(getResources().getColor(R.color.white));
                            holder.tv_cryptovalue.setTextColor(getResources().getColor(R.color.white));

                            holder.tv_currency_name.setTextColor(getResources().getColor(R.color.white));

                        } else if (remainingDays != null && remainingDays.equalsIgnoreCase("Withdrawn")){
                            holder.ll_totlayout.setBackgroundResource(R.drawable.hash_background);

                            holder.tv_email.setTextColor(getResources().getColor(R.color.white));
                            holder.tv_uplinerlevel.setTextColor(getResources().getColor(R.color.white));
                            holder.tv_monthly.setTextColor(getResources().getColor(R.color.white));
                            holder.tv_level.setTextColor(getResources().getColor(R.color.white));
                            holder.tv_monthlyvalue.setTextColor(getResources().getColor(R.color.white));
                            holder.tv_earnings.setTextColor(getResources().getColor(R.color.white));
                            holder.tv_earningsvalue.setTextColor(getResources().getColor(R.color.white));
                            holder.tv_usdvalue.setTextColor(getResources().getColor(R.color.white));
                            holder.tv_cryptovalue.setTextColor(getResources().getColor(R.color.white));
                            holder.tv_currency_name.setTextColor(getResources().getColor(R.color.white));

                        }else {
                            // Every colour that the other two branches turn white is set again
                            // here, because a recycled card may still carry white text from an
                            // earlier row.
                            holder.ll_totlayout.setBackgroundResource(R.drawable.white_drawable);

                            holder.tv_email.setTextColor(Color.parseColor("#4929BA"));
                            // Repeats the level colours from above, since the white set in the
                            // other branches would otherwise remain on reused views.
                            if(upliner_level==1){
                                holder.tv_uplinerlevel.setTextColor(Color.parseColor("#44d43b"));
                            }else if(upliner_level==2){
                                holder.tv_uplinerlevel.setTextColor(Color.parseColor("#F7921E"));
                            }else{
                                holder.tv_uplinerlevel.setTextColor(Color.parseColor("#F5A623"));
                            }
                            holder.tv_monthly.setTextColor(Color.parseColor("#838D9F"));
                            holder.tv_level.setTextColor(Color.parseColor("#838D9F"));
                            holder.tv_monthlyvalue.setTextColor(Color.parseColor("#838D9F"));
                            holder.tv_earnings.setTextColor(Color.parseColor("#838D9F"));
                            holder.tv_earningsvalue.setTextColor(Color.parseColor("#838D9F"));
                            holder.tv_usdvalue.setTextColor(Color.parseColor("#0091FF"));
                            holder.tv_cryptovalue.setTextColor(Color.parseColor("#4929BA"));

                            holder.tv_currency_name.setTextColor(getResources().getColor(R.color.light_gray_evr));
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }


        @Override
        public int getItemCount() {
            // Guards against a null list; the constructor stores whatever list it is given.
            return earnList==null?0:earnList.size();
        }
    }

    /**
     * Reads mRegular from the enclosing activity while it is being built, so holders can only be
     * created once initView has run.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_email,tv_uplinerlevel,tv_level,tv_monthlyvalue,tv_monthly,tv_earnings,tv_earningsvalue,tv_usdvalue,
                tv_currency_name,tv_cryptovalue;
        private ImageView iv_logo,iv_usdlogo;
        private LinearLayout ll_total,ll_totlayout;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_email=itemView.findViewById(R.id.tv_email);
            tv_email.setTypeface(mRegular, Typeface.BOLD);
            tv_level=itemView.findViewById(R.id.tv_level);
            tv_level.setTypeface(mRegular);
            tv_cryptovalue=itemView.findViewById(R.id.tv_cryptovalue);
            tv_cryptovalue.setTypeface(mRegular);
            tv_usdvalue=itemView.findViewById(R.id.tv_usdvalue);
            tv_usdvalue.setTypeface(mRegular, Typeface.BOLD);
            tv_currency_name=itemView.findViewById(R.id.tv_currency_name);
            tv_currency_name.setTypeface(mRegular);
            iv_logo=itemView.findViewById(R.id.iv_logo);
            tv_uplinerlevel=itemView.findViewById(R.id.tv_uplinerlevel);
            tv_uplinerlevel.setTypeface(mRegular, Typeface.BOLD);
            tv_earnings=itemView.findViewById(R.id.tv_earnings);
            tv_earnings.setTypeface(mRegular);
            iv_usdlogo=itemView.findViewById(R.id.iv_usdlogo);
            ll_total=itemView.findViewById(R.id.ll_total);
            tv_monthly=itemView.findViewById(R.id.tv_monthly);
            tv_monthly.setTypeface(mRegular);
            tv_monthlyvalue=itemView.findViewById(R.id.tv_monthlyvalue);
            tv_monthlyvalue.setTypeface(mRegular, Typeface.BOLD);
            tv_earningsvalue=itemView.findViewById(R.id.tv_earningsvalue);
            tv_earningsvalue.setTypeface(mRegular, Typeface.BOLD);
            // iv_logo, iv_usdlogo and the two layouts keep their layout styling; only the text
            // views get the typeface, and bold is applied to the value fields and the email.
            ll_totlayout=itemView.findViewById(R.id.ll_totlayout);

        }
    }

    @Override
    public void onClick(View v) {
        // Only the home row is registered with this listener; clicks from any other view fall
        // through the switch and do nothing.
        switch (v.getId()){
            case R.id.ll_home:
                finish();
                // Called after finish so that this exit animation replaces the default transition.
                overridePendingTransition(R.anim.nothing,R.anim.slide_to_right);
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // The superclass closes the screen first; the transition set next then gives Back the same
        // exit animation as the home row.
        super.onBackPressed();
        try{
            overridePendingTransition(R.anim.nothing,R.anim.slide_to_right);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
