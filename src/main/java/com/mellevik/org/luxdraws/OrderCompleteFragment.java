/*
 * Shows a completion screen with a message and two buttons, and both buttons finish the host
 * activity. The done button first sets result code 111 with a boolean extra "Back" set to true.
 * The edit button finishes without setting a result. onCreateView inflates the layout and loads
 * the typefaces before calling init, which needs both.
 */
package com.mellevik.org.luxdraws;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mellevik.org.R;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

public class OrderCompleteFragment extends Fragment implements View.OnClickListener, ExtrasKey {
    Context mContext;
    private View rootview;
    boolean isLoaded;
    private Typeface msemibold, mRegular, mmedium;

    /**
     * The fragment takes no arguments, so this factory only constructs it.
     */
    public static OrderCompleteFragment newInstance() {
        return new OrderCompleteFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Util.showLog("onCreateView");
        rootview = inflater.inflate(R.layout.complete_order, container, false);
        // mContext is assigned inside the cast expression, so the context and the activity used
        // for the locale are the same object.
        FragmentActivity activity = (FragmentActivity) (mContext = getActivity());
        isLoaded = true;
        Util.setLocale(activity);
        msemibold = Util.getSemiBold(mContext);
        mRegular = Util.getRegular(mContext);
        mmedium = Util.getMedium(mContext);
        init();
        return rootview;
    }

    @Override
    public void onClick(View view) {

        // Any exception, such as one thrown when getActivity returns null after the fragment
        // detaches, is printed and not rethrown.
        try {

            switch (view.getId()) {
                case R.id.btn_edit:

                    getActivity().finish();

                    break;

                case R.id.btn_done:
                    Intent data = new Intent();
                    data.putExtra("Back", true);
                    // The activity that launched this one receives code 111 and can read the
                    // "Back" extra from the returned intent.
                    getActivity().setResult(111, data);
                    getActivity().finish();
                    break;


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * init must run after rootview is inflated and the typefaces are set, because it reads views
     * from rootview and applies those typefaces.
     */
    private void init() {
        TextView tv = (TextView) rootview.findViewById(R.id.tv_true);

        Button btn_edit = (Button) rootview.findViewById(R.id.btn_edit);
        Button btn_done = (Button) rootview.findViewById(R.id.btn_done);


        tv.setTypeface(mRegular);
        btn_edit.setTypeface(mRegular);
        btn_done.setTypeface(mRegular);
        btn_edit.setOnClickListener(this);
        btn_done.setOnClickListener(this);


    }
}
