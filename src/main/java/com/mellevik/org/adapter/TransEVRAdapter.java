/*
 * Binds a paged list of transactions into a RecyclerView, where a null entry in the list stands
 * for the loading footer row. onBindViewHolder fills each row from a Transaction: received or sent
 * styling, amounts converted with the stored rate, fee and total, notes, and, for blocked
 * transactions, child rows that each run a once-per-second countdown on one shared Handler.
 * Binding the last real row posts a task that appends the null footer and asks the listener for
 * the next page; the caller then hands the new rows to addItemMore or addAll. Clicks open a detail
 * or invoice screen, share the transaction number, or broadcast a resend request. resendMailReq
 * and getNodeAPIAuth call each other: a session-expired reply fetches a new session key, stores it
 * in preferences and repeats the request.
 */
package com.mellevik.org.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.mellevik.org.MellevikApplication;
import com.mellevik.org.LoginActivity;
import com.mellevik.org.R;
import com.mellevik.org.activity.TransactionDetailsActivity;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.dialog.AlertDialogCallback;
import com.mellevik.org.dialog.TokenExpireDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.model.BlockedTokens;
import com.mellevik.org.model.TradingHistory;
import com.mellevik.org.model.Transaction;
import com.mellevik.org.recharge.InvoiceSuccessActivity;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.DateUtil;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideApp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implementing ExtrasKey lets its constants, such as CURRENCY_URL, be used unqualified; the raw
 * RecyclerView.Adapter type lets one adapter hand out both ListHolder and ProgressViewHolder.
 */
public class TransEVRAdapter extends RecyclerView.Adapter implements ExtrasKey {

    /**
     * Rows in display order; a null element is the loading footer, which getItemViewType maps to
     * VIEW_PROG.
     */
    private ArrayList<Transaction> itemList;
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    /**
     * Count of rows after the last addAll or addItemMore; appending the footer does not change it,
     * so the load-more trigger in onBindViewHolder stays on the last real row.
     */
    private int size;
    /**
     * Gates the load-more trigger; the caller turns it off through setMore once no further pages
     * exist.
     */
    private boolean isMoreLoading = true;
    private OnELoadMoreListener onLoadMoreListener;
    private Context context;
    private Typeface mRegular, msemibold, mBold;
    private TransparentProgressDialog dialog;
    /**
     * Views of the row that is currently expanded, kept so details can collapse it when another
     * row is opened.
     */
    private LinearLayout ll_mMain, ll_sub;
    /**
     * index is a position to show expanded when it is bound, and -1 after details resets it; cPos
     * is the expanded position, or -1 when none is.
     */
    private int index, cPos = -1;
    private MellevikDbHelper dbHelper;
    /**
     * Full image URL for the user's currency symbol, or the raw preference value when that is
     * empty.
     */
    private String currencyLogo;
    /**
     * True only when the currency preference is non-empty; amounts then show the symbol image
     * instead of a "$ " prefix.
     */
    private boolean isCurrencyLogo;

    private TokenExpireDialog tokenExpireDialog;
    private AlertDialogCallback alertDialogCallback;

    /**
     * The context is later cast to Activity for screen transitions and the login redirect, so the
     * adapter has to be created with an Activity.
     */
    public TransEVRAdapter(OnELoadMoreListener onLoadMoreListener, Context context, int index) {
        this.onLoadMoreListener = onLoadMoreListener;
        this.context = context;
        mRegular = Util.getRegular(context);
        msemibold = Util.getSemiBold(context);
        mBold = Util.getRegularBold(context);
        this.itemList = new ArrayList<>();
        dbHelper = MellevikApplication.getDBInstance();
        this.index = index;
        // A null or empty preference leaves isCurrencyLogo false and currencyLogo unused.
        currencyLogo = Util.getValuePreferences(context, "userCurrencySymbol");
        if (currencyLogo != null && !TextUtils.isEmpty(currencyLogo)) {
            currencyLogo = CURRENCY_URL + currencyLogo;
            isCurrencyLogo = true;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any non-null element is a data row; only the null footer becomes a progress row.
        return itemList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            vh = new ListHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.view_listitem, parent, false));
        } else {
            vh = new ProgressViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_progress, parent, false));
        }
        return vh;
    }

    /**
     * Passing false stops onBindViewHolder from appending a footer and calling onELoadMore again.
     */
    public void setMore(boolean isMore) {
        this.isMoreLoading = isMore;
    }

    /**
     * Removes the last element whenever the list holds a null anywhere, which assumes the footer
     * is always last. Example: 20 rows plus a footer at index 20 removes index 20, and the
     * notification names position 20, the size after removal.
     */
    public void dismissLoading() {
        try {
            if (itemList != null && !itemList.isEmpty() && itemList.contains(null)) {
                itemList.remove(itemList.size() - 1);
                notifyItemRemoved(itemList.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces every row, footer included, and resets size so the load trigger moves to the new
     * last row.
     */
    public void addAll(List<Transaction> mcList) {
        try {
            itemList.clear();
            itemList.addAll(mcList);
            size = itemList.size();
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * removeAll relies on Transaction.equals: a row already shown is taken out and appended again
     * at the end, so a repeated row moves instead of doubling. A null footer is not in lst and is
     * left in place; dismissLoading takes it out.
     */
    public void addItemMore(List<Transaction> lst) {
        try {
            itemList.removeAll(lst);
            itemList.addAll(lst);
            this.size = itemList.size();
            // Removed duplicates may shift earlier rows, so the whole list is redrawn.
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs in three guarded stages: the load-more trigger, the row's text and layout, then
     * amounts, blocked tokens, icons and click listeners. A failure in the second stage ends the
     * bind; failures in the later stages only skip what remains of that stage.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder vh, int position) {
        try {
            // The trigger needs a listener, more pages allowed, and more than one row. Example:
            // with size 20, binding position 19 starts the next page.
            if (onLoadMoreListener != null && isMoreLoading) {
                if (size > 1) {
                    if (position == size - 1) {

                        // Posting defers the insert until the current layout pass ends, because
                        // RecyclerView rejects structural change notifications while it is
                        // binding.
                        new Handler().post(new Runnable() {
                            public void run() {
                                try {
                                    // Removing any earlier footer first keeps at most one null in
                                    // the list before a new one is appended as the last row.
                                    dismissLoading();
                                    itemList.add(null);
                                    notifyItemInserted(itemList.size() - 1);

                                    onLoadMoreListener.onELoadMore();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        ListHolder li;
        Transaction pTransaction;
        int pos;
        String amt;
        String transNo;
        String transInitId;
        int mtransfer;
        int isSender, isRece;
        try {
            // The footer holder needs no data, so it leaves after the trigger check.
            if (!(vh instanceof ListHolder))
                return;
            li = ((ListHolder) vh);
            pTransaction = itemList.get(position);
            if (pTransaction == null)
                return;

            // Taken from the holder rather than the position argument; it is compared with index
            // and cPos and stored as the expanded position.
            pos = vh.getAdapterPosition();
            // Holders are recycled, so every optional section is hidden first and shown again only
            // when this transaction has data for it.
            li.tv_evr_copy.setVisibility(View.GONE);
            li.ll_share.setVisibility(View.GONE);
            li.ll_trans.setVisibility(View.GONE);
            li.ll_resend.setVisibility(View.GONE);
            li.ll_blockedTokens.setVisibility(View.GONE);
            // Removes the countdown runnables of the transaction this holder showed before, so
            // they stop writing into reused views.
            stopCountDowns(li.ll_addview);
            li.iv_locked.setVisibility(View.GONE);
            li.ll_totalamt.setVisibility(View.GONE);
            li.ll_exchange.setVisibility(View.GONE);
            li.tv_date.setText(DateUtil.getTransDate(pTransaction.getDateTime()));
            li.tv_fee_amount.setVisibility(View.GONE);

            String rStatus = Util.getStringResourceByName(context, R.string.resend_blue);
            li.tv_rstatus.setText(Html.fromHtml(rStatus));

            // A header date is shown only when the transaction carries one; otherwise the label is
            // hidden.
            String value = pTransaction.getHeaderDate();
            if (value != null) {
                li.tv_hDate.setText(value);
                li.tv_hDate.setVisibility(View.VISIBLE);
            } else
                li.tv_hDate.setVisibility(View.GONE);
            li.ll_sdesc.setVisibility(View.GONE);
            li.ll_transNotes.setVisibility(View.GONE);

            String tNote = pTransaction.getTransactionNote();
            if (tNote != null && !TextUtils.isEmpty(tNote)) {
                li.ll_transNotes.setVisibility(View.VISIBLE);
                li.tv_notes.setText(tNote);
            }

            // mtransfer ends as 1 for any non-empty type other than MLM_MEMBER_TO_MEMBER (compared
            // ignoring case), and 0 for that type, null or empty. It later selects the HTML name
            // and gates copying on long press.
            String mTransType = pTransaction.getmTransType();
            mtransfer = 0;
            if (mTransType != null && !TextUtils.isEmpty(mTransType) && mTransType.equalsIgnoreCase("MLM_MEMBER_TO_MEMBER"))
                mtransfer = 0;
            else if (mTransType != null && !TextUtils.isEmpty(mTransType))
                mtransfer = 1;

            // The resend section appears only for transactions that have an initiation id.
            transInitId = pTransaction.getTransInitId();
            if (transInitId != null && !TextUtils.isEmpty(transInitId))
                li.ll_resend.setVisibility(View.VISIBLE);

            // A transaction number shows the share section and renders the number as an HTML
            // anchor; LinkMovementMethod makes the anchor react to taps.
            transNo = pTransaction.getTransNo();
            if (transNo != null && !TextUtils.isEmpty(transNo)) {
                li.ll_trans.setVisibility(View.VISIBLE);
                li.ll_share.setVisibility(View.VISIBLE);
                li.tv_trans_id.setText(transNo);
                String text = "<a href=https://etherscan.io/tx/" + transNo + ">" + transNo + "</a>";
                li.tv_trans_id.setClickable(true);
                li.tv_trans_id.setMovementMethod(LinkMovementMethod.getInstance());
                // The flag overload of Html.fromHtml exists from API 24; older releases use the
                // single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    li.tv_trans_id.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    li.tv_trans_id.setText(Html.fromHtml(text));
                }

            }
            // value is reused: the transaction type here, the status further down.
            value = pTransaction.getTransType();
            amt = pTransaction.getDebitAmount();
            String pDisplay = pTransaction.getDisplayAmount();

            // The debit amount is the default and becomes "" when absent; the receiver branch
            // replaces it with the credit amount.
            if (amt == null)
                amt = "";

            String sname = pTransaction.getSenderName(), rName = pTransaction.getReceiverName();
            String raddr = pTransaction.getEvrAddress();
            isSender = pTransaction.getIs_sender();
            isRece = pTransaction.getIs_receiver();
            li.tv_evraddress.setText(raddr);

            // Only the type "Receiver", ignoring case, takes the incoming layout; any other value,
            // null included, takes the sent branch.
            if (value != null && value.equalsIgnoreCase("Receiver")) {
                amt = pTransaction.getCreditAmount();
                li.tv_received.setTextColor(context.getResources().getColor(R.color.rec_text_Color));
                li.tv_received.setText(Util.getStringResourceByName(context, R.string.received));
                li.tv_amount.setTextColor(context.getResources().getColor(R.color.popup_text_color));
                li.iv_receive_send.setImageResource(R.drawable.down_arrownew);
                li.iv_send.setImageResource(R.drawable.down_arrownew);
                li.tv_sent.setVisibility(View.GONE);
                li.tv_sent.setText(Util.getStringResourceByName(context, R.string.received));
                li.tv_sentDetail.setText(Util.getStringResourceByName(context, R.string.received_amt_details));

                // Incoming amounts get a leading "+" when they lack one. Example: "12.5" becomes
                // "+12.5" and "+12.5" stays as it is.
                String signedAmt = amt;
                if (!amt.startsWith("+"))
                    signedAmt = "+" + amt;
                if (!pDisplay.startsWith("+"))
                    pDisplay = "+" + pDisplay;

                li.ll_total.setVisibility(View.GONE);
                li.ll_blockchainFee.setVisibility(View.GONE);
                li.amt_view.setVisibility(View.GONE);
                li.tv_sent_amount.setVisibility(View.GONE);
                li.tv_sent_amount.setText("(" + signedAmt + " EVR" + ")");
                li.ll_totalamt.setVisibility(View.GONE);
                li.tv_sentamt.setVisibility(View.GONE);
                li.ll_receiver.setVisibility(View.VISIBLE);
                // The receiver name replaces the address only when the name is non-empty and the
                // sender flag is 1.
                if (rName != null && !TextUtils.isEmpty(rName) && isSender == 1)
                    raddr = rName;
                li.tv_name.setText(raddr);
            } else {
                li.tv_received.setTextColor(context.getResources().getColor(R.color.red_text_Color));
                li.tv_received.setText(Util.getStringResourceByName(context, R.string.sent));
                li.tv_amount.setTextColor(context.getResources().getColor(R.color.red_text_Color));
                li.iv_receive_send.setImageResource(R.drawable.down_arrownew);

                li.iv_send.setImageResource(R.drawable.down_arrownew);
                li.tv_sent.setVisibility(View.VISIBLE);
                li.tv_sent.setText(Util.getStringResourceByName(context, R.string.sent));
                li.tv_sentDetail.setText(Util.getStringResourceByName(context, R.string.sent_amountdetails));
                li.ll_total.setVisibility(View.VISIBLE);
                li.ll_blockchainFee.setVisibility(View.VISIBLE);
                li.amt_view.setVisibility(View.VISIBLE);
                li.tv_sent_amount.setVisibility(View.VISIBLE);
                li.ll_totalamt.setVisibility(View.VISIBLE);
                li.tv_sentamt.setVisibility(View.VISIBLE);
                li.ll_receiver.setVisibility(View.GONE);

                li.tv_sent_amount.setText("(" + amt + " EVR" + ")");
                amt.startsWith("-");
                // An unsigned sent amount gets a "-": "3" becomes "-3", while "+3" and "-3" stay
                // as they are.
                if (!pDisplay.startsWith("+") && !pDisplay.startsWith("-"))
                    pDisplay = "-" + pDisplay;
                // The sender name is shown only when present and the receiver flag is 1; otherwise
                // the address stands in.
                if (sname == null || TextUtils.isEmpty(sname) || isRece != 1)
                    sname = raddr;
                li.tv_name.setText(sname);
            }
            li.tv_amount.setText(pDisplay);
            String transHtml = pTransaction.getHtmlMesg();
            // Non-member transaction types with an HTML message show that message as the name and
            // take the event arrow icon.
            if (mtransfer == 1 && transHtml != null && !TextUtils.isEmpty(transHtml)) {
                li.tv_name.setText(Html.fromHtml(transHtml));
                li.tv_received.setText(Util.getStringResourceByName(context, R.string.topup));
                li.iv_receive_send.setImageResource(R.drawable.event_arrow);
            }
            // This covers every case where mtransfer is 1, so the label text set just above is
            // replaced by the raw type string.
            if (mTransType != null && !TextUtils.isEmpty(mTransType) && !mTransType.equalsIgnoreCase("MLM_MEMBER_TO_MEMBER"))
                li.tv_received.setText(mTransType);
            value = pTransaction.getTransStatus();
            if (value != null)
                li.tv_status.setText(value);

            // A selected transaction is shown expanded and recorded as the current expanded row.
            if (pTransaction.isSelected()) {
                cPos = pos;
                ll_sub = li.ll_smain;
                ll_mMain = li.ll_main;
                li.ll_smain.setVisibility(View.VISIBLE);
            } else {
                li.ll_smain.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            // The full fee goes into the text, then it is upper-cased and "EVR" is removed.
            // Example: "0.5 evr" becomes "0.5 ", whose trailing space parseDouble later ignores.
            String fee = pTransaction.getTransFee();
            if (fee != null && !TextUtils.isEmpty(fee)) {
                li.tv_evr_fee.setText(Util.getStringResourceByName(context, R.string.mellevik_feee) + " " + fee);
                fee = fee.toUpperCase();
                if(fee.contains("EVR")) fee = fee.replaceAll("EVR","");
                if (!isCurrencyLogo)
                    li.tv_fee.setText("$ " + fee);
                else
                    li.tv_fee.setText(fee);
            }

            // Each value stays 0 when its input is missing; with exrate 0 the converted fee below
            // is 0 as well.
            double exrate = 0.0, mFee = 0.0, camt = 0.0, qty = 0.0;
            // The EVR amount is converted with the stored rate after removing commas. Example:
            // amount "1,250" at rate "0.02" gives qty 1250 and camt 25.0.
            if (amt != null && !TextUtils.isEmpty(amt)) {
                li.tv_evrcount.setText(amt + " EVR");
                li.tv_evrcount_receiver.setText(amt + " EVR");
                String rate = pTransaction.getEvrValue();
                if (rate != null && !TextUtils.isEmpty(rate)) {
                    if (!isCurrencyLogo)
                        li.tv_evrRate.setText("$ " + rate);
                    else
                        li.tv_evrRate.setText(rate);
                    if (amt.contains(",")) {
                        amt = amt.replaceAll(",", "");
                    }
                    // A non-numeric amount throws here, and the catch below skips the total, the
                    // fee and the blocked-token section for this row.
                    qty = Double.parseDouble(amt);
                    if (qty > 0) {
                        if (rate.contains(",")) {
                            rate = rate.replaceAll(",", "");
                        }
                        exrate = Double.parseDouble(rate);
                        camt = qty * exrate;
                        li.ll_exchange.setVisibility(View.VISIBLE);
                        if (!isCurrencyLogo) {
                            li.tv_sentamt.setText("$ " + Util.format4DecimalValue(camt));
                            li.tv_evrAmount.setText("($ " + Util.formatDecimalValue(camt) + ")");
                            li.tv_evrAmount_receiver.setText("$ " + Util.formatDecimalValue(camt));
                        } else {
                            li.tv_sentamt.setText(Util.format4DecimalValue(camt));
                            li.tv_evrAmount.setText("(" + Util.formatDecimalValue(camt) + ")");
                            li.tv_evrAmount_receiver.setText(Util.formatDecimalValue(camt));
                        }
                    }
                }
            }
            // The total string, without commas, drives the bracketed total; it overwrites the
            // converted amount written into tv_sentamt above.
            String strTotal = pTransaction.getmTotalTransAmount();
            if (strTotal != null && !TextUtils.isEmpty(strTotal)) {
                if (strTotal.contains(",")) {
                    strTotal = strTotal.replaceAll(",", "");
                }
                double sTotal = Double.parseDouble(strTotal);
                if (!isCurrencyLogo)
                    li.tv_total.setText("$ " + Util.format4DecimalValue(sTotal));
                else
                    li.tv_total.setText(Util.format4DecimalValue(sTotal));

                if (fee != null && !TextUtils.isEmpty(fee)) {
                    if (fee.contains(",")) {
                        fee = fee.replaceAll(",", "");
                    }
                    // The fee is taken from the EVR amount, and its converted value replaces camt.
                    // Example: qty 1250, fee 0.5 and rate 0.02 give qty 1249.5 and camt 0.01.
                    mFee = Double.parseDouble(fee);
                    qty = qty - mFee;
                    li.tv_fee_amount.setVisibility(View.VISIBLE);
                    li.tv_fee_amount.setText(Util.formatDecimalValue(mFee) + " EVR");

                    camt = mFee * exrate;

                    if (!isCurrencyLogo)
                        li.tv_fee.setText("(" + "$ " + Util.format4DecimalValue(camt) + ")");
                    else
                        li.tv_fee.setText("(" + Util.format4DecimalValue(camt) + ")");
                    // The total becomes the absolute difference between the total and the
                    // converted fee. Example: total 30 and fee value 0.01 give 29.99; a fee value
                    // of 40 against 30 gives 10.
                    if (camt > 0) {
                        if (camt > sTotal)
                            sTotal = camt - sTotal;
                        else
                            sTotal = sTotal - camt;
                    }
                }
                if (!isCurrencyLogo) {
                    li.tv_sentamt.setText("(" + "$ " + Util.format4DecimalValue(sTotal) + ")");
                } else {
                    li.tv_sentamt.setText(Util.format4DecimalValue(sTotal));
                }
            }
            // qty is a double, so the text uses Java's double formatting, such as "1249.5 EVR", or
            // "0.0 EVR" when no amount parsed.
            li.tv_sent_amount.setText(qty + " EVR");

            // Blocked transactions show a lock icon, and their child rows are cleared before being
            // built again for this binding.
            if (pTransaction.isBlockedTrans()) {
                li.iv_locked.setVisibility(View.VISIBLE);
                li.ll_addview.removeAllViews();
                li.ll_blockedTokens.setVisibility(View.VISIBLE);
                String bToken = pTransaction.getBlockedTotal();

                // A non-numeric or null total fails to parse and the raw string is kept, which
                // String.format prints as "null" when the value is null.
                try {
                    if (bToken != null) {
                        if (bToken.contains(",")) {
                            bToken = bToken.replaceAll(",", "");
                        }
                    }
                    double blocktoken = Double.parseDouble(bToken);
                    bToken = Util.formatDecimalValue(blocktoken);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String mTokens = String.format(Util.getStringResourceByName(context, R.string.blockedtokens), bToken);
                li.tv_blocked_tokens.setText(Html.fromHtml(mTokens));
                // Child rows and countdowns are built only when a transaction number exists.
                if (transNo != null && !TextUtils.isEmpty(transNo))
                    showBlockedTrans(transNo, li, pTransaction);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Copies into effectively final locals so the anonymous listeners below can capture
            // them.
            final int trans = mtransfer;
            final int ssReceive = isRece, isSend = isSender;
            // The row at the position given to the constructor is shown expanded when it is bound,
            // with both arrow icons hidden.
            if (index == pos) {
                cPos = pos;
                ll_sub = li.ll_smain;
                ll_mMain = li.ll_main;
                ll_sub.setVisibility(View.VISIBLE);
                li.iv_receive_send.setVisibility(View.GONE);
                li.iv_send.setVisibility(View.GONE);
            }
            // The same symbol image is loaded into all five amount icons at 200x200, with an error
            // drawable when loading fails.
            if (isCurrencyLogo) {
                li.iv_currency_symbol.setVisibility(View.VISIBLE);
                GlideApp.with(context).asBitmap().load(currencyLogo)
                        .override(200, 200)
                        .error(R.drawable.image_error)
                        .into(li.iv_currency_symbol);

                li.iv_evr_amount.setVisibility(View.VISIBLE);
                GlideApp.with(context).asBitmap().load(currencyLogo)
                        .override(200, 200)
                        .error(R.drawable.image_error)
                        .into(li.iv_evr_amount);

                li.iv_sentamt.setVisibility(View.VISIBLE);
                GlideApp.with(context).asBitmap().load(currencyLogo)
                        .override(200, 200)
                        .error(R.drawable.image_error)
                        .into(li.iv_sentamt);
                li.iv_fee.setVisibility(View.VISIBLE);
                GlideApp.with(context).asBitmap().load(currencyLogo)
                        .override(200, 200)
                        .error(R.drawable.image_error)
                        .into(li.iv_fee);
                li.iv_total.setVisibility(View.VISIBLE);
                GlideApp.with(context).asBitmap().load(currencyLogo)
                        .override(200, 200)
                        .error(R.drawable.image_error)
                        .into(li.iv_total);
            }
            // Recharge rows (flag 1) open the invoice screen with the recharge extra; every other
            // row opens the details screen with the whole transaction as an extra. The transition
            // call casts the context, so it must be an Activity.
            li.ll_main.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (pTransaction.getRecharge() == 1) {
                        Intent intent = new Intent(context, InvoiceSuccessActivity.class);
                        intent.putExtra("recharge", pTransaction.getmRecharge());
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else {
                        Intent intent = new Intent(context, TransactionDetailsActivity.class);
                        intent.putExtra("transaction", pTransaction);
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                }

            });
            // Sharing sends a block explorer link built from the transaction number; no number
            // means no share.
            li.ll_share.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    String transactionId = pTransaction.getTransNo();
                    if (transactionId != null && !TextUtils.isEmpty(transactionId)) {
                        String mUrl = "https://etherscan.io/tx/" + transactionId;
                        shareInvite(mUrl);
                    }
                }
            });
            // The request goes out as a local broadcast carrying the transaction; only receivers
            // registered with LocalBroadcastManager for this action get it.
            li.ll_resend.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        if (transInitId != null && !TextUtils.isEmpty(transInitId)) {
                            Intent intent = new Intent("com.mellevik.org.fragment.item");
                            intent.putExtra("rtransaction", pTransaction);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Tapping the name opens the same screen as tapping the row.
            li.tv_name.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (pTransaction.getRecharge() == 1) {
                        Intent intent = new Intent(context, InvoiceSuccessActivity.class);
                        intent.putExtra("recharge", pTransaction.getmRecharge());
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else {
                        Intent intent = new Intent(context, TransactionDetailsActivity.class);
                        intent.putExtra("transaction", pTransaction);
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                }
            });

            // Copying is offered only for member-to-member or untyped transactions where neither
            // the sender nor the receiver flag is set. Returning true consumes the long press;
            // false leaves it to normal handling.
            li.tv_name.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    try {
                        if (trans == 0 && isSend == 0 && ssReceive == 0) {
                            String evrAddress = pTransaction.getEvrAddress();
                            if (Util.copyToClipboard(context, evrAddress)) {
                                li.tv_evr_copy.setVisibility(View.VISIBLE);
                                // The "copied" label shows for 2000 ms and then hides itself
                                // through a delayed post on the same view.
                                li.tv_evr_copy.postDelayed(() -> {
                                    if (li != null && li.tv_evr_copy != null)
                                        li.tv_evr_copy.setVisibility(View.GONE);
                                }, 2000);
                                return true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles a row open or closed, collapsing whichever other row was expanded before. Selection
     * and index are cleared first so a later bind does not force this row open again; recharge
     * rows open the invoice screen instead.
     */
    private void details(Transaction pTransaction, final int pos, ListHolder li) {

        try {
            if (pTransaction.isSelected()) {
                pTransaction.setSelected(false);
            }
            //Reset the Index
            index = -1;
            if (pTransaction.getRecharge() == 1) {
                Intent intent = new Intent(context, InvoiceSuccessActivity.class);
                intent.putExtra("recharge", pTransaction.getmRecharge());
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                return;
            }

            // Only a different expanded row is collapsed; when cPos equals pos the toggle below
            // handles it.
            if (cPos > -1 && cPos != pos) {
                if (ll_sub != null) {
                    ll_sub.setVisibility(View.GONE);
                    ll_sub = null;
                    cPos = -1;
                    ll_mMain = null;
                }
            }
            // The visibility of the expandable part decides the direction: hidden rows open and
            // record themselves, shown rows close and clear the shared fields.
            if (li.ll_smain.getVisibility() == View.GONE) {
                cPos = pos;
                ll_sub = li.ll_smain;
                ll_mMain = li.ll_main;
                ll_sub.setVisibility(View.VISIBLE);
                li.iv_receive_send.setVisibility(View.GONE);
                li.iv_send.setVisibility(View.GONE);
                li.iv_send.setImageResource(R.drawable.down_arrow_up);
            } else {
                cPos = -1;
                ll_sub = null;
                ll_mMain = null;
                li.iv_receive_send.setVisibility(View.GONE);
                li.ll_smain.setVisibility(View.GONE);
                li.iv_send.setVisibility(View.GONE);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // Includes the footer row when one is present.
        return itemList.size();
    }

    /**
     * Implemented by the owner of the adapter to fetch the next page; it is called from a posted
     * task on the UI thread.
     */
    public interface OnELoadMoreListener {
        void onELoadMore();
    }

    /**
     * Moves the view up from one view height below its place to its place over 500 ms; fillAfter
     * keeps the final position. A view with no height yet does not move.
     */
    public void slideUp(View view) {
        TranslateAnimation animate = new TranslateAnimation(0, 0, view.getHeight(), 0);
        animate.setAnimationListener(null);
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
    }

    /**
     * Holder for the null footer; it only looks up the progress bar.
     */
    static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar pBar;

        public ProgressViewHolder(View v) {
            super(v);
            pBar = v.findViewById(R.id.pBar);

        }

    }

    /**
     * The reverse of slideUp: moves the view down by its own height over 500 ms and keeps it
     * there.
     */
    public void slideDown(View view) {
        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, view.getHeight());
        animate.setAnimationListener(null);
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
    }

    /**
     * An inner class so it can reach the adapter's typefaces. The field and id names cross:
     * ll_smain is the view with id ll_main, the part that expands, and ll_main is ll_cmain, the
     * row that takes clicks.
     */
    private class ListHolder extends RecyclerView.ViewHolder {

        private TextView tv_received, tv_name, tv_amount, tv_evr, tv_evrtoken, tv_evrRate, tv_evrcount, tv_evrAmount, tv_evr_fee, tv_trans_id, tv_orderId, tv_reload_amount,
                tv_sentamt, tv_evraddress, tv_fee, tv_total, tv_exchng_details, tv_desc, tv_sdesc, tv_trsc_details, tv_date, tv_sent, tv_status, tv_sentDetail, tv_hDate,
                tv_sent_amount, tv_blocked_tokens, tv_trns_id, tv_share, tv_blockchainfee, tv_totals, tv_walletaddress,
                tv_fee_amount, tv_trsc_notes, tv_notes, tv_evrcount_receiver, tv_evrAmount_receiver, tv_total1, tv_resend_status, tv_rstatus, tv_evr_copy;

        private LinearLayout ll_sdesc, ll_smain, ll_main, ll_exchange, ll_share, ll_blockchainFee, ll_total, ll_addview, ll_blockedTokens,
                ll_transNotes, ll_totalamt, ll_receiver, ll_trans, ll_resend, ll_address;

        private View amt_view;
        private ImageView iv_receive_send, iv_send, iv_locked, iv_currency_symbol, iv_evr_amount, iv_sentamt, iv_fee, iv_total;

        public ListHolder(View v) {
            super(v);

            // A missing id throws at its setTypeface call, and the catch leaves that field and all
            // later fields null.
            try {
                tv_received = v.findViewById(R.id.tv_received);
                tv_received.setTypeface(msemibold);
                tv_name = v.findViewById(R.id.tv_name);
                tv_name.setTypeface(mRegular);
                tv_amount = v.findViewById(R.id.tv_amount);
                tv_amount.setTypeface(msemibold);
                iv_receive_send = v.findViewById(R.id.iv_receive_send);
                iv_send = v.findViewById(R.id.iv_send);

                tv_evr = v.findViewById(R.id.tv_evr);
                tv_evr.setTypeface(mRegular);
                tv_evrtoken = v.findViewById(R.id.tv_evrtoken);
                tv_evrtoken.setTypeface(mRegular);
                tv_evrRate = v.findViewById(R.id.tv_evrRate);
                tv_evrRate.setTypeface(mRegular);
                tv_evrcount = v.findViewById(R.id.tv_evrcount);
                tv_evrcount.setTypeface(mRegular);
                tv_evrAmount = v.findViewById(R.id.tv_evrAmount);
                tv_evrAmount.setTypeface(mRegular);
                tv_evr_fee = v.findViewById(R.id.tv_evr_fee);
                tv_evr_fee.setTypeface(mRegular);
                tv_trans_id = v.findViewById(R.id.tv_trans_id);
                tv_trans_id.setTypeface(msemibold);
                tv_orderId = v.findViewById(R.id.tv_orderId);
                tv_orderId.setTypeface(mRegular);
                tv_reload_amount = v.findViewById(R.id.tv_reload_amount);
                tv_reload_amount.setTypeface(mRegular);
                tv_sentamt = v.findViewById(R.id.tv_sentamt);
                tv_sentamt.setTypeface(mRegular);
                tv_evraddress = v.findViewById(R.id.tv_evraddress);
                tv_evraddress.setTypeface(msemibold);
                tv_fee = v.findViewById(R.id.tv_fee);
                tv_fee.setTypeface(mRegular);
                tv_total = v.findViewById(R.id.tv_total);
                tv_total.setTypeface(mRegular);
                tv_exchng_details = v.findViewById(R.id.tv_exchng_details);
                tv_exchng_details.setTypeface(msemibold);
                tv_desc = v.findViewById(R.id.tv_desc);
                tv_desc.setTypeface(msemibold);
                tv_sdesc = v.findViewById(R.id.tv_sdesc);
                tv_sdesc.setTypeface(mRegular);
                tv_trsc_details = v.findViewById(R.id.tv_trsc_details);
                tv_trsc_details.setTypeface(msemibold);
                tv_date = v.findViewById(R.id.tv_date);
                tv_date.setTypeface(mRegular);

                ll_sdesc = v.findViewById(R.id.ll_sdesc);
                ll_smain = v.findViewById(R.id.ll_main);
                ll_main = v.findViewById(R.id.ll_cmain);

                tv_sent = v.findViewById(R.id.tv_sent);
                tv_sent.setTypeface(mRegular);
                ll_exchange = v.findViewById(R.id.ll_exchange);
                tv_status = v.findViewById(R.id.tv_status);
                tv_status.setTypeface(mRegular);

                tv_sentDetail = v.findViewById(R.id.tv_sentDetail);
                tv_sentDetail.setTypeface(msemibold);
                ll_share = v.findViewById(R.id.ll_share);
                tv_hDate = v.findViewById(R.id.tv_hDate);
                tv_hDate.setTypeface(msemibold);
                ll_blockchainFee = v.findViewById(R.id.ll_blockchainFee);
                ll_total = v.findViewById(R.id.ll_total);

                amt_view = v.findViewById(R.id.amt_view);

                tv_sent_amount = v.findViewById(R.id.tv_sent_amount);
                tv_sent_amount.setTypeface(mRegular);

                ll_addview = v.findViewById(R.id.ll_addview);
                ll_blockedTokens = v.findViewById(R.id.ll_blockedTokens);
                tv_blocked_tokens = v.findViewById(R.id.tv_blocked_tokens);
                tv_blocked_tokens.setTypeface(msemibold);
                iv_locked = v.findViewById(R.id.iv_locked);

                iv_currency_symbol = v.findViewById(R.id.iv_currency_symbol);
                iv_evr_amount = v.findViewById(R.id.iv_evr_amount);
                iv_sentamt = v.findViewById(R.id.iv_sentamt);
                iv_fee = v.findViewById(R.id.iv_fee);
                iv_total = v.findViewById(R.id.iv_total);

                tv_trns_id = v.findViewById(R.id.tv_trns_id);
                tv_trns_id.setTypeface(msemibold);
                tv_share = v.findViewById(R.id.tv_share);
                tv_share.setTypeface(mRegular);
                tv_blockchainfee = v.findViewById(R.id.tv_blockchainfee);
                tv_blockchainfee.setTypeface(mRegular);
                tv_totals = v.findViewById(R.id.tv_totals);
                tv_totals.setTypeface(mRegular);
                tv_walletaddress = v.findViewById(R.id.tv_walletaddress);
                tv_walletaddress.setTypeface(mRegular);
                tv_fee_amount = v.findViewById(R.id.tv_fee_amount);
                tv_fee_amount.setTypeface(mRegular);
                ll_transNotes = v.findViewById(R.id.ll_transNotes);
                tv_trsc_notes = v.findViewById(R.id.tv_trsc_notes);
                tv_trsc_notes.setTypeface(msemibold);
                tv_notes = v.findViewById(R.id.tv_notes);
                tv_notes.setTypeface(msemibold);
                ll_totalamt = v.findViewById(R.id.ll_totalamt);
                ll_receiver = v.findViewById(R.id.ll_receiver);
                tv_evrcount_receiver = v.findViewById(R.id.tv_evrcount_receiver);
                tv_evrcount_receiver.setTypeface(mRegular);
                tv_evrAmount_receiver = v.findViewById(R.id.tv_evrAmount_receiver);
                tv_evrAmount_receiver.setTypeface(mRegular);
                tv_total1 = v.findViewById(R.id.tv_total1);
                tv_total1.setTypeface(mRegular);
                ll_trans = v.findViewById(R.id.ll_trans);

                ll_resend = v.findViewById(R.id.ll_resend);
                tv_resend_status = v.findViewById(R.id.tv_resend_status);
                tv_resend_status.setTypeface(msemibold);
                tv_rstatus = v.findViewById(R.id.tv_rstatus);
                tv_rstatus.setTypeface(mRegular);
                ll_address = v.findViewById(R.id.ll_address);
                tv_evr_copy = v.findViewById(R.id.tv_evr_copy);
                tv_evr_copy.setTypeface(mRegular);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One OK button and an error icon; both callbacks only dismiss. An older alert is dismissed
     * first so only one stays on screen.
     */
    private void showSucessAlertDialog(String msg, TradingHistory history, Context tContext) {

        try {
            dismissAlertDialog(alertDialogCallback);
            alertDialogCallback = new AlertDialogCallback(tContext, tContext.getString(R.string.app_name),
                    msg, null, null, tContext.getString(R.string.ok).toUpperCase(),
                    false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        dismissAlertDialog(alertDialogCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure() {
                    dismissAlertDialog(alertDialogCallback);
                }
            });
            alertDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancel and Resend buttons; both outcomes only dismiss the dialog.
     */
    private void showAlertDialog(String msg, Transaction tHistory, Context tContext) {

        try {
            dismissAlertDialog(alertDialogCallback);
            alertDialogCallback = new AlertDialogCallback(tContext, tContext.getString(R.string.app_name),
                    msg, null, tContext.getString(R.string.cancell),
                    tContext.getString(R.string.resend).toUpperCase(),
                    false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        dismissAlertDialog(alertDialogCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure() {
                    dismissAlertDialog(alertDialogCallback);
                }
            });
            alertDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts null and dialogs that are already hidden.
     */
    private void dismissAlertDialog(AlertDialogCallback callback) {
        try {
            if (callback != null) {
                if (callback.isShowing())
                    callback.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the field makes repeated calls do nothing.
     */
    private void dismissProgress() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    /**
     * Any earlier progress dialog is removed first, so at most one is held at a time.
     */
    private void showProgress(String msg, Context context) {
        dismissProgress();
        dialog = new TransparentProgressDialog(context, msg, true);
        dialog.show();
    }

    /**
     * Reads the user id, session key and bearer token from preferences, shows progress and posts
     * the resend request. Success shows the server's Result text, or a fallback;
     * "Unauthenticated." leads to the login prompt, "Session Expired" refreshes the session and
     * retries, and any other reply reaches the failure alert.
     */
    private void resendMailReq(String transId, Context mContext) {
        try {
            String userId = Util.getValuePreferences(mContext, "userId");
            String nodeApiAuth = Util.getValuePreferences(mContext, "nodeApiAuth");
            String authenticationToken = Util.getValuePreferences(mContext, "token");
            String tType = Util.getValuePreferences(mContext, "tokenType");
            showProgress(Util.getStringResourceByName(mContext, R.string.pleasewait), context);

            Map<String, String> params = new HashMap<>();
            params.put("app_name", "MELLEVIK");
            params.put("uUid", userId);
            params.put("sessionId", nodeApiAuth);
            params.put("transaction_id", transId);

            Map<String, String> requestHeaders = new HashMap<>();
            requestHeaders.put("Accept", "application/json");
            requestHeaders.put("Authorization", tType + " " + authenticationToken);
            // the session id is left out of the log
            Util.showLog("resendMailReq " + transId);
            new CallRequest(mContext, "resendWithdrawConfirmationMail", requestHeaders, params, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        dismissProgress();
                        Util.showLog("resendMailReq suce " + response.toString());
                        // A reply without a status key makes getString throw, and the catch then
                        // ends the handling without any dialog.
                        if (response.length() > 0) {
                            String status = response.getString("status");
                            if (status != null && !TextUtils.isEmpty(status)) {
                                if (status.equalsIgnoreCase("Success")) {
                                    String result = response.getString("Result");

                                    if (result != null && !TextUtils.isEmpty(result)) {
                                        showSucessAlertDialog(result, null, context);

                                    } else
                                        showSucessAlertDialog("Email sent", null, context);
                                    return;
                                } else {
                                    // A failed status checks the Result text for the two session
                                    // cases; any other text falls through to the failure alert.
                                    if (response.has("Result")) {
                                        String result = response.getString("Result");
                                        if (result != null && !TextUtils.isEmpty(result)) {
                                            if (result.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog(context);
                                                return;
                                            }
                                            if(result.equalsIgnoreCase("Session Expired")) {
                                                getNodeAPIAuth(transId, context);
                                                return;
                                              }
                                        }
                                    }
                                }
                            } else {
                                // An empty status is treated like a failed one.
                                if (response.has("Result")) {
                                    String result = response.getString("Result");
                                    if (result != null && !TextUtils.isEmpty(result)) {
                                        if (result.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog(context);
                                            return;
                                        }
                                        if(result.equalsIgnoreCase("Session Expired")) {
                                            getNodeAPIAuth(transId, context);
                                            return;
                                          }
                                    }
                                }
                            }
                        }
                        showAlertDialog("Sorry unable to send", null, context);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // The error body is read as JSON, and only the first key found among Message,
                // error and message is checked. Session errors refresh and retry,
                // "Unauthenticated." shows the login prompt, and any other error only hides the
                // progress dialog.
                @Override
                public void onFailure(VolleyError volleyError) {
                    try {
                        dismissProgress();
                        Util.showLog("resendMailReq eror " + volleyError.toString());
                        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                            // The raw body bytes are turned into text and wrapped in a new
                            // VolleyError only to carry that text as its message.
                            volleyError = new VolleyError(new String(volleyError.networkResponse.data));
                            if (volleyError.getMessage() != null) {
                                JSONObject errorObj = new JSONObject(volleyError.getMessage());
                                if (errorObj.length() > 0) {

                                    Util.showLog("resendMailReq eror " + errorObj.toString());
                                    String error;
                                    if (errorObj.has("Message")) {

                                        error = errorObj.getString("Message");
                                        if (error != null && !TextUtils.isEmpty(error)) {

                                            if (error.equalsIgnoreCase("Session Expired")) {
                                                getNodeAPIAuth(transId, context);
                                            } else if (error.equalsIgnoreCase("Invalid Session ID or UserID")) {
                                                getNodeAPIAuth(transId, context);
                                            }
                                        }
                                    } else if (errorObj.has("error")) {
                                        error = errorObj.getString("error");
                                        if (error != null && !TextUtils.isEmpty(error)) {
                                            if (error.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog(context);
                                            }
                                        }
                                    } else if (errorObj.has("message")) {
                                        error = errorObj.getString("message");
                                        if (error != null && !TextUtils.isEmpty(error)) {
                                            if (error.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog(context);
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
     * Asks the server for a new session key without showing progress. The cycle repeats for as
     * long as the resend keeps answering Session Expired.
     */
    private void getNodeAPIAuth(String transId, Context mContext) {
        try {
            String userId = Util.getValuePreferences(mContext, "userId");
            String authenticationToken = Util.getValuePreferences(mContext, "token");
            String tType = Util.getValuePreferences(mContext, "tokenType");

            Map<String, String> params = new HashMap<>();
            params.put("user_id", userId);
            params.put("app_name", "MELLEVIK");
            Map<String, String> requestHeaders = new HashMap<>();
            requestHeaders.put("Accept", "application/json");
            requestHeaders.put("Authorization", tType + " " + authenticationToken);
            Util.showLog("rNodeApi req " + params.toString());

            new CallRequest(mContext, "requestForNodeApiAuth", requestHeaders, params, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // the response carries the session key, so it is not logged
                        Util.showLog("rNodeApi suce");
                        if (response.length() > 0) {
                            String status = response.getString("status");
                            if (status != null && status.equalsIgnoreCase("Success")) {
                                // The key is stored before the retry because resendMailReq reads
                                // it back from preferences.
                                String nodeApiAuth = response.getString("nodeApiAuth");
                                Util.saveValueInPrefrences(mContext, "nodeApiAuth", nodeApiAuth);
                                resendMailReq(transId, context);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError volleyError) {
                    try {
                        Util.showLog("rNodeApi eror " + volleyError.toString());
                        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                            volleyError = new VolleyError(new String(volleyError.networkResponse.data));
                            if (volleyError.getMessage() != null) {
                                JSONObject errorObj = new JSONObject(volleyError.getMessage());
                                if (errorObj.length() > 0) {
                                    Util.showLog("eror " + errorObj.toString());
                                    String error;
                                    // Only authentication errors get a response; any other failure
                                    // ends the resend without any message.
                                    if (errorObj.has("error")) {
                                        error = errorObj.getString("error");
                                        if (error != null && !TextUtils.isEmpty(error)) {
                                            if (error.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog(context);
                                            }
                                        }
                                    } else if (errorObj.has("message")) {
                                        error = errorObj.getString("message");
                                        if (error != null && !TextUtils.isEmpty(error)) {
                                            if (error.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog(context);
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
     * Starts ACTION_SEND directly with plain text and no chooser; when no app handles it, the
     * catch absorbs the exception.
     */
    private void shareInvite(String referralCode) {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, referralCode);
            sendIntent.setType("text/plain");
            context.startActivity(sendIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Adds one child row per blocked entry, walking from the last entry to the first, so rows
     * appear in reverse list order. Null entries are skipped.
     */
    private void showBlockedTrans(String transNo, ListHolder li, Transaction transaction) {
        try {
            List<BlockedTokens> blockedTokens = transaction.getBlockedTokens();
            if (blockedTokens != null && !blockedTokens.isEmpty()) {
                for (int i = blockedTokens.size() - 1; i >= 0; i--) {
                    BlockedTokens blck = blockedTokens.get(i);
                    if (blck != null) {
                        String blkAmt = blck.getBlockedTokens();
                        String toBlckDate = blck.getToBlockedDate();
                        // Inflating without a parent drops the layout_ attributes of the child's
                        // root view.
                        View child = LayoutInflater.from(context).inflate(R.layout.view_blocked_trans, null);
                        TextView tv_blocked_amount = child.findViewById(R.id.tv_blocked_amount);
                        tv_blocked_amount.setTypeface(mRegular);
                        TextView tv_blocked_date = child.findViewById(R.id.tv_blocked_date);
                        tv_blocked_date.setTypeface(mRegular);
                        TextView tv_day = child.findViewById(R.id.tv_day);
                        tv_day.setTypeface(mRegular);

                        TextView tv_hour = child.findViewById(R.id.tv_hour);
                        tv_hour.setTypeface(mRegular);
                        TextView tv_min = child.findViewById(R.id.tv_min);
                        tv_min.setTypeface(mRegular);

                        TextView tv_sec = child.findViewById(R.id.tv_sec);
                        tv_sec.setTypeface(mRegular);
                        TextView tv_tken = child.findViewById(R.id.tv_tken);
                        tv_tken.setTypeface(mRegular);
                        TextView tv_d = child.findViewById(R.id.tv_d);
                        tv_d.setTypeface(mRegular);
                        TextView tv_h = child.findViewById(R.id.tv_h);
                        tv_h.setTypeface(mRegular);
                        TextView tv_m = child.findViewById(R.id.tv_m);
                        tv_m.setTypeface(mRegular);

                        TextView tv_relasedate = child.findViewById(R.id.tv_relasedate);
                        tv_relasedate.setTypeface(mRegular);
                        TextView tv_s = child.findViewById(R.id.tv_s);
                        tv_s.setTypeface(mRegular);

                        try {
                            if (blkAmt != null && blkAmt.contains(",")) {
                                blkAmt = blkAmt.replaceAll(",", "");
                            }
                            // A failed parse leaves the raw amount text in place.
                            double amt = Double.parseDouble(blkAmt);
                            blkAmt = Util.formatDecimalValue(amt);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        tv_blocked_amount.setText(blkAmt + " EVR");
                        // The release date is shown only when present, but the countdown starts
                        // either way.
                        if (toBlckDate != null && !TextUtils.isEmpty(toBlckDate))
                            tv_blocked_date.setText(DateUtil.getMMMMDate(toBlckDate).trim());
                        li.ll_addview.addView(child);
                        // The countdown parses its date as "dd MMM yyyy" in English, so the
                        // DateUtil result must match that pattern or the first tick cancels
                        // itself.
                        countDownStart(tv_day, tv_hour, tv_min, tv_sec, DateUtil.getYyyyMM(toBlckDate));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on first use and shared by every countdown, so stopCountDowns can remove runnables
     * posted from any row.
     */
    private Handler handler;
    private Runnable runnable;

    /**
     * Starts a once-per-second countdown to the given day. The handler is shared; each call
     * replaces the runnable field, which therefore holds only the latest countdown.
     */
    public void countDownStart(TextView tv_days, TextView tv_hours, TextView tv_minut, TextView tv_seconds, String toBlckDate) {
        // A Handler created without a Looper binds to the creating thread's Looper, the UI thread
        // when this runs during binding.
        if (handler == null)
            handler = new Handler();
        handler.postDelayed(runnable = new Runnable() {
            public void run() {
                // The next tick is scheduled before any work; a parse failure removes it again.
                handler.postDelayed(this, 1000);
                try {
                    SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
                    Date event_date = formatter.parse(toBlckDate);
                    Date current_date = new Date();
                    // Splits the remaining milliseconds into days, hours, minutes and seconds.
                    // Example: 90061000 ms gives 1 day, leaving 3661000, then 1 hour, leaving
                    // 61000, then 1 minute and 1 second, shown as 01 01 01 01.
                    if (!current_date.after(event_date)) {
                        long diff = event_date.getTime() - current_date.getTime();
                        long Days = diff / (24 * 60 * 60 * 1000);
                        diff = diff - (Days * 24 * 60 * 60 * 1000);
                        long Hours = diff / (60 * 60 * 1000);
                        diff = diff - (Hours * 60 * 60 * 1000);
                        long Minutes = diff / (60 * 1000);
                        diff = diff - (Minutes * 60 * 1000);
                        long Seconds = diff / 1000;
                        tv_days.setText(String.format(Locale.ENGLISH, "%02d", Days));
                        tv_hours.setText(String.format(Locale.ENGLISH, "%02d", Hours));
                        tv_minut.setText(String.format(Locale.ENGLISH, "%02d", Minutes));
                        tv_seconds.setText(String.format(Locale.ENGLISH, "%02d", Seconds));
                    } else
                        handler.removeCallbacks(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.removeCallbacks(this);
                }
            }
        }, 0);
        // The tag on the day view is how stopCountDowns finds this runnable later.
        tv_days.setTag(runnable);
    }

    /**
     * Walks the child rows, reads the runnable tagged on each day view and removes it from the
     * shared handler; rows without a tag are skipped.
     */
    private void stopCountDowns(LinearLayout ll) {
        if (handler == null || ll == null)
            return;
        for (int i = 0; i < ll.getChildCount(); i++) {
            View tv = ll.getChildAt(i).findViewById(R.id.tv_day);
            if (tv != null && tv.getTag() instanceof Runnable)
                handler.removeCallbacks((Runnable) tv.getTag());
        }
    }

    /**
     * Returns the live list; any change made through it needs a matching notify call on the
     * adapter.
     */
    public ArrayList<Transaction> getItemList() {
        return itemList;
    }

    /**
     * Confirming resets the profile flag and verification mode, re-applies the language and opens
     * the login screen in a new task that clears the back stack, then finishes the activity. The
     * context must be an Activity; the failure callback does nothing.
     */
    private void showTokenExpireDialog(final Context mContext) {
        dismissTokenExpireDialog();
        tokenExpireDialog = new TokenExpireDialog(mContext, "", new DialogCallback() {
            @Override
            public void onSuccess(String result) {
                Util.saveBooleanValueInPrefrences(mContext, "isProfile", false);
                Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
                Util.setLang(mContext);
                Intent intent = new Intent(mContext, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                ((Activity) mContext).startActivity(intent);
                ((Activity) mContext).finish();
            }

            @Override
            public void onFailure() {

            }
        });
        tokenExpireDialog.show();
    }

    /**
     * Clearing the field makes this a no-op on later calls.
     */
    private void dismissTokenExpireDialog() {
        if (tokenExpireDialog != null) {
            if (tokenExpireDialog.isShowing()) {
                tokenExpireDialog.dismiss();
            }
            tokenExpireDialog = null;
        }
    }
}
