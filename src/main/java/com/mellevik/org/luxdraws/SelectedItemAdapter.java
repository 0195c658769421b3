/*
 * Shows a list of image addresses as a row of thumbnails with one item highlighted, starting with
 * the first. Tapping an item makes it the highlighted one, rebinds every row so the old highlight
 * clears, and passes that item's address to the ItemSelectorCallBack given to the constructor.
 */
package com.mellevik.org.luxdraws;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.mellevik.org.R;
import com.mellevik.org.interfaces.ItemSelectorCallBack;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideApp;

import java.util.ArrayList;
import java.util.List;

public class SelectedItemAdapter extends RecyclerView.Adapter<SelectedItemAdapter.ChannelHolder> {
    private Context context;
    /**
     * Kept by reference from the constructor, so the caller's later changes to the list show up on
     * the next rebind.
     */
    private List<String> lists;
    /**
     * Index of the highlighted row; starting at 0 highlights the first item before any tap, and on
     * an empty list nothing is highlighted.
     */
    int selectedPosition = 0;


     ItemSelectorCallBack callBackListener;
    public SelectedItemAdapter(Context context, ArrayList<String> lists, ItemSelectorCallBack callBackListener) {
        this.context = context;
        this.lists = lists;
        this.callBackListener = callBackListener;
    }

    @Override
    public SelectedItemAdapter.ChannelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item, parent, false);
        return new ChannelHolder(v);
    }

    @Override
    public void onBindViewHolder(SelectedItemAdapter.ChannelHolder holder, int position) {

        try {
            String s = lists.get(position);
            // Each address is decoded to a bitmap downsized to 200 by 200, with the logo drawable
            // shown if loading fails.
            GlideApp.with(context)
                    .asBitmap()
                    .load(s)
                    .override(200, 200)
                    .error(R.drawable.logo_name50)
                    .into(holder.image);

            // Both branches set a background because rows are recycled, and a reused row would
            // otherwise keep the previous row's highlight.
            if (selectedPosition==position) {
                holder.layout.setBackgroundResource(R.drawable.img_selector);
            } else {
                holder.layout.setBackgroundResource(R.drawable.img_unselect);
            }
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the position captured at bind time; notifyDataSetChanged then rebinds
                    // all rows so only the tapped one shows the selected background.
                    selectedPosition = position;
                    notifyDataSetChanged();

                    callBackListener.isItemSelected(s);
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

    public class ChannelHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        private LinearLayout layout;

        private ChannelHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            layout = (LinearLayout) itemView.findViewById(R.id.layout);
        }
    }
}
