/*
 * Runs an abstract PIN-lock screen as a fragment inside a host activity. Subclasses supply
 * onPinFailure, onPinSuccess and showForgotDialog. Keypad presses build mPinCode up to
 * getPinLength digits, and when the key animation ends onPinCodeInputed acts on the static mType:
 * create, confirm, change, disable or unlock. Confirm and plain unlock go to the server through
 * sendUserReq, which stores the returned profile in preferences and the database, broadcasts it
 * and finishes the host with RESULT_OK. Network and server failures end in dialogs that set a
 * result code and finish the host. Because mType is static, its value is shared by every instance
 * and outlives any one fragment.
 */
package com.mellevik.org.managers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.mellevik.org.MellevikApplication;
import com.mellevik.org.LoginActivity;
import com.mellevik.org.R;
import com.mellevik.org.activity.DashboardActivity;
import com.mellevik.org.activity.TransHistoryActivityNew;
import com.mellevik.org.dialog.AlertDialogCallback;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.dialog.Reset2FaDialog;
import com.mellevik.org.dialog.TokenExpireDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.dialog.VersionUpgradeDialog;
import com.mellevik.org.enums.KeyboardButtonEnum;
import com.mellevik.org.fingerprint.FingerPrintDialogActivity;
import com.mellevik.org.fragment.ApiManager;
import com.mellevik.org.fragment.ApiResponse;
import com.mellevik.org.interfaces.DialogCallback;
import com.mellevik.org.interfaces.KeyboardButtonClickedListener;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.model.Profile;
import com.mellevik.org.utils.BrexilyCallRequest;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.NetworkStringCallback;
import com.mellevik.org.utils.StringCallRequest;
import com.mellevik.org.utils.Util;
import com.mellevik.org.views.KeyboardButtonView;
import com.mellevik.org.views.KeyboardView;
import com.mellevik.org.views.PinCodeRoundView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Host-facing PIN screen; the host activity receives every result through setResult and finish on
 * the cast mContext, so this fragment must be attached to an Activity.
 */
public abstract class AppLockActivity extends Fragment implements KeyboardButtonClickedListener, View.OnClickListener, ExtrasKey {
	/**
	 * ACTION_CANCEL is built from the simple name of this abstract class, giving
	 * "AppLockActivity.actionCancelled" whatever the subclass is.
	 */
	public static final String
			TAG = AppLockActivity.class.getSimpleName(),
			ACTION_CANCEL = TAG + ".actionCancelled";
	/**
	 * Returned by getPinLength, which caps keypad input, sizes the round indicator and decides
	 * when a code is complete.
	 */
	private static final int DEFAULT_PIN_LENGTH = 4;
	/**
	 * Static, so one value is shared by all instances, like mType; onCreate resets it to false on
	 * each new fragment.
	 */
	public static boolean isAPICalled = false;
	// 0 create, 1 disable, 2 change, 3 confirm create, 4 unlock
	public static int mType = 4;
	/**
	 * Starts at 1 and is passed to onPinFailure before incrementing, so two wrong codes then a
	 * right one report onPinFailure(1), onPinFailure(2), then onPinSuccess(3), after which it
	 * returns to 1.
	 */
	protected int mAttempts = 1;
	/**
	 * mPinCode is the digits typed so far, mOldPinCode the first entry awaiting confirmation, and
	 * mChangePinCode the verified old PIN during a change, so that the new PIN can be checked
	 * against it; initLayout sets the first two to "".
	 */
	protected String mOldPinCode,
			mPinCode,
			mChangePinCode = null;
	/**
	 * Holds the host activity; it is cast to Activity for setResult, finish and runOnUiThread
	 * throughout.
	 */
	private Context mContext;
	private CurrencyType currencyType;
	protected TextView mStepTextView, mForgotTextView;
	protected KeyboardView mKeyboardView;
	protected PinCodeRoundView mPinCodeRoundView;
	protected LockManager mLockManager;
	protected FingerprintManager mFingerprintManager;
	private boolean isCodeSuccessful = false;
	/**
	 * Argument flags are set by key presence in initLayout. lAttempts suppresses the invalid-PIN
	 * toast. ismChangePin makes Back finish at once and is cleared when the change flow reaches
	 * its new-PIN step. reqSent blocks repeat server requests from the keypad. fingerDialog limits
	 * the automatic fingerprint dialog to once per instance.
	 */
	private boolean isFromSettings, isFromLang,
			isChangePin, isWidget, lAttempts = false,
			ismChangePin = false, isCalled, reqSent = false, fingerDialog = false;
	private Typeface mRegular, msemibold;
	private AlertDialogCallback alertDialogCallback, alertDialogCallback1;
	private TransparentProgressDialog dialog;
	private VersionUpgradeDialog versionDialogCallback;
	private AppAlertDialog appAlertDialog;
	private View rootview;
	private TokenExpireDialog tokenExpireDialog;
	Reset2FaDialog resetDialogCallback;
	protected ImageView mFingerprintImageView;
	protected String imei;
	protected TextView mFingerprintTextView, tv_forgotpin;
	/**
	 * Armed by the first Back press and cleared by a delayed task 2000 ms later; a second press
	 * inside that window leaves the screen.
	 */
	boolean doubleBackToExitPressedOnce = false;
	/**
	 * Remembers the last action sent, so the Retry path of showInternetDialog resends the same
	 * "confirm" or "unlock" request.
	 */
	private String mLastActionType = "confirm";

	/**
	 * Inflates the PIN layout, hides keypad button 10 and builds the screen. If the device is
	 * offline and the screen was not opened from settings, it shows the no-connection dialog in
	 * its non-retry form. Any exception is only logged, and the possibly null rootview is
	 * returned.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		try {
			rootview = inflater.inflate(R.layout.activity_pin_code, container, false);
			mContext = getActivity();
			mRegular = Util.getRegular(mContext);
			msemibold = Util.getSemiBold(mContext);

			KeyboardButtonView smsCode = (KeyboardButtonView) rootview.findViewById(R.id.pin_code_button_10);
			smsCode.setVisibility(View.GONE);

			// Must run after rootview and mContext are assigned, because initLayout looks up every
			// view in rootview and casts mContext to Activity.
			initLayout(null);

			// isFromSettings is read here only after initLayout has parsed the arguments, so the
			// check sees the current launch options.
			if (!Util.isNetworkAvailable(mContext)) {
				if (!isFromSettings)
					showInternetDialog(false);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootview;
	}

	/**
	 * Resets the shared static flag each time a new fragment is created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.showLog("app lock oncreate");
		isAPICalled = false;
	}

	/**
	 * The fingerprint setup runs on every resume so an enrolment change is picked up;
	 * onBackPressed needs getView(), which exists only after onCreateView, hence it is installed
	 * here.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
			initLayoutForFingerprint();

			onBackPressed();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Parses the launch arguments, wires the views and starts the location lookup. When no
	 * arguments are given, mType is not touched and keeps whatever static value an earlier screen
	 * left in it.
	 */
	private void initLayout(Intent intent) {
		try {
			Util.showLog("initLayout");

			((Activity) mContext).overridePendingTransition(R.anim.nothing, R.anim.nothing);

			Bundle bundle = getArguments();
			// Each flag is set by the key being present, not by its value, so a "changePin" entry
			// holding false still turns change mode on.
			if (bundle != null) {
				// A bundle without "type" falls back to 4, the unlock mode.
				mType = bundle.getInt("type", 4);
				if (bundle.containsKey("changePin")) {
					isChangePin = true;
					ismChangePin = true;
				}
				if (bundle.containsKey("isFromSettings")) {
					isFromSettings = true;
				}
				if (bundle.containsKey("isFromLang")) {
					isFromLang = true;
				}
				if (bundle.containsKey("attempts")) {
					lAttempts = true;
				}
				if (bundle.containsKey("isWidget")) {
					isWidget = true;
					currencyType = bundle.getParcelable("ctype");
				}
				Util.showLog("pin " + mType + " " + isChangePin);

			}

			// Both strings are reset to "" so the length checks in onKeyboardClick and
			// onRippleAnimationEnd never meet null.
			mLockManager = LockManager.getInstance();
			mPinCode = "";
			mOldPinCode = "";

			appAlertDialog = new AppAlertDialog(mContext);


			// Registers the lock first, because the next line and setForgotTextVisibility
			// dereference getAppLock().
			enableAppLockerIfDoesNotExist();

			mLockManager.getAppLock().setPinChallengeCancelled(false);

			mStepTextView = (TextView) rootview.findViewById(R.id.pin_code_step_textview);
			mPinCodeRoundView = (PinCodeRoundView) rootview.findViewById(R.id.pin_code_round_view);
			// Keeps the number of dots in step with getPinLength, so a subclass that changes the
			// length changes the indicator too.
			mPinCodeRoundView.setPinLength(getPinLength());
			mForgotTextView = (TextView) rootview.findViewById(R.id.pin_code_forgot_textview);

			mForgotTextView.setOnClickListener(this);

			mKeyboardView = (KeyboardView) rootview.findViewById(R.id.pin_code_keyboard_view);
			mKeyboardView.setKeyboardButtonClickedListener(this);

			tv_forgotpin = (TextView) rootview.findViewById(R.id.tv_forgotpin);
			tv_forgotpin.setOnClickListener(this);

			// A logo id of -1 leaves the logo view at its layout-defined visibility.
			int logoId = mLockManager.getAppLock().getLogoId();
			final ImageView logo = (ImageView) rootview.findViewById(R.id.pin_code_logo_imageview);
			if (logoId != -1) {
				logo.setVisibility(View.VISIBLE);
				logo.setImageResource(logoId);
			}

			mForgotTextView.setText(getForgotText());
			setForgotTextVisibility();

			Profile profile = MellevikApplication.getDBInstance().getEVRAddress();

			// These checks run after setForgotTextVisibility and override it: the forgot link is
			// hidden in change mode and when the database has no stored profile.
			if (isChangePin) {
				mForgotTextView.setVisibility(View.GONE);
			} else if (profile == null) {
				mForgotTextView.setVisibility(View.GONE);
			}

			// Starts the asynchronous location lookup whose stored values sendUserReq later reads;
			// setStepText runs last so it uses the mType just parsed.
			getPublicIP();
			setStepText();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the fingerprint option only in unlock mode (4) on API 23 or higher with fingerprint
	 * hardware present. If no fingerprints are enrolled, the "fingerSetting" preference is forced
	 * to false, so the option stays hidden until the user turns it on again. A SecurityException
	 * or any other case hides both views.
	 */
	private void initLayoutForFingerprint() {
		try {
			mFingerprintImageView = (ImageView) rootview.findViewById(R.id.pin_code_fingerprint_imageview);
			mFingerprintImageView.setOnClickListener(this);
			mFingerprintTextView = (TextView) rootview.findViewById(R.id.pin_code_fingerprint_textview);

			if (mType == 4 &&
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				mFingerprintManager = (FingerprintManager) mContext.getSystemService(Context.FINGERPRINT_SERVICE);

				try {
					if (mFingerprintManager != null && mFingerprintManager.isHardwareDetected()) {
						boolean fingerSetting = Util.getBooleanValuePreferences(mContext, "fingerSetting");
						if (!mFingerprintManager.hasEnrolledFingerprints()) {
							Util.saveBooleanValueInPrefrences(mContext, "fingerSetting", false);
							fingerSetting = false;
						}


						if (!fingerSetting) {
							mFingerprintImageView.setVisibility(View.GONE);
							mFingerprintTextView.setVisibility(View.GONE);
						} else {
							mFingerprintImageView.setVisibility(View.VISIBLE);
							mFingerprintTextView.setVisibility(View.VISIBLE);

							// fingerDialog makes the dialog open by itself only on the first
							// resume; later resumes need a tap on the fingerprint icon.
							if (!fingerDialog) {
								fingerDialog = true;
								showConfirmFingerPrintDialog();
							}
						}
					} else {
						mFingerprintImageView.setVisibility(View.GONE);
						mFingerprintTextView.setVisibility(View.GONE);
					}
				} catch (SecurityException e) {
					mFingerprintImageView.setVisibility(View.GONE);
					mFingerprintTextView.setVisibility(View.GONE);
				}
			} else {
				mFingerprintImageView.setVisibility(View.GONE);
				mFingerprintTextView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registers this fragment's runtime class with LockManager when no app lock exists yet. Any
	 * exception is swallowed without logging.
	 */
	private void enableAppLockerIfDoesNotExist() {
		try {
			if (mLockManager.getAppLock() == null)
				mLockManager.enableAppLock(mContext, getCustomAppLockActivityClass());
		} catch (Exception e) {
		}
	}

	private void setStepText() {
		mStepTextView.setText(Html.fromHtml(getStepText(mType)));
	}

	/**
	 * Maps a mode to its prompt text. Mode 0 has a side effect in change mode: it clears
	 * ismChangePin, so from the new-PIN step on, Back uses the double-press rule. Unknown modes
	 * return null.
	 */
	public String getStepText(int type) {
		switch (type) {
			case 1:
				return getString(R.string.pin_code_step_disable);
			case 2:
				return getString(R.string.pin_code_step_change);
			case 0:
				if (isChangePin) {
					ismChangePin = false;
					return getString(R.string.pin_code_step_ncreate);
				} else {
					return getString(R.string.pin_code_step_create);
				}
			case 3:
				return getString(R.string.pin_code_step_enable_confirm);
			case 4:
				return getString(R.string.pin_code_step_unlock);
			default:
				return null;
		}
	}

	public String getForgotText() {
		return getString(R.string.pin_code_forgot_text);
	}

	/**
	 * Asks the app lock whether the current mode shows the forgot link; callers repeat this after
	 * each mType change.
	 */
	private void setForgotTextVisibility() {
		mForgotTextView.setVisibility(mLockManager.getAppLock().shouldShowForgot(mType) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Only accepts input while the PIN is shorter than getPinLength, so once four digits are in,
	 * even clear is ignored until the code is processed. A digit is appended as its decimal value,
	 * so "12" plus 3 gives "123". Clear drops the last digit and leaves "" as it is.
	 */
	@Override
	public void onKeyboardClick(KeyboardButtonEnum keyboardButtonEnum) {
		if (mPinCode.length() < getPinLength()) {
			int keyValue = keyboardButtonEnum.getButtonValue();
			if (keyValue == KeyboardButtonEnum.BUTTON_CLEAR.getButtonValue()) {
				if (!mPinCode.isEmpty()) {
					setPinCode(mPinCode.substring(0, mPinCode.length() - 1));
				} else {
					setPinCode("");
				}
			} else {
				String newPin = mPinCode + keyValue;
				setPinCode(newPin);
			}
		}
	}

	/**
	 * The complete code is handled only after the key press animation ends, so the last dot is
	 * drawn before a result or error appears.
	 */
	@Override
	public void onRippleAnimationEnd() {
		if (mPinCode.length() == getPinLength()) {
			onPinCodeInputed();
		}
	}

	/**
	 * Advances the PIN state machine by one step for the code just completed. Flows run change (2)
	 * then create (0) then confirm (3), or unlock (4), or disable (1). Wrong codes go to
	 * onPinCodeError; confirm and unlock may go to the server.
	 */
	protected void onPinCodeInputed() {
		switch (mType) {
			case 0:
				// Rejects a new PIN equal to the one just verified in the change step; otherwise
				// the entry is kept in mOldPinCode and the screen asks for it again in mode 3.
				if (mChangePinCode != null && mChangePinCode.equals(mPinCode)) {
					Util.showToast(mContext, Util.getStringResourceByName(mContext, R.string.new_pin_cant_same_as_old));
					setPinCode("");
				} else {
					mChangePinCode = null;
					mOldPinCode = mPinCode;
					setPinCode("");
					mType = 3;
					setStepText();
					setForgotTextVisibility();
				}
				break;
			case 2:
				// The old PIN is checked locally, then the flow moves on to create.
				// onPinCodeSuccess(true) is reported to the subclass here, before the new PIN
				// exists.
				if (mLockManager.getAppLock().checkPasscode(mPinCode)) {
					mChangePinCode = mPinCode;

					mType = 0;
					setStepText();
					setForgotTextVisibility();
					setPinCode("");
					onPinCodeSuccess(true);
				} else {
					onPinCodeError();
				}
				break;
			case 1:
				if (mLockManager.getAppLock().checkPasscode(mPinCode)) {
					((Activity) mContext).setResult(Activity.RESULT_OK);
					// Disabling clears the stored passcode and finishes with RESULT_OK without
					// contacting the server.
					mLockManager.getAppLock().setPasscode(null);
					onPinCodeSuccess(false);
					((Activity) mContext).finish();
				} else {
					onPinCodeError();
				}
				break;
			case 3:
				if (mPinCode.equals(mOldPinCode)) {
					// reqSent stays set while a request is out; a refused or unreadable answer clears
					// it. Other callers of sendUserReq do not check it.
					if (!reqSent) {
						reqSent = true;
						// Offline and opened from settings, the new PIN is saved locally at once;
						// in every other case it is saved only after the server request succeeds.
						if (isFromSettings && !Util.isNetworkAvailable(mContext)) {
							((Activity) mContext).setResult(Activity.RESULT_OK);
							mLockManager.getAppLock().setPasscode(mPinCode);
							onPinCodeSuccess(false);
							((Activity) mContext).finish();
						} else {
							sendUserReq("confirm");
						}
					}
				} else {
					// A confirm mismatch discards the first entry and restarts at the create step,
					// so both entries must be typed again.
					mOldPinCode = "";
					setPinCode("");
					mType = 0;
					setStepText();
					setForgotTextVisibility();
					onPinCodeError();
				}
				break;
			case 4:
				if (mLockManager.getAppLock().checkPasscode(mPinCode)) {
					// In change mode a correct PIN finishes with RESULT_OK straight away;
					// otherwise the server request must succeed before the screen closes, and
					// unlock never stores a passcode.
					if (isChangePin) {
						((Activity) mContext).setResult(Activity.RESULT_OK);
						onPinCodeSuccess(isChangePin);
						((Activity) mContext).finish();
					} else {
						if (!reqSent) {
							reqSent = true;
							sendUserReq("unlock");
						}
					}
				} else {
					onPinCodeError();
				}
				break;
		}
	}

	/**
	 * Despite its name, this installs a key listener on the fragment's root view rather than
	 * handling a press. Back on key-up is consumed. In change mode before the new-PIN step, it
	 * finishes the host with no result. Otherwise the first press shows a toast and the second
	 * within 2 s finishes with RESULT_OK and an "isBackClick" extra. Other keys return false.
	 */
	public void onBackPressed() {
		try {
			// The root view must hold focus for its key listener to receive the Back key.
			getView().setFocusableInTouchMode(true);
			getView().requestFocus();
			getView().setOnKeyListener((v, keyCode, event) -> {
				try {
					if (event.getAction() == KeyEvent.ACTION_UP &&
							keyCode == KeyEvent.KEYCODE_BACK) {
						if (ismChangePin) {
							((Activity) mContext).finish();
						} else {
							if (doubleBackToExitPressedOnce) {
								Intent goHome = new Intent();
								goHome.putExtra("isBackClick", "isBackClick");
								((Activity) mContext).setResult(Activity.RESULT_OK, goHome);
								((Activity) mContext).finish();
								return true;
							}
							doubleBackToExitPressedOnce = true;
							customToast();

							// The no-argument Handler binds to the calling thread's looper, which
							// for key callbacks is the main thread.
							new Handler().postDelayed(() ->
									doubleBackToExitPressedOnce = false, 2000);
							return true;

						}
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a fixed-size list of modes 2 (change) and 1 (disable).
	 */
	public List<Integer> getBackableTypes() {
		return Arrays.asList(2, 1);
	}

	/**
	 * Reports the attempt count to the subclass, then clears the entry on the UI thread. The
	 * Thread object is never started; runOnUiThread runs it only as a Runnable.
	 */
	protected void onPinCodeError() {
		onPinFailure(mAttempts++);
		Thread resetPinThread = new Thread() {
			@Override
			public void run() {

				mPinCode = "";
				mPinCodeRoundView.refresh(mPinCode.length());

				Animation shakeAnimation = AnimationUtils.loadAnimation(mContext, R.anim.shake);
				mKeyboardView.startAnimation(shakeAnimation);
				// lAttempts, set by an "attempts" argument, hides the generic invalid-PIN toast.
				if (!lAttempts)
					Util.showToast(mContext, Util.getStringResourceByName(mContext, R.string.invalid_pin));
			}
		};
		((Activity) mContext).runOnUiThread(resetPinThread);
	}

	/**
	 * Reports the count of attempts including the successful one, then restarts the count at 1.
	 */
	protected void onPinCodeSuccess(boolean changePin) {
		isCodeSuccessful = true;
		onPinSuccess(mAttempts, changePin);
		mAttempts = 1;
	}

	/**
	 * Sole path that updates both the digits and the dot indicator; changing mPinCode directly
	 * leaves the dots stale.
	 */
	public void setPinCode(String pinCode) {
		mPinCode = pinCode;
		mPinCodeRoundView.refresh(mPinCode.length());
	}

	public int getType() {
		return mType;
	}

	public abstract void onPinFailure(int attempts);

	public abstract void onPinSuccess(int attempts, boolean changePin);

	/**
	 * onCreateView inflates the same layout by id directly, so overriding this value does not
	 * change what is inflated.
	 */
	public int getContentView() {
		return R.layout.activity_pin_code;
	}

	/**
	 * Overriding this changes the keypad cap, the dot count and the completion check together.
	 */
	public int getPinLength() {
		return DEFAULT_PIN_LENGTH;
	}

	/**
	 * The forgot text view shares its branch with default, so a click from any view not listed
	 * also opens showForgotDialog.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.pin_code_forgot_textview:
			default:
				showForgotDialog();
				break;
			case R.id.pin_code_fingerprint_imageview:
				showConfirmFingerPrintDialog();
				break;
			case R.id.tv_forgotpin:
				showPopup();
				break;

		}
	}

	public abstract void showForgotDialog();

	/**
	 * Unchecked cast of the runtime class; since this class is abstract, the instance is always
	 * some subclass of it.
	 */
	public Class<? extends AppLockActivity> getCustomAppLockActivityClass() {
		return (Class<? extends AppLockActivity>) getClass();
	}

	/**
	 * Fetches the user profile, and success completes the unlock or confirm step. Offline, it only
	 * shows the retryable no-connection dialog. The request path carries app version, location and
	 * device model, and the Authorization header joins the stored token type and token with a
	 * space, so type "T" and token "X" send "T X".
	 */
	private void sendUserReq(String actionType) {
		mLastActionType = actionType;
		try {

			if (Util.isNetworkAvailable(mContext)) {

				Util.getBooleanValuePreferences(mContext, "isCreateToken");

				// Shown before the request and closed in onSuccess, the failure branches, or the
				// outer catch.
				showProgress(Util.getStringResourceByName(mContext, R.string.decrypting_wallet));

				// getPackageInfo can throw NameNotFoundException; the outer catch then closes the
				// progress dialog.
				PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);

				String ipAddress = Util.getValuePreferences(mContext, "ipAddress");
				String country = Util.getValuePreferences(mContext, "country");
				String city = Util.getValuePreferences(mContext, "city");
				String region = Util.getValuePreferences(mContext, "region");
				String model = android.os.Build.MODEL;

				// The location segments come from whatever getPublicIP last stored. That lookup
				// runs asynchronously from initLayout and may not have finished by the time of the
				// first request. Each segment is encoded, as a city or model may hold spaces or accents.
				String url = APP_URL + "mobileUserDetails/android/" + pInfo.versionName + "/" + Uri.encode(ipAddress) + "/" + Uri.encode(country) + "/" + Uri.encode(city) + "/" + Uri.encode(region) + "/" + Uri.encode(model);
				Util.getValuePreferences(mContext, "email");

				String token = Util.getValuePreferences(mContext, "token");
				String tokenType = Util.getValuePreferences(mContext, "tokenType");

				HashMap<String, String> params = new HashMap<>();
				HashMap<String, String> headerParams = new HashMap<>();
				headerParams.put("Authorization", tokenType + " " + token);

				// Logs only the header names, keeping the token value out of the log.
				Util.showLog("lock params " + headerParams.keySet());


				new StringCallRequest(mContext, url, headerParams, params, null, new NetworkStringCallback() {
					@Override
					public void onSuccess(String response) {
						try {
							// An empty body leads only to closing the progress dialog; no result
							// is set and the PIN stays on screen.
							if (response.length() > 0) {
								Util.showLog("lock suce");
								try {


									JSONObject jsonObject = new JSONObject(response);
									// A missing "Success" key throws. The exception is caught
									// below and the entry is cleared for another try.
									boolean success = jsonObject.getBoolean("Success");
									// Every field read with getString or getInt below is required,
									// and a missing one throws JSONException, clearing the PIN for
									// another try. Fields guarded by has() are optional and are
									// written only when present.
									if (success) {
										String result = jsonObject.getString("Result");
										JSONObject userjsonObject = new JSONObject(result);
										String email = userjsonObject.getString("email");
										String firstname = userjsonObject.getString("first_name");
										String lastname = userjsonObject.getString("last_name");
										String birth_date = userjsonObject.getString("birth_date");
										String createdat = userjsonObject.getString("created_at");
										String gender = userjsonObject.getString("gender");
										String nationality = userjsonObject.getString("nationality");
										String mobile_number = userjsonObject.getString("mobile_number");
										String ref_code = userjsonObject.getString("ref_code");
										String applied_ref_code = userjsonObject.getString("applied_ref_code");
										userjsonObject.getString("Token2fa_validation");
										userjsonObject.getString("Token2fa_validation_initial");
										String twofa_status = userjsonObject.getString("Twofa_status");
										userjsonObject.getString("login_tfa_status");
										String withdraw_tfa_status = userjsonObject.getString("withdraw_tfa_status");
										String transferto_user_tfa_status = userjsonObject.getString("transferto_user_tfa_status");
										String kyc_status = userjsonObject.getString("kyc_status");
										String payment_fee_mode = userjsonObject.getString("payment_fee_mode");
										String lastLoginDate = userjsonObject.getString("lastLoginDate");
										String ip = userjsonObject.getString("ip");
										String mainBalaces = userjsonObject.getString("mainBalaces");
										String tradingBlance = userjsonObject.getString("tradingBlance");
										String totalAsset = userjsonObject.getString("totalAsset");
										userjsonObject.getString("userRole");
										userjsonObject.getString("userCPercent");
										userjsonObject.getString("rank");
										int brexco_tab = userjsonObject.getInt("brexco_tab");
										int earn_crypto_tab = userjsonObject.getInt("earn_crypto_tab");
										userjsonObject.getInt("luxdraw_tab");
										int wallets_tab = userjsonObject.getInt("wallets_tab");
										String kyc_btn = userjsonObject.getString("kyc_btn");
										String kyc_text = userjsonObject.getString("kyc_text");
										String kyc_mobile = userjsonObject.getString("kyc_mobile");
										String kyc_email = userjsonObject.getString("kyc_email");
										String kyc_mandatory = userjsonObject.getString("kyc_mandatory");
										String country_id = userjsonObject.getString("country_id");

										if (userjsonObject.has("kyc_verify_status")) {
											String kycVerif = userjsonObject.getString("kyc_verify_status");
											Util.saveValueInPrefrences(mContext, "kycVerif", kycVerif);
										}

										if (userjsonObject.has("earncrypto_enable_before_tenure")) {
											String earncrypto_enable_before_tenure = userjsonObject.getString("earncrypto_enable_before_tenure");
											Util.saveValueInPrefrences(mContext, "earncrypto_enable_before_tenure", earncrypto_enable_before_tenure);
										}

										if (userjsonObject.has("earn_crypto_join_tab")) {
											int earn_crypto_join_tab = userjsonObject.getInt("earn_crypto_join_tab");
											Util.saveIntValueInPrefrences(mContext, "psigenJoinTab", earn_crypto_join_tab);
										}

										if (userjsonObject.has("referral_desc")) {
											String ref = userjsonObject.getString("referral_desc");
											Util.saveValueInPrefrences(mContext, "refDesc", ref);
										}

										if (userjsonObject.has("google_2fa_key")) {
											String googlekey = userjsonObject.getString("google_2fa_key");
											Util.saveValueInPrefrences(mContext, "google_2fa_key", googlekey);
										}

										if (userjsonObject.has("google2fa_qrcode_url")) {
											String qrkey = userjsonObject.getString("google2fa_qrcode_url");
											Util.saveValueInPrefrences(mContext, "google2faQrcodeUrl", qrkey);
										}

										String fiatcurrency = userjsonObject.getString("fiat_currency");
										String coinimagepath = userjsonObject.getString("coin_image_path");

										// Positional constructor: only email, mobile number, full
										// name (first and last joined by a space, so "Ann" and
										// "Lee" give "Ann Lee"), birth date, creation date, first
										// name and last name carry values; the rest are empty
										// strings or 0.
										Profile profile = new Profile(
												email,
												0,
												mobile_number,
												firstname + " " + lastname,
												"",
												"",
												"",
												"",
												"",
												"",
												birth_date,
												createdat,
												"",
												"",
												"",
												"",
												"",
												"",
												"",
												"",
												"",
												"",
												"",
												firstname,
												lastname,
												"",
												""
										);

										// Stores the profile, then broadcasts it so any registered
										// receiver for this action gets the fresh copy.
										MellevikApplication.getDBInstance().updateProfile(profile);

										Intent intent = new Intent("com.mellevik.org.fragment.MainScreen");
										intent.putExtra("profile", profile);
										LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

										Util.saveValueInPrefrences(mContext, "userName", firstname);
										Util.saveValueInPrefrences(mContext, "lastName", lastname);
										Util.saveValueInPrefrences(mContext, "email", email);
										Util.saveValueInPrefrences(mContext, "gender", gender);
										Util.saveValueInPrefrences(mContext, "nationality", nationality);
										Util.saveValueInPrefrences(mContext, "birth_date", birth_date);

										Util.saveValueInPrefrences(mContext, "refCode", ref_code);
										Util.saveValueInPrefrences(mContext, "uplinerrnamerefcode", applied_ref_code);
										Util.saveValueInPrefrences(mContext, "country_id", country_id);

										Util.saveValueInPrefrences(mContext, "number", mobile_number);
										Util.saveValueInPrefrences(mContext, "Twofa_status", twofa_status);
										Util.saveValueInPrefrences(mContext, "withdraw_tfa_status", withdraw_tfa_status);
										Util.saveValueInPrefrences(mContext, "transferto_user_tfa_status", transferto_user_tfa_status);

										Util.saveValueInPrefrences(mContext, "kycStatus", kyc_status);
										Util.saveValueInPrefrences(mContext, "payment_fee_mode", payment_fee_mode);

										Util.saveValueInPrefrences(mContext, "lastLoginDate", lastLoginDate);
										Util.saveValueInPrefrences(mContext, "ip", ip);

										Util.saveValueInPrefrences(mContext, "mainBalaces", mainBalaces);
										Util.saveValueInPrefrences(mContext, "tradingBlance", tradingBlance);
										Util.saveValueInPrefrences(mContext, "totalAsset", totalAsset);

										// earn_crypto_tab is stored under both "earn_crypto" and
										// "psigenTab".
										Util.saveIntValueInPrefrences(mContext, "earn_crypto", earn_crypto_tab);
										Util.saveIntValueInPrefrences(mContext, "wallets", wallets_tab);

										Util.saveValueInPrefrences(mContext, "coin_image_path", coinimagepath);
										Util.saveValueInPrefrences(mContext, "fiat_currency", fiatcurrency);

										Util.saveValueInPrefrences(mContext, "kycBtn", kyc_btn);
										Util.saveValueInPrefrences(mContext, "kycText", kyc_text);
										Util.saveValueInPrefrences(mContext, "kycMobile", kyc_mobile);
										Util.saveValueInPrefrences(mContext, "kycEmail", kyc_email);
										Util.saveValueInPrefrences(mContext, "kycMandatory", kyc_mandatory);

										Util.saveIntValueInPrefrences(mContext, "psigenTab", earn_crypto_tab);
										Util.saveIntValueInPrefrences(mContext, "paybillTab", brexco_tab);

										((Activity) mContext).setResult(Activity.RESULT_OK);

										// Only the confirm flow stores the new PIN, and only here
										// after the server succeeds, so a refused request leaves
										// the old passcode in place.
										if (actionType.equalsIgnoreCase("confirm")) {
											mLockManager.getAppLock().setPasscode(mPinCode);
										}

										if (userjsonObject.has("psigen_earnings_tab")) {
											int psigen_earnings_tab = userjsonObject.getInt("psigen_earnings_tab");
											Util.saveIntValueInPrefrences(mContext, "psigen_earnings_tab", psigen_earnings_tab);
										}

										if (userjsonObject.has("luxdraw_earnings_tab")) {
											int luxdraw_earnings_tab = userjsonObject.getInt("luxdraw_earnings_tab");
											Util.saveIntValueInPrefrences(mContext, "luxdraw_earnings_tab", luxdraw_earnings_tab);
										}

										if (userjsonObject.has("earnings_tab")) {
											int earnings_tab = userjsonObject.getInt("earnings_tab");
											Util.saveIntValueInPrefrences(mContext, "earnings_tab", earnings_tab);
										}
										if (userjsonObject.has("luxdraw_tab")) {
											int luxdraw_tab1 = userjsonObject.getInt("luxdraw_tab");
											Util.saveIntValueInPrefrences(mContext, "luxdrawTab", luxdraw_tab1);
										}
										if (userjsonObject.has("referral_img")) {
											String referral_img = userjsonObject.getString("referral_img");
											Util.saveValueInPrefrences(mContext, "refShareImg", referral_img);
										}


										if (userjsonObject.has("is_reset_twofa")) {
											int resetFa = userjsonObject.getInt("is_reset_twofa");
											Util.saveIntValueInPrefrences(mContext, "is_reset_twofa", resetFa);
										}

										if (userjsonObject.has("reset_twofa_text")) {
											String reset_twofa_text = userjsonObject.getString("reset_twofa_text");
											Util.saveValueInPrefrences(mContext, "twofamsg", reset_twofa_text);
										}

										// Success is reported before any navigation; a launch from
										// the language screen opens the dashboard and a widget
										// launch opens the transaction history with the currency
										// type, both starting if both flags are set, then the host
										// finishes.
										onPinCodeSuccess(false);
										if (isFromLang) {
											Intent intent1 = new Intent(mContext, DashboardActivity.class);
											intent1.putExtra("getProfile", true);
											startActivity(intent1);
										}
										if (isWidget) {
											Intent in = new Intent(mContext, TransHistoryActivityNew.class);
											in.putExtra("ctype", currencyType);
											in.putExtra("isWidget", true);
											startActivity(in);

										}
										((Activity) mContext).finish();


									} else {
										// A refusal must carry "message". With "is_update" equal
										// to 1 the update dialog opens, with any other value the
										// error dialog closes the screen, and without it a toast
										// appears and the PIN is cleared for another try.
										String errorMsg = jsonObject.getString("message");
										if (jsonObject.has("is_update")) {
											int isUpdate = jsonObject.getInt("is_update");
											if (isUpdate == 1) {
												showUpdateDialog(errorMsg);
											} else {
												showErrorDialog(errorMsg);
											}
										} else {
											Util.showToast(mContext, errorMsg);
											reqSent = false;
											setPinCode("");
										}
									}
								} catch (JSONException e) {
									// Also reached on a missing "Success" or "message" key;
									// reqSent is cleared so the keypad can send again.
									e.printStackTrace();
									reqSent = false;
									setPinCode("");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs after every outcome of the success branch, including the caught
						// exceptions.
						dismissProgress();
					}

					// Checks the error body for an "Unauthenticated." message, under "error" or
					// else "message", and shows the token-expired dialog. Otherwise a
					// NoConnectionError opens the retryable internet dialog and any other error
					// opens a dialog that closes the screen.
					@Override
					public void onFailure(VolleyError error) {

						try {

							Util.showLog("eror " + error.toString());

							dismissProgress();
							try {
								if (error.networkResponse != null &&
										error.networkResponse.data != null) {
									// The body bytes are decoded with the platform default charset
									// and then parsed as a JSON object.
									VolleyError errorNew = new VolleyError(new String(error.networkResponse.data));
									if (errorNew.getMessage() != null) {
										JSONObject jsonObject = new JSONObject(errorNew.getMessage());

										if (jsonObject.length() > 0) {
											Util.showLog("eror " + jsonObject.toString());
											// "message" is consulted only when no "error" key
											// exists, and the match ignores case.
											if (jsonObject.has("error")) {
												String errorMessage = jsonObject.getString("error");
												if (errorMessage != null && !TextUtils.isEmpty(errorMessage) && errorMessage.equalsIgnoreCase("Unauthenticated.")) {
													showTokenExpireDialog();
													return;
												}
											} else if (jsonObject.has("message")) {
												String errorMessage = jsonObject.getString("message");
												if (errorMessage != null && !TextUtils.isEmpty(errorMessage) && errorMessage.equalsIgnoreCase("Unauthenticated.")) {
													showTokenExpireDialog();
													return;
												}

											}
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							Intent in = new Intent();
							if (error.toString().contains("NoConnectionError")) {
								in.putExtra("internet", true);
								showInternetDialog(true);
							} else {
								showErrorDialog(getString(R.string.unable_connect));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
			} else {
				showInternetDialog(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			dismissProgress();
		}
	}


	private void showProgress(String msg) {
		// Closes any open progress dialog first, so only one is shown at a time.
		dismissProgress();
		dialog = new TransparentProgressDialog(mContext, msg, true);
		dialog.show();
	}

	private void dismissProgress() {
		// Nulls the field after dismissing, so later calls do nothing.
		if (dialog != null) {
			if (dialog.isShowing())
				dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Shows the no-connection dialog. onFailure finishes the host with RESULT_CANCELED and an
	 * "internet" extra. onSuccess either resends mLastActionType (retry true, after a request
	 * failed) or opens showRetryDialog (retry false, from onCreateView).
	 */
	private void showInternetDialog(boolean retry) {
		try {
			dismissDialog(alertDialogCallback);
			alertDialogCallback = new AlertDialogCallback(mContext, null, getString(R.string.no_connection),
					null, getString(R.string.exit), getString(R.string.retry_finger), false,
					R.drawable.icon_error, new DialogCallback() {
				@Override
				public void onFailure() {
					dismissDialog(alertDialogCallback);
					Intent in = new Intent();
					in.putExtra("internet", true);
					((Activity) mContext).setResult(Activity.RESULT_CANCELED, in);
					((Activity) mContext).finish();

				}

				@Override
				public void onSuccess(String phoneNumber) {
					dismissDialog(alertDialogCallback);
					if (retry)
						sendUserReq(mLastActionType);
					else
						showRetryDialog();
				}
			});
			alertDialogCallback.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both callbacks finish with RESULT_CANCELED and an "internet" extra; onSuccess also adds
	 * "retry" true so the host can tell the two answers apart.
	 */
	private void showRetryDialog() {
		try {
			alertDialogCallback1 = new AlertDialogCallback(mContext, null, getString(R.string.retry),
					null, null, getString(R.string.continue_finger), false,
					R.drawable.icon_error, new DialogCallback() {
				@Override
				public void onFailure() {
					dismissDialog(alertDialogCallback1);
					Intent in = new Intent();
					in.putExtra("internet", true);
					((Activity) mContext).setResult(Activity.RESULT_CANCELED, in);
					((Activity) mContext).finish();

				}

				@Override
				public void onSuccess(String phoneNumber) {
					dismissDialog(alertDialogCallback1);
					Intent in = new Intent();
					in.putExtra("internet", true);
					in.putExtra("retry", true);
					((Activity) mContext).setResult(Activity.RESULT_CANCELED, in);
					((Activity) mContext).finish();
				}
			});
			alertDialogCallback1.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dismisses without clearing the field, so the same dialog object can be dismissed again
	 * later.
	 */
	private void dismissDialog(AlertDialogCallback dialogD) {
		if (dialogD != null) {
			if (dialogD.isShowing())
				dialogD.dismiss();
		}
	}

	/**
	 * Closes the dialogs this fragment opened so none remains attached to a finishing host.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			dismissProgress();
			dismissDialog(alertDialogCallback);
			dismissDialog(alertDialogCallback1);
			dismissversionDialog(versionDialogCallback);
			dismissTokenExpireDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The keypad is hidden only when the dialog is shown. Only displayFingerPrint(true) makes it
	 * visible again.
	 */
	private void showConfirmFingerPrintDialog() {
		try {
			// A "forgotPin" preference of "true", written by showPopup, keeps the fingerprint
			// dialog from opening.
			String forgotPin = Util.getValuePreferences(mContext, "forgotPin");
			if (forgotPin == null || !forgotPin.equalsIgnoreCase("true")) {
				if (mKeyboardView != null)
					mKeyboardView.setVisibility(View.INVISIBLE);
				FingerPrintDialogActivity fs = new FingerPrintDialogActivity();
				// Request code 111 makes this fragment the dialog's target, so the dialog can call
				// back into it.
				fs.setTargetFragment(AppLockActivity.this, 111);
				fs.show(getFragmentManager().beginTransaction(), "dialog");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called with the fingerprint outcome. true makes the keypad visible again; false sends the
	 * "unlock" request at once, with no PIN check and no reqSent check.
	 */
	public void displayFingerPrint(boolean success) {
		try {
			Util.showLog("lock displayFingerPrint");
			if (success) {
				if (mKeyboardView != null)
					mKeyboardView.setVisibility(View.VISIBLE);

			} else {
				sendUserReq("unlock");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the "press Back again" toast from a custom layout; if inflating it throws, a plain
	 * toast with the click_back text is shown instead.
	 */
	private void customToast() {
		try {


			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.view_custom_toast,
					(ViewGroup) rootview.findViewById(R.id.ll_custom_toast));

			Toast toast = new Toast(mContext);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout);
			toast.show();

		} catch (Exception e) {
			e.printStackTrace();
			// Uses getContext() for the fallback toast while the text comes from mContext.
			Toast toast = Toast.makeText(getContext(), Util.getStringResourceByName(mContext, R.string.click_back),
					Toast.LENGTH_SHORT);
			toast.show();
		}
	}


	private void showTokenExpireDialog() {

		dismissTokenExpireDialog();
		if (mContext != null) {
			// The onFailure callback does nothing, so only onSuccess acts.
			tokenExpireDialog = new TokenExpireDialog(mContext, "", new DialogCallback() {
				@Override
				public void onFailure() {

				}

				@Override
				public void onSuccess(String phoneNumber) {
					// Clears the profile flag and sets "verify_email" to "twofa" before opening
					// login in a new task that clears the back stack.
					Util.saveBooleanValueInPrefrences(mContext, "isProfile", false);
					Util.saveValueInPrefrences(mContext, "verify_email", "twofa");
					Util.setLang(mContext);
					Intent in = new Intent(mContext, LoginActivity.class);
					in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(in);
					((Activity) mContext).finish();
				}
			});
			tokenExpireDialog.show();
		}
	}

	private void dismissTokenExpireDialog() {
		if (tokenExpireDialog != null) {
			if (tokenExpireDialog.isShowing())
				tokenExpireDialog.dismiss();
			tokenExpireDialog = null;
		}
	}

	/**
	 * Shows a message whose both callbacks finish with RESULT_CANCELED, so the user cannot retry
	 * from this dialog.
	 */
	private void showErrorDialog(String message) {
		try {
			dismissDialog(alertDialogCallback);

			alertDialogCallback = new AlertDialogCallback(mContext, null, message,
					null, null, Util.getStringResourceByName(mContext, R.string.ok),
					false, R.drawable.icon_error, new DialogCallback() {
				@Override
				public void onFailure() {

					dismissDialog(alertDialogCallback);
					((Activity) mContext).setResult(Activity.RESULT_CANCELED);
					((Activity) mContext).finish();

				}

				@Override
				public void onSuccess(String code) {

					dismissDialog(alertDialogCallback);
					((Activity) mContext).setResult(Activity.RESULT_CANCELED);
					((Activity) mContext).finish();

				}
			});
			alertDialogCallback.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests a new access token from the stored email and decrypted password, then calls
	 * sendUserReq with the given action whether or not a token came back. isCalled is set on
	 * entry.
	 */
	private void createNewTokenReq(String actionType) {
		try {
			isCalled = true;
			showProgress(Util.getStringResourceByName(mContext, R.string.decrypting_wallet));
			String email = Util.getValuePreferences(mContext, "email");
			String password = Util.getDecryptValuePreferences(mContext, "password");
			String appId = email.substring(0, email.lastIndexOf("@"));
			String combinedString = appId + password + "YOUR_PASSWORD_SALT";
			// appId, password and a fixed suffix are joined and Base64-encoded; Base64.DEFAULT
			// wraps lines and ends the output with a newline.
			String passwordEncoded = Base64.encodeToString(combinedString.getBytes("UTF-8"), Base64.DEFAULT);
			Map<String, String> params = new HashMap<String, String>();
			params.put("username", email);
			params.put("client_id", "YOUR_CLIENT_ID");
			params.put("client_secret", "YOUR_CLIENT_SECRET");
			params.put("password", passwordEncoded);
			params.put("app_name", "MELLEVIK");

			HashMap<String, String> headerParams = new HashMap<>();
			headerParams.put("Accept", "application/json");

			Util.showLog("token req " + params.keySet());

			new BrexilyCallRequest(mContext, "createNewToken", headerParams, params, null, new NetworkCallback() {
				@Override
				public void onSuccess(JSONObject jsonObject) {
					try {
						dismissProgress();
						Util.showLog("token suce");
						if (jsonObject.length() > 0) {

							if (jsonObject.has("access_token")) {

								String accesstoken = jsonObject.getString("access_token");
								String tokenType = jsonObject.getString("token_type");

								// Only a non-empty token replaces the stored one and sets
								// "isCreateToken"; in any other case the request below goes out
								// with the token already stored.
								if (accesstoken != null && !TextUtils.isEmpty(accesstoken)) {
									Util.saveValueInPrefrences(mContext, "token", accesstoken);
									Util.saveValueInPrefrences(mContext, "tokenType", tokenType);
									Util.saveBooleanValueInPrefrences(mContext, "isCreateToken", true);
									sendUserReq(actionType);
									return;
								}

							}
						}
						sendUserReq(actionType);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(VolleyError error) {
					try {
						dismissProgress();
						Util.showLog("token eror " + error.toString());

						// The profile request is sent before the error body is parsed, and the
						// body is only logged.
						sendUserReq(actionType);

						try {

							if (error.networkResponse != null &&
									error.networkResponse.data != null) {
								VolleyError errorNew = new VolleyError(new String(error.networkResponse.data));
								if (errorNew.getMessage() != null) {
									JSONObject jsonObject = new JSONObject(errorNew.getMessage());

									if (jsonObject.length() > 0) {
										Util.showLog("eror jsonObject " + error.toString());
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Empty, so only the explicit showProgress call above shows progress.
				@Override
				public void showProgress() {

				}

			});
		} catch (Exception e) {
			e.printStackTrace();
			try {
				dismissProgress();
				((Activity) mContext).setResult(Activity.RESULT_CANCELED);
				((Activity) mContext).finish();
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		}
	}

	private void dismissversionDialog(VersionUpgradeDialog dialogD) {
		if (dialogD != null) {
			if (dialogD.isShowing())
				dialogD.dismiss();
		}
	}

	/**
	 * Shows the upgrade message; both callbacks finish with RESULT_CANCELED, and onSuccess first
	 * opens the app's store listing with ACTION_VIEW.
	 */
	private void showUpdateDialog(String message) {

		try {
			dismissversionDialog(versionDialogCallback);

			versionDialogCallback = new VersionUpgradeDialog(mContext,
					getString(R.string.version_upgrade), message, null, null,
					null, Util.getStringResourceByName(mContext, R.string.upgrade), false,
					R.drawable.icon_error, new DialogCallback() {
				@Override
				public void onFailure() {
					try {
						dismissversionDialog(versionDialogCallback);
						((Activity) mContext).setResult(Activity.RESULT_CANCELED);
						((Activity) mContext).finish();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onSuccess(String phoneNumber) {

					try {
						dismissversionDialog(versionDialogCallback);
						((Activity) mContext).setResult(Activity.RESULT_CANCELED);
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.mellevik.org")));
						((Activity) mContext).finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			versionDialogCallback.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up public location data on a queue of its own and stores country, IP, city and region
	 * for sendUserReq. On error, nothing is written and the values from an earlier lookup stay.
	 */
	private void getPublicIP() {
		RequestQueue requestQueue = Volley.newRequestQueue(mContext);
		ApiManager apiManager = new ApiManager(requestQueue);

		apiManager.getGeoIpInfo(new Response.Listener<ApiResponse>() {
			@Override
			public void onResponse(ApiResponse apiResponse) {
				// Each callback stops the queue, since it serves only this one request.
				requestQueue.stop();
				Util.saveValueInPrefrences(mContext, "country", apiResponse.getCountry());
				Util.saveValueInPrefrences(mContext, "ipAddress", apiResponse.getQuery());
				Util.saveValueInPrefrences(mContext, "city", apiResponse.getCity());
				Util.saveValueInPrefrences(mContext, "region", apiResponse.getRegionName());
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				requestQueue.stop();
				error.toString();
			}
		});
	}

	private void dismissResetDialog(Reset2FaDialog dialogD) {
		if (dialogD != null) {
			if (dialogD.isShowing())
				dialogD.dismiss();
		}
	}

	/**
	 * Shows the reset dialog titled "Forgot Pin" with the given token key; both callbacks only
	 * dismiss it.
	 */
	private void showVerifyDialog(String errorMessage, final String tokenKey) {
		try {
			dismissResetDialog(resetDialogCallback);

			resetDialogCallback = new Reset2FaDialog(mContext,
					"Forgot Pin", errorMessage, null,
					null, null, Util.getStringResourceByName(mContext,
					R.string.verify), false, R.drawable.icon_error, tokenKey,
					new DialogCallback() {
						@Override
						public void onFailure() {
							try {
								dismissResetDialog(resetDialogCallback);

							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onSuccess(String phoneNumber) {
							try {
								dismissResetDialog(resetDialogCallback);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			resetDialogCallback.show();


		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Asks whether to recover a forgotten PIN. OK stores "forgotPin" as "true", which stops the
	 * fingerprint dialog, and opens login in a fresh task. Cancel only closes the popup, and
	 * touches outside it are ignored.
	 */
	private void showPopup() {

		try {
			final Dialog frdlg = new Dialog(mContext);
			frdlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
			frdlg.setContentView(R.layout.imei_popup);
			frdlg.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
			frdlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			frdlg.setCanceledOnTouchOutside(false);
			frdlg.show();

			ImageView iv_img = (ImageView) frdlg.findViewById(R.id.iv_img);
			iv_img.setVisibility(View.GONE);

			TextView tv_alert_service = (TextView) frdlg.findViewById(R.id.tv_alert_service);
			tv_alert_service.setTypeface(msemibold);

			TextView tv_coming_soon = (TextView) frdlg.findViewById(R.id.tv_coming_soon);
			tv_coming_soon.setTypeface(mRegular);
			// Runs String.format with no arguments, then parses the text as HTML for display.
			String item = String.format(getString(R.string.forgot_pin));
			tv_coming_soon.setText(Html.fromHtml(item));

			TextView tv_ok = (TextView) frdlg.findViewById(R.id.tv_ok);
			tv_ok.setTypeface(msemibold);

			// The task is cleared before this host finishes, so Back from login does not return to
			// the lock screen.
			tv_ok.setOnClickListener(v -> {
				frdlg.dismiss();
				Util.saveValueInPrefrences(mContext, "forgotPin", "true");
				Intent in = new Intent(mContext, LoginActivity.class);
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(in);
				((Activity) mContext).finish();
			});

			TextView tv_cancle = (TextView) frdlg.findViewById(R.id.tv_cancle);
			tv_cancle.setTypeface(msemibold);
			tv_cancle.setOnClickListener(v -> frdlg.dismiss());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
