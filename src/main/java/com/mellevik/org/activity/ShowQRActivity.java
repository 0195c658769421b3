/*
 * Shows the signed-in user's stored address and its QR image, and lets the user copy the address
 * or share the QR image together with the address text. On creation it checks a stored "isProfile"
 * flag and reads the profile from the app database; if either is missing, the user is sent to
 * sign-in in a fresh task. Sharing first makes sure storage permissions are granted. It then
 * either reuses a cached copy of the image under the app directory's "Profile/.nomedia" folder or
 * downloads it on a background task, and hands the file to a share chooser through a FileProvider
 * URI. The download task and the progress dialog are kept in fields so that onDestroy can cancel
 * and dismiss them.
 */
package com.mellevik.org.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mellevik.org.MellevikApplication;
import com.mellevik.org.R;
import com.mellevik.org.SignInMellevikAccount;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.model.Profile;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideApp;

import java.io.File;

public class ShowQRActivity extends AppCompatActivity implements View.OnClickListener, ExtrasKey {

    private Context mContext;

    private ImageView iv_qrcode;
    private TextView tv_evraddress;

    private String qrCode;
    private String evrAddress;
    private TransparentProgressDialog progressDialog;
    private Dialog dialog;
    private Typeface msemibold,mRegular;

    private DownloadFiletoShare downloadFiletoShare;

    private static final int REQUEST_GALLERY_PERMISSION = 5;
    private static String[] PERMISSIONS_GALLERY = {Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Window features must be requested before any content is set, so this call runs ahead
            // of setContentView.
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_qrcode);
            // A ColorDrawable with color 0 is fully transparent, so the layout is drawn over
            // whatever lies behind the activity.
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
            // init and every helper below read mContext, so it must be set before init runs.
            mContext = this;
            init();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void init(){
        try {
            msemibold = Util.getSemiBold(mContext);
            mRegular = Util.getRegular(mContext);
            tv_evraddress = findViewById(R.id.tv_qraddress_code);
            tv_evraddress.setTypeface(mRegular);
            iv_qrcode = findViewById(R.id.iv_barcode);

            findViewById(R.id.iv_close).setOnClickListener(this);
            TextView tv_copy = findViewById(R.id.tv_copy);
            tv_copy.setOnClickListener(this);
            tv_copy.setTypeface(msemibold);
            TextView tv_share = findViewById(R.id.tv_share);
            tv_share.setOnClickListener(this);
            tv_share.setTypeface(msemibold);

            displayProfile();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void displayProfile(){
        try {
            // If the flag is false or the database returns no profile, this screen cannot show
            // anything. NEW_TASK together with CLEAR_TASK wipes the current task, so this screen
            // is not left underneath the sign-in screen.
            if(Util.getBooleanValuePreferences(ShowQRActivity.this, "isProfile")) {
                Profile profile = MellevikApplication.getDBInstance().getEVRAddress();
                if (profile != null) {

                    // evrAddress keeps the profile value even when it is empty, and the copy and
                    // share actions read this field.
                    evrAddress = profile.getEthAddress();
                    if (evrAddress != null && !TextUtils.isEmpty(evrAddress)) {
                        tv_evraddress.setText(evrAddress);
                    }

                    qrCode = profile.getQrCode();
                    if (qrCode != null && !TextUtils.isEmpty(qrCode)) {
                        // The QR URL is decoded to a 200x200 bitmap. Memory caching is skipped
                        // while disk caching is left to Glide, and the error drawable is shown if
                        // loading fails.
                        GlideApp.with(mContext)
                                .asBitmap()
                                .load(qrCode)
                                .override(200,200)
                                .error(R.drawable.image_error)
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                .skipMemoryCache(true)
                                .into(iv_qrcode);
                    }

                } else {
                    Intent intent = new Intent(mContext, SignInMellevikAccount.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mContext.startActivity(intent);
                }
            } else {
                Intent intent = new Intent(mContext, SignInMellevikAccount.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mContext.startActivity(intent);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_copy:
                // The toast appears only when copyToClipboard reports success.
                if(Util.copyToClipboard(mContext,evrAddress)){
                Util.customToast(mContext,Util.getStringResourceByName(mContext,R.string.copied_clipboard));
                }
                break;
            case R.id.tv_share:
                showShare();
                break;
            case R.id.iv_close:
                finish();
                break;
        }
    }

    private void showShare(){
        try{
            // A true result means a permission request has just been launched, so nothing is
            // shared now; the user taps share again after granting.
            if(!requestGallery()){
            // The file name is the text after the last slash, so ".../qr/abc.png" gives "abc.png".
            // A URL ending in "/" gives an empty name and the unable-to-share toast, while a URL
            // with no slash gives the whole string because -1 + 1 = 0.
            String fileName = qrCode.substring(qrCode.lastIndexOf("/") + 1, qrCode.length());
            if(!TextUtils.isEmpty(fileName)){
                String everuspath = Util.getValuePreferences(mContext, "everusdirectorypath");
                // The preference is read again below, after setup has had a chance to fill it.
                if(everuspath == null || TextUtils.isEmpty(everuspath)){
                    Util.setupMellevikDirectory(mContext);
                }
                File profileDir = new File(Util.getValuePreferences(mContext, "everusdirectorypath")+
                        "/Profile/.nomedia/" + fileName);
                // A copy downloaded earlier is shared at once, with no network needed.
                if(profileDir.exists()){
                    shareIntent(profileDir,evrAddress);
                } else {
                    if (Util.isNetworkAvailable(mContext)) {
                        startAsyncTask(qrCode, evrAddress, profileDir);
                    } else {
                        Util.showToast(mContext, Util.getStringResourceByName(mContext, R.string.nointernet));
                    }
                    }
            }
            else {
                Util.showToast(mContext,Util.getStringResourceByName(mContext, R.string.unabletoshare));
                }
            } }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void dismissDialog(){
        try {
            // The field is set to null after dismissing, so repeated calls do nothing.
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    // Returns true when the storage permissions still have to be requested.
    private boolean requestGallery() {
        // Both permissions must be granted; if either is missing, both are requested together
        // under request code 5.
        int readpermission = ContextCompat.checkSelfPermission(ShowQRActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writepermission = ContextCompat.checkSelfPermission(ShowQRActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (readpermission != PackageManager.PERMISSION_GRANTED || writepermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(ShowQRActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(ShowQRActivity.this, PERMISSIONS_GALLERY, REQUEST_GALLERY_PERMISSION);
            } else {
                ActivityCompat.requestPermissions(ShowQRActivity.this, PERMISSIONS_GALLERY, REQUEST_GALLERY_PERMISSION);
            }
            return true;
        }
        return false;
    }

    private void shareIntent(File profileDir, String address){
        try {
            // The share text contains the address twice, once in the request sentence and once
            // after the second label.
            String quote = Util.getStringResourceByName(mContext, R.string.plz_send_evr_addre) + " " + address +".\n\n"+
            Util.getStringResourceByName(mContext, R.string.evr) + address;
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("image/*");
            // The authority is the package name plus ".provider", and it must match a provider
            // declared for the app for getUriForFile to resolve the file.
            i.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", profileDir));
            i.putExtra(Intent.EXTRA_TEXT, quote);
            // Without this grant, the receiving app could not open the content URI.
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(i, getString(R.string.shareqr_codeto)));
        } catch (ActivityNotFoundException activityNotFoundException) {
            activityNotFoundException.printStackTrace();
            Util.showToast(mContext,Util.getStringResourceByName(mContext,R.string.unabletoshare));
        }
    }

    /**
     * The URL, address and target file are captured when the task is created. onPreExecute and
     * onPostExecute run on the UI thread, while doInBackground runs on a worker thread.
     */
    public class DownloadFiletoShare extends AsyncTask<String, String, String> {

        private String url;
        private String ethAddress;
        private File file;

        private DownloadFiletoShare(String url, String ethAddress, File file) {
            this.url = url;
            this.ethAddress = ethAddress;
            this.file = file;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(Util.getStringResourceByName(mContext, R.string.downloading));
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Download errors are only logged here; onPostExecute judges success by whether
                // the file exists.
                Util.downloadFile(url, file.getPath(), "image/*", mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            dismissProgress();
            // A failed or partial download that leaves no file ends with the unable-to-share toast
            // instead of the chooser.
            if (file != null && file.exists()) {
                shareIntent(file, ethAddress);
            } else {
                Util.showToast(mContext, Util.getStringResourceByName(mContext, R.string.unabletoshare));
            }
        }
    }

    private void startAsyncTask(String url, String ethAddress, File file) {
        // An AsyncTask can be executed only once, so a finished task is dropped and replaced. A
        // running task is kept and not started again, so tapping share during a download does not
        // start a second one.
        if (downloadFiletoShare != null && downloadFiletoShare.getStatus() == AsyncTask.Status.FINISHED) {
            downloadFiletoShare.cancel(true);
            downloadFiletoShare = null;
        }
        if (downloadFiletoShare == null) {
            downloadFiletoShare = new DownloadFiletoShare(url, ethAddress, file);
        }
        if (downloadFiletoShare != null && downloadFiletoShare.getStatus() != AsyncTask.Status.RUNNING) {
            // THREAD_POOL_EXECUTOR lets the task run in parallel instead of on the serial default
            // executor.
            downloadFiletoShare.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void stopAsyncTask() {
        if (downloadFiletoShare != null) {
            // cancel(true) interrupts the worker, and AsyncTask then calls onCancelled instead of
            // onPostExecute, so no chooser opens after the activity is gone.
            downloadFiletoShare.cancel(true);
            downloadFiletoShare = null;
        }
    }

    private void showProgress(String message) {
        // Any earlier dialog is dismissed first, so only one dialog is ever tracked in
        // progressDialog.
        dismissProgress();
        progressDialog = new TransparentProgressDialog(mContext, message, true);
        progressDialog.show();
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The task is stopped before the progress dialog is dismissed, so its callbacks cannot
            // reopen a dialog for a destroyed activity.
            stopAsyncTask();
            dismissDialog();
            dismissProgress();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
