/*
 * Shows the screen that starts a KYC capture sequence and keeps relaunching the camera activity
 * until the sequence ends. onCreate reads the identity fields and scan state from the launching
 * intent, then uses isFromAddress to pick which panel to show. Either button passes all fields to
 * KycCameraActivity with scanPos + 1 and request code 111. Each result for 111 that carries data
 * updates scanPos and filePath, then opens the camera again with the same code. A local broadcast
 * with isSuccess true closes this screen; the receiver is registered in onCreate and unregistered
 * in onDestroy.
 */
package com.mellevik.org.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevik.org.R;
import com.mellevik.org.utils.Util;

public class KycDocSelfie extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds the last captured image path. It starts from the "filePath" extra, is replaced by the
     * "path" returned from the camera, and is forwarded on every launch.
     */
    private  String filePath = null;
    private Context mContext;
    private Typeface mRegular;
    /**
     * scanPos is raised by one only when a button starts the camera; on a returned result it is
     * taken exactly as the camera sends it back.
     */
    int docType, scanPos;
    private LinearLayout ll_id_passport, ll_home;
    private ImageView image;
    private TextView tv_kycmsg;
   /**
    * Identity and address fields are copied from the launching intent and passed unchanged to
    * every camera launch; a key missing from the intent stays null.
    */
   private String countryId,first_name,last_name,document_id,expiry_date,dob,address,gender,countryName,cityName,pincode;
   /**
    * Chooses which panel init shows; it stays false when the extra is absent.
    */
   private boolean isFromAddress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.kyc_selfiedoc);
            mContext = this;
            mRegular = Util.getRegular(this);
            // Must run before init, because init reads isFromAddress to choose the visible panel.
            getExtras();
            init();
            Util.setupMellevikDirectory(mContext);
            // Listens on this action so a success broadcast sent elsewhere in the app can close
            // this screen.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyTransfers, new IntentFilter("com.mellevik.org.fragment.Login"));
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private void init() {
        Button btn_start = findViewById(R.id.btn_start);
        btn_start.setTypeface(mRegular);
        btn_start.setOnClickListener(this);
        Button btn_start_address = findViewById(R.id.btn_start_address);
        btn_start_address.setTypeface(mRegular);
        btn_start_address.setOnClickListener(this);
        ll_id_passport = findViewById(R.id.ll_id_passport);
        ll_home = findViewById(R.id.ll_home);
        image = findViewById(R.id.image);
        tv_kycmsg = findViewById(R.id.tv_kycmsg);
        tv_kycmsg.setTypeface(mRegular, Typeface.BOLD);
        // For example, isFromAddress true shows ll_id_passport and hides ll_home; false, the
        // default, does the reverse.
        if (isFromAddress) {
            ll_id_passport.setVisibility(View.VISIBLE);
            ll_home.setVisibility(View.GONE);
        } else {
            ll_id_passport.setVisibility(View.GONE);
            ll_home.setVisibility(View.VISIBLE);
        }
        TextView tv_confirm = findViewById(R.id.tv_confirm);
        tv_confirm.setTypeface(mRegular);
        TextView tv_uploadpic = findViewById(R.id.tv_uploadpic);
        tv_uploadpic.setTypeface(mRegular, Typeface.BOLD);
        TextView tv_makesure = findViewById(R.id.tv_makesure);
        tv_makesure.setTypeface(mRegular);



    }


    @Override
    public void onClick(View v) {
        try {
            // Both buttons start the same capture flow; only the panel that init made visible
            // decides which button the user can reach.
            switch (v.getId()) {
                case R.id.btn_start:
                    startActivity();
                    break;
                case R.id.btn_start_address:
                    startActivity();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the first camera launch from the current fields, using request code 111 so that
     * onActivityResult picks up the result.
     */
    private void startActivity() {
        try {
            Intent intent = new Intent(mContext, KycCameraActivity.class);
            // For example, scanPos 0 from the extras reaches the camera as 1; the stored field
            // itself is not changed.
            intent.putExtra("scanPos", scanPos + 1);
            intent.putExtra("docType", docType);
            intent.putExtra("filePath",filePath);
            intent.putExtra("countryId",countryId);
            intent.putExtra("first_name",first_name);
            intent.putExtra("last_name",last_name);
            intent.putExtra("document_id",document_id);
            intent.putExtra("expiry_date",expiry_date);
            intent.putExtra("dob",dob);
            intent.putExtra("address",address);
            intent.putExtra("gender",gender);
            intent.putExtra("country",countryName);
            intent.putExtra("cityName",cityName);
            intent.putExtra("pincode",pincode);
            startActivityForResult(intent, 111);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Each key is read only if present, so absent keys keep their defaults of null, 0 or false;
     * null extras leave every field at its default.
     */
    private void getExtras() {
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.containsKey("docType")) {
                    docType = extras.getInt("docType");
                }
                if (extras.containsKey("countryId")) {
                    countryId = extras.getString("countryId");
                }
                if (extras.containsKey("scanPos")) {
                    scanPos = extras.getInt("scanPos");
                }
                if (extras.containsKey("filePath")) {
                    filePath = extras.getString("filePath");
                }
                if (extras.containsKey("first_name")) {
                    first_name = extras.getString("first_name");
                }
                if (extras.containsKey("last_name")) {
                    last_name = extras.getString("last_name");
                }
                if (extras.containsKey("document_id")) {
                    document_id = extras.getString("document_id");
                }
                if (extras.containsKey("expiry_date")) {
                    expiry_date = extras.getString("expiry_date");
                }
                if (extras.containsKey("dob")) {
                    dob = extras.getString("dob");
                }

                if (extras.containsKey("address")) {
                    address = extras.getString("address");
                }
                if (extras.containsKey("isFromAddress")) {
                    isFromAddress = extras.getBoolean("isFromAddress");
                }
                if (extras.containsKey("gender")) {
                    gender = extras.getString("gender");
                }
                if (extras.containsKey("country")) {
                    countryName = extras.getString("country");
                }
                if (extras.containsKey("cityName")) {
                    cityName = extras.getString("cityName");
                }
                if (extras.containsKey("pincode")) {
                    pincode = extras.getString("pincode");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for code 111 that carry a data intent are handled. Any other result starts
        // nothing, so this screen stays in front.
        if (requestCode == 111 && data != null) {
            try {
                if (data.hasExtra("scanPos")) {
                    // The returned position replaces scanPos as it is, with no further increment,
                    // unlike the button launch.
                    scanPos = data.getIntExtra("scanPos", 0);
                }
                if (data.hasExtra("path")) {
                    filePath = data.getStringExtra("path");
                }
                Intent intent = new Intent(mContext, KycCameraActivity.class);
                intent.putExtra("scanPos", scanPos);
                // A null path is left out, so the camera sees no "filePath" extra at all instead
                // of a null value.
                if (filePath != null) {
                    intent.putExtra("filePath", filePath);
                }
                intent.putExtra("docType",docType);
                intent.putExtra("countryId",countryId);
                intent.putExtra("first_name",first_name);
                intent.putExtra("last_name",last_name);
                intent.putExtra("document_id",document_id);
                intent.putExtra("expiry_date",expiry_date);
                intent.putExtra("dob",dob);
                intent.putExtra("address",address);
                intent.putExtra("gender",gender);
                intent.putExtra("country",countryName);
                intent.putExtra("cityName",cityName);
                intent.putExtra("pincode",pincode);
                // Reusing code 111 brings the next result back here, and that is what keeps the
                // capture loop going.
                startActivityForResult(intent, 111);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes the screen only when isSuccess is present and true; a false value or a missing extra
     * leaves it open.
     */
    BroadcastReceiver notifyTransfers = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null && intent.hasExtra("isSuccess")) {
                    boolean result = intent.getBooleanExtra("isSuccess", false);
                    if(result) {
                        finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Pairs with the registration in onCreate, so the receiver cannot call finish on a
            // destroyed activity.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(notifyTransfers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
