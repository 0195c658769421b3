/*
 * Uploads KYC identity details and document images as soon as the screen opens. Intent extras fill
 * the fields, and a multipart POST goes to save_kyc_mobile with the stored auth token while a
 * spinning image shows progress. Text fields are sent through getParams, and the images,
 * re-encoded as PNG, through getByteData. Every outcome ends in one dialog: the server's message
 * on success, a generic text on failure, or a session-expiry dialog that leads to the login
 * screen. Closing the dialog after an accepted upload saves a pending verification state and
 * broadcasts it before the screen closes.
 */
package com.mellevik.org.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.mellevik.org.MellevikApplication;
import com.mellevik.org.LoginActivity;
import com.mellevik.org.R;
import com.mellevik.org.dialog.AppSucessDialog;
import com.mellevik.org.dialog.TokenExpireDialog;
import com.mellevik.org.imageutils.ImageUploadActivity;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class KYCUploadActivity extends AppCompatActivity implements ExtrasKey {

    /**
     * Set in onCreate before getExtras and init run, because the network check, preferences,
     * dialogs and the typeface all read it.
     */
    private Context mContext;
    /**
     * The spinner image; it rotates while the request is in flight and is hidden again in
     * showErrorDialog.
     */
    private ImageView iv;
    private TextView tv_mesg;

    /**
     * One path, or several separated by commas. getByteData only reads slots 0 to 3 of the split.
     */
    private String filePath = null;
    /**
     * Stays 0 when the extra is absent, which imageUpload maps to national_id_card.
     */
    private  int docType;
    private String first_name;
    private String last_name;
    private String document_id;
    private String expiry_date;
    private String dob;
    private String address;
    private String gender;
    private String countryName;
    private String cityName;
    private String  countryId;
    private String  pincode;
    private AppSucessDialog appSucessDialog;
    private TokenExpireDialog tokenExpireDialog;
    /**
     * Written by imageUpload before the request is queued, then read by getParams when the request
     * is sent as the proof value.
     */
    private String document;
    /**
     * Set only when the server answered with status Success and a non-empty message. The success
     * dialog callback reads it to decide whether to save the pending KYC state.
     */
    private boolean kycSubmitted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the extras must be read before init, because init starts the upload
        // straight away. The locale is set before init so the strings shown later use it.
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_kycprogress);
            this.mContext = KYCUploadActivity.this;
            getExtras();
            Util.setLocale(this);
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getExtras() {
        try {
            // Each key is optional. A missing key leaves its String field null and docType at 0.
            // The key "country" fills countryName, while countryId comes from a separate key.
            Bundle mBundle = getIntent().getExtras();
            if (mBundle != null) {
                if (mBundle.containsKey("docType"))
                    docType = mBundle.getInt("docType");

                if (mBundle.containsKey("countryId"))
                    countryId = mBundle.getString("countryId");

                if (mBundle.containsKey("filePath"))
                    filePath = mBundle.getString("filePath");


                if (mBundle.containsKey("first_name"))
                    first_name = mBundle.getString("first_name");

                if (mBundle.containsKey("last_name"))
                    last_name = mBundle.getString("last_name");

                if (mBundle.containsKey("document_id"))
                    document_id = mBundle.getString("document_id");

                if (mBundle.containsKey("expiry_date"))
                    expiry_date = mBundle.getString("expiry_date");

                if (mBundle.containsKey("dob"))
                    dob = mBundle.getString("dob");


                if (mBundle.containsKey("address"))
                    address = mBundle.getString("address");


                if (mBundle.containsKey("gender"))
                    gender = mBundle.getString("gender");


                if (mBundle.containsKey("country"))
                    countryName = mBundle.getString("country");


                if (mBundle.containsKey("cityName"))
                    cityName = mBundle.getString("cityName");

                if (mBundle.containsKey("pincode"))
                    pincode = mBundle.getString("pincode");



            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the views, applies the regular typeface to the message text, then starts the
     * upload, so the views exist before imageUpload or any dialog touches them.
     */
    private void init() {
        try {
            iv = (ImageView) findViewById(R.id.iv_spinner);
            tv_mesg = (TextView) findViewById(R.id.tv_mesg);

            Typeface typeface = Util.getRegular(this.mContext);
            tv_mesg.setTypeface(typeface);

            imageUpload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void show() {
        try {
            // Pivots at the centre of the view. One full turn takes 3000 ms and repeats forever;
            // the linear interpolator keeps the speed constant. The animation runs until
            // showErrorDialog clears it.
            RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setInterpolator(new LinearInterpolator());
            animation.setRepeatCount(Animation.INFINITE);
            animation.setDuration(3000);
            iv.setAnimation(animation);
            iv.startAnimation(animation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike dismissTokenExpireDialog, this leaves the field set, so a later call on the same
     * dialog just finds it not showing.
     */
    private void dismissAppSucessDialog(AppSucessDialog appSucessDialog) {
        if (appSucessDialog != null && appSucessDialog.isShowing())
            appSucessDialog.dismiss();
    }

    /**
     * Used for both the server's success text and every failure. Its positive callback stores
     * kycBtn "2" and kycVerif "pending" and broadcasts isSuccess only once the server accepted the
     * upload, and closes the screen whatever text was shown.
     */
    private void showErrorDialog(String desc) {
        try {
            // Any earlier dialog is closed first, so a second call replaces it instead of stacking
            // another window. The spinner is stopped and hidden and the progress text is cleared.
            dismissAppSucessDialog(appSucessDialog);
            iv.clearAnimation();
            iv.setVisibility(View.INVISIBLE);
            tv_mesg.setText("");
            appSucessDialog = new AppSucessDialog(mContext, desc, new DialogCallback() {
                @Override
                public void onSuccess(String callFor) {
                    try {
                        dismissAppSucessDialog(appSucessDialog);

                        if (kycSubmitted) {
                            Util.saveValueInPrefrences(mContext, "kycBtn", "2");
                            Util.saveValueInPrefrences(mContext, "kycVerif", "pending");

                            Intent intent = new Intent("com.mellevik.org.fragment.Login");
                            intent.putExtra("isSuccess", true);
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        }

                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure() {
                    try {
                        dismissAppSucessDialog(appSucessDialog);
                        finish();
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





    private void imageUpload() {
        try {
            // Without a network the dialog opens straight away. kycSubmitted is still false, so
            // closing it only finishes the screen.
            if (!Util.isNetworkAvailable(mContext)) {
                showErrorDialog(getString(R.string.nointernet));
                return;
            }

            // With no image path there is nothing to send, so the screen closes with no dialog.
            if (filePath == null || TextUtils.isEmpty(filePath)) {
                finish();
                return;
            }


            // docType 4 maps to driving_license and 2 to passport. Any other value, including the
            // default 0, maps to national_id_card.
            if (docType == 4) {
                document = "driving_license";
            } else if (docType == 2) {
                document = "passport";
            } else {
                document = "national_id_card";
            }

            show();
            String uploadurl = APP_URL + "save_kyc_mobile";
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");

            Map<String, String> mHeaders = new HashMap<>();
            // The stored token type and token are joined by one space; for example, a type
            // "Bearer" and token "abc" give "Bearer abc".
            mHeaders.put("Authorization", tokenType + " " + token);

            // only header names are logged, the token stays out of the log
            Util.showLog("pic req " + mHeaders.keySet().toString());
            ImageUploadActivity imageUploadActivity = new ImageUploadActivity(Request.Method.POST, uploadurl,
                    mHeaders,
                    response -> {
                        try {
                            // A success needs the body to parse as JSON, status to match "Success"
                            // ignoring case, and message to be non-empty. If a key is missing,
                            // getString throws into the catch. Every path that doesn't return
                            // falls through to the generic failure text below.
                            if (response != null && response.data != null) {
                                JSONObject res = new JSONObject(new String(response.data));
                                Util.showLog("image success " + res.toString());
                                if (res.length() > 0) {
                                    String status = res.getString("status");
                                    if (status != null && status.equalsIgnoreCase("Success")) {
                                        String desc = res.getString("message");
                                        if (desc != null && !TextUtils.isEmpty(desc)) {
                                            kycSubmitted = true;
                                            showErrorDialog(desc);
                                            return;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        showErrorDialog(getString(R.string.somethingwent));
                    }, error -> {
                try {
                    Util.showLog("image fail " + error.toString());
                    // The generic failure dialog opens first. If the body then reports
                    // "Unauthenticated.", the session-expiry dialog also opens, above it.
                    showErrorDialog(getString(R.string.somethingwent));
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        // The error body is wrapped in a VolleyError only so that getMessage
                        // returns the raw text to parse as JSON.
                        VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                        if (volleyError.getMessage() != null) {
                            JSONObject error_data = new JSONObject(volleyError.getMessage());
                            if (error_data.length() > 0) {
                                // "message" is checked only when the body has no "error" key. An
                                // "error" key with any other text skips the message check and is
                                // just logged.
                                if (error_data.has("error")) {
                                    String error_msg = error_data.getString("error");
                                    if (error_msg != null && !TextUtils.isEmpty(error_msg)
                                            && error_msg.equalsIgnoreCase("Unauthenticated.")) {
                                        showTokenExpireDialog();
                                        return;
                                    }
                                } else if (error_data.has("message")) {
                                    String messsage = error_data.getString("message");
                                    if (messsage != null && !TextUtils.isEmpty(messsage)
                                            && messsage.equalsIgnoreCase("Unauthenticated.")) {
                                        showTokenExpireDialog();
                                        return;
                                    }
                                }
                                Util.showLog("eror " + error_data.toString());
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Not every value is checked here, so an extra that was never passed goes into
                    // the map as null. expiry_date and countryName are not part of the request.
                    Map<String, String> params = new HashMap<>();
                    params.put("platform", "android");
                    params.put("first_name", first_name);
                    params.put("document_id", document_id);
                    params.put("last_name", last_name);
                    params.put("birth_date", dob);
                    params.put("gender", gender);
                    params.put("country", countryId);
                    params.put("city", cityName);
                    params.put("street_address", address);
                    params.put("pin_code", pincode);
                    params.put("proof", document);
                    Util.showLog("req " + params.toString());
                    return params;
                }

                @Override
                protected Map<String, DataPart> getByteData() {
                    Map<String, DataPart> params = new HashMap<>();
                    try {
                        File file_passport = null;
                        File file_license = null;
                        File file_selfie = null;


                        File file_nationalid = null;

                            // filePath holds up to four comma-separated image paths
                            if (filePath.contains(",")) {
                                // Empty entries are not filtered. An entry that names no existing
                                // file is dropped by the exists checks below.
                                String path[] = filePath.split(",");
                                for (int i = 0; i < path.length; i++) {
                                    String mfilepath = path[i];
                                    if (i == 0) {
                                        file_passport = new File(mfilepath);
                                    } else if (i == 1) {
                                        file_license = new File(mfilepath);
                                    } else if (i == 2) {
                                        file_nationalid = new File(mfilepath);
                                    } else if (i == 3) {
                                        file_selfie = new File(mfilepath);
                                    }
                                }
                            }


                        List<DataPart> images = new ArrayList<>();

                        // The four slots are handled alike: an existing file is decoded to a
                        // Bitmap and re-encoded by getFileDataFromDrawable. Each part is named
                        // after the current time in milliseconds plus ".png". Images go into the
                        // list in slot order, which sets the part keys below.
                        if (file_passport != null && file_passport.exists()) {
                            long imagename = System.currentTimeMillis();
                            Bitmap passport = BitmapFactory.decodeFile(file_passport.getAbsolutePath());
                            images.add(new DataPart(imagename + ".png", getFileDataFromDrawable(passport)));
                        }

                        if (file_license != null && file_license.exists()) {
                            long imagename = System.currentTimeMillis();
                            Bitmap license = BitmapFactory.decodeFile(file_license.getAbsolutePath());
                            images.add(new DataPart(imagename + ".png", getFileDataFromDrawable(license)));
                        }

                        if (file_nationalid != null && file_nationalid.exists()) {
                            long imagename = System.currentTimeMillis();
                            Bitmap nationalid = BitmapFactory.decodeFile(file_nationalid.getAbsolutePath());
                            images.add(new DataPart(imagename + ".png", getFileDataFromDrawable(nationalid)));
                        }

                        if (file_selfie != null && file_selfie.exists()) {
                            long imagename = System.currentTimeMillis();
                            Bitmap selfie = BitmapFactory.decodeFile(file_selfie.getAbsolutePath());
                            images.add(new DataPart(imagename + ".png", getFileDataFromDrawable(selfie)));
                        }

                        // Parts are keyed by list position, not by the slot a file came from.
                        // Image 0 is sent as proof_path_1, image 1 as proof_path_2 and the last
                        // image, the selfie the camera appends last, as selfie_path.
                        params.put("proof_path_1",images.get(0));
                        // For example, with four existing files, slot 0 goes as proof_path_1, slot
                        // 1 as proof_path_2 and slot 3 as selfie_path, and the slot 2 image is not
                        // sent. If the slot 1 file is missing, slot 2 becomes proof_path_2.
                        params.put("proof_path_2",images.get(1));
                        params.put("selfie_path",images.get(images.size() - 1));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return params;
                }
            };

            // Each attempt may wait up to 50000 ms; the retry count and backoff keep Volley's
            // defaults.
            imageUploadActivity.setRetryPolicy(new DefaultRetryPolicy(
                    50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Queuing returns at once. The outcome arrives later through the listeners above, and
            // the spinner started by show() keeps turning until then.
            MellevikApplication.getRequestQueue().add(imageUploadActivity);

        } catch (Exception e) {
            // An exception while building or queuing the request closes the screen with no dialog.
            e.printStackTrace();
            finish();
        }
    }

    /**
     * JPEG at quality 100, then Base64 with DEFAULT flags, which wrap the output into lines.
     */
    public String getStringImage(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }

    /**
     * PNG is lossless, so the quality value 80 has no effect on the bytes. The result is the raw
     * PNG data used for each multipart part.
     */
    public byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Any open expiry dialog is closed first, so only one shows at a time. Confirming resets the
     * profile, email and KYC button preferences and resets the language, then starts LoginActivity
     * with NEW_TASK and CLEAR_TASK so the back stack is replaced before this screen finishes.
     */
    private void showTokenExpireDialog() {
        dismissTokenExpireDialog();
        tokenExpireDialog = new TokenExpireDialog(KYCUploadActivity.this,
                "", new DialogCallback() {
            @Override
            public void onSuccess(String callFor) {
                Util.saveBooleanValueInPrefrences(mContext, "isProfile", false);
                Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
                Util.setLang(mContext);
                Util.saveValueInPrefrences(mContext, "kycBtn", "2");
                Intent mIntent = new Intent(mContext, LoginActivity.class);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mIntent);
                finish();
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
            // The field is cleared so that repeated calls, such as the one from onDestroy, do
            // nothing.
            tokenExpireDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are dismissed here so no dialog window stays open after the activity is
        // destroyed.
        super.onDestroy();
        try {
            dismissAppSucessDialog(appSucessDialog);
            dismissTokenExpireDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
