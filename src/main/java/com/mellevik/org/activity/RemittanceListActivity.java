package com.mellevik.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.mellevik.org.MellevikApplication;
import com.mellevik.org.fragment.RemitFragment;
import com.mellevik.org.interfaces.OnLoadMoreListener;
import com.mellevik.org.interfaces.RefreshListener;
import com.mellevik.org.managers.FragmentHostActivity;
import com.mellevik.org.managers.SessionHelper;
import com.mellevik.org.model.Remittance;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.DateUtil;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Payment requests list. Hosts RemitFragment and feeds it: pages of the member's payment requests
 * in every coin ("remittanceHistory") are read, the entries that belong to a remittance (non-empty
 * remittance_id) become Remittance rows, and each page goes out on
 * "com.mellevik.org.fragment.HISTORY" as "remittances" with the "statusList" for the filter.
 * Opened with "remittance" and "isDecline", the declined request is posted back as "dRemit" once
 * the list is shown.
 */
public class RemittanceListActivity extends FragmentHostActivity implements RefreshListener, OnLoadMoreListener, ExtrasKey {

    private static final String ACTION_HISTORY = "com.mellevik.org.fragment.HISTORY";
    /**
     * Status code of the "All" filter entry; every other entry carries a row's color_status.
     */
    private static final int STATUS_ALL = -1;

    private Context mContext;
    private Remittance declinedRemittance;
    private int pageNo;
    private int statusFilter = STATUS_ALL;
    /**
     * Set once the server has no more pages; a later load only posts an empty page.
     */
    private boolean isCompleted;
    private boolean isLoaded;
    private boolean isLoading;
    private final LinkedHashMap<Integer, String> statuses = new LinkedHashMap<>();
    private String prevDate;

    @Override
    protected Fragment createFragment() {
        return RemitFragment.newInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        getExtras();
    }

    private void getExtras() {
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.containsKey("remittance") && extras.getBoolean("isDecline", false)) {
                declinedRemittance = extras.getParcelable("remittance");
                if (declinedRemittance != null) {
                    // Rows are matched by id, which the list takes from the remittance id.
                    declinedRemittance.setId(toId(declinedRemittance.getTransactionId()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fragment registers its receiver when its view is created, so the first load waits
        // until the screen is up.
        if (!isLoaded) {
            isLoaded = true;
            onRefresh();
        }
    }

    /**
     * Starts over from the first page with the current filter.
     */
    @Override
    public void onRefresh() {
        try {
            // A page still on its way belongs to the old list, so it is dropped.
            MellevikApplication.getInstance().cancelPendingRequests("history");
            isLoading = false;
            pageNo = 0;
            isCompleted = false;
            prevDate = null;
            Intent intent = new Intent(ACTION_HISTORY);
            intent.putExtra("rShowProgress", true);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            loadPage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null obj is a filter choice: pageno then holds the chosen status code and the list starts
     * over. Otherwise the next page is loaded.
     */
    @Override
    public void onLoadMore(int pageno, Object obj, boolean isFilter) {
        try {
            if (obj == null) {
                Util.showLog("remit filter " + pageno + " " + isFilter);
                statusFilter = pageno;
                onRefresh();
            } else {
                loadPage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadPage() {
        try {
            if (isCompleted) {
                postPage(new ArrayList<>());
                return;
            }
            if (isLoading) {
                return;
            }
            isLoading = true;
            String userId = Util.getValuePreferences(mContext, "userId");
            String nodeAuth = Util.getValuePreferences(mContext, "nodeApiAuth");
            Map<String, String> params = new HashMap<>();
            params.put("uUid", userId);
            params.put("sessionId", nodeAuth);
            params.put("page", pageNo + "");
            params.put("platform", "1");
            params.put("app_name", "MELLEVIK");
            Util.showLog("remittances page " + pageNo);
            new CallRequest(mContext, "remittanceHistory", SessionHelper.authHeaders(mContext), params, "history", new NetworkCallback() {
                @Override
                public void showProgress() {
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    isLoading = false;
                    handlePage(jsonObject);
                }

                @Override
                public void onFailure(VolleyError error) {
                    isLoading = false;
                    try {
                        Util.showLog("remittances eror " + error.toString());
                        if (SessionHelper.isSessionExpired(error)) {
                            SessionHelper.renewNodeAuth(RemittanceListActivity.this, () -> loadPage());
                            return;
                        }
                        if (SessionHelper.isUnauthenticated(error)) {
                            SessionHelper.showTokenExpireDialog(mContext);
                        }
                        postPage(new ArrayList<>());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            isLoading = false;
            e.printStackTrace();
        }
    }

    private void handlePage(JSONObject jsonObject) {
        try {
            String status = jsonObject.getString("status");
            String result = jsonObject.optString("Result");
            if (status.equalsIgnoreCase("success")) {
                if (result.equalsIgnoreCase("No Records Found")) {
                    isCompleted = true;
                    postPage(new ArrayList<>());
                    return;
                }
                JSONObject page = new JSONObject(result);
                JSONArray data = page.getJSONArray("data");
                pageNo = page.getInt("currentpage") + 1;
                if (data.length() == 0) {
                    isCompleted = true;
                }
                ArrayList<Remittance> remittances = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    Remittance remittance = parseRemittance(data.getJSONObject(i));
                    if (remittance != null && (statusFilter == STATUS_ALL || remittance.getStatusCode() == statusFilter)) {
                        remittances.add(remittance);
                    }
                }
                // A page that the status filter leaves empty shows nothing, so the next page is read at once.
                if (remittances.isEmpty() && !isCompleted) {
                    loadPage();
                    return;
                }
                postPage(remittances);
            } else {
                if (result.equalsIgnoreCase("Unauthenticated.")) {
                    SessionHelper.showTokenExpireDialog(mContext);
                } else if (result.equalsIgnoreCase("Session Expired")) {
                    SessionHelper.renewNodeAuth(this, () -> loadPage());
                    return;
                } else if (result.equalsIgnoreCase("No Records Found")) {
                    isCompleted = true;
                }
                postPage(new ArrayList<>());
            }
        } catch (Exception e) {
            e.printStackTrace();
            postPage(new ArrayList<>());
        }
    }

    /**
     * Rows without a remittance id are plain transfers and are left out. A row without its own
     * wallet type is an EVR payment.
     */
    private Remittance parseRemittance(JSONObject item) {
        String remittanceId = item.optString("remittance_id");
        if (TextUtils.isEmpty(remittanceId) || remittanceId.equalsIgnoreCase("null")) {
            return null;
        }
        boolean isCredit = item.optString("transactionType").equalsIgnoreCase("credit");
        int statusCode = item.optInt("color_status");
        String statusString = item.optString("status");
        Remittance remittance = new Remittance(toId(remittanceId), remittanceId,
                isCredit ? item.optString("sender_name") : item.optString("receiver_name"),
                item.optString("email"), item.optString("invoice_number"), item.optString("invoice_date"),
                item.optString("invoice_due_date"), item.optString("wallet_type", "EVR"), item.optString("amount"),
                item.optString("transaction_note"), item.optString("current_evr_value"),
                item.optString("from_fait_currency"), item.optString("from_fait_currency_amt"), statusString,
                item.optString("country_name"), "", "", item.optString("transaction_hash"),
                item.optString("created_date"), item.optInt("isErc20"), statusCode, isCredit ? 1 : 0, item.optString("wallet_id"));
        remittance.setCryptoAddress(isCredit ? item.optString("sender_address") : item.optString("receiver_address"));
        // The first shown row of each day carries the date header.
        String created = item.optString("created_date");
        String day = DateUtil.getDate(created);
        if (day != null && (statusFilter == STATUS_ALL || statusCode == statusFilter)
                && (prevDate == null || !prevDate.equalsIgnoreCase(day))) {
            remittance.setHeaderDate(created);
            prevDate = day;
        }
        if (!TextUtils.isEmpty(statusString) && !statuses.containsKey(statusCode)) {
            statuses.put(statusCode, statusString);
        }
        return remittance;
    }

    private void postPage(ArrayList<Remittance> remittances) {
        try {
            ArrayList<Remittance> statusList = new ArrayList<>();
            Remittance all = new Remittance();
            all.setStatusString("All");
            all.setStatusCode(STATUS_ALL);
            statusList.add(all);
            for (Map.Entry<Integer, String> entry : statuses.entrySet()) {
                Remittance option = new Remittance();
                option.setStatusCode(entry.getKey());
                option.setStatusString(entry.getValue());
                statusList.add(option);
            }
            Intent intent = new Intent(ACTION_HISTORY);
            intent.putParcelableArrayListExtra("remittances", remittances);
            intent.putParcelableArrayListExtra("statusList", statusList);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            // The declined request from the popup is marked once, after the rows it may match.
            if (declinedRemittance != null && !remittances.isEmpty()) {
                Intent declined = new Intent(ACTION_HISTORY);
                declined.putExtra("dRemit", declinedRemittance);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(declined);
                declinedRemittance = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static int toId(String remittanceId) {
        try {
            return Integer.parseInt(remittanceId.trim());
        } catch (Exception e) {
            return remittanceId == null ? 0 : remittanceId.hashCode();
        }
    }
}
