/*
 * Collects identity-document details for a KYC flow and starts KycCameraActivity with them. The
 * user picks a country and a document type, then fills in names, ID number, dates, gender and
 * address. The country list is fetched through BrexilyCallRequest when the screen opens and reused
 * for a searchable dialog. Choosing Malaysia, by name in any case, fixes the document type to
 * national ID. The Next and Start handlers copy the views into shared String fields, and all three
 * camera launch paths read those fields. A local broadcast carrying isSuccess=true closes the
 * screen.
 */
package com.mellevik.org.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.mellevik.org.R;
import com.mellevik.org.dialog.AppAlertDialog;
import com.mellevik.org.dialog.TransparentProgressDialog;
import com.mellevik.org.model.CountryList;
import com.mellevik.org.utils.BrexilyCallRequest;
import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.NetworkCallback;
import com.mellevik.org.utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener and date-set listener, so every clickable view ends up in onClick
 * and the one shared DatePickerDialog ends up in onDateSet.
 */
public class KycSelectionActivity extends AppCompatActivity implements ExtrasKey, View.OnClickListener, DatePickerDialog.OnDateSetListener
{
    private Context mContext;
    private Typeface mRegular, msemibold;
    private AppAlertDialog appAlertDialog;
    private Button btnNext;
    /**
     * Trimmed text of the document field. Only the Next handler reads it, to check that a type was
     * chosen.
     */
    String mDocType;
    /**
     * Document-type labels shown in the dropdown, filled with three fixed entries in init.
     */
    private ArrayList<String> arrayList;
    /**
     * popupWindow holds the document-type dropdown and optionsPopupWindow the gender dropdown.
     * Each is replaced by a new window on every show, and both are dismissed in onDestroy.
     */
    private PopupWindow popupWindow, optionsPopupWindow;
    private LinearLayout ll_doc, ll_kmain;
    private LinearLayout ll_otp;
    private TextView et_documnet, tv_selectgender;
    /**
     * Scan step returned by KycCameraActivity and sent back to it when it is relaunched. The Start
     * path and the permission path always send 1 instead.
     */
    private int scanPos;
    private TextView et_dateofbirth;
    private TextView et_date;
    private ImageView iv_spinner, iv_arrow;
    private EditText tv_fullname, et_lastname;
    private EditText et_number;
    private EditText et_address, et_cityname;
    private EditText et_pincode;
    private EditText et_street;
    private LinearLayout ll_id_passport;
    private Button btn_start;
    /**
     * Image path returned by the camera activity. It stays null until a result carries a path
     * extra, and after that it is kept for later relaunches.
     */
    private String filePath = null;
    private TransparentProgressDialog dialog;
    /**
     * Countries from the last successful fetch. Each success replaces the whole list, so an
     * adapter built earlier keeps pointing at the old list.
     */
    private List<CountryList> countryList;
    /**
     * Country name, loaded from the userCountry preference and later set by the dialog. The fetch
     * compares it with fetched names, ignoring case, to derive countryId.
     */
    private String userCountry;
    private TextView tv_countryname;
    /**
     * True when the chosen country name equals malaysia in any case. It hides the dropdown arrow
     * and stops the document popup from opening.
     */
    private boolean isMalaysia;
    /**
     * Code sent as the docType extra: 4 for DRIVERS LICENSE, 2 for PASSPORT and 3 for any other
     * label. It stays 0 until a type is picked or Malaysia forces 3.
     */
    private int docType;
    /**
     * Id of the selected country. It stays null until the fetch finds a name matching userCountry
     * or the user picks a row in the dialog.
     */
    private String countryId;
    private CountryAdapter adapter;
    private int id;
    /**
     * Countries matching the current search query. While isSearchVisible is true, dialog list
     * positions index into this list.
     */
    private List<CountryList> searchList;
    private ListView lv;
    private EditText et_search;
    /**
     * Form values captured by the Next and Start handlers. The camera launches in onClick,
     * onRequestPermissionsResult and onActivityResult all send these fields as extras.
     */
    String name;
    String lastname;
    String idnumber;
    String expirydate;
    String dateofbirth;
    String gender;
    String address;
    String address1;
    /**
     * Tells the dialog's item-click handler whether a position refers to searchList or to
     * countryList. It is true only while the query matched at least one country.
     */
    private boolean isSearchVisible;
    String cityname;
    String pincode;
    /**
     * One dialog serves both date fields, and isDate decides which field onDateSet writes to.
     */
    private DatePickerDialog datePickerDialog;
    /**
     * Last picked year, month and day. The month is zero-based, as the DatePicker reports it, so 0
     * is January.
     */
    private int startYear;
    private int starthMonth;
    private int startDay;
    private String dateString = "";
    /**
     * True when the expiry field opened the picker, false when the date-of-birth field did.
     */
    private boolean isDate;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs before the fetch, so userCountry is already loaded when the fetch's callback
        // compares country names with it. An exception at any step skips the rest, including
        // registering the broadcast receiver.
        try {
            setContentView(R.layout.activity_kycinfor);
            mContext = this;
            init();
            Util.setupMellevikDirectory(mContext);
            // With isFirst=true the fetch runs quietly: no progress dialog, no country dialog and
            // no alert for an unusable response. A network failure still shows an alert.
            selectCountryList(true);
            // Listens for the com.mellevik.org.fragment.Login action. notifyTransfers closes this
            // screen when the broadcast reports success.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(notifyTransfers, new IntentFilter("com.mellevik.org.fragment.Login"));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * Loads the stored country and the fonts, binds each view with its typeface and listener,
     * builds the fixed document-type list and applies the Malaysia rule. Labels that need no
     * listener are looked up only to set their font.
     */
    private void init() {
        try {
            countryList=new ArrayList<>();
            searchList=new ArrayList<>();
            userCountry = Util.getValuePreferences(mContext, "userCountry");
            appAlertDialog = new AppAlertDialog(mContext);
            arrayList = new ArrayList<>();
            mRegular = Util.getRegular(mContext);
            msemibold = Util.getSemiBold(mContext);

            // The picker starts at 1 January 1980, since month 0 is January. onClick sets a fresh
            // start date before each show.
            startYear  =1980;
            starthMonth = 0;
            startDay = 1;
            // The picker is created once with this activity as its listener, and both date fields
            // reuse it.
            datePickerDialog = new DatePickerDialog(mContext, this,startYear, starthMonth, startDay);

            ll_doc = findViewById(R.id.ll_doc);
            ll_doc.setOnClickListener(this);

            et_documnet = findViewById(R.id.et_documnet);
            et_documnet.setTypeface(mRegular);

            btnNext = findViewById(R.id.btnNext);
            btnNext.setTypeface(mRegular);
            btnNext.setOnClickListener(this);

            tv_countryname = findViewById(R.id.tv_countryname);
            tv_countryname.setTypeface(mRegular);
            tv_countryname.setOnClickListener(this);

            TextView tv_whatid = findViewById(R.id.tv_whatid);
            tv_whatid.setTypeface(mRegular, Typeface.BOLD);

            TextView tv_req_info = findViewById(R.id.tv_req_info);
            tv_req_info.setTypeface(mRegular);

            TextView tv_country = findViewById(R.id.tv_country);
            tv_country.setTypeface(mRegular);

            TextView tv_document = findViewById(R.id.tv_document);
            tv_document.setTypeface(mRegular);

            ll_otp = findViewById(R.id.ll_otp);
            ll_id_passport = findViewById(R.id.ll_id_passport);
            ll_kmain = findViewById(R.id.ll_kmain);
            iv_spinner = findViewById(R.id.iv_spinner);
            iv_arrow = findViewById(R.id.iv_arrow);

            et_dateofbirth = findViewById(R.id.et_dateofbirth);
            et_dateofbirth.setTypeface(mRegular);
            et_dateofbirth.setOnClickListener(this);

            et_date = findViewById(R.id.et_date);
            et_date.setTypeface(mRegular);
            et_date.setOnClickListener(this);

            tv_selectgender = findViewById(R.id.tv_selectgender);
            tv_selectgender.setTypeface(mRegular);
            tv_selectgender.setOnClickListener(this);

            tv_fullname = findViewById(R.id.tv_fullname);
            tv_fullname.setTypeface(mRegular);

            et_number = findViewById(R.id.et_number);
            et_number.setTypeface(mRegular);

            et_address = findViewById(R.id.et_address);
            et_address.setTypeface(mRegular);

            et_street = findViewById(R.id.et_street);
            et_street.setTypeface(mRegular);

            btn_start = findViewById(R.id.btn_start);
            btn_start.setTypeface(mRegular);
            btn_start.setOnClickListener(this);

            et_lastname = findViewById(R.id.et_lastname);
            et_lastname.setTypeface(mRegular);

            TextView tv_nameas = findViewById(R.id.tv_nameas);
            tv_nameas.setTypeface(mRegular);

            TextView tv_firstname = findViewById(R.id.tv_firstname);
            tv_firstname.setTypeface(mRegular);

            TextView tv_lastname = findViewById(R.id.tv_lastname);
            tv_lastname.setTypeface(mRegular);

            TextView tv_id = findViewById(R.id.tv_id);
            tv_id.setTypeface(mRegular);

            TextView tv_expiry = findViewById(R.id.tv_expiry);
            tv_expiry.setTypeface(mRegular);

            TextView tv_date = findViewById(R.id.tv_date);
            tv_date.setTypeface(mRegular);

            TextView tv_gender = findViewById(R.id.tv_gender);
            tv_gender.setTypeface(mRegular);

            TextView tv_address = findViewById(R.id.tv_address);
            tv_address.setTypeface(mRegular);

            TextView tv_uploadpic = findViewById(R.id.tv_uploadpic);
            tv_uploadpic.setTypeface(mRegular,Typeface.BOLD);

            TextView tv_makesure = findViewById(R.id.tv_makesure);
            tv_makesure.setTypeface(mRegular);

            et_cityname = findViewById(R.id.et_cityname);
            et_cityname.setTypeface(mRegular);

            TextView tv_city = findViewById(R.id.tv_city);
            tv_city.setTypeface(mRegular);

            TextView tv_pincode = findViewById(R.id.tv_pincode);
            tv_pincode.setTypeface(mRegular);

            et_pincode = findViewById(R.id.et_pincode);
            et_pincode.setTypeface(mRegular);

            // StringAdapter compares these exact labels, ignoring case, to set docType. Renaming
            // one here changes which code it maps to.
            arrayList.add("DRIVERS LICENSE");
            arrayList.add("PASSPORT");
            arrayList.add("NATIONAL ID");
            // If the stored country is missing or empty, the country field keeps its layout text
            // and isMalaysia stays false.
            if (userCountry != null && !TextUtils.isEmpty(userCountry)) {
                if (userCountry.equalsIgnoreCase("malaysia")) {
                    isMalaysia = true;
                }
                tv_countryname.setText(userCountry);
            }

            // For Malaysia the document choice is skipped: the arrow is hidden, docType becomes 3
            // and the field shows the national ID string. That filled field lets the document
            // check in Next pass.
            if (isMalaysia) {
                iv_arrow.setVisibility(View.GONE);
                docType = 3;
                et_documnet.setText(getString(R.string.national_ids));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request 111 with RESULT_OK and data, and relaunches the camera at once with
        // the returned scan position and path. Each scan step therefore comes back through this
        // method, and any other result ends the loop.
        if (requestCode == 111 && resultCode == RESULT_OK && data != null) {
            try {
                // If an extra is missing from the result, the previous scanPos and filePath are
                // kept rather than reset.
                if (data.hasExtra("scanPos")) {
                    scanPos = data.getIntExtra("scanPos", 0);
                }
                if (data.hasExtra("path")) {
                    filePath = data.getStringExtra("path");
                }

                // The country is read from the view at this point. The other extras come from the
                // fields captured when Start was pressed.
                String country = tv_countryname.getText().toString();

                Intent intent = new Intent(mContext, KycCameraActivity.class);
                intent.putExtra("scanPos", scanPos);
                // The filePath extra is left out, not sent as null, until some result has supplied
                // a path.
                if (filePath != null) {
                    intent.putExtra("filePath", filePath);
                }
                intent.putExtra("docType", docType);
                intent.putExtra("countryId", countryId);
                intent.putExtra("first_name", name);
                intent.putExtra("document_id", idnumber);
                intent.putExtra("last_name", lastname);
                intent.putExtra("expiry_date", expirydate);
                intent.putExtra("dob", dateofbirth);
                intent.putExtra("gender", gender);
                intent.putExtra("country", country);
                intent.putExtra("cityName", cityname);
                intent.putExtra("pincode", pincode);
                // The address extra joins the two address fields with a comma and a space. For
                // example, "12 Main Rd" and "Park Lane" give "12 Main Rd, Park Lane".
                intent.putExtra("address", address + ", " + address1);
                // Reusing request code 111 sends the camera's next result back into this method.
                startActivityForResult(intent, 111);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onClick(View v) {
        try {
            // Dispatches on the id of the clicked view. An exception in any branch is caught by
            // the outer catch and only logged.
            switch (v.getId()) {
                case R.id.btnNext:

                    // Next closes the document dropdown and the keyboard before validating, so an
                    // alert never appears under them.
                    dismissPopup(popupWindow);
                    Util.dismissKeyboard(mContext);

                    // Every field is read and trimmed again on each press, so the shared fields
                    // hold the latest text even when validation then fails.
                    mDocType = et_documnet.getText().toString().trim();
                    name = tv_fullname.getText().toString().trim();
                    idnumber = et_number.getText().toString().trim();
                    expirydate = et_date.getText().toString().trim();
                    lastname = et_lastname.getText().toString().trim();
                    dateofbirth = et_dateofbirth.getText().toString().trim();
                    String sex = tv_selectgender.getText().toString().trim();

                    // Only the popup's labels (R.string.male, female; any case) set gender, as "male" or
                    // "female". Any other text leaves the previous value. gender is null until a
                    // choice is made, so the empty check below reports a missing selection.
                    if (sex.equalsIgnoreCase(getString(R.string.male))) {
                        gender = "male";
                    } else if (sex.equalsIgnoreCase(getString(R.string.female))) {
                        gender = "female";
                    }
                    address = et_address.getText().toString().trim();
                    address1 = et_street.getText().toString().trim();
                    cityname = et_cityname.getText().toString().trim();
                    pincode = et_pincode.getText().toString().trim();

                    // Checks run in screen order and stop at the first empty value, showing a
                    // single alert. For example, a complete form with no gender chosen reports
                    // only the gender message.
                    if (TextUtils.isEmpty(mDocType)) {
                        appAlertDialog.show(getString(R.string.please_select));
                    } else if (TextUtils.isEmpty(name)) {
                        appAlertDialog.show(getString(R.string.enter_kycfull_name));
                    } else if (TextUtils.isEmpty(lastname)) {
                        appAlertDialog.show(getString(R.string.enter_kyclast_name));
                    } else if (TextUtils.isEmpty(idnumber)) {
                        appAlertDialog.show(getString(R.string.enter_id_number));
                    } else if (TextUtils.isEmpty(expirydate) && docType != 3) {
                        // a national ID needs no expiry date, so only other types are asked for one
                        appAlertDialog.show(getString(R.string.expiry_datye));
                    } else if (TextUtils.isEmpty(dateofbirth)) {
                        appAlertDialog.show(getString(R.string.expiry_dateofbirth));
                    } else if (TextUtils.isEmpty(gender)) {
                        appAlertDialog.show(getString(R.string.select_gender));
                    } else if (TextUtils.isEmpty(address)) {
                        appAlertDialog.show(getString(R.string.address_enter));
                    } else if (TextUtils.isEmpty(address1)) {
                        appAlertDialog.show(getString(R.string.locality_name));
                    } else if (TextUtils.isEmpty(cityname)) {
                        appAlertDialog.show("Please enter City Name");
                    } else if (TextUtils.isEmpty(cityname)) {
                        appAlertDialog.show("Please enter City Name");
                    } else if (TextUtils.isEmpty(pincode)) {
                        appAlertDialog.show("Please enter Pincode");
                    } else {
                        // When every check passes, ll_otp is hidden and ll_id_passport is shown.
                        // Nothing is sent at this step.
                        ll_id_passport.setVisibility(View.VISIBLE);
                        ll_otp.setVisibility(View.GONE);
                    }

                    break;

                case R.id.ll_doc:
                    // For Malaysia the document type is fixed, so the dropdown is not offered.
                    if (!isMalaysia) {
                        showPopup();
                    }
                    break;

                case R.id.tv_countryname:
                    // Uses the cached list if the startup fetch filled it. Otherwise it fetches
                    // again with isFirst=false, which shows progress and opens the dialog on
                    // success.
                    if (countryList != null && !countryList.isEmpty()) {
                        showCountryDialog();
                    } else {
                        selectCountryList(false);
                    }
                    break;

                // Start reads the fields again without running the Next checks. It then launches
                // the camera at scan step 1 if camera permission is already granted.
                case R.id.btn_start:

                    name = tv_fullname.getText().toString().trim();
                    idnumber = et_number.getText().toString().trim();
                    expirydate = et_date.getText().toString().trim();
                    dateofbirth = et_dateofbirth.getText().toString().trim();
                    address = et_address.getText().toString().trim();
                    address1 = et_street.getText().toString().trim();
                    lastname = et_lastname.getText().toString().trim();
                    String country = tv_countryname.getText().toString();
                    cityname = et_cityname.getText().toString().trim();
                    pincode = et_pincode.getText().toString().trim();

                    String sex1 = tv_selectgender.getText().toString().trim();
                    if (sex1.equalsIgnoreCase(getString(R.string.male))) {
                        gender = "male";
                    } else if (sex1.equalsIgnoreCase(getString(R.string.female))) {
                        gender = "female";
                    }


                    // requestCamera returns true when it had to ask for permission. The launch
                    // then happens in onRequestPermissionsResult, which reads the fields captured
                    // just above.
                    if (!requestCamera()) {
                        Intent intent = new Intent(mContext, KycCameraActivity.class);
                        intent.putExtra("scanPos", 1);
                        intent.putExtra("docType", docType);
                        intent.putExtra("countryId", countryId);
                        intent.putExtra("first_name", name);
                        intent.putExtra("last_name", lastname);
                        intent.putExtra("document_id", idnumber);
                        intent.putExtra("expiry_date", expirydate);
                        intent.putExtra("dob", dateofbirth);
                        intent.putExtra("gender", gender);
                        intent.putExtra("country", country);
                        intent.putExtra("cityName", cityname);
                        intent.putExtra("pincode", pincode);
                        intent.putExtra("address", address + ", " + address1);
                        startActivityForResult(intent, 111);
                    }

                    break;

                // Tapping the gender field opens its popup, or closes it if it is already showing.
                case R.id.tv_selectgender:
                    if (optionsPopupWindow != null && optionsPopupWindow.isShowing()) {
                        optionsPopupWindow.dismiss();
                    } else {
                        showOptionsPopup();
                    }
                    break;

                // Expiry date: the picker opens at 1 January 2019, and isDate=true sends the
                // result to et_date.
                case R.id.et_date:
                    isDate=true;
                    Util.dismissKeyboard(mContext);
                    // The dialog is shared, so its date is set again on every open. Otherwise it
                    // would show the last date picked for the other field.
                    datePickerDialog.updateDate(2019, 0, 1);
                    datePickerDialog.show();

                    break;

                // Date of birth: the picker opens at 1 January 1980, and isDate=false sends the
                // result to et_dateofbirth.
                case R.id.et_dateofbirth:
                    isDate=false;
                    Util.dismissKeyboard(mContext);
                    datePickerDialog.updateDate(1980, 0, 1);
                    datePickerDialog.show();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the document-type list as a dropdown under ll_doc, shifted 50 px to the right. Any
     * open copy is dismissed first, so only one exists. A row tap is handled in StringAdapter.
     */
    private void showPopup() {
        try {
            dismissPopup(popupWindow);
            View view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_rv, null);
            popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.setContentView(view);
            popupWindow.setAnimationStyle(R.style.Animation);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            popupWindow.setTouchable(true);
            // A touch outside the window dismisses the dropdown.
            popupWindow.setOutsideTouchable(true);
            popupWindow.showAsDropDown(ll_doc, 50, 0);

            RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            recyclerView.setAdapter(new StringAdapter(mContext, arrayList));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new gender dropdown under tv_selectgender on every call. Picking male or female
     * copies that row's text into tv_selectgender, which the button handlers later turn into
     * gender. Tapping relative_layout closes it without a choice.
     */
    private void showOptionsPopup() {
        try {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View layout = inflater.inflate(R.layout.options_popup, null);
            optionsPopupWindow = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            optionsPopupWindow.setContentView(layout);
            optionsPopupWindow.setTouchable(true);
            optionsPopupWindow.setOutsideTouchable(true);

            if (!optionsPopupWindow.isShowing()) {
                optionsPopupWindow.showAsDropDown(tv_selectgender);
            }

            RelativeLayout rl = layout.findViewById(R.id.relative_layout);
            rl.setOnClickListener(v -> {
                if (optionsPopupWindow != null && optionsPopupWindow.isShowing()) {
                    optionsPopupWindow.dismiss();
                }
            });

            final TextView male = (TextView) layout.findViewById(R.id.tv_male);
            male.setOnClickListener(v -> {
                tv_selectgender.setText(male.getText().toString());
                optionsPopupWindow.dismiss();
            });

            final TextView female = (TextView) layout.findViewById(R.id.tv_female);
            female.setOnClickListener(v -> {
                tv_selectgender.setText(female.getText().toString());
                optionsPopupWindow.dismiss();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the given popup only when it exists and is showing. A null or already closed window
     * is ignored.
     */
    private void dismissPopup(PopupWindow popupWindow) {
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int date) {
        // Stores the picked parts, then builds a date string and reformats it as yyyy-MM-dd.
        // DatePicker months are zero-based, hence the +1. For example, year 1990, month 4, day 7
        // builds "1990-5-7", which parses and formats to "1990-05-07".
        this.startYear = year;
        this.starthMonth = month;
        this.startDay = date;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Date dte = sdf.parse(startYear + "-" + (this.starthMonth + 1) + "-" + startDay);
            sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            dateString = sdf.format(dte);

            // isDate was set by whichever field opened the picker.
            if(isDate){
                et_date.setText(dateString);
            }else{
                et_dateofbirth.setText(dateString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes both popups and any progress dialog so no window outlives the activity, then
        // unregisters the broadcast receiver.
        try {
            dismissPopup(popupWindow);
            dismissPopup(optionsPopupWindow);
            dismissProgress();
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(notifyTransfers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes this screen when a broadcast carries isSuccess=true. A false or missing flag is
     * ignored.
     */
    BroadcastReceiver notifyTransfers = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null) {
                    if (intent.hasExtra("isSuccess")) {
                        if (intent.getBooleanExtra("isSuccess", false)) {
                            finish();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Replaces any current progress dialog with a new one showing message. Only one dialog is
     * tracked, in dialog.
     */
    private void showProgress(String message) {
        try {
            dismissProgress();
            dialog = new TransparentProgressDialog(mContext, message, true);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Closes the tracked dialog if it is showing, then forgets it. With no dialog tracked it does
     * nothing.
     */
    private void dismissProgress() {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches countries through the getCounties_mobile call, sending the stored token and a
     * platform=android key. isFirst separates the quiet startup fetch from a user-triggered one.
     * Only a user-triggered fetch shows progress, opens the dialog on success and alerts on an
     * unusable response.
     */
    private void selectCountryList(boolean isFirst) {
        try {
            if (!isFirst) {
                showProgress(getString(R.string.pleasewait));
            }
            final String token = Util.getValuePreferences(mContext, "token");
            final String tokenType = Util.getValuePreferences(mContext, "tokenType");
            Map<String, String> keys = new HashMap<>();
            keys.put("platform", "android");

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            // The Authorization header is tokenType and token joined by a space. For example, type
            // T and token abc give "T abc".
            headers.put("Authorization", tokenType + " " + token);
            new BrexilyCallRequest(mContext, "getCounties_mobile", headers, keys, null, new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        if (!isFirst) {
                            dismissProgress();
                        }
                        Util.showLog("countryList " + response);
                        // Parsing goes ahead only for a non-empty object that has a status key and
                        // a true Success flag. Result is read as a string and parsed into an
                        // array.
                        if (response != null && response.length() > 0) {
                            if (response.has("status")) {
                                try {
                                    if (response.getBoolean("Success")) {
                                        // The list is rebuilt from scratch, so a repeated fetch
                                        // never duplicates entries.
                                        countryList = new ArrayList<>();
                                        String result = response.getString("Result");
                                        if (result != null && !TextUtils.isEmpty(result)) {
                                            JSONArray jsonArray = new JSONArray(result);
                                            if (jsonArray.length() > 0) {
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                    // getString throws when a key is missing. The inner
                                                    // catch then abandons the rest of the array but
                                                    // keeps the entries already added.
                                                    String country_id = jsonObject.getString("country_id");
                                                    String country_name = jsonObject.getString("country_name");
                                                    String currencycode = jsonObject.getString("currencycode");
                                                    String currency = jsonObject.getString("currency");
                                                    String country_status = jsonObject.getString("country_status");
                                                    String nationality = jsonObject.getString("nationality");
                                                    CountryList countryData = new CountryList();
                                                    countryData.setId(country_id);
                                                    // Response keys map onto the model under other
                                                    // names: currencycode goes into country_code and
                                                    // currency into iso.
                                                    countryData.setCountry_code(currencycode);
                                                    countryData.setCountry_name(country_name);
                                                    countryData.setIso(currency);
                                                    countryData.setNationality(nationality);
                                                    countryData.setCountry_status(country_status);
                                                    countryList.add(countryData);
                                                    // Derives countryId for the stored country. If
                                                    // several rows share the name, the last one wins.
                                                    if (country_name != null && country_name.equalsIgnoreCase(userCountry)) {
                                                        countryId = country_id;
                                                    }
                                                }
                                                // A user-triggered fetch opens the dialog and
                                                // returns, which skips the generic alert below.
                                                if (!countryList.isEmpty() && !isFirst) {
                                                    showCountryDialog();
                                                    return;
                                                }
                                            }
                                        }
                                    } else {
                                        // Shows the server's message in place of the generic
                                        // alert. An empty message falls through to the generic
                                        // one.
                                        String message = response.getString("message");
                                        if (message != null && !TextUtils.isEmpty(message)) {
                                            appAlertDialog.show(message);
                                            return;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Reached after an empty response, a response without status, no usable
                        // rows or a caught parse error. It is also reached after any startup
                        // fetch, which ends here without an alert.
                        if (!isFirst) {
                            appAlertDialog.show(getString(R.string.unable_connect));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(VolleyError error) {
                    try {
                        Util.showLog("eror " + error.toString());
                        if (!isFirst) {
                            dismissProgress();
                        }
                        // Picks the no-internet message when the error's text contains
                        // NoConnectionError. Unlike the success path, a failure shows an alert
                        // even during the startup fetch.
                        if (error.toString().contains("NoConnectionError")) {
                            appAlertDialog.show(Util.getStringResourceByName(mContext, R.string.nointernet));
                        } else {
                            appAlertDialog.show(getString(R.string.unable_connect));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void showProgress() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a dialog with no title that lists countryList under a search box. The lv and et_search
     * fields point at this dialog's views so textwatcher can refilter them. The search state is
     * reset on open and after a pick.
     */
    private void showCountryDialog() {
        try {
           isSearchVisible=false;
            searchList=new ArrayList<>();
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = (getLayoutInflater().inflate(R.layout.dialog_countries, null));
            lv = (ListView) view.findViewById(R.id.custom_list);
            et_search = view.findViewById(R.id.et_search);
            et_search.setTypeface(mRegular);
            et_search.addTextChangedListener(textwatcher);
            if (countryList != null && !countryList.isEmpty()) {
                 adapter = new CountryAdapter(mContext, 0, countryList);
                lv.setAdapter(adapter);
            }
            // The position indexes searchList while a matching query is active and countryList
            // otherwise, because the list view's current adapter was built from that list.
            lv.setOnItemClickListener((parent, view1, position, id) -> {
                try {
                    dialog.dismiss();
                    CountryList countryList;
                    if (isSearchVisible) {
                         countryList = searchList.get(position);
                        tv_countryname.setText(countryList.getCountry_name());
                    } else {
                        countryList = this.countryList.get(position);
                        tv_countryname.setText(countryList.getCountry_name());
                    }
                    // The pick updates userCountry and countryId and applies the Malaysia rule
                    // again. Leaving Malaysia clears the document field, so Next asks for a new
                    // choice, and picking one sets docType again.
                    userCountry = countryList.getCountry_name();
                    countryId = countryList.getId();
                    if (userCountry.equalsIgnoreCase("malaysia")) {
                        isMalaysia = true;
                        iv_arrow.setVisibility(View.GONE);
                        docType = 3;
                        et_documnet.setText(getString(R.string.national_ids));
                    } else {
                        isMalaysia = false;
                        iv_arrow.setVisibility(View.VISIBLE);
                        et_documnet.setText("");
                    }
                    isSearchVisible=false;
                    searchList=new ArrayList<>();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            dialog.setContentView(view);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The only permission requested, under request code REQUEST_CAMERA_PERMISSION.
     */
    private static String[] PERMISSIONS_CAMERA = {Manifest.permission.CAMERA};
    private static final int REQUEST_CAMERA_PERMISSION = 5;

    /**
     * Returns false when camera permission is already held, so the caller can launch at once.
     * Otherwise it asks for permission and returns true, and onRequestPermissionsResult handles
     * the launch.
     */
    private boolean requestCamera() {
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (permission == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, PERMISSIONS_CAMERA, REQUEST_CAMERA_PERMISSION);
            } else {
                ActivityCompat.requestPermissions(this, PERMISSIONS_CAMERA, REQUEST_CAMERA_PERMISSION);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // On a grant it launches the camera at scan step 1, using the fields captured by the Start
        // press that caused the request. A denial, or any other request code, goes to the
        // superclass and nothing is launched.
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (Util.verifyPermissions(grantResults)) {
                String country = tv_countryname.getText().toString();
                Intent intent = new Intent(mContext, KycCameraActivity.class);
                intent.putExtra("scanPos", 1);
                intent.putExtra("docType", docType);
                intent.putExtra("countryId", countryId);
                intent.putExtra("first_name", name);
                intent.putExtra("last_name", lastname);
                intent.putExtra("document_id", idnumber);
                intent.putExtra("expiry_date", expirydate);
                intent.putExtra("dob", dateofbirth);
                intent.putExtra("country", country);
                intent.putExtra("gender", gender);
                intent.putExtra("cityName", cityname);
                intent.putExtra("pincode", pincode);
                intent.putExtra("address", address + ", " + address1);
                startActivityForResult(intent, 111);
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Shows country names in the country dialog in the bold font. It keeps the list it was given,
     * so a new adapter is built whenever the shown list changes.
     */
    private class CountryAdapter extends ArrayAdapter<CountryList> {
        private List<CountryList> countries;
        private Context mContext;
        private Typeface mRegular;

        private CountryAdapter(Context context, int resource, List<CountryList> countries) {
            super(context, resource, countries);
            this.countries = countries;
            this.mContext = context;
            this.mRegular = Util.getRegularBold(mContext);
        }

        @Override
        public int getCount() {
            return countries.size();
        }

        @Override
        public CountryList getItem(int i) {
            return countries.get(i);
        }

        /**
         * Ids are plain positions, so the same id can mean a different country after the list is
         * filtered.
         */
        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses convertView through its CountryViewHolder tag and inflates item_countrylist only
         * for new rows. Each row shows only the country name.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CountryViewHolder holder;
            try {
                if (convertView == null) {
                    holder = new CountryViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_countrylist, null);
                    holder.tv_operator = convertView.findViewById(R.id.tv_countryname);
                    holder.tv_operator.setTypeface(mRegular);
                    convertView.setTag(holder);
                } else {
                    holder = (CountryViewHolder) convertView.getTag();
                }
                CountryList countries = this.countries.get(position);
               holder.tv_operator.setText(countries.getCountry_name());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Caches a country row's name view so a recycled row skips findViewById.
     */
    private static class CountryViewHolder {
        private TextView tv_operator;
    }

    /**
     * Lists the document types in the dropdown. A tap on a row writes its text to the document
     * field, closes the popup and sets docType from the label.
     */
    private class StringAdapter extends RecyclerView.Adapter<KYCHolder> {
        private List<String> stringList;

        private StringAdapter(Context context, ArrayList<String> stringList) {
            this.stringList = stringList;
        }

        @NonNull
        @Override
        public KYCHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            return new KYCHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull KYCHolder holder, int position) {
            try {
                String result = stringList.get(position);
                holder.tv_type.setText(result);
                holder.tv_type.setOnClickListener(v -> {
                    try {
                        et_documnet.setText(result);
                        dismissPopup(popupWindow);
                        if (result != null && !TextUtils.isEmpty(result)) {
                            // Labels map to codes as follows: DRIVERS LICENSE gives 4, PASSPORT
                            // gives 2, and any other label, such as NATIONAL ID, gives 3.
                            if (result.equalsIgnoreCase("DRIVERS LICENSE")) {
                                docType = 4;
                            } else if (result.equalsIgnoreCase("PASSPORT")) {
                                docType = 2;
                            } else {
                                docType = 3;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return stringList.size();
        }
    }

    /**
     * Row holder over the platform's simple_list_item_1 layout, whose text view is
     * android.R.id.text1. Rows use the semibold font.
     */
    private class KYCHolder extends RecyclerView.ViewHolder {
        private TextView tv_type;

        private KYCHolder(@NonNull View itemView) {
            super(itemView);
            tv_type = itemView.findViewById(android.R.id.text1);
            tv_type.setTypeface(msemibold);
        }
    }
    /**
     * Refilters the country dialog after each edit to et_search. Only afterTextChanged does any
     * work.
     */
    TextWatcher textwatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {


        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // State is reset before filtering. A query with no matches therefore leaves
                // isSearchVisible false and shows an empty list.
                isSearchVisible = false;
                searchList=new ArrayList<>();
                // Filtering runs only for a query that is not blank. A blank query shows the
                // full list again.
                if (et_search != null && countryList != null && et_search.getText().toString().trim().length()>0) {
                    for (int k = 0; k < countryList.size(); k++) {
                        CountryList countryList=KycSelectionActivity.this.countryList.get(k);
                        if (countryList != null) {
                            String Pincode = countryList.getCountry_name();
                            String RegNo=et_search.getText().toString();
                            // Case-insensitive substring match of the trimmed query against each
                            // country name. For example, "ind" matches both India and Indonesia.
                            if (Pincode.toLowerCase(Locale.ENGLISH).contains(RegNo.toLowerCase(Locale.ENGLISH).trim())) {
                                searchList.add(KycSelectionActivity.this.countryList.get(k));
                                isSearchVisible = true;
                            }
                        }
                    }
                    // A new adapter over searchList replaces the old one, so list positions now
                    // index searchList, matching isSearchVisible.
                    adapter = new CountryAdapter(mContext, 0, searchList);
                    lv.setAdapter(adapter);
                } else if (lv != null && countryList != null) {
                    adapter = new CountryAdapter(mContext, 0, countryList);
                    lv.setAdapter(adapter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
