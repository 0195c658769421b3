/*
 * Binds a list of ProductData orders into expandable rows that show the product, order and draw
 * dates, ticket price, ticket count, total cost and winning number, with a five-column grid built
 * for each row by GridAdapter. A winning number counts as present only when it is non-null,
 * non-empty and not "-". When it is present, the row is dimmed to half opacity if the item's win
 * flag is false. The congratulation text shows only if the winning number, cut to an integer,
 * matches one of the item's comma-separated tickets. Each bind starts the row collapsed and
 * attaches a drag-forwarding touch listener to the inner grid, at most once per holder.
 * updatedItems swaps the list reference and nothing more, so the caller has to notify the adapter
 * afterwards.
 */
package com.mellevik.org.luxdraws;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mellevik.org.R;
import com.mellevik.org.utils.DateUtil;
import com.mellevik.org.utils.Util;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Lxd_mainPageAdapter extends RecyclerView.Adapter<Lxd_mainPageAdapter.ChannelHolder> {

    private Context context;
    private List<ProductData> lists;
    /**
     * The typefaces are loaded once in the constructor and reused on every bind instead of being
     * looked up for each row.
     */
    private Typeface mRegular, msemibold, mmedium;

    /**
     * The list reference is stored as given, so later changes the caller makes to that list show
     * up here once the adapter is notified.
     */
    public Lxd_mainPageAdapter(Context context, ArrayList<ProductData> lists) {
        this.context = context;
        this.lists = lists;
        msemibold = Util.getSemiBold(context);
        mRegular = Util.getRegular(context);
        mmedium = Util.getMedium(context);
    }

    @Override
    public ChannelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View itemView = LayoutInflater.from(
                parent.getContext()).inflate(R.layout.newluxdraw_items, parent, false);
        return new ChannelHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ChannelHolder holder, final int position) {
        try {
            // The whole bind runs inside one try, so an exception part way through is only printed
            // and leaves the later views of this recycled row holding values from an earlier item.
            final ProductData model = lists.get(position);
            DateUtil.getYyyyMM(model.getOrder_data());
            holder.tv_draw_title.setTypeface(mRegular);
            holder.tv_pname.setTypeface(msemibold);
            holder.order_date.setTypeface(msemibold);
            holder.tvdraw_duration.setTypeface(msemibold);
            holder.tv_pname.setText(model.getProduct_name() + " " + model.getProduct_modal());
            holder.order_date.setText(": " + DateUtil.getpsigenNotifDateString(model.getOrder_data()));
            holder.draw_date.setText(": " + DateUtil.getpsigenNotifDateString(model.getDraw_date()));
            // The currency symbol and the price are joined with a space, e.g. "$ 5.0" for a symbol
            // of "$" and a double price of 5.
            holder.tv_tckt_cost.setText(model.getCurrency_symbol() + " " + model.getTicket_price());
            holder.tv_tckt_cost.setTypeface(msemibold);
            holder.tv_win_no.setTypeface(mRegular);
            if (model.getWinning_number() != null && !model.getWinning_number().equalsIgnoreCase("") && !model.getWinning_number().equalsIgnoreCase("-")) {

                // The value is parsed as a double and then truncated, so "37.0" and "37.9" both
                // show as 37. Non-numeric text shows as "-".
                try {
                    double winnumber = (Double.parseDouble(model.getWinning_number()));
                    int win_num = (int) winnumber;
                    holder.tv_win_no.setText(win_num + "");
                } catch (NumberFormatException e) {
                    holder.tv_win_no.setText("-");
                }
            } else {
                holder.tv_win_no.setText("-");
            }

            // Both branches set alpha explicitly so that a dimmed value from a recycled row does
            // not carry over. A present winning number with winFlag false gives 0.5, and every
            // other case gives 1.0.
            if (model.getWinning_number() != null && !model.getWinning_number().equalsIgnoreCase("") && !model.getWinning_number().equalsIgnoreCase("-")) {

                if (!model.isWinFlag()) {
                    holder.layout.setAlpha((float) 0.5);
                } else {
                    holder.layout.setAlpha((float) 1.0);
                }
            } else {
                holder.layout.setAlpha((float) 1.0);
            }

            // Counts of zero or less display as 0, and positive counts are cast to int for
            // display.
            int no_of_ticket = 0;
            if (model.getNo_of_tickets() > 0) {
                no_of_ticket = (int) model.getNo_of_tickets();
            }


            holder.tv_s_amount.setText(no_of_ticket + "");
            holder.tv_s_amount.setTypeface(msemibold);
            // The total uses the raw count, not the clamped one, and prints through double's
            // default formatting, so 3 tickets at 10 show "30.0".
            double order_total_price = model.getNo_of_tickets() * model.getTicket_price();

            holder.tv_totalPrice.setText(model.getCurrency_symbol() + " " + order_total_price);
            holder.tv_totalPrice.setTypeface(msemibold);

            holder.tvdraw_duration.setText(": " + DateUtil.getLuxdrawNotifDateString(model.getStart_Date()) + " - " + DateUtil.getLuxdrawNotifDateString(model.getEnd_Date()));
            // The draw_number resource acts as a format pattern for the draw number, and the
            // result is parsed as HTML so that markup in the resource renders styled.
            String rb = String.format(context.getResources().getString(R.string.draw_number), model.getDraw_Number());
            holder.tv_draw_no.setText(Html.fromHtml(rb));
            holder.tv_draw_no.setTypeface(mRegular);

            holder.tv_tickets.setTypeface(mRegular);
            holder.tv_win_number.setTypeface(mRegular);
            holder.tv_duration.setTypeface(mRegular);
            holder.tv_orderdate.setTypeface(mRegular);
            holder.tv_lux_tckts.setTypeface(mRegular);
            holder.tv_sold.setTypeface(mRegular);
            holder.tv_totalprice.setTypeface(mRegular);
            // Splitting on commas with optional whitespace around them turns "12, 7 ,30" into
            // ["12","7","30"]. A null ticket string gives an empty list, so containsWinning then
            // returns false.
            List<String> mysell_array = model.getMy_tickets() == null ? new ArrayList<String>() : Arrays.asList(model.getMy_tickets().split("\\s*,\\s*"));
            // This if has no braces, so the first else belongs to the inner containsWinning test
            // and the second else to this presence test.
            if (model.getWinning_number() != null && !model.getWinning_number().equalsIgnoreCase("") && !model.getWinning_number().equalsIgnoreCase("-"))
                if (containsWinning(mysell_array, model.getWinning_number())) {
                    holder.tv_congrats.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_congrats.setVisibility(View.GONE);
                }
            else {
                holder.tv_congrats.setVisibility(View.GONE);
            }
            if (model != null) {
                // A new five-column vertical layout manager and GridAdapter are created on every
                // bind, so the grid always reflects the current model.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 5, RecyclerView.VERTICAL, false);
                holder.recycler_grid.setLayoutManager(gridLayoutManager);
                holder.recycler_grid.setAdapter(new GridAdapter(context, model));

                // Keep the parent from stealing drag gestures so the inner grid can scroll
                RecyclerView.OnItemTouchListener scrollTouchListener = new RecyclerView.OnItemTouchListener() {
                    // Returning false lets the grid keep handling the event. On a move it only
                    // asks the grid's parent not to intercept, so drags scroll the grid and not
                    // the outer list.
                    @Override
                    public boolean onInterceptTouchEvent(final RecyclerView view, MotionEvent e) {
                        int action = e.getAction();
                        if (action == MotionEvent.ACTION_MOVE) {
                            view.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        return false;
                    }

                    @Override
                    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

                    }

                    @Override
                    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

                    }
                };
                // The listener is added only on a holder's first bind. Later binds build one that
                // is dropped, which keeps recycled holders from stacking duplicate listeners.
                if (holder.scrollTouchListener == null) {
                    holder.scrollTouchListener = scrollTouchListener;
                    holder.recycler_grid.addOnItemTouchListener(scrollTouchListener);
                }

            }


            // The image is loaded as a 200x200 bitmap with both the disk and memory caches
            // skipped, so it is fetched again on every bind. logo_name50 is shown if the load
            // fails.
            GlideApp.with(context)
                    .asBitmap()
                    .load(model.getProduct_Image())
                    .override(200, 200)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .error(R.drawable.logo_name50)
                    .into(holder.roundedImageView);


            // The expanded state lives only in the button's selected flag on the recycled view,
            // not per item. Each bind starts the row collapsed.
            holder.btn_expand.setSelected(false);
            holder.ly_details.setVisibility(View.GONE);
            // The button's selected flag and the details visibility are flipped together, so the
            // flag always records whether the details are open.
            holder.btn_expand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    if (holder.btn_expand.isSelected()) {
                        holder.btn_expand.setSelected(false);
                        holder.ly_details.setVisibility(View.GONE);

                    } else {
                        holder.btn_expand.setSelected(true);
                        holder.ly_details.setVisibility(View.VISIBLE);

                    }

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
     * The winning value is parsed as a double, truncated, and compared as text, so "37.0" matches
     * ticket "37" but a ticket "037" does not. Unparseable input returns false.
     */
    private static boolean containsWinning(List<String> tickets, String winning) {
        try {
            return tickets.contains((int) Double.parseDouble(winning) + "");
        } catch (NumberFormatException e) {
            return false;
        }
    }


    /**
     * Only the reference is swapped. Call a notify method afterwards or the visible rows and the
     * item count may disagree with the new list.
     */
    public void updatedItems(ArrayList<ProductData> objects) {
        this.lists = objects;
    }

    /**
     * All views are looked up once per inflated row. scrollTouchListener stays null until the
     * first bind attaches one.
     */
    public class ChannelHolder extends RecyclerView.ViewHolder {
        public TextView tv_draw_no, tv_pname, tvdraw_duration, order_date, draw_date, tv_totalPrice, tv_win_no, tv_tckt_cost, tv_congrats, tv_draw_title, tv_s_amount;
        private LinearLayout ly_details, layout;
        RecyclerView recycler_grid;
        RecyclerView.OnItemTouchListener scrollTouchListener;
        Button btn_expand;
        ImageView roundedImageView;
        /**
         * These label views only receive typefaces during binding and keep their text from the
         * layout.
         */
        public TextView tv_tickets, tv_win_number, tv_duration, tv_orderdate, tv_lux_tckts, tv_sold, tv_totalprice;

        private ChannelHolder(View view) {
            super(view);
            tv_pname = (TextView) view.findViewById(R.id.tv_pname);
            recycler_grid = (RecyclerView) view.findViewById(R.id.recycler_grid);
            order_date = (TextView) view.findViewById(R.id.order_date);
            draw_date = (TextView) view.findViewById(R.id.draw_date);
            tv_tckt_cost = (TextView) view.findViewById(R.id.tv_tckt_cost);
            tv_s_amount = (TextView) view.findViewById(R.id.tv_s_amount);
            tv_win_no = (TextView) view.findViewById(R.id.tv_win_no);
            tv_totalPrice = (TextView) view.findViewById(R.id.tv_totalPrice);
            tv_congrats = (TextView) view.findViewById(R.id.tv_congrats);
            btn_expand = (Button) view.findViewById(R.id.btn_expand);
            ly_details = (LinearLayout) view.findViewById(R.id.ly_details);
            tv_draw_no = (TextView) view.findViewById(R.id.tv_draw_no);
            tvdraw_duration = (TextView) view.findViewById(R.id.tvdraw_duration);
            tv_draw_title = (TextView) view.findViewById(R.id.tv_draw_title);
            layout = (LinearLayout) view.findViewById(R.id.layout);

            roundedImageView = (ImageView) view.findViewById(R.id.roundedImageView);
            tv_tickets = (TextView) view.findViewById(R.id.tv_tickets);
            tv_win_number = (TextView) view.findViewById(R.id.tv_win_number);
            tv_duration = (TextView) view.findViewById(R.id.tv_duration);
            tv_orderdate = (TextView) view.findViewById(R.id.tv_orderdate);
            tv_lux_tckts = (TextView) view.findViewById(R.id.tv_lux_tckts);
            tv_sold = (TextView) view.findViewById(R.id.tv_sold);
            tv_totalprice = (TextView) view.findViewById(R.id.tv_totalprice);


        }
    }
}
