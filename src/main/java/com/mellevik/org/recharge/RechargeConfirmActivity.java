/*
 * Fills a confirmation screen for a recharge and starts payment when the user confirms. onCreate
 * runs getExtras, init and setData in that order. getExtras reads a Recharge or a Plans object,
 * plus an optional CurrencyType, from the Intent. init binds the views and sets the default unit
 * "EVR". setData fills the views from whichever object arrived, and prefers the Recharge if both
 * came in. Confirming checks connectivity and a stored PIN, then opens the fingerprint or plain
 * payment screen for result 678. This screen closes as soon as that result comes back.
 */
package com.mellevik.org.recharge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mellevik.org.R;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.fragment.TransactionSetupActivity;
import com.mellevik.org.model.CurrencyType;
import com.mellevik.org.model.Plans;
import com.mellevik.org.utils.DateUtil;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideApp;

public class RechargeConfirmActivity extends AppCompatActivity implements View.OnClickListener, ExtrasKey
{
	private TextView tv_mobileno,tv_amount,tv_confirm,tv_successmsg,tv_payee,tv_payee_name,tv_amnt,
			tv_amt_val,tv_time,tv_time1,tv_evr,tv_evr_val,tv_download,tv_invoice,
			tv_rloadplan,tv_reload_amount,tv_reloads_amount,tv_reloads_amountvalue,
			tv_totalevr,tv_totalevrvalue,tv_title,tv_fee_deduct,tv_fee_deductvalue;
	private LinearLayout ll_home,ll_evr_value;
	private Typeface msemibold,mRegular,mmedium;
	private Context mContext;
	private Recharge recharge;
	private Plans plan;
	/**
	 * Read once in init from the fingerTransSetting preference. verify uses it to choose the
	 * payment activity.
	 */
	private boolean isTransFinger;
	private AppAlertDialog appAlertDialog;
	private ImageView iv_logo;
	private CurrencyType currencyType;
	/**
	 * Unit label appended to the plan values. init sets it to "EVR", and setData replaces it with
	 * the CurrencyType's type when one was passed, so init must run first.
	 */
	private String type;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Util.disableScreenshot(this);
		setContentView(R.layout.activity_rechargesucc);
		try
		{
			mContext = this;
			// The order matters: setData needs the fields from getExtras and the views from init.
			// Each step catches its own exceptions, so a failure stops only the rest of that step,
			// and the screen can end up partly filled.
			getExtras();
			init();
			setData();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void setData()
	{
		try
		{
			if(currencyType != null)
			{
				type = currencyType.getType();
				tv_evr.setText(type);
				tv_reloads_amount.setText(type+" "+getString(R.string.value));
				tv_totalevr.setText(getString(R.string.total)+type);
				String fee = currencyType.getTransFee();
				// Commas are stripped before parsing, so "1,000" becomes 1000.0. The value prints
				// as a double, so "2" shows as "(2.0%)". A missing fee shows 0.00%. Text that is
				// not a number throws, and the catch at the end skips the rest of setData.
				if(fee != null && !TextUtils.isEmpty(fee))
				{
					if(fee.contains(","))
					{
						fee = fee.replaceAll(",","");
					}
					double val = Double.parseDouble(fee);
					fee = Util.getStringResourceByName(mContext,R.string.sev_charges)+" ("+val+"%)";
					tv_fee_deduct.setText(fee);
				}
				else
				{
					tv_fee_deduct.setText(Util.getStringResourceByName(mContext,R.string.sev_charges)+" (0.00%)");
				}
			}
			if(recharge != null)
			{
				String acno = recharge.getAcNo();
				// With an account number the label reads "Operator - acNo". Otherwise it reads
				// "Operator - +code - mobile"; for example, operator X, code 44 and number 7000
				// give "X - +44 - 7000". init hides tv_mobileno and nothing here shows it again,
				// so this text is set but not displayed.
				if(acno != null && !TextUtils.isEmpty(acno))
				{
					tv_mobileno.setText(recharge.getOperatorName() +" - "+acno);
				}
				else
				{
					tv_mobileno.setText(recharge.getOperatorName() +" - +"+recharge.gettCountryCode()+" - "+ recharge.getMobileNo());
				}
				tv_payee_name.setText(recharge.getOperatorName());

				String dis = recharge.getDisplayName();
				// displayName must contain "(". "10 USD (25 EVR)" splits into "10 USD " and "25
				// EVR)", and the ")" is removed below. If there is no "(", sp[1] throws, the
				// exception is caught, and the time and logo are never set.
				String sp[] = dis.split("\\(");
				String amt = sp[0];
				String evr = sp[1];
				tv_amount.setText(amt);
				tv_amt_val.setText(amt);
				// In the recharge branch the separate value row stays hidden. The plan branch
				// shows it.
				ll_evr_value.setVisibility(View.GONE);
				if(evr != null && !TextUtils.isEmpty(evr))
				{
					if(evr.contains(")"))
					{
						evr = evr.replaceAll("\\)","");
					}
				}
				tv_evr_val.setText(evr);
				tv_time.setText(DateUtil.getTodayDateTime());
				tv_time1.setText(DateUtil.getTodayDateTime());
				String logo = recharge.getLogo();
				if(logo != null && !TextUtils.isEmpty(logo))
				{
					// Loads the logo URL at 200x200 with both Glide caches off, so each visit
					// fetches the image again. A failed load shows image_error.
					GlideApp.with(mContext)
							.asBitmap()
							.load(logo)
							.override(200,200)
							.diskCacheStrategy(DiskCacheStrategy.NONE)
							.skipMemoryCache(true)
							.error(R.drawable.image_error)
							.into(iv_logo);
				}
				else
				{
					// With no logo URL, a logo address is built from the operator id. If there is
					// no id either, iv_logo keeps its layout image.
					String opid = recharge.getOperatorId();
					if(opid != null && !TextUtils.isEmpty(opid))
					{
						String listUrl = "https://operator-logo.transferto.com/logo-"+opid+"-1.png";
						GlideApp.with(mContext)
								.asBitmap()
								.load(listUrl)
								.override(200,200)
								.diskCacheStrategy(DiskCacheStrategy.NONE)
								.skipMemoryCache(true)
								.error(R.drawable.ic_logo)
								.into(iv_logo);
					}
				}
			}
			else if(plan != null)
			{

				String dis = plan.getDisplayName();
				String sp[] = dis.split("\\(");
				String amt = sp[0];
				String evr = sp[1];
				tv_amount.setText(amt);

				if(evr != null && !TextUtils.isEmpty(evr))
				{
					if(evr.contains(")"))
					{
						evr = evr.replaceAll("\\)","");
					}
				}
				tv_amt_val.setText(amt);
				tv_evr_val.setText(evr);
				ll_evr_value.setVisibility(View.VISIBLE);

				tv_reload_amount.setText(amt);

				// The fee label falls back to the transFee preference only when no CurrencyType
				// came in. If that preference is empty too, the label keeps its layout text.
				if(currencyType == null)
				{
					String fee = Util.getValuePreferences(mContext,"transFee");
					if(fee != null && !TextUtils.isEmpty(fee))
					{
						if(fee.contains(","))
						{
							fee = fee.replaceAll(",","");
						}
						double val = Double.parseDouble(fee);
						fee = Util.getStringResourceByName(mContext,R.string.sev_charges)+" ("+val+"%)";
						tv_fee_deduct.setText(fee);
					}
				}
				// type is still "EVR" here unless a CurrencyType replaced it at the top of
				// setData.
				tv_reloads_amountvalue.setText(plan.getEvrValue()+" "+type);
				tv_fee_deductvalue.setText(plan.getServiceFee()+" "+type);
				tv_totalevrvalue.setText(plan.getTotalEVRValue()+" "+type);

				String acno = plan.getAcNo();
				if(acno != null && !TextUtils.isEmpty(acno))
				{
					tv_mobileno.setText(plan.getOperator() +" - "+acno);
				}
				else
				{
					tv_mobileno.setText(plan.getOperator() +" - +"+plan.getCountryCode()+" - "+ plan.getMobileNo());
				}
				tv_payee_name.setText(plan.getOperator());
				tv_time.setText(DateUtil.getTodayDateTime());
				tv_time1.setText(DateUtil.getTodayDateTime());
				String logo = plan.getOperatorLogo();
				if(logo != null && !TextUtils.isEmpty(logo))
				{
					GlideApp.with(mContext)
							.asBitmap()
							.load(logo)
							.override(200,200)
							.diskCacheStrategy(DiskCacheStrategy.NONE)
							.skipMemoryCache(true)
							.error(R.drawable.ic_logo)
							.into(iv_logo);
				}
				else
				{
					String opid = plan.getOperatorId();
					if(opid != null && !TextUtils.isEmpty(opid))
					{
						String listUrl = "https://operator-logo.transferto.com/logo-"+opid+"-1.png";
						GlideApp.with(mContext)
								.asBitmap()
								.load(listUrl)
								.override(200,200)
								.diskCacheStrategy(DiskCacheStrategy.NONE)
								.skipMemoryCache(true)
								.error(R.drawable.ic_logo)
								.into(iv_logo);
					}
				}
			}
			else
			{
				// Neither object arrived, so only an error dialog is shown and the views keep
				// their layout values.
				appAlertDialog.show(Util.getStringResourceByName(mContext,R.string.sorry_unable_proceed));
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Each key is optional. A missing key leaves its field null, and setData uses those nulls to
	 * choose a branch.
	 */
	private void getExtras()
	{
		try
		{
			Bundle bundle = getIntent().getExtras();
			if(bundle != null)
			{  
				if(bundle.containsKey("recharge"))
				{
					recharge = bundle.getParcelable("recharge");
				}
				if(bundle.containsKey("plan"))
				{
					plan = bundle.getParcelable("plan");
				}

				if(bundle.containsKey("fCurrency"))
				{
					currencyType = bundle.getParcelable("fCurrency");
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void init()
	{
		try
		{
			type = "EVR";
			msemibold = Util.getSemiBold(mContext);
			mRegular = Util.getRegular(mContext);
			mmedium = Util.getMedium(mContext);
			isTransFinger = Util.getBooleanValuePreferences(mContext,"fingerTransSetting");
			appAlertDialog = new AppAlertDialog(mContext);
			
			iv_logo = findViewById(R.id.iv_logo);

			tv_amount = findViewById(R.id.tv_amount);
			tv_amount.setTypeface(mRegular);
			
			tv_title = findViewById(R.id.tv_title);
			tv_title.setTypeface(msemibold);
			
			tv_time = findViewById(R.id.tv_time);
			tv_time.setTypeface(mRegular);
			
			tv_mobileno = findViewById(R.id.tv_mobileno);
			tv_mobileno.setTypeface(mRegular);
			tv_mobileno.setVisibility(View.GONE);
			
			tv_confirm = findViewById(R.id.tv_confirm);
			tv_confirm.setTypeface(msemibold);
			tv_confirm.setOnClickListener(this);
			
			tv_successmsg = findViewById(R.id.tv_successmsg);
			tv_successmsg.setTypeface(msemibold);
			
			tv_payee = findViewById(R.id.tv_payee);
			tv_payee.setTypeface(mRegular);

			tv_payee_name = findViewById(R.id.tv_payee_name);
			tv_payee_name.setTypeface(mRegular);
			
			tv_amnt = findViewById(R.id.tv_amnt);
			tv_amnt.setTypeface(mRegular);
			
			tv_amt_val = findViewById(R.id.tv_amt_val);
			tv_amt_val.setTypeface(mRegular);
			
			tv_time1 = findViewById(R.id.tv_time1);
			tv_time1.setTypeface(mRegular);
			tv_time1.setVisibility(View.GONE);
			
			ll_home = findViewById(R.id.ll_home);
			ll_home.setOnClickListener(this);
			
			tv_evr = findViewById(R.id.tv_evr);
			tv_evr.setTypeface(mRegular);
			
			tv_evr_val = findViewById(R.id.tv_evr_val);
			tv_evr_val.setTypeface(mRegular);
			
			tv_download = findViewById(R.id.tv_download);
			tv_download.setTypeface(mRegular);

			tv_invoice = findViewById(R.id.tv_invoice);
			tv_invoice.setTypeface(mRegular);
			
			ll_evr_value = findViewById(R.id.ll_evr_value);
			
       		tv_rloadplan = findViewById(R.id.tv_rloadplan);
			tv_rloadplan.setTypeface(mRegular);
			
       		tv_reload_amount = findViewById(R.id.tv_reload_amount);
			tv_reload_amount.setTypeface(mRegular);
			
       		tv_reloads_amount = findViewById(R.id.tv_reloads_amount);
			tv_reloads_amount.setTypeface(mRegular);
			
       		tv_reloads_amountvalue = findViewById(R.id.tv_reloads_amountvalue);
			tv_reloads_amountvalue.setTypeface(mRegular);

			tv_fee_deduct = findViewById(R.id.tv_fee_deduct);
			tv_fee_deduct.setTypeface(mRegular);

			tv_fee_deductvalue = findViewById(R.id.tv_fee_deductvalue);
			tv_fee_deductvalue.setTypeface(mRegular);
			
			tv_totalevr = findViewById(R.id.tv_totalevr);
			tv_totalevr.setTypeface(mRegular,Typeface.BOLD);
			
			tv_totalevrvalue = findViewById(R.id.tv_totalevrvalue);
			tv_totalevrvalue.setTypeface(mRegular,Typeface.BOLD);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.ll_home:
				finish();
				break;
			
			case R.id.tv_confirm:
				verify();
				break;
			
			default:
				break;
		}
	}
	
	/**
	 * Checks connectivity, then requires a PIN stored under sixPin. Without a PIN it opens
	 * TransactionSetupActivity in setup mode, returns RESULT_OK to its caller and closes, instead
	 * of going on to payment.
	 */
	private void verify()
	{
		try
		{
			if(!Util.isNetworkAvailable(mContext))
			{
				appAlertDialog.show(Util.getStringResourceByName(mContext,R.string.nointernet));
			}
			else
			{
				String pin = Util.getDecryptValuePreferences(mContext,"sixPin");
				if(pin == null || TextUtils.isEmpty(pin))
				{
					Intent send = new Intent(mContext,TransactionSetupActivity.class);
					send.putExtra("isSettings",true);
					send.putExtra("isSend",true);
					startActivity(send);
					setResult(Activity.RESULT_OK);
					finish();
					return;
				}
				Intent intent;
				if(isTransFinger)
				{
					intent = new Intent(mContext,FingerPayRechargeActivity.class);
				}
				else
				{
					intent = new Intent(mContext,PayRechargeActivity.class);
				}
				// Each object is forwarded under the same key it arrived with, and only if it is
				// present.
				if(recharge != null)
				{
					intent.putExtra("recharge",recharge);
				}
				if(plan != null)
				{
					intent.putExtra("plan",plan);
				}
				if(currencyType != null)
				{
					intent.putExtra("fCurrency",currencyType);
				}
				// 678 must match the check in onActivityResult.
				startActivityForResult(intent,678);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode,resultCode,data);
		// On success an "another" flag is passed back to the caller as true. A result other than
		// OK for 678 sets nothing here.
		if(requestCode==678 && resultCode == Activity.RESULT_OK)
		{
			if(data != null && data.hasExtra("another"))
			{
				Intent intent = new Intent();
				intent.putExtra("another",true);
				setResult(Activity.RESULT_OK,intent);
			}
			else
			{
				setResult(Activity.RESULT_OK);
			}
		}
		// finish runs for every result, including a cancelled payment, so this screen never stays
		// open after the payment screen returns.
		finish();
	}
}
