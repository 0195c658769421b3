/*
 * Lets the user set up a home-screen widget. Layout choices are saved as shared preferences
 * through Util, and each wallet's enable flag is saved in the database through MellevikDbHelper. A
 * refresh is broadcast through NewAppWidget when the screen opens, when it closes and when the
 * balance mode changes. initView binds the views and restores saved choices, then displayAdapter
 * loads the wallets off the main thread and gives the first six rows to CurrencyAdapter; btn_more
 * later swaps in the full list. A row tap flips that wallet's flag and edits the comma-separated
 * widgetIds preference, and countEnabledWallets caps how many can be on.
 */
package com.mellevik.org.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellevik.org.R;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideApp;

import java.util.ArrayList;
import java.util.List;

public class SettingsWidgetActivity extends AppCompatActivity implements View.OnClickListener, ExtrasKey {

    private TextView tv_display, tv_change, tv_widgetbckgrnd, tv_dark, tv_light, tv_opaque, tv_transprent, tv_bal, tv_rates, btn_more;
    private Typeface mRegular;
    private RecyclerView rv_activeList;
    private PopupWindow popupWindow;
    private Context mContext;
    /**
     * Full wallet list read in displayAdapter. countEnabledWallets scans it and btn_more shows it,
     * so both see nothing until the background load has finished.
     */
    List<CurrencyType> totalList;
    /**
     * Tail of totalList past the sixth row. It is only set when there are more than six wallets,
     * and onClick uses it only to decide whether to swap lists.
     */
    private List<CurrencyType> moreList;
    private CurrencyAdapter adapter;
    private int totalSize;
    private LinearLayout ll_bal, ll_light, ll_dark;
    private ImageView iv_light, iv_dark;
    private TextView tv_widgetbackground;
    private SeekBar seekBar1;
    /**
     * Read once in initView; a row tap sets the "isWidget" preference to true when this was false
     * at that moment.
     */
    private boolean mWidget;
    private AppAlertDialog appAlertDialog;
    private MellevikDbHelper dbHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_settings);
        // Any exception during setup is only printed, so the screen can stay open with some views
        // unbound.
        try {
            mContext = this;
            mRegular = Util.getRegular(this);

            initView();

            // Refresh on opening so the widget matches the stored settings before anything is
            // changed.
            NewAppWidget.sendRefreshBroadcast(mContext);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            // Same refresh as the home button, so leaving by Back also pushes the latest choices
            // to the widget.
            NewAppWidget.sendRefreshBroadcast(mContext);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        try {
            mWidget = Util.getBooleanValuePreferences(mContext, "isWidget");
            appAlertDialog = new AppAlertDialog(mContext);
            dbHelper = MellevikDbHelper.getInstance(mContext);

            tv_display = (TextView) findViewById(R.id.tv_display);
            tv_display.setTypeface(mRegular);

            tv_change = (TextView) findViewById(R.id.tv_change);
            tv_change.setTypeface(mRegular);

            tv_widgetbckgrnd = (TextView) findViewById(R.id.tv_widgetbckgrnd);
            tv_widgetbckgrnd.setTypeface(mRegular);

            tv_dark = (TextView) findViewById(R.id.tv_dark);
            tv_dark.setTypeface(mRegular);
            tv_light = (TextView) findViewById(R.id.tv_light);
            tv_light.setTypeface(mRegular);


            tv_opaque = (TextView) findViewById(R.id.tv_opaque);
            tv_opaque.setTypeface(mRegular);
            tv_transprent = (TextView) findViewById(R.id.tv_transprent);
            tv_transprent.setTypeface(mRegular);
            tv_bal = (TextView) findViewById(R.id.tv_bal);
            tv_bal.setTypeface(mRegular);
            tv_rates = (TextView) findViewById(R.id.tv_rates);
            tv_rates.setTypeface(mRegular);

            rv_activeList = findViewById(R.id.rv_activeList);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
            rv_activeList.setLayoutManager(mLayoutManager);
            mLayoutManager.setSmoothScrollbarEnabled(true);

            ll_bal = (LinearLayout) findViewById(R.id.ll_bal);
            ll_bal.setOnClickListener(this);

            View ll_back = findViewById(R.id.ll_home);
            ll_back.setOnClickListener(this);

            TextView tv_title = (TextView) findViewById(R.id.tv_title);
            tv_title.setText(getString(R.string.widget_settings));
            tv_title.setTypeface(mRegular);

            ll_dark = (LinearLayout) findViewById(R.id.ll_dark);
            ll_dark.setOnClickListener(this);
            ll_light = (LinearLayout) findViewById(R.id.ll_light);
            ll_light.setOnClickListener(this);
            iv_dark = (ImageView) findViewById(R.id.iv_dark);
            iv_light = (ImageView) findViewById(R.id.iv_light);
            // Light is the default check mark; onResume moves it to dark when the stored flag is
            // 1.
            iv_light.setVisibility(View.VISIBLE);

            seekBar1 = (SeekBar) findViewById(R.id.seekBar1);

            btn_more = (TextView) findViewById(R.id.btn_more);
            btn_more.setTypeface(mRegular);

            btn_more.setOnClickListener(this);

            // A stored 0 means no value has been saved yet, since onProgressChanged never stores
            // 0, so the bar starts at full (100).
            int progress = Util.getIntValuePreferences(mContext, "widgetProgress");
            if (progress == 0) {
                seekBar1.setProgress(100);
            } else {
                seekBar1.setProgress(progress);
            }

            tv_widgetbackground = (TextView) findViewById(R.id.tv_widgetbackground);
            tv_widgetbackground.setTypeface(mRegular);

            // Mode 1 shows the balance label and mode 2 the "nothing" label; any other value keeps
            // the layout's default text.
            int type = Util.getIntValuePreferences(mContext, "isWidgetBal");
            if (type == 1) {
                tv_bal.setText(getString(R.string.bal));
            } else if (type == 2) {
                tv_bal.setText(getString(R.string.nothing));
            }

            seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                    // Stores 1 instead of 0 so that 0 stays the "never set" marker read in
                    // initView; a bar dragged to 0 reopens at 1.
                    if (i == 0) {
                        Util.saveIntValueInPrefrences(mContext, "widgetProgress", 1);
                    } else {
                        Util.saveIntValueInPrefrences(mContext, "widgetProgress", i);
                    }

                    // Maps progress to one of four colour buckets, e.g. 30 gives 2 and 80 gives 4;
                    // 75 lands in bucket 3 because that branch is tested first.
                    if (i >= 0 && i < 25) {
                        Util.saveIntValueInPrefrences(mContext, "widgetColor", 1);
                    } else if (i >= 25 && i < 50) {
                        Util.saveIntValueInPrefrences(mContext, "widgetColor", 2);

                    } else if (i >= 50 && i <= 75) {
                        Util.saveIntValueInPrefrences(mContext, "widgetColor", 3);

                    } else if (i >= 75 && i <= 100) {
                        Util.saveIntValueInPrefrences(mContext, "widgetColor", 4);

                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // Called last so that btn_more and rv_activeList, which it touches, are already bound.
            displayAdapter();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.ll_bal:
                    // The same row both opens and closes the balance-mode popup.
                    if (popupWindow != null && popupWindow.isShowing()) {
                        dismissPopup(popupWindow);
                    } else {
                        showDropdown();
                    }
                    break;
                case R.id.ll_home:
                    NewAppWidget.sendRefreshBroadcast(mContext);
                    finish();
                    // Slides this screen out to the right after finishing.
                    overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
                    break;
                case R.id.ll_dark:
                    iv_dark.setVisibility(View.VISIBLE);
                    iv_light.setVisibility(View.INVISIBLE);
                    // darkWidget is 1 for the dark style and 0 for light.
                    Util.saveIntValueInPrefrences(mContext, "darkWidget", 1);
                    break;
                case R.id.ll_light:
                    iv_dark.setVisibility(View.INVISIBLE);
                    iv_light.setVisibility(View.VISIBLE);
                    Util.saveIntValueInPrefrences(mContext, "darkWidget", 0);
                    break;
                case R.id.btn_more:
                    // Replaces the first six rows with the full list.
                    btn_more.setVisibility(View.GONE);
                    // moreList is only set when there are more than six wallets, so with six or
                    // fewer the list stays as it is; the button is hidden either way.
                    if (moreList != null && !moreList.isEmpty()) {
                        adapter.updateNewItems(totalList);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissPopup(PopupWindow popupWindow) {
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the database for each wallet in totalList, not just the rows on screen, so hidden
     * wallets count too. Returns 0 until totalList has loaded.
     */
    private int countEnabledWallets() {
        int count = 0;
        if (totalList != null) {
            for (CurrencyType wallet : totalList) {
                if (dbHelper.getWalletSelectedStatus(wallet.getWalletId()) == 1) {
                    count++;
                }
            }
        }
        return count;
    }

    private void showDropdown() {
        try {

            // Closes any earlier popup first so only one is shown and the old one isn't left open
            // without a reference.
            dismissPopup(popupWindow);

            LayoutInflater inflater = (LayoutInflater)
                    mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.item_view_dropdown, null);


            // Full screen width, height sized to the two options.
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setContentView(view);
            popupWindow.setAnimationStyle(R.style.Animation);
            popupWindow.setTouchable(true);
            // Together with setTouchable, a touch outside the window closes it.
            popupWindow.setOutsideTouchable(true);

            // Set the location of the window on the screen
            popupWindow.showAsDropDown(ll_bal, 0, 15);

            TextView tv_list = (TextView) view.findViewById(R.id.tv_list);
            tv_list.setTypeface(mRegular);
            TextView tv_fav = (TextView) view.findViewById(R.id.tv_fav);
            tv_fav.setTypeface(mRegular);

            // Each option closes the popup, updates the label, stores the mode (1 here, 2 for
            // tv_fav) and refreshes the widget at once.
            tv_list.setOnClickListener(view1 -> {
                try {
                    dismissPopup(popupWindow);
                    tv_bal.setText(getString(R.string.bal));
                    Util.saveIntValueInPrefrences(mContext, "isWidgetBal", 1);
                    NewAppWidget.sendRefreshBroadcast(mContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            tv_fav.setOnClickListener(view1 -> {
                try {
                    dismissPopup(popupWindow);
                    tv_bal.setText(getString(R.string.nothing));
                    Util.saveIntValueInPrefrences(mContext, "isWidgetBal", 2);
                    NewAppWidget.sendRefreshBroadcast(mContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies stored state each time the screen returns, after onCreate too, so changes
        // made elsewhere show up.
        int type = Util.getIntValuePreferences(mContext, "isWidgetBal");
        if (type == 1) {
            tv_bal.setText("Balance");
        } else if (type == 2) {
            tv_bal.setText("Nothing");
        }
        int dark = Util.getIntValuePreferences(mContext, "darkWidget");
        if (dark == 1) {
            iv_dark.setVisibility(View.VISIBLE);
            iv_light.setVisibility(View.INVISIBLE);
        } else if (dark == 2) {
            iv_dark.setVisibility(View.INVISIBLE);
            iv_light.setVisibility(View.VISIBLE);
        }
    }

    private void displayAdapter() {
        // The database read runs on a worker thread; views are only touched inside runOnUiThread.
        // A null or empty result leaves the list and adapter unset.
        new Thread(() -> {
            try {
                totalList = dbHelper.getWidgetCurrencyList(false);

                runOnUiThread(() -> {
                    try {
                        if (totalList != null && totalList.size() > 0) {
                            List<CurrencyType> list = new ArrayList<>();
                            totalSize = totalList.size();

                            try {
                                int count = 6;
                                if (totalSize > 6) {
                                    // Both are views backed by totalList, e.g. 10 wallets give
                                    // rows 0–5 on screen and a moreList of 4, with btn_more shown.
                                    list = totalList.subList(0, count);
                                    moreList = totalList.subList(count, totalSize);
                                    btn_more.setVisibility(View.VISIBLE);
                                } else {
                                    list = totalList;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            rv_activeList.setVisibility(View.VISIBLE);
                            // A fresh adapter is built on each load; btn_more later hands it
                            // totalList through updateNewItems.
                            adapter = new CurrencyAdapter(mContext, list);
                            rv_activeList.setAdapter(adapter);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * One row per wallet with an enable toggle. Each tap counts the enabled wallets over the whole
     * list, which limits how many can be switched on.
     */
    public class CurrencyAdapter extends RecyclerView.Adapter<SettingsWidgetActivity.ViewHolder> {

        private List<CurrencyType> currencyList;
        private Context mContext;

        public CurrencyAdapter(Context context, List<CurrencyType> walletModels) {
            this.currencyList = walletModels != null ? walletModels : new ArrayList<>();
            this.mContext = context;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.widget_item, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            try {
                CurrencyType walletModel = currencyList.get(position);
                walletModel.getName();
                String type = walletModel.getType();
                String image = walletModel.getcLogo();
                String walletId = walletModel.getWalletId();
                String fiatCurrency = Util.getValuePreferences(mContext, "fiat_currency");
                // Resets the icon first because a recycled holder still shows the previous row's
                // state.
                holder.chk_toggle.setImageResource(R.drawable.disable);

                if (type != null && !TextUtils.isEmpty(type)) {
                    // The label reads as type over the stored fiat currency, e.g. "BTC/USD".
                    holder.tv_currency_name.setText(type + "/" + fiatCurrency);
                }

                // The click handler below captures this status. notifyItemChanged rebinds the row
                // so the next tap sees the new value; without it a second tap would repeat the
                // same branch.
                int isWidget = dbHelper.getWalletSelectedStatus(walletId);
                if (isWidget == 1) {
                    holder.chk_toggle.setImageResource(R.drawable.enable);
                }

                String path = Util.getValuePreferences(mContext, "coin_image_path");
                // The logo URL is the stored base path followed by the wallet's logo name.
                String imagePath = path + image;

                holder.iv_currency_logo.setVisibility(View.VISIBLE);
                // Bypasses Glide's memory cache, so each bind loads the logo again instead of
                // reusing a copy held in memory.
                GlideApp.with(mContext)
                        .load(imagePath)
                        .skipMemoryCache(true)
                        .into(holder.iv_currency_logo);

                holder.ll_main.setOnClickListener(view -> {
                    try {
                        // Reads the position at tap time, because the position at bind time may be
                        // out of date.
                        int pos = holder.getAdapterPosition();
                        if (!mWidget) {
                            Util.saveBooleanValueInPrefrences(mContext, "isWidget", true);
                        }
                        if (isWidget == 1) {
                            // The preference list changes only if the database update succeeds, so
                            // the two stay in step.
                            boolean updated = dbHelper.updateCurrency("isWidget", "0", walletId);
                            if (updated) {
                                walletModel.setIsWidget(0);

                                holder.chk_toggle.setImageResource(R.drawable.disable);
                                String widgetIds = Util.getValuePreferences(mContext, "widgetIds");
                                String ids = "";
                                if (widgetIds != null && !TextUtils.isEmpty(widgetIds)) {
                                    // Removes this id from the list, e.g. "a,b,c" without b
                                    // becomes "a,c". A value with no comma is a single id and is
                                    // cleared.
                                    if (widgetIds.contains(",")) {
                                        ArrayList<String> finalList = Util.convertStringToList(widgetIds);
                                        if (finalList.contains(walletId)) {
                                            finalList.remove(walletId);
                                            if (finalList.size() > 0) {
                                                for (int i = 0, l = finalList.size(); i < l; i++) {
                                                    String newId = finalList.get(i);
                                                    if (i == 0) {
                                                        ids = newId;
                                                    } else {
                                                        ids = ids + "," + newId;
                                                    }
                                                }
                                                Util.saveValueInPrefrences(mContext, "widgetIds", ids);
                                            } else {
                                                Util.saveValueInPrefrences(mContext, "widgetIds", "");
                                            }
                                        }
                                    } else {
                                        Util.saveValueInPrefrences(mContext, "widgetIds", "");
                                    }
                                }

                                notifyItemChanged(pos, walletModel);
                            }
                        } else if (countEnabledWallets() > 5) {
                            appAlertDialog.show("You can select only 6");
                            return;
                        } else {
                            boolean updated = dbHelper.updateCurrency("isWidget", "1", walletId);
                            if (updated) {
                                walletModel.setIsWidget(1);
                                holder.chk_toggle.setImageResource(R.drawable.enable);

                                String widgetIds = Util.getValuePreferences(mContext, "widgetIds");
                                // Appends with a comma, or starts the list when it is empty.
                                if (widgetIds != null && !TextUtils.isEmpty(widgetIds)) {
                                    widgetIds = widgetIds + "," + walletId;
                                } else {
                                    widgetIds = walletId;
                                }
                                Util.saveValueInPrefrences(mContext, "widgetIds", widgetIds);
                                notifyItemChanged(pos, walletModel);
                            }
                        }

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
            return currencyList.size();
        }

        /**
         * Swaps in a new list and rebinds every row.
         */
        public void updateNewItems(List<CurrencyType> currencyList) {
            // Replaces the list reference and rebinds every row, since the sizes differ.
            this.currencyList = currencyList;
            notifyDataSetChanged();
        }
    }

    /**
     * Inner class so it can use the activity's mRegular typeface when building each row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_currency_name, tv_currency;
        private ImageView iv_currency_logo, chk_toggle;
        private LinearLayout ll_main;

        public ViewHolder(View view) {
            super(view);
            tv_currency_name = view.findViewById(R.id.tv_currency_name);
            tv_currency_name.setTypeface(mRegular);
            tv_currency = view.findViewById(R.id.tv_currency);
            tv_currency.setTypeface(mRegular);
            iv_currency_logo = view.findViewById(R.id.iv_currency_logo);
            ll_main = view.findViewById(R.id.ll_main);
            chk_toggle = view.findViewById(R.id.chk_toggle);
        }
    }
}
