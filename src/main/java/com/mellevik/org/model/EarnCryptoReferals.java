/*
 * Holds one referral entry's details as strings plus one int level, so it can be filled through
 * setters and passed between Android components in a Parcel. writeToParcel flattens the fields in
 * a fixed sequence, and the Parcel constructor, reached through CREATOR, reads them back in that
 * same sequence, so the two lists must always change together. Values are kept exactly as given,
 * and nothing here parses amounts, percentages or dates.
 */
package com.mellevik.org.model;

import android.os.Parcel;
import android.os.Parcelable;

public class EarnCryptoReferals implements Parcelable {
    /**
     * Amounts, percentages, periods and dates are all stored as String, so any arithmetic or date
     * handling is left to callers, and each field stays null until set or read from a Parcel.
     */
    private String join_date;
    private String email;
    private String crypto;
    private String package_amount_usd;
    private String payout_amt;
    private String package_amount_crypto;
    private String locking_period_months;
    private String remainingDays;
    private String locking_period_date;
    private String commission_percent_pm;
    private String upliner_level2_percent;
    private String upliner_level3_percent;
    private String commission_pm_USDT;
    private String package_crypto_type;
    private String usdt_symbol;
    private String username;



    /**
     * Has no access modifier, so other classes in this package can read and write it directly
     * without the setter; it is the only int field and defaults to 0.
     */
    int upliner_level;

    /**
     * Leaves every String null and upliner_level 0, for callers that fill the object through
     * setters.
     */
    public EarnCryptoReferals() {
    }

    /**
     * Reads values strictly in the order writeToParcel wrote them, because Parcel data carries no
     * field names and one read out of place shifts every later value into the wrong field. The
     * order starts with email rather than join_date, and readInt for upliner_level is the
     * sixteenth of seventeen reads, between commission_pm_USDT and username.
     */
    protected EarnCryptoReferals(Parcel in) {
        email = in.readString();
        join_date = in.readString();
        crypto = in.readString();
        package_amount_usd = in.readString();
        payout_amt = in.readString();
        package_amount_crypto = in.readString();
        locking_period_months = in.readString();
        remainingDays = in.readString();
        package_crypto_type = in.readString();
        usdt_symbol = in.readString();

        locking_period_date = in.readString();
        commission_percent_pm = in.readString();
        upliner_level2_percent = in.readString();
        upliner_level3_percent = in.readString();
        commission_pm_USDT = in.readString();
        upliner_level = in.readInt();
        // username is the last slot in both this constructor and writeToParcel, so a field added
        // after it must be appended at the end of both.
        username = in.readString();

    }


    public String getJoin_date() {
        return join_date;
    }

    public void setJoin_date(String join_date) {
        this.join_date = join_date;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCrypto() {
        return crypto;
    }

    public void setCrypto(String crypto) {
        this.crypto = crypto;
    }

    public String getPackage_amount_usd() {
        return package_amount_usd;
    }

    public void setPackage_amount_usd(String package_amount_usd) {
        this.package_amount_usd = package_amount_usd;
    }

    public String getPayout_amt() {
        return payout_amt;
    }

    public void setPayout_amt(String payout_amt) {
        this.payout_amt = payout_amt;
    }

    public String getPackage_amount_crypto() {
        return package_amount_crypto;
    }

    public void setPackage_amount_crypto(String package_amount_crypto) {
        this.package_amount_crypto = package_amount_crypto;
    }

    public String getLocking_period_months() {
        return locking_period_months;
    }

    public void setLocking_period_months(String locking_period_months) {
        this.locking_period_months = locking_period_months;
    }

    public String getRemainingDays() {
        return remainingDays;
    }

    public void setRemainingDays(String remainingDays) {
        this.remainingDays = remainingDays;
    }

    public String getLocking_period_date() {
        return locking_period_date;
    }

    public void setLocking_period_date(String locking_period_date) {
        this.locking_period_date = locking_period_date;
    }

    public String getCommission_percent_pm() {
        return commission_percent_pm;
    }

    public void setCommission_percent_pm(String commission_percent_pm) {
        this.commission_percent_pm = commission_percent_pm;
    }

    public String getUpliner_level2_percent() {
        return upliner_level2_percent;
    }

    public void setUpliner_level2_percent(String upliner_level2_percent) {
        this.upliner_level2_percent = upliner_level2_percent;
    }

    public String getUpliner_level3_percent() {
        return upliner_level3_percent;
    }

    public void setUpliner_level3_percent(String upliner_level3_percent) {
        this.upliner_level3_percent = upliner_level3_percent;
    }

    public String getCommission_pm_USDT() {
        return commission_pm_USDT;
    }

    public void setCommission_pm_USDT(String commission_pm_USDT) {
        this.commission_pm_USDT = commission_pm_USDT;
    }


    public int getUpliner_level() {
        return upliner_level;
    }

    public void setUpliner_level(int upliner_level) {
        this.upliner_level = upliner_level;
    }

    public String getPackage_crypto_type() {
        return package_crypto_type;
    }

    public void setPackage_crypto_type(String package_crypto_type) {
        this.package_crypto_type = package_crypto_type;
    }

    public String getUsdt_symbol() {
        return usdt_symbol;
    }

    public void setUsdt_symbol(String usdt_symbol) {
        this.usdt_symbol = usdt_symbol;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
        dest.writeString(join_date);
        dest.writeString(crypto);
        dest.writeString(package_amount_usd);
        dest.writeString(payout_amt);
        dest.writeString(package_amount_crypto);
        dest.writeString(locking_period_months);
        dest.writeString(remainingDays);
        dest.writeString(package_crypto_type);
        dest.writeString(usdt_symbol);

        dest.writeString(locking_period_date);
        dest.writeString(commission_percent_pm);
        dest.writeString(upliner_level2_percent);
        dest.writeString(upliner_level3_percent);
        dest.writeString(commission_pm_USDT);
        // The only int slot; it must stay paired with the readInt at the same position in the
        // Parcel constructor, or every later value is misread.
        dest.writeInt(upliner_level);
        dest.writeString(username);
    }

    /**
     * Android's Parcelable machinery looks up this public static field named CREATOR to rebuild
     * objects. createFromParcel hands the Parcel to the protected constructor, and newArray
     * returns an array of the requested size whose slots are all null.
     */
    public static final Creator<EarnCryptoReferals> CREATOR = new Creator<EarnCryptoReferals>() {
        @Override
        public EarnCryptoReferals createFromParcel(Parcel in) {
            return new EarnCryptoReferals(in);
        }

        @Override
        public EarnCryptoReferals[] newArray(int size) {
            return new EarnCryptoReferals[size];
        }
    };

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
