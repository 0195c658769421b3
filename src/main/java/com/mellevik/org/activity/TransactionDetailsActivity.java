/*
 * Shows one wallet transaction in detail, and lets the user resend a confirmation mail, add a
 * note, share or open the transaction link, and copy addresses or hashes. The record lives in
 * transResult and comes from one of three sources: a serialized extra, a lookup by hash when the
 * intent carries a crypto type, or a payment-history fetch in onResume that picks the entry
 * matching a receipt id. Each source ends in displayData, which fills the views bound in init and
 * picks the Deposit layout or the sending layout. A server reply reporting an expired session
 * refreshes the stored session id through getNodeAPIAuth and retries the call. An unauthenticated
 * reply sends the user to the login screen.
 */
package com.mellevik.org.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.mellevik.org.MellevikApplication;
import com.mellevik.org.LoginActivity;
import com.mellevik.org.R;
import com.mellevik.org.dialog.AlertDialogCallback;
import com.mellevik.org.dialog.TokenExpireDialog;
import com.mellevik.org.dialog.TransNoteDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.dialog.VersionUpgradeDialog;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.model.BlockedTokens;
import com.mellevik.org.utils.BrexilyCallRequest;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.DateUtil;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;
import com.mellevik.org.views.Result;
import com.mellevik.org.views.TransactionModel;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;

/**
 * Handles its own clicks and the address long-press, so init registers this activity as the
 * listener on each tappable view and onClick dispatches by view id.
 */
public class TransactionDetailsActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener, ExtrasKey {

    /**
     * Container views that displayData and onClick show, hide or toggle according to the record's
     * fields.
     */
    private LinearLayout ll_home, ll_smain,ll_exchange,ll_rejectedreason;
    private TableRow tr_name,tr_invoiceDate,tr_invoiceDueDate;
    /**
     * Label and value views that displayData fills and shows or hides per record field; init sets
     * their typefaces.
     */
    private TextView tv_title, tv_title_new,tv_reason,tv_seentext,tv_subscriptionrate,tv_subscriptionusd,tv_receipient_fee,
            tv_tag,tv_pendingtext,tv_locked_amount,tv_exchange_rate,tv_usd_value,tv_exchangerate, tv_fromWallet, tv_evr_copy, tv_evr_copy1, tv_from, tv_to,
            tv_toaddress, tv_transaction_address, tv_name, tv_toname, tv_dateseen_time, tv_email, tv_toEmail, tv_date, tv_date_time,
            tv_sent, tv_sent_value, tv_trans_fee, tv_trans_desc, tv_status, tv_valuewhensent, tv_status_desc, tv_transactionId,tv_destinationTag;
    /**
     * The edit icon is given the share drawable in init, so the edit slot acts as a share button.
     */
    private ImageView iv_edit,iv_locked;
    /**
     * ll_addressDetails and ll_invoice form a toggled pair, and ll_addview receives one inflated
     * row per locked-token entry.
     */
    private LinearLayout ll_edit,ll_resend,ll_addressDetails, ll_invoice, ll_valuesent,ll_transactionNotes, ll_bmain, ll_addview, ll_subscription;
    private View view_trans_id, view_exchange;
    /**
     * Current progress dialog. showProgress replaces it and dismissProgress sets it back to null,
     * so at most one is referenced at a time.
     */
    private TransparentProgressDialog dialog;
    private Context mContext;
    /**
     * Crypto type from the intent, sent with the hash lookup.
     */
    private String cryptoType;
    /**
     * Set together with cryptoType. It makes init skip displayData, because the record is still
     * being fetched by hash at that point.
     */
    private boolean isFromNotif;
    /**
     * Record shown on screen. getExtras, the hash-lookup callback and updateDateList's worker
     * thread write it; displayData and the click handlers read it.
     */
    Result transResult;
    /**
     * mSemibold is loaded in onCreate and the other two in init, before any view is styled with
     * them.
     */
    private Typeface mSemibold, mRegular, mMedium;
    private TextView tv_createdText, tv_transId, tv_invoicenumber, tv_resend,tv_trans_notes,
            tv_reciveramount, tv_receipname, tv_receipentname, tv_recaddress,
            tv_receipientaddress, tv_invoice, tv_invoiceno, tv_amount, tv_pay_receipt,
            tv_amoutvalue, tv_recefee, tv_recfee, tv_total, tv_toatl_val, tv_completeddate, tv_invoicedDate,tv_withdrawn_value,tv_withdrawnDate,
            tv_withdrawn_time,tv_invoiceDate, tv_invoiceDueDate, tv_invoiceDueDate1,tv_subscriptionusd_value,tv_rejected,tv_subscriptiondate;
    /**
     * Holds either the resend prompt or the success notice, whichever was shown last; each show
     * method dismisses the previous dialog first.
     */
    private VersionUpgradeDialog versionDialogCallback;
    /**
     * Countdown state set by countDownStart; onDestroy removes the runnable from the handler so
     * the ticks stop after the screen closes.
     */
    private Handler handler;
    private Runnable runnable;
    private TransNoteDialog transNoteDialog;
    /**
     * Error dialog created by showErrorDialog and dismissed in onDestroy.
     */
    private AlertDialogCallback alertDialogCallback;
    /**
     * Transaction hash sent to the lookup by hash; getCryptoHistory closes the screen when it is
     * empty.
     */
    private String transNo;
    /**
     * Locked-token entries that showBlockedTrans renders, each row with its own countdown.
     */
    private ArrayList<BlockedTokens> mBlockedTokens;
    /**
     * When non-empty, onResume fetches the payment history and shows the entry whose id equals
     * this value, ignoring case.
     */
    private String receipt_Id;
    /**
     * Currency symbol sent with the payment-history request.
     */
    private String currencyType;
    private TokenExpireDialog tokenExpireDialog;
    /**
     * Prefix for the heading that init builds.
     */
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_transaction_details);
            // mContext must be set before getExtras, because a crypto extra starts the hash lookup
            // from there, and that lookup reads preferences and shows a progress dialog through
            // mContext.
            mContext = TransactionDetailsActivity.this;
            mSemibold = Util.getRegularBold(TransactionDetailsActivity.this);
            // getExtras runs before init so that isFromNotif and transResult are already known
            // when init decides whether to call displayData.
            getExtras();
            Util.setLocale(mContext);
            init();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the intent extras into fields; a missing key leaves its field unset, and a missing
     * bundle leaves all of them unset.
     */
    private void getExtras() {
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                bundle.containsKey("transaction");
                if (bundle.containsKey("transResult")) {
                    transResult = (Result) bundle.getSerializable("transResult");
                }
                // transNo is read before the crypto branch, because getCryptoHistory, started from
                // there, closes the screen when transNo is still empty.
                if (bundle.containsKey("transNo")) {
                    transNo = bundle.getString("transNo");
                }
                if (bundle.containsKey("crypto")) {
                    cryptoType = bundle.getString("crypto");
                    isFromNotif = true;
                    // The request is queued before init binds the views. Its reply arrives later
                    // and calls displayData, which writes to those views.
                    getCryptoHistory();
                }
                if (bundle.containsKey("blockedTokens")) {
                    mBlockedTokens = bundle.getParcelableArrayList("blockedTokens");
                }
                if (bundle.containsKey("receipt")) {
                    receipt_Id = bundle.getString("receipt");
                }
                if (bundle.containsKey("title")) {
                    title = bundle.getString("title");
                }
                if (bundle.containsKey("currencyType")) {
                    currencyType = bundle.getString("currencyType");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds every view, applies typefaces and registers click and long-click listeners. It must
     * run before displayData, because displayData writes to the fields assigned here.
     */
    private void init() {
        try {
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
            // Long-pressing the counterpart address copies it through onLongClick.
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
            // Tapping the link label opens the record's hash link (see onClick).
            tv_transactionId.setOnClickListener(this);
            tv_transaction_address = findViewById(R.id.tv_transaction_address);
            tv_transaction_address.setTypeface(mMedium);
            // Tapping the hash text copies the hash and briefly shows the copied hint.
            tv_transaction_address.setOnClickListener(this);

            tv_status = findViewById(R.id.tv_status);
            tv_status.setTypeface(mRegular);
            tv_status_desc = findViewById(R.id.tv_status_desc);
            tv_status_desc.setTypeface(mMedium);
            tv_title = findViewById(R.id.tv_title);
            tv_title.setTypeface(mRegular);
            // The old heading is hidden. The new heading shows the title extra followed by the
            // details label.
            tv_title.setVisibility(View.GONE);

            tv_title_new = findViewById(R.id.tv_title_new);
            tv_title_new.setVisibility(View.VISIBLE);
            tv_title_new.setTypeface(mRegular);
            tv_title_new.setText(title+" "+getString(R.string.trans_details));

            tv_from = findViewById(R.id.tv_from);
            tv_from.setTypeface(mRegular);
            tv_fromWallet = findViewById(R.id.tv_fromWallet);
            tv_fromWallet.setTypeface(mMedium);
            ll_home = findViewById(R.id.ll_home);
            ll_home.setOnClickListener(this);
            view_trans_id = findViewById(R.id.view_trans_id);
            ll_edit = findViewById(R.id.ll_edit);

            // The share button starts hidden; in onClick it shares the hash link when one exists.
            ll_edit.setVisibility(View.GONE);
            ll_edit.setOnClickListener(this);
            iv_edit = findViewById(R.id.iv_edit);
            iv_edit.setImageResource(R.drawable.share);
            tv_evr_copy = findViewById(R.id.tv_evr_copy);
            tv_evr_copy.setTypeface(mRegular);

            tv_email = findViewById(R.id.tv_email);
            tv_email.setTypeface(mRegular);
            tv_toEmail = findViewById(R.id.tv_toEmail);
            tv_toEmail.setTypeface(mMedium);

            ll_smain = findViewById(R.id.ll_smain);
            // INVISIBLE keeps the content's space in the layout while hiding it until displayData
            // has filled it, so an empty form is not shown during a fetch.
            ll_smain.setVisibility(View.INVISIBLE);
            ll_resend = findViewById(R.id.ll_resend);
            // Resend starts hidden; displayData decides its visibility from the payment status.
            ll_resend.setVisibility(View.GONE);
            ll_resend.setOnClickListener(this);
            TextView tv_email1 = findViewById(R.id.tv_email1);
            tv_email1.setTypeface(mRegular);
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

            // The total is drawn as a bold style of the regular typeface.
            tv_toatl_val.setTypeface(mRegular, Typeface.BOLD);

            ll_addressDetails = findViewById(R.id.ll_addressDetails);
            ll_addressDetails.setOnClickListener(this);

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

            tv_pendingtext = findViewById(R.id.tv_pendingtext);
            tv_pendingtext.setTypeface(mMedium);
            view_exchange = findViewById(R.id.view_exchange);
            ll_transactionNotes = findViewById(R.id.ll_transactionNotes);
            ll_transactionNotes.setOnClickListener(this);

            tv_completeddate = findViewById(R.id.tv_completeddate);
            tv_completeddate.setTypeface(mRegular);

            tv_seentext = findViewById(R.id.tv_seentext);
            tv_seentext.setTypeface(mMedium);

            tv_recfee = findViewById(R.id.tv_recfee);
            tv_pay_receipt = findViewById(R.id.tv_pay_receipt);
            tv_pay_receipt.setTypeface(mMedium);
            tv_pay_receipt.setOnClickListener(this);
            tv_createdText = findViewById(R.id.tv_createdText);
            tv_createdText.setTypeface(mMedium);

            tv_transId = findViewById(R.id.tv_transId);
            tv_transId.setTypeface(mRegular);
            tv_evr_copy1 = findViewById(R.id.tv_evr_copy1);
            tv_evr_copy1.setTypeface(mRegular);
            iv_locked = findViewById(R.id.iv_locked);
            ll_addview = findViewById(R.id.ll_addview);
            ll_bmain = findViewById(R.id.ll_bmain);
            TextView tv_locked_tokens = findViewById(R.id.tv_locked_tokens);
            tv_locked_tokens.setTypeface(mRegular);
            tv_locked_amount = findViewById(R.id.tv_locked_amount);
            tv_locked_amount.setTypeface(mRegular);

            tv_invoicedDate=findViewById(R.id.tv_invoicedDate);
            tv_invoicedDate.setTypeface(mRegular);
            tv_invoiceDate=findViewById(R.id.tv_invoiceDate);
            tv_invoiceDate.setTypeface(mMedium);

            tv_invoiceDueDate1=findViewById(R.id.tv_invoiceDueDate1);
            tv_invoiceDueDate1.setTypeface(mRegular);
            tv_invoiceDueDate=findViewById(R.id.tv_invoiceDueDate);
            tv_invoiceDueDate.setTypeface(mMedium);
            tr_invoiceDate=findViewById(R.id.tr_invoiceDate);
            tr_invoiceDueDate=findViewById(R.id.tr_invoiceDueDate);


            tr_name=findViewById(R.id.tr_name);
            ll_valuesent=findViewById(R.id.ll_valuesent);
            tv_reason=findViewById(R.id.tv_reason);
            tv_reason.setTypeface(mSemibold);
            tv_rejected=findViewById(R.id.tv_rejected);
            tv_rejected.setTypeface(mRegular);

            tv_destinationTag=findViewById(R.id.tv_destinationTag);
            tv_destinationTag.setTypeface(mRegular);
            tv_tag=findViewById(R.id.tv_tag);
            tv_tag.setTypeface(mSemibold);

            tv_withdrawn_value=findViewById(R.id.tv_withdrawn_value);

            tv_withdrawn_value.setTypeface(mRegular, Typeface.BOLD);
            ll_rejectedreason=findViewById(R.id.ll_rejectedreason);
            ll_subscription=findViewById(R.id.ll_subscription);
            tv_subscriptionrate=findViewById(R.id.tv_subscriptionrate);
            tv_subscriptionrate.setTypeface(mRegular, Typeface.BOLD);
            tv_subscriptiondate=findViewById(R.id.tv_subscriptiondate);
            tv_subscriptiondate.setTypeface(mRegular);
            tv_subscriptionusd=findViewById(R.id.tv_subscriptionusd);
            tv_subscriptionusd.setTypeface(mRegular);
            tv_subscriptionusd_value=findViewById(R.id.tv_subscriptionusd_value);
            tv_subscriptionusd_value.setTypeface(mRegular, Typeface.BOLD);
            tv_withdrawn_time=findViewById(R.id.tv_withdrawn_time);
            tv_withdrawn_time.setTypeface(mRegular, Typeface.BOLD);
            tv_withdrawnDate=findViewById(R.id.tv_withdrawnDate);
            tv_withdrawnDate.setTypeface(mRegular);
            // When the record is being fetched by hash, displayData is left to the request
            // callback, because transResult is still unset here.
            if (isFromNotif) {
                return;
            }
            if (transResult != null) {
                displayData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the screen from transResult. It first sets the heading and timestamp source by type,
     * then status, hash, dates and the XRP tag. A Deposit then fills the receiving layout and
     * returns, and any other type fills the sending layout with fee and net amount. An exception
     * is printed and closes the activity.
     */
    private void displayData() {
        try {
            if (transResult != null) {
                String updated_at = "";
                // A Deposit uses the update time and a Withdrawal uses the creation time. Any
                // other type leaves updated_at empty, so the created-date row below stays hidden.
                if (transResult != null && transResult.getType().equalsIgnoreCase("Deposit")) {
                    tv_sent.setText(Util.getStringResourceByName(TransactionDetailsActivity.this, R.string.received));
                    tv_sent.setTextColor(getResources().getColor(R.color.rec_text_Color));
                    updated_at = transResult.getUpdated_at();

                }else if(transResult != null && transResult.getType().equalsIgnoreCase("Withdrawal")){
                    tv_sent.setText(Util.getStringResourceByName(TransactionDetailsActivity.this, R.string.sent));
                    tv_sent.setTextColor(getResources().getColor(R.color.red_text_Color));
                    updated_at = transResult.getCreated_at();
                }
                ll_smain.setVisibility(View.VISIBLE);
                transResult.getType();
                // The mapping is kept as found: net_amount_fee holds the amount field and the
                // local named currency holds the net amount field, and the labels below rely on
                // this.
                String net_amount_fee = transResult.getAmount();
                String currency = transResult.getNet_amount();
                // Built by concatenation, so the fee field's text form is what gets parsed in the
                // sending branch.
                String fee = "" + transResult.getFee();

                String usd_value = transResult.getAmount_in_usd();
                String net_usd_value = transResult.getNet_amount_fee_usd();
                String transaction_note = transResult.getTransaction_note();
                String from_address = transResult.getFrom_address();
                String transactionId = transResult.getId();
                String completedText = transResult.getSeen_at();
                String crypto_usd_value = transResult.getCrypto_usd_value();
                String created_text = transResult.getCreated_text();
                String reason = transResult.getRejected_reason();
                String destinationTag = transResult.getDestinationTag();
                // For XRP, the destination tag row is shown only when the tag text is not "0".
                // Other currencies skip this step.
                if (transResult.getCurrency().equalsIgnoreCase("XRP")) {
                    if (!destinationTag.equalsIgnoreCase("0")) {
                        tv_tag.setText(destinationTag);
                        tv_tag.setVisibility(View.VISIBLE);
                        tv_destinationTag.setVisibility(View.VISIBLE);
                    }
                }


                // A non-empty id shows resend here, but the status check below sets the final
                // visibility.
                if (transactionId != null && !TextUtils.isEmpty(transactionId)) {
                    ll_resend.setVisibility(View.VISIBLE);
                }
                // The resend label is an HTML string resource and is rendered with Html.fromHtml.
                String resend =  Util.getStringResourceByName(this, R.string.resend_blue);
                tv_resend.setText(Html.fromHtml(resend ));
                double crypto_usd = 0.0;
                if (crypto_usd_value != null && !TextUtils.isEmpty(crypto_usd_value)) {
                    // Amounts may carry thousands separators, so commas are stripped before
                    // parsing: "1,234.56" becomes 1234.56. An empty value keeps 0.0, and any other
                    // non-numeric text throws, which closes the screen in the catch below.
                    if (crypto_usd_value.contains(",")) {
                        crypto_usd_value = crypto_usd_value.replaceAll(",", "");
                    }
                    crypto_usd = Double.parseDouble(crypto_usd_value);
                }
                if (transaction_note != null && !TextUtils.isEmpty(transaction_note)) {
                    // Notes can arrive with Java-style escapes, such as a backslash-n pair.
                    // unescapeJava turns them into real characters before the text is rendered as
                    // HTML.
                    transaction_note = StringEscapeUtils.unescapeJava(transaction_note);
                    tv_trans_desc.setText(Html.fromHtml(transaction_note));

                }

                String to_address = transResult.getTo_address();
                double from_usd_value = 0.0;
                // The gross USD value is parsed the same way and feeds the deposit value line and
                // the deposit net-exchange line.
                if (usd_value != null && !TextUtils.isEmpty(usd_value)) {
                    if (usd_value.contains(",")) {
                        usd_value = usd_value.replaceAll(",", "");
                    }
                    from_usd_value = Double.parseDouble(usd_value);
                }
                double net_usd_amount = 0;
                // The net USD value feeds the sending value line, the subscription USD cell and
                // total_one in the fee block.
                if (net_usd_value != null && !TextUtils.isEmpty(net_usd_value)) {
                    if (net_usd_value.contains(",")) {
                        net_usd_value = net_usd_value.replaceAll(",", "");
                    }
                    net_usd_amount = Double.parseDouble(net_usd_value);
                }

                String transaction_status = transResult.getPayment_status();
                // The resend row stays visible only for the status "UnConfirmed", ignoring case. A
                // missing status takes the else branch, hides resend and leaves the status text
                // empty.
                if (transaction_status != null && transaction_status.equalsIgnoreCase("UnConfirmed")) {
                    ll_resend.setVisibility(View.VISIBLE);
                    tv_status_desc.setText(transaction_status);
                } else {
                    ll_resend.setVisibility(View.GONE);
                    tv_status_desc.setText(transaction_status);

                }
                // The rejection reason row appears only for "Rejected"; every other status hides
                // it.
                if (transaction_status != null && transaction_status.equalsIgnoreCase("Rejected")) {
                    tv_reason.setText(reason);
                    ll_rejectedreason.setVisibility(View.VISIBLE);
                } else {
                    ll_rejectedreason.setVisibility(View.GONE);
                }
                String transHash = transResult.getTransaction_hash();
                // With a hash present, the full hash is shown as tappable text, and the share
                // button and the id divider are hidden.
                if (transHash != null && !TextUtils.isEmpty(transHash)) {
                    ll_edit.setVisibility(View.GONE);
                    view_trans_id.setVisibility(View.GONE);
                    tv_transId.setVisibility(View.VISIBLE);
                    tv_transaction_address.setVisibility(View.VISIBLE);
                    tv_transaction_address.setText(transHash);
                }
                String hash_link = transResult.getHash_link();
                // The link label appears only when a hash link exists. Tapping it in onClick
                // parses the link and opens it with ACTION_VIEW.
                if (hash_link != null && !TextUtils.isEmpty(hash_link)) {
                    tv_transactionId.setVisibility(View.VISIBLE);
                }

                String completed_at = transResult.getConfirm_at();
                String pending_text = transResult.getPending_text();
                String completed_text = transResult.getCompleted_text();
                // completedText holds seen_at. When it is present, the pending label and its
                // formatted time are shown.
                if (completedText != null && !TextUtils.isEmpty(completedText)) {
                    tv_pendingtext.setVisibility(View.VISIBLE);
                    tv_date_time.setVisibility(View.VISIBLE);
                    tv_date_time.setText(DateUtil.getTransNewDate(completedText));
                }
                // updated_at was chosen by type above. An empty value leaves the created label and
                // its time hidden.
                if (updated_at != null && !TextUtils.isEmpty(updated_at)) {
                    tv_createdText.setVisibility(View.VISIBLE);
                    tv_dateseen_time.setVisibility(View.VISIBLE);
                    tv_dateseen_time.setText(DateUtil.getTransNewDate(updated_at));
                }
                if (created_text != null && !TextUtils.isEmpty(created_text)) {
                    // trans_type 1 gets the fixed "Subscribed Date" label instead of the server's
                    // created text. Below, it also gets the subscription row in place of the
                    // exchange row.
                    if(transResult.getTrans_type() ==1) {
                        tv_createdText.setText("Subscribed Date");
                    }else{
                        tv_createdText.setText(created_text);
                    }
                }
                // Server-supplied labels replace the layout text only when non-empty.
                if (pending_text != null && !TextUtils.isEmpty(pending_text)) {
                    tv_pendingtext.setText(pending_text);
                }
                if (completed_text != null && !TextUtils.isEmpty(completed_text)) {
                    tv_seentext.setText(completed_text);
                }
                // The completed label and date appear only when confirm_at is present.
                if (completed_at != null && !TextUtils.isEmpty(completed_at)) {
                    tv_seentext.setVisibility(View.VISIBLE);
                    tv_completeddate.setVisibility(View.VISIBLE);
                    tv_completeddate.setText(DateUtil.getTransNewDate(completed_at));
                }
                // Both strings append the currency. With amount "10.5", net amount "10.4" and XRP,
                // currency_crypto is "10.5 XRP" and receient_amount is "10.4 XRP".
                String currency_crypto = net_amount_fee + " " + transResult.getCurrency();
                String receient_amount = currency + " " + transResult.getCurrency();
                // Deposit layout: no recipient fee rows, and the gross amount in the received
                // colour. The heading and colour are set again, with the same values as at the
                // top.
                if (transResult != null && transResult.getType().equalsIgnoreCase("Deposit")) {
                    tv_recefee.setVisibility(View.GONE);
                    tv_receipient_fee.setVisibility(View.GONE);
                    tv_recfee.setVisibility(View.GONE);
                    tv_sent.setTextColor(getResources().getColor(R.color.rec_text_Color));
                    tv_sent.setText(Util.getStringResourceByName(mContext, R.string.received));
                    tv_sent_value.setTextColor(getResources().getColor(R.color.rec_text_Color));
                    tv_sent_value.setText(currency_crypto);
                    // For trans_type 1, the withdrawn time from getTime replaces the created label
                    // and its time.
                    if(transResult.getTrans_type() ==1) {
                        tv_withdrawn_time.setText(DateUtil.getTransNewDate(transResult.getTime()));
                         tv_withdrawn_time.setVisibility(View.VISIBLE);
                         tv_withdrawnDate.setVisibility(View.VISIBLE);
                         tv_createdText.setVisibility(View.GONE);
                        tv_dateseen_time.setVisibility(View.GONE);
                    }
                    // The value at receipt uses the gross USD amount, formatted to two decimals
                    // and rendered as HTML.
                    String valueWhenReceived = getString(R.string.value_when_received) + " " + Util.formatTwoDecimalValue(from_usd_value) + " USD";
                    // A hash starting with "SLF" skips the exchange and value rows; a missing hash
                    // shows them.
                    if (transHash == null || !transHash.startsWith("SLF")) {

                        view_exchange.setVisibility(View.VISIBLE);
                        if(transResult.getTrans_type() ==1) {
                            ll_subscription.setVisibility(View.VISIBLE);
                            ll_exchange.setVisibility(View.GONE);
                        }else {
                            ll_exchange.setVisibility(View.VISIBLE);
                            ll_subscription.setVisibility(View.GONE);
                        }
                        ll_valuesent.setVisibility(View.VISIBLE);
                        tv_valuewhensent.setText(Html.fromHtml(valueWhenReceived));

                    }
                    // The labels are swapped for deposits because the address row shows the
                    // sender: it is headed From, and the wallet row To.
                    tv_to.setText(getString(R.string.from));
                    tv_from.setText(getString(R.string.to));
                    if (!TextUtils.isEmpty("")) {
                        tv_name.setVisibility(View.VISIBLE);
                        tv_toname.setVisibility(View.VISIBLE);
                        tv_toname.setText("");
                    } else{
                        tv_name.setVisibility(View.GONE);
                        tv_toname.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty("")) {
                        tv_email.setVisibility(View.VISIBLE);
                        tv_toEmail.setVisibility(View.VISIBLE);
                        tv_toEmail.setText("");
                    }
                    // The wallet label reads "My <currency> Wallet", for example "My XRP Wallet".
                    String Wallet = "My " + transResult.getCurrency() + " " + "Wallet";
                    tv_toaddress.setText(from_address);
                    tv_fromWallet.setText(Wallet);
                    // The rate line always starts from one unit, "1 XRP = " plus the crypto USD
                    // rate to two decimals and " USD". The second line pairs the gross amount with
                    // its gross USD value.
                    String exchangeRate = 1 + " " + transResult.getCurrency() + " = " + Util.formatTwoDecimalValue(crypto_usd) + " USD";
                    String net_exchangeRate = net_amount_fee + " " + transResult.getCurrency() + " = " + Util.formatTwoDecimalValue(from_usd_value) + " USD";
                    // The subscription row shows the creation time and the net USD amount, and the
                    // withdrawn line shows the net crypto amount.
                    tv_subscriptionrate.setText(DateUtil.getTransNewDate(transResult.getCreated_at()));
                    tv_subscriptionusd_value.setText(Util.formatTwoDecimalValue(net_usd_amount)+ " USD");
                    tv_withdrawn_value.setText(currency + " " + transResult.getCurrency());
                    tv_exchangerate.setText(exchangeRate);
                    tv_usd_value.setText(net_exchangeRate);
                    tv_toatl_val.setText(currency_crypto);
                    // A deposit with an empty note hides both the add-note button and the note
                    // text.
                    if (transaction_note == null || TextUtils.isEmpty(transaction_note)) {
                        ll_transactionNotes.setVisibility(View.GONE);
                        tv_trans_desc.setVisibility(View.GONE);

                    }
                    if (!TextUtils.isEmpty("")) {
                        if (!TextUtils.isEmpty("")) {
                            ll_invoice.setVisibility(View.GONE);
                            ll_addressDetails.setVisibility(View.VISIBLE);
                            tv_invoicenumber.setText("");
                            if (!TextUtils.isEmpty("")) {
                                tr_name.setVisibility(View.VISIBLE );
                                tv_receipentname.setText("");
                            }
                            if (!TextUtils.isEmpty("")) {
                                String address1 = StringEscapeUtils.unescapeJava("");
                                tv_receipientaddress.setText(address1);
                            }
                        }
                        if (!TextUtils.isEmpty("")) {
                            tv_invoicenumber.setText("");
                            tv_invoiceno.setText("");
                            ll_invoice.setVisibility(View.GONE);
                            ll_addressDetails.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty("")) {
                                tr_invoiceDate.setVisibility(View.VISIBLE );
                                tv_invoiceDate.setText("");
                            }
                            if (!TextUtils.isEmpty("")) {
                                tr_invoiceDueDate.setVisibility(View.VISIBLE );
                                tv_invoiceDueDate.setText("");
                            }
                            if (!TextUtils.isEmpty("")) {
                                String address1 = StringEscapeUtils.unescapeJava("");
                                tv_receipientaddress.setText(address1);
                            }
                        }
                        if (transHash != null && !TextUtils.isEmpty(transHash)) {
                            tv_pay_receipt.setVisibility(View.VISIBLE);
                        }
                        String tot_amount_crypto = net_amount_fee + " " + transResult.getCurrency();
                        String val = tot_amount_crypto + " | " + Util.formatTwoDecimalValue(from_usd_value) + " USD";
                        tv_amoutvalue.setText(val);
                    }
                    // The Deposit branch ends here, so the sending layout below cannot overwrite
                    // what it set.
                    return;

                } else {
                    // Every type other than Deposit, not only Withdrawal, uses this sending
                    // layout. The address row shows the recipient, and the sent value is the net
                    // amount.
                    String Wallet = "My " + transResult.getCurrency() + " " + "Wallet";
                    tv_fromWallet.setText(Wallet);
                    tv_toaddress.setText(to_address);
                    double val = 0.0;
                    double rec_val = 0.0;
                    // An empty note shows the add-note button, which opens TransNoteDialog through
                    // onClick.
                    if (transaction_note == null || TextUtils.isEmpty(transaction_note)) {
                        ll_transactionNotes.setVisibility(View.VISIBLE);
                        tv_trans_desc.setVisibility(View.GONE);
                    }
                    tv_sent_value.setText(receient_amount);
                    if (!TextUtils.isEmpty("")) {

                        tv_name.setVisibility(View.VISIBLE);
                        tv_toname.setVisibility(View.VISIBLE);
                        tv_toname.setText("");
                    } else {
                        tv_name.setVisibility(View.GONE);
                        tv_toname.setVisibility(View.GONE);
                    }
                    // Normal orientation: the address row is headed To and the wallet row From.
                    tv_to.setText(getString(R.string.to));
                    tv_from.setText(getString(R.string.from));
                    String amt = transResult.getAmount();
                    // A missing amount becomes empty so that the contains check below cannot
                    // throw. An empty amount leaves val at 0.0 and skips the fee block.
                    if (amt == null) {
                        amt = "";
                    }

                    // The value when sent uses the net USD amount, whereas deposits use the gross
                    // one.
                    String valuewhensent = getString(R.string.value_when_sent) + " " + Util.formatTwoDecimalValue(net_usd_amount) + " USD";
                    if (transHash == null || !transHash.startsWith("SLF")) {
                        if(transResult.getTrans_type() ==1) {
                            ll_subscription.setVisibility(View.VISIBLE);
                            ll_exchange.setVisibility(View.GONE);
                        }else {
                            ll_exchange.setVisibility(View.VISIBLE);
                            ll_subscription.setVisibility(View.GONE);
                        }
                        view_exchange.setVisibility(View.VISIBLE);
                        ll_valuesent.setVisibility(View.VISIBLE);
                        tv_valuewhensent.setText(Html.fromHtml(valuewhensent));
                    }
                    String new_exchangeRate = 1 + " " + transResult.getCurrency() + " = " + Util.formatTwoDecimalValue(crypto_usd) + " USD";
                    // The net line pairs the net crypto amount with the net USD value, for example
                    // "10.4 XRP = " followed by that value and " USD".
                    String net_exchangeRate = receient_amount + " = " + Util.formatTwoDecimalValue(net_usd_amount) + " USD";
                    // The subscription row uses updated_at, which for a Withdrawal is the creation
                    // time and for other non-deposit types is empty.
                    tv_subscriptionrate.setText(DateUtil.getTransNewDate(updated_at));
                    tv_subscriptionusd_value.setText(Util.formatTwoDecimalValue(net_usd_amount) + " USD");
                    tv_withdrawn_value.setText(currency + " " + transResult.getCurrency());
                    tv_usd_value.setText(net_exchangeRate);
                    tv_exchangerate.setText(new_exchangeRate);
                    if (amt.contains(",")) {
                        amt = amt.replaceAll(",", "");
                    }
                    if (amt != null && !TextUtils.isEmpty(amt)) {
                        val = Double.parseDouble(amt);
                    }
                    // The fee line and the net amount line are filled only for a positive gross
                    // amount.
                    if (val > 0.0) {
                        // total_one is the USD figure printed after the bar in the amount cell.
                        double total_one = net_usd_amount;
                        if (!TextUtils.isEmpty("")) {
                            total_one = Double.parseDouble("");
                        }
                        // The fee text is stripped of commas and parsed. The fee line is shown to
                        // four decimals unless the hash starts with "SLF", and the recipient fee
                        // cell shows the same value followed directly by the currency.
                        if (fee != null && !TextUtils.isEmpty(fee)) {
                            if (fee.contains(",")) {
                                fee = fee.replaceAll(",", "");
                            }
                            rec_val = Double.parseDouble(fee);
                            if (transHash == null || !transHash.startsWith("SLF")) {
                                tv_trans_fee.setVisibility(View.VISIBLE);
                                String transaction_fee = getString(R.string.transaction_fee) + " " + Util.format4DecimalValue(rec_val) + " " + transResult.getCurrency();
                                tv_trans_fee.setText(Html.fromHtml(transaction_fee));
                            }
                            String rec_fee = Util.format4DecimalValue(rec_val)+transResult.getCurrency();
                            tv_receipient_fee.setText(rec_fee);

                        }
                        double sent_amount = 0.0;
                        String tot_val = "";
                        // Subtracting the smaller value from the larger keeps the result
                        // non-negative. An amount of 10.5 with a fee of 0.5 gives 10.0; a fee of
                        // 12 with an amount of 10 gives 2.0.
                        if (rec_val > val) {
                            sent_amount = rec_val - val;
                        } else {
                            sent_amount = val - rec_val;
                        }
                        // Format: the four-decimal amount, immediately followed by the currency,
                        // then " | ", then total_one to two decimals and " USD".
                        tot_val = Util.format4DecimalValue(sent_amount)+transResult.getCurrency()+" | "+Util.formatTwoDecimalValue(total_one) + " USD";
                        tv_amoutvalue.setText(tot_val);
                    }
                    // The total cell shows the gross amount with its currency.
                    tv_toatl_val.setText(currency_crypto);
                    if (!TextUtils.isEmpty("")) {
                        tv_email.setVisibility(View.VISIBLE);
                        tv_toEmail.setVisibility(View.VISIBLE);
                        tv_toEmail.setText("");
                    }
                    if (!TextUtils.isEmpty("")) {
                        ll_invoice.setVisibility(View.GONE);
                        ll_addressDetails.setVisibility(View.VISIBLE);
                        tv_invoicenumber.setText("");
                        if (!TextUtils.isEmpty("")) {
                            tr_name.setVisibility(View.VISIBLE );
                            tv_receipentname.setText("");
                        }
                        if (!TextUtils.isEmpty("")) {
                            String address1 = StringEscapeUtils.unescapeJava("");
                            tv_receipientaddress.setText(address1);
                        }
                    }
                    if (!TextUtils.isEmpty("")) {
                        tv_invoicenumber.setText("");
                        tv_invoiceno.setText("");
                        ll_invoice.setVisibility(View.GONE);
                        ll_addressDetails.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty("")) {
                            tr_invoiceDate.setVisibility(View.VISIBLE );
                            tv_invoiceDate.setText("");
                        }
                        if (!TextUtils.isEmpty("")) {
                            tr_invoiceDueDate.setVisibility(View.VISIBLE );
                            tv_invoiceDueDate.setText("");
                        }
                        if (!TextUtils.isEmpty("")) {
                            String address1 = StringEscapeUtils.unescapeJava("");
                            tv_receipientaddress.setText(address1);
                        }
                    }
                    if (transHash != null && !TextUtils.isEmpty(transHash)) {
                        if (!TextUtils.isEmpty("")) {
                            tv_pay_receipt.setVisibility(View.VISIBLE);
                        } else if (!TextUtils.isEmpty("")) {
                            tv_pay_receipt.setVisibility(View.VISIBLE);
                        } else if (!TextUtils.isEmpty("")) {
                            tv_pay_receipt.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {
                // Without a record there is nothing to show, so the screen closes.
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while filling the views, such as an amount that does not parse, closes
            // the screen.
            finish();
        }
    }

    /**
     * Dispatches by view id for every view that init registers with this listener. An exception in
     * any case is printed and the tap is dropped.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.ll_addressDetails:
                    // ll_addressDetails and ll_invoice act as a pair: tapping either one flips
                    // which of the two is visible.
                    if (ll_invoice.getVisibility() == View.VISIBLE) {
                        ll_invoice.setVisibility(View.GONE);
                        ll_addressDetails.setVisibility(View.VISIBLE);
                    } else {
                        ll_invoice.setVisibility(View.VISIBLE);
                        ll_addressDetails.setVisibility(View.GONE);
                    }
                    break;
                case R.id.ll_home:
                    // Closes with the same slide-out animation as the back button.
                    finish();
                    overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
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
                case R.id.ll_edit:
                    // Shares only when a hash link exists; otherwise the tap does nothing.
                    String hash_link = transResult.getHash_link();
                    if (hash_link != null && !TextUtils.isEmpty(hash_link)) {
                        shareInvite(hash_link);
                    }
                    break;
                case R.id.ll_resend:
                    // Resend asks for confirmation first; the dialog's positive button calls
                    // resendMailReq with this record's id.
                    if (transResult != null) {
                        String transid = transResult.getId();
                        if (transid != null && !TextUtils.isEmpty(transid)) {
                            showAlertDialog(TextUtils.isEmpty("If you not receive a email please click on Resend button") ? Util.getStringResourceByName(mContext, R.string.resend_txt) : "If you not receive a email please click on Resend button", transResult);
                            return;
                        }
                    }
                    break;
                case R.id.ll_transactionNotes:
                    // Opens the note editor; the entered note is sent by sendTransNotesReq.
                    showTransNote();
                    break;
                case R.id.tv_transactionId:
                    // Opens the record's hash link in whichever app handles ACTION_VIEW for that
                    // URI.
                    Uri uri = Uri.parse(transResult.getHash_link());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    break;
                case R.id.tv_transaction_address:
                    try {
                        // Copies the hash. On success the copied hint appears, and a runnable
                        // posted on the same view hides it after 2000 ms.
                        if (Util.copyToClipboard(mContext, transResult.getTransaction_hash())) {
                            tv_evr_copy1.setVisibility(View.VISIBLE);
                            tv_evr_copy1.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    tv_evr_copy1.setVisibility(View.GONE);
                                }
                            }, 2000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the system share flow with the link as plain text. If starting the activity fails, for
     * example when no app handles ACTION_SEND, the error is printed.
     */
    private void shareInvite(String link) {
        try {
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, link);
            sharingIntent.setType("text/plain");
            startActivity(sharingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only tv_toaddress registers this listener, so v is not checked and the address text is
     * copied.
     */
    @Override
    public boolean onLongClick(View v) {
        try {
            // When the copy succeeds, the hint shows for 2000 ms and true consumes the long press.
            // Otherwise false lets the default long-press handling run.
            if (Util.copyToClipboard(mContext, tv_toaddress.getText().toString())) {
                tv_evr_copy.setVisibility(View.VISIBLE);
                tv_evr_copy.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tv_evr_copy.setVisibility(View.GONE);
                    }
                }, 2000);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Loads one record by hash for the crypto type from the intent, and closes the screen when
     * either value is missing. The request carries the stored session id and an Authorization
     * header, and uses the "history" tag that onDestroy cancels.
     */
    private void getCryptoHistory() {
        try {
            if (cryptoType == null || TextUtils.isEmpty(cryptoType)) {
                finish();
                return;
            }
            if (transNo == null || TextUtils.isEmpty(transNo)) {
                finish();
                return;
            }
            Util.getValuePreferences(mContext, "userName");
            Util.getValuePreferences(mContext, "lastName");
            Util.getValuePreferences(mContext, "evrAddress");
            String mnodeApiAuth = Util.getValuePreferences(mContext, "nodeApiAuth");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");
            // The progress dialog is shown before the request; both callbacks dismiss it.
            showProgress(Util.getStringResourceByName(TransactionDetailsActivity.this, R.string.pleasewait));
            Map<String, String> param = new HashMap<>();
            param.put("app_name", "MELLEVIK");
            param.put("sessionId", mnodeApiAuth);
            param.put("transaction_hash", transNo);
            param.put("crypto_type", cryptoType);
            param.put("platform", "1");

            Map<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            // Authorization is the stored token type and token joined by one space.
            headers.put("Authorization", tokenType + " " + token);
            // the session id is kept out of the log
            Map<String, String> logParam = new HashMap<>(param);
            logParam.remove("sessionId");
            Util.showLog("details req " + logParam.toString());
            new CallRequest(mContext, "transaction_history_hash", headers, param, "history", new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        Util.showLog("details suce " + result.toString());
                        result.getString("status");
                        // Only the first element of the Result array is used. An empty array or a
                        // missing key throws, and the catch shows an error that closes the screen
                        // once dismissed.
                        transResult = new Gson().fromJson(result.getJSONArray("Result").getJSONObject(0).toString(), Result.class);
                        // The progress dialog is dismissed before displayData fills the views and
                        // shows the content.
                        dismissProgress();

                        displayData();

                    } catch (Exception e) {
                        e.printStackTrace();
                        dismissProgress();
                       // true makes the error dialog close the screen, because there is no record
                       // to show.
                       showErrorDialog(Util.getValuePreferences(mContext, getString(R.string.unable_connect)), true);
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        dismissProgress();
                        // Any network failure shows the error dialog that closes the screen. The
                        // error body, when present and valid JSON, is only logged.
                        showErrorDialog(Util.getValuePreferences(mContext, getString(R.string.unable_connect)), true);
                        Util.showLog("details eror " + error.toString());
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                            if (volleyError.getMessage() != null) {
                                JSONObject jsonObject = new JSONObject(volleyError.getMessage());
                                if (jsonObject.length() > 0) {
                                    Util.showLog("details eror " + jsonObject.toString());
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

    private void showProgress(String message) {

        // The previous progress dialog is dismissed first, so two calls in a row never leave an
        // unreferenced dialog on screen.
        dismissProgress();
        dialog = new TransparentProgressDialog(TransactionDetailsActivity.this, message, true);
        dialog.show();
    }

    /**
     * Safe to call repeatedly: after the first call dialog is null and later calls do nothing.
     */
    private void dismissProgress() {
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
            // Cancels pending requests under the "history" tag, which is the tag the hash lookup
            // uses; the other requests here pass no tag.
            MellevikApplication.getInstance().cancelPendingRequests("history");
            dismissProgress();
            dismissTokenExpireDialog();
            dismissVersionDialog(versionDialogCallback);
            dismissDialog(alertDialogCallback);
            // Stops the countdown from rescheduling itself after the screen is gone.
            if (handler != null && runnable != null) {
                handler.removeCallbacks(runnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the session-ended prompt, replacing any earlier one.
     */
    private void showTokenExpireDialog() {
        dismissTokenExpireDialog();
        tokenExpireDialog = new TokenExpireDialog(TransactionDetailsActivity.this, "", new DialogCallback() {
            @Override
            public void onSuccess(String id) {
                // Confirming resets the profile flag and the verify_email preference, applies the
                // language, and opens LoginActivity.
                Util.saveBooleanValueInPrefrences(mContext, "isProfile", false);
                Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
                Util.setLang(mContext);
                Intent intent = new Intent(mContext, LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK clears the back stack, so back from the login
                // screen cannot return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure() {

            }
        });
        tokenExpireDialog.show();
    }
    private void dismissTokenExpireDialog() {
        if (tokenExpireDialog != null) {
            if (tokenExpireDialog.isShowing()) {
                tokenExpireDialog.dismiss();
            }
            tokenExpireDialog = null;
        }
    }

    /**
     * Requests a new session id for the stored user id, saves it under nodeApiAuth, then retries.
     * show true retries the note via sendTransNotesReq, show false retries the mail, and an empty
     * first argument repeats the hash lookup. For note retries the first argument carries the note
     * text, because sendTransNotesReq passes rnote here.
     */
    private void getNodeAPIAuth(String transaction_id, boolean show) {
        try {
            String userId = Util.getValuePreferences(mContext, "userId");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");

            Map<String, String> param = new HashMap<String, String>();
            param.put("user_id", userId);
            param.put("app_name", "MELLEVIK");

            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokenType + " " + token);
            Util.showLog("rNodeApi req " + param.toString());
            new CallRequest(mContext, "requestForNodeApiAuth", headers, param, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        // only the status is logged, the response carries the session id
                        Util.showLog("rNodeApi suce " + result.optString("status"));
                        if (result.length() > 0) {
                            String status = result.getString("status");
                            // Only a "Success" status, ignoring case, saves the id and retries;
                            // any other status ends silently.
                            if (status != null && status.equalsIgnoreCase("Success")) {
                                String nodeAuthApi = result.getString("nodeApiAuth");
                                Util.saveValueInPrefrences(mContext, "nodeApiAuth", nodeAuthApi);
                                if (transaction_id != null && !TextUtils.isEmpty(transaction_id)) {
                                    if (show) {
                                        sendTransNotesReq(transaction_id);
                                    } else {
                                        resendMailReq(transaction_id);
                                    }

                                } else {
                                    getCryptoHistory();
                                }
                            }


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {

                    try {
                        // A failure is only logged; no dialog appears, and this request shows no
                        // progress dialog to dismiss.
                        Util.showLog("rNodeApi eror " + error.toString());
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                            if (volleyError.getMessage() != null) {
                                JSONObject jsonObject = new JSONObject(volleyError.getMessage());
                                if (jsonObject.length() > 0) {
                                    Util.showLog("eror " + jsonObject.toString());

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
     * The parameter shadows the field of the same name. Only the passed dialog is dismissed, and
     * only when it is showing; the field keeps its reference.
     */
    private void dismissVersionDialog(VersionUpgradeDialog alertDialogCallback) {
        try {
            if (alertDialogCallback != null && alertDialogCallback.isShowing()) {
                alertDialogCallback.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a two-button prompt: cancel only dismisses, and the upper-cased resend button resends
     * the mail for transresult's id. Failure notices pass no record, so their positive button only
     * dismisses.
     */
    private void showAlertDialog(String alertContent,Result transresult) {
        try {
            dismissVersionDialog(versionDialogCallback);
            versionDialogCallback = new VersionUpgradeDialog(mContext, getString(R.string.resend_email), alertContent, null, null, getString(R.string.cancell), getString(R.string.resend).toUpperCase(), false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onSuccess(String id) {
                    try {
                        dismissVersionDialog(versionDialogCallback);
                        if (transresult != null) {
                            resendMailReq(transresult.getId());
                        }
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
     * Asks the server to resend the confirmation mail for transaction_id. The boolean Success key
     * decides the outcome. True shows the Result text, or "Email sent" when it is empty. False
     * checks Result for an unauthenticated or expired-session message, and otherwise shows Result
     * as an error.
     */
    private void resendMailReq(String transaction_id) {
        try {

            Util.getValuePreferences(mContext, "userId");
            Util.getValuePreferences(mContext, "nodeApiAuth");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");
            showProgress(Util.getStringResourceByName(TransactionDetailsActivity.this, R.string.pleasewait));
            Map<String, String> param = new HashMap<>();
            param.put("transaction_id", transaction_id);
            param.put("platform",  "android");

            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokenType + " " + token);
            Util.showLog("resendMailReq " + param.toString());
            // Sent through a different request class than the hash lookup, with no tag, so
            // onDestroy does not cancel it.
            new BrexilyCallRequest(mContext, "resendWithdrawConfirmationMail", headers, param, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        dismissProgress();
                        Util.showLog("resendMailReq suce " + result.toString());
                        // An empty JSON reply shows the unable-to-send notice.
                        if (result.length() > 0) {

                            // A reply without a boolean Success key throws; the exception is only
                            // printed, after the progress dialog was already dismissed.
                            if (result.getBoolean("Success")){
                                String status = result.getString("Result");
                                if (status != null && !TextUtils.isEmpty(status)) {
                                    showSucessAlertDialog(status);
                                } else {
                                    showSucessAlertDialog("Email sent");
                                }
                            }else {
                                if (result.has("Result")) {
                                    String message = result.getString("Result");
                                    if (message != null && !TextUtils.isEmpty(message)) {
                                        if (message.equalsIgnoreCase("Unauthenticated.")) {
                                            // An unauthenticated token sends the user to login
                                            // through the session-ended prompt.
                                            showTokenExpireDialog();
                                        } else if (message.equalsIgnoreCase("Session Expired")) {
                                            // An expired session refreshes the session id, and the
                                            // retry goes to resendMailReq because show is false.
                                            getNodeAPIAuth(transaction_id,false);

                                        }else {
                                            showErrorDialog(message,false);
                                        }
                                    }else{
                                        // The failure notice reuses the resend prompt without a
                                        // record, so its positive button only dismisses.
                                        showAlertDialog(getString(R.string.sorry_unableto_send),null);
                                    }
                                }else{
                                    showAlertDialog(getString(R.string.sorry_unableto_send),null);
                                }}
                        }else{
                            showAlertDialog(getString(R.string.sorry_unableto_send),null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {

                    try {
                        dismissProgress();
                        // The error dialog appears first without closing the screen. The error
                        // body is then checked for a message that chooses between refreshing the
                        // session, which retries the resend, and the login prompt.
                        showErrorDialog(Util.getValuePreferences(mContext, getString(R.string.unable_connect)), false);
                        Util.showLog("resendMailReq eror " + error.toString());
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                            if (volleyError.getMessage() != null) {
                                JSONObject jsonObject = new JSONObject(volleyError.getMessage());
                                if (jsonObject.length() > 0) {
                                    Util.showLog("resendMailReq eror " + jsonObject.toString());
                                    // Keys are tried in order: Message for session problems, then
                                    // error, then message for an unauthenticated token. Only the
                                    // first key present is examined.
                                    if (jsonObject.has("Message")) {
                                        String message = jsonObject.getString("Message");
                                        if (message != null && !TextUtils.isEmpty(message)) {
                                            if (message.equalsIgnoreCase("Session Expired")) {
                                                getNodeAPIAuth(transaction_id,false);

                                            } else if (message.equalsIgnoreCase("Invalid Session ID or UserID")) {
                                                getNodeAPIAuth(transaction_id,false);

                                            }
                                        }
                                    }else if (jsonObject.has("error")) {
                                        String message = jsonObject.getString("error");
                                        if (message != null && !TextUtils.isEmpty(message)) {
                                            if (message.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                            }
                                        }
                                    }else if (jsonObject.has("message")) {
                                        String message = jsonObject.getString("message");
                                        if (message != null && !TextUtils.isEmpty(message)) {
                                            if (message.equalsIgnoreCase("Unauthenticated.")) {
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
     * A single-button notice that replaces any resend prompt; both of its callbacks only dismiss
     * it.
     */
    private void showSucessAlertDialog(String alertContent) {
        try {
            dismissVersionDialog(versionDialogCallback);
            versionDialogCallback = new VersionUpgradeDialog(mContext, getString(R.string.app_name), alertContent, null, null, null, getString(R.string.ok).toUpperCase(), false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onSuccess(String id) {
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
     * Overload for error dialogs; it dismisses only when the dialog exists and is showing.
     */
    private void dismissDialog(AlertDialogCallback alertDialogCallback) {
        if (alertDialogCallback != null && alertDialogCallback.isShowing()) {
            alertDialogCallback.dismiss();
        }
    }

    /**
     * With isFinish true, either button also closes the screen; this is used when there is no
     * record to show.
     */
    private void showErrorDialog(String alertContent, final boolean isFinish) {
        try {
            dismissDialog(alertDialogCallback);
            alertDialogCallback = new AlertDialogCallback(mContext, null, alertContent, null, null, Util.getStringResourceByName(mContext, R.string.ok), false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onSuccess(String id) {
                    dismissDialog(alertDialogCallback);
                    if (isFinish) {
                        finish();
                    }
                }

                @Override
                public void onFailure() {
                    dismissDialog(alertDialogCallback);
                    if (isFinish) {
                        finish();
                    }
                }
            });
            alertDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overload for the note editor; the same dismiss-if-showing rule applies.
     */
    private void dismissDialog(TransNoteDialog transNoteDialog) {
        if (transNoteDialog != null && transNoteDialog.isShowing()) {
            transNoteDialog.dismiss();
        }
    }

    /**
     * Opens the note editor. A non-empty note from onSuccess is sent with sendTransNotesReq; an
     * empty one is dropped.
     */
    private void showTransNote() {
        try {
            dismissDialog(transNoteDialog);
            transNoteDialog = new TransNoteDialog(mContext, new DialogCallback() {
                @Override
                public void onSuccess(String rnote) {
                    dismissDialog(transNoteDialog);
                    if (rnote != null && !TextUtils.isEmpty(rnote)) {
                        sendTransNotesReq(rnote);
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
     * Attaches rnote to the current record by its currency and hash. transResult must be set;
     * otherwise getCurrency throws before any progress dialog is shown, and the error is printed.
     */
    private void sendTransNotesReq(String rnote) {
        try {
            String cryptoType = transResult.getCurrency();
            String HashCrypo = transResult.getTransaction_hash();
            Util.getValuePreferences(mContext, "userId");
            Util.getValuePreferences(mContext, "nodeApiAuth");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");
            showProgress(Util.getStringResourceByName(TransactionDetailsActivity.this, R.string.pleasewait));
            Map<String, String> param = new HashMap<>();
            param.put("platform", "1");
            param.put("cryptoType", cryptoType);
            param.put("transaction_hash", HashCrypo);
            param.put("transaction_note", rnote);
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokenType + " " + token);
            Util.showLog("addTransactionNoteReq " + param.toString());
            new CallRequest(mContext, "addTransactionNote", headers, param, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        dismissProgress();
                        Util.showLog("addTransactionNote suce " + result.toString());
                        // A non-empty reply is judged by its boolean Success key, following the
                        // same pattern as resendMailReq.
                        if (result.length() > 0) {
                            if (result.getBoolean("Success")){
                                String status = result.getString("Result");
                                if (status != null && !TextUtils.isEmpty(status)) {
                                    // On success the add-note button hides and the note text shows
                                    // in its place, without fetching the record again. A success
                                    // with empty Result text changes nothing.
                                    ll_transactionNotes.setVisibility(View.GONE);
                                    tv_trans_desc.setText(rnote);
                                    tv_trans_desc.setVisibility(View.VISIBLE);
                                }
                                }else {
                                if (result.has("Result")) {
                                    String message = result.getString("Result");
                                    if (message != null && !TextUtils.isEmpty(message)) {
                                        if (message.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        } else if (message.equalsIgnoreCase("Session Expired")) {
                                            // An expired session refreshes the session id and then
                                            // sends the same note again, since show is true.
                                            getNodeAPIAuth(rnote,true);

                                        }else {
                                            showErrorDialog(message ,false);
                                        }
                                    }else{
                                        showErrorDialog(getString(R.string.errornote),false);
                                    }
                                }else{
                                    showErrorDialog(getString(R.string.errornote),false);
                                }}
                        }else{
                            showErrorDialog(getString(R.string.errornote),false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {

                    try {
                        dismissProgress();
                        // The note error appears first. The body is then checked in the same key
                        // order as the resend failure, and a session problem retries the note.
                        showErrorDialog(getString(R.string.errornote),false);
                        Util.showLog("addTransactionNote eror " + error.toString());
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                            if (volleyError.getMessage() != null) {
                                JSONObject jsonObject = new JSONObject(volleyError.getMessage());
                                if (jsonObject.length() > 0) {
                                    Util.showLog("addTransactionNote eror " + jsonObject.toString());
                                    if (jsonObject.has("Message")) {
                                        String message = jsonObject.getString("Message");
                                        if (message != null && !TextUtils.isEmpty(message)) {
                                            if (message.equalsIgnoreCase("Session Expired")) {
                                                getNodeAPIAuth(rnote,true);
                                            } else if (message.equalsIgnoreCase("Invalid Session ID or UserID")) {

                                                getNodeAPIAuth(rnote,true);
                                            }
                                        }
                                    }else if (jsonObject.has("error")) {
                                        String message = jsonObject.getString("error");
                                        if (message != null && !TextUtils.isEmpty(message)) {
                                            if (message.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                            }
                                        }
                                    }else if (jsonObject.has("message")) {
                                        String message = jsonObject.getString("message");
                                        if (message != null && !TextUtils.isEmpty(message)) {
                                            if (message.equalsIgnoreCase("Unauthenticated.")) {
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
     * Inflates one row per locked-token entry into ll_addview, walking the list from the last
     * index down, so a list of three adds items 2, 1 and 0 in that order. Each row shows the
     * amount and the release date, and starts its own countdown.
     */
    private void showBlockedTrans() {
        try {
            for (int i = mBlockedTokens.size() - 1; i >= 0; i--) {
                BlockedTokens item = mBlockedTokens.get(i);

                if (item != null) {
                    String blockedTokens = item.getBlockedTokens();
                    String toBlockedDate = item.getToBlockedDate();

                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    View view = inflater.inflate(R.layout.view_blocked_trans, null);
                    TextView tv_blocked_amount = view.findViewById(R.id.tv_blocked_amount);
                    tv_blocked_amount.setTypeface(mRegular);
                    TextView tv_blocked_date = view.findViewById(R.id.tv_blocked_date);
                    tv_blocked_date.setTypeface(mRegular);
                    TextView tv_day = view.findViewById(R.id.tv_day);
                    tv_day.setTypeface(mRegular);
                    TextView tv_hour = view.findViewById(R.id.tv_hour);
                    tv_hour.setTypeface(mRegular);
                    TextView tv_min = view.findViewById(R.id.tv_min);
                    tv_min.setTypeface(mRegular);
                    TextView tv_sec = view.findViewById(R.id.tv_sec);
                    tv_sec.setTypeface(mRegular);
                    TextView tv_tken = view.findViewById(R.id.tv_tken);
                    tv_tken.setTypeface(mRegular);
                    TextView tv_d = view.findViewById(R.id.tv_d);
                    tv_d.setTypeface(mRegular);
                    TextView tv_h = view.findViewById(R.id.tv_h);
                    tv_h.setTypeface(mRegular);
                    TextView tv_m = view.findViewById(R.id.tv_m);
                    tv_m.setTypeface(mRegular);
                    TextView tv_rcedate = view.findViewById(R.id.tv_relasedate);
                    tv_rcedate.setTypeface(mRegular);
                    TextView tv_s = view.findViewById(R.id.tv_s);
                    tv_s.setTypeface(mRegular);
                    try {

                        // Commas are stripped before parsing, as with the other amounts. A parse
                        // failure is printed and leaves the unformatted text in place.
                        if (blockedTokens != null && blockedTokens.contains(",")) {
                            blockedTokens = blockedTokens.replaceAll(",", "");
                        }
                        blockedTokens = Util.formatDecimalValue(Double.parseDouble(blockedTokens));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    tv_blocked_amount.setText(blockedTokens + " EVR");
                    if (toBlockedDate != null && !TextUtils.isEmpty(toBlockedDate)) {
                        // The date label is set only when a release date exists.
                        tv_blocked_date.setText(DateUtil.getMMMMDate(toBlockedDate).trim());
                    }

                    ll_addview.addView(view);
                    String futureDate = toBlockedDate;
                    // DateUtil.getYyyyMM converts the release date into the text that
                    // countDownStart parses with the "dd MMM yyyy" pattern.
                    String newDate = DateUtil.getYyyyMM(futureDate);
                    countDownStart(tv_day, tv_hour, tv_min, tv_sec, newDate);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the four views once a second with the time left until toBlockedDate. The date is
     * parsed as "dd MMM yyyy" with English month names in the device time zone, so the target is
     * the start of that day.
     */
    public void countDownStart(final TextView tv_day, final TextView tv_hour,
                               final TextView tv_min, final TextView tv_sec, String toBlockedDate) {

        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // The runnable reschedules itself first, so ticking continues even when parsing
                // throws. The else branch can then remove that pending post to stop.
                handler.postDelayed(this, 1000);
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
                    Date futureDate = sdf.parse(toBlockedDate);
                    Date currentDate = new Date();
                    // Ticking stops at the first tick after the target time.
                    if (!currentDate.after(futureDate)) {
                        // The difference in ms is broken into whole units. For 90,061,000 ms: days
                        // = 1 (86,400,000), leaving 3,661,000; hours = 1, leaving 61,000; minutes
                        // = 1, leaving 1,000; seconds = 1.
                        long diff = futureDate.getTime() - currentDate.getTime();
                        long days = diff / (24 * 60 * 60 * 1000);
                        diff -= days * (24 * 60 * 60 * 1000);
                        long hours = diff / (60 * 60 * 1000);
                        diff -= hours * (60 * 60 * 1000);
                        long minutes = diff / (60 * 1000);
                        diff -= minutes * (60 * 1000);
                        long seconds = diff / 1000;
                        // %02d pads to two digits, so 1 shows as 01. Day counts above 99 print all
                        // their digits.
                        tv_day.setText(String.format(Locale.ENGLISH, "%02d", + days));
                        tv_hour.setText(String.format(Locale.ENGLISH, "%02d", + hours));
                        tv_min.setText(String.format(Locale.ENGLISH, "%02d", + minutes));
                        tv_sec.setText(String.format(Locale.ENGLISH, "%02d", + seconds));


                    } else {
                        handler.removeCallbacks(runnable);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };

        // A delay of 0 makes the first tick run as soon as the main loop gets to it, without
        // waiting a second.
        handler.postDelayed(runnable, 0);
    }

    @Override
    public void onBackPressed() {
        try {
            // Uses the same slide-out animation as the home button in onClick.
            super.onBackPressed();
            overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the payment history for currencyType and hands the whole reply to updateDateList. An
     * empty JSON reply only dismisses the progress dialog.
     */
    private void getReceiptHistoryMobile() {
        String token = Util.getValuePreferences(mContext, "token");
        String tokenType = Util.getValuePreferences(mContext, "tokenType");
        Map<String, String> param = new HashMap<String, String>();
        param.put("platform", "android");
        param.put("currency_symbol", currencyType);
        showProgress(Util.getStringResourceByName(TransactionDetailsActivity.this, R.string.pleasewait));
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", tokenType + " " + token);
        headers.put("Accept", "application/json");
        Util.showLog("HistoryMobile " + param.toString());
        new BrexilyCallRequest(mContext, "paymentHistoryMobile", headers, param, null, new NetworkCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    dismissProgress();
                    Util.showLog("token suce " + result.toString());
                    if (result.length() > 0) {
                        updateDateList(result.toString());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                try {
                    dismissProgress();
                    Util.showLog("token eror " + error.toString());
                    // The screen closes only when the failure body parses as JSON. A body that is
                    // not JSON throws before finish and is printed, and a failure with no body
                    // leaves the screen open.
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                        if (volleyError.getMessage() != null) {
                            JSONObject jsonObject = new JSONObject(volleyError.getMessage());
                            if (jsonObject.length() > 0) {
                                Util.showLog("eror jsonObject " + error.toString());

                            }
                            finish();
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

    }
    /**
     * Parses the reply on a worker thread, then switches back to the UI thread because views may
     * only be touched there. An entry replaces transResult only if it has a non-empty time and an
     * id equal to receipt_Id ignoring case, and with several matches the last one wins.
     */
    private void updateDateList(String result) {
        new Thread(() -> {
            Gson gson = new Gson();
            try {
                TransactionModel item = gson.fromJson(result, TransactionModel.class);
                for (Result result2 : item.getResult()) {
                    if (result2 != null) {
                        if (result2.getTime() != null && !TextUtils.isEmpty(result2.getTime())) {
                            if (receipt_Id != null && receipt_Id.equalsIgnoreCase(result2.getId())) {
                                transResult = result2;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even when parsing failed. Without a match the earlier record is shown again,
            // and with no record at all displayData closes the screen.
            runOnUiThread(() -> {
                dismissProgress();
                displayData();
            });
        }).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the receipt record is fetched again each time,
        // not only on first start.
        if (receipt_Id != null && !receipt_Id.isEmpty()) {
            getReceiptHistoryMobile();
        }
    }
}
