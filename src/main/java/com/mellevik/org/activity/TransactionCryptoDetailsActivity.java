/*
 * Shows the details of one crypto transaction and lets the user act on it: open or share a
 * block-explorer link for its hash, copy the address or the hash, add a note, resend a
 * confirmation mail, or open a receipt screen. The Transaction either arrives as a parcelable
 * extra, in which case init() renders it at once through displayData(), or, when a crypto extra is
 * present, is rebuilt from a history request keyed by hash and crypto type before displayData()
 * runs from that request's callback. The history, note and resend requests recover from errors in
 * the same way: an "Unauthenticated." result opens a dialog that leads to login, and "Session
 * Expired" makes getNodeAPIAuth() store a fresh session id and repeat the request that failed. One
 * progress-dialog field and a few dialog fields are shared by all requests, and each show method
 * dismisses the instance it holds before building a new one.
 */
package com.mellevik.org.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.mellevik.org.MellevikApplication;
import com.mellevik.org.LoginActivity;
import com.mellevik.org.R;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.dialog.AlertDialogCallback;
import com.mellevik.org.dialog.TokenExpireDialog;
import com.mellevik.org.dialog.TransNoteDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.dialog.VersionUpgradeDialog;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.model.Transaction;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.DateUtil;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click and long-click listener. onClick() dispatches on the view id, and
 * onLongClick() serves only the address view, because tv_toaddress is the only view that init()
 * registers for long clicks.
 */
public class TransactionCryptoDetailsActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener, ExtrasKey {
    /**
     * Section containers that displayData() toggles. ll_total is hidden for ERC20 transactions,
     * ll_transactionNotes is the tappable add-note row shown when a received transaction has no
     * note, and ll_addressDetails alternates with ll_invoice each time either one is tapped.
     */
    private LinearLayout ll_addressDetails, ll_seendate, ll_transactionNotes, ll_total;
    private Context mContext;
    /**
     * Local database helper used only in the history callback, to look up a stored wallet name for
     * the counterparty address. init() sets it, so that lookup depends on init() having run.
     */
    private MellevikDbHelper dbHelper;
    /**
     * Text views that displayData() fills, most given the medium or regular font in init().
     * Several labels change meaning with the direction of the transfer: for received transactions
     * tv_to gets the R.string.from text and tv_from gets the R.string.to text, the reverse of the
     * sent layout.
     */
    private TextView tv_sent, tv_to, tv_from, tv_title, tv_invoicedDate, tv_invoiceDate,
            tv_toname, tv_invoiceDueDate1, tv_toaddress, tv_date, tv_date_time, tv_sent_value, tv_trans_desc,
            tv_dateseen_time, tv_fromWallet, tv_status_desc, tv_reciveramount, tv_receipname, tv_receipentname,
            tv_invoice, tv_amount, tv_amoutvalue, tv_total, tv_toatl_val, tv_exchange_rate, tv_exchangerate,
            tv_invoiceDueDate, tv_status, tv_valuewhensent, tv_usd_value, tv_transactionId,
            tv_recefee, tv_evr_copy, tv_recaddress, tv_receipientaddress, tv_invoiceno, tv_receipient_fee,
            tv_trans_fee, tv_trans_notes, tv_pendingtext, tv_createdText, tv_transaction_address, tv_resend,
            tv_seentext, tv_transId, tv_completeddate, tv_pay_receipt, tv_evr_copy1, tv_name, tv_invoicenumber,
            tv_recfee, tv_title_new;
    /**
     * ll_smain is made invisible in init() and becomes visible only when displayData() has a
     * transaction, so the details stay hidden while the history request runs. ll_exchange is shown
     * in both the sent and the received layout.
     */
    private LinearLayout ll_smain, ll_invoice, ll_exchange, ll_home;
    /**
     * Given the share drawable in init(). The share action itself is handled through the ll_edit
     * click.
     */
    private ImageView iv_edit;
    /**
     * view_exchange is shown together with ll_exchange. view_trans_id is hidden once the
     * transaction has a hash.
     */
    private View view_exchange, view_trans_id;
    /**
     * Fonts loaded once in init() through Util and then applied to each text view.
     */
    private Typeface mRegular, mMedium;
    /**
     * The single progress dialog. showProgress() replaces it and dismissProgress() closes and
     * nulls it, so at most one spinner is referenced at a time.
     */
    private TransparentProgressDialog dialog;
    /**
     * Inputs to the history request, both read from the extras. getCryptoHistory() finishes the
     * screen when either one is null or empty.
     */
    private String cryptoType, transNo;
    /**
     * Set once the crypto extra is seen. It makes init() skip displayData(), so the screen is
     * filled only after the history response has rebuilt transaction.
     */
    private boolean isFromNotif;
    /**
     * The transaction on display. It comes from the parcelable extra or is replaced by each parsed
     * element of the history response. onClick(), the note request and the resend dialog all read
     * it later.
     */
    private Transaction transaction;
    /**
     * Shared by the resend confirmation and the success message. Each of the two show methods
     * dismisses the instance held here before it builds a new one.
     */
    private VersionUpgradeDialog versionDialogCallback;
    /**
     * Dialog offering a return to login after an "Unauthenticated." answer. It is rebuilt on each
     * show and nulled on dismiss.
     */
    private TokenExpireDialog tokenExpireDialog;
    /**
     * Error dialog built by showErrorDialog(). Depending on its flag, tapping it may also finish
     * the activity.
     */
    private AlertDialogCallback alertDialogCallback;
    /**
     * ll_resend is shown only when the transaction has a non-empty initial id, and ll_edit only
     * when it has a hash.
     */
    private LinearLayout ll_resend, ll_edit;
    /**
     * Input dialog for a new note. A non-empty entry is passed on to sendTransNotesReq().
     */
    private TransNoteDialog transNoteDialog;
    /**
     * Table rows that displayData() reveals only when an invoice date, an invoice due date or a
     * recipient name is present.
     */
    private TableRow tr_invoiceDate, tr_invoiceDueDate, tr_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before anything else because init() looks up every view in it. Extras
        // are read before init() so that isFromNotif is already known when init() decides whether
        // to render right away.
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_transaction_details);
            mContext = this;
            // getExtras() may start the history request. init(), called next, sets dbHelper and
            // the views that the request's callback uses.
            getExtras();
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the extras by literal key. transNo is read before the crypto check because
     * getCryptoHistory(), which may start here, needs the hash and finishes the screen without it.
     */
    private void getExtras() {
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.containsKey("transaction")) {
                    // When this is the only source, displayData() later renders this object as it
                    // arrived. An absent key leaves the field null, and displayData() then
                    // finishes the activity.
                    transaction = bundle.getParcelable("transaction");
                }
                if (bundle.containsKey("transNo")) {
                    transNo = bundle.getString("transNo");
                }
                // A crypto extra switches to the fetch path. Even if a transaction extra was also
                // given, a successful history response replaces it before anything is displayed.
                if (bundle.containsKey("crypto")) {
                    cryptoType = bundle.getString("crypto");
                    isFromNotif = true;
                    getCryptoHistory();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds each view, applies fonts, wires listeners and sets the starting state: the new title
     * shown in place of the old one, the share and resend rows hidden, and the main block
     * invisible. It ends by rendering at once unless the data is still being fetched.
     */
    private void init() {
        try {
            // Shared helper instance. Only the history callback reads it, for the address-book
            // wallet name.
            dbHelper = MellevikDbHelper.getInstance(mContext);
            mRegular = Util.getRegular(mContext);
            mMedium = Util.getMedium(mContext);

            tv_sent = findViewById(R.id.tv_sent);
            tv_sent.setTypeface(mMedium);

            tv_sent_value = findViewById(R.id.tv_sent_value);
            tv_sent_value.setTypeface(mMedium);

            tv_valuewhensent = findViewById(R.id.tv_valuewhensent);
            tv_valuewhensent.setTypeface(mMedium);

            tv_trans_fee = findViewById(R.id.tv_trans_fee);
            tv_trans_fee.setTypeface(mMedium);

            tv_trans_notes = findViewById(R.id.tv_trans_notes);
            tv_trans_notes.setTypeface(mRegular);

            tv_trans_desc = findViewById(R.id.tv_trans_desc);
            tv_trans_desc.setTypeface(mMedium);

            tv_to = findViewById(R.id.tv_to);
            tv_to.setTypeface(mRegular);

            tv_toaddress = findViewById(R.id.tv_toaddress);
            tv_toaddress.setTypeface(mMedium);
            // A long press on the address copies it through onLongClick(), and tv_evr_copy briefly
            // confirms the copy.
            tv_toaddress.setOnLongClickListener(this);

            tv_name = findViewById(R.id.tv_name);
            tv_name.setTypeface(mRegular);

            tv_toname = findViewById(R.id.tv_toname);
            tv_toname.setTypeface(mMedium);

            tv_date = findViewById(R.id.tv_date);
            tv_date.setTypeface(mRegular);

            tv_date_time = findViewById(R.id.tv_date_time);
            tv_date_time.setTypeface(mRegular);

            tv_transactionId = findViewById(R.id.tv_transactionId);
            tv_transactionId.setTypeface(mRegular);
            // A tap opens the transaction hash on a block explorer in the browser.
            tv_transactionId.setOnClickListener(this);

            tv_transaction_address = findViewById(R.id.tv_transaction_address);
            tv_transaction_address.setTypeface(mMedium);
            // A tap copies the hash to the clipboard, and tv_evr_copy1 briefly confirms the copy.
            tv_transaction_address.setOnClickListener(this);

            tv_status = findViewById(R.id.tv_status);
            tv_status.setTypeface(mRegular);

            tv_status_desc = findViewById(R.id.tv_status_desc);
            tv_status_desc.setTypeface(mMedium);

            tv_title = findViewById(R.id.tv_title);
            // The old title view stays hidden. tv_title_new carries the screen title, and
            // displayData() later prefixes it with the wallet name when one is known.
            tv_title.setVisibility(View.GONE);

            tv_title_new = findViewById(R.id.tv_title_new);
            tv_title_new.setVisibility(View.VISIBLE);
            tv_title_new.setTypeface(mRegular);
            tv_title_new.setText(getString(R.string.trans_details));

            tv_from = findViewById(R.id.tv_from);
            tv_from.setTypeface(mRegular);

            tv_fromWallet = findViewById(R.id.tv_fromWallet);
            tv_fromWallet.setTypeface(mMedium);

            ll_home = findViewById(R.id.ll_home);
            ll_home.setOnClickListener(this);

            view_trans_id = findViewById(R.id.view_trans_id);

            ll_edit = findViewById(R.id.ll_edit);
            // Hidden until displayData() finds a hash, since sharing needs one to build the
            // explorer link.
            ll_edit.setVisibility(View.GONE);
            ll_edit.setOnClickListener(this);

            iv_edit = findViewById(R.id.iv_edit);
            iv_edit.setImageResource(R.drawable.share);

            tv_evr_copy = findViewById(R.id.tv_evr_copy);
            tv_evr_copy.setTypeface(mRegular);

            ll_smain = findViewById(R.id.ll_smain);
            // INVISIBLE rather than GONE, so the block keeps its layout space while the data
            // loads.
            ll_smain.setVisibility(View.INVISIBLE);

            ll_resend = findViewById(R.id.ll_resend);
            // Hidden until displayData() finds a non-empty initial id, because the resend request
            // is sent with that id.
            ll_resend.setVisibility(View.GONE);
            ll_resend.setOnClickListener(this);

            // Bound only to set its font. No other code in this class touches it.
            TextView tv_email = findViewById(R.id.tv_email1);
            tv_email.setTypeface(mRegular);

            tv_resend = findViewById(R.id.tv_resend);
            tv_resend.setTypeface(mRegular);

            tv_invoicenumber = findViewById(R.id.tv_invoicenumber);
            tv_invoicenumber.setTypeface(mMedium);

            tv_reciveramount = findViewById(R.id.tv_reciveramount);
            tv_reciveramount.setTypeface(mRegular);

            tv_receipname = findViewById(R.id.tv_receipname);
            tv_receipname.setTypeface(mRegular);

            tv_receipentname = findViewById(R.id.tv_receipentname);
            tv_receipentname.setTypeface(mMedium);

            tv_recaddress = findViewById(R.id.tv_recaddress);
            tv_recaddress.setTypeface(mRegular);

            tv_receipientaddress = findViewById(R.id.tv_receipientaddress);
            tv_receipientaddress.setTypeface(mMedium);

            tv_invoice = findViewById(R.id.tv_invoice);
            tv_invoice.setTypeface(mRegular);

            tv_invoiceno = findViewById(R.id.tv_invoiceno);
            tv_invoiceno.setTypeface(mMedium);

            tv_amount = findViewById(R.id.tv_amount);
            tv_amount.setTypeface(mRegular);

            tv_amoutvalue = findViewById(R.id.tv_amoutvalue);
            tv_amoutvalue.setTypeface(mMedium);

            tv_recefee = findViewById(R.id.tv_recefee);
            tv_recefee.setTypeface(mRegular);

            tv_receipient_fee = findViewById(R.id.tv_receipient_fee);
            tv_receipient_fee.setTypeface(mMedium);

            tv_total = findViewById(R.id.tv_total);
            tv_total.setTypeface(mMedium);

            tv_toatl_val = findViewById(R.id.tv_toatl_val);
            // Bold style applied on top of the regular font for the total value.
            tv_toatl_val.setTypeface(mRegular, Typeface.BOLD);

            tv_exchange_rate = findViewById(R.id.tv_exchange_rate);
            tv_exchange_rate.setTypeface(mRegular);

            tv_exchangerate = findViewById(R.id.tv_exchangerate);
            tv_exchangerate.setTypeface(mMedium);

            tv_usd_value = findViewById(R.id.tv_usd_value);
            tv_usd_value.setTypeface(mMedium);

            ll_exchange = findViewById(R.id.ll_exchange);

            ll_invoice = findViewById(R.id.ll_invoice);
            ll_invoice.setOnClickListener(this);

            tv_dateseen_time = findViewById(R.id.tv_dateseen_time);
            tv_dateseen_time.setTypeface(mRegular);

            ll_seendate = findViewById(R.id.ll_seendate);

            tv_pendingtext = findViewById(R.id.tv_pendingtext);
            tv_pendingtext.setTypeface(mMedium);

            view_exchange = findViewById(R.id.view_exchange);

            ll_transactionNotes = findViewById(R.id.ll_transactionNotes);
            ll_transactionNotes.setOnClickListener(this);

            tv_completeddate = findViewById(R.id.tv_completeddate);
            tv_completeddate.setTypeface(mRegular);

            tv_seentext = findViewById(R.id.tv_seentext);
            tv_seentext.setTypeface(mMedium);

            ll_addressDetails = findViewById(R.id.ll_addressDetails);
            ll_addressDetails.setOnClickListener(this);

            // Given no font. displayData() only hides it in the received layout.
            tv_recfee = findViewById(R.id.tv_recfee);

            tv_createdText = findViewById(R.id.tv_createdText);
            tv_createdText.setTypeface(mMedium);

            tv_transId = findViewById(R.id.tv_transId);
            tv_transId.setTypeface(mRegular);

            tv_evr_copy1 = findViewById(R.id.tv_evr_copy1);
            tv_evr_copy1.setTypeface(mRegular);

            tv_pay_receipt = findViewById(R.id.tv_pay_receipt);
            tv_pay_receipt.setTypeface(mRegular);
            // A tap opens the receipt screen with the current transaction. displayData() decides
            // whether this button is visible.
            tv_pay_receipt.setOnClickListener(this);

            ll_total = findViewById(R.id.ll_total);

            tv_invoicedDate = findViewById(R.id.tv_invoicedDate);
            tv_invoicedDate.setTypeface(mRegular);

            tv_invoiceDate = findViewById(R.id.tv_invoiceDate);
            tv_invoiceDate.setTypeface(mMedium);

            tv_invoiceDueDate1 = findViewById(R.id.tv_invoiceDueDate1);
            tv_invoiceDueDate1.setTypeface(mRegular);

            tv_invoiceDueDate = findViewById(R.id.tv_invoiceDueDate);
            tv_invoiceDueDate.setTypeface(mMedium);

            // These rows keep the visibility the layout gives them until displayData() finds a
            // value for each.
            tr_invoiceDate = findViewById(R.id.tr_invoiceDate);
            tr_invoiceDueDate = findViewById(R.id.tr_invoiceDueDate);
            tr_name = findViewById(R.id.tr_name);

            // On the fetch path displayData() runs from the history callback instead, because
            // transaction may still be null here and displayData() finishes the screen when it is.
            if (!isFromNotif) {
                displayData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the views from transaction. A type of "Debit" in any case selects the sent layout, and
     * any other value, null included, selects the received one. Numeric strings are stripped of
     * commas and parsed with Double.parseDouble, so a value that still does not parse throws
     * NumberFormatException into the catch, which finishes the screen.
     */
    private void displayData() {
        try {
            if (transaction != null) {
                ll_smain.setVisibility(View.VISIBLE);
                String transType = transaction.getTransType();
                String tValue = transaction.getTotalTransAmount();
                // A null total becomes an empty string so the text built from it never shows
                // "null". tAmount then stays 0 because the parse below is skipped.
                if (tValue == null) {
                    tValue = "";
                }
                String walletType = transaction.getWalletType();
                String transFee = transaction.getTransFee();
                int isERC20 = transaction.getIsERC20();
                // ERC20 transactions hide the total row. Their fee is also labelled ETH further
                // down.
                if (isERC20 == 1) {
                    ll_total.setVisibility(View.GONE);
                }
                String senderName = transaction.getSenderName();
                String receiverName = transaction.getReceiverName();
                String transactionNote = transaction.getTransactionNote();
                String walletName = transaction.getWalletName();
                String transInitId = transaction.getTransInitId();
                transaction.getCurencySymbol();
                String completedDate = transaction.getCompletedDate();
                String amtFaitTrans = transaction.getFaitCurrencyAmount();
                String remittanceId = transaction.getRemittanceId();
                int isFee = transaction.getIs_fee();

                // The resend row appears only when an initial id exists, because the resend
                // request is sent with that id.
                if (transInitId != null && !TextUtils.isEmpty(transInitId)) {
                    ll_resend.setVisibility(View.VISIBLE);
                }

                // The resend label is a resource that contains markup, so it goes through
                // Html.fromHtml to apply its styling.
                String styleResent = Util.getStringResourceByName(mContext, R.string.resend_blue);
                tv_resend.setText(Html.fromHtml(styleResent));

                // The wallet name is put in front of the generic title. With a null or empty name
                // the title set in init() stays.
                if (walletName != null && !TextUtils.isEmpty(walletName)) {
                    tv_title_new.setText(walletName + " " + getString(R.string.trans_details));
                }

                // Current price of one unit, used in the exchange-rate line. For example "1,234.5"
                // has its comma removed and parses to 1234.5, and a null or empty value leaves 0.
                String usdt = transaction.getCurrentCurrencyValue();
                double mUSDT = 0;
                if (usdt != null && !TextUtils.isEmpty(usdt)) {
                    if (usdt.contains(",")) {
                        usdt = usdt.replaceAll(",", "");
                    }
                    mUSDT = Double.parseDouble(usdt);
                }

                // Fiat value of the whole transaction, used in the value-when-sent and conversion
                // lines. On the fetch path it holds val_at_transaction from the response. The
                // comma handling is the same as above.
                String totalUsdt = transaction.getmTotalTransAmount();
                double mTotalUSDT = 0;

                if (totalUsdt != null && !TextUtils.isEmpty(totalUsdt)) {
                    if (totalUsdt.contains(",")) {
                        totalUsdt = totalUsdt.replaceAll(",", "");
                    }
                    mTotalUSDT = Double.parseDouble(totalUsdt);
                }

                if (walletName != null && !TextUtils.isEmpty(walletName)) {
                    // For a walletName of "Main", the wallet label reads "My Main Wallet". Without
                    // a name the label keeps its layout text.
                    String wallet = "My " + walletName + " Wallet";
                    tv_fromWallet.setText(wallet);
                }

                if (transactionNote != null && !TextUtils.isEmpty(transactionNote)) {
                    // unescapeJava turns escape sequences stored in the note, such as a backslash
                    // followed by n, back into the characters they stand for before display.
                    transactionNote = StringEscapeUtils.unescapeJava(transactionNote);
                    tv_trans_desc.setText(transactionNote);
                }

                String address = transaction.getEvrAddress();
                // Set without a null check. TextView shows a null CharSequence as empty text.
                tv_toaddress.setText(address);

                String status = transaction.getTransStatus();
                if (status != null) {
                    tv_status_desc.setText(status);
                }

                // This local hash shadows the field of the same name for the rest of the method.
                // The pay-receipt checks below read this local.
                String transNo = transaction.getTransNo();
                // A hash enables the share row and shows the hash in tv_transaction_address, where
                // a tap copies it.
                if (transNo != null && !TextUtils.isEmpty(transNo)) {
                    ll_edit.setVisibility(View.VISIBLE);
                    view_trans_id.setVisibility(View.GONE);
                    tv_transactionId.setVisibility(View.VISIBLE);
                    tv_transaction_address.setVisibility(View.GONE);
                    tv_transaction_address.setVisibility(View.VISIBLE);
                    tv_transId.setVisibility(View.VISIBLE);
                    tv_transaction_address.setText(transNo);
                }
                /**
                 * Invoice Section
                 */
                String invoiceNo = transaction.getInvoiceNo();
                // The invoice and recipient values below appear only in the invoice and address
                // panels. Invoice dates are shown as given, while the pending, seen and completed
                // times go through DateUtil.getTransNewDate().
                String invoiceDate = transaction.getInvoiceDate();
                String invoiceDueDate = transaction.getInvoiceDueDate();
                String country = transaction.getCountryName();
                String rInvoice = transaction.getRecipientInvoice();
                String pendingDate = transaction.getDateTime();
                String fromFaitCurrency = transaction.getFromFaitCurrency();
                String rName = transaction.getRecipientName();
                String rAddress = transaction.getRecipientAddress();
                String pending_date = transaction.getPendingDate();
                String pending_text = transaction.getPendingText();
                String completed_text = transaction.getCompletedText();
                String created_text = transaction.getCreatedText();

                // Two similar names hold different values: pending_date comes from
                // getPendingDate() and fills tv_date_time, while pendingDate comes from
                // getDateTime() and fills tv_dateseen_time.
                if (pending_date != null && !TextUtils.isEmpty(pending_date)) {
                    tv_date_time.setVisibility(View.VISIBLE);
                    tv_date_time.setText(DateUtil.getTransNewDate(pending_date));
                }

                if (pendingDate != null && !TextUtils.isEmpty(pendingDate)) {
                    tv_dateseen_time.setVisibility(View.VISIBLE);
                    tv_dateseen_time.setText(DateUtil.getTransNewDate(pendingDate));
                }

                // Each status text is shown only when present. Otherwise the view keeps whatever
                // visibility the layout gives it.
                if (pending_text != null && !TextUtils.isEmpty(pending_text)) {
                    tv_pendingtext.setVisibility(View.VISIBLE);
                    tv_pendingtext.setText(pending_text);
                }

                if (created_text != null && !TextUtils.isEmpty(created_text)) {
                    tv_createdText.setVisibility(View.VISIBLE);
                    tv_createdText.setText(created_text);
                }

                if (completed_text != null && !TextUtils.isEmpty(completed_text)) {
                    tv_seentext.setVisibility(View.VISIBLE);
                    tv_seentext.setText(completed_text);
                }

                if (completedDate != null && !TextUtils.isEmpty(completedDate)) {
                    tv_completeddate.setVisibility(View.VISIBLE);
                    tv_completeddate.setText(DateUtil.getTransNewDate(completedDate));
                }

                // tFrom is built before the commas are removed. For tValue "1,200.5" and
                // walletType "LTC", tFrom is "1,200.5 LTC", while tValue becomes "1200.5" and
                // tAmount 1200.5.
                String tFrom = tValue + " " + walletType;
                double tAmount = 0;
                if (tValue != null && !TextUtils.isEmpty(tValue)) {
                    if (tValue.contains(",")) {
                        tValue = tValue.replaceAll(",", "");
                    }
                    tAmount = Double.parseDouble(tValue);
                }

                // Sent layout: red texts, a fee line, the net amount and the recipient name. The
                // invoice and receipt rules follow.
                if (transType != null && transType.equalsIgnoreCase("Debit")) {
                    double amountFaitTrans = 0;
                    // The fiat amount of the transfer is parsed the same way and shown after the
                    // crypto amount. It stays 0 when the value is missing.
                    if (amtFaitTrans != null && !TextUtils.isEmpty(amtFaitTrans)) {
                        if (amtFaitTrans.contains(",")) {
                            amtFaitTrans = amtFaitTrans.replaceAll(",", "");
                        }
                        amountFaitTrans = Double.parseDouble(amtFaitTrans);
                    }

                    ll_exchange.setVisibility(View.VISIBLE);
                    view_exchange.setVisibility(View.VISIBLE);
                    // Red marks outgoing transfers. The received branch uses rec_text_Color
                    // instead.
                    tv_sent.setTextColor(getResources().getColor(R.color.red_text_Color));
                    tv_sent.setText(Util.getStringResourceByName(mContext, R.string.sent));

                    tv_sent_value.setTextColor(getResources().getColor(R.color.red_text_Color));
                    tv_sent_value.setText(tFrom);

                    tv_to.setText(getString(R.string.to));

                    tv_from.setText(getString(R.string.from));

                    // The value-when-sent line uses the two-decimal format and goes through
                    // Html.fromHtml, so markup in the resource string takes effect.
                    String okh = getString(R.string.value_when_sent) + " " + Util.formatTwoDecimalValue(mTotalUSDT) + " " + fromFaitCurrency;
                    tv_valuewhensent.setText(Html.fromHtml(okh));

                    // Conversion line built from the comma-free tValue. For "1,000" BTC it starts
                    // with "1000 BTC =", followed by the formatted fiat total and currency.
                    String convert = tValue + " " + walletType + " = " + Util.formatTwoDecimalValue(mTotalUSDT) + " " + fromFaitCurrency;
                    tv_usd_value.setText(convert);

                    // When a fee is present, tAmount becomes the absolute difference between the
                    // total and the fee. For a total of 0.5 and a fee of 0.01 it is 0.49, and for
                    // a fee of 0.8 against a total of 0.5 it is 0.3.
                    if (transFee != null && !TextUtils.isEmpty(transFee)) {
                        if (transFee.contains(",")) {
                            transFee = transFee.replaceAll(",", "");
                        }
                        tv_trans_fee.setVisibility(View.VISIBLE);
                        double fValue = Double.parseDouble(transFee);
                        if (fValue > tAmount) {
                            tAmount = fValue - tAmount;
                        } else {
                            tAmount = tAmount - fValue;
                        }

                        // ERC20 fees are labelled ETH whatever walletType holds. All other fees
                        // carry walletType. Both the fee line and the recipient-fee cell get the
                        // same text.
                        if (isERC20 == 1) {
                            String fee = getString(R.string.transaction_fee) + " " + Util.formatDecimalValue(fValue) + " ETH";
                            tv_trans_fee.setText(Html.fromHtml(fee));
                            fee = Util.formatDecimalValue(fValue) + " ETH";
                            tv_receipient_fee.setText(Html.fromHtml(fee));
                        } else {
                            String fee = getString(R.string.transaction_fee) + " " + Util.formatDecimalValue(fValue) + " " + walletType;
                            tv_trans_fee.setText(Html.fromHtml(fee));
                            fee = Util.formatDecimalValue(fValue) + " " + walletType;
                            tv_receipient_fee.setText(Html.fromHtml(fee));
                        }
                    }

                    // Non-ERC20 amounts show the net tAmount to four decimals. ERC20 amounts show
                    // the gross tFrom string instead, since no net value is computed for them
                    // here. Both forms end with the fiat amount.
                    String transCryptAmt = Util.format4DecimalValue(tAmount) + " " + walletType + " | "
                            + Util.formatTwoDecimalValue(amountFaitTrans) + " " + fromFaitCurrency;

                    if (isERC20 == 1) {
                        transCryptAmt = tFrom + " | " + Util.formatTwoDecimalValue(amountFaitTrans) + " " + fromFaitCurrency;
                        tv_amoutvalue.setText(transCryptAmt);
                    } else {
                        tv_amoutvalue.setText(transCryptAmt);
                    }

                    // The recipient name row exists only when a receiver name is present.
                    // Otherwise both the label and the value are removed.
                    if (receiverName != null && !TextUtils.isEmpty(receiverName)) {
                        tv_name.setVisibility(View.VISIBLE);
                        tv_toname.setVisibility(View.VISIBLE);
                        tv_toname.setText(receiverName);
                    } else {
                        tv_name.setVisibility(View.GONE);
                        tv_toname.setVisibility(View.GONE);
                    }

                    // For walletType "BTC" this reads "1 BTC = ", then the formatted mUSDT and the
                    // fiat currency.
                    String exchangeTag = "1 " + walletType + " = " + Util.formatTwoDecimalValue(mUSDT) + " " + fromFaitCurrency;
                    tv_exchangerate.setText(exchangeTag);

                    // The total row shows the gross amount as received, with any commas still in
                    // it.
                    tv_toatl_val.setText(tFrom);

                    // A recipient invoice opens the address panel with the recipient's number,
                    // name and address. The receipt button hidden here can be shown again by the
                    // check further down.
                    if (rInvoice != null && !TextUtils.isEmpty(rInvoice)) {
                        ll_invoice.setVisibility(View.GONE);
                        ll_addressDetails.setVisibility(View.VISIBLE);
                        tv_invoicenumber.setText(rInvoice);
                        tv_invoiceno.setText(rInvoice);
                        tv_pay_receipt.setVisibility(View.GONE);

                        if (rName != null && !TextUtils.isEmpty(rName)) {
                            tr_name.setVisibility(View.VISIBLE);
                            tv_receipentname.setText(rName);
                        }

                        if (rAddress != null && !TextUtils.isEmpty(rAddress)) {
                            rAddress = StringEscapeUtils.unescapeJava(rAddress);
                            tv_receipientaddress.setText(rAddress);
                        }
                    }

                    // Runs after the recipient-invoice block, so when both exist the invoice
                    // number replaces the recipient's number and the country replaces the
                    // recipient address text.
                    if (invoiceNo != null && !TextUtils.isEmpty(invoiceNo)) {
                        tv_invoicenumber.setText(invoiceNo);
                        tv_invoiceno.setText(invoiceNo);

                        ll_invoice.setVisibility(View.GONE);
                        ll_addressDetails.setVisibility(View.VISIBLE);

                        if (invoiceDate != null && !TextUtils.isEmpty(invoiceDate)) {
                            tr_invoiceDate.setVisibility(View.VISIBLE);
                            tv_invoiceDate.setText(invoiceDate);
                        }

                        if (invoiceDueDate != null && !TextUtils.isEmpty(invoiceDueDate)) {
                            tr_invoiceDueDate.setVisibility(View.VISIBLE);
                            tv_invoiceDueDate.setText(invoiceDueDate);
                        }

                        if (country != null && !TextUtils.isEmpty(country)) {
                            country = StringEscapeUtils.unescapeJava(country);
                            tv_receipientaddress.setText(country);
                        }
                    }

                    // Fee transactions never show the receipt button. Other sent transactions with
                    // a hash show it when they have an invoice number, a recipient invoice or a
                    // remittance id, checked in that order. Any one of them is enough.
                    if (transNo != null && !TextUtils.isEmpty(transNo)) {
                        if (isFee == 1) {
                            tv_pay_receipt.setVisibility(View.GONE);
                        } else {
                            if (invoiceNo != null && !TextUtils.isEmpty(invoiceNo)) {
                                tv_pay_receipt.setVisibility(View.VISIBLE);
                            } else if (rInvoice != null && !TextUtils.isEmpty(rInvoice)) {
                                tv_pay_receipt.setVisibility(View.VISIBLE);
                            } else if (remittanceId != null && !TextUtils.isEmpty(remittanceId)) {
                                tv_pay_receipt.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                } else {
                    // Received layout. The recipient fee rows are hidden, colors switch to
                    // rec_text_Color, and the invoice panel and amount appear only for
                    // remittances.
                    ll_exchange.setVisibility(View.VISIBLE);
                    view_exchange.setVisibility(View.VISIBLE);

                    tv_recefee.setVisibility(View.GONE);
                    tv_receipient_fee.setVisibility(View.GONE);
                    tv_recfee.setVisibility(View.GONE);

                    tv_sent.setTextColor(getResources().getColor(R.color.rec_text_Color));
                    tv_sent.setText(Util.getStringResourceByName(mContext, R.string.received));

                    tv_sent_value.setTextColor(getResources().getColor(R.color.rec_text_Color));
                    tv_sent_value.setText(tFrom);

                    // The received value line uses four decimals, where the sent branch uses two.
                    String okh = getString(R.string.value_when_received) + " " + Util.format4DecimalValue(mTotalUSDT) + " " + fromFaitCurrency;
                    tv_valuewhensent.setText(Html.fromHtml(okh));

                    tv_to.setText(getString(R.string.from));

                    tv_from.setText(getString(R.string.to));

                    // Shows the sender's name for incoming transfers and removes the row when
                    // there is none.
                    if (senderName != null && !TextUtils.isEmpty(senderName)) {
                        tv_name.setVisibility(View.VISIBLE);
                        tv_toname.setVisibility(View.VISIBLE);
                        tv_toname.setText(senderName);
                    } else {
                        tv_name.setVisibility(View.GONE);
                        tv_toname.setVisibility(View.GONE);
                    }

                    String convert = "1 " + walletType + " = " + Util.formatTwoDecimalValue(mUSDT) + " " + fromFaitCurrency;
                    tv_exchangerate.setText(convert);

                    String conv = tValue + " " + walletType + " = " + Util.formatTwoDecimalValue(mTotalUSDT) + " " + fromFaitCurrency;
                    tv_usd_value.setText(conv);

                    if (transFee != null && !TextUtils.isEmpty(transFee)) {
                        // The fee is shown as the raw string with walletType. It is not parsed or
                        // subtracted here, so tAmount stays the gross amount.
                        tv_receipient_fee.setText(transFee + " " + walletType);
                    }

                    tv_toatl_val.setText(tFrom);

                    // Without a note, the tappable add-note row replaces the empty description.
                    // This happens only in the received layout.
                    if (transactionNote == null || TextUtils.isEmpty(transactionNote)) {
                        ll_transactionNotes.setVisibility(View.VISIBLE);
                        tv_trans_desc.setVisibility(View.GONE);
                    }

                    // Only remittances fill the invoice panel, receipt button and amount line in
                    // this branch. Within it the same override order as in the sent branch
                    // applies.
                    if (remittanceId != null && !TextUtils.isEmpty(remittanceId)) {
                        if (rInvoice != null && !TextUtils.isEmpty(rInvoice)) {
                            ll_invoice.setVisibility(View.GONE);
                            ll_addressDetails.setVisibility(View.VISIBLE);
                            tv_invoicenumber.setText(rInvoice);
                            tv_invoiceno.setText(rInvoice);
                            tv_pay_receipt.setVisibility(View.GONE);

                            if (rName != null && !TextUtils.isEmpty(rName)) {
                                tr_name.setVisibility(View.VISIBLE);
                                tv_receipentname.setText(rName);
                            }

                            if (rAddress != null && !TextUtils.isEmpty(rAddress)) {
                                rAddress = StringEscapeUtils.unescapeJava(rAddress);
                                tv_receipientaddress.setText(rAddress);
                            }
                        }

                        if (invoiceNo != null && !TextUtils.isEmpty(invoiceNo)) {
                            tv_invoicenumber.setText(invoiceNo);
                            tv_invoiceno.setText(invoiceNo);

                            ll_invoice.setVisibility(View.GONE);
                            ll_addressDetails.setVisibility(View.VISIBLE);

                            if (invoiceDate != null && !TextUtils.isEmpty(invoiceDate)) {
                                tr_invoiceDate.setVisibility(View.VISIBLE);
                                tv_invoiceDate.setText(invoiceDate);
                            }

                            if (invoiceDueDate != null && !TextUtils.isEmpty(invoiceDueDate)) {
                                tr_invoiceDueDate.setVisibility(View.VISIBLE);
                                tv_invoiceDueDate.setText(invoiceDueDate);
                            }

                            if (country != null && !TextUtils.isEmpty(country)) {
                                country = StringEscapeUtils.unescapeJava(country);
                                tv_receipientaddress.setText(country);
                            }
                        }

                        // Unlike the sent branch, a remittance with a hash always shows the
                        // receipt button. No fee flag is checked here.
                        if (transNo != null && !TextUtils.isEmpty(transNo)) {
                            tv_pay_receipt.setVisibility(View.VISIBLE);
                        }

                        // The amount uses the gross tAmount to four decimals with the fiat total,
                        // since no fee is subtracted for received transfers.
                        String transFCryptAmt = Util.format4DecimalValue(tAmount) + " " + walletType + " | "
                                + Util.formatTwoDecimalValue(mTotalUSDT) + " " + fromFaitCurrency;
                        tv_amoutvalue.setText(transFCryptAmt);
                    }
                }
            } else {
                // Nothing to show, so the screen closes.
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A parse or view error closes the screen as well, rather than leaving it half filled.
            finish();
        }
    }

    /**
     * Dispatches on the view id. Every branch that reads transaction depends on displayData()
     * having run with a non-null one, and exceptions are only printed.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.ll_edit:
                    // Builds the block-explorer link for the hash and hands it to the share sheet.
                    // It does nothing when there is no hash.
                    String walletName = transaction.getWalletType();
                    String transactionNo = transaction.getTransNo();
                    if (transactionNo != null && !TextUtils.isEmpty(transactionNo)) {
                        String baseURL = "";
                        if (walletName != null) {
                            // The default explorer URL applies to every wallet type except BTC and
                            // LTC, which have their own explorer URLs. A null wallet type shares
                            // an empty string.
                            baseURL = "https://etherscan.io/tx/" + transactionNo;
                            if (walletName.equalsIgnoreCase("BTC")) {
                                baseURL = "https://live.blockcypher.com/btc/tx/" + transactionNo;
                            } else if (walletName.equalsIgnoreCase("LTC")) {
                                baseURL = "https://live.blockcypher.com/ltc/tx/" + transactionNo;
                            }
                        }
                        shareInvite(baseURL);
                    }
                    break;
                case R.id.ll_transactionNotes:
                    // Opens the note dialog. A non-empty entry is sent through
                    // sendTransNotesReq().
                    showTransNote();
                    break;
                case R.id.ll_home:
                    finish();
                    // Slide-out animation, the same one onBackPressed() uses.
                    overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
                    break;
                case R.id.ll_addressDetails:
                    // Each tap on either panel swaps which of the two is visible, so exactly one
                    // of them is shown after any tap.
                    if (ll_invoice.getVisibility() == View.VISIBLE) {
                        ll_invoice.setVisibility(View.GONE);
                        ll_addressDetails.setVisibility(View.VISIBLE);
                    } else {
                        ll_invoice.setVisibility(View.VISIBLE);
                        ll_addressDetails.setVisibility(View.GONE);
                    }
                    break;
                case R.id.ll_invoice:
                    if (ll_addressDetails.getVisibility() == View.VISIBLE) {
                        ll_addressDetails.setVisibility(View.GONE);
                        ll_invoice.setVisibility(View.VISIBLE);
                    } else {
                        ll_invoice.setVisibility(View.GONE);
                        ll_addressDetails.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.ll_resend:
                    // Asks for confirmation before resending. The server's resendText is
                    // preferred, with a string resource as the fallback when it is null or empty.
                    if (transaction != null) {
                        String transInitId = transaction.getTransInitId();
                        if (transInitId != null && !TextUtils.isEmpty(transInitId)) {
                            String resendText = transaction.getResendText();
                            if (resendText == null || TextUtils.isEmpty(resendText)) {
                                resendText = Util.getStringResourceByName(mContext, R.string.resend_txt);
                            }
                            showAlertDialog(resendText, transaction);
                        }
                    }
                    break;
                case R.id.tv_transactionId:
                    // Same explorer choice as the share case, but opened directly with
                    // ACTION_VIEW. A null wallet type throws here and the catch absorbs it.
                    String transactionID = transaction.getTransNo();
                    String wallet = transaction.getWalletType();
                    String baseUrl = "https://etherscan.io/tx/" + transactionID;
                    if (wallet.equalsIgnoreCase("BTC")) {
                        baseUrl = "https://live.blockcypher.com/btc/tx/" + transactionID;
                    } else if (wallet.equalsIgnoreCase("LTC")) {
                        baseUrl = "https://live.blockcypher.com/ltc/tx/" + transactionID;
                    }

                    Uri webpage = Uri.parse(baseUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    startActivity(intent);
                    break;
                case R.id.tv_pay_receipt:
                    // The receipt screen gets the whole parcelable transaction under the same
                    // "transaction" key that getExtras() reads.
                    Intent pdf = new Intent(mContext, TransactionCryptoPdfActivity.class);
                    pdf.putExtra("transaction", transaction);
                    startActivity(pdf);
                    break;
                case R.id.tv_transaction_address:
                    // The copy label appears for 2000 ms and only when copyToClipboard returns
                    // true.
                    if (Util.copyToClipboard(mContext, transaction.getTransNo())) {
                        tv_evr_copy1.setVisibility(View.VISIBLE);
                        tv_evr_copy1.postDelayed(() -> tv_evr_copy1.setVisibility(View.GONE), 2000);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the link as plain text with ACTION_SEND. If no app can handle it, startActivity throws
     * and the catch prints the error.
     */
    private void shareInvite(String content) {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, content);
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        try {
            if (Util.copyToClipboard(mContext, transaction.getEvrAddress())) {
                tv_evr_copy.setVisibility(View.VISIBLE);
                tv_evr_copy.postDelayed(() -> tv_evr_copy.setVisibility(View.GONE), 2000);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * get crypto history from service
     */
    private void getCryptoHistory() {
        // Checks the inputs, shows the spinner and posts the lookup tagged "history" so
        // onDestroy() can cancel it. On success the response rebuilds transaction and
        // displayData() renders it.
        try {
            if (cryptoType == null || TextUtils.isEmpty(cryptoType)) {
                finish();
                return;
            }
            if (transNo == null || TextUtils.isEmpty(transNo)) {
                finish();
                return;
            }
            // Replaces any earlier spinner. A session retry reuses this method, so the spinner is
            // recreated each time.
            showProgress(Util.getStringResourceByName(mContext, R.string.pleasewait));
            // The session id stored by getNodeAPIAuth(). A refresh writes a new value here before
            // this method is called again.
            String nodeApiAuth = Util.getValuePreferences(mContext, "nodeApiAuth");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");

            // The app name and the platform value are fixed. The hash and the crypto type select
            // the transaction.
            Map<String, String> params = new HashMap<>();
            params.put("app_name", "MELLEVIK");
            params.put("sessionId", nodeApiAuth);
            params.put("transaction_hash", transNo);
            params.put("crypto_type", cryptoType);
            params.put("platform", "1");

            Map<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            // The stored token type and token, joined by a space.
            headers.put("Authorization", tokenType + " " + token);

            // only the parameter names are logged, the session id stays out of the log
            Util.showLog("details req " + params.keySet().toString());
            // The arguments are the endpoint name, headers, params and the cancel tag. The
            // callbacks below handle the response and its errors.
            new CallRequest(mContext, "transaction_history_hash", headers, params, "history", new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject object) {
                    try {
                        Util.showLog("details suce " + object.toString());
                        // getString throws JSONException when status or Result is missing, and the
                        // catch then ends the callback. Result is read before the branch because
                        // both outcomes use it.
                        String status = object.getString("status");
                        if (status != null && !TextUtils.isEmpty(status)) {
                            String result = object.getString("Result");
                            if (status.equalsIgnoreCase("Success")) {
                                if (result != null && !TextUtils.isEmpty(result)) {

                                    // These come from the top level of the response and are
                                    // applied to every transaction element.
                                    String walletName = object.getString("walletName");
                                    int isERC20 = object.getInt("isERC20");

                                    // Result is read as a string and parsed as a JSON array of
                                    // transaction objects.
                                    JSONArray array = new JSONArray(result);
                                    if (array.length() > 0) {
                                        // Each element replaces transaction, so with two non-empty
                                        // elements the second is the one displayed.
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject obj = array.getJSONObject(i);
                                            // Empty objects are skipped. Every key read below must
                                            // be present, since getString and getInt throw for a
                                            // missing key.
                                            if (obj.length() > 0) {
                                                String senderAddress = obj.getString("sender_address");
                                                String receiverAddress = obj.getString("receiver_address");
                                                String date = obj.getString("transaction_date");
                                                String transNo = obj.getString("transaction_hash");
                                                String tValue = obj.getString("amount");
                                                String staus = obj.getString("status");
                                                String type = obj.getString("type");
                                                String reason = obj.getString("reason");
                                                String transFee = obj.getString("transaction_fee");
                                                String evr = obj.getString("val_at_transaction");
                                                String totalTransAmt = obj.getString("totalDebitOrCreditAmt");
                                                String usdt = obj.getString("current_currency_value");
                                                String walletType = obj.getString("wallet_type");
                                                String transactionNote = obj.getString("transaction_note");
                                                String transInitId = obj.getString("transaction_initial_id");
                                                String resendStr = obj.getString("resendText");
                                                String senderName = obj.getString("sender_name");
                                                String receiverName = obj.getString("receiver_name");
                                                int is_sender = obj.getInt("is_sender_addressbook");
                                                int is_receiver = obj.getInt("is_receiver_addressBook");
                                                String currencySymbol = obj.getString("currency_symbol");
                                                String paymentType = obj.getString("paymentType");
                                                String transPurpose = obj.getString("trans_purpose");
                                                String amountFaitTrans = obj.getString("from_fait_currency_amt");
                                                String fromFaitCurrency = obj.getString("from_fait_currency");
                                                String recipientName = obj.getString("recipientName");
                                                String recipientAddress = obj.getString("recipientAddress");
                                                String recipientInvoice = obj.getString("recipientInvoice");
                                                String completedDate = obj.getString("completed_date");
                                                String pendingText = obj.getString("pending_text");
                                                String completedText = obj.getString("completed_text");
                                                String pendingDate = obj.getString("pending_date");
                                                String createdText = obj.getString("created_text");
                                                String invoiceNo = obj.getString("invoice_number");
                                                String invoiceDate = obj.getString("invoice_date");
                                                String invoiceDueDate = obj.getString("invoice_due_date");
                                                String remittanceId = obj.getString("remittance_id");
                                                String country_name = obj.getString("country_name");
                                                String senderNameCustom = obj.getString("pdf_sender_name");

                                                String mAddress;
                                                // The counterparty address is the sender for
                                                // "Credit" in any case, and the receiver for any
                                                // other type, null included.
                                                if (type != null && type.equalsIgnoreCase("Credit")) {
                                                    mAddress = senderAddress;
                                                } else {
                                                    mAddress = receiverAddress;
                                                }

                                                // Looks up the name stored for this address and
                                                // wallet type in the local database.
                                                String name = dbHelper.getAddressColumn("userwalletname", mAddress, walletType);
                                                transaction = new Transaction(date, transNo, tValue, staus, type, reason);
                                                transaction.setEvrAddress(mAddress);
                                                transaction.setTransFee(transFee);
                                                // usdt fills both the evr value and the current
                                                // price. evr, the value at transaction time, goes to
                                                // mTotalTransAmount, which displayData() uses as the
                                                // fiat total.
                                                transaction.setEvrValue(usdt);
                                                transaction.setCurrentCurrencyValue(usdt);
                                                transaction.setTotalTransAmount(totalTransAmt);
                                                transaction.setCreditAmount(totalTransAmt);
                                                transaction.setmTotalTransAmount(evr);
                                                transaction.setEVRCompare(true);
                                                transaction.setWalletType(walletType);
                                                transaction.setName(name);
                                                transaction.setTransactionNote(transactionNote);
                                                transaction.setTransInitId(transInitId);
                                                transaction.setResendText(resendStr);
                                                transaction.setSenderName(senderName);
                                                transaction.setReceiverName(receiverName);
                                                transaction.setIs_receiver(is_receiver);
                                                transaction.setIs_sender(is_sender);
                                                transaction.setCurencySymbol(currencySymbol);
                                                transaction.setPaymentType(paymentType);
                                                transaction.setTrans_purpose(transPurpose);
                                                transaction.setFaitCurrencyAmount(amountFaitTrans);
                                                transaction.setFromFaitCurrency(fromFaitCurrency);
                                                transaction.setRecipientName(recipientName);
                                                transaction.setRecipientAddress(recipientAddress);
                                                transaction.setRecipientInvoice(recipientInvoice);
                                                transaction.setCompletedDate(completedDate);
                                                transaction.setPendingText(pendingText);
                                                transaction.setCompletedText(completedText);
                                                transaction.setPendingDate(pendingDate);

                                                transaction.setWalletName(walletName);
                                                transaction.setIsERC20(isERC20);

                                                transaction.setReceiverEVRAddress(receiverAddress);
                                                transaction.setSenderEVRAddress(senderAddress);
                                                transaction.setCreatedText(createdText);
                                                transaction.setInvoiceNo(invoiceNo);
                                                transaction.setInvoiceDate(invoiceDate);
                                                transaction.setInvoiceDueDate(invoiceDueDate);
                                                transaction.setRemittanceId(remittanceId);
                                                transaction.setCountryName(country_name);
                                                transaction.setPdfSenderName(senderNameCustom);

                                                // Header date only for a non-empty date string,
                                                // converted by DateUtil.getTTransDate().
                                                if (date != null && !TextUtils.isEmpty(date)) {
                                                    String tDate = DateUtil.getTTransDate(date);
                                                    transaction.setHeaderDate(tDate);
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Non-success status. An expired token leads to login, an expired
                                // session to a refresh and retry, and any other text to an error
                                // that closes the screen.
                                if (result != null && !TextUtils.isEmpty(result)) {
                                    if (result.equalsIgnoreCase("Unauthenticated.")) {
                                        dismissProgress();
                                        showTokenExpireDialog();
                                        return;
                                    } else if (result.equalsIgnoreCase("Session Expired")) {
                                        // No dismiss here. If the refresh succeeds, the retried
                                        // getCryptoHistory() replaces the spinner, and if it
                                        // fails, getNodeAPIAuth() dismisses it.
                                        getNodeAPIAuth(null, false);
                                        return;
                                    } else {
                                        // With isClose set to true, dismissing the error finishes
                                        // the activity.
                                        showErrorDialog(result, true);
                                    }
                                } else {
                                    showErrorDialog(Util.getStringResourceByName
                                            (mContext, R.string.unable_connect), true);
                                }
                                dismissProgress();
                                return;
                            }
                        }

                        // This point is reached on success or when the status is empty. If no
                        // transaction was parsed, displayData() finishes the activity.
                        dismissProgress();
                        displayData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        dismissProgress();
                        showErrorDialog(Util.getStringResourceByName
                                (mContext, R.string.unable_connect), true);

                        Util.showLog("details eror " + error.toString());
                        // The error body is parsed only to log it. No recovery is tried for the
                        // history request.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError volley = new VolleyError(new String(error.networkResponse.data));
                            if (volley.getMessage() != null) {
                                JSONObject object = new JSONObject(volley.getMessage());
                                if (object.length() > 0) {
                                    String message = object.toString();
                                    Util.showLog("details eror " + message);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void showProgress() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * show progress
     *
     * @param message - message value
     */
    private void showProgress(String message) {
        // Dismisses the earlier dialog first so it is not left on screen without a reference.
        dismissProgress();
        dialog = new TransparentProgressDialog(mContext, message, true);
        dialog.show();
    }

    /**
     * dismisss progress
     */
    private void dismissProgress() {
        // Nulling the field makes repeated calls no-ops and lets showProgress() start fresh.
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The tag matches the one given to the history request in getCryptoHistory().
            MellevikApplication.getInstance().cancelPendingRequests("history");
            dismissProgress();
            // Dialogs still showing are dismissed so none outlives the destroyed activity's
            // window.
            dismissTokenExpireDialog();
            dismissVersionDialog(versionDialogCallback);
            dismissDialog(alertDialogCallback);
            dismissDialog(transNoteDialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * show token expire dialog
     */
    private void showTokenExpireDialog() {
        // Each call replaces any dialog already showing. The empty string is the message passed to
        // the dialog.
        dismissTokenExpireDialog();
        tokenExpireDialog = new TokenExpireDialog(this, "", new DialogCallback() {
            @Override
            public void onSuccess(String value) {
                // Clears the profile flag, stores "twofa" under verify_email and reapplies the
                // language before returning to login.
                Util.saveBooleanValueInPrefrences(mContext, "isProfile", false);
                Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
                Util.setLang(mContext);
                Intent login = new Intent(mContext, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK removes the whole back stack, so Back cannot return to
                // this screen.
                login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(login);
                finish();
            }

            @Override
            public void onFailure() {

            }
        });
        tokenExpireDialog.show();
    }

    /**
     * dismiss token expire dialog
     */
    private void dismissTokenExpireDialog() {
        // Nulls the field so the next show builds a fresh dialog.
        if (tokenExpireDialog != null) {
            if (tokenExpireDialog.isShowing()) {
                tokenExpireDialog.dismiss();
            }
            tokenExpireDialog = null;
        }
    }

    /**
     * get nodeapi auth for the current logged in user
     */
    private void getNodeAPIAuth(final String transNote, boolean isTransNote) {
        // transNote carries the retry payload: note text when isTransNote is true, a transaction
        // initial id when it is false, and null for the history retry. An empty or null payload
        // always leads to the history retry, whatever the flag says.
        try {
            String userId = Util.getValuePreferences(mContext, "userId");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");

            Map<String, String> params = new HashMap<>();
            // Only the user id and app name are sent. The bearer token in the header identifies
            // the caller.
            params.put("user_id", userId);
            params.put("app_name", "MELLEVIK");

            Map<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokenType + " " + token);
            Util.showLog("rNodeApi req " + params.toString());
            new CallRequest(mContext, "requestForNodeApiAuth", headers, params, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject object) {
                    try {
                        // the response carries the new session, so only its status is logged
                        Util.showLog("rNodeApi suce " + object.optString("status"));
                        // An empty response object takes no action.
                        if (object.length() > 0) {
                            String status = object.getString("status");
                            // Only a "Success" status triggers the retry. Any other answer, or a
                            // failure, shows an error that closes the screen for the history
                            // retry, and ends here silently for the other requests.
                            if (status != null && status.equalsIgnoreCase("Success")) {
                                String session = object.getString("nodeApiAuth");
                                // Stored before the retry because each retried request reads the
                                // session id from preferences.
                                Util.saveValueInPrefrences(mContext, "nodeApiAuth", session);
                                if (transNote != null && !TextUtils.isEmpty(transNote)) {
                                    if (isTransNote) {
                                        sendTransNotesReq(transNote);
                                    } else {
                                        resendMailReq(transNote);
                                    }
                                } else {
                                    getCryptoHistory();
                                }
                            } else if (transNote == null || TextUtils.isEmpty(transNote)) {
                                dismissProgress();
                                showErrorDialog(Util.getStringResourceByName(mContext, R.string.unable_connect), true);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        // Only the history retry shows the closing error here. Note and resend
                        // retries fail without a dialog.
                        if (transNote == null || TextUtils.isEmpty(transNote)) {
                            dismissProgress();
                            showErrorDialog(Util.getStringResourceByName(mContext, R.string.unable_connect), true);
                        }
                        Util.showLog("rNodeApi eror " + error.toString());
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError volley = new VolleyError(new String(error.networkResponse.data));
                            if (volley.getMessage() != null) {
                                JSONObject object = new JSONObject(volley.getMessage());
                                if (object.length() > 0) {
                                    String message = object.toString();
                                    Util.showLog("eror " + message);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void showProgress() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * dismiss dialog
     *
     * @param dialog - object value
     */
    private void dismissVersionDialog(VersionUpgradeDialog dialog) {
        // Dismisses the dialog without nulling the field. The next show method overwrites it
        // anyway.
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * show alert dialog
     *
     * @param pMsg - message value
     */
    private void showAlertDialog(String pMsg, final Transaction transaction) {
        // The confirmation has Cancel and RESEND buttons. The same dialog is reused with a null
        // transaction for failure messages, and then RESEND only closes it.
        try {
            dismissVersionDialog(versionDialogCallback);
            versionDialogCallback = new VersionUpgradeDialog(mContext, getString(R.string.resend_email),
                    pMsg, null, null, getString(R.string.cancel_dialog),
                    getString(R.string.resend).toUpperCase(), false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onSuccess(String value) {
                    try {
                        // The dialog is closed before the request so the spinner from
                        // resendMailReq() is not hidden behind it.
                        dismissVersionDialog(versionDialogCallback);
                        if (transaction != null) {
                            String mTransId = transaction.getTransInitId();
                            resendMailReq(mTransId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure() {
                    dismissVersionDialog(versionDialogCallback);
                }
            }
            );
            versionDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * resend the withdraw confirmation mail
     */
    private void resendMailReq(String transId) {
        // Posts a resend for the given initial id. Success shows the server's text, expired
        // credentials lead to login or to a session refresh with the same id, and other outcomes
        // show a failure message.
        try {
            String userId = Util.getValuePreferences(mContext, "userId");
            String session = Util.getValuePreferences(mContext, "nodeApiAuth");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");
            // The spinner appears before the request is built and is removed first thing in either
            // callback.
            showProgress(Util.getStringResourceByName(mContext, R.string.pleasewait));
            Map<String, String> params = new HashMap<>();
            params.put("app_name", "MELLEVIK");
            params.put("uUid", userId);
            params.put("sessionId", session);
            // transId is the transaction's initial id, which getNodeAPIAuth() passes back
            // unchanged on retry.
            params.put("transaction_id", transId);

            Map<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokenType + " " + token);
            // only the parameter names are logged, the session id stays out of the log
            Util.showLog("resendMailReq " + params.keySet().toString());
            new CallRequest(mContext, "resendWithdrawConfirmationMail", headers, params, null,
                    new NetworkCallback() {
                        @Override
                        public void onSuccess(JSONObject object) {
                            try {
                                dismissProgress();
                                Util.showLog("resendMailReq suce " + object.toString());
                                if (object.length() > 0) {
                                    String status = object.getString("status");
                                    if (status != null && !TextUtils.isEmpty(status)) {
                                        // The server's Result text is shown as a success message,
                                        // with "Email sent" as the fallback when it is null or
                                        // empty.
                                        if (status.equalsIgnoreCase("Success")) {
                                            String result = object.getString("Result");
                                            if (result != null && !TextUtils.isEmpty(result)) {
                                                showSucessAlertDialog(result);
                                            } else {
                                                showSucessAlertDialog("Email sent");
                                            }
                                        } else {
                                            if (object.has("Result")) {
                                                String result = object.getString("Result");
                                                if (result != null && !TextUtils.isEmpty(result)) {
                                                    if (result.equalsIgnoreCase("Unauthenticated.")) {
                                                        showTokenExpireDialog();
                                                    } else if (result.equalsIgnoreCase("Session Expired")) {
                                                        // Refreshes the session, then calls this method
                                                        // again with the same id.
                                                        getNodeAPIAuth(transId, false);
                                                    } else {
                                                        // Reuses the confirmation dialog with a null
                                                        // transaction, so its RESEND button only closes it.
                                                        String message = getString(R.string.sorry_unableto_send);
                                                        showAlertDialog(message, null);
                                                    }
                                                } else {
                                                    String message = getString(R.string.sorry_unableto_send);
                                                    showAlertDialog(message, null);
                                                }
                                            } else {
                                                String message = getString(R.string.sorry_unableto_send);
                                                showAlertDialog(message, null);
                                            }
                                        }
                                    } else {
                                        // With an empty status, an unknown Result text goes to an
                                        // error dialog that stays on this screen.
                                        if (object.has("Result")) {
                                            String result = object.getString("Result");
                                            if (result != null && !TextUtils.isEmpty(result)) {
                                                if (result.equalsIgnoreCase("Unauthenticated.")) {
                                                    showTokenExpireDialog();
                                                } else if (result.equalsIgnoreCase("Session Expired")) {
                                                    getNodeAPIAuth(transId, false);
                                                } else {
                                                    showErrorDialog(result, false);
                                                }
                                            } else {
                                                String message = getString(R.string.sorry_unableto_send);
                                                showAlertDialog(message, null);
                                            }
                                        } else {
                                            String message = getString(R.string.sorry_unableto_send);
                                            showAlertDialog(message, null);
                                        }
                                    }
                                } else {
                                    String message = getString(R.string.sorry_unableto_send);
                                    showAlertDialog(message, null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(VolleyError error) {
                            try {
                                // Shows an error dialog that finishes the activity when tapped,
                                // then inspects the error body.
                                dismissProgress();
                                showErrorDialog(Util.getValuePreferences
                                        (mContext, getString(R.string.unable_connect)), true);
                                Util.showLog("resendMailReq eror " + error.toString());
                                if (error.networkResponse != null && error.networkResponse.data != null) {
                                    VolleyError volley = new VolleyError(new String(error.networkResponse.data));
                                    if (volley.getMessage() != null) {
                                        JSONObject object = new JSONObject(volley.getMessage());
                                        if (object.length() > 0) {
                                            String message = object.toString();
                                            Util.showLog("resendMailReq eror " + message);
                                            // Only the first key present among "Message", "error"
                                            // and "message" is inspected.
                                            if (object.has("Message")) {
                                                String msg = object.getString("Message");
                                                if (msg != null && !TextUtils.isEmpty(msg)) {
                                                    // Both session messages lead to a refresh and a
                                                    // retry with the same id.
                                                    if (msg.equalsIgnoreCase("Session Expired")) {
                                                        getNodeAPIAuth(transId, false);
                                                    } else if (msg.equalsIgnoreCase("Invalid Session ID or UserID")) {
                                                        getNodeAPIAuth(transId, false);
                                                    }
                                                }
                                            } else if (object.has("error")) {
                                                String msg = object.getString("error");
                                                if (msg != null && !TextUtils.isEmpty(msg)) {
                                                    if (msg.equalsIgnoreCase("Unauthenticated.")) {
                                                        showTokenExpireDialog();
                                                    }
                                                }
                                            } else if (object.has("message")) {
                                                String msg = object.getString("message");
                                                if (msg != null && !TextUtils.isEmpty(msg)) {
                                                    if (msg.equalsIgnoreCase("Unauthenticated.")) {
                                                        showTokenExpireDialog();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void showProgress() {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * show sucess alert dialog
     *
     * @param pMsg - message value
     */
    private void showSucessAlertDialog(String pMsg) {
        try {
            // A single OK button with the app name as title. Either button only closes the dialog.
            dismissVersionDialog(versionDialogCallback);
            versionDialogCallback = new VersionUpgradeDialog(mContext, getString(R.string.app_name), pMsg, null, null,
                    null, getString(R.string.ok).toUpperCase(), false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onSuccess(String value) {
                    try {
                        dismissVersionDialog(versionDialogCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure() {
                    dismissVersionDialog(versionDialogCallback);
                }
            });
            versionDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * dismiss dialog
     *
     * @param dialog - object value
     */
    private void dismissDialog(AlertDialogCallback dialog) {
        // One overload per dialog type. The field is not nulled, and the next show replaces it.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * show error dialog
     *
     * @param pMsg - message value
     */
    private void showErrorDialog(String pMsg, final boolean isClose) {
        // When isClose is true, either button also finishes the activity. History errors use true,
        // while note and resend errors use false and keep the screen.
        try {
            dismissDialog(alertDialogCallback);
            alertDialogCallback = new AlertDialogCallback(mContext, null, pMsg,
                    null, null, Util.getStringResourceByName(mContext, R.string.ok), false,
                    R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onSuccess(String value) {
                    dismissDialog(alertDialogCallback);
                    if (isClose) {
                        finish();
                    }
                }

                @Override
                public void onFailure() {
                    dismissDialog(alertDialogCallback);
                    if (isClose) {
                        finish();
                    }
                }
            }
            );
            alertDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * dismiss dialog
     *
     * @param dialog - object value
     */
    private void dismissDialog(TransNoteDialog dialog) {
        // Same pattern as the other overload, for the note dialog.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * show transaction note dialog
     */
    private void showTransNote() {
        try {
            // An empty entry is ignored. Only a non-empty note is sent.
            dismissDialog(transNoteDialog);
            transNoteDialog = new TransNoteDialog(mContext, new DialogCallback() {
                @Override
                public void onSuccess(String value) {
                    dismissDialog(transNoteDialog);
                    String note = value;
                    if (note != null && !TextUtils.isEmpty(note)) {
                        sendTransNotesReq(note);
                    }
                }

                @Override
                public void onFailure() {
                    dismissDialog(transNoteDialog);
                }
            });
            transNoteDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * send transaction note request
     */
    private void sendTransNotesReq(String notes) {
        // Reads the hash and wallet data from transaction, so a transaction must already be set.
        // The request sends the note for that hash under the user's session.
        try {
            String walletName = transaction.getWalletType();
            int isERC20 = transaction.getIsERC20();
            String transactionNo = transaction.getTransNo();
            String userId = Util.getValuePreferences(mContext, "userId");
            String session = Util.getValuePreferences(mContext, "nodeApiAuth");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");

            showProgress(Util.getStringResourceByName(mContext, R.string.pleasewait));

            Map<String, String> params = new HashMap<>();
            params.put("app_name", "MELLEVIK");
            params.put("uUid", userId);
            params.put("sessionId", session);
            params.put("platform", "1");
            // ERC20 transactions are sent with the fixed type "ERC20", and others with their
            // walletType.
            if (isERC20 == 1) {
                params.put("cryptoType", "ERC20");
            } else {
                params.put("cryptoType", walletName);
            }
            params.put("transaction_hash", transactionNo);
            // The note is sent exactly as typed. The local copy is updated only after the server
            // confirms.
            params.put("transaction_note", notes);

            Map<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokenType + " " + token);

            // only the parameter names are logged, the session id stays out of the log
            Util.showLog("addTransactionNoteReq " + params.keySet().toString());

            new CallRequest(mContext, "addTransactionNote", headers, params, null,
                    new NetworkCallback() {
                        @Override
                        public void onSuccess(JSONObject object) {
                            try {
                                dismissProgress();
                                Util.showLog("addTransactionNote suce " + object.toString());
                                if (object.length() > 0) {
                                    String status = object.getString("status");
                                    if (status != null && !TextUtils.isEmpty(status)) {
                                        if (status.equalsIgnoreCase("Success")) {
                                            String result = object.getString("Result");
                                            // A Success status with a non-empty Result updates the
                                            // screen. A Success with an empty Result changes
                                            // nothing.
                                            if (result != null && !TextUtils.isEmpty(result)) {
                                                transaction.setTransactionNote(notes);

                                                // The add-note row gives way to the note text, so
                                                // the same note cannot be added twice from this
                                                // screen.
                                                ll_transactionNotes.setVisibility(View.GONE);
                                                tv_trans_desc.setText(notes);
                                                tv_trans_desc.setVisibility(View.VISIBLE);

                                                // The updated transaction is broadcast locally under
                                                // the transNote extra, so registered receivers can
                                                // refresh their copy.
                                                Intent detailIntent = new Intent("com.mellevik.org.fragment.item");
                                                detailIntent.putExtra("transNote", transaction);
                                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(detailIntent);
                                            }
                                        } else {
                                            if (object.has("Result")) {
                                                String result = object.getString("Result");
                                                if (result != null && !TextUtils.isEmpty(result)) {
                                                    if (result.equalsIgnoreCase("Unauthenticated.")) {
                                                        showTokenExpireDialog();
                                                    } else if (result.equalsIgnoreCase("Session Expired")) {
                                                        // Refreshes the session and resends the same note,
                                                        // because getNodeAPIAuth() calls this method again
                                                        // when isTransNote is true.
                                                        getNodeAPIAuth(notes, true);
                                                    } else {
                                                        // The error stays on this screen because isClose is
                                                        // false.
                                                        showErrorDialog(result, false);
                                                    }
                                                } else {
                                                    String message = getString(R.string.errornote);
                                                    showErrorDialog(message, false);
                                                }
                                            } else {
                                                String message = getString(R.string.errornote);
                                                showErrorDialog(message, false);
                                            }
                                        }
                                    } else {
                                        if (object.has("Result")) {
                                            String result = object.getString("Result");
                                            if (result != null && !TextUtils.isEmpty(result)) {
                                                if (result.equalsIgnoreCase("Unauthenticated.")) {
                                                    showTokenExpireDialog();
                                                } else if (result.equalsIgnoreCase("Session Expired")) {
                                                    getNodeAPIAuth(notes, true);
                                                } else {
                                                    showErrorDialog(result, false);
                                                }
                                            } else {
                                                String message = getString(R.string.errornote);
                                                showErrorDialog(message, false);
                                            }
                                        } else {
                                            String message = getString(R.string.errornote);
                                            showErrorDialog(message, false);
                                        }
                                    }
                                } else {
                                    String message = getString(R.string.errornote);
                                    showErrorDialog(message, false);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(VolleyError error) {
                            try {
                                // Shows the note error first, then reads the body for session or
                                // token messages that trigger recovery.
                                dismissProgress();
                                String message = getString(R.string.errornote);
                                showErrorDialog(message, false);
                                Util.showLog("addTransactionNote eror " + error.toString());
                                if (error.networkResponse != null && error.networkResponse.data != null) {
                                    VolleyError volley = new VolleyError(new String(error.networkResponse.data));
                                    if (volley.getMessage() != null) {
                                        JSONObject object = new JSONObject(volley.getMessage());
                                        if (object.length() > 0) {
                                            String message0 = object.toString();
                                            Util.showLog("addTransactionNote eror " + message0);
                                            // Only the first key present among "Message", "error"
                                            // and "message" decides the recovery step.
                                            if (object.has("Message")) {
                                                String msg = object.getString("Message");
                                                if (msg != null && !TextUtils.isEmpty(msg)) {
                                                    if (msg.equalsIgnoreCase("Session Expired")) {
                                                        getNodeAPIAuth(notes, true);
                                                    } else if (msg.equalsIgnoreCase("Invalid Session ID or UserID")) {
                                                        getNodeAPIAuth(notes, true);
                                                    }
                                                }
                                            } else if (object.has("error")) {
                                                String msg = object.getString("error");
                                                if (msg != null && !TextUtils.isEmpty(msg)) {
                                                    if (msg.equalsIgnoreCase("Unauthenticated.")) {
                                                        showTokenExpireDialog();
                                                    }
                                                }
                                            } else if (object.has("message")) {
                                                String msg = object.getString("message");
                                                if (msg != null && !TextUtils.isEmpty(msg)) {
                                                    if (msg.equalsIgnoreCase("Unauthenticated.")) {
                                                        showTokenExpireDialog();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void showProgress() {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Back closes the screen with the same slide animation as the home button.
            super.onBackPressed();
            overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
