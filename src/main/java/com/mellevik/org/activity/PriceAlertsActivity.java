/*
 * Shows the user's price alerts in a swipeable list and lets the user add, edit, switch on or off,
 * and delete them. initView builds the screen and calls getAlertsList. That method fetches the
 * alerts, rewrites the local database copy and hands the list to displayAdapter. A "Session
 * Expired" reply goes through getNodeAPIAuth, which saves a fresh session key and repeats the
 * fetch. The activity and PriceAlertAdapter share one ArrayList, so sendReq and the broadcast
 * receiver change it in place and then send the matching adapter notifications.
 */
package com.mellevik.org.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.mellevik.org.MellevikApplication;
import com.mellevik.org.LoginActivity;
import com.mellevik.org.R;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.dialog.InactiveDialog;
import com.mellevik.org.dialog.TokenExpireDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.model.PriceAlert;
import com.mellevik.org.swipeviews.SwipeRevealLayout;
import com.mellevik.org.swipeviews.ViewBinderHelper;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles its own clicks through onClick for the add text, the floating add view and the home
 * view. The adapter and view holder are inner non-static classes, so they read this activity's
 * typefaces and recentWalletType and call its request and dialog methods directly.
 */
public class PriceAlertsActivity extends AppCompatActivity implements View.OnClickListener,ExtrasKey {

    private TextView tv_edit,tv_manage_pricealert,tv_all_pricealerts,tv_noprice_alerts,tv_click,tv_addAlert,tv_title;
    private LinearLayout ll_nohistory,ll_home;
    private RecyclerView rv_pricealerts;
    private LinearLayout ll_qrcode,ll_data;
    private ImageView iv_qrcode;
    private Context mContext;
    private Typeface mRegular,mSemiBold;
    private MellevikDbHelper dbHelper;
    /**
     * Rows on screen. displayAdapter hands this same object to the adapter, so while an adapter is
     * attached it has to be changed in place, followed by a notify call. It is only replaced just
     * before displayAdapter builds a new adapter.
     */
    private ArrayList<PriceAlert> priceAlerts;
    private TransparentProgressDialog dialog;
    private PriceAlertAdapter adapter;
    /**
     * Wallet type of the row last bound at position 0. It is cleared when the last alert is
     * deleted, and onClick passes it to AddPriceAlert as "recentType" when it is set.
     */
    private String recentWalletType;
    /**
     * Row count kept beside priceAlerts. displayAdapter sets it, the receiver raises it on an
     * insert, and a delete lowers it. After a removal it is the item count passed to
     * notifyItemRangeChanged.
     */
    private int size;
    private TokenExpireDialog tokenExpireDialog;
    private InactiveDialog inactiveDialog;
    private AppAlertDialog appAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{

            setContentView(R.layout.activity_add_alert);
            mContext=this;
            Util.setLocale(this);
            // initView assigns every view and then starts the first server fetch, so it must run
            // before anything touches the views.
            initView();

            // Registered here and unregistered in onDestroy, so broadcasts with this action reach
            // notifyProfile for as long as the activity exists.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyProfile,
                    new IntentFilter("com.mellevik.org.fragment.price"));


        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void initView()
    {

        try{

            appAlertDialog=new AppAlertDialog(mContext);
            // The database helper is the application-wide instance; deletes, updates and inserts
            // below all go through it.
            dbHelper= MellevikApplication.getDBInstance();
            priceAlerts=new ArrayList<>();

            mRegular= Util.getRegular(mContext);
            mSemiBold=Util.getSemiBold(mContext);

            tv_edit=findViewById(R.id.tv_edit);
            tv_edit.setTypeface(mRegular);

            tv_manage_pricealert=findViewById(R.id.tv_manage_pricealert);
            tv_manage_pricealert.setTypeface(mSemiBold);
            tv_manage_pricealert.setText(getString(R.string.manage_price_alerts));

            tv_all_pricealerts=findViewById(R.id.tv_all_pricealerts);
            tv_all_pricealerts.setTypeface(mRegular);
            tv_all_pricealerts.setText(getString(R.string.all_price_alert));

            tv_noprice_alerts=findViewById(R.id.tv_noprice_alerts);
            tv_noprice_alerts.setTypeface(mSemiBold);
            tv_noprice_alerts.setText(getString(R.string.no_price_alerts));

            tv_click=findViewById(R.id.tv_click);
            tv_click.setTypeface(mRegular);
            tv_click.setText(getString(R.string.add_alert));

            tv_addAlert=findViewById(R.id.tv_addAlert);
            tv_addAlert.setTypeface(mSemiBold);
            tv_addAlert.setText(getString(R.string.add_price_alert));
            tv_addAlert.setOnClickListener(this);

            tv_title=findViewById(R.id.tv_title);
            tv_title.setTypeface(mRegular);
            tv_title.setText(getString(R.string.price_alerts));

            ll_home=findViewById(R.id.ll_home);
            ll_home.setOnClickListener(this);

            rv_pricealerts=(RecyclerView) findViewById(R.id.rv_pricealerts);
            LinearLayoutManager linearLayoutManagerhistory =new LinearLayoutManager(mContext);
            rv_pricealerts.setLayoutManager(linearLayoutManagerhistory);
            rv_pricealerts.setHasFixedSize(true);


            ll_data=findViewById(R.id.ll_data);
            ll_nohistory=findViewById(R.id.ll_nohistory);

            ll_qrcode=findViewById(R.id.ll_qrcode);
            // The floating add view is forced visible and given the add icon; its clicks take the
            // same branch as tv_addAlert.
            ll_qrcode.setVisibility(View.VISIBLE);
            ll_qrcode.setOnClickListener(this);
            iv_qrcode=findViewById(R.id.iv_qrcode);
            iv_qrcode.setImageResource(R.drawable.fab_add);

            // The fetch starts last because its response handler writes to ll_nohistory and
            // rv_pricealerts, which are only assigned above.
            getAlertsList();

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Merges one alert sent as the "priceAlert" extra into the list. If an equal alert is present
     * (by PriceAlert's equals) it is replaced in place and its row refreshed. Otherwise it goes to
     * the top and is counted in size. When the list is empty, a new list is made and
     * displayAdapter builds the adapter and hides the empty view.
     */
    BroadcastReceiver notifyProfile = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null) {
                    if (intent.hasExtra("priceAlert")) {
                        PriceAlert priceAlert = intent.getParcelableExtra("priceAlert");

                        if (priceAlert != null) {
                            if (priceAlerts != null && !priceAlerts.isEmpty()) {

                                if (priceAlerts.contains(priceAlert)) {

                                    // contains has already confirmed presence; the index check
                                    // still guards against indexOf returning -1.
                                    int index = priceAlerts.indexOf(priceAlert);

                                    if (index >= 0) {
                                        priceAlerts.set(index, priceAlert);
                                        adapter.notifyItemChanged(index, priceAlert);
                                    }
                                } else {
                                    size = size + 1;
                                    priceAlerts.add(0, priceAlert);
                                    adapter.notifyItemInserted(0);
                                }
                            } else {
                                priceAlerts = new ArrayList<>();
                                priceAlerts.add(priceAlert);
                                displayAdapter();
                            }
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

                }
        };




    /**
     * Switches between the list and the empty view. A non-empty list gets a fresh adapter and
     * resets size to its length, so three loaded alerts give size 3 and a visible list. A null or
     * empty list sets no adapter, so an earlier adapter stays attached to the hidden RecyclerView.
     */
    private void displayAdapter()
    {
        try {

            if(priceAlerts!=null && !priceAlerts.isEmpty())
            {
                size=priceAlerts.size();
                ll_nohistory.setVisibility(View.GONE);
                rv_pricealerts.setVisibility(View.VISIBLE);
                adapter=new PriceAlertAdapter(mContext,priceAlerts);
                rv_pricealerts.setAdapter(adapter);

            }
            else {
                ll_nohistory.setVisibility(View.VISIBLE);
                rv_pricealerts.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Both add views open AddPriceAlert with a push-left animation. The home view closes the
     * screen with the same exit animation that onBackPressed uses.
     */
    @Override
    public void onClick(View view) {

        try{
            switch (view.getId()){

                case R.id.ll_qrcode:
                case R.id.tv_addAlert:

                    Intent intent=new Intent(mContext,AddPriceAlert.class);
                    // The top row's wallet type is passed only once a row has been bound, so with
                    // an empty list the add screen opens without a preset type.
                    if(recentWalletType!=null && !TextUtils.isEmpty(recentWalletType))
                    {
                        intent.putExtra("recentType",recentWalletType);
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);

                    break;

                case R.id.ll_home:

                    finish();
                    overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
                    break;

            }

        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Sends one change for an alert to user_wallet_val_alert_limit. With isDelete 1 it asks for
     * deletion, otherwise for the opposite of the alert's current on/off flag. The flag is read
     * once before the call and the success handler flips from that same value, so each successful
     * reply changes local state once. position is the adapter position read when the row was
     * clicked.
     */
    private void sendReq(PriceAlert priceAlert, int position, int isDelete)
    {

        try{

            String nodeApiAuth= Util.getValuePreferences(mContext,"nodeApiAuth");
            String token=Util.getValuePreferences(mContext,"token");
            String tokenType=Util.getValuePreferences(mContext,"tokenType");

            String wedId=priceAlert.getWedId();

            // A missing server id is sent as an empty alert_id rather than leaving the key out.
            if(wedId==null)
            {
                wedId="";
            }

            int isAlertOn=priceAlert.getIsAlertOn();

            Map<String, String> params = new HashMap<>();
            params.put("app_name", "MELLEVIK");
            params.put("sessionId", nodeApiAuth);
            params.put("wallet_name", priceAlert.getWalletType());
            params.put("platform", "1");
            params.put("alert_id", wedId);

            if(isDelete==1)
            {
                params.put("is_delete", ""+isDelete);
            }
            else{
                // Toggling sends the inverse: an alert that is on (1) is sent status "0", and any
                // other value sends "1".
                if(isAlertOn==1)
                {
                    params.put("status", "0");

                }
                else{

                    params.put("status", "1");
                }
            }


            HashMap<String, String> headers =new HashMap<String, String>();
            headers.put("Accept", "application/json");
            // Authorization is built as "<tokenType> <token>" from values stored in preferences.
            headers.put("Authorization", tokenType+" "+token);
            showProgress(getString(R.string.pleasewait));

            // the session id is left out of the log
            Map<String, String> logParams = new HashMap<>(params);
            logParams.remove("sessionId");
            Util.showLog("pricealert "+logParams.toString());
            new CallRequest(mContext, "user_wallet_val_alert_limit",headers,params, null,new NetworkCallback() {
                public void onSuccess(JSONObject response) {
                    try {
                        Util.showLog("pricealert onResponse" + response.toString());

                        dismissProgress();

                        // Both keys are read with getString, which throws when one is missing. The
                        // catch below then only logs, and progress has already been dismissed.
                        String status = response.getString("status");
                        String result = response.getString("Result");
                        if (status != null && !TextUtils.isEmpty(status)) {
                            if (status.equalsIgnoreCase("success")) {

                                // A successful delete removes the stored row by server id and the
                                // object from the shared list, then tells the adapter about the
                                // removal.
                                if(isDelete==1)
                                {
                                    dbHelper.deletePriceAlert(priceAlert.getWedId());
                                    priceAlerts.remove(priceAlert);

                                    if(adapter!=null) {
                                        adapter.notifyItemRemoved(position);
                                        size=size-1;
                                        // With 5 rows and position 1 deleted, size drops to 4 and
                                        // rows from position 1 on are rebound. Their click
                                        // handlers and swipe keys are then rebuilt for the shifted
                                        // positions.
                                        adapter.notifyItemRangeChanged(position, size);
                                    }

                                    // Deleting the last alert shows the empty view and clears
                                    // recentWalletType, so the add screen gets no preset type.
                                    if(priceAlerts==null || priceAlerts.isEmpty())
                                    {
                                        ll_nohistory.setVisibility(View.VISIBLE);
                                        rv_pricealerts.setVisibility(View.GONE);
                                        recentWalletType=null;
                                    }

                                }
                                else{

                                    // The flag flips from the value captured before the request.
                                    // The database row is updated by local id (getId), while a
                                    // delete uses the server id (getWedId).
                                    if(isAlertOn==1)
                                    {
                                        priceAlert.setIsAlertOn(0);
                                        dbHelper.updatePriceAlert("isAlertOn","0",""+priceAlert.getId());
                                    }
                                    else{
                                        priceAlert.setIsAlertOn(1);
                                        dbHelper.updatePriceAlert("isAlertOn","1",""+priceAlert.getId());
                                    }

                                    if(adapter!=null)
                                    {
                                        // Rebinding this row is what redraws the toggle image from
                                        // the new flag; the click itself left the old image in
                                        // place.
                                        adapter.notifyItemChanged(position,priceAlert);
                                    }
                                }

                            }
                            else{

                                // A failed status shows the server's Result text when there is
                                // one, otherwise the generic message.
                                if(result != null && !TextUtils.isEmpty(result))
                                {
                                    appAlertDialog.show(result);

                                }
                                else {

                                    appAlertDialog.show(getString(R.string.somethingwent));
                                }

                            }
                        }
                        else {

                            appAlertDialog.show(getString(R.string.somethingwent));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {

                    try {

                        // Any network failure ends progress and shows the generic message. The
                        // error body is parsed as JSON only for logging and leaves the list
                        // unchanged.
                        dismissProgress();
                        appAlertDialog.show(getString(R.string.somethingwent));
                        Util.showLog("pricealert eror " + error.toString());

                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                            if (volleyError.getMessage() != null) {
                                JSONObject jsonObject = new JSONObject(volleyError.getMessage());
                                Util.showLog("pricealert jsonObject " + jsonObject.toString());

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // The request's own progress hook is empty; this screen drives its dialog through
                // showProgress(String) and dismissProgress instead.
                @Override
                public void showProgress() {

                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }




    /**
     * Binds each PriceAlert to an item_pricealert row with a swipe-to-reveal delete view. It keeps
     * a reference to the list it is given, so the activity's changes to priceAlerts show up once a
     * notify call follows.
     */
    public class PriceAlertAdapter extends RecyclerView.Adapter<ViewHolder>{


        private List<PriceAlert> priceAlerts;
        private Context mContext;
        private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();


        public PriceAlertAdapter(Context ctx,ArrayList<PriceAlert> priceAlerts)
        {
            this.mContext=ctx;
            // A null list becomes an empty one, so getItemCount can always call size.
            this.priceAlerts=priceAlerts!=null ? priceAlerts : new ArrayList<PriceAlert>();
            // One ViewBinderHelper is shared by all rows, each registering its swipe layout with
            // it in onBindViewHolder.
            viewBinderHelper.setOpenOnlyOne(true);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

            View view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_pricealert,viewGroup,false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

            try{

                // The row's swipe layout is registered under its position as a string, so a row
                // that moves needs rebinding to get the matching key.
                viewBinderHelper.bind(holder.swipeRevealLayout, position + "");
                PriceAlert priceAlert=priceAlerts.get(position);

                // Binding position 0 records the top alert's wallet type for the add screen. It
                // refreshes whenever the top row is rebound, for example after the receiver
                // inserts at index 0.
                if(position==0)
                {
                    recentWalletType=priceAlert.getWalletType();
                }

                String currencyCode=priceAlert.getCurrencyType();

                // An alert with no currency code is shown in USD.
                if(currencyCode==null || TextUtils.isEmpty(currencyCode))
                {
                    currencyCode="USD";
                }
                String walletName=priceAlert.getWalletName();
                String walletType=priceAlert.getWalletType();

                String alertAmount=priceAlert.getAlertAmount();

                if(alertAmount!=null){
                    try{

                        if (alertAmount!=null && !TextUtils.isEmpty(alertAmount))
                        {
                            // Commas are stripped before parsing, so "1,250.5" is parsed as 1250.5
                            // and then passed to Util.formatTwoDecimalValue. If parsing fails, the
                            // comma-free text is shown as it stands.
                            if(alertAmount.contains(","))
                            {
                                alertAmount=alertAmount.replaceAll(",","");

                            }
                            double price=Double.parseDouble(alertAmount);
                            alertAmount=Util.formatTwoDecimalValue(price);

                        }
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                int isAbove=priceAlert.getIsPriceAbove();

                String upStr =  walletName+" ("+walletType+") sell price is above "
                        +alertAmount+" "+currencyCode;

                // isPriceAbove 0 selects the buy-price-below text; any other value keeps the
                // sell-price-above text built above.
                if(isAbove==0)
                {
                    upStr =  walletName+" ("+walletType+") buy price is below "
                            +alertAmount+" "+currencyCode;
                }


                String icon=priceAlert.getWalletLogo();

                int isAlertOn=priceAlert.getIsAlertOn();

                holder.tv_currency_name.setText(upStr);

                if(isAlertOn==1)
                {
                    holder.iv_toggle.setImageResource(R.drawable.toggle_on);
                }
                else{
                    holder.iv_toggle.setImageResource(R.drawable.toggle_off);
                }

                // Glide loads the logo without its memory cache. With no URL, any pending load on
                // this recycled view is cleared and the image emptied, so an earlier row's logo
                // does not stay visible.
                if(icon!=null && !TextUtils.isEmpty(icon))
                {
                    GlideApp.with(mContext).load(icon)
                            .skipMemoryCache(true)
                            .into(holder.iv_currency_logo);
                }
                else {
                    GlideApp.with(mContext).clear(holder.iv_currency_logo);
                    holder.iv_currency_logo.setImageDrawable(null);
                }

                // A toggle click re-sets the image to the current state, not the new one, and
                // sends the change. The image only flips when sendReq's success handler rebinds
                // the row.
                holder.iv_toggle.setOnClickListener(view -> {

                    try{

                        if(isAlertOn==1)
                        {
                            holder.iv_toggle.setImageResource(R.drawable.toggle_on);
                        }
                        else{
                            holder.iv_toggle.setImageResource(R.drawable.toggle_off);
                        }

                        // The position is read at click time rather than captured at bind time,
                        // because inserts and removals may have moved the row since it was bound.
                        int index=holder.getAdapterPosition();

                        sendReq(priceAlert,index,0);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                });

                // Tapping the row body opens AddPriceAlert with this alert as the "priceAlert"
                // extra.
                holder.ll_pmain.setOnClickListener(view -> {

                    try{

                        Intent intent=new Intent(mContext,AddPriceAlert.class);
                        intent.putExtra("priceAlert",priceAlert);
                        startActivity(intent);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                });

                // Delete closes the swipe layout, then asks for confirmation; the request is sent
                // only from the dialog's success callback.
                holder.tv_delete.setOnClickListener(view -> {

                    try{

                        int index=holder.getAdapterPosition();
                        holder.swipeRevealLayout.close(true);
                        showDeleteAlert(priceAlert,index,mContext);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                });


            }catch (Exception e){
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            // The count comes from the list held by this adapter, not from the activity's size
            // field.
            return priceAlerts.size();
        }
    }

    /**
     * Looks up the row views once per inflated row. Reading mRegular requires initView to have set
     * the typefaces before the first row is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        private TextView tv_currency_name,tv_delete;
        private ImageView iv_toggle,iv_currency_logo;
        private LinearLayout ll_pmain;
        private SwipeRevealLayout swipeRevealLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_currency_name=itemView.findViewById(R.id.tv_currency_name);
            tv_currency_name.setTypeface(mRegular);

            iv_currency_logo=itemView.findViewById(R.id.iv_currency_logo);
            iv_toggle=itemView.findViewById(R.id.iv_toggle);
            ll_pmain=itemView.findViewById(R.id.ll_pmain);

            tv_delete=itemView.findViewById(R.id.tv_delete);

            tv_delete.setTypeface(mRegular);


            // The ll_swipe container is the layout the adapter registers with ViewBinderHelper and
            // closes before a delete.
            swipeRevealLayout=itemView.findViewById(R.id.ll_swipe);

        }
    }

    /**
     * Any dialog already showing is dismissed first, so overlapping requests leave only the latest
     * progress dialog in the field.
     */
    private void showProgress(String msg) {

        dismissProgress();
        dialog = new TransparentProgressDialog(mContext, msg, true);
        dialog.show();
    }

    /**
     * Works when nothing is showing, and clearing the field makes a second call do nothing.
     */
    private void dismissProgress() {
        if (dialog != null){
            if (dialog.isShowing())
                dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Closes the progress, delete and token dialogs and unregisters the receiver added in
     * onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try{
            dismissProgress();
            dismissDeleteDialog(inactiveDialog);
            dismissTokenExpireDialog();

            LocalBroadcastManager.getInstance(mContext)
                    .unregisterReceiver(notifyProfile);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other dismiss helpers, this one leaves the inactiveDialog field set; its
     * parameter shadows that field.
     */
    private void dismissDeleteDialog(InactiveDialog inactiveDialog) {
        if (inactiveDialog != null){
            if (inactiveDialog.isShowing())
                inactiveDialog.dismiss();

        }
    }
    /**
     * Fills the deletealertmesg format with the wallet name and keeps the dialog in inactiveDialog
     * so onDestroy can close it.
     */
    private void showDeleteAlert(PriceAlert priceAlert,int position,Context ctx)
    {
        try {

            String deleteStr=String.format(getString(R.string.deletealertmesg),priceAlert.getWalletName());

            inactiveDialog = new InactiveDialog(ctx,
                    getString(R.string.alert),
                    deleteStr,
                    getString(R.string.no),
                    getString(R.string.yes), new DialogCallback() {
                // Confirming closes the dialog and sends the delete with the position captured
                // when the row was clicked.
                @Override
                public void onSuccess(String message) {

                    try{
                        dismissDeleteDialog(inactiveDialog);
                        sendReq(priceAlert,position,1);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure() {

                    dismissDeleteDialog(inactiveDialog);
                }
            });
            inactiveDialog.show();

        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Fetches all alerts (wallet_name empty) from price_alerts_list, replaces priceAlerts and the
     * stored alerts with the reply, and shows them through displayAdapter. Three error results are
     * matched by text. "Unauthenticated." opens the expiry dialog, "Session Expired" renews the
     * session key and retries, and "No Records Found" sets the noTrans preference before the empty
     * view is shown.
     */
    private void getAlertsList()
    {
        try{

            String nodeApiAuth= Util.getValuePreferences(mContext,"nodeApiAuth");
            String token=Util.getValuePreferences(mContext,"token");
            String tokenType=Util.getValuePreferences(mContext,"tokenType");



            Map<String, String> params = new HashMap<>();
            params.put("app_name", "MELLEVIK");
            params.put("sessionId", nodeApiAuth);
            params.put("wallet_name", "");


            HashMap<String, String> headers =new HashMap<String, String>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokenType+" "+token);
            showProgress(getString(R.string.pleasewait));

            // the session id is left out of the log
            Map<String, String> logParams = new HashMap<>(params);
            logParams.remove("sessionId");
            Util.showLog("getAlertsList "+logParams.toString());
            new CallRequest(mContext, "price_alerts_list",headers,params, null,new NetworkCallback() {
                public void onSuccess(JSONObject response) {
                    try {
                        Util.showLog("getAlertsList response " + response.toString());

                        if(response!=null && response.length()>0)
                        {
                            String status = response.getString("status");
                            String result = response.getString("Result");


                            if (status != null && !TextUtils.isEmpty(status)) {
                                if (status.equalsIgnoreCase("success")) {

                                    Util.saveBooleanValueInPrefrences(mContext,"priceAlerts",true);

                                    if (result != null && !TextUtils.isEmpty(result)) {

                                        JSONArray jsonArray = new JSONArray(result);

                                        // Only a non-empty array replaces the list and wipes the
                                        // stored alerts; an empty array keeps whatever priceAlerts
                                        // held before.
                                        if (jsonArray != null && jsonArray.length() > 0) {

                                            priceAlerts=new ArrayList<>();
                                            // Stored alerts are wiped before the loop, so
                                            // afterwards the database holds the alerts from this
                                            // reply.
                                            dbHelper.deletePriceAlerts();

                                            for (int i=0;i<jsonArray.length();i++)
                                            {
                                                JSONObject walletJson=jsonArray.getJSONObject(i);


                                                String id = walletJson.getString("id");
                                                String wallet_name = walletJson.getString("wallet_name");
                                                String alert_limit = walletJson.getString("alert_limit");

                                                int dstatus = walletJson.getInt("status");
                                                int above_below = walletJson.getInt("above_below");
                                                int fcm_mode_status = walletJson.getInt("fcm_mode_status");


                                                String fiat_currency= walletJson.getString("fiat_currency");
                                                String wallet_id= walletJson.getString("wallet_id");
                                                // The JSON field wallet_type is read into
                                                // symbol_text, and the JSON field symbol_text into
                                                // currency_Icon. The constructor takes wallet_id,
                                                // that wallet type, logo, name, limit,
                                                // fcm_mode_status, above_below and status in that
                                                // order.
                                                String symbol_text= walletJson.getString("wallet_type");
                                                String logo_url= walletJson.getString("wallet_logo");
                                                String currency_Icon= walletJson.getString("symbol_text");


                                                PriceAlert priceAlert =new PriceAlert(wallet_id,symbol_text,logo_url,wallet_name,alert_limit,fcm_mode_status,above_below,dstatus);
                                                priceAlert.setWedId(id);
                                                priceAlert.setCurrencyType(fiat_currency);
                                                priceAlert.setCurrencyIcon(currency_Icon);

                                                dbHelper.insertOrUpdatePriceAlert(priceAlert);
                                                priceAlerts.add(priceAlert);

                                            }

                                        }
                                    }

                                }

                                else if (result != null && result.equalsIgnoreCase("Unauthenticated.")) {

                                    // Returns before dismissProgress and displayAdapter, so the
                                    // list stays as it was while the expiry dialog is shown.
                                    showTokenExpireDialog();
                                    return;
                                }
                                else if(result != null && result.equalsIgnoreCase("Session Expired")) {

                                    dismissProgress();
                                    // The retry comes from getNodeAPIAuth once a new key is saved;
                                    // returning here skips displayAdapter for this reply.
                                    getNodeAPIAuth();
                                    return;
                                }
                                else if(result != null && result.equalsIgnoreCase("No Records Found")) {
                                    Util.showLog("evr No Records Found");

                                    Util.saveBooleanValueInPrefrences(mContext,"noTrans",true);

                                }
                            }

                            // Reached on success, on "No Records Found", on any other failed
                            // status, and when status is empty. When no alerts are loaded it shows
                            // the empty view.
                            displayAdapter();
                        }

                        // An empty response skips displayAdapter but still ends the progress
                        // dialog here.
                        dismissProgress();



                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {

                    try {

                        // A failure only ends progress and logs; the list and the empty view keep
                        // their current state.
                        dismissProgress();
                        Util.showLog("getAlertsList eror " + error.toString());

                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                            if (volleyError.getMessage() != null) {
                                JSONObject jsonObject = new JSONObject(volleyError.getMessage());
                                Util.showLog("pricealert jsonObject " + jsonObject.toString());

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
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any earlier expiry dialog. Its success callback clears the profile flag, sets
     * verify_email to "twofa" and reapplies the language. It then starts LoginActivity with
     * NEW_TASK and CLEAR_TASK, which removes this screen and the rest of the back stack.
     */
    private void showTokenExpireDialog() {

        dismissTokenExpireDialog();
        tokenExpireDialog = new TokenExpireDialog(PriceAlertsActivity.this, "", new DialogCallback() {
            @Override
            public void onSuccess(String message) {

                Util.saveBooleanValueInPrefrences(mContext,"isProfile",false);
                Util.saveValueInPrefrences(mContext,"verify_email","twofa");
                Util.setLang(mContext);
                Intent intents = new Intent(mContext, LoginActivity.class);
                intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(intents);
                finish();

            }

            @Override
            public void onFailure() {

            }
        });
        tokenExpireDialog.show();
    }

    /**
     * Clearing the field lets showTokenExpireDialog and onDestroy call this without checking
     * first.
     */
    private void dismissTokenExpireDialog() {
        if (tokenExpireDialog != null){
            if (tokenExpireDialog.isShowing())
                tokenExpireDialog.dismiss();
            tokenExpireDialog = null;
        }
    }


    /**
     * Requests a fresh nodeApiAuth session key for the stored user id. On a "Success" status it
     * saves the key and calls getAlertsList again. No progress dialog is shown, and a failure only
     * logs, so the list is not reloaded then.
     */
    private void getNodeAPIAuth()
    {
        try{

            String userId= Util.getValuePreferences(mContext,"userId");
            String token=Util.getValuePreferences(mContext,"token");
            String tokenType=Util.getValuePreferences(mContext,"tokenType");


            Map<String, String> params = new HashMap<>();
            params.put("user_id", userId);
            params.put("app_name", "MELLEVIK");

            HashMap<String, String> headers =new HashMap<String, String>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokenType+" "+token);

            Util.showLog("rNodeApi req "+params.toString());

            new CallRequest(mContext, "requestForNodeApiAuth",headers,params, null,new NetworkCallback() {
                public void onSuccess(JSONObject response) {
                    try {

                        // the response carries the new session key, so it is not logged
                        Util.showLog("rNodeApi suce");

                        if (response != null && response.length() > 0) {

                            String status = response.getString("status");
                            // Status is compared ignoring case; any other value ends the chain
                            // without a retry.
                            if (status != null && status.equalsIgnoreCase("Success")) {

                                String nodeApiAuth=response.getString("nodeApiAuth");
                                Util.saveValueInPrefrences(mContext,"nodeApiAuth",nodeApiAuth);
                                getAlertsList();

                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {

                    try {

                        Util.showLog("rNodeApi eror " + error.toString());
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                            if (volleyError.getMessage() != null) {
                                JSONObject jsonObject = new JSONObject(volleyError.getMessage());
                                if (jsonObject.length() > 0) {
                                    Util.showLog("eror " + jsonObject.toString());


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
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Uses the same exit animation as the home view in onClick.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
    }
}
