package com.mellevik.org.fragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.mellevik.org.MellevikApplication;
import com.mellevik.org.activity.SelectAddressBookActivity;
import com.mellevik.org.managers.FragmentHostActivity;
import com.mellevik.org.model.CurrencyType;

/**
 * The address book. From the drawer or the save-address shortcut it hosts AddressBookFragment.
 * Opened for a pick ("isFromReq" with "walletId" and "currencyName", request 9898), the choice is
 * made in SelectAddressBookActivity, whose "addressBook" result goes straight back to the caller.
 */
public class AddressBookActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return AddressBookFragment.newInstance();
    }

    @Override
    protected boolean hostsFragment() {
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.getBoolean("isFromReq", false)) {
                String walletId = extras.getString("walletId");
                String currencyName = extras.getString("currencyName");
                CurrencyType currencyType = null;
                if (currencyName != null) {
                    currencyType = MellevikApplication.getDBInstance().getCurencyByName(currencyName);
                }
                if (currencyType == null) {
                    currencyType = new CurrencyType();
                    currencyType.setName(currencyName);
                }
                if (walletId != null) {
                    currencyType.setWalletId(walletId);
                }
                Intent intent = new Intent(this, SelectAddressBookActivity.class);
                intent.putExtra("currencyType", currencyType);
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                finish();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
