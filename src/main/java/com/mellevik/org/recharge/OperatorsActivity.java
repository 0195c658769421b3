/*
 * Shows a three-column grid of operators for one country and service and lets the user filter it
 * by typing. The list comes from the launching Intent when it has one; otherwise it is fetched
 * from the changeOperatorsList endpoint using the auth values saved in preferences. A reply of
 * Session Expired triggers getNodeAPIAuth, which stores a new session value and calls getOperators
 * again, while Unauthenticated. opens a dialog that leads back to login. operatorList is shared by
 * the loader, the filter and updateData, and the dialog field holds the single progress dialog
 * that showProgress and dismissProgress swap in and out.
 */
package com.mellevik.org.recharge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.mellevik.org.LoginActivity;
import com.mellevik.org.R;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.dialog.TokenExpireDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.model.Services;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.ItemDecorationAlbumColumns;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OperatorsActivity extends AppCompatActivity implements ExtrasKey, TextWatcher, View.OnClickListener {
    private Typeface msemibold, mRegular;
    private TextView tv_empty, tv_select_cunty, tv_operator_desc;
    private EditText ed_searchkey;
    private RecyclerView recyclerView;
    private ServicesAdapter adapter;
    private Context mContext;
    /**
     * operatorList is the full list and is never filtered in place; searchList is rebuilt on every
     * edit and is only ever handed to a new adapter.
     */
    private ArrayList<Services> operatorList, searchList;
    /**
     * Both ids come from the Intent and are sent as country_ttid and service_id; when the extras
     * lack them they stay null.
     */
    private String countryId, serviceId;
    /**
     * Holds at most one progress dialog; showProgress replaces it and dismissProgress sets it back
     * to null.
     */
    private TransparentProgressDialog dialog;
    private AppAlertDialog appAlertDialog;
    private TokenExpireDialog tokenExpireDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.disableScreenshot(this);
        setContentView(R.layout.activity_operators);
        // Order matters here: getExtras fills the ids and list, init finds the views, and setData
        // needs both. An exception in any step is only printed, which leaves the screen partly set
        // up.
        try {
            mContext = OperatorsActivity.this;
            getExtras();
            init();
            setData();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void getExtras() {
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                countryId = bundle.getString("countryId");
                serviceId = bundle.getString("serviceId");
                // The list is optional; without it operatorList stays null and setData fetches it
                // from the server instead.
                if (bundle.containsKey("operatorList")) {
                    operatorList = bundle.getParcelableArrayList("operatorList");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        try {
            appAlertDialog = new AppAlertDialog(mContext);
            msemibold = Util.getSemiBold(mContext);
            mRegular = Util.getRegular(mContext);
            TextView tv_title = findViewById(R.id.tv_title);
            tv_title.setTypeface(msemibold);
            tv_title.setText(getString(R.string.operator));
            findViewById(R.id.ll_home).setOnClickListener(this);
            tv_select_cunty = findViewById(R.id.tv_select_cunty);
            tv_select_cunty.setText(Util.getStringResourceByName(mContext, R.string.select_operator));
            tv_select_cunty.setTypeface(mRegular);

            recyclerView = findViewById(R.id.recyclerView);
            GridLayoutManager mLayoutManager = new GridLayoutManager(mContext, 3);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setHasFixedSize(false);
            // The 3 given to the decoration matches the grid's span count of 3.
            recyclerView.addItemDecoration(new ItemDecorationAlbumColumns(
                    getResources().getDimensionPixelSize(R.dimen.layout_3dp), 3));
            tv_empty = findViewById(R.id.tv_empty);
            tv_empty.setTypeface(mRegular);

            ed_searchkey = findViewById(R.id.ed_searchkey);
            ed_searchkey.setHint(Util.getStringResourceByName(mContext, R.string.search_operator));
            ed_searchkey.setTypeface(mRegular);
            // Registering the activity as watcher sends each edit through afterTextChanged to
            // searchData.
            ed_searchkey.addTextChangedListener(this);

            tv_operator_desc = findViewById(R.id.tv_operator_desc);
            tv_operator_desc.setTypeface(mRegular);
            tv_operator_desc.setText(Util.getStringResourceByName(mContext, R.string.avail_plans));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setData() {
        try {
            // A non-empty list from the Intent is shown at once with no network call; a null or
            // empty one shows the empty text and starts getOperators, whose reply later reaches
            // the grid through updateData.
            if (operatorList != null && !operatorList.isEmpty()) {
                recyclerView.setVisibility(View.VISIBLE);
                tv_empty.setVisibility(View.GONE);
                adapter = new ServicesAdapter(mContext, true, operatorList);
                recyclerView.setAdapter(adapter);
            } else {
                recyclerView.setVisibility(View.GONE);
                tv_empty.setVisibility(View.VISIBLE);
                getOperators();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        searchData(s);
    }

    /**
     * Builds a new adapter on every edit instead of updating the existing one. The query is
     * lowercased with Locale.ENGLISH and then trimmed, and each non-null operator whose lowercased
     * name contains it is kept; for example typing " MOB " gives "mob", which matches a name
     * containing "Mobile". A blank or whitespace-only query shows the whole operatorList again.
     */
    private void searchData(final CharSequence cs) {
        try {
            searchList = new ArrayList<Services>();
            if (ed_searchkey != null && operatorList != null && !operatorList.isEmpty()) {
                if (ed_searchkey.getText().toString().trim().length() > 0) {
                    for (int i = 0, j = operatorList.size(); i < j; i++) {
                        Services operator = operatorList.get(i);
                        // Locale.ENGLISH keeps the case folding the same whatever language the
                        // device uses.
                        if (operator != null && operator.getServiceName().toLowerCase(Locale.ENGLISH).contains(ed_searchkey.getText().toString().toLowerCase(Locale.ENGLISH).trim())) {
                            searchList.add(operatorList.get(i));
                        }
                    }
                    adapter = new ServicesAdapter(mContext, true, searchList);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter = new ServicesAdapter(mContext, true, operatorList);
                    recyclerView.setAdapter(adapter);
                }
            } else {
                // Reached when the field or the list is missing, so the adapter receives
                // operatorList as it is.
                adapter = new ServicesAdapter(mContext, true, operatorList);
                recyclerView.setAdapter(adapter);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_home)
            finish();
    }

    /**
     * With no network only an alert is shown and nothing is requested. Otherwise the Authorization
     * header is built as tokenType, a space and the token, and the request body carries the
     * session value, user id and the two ids from the Intent.
     */
    private void getOperators() {
        try {
            if (!Util.isNetworkAvailable(mContext)) {
                appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.nointernet));
            } else {
                // The progress dialog stays up until a reply path dismisses it; the Session
                // Expired path leaves it showing while the session is refreshed.
                showProgress(Util.getStringResourceByName(mContext, R.string.pleasewait));
                // Reset before sending, so a retry after a session refresh fills the list from
                // scratch instead of appending to earlier rows.
                operatorList = new ArrayList<Services>();
                String userId = Util.getValuePreferences(mContext, "userId");
                String nodeApiAuth = Util.getValuePreferences(mContext, "nodeApiAuth");
                String userToken = Util.getValuePreferences(mContext, "token");
                String tokenType = Util.getValuePreferences(mContext, "tokenType");
                Map<String, String> mHeaderPart = new HashMap<>();
                mHeaderPart.put("Accept", "application/json");
                mHeaderPart.put("Authorization", tokenType + " " + userToken);
                Map<String, String> params = new HashMap<String, String>();
                params.put("app_name", "ACMEPAY");
                params.put("platform", "1");
                // sessionId is read from preferences on every call, which is what lets a retry
                // pick up the value getNodeAPIAuth has just saved.
                params.put("sessionId", nodeApiAuth);
                params.put("uUid", userId);
                params.put("country_ttid", countryId);
                params.put("service_id", serviceId);
                Util.showLog("req " + params.toString());

                new CallRequest(mContext, "changeOperatorsList", mHeaderPart, params, null, new NetworkCallback() {
                    @Override
                    public void showProgress() {

                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            Util.showLog("getOperators suce " + jsonObject.toString());
                            if (jsonObject.length() > 0) {
                                // Both status and Result are read before status is compared, so a
                                // reply missing either key throws into the catch, which shows the
                                // connection error.
                                String status = jsonObject.getString("status");
                                if (status != null && !TextUtils.isEmpty(status)) {
                                    String result = jsonObject.getString("Result");
                                    if (status.equalsIgnoreCase("Success")) {
                                        if (result != null && !TextUtils.isEmpty(result)) {
                                            // Result holds the operators as JSON array text; each
                                            // non-empty item must carry id, text and image_path,
                                            // otherwise the whole reply is treated as failed.
                                            JSONArray array = new JSONArray(result);
                                            if (array.length() > 0) {
                                                for (int j = 0; j < array.length(); j++) {
                                                    JSONObject jObject = array.getJSONObject(j);
                                                    if (jObject != null && jObject.length() > 0) {
                                                        String serviceTypeId = jObject.getString("id");
                                                        String serviceName = jObject.getString("text");
                                                        String serviceImage = jObject.getString("image_path");
                                                        Services services = new Services(serviceTypeId, serviceName);
                                                        services.setImageUrl(serviceImage);
                                                        operatorList.add(services);
                                                    }
                                                }
                                            }
                                            // A Success reply whose array is empty, or holds only
                                            // empty items, does not return here and falls through
                                            // to the connection error below rather than the empty
                                            // text.
                                            if (operatorList != null && !operatorList.isEmpty()) {
                                                dismissProgress();
                                                updateData();
                                                return;
                                            }
                                        }
                                    } else {
                                        if (result != null && !TextUtils.isEmpty(result)) {
                                            // Both failure texts are matched ignoring case; any
                                            // other failure text ends at the generic alert below.
                                            if (result.equalsIgnoreCase("Unauthenticated.")) {
                                                dismissProgress();
                                                showTokenExpireDialog();
                                                return;
                                            } else if (result.equalsIgnoreCase("Session Expired")) {
                                                // refresh the session, then load the operators again
                                                getNodeAPIAuth();
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                            // Shared fallback for every path above that did not return.
                            dismissProgress();
                            appAlertDialog.show(getString(R.string.unable_connect));
                        } catch (Exception e) {
                            e.printStackTrace();
                            dismissProgress();
                            appAlertDialog.show(getString(R.string.unable_connect));
                        }
                    }

                    @Override
                    public void onFailure(VolleyError volleyError) {
                        try {
                            Util.showLog("eror " + volleyError.toString());
                            // The alert is shown before the body is examined; the parsed error
                            // body is only logged and does not change what the user sees.
                            dismissProgress();
                            appAlertDialog.show(getString(R.string.unable_connect));
                            if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                                // The raw response bytes are decoded with the platform default
                                // charset and wrapped in a VolleyError just to read them back as
                                // its message.
                                VolleyError error = new VolleyError(new String(volleyError.networkResponse.data));
                                String message = error.getMessage();
                                if (message != null) {
                                    JSONObject errorObj = new JSONObject(error.getMessage());
                                    Util.showLog("jsonObject " + errorObj.toString());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showProgress(String msg) {
        // Dismissing first means a second call never leaves an earlier dialog on screen with no
        // field pointing at it.
        dismissProgress();
        dialog = new TransparentProgressDialog(mContext, msg, true);
        dialog.show();
    }

    private void dismissProgress() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Clearing the field makes later dismiss calls, such as from several reply paths and
            // onDestroy, do nothing.
            dialog = null;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Closing both dialogs here keeps them from outliving the activity's window.
            dismissProgress();
            dismissTokenExpireDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Its only caller is the success path after it has checked that the list is non-empty, so the
     * else branch acts as a guard.
     */
    private void updateData() {
        try {
            if (operatorList != null && !operatorList.isEmpty()) {
                recyclerView.setVisibility(View.VISIBLE);
                tv_empty.setVisibility(View.GONE);
                adapter = new ServicesAdapter(mContext, true, operatorList);
                recyclerView.setAdapter(adapter);
            } else {
                recyclerView.setVisibility(View.GONE);
                tv_empty.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any earlier token dialog is closed first so only one is held. Confirming sets isProfile to
     * false, stores twofa under verify_email, calls Util.setLang and starts LoginActivity with
     * NEW_TASK and CLEAR_TASK, which clears the current task's activities before this one
     * finishes; the onFailure callback is empty.
     */
    private void showTokenExpireDialog() {
        dismissTokenExpireDialog();
        tokenExpireDialog = new TokenExpireDialog(mContext, "", new DialogCallback() {
            @Override
            public void onSuccess(String resposneData) {
                Util.saveBooleanValueInPrefrences(mContext, "isProfile", false);
                Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
                Util.setLang(mContext);
                Intent iv = new Intent(mContext, LoginActivity.class);
                iv.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(iv);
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
     * Asks requestForNodeApiAuth for a new session value using the stored user id and token. On
     * Success the value is saved and getOperators runs again; any other reply only closes the
     * progress dialog, with no message to the user.
     */
    private void getNodeAPIAuth() {
        try {
            String nUserId = Util.getValuePreferences(mContext, "userId");
            String nUserToken = Util.getValuePreferences(mContext, "token");
            String nTokenType = Util.getValuePreferences(mContext, "tokenType");

            Map<String, String> nParams = new HashMap<>();
            nParams.put("user_id", nUserId);
            nParams.put("app_name", "ACMEPAY");


            Map<String, String> nMHeaderPart = new HashMap<>();
            nMHeaderPart.put("Accept", "application/json");
            nMHeaderPart.put("Authorization", nTokenType + " " + nUserToken);

            Util.showLog("rNodeApi req " + nParams.toString());
            new CallRequest(mContext, "requestForNodeApiAuth", nMHeaderPart, nParams, null, new NetworkCallback() {
                @Override
                public void showProgress() {

                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        Util.showLog("rNodeApi suce " + jsonObject.toString());
                        if (jsonObject.length() > 0) {
                            String status = jsonObject.getString("status");
                            if (status != null && status.equalsIgnoreCase("Success")) {
                                String nodeApiAuth = jsonObject.getString("nodeApiAuth");
                                // Saving before the retry matters because getOperators reads
                                // sessionId back from preferences.
                                Util.saveValueInPrefrences(mContext, "nodeApiAuth", nodeApiAuth);
                                dismissProgress();
                                getOperators();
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
                        // The body is checked for an error key first and for a message key only
                        // when error is absent; either one holding Unauthenticated., in any case,
                        // opens the token dialog.
                        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                            VolleyError error = new VolleyError(new String(volleyError.networkResponse.data));
                            String message = error.getMessage();
                            if (message != null) {
                                JSONObject jsonObject = new JSONObject(error.getMessage());
                                if (jsonObject.length() > 0) {
                                    Util.showLog("eror " + jsonObject.toString());
                                    if (jsonObject.has("error")) {
                                        String error_msg = jsonObject.getString("error");
                                        if (error_msg != null && !TextUtils.isEmpty(error_msg) && error_msg.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        }
                                    } else if (jsonObject.has("message")) {
                                        String error_msg = jsonObject.getString("message");
                                        if (error_msg != null && !TextUtils.isEmpty(error_msg) && error_msg.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        }
                                    }
                                }
                            }
                        }
                        // Every failure ends by closing the progress dialog, whether or not the
                        // token dialog opened; a body that is not JSON throws and the catch closes
                        // the dialog instead.
                        dismissProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                        dismissProgress();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
