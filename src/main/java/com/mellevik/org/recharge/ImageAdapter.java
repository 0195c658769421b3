/*
 * Shows a list of names in a RecyclerView and hands the tapped one back to the hosting activity as
 * its result. Each row shows the entry at the same index of countryList. On tap, that name and,
 * when the code list is non-empty, the code at the same index go into an Intent. That Intent is
 * set as RESULT_OK, and then the activity finishes.
 */
package com.mellevik.org.recharge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellevik.org.R;
import com.mellevik.org.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

    private Context mContext;
    private List<String> countryList;
    private List<String> countryCodeList;
    /**
     * Static, so these fonts are shared by every adapter instance and hold whatever was loaded
     * last.
     */
    private static Typeface msemibold, mRegular;

    public ImageAdapter(Context mContext, ArrayList<String> countryList, ArrayList<String> countryCodeList) {
        this.mContext = mContext;
        this.countryList = countryList;
        this.countryCodeList = countryCodeList;
    }

    @Override
    public ImageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_operators, parent, false);
        // Loaded before the ViewHolder is built because its constructor reads mRegular.
        msemibold = Util.getSemiBold(mContext);
        mRegular = Util.getRegular(mContext);
        return new ImageAdapter.ViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(final ImageAdapter.ViewHolder holder, final int position) {
        try {
            String mRecord = countryList.get(position);
            holder.mTextView.setText(mRecord);

            // Returns the selected name (and code, if available) to the calling activity
            holder.ll_main.setOnClickListener(v -> {
                try {
                    // Reads the position at click time rather than the bound position, so a row
                    // that moved after binding still returns its current entry.
                    int pos = holder.getAdapterPosition();

                    Intent intent = new Intent();
                    intent.putExtra("stringName", countryList.get(pos));
                    // With a null or empty code list, only the name is returned. Otherwise the
                    // code list must be at least as long as countryList, or get(pos) throws and
                    // the catch below swallows it with no result set.
                    if (countryCodeList != null && countryCodeList.size() > 0) {
                        intent.putExtra("stringCode", countryCodeList.get(pos));
                    }
                    ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
                    ((Activity) mContext).finish();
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
        // Row count comes from countryList alone; countryCodeList is not checked.
        return countryList.size();
    }

    // Provide a direct reference to each of the views within a data item
    // Used to cache the views within the item layout for fast access
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private LinearLayout ll_main;
        private TextView mTextView;

        // We also create a constructor that accepts the entire item row
        // and does the view lookups to find each subview
        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_logo);
            mTextView = (TextView) itemView.findViewById(R.id.tv_name);
            mTextView.setTypeface(mRegular);
            ll_main = (LinearLayout) itemView.findViewById(R.id.ll_main);
        }

    }
}
