/*
 * Filters the stored active wallets by the text typed in the search field and lists the matches,
 * each with its name, symbol, balance and logo. The wallet list is read from the database on
 * resume, and again whenever the root view turns from hidden to shown. filter() then rebuilds the
 * shown list that the adapter reads and tells the adapter to redraw. Each change of the text runs
 * the filter again. Tapping a wallet opens its transaction history; both that and the close
 * control clear the text and call CustomModel's changeState(false).
 */
package com.mellevik.org.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mellevik.org.MellevikApplication;
import com.mellevik.org.R;
import com.mellevik.org.activity.TransHistoryActivityNew;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.model.CustomModel;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Wallet search of the dashboard, shown over the tabs by the header's search control. It lists the
 * active wallets whose name or symbol matches the typed text; a wallet opens its history. Closing
 * the search, or opening a wallet, asks the dashboard through CustomModel to hide it again.
 */
public class MyWalletFragmentNew extends Fragment implements View.OnClickListener, ExtrasKey {

    private Context mContext;
    private EditText et_search;
    private TextView tv_empty;
    private RecyclerView rv_wallets;
    private Typeface mRegular, msemibold;
    /**
     * Every active wallet as last read. Only loadWallets replaces it, always as a whole list, and
     * filter() reads it without changing it.
     */
    private List<CurrencyType> wallets = new ArrayList<>();
    /**
     * The subset the adapter shows. filter() clears and refills this same list, so the adapter
     * never needs a new reference.
     */
    private final List<CurrencyType> shown = new ArrayList<>();
    /**
     * Whether the root view was shown at the last layout pass, so the wallets reload only on the
     * step from hidden to shown and not on every layout.
     */
    private boolean wasShown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_wallet_search, container, false);
        try {
            mContext = getActivity();
            mRegular = Util.getRegular(mContext);
            msemibold = Util.getSemiBold(mContext);
            rootview.findViewById(R.id.ll_close).setOnClickListener(this);
            tv_empty = rootview.findViewById(R.id.tv_empty);
            tv_empty.setTypeface(mRegular);
            et_search = rootview.findViewById(R.id.et_search);
            et_search.setTypeface(mRegular);
            et_search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit filters again at once, including the clearing done by close().
                    filter();
                }
            });
            rv_wallets = rootview.findViewById(R.id.rv_wallets);
            rv_wallets.setLayoutManager(new LinearLayoutManager(mContext));
            rv_wallets.setAdapter(new WalletAdapter());
            // The search is created hidden, before the wallet tab has stored any balance: the
            // stored wallets are read again each time the dashboard shows it.
            rootview.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                // isShown() is true only when this view and all its ancestors are visible, so a
                // hidden container reads false.
                boolean visible = rootview.isShown();
                if (visible && !wasShown) {
                    loadWallets();
                }
                wasShown = visible;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootview;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadWallets();
    }

    private void loadWallets() {
        try {
            // Fresh data is read before filtering, so the text already typed applies to the new
            // balances.
            wallets = MellevikApplication.getDBInstance().getActiveCurrencyList(true);
            filter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void filter() {
        try {
            // Trimmed and lower-cased with a fixed locale, so matching does not vary with the
            // device language. For example, " Eth " becomes "eth" and matches a wallet named
            // Ethereum or one with the symbol ETH.
            String query = et_search.getText().toString().trim().toLowerCase(Locale.ENGLISH);
            shown.clear();
            for (CurrencyType wallet : wallets) {
                // A missing name or symbol counts as empty text, which matches only the empty
                // query.
                String name = wallet.getName() == null ? "" : wallet.getName().toLowerCase(Locale.ENGLISH);
                String type = wallet.getType() == null ? "" : wallet.getType().toLowerCase(Locale.ENGLISH);
                // An empty query keeps every wallet.
                if (query.isEmpty() || name.contains(query) || type.contains(query)) {
                    shown.add(wallet);
                }
            }
            rv_wallets.getAdapter().notifyDataSetChanged();
            // The empty notice shows whenever nothing matches, including when no wallets are
            // stored.
            tv_empty.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void close() {
        // Clearing the text first makes the list show every wallet the next time the search opens.
        et_search.setText("");
        CustomModel.getInstance().changeState(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_close) {
            close();
        }
    }

    private void startWalletHistory(CurrencyType currencyType) {
        try {
            Intent intent = new Intent(mContext, TransHistoryActivityNew.class);
            intent.putExtra("wallet", true);
            intent.putExtra("crypto", currencyType.getType());
            intent.putExtra("ctype", currencyType);
            startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            // Hides the search once the history screen has been started.
            close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class WalletAdapter extends RecyclerView.Adapter<WalletAdapter.WalletHolder> {

        @Override
        public WalletHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new WalletHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallet_search, parent, false));
        }

        @Override
        public void onBindViewHolder(WalletHolder holder, int position) {
            final CurrencyType wallet = shown.get(position);
            holder.tv_name.setText(wallet.getName());
            holder.tv_type.setText(wallet.getType());
            holder.tv_balance.setText(wallet.getBalance());
            String logo = wallet.getcLogo();
            if (logo != null && !TextUtils.isEmpty(logo)) {
                // A logo not given as a full address is taken as a path under CURRENCY_URL.
                if (!logo.startsWith("http")) {
                    logo = CURRENCY_URL + logo;
                }
                Glide.with(mContext).load(logo).override(100, 100).into(holder.iv_logo);
            } else {
                // Clearing matters because holders are reused. Without it, a wallet with no logo
                // would show the logo of the row that used the holder before.
                Glide.with(mContext).clear(holder.iv_logo);
            }
            // The listener is set on each bind, so it captures the wallet now at this position.
            holder.itemView.setOnClickListener(v -> startWalletHistory(wallet));
        }

        @Override
        public int getItemCount() {
            return shown.size();
        }

        class WalletHolder extends RecyclerView.ViewHolder {
            private final ImageView iv_logo;
            private final TextView tv_name, tv_type, tv_balance;

            WalletHolder(View itemView) {
                super(itemView);
                iv_logo = itemView.findViewById(R.id.iv_logo);
                tv_name = itemView.findViewById(R.id.tv_name);
                tv_name.setTypeface(msemibold);
                tv_type = itemView.findViewById(R.id.tv_type);
                tv_type.setTypeface(mRegular);
                tv_balance = itemView.findViewById(R.id.tv_balance);
                tv_balance.setTypeface(msemibold);
            }
        }
    }
}
