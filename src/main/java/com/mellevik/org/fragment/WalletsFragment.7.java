package com.mellevik.org.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.mellevik.org.R;
import com.mellevik.org.activity.TransHistoryActivityNew;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.dialog.AppSucessDialog;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.model.WalletTypes;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideApp;
import com.robinhood.ticker.TickerView;
import java.util.ArrayList;
import java.util.List;

/**
 * Wallet list screen with a market discovery block that shows the top three gainers and top three
 * losers for the selected period. mContext is cast to Activity for dialogs and screen transitions.
 */
public class WalletsFragment extends Fragment implements View.OnClickListener, ExtrasKey, SwipeRefreshLayout.OnRefreshListener {
    private MellevikDbHelper dbHelper;
    private TextView tv_gain_no;
    private TextView tv_loss_no;
    private ImageView iv_loss;
    private ImageView iv_loss1;
    private ImageView iv_loss2;
    private ImageView iv_top1;
    private ImageView iv_top2;
    private ImageView iv_top3;
    private LinearLayout ll_gain;
    private LinearLayout ll_gain1;
    private LinearLayout ll_gain2;
    private LinearLayout ll_gain3;
    private LinearLayout ll_loss;
    private LinearLayout ll_loss1;
    private LinearLayout ll_loss2;
    private LinearLayout ll_loss3;
    private TextView tv_loss;
    private TextView tv_loss1;
    private TextView tv_loss2;
    private TextView tv_gain;
    private TickerView tv_loss_value;
    private TickerView tv_loss_value1;
    private TickerView tv_loss_value2;
    private TickerView tv_top_value;
    private TickerView tv_top_value1;
    private TickerView tv_top_value2;
    private AppSucessDialog appSucessDialog;

    private Context mContext;
    private Typeface mRegular, msemibold;
    private TextView tv_top_type;
    private TextView tv_top_type1;
    private TextView tv_top_type2;
    private TextView tv_biggestloss;
    /**
     * Period selector: 1 is 1h, 2 is 7d, anything else is 24h.
     */
    private int timePos;
    private LinearLayout ll_discovery;

    /**
     * Fills the top-gainers and top-losers block of the discovery section from the two lists, in
     * list order. A null or empty list shows its "no" label instead of rows. Any exception is
     * printed and swallowed, which can leave the block partly updated.
     */
    private void showWalletDialog(List<CurrencyType> maxList, List<CurrencyType> minList) {
        try {
            // When the "marketChecked" preference is off, the whole discovery block is hidden and
            // neither list is read.
            if (!Util.getBooleanValuePreferences(mContext, "marketChecked")) {
                ll_discovery.setVisibility(View.GONE);
            } else {
                ll_discovery.setVisibility(View.VISIBLE);
                // Every row and the "no" labels are hidden first, so a refresh with a shorter list
                // does not leave earlier entries visible. Only the rows that match a list index
                // are shown again below.
                ll_gain.setVisibility(View.GONE);
                ll_gain1.setVisibility(View.GONE);
                ll_gain2.setVisibility(View.GONE);
                ll_gain3.setVisibility(View.GONE);
                ll_loss.setVisibility(View.GONE);
                ll_loss1.setVisibility(View.GONE);
                ll_loss2.setVisibility(View.GONE);
                ll_loss3.setVisibility(View.GONE);
                tv_gain_no.setVisibility(View.GONE);
                tv_loss_no.setVisibility(View.GONE);
                // timePos 1 means 1h and 2 means 7d; any other value, including 0, falls back to
                // 24h. The same mapping picks the percentage getter in the delayed updates.
                if (timePos == 1) {
                    tv_gain.setText(getString(R.string.top_gains) + " (1h)");
                    tv_biggestloss.setText(getString(R.string.top_loss) + " (1h)");
                } else if (timePos == 2) {
                    tv_gain.setText(getString(R.string.top_gains) + " (7d)");
                    tv_biggestloss.setText(getString(R.string.top_loss) + " (7d)");
                } else {
                    tv_gain.setText(getString(R.string.top_gains) + " (24h)");
                    tv_biggestloss.setText(getString(R.string.top_loss) + " (24h)");
                }
                // Values are set with animation off so each ticker starts from a fixed baseline.
                // The delayed updates below then animate from "0.00" to the real percentage.
                tv_top_value.setText("0.00", false);
                tv_top_value1.setText("0.00", false);
                tv_top_value2.setText("0.00", false);
                tv_loss_value.setText("0.00", false);
                tv_loss_value1.setText("0.00", false);
                tv_loss_value2.setText("0.00", false);
                if (maxList != null && !maxList.isEmpty()) {
                    ll_gain.setVisibility(View.VISIBLE);
                    int size = maxList.size();
                    // At most three entries are shown, at indexes 0, 1 and 2. Any further items in
                    // the list are iterated but ignored.
                    for (int i = 0; i < size; i++) {
                        if (i == 0) {
                            CurrencyType gainerCurrency = maxList.get(i);
                            ll_gain1.setVisibility(View.VISIBLE);
                            tv_top_type.setText(gainerCurrency.getType());
                            // The value is posted 100 ms after the "0.00" reset above. The reset
                            // is drawn first, then setText without the false flag animates the
                            // ticker up from zero. The lambda reads timePos when it runs, not when
                            // it is posted, so a change inside that window can show a value for a
                            // different period than the label.
                            tv_top_value.postDelayed(() -> {
                                String percentage = gainerCurrency.getChange24hr();
                                if (timePos == 1) {
                                    percentage = gainerCurrency.getChange1hr();
                                } else if (timePos == 2) {
                                    percentage = gainerCurrency.getChange7d();
                                }
                                tv_top_value.setText(percentage);
                            }, 100);
                            String coinImage = gainerCurrency.getcLogo();
                            if (coinImage != null && !TextUtils.isEmpty(coinImage)) {
                                // Gainer and loser logos are always built from CURRENCY_URL.
                                // Wallet rows instead use each item's own image path.
                                String url = CURRENCY_URL + coinImage;
                                GlideApp.with(mContext)
                                        .asBitmap()
                                        .load(url)
                                        .override(200, 200)
                                        .error(R.drawable.image_error)
                                        .into(iv_top1);
                            }
                            // The listener is replaced on every refresh, so a tap opens history
                            // for the currency currently shown in this slot.
                            ll_gain1.setOnClickListener(v -> startWalletHistory(gainerCurrency));
                        } else if (i == 1) {
                            CurrencyType gainerCurrency = maxList.get(i);
                            ll_gain2.setVisibility(View.VISIBLE);
                            tv_top_type1.setText(gainerCurrency.getType());
                            tv_top_value1.postDelayed(() -> {
                                String percentage = gainerCurrency.getChange24hr();
                                if (timePos == 1) {
                                    percentage = gainerCurrency.getChange1hr();
                                } else if (timePos == 2) {
                                    percentage = gainerCurrency.getChange7d();
                                }
                                tv_top_value1.setText(percentage);
                            }, 100);
                            String coinImage = gainerCurrency.getcLogo();
                            if (coinImage != null && !TextUtils.isEmpty(coinImage)) {
                                String url = CURRENCY_URL + coinImage;
                                GlideApp.with(mContext)
                                        .asBitmap()
                                        .load(url)
                                        .override(200, 200)
                                        .error(R.drawable.image_error)
                                        .into(iv_top2);
                            }
                            ll_gain2.setOnClickListener(v -> startWalletHistory(gainerCurrency));
                        } else if (i == 2) {
                            CurrencyType gainerCurrency = maxList.get(i);
                            ll_gain3.setVisibility(View.VISIBLE);
                            tv_top_type2.setText(gainerCurrency.getType());
                            tv_top_value2.postDelayed(() -> {
                                        String percentage = gainerCurrency.getChange24hr();
                                        if (timePos == 1) {
                                            percentage = gainerCurrency.getChange1hr();
                                        } else if (timePos == 2) {
                                            percentage = gainerCurrency.getChange7d();
                                        }
                                tv_top_value2.setText(percentage);
                                    },
                                    100);
                            String coinImage = gainerCurrency.getcLogo();
                            if (coinImage != null && !TextUtils.isEmpty(coinImage)) {
                                String url = CURRENCY_URL + coinImage;
                                GlideApp.with(mContext)
                                        .asBitmap()
                                        .load(url)
                                        .override(200, 200)
                                        .error(R.drawable.image_error)
                                        .into(iv_top3);
                            }
                            ll_gain3.setOnClickListener(v -> startWalletHistory(gainerCurrency));
                        }
                    }
                } else {
                    tv_gain_no.setVisibility(View.VISIBLE);
                }
                if (minList != null && !minList.isEmpty()) {
                    ll_loss.setVisibility(View.VISIBLE);
                    int size = minList.size();
                    for (int i = 0; i < size; i++) {
                        if (i == 0) {
                            // The variable is named gainerCurrency, but in this loop it holds an
                            // entry from minList.
                            CurrencyType gainerCurrency = minList.get(i);
                            ll_loss1.setVisibility(View.VISIBLE);
                            tv_loss.setText(gainerCurrency.getType());
                            tv_loss_value.postDelayed(() -> {
                                        String percentage = gainerCurrency.getChange24hr();
                                        if (timePos == 1) {
                                            percentage = gainerCurrency.getChange1hr();
                                        } else if (timePos == 2) {
                                            percentage = gainerCurrency.getChange7d();
                                        }
                                tv_loss_value.setText(percentage);
                                    },
                                    100);
                            String coinImage = gainerCurrency.getcLogo();
                            if (coinImage != null && !TextUtils.isEmpty(coinImage)) {
                                String url = CURRENCY_URL + coinImage;
                                GlideApp.with(mContext)
                                        .asBitmap()
                                        .load(url)
                                        .override(200, 200)
                                        .error(R.drawable.image_error)
                                        .into(iv_loss);
                            }
                            ll_loss1.setOnClickListener(v -> startWalletHistory(gainerCurrency));
                        } else if (i == 1) {
                            CurrencyType gainerCurrency = minList.get(i);
                            ll_loss2.setVisibility(View.VISIBLE);
                            tv_loss1.setText(gainerCurrency.getType());
                            tv_loss_value1.postDelayed(() -> {
                                        String percentage = gainerCurrency.getChange24hr();
                                        if (timePos == 1) {
                                            percentage = gainerCurrency.getChange1hr();
                                        } else if (timePos == 2) {
                                            percentage = gainerCurrency.getChange7d();
                                        }
                                tv_loss_value1.setText(percentage);
                                    },
                                    100);

                            String coinImage = gainerCurrency.getcLogo();
                            if (coinImage != null && !TextUtils.isEmpty(coinImage)) {
                                String url = CURRENCY_URL + coinImage;
                                GlideApp.with(mContext)
                                        .asBitmap()
                                        .load(url)
                                        .override(200, 200)
                                        .error(R.drawable.image_error)
                                        .into(iv_loss1);
                            }
                            ll_loss2.setOnClickListener(v -> startWalletHistory(gainerCurrency));
                        } else if (i == 2) {
                            CurrencyType gainerCurrency = minList.get(i);
                            ll_loss3.setVisibility(View.VISIBLE);
                            tv_loss2.setText(gainerCurrency.getType());
                            tv_loss_value2.postDelayed(() -> {
                                        String percentage = gainerCurrency.getChange24hr();
                                        if (timePos == 1) {
                                            percentage = gainerCurrency.getChange1hr();
                                        } else if (timePos == 2) {
                                            percentage = gainerCurrency.getChange7d();
                                        }
                                tv_loss_value2.setText(percentage);
                                    },
                                    100);
                            String coinImage = gainerCurrency.getcLogo();
                            if (coinImage != null && !TextUtils.isEmpty(coinImage)) {
                                String url = CURRENCY_URL + coinImage;
                                GlideApp.with(mContext)
                                        .asBitmap()
                                        .load(url)
                                        .override(200, 200)
                                        .error(R.drawable.image_error)
                                        .into(iv_loss2);
                            }
                            ll_loss3.setOnClickListener(v -> startWalletHistory(gainerCurrency));
                        }
                    }
                } else {
                    tv_loss_no.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Safe to call with null or with a dialog that is already closed.
     */
    private void dismissAppSucessDialog(AppSucessDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void showErrorDialog(String errorText) {
        try {
            // Any previous dialog is closed before the new one is created, so only one error
            // dialog is showing at a time.
            dismissAppSucessDialog(appSucessDialog);
            // Both callbacks dismiss the dialog and then finish the host activity, so any answer
            // leaves the screen. mContext must be an Activity; a failed cast is caught and
            // printed.
            appSucessDialog = new AppSucessDialog(mContext, errorText, new DialogCallback() {
                @Override
                public void onFailure() {
                    try {
                        dismissAppSucessDialog(appSucessDialog);
                        ((Activity) mContext).finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(String text) {
                    try {
                        dismissAppSucessDialog(appSucessDialog);
                        ((Activity) mContext).finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            appSucessDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing for a null currency. The extras carry the flag, the type string under "crypto"
     * and the whole object under "ctype".
     */
    private void startWalletHistory(CurrencyType currencyType) {
        if (currencyType != null)
            try {
                Intent intent = new Intent(mContext, TransHistoryActivityNew.class);
                intent.putExtra("wallet", true);
                intent.putExtra("crypto", currencyType.getType());
                intent.putExtra("ctype", currencyType);
                // overridePendingTransition must come right after startActivity for the slide
                // animation to apply to this transition.
                startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * position is the adapter index captured at bind time and is passed on unchanged under
     * "position".
     */
    private void startTransactionHistory(WalletTypes currencyType, int position) {
        if (currencyType != null)
            try {
                Intent intent = new Intent(mContext, TransHistoryActivityNew.class);
                intent.putExtra("wallet", true);
                // This reuses the "wallet" key from the line above. The Bundle keeps only this
                // later value, so the receiving activity finds the WalletTypes object under
                // "wallet", not the boolean true.
                intent.putExtra("wallet", currencyType);
                intent.putExtra("position", position);
                intent.putExtra("ctype", currencyType);
                startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Builds a CurrencyType from a wallet row and writes it through insertorUpdateCurrency. The
     * coin name fills both leading arguments, and the price and balance are each passed twice.
     * Wallet address and QR code are stored as empty strings, and the ERC20 and default flags as
     * 0.
     */
    private void updateCurrencyinDb(WalletTypes walletTypes) {
        CurrencyType currencyType = new CurrencyType(walletTypes.getCoinName(), walletTypes.getCoinName(),
                walletTypes.getCryptoBalance(), walletTypes.getUsd_price(), walletTypes.getUsdBalance(), walletTypes.getCoinImage(), walletTypes.getCoinImagePath(),
                walletTypes.getWithdraw_fee(), 0, walletTypes.getUsd_price(), walletTypes.getUsdBalance());
        currencyType.setWalletId(walletTypes.getWallet_id());
        currencyType.setWalletAddress("");
        currencyType.setQrCode("");
        currencyType.setIsERC20(0);
        currencyType.setIsDefault(0);
        currencyType.setChartAnim(true);
        currencyType.setTextAnim(true);
        dbHelper.insertorUpdateCurrency(currencyType);
    }

    /**
     * Same shape as updateCurrencyinDb, with two differences. The fiat symbol goes where that
     * method passes the image path, and it is also stored as the wallet address. Nothing is
     * written to the database here.
     */
    private CurrencyType getselectedCurrency(WalletTypes walletTypes) {
        CurrencyType currencyType = new CurrencyType(walletTypes.getCoinName(), walletTypes.getCoinName(),
                walletTypes.getCryptoBalance(), walletTypes.getUsd_price(), walletTypes.getUsdBalance(), walletTypes.getCoinImage(), walletTypes.getFiatSymbol(),
                walletTypes.getWithdraw_fee(), 0, walletTypes.getUsd_price(), walletTypes.getUsdBalance());
        currencyType.setWalletId(walletTypes.getWallet_id());
        currencyType.setWalletAddress(walletTypes.getFiatSymbol());
        currencyType.setQrCode("");
        currencyType.setIsERC20(0);
        currencyType.setIsDefault(0);
        currencyType.setChartAnim(true);
        currencyType.setTextAnim(true);
        return currencyType;
    }

    private class WalletAdapter extends RecyclerView.Adapter<WalletAdapter.ViewHolder> {
        private Context mContext;
        private List<WalletTypes> referallist;

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView tv_currency_name, tv_send, tv_receive, tv_view, tv_currency, tv_fav;
            private ImageView iv_logo, iv_currency_symbol, iv_star, iv_currencysymbol;
            private TickerView tv_total_coins, tv_balance, tv_currentrate, tv_coin_graph;
            private LinearLayout ll_coins, ll_sub, ll_swipe, ll_coingraph;
            private TextView tv_invite, tv_exchange, tv_inactive;
            private View view_line, view_walletcolor;
            private WebView webView;
            private ProgressBar progressBar;

            /**
             * Typefaces are applied once per holder, because holders are recycled across rows.
             * mRegular and msemibold are read from the fragment here, so they must be set before
             * the first holder is created.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                iv_logo = itemView.findViewById(R.id.iv_logo);
                iv_currency_symbol = itemView.findViewById(R.id.iv_currency_symbol);
                iv_currencysymbol = itemView.findViewById(R.id.iv_currencysymbol);
                tv_currency_name = itemView.findViewById(R.id.tv_currency_name);
                tv_currency_name.setTypeface(mRegular);
                tv_currency_name.setSingleLine(true);
                tv_total_coins = itemView.findViewById(R.id.tv_total_coins);
                tv_total_coins.setTypeface(msemibold);
                tv_balance = itemView.findViewById(R.id.tv_balance);
                tv_balance.setTypeface(mRegular);
                tv_currentrate = itemView.findViewById(R.id.tv_currentrate);
                tv_currentrate.setTypeface(msemibold);
                tv_currency = itemView.findViewById(R.id.tv_currency);
                tv_currency.setTypeface(msemibold);
                ll_coins = itemView.findViewById(R.id.ll_coins);
                tv_send = itemView.findViewById(R.id.tv_send);
                tv_send.setTypeface(mRegular);
                tv_receive = itemView.findViewById(R.id.tv_receive);
                tv_receive.setTypeface(mRegular);
                ll_sub = itemView.findViewById(R.id.ll_sub);
                tv_view = itemView.findViewById(R.id.tv_view);
                tv_view.setTypeface(mRegular);
                tv_invite = itemView.findViewById(R.id.tv_invite);
                tv_invite.setTypeface(mRegular);
                view_line = itemView.findViewById(R.id.view_line);
                tv_exchange = itemView.findViewById(R.id.tv_exchange);
                tv_exchange.setTypeface(mRegular);
                tv_inactive = itemView.findViewById(R.id.tv_inactive);
                tv_inactive.setTypeface(mRegular);
                tv_coin_graph = itemView.findViewById(R.id.tv_coin_graph);
                tv_coin_graph.setTypeface(mRegular);
                view_walletcolor = itemView.findViewById(R.id.view_walletcolor);
                tv_fav = itemView.findViewById(R.id.tv_fav);
                tv_fav.setTypeface(mRegular);
                iv_star = itemView.findViewById(R.id.iv_star);
                webView = itemView.findViewById(R.id.webView);
                progressBar = itemView.findViewById(R.id.progressBar);
                ll_coingraph = itemView.findViewById(R.id.ll_coingraph);
                ll_swipe = itemView.findViewById(R.id.ll_swipe);
            }

            @Override
            public void onClick(View v) {
            }
        }

        private WalletAdapter(Context mContext, List<WalletTypes> referallist) {
            this.mContext = mContext;
            // A null list becomes an empty list, so getItemCount never dereferences null. A
            // non-null list is kept by reference, so the caller's later changes show up after a
            // notify call.
            this.referallist = referallist == null ? new ArrayList<WalletTypes>() : referallist;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_wallets, parent, false);
            ViewHolder viewHolder = new ViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Any exception while binding is printed and the row is left as it was.
            try {
                WalletTypes walletTypes = referallist.get(position);
                String coinName = walletTypes.getCoinName();
                String coinImage = walletTypes.getCoinImage();
                String coinImagePath = walletTypes.getCoinImagePath();
                String cryptoBalance = walletTypes.getCryptoBalance();
                String usdBalance = walletTypes.getUsdBalance();
                String usdPrice = walletTypes.getUsd_price();
                walletTypes.getPrice_change_percentage_24h();
                String fiatSymbol = walletTypes.getFiatSymbol();
                String fiatCurrency = walletTypes.getFiatCurrency();
                walletTypes.getWithdraw_fee();
                walletTypes.getQr_code();
                if (coinName != null && !TextUtils.isEmpty(coinName)) {
                    holder.tv_currency_name.setVisibility(View.VISIBLE);
                    holder.tv_currency_name.setText(coinName);
                }
                if (usdPrice != null && !TextUtils.isEmpty(usdPrice)) {
                    // The symbol is prefixed with no space, e.g. "$" and "1.25" give "$1.25".
                    holder.tv_currentrate.setText(fiatSymbol + usdPrice);
                    holder.tv_currentrate.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_currentrate.setVisibility(View.GONE);
                }
                if (usdBalance != null && !TextUtils.isEmpty(usdBalance)) {
                    // The balance is followed by the currency code, e.g. "12.50" and "USD" give
                    // "12.50 USD".
                    holder.tv_total_coins.setText(usdBalance + " " + fiatCurrency);
                    holder.tv_total_coins.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_total_coins.setVisibility(View.GONE);
                }
                if (cryptoBalance != null && !TextUtils.isEmpty(cryptoBalance)) {
                    // The amount is followed by the coin name, e.g. "0.5" and "BTC" give "0.5
                    // BTC".
                    holder.tv_balance.setText(cryptoBalance + " " + coinName);
                    holder.tv_balance.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_balance.setVisibility(View.GONE);
                }
                if (coinImage != null && !TextUtils.isEmpty(coinImage)) {
                    // The URL is the item's path with the file name appended directly, with no
                    // separator inserted.
                    String url = coinImagePath + coinImage;
                    // The placeholder shows while loading and image_error shows on failure. The
                    // bitmap is decoded at 200x200.
                    GlideApp.with(mContext)
                            .asBitmap()
                            .load(url)
                            .placeholder(R.drawable.circle_drawable)
                            .override(200, 200)
                            .error(R.drawable.image_error)
                            .into(holder.iv_logo);
                    holder.iv_logo.setVisibility(View.VISIBLE);
                }
                holder.ll_sub.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position captured at bind time is used, not the holder's current
                        // adapter position.
                        startTransactionHistory(walletTypes, position);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return referallist.size();
        }
    }
}
