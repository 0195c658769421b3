/*
 * Lets a user ask for a password recovery email: it reads an address, checks that it is not empty
 * and that a network is available, then sends it through CallRequest to the
 * recover-password-mobile endpoint. init must run before any click, because it binds the input
 * field and creates the AppAlertDialog that every check and response uses to report to the user. A
 * TransparentProgressDialog is shown before the request and dismissed by whichever callback fires.
 * The home button saves a preference value and goes back to SignInMellevikAccount.
 */
package com.mellevik.org;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.utils.CallRequest;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener , ExtrasKey
{
    private TextView tv_title;
    private Context mContext;
    private Typeface msemibold,mRegular;
    private EditText ed_username;
    /**
     * Holds the progress dialog currently on screen, or null; showProgress and dismissProgress
     * keep at most one tracked at a time.
     */
    private TransparentProgressDialog dialog;
    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Util.disableScreenshot(this);
        setContentView(R.layout.activity_forgot);
        // mContext and both typefaces must be set before init, which applies them to the views.
        mContext=ForgotPasswordActivity.this;
        msemibold = Util.getSemiBold(this);
        mRegular = Util.getRegular(mContext);
        init();
    }

    private void init()
    {
        try
        {
            tv_title=(TextView)findViewById(R.id.tv_title);
            tv_title.setTypeface(msemibold);
            tv_title.setText(getString(R.string.fgt_pwd));

            findViewById(R.id.ll_home).setOnClickListener(this);

            Button btn_submit=(Button)findViewById(R.id.btn_submit);
            btn_submit.setOnClickListener(this);
            btn_submit.setTypeface(msemibold);

            ed_username=(EditText)findViewById(R.id.ed_username);
            ed_username.setTypeface(mRegular);

            // Created once here and reused for every message this screen shows, including those
            // from the network callbacks.
            appAlertDialog=new AppAlertDialog(mContext);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private AppAlertDialog appAlertDialog;


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ll_home:
                // Stores "verify_email" as "mcreate" before leaving; finish removes this screen so
                // Back does not return to it.
                Util.saveValueInPrefrences(ForgotPasswordActivity.this, "verify_email", "mcreate");

                startActivity(new Intent(mContext, SignInMellevikAccount.class));
                finish();

                break;

            case R.id.btn_submit:
                sendPasswordReq();
                break;
        }
    }

    private void showProgress(String message)
    {
        // Dismissing first means a second call replaces the earlier dialog rather than leaving it
        // on screen with no reference left to close it.
        dismissProgress();

        dialog = new TransparentProgressDialog(mContext,  message, false);
        dialog.show();
    }

    private void dismissProgress()
    {
        try
        {
            if(null != dialog)
            {
                if(dialog.isShowing())
                    dialog.dismiss();
                // Clearing the field makes later calls do nothing, so both callbacks and
                // showProgress can call this without checking first.
                dialog = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void sendPasswordReq()
    {
        try
        {
            // Trimmed, so input made only of spaces counts as empty and gets the enter-email
            // prompt.
            final String username = ed_username.getText().toString().trim();
            if(TextUtils.isEmpty(username))
            {
                appAlertDialog.show(Util.getStringResourceByName(mContext,R.string.please_enteremailid));
            }
            else if(!Util.isNetworkAvailable(mContext))
            {
                // Reached only with a non-empty address; with no network nothing is sent and no
                // progress dialog appears.
                appAlertDialog.show(Util.getStringResourceByName(mContext,R.string.nointernet));
            }
            else
            {
                // Shown before the request and dismissed in each callback, since the callback's
                // own showProgress hook does nothing.
                showProgress(getString(R.string.pleasewait));

                Util.getValuePreferences(mContext,"fcmToken");

                // The request carries the trimmed address under "email" and the fixed value
                // "android" under "platform".
                Map<String, String> params = new HashMap<>();
                params.put("email", username);
                params.put("platform", "android");

                Util.showLog("req "+params.toString());

                HashMap<String, String> header = new HashMap<>();
                header.put("Accept", "application/json");
                // CallRequest reports back through this callback: onSuccess with the JSON reply,
                // onFailure with the Volley error.
                new CallRequest(mContext,  "recover-password-mobile", header, params,null, new NetworkCallback()
                {
                    @Override
                    public void onSuccess(JSONObject result)
                    {
                        try
                        {
                            dismissProgress();
                            Util.showLog("res "+result.toString());
                            // Only a non-empty reply is inspected; its "Success" flag chooses
                            // between the server's message and the fallback text.
                            if(null != result && result.length() > 0)
                            {
                                // getBoolean throws if "Success" is missing or not a boolean,
                                // which lands in the catch below and shows the generic error.
                                boolean status = result.getBoolean("Success");
                                Util.showLog("suce "+status+"  "+result.toString());
                                String message = "";
                                if(status)
                                {
                                    message = result.getString("message");
                                    if(null != message && !TextUtils.isEmpty(message))
                                    {
                                        // The address is saved under "email" and the field cleared
                                        // before the server's message is shown.
                                        Util.saveValueInPrefrences(mContext,"email",username);
                                        ed_username.setText("");
                                        appAlertDialog.show(message);
                                    }
                                }
                                else
                                {
                                    // The server's message is preferred; a missing or empty
                                    // message falls back to the generic there_isanissuewith text.
                                    if(result.has("message"))
                                    {
                                        message = result.getString("message");
                                        if(null != message && !TextUtils.isEmpty(message))
                                            appAlertDialog.show(message);
                                        else
                                            appAlertDialog.show(Util.getStringResourceByName(mContext,R.string.there_isanissuewith));
                                    }
                                    else
                                        appAlertDialog.show(Util.getStringResourceByName(mContext,R.string.there_isanissuewith));
                                }

                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            // Any parsing error still gives the user a message; the progress
                            // dialog was already dismissed at the top of this block.
                            appAlertDialog.show(Util.getStringResourceByName(mContext,R.string.there_isanissuewith));
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error)
                    {
                        try
                        {
                            Util.showLog("eror "+error.toString());
                            dismissProgress();
                            appAlertDialog.show(Util.getStringResourceByName(mContext,R.string.there_isanissuewith));
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void showProgress()
                    {
                    }
                });
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


}
