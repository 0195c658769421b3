package com.mellevik.org.cryptopayment;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.mellevik.org.R;
import com.mellevik.org.managers.InfoRows;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

/**
 * Buy crypto by card, opened from the dashboard header when the card tab is on. The tree holds no
 * card payment logic, so the screen shows its title and a short note, and goes back.
 */
public class CardPayment extends AppCompatActivity implements ExtrasKey {

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Util.disableScreenshot(this);
            setContentView(R.layout.activity_info_rows);
            mContext = this;
            Util.setLocale(mContext);
            InfoRows.bindHeader(this, getString(R.string.card_payment_title));
            InfoRows.showEmptyIfNone(findViewById(android.R.id.content), getString(R.string.card_payment_note));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
    }
}
