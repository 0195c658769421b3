/*
 * Fragment hosted by LockScreenActivity that shows the user's address and QR image, both taken
 * from a Profile argument, and lets the user copy the address after confirming in a dialog.
 * onAttach keeps the host, onCreateView inflates the layout and reads the "profile" argument, init
 * sets fonts and click listeners, and displayProfile fills the views. Tapping the address or the
 * image opens the copy dialog. onResume installs a key listener so that Back calls the host's
 * swipeView(0) instead of leaving. The dialog field is shared, and dismissDialog clears it before
 * a new dialog opens and when the view is destroyed.
 */
package com.mellevik.org.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mellevik.org.LockScreenActivity;
import com.mellevik.org.R;
import com.mellevik.org.model.Profile;
import com.mellevik.org.utils.Util;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideApp;

public class SwipeQRFragment extends Fragment implements View.OnClickListener {


    private Typeface msemibold,mRegular,mmedium;
    private TextView tv_evraddress;
    private ImageView iv_qrcode;
    private Context mContext;
    private Profile profile;
    private String evrAddress;
    private LockScreenActivity lockScreenActivity;
    private Dialog dialog;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host is not a LockScreenActivity the cast throws, the exception is printed
            // and the field stays null, which the back handler checks.
            lockScreenActivity = (LockScreenActivity)context;
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View view = inflater.inflate(R.layout.activity_req_qrcode, container,false);
            mContext = getActivity();
            getExtras();
            init(view);
            return view;
        }catch (Exception e){
            e.printStackTrace();
        }
        // Reached only when inflation or setup throws.
        return super.onCreateView(inflater,container,savedInstanceState);
    }

    private void getExtras(){
        try {
            Bundle bundle = getArguments();
            if(bundle != null){
                if(bundle.containsKey("profile")){
                    profile = bundle.getParcelable("profile");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void init(View view) {
        try {
            msemibold = Util.getSemiBold(mContext);
            mRegular = Util.getRegular(mContext);
            mmedium = Util.getMedium(mContext);
            tv_evraddress = view.findViewById(R.id.tv_qraddress_code);
            tv_evraddress.setTypeface(mRegular);
            tv_evraddress.setOnClickListener(this);
            iv_qrcode = view.findViewById(R.id.iv_barcode);
            iv_qrcode.setOnClickListener(this);
            displayProfile();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void displayProfile() {
        try {
            if(profile!=null){
                // Kept in a field because the copy dialog reads it later; it stays null when no
                // profile was passed.
                evrAddress = profile.getEthAddress();
                tv_evraddress.setText(evrAddress);
                String qrcode = profile.getQrCode();
                if(qrcode!=null&&!TextUtils.isEmpty(qrcode)){
                    // Loads the QR string as a bitmap scaled to 200 by 200 pixels, skipping the
                    // memory cache but using the automatic disk cache, and shows image_error if
                    // loading fails.
                    GlideApp.with(mContext).asBitmap()
                            .load(qrcode)
                            .override(200,200)
                            .error(R.drawable.image_error).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .skipMemoryCache(true)
                            .into(iv_qrcode);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sets no arguments, so profile stays null unless the caller calls setArguments before the
     * fragment is shown.
     */
    public static SwipeQRFragment newInstance(){
        return new SwipeQRFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so the root view regains focus; key listeners receive events only
        // while their view has focus.
        onBackPressed();
    }

    private boolean onBackPressed() {
        try {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener((v, keyCode, event) -> {
                // Acts on key release only; returning true marks the Back release as handled by
                // this listener, while other keys and the press pass through.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    // Null when the cast in onAttach failed; Back is still consumed in that case.
                    if (lockScreenActivity != null){
                        lockScreenActivity.swipeView(0);
                    }
                    return true;
                }
                return false;
            });
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    private void dismissDialog(){
        try {
            if(dialog!=null){
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
                // Clearing the field makes later calls do nothing until a new dialog is created.
                dialog = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void showCopyDialog() {
        try {
            // Closes any earlier dialog first, so at most one is tracked and shown.
            dismissDialog();
            dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.confirm_dialog);
            // Neither an outside tap nor Back closes the dialog; only the yes and no buttons do.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            // The full width is written into the window attributes before show is called.
            dialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            TextView tv_appname = dialog.findViewById(R.id.tv_appname);
            tv_appname.setTypeface(msemibold);
            TextView tv_text = dialog.findViewById(R.id.tv_text);
            tv_text.setTypeface(mRegular);
            tv_text.setText(Util.getStringResourceByName(mContext,R.string.copy_this_receive));
            TextView tv_yes = dialog.findViewById(R.id.tv_yes);
            tv_yes.setTypeface(msemibold);
            TextView tv_no = dialog.findViewById(R.id.tv_no);
            tv_no.setTypeface(msemibold);
            TextView tv_copy = dialog.findViewById(R.id.tv_copy);
            tv_copy.setTypeface(mRegular);
            tv_no.setOnClickListener(v -> dialog.dismiss());
            tv_yes.setOnClickListener(v -> {
                try {
                    dialog.dismiss();
                    Util.customToast(mContext,Util.getStringResourceByName(mContext,R.string.copied_clipboard));
                    // Copies evrAddress, which is null when no profile was loaded.
                    Util.copyToClipboard(mContext,evrAddress);
                }catch (Exception e){
                    e.printStackTrace();
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the dialog together with the view so it does not stay on screen after the
        // fragment's view is gone.
        dismissDialog();
    }

    @Override
    public void onClick(View v) {
        // Both the address text and the QR image open the same copy dialog.
        switch (v.getId()){
            case R.id.iv_barcode:
            case R.id.tv_qraddress_code:
                showCopyDialog();
                break;
        }
    }
}
