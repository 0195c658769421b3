/*
 * Shows a paged, searchable list of address book entries for one wallet and hands the tapped entry
 * back to the caller. onCreate reads an optional currency type, and init wires the views and
 * requests page zero. Each server page is parsed into addresBooks, mirrored into the local
 * database and pushed into the adapter by displayAddressBook. Binding the last row of a paging
 * adapter appends a null loading row and requests the next page, so pageNo, isCompleted,
 * addresBooks and adapter are shared by the loader, the adapter and the search watcher. Expired
 * node sessions are renewed through getNodeAPIAuth and retried, while a rejected login token leads
 * to the login screen.
 */
package com.mellevik.org.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.mellevik.org.MellevikApplication;
import com.mellevik.org.LoginActivity;
import com.mellevik.org.R;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.dialog.AlertDialogCallback;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.dialog.TokenExpireDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.fragment.RequestActivity;
import com.mellevik.org.fragment.SaveAddressBookActivity;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.model.AddresBook;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.model.Transaction;
import com.mellevik.org.notifications.NotificationActivity;
import com.mellevik.org.qrcodescanner.ScannerActivity;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lets the user pick an address book entry and returns it as the activity result.
 */
public class SelectAddressBookActivity extends AppCompatActivity implements View.OnClickListener, ExtrasKey {

    private Context mContext;
    private TransparentProgressDialog transparentProgressDialog;
    private TokenExpireDialog tokenExpireDialog;
    private EditText et_search_currency;
    private MellevikDbHelper dbHelper;
    /**
     * Wallet id sent with every history request. init replaces this default with the passed
     * currency type's wallet id, and displayAddress treats the literal "all" as matching an entry
     * of any wallet.
     */
    private String walletId = "16";
    /**
     * ERC20 flag of the current wallet, 0 until a currency type supplies one. displayAddress
     * treats the value 1 as allowing entries whose own flag is 0, whatever their wallet.
     */
    private int isERC20;
    /**
     * Most recent alert built by showDeleteAlert or showWalletBlocked; the dismiss helper and
     * onDestroy close it through this field.
     */
    private AlertDialogCallback alertDialogCallback;
    /**
     * Current adapter on the list. It is null until the first non-empty page and again after a
     * reset to page 0, and the search watcher replaces it on each edit.
     */
    private AddressBookAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Empty-state view, shown instead of the list when no entries are loaded or the last one is
     * deleted.
     */
    private LinearLayout ll_empty;
    /**
     * Optional wallet description from the launching intent; when null, the default walletId and
     * an isERC20 of 0 are used.
     */
    private CurrencyType currencyType;
    /**
     * Shows the server's Result text after a delete request.
     */
    private AppAlertDialog appAlertDialog;

    /**
     * Page number sent as "page" on the next history request. It starts at 0, grows by one only
     * after a page that returned at least one entry, and is reset to 0 by onActivityResult, which
     * makes getAddressBookHistory start a fresh list.
     */
    private int pageNo;
    /**
     * Set once the server answers that no address was found. After that getAddressBookHistory only
     * removes the loading row instead of sending a request, until onActivityResult clears it.
     */
    private boolean isCompleted;
    /**
     * Every entry loaded so far, across all pages and unfiltered. The search watcher filters from
     * this list, and each new page is appended to it before the whole list is passed to the
     * adapter.
     */
    private List<AddresBook> addresBooks;
    private Dialog dialog;
    private Typeface msemibold;
    private Typeface mRegular;

    /**
     * getExtras must run before init, because init reads currencyType to pick the wallet id and
     * title before the first request. Any exception during setup is only printed, which leaves the
     * screen partly set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.address_book_fragment);
            mContext = this;
            getExtras();
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        try {
            // The flag is reset here and overwritten below only when a currency type was supplied.
            isERC20 = 0;
            // Starting with an empty list lets the watcher and displayAddress work before the
            // first page arrives.
            addresBooks = new ArrayList<>();
            dbHelper = MellevikApplication.getDBInstance();
            appAlertDialog = new AppAlertDialog(mContext);
            msemibold = Util.getSemiBold(mContext);
            mRegular = Util.getRegular(mContext);

            TextView tv_title = findViewById(R.id.tv_title);
            tv_title.setText(Util.getStringResourceByName(mContext, R.string.evradressbook));
            tv_title.setTypeface(msemibold);
            LinearLayout ll_notification = findViewById(R.id.ll_notification);
            // The notification entry is hidden but keeps its click listener.
            ll_notification.setVisibility(View.GONE);
            ll_notification.setOnClickListener(this);
            TextView notificationsbadge = findViewById(R.id.notificationsbadge);
            notificationsbadge.setVisibility(View.GONE);

            TextView tv_username = findViewById(R.id.tv_username);
            tv_username.setTypeface(mRegular, Typeface.BOLD);
            ImageView iv_profilepic = findViewById(R.id.iv_profilepic);
            iv_profilepic.setOnClickListener(this);

            TextView tv_evr = findViewById(R.id.tv_evr);
            tv_evr.setTypeface(mRegular, Typeface.BOLD);

            TextView tv_buyproduct = findViewById(R.id.tv_buyproduct);
            tv_buyproduct.setTypeface(mRegular);
            TextView tv_account = findViewById(R.id.tv_account);
            tv_account.setTypeface(mRegular);
            TextView tv_transactions = findViewById(R.id.tv_transactions);
            tv_transactions.setTypeface(mRegular);
            TextView tv_notrnstions = findViewById(R.id.tv_notrnstions);
            tv_notrnstions.setTypeface(mRegular);

            TextView tv_usd = findViewById(R.id.tv_usd);
            tv_usd.setTypeface(mRegular);
            TextView tv_blocked_amount = findViewById(R.id.tv_blocked_amount);
            tv_blocked_amount.setTypeface(mRegular, Typeface.BOLD);
            TextView tv_unread_count1 = findViewById(R.id.tv_unread_count1);
            tv_unread_count1.setTypeface(mRegular);
            TextView tv_add_adrss = findViewById(R.id.tv_add_adrss);
            tv_add_adrss.setTypeface(mRegular);

            findViewById(R.id.fab).setOnClickListener(this);

            findViewById(R.id.ll_paybills).setOnClickListener(this);
            findViewById(R.id.ll_myaccount).setOnClickListener(this);
            findViewById(R.id.ll_qrcode).setVisibility(View.GONE);
            et_search_currency = findViewById(R.id.et_search_currency);
            et_search_currency.setTypeface(mRegular);
            // Filtering runs on every edit through watcher, which rebuilds the adapter from
            // addresBooks.
            et_search_currency.addTextChangedListener(watcher);

            findViewById(R.id.ll_filter).setVisibility(View.GONE);

            // The wallet's name is put before the address book text, so a currency named "Gold"
            // gives "Gold " followed by that string.
            if (currencyType != null) {
                walletId = currencyType.getWalletId();
                isERC20 = currencyType.getIsERC20();
                tv_title.setText(currencyType.getName() + " " + Util.getStringResourceByName(mContext, R.string.adressbook));
            }

            findViewById(R.id.iv_logo).setVisibility(View.GONE);
            LinearLayout ll_home = findViewById(R.id.ll_home);
            ll_home.setVisibility(View.VISIBLE);
            ll_home.setOnClickListener(this);

            recyclerView = findViewById(R.id.rv_address);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(mLayoutManager);

            TextView tv_add = findViewById(R.id.tv_add);
            tv_add.setOnClickListener(this);
            ll_empty = findViewById(R.id.ll_empty);

            // Page 0 is requested with a blocking progress dialog; later pages use the in-list
            // loading row instead.
            getAddressBookHistory(walletId, true);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A missing bundle or key leaves currencyType null, so init falls back to the default wallet
     * id.
     */
    private void getExtras() {
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null && bundle.containsKey("currencyType")) {
                currencyType = bundle.getParcelable("currencyType");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Screens that add an entry are started with request code 11, so onActivityResult can reload
     * the list from page 0 when they finish with RESULT_OK.
     */
    @Override
    public void onClick(View v) {
        try {
            Intent intent;
            switch (v.getId()) {
                case R.id.fab:
                    intent = new Intent(mContext, SaveAddressBookActivity.class);
                    if (currencyType != null) {
                        // Wallet id, type, name and flag are passed so the add screen is tied to
                        // the wallet being shown. Without a currency type only the id and the flag
                        // are known.
                        intent.putExtra("walletId", walletId);
                        intent.putExtra("walletType", currencyType.getType());
                        intent.putExtra("walletName", currencyType.getName());
                        intent.putExtra("isERC20", currencyType.getIsERC20());
                    } else {
                        intent.putExtra("walletId", walletId);
                        intent.putExtra("isERC20", isERC20);
                    }
                    startActivityForResult(intent, 11);
                    break;

                case R.id.ll_qrcode:
                    startActivityForResult(new Intent(mContext, ScannerActivity.class), 111);
                    break;

                case R.id.tv_add:
                    // Unlike the fab, this start passes no wallet extras. It still triggers a
                    // reload on RESULT_OK through request code 11.
                    startActivityForResult(new Intent(mContext, SaveAddressBookActivity.class), 11);
                    break;

                case R.id.ll_notification:
                    startActivity(new Intent(mContext, NotificationActivity.class));
                    break;

                // Closing slides the screen out to the right, with no enter animation for the
                // screen beneath.
                case R.id.ll_home:
                    ((Activity) mContext).finish();
                    ((Activity) mContext).overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
                    break;

                case R.id.ll_myaccount:
                    intent = new Intent(mContext, RequestActivity.class);
                    startActivity(intent);
                    break;

                case R.id.ll_paybills:
                    startSendActivity(null, null);
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startSendActivity(Transaction transaction, CurrencyType currencyType) {
    }

    /**
     * Rebuilds the list on each text change. A non-empty trimmed query keeps only entries whose
     * name contains it, compared in lower case with the English locale, so "al" and " AL " both
     * match "Sally". An empty query or an empty addresBooks shows every loaded entry. Each branch
     * makes a new adapter with paging off, so a filtered list never requests more pages, and the
     * adapter field then points at this adapter for later page results.
     */
    TextWatcher watcher =  new TextWatcher()
    {
        public void afterTextChanged(Editable s)
        {
            try {
                List<AddresBook> addresses = new ArrayList<>();
                if (et_search_currency != null && addresBooks != null && !addresBooks.isEmpty()) {
                    // The length test is on the trimmed text, so a query of only spaces counts as
                    // empty.
                    if (et_search_currency.getText().toString().trim().length() > 0) {

                        int count = addresBooks.size();
                        AddresBook currencyType;
                        for (int i = 0; i < count; i++) {
                            currencyType = addresBooks.get(i);
                            if (currencyType != null) {
                                String walletName = currencyType.getName();
                                if (walletName.toLowerCase(Locale.ENGLISH).contains(et_search_currency.getText().toString().toLowerCase(Locale.ENGLISH).trim())) {
                                    addresses.add(addresBooks.get(i));
                                }
                            }
                        }

                        adapter = new AddressBookAdapter(mContext, false);
                        recyclerView.setAdapter(adapter);
                        adapter.addAll(addresses);
                        // Returning here skips the code below, which would replace the filtered
                        // rows with the full list.
                        return;
                    }
                    adapter = new AddressBookAdapter(mContext, false);
                    recyclerView.setAdapter(adapter);
                    adapter.addAll(addresBooks);
                    return;
                }
                adapter = new AddressBookAdapter(mContext, false);
                recyclerView.setAdapter(adapter);
                adapter.addAll(addresBooks);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }
    };

    /**
     * Holds its own copy of the rows, where a null element stands for the loading row shown at the
     * bottom while a page request is pending. size mirrors the list length at the last structural
     * change and decides which position counts as the last row for paging.
     */
    public class AddressBookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private final int VIEW_ITEM = 1;
        private final int VIEW_PROG = 0;
        private List<AddresBook> addresBookList;
        private int size;
        /**
         * True only for the adapter built from server results in displayAddressBook; it turns on
         * next-page loading when the last row is bound.
         */
        private boolean isFromService;

        private int pos = -1;

        /**
         * Starts with an empty list and only logs the activity's list size; rows arrive later
         * through addAll or addItemMore.
         */
        public AddressBookAdapter(Context context, boolean isFromService) {
            this.context = context;
            this.isFromService = isFromService;
            addresBookList = new ArrayList<>();
            Util.showLog("address ad count " + addresBooks.size());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            RecyclerView.ViewHolder holder;
            // getItemViewType maps a real entry to VIEW_ITEM and the null placeholder to
            // VIEW_PROG, so every other type gets the progress layout.
            if (viewType == VIEW_ITEM) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_save_address, parent, false);
                holder = new AddressHolder(view);
            } else {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_progress, parent, false);
                holder = new ProgressViewHolder(v);
            }
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            // A null element is the loading placeholder appended in onBindViewHolder, so it is
            // drawn with the progress layout.
            return addresBookList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
        }

        /**
         * Removal matches by equals, but the animation uses the entry's stored position, which
         * showDeleteAlert sets just before deleting. size is refreshed afterwards so paging still
         * sees the right last row.
         */
        public void deleteAddressBook(AddresBook addresBook) {
            try {
                if (addresBookList != null && addresBookList.contains(addresBook)) {
                    addresBookList.remove(addresBook);
                    notifyItemRemoved(addresBook.getPosition());
                    size = addresBookList.size();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Replaces a row only when an equal entry is already held, writing it at the given
         * position and passing the entry as a change payload.
         */
        public void updateAddressBook(AddresBook addresBook, int position) {
            try {
                if (addresBookList != null && addresBookList.contains(addresBook)) {
                    addresBookList.set(position, addresBook);
                    notifyItemChanged(position, addresBook);
                    size = addresBookList.size();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The placeholder is always appended last, so when any null is present the last element is
         * removed. With [a, b, null] the list shrinks to [a, b], and notifyItemRemoved(2) targets
         * the old placeholder index, which equals the new size.
         */
        public void dismissLoading() {
            try {
                if (addresBookList != null && !addresBookList.isEmpty() && addresBookList.contains(null)) {
                    addresBookList.remove(addresBookList.size() - 1);
                    notifyItemRemoved(addresBookList.size());
                    size = addresBookList.size();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Replaces all rows with the given list and redraws everything; an empty list leaves the
         * adapter empty.
         */
        public void addAll(List<AddresBook> addresBookList) {
            try {
                this.addresBookList.clear();
                this.addresBookList.addAll(addresBookList);
                size = this.addresBookList.size();
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * removeAll drops every held row equal to an incoming one before appending, so rows are
         * not duplicated. Callers pass the whole accumulated list, so holding [A, B] and receiving
         * [A, B, C] gives [A, B, C]. Held rows absent from the incoming list stay at the front.
         */
        public void addItemMore(List<AddresBook> addresBookList) {
            try {
                this.addresBookList.removeAll(addresBookList);
                this.addresBookList.addAll(addresBookList);
                this.size = this.addresBookList.size();
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            try {
                // reaching the last item shows a loading row and requests the next page
                if (isFromService) {
                    // size is not raised when the placeholder is appended, so the placeholder sits
                    // at index size and binding it does not count as the last row. A list with a
                    // single entry never pages, because size must exceed 1.
                    if (size > 1 && position == size - 1) {
                        // The change is posted to run after the current bind, because RecyclerView
                        // rejects adapter notifications made while it is laying out rows.
                        new Handler().post(() -> {
                            try {
                                // A loading row already present means a page request is still
                                // pending, so no second request is started for the same page.
                                if (addresBookList.contains(null)) {
                                    return;
                                }
                                dismissLoading();
                                addresBookList.add(null);
                                notifyItemInserted(addresBookList.size() - 1);
                                // Uses the activity's walletId and no progress dialog, since the
                                // placeholder row already shows that a load is running.
                                getAddressBookHistory(walletId, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (holder instanceof AddressHolder) {
                    final AddressHolder holder1 = (AddressHolder) holder;
                    // Copy controls are hidden in every row because this screen only picks an
                    // entry.
                    holder1.iv_copy.setVisibility(View.GONE);
                    holder1.tv_evr_copy.setVisibility(View.GONE);
                    final AddresBook addresBook = addresBookList.get(position);
                    if (addresBook != null) {
                        String walletAddress = addresBook.getEvrAddress();
                        String name = addresBook.getName();


                        // An empty name or address clears the field, so a recycled row shows
                        // nothing from its previous entry.
                        if (walletAddress != null && !TextUtils.isEmpty(walletAddress)) {
                            holder1.tv_evr_address.setText(walletAddress);
                        } else {
                            holder1.tv_evr_address.setText("");
                        }

                        if (name != null && !TextUtils.isEmpty(name)) {
                            holder1.tv_username.setText(name);
                        } else {
                            holder1.tv_username.setText("");
                        }

                        // Tapping anywhere on the row puts the entry in the "addressBook" extra
                        // with RESULT_OK and closes the screen, which ends the selection.
                        holder1.ll_main.setOnClickListener(view -> {
                            try {
                                Intent intent = new Intent();
                                intent.putExtra("addressBook", addresBook);
                                setResult(RESULT_OK,intent);
                                finish();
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
            return addresBookList == null ? 0 : addresBookList.size();
        }

        /**
         * Looks up each row view once and applies the screen's typefaces, so binding only sets
         * text and listeners.
         */
        private class AddressHolder extends RecyclerView.ViewHolder {
            private ImageView iv_copy;
            private LinearLayout ll_main;
            private TextView tv_username, tv_evr_address, tv_evr_copy;
            private View view_line;

            private AddressHolder(View itemView) {
                super(itemView);
                this.tv_username = itemView.findViewById(R.id.tv_username);
                this.tv_username.setTypeface(msemibold);
                this.tv_evr_address = itemView.findViewById(R.id.tv_evr_address);
                this.tv_evr_address.setTypeface(mRegular);
                this.tv_evr_copy = itemView.findViewById(R.id.tv_evr_copy);
                this.tv_evr_copy.setTypeface(mRegular);
                this.iv_copy = itemView.findViewById(R.id.iv_copy);
                this.ll_main = itemView.findViewById(R.id.ll_main);
                view_line = itemView.findViewById(R.id.view_line);
            }
        }
    }

    /**
     * Only a finished add screen (request code 11 with RESULT_OK) triggers a reload. Resetting
     * pageNo to 0 makes getAddressBookHistory drop the list and adapter, and clearing isCompleted
     * lets paging run again. No progress dialog is shown for this reload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11 && resultCode == RESULT_OK) {
            try {
                pageNo = 0;
                isCompleted = false;
                getAddressBookHistory(walletId, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Merges one entry from the "addresBook" extra into the list. An entry is accepted when the
     * shown wallet has isERC20 of 1 and the entry's own flag is 0, when its wallet id equals
     * walletId ignoring case, or when walletId is "all". With walletId "5" and isERC20 0, an entry
     * of wallet "5" is accepted and one of wallet "9" is ignored. Entries already held, found by
     * equals, are replaced in place; new ones go to the front.
     */
    private void displayAddress(Intent data) {
        try {
            AddresBook addresBook = data.getParcelableExtra("addresBook");
            if (addresBook != null) {
                if (addresBooks.contains(addresBook)) {
                    // The index comes from addresBooks, so it names the matching adapter row only
                    // while the adapter shows the full, unfiltered list.
                    int index = addresBooks.indexOf(addresBook);
                    if (isERC20 == 1) {
                        if (addresBook.getIsERC20() == 0) {
                            addresBooks.set(index, addresBook);
                            adapter.updateAddressBook(addresBook, index);
                        } else if (walletId.equalsIgnoreCase(addresBook.getWalletId()) || walletId.equalsIgnoreCase("all")) {
                            addresBooks.set(index, addresBook);
                            adapter.updateAddressBook(addresBook, index);
                        }
                    } else if (walletId.equalsIgnoreCase(addresBook.getWalletId()) || walletId.equalsIgnoreCase("all")) {
                        addresBooks.set(index, addresBook);
                        adapter.updateAddressBook(addresBook, index);
                    }
                } else {
                    if (isERC20 == 1) {
                        if (addresBook.getIsERC20() == 0) {
                            // Inserting at index 0 and passing the whole list to addItemMore puts
                            // the new entry first in the adapter. The list view is revealed in
                            // case it was showing the empty state; without an adapter only
                            // addresBooks changes.
                            addresBooks.add(0, addresBook);
                            recyclerView.setVisibility(View.VISIBLE);
                            ll_empty.setVisibility(View.GONE);
                            if (adapter != null) {
                                adapter.addItemMore(addresBooks);
                            }
                        } else if (walletId.equalsIgnoreCase(addresBook.getWalletId()) || walletId.equalsIgnoreCase("all")) {
                            addresBooks.add(0, addresBook);
                            recyclerView.setVisibility(View.VISIBLE);
                            ll_empty.setVisibility(View.GONE);
                            if (adapter != null) {
                                adapter.addItemMore(addresBooks);
                            }
                        }
                    } else if (walletId.equalsIgnoreCase(addresBook.getWalletId()) || walletId.equalsIgnoreCase("all")) {
                        addresBooks.add(0, addresBook);
                        recyclerView.setVisibility(View.VISIBLE);
                        ll_empty.setVisibility(View.GONE);
                        if (adapter != null) {
                            adapter.addItemMore(addresBooks);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holder for the loading row; it keeps the progress bar reference, but binding leaves it
     * untouched.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar pBar;

        public ProgressViewHolder(View v) {
            super(v);
            pBar = v.findViewById(R.id.pBar);
        }
    }

    /**
     * Receives the whole accumulated list, not only the newest page. With an adapter it removes
     * the loading row and merges through addItemMore. Without one, on the first page or after a
     * reset to page 0, it builds a paging adapter and reveals the list. An empty list hides the
     * list and shows the empty view; an empty later page still shows the rows already loaded,
     * because addresBooks keeps earlier pages.
     */
    private void displayAddressBook(String walletId, List<AddresBook> transactions) {
        try {
            if (transactions != null && !transactions.isEmpty()) {
                if (adapter != null) {
                    adapter.dismissLoading();
                    adapter.addItemMore(transactions);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    ll_empty.setVisibility(View.GONE);
                    adapter = new AddressBookAdapter(mContext, true);
                    recyclerView.setAdapter(adapter);
                    adapter.addAll(transactions);
                }
            } else {
                recyclerView.setVisibility(View.GONE);
                ll_empty.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every dialog this screen may own is closed, so none outlives the destroyed activity's
     * window.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            dismissTokenExpireDialog();
            dismissDialog(alertDialogCallback);
            dismissDialog();
            dismissProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter shadows the field of the same name. Callers pass the field, so this closes the
     * current alert if it is on screen.
     */
    private void dismissDialog(AlertDialogCallback alertDialogCallback) {
        if (alertDialogCallback != null && alertDialogCallback.isShowing()) {
            alertDialogCallback.dismiss();
        }
    }

    /**
     * The message names the entry by its name, or by its address when the name is empty.
     * Confirming records the row position on the entry, which the adapter needs for its removal
     * animation, and then starts the delete; cancelling only closes the dialog.
     */
    private void showDeleteAlert(AddresBook addresBook, int position) {
        try {
            String walletAddress;
            String name = addresBook.getName();
            if (name == null || TextUtils.isEmpty(name)) {
                walletAddress = addresBook.getEvrAddress();
            } else {
                walletAddress = name;
            }
            String desc = String.format(getString(R.string.deletemesg), walletAddress);
            alertDialogCallback = new AlertDialogCallback(mContext, null, desc, null, getString(R.string.cancel_dialog), getString(R.string.yes), false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onSuccess(String otpText) {
                    try {
                        dismissDialog(alertDialogCallback);
                        addresBook.setPosition(position);
                        deleteAddressBook(addresBook);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure() {
                    dismissDialog(alertDialogCallback);
                }
            });
            alertDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the reference after dismissal turns a second call into a no-op.
     */
    private void dismissDialog() {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renews the node session key and resumes the interrupted work. A "Success" status stores the
     * returned key under "nodeApiAuth", which later requests send as sessionId. It then retries
     * the delete when an entry is given, or else reloads the history with the original progress
     * setting; any other status ends silently. On failure the progress dialog is closed, and a
     * JSON body whose "error" or, failing that, "message" equals "Unauthenticated." opens the
     * token-expiry dialog.
     */
    private void getNodeAPIAuth(final AddresBook addresBook, final String walletId, final boolean isShowProgress, final boolean isGetBalance) {
        try {
            final String userId = Util.getValuePreferences(mContext, "userId");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");
            Map<String, String> params = new HashMap<>();
            // This request sends only the user id and app name as parameters; the login token
            // travels in the Authorization header as the token type, a space, then the token.
            params.put("user_id", userId);
            params.put("app_name", "MELLEVIK");
            Map<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokenType + " " + token);
            Util.showLog("rNodeApi req " + params.toString());
            new CallRequest(mContext, "requestForNodeApiAuth", headers, params, null, new NetworkCallback() {
                @Override
                public void showProgress() {

                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        Util.showLog("rNodeApi suce " + jsonObject.optString("status"));
                        if (jsonObject.length() > 0) {
                            String status = jsonObject.getString("status");
                            if (status != null && status.equalsIgnoreCase("Success")) {
                                String node_key = jsonObject.getString("nodeApiAuth");
                                Util.saveValueInPrefrences(mContext, "nodeApiAuth", node_key);
                                if (addresBook != null) {
                                    deleteAddressBook(addresBook);
                                } else {
                                    getAddressBookHistory(walletId, isShowProgress);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        dismissProgress();
                        Util.showLog("rNodeApi eror " + error.toString());
                        if (error.networkResponse != null) {
                            if (error.networkResponse.data != null) {
                                // Wrapping the body in a VolleyError only turns the bytes into a
                                // string message. A body that is not JSON makes the JSONObject
                                // constructor throw, and the catch absorbs it.
                                VolleyError error1 = new VolleyError(new String(error.networkResponse.data));
                                if (error1.getMessage() != null) {
                                    JSONObject jsonObject = new JSONObject(error1.getMessage());
                                    if (jsonObject.length() > 0) {
                                        Util.showLog("eror " + jsonObject.toString());
                                        if (jsonObject.has("error")) {
                                            String status = jsonObject.getString("error");
                                            if (status != null && !TextUtils.isEmpty(status)) {
                                                if (status.equalsIgnoreCase("Unauthenticated.")) {
                                                    showTokenExpireDialog();
                                                }
                                            }
                                        } else if (jsonObject.has("message")) {
                                            String message = jsonObject.getString("message");
                                            if (message != null && !TextUtils.isEmpty(message)) {
                                                if (message.equalsIgnoreCase("Unauthenticated.")) {
                                                    showTokenExpireDialog();
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any open expiry dialog is closed first, so at most one is tracked. Confirming clears the
     * profile flag, sets verify_email to "twofa", reapplies the language and opens the login
     * screen on a cleared task, so no earlier screen remains behind it.
     */
    private void showTokenExpireDialog() {
        dismissTokenExpireDialog();
        tokenExpireDialog = new TokenExpireDialog(mContext, "", new DialogCallback() {
            @Override
            public void onSuccess(String otpText) {
                Util.saveBooleanValueInPrefrences(mContext, "isProfile", false);
                Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
                Util.setLang(mContext);
                final Intent intent = new Intent(mContext, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                ((Activity) mContext).finish();
            }

            @Override
            public void onFailure() {

            }
        });
        tokenExpireDialog.show();
    }

    /**
     * Does nothing when no dialog was created; otherwise it dismisses the dialog if visible and
     * drops the reference.
     */
    private void dismissTokenExpireDialog() {
        if (tokenExpireDialog != null) {
            if (tokenExpireDialog.isShowing()) {
                tokenExpireDialog.dismiss();
            }
            tokenExpireDialog = null;
        }
    }

    /**
     * Replaces any existing progress dialog, so repeated calls never stack dialogs and
     * dismissProgress always closes the one on screen.
     */
    private void showProgress(String msg) {
        try {
            dismissProgress();
            transparentProgressDialog = new TransparentProgressDialog(mContext, msg, true);
            transparentProgressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dropping the reference makes repeated calls harmless, which matters because several
     * callbacks dismiss on both their success and failure paths.
     */
    private void dismissProgress() {
        try {
            if (transparentProgressDialog != null) {
                if (transparentProgressDialog.isShowing()) {
                    transparentProgressDialog.dismiss();
                }
                transparentProgressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the next page of entries for a wallet. It does nothing for an empty wallet id, and
     * once isCompleted is set it only removes the loading row. Page 0 discards the current list
     * and adapter so that displayAddressBook starts fresh. Server answers are routed by their
     * text: session problems renew the node key through getNodeAPIAuth and retry,
     * "Unauthenticated." leads to the login dialog, and an answer saying no address was found
     * marks the list complete.
     */
    private void getAddressBookHistory(final String walletId, final boolean isShowProgress) {
        try {

            if (walletId != null && !TextUtils.isEmpty(walletId)) {
                if (isCompleted) {
                    if (adapter!=null) {
                        adapter.dismissLoading();
                    }
                    return;
                }
                if (isShowProgress) {
                    showProgress(Util.getStringResourceByName(mContext, R.string.pleasewait));
                }
                String userId = Util.getValuePreferences(mContext, "userId");
                String token = Util.getValuePreferences(mContext, "token");
                String tokenType = Util.getValuePreferences(mContext, "tokenType");
                // The node session key stored by getNodeAPIAuth; it is sent as sessionId and kept
                // out of the logged copy of the parameters.
                String nodeApiAuth = Util.getValuePreferences(mContext, "nodeApiAuth");

                if (pageNo == 0) {
                    addresBooks = new ArrayList<>();
                    adapter = null;
                }

                Map<String, String> params = new HashMap<>();
                params.put("app_name", "MELLEVIK");
                params.put("uUid", userId);
                params.put("sessionId", nodeApiAuth);
                params.put("platform", "1");
                params.put("wallet_id", walletId);
                // Page numbers are sent as decimal text, so the first request carries "0".
                params.put("page", pageNo + "");
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", tokenType + " " + token);
                // A copy without sessionId is logged, so the session key never reaches the log.
                Map<String, String> logParams = new HashMap<>(params);
                logParams.remove("sessionId");
                Util.showLog("getAddressBookHistory req " + logParams.toString());
                new CallRequest(mContext, "addressBookHistory", headers, params, null, new NetworkCallback() {

                    @Override
                    public void showProgress() {

                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            // Only requests that opened the progress dialog close it, so a
                            // background page load leaves any other dialog alone.
                            if (isShowProgress) {
                                dismissProgress();
                            }
                            Util.showLog("getAddressBookHistory suce " + jsonObject.toString());
                            if (jsonObject.length() > 0) {
                                String status = jsonObject.getString("status");
                                if (status != null && !TextUtils.isEmpty(status)) {
                                    // "Result" is read before the status is checked, so a response
                                    // without it throws, and nothing is displayed for that answer.
                                    String result = jsonObject.getString("Result");
                                    if (status.equalsIgnoreCase("success")) {
                                        if (result != null && !TextUtils.isEmpty(result)) {
                                            JSONArray jsonArray = new JSONArray(result);
                                            if (jsonArray.length() > 0) {
                                                // pageNo advances once per non-empty page; an empty
                                                // array leaves both pageNo and isCompleted
                                                // unchanged.
                                                pageNo += 1;
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    JSONObject object = jsonArray.getJSONObject(i);
                                                    // Each object must carry all six keys. A missing one
                                                    // throws JSONException, which is caught below, so
                                                    // entries parsed before it stay in addresBooks but
                                                    // the list is not redrawn.
                                                    String id = object.getString("id");
                                                    String wallet_address = object.getString("wallet_address");
                                                    String wallet_id = object.getString("wallet_id");
                                                    String wallet_tag = object.getString("wallet_tag");
                                                    String name = object.getString("name");
                                                    String type = object.getString("type");
                                                    AddresBook addresBook = new AddresBook(id, wallet_address, wallet_id, wallet_tag);
                                                    addresBook.setWalletType(type);
                                                    addresBook.setWalletName(name);
                                                    addresBooks.add(addresBook);
                                                    // Each entry is also written to the local database,
                                                    // keyed by its server id.
                                                    dbHelper.updateAddressBook(id, wallet_tag, wallet_id, wallet_address);
                                                }
                                            }
                                            // The whole accumulated list is displayed, not only
                                            // this page.
                                            displayAddressBook(walletId, addresBooks);
                                            return;
                                        }
                                    } else {
                                        if (result != null && !TextUtils.isEmpty(result)) {
                                            if (result.equalsIgnoreCase("Unauthenticated.")) {
                                                showTokenExpireDialog();
                                                return;
                                            } else if (result.equalsIgnoreCase("Session Expired")) {
                                                // The retry uses the activity's walletId field and
                                                // keeps the same progress setting; any loading row
                                                // is not removed here.
                                                getNodeAPIAuth(null, SelectAddressBookActivity.this.walletId, isShowProgress, false);
                                                return;
                                            } else if (result.equalsIgnoreCase("No Address Found that wallet Name")) {
                                                // Marking completion stops further page requests.
                                                // Execution then falls through to the display step,
                                                // which removes the loading row or shows the empty
                                                // view.
                                                isCompleted = true;
                                            }
                                        }
                                    }
                                }
                            }
                            // Every other answer, including a success with empty Result text, also
                            // ends here and shows the current list.
                            displayAddressBook(walletId, addresBooks);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        try {
                            if (isShowProgress) {
                                dismissProgress();
                            }
                            // The loading row is removed on any failure so the list does not stay
                            // stuck showing it; the next time the last row is bound, paging tries
                            // again.
                            if (adapter != null) {
                                adapter.dismissLoading();
                            }
                            Util.showToast(mContext, Util.getStringResourceByName(mContext, R.string.pending_transactions));
                            Util.showLog("eror " + error.toString());
                            if (error.networkResponse != null) {
                                if (error.networkResponse.data != null) {
                                    VolleyError error1 = new VolleyError(new String(error.networkResponse.data));
                                    if (error1.getMessage() != null) {
                                        JSONObject jsonObject = new JSONObject(error1.getMessage());
                                        Util.showLog("jsonObject " + jsonObject.toString());
                                        // The status texts "Token Expired", "Session Expired" and
                                        // "Invalid Session ID or UserID" all renew the node key
                                        // and retry the load. Only when status is absent are
                                        // "error" and then "message" checked for
                                        // "Unauthenticated.".
                                        if (jsonObject.has("status")) {
                                            String status = jsonObject.getString("status");
                                            if (status != null && status.equalsIgnoreCase("Token Expired")) {
                                                getNodeAPIAuth(null, SelectAddressBookActivity.this.walletId, isShowProgress, false);
                                            } else if (status != null && status.equalsIgnoreCase("Session Expired")) {
                                                getNodeAPIAuth(null, SelectAddressBookActivity.this.walletId, isShowProgress, false);
                                            } else if (status != null && status.equalsIgnoreCase("Invalid Session ID or UserID")) {
                                                getNodeAPIAuth(null, SelectAddressBookActivity.this.walletId, isShowProgress, false);
                                            }
                                        } else if (jsonObject.has("error")) {
                                            String status = jsonObject.getString("error");
                                            if (status != null && !TextUtils.isEmpty(status)) {
                                                if (status.equalsIgnoreCase("Unauthenticated.")) {
                                                    showTokenExpireDialog();
                                                }
                                            }
                                        } else if (jsonObject.has("message")) {
                                            String message = jsonObject.getString("message");
                                            if (message != null && !TextUtils.isEmpty(message)) {
                                                if (message.equalsIgnoreCase("Unauthenticated.")) {
                                                    showTokenExpireDialog();
                                                }
                                            }
                                        }
                                    }

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes an entry on the server when it has a web id. It then removes the entry from the
     * local database by its address, from addresBooks and from the adapter, and switches to the
     * empty view when nothing is left. An entry without a web id is removed locally only, with no
     * request. A "Session Expired" answer renews the node key, and getNodeAPIAuth then calls this
     * method again with the same entry.
     */
    private void deleteAddressBook(final AddresBook addresBook) {
        try {
            String wallet_id = addresBook.getWebId();
            if (wallet_id != null && !TextUtils.isEmpty(wallet_id)) {
                String uID = Util.getValuePreferences(mContext, "userId");
                String nodeKey = Util.getValuePreferences(mContext, "nodeApiAuth");
                String token = Util.getValuePreferences(mContext, "token");
                String tokenType = Util.getValuePreferences(mContext, "tokenType");
                showProgress(getString(R.string.pleasewait));
                Map<String, String> params = new HashMap<>();
                params.put("app_name", "MELLEVIK");
                params.put("uUid", uID);
                params.put("sessionId", nodeKey);
                params.put("platform", "android");
                params.put("id", wallet_id);
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", tokenType + " " + token);
                Map<String, String> logParams = new HashMap<>(params);
                logParams.remove("sessionId");
                Util.showLog("editAddressparams" + logParams.toString());
                new CallRequest(mContext, "deleteAddressBookName", headers, params, null, new NetworkCallback() {
                    @Override
                    public void showProgress() {

                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            Util.showLog("editAddressSucc " + jsonObject.toString());
                            if (jsonObject.length() > 0) {
                                String status = jsonObject.getString("status");
                                String result = jsonObject.getString("Result");
                                if (status != null && status.equalsIgnoreCase("Success")) {
                                    if (result != null && !TextUtils.isEmpty(result)) {
                                        // A non-empty Result text from the server is shown to the
                                        // user before the local removal.
                                        appAlertDialog.show(result);
                                    }
                                    dbHelper.deleteAddressBook(addresBook.getEvrAddress());
                                    addresBooks.remove(addresBook);
                                    // The row animation relies on the position that
                                    // showDeleteAlert stored on the entry.
                                    adapter.deleteAddressBook(addresBook);
                                    if (addresBooks == null || addresBooks.isEmpty()) {
                                        addresBooks = new ArrayList<>();
                                        recyclerView.setVisibility(View.GONE);
                                        ll_empty.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    if (result != null && !TextUtils.isEmpty(result)) {
                                        if (result.equalsIgnoreCase("Unauthenticated.")) {
                                            showTokenExpireDialog();
                                        } else if (result.equalsIgnoreCase("Session Expired")) {
                                            getNodeAPIAuth(addresBook,null,false, false);
                                        } else {
                                            appAlertDialog.show(result);
                                        }
                                    }
                                }
                            }
                            // The progress dialog opened above is closed on every handled success
                            // path, including the renewal branch, whose retry opens its own
                            // dialog.
                            dismissProgress();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        try {
                            Util.showLog("rNodeApi eror " + error.toString());
                            if (error.networkResponse != null) {
                                if (error.networkResponse.data != null) {
                                    VolleyError error1 = new VolleyError(new String(error.networkResponse.data));
                                    if (error1.getMessage() != null) {
                                        JSONObject jsonObject = new JSONObject(error1.getMessage());
                                        if (jsonObject.length() > 0) {
                                            Util.showLog("eror " + jsonObject.toString());
                                            if (jsonObject.has("error")) {
                                                String status = jsonObject.getString("error");
                                                if (status != null && !TextUtils.isEmpty(status)) {
                                                    if (status.equalsIgnoreCase("Unauthenticated.")) {
                                                        showTokenExpireDialog();
                                                    }
                                                }
                                            } else if (jsonObject.has("message")) {
                                                String message = jsonObject.getString("message");
                                                if (message != null && !TextUtils.isEmpty(message)) {
                                                    if (message.equalsIgnoreCase("Unauthenticated.")) {
                                                        showTokenExpireDialog();
                                                    }
                                                }
                                            }
                                        }
                                    }

                                }
                            }
                            // Failures act only on an "Unauthenticated." body; every other failure
                            // just closes the progress dialog without telling the user.
                            dismissProgress();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                dbHelper.deleteAddressBook(addresBook.getEvrAddress());
                addresBooks.remove(addresBook);
                adapter.deleteAddressBook(addresBook);
                if (addresBooks == null || addresBooks.isEmpty()) {
                    addresBooks = new ArrayList<>();
                    recyclerView.setVisibility(View.GONE);
                    ll_empty.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the wallets the user selected for the address book and stores them locally. The
     * stored wallet types are cleared only when a non-empty array arrives, so an empty or failed
     * answer keeps the previous table. Each object must hold all six keys, with is_erc20 and
     * is_admin_Blocked_status as integers. Failures are only logged.
     */
    private void getAddressBookWallets() {
        try {
            String userId = Util.getValuePreferences(mContext, "userId");
            String nodeApiAuth = Util.getValuePreferences(mContext, "nodeApiAuth");
            String token = Util.getValuePreferences(mContext, "token");
            String tokenType = Util.getValuePreferences(mContext, "tokenType");
            showProgress(Util.getStringResourceByName(mContext, R.string.pleasewait));
            Map<String, String> params = new HashMap<>();
            params.put("app_name", "MELLEVIK");
            params.put("uUid", userId);
            params.put("sessionId", nodeApiAuth);
            params.put("platform", "1");
            Map<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("Authorization", tokenType + " " + token);
            Map<String, String> logParams = new HashMap<>(params);
            logParams.remove("sessionId");
            Util.showLog("getAddressBook " + logParams.toString());
            new CallRequest(mContext, "userSelectedWalletsForAddressBookAPI", headers, params, null, new NetworkCallback() {
                @Override
                public void showProgress() {

                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // The dialog is closed before parsing, so a parse error cannot leave it open.
                    dismissProgress();
                    try {
                        Util.showLog("getAddressBook suce " + jsonObject.toString());
                        if (jsonObject.length() > 0) {
                            String status = jsonObject.getString("status");
                            if (status != null && !TextUtils.isEmpty(status)) {
                                String result = jsonObject.getString("Result");
                                if (status.equalsIgnoreCase("success")) {
                                    if (result != null && !TextUtils.isEmpty(result)) {
                                        JSONArray jsonArray = new JSONArray(result);
                                        if (jsonArray.length() > 0) {
                                            dbHelper.deleteWalletTypes();
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject object = jsonArray.getJSONObject(i);
                                                String wallet_id = object.getString("wallet_id");
                                                String wallet_type = object.getString("wallet_type");
                                                String wallet_name = object.getString("wallet_name");
                                                int is_erc20 = object.getInt("is_erc20");
                                                String logo = object.getString("logo");
                                                int is_admin_Blocked_status = object.getInt("is_admin_Blocked_status");
                                                // Wallet rows reuse AddresBook through a constructor
                                                // given the wallet id, type, name and ERC20 flag,
                                                // with logo and blocked status set afterwards.
                                                AddresBook currencyType = new AddresBook(wallet_id, wallet_type, wallet_name, is_erc20);
                                                currencyType.setLogo(logo);
                                                currencyType.setIsAdminBlocked(is_admin_Blocked_status);
                                                dbHelper.insertorUpdateWalletTypes(currencyType);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        Util.showLog("eror " + error.toString());
                        dismissProgress();
                        if (error.networkResponse != null) {
                            if (error.networkResponse.data != null) {
                                VolleyError error1 = new VolleyError(new String(error.networkResponse.data));
                                if (error1.getMessage() != null) {
                                    JSONObject jsonObject = new JSONObject(error1.getMessage());
                                    if (jsonObject.length() > 0) {
                                        Util.showLog("getAddressBook eror " + jsonObject.toString());
                                    }
                                }

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows a one-button notice from the blocked_wallet string. Both the button and the cancel
     * callback just close it, and -1 is passed where the delete alert passes an icon.
     */
    private void showWalletBlocked() {
        try {
            String desc = Util.getStringResourceByName(mContext, R.string.blocked_wallet);
            alertDialogCallback = new AlertDialogCallback(mContext, null, desc, null, null, getString(R.string.ok), false, -1, new DialogCallback() {
                @Override
                public void onSuccess(String otpText) {
                    try {
                        dismissDialog(alertDialogCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure() {
                    dismissDialog(alertDialogCallback);
                }
            });
            alertDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
