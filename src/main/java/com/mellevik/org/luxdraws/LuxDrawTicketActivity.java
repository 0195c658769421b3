/*
 * Shows the current lux-draw promotions as swipeable pages with a dot indicator under them. Each
 * onResume checks the network, shows a progress dialog and posts getLuxdrawPromotionslist with the
 * stored nodeApiAuth session and bearer header. A successful reply is parsed field by field into
 * LuxdrawItem objects, then a new LuxDrawPagerAdapter and a fresh row of dots are built. When the
 * server reports an expired or invalid session, getNodeAPIAuth requests a new nodeApiAuth, saves
 * it and calls getResponse again. The cart screen opened by a page reports back through
 * onActivityResult, which either closes this screen or fetches again.
 */
package com.mellevik.org.luxdraws;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.mellevik.org.MellevikApplication;
import com.mellevik.org.R;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;
import com.mellevik.org.views.CustomViewPager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LuxDrawTicketActivity extends Activity {

    private AppAlertDialog appAlertDialog;
    /**
     * Number of pages and of indicator dots; set again on each successful fetch and read by the
     * scroll listener.
     */
    private int dotscount;
    private ImageView[] dots;
    private Typeface msemibold, mRegular, mmedium;
    /**
     * At most one progress dialog is tracked; showProgress dismisses any previous one before
     * creating another.
     */
    private TransparentProgressDialog dialog;

    CustomViewPager mViewPager;
    LinearLayout iv_home;
    TextView tv_lux_title;

    ArrayList<LuxdrawItem> items;

    ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before the layout is set so the content is covered from its first frame.
        Util.disableScreenshot(this);
        setContentView(R.layout.luxdraws_pager);
        Util.setLocale(this);

        msemibold = Util.getSemiBold(this);
        mRegular = Util.getRegular(this);
        mmedium = Util.getMedium(this);

        tv_lux_title = findViewById(R.id.tv_lux_title);
        mViewPager = findViewById(R.id.viewPager);
        iv_home = findViewById(R.id.ll_home);

        TextView tv_lux_stitle=findViewById(R.id.tv_lux_stitle);
        tv_lux_stitle.setText(getResources().getString(R.string.exclusive_offer_happening_now));

        appAlertDialog = new AppAlertDialog(LuxDrawTicketActivity.this);

        tv_lux_stitle.setTypeface(mRegular);
        tv_lux_title.setTypeface(mRegular);
        // The home area closes the screen with the same slide-out animation used for back.
        iv_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here means the list is reloaded each time the screen comes to the front,
        // including after the cart screen closes.
        getResponse();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    //call for api getLuxdrawPromotionslist
    private void getResponse() {
        // Without a network only an alert is shown; no progress dialog is opened and no request is
        // sent.
        if (!Util.isNetworkAvailable(LuxDrawTicketActivity.this)) {
            appAlertDialog.show(Util.getStringResourceByName(LuxDrawTicketActivity.this, R.string.nointernet));
            return;
        }

        Util.getValuePreferences(LuxDrawTicketActivity.this, "userId");
        String nodeapiauth = Util.getValuePreferences(LuxDrawTicketActivity.this, "nodeApiAuth");
        String token = Util.getValuePreferences(LuxDrawTicketActivity.this, "token");
        String tokenType = Util.getValuePreferences(LuxDrawTicketActivity.this, "tokenType");

        Map<String, String> params = new HashMap<String, String>();
        // sessionId is the nodeApiAuth value that getNodeAPIAuth refreshes and stores under the
        // same key.
        params.put("sessionId", nodeapiauth);
        params.put("app_name", "MELLEVIK");
        params.put("platform", "1");

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        // Built from two stored values, e.g. tokenType "Bearer" and a token give "Bearer <token>".
        headers.put("Authorization", tokenType + " " + token);
        showProgress(getString(R.string.pleasewait));
        Util.showLog("req " + params.keySet().toString());
        new CallRequest(LuxDrawTicketActivity.this, "getLuxdrawPromotionslist", headers, params, null, new NetworkCallback() {
            @Override
            public void showProgress() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The list is replaced before the status is checked, so updatePagerItems
                    // always fills a new list.
                    items = new ArrayList<>();
                    Util.showLog("suce " + response.toString());
                    if (response.length() > 0) {
                        // getString throws when status or Result is missing, which lands in the
                        // catch below and shows the generic alert; an empty response object skips
                        // all of this.
                        String status = response.getString("status");
                        String result = response.getString("Result");
                        if (status != null && status.equalsIgnoreCase("Success")) {
                            if (result != null && !TextUtils.isEmpty(result)) {
                                // updatePagerItems dismisses the progress dialog itself after
                                // building the pages.
                                updatePagerItems(result);
                            } else {
                                dismissProgress();
                                appAlertDialog.show(getString(R.string.somethingwent));
                            }
                        } else {
                            if (result != null && !TextUtils.isEmpty(result)) {
                                // An Unauthenticated result only closes the progress dialog, with
                                // no alert.
                                if (result.equalsIgnoreCase("Unauthenticated.")) {
                                    dismissProgress();
                                } else if (result.equalsIgnoreCase("Session Expired")) {
                                    // An expired session leaves the progress dialog open; the
                                    // refresh either retries the fetch or dismisses it on failure.
                                    getNodeAPIAuth();
                                } else {
                                    dismissProgress();
                                    appAlertDialog.show(getString(R.string.somethingwent));
                                }
                            } else {
                                dismissProgress();
                                appAlertDialog.show(getString(R.string.somethingwent));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissProgress();
                    appAlertDialog.show(getString(R.string.somethingwent));
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                try {
                    String status = "";
                    dismissProgress();
                    Util.showLog("addWalletToFavoritesList eror " + error.toString());
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        // The raw response body is wrapped only to carry it as a string, then
                        // parsed as JSON; a non-JSON body throws into the catch, which prints it
                        // and shows no alert.
                        VolleyError errors = new VolleyError(new String(error.networkResponse.data));
                        if (errors.getMessage() != null) {
                            JSONObject jsonObject = new JSONObject(errors.getMessage());
                            Util.showLog("addWalletToFavoritesList jsonObject " + jsonObject.toString());
                            // The error and message keys are checked only when the body has no
                            // status key.
                            if (jsonObject.has("status")) {
                                status = jsonObject.getString("status");
                                // Any of these three statuses triggers a session refresh and retry
                                // instead of an alert.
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
                                String err = jsonObject.getString("error");
                                if (err != null && !TextUtils.isEmpty(err) && err.equalsIgnoreCase("Unauthenticated.")) {
                                    return;
                                }
                            } else if (jsonObject.has("message")) {
                                String emsg = jsonObject.getString("message");
                                if (emsg != null && !TextUtils.isEmpty(emsg) && emsg.equalsIgnoreCase("Unauthenticated.")) {
                                    return;
                                }
                            }
                        }
                    }
                    // Reached for every case not returned above, including a failure with no
                    // response body.
                    appAlertDialog.show(getString(R.string.somethingwent));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Gson reads each array element into an untyped map, where JSON numbers become Double and JSON
     * arrays become ArrayList, which is why numbers are cast to Double and product_id is converted
     * with intValue. Each field is copied only when its key is present and non-null, so absent
     * fields keep the item's defaults.
     */
    private void updatePagerItems(String result) {
        dotscount = 0;
        try {
            JSONArray jsonArray = new JSONArray(result);

            for (int i = 0; i < jsonArray.length(); i++) {
                Gson gson = new Gson();

                HashMap<String, Object> dataMap = gson.fromJson(new JSONArray(result).get(i).toString(), HashMap.class);

                LuxdrawItem item = new LuxdrawItem();

                if (dataMap.containsKey("name") && dataMap.get("name") != null) {
                    item.setName((String) dataMap.get("name"));
                }
                if (dataMap.containsKey("modal_name") && dataMap.get("modal_name") != null) {
                    item.setModel_name((String) dataMap.get("modal_name"));
                }
                if (dataMap.containsKey("product_price") && dataMap.get("product_price") != null) {
                    item.setProduct_price((Double) dataMap.get("product_price"));
                }
                if (dataMap.containsKey("ticket_price") && dataMap.get("ticket_price") != null) {
                    item.setTicket_price((Double) dataMap.get("ticket_price"));
                }
                if (dataMap.containsKey("total_tickets") && dataMap.get("total_tickets") != null) {
                    item.setTotal_tickets((Double) dataMap.get("total_tickets"));
                }
                if (dataMap.containsKey("start_ticket_no") && dataMap.get("start_ticket_no") != null) {
                    item.setStart_ticket_no((Double) dataMap.get("start_ticket_no"));
                }
                if (dataMap.containsKey("sold_tickets") && dataMap.get("sold_tickets") != null) {
                    item.setSold_tickets((Double) dataMap.get("sold_tickets"));
                }
                if (dataMap.containsKey("product_id") && dataMap.get("product_id") != null) {
                    item.setProduct_Id(((Double) dataMap.get("product_id")).intValue());
                }
                if (dataMap.containsKey("sold_ticket_numbers") && dataMap.get("sold_ticket_numbers") != null) {
                    String tickets = (String) dataMap.get("sold_ticket_numbers");
                    // The sold numbers arrive as one comma-separated string, e.g. "12,15,20" gives
                    // the list 12, 15, 20; this local list shadows the items field.
                    ArrayList<String> items = new ArrayList<String>(Arrays.asList(tickets.split(",")));
                    item.setSTicketsNumber(items);
                }
                if (dataMap.containsKey("start_date") && dataMap.get("start_date") != null) {
                    item.setStart_date((String) dataMap.get("start_date"));
                }
                if (dataMap.containsKey("draw_number") && dataMap.get("draw_number") != null) {
                    item.setDraw_number((String) dataMap.get("draw_number"));
                }
                if (dataMap.containsKey("end_date") && dataMap.get("end_date") != null) {
                    item.setEnd_date((String) dataMap.get("end_date"));
                }
                if (dataMap.containsKey("draw_date") && dataMap.get("draw_date") != null) {
                    item.setDraw_date((String) dataMap.get("draw_date"));
                }
                if (dataMap.containsKey("prod_images") && dataMap.get("prod_images") != null) {
                    item.setProd_Images((ArrayList<String>) dataMap.get("prod_images"));
                }
                if (dataMap.containsKey("currency_symbol") && dataMap.get("currency_symbol") != null) {
                    item.setCurrencyType((String) dataMap.get("currency_symbol"));
                }

                items.add(item);
            }
            // A new adapter replaces the previous pages on each fetch; if parsing throws earlier,
            // the old adapter stays in place.
            LuxDrawPagerAdapter pagerAdapter = new LuxDrawPagerAdapter(LuxDrawTicketActivity.this, items);
            mViewPager.setAdapter(pagerAdapter);
            // Keeps one page on each side of the current one alive.
            mViewPager.setOffscreenPageLimit(1);

            //to set property of dots
            LinearLayout sliderDotspanel = (LinearLayout) findViewById(R.id.sliderDots);
            // Dots from the previous fetch are removed before one is added per item.
            sliderDotspanel.removeAllViews();
            dotscount = items.size();
            dots = new ImageView[dotscount];

            for (int i = 0; i < dotscount; i++) {
                dots[i] = new ImageView(LuxDrawTicketActivity.this);
                dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.holo_circle));

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Margins are raw pixels, not density-scaled.
                params.setMargins(8, 0, 8, 0);

                sliderDotspanel.addView(dots[i], params);
            }

            // Marks the first page as current; an empty result builds no dots and skips this.
            if (dots.length > 0) {
                dots[0].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.fill_circle));
            }

            mViewPager.setOnPageChangeListener(new CustomViewPager.SimpleOnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Resets all dots and fills the one at position, which during a drag is the
                    // leftmost visible page, so the filled dot follows the scroll rather than
                    // waiting for selection.
                    for (int i = 0; i < dotscount; i++) {
                        dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.holo_circle));
                    }

                    dots[position].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.fill_circle));
                }

                @Override
                public void onPageScrollStateChanged(int pos) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs whether parsing succeeded or threw, so the progress dialog from getResponse is
        // always closed here.
        dismissProgress();
    }

    /**
     * Null-safe and repeatable; clearing the field lets showProgress start from a clean state.
     */
    private void dismissProgress() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    private void showProgress(String message) {
        dismissProgress();
        dialog = new TransparentProgressDialog(LuxDrawTicketActivity.this, message, true);
        dialog.show();
    }


    /**
     * Requests a new nodeApiAuth for the stored user with the same bearer header; pending requests
     * under the "trans" tag are cancelled first.
     */
    private void getNodeAPIAuth() {
        try {
            String userId = Util.getValuePreferences(LuxDrawTicketActivity.this, "userId");
            String token = Util.getValuePreferences(LuxDrawTicketActivity.this, "token");
            String tokenType = Util.getValuePreferences(LuxDrawTicketActivity.this, "tokenType");

            Map<String, String> params = new HashMap<>();
            params.put("user_id", userId);
            params.put("app_name", "MELLEVIK");

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokenType + " " + token);
            Util.showLog("rNodeApi req " + params.toString());
            MellevikApplication.getInstance().cancelPendingRequests("trans");
            new CallRequest(LuxDrawTicketActivity.this, "requestForNodeApiAuth", headers, params, null, new NetworkCallback() {
                @Override
                public void showProgress() {
                }

                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        Util.showLog("rNodeApi suce " + response.optString("status"));
                        if (response.length() > 0) {
                            String status = response.getString("status");
                            if (status != null && status.equalsIgnoreCase("Success")) {
                                // The new session id is saved before getResponse runs, because
                                // getResponse reads it from preferences; getResponse then opens a
                                // fresh progress dialog.
                                String id = response.getString("nodeApiAuth");
                                Util.saveValueInPrefrences(LuxDrawTicketActivity.this, "nodeApiAuth", id);
                                getResponse();
                                return;
                            }
                        }
                        // Any reply other than status Success ends the attempt with the
                        // unable_connect alert.
                        dismissProgress();
                        appAlertDialog.show(Util.getStringResourceByName(LuxDrawTicketActivity.this, R.string.unable_connect));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        dismissProgress();
                        Util.showLog("rNodeApi eror " + error.toString());
                        // An alert is shown only when the failure has a response body and it is
                        // not an Unauthenticated error or message; a failure without a body shows
                        // nothing.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError errors = new VolleyError(new String(error.networkResponse.data));
                            if (errors.getMessage() != null) {
                                JSONObject jsonObject = new JSONObject(errors.getMessage());
                                if (jsonObject.length() > 0) {
                                    Util.showLog("eror " + jsonObject.toString());
                                    if (jsonObject.has("error")) {
                                        String err = jsonObject.getString("error");
                                        if (err != null && !TextUtils.isEmpty(err) && err.equalsIgnoreCase("Unauthenticated.")) {
                                            return;
                                        }
                                    } else if (jsonObject.has("message")) {
                                        String emsg = jsonObject.getString("message");
                                        if (emsg != null && !TextUtils.isEmpty(emsg) && emsg.equalsIgnoreCase("Unauthenticated.")) {
                                            return;
                                        }
                                    }
                                }
                            }
                            appAlertDialog.show(Util.getStringResourceByName(LuxDrawTicketActivity.this, R.string.unable_connect));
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111 is the request code used by the page's buy button. A true Back extra closes this
        // screen, a false one fetches again, and a result without the extra is ignored.
        if (requestCode == 111) {
            if (data != null) {
                if (data.hasExtra("Back")) {
                    if (data.getBooleanExtra("Back", false)) {
                        finish();
                    } else {
                        getResponse();
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The slide animation is set after the default back handling finishes the activity,
        // matching the home button's exit.
        super.onBackPressed();
        try {
            overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
