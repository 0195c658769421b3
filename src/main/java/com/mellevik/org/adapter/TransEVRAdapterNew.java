/*
 * Lists wallet transactions page by page, treating a null list entry as a loading row drawn with
 * the progress layout. When the last loaded row binds while more data is allowed, a posted task
 * appends that placeholder and asks the listener for the next page. The caller then calls
 * dismissLoading before addItemMore and uses setMore to allow or stop loads. Rows show a signed
 * amount and counterparty, while voucher-type entries show an HTML message and their own type
 * label instead. Tapping opens either an invoice screen for recharges or a detail screen that can
 * carry blocked tokens.
 */
package com.mellevik.org.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellevik.org.R;
import com.mellevik.org.activity.TransactionDetailsActivity;
import com.mellevik.org.model.BlockedTokens;
import com.mellevik.org.model.Transaction;
import com.mellevik.org.recharge.InvoiceSuccessActivity;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class TransEVRAdapterNew extends RecyclerView.Adapter implements ExtrasKey {

    private Typeface mRegular, msemibold;
    private Context context;
    /**
     * View type for real rows; null placeholder entries get type 0 and the progress layout.
     */
    private final int VIEW_ITEM = 1;
    private boolean isMoreLoading = true;
    private OnELoadMoreListener onLoadMoreListener;
    private ArrayList<Transaction> itemList;
    /**
     * Entry count after the last addAll or addItemMore; adding or removing the placeholder leaves
     * it alone, so the bind trigger keeps pointing at the last loaded row.
     */
    private int size;

    public TransEVRAdapterNew(OnELoadMoreListener onLoadMoreListener, Context context, int transactionListSize) {
        this.onLoadMoreListener = onLoadMoreListener;
        this.context = context;
        mRegular = Util.getRegular(context);
        msemibold = Util.getSemiBold(context);
        itemList = new ArrayList<>();
    }

    @Override
    public int getItemViewType(int position) {
        return itemList.get(position) != null ? VIEW_ITEM : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == VIEW_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_trans_history, parent, false);
            viewHolder = new ListHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false);
            viewHolder = new ProgressViewHolder(view);
        }
        return viewHolder;
    }

    public void dismissLoading() {
        try {
            // Removes the last element whenever a null is present anywhere, so it must run while
            // the placeholder is still last, before addItemMore appends a page. notifyItemRemoved
            // gets the old last index: for example, 20 when the list drops from 21 to 20 entries.
            if (itemList != null && (!itemList.isEmpty()) && itemList.contains(null)) {
                itemList.remove(itemList.size() - 1);
                notifyItemRemoved(itemList.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addAll(List<Transaction> listItems) {
        try {
            // Replaces everything, placeholder included.
            itemList.clear();
            itemList.addAll(listItems);
            size = itemList.size();
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addItemMore(List<Transaction> lst) {
        try {
            // Entries equal to incoming items are removed first, so items re-sent in a later page
            // move to the end rather than being duplicated. A leftover placeholder is not touched.
            itemList.removeAll(lst);
            itemList.addAll(lst);
            // Counts a placeholder too if one was still in the list.
            size = itemList.size();
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True lets the bind of the last loaded row request another page; false stops it. The flag
     * starts true.
     */
    public void setMore(boolean more) {
        isMoreLoading = more;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // Fires only for lists of at least two loaded rows, and only when binding the last
            // one: for example, with size 15, at position 14.
            if (onLoadMoreListener != null && isMoreLoading && size > 1) {
                if (position == size - 1) {
                    // Deferred because RecyclerView rejects adapter changes made while it binds
                    // during layout. The flag is left unchanged, so rebinding that row posts again
                    // until setMore(false).
                    new Handler().post(() -> {
                        try {
                            // Clearing an earlier placeholder first keeps a second loading row
                            // from being stacked after it.
                            dismissLoading();
                            itemList.add(null);
                            notifyItemInserted(itemList.size() - 1);
                            onLoadMoreListener.onELoadMore();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (holder instanceof ListHolder) {
                final ListHolder listHolder = (ListHolder) holder;
                final Transaction transaction = itemList.get(position);
                if (transaction != null) {
                    String sender = transaction.getSenderName();
                    String receiver = transaction.getReceiverName();
                    String evrAddress = transaction.getEvrAddress();
                    int isSender = transaction.getIs_sender();
                    int isReceiver = transaction.getIs_receiver();
                    // The lock icon and copy hint are reset on every bind because a recycled row
                    // may still show them from its previous item.
                    listHolder.iv_locked.setVisibility(View.GONE);

                    listHolder.tv_evr_copy.setVisibility(View.GONE);

                    String headerDate = transaction.getHeaderDate();
                    if (headerDate != null) {
                        listHolder.tv_hDate.setText(headerDate);
                        listHolder.tv_hDate.setVisibility(View.VISIBLE);
                    } else {
                        listHolder.tv_hDate.setVisibility(View.GONE);
                    }

                    String transType = transaction.getTransType();
                    String amount = transaction.getDisplayAmount();

                    // Only "Receiver" (in any case) counts as incoming; any other or null type is
                    // drawn as sent.
                    if (transType != null && transType.equalsIgnoreCase("Receiver")) {
                        listHolder.tv_received.setTextColor(context.getResources().getColor(R.color.rec_text_Color));
                        listHolder.tv_received.setText(Util.getStringResourceByName(context, R.string.received));
                        listHolder.tv_amount.setTextColor(context.getResources().getColor(R.color.popup_text_color));
                        // The sign is added once: "5" becomes "+5", and "+5" stays as it is.
                        if (!amount.startsWith("+")) {
                            amount = "+" + amount;
                        }
                        String toText;
                        // In this branch the receiver's name is chosen when isSender == 1, and in
                        // the sent branch the sender's name when isReceiver == 1. Otherwise the
                        // row shows the address.
                        if (receiver != null && !TextUtils.isEmpty(receiver) && isSender == 1) {
                            toText = receiver;
                        } else {
                            toText = evrAddress;
                        }
                        listHolder.tv_name.setText(toText);

                    } else {
                        listHolder.tv_received.setTextColor(context.getResources().getColor(R.color.red_text_Color));
                        listHolder.tv_received.setText(Util.getStringResourceByName(context, R.string.sent));
                        listHolder.tv_amount.setTextColor(context.getResources().getColor(R.color.red_text_Color));
                        if (!amount.startsWith("-")) {
                            amount = "-" + amount;
                        }
                        String fromText;
                        if (sender != null && !TextUtils.isEmpty(sender) && isReceiver == 1) {
                            fromText = sender;
                        } else {
                            fromText = evrAddress;
                        }
                        listHolder.tv_name.setText(fromText);
                    }
                    listHolder.tv_amount.setText(amount);

                    String status = transaction.getTransStatus();
                    if (status != null) {
                        listHolder.tv_status.setText(status);
                    } else {
                        // Cleared rather than left alone, so a recycled row does not keep the
                        // status of its previous item.
                        listHolder.tv_status.setText("");
                    }

                    String data = transaction.getHtmlMesg();
                    String mTransType = transaction.getmTransType();
                    // Any non-empty type other than MLM_MEMBER_TO_MEMBER counts as a voucher; a
                    // null or empty type does not.
                    boolean isVoucher = mTransType != null && !TextUtils.isEmpty(mTransType) && !mTransType.equalsIgnoreCase("MLM_MEMBER_TO_MEMBER");
                    if (isVoucher && data != null && !TextUtils.isEmpty(data)) {
                        // The message is rendered as HTML and replaces the name or address set
                        // above.
                        listHolder.tv_name.setText(Html.fromHtml(data));
                        listHolder.tv_received.setText(Util.getStringResourceByName(context, R.string.topup));
                    }

                    // Same test as isVoucher and run after the block above, so for every voucher
                    // row mTransType itself ends up as the label, replacing any top-up text.
                    if (mTransType != null && !TextUtils.isEmpty(mTransType) && !mTransType.equalsIgnoreCase("MLM_MEMBER_TO_MEMBER")) {
                        listHolder.tv_received.setText(mTransType);
                    }

                    boolean blockedTrans = transaction.isBlockedTrans();
                    if (blockedTrans) {
                        // Shown only here; the reset earlier in the bind keeps it hidden for
                        // unblocked rows.
                        listHolder.iv_locked.setVisibility(View.VISIBLE);
                    }

                    listHolder.ll_main.setOnClickListener(view -> {
                        // Recharge rows, marked by getRecharge() == 1, go to the invoice screen
                        // with the recharge object; all other rows open the transaction detail
                        // screen.
                        if (transaction.getRecharge() == 1) {
                            Intent invoice = new Intent(context, InvoiceSuccessActivity.class);
                            invoice.putExtra("recharge", transaction.getmRecharge());
                            // The cast that follows requires the adapter's context to be an
                            // Activity; otherwise it throws after the new screen has already been
                            // started.
                            context.startActivity(invoice);
                            ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        } else {
                            Intent i = new Intent(context, TransactionDetailsActivity.class);
                            i.putExtra("transaction", transaction);
                            // Tokens are attached only for blocked transactions with a non-empty
                            // token list, so the detail screen may get no such extra.
                            if (blockedTrans) {
                                ArrayList<BlockedTokens> tokens = transaction.getBlockedTokens();
                                if (tokens != null && !tokens.isEmpty()) {
                                    i.putParcelableArrayListExtra("blockedTokens", tokens);
                                }
                            }
                            context.startActivity(i);
                            ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    });

                    // long press click for copy data
                    listHolder.tv_name.setOnLongClickListener(view -> {
                        try {
                            // No copy for voucher rows, whose name area may hold the HTML message.
                            // Otherwise copy happens only when both party flags are 0, the case
                            // where tv_name is sure to show the address.
                            if (!isVoucher && isSender == 0 && isReceiver == 0) {
                                if (Util.copyToClipboard(context, transaction.getEvrAddress())) {
                                    listHolder.tv_evr_copy.setVisibility(View.VISIBLE);
                                    // The hint disappears after 2000 ms; true consumes the long
                                    // press, and false leaves it unhandled.
                                    listHolder.tv_evr_copy.postDelayed(() -> {
                                        if (listHolder.tv_evr_copy != null) {
                                            listHolder.tv_evr_copy.setVisibility(View.GONE);
                                        }
                                    }, 2000);
                                    return true;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Called from the posted bind task right after the placeholder row is inserted.
     */
    public interface OnELoadMoreListener {
        void onELoadMore();
    }

    /**
     * Inner class so it can apply the typefaces the adapter loads once in its constructor.
     */
    private class ListHolder extends RecyclerView.ViewHolder {
        private TextView tv_hDate, tv_received, tv_name, tv_amount, tv_status, tv_evr_copy;
        private ImageView iv_locked;
        private LinearLayout ll_main;

        private ListHolder(View itemView) {
            super(itemView);
            try {
                ll_main = itemView.findViewById(R.id.ll_cmain);
                tv_hDate = itemView.findViewById(R.id.tv_hDate);
                tv_hDate.setTypeface(msemibold);
                tv_received = itemView.findViewById(R.id.tv_received);
                tv_received.setTypeface(msemibold);
                tv_name = itemView.findViewById(R.id.tv_name);
                tv_name.setTypeface(mRegular);
                tv_evr_copy = itemView.findViewById(R.id.tv_evr_copy);
                tv_evr_copy.setTypeface(mRegular);
                tv_amount = itemView.findViewById(R.id.tv_amount);
                tv_amount.setTypeface(msemibold);
                tv_status = itemView.findViewById(R.id.tv_status);
                tv_status.setTypeface(mRegular);
                iv_locked = itemView.findViewById(R.id.iv_locked);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar pBar;

        public ProgressViewHolder(View v) {
            super(v);
            pBar = v.findViewById(R.id.pBar);
        }
    }
}
