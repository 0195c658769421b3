/*
 * Holds one trading-history or package record as String and int fields, filled by one of the two
 * value constructors or by setters, and carries it between Android components through Parcelable.
 * writeToParcel and the Parcel constructor copy the same fields in one fixed order, so the two
 * must change together. Equality and hashing depend only on id, trimmed and compared without
 * regard to case, so hash-based collections treat such records as the same entry.
 */
package com.mellevik.org.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TradingHistory implements Parcelable {
    /**
     * Every value here is kept as a String, including amounts, percentages and dates. No method of
     * this class parses or formats them.
     */
    private String id, transId,  dateOfJoin, tradeIn, cryptoLogo, cryptoTradeValue, cryptoType,
            status, withDraw, transHash, transHashLink,
    pkgName, convertPkgToCrypto, cryptoBalance, cryptoBalanceToUSD, currentCurrencyValue,
    withDrawCrypto, confirmValue, blockedBal, transInitId, earnCyptoText, lockingPeriodDate, payout_amount_usd,
    image_path, logo;

    /**
     * is_enable is a separate field from isEnable below. getIs_enable and setIs_enable touch only
     * this one, and each of the two has its own slot in the parcel.
     */
    private int is_enable,isReleased;

    /**
     * getIsEnable and setIsEnable read and write only this field and never is_enable. It is
     * parceled right after currentCurrencyValue.
     */
    private int isEnable;

    private String description;
    private String resendText;

    /**
     * isSelected is the one field that writeToParcel does not write, so a copy rebuilt through
     * CREATOR always starts with false.
     */
    private boolean isSelected;

    /**
     * These seven strings are parceled in a different order from the one declared here.
     * locking_period_in_months goes before is_enable, and penalty_amount_crypto comes before
     * withdrawn_crypto_trade_value. Both parcel methods follow the write order, not this list.
     */
    private String withdrawn_crypto_trade_value, penalty_amount_crypto, penalty_percent,
    monthly_earning_percentage, remaining_period, package_amount_usd, locking_period_in_months;

    public int getIs_enable() {
        return is_enable;
    }

    public void setIs_enable(int is_enable) {
        this.is_enable = is_enable;
    }



    public String getEarnCyptoText() {
        return earnCyptoText;
    }

    public void setEarnCyptoText(String earnCyptoText) {
        this.earnCyptoText = earnCyptoText;
    }

    public String getLockingPeriodDate() {
        return lockingPeriodDate;
    }

    public void setLockingPeriodDate(String lockingPeriodDate) {
        this.lockingPeriodDate = lockingPeriodDate;
    }

    public String getPayout_amount_usd() {
        return payout_amount_usd;
    }

    public void setPayout_amount_usd(String payout_amount_usd) {
        this.payout_amount_usd = payout_amount_usd;
    }

    /**
     * Leaves every String null and every int 0, so callers can fill the record through setters.
     */
    public TradingHistory() {
    }

    /**
     * Fills the transaction-style fields. pkgName, the balance fields and the rest not listed stay
     * null, and the ints stay 0.
     */
    public TradingHistory(String id, String transId, String dateOfJoin, String tradeIn, String cryptoLogo, String cryptoTradeValue, String cryptoType, String status, String withDraw, String transHash, String transHashLink, String withDrawCrypto) {
        this.id = id;
        this.transId = transId;
        this.dateOfJoin = dateOfJoin;
        this.tradeIn = tradeIn;
        this.cryptoLogo = cryptoLogo;
        this.cryptoTradeValue = cryptoTradeValue;
        this.cryptoType = cryptoType;
        this.status = status;
        this.withDraw = withDraw;
        this.transHash = transHash;
        this.transHashLink = transHashLink;
        this.withDrawCrypto = withDrawCrypto;
    }

    /**
     * Fills the package and balance fields. transId, status, the hash fields and the others not
     * listed stay null.
     */
    public TradingHistory(String id, String pkgName, String convertPkgToCrypto, String cryptoLogo, String cryptoType, String cryptoBalance, String cryptoBalanceToUSD, String currentCurrencyValue) {
        this.id = id;
        this.pkgName = pkgName;
        this.convertPkgToCrypto = convertPkgToCrypto;
        this.cryptoLogo = cryptoLogo;
        this.cryptoType = cryptoType;
        this.cryptoBalance = cryptoBalance;
        this.cryptoBalanceToUSD = cryptoBalanceToUSD;
        this.currentCurrencyValue = currentCurrencyValue;
    }

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public String getDateOfJoin() {
        return dateOfJoin;
    }

    public void setDateOfJoin(String dateOfJoin) {
        this.dateOfJoin = dateOfJoin;
    }

    public String getTradeIn() {
        return tradeIn;
    }

    public void setTradeIn(String tradeIn) {
        this.tradeIn = tradeIn;
    }

    public String getCryptoLogo() {
        return cryptoLogo;
    }

    public void setCryptoLogo(String cryptoLogo) {
        this.cryptoLogo = cryptoLogo;
    }

    public String getCryptoTradeValue() {
        return cryptoTradeValue;
    }

    public void setCryptoTradeValue(String cryptoTradeValue) {
        this.cryptoTradeValue = cryptoTradeValue;
    }

    public String getCryptoType() {
        return cryptoType;
    }

    public void setCryptoType(String cryptoType) {
        this.cryptoType = cryptoType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getWithDraw() {
        return withDraw;
    }

    public void setWithDraw(String withDraw) {
        this.withDraw = withDraw;
    }

    public String getTransHash() {
        return transHash;
    }

    public void setTransHash(String transHash) {
        this.transHash = transHash;
    }

    public String getTransHashLink() {
        return transHashLink;
    }

    public void setTransHashLink(String transHashLink) {
        this.transHashLink = transHashLink;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getConvertPkgToCrypto() {
        return convertPkgToCrypto;
    }

    public void setConvertPkgToCrypto(String convertPkgToCrypto) {
        this.convertPkgToCrypto = convertPkgToCrypto;
    }

    public String getCryptoBalance() {
        return cryptoBalance;
    }

    public void setCryptoBalance(String cryptoBalance) {
        this.cryptoBalance = cryptoBalance;
    }

    public String getCryptoBalanceToUSD() {
        return cryptoBalanceToUSD;
    }

    public void setCryptoBalanceToUSD(String cryptoBalanceToUSD) {
        this.cryptoBalanceToUSD = cryptoBalanceToUSD;
    }

    public String getCurrentCurrencyValue() {
        return currentCurrencyValue;
    }

    public void setCurrentCurrencyValue(String currentCurrencyValue) {
        this.currentCurrencyValue = currentCurrencyValue;
    }

    public int getIsEnable() {
        return isEnable;
    }

    public void setIsEnable(int isEnable) {
        this.isEnable = isEnable;
    }

    public String getLocking_period_in_months() {
        return locking_period_in_months;
    }

    public void setLocking_period_in_months(String locking_period_in_months) {
        this.locking_period_in_months = locking_period_in_months;
    }

    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * Writes 37 values as a flat positional sequence, 34 strings and 3 ints, with no field names.
     * The Parcel constructor must read the same types in exactly this order. If a write is added
     * here without a matching read at the same position, every later value shifts into the wrong
     * field. The flags argument is not consulted.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(transId);
        parcel.writeString(dateOfJoin);
        parcel.writeString(tradeIn);
        parcel.writeString(cryptoLogo);
        parcel.writeString(cryptoTradeValue);
        parcel.writeString(cryptoType);
        parcel.writeString(status);
        parcel.writeString(withDraw);
        parcel.writeString(transHash);
        parcel.writeString(transHashLink);
        parcel.writeString(id);
        parcel.writeString(pkgName);
        parcel.writeString(convertPkgToCrypto);
        parcel.writeString(cryptoBalance);
        parcel.writeString(cryptoBalanceToUSD);
        parcel.writeString(currentCurrencyValue);
        // This int sits between string fields, so readInt must appear at the same position on the
        // read side.
        parcel.writeInt(isEnable);
        parcel.writeString(withDrawCrypto);
        parcel.writeString(confirmValue);
        parcel.writeString(blockedBal);
        parcel.writeInt(isReleased);
        parcel.writeString(description);
        parcel.writeString(resendText);
        parcel.writeString(transInitId);
        parcel.writeString(earnCyptoText);
        parcel.writeString(lockingPeriodDate);
        parcel.writeString(payout_amount_usd);
        parcel.writeString(image_path);
        parcel.writeString(logo);
        parcel.writeString(locking_period_in_months);
        // is_enable is written after all of the earlier strings, and the penalty and package
        // values follow it.
        parcel.writeInt(is_enable);

        // These six strings come last on both sides and must stay in this order on the read side
        // too.
        parcel.writeString(penalty_amount_crypto);
        parcel.writeString(withdrawn_crypto_trade_value);
        parcel.writeString(penalty_percent);
        parcel.writeString(monthly_earning_percentage);
        parcel.writeString(remaining_period);
        parcel.writeString(package_amount_usd);
    }

    /**
     * Android finds this public static CREATOR field to rebuild TradingHistory objects from a
     * Parcel. createFromParcel delegates to the Parcel constructor, and newArray returns an array
     * of the requested size with null elements.
     */
    public static final Parcelable.Creator<TradingHistory> CREATOR = new Parcelable.Creator<TradingHistory>() {
        public TradingHistory createFromParcel(Parcel pc) {
            return new TradingHistory(pc);
        }

        public TradingHistory[] newArray(int size) {
            return new TradingHistory[size];
        }
    };

    /**
     * Reads the 37 values back in the order writeToParcel wrote them. isSelected is not in the
     * parcel, so it keeps its default of false.
     */
    public TradingHistory(Parcel pc) {
        this.transId = pc.readString();
        this.dateOfJoin = pc.readString();
        this.tradeIn = pc.readString();
        this.cryptoLogo = pc.readString();
        this.cryptoTradeValue = pc.readString();
        this.cryptoType = pc.readString();
        this.status = pc.readString();
        this.withDraw = pc.readString();
        this.transHash = pc.readString();
        this.transHashLink = pc.readString();
        this.id = pc.readString();
        this.pkgName = pc.readString();
        this.convertPkgToCrypto = pc.readString();
        this.cryptoBalance = pc.readString();
        this.cryptoBalanceToUSD = pc.readString();
        this.currentCurrencyValue = pc.readString();
        this.isEnable = pc.readInt();
        this.withDrawCrypto = pc.readString();
        this.confirmValue = pc.readString();
        this.blockedBal = pc.readString();
        this.isReleased = pc.readInt();
        this.description = pc.readString();
        this.resendText = pc.readString();
        this.transInitId = pc.readString();
        this.earnCyptoText = pc.readString();
        this.lockingPeriodDate = pc.readString();
        this.payout_amount_usd = pc.readString();
        this.image_path = pc.readString();
        this.logo = pc.readString();
        this.locking_period_in_months = pc.readString();
        this.is_enable = pc.readInt();

        this.penalty_amount_crypto = pc.readString();
        this.withdrawn_crypto_trade_value = pc.readString();
        this.penalty_percent = pc.readString();
        this.monthly_earning_percentage = pc.readString();
        this.remaining_period = pc.readString();
        this.package_amount_usd = pc.readString();
    }

    /**
     * Returns 0 because no parceled field is a file descriptor, and marking one is all these flag
     * bits would do.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two records are equal when both ids are non-null and match after trimming, ignoring case, so
     * " ab " equals "AB". A null argument casts to null and falls through to super.equals, which
     * gives false. An object of another type throws ClassCastException on the cast; it is caught
     * and printed, and then the reference comparison gives false. When either id is null,
     * reference comparison decides as well.
     */
    @Override
    public boolean equals(Object obj) {
        TradingHistory photo = null;
        try{
            photo = (TradingHistory) obj;

            if (photo!=null && photo.getId() != null && id != null) {

                return id.trim().equalsIgnoreCase(photo.getId().trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.equals(obj);
    }

    /**
     * Builds the same base-31 polynomial as String.hashCode, but over the trimmed id with each
     * char folded through upper case and then lower case. This matches equalsIgnoreCase's
     * per-character rule, so records that are equal under equals get the same hash. For " ab " and
     * "AB", both fold to 'a','b': first h = 97, then 31*97+98 = 3105. Int overflow wraps silently.
     */
    @Override
    public int hashCode() {
        // With a null id, equals falls back to reference comparison, so the identity hash keeps
        // the two methods consistent.
        if (id == null) {
            return super.hashCode();
        }
        String key = id.trim();
        int h = 0;
        for (int k = 0; k < key.length(); k++) {
            // Folding upper case first also matches characters whose lowercase forms differ but
            // whose uppercase forms agree, just as equalsIgnoreCase does.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(key.charAt(k)));
        }
        return h;
    }

    public String getWithDrawCrypto() {
        return withDrawCrypto;
    }

    public void setWithDrawCrypto(String withDrawCrypto) {
        this.withDrawCrypto = withDrawCrypto;
    }

    public String getConfirmValue() {
        return confirmValue;
    }

    public void setConfirmValue(String confirmValue) {
        this.confirmValue = confirmValue;
    }

    public String getBlockedBal() {
        return blockedBal;
    }

    public void setBlockedBal(String blockedBal) {
        this.blockedBal = blockedBal;
    }

    public int getIsReleased() {
        return isReleased;
    }

    public void setIsReleased(int isReleased) {
        this.isReleased = isReleased;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getResendText() {
        return resendText;
    }

    public void setResendText(String resendText) {
        this.resendText = resendText;
    }

    public String getTransInitId() {
        return transInitId;
    }

    public void setTransInitId(String transInitId) {
        this.transInitId = transInitId;
    }

    public String getWithdrawn_crypto_trade_value() {
        return withdrawn_crypto_trade_value;
    }

    public void setWithdrawn_crypto_trade_value(String withdrawn_crypto_trade_value) {
        this.withdrawn_crypto_trade_value = withdrawn_crypto_trade_value;
    }

    public String getPenalty_amount_crypto() {
        return penalty_amount_crypto;
    }

    public void setPenalty_amount_crypto(String penalty_amount_crypto) {
        this.penalty_amount_crypto = penalty_amount_crypto;
    }

    public String getPenalty_percent() {
        return penalty_percent;
    }

    public void setPenalty_percent(String penalty_percent) {
        this.penalty_percent = penalty_percent;
    }

    public String getMonthly_earning_percentage() {
        return monthly_earning_percentage;
    }

    public void setMonthly_earning_percentage(String monthly_earning_percentage) {
        this.monthly_earning_percentage = monthly_earning_percentage;
    }

    public String getRemaining_period() {
        return remaining_period;
    }

    public void setRemaining_period(String remaining_period) {
        this.remaining_period = remaining_period;
    }

    public String getPackage_amount_usd() {
        return package_amount_usd;
    }

    public void setPackage_amount_usd(String package_amount_usd) {
        this.package_amount_usd = package_amount_usd;
    }
}
