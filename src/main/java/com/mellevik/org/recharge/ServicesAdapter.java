/*
 * Lists services in a RecyclerView, with a logo for each row when the adapter is built with isLogo
 * set. When the user taps a row, the Services item at that row is returned to the hosting activity
 * as the "operator" result extra, and that activity is finished. The typefaces are static and
 * shared by all instances; they are loaded in onCreateViewHolder just before each ViewHolder is
 * built, because the ViewHolder constructor reads mRegular.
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

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mellevik.org.R;
import com.mellevik.org.model.Services;
import com.mellevik.org.utils.Util;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideApp;

import java.util.ArrayList;
import java.util.List;

public class ServicesAdapter extends RecyclerView.Adapter<ServicesAdapter.ViewHolder>
{
    private List<Services> servicesList;
    /**
     * These are static fields, so every adapter instance shares them, and each call to
     * onCreateViewHolder reloads them.
     */
    private  static Typeface mRegular,msemibold;
    private Context mContext;
    private boolean isLogo;

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        private TextView mTextView;
        private LinearLayout ll_main;
        private ImageView iv_logo;

        public ViewHolder(View v)
        {
            super(v);
            mTextView = v.findViewById(R.id.tv_name);
            // mRegular must already be loaded here; onCreateViewHolder sets it before calling this
            // constructor.
            mTextView.setTypeface(mRegular);
            ll_main = v.findViewById(R.id.ll_main);
            iv_logo=v.findViewById(R.id.iv_logo);
        }
    }

    /**
     * The context must be an Activity, because the click handler casts it to set the result and
     * finish.
     */
    public ServicesAdapter(Context context, boolean isLogo, ArrayList<Services> servicesList)
    {
        mContext = context;
        this.isLogo  =isLogo;
        this.servicesList = servicesList;
    }

    @Override
    public ServicesAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_operators, parent, false);
        msemibold = Util.getSemiBold(mContext);
        mRegular = Util.getRegular(mContext);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position)
    {
        try
        {
            final Services services = servicesList.get(position);
            holder.mTextView.setText(services.getServiceName());
            try{
                // When isLogo is false, the logo view keeps the visibility it has in the inflated
                // layout.
                if(isLogo)
                {
                    holder.iv_logo.setVisibility(View.VISIBLE);
                    // Glide loads the logo as a 200x200 bitmap with disk and memory caching both
                    // off, so it is fetched again on every bind, and shows image_error if the load
                    // fails.
                    String url = services.getImageUrl();
                    // Load the service logo with Glide
                    GlideApp.with(mContext).asBitmap().load(url).override(200,200).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                            .error(R.drawable.image_error).into(holder.iv_logo);

                }
            }catch(Exception e){
                e.printStackTrace();
            }



            // To handle on item clicks
            holder.ll_main.setOnClickListener(v -> {
                try
                {
                    // The position is read again at click time instead of using the bound
                    // position, which can be out of date if items move.
                    int position1 = holder.getAdapterPosition();
                    Intent intent = new Intent();
                    intent.putExtra("operator", servicesList.get(position1));
                    ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
                    ((Activity) mContext).finish();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            });
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return servicesList.size();
    }
}
