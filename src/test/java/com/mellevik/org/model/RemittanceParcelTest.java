/*
 * Checks that a Remittance put into an Intent as the "remittance" extra comes back with its fields
 * intact after a full Parcel round trip. It runs under Robolectric with a plain Application.
 */
package com.mellevik.org.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A payment request travels between the remittance screens as the Intent extra "remittance". */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RemittanceParcelTest {

    @Test
    public void requestSurvivesTheIntentExtra() {
        Remittance sent = new Remittance(7, "tx-7", "Ann", "ann@example.com", "INV-1", "2026-01-02", "2026-01-09",
                "BTC", "0.5", "rent", "42000", "USD", "21000", "Pending", "Norway", "btc.png", "qr.png",
                "0xabc", "2026-01-02", 1, 2, 1, "11");
        // These fields are set after construction, so the round trip also covers what these
        // setters store.
        sent.setCryptoAddress("addr-from");
        sent.setOtherCryptoAddress("addr-to");
        sent.setSelected(true);

        Intent intent = new Intent().putExtra("remittance", sent);
        Parcel parcel = Parcel.obtain();
        // Writing the whole Intent and reading it back forces the extra to be flattened and
        // rebuilt, not handed over as the same object.
        intent.writeToParcel(parcel, 0);
        // The parcel must be rewound to its start before it is read.
        parcel.setDataPosition(0);
        Bundle extras = Intent.CREATOR.createFromParcel(parcel).getExtras();
        // Without this class loader, unparcelling the extra cannot find the Remittance class.
        extras.setClassLoader(Remittance.class.getClassLoader());
        Remittance got = extras.getParcelable("remittance");

        assertEquals("tx-7", got.getTransactionId());
        assertEquals("Ann", got.getName());
        assertEquals("0.5", got.getAmount());
        assertEquals("21000", got.getFiatCurrencyAmt());
        // Of the constructor's ints 1, 2 and 1, the 2 must come back as the status code.
        assertEquals(2, got.getStatusCode());
        assertEquals(1, got.getIsRequester());
        assertEquals("11", got.getWalletId());
        assertEquals("addr-from", got.getCryptoAddress());
        assertEquals("addr-to", got.getOtherCryptoAddress());
        assertTrue(got.isSelected());
    }
}
