/*
 * Works as a relay with no screen content of its own. onCreate reads the wallet parcel and
 * launches the address-book list for a result. onActivityResult turns the returned entry into a
 * Transaction and broadcasts it locally. The screen finishes in onActivityResult on every outcome,
 * and in onCreate only if reading the extras or launching throws.
 */
package com.mellevik.org;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevik.org.activity.SelectAddressBookActivity;
import com.mellevik.org.model.AddresBook;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.model.Transaction;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

/**
 * Recipient picker of the send screen. The entries of the wallet's address book ("ctype") are
 * listed by SelectAddressBookActivity; the picked one goes back to the open send screen as a
 * "sendAddress" transfer with its "name" on "com.mellevik.org.fragment.Barcode", and this screen
 * closes. Backing out of the list closes it without a broadcast.
 */
public class SendToAddress extends AppCompatActivity implements ExtrasKey {

    /**
     * Matches the list's answer in onActivityResult. An answer with any other code still closes
     * this screen.
     */
    private static final int REQUEST_ADDRESS = 11;
    private CurrencyType currencyType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Util.disableScreenshot(this);
            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.containsKey("ctype")) {
                currencyType = extras.getParcelable("ctype");
            }
            // Launched only on first creation. After recreation the earlier list is still open,
            // and its result still arrives here, so launching again would stack a second list.
            if (savedInstanceState == null) {
                Intent intent = new Intent(this, SelectAddressBookActivity.class);
                // Without a "ctype" extra the list starts with no currencyType.
                if (currencyType != null) {
                    intent.putExtra("currencyType", currencyType);
                }
                startActivityForResult(intent, REQUEST_ADDRESS);
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == REQUEST_ADDRESS && resultCode == RESULT_OK && data != null) {
                AddresBook addresBook = data.getParcelableExtra("addressBook");
                if (addresBook != null) {
                    // The entry's address becomes the transaction address. Its name and web id are
                    // copied over, and isSaved is set to 1.
                    Transaction sendAddress = new Transaction(addresBook.getEvrAddress(), "", 0, "Sender");
                    sendAddress.setName(addresBook.getName());
                    sendAddress.setWebId(addresBook.getWebId());
                    sendAddress.setIsSaved(1);
                    Intent intent = new Intent("com.mellevik.org.fragment.Barcode");
                    intent.putExtra("sendAddress", sendAddress);
                    // A null name is sent as "", so a receiver reading "name" always gets a
                    // string.
                    intent.putExtra("name", addresBook.getName() == null ? "" : addresBook.getName());
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try, so a cancel, missing data or an exception all close the screen with the
        // slide-out animation.
        finish();
        overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
    }
}
