/*
 * Shows a summary of one draw order and sends the ticket-blocking request that moves checkout
 * forward. The draw item arrives as a Serializable under the "object" argument key. onCreateView
 * reads it first, then init fills the labels, loads the first product image, lists the chosen
 * ticket ids horizontally and wires the two buttons. Edit hands the item back to tab 0 of the host
 * LuxDrawCartEvaluation activity; proceed calls getResponse, which posts the joined ticket ids and
 * on success opens tab 2. A "Session Expired" reply triggers getNodeAPIAuth, which stores a fresh
 * session value in preferences and calls getResponse again; both requests share one progress
 * dialog field.
 */
package com.mellevik.org.luxdraws;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.mellevik.org.MellevikApplication;
import com.mellevik.org.R;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.DateUtil;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OrderSummeryFragment extends Fragment implements View.OnClickListener,ExtrasKey {

    private View rootview;
    /**
     * Draw item read from the arguments; every label and both requests read from it, so it must be
     * set before init runs.
     */
    LuxdrawItem selectedlxDrawItem;
    Context mContext;
    /**
     * Only progress dialog held at a time; dismissProgress clears it, so it is null whenever no
     * dialog has been opened since the last dismissal.
     */
    private TransparentProgressDialog dialog;
    private AppAlertDialog appAlertDialog;
    RecyclerView recycler;
    Lxdraw_TokenAdapter lxdraw_ItemAdapter;
    /**
     * Replaced in onCreateView by the item's own list, so this initial empty list is only a
     * placeholder until then.
     */
    ArrayList<String> selectedItems = new ArrayList<>();
    private Typeface mRegular,msemiBold;
    private TextView tv_info;
    LinearLayout ly_entries;
    boolean isLoaded;
    int available;

    /**
     * Creates the fragment with no arguments; the caller must attach a bundle holding the item
     * under "object", since onCreateView reads the item from it.
     */
    public static OrderSummeryFragment newInstance() {
        return new OrderSummeryFragment();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Util.showLog("onCreateView");
        rootview = inflater.inflate(R.layout.order_summery, container, false);
        // The host activity is the context throughout; the casts here, in onClick and in the reply
        // handling require it to be a LuxDrawCartEvaluation.
        mContext = getActivity();
        isLoaded=true;
        appAlertDialog = new AppAlertDialog((FragmentActivity) mContext);
        // Runs before selectedItems and init read the item; the locale and both typefaces are also
        // set up before init, which applies them to every label.
        getExtras();
        Util.setLocale(mContext);
        mRegular = Util.getRegular(mContext);
        msemiBold = Util.getSemiBold(mContext);
        selectedItems = selectedlxDrawItem.getSelectedItems();
        init();
        return rootview;
    }

    @Override
    public void onClick(View view) {
        try {
            int id = view.getId();
            if (id == R.id.tv_edit) {
                ((LuxDrawCartEvaluation) mContext).replaceFragment(((LuxDrawCartEvaluation) mContext).selectTabs(0, selectedlxDrawItem));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Leaves selectedlxDrawItem unchanged when there are no arguments or no "object" key; a stored
     * value of another type makes the cast throw, which is caught and printed.
     */
    private void getExtras() {
        try {
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                if (bundle.containsKey("object")) {
                    selectedlxDrawItem = (LuxdrawItem) bundle.getSerializable("object");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Looks up every label and button of order_summery once, applying semi-bold to amounts, model
     * and date and regular to captions and buttons, then fills them from the item and wires the
     * edit and proceed buttons.
     */
    private void init() {

        TextView tckt_cost = (TextView) rootview.findViewById(R.id.tv_tckt_cost);
        tckt_cost.setTypeface(msemiBold);

        TextView count_tickts = (TextView) rootview.findViewById(R.id.tv_count_tckt);
        count_tickts.setTypeface(msemiBold);

        TextView tv_valuec = (TextView) rootview.findViewById(R.id.tv_valuec);
        tv_valuec.setTypeface(msemiBold);


        TextView total = (TextView) rootview.findViewById(R.id.tv_value);
        total.setTypeface(msemiBold);

       ly_entries =(LinearLayout) rootview.findViewById(R.id.ly_entries);

        TextView tv_n_tckts = (TextView) rootview.findViewById(R.id.tv_n_tckts);
        tv_n_tckts.setTypeface(mRegular);


        TextView tv_euro = (TextView)rootview.findViewById(R.id.tv_euro);
        tv_euro.setTypeface(msemiBold);

        recycler=(RecyclerView)rootview.findViewById(R.id.recyclerView);
        ImageView image=(ImageView)rootview.findViewById(R.id.image);

        Button btn =(Button)rootview.findViewById(R.id.proceed);
        btn.setTypeface(mRegular);

        Button btn_edit=(Button)rootview.findViewById(R.id.tv_edit);
        btn_edit.setTypeface(mRegular);

        TextView tv_no=(TextView)rootview.findViewById(R.id.tv_lxdraw_no);
        tv_no.setTypeface(mRegular);

        TextView tv_model=(TextView)rootview.findViewById(R.id.tv_model);
        tv_model.setTypeface(msemiBold);

        TextView tv_date=(TextView)rootview.findViewById(R.id.tv_lux_drawdate);
        tv_date.setTypeface(msemiBold);


        tv_info =(TextView)rootview.findViewById(R.id.tv_info);
        tv_info.setTypeface(mRegular);

        TextView tv_lux_tckts =(TextView)rootview.findViewById(R.id.tv_lux_tckts);
        tv_lux_tckts.setTypeface(mRegular);

        TextView tv_value =(TextView)rootview.findViewById(R.id.tv_tvalue);
        tv_value.setTypeface(mRegular);

        TextView tv_paybl =(TextView)rootview.findViewById(R.id.tv_payable);
        tv_paybl.setTypeface(mRegular);



        btn_edit.setOnClickListener(this);


        // Loads only the first product image, so the item needs at least one; the bitmap is
        // downsized to 200 by 200 and the logo drawable is shown if loading fails.
        GlideApp.with(mContext)
                .asBitmap()
                .load(selectedlxDrawItem.getProd_Images().get(0))
                .override(200, 200)
                .error(R.drawable.logo_name50)
                .into(image);

        // Horizontal list of the chosen ticket ids; fixed size lets RecyclerView skip re-measuring
        // itself when the adapter contents change.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        recycler.setLayoutManager(mLayoutManager);
        recycler.setHasFixedSize(true);
        tckt_cost.setText(selectedlxDrawItem.getCurrencyType()+" "+selectedlxDrawItem.getTicket_price());
        // Total is tickets times unit price, computed here rather than read from the item; for
        // example 3 tickets at 2.5 give 7.5 before Util.formatDecimalValue formats it, and the
        // same text fills both total labels.
        double v = (selectedlxDrawItem.getNo_of_Tickets() * selectedlxDrawItem.getTicket_price());
        total.setText(selectedlxDrawItem.getCurrencyType()+" "+Util.formatDecimalValue(v));
        tv_valuec.setText(selectedlxDrawItem.getCurrencyType()+" "+Util.formatDecimalValue(v));
        count_tickts.setText(""+selectedlxDrawItem.getNo_of_Tickets());
        // The draw_number resource is a format string taking the number as its argument, and
        // Html.fromHtml renders any markup it carries; without a number a fixed plain caption is
        // shown.
        if (selectedlxDrawItem.getDraw_number() != null) {
            tv_no.setText(Html.fromHtml(String.format(mContext.getResources().getString(R.string.draw_number), selectedlxDrawItem.getDraw_number())));
        } else {
            tv_no.setText("Draw Number ");
        }
        // The date caption is followed directly by the date text converted by DateUtil, with no
        // separator added here.
        tv_date.setText(getString(R.string.drawdate) + DateUtil.getTransNewDate(selectedlxDrawItem.getDraw_date()));
        tv_model.setText(selectedlxDrawItem.getName() + " " +selectedlxDrawItem.getModel_name());
        invalidateItemAdapter();

        // Proceed only starts the request; moving to the next tab happens later in its reply
        // handling.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getResponse();
            }
        });
    }
    /**
     * Hands the list to the existing adapter and refreshes it on later calls, and creates and
     * attaches an adapter only the first time; with an empty list neither happens and the list
     * stays without an adapter.
     */
    private void invalidateItemAdapter() {
        if (selectedItems.size() > 0) {
            if (lxdraw_ItemAdapter != null) {
                lxdraw_ItemAdapter.updatedItems(selectedItems);
                lxdraw_ItemAdapter.notifyDataSetChanged();
            }
            if (lxdraw_ItemAdapter == null) {
                lxdraw_ItemAdapter = new Lxdraw_TokenAdapter(mContext, selectedItems);
                recycler.setAdapter(lxdraw_ItemAdapter);
            }
        }
    }
    /**
     * Posts the luxdrawBlockTickets request and routes the reply by its "status" field.
     * getNodeAPIAuth calls it again after a session refresh, so the stored values are reread from
     * preferences on each call to pick up the new session value.
     */
    private void getResponse() {
        // Without a network it shows an alert and sends nothing, and no progress dialog is opened.
        if (!Util.isNetworkAvailable(mContext)) {
            appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.nointernet));
            return;
        }
        Util.getValuePreferences(mContext, "userId");
        String vNodeAuth = Util.getValuePreferences(mContext, "nodeApiAuth");
        String vToken = Util.getValuePreferences(mContext, "token");
        String vTokenType = Util.getValuePreferences(mContext, "tokenType");

        // Ids are joined with commas and no spaces, so ids 12 and 15 are sent as "12,15".
        String join = TextUtils.join(",", selectedlxDrawItem.getSelectedItems());
        Map<String, String> map = new HashMap<>();
        map.put("product_id", ""+selectedlxDrawItem.getProduct_Id());
        map.put("app_name", "ACMEAPP");
        map.put("platform", "1");
        map.put("ticket_ids", join);
        map.put("sessionId", vNodeAuth);

        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Accept", "application/json");
        // Authorization is the stored token type and token separated by one space.
        headerMap.put("Authorization", vTokenType + " " + vToken);
        // Opened before sending and closed by the reply branches; the session-refresh branch
        // leaves it open so it stays visible across the retry, where showProgress replaces it.
        showProgress(getString(R.string.pleasewait));

        // the session id is kept out of the log
        Map<String, String> logMap = new HashMap<>(map);
        // The key is removed from a copy so the map actually sent still carries sessionId.
        logMap.remove("sessionId");
        Util.showLog("req " + logMap.toString());
        new CallRequest(mContext, "luxdrawBlockTickets", headerMap, map, null, new NetworkCallback() {

            @Override
            public void showProgress() {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    Util.showLog("suce " + jsonObject.toString());
                    if (jsonObject.length() > 0) {
                        // Both "status" and "Result" are read with getString, which throws when a
                        // key is absent; that lands in the catch below and shows the
                        // unable_connect alert.
                        final String vStatus = jsonObject.getString("status");
                        String message = jsonObject.getString("Result");

                        // Success closes the dialog and asks the host for the tab 2 fragment
                        // around the same item only when Result has text; an empty Result closes
                        // the dialog and stays on this screen.
                        if ((vStatus != null) && vStatus.equalsIgnoreCase("Success")) {
                            dismissProgress();
                            if ((message != null) && (!TextUtils.isEmpty(message))) {
                                ((LuxDrawCartEvaluation) mContext).replaceFragment(((LuxDrawCartEvaluation) mContext)
                                        .selectTabs(2,selectedlxDrawItem));
                            }

                        } else if ((vStatus != null) && vStatus.equalsIgnoreCase("Failure")) {

                            // Failure shows the server's Result text itself as the alert message.
                            Util.showLog("failure " + jsonObject.toString());
                            if ((message != null) && (!TextUtils.isEmpty(message))) {
                                dismissProgress();
                                appAlertDialog.show(message);
                            }
                        } else {
                            // Any other status is judged by the Result text, ignoring case:
                            // "Unauthenticated." closes the dialog with no alert, "Session
                            // Expired" refreshes the session value and retries, and anything else
                            // shows unable_connect.
                            if (message != null && (!TextUtils.isEmpty(message))) {
                                if (message.equalsIgnoreCase("Unauthenticated.")) {
                                    dismissProgress();
                                } else {
                                    if (message.equalsIgnoreCase("Session Expired")) {
                                        // The dialog is not closed here because getNodeAPIAuth
                                        // ends by calling getResponse, whose showProgress closes
                                        // it before opening a new one.
                                        getNodeAPIAuth();
                                    } else {
                                        dismissProgress();
                                        appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.unable_connect));
                                    }
                                }
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissProgress();
                    appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.unable_connect));
                }
            }


            @Override
            public void onFailure(VolleyError error) {
                // A transport failure closes the dialog and logs; no alert is shown and no retry
                // is made.
                dismissProgress();
                Util.showLog("rNodeApi eror " + error.toString());

            }
        });
    }


    /**
     * A second call with nothing showing does nothing, because the field is cleared after the
     * first dismissal.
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
     * Closes any earlier dialog first so the field never points at one dialog while another is
     * still on screen.
     */
    private void showProgress(String message) {
        dismissProgress();
        dialog = new TransparentProgressDialog(mContext, message, true);
        dialog.show();
    }

    /**
     * Requests a new session value from requestForNodeApiAuth using the stored user id and token,
     * saves it under the "nodeApiAuth" preference that getResponse reads, then calls getResponse
     * again. Reached only from the "Session Expired" branch, with that request's progress dialog
     * still open.
     */
    private void getNodeAPIAuth() {

        if (!Util.isNetworkAvailable(mContext)) {
            appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.nointernet));
            return;
        }
        try {
            String vUserId = Util.getValuePreferences(mContext, "userId");
            String vToken = Util.getValuePreferences(mContext, "token");
            String vTokenType = Util.getValuePreferences(mContext, "tokenType");

            Map<String, String> params = new HashMap<>();
            params.put("user_id", vUserId);
            params.put("app_name", "ACMEAPP");

            Map<String, String> headerMaps = new HashMap<>();
            headerMaps.put("Accept", "application/json");
            headerMaps.put("Authorization", vTokenType + " " + vToken);

            Util.showLog("rNodeApi req " + params.toString());
            // Cancels requests queued under the "trans" tag through the application singleton
            // before posting this one.
            MellevikApplication.getInstance().cancelPendingRequests("trans");
            new CallRequest(mContext, "requestForNodeApiAuth", headerMaps, params, null, new NetworkCallback() {

                @Override
                public void showProgress() {

                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        // the new auth value is kept out of the log
                        JSONObject logged = new JSONObject(jsonObject.toString());
                        // The key is removed from a copy built from the reply's text, so
                        // jsonObject still holds nodeApiAuth for the read below.
                        logged.remove("nodeApiAuth");
                        Util.showLog("rNodeApi suce " + logged.toString());
                        if (jsonObject.length() > 0) {
                            final String vStatus = jsonObject.getString("status");
                            if ((vStatus != null) && (vStatus.equalsIgnoreCase("Success"))) {
                                // Saved before the retry because getResponse takes the value from
                                // preferences, not as an argument.
                                String nodeApiAuth = jsonObject.getString("nodeApiAuth");
                                Util.saveValueInPrefrences(mContext, "nodeApiAuth", nodeApiAuth);
                                getResponse();
                            } else {
                                // A status other than Success, like an empty reply below, closes
                                // the dialog and shows unable_connect instead of retrying.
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
                        dismissProgress();

                        Util.showLog("rNodeApi eror " + error.toString());
                        // The error body is decoded with the platform default charset and parsed
                        // as JSON; "Unauthenticated." under "error" or "message" gives no alert,
                        // anything else shows unable_connect. A body that is not JSON throws and
                        // is only printed, and with no response or body only the dialog is closed.
                        if ((error.networkResponse != null) && (error.networkResponse.data != null)) {
                            VolleyError mErrorEx = new VolleyError(new String(error.networkResponse.data));
                            if (mErrorEx.getMessage() != null) {
                                JSONObject jsonObject = new JSONObject(mErrorEx.getMessage());
                                if (jsonObject.length() > 0) {
                                    Util.showLog("eror " + jsonObject.toString());
                                    if (jsonObject.has("error")) {
                                        String message = jsonObject.getString("error");
                                        if (message != null && (!TextUtils.isEmpty(message)) && message.equalsIgnoreCase("Unauthenticated.")) {
                                            // no alert for an unauthenticated user
                                        } else {
                                            appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.unable_connect));
                                        }
                                    } else if (jsonObject.has("message")) {
                                        String message = jsonObject.getString("message");
                                        if (message != null && (!TextUtils.isEmpty(message)) && message.equalsIgnoreCase("Unauthenticated.")) {
                                            // no alert for an unauthenticated user
                                        } else {
                                            appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.unable_connect));
                                        }
                                    } else {
                                        appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.unable_connect));
                                    }
                                } else {
                                    appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.unable_connect));
                                }
                            } else {
                                appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.unable_connect));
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
}
