/*
 * Shows a searchable list of countries received as a parcelable list extra and returns the tapped
 * one to the caller as the activity result. onCreate reads the extra, then init sets up the search
 * box and the RecyclerView. filter rebuilds the shown list from countryList after every text
 * change. The adapter reads only shown, so that list is changed only inside filter, which then
 * refreshes the adapter. The back control finishes without setting a result, so the caller gets
 * the default cancelled result.
 */
package com.mellevik.org.recharge;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellevik.org.R;
import com.mellevik.org.model.CountryList;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Country picker of the pay-bills tab (request 14). Lists the countries handed over as
 * "countryList", filtered by name as the user types, and returns the picked one under the same key.
 */
public class CountrysListActivity extends AppCompatActivity implements View.OnClickListener, ExtrasKey {

    private Context mContext;
    /**
     * Full list to filter from; it stays empty when the extra is missing, so filter then shows
     * only the empty text.
     */
    private ArrayList<CountryList> countryList = new ArrayList<>();
    /**
     * Rows currently displayed. Adapter positions index into this list, not into countryList.
     */
    private final ArrayList<CountryList> shown = new ArrayList<>();
    private CountryAdapter adapter;
    private EditText et_search;
    private TextView tv_empty;
    private Typeface mRegular;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Util.disableScreenshot(this);
            setContentView(R.layout.activity_countrys_list);
            mContext = this;
            Util.setLocale(mContext);
            // The same key carries the picked country back in the result intent.
            ArrayList<CountryList> passed = getIntent().getParcelableArrayListExtra("countryList");
            if (passed != null) {
                countryList = passed;
            }
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        mRegular = Util.getRegular(mContext);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setTypeface(Util.getSemiBold(mContext));
        tv_title.setText(Util.getStringResourceByName(mContext, R.string.select_country));
        findViewById(R.id.ll_home).setOnClickListener(this);
        tv_empty = findViewById(R.id.tv_empty);
        et_search = findViewById(R.id.et_search);
        et_search.setTypeface(mRegular);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter();
            }
        });
        RecyclerView rv_countries = findViewById(R.id.rv_countries);
        rv_countries.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new CountryAdapter();
        rv_countries.setAdapter(adapter);
        // The first call runs with an empty query, so it lists every country and sets the empty
        // text's visibility.
        filter();
    }

    private void filter() {
        // The query and each name are lowercased with the English locale, so matching is a
        // case-insensitive substring test. For example, " IND " becomes "ind", which matches
        // "India" and "Indonesia".
        String query = et_search.getText().toString().trim().toLowerCase(Locale.ENGLISH);
        shown.clear();
        for (CountryList country : countryList) {
            String name = country.getCountry_name();
            // A country with a null name is kept only while the query is empty.
            if (query.isEmpty() || (name != null && name.toLowerCase(Locale.ENGLISH).contains(query))) {
                shown.add(country);
            }
        }
        // The whole list is rebuilt, so the adapter is refreshed in full rather than item by item.
        adapter.notifyDataSetChanged();
        // The empty text appears only when no country matches, including when no list was passed.
        tv_empty.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_home) {
            finish();
            overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
        }
    }

    private class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryHolder> {

        @Override
        public CountryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CountryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_rechtype, parent, false));
        }

        @Override
        public void onBindViewHolder(CountryHolder holder, int position) {
            CountryList country = shown.get(position);
            holder.tv_name.setText(country.getCountry_name());
            // The click listener keeps its own row's country, so a recycled holder returns the
            // country it is showing now.
            holder.ll_rmain.setOnClickListener(v -> {
                Intent intent = new Intent();
                intent.putExtra("countryList", country);
                setResult(RESULT_OK, intent);
                finish();
            });
        }

        @Override
        public int getItemCount() {
            return shown.size();
        }

        class CountryHolder extends RecyclerView.ViewHolder {
            private final TextView tv_name;
            private final View ll_rmain;

            CountryHolder(View itemView) {
                super(itemView);
                tv_name = itemView.findViewById(R.id.tv_name);
                // mRegular is set in init before the adapter exists, so every holder gets the
                // loaded typeface.
                tv_name.setTypeface(mRegular);
                ll_rmain = itemView.findViewById(R.id.ll_rmain);
            }
        }
    }
}
