/*
 * Shows every currency the Java runtime knows in a plain list and hands the one the user taps back
 * to the calling activity. onCreate builds the screen, fills an ArrayAdapter from
 * Currency.getAvailableCurrencies, and the item click handler returns the tapped currency's ISO
 * code under the "currencycode" extra with RESULT_OK before finishing.
 */
package com.mellevik.org;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevik.org.utils.Util;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Set;

public class CurrencyActivity extends Activity {

    ListView listCurrency;
    List<Currency> availableCurrenciesList;
    Set<Currency> availableCurrenciesSet;
    ArrayAdapter<Currency> adapter;
    private TextView tv_title;
    private Typeface msemibold, mRegular;
    private LinearLayout ll_home;
    private Context mcontext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup runs in one try, so an exception is only printed and the screen may be left
        // partly built.
        try {
            Util.disableScreenshot(this);
            setContentView(R.layout.activity_currencies);
            mcontext = this;
            Util.setLocale(this);
            msemibold = Util.getSemiBold(this);
            mRegular = Util.getRegular(this);
            listCurrency = findViewById(R.id.currencylist);
            ll_home = (LinearLayout) findViewById(R.id.ll_home);
            // Closing from the home bar sets no result, so the caller receives the Activity
            // default, RESULT_CANCELED.
            ll_home.setOnClickListener(view -> finish());
            tv_title = (TextView) findViewById(R.id.tv_title);
            tv_title.setText(Util.getStringResourceByName(mcontext, R.string.currencies));
            tv_title.setTypeface(msemibold);

            availableCurrenciesSet = Currency.getAvailableCurrencies();
            // The list keeps the set's iteration order, which is not sorted here.
            availableCurrenciesList = new ArrayList<>(availableCurrenciesSet);
            // simple_list_item_1 shows each item's toString(), which for Currency is its ISO 4217
            // code, for example "EUR".
            adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, availableCurrenciesList);
            listCurrency.setAdapter(adapter);
            listCurrency.setOnItemClickListener((parent, view, position, id) -> {

                Currency item = (Currency) parent.getItemAtPosition(position);
                String code = item.getCurrencyCode();
                String name = item.getDisplayName();
                String symbol = item.getSymbol();
                Intent intent = new Intent();
                // Only the code goes back to the caller; the name and symbol are used just for the
                // toast.
                intent.putExtra("currencycode", code);
                setResult(RESULT_OK, intent);
                finish();
                Toast.makeText(this, name + "\n" + code + "\n" + symbol, Toast.LENGTH_LONG).show();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
