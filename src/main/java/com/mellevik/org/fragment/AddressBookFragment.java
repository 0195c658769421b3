/*
 * Holds one in-memory list, read from the local database, and shows a filtered copy of it in
 * AddressAdapter. Search keystrokes, broadcasts, finished syncs, deletes and results from the save
 * screen all end in loadAddresses or displayAddresses, which keeps the list and the screen in
 * step. The server sync walks pages recursively and carries the growing list along; it writes to
 * the database only when paging ends. Server calls that report an expired session renew it and run
 * again with the same arguments. Every dialog is held in a field so it can be closed before a new
 * one opens and in onDestroyView.
 */
package com.mellevik.org.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.mellevik.org.MellevikApplication;
import com.mellevik.org.R;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.dialog.AlertDialogCallback;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.managers.SessionHelper;
import com.mellevik.org.model.AddresBook;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.model.Transaction;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The saved addresses of every wallet. The local address book is shown at once and then replaced
 * by the server's ("addressBookHistory" of all wallets, page by page). A row opens a sheet of
 * options (send, edit, delete, copy); each option is an AddressBookOptionClickListener that comes
 * back to handleOptionClick. Entries saved elsewhere arrive on "com.mellevik.org.fragment.addressbook".
 */
public class AddressBookFragment extends Fragment implements View.OnClickListener, ExtrasKey {

    /**
     * The hosting activity, set in onCreateView. Several handlers cast it to Activity, so the
     * fragment must be attached to one.
     */
    private Context mContext;
    private View rootview;
    private MellevikDbHelper dbHelper;
    private RecyclerView recyclerView;
    private LinearLayout ll_empty;
    private EditText et_search_currency;
    private Typeface msemibold, mRegular;
    /**
     * Shared message dialog for wallet and server replies; it is built once in init and reused.
     */
    private AppAlertDialog appAlertDialog;
    /**
     * The delete confirmation that is showing, if any. showDeleteAlert closes it before it builds
     * a new one.
     */
    private AlertDialogCallback alertDialogCallback;
    /**
     * The progress dialog that is showing, or null; showProgress and dismissProgress keep it that
     * way.
     */
    private TransparentProgressDialog progressDialog;
    /**
     * The options sheet that is open, or null. dismissOptions closes and clears it, so at most one
     * sheet exists.
     */
    private Dialog optionsDialog;
    /**
     * The full, unfiltered list last read from the database. displayAddresses filters it without
     * changing it; only loadAddresses replaces it.
     */
    private List<AddresBook> addresBooks = new ArrayList<>();
    /**
     * Built once in init and fed by displayAddresses; it keeps its own copy of the rows it shows.
     */
    private AddressAdapter adapter;

    /**
     * Takes no arguments: the fragment reads everything from the database and the server.
     */
    public static AddressBookFragment newInstance() {
        return new AddressBookFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // The order matters. init must set dbHelper, the adapter and the search field before
            // loadAddresses uses them. The local list appears before the server sync starts, so
            // the screen has rows while the sync runs.
            rootview = inflater.inflate(R.layout.address_book_fragment, container, false);
            mContext = getActivity();
            init();
            loadAddresses();
            syncAddresses(0, new ArrayList<>());
            // Registered here and removed in onDestroyView, so the two calls stay paired with the
            // view's life.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyAddress, new IntentFilter("com.mellevik.org.fragment.addressbook"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootview;
    }

    private void init() {
        try {
            dbHelper = MellevikApplication.getDBInstance();
            appAlertDialog = new AppAlertDialog(mContext);
            msemibold = Util.getSemiBold(mContext);
            mRegular = Util.getRegular(mContext);

            TextView tv_title = rootview.findViewById(R.id.tv_title);
            tv_title.setText(Util.getStringResourceByName(mContext, R.string.evradressbook));
            tv_title.setTypeface(msemibold);
            // The shared toolbar layout hides its other controls; only the title and the back
            // control stay.
            rootview.findViewById(R.id.ll_notification).setVisibility(View.GONE);
            rootview.findViewById(R.id.ll_qrcode).setVisibility(View.GONE);
            rootview.findViewById(R.id.ll_filter).setVisibility(View.GONE);
            rootview.findViewById(R.id.iv_logo).setVisibility(View.GONE);
            View ll_home = rootview.findViewById(R.id.ll_home);
            ll_home.setVisibility(View.VISIBLE);
            ll_home.setOnClickListener(this);
            rootview.findViewById(R.id.fab).setOnClickListener(this);
            rootview.findViewById(R.id.tv_add).setOnClickListener(this);

            et_search_currency = rootview.findViewById(R.id.et_search_currency);
            et_search_currency.setTypeface(mRegular);
            // Every change in the search text refilters the in-memory list; no database or network
            // call is made.
            et_search_currency.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs after each edit, so clearing the field shows the whole list again.
                    displayAddresses();
                }
            });

            ll_empty = rootview.findViewById(R.id.ll_empty);
            recyclerView = rootview.findViewById(R.id.rv_address);
            // A vertical, non-reversed list; the adapter is set before any data arrives, so a
            // refill only needs setItems.
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
            adapter = new AddressAdapter();
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadAddresses() {
        try {
            // Replaces the whole list, then refilters with the current search text. If the
            // database read throws, the old list stays on screen.
            addresBooks = dbHelper.getAddressBooks();
            displayAddresses();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the server's entries from the given page on; once a page comes back empty, the
     * collected entries replace the local copy. A failed read leaves the local copy as it is.
     */
    private void syncAddresses(final int page, final List<AddresBook> fetched) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("app_name", "MELLEVIK");
            params.put("uUid", Util.getValuePreferences(mContext, "userId"));
            params.put("sessionId", Util.getValuePreferences(mContext, "nodeApiAuth"));
            params.put("platform", "1");
            // Every caller starts at page 0, and each recursive call adds one. The page goes to
            // the server as a string.
            params.put("page", page + "");
            new CallRequest(mContext, "addressBookHistory", SessionHelper.authHeaders(mContext), params, null, new NetworkCallback() {
                @Override
                public void showProgress() {
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        // A reply can arrive after the fragment has left its activity. Nothing is
                        // touched then, and the paging stops there.
                        if (!isAdded()) {
                            return;
                        }
                        String status = jsonObject.getString("status");
                        String result = jsonObject.getString("Result");
                        if (status.equalsIgnoreCase("success")) {
                            // Result holds the page's rows as a JSON array inside a string, so it
                            // is parsed a second time.
                            JSONArray rows = new JSONArray(result);
                            for (int i = 0; i < rows.length(); i++) {
                                JSONObject row = rows.getJSONObject(i);
                                String type = row.getString("type");
                                AddresBook addresBook = new AddresBook(row.getString("id"), row.getString("wallet_address"),
                                        row.getString("wallet_id"), row.getString("wallet_tag"));
                                addresBook.setWalletType(type);
                                // The wallet name is taken from the local currency that matches
                                // the row's type. With no match, the raw type serves as the name.
                                CurrencyType currencyType = dbHelper.getCurencyTrans(type);
                                addresBook.setWalletName(currencyType != null ? currencyType.getName() : type);
                                addresBook.setWallet(true);
                                addresBook.setIsMobile(1);
                                fetched.add(addresBook);
                            }
                            // A page with rows asks for the next page, reusing the same list.
                            // Example: pages 0 and 1 return 5 and 3 rows and page 2 is empty, so 8
                            // entries are written once, after the third request.
                            if (rows.length() > 0) {
                                syncAddresses(page + 1, fetched);
                                return;
                            }
                            replaceLocal(fetched);
                        } else if (result.equalsIgnoreCase("Unauthenticated.")) {
                            SessionHelper.showTokenExpireDialog(mContext);
                        } else if (result.equalsIgnoreCase("Session Expired")) {
                            // After renewal the same page is asked again, with the rows already
                            // gathered, so earlier pages are not read twice.
                            SessionHelper.renewNodeAuth((Activity) mContext, () -> syncAddresses(page, fetched));
                        } else if (result.equalsIgnoreCase("No Address Found that wallet Name")) {
                            // Treated like an empty page: the rows gathered so far are written. On
                            // page 0 that list is empty, so every server-known row is cleared.
                            replaceLocal(fetched);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    if (!isAdded()) {
                        return;
                    }
                    // Any other network error ends the sync without a message, and the local list
                    // stays as it was.
                    if (SessionHelper.isSessionExpired(error)) {
                        SessionHelper.renewNodeAuth((Activity) mContext, () -> syncAddresses(page, fetched));
                    } else if (SessionHelper.isUnauthenticated(error)) {
                        SessionHelper.showTokenExpireDialog(mContext);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void replaceLocal(List<AddresBook> fetched) {
        // Rows that carry a web id came from the server, and they are deleted through their
        // address. Rows without one stay, so entries that were never sent survive a sync.
        for (AddresBook old : dbHelper.getAddressBooks()) {
            if (old.getWebId() != null && !TextUtils.isEmpty(old.getWebId())) {
                dbHelper.deleteAddressBook(old.getEvrAddress());
            }
        }
        for (AddresBook addresBook : fetched) {
            // The fetched rows are written only after the old server rows are gone, and then the
            // list is reloaded from the database.
            dbHelper.insertorUpdateAddressBook(addresBook);
        }
        loadAddresses();
    }

    /**
     * Shows the entries whose name or address contains the search text, ignoring case.
     */
    private void displayAddresses() {
        try {
            // The query and the fields are lowercased with a fixed English locale, so matching
            // does not depend on the device language. Example: " BOB " becomes "bob" and matches
            // the name "Bobby".
            String query = et_search_currency.getText().toString().trim().toLowerCase(Locale.ENGLISH);
            List<AddresBook> shown = new ArrayList<>();
            for (AddresBook addresBook : addresBooks) {
                // A null name or address counts as empty, so such fields match only when the query
                // is empty.
                String name = addresBook.getName() == null ? "" : addresBook.getName();
                String address = addresBook.getEvrAddress() == null ? "" : addresBook.getEvrAddress();
                if (query.isEmpty() || name.toLowerCase(Locale.ENGLISH).contains(query)
                        || address.toLowerCase(Locale.ENGLISH).contains(query)) {
                    shown.add(addresBook);
                }
            }
            adapter.setItems(shown);
            // Exactly one of the list and the empty-state view is visible, chosen by the filtered
            // count and not the full one.
            recyclerView.setVisibility(shown.isEmpty() ? View.GONE : View.VISIBLE);
            ll_empty.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only reloads from the database; it does not ask the server again.
     */
    BroadcastReceiver notifyAddress = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadAddresses();
        }
    };

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                // The back control finishes the hosting activity and slides it out to the right.
                case R.id.ll_home:
                    ((Activity) mContext).finish();
                    ((Activity) mContext).overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
                    break;
                case R.id.fab:
                case R.id.tv_add:
                    // Request code 11 is one of the two that onActivityResult reacts to; 12 is the
                    // edit.
                    startActivityForResult(new Intent(mContext, SaveAddressBookActivity.class), 11);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Saving and editing change the server's book: it is read again.
        if (requestCode == 11 || requestCode == 12) {
            // resultCode is not checked, so leaving the save screen by back also reloads and syncs
            // again.
            loadAddresses();
            syncAddresses(0, new ArrayList<>());
        }
    }

    /**
     * The wallet of an entry: by its currency symbol, else by its wallet name.
     */
    private CurrencyType getCurrencyType(AddresBook addresBook) {
        CurrencyType currencyType = null;
        // The display name is tried first as a currency symbol. A blank or unknown one falls back
        // to the lookup by wallet name. Null means no local wallet, which the send option reports
        // as inactive.
        if (addresBook.getDisplayName() != null && !TextUtils.isEmpty(addresBook.getDisplayName())) {
            currencyType = dbHelper.getCurencyTrans(addresBook.getDisplayName());
        }
        if (currencyType == null && addresBook.getWalletName() != null) {
            currencyType = dbHelper.getCurencyByName(addresBook.getWalletName());
        }
        return currencyType;
    }

    private void showOptions(AddresBook addresBook, int position) {
        try {
            // Any earlier sheet is closed first, so a quick second tap does not stack two sheets.
            dismissOptions();
            optionsDialog = new Dialog(mContext);
            optionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            optionsDialog.setContentView(R.layout.view_topup_options);
            Window window = optionsDialog.getWindow();
            // The window sits at the bottom, spans the full width, and has a transparent
            // background, so the layout's own background gives the sheet its shape.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView tv_title = optionsDialog.findViewById(R.id.tv_flitr_option);
            String name = addresBook.getName();
            // Entries without a name are titled by their address, as in the delete prompt.
            tv_title.setText(name != null && !TextUtils.isEmpty(name) ? name : addresBook.getEvrAddress());
            tv_title.setTypeface(mRegular);
            optionsDialog.findViewById(R.id.iv_close).setOnClickListener(view -> dismissOptions());

            // The send option carries the entry as the transfer the send screen starts from.
            Transaction transaction = new Transaction(addresBook.getEvrAddress(), "", 0, "Sender");
            transaction.setName(addresBook.getName());
            transaction.setWebId(addresBook.getWebId());
            transaction.setIsSaved(1);

            // The array order sets the row order. handleOptionClick compares against these same
            // resources, so each label must stay distinct.
            String[] options = {getString(R.string.send), getString(R.string.address_option_edit),
                    getString(R.string.address_option_delete), getString(R.string.copy)};
            List<AddressBookOptionClickListener> listeners = new ArrayList<>();
            for (String option : options) {
                listeners.add(new AddressBookOptionClickListener(this, optionsDialog, option, addresBook, position, transaction));
            }
            RecyclerView rv_options = optionsDialog.findViewById(R.id.rv_options);
            rv_options.setLayoutManager(new LinearLayoutManager(mContext));
            // OptionAdapter shows each listener's text as the row label and sets the listener
            // itself as the row's click handler.
            rv_options.setAdapter(new OptionAdapter(listeners));
            optionsDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the option picked in the sheet; text is the option's label.
     */
    public void handleOptionClick(Dialog dialog, String text, AddresBook addressBook, int position, Transaction transaction, View v) {
        try {
            // The sheet is closed before any branch runs, even when the send branch returns early.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // A label that matches none of the four resources does nothing.
            if (text.equals(getString(R.string.send))) {
                CurrencyType currencyType = getCurrencyType(addressBook);
                if (currencyType == null) {
                    // Without a local wallet no send screen opens. The message names the entry's
                    // wallet name, which can be null.
                    appAlertDialog.show(String.format(getString(R.string.wallet_inactive), addressBook.getWalletName()));
                    return;
                }
                Intent intent = new Intent(mContext, SendCoinsActivity.class);
                intent.putExtra("ctype", currencyType);
                intent.putExtra("sendAddress", transaction);
                intent.putExtra("isFromAddress", true);
                // The send screen gets the wallet, the prepared transfer and a flag that it came
                // from the address book.
                startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            } else if (text.equals(getString(R.string.address_option_edit))) {
                Intent intent = new Intent(mContext, SaveAddressBookActivity.class);
                // The save screen edits a known entry only with a "sendAddress", and takes the
                // entry's server id from the web id of the book it is handed.
                AddresBook edited = new AddresBook(addressBook.getWebId(), addressBook.getEvrAddress(), addressBook.getWebId(), addressBook.getName());
                edited.setWalletName(addressBook.getWalletName());
                intent.putExtra("addressBook", edited);
                intent.putExtra("sendAddress", transaction);
                intent.putExtra("walletType", addressBook.getDisplayName());
                intent.putExtra("isEdit", true);
                // pos is the row's adapter position at the moment of the tap.
                intent.putExtra("pos", position);
                CurrencyType currencyType = getCurrencyType(addressBook);
                // cType is sent only when a wallet matches; walletType always goes along, even
                // when it is null.
                if (currencyType != null) {
                    intent.putExtra("cType", currencyType);
                }
                // Request 12 makes onActivityResult reload and sync once the save screen returns.
                startActivityForResult(intent, 12);
            } else if (text.equals(getString(R.string.address_option_delete))) {
                showDeleteAlert(addressBook);
            } else if (text.equals(getString(R.string.copy))) {
                // Copies the address only, never the name.
                Util.copyToClipboard(mContext, addressBook.getEvrAddress());
                Util.showToast(mContext, getString(R.string.copied_clipboard));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDeleteAlert(final AddresBook addresBook) {
        try {
            // A confirmation that is still open is closed before the field is overwritten, so only
            // one can show.
            dismissDialog(alertDialogCallback);
            String name = addresBook.getName();
            // As in the options title, an empty or null name falls back to the address.
            String shown = name == null || TextUtils.isEmpty(name) ? addresBook.getEvrAddress() : name;
            alertDialogCallback = new AlertDialogCallback(mContext, null, String.format(getString(R.string.deletemesg), shown), null,
                    getString(R.string.cancel_dialog), getString(R.string.yes), false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onSuccess(String from) {
                    // Confirming closes the dialog and then starts the delete; cancelling only
                    // closes it.
                    dismissDialog(alertDialogCallback);
                    deleteAddress(addresBook);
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
     * Entries known to the server are deleted there first ("deleteAddressBookName"); the local row
     * goes once the server agrees, or at once for an entry that was never sent.
     */
    private void deleteAddress(final AddresBook addresBook) {
        try {
            String webId = addresBook.getWebId();
            // An entry with no web id was never sent, so there is nothing to delete on the server.
            if (webId == null || TextUtils.isEmpty(webId)) {
                removeLocal(addresBook);
                return;
            }
            // The progress dialog shows only for the server call, and both the success and the
            // failure path close it first.
            showProgress();
            Map<String, String> params = new HashMap<>();
            params.put("app_name", "MELLEVIK");
            params.put("uUid", Util.getValuePreferences(mContext, "userId"));
            params.put("sessionId", Util.getValuePreferences(mContext, "nodeApiAuth"));
            params.put("platform", "android");
            // The server identifies the entry by its web id, while the local delete goes by
            // address.
            params.put("id", webId);
            new CallRequest(mContext, "deleteAddressBookName", SessionHelper.authHeaders(mContext), params, null, new NetworkCallback() {
                @Override
                public void showProgress() {
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        dismissProgress();
                        String status = jsonObject.getString("status");
                        String result = jsonObject.getString("Result");
                        // On success the row is removed and the server's Result text is shown. Any
                        // other reply is shown as it is, and the local row stays.
                        if (status.equalsIgnoreCase("Success")) {
                            removeLocal(addresBook);
                            appAlertDialog.show(result);
                        } else if (result.equalsIgnoreCase("Unauthenticated.")) {
                            SessionHelper.showTokenExpireDialog(mContext);
                        } else if (result.equalsIgnoreCase("Session Expired")) {
                            // After renewal the whole delete runs again, with a new progress
                            // dialog.
                            SessionHelper.renewNodeAuth((Activity) mContext, () -> deleteAddress(addresBook));
                        } else {
                            appAlertDialog.show(result);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    dismissProgress();
                    if (SessionHelper.isSessionExpired(error)) {
                        SessionHelper.renewNodeAuth((Activity) mContext, () -> deleteAddress(addresBook));
                    } else if (SessionHelper.isUnauthenticated(error)) {
                        SessionHelper.showTokenExpireDialog(mContext);
                    } else {
                        // Errors that are neither an expired session nor an unauthenticated one
                        // are reported as no connection, and the row stays.
                        appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.no_connection));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeLocal(AddresBook addresBook) {
        // The delete goes by address, and the reload then refreshes both the list and the current
        // search result.
        dbHelper.deleteAddressBook(addresBook.getEvrAddress());
        loadAddresses();
    }

    private void showProgress() {
        // Any earlier progress dialog is closed first, so the field always names the only one on
        // screen.
        dismissProgress();
        progressDialog = new TransparentProgressDialog(mContext, Util.getStringResourceByName(mContext, R.string.pleasewait), true);
        progressDialog.show();
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so a later dismiss finds nothing stale.
        progressDialog = null;
    }

    /**
     * Does not clear the field; showDeleteAlert overwrites it with the next confirmation.
     */
    private void dismissDialog(AlertDialogCallback dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void dismissOptions() {
        if (optionsDialog != null && optionsDialog.isShowing()) {
            optionsDialog.dismiss();
        }
        optionsDialog = null;
    }

    @Override
    public void onDestroyView() {
        // Closes every dialog this fragment may hold and removes the receiver registered in
        // onCreateView, so no broadcast reloads a view that is gone.
        super.onDestroyView();
        try {
            dismissOptions();
            dismissProgress();
            dismissDialog(alertDialogCallback);
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(notifyAddress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressHolder> {
        /**
         * The adapter's own copy of the rows: setItems clears it and refills it from the list
         * passed in.
         */
        private final List<AddresBook> items = new ArrayList<>();

        void setItems(List<AddresBook> list) {
            items.clear();
            items.addAll(list);
            // Redraws every row, because the filter can change any part of the list.
            notifyDataSetChanged();
        }

        @Override
        public AddressHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AddressHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_save_address, parent, false));
        }

        @Override
        public void onBindViewHolder(AddressHolder holder, int position) {
            final AddresBook addresBook = items.get(position);
            holder.tv_username.setText(addresBook.getName());
            holder.tv_evr_address.setText(addresBook.getEvrAddress());
            // The position is read at tap time, not at bind time, so it still fits the row after
            // later changes.
            holder.ll_main.setOnClickListener(view -> showOptions(addresBook, holder.getAdapterPosition()));
            // The copy icon and the copy text share one listener, which copies the address only.
            View.OnClickListener copy = view -> {
                Util.copyToClipboard(mContext, addresBook.getEvrAddress());
                Util.showToast(mContext, getString(R.string.copied_clipboard));
            };
            holder.iv_copy.setOnClickListener(copy);
            holder.tv_evr_copy.setOnClickListener(copy);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class AddressHolder extends RecyclerView.ViewHolder {
            private final TextView tv_username, tv_evr_address, tv_evr_copy;
            private final View ll_main, iv_copy;

            /**
             * Fonts are set once per holder when it is created, not on every bind.
             */
            AddressHolder(View itemView) {
                super(itemView);
                tv_username = itemView.findViewById(R.id.tv_username);
                tv_username.setTypeface(msemibold);
                tv_evr_address = itemView.findViewById(R.id.tv_evr_address);
                tv_evr_address.setTypeface(mRegular);
                tv_evr_copy = itemView.findViewById(R.id.tv_evr_copy);
                tv_evr_copy.setTypeface(mRegular);
                iv_copy = itemView.findViewById(R.id.iv_copy);
                ll_main = itemView.findViewById(R.id.ll_main);
            }
        }
    }

    /**
     * One row per option of the sheet, built from the view_rechtype rows the filter sheets use.
     */
    private class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionHolder> {
        /**
         * Holds the list it is given without copying it; each element supplies both the label and
         * the click handler.
         */
        private final List<AddressBookOptionClickListener> options;

        OptionAdapter(List<AddressBookOptionClickListener> options) {
            this.options = options;
        }

        @Override
        public OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new OptionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_rechtype, parent, false));
        }

        @Override
        public void onBindViewHolder(OptionHolder holder, int position) {
            AddressBookOptionClickListener listener = options.get(position);
            holder.tv_name.setText(listener.text);
            // The listener handles the whole row, so a tap anywhere on it picks the option.
            holder.ll_rmain.setOnClickListener(listener);
        }

        @Override
        public int getItemCount() {
            return options.size();
        }

        class OptionHolder extends RecyclerView.ViewHolder {
            private final TextView tv_name;
            private final View ll_rmain;

            OptionHolder(View itemView) {
                super(itemView);
                tv_name = itemView.findViewById(R.id.tv_name);
                tv_name.setTypeface(mRegular);
                ll_rmain = itemView.findViewById(R.id.ll_rmain);
            }
        }
    }
}
