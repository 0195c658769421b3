/*
 * Shows the user's earn-crypto holdings as a scrollable list and runs the withdrawal flow from its
 * rows. getAllBalance posts the dashboard request, turns each history object into a TradingHistory
 * kept in mTradingHistories, and passes that list to setData, which fills the inner
 * TradingAdapter. Tapping a row's release area calls sendConfirmReq; its reply opens a
 * confirmation dialog whose confirm button calls sendReq to submit the withdrawal. The dashboard,
 * confirm, withdraw and resend-mail calls answer a "Session Expired" reply through getNodeAPIAuth,
 * which stores a new session key and re-runs the call named by its flags, while "Unauthenticated."
 * opens a dialog that returns the user to login. A filter popup, a two-entry floating menu and a
 * local broadcast receiver complete the screen, and onDestroyView closes every dialog and
 * unregisters the receiver.
 */
package com.mellevik.org.psigen;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.mellevik.org.MellevikApplication;
import com.mellevik.org.LoginActivity;
import com.mellevik.org.R;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.dialog.PsigenConfirmDialog;
import com.mellevik.org.dialog.PsigenSucessDialog;
import com.mellevik.org.dialog.TokenExpireDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.dialog.VersionUpgradeDialog;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.model.TradingHistory;
import com.mellevik.org.utils.BrexilyCallRequest;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.DateUtil;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideApp;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens for clicks on the join row, the filter button, the menu toggle button and both menu
 * entries, and for the swipe layout's pull-to-refresh gesture; one onClick method tells these
 * apart by view id.
 */
public class PsigenFragmentNew extends Fragment implements ExtrasKey, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Assigned from getActivity() in onCreateView before init runs. Several click handlers cast it
     * to Activity to set transition animations or finish the host, so it must stay the hosting
     * activity.
     */
    private Context mContext;
    private RecyclerView recyclerView;
    /**
     * Prevents overlapping dashboard loads. getAllBalance sets it before posting and returns at
     * once while it is true; both response callbacks clear it first, so a refresh or resume during
     * a pending load is dropped rather than queued.
     */
    private boolean isPsigenRunning;
    private ProgressBar progressBar;
    private TextView tv_norecords;
    private ImageView iv_img;
    private TextView tv_join_now;
    private TransparentProgressDialog dialog;
    private LinearLayout ll_join;
    /**
     * Name of the filter option the user picked, compared ignoring case. init sets it to "All",
     * which matches the "ALL" entry that getPsigenFilter puts first. WalletTypeAdapter changes it,
     * sendReq compares row statuses against it, and setData uses it to choose between the empty
     * image and the no-records text.
     */
    private String fromWallet;
    /**
     * State of the terms tick box in the withdrawal terms dialog; the tick box flips it, and
     * sendConfirmReq sets it back to false whenever a non-empty reply arrives.
     */
    private boolean isChecked;
    private Typeface mRegular;
    private Typeface msemibold, mmedium;
    /**
     * Filter options shown by the popup. getPsigenFilter replaces it with a new list once its
     * response arrives, so the popup keeps showing nothing until then.
     */
    private ArrayList<String> strings;
    private AppAlertDialog appAlertDialog;
    /**
     * The filter popup currently open, or null. dismissDialog closes and clears it, and showPopup
     * calls dismissDialog first so only one popup exists.
     */
    private Dialog filterdialog;
    /**
     * Set to 1 in onResume. While it is 1, setData puts a placeholder entry with id "-1" at the
     * top of the list, and deleteItem counts that placeholder when deciding if the list is empty.
     */
    private int psigenTab;
    private TradingAdapter tradingAdapter;
    /**
     * Fragment-side list of every history entry loaded so far. getAllBalance starts a new list
     * when pageNo is 0 and appends parsed entries to it; the adapter keeps its own list holding
     * the same objects, so onActivityResult and sendReq update both.
     */
    private ArrayList<TradingHistory> mTradingHistories;
    private PsigenSucessDialog psigenSucessDialog;
    private PsigenConfirmDialog psigenConfirmDialog;
    private TokenExpireDialog tokenExpireDialog;
    /**
     * Holds whichever of the resend-email or success alert is open. showAlertDialog and
     * showSucessAlertDialog both dismiss it before creating a new one, so opening one closes the
     * other.
     */
    private VersionUpgradeDialog versionDialogCallback;
    /**
     * Screen height in pixels, read once in init; showPopup sizes the filter dialog to half of it.
     */
    private int height;
    /**
     * Last value passed to setUserVisibleHint; onResume reloads the dashboard whenever it is true.
     */
    private boolean isVisible;
    /**
     * Filter button; opens the filter popup. The scroll listener hides it in both directions,
     * while fabs is the button that opens and closes the two-entry menu.
     */
    private FloatingActionButton fab;
    FloatingActionButton fabs, fab1, fab2, fab3;
    LinearLayout fabLayout1, fabLayout2, fabLayout3;
    /**
     * True while the two-entry menu is open. onClick reads it to toggle, and closeFABMenu's
     * animation listener reads it so the entries are hidden only if the menu is still closed when
     * the animation ends.
     */
    boolean isFABOpen = false;
    private View rootview;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Creates the fragment with no arguments; all state is set up in onCreateView and onResume.
     */
    public static PsigenFragmentNew newInstance() {
        return new PsigenFragmentNew();
    }

    /**
     * Inflates the layout, then applies the saved locale while storing the activity in mContext,
     * which init needs for typefaces, dialogs and requests. Any exception is caught, so a partly
     * bound view can still be returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            rootview = inflater.inflate(R.layout.activity_psigen, container, false);
            Util.setLocale(mContext = getActivity());
            getExtras();
            init();
            // The same receiver object is registered under two actions; the single
            // unregisterReceiver call in onDestroyView removes both registrations, because
            // LocalBroadcastManager drops every filter held by that receiver.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyTransfers, new IntentFilter("com.mellevik.org.fragment.psigen"));
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyTransfers, new IntentFilter("com.mellevik.org.fragment.Login"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootview;
    }

    private void getExtras() {
        try {
            getArguments();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the list from the first page when a broadcast on either registered action carries an
     * "is_canceled" extra; other broadcasts on those actions are ignored.
     */
    BroadcastReceiver notifyTransfers = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null && intent.hasExtra("is_canceled")) {
                    pageNo = 0;
                    getAllBalance();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Moves the screen from loading to either the list or an empty state, and stops the
     * pull-to-refresh spinner in both cases. getAllBalance passes mTradingHistories itself, so the
     * placeholder inserted below also ends up in the fragment's own list.
     */
    private void setData(List<TradingHistory> rTradingHistories) {
        try {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            // Non-empty input shows the list. In tab 1 a TradingHistory with id "-1" is put at
            // index 0 unless the list already contains an equal entry by TradingHistory's equals,
            // so repeated calls add the header once; onBindViewHolder draws that entry as an empty
            // join row.
            if (rTradingHistories != null && !rTradingHistories.isEmpty()) {
                if (psigenTab == 1) {
                    TradingHistory mTradingHistory = new TradingHistory();
                    mTradingHistory.setId("-1");
                    if (!rTradingHistories.contains(mTradingHistory)) {
                        rTradingHistories.add(0, mTradingHistory);
                    }
                }
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                tv_norecords.setVisibility(View.GONE);
                iv_img.setVisibility(View.GONE);
                // An existing adapter means earlier entries are already shown: the trailing
                // loading row is removed and the new list is merged in by addItemMore.
                // getAllBalance sets tradingAdapter to null when pageNo is 0, so a fresh load
                // always takes the else branch, which attaches a new adapter and fills it with
                // addAll.
                if (tradingAdapter != null) {
                    tradingAdapter.dismissLoading();
                    tradingAdapter.addItemMore(rTradingHistories);
                } else {
                    tradingAdapter = new TradingAdapter(mContext);
                    recyclerView.setAdapter(tradingAdapter);
                    tradingAdapter.addAll(rTradingHistories);
                }
            } else {
                // Empty or null input: with the "All" filter the empty-state image is shown, with
                // any other filter the no-records text. Both paths hide the list and the progress
                // bar.
                if (fromWallet != null && fromWallet.equalsIgnoreCase("All")) {
                    tv_norecords.setVisibility(View.GONE);
                    iv_img.setVisibility(View.VISIBLE);
                } else {
                    tv_norecords.setVisibility(View.VISIBLE);
                    iv_img.setVisibility(View.GONE);
                }
                recyclerView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds views and listeners once per created view. The filter-options request goes out first
     * and its reply fills strings later without further action.
     */
    private void init() {
        try {
            LinearLayoutManager mLinearLayoutManager;
            // Start unfiltered and with no dashboard request marked as pending, so the first
            // getAllBalance call from onResume is not skipped.
            fromWallet = "All";
            isPsigenRunning = false;
            strings = new ArrayList<>();
            appAlertDialog = new AppAlertDialog(mContext);
            getPsigenFilter();
            if (mTradingHistories == null) {
                mTradingHistories = new ArrayList<>();
            }

            msemibold = Util.getSemiBold(mContext);
            mRegular = Util.getRegular(mContext);
            mmedium = Util.getMedium(mContext);


            progressBar = rootview.findViewById(R.id.progressBar1);
            // Tints the indeterminate spinner by multiplying its drawable with the given color.
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#3B2A7F"), PorterDuff.Mode.MULTIPLY);

            recyclerView = rootview.findViewById(R.id.recyclerView);
            mLinearLayoutManager = new LinearLayoutManager(mContext);
            recyclerView.setLayoutManager(mLinearLayoutManager);
            // Item changes do not change the RecyclerView's own size, which lets it skip a
            // relayout on each adapter update.
            recyclerView.setHasFixedSize(true);
            mLinearLayoutManager.setSmoothScrollbarEnabled(true);

            tv_join_now = rootview.findViewById(R.id.tv_join_now);
            tv_join_now.setTypeface(mRegular);
            ll_join = rootview.findViewById(R.id.ll_join);
            ll_join.setOnClickListener(this);

            tv_norecords = rootview.findViewById(R.id.tv_norecords);
            tv_norecords.setTypeface(mRegular);

            // Setup refresh listener which triggers new data loading
            swipeRefreshLayout = rootview.findViewById(R.id.ll_mswipe);
            swipeRefreshLayout.setOnRefreshListener(this);

            iv_img = rootview.findViewById(R.id.iv_img);

            fab = rootview.findViewById(R.id.fab);
            fab.setOnClickListener(this);
            fabLayout1 = rootview.findViewById(R.id.fabLayout1);
            fabLayout1.setOnClickListener(this);
            fabLayout2 = rootview.findViewById(R.id.fabLayout2);
            fabLayout2.setOnClickListener(this);
            fabs = rootview.findViewById(R.id.fabs);
            fabs.setOnClickListener(this);
            fab1 = rootview.findViewById(R.id.fab1);
            fab2 = rootview.findViewById(R.id.fab2);

            // Turns the scroll direction into button visibility and tells the host over a local
            // broadcast whether to hide its tabs. Nothing happens until mTradingHistories has at
            // least one entry, which includes the tab-1 placeholder.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    try {
                        if (mTradingHistories != null && mTradingHistories.size() > 0) {
                            // if dy <0  open icon open
                            // if dy>0 hide icons
                            if (dy < 0) {
                                fab.hide();
                                fabs.show();
                                Intent mIntent1 = new Intent("com.mellevik.org.fragment.fav");
                                mIntent1.putExtra("tabs", false);
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(mIntent1);
                            } else if (dy > 0) {
                                fab.hide();
                                fabs.hide();
                                fabLayout1.setVisibility(View.GONE);
                                fabLayout2.setVisibility(View.GONE);
                                Intent mIntent1 = new Intent("com.mellevik.org.fragment.fav");
                                mIntent1.putExtra("tabs", true);
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(mIntent1);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Reads the screen size into a Point; only its height is kept, for the filter popup.
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            // Point to capture screen height
            Point mPoint = new Point();
            display.getSize(mPoint);
            height = mPoint.y;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches by view id. The three entries that start an activity also cast mContext to
     * Activity to apply the slide-in transition.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_join:
                startActivity(new Intent(mContext, PsigenChooseType.class));
                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;

            // The filter button opens the bottom filter popup with the given window animation
            // style.
            case R.id.fab:
                showPopup(R.style.DialogAnimation_2);
                break;
            // The menu button toggles the two-entry menu according to isFABOpen.
            case R.id.fabs:
                if (!isFABOpen) {
                    showFABMenu();
                } else {
                    closeFABMenu();
                }
                break;
            // Each menu entry opens its screen and then closes the menu, so the entries are tucked
            // away when the user returns.
            case R.id.fabLayout1:
                startActivity(new Intent(mContext, EarnCryptoEarningsActivity.class));
                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                closeFABMenu();
                break;
            case R.id.fabLayout2:
                startActivity(new Intent(mContext, EarnCryptoReferalss.class));
                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                closeFABMenu();
                break;
            default:
                break;
        }
    }

    /**
     * Pull-to-refresh reloads from the first page. If a load is already pending, getAllBalance
     * returns early and that pending load stops the spinner when its result reaches setData.
     */
    @Override
    public void onRefresh() {
        try {
            pageNo = 0;
            getAllBalance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter for the history rows. It owns a separate list; the fragment hands entries over
     * through addAll or addItemMore and tells it to drop one through deleteItem.
     */
    private class TradingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * View types returned by getItemViewType: a null entry in the list is the loading row, any
         * other entry a data row.
         */
        private final int VIEW_ITEM = 1;
        private final int VIEW_PROG = 0;
        private int size;
        private Context mContext;
        /**
         * Allows showLoading to append a loading row; showLoading clears it and setMore sets it
         * again, so at most one loading row is added per setMore(true).
         */
        private boolean isMoreLoading = true;
        /**
         * The adapter's own list; addAll and addItemMore copy references into it rather than
         * keeping the caller's list.
         */
        private List<TradingHistory> tradingHistories;

        private TradingAdapter(Context context) {
            tradingHistories = new ArrayList<>();
            mContext = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row, whatever its view type, uses the dashboard item layout and a TradeHolder.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_psigen_dashboard, parent, false);
            return new TradeHolder(itemView);
        }




        /**
         * A null entry stands for the loading row added by showLoading.
         */
        @Override
        public int getItemViewType(int position) {
            //For Load more
            return tradingHistories.get(position) != null ? VIEW_ITEM : VIEW_PROG;
        }

        /**
         * Removes the loading row added by showLoading. Only the last entry is removed, because
         * showLoading always appends its null at the end; nothing happens when the list holds no
         * null.
         */
        void dismissLoading() {
            try {
                if (tradingHistories != null && !tradingHistories.isEmpty() && tradingHistories.contains(null)) {
                    size = tradingHistories.size();
                    tradingHistories.remove(size - 1);
                    notifyItemRemoved(size - 1);
                    size = tradingHistories.size();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Drops one entry by TradingHistory's equals and refreshes everything. In tab 1 the list
         * keeps the placeholder header at the top, so fewer than 2 entries means no real rows
         * remain: deleting A from [header, A] leaves size 1 and shows the no-records text. In
         * other tabs only a size of 0 means empty.
         */
        void deleteItem(TradingHistory mTradingHistory) {
            try {
                tradingHistories.remove(mTradingHistory);
                size = tradingHistories.size();
                if (tradingHistories == null) {
                    tradingHistories = new ArrayList<>();
                }
                if (psigenTab == 1) {
                    if (size < 2) {
                        tv_norecords.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                } else {
                    if (size == 0) {
                        tv_norecords.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        /**
         * Replaces the whole list with the given entries and redraws every row.
         */
        void addAll(List<TradingHistory> notes) {
            try {
                tradingHistories.clear();
                tradingHistories.addAll(notes);
                size = tradingHistories.size();
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        void addItemMore(List<TradingHistory> notes) {
            try {
                // Incoming entries equal to existing ones are moved, not duplicated. For example,
                // [A, B, C] plus [B, D] becomes [A, C, B, D].
                tradingHistories.removeAll(notes);
                tradingHistories.addAll(notes);
                size = tradingHistories.size();
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Appends a null entry that getItemViewType reports as the loading row. The add is posted
         * to the main thread's queue, so it runs after the current pass and not inside a layout or
         * scroll callback. isMoreLoading blocks further calls until setMore(true).
         */
        void showLoading() {
            if (isMoreLoading && tradingHistories != null) {
                isMoreLoading = false;
                new Handler().post(() -> {
                    tradingHistories.add(null);
                    notifyItemInserted(tradingHistories.size() - 1);
                });
            }
        }

        /**
         * Re-enables or blocks showLoading.
         */
        void setMore(boolean isMoreLoading) {
            this.isMoreLoading = isMoreLoading;
        }

        /**
         * Fills a TradeHolder from the entry at that position. Holders are reused across
         * positions, so every view this method may show is first reset to hidden and then shown
         * only by the branch that needs it.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            try {
                if (holder instanceof TradeHolder) {
                    TradeHolder mTradeHolder = (TradeHolder) holder;
                    TradingHistory mTradingHistory = tradingHistories.get(position);
                    mTradeHolder.tv_withdraw.setVisibility(View.GONE);
                    mTradeHolder.ll_uwithdraw.setVisibility(View.GONE);
                    mTradeHolder.ll_release.setVisibility(View.GONE);
                    mTradeHolder.tv_lp_date.setVisibility(View.GONE);
                    if (mTradingHistory != null) {
                        String resendr = mTradingHistory.getResendText();
                        String mId = mTradingHistory.getId();
                        // The placeholder header with id "-1" keeps its join area INVISIBLE, so it
                        // takes up space without content, and hides the main content block.
                        if (mId != null && mId.equalsIgnoreCase("-1")) {
                            mTradeHolder.ll_join.setVisibility(View.INVISIBLE);
                            mTradeHolder.ll_smain.setVisibility(View.GONE);
                        } else {
                            mTradeHolder.ll_join.setVisibility(View.GONE);
                            mTradeHolder.ll_smain.setVisibility(View.VISIBLE);




                            // Shows the trade-in amount, the value followed by the coin type (for
                            // example "0.5 BTC"), the coin type alone, and the earn text.
                            mTradeHolder.tv_trading_bal.setText(mTradingHistory.getTradeIn());
                            mTradeHolder.tv_balance.setText(mTradingHistory.getCryptoTradeValue() + " " + mTradingHistory.getCryptoType());
                            mTradeHolder.tv_currencyType.setText(mTradingHistory.getCryptoType());
                            mTradeHolder.tv_uwithdraw.setText(mTradingHistory.getEarnCyptoText() );


                            String mTransactionStatus = mTradingHistory.getStatus();
                            String date = DateUtil.getEarnDate(mTradingHistory.getDateOfJoin());
                            // Lock period label built from the month count, for example "6"
                            // becomes "6 Months".
                            String isAllowWithdrw = mTradingHistory.getLocking_period_in_months() + " Months";
                            mTradingHistory.getIsReleased();
                            String enableWithdrw = mTradingHistory.getEarnCyptoText();
                            String str = DateUtil.getEarnCryptoDate(mTradingHistory.getLockingPeriodDate());
                            str.split(" ");

                            // The release area always shows the earn text; the status checks below
                            // only change its colors and which date line is shown.
                            mTradeHolder.tv_relase.setText(mTradingHistory.getEarnCyptoText());
                            mTradeHolder.tv_release_date.setText(isAllowWithdrw);
                            mTradeHolder.ll_release.setVisibility(View.VISIBLE);
                            String months = mTradingHistory.getLocking_period_in_months();



                            // Status checks run in order, so a status match wins over the earn
                            // text. "Terminated" gives white text on a red background. "Active"
                            // shows the lock line with its end date in red outline. An earn text
                            // of "Withdrawn" gives the grey style. Any other case gets the green
                            // style with both date lines hidden. All string tests ignore case.
                            if (mTransactionStatus != null && !TextUtils.isEmpty(mTransactionStatus) && mTransactionStatus.equalsIgnoreCase("Terminated")) {
                                mTradeHolder.tv_release_date.setVisibility(View.GONE);

                                mTradeHolder.tv_relase.setTextColor(getResources().getColor(R.color.white));
                                mTradeHolder.ll_release.setBackgroundResource(R.drawable.red_text_bckground);
                            }
                            else    if (mTransactionStatus != null && !TextUtils.isEmpty(mTransactionStatus) && mTransactionStatus.equalsIgnoreCase("Active")) {
                                mTradeHolder.tv_lp_date.setVisibility(View.VISIBLE);

                                // Uses the singular for a single month: "1" gives "1 Month
                                // (date)", "3" gives "3 Months (date)", where date is the
                                // formatted locking period date.
                                if (months != null && months.equalsIgnoreCase("1")) {
                                    mTradeHolder.tv_lp_date.setText(months + " Month (" + str + ")");
                                }
                                else{
                                    mTradeHolder.tv_lp_date.setText(months + " Months (" + str + ")");
                                }
                                mTradeHolder.tv_release_date.setVisibility(View.GONE);

                                mTradeHolder.tv_relase.setTextColor(getResources().getColor(R.color.red_text_Color));
                                mTradeHolder.ll_release.setBackgroundResource(R.drawable.line_red_psigen);
                            }

                            else if(enableWithdrw.equalsIgnoreCase("Withdrawn")){
                                mTradeHolder.ll_release.setBackgroundResource(R.drawable.line_unselect_psigen);
                                mTradeHolder.tv_relase.setTextColor(getResources().getColor(R.color.unselect));
                                mTradeHolder.tv_release_date.setVisibility(View.GONE);

                            }
                            else {
                                mTradeHolder.tv_lp_date.setVisibility(View.GONE);
                                mTradeHolder.tv_release_date.setVisibility(View.GONE);
                                mTradeHolder.tv_relase.setTextColor(Color.parseColor("#44d43b"));
                                mTradeHolder.ll_release.setBackgroundResource(R.drawable.line_drawable_psigen);
                            }


                            // The join date is only written when it formats to a non-empty string.
                            if (date != null && !TextUtils.isEmpty(date)) {
                                mTradeHolder.tv_date_time.setText(date);
                            }
                            // The full image address is the entry's image path followed by its
                            // logo file name. Glide loads it as a bitmap scaled to 200 by 200
                            // pixels and shows the error drawable if loading fails.
                            String imgUrl = mTradingHistory.getCryptoLogo();
                            if (imgUrl != null && !TextUtils.isEmpty(imgUrl)) {
                                imgUrl = mTradingHistory.getImage_path() + imgUrl;
                                GlideApp.with(mContext)
                                        .asBitmap()
                                        .load(imgUrl)
                                        .override(200, 200)
                                        .error(R.drawable.image_error)
                                        .into(mTradeHolder.iv_logo);
                            }
                            // When the entry carries a resend text, the tap opens the resend-email
                            // dialog for this entry instead of starting a withdrawal.
                            mTradeHolder.tv_withdraw.setOnClickListener(v -> {
                                try {
                                    if (resendr != null && !TextUtils.isEmpty(resendr)) {
                                        showAlertDialog(resendr, mTradingHistory);
                                    } else {
                                        if (isAllowWithdrw != null && isAllowWithdrw.equalsIgnoreCase("0")) {
                                            sendConfirmReq(mTradingHistory);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });

                            // Starts the withdrawal check for this entry. An "Active" entry
                            // qualifies only when the stored preference
                            // "earncrypto_enable_before_tenure" is "Y"; an entry whose status is
                            // none of "Withdrawn", "Active" or "Terminated" always qualifies. For
                            // example, "Active" with the preference "N" does nothing, and a
                            // "Completed" status always sends the request.
                            mTradeHolder.ll_release.setOnClickListener(v -> {
                                try {
                                    String enable_before_tenure = Util.getValuePreferences(mContext, "earncrypto_enable_before_tenure");
                                    if (mTransactionStatus != null && mTransactionStatus.equalsIgnoreCase("Active") && enable_before_tenure.equalsIgnoreCase("Y")){
                                        sendConfirmReq(mTradingHistory);
                                    }
                                    else if (mTransactionStatus != null && !mTransactionStatus.equalsIgnoreCase("Withdrawn") &&! mTransactionStatus.equalsIgnoreCase("Active") &&! mTransactionStatus.equalsIgnoreCase("Terminated") )  {
                                        sendConfirmReq(mTradingHistory);

                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });

                            // Opens the detail screen with the entry as an extra under request
                            // code 11; onActivityResult matches that code and takes back the
                            // updated entry.
                            mTradeHolder.ll_pmain.setOnClickListener(v -> {
                                Intent mIntent = new Intent(mContext, PsigenPackageWithdrawDetail.class);
                                mIntent.putExtra("tradingHistory", mTradingHistory);
                                startActivityForResult(mIntent, 11);
                                closeFABMenu();
                                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            });
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Reports 0 when the list is null instead of failing.
         */
        @Override
        public int getItemCount() {
            if (tradingHistories == null) {
                return 0;
            }
            return tradingHistories.size();
        }
    }

    private class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar pBar;

        private ProgressViewHolder(View v) {
            super(v);
            pBar = v.findViewById(R.id.pBar);
        }
    }

    /**
     * Caches the row's views and sets their typefaces once when the holder is created, so binding
     * only sets text, visibility and colors. mRegular must already be loaded, which init does
     * before any adapter exists.
     */
    private class TradeHolder extends RecyclerView.ViewHolder {
        private ImageView iv_logo;
        private TextView tv_trading_bal, tv_balance, tv_currencyType, tv_withdraw, tv_date_time, tv_uwithdraw, tv_release_date, tv_relase, tv_lp_date;
        private LinearLayout ll_pmain, ll_uwithdraw, ll_join, ll_smain, ll_release;

        private TradeHolder(View itemView) {
            super(itemView);
            iv_logo = itemView.findViewById(R.id.iv_logo);
            tv_trading_bal = itemView.findViewById(R.id.tv_trading_bal);
            tv_trading_bal.setTypeface(mRegular);
            tv_balance = itemView.findViewById(R.id.tv_balance);
            tv_balance.setTypeface(mRegular);
            tv_currencyType = itemView.findViewById(R.id.tv_currencyType);
            tv_currencyType.setTypeface(mRegular);
            tv_withdraw = itemView.findViewById(R.id.tv_withdraw);
            tv_withdraw.setTypeface(mRegular, Typeface.BOLD);
            tv_date_time = itemView.findViewById(R.id.tv_date_time);
            tv_date_time.setTypeface(mRegular, Typeface.BOLD);
            ll_pmain = itemView.findViewById(R.id.ll_pmain);
            tv_uwithdraw = itemView.findViewById(R.id.tv_uwithdraw);
            tv_uwithdraw.setTypeface(mRegular, Typeface.BOLD);
            tv_release_date = itemView.findViewById(R.id.tv_release_date);
            tv_release_date.setTypeface(mRegular);
            ll_uwithdraw = itemView.findViewById(R.id.ll_uwithdraw);
            ll_join = itemView.findViewById(R.id.ll_join);
            ll_smain = itemView.findViewById(R.id.ll_smain);
            ll_release = itemView.findViewById(R.id.ll_release);
            tv_relase = itemView.findViewById(R.id.tv_relase);
            tv_relase.setTypeface(mRegular, Typeface.BOLD);
            tv_lp_date = itemView.findViewById(R.id.tv_lp_date);
            tv_lp_date.setTypeface(mRegular, Typeface.BOLD);
        }
    }

    private void showPsigenWithdrawlDialog(TradingHistory mTradingHistory) {
        try {
            Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.activity_psigenwithdrawl);
            dialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
            ImageView iv_enable = dialog.findViewById(R.id.iv_terms_conditions);
            iv_enable.setOnClickListener(view -> {
                isChecked = !isChecked;
                iv_enable.setImageResource(isChecked ? R.drawable.tick_mark_blue : R.drawable.radio_btn_grey);
            });
            TextView tv_cond = dialog.findViewById(R.id.tv_cond);
            String cond = String.format(getString(R.string.terms_of_sigen)) +
                    getString(R.string.terms_of_acts) +
                    String.format(getString(R.string.byaggree)) +
                    getString(R.string.understood) +
                    String.format(getString(R.string.we_doot)) +
                    getString(R.string.solocit) +
                    String.format(getString(R.string.wedo)) +
                    getString(R.string.provide_an) +
                    getString(R.string.youhave_ques);

            tv_cond.setTypeface(mRegular);
            tv_cond.setText(Html.fromHtml(cond));

            TextView tv_useterms = dialog.findViewById(R.id.tv_terms_of_use);
            String terms = String.format(getString(R.string.terms_of_use));
            tv_useterms.setTypeface(mRegular);
            tv_useterms.setText(HtmlCompat.fromHtml(terms, 0));
            tv_useterms.setOnClickListener(view -> {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://terms.example/terms.php"));
                mContext.startActivity(intent);
            });

            TextView tv_mContinue = dialog.findViewById(R.id.tv_rightbtn);
            tv_mContinue.setTypeface(mRegular);
            tv_mContinue.setOnClickListener(v -> {
                if (isChecked == false) {
                    appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.pleaseselect_termsandcon));
                } else {
                    dialog.dismiss();
                    sendConfirmReq(mTradingHistory);

                }
            });

            TextView tv_cancle = dialog.findViewById(R.id.tv_cancle);
            tv_cancle.setTypeface(mRegular);
            tv_cancle.setOnClickListener(view -> dialog.dismiss());
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * When 0, getAllBalance throws away the current list and adapter before requesting, so the
     * next setData builds the list from scratch. Refresh, filter changes, the cancel broadcast and
     * onResume all set it to 0 first.
     */
    private int pageNo = 0;

    private void loadMore() {
        new Handler().post(() -> {});
    }

    /**
     * Takes back the entry the detail screen returns under code 11. The fragment list and the
     * adapter list are separate lists, so the entry found by TradingHistory's equals is replaced
     * in each; the adapter copy is only set when present, then every row is redrawn.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    if (data != null && data.hasExtra("tradingHistory")) {
                        TradingHistory mTradingHistory = data.getParcelableExtra("tradingHistory");
                        if (mTradingHistory != null && mTradingHistories.contains(mTradingHistory)) {
                            int position = mTradingHistories.indexOf(mTradingHistory);
                            mTradingHistories.set(position, mTradingHistory);
                            if (tradingAdapter != null) {
                                int adapterPosition = tradingAdapter.tradingHistories.indexOf(mTradingHistory);
                                if (adapterPosition >= 0) {
                                    tradingAdapter.tradingHistories.set(adapterPosition, mTradingHistory);
                                }
                                tradingAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Closes every dialog this fragment may have open and stops the broadcast receiver, so no
     * callback tries to update a destroyed view. Each dismiss helper checks for null, so a dialog
     * that was never shown is fine.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            dismissConfirmDialog();
            dismissSucessDialog();
            dismissTokenExpireDialog();
            dismissVersionDialog(versionDialogCallback);
            dismissProgress();
            dismissDialog();
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(notifyTransfers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Second step of a withdrawal. The server's preview amount and lock message are stored on the
     * entry through setConfirmValue and setDescription for the dialog to use; its success callback
     * submits the withdrawal with sendReq. An older confirm dialog is closed first.
     */
    private void showConfirmDialog(TradingHistory mTradingHistory, String amount, String coin) {
        dismissConfirmDialog();
        mTradingHistory.setConfirmValue(amount);
        mTradingHistory.setDescription(coin);
        psigenConfirmDialog = new PsigenConfirmDialog(mContext, mTradingHistory, false, new DialogCallback() {
            @Override
            public void onSuccess(String Str) {
                sendReq(mTradingHistory);
            }

            @Override
            public void onFailure() {

            }
        });
        psigenConfirmDialog.show();
    }

    /**
     * Closes the confirm dialog if shown and clears the field, so the next show creates a fresh
     * one.
     */
    private void dismissConfirmDialog() {
        if (psigenConfirmDialog != null) {
            if (psigenConfirmDialog.isShowing()) {
                psigenConfirmDialog.dismiss();
            }
            psigenConfirmDialog = null;
        }
    }

    /**
     * Shows the server's message after a withdrawal is accepted; its buttons take no further
     * action here.
     */
    private void showSucessDialog(TradingHistory mTradingHistory, String msg) {
        dismissSucessDialog();
        psigenSucessDialog = new PsigenSucessDialog(mContext, mTradingHistory, false, msg, new DialogCallback() {
            @Override
            public void onSuccess(String Str) {

            }

            @Override
            public void onFailure() {

            }
        });
        psigenSucessDialog.show();
    }

    /**
     * Closes the success dialog if shown and clears the field.
     */
    private void dismissSucessDialog() {
        if (psigenSucessDialog != null) {
            if (psigenSucessDialog.isShowing()) {
                psigenSucessDialog.dismiss();
            }
            psigenSucessDialog = null;
        }
    }


    /**
     * Only one progress dialog exists at a time; any previous one is closed before the new one is
     * shown.
     */
    private void showProgress(String msg) {
        dismissProgress();
        dialog = new TransparentProgressDialog(mContext, msg, true);
        dialog.show();
    }

    /**
     * Safe to call any number of times; a second call finds the field null and does nothing.
     */
    private void dismissProgress() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    /**
     * Final withdrawal step, called from the confirm dialog or again by getNodeAPIAuth after a
     * session renewal. It sends the entry's transaction id with the bearer header built from the
     * stored token type and token, and updates the row when the server accepts.
     */
    private void sendReq(TradingHistory mTradingHistory) {
        try {
            String status = mTradingHistory.getStatus();
            String uid = Util.getValuePreferences(mContext, "userId");
            String nodeapi = Util.getValuePreferences(mContext, "nodeApiAuth");
            String mToken = Util.getValuePreferences(mContext, "token");
            String mTokenType = Util.getValuePreferences(mContext, "tokenType");
            Map<String, String> params = new HashMap<>();
            params.put("platform", "1");
            params.put("earnCryptoTransaction_id", mTradingHistory.getTransId());

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", mTokenType + " " + mToken);
            // The progress dialog stays up through a session renewal, since that path calls
            // sendReq again and showProgress replaces the dialog; every other outcome closes it.
            showProgress(getString(R.string.pleasewait));
            Util.showLog("req " + params.toString());
            new BrexilyCallRequest(mContext, "earnCryptoWithdrawalAmountMobile", headers, params, null
                    , new NetworkCallback() {
                @Override
                public void showProgress() {

                }

                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        Util.showLog("suce " + response.toString());
                        // A success needs both "Success" true and a non-empty "Result" message;
                        // anything else that is not an auth case falls through to the generic
                        // connection error below.
                        if (response.length() > 0) {
                            boolean isSuccess = response.getBoolean("Success");
                            String msg = response.getString("Result");
                            if (isSuccess) {
                                if (msg != null && !TextUtils.isEmpty(msg)) {
                                    // If the entry's status equals the current filter name,
                                    // ignoring case, the row is removed. Otherwise the same
                                    // object, which the adapter also holds, is marked "WITHDRAW IN
                                    // PROGRESS" with withdraw flag "1", written back into the
                                    // fragment list, and the list is redrawn. For example, with
                                    // filter "Active", an "Active" entry disappears.
                                    if (status != null && status.equalsIgnoreCase(fromWallet)) {
                                        tradingAdapter.deleteItem(mTradingHistory);
                                    } else {
                                        mTradingHistory.setStatus("WITHDRAW IN PROGRESS");
                                        mTradingHistory.setWithDraw("1");
                                        if (mTradingHistories.contains(mTradingHistory)) {
                                            int p = mTradingHistories.indexOf(mTradingHistory);
                                            mTradingHistories.set(p, mTradingHistory);
                                        }
                                        if (tradingAdapter != null) {
                                            tradingAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    dismissProgress();
                                    showSucessDialog(mTradingHistory, msg);
                                    return;
                                }
                            } else {
                                if (msg != null && !TextUtils.isEmpty(msg)) {
                                    // "Unauthenticated." means the login token is no longer valid
                                    // and leads to the login prompt. "Session Expired" renews the
                                    // session key through getNodeAPIAuth with both flags false and
                                    // no id, which calls sendReq again with this entry.
                                    if (msg.equalsIgnoreCase("Unauthenticated.")) {
                                        dismissProgress();
                                        showTokenExpireDialog();
                                        return;
                                    } else if (msg.equalsIgnoreCase("Session Expired")) {
                                        getNodeAPIAuth(mTradingHistory, false, false, null);
                                        return;
                                    }
                                }
                            }
                        }
                        dismissProgress();
                        appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.unable_connect));
                    } catch (Exception e) {
                        e.printStackTrace();
                        dismissProgress();
                    }
                }

                // HTTP error path. A JSON error body with a non-empty "Result" is shown as it is;
                // a "message" of "Unauthenticated." opens the login prompt; any other body, or no
                // body, gives the generic connection error.
                @Override
                public void onFailure(VolleyError volleyerror) {
                    try {
                        dismissProgress();
                        Util.showLog("eror " + volleyerror.toString());
                        // The raw response bytes are turned into a String and parsed as JSON; a
                        // body that is not JSON throws and is caught below, and no alert is shown
                        // then.
                        if (volleyerror.networkResponse != null && volleyerror.networkResponse.data != null) {
                            VolleyError error = new VolleyError(new String(volleyerror.networkResponse.data));
                            String rError = error.getMessage();
                            if (rError != null) {
                                JSONObject jsonObject = new JSONObject(error.getMessage());
                                if (jsonObject.length() > 0) {
                                    Util.showLog("eror jsonObject " + volleyerror.toString());
                                    String msg;
                                    if (jsonObject.has("Result")) {
                                        msg = jsonObject.getString("Result");
                                        if (msg != null && !TextUtils.isEmpty(msg)) {
                                            appAlertDialog.show(msg);
                                            return;
                                        }
                                    } else if (jsonObject.has("message")) {
                                        msg = jsonObject.getString("message");
                                        if (msg != null && !TextUtils.isEmpty(msg)) {
                                            if (msg.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.unable_connect));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the user to log in again. Confirming clears the stored profile flag, stores "twofa"
     * under "verify_email", re-applies the language, and starts the login screen in a new cleared
     * task before finishing the host activity, so back cannot return here.
     */
    private void showTokenExpireDialog() {
        dismissTokenExpireDialog();
        tokenExpireDialog = new TokenExpireDialog(mContext, "", new DialogCallback() {
            @Override
            public void onSuccess(String Str) {
                Util.saveBooleanValueInPrefrences(mContext, "isProfile", false);
                Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
                Util.setLang(mContext);
                Intent intent = new Intent(mContext, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                ((Activity) mContext).finish();
            }

            @Override
            public void onFailure() {

            }
        });
        tokenExpireDialog.show();
    }

    /**
     * Closes the login prompt if shown and clears the field.
     */
    private void dismissTokenExpireDialog() {
        if (tokenExpireDialog != null) {
            if (tokenExpireDialog.isShowing()) {
                tokenExpireDialog.dismiss();
            }
            tokenExpireDialog = null;
        }
    }

    /**
     * Renews the session key and then repeats the call that failed. The flags are tested in order:
     * isPsigen reloads the dashboard, else isCall repeats sendConfirmReq, else a non-empty id
     * repeats resendMailReq with that id, else sendReq runs with the entry. For example,
     * resendMailReq passes false, false and its transaction id.
     */
    private void getNodeAPIAuth(TradingHistory mTradingHistory, boolean isCall, boolean isPsigen, String id) {
        try {
            String uid = Util.getValuePreferences(mContext, "userId");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");
            Map<String, String> mParams = new HashMap<>();
            mParams.put("user_id", uid);
            mParams.put("app_name", "MELLEVIK");

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokenType + " " + token);
            Util.showLog("rNodeApi req " + mParams.toString());
            // Pending requests tagged "trans" are cancelled first through the application object,
            // so they do not return after the session key has changed.
            MellevikApplication.getInstance().cancelPendingRequests("trans");
            new CallRequest(mContext, "requestForNodeApiAuth", headers, mParams, null
                    , new NetworkCallback() {
                @Override
                public void showProgress() {

                }

                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // the response carries the session key, so only its field names are logged
                        Util.showLog("rNodeApi suce " + response.names());
                        if (response.length() > 0) {
                            String msg = response.getString("status");
                            // Only a "status" of "Success" stores the new key; the repeated call
                            // reads it back from preferences. Other replies close the progress
                            // dialog and show the generic connection error.
                            if (msg != null && msg.equalsIgnoreCase("Success")) {
                                String nodeAuth = response.getString("nodeApiAuth");
                                Util.saveValueInPrefrences(mContext, "nodeApiAuth", nodeAuth);
                                if (isPsigen) {
                                    getAllBalance();
                                } else if (isCall) {
                                    sendConfirmReq(mTradingHistory);
                                } else {
                                    if (id != null && !TextUtils.isEmpty(id)) {
                                        resendMailReq(id);
                                    } else {
                                        sendReq(mTradingHistory);
                                    }
                                }
                                return;
                            }
                        }
                        dismissProgress();
                        appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.unable_connect));
                    } catch (Exception e) {
                        e.printStackTrace();
                        dismissProgress();
                        appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.unable_connect));
                    }
                }

                // HTTP error path. An "error" or "message" of "Unauthenticated." opens the login
                // prompt; any other readable body shows the generic connection error. With no
                // response body only the progress dialog is closed.
                @Override
                public void onFailure(VolleyError volleyerror) {
                    try {
                        dismissProgress();
                        Util.showLog("rNodeApi eror " + volleyerror.toString());
                        if (volleyerror.networkResponse != null && volleyerror.networkResponse.data != null) {
                            VolleyError error = new VolleyError(new String(volleyerror.networkResponse.data));
                            String rError = error.getMessage();
                            if (rError != null) {
                                JSONObject jsonObject = new JSONObject(error.getMessage());
                                if (jsonObject.length() > 0) {
                                    Util.showLog("eror " + jsonObject.toString());
                                    String msg;
                                    if (jsonObject.has("error")) {
                                        msg = jsonObject.getString("error");
                                        if (msg != null && !TextUtils.isEmpty(msg)) {
                                            if (msg.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                                return;
                                            }
                                        }
                                    } else if (jsonObject.has("message")) {
                                        msg = jsonObject.getString("message");
                                        if (msg != null && !TextUtils.isEmpty(msg)) {
                                            if (msg.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                            appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.unable_connect));

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First withdrawal step: asks the server for the amount and lock message of this entry's
     * transaction, without a progress dialog. A successful reply opens the confirm dialog, whose
     * confirm button runs sendReq.
     */
    private void sendConfirmReq(TradingHistory mTradingHistory) {
        try {
            String uid = Util.getValuePreferences(mContext, "userId");
            String nodeapi = Util.getValuePreferences(mContext, "nodeApiAuth");
            String mToken = Util.getValuePreferences(mContext, "token");
            String mTokenType = Util.getValuePreferences(mContext, "tokenType");
            Map<String, String> params = new HashMap<>();
            params.put("platform", "1");
            params.put("transaction_id", mTradingHistory.getTransId());
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", mTokenType + " " + mToken);
            Util.showLog("req " + params.toString());
            new BrexilyCallRequest(mContext, "earnCryptoWithdrawalBeforeConfirm", headers, params, null,
                    new NetworkCallback() {
                        @Override
                        public void showProgress() {

                        }

                        @Override
                        public void onSuccess(JSONObject response) {
                            try {
                                Util.showLog("suce " + response.toString());
                                if (response.length() > 0) {
                                    // Clears the terms tick state as soon as any non-empty reply
                                    // arrives.
                                    isChecked = false;
                                    // "status", "Result" and "lockin_msg" are all read with
                                    // getString, which throws when a key is missing; the catch
                                    // below then ends the call with no dialog.
                                    String msg = response.getString("status");
                                    String isConfirm = response.getString("Result");
                                    String cMsg = response.getString("lockin_msg");
                                    // "Success" with a non-empty "Result" opens the confirm
                                    // dialog, with "Result" as the amount and "lockin_msg" as the
                                    // description.
                                    if (msg != null && msg.equalsIgnoreCase("Success")) {
                                        if (isConfirm != null && !TextUtils.isEmpty(isConfirm)) {
                                            showConfirmDialog(mTradingHistory, isConfirm, cMsg);
                                            return;
                                        }



                                    } else {
                                        // For other statuses the message sits in "Result":
                                        // "Unauthenticated." opens the login prompt, and "Session
                                        // Expired" renews the key through getNodeAPIAuth with
                                        // isCall true, which repeats this request.
                                        if (isConfirm != null && !TextUtils.isEmpty(isConfirm)) {
                                            if (isConfirm.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                                return;
                                            } else if (isConfirm.equalsIgnoreCase("Session Expired")) {
                                                getNodeAPIAuth(mTradingHistory, true, false, null);
                                                return;
                                            }
                                        }
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // HTTP error path. An "error" or "message" of "Unauthenticated." opens the
                        // login prompt; any other outcome that reaches the end shows the generic
                        // connection error.
                        @Override
                        public void onFailure(VolleyError volleyerror) {
                            try {
                                Util.showLog("eror " + volleyerror.toString());
                                if (volleyerror.networkResponse != null && volleyerror.networkResponse.data != null) {
                                    VolleyError error = new VolleyError(new String(volleyerror.networkResponse.data));
                                    String rError = error.getMessage();
                                    if (rError != null) {
                                        JSONObject jsonObject = new JSONObject(error.getMessage());
                                        if (jsonObject.length() > 0) {
                                            Util.showLog("eror jsonObject " + volleyerror.toString());
                                            String msg;
                                            if (jsonObject.has("error")) {
                                                msg = jsonObject.getString("error");
                                                if (msg != null && !TextUtils.isEmpty(msg)) {
                                                    if (msg.equalsIgnoreCase("Unauthenticated.")) {
                                                        showTokenExpireDialog();
                                                        return;
                                                    }
                                                }
                                            } else if (jsonObject.has("message")) {
                                                msg = jsonObject.getString("message");
                                                if (msg != null && !TextUtils.isEmpty(msg)) {
                                                    if (msg.equalsIgnoreCase("Unauthenticated.")) {
                                                        showTokenExpireDialog();
                                                        return;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.unable_connect));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the names offered by the filter popup. The session key from preferences goes in the
     * request body together with the bearer header.
     */
    private void getPsigenFilter() {
        try {
            String nodeapi = Util.getValuePreferences(mContext, "nodeApiAuth");
            String mToken = Util.getValuePreferences(mContext, "token");
            String mTokenType = Util.getValuePreferences(mContext, "tokenType");
            Map<String, String> mParams = new HashMap<>();
            mParams.put("sessionId", nodeapi);
            mParams.put("platform", "1");
            mParams.put("app_name", "MELLEVIK");
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", mTokenType + " " + mToken);
            // the params carry the session key, so only their names are logged
            Util.showLog("psigen " + mParams.keySet());
            // The reply only changes strings; the screen is not redrawn, because the popup reads
            // the list each time it opens.
            new CallRequest(mContext, "psigenDashboardStatussesList", headers, mParams, null, new NetworkCallback() {
                @Override
                public void showProgress() {

                }

                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        Util.showLog("psigen success " + response.toString());
                        if (response.length() > 0) {
                            String msg = response.getString("status");
                            if (msg != null && !TextUtils.isEmpty(msg) && msg.equalsIgnoreCase("success")) {
                                String s;
                                // A new list replaces the old one, so a popup adapter made earlier
                                // keeps its own reference to the previous list.
                                strings = new ArrayList<>();
                                JSONArray jsonArray = response.getJSONArray("Result");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    s = jsonArray.getString(i);
                                    if (s != null && !TextUtils.isEmpty(s)) {
                                        strings.add(s);
                                    }
                                }
                                // "ALL" goes first only when at least one name came back; blank
                                // names are skipped. For example, ["Active", "", "Terminated"]
                                // becomes ["ALL", "Active", "Terminated"].
                                if (strings != null && !strings.isEmpty()) {
                                    strings.add(0, "ALL");
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Errors are only logged; strings keeps its previous contents, which is an empty
                // list before the first success.
                @Override
                public void onFailure(VolleyError volleyerror) {
                    try {
                        if (volleyerror.networkResponse != null && volleyerror.networkResponse.data != null) {
                            VolleyError error = new VolleyError(new String(volleyerror.networkResponse.data));
                            String rError = error.getMessage();
                            if (rError != null) {
                                JSONObject jsonObject = new JSONObject(error.getMessage());
                                if (jsonObject.length() > 0) {
                                    Util.showLog("psigen eror " + jsonObject.toString());
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Loads the earn-crypto dashboard: three balance totals are saved to preferences and every
     * history entry is parsed into mTradingHistories, which then goes to setData.
     */
    private void getAllBalance() {
        try {
            // Returns at once while an earlier request is pending; both callbacks clear the flag.
            if (isPsigenRunning) {
                return;
            }
            isPsigenRunning = true;
            if (mTradingHistories == null) {
                mTradingHistories = new ArrayList<>();
            }

            String userId = Util.getValuePreferences(mContext, "userId");
            String nodeApiAuth = Util.getValuePreferences(mContext, "nodeApiAuth");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");
            Map<String, String> mParams = new HashMap<>();
            // The platform value here is "android", unlike the other requests in this class, which
            // send "1".
            mParams.put("platform", "android");

            // A first-page load drops both the accumulated list and the adapter, so setData
            // attaches a fresh adapter and stale rows never mix with new ones.
            if (pageNo == 0) {
                mTradingHistories = new ArrayList<>();
                tradingAdapter = null;
            }

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokenType + " " + token);
            Util.showLog("getBalance psigen " + mParams.toString());
            new BrexilyCallRequest(mContext, "earnCryptoDashboard", headers, mParams, null, new NetworkCallback() {
                @Override
                public void showProgress() {

                }

                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // Cleared before any parsing, so a parse failure below does not leave
                        // later loads blocked.
                        isPsigenRunning = false;
                        Util.showLog("getBalance psigen suce " + response.toString());
                        if (response.length() > 0) {
                           boolean isSuccess = response.getBoolean("Success");
                            // On "Success" false the spinner stops and "Result" decides:
                            // "Unauthenticated." opens the login prompt, "Session Expired" renews
                            // the key with isPsigen true, which reloads the dashboard, and any
                            // other text gives the generic connection error.
                            if (!isSuccess) {
                                if (swipeRefreshLayout != null) {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                                String rMsg = response.optString("Result");
                                if (rMsg.equalsIgnoreCase("Unauthenticated.")) {
                                    showTokenExpireDialog();
                                } else if (rMsg.equalsIgnoreCase("Session Expired")) {
                                    getNodeAPIAuth(null, false, true, null);
                                } else {
                                    appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.unable_connect));
                                }
                            }
                            if (isSuccess) {
                                // "Result" is read as text only to check it is present;
                                // getJSONObject then requires it to be an object and throws
                                // otherwise, which skips setData and leaves the current list on
                                // screen.
                                String msg = response.getString("Result");
                                JSONObject jsonObject = response.getJSONObject("Result");
                                if (msg != null) {
                                    // The three totals are saved under the preference keys
                                    // "tradeBal", "totalTrdBal" and "totalEarn" whenever the
                                    // trading balance key is present.
                                    if (jsonObject.has("my_trading_balance")) {
                                        String tradeBal = jsonObject.getString("my_trading_balance");
                                        String totalDeposit = jsonObject.getString("my_total_trading");
                                        String totalEarn = jsonObject.getString("my_total_earnings");
                                        Util.saveValueInPrefrences(mContext, "tradeBal", tradeBal);
                                        Util.saveValueInPrefrences(mContext, "totalTrdBal", totalDeposit);
                                        Util.saveValueInPrefrences(mContext, "totalEarn", totalEarn);
                                    }

                                    // The history is read as a string and parsed again as a
                                    // JSONArray, so an empty string adds nothing and setData shows
                                    // the empty state.
                                    if (jsonObject.has("earnCryptoHistory")) {
                                        String earnCryptoHistory = jsonObject.getString("earnCryptoHistory");
                                        if (earnCryptoHistory != null && !TextUtils.isEmpty(earnCryptoHistory)) {

                                            JSONArray array = new JSONArray(earnCryptoHistory);
                                            if (array.length() > 0) {
                                                for (int i = 0; i < array.length(); i++) {
                                                    JSONObject object = array.getJSONObject(i);
                                                    // Every field is read with getString, which throws
                                                    // when a key is missing; one bad entry then ends
                                                    // parsing through the outer catch and setData is not
                                                    // called, so nothing from this reply is shown.
                                                    String id = object.getString("id");
                                                    String transId = object.getString("transaction_id");
                                                    String depositdate = object.getString("withdrawdate");
                                                    String date_of_join = object.getString("date_of_join");
                                                    String trade_in = object.getString("trade_in");
                                                    String crypto_logo = object.getString("crypto_logo");
                                                    String crypto_trade_value = object.getString("crypto_trade_value");
                                                    String crypto_type = object.getString("crypto_type");
                                                    String statuss = object.getString("status");
                                                    String image_path = object.getString("coin_image_path");

                                                    String cimg = object.getString("crypto_logo");
                                                    String locking_period_in_months = object.getString("locking_period_in_months");
                                                    String earnCyptoText = object.getString("earnCyptoText");
                                                    String lockingPeriodDate = object.getString("lockingPeriodDate");
                                                    String payout_amount_usd = object.getString("payout_amount_usd");
                                                    String earning_payout_amount_crypto = object.getString("earning_payout_amount_crypto");
                                                    String penalty_amount_crypto = object.getString("penalty_amount_crypto");
                                                    String withdrawn_crypto_trade_value = object.getString("withdrawn_crypto_trade_value");
                                                    String penalty_percent = object.getString("penalty_percent");
                                                    String monthly_earning_percentage = object.getString("monthly_earning_percentage");
                                                    String remaining_period = object.getString("remaining_period");

                                                    TradingHistory mTradingHistory;
                                                    // Builds the entry from the core fields and sets the
                                                    // rest one by one. If any of this fails, the
                                                    // callback returns without calling setData.
                                                    try {
                                                        mTradingHistory = new TradingHistory(id, transId, date_of_join, trade_in, crypto_logo, crypto_trade_value, crypto_type, statuss, depositdate, null, null, earning_payout_amount_crypto);
                                                        mTradingHistory.setLocking_period_in_months(locking_period_in_months);
                                                        mTradingHistory.setEarnCyptoText(earnCyptoText);
                                                        mTradingHistory.setLockingPeriodDate(lockingPeriodDate);
                                                        mTradingHistory.setPayout_amount_usd(payout_amount_usd);
                                                         mTradingHistory.setImage_path(image_path);
                                                        mTradingHistory.setCryptoLogo(cimg);
                                                        mTradingHistory.setPenalty_amount_crypto(penalty_amount_crypto);
                                                        mTradingHistory.setWithdrawn_crypto_trade_value(withdrawn_crypto_trade_value);
                                                        mTradingHistory.setPenalty_percent(penalty_percent);
                                                        mTradingHistory.setMonthly_earning_percentage(monthly_earning_percentage);
                                                        mTradingHistory.setRemaining_period(remaining_period);



                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        return;
                                                    }
                                                    // Entries are appended, so a load with pageNo above
                                                    // 0 adds to what is already there.
                                                    mTradingHistories.add(mTradingHistory);

                                                }
                                            }
                                        }
                                    }
                                    // Runs even when the history array is missing or empty;
                                    // setData then shows the empty state.
                                    setData(mTradingHistories);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // HTTP error path; the pending flag and the spinner are cleared before the body is
                // read.
                @Override
                public void onFailure(VolleyError volleyerror) {
                    try {
                        Util.showLog("getBalance psigen eror " + volleyerror.toString());
                        isPsigenRunning = false;

                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        if (volleyerror.networkResponse != null && volleyerror.networkResponse.data != null) {
                            VolleyError error = new VolleyError(new String(volleyerror.networkResponse.data));
                            String rError = error.getMessage();
                            if (rError != null) {
                                JSONObject jsonObject = new JSONObject(error.getMessage());
                                Util.showLog("jsonObject " + jsonObject.toString());
                                String msg;
                                // A "status" of "Session Expired" or "Invalid Session ID or
                                // UserID" renews the key and reloads the dashboard through
                                // getNodeAPIAuth with isPsigen true.
                                if (jsonObject.has("status")) {
                                    msg = jsonObject.getString("status");
                                    if (msg != null && msg.equalsIgnoreCase("Token Expired")) {
                                        // an expired token is left as it is here
                                    } else if (msg != null && msg.equalsIgnoreCase("Session Expired")) {
                                        getNodeAPIAuth(null, false, true, null);
                                    } else if (msg != null && msg.equalsIgnoreCase("Invalid Session ID or UserID")) {
                                        getNodeAPIAuth(null, false, true, null);
                                    }
                                } else if (jsonObject.has("error")) {
                                    msg = jsonObject.getString("error");
                                    if (msg != null && !TextUtils.isEmpty(msg)) {
                                        if (msg.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        }
                                    }
                                } else if (jsonObject.has("message")) {
                                    msg = jsonObject.getString("message");
                                    if (msg != null && !TextUtils.isEmpty(msg)) {
                                        if (msg.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Each time the fragment resumes it selects tab 1 and hides the join row, then reloads from
     * the first page when it is marked visible or when nothing has loaded yet.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {

            // Tab 1 makes setData and deleteItem work with the placeholder header row.
            psigenTab = 1;
            if (ll_join != null) {
                if (psigenTab == 1) {
                    ll_join.setVisibility(View.GONE);
                } else {
                    ll_join.setVisibility(View.GONE);
                }
            }

            // A visible fragment always reloads; a hidden one reloads only if mTradingHistories is
            // null or empty, so a tab that has data does not reload in the background.
            if (isVisible) {
                pageNo = 0;
                getAllBalance();
            } else if (mTradingHistories == null || mTradingHistories.isEmpty()) {
                pageNo = 0;
                getAllBalance();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Remembers the visibility hint for onResume and closes the two-entry menu whenever the hint
     * changes.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        try {

            Util.showLog("setUserVisibleHint psigen " + visible);
            isVisible = visible;
            closeFABMenu();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Lists the filter names in the popup, marks the current one, and applies a new choice.
     */
    private class WalletTypeAdapter extends RecyclerView.Adapter<WalletTypeAdapter.ViewHolder> {
        private Context mContext;
        private List<String> stringList;

        private WalletTypeAdapter(Context context, ArrayList<String> rmlist) {
            mContext = context;
            // Keeps the list it is given rather than a copy.
            this.stringList = rmlist;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_rechtype, parent, false);
            return new ViewHolder(itemView);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView mTextView;
            private LinearLayout ll_rmain;

            public ViewHolder(View itemView) {
                super(itemView);
                mTextView = (TextView) itemView.findViewById(R.id.tv_name);
                mTextView.setTypeface(mRegular);
                ll_rmain = itemView.findViewById(R.id.ll_rmain);
            }
        }

        /**
         * Shows the trimmed name and marks it with the blue radio drawable when it equals
         * fromWallet, ignoring case, so "ALL" is marked while fromWallet is still "All".
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            try {
                String modelObj = stringList.get(position);
                if (modelObj != null && !TextUtils.isEmpty(modelObj)) {
                    holder.mTextView.setText(modelObj.trim());
                }
                if (modelObj != null && modelObj.equalsIgnoreCase(fromWallet)) {
                    holder.mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radiobtn_blue, 0);
                } else {
                    holder.mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_btn_grey, 0);
                }
                // Tapping the current filter only closes the popup; tapping another one stores it,
                // closes the popup and reloads from the first page.
                holder.ll_rmain.setOnClickListener(v -> {
                    try {
                        if (modelObj != null && modelObj.equalsIgnoreCase(fromWallet)) {
                            dismissDialog();
                        } else {
                            fromWallet = modelObj;
                            dismissDialog();
                            pageNo = 0;
                            getAllBalance();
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
            return stringList.size();
        }
    }

    /**
     * Closes the filter popup if shown and clears the field so the next showPopup builds a new
     * one.
     */
    private void dismissDialog() {
        try {
            if (filterdialog != null) {
                if (filterdialog.isShowing()) {
                    filterdialog.dismiss();
                }
                filterdialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the filter popup as a dialog attached to the bottom of the screen with the given
     * window animation. It can only be closed through the close icon or by choosing an option,
     * because touches outside are ignored.
     */
    private void showPopup(int animation) {
        try {
            dismissDialog();
            filterdialog = new Dialog(mContext);
            filterdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            filterdialog.setContentView(R.layout.view_topup_options);
            WindowManager.LayoutParams wlp = filterdialog.getWindow().getAttributes();
            // The popup is half the screen height; on a 1920 pixel tall screen it is 960 pixels.
            wlp.height = height / 2;
            wlp.gravity = Gravity.BOTTOM;
            filterdialog.getWindow().setAttributes(wlp);
            filterdialog.getWindow().getAttributes().windowAnimations = animation;
            filterdialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
            filterdialog.setCanceledOnTouchOutside(false);
            filterdialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            TextView tv_name = filterdialog.findViewById(R.id.tv_flitr_option);
            tv_name.setText(Util.getStringResourceByName(mContext, R.string.filter));
            tv_name.setTypeface(mRegular);
            filterdialog.findViewById(R.id.iv_close).setOnClickListener(v -> dismissDialog());
            RecyclerView rv_options = filterdialog.findViewById(R.id.rv_options);
            rv_options.setLayoutManager(new LinearLayoutManager(mContext));
            rv_options.setHasFixedSize(true);
            // The option list gets an adapter only once getPsigenFilter has filled strings; before
            // that the popup shows just its title and close icon.
            if (strings != null && !strings.isEmpty()) {
                rv_options.setAdapter(new WalletTypeAdapter(mContext, strings));
            }
            filterdialog.show();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    private void updateData(List<TradingHistory> rTradingHistories) {
        try {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            if (rTradingHistories != null && !rTradingHistories.isEmpty()) {
                if (psigenTab == 1) {
                    TradingHistory mTradingHistory = new TradingHistory();
                    mTradingHistory.setId("-1");
                    if (!rTradingHistories.contains(mTradingHistory)) {
                        rTradingHistories.add(0, mTradingHistory);
                    }
                }
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                tv_norecords.setVisibility(View.GONE);
                iv_img.setVisibility(View.GONE);
                TradingAdapter adptr = new TradingAdapter(mContext);
                recyclerView.setAdapter(adptr);
                adptr.addAll(rTradingHistories);
            } else {
                tv_norecords.setVisibility(View.GONE);
                iv_img.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the given dialog if it is showing; the field itself is left in place.
     */
    private void dismissVersionDialog(VersionUpgradeDialog mVersionUpgradeDialog) {
        try {
            if (mVersionUpgradeDialog != null && mVersionUpgradeDialog.isShowing()) {
                mVersionUpgradeDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers to resend the withdrawal confirmation email with the given message. RESEND calls
     * resendMailReq with the entry's transaction init id; when no entry is passed, as after a
     * failed resend, RESEND only closes the dialog.
     */
    private void showAlertDialog(final String msg, TradingHistory tradingHistory) {
        try {
            dismissVersionDialog(versionDialogCallback);
            versionDialogCallback = new VersionUpgradeDialog(mContext, getString(R.string.resend_email), msg, null, null, getString(R.string.cancell), getString(R.string.resend).toUpperCase(), false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onSuccess(String Str) {
                    try {
                        dismissVersionDialog(versionDialogCallback);
                        if (tradingHistory != null) {
                            resendMailReq(tradingHistory.getTransInitId());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure() {
                    dismissVersionDialog(versionDialogCallback);
                }
            });
            versionDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a single-button message; OK and cancel both just close it.
     */
    private void showSucessAlertDialog(final String msg, TradingHistory tradingHistory) {
        try {
            dismissVersionDialog(versionDialogCallback);
            versionDialogCallback = new VersionUpgradeDialog(mContext, getString(R.string.app_name), msg, null, null, null, getString(R.string.ok).toUpperCase(), false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onSuccess(String Str) {
                    try {
                        dismissVersionDialog(versionDialogCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure() {
                    dismissVersionDialog(versionDialogCallback);
                }
            });
            versionDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to send the withdrawal confirmation email again for the given transaction. A
     * progress dialog covers the call, and a session renewal repeats it with the same id.
     */
    private void resendMailReq(String transId) {
        try {
            String userId = Util.getValuePreferences(mContext, "userId");
            String nodeAuth = Util.getValuePreferences(mContext, "nodeApiAuth");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");
            showProgress(Util.getStringResourceByName(mContext, R.string.pleasewait));

            Map<String, String> params = new HashMap<>();
            // The body carries the user id, the session key and the transaction id, with the
            // bearer header built from the stored token type and token.
            params.put("app_name", "MELLEVIK");
            params.put("uUid", userId);
            params.put("sessionId", nodeAuth);
            params.put("transaction_id", transId);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokenType + " " + token);
            // the params carry the session key, so only their names are logged
            Util.showLog("resendMailReq " + params.keySet());
            new CallRequest(mContext, "resendWithdrawConfirmationMail", headers, params, null, new NetworkCallback() {
                @Override
                public void showProgress() {

                }

                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        dismissProgress();
                        Util.showLog("resendMailReq suce " + response.toString());
                        if (response.length() > 0) {
                            String msg = response.getString("status");
                            if (msg != null && !TextUtils.isEmpty(msg)) {
                                // On "Success" the "Result" text is shown, or "Email sent" when
                                // that text is empty.
                                if (msg.equalsIgnoreCase("Success")) {
                                    String isConfirm = response.getString("Result");
                                    if (isConfirm != null && !TextUtils.isEmpty(isConfirm)) {
                                        showSucessAlertDialog(isConfirm, null);
                                    } else {
                                        showSucessAlertDialog("Email sent", null);
                                    }
                                    return;
                                } else {
                                    // A non-success status, or an empty one in the branch below,
                                    // is handled by "Result": "Unauthenticated." opens the login
                                    // prompt and "Session Expired" renews the key through
                                    // getNodeAPIAuth with this transaction id, which calls
                                    // resendMailReq again.
                                    if (response.has("Result")) {
                                        msg = response.getString("Result");
                                        if (msg != null && !TextUtils.isEmpty(msg)) {
                                            if (msg.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                                return;
                                            } else if (msg.equalsIgnoreCase("Session Expired")) {
                                                getNodeAPIAuth(null, false, false, transId);
                                                return;
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (response.has("Result")) {
                                    msg = response.getString("Result");
                                    if (msg != null && !TextUtils.isEmpty(msg)) {
                                        if (msg.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                            return;
                                        } else if (msg.equalsIgnoreCase("Session Expired")) {
                                            getNodeAPIAuth(null, false, false, transId);
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                        // Every other reply ends with the resend dialog showing the failure
                        // message; no entry is passed, so its RESEND button only closes it.
                        showAlertDialog(getString(R.string.sorry_unableto_send), null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // HTTP error path. A capitalised "Message" of "Session Expired" or "Invalid
                // Session ID or UserID" renews the key and retries the resend; an "error" or
                // "message" of "Unauthenticated." opens the login prompt.
                @Override
                public void onFailure(VolleyError volleyerror) {
                    try {
                        dismissProgress();
                        Util.showLog("resendMailReq eror " + volleyerror.toString());
                        if (volleyerror.networkResponse != null && volleyerror.networkResponse.data != null) {
                            VolleyError error = new VolleyError(new String(volleyerror.networkResponse.data));
                            String rError = error.getMessage();
                            if (rError != null) {
                                JSONObject jsonObject = new JSONObject(error.getMessage());
                                if (jsonObject.length() > 0) {
                                    Util.showLog("resendMailReq eror " + jsonObject.toString());
                                    String msg;
                                    if (jsonObject.has("Message")) {
                                        msg = jsonObject.getString("Message");
                                        if (msg != null && !TextUtils.isEmpty(msg)) {
                                            if (msg.equalsIgnoreCase("Session Expired")) {
                                                getNodeAPIAuth(null, false, false, transId);
                                            } else if (msg.equalsIgnoreCase("Invalid Session ID or UserID")) {
                                                getNodeAPIAuth(null, false, false, transId);
                                            }
                                        }
                                    } else if (jsonObject.has("error")) {
                                        msg = jsonObject.getString("error");
                                        if (msg != null && !TextUtils.isEmpty(msg)) {
                                            if (msg.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                            }
                                        }
                                    } else if (jsonObject.has("message")) {
                                        msg = jsonObject.getString("message");
                                        if (msg != null && !TextUtils.isEmpty(msg)) {
                                            if (msg.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the two-entry menu: both entries become visible and slide up by two different
     * dimensions so they stack above the button, while the filter button turns half a circle.
     */
    private void showFABMenu() {
        isFABOpen = true;
        fabLayout1.setVisibility(View.VISIBLE);
        fabLayout2.setVisibility(View.VISIBLE);
        fab.animate().rotationBy(180);
        fabLayout1.animate().translationY(-getResources().getDimension(R.dimen.standard_55));
        fabLayout2.animate().translationY(-getResources().getDimension(R.dimen.standard_100));
    }

    /**
     * Slides both entries back, resets the filter button's rotation, and hides the entries when
     * the slide ends.
     */
    private void closeFABMenu() {
        isFABOpen = false;
        fab.animate().rotation(0);
        fabLayout1.animate().translationY(0);
        fabLayout2.animate().translationY(0);
        // The listener stays on fabLayout2's animator after this call, so it also fires when a
        // later showFABMenu animation ends; the isFABOpen test keeps the entries visible then and
        // only hides them when the menu is still closed.
        fabLayout2.animate().translationY(0).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isFABOpen) {
                    fabLayout1.setVisibility(View.GONE);
                    fabLayout2.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }
}
