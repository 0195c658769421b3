package com.mellevik.org.fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.ArrayList;
import java.util.List;

public class MyWalletFragment extends Fragment implements View.OnClickListener, ExtrasKey, SwipeRefreshLayout.OnRefreshListener {
    private Context mContext;
    private Typeface mRegular, msemibold;
    private List<CurrencyType> totalCurrencies ;

    private class  HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_fav, tv_fav_notfound;
        private HeaderViewHolder(View view) {
            super(view);
            tv_fav = (TextView) view.findViewById(R.id.tv_fav);
            tv_fav.setTypeface(msemibold);
            tv_fav_notfound = (TextView) view.findViewById(R.id.tv_fav_notfound);
            tv_fav_notfound.setTypeface(mRegular);
        }
    }

    private class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar pBar;
        private ProgressViewHolder(View view) {
            super(view);
            pBar = (ProgressBar) view.findViewById(R.id.pBar);
        }
    }

     /**
      * Rows come from currencyList, where a null entry is the progress row and entries with
      * isHeader() set are section headers.
      */
     private class CurrencyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int VIEW_HEADER = 2,VIEW_ITEM = 1, VIEW_PROG = 0;
        private List<CurrencyType> currencyList;
        private Context mContext;
        private int size,mForTotal;
        private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();
        private String walletCurrency, walletDesc, walletCurencyValue, fiatCurrencySymbol;
         private boolean isMoreLoading = true;

        public CurrencyAdapter(Context mContext ,int mForTotal) {
            // Failures here are only logged, so any preference field may remain null afterwards.
            try {
                this.mContext =mContext;
                this.currencyList = new ArrayList<>();
                this.mForTotal = mForTotal;
                Util.setLocale(mContext);
                walletDesc = Util.getValuePreferences(mContext, "cashWalletDesc");
                walletCurrency = Util.getValuePreferences(mContext, "cashWalletCurrency");
                walletCurencyValue = Util.getValuePreferences(mContext, "cashWalletCurrencyValue");
                // Drops every comma so the amount reads as one number, e.g. "1,250.50" becomes
                // "1250.50".
                if(walletCurencyValue !=  null && !TextUtils.isEmpty(walletCurencyValue) && walletCurencyValue.contains(","))
                 walletCurencyValue = walletCurencyValue.replaceAll(",","");
                if (walletCurrency != null && !TextUtils.isEmpty(walletCurrency)) {
                    // Prefixes the stored code with CURRENCY_URL; a null or empty code stays as it
                    // is.
                    walletCurrency = ExtrasKey.CURRENCY_URL + walletCurrency;
                }
                fiatCurrencySymbol = Util.getValuePreferences(mContext, "userFiatCurrencySymbol");
                viewBinderHelper.setOpenOnlyOne(true);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType){
                case VIEW_HEADER:
                    View v1 = LayoutInflater.from(mContext).inflate(R.layout.view_textview, parent, false);
                    return new HeaderViewHolder(v1);
                case VIEW_ITEM:
                    View v = LayoutInflater.from(mContext).inflate(R.layout.view_wallets, parent, false);
                    return new CurrencyHolder(v);
            }
            // Any view type other than header or item, including VIEW_PROG, inflates the progress
            // row.
            return new ProgressViewHolder(
                    LayoutInflater.from(mContext).inflate(R.layout.item_progress, parent, false));
        }

        @Override
        public long getItemId(int position) {
            try{
                CurrencyType currencyType =currencyList.get(position);
                if(currencyType!=null)return currencyType.getRowId();
            }catch (Exception e){
                e.printStackTrace();
            }
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // An empty list shows a single progress row.
            if(currencyList==null || currencyList.isEmpty())
                return VIEW_PROG;
            else {
                CurrencyType imageItem = currencyList.get(position);
                if(imageItem != null) {
                    if(imageItem.isHeader())
                        return VIEW_HEADER;
                    else return VIEW_ITEM;
                }
            }
            // Reached only for a null entry, the loading placeholder.
            return VIEW_PROG;
        }

         /**
          * Removes the first null placeholder; this does nothing when there is none.
          */
         public void dismissLoading() {
            try {
                if (currencyList != null && !currencyList.isEmpty() && currencyList.contains(null)) {
                    int position = currencyList.indexOf(null);
                    size = currencyList.size();
                    currencyList.remove(position);
                    notifyItemRemoved(position);
                    size--;
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }

         public void deleteItem(CurrencyType currencyType, int position) {
            try {
                currencyList.remove(currencyType);
                size = currencyList.size();
                if (currencyList == null) {
                    currencyList = new ArrayList<>();
                }
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, size);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Replaces the whole list and redraws every row.
         */
        public void addAll(final List<CurrencyType> mcList) {
            try {
                currencyList.clear();
                currencyList.addAll(mcList);
                size = currencyList.size();
                notifyDataSetChanged();
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Which entries count as already present depends on CurrencyType.equals; the matched ones
         * move to the end in the order of mcList.
         */
        public void addItemMore(final List<CurrencyType> mcList) {
            try {
                int pos = currencyList.size();
                // Replace entries already present, then append the new ones
                currencyList.removeAll(mcList);
                currencyList.addAll(mcList);
                size = currencyList.size();
                notifyItemRangeChanged(pos, size);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Appends without removing duplicates and notifies only the inserted range.
         */
        public void addMore(final List<CurrencyType> mcList) {
            try {
                int pos = currencyList.size();
                currencyList.addAll(mcList);
                size = currencyList.size();
                notifyItemRangeInserted(pos, mcList.size());
            }catch(Exception e){
                e.printStackTrace();
            }
        }


        public void addItem(CurrencyType chatModel, int pos) {
            try {
                size = currencyList.size() +1;
                currencyList.add(chatModel);
                notifyItemInserted(pos);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Appends to both currencyList and totalCurrencies at the same index. totalCurrencies must
         * be non-null and hold at least pos entries; otherwise the exception is only logged and
         * currencyList keeps the new row.
         */
        public void addItem(CurrencyType chatModel) {
            try {
                int pos = currencyList.size();
                size = pos+1;
                currencyList.add(pos,chatModel);
                notifyItemInserted(pos);
                totalCurrencies.add(pos,chatModel);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        public void updateItem(CurrencyType chatModel, int position) {
            try {
                // size is the count kept by the add and remove methods, so positions at or past it
                // are ignored rather than throwing.
                if (position < size){
                 currencyList.set(position, chatModel);
                notifyItemChanged(position,chatModel);}
            }catch(Exception e){
                e.printStackTrace();
            }
        }

         /**
          * isMoreLoading lets only one progress placeholder in per load; setMore(true) must be
          * called before another can be added.
          */
         public void showLoading() {
            if (isMoreLoading && currencyList != null) {
                isMoreLoading = false;
                // A null entry stands for the progress row
                currencyList.add(null);
                notifyItemInserted(currencyList.size());
                loadMoreItems();
            }
        }

        public void setMore(boolean isMoreLoading) {
            this.isMoreLoading = isMoreLoading;
        }
    }
}
