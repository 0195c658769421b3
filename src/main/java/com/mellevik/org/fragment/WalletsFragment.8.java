package com.mellevik.org.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.mellevik.org.R;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.swipeviews.ViewBinderHelper;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WalletsFragment extends Fragment implements View.OnClickListener, ExtrasKey, SwipeRefreshLayout.OnRefreshListener {
    /**
     * True only while the rank ordering is selected.
     */
    private boolean isRank;
    private Context mContext;

    private Typeface mRegular;

    private String pathName;
    private File file;
    private String pathRefName;
    private File refFile;

    /**
     * Index of the chosen filter row, following the mapping noted at the click handler.
     */
    private int filterPos;
    private String fromFilterType;

    private List<CurrencyType> gain1hrList;
    private List<CurrencyType> gain24hrList;
    private List<CurrencyType> gain7dList;
    private List<CurrencyType> loss1hrList;
    private List<CurrencyType> loss24hrList;
    private List<CurrencyType> loss7dList;
    private List<CurrencyType> sortCurrencies;
    private List<CurrencyType> totalCurrencies;
    /**
     * 1 means 1 hour, 2 means 7 days, any other value means 24 hours.
     */
    private int timePos;

    private Typeface msemibold;

    /*Comparator*/
    public Comparator<CurrencyType> nameAscComparator = (currencyObj1, currencyObj2) -> {
        try {
            if (currencyObj1.getIsWallet() != 1 && currencyObj2.getIsWallet() != 1) {
                // Names are lower-cased first, so "btc" and "BTC" compare as equal.
                return currencyObj1.getType().toLowerCase().compareTo(currencyObj2.getType().toLowerCase());
            }
            return 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    };

    public Comparator<CurrencyType> cryptoAscComparator = (currencyObj1, currencyObj2) -> {
        try {
            if (currencyObj1.getIsWallet() != 1 && currencyObj2.getIsWallet() != 1) {
                // Arguments are swapped, so the larger crypto balance sorts first: balances 5.0
                // and 2.0 give compare(2.0, 5.0) = -1, placing 5.0 ahead.
                return Double.compare(currencyObj2.getCryptoBal(), currencyObj1.getCryptoBal());
            }
            return 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    };

    public Comparator<CurrencyType> fiatAscComparator = (currencyObj1, currencyObj2) -> {
        try {
            if (currencyObj1.getIsWallet() != 1 && currencyObj2.getIsWallet() != 1) {
                // Arguments are swapped, so the larger fiat balance sorts first, the same way as
                // the crypto ordering.
                return Double.compare(currencyObj2.getFiatBal(), currencyObj1.getFiatBal());
            }
            return 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    };

    public Comparator<CurrencyType> marketValueAscComparator = (currencyObj1, currencyObj2) -> {
        try {
            if (currencyObj1.getIsWallet() != 1 && currencyObj2.getIsWallet() != 1) {
                // Arguments are swapped, so the larger market value sorts first.
                return Double.compare(currencyObj2.getMarketValue(), currencyObj1.getMarketValue());
            }
            return 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    };

    /*Filter adapter*/
    private class FilterTypeAdapter extends RecyclerView.Adapter<FilterTypeAdapter.ViewHolder> {
        private Context mContext;
        private List<String> stringList;

        private FilterTypeAdapter(Context mContext, ArrayList<String> stringList) {
            this.mContext = mContext;
            this.stringList = stringList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_rechtype, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            try {
                String filterName = stringList.get(position);
                if (filterName != null && !TextUtils.isEmpty(filterName))
                    holder.mTextView.setText(filterName.trim());
                // The current filter is matched ignoring case, so "Name" and "name" both mark the
                // blue radio icon.
                if (filterName != null && filterName.equalsIgnoreCase(fromFilterType)) {
                    holder.mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radiobtn_blue, 0);
                } else {
                    holder.mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_btn_grey, 0);
                }
                holder.ll_rmain.setOnClickListener(view -> {
                    try {
                        // Read at click time, because the bound position may have shifted since
                        // this listener was attached.
                        int adapterPosition = holder.getAdapterPosition();
                        // Tapping the filter that is already selected only closes the dialog; the
                        // list is not sorted or reloaded.
                        if (filterName != null && filterName.equalsIgnoreCase(fromFilterType)) {
                            dismissFilterDialog();
                            return;
                        }
                        // Cleared before the branch below so it stays true only while the rank
                        // ordering is the active one.
                        isRank = false;
                        filterPos = adapterPosition;
                        fromFilterType = filterName;
                        dismissFilterDialog();
                        // 0 name, 1 crypto, 2 fiat, 3 market value, 4 rank, 5 gainers, 6 losers
                        if (adapterPosition == 0) {
                            Collections.sort(sortCurrencies, nameAscComparator);
                        } else if (adapterPosition == 1) {
                            Collections.sort(sortCurrencies, cryptoAscComparator);
                        } else if (adapterPosition == 2) {
                            Collections.sort(sortCurrencies, fiatAscComparator);
                        } else if (adapterPosition == 3) {
                            Collections.sort(sortCurrencies, marketValueAscComparator);
                        } else if (adapterPosition == 4) {
                            isRank = true;
                            Collections.sort(sortCurrencies, rankAscComparator);
                        } else if (adapterPosition == 5) {
                            // timePos 1 selects the 1-hour list, 2 the 7-day list, and any other
                            // value falls back to the 24-hour list.
                            if (timePos == 1) {
                                updateAdapter(gain1hrList);
                            } else if (timePos == 2) {
                                updateAdapter(gain7dList);
                            } else {
                                updateAdapter(gain24hrList);
                            }
                            // Gainer and loser lists are shown as prepared; returning here keeps
                            // sortCurrencies from replacing them.
                            return;
                        } else if (adapterPosition == 6) {
                            if (timePos == 1) {
                                updateAdapter(loss1hrList);
                            } else if (timePos == 2) {
                                updateAdapter(loss7dList);
                            } else {
                                updateAdapter(loss24hrList);
                            }
                            return;
                        }
                        updateAdapter(sortCurrencies);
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

            public ViewHolder(View view) {
                super(view);
                mTextView = view.findViewById(R.id.tv_name);
                mTextView.setTypeface(mRegular);
                ll_rmain = view.findViewById(R.id.ll_rmain);
            }
        }
    }

    /*AsyncTask*/
    private class DownloadSImage extends AsyncTask<String, Void, String> {
        private String imageURL;
        private File mFile;

        private Context mContext;

        private DownloadSImage(String imageURL, File mFile, Context mContext) {
            this.imageURL = imageURL;
            this.mFile = mFile;
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String path = Util.getValuePreferences(mContext, "everusdirectorypath");
                if (path == null || TextUtils.isEmpty(path))
                    Util.setupMellevikDirectory(mContext);
                // Read again after setup, so a path stored by the setup step is used for the file
                // below.
                path = Util.getValuePreferences(mContext, "everusdirectorypath");
                mFile = new File(path + "/Profile/.nomedia/" + pathRefName);
                // An image already on disk is reused; nothing is downloaded and null is returned.
                if (!mFile.exists()) {
                    return Util.downloadFile(imageURL, mFile.getPath(), "image/*", mContext);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String pass) {
            try {
                // Assigned even when the download returned nothing, so refFile points at the
                // expected path whether or not the file exists.
                refFile = mFile;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class DownloadShareImage extends AsyncTask<String, Void, String> {
        private String imageURL;
        private File mFile;

        private Context mContext;
        private boolean isDialog;

        private DownloadShareImage(String imageURL, File mFile, Context mContext, boolean isShow) {
            this.imageURL = imageURL;
            this.mFile = mFile;
            this.mContext = mContext;
            this.isDialog = isShow;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress indicator appears only on the share path; the dialog path shows none.
            if (!isDialog)
                showProgress(getString(R.string.pleasewait));
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String path = Util.getValuePreferences(mContext, "everusdirectorypath");
                if (path == null || TextUtils.isEmpty(path))
                    Util.setupMellevikDirectory(mContext);
                path = Util.getValuePreferences(mContext, "everusdirectorypath");
                mFile = new File(path + "/Profile/.nomedia/" + pathRefName);
                if (!mFile.exists()) {
                    return Util.downloadFile(imageURL, mFile.getPath(), "image/*", mContext);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String pass) {
            try {
                // Always called, also on the dialog path, where no progress was shown.
                dismissProgress();
                refFile = mFile;
                if (isDialog) {
                    showRefDialog();
                } else {
                    sendReferral();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class DownloadImage extends AsyncTask<String, Void, String> {
        private String imageURL;
        private File mFile;

        private Context mContext;
        private boolean isDialog;

        private DownloadImage(String imageURL, File mFile, Context mContext, boolean isShow) {
            this.imageURL = imageURL;
            this.mFile = mFile;
            this.mContext = mContext;
            this.isDialog = isShow;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isDialog)
                showProgress(getString(R.string.pleasewait));
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String path = Util.getValuePreferences(mContext, "everusdirectorypath");
                if (path == null || TextUtils.isEmpty(path))
                    Util.setupMellevikDirectory(mContext);
                path = Util.getValuePreferences(mContext, "everusdirectorypath");
                // This task stores its image under pathName and fills file, while the two tasks
                // above use pathRefName and fill refFile.
                mFile = new File(path + "/Profile/.nomedia/" + pathName);
                if (mFile != null && !mFile.exists()) {
                    return Util.downloadFile(imageURL, mFile.getPath(), "image/*", mContext);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String pass) {
            try {
                dismissProgress();
                file = mFile;
                // The dialog path opens the referral dialog; otherwise the referral is sent
                // directly.
                if (isDialog) {
                    showRefDialog();
                } else {
                    sendReferral();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_fav;
        public TextView tv_fav_notfound;

        private HeaderViewHolder(View view) {
            super(view);
            tv_fav = view.findViewById(R.id.tv_fav);
            // The title uses the semibold face and the not-found message uses the regular face.
            tv_fav.setTypeface(msemibold);
            tv_fav_notfound = view.findViewById(R.id.tv_fav_notfound);
            tv_fav_notfound.setTypeface(mRegular);
        }
    }

    private class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar pBar;

        private ProgressViewHolder(View view) {
            super(view);
            pBar = view.findViewById(R.id.pBar);
        }
    }

    /*Adapter*/
    private class CurrencyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int VIEW_HEADER = 2;
        private final int VIEW_ITEM = 1;
        private final int VIEW_PROG = 0;

        private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();
        private Context mContext;
        private List<CurrencyType> currencyList;
        private int size;
        private int mForTotal;

        private String walletDesc;
        private String walletCurrency;
        private String walletCurencyValue;
        private String fiatCurrencySymbol;

        private boolean isMoreLoading;

        public CurrencyAdapter(Context mContext, int mForTotal) {
            try {
                isMoreLoading = true;
                this.mContext = mContext;
                this.currencyList = new ArrayList<>();
                this.mForTotal = mForTotal;

                Util.setLocale(mContext);
                walletDesc = Util.getValuePreferences(mContext, "cashWalletDesc");
                walletCurrency = Util.getValuePreferences(mContext, "cashWalletCurrency");
                walletCurencyValue = Util.getValuePreferences(mContext, "cashWalletCurrencyValue");
                // Strips grouping separators so the value can be parsed as a number, e.g.
                // "1,234.50" becomes "1234.50".
                if (walletCurencyValue != null && !TextUtils.isEmpty(walletCurencyValue) && walletCurencyValue.contains(","))
                    walletCurencyValue = walletCurencyValue.replaceAll(",", "");
                if (walletCurrency != null && !TextUtils.isEmpty(walletCurrency))
                    walletCurrency = CURRENCY_URL + walletCurrency;
                fiatCurrencySymbol = Util.getValuePreferences(mContext, "userFiatCurrencySymbol");

                // Only one swipe row can be open at a time.
                viewBinderHelper.setOpenOnlyOne(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public long getItemId(int position) {
            try {
                CurrencyType conversionObj = currencyList.get(position);
                if (conversionObj != null)
                    return conversionObj.getRowId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            if (currencyList != null && !currencyList.isEmpty()) {
                // A null entry is the loading placeholder added by showLoading and maps to
                // VIEW_PROG.
                CurrencyType listObj = currencyList.get(position);
                if (listObj != null) {
                    if (listObj.isHeader()) {
                        return VIEW_HEADER;
                    } else {
                        return VIEW_ITEM;
                    }
                }
            }
            return VIEW_PROG;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_HEADER) {
                View v = LayoutInflater.from(mContext).inflate(R.layout.view_textview, parent, false);
                return new HeaderViewHolder(v);
            } else if (viewType == VIEW_ITEM) {
                View v = LayoutInflater.from(mContext).inflate(R.layout.view_wallets, parent, false);
                return new CurrencyHolder(v);
            } else {
                View v = LayoutInflater.from(mContext).inflate(R.layout.item_progress, parent, false);
                return new ProgressViewHolder(v);
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder mHolder, final int position) {
            try {
                // Only the progress row is bound here; the other row types keep what their holders
                // set up.
                if (mHolder instanceof ProgressViewHolder) {
                    ((ProgressViewHolder) mHolder).pBar.setIndeterminate(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return currencyList == null ? 0 : currencyList.size();
        }

        public void dismissLoading() {
            try {
                if (currencyList != null && !currencyList.isEmpty()) {
                    // Only the first null placeholder is removed; size is read before removal and
                    // decremented, so it ends equal to the new list size.
                    if (currencyList.contains(null)) {
                        int loadingPosition = currencyList.indexOf(null);
                        size = currencyList.size();
                        currencyList.remove(loadingPosition);
                        notifyItemRemoved(loadingPosition);
                        size--;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void deleteItem(CurrencyType conversionObj, int position) {
            try {
                // Removal is by equality and takes the first match, while position only drives the
                // notification, so the two must refer to the same row.
                currencyList.remove(conversionObj);
                size = currencyList.size();
                if (currencyList == null)
                    currencyList = new ArrayList<>();

                notifyItemRemoved(position);
                notifyItemRangeChanged(position, size);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void addAll(List<CurrencyType> mCurrencyList) {
            try {
                // Contents are replaced, not merged; a null argument throws after the clear,
                // leaving the list empty once the exception is caught.
                currencyList.clear();
                currencyList.addAll(mCurrencyList);
                size = currencyList.size();
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void addItemMore(List<CurrencyType> mUpdateList) {
            try {
                int lastPos = currencyList.size();

                // Entries already present (by equals) are removed first, so a repeated item moves
                // to the end instead of appearing twice.
                currencyList.removeAll(mUpdateList);
                currencyList.addAll(mUpdateList);
                notifyItemRangeChanged(lastPos, currencyList.size());
                size = currencyList.size();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void addMore(List<CurrencyType> mCurrencyList) {
            try {
                int lastPosition = currencyList.size();
                // Appends without checking for duplicates, unlike addItemMore.
                currencyList.addAll(mCurrencyList);
                notifyItemRangeInserted(lastPosition, currencyList.size());
                size = currencyList.size();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void addItem(CurrencyType conversionObj) {
            try {
                final int size = currencyList.size();
                final int size2 = size + 1;
                this.size = size2;
                currencyList.add(size, conversionObj);
                notifyItemInserted(size);
                // This index must already exist in totalCurrencies; if totalCurrencies is shorter,
                // add throws after the adapter has already shown the new row, and the exception is
                // only printed.
                totalCurrencies.add(size, conversionObj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void addItem(CurrencyType currencyObj, int position) {
            try {
                size = currencyList.size() + 1;
                // The item always goes to the end of the list; position is used only for the
                // notification.
                currencyList.add(currencyObj);
                notifyItemInserted(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void updateItem(CurrencyType conversionObj, int position) {
            try {
                // Guarded by the cached size, not the live list size, so positions at or beyond
                // size are ignored.
                if (position < size) {
                    currencyList.set(position, conversionObj);
                    // The item is passed as the change payload for a partial rebind.
                    notifyItemChanged(position, conversionObj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void showLoading() {
            // isMoreLoading works as a one-shot gate: it is cleared here and only set again
            // through setMore.
            if (isMoreLoading) {
                if (currencyList != null) {
                    isMoreLoading = false;
                    // The null entry is the placeholder that getItemViewType renders as a progress
                    // row and dismissLoading later removes.
                    currencyList.add(null);
                    notifyItemInserted(currencyList.size());

                    // Called after the placeholder is added, so the progress row is already in the
                    // list when more items are requested.
                    loadMoreItems();
                }
            }
        }

        public void setMore(boolean isMore) {
            isMoreLoading = isMore;
        }
    }

}
