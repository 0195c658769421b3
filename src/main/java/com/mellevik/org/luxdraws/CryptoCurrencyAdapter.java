/*
 * Lists payment currencies as radio rows showing type, formatted balance and logo, and reports a
 * tapped row to the owning PaymentFragment. The constructor stores that fragment both as the Glide
 * and preference context and as the PaymentInterfaceListener, so PaymentFragment must implement
 * that interface for the assignment to compile. selectedPosition tracks the checked row, and
 * onBindViewHolder sets each radio from it. A tap updates selectedPosition and calls
 * updatePaymentMode with that row's currency.
 */
package com.mellevik.org.luxdraws;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellevik.org.R;
import com.mellevik.org.interfaces.PaymentInterfaceListener;
import com.mellevik.org.utils.Util;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideApp;

import java.util.ArrayList;

public class CryptoCurrencyAdapter extends RecyclerView.Adapter<CryptoCurrencyAdapter.ChannelHolder> {
    private ArrayList<CryptoCurrency> lists;
    private PaymentFragment context;
    /**
     * Index of the checked row; it starts at 0, so the first currency shows as checked before any
     * tap.
     */
    int selectedPosition=0;
    ArrayList<String> keys;
    PaymentInterfaceListener interfaceListener;


    public CryptoCurrencyAdapter(PaymentFragment context , ArrayList<CryptoCurrency> lists) {
        this.context = context;
        this.lists = lists;
        interfaceListener=context;

    }

    @Override
    public ChannelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.currency_type, parent, false);
        return new ChannelHolder(view);
    }

    @Override
    public void onBindViewHolder(ChannelHolder holder, int position) {
        try {
            final CryptoCurrency currency = lists.get(position);
            holder.tv_type.setText(currency.getType());
            String Value = Util.formatDecimalValue(currency.getBalance());
            holder.tv_value.setText(Value);
            String path=currency.getCurrency_logo();
            // Logo paths are relative: the stored "coin_image_path" preference is prepended before
            // loading, and rows without a path skip the load.
            if (path != null && !TextUtils.isEmpty(path)) {
                 path = Util.getValuePreferences(context.getContext(), "coin_image_path") + path;
                 GlideApp.with(context)
                        .asBitmap()
                        .load(path)
                        .error(R.drawable.image_error)
                        .into(holder.image);
            }

            // On every bind the radio is set from selectedPosition, so after a full refresh only
            // one row shows as checked.
            if(selectedPosition == position) {
                holder.radio_btn.setChecked(true);
            } else {
                holder.radio_btn.setChecked(false);
            }

            holder.li_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the position captured at bind time, checks this row straight away and
                    // hands the row's currency to the listener.
                    selectedPosition = position;
                    holder.radio_btn.setChecked(true);
                    interfaceListener.updatePaymentMode(currency);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    /**
     * Replaces the list reference only; the caller must notify the adapter before the change
     * shows.
     */
    public void updatedItems(ArrayList<CryptoCurrency> lists) {
        this.lists = lists;
    }


    public class ChannelHolder extends RecyclerView.ViewHolder {
        public TextView tv_type;
        public TextView tv_value;
        ImageView image;
        RadioButton radio_btn;
        private LinearLayout li_layout;

        private ChannelHolder(View view) {
            super(view);
            tv_type = (TextView) view.findViewById(R.id.tv_type);
            image = (ImageView) view.findViewById(R.id.image);
            tv_value = (TextView) view.findViewById(R.id.tv_value);
            li_layout = (LinearLayout) view.findViewById(R.id.li_layout);
            radio_btn = (RadioButton) view.findViewById(R.id.radio_btn);
        }
    }

}
