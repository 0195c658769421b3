package com.mellevik.org.managers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevik.org.R;
import com.mellevik.org.utils.Util;

/**
 * The plain label/value screens (layout activity_info_rows): a title bar whose home control goes
 * back, and one item_info_row per value shown.
 */
public final class InfoRows {

    private InfoRows() {
    }

    /**
     * Sets the title and wires the home control of an activity showing activity_info_rows.
     */
    public static void bindHeader(final Activity activity, String title) {
        TextView tv_title = activity.findViewById(R.id.tv_title);
        tv_title.setTypeface(Util.getSemiBold(activity));
        tv_title.setText(title);
        activity.findViewById(R.id.ll_home).setOnClickListener(v -> {
            activity.finish();
            activity.overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
        });
    }

    /**
     * Adds one row and returns it; a value that is empty or "null" is left out (null returned).
     */
    public static View addRow(ViewGroup rows, String label, String value) {
        if (rows == null || value == null || TextUtils.isEmpty(value.trim()) || value.equalsIgnoreCase("null")) {
            return null;
        }
        View row = LayoutInflater.from(rows.getContext()).inflate(R.layout.item_info_row, rows, false);
        TextView tv_label = row.findViewById(R.id.tv_label);
        tv_label.setTypeface(Util.getRegular(rows.getContext()));
        tv_label.setText(label);
        TextView tv_value = row.findViewById(R.id.tv_value);
        tv_value.setTypeface(Util.getSemiBold(rows.getContext()));
        tv_value.setText(value);
        rows.addView(row);
        return row;
    }

    /**
     * Finishes the activity when the flow it started ends ("close" on
     * "com.mellevik.org.fragment.psigen"); the caller unregisters the receiver in onDestroy.
     */
    public static BroadcastReceiver finishOnClose(final Activity activity) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getBooleanExtra("close", false)) {
                    activity.finish();
                }
            }
        };
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, new IntentFilter("com.mellevik.org.fragment.psigen"));
        return receiver;
    }

    /**
     * Shows a note under the rows, whether or not there are any.
     */
    public static void showNote(View root, String note) {
        TextView tv_empty = root.findViewById(R.id.tv_empty);
        tv_empty.setText(note);
        tv_empty.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the empty text when no row was added.
     */
    public static void showEmptyIfNone(View root, String emptyText) {
        ViewGroup rows = root.findViewById(R.id.ll_rows);
        TextView tv_empty = root.findViewById(R.id.tv_empty);
        if (rows.getChildCount() == 0) {
            tv_empty.setText(emptyText);
            tv_empty.setVisibility(View.VISIBLE);
        } else {
            tv_empty.setVisibility(View.GONE);
        }
    }
}
