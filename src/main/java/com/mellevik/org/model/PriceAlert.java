/*
 * Holds one price alert for a wallet and lets Android pass it between components as a Parcelable.
 * Fields are set through the constructor and setters, written to a Parcel by writeToParcel and
 * rebuilt by the Parcel constructor through CREATOR, so the write and read sequences must stay
 * aligned field for field. Equality compares wedId when both sides have one and falls back to id
 * otherwise, and the constant hashCode keeps hashed collections consistent with that rule.
 */
package com.mellevik.org.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PriceAlert implements Parcelable {

    /**
     * Defaults to 0 until setId is called; equals compares it only when either alert lacks a
     * wedId.
     */
    private long id;
    private String walletId;
    private String wedId;
    private String walletName;
    private String walletLogo;
    private String walletType;
    private String alertAmount;
    private int alertOption;
    private int isPriceAbove;
    private int isAlertOn;
    private int isDelete;
    private String currencyType;
    private String currencyIcon;

    public PriceAlert() {

    }

    /**
     * Leaves id, wedId, isDelete, currencyType and currencyIcon at their defaults (0 or null), so
     * callers that need them must set them afterwards.
     */
    public PriceAlert(String walletId,String walletName,String walletLogo,String walletType,
                      String alertAmount, int alertOption,int isPriceAbove,int isAlertOn) {
        this.walletId = walletId;
        this.walletName = walletName;
        this.walletLogo = walletLogo;
        this.walletType = walletType;
        this.alertAmount = alertAmount;
        this.alertOption = alertOption;
        this.isPriceAbove = isPriceAbove;
        this.isAlertOn = isAlertOn;
    }


    public String getWalletId() {
        return walletId;
    }

    public void setWalletId(String walletId) {
        this.walletId = walletId;
    }

    public String getWalletName() {
        return walletName;
    }

    public void setWalletName(String walletName) {
        this.walletName = walletName;
    }

    public String getWalletLogo() {
        return walletLogo;
    }

    public void setWalletLogo(String walletLogo) {
        this.walletLogo = walletLogo;
    }


    public String getWalletType() {
        return walletType;
    }

    public void setWalletType(String walletType) {
        this.walletType = walletType;
    }

    public String getAlertAmount() {
        return alertAmount;
    }

    public void setAlertAmount(String alertAmount) {
        this.alertAmount = alertAmount;
    }

    public int getAlertOption() {
        return alertOption;
    }

    public void setAlertOption(int alertOption) {
        this.alertOption = alertOption;
    }

    public int getIsPriceAbove() {
        return isPriceAbove;
    }

    public void setIsPriceAbove(int isPriceAbove) {
        this.isPriceAbove = isPriceAbove;
    }

    public int getIsAlertOn() {
        return isAlertOn;
    }

    public void setIsAlertOn(int isAlertOn) {
        this.isAlertOn = isAlertOn;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getWedId() {
        return wedId;
    }

    public void setWedId(String wedId) {
        this.wedId = wedId;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    /**
     * Android looks up this static field to rebuild instances from a Parcel; both methods delegate
     * to the Parcel constructor or a plain array allocation.
     */
    public static final Creator<PriceAlert> CREATOR = new Creator<PriceAlert>() {
        @Override
        public PriceAlert createFromParcel(Parcel in) {
            return new PriceAlert(in);
        }

        @Override
        public PriceAlert[] newArray(int size) {
            return new PriceAlert[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 13 values in a fixed order that the Parcel constructor reads back by position, so
        // adding or moving a field here without the same change there shifts every later value,
        // for example reading wedId's text into currencyType.
        dest.writeLong(id);
        dest.writeString(walletId);
        dest.writeString(walletName);
        dest.writeString(walletLogo);
        dest.writeString(walletType);
        dest.writeString(alertAmount);
        dest.writeInt(alertOption);
        dest.writeInt(isPriceAbove);
        dest.writeInt(isAlertOn);
        dest.writeString(wedId);
        dest.writeString(currencyType);
        dest.writeString(currencyIcon);
        dest.writeInt(isDelete);
    }

    /**
     * Reads are positional, not by name, so this sequence must match writeToParcel exactly,
     * including the four fields that the other constructor does not set.
     */
    public PriceAlert(Parcel in) {
        id = in.readLong();
        walletId = in.readString();
        walletName = in.readString();
        walletLogo = in.readString();
        walletType = in.readString();
        alertAmount = in.readString();
        alertOption = in.readInt();
        isPriceAbove = in.readInt();
        isAlertOn = in.readInt();
        wedId = in.readString();
        currencyType = in.readString();
        currencyIcon = in.readString();
        isDelete = in.readInt();
    }

    @Override
    public boolean equals(Object obj) {
        // For an argument that is not a PriceAlert the cast throws ClassCastException, which is
        // logged, and the call falls through to identity comparison; a null argument skips the
        // block and super.equals(null) returns false.
        try {
            PriceAlert customer = (PriceAlert) obj;
            if (customer != null) {
                // Example: wedId "ab12" and "AB12" make two alerts equal whatever their ids; if
                // either wedId is null, alerts with id 5 and 5 are equal while 5 and 6 are not.
                if (wedId != null && customer.getWedId() != null) {
                    return wedId.equalsIgnoreCase(customer.getWedId());
                } else {
                    return id == customer.getId();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.equals(obj);
    }

    /**
     * equals may match on wedId or on id alone, so no single field gives a hash that agrees with
     * it; a constant keeps equal alerts in the same bucket.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public String getCurrencyIcon() {
        return currencyIcon;
    }

    public void setCurrencyIcon(String currencyIcon) {
        this.currencyIcon = currencyIcon;
    }
}
