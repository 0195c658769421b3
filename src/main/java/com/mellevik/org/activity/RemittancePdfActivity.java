/*
 * Shows a remittance passed in the starting Intent as a receipt, and lets the user save that
 * receipt as a PDF or share it. onCreate loads fonts and the master profile, reads the Remittance
 * extra, binds the views, fixes the output path in targetPdf and fills the views from the
 * remittance. Both menu buttons go through a storage permission check. When a request is issued,
 * the isPDF flag records which action onRequestPermissionsResult should resume. createPdf draws
 * the receipt layout into a bitmap, writes it as a one-page PDF and starts the inner Download
 * task, which posts a progress notification that ends by opening the file. sharePDF sends the file
 * with ACTION_SEND and creates it first if it is missing.
 */
package com.mellevik.org.activity;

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
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.mellevik.org.MellevikApplication;
import com.mellevik.org.R;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.model.Profile;
import com.mellevik.org.model.Remittance;
import com.mellevik.org.utils.DateUtil;
import com.mellevik.org.utils.Util;
import com.mellevik.org.views.FloatingActionButton;
import com.mellevik.org.views.FloatingActionMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class RemittancePdfActivity extends AppCompatActivity implements View.OnClickListener{
    private Context mContext;
    private LinearLayout ll_main;
    private FloatingActionButton fab_download,fab_share;
    /**
     * Records which action started a permission request, true for share and false for download, so
     * the result callback resumes the right one.
     */
    private boolean isPDF;
    /**
     * Holds the last receipt snapshot: first the view-sized capture, then the page-sized copy that
     * replaces it. It is kept until onDestroy recycles it.
     */
    private Bitmap bitmap;
    private TransparentProgressDialog dialog;
    private TextView tv_download, tv_share;
    /**
     * Request code and permission pair that requestGallery sends and onRequestPermissionsResult
     * matches.
     */
    private static final int REQUEST_GALLERY_PERMISSION = 5;
    private static String[] PERMISSIONS_GALLERY = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Folder the receipts go into, made in initView. targetPdf is the full path inside it, fixed
     * once per activity, so download, share and the Download task all use the same file.
     */
    private File downloadDir;
    private String targetPdf;
    private Typeface mRegualr,mSemibold;
    private FloatingActionMenu fab_menu;
    /**
     * Parcelable read from the "remittance" extra. initView and displayData dereference it without
     * a null check.
     */
    private Remittance remittance;
    private MellevikDbHelper dbHelper;
    /**
     * Stays null unless the database reports a profile, and displayData checks it before each use.
     */
    private Profile profile;
    private LinearLayout ll_download, ll_share,ll_downshare;
    private TextView tv_tarsdate,tv_date,tv_currencyvalue,tv_valueinusds,tv_trasid,tv_payor,tv_recipiet,tv_receipientname,
            tv_add,tv_address,tv_invoice,tv_trasction_no,tv_payorname,tv_transnotes,tv_amount,tv_amoutvalue,tv_paid,tv_this,tv_payoraddress,tv_receipentaddress,tv_debtAmt;
    private String type = "EVR";
    private TableRow tr_invoiceno,tr_invoicedate,tr_invoice_due;
    private View view_invoiceno,view_inv_date,view_inv_due;
    private TextView tv_invoiceno,tv_invoice_due_value,tv_invoicedate,tv_invoicedatevalue,tv_invoicedue,tv_note,tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            setContentView(R.layout.activity_pdf_transdetalis);
            mContext=this;
            mRegualr=Util.getRegular(RemittancePdfActivity.this);
            mSemibold=Util.getRegularBold(mContext);
            // The profile is fetched only after isProfileExists confirms one, so profile otherwise
            // stays null.
            dbHelper= MellevikApplication.getDBInstance();
            if(dbHelper.isProfileExists()) {
                profile = dbHelper.getMasterProfile();
            }
            // getExtras must run before initView, since initView reads remittance to build the
            // file name and fill the views.
            getExtras();
            initView();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void getExtras(){
        try {
            // With no extras or no "remittance" key, remittance is left null.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.containsKey("remittance")) {
                    remittance= (Remittance) bundle.getParcelable("remittance");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initView(){
        try{
            // Each text view is bound and given one of the two fonts loaded in onCreate, the
            // semibold face or the regular one.
            tv_tarsdate=findViewById(R.id.tv_tarsdate);tv_tarsdate.setTypeface(mSemibold);
            tv_date=findViewById(R.id.tv_date);tv_date.setTypeface(mRegualr);
            tv_currencyvalue=findViewById(R.id.tv_currencyvalue);tv_currencyvalue.setTypeface(mSemibold);
            tv_valueinusds=findViewById(R.id.tv_valueinusds);tv_valueinusds.setTypeface(mRegualr);
            tv_trasid=findViewById(R.id.tv_trasid);tv_trasid.setTypeface(mSemibold);
            tv_trasction_no=findViewById(R.id.tv_trasction_no);tv_trasction_no.setTypeface(mRegualr);
            tv_payor=findViewById(R.id.tv_payor);tv_payor.setTypeface(mSemibold);
            tv_payorname=findViewById(R.id.tv_payorname);tv_payorname.setTypeface(mRegualr);
            tv_recipiet=findViewById(R.id.tv_recipiet);tv_recipiet.setTypeface(mSemibold);
            tv_receipientname=findViewById(R.id.tv_receipientname);tv_receipientname.setTypeface(mRegualr);
            tv_add=findViewById(R.id.tv_add);tv_add.setTypeface(mSemibold);
            tv_address=findViewById(R.id.tv_address);tv_address.setTypeface(mRegualr);
            tv_invoice=findViewById(R.id.tv_invoice);tv_invoice.setTypeface(mSemibold);
            tv_invoiceno=findViewById(R.id.tv_invoiceno);tv_invoiceno.setTypeface(mRegualr);
            tv_note=findViewById(R.id.tv_note);tv_note.setTypeface(mSemibold);
            tv_transnotes=findViewById(R.id.tv_transnotes);tv_transnotes.setTypeface(mRegualr);
            tv_amount=findViewById(R.id.tv_amount);tv_amount.setTypeface(mSemibold);
            tv_amoutvalue=findViewById(R.id.tv_amoutvalue);tv_amoutvalue.setTypeface(mRegualr);
            tv_paid=findViewById(R.id.tv_paid);tv_paid.setTypeface(mRegualr);
            tv_this=findViewById(R.id.tv_this);tv_this.setTypeface(mRegualr);
            tv_payoraddress=findViewById(R.id.tv_payoraddress);tv_payoraddress.setTypeface(mRegualr);
            tv_receipentaddress=findViewById(R.id.tv_receipentaddress);tv_receipentaddress.setTypeface(mRegualr);
            tv_debtAmt=findViewById(R.id.tv_debtAmt);tv_debtAmt.setTypeface(mRegualr);

            ll_main=findViewById(R.id.ll_main);
            ll_download = findViewById(R.id.ll_download);
            ll_download.setOnClickListener(this);
            ll_share = findViewById(R.id.ll_share);
            ll_share.setOnClickListener(this);
            ll_downshare=findViewById(R.id.ll_downshare);

            tv_download = findViewById(R.id.tv_download);
            tv_download.setTypeface(mRegualr);
            tv_share = findViewById(R.id.tv_share);
            tv_share.setTypeface(mRegualr);

            fab_download = findViewById(R.id.fab_download);
            fab_download.setOnClickListener(this);
            fab_share = findViewById(R.id.fab_share);
            fab_share.setOnClickListener(this);
            fab_menu = findViewById(R.id.fab_menu);

            tr_invoiceno=findViewById(R.id.tr_invoiceno);
            
            view_invoiceno=findViewById(R.id.view_invoiceno);
            view_inv_date=findViewById(R.id.view_inv_date);
            
            tr_invoice_due=findViewById(R.id.tr_invoice_due);
            tr_invoicedate=findViewById(R.id.tr_invoicedate);
            view_inv_due=findViewById(R.id.view_inv_due);

            tv_invoicedate=findViewById(R.id.tv_invoicedate);tv_invoicedate.setTypeface(mSemibold);
            tv_invoicedatevalue=findViewById(R.id.tv_invoicedatevalue);tv_invoicedatevalue.setTypeface(mRegualr);
            
            tv_invoicedue=findViewById(R.id.tv_invoicedue);tv_invoicedue.setTypeface(mSemibold);
            tv_invoice_due_value=findViewById(R.id.tv_invoice_due_value);tv_invoice_due_value.setTypeface(mRegualr);

            tv_title=findViewById(R.id.tv_title);tv_title.setTypeface(mRegualr);

            // If no remittance was passed, this call throws. The catch below logs it, and
            // targetPdf and the displayed values stay unset.
            String date = remittance.getInvoiceDate();
            File downloadDirectory;
            // With external storage mounted, the app's folder on it is used, otherwise internal
            // storage from getFilesDir. Either way the files go into a Download subfolder, created
            // here if absent.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                downloadDirectory = new File( Environment.getExternalStorageDirectory() + "/Android/data/"+getPackageName()+"/files");
            } else {
                downloadDirectory = getFilesDir();
            }
            downloadDir = new File(downloadDirectory, "Download");
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }
            // The file is named "<pdf_title> <invoice number> <formatted date>.pdf", so each
            // remittance has its own receipt file.
            targetPdf = downloadDir.getAbsolutePath() + "/" + getString(R.string.pdf_title) +" "+ remittance.getInvoiceNumber() +" "+ DateUtil.getTransNewDate(date)+ ".pdf";
            // displayData runs last, after every view it writes to has been bound.
            displayData();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void displayData() {
        try {
            String date = remittance.getRequestedDate();
            String tansid = remittance.getTransactionId();
            String address = remittance.getCountryName();
            String invoiceNo = remittance.getInvoiceNumber();
            String invoiceDate = remittance.getInvoiceDate();
            String invoiceDueDate = remittance.getInvoiceDueDate();
            String trans_note = remittance.getTransactionNote();
            String cryptoAmt = remittance.getAmount();
            String cryptoType = remittance.getCryptoType();
            String fiat = remittance.getFiatCurrency();
            String fiatamt = remittance.getFiatCurrencyAmt();

            // profile is only loaded when a master profile exists. Without one the profile's name
            // is left empty.
            String sname=profile!=null?profile.getName():null;
            if(profile!=null) profile.getEthAddress();
            String requestName = remittance.getName();
            String sender = remittance.getCryptoAddress();
            String requester = remittance.getOtherCryptoAddress();
            // A getIsRequester value of 1 puts the profile name in the recipient block and the
            // remittance name in the payor block, and any other value swaps them. In both cases
            // the other crypto address goes with the profile name and the crypto address goes with
            // the remittance name.
            if(remittance.getIsRequester()==1) {
                //top name
                if (sname != null && !TextUtils.isEmpty(sname)) {
                    tv_receipientname.setVisibility(View.VISIBLE);
                    tv_receipientname.setText(sname);
                }
                if (requester != null && !TextUtils.isEmpty(requester)) {
                    tv_receipentaddress.setText(requester);
                }
                //bottom name
                if (requestName != null && !TextUtils.isEmpty(requestName)) {
                    tv_payorname.setVisibility(View.VISIBLE);
                    tv_payorname.setText(requestName);
                }
                if (sender != null && !TextUtils.isEmpty(sender)) {
                    tv_payoraddress.setText(sender);
                }
            }else {
                //top name
                if (sname != null && !TextUtils.isEmpty(sname)) {
                    tv_payorname.setVisibility(View.VISIBLE);
                    tv_payorname.setText(sname);
                }
                if (requester != null && !TextUtils.isEmpty(requester)) {
                    tv_payoraddress.setText(requester);
                }
                //bottom name
                if (requestName != null && !TextUtils.isEmpty(requestName)) {
                    tv_receipientname.setVisibility(View.VISIBLE);
                    tv_receipientname.setText(requestName);
                }
                if (sender != null && !TextUtils.isEmpty(sender)) {
                    tv_receipentaddress.setText(sender);
                }
            }
            // The requested date drives the date shown here, while the file name built in initView
            // uses the invoice date.
            if (date != null && !TextUtils.isEmpty(date)) {
                String newdate = DateUtil.getTransNewDate(date);
                tv_date.setText(newdate);
            }
            //crypto value
            if (cryptoAmt != null && !TextUtils.isEmpty(cryptoAmt)) {
                // Amount and unit are joined with a space, so "0.5" and "ETH" give "0.5 ETH", and
                // the same text fills both the header and the debit view.
                cryptoAmt = cryptoAmt + " " + cryptoType;
                tv_currencyvalue.setText(cryptoAmt);
                tv_debtAmt.setText(cryptoAmt);
            }
            //fiat value
            if (fiatamt != null && !TextUtils.isEmpty(fiatamt)) {
                // Same joining for the fiat side: "12.40" and "USD" become "12.40 USD" in two
                // views.
                fiatamt = fiatamt + " " + fiat;
                tv_valueinusds.setText(fiatamt);
                tv_amoutvalue.setText(fiatamt);
            }
            //address
            if (address != null && !TextUtils.isEmpty(address)) {
                tv_address.setText(address);
            }
            //trans id
            if (tansid != null && !TextUtils.isEmpty(tansid)) {
                tv_trasction_no.setText(tansid);
            }

            //inv no
            if (invoiceNo != null && !TextUtils.isEmpty(invoiceNo)) {
                // An empty invoice number hides its row and divider. The date and due rows work
                // the other way round and are made visible only when their value is present.
                tv_invoiceno.setText(invoiceNo);
            } else {
                view_invoiceno.setVisibility(View.GONE);
                tr_invoiceno.setVisibility(View.GONE);
            }
            //inv date
            if (invoiceDate != null && !TextUtils.isEmpty(invoiceDate)) {
                tr_invoicedate.setVisibility(View.VISIBLE);
                view_inv_date.setVisibility(View.VISIBLE);
                // Invoice and due dates go through DateUtil.getRemitDueDate, not the
                // getTransNewDate format used for the header date.
                tv_invoicedatevalue.setText(DateUtil.getRemitDueDate(invoiceDate));
            }
            //inv due
            if (invoiceDueDate != null && !TextUtils.isEmpty(invoiceDueDate)) {
                tr_invoice_due.setVisibility(View.VISIBLE);
                view_inv_due.setVisibility(View.VISIBLE);
                tv_invoice_due_value.setText(DateUtil.getRemitDueDate(invoiceDueDate));
            }
            //notes
            if (trans_note != null && !TextUtils.isEmpty(trans_note)) {
                tv_transnotes.setText(trans_note);
            }
        } catch (Exception e) {
            // An exception here stops filling, so the views after the failing step keep their
            // layout defaults.
            e.printStackTrace();
        }
    }

    /**
     * Each branch closes the menu, records the action in isPDF and runs it at once only when
     * requestGallery sent no request; otherwise onRequestPermissionsResult resumes it later.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab_download:
                fab_menu.close(true);
                isPDF = false;
                boolean isRequsted = requestGallery();
                if (!isRequsted) {
                    createPdf();
                }
                break;
            case R.id.fab_share:
                fab_menu.close(true);
                isPDF = true;
                boolean isfile = requestGallery();
                if (!isfile) {
                    // Passing false allows sharePDF one attempt to create the file if it does not
                    // exist yet.
                    sharePDF(false);
                }
                break;
        }
    }

    /**
     * Returns true when either storage permission is denied and a request was sent, and false when
     * both are already granted, meaning the caller may proceed now.
     */
    private boolean requestGallery() {
        boolean isRequsted = false;
        int readperm = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeperm = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both branches below make the same request, so the rationale check does not change what
        // happens.
        if (readperm == PackageManager.PERMISSION_DENIED || writeperm == PackageManager.PERMISSION_DENIED) {
            isRequsted = true;
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, PERMISSIONS_GALLERY, REQUEST_GALLERY_PERMISSION);
            } else {
                ActivityCompat.requestPermissions(this, PERMISSIONS_GALLERY, REQUEST_GALLERY_PERMISSION);
            }
        }
        return isRequsted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For this request code, when Util.verifyPermissions accepts the results, the action saved
        // in isPDF runs. Otherwise the result goes to the superclass and neither download nor
        // share happens.
        if (requestCode == REQUEST_GALLERY_PERMISSION) {
            if (Util.verifyPermissions(grantResults)) {
                if (isPDF) {
                    sharePDF(false);
                } else {
                    createPdf();
                }
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Renders v into a new ARGB_8888 bitmap of the given size. v draws with its current layout, so
     * the bitmap holds the area from its top-left corner up to width by height.
     * Bitmap.createBitmap throws for a zero or negative size, so v must already be laid out.
     */
    public static Bitmap loadBitmapFromView(View v, int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(b);
        v.draw(cv);
        return b;
    }

    private void createPdf() {
        try {
            Util.showLog("pdf "+targetPdf);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // ll_main is captured at its laid-out size. If it has not been measured yet its
                // size is zero, and the resulting exception lands in the outer catch.
                bitmap = loadBitmapFromView(ll_main, ll_main.getWidth(), ll_main.getHeight());
                String pleasewait = Util.getStringResourceByName(mContext, R.string.pleasewait);
                showProgress(pleasewait);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                // The page is sized in screen pixels, for example 1080 by 2340, and the snapshot
                // is scaled to exactly that size, so a layout of different proportions is
                // stretched to fill the page.
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                float height = displayMetrics.heightPixels;
                float width = displayMetrics.widthPixels;
                int convertHighet = (int) height;
                int convertWidth = (int) width;

                PdfDocument document = new PdfDocument();
                PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(convertWidth, convertHighet, 1).create();
                // The document holds a single page, numbered 1, and the scaled snapshot is drawn
                // at its origin.
                PdfDocument.Page page = document.startPage(pageInfo);
                Canvas canvas = page.getCanvas();

                Paint paint = new Paint();
                canvas.drawPaint(paint);
                bitmap = Bitmap.createScaledBitmap(bitmap, convertWidth, convertHighet, true);
                paint.setColor(Color.BLUE);
                canvas.drawBitmap(bitmap, 0, 0, null);
                document.finishPage(page);
                // The write finishes before createPdf returns. That is what lets sharePDF check
                // for the file right after calling it.
                File file = new File(targetPdf);
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        document.writeTo(out);
                    } finally {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    String somethingwrong = getString(R.string.something_wrong) + e.toString();
                    Util.showToast(mContext, somethingwrong);
                }
                document.close();
                dismissProgress();
                // Each call starts a fresh Download task, which only reports on the file already
                // written above.
                Download download = new Download();
                download.execute();
            } else {
                // Below KitKat no PDF is made and only a message is shown.
                dismissProgress();
                String notsupport = getString(R.string.device_notsupported);
                Util.showToast(mContext, notsupport);
            }
        } catch (Exception e) {
            // Any other failure, including the zero-size capture, dismisses the dialog and shows a
            // generic message.
            e.printStackTrace();
            dismissProgress();
            String somethingwrong = getString(R.string.sorry_somethingwrong);
            Util.showToast(mContext, somethingwrong);
        }
    }

    private void showProgress(String msg) {
        // Any current dialog is dismissed first, so the field only ever tracks one dialog.
        dismissProgress();
        dialog = new TransparentProgressDialog(mContext, msg, true);
        dialog.show();
    }

    private void dismissProgress() {
        // Safe to call with no dialog. The field is cleared so a later call does nothing.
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
        try {
            dismissProgress();
            if (bitmap != null) {
                // Recycling releases the pixels of the last snapshot. The isRecycled check keeps a
                // second call from recycling it twice.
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
     * Posts a notification whose bar moves through fixed steps, then turns it into a completion
     * message that opens the saved file. It does no file work itself, because createPdf has
     * written the file before execute is called.
     */
    private class Download extends AsyncTask<Void, Integer, Integer> {
        /**
         * Fixed id, so every update, and every later Download task, replaces the same
         * notification.
         */
        int id = 1;
        private String targetfile;
        /**
         * Both fields are set when the instance is made, before the constructor body runs, so the
         * constructor can use them. The builder's channel id matches the channel created in the
         * constructor.
         */
        private NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        private NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "my_channel_01");

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Shows the bar at 0 before doInBackground starts.
                builder.setProgress(100, 0, false);
                mNotifyManager.notify(id, builder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Runs on the caller's thread inside createPdf. From Android 8.0 a notification needs an
         * existing channel, so the channel is made here, ahead of the first notify in
         * onPreExecute.
         */
        public Download() {
            builder.setContentText("Download in progress").setSmallIcon(R.drawable.notification_logowhite);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("my_channel_01", "Download in progress", NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setShowBadge(false);
                mNotifyManager.createNotificationChannel(notificationChannel);
            }
            // Keeps the repeated progress updates from alerting the user again.
            builder.setOnlyAlertOnce(true);
            // Copies targetPdf so the task keeps the path it was started with.
            targetfile = targetPdf;
        }

        @Override
        protected void onProgressUpdate(Integer... progress_count) {
            try {
                // progress_count[0] is the single value passed to publishProgress.
                builder.setProgress(100, progress_count[0], false);
                mNotifyManager.notify(id, builder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onProgressUpdate(progress_count);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Progress is simulated. The loop publishes 0, 30, 60 and 90, sleeping two seconds
            // after each, and stops when the counter reaches 120, so the task takes about eight
            // seconds and returns null.
            int Progress_Current = 0;
            while (Progress_Current <= 100) {
                publishProgress(Math.min(Progress_Current, 100));
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Progress_Current += 30;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            try {
                File targetFile = new File(targetfile);
                if (targetFile.exists()) {
                    Util.showLog("path " + targetFile.getAbsolutePath());
                    builder.setContentText(getString(R.string.Download_completed)+" " + targetFile.getName());
                } else {
                    builder.setContentText(getString(R.string.download_failed));
                }
                builder.setAutoCancel(true);
                builder.setProgress(0, 0, false);
                try {
                    if (targetFile.exists()) {
                        // The MIME type comes from the text after the last dot, so a name ending
                        // in ".pdf" looks up "pdf". The file is exposed through the FileProvider
                        // authority packageName + ".provider", and the intent grants the viewer
                        // read access.
                        MimeTypeMap myMime = MimeTypeMap.getSingleton();
                        Uri uri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName()
                                + ".provider", targetFile);
                        String mimeType = myMime.getMimeTypeFromExtension(targetFile.getName().substring(targetFile.getName().lastIndexOf(".") + 1));
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, mimeType);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // Android 8.0 and later use FLAG_UPDATE_CURRENT for the tap action;
                        // earlier versions use FLAG_ONE_SHOT, so that intent fires only once.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            PendingIntent resultIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            builder.setContentIntent(resultIntent);
                        } else {
                            PendingIntent resultIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                            builder.setContentIntent(resultIntent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This final notify under the same id replaces the progress notification with the
                // result.
                mNotifyManager.notify(id, builder.build());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * tryAgain limits the retry to one. On the first miss the file is written by createPdf, which
     * also starts the Download notification, and checked again; a second miss shows a toast. A
     * found file is sent as application/pdf through the FileProvider URI with a read grant.
     */
    private void sharePDF(boolean tryAgain) {
        try {
            File targetFile = new File(targetPdf);
            if (targetFile.exists()) {
                Uri photoURI = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName()
                        + ".provider", targetFile);
                Intent emailIntent = new Intent();
                emailIntent.setAction(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                emailIntent.setType("application/pdf");
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(emailIntent);
            } else {
                if (!tryAgain) {
                    createPdf();
                    sharePDF(true);
                } else {
                    String unabletoshare = getString(R.string.unabletoshare);
                    Util.showToast(mContext, unabletoshare);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String unabletoshare = getString(R.string.unabletoshare);
            Util.showToast(mContext, unabletoshare);
        }
    }
}
