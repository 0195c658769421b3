/*
 * Runs a fingerprint enrolment screen. On Android M and later it gets a FingerPrintAuthHelper that
 * calls back into this activity, and onCreate starts a scan at once. onPause and onDestroy stop
 * the scan, and onResume restarts it until a finger is recognised. Setup-error callbacks store a
 * message that the enable button later shows as a toast or turns into a settings dialog. The
 * success callback sets a flag that lets the OK button pass the launch extras on to
 * TransPinSuccessActivity. The success and setup-error callbacks write the "fingerTransSetting"
 * preference: true on success, false on any problem.
 */
package com.mellevik.org.fingerprint;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mellevik.org.R;
import com.mellevik.org.dialog.AlertDialogCallback;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.fragment.TransPinSuccessActivity;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.model.PkgProduct;
import com.mellevik.org.model.Transaction;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

public class SixdigitFingerActivity extends AppCompatActivity implements View.OnClickListener, FingerPrintAuthCallback, ExtrasKey {
    private TextView tv_fingerprint, tv_fingerprintDesc, tv_enableFingerPrint, tv_willdoLater;
    private ImageView iv_finger;
    private TextView tv_ok;
    private TextView tv_mesg;

    private Typeface mmedium, mRegular, msemibold;
    private Context mContext;
    private AlertDialogCallback alertDialogCallback;
    private TransparentProgressDialog dialog;
    /**
     * isFinger marks scanning mode, and the auth callbacks ignore results while it is false.
     * isFingerSucess is set only by onAuthSuccess and decides whether OK forwards or just closes.
     */
    private boolean isSixdigit, isFingerSucess, isFinger, isFromSettings;
    private FingerPrintAuthHelper mFingerPrintAuthHelper;
    /**
     * fingerPrintErrorMesg stays null unless a setup-error callback reports a problem. onClick
     * compares it with the R.string.no text to choose between the settings dialog and a toast.
     */
    private String fingerPrintErrorMesg, name, email, subscribeType;
    private boolean isHome;

    private Transaction transaction;
    private PkgProduct pkgProduct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.disableScreenshot(this);
        setContentView(R.layout.activity_fingerprint);

        // getExtras must run before init, because init picks its texts from isSixdigit.
        try {
            mContext = SixdigitFingerActivity.this;
            getExtras();
            init();
            // Below Android M no helper is created, so mFingerPrintAuthHelper stays null, and each
            // later use of it is guarded by a null check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mFingerPrintAuthHelper = FingerPrintAuthHelper.getHelper(this, this);
            }

            // Enters scanning mode straight away, replacing the description init chose with
            // setup_finger and swapping the enable button for OK. These are the same steps the
            // enable button performs on click.
            isFinger = true;
            iv_finger.setImageResource(R.drawable.green_fingerprint);
            tv_fingerprintDesc.setText(Html.fromHtml(getString(R.string.setup_finger)));
            tv_enableFingerPrint.setVisibility(View.GONE);
            tv_ok.setVisibility(View.VISIBLE);
            try {
                if (mFingerPrintAuthHelper != null) {
                    mFingerPrintAuthHelper.startAuth();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The scan stopped in onPause starts again here while the screen still awaits a finger.
            if (isFinger && !isFingerSucess && mFingerPrintAuthHelper != null && !mFingerPrintAuthHelper.isScanning()) {
                mFingerPrintAuthHelper.startAuth();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (mFingerPrintAuthHelper != null && mFingerPrintAuthHelper.isScanning()) {
                mFingerPrintAuthHelper.stopAuth();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A key is read only when present, so a missing key leaves its field at the default: false for
     * the flags and null for the Transaction, PkgProduct and strings.
     */
    private void getExtras() {
        try {
            Bundle b = getIntent().getExtras();
            if (b != null) {

                if (b.containsKey("isSettings"))
                    isFromSettings = b.getBoolean("isSettings", false);
                if (b.containsKey("sixdigit"))
                    isSixdigit = b.getBoolean("sixdigit");

                if (b.containsKey("sendAddress"))
                    transaction = (Transaction) b.getParcelable("sendAddress");
                if (b.containsKey("isHome"))
                    isHome = b.getBoolean("isHome");
                if (b.containsKey("pkgProduct"))
                    pkgProduct = (PkgProduct) b.getParcelable("pkgProduct");
                if (b.containsKey("name"))
                    name = b.getString("name");
                if (b.containsKey("email"))
                    email = b.getString("email");
                if (b.containsKey("subscribeType"))
                    subscribeType = b.getString("subscribeType");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        try {
            msemibold = Util.getSemiBold(mContext);
            mRegular = Util.getRegular(mContext);
            mmedium = Util.getMedium(mContext);

            fingerPrintErrorMesg = null;
            tv_fingerprint = findViewById(R.id.tv_fingerprint);
            tv_fingerprint.setTypeface(mRegular);
            tv_fingerprintDesc = findViewById(R.id.tv_fingerprintDesc);
            tv_fingerprintDesc.setTypeface(mRegular);
            tv_enableFingerPrint = findViewById(R.id.tv_enableFingerPrint);
            tv_enableFingerPrint.setTypeface(msemibold);
            tv_enableFingerPrint.setOnClickListener(this);
            tv_willdoLater = findViewById(R.id.tv_willdoLater);
            tv_willdoLater.setTypeface(mRegular);
            tv_willdoLater.setOnClickListener(this);
            iv_finger = findViewById(R.id.iv_finger);
            tv_ok = findViewById(R.id.tv_ok);
            tv_ok.setTypeface(msemibold);
            tv_ok.setOnClickListener(this);
            tv_mesg = findViewById(R.id.tv_mesg);
            tv_mesg.setTypeface(mRegular);
            tv_fingerprintDesc.setTextColor(getResources().getColor(R.color.mellevik_end_color));
            // Outside the six-digit flow the setup prompt and a green would_you message are shown.
            // Otherwise the later button is hidden with INVISIBLE, which keeps its layout space.
            if (!isSixdigit) {
                iv_finger.setImageResource(R.drawable.green_fingerprint);
                tv_enableFingerPrint.setText(Util.getStringResourceByName(mContext, R.string.setup));
                tv_fingerprintDesc.setText(Html.fromHtml(getString(R.string.six_digit_setup)));
                tv_mesg.setText(getString(R.string.would_you));
                tv_mesg.setTextColor(getResources().getColor(R.color.parrot_green));
            } else {
                tv_willdoLater.setVisibility(View.INVISIBLE);
                tv_fingerprintDesc.setText(Html.fromHtml(getString(R.string.finger_auth)));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_enableFingerPrint:
                try {
                    // A non-null message means a setup-error callback fired, so the button
                    // explains the problem instead of starting a scan.
                    if (fingerPrintErrorMesg != null && !TextUtils.isEmpty(fingerPrintErrorMesg)) {
                        // This branch is taken only when the R.string.no text set in
                        // onNoFingerPrintRegistered is the message, in any language.
                        if (fingerPrintErrorMesg.equalsIgnoreCase(Util.getStringResourceByName(mContext, R.string.no))) {
                            showFingerPrintDialog();
                        } else {
                            Util.showToast(mContext, fingerPrintErrorMesg);
                        }
                    } else {
                        // No error was reported, so this enters scanning mode as onCreate does and
                        // starts the helper when one exists.
                        isFinger = true;
                        iv_finger.setImageResource(R.drawable.green_fingerprint);
                        tv_fingerprintDesc.setText(Html.fromHtml(getString(R.string.setup_finger)));
                        tv_enableFingerPrint.setVisibility(View.GONE);
                        tv_ok.setVisibility(View.VISIBLE);
                        try {
                            if (mFingerPrintAuthHelper != null) {
                                mFingerPrintAuthHelper.startAuth();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_willdoLater:
                this.finish();
                break;
            case R.id.tv_ok:
                // Only a recognised finger forwards to TransPinSuccessActivity, passing on the
                // values read in getExtras, including defaults for keys that were absent.
                if (isFingerSucess) {
                    Intent intent = new Intent(mContext, TransPinSuccessActivity.class);
                    intent.putExtra("isSettings", isFromSettings);
                    intent.putExtra("sixdigit", isSixdigit);
                    // The two parcelables are added only when present, while the three strings are
                    // added even when null.
                    if (transaction != null) {
                        intent.putExtra("sendAddress", transaction);
                    }
                    if (pkgProduct != null) {
                        intent.putExtra("pkgProduct", pkgProduct);
                    }
                    intent.putExtra("name", name);
                    intent.putExtra("email", email);
                    intent.putExtra("subscribeType", subscribeType);
                    intent.putExtra("isHome", isHome);
                    startActivity(intent);
                }
                // finish runs whether or not the forward happened, so OK always closes this
                // screen.
                SixdigitFingerActivity.this.finish();
                break;
        }
    }

    private void showFingerPrintDialog() {
        try {
            // Any earlier dialog is closed first, so repeated taps do not stack dialogs.
            dismissAlertDialog(alertDialogCallback);
            // The dialog shows the nofinger message with cancel and yes_set labels. Failure only
            // closes it; success also clears the preference and calls
            // FingerPrintUtils.openSecuritySettings.
            alertDialogCallback = new AlertDialogCallback(mContext, null, getString(R.string.nofinger), null, Util.getStringResourceByName(mContext, R.string.cancell), Util.getStringResourceByName(mContext, R.string.yes_set), true, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onFailure() {
                    dismissAlertDialog(alertDialogCallback);
                }

                @Override
                public void onSuccess(String success) {
                    dismissAlertDialog(alertDialogCallback);
                    Util.saveBooleanValueInPrefrences(mContext, "fingerTransSetting", false);
                    FingerPrintUtils.openSecuritySettings(mContext);

                }
            });
            alertDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter shadows the field of the same name; only the passed dialog is closed, and the
     * field keeps its reference.
     */
    private void dismissAlertDialog(AlertDialogCallback alertDialogCallback) {
        if (alertDialogCallback != null) {
            if (alertDialogCallback.isShowing()) {
                alertDialogCallback.dismiss();
            }
        }
    }

    /**
     * Any current progress dialog is closed first, so the field tracks only the one shown here.
     */
    private void showProgress(String msg) {
        dismissProgress();
        dialog = new TransparentProgressDialog(mContext, msg, true);
        dialog.show();
    }

    private void dismissProgress() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Clearing the reference lets showProgress and onStop treat null as "no dialog".
            dialog = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Both dialogs are closed once the activity is no longer visible.
        dismissProgress();
        dismissAlertDialog(alertDialogCallback);
    }

    @Override
    public void onNoFingerPrintHardwareFound() {
        // Each setup-error callback clears the preference and stores a message for the enable
        // button. This text and the older-version one end up as a toast.
        Util.saveBooleanValueInPrefrences(mContext, "fingerTransSetting", false);
        fingerPrintErrorMesg = Util.getStringResourceByName(mContext, R.string.device_doesnot_have_fingerprint_scanner);
    }

    @Override
    public void onNoFingerPrintRegistered() {
        Util.saveBooleanValueInPrefrences(mContext, "fingerTransSetting", false);
        // This R.string.no text is the value onClick recognises to offer the settings dialog
        // instead of a toast.
        fingerPrintErrorMesg = Util.getStringResourceByName(mContext, R.string.no);
    }

    @Override
    public void onBelowMarshmallow() {
        Util.saveBooleanValueInPrefrences(mContext, "fingerTransSetting", false);
        fingerPrintErrorMesg = Util.getStringResourceByName(mContext, R.string.running_older_version);
    }

    @Override
    public void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject) {
        try {
            // onCreate turns scanning mode on at start, so this guard passes unless isFinger is
            // changed elsewhere.
            if (isFinger) {
                isFingerSucess = true;
                iv_finger.setImageResource(R.drawable.green_fingerprint);
                tv_mesg.setText(Util.getStringResourceByName(mContext, R.string.fingerprint_recognised));
                tv_mesg.setVisibility(View.VISIBLE);
                tv_mesg.setTextColor(getResources().getColor(R.color.parrot_green));
                tv_fingerprintDesc.setText(getString(R.string.setup_finger));
                tv_ok.setVisibility(View.VISIBLE);
                tv_willdoLater.setVisibility(View.INVISIBLE);
                // Persists that fingerprint use is enabled; with isFingerSucess now true, OK
                // forwards instead of just closing.
                Util.saveBooleanValueInPrefrences(mContext, "fingerTransSetting", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAuthFailed(int errorCode, String errorMessage) {
        if (isFinger) {
            try {
                iv_finger.setImageResource(R.drawable.red_fingerprint);
                tv_mesg.setVisibility(View.VISIBLE);
                tv_mesg.setTextColor(getResources().getColor(R.color.red_text_Color));
                // The icon and colour turn red for any code. Codes other than these three leave
                // the previous message text in place, and 843 shows the helper's own message
                // verbatim.
                switch (errorCode) {
                    case 566:
                        tv_mesg.setText(Util.getStringResourceByName(mContext, R.string.cannot_initialize_fingerprint));
                        break;
                    case 456:
                        tv_mesg.setText(Util.getStringResourceByName(mContext, R.string.cannnot_recognise_finger));
                        break;

                    case 843:
                        tv_mesg.setText(errorMessage);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Same guard as onPause: stopAuth is called only while a scan is running.
            if (mFingerPrintAuthHelper != null && mFingerPrintAuthHelper.isScanning()) {
                mFingerPrintAuthHelper.stopAuth();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
