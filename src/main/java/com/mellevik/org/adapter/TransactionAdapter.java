/*
 * Turns a list of payment results into day-grouped history rows. Each bind takes its wording,
 * colour, sign and shown address from the row's type, and appends the local time to the status.
 * The list is held by reference, and updateItemList swaps it whole and redraws everything, with no
 * diffing or paging. On a tap, the row's currency text decides which details screen is started and
 * which extras it gets.
 */
package com.mellevik.org.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mellevik.org.R;
import com.mellevik.org.activity.TransactionCryptoDetailsActivity;
import com.mellevik.org.activity.TransactionDetailsActivity;
import com.mellevik.org.utils.DateUtil;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;
import com.mellevik.org.views.Result;

import java.util.ArrayList;

/**
 * Rows of the wallet payment history (TransactionFragment): one views.Result each, as parsed from
 * "paymentHistoryMobile". A row whose headerDate is set starts a new day and shows it above
 * itself. "Deposit" rows read as received, every other type as sent. Tapping an EVR row opens
 * TransactionDetailsActivity with the Result as "transResult", a row of another coin
 * TransactionCryptoDetailsActivity with its hash.
 */
public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.ResultHolder> implements ExtrasKey {

    /**
     * Used for string lookups, colours and starting activities. The slide transition plays only
     * when this is an Activity.
     */
    private Context context;
    /**
     * Never null, because the constructor and updateItemList both replace null with an empty list,
     * so getItemCount can call size directly. The caller's list is kept, not copied.
     */
    private ArrayList<Result> itemList;
    /**
     * Loaded once here and applied to each holder's views when the holder is created, not on every
     * bind.
     */
    private Typeface mRegular, msemibold;

    public TransactionAdapter(Context context, ArrayList<Result> itemList) {
        this.context = context;
        this.itemList = itemList != null ? itemList : new ArrayList<>();
        mRegular = Util.getRegular(context);
        msemibold = Util.getSemiBold(context);
    }

    /**
     * Replaces every row with the given list; null empties the list.
     */
    public void updateItemList(ArrayList<Result> results) {
        try {
            // Takes the given list as the adapter's own, so later edits to it by the caller show
            // after the next notify.
            itemList = results != null ? results : new ArrayList<>();
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public ResultHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trans_result, parent, false);
        return new ResultHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ResultHolder holder, int position) {
        try {
            final Result result = itemList.get(position);
            // Null entries bind nothing.
            if (result == null) {
                return;
            }
            String headerDate = result.getHeaderDate();
            // Visibility is set in both branches because holders are recycled, and a header left
            // visible would appear on the wrong row.
            if (headerDate != null && !TextUtils.isEmpty(headerDate)) {
                holder.tv_header.setText(DateUtil.getDate(headerDate));
                holder.tv_header.setVisibility(View.VISIBLE);
            } else {
                holder.tv_header.setVisibility(View.GONE);
            }

            String amount = result.getAmount() != null ? result.getAmount() : "";
            String currency = result.getCurrency() != null ? result.getCurrency() : "";
            String address;
            // The comparison ignores case. A null type or any other value, such as "Withdraw",
            // falls into the sent branch.
            if (result.getType() != null && result.getType().equalsIgnoreCase("Deposit")) {
                holder.tv_type.setText(Util.getStringResourceByName(context, R.string.received));
                holder.tv_type.setTextColor(context.getResources().getColor(R.color.rec_text_Color));
                holder.tv_amount.setTextColor(context.getResources().getColor(R.color.rec_text_Color));
                // The sign is added only if it is missing: "5" becomes "+5" and "+5" stays as it
                // is. An empty amount becomes "+".
                if (!amount.startsWith("+")) {
                    amount = "+" + amount;
                }
                // Received rows show the sending address, and sent rows show the recipient's
                // address.
                address = result.getFrom_address();
            } else {
                holder.tv_type.setText(Util.getStringResourceByName(context, R.string.sent));
                holder.tv_type.setTextColor(context.getResources().getColor(R.color.red_text_Color));
                holder.tv_amount.setTextColor(context.getResources().getColor(R.color.red_text_Color));
                if (!amount.startsWith("-")) {
                    amount = "-" + amount;
                }
                address = result.getTo_address();
            }
            // trim drops the trailing space when the currency is empty.
            holder.tv_amount.setText((amount + " " + currency).trim());
            holder.tv_address.setText(address != null ? address : "");

            // Status first, then the local time of day, e.g. "Completed  03:15 PM".
            String status = result.getPayment_status() != null ? result.getPayment_status() : "";
            String time = result.getTime();
            if (time != null && !TextUtils.isEmpty(time)) {
                // trim drops the leading spaces when there is no status, which leaves only the
                // time.
                status = (status + "  " + DateUtil.getNotifDateTime(time)).trim();
            }
            holder.tv_status.setText(status);

            // The listener captures this bind's result and currency. Each rebind sets a new
            // listener, so a recycled row opens its current item.
            holder.ll_row.setOnClickListener(v -> {
                try {
                    // Starts as the EVR details Intent and is replaced below for any other
                    // currency. An empty currency also counts as non-EVR.
                    Intent intent = new Intent(context, TransactionDetailsActivity.class);
                    // Other coins than EVR open the crypto details, which load the transaction by its hash.
                    if (!currency.equalsIgnoreCase("EVR")) {
                        intent = new Intent(context, TransactionCryptoDetailsActivity.class);
                        intent.putExtra("crypto", currency);
                        intent.putExtra("transNo", result.getTransaction_hash());
                    }
                    // Both Intents carry the Result, title and currency. Only the crypto one also
                    // gets "crypto" and "transNo".
                    intent.putExtra("transResult", result);
                    intent.putExtra("title", currency);
                    intent.putExtra("currencyType", currency);
                    context.startActivity(intent);
                    if (context instanceof Activity) {
                        ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    class ResultHolder extends RecyclerView.ViewHolder {
        private TextView tv_header, tv_type, tv_address, tv_amount, tv_status;
        private LinearLayout ll_row;

        /**
         * Looks up the views once per holder, so each bind only sets text, colours and visibility.
         */
        ResultHolder(View itemView) {
            super(itemView);
            tv_header = (TextView) itemView.findViewById(R.id.tv_result_header);
            tv_header.setTypeface(msemibold);
            ll_row = (LinearLayout) itemView.findViewById(R.id.ll_result_row);
            tv_type = (TextView) itemView.findViewById(R.id.tv_result_type);
            tv_type.setTypeface(msemibold);
            tv_address = (TextView) itemView.findViewById(R.id.tv_result_address);
            tv_address.setTypeface(mRegular);
            tv_amount = (TextView) itemView.findViewById(R.id.tv_result_amount);
            tv_amount.setTypeface(msemibold);
            tv_status = (TextView) itemView.findViewById(R.id.tv_result_status);
            tv_status.setTypeface(mRegular);
        }
    }
}
