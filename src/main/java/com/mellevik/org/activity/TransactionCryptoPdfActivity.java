/*
 * Shows one stored transaction as a receipt screen and can turn that screen into a one-page PDF,
 * which it saves to the app's Download folder, shares, or announces in a notification. onCreate
 * loads the master profile and the parcelled transaction. initView then binds the views and fixes
 * the PDF path, and displayData fills in the texts and amounts. The floating buttons first check
 * the storage permissions. When a request is still pending, the isPDF flag tells
 * onRequestPermissionsResult whether to share or to save afterwards. createPdf draws ll_main into
 * a bitmap, writes it as a PDF to the path in targetPdfis, and then starts Download to post a
 * notification that opens the file.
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

import androidx.annotation.NonNull;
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
import com.mellevik.org.model.Transaction;
import com.mellevik.org.utils.DateUtil;
import com.mellevik.org.utils.Util;
import com.mellevik.org.views.FloatingActionButton;
import com.mellevik.org.views.FloatingActionMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Receives clicks for the share and download controls; onClick acts only on the two floating
 * button ids.
 */
public class TransactionCryptoPdfActivity extends AppCompatActivity implements View.OnClickListener {
    private Context mContext;

    private TextView tv_date, tv_trasction_no, tv_payor, tv_payorname, tv_recipiet, tv_receipientname,
            tv_add, tv_address, tv_invoice, tv_invoiceno, tv_note, tv_transnotes, tv_amount, tv_amoutvalue, tv_paid,
            tv_trasid, tv_tarsdate, tv_currencyvalue, tv_valueinusds, tv_this, tv_payoraddress, tv_receipentaddress,tv_invoicedate,
            tv_invoicedatevalue,tv_invoicedue,tv_invoice_due_value,tv_title,tv_debtAmt;

    /**
     * Parcelled transaction from the launching intent. When it is absent, initView throws on
     * getDateTime and the exception is caught, so displayData is never run and targetPdfis stays
     * null.
     */
    private Transaction transaction;

    /**
     * Loaded only when the database reports a master profile; otherwise stays null.
     */
    private Profile profile;
    private MellevikDbHelper dbHelper;

    private TransparentProgressDialog dialog;
    private Typeface mRegualr, mSemibold;
    private LinearLayout ll_main, ll_download, ll_share, ll_downshare;
    private FloatingActionButton fab_download, fab_share;
    private FloatingActionMenu fab_menu;
    private String type="EVR";
    private TableRow tr_invoiceno,tr_invoice_due,tr_invoicedate;
    private View view_invoiceno,view_inv_date,view_inv_due;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of steps matters: fonts and the database helper must be ready before
        // getExtras, and getExtras must run before initView because initView reads transaction
        // straight away.
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_pdf_transdetalis);

            mContext = this;

            mRegualr = Util.getRegular(this);
            mSemibold = Util.getRegularBold(mContext);


            dbHelper = MellevikApplication.getDBInstance();

            // profile stays null when no master profile is stored.
            if (dbHelper.isProfileExists())
                profile = dbHelper.getMasterProfile();

            getExtras();
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * get the data from previous activity
     */
    private void getExtras() {
        try {
            // Only the "transaction" key is read; a missing bundle or key leaves transaction null
            // without an error.
            Bundle bundle = getIntent().getExtras();

            if (bundle != null && bundle.containsKey("transaction"))
                transaction = bundle.getParcelable("transaction");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * initialize views
     */
    private void initView() {
        try {

            // Label views get the semibold face and value views the regular one, so the screen and
            // the PDF drawn from it share this styling.
            tv_tarsdate = (TextView) findViewById(R.id.tv_tarsdate);
            tv_tarsdate.setTypeface(mSemibold);
            tv_date = (TextView) findViewById(R.id.tv_date);
            tv_date.setTypeface(mRegualr);
            tv_currencyvalue = (TextView) findViewById(R.id.tv_currencyvalue);
            tv_currencyvalue.setTypeface(mSemibold);
            tv_valueinusds = (TextView) findViewById(R.id.tv_valueinusds);
            tv_valueinusds.setTypeface(mRegualr);
            tv_trasid = (TextView) findViewById(R.id.tv_trasid);
            tv_trasid.setTypeface(mSemibold);
            tv_trasction_no = (TextView) findViewById(R.id.tv_trasction_no);
            tv_trasction_no.setTypeface(mRegualr);
            tv_payor = (TextView) findViewById(R.id.tv_payor);
            tv_payor.setTypeface(mSemibold);
            tv_payorname = (TextView) findViewById(R.id.tv_payorname);
            tv_payorname.setTypeface(mRegualr);
            tv_recipiet = (TextView) findViewById(R.id.tv_recipiet);
            tv_recipiet.setTypeface(mSemibold);
            tv_receipientname = (TextView) findViewById(R.id.tv_receipientname);
            tv_receipientname.setTypeface(mRegualr);
            tv_add = (TextView) findViewById(R.id.tv_add);
            tv_add.setTypeface(mSemibold);
            tv_address = (TextView) findViewById(R.id.tv_address);
            tv_address.setTypeface(mRegualr);
            tv_invoice = (TextView) findViewById(R.id.tv_invoice);
            tv_invoice.setTypeface(mSemibold);
            tv_invoiceno = (TextView) findViewById(R.id.tv_invoiceno);
            tv_invoiceno.setTypeface(mRegualr);
            tv_note = (TextView) findViewById(R.id.tv_note);
            tv_note.setTypeface(mSemibold);
            tv_transnotes = (TextView) findViewById(R.id.tv_transnotes);
            tv_transnotes.setTypeface(mRegualr);
            tv_amount = (TextView) findViewById(R.id.tv_amount);
            tv_amount.setTypeface(mSemibold);
            tv_amoutvalue = (TextView) findViewById(R.id.tv_amoutvalue);
            tv_amoutvalue.setTypeface(mRegualr);
            tv_paid = (TextView) findViewById(R.id.tv_paid);
            tv_paid.setTypeface(mRegualr);
            tv_this = (TextView) findViewById(R.id.tv_this);
            tv_this.setTypeface(mRegualr);

            tv_payoraddress = (TextView) findViewById(R.id.tv_payoraddress);
            tv_payoraddress.setTypeface(mRegualr);
            tv_receipentaddress = (TextView) findViewById(R.id.tv_receipentaddress);
            tv_receipentaddress.setTypeface(mRegualr);

            tv_debtAmt = (TextView) findViewById(R.id.tv_debtAmt);
            tv_debtAmt.setTypeface(mRegualr);

            // ll_main is the container that createPdf rasterises, so only views inside it appear
            // in the PDF.
            ll_main = (LinearLayout) findViewById(R.id.ll_main);
            ll_download = (LinearLayout) findViewById(R.id.ll_download);
            ll_download.setOnClickListener(this);
            ll_share = (LinearLayout) findViewById(R.id.ll_share);
            ll_share.setOnClickListener(this);
            ll_downshare = (LinearLayout) findViewById(R.id.ll_downshare);
            fab_download = (FloatingActionButton) findViewById(R.id.fab_download);
            fab_download.setOnClickListener(this);
            fab_share = (FloatingActionButton) findViewById(R.id.fab_share);
            fab_share.setOnClickListener(this);
            fab_menu = (FloatingActionMenu) findViewById(R.id.fab_menu);
            tr_invoiceno = (TableRow) findViewById(R.id.tr_invoiceno);
            view_invoiceno = findViewById(R.id.view_invoiceno);
            view_inv_date = findViewById(R.id.view_inv_date);
            tr_invoice_due= (TableRow) findViewById(R.id.tr_invoice_due);
            tr_invoicedate = (TableRow) findViewById(R.id.tr_invoicedate);
            view_invoiceno = findViewById(R.id.view_invoiceno);
            view_inv_due = findViewById(R.id.view_inv_due);
            tv_invoicedate = (TextView) findViewById(R.id.tv_invoicedate);
            tv_invoicedate.setTypeface(mRegualr);
            tv_invoicedatevalue = (TextView) findViewById(R.id.tv_invoicedatevalue);
            tv_invoicedatevalue.setTypeface(mRegualr);
            tv_invoicedue = (TextView) findViewById(R.id.tv_invoicedue);
            tv_invoicedue.setTypeface(mRegualr);
            tv_invoice_due_value = (TextView) findViewById(R.id.tv_invoice_due_value);
            tv_invoice_due_value.setTypeface(mRegualr);
            tv_title = (TextView) findViewById(R.id.tv_title);
            tv_title.setTypeface(mRegualr);


            // The transaction timestamp is reused below, formatted by DateUtil, as part of the PDF
            // file name.
            String tradate = transaction.getDateTime();
            File dir;
            String targetPdf;
            // With external storage mounted, the file goes under Android/data/<package>/files on
            // shared storage; otherwise it goes to internal files. Both cases then use a Download
            // subfolder.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                dir = new File(Environment.getExternalStorageDirectory()
                        +"/Android/data/"+getPackageName() + "/files");
            } else {
                dir = getFilesDir();
            }
            downloadDir = new File(dir, "Download");
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }
            // The path is the pdf_title string, a space, the formatted transaction date and
            // ".pdf". Two transactions whose dates format the same map to one file, and
            // FileOutputStream truncates it, so a later save overwrites an earlier one.
            targetPdf = downloadDir.getAbsolutePath()+"/"+getString(R.string.pdf_title)+" " + DateUtil.getTransNewDate(tradate) + ".pdf";
            // createPdf, sharePDF and the Download task all read this path; it is set only here.
            targetPdfis = targetPdf;
            displayData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * display the data in the views
     */
    private void displayData() {
        try {
            if (transaction != null) {

                // Reads every field once up front; some getters are called only for their side
                // effect and their results are dropped.
                String tarsdate = transaction.getDateTime();
                String translctionnumber = transaction.getTransNo();
                String senderaddres = transaction.getSenderEVRAddress();
                String recipiname = transaction.getRecipientName();
                String recipiaddress = transaction.getReceiverEVRAddress();
                String invoiceaddrs = transaction.getRecipientAddress();
                String invoiceno = transaction.getRecipientInvoice();
                String trasactionNtes = transaction.getTransactionNote();
                transaction.getCurencySymbol();
                // The wallet type is used as the unit suffix after each crypto amount, for example
                // "1.2500 " followed by the wallet type.
                String debtAmt = transaction.getWalletType();
                int isERC20 = transaction.getIsERC20();
                String currency = transaction.getFromFaitCurrency();
                String amountUsd = transaction.getFaitCurrencyAmount();
                String transactionfee = transaction.getTransFee();
                String receipientname = transaction.getReceiverName();
                if (profile != null)
                    profile.getName();
                String remittance = transaction.getRemittanceId();
                String countryname = transaction.getCountryName();
                String invoicedate = transaction.getInvoiceDate();
                String invoice_duedate = transaction.getInvoiceDueDate();
                String transtype = transaction.getTransType();
                String pdtSsenderName = transaction.getPdfSenderName();

                // Each value is written only when non-empty, so a missing field leaves whatever
                // text the layout already holds.
                if (tarsdate != null && !TextUtils.isEmpty(tarsdate)) {
                    tv_date.setText(DateUtil.getTransNewDate(tarsdate));
                }

                if (translctionnumber != null && !TextUtils.isEmpty(translctionnumber)) {
                    tv_trasction_no.setText(translctionnumber);
                }

                // The payor name view is made visible only when a name is present; otherwise it
                // keeps its layout visibility.
                if (pdtSsenderName != null && !TextUtils.isEmpty(pdtSsenderName)) {
                    tv_payorname.setVisibility(View.VISIBLE);
                    tv_payorname.setText(pdtSsenderName);
                }

                if (senderaddres != null && !TextUtils.isEmpty(senderaddres)) {
                    tv_payoraddress.setText(senderaddres);
                }

                // The recipient name prefers getRecipientName and falls back to getReceiverName;
                // if both are empty, the view is left untouched.
                if (recipiname != null && !TextUtils.isEmpty(recipiname)) {
                    tv_receipientname.setVisibility(View.VISIBLE);
                    tv_receipientname.setText(recipiname);
                } else {
                    if (receipientname != null && !TextUtils.isEmpty(receipientname)) {
                        tv_receipientname.setVisibility(View.VISIBLE);
                        tv_receipientname.setText(receipientname);
                    }
                }

                if (recipiaddress != null && !TextUtils.isEmpty(recipiaddress)) {
                    tv_receipentaddress.setText(recipiaddress);
                }

                // A remittance shows the country name in the address slot. Otherwise the stored
                // recipient address is unescaped, turning sequences such as a backslash followed
                // by n into real line breaks, and an empty address shows a padded dash.
                if (remittance != null && !TextUtils.isEmpty(remittance)) {
                    tv_address.setText(countryname);
                } else {

                    if (invoiceaddrs != null && !TextUtils.isEmpty(invoiceaddrs)) {
                        String invoiceaddrs_ = StringEscapeUtils.unescapeJava(invoiceaddrs);
                        tv_address.setText(invoiceaddrs_);
                    } else {
                        tv_address.setText("        " + "-");
                    }
                }

                // The invoice date and due-date rows, with their divider views, are toggled only
                // when an invoice number exists. Without a number, only the padded dash is set and
                // the rows keep their layout visibility.
                if (invoiceno != null && !TextUtils.isEmpty(invoiceno)) {
                    tv_invoiceno.setText(invoiceno);

                    if (invoicedate!= null && !TextUtils.isEmpty(invoicedate)) {
                        tr_invoicedate.setVisibility(View.VISIBLE);
                        view_inv_date.setVisibility(View.VISIBLE);
                        tv_invoicedatevalue.setText(DateUtil.getTransNewDate(invoicedate));
                    }else {
                        tr_invoicedate.setVisibility(View.GONE);
                        view_inv_date.setVisibility(View.GONE);
                    }
                    if (invoice_duedate!= null && !TextUtils.isEmpty(invoice_duedate)) {
                        tr_invoice_due.setVisibility(View.VISIBLE);
                        view_inv_due.setVisibility(View.VISIBLE);
                        tv_invoice_due_value.setText(DateUtil.getTransNewDate(invoice_duedate));
                    }else {
                        tr_invoice_due.setVisibility(View.GONE);
                        view_inv_due.setVisibility(View.GONE);
                    }
                } else {

                    tv_invoiceno.setText("        " + "-");
                }

                if (trasactionNtes != null && !TextUtils.isEmpty(trasactionNtes)) {
                    // Notes are stored with Java-style escapes, so they are unescaped before
                    // display, as with the address.
                    trasactionNtes = StringEscapeUtils.unescapeJava(trasactionNtes);
                    tv_transnotes.setText(trasactionNtes);
                }


                // Amounts have three paths. A remittance where this side is "Sender" shows the
                // total minus the fee. Any other remittance shows the credit amount with no fee. A
                // non-remittance uses the same logic as the sender path.
                if (remittance != null && !TextUtils.isEmpty(remittance)) {
                    if (transtype!=null && transtype.equalsIgnoreCase("Sender")) {
                        String sentAmt = transaction.getTotalTransAmount();

                        if (sentAmt != null && !TextUtils.isEmpty(sentAmt)) {

                            // Commas are removed as thousands separators before parsing, so
                            // "1,250.5" becomes 1250.5. Text that still does not parse throws
                            // NumberFormatException; the outer catch logs it, and the amount views
                            // are left as they were.
                            if (sentAmt.contains(","))
                                sentAmt = sentAmt.replaceAll(",", "");

                            double txtAmt = Double.parseDouble(sentAmt);
                            // A zero or negative amount skips the whole amount block, leaving
                            // those views at their layout text.
                            if (txtAmt > 0) {
                                double amountUsd_;
                                if (amountUsd != null && !TextUtils.isEmpty(amountUsd)) {
                                    if (amountUsd.contains(","))
                                        amountUsd = amountUsd.replaceAll(",", "");
                                    amountUsd_ = Double.parseDouble(amountUsd);
                                } else {
                                    amountUsd_ = 0.00;
                                }
                                double txnFee;
                                if (transactionfee != null && !TextUtils.isEmpty(transactionfee)) {
                                    if (transactionfee.contains(","))
                                        transactionfee = transactionfee.replaceAll(",", "");
                                    txnFee = Double.parseDouble(transactionfee);

                                } else {
                                    txnFee = 0.00;
                                }
                                double total;
                                // The result is the absolute difference between amount and fee:
                                // amount 1.5 with fee 0.25 gives 1.25, and fee 2 with amount 1.5
                                // gives 0.5.
                                if (txnFee > txtAmt) {
                                    total = txnFee - txtAmt;
                                } else {
                                    total = txtAmt - txnFee;
                                }
                                String totalamt = Util.format4DecimalValue(total)+ " " +debtAmt;
                                // When isERC20 is 1, the comma-stripped sent amount is shown as it
                                // stands, without subtracting the fee or applying four-decimal
                                // formatting.
                                if (isERC20 == 1){
                                    String totalamt_ = sentAmt+" "+debtAmt;
                                    tv_debtAmt.setText(totalamt_);
                                    tv_currencyvalue.setText(totalamt_);
                                }else{
                                    tv_debtAmt.setText(totalamt);
                                    tv_currencyvalue.setText(totalamt);
                                }

                                // The same fiat amount and currency code fill both tv_amoutvalue
                                // and tv_valueinusds; an empty fiat amount shows as 0.00 after
                                // formatting.
                                String transaction_usd = Util.formatTwoDecimalValue(amountUsd_)+" "+currency;
                                tv_amoutvalue.setText(transaction_usd);

                                String transactionccy = Util.formatTwoDecimalValue(amountUsd_)+" "+currency;
                                tv_valueinusds.setText(transactionccy);
                            }
                        }
                    }else {

                        // The receiving side of a remittance shows the credited amount directly,
                        // with no fee arithmetic and no ERC20 case.
                        String transactAmout = transaction.getCreditAmount();
                        if (transactAmout!=null && !TextUtils.isEmpty(transactAmout)) {

                            if (transactAmout.contains(","))
                                transactAmout = transactAmout.replaceAll(",", "");

                            double txnAmt = Double.parseDouble(transactAmout);
                            if (txnAmt > 0) {

                                double usdamount;
                                if (amountUsd != null && !TextUtils.isEmpty(amountUsd)) {
                                    if (amountUsd.contains(","))
                                        amountUsd = amountUsd.replaceAll(",", "");

                                    usdamount = Double.parseDouble(amountUsd);
                                } else {
                                    usdamount = 0.00;
                                }


                                String totalamt = Util.format4DecimalValue(txnAmt) + " " + debtAmt;
                                tv_debtAmt.setText(totalamt);
                                tv_currencyvalue.setText(totalamt);

                                String usd = Util.formatTwoDecimalValue(usdamount) + " " + currency;
                                tv_amoutvalue.setText(usd);

                                String usd_ccy = Util.formatTwoDecimalValue(usdamount) + " " + currency;
                                tv_valueinusds.setText(usd_ccy);
                            }
                        }
                    }
                }else{
                    // The non-remittance path repeats the sender computation: amount minus fee as
                    // an absolute difference, with the same ERC20 override.
                    String sentAmt = transaction.getTotalTransAmount();
                    if (sentAmt != null && !TextUtils.isEmpty(sentAmt)) {

                        if (sentAmt.contains(","))
                            sentAmt = sentAmt.replaceAll(",", "");

                        double txtAmt = Double.parseDouble(sentAmt);
                        if (txtAmt > 0) {
                            double amountUsd_;
                            if (amountUsd != null && !TextUtils.isEmpty(amountUsd)) {
                                if (amountUsd.contains(","))
                                    amountUsd = amountUsd.replaceAll(",", "");
                                amountUsd_ = Double.parseDouble(amountUsd);
                            } else {
                                amountUsd_ = 0.00;
                            }
                            double txnFee;
                            if (transactionfee != null && !TextUtils.isEmpty(transactionfee)) {
                                if (transactionfee.contains(","))
                                    transactionfee = transactionfee.replaceAll(",", "");
                                txnFee = Double.parseDouble(transactionfee);

                            } else {
                                txnFee = 0.00;
                            }
                            double total;
                            if (txnFee > txtAmt) {
                                total = txnFee - txtAmt;
                            } else {
                                total = txtAmt - txnFee;
                            }
                            String totalamt = Util.format4DecimalValue(total)+" "+debtAmt;
                            if (isERC20 == 1){
                                 String totalamt_ = sentAmt+" "+debtAmt;
                                 tv_debtAmt.setText(totalamt_);
                                 tv_currencyvalue.setText(totalamt_);
                            }else{
                                tv_debtAmt.setText(totalamt);
                                tv_currencyvalue.setText(totalamt);
                            }

                            String transaction_usd = Util.formatTwoDecimalValue(amountUsd_)+" "+currency;
                            tv_amoutvalue.setText(transaction_usd);

                            String transactionccy = Util.formatTwoDecimalValue(amountUsd_)+" "+currency;
                            tv_valueinusds.setText(transactionccy);
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handle onClick event
     */
    @Override
    public void onClick(View v) {
        // The menu is closed first. isPDF then records which action a pending permission result
        // should resume: true means share, false means save.
        int id = v.getId();
        if (id == R.id.fab_share) {
            fab_menu.close(true);
            isPDF = true;
            // requestGallery returns true when it has just launched a permission request, so the
            // action is deferred to onRequestPermissionsResult.
            if (!requestGallery()) {
                sharePDF(false);
            }

        } else if (id == R.id.fab_download) {
            fab_menu.close(true);
            isPDF = false;
            if (!requestGallery()) {
                createPdf();
            }
        }
    }

    private static final int REQUEST_GALLERY_PERMISSION = 5;
    /**
     * Both storage permissions are requested together and checked together in requestGallery.
     */
    private static String[] PERMISSIONS_GALLERY = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private boolean isPDF;

    /**
     * request for gallery permission
     */
    private boolean requestGallery() {

        // Both read and write must be granted for the action to proceed at once. Both branches of
        // the rationale check issue the same request, so no explanation UI is shown.
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permission1 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED || permission1 != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, PERMISSIONS_GALLERY, REQUEST_GALLERY_PERMISSION);
            } else {
                // Gallery permission has not been granted yet. Request it directly.
                ActivityCompat.requestPermissions(this, PERMISSIONS_GALLERY, REQUEST_GALLERY_PERMISSION);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * to handle onPermissionResult
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only results carrying REQUEST_GALLERY_PERMISSION resume the deferred action, chosen by
        // isPDF. A denied request does nothing beyond calling the superclass.
        if (requestCode == REQUEST_GALLERY_PERMISSION) {
            if (Util.verifyPermissions(grantResults)) {
                // All required permissions have been granted.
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
     * Absolute PDF path built in initView; null if initView failed before reaching the path step.
     */
    private String targetPdfis;

    /**
     * Draws the view at the given size into a new ARGB_8888 bitmap. A view that has not been laid
     * out has zero width or height, and createBitmap then throws.
     */
    public static Bitmap loadBitmapFromView(View v, int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    /**
     * Writes ll_main as a single-page PDF to targetPdfis synchronously on the calling thread, then
     * starts Download to post the notification. sharePDF relies on this synchronous write.
     */
    private void createPdf() {
        try {
            // create a new document
            PdfDocument document;
            Util.showLog("pdf " + targetPdfis);

            // PdfDocument is available only from KitKat on; older devices get a toast and no file.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                // The capture uses ll_main's current on-screen size, so content scrolled out of
                // its bounds does not appear.
                bitmap = loadBitmapFromView(ll_main, ll_main.getWidth(), ll_main.getHeight());
                showProgress(Util.getStringResourceByName(mContext, R.string.pleasewait));
                int pageNumber = 1;
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                // The page is sized to the screen in pixels, and the capture is later stretched to
                // exactly that size. A 1080×3000 layout on a 1080×2200 screen is therefore
                // squeezed vertically.
                float hight = displaymetrics.heightPixels;
                float width = displaymetrics.widthPixels;

                int height_ = (int) hight;
                int width_ = (int) width;
                document = new PdfDocument();
                // crate a page description
                PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(width_, height_, pageNumber).create();
                // start a page
                PdfDocument.Page page = document.startPage(pageInfo);

                Canvas canvas = page.getCanvas();

                Paint paint = new Paint();
                // A default Paint fills the whole page before the bitmap is drawn over it, so only
                // transparent pixels in the capture let that fill show through.
                canvas.drawPaint(paint);

                bitmap = Bitmap.createScaledBitmap(bitmap, width_, height_, true);

                paint.setColor(Color.BLUE);
                canvas.drawBitmap(bitmap, 0, 0, null);
                document.finishPage(page);
                // write the document content
                File file = new File(targetPdfis);
                FileOutputStream fileOutputStream = null;
                try {
                    fileOutputStream = new FileOutputStream(file);
                    document.writeTo(fileOutputStream);
                } catch (IOException e) {
                    e.printStackTrace();
                    Util.showToast(mContext, getString(R.string.something_wrong) + e.toString());
                } finally {
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // close the document
                document.close();
                dismissProgress();

                // The notification task starts only after a write attempt, and it captures
                // targetPdfis in its constructor.
                new Download().execute();
            } else {//if Android version is lower than kitkat
                dismissProgress();
                Util.showToast(mContext, getString(R.string.device_notsupported));

            }
        } catch (Exception e) {
            // Any other failure, such as a zero-sized layout during capture, dismisses the dialog
            // and shows a generic error toast.
            e.printStackTrace();
            dismissProgress();
            Util.showToast(mContext, getString(R.string.sorry_somethingwrong));
        }

    }

    /**
     * Any open dialog is dismissed first, so at most one progress dialog is tracked in the field.
     */
    private void showProgress(String msg) {
        dismissProgress();
        dialog = new TransparentProgressDialog(mContext, msg, true);
        dialog.show();
    }

    /**
     * The field is cleared after dismissing, so repeated calls are harmless.
     */
    private void dismissProgress() {
        if (dialog != null) {
            if (dialog.isShowing())
                dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Holds the most recent scaled capture until onDestroy recycles it.
     */
    private Bitmap bitmap;

    @Override
    protected void onDestroy() {
        // Dismisses any progress dialog so it does not outlive the activity, then recycles the
        // last capture to free its pixel memory.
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

    private File downloadDir;

    /**
     * The check flag limits regeneration to one attempt. On the first call, a missing file
     * triggers createPdf and a second call with check true. Because createPdf writes
     * synchronously, the retry finds the file unless the write failed, and then it shows the
     * unable-to-share toast. Regeneration also starts the Download notification.
     */
    private void sharePDF(boolean check) {
        try {
            File invPdf = new File(targetPdfis);
            if (invPdf.exists()) {
                // The FileProvider authority is the package name plus ".provider", which must
                // match the provider declared in the manifest or getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", invPdf);
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                sharingIntent.setType("application/pdf");
                // Without this flag, the receiving app could not read the content URI.
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(sharingIntent);
            } else {
                if (!check) {
                    createPdf();
                    sharePDF(true);
                } else {
                    Util.showToast(mContext, getString(R.string.unabletoshare));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Util.showToast(mContext, getString(R.string.unabletoshare));
        }

    }

    /**
     * Posts a progress notification for the saved PDF. It advances the bar in timed steps on a
     * background thread, then replaces it with a completed or failed message that opens the file
     * when tapped.
     */
    private class Download extends AsyncTask<Void, Integer, Integer> {
        int id;
        private NotificationManager mNotifyManager;
        private NotificationCompat.Builder build;
        private String targetfile;

        public Download() {
            // Fixed id 1, so every update, and every later Download run, replaces the same
            // notification rather than adding another.
            id = 1;
            mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            build = new NotificationCompat.Builder(getApplicationContext(), "my_channel_01");
            build.setContentText("Download in progress").setSmallIcon(R.drawable.notification_logowhite);
            // From Android O on, a notification must belong to a channel, so the channel named in
            // the builder is created before anything is posted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = 2;
                NotificationChannel mChannel = new NotificationChannel("my_channel_01", "Download in progress", importance);
                mChannel.setShowBadge(false);
                mNotifyManager.createNotificationChannel(mChannel);
            }
            // Progress updates re-notify on the same id; this keeps them from alerting the user
            // again after the first post.
            build.setOnlyAlertOnce(true);
            // The path is captured when the task is created, so onPostExecute checks the file that
            // createPdf just wrote.
            targetfile = targetPdfis;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // The bar starts at 0 of 100 before the background loop begins.
                build.setProgress(100, 0, false);
                mNotifyManager.notify(id, build.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            try {
                // Runs on the main thread for each publishProgress call; values[0] is the step
                // value from doInBackground.
                build.setProgress(100, values[0], false);
                mNotifyManager.notify(id, build.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onProgressUpdate(values);
        }

        @Override
        protected Integer doInBackground(Void... params) {

            // Publishes 0, 30, 60 and 90, then stops at 120, sleeping 2000 ms after each step, so
            // the bar runs for about eight seconds. Math.min never changes a value inside this
            // loop.
            for (int progress = 0; progress <= 100; progress += 30) {
                publishProgress(Math.min(progress, 100));
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The result is not used; onPostExecute decides the outcome only from whether the file
            // exists.
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // Sets completed or failed text according to whether the file exists. setProgress(0,
            // 0, false) removes the bar, and auto-cancel lets a tap dismiss the notification.
            super.onPostExecute(integer);
            try {
                File invPdf = new File(targetfile);
                if (invPdf.exists()) {
                    Util.showLog("path " + invPdf.getAbsolutePath());
                    build.setContentText(getString(R.string.Download_completed) + " " + invPdf.getName());
                } else {
                    build.setContentText(getString(R.string.download_failed));
                }
                build.setAutoCancel(true);
                build.setProgress(0, 0, false);
                try {
                    if (invPdf.exists()) {
                        // The MIME type comes from the text after the last dot of the file name,
                        // so a name ending in ".pdf" yields "application/pdf" for the view intent.
                        MimeTypeMap miv = MimeTypeMap.getSingleton();
                        Uri photoURI = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", invPdf);
                        String type = miv.getMimeTypeFromExtension(invPdf.getName().substring(invPdf.getName().lastIndexOf(".") + 1));
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(photoURI, type);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // Android O and later use FLAG_UPDATE_CURRENT, while older versions use
                        // FLAG_ONE_SHOT. With request code 0, a new PendingIntent stands in for
                        // the previous one.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            build.setContentIntent(pendingIntent);
                        } else {
                            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                            build.setContentIntent(pendingIntent);
                        }

                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                // Posting under the same id replaces the progress notification with the final one.
                mNotifyManager.notify(id, build.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
