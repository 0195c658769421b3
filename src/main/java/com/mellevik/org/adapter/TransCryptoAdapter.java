/*
 * Lists crypto transactions page by page, using a null list entry as a loading row drawn with the
 * progress layout. Binding drives the paging: when the last loaded row binds while more data is
 * allowed, a posted task appends the null placeholder and calls the listener to fetch the next
 * page. The caller then removes the placeholder with dismissLoading, appends the page with
 * addItemMore, and uses setMore to allow or stop further loads. Each transaction row shows a sent
 * or received label, a signed amount, and the counterparty's name or address, and opens a detail
 * screen on tap.
 */
package com.mellevik.org.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellevik.org.R;
import com.mellevik.org.activity.TransactionCryptoDetailsActivity;
import com.mellevik.org.model.Transaction;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class TransCryptoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ExtrasKey {

    private Typeface mRegular, msemibold;
    private Context context;
    /**
     * View type for real rows; a null entry yields type 0, which onCreateViewHolder maps to the
     * progress layout.
     */
    private final int VIEW_ITEM = 1;
    private boolean isMoreLoading = true;
    private OnLoadMoreListener onLoadMoreListener;
    private ArrayList<Transaction> itemList;
    /**
     * Entry count after the last addAll or addItemMore; adding or removing the placeholder does
     * not change it, so the bind trigger stays aimed at the last loaded row.
     */
    private int size;

    public TransCryptoAdapter(OnLoadMoreListener onLoadMoreListener, Context context) {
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

    /**
     * Manual trigger that clears isMoreLoading first, so neither this method nor the bind trigger
     * fires again before setMore(true). It then posts the placeholder insert and the load request.
     */
    public void showLoading() {
        if (isMoreLoading) {
            if (itemList != null && onLoadMoreListener != null) {
                isMoreLoading = false;
                new Handler().post(() -> {
                    itemList.add(null);
                    notifyItemInserted(itemList.size() - 1);
                    onLoadMoreListener.onLoadMore();
                });
            }
        }
    }

    /**
     * Call with true once a page has arrived so showLoading can fire again; false stops it. The
     * trigger in onBindViewHolder also reads this flag.
     */
    public void setMore(boolean more) {
        isMoreLoading = more;
    }

    public void dismissLoading() {
        try {
            // contains(null) only checks that a placeholder exists somewhere, but the removal
            // takes the last element. This must therefore run before a new page is appended after
            // the placeholder. For example, with 20 rows plus the placeholder at index 20, it
            // removes index 20 and notifies position 20.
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
            // Replaces everything, so any placeholder is dropped as well.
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
            // removeAll uses Transaction equality: entries equal to any incoming item are taken
            // out first, so a re-sent item moves to the end instead of appearing twice. A
            // placeholder still in the list is left in place, which is why dismissLoading has to
            // run before this.
            itemList.removeAll(lst);
            itemList.addAll(lst);
            // Counts whatever is in the list, including a placeholder if one was left in.
            size = itemList.size();
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // size > 1 keeps an empty or single-row list from triggering a load.
            if (onLoadMoreListener != null && size > 1 && isMoreLoading) {
                // For example, with size 20 the bind of position 19 fires, and the placeholder
                // then lands at index 20. isMoreLoading is left unchanged here, so later binds of
                // that row keep firing until setMore(false).
                if (position == size - 1) {
                    // Posted because RecyclerView rejects adapter changes made while it is laying
                    // out and binding; the task runs after the current pass.
                    new Handler().post(() -> {
                        try {
                            // Clears an earlier placeholder first so a second loading row is not
                            // stacked after it.
                            dismissLoading();
                            itemList.add(null);
                            notifyItemInserted(itemList.size() - 1);
                            onLoadMoreListener.onLoadMore();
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
                    // Reset on every bind because rows are recycled and a previous long press may
                    // have shown the copy hint.
                    listHolder.tv_evr_copy.setVisibility(View.GONE);
                    String headerDate = transaction.getHeaderDate();
                    String evrAddress = transaction.getEvrAddress();
                    String sender = transaction.getSenderName();
                    String receiver = transaction.getReceiverName();
                    int isSender = transaction.getIs_sender();
                    int isReceiver = transaction.getIs_receiver();

                    String amount = transaction.getTotalTransAmount();

                    // With a null amount the sign prefix below still applies, so the row shows
                    // just "-" or "+".
                    if (amount == null) {
                        amount = "";
                    }

                    if (headerDate != null) {
                        listHolder.tv_hDate.setText(headerDate);
                        listHolder.tv_hDate.setVisibility(View.VISIBLE);
                    } else {
                        listHolder.tv_hDate.setVisibility(View.GONE);
                    }

                    String trans_Type = transaction.getTransType();

                    // Only "Debit" (in any case) counts as sent; any other or null type falls to
                    // the received branch.
                    if (trans_Type != null && trans_Type.equalsIgnoreCase("Debit")) {
                        listHolder.tv_received.setTextColor(context.getResources().getColor(R.color.red_text_Color));
                        listHolder.tv_received.setText(Util.getStringResourceByName(context, R.string.sent));

                        String senderText;
                        // Shows the receiver's name only when it is non-empty and isReceiver is 1;
                        // otherwise the raw address is shown. TextUtils.isEmpty already covers
                        // null.
                        if (receiver != null && !TextUtils.isEmpty(receiver) && isReceiver == 1) {
                            senderText = receiver;
                        } else {
                            senderText = evrAddress;
                        }

                        listHolder.tv_name.setText(senderText);
                        listHolder.tv_amount.setTextColor(context.getResources().getColor(R.color.red_text_Color));
                        // Adds the sign only once: "12.5" becomes "-12.5", while "-12.5" is left
                        // as is.
                        if (!amount.startsWith("-")) {
                            amount = "-" + amount;
                        }
                    } else {
                        listHolder.tv_received.setTextColor(context.getResources().getColor(R.color.rec_text_Color));
                        listHolder.tv_received.setText(Util.getStringResourceByName(context, R.string.received));
                        listHolder.tv_amount.setTextColor(context.getResources().getColor(R.color.rec_text_Color));

                        String receiverText;
                        // Mirror of the sent case, keyed on the sender's name and isSender == 1.
                        if (sender != null && !TextUtils.isEmpty(sender) && isSender == 1) {
                            receiverText = sender;
                        } else {
                            receiverText = evrAddress;
                        }

                        listHolder.tv_name.setText(receiverText);
                        if (!amount.startsWith("+")) {
                            amount = "+" + amount;
                        }
                    }
                    listHolder.tv_amount.setText(amount);

                    String status = transaction.getTransStatus();
                    if (status != null) {
                        listHolder.tv_status.setText(status);
                    }

                    listHolder.ll_main.setOnClickListener(view -> {
                        Intent i = new Intent(context, TransactionCryptoDetailsActivity.class);
                        i.putExtra("transaction", transaction);
                        context.startActivity(i);
                    });

                    // long press click for copy data
                    listHolder.tv_name.setOnLongClickListener(view -> {
                        try {
                            // Copy is offered only when both party flags are 0, which is the case
                            // where tv_name is sure to show the address rather than a name.
                            if (isSender == 0 && isReceiver == 0) {
                                if (Util.copyToClipboard(context, transaction.getEvrAddress())) {
                                    listHolder.tv_evr_copy.setVisibility(View.VISIBLE);
                                    // Hides the hint after 2000 ms; returning true marks the long
                                    // press as handled, while false leaves it unhandled.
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
     * Returns the adapter's own list, so changes the caller makes to it bypass size and the notify
     * calls.
     */
    public ArrayList<Transaction> getItemList() {
        return itemList;
    }

    /**
     * Called from a posted task right after the placeholder row is inserted.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Non-static so it can apply the adapter's typefaces, which are loaded once in the
     * constructor.
     */
    private class ListHolder extends RecyclerView.ViewHolder {
        private TextView tv_hDate, tv_received, tv_name, tv_amount, tv_status, tv_evr_copy;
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
