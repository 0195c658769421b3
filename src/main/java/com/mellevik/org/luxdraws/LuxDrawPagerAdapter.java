/*
 * Builds one page per LuxdrawItem for a ViewPager: each page shows the ticket counts, unit and
 * total price, the draw dates, a main product image with a thumbnail strip, and a ticket-quantity
 * stepper. The chosen quantity lives in the tv_items text of each page, and the increase, reduce
 * and buy handlers re-read it before acting, because the count field is shared by every page. Each
 * change is also written into the item with setNo_of_Tickets, which calculateTotalPrice and the
 * cart screen read. Buy starts LuxDrawCartEvaluation for result code 111, which the host Activity
 * handles.
 */
package com.mellevik.org.luxdraws;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.mellevik.org.R;
import com.mellevik.org.interfaces.ItemSelectorCallBack;
import com.mellevik.org.utils.DateUtil;
import com.mellevik.org.utils.Util;

import java.util.ArrayList;

class LuxDrawPagerAdapter extends PagerAdapter {

    private Context mContext;
    private Typeface msemibold, mRegular, mmedium;
    ArrayList<LuxdrawItem> pagerList;
    /**
     * Shared by every instantiated page, so it only holds the last value any page read; handlers
     * overwrite it from their own tv_items before use.
     */
    int count;


    /**
     * The list is kept by reference, not copied, and the three typefaces are loaded once here
     * rather than per page.
     */
    public LuxDrawPagerAdapter(Context context, ArrayList<LuxdrawItem> pageritems) {
        this.mContext = context;
        this.pagerList = pageritems;
        this.msemibold = Util.getSemiBold(mContext);
        this.mRegular = Util.getRegular(mContext);
        this.mmedium = Util.getMedium(mContext);
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated with attachToRoot false and added to the collection by hand just before
        // returning, so the returned view is both the page and the key that isViewFromObject
        // compares.
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.viewpager_page, collection, false);

        LuxdrawItem pagerItem = pagerList.get(position);

        ImageView imageView = layout.findViewById(R.id.image);

        final TextView tv_tckt_cost = layout.findViewById(R.id.tv_tckt_cost);
        final TextView tv_sold_amount = layout.findViewById(R.id.tv_sold_amount);
        final TextView tv_available = layout.findViewById(R.id.tv_available);
        final TextView tv_unitprice = layout.findViewById(R.id.tv_unitprice);
        final TextView tv_items = layout.findViewById(R.id.tv_items);
        TextView tv_lxdraw_no = layout.findViewById(R.id.tv_lxdraw_no);
        final TextView tv_total_price = layout.findViewById(R.id.tv_total_price);
        Button tv_increase = layout.findViewById(R.id.tv_increase);
        Button tv_reduce = layout.findViewById(R.id.tv_reduce);
        Button btn_buy = layout.findViewById(R.id.btn_buy);
        btn_buy.setTypeface(mRegular);
        TextView tv_lux_drawdate = layout.findViewById(R.id.tv_lux_drawdate);
        TextView tv_model = layout.findViewById(R.id.tv_model);

        TextView tv_lux_tckts = layout.findViewById(R.id.tv_lux_tckts);
        TextView tv_sold = layout.findViewById(R.id.tv_sold);
        TextView tv_availabl = layout.findViewById(R.id.tv_availabl);
        TextView tv_price = layout.findViewById(R.id.tv_price);
        TextView tv_ntickets = layout.findViewById(R.id.tv_ntickets);
        TextView tv_total_p = layout.findViewById(R.id.tv_total_p);
        tv_total_p.setTypeface(mRegular);
        tv_ntickets.setTypeface(mRegular);
        tv_lux_drawdate.setTypeface(mRegular);
        tv_sold.setTypeface(mRegular);
        tv_model.setText(pagerItem.getName()+" "+pagerItem.getModel_name());
        tv_lxdraw_no.setTypeface(mRegular);
        tv_model.setTypeface(msemibold);
        tv_tckt_cost.setTypeface(msemibold);
        tv_sold_amount.setTypeface(msemibold);
        tv_available.setTypeface(msemibold);
        tv_unitprice.setTypeface(msemibold);
        tv_total_price.setTypeface(msemibold);
        final TextView tv_draw_bg = layout.findViewById(R.id.tv_draw_bg);
        tv_draw_bg.setTypeface(mRegular);
        tv_lux_tckts.setTypeface(mRegular);
        tv_availabl.setTypeface(mRegular);
        tv_price.setTypeface(mRegular);



        // A missing draw number shows the fixed draw_no string instead of the formatted HTML text.
        if (pagerItem.getDraw_number() != null) {
            tv_lxdraw_no.setText(Html.fromHtml(String.format(mContext.getResources().getString(R.string.draw_number), (pagerItem.getDraw_number()))));
        } else {
            tv_lxdraw_no.setText(mContext.getResources().getString(R.string.draw_no));
        }


        // The starting quantity comes from whatever the layout puts in tv_items, not from the
        // item; parseInt throws if that text is not a plain integer.
        count = Integer.parseInt(tv_items.getText().toString());

        // Totals are unboxed from Double, so they must be non-null; a value of zero leaves the
        // layout's default text in place.
        if (pagerItem.getTotal_tickets() > 0) {
            int totaltickets = pagerItem.getTotal_tickets().intValue();
            tv_tckt_cost.setText(totaltickets + "");
        }

        if (pagerItem.getSold_tickets() > 0) {
            int soldtickets = pagerItem.getSold_tickets().intValue();
            tv_sold_amount.setText(soldtickets + "");
        }
        // Remaining tickets, truncated to int: total 100.0 and sold 37.0 give 63, which caps the
        // increase button.
        final int available = (int) (pagerItem.getTotal_tickets() - pagerItem.getSold_tickets());

        tv_available.setText(available + "");


        double ticketprice = pagerItem.getTicket_price();
        // Initial total is unit price times the starting quantity, e.g. 2.5 × 3 = 7.5, formatted
        // by Util.formatDecimalValue; the unit price above is printed with Double's own toString.
        double nooftickets = Integer.parseInt(tv_items.getText().toString());

        double totalprice = ticketprice * nooftickets;

        tv_unitprice.setText(pagerItem.getCurrencyType() + " " + pagerItem.getTicket_price());
        tv_total_price.setText(pagerItem.getCurrencyType() + " " + Util.formatDecimalValue(totalprice));
        tv_lux_drawdate.setText(Html.fromHtml(String.format(mContext.getResources().getString(R.string.duration_draw), DateUtil.getLuxdrawNotifDateString(pagerItem.getStart_date()), DateUtil.getLuxdrawNotifDateString(pagerItem.getEnd_date()))));
        tv_draw_bg.setText(Html.fromHtml(String.format(mContext.getResources().getString(R.string.draw_date), DateUtil.getLuxDrawDrawDate(pagerItem.getDraw_date()))));

        // Buy is enabled only for a positive quantity; the same rule is reapplied after every
        // step.
        if (count > 0) {
            btn_buy.setEnabled(true);
            btn_buy.setBackgroundResource(R.drawable.blue_drawable);
        } else {
            btn_buy.setEnabled(false);
            btn_buy.setBackgroundResource(R.drawable.item_n_available);
        }


        tv_increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // count is shared by all pages; take this page's value first
                count = Integer.parseInt(tv_items.getText().toString());

                // Steps up only while below the remaining stock, so with available 63 a quantity
                // of 63 stays unchanged.
                if (count < available) {
                    ++count;
                    tv_items.setText(count + "");
                    // Must precede calculateTotalPrice, which reads the quantity from the item
                    // rather than from the text.
                    pagerItem.setNo_of_Tickets(count);
                    calculateTotalPrice(pagerItem,tv_total_price);

                    if (count > 0) {
                        btn_buy.setEnabled(true);
                        btn_buy.setBackgroundResource(R.drawable.blue_drawable);
                    } else {
                        btn_buy.setEnabled(false);
                        btn_buy.setBackgroundResource(R.drawable.item_n_available);
                    }
                }

            }
        });
        tv_reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                count = Integer.parseInt(tv_items.getText().toString());

                // Steps down only from a positive value, so the quantity never goes below zero.
                if (count > 0) {
                    count--;
                    tv_items.setText(count + "");
                    pagerItem.setNo_of_Tickets(count);
                    calculateTotalPrice(pagerItem,tv_total_price);

                    if (count > 0) {
                        btn_buy.setEnabled(true);
                        btn_buy.setBackgroundResource(R.drawable.blue_drawable);
                    } else {
                        btn_buy.setEnabled(false);
                        btn_buy.setBackgroundResource(R.drawable.item_n_available);
                    }

                }

            }
        });
        btn_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a positive quantity opens the cart; mContext is cast to Activity, so the
                // adapter must be built with an Activity context.
                count = Integer.parseInt(tv_items.getText().toString());
                if (count > 0){
                    pagerItem.setNo_of_Tickets(count);
                    Intent intent = new Intent(mContext, LuxDrawCartEvaluation.class);
                    intent.putExtra("sampleObject", pagerItem);
                    ((Activity) mContext).startActivityForResult(intent, 111);
                }
            }
        });


        // Horizontal thumbnail strip; picking a thumbnail loads its path into this page's main
        // image through the callback.
        RecyclerView imagesRecycler = (RecyclerView) layout.findViewById(R.id.recycler);
        imagesRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        imagesRecycler.setHasFixedSize(true);

        ArrayList<String> prodImages = pagerItem.getProd_Images();
        SelectedItemAdapter selectedItemAdapter = new SelectedItemAdapter(mContext, prodImages, new ItemSelectorCallBack() {
            @Override
            public void isItemSelected(String imagePath) {
                Glide.with(mContext).load(imagePath).into(imageView);
            }
        });
        imagesRecycler.setAdapter(selectedItemAdapter);

        // Shows the first product image at start, so each item needs a non-empty prod_images list
        // or get(0) throws.
        Glide.with(mContext).load(prodImages.get(0)).into(imageView);

        collection.addView(layout);

        return layout;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        // Removes the view that instantiateItem added, since the page object is that view.
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        return pagerList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Recomputes the total from the item's stored quantity, e.g. 4 tickets at 2.5 give 10.0, in
     * the same currency prefix and format as the initial total.
     */
    private void calculateTotalPrice(LuxdrawItem pagerItem,TextView tv_total_price){

        double ticketprice = pagerItem.getTicket_price();
        double nooftickets = pagerItem.getNo_of_Tickets();

        double totalprice = ticketprice * nooftickets;

        tv_total_price.setText(pagerItem.getCurrencyType() + " " + Util.formatDecimalValue(totalprice));
    }

}
