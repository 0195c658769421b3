package com.mellevik.org.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mellevik.org.R;
import com.mellevik.org.activity.DashboardActivity;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

/**
 * First step of the 6-digit transaction PIN setup, hosted by TransactionSetupActivity with its
 * launch extras as arguments. "Set up" opens SixdigitTransPinActivity with those extras (isSettings,
 * isForSend, isRecharge, isHome, sendAddress, tradingHistory, pkgProduct, name, email,
 * subscribeType, ...) plus "sixdigit", which is true when the device can also confirm payments
 * by fingerprint and that is not turned on yet. "Later" goes back, or to the dashboard when the
 * setup was reached straight after sign-in (no extras).
 */
public class TransSetupFragment extends Fragment implements View.OnClickListener, ExtrasKey {

    private Context mContext;
    private Bundle arguments;
    private boolean isFromSettings;

    public static TransSetupFragment newInstance() {
        return new TransSetupFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trans_setup, container, false);
        try {
            mContext = getActivity();
            getExtras();
            init(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private void getExtras() {
        arguments = getArguments() != null ? new Bundle(getArguments()) : new Bundle();
        isFromSettings = arguments.getBoolean("isSettings", false);
    }

    private void init(View view) {
        Typeface msemibold = Util.getSemiBold(mContext);
        Typeface mRegular = Util.getRegular(mContext);

        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setTypeface(msemibold);
        tv_title.setText(Util.getStringResourceByName(mContext, R.string.setup_transaction));

        view.findViewById(R.id.ll_home).setOnClickListener(this);

        TextView tv_transsetup_head = (TextView) view.findViewById(R.id.tv_transsetup_head);
        tv_transsetup_head.setTypeface(msemibold);
        tv_transsetup_head.setText(Util.getStringResourceByName(mContext, R.string.six_digit_setup));

        TextView tv_transsetup_desc = (TextView) view.findViewById(R.id.tv_transsetup_desc);
        tv_transsetup_desc.setTypeface(mRegular);
        tv_transsetup_desc.setText(Util.getStringResourceByName(mContext, R.string.six_digit_desc));

        Button btn_transsetup = (Button) view.findViewById(R.id.btn_transsetup);
        btn_transsetup.setTypeface(msemibold);
        btn_transsetup.setText(Util.getStringResourceByName(mContext, R.string.setup));
        btn_transsetup.setOnClickListener(this);

        TextView tv_transsetup_later = (TextView) view.findViewById(R.id.tv_transsetup_later);
        tv_transsetup_later.setTypeface(mRegular);
        tv_transsetup_later.setText(Util.getStringResourceByName(mContext, R.string.Later));
        tv_transsetup_later.setOnClickListener(this);
        // Changing the PIN from the settings is not skipped; the back arrow leaves instead.
        tv_transsetup_later.setVisibility(isFromSettings ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_transsetup) {
            startPinSetup();
        } else if (id == R.id.tv_transsetup_later || id == R.id.ll_home) {
            leave();
        }
    }

    private void startPinSetup() {
        try {
            Intent intent = new Intent(mContext, SixdigitTransPinActivity.class);
            intent.putExtras(arguments);
            intent.putExtra("sixdigit", canAddFingerprint());
            startActivity(intent);
            ((Activity) mContext).finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fingerprint payment setup follows the PIN only where a finger can be read and the setting
     * is still off.
     */
    private boolean canAddFingerprint() {
        try {
            if (Util.getBooleanValuePreferences(mContext, "fingerTransSetting")) {
                return false;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                FingerprintManager manager = (FingerprintManager) mContext.getSystemService(Context.FINGERPRINT_SERVICE);
                return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void leave() {
        try {
            if (arguments.isEmpty()) {
                Intent intent = new Intent(mContext, DashboardActivity.class);
                intent.putExtra("getProfile", true);
                startActivity(intent);
            }
            ((Activity) mContext).finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
