/*
 * Collects a six-digit PIN twice on an on-screen keypad, stores the confirmed value encrypted in
 * preferences, then hands the caller's extras on to the next screen. onCreate reads the launch
 * extras into fields and init wires the keypad and dot indicator. Each key press goes to
 * onKeyboardClick, which changes mPinCode only through setPinCode so the dots stay in step. When
 * the click ripple ends with six digits, onPinCodeInputed advances the step kept in mType: step 0
 * stores the first entry and moves to step 3; step 3 either saves and opens SixdigitFingerActivity
 * or TransPinSuccessActivity, or resets to step 0 and shakes the keypad.
 */
package com.mellevik.org.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mellevik.org.R;
import com.mellevik.org.enums.KeyboardButtonEnum;
import com.mellevik.org.fingerprint.SixdigitFingerActivity;
import com.mellevik.org.interfaces.KeyboardButtonClickedListener;
import com.mellevik.org.model.PkgProduct;
import com.mellevik.org.model.TradingHistory;
import com.mellevik.org.model.Transaction;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;
import com.mellevik.org.views.KeyboardButtonView;
import com.mellevik.org.views.KeyboardView;
import com.mellevik.org.views.PinCodeRoundView;

public class SixdigitTransPinActivity extends AppCompatActivity implements KeyboardButtonClickedListener,ExtrasKey {

    /**
     * Digits typed so far, kept as a string; its length drives the dot indicator, the input limit
     * and the completion check.
     */
    protected String mPinCode = "";
    /**
     * The first entry, held while the user types it again to confirm.
     */
    protected String mOldPinCode = "";

    // 0 = enable, 1 = disable, 2 = change, 3 = confirm, 4 = unlock
    protected int mType = 0;

    private PinCodeRoundView mPinCodeRoundView;
    private KeyboardView mKeyboardView;
    private TextView mStepTextView;

    private Context mContext;

    /**
     * Flags copied from the launch extras and forwarded unchanged; reqSent stops the confirm step
     * from saving and starting the next screen twice before finish takes effect.
     */
    private boolean isFromSettings=false,isHome=false,isForSend=false,isRecharge=false,reqSent=false;
    /**
     * Chooses the next screen after a confirmed PIN: true opens SixdigitFingerActivity, false
     * opens TransPinSuccessActivity.
     */
    private boolean isSixdigit=false;
    /**
     * This field, tradingHistory, pkgProduct and the three strings are only forwarded to the next
     * activity and are never read here.
     */
    private Transaction transaction;
    private TradingHistory tradingHistory;
    private PkgProduct pkgProduct;
    private String name,email,subscribeType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.disableScreenshot(this);
        setContentView(R.layout.activity_sixdigitpin);
        // mContext is assigned before anything uses it; an exception in either step is printed and
        // the screen stays open.
        try {
            mContext=this;
            getExtras();
            init();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void getExtras(){
        try {
            // Any key that is absent leaves its field at its default, false or null.
            Bundle extras=getIntent().getExtras();
            if(extras!=null){
                if(extras.containsKey("tradingHistory")){
                    tradingHistory=extras.getParcelable("tradingHistory");
                }
                if(extras.containsKey("isSettings")){
                    isFromSettings=extras.getBoolean("isSettings");
                }
                if(extras.containsKey("sixdigit")){
                    isSixdigit=extras.getBoolean("sixdigit");
                }
                if(extras.containsKey("isForSend")){
                    isForSend=extras.getBoolean("isForSend");
                }
                if(extras.containsKey("sendAddress")){
                    transaction=extras.getParcelable("sendAddress");
                }
                if(extras.containsKey("isRecharge")){
                    isRecharge=extras.getBoolean("isRecharge");
                }
                if(extras.containsKey("isHome")){
                    isHome=extras.getBoolean("isHome");
                }
                if(extras.containsKey("pkgProduct")){
                    pkgProduct=extras.getParcelable("pkgProduct");
                }
                if(extras.containsKey("name")){
                    name= extras.getString("name");
                }
                if(extras.containsKey("email")){
                    email=extras.getString("email");
                }
                if(extras.containsKey("subscribeType")){
                    subscribeType=extras.getString("subscribeType");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Initializes the pinlock view
     */
    private void init() {
        try {
            ((KeyboardButtonView)findViewById(R.id.pin_code_button_10)).setVisibility(View.GONE);
            mPinCodeRoundView = (PinCodeRoundView) findViewById(R.id.pin_code_round_view);
            // Sizes the indicator to getPinLength, so it shows six dots.
            mPinCodeRoundView.setPinLength(getPinLength());
            mStepTextView = (TextView) findViewById(R.id.pin_code_step_textview);
            // mType starts at 0, so the first text shown is the create prompt.
            setStepText();

            mKeyboardView = (KeyboardView) findViewById(R.id.pin_code_keyboard_view);
            // Registering this activity sends key presses to onKeyboardClick and ripple completion
            // to onRippleAnimationEnd.
            mKeyboardView.setKeyboardButtonClickedListener(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Processes the keyboard's onClick event
     *
     * @param keyboardButtonEnum the KeyboardButtonEnum
     */
    @Override
    public void onKeyboardClick(KeyboardButtonEnum keyboardButtonEnum) {
        // Once six digits are entered every press is ignored, clear included, until
        // onPinCodeInputed empties the entry. Example: "12345" plus 6 gives "123456"; a further
        // press changes nothing.
        if (mPinCode.length() < getPinLength()) {
            int buttonValue = keyboardButtonEnum.getButtonValue();
            if (buttonValue == KeyboardButtonEnum.BUTTON_CLEAR.getButtonValue()) {
                if (!mPinCode.isEmpty()) {
                    // Clear drops the last digit, so "123" becomes "12"; on an empty entry it
                    // stays empty.
                    setPinCode(mPinCode.substring(0, mPinCode.length() - 1));
                } else {
                    setPinCode("");
                }
            } else {
                // The int button value is appended as decimal text through string concatenation.
                setPinCode(mPinCode + buttonValue);
            }
        }
    }

    /**
     * Called when the {@link KeyboardView}'s ripple animation is complete
     * This ripple animation is also known as the keyboard's onClick animation
     */
    @Override
    public void onRippleAnimationEnd() {
        // Completion is checked after the ripple rather than on the click, so the sixth dot is
        // drawn before the step changes.
        if (mPinCode.length() == getPinLength()) {
            onPinCodeInputed();
        }
    }

    /**
     * Notify the {@link PinCodeRoundView} that the pin's length has changed
     */
    public void setPinCode(String pinCode) {
        mPinCode = pinCode;
        mPinCodeRoundView.refresh(mPinCode.length());
    }

    /**
     * Called when the length of pinCode matches the presetted pin length
     */
    protected void onPinCodeInputed() {
        // Only steps 0 and 3 change state (0 to 3 on the first entry; 3 to finish on a match, or
        // back to 0 on a mismatch). Steps 1, 2 and 4 only log, and nothing in this class sets
        // those values.
        switch (mType) {

            case 0:{
                Util.showLog("ENABLE_PINLOCK");
                // Cleared so that the confirm round which follows is allowed to save.
                reqSent=false;
                mOldPinCode = mPinCode;
                // Emptying the entry lets the keypad accept input again, since onKeyboardClick
                // ignores presses at six digits.
                setPinCode("");
                mType = 3;
                setStepText();
            }
            break;

            case 3: {
                Util.showLog("CONFIRM_PIN");
                // Example: a first entry of "123456" followed by "123456" saves; "123465" sends
                // the user back to the create step.
                if (mPinCode.equals(mOldPinCode)) {
                    if(reqSent==false){
                        reqSent=true;
                        // The same PIN is stored encrypted under two keys through Util.
                        Util.saveEncryptValueInPrefrences(mContext,"sixPin",mPinCode);
                        // The payments send "secretKey" as the transaction password.
                        Util.saveEncryptValueInPrefrences(mContext,"secretKey",mPinCode);
                        // Sets the verify_email preference to an empty string.
                        Util.saveValueInPrefrences(mContext, "verify_email","");
                        // Both branches pass name, email and subscribeType even when they are
                        // null; only the other branch passes isForSend, isRecharge and
                        // tradingHistory.
                        if(isSixdigit){
                            Intent intent=new Intent(mContext,SixdigitFingerActivity.class);
                            intent.putExtra("isSettings",isFromSettings);
                            intent.putExtra("sixdigit",isSixdigit);
                            if(transaction!=null){
                                intent.putExtra("sendAddress",transaction);
                            }
                            if(pkgProduct!=null){
                                intent.putExtra("pkgProduct",pkgProduct);
                            }
                            intent.putExtra("isHome",isHome);
                            intent.putExtra("name",name);
                            intent.putExtra("email",email);
                            intent.putExtra("subscribeType",subscribeType);
                            startActivity(intent);

                        }else{
                            Intent intent=new Intent(mContext,TransPinSuccessActivity.class);
                            intent.putExtra("isSettings",isFromSettings);
                            intent.putExtra("isForSend",isForSend);
                            if(transaction!=null){
                                intent.putExtra("sendAddress",transaction);
                            }
                            intent.putExtra("isRecharge",isRecharge);
                            intent.putExtra("isHome",isHome);
                            if(tradingHistory!=null){
                                intent.putExtra("tradingHistory",tradingHistory);
                            }
                            if(pkgProduct!=null){
                                intent.putExtra("pkgProduct",pkgProduct);
                            }
                            intent.putExtra("name",name);
                            intent.putExtra("email",email);
                            intent.putExtra("subscribeType",subscribeType);
                            startActivity(intent);
                        }
                        // Closing this screen means Back from the next screen does not return to
                        // PIN entry.
                        finish();
                    }
                } else {
                    // A mismatch discards both entries and restarts at the create step before the
                    // error feedback runs.
                    mOldPinCode = "";
                    setPinCode("");
                    mType = 0;
                    setStepText();
                    onPinCodeError();
                }
            }
            break;

            case 4:{
                Util.showLog("UNLOCK_PIN");
            }
            break;
            case 1:{
                Util.showLog("DISABLE_PINLOCK");
            }
            break;
            case 2:{
                Util.showLog("CHANGE_PIN");
            }
            break;
        }
    }

    private void setStepText() {
        // Html.fromHtml lets the string resources carry markup.
        mStepTextView.setText(Html.fromHtml(getStepText(mType)));
    }

    /**
     * Returns the resolved text for a step, not a resource id; any type outside 0 to 4 returns
     * null.
     */
    public String getStepText(int type) {
        String stepTextResourceId = null;
        switch (type) {
            case 0:
                stepTextResourceId = getString(R.string.six_digit_create);
                break;
            case 1:
                stepTextResourceId = getString(R.string.six_digit_disable);
                break;
            case 2:
                stepTextResourceId = getString(R.string.six_digit_change);
                break;
            case 3:
                stepTextResourceId = getString(R.string.six_digit_confirm);
                break;
            case 4:
                stepTextResourceId = getString(R.string.six_digit_unlock);
                break;
            default:
                break;
        }
        return stepTextResourceId;
    }

    protected void onPinCodeError() {
        // runOnUiThread only calls run on the object it is given, so this Thread is used as a
        // Runnable and is never started.
        runOnUiThread(new Thread() {
            @Override
            public void run() {
                // Sets the field directly instead of through setPinCode, so the indicator is
                // refreshed here by hand.
                mPinCode = "";
                mPinCodeRoundView.refresh(mPinCode.length());
                Animation shakeAnimation = AnimationUtils.loadAnimation(SixdigitTransPinActivity.this, R.anim.shake);
                mKeyboardView.startAnimation(shakeAnimation);
                Util.showToast(mContext, Util.getStringResourceByName(mContext, R.string.invalid_pin));
            }
        });
    }

    /**
     * Gets the pin's length
     *
     * @return the maximum value of the pin's length
     */
    public int getPinLength() {
        // The same fixed length sizes the dot indicator, caps input in onKeyboardClick and
        // triggers completion in onRippleAnimationEnd.
        return 6;
    }
}
