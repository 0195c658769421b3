/*
 * Links two backend paths to one screen. The country-list request feeds a pick dialog, and
 * updateProfile sends either the picked nationality or a photo as a single multipart request. The
 * photo path starts in onClick, returns through onActivityResult as a file path, and is re-encoded
 * to PNG bytes before updateProfile. Each updateProfile call gets exactly one non-null argument,
 * and its success handler branches on which one it was. HTTP errors from both requests go through
 * showError, which can open the token-expiry dialog that leads back to login.
 */
package com.mellevik.org.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.mellevik.org.GalleryFoldersActivity;
import com.mellevik.org.LoginActivity;
import com.mellevik.org.MellevikApplication;
import com.mellevik.org.R;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.dialog.TokenExpireDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.imageutils.ImageUploadActivity;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.managers.SessionHelper;
import com.mellevik.org.model.Profile;
import com.mellevik.org.utils.BrexilyCallRequest;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Profile screen: shows the "profile" extra (or the stored profile) and the nationality, which
 * can be picked from the country list ("getCounties_mobile"). The pick is sent to the backend
 * ("update_profile_mobile") and kept in pref "nationality", the value the dashboard checks when
 * this screen returns ("editProfile", request 111); with "editProfile" the screen answers
 * RESULT_OK once a nationality is set. A tap on the picture opens the phone's photo folders; the
 * chosen photo is sent the same way and the answer's picture becomes the stored profile's one.
 */
public class EditProfileActivity extends AppCompatActivity implements View.OnClickListener, ExtrasKey {

    private Context mContext;
    private Typeface msemibold, mRegular;
    /**
     * After a picture upload it is replaced by the re-read stored profile, which is then
     * broadcast.
     */
    private Profile profile;
    /**
     * Only when true does a saved nationality set RESULT_OK.
     */
    private boolean isEditProfile;
    private TextView tv_nationality;
    private ImageView iv_profilepic;
    private AppAlertDialog appAlertDialog;
    /**
     * The single progress dialog. showProgress replaces it and dismissProgress clears it.
     */
    private TransparentProgressDialog dialog;
    /**
     * Kept so a repeated auth failure replaces the open dialog instead of stacking another.
     */
    private TokenExpireDialog tokenExpireDialog;
    /**
     * Kept so a fresh country list replaces an open dialog, and so onDestroy can close it.
     */
    private AlertDialog nationalityDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.disableScreenshot(this);
        setContentView(R.layout.activity_edit_profile);
        try {
            mContext = EditProfileActivity.this;
            Util.setLocale(mContext);
            // Must run before init, because init reads profile.
            getExtras();
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getExtras() {
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.containsKey("profile")) {
                    profile = extras.getParcelable("profile");
                }
                if (extras.containsKey("editProfile")) {
                    isEditProfile = extras.getBoolean("editProfile", false);
                }
            }
            // With no extra, or a null parcel, the stored master profile is shown instead.
            if (profile == null) {
                profile = MellevikApplication.getDBInstance().getMasterProfile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        msemibold = Util.getSemiBold(mContext);
        mRegular = Util.getRegular(mContext);
        appAlertDialog = new AppAlertDialog(mContext);

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setTypeface(msemibold);
        tv_title.setText(Util.getStringResourceByName(mContext, R.string.profile));
        findViewById(R.id.ll_home).setOnClickListener(this);

        iv_profilepic = (ImageView) findViewById(R.id.iv_profilepic);
        iv_profilepic.setOnClickListener(this);
        TextView tv_profile_name = (TextView) findViewById(R.id.tv_profile_name);
        tv_profile_name.setTypeface(msemibold);
        TextView tv_profile_email = (TextView) findViewById(R.id.tv_profile_email);
        tv_profile_email.setTypeface(mRegular);
        TextView tv_profile_mobile = (TextView) findViewById(R.id.tv_profile_mobile);
        tv_profile_mobile.setTypeface(mRegular);
        TextView tv_profile_dob = (TextView) findViewById(R.id.tv_profile_dob);
        tv_profile_dob.setTypeface(mRegular);

        tv_nationality = (TextView) findViewById(R.id.tv_nationality);
        tv_nationality.setTypeface(mRegular);
        TextView tv_change_nationality = (TextView) findViewById(R.id.tv_change_nationality);
        tv_change_nationality.setTypeface(msemibold);
        tv_change_nationality.setOnClickListener(this);

        // The "email" preference is the fallback when the profile is missing or has no email.
        String email = Util.getValuePreferences(mContext, "email");
        if (profile != null) {
            tv_profile_name.setText(displayName(profile));
            if (profile.getEmail() != null && !TextUtils.isEmpty(profile.getEmail())) {
                email = profile.getEmail();
            }
            tv_profile_mobile.setText(valueOrEmpty(profile.getNumber()));
            tv_profile_dob.setText(valueOrEmpty(profile.getDob()));
            String pic = profile.getProfilePic();
            if (pic != null && !TextUtils.isEmpty(pic)) {
                // Without a picture URL the layout's own image stays.
                Glide.with(mContext).load(pic).into(iv_profilepic);
            }
        }
        tv_profile_email.setText(valueOrEmpty(email));
        showNationality();
    }

    private String displayName(Profile profile) {
        String name = profile.getName();
        // A name containing "null" anywhere, such as "null null", is rebuilt from first and last
        // names. For example, first "Ana" and last null give "Ana ", which trims to "Ana".
        if (name == null || TextUtils.isEmpty(name.trim()) || name.contains("null")) {
            name = valueOrEmpty(profile.getFirstName()) + " " + valueOrEmpty(profile.getLastName());
        }
        return name.trim();
    }

    private String valueOrEmpty(String value) {
        // Java null and the text "null" in any case both become "".
        return value == null || value.equalsIgnoreCase("null") ? "" : value;
    }

    private void showNationality() {
        // Always read from the preference, not the profile, so after a save this shows the new
        // value.
        String nationality = Util.getValuePreferences(mContext, "nationality");
        if (nationality != null && !TextUtils.isEmpty(nationality)) {
            tv_nationality.setText(nationality);
        } else {
            tv_nationality.setText(Util.getStringResourceByName(mContext, R.string.select_country));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_home) {
            finish();
            overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
        } else if (id == R.id.tv_change_nationality) {
            getCountryList();
        } else if (id == R.id.iv_profilepic) {
            // Request code 11 is matched in onActivityResult.
            startActivityForResult(new Intent(mContext, GalleryFoldersActivity.class), 11);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The folders screen hands on the photo chosen on its photos screen as "path".
        if (requestCode == 11 && resultCode == Activity.RESULT_OK && data != null && data.hasExtra("path")) {
            try {
                ByteArrayOutputStream picture = new ByteArrayOutputStream();
                // The whole file is decoded and re-encoded as PNG, a lossless format that ignores
                // the quality value. If the file cannot be decoded, decodeFile returns null, and
                // the resulting exception lands in the catch with the generic message.
                BitmapFactory.decodeFile(data.getStringExtra("path")).compress(Bitmap.CompressFormat.PNG, 100, picture);
                updateProfile(null, picture.toByteArray());
            } catch (Exception e) {
                e.printStackTrace();
                appAlertDialog.show(getString(R.string.somethingwent));
            }
        }
    }

    private void getCountryList() {
        try {
            if (!Util.isNetworkAvailable(mContext)) {
                appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.nointernet));
                return;
            }
            showProgress(getString(R.string.pleasewait));
            Map<String, String> params = new HashMap<>();
            params.put("platform", "android");

            new BrexilyCallRequest(mContext, "getCounties_mobile", SessionHelper.authHeaders(mContext), params, null, new NetworkCallback() {
                @Override
                public void showProgress() {

                }

                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        dismissProgress();
                        // Success needs a boolean "Success" of true. "Result" holds the array as a
                        // string and is parsed again.
                        if (response != null && response.has("Success") && response.getBoolean("Success")) {
                            JSONArray jsonArray = new JSONArray(response.getString("Result"));
                            List<String> nationalities = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject country = jsonArray.getJSONObject(i);
                                // Each entry gives "nationality", or else "country_name". Blanks
                                // are dropped and duplicates kept once, in first-seen order. For
                                // example, "Norwegian", "Norwegian" and a bare country_name "Peru"
                                // give ["Norwegian", "Peru"].
                                String nationality = country.optString("nationality");
                                if (TextUtils.isEmpty(nationality)) {
                                    nationality = country.optString("country_name");
                                }
                                if (!TextUtils.isEmpty(nationality) && !nationalities.contains(nationality)) {
                                    nationalities.add(nationality);
                                }
                            }
                            // An empty list falls through to unable_connect, the same as a failure
                            // without a message.
                            if (!nationalities.isEmpty()) {
                                showNationalityDialog(nationalities);
                                return;
                            }
                        } else if (response != null && response.has("message")
                                && !TextUtils.isEmpty(response.getString("message"))) {
                            appAlertDialog.show(response.getString("message"));
                            return;
                        }
                        appAlertDialog.show(getString(R.string.unable_connect));
                    } catch (Exception e) {
                        e.printStackTrace();
                        appAlertDialog.show(getString(R.string.unable_connect));
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    showError(error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgress();
        }
    }

    private void showError(VolleyError error) {
        try {
            dismissProgress();
            // The error body is parsed as JSON, with "error" preferred over "message". A non-JSON
            // body throws and ends in unable_connect through the catch.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                JSONObject body = new JSONObject(new String(error.networkResponse.data));
                String message = body.has("error") ? body.getString("error") : body.optString("message");
                if ("Unauthenticated.".equalsIgnoreCase(message)) {
                    showTokenExpireDialog();
                    return;
                }
            }
            // Volley's connection failure is recognised by its class name in the error's text.
            if (error.toString().contains("NoConnectionError")) {
                appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.nointernet));
            } else {
                appAlertDialog.show(getString(R.string.unable_connect));
            }
        } catch (Exception e) {
            e.printStackTrace();
            appAlertDialog.show(getString(R.string.unable_connect));
        }
    }

    private void showNationalityDialog(final List<String> nationalities) {
        try {
            if (nationalityDialog != null && nationalityDialog.isShowing()) {
                nationalityDialog.dismiss();
            }
            final String[] items = nationalities.toArray(new String[0]);
            // Picking an item sends it at once with no confirmation. Cancel does nothing.
            nationalityDialog = new AlertDialog.Builder(mContext)
                    .setTitle(Util.getStringResourceByName(mContext, R.string.select_country))
                    .setItems(items, (d, which) -> updateProfile(items[which], null))
                    .setNegativeButton(Util.getStringResourceByName(mContext, R.string.cancell), null)
                    .create();
            nationalityDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a new nationality or a new picture (PNG) to the backend, which keeps them in the
     * profile its answers carry; on success the phone keeps them as well.
     */
    private void updateProfile(final String nationality, final byte[] picture) {
        try {
            showProgress(getString(R.string.pleasewait));
            // The request carries text fields from getParams and file parts from getByteData, and
            // is answered by one of the two handlers below.
            ImageUploadActivity request = new ImageUploadActivity(Request.Method.POST, APP_URL + "update_profile_mobile",
                    SessionHelper.authHeaders(mContext), response -> {
                try {
                    dismissProgress();
                    JSONObject res = new JSONObject(new String(response.data));
                    // Any status other than "Success", in any case, shows the server message and
                    // saves nothing.
                    if (!res.getString("status").equalsIgnoreCase("Success")) {
                        appAlertDialog.show(res.getString("message"));
                        return;
                    }
                    if (nationality != null) {
                        Util.saveValueInPrefrences(mContext, "nationality", nationality);
                        showNationality();
                        Util.showToast(mContext, Util.getStringResourceByName(mContext, R.string.editprofile_nationality_saved));
                        // RESULT_OK is set but the screen stays open. The caller receives it when
                        // the user leaves.
                        if (isEditProfile) {
                            setResult(Activity.RESULT_OK);
                        }
                    }
                    if (picture != null) {
                        // The server's "profile_pic" URL replaces the stored "profilepic" value.
                        // The profile is then re-read, so the broadcast carries the new picture.
                        String pic = res.getString("profile_pic");
                        MellevikApplication.getDBInstance().updateProfile("profilepic", pic);
                        profile = MellevikApplication.getDBInstance().getMasterProfile();
                        Glide.with(mContext).load(pic).into(iv_profilepic);
                        // The dashboard reloads the stored profile (and the drawer's picture) on this.
                        Intent intent = new Intent("com.mellevik.org.fragment.MainScreen");
                        intent.putExtra("profile", profile);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    appAlertDialog.show(getString(R.string.unable_connect));
                }
            }, this::showError) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // A picture call sends no text fields.
                    if (nationality != null) {
                        params.put("nationality", nationality);
                    }
                    return params;
                }

                @Override
                protected Map<String, DataPart> getByteData() {
                    Map<String, DataPart> files = new HashMap<>();
                    if (picture != null) {
                        // The file part is named from the current time in milliseconds plus
                        // ".png".
                        files.put("profile_pic", new DataPart(System.currentTimeMillis() + ".png", picture));
                    }
                    return files;
                }
            };
            // Nothing is sent until the request joins the shared queue.
            MellevikApplication.getRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while building the request still removes the progress dialog.
            dismissProgress();
        }
    }

    private void showTokenExpireDialog() {
        try {
            if (tokenExpireDialog != null && tokenExpireDialog.isShowing()) {
                tokenExpireDialog.dismiss();
            }
            tokenExpireDialog = new TokenExpireDialog(mContext, "", new DialogCallback() {
                @Override
                public void onFailure() {

                }

                @Override
                public void onSuccess(String value) {
                    // On confirm, the profile flag is cleared, verify_email is set to "twofa" and
                    // the language is reapplied. Login then opens in a fresh task that clears this
                    // one, so back cannot return here.
                    Util.saveBooleanValueInPrefrences(mContext, "isProfile", false);
                    Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
                    Util.setLang(mContext);
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            });
            tokenExpireDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showProgress(String msg) {
        // Any previous dialog is closed first, so at most one progress dialog is referenced.
        dismissProgress();
        dialog = new TransparentProgressDialog(mContext, msg, true);
        dialog.show();
    }

    private void dismissProgress() {
        // Only a non-null dialog is touched, and it is cleared afterwards, so repeat calls do
        // nothing.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The progress and nationality dialogs are closed with the screen.
        dismissProgress();
        if (nationalityDialog != null && nationalityDialog.isShowing()) {
            nationalityDialog.dismiss();
        }
    }
}
