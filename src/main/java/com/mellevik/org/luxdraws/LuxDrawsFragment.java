/*
 * Shows the member's lux draw orders in a list, along with an intro text and a button that opens
 * LuxDrawTicketActivity. The view starts with the intro visible. Each onResume asks SessionHelper
 * for luxdrawMyOrdersList, decodes the answer with Gson into ProductData items and sets a fresh
 * Lxd_mainPageAdapter on the list. The intro text hides only when at least one order came back,
 * while the button stays shown.
 */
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellevik.org.R;
import com.mellevik.org.managers.SessionHelper;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The lux draws tab of the dashboard. It lists the member's draw orders (luxdrawMyOrdersList),
 * reloaded each time the tab comes back, introduces the draws when there are none, and opens
 * LuxDrawTicketActivity, the screen that loads and shows the current draws and leads to the cart.
 */
public class LuxDrawsFragment extends Fragment implements View.OnClickListener, ExtrasKey {

    private Context mContext;
    private TextView tv_empty;
    /**
     * Kept as a field so the asynchronous answer can set its adapter.
     */
    private RecyclerView rv_orders;

    public static LuxDrawsFragment newInstance() {
        return new LuxDrawsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.luxdraws_orders, container, false);
        try {
            mContext = getActivity();
            rv_orders = (RecyclerView) rootview.findViewById(R.id.rv_list);
            rv_orders.setLayoutManager(new LinearLayoutManager(mContext));
            tv_empty = (TextView) rootview.findViewById(R.id.tv_empty);
            tv_empty.setTypeface(Util.getRegular(mContext));
            tv_empty.setText(getString(R.string.exclusive_offer_happening_now));
            // Visible from the start so the screen is not blank before the first answer arrives.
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
    public void onResume() {
        super.onResume();
        // Runs on every resume, so orders placed from the draw screens show when the member comes
        // back.
        getOrders();
    }

    /** Lists the orders, newest first as the server sends them; none leaves the intro showing. */
    private void getOrders() {
        SessionHelper.sessionCall(getActivity(), "luxdrawMyOrdersList", new HashMap<String, String>(), (isSuccess, result) -> {
            try {
                // Starts empty, so a failed call still sets an adapter and leaves the intro
                // showing.
                ArrayList<ProductData> orders = new ArrayList<>();
                if (isSuccess) {
                    orders = new Gson().fromJson(result, new TypeToken<ArrayList<ProductData>>() {
                    }.getType());
                }
                // A new adapter for each answer replaces the old rows instead of adding to them.
                rv_orders.setAdapter(new Lxd_mainPageAdapter(mContext, orders));
                tv_empty.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.btn_action) {
                // Started with the push_left animations instead of the default transition.
                startActivity(new Intent(mContext, LuxDrawTicketActivity.class));
                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
