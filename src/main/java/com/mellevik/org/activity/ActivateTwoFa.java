/*
 * Shows the user's stored two-factor key and its QR image, and submits the code the user types to
 * switch two-factor verification on. onCreate reads an optional "ctype" currency extra. initView
 * then binds the views, reads the freeze status, the key and the QR URL from preferences, and
 * setData renders them. The right button posts the code with an Authorization header built from
 * the stored token type and token. On success the returned status and message are saved to
 * preferences and a blocking dialog is shown. Its confirm button calls startSend, which either
 * shows the freeze message or opens SendCoinsActivity and closes this screen.
 */
package com.mellevik.org.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mellevik.org.R;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.dialog.AppSucessDialog;
import com.mellevik.org.fragment.SendCoinsActivity;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.utils.BrexilyCallRequest;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideApp;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Acts as its own click listener for the copy icon, the home row, cancel and the right button, so
 * all taps are routed through onClick.
 */
public class ActivateTwoFa extends AppCompatActivity implements View.OnClickListener, ExtrasKey {

    private Context mContext;
    private LinearLayout ll_home;
    private EditText et_number;
    private TextView tv_cancle, tv_title, tv_rightbtn, tv_google_key;
    private ImageView iv_barcode, iv_copy;
    /**
     * Read from the "google2faQrcodeUrl" and "google_2fa_key" preferences in initView; either may
     * be null or empty, so each use checks first.
     */
    private String url, key;
    private AppSucessDialog appSucessDialog;
    private AppAlertDialog appAlertDialog;
    private Typeface mRegular;
    /**
     * Optional; it is forwarded to SendCoinsActivity only when the launching intent supplied it.
     */
    private CurrencyType currencyType;
    /**
     * Read once in initView; a value of 1 stops startSend from opening the send screen.
     */
    private int freezeStatus;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activate_2fa);

        try {
            // mContext and mRegular must be set before initView, which uses both for the alert
            // dialog, the preferences and the typefaces.
            mContext = ActivateTwoFa.this;
            mRegular = Util.getRegular(this);
            getExtras();
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getExtras() {
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // Without the key, currencyType stays null and no "ctype" extra is passed on
                // later.
                if (bundle.containsKey("ctype")) {
                    currencyType = bundle.getParcelable("ctype");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initView() {
        try {
            appAlertDialog = new AppAlertDialog(mContext);
            // Read at creation only, so a change to this preference while the screen is open is
            // not seen until the screen is recreated.
            freezeStatus = Util.getIntValuePreferences(mContext, "freeze_status");

            iv_barcode = findViewById(R.id.iv_barcode);
            tv_google_key = findViewById(R.id.tv_google_key);
            tv_google_key.setTypeface(mRegular);

            iv_copy = findViewById(R.id.iv_copy);
            iv_copy.setOnClickListener(this);

            et_number = findViewById(R.id.et_number);
            et_number.setTypeface(mRegular);

            tv_cancle = findViewById(R.id.tv_cancle);
            tv_cancle.setTypeface(mRegular);
            tv_cancle.setOnClickListener(this);

            tv_rightbtn = findViewById(R.id.tv_rightbtn);
            tv_rightbtn.setTypeface(mRegular);
            tv_rightbtn.setOnClickListener(this);

            tv_title = findViewById(R.id.tv_title);
            tv_title.setTypeface(mRegular);
            tv_title.setText("Security");

            ll_home = findViewById(R.id.ll_home);
            ll_home.setOnClickListener(this);

            // Both values must be loaded before setData, which reads the fields rather than the
            // preferences.
            key = Util.getValuePreferences(mContext, "google_2fa_key");
            url = Util.getValuePreferences(mContext, "google2faQrcodeUrl");

            setData();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setData() {
        try {
            // An empty key leaves the text from the layout in place.
            if (key != null && !TextUtils.isEmpty(key)) {
                tv_google_key.setText(key);
            }

            if (url != null && !TextUtils.isEmpty(url)) {

                // Decodes the QR image at 200x200 and bypasses the memory cache, so each visit
                // reads it from the disk cache or the network; a failed load shows image_error.
                GlideApp.with(mContext)
                        .asBitmap()
                        .load(url)
                        .override(200, 200)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .skipMemoryCache(true)
                        .error(R.drawable.image_error)
                        .into(iv_barcode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {

                case R.id.iv_copy:
                    // Copies only a non-empty key, and shows the toast only when copyToClipboard
                    // returns true.
                    if (key != null && key.length() > 0) {
                        if (Util.copyToClipboard(mContext,key)) {
                            Toast.makeText(mContext, "Copied Sucessfully", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;


                // Closing from the home row uses the same slide-out animation as onBackPressed;
                // cancel closes with the default transition.
                case R.id.ll_home:
                    finish();
                    overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
                    break;
                case R.id.tv_cancle:
                    finish();
                    break;
                case R.id.tv_rightbtn:
                    send2fareq();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void send2fareq() {
        try {
            // With no connection the request is never built and only the no-internet alert is
            // shown.
            if (!Util.isNetworkAvailable(mContext)) {
                appAlertDialog.show(getString(R.string.nointernet));
                return;
            }

            String token = Util.getValuePreferences(mContext, "token");
            String tokuenTYpe = Util.getValuePreferences(mContext, "tokenType");

            HashMap<String, String> params = new HashMap<>();
            // The typed text is sent as is, without trimming or a length check, so an empty field
            // still reaches the server.
            params.put("google_token", et_number.getText().toString());

            params.put("verification_status_change", "A");
            Util.getBooleanValuePreferences(mContext, "isWidget");

            Util.showLog("googleVerifyToken " + params.toString());

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            // The header value is the token type, one space, then the token.
            headers.put("Authorization", tokuenTYpe + " " + token);

            new BrexilyCallRequest(mContext, "googleVerifyTokenMobile", headers, params, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    Util.showLog("googleVerifyToken Succ "+response.toString());
                    if (response != null) {
                        try {
                            // getBoolean throws when "Success" is missing; the catch below only
                            // logs it, so nothing is shown.
                            boolean success = response.getBoolean("Success");
                            if (success) {

                                // "Result" holds a JSON object as a string, so it is parsed a
                                // second time; if "msg" or "Twofa_status" is missing, nothing is
                                // saved and no dialog appears.
                                String result = response.getString("Result");
                                if (result != null && !TextUtils.isEmpty(result)) {

                                    JSONObject jsonObject = new JSONObject(result);
                                    String msg = jsonObject.getString("msg");

                                    String statusversify = jsonObject.getString("Twofa_status");
                                    // Saved before the dialog opens, so screens that read these
                                    // preferences afterwards see the new status.
                                    Util.saveValueInPrefrences(mContext, "Twofa_status", statusversify);
                                    Util.saveValueInPrefrences(mContext, "twofamsg", msg);

                                    showSuccessDialog(msg);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        // The error body bytes are decoded with the platform default charset and
                        // wrapped in a VolleyError only to carry the text, which is then parsed as
                        // JSON; a body that is not JSON throws and is only logged.
                        if (error.networkResponse != null) {
                            if (error.networkResponse.data != null) {
                                VolleyError errorNetwork = new VolleyError(new String(error.networkResponse.data));
                                if (errorNetwork.getMessage() != null) {
                                    JSONObject jsonObject = new JSONObject(errorNetwork.getMessage());
                                    Util.showLog("getBalance jsonObject " + jsonObject.toString());
                                    // Keys are checked in order "Success", then "error", then
                                    // "message", and only the first one present is used; "Success"
                                    // set to true shows no alert.
                                    if (jsonObject.has("Success")) {
                                        boolean status = jsonObject.getBoolean("Success");
                                        if (!status) {
                                            String msg = jsonObject.getString("Result");
                                            appAlertDialog.show(msg);
                                        }
                                    } else if (jsonObject.has("error")) {
                                        String error_msg = jsonObject.getString("error");
                                        if ((!(error_msg == null)) && !TextUtils.isEmpty(error_msg)) {
                                            appAlertDialog.show(error_msg);
                                        }
                                    } else if (jsonObject.has("message")) {
                                        String error_msg = jsonObject.getString("message");
                                        if ((!(error_msg == null)) && !TextUtils.isEmpty(error_msg)) {
                                            appAlertDialog.show(error_msg);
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

    private void showSuccessDialog(String msg) {
        // Non-cancelable confirmation whose button is the only way out; it dismisses the dialog
        // and then calls startSend.
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_app_alert);
        // Full width with a transparent window background, so only the shape drawn by the layout
        // is visible.
        dialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();

        // Neither the back key nor a tap outside closes it, so startSend cannot be skipped this
        // way.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        TextView tvAlertMsg = (TextView) dialog.findViewById(R.id.txt_alert_msg);
        tvAlertMsg.setTypeface(mRegular);
        // The server message is rendered as HTML, so its markup shows as formatting rather than
        // raw tags.
        tvAlertMsg.setText(Html.fromHtml(msg));

        TextView btnCofirm = dialog.findViewById(R.id.btn_confirm);
        btnCofirm.setTypeface(mRegular);
        btnCofirm.setOnClickListener(v -> {
            dialog.dismiss();
            startSend();
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
    }

    /**
     * Guards against null and against a dialog that is not showing, so it can be called before any
     * dialog exists.
     */
    private void dismissAppSucessDialog(AppSucessDialog appSucessDialog) {
        if (appSucessDialog != null && appSucessDialog.isShowing()) {
            appSucessDialog.dismiss();
        }
    }

    /**
     * Shows msg in an AppSucessDialog; both callbacks dismiss it and finish this activity, and the
     * address argument of onSuccess is ignored.
     */
    private void showErrorDialog(final String msg) {


        try {
            // Closes any earlier dialog first, so only one is on screen and the field always
            // points to the visible one.
            dismissAppSucessDialog(appSucessDialog);
            appSucessDialog = new AppSucessDialog(mContext, msg, new DialogCallback() {
                @Override
                public void onFailure() {
                    try {
                        dismissAppSucessDialog(appSucessDialog);
                        ((Activity) mContext).finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(String addr) {
                    try {
                        dismissAppSucessDialog(appSucessDialog);
                        ((Activity) mContext).finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            appSucessDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void startSend() {
        try {
            // A frozen account gets the freeze message instead of the send screen, and its dialog
            // then finishes this activity.
            if (freezeStatus == 1) {
                showErrorDialog(getString(R.string.freeze_mesg));
                return;
            }

            Intent intent = new Intent(mContext, SendCoinsActivity.class);

            // Without a currency type the send screen receives no "ctype" extra at all.
            if (currencyType != null) {
                intent.putExtra("ctype", currencyType);
            }
            startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            // Finishing after the launch removes this screen from the back stack, so going back
            // from the send screen skips it.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
