package com.mellevik.org.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.mellevik.org.R;
import com.mellevik.org.dialog.AppSucessDialog;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideApp;
import com.robinhood.ticker.TickerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyWalletFragment extends Fragment implements View.OnClickListener, ExtrasKey, SwipeRefreshLayout.OnRefreshListener {
    private Context mContext;

    private TextView tv_top_type, tv_top_type1, tv_top_type2, tv_gain, tv_gain_no, tv_loss_no, tv_biggestloss, tv_loss1, tv_loss2, tv_loss;
    private TickerView tv_top_value, tv_top_value1, tv_top_value2;
    private TickerView tv_loss_value, tv_loss_value1, tv_loss_value2;
    private ImageView iv_top1, iv_top2, iv_top3, iv_loss1, iv_loss, iv_loss2;
    private LinearLayout ll_discovery, ll_gain, ll_loss, ll_gain1, ll_gain2, ll_gain3, ll_loss1, ll_loss2, ll_loss3;

    private int filterPos, timePos;
    private String fromFilterType;
    private File file, refFile;
    private String pathName, pathRefName;
    private AppSucessDialog appSucessDialog;
    private List<CurrencyType> sortCurrencies, gain24hrList, loss24hrList, gain1hrList, loss1hrList, gain7dList, loss7dList;

    private boolean isRank;
    private Typeface mRegular;

    // Wallet entries are kept apart from the ordering by returning 2
    public Comparator<CurrencyType> nameAscComparator = (first, second) -> {
        try {
            if (first.getIsWallet() == 1 || second.getIsWallet() == 1) {
                return 2;
            } else {
                return first.getType().toLowerCase().compareTo(second.getType().toLowerCase());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    };

    public Comparator<CurrencyType> cryptoAscComparator = (first, second) -> {
        try {
            if (first.getIsWallet() == 1 || second.getIsWallet() == 1) {
                return 2;
            } else {
                // Arguments are swapped, so larger balances come first: balances 5.0 and 2.0 give
                // compare(2.0, 5.0) = -1, so the 5.0 entry sorts ahead. Wallet entries and
                // exceptions behave as in nameAscComparator.
                return Double.compare(second.getCryptoBal(), first.getCryptoBal());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    };


    public Comparator<CurrencyType> fiatAscComparator = (first, second) -> {
        try {
            if (first.getIsWallet() == 1 || second.getIsWallet() == 1) {
                return 2;
            } else {
                // Arguments are swapped, so the largest fiat balance sorts first. Wallet entries
                // and exceptions behave as in nameAscComparator.
                return Double.compare(second.getFiatBal(), first.getFiatBal());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    };

    public Comparator<CurrencyType> marketValueAscComparator = (first, second) -> {
        try {
            if (first.getIsWallet() == 1 || second.getIsWallet() == 1) {
                return 2;
            } else {
                // Arguments are swapped, so the highest market value sorts first. Wallet entries
                // and exceptions behave as in nameAscComparator.
                return Double.compare(second.getMarketValue(), first.getMarketValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    };


    /**
     * Fills the top-gain and top-loss cards with at most the first three entries of each list. The
     * section appears only when the "marketChecked" preference is true. Any exception is printed
     * and leaves the cards partly filled.
     */
    private void showWalletDialog(List<CurrencyType> gainList, List<CurrencyType> lossList) {
        try {
            if (!Util.getBooleanValuePreferences(mContext, "marketChecked")) {
                ll_discovery.setVisibility(View.GONE);
            } else {
                ll_discovery.setVisibility(View.VISIBLE);

                // Every row is hidden and every ticker reset before filling, so a shorter list
                // than last time leaves no stale rows showing.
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

                // timePos 1 means the 1h window, 2 means 7d, and any other value falls back to
                // 24h. The delayed ticker updates below use the same mapping.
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

                tv_top_value.setText("0.00", false);
                tv_top_value1.setText("0.00", false);
                tv_top_value2.setText("0.00", false);

                tv_loss_value.setText("0.00", false);
                tv_loss_value1.setText("0.00", false);
                tv_loss_value2.setText("0.00", false);

                // A null or empty list shows the "no gains" text instead of the card. The loss
                // list below follows the same rule.
                if (gainList == null || gainList.isEmpty()) {
                    tv_gain_no.setVisibility(View.VISIBLE);
                } else {
                    ll_gain.setVisibility(View.VISIBLE);
                    int size = gainList.size();
                    for (int i = 0; i < size; i++) {
                        if (i == 0) {
                            CurrencyType type = gainList.get(i);
                            ll_gain1.setVisibility(View.VISIBLE);
                            tv_top_type.setText(type.getType());
                            // The placeholder "0.00" was set without animation above, so after 100
                            // ms the ticker rolls from zero to the real change. The lambda reads
                            // timePos when it runs, not when it is posted, so a window switch
                            // within those 100 ms shows the newer window's figure.
                            tv_top_value.postDelayed(() -> {
                                String chngPer = type.getChange24hr();
                                if (timePos == 1) {
                                    chngPer = type.getChange1hr();
                                } else if (timePos == 2) {
                                    chngPer = type.getChange7d();
                                }
                                tv_top_value.setText(chngPer);
                            }, 100);

                            String url = type.getcLogo();
                            if (url != null && !TextUtils.isEmpty(url)) {
                                url = CURRENCY_URL + url;
                                GlideApp.with(mContext)
                                        .asBitmap()
                                        .load(url)
                                        .override(200, 200)
                                        .error(R.drawable.image_error)
                                        .into(iv_top1);
                            }

                            ll_gain1.setOnClickListener(v -> startWalletHistory(type));
                        } else if (i == 1) {
                            CurrencyType type = gainList.get(i);
                            ll_gain2.setVisibility(View.VISIBLE);
                            tv_top_type1.setText(type.getType());
                            tv_top_value1.postDelayed(() -> {
                                String chngPer = type.getChange24hr();
                                if (timePos == 1) {
                                    chngPer = type.getChange1hr();
                                } else if (timePos == 2) {
                                    chngPer = type.getChange7d();
                                }
                                tv_top_value1.setText(chngPer);
                            }, 100);

                            String url = type.getcLogo();
                            if (url != null && !TextUtils.isEmpty(url)) {
                                url = CURRENCY_URL + url;
                                GlideApp.with(mContext)
                                        .asBitmap()
                                        .load(url)
                                        .override(200, 200)
                                        .error(R.drawable.image_error)
                                        .into(iv_top2);
                            }

                            ll_gain2.setOnClickListener(v -> startWalletHistory(type));
                        } else if (i == 2) {
                            CurrencyType type = gainList.get(i);
                            ll_gain3.setVisibility(View.VISIBLE);
                            tv_top_type2.setText(type.getType());
                            tv_top_value2.postDelayed(() -> {
                                String chngPer = type.getChange24hr();
                                if (timePos == 1) {
                                    chngPer = type.getChange1hr();
                                } else if (timePos == 2) {
                                    chngPer = type.getChange7d();
                                }
                                tv_top_value2.setText(chngPer);
                            }, 100);

                            String url = type.getcLogo();
                            // Unlike the other five rows, the third gain row builds its logo URL
                            // from the "coin_image_path" preference, not from CURRENCY_URL.
                            String path = Util.getValuePreferences(mContext, "coin_image_path");
                            if (url != null && !TextUtils.isEmpty(url)) {
                                url = path + url;
                                GlideApp.with(mContext)
                                        .asBitmap()
                                        .load(url)
                                        .override(200, 200)
                                        .error(R.drawable.image_error)
                                        .into(iv_top3);
                            }

                            ll_gain3.setOnClickListener(v -> startWalletHistory(type));
                            // Leaving after the third entry caps the card at three rows, whatever
                            // the list size.
                            break;
                        } else {
                            break;
                        }
                    }
                }

                if (lossList == null || lossList.isEmpty()) {
                    tv_loss_no.setVisibility(View.VISIBLE);
                } else {
                    ll_loss.setVisibility(View.VISIBLE);

                    int size = lossList.size();
                    for (int i = 0; i < size; i++) {
                        if (i == 0) {
                            CurrencyType type = lossList.get(i);
                            ll_loss1.setVisibility(View.VISIBLE);
                            tv_loss.setText(type.getType());
                            tv_loss_value.postDelayed(() -> {
                                String chngPer = type.getChange24hr();
                                if (timePos == 1) {
                                    chngPer = type.getChange1hr();
                                } else if (timePos == 2) {
                                    chngPer = type.getChange7d();
                                }
                                tv_loss_value.setText(chngPer);
                            }, 100);

                            String url = type.getcLogo();
                            if (url != null && !TextUtils.isEmpty(url)) {
                                url = CURRENCY_URL + url;
                                GlideApp.with(mContext)
                                        .asBitmap()
                                        .load(url)
                                        .override(200, 200)
                                        .error(R.drawable.image_error)
                                        .into(iv_loss);
                            }

                            ll_loss1.setOnClickListener(v -> startWalletHistory(type));
                        } else if (i == 1) {
                            CurrencyType type = lossList.get(i);
                            ll_loss2.setVisibility(View.VISIBLE);
                            tv_loss1.setText(type.getType());
                            tv_loss_value1.postDelayed(() -> {
                                String chngPer = type.getChange24hr();
                                if (timePos == 1) {
                                    chngPer = type.getChange1hr();
                                } else if (timePos == 2) {
                                    chngPer = type.getChange7d();
                                }
                                tv_loss_value1.setText(chngPer);
                            }, 100);

                            String url = type.getcLogo();
                            if (url != null && !TextUtils.isEmpty(url)) {
                                url = CURRENCY_URL + url;
                                GlideApp.with(mContext)
                                        .asBitmap()
                                        .load(url)
                                        .override(200, 200)
                                        .error(R.drawable.image_error)
                                        .into(iv_loss1);
                            }

                            ll_loss2.setOnClickListener(v -> startWalletHistory(type));
                        } else if (i == 2) {
                            CurrencyType type = lossList.get(i);
                            ll_loss3.setVisibility(View.VISIBLE);
                            tv_loss2.setText(type.getType());
                            tv_loss_value2.postDelayed(() -> {
                                String chngPer = type.getChange24hr();
                                if (timePos == 1) {
                                    chngPer = type.getChange1hr();
                                } else if (timePos == 2) {
                                    chngPer = type.getChange7d();
                                }
                                tv_loss_value2.setText(chngPer);
                            }, 100);

                            String url = type.getcLogo();
                            if (url != null && !TextUtils.isEmpty(url)) {
                                url = CURRENCY_URL + url;
                                GlideApp.with(mContext)
                                        .asBitmap()
                                        .load(url)
                                        .override(200, 200)
                                        .error(R.drawable.image_error)
                                        .into(iv_loss2);
                            }

                            ll_loss3.setOnClickListener(v -> startWalletHistory(type));
                            break;

                        } else {
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissAppSucessDialog(AppSucessDialog appSucesscdialog) {
        if (appSucesscdialog != null && appSucesscdialog.isShowing()) {
            appSucesscdialog.dismiss();
        }
    }

    /**
     * Replaces any open dialog, so at most one of these dialogs is showing. Both callbacks close
     * the host screen. If mContext is not an Activity, the cast fails and the exception is printed
     * instead.
     */
    private void showErrorDialog(String message) {
        try {
            dismissAppSucessDialog(appSucessDialog);
            appSucessDialog = new AppSucessDialog(mContext, message, new DialogCallback() {
                @Override
                public void onSuccess(String status) {
                    try {
                        dismissAppSucessDialog(appSucessDialog);
                        ((Activity) mContext).finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure() {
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
     * The file passed in is replaced in doInBackground by a path built from the
     * "everusdirectorypath" preference and pathRefName. The download is skipped when that file
     * already exists.
     */
    private class DownloadSImage extends AsyncTask<String, Void, String> {
        private File mFile;
        private String imageURL;
        private Context mContext;

        private DownloadSImage(String imageURL, File file, Context mContext) {
            this.imageURL = imageURL;
            this.mFile = file;
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... sUrl) {
            try {
                String path = Util.getValuePreferences(mContext, "everusdirectorypath");
                // An empty directory preference triggers directory setup, and the preference is
                // read again afterwards. If setup stores nothing, the path starts with "null".
                if (path == null || TextUtils.isEmpty(path)) {
                    Util.setupMellevikDirectory(mContext);
                }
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
        protected void onPostExecute(String result) {
            try {
                // Runs on the main thread. refFile receives the path whether the download
                // succeeded, failed or was skipped.
                refFile = mFile;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private class DownloadShareImage extends AsyncTask<String, Void, String> {
        private File mFile;
        private String imageURL;
        private Context mContext;
        private boolean isDialog;

        private DownloadShareImage(String imageURL, File file, Context mContext, boolean isDialog) {
            this.imageURL = imageURL;
            this.mFile = file;
            this.mContext = mContext;
            this.isDialog = isDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress indicator appears only for the share flow. dismissProgress still runs
            // in onPostExecute either way.
            if (!isDialog) {
                showProgress(getString(R.string.pleasewait));
            }
        }

        @Override
        protected String doInBackground(String... sUrl) {
            try {
                String path = Util.getValuePreferences(mContext, "everusdirectorypath");
                if (path == null || TextUtils.isEmpty(path)) {
                    Util.setupMellevikDirectory(mContext);
                }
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

        /**
         * isDialog chooses what follows the download: true opens the referral dialog, false sends
         * the referral. refFile is set first, so both read the new path.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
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

    /**
     * Same flow as DownloadShareImage, but it uses pathName and stores the result in file, not
     * refFile.
     */
    private class DownloadImage extends AsyncTask<String, Void, String> {
        private File mFile;
        private String imageURL;
        private Context mContext;
        private boolean isDialog;

        private DownloadImage(String imageURL, File file, Context mContext, boolean isDialog) {
            this.imageURL = imageURL;
            this.mFile = file;
            this.mContext = mContext;
            this.isDialog = isDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isDialog) {
                showProgress(getString(R.string.pleasewait));
            }
        }

        @Override
        protected String doInBackground(String... sUrl) {
            try {
                String path = Util.getValuePreferences(mContext, "everusdirectorypath");
                if (path == null || TextUtils.isEmpty(path)) {
                    Util.setupMellevikDirectory(mContext);
                }
                path = Util.getValuePreferences(mContext, "everusdirectorypath");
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
        protected void onPostExecute(String result) {
            try {
                dismissProgress();
                file = mFile;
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

    /**
     * Rows are the sort and filter choices. The tapped row's adapter position picks the action, so
     * the order of stringList must match the branches in the click handler.
     */
    private class FilterTypeAdapter extends RecyclerView.Adapter<FilterTypeAdapter.ViewHolder> {

        private List<String> stringList;
        private Context mContext;

        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView mTextView;
            private LinearLayout ll_rmain;

            public ViewHolder(View itemView) {
                super(itemView);
                mTextView = (TextView) itemView.findViewById(R.id.tv_name);
                mTextView.setTypeface(mRegular);
                ll_rmain = (LinearLayout) itemView.findViewById(R.id.ll_rmain);
            }
        }

        private FilterTypeAdapter(Context context, ArrayList<String> arrayList) {
            mContext = context;
            stringList = arrayList;
        }

        @Override
        public FilterTypeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_rechtype, parent, false);
            return new FilterTypeAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(FilterTypeAdapter.ViewHolder holder, int position) {
            try {
                String str = stringList.get(position);
                if (str != null && !TextUtils.isEmpty(str)) {
                    holder.mTextView.setText(str.trim());
                }

                // The selected choice is matched by text, ignoring case, not by position.
                if (str != null && str.equalsIgnoreCase(fromFilterType)) {
                    holder.mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radiobtn_blue, 0);
                } else {
                    holder.mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_btn_grey, 0);
                }

                holder.ll_rmain.setOnClickListener(v -> {
                    try {
                        // Read at click time, so the position reflects any changes to the list
                        // after binding.
                        int position1 = holder.getAdapterPosition();
                        // Tapping the current choice only closes the dialog and keeps the existing
                        // order.
                        if (str != null && str.equalsIgnoreCase(fromFilterType)) {
                            dismissFilterDialog();
                            return;
                        }
                        // isRank is cleared for every choice and set again only for the rank sort
                        // at position 4.
                        isRank = false;
                        filterPos = position1;
                        fromFilterType = str;
                        dismissFilterDialog();
                        if (position1 == 0) {
                            // Positions 0 to 4 sort sortCurrencies in place, so the new order
                            // stays for later use of that list.
                            Collections.sort(sortCurrencies, nameAscComparator);
                        } else if (position1 == 1) {
                            Collections.sort(sortCurrencies, cryptoAscComparator);
                        } else if (position1 == 2) {
                            Collections.sort(sortCurrencies, fiatAscComparator);
                        } else if (position1 == 3) {
                            Collections.sort(sortCurrencies, marketValueAscComparator);
                        } else if (position1 == 4) {
                            isRank = true;
                            Collections.sort(sortCurrencies, rankAscComparator);
                        } else if (position1 == 5) {
                            // Positions 5 and 6 show the precomputed gain or loss list for the
                            // current time window, leaving sortCurrencies untouched. The early
                            // return stops the sorted list from replacing it.
                            if (timePos == 1) {
                                updateAdapter(gain1hrList);
                            } else if (timePos == 2) {
                                updateAdapter(gain7dList);
                            } else {
                                updateAdapter(gain24hrList);
                            }
                            return;
                        } else if (position1 == 6) {
                            if (timePos == 1) {
                                updateAdapter(loss1hrList);
                            } else if (timePos == 2) {
                                updateAdapter(loss7dList);
                            } else {
                                updateAdapter(loss24hrList);
                            }
                            return;
                        }
                        // Positions above 6 skip sorting and show sortCurrencies in its current
                        // order.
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
            // stringList must not be null, or counting rows throws.
            return stringList.size();
        }
    }
}
