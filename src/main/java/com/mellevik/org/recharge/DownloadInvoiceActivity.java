/*
 * Shows a recharge receipt built from a Recharge passed in the intent and from the master profile
 * in the database, then lets the user save it as a PDF or share it. onCreate reads the extras,
 * binds the views, fills the profile fields and then the invoice fields, so invoice data can
 * overwrite profile values. The download and share buttons first check storage permissions and
 * remember the chosen action in isPDF, so the permission callback can resume it. createPdf draws
 * the receipt layout into a one-page PDF at targetPdf. The Download task then shows a progress
 * notification that opens that file when tapped.
 */
package com.mellevik.org.recharge;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mellevik.org.R;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.model.Profile;
import com.mellevik.org.utils.DateUtil;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DownloadInvoiceActivity extends AppCompatActivity implements View.OnClickListener, ExtrasKey {

    private LinearLayout ll_pmain, ll_home;
    private Context mContext;
    private TextView tv_title, tv_name, tv_mblno, tv_ordrno, tv_orderdate, tv_rechargeno, tv_amount, tv_operatorDesc, tv_operator;
    private TextView tv_operator_refno, tv_amtpaid, tv_evrpaid, tv_amount_paid, tv_servichge, tv_totalevr, tv_paid,
            tv_transactionreceipt, rechargeno;
    private LinearLayout ll_edit, ll_download;
    /**
     * Requested together by requestGallery; both must already be granted for either button to act
     * without a prompt.
     */
    private static String[] PERMISSIONS_GALLERY = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Request code that onRequestPermissionsResult matches in order to resume the pending save or
     * share.
     */
    private static final int REQUEST_GALLERY_PERMISSION = 5;
    private ImageView iv_barcode;
    private MellevikDbHelper dbHelper;
    private Profile profile;
    private TextView tv_evr_paid, tv_pyment_dtls, tv_opt_refno, tv_service, tv_totl, tv_note, tv_trust, tv_mail,
            tv_declaration, tv_declaration_desc, tv_terms_cond;
    private Bitmap bitmap;
    /**
     * Folder holding saved receipts, created in initView if it does not exist yet.
     */
    private File downloadDir;
    /**
     * Full path of this order's PDF, fixed once in initView and read by createPdf, sharePDF and
     * the Download task.
     */
    private String targetPdf;
    /**
     * True when the share button started the permission request and false for download; read after
     * the permission result arrives.
     */
    private boolean isPDF;
    private TransparentProgressDialog dialog;

    /**
     * Currency label shown beside amounts. It defaults to "EVR", is replaced by the recharge's
     * payment type and then by the currency type when that extra is present.
     */
    private String type = "EVR";
    private Recharge recharge;
    private CurrencyType currencyType;

    private Typeface mmedium;
    private Typeface msemibold;
    private Typeface mRegular;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.disableScreenshot(this);
        setContentView(R.layout.activity_invoice);

        // Any exception during setup is only printed, so the screen keeps whatever was filled
        // before the failure.
        try {
            mContext = this;
            mRegular = Util.getRegular(this);
            Util.setupMellevikDirectory(this);

            getExtras();
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the recharge and currency type parcelables from the intent. When both are present, the
     * currency type decides type because it is read second.
     */
    private void getExtras() {
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.containsKey("recharge")) {
                    recharge = extras.getParcelable("recharge");
                    if (recharge != null) {
                        type = recharge.getPaymentType();
                    }
                }

                if (extras.containsKey("currencyType")) {
                    currencyType = extras.getParcelable("currencyType");
                    if (currencyType != null) {
                        type = currencyType.getType();
                    }
                }
            }

            // Without a recharge there is no receipt to show, so the screen is closed.
            if (recharge == null) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        try {
            msemibold = Util.getSemiBold(mContext);
            mRegular = Util.getRegular(mContext);
            mmedium = Util.getMedium(mContext);

            ll_pmain = findViewById(R.id.ll_pmain);
            ll_edit = findViewById(R.id.ll_edit);
            ll_edit.setVisibility(View.VISIBLE);
            ll_edit.setOnClickListener(this);

            ll_download = findViewById(R.id.ll_download);
            ll_download.setVisibility(View.VISIBLE);
            ll_download.setOnClickListener(this);

            ((ImageView) findViewById(R.id.iv_edit)).setImageResource(R.drawable.share);

            dbHelper = MellevikDbHelper.getInstance(mContext);
            // May be null; displayProfile checks it before reading any field.
            profile = dbHelper.getMasterProfile();

            tv_title = findViewById(R.id.tv_title);
            tv_title.setTypeface(msemibold);
            tv_title.setText(Util.getStringResourceByName(mContext, R.string.receipt));

            tv_name = findViewById(R.id.tv_name);
            tv_name.setTypeface(mRegular, Typeface.BOLD);
            tv_mblno = findViewById(R.id.tv_mblno);
            tv_mblno.setTypeface(mRegular);
            tv_ordrno = findViewById(R.id.tv_ordrno);
            tv_ordrno.setTypeface(mRegular);
            tv_orderdate = findViewById(R.id.tv_orderdate);
            tv_orderdate.setTypeface(mRegular);
            tv_rechargeno = findViewById(R.id.tv_rechargeno);
            tv_rechargeno.setTypeface(mRegular, Typeface.BOLD);
            tv_operator = findViewById(R.id.tv_operator);
            tv_operator.setTypeface(mRegular);
            tv_amount = findViewById(R.id.tv_amount);
            tv_amount.setTypeface(mRegular);
            tv_evrpaid = findViewById(R.id.tv_evrpaid);
            tv_evrpaid.setTypeface(mRegular);
            tv_operator_refno = findViewById(R.id.tv_operator_refno);
            tv_operator_refno.setTypeface(mRegular, Typeface.BOLD);
            tv_amount_paid = findViewById(R.id.tv_amount_paid);
            tv_amount_paid.setTypeface(mRegular, Typeface.BOLD);
            tv_servichge = findViewById(R.id.tv_servichge);
            tv_servichge.setTypeface(mRegular, Typeface.BOLD);
            tv_totalevr = findViewById(R.id.tv_totalevr);
            tv_totalevr.setTypeface(mRegular, Typeface.BOLD);
            tv_transactionreceipt = findViewById(R.id.tv_transactionreceipt);
            tv_transactionreceipt.setTypeface(mRegular);
            rechargeno = findViewById(R.id.rechargeno);
            rechargeno.setTypeface(mRegular);
            tv_operatorDesc = findViewById(R.id.tv_operatorDesc);
            tv_operatorDesc.setTypeface(mRegular);
            tv_paid = findViewById(R.id.tv_paid);
            tv_paid.setTypeface(mRegular);
            tv_evr_paid = findViewById(R.id.tv_evr_paid);
            tv_evr_paid.setTypeface(mRegular);
            tv_pyment_dtls = findViewById(R.id.tv_pyment_dtls);
            tv_pyment_dtls.setTypeface(mRegular);
            tv_opt_refno = findViewById(R.id.tv_opt_refno);
            tv_opt_refno.setTypeface(mRegular);
            tv_amtpaid = findViewById(R.id.tv_amtpaid);
            tv_amtpaid.setTypeface(mRegular);
            tv_service = findViewById(R.id.tv_service);
            tv_service.setTypeface(mRegular);
            tv_totl = findViewById(R.id.tv_totl);
            tv_totl.setTypeface(mRegular, Typeface.BOLD);
            tv_paid = findViewById(R.id.tv_paid);
            tv_paid.setTypeface(mRegular);

            ll_home = findViewById(R.id.ll_home);
            ll_home.setOnClickListener(this);

            tv_declaration = findViewById(R.id.tv_declaration);
            tv_declaration.setTypeface(mRegular);
            tv_declaration_desc = findViewById(R.id.tv_declaration_desc);
            tv_declaration_desc.setTypeface(mRegular);
            tv_terms_cond = findViewById(R.id.tv_terms_cond);
            tv_terms_cond.setTypeface(mRegular);
            tv_note = findViewById(R.id.tv_note);
            tv_note.setTypeface(mRegular, Typeface.BOLD);

            iv_barcode = findViewById(R.id.iv_barcode);
            tv_mail = findViewById(R.id.tv_mail);
            tv_mail.setTypeface(mRegular);
            tv_trust = findViewById(R.id.tv_trust);
            tv_trust.setTypeface(mRegular);

            // Uses the app-specific folder on external storage when it is mounted, otherwise the
            // internal files directory; receipts go into its Download subfolder.
            File pdfDir = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ?
                    new File(Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/files")
                    : getFilesDir();

            downloadDir = new File(pdfDir, Environment.DIRECTORY_DOWNLOADS);
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }

            // One file per order number, so order 123 gives Receipt_123.pdf, saving the same
            // receipt again overwrites it, and sharing can reuse it.
            targetPdf = downloadDir.getAbsolutePath() + "/" + "Receipt_" + recharge.getOrderNo() + ".pdf";

            // displayProfile runs first so that displayInvoiceDetails can replace the name, number
            // and email with the sender's for admin recharges.
            displayProfile();
            displayInvoiceDetails();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the order, recipient, operator and payment rows from the recharge. It parses the EVR
     * value and the service charge to work out the net amount paid.
     */
    private void displayInvoiceDetails() {
        try {
            // Falls back to "EVR" when the extras left type null or empty, so every amount label
            // still carries a unit.
            if (type == null || TextUtils.isEmpty(type)) {
                type = "EVR";
            }

            tv_amtpaid.setText(getString(R.string.Amount) + " /" + type + " " + getString(R.string.paidd));

            if (recharge != null) {
                String service = recharge.getRechType();
                String mobileNo = recharge.getSenderNo();
                String senderName = recharge.getSenderName();
                String senderEmail = recharge.getSenderEmail();
                String beneMobileNo = recharge.getAcNo();

                // For admin recharges with a sender number and name, the sender replaces the
                // profile's name and number; the email is replaced only when the sender has one.
                if (recharge.getrAdmin() == 1 && mobileNo != null && !TextUtils.isEmpty(mobileNo) && senderName != null) {
                    tv_name.setText(senderName);
                    if (senderEmail != null && !TextUtils.isEmpty(senderEmail)) {
                        tv_mblno.setText(mobileNo);
                        tv_mail.setText(senderEmail);
                    } else {
                        tv_mblno.setText(mobileNo);
                    }
                }

                // The order number feeds both the order line and the operator reference row.
                String status = recharge.getOrderNo();

                String number = recharge.getMobileNo();
                String operator = recharge.getOperatorName();
                String amount = recharge.getAmount();
                String evr = recharge.getEvrValue();
                String opt_refno = recharge.getOrderNo();

                String rechargeService = recharge.getTokenRate();
                // The token rate carries a currency suffix that is stripped before display and
                // parsing, e.g. "2.50 EVR" becomes "2.50"; otherwise the current type is stripped,
                // e.g. "2.50 USD" with type "USD".
                if (rechargeService != null && rechargeService.contains("EVR")) {
                    rechargeService = rechargeService.replace("EVR", "").trim();
                } else if (rechargeService != null && type != null && rechargeService.contains(type)) {
                    rechargeService = rechargeService.replace(type, "").trim();
                }

                String order = Util.getStringResourceByName(mContext, R.string.orderno) + " <b>" + status + "</b>";
                if (status != null && !TextUtils.isEmpty(status)) {
                    tv_ordrno.setText(Html.fromHtml(order));
                }

                String timeMillis = recharge.getDate();
                if (timeMillis != null && !TextUtils.isEmpty(timeMillis)) {
                    // The date is stored as epoch milliseconds in a string. A non-numeric value
                    // throws here, and the catch below leaves the remaining rows unfilled.
                    String date = DateUtil.convertMillitoDate(Long.parseLong(timeMillis));
                    tv_orderdate.setText(date);
                }

                // With an account number present, a Topup with a mobile number shows that number.
                // Any other case shows the account and relabels the row as an account number.
                if (beneMobileNo != null && !TextUtils.isEmpty(beneMobileNo)) {
                    if (service != null && service.equalsIgnoreCase("Topup") && number != null && !TextUtils.isEmpty(number)) {
                        tv_rechargeno.setText(number);
                    } else {
                        tv_rechargeno.setText(beneMobileNo);
                        rechargeno.setText(getString(R.string.account_number));
                    }
                } else if (number != null && !TextUtils.isEmpty(number)) {
                    tv_rechargeno.setText(number);
                }

                if (operator != null && !TextUtils.isEmpty(operator)) {
                    tv_operator.setText(operator);
                }

                if (opt_refno != null && !TextUtils.isEmpty(opt_refno)) {
                    tv_operator_refno.setText(opt_refno);
                }

                // The row keeps any thousands separators; commas are removed afterwards only so
                // that parseDouble below accepts the value, e.g. "1,250" becomes "1250".
                if (rechargeService != null && !TextUtils.isEmpty(rechargeService)) {
                    tv_servichge.setText("- / " + rechargeService + " " + type);
                    if (rechargeService.contains(",")) {
                        rechargeService = rechargeService.replaceAll(",", "");
                    }
                }

                if (evr != null && !TextUtils.isEmpty(evr)) {
                    // Same comma removal as for the charge, e.g. "1,000" becomes "1000" so it
                    // parses to 1000.0.
                    if (evr.contains(",")) {
                        evr = evr.replaceAll(",", "");
                    }

                    double amt = Double.parseDouble(evr);
                    if (amount != null && !TextUtils.isEmpty(amount)) {
                        tv_amount.setText(Util.formatDecimalValue(amt) + " / " + amount);
                    }

                    tv_evrpaid.setText("" + Util.formatDecimalValue(amt));
                    tv_totalevr.setText(Util.formatDecimalValue(amt) + " " + type);
                    // Amount paid is the EVR value minus the service charge. For example, 100 and
                    // "2.50" give 97.5; with no charge it is the EVR value.
                    double amount_paid = amt - (rechargeService != null && !TextUtils.isEmpty(rechargeService) ? Double.parseDouble(rechargeService) : 0);
                    // Shows the price in the recharge's own currency next to the net value in
                    // type; with amount "500" and the example above this reads "500 <currency> /
                    // 97.5 EVR".
                    tv_amount_paid.setText(amount + " " + recharge.getCurrencyType() + " / " + Util.formatDecimalValue(amount_paid) + " " + type);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the header from the master profile. Number and email are set only when both are
     * present, and the QR image is loaded only when a link exists.
     */
    private void displayProfile() {
        try {
            if (profile != null) {
                String profileName = profile.getName();
                if (profileName != null && !TextUtils.isEmpty(profileName)) {
                    tv_name.setText(profileName);
                }

                String mobileNumber = profile.getNumber();
                String email = profile.getEmail();
                if (mobileNumber != null && !TextUtils.isEmpty(mobileNumber) && email != null && !TextUtils.isEmpty(email)) {
                    tv_mblno.setText(mobileNumber);
                    tv_mail.setText(email);
                }

                String qrLink = profile.getQrCode();
                if (qrLink != null && !TextUtils.isEmpty(qrLink)) {
                    iv_barcode.setVisibility(View.VISIBLE);
                    // Glide loads the QR image scaled to 200 by 200, skips the memory cache but
                    // may use the disk cache, and shows an error drawable if the load fails.
                    GlideApp.with(mContext).asBitmap().load(qrLink)
                            .override(200, 200)
                            .error(R.drawable.image_error)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .skipMemoryCache(true).into(iv_barcode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // When requestGallery returns true a permission prompt is pending, and the chosen action
        // resumes in onRequestPermissionsResult instead.
        switch (view.getId()) {
            case R.id.ll_edit:
                isPDF = true;
                if (!requestGallery()) {
                    sharePDF(false);
                }
                break;

            case R.id.ll_download:
                isPDF = false;
                if (!requestGallery()) {
                    createPdf();
                }
                break;

            // Home closes the screen with the same slide-out animation used for back.
            case R.id.ll_home:
                finish();
                overridePendingTransitionExit();
                break;
        }
    }

    protected void overridePendingTransitionExit() {
        overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
    }

    /**
     * Renders the view at the given size onto an ARGB bitmap. A width or height of 0, as for a
     * view not yet laid out, makes createBitmap throw.
     */
    public static Bitmap loadBitmapFromView(View v, int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    /**
     * Captures the receipt layout, writes it as a single-page PDF to targetPdf and then starts the
     * Download notification task.
     */
    private void createPdf() {
        try {
            Util.showLog("pdf " + targetPdf);
            // PdfDocument needs API 19 or later, so older devices only get a not-supported
            // message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // The capture uses the layout's current size; it is scaled to the page size
                // further down.
                bitmap = loadBitmapFromView(ll_pmain, ll_pmain.getWidth(), ll_pmain.getHeight());
                showProgress(Util.getStringResourceByName(mContext, R.string.pleasewait));

                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                float heightm = displaymetrics.heightPixels;
                float widthm = displaymetrics.widthPixels;

                int convertHighet = (int) heightm;
                int convertWidth = (int) widthm;

                PdfDocument document = new PdfDocument();
                // The page is as large as the screen in pixels, e.g. a 1080 by 2340 screen gives a
                // 1080 by 2340 page, and the capture is stretched to exactly that size.
                PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(convertWidth, convertHighet, 1).create();

                PdfDocument.Page page = document.startPage(pageInfo);

                Canvas canvas = page.getCanvas();
                Paint paint = new Paint();
                canvas.drawPaint(paint);

                bitmap = Bitmap.createScaledBitmap(bitmap, convertWidth, convertHighet, true);
                paint.setColor(Color.BLUE);
                canvas.drawBitmap(bitmap, 0, 0, null);

                document.finishPage(page);

                File file = new File(targetPdf);

                // A write failure is shown as a toast, but the document is still closed and
                // Download still starts; its onPostExecute picks its message by whether the file
                // exists.
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    document.writeTo(fos);
                } catch (IOException e) {
                    e.printStackTrace();
                    Util.showToast(mContext, getString(R.string.something_wrong) + e.toString());
                }
                document.close();

                dismissProgress();
                // Runs only after the file has been written, because the task's notification
                // points at targetPdf.
                new Download().execute();
            } else {
                dismissProgress();
                Util.showToast(mContext, getString(R.string.device_notsupported));
            }
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgress();
            Util.showToast(mContext, getString(R.string.sorry_somethingwrong));
        }
    }

    /**
     * Returns true when either storage permission is missing and a request was launched, and false
     * when the caller may go ahead now.
     */
    private boolean requestGallery() {
        int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (readPermission == PackageManager.PERMISSION_DENIED || writePermission == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, PERMISSIONS_GALLERY, REQUEST_GALLERY_PERMISSION);
            } else {
                ActivityCompat.requestPermissions(this, PERMISSIONS_GALLERY, REQUEST_GALLERY_PERMISSION);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch(requestCode) {
            case REQUEST_GALLERY_PERMISSION:
                if (Util.verifyPermissions(grantResults)) {
                    if (isPDF) {
                        sharePDF(false);
                    } else {
                        createPdf();
                    }
                } else {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Dismisses any previous dialog first, so only one dialog is ever referenced by the field.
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
            dialog = null;
        }
    }

    /**
     * Releases the progress dialog and the captured receipt bitmap when the screen goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            dismissProgress();

            if (bitmap != null) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmap = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a progress notification for the saved PDF. On finishing, it reports success or failure
     * by whether the file exists and, when it does, attaches an intent that opens it.
     */
    private class Download extends AsyncTask<Void, Integer, Integer> {

        /**
         * The notification id is always 1, so each run replaces the previous receipt notification
         * instead of adding one.
         */
        private NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        /**
         * The channel id matches the channel created in the constructor on API 26 and later.
         */
        private NotificationCompat.Builder build = new NotificationCompat.Builder(getApplicationContext(), "my_channel_01");
        int id = 1;
        private String targetfile;

        public Download() {
            build.setContentText("Download in progress").setSmallIcon(R.drawable.notification_logowhite);
            // Notification channels are required from API 26; this one has low importance and no
            // badge, and creating it again with the same id does not add a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel mChannel = new NotificationChannel("my_channel_01", "Download in progress", importance);
                mChannel.setShowBadge(false);
                mNotifyManager.createNotificationChannel(mChannel);
            }

            // Alerts only once, so the repeated progress updates do not sound again.
            build.setOnlyAlertOnce(true);
            // Takes the path at construction, so the task keeps reporting on the file that
            // createPdf just wrote.
            targetfile = targetPdf;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                build.setProgress(100, 0, false);
                mNotifyManager.notify(id, build.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            try {
                build.setProgress(100, values[0], false);
                mNotifyManager.notify(id, build.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onProgressUpdate(values);
        }

        @Override
        protected Integer doInBackground(Void... unused) {
            // Publishes 0, 30, 60 and 90 with a 2-second pause after each, about 8 seconds in all;
            // the loop stops once i reaches 120.
            for (int i = 0; i <= 100; i += 30) {
                publishProgress(Math.min(i, 100));
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            try {
                File file = new File(targetfile);

                if (file.exists()) {
                    Util.showLog("path " + file.getAbsolutePath());
                    build.setContentText(DownloadInvoiceActivity.this.getString(R.string.Download_completed) + " " + file.getName());
                } else {
                    build.setContentText(DownloadInvoiceActivity.this.getString(R.string.download_failed));
                }

                build.setAutoCancel(true);
                // Progress values of 0 remove the progress bar from the notification.
                build.setProgress(0, 0, false);

                try {
                    if (file.exists()) {
                        MimeTypeMap myMime = MimeTypeMap.getSingleton();
                        // The content URI uses the authority package name plus ".provider";
                        // FileProvider throws if no provider with that authority covers the file,
                        // and the inner catch then posts the notification without a tap action.
                        Uri pdfFileUri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName()
                                + ".provider", file);

                        // Takes the text after the last dot, so "Receipt_123.pdf" yields "pdf" for
                        // the MIME lookup.
                        String extension = file.getName().substring(file.getName().lastIndexOf(".") + 1);
                        String mimeType = myMime.getMimeTypeFromExtension(extension);
                        Intent newIntent = new Intent(Intent.ACTION_VIEW);
                        newIntent.setDataAndType(pdfFileUri, mimeType);
                        newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        PendingIntent intent;
                        // Both branches use request code 0, so a new notification reuses the same
                        // PendingIntent slot; from API 26 it is updated in place, while older
                        // versions get a one-shot intent.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            intent = PendingIntent.getActivity(getApplicationContext(), 0, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            build.setContentIntent(intent);
                        } else {
                            intent = PendingIntent.getActivity(getApplicationContext(), 0, newIntent, PendingIntent.FLAG_ONE_SHOT);
                            build.setContentIntent(intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mNotifyManager.notify(id, build.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shares the receipt PDF through ACTION_SEND. If the file is missing, it creates it and
     * retries once; the isWrittenAlready flag stops a second attempt and shows a toast instead.
     */
    private void sharePDF(boolean isWrittenAlready) {
        try {
            File pdf = new File(targetPdf);
            if (pdf.exists()) {
                Uri uri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName()
                        + ".provider", pdf);

                Intent emailIntent = new Intent();
                emailIntent.setAction(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                emailIntent.setType("application/pdf");
                // Grants the receiving app read access to the content URI.
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(emailIntent);
            } else if (!isWrittenAlready) {
                createPdf();
                sharePDF(true);
            } else {
                Util.showToast(mContext, getString(R.string.unabletoshare));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.showToast(mContext, getString(R.string.unabletoshare));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransitionExit();
    }
}
