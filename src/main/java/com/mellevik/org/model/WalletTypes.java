/*
 * Holds one wallet or coin row: display strings for the coin, its balances and prices, wallet
 * address data, an int rowId and an int isFav. It also has four boolean flags, isHeader,
 * isFavHeader, isNoFav and isTextAnim, set only through their setters. The Parcel constructor and
 * writeToParcel copy fifteen values in one fixed order, thirteen strings and then two ints, and
 * must be kept in step. The four boolean flags are not parceled.
 */
package com.mellevik.org.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WalletTypes implements Parcelable {
    /**
     * Prices, balances and percentages are stored as text, and nothing in this class converts them
     * to numbers.
     */
    private String coinName, coinImagePath, coinImage, cryptoBalance, usdBalance, usd_price, price_change_percentage_24h, fiatSymbol, fiatCurrency;
    private String withdraw_fee;
    private String qr_code, wallet_address, wallet_id;
    /**
     * isFav is an int, not a boolean. Together with rowId it is parceled after all the strings.
     */
    private int rowId,isFav;

    /**
     * Leaves Strings null, ints 0 and the four flags false, so callers can fill the row through
     * setters.
     */
    public WalletTypes() {
    }

    /**
     * Reads the thirteen strings in the same order writeToParcel writes them, then rowId and isFav
     * as ints. On a rebuilt copy the four boolean flags stay false.
     */
    public WalletTypes(Parcel in) {
        coinName = in.readString();
        coinImagePath = in.readString();
        coinImage = in.readString();
        cryptoBalance = in.readString();
        usdBalance = in.readString();
        usd_price = in.readString();
        price_change_percentage_24h = in.readString();
        fiatSymbol = in.readString();
        fiatCurrency = in.readString();
        withdraw_fee = in.readString();
        qr_code = in.readString();
        wallet_address = in.readString();
        wallet_id = in.readString();
        rowId = in.readInt();
        isFav=in.readInt();
    }

    public String getCoinName() {
        return coinName;
    }

    public void setCoinName(String coinName) {
        this.coinName = coinName;
    }

    public String getCoinImagePath() {
        return coinImagePath;
    }

    public void setCoinImagePath(String coinImagePath) {
        this.coinImagePath = coinImagePath;
    }

    public String getCoinImage() {
        return coinImage;
    }

    public void setCoinImage(String coinImage) {
        this.coinImage = coinImage;
    }

    public String getCryptoBalance() {
        return cryptoBalance;
    }

    public void setCryptoBalance(String cryptoBalance) {
        this.cryptoBalance = cryptoBalance;
    }

    public String getUsdBalance() {
        return usdBalance;
    }

    public void setUsdBalance(String usdBalance) {
        this.usdBalance = usdBalance;
    }

    public String getUsd_price() {
        return usd_price;
    }

    public void setUsd_price(String usd_price) {
        this.usd_price = usd_price;
    }

    public String getPrice_change_percentage_24h() {
        return price_change_percentage_24h;
    }

    public void setPrice_change_percentage_24h(String price_change_percentage_24h) {
        this.price_change_percentage_24h = price_change_percentage_24h;
    }

    public String getFiatSymbol() {
        return fiatSymbol;
    }

    public void setFiatSymbol(String fiatSymbol) {
        this.fiatSymbol = fiatSymbol;
    }

    public String getFiatCurrency() {
        return fiatCurrency;
    }

    public void setFiatCurrency(String fiatCurrency) {
        this.fiatCurrency = fiatCurrency;
    }

    public String getWithdraw_fee() {
        return withdraw_fee;
    }

    public void setWithdraw_fee(String withdraw_fee) {
        this.withdraw_fee = withdraw_fee;
    }

    public String getQr_code() {
        return qr_code;
    }

    public void setQr_code(String qr_code) {
        this.qr_code = qr_code;
    }

    /**
     * Returns 0 because no parceled field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Values are matched by position only, so any field added here must be read at the same
     * position in the Parcel constructor. The flags argument is unused.
     */
    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeString(coinName);
        out.writeString(coinImagePath);
        out.writeString(coinImage);
        out.writeString(cryptoBalance);
        out.writeString(usdBalance);
        out.writeString(usd_price);
        out.writeString(price_change_percentage_24h);
        out.writeString(fiatSymbol);
        out.writeString(fiatCurrency);
        out.writeString(withdraw_fee);
        out.writeString(qr_code);
        out.writeString(wallet_address);
        out.writeString(wallet_id);
        out.writeInt(rowId);
        out.writeInt(isFav);
    }

    /**
     * Android looks up this public static CREATOR to rebuild WalletTypes from a Parcel through the
     * Parcel constructor. newArray returns an array with null elements.
     */
    public static final Parcelable.Creator<WalletTypes> CREATOR = new Parcelable.Creator<WalletTypes>() {
        public WalletTypes createFromParcel(Parcel pc) {
            return new WalletTypes(pc);
        }

        public WalletTypes[] newArray(int size) {
            return new WalletTypes[size];
        }
    };

    public String getWallet_address() {
        return wallet_address;
    }

    public void setWallet_address(String wallet_address) {
        this.wallet_address = wallet_address;
    }

    public String getWallet_id() {
        return wallet_id;
    }

    public void setWallet_id(String wallet_id) {
        this.wallet_id = wallet_id;
    }

    public int getRowId() {
        return rowId;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    /**
     * isHeader is declared here among the accessors instead of with the other fields. Like
     * isFavHeader, isNoFav and isTextAnim, it is never written to the parcel.
     */
    private boolean isHeader;

    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }

    private boolean isFavHeader;

    public boolean isFavHeader() {
        return isFavHeader;
    }

    public void setFavHeader(boolean favHeader) {
        isFavHeader = favHeader;
    }

    private boolean isNoFav;

    public boolean isNoFav() {
        return isNoFav;
    }

    public void setNoFav(boolean noFav) {
        isNoFav = noFav;
    }

    public int getIsFav() {
        return isFav;
    }

    public void setIsFav(int isFav) {
        this.isFav = isFav;
    }

    /**
     * isTextAnim is not parceled either, so a copy made through CREATOR has it false whatever the
     * source held.
     */
    private boolean isTextAnim;

    public boolean isTextAnim() {
        return isTextAnim;
    }

    public void setTextAnim(boolean textAnim) {
        isTextAnim = textAnim;
    }
}
