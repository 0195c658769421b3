package com.mellevik.org.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.mellevik.org.R;
import com.mellevik.org.activity.ActiveListActivity;
import com.mellevik.org.activity.ExchangeNewActivity;
import com.mellevik.org.activity.PayUtilitiesActivity;
import com.mellevik.org.activity.RewardsNewActivity;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideApp;
import com.robinhood.ticker.TickerView;
import java.util.List;

/**
 * Lists the user's currencies and the reward wallet, with pull-to-refresh. Period, rank mode and
 * reward thresholds come from the fields below.
 */
public class WalletsFragment extends Fragment implements View.OnClickListener, ExtrasKey,
        SwipeRefreshLayout.OnRefreshListener {

    private Context mContext;

    /**
     * Compared against minRedemAmount and minExchangeAmout before redeem or exchange screens are
     * opened.
     */
    private double rewardAmt;
    private String currencyLogo;

    private Typeface msemibold, mRegular;
    /**
     * Display text of the exchange minimum, inserted into the alert. minExchangeAmout is the
     * numeric value actually compared.
     */
    private String exchangeAmout;
    private double minExchangeAmout;

    /**
     * A value of 1 blocks the exchange action with the freeze message.
     */
    private int freezeStatus;
    private String currencyName, redemAmount;
    private double minRedemAmount;
    private Typeface mBold;
    /**
     * When true, currency rows show "#" plus the rank instead of the currency type.
     */
    private boolean isRank;
    /**
     * Selects which change and graph period rows display. See the branch in onBindViewHolder.
     */
    private int timePos;

    private class CurrencyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<CurrencyType> currencyList;
        /**
         * mForTotal 0 enables the paging trigger in onBindViewHolder. size is the row count that
         * trigger compares against.
         */
        private int mForTotal, size;
        private String walletCurencyValue, fiatCurrencySymbol, walletDesc;
        /**
         * This field shadows the fragment's own mContext, so inside the adapter mContext always
         * means this one. The casts to Activity below rely on it being an Activity.
         */
        private Context mContext;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {

            try {
                // Paging trigger: only when mForTotal is 0, and only when binding the last row of
                // a list longer than one item. Here "last" is measured against the size field, not
                // currencyList.size().
                if (mForTotal == 0) {
                    if (size > 1 && position == size - 1) {


                        loadMore();
                    }
                }
            } catch (Exception e) {
                // A failure in the paging check is only logged, and binding continues below.
                try {
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                    return;
                }
            }


            try {

                if (vh instanceof HeaderViewHolder) {
                    HeaderViewHolder holder = (HeaderViewHolder) vh;
                    CurrencyType currencyType = currencyList.get(position);
                    boolean isFav = currencyType.isFavHeader();
                    boolean isNoFav = currencyType.isNoFav();
                    // The not-found hint is hidden first, because a recycled header may have shown
                    // it before.
                    holder.tv_fav_notfound.setVisibility(View.GONE);
                    if (isFav) {
                        holder.tv_fav.setText(getString(R.string.pinned));
                        if (isNoFav) {
                            holder.tv_fav_notfound.setVisibility(View.VISIBLE);
                            holder.tv_fav_notfound.setText(Html.fromHtml(getString(R.string.not_fav_found)));
                        }
                    } else {
                        holder.tv_fav.setText(getString(R.string.list));
                    }
                    // The listener is always attached, but it only acts when the header was bound
                    // with isNoFav set.
                    holder.tv_fav_notfound.setOnClickListener(v -> {
                        if (isNoFav) {
                            Intent intent = new Intent(mContext, ActiveListActivity.class);
                            startActivity(intent);
                        }
                    });
                } else if (vh instanceof CurrencyHolder) {
                    CurrencyHolder holder = (CurrencyHolder) vh;
                    CurrencyType currencyType = currencyList.get(position);
                    // The divider line is hidden only for the first row.
                    if (position == 0) {
                        holder.view_line.setVisibility(View.GONE);
                    } else {
                        holder.view_line.setVisibility(View.VISIBLE);
                    }
                    // Recycled holders keep the previous row's state. Every optional view is
                    // hidden or reset here, and the branches below only switch on what this row
                    // needs.
                    holder.iv_currencysymbol.setVisibility(View.GONE);
                    holder.iv_currency_symbol.setVisibility(View.GONE);
                    holder.tv_inactive.setVisibility(View.GONE);
                    holder.tv_coin_graph.setVisibility(View.GONE);
                    holder.iv_star.setVisibility(View.GONE);
                    holder.view_walletcolor.setVisibility(View.INVISIBLE);
                    holder.tv_fav.setVisibility(View.VISIBLE);
                    holder.tv_fav.setText(getString(R.string.star));
                    holder.webView.setVisibility(View.INVISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                    // The rank path below switches this view to mBold. Resetting to mRegular on
                    // every bind keeps that bold face from leaking into non-rank rows.
                    holder.tv_currency_name.setTypeface(mRegular);
                    holder.ll_coingraph.setVisibility(View.VISIBLE);

                    if (currencyType != null) {
                        boolean isAnim = currencyType.isChartAnim();
                        boolean isAmountAnim = currencyType.isTextAnim();
                        int isFav = currencyType.getIsDefault();
                        // The label defaults to "star" from the reset above and switches to
                        // "unstar" only for favourites.
                        if (currencyType.getIsFav() == 1) {
                            holder.tv_fav.setText(getString(R.string.unstar));
                        }
                        String currencyid = currencyType.getWalletId();
                        String fiatSymbol = currencyType.getType();
                        String currencyBalance = currencyType.getBalance();
                        String currentrate = currencyType.getTokenRate();
                        String totalCoins = currencyType.getTotalCoins();
                        int isWallet = currencyType.getIsWallet();

                        String change24h = currencyType.getChange24hr();
                        String graphURl = currencyType.getGraph24hr();

                        // timePos picks the period shown: 1 = 1 hour, 2 = 7 days, otherwise 24 hours
                        if (timePos == 1) {
                            change24h = currencyType.getChange1hr();
                            graphURl = currencyType.getGraph1hr();
                        } else if (timePos == 2) {
                            change24h = currencyType.getChange7d();
                            graphURl = currencyType.getGraph7d();
                        }
                        // A separate effectively-final copy is needed because change24h is
                        // reassigned above, and the delayed lambdas below may only capture
                        // effectively-final locals.
                        String changeValue = change24h;

                        // Wallet rows hide all action buttons. tv_invite uses INVISIBLE rather
                        // than GONE, so it still takes up layout space.
                        if (currencyType.getIsWallet() == 1) {
                            holder.tv_send.setVisibility(View.GONE);
                            holder.tv_receive.setVisibility(View.GONE);
                            holder.tv_invite.setVisibility(View.INVISIBLE);
                            holder.tv_view.setVisibility(View.GONE);
                            holder.tv_exchange.setVisibility(View.GONE);

                        } else {
                            if (fiatSymbol != null && !TextUtils.isEmpty(fiatSymbol)) {

                                holder.tv_send.setVisibility(View.VISIBLE);
                                holder.tv_receive.setVisibility(View.VISIBLE);
                                holder.tv_view.setVisibility(View.GONE);
                                holder.tv_invite.setVisibility(View.GONE);
                                holder.tv_exchange.setVisibility(View.GONE);
                                // isDefault 0 marks an inactive currency. The inactive label is
                                // shown, and the star uses the square-cornered background.
                                if (isFav == 0) {
                                    holder.tv_inactive.setVisibility(View.VISIBLE);
                                    holder.tv_fav.setBackgroundResource(R.drawable.btn_star_withoutcorners);
                                } else {
                                    holder.tv_fav.setBackgroundResource(R.drawable.btn_star_corners);
                                }

                            }

                        }

                        // The name slot is cleared first, so wallet rows, which skip the branch
                        // that sets it, show no stale name.
                        holder.tv_currency_name.setVisibility(View.GONE);
                        holder.tv_currency_name.setText("");
                        String rankValue = currencyType.getRankValue();
                        if (isWallet == 1) {
                            holder.ll_coingraph.setVisibility(View.INVISIBLE);
                            if (walletDesc != null && !TextUtils.isEmpty(walletDesc)) {
                                String totalDesc = Html.fromHtml(walletDesc).toString();
                                holder.tv_balance.setText(totalDesc);
                            }
                        } else {
                            if (change24h != null && !TextUtils.isEmpty(change24h)) {
                                holder.tv_coin_graph.setVisibility(View.VISIBLE);

                                // Wallet id "43" hides the change background, but the change text
                                // is still set below.
                                if (currencyid.equalsIgnoreCase("43")) {
                                    holder.ll_coingraph.setVisibility(View.INVISIBLE);
                                } else {
                                    // The sign is detected by substring, so "-2.5" gets the maroon
                                    // background, while "2.5" or "+2.5" gets the default one.
                                    if (change24h.contains("-")) {
                                        holder.ll_coingraph.setBackgroundResource(R.drawable.coinrate_marron);
                                    } else {
                                        holder.ll_coingraph.setBackgroundResource(R.drawable.coinrate_drawable);
                                    }
                                }

                                if (!isAmountAnim) {
                                    holder.tv_coin_graph.setText(change24h);
                                } else {
                                    holder.tv_coin_graph.setText(change24h);
                                    // The ticker first shows the final value. At 400 ms it jumps
                                    // to "0.00" with no animation, and at 500 ms it animates from
                                    // zero up to the real value. The same three-step pattern is
                                    // used for every TickerView in this method.
                                    holder.tv_coin_graph.postDelayed(() -> holder.tv_coin_graph.setText("0.00", false), 400);
                                    holder.tv_coin_graph.postDelayed(() -> holder.tv_coin_graph.setText(changeValue, true), 500);
                                }
                            }
                            // In rank mode the name slot shows the rank, e.g. rank "5" becomes
                            // "#5". If the rank is empty, the slot stays hidden from the reset
                            // above. Outside rank mode it shows the currency type instead.
                            if (isRank) {
                                if (rankValue != null && !TextUtils.isEmpty(rankValue)) {
                                    holder.tv_currency_name.setTypeface(mRegular, Typeface.BOLD);
                                    holder.tv_currency_name.setVisibility(View.VISIBLE);
                                    holder.tv_currency_name.setText("#" + rankValue);
                                    holder.tv_currency_name.setTypeface(mBold);
                                }
                            } else {
                                holder.tv_currency_name.setVisibility(View.VISIBLE);
                                holder.tv_currency_name.setText(fiatSymbol);
                            }
                            if (currencyBalance != null && !TextUtils.isEmpty(currencyBalance)) {
                                // Thousands separators are stripped before parsing, so "1,234.50"
                                // parses to 1234.5. Any other non-numeric text makes
                                // Double.parseDouble throw. The outer catch then skips the rest of
                                // this row's binding, including click listeners.
                                if (currencyBalance.contains(",")) {
                                    currencyBalance = currencyBalance.replaceAll(",", "");
                                }
                                double balanceadd = Double.parseDouble(currencyBalance);
                                String balance = Util.formatDecimalValue(balanceadd) + " " + fiatSymbol;

                                if (!isAmountAnim) {
                                    holder.tv_balance.setText(balance);
                                } else {
                                    holder.tv_balance.setText(balance);
                                    holder.tv_balance.postDelayed(() -> holder.tv_balance.setText("0.00" + " " + fiatSymbol, false), 400);
                                    holder.tv_balance.postDelayed(() -> holder.tv_balance.setText(balance, true), 500);
                                }
                            }
                        }
                        // Both branches label the total with the fragment's currencyName, not with
                        // the row's own type.
                        if (totalCoins != null && !TextUtils.isEmpty(totalCoins)) {
                            if (totalCoins.contains(",")) {
                                totalCoins = totalCoins.replaceAll(",", "");
                            }
                            double totalbalanceadd = Double.parseDouble(totalCoins);
                            if (isWallet == 1) {
                                String totalBalance = Util.formatTwoDecimalValue(totalbalanceadd) + " " + currencyName;
                                if (!isAmountAnim) {
                                    holder.tv_total_coins.setText(totalBalance);
                                } else {
                                    holder.tv_total_coins.setText(totalBalance);
                                    holder.tv_total_coins.postDelayed(() -> holder.tv_total_coins.setText("0.00" + " " + currencyName, false), 400);
                                    holder.tv_total_coins.postDelayed(() -> holder.tv_total_coins.setText(totalBalance, true), 500);
                                }

                                if (walletCurencyValue != null && !TextUtils.isEmpty(walletCurencyValue)) {
                                    // walletCurencyValue is parsed as is. Unlike balance,
                                    // totalCoins and the token rate, it has no comma stripping, so
                                    // it must already be plain numeric text.
                                    double currentrateadd = Double.parseDouble(walletCurencyValue);
                                    String ratesvalue = Util.formatTwoDecimalValue(currentrateadd);
                                    if (!isAmountAnim) {
                                        holder.tv_currentrate.setText(ratesvalue);

                                    } else {
                                        holder.tv_currentrate.setText(ratesvalue);
                                        holder.tv_currentrate.postDelayed(() -> holder.tv_currentrate.setText("0.00", false), 400);
                                        holder.tv_currentrate.postDelayed(() -> holder.tv_currentrate.setText(ratesvalue, true), 500);
                                    }
                                }
                            } else {
                                String totalBalance = Util.formatTwoDecimalValue(totalbalanceadd) + " " + currencyName;
                                if (!isAmountAnim) {
                                    holder.tv_total_coins.setText(totalBalance);

                                } else {
                                    holder.tv_total_coins.setText(totalBalance);
                                    holder.tv_total_coins.postDelayed(() -> holder.tv_total_coins.setText("0.00" + " " + currencyName, false), 400);
                                    holder.tv_total_coins.postDelayed(() -> holder.tv_total_coins.setText(totalBalance, true), 500);
                                }

                            }
                        }
                        // This block runs after the wallet branch above. When a token rate is
                        // present, it overwrites the tv_currentrate text that was set from
                        // walletCurencyValue.
                        if (currentrate != null && !TextUtils.isEmpty(currentrate)) {
                            if (currentrate.contains(",")) {
                                currentrate = currentrate.replaceAll(",", "");
                            }
                            double currentrate1 = Double.parseDouble(currentrate);
                            String ratesvalue = Util.formatTwoDecimalValue(currentrate1);
                            if (fiatCurrencySymbol != null && !TextUtils.isEmpty(fiatCurrencySymbol)) {
                                // The symbol is prepended with no space, e.g. "$" followed by the
                                // formatted rate.
                                String ratesValue = fiatCurrencySymbol + ratesvalue;
                                if (!isAmountAnim) {
                                    holder.tv_currentrate.setText(ratesValue);

                                } else {
                                    holder.tv_currentrate.setText(ratesValue);
                                    holder.tv_currentrate.postDelayed(() -> holder.tv_currentrate.setText(fiatCurrencySymbol + "0.00", false), 400);
                                    holder.tv_currentrate.postDelayed(() -> holder.tv_currentrate.setText(ratesValue, true), 500);
                                }
                            } else {
                                if (!isAmountAnim) {
                                    holder.tv_currentrate.setText(ratesvalue);

                                } else {
                                    holder.tv_currentrate.setText(ratesvalue);
                                    holder.tv_currentrate.postDelayed(() -> holder.tv_currentrate.setText("0.00", false), 400);
                                    holder.tv_currentrate.postDelayed(() -> holder.tv_currentrate.setText(ratesvalue, true), 500);
                                }
                                // The currency logo appears only on rows whose rate is shown
                                // without a fiat symbol prefix.
                                if (currencyLogo != null && !TextUtils.isEmpty(currencyLogo)) {
                                    holder.iv_currencysymbol.setVisibility(View.VISIBLE);
                                    GlideApp.with(mContext).asBitmap().load(currencyLogo).override(200, 200)
                                            .error(R.drawable.image_error).into(holder.iv_currencysymbol);
                                }
                            }
                        }

                        String logo = currencyType.getcLogo();
                        if (logo != null && !TextUtils.isEmpty(logo)) {
                            // The load path is the color code immediately followed by the logo
                            // value, with no separator.
                            String logo1 = currencyType.getColorCode() + logo;
                            GlideApp.with(mContext).asBitmap().load(logo1).override(200, 200)
                                    .error(R.drawable.image_error).into(holder.iv_logo);

                        }
                        // The graph WebView is started only for animated rows that have a graph
                        // URL. Otherwise non-wallet rows show the progress bar, and the WebView
                        // stays INVISIBLE from the reset.
                        if (isAnim && graphURl != null && !TextUtils.isEmpty(graphURl)) {
                            startWebView(graphURl, holder);
                        } else {
                            if (isWallet == 0) {
                                holder.progressBar.setVisibility(View.VISIBLE);
                            }

                        }


                        // Listeners are re-set on every bind and capture this bind's currencyType,
                        // so a recycled holder never acts on the item it showed before.
                        holder.ll_sub.setOnClickListener(v -> {
                            try {
                                if (isWallet == 0) {
                                    startWalletHistory(currencyType);
                                } else {
                                    Intent intent = new Intent(mContext, RewardsNewActivity.class);
                                    startActivity(intent);
                                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in,
                                            R.anim.push_left_out);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });

                        holder.tv_send.setOnClickListener(v -> {
                            try {
                                // Sending is routed through showKYC rather than opening a screen
                                // directly.
                                showKYC(currencyType, holder);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                        holder.tv_receive.setOnClickListener(v -> {
                            try {
                                Intent intent = new Intent(mContext, RequestActivity.class);
                                intent.putExtra("currencyType", currencyType.getType());
                                intent.putExtra("cType", currencyType);
                                startActivity(intent);
                                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in,
                                        R.anim.push_left_out);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                        holder.tv_invite.setOnClickListener(v -> {
                        });

                        holder.tv_view.setOnClickListener(v -> {
                            try {
                                // The comparison is strict: a reward exactly equal to the minimum
                                // still shows the alert.
                                if (rewardAmt > minRedemAmount) {
                                    // Whether a "sixPin" value is stored decides the route. If it
                                    // is missing or empty, the user goes to setup with the send
                                    // and recharge flags instead of the payment screen.
                                    String value = Util.getDecryptValuePreferences(mContext, "sixPin");
                                    if (value != null && !TextUtils.isEmpty(value)) {
                                        Intent intent = new Intent(mContext, PayUtilitiesActivity.class);
                                        mContext.startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(mContext, TransactionSetupActivity.class);
                                        intent.putExtra("isSettings", true);
                                        intent.putExtra("isForSend", true);
                                        intent.putExtra("isRecharge", true);
                                        mContext.startActivity(intent);
                                    }

                                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in,
                                            R.anim.push_left_out);
                                } else {
                                    String rewardAlert = Util.getStringResourceByName(mContext, R.string.min_reward_alert);
                                    // The alert template must take one string argument, which
                                    // receives redemAmount.
                                    String message = String.format(rewardAlert, redemAmount);
                                    showRequiredamtDialog(message);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });

                        holder.tv_exchange.setOnClickListener(v -> {
                            try {
                                // The freeze check runs before the amount check, so a frozen
                                // account sees the freeze message even when the reward is high
                                // enough.
                                if (freezeStatus == 1) {
                                    showErrorDialog(getString(R.string.freeze_mesg));
                                } else {
                                    if (rewardAmt > minExchangeAmout) {
                                        Intent intent = new Intent(mContext, ExchangeNewActivity.class);
                                        mContext.startActivity(intent);

                                        ((Activity) mContext).overridePendingTransition(R.anim.push_left_in,
                                                R.anim.push_left_out);
                                    } else {
                                        String rewardAlert = Util.getStringResourceByName(mContext, R.string.min_reward_alert);
                                        // The same alert template is used as for redemption, here
                                        // filled with exchangeAmout.
                                        String message = String.format(rewardAlert, exchangeAmout);
                                        showRequiredamtDialog(message);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });

                        holder.tv_inactive.setOnClickListener(v -> {
                            try {
                                // The position is read at click time rather than bind time, so it
                                // follows rows that moved after binding. getAdapterPosition
                                // returns RecyclerView.NO_POSITION (-1) while a layout update is
                                // pending.
                                int pos = holder.getAdapterPosition();
                                showInactiveAlert(currencyType, pos, mContext);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    }


                }
            } catch (Exception e) {
                e.printStackTrace();

            }

        }

        @Override
        public int getItemCount() {
            // A null list is treated as empty.
            return currencyList == null ? 0 : currencyList.size();
        }


        /**
         * Views are looked up and fonts applied once, when the holder is created. The outer
         * Typeface fields must already be loaded before the adapter creates its first holder.
         */
        private class CurrencyHolder extends RecyclerView.ViewHolder {

            private ImageView iv_logo;
            private TextView tv_currency_name;
            private TickerView tv_total_coins;
            private TickerView tv_balance;
            private TickerView tv_currentrate;
            private TextView tv_currency;
            private LinearLayout ll_coins, ll_sub, ll_coingraph;
            private TextView tv_send, tv_receive, tv_view, tv_invite, tv_exchange, tv_inactive, tv_fav;
            private View view_line, view_walletcolor;
            private ImageView iv_currency_symbol, iv_currencysymbol, iv_star;
            private TickerView tv_coin_graph;
            private WebView webView;
            private ProgressBar progressBar;


            private CurrencyHolder(View itemView) {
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
            }
        }

    }


    /**
     * Header rows share the fragment's fonts. The pinned or list title and the not-found hint are
     * set per bind in onBindViewHolder.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {


        public TextView tv_fav, tv_fav_notfound;

        private HeaderViewHolder(View itemView) {
            super(itemView);
            tv_fav = itemView.findViewById(R.id.tv_fav);
            tv_fav.setTypeface(msemibold);
            tv_fav_notfound = itemView.findViewById(R.id.tv_fav_notfound);
            tv_fav_notfound.setTypeface(mRegular);
        }
    }


}
