/*
 * Displays an earnings summary decoded from a JSON string passed in the launching intent, and
 * sends taps to SignInMellevikAccount with one of three boolean extras, to a web page, or into a
 * share flow. onCreate stores the extra in jsonMessage before init binds views and listeners, and
 * init ends by calling parseData, so parsing runs only after every view is bound. The share flow
 * checks storage permissions first; when a request is needed, onRequestPermissionsResult starts
 * the same flow after a grant. Sharing runs ShareImage, which renders ll_share to a PNG through
 * saveLayout, keeps it in the file field, and then hands that file to shareImage.
 */
package com.mellevik.org.psigen;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.mellevik.org.R;
import com.mellevik.org.SignInMellevikAccount;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.utils.DateUtil;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

/**
 * Shows the Psigen earnings summary carried in the "totalEarnings" extra as a JSON string. Three
 * actions hand off to SignInMellevikAccount, and one shares a PNG snapshot of the ll_share layout.
 */
public class PsigenEarningActivity extends AppCompatActivity implements View.OnClickListener, ExtrasKey {

    private Typeface mRegular, msemibold, mmedium;
    private Context mContext;
    private TextView tv_look_more, tv_total_trading, tv_total_trading_bal, tv_total_stake, tv_total_stake_bal;
    private TextView tv_psigen_earnings, tv_risk_free, tv_yes, tv_refer_friends, tv_get_earnings;
    private TextView tv_yes_invite, tv_learn_more;
    private ImageView iv_close;
    /**
     * Referral code read from preferences in init; shareImage uses it in both the message text and
     * the referral link.
     */
    private String userRefCode;
    private TextView tv_psigen_amount, tv_date, tv_join_psigen;
    /**
     * Raw JSON from the totalEarnings extra, written in getExtras and parsed in parseData.
     */
    private String jsonMessage;
    /**
     * At most one progress dialog is held here, because showProgress dismisses the previous one
     * before it creates a new instance.
     */
    private TransparentProgressDialog dialog;
    /**
     * Section whose visibility parseData sets from the user earnings amount.
     */
    private LinearLayout ll_psigen;

    /**
     * Snapshot PNG written by saveLayout and read by shareImage. It stays null until the first
     * save, and the file is deleted again when writing fails.
     */
    private File file;
    /**
     * Request code that onRequestPermissionsResult matches before it resumes sharing.
     */
    private static final int REQUEST_GALLERY_PERMISSION = 5;
    private static String[] PERMISSIONS_GALLERY = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.disableScreenshot(PsigenEarningActivity.this);
        setContentView(R.layout.earnings_dialog);
        try {
            mContext = PsigenEarningActivity.this;
            // getExtras must run before init, because init ends in parseData, which reads
            // jsonMessage.
            getExtras();
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getExtras() {
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.containsKey("totalEarnings"))
                jsonMessage = extras.getString("totalEarnings");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        try {
            // Read once here, so a referral code that changes in preferences later is not seen
            // until this screen is created again.
            userRefCode = Util.getValuePreferences(mContext, "refCode");
            mRegular = Util.getRegular(mContext);
            msemibold = Util.getSemiBold(mContext);
            mmedium = Util.getMedium(mContext);

            tv_psigen_amount = (TextView) findViewById(R.id.tv_psigen_amount);
            tv_psigen_amount.setTypeface(mRegular, Typeface.BOLD);
            tv_date = (TextView) findViewById(R.id.tv_date);
            tv_date.setTypeface(mRegular);

            tv_total_trading = (TextView) findViewById(R.id.tv_total_trading);
            tv_total_trading.setTypeface(mRegular);
            tv_total_trading_bal = (TextView) findViewById(R.id.tv_total_trading_bal);
            tv_total_trading_bal.setTypeface(mRegular);
            tv_total_stake = (TextView) findViewById(R.id.tv_total_stake);
            tv_total_stake.setTypeface(mRegular);
            tv_total_stake_bal = (TextView) findViewById(R.id.tv_total_stake_bal);
            tv_total_stake_bal.setTypeface(mRegular);
            tv_look_more = (TextView) findViewById(R.id.tv_look_more);
            tv_look_more.setTypeface(mRegular);

            tv_join_psigen = (TextView) findViewById(R.id.tv_join_psigen);
            tv_join_psigen.setTypeface(mRegular, Typeface.BOLD);
            tv_risk_free = (TextView) findViewById(R.id.tv_risk_free);
            tv_risk_free.setTypeface(mRegular);

            tv_yes = (TextView) findViewById(R.id.tv_yes);
            tv_yes.setTypeface(mRegular);
            tv_yes.setOnClickListener(this);

            tv_refer_friends = (TextView) findViewById(R.id.tv_refer_friends);
            tv_refer_friends.setTypeface(mRegular, Typeface.BOLD);
            tv_get_earnings = (TextView) findViewById(R.id.tv_get_earnings);
            tv_get_earnings.setTypeface(mRegular);

            tv_yes_invite = (TextView) findViewById(R.id.tv_yes_invite);
            tv_yes_invite.setTypeface(mRegular);
            tv_yes_invite.setOnClickListener(this);

            tv_learn_more = (TextView) findViewById(R.id.tv_learn_more);
            tv_learn_more.setTypeface(mRegular);
            // Builds the label as HTML: the learn_more text, then the psigen_site text in bold,
            // underlined and blue. Html.fromHtml turns these tags into styled spans.
            tv_learn_more.setText(Html.fromHtml(Util.getStringResourceByName(mContext, R.string.learn_more) + " <font color=\"#5D9CEC\"> &nbsp;<b><u>"
                    + Util.getStringResourceByName(mContext, R.string.psigen_site) + "</font></u></b>"));
            tv_learn_more.setOnClickListener(this);

            iv_close = (ImageView) findViewById(R.id.iv_close);
            iv_close.setOnClickListener(this);

            tv_psigen_earnings = (TextView) findViewById(R.id.tv_psigen_earnings);
            tv_psigen_earnings.setTypeface(mRegular);

            ll_psigen = (LinearLayout) findViewById(R.id.ll_psigen);
            // These two containers are not kept in fields; onClick tells them apart by view id.
            findViewById(R.id.ll_trading).setOnClickListener(this);
            findViewById(R.id.ll_share_fb).setOnClickListener(this);

            // Must stay last: parseData writes into the views bound above, and a parse failure
            // finishes the activity.
            parseData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the summary only when ClientCode equals "MELLEVIK", ignoring case. getString throws
     * JSONException for any absent key, so every key read below must be present. Any failure,
     * including a bad number, lands in the catch and closes the screen.
     */
    private void parseData() {
        try {
            JSONObject jsonValues = new JSONObject(jsonMessage);
            // An empty object skips all filling and leaves every label at its layout default.
            if (jsonValues.length() > 0) {
                String clientCode = jsonValues.getString("ClientCode");
                if (clientCode != null && clientCode.equalsIgnoreCase("MELLEVIK")) {
                    // The results of these three reads are discarded.
                    jsonValues.getString("Message");
                    jsonValues.getString("HtmlMessage");
                    jsonValues.getString("PaymentType");
                    String userEarnings = jsonValues.getString("user_earnings");
                    String totalEarnings = jsonValues.getString("total_earnings");
                    String average = jsonValues.getString("average");
                    String earningPerc = jsonValues.getString("earning_perc");
                    String datetime = jsonValues.getString("DateTime");

                    if (userEarnings != null && !TextUtils.isEmpty(userEarnings)) {
                        tv_psigen_amount.setText(userEarnings);
                        // Grouping commas are removed before parsing. For example "1,250.50"
                        // becomes 1250.50, which is above zero, so ll_psigen is hidden; "0.00"
                        // parses to 0.0 and leaves it visible.
                        if (Double.parseDouble(userEarnings.contains(",") ? userEarnings.replaceAll(",", "") : userEarnings) > 0.0)
                            ll_psigen.setVisibility(View.GONE);
                        else
                            ll_psigen.setVisibility(View.VISIBLE);
                    }
                    if (totalEarnings != null)
                        tv_total_trading_bal.setText(totalEarnings);
                    if (average != null)
                        tv_total_stake_bal.setText(average);

                    if (earningPerc != null && !TextUtils.isEmpty(earningPerc)) {
                        // get_earning is a format string whose placeholder receives earningPerc;
                        // the formatted text is then rendered as HTML.
                        String earnings = String.format(Util.getStringResourceByName(mContext, R.string.get_earning), earningPerc);
                        tv_get_earnings.setText(Html.fromHtml(earnings));
                    }
                    if (datetime != null && !TextUtils.isEmpty(datetime)) {
                        String newdate = DateUtil.getEarningfDate(datetime);
                        tv_date.setText(newdate);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // The three sign-in cases differ only in the boolean extra they set (isPopup, isInvite or
        // isTrade). Each then finishes this screen, so Back does not return here.
        switch (view.getId()) {
            case R.id.tv_learn_more:
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://psigen.io"));
                mContext.startActivity(myIntent);
                break;

            case R.id.iv_close:
                finish();
                break;

            case R.id.tv_yes:
                Intent intent = new Intent(mContext, SignInMellevikAccount.class);
                intent.putExtra("isPopup", true);
                startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                finish();
                break;

            case R.id.tv_yes_invite:
                Intent inInvite = new Intent(mContext, SignInMellevikAccount.class);
                inInvite.putExtra("isInvite", true);
                mContext.startActivity(inInvite);
                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                finish();
                break;

            case R.id.ll_trading:
                Intent inTrade = new Intent(mContext, SignInMellevikAccount.class);
                inTrade.putExtra("isTrade", true);
                startActivity(inTrade);
                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                finish();
                break;

            case R.id.ll_share_fb:
                // requestGallery returns true when it had to ask for permission. Sharing then
                // waits for onRequestPermissionsResult instead of starting here.
                if (!requestGallery())
                    new ShareImage(mContext).execute();
                break;
        }
    }

    /**
     * Draws ll_share into a bitmap of its current size and writes it as a PNG into the app
     * directory, keeping the result in the file field. It needs a laid-out view, because a zero
     * width or height makes createBitmap throw; that exception is caught here and file is left
     * unchanged. The only return value is null, so callers read the file field instead.
     */
    private String saveLayout() {
        try {
            View inflatedLayout = findViewById(R.id.ll_share);
            Bitmap b = Bitmap.createBitmap(inflatedLayout.getWidth(),
                    inflatedLayout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            // Fills the canvas with transparent colour, so areas the view does not paint stay
            // see-through in the PNG.
            c.drawColor(getResources().getColor(android.R.color.transparent));
            inflatedLayout.draw(c);
            try {
                try {
                    String mellevikDirectory = Util.getValuePreferences(mContext, "everusdirectorypath");
                    // When no directory path is stored, setupMellevikDirectory is called, and the
                    // preference is read again on the next line to pick up whatever that call
                    // stored.
                    if (mellevikDirectory == null || TextUtils.isEmpty(mellevikDirectory))
                        Util.setupMellevikDirectory(mContext);
                    mellevikDirectory = Util.getValuePreferences(mContext, "everusdirectorypath");

                    // The file name is fixed, so each share replaces the previous snapshot.
                    file = new File(mellevikDirectory + "/Profile/.nomedia/shareEarn.png");
                    if (file.exists()) {
                        file.delete();
                    }

                    // close sits in finally, so the stream is released even when compress or flush
                    // throws.
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        // The quality argument has no effect for PNG, which is lossless.
                        b.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                    } finally {
                        out.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Removing a half-written file makes the exists check in shareImage fail, so
                    // the user sees the unable_share toast instead of a broken image.
                    if (file != null)
                        file.delete();
                }
            } catch (Throwable e) {
                throw e;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shares only when saveLayout left an existing file; otherwise, or on any exception, the
     * unable_share toast is shown.
     */
    private void shareImage() {
        try {
            if (file != null && file.exists()) {
                String refCodeVal = "";
                // With a referral code the link is PIC_URL + "ref_" + code; for example code AB12
                // gives PIC_URL + "ref_AB12". Without a code a fixed site address is used.
                if (userRefCode != null && !TextUtils.isEmpty(userRefCode))
                    refCodeVal = PIC_URL + "ref_" + userRefCode;
                else
                    refCodeVal = "www.psigen.io";

                // The message puts the referral code between two string resources and ends with
                // the link chosen above.
                String appData = getString(R.string.are_youlooking) + userRefCode + getString(R.string.donload_mellevik) + refCodeVal;
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, appData);
                intent.putExtra(Intent.EXTRA_SUBJECT, "PSIGEN EARNINGS");
                // The authority is the package name with ".provider" appended and must match a
                // FileProvider declared for the app. The file must also lie under a path that
                // provider exposes, or getUriForFile throws into the catch below.
                Uri imageUri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", file);
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                intent.setType("image/*");
                // Gives the receiving app temporary read access to the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Share"));
            } else {
                Util.showToast(mContext, Util.getStringResourceByName(mContext, R.string.unable_share));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.showToast(mContext, Util.getStringResourceByName(mContext, R.string.unable_share));
        }
    }

    /**
     * The snapshot is taken in onPreExecute on the UI thread while the progress dialog is up, and
     * the share starts in onPostExecute. doInBackground returns null at once, so the task only
     * orders these two steps.
     */
    public class ShareImage extends AsyncTask<String, Void, String> {

        private Context mContext;

        private ShareImage(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(getString(R.string.pleasewait));
            // Runs here instead of in doInBackground because drawing a view must happen on the UI
            // thread.
            saveLayout();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                return null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String imageid) {
            try {
                dismissProgress();
                // The dialog is dismissed first so it is gone before the share chooser opens.
                shareImage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showProgress(String message) {
        // Dismissing the prior dialog keeps repeated share taps from stacking dialogs.
        dismissProgress();
        dialog = new TransparentProgressDialog(mContext, message, true);
        dialog.show();
    }

    private void dismissProgress() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Reset to null so that a second call does nothing.
            dialog = null;
        }
    }

    /**
     * Returns true after it requests both storage permissions because at least one is denied, and
     * false when both are already granted. Both branches of the rationale check make the same
     * request.
     */
    private boolean requestGallery() {
        int permissionStorage = ContextCompat.checkSelfPermission(PsigenEarningActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionCam = ContextCompat.checkSelfPermission(PsigenEarningActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionStorage == PackageManager.PERMISSION_DENIED || permissionCam == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(PsigenEarningActivity.this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                String[] PERMISSIONS_GALLERY = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(PsigenEarningActivity.this, PERMISSIONS_GALLERY,
                        REQUEST_GALLERY_PERMISSION);
            } else {
                String[] PERMISSIONS_GALLERY = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(PsigenEarningActivity.this, PERMISSIONS_GALLERY,
                        REQUEST_GALLERY_PERMISSION);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_GALLERY_PERMISSION) {
            // When verifyPermissions accepts grantResults, the share starts just as a tap on
            // ll_share_fb would start it; otherwise nothing more happens here.
            if (Util.verifyPermissions(grantResults)) {
                new ShareImage(mContext).execute();
            } else
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
