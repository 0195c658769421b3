/*
 * Shows the user's ticket numbers for one draw's ProductData as a grid and marks the winning
 * number. The constructor splits the getMy_tickets string once into my_tickets. onBindViewHolder
 * then labels each cell and compares its text, ignoring case, with the winning number turned into
 * a string. The item count is the size of the split list.
 */
package com.mellevik.org.luxdraws;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellevik.org.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.ChannelHolder> {
    Context context;
    List<String> my_tickets;
    LayoutInflater inflter;
    ProductData data;
    public GridAdapter(Context applicationContext, ProductData data) {
        this.context = applicationContext;
        inflter = (LayoutInflater.from(applicationContext));
         this.data=data;
         // Splits on commas and trims surrounding spaces, so "3, 7 ,12" gives "3","7","12". An
         // empty string yields one empty entry, a missing list none. The list is fixed-size.
         my_tickets = data.getMy_tickets() == null ? Collections.<String>emptyList() : Arrays.asList(data.getMy_tickets().split("\\s*,\\s*"));

    }

    @Override
    public ChannelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lxdr_mainpageitem, parent, false);
        return new ChannelHolder(view);
    }

    @Override
    public void onBindViewHolder(ChannelHolder holder, int position) {
        try {
            // The position indexes straight into the split list; any exception while binding is
            // only printed.
            String ticket_no      = my_tickets.get(position);
            holder.tv_lux_tckts.setText(ticket_no);
            // The +"" turns the winning number into text, so ticket "12" matches a winning value
            // of 12; a null winner becomes "null" and matches no ticket.
            if(ticket_no.equalsIgnoreCase(data.getWinning_number()+"")){
                holder.tv_lux_tckts.setBackgroundResource(R.drawable.drawable_red);
            }else {
                holder.tv_lux_tckts.setBackgroundResource(R.drawable.item_available);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return my_tickets.size();
    }

    public class ChannelHolder extends RecyclerView.ViewHolder {
        public TextView tv_lux_tckts;

        private ChannelHolder(View view) {
            super(view);
            tv_lux_tckts = (TextView) view.findViewById(R.id.tv_lux_tckts);
        }
    }
}
