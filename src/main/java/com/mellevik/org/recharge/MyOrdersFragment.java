/*
 * Lists the recharge records read from the app database and opens the invoice screen for the
 * tapped record. onCreateView reads the isTrans argument, loads the typefaces and attaches the
 * adapter. onResume then replaces the recharges field with a fresh database query and refreshes
 * that adapter, which reads the field directly. The isTrans value travels with each tapped record
 * to the invoice screen as isFromHistory.
 */
package com.mellevik.org.recharge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellevik.org.MellevikApplication;
import com.mellevik.org.R;
import com.mellevik.org.utils.DateUtil;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Top-up order history of TopupOrders: the recharges stored on this device, newest first. A row
 * opens its invoice in InvoiceSuccessActivity; with "isTrans" the invoice opens as a history entry.
 */
public class MyOrdersFragment extends Fragment implements ExtrasKey {

    private Context mContext;
    /**
     * Stays false when no arguments are set or the key is absent.
     */
    private boolean isTrans;
    /**
     * Starts empty, so the adapter reports no rows until the first onResume loads the records.
     */
    private List<Recharge> recharges = new ArrayList<>();
    private RecyclerView rv_orders;
    private TextView tv_empty;
    /**
     * These are loaded before the adapter creates holders, because each holder applies them once
     * in its constructor.
     */
    private Typeface mRegular, msemibold;

    public static MyOrdersFragment newInstance() {
        return new MyOrdersFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_my_orders, container, false);
        try {
            mContext = getActivity();
            if (getArguments() != null) {
                isTrans = getArguments().getBoolean("isTrans", false);
            }
            mRegular = Util.getRegular(mContext);
            msemibold = Util.getSemiBold(mContext);
            rv_orders = rootview.findViewById(R.id.rv_orders);
            rv_orders.setLayoutManager(new LinearLayoutManager(mContext));
            // The adapter has no list of its own; it indexes the recharges field, so replacing
            // that field and notifying the adapter is enough.
            rv_orders.setAdapter(new OrderAdapter());
            tv_empty = rootview.findViewById(R.id.tv_empty);
            tv_empty.setTypeface(mRegular);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootview;
    }

    /**
     * Read again on every return, since a new order may have been placed meanwhile.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            // The field is replaced with a new list rather than filled in place, then the adapter
            // is told that all data changed.
            recharges = MellevikApplication.getDBInstance().getRechargeInfos();
            rv_orders.getAdapter().notifyDataSetChanged();
            // The empty text is shown only when the query returned no records.
            tv_empty.setVisibility(recharges.isEmpty() ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderHolder> {

        @Override
        public OrderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new OrderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_order, parent, false));
        }

        @Override
        public void onBindViewHolder(OrderHolder holder, int position) {
            // Final so the click listener below opens the record this row was bound to, even after
            // the holder is recycled.
            final Recharge recharge = recharges.get(position);
            holder.tv_operator.setText(recharge.getOperatorName());
            holder.tv_mobile.setText(recharge.getMobileNo());
            holder.tv_amount.setText(recharge.getAmount());
            // The stored date value is converted to display text by DateUtil.
            holder.tv_date.setText(DateUtil.convertRMillitoDate(recharge.getDate()));
            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(mContext, InvoiceSuccessActivity.class);
                intent.putExtra("recharge", recharge);
                intent.putExtra("isFromHistory", isTrans);
                // mContext is the host activity from getActivity, so the cast below sets that
                // activity's transition.
                startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            });
        }

        @Override
        public int getItemCount() {
            return recharges.size();
        }

        class OrderHolder extends RecyclerView.ViewHolder {
            private final TextView tv_operator, tv_mobile, tv_amount, tv_date;

            OrderHolder(View itemView) {
                super(itemView);
                tv_operator = itemView.findViewById(R.id.tv_operator);
                // Operator and amount are shown in the semibold face; mobile number and date use
                // the regular one.
                tv_operator.setTypeface(msemibold);
                tv_mobile = itemView.findViewById(R.id.tv_mobile);
                tv_mobile.setTypeface(mRegular);
                tv_amount = itemView.findViewById(R.id.tv_amount);
                tv_amount.setTypeface(msemibold);
                tv_date = itemView.findViewById(R.id.tv_date);
                tv_date.setTypeface(mRegular);
            }
        }
    }
}
