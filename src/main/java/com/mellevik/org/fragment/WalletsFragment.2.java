package com.mellevik.org.fragment;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.mellevik.org.model.WalletTypes;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;
import com.robinhood.ticker.TickerView;
import java.util.ArrayList;
import java.util.List;

/**
 * Wallets screen: binds the wallet and favourites views, the gain and loss panels and the referral
 * dialog, and reloads on pull-to-refresh. PIC_URL, REFERRAL_URL, REFERRAL_SHARE_URL and
 * CURRENCY_URL are used unqualified and come from ExtrasKey.
 */
public class WalletsFragment extends Fragment implements View.OnClickListener, ExtrasKey, SwipeRefreshLayout.OnRefreshListener {

    private Context mContext;
    private Typeface msemibold, mRegular, mBold;
    private View rootview;
    private int height, freezeStatus;
    private ProgressBar progressBar1;
    private LinearLayout ll_wmain;
    private Profile profile;
    private TextView tv_price,tv_holdings,tv_fav_no_data;
    private LinearLayout ll_wallets, ll_holdingsList,ll_invite;
    private SwipeRefreshLayout swipeRefreshLayout;
    private List<CurrencyType> activeCurrencies, favCurrencies;
    private List<WalletTypes> totalWalletTypes;
    private RecyclerView rv,rv_sort;
    private List<CurrencyType> dbCurrencies,totalCurrencies,sortCurrencies;
    private List<CurrencyType> gain1hrList,loss1hrList,gain24hrList,loss24hrList,gain7dList,loss7dList;
    private MellevikDbHelper dbHelper;
    public boolean isWalletRunning;
    private long refreshMillisec;
    private double minAmount, rewardAmt, minRedemAmount,minExchangeAmout;
    private TextView tv_gain, tv_gain_no, tv_top_type, tv_top_type1, tv_top_type2, tv_biggestloss, tv_change, tv_active;
    private TickerView tv_top_value, tv_top_value1, tv_top_value2;
    private TextView tv_loss, tv_loss_no;
    private TickerView tv_loss_value, tv_loss_value1, tv_loss_value2;
    private TickerView tv_totalCoins;
    private TextView tv_loss1, tv_loss2;
    private TextView tv_no_data;
    private String minRAmount, refDesc,redemAmount,exchangeAmout;
    private String refImg, refShareImg;
    private String pathRefName, pathName;
    private String currencyLogo, currencyName;
    private ImageView iv_profilepic,img_move;
    private Dialog referdialog;
    private LinearLayout ll_discovery,ll_loss3,ll_gain3;
    private LinearLayout ll_loss,ll_loss1,ll_loss2,ll_gain,ll_gain1,ll_gain2;
    private ImageView iv_loss,iv_loss1,iv_loss2,iv_top1,iv_top2,iv_top3;
    private EditText et_referal_code;
    private AppAlertDialog appAlertDialog;
    private int subIndex,y,totalSize;
    private boolean scrollUp,isChartLoaded,isRank;
    private ArrayList<String> strings;
    private String fromFilterType;
    private int filterPos;
    private Typeface mmedium;

    /**
     * Reads saved preferences and binds views. Needs rootview already inflated and the fragment
     * attached, since getActivity() is used. Everything sits in one try block, so the first
     * exception skips every later step, including the filter labels, the scroll listener and the
     * progress message.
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
            totalWalletTypes = new ArrayList<>();
            isWalletRunning = false;
            appAlertDialog = new AppAlertDialog(mContext);

            Util.getIntValuePreferences(mContext, "refCodeStatus");

            String caskWallet = Util.getValuePreferences(mContext, "cashWallet");
            minRAmount = Util.getValuePreferences(mContext, "minRwLink");
            redemAmount = Util.getValuePreferences(mContext, "minRedeem");
            exchangeAmout = Util.getValuePreferences(mContext, "minExchange");

            String refCode = Util.getValuePreferences(mContext, "refCode");
            refDesc = Util.getValuePreferences(mContext, "refDesc");
            refImg = Util.getValuePreferences(mContext, "refImg");
            refShareImg = Util.getValuePreferences(mContext, "refShareImg");
            // Only the display height is kept; the width is read but dropped.
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            height = size.y;

            // With no saved description, a default is built from the referral code. For refCode
            // "AB12" the result is PIC_URL + "ref_AB12". A null refCode is joined as the text
            // "null".
            if (refDesc == null || TextUtils.isEmpty(refDesc)) {
                refDesc = PIC_URL + "ref_" + refCode;
            }

            // The bare file name goes into pathName before refImg is turned into a full URL.
            // Swapping these two lines would store the prefixed value in pathName.
            if (refImg != null && !TextUtils.isEmpty(refImg)) {
                pathName = refImg;
                refImg = REFERRAL_URL + refImg;
            }
            // Same ordering as above: pathRefName keeps the bare name and refShareImg gets the
            // share URL prefix.
            if (refShareImg != null && !TextUtils.isEmpty(refShareImg)) {
                pathRefName = refShareImg;
                refShareImg = REFERRAL_SHARE_URL + refShareImg;
            }

            msemibold = Util.getSemiBold(mContext);
            mRegular = Util.getRegular(mContext);
            mmedium = Util.getMedium(mContext);
            mBold = Util.getRegularBold(mContext);
            currencyLogo = Util.getValuePreferences(mContext, "userCurrencySymbol");
            // The URL prefix is added only when a symbol was saved, so an empty or null value is
            // never turned into a bare base URL.
            if (currencyLogo != null && !TextUtils.isEmpty(currencyLogo)) {
                currencyLogo = CURRENCY_URL + currencyLogo;
            }

            currencyName = Util.getValuePreferences(mContext, "userCurrency");
            ll_wmain = rootview.findViewById(R.id.drawer);
            // INVISIBLE rather than GONE, so the main layout keeps its space while hidden.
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
            LinearLayoutManager llm = new LinearLayoutManager(mContext);
            rv.setLayoutManager(llm);
            llm.setSmoothScrollbarEnabled(true);
            llm.setSmoothScrollbarEnabled(true);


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

            ImageView iv = rootview.findViewById(R.id.iv_close1);
            // The second close icon only hides the discovery panel and touches no data.
            iv.setOnClickListener(v -> ll_discovery.setVisibility(View.GONE));

            ll_wallets = rootview.findViewById(R.id.ll_wallets);

            rv_sort = rootview.findViewById(R.id.rv_sort);
            rv_sort.setHasFixedSize(true);

            LinearLayoutManager llm1 = new LinearLayoutManager(mContext);
            rv_sort.setLayoutManager(llm1);
            llm1.setSmoothScrollbarEnabled(true);

            tv_no_data = rootview.findViewById(R.id.tv_no_data);
            tv_no_data.setTypeface(mRegular);

            ll_holdingsList = rootview.findViewById(R.id.ll_holdingsList);
            ll_holdingsList.setOnClickListener(this);

            // The label becomes "<currency name> <price text>" only when a currency is saved.
            // Otherwise the layout's own text stays.
            if (currencyName != null && !TextUtils.isEmpty(currencyName)) {
                String str = currencyName + " " + getString(R.string.price);
                tv_price.setText(str);
            }

            tv_fav_no_data = rootview.findViewById(R.id.tv_fav_no_data);
            tv_fav_no_data.setTypeface(mRegular);
            tv_fav_no_data.setOnClickListener(this);


            tv_totalCoins = rootview.findViewById(R.id.tv_totalCoins);
            // findViewById returns null when the inflated layout has no such id, so this view is
            // styled only when it is present.
            if (tv_totalCoins != null){
                tv_totalCoins.setTypeface(mRegular);
            }

            // The string resource holds HTML markup, so it is parsed rather than set as plain
            // text.
            tv_fav_no_data.setText(Html.fromHtml(getString(R.string.not_fav_found)));
            displayProfile(profile);

            // Thousands separators are stripped before parsing, so "1,250.50" becomes 1250.5. A
            // null or empty value leaves the field at 0.0. Non-numeric text throws
            // NumberFormatException, which aborts the rest of init through the outer catch.
            if (caskWallet != null && !TextUtils.isEmpty(caskWallet)) {
                if (caskWallet.contains(",")) {
                    caskWallet = caskWallet.replaceAll(",", "");
                }
                rewardAmt = Double.parseDouble(caskWallet);
            }
            // Same parsing rule for the minimum reward-link amount.
            if (minRAmount != null && !TextUtils.isEmpty(minRAmount)) {
                if (minRAmount.contains(",")) {
                    minRAmount = minRAmount.replaceAll(",", "");
                }
                minAmount = Double.parseDouble(minRAmount);
            }
            // Same parsing rule for the minimum redeem amount.
            if (redemAmount != null && !TextUtils.isEmpty(redemAmount)) {
                if (redemAmount.contains(",")) {
                    redemAmount = redemAmount.replaceAll(",", "");
                }
                minRedemAmount = Double.parseDouble(redemAmount);
            }
            // Same parsing rule for the minimum exchange amount.
            if (exchangeAmout != null && !TextUtils.isEmpty(exchangeAmout)) {
                if (exchangeAmout.contains(",")) {
                    exchangeAmout = exchangeAmout.replaceAll(",", "");
                }
                minExchangeAmout = Double.parseDouble(exchangeAmout);
            }
            // The default filter is the first label. The list keeps the order in which the labels
            // are added below.
            fromFilterType = getResources().getString(R.string.crypto_currency);
            strings.add(getResources().getString(R.string.crypto_currency));
            strings.add(getResources().getString(R.string.crypto_balance));
            strings.add(getResources().getString(R.string.fiat_currency));
            strings.add(getResources().getString(R.string.marketprice));
            strings.add(getResources().getString(R.string.market_capitalization));
            strings.add(getResources().getString(R.string.price_change));
            strings.add(getResources().getString(R.string.price_changeltoh));

            // Tell the host to show or hide its tabs depending on scroll direction
            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Short lists (10 items or fewer) never toggle the tabs.
                    if (totalSize > 10) {
                        // scrollUp records the last direction sent, so one broadcast goes out per
                        // change of direction, not one per scroll event. dy > 0 means the list
                        // moves toward its end.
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

            // Runs last, so the verifying message appears only if every earlier step succeeded.
            showProgress(Util.getStringResourceByName(mContext, R.string.verifying));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the referral-code dialog at the bottom of the screen, full width. The animation
     * argument is a window animation style resource. Any earlier dialog is dismissed first, so
     * only one instance exists at a time.
     */
    private void showReferalDialog(int animation) {
        try {
            dismissDialog();
            referdialog = new Dialog(mContext);
            referdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            referdialog.setContentView(R.layout.dialog_referal);
            Window window = referdialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            window.setAttributes(wlp);
            referdialog.getWindow().getAttributes().windowAnimations = animation;
            referdialog.getWindow().getAttributes().width = FrameLayout.LayoutParams.MATCH_PARENT;
            // Tapping outside does not close it; only the close icon or dismissDialog() does.
            referdialog.setCanceledOnTouchOutside(false);
            // A transparent window background lets the layout's own background shape show through.
            referdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            referdialog.findViewById(R.id.iv_close).setOnClickListener(v -> dismissDialog());
            Button btn_ok = referdialog.findViewById(R.id.btn_ok);
            btn_ok.setTypeface(mRegular);
            et_referal_code = referdialog.findViewById(R.id.et_referal_code);
            et_referal_code.setTypeface(mRegular);
            TextView tv_refcode = referdialog.findViewById(R.id.tv_refcode);
            tv_refcode.setTypeface(mRegular);
            et_referal_code.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        // The OK button appears only for a non-blank code. Whitespace-only input
                        // keeps it hidden.
                        if (et_referal_code.getText().toString().trim().length() > 0) {
                            btn_ok.setVisibility(View.VISIBLE);
                        } else {
                            btn_ok.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // The code is trimmed again here, so surrounding spaces never reach the request.
            btn_ok.setOnClickListener(v -> refPopupReq(et_referal_code.getText().toString().trim()));
            referdialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the reference after dismissing makes repeat calls do nothing and forces
     * showReferalDialog to build a fresh dialog.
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
     * Resets the paging index and rank flag, stops the refresh spinner, and shows the wallet list
     * in place of the sorted list. The "dashboardFav" preference selects the header: 2 shows the
     * pinned label, 1 the list label, and any other value hides it and clears the filter
     * (filterPos -1).
     */
    private void displayAdapter(boolean isFromDb) {
        try {
            subIndex = 0;
            isRank = false;
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            ll_wallets.setVisibility(View.VISIBLE);
            rv_sort.setVisibility(View.GONE);
            fromFilterType = "Cryptocurrency Type (A-Z)";
            int value = Util.getIntValuePreferences(mContext, "dashboardFav");
            if (value == 2) {
                tv_active.setVisibility(View.VISIBLE);
                tv_active.setText(getString(R.string.pinned));
            } else if (value == 1) {
                tv_active.setVisibility(View.VISIBLE);
                tv_active.setText(getString(R.string.list));
            } else {
                tv_active.setVisibility(View.GONE);
                fromFilterType = "";
                filterPos = -1;
            }
            // true reloads from the local database. false marks the chart as loaded and fetches
            // more items instead.
            if (isFromDb) {
                loadDBItems();
            } else {
                isChartLoaded = true;
                loadMoreItems();
            }

            // The progress bar is hidden here only in pinned mode; in the other modes its
            // visibility is left unchanged by this method.
            if (value == 2) {
                progressBar1.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
