/*
 * Asks whether the package is joined for oneself or for a friend, then sends that choice on with
 * every extra this screen was opened with. The mode lives in isFriend and changes only through
 * select(). proceed() reads it together with the "pkgProduct" extra and the stored "sixPin" value
 * to pick the next activity.
 */
package com.mellevik.org.psigen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mellevik.org.R;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.evrplus.PayEvrPlusActivity;
import com.mellevik.org.fragment.TransactionSetupActivity;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

/**
 * First step of joining an earn-crypto package: for oneself or for a friend, whose name and e-mail
 * are then asked for. The choice goes on to PsigenPackageActivity as "subscribeType" ("self" or
 * "friend"), "name" and "email", and this step closes. Opened by SelectEVRPlusPackage with a plus
 * package ("pkgProduct"), it hands the package and the choice on to PayEvrPlusActivity instead, or,
 * while no transaction PIN is set, to the PIN setup, whose success screen hands them on there.
 */
public class PsigenChooseType extends AppCompatActivity implements View.OnClickListener, ExtrasKey {

    private Context mContext;
    private TextView tv_self, tv_friend;
    private View ll_friend;
    private EditText et_name, et_email;
    private AppAlertDialog appAlertDialog;
    /**
     * Mirrors the selected tab: false (self) until the friend tab is tapped, and read only by
     * proceed().
     */
    private boolean isFriend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Util.disableScreenshot(this);
            setContentView(R.layout.activity_psigen_choose_type);
            mContext = this;
            Util.setLocale(mContext);
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        appAlertDialog = new AppAlertDialog(mContext);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setTypeface(Util.getSemiBold(mContext));
        // The title follows the entry point: the plus title when a "pkgProduct" extra came in, the
        // psigen title otherwise.
        tv_title.setText(Util.getStringResourceByName(mContext, isPlus() ? R.string.mellevik_plus : R.string.psigen));
        findViewById(R.id.ll_home).setOnClickListener(this);
        tv_self = findViewById(R.id.tv_self);
        tv_self.setOnClickListener(this);
        tv_friend = findViewById(R.id.tv_friend);
        tv_friend.setOnClickListener(this);
        ll_friend = findViewById(R.id.ll_friend);
        et_name = findViewById(R.id.et_name);
        et_email = findViewById(R.id.et_email);
        findViewById(R.id.btn_continue).setOnClickListener(this);
        // Starts on self, so the friend fields stay hidden until the friend tab is chosen.
        select(false);
    }

    private void select(boolean friend) {
        isFriend = friend;
        tv_self.setSelected(!friend);
        tv_friend.setSelected(friend);
        // Hidden friend fields keep any typed text, but proceed() ignores it while self is
        // selected.
        ll_friend.setVisibility(friend ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.ll_home:
                    finish();
                    overridePendingTransition(R.anim.nothing, R.anim.slide_to_right);
                    break;
                case R.id.tv_self:
                    select(false);
                    break;
                case R.id.tv_friend:
                    select(true);
                    break;
                case R.id.btn_continue:
                    proceed();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isPlus() {
        return getIntent().hasExtra("pkgProduct");
    }

    private void proceed() {
        // The target is picked before any input check. Without "pkgProduct" it is
        // PsigenPackageActivity; with it and an empty decrypted "sixPin" it is the PIN setup;
        // otherwise it is PayEvrPlusActivity. For example, a plus package with no PIN stored leads
        // to TransactionSetupActivity.
        Intent intent = new Intent(mContext, !isPlus() ? PsigenPackageActivity.class
                : TextUtils.isEmpty(Util.getDecryptValuePreferences(mContext, "sixPin")) ? TransactionSetupActivity.class
                : PayEvrPlusActivity.class);
        // Copies all incoming extras, so "pkgProduct" reaches the next screen unchanged.
        intent.putExtras(getIntent());
        if (isFriend) {
            String name = et_name.getText().toString().trim();
            String email = et_email.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                appAlertDialog.show(getString(R.string.choose_type_enter_name));
                return;
            }
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                appAlertDialog.show(getString(R.string.choose_type_enter_email));
                return;
            }
            intent.putExtra("subscribeType", "friend");
            intent.putExtra("name", name);
            intent.putExtra("email", email);
        } else {
            intent.putExtra("subscribeType", "self");
        }
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        // Closing this step keeps it off the back stack, so Back from the next screen skips it.
        finish();
    }
}
