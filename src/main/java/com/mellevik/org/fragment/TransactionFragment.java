/*
 * Shows a list of recent transactions that is filled only from local broadcasts; the fragment does
 * not load the data itself. onCreateView inflates the layout, builds the RecyclerView with an
 * empty adapter and registers notifyTransfers for the "com.transaction_list" action. onDestroyView
 * unregisters it, so updates arrive only while the view exists. Each broadcast either carries a
 * JSON transaction list, which replaces the adapter contents and switches between the list and an
 * empty-state panel, or asks for the loading state.
 */
package com.mellevik.org.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellevik.org.R;
import com.mellevik.org.adapter.TransactionAdapter;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;
import com.mellevik.org.views.TransactionModel;
import com.google.gson.Gson;

import java.util.ArrayList;

public class TransactionFragment extends Fragment implements ExtrasKey {

    private View rootview;
    ProgressBar progressBar;
    TextView tv_recent_transactions;
    RecyclerView rv_trans;
    LinearLayout ll_notransactions;
    TransactionAdapter transAdapter;
    private Context mContext;

    /**
     * The two values are stored only in the arguments bundle, under "someInt" and "someTitle".
     */
    public static TransactionFragment newInstance(int someInt, String someTitle) {
        TransactionFragment fragmentFirst = new TransactionFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        args.putString("someTitle", someTitle);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            rootview = inflater.inflate(R.layout.fragment_history_new, container, false);
            mContext = getActivity();
            Util.setLocale(mContext);
            init();
            // Registered after init because onReceive uses the views and adapter that init
            // creates.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyTransfers, new IntentFilter("com.transaction_list"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootview;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Pairs with the registration in onCreateView, so the receiver does not outlive the
            // views it updates.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(notifyTransfers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        progressBar = (ProgressBar) rootview.findViewById(R.id.progressBar1);
        rv_trans = (RecyclerView) rootview.findViewById(R.id.rv_ttrans);
        ll_notransactions = (LinearLayout) rootview.findViewById(R.id.ll_notransactions);
        tv_recent_transactions = (TextView) rootview.findViewById(R.id.tv_recent_transactions);
        LinearLayoutManager llm = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        rv_trans.setLayoutManager(llm);
        rv_trans.setHasFixedSize(true);
        // Starts empty; rows appear only when a "transaction" broadcast supplies them.
        transAdapter = new TransactionAdapter(getActivity(), new ArrayList<>());
        rv_trans.setAdapter(transAdapter);
    }

    /**
     * Gives the same visibility state as the "isShowProgress" broadcast: only the spinner is
     * visible.
     */
    public void displayProgress() {
        progressBar.setVisibility(View.VISIBLE);
        rv_trans.setVisibility(View.GONE);
        ll_notransactions.setVisibility(View.GONE);
        tv_recent_transactions.setVisibility(View.GONE);
    }

    BroadcastReceiver notifyTransfers = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A "transaction" extra takes priority, so an intent carrying both extras is treated
            // as data rather than as a loading request.
            if (intent.hasExtra("transaction")) {
                String history = intent.getStringExtra("transaction");
                // The extra is JSON text parsed with Gson into a TransactionModel, whose getResult
                // list becomes the adapter's rows.
                TransactionModel transaction = new Gson().fromJson(history, TransactionModel.class);
                transAdapter.updateItemList(transaction.getResult());
                // Example: a result of 3 items shows the list and its heading, while an empty
                // result hides both and shows ll_notransactions; the spinner is hidden in either
                // case.
                if (transaction.getResult().size() > 0) {
                    progressBar.setVisibility(View.GONE);
                    rv_trans.setVisibility(View.VISIBLE);
                    ll_notransactions.setVisibility(View.GONE);
                    tv_recent_transactions.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                    rv_trans.setVisibility(View.GONE);
                    ll_notransactions.setVisibility(View.VISIBLE);
                    tv_recent_transactions.setVisibility(View.GONE);
                }
            } else if (intent.hasExtra("isShowProgress")) {
                // Reached only when there is no "transaction" extra; an intent with neither extra
                // changes nothing.
                progressBar.setVisibility(View.VISIBLE);
                rv_trans.setVisibility(View.GONE);
                ll_notransactions.setVisibility(View.GONE);
                tv_recent_transactions.setVisibility(View.GONE);
            }
        }
    };
}
