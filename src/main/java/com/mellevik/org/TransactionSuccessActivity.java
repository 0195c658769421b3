/*
 * Shows the result screen after a wallet operation, then lets the user store the destination
 * address in the local address book before leaving. onCreate reads the launch extras into fields
 * first and then builds the views from them, so init depends on getExtras having run. The OK
 * button sends control either straight to a database write or through showAddressDialog. Every
 * exit path ends with finish(), either directly or after starting the save-address screen. A
 * dialog reference is shared between showAddressDialog and dismissDialog, so only one confirmation
 * dialog exists at a time.
 */
package com.mellevik.org;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevik.org.database.MellevikDbHelper;
import com.mellevik.org.fragment.SaveAddressBookActivity;
import com.mellevik.org.model.AddresBook;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

public class TransactionSuccessActivity extends AppCompatActivity implements
		OnClickListener, ExtrasKey {
	/**
	 * Set before getExtras runs because getExtras already uses it to send a local broadcast.
	 */
	private Context mContext;
	private TextView tv_title,tv_hash, tv_success, tv_explore, tv_successdesc, tv_ok, tv_transactionId;
	private TextView tv_successPinDesc, tv_hash_code, tv_confirm_email;
	private Typeface mRegular, msemibold, mmedium;
	private LinearLayout ll_header, ll_home,ll_link;
	private ImageView ivSucess;
	private boolean isTrans = false;
	private boolean isSuccess = false;
	/**
	 * Transaction hash used both as the link target and as the visible link text.
	 */
	private String transactionHas = "";
	private String debitAmount = "";
	private boolean isFromAddress;
	private String evrAddress;
	private boolean buyevr, isTopup;
	private String type;
	private CurrencyType currencyType;
	private String toType, btcAmount;
	private MellevikDbHelper dbHelper;
	/**
	 * Zero means the address has not been saved yet, which sends the OK button to the save prompt;
	 * isFromAddress forces it to 1.
	 */
	private int isSaved;
	private String savedName;
	private Dialog confirmDialog;
	private String webId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.disableScreenshot(TransactionSuccessActivity.this);
		setContentView(R.layout.activity_successpin);
		mContext = this;
		// A failure anywhere in reading extras or building views is only printed, so the screen
		// can stay partly filled in.
		try {
			getExtras();
			init();
			// Sent after the views are built; a "finish" extra of true goes to whatever receiver
			// listens on this action.
			Intent intent = new Intent("com.mellevik.org.fragment.MainScreen");
			intent.putExtra("finish", true);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getExtras() {
		try {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {

				if (bundle.containsKey("transactionHas")) {
					transactionHas = bundle.getString("transactionHas");
				}
				if (bundle.containsKey("debit")) {
					debitAmount = bundle.getString("debit");
				}
				if (bundle.containsKey("isTrans")) {
					isTrans = bundle.getBoolean("isTrans");
				}

				if (bundle.containsKey("isSuccess")) {
					isSuccess = bundle.getBoolean("isSuccess");
				}

				if (bundle.containsKey("evrAddress")) {
					evrAddress = bundle.getString("evrAddress");
				}

				if (bundle.containsKey("buyevr")) {
					buyevr = bundle.getBoolean("buyevr");
				}

				if (bundle.containsKey("topup")) {
					isTopup = bundle.getBoolean("topup");
				}

				if (bundle.containsKey("type")) {
					type = bundle.getString("type");
				}
				// When a currency object is passed, its type replaces any plain "type" extra,
				// whichever order the keys were put in.
				if (bundle.containsKey("cType")) {
					currencyType = bundle
							.getParcelable("cType");
					if (currencyType != null) {
						type = currencyType.getType();
					}
				}
				if (bundle.containsKey("toType")) {
					toType = bundle.getString("toType");
				}

				if (bundle.containsKey("cryptoAmtValue")) {
					btcAmount = bundle.getString("cryptoAmtValue");
				}
				if (bundle.containsKey("isSaved")) {
					isSaved = bundle.getInt("isSaved");
				}
				if (bundle.containsKey("savedName")) {
					savedName = bundle.getString("savedName");
				}
				if (bundle.containsKey("isFromAddress")) {
					isFromAddress = bundle.getBoolean("isFromAddress");
					if (isFromAddress) {
						isSaved = 1;
					}
				}

				if (bundle.containsKey("webId")) {
					webId = bundle.getString("webId");
				}

				// Sent before any view exists. It carries the currency object, which is null if no
				// "cType" extra was given.
				if (isSuccess) {
					Intent intent = new Intent("com.mellevik.org.fragment.fav");
					intent.putExtra("historyRef", currencyType);
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(
							intent);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void init() {
		try {
			dbHelper = MellevikApplication.getDBInstance();
			msemibold = Util.getSemiBold(mContext);
			mRegular = Util.getRegular(mContext);
			mmedium = Util.getMedium(mContext);
			ivSucess = (ImageView) findViewById(R.id.iv_sucess);
			ll_link = (LinearLayout) findViewById(R.id.ll_link);
			tv_success = (TextView) findViewById(R.id.tv_success);
			tv_success.setTypeface(msemibold);
			tv_successdesc = (TextView) findViewById(R.id.tv_successdesc);
			tv_successdesc.setTypeface(mRegular);
			tv_successPinDesc = (TextView) findViewById(R.id.tv_successPinDesc);
			tv_successPinDesc.setTypeface(mRegular);
			tv_successPinDesc.setVisibility(View.GONE);

			tv_hash = (TextView) findViewById(R.id.tv_hash);
			tv_hash.setTypeface(mRegular);
			tv_hash_code = (TextView) findViewById(R.id.tv_hash_code);
			tv_hash_code.setTypeface(mRegular);

			tv_explore = (TextView) findViewById(R.id.tv_explore);
			tv_explore.setTypeface(mRegular);

			tv_ok = (TextView) findViewById(R.id.tv_ok);
			tv_ok.setTypeface(msemibold);
			tv_ok.setOnClickListener(this);

			ll_header = (LinearLayout) findViewById(R.id.ll_header);
			ll_header.setVisibility(View.VISIBLE);
			ll_home = (LinearLayout) findViewById(R.id.ll_home);
			ll_home.setOnClickListener(this);

			tv_title = (TextView) findViewById(R.id.tv_title);
			tv_title.setTypeface(msemibold);
			tv_title.setText(Util.getStringResourceByName(mContext,R.string.payment_confirmation));

			tv_transactionId = (TextView) findViewById(R.id.tv_transactionId);
			tv_transactionId.setTypeface(mRegular);

			tv_confirm_email = (TextView) findViewById(R.id.tv_confirm_email);
			tv_confirm_email.setTypeface(mRegular);

			String haslk1 = "";
			String mHasLink = "";

			// The secure-key request case only swaps the three texts and skips the hash link and
			// amount handling below.
			if (isTrans) {
				tv_title.setText(Util.getStringResourceByName(mContext,R.string.sec_req));
				tv_success.setText(getString(R.string.newsecure_keyrequested));
				tv_successdesc.setText(getString(R.string.pin_success));
			} else {
				if (isSuccess) {
					ivSucess.setImageResource(R.drawable.in_progress);
					tv_success.setText(getString(R.string.inprogress));
					if (type != null && !TextUtils.isEmpty(type)) {
						String successHead = String.format(
								getString(R.string.sucesshead),
								type.toUpperCase());
						tv_title.setText(Html.fromHtml(successHead));
					}
				}

				// Only "ltc" and "btc" get their own explorer path. Every other type, including a
				// null type, builds the same transaction link. The hash is placed unquoted inside
				// the anchor.
				if (type != null) {
					if (type.equalsIgnoreCase("ltc")) {
						haslk1 = "<a href=" + "https://live.blockcypher.com/ltc/tx/"
								+ transactionHas + ">";
						mHasLink = haslk1 + transactionHas + "</a>";
					} else if (type.equalsIgnoreCase("btc")) {
						haslk1 = "<a href="
								+ "https://live.blockcypher.com/btc/tx/"
								+ transactionHas + ">";
						mHasLink = haslk1 + transactionHas + "</a>";
					} else if (type.equalsIgnoreCase("eth")) {
						haslk1 = "<a href=" + "https://etherscan.io/tx/"
								+ transactionHas + ">";
						mHasLink = haslk1 + transactionHas + "</a>";
					} else if (type.equalsIgnoreCase("evr")) {
						haslk1 = "<a href=" + "https://etherscan.io/tx/"
								+ transactionHas + ">";
						mHasLink = haslk1 + transactionHas + "</a>";
					} else {
						haslk1 = "<a href=" + "https://etherscan.io/tx/"
								+ transactionHas + ">";
						mHasLink = haslk1 + transactionHas + "</a>";
					}
				} else {
					haslk1 = "<a href=" + "https://etherscan.io/tx/"
							+ transactionHas + ">";
					mHasLink = haslk1 + transactionHas + "</a>";
				}
				String htmlEncodedURL = String.format(getString(R.string.confirmalert),
						mHasLink);
				// Without a link movement method the anchor produced by Html.fromHtml would render
				// but not respond to taps.
				tv_hash_code.setMovementMethod(LinkMovementMethod.getInstance());
				tv_hash_code.setText(Html.fromHtml(htmlEncodedURL));

				if (debitAmount != null && !TextUtils.isEmpty(debitAmount)) {
					try {
						// Commas are stripped before parsing, so "1,234.5" becomes "1234.5" and is
						// then reformatted. If parsing fails, the comma-free string is kept as is.
						if (debitAmount.contains(",")) {
							debitAmount = debitAmount.replaceAll(",", "");
						}

						debitAmount = Util.formatDecimalValue(Double
								.parseDouble(debitAmount));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Applied only after the link is built, so a missing type still uses the fallback
				// link above. It also makes the later toUpperCase calls safe.
				if (type == null || TextUtils.isEmpty(type))
					type = "EVR";
				if (buyevr) {
					tv_success.setText(getString(R.string.exc_thank));

					if (toType != null && !TextUtils.isEmpty(toType)) {
						// "All" is not a real target currency, so the message shows EVR instead.
						// The format string receives five values: crypto amount, source type,
						// debit, and the target type twice.
						if (toType.equalsIgnoreCase("All"))
							toType = "EVR";
						String init = String.format(
								Util.getStringResourceByName(mContext, R.string.exc_mesg),
								btcAmount, type, debitAmount,toType, toType);

						tv_successdesc.setText(Html.fromHtml(init));
					} else {
						String init = String
								.format(Util.getStringResourceByName(mContext, R.string.exc_mesg),
										btcAmount, type, debitAmount, "EVR",
										"EVR");

						tv_successdesc.setText(Html.fromHtml(init));
					}

				} else if (isTopup) {
					// The top-up text uses type as received, without upper-casing, unlike the send
					// messages below.
					String msg = Util.getStringResourceByName(mContext,R.string.your_topupof)
							+ " <b>"
							+ "<font color=#00A85A>"
							+ debitAmount
							+ " "
							+ type
							+ " </b>"
							+ Util.getStringResourceByName(mContext,R.string.hasbeencompletedsuccessfully);
					tv_successdesc.setText(Html.fromHtml(msg));
				} else {
					// A successful send shows the destination address and a withdrawal
					// confirmation note. Otherwise a plain completion sentence with the amount in
					// green bold is shown.
					if (isSuccess) {
						String init = String.format(getString(R.string.sendsuce), debitAmount, type.toUpperCase());
						tv_successdesc.setText(Html.fromHtml(init));

						tv_transactionId.setVisibility(View.VISIBLE);
						tv_transactionId.setText(evrAddress);
						tv_confirm_email.setVisibility(View.VISIBLE);
						tv_confirm_email.setText(getString(R.string.confirm_the_withdrawl));
					} else {
						String msg = Util.getStringResourceByName(mContext,R.string.yourtranscation)
								+ " <b>"
								+ "<font color=#00A85A>"
								+ debitAmount
								+ " "
								+ type.toUpperCase()
								+ " </b>"
								+ Util.getStringResourceByName(mContext,R.string.hasbeencompletedsuccessfully);
						tv_successdesc.setText(Html.fromHtml(msg));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_ok:
			// Decides between prompting and saving. An unsaved address (isSaved 0) always goes
			// through the dialog. Without a currency object nothing can be stored, so the screen
			// just closes.
			if (isSaved == 0) {
				showAddressDialog(evrAddress);
			} else {
				if (currencyType == null) {
					finish();
				} else if (!dbHelper.isAddressExists(evrAddress, type)) {
					if (savedName == null) {
						savedName = "";
					}
					if (webId == null) {
						webId = "";
					}
					AddresBook addresBook = new AddresBook(webId, evrAddress,
							currencyType.getWalletId(), savedName);
					addresBook.setWalletType(type);
					addresBook.setWalletName(currencyType.getName());
					addresBook.setWallet(true);
					addresBook.setIsMobile(1);
					addresBook.setIsERC20(currencyType.getIsERC20());
					dbHelper.insertorUpdateAddressBook(addresBook);
					finish();
				} else {
					// The address exists but has no name, so the passed name is written by wallet
					// id if it is non-empty. If a name already exists, showAddressDialog finishes
					// at its own name check.
					if (!dbHelper.isAddressNameExists(evrAddress, type)) {
						if (savedName != null
								&& !TextUtils.isEmpty(savedName)) {
							dbHelper.updateAddressBookColumnId(
									"userwalletname", savedName,
									currencyType.getWalletId());
						}
						finish();
					} else {
						showAddressDialog(evrAddress);
					}
				}
			}
			break;
		case R.id.ll_home:
			finish();
			break;
		default:

			break;
		}

	}

	/**
	 * Wraps finish() so a failure there is only printed.
	 */
	private void replaceScreen() {
		try {
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes a dialog that may still be showing, so it is not left attached to a destroyed
		// activity's window.
		dismissDialog();
	}

	private void dismissDialog() {
		try {
			if (confirmDialog != null) {
				if (confirmDialog.isShowing())
					confirmDialog.dismiss();
				// Cleared so the next showAddressDialog call builds a fresh dialog instead of
				// reusing a dismissed one.
				confirmDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks whether to save the given address, unless the case needs no prompt.
	 */
	private void showAddressDialog(final String evrAddress) {
		try {
			// Set first so the caller sees RESULT_OK on every path out of this method, including
			// the early finishes.
			setResult(RESULT_OK);
			// Top-ups, addresses that already have a name, and empty addresses close the screen
			// without a prompt.
			if (isTopup) {
				finish();
				return;
			}
			if (dbHelper.isAddressNameExists(evrAddress, type)) {
				finish();
				return;
			}
			if (evrAddress == null || TextUtils.isEmpty(evrAddress)) {
				finish();
				return;
			}
			dismissDialog();
			confirmDialog = new Dialog(mContext);
			confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			confirmDialog.setContentView(R.layout.confirm_dialog);
			// Both cancel paths are off, so the dialog can only be closed by one of its two
			// buttons, each of which also finishes the activity.
			confirmDialog.setCanceledOnTouchOutside(false);
			confirmDialog.setCancelable(false);
			// The width is changed on the window's attributes after setContentView, so the dialog
			// spans the screen width. The window background is replaced so only the layout's own
			// drawing shows.
			confirmDialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
			confirmDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(0x00000000));
			confirmDialog.show();

			TextView tv_appname = (TextView) confirmDialog
					.findViewById(R.id.tv_appname);
			tv_appname.setTypeface(msemibold);

			TextView tv_copy = (TextView) confirmDialog
					.findViewById(R.id.tv_copy);
			tv_copy.setTypeface(mRegular);

			TextView tv_text = (TextView) confirmDialog
					.findViewById(R.id.tv_text);
			tv_text.setTypeface(mRegular);
			// The address is shown in bold ahead of the wallet-address label.
			tv_text.setText(Html.fromHtml("<b>" + evrAddress + "</b> "
					+ getString(R.string.wallet_address)));

			TextView tv_yes = (TextView) confirmDialog.findViewById(R.id.tv_yes);
			tv_yes.setTypeface(msemibold);

			TextView tv_no = (TextView) confirmDialog.findViewById(R.id.tv_no);
			tv_no.setTypeface(msemibold);

			tv_no.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
					// add the address without a name if it isn't stored yet
					if (currencyType != null && !dbHelper.isAddressExists(evrAddress, type)) {
						AddresBook addresBook = new AddresBook("", evrAddress,
								currencyType.getWalletId(), "");
						addresBook.setWalletType(type);
						addresBook.setWalletName(currencyType.getName());
						addresBook.setWallet(true);
						addresBook.setIsMobile(1);
						addresBook.setIsERC20(currencyType.getIsERC20());
						dbHelper.insertorUpdateAddressBook(addresBook);
					}
					// Finishes whether or not an insert happened. Declining never stores a name.
					finish();
				}
			});
			tv_yes.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						confirmDialog.dismiss();
						// The save screen receives the address, the type symbol, the success flag
						// only when true, and the currency object when present. This activity
						// finishes right after starting it, so back navigation does not return
						// here.
						Intent intent = new Intent(mContext,
								SaveAddressBookActivity.class);
						intent.putExtra("evrAddress", evrAddress);
						intent.putExtra("typesymbol", type);
						if(isSuccess){
							intent.putExtra("isSuccess",true);
						}
						if (currencyType != null) {
							intent.putExtra("cType",
									currencyType);
						}
						startActivity(intent);
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
