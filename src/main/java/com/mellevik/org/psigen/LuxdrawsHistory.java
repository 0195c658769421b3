package com.mellevik.org.psigen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.mellevik.org.R;
import com.mellevik.org.managers.InfoRows;
import com.mellevik.org.utils.ExtrasKey;

/**
 * Lux draws page of EarningsActivity, beside the psigen and Mellevik plus earnings. The tree has
 * no request for lux draw earnings, so the page shows that there are none to list.
 */
public class LuxdrawsHistory extends Fragment implements ExtrasKey {

    public static LuxdrawsHistory newInstance() {
        return new LuxdrawsHistory();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.activity_info_rows, container, false);
        try {
            rootview.findViewById(R.id.ll_header).setVisibility(View.GONE);
            InfoRows.showEmptyIfNone(rootview, getString(R.string.no_records));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootview;
    }
}
