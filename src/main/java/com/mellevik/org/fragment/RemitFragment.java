/*
 * Shows a paged list of remittances that the host activity feeds through local broadcasts, plus a
 * bottom-anchored status filter. onCreateView inflates the layout, init wires the views and caches
 * the screen height and the "EVR" currency record, and then the receiver is registered;
 * onDestroyView closes the filter dialog and unregisters it. A "rShowProgress" broadcast throws
 * away the adapter, so the next "remittances" batch rebuilds the list while later batches are
 * appended, and "dRemit" marks a matching row as declined. Reaching the end of the list and
 * picking a filter are sent back to the host through the two listener interfaces it is cast to in
 * onAttach.
 */
package com.mellevik.org.fragment;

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
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellevik.org.MellevikApplication;
import com.mellevik.org.R;
import com.mellevik.org.activity.RemitNewRequestActivity;
import com.mellevik.org.adapter.RemitAdapter;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.interfaces.OnLoadMoreListener;
import com.mellevik.org.interfaces.RefreshListener;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.model.Remittance;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link RemitFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RemitFragment extends Fragment implements ExtrasKey, RemitAdapter.OnLoadMoreListener, View.OnClickListener {

    /**
     * Shows the remittance list for the host activity. Rows arrive as local broadcasts on
     * "com.mellevik.org.fragment.HISTORY", and paging, refresh and filter reloads are requested from
     * the host through its listeners.
     */
    private Context mContext;
    /**
     * Shown only between a "rShowProgress" broadcast and the next "remittances" broadcast.
     */
    private ProgressBar progressBar;
    private MellevikDbHelper dbHelper;
    private RecyclerView recyclerView;
    private View rootview;
    private LinearLayout ll_notransactions;
    private TextView tv_recent_transactions;
    private Typeface msemibold, mRegular;
    private LinearLayout ll_recent;
    private RemitAdapter cryptoAdapter;
    /**
     * Screen height in pixels, read once in init; showPopup sizes the filter dialog to half of it.
     */
    private int height;
    private AppAlertDialog appAlertDialog;
    /**
     * The open filter popup, or null when none is open; dismissDialog resets it so a new one can
     * be built safely.
     */
    private Dialog filterdialog;
    /**
     * Filter options taken from the latest "remittances" broadcast, each replacing the last; it
     * may become null if a batch has no "statusList" extra, and then the filter dialog shows no
     * options.
     */
    private ArrayList<Remittance> statusList;
    /**
     * Label of the selected filter, compared without regard to case against each option's status
     * string to choose the radio marker and to skip reloading when the same option is tapped
     * again.
     */
    private String mStatusString;
    /**
     * Looked up once per view creation; when it is null the "new request" button shows an alert
     * instead of opening the request screen.
     */
    private CurrencyType currencyType;

    public RemitFragment() {

    }

    public static RemitFragment newInstance() {
        return new RemitFragment();
    }

    /**
     * Both listeners point at the host activity and stay null if it does not implement them, in
     * which case paging and filter requests are silently dropped.
     */
    private RefreshListener refreshListener;
    private OnLoadMoreListener onLoadMoreListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The casts run in order inside one try: if the first fails neither is set, and if
            // only the second fails refreshListener is kept while onLoadMoreListener stays null.
            refreshListener = (RefreshListener) context;
            onLoadMoreListener = (OnLoadMoreListener) context;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        try {
            rootview = inflater.inflate(R.layout.fragment_reqpay, container, false);
            // The same activity context is used to register here and to unregister in
            // onDestroyView, so both calls reach the same LocalBroadcastManager.
            mContext = getActivity();
            getExtras();
            init();
            // Registered after init so that broadcasts find the progress bar, list and empty-state
            // views already assigned.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyTransfers, new IntentFilter("com.mellevik.org.fragment.HISTORY"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootview;
    }

    private void getExtras() {
    }

    /**
     * Sets up the views, fonts and cached lookups that the receiver, click handler and filter
     * popup later rely on.
     */
    private void init() {
        try {
            // Starting at "All" makes that option show as selected the first time the filter is
            // opened.
            mStatusString = "All";
            appAlertDialog = new AppAlertDialog(mContext);
            dbHelper = MellevikApplication.getDBInstance();
            currencyType = dbHelper.getCurencyTrans("EVR");
            msemibold = Util.getSemiBold(mContext);
            mRegular = Util.getRegular(mContext);
            progressBar = rootview.findViewById(R.id.progressBar1);
            // MULTIPLY tints the spinner's indeterminate drawable with the fixed colour instead of
            // its default.
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#3B2A7F"), PorterDuff.Mode.MULTIPLY);
            tv_recent_transactions = (TextView) rootview.findViewById(R.id.tv_recent_transactions);
            tv_recent_transactions.setTypeface(mRegular);
            tv_recent_transactions.setVisibility(View.VISIBLE);
            ll_recent = (LinearLayout) rootview.findViewById(R.id.ll_recent);
            ll_recent.setVisibility(View.VISIBLE);
            recyclerView = rootview.findViewById(R.id.rv_trans);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            layoutManager.setSmoothScrollbarEnabled(true);
            ll_notransactions = (LinearLayout) rootview.findViewById(R.id.ll_notransactions);
            TextView tv_notrnstions = (TextView) rootview.findViewById(R.id.tv_notrnstions);
            tv_notrnstions.setTypeface(mRegular);

            rootview.findViewById(R.id.ll_new).setOnClickListener(this);
            rootview.findViewById(R.id.ll_filter).setOnClickListener(this);
            // The display size is taken from the hosting activity's window manager, so this needs
            // the fragment to be attached.
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            height = size.y;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // The dialog is closed before the view goes away so it does not outlive the fragment's
            // view.
            dismissDialog();
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(notifyTransfers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The extras are checked in a fixed order, so an intent that carries more than one key is
     * handled only by the first branch that matches.
     */
    BroadcastReceiver notifyTransfers = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null) {
                    if (intent.hasExtra("rShowProgress")) {
                        // Dropping the adapter means the next non-empty batch builds a fresh list
                        // through addAll rather than appending, and an empty batch then shows the
                        // empty-state layout.
                        cryptoAdapter = null;
                        progressBar.setVisibility(android.view.View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        ll_notransactions.setVisibility(View.GONE);
                    } else if (intent.hasExtra("remittances")) {
                        progressBar.setVisibility(View.GONE);
                        ArrayList<Remittance> remitList = intent.getParcelableArrayListExtra("remittances");
                        // The filter options arrive with each page, so the popup always reflects
                        // the most recent batch.
                        statusList = intent.getParcelableArrayListExtra("statusList");
                        displayCryptoTrans(remitList);
                    } else if (intent.hasExtra("dRemit")) {
                        Remittance remittance = intent.getParcelableExtra("dRemit");
                        if (remittance != null && cryptoAdapter != null) {
                            List<Remittance> itemList = cryptoAdapter.getItemList();
                            // The lookup relies on Remittance.equals; the element already in the
                            // adapter is updated rather than the broadcast copy, so the visible
                            // row changes in place.
                            if (itemList != null && itemList.contains(remittance)) {
                                int pos = itemList.indexOf(remittance);
                                remittance = itemList.get(pos);
                                // Status code 2 is paired with the "Declined" label, keeping the
                                // code and the text that the filter matches on consistent.
                                remittance.setStatusCode(2);
                                remittance.setStatusString("Declined");
                                cryptoAdapter.notifyItemChanged(pos, remittance);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Handles four cases. An empty batch with an adapter only hides the loading footer; an empty
     * batch without one shows the empty state; a non-empty batch is either appended or starts a
     * new adapter. For example, after "rShowProgress" a batch of 10 creates an adapter with 10
     * rows, the next batch of 10 grows it to 20, and an empty third batch leaves those 20 in
     * place.
     */
    private void displayCryptoTrans(List<Remittance> cryCurrList) {
        try {
            if (cryCurrList == null || cryCurrList.isEmpty()) {
                if (cryptoAdapter != null) {
                    cryptoAdapter.dismissLoading();
                    // Brings the list back if it was hidden by the progress broadcast, instead of
                    // leaving a blank screen.
                    if (recyclerView.getVisibility() == View.GONE) {
                        recyclerView.setVisibility(View.VISIBLE);
                        ll_notransactions.setVisibility(View.GONE);
                    }
                } else {
                    recyclerView.setVisibility(View.GONE);
                    ll_notransactions.setVisibility(View.VISIBLE);
                }
            } else {
                if (cryptoAdapter != null) {
                    cryptoAdapter.dismissLoading();
                    cryptoAdapter.addItemMore(cryCurrList);
                    // Each non-empty page re-enables load-more, so the adapter can ask for another
                    // page.
                    cryptoAdapter.setMore(true);
                    if (recyclerView.getVisibility() == View.GONE) {
                        recyclerView.setVisibility(View.VISIBLE);
                        ll_notransactions.setVisibility(View.GONE);
                    }
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    ll_notransactions.setVisibility(View.GONE);
                    // The adapter receives this fragment as its load-more callback, which sends
                    // scroll-end requests to onLoadMore below.
                    cryptoAdapter = new RemitAdapter(this, mContext);
                    recyclerView.setAdapter(cryptoAdapter);
                    cryptoAdapter.addAll(cryCurrList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-null remittance from the adapter is passed to the host as the point to page from,
     * always with status 0 and flag false; a null one asks the host for a full refresh instead.
     */
    @Override
    public void onLoadMore(Remittance remittance) {
        try {
            if (remittance != null) {
                if (onLoadMoreListener != null)
                    onLoadMoreListener.onLoadMore(0, remittance, false);
            } else {
                if (refreshListener != null)
                    refreshListener.onRefresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.ll_new:
                    // The cached currency record gates the request screen; without it, an alert
                    // built from the wallet_inactive string with "Mellevik" is shown.
                    if (currencyType != null) {
                        Intent i = new Intent(mContext, RemitNewRequestActivity.class);
                        i.putExtra("ctype", currencyType);
                        startActivity(i);
                    } else {
                        String message = String.format(getString(R.string.wallet_inactive), "Mellevik");
                        appAlertDialog.show(message);
                    }
                    break;
                case R.id.ll_filter:
                    showPopup();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the field as well as dismissing lets showPopup and onDestroyView call this any
     * number of times.
     */
    private void dismissDialog() {
        try {
            if (filterdialog != null) {
                if (filterdialog.isShowing())
                    filterdialog.dismiss();
                filterdialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new filter dialog on every open after closing any earlier one. It sits at the
     * bottom, half the screen height, full width, on a transparent background, and touches outside
     * it do not close it. For example, a 1920-pixel-tall screen gives a 960-pixel dialog.
     */
    private void showPopup() {
        try {
            dismissDialog();
            filterdialog = new Dialog(mContext);
            filterdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            filterdialog.setContentView(R.layout.view_topup_options);
            Window window = filterdialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.height = height / 2;
            wlp.gravity = Gravity.BOTTOM;
            window.setAttributes(wlp);
            filterdialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
            filterdialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
            filterdialog.setCanceledOnTouchOutside(false);
            filterdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView tv_title = (TextView) filterdialog.findViewById(R.id.tv_flitr_option);
            String text_title = Util.getStringResourceByName(mContext, R.string.filter);
            tv_title.setText(text_title);
            tv_title.setTypeface(mRegular);
            // Besides choosing an option, the close icon is the way to dismiss the dialog, because
            // outside touches are turned off above.
            filterdialog.findViewById(R.id.iv_close).setOnClickListener(view -> dismissDialog());
            RecyclerView rv_options = (RecyclerView) filterdialog.findViewById(R.id.rv_options);
            LinearLayoutManager mLinearLayout = new LinearLayoutManager(mContext);
            rv_options.setLayoutManager(mLinearLayout);
            rv_options.setHasFixedSize(true);
            // With no options, the list gets no adapter and the dialog shows only its title and
            // close icon.
            if (statusList != null && !statusList.isEmpty()) {
                StatusTypeAdapter statusTypeAdapter = new StatusTypeAdapter(mContext, statusList);
                rv_options.setAdapter(statusTypeAdapter);
            }
            filterdialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the filter options. Each Remittance supplies a label through its status string and,
     * through its status code, the value sent to the host when that option is chosen.
     */
    private class StatusTypeAdapter extends RecyclerView.Adapter<StatusTypeAdapter.ViewHolder> {

        private Context mContext;
        private List<Remittance> stringList;

        private StatusTypeAdapter(Context mContext, ArrayList<Remittance> typeList) {
            this.mContext = mContext;
            this.stringList = typeList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_rechtype, parent, false);
            return new ViewHolder(view);
        }


        @Override
        public void onBindViewHolder(StatusTypeAdapter.ViewHolder holder, int position) {
            try {
                Remittance remit = stringList.get(position);
                final String str_value = remit.getStatusString();
                final int status = remit.getStatusCode();
                if (str_value != null && !TextUtils.isEmpty(str_value)) {
                    holder.mTextView.setText(str_value.trim());
                }
                // The blue radio marks the option whose label matches mStatusString, so "All" is
                // marked until another option is picked.
                if (str_value != null && str_value.equalsIgnoreCase(mStatusString)) {
                    holder.mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radiobtn_blue, 0);
                } else {
                    holder.mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_btn_grey, 0);
                }
                holder.ll_rmain.setOnClickListener(v -> {
                    try {
                        // Tapping the option that is already selected only closes the dialog and
                        // does not trigger a reload.
                        if (str_value != null && str_value.equalsIgnoreCase(mStatusString)) {
                            dismissDialog();
                            return;
                        }
                        // The selection is stored before the host is called, so reopening the
                        // filter marks the new choice.
                        mStatusString = str_value;
                        dismissDialog();
                        if (onLoadMoreListener != null) {
                            // Only the "Approve/Decline" label sends true as the third argument;
                            // any other option with status code s sends onLoadMore(s, null,
                            // false).
                            if (mStatusString.equalsIgnoreCase("Approve/Decline")) {
                                onLoadMoreListener.onLoadMore(status, null, true);
                            } else {
                                onLoadMoreListener.onLoadMore(status, null, false);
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
            return stringList.size();
        }


        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView mTextView;
            private LinearLayout ll_rmain;

            /**
             * The item font comes from the enclosing fragment's mRegular, so it depends on init
             * having run.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                mTextView = (TextView) itemView.findViewById(R.id.tv_name);
                mTextView.setTypeface(mRegular);
                ll_rmain = (LinearLayout) itemView.findViewById(R.id.ll_rmain);

            }

        }
    }

}
