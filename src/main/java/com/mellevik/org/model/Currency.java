/*
 * Describes one wallet currency entry and carries it between Android components as a Parcelable.
 * It holds country, currency, logo and symbol texts, int flags, and value and fee strings.
 * writeToParcel and the Parcel constructor share one field order, and CREATOR rebuilds instances
 * through that constructor. Equality and hashing key on the trimmed walletId, and fall back to
 * object identity when an id is missing.
 */
package com.mellevik.org.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Currency implements Parcelable {

    private String walletId;
    private String country;
    private String currency;
    private String country_logo;
    private String symbol;
    /**
     * These flags are plain ints, and the setters store any value without a range check. isFav is
     * not part of the parcel, so it reads as 0 after a round trip.
     */
    private int isSelected, isEVRSelected, isDefault, isERC20, isFav;
    private String currencyValue, transFee;
    /**
     * This flag is not parcelled either, so restored copies start with false.
     */
    private boolean iconLoaded;

    /**
     * Fields start as null, 0 or false until the setters fill them.
     */
    public Currency() {

    }

    public int describeContents() {
        return 0;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCountry_logo() {
        return country_logo;
    }

    public void setCountry_logo(String country_logo) {
        this.country_logo = country_logo;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getWalletId() {
        return walletId;
    }

    public void setWalletId(String walletId) {
        this.walletId = walletId;
    }

    public int getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(int isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public boolean equals(Object obj) {
        Currency currency = (Currency) obj;
        if (currency != null && currency.getWalletId() != null && walletId != null) {
            return (walletId.trim().equals(currency.getWalletId().trim()));
        } else {
            return super.equals(obj);
        }
    }

    @Override
    public int hashCode() {
        if (walletId != null) {
            return walletId.trim().hashCode();
        }
        return super.hashCode();
    }

    public int getIsEVRSelected() {
        return isEVRSelected;

    }

    public void setIsEVRSelected(int isEVRSelected) {
        this.isEVRSelected = isEVRSelected;
    }

    /**
     * The write order is the wire format that the Parcel constructor reads, so adding or moving a
     * field means changing both. isFav and iconLoaded are left out, so restored instances carry 0
     * and false for them.
     */
    public void writeToParcel(Parcel out, int flags) {

        out.writeString(walletId);
        out.writeString(country);
        out.writeString(currency);
        out.writeString(country_logo);
        out.writeString(symbol);
        out.writeInt(isSelected);
        out.writeInt(isEVRSelected);
        out.writeInt(isDefault);
        out.writeInt(isERC20);
        out.writeString(currencyValue);
        out.writeString(transFee);
    }

    public static final Creator<Currency> CREATOR = new Creator<Currency>() {
        public Currency createFromParcel(Parcel in) {
            return new Currency(in);
        }

        public Currency[] newArray(int size) {
            return new Currency[size];
        }
    };


    /**
     * Reads in the exact order writeToParcel wrote. A mismatch would shift every later value into
     * the wrong field.
     */
    public Currency(Parcel in) {
        walletId = in.readString();
        country = in.readString();
        currency = in.readString();
        country_logo = in.readString();
        symbol = in.readString();
        isSelected = in.readInt();
        isEVRSelected = in.readInt();
        isDefault = in.readInt();
        isERC20 = in.readInt();
        currencyValue = in.readString();
        transFee = in.readString();
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public int getIsERC20() {
        return isERC20;
    }

    public void setIsERC20(int isERC20) {
        this.isERC20 = isERC20;
    }

    public String getCurrencyValue() {
        return currencyValue;
    }

    public void setCurrencyValue(String currencyValue) {
        this.currencyValue = currencyValue;
    }

    public String getTransFee() {
        return transFee;
    }

    public void setTransFee(String transFee) {
        this.transFee = transFee;
    }

    public int getIsFav() {
        return isFav;
    }

    public void setIsFav(int isFav) {
        this.isFav = isFav;
    }

    public boolean isIconLoaded() {
        return iconLoaded;
    }

    public void setIconLoaded(boolean iconLoaded) {
        this.iconLoaded = iconLoaded;
    }
}
