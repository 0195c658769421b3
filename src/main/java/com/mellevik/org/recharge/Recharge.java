/*
 * Holds one mobile recharge or bill-payment record, mostly as String fields, and lets Android pass
 * it between components as a Parcelable. writeToParcel and the Parcel constructor must list the
 * same fields in the same order, because parcel values carry no names. CREATOR calls that
 * constructor when an Intent extra or Bundle value is unpacked. The two convenience constructors
 * fill only the fields they take and leave the rest null, 0 or false.
 */
package com.mellevik.org.recharge;

import android.os.Parcel;
import android.os.Parcelable;

public class Recharge implements Parcelable
{
	private long id;
	/**
	 * Amounts, rates, numbers and codes are kept as text exactly as given. This class never
	 * parses, trims or validates them.
	 */
	private String orderNo, date, operatorId, operatorName, currencyType, country, mobileNo, acNo, rechType,paymentType, refundStatus,senderNo,senderName;
	private String amount,tokenRate,evrValue,curRate,usdRate,tCountryCode,totalAmount,debitAmount,transNo,
			displayName,senderEmail,status,logo,apiName;
	/**
	 * isSelected is not written to the parcel, so a copy rebuilt from a Parcel always has it
	 * false. isBillPay is parceled, but as an int.
	 */
	private boolean isSelected,isBillPay;
	/**
	 * selected is also left out of the parcel and comes back as 0. admin, rAdmin and rechStatus
	 * are parceled as ints.
	 */
	private int selected,rAdmin,admin,rechStatus;


	public String gettCountryCode() {
		return tCountryCode;
	}

	public void settCountryCode(String tCountryCode) {
		this.tCountryCode = tCountryCode;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public String getOperatorId() {
		return operatorId;
	}

	public void setOperatorId(String operatorId) {
		this.operatorId = operatorId;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getOperatorName() {
		return operatorName;
	}

	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	public String getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}

	public String getDebitAmount() {
		return debitAmount;
	}

	public void setDebitAmount(String debitAmount) {
		this.debitAmount = debitAmount;
	}

	public String getTokenRate() {
		return tokenRate;
	}

	public void setTokenRate(String tokenRate) {
		this.tokenRate = tokenRate;
	}

	/**
	 * The write order here is the wire format. Each value must be read back at the same position
	 * in Recharge(Parcel), so adding, removing or reordering a field means changing both methods
	 * together. Null Strings pass through writeString and readString unchanged.
	 */
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeLong(id);
		dest.writeString(tCountryCode);
		dest.writeString(mobileNo);
		dest.writeString(operatorId);
		dest.writeString(amount);
		dest.writeString(operatorName);
		dest.writeString(totalAmount);
		dest.writeString(debitAmount);
		dest.writeString(tokenRate);
		dest.writeString(date);
		dest.writeString(orderNo);
		dest.writeString(currencyType);
		dest.writeString(country);
		dest.writeString(evrValue);
		dest.writeString(curRate);
		dest.writeString(usdRate);
		dest.writeString(transNo);
		dest.writeString(displayName);
		dest.writeString(senderNo);
		dest.writeString(senderEmail);
		dest.writeInt(admin);
		dest.writeString(acNo);
		dest.writeString(rechType);
		dest.writeString(senderName);
		dest.writeInt(rAdmin);
		dest.writeString(logo);
		dest.writeString(apiName);
		dest.writeString(status);
		// The flag travels as an int: true becomes 1 and false becomes 0, and the reader treats
		// only 1 as true.
		int value=isBillPay?1:0;
		dest.writeInt(value);
		dest.writeInt(rechStatus);
		dest.writeString(paymentType);
		dest.writeString(refundStatus);
	}
	
	/**
	 * The framework uses this to rebuild Recharge objects from a Parcel, for example when
	 * RechargeConfirmActivity calls getParcelable("recharge"). newArray only allocates an empty
	 * array of the requested size.
	 */
	public static final Creator<Recharge> CREATOR = new Creator<Recharge>() 
	{
		public Recharge createFromParcel(Parcel in) 
		{
			return new Recharge(in);
		}

		public Recharge[] newArray(int size) 
		{
			return new Recharge[size];
		}
	};

	@Override
	public int describeContents() 
	{
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}
	
	/**
	 * Builds an empty record to be filled through setters. Every field starts as null, 0 or false.
	 */
	public Recharge() {}
	
	/**
	 * Fills only these ten fields, and ttype is stored in rechType. id, date, orderNo, displayName
	 * and every other field keep their defaults.
	 */
	public Recharge(String tCountryCode, String mobileNo, String operatorId, String amount, String operatorName,
					String totalAmount, String debitAmount, String tokenRate, String acNo, String ttype)
	{
		this.tCountryCode = tCountryCode;
		this.mobileNo = mobileNo;
		this.operatorId = operatorId;
		this.amount = amount;
		this.operatorName = operatorName;
		this.totalAmount = totalAmount;
		this.debitAmount = debitAmount;
		this.tokenRate = tokenRate;
		this.acNo = acNo;
		this.rechType = ttype;
	}
	
	/**
	 * Must read in exactly the order writeToParcel wrote. Reading one slot out of step shifts
	 * every later field, and reading an int where a String was written misreads the rest of the
	 * parcel.
	 */
	public Recharge(Parcel in)
	{
		this.id = in.readLong();
		this.tCountryCode = in.readString();
		this.mobileNo=in.readString();
		this.operatorId=in.readString();
		this.amount=in.readString();
		this.operatorName=in.readString();
		this.totalAmount=in.readString();
		this.debitAmount=in.readString();
		this.tokenRate=in.readString();
		this.date=in.readString();
		this.orderNo=in.readString();
		this.currencyType=in.readString();
		this.country=in.readString();
		this.evrValue=in.readString();
		this.curRate=in.readString();
		this.usdRate=in.readString();
		this.transNo=in.readString();
		this.displayName=in.readString();
		this.senderNo=in.readString();
		this.senderEmail=in.readString();
		this.admin=in.readInt();
		this.acNo=in.readString();
		this.rechType=in.readString();
		this.senderName=in.readString();
		this.rAdmin=in.readInt();
		this.logo=in.readString();
		this.apiName=in.readString();
		this.status=in.readString();
		// Only 1 maps to true. Any other int, such as 0, gives false.
		this.isBillPay=(in.readInt()==1)?true:false;
		this.rechStatus=in.readInt();
		this.paymentType=in.readString();
		this.refundStatus=in.readString();
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getCurrencyType() {
		return currencyType;
	}

	public void setCurrencyType(String currencyType) {
		this.currencyType = currencyType;
	}

	public String getCountry() {
		return country;
	}

	public String getEvrValue() {
		return evrValue;
	}

	public void setEvrValue(String evrValue) {
		this.evrValue = evrValue;
	}

	public String getCurRate() {
		return curRate;
	}

	public void setCurRate(String curRate) {
		this.curRate = curRate;
	}

	public String getUsdRate() {
		return usdRate;
	}

	public void setUsdRate(String usdRate) {
		this.usdRate = usdRate;
	}

	public void setCountry(String country) {
		this.country = country;
	}


	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Fills fifteen fields, taking the arguments in an order different from the field
	 * declarations. tCountryCode, totalAmount, debitAmount, displayName and the sender fields stay
	 * null. Every argument is a String, so a call that swaps two of them still compiles; match the
	 * positions carefully.
	 */
	public Recharge(String orderNo, String date, String operatorId, String operatorName, String mobileNo, String amount, String country,
					String currencyType, String tokenRate, String evrValue, String curRate, String usdRate, String acNo, String rechType,
					String logo)
	{
		this.orderNo = orderNo;
		this.date = date;
		this.operatorId = operatorId;
		this.operatorName = operatorName;
		this.mobileNo = mobileNo;
		this.amount = amount;
		this.country = country;
		this.currencyType = currencyType;
		this.tokenRate = tokenRate;
		this.evrValue = evrValue;
		this.curRate = curRate;
		this.usdRate = usdRate;
		this.acNo = acNo;
		this.rechType = rechType;
		this.logo = logo;
	}

	public int getSelected() {
		return selected;
	}

	/**
	 * setSelected(int) and setSelected(boolean) write different fields. This overload sets
	 * selected, which getSelected returns. The boolean overload sets isSelected, which
	 * isSelected() returns.
	 */
	public void setSelected(int selected) {
		this.selected = selected;
	}

	public String getTransNo() {
		return transNo;
	}

	public void setTransNo(String transNo) {
		this.transNo = transNo;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getSenderNo() {
		return senderNo;
	}

	public void setSenderNo(String senderNo) {
		this.senderNo = senderNo;
	}

	public String getSenderEmail() {
		return senderEmail;
	}

	public void setSenderEmail(String senderEmail) {
		this.senderEmail = senderEmail;
	}

	public int getAdmin() {
		return admin;
	}

	public void setAdmin(int admin) {
		this.admin = admin;
	}

	public String getAcNo() {
		return acNo;
	}

	public void setAcNo(String acNo) {
		this.acNo = acNo;
	}

	public String getRechType() {
		return rechType;
	}

	public void setRechType(String rechType) {
		this.rechType = rechType;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public int getrAdmin() {
		return rAdmin;
	}

	public void setrAdmin(int rAdmin) {
		this.rAdmin = rAdmin;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getApiName() {
		return apiName;
	}

	public void setApiName(String apiName) {
		this.apiName = apiName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isBillPay() {
		return isBillPay;
	}

	public void setBillPay(boolean isBillPay) {
		this.isBillPay = isBillPay;
	}

	public int getRechStatus() {
		return rechStatus;
	}

	public void setRechStatus(int rechStatus) {
		this.rechStatus = rechStatus;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public String getRefundStatus() {
		return refundStatus;
	}

	public void setRefundStatus(String refundStatus) {
		this.refundStatus = refundStatus;
	}
}
