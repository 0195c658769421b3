package com.mellevik.org.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mellevik.org.R;
import com.mellevik.org.activity.ActiveListActivity;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.model.Profile;
import com.mellevik.org.qrcode.MaterialBarcodeScannerBuilder;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideApp;
import com.google.android.gms.vision.barcode.Barcode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyWalletFragment extends Fragment implements View.OnClickListener, ExtrasKey, SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView rv;
    private RecyclerView rv_sort;
    private CurrencyAdapter currencyAdapter;
    private CurrencyAdapter sortAdapter;
    private ProgressBar progressBar1;
    private Context mContext;

    /**
     * Next index of totalCurrencies to page in. It stays between 0 and totalSize.
     */
    private int subIndex = 0;
    private int totalSize = 0;
    /**
     * The values 5 and 6 select the gain and loss lists in the time-frame handlers. showBoth sets
     * it to -1.
     */
    private int filterPos;
    private String fromFilterType;
    private double mEVRBalance;
    private String currencyName;
    private String sixPin;
    private TextView tv_no_data, tv_fav_no_data, tv_active, tv_change, tv_price;
    private ImageView iv_profilepic;
    private LinearLayout ll_holdingsList, ll_invite, ll_wallets;


    /**
     * Hands totalCurrencies to currencyAdapter in pages of ten and advances subIndex. Example:
     * with totalSize 25, calls take 0–10, 10–20, then 20–25. After that, calls only clear the
     * loading footer.
     */
    private void loadMoreItems() {
        try {
            if (subIndex >= totalSize) {
                if (currencyAdapter != null) {
                   currencyAdapter.dismissLoading();
                }
                return;
            }

            // With nothing loaded yet, the list stays hidden and the spinner shows. subIndex is
            // not advanced.
            if (totalCurrencies == null || totalCurrencies.isEmpty()) {
                rv.setVisibility(View.GONE);
                progressBar1.setVisibility(View.VISIBLE);
                if (currencyAdapter != null) {
                    currencyAdapter.dismissLoading();
                }
                return;
            }

            List<CurrencyType> subList = new ArrayList<>();
            // Example: subIndex 20 and totalSize 25 give diff 5, so items 20–24 are taken and
            // subIndex becomes 25. A diff of exactly 10 goes to the else branch with the same
            // result.
            int diff = totalSize - subIndex;
            try {
                if (diff > 10) {
                    // If totalSize is larger than the list, subList throws before subIndex moves.
                    // The inner catch then leaves subList empty, so only the loading footer is
                    // dismissed.
                    subList = totalCurrencies.subList(subIndex, subIndex + 10);
                    subIndex += 10;
                } else {
                    subList = totalCurrencies.subList(subIndex, subIndex + diff);
                    subIndex = subIndex + diff;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            rv.setVisibility(View.VISIBLE);
            progressBar1.setVisibility(View.GONE);
            if (!subList.isEmpty()) {
                if (currencyAdapter != null) {
                    currencyAdapter.dismissLoading();
                    currencyAdapter.addMore(subList);
                } else {
                    currencyAdapter = new CurrencyAdapter(mContext, 0);
                    currencyAdapter.addAll(subList);
                    rv.setAdapter(currencyAdapter);
                    // Keeps up to totalSize off-screen row views cached, so every row created
                    // stays in memory.
                    rv.setItemViewCacheSize(totalSize);
                }
            } else {
                if (currencyAdapter != null) {
                    currencyAdapter.dismissLoading();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * The two header taps act as toggles: if their popup is already showing, the tap only closes
     * it. The cast below requires mContext to be an Activity.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.tv_fav_no_data:
                    startActivity(new Intent(mContext, ActiveListActivity.class));
                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.id.ll_holdings:
                    showFilterPopup(R.style.DialogAnimation_2);
                    break;
                case R.id.ll_holdingsList:
                    if(popupWindow != null && popupWindow.isShowing()){
                       dismissPopup(popupWindow);
                    } else {
                        showListholdings();
                    }
                    break;
                case R.id.ll_price:
                    if(popupWindow1 != null && popupWindow1.isShowing()){
                        dismissPopup(popupWindow1);
                    }else {
                        showPriceList();
                    }
                    break;


                case R.id.iv_close:
                    ll_invite.setVisibility(View.GONE);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private PopupWindow popupWindow;
    private void dismissPopup(PopupWindow popup) {
        try{
            if(popup != null && popup.isShowing()){
                popup.dismiss();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Builds a new PopupWindow on each call and replaces the field. The old one is dismissed first
     * so it is not left showing without a reference.
     */
    private void showListholdings() {
        try {
            dismissPopup(popupWindow1);
            dismissPopup(popupWindow);
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService (Activity.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.view_list, null);
            popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

            // Set content view
            popupWindow.setContentView(popupView);
            // Animation style
            popupWindow.setAnimationStyle(R.style.Animation);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            // Show the popup window below the holdings list
            popupWindow.showAsDropDown(ll_holdingsList, 0, 15);

            TextView tv_list = (TextView) popupView.findViewById(R.id.tv_list);
            tv_list.setTypeface(mRegular);
            TextView tv_fav = (TextView) popupView.findViewById(R.id.tv_fav);
            tv_fav.setTypeface(mRegular);
            TextView tv_both = (TextView) popupView.findViewById(R.id.tv_days);
            tv_both.setTypeface(mRegular);
            tv_both.setText(getString(R.string.both));
            tv_both.setVisibility(View.VISIBLE);

            tv_list.setOnClickListener(view -> {
                try {
                    dismissPopup(popupWindow);
                    showActiveList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            tv_fav.setOnClickListener(view -> {
                try {
                    dismissPopup(popupWindow);
                    showFavList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            tv_both.setOnClickListener(view -> {
                try {
                    dismissPopup(popupWindow);
                    showBoth();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showBoth() {
        try {
            // Clearing filterPos to -1 matters. The time-frame handlers only rebuild the list from
            // a gain or loss list while filterPos is 5 or 6, so after this they only redraw.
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
                // Replaces any paged adapter with one holding the whole list at once.
                currencyAdapter = new CurrencyAdapter(mContext, 5);
                rv.setAdapter(currencyAdapter);
                currencyAdapter.addAll(totalCurrencies);
            } else {
                rv.setVisibility(View.GONE);
                tv_no_data.setVisibility(View.VISIBLE);
                progressBar1.setVisibility(View.VISIBLE);
            }

        } catch (Exception e){
            e.printStackTrace();
        }
    }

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
                // When there are no pinned items, the wallet container is hidden and
                // tv_fav_no_data is shown. Tapping it opens ActiveListActivity.
                currencyAdapter = new CurrencyAdapter(mContext, 1);
                rv.setAdapter(currencyAdapter);
                currencyAdapter.addAll(favCurrencies);
            } else {
                tv_fav_no_data.setVisibility(View.VISIBLE);
                rv.setVisibility(View.GONE);
                ll_wallets.setVisibility(View.GONE);
            }

        } catch (Exception e){
            e.printStackTrace();
        }
    }
    private void showActiveList() {
       try {
           tv_fav_no_data.setVisibility(View.GONE);
           ll_wallets.setVisibility(View.VISIBLE);
           tv_no_data.setVisibility(View.GONE);
           rv_sort.setVisibility(View.GONE);
           tv_active.setText(getString(R.string.list));
           // tv_active is shown in both branches. Only the list or the no-data text changes.
           if (activeCurrencies != null && !activeCurrencies.isEmpty()) {
               tv_active.setVisibility(View.VISIBLE);
               rv.setVisibility(View.VISIBLE);
               progressBar1.setVisibility(View.GONE);
               currencyAdapter = new CurrencyAdapter(mContext, 2);
               rv.setAdapter(currencyAdapter);
               currencyAdapter.addAll(activeCurrencies);
           } else {
               tv_active.setVisibility(View.VISIBLE);
               rv.setVisibility(View.GONE);
               ll_wallets.setVisibility(View.GONE);
               tv_no_data.setVisibility(View.VISIBLE);
           }
       } catch (Exception e){
           e.printStackTrace();
       }
    }



    private PopupWindow popupWindow1;
    /**
     * Reuses the view_list layout and relabels its three rows as time frames. Both popups are
     * closed first so only one dropdown is open at a time.
     */
    private void showPriceList() {
       try {
           dismissPopup(popupWindow1);
           dismissPopup(popupWindow);
           LayoutInflater inflater1 = (LayoutInflater) mContext.getSystemService (Activity.LAYOUT_INFLATER_SERVICE);
           View popupView1 = inflater1.inflate(R.layout.view_list, null);
           popupWindow1 = new PopupWindow(popupView1, WindowManager.LayoutParams.WRAP_CONTENT,  WindowManager.LayoutParams.WRAP_CONTENT);

           // Set content view
           popupWindow1.setContentView(popupView1);
           // Animation style
           popupWindow1.setAnimationStyle(R.style.Animation);
           popupWindow1.setTouchable(true);
           popupWindow1.setOutsideTouchable(true);
           // Show the popup window below the price header
           popupWindow1.showAsDropDown(tv_price, 0, 15);


           TextView tv_list24 = (TextView) popupView1.findViewById(R.id.tv_list);
           tv_list24.setTypeface(mRegular);
           tv_list24.setText(getString(R.string.lst_onehour));

           TextView tv_fav24 = (TextView) popupView1.findViewById(R.id.tv_fav);
           tv_fav24.setTypeface(mRegular);
           tv_fav24.setText(getString(R.string.lst_twentyfour));


           TextView tv_both24 = (TextView) popupView1.findViewById(R.id.tv_days);
           tv_both24.setVisibility(View.VISIBLE);
           tv_both24.setTypeface(mRegular);
           tv_both24.setText(getString(R.string.lst_days));

           // Row mapping: the first row sets timePos 1 with the 1h lists, the second sets 0 with
           // the 24h lists, and the third sets 2 with the 7d lists.
           tv_list24.setOnClickListener(view -> {
               try {
                   dismissPopup(popupWindow1);
                   // Picking the time frame already in use only closes the popup. No dialog is
                   // shown and no data is reloaded.
                   if (timePos == 1)
                       return;
                   timePos = 1;
                   tv_change.setText(getString(R.string.price_1hr));
                   showWalletDialog(gain1hrList, loss1hrList);
                   // Only filter 5 or 6 gets new data from the matching gain or loss list. Any
                   // other filter just redraws both adapters with their current items.
                   if (filterPos == 5) {
                       updateAdapter(gain1hrList);
                   } else  if (filterPos == 6) {
                       updateAdapter(loss1hrList);
                   } else {
                       if (currencyAdapter != null) {
                           currencyAdapter.notifyDataSetChanged();
                       }
                       if (sortAdapter != null) {
                           sortAdapter.notifyDataSetChanged();
                       }
                   }
               } catch (Exception e) {
                   e.printStackTrace();
               }
           });
           tv_fav24.setOnClickListener(view -> {
               try {
                   dismissPopup(popupWindow1);
                   if (timePos == 0)
                       return;

                   timePos = 0;
                   tv_change.setText(getString(R.string.change_hr));
                   showWalletDialog(gain24hrList, loss24hrList);
                   if (filterPos == 5) {
                       updateAdapter(gain24hrList);
                   } else  if (filterPos == 6) {
                       updateAdapter(loss24hrList);
                   } else {
                       if (currencyAdapter != null) {
                           currencyAdapter.notifyDataSetChanged();
                       }
                       if (sortAdapter != null) {
                           sortAdapter.notifyDataSetChanged();
                       }
                   }
               } catch (Exception e) {
                   e.printStackTrace();
               }
           });
           tv_both24.setOnClickListener(view -> {
               try {
                   dismissPopup(popupWindow1);
                   if (timePos == 2)
                       return;
                   timePos = 2;
                   tv_change.setText(getString(R.string.price_7d));
                   showWalletDialog(gain7dList, loss7dList);
                   if (filterPos == 5) {
                       updateAdapter(gain7dList);
                   } else  if (filterPos == 6) {
                       updateAdapter(loss7dList);
                   } else {
                       if (currencyAdapter != null) {
                           currencyAdapter.notifyDataSetChanged();
                       }
                       if (sortAdapter != null) {
                           sortAdapter.notifyDataSetChanged();
                       }
                   }
               } catch (Exception e) {
                   e.printStackTrace();
               }
           });


       } catch (Exception e){
           e.printStackTrace();
       }
    }

    private boolean isRDialog = true;
    private String refShareImg, refImg;
    /**
     * The download only starts here when requestGallery() returns false. The request-code-5
     * permission result repeats these downloads but reads the field isRDialog, not this parameter,
     * so the two must hold the same value.
     */
    private void sendReferal(boolean isRefDialog) {
        if(!requestGallery()){
            if (isRefDialog)  {
                new DownloadImage(refImg, file, mContext, isRefDialog).execute();
                new DownloadSImage(refShareImg, refFile, mContext).execute();
            } else {
                new DownloadShareImage(refShareImg, refFile, mContext, isRefDialog).execute();
            }
        }
    }
    private File refFile;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 111 returns a scanned code in the "barcode" extra. A null intent throws here and
        // is swallowed by the catch.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            try {
                String barcode = data.getStringExtra("barcode");
                // With no sixPin set, the user is sent to TransactionSetupActivity first.
                // Otherwise the code goes out as a local broadcast that receivers must register
                // for under this exact action string.
                if (sixPin == null || TextUtils.isEmpty(sixPin)) {
                    Intent intent = new Intent(mContext, TransactionSetupActivity.class);
                    intent.putExtra("isSettings", true);
                    intent.putExtra("isForSend", true);
                    intent.putExtra("barcode", barcode);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent("com.mellevik.org.fragment.Barcode");
                    intent.putExtra("barcode", barcode);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private Barcode barcodeResult;
    private void startScan() {
        try {
            new MaterialBarcodeScannerBuilder()
                    .withActivity(getActivity())
                    .withEnableAutoFocus(true)
                    .withBleepEnabled(true)
                    .withBackfacingCamera()
                    .withCenterTracker()
                    .withText(Util.getStringResourceByName(mContext, R.string.scanning))
                    .withResultListener(barcode1 -> {
                        try {
                            barcodeResult = barcode1;
                            String rawValue = barcodeResult.rawValue;
                            // Empty scans are ignored. Otherwise it follows the same sixPin
                            // branching as onActivityResult and also attaches the full Barcode
                            // parcel.
                            if (rawValue != null && !TextUtils.isEmpty(rawValue)) {
                                if (sixPin == null || TextUtils.isEmpty(sixPin)) {
                                    Intent intent = new Intent(mContext, TransactionSetupActivity.class);
                                    intent.putExtra("isSettings", true);
                                    intent.putExtra("isForSend", true);
                                    intent.putExtra("barcode", rawValue);
                                    intent.putExtra("barcodeResult", barcodeResult);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent("com.mellevik.org.fragment.Barcode");
                                    intent.putExtra("barcode", rawValue);
                                    intent.putExtra("barcodeResult", barcodeResult);
                                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }).build().startScan();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Restoring code must read the scan back under the same "BARCODE" key.
        outState.putParcelable("BARCODE", barcodeResult);
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        try {
            // Downloads repeat only if every permission in the result was granted. A denial just
            // falls through to the superclass.
            if (requestCode == 5) {
                if (Util.verifyPermissions(grantResults)) {
                    if (isRDialog) {
                        new DownloadImage(refImg, file, mContext, isRDialog).execute();
                        new DownloadSImage(refShareImg, refFile, mContext).execute();


                    } else {
                        new DownloadShareImage(refShareImg, refFile, mContext, isRDialog).execute();
                    }
                } else {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            } else if (requestCode == 2) {
                // Received permission result for camera permission.
                // Check if the only required permission has been granted
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startScan();
                } else {
                    DialogInterface.OnClickListener listener = (dialog, id) -> dialog.cancel();
                    new AlertDialog.Builder(mContext)
                            .setTitle("Error")
                            .setMessage(R.string.no_camera_permission)
                            .setPositiveButton(android.R.string.ok, listener)
                            .show();
                }
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private File file;


    public void displayProfile(Profile profile) {
        if(profile != null) {
            try {
                String balToken = profile.getTokens();
                String blockToken = profile.getTotalBlockedTokens();
                try {
                    // Thousands separators are stripped before parsing, so "1,234.50" becomes
                    // 1234.5. A null token leaves the previous balance. A parse failure also skips
                    // the blocked-token step.
                    if (balToken != null && balToken.contains(",")) {
                        balToken = balToken.replaceAll(",", "");
                    }
                    if(balToken != null) {
                        mEVRBalance = Double.parseDouble(balToken);
                    }
                    if (blockToken != null && !TextUtils.isEmpty(blockToken)) {
                        if (blockToken.contains(",")) {
                            blockToken = blockToken.replaceAll(",", "");
                        }
                        double mBlockedBal = Double.parseDouble(blockToken);
                        if(mBlockedBal > 0)
                            mEVRBalance = mEVRBalance > mBlockedBal ? mEVRBalance - mBlockedBal :  mBlockedBal - mEVRBalance;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                if (currencyName != null && !TextUtils.isEmpty(currencyName)) {
                    String sPrice = currencyName + " " + getString(R.string.price);
                    tv_price.setText(sPrice);
                }
                String profilePic = profile.getProfilePic();
                if (profilePic != null && !TextUtils.isEmpty(profilePic)) {
                    if (iv_profilepic != null) {
                        // A string naming an existing local file is loaded as a file. Otherwise
                        // the string is passed to Glide unchanged.
                        File file = new File(profilePic);
                        if (file.exists()) {
                            // Decodes at 200×200 and bypasses the memory cache, so each load comes
                            // from the disk cache or the source.
                            GlideApp.with(mContext).asBitmap().load(file).override(200, 200).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).skipMemoryCache(true).error(R.drawable.image_error).into(iv_profilepic);
                        } else {
                            GlideApp.with(mContext).asBitmap().load(profilePic).override(200, 200).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).skipMemoryCache(true).error(R.drawable.image_error).into(iv_profilepic);
                        }
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private List<CurrencyType> activeCurrencies, totalCurrencies,favCurrencies, gain1hrList, gain24hrList, gain7dList, loss1hrList, loss24hrList, loss7dList;
    /**
     * Selected time frame: 0 is 24h (the default), 1 is 1h, and 2 is 7d.
     */
    private int timePos = 0;
    private Typeface mRegular;

}
