/*
 * Fetches the signed-in user's referral list from the server, shows it in a RecyclerView and
 * filters it with a search box. onResume starts getReferalList until one load succeeds. The JSON
 * array in the response is parsed into Referal objects that are appended to referalList, and
 * updateData then shows either the list or a "no data" text. A "Session Expired" result makes
 * getNodeAPIAuth fetch and store a new nodeApiAuth value and call getReferalList again, while
 * "Unauthenticated." opens a dialog that sends the user to login with the task cleared. The text
 * watcher rebuilds the adapter on every edit, over either the matching rows or the full list.
 */
package com.mellevik.org.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.mellevik.org.model.Referal;
import com.mellevik.org.utils.BrexilyCallRequest;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks, but initView registers it only on the ll_home row.
 */
public class ReferalUsersList extends AppCompatActivity implements View.OnClickListener, ExtrasKey {

    private Context mContext;
    private Typeface mRegular;
    private TextView tv_no_data;
    private RecyclerView rv_list;
    private TransparentProgressDialog dialog;
    private AppAlertDialog appAlertDialog;
    private TokenExpireDialog tokenExpireDialog;
    /**
     * Master list of every referral parsed from the server. It is filled only by appending in
     * onSuccess and is never cleared, and both updateData and the empty-query search branch hand
     * this same list to a new adapter.
     */
    private ArrayList<Referal> referalList;
    /**
     * Set to true only when the server reports Success, so onResume skips reloading after the user
     * returns from another screen. A failed, offline or expired-session attempt leaves it false,
     * and the next onResume tries again.
     */
    private boolean isAPICalled;
    private EditText et_search;
    private ReferalListAdapter adapter;
    /**
     * Replaced by a fresh list on every search edit; holds the rows matching the current query.
     */
    private ArrayList<Referal> searchList;
    private boolean isSearchVisible;
    private TextView tv_friends;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup runs inside a try, so any exception is printed and the activity stays open with
        // whatever views were prepared by then.
        try {
            setContentView(R.layout.activity_referal_list);
            mContext = ReferalUsersList.this;
            mRegular = Util.getRegular(ReferalUsersList.this);
            Util.setLocale(mContext);
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        try {
            // The list must exist before the first response arrives, because onSuccess appends to
            // it and the search watcher reads it.
            referalList = new ArrayList<>();
            appAlertDialog = new AppAlertDialog(mContext);
            TextView tv_title = (TextView) findViewById(R.id.tv_title);
            tv_title.setTypeface(mRegular);
            tv_title.setText(getString(R.string.referred_list));
            findViewById(R.id.ll_home).setOnClickListener(this);
            rv_list = (RecyclerView) findViewById(R.id.rv_list);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            rv_list.setLayoutManager(linearLayoutManager);
            rv_list.setHasFixedSize(true);
            tv_no_data = (TextView) findViewById(R.id.tv_no_data);
            tv_no_data.setTypeface(mRegular);
            tv_no_data.setText(getString(R.string.no_found));
            et_search = (EditText) findViewById(R.id.et_search);
            et_search.setHint(getString(R.string.search_email));
            // The watcher fires on every edit, even before data has arrived; in that case it just
            // binds an empty list.
            et_search.addTextChangedListener(textwatcher);
            tv_friends = (TextView) findViewById(R.id.tv_friends);
            tv_friends.setTypeface(mRegular, Typeface.BOLD);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // This guard keeps a successful load from running again, which would append the same
            // rows to referalList a second time, since the list is never cleared.
            if (!isAPICalled) {
                getReferalList();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getReferalList() {
        try {
            // With no connection the alert is shown, no request or progress dialog is started, and
            // isAPICalled stays false so the next onResume retries.
            if (!Util.isNetworkAvailable(mContext)) {
                appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.nointernet));
                return;
            }
            String userId = Util.getValuePreferences(mContext, "userId");
            String nodeApiAuthToken = Util.getValuePreferences(mContext, "nodeApiAuth");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");

            Map<String, String> params = new HashMap<>();
            params.put("platform", "android");

            Map<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            // The Authorization value is tokenType and token joined by one space; for example
            // "Bearer" and "abc" give "Bearer abc".
            headers.put("Authorization", tokenType + " " + token);

            // showProgress replaces any dialog still open, so a repeat call after a session
            // refresh still shows only one dialog.
            showProgress(getString(R.string.pleasewait));
            Util.showLog("referralUsers params " + params.toString());
            // BrexilyCallRequest gets an endpoint name, headers and params with a null fourth
            // argument, and reports back only through the callback below. The callback's own
            // showProgress hook is empty because the activity manages its own dialog.
            new BrexilyCallRequest(mContext, "fetch-referral-list-mobile",
                    headers,
                    params,
                    null,

                    new NetworkCallback() {

                        @Override
                        public void showProgress() {

                        }

                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            // Progress is dismissed here and again further down. The second call
                            // does nothing because dismissProgress sets the dialog field to null.
                            dismissProgress();
                            try {
                                // getBoolean throws JSONException when "Success" is absent or not
                                // a boolean. Control then jumps to the catch and skips updateData,
                                // so neither the list nor the empty text is refreshed.
                                boolean status = jsonObject.getBoolean("Success");
                                Util.showLog("referralUsers succ "+jsonObject.toString());
                                if (status) {
                                    isAPICalled = true;
                                    // "Result" is a string that itself holds a JSON array and is
                                    // parsed a second time below. An empty string adds nothing,
                                    // and updateData then shows the empty text if nothing was
                                    // loaded before.
                                    String message = jsonObject.getString("Result");
                                    if (message != null && !TextUtils.isEmpty(message)) {
                                        JSONArray jsonArray = new JSONArray(message);
                                        if (jsonArray.length() > 0) {
                                            // Each field is read with a getter that throws if its
                                            // key is missing, so one bad entry aborts the loop.
                                            // Entries already added stay in referalList, and
                                            // updateData is skipped.
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject jsonobj = jsonArray.getJSONObject(i);
                                                String username = jsonobj.getString("name");
                                                // Response keys are mapped to Referal setters as
                                                // they stand: ancestor_id goes into pic, the integer
                                                // distance into isPackagePurchased (later shown as
                                                // the level count), and earncrypto_icon into the
                                                // psigen icon.
                                                String pic = jsonobj.getString("ancestor_id");
                                                int isPackagePurchased = jsonobj.getInt("distance");
                                                String email = jsonobj.getString("email");
                                                String mobile = jsonobj.getString("mobile_number");
                                                String descendant_id = jsonobj.getString("descendant_id");
                                                String earncrypto_icon = jsonobj.getString("earncrypto_icon");
                                                String luxdraw_icon = jsonobj.getString("luxdraw_icon");
                                                Referal temp_referal = new Referal();
                                                temp_referal.setUsername(username);
                                                temp_referal.setPic(pic);
                                                temp_referal.setIsPackagePurchased(isPackagePurchased);
                                                temp_referal.setEmail(email);
                                                temp_referal.setMobile(mobile);
                                                temp_referal.setDescendant_id(descendant_id);
                                                temp_referal.setPsigenIcon(earncrypto_icon);
                                                temp_referal.setLuxdrawIcon(luxdraw_icon);
                                                referalList.add(temp_referal);
                                            }
                                        }
                                    }
                                } else {

                                    // When status is false, "Unauthenticated." opens the
                                    // token-expired dialog and still falls through to updateData.
                                    // "Session Expired" returns early and hands control to
                                    // getNodeAPIAuth, which repeats this request after storing a
                                    // new value. Any other message only refreshes the view.
                                    String message = jsonObject.getString("Result");
                                    if (message != null && !TextUtils.isEmpty(message)) {
                                        if (message.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        } else if (message.equalsIgnoreCase("Session Expired")) {
                                            getNodeAPIAuth();
                                            return;
                                        }
                                    }
                                }
                                updateData();
                                dismissProgress();
                            } catch (JSONException e) {
                                dismissProgress();
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(VolleyError error) {
                            // On a transport or HTTP error, the list is redrawn from whatever was
                            // already loaded and a generic alert is shown first. The body is then
                            // inspected only to decide whether the session is no longer
                            // authenticated.
                            try {
                                dismissProgress();
                                updateData();
                                appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.unable_connect));
                                if (error.networkResponse != null && error.networkResponse.data != null) {
                                    // The raw body bytes become a String in the platform default
                                    // charset and are read back through getMessage. A body that is
                                    // not JSON makes the JSONObject constructor throw, and the
                                    // outer catch prints it after the alert has already been
                                    // shown.
                                    VolleyError timeoutError = new VolleyError(new String(error.networkResponse.data));
                                    if (timeoutError.getMessage() != null) {
                                        JSONObject mainObject = new JSONObject(timeoutError.getMessage());
                                        if (mainObject.length() > 0) {
                                            Util.showLog("eror jsonObject " + error.toString());
                                            // "error" is checked before "message", so if both keys
                                            // exist only "error" is examined. The comparison
                                            // ignores case but needs the exact text
                                            // "Unauthenticated." including the full stop.
                                            if (mainObject.has("error")) {
                                                String message = mainObject.getString("error");
                                                if (message != null && !TextUtils.isEmpty(message)) {
                                                    if (message.equalsIgnoreCase("Unauthenticated.")) {
                                                        showTokenExpireDialog();
                                                    }
                                                }
                                            } else if (mainObject.has("message")) {
                                                String message = mainObject.getString("message");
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


                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called after each response. It builds a new adapter over referalList rather than notifying
     * an existing one, and it does not reapply any text already in et_search, so the full list
     * shows until the next edit.
     */
    private void updateData() {
        try {

            // A null or empty list hides the RecyclerView and shows the no_found text instead; the
            // previous adapter stays attached but hidden.
            if (referalList != null && !referalList.isEmpty()) {
                rv_list.setVisibility(View.VISIBLE);
                tv_no_data.setVisibility(View.GONE);
                adapter = new ReferalListAdapter(mContext, referalList);
                rv_list.setAdapter(adapter);
            } else {
                rv_list.setVisibility(View.GONE);
                tv_no_data.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Tapping the home row closes the screen with the same slide-out animation that
            // onBackPressed uses.
            if (v.getId() == R.id.ll_home) {
                finish();
                // Called right after finish so the exit uses these animations instead of the
                // default transition.
                overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Dismisses any earlier dialog first, so the field tracks at most one progress dialog at a
     * time.
     */
    private void showProgress(String msg) {
        dismissProgress();
        dialog = new TransparentProgressDialog(mContext, msg, true);
        dialog.show();
    }

    /**
     * Setting the field to null makes repeated calls harmless. The network callbacks rely on this
     * because they may call it more than once per response.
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
     * Show Token expire
     */
    private void showTokenExpireDialog() {
        // Clearing first keeps a second "Unauthenticated." response from stacking another dialog
        // on top of the first.
        dismissTokenExpireDialog();

        tokenExpireDialog = new TokenExpireDialog(mContext, "", new DialogCallback() {
            @Override
            public void onSuccess(String msg) {
                // Confirming the dialog resets the profile flag, the verification preference and
                // the app language before opening login.
                Util.saveBooleanValueInPrefrences(mContext, "isProfile", false);
                Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
                Util.setLang(mContext);
                Intent intent = new Intent(mContext, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK removes every activity in the current task, so Back
                // from login cannot return to this signed-in screen.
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
            if (tokenExpireDialog.isShowing()) {
                tokenExpireDialog.dismiss();
            }
            tokenExpireDialog = null;
        }
    }

    /**
     * A non-static inner class, so its ViewHolder can read the activity's mRegular typeface. It
     * keeps the list reference it is given rather than a copy, and it turns a null list into an
     * empty one so getItemCount never dereferences null.
     */
    private class ReferalListAdapter extends RecyclerView.Adapter<ReferalListAdapter.ViewHolder> {

        private List<Referal> referallist;
        private Context mContext;

        private ReferalListAdapter(Context mContext,
                                   ArrayList<Referal> arrayList) {
            this.mContext = mContext;
            this.referallist = arrayList != null ? arrayList : new ArrayList<Referal>();
        }

        @Override
        public ReferalListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_referal_list, parent, false);
            return new ReferalListAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            try {
                Referal temp_referal = referallist.get(position);
                // Holders are recycled, so all three icons are hidden first and shown again only
                // when this row has a URL. Without this, a reused row could keep another row's
                // icon.
                holder.iv_invested.setVisibility(View.GONE);
                holder.iv_earnings.setVisibility(View.GONE);
                holder.iv_luxdraws.setVisibility(View.GONE);
                String username = temp_referal.getUsername();
                String pic = temp_referal.getPic();
                String email = temp_referal.getEmail();
                String mobile = temp_referal.getMobile();
                int isPackagePurchased = temp_referal.getIsPackagePurchased();
                String psigenIcon = temp_referal.getPsigenIcon();
                String evrplusIcon = temp_referal.getEvrplusIcon();
                String luxdrawIcon = temp_referal.getLuxdrawIcon();
                // The int is converted with String.valueOf because passing an int straight to
                // setText treats it as a string resource id.
                holder.tv_levelCount.setText(String.valueOf(isPackagePurchased));
                if (username != null && !TextUtils.isEmpty(username)) {
                    holder.tv_name.setText(username);
                }

                if (email != null && !TextUtils.isEmpty(email)) {
                    if (email.contains("@")) {
                        // Keep the first four characters of the local part, mask the rest up to '@'
                        holder.tv_email.setText(email.replaceAll("(^[^@]{4}|(?!^)\\G)[^@]", "$1*"));
                    }else {
                        holder.tv_email.setText(email);
                    }
                    holder.tv_email.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_email.setVisibility(View.GONE);
                }


                if (mobile != null && !TextUtils.isEmpty(mobile)) {
                    holder.tv_mobile.setVisibility(View.VISIBLE);
                    holder.tv_mobile.setText(mobile);
                } else {
                    holder.tv_mobile.setVisibility(View.GONE);
                }

                String coin_image_path = Util.getValuePreferences(mContext, "coin_image_path");
                if (psigenIcon != null && !TextUtils.isEmpty(psigenIcon)) {
                    // The icon is loaded as a bitmap sized to 200 by 200 pixels, with a circle
                    // placeholder while loading and an error image if loading fails. The view is
                    // made visible at once, before the load finishes.
                    GlideApp.with(mContext).asBitmap()
                            .load(psigenIcon)
                            .placeholder(R.drawable.circle_drawable)
                            .override(200, 200)
                            .error(R.drawable.image_error)
                            .into(holder.iv_invested);
                    holder.iv_invested.setVisibility(View.VISIBLE);

                }

                // Same loading rules as above, for the second icon slot.
                if (evrplusIcon != null && !TextUtils.isEmpty(evrplusIcon)) {
                    GlideApp.with(mContext).asBitmap()
                            .load(evrplusIcon)
                            .placeholder(R.drawable.circle_drawable)
                            .override(200, 200)
                            .error(R.drawable.image_error)
                            .into(holder.iv_earnings);
                    holder.iv_earnings.setVisibility(View.VISIBLE);

                }

                // Same loading rules again, for the third icon slot.
                if (luxdrawIcon != null && !TextUtils.isEmpty(luxdrawIcon)) {
                    GlideApp.with(mContext).asBitmap()
                            .load(luxdrawIcon)
                            .placeholder(R.drawable.circle_drawable)
                            .override(200, 200)
                            .error(R.drawable.image_error)
                            .into(holder.iv_luxdraws);
                    holder.iv_luxdraws.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Counts whichever list the constructor received: the full list or the search results.
            return referallist.size();
        }

        /**
         * Views are looked up and fonts set once per inflated row, so onBindViewHolder only
         * changes text, visibility and images.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            private TextView tv_name;
            private ImageView iv_pic;
            private ImageView iv_invested;
            private TextView tv_email;
            private TextView tv_mobile;
            private ImageView iv_earnings;
            private ImageView iv_luxdraws;
            private TextView tv_levelCount;

            public ViewHolder(View view) {
                super(view);
                tv_name = (TextView) view.findViewById(R.id.tv_name);
                tv_name.setTypeface(mRegular, Typeface.BOLD);
                iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
                iv_invested = (ImageView) view.findViewById(R.id.iv_invested);
                tv_email = (TextView) view.findViewById(R.id.tv_email);
                tv_email.setTypeface(mRegular);
                tv_mobile = (TextView) view.findViewById(R.id.tv_mobile);
                tv_mobile.setTypeface(mRegular);
                iv_earnings = (ImageView) view.findViewById(R.id.iv_earnings);
                iv_luxdraws = (ImageView) view.findViewById(R.id.iv_luxdraws);
                tv_levelCount = (TextView) view.findViewById(R.id.tv_levelCount);
                tv_levelCount.setTypeface(mRegular);
            }
        }

    }

    /**
     * Requests a new nodeApiAuth value with the stored user id and the same Authorization header
     * the list request uses. On success it saves the value and restarts getReferalList, which
     * opens a new progress dialog.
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
            // Sent through CallRequest, not BrexilyCallRequest, to the requestForNodeApiAuth
            // endpoint.
            new CallRequest(mContext, "requestForNodeApiAuth",
                    headers,
                    params,
                    null,

                    new NetworkCallback() {

                        @Override
                        public void showProgress() {

                        }

                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            try {
                                // The response carries the auth token, so only its status is logged
                                Util.showLog("rNodeApi suce " + jsonObject.optString("status"));
                                // Success needs a non-empty object whose "status" equals
                                // "Success", ignoring case. getString throws if "status" or
                                // "nodeApiAuth" is missing, and the catch then skips both the
                                // retry and dismissProgress.
                                if (jsonObject.length() > 0) {
                                    String status = jsonObject.getString("status");
                                    if (status != null && status.equalsIgnoreCase("Success")) {
                                        String nodeApiAuth = jsonObject.getString("nodeApiAuth");
                                        Util.saveValueInPrefrences(mContext, "nodeApiAuth", nodeApiAuth);
                                        getReferalList();
                                        // Returning skips dismissProgress below, because
                                        // getReferalList has just opened its own progress dialog,
                                        // which must stay up until that request answers.
                                        return;
                                    }
                                }
                                dismissProgress();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(VolleyError error) {
                            // This failure path only logs and checks the body for
                            // "Unauthenticated.". Unlike the list request, it shows no alert and
                            // leaves the list as it was. isAPICalled is still false, so the next
                            // onResume retries.
                            try {
                                Util.showLog("rNodeApi eror " + error.toString());
                                if (error.networkResponse != null && error.networkResponse.data != null) {
                                    VolleyError timeoutError = new VolleyError(new String(error.networkResponse.data));
                                    if (timeoutError.getMessage() != null) {
                                        JSONObject mainObject = new JSONObject(timeoutError.getMessage());
                                        if (mainObject.length() > 0) {
                                            Util.showLog("eror " + mainObject.toString());
                                            if (mainObject.has("error")) {
                                                String message = mainObject.getString("error");
                                                if (message != null && !TextUtils.isEmpty(message)) {
                                                    if (message.equalsIgnoreCase("Unauthenticated.")) {
                                                        showTokenExpireDialog();
                                                    }
                                                }
                                            } else if (mainObject.has("message")) {
                                                String message = mainObject.getString("message");
                                                if (message != null && !TextUtils.isEmpty(message)) {
                                                    if (message.equalsIgnoreCase("Unauthenticated.")) {
                                                        showTokenExpireDialog();
                                                    }
                                                }

                                            }
                                        }

                                    }
                                }
                                // Reached only when parsing the body above did not throw.
                                dismissProgress();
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
     * Only afterTextChanged has a body; it rebuilds the adapter after every edit to the search
     * box.
     */
    TextWatcher textwatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                isSearchVisible = false;
                searchList = new ArrayList<>();
                // A query that is empty after trimming restores the full list. Otherwise, each row
                // whose name or email contains the trimmed query, with both sides lowercased using
                // Locale.ENGLISH, is added to searchList. For example, typing " AB " searches for
                // "ab" and keeps a row named "Tab".
                if (et_search != null && referalList != null && et_search.getText().toString().trim().length() > 0) {
                    for (int i = 0, l = referalList.size(); i < l; i++) {
                        Referal referal = referalList.get(i);
                        if (referal != null) {
                            String fullname = referal.getUsername();
                            String email = referal.getEmail();
                            if (fullname.toLowerCase(Locale.ENGLISH).contains(et_search.getText().toString().toLowerCase(Locale.ENGLISH).trim()) || email.toLowerCase(Locale.ENGLISH).contains(et_search.getText().toString().toLowerCase(Locale.ENGLISH).trim())) {
                                searchList.add(referalList.get(i));
                                isSearchVisible = true;
                            }
                        }
                    }
                    // Even with zero matches, an adapter over the empty searchList is set, so the
                    // list area shows no rows; only updateData toggles tv_no_data.
                    adapter = new ReferalListAdapter(mContext, searchList);
                    rv_list.setAdapter(adapter);
                } else {
                    adapter = new ReferalListAdapter(mContext, referalList);
                    rv_list.setAdapter(adapter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity first, and the override then swaps the default
        // exit for the same slide animation the home button uses.
        super.onBackPressed();
        try {
            overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
