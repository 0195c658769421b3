/*
 * Offers to turn on fingerprint unlock and records the choice in the fingerSetting preference. On
 * Android M and later a FingerPrintAuthHelper is created with this activity as its callback. Its
 * no-hardware, no-enrolment and old-version callbacks store a reason in fingerPrintErrorMesg and
 * set the preference to false. Tapping enable then shows that reason, offers the security
 * settings, or starts authentication. A successful scan sets the preference to true and shows OK.
 * Later, OK and the settings dialog's onFailure path all end in startMainScreen, going first
 * through a restore prompt when the isBackup extra is true.
 */
package com.mellevik.org.fingerprint;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mellevik.org.MellevikApplication;
import com.mellevik.org.R;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.dialog.AlertDialogCallback;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.fragment.TransactionSetupActivity;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.model.LoginNotif;
import com.mellevik.org.services.RestoreService;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

public class FingerPrintActivity extends AppCompatActivity implements View.OnClickListener, FingerPrintAuthCallback, ExtrasKey {
    private TextView tv_enableFingerPrint,tv_fingerprintDesc,tv_willdoLater,tv_mesg,tv_ok,tv_fingerprint;
    private ImageView iv_finger;
    private FingerPrintAuthHelper mFingerPrintAuthHelper;
    /**
     * Null while fingerprint use looks possible; otherwise it holds the message explaining why
     * not, set by the helper callbacks below.
     */
    private String fingerPrintErrorMesg;
    /**
     * isFinger becomes true only once the user taps enable, and the auth callbacks ignore results
     * until then.
     */
    private boolean isFromSettings,isFinger;
    private Context mContext;
    private AlertDialogCallback alertDialogCallback;
    private TransparentProgressDialog dialog;
    private MellevikDbHelper dbHelper;

    private Typeface msemibold,mRegular,mmedium;
    private static final int REQUEST_GALLERY_PERMISSION = 5;
    /**
     * Both storage permissions are requested together under REQUEST_GALLERY_PERMISSION.
     */
    private static String[] PERMISSIONS_GALLERY = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,};
    /**
     * Read from the isBackup extra; when true, each exit goes through the restore prompt first.
     */
    private boolean isBackup;

    /**
     * Screenshots are disabled and the layout is set outside the try, so failures there propagate.
     * Extras are read before init so that isFromSettings can hide Later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.disableScreenshot(this);
        setContentView(R.layout.activity_fingerprint);
        try {
            mContext = this;
            getExtras();

            init();

            // Below M no helper is made, so mFingerPrintAuthHelper stays null and the null checks
            // in onClick and onDestroy skip it.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mFingerPrintAuthHelper = FingerPrintAuthHelper.getHelper(this,this);
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        try {
            // When a reason was recorded, the helper is rebuilt on resume, for instance after
            // returning from the security settings opened by showFingerPrintDialog, so a newly
            // enrolled fingerprint is detected. The message is cleared first so that a passing
            // check leaves it null.
            if(fingerPrintErrorMesg!=null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                fingerPrintErrorMesg = null;
                mFingerPrintAuthHelper = FingerPrintAuthHelper.getHelper(this,this);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    private void getExtras(){
        try{
            Bundle extras = getIntent().getExtras();
            if(extras!=null){

                if(extras.containsKey("isBackup")){
                    isBackup = extras.getBoolean("isBackup",false);
                }

                if(extras.containsKey("isSettings")){
                    isFromSettings = extras.getBoolean("isSettings",false);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void init(){
        try {

            msemibold = Util.getSemiBold(mContext);
            mRegular = Util.getRegular(mContext);
            mmedium = Util.getMedium(mContext);
            fingerPrintErrorMesg = null;
            dbHelper = MellevikApplication.getDBInstance();
            tv_fingerprint = findViewById(R.id.tv_fingerprint);

            tv_fingerprintDesc = findViewById(R.id.tv_fingerprintDesc);
            tv_fingerprintDesc.setText(getString(R.string.unlock_finger));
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

            // hide later while comes from settings
            if(isFromSettings)
                tv_willdoLater.setVisibility(View.INVISIBLE);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void startMainScreen(){
        try {

            // From settings, the activity just closes back to its caller. Otherwise
            // TransactionSetupActivity opens and this activity finishes so Back does not return
            // here.
            if(!isFromSettings) {
                Intent mIntent = new Intent(mContext, TransactionSetupActivity.class);
                startActivity(mIntent);
            }
            finish();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_enableFingerPrint:
                try{
                    if(fingerPrintErrorMesg!=null && !TextUtils.isEmpty(fingerPrintErrorMesg)){
                        // The no string is the marker onNoFingerPrintRegistered stores, so it
                        // means no enrolled fingerprint and leads to the settings dialog. Other
                        // reasons are shown as a toast.
                        if(fingerPrintErrorMesg.equalsIgnoreCase(Util.getStringResourceByName(mContext, R.string.no))){
                            showFingerPrintDialog();
                        }else {
                            Util.showToast(mContext,fingerPrintErrorMesg);
                        }
                    }else{
                        // Switches the screen to setup mode and lets the auth callbacks update it
                        // from now on.
                        isFinger = true;
                        tv_enableFingerPrint.setVisibility(View.GONE);
                        tv_fingerprintDesc.setText(getString(R.string.setup_finger));
                        iv_finger.setImageResource(R.drawable.violet_fingerprint);
                        try{
                            if(mFingerPrintAuthHelper!=null){
                                mFingerPrintAuthHelper.startAuth();
                            }

                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;
            // OK appears only after a successful scan, and it stores the setting as true before
            // moving on.
            case R.id.tv_ok:
                displayFingerPrint(true);
                break;

            case R.id.tv_willdoLater:
                if(isBackup) {
                    showBackupAlertDialog();
                }else{
                    startMainScreen();
                }
                break;
        }
    }

    private void showConfirmFingerPrintDialog(){
        try{
            new FingerPrintDialogFrag().show(getSupportFragmentManager(),"dialog");
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void showBackupAlertDialog(){
        try {
            alertDialogCallback = new AlertDialogCallback(mContext, null, getString(R.string.backupfound), null
                    ,getString(R.string.cancell),getString(R.string.yes_set),false,-1,new DialogCallback() {
                @Override
                public void onFailure() {
                    dismissDialog(alertDialogCallback);
                    // The newest login notification is read before the tables are cleared and is
                    // re-inserted afterwards, so declining a restore keeps only that one entry.
                    // Reading it after the delete would lose it.
                    LoginNotif loginNotif = dbHelper.getRecentLoginNotif();
                    dbHelper.deleteLoginNotif();

                    dbHelper.deleteCurrency();
                    dbHelper.deletePriceAlert();
                    Util.showLog("delete history isBackup "+isBackup);
                    if(loginNotif!=null){
                        Util.showLog("loginNotif1");
                        dbHelper.insertLoginNotif(loginNotif);
                    }

                    startMainScreen();
                }

                @Override
                public void onSuccess(String success) {
                    dismissDialog(alertDialogCallback);
                    // Restoring reaches the main screen through startRestore's timer.
                    startRestore();
                }
            });

            alertDialogCallback.show();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Null-safe, and it only dismisses a dialog that is still showing, so both dialog callbacks
     * and onStop can call it.
     */
    private void dismissDialog(AlertDialogCallback dialog){
        if(dialog!=null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    private void showFingerPrintDialog(){
        try{
            alertDialogCallback = new AlertDialogCallback(mContext, null, getString(R.string.nofinger), null
                    ,getString(R.string.cancell),getString(R.string.yes_set),false,R.drawable.icon_error,new DialogCallback() {
                @Override
                public void onFailure() {
                    dismissDialog(alertDialogCallback);
                    if(isBackup) {
                        showBackupAlertDialog();
                    }else{
                        startMainScreen();
                    }
                }

                @Override
                public void onSuccess(String success) {
                    dismissDialog(alertDialogCallback);
                    // The setting is stored as false before leaving for settings. The activity
                    // stays open, and onResume rechecks enrolment when the user returns.
                    Util.saveBooleanValueInPrefrences(mContext,"fingerSetting",false);
                    FingerPrintUtils.openSecuritySettings(mContext);
                }
            });

            alertDialogCallback.show();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Starts RestoreService and shows progress for a fixed time not tied to the service: 20 steps
     * of 5, one every 200 ms, about 4 seconds. After that the dialog closes and the main screen
     * opens on the UI thread.
     */
    private void startRestore(){

        startService(new Intent(this, RestoreService.class));

        showProgress(getString(R.string.restoring));
        new Thread(){
            @Override
            public void run(){
                int i=0;
                while(i < 100){
                    try{
                        sleep(200);
                        i += 5;
                        if (i ==100){
                            runOnUiThread(()-> {
                                dismissProgress();
                                startMainScreen();
                            });
                        }

                    }catch(InterruptedException e){
                        e.printStackTrace();
                        dismissProgress();
                        startMainScreen();
                    }catch(Exception e){
                        e.printStackTrace();
                        dismissProgress();
                        startMainScreen();
                    }
                }
            }
        }.start();
    }

    /**
     * Any earlier progress dialog is closed first, so at most one is held.
     */
    private void showProgress(String text) {
        dismissProgress();
        dialog = new TransparentProgressDialog(mContext, text, true);
        dialog.show();
    }

    private void dismissProgress() {
        if (dialog != null) {
            if(dialog.isShowing())
                dialog.dismiss();
            // Clearing the reference makes repeated calls harmless.
            dialog = null;
        }
    }

    /**
     * Both dialogs are closed when the activity stops, so none stays open against a stopped
     * activity.
     */
    @Override
    protected void onStop() {
        super.onStop();
        dismissProgress();
        dismissDialog(alertDialogCallback);
    }

    /**
     * Returns true when either storage permission is missing and a request was sent, and false
     * when both are already granted.
     */
    private boolean requestGallery() {

        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        int permissionCheck2 = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED || permissionCheck2 != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, PERMISSIONS_GALLERY, REQUEST_GALLERY_PERMISSION);
            } else {
                ActivityCompat.requestPermissions(this, PERMISSIONS_GALLERY, REQUEST_GALLERY_PERMISSION);
            }

            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == REQUEST_GALLERY_PERMISSION) {
            // For the storage request, the result goes to the superclass only when
            // Util.verifyPermissions reports a denial. Other request codes always go to it.
            if (!Util.verifyPermissions(grantResults)) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Each of these three callbacks disables the setting and stores the reason that onClick later
     * shows.
     */
    @Override
    public void onNoFingerPrintHardwareFound() {
        Util.saveBooleanValueInPrefrences(mContext,"fingerSetting",false);
        fingerPrintErrorMesg = Util.getStringResourceByName(mContext,R.string.device_doesnot_have_fingerprint_scanner);
    }

    @Override
    public void onNoFingerPrintRegistered() {
        Util.saveBooleanValueInPrefrences(mContext,"fingerSetting",false);
        fingerPrintErrorMesg = Util.getStringResourceByName(mContext,R.string.no);
    }

    @Override
    public void onBelowMarshmallow() {
        Util.saveBooleanValueInPrefrences(mContext,"fingerSetting",false);
        fingerPrintErrorMesg = Util.getStringResourceByName(mContext,R.string.running_older_version);
    }

    @Override
    public void onAuthSuccess(@Nullable FingerprintManager.CryptoObject cryptoObject) {
        try{
            // Ignored until the user has tapped enable. On success Later is hidden, so the user
            // continues through OK.
            if(isFinger) {
                iv_finger.setImageResource(R.drawable.green_fingerprint);
                tv_mesg.setText(Util.getStringResourceByName(mContext, R.string.fingerprint_recognised));
                tv_mesg.setVisibility(View.VISIBLE);
                tv_mesg.setTextColor(getResources().getColor(R.color.parrot_green));
                tv_fingerprintDesc.setText(getString(R.string.setup_finger));
                tv_ok.setVisibility(View.VISIBLE);
                tv_willdoLater.setVisibility(View.INVISIBLE);
                Util.saveBooleanValueInPrefrences(mContext, "fingerSetting", true);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onAuthFailed(int errorCode, String errorMessage) {
        if(isFinger) {
            try {
                iv_finger.setImageResource(R.drawable.red_fingerprint);

                tv_mesg.setVisibility(View.VISIBLE);
                tv_mesg.setTextColor(getResources().getColor(R.color.red_text_Color));
                // An unknown code keeps the previous message text while still showing the red
                // icon.
                switch (errorCode) {
                    case AuthErrorCodes.NON_RECOVERABLE_ERROR:
                        tv_mesg.setText(getString(R.string.cannot_initialize_fingerprint));
                        break;
                    case AuthErrorCodes.RECOVERABLE_ERROR:
                        tv_mesg.setText(errorMessage);
                        break;

                    case AuthErrorCodes.CANNOT_RECOGNIZE_ERROR:
                        tv_mesg.setText(getString(R.string.cannnot_recognise_finger));
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves the given choice, then continues to the restore prompt or the main screen. Within this
     * class only tv_ok calls it, passing true.
     */
    public void displayFingerPrint(boolean enable){
        try {
            Util.showLog("displayFingerPrint");
            Util.saveBooleanValueInPrefrences(mContext,"fingerSetting",enable);
            if(isBackup) {
                showBackupAlertDialog();
            }else{
                startMainScreen();
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Authentication is stopped when the activity is destroyed. The helper exists only on M and
     * later, hence the null check.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (mFingerPrintAuthHelper != null) {
                mFingerPrintAuthHelper.stopAuth();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
