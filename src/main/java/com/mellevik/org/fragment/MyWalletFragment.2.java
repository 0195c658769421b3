package com.mellevik.org.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.mellevik.org.MellevikApplication;
import com.mellevik.org.R;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.model.Profile;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;
import com.robinhood.ticker.TickerView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Wallet screen: loads wallet currencies from the local database off the main thread, shows the
 * top 24h gainers and losers, and opens a referral code dialog. It listens for clicks and
 * pull-to-refresh.
 */
public class MyWalletFragment extends Fragment implements View.OnClickListener, ExtrasKey,
        SwipeRefreshLayout.OnRefreshListener {

    private Context mContext;
    private AppAlertDialog appAlertDialog;
    private View rootview;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView rv, rv_sort;
    private TextView tv_gain, tv_loss, tv_no_data, tv_fav_no_data, tv_gain_no, tv_loss_no, tv_biggestloss, tv_loss1, tv_loss2, tv_price, tv_holdings, tv_change, tv_active;
    private TickerView tv_top_value, tv_top_value1, tv_top_value2, tv_loss_value, tv_loss_value1, tv_loss_value2;
    private Typeface msemibold, mRegular, mBold, mmedium;
    private ProgressBar progressBar1;
    private int height;
    private LinearLayout ll_gain, ll_loss, ll_gain1, ll_gain2, ll_gain3;
    private LinearLayout ll_loss1, ll_loss2, ll_loss3;
    private LinearLayout ll_invite, ll_discovery, ll_wmain, ll_holdingsList, ll_wallets;
    private ImageView img_move, iv_profilepic;
    private ImageView iv_top1, iv_top2, iv_top3, iv_loss, iv_loss1, iv_loss2;
    private TextView tv_top_type, tv_top_type1, tv_top_type2;

    private List<CurrencyType> activeCurrencies, dbCurrencies, favCurrencies, totalCurrencies, sortCurrencies;
    private List<CurrencyType> gain1hrList, loss1hrList, gain24hrList, loss24hrList, gain7dList, loss7dList;

    private boolean isLoaded, scrollUp, isRank, isChartLoaded;
    private TickerView tv_totalCoins;
    private long refreshMillisec;
    private int totalSize;
    private Thread thread;
    private MellevikDbHelper dbHelper;
    private int freezeStatus;
    private Profile profile;
    private String exchangeAmout, redemAmount, minRAmount, currencyName, currencyLogo;
    private double rewardAmt, minAmount, minRedemAmount, minExchangeAmout;
    private EditText et_referal_code;
    private Dialog referdialog;
    private String refDesc, refImg, refShareImg, pathName, pathRefName;
    private ArrayList<String> strings;
    private String fromFilterType;
    private int filterPos, subIndex, y;
    public boolean isWalletRunning;

    /**
     * Sets up the fragment: reads preferences, binds views and parses the threshold amounts.
     * Everything runs inside one try, so an exception at any step skips the rest of the setup and
     * is only printed. Needs rootview and an attached activity.
     */
    private void init() {
        try {
            freezeStatus = Util.getIntValuePreferences(mContext, "freeze_status");
            refreshMillisec = 0;
            activeCurrencies = new ArrayList<>();
            dbCurrencies = new ArrayList<>();
            favCurrencies = new ArrayList<>();
            totalCurrencies = new ArrayList<>();
            sortCurrencies = new ArrayList<>();
            gain1hrList = new ArrayList<>();
            loss1hrList = new ArrayList<>();
            gain24hrList = new ArrayList<>();
            loss24hrList = new ArrayList<>();
            gain7dList = new ArrayList<>();
            loss7dList = new ArrayList<>();
            strings = new ArrayList<>();
            isWalletRunning = false;

            appAlertDialog = new AppAlertDialog(mContext);
            Util.getIntValuePreferences(mContext, "refCodeStatus");
            String cashWallet = Util.getValuePreferences(mContext, "cashWallet");
            minRAmount = Util.getValuePreferences(mContext, "minRwLink");
            redemAmount = Util.getValuePreferences(mContext, "minRedeem");
            exchangeAmout = Util.getValuePreferences(mContext, "minExchange");
            String refCode = Util.getValuePreferences(mContext, "refCode");
            refDesc = Util.getValuePreferences(mContext, "refDesc");
            refImg = Util.getValuePreferences(mContext, "refImg");
            refShareImg = Util.getValuePreferences(mContext, "refShareImg");

            // Screen height in pixels, read from the default display.
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            height = size.y;

            // Falls back to PIC_URL + "ref_" + refCode. For refCode "AB12" this gives PIC_URL +
            // "ref_AB12".
            if (refDesc == null || TextUtils.isEmpty(refDesc))
                refDesc = PIC_URL + "ref_" + refCode;

            // The bare file name is saved in pathName before the URL prefix is added. Swapping
            // these two lines would store the full URL instead.
            if (refImg != null && !TextUtils.isEmpty(refImg)) {
                pathName = refImg;
                refImg = REFERRAL_URL + refImg;
            }

            // Same order as above: pathRefName keeps the bare name and refShareImg gets
            // REFERRAL_SHARE_URL in front.
            if (refShareImg != null && !TextUtils.isEmpty(refShareImg)) {
                pathRefName = refShareImg;
                refShareImg = REFERRAL_SHARE_URL + refShareImg;
            }

            msemibold = Util.getSemiBold(mContext);
            mRegular = Util.getRegular(mContext);
            mmedium = Util.getMedium(mContext);
            mBold = Util.getRegularBold(mContext);

            currencyLogo = Util.getValuePreferences(mContext, "userCurrencySymbol");

            // The logo URL is built only when a symbol is stored. Otherwise currencyLogo stays
            // null or empty.
            if (currencyLogo != null && !TextUtils.isEmpty(currencyLogo))
                currencyLogo = CURRENCY_URL + currencyLogo;

            currencyName = Util.getValuePreferences(mContext, "userCurrency");
            ll_wmain = rootview.findViewById(R.id.drawer);
            // Stays hidden until loadDBItems has finished and makes it visible on the UI thread.
            ll_wmain.setVisibility(View.INVISIBLE);
            swipeRefreshLayout = rootview.findViewById(R.id.ll_swipe);
            swipeRefreshLayout.setOnRefreshListener(this);
            tv_price = rootview.findViewById(R.id.tv_price);
            tv_price.setTypeface(mmedium);
            tv_holdings = rootview.findViewById(R.id.tv_holdings);
            tv_holdings.setTypeface(mmedium);
            rootview.findViewById(R.id.ll_holdings).setOnClickListener(this);

            rv = rootview.findViewById(R.id.rv);
            rv.setHasFixedSize(true);
            LinearLayoutManager layoutmanager = new LinearLayoutManager(mContext);
            rv.setLayoutManager(layoutmanager);
            layoutmanager.setSmoothScrollbarEnabled(true);
            layoutmanager.setSmoothScrollbarEnabled(true);

            progressBar1 = rootview.findViewById(R.id.progressBar1);
            rootview.findViewById(R.id.ll_price).setOnClickListener(this);

            dbHelper = MellevikApplication.getDBInstance();

            ll_invite = rootview.findViewById(R.id.ll_invite);
            ll_invite.setOnClickListener(this);
            ImageView iv_close = rootview.findViewById(R.id.iv_close);
            iv_close.setOnClickListener(this);

            iv_profilepic = rootview.findViewById(R.id.iv_profilepic);
            img_move = rootview.findViewById(R.id.img_move);
            ll_discovery = rootview.findViewById(R.id.ll_discovery);
            ll_gain = rootview.findViewById(R.id.ll_gain);
            ll_gain1 = rootview.findViewById(R.id.ll_gain1);
            ll_gain2 = rootview.findViewById(R.id.ll_gain2);
            ll_gain3 = rootview.findViewById(R.id.ll_gain3);
            tv_gain = rootview.findViewById(R.id.tv_gain);
            tv_gain.setTypeface(mRegular);
            tv_gain_no = rootview.findViewById(R.id.tv_gain_no);
            tv_gain_no.setTypeface(msemibold);
            iv_top1 = rootview.findViewById(R.id.iv_top1);
            iv_top2 = rootview.findViewById(R.id.iv_top2);
            iv_top3 = rootview.findViewById(R.id.iv_top3);
            tv_top_type = rootview.findViewById(R.id.tv_top_type);
            tv_top_type.setTypeface(mRegular);
            tv_top_value = rootview.findViewById(R.id.tv_top_value);
            tv_top_value.setTypeface(mRegular);
            tv_top_type1 = rootview.findViewById(R.id.tv_top_type1);
            tv_top_type1.setTypeface(mRegular);
            tv_top_value1 = rootview.findViewById(R.id.tv_top_value1);
            tv_top_value1.setTypeface(mRegular);
            tv_top_type2 = rootview.findViewById(R.id.tv_top_type2);
            tv_top_type2.setTypeface(mRegular);
            tv_top_value2 = rootview.findViewById(R.id.tv_top_value2);
            tv_top_value2.setTypeface(mRegular);

            ll_loss = rootview.findViewById(R.id.ll_loss);
            ll_loss1 = rootview.findViewById(R.id.ll_loss1);
            ll_loss2 = rootview.findViewById(R.id.ll_loss2);
            ll_loss3 = rootview.findViewById(R.id.ll_loss3);
            tv_biggestloss = rootview.findViewById(R.id.tv_biggestloss);
            tv_biggestloss.setTypeface(mRegular);
            iv_loss = rootview.findViewById(R.id.iv_loss);
            iv_loss1 = rootview.findViewById(R.id.iv_loss1);
            iv_loss2 = rootview.findViewById(R.id.iv_loss2);
            tv_loss = rootview.findViewById(R.id.tv_loss);
            tv_loss.setTypeface(mRegular);
            tv_loss_no = rootview.findViewById(R.id.tv_loss_no);
            tv_loss_no.setTypeface(msemibold);
            tv_loss_value = rootview.findViewById(R.id.tv_loss_value);
            tv_loss_value.setTypeface(mRegular);
            tv_loss1 = rootview.findViewById(R.id.tv_loss1);
            tv_loss1.setTypeface(mRegular);
            tv_loss_value1 = rootview.findViewById(R.id.tv_loss_value1);
            tv_loss_value1.setTypeface(mRegular);
            tv_loss2 = rootview.findViewById(R.id.tv_loss2);
            tv_loss2.setTypeface(mRegular);
            tv_loss_value2 = rootview.findViewById(R.id.tv_loss_value2);
            tv_loss_value2.setTypeface(mRegular);
            tv_change = rootview.findViewById(R.id.tv_change);
            tv_change.setTypeface(mRegular);
            tv_active = rootview.findViewById(R.id.tv_active);
            tv_active.setTypeface(mRegular);

            ImageView iv_close1 = rootview.findViewById(R.id.iv_close1);
            iv_close1.setOnClickListener(view -> ll_discovery.setVisibility(View.GONE));
            ll_wallets = rootview.findViewById(R.id.ll_wallets);

            rv_sort = rootview.findViewById(R.id.rv_sort);
            rv_sort.setHasFixedSize(true);

            LinearLayoutManager layoutmanager1 = new LinearLayoutManager(mContext);
            rv_sort.setLayoutManager(layoutmanager1);
            layoutmanager1.setSmoothScrollbarEnabled(true);
            tv_no_data = rootview.findViewById(R.id.tv_no_data);
            tv_no_data.setTypeface(mRegular);
            ll_holdingsList = rootview.findViewById(R.id.ll_holdingsList);
            ll_holdingsList.setOnClickListener(this);

            if (currencyName != null && !TextUtils.isEmpty(currencyName))
                tv_price.setText(currencyName + " " + getString(R.string.price));

            tv_fav_no_data = rootview.findViewById(R.id.tv_fav_no_data);
            tv_fav_no_data.setTypeface(mRegular);
            tv_fav_no_data.setOnClickListener(this);
            tv_totalCoins = rootview.findViewById(R.id.tv_totalCoins);
            // Checked for null because the layout may not contain this view.
            if (tv_totalCoins != null) tv_totalCoins.setTypeface(mRegular);

            tv_fav_no_data.setText(Html.fromHtml(getString(R.string.not_fav_found)));
            displayProfile(profile);

            // Commas are stripped before parsing, so "1,234.50" becomes 1234.5. A null or empty
            // preference leaves the amount at 0.0. Any other non-numeric text throws
            // NumberFormatException, which also skips the parses and filter labels after it.
            if (cashWallet != null && !TextUtils.isEmpty(cashWallet)) {
                if (cashWallet.contains(","))
                    cashWallet = cashWallet.replaceAll(",", "");
                rewardAmt = Double.parseDouble(cashWallet);
            }

            if (minRAmount != null && !TextUtils.isEmpty(minRAmount)) {
                if (minRAmount.contains(","))
                    minRAmount = minRAmount.replaceAll(",", "");
                minAmount = Double.parseDouble(minRAmount);
            }

            if (redemAmount != null && !TextUtils.isEmpty(redemAmount)) {
                if (redemAmount.contains(","))
                    redemAmount = redemAmount.replaceAll(",", "");
                minRedemAmount = Double.parseDouble(redemAmount);
            }

            if (exchangeAmout != null && !TextUtils.isEmpty(exchangeAmout)) {
                if (exchangeAmout.contains(","))
                    exchangeAmout = exchangeAmout.replaceAll(",", "");
                minExchangeAmout = Double.parseDouble(exchangeAmout);
            }

            // The seven filter labels keep this order. fromFilterType starts at the first one.
            fromFilterType = getResources().getString(R.string.crypto_currency);
            strings.add(getResources().getString(R.string.crypto_currency));
            strings.add(getResources().getString(R.string.crypto_balance));
            strings.add(getResources().getString(R.string.fiat_currency));
            strings.add(getResources().getString(R.string.marketprice));
            strings.add(getResources().getString(R.string.market_capitalization));
            strings.add(getResources().getString(R.string.price_change));
            strings.add(getResources().getString(R.string.price_changeltoh));

            // Tell the host to show or hide its tabs as a long list scrolls
            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Only lists with more than 10 rows send this broadcast. The scrollUp latch
                    // sends one broadcast per change of direction, not one per scroll event: false
                    // when dy < 0, true when dy > 0.
                    if (totalSize > 10) {
                        if (dy < 0 && scrollUp) {
                            scrollUp = false;
                            Intent intent = new Intent("com.mellevik.org.fragment.fav");
                            intent.putExtra("tabs", false);
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        } else if (dy > 0 && !scrollUp) {
                            scrollUp = true;
                            Intent intent = new Intent("com.mellevik.org.fragment.fav");
                            intent.putExtra("tabs", true);
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        }
                    }
                }
            });

            // This progress indicator is dismissed in the loadDBItems UI callback.
            showProgress(Util.getStringResourceByName(mContext, R.string.verifying));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * slideFrombottom is used as the window animation style. Any dialog already open is dismissed
     * first, so only one referdialog exists at a time. The dialog is pinned to the bottom and
     * spans the full width.
     */
    private void showReferalDialog(int slideFrombottom) {
        try {
            dismissDialog();
            referdialog = new Dialog(mContext);
            referdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            referdialog.setContentView(R.layout.dialog_referal);
            Window window = referdialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            window.setAttributes(wlp);
            referdialog.getWindow().getAttributes().windowAnimations = slideFrombottom;
            referdialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Tapping outside does not close the dialog. The close icon dismisses it.
            referdialog.setCanceledOnTouchOutside(false);
            referdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            referdialog.findViewById(R.id.iv_close).setOnClickListener(view -> dismissDialog());
            final Button btn_ok = referdialog.findViewById(R.id.btn_ok);
            btn_ok.setTypeface(mRegular);
            et_referal_code = referdialog.findViewById(R.id.et_referal_code);
            et_referal_code.setTypeface(mRegular);
            TextView tv_refcode = referdialog.findViewById(R.id.tv_refcode);
            tv_refcode.setTypeface(mRegular);
            et_referal_code.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    try {
                        // OK is shown only when the trimmed code is not empty, so text made only
                        // of spaces keeps it hidden.
                        int len = et_referal_code.getText().toString().trim().length();
                        if (len > 0) {
                            btn_ok.setVisibility(View.VISIBLE);
                        } else {
                            btn_ok.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            btn_ok.setOnClickListener(v -> {
                // The code is sent trimmed, matching the check that made the button visible.
                refPopupReq(et_referal_code.getText().toString().trim());
            });

            referdialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no dialog exists. Otherwise it dismisses a showing dialog and always
     * clears the reference.
     */
    private void dismissDialog() {
        try {
            if (referdialog != null) {
                if (referdialog.isShowing()) {
                    referdialog.dismiss();
                }
                referdialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the sort state and shows the wallet list. The "dashboardFav" preference decides the
     * label: 2 shows "pinned", 1 shows "list". Any other value hides the label and clears the
     * filter (filterPos -1). Only isFirstTime reloads from the database; otherwise the lists
     * already loaded are reused.
     */
    private void displayAdapter(boolean isFirstTime) {
        try {
            subIndex = 0;
            isRank = false;
            if (swipeRefreshLayout != null)
                swipeRefreshLayout.setRefreshing(false);
            ll_wallets.setVisibility(View.VISIBLE);
            rv_sort.setVisibility(View.GONE);
            // Note that this is a literal string, while init sets fromFilterType from a string
            // resource.
            fromFilterType = "Cryptocurrency Type (A-Z)";

            int fav = Util.getIntValuePreferences(mContext, "dashboardFav");
            if (fav == 2) {
                tv_active.setVisibility(View.VISIBLE);
                tv_active.setText(getString(R.string.pinned));
            } else if (fav == 1) {
                tv_active.setVisibility(View.VISIBLE);
                tv_active.setText(getString(R.string.list));
            } else {
                tv_active.setVisibility(View.GONE);
                fromFilterType = "";
                filterPos = -1;
            }
            if (isFirstTime)
                loadDBItems();
            else {
                isChartLoaded = true;
                loadMoreItems();
            }
            // Only fav == 2 hides the progress bar here. In the other cases it is hidden later.
            if (fav == 2)
                progressBar1.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the gain and loss lists on a new background thread, then switches to the UI thread to
     * reveal the wallet. addAll appends rather than replaces, so the five copied lists must start
     * empty; init creates them empty.
     */
    private void loadDBItems() {
        thread = new Thread(() -> {
            try {
                totalCurrencies = dbHelper.getTotalCurrencyInfo(true, false);
                sortCurrencies = dbHelper.getCurencyInfo(true);
                activeCurrencies = dbHelper.getCurencyInfo(true);
                gain24hrList = dbHelper.getWalletCurrencyList(true);
                // The five lists get their own copies of the wallet entries. Each one can then be
                // sorted in a different order without changing gain24hrList.
                loss24hrList.addAll(gain24hrList);
                loss1hrList.addAll(gain24hrList);
                gain1hrList.addAll(gain24hrList);
                loss7dList.addAll(gain24hrList);
                gain7dList.addAll(gain24hrList);

                // When the total list is empty or null, totalSize keeps its previous value (0
                // after init), so the scroll listener stays inactive.
                if (totalCurrencies == null || totalCurrencies.isEmpty())
                    isLoaded = false;
                else
                    totalSize = totalCurrencies.size();

                if (gain24hrList != null && !gain24hrList.isEmpty())
                    Collections.sort(gain24hrList, gain24hrComparator);
                if (loss24hrList != null && !loss24hrList.isEmpty())
                    Collections.sort(loss24hrList, loss24hrComparator);
                if (gain1hrList != null && !gain1hrList.isEmpty())
                    Collections.sort(gain1hrList, gain1hrComparator);
                if (loss1hrList != null && !loss1hrList.isEmpty())
                    Collections.sort(loss1hrList, loss1hrComparator);
                if (gain7dList != null && !gain7dList.isEmpty())
                    Collections.sort(gain7dList, gain7dComparator);
                if (loss7dList != null && !loss7dList.isEmpty())
                    Collections.sort(loss7dList, loss7dComparator);

                ((Activity) mContext).runOnUiThread(() -> {
                    if (thread != null) {
                        try {
                            ll_wmain.setVisibility(View.VISIBLE);
                            // subIndex is reset here because loadMoreItems runs right after it, in
                            // this callback.
                            subIndex = 0;
                            dismissProgress();
                            loadMoreItems();
                            showWalletDialog(gain24hrList, loss24hrList);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        thread.start();
    }

}
