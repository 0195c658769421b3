/*
 * Describes one transaction entry as amount, rate, date, status and hash strings plus two ints,
 * and makes it Parcelable so it can cross Android component boundaries. An object is built either
 * from all twenty values at once through the full constructor or from a Parcel through CREATOR;
 * there is no empty constructor. writeToParcel and the Parcel constructor walk the fields in the
 * same order as the full constructor's parameters, and that shared order is what keeps a round
 * trip correct.
 */
package com.mellevik.org.model;

import android.os.Parcel;
import android.os.Parcelable;

public class EvrPlusTrans implements Parcelable {

    private String transactionId;
    private String aPackage;
    private String currencySymbol;
    private String currencySymbolText;
    private String dividendRate;
    private String evrAmount;
    private String cryptoType;
    private String cryptoLogo;
    private String joinedDate;
    private String lockInPeriod;
    private String lockedDate;
    private String statusText;
    private String monthlyDividend;
    private String sixMonthsDividend;
    private String withdrawBtn;
    private String renewBtn;
    /**
     * Stored as an int, not a boolean, so any int value is accepted; this class never interprets
     * it.
     */
    private int isReleasedLock;
    private String transactionHash;
    private String adminApprovedTransactionHash;
    /**
     * Kept and parceled as a plain int; nothing here converts it or checks its range.
     */
    private int statusColorCode;

    /**
     * All twenty arguments are positional and eighteen of them are Strings, so swapping two
     * adjacent String arguments still compiles and silently puts data in the wrong field. No
     * argument is checked, so nulls are stored as given. The parameter order is the same order
     * writeToParcel uses.
     */
    public EvrPlusTrans(String transactionId, String aPackage, String currencySymbol, String currencySymbolText, String dividendRate, String evrAmount, String cryptoType, String cryptoLogo, String joinedDate, String lockInPeriod, String lockedDate, String statusText, String monthlyDividend, String sixMonthsDividend, String withdrawBtn, String renewBtn, int isReleasedLock, String transactionHash, String adminApprovedTransactionHash, int statusColorCode) {
        this.transactionId = transactionId;
        this.aPackage = aPackage;
        this.currencySymbol = currencySymbol;
        this.currencySymbolText = currencySymbolText;
        this.dividendRate = dividendRate;
        this.evrAmount = evrAmount;
        this.cryptoType = cryptoType;
        this.cryptoLogo = cryptoLogo;
        this.joinedDate = joinedDate;
        this.lockInPeriod = lockInPeriod;
        this.lockedDate = lockedDate;
        this.statusText = statusText;
        this.monthlyDividend = monthlyDividend;
        this.sixMonthsDividend = sixMonthsDividend;
        this.withdrawBtn = withdrawBtn;
        this.renewBtn = renewBtn;
        this.isReleasedLock = isReleasedLock;
        this.transactionHash = transactionHash;
        this.adminApprovedTransactionHash = adminApprovedTransactionHash;
        this.statusColorCode = statusColorCode;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getaPackage() {
        return aPackage;
    }

    public void setaPackage(String aPackage) {
        this.aPackage = aPackage;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public String getCurrencySymbolText() {
        return currencySymbolText;
    }

    public void setCurrencySymbolText(String currencySymbolText) {
        this.currencySymbolText = currencySymbolText;
    }

    public String getDividendRate() {
        return dividendRate;
    }

    public void setDividendRate(String dividendRate) {
        this.dividendRate = dividendRate;
    }

    public String getEvrAmount() {
        return evrAmount;
    }

    public void setEvrAmount(String evrAmount) {
        this.evrAmount = evrAmount;
    }

    public String getCryptoType() {
        return cryptoType;
    }

    public void setCryptoType(String cryptoType) {
        this.cryptoType = cryptoType;
    }

    public String getCryptoLogo() {
        return cryptoLogo;
    }

    public void setCryptoLogo(String cryptoLogo) {
        this.cryptoLogo = cryptoLogo;
    }

    public String getJoinedDate() {
        return joinedDate;
    }

    public void setJoinedDate(String joinedDate) {
        this.joinedDate = joinedDate;
    }

    public String getLockInPeriod() {
        return lockInPeriod;
    }

    public void setLockInPeriod(String lockInPeriod) {
        this.lockInPeriod = lockInPeriod;
    }

    public String getLockedDate() {
        return lockedDate;
    }

    public void setLockedDate(String lockedDate) {
        this.lockedDate = lockedDate;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getMonthlyDividend() {
        return monthlyDividend;
    }

    public void setMonthlyDividend(String monthlyDividend) {
        this.monthlyDividend = monthlyDividend;
    }

    public String getSixMonthsDividend() {
        return sixMonthsDividend;
    }

    public void setSixMonthsDividend(String sixMonthsDividend) {
        this.sixMonthsDividend = sixMonthsDividend;
    }

    public String getWithdrawBtn() {
        return withdrawBtn;
    }

    public void setWithdrawBtn(String withdrawBtn) {
        this.withdrawBtn = withdrawBtn;
    }

    public String getRenewBtn() {
        return renewBtn;
    }

    public void setRenewBtn(String renewBtn) {
        this.renewBtn = renewBtn;
    }

    public int getIsReleasedLock() {
        return isReleasedLock;
    }

    public void setIsReleasedLock(int isReleasedLock) {
        this.isReleasedLock = isReleasedLock;
    }

    public String getTransactionHash() {
        return transactionHash;
    }

    public void setTransactionHash(String transactionHash) {
        this.transactionHash = transactionHash;
    }

    public String getAdminApprovedTransactionHash() {
        return adminApprovedTransactionHash;
    }

    public void setAdminApprovedTransactionHash(String adminApprovedTransactionHash) {
        this.adminApprovedTransactionHash = adminApprovedTransactionHash;
    }

    public int getStatusColorCode() {
        return statusColorCode;
    }

    public void setStatusColorCode(int statusColorCode) {
        this.statusColorCode = statusColorCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(transactionId);
        dest.writeString(aPackage);
        dest.writeString(currencySymbol);
        dest.writeString(currencySymbolText);
        dest.writeString(dividendRate);
        dest.writeString(evrAmount);
        dest.writeString(cryptoType);
        dest.writeString(cryptoLogo);
        dest.writeString(joinedDate);
        dest.writeString(lockInPeriod);
        dest.writeString(lockedDate);
        dest.writeString(statusText);
        dest.writeString(monthlyDividend);
        dest.writeString(sixMonthsDividend);
        dest.writeString(withdrawBtn);
        dest.writeString(renewBtn);
        // This writeInt pairs with the readInt at the same position in the Parcel constructor;
        // changing the field's type means changing both calls together.
        dest.writeInt(isReleasedLock);
        dest.writeString(transactionHash);
        dest.writeString(adminApprovedTransactionHash);
        dest.writeInt(statusColorCode);
    }

    /**
     * Public, so callers can also build an object straight from a Parcel without CREATOR. It reads
     * the twenty slots in exactly the order writeToParcel wrote them; reading statusColorCode
     * before adminApprovedTransactionHash, for example, would attempt an int read where a string
     * was written and shift the result.
     */
    public EvrPlusTrans(Parcel in) {
        this.transactionId = in.readString();
        this.aPackage = in.readString();
        this.currencySymbol = in.readString();
        this.currencySymbolText = in.readString();
        this.dividendRate = in.readString();
        this.evrAmount = in.readString();
        this.cryptoType = in.readString();
        this.cryptoLogo = in.readString();
        this.joinedDate = in.readString();
        this.lockInPeriod = in.readString();
        this.lockedDate = in.readString();
        this.statusText = in.readString();
        this.monthlyDividend = in.readString();
        this.sixMonthsDividend = in.readString();
        this.withdrawBtn = in.readString();
        this.renewBtn = in.readString();
        // Seventeenth slot, after renewBtn and before transactionHash, matching the writeInt
        // position.
        this.isReleasedLock= in.readInt();
        this.transactionHash = in.readString();
        this.adminApprovedTransactionHash = in.readString();
        this.statusColorCode= in.readInt();
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild objects; createFromParcel
     * delegates to the Parcel constructor, and newArray returns an array of the requested size
     * filled with nulls.
     */
    public static final Creator<EvrPlusTrans> CREATOR = new Creator<EvrPlusTrans>() {
        @Override
        public EvrPlusTrans createFromParcel(Parcel in) {
            return new EvrPlusTrans(in);
        }

        @Override
        public EvrPlusTrans[] newArray(int size) {
            return new EvrPlusTrans[size];
        }
    };
}
