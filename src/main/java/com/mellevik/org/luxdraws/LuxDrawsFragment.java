package com.mellevik.org.luxdraws;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mellevik.org.R;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

/**
 * The lux draws tab of the dashboard. It introduces the draws and opens LuxDrawTicketActivity,
 * the screen that loads and shows the current draws and leads to the ticket cart.
 */
public class LuxDrawsFragment extends Fragment implements View.OnClickListener, ExtrasKey {

    private Context mContext;

    public static LuxDrawsFragment newInstance() {
        return new LuxDrawsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.activity_info_rows, container, false);
        try {
            mContext = getActivity();
            // The dashboard draws its own header above the tabs.
            rootview.findViewById(R.id.ll_header).setVisibility(View.GONE);
            TextView tv_empty = rootview.findViewById(R.id.tv_empty);
            tv_empty.setTypeface(Util.getRegular(mContext));
            tv_empty.setText(getString(R.string.exclusive_offer_happening_now));
            tv_empty.setVisibility(View.VISIBLE);
            Button btn_action = rootview.findViewById(R.id.btn_action);
            btn_action.setTypeface(Util.getSemiBold(mContext));
            btn_action.setText(getString(R.string.luxdraws_view_draws));
            btn_action.setVisibility(View.VISIBLE);
            btn_action.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootview;
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.btn_action) {
                startActivity(new Intent(mContext, LuxDrawTicketActivity.class));
                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
