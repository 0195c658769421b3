/*
 * Describes one package as eleven String fields and passes it between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor share one field order. Two instances count
 * as equal when both have a non-null packageId and the ids match ignoring case. hashCode folds
 * case the same way, so such pairs hash alike.
 */
package com.mellevik.org.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PkgProduct implements Parcelable {
    /**
     * This is the identity key for equals and hashCode. Changing it with setPackageId while the
     * object is in a HashSet or used as a HashMap key leaves it under a stale hash.
     */
    private String packageId;
    private String aPackage;
    /**
     * Token counts, values and dividend figures are stored as the Strings given, with no parsing,
     * so formatting and arithmetic belong to the caller.
     */
    private String mellevikTokens;
    private String mellevikValue;
    private String currencySymbol;
    private String currencySymbolText;
    private String cryptoType;
    private String dividendMonthlyPerc;
    private String lockInPeriod;
    private String monthlyDividend;
    private String sixMonthsDividend;

    public PkgProduct() {
    }

    public PkgProduct(String packageId, String aPackage, String mellevikTokens, String mellevikValue, String currencySymbol, String currencySymbolText, String cryptoType, String dividendMonthlyPerc, String lockInPeriod, String monthlyDividend, String sixMonthsDividend) {
        this.packageId = packageId;
        this.aPackage = aPackage;
        this.mellevikTokens = mellevikTokens;
        this.mellevikValue = mellevikValue;
        this.currencySymbol = currencySymbol;
        this.currencySymbolText = currencySymbolText;
        this.cryptoType = cryptoType;
        this.dividendMonthlyPerc = dividendMonthlyPerc;
        this.lockInPeriod = lockInPeriod;
        this.monthlyDividend = monthlyDividend;
        this.sixMonthsDividend = sixMonthsDividend;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getaPackage() {
        return aPackage;
    }

    public void setaPackage(String aPackage) {
        this.aPackage = aPackage;
    }

    public String getMellevikTokens() {
        return mellevikTokens;
    }

    public void setMellevikTokens(String mellevikTokens) {
        this.mellevikTokens = mellevikTokens;
    }

    public String getMellevikValue() {
        return mellevikValue;
    }

    public void setMellevikValue(String mellevikValue) {
        this.mellevikValue = mellevikValue;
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

    public String getCryptoType() {
        return cryptoType;
    }

    public void setCryptoType(String cryptoType) {
        this.cryptoType = cryptoType;
    }

    public String getDividendMonthlyPerc() {
        return dividendMonthlyPerc;
    }

    public void setDividendMonthlyPerc(String dividendMonthlyPerc) {
        this.dividendMonthlyPerc = dividendMonthlyPerc;
    }

    public String getLockInPeriod() {
        return lockInPeriod;
    }

    public void setLockInPeriod(String lockInPeriod) {
        this.lockInPeriod = lockInPeriod;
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

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the Strings in declaration order; the Parcel constructor reads them back in that
     * order, so the two lists must change together. Null values pass through as null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.packageId);
        parcel.writeString(this.aPackage);
        parcel.writeString(this.mellevikTokens);
        parcel.writeString(this.mellevikValue);
        parcel.writeString(this.currencySymbol);
        parcel.writeString(this.currencySymbolText);
        parcel.writeString(this.cryptoType);
        parcel.writeString(this.dividendMonthlyPerc);
        parcel.writeString(this.lockInPeriod);
        parcel.writeString(this.monthlyDividend);
        parcel.writeString(this.sixMonthsDividend);
    }

    public PkgProduct(Parcel parcel) {
        this.packageId = parcel.readString();
        this.aPackage = parcel.readString();
        this.mellevikTokens = parcel.readString();
        this.mellevikValue = parcel.readString();
        this.currencySymbol = parcel.readString();
        this.currencySymbolText = parcel.readString();
        this.cryptoType = parcel.readString();
        this.dividendMonthlyPerc = parcel.readString();
        this.lockInPeriod = parcel.readString();
        this.monthlyDividend = parcel.readString();
        this.sixMonthsDividend = parcel.readString();
    }

    /**
     * The platform finds this field by the name CREATOR. createFromParcel delegates to the Parcel
     * constructor, and newArray returns i null slots.
     */
    public static final Parcelable.Creator<PkgProduct> CREATOR = new Parcelable.Creator<PkgProduct>() {

        @Override
        public PkgProduct createFromParcel(Parcel parcel) {
            return new PkgProduct(parcel);
        }

        @Override
        public PkgProduct[] newArray(int i) {
            return new PkgProduct[i];
        }
    };

    /**
     * Both ids must be non-null for the case-insensitive match; for example, "PK1" and "pk1" are
     * equal. If either id is null, or obj is not a PkgProduct (the failed cast is caught and
     * printed), the result is reference identity.
     */
    @Override
    public boolean equals(Object obj) {
        try {
            PkgProduct pkgProduct = (PkgProduct) obj;
            if (pkgProduct != null && pkgProduct.getPackageId() != null && this.packageId != null) {
                return (this.packageId.equalsIgnoreCase(pkgProduct.getPackageId()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.equals(obj);
    }

    /**
     * Consistent with equals: ids that match ignoring case hash alike; a null id uses identity.
     */
    @Override
    public int hashCode() {
        // A null id falls back to the identity hash, which matches equals: equals also uses
        // identity whenever this id is null.
        if (packageId == null) {
            return super.hashCode();
        }
        int h = 0;
        for (int k = 0; k < packageId.length(); k++) {
            // Each char is folded upper then lower, so chars that equalsIgnoreCase treats as equal
            // add the same value, combined with the usual 31 multiplier. Trace for "Ab": 'a' (97)
            // gives h = 97, then 31 * 97 + 'b' (98) = 3105. "aB" folds to the same chars and also
            // yields 3105.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(packageId.charAt(k)));
        }
        return h;
    }
}
