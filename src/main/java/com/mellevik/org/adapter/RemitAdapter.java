package com.mellevik.org.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mellevik.org.R;
import com.mellevik.org.activity.RemitPopupActivity;
import com.mellevik.org.activity.RemittancePdfActivity;
import com.mellevik.org.model.Remittance;
import com.mellevik.org.utils.DateUtil;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the payment request list (RemitFragment), one Remittance each, paged like the other
 * history adapters: a null entry is the loading footer. When the last row is bound and more
 * pages may exist, the footer is appended and the listener is asked for the page after that
 * row; the host answers with dismissLoading, addItemMore and setMore(true), or with only
 * dismissLoading when nothing more came. A request still waiting for this user's answer
 * ("Approve/Decline", not requested by this user) opens RemitPopupActivity to accept or decline;
 * every other row opens its receipt, RemittancePdfActivity.
 */
public class RemitAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ExtrasKey {

    /**
     * RemitFragment implements this: a row asks for the page after it; null asks for a refresh.
     */
    public interface OnLoadMoreListener {
        void onLoadMore(Remittance remittance);
    }

    private final int VIEW_ITEM = 1, VIEW_PROG = 0;
    private OnLoadMoreListener onLoadMoreListener;
    private Context context;
    private ArrayList<Remittance> itemList;
    private boolean isMoreLoading = true;
    private Typeface mRegular, msemibold;

    public RemitAdapter(OnLoadMoreListener onLoadMoreListener, Context context) {
        this.onLoadMoreListener = onLoadMoreListener;
        this.context = context;
        itemList = new ArrayList<>();
        mRegular = Util.getRegular(context);
        msemibold = Util.getSemiBold(context);
        // A Remittance handed as payload (RemitFragment's notifyItemChanged(pos, remittance) after a
        // decline) replaces the row's item at once, also when the list has not been laid out yet.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                if (payload instanceof Remittance && positionStart < itemList.size()) {
                    itemList.set(positionStart, (Remittance) payload);
                }
            }
        });
    }

    public List<Remittance> getItemList() {
        return itemList;
    }

    /**
     * Replaces the rows with the first page.
     */
    public void addAll(List<Remittance> listItems) {
        try {
            itemList.clear();
            itemList.addAll(listItems);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends a page. Rows equal to incoming ones (same id) are dropped first, so a request
     * delivered twice shows once, at its newer place.
     */
    public void addItemMore(List<Remittance> listItems) {
        try {
            itemList.removeAll(listItems);
            itemList.addAll(listItems);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * true lets the next bind of the last row ask for another page; false stops paging.
     */
    public void setMore(boolean more) {
        isMoreLoading = more;
    }

    /**
     * Removes the loading footer if one is there.
     */
    public void dismissLoading() {
        try {
            int index = itemList.indexOf(null);
            if (index >= 0) {
                itemList.remove(index);
                notifyItemRemoved(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return itemList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_remit_row, parent, false);
            return new RemitHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_remit_loading, parent, false);
        return new ProgressHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            if (isMoreLoading && onLoadMoreListener != null && position == itemList.size() - 1 && itemList.get(position) != null) {
                // One request at a time: the flag stays off until the host calls setMore(true).
                isMoreLoading = false;
                final Remittance last = itemList.get(position);
                // Posted, since RecyclerView forbids changing the list while it binds.
                new Handler().post(() -> {
                    try {
                        itemList.add(null);
                        notifyItemInserted(itemList.size() - 1);
                        onLoadMoreListener.onLoadMore(last);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (holder instanceof RemitHolder) {
                bindRemittance((RemitHolder) holder, itemList.get(position));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindRemittance(RemitHolder holder, final Remittance remittance) {
        if (remittance == null) {
            return;
        }
        String headerDate = remittance.getHeaderDate();
        if (headerDate != null && !TextUtils.isEmpty(headerDate)) {
            holder.tv_header.setText(DateUtil.getDate(headerDate));
            holder.tv_header.setVisibility(View.VISIBLE);
        } else {
            holder.tv_header.setVisibility(View.GONE);
        }

        final boolean isRequester = remittance.getIsRequester() == 1;
        holder.tv_direction.setText(Util.getStringResourceByName(context,
                isRequester ? R.string.remit_requested_from : R.string.remit_request_by));
        String name = remittance.getName();
        if (name == null || TextUtils.isEmpty(name)) {
            name = remittance.getEmail();
        }
        holder.tv_name.setText(name != null ? name : "");

        String invoice = remittance.getInvoiceNumber();
        if (invoice != null && !TextUtils.isEmpty(invoice)) {
            holder.tv_invoice.setText(Util.getStringResourceByName(context, R.string.invoice_no) + " " + invoice);
            holder.tv_invoice.setVisibility(View.VISIBLE);
        } else {
            holder.tv_invoice.setVisibility(View.GONE);
        }

        // "0.5 BTC" and "100 USD", as the receipt shows them.
        String amount = remittance.getAmount();
        String cryptoType = remittance.getCryptoType();
        holder.tv_amount.setText(((amount != null ? amount : "") + " " + (cryptoType != null ? cryptoType : "")).trim());
        String fiatAmt = remittance.getFiatCurrencyAmt();
        if (fiatAmt != null && !TextUtils.isEmpty(fiatAmt)) {
            String fiat = remittance.getFiatCurrency();
            holder.tv_fiat.setText((fiatAmt + " " + (fiat != null ? fiat : "")).trim());
            holder.tv_fiat.setVisibility(View.VISIBLE);
        } else {
            holder.tv_fiat.setVisibility(View.GONE);
        }

        final String status = remittance.getStatusString();
        holder.tv_status.setText(status != null ? status : "");
        final boolean awaitsAnswer = !isRequester && status != null && status.equalsIgnoreCase("Approve/Decline");
        int color;
        if (remittance.getStatusCode() == 2) {
            color = R.color.red_text_Color;
        } else if (awaitsAnswer) {
            color = R.color.orange_text;
        } else {
            color = R.color.rec_text_Color;
        }
        holder.tv_status.setTextColor(context.getResources().getColor(color));

        holder.ll_row.setOnClickListener(v -> {
            try {
                Intent intent;
                if (awaitsAnswer) {
                    intent = new Intent(context, RemitPopupActivity.class);
                    intent.putExtra("remittance", remittance);
                    intent.putExtra("isForeground", true);
                } else {
                    intent = new Intent(context, RemittancePdfActivity.class);
                    intent.putExtra("remittance", remittance);
                }
                context.startActivity(intent);
                if (context instanceof Activity) {
                    ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    private class RemitHolder extends RecyclerView.ViewHolder {
        private TextView tv_header, tv_direction, tv_name, tv_invoice, tv_amount, tv_fiat, tv_status;
        private LinearLayout ll_row;

        private RemitHolder(View itemView) {
            super(itemView);
            tv_header = (TextView) itemView.findViewById(R.id.tv_remit_header);
            tv_header.setTypeface(msemibold);
            ll_row = (LinearLayout) itemView.findViewById(R.id.ll_remit_row);
            tv_direction = (TextView) itemView.findViewById(R.id.tv_remit_direction);
            tv_direction.setTypeface(mRegular);
            tv_name = (TextView) itemView.findViewById(R.id.tv_remit_name);
            tv_name.setTypeface(msemibold);
            tv_invoice = (TextView) itemView.findViewById(R.id.tv_remit_invoice);
            tv_invoice.setTypeface(mRegular);
            tv_amount = (TextView) itemView.findViewById(R.id.tv_remit_amount);
            tv_amount.setTypeface(msemibold);
            tv_fiat = (TextView) itemView.findViewById(R.id.tv_remit_fiat);
            tv_fiat.setTypeface(mRegular);
            tv_status = (TextView) itemView.findViewById(R.id.tv_remit_status);
            tv_status.setTypeface(mRegular);
        }
    }

    private static class ProgressHolder extends RecyclerView.ViewHolder {
        private ProgressHolder(View itemView) {
            super(itemView);
        }
    }
}
