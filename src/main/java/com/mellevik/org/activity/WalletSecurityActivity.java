/*
 * Shows wallet security settings: rows to change the wallet passcode and to set up or change a
 * transaction PIN, plus two checkboxes that turn fingerprint unlock and fingerprint transaction
 * authorisation on or off. The two fingerprint flags live in preferences under "fingerSetting" and
 * "fingerTransSetting". init and onResume copy them into isFinger, isFingerTrans and the
 * checkboxes, and the device checks and dialogs write them back. During init the device is probed
 * for fingerprint support, and the outcome is kept in fingerPrintErrorMesg, which onClick reads to
 * choose between an enrolment screen, a settings prompt or a toast. onActivityResult refreshes
 * state or applies a saved language after other screens return.
 */
package com.mellevik.org.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevik.org.LockScreenActivity;
import com.mellevik.org.R;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.dialog.AlertDialogCallback;
import com.mellevik.org.fingerprint.FingerPrintActivity;
import com.mellevik.org.fingerprint.FingerPrintUtils;
import com.mellevik.org.fingerprint.SixdigitFingerActivity;
import com.mellevik.org.fragment.SetupTransPinActivity;
import com.mellevik.org.fragment.TransactionSetupActivity;
import com.mellevik.org.model.Profile;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideApp;

import java.io.File;
import java.util.Locale;

/**
 * Handles its own clicks: onClick dispatches on view id for the home, PIN and checkbox views
 * registered in init.
 */
public class WalletSecurityActivity extends AppCompatActivity implements View.OnClickListener, ExtrasKey {
    private Context mContext;
    private TextView tv_title, tv_securepin, tv_pinchange, tv_tran_pwd, tv_fingerprint, tv_fingertrans;
    private TextView tv_username, tv_mobileNo;
    private Typeface msemibold, mRegular, mmedium;
    private CheckBox chk_finger, chk_fingertrans;
    private LinearLayout ll_finger, ll_fingertrans;
    private View view_finger, view_fingerprint;
    /**
     * fingerPrintErrorMesg stays null only when the device has fingerprint hardware with prints
     * enrolled; otherwise it holds the reason text set by one of the three onNo/onBelow handlers.
     * sixPin is the decrypted transaction PIN reloaded in every onResume and only tested for
     * emptiness here.
     */
    private String fingerPrintErrorMesg, sixPin;
    private AlertDialogCallback alertDialogCallback;
    /**
     * Snapshots of the two preference flags, taken in init, onResume and on result 222; unchecking
     * a box asks for confirmation only when its snapshot is true.
     */
    private boolean isFinger, isFingerTrans;
    private ImageView iv_profilepic;
    private MellevikDbHelper dbHelper;
    /**
     * Master profile read once in init; stays null if init throws before that read.
     */
    Profile profile = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.disableScreenshot(this);
        setContentView(R.layout.activity_walletssecurity);
        // init catches its own exceptions, so a failure inside it skips its remaining steps and
        // leaves the fields assigned after that point null, while this outer catch only sees what
        // escapes init.
        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        try {

            mContext = this;
            Util.setLocale(this);
            dbHelper = MellevikDbHelper.getInstance(mContext);
            fingerPrintErrorMesg = null;
            msemibold = Util.getSemiBold(mContext);
            mRegular = Util.getRegular(mContext);
            mmedium = Util.getMedium(mContext);
            findViewById(R.id.ll_changepin).setOnClickListener(this);
            findViewById(R.id.ll_securepin).setOnClickListener(this);
            findViewById(R.id.ll_home).setOnClickListener(this);
            tv_title = (TextView) findViewById(R.id.tv_title);
            tv_title.setTypeface(msemibold);
            tv_title.setText(getString(R.string.wlt_securities));

            tv_securepin = (TextView) findViewById(R.id.tv_securepin);
            tv_securepin.setTypeface(mmedium);
            tv_pinchange = (TextView) findViewById(R.id.tv_pinchange);
            tv_pinchange.setTypeface(mmedium);
            tv_tran_pwd = (TextView) findViewById(R.id.tv_tran_pwd);
            tv_tran_pwd.setTypeface(mmedium);
            tv_fingerprint = (TextView) findViewById(R.id.tv_fingerprint);
            tv_fingerprint.setTypeface(mmedium);
            tv_fingertrans = (TextView) findViewById(R.id.tv_fingertrans);
            tv_fingertrans.setTypeface(mmedium);

            chk_finger = (CheckBox) findViewById(R.id.chk_finger);
            chk_finger.setOnClickListener(this);
            ll_finger = (LinearLayout) findViewById(R.id.ll_finger);
            ll_fingertrans = (LinearLayout) findViewById(R.id.ll_fingertrans);

            chk_fingertrans = (CheckBox) findViewById(R.id.chk_fingertrans);
            chk_fingertrans.setOnClickListener(this);
            view_finger = findViewById(R.id.view_finger);
            view_fingerprint = findViewById(R.id.view_fingerprint);
            tv_pinchange.setText(getResources().getString(R.string.change_wallet_code));
            tv_fingerprint.setText(getResources().getString(R.string.unlock_fingerprint));
            tv_fingertrans.setText(getResources().getString(R.string.fingerprint_authorisation));

            // Checkboxes first mirror the stored flags; the device check below may then force both
            // to false and overwrite the preferences.
            isFinger = Util.getBooleanValuePreferences(mContext, "fingerSetting");
            isFingerTrans = Util.getBooleanValuePreferences(mContext, "fingerTransSetting");
            chk_finger.setChecked(isFinger);
            chk_fingertrans.setChecked(isFingerTrans);
            // FingerprintManager exists only from API 23 (M). No service or no hardware hides both
            // rows with a hardware message; hardware without enrolled prints keeps the rows
            // visible but sets the marker text equal to R.string.no; hardware with prints leaves
            // fingerPrintErrorMesg null; older releases hide the rows with a version message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                FingerprintManager fingerprintManager = (FingerprintManager) mContext.getSystemService(FINGERPRINT_SERVICE);
                if (fingerprintManager == null) {
                    onNoFingerPrintHardwareFound();
                } else {
                    if (!fingerprintManager.isHardwareDetected())
                        onNoFingerPrintHardwareFound();
                    else if (!fingerprintManager.hasEnrolledFingerprints()) {
                        onNoFingerPrintRegistered();
                    }
                }
            } else {
                onBelowMarshmallow();
            }
            iv_profilepic = findViewById(R.id.iv_profilepic);
            tv_username = findViewById(R.id.tv_username);
            tv_username.setTypeface(mRegular);
            tv_mobileNo = findViewById(R.id.tv_mobileNo);
            tv_mobileNo.setTypeface(mRegular);
            profile = dbHelper.getMasterProfile();
            displayProfile(profile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills name, number and picture only for non-empty values, so missing fields keep the
     * layout's defaults. A path naming an existing file is loaded as a File; otherwise the raw
     * string goes to Glide, which resolves it as its own model string, such as a URI. Both loads
     * are capped at 200x200, bypass the in-memory cache so each call decodes again, and show
     * image_error on failure.
     */
    private void displayProfile(Profile profile) {
        if (profile != null) {
            try {
                String namee = profile.getName();
                if (namee != null && !TextUtils.isEmpty(namee)) {
                    tv_username.setText(namee);
                }
                String mobileNo = profile.getNumber();
                if (mobileNo != null && !TextUtils.isEmpty(mobileNo)) {
                    tv_mobileNo.setText(mobileNo);
                }
                String imagePath = profile.getProfilePic();
                if (imagePath != null && !TextUtils.isEmpty(imagePath)) {
                    File imageFile = new File(imagePath);
                    if (imageFile.exists()) {
                        GlideApp.with(mContext)
                                .asBitmap()
                                .load(imageFile)
                                .override(200, 200)
                                .skipMemoryCache(true)
                                .error(R.drawable.image_error)
                                .into(iv_profilepic);
                    } else {
                        GlideApp.with(mContext)
                                .asBitmap()
                                .load(imagePath)
                                .override(200, 200)
                                .skipMemoryCache(true)
                                .error(R.drawable.image_error)
                                .into(iv_profilepic);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Checkbox clicks arrive after the platform has toggled the box, so isChecked() gives the
        // state the user just chose.
        switch (view.getId()) {
            case R.id.ll_home:
                finish();
                overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
                break;
            case R.id.ll_changepin:
                // A stored passcode gives type 2 and a missing or empty one gives type 0; both
                // requests also carry changePin and isFromSettings and use request code 11.
                String wltpin = Util.getValuePreferences(mContext, "PASSCODE");
                Intent pinScreen = new Intent(mContext, LockScreenActivity.class);
                if (wltpin != null && !TextUtils.isEmpty(wltpin))
                    pinScreen.putExtra("type", 2);
                else
                    pinScreen.putExtra("type", 0);
                pinScreen.putExtra("changePin", true);
                pinScreen.putExtra("isFromSettings", true);
                startActivityForResult(pinScreen, 11);
                break;

            case R.id.ll_securepin:
                // sixPin is set in onResume, which runs before any click can reach here; a stored
                // PIN opens the change screen, none opens setup with isSettings.
                if (sixPin != null && !TextUtils.isEmpty(sixPin)) {
                    Intent transpin = new Intent(mContext, SetupTransPinActivity.class);
                    mContext.startActivity(transpin);
                } else {
                    Intent trpin = new Intent(mContext, TransactionSetupActivity.class);
                    trpin.putExtra("isSettings", true);
                    mContext.startActivity(trpin);
                }

                break;

            case R.id.chk_finger:
                // Enabling: a marker equal to R.string.no (no enrolled prints) opens the settings
                // prompt; any other non-empty message is toasted and the box reverted; a null
                // message means fingerprint is usable and enrolment is launched.
                if (chk_finger.isChecked()) {
                    if (fingerPrintErrorMesg != null && !TextUtils.isEmpty(fingerPrintErrorMesg)) {
                        if (fingerPrintErrorMesg.equals(Util.getStringResourceByName(mContext, R.string.no))) {
                            showFingerPrintDialog(false);
                        } else {
                            Util.showToast(mContext, fingerPrintErrorMesg);
                            chk_finger.setChecked(false);
                        }
                    } else {
                        // Unchecked before launching, so the box only turns on if the launched
                        // screen stores fingerSetting as true, which onResume reads back on
                        // return.
                        chk_finger.setChecked(false);
                        Intent finger = new Intent(mContext, FingerPrintActivity.class);
                        finger.putExtra("isSettings", true);
                        mContext.startActivity(finger);
                    }
                } else {
                    // Disabling: confirm only if the stored flag was on; otherwise the box is
                    // already off and only the callback dialog, if showing, is closed.
                    if (isFinger) {
                        showDisableFingerPrintDialog(false);
                    } else {
                        dismissDialog(alertDialogCallback);
                    }
                }
                break;

            case R.id.chk_fingertrans:
                if (chk_fingertrans.isChecked()) {
                    if (fingerPrintErrorMesg != null && !TextUtils.isEmpty(fingerPrintErrorMesg)) {
                        if (fingerPrintErrorMesg.equals(Util.getStringResourceByName(mContext, R.string.no))) {
                            showFingerPrintDialog(true);
                        } else {
                            Util.showToast(mContext, fingerPrintErrorMesg);
                            chk_fingertrans.setChecked(false);
                        }
                    } else {
                        // Same pattern as unlock: the box stays off until fingerTransSetting is
                        // stored as true and onResume reads it back.
                        chk_fingertrans.setChecked(false);
                        // Both branches start the same screen with isSettings; the sixdigit extra
                        // is added only when a transaction PIN already exists.
                        if (sixPin != null && !TextUtils.isEmpty(sixPin)) {
                            Intent sixdigit = new Intent(mContext, SixdigitFingerActivity.class);
                            sixdigit.putExtra("isSettings", true);
                            sixdigit.putExtra("sixdigit", true);
                            mContext.startActivity(sixdigit);
                        } else {
                            Intent sixdigit = new Intent(mContext, SixdigitFingerActivity.class);
                            sixdigit.putExtra("isSettings", true);
                            mContext.startActivity(sixdigit);
                        }
                    }
                } else {
                    // Confirmation only when fingerTransSetting was on at the last snapshot.
                    if (isFingerTrans) {
                        showDisableFingerPrintDialog(true);
                    } else {
                        dismissDialog(alertDialogCallback);
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; any request code without a branch below is ignored.
        if (resultCode == RESULT_OK) {
            try {
                // Codes 1000 and 2222 both toast the enabled message; 222 reloads fingerSetting
                // into the unlock box.
                if (requestCode == 1000) {
                    Util.showToast(mContext, Util.getStringResourceByName(mContext, R.string.enabled_finger));
                } else if (requestCode == 2222) {
                    Util.showToast(mContext, Util.getStringResourceByName(mContext, R.string.enabled_finger));
                } else if (requestCode == 222) {
                    isFinger = Util.getBooleanValuePreferences(mContext, "fingerSetting");
                    chk_finger.setChecked(isFinger);
                } else if (requestCode == 333) {
                    // Code 333: a missing or empty lang_id leaves the locale alone. Otherwise the
                    // resources' configuration is rewritten in place with the new Locale,
                    // onConfigurationChanged is called directly, and a local broadcast with action
                    // RHISTORY and lang=true reaches receivers registered in this process.
                    String language = Util.getValuePreferences(mContext, "lang_id");
                    if (language != null && !TextUtils.isEmpty(language)) {
                        Locale locale = new Locale(language);
                        Resources resources = mContext.getResources();
                        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                        Configuration conf = resources.getConfiguration();
                        conf.locale = locale;
                        resources.updateConfiguration(conf, displayMetrics);
                        onConfigurationChanged(conf);
                        Intent langintent = new Intent("com.mellevik.org.fragment.RHISTORY");
                        langintent.putExtra("lang", true);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(langintent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Confirmation before switching a fingerprint option off. The box is already unchecked when
     * this opens: "no" re-checks it, "yes" keeps it off and stores false under fingerTransSetting
     * or fingerSetting. Back and outside touches cannot dismiss the dialog, so one of the two
     * buttons decides the final state.
     */
    private void showDisableFingerPrintDialog(final boolean isfingertrans) {
        try {
            String mesg;
            if (isfingertrans) {
                mesg = Util.getStringResourceByName(mContext, R.string.disablefingertransac);
            } else {
                mesg = Util.getStringResourceByName(mContext, R.string.disablefinger);
            }
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.error_dialog);
            // Width is set on the window attributes before show so the dialog spans the screen
            // width; the transparent drawable replaces the default window background.
            dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            // Set right after show; they still govern every later touch and back press on this
            // dialog.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            TextView tv_msg = dialog.findViewById(R.id.tv_msg);
            tv_msg.setTypeface(mRegular);
            tv_msg.setText(mesg);

            TextView btn_left = (TextView) dialog.findViewById(R.id.tv_leftbtn);
            btn_left.setTypeface(mRegular);
            btn_left.setText(Util.getStringResourceByName(mContext, R.string.no_no));
            btn_left.setOnClickListener(v -> {
                if (isfingertrans)
                    chk_fingertrans.setChecked(true);
                else
                    chk_finger.setChecked(true);
                dialog.dismiss();
            });

            TextView btn_right = (TextView) dialog.findViewById(R.id.tv_rightbtn);
            btn_right.setTypeface(mRegular);
            btn_right.setText(Util.getStringResourceByName(mContext, R.string.yess));
            btn_right.setOnClickListener(v -> {
                if (isfingertrans) {
                    chk_fingertrans.setChecked(false);
                    Util.saveBooleanValueInPrefrences(mContext, "fingerTransSetting", false);
                } else {
                    chk_finger.setChecked(false);
                    Util.saveBooleanValueInPrefrences(mContext, "fingerSetting", false);
                }
                dialog.dismiss();
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null-safe: does nothing when there is no callback dialog or it is already hidden.
     */
    private void dismissAlertDialog(AlertDialogCallback alertDialogCallback) {
        if (alertDialogCallback != null) {
            if (alertDialogCallback.isShowing()) {
                alertDialogCallback.dismiss();
            }
        }
    }

    /**
     * Shown when hardware exists but no prints are enrolled. The left button reverts the box the
     * user just ticked; the right button closes the dialog, stores false for the chosen flag and
     * calls FingerPrintUtils.openSecuritySettings. The box stays ticked meanwhile, and onResume
     * resets it from the stored false when this activity resumes.
     */
    private void showFingerPrintDialog(final boolean isforfingertrans) {
        try {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.error_dialog);
            dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            TextView tv_msg = dialog.findViewById(R.id.tv_msg);
            tv_msg.setTypeface(mRegular);
            TextView btn_left = (TextView) dialog.findViewById(R.id.tv_leftbtn);
            btn_left.setOnClickListener(v -> {
                if (isforfingertrans)
                    chk_fingertrans.setChecked(false);
                else
                    chk_finger.setChecked(false);
                dialog.dismiss();
            });

            TextView btn_right = (TextView) dialog.findViewById(R.id.tv_rightbtn);
            btn_right.setTypeface(mRegular);
            btn_right.setOnClickListener(v -> {
                dialog.dismiss();
                if (isforfingertrans)
                    Util.saveBooleanValueInPrefrences(mContext, "fingerTransSetting", false);
                else
                    Util.saveBooleanValueInPrefrences(mContext, "fingerSetting", false);
                FingerPrintUtils.openSecuritySettings(mContext);
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same null and visibility checks as dismissAlertDialog; used by onClick and onAuthSuccess.
     */
    private void dismissDialog(AlertDialogCallback dialog) {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Used when there is no FingerprintManager or no hardware: both options are forced off in the
     * UI and in preferences, the reason text is kept for onClick, and both rows plus view_finger
     * and view_fingerprint are hidden.
     */
    public void onNoFingerPrintHardwareFound() {
        try {
            chk_finger.setChecked(false);
            chk_fingertrans.setChecked(false);
            Util.saveBooleanValueInPrefrences(mContext, "fingerSetting", false);
            Util.saveBooleanValueInPrefrences(mContext, "fingerTransSetting", false);
            fingerPrintErrorMesg = Util.getStringResourceByName(mContext, R.string.device_doesnot_have_fingerprint_scanner);
            ll_finger.setVisibility(View.GONE);
            ll_fingertrans.setVisibility(View.GONE);
            view_finger.setVisibility(View.GONE);
            view_fingerprint.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hardware present but nothing enrolled: both options are forced off and the rows stay
     * visible, and the R.string.no text acts as the marker that onClick compares against to offer
     * the settings dialog instead of a toast.
     */
    public void onNoFingerPrintRegistered() {
        try {
            chk_finger.setChecked(false);
            chk_fingertrans.setChecked(false);
            Util.saveBooleanValueInPrefrences(mContext, "fingerSetting", false);
            Util.saveBooleanValueInPrefrences(mContext, "fingerTransSetting", false);
            fingerPrintErrorMesg = Util.getStringResourceByName(mContext, R.string.no);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pre-API 23: same handling as missing hardware, but with the older-version message.
     */
    public void onBelowMarshmallow() {
        try {
            chk_finger.setChecked(false);
            chk_fingertrans.setChecked(false);
            Util.saveBooleanValueInPrefrences(mContext, "fingerSetting", false);
            Util.saveBooleanValueInPrefrences(mContext, "fingerTransSetting", false);
            fingerPrintErrorMesg = Util.getStringResourceByName(mContext, R.string.running_older_version);
            ll_finger.setVisibility(View.GONE);
            ll_fingertrans.setVisibility(View.GONE);
            view_finger.setVisibility(View.GONE);
            view_fingerprint.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the callback dialog after a successful fingerprint match; dismissDialog tolerates a
     * null callback.
     */
    public void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject) {
        dismissDialog(alertDialogCallback);
    }

    public void onAuthFailed(int errorCode, String errorMessage) {

    }

    /**
     * Runs after init and on every return from a launched screen. It reloads the decrypted
     * transaction PIN, picks the row label (change or setup) from whether one exists, and
     * refreshes both flags and checkboxes, which is how changes made by the enrolment, PIN and
     * settings screens appear here.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            sixPin = Util.getDecryptValuePreferences(mContext, "sixPin");
            if (sixPin != null && !TextUtils.isEmpty(sixPin)) {
                tv_securepin.setText(Util.getStringResourceByName(mContext, R.string.chan_trans_pin));
            } else {
                tv_securepin.setText(Util.getStringResourceByName(mContext, R.string.setup_transaction));
            }

            isFinger = Util.getBooleanValuePreferences(mContext, "fingerSetting");
            chk_finger.setChecked(isFinger);
            isFingerTrans = Util.getBooleanValuePreferences(mContext, "fingerTransSetting");
            chk_fingertrans.setChecked(isFingerTrans);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Uses the same exit animation as the home button in onClick.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
    }
}
