/*
 * Shows the wallet header for one currency: its balance, the USD value with the 7-day change, the
 * blocked EVR amount and a QR image, plus send, receive and request actions. newInstance puts the
 * CurrencyType into the arguments, and onCreateView reads it back through getExtras. It then calls
 * init, which binds the views and calls displayData. A local broadcast can replace that
 * CurrencyType with a fresher copy and render it again. Send first passes 2FA-reset,
 * 2FA-activation and account-freeze checks before opening SendCoinsActivity. Dialogs are kept in
 * fields, so each show replaces the previous one and onDestroy can close them all; most methods
 * catch and print their own exceptions.
 */
package com.mellevik.org.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mellevik.org.MellevikApplication;
import com.mellevik.org.R;
import com.mellevik.org.activity.ActivateTwoFa;
import com.mellevik.org.activity.KYCStartActivity;
import com.mellevik.org.activity.KycSuccessActivity;
import com.mellevik.org.activity.RequestPayActivity;
import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.dialog.AppSucessDialog;
import com.mellevik.org.dialog.KYCDialogCallback;
import com.mellevik.org.dialog.MFADialogCallback;
import com.mellevik.org.dialog.VersionUpgradeDialog;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideApp;

/**
 * Serves as the click listener for the send, receive and request labels; onClick picks the action
 * by view id.
 */
public class TransHistoryFragmentNew extends Fragment implements ExtrasKey, View.OnClickListener {
    private TextView tv_evr, tv_usd, tv_blockedtokenvalue;
    private Typeface mRegular, msemibold;
    private View rootview;
    private Context mContext;
    /**
     * Shared state read by displayData, the click handlers and the intent extras; the broadcast
     * receiver may swap it for an updated copy.
     */
    private CurrencyType currencyType;
    private ImageView iv_qr;
    /**
     * Read once from preferences in init; when the value is 1, startSend shows the freeze message
     * instead of opening the send screen.
     */
    private int freezeStatus;
    private MellevikDbHelper dbHelper;
    /**
     * Each dialog field keeps the last shown instance, so a show method can dismiss it before
     * building a new one and onDestroy can close whatever is still open.
     */
    private AppSucessDialog appSucessDialog;
    private KYCDialogCallback kycDialogCallback;
    private String currencyName, transNo, cryptoType, cryptoQRCode;
    private AppAlertDialog appAlertDialog;
    private MFADialogCallback mfaDialogCallback;
    private VersionUpgradeDialog versionDialogCallback;
    /**
     * Becomes true when the "transt" key is present in the arguments, whatever value is stored
     * under it.
     */
    private boolean transt;

    /**
     * The currency goes under "someTitle", which is the key getExtras reads back into
     * currencyType.
     */
    public static TransHistoryFragmentNew newInstance(int index, CurrencyType currencyType) {
        TransHistoryFragmentNew fragment = new TransHistoryFragmentNew();
        Bundle b = new Bundle();
        b.putInt("someInt", index);
        b.putParcelable("someTitle", currencyType);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            rootview = inflater.inflate(R.layout.fragment_history_header, container, false);
            // mContext must be set before getExtras and init, because init, displayData and the
            // receiver registration all use it.
            mContext = getActivity();
            getExtras();
            init();
            // One receiver is registered for two actions; the single unregisterReceiver call in
            // onDestroy removes both registrations.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyTransfers,
                    new IntentFilter("com.mellevik.org.fragment.Header"));
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyTransfers,
                    new IntentFilter("com.mellevik.org.fragment.Address"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returned even if a later setup step threw, in which case the view is only partly bound;
        // if inflation itself failed it is null.
        return rootview;
    }

    /**
     * Copies each optional argument only when its key exists, so missing keys leave the fields at
     * their defaults (null or false).
     */
    private void getExtras() {
        try {
            Bundle extras = getArguments();
            if (extras != null) {
                if (extras.containsKey("transNo"))
                    transNo = extras.getString("transNo");

                if (extras.containsKey("crypto"))
                    cryptoType = extras.getString("crypto");

                if (extras.containsKey("transt"))
                    transt = true;

                if (extras.containsKey("someTitle"))
                    currencyType = extras.getParcelable("someTitle");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after getExtras, because the visibility checks and displayData read currencyType.
     */
    private void init() {
        try {
            // The freeze status is cached here, so a change to the preference after the view is
            // created is not seen by startSend.
            freezeStatus = Util.getIntValuePreferences(mContext, "freeze_status");
            dbHelper = MellevikApplication.getDBInstance();
            msemibold = Util.getSemiBold(mContext);
            mRegular = Util.getRegular(mContext);
            appAlertDialog = new AppAlertDialog(mContext);
            iv_qr = rootview.findViewById(R.id.iv_qr);
            tv_evr = rootview.findViewById(R.id.tv_evr);
            tv_evr.setTypeface(mRegular, Typeface.BOLD);
            tv_usd = rootview.findViewById(R.id.tv_usd);
            tv_usd.setTypeface(mRegular);
            tv_blockedtokenvalue = rootview.findViewById(R.id.tv_blockedtokenvalue);
            tv_blockedtokenvalue.setTypeface(mRegular);
            rootview.findViewById(R.id.ll_send).setVisibility(View.VISIBLE);

            TextView tv_send = rootview.findViewById(R.id.tv_send);
            tv_send.setTypeface(mRegular);
            tv_send.setOnClickListener(this);

            TextView tv_receive = rootview.findViewById(R.id.tv_receive);
            tv_receive.setTypeface(mRegular);
            tv_receive.setOnClickListener(this);

            TextView tv_req = rootview.findViewById(R.id.tv_req);
            tv_req.setTypeface(mRegular);
            tv_req.setOnClickListener(this);

            // Send and receive are shown only when the matching status is exactly 1; any other
            // value leaves them as the layout sets them. If currencyType is null, the call throws,
            // the catch ends init, and displayData never runs.
            if(currencyType.getCoinWithdrawStatus() == 1)
                tv_send.setVisibility(View.VISIBLE);

            if(currencyType.getCoinDepositStatus() == 1)
                tv_receive.setVisibility(View.VISIBLE);

            // Called last so that every view it writes to has already been looked up.
            displayData();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders the current currencyType into the header; it is called from init and again by the
     * receiver after a refresh.
     */
    private void displayData() {
        try {
           if(currencyType == null)
               return;

            // Stored in a field for the image load at the end of this method.
            cryptoQRCode = currencyType.getQrCode();

            String totalCoins = currencyType.getBalance();
            String type = currencyType.getType();

            // The balance and type are joined with a space, so "12.5" and "EVR" display as "12.5
            // EVR".
            if (totalCoins != null && !TextUtils.isEmpty(totalCoins)) {
                String value = totalCoins + " " + type;
                tv_evr.setText(value);
            }

            totalCoins = currencyType.getUsdTotalCoins();
            if (totalCoins != null && !TextUtils.isEmpty(totalCoins)) {
                // Grouping commas are removed so that parseDouble accepts the value, for example
                // "1,234.567" becomes "1234.567".
                if(totalCoins.contains(","))
                    totalCoins = totalCoins.replaceAll(",", "");
                // A value that is not numeric throws here; the catch then skips the blocked-token
                // row and the QR load.
                double num = Double.parseDouble(totalCoins);
                String percentage = currencyType.getChange7d();
                // When a 7-day change exists, it is appended after the formatted amount with no
                // dollar sign; otherwise the amount gets a "$ " prefix.
                if (percentage != null && !TextUtils.isEmpty(percentage))
                    tv_usd.setText(Util.formatTwoDecimalValue(num) + " " + percentage);
                else tv_usd.setText("$ " + Util.formatTwoDecimalValue(num));
            }
            // At this point totalCoins holds the USD string with commas removed, or null.
            Util.showLog("displayData  " + totalCoins);
            // The blocked-token row applies only to the EVR currency, matched case-insensitively.
            // Its value comes from the profile table rather than from currencyType.
            if (type != null && type.equalsIgnoreCase("evr")) {
                String totalBTotal = dbHelper.getProfileColumn("totalBTotal");
                if (totalBTotal != null && !TextUtils.isEmpty(totalBTotal)) {
                    // A stored literal "null" hides the row; a null or empty value leaves its
                    // visibility as it was.
                    if (totalBTotal.equalsIgnoreCase("null")) {
                        tv_blockedtokenvalue.setVisibility(View.GONE);
                    } else {
                        tv_blockedtokenvalue.setVisibility(View.VISIBLE);
                        // For example, a stored "40" is shown as "40 EVR".
                        String value = totalBTotal + " EVR";
                        tv_blockedtokenvalue.setText(value);
                    }
                }
            }

            // The QR image is loaded only when the currency carries a non-empty QR value.
            if (cryptoQRCode != null && !TextUtils.isEmpty(cryptoQRCode)) {
                // Glide loads the image as a 200x200 bitmap, skips the memory cache so each load
                // is fetched again, and shows image_error if the load fails.
                GlideApp.with(mContext).asBitmap().
                        load(cryptoQRCode).override(200, 200)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .skipMemoryCache(true)
                        .error(R.drawable.image_error)
                        .into(iv_qr);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The send path has three outcomes. A pending 2FA reset shows a dialog that closes the screen.
     * Disabled 2FA asks the user to activate it. In every other case the flow goes to startSend,
     * which checks the freeze status.
     */
    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            switch (id) {
                case R.id.tv_send:

                    String qrStatus = Util.getValuePreferences(mContext, "Twofa_status");

                    int isResetTwofa = Util.getIntValuePreferences(mContext, "is_reset_twofa");
                    String twofaMsg = Util.getValuePreferences(mContext, "twofamsg");


                    // A reset flag of 1 takes priority. Status "D" only matters when the flag is
                    // 0, so any other flag value goes straight to startSend.
                    if (isResetTwofa == 1) {
                        showOtpSuccessDialog(twofaMsg);//show reset aleart dialog
                    } else if (isResetTwofa == 0 && qrStatus.equalsIgnoreCase("D"))
                    {
                        showMFADialog();
                    }
                    else{
                        startSend();
                    }

                    break;

                case R.id.tv_receive:
                    // Without a currencyType, RequestActivity is still opened, but with no
                    // currency extras.
                    Intent addressIntent = new Intent(mContext, RequestActivity.class);
                    if (currencyType != null) {
                        addressIntent.putExtra("currencyType", currencyType.getType());
                        addressIntent.putExtra("cType", currencyType);
                    }
                    startActivity(addressIntent);
                    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;

                case R.id.tv_req:
                    // startPayReq does nothing when no currency is set.
                    startPayReq();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the action from the stored KYC state. An empty state or an unknown value goes on to
     * send. "verify kyc" asks for verification. "pending" shows the status screen. "reject" either
     * warns or shows the decline screen.
     */
    private void showKYC() {
        try {
            String result = Util.getValuePreferences(mContext, "kycVerif");
            String kycMandatory = Util.getValuePreferences(mContext, "kycMandatory");
            // A null or empty state means no KYC step is needed.
            if (result == null || TextUtils.isEmpty(result)) {
                startSend();
            } else {
                if (result.equalsIgnoreCase("verify kyc")) {
                    String msg = Util.getValuePreferences(mContext, "kycText");
                    // The server text is used unless it is null, empty or the literal "null"; the
                    // same fallback rule appears in each branch.
                    if (msg == null || TextUtils.isEmpty(msg) || msg.equalsIgnoreCase("null")) {
                        msg = getString(R.string.verfy_kyc);
                    }

                    // Only an explicit "0" makes KYC optional. A null or any other value is
                    // treated as mandatory, and the dialog then offers only the continue path.
                    if (kycMandatory != null && kycMandatory.equalsIgnoreCase("0")) {
                        showKYCAlert(msg);
                    } else {
                        showKYCDialog(msg);
                    }
                } else if (result.equalsIgnoreCase("pending")) {
                    String msg = Util.getValuePreferences(mContext, "kycText");
                    if (msg == null || TextUtils.isEmpty(msg) || msg.equalsIgnoreCase("null")) {
                        // Fills the resource's format placeholder with "processing".
                        msg = String.format(Util.getStringResourceByName(mContext, R.string.kyc_status), "processing");

                    }

                    Intent successKyc = new Intent(mContext, KycSuccessActivity.class);
                    successKyc.putExtra("msg", msg);
                    startActivity(successKyc);

                } else if (result.equalsIgnoreCase("reject")) {

                    String msg = Util.getValuePreferences(mContext, "kycText");
                    if (msg == null || TextUtils.isEmpty(msg) || msg.equalsIgnoreCase("null")) {
                        msg = Util.getStringResourceByName(mContext, R.string.kyc_sdecline);
                    }

                    // When KYC is optional, the warning lets the user continue to send. When it is
                    // mandatory, the decline screen opens with isDecline set.
                    if (kycMandatory != null && kycMandatory.equalsIgnoreCase("0")) {
                        showKYCVerAlert(msg);
                    } else {
                        Intent successKyc = new Intent(mContext, KycSuccessActivity.class);
                        successKyc.putExtra("isDecline", true);
                        successKyc.putExtra("msg", msg);
                        startActivity(successKyc);
                    }
                } else {
                    startSend();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Optional-KYC prompt with a Later label and an upper-cased continue label. The failure
     * callback closes it and continues to startSend; the success callback opens KYCStartActivity.
     */
    private void showKYCAlert(String msg) {
        try {
            // Any previous KYC dialog is dismissed before the field is overwritten, so the old one
            // does not stay on screen without a reference.
            dismissKYCDialog(kycDialogCallback);
            kycDialogCallback = new KYCDialogCallback(mContext, getString(R.string.kyc), msg, "", null,
                    getString(R.string.Later), getString(R.string.continue_finger).toUpperCase(), false,
                    R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onFailure() {
                    dismissKYCDialog(kycDialogCallback);
                    startSend();
                }

                @Override
                public void onSuccess(String value) {
                    dismissKYCDialog(kycDialogCallback);
                    Intent kyc = new Intent(mContext, KYCStartActivity.class);
                    startActivity(kyc);
                }
            });
            kycDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reject warning with the support mobile and email from preferences; both callbacks close it
     * and continue to startSend.
     */
    private void showKYCVerAlert(String msg) {
        try {
            String kycMobile = Util.getValuePreferences(mContext, "kycMobile");
            String kycEmail = Util.getValuePreferences(mContext, "kycEmail");
            dismissKYCDialog(kycDialogCallback);
            kycDialogCallback = new KYCDialogCallback(mContext, getString(R.string.kyc), msg, kycMobile, kycEmail, null,
                    getString(R.string.ok), false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onFailure() {
                    dismissKYCDialog(kycDialogCallback);
                    startSend();
                }

                @Override
                public void onSuccess(String value) {
                    dismissKYCDialog(kycDialogCallback);
                    startSend();

                }
            });
            kycDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Last step of every send path: a frozen account gets an error dialog, and any other account
     * opens SendCoinsActivity with the currency attached when one is set.
     */
    private void startSend() {
        try {
            if (freezeStatus == 1) {
                showErrorDialog(getString(R.string.freeze_mesg));
            } else {
                Intent sendCoins = new Intent(mContext, SendCoinsActivity.class);
                if (currencyType != null)
                    sendCoins.putExtra("ctype", currencyType);
                startActivity(sendCoins);
                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mandatory-KYC prompt. The failure callback only closes it, so the user cannot reach send
     * from here; success opens KYCStartActivity.
     */
    private void showKYCDialog(String msg) {
        try {
            dismissKYCDialog(kycDialogCallback);
            kycDialogCallback = new KYCDialogCallback(mContext, getString(R.string.kyc), msg, "", "", null,
                    getString(R.string.continue_finger).toUpperCase(), false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onFailure() {
                    dismissKYCDialog(kycDialogCallback);
                }

                @Override
                public void onSuccess(String value) {
                    dismissKYCDialog(kycDialogCallback);
                    Intent kyc = new Intent(mContext, KYCStartActivity.class);
                    startActivity(kyc);

                }
            });
            kycDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same contact-details dialog as showKYCVerAlert, but both callbacks only close it without
     * continuing to send.
     */
    private void showKYCVerDialog(String msg) {
        try {
            String kycMobile = Util.getValuePreferences(mContext, "kycMobile");
            String kycEmail = Util.getValuePreferences(mContext, "kycEmail");
            dismissKYCDialog(kycDialogCallback);
            kycDialogCallback = new KYCDialogCallback(mContext, getString(R.string.kyc), msg, kycMobile, kycEmail, null,
                    getString(R.string.ok), false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onFailure() {
                    dismissKYCDialog(kycDialogCallback);
                }

                @Override
                public void onSuccess(String value) {
                    dismissKYCDialog(kycDialogCallback);
                }
            });
            kycDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter shadows the field; callers pass the field, so this dismisses whichever
     * instance is current.
     */
    private void dismissKYCDialog(KYCDialogCallback kycDialogCallback) {
        try {
            if (kycDialogCallback != null && kycDialogCallback.isShowing())
                kycDialogCallback.dismiss();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes every dialog still held so none outlives the fragment, then unregisters the receiver
     * using the context saved in onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            dismissAppSucessDialog(appSucessDialog);
            dismissKYCDialog(kycDialogCallback);
            dismissAlertDialog(mfaDialogCallback);
            dismissversionDialog(versionDialogCallback);
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(notifyTransfers);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void dismissAppSucessDialog(AppSucessDialog appSucessDialog) {
        if (appSucessDialog != null && appSucessDialog.isShowing())
            appSucessDialog.dismiss();
    }

    /**
     * Both callbacks dismiss the dialog and finish the host activity, so acknowledging the freeze
     * message also leaves the screen.
     */
    private void showErrorDialog(String message) {
        try {
            dismissAppSucessDialog(appSucessDialog);
            appSucessDialog = new AppSucessDialog(mContext, message, new DialogCallback() {
                @Override
                public void onFailure() {
                    try {
                        dismissAppSucessDialog(appSucessDialog);
                        ((Activity) mContext).finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(String value) {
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
     * The request screen needs the currency, so nothing happens when currencyType is null.
     */
    private void startPayReq() {
        try {
            if (currencyType != null) {
                Intent payReq = new Intent(mContext, RequestPayActivity.class);
                payReq.putExtra("ctype", currencyType);
                startActivity(payReq);
                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissAlertDialog(MFADialogCallback alertDialog) {
        if (alertDialog != null && alertDialog.isShowing())
            alertDialog.dismiss();
    }

    /**
     * Prompts to enable 2FA. The failure callback only closes the prompt. The success callback
     * opens ActivateTwoFa with the currency and then dismisses the prompt.
     */
    private void showMFADialog() {
        try {
            dismissAlertDialog(mfaDialogCallback);
            String title = Util.getStringResourceByName(mContext, R.string.secuty);
            String msg = Util.getStringResourceByName(mContext, R.string.gauthtext);
            mfaDialogCallback = new MFADialogCallback(mContext, title, msg, null, null, "LATER",
                    "ACTIVATE", true, new DialogCallback() {
                @Override
                public void onFailure() {
                    dismissAlertDialog(mfaDialogCallback);
                }

                @Override
                public void onSuccess(String dialogValue) {
                    try {
                        Intent activate = new Intent(mContext, ActivateTwoFa.class);
                        if (currencyType != null)
                            activate.putExtra("ctype", currencyType);
                        startActivity(activate);
                        ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        dismissAlertDialog(mfaDialogCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            mfaDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissversionDialog(VersionUpgradeDialog versionDialogCallback) {
        if (versionDialogCallback != null && versionDialogCallback.isShowing())
            versionDialogCallback.dismiss();
    }

    /**
     * Shows the stored 2FA-reset message under a fixed "Reset 2FA" title; both callbacks close it
     * and finish the host activity.
     */
    private void showOtpSuccessDialog(String msg) {
        try {
            dismissversionDialog(versionDialogCallback);

            versionDialogCallback = new VersionUpgradeDialog(mContext, "Reset 2FA", msg, null, null, null,
                    Util.getStringResourceByName(mContext, R.string.ok), false, R.drawable.icon_error, new DialogCallback() {
                @Override
                public void onFailure() {
                    try {
                        dismissversionDialog(versionDialogCallback);
                        ((Activity) mContext).finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(String value) {
                    try {
                        dismissversionDialog(versionDialogCallback);
                        ((Activity) mContext).finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            versionDialogCallback.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Refreshes the header when an updated copy of the shown currency is broadcast
    BroadcastReceiver notifyTransfers = new BroadcastReceiver() {
        // Reacts only to intents carrying a "refHeader" CurrencyType. Other broadcasts on the two
        // registered actions leave the header unchanged.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null) {
                    if (intent.hasExtra("refHeader")) {
                        CurrencyType currencyType1 = intent.getParcelableExtra("refHeader");
                        // The copy is accepted only when CurrencyType.equals matches it to the
                        // currency already shown. The field is replaced before displayData runs,
                        // so the new values are the ones rendered.
                        if (currencyType != null && currencyType.equals(currencyType1)) {
                            currencyType = currencyType1;
                            displayData();
                        }

                    }
                    intent.hasCategory("wallet_address");
                    intent.hasCategory("qr_code");

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
