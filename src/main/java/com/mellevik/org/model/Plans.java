/*
 * Holds one record of String, numeric and flag fields and passes it between Android components as
 * a Parcelable. writeToParcel and the Parcel constructor share one field sequence: id, the Strings
 * from myrValue through rechType, then totalBal and isBillPay. selected, admin, amountValue,
 * mEvrValue and planAmount are not written, so a copy rebuilt from a parcel has 0 in each. No
 * equals or hashCode is defined, so instances compare by identity.
 */
package com.mellevik.org.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Plans implements Parcelable {

    /**
     * Written first in the parcel. The 16-argument constructor does not set it, leaving it 0.
     */
    private long id;
    private String myrValue;
    private String usdValue;
    private String amount;

    private String evrValue;
    private String totalEVRValue;
    private String operator;
    private String serviceFee;

    private String operatorId;
    private String country;
    private String mobileNo;
    private String countryCode;
    private String currencyType;

    private String serviceId;
    private String customerId;
    private String operatorLogo;
    /**
     * selected and admin are ints set only through their setters. Neither is written to the
     * parcel, so a copy rebuilt from one has 0 in both.
     */
    private int selected;
    private int admin;

    private String countryId;
    private String serviceName;
    private String acNo;
    private String displayName;
    private String planName;

    private String productId;
    private String rechType;
    /**
     * totalBal is the one double that travels through the parcel; amountValue, mEvrValue and
     * planAmount stay behind in memory.
     */
    private double totalBal;
    /**
     * Parcelled as int 1 or 0 and read back with == 1.
     */
    private boolean isBillPay;
    private double amountValue;
    private double mEvrValue;
    private double planAmount;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMyrValue() {
        return myrValue;
    }

    public void setMyrValue(String myrValue) {
        this.myrValue = myrValue;
    }

    public String getUsdValue() {
        return usdValue;
    }

    public void setUsdValue(String usdValue) {
        this.usdValue = usdValue;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getEvrValue() {
        return evrValue;
    }

    public void setEvrValue(String evrValue) {
        this.evrValue = evrValue;
    }

    public String getTotalEVRValue() {
        return totalEVRValue;
    }

    public void setTotalEVRValue(String totalEVRValue) {
        this.totalEVRValue = totalEVRValue;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(String serviceFee) {
        this.serviceFee = serviceFee;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getOperatorLogo() {
        return operatorLogo;
    }

    public void setOperatorLogo(String operatorLogo) {
        this.operatorLogo = operatorLogo;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public int getAdmin() {
        return admin;
    }

    public void setAdmin(int admin) {
        this.admin = admin;
    }

    /**
     * Copies the fifteen String values myrValue through operatorLogo into their fields. id, the
     * Strings from countryId through rechType, every numeric field and both flags keep their
     * defaults (0, null or false) until setters run.
     */
    public Plans(String myrValue, String usdValue, String amount, String amountValue, String evrValue, String totalEVRValue, String operator, String serviceFee, String operatorId, String country, String mobileNo, String countryCode, String currencyType, String serviceId, String customerId, String operatorLogo) {
        this.myrValue = myrValue;
        this.usdValue = usdValue;
        this.amount = amount;
        this.evrValue = evrValue;
        this.totalEVRValue = totalEVRValue;
        this.operator = operator;
        this.serviceFee = serviceFee;
        this.operatorId = operatorId;
        this.country = country;
        this.mobileNo = mobileNo;
        this.countryCode = countryCode;
        this.currencyType = currencyType;
        this.serviceId = serviceId;
        this.customerId = customerId;
        this.operatorLogo = operatorLogo;
    }

    public Plans() {
    }

    /**
     * Returning 0 tells the platform that the parcel carries no file descriptors or other special
     * objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the format, and the Parcel constructor reads the same types in the same
     * order. A new field must be added at the same position on both sides. A field left out of
     * both, like planAmount, resets to 0 after a round trip.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.id);
        parcel.writeString(this.myrValue);
        parcel.writeString(this.usdValue);
        parcel.writeString(this.amount);

        parcel.writeString(this.evrValue);
        parcel.writeString(this.totalEVRValue);
        parcel.writeString(this.operator);
        parcel.writeString(this.serviceFee);

        parcel.writeString(this.operatorId);
        parcel.writeString(this.country);
        parcel.writeString(this.mobileNo);
        parcel.writeString(this.countryCode);
        parcel.writeString(this.currencyType);

        parcel.writeString(this.serviceId);
        parcel.writeString(this.customerId);
        parcel.writeString(this.operatorLogo);
        parcel.writeString(this.countryId);
        parcel.writeString(this.serviceName);

        parcel.writeString(this.acNo);
        parcel.writeString(this.displayName);
        parcel.writeString(this.planName);
        parcel.writeString(this.productId);
        parcel.writeString(this.rechType);

        // totalBal goes as a double and isBillPay as an int, after all the Strings. The reading
        // side must call readDouble and then readInt after its last readString.
        parcel.writeDouble(this.totalBal);
        parcel.writeInt(this.isBillPay ? 1 : 0);
    }

    /**
     * Reads back exactly the sequence writeToParcel produced; a parcel written in any other layout
     * puts values into the wrong fields. Fields outside that sequence keep their defaults.
     */
    public Plans(Parcel parcel) {

        this.id = parcel.readLong();
        this.myrValue = parcel.readString();
        this.usdValue = parcel.readString();
        this.amount = parcel.readString();

        this.evrValue = parcel.readString();
        this.totalEVRValue = parcel.readString();
        this.operator = parcel.readString();
        this.serviceFee = parcel.readString();

        this.operatorId = parcel.readString();
        this.country = parcel.readString();
        this.mobileNo = parcel.readString();
        this.countryCode = parcel.readString();
        this.currencyType = parcel.readString();

        this.serviceId = parcel.readString();
        this.customerId = parcel.readString();
        this.operatorLogo = parcel.readString();
        this.countryId = parcel.readString();
        this.serviceName = parcel.readString();

        this.acNo = parcel.readString();
        this.displayName = parcel.readString();
        this.planName = parcel.readString();
        this.productId = parcel.readString();
        this.rechType = parcel.readString();

        this.totalBal = parcel.readDouble();
        this.isBillPay = parcel.readInt() == 1;
    }

    /**
     * The platform looks up this public static field by the name CREATOR. createFromParcel
     * delegates to the Parcel constructor, and newArray returns an array of i null slots.
     */
    public static final Parcelable.Creator<Plans> CREATOR = new Parcelable.Creator<Plans>() {


        @Override
        public Plans createFromParcel(Parcel parcel) {
            return new Plans(parcel);
        }

        @Override
        public Plans[] newArray(int i) {
            return new Plans[i];
        }
    };

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public int getSelected() {
        return selected;
    }

    public String getAcNo() {
        return acNo;
    }

    public void setAcNo(String acNo) {
        this.acNo = acNo;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getRechType() {
        return rechType;
    }

    public void setRechType(String rechType) {
        this.rechType = rechType;
    }

    public double getTotalBal() {
        return totalBal;
    }

    public void setTotalBal(double totalBal) {
        this.totalBal = totalBal;
    }

    public boolean isBillPay() {
        return isBillPay;
    }

    public void setBillPay(boolean billPay) {
        isBillPay = billPay;
    }

    /**
     * Not parcelled: a Plans rebuilt by CREATOR returns 0.0 here until setAmountValue is called.
     */
    public double getAmountValue() {
        return amountValue;
    }

    public void setAmountValue(double amountValue) {
        this.amountValue = amountValue;
    }

    /**
     * Like amountValue, planAmount lives only in memory. It survives neither the parcel nor the
     * 16-argument constructor, both of which leave it 0.0 until setPlanAmount runs.
     */
    public double getPlanAmount() {
        return planAmount;
    }

    public void setPlanAmount(double planAmount) {
        this.planAmount = planAmount;
    }
}
