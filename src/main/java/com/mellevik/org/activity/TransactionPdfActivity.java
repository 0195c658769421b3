/*
 * Shows one transaction, passed in the launching intent, as a receipt screen and exports that
 * screen as a single-page PDF that can be saved with a progress notification or shared. onCreate
 * loads the stored profile, reads the transaction from the extras, binds the views, fixes the
 * output path from the transaction date and fills the fields through displayData. The two floating
 * buttons record the chosen action in isPDF, ask for storage permissions when needed and resume
 * from onRequestPermissionsResult. createPdf draws the ll_main layout into a bitmap, writes it to
 * targetPdf and starts Download, whose notification opens the file; sharePDF sends the same file
 * through a FileProvider URI.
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
 * Keeps the loaded transaction, the view references and the PDF target path as instance state.
 * onCreate must run getExtras before initView, because initView reads the transaction's date to
 * name the output file.
 */
public class TransactionPdfActivity extends AppCompatActivity implements View.OnClickListener {


    private TableRow tr_invoiceno;
    private Profile profile;
    private String type = "EVR";
    private LinearLayout ll_main;
    /**
     * Parcelable read from the "transaction" extra. If the extra is absent this stays null;
     * initView then throws when it reads the date, the exception is caught and printed, and
     * neither targetPdf nor the displayed fields are set.
     */
    private Transaction transaction;
    private MellevikDbHelper dbHelper;

    private TextView tv_tarsdate, tv_date, tv_payor, tv_payorname, tv_add, tv_recipiet, tv_receipientname,
            tv_trasction_no, tv_invoice, tv_invoiceno, tv_currencyvalue, tv_trasid, tv_amount, tv_amoutvalue,
            tv_note, tv_transnotes, tv_valueinusds, tv_paid, tv_debtAmt, tv_this, tv_address, tv_payoraddress, tv_receipentaddress, tv_invoice_due_value;

    private Context mContext;
    private View view_invoiceno;
    private Typeface mRegualr, mSemibold;
    private LinearLayout ll_download, ll_share;

    private LinearLayout ll_downshare;
    private TextView tv_download, tv_share;
    private FloatingActionButton fab_download, fab_share;
    private FloatingActionMenu fab_menu;

    /**
     * Both values are set once in initView. downloadDir is the Download folder under app-specific
     * external storage, or under internal files when external storage is not mounted. targetPdf is
     * the full file path inside it, and createPdf, sharePDF and Download all use it.
     */
    private File downloadDir;
    private String targetPdf;

    /**
     * Holds the last page image made by createPdf so that onDestroy can recycle it.
     */
    private Bitmap bitmap;

    private TableRow tr_invoice_due, tr_invoicedate;
    private View view_inv_date, view_inv_due;
    private TextView tv_invoicedate, tv_invoicedatevalue, tv_invoicedue, tv_title;
    /**
     * At most one dialog exists at a time, because showProgress dismisses any previous one first.
     */
    private TransparentProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_pdf_transdetalis);
            mContext = TransactionPdfActivity.this;
            mRegualr = Util.getRegular(this);
            mSemibold = Util.getRegularBold(mContext);

            dbHelper = MellevikApplication.getDBInstance();
            // profile is left null when none is stored. displayData reads profile only when one
            // is present.
            if (dbHelper.isProfileExists())
                profile = dbHelper.getMasterProfile();

            // getExtras must run before initView, which reads the transaction's date to build the
            // file name and then calls displayData.
            getExtras();
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the "transaction" key is read; a missing bundle or a missing key leaves the field null.
     */
    private void getExtras() {
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.containsKey("transaction"))
                    transaction = extras.getParcelable("transaction");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds each view, giving labels the semibold face and values the regular face, then prepares
     * the output path and fills in the data. Every step sits in one try block, so a failure at any
     * line stops all later steps after the stack trace is printed.
     */
    private void initView() {
        try {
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

            ll_main = (LinearLayout) findViewById(R.id.ll_main);

            ll_download = (LinearLayout) findViewById(R.id.ll_download);
            ll_download.setOnClickListener(this);

            ll_share = (LinearLayout) findViewById(R.id.ll_share);
            ll_share.setOnClickListener(this);

            ll_downshare = (LinearLayout) findViewById(R.id.ll_downshare);

            tv_download = (TextView) findViewById(R.id.tv_download);
            tv_download.setTypeface(mRegualr);

            tv_share = (TextView) findViewById(R.id.tv_share);
            tv_share.setTypeface(mRegualr);

            // The floating buttons and the two row layouts all report to onClick, but onClick acts
            // only on the two button ids.
            fab_download = (FloatingActionButton) findViewById(R.id.fab_download);
            fab_download.setOnClickListener(this);

            fab_share = (FloatingActionButton) findViewById(R.id.fab_share);
            fab_share.setOnClickListener(this);

            fab_menu = (FloatingActionMenu) findViewById(R.id.fab_menu);


            tr_invoiceno = (TableRow) findViewById(R.id.tr_invoiceno);
            view_invoiceno = findViewById(R.id.view_invoiceno);


            view_inv_date = findViewById(R.id.view_inv_date);


            tr_invoice_due = (TableRow) findViewById(R.id.tr_invoice_due);
            tr_invoicedate = (TableRow) findViewById(R.id.tr_invoicedate);
            view_invoiceno = findViewById(R.id.view_invoiceno);
            view_inv_due = findViewById(R.id.view_inv_due);

            tv_invoicedate = (TextView) findViewById(R.id.tv_invoicedate);
            tv_invoicedate.setTypeface(mSemibold);

            tv_invoicedatevalue = (TextView) findViewById(R.id.tv_invoicedatevalue);
            tv_invoicedatevalue.setTypeface(mRegualr);


            tv_invoicedue = (TextView) findViewById(R.id.tv_invoicedue);
            tv_invoicedue.setTypeface(mSemibold);

            tv_invoice_due_value = (TextView) findViewById(R.id.tv_invoice_due_value);
            tv_invoice_due_value.setTypeface(mRegualr);


            tv_title = (TextView) findViewById(R.id.tv_title);
            tv_title.setTypeface(mRegualr);

            // Read before the path is built; a null transaction throws here, and the catch below
            // leaves targetPdf unset.
            String dateTime = transaction.getDateTime();
            // When storage is mounted, uses the app-specific folder on shared storage, built as
            // the external root plus /Android/data/<package>/files. Otherwise it uses the internal
            // files directory.
            File file = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ?
                    new File(Environment.getExternalStorageDirectory()
                            + "/Android/data/"
                            + getPackageName()
                            + "/files")
                    : getFilesDir();
            // The Download subfolder is created, with any missing parents, before the path is
            // used.
            downloadDir = new File(file, "Download");
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }
            // The file name is the localized pdf_title, a space and the formatted transaction
            // date. The same transaction always maps to the same path, so creating the PDF again
            // overwrites the earlier file.
            targetPdf = downloadDir.getAbsolutePath() + "/" + getString(R.string.pdf_title) + " " + DateUtil.getTransNewDate(dateTime) + ".pdf";
            displayData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Copies the transaction into the views; each field is set only when its source string is
     * non-empty, so an empty value keeps the layout's default text. Amounts are parsed after
     * commas are stripped. A non-numeric amount throws NumberFormatException, which the outer
     * catch prints; the amount views stay as they were, while fields set earlier keep their new
     * values.
     */
    private void displayData() {
        try {
            if (transaction != null) {

                String transDate = transaction.getDateTime();
                transaction.getDisplayAmount();
                String transNo = transaction.getTransNo();
                String senderAddress = transaction.getSenderEVRAddress();


                String recipientName = transaction.getRecipientName();
                String recipientAddress = transaction.getReceiverEVRAddress();


                // The value from getRecipientAddress is shown in tv_address, and only when there
                // is no remittance id.
                String invoiceno = transaction.getRecipientAddress();


                // The value from getRecipientInvoice fills tv_invoiceno and decides whether the
                // invoice rows appear.
                String transNotes = transaction.getRecipientInvoice();
                String transactionNote = transaction.getTransactionNote();

                String transFee = transaction.getTransFee();

                transaction.getCurrentCurrencyValue();


                transaction.getCurencySymbol();
                String wallet_type = transaction.getWalletType();
                String fiatAmt = transaction.getFromFaitCurrency();
                transaction.getmTotalTransAmount();
                String amoutvalue = transaction.getFaitCurrencyAmount();

                String recipient_name = transaction.getSenderName();
                if (profile != null) profile.getName();
                String remittanceid = transaction.getRemittanceId();
                String remitance_country = transaction.getCountryName();

                String invoicedate = transaction.getInvoiceDate();
                String invoicedue = transaction.getInvoiceDueDate();
                String pdf_sender_name = transaction.getPdfSenderName();
                String trans_type = transaction.getTransType();


                // Dates are formatted with DateUtil.getTransNewDate, the same formatting used for
                // the file name.
                if (transDate != null && !TextUtils.isEmpty(transDate))
                    tv_date.setText(DateUtil.getTransNewDate(transDate));

                if (transNo != null && !TextUtils.isEmpty(transNo))
                    tv_trasction_no.setText(transNo);


                // The payor name view is made visible only when a PDF sender name exists;
                // otherwise it keeps its layout visibility.
                if (pdf_sender_name != null && !TextUtils.isEmpty(pdf_sender_name)) {
                    tv_payorname.setVisibility(View.VISIBLE);
                    tv_payorname.setText(pdf_sender_name);
                }

                if (senderAddress != null && !TextUtils.isEmpty(senderAddress))
                    tv_payoraddress.setText(senderAddress);


                // When no recipient name is set, the sender name from the transaction is shown in
                // its place.
                if (recipientName != null && !TextUtils.isEmpty(recipientName)) {
                    tv_receipientname.setVisibility(View.VISIBLE);
                    tv_receipientname.setText(recipientName);
                } else if (recipient_name != null && !TextUtils.isEmpty(recipient_name)) {
                    tv_receipientname.setVisibility(View.VISIBLE);
                    tv_receipientname.setText(recipient_name);
                }

                if (recipientAddress != null && !TextUtils.isEmpty(recipientAddress)) {
                    tv_receipentaddress.setText(recipientAddress);
                }


                // A remittance shows the country name here. Otherwise the row shows the unescaped
                // invoice value, or a dash placeholder when neither value is present.
                if (remittanceid != null && !TextUtils.isEmpty(remittanceid))
                    tv_address.setText(remitance_country);
                else if (invoiceno != null && !TextUtils.isEmpty(invoiceno)) {
                    String uniCodeInvoice = invoiceno;
                    uniCodeInvoice = StringEscapeUtils.unescapeJava(uniCodeInvoice);
                    tv_address.setText(uniCodeInvoice);
                } else {
                    tv_address.setText("        -");
                }


                // The date and due rows are toggled only when an invoice value exists. Without
                // one, the invoice number row and its divider are hidden, and the date and due
                // rows keep their layout visibility.
                if (transNotes != null && !TextUtils.isEmpty(transNotes)) {
                    tv_invoiceno.setText(transNotes);

                    if (invoicedate != null && !TextUtils.isEmpty(invoicedate)) {
                        tr_invoicedate.setVisibility(View.VISIBLE);
                        view_inv_date.setVisibility(View.VISIBLE);
                        tv_invoicedatevalue.setText(DateUtil.getTransNewDate(invoicedate));
                    } else {
                        tr_invoicedate.setVisibility(View.GONE);
                        view_inv_date.setVisibility(View.GONE);
                    }

                    if (invoicedue != null && !TextUtils.isEmpty(invoicedue)) {
                        tr_invoice_due.setVisibility(View.VISIBLE);
                        view_inv_due.setVisibility(View.VISIBLE);
                        tv_invoice_due_value.setText(DateUtil.getTransNewDate(invoicedue));
                    } else {
                        tr_invoice_due.setVisibility(View.GONE);
                        view_inv_due.setVisibility(View.GONE);
                    }
                } else {
                    view_invoiceno.setVisibility(View.GONE);
                    tr_invoiceno.setVisibility(View.GONE);
                }


                // The note is unescaped the same way as the invoice value.
                if (transactionNote != null && !TextUtils.isEmpty(transactionNote)) {
                    String uniCodeInstruction = transactionNote;
                    uniCodeInstruction = StringEscapeUtils.unescapeJava(uniCodeInstruction);
                    tv_transnotes.setText(uniCodeInstruction);
                }


                // Three amount paths: a remittance where this side is "Sender" (case-insensitive)
                // shows the debit minus the fee; any other remittance shows the credit amount with
                // no fee; a non-remittance shows the debit minus the fee. A zero or negative
                // parsed amount leaves the amount views untouched.
                if (remittanceid != null && !TextUtils.isEmpty(remittanceid)) {

                    if (trans_type != null && trans_type.equalsIgnoreCase("Sender")) {
                        String sentAmt = transaction.getDebitAmount();
                        if (sentAmt != null && !TextUtils.isEmpty(sentAmt)) {

                            if (sentAmt.contains(",")) {
                                sentAmt = sentAmt.replaceAll(",", "");
                            }
                            double senderAmt = Double.parseDouble(sentAmt);

                            if (senderAmt > 0) {
                                double amtvalue = 0;
                                if (amoutvalue != null && !TextUtils.isEmpty(amoutvalue)) {
                                    if (amoutvalue.contains(","))
                                        amoutvalue = amoutvalue.replaceAll(",", "");
                                    amtvalue = Double.parseDouble(amoutvalue);
                                }
                                double transferFee = 0;
                                if (transFee != null && !TextUtils.isEmpty(transFee)) {
                                    if (transFee.contains(",")) {
                                        transferFee = Double.parseDouble(transFee.replaceAll(",", ""));
                                    } else transferFee = Double.parseDouble(transFee);
                                }
                                // Takes the absolute difference of debit and fee. Example: debit
                                // "1,250.5" becomes 1250.5, and with fee "0.5" the result is
                                // 1250.0; with debit 2 and fee 3 the result is 1, not -1.
                                double finalAmt;
                                if (transferFee > senderAmt) {
                                    finalAmt = transferFee - senderAmt;
                                } else {
                                    finalAmt = senderAmt - transferFee;
                                }
                                // The wallet amount goes to two views with four decimals and the
                                // wallet type as its unit. The fiat amount goes to two other views
                                // with two decimals and the fiat currency code.
                                String outputwalletamt = Util.format4DecimalValue(finalAmt) + " " + wallet_type;
                                tv_debtAmt.setText(outputwalletamt);
                                tv_currencyvalue.setText(outputwalletamt);

                                String fiatdisplay = Util.formatTwoDecimalValue(amtvalue) + " " + fiatAmt;
                                tv_amoutvalue.setText(fiatdisplay);

                                String usd = Util.formatTwoDecimalValue(amtvalue) + " " + fiatAmt;
                                tv_valueinusds.setText(usd);
                            }
                        }
                    } else {
                        // The receiving side uses the credit amount as it is; no fee is
                        // subtracted.
                        String recevAmt = transaction.getCreditAmount();

                        if (recevAmt != null && !TextUtils.isEmpty(recevAmt)) {
                            double receiver_amt = 0;
                            if (recevAmt.contains(","))
                                recevAmt = recevAmt.replaceAll(",", "");
                            receiver_amt = Double.parseDouble(recevAmt);

                            if (receiver_amt > 0) {

                                double amtvalue = 0;
                                if (amoutvalue != null && !TextUtils.isEmpty(amoutvalue)) {
                                    if (amoutvalue.contains(","))
                                        amoutvalue = amoutvalue.replaceAll(",", "");
                                    amtvalue = Double.parseDouble(amoutvalue);
                                }

                                String outputwalletamt = Util.format4DecimalValue(receiver_amt) + " " + wallet_type;
                                tv_debtAmt.setText(outputwalletamt);
                                tv_currencyvalue.setText(outputwalletamt);

                                String fiatdisplay = Util.formatTwoDecimalValue(amtvalue) + " " + fiatAmt;
                                tv_amoutvalue.setText(fiatdisplay);

                                String usd = Util.formatTwoDecimalValue(amtvalue) + " " + fiatAmt;
                                tv_valueinusds.setText(usd);
                            }
                        }
                    }
                } else {
                    // Non-remittance transactions repeat the sender computation above: the
                    // absolute difference of debit and fee.
                    String sentAmt = transaction.getDebitAmount();

                    if (sentAmt != null && !TextUtils.isEmpty(sentAmt)) {

                        if (sentAmt.contains(",")) {
                            sentAmt = sentAmt.replaceAll(",", "");
                        }
                        double senderAmt = Double.parseDouble(sentAmt);

                        if (senderAmt > 0) {

                            double amtvalue = 0;
                            if (amoutvalue != null && !TextUtils.isEmpty(amoutvalue)) {
                                if (amoutvalue.contains(","))
                                    amoutvalue = amoutvalue.replaceAll(",", "");
                                amtvalue = Double.parseDouble(amoutvalue);
                            }
                            double transferFee = 0;
                            if (transFee != null && !TextUtils.isEmpty(transFee)) {
                                if (transFee.contains(",")) {
                                    transferFee = Double.parseDouble(transFee.replaceAll(",", ""));
                                } else transferFee = Double.parseDouble(transFee);
                            }
                            double finalAmt;
                            if (transferFee > senderAmt) {
                                finalAmt = transferFee - senderAmt;
                            } else {
                                finalAmt = senderAmt - transferFee;
                            }
                            String outputwalletamt = Util.format4DecimalValue(finalAmt) + " " + wallet_type;
                            tv_debtAmt.setText(outputwalletamt);
                            tv_currencyvalue.setText(outputwalletamt);

                            String fiatdisplay = Util.formatTwoDecimalValue(amtvalue) + " " + fiatAmt;
                            tv_amoutvalue.setText(fiatdisplay);

                            String usd = Util.formatTwoDecimalValue(amtvalue) + " " + fiatAmt;
                            tv_valueinusds.setText(usd);
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Stores the chosen action in isPDF before asking for permission, because a granted request
     * resumes in onRequestPermissionsResult, which reads that flag. requestGallery returns false
     * when both permissions are already held, so the action then runs at once.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab_download:
                fab_menu.close(true);
                isPDF = false;
                if (!requestGallery())
                    createPdf();
                break;

            case R.id.fab_share:
                fab_menu.close(true);
                isPDF = true;
                if (!requestGallery())
                    sharePDF(false);
                break;
        }

    }

    /**
     * Request code that onRequestPermissionsResult matches to tell this storage request apart from
     * others.
     */
    private static final int REQUEST_GALLERY_PERMISSION = 5;
    private static String[] PERMISSIONS_GALLERY = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * true means share and false means save; it is read only after a permission grant.
     */
    private boolean isPDF;

    /**
     * Returns true when it has issued a request because read or write storage permission is
     * missing, which tells the caller to wait for the result.
     */
    private boolean requestGallery() {  // If we don't have the Gallery permission...
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, PERMISSIONS_GALLERY, REQUEST_GALLERY_PERMISSION);
            } else {
                ActivityCompat.requestPermissions(this, PERMISSIONS_GALLERY, REQUEST_GALLERY_PERMISSION);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Resumes the saved action only for this request code, and only when Util.verifyPermissions
     * accepts the grant results. A denial falls through to the superclass, and the action is
     * dropped without any message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_GALLERY_PERMISSION) {
            if (Util.verifyPermissions(grantResults)) {
                if (isPDF)
                    sharePDF(false);
                else createPdf();
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of the given size. The view must already be laid
     * out, because a zero width or height makes createBitmap throw IllegalArgumentException.
     */
    public static Bitmap loadBitmapFromView(View v, int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /**
     * Renders ll_main on the calling thread into one PDF page sized to the display in pixels,
     * writes it to targetPdf, then starts Download to post the notification. The view bitmap is
     * stretched to the page without keeping its aspect ratio: a 1080 by 3000 layout on a 1080 by
     * 2340 screen is squeezed vertically to fit.
     */
    private void createPdf() {
        try {
            Util.showLog("pdf " + targetPdf);
            // PdfDocument exists only from API 19, so older devices get a message instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                bitmap = loadBitmapFromView(ll_main, ll_main.getWidth(), ll_main.getHeight());
                // The progress dialog stays up while the page is written on the UI thread and is
                // dismissed before Download starts.
                showProgress(Util.getStringResourceByName(mContext, R.string.pleasewait));

                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                float hight = displaymetrics.heightPixels;
                float width = displaymetrics.widthPixels;

                int convertHighet = (int) hight,
                        convertWidth = (int) width;


                PdfDocument document = new PdfDocument();
                PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(convertWidth, convertHighet, 1).create();
                PdfDocument.Page page = document.startPage(pageInfo);

                Canvas canvas = page.getCanvas();

                Paint paint = new Paint();
                canvas.drawPaint(paint);

                // Scaled to exactly the page size so that drawing at 0,0 covers the whole page.
                bitmap = Bitmap.createScaledBitmap(bitmap, convertWidth, convertHighet, true);

                paint.setColor(Color.BLUE);
                canvas.drawBitmap(bitmap, 0, 0, null);
                document.finishPage(page);

                File filePath = new File(targetPdf);
                // try-with-resources closes the stream even when writeTo fails. A write error only
                // shows a toast; the document is still closed and Download is still started, and
                // Download's final check reports whether the file exists.
                try (FileOutputStream fos = new FileOutputStream(filePath)) {
                    document.writeTo(fos);
                } catch (IOException e) {
                    e.printStackTrace();
                    Util.showToast(mContext, getString(R.string.something_wrong) + e.toString());
                }
                document.close();
                dismissProgress();
                new Download().execute();
            } else {
                dismissProgress();
                Util.showToast(mContext, getString(R.string.device_notsupported));//Notify user that minimum android version that support create pdf is 4.4 (kitkat)
            }
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgress();
            Util.showToast(mContext, getString(R.string.sorry_somethingwrong));

        }
    }

    /**
     * Dismisses any current dialog first, so repeated calls never stack dialogs.
     */
    private void showProgress(String str) {
        dismissProgress();
        dialog = new TransparentProgressDialog(mContext, str, true);
        dialog.show();
    }

    /**
     * Can be called repeatedly: the reference is cleared after dismissing, so later calls skip it.
     */
    private void dismissProgress() {
        if (dialog != null) {
            if (dialog.isShowing())
                dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Dismisses a showing dialog so it is not left attached to the finished window, and frees the
     * bitmap's pixel memory.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            dismissProgress();
            if (bitmap != null) {
                if (!bitmap.isRecycled())
                    bitmap.recycle();
                bitmap = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares targetPdf with ACTION_SEND as application/pdf through a FileProvider content URI and
     * grants the receiver read access. If the file is missing and again is false, it builds the
     * PDF once and retries with again set to true, so there is at most one retry before a toast is
     * shown.
     */
    private void sharePDF(boolean again) {
        try {
            File file = new File(targetPdf);
            if (file.exists()) {
                // The authority is the package name plus ".provider" and must match a provider the
                // app declares; otherwise getUriForFile throws IllegalArgumentException, which is
                // caught below and reported as a share failure.
                Uri photoURI = FileProvider.getUriForFile(mContext,
                        mContext.getApplicationContext().getPackageName() + ".provider",
                        file);

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, photoURI);
                intent.setType("application/pdf");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            } else {
                if (!again) {
                    // createPdf writes the file before it returns, so the retry finds it if the
                    // write succeeded; createPdf also starts the Download notification.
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
     * Posts a notification with a timed progress bar, then replaces it with a result message and
     * an action that opens the PDF. It does not write the file; it only reports whether targetPdf
     * exists when it finishes.
     */
    private class Download extends AsyncTask<Void, Integer, Integer> {
        private NotificationManager mNotifyManager;
        private NotificationCompat.Builder build;
        private String targetfile;
        /**
         * A single notification id, so each progress update and the final message replace the same
         * notification.
         */
        int id = 1;

        /**
         * Runs on the UI thread when createPdf creates it. On API 26 and later, where
         * notifications need a channel, it creates "my_channel_01" with low importance and no
         * badge.
         */
        public Download() {
            mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            build = new NotificationCompat.Builder(getApplicationContext(), "my_channel_01");
            build.setContentText("Download in progress").setSmallIcon(R.drawable.notification_logowhite);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel mChannel = new NotificationChannel("my_channel_01", "Download in progress", importance);
                mChannel.setShowBadge(false); //Icon not show setting.
                mNotifyManager.createNotificationChannel(mChannel);
            }
            // Only the first notify alerts; later updates with the same id stay silent.
            build.setOnlyAlertOnce(true);
            // Copies the path at creation, so the final check looks at the path the PDF was
            // written to.
            targetfile = targetPdf;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Shows a determinate bar at 0 of 100 before the background work starts.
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
        protected Integer doInBackground(Void... voids) {
            // Publishes 0, 30, 60 and 90, sleeping two seconds after each, so about eight seconds
            // pass. The loop ends when index reaches 120, so 100 is never published.
            for (int index = 0; index <= 100; index += 30) {
                publishProgress(Math.min(index, 100));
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
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            try {
                File file = new File(targetfile);
                if (file.exists()) {
                    Util.showLog("path " + file.getAbsolutePath());
                    build.setContentText(getString(R.string.Download_completed) + " " + file.getName());
                } else {
                    build.setContentText(getString(R.string.download_failed));
                }
                build.setAutoCancel(true);
                build.setProgress(0, 0, false);
                try {
                    if (file.exists()) {
                        String fileName = file.getName();
                        MimeTypeMap mime = MimeTypeMap.getSingleton();
                        Uri photoURI = FileProvider.getUriForFile(mContext,
                                mContext.getApplicationContext().getPackageName() + ".provider",
                                file);

                        // The MIME type comes from the text after the last dot; for a name ending
                        // in ".pdf" the extension is "pdf", which MimeTypeMap maps to
                        // application/pdf.
                        String mimeType = mime.getMimeTypeFromExtension(fileName.substring(fileName.lastIndexOf(".") + 1));
                        Intent showDownload = new Intent(Intent.ACTION_VIEW);
                        showDownload.setDataAndType(photoURI, mimeType);
                        // The viewer is started with read access to the content URI. On API 26 and
                        // later FLAG_UPDATE_CURRENT refreshes an existing pending intent with this
                        // data; older versions use FLAG_ONE_SHOT, which lets it fire only once.
                        showDownload.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        showDownload.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            PendingIntent pendingInetn = PendingIntent.getActivity(getApplicationContext(), 0, showDownload, PendingIntent.FLAG_UPDATE_CURRENT);
                            build.setContentIntent(pendingInetn);
                        } else {
                            PendingIntent pendingInetn = PendingIntent.getActivity(getApplicationContext(), 0, showDownload, PendingIntent.FLAG_ONE_SHOT);
                            build.setContentIntent(pendingInetn);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
                // Posted even when building the open action fails, so the result text still
                // replaces the progress bar.
                mNotifyManager.notify(id, build.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
