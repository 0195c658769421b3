package com.mellevik.org.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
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
 * A simple {@link Fragment} subclass.
 */
public class MyWalletFragment extends Fragment implements View.OnClickListener,
        ExtrasKey, SwipeRefreshLayout.OnRefreshListener {
    private Context mContext;
    private Typeface mRegular, mBold, msemibold;
    /**
     * This is compared strictly against minExchangeAmout and minRedemAmount before exchange or
     * redemption is allowed.
     */
    private double rewardAmt;

    /**
     * The doubles are the thresholds that get compared. The strings below are what the alert
     * messages display.
     */
    private double minExchangeAmout, minRedemAmount;
    private String currencyName, currencyLogo;
    private String redemAmount, exchangeAmout;

    private boolean isRank;
    private int timePos;//0-24h,1-1hr,2-7 days
    /**
     * A value of 1 blocks exchange with the freeze message.
     */
    private int freezeStatus;

    /**
     * Typefaces are read from the fragment when the holder is created. They must be loaded before
     * rows are inflated, and later changes do not reach existing holders.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_fav, tv_fav_notfound;

        private HeaderViewHolder(View itemView) {
            super(itemView);

            tv_fav = (TextView) itemView.findViewById(R.id.tv_fav);
            tv_fav.setTypeface(msemibold);

            tv_fav_notfound = itemView.findViewById(R.id.tv_fav_notfound);
            tv_fav_notfound.setTypeface(mRegular);
        }
    }

    /**
     * Recyclerview adapter for wallet currency list
     */
    private class CurrencyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<CurrencyType> currencyList;
        private Context mContext;
        private int mForTotal, size;
        private String walletDesc, walletCurencyValue, fiatCurrencySymbol;

        /**
         * A pos of 0 marks the list that pages in more rows when its last row is bound.
         */
        private CurrencyAdapter(Context context, int pos) {
            this.mContext = context;
            this.mForTotal = pos;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View mView;
            switch (viewType) {
                case CurrencyType.ITEM:
                    mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_currency_list, parent, false);
                    return new CurrencyHolder(mView);
                case CurrencyType.HEADER:
                    mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_header, parent, false);
                    return new HeaderViewHolder(mView);
            }
            // Only CurrencyType.ITEM and HEADER have layouts.
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            // This block has its own try, so a failure in loadMore does not stop the row from
            // being bound.
            try{

                // Paging fires only for the list built with pos 0. It needs more than one row, and
                // it fires when the row at size - 1 is bound. The check reads the size field, not
                // currencyList.size(). While size stays at 0 or 1, loadMore is never called.
                if (mForTotal == 0) {
                    if (size > 1) {
                        if (position == size - 1) {
                            loadMore();
                        }
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
            }

            // Any exception while binding is caught here, so one bad row does not break the rest
            // of the list.
            try {
                if (holder instanceof HeaderViewHolder) {

                    CurrencyType type = currencyList.get(position);

                    boolean isFav = type.isFavHeader();
                    boolean isValues = type.isNoFav();

                    HeaderViewHolder viewHolder = (HeaderViewHolder) holder;

                    // Cleared first because header holders are reused for both the pinned and the
                    // list header.
                    viewHolder.tv_fav_notfound.setVisibility(View.GONE);

                    if (isFav) {
                        viewHolder.tv_fav.setText(getString(R.string.pinned));

                        if (isValues) {
                            viewHolder.tv_fav_notfound.setVisibility(View.VISIBLE);
                            viewHolder.tv_fav_notfound.setText(Html.fromHtml(getString(R.string.not_fav_found)));
                        }

                    } else {
                        viewHolder.tv_fav.setText(getString(R.string.list));
                    }

                    // The listener is always set, but it only opens the activity list when the
                    // pinned section is empty.
                    viewHolder.tv_fav_notfound.setOnClickListener(v -> {
                        if (isValues) {
                            Intent star = new Intent(mContext, ActiveListActivity.class);
                            startActivity(star);
                        }
                    });

                } else if (holder instanceof CurrencyHolder) {

                    CurrencyHolder viewHolder = (CurrencyHolder) holder;
                    CurrencyType type = currencyList.get(position);

                    // The first row has no divider above it.
                    if (position == 0) {
                        viewHolder.view_line.setVisibility(View.GONE);
                    } else {
                        viewHolder.view_line.setVisibility(View.VISIBLE);
                    }

                    // Holders are recycled, so every optional view is first put back to its
                    // default state. The branches below only switch on what this row needs.
                    // Without this reset, stars, graphs and logos from an earlier row would show
                    // through.
                    viewHolder.iv_currencysymbol.setVisibility(View.GONE);
                    viewHolder.iv_currency_symbol.setVisibility(View.GONE);
                    viewHolder.tv_inactive.setVisibility(View.GONE);
                    viewHolder.tv_coin_graph.setVisibility(View.GONE);
                    viewHolder.iv_star.setVisibility(View.GONE);
                    viewHolder.view_walletcolor.setVisibility(View.INVISIBLE);
                    viewHolder.tv_fav.setVisibility(View.VISIBLE);
                    viewHolder.tv_fav.setText(getString(R.string.star));
                    viewHolder.webView.setVisibility(View.INVISIBLE);
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.tv_currency_name.setTypeface(mRegular);
                    viewHolder.ll_coingraph.setVisibility(View.VISIBLE);

                    if (type != null) {

                        boolean isAnim = type.isChartAnim();
                        boolean isAnimAlone = type.isTextAnim();
                        int isDefault = type.getIsDefault();

                        int isFav = type.getIsFav();

                        if (isFav == 1) {
                            viewHolder.tv_fav.setText(getString(R.string.unstar));
                        }

                        String walletId = type.getWalletId();

                        String type1 = type.getType();

                        String balanceCrypto = type.getBalance();
                        String balanceFiat = type.getTokenRate();

                        String cTotalCoins = type.getTotalCoins();

                        int isWallet = type.getIsWallet();

                        String priceChange = type.getChange24hr();
                        String chartData = type.getGraph24hr();

                        // A timePos of 1 selects the 1h data and 2 selects the 7d data. Any other
                        // value, including 0, keeps the 24h change and graph read above.
                        if (timePos == 1) {
                            priceChange = type.getChange1hr();
                            chartData = type.getGraph1hr();
                        } else if (timePos == 2) {
                            priceChange = type.getChange7d();
                            chartData = type.getGraph7d();
                        }

                        String walletColor = type.getWalletColor();

                        // Color.parseColor throws on text it cannot read. The outer catch then
                        // stops the binding of this row.
                        if (walletColor != null && !TextUtils.isEmpty(walletColor)) {
                            viewHolder.view_walletcolor.setBackgroundColor(Color.parseColor(walletColor));
                            viewHolder.view_walletcolor.setVisibility(View.VISIBLE);
                        }

                        // Wallet rows hide every action. tv_invite is INVISIBLE rather than GONE,
                        // so it still takes up layout space. Non-wallet rows show send and receive
                        // only when they have a type.
                        if (type.getIsWallet() == 1) {
                            viewHolder.tv_send.setVisibility(View.GONE);
                            viewHolder.tv_receive.setVisibility(View.GONE);
                            viewHolder.tv_invite.setVisibility(View.INVISIBLE);
                            viewHolder.tv_view.setVisibility(View.GONE);
                            viewHolder.tv_exchange.setVisibility(View.GONE);
                        } else {
                            if (type1 != null && !TextUtils.isEmpty(type1)) {
                                viewHolder.tv_send.setVisibility(View.VISIBLE);
                                viewHolder.tv_receive.setVisibility(View.VISIBLE);
                                viewHolder.tv_view.setVisibility(View.GONE);
                                viewHolder.tv_invite.setVisibility(View.GONE);
                                viewHolder.tv_exchange.setVisibility(View.GONE);

                                // isDefault 0 marks an inactive coin. Its inactive label appears,
                                // and the star button drops its corners to sit beside it.
                                if (isDefault == 0) {
                                    viewHolder.tv_inactive.setVisibility(View.VISIBLE);
                                    viewHolder.tv_fav.setBackgroundResource(R.drawable.btn_star_withoutcorners);
                                } else {
                                    viewHolder.tv_fav.setBackgroundResource(R.drawable.btn_star_corners);
                                }
                            }
                        }

                        // The name is hidden and cleared here and only shown again by the
                        // non-wallet branch below.
                        viewHolder.tv_currency_name.setVisibility(View.GONE);
                        viewHolder.tv_currency_name.setText("");

                        String rankValue = type.getRankValue();

                        // A wallet row hides the price pill. It shows walletDesc with its HTML
                        // markup stripped to plain text in the balance ticker.
                        if (isWallet == 1) {
                            viewHolder.ll_coingraph.setVisibility(View.INVISIBLE);

                            if (walletDesc != null && !TextUtils.isEmpty(walletDesc)) {
                                String forCryptoValue = Html.fromHtml(walletDesc).toString();
                                viewHolder.tv_balance.setText(forCryptoValue);
                            }
                        } else {
                            if (priceChange != null && !TextUtils.isEmpty(priceChange)) {

                                viewHolder.tv_coin_graph.setVisibility(View.VISIBLE);

                                // walletId must be non-null here. For id "43" the change text is
                                // still set, but its coloured pill is hidden.
                                if (walletId.equalsIgnoreCase("43")) {
                                    viewHolder.ll_coingraph.setVisibility(View.INVISIBLE);
                                } else if (priceChange.contains("-")) {
                                    viewHolder.ll_coingraph.setBackgroundResource(R.drawable.coinrate_marron);
                                } else {
                                    viewHolder.ll_coingraph.setBackgroundResource(R.drawable.coinrate_drawable);
                                }

                                // Every ticker in this method follows the same pattern. The final
                                // text is set at once, so the row is correct even if the posted
                                // runnables never run. At 400 ms the text is reset to zero without
                                // animation, and at 500 ms it animates from zero back to the final
                                // value. The second call to setText passes true, which makes the
                                // ticker roll.
                                if (!isAnimAlone) {
                                    viewHolder.tv_coin_graph.setText(priceChange);
                                } else {
                                    viewHolder.tv_coin_graph.setText(priceChange);

                                    // priceChange is reassigned above for the 1h and 7d ranges, so
                                    // it is not effectively final and the lambdas below cannot
                                    // capture it. This final copy lets them use it.
                                    String changeText = priceChange;
                                    viewHolder.tv_coin_graph.postDelayed(() -> viewHolder.tv_coin_graph.setText("0.00", false), 400);
                                    viewHolder.tv_coin_graph.postDelayed(() -> viewHolder.tv_coin_graph.setText(changeText, true), 500);
                                }

                            }

                            // In rank mode the name slot shows the rank, so "5" becomes "#5". Rows
                            // with no rank leave the slot hidden. Outside rank mode the slot shows
                            // the coin type.
                            if (isRank) {
                                if (rankValue != null && !TextUtils.isEmpty(rankValue)) {

                                    viewHolder.tv_currency_name.setTypeface(mRegular, Typeface.BOLD);
                                    viewHolder.tv_currency_name.setVisibility(View.VISIBLE);
                                    viewHolder.tv_currency_name.setText(String.format("%s", "#" + rankValue));
                                    viewHolder.tv_currency_name.setTypeface(mBold);
                                }
                            } else {
                                viewHolder.tv_currency_name.setVisibility(View.VISIBLE);
                                viewHolder.tv_currency_name.setText(type1);
                            }

                            if (balanceCrypto != null && !TextUtils.isEmpty(balanceCrypto)) {

                                // Double.parseDouble rejects grouping commas, so they are removed
                                // first. For example, "1,234.5" becomes "1234.5" and parses to
                                // 1234.5. Any other non-numeric text throws, and the outer catch
                                // swallows it, which leaves the rest of this row in its reset
                                // state.
                                if (balanceCrypto.contains(",")) {
                                    balanceCrypto = balanceCrypto.replaceAll(",", "");
                                }

                                double convertedCryptoValue = Double.parseDouble(balanceCrypto);
                                String forCryptoValue = Util.formatDecimalValue(convertedCryptoValue) + (" " + type1);

                                if (!isAnimAlone) {
                                    viewHolder.tv_balance.setText(forCryptoValue);
                                } else {
                                    viewHolder.tv_balance.setText(forCryptoValue);

                                    viewHolder.tv_balance.postDelayed(() -> viewHolder.tv_balance.setText("0.00 " + type1, false), 400);
                                    viewHolder.tv_balance.postDelayed(() -> viewHolder.tv_balance.setText(forCryptoValue, true), 500);
                                }
                            }
                        }

                        // Total coins are labelled with the fragment's currencyName, not this
                        // row's type.
                        if (cTotalCoins != null && !TextUtils.isEmpty(cTotalCoins)) {
                            if (cTotalCoins.contains(",")) {
                                cTotalCoins = cTotalCoins.replaceAll(",", "");
                            }
                            double convertedTotalCoins = Double.parseDouble(cTotalCoins);

                            if (isWallet == 1) {
                                String coinValue = Util.formatTwoDecimalValue(convertedTotalCoins) + " " + currencyName;

                                if (!isAnimAlone) {
                                    viewHolder.tv_total_coins.setText(coinValue);
                                } else {
                                    viewHolder.tv_total_coins.setText(coinValue);

                                    viewHolder.tv_total_coins.postDelayed(() -> viewHolder.tv_total_coins.setText("0.00 " + currencyName, false), 400);
                                    viewHolder.tv_total_coins.postDelayed(() -> viewHolder.tv_total_coins.setText(coinValue, true), 500);
                                }

                                // Unlike the other amounts, this value is parsed without stripping
                                // commas.
                                if (walletCurencyValue != null && !TextUtils.isEmpty(walletCurencyValue)) {
                                    String currentCurrencyAmt = walletCurencyValue;

                                    double currentCurrencyAmtValue = Double.parseDouble(currentCurrencyAmt);
                                    String currencyString = Util.formatTwoDecimalValue(currentCurrencyAmtValue);

                                    if (!isAnimAlone) {
                                        viewHolder.tv_currentrate.setText(currencyString);
                                    } else {
                                        viewHolder.tv_currentrate.setText(currencyString);

                                        viewHolder.tv_currentrate.postDelayed(() -> viewHolder.tv_currentrate.setText("0.00", false), 400);
                                        viewHolder.tv_currentrate.postDelayed(() -> viewHolder.tv_currentrate.setText(currencyString, true), 500);
                                    }
                                }
                            } else {
                                String coinValue = Util.formatTwoDecimalValue(convertedTotalCoins) + " " + currencyName;

                                if (!isAnimAlone) {
                                    viewHolder.tv_total_coins.setText(coinValue);
                                } else {
                                    viewHolder.tv_total_coins.setText(coinValue);

                                    viewHolder.tv_total_coins.postDelayed(() -> viewHolder.tv_total_coins.setText("0.00 " + currencyName, false), 400);
                                    viewHolder.tv_total_coins.postDelayed(() -> viewHolder.tv_total_coins.setText(coinValue, true), 500);
                                }
                            }
                        }

                        // This block runs after the wallet-value block. When both
                        // walletCurencyValue and balanceFiat are set, tv_currentrate ends up
                        // showing the fiat value.
                        if (balanceFiat != null && !TextUtils.isEmpty(balanceFiat)) {
                            if (balanceFiat.contains(",")) {
                                balanceFiat = balanceFiat.replaceAll(",", "");
                            }
                            double convertedfiatValue = Double.parseDouble(balanceFiat);
                            String currencyString = Util.formatTwoDecimalValue(convertedfiatValue);

                            if (fiatCurrencySymbol != null && !TextUtils.isEmpty(fiatCurrencySymbol)) {
                                // The symbol is joined with no space, so "$" and "12.30" give
                                // "$12.30".
                                String symbolString = (fiatCurrencySymbol + currencyString);

                                if (!isAnimAlone) {
                                    viewHolder.tv_currentrate.setText(symbolString);
                                } else {
                                    viewHolder.tv_currentrate.setText(symbolString);

                                    viewHolder.tv_currentrate.postDelayed(() -> viewHolder.tv_currentrate.setText(fiatCurrencySymbol + "0.00", false), 400);
                                    viewHolder.tv_currentrate.postDelayed(() -> viewHolder.tv_currentrate.setText(symbolString, true), 500);
                                }
                            } else {
                                if (!isAnimAlone) {
                                    viewHolder.tv_currentrate.setText(currencyString);
                                } else {
                                    viewHolder.tv_currentrate.setText(currencyString);

                                    viewHolder.tv_currentrate.postDelayed(() -> viewHolder.tv_currentrate.setText("0.00", false), 400);
                                    viewHolder.tv_currentrate.postDelayed(() -> viewHolder.tv_currentrate.setText(currencyString, true), 500);
                                }

                                // The logo image takes the place of the missing fiat symbol. It is
                                // only loaded when fiatCurrencySymbol is empty.
                                if (currencyLogo != null && !TextUtils.isEmpty(currencyLogo)) {
                                    viewHolder.iv_currencysymbol.setVisibility(View.VISIBLE);
                                    // Decoding is capped at 200x200, and a failed load shows
                                    // image_error.
                                    GlideApp.with(mContext)
                                            .asBitmap()
                                            .load(currencyLogo)
                                            .override(200, 200)
                                            .error(R.drawable.image_error)
                                            .into(viewHolder.iv_currencysymbol);
                                }
                            }
                        }

                        String cLogo = type.getcLogo();
                        if (cLogo != null && !TextUtils.isEmpty(cLogo)) {
                            // cLogo is a file name relative to CURRENCY_URL from ExtrasKey.
                            String coin_url = CURRENCY_URL + cLogo;
                            GlideApp.with(mContext)
                                    .asBitmap()
                                    .load(coin_url)
                                    .override(200, 200)
                                    .error(R.drawable.image_error)
                                    .into(viewHolder.iv_logo);
                        }

                        // The chart is drawn only for animated rows that have graph data.
                        // Otherwise non-wallet rows show the progress bar, while wallet rows keep
                        // it hidden from the reset above.
                        if (isAnim && chartData != null && !TextUtils.isEmpty(chartData)) {
                            startWebView(chartData, viewHolder);
                        } else {
                            if (isWallet == 0) {
                                viewHolder.progressBar.setVisibility(View.VISIBLE);
                            }
                        }

                        // Listeners are set again on every bind, so each one captures the current
                        // row's type and isWallet, not those of an earlier occupant of the holder.
                        viewHolder.ll_sub.setOnClickListener(v -> {
                            try {
                                if (isWallet == 0) {
                                    startWalletHistory(type);
                                } else {
                                    // mContext must be an Activity for the transition cast. If it
                                    // is not, the cast throws after the activity has already
                                    // started, and the catch below swallows it.
                                    Intent rewards = new Intent(mContext, RewardsNewActivity.class);
                                    startActivity(rewards);
                                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });

                        viewHolder.tv_send.setOnClickListener(v -> {
                            try {
                                showKYC(type,viewHolder);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });

                        viewHolder.tv_receive.setOnClickListener(v -> {
                            try {
                                Intent receive = new Intent(mContext, RequestActivity.class);
                                receive.putExtra("currencyType", type.getType());
                                receive.putExtra("cType", type);
                                startActivity(receive);
                                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });

                        viewHolder.tv_invite.setOnClickListener(v -> {
                        });

                        viewHolder.tv_view.setOnClickListener(v -> {
                            try {
                                // The comparison is strict, so a reward equal to the minimum still
                                // shows the alert. The alert is formatted with the string
                                // redemAmount, not the double threshold.
                                if (rewardAmt > minRedemAmount) {
                                    // With a stored PIN the user goes straight to paying
                                    // utilities. Without one, the transaction setup screen opens
                                    // first.
                                    String pin = Util.getDecryptValuePreferences(mContext, "sixPin");
                                    if (pin != null && !TextUtils.isEmpty(pin)) {
                                        Intent toIntent = new Intent(mContext, PayUtilitiesActivity.class);
                                        mContext.startActivity(toIntent);
                                    } else {
                                        Intent toIntent = new Intent(mContext, TransactionSetupActivity.class);
                                        toIntent.putExtra("isSettings", true);
                                        toIntent.putExtra("isForSend", true);
                                        toIntent.putExtra("isRecharge", true);
                                        mContext.startActivity(toIntent);
                                    }

                                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                } else {
                                    String message = Util.getStringResourceByName(mContext, R.string.min_reward_alert);
                                    String finalMsg =  String.format(message, redemAmount);
                                    showRequiredamtDialog(finalMsg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });

                        viewHolder.tv_exchange.setOnClickListener(v -> {
                            try {

                                // A frozen account (freezeStatus 1) is stopped before the reward
                                // amount is checked.
                                if (freezeStatus == 1) {
                                    String qrFreeze = getString(R.string.freeze_mesg);
                                    showErrorDialog(qrFreeze);
                                } else {

                                    // Strictly greater, as with redemption. A reward equal to
                                    // minExchangeAmout shows the alert.
                                    if (rewardAmt > minExchangeAmout) {
                                        Intent exchange_next = new Intent(mContext, ExchangeNewActivity.class);
                                        mContext.startActivity(exchange_next);

                                        ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                    } else {
                                        String mesg = Util.getStringResourceByName(mContext, R.string.min_reward_alert);
                                        String finalMsg =  String.format(mesg, exchangeAmout);
                                        showRequiredamtDialog(finalMsg);
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });

                        viewHolder.tv_inactive.setOnClickListener(v->{
                            try{
                                // The position is read when the click happens, not when the row is
                                // bound, because rows may have moved since then. It is
                                // RecyclerView.NO_POSITION (-1) while the holder is being removed.
                                int pos = viewHolder.getAdapterPosition();
                                showInactiveAlert(type, pos, mContext);
                            }catch (Exception e){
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
            // A list that has not been set counts as empty.
            return null == currencyList ? 0 : currencyList.size();
        }

        private class CurrencyHolder extends RecyclerView.ViewHolder {

            private ImageView iv_logo, iv_currency_symbol, iv_currencysymbol;
            private TextView tv_fav, tv_currency, tv_receive, tv_send, tv_invite, tv_view, tv_exchange, tv_inactive, tv_currency_name;
            private TickerView tv_coin_graph, tv_currentrate;
            private TickerView tv_total_coins, tv_balance;
            private LinearLayout ll_sub, ll_coins, ll_coingraph;
            private View view_line, view_walletcolor;
            private ImageView iv_star;
            private WebView webView;
            private ProgressBar progressBar;

            private CurrencyHolder(View itemView) {
                super(itemView);

                iv_logo = (ImageView) itemView.findViewById(R.id.iv_logo);
                iv_currency_symbol = (ImageView) itemView.findViewById(R.id.iv_currency_symbol);
                iv_currencysymbol = (ImageView) itemView.findViewById(R.id.iv_currencysymbol);

                tv_currency_name = (TextView) itemView.findViewById(R.id.tv_currency_name);
                tv_currency_name.setTypeface(mRegular);
                // A single line keeps long names from changing the row height.
                tv_currency_name.setSingleLine(true);

                tv_total_coins = (TickerView) itemView.findViewById(R.id.tv_total_coins);
                tv_total_coins.setTypeface(msemibold);

                tv_balance = (TickerView) itemView.findViewById(R.id.tv_balance);
                tv_balance.setTypeface(mRegular);

                tv_currentrate = (TickerView) itemView.findViewById(R.id.tv_currentrate);
                tv_currentrate.setTypeface(msemibold);

                tv_currency = (TextView) itemView.findViewById(R.id.tv_currency);
                tv_currency.setTypeface(msemibold);

                ll_coins = (LinearLayout) itemView.findViewById(R.id.ll_coins);

                tv_send = (TextView) itemView.findViewById(R.id.tv_send);
                tv_send.setTypeface(mRegular);

                tv_receive = (TextView) itemView.findViewById(R.id.tv_receive);
                tv_receive.setTypeface(mRegular);

                ll_sub = (LinearLayout) itemView.findViewById(R.id.ll_sub);
                tv_view = (TextView) itemView.findViewById(R.id.tv_view);
                tv_view.setTypeface(mRegular);

                tv_invite = (TextView) itemView.findViewById(R.id.tv_invite);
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
}
