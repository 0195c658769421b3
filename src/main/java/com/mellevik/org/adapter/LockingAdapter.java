/*
 * Shows one row per lock-in period with its month count, level percentage and an estimated monthly
 * dollar figure. The figure is the period's monthly earnings multiplied by the package amount of
 * the TradingHistory passed in. Tapping a row hands that period to the hosting package screen.
 * updateItems replaces the list and the TradingHistory together, so the next bind recomputes every
 * figure against the matching package.
 */
package com.mellevik.org.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellevik.org.R;
import com.mellevik.org.model.Lockin_period;
import com.mellevik.org.model.TradingHistory;
import com.mellevik.org.psigen.PsigenPackageActivity;

import java.util.ArrayList;
import java.util.List;

public class LockingAdapter extends RecyclerView.Adapter<LockingAdapter.ViewHolder> {
    private List<Lockin_period> lock_in;
    private Context mContext;
    /**
     * Source of the package amount multiplied into each row's dollar figure; only updateItems
     * replaces it.
     */
    private TradingHistory tradingHistory;

    public LockingAdapter(Context context,ArrayList<Lockin_period> exampleList, TradingHistory tradingHistory) {
        mContext = context;
        lock_in = exampleList;
        this.tradingHistory=tradingHistory;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lockingperiod_list, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            Lockin_period currentItem = lock_in.get(position);
            holder.lck_period.setText(currentItem.getMonths() + " Months");
            holder.er_percen.setText(currentItem.getLevel0_percent() + " %");
            // The listener is attached before the number parsing below, so a row whose figure
            // fails to parse can still be tapped.
            holder.ly_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The package screen confirms and pays for the tapped period.
                    if (mContext instanceof PsigenPackageActivity) {
                        ((PsigenPackageActivity) mContext).confirm(currentItem);
                    }
                }
            });
            // Monthly earnings times package amount, e.g. "0.05" * "200" = 10.0. A null or
            // non-numeric string throws here; the row then shows no figure.
            double month=(Double.parseDouble(currentItem.getMonthly_earnings())*(Double.parseDouble(tradingHistory.getPackage_amount_usd())));
            // String concatenation uses the double's default form, so 10.0 shows as "$10.0" and
            // 12.345 as "$12.345", with no rounding.
            holder.tv_month.setText("$"+month);

        }catch (Exception e){
            // Clears the figure so a recycled row does not keep the amount from the item it showed
            // before.
            holder.tv_month.setText("");
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return lock_in.size();
    }

    public void updateItems(ArrayList<Lockin_period> currentLockinperiod, TradingHistory tradingHistory){
        this.lock_in = currentLockinperiod;
        this.tradingHistory=tradingHistory;
        // A full refresh, since the new list may differ in length and every figure depends on the
        // new package amount.
        this.notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView lck_period, er_percen,tv_month;
        private LinearLayout ly_layout;

        public ViewHolder(View itemView) {
            super(itemView);
            lck_period = itemView.findViewById(R.id.lck_period);
            er_percen = itemView.findViewById(R.id.er_percen);
            tv_month =itemView.findViewById(R.id.tv_month);
            ly_layout = itemView.findViewById(R.id.ly_layout);

        }
    }
}
