/*
 * Shows a list of strings, each in a cell from lxdraw_selectedtoken. Every bind sets the cell's
 * text and the selected_item background. updatedItems replaces the list reference without
 * notifying, so callers must notify the adapter themselves.
 */
package com.mellevik.org.luxdraws;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellevik.org.R;

import java.util.ArrayList;
import java.util.List;

public class Lxdraw_TokenAdapter extends RecyclerView.Adapter<Lxdraw_TokenAdapter.ChannelHolder> {

    private Context context;
    private List<String> lists;

    public Lxdraw_TokenAdapter(Context context, ArrayList<String> lists) {
        this.context = context;
        this.lists = lists;

    }

    @Override
    public ChannelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(
                parent.getContext()).inflate(R.layout.lxdraw_selectedtoken, parent, false);
        return new ChannelHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ChannelHolder holder, final int position) {
        try{
            // A failed lookup or view access is caught and printed, and the row keeps whatever it
            // showed before.
            final String model = lists.get(position);

            holder.tv_lux_tckts.setText(model);
            // The background is applied on every bind, so every cell, recycled or new, is drawn as
            // selected.
            holder.tv_lux_tckts.setBackgroundResource(R.drawable.selected_item);

        }catch(Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        // The count comes from the current list reference, which may change through updatedItems.
        return lists.size();
    }


    public void updatedItems(ArrayList<String> objects){
        this.lists = objects;
    }

    public class ChannelHolder extends RecyclerView.ViewHolder {

        public TextView  tv_lux_tckts;
        private LinearLayout ll_smain;

        private ChannelHolder(View view) {
            super(view);

            tv_lux_tckts=(TextView)view.findViewById(R.id.tv_lux_tckts);

        }
    }
}
