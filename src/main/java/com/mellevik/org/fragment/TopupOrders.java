/*
 * Activity that shows the user's orders by placing MyOrdersFragment, with "isTrans" set to true,
 * into fragment_frame under a my_orders title. The header button and the system Back both close
 * the screen with a slide-to-right exit animation.
 */
package com.mellevik.org.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.mellevik.org.R;
import com.mellevik.org.recharge.MyOrdersFragment;
import com.mellevik.org.utils.Util;

public class TopupOrders extends AppCompatActivity implements View.OnClickListener {
    private Typeface msemibold,mRegular,mmedium;
    private Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.disableScreenshot(this);
        setContentView(R.layout.layout_topuph);
        try {
            Fragment orderfragment = MyOrdersFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isTrans",true);
            orderfragment.setArguments(bundle);
            FragmentTransaction ft = this.getSupportFragmentManager()
                    .beginTransaction();
            // On recreation the fragment manager restores the fragment it already holds, so adding
            // only on first creation avoids a second copy.
            if (savedInstanceState == null)
                ft.add(R.id.fragment_frame,orderfragment);
            ft.commit();
            // Runs after setContentView because it looks up views from the inflated layout.
            init();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void init() {
        mContext = this;
        msemibold = Util.getSemiBold(this);
        mRegular = Util.getRegular(mContext);
        mmedium = Util.getMedium(mContext);
        mRegular = Util.getRegular(mContext);
        findViewById(R.id.ll_home).setOnClickListener(this);
        TextView tv_home = findViewById(R.id.tv_title);
        tv_home.setTypeface(msemibold);
        tv_home.setText(Util.getStringResourceByName(this,R.string.my_orders));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_home:
                finish();
                // Called right after finish so the exit uses the slide animation; onBackPressed
                // does the same for the system Back.
                overridePendingTransition(R.anim.nothing,R.anim.slide_to_right);
                break;
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing,R.anim.slide_to_right);
    }
}
