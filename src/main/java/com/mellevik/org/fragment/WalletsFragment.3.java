package com.mellevik.org.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mellevik.org.R;
import com.mellevik.org.activity.ActiveListActivity;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.model.Profile;
import com.mellevik.org.qrcode.MaterialBarcodeScannerBuilder;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideApp;
import com.google.android.gms.vision.barcode.Barcode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Wallet screen that lists currencies ten at a time, switches between all, pinned and active
 * lists, and changes the price-change period (timePos 0 = 24 hours, 1 = 1 hour, 2 = 7 days). It
 * also downloads or shares referral images and sends scanned QR codes on for a transaction.
 */
public class WalletsFragment extends Fragment
        implements View.OnClickListener, ExtrasKey, SwipeRefreshLayout.OnRefreshListener {

    private Thread thread;
    private LinearLayout ll_wallets;
    private RecyclerView rv;
    private ProgressBar progressBar1;
    private TextView tv_no_data;
    private TextView tv_active;
    private CurrencyAdapter currencyAdapter;
    private List<CurrencyType> sortCurrencies;
    private List<CurrencyType> gain24hrList;
    private List<CurrencyType> activeCurrencies;
    private List<CurrencyType> favCurrencies;
    private List<CurrencyType> totalCurrencies;
    private Context mContext;
    private MellevikDbHelper dbHelper;
    private LinearLayout ll_wmain;
    private LinearLayout ll_invite;
    private LinearLayout ll_holdingsList;
    private TextView tv_change;
    private int timePos = 0;
    private TextView tv_price;
    private int filterPos;
    private boolean isRDialog = true;
    private RecyclerView rv_sort;
    private CurrencyAdapter sortAdapter;
    private int subIndex;
    private boolean isLoaded;
    private File file;
    private File refFile;
    private int totalSize;
    private ImageView iv_profilepic;
    private TextView tv_fav_no_data;
    private String fromFilterType;
    private List<CurrencyType> loss24hrList;
    private String sixPin;
    private double mEVRBalance;
    private List<CurrencyType> gain1hrList;
    private List<CurrencyType> loss1hrList;
    private List<CurrencyType> gain7dList;
    private List<CurrencyType> loss7dList;
    private PopupWindow popupWindow1;
    private PopupWindow popupWindow;
    private Barcode barcodeResult;
    private String refImg;
    private String refShareImg;
    private String currencyName;

    private Typeface mRegular;

    /**
     * Loads the currency lists from the database on a background thread,
     * sorts the gain/loss lists and then shows the first page of items.
     */
    private void loadDBItems() {
        // The database reads and sorts run off the main thread. Every view change is posted back
        // through runOnUiThread, because views may only be touched on the main thread.
        thread = new Thread(() -> {
            try {
                totalCurrencies = dbHelper.getTotalCurrencyInfo(true,
                        false);
                sortCurrencies = dbHelper.getCurencyInfo(true);
                activeCurrencies = dbHelper.getCurencyInfo(true);
                gain24hrList = dbHelper.getWalletCurrencyList(true);
                // All five lists receive the same CurrencyType objects as gain24hrList. Each list
                // then holds its own order after its own sort below, but a change to one item
                // shows up in every list.
                loss24hrList.addAll(gain24hrList);
                loss1hrList.addAll(gain24hrList);
                gain1hrList.addAll(gain24hrList);
                loss7dList.addAll(gain24hrList);
                gain7dList.addAll(gain24hrList);

                if (totalCurrencies != null && !totalCurrencies.isEmpty()) {
                    totalSize = totalCurrencies.size();
                } else {
                    // totalSize is set only when rows exist. Otherwise it keeps its previous
                    // value, and loadMoreItems compares subIndex against that.
                    isLoaded = false;
                }

                if (gain24hrList != null && !gain24hrList.isEmpty()) {
                    Collections.sort(gain24hrList, gain24hrComparator);
                }

                if (loss24hrList != null && !loss24hrList.isEmpty()) {
                    Collections.sort(loss24hrList, loss24hrComparator);
                }

                if (gain1hrList != null && !gain1hrList.isEmpty()) {
                    Collections.sort(gain1hrList, gain1hrComparator);
                }

                if (loss1hrList != null && !loss1hrList.isEmpty()) {
                    Collections.sort(loss1hrList, loss1hrComparator);
                }
                if (gain7dList != null && !gain7dList.isEmpty()) {
                    Collections.sort(gain7dList, gain7dComparator);
                }
                if (loss7dList != null && !loss7dList.isEmpty()) {
                    Collections.sort(loss7dList, loss7dComparator);
                }

                ((Activity) mContext).runOnUiThread(() -> {
                    // If thread has been set to null before this runs, the UI update is skipped.
                    if (thread != null) {
                        try {
                            ll_wmain.setVisibility(View.VISIBLE);
                            // Paging restarts at the first item. loadMoreItems relies on subIndex
                            // being the start of the next page.
                            subIndex = 0;
                            dismissProgress();
                            loadMoreItems();
                            // Opens with the 24-hour lists, which matches the default timePos of
                            // 0.
                            showWalletDialog(gain24hrList, loss24hrList);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

        });
        thread.start();
    }

    /**
     * function to load incremental items
     */
    private void loadMoreItems() {
        try {
            List<CurrencyType> currencyList;
            // Once every item is shown, the only step left is to hide the adapter's loading row.
            // With 23 items, the calls take 0–10, 10–20 and 20–23, and the fourth call returns
            // here.
            if (subIndex >= totalSize) {
                if (currencyAdapter != null) {
                    currencyAdapter.dismissLoading();
                }
                return;
            }

            if (totalCurrencies != null && !totalCurrencies.isEmpty()) {
                currencyList = new ArrayList<>();
                int itemsLeft = totalSize - subIndex;
                try {
                    if (itemsLeft > 10) {
                        // subList is a view backed by totalCurrencies, not a copy. A structural
                        // change to totalCurrencies after this breaks the page already handed to
                        // the adapter.
                        currencyList = totalCurrencies.subList(subIndex, subIndex + 10);
                        subIndex = subIndex + 10;
                    } else {
                        currencyList = totalCurrencies.subList(subIndex, subIndex + itemsLeft);
                        subIndex = subIndex + itemsLeft;
                    }
                } catch (Exception e) {
                    // If subList throws, currencyList stays the empty list made above, so only the
                    // loading row is dismissed.
                    e.printStackTrace();

                }

                rv.setVisibility(View.VISIBLE);
                progressBar1.setVisibility(View.GONE);

                if (!currencyList.isEmpty()) {
                    if (currencyAdapter != null) {
                        currencyAdapter.dismissLoading();
                        currencyAdapter.addMore(currencyList);
                    } else {
                        // The adapter in mode 0 is created on the first page only; later pages go
                        // through addMore.
                        currencyAdapter = new CurrencyAdapter(mContext, 0);
                        currencyAdapter.addAll(currencyList);
                        rv.setAdapter(currencyAdapter);
                        // keep every row cached so view holder data is not recycled
                        rv.setItemViewCacheSize(totalSize);
                    }
                } else {
                    if (currencyAdapter != null) {
                        currencyAdapter.dismissLoading();
                    }
                }

            } else {
                // With no currencies, the spinner stays visible instead of an empty list.
                rv.setVisibility(View.GONE);
                progressBar1.setVisibility(View.VISIBLE);
                if (currencyAdapter != null) {
                    currencyAdapter.dismissLoading();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
            case R.id.ll_holdings:
                showFilterPopup(R.style.DialogAnimation_2);
                break;

            case R.id.ll_holdingsList:
                // The same view opens or closes the holdings dropdown, so a second tap hides it.
                if (popupWindow != null && popupWindow.isShowing()) {
                    dismissPopup(popupWindow);
                } else {
                    showListholdings();
                }
                break;

            case R.id.ll_price:
                if (popupWindow1 != null && popupWindow1.isShowing()) {
                    dismissPopup(popupWindow1);
                } else {
                    showPriceList();
                }
                break;

            case R.id.tv_fav_no_data:
                startActivity(new Intent(mContext, ActiveListActivity.class));
                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;

            case R.id.iv_close:
                ll_invite.setVisibility(View.GONE);
                break;

            default:
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * function to dismiss popup
     *
     * @see WalletsFragment#onClick(View)
     */
    private void dismissPopup(PopupWindow popupWindow) {
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * function to list fav/active holdings
     *
     * @see WalletsFragment#onClick(View)
     */
    @SuppressLint("SetTextI18n")
    private void showListholdings() {
        try {
            // Both dropdowns are closed first, so only one is visible at a time. The popup field
            // is then replaced, and an open window would otherwise lose its last reference while
            // still showing.
            dismissPopup(popupWindow1);
            dismissPopup(popupWindow);
            LayoutInflater layoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams") View inflatedView = layoutInflater
                    .inflate(R.layout.view_list, null, false);
            // Creating a PopupWindow
            popupWindow = new PopupWindow(inflatedView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setContentView(inflatedView);
            popupWindow.setAnimationStyle(R.style.Animation);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            // Anchored 15 pixels below the holdings label.
            popupWindow.showAsDropDown(ll_holdingsList, 0, 15);
            TextView tv_list = inflatedView.findViewById(R.id.tv_list);
            tv_list.setTypeface(mRegular);
            TextView tv_fav = inflatedView.findViewById(R.id.tv_fav);
            tv_fav.setTypeface(mRegular);
            TextView tv_days = inflatedView.findViewById(R.id.tv_days);
            tv_days.setTypeface(mRegular);
            // The shared view_list layout is reused here: tv_days becomes the "both" choice, while
            // the price popup relabels all three rows.
            tv_days.setText(getString(R.string.both));
            tv_days.setVisibility(View.VISIBLE);

            tv_list.setOnClickListener(view -> {
                try {
                    dismissPopup(popupWindow);
                    showActiveList();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            });

            tv_fav.setOnClickListener(view -> {
                try {
                    dismissPopup(popupWindow);
                    showFavList();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            });

            tv_days.setOnClickListener(view -> {
                try {
                    dismissPopup(popupWindow);
                    showBoth();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showBoth() {
        try {
            // Clearing the filter means a later period change only refreshes the adapters instead
            // of calling updateAdapter with a gain or loss list.
            fromFilterType = "";
            filterPos = -1;
            rv_sort.setVisibility(View.GONE);
            tv_no_data.setVisibility(View.GONE);
            tv_active.setVisibility(View.GONE);
            tv_fav_no_data.setVisibility(View.GONE);
            ll_wallets.setVisibility(View.VISIBLE);
            if (totalCurrencies != null && !totalCurrencies.isEmpty()) {
                rv.setVisibility(View.VISIBLE);
                progressBar1.setVisibility(View.GONE);
                // Mode 5 shows the whole list at once, with no ten-item paging.
                currencyAdapter = new CurrencyAdapter(mContext, 5);
                rv.setAdapter(currencyAdapter);
                currencyAdapter.addAll(totalCurrencies);
            } else {
                rv.setVisibility(View.GONE);
                tv_no_data.setVisibility(View.VISIBLE);
                progressBar1.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * function to list fav holdings
     *
     * @see WalletsFragment#showListholdings()
     */
    private void showFavList() {
        try {
            rv_sort.setVisibility(View.GONE);
            rv.setVisibility(View.GONE);
            tv_active.setText(getString(R.string.pinned));
            tv_active.setVisibility(View.VISIBLE);
            ll_wallets.setVisibility(View.VISIBLE);
            tv_no_data.setVisibility(View.GONE);
            if (favCurrencies != null && !favCurrencies.isEmpty()) {
                rv.setVisibility(View.VISIBLE);
                progressBar1.setVisibility(View.GONE);
                currencyAdapter = new CurrencyAdapter(mContext, 1);
                rv.setAdapter(currencyAdapter);
                currencyAdapter.addAll(favCurrencies);
            } else {
                // The empty message is clickable and opens ActiveListActivity (see onClick).
                tv_fav_no_data.setVisibility(View.VISIBLE);
                rv.setVisibility(View.GONE);
                ll_wallets.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * function to list active holdings
     *
     * @see WalletsFragment#showListholdings()
     */
    @SuppressLint("SetTextI18n")
    private void showActiveList() {
        try {
            tv_fav_no_data.setVisibility(View.GONE);
            ll_wallets.setVisibility(View.VISIBLE);
            tv_no_data.setVisibility(View.GONE);
            rv_sort.setVisibility(View.GONE);
            tv_active.setText(getString(R.string.list));
            if (activeCurrencies != null && !activeCurrencies.isEmpty()) {
                tv_active.setVisibility(View.VISIBLE);
                rv.setVisibility(View.VISIBLE);
                progressBar1.setVisibility(View.GONE);
                // Mode 2 is the active list; mode 1 is the pinned list above.
                currencyAdapter = new CurrencyAdapter(mContext, 2);
                rv.setAdapter(currencyAdapter);
                currencyAdapter.addAll(activeCurrencies);
            } else {
                tv_active.setVisibility(View.VISIBLE);
                rv.setVisibility(View.GONE);
                ll_wallets.setVisibility(View.GONE);
                tv_no_data.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * function to filter price
     *
     * @see WalletsFragment#onClick(View)
     */
    @SuppressLint("SetTextI18n")
    private void showPriceList() {
        try {
            dismissPopup(popupWindow1);
            dismissPopup(popupWindow);
            LayoutInflater layoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams") View inflatedView = layoutInflater
                    .inflate(R.layout.view_list, null, false);

            // Creating a PopupWindow
            popupWindow1 = new PopupWindow(inflatedView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow1.setContentView(inflatedView);
            popupWindow1.setAnimationStyle(R.style.Animation);
            popupWindow1.setTouchable(true);
            popupWindow1.setOutsideTouchable(true);
            popupWindow1.showAsDropDown(tv_price, 0, 15);

            TextView tv_list = inflatedView.findViewById(R.id.tv_list);
            tv_list.setTypeface(mRegular);
            tv_list.setText(getString(R.string.lst_onehour));
            TextView tv_fav = inflatedView.findViewById(R.id.tv_fav);
            tv_fav.setTypeface(mRegular);
            tv_fav.setText(getString(R.string.lst_twentyfour));
            TextView tv_days = inflatedView.findViewById(R.id.tv_days);
            tv_days.setVisibility(View.VISIBLE);
            tv_days.setTypeface(mRegular);
            tv_days.setText(getString(R.string.lst_days));

            tv_list.setOnClickListener(view -> {
                try {
                    dismissPopup(popupWindow1);
                    // Choosing the period already in use does nothing, so the lists are not
                    // rebuilt needlessly.
                    if (timePos == 1) {
                        return;
                    }
                    timePos = 1;
                    tv_change.setText(getString(R.string.price_1hr));
                    showWalletDialog(gain1hrList, loss1hrList);
                    // filterPos 5 shows gainers and 6 shows losers. Either way the sorted list for
                    // the new period replaces the adapter data. With no such filter, the existing
                    // rows are only re-bound in both adapters.
                    if (filterPos == 5) {
                        updateAdapter(gain1hrList);
                    } else if (filterPos == 6) {
                        updateAdapter(loss1hrList);
                    } else {
                        if (currencyAdapter != null) {
                            currencyAdapter.notifyDataSetChanged();
                        }
                        if (sortAdapter != null) {
                            sortAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            });

            tv_fav.setOnClickListener(view -> {
                try {
                    dismissPopup(popupWindow1);
                    if (timePos == 0) {
                        return;
                    }
                    timePos = 0;
                    tv_change.setText(getString(R.string.change_hr));
                    showWalletDialog(gain24hrList, loss24hrList);
                    if (filterPos == 5) {
                        updateAdapter(gain24hrList);
                    } else if (filterPos == 6) {
                        updateAdapter(loss24hrList);
                    } else {
                        if (currencyAdapter != null) {
                            currencyAdapter.notifyDataSetChanged();
                        }
                        if (sortAdapter != null) {
                            sortAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            });

            tv_days.setOnClickListener(view -> {
                try {
                    dismissPopup(popupWindow1);
                    if (timePos == 2) {
                        return;
                    }
                    timePos = 2;
                    tv_change.setText(getString(R.string.price_7d));
                    showWalletDialog(gain7dList, loss7dList);
                    if (filterPos == 5) {
                        updateAdapter(gain7dList);
                    } else if (filterPos == 6) {
                        updateAdapter(loss7dList);
                    } else {
                        if (currencyAdapter != null) {
                            currencyAdapter.notifyDataSetChanged();
                        }
                        if (sortAdapter != null) {
                            sortAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * function to download or share referrals
     *
     * @param isForRef true - to download referral invite code image.
     *                 false - to share referral invite code image.
     */
    private void sendReferal(boolean isForRef) {
        // Downloads start here only when requestGallery() returns false. Otherwise the result for
        // permission request 5 repeats the same downloads, choosing by isRDialog instead of
        // isForRef.
        if (!requestGallery()) {
            if (isForRef) {
                // When isForRef is true, the referral image and the share image are both fetched.
                // When it is false, only the share image is fetched.
                new DownloadImage(WalletsFragment.this.refImg, file,
                        mContext, isForRef).execute();
                new DownloadSImage(WalletsFragment.this.refShareImg, refFile, mContext)
                        .execute();

            } else {
                new DownloadShareImage(WalletsFragment.this.refShareImg, refFile,
                        mContext, isForRef).execute();
            }
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful result from request 111 is handled.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            try {
                String savedBarcode = intent.getStringExtra("barcode");
                // With no six-digit PIN set, the code goes to TransactionSetupActivity in
                // settings/send mode. Otherwise it is sent as an in-process local broadcast under
                // the "com.mellevik.org.fragment.Barcode" action, which only receivers in this app
                // get.
                if (sixPin == null || TextUtils.isEmpty(sixPin)) {
                    Intent send = new Intent(mContext, TransactionSetupActivity.class);
                    send.putExtra("isSettings", true);
                    send.putExtra("isForSend", true);
                    send.putExtra("barcode", savedBarcode);
                    startActivity(send);
                } else {
                    Intent intent1 = new Intent("com.mellevik.org.fragment.Barcode");
                    intent1.putExtra("barcode", savedBarcode);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * function to start the barcode scanner
     */
    private void startScan() {
        try {
            new MaterialBarcodeScannerBuilder()
                    .withActivity(getActivity())
                    .withEnableAutoFocus(true)
                    .withBleepEnabled(true)
                    .withBackfacingCamera()
                    .withCenterTracker()
                    .withText(Util.getStringResourceByName(mContext, R.string.scanning))
                    .withResultListener(barcodeResult -> {
                        try {
                            // Kept in the field so onSaveInstanceState can store it under
                            // "BARCODE".
                            this.barcodeResult = barcodeResult;
                            String qrCode = barcodeResult.rawValue;
                            // A scan with no raw value is ignored.
                            if (qrCode == null || TextUtils.isEmpty(qrCode)) {
                                return;
                            }
                            if (sixPin == null || TextUtils.isEmpty(sixPin)) {
                                Intent send = new Intent(mContext, TransactionSetupActivity.class);
                                send.putExtra("isSettings", true);
                                send.putExtra("isForSend", true);
                                send.putExtra("barcode", qrCode);
                                send.putExtra("barcodeResult", this.barcodeResult);
                                startActivity(send);
                            } else {
                                Intent intent = new Intent("com.mellevik.org.fragment.Barcode");
                                intent.putExtra("barcode", qrCode);
                                intent.putExtra("barcodeResult", this.barcodeResult);
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    })
                    .build()
                    .startScan();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The scan result, which may be null, is saved before super so it is in the bundle when
        // the state is restored.
        outState.putParcelable("BARCODE", barcodeResult);
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        try {
            switch (requestCode) {
            case 2: {
                // An empty grantResults array means the request was cancelled, and it is treated
                // the same as a denial.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    new AlertDialog.Builder(mContext)
                            .setTitle("Error")
                            .setMessage(R.string.no_camera_permission)
                            .setPositiveButton(android.R.string.ok, (dialog, id) -> dialog.cancel())
                            .show();
                } else {
                    startScan();
                }
                break;
            }
            case 5: {
                // Request 5 gates the referral downloads. If it is denied, nothing is downloaded
                // and the base class handles the result.
                if (Util.verifyPermissions(grantResults)) {
                    if (isRDialog) {
                        new DownloadImage(WalletsFragment.this.refImg, file,
                                mContext, isRDialog).execute();
                        new DownloadSImage(WalletsFragment.this.refShareImg, refFile, mContext)
                                .execute();
                    } else {
                        new DownloadShareImage(WalletsFragment.this.refShareImg, refFile,
                                mContext, isRDialog).execute();
                    }
                } else {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the token balance, the price label and the profile picture.
     */
    public void displayProfile(Profile mProfileObj) {
        // A null profile leaves the balance, label and picture as they were.
        if (mProfileObj == null) {
            return;
        }
        try {
            String mEVRBalanceDupli = mProfileObj.getTokens();
            String blockedBalance = mProfileObj.getTotalBlockedTokens();
            try {
                if (mEVRBalanceDupli != null && mEVRBalanceDupli.contains(",")) {
                    // Grouping commas are stripped because Double.parseDouble rejects them:
                    // "1,234.5" becomes 1234.5.
                    mEVRBalanceDupli = mEVRBalanceDupli.replaceAll(",", "");
                }
                // A null token string keeps the previous mEVRBalance.
                if (mEVRBalanceDupli != null) {
                    mEVRBalance = Double.parseDouble(mEVRBalanceDupli);
                }
                if (blockedBalance != null && !TextUtils.isEmpty(blockedBalance)) {
                    double mBlockedBalance;

                    if (blockedBalance.contains(",")) {
                        mBlockedBalance = Double
                                .parseDouble(blockedBalance.replaceAll(",", ""));
                    } else {
                        mBlockedBalance = Double.parseDouble(blockedBalance);
                    }

                    // The blocked amount is removed, and the result is always the non-negative
                    // difference. Tokens 1000 and blocked 250 give 750. Tokens 100 and blocked 250
                    // give 150. Equal amounts give 0 through the else branch.
                    if (mBlockedBalance > 0) {
                        if (mEVRBalance > mBlockedBalance) {
                            mEVRBalance -= mBlockedBalance;
                        } else {
                            mEVRBalance = mBlockedBalance - mEVRBalance;
                        }
                    }

                }
            } catch (Exception e) {
                // If the blocked amount fails to parse, the tokens value already parsed stays,
                // without the blocked amount taken off.
                e.printStackTrace();
            }
            try {
                // The price label changes only once a currency name is known.
                if (currencyName != null && !TextUtils.isEmpty(currencyName)) {
                    String price = currencyName + " " + getString(R.string.price);
                    tv_price.setText(price);
                }
                // To show profile image
                String imagePath = mProfileObj.getProfilePic();
                if (imagePath != null && !TextUtils.isEmpty(imagePath) && iv_profilepic != null) {
                    File profileImg = new File(imagePath);
                    // An existing local file is loaded as a File. Any other path string goes to
                    // Glide as is.
                    if (profileImg.exists()) {
                        // Decoded at 200×200 and kept out of the memory cache, so each call
                        // decodes again from the disk cache or the source.
                        GlideApp.with(mContext)
                                .asBitmap().load(profileImg).override(200, 200)
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                .skipMemoryCache(true)
                                .error(R.drawable.image_error)
                                .into(iv_profilepic);
                    } else {
                        GlideApp.with(mContext)
                                .asBitmap().load(imagePath).override(200, 200)
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                .skipMemoryCache(true)
                                .error(R.drawable.image_error)
                                .into(iv_profilepic);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
