/*
 * Lets the user pick ticket numbers for one draw item from a numbered grid and passes the picks to
 * the next checkout step. onCreateView reads the LuxdrawItem from the "object" argument and sizes
 * the grid from its total tickets; init then wires the views. Grid taps toggle numbers in
 * selectedItems, and invalidateItemAdapter refreshes the horizontal list of picks, switches
 * between the info and entries panels, and sets the proceed button. Proceed is enabled only when
 * exactly getNo_of_Tickets numbers are picked; onClick then stores them on the item and asks the
 * host LuxDrawCartEvaluation to show step 1.
 */
package com.mellevik.org.luxdraws;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellevik.org.R;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideApp;

import java.util.ArrayList;

public class AddEntryFragment extends Fragment implements View.OnClickListener, ExtrasKey {
    private View rootview = null;
    private boolean isTablet;
    private Typeface mRegular;
    private Typeface mmedium;
    private Typeface msemibold;
    boolean isLoaded;
    Context mContext;
    /**
     * Number of grid cells, copied from the item's total tickets in onCreateView;
     * CustomAdapter.getCount returns it.
     */
    int available;
    /**
     * Must arrive as the "object" argument, because onCreateView and init read it with no null
     * check.
     */
    LuxdrawItem selectedlxDrawItem;
    /**
     * Picked ticket numbers as 1-based strings, e.g. "5" for grid position 4; the same list is
     * shared with the picks adapter and with CustomAdapter's highlight check.
     */
    ArrayList<String> selectedItems = new ArrayList<>();
    Button btn_proceed;
    RecyclerView recycler;
    Lxdraw_TokenAdapter lxdraw_ItemAdapter;
    LinearLayout ly_entries,ly_entryinfo;

    public static AddEntryFragment newInstance() {
        return new AddEntryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Util.showLog("onCreateView");
        rootview = inflater.inflate(R.layout.luxdraw_entry, container, false);
        mContext = getActivity();
        isLoaded = true;
        // Must run before the next line, since both it and init read selectedlxDrawItem.
        getExtras();

        available=selectedlxDrawItem.getTotal_tickets().intValue();
        Util.setLocale(mContext);
        this.msemibold = Util.getSemiBold(mContext);
        this.mRegular = Util.getRegular(mContext);
        this.mmedium = Util.getMedium(mContext);
        // Runs after the typefaces are loaded because init applies them to every label.
        init();
        return rootview;
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.proceed:
                    // Acts only when at least one number is picked; the button itself stays
                    // disabled until the count equals getNo_of_Tickets.
                    if (selectedItems != null && selectedItems.size() > 0) {
                        // Attaches the picks to the item, then has the host build the step-1
                        // fragment (order summary) carrying it and swap it in; this requires the
                        // host activity to be a LuxDrawCartEvaluation.
                        selectedlxDrawItem.setSelectedItems(selectedItems);
                        ((LuxDrawCartEvaluation)mContext).replaceFragment(((LuxDrawCartEvaluation)mContext).selectTabs(1,selectedlxDrawItem));
                    }
                    break;
            }
        } catch (Exception e) {
            // Any exception here, including a ClassCastException from a different host activity,
            // is only printed.
            e.printStackTrace();
        }

    }
    private void getExtras() {
        try {
            Bundle extras = getArguments();
            // A missing bundle or key leaves selectedlxDrawItem null.
            if (extras != null && extras.containsKey("object")) {
                selectedlxDrawItem = (LuxdrawItem) extras.getSerializable("object");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void init() {
        isTablet = Util.isTablet(mContext);
        TextView tvTicket_cost = rootview.findViewById(R.id.tv_tckt_cost);
        TextView tv_count_tckts = rootview.findViewById(R.id.tv_count_tckt);
        TextView tv_value = rootview.findViewById(R.id.tv_valuec);
        TextView tv_n_tckts = rootview.findViewById(R.id.tv_n_tckts);
        TextView tv_lux_tckts = rootview.findViewById(R.id.tv_lux_tckts);
        TextView tv_entry = rootview.findViewById(R.id.tv_entries);
        TextView tv_info = rootview.findViewById(R.id.tv_info);
        TextView tv_tvalue = rootview.findViewById(R.id.tv_tvalue);
        ly_entries = rootview.findViewById(R.id.ly_entries);
        ly_entryinfo = rootview.findViewById(R.id.ly_entryinfo);
        GridView grid_View = (GridView) rootview.findViewById(R.id.grid_View);
        recycler = (RecyclerView) rootview.findViewById(R.id.recyclerView);
        ImageView image = (ImageView) rootview.findViewById(R.id.image);
        btn_proceed = rootview.findViewById(R.id.proceed);
        btn_proceed.setTypeface(mRegular);
        btn_proceed.setOnClickListener(this);
        // Proceed starts disabled, with the unavailable background, until enough numbers are
        // picked.
        btn_proceed.setEnabled(false);
        btn_proceed.setBackgroundResource(R.drawable.item_n_available);
        tvTicket_cost.setTypeface(msemibold);
        tv_count_tckts.setTypeface(msemibold);
        tv_value.setTypeface(msemibold);
        tv_tvalue.setTypeface(mRegular);
        tv_n_tckts.setTypeface(mRegular);
        tv_lux_tckts.setTypeface(mRegular);
        tv_info.setTypeface(mRegular);
        tv_entry.setTypeface(mRegular);
        // Loads the first product image scaled to 300x300 and falls back to the logo on a load
        // error; the item needs at least one image, or get(0) throws.
        GlideApp.with(mContext)
                .asBitmap()
                .load(selectedlxDrawItem.getProd_Images().get(0))
                .override(300, 300)
                .error(R.drawable.logo_name50)
                .into(image);

        // Picks are shown as a horizontal strip.
        LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL,false);
        recycler.setLayoutManager(manager);
        recycler.setHasFixedSize(true);
        // Sets the initial panels and button; with no picks yet it shows ly_entryinfo and hides
        // ly_entries.
        invalidateItemAdapter();
        grid_View.setAdapter(new CustomAdapter(mContext));
        grid_View.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Grid positions are 0-based and ticket numbers 1-based, so tapping position 4
                // handles "5".
                int pos=position+1;
                // Numbers already listed in getSTicketsNumber are taken, and taps on them do
                // nothing.
                if (!selectedlxDrawItem.getSTicketsNumber().contains(pos+"")){
                    // Toggle: add when not yet picked and still below the limit, otherwise remove.
                    // With a limit of 3 and 3 picked, tapping a new number calls remove, which
                    // finds nothing, so the picks stay unchanged.
                    if(!selectedItems.contains(pos+"") && selectedItems.size()<selectedlxDrawItem.getNo_of_Tickets()) {
                        selectedItems.add(pos+"");
                    }else {
                        selectedItems.remove(pos+"");
                    }
                    // Redraws the cells so the highlights match the new picks, then refreshes the
                    // strip and the button.
                    grid_View.invalidateViews();
                    invalidateItemAdapter();
                }
            }
        });
        tvTicket_cost.setText(selectedlxDrawItem.getCurrencyType()+" "+selectedlxDrawItem.getTicket_price());
        // Total value is ticket count times price; e.g. 3 tickets at 2.5 pass 7.5 to
        // formatDecimalValue.
        tv_value.setText(selectedlxDrawItem.getCurrencyType()+" "+ Util.formatDecimalValue(selectedlxDrawItem.getNo_of_Tickets()*selectedlxDrawItem.getTicket_price()));
        tv_count_tckts.setText(""+selectedlxDrawItem.getNo_of_Tickets());
        // Covers a view rebuilt while this fragment instance still holds earlier picks: it
        // restores the button state and reattaches the picks adapter.
        if(selectedItems.size()>0){
            btn_proceed.setEnabled(selectedItems.size()==selectedlxDrawItem.getNo_of_Tickets());
            btn_proceed.setBackgroundResource(btn_proceed.isEnabled() ? R.drawable.blue_drawable : R.drawable.item_n_available);
            if (lxdraw_ItemAdapter==null){
                lxdraw_ItemAdapter=new Lxdraw_TokenAdapter(mContext,selectedItems);
            }
            recycler.setAdapter(lxdraw_ItemAdapter);
        }else {
            btn_proceed.setBackgroundResource(R.drawable.item_n_available);
            btn_proceed.setEnabled(false);
        }
    }
    private  void invalidateItemAdapter()
    {
        // The entries panel shows when any number is picked, the info panel otherwise.
        if(selectedItems.size()>0){
            ly_entryinfo.setVisibility(View.GONE);
            ly_entries.setVisibility(View.VISIBLE);
        }else {
            ly_entryinfo.setVisibility(View.VISIBLE);
            ly_entries.setVisibility(View.GONE);
        }
        if(selectedItems.size()>0) {

            // An existing adapter gets the same list reference and a full refresh; the first pick
            // creates the adapter and attaches it instead.
            if (lxdraw_ItemAdapter != null) {
                lxdraw_ItemAdapter.updatedItems(selectedItems);
                lxdraw_ItemAdapter.notifyDataSetChanged();
            }
            if (lxdraw_ItemAdapter == null) {
                lxdraw_ItemAdapter = new Lxdraw_TokenAdapter(mContext, selectedItems);
                recycler.setAdapter(lxdraw_ItemAdapter);
            }

            // Proceed is enabled only at exactly the required count, e.g. 2 of 3 picks keeps it
            // disabled.
            if (selectedItems.size()==selectedlxDrawItem.getNo_of_Tickets()){
                btn_proceed.setEnabled(true);
                btn_proceed.setBackgroundResource(R.drawable.blue_drawable);
            }else {
                btn_proceed.setEnabled(false);
                btn_proceed.setBackgroundResource(R.drawable.item_n_available);
            }
        }else {
            btn_proceed.setEnabled(false);
            btn_proceed.setBackgroundResource(R.drawable.item_n_available);
        }
    }
    /**
     * Grid adapter with available cells, each labelled with its 1-based number and coloured by
     * whether it is taken or picked.
     */
    public class CustomAdapter extends BaseAdapter {
        Context context;
        int logos[];
        LayoutInflater inflter;

        public CustomAdapter(Context applicationContext) {
            this.context = applicationContext;
            inflter = (LayoutInflater.from(applicationContext));
        }

        @Override
        public int getCount() {
            return available;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Inflates a fresh cell on every call and ignores the recycled view passed in.
            view = inflter.inflate(R.layout.luckydraw_item, null);
            TextView tv_lux_tckts = view.findViewById(R.id.tv_lux_tckts);
            int pos=i+1;
            tv_lux_tckts.setTypeface(msemibold);
            tv_lux_tckts.setText(pos+"");
            // Taken numbers get the unavailable background; the picked background is applied
            // afterwards, so it wins if both apply.
            if (selectedlxDrawItem.getSTicketsNumber().contains(pos+"")){
                tv_lux_tckts.setBackgroundResource(R.drawable.item_n_available);
            }
            if(selectedItems.contains(pos+"")){
             tv_lux_tckts.setBackgroundResource(R.drawable.selected_item);
            }

            return view;
        }
    }
}
