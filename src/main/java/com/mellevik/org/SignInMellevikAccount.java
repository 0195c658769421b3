/*
 * Launch screen that decides where the user goes, based on the stored verify_email preference and
 * on whether a profile exists in the local database. It can send the user to the lock screen, the
 * login screen or email verification, or show its own sign-in and create-account view. onCreate
 * reads intent extras into flags, wires up the view, then dispatches. Lock-screen flows use
 * request code 11, and onActivityResult turns the returned extras into the dashboard, a setup or
 * success screen, a retry, or finishing. The launch flags are carried forward to the dashboard
 * intent.
 */
package com.mellevik.org;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mellevik.org.activity.DashboardActivity;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.fragment.TransPinSuccessActivity;
import com.mellevik.org.fragment.TransactionSetupActivity;
import com.mellevik.org.model.Remittance;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

/**
 * Sign-in Activity, It displays SignIn Page
 */
public class SignInMellevikAccount extends AppCompatActivity implements View.OnClickListener, ExtrasKey {

    private Context mContext;
    private Typeface msemibold;
    /**
     * Read once in onCreate and read again in onActivityResult to pick the follow-up screen. It
     * may be null.
     */
    private String verifyMail;
    /**
     * Each flag becomes true whenever its key is present in the launch extras, whatever the stored
     * value is, and is forwarded to the dashboard.
     */
    private boolean isInvite, isPopup, isTrade, isDecline;
    private Remittance remittance;
    private MellevikDbHelper dbHelper;
    private Typeface mRegular;
    /**
     * Unlike the flags above, these take the boolean value stored in the extra.
     */
    private boolean isFromPopup, isFromInactiveWallet;
    /**
     * Root layout that starts invisible. Only some dispatch branches make it visible in onCreate;
     * onPause hides it, onResume shows it, and onDestroy nulls it.
     */
    private LinearLayout ll_main;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.disableScreenshot(this);
        setContentView(R.layout.activity_singin);
        try {
            mContext = SignInMellevikAccount.this;
            Util.setLocale(this);
            // Both calls must run before the dispatch below, because init assigns dbHelper and
            // ll_main, which later branches use.
            getExtras();
            init();
            // Resets the stored tab index to the first tab.
            Util.saveIntValueInPrefrences(mContext, "tabPos", 0);
            Util.setupMellevikDirectory(mContext);
            verifyMail = Util.getValuePreferences(mContext, "verify_email");

            Util.showLog("verifyMail.. " + (verifyMail != null ? verifyMail : "null"));
            // Each branch needs a non-null value and compares it case-insensitively. When no value
            // matches, the profile check picks the lock screen, otherwise the sign-in page is
            // shown.
            if (verifyMail != null && verifyMail.equalsIgnoreCase("mcreate")) {
                //Accounts has been not yet created
                ll_main.setVisibility(View.VISIBLE);
                startLoginActivity();
            } else if (verifyMail != null && verifyMail.equalsIgnoreCase("changepin")) {
                // A non-empty stored passcode selects lock-screen type 2, otherwise type 0. The
                // result comes back to onActivityResult under request code 11.
                String pin = Util.getValuePreferences(this, "PASSCODE");
                Intent intent = new Intent(mContext, LockScreenActivity.class);
                if (pin != null && !TextUtils.isEmpty(pin)) {
                    intent.putExtra("type", 2);
                } else {
                    intent.putExtra("type", 0);
                }
                intent.putExtra("changePin", true);
                intent.putExtra("attempts", 4);
                startActivityForResult(intent, 11);
            } else if (verifyMail != null && verifyMail.equalsIgnoreCase("logout")) {
                //Logout from the application
                Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
                Util.setLang(mContext);
                startActivity(new Intent(mContext, LoginActivity.class));
                finish();
            } else if (verifyMail != null && verifyMail.equalsIgnoreCase("login")) {
                //Login without logout in the middle
                Intent intent = new Intent(mContext, LoginActivity.class);
                intent.putExtra("password", true);
                startActivity(intent);
                finish();
            } else if (verifyMail != null && verifyMail.equalsIgnoreCase("ptrue")) {
                //Email Verification for forgot password
                Intent intent = new Intent(mContext, EmailActivity.class);
                intent.putExtra("password", true);
                startActivity(intent);
                finish();
            } else if (verifyMail != null && verifyMail.equalsIgnoreCase("signtrue")) {
                //Email Verification for change email
                Intent intent = new Intent(mContext, EmailActivity.class);
                intent.putExtra("signtrue", true);
                startActivity(intent);
                finish();
            } else if (verifyMail != null && verifyMail.equalsIgnoreCase("true")) {
                //Application is waiting to verify the email Address
                startActivity(new Intent(mContext, EmailActivity.class));
                finish();
            } else if (verifyMail != null && verifyMail.equalsIgnoreCase("create")) {
                //User has started account creation and go backed to this page because of otp error
                ll_main.setVisibility(View.VISIBLE);
                // The email, FCM token and SMS key are saved before all preferences are cleared,
                // then written back so that only they survive. The email is restored under the key
                // "bemail", not "email".
                String bemail = Util.getValuePreferences(mContext, "email");
                String fcmToken = Util.getValuePreferences(mContext, "fcmToken");
                String smsKey = Util.getValuePreferences(mContext, "sms_key");
                Util.clearSharedPrefrences(mContext);
                // The SMS key is written back even when it is null or empty, while the two values
                // below are restored only if non-empty.
                Util.saveValueInPrefrences(mContext, "sms_key", smsKey);
                if (bemail != null && !TextUtils.isEmpty(bemail)) {
                    Util.saveValueInPrefrences(mContext, "bemail", bemail);
                }
                if (fcmToken != null && !TextUtils.isEmpty(fcmToken)) {
                    Util.saveValueInPrefrences(mContext, "fcmToken", fcmToken);
                }
                // Marks account creation as pending, so the next launch takes the mcreate branch.
                Util.saveValueInPrefrences(mContext, "verify_email", "mcreate");
                startLoginActivity();
            } else if (verifyMail != null && verifyMail.equalsIgnoreCase("twofa")) {
                //Application is waiting/expired to verify the Login OTP of 2FA
                startActivity(new Intent(mContext, LoginActivity.class));
                finish();
            } else if (dbHelper.isProfileExists()) {
                //Show Pin activity
                startLockActivity();
            } else {
                //Show sign-in page
                ll_main.setVisibility(View.VISIBLE);
                // Same wipe-and-restore as the create branch, but verify_email is not written
                // afterwards.
                String bemail = Util.getValuePreferences(mContext, "email");
                String fcmToken = Util.getValuePreferences(mContext, "fcmToken");
                String smsKey = Util.getValuePreferences(mContext, "sms_key");
                Util.clearSharedPrefrences(mContext);
                Util.saveValueInPrefrences(mContext, "sms_key", smsKey);
                if (bemail != null && !TextUtils.isEmpty(bemail)) {
                    Util.saveValueInPrefrences(mContext, "bemail", bemail);
                }
                if (fcmToken != null && !TextUtils.isEmpty(fcmToken)) {
                    Util.saveValueInPrefrences(mContext, "fcmToken", fcmToken);
                }
                startLoginActivity();
            }
            // The shortcut update runs on a background thread, and only when the "shortcut"
            // preference is true.
            new Thread(() -> {
                if (Util.getBooleanValuePreferences(mContext, "shortcut")) {
                    Util.updateShorcut(mContext);
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies launch-intent extras into fields. If the bundle is missing, every flag stays false
     * and remittance stays null.
     */
    private void getExtras() {
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                extras.containsKey("pfail");
                if (extras.containsKey("isInvite")) {
                    isInvite = true;
                }
                if (extras.containsKey("isPopup")) {
                    isPopup = true;
                }
                if (extras.containsKey("isTrade")) {
                    isTrade = true;
                }
                if (extras.containsKey("remittance")) {
                    // Read as a Parcelable and passed on unchanged to the dashboard intent.
                    remittance = extras.getParcelable("remittance");
                }
                if (extras.containsKey("isDecline")) {
                    isDecline = true;
                }
                if (extras.containsKey("isFromPopup")) {
                    isFromPopup = extras.getBoolean("isFromPopup");
                }
                if (extras.containsKey("isFromInactiveWallet")) {
                    isFromInactiveWallet = extras.getBoolean("isFromInactiveWallet");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startLoginActivity() {
    }

    /**
     * Sets the "widget" preference, then opens the lock screen in lock mode with an attempts value
     * of 4. It uses type 4 if a passcode is stored, type 0 if not. The result is expected under
     * request code 11. onActivityResult calls this again when the lock screen returns both
     * internet and retry.
     */
    private void startLockActivity() {
        try {
            Util.saveBooleanValueInPrefrences(mContext, "widget", true);
            String passcode = Util.getValuePreferences(this, "PASSCODE");
            Intent intent = new Intent(mContext, LockScreenActivity.class);
            if (passcode != null && !TextUtils.isEmpty(passcode)) {
                intent.putExtra("type", 4);
            } else {
                intent.putExtra("type", 0);
            }
            intent.putExtra("isLock", true);
            intent.putExtra("attempts", 4);
            startActivityForResult(intent, 11);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the fonts, takes the shared database helper and wires both buttons to onClick. The
     * main layout is set invisible so nothing shows before onCreate picks a screen.
     */
    private void init() {
        try {
            msemibold = Util.getSemiBold(mContext);
            mRegular = Util.getRegular(mContext);
            dbHelper = MellevikApplication.getDBInstance();

            //main view
            ll_main = (LinearLayout) findViewById(R.id.ll_main);
            ll_main.setVisibility(View.INVISIBLE);


            //create account button
            Button btn_newaccount = (Button) findViewById(R.id.btn_newaccount);
            btn_newaccount.setOnClickListener(this);
            btn_newaccount.setTypeface(msemibold);

            //sign in button
            TextView tv_signin = (TextView) findViewById(R.id.tv_signin);
            tv_signin.setTypeface(msemibold);
            //app description
            TextView tv_description = (TextView) findViewById(R.id.multi_crypto);
            tv_description.setTypeface(mRegular);
            tv_signin.setOnClickListener(this);

            // When the isTablet resource is true, the "device" preference is set; nothing here
            // ever sets it back to false.
            boolean isTablet = getResources().getBoolean(R.bool.isTablet);
            if (isTablet) {
                Util.saveBooleanValueInPrefrences(mContext, "device", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Create-account keeps this activity on the back stack. Sign-in clears the task, starts
        // login in a new one and then finishes this activity.
        int id = v.getId();
        if (id == R.id.btn_newaccount) {
            startActivity(new Intent(mContext, CreateAccount.class));
        } else if (id == R.id.tv_signin) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Util.showLog("onActivityResult");
        // Extras returned by the lock screen are checked in this order: forgotpin, isBackClick,
        // then the verify_email value and isChangePin. If none applies, the dashboard opens. Every
        // success branch finishes this activity.
        if (requestCode == 11 && resultCode == RESULT_OK) {
            if (data != null && data.hasExtra("forgotpin")) {
                //Email Forgot ,Email Verification
                Util.saveValueInPrefrences(mContext, "PASSCODE", null);
                Util.saveValueInPrefrences(mContext, "verify_email", "true");
                startActivity(new Intent(mContext, EmailActivity.class));
                finish();
            } else if (data != null && data.hasExtra("isBackClick")) {
                //Activity Finished
                finish();
            } else {
                // A verify_email value of "finger" takes precedence over the isChangePin extra.
                if (verifyMail != null && verifyMail.equalsIgnoreCase("finger")) {
                    //Forgot pattern,Fingerprint setup guide
                    Intent intent = new Intent(mContext, TransactionSetupActivity.class);
                    startActivity(intent);
                } else if (data != null && data.hasExtra("isChangePin")) {
                    //PIN changed
                    Intent intent = new Intent(mContext, TransPinSuccessActivity.class);
                    intent.putExtra("isChangePin", true);
                    startActivity(intent);
                } else {
                    //profile fetched
                    Util.showLog("onActivityResult profile");
                    // Carries the flags and the optional remittance read in getExtras on to the
                    // dashboard.
                    Intent intent = new Intent(mContext, DashboardActivity.class);
                    intent.putExtra("getProfile", true);
                    intent.putExtra("isInvite", isInvite);
                    intent.putExtra("isPopup", isPopup);
                    intent.putExtra("isTrade", isTrade);
                    intent.putExtra("isDecline", isDecline);
                    intent.putExtra("isFromPopup", isFromPopup);
                    intent.putExtra("isFromInactiveWallet", isFromInactiveWallet);
                    if (remittance != null) {
                        intent.putExtra("remittance", remittance);
                    }
                    startActivity(intent);
                }
                finish();
            }
        } else if (requestCode == 11 && resultCode == RESULT_CANCELED) {
            // The profile name is read up front but only used once none of the specific extras has
            // matched.
            String name = dbHelper.getProfileColumn("name");
            // Cancelled results are checked in this order: internet, fail, pfail, imeiMatch. If
            // none is present, a non-empty profile name decides between finishing quietly and
            // showing the failure toast.
            if (data != null && data.hasExtra("internet")) {
                // With retry, the lock screen reopens through startLockActivity; without it, the
                // activity closes.
                if (data.hasExtra("retry")) {
                    startLockActivity();
                } else {
                    //Internet issue
                    finish();
                }
            } else if (data != null && data.hasExtra("fail")) {
                //Pin Authentication Failed
            } else if (data != null && data.hasExtra("pfail")) {
                //Need to enter password
                Intent intent = new Intent(mContext, LockScreenActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("changePin", true);
                intent.putExtra("attempts", 4);
                startActivityForResult(intent, 11);
            } else if (data != null && data.hasExtra("imeiMatch")) {
                Util.showToast(mContext, getString(R.string.active_inanotherdevice));
                finish();
            } else if (name != null && !TextUtils.isEmpty(name)) {
                // With a stored name, a sorry extra shows a toast, a "finger" verify_email opens
                // the setup guide, and in both cases the activity then finishes.
                if (data != null && data.hasExtra("sorry")) {
                    Util.showToast(mContext, getString(R.string.sorryunabletologin));
                } else if (verifyMail != null && verifyMail.equalsIgnoreCase("finger")) {
                    //Forgot pattern,Fingerprint setup guide
                    Intent intent = new Intent(mContext, TransactionSetupActivity.class);
                    startActivity(intent);
                }
                finish();
            } else {
                //Pin Authentication Failed
                Util.showToast(mContext, getString(R.string.sorryunabletologin));
                finish();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            //release the view reference
            ll_main = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // Hides the main layout while paused.
        super.onPause();
        try {
            // The null check covers ll_main never being assigned when init threw, and also covers
            // the reference cleared in onDestroy.
            if (ll_main != null) {
                ll_main.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The layout becomes visible on every resume, including after returning from the lock
            // screen, even in branches that never showed it in onCreate.
            if (ll_main != null) {
                ll_main.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
