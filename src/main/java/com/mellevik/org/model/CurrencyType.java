/*
 * Holds one coin or wallet entry as a mutable set of fields, mostly strings, that Android
 * components can pass to each other as a Parcelable. writeToParcel and the Parcel constructor are
 * a matched pair: they write and read the same fields in the same order, and CREATOR sends
 * framework unparceling into that constructor. Some fields are left out of the parcel and come
 * back at their defaults. equals treats two entries as the same when their walletId, or failing
 * that their type, match without regard to case, and hashCode returns a constant so hashed
 * collections stay consistent with that looser equality.
 */
package com.mellevik.org.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * All state is changed through setters, and equality depends on walletId and type, so an instance
 * held in a set or map keeps being found only because hashCode does not depend on any field.
 */
public class CurrencyType implements Parcelable {


    /**
     * Set by the eleven-argument constructor and the first value written to and read from a
     * parcel.
     */
    private String name;
    /**
     * Fallback key for equals: compared without regard to case, but only when either side has no
     * walletId.
     */
    private String type;
    /**
     * Amounts, rates and supplies are stored as text exactly as supplied; nothing in this class
     * parses or formats them, so callers do any numeric conversion.
     */
    private String balance;
    private String tokenRate;
    private String totalCoins;
    private String cLogo;
    private String colorCode;
    private String transFee;
    private String usdTokenRate;
    private String usdTotalCoins;
    private String walletAddress;
    private String qrCode;
    /**
     * Primary key for equals, compared without regard to case; it is left null by both non-parcel
     * constructors, so such instances compare by type until this is set.
     */
    private String walletId;
    private String change1hr;
    private String change24hr;
    private String change7d;
    private String walletColor;
    private String gainValue;
    private String lossValue;
    /**
     * Stored as an int and written to the parcel with writeInt, unlike the boolean flags further
     * down.
     */
    private int isFav;
    private int rank;
    private String rankValue;
    private String graph1hr;
    private String graph24hr;
    private String graph7d;
    private String graph30d;
    private String circulatingSupply;
    private String totalSupply;
    private String cryptoRate;
    private String volume24h;
    private String minValueForPay;
    private String myrValue;
    private String usdValue;
    private String maxSupply;
    private String marketCap7dLink;
    private String marketCap24hLink;
    private String marketCap_1hLink;
    private String volume24h7dLink;
    private String volume24h24hLink;
    private String volume24h1hLink;


    private String description;
    private String fiat_symbol;
    private String fiat_currency;
    private String linechart7dLink;
    private String linechart24hLink;
    private String linechart1hLink;
    private String btcDominance7dLink;
    private String btcDominance24hLink;
    private String btcDominance1hLink;

    /**
     * Numeric value kept apart from the gainValue and lossValue strings; unlike them it is not
     * written to the parcel.
     */
    private double gainLossValue;
    private String marketCap;
    /**
     * Written to the parcel, unlike the isHeader and isFavHeader booleans it sits near.
     */
    private int headerPos;

    /**
     * Written and read as a long; both sides must use the long form or every later field would be
     * misread.
     */
    private long id;
    /**
     * rowId, total, cryptoBal, fiatBal, marketValue and the three booleans below are never written
     * to the parcel, so a copy rebuilt from a Parcel has them at 0 or false.
     */
    private long rowId;
    private float total;
    private double cryptoBal;
    private double fiatBal;
    private double marketValue;
    private boolean isHeader;
    private boolean isFavHeader;
    private boolean isNoFav;

    /**
     * iconLoaded and isTextAnim are not written to the parcel; isChartAnim is, stored as the int 1
     * or 0.
     */
    private boolean iconLoaded;
    private boolean isChartAnim;
    private boolean isTextAnim;

    /**
     * Integer flags and statuses; all of them except loopPos are written to the parcel.
     */
    private int isWallet;
    private int isWidget;
    private int loopPos;
    private int isERC20;
    private int isDefault;
    private int isSelected;
    private int coinWithdrawStatus;
    private int coinDepositStatus;

    /**
     * Android looks up this static field by name when it rebuilds instances; createFromParcel
     * passes the parcel to the constructor that reads fields in writeToParcel order.
     */
    public static final Parcelable.Creator<CurrencyType> CREATOR = new Parcelable.Creator<CurrencyType>() {
        @Override
        public CurrencyType createFromParcel(Parcel in) {
            return new CurrencyType(in);
        }

        @Override
        public CurrencyType[] newArray(int size) {
            // Returns an array of nulls of the requested size, which the framework fills with
            // rebuilt entries.
            return new CurrencyType[size];
        }
    };

    /**
     * Leaves every string null, every number 0 and every boolean false; callers fill the entry
     * through setters.
     */
    public CurrencyType() {
    }

    /**
     * Sets only the eleven listed fields. walletId stays null, so two entries built here with
     * types "ETH" and "eth" are equal through the type fallback in equals.
     */
    public CurrencyType(String name, String type, String balance, String tokenRate, String totalCoins, String cLogo, String colorCode, String transFee, int isWallet, String usdTokenRate, String usdTotalCoins) {
        this.name = name;
        this.type = type;
        this.balance = balance;
        this.tokenRate = tokenRate;
        this.totalCoins = totalCoins;
        this.cLogo = cLogo;
        this.colorCode = colorCode;
        this.transFee = transFee;
        this.isWallet = isWallet;
        this.usdTokenRate = usdTokenRate;
        this.usdTotalCoins = usdTotalCoins;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTokenRate() {
        return tokenRate;
    }

    public void setTokenRate(String tokenRate) {
        this.tokenRate = tokenRate;
    }

    public String getTotalCoins() {
        return totalCoins;
    }

    public void setTotalCoins(String totalCoins) {
        this.totalCoins = totalCoins;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and numbers, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The first eleven values follow the parameter order of the eleven-argument constructor.
        parcel.writeString(name);
        parcel.writeString(type);
        parcel.writeString(balance);
        parcel.writeString(tokenRate);
        parcel.writeString(totalCoins);
        parcel.writeString(cLogo);
        parcel.writeString(colorCode);
        parcel.writeString(transFee);
        parcel.writeInt(isWallet);
        parcel.writeString(usdTokenRate);
        parcel.writeString(usdTotalCoins);
        parcel.writeString(walletAddress);
        parcel.writeString(qrCode);
        parcel.writeInt(isERC20);
        parcel.writeString(walletId);
        parcel.writeString(minValueForPay);
        parcel.writeString(myrValue);
        parcel.writeString(usdValue);
        parcel.writeInt(isDefault);


        parcel.writeString(change1hr);
        parcel.writeString(change24hr);
        parcel.writeString(change7d);
        parcel.writeString(walletColor);
        parcel.writeString(gainValue);
        parcel.writeString(lossValue);
        parcel.writeInt(isFav);
        parcel.writeInt(rank);
        parcel.writeString(rankValue);
        parcel.writeString(graph1hr);
        parcel.writeString(graph24hr);
        parcel.writeString(graph7d);
        // First of two places where marketCap, circulatingSupply and totalSupply are written; the
        // reader also consumes them twice at the matching positions.
        parcel.writeString(marketCap);
        parcel.writeString(circulatingSupply);
        parcel.writeString(totalSupply);
        parcel.writeLong(id);
        parcel.writeInt(isWidget);
        parcel.writeString(cryptoRate);
        parcel.writeString(volume24h);
        // The second copy of these three values; removing it here without removing the matching
        // reads would misalign everything from volume24h onward.
        parcel.writeString(marketCap);
        parcel.writeString(circulatingSupply);
        parcel.writeString(totalSupply);
        parcel.writeString(maxSupply);
        parcel.writeString(linechart7dLink);
        parcel.writeString(linechart24hLink);
        parcel.writeString(linechart1hLink);
        parcel.writeInt(headerPos);
        parcel.writeString(btcDominance7dLink);
        parcel.writeString(btcDominance24hLink);
        parcel.writeString(btcDominance1hLink);
        parcel.writeString(marketCap7dLink);
        parcel.writeString(marketCap24hLink);
        parcel.writeString(marketCap_1hLink);
        parcel.writeString(volume24h7dLink);
        parcel.writeString(volume24h24hLink);
        parcel.writeString(volume24h1hLink);
        parcel.writeInt(isSelected);
        parcel.writeString(graph30d);
        parcel.writeString(description);
        parcel.writeString(fiat_symbol);
        parcel.writeString(fiat_currency);
        parcel.writeInt(coinWithdrawStatus);
        parcel.writeInt(coinDepositStatus);
        // The boolean is stored as an int because it is written with writeInt; the reader turns 1
        // back into true and any other value into false.
        parcel.writeInt(isChartAnim ? 1 : 0);




    }

    /**
     * Reads values in exactly the order writeToParcel wrote them. Strings that were written as
     * null come back as null, and the fields that were never written keep their defaults.
     */
    public CurrencyType(Parcel parcel) {
        name = parcel.readString();
        type = parcel.readString();
        balance = parcel.readString();
        tokenRate = parcel.readString();
        totalCoins = parcel.readString();
        cLogo = parcel.readString();
        colorCode = parcel.readString();
        transFee = parcel.readString();
        isWallet = parcel.readInt();
        usdTokenRate = parcel.readString();
        usdTotalCoins = parcel.readString();
        walletAddress = parcel.readString();
        qrCode = parcel.readString();
        isERC20 = parcel.readInt();
        walletId = parcel.readString();
        minValueForPay = parcel.readString();
        myrValue = parcel.readString();
        usdValue = parcel.readString();
        isDefault = parcel.readInt();
        change1hr = parcel.readString();
        change24hr = parcel.readString();
        change7d = parcel.readString();
        walletColor = parcel.readString();
        gainValue = parcel.readString();
        lossValue = parcel.readString();
        isFav = parcel.readInt();
        rank = parcel.readInt();
        rankValue = parcel.readString();
        graph1hr = parcel.readString();
        graph24hr = parcel.readString();
        graph7d = parcel.readString();
        // First read of marketCap, circulatingSupply and totalSupply, matching their first write.
        marketCap = parcel.readString();
        circulatingSupply = parcel.readString();
        totalSupply = parcel.readString();
        id = parcel.readLong();
        isWidget = parcel.readInt();
        cryptoRate = parcel.readString();
        volume24h = parcel.readString();
        // Reads the second written copy of the same three values, replacing the first read with
        // the same content so that the read position stays aligned.
        marketCap = parcel.readString();
        circulatingSupply = parcel.readString();
        totalSupply = parcel.readString();
        maxSupply = parcel.readString();
        linechart7dLink = parcel.readString();
        linechart24hLink = parcel.readString();
        linechart1hLink = parcel.readString();
        headerPos = parcel.readInt();
        btcDominance7dLink = parcel.readString();
        btcDominance24hLink = parcel.readString();
        btcDominance1hLink = parcel.readString();
        marketCap7dLink = parcel.readString();
        marketCap24hLink = parcel.readString();
        marketCap_1hLink = parcel.readString();
        volume24h7dLink = parcel.readString();
        volume24h24hLink = parcel.readString();
        volume24h1hLink = parcel.readString();
        isSelected = parcel.readInt();
        graph30d = parcel.readString();
        description = parcel.readString();
        fiat_symbol = parcel.readString();
        fiat_currency = parcel.readString();
        coinWithdrawStatus = parcel.readInt();
        coinDepositStatus = parcel.readInt();
        // Last value in the parcel; anything added later must be appended after it on both sides.
        isChartAnim = parcel.readInt() == 1;



    }

    public String getcLogo() {
        return cLogo;
    }

    public void setcLogo(String cLogo) {
        this.cLogo = cLogo;
    }

    public int getIsWallet() {
        return isWallet;
    }

    public void setIsWallet(int isWallet) {
        this.isWallet = isWallet;
    }

    public float getTotal() {
        return total;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColorCode() {
        return colorCode;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public String getTransFee() {
        return transFee;
    }

    public void setTransFee(String transFee) {
        this.transFee = transFee;
    }

    public String getUsdTokenRate() {
        return usdTokenRate;
    }

    public void setUsdTokenRate(String usdTokenRate) {
        this.usdTokenRate = usdTokenRate;
    }

    public String getUsdTotalCoins() {
        return usdTotalCoins;
    }

    public void setUsdTotalCoins(String usdTotalCoins) {
        this.usdTotalCoins = usdTotalCoins;
    }

    public String getWalletAddress() {
        return walletAddress;
    }

    public void setWalletAddress(String walletAddress) {
        this.walletAddress = walletAddress;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public int getIsERC20() {
        return isERC20;
    }

    public void setIsERC20(int isERC20) {
        this.isERC20 = isERC20;
    }

    public String getWalletId() {
        return walletId;
    }

    /**
     * Changing walletId changes what this entry matches in equals, but because hashCode is
     * constant, hashed collections still find the entry after the change.
     */
    public void setWalletId(String walletId) {
        this.walletId = walletId;
    }

    @Override
    public boolean equals(Object object) {
        // The cast sits inside the try: a non-CurrencyType argument throws ClassCastException,
        // which is printed, and control falls through to the identity check below. A null argument
        // casts without error, skips both key checks and gives false.
        try {
            CurrencyType currencyType = (CurrencyType) object;
            if (currencyType != null) {
                // When both entries have a walletId, this alone decides the result: "w1" and "W1"
                // are equal even if their types differ, and different walletIds give false without
                // checking type.
                if (currencyType.getWalletId() != null && walletId != null) {
                    return walletId.equalsIgnoreCase(currencyType.getWalletId());
                } else if (currencyType.getType() != null && type != null) {
                    return type.equalsIgnoreCase(currencyType.getType());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Used when either side lacks both keys or the cast failed; Object.equals is true only for
        // the same instance.
        return super.equals(object);
    }

    /**
     * equals may match on walletId or, when a walletId is missing, on type, so equal entries can
     * share neither field. A single shared value is the only hash that stays consistent with it.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    public String getMinValueForPay() {
        return minValueForPay;
    }

    public void setMinValueForPay(String minValueForPay) {
        this.minValueForPay = minValueForPay;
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

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public double getCryptoBal() {
        return cryptoBal;
    }

    public void setCryptoBal(double cryptoBal) {
        this.cryptoBal = cryptoBal;
    }

    public double getFiatBal() {
        return fiatBal;
    }

    public void setFiatBal(double fiatBal) {
        this.fiatBal = fiatBal;
    }

    public double getMarketValue() {
        return marketValue;
    }

    public void setMarketValue(double marketValue) {
        this.marketValue = marketValue;
    }

    public String getChange1hr() {
        return change1hr;
    }

    public void setChange1hr(String change1hr) {
        this.change1hr = change1hr;
    }

    public String getChange24hr() {
        return change24hr;
    }

    public void setChange24hr(String change24hr) {
        this.change24hr = change24hr;
    }

    public String getChange7d() {
        return change7d;
    }

    public void setChange7d(String change7d) {
        this.change7d = change7d;
    }

    public String getWalletColor() {
        return walletColor;
    }

    public void setWalletColor(String walletColor) {
        this.walletColor = walletColor;
    }

    public String getGainValue() {
        return gainValue;
    }

    public void setGainValue(String gainValue) {
        this.gainValue = gainValue;
    }

    public String getLossValue() {
        return lossValue;
    }

    public void setLossValue(String lossValue) {
        this.lossValue = lossValue;
    }

    public int getIsFav() {
        return isFav;
    }

    public void setIsFav(int isFav) {
        this.isFav = isFav;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getRankValue() {
        return rankValue;
    }

    public void setRankValue(String rankValue) {
        this.rankValue = rankValue;
    }

    /**
     * Not written to the parcel, so it is 0 after unparceling even when gainValue and lossValue
     * came through.
     */
    public double getGainLossValue() {
        return gainLossValue;
    }

    public void setGainLossValue(double gainLossValue) {
        this.gainLossValue = gainLossValue;
    }

    public String getGraph1hr() {
        return graph1hr;
    }

    public void setGraph1hr(String graph1hr) {
        this.graph1hr = graph1hr;
    }

    public String getGraph24hr() {
        return graph24hr;
    }

    public void setGraph24hr(String graph24hr) {
        this.graph24hr = graph24hr;
    }

    public String getGraph7d() {
        return graph7d;
    }

    public void setGraph7d(String graph7d) {
        this.graph7d = graph7d;
    }

    public String getMarketCap() {
        return marketCap;
    }

    public void setMarketCap(String marketCap) {
        this.marketCap = marketCap;
    }

    public String getCirculatingSupply() {
        return circulatingSupply;
    }

    public void setCirculatingSupply(String circulatingSupply) {
        this.circulatingSupply = circulatingSupply;
    }

    public String getTotalSupply() {
        return totalSupply;
    }

    public void setTotalSupply(String totalSupply) {
        this.totalSupply = totalSupply;
    }

    /**
     * Written to the parcel, unlike rowId.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getIsWidget() {
        return isWidget;
    }

    public void setIsWidget(int isWidget) {
        this.isWidget = isWidget;
    }

    /**
     * The header and favourite-header flags are not written to the parcel, so entries rebuilt from
     * a Parcel always read false here.
     */
    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }

    public boolean isFavHeader() {
        return isFavHeader;
    }

    public void setFavHeader(boolean favHeader) {
        isFavHeader = favHeader;
    }

    /**
     * Not written to the parcel; a rebuilt copy returns 0.
     */
    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public boolean isNoFav() {
        return isNoFav;
    }

    public void setNoFav(boolean noFav) {
        isNoFav = noFav;
    }

    public boolean isIconLoaded() {
        return iconLoaded;
    }

    public void setIconLoaded(boolean iconLoaded) {
        this.iconLoaded = iconLoaded;
    }

    public String getCryptoRate() {
        return cryptoRate;
    }

    public void setCryptoRate(String cryptoRate) {
        this.cryptoRate = cryptoRate;
    }

    public String getVolume24h() {
        return volume24h;
    }

    public void setVolume24h(String volume24h) {
        this.volume24h = volume24h;
    }

    public String getMaxSupply() {
        return maxSupply;
    }

    public void setMaxSupply(String maxSupply) {
        this.maxSupply = maxSupply;
    }

    public String getLinechart7dLink() {
        return linechart7dLink;
    }

    public void setLinechart7dLink(String linechart7dLink) {
        this.linechart7dLink = linechart7dLink;
    }

    public String getLinechart24hLink() {
        return linechart24hLink;
    }

    public void setLinechart24hLink(String linechart24hLink) {
        this.linechart24hLink = linechart24hLink;
    }

    public String getLinechart1hLink() {
        return linechart1hLink;
    }

    public void setLinechart1hLink(String linechart1hLink) {
        this.linechart1hLink = linechart1hLink;
    }

    /**
     * Carried through the parcel as an int.
     */
    public int getHeaderPos() {
        return headerPos;
    }

    public void setHeaderPos(int headerPos) {
        this.headerPos = headerPos;
    }

    public String getBtcDominance7dLink() {
        return btcDominance7dLink;
    }

    public void setBtcDominance7dLink(String btcDominance7dLink) {
        this.btcDominance7dLink = btcDominance7dLink;
    }

    public String getBtcDominance24hLink() {
        return btcDominance24hLink;
    }

    public void setBtcDominance24hLink(String btcDominance24hLink) {
        this.btcDominance24hLink = btcDominance24hLink;
    }

    public String getBtcDominance1hLink() {
        return btcDominance1hLink;
    }

    public void setBtcDominance1hLink(String btcDominance1hLink) {
        this.btcDominance1hLink = btcDominance1hLink;
    }

    public String getMarketCap7dLink() {
        return marketCap7dLink;
    }

    public void setMarketCap7dLink(String marketCap7dLink) {
        this.marketCap7dLink = marketCap7dLink;
    }

    public String getMarketCap24hLink() {
        return marketCap24hLink;
    }

    public void setMarketCap24hLink(String marketCap24hLink) {
        this.marketCap24hLink = marketCap24hLink;
    }

    public String getMarketCap_1hLink() {
        return marketCap_1hLink;
    }

    public void setMarketCap_1hLink(String marketCap_1hLink) {
        this.marketCap_1hLink = marketCap_1hLink;
    }

    public String getVolume24h7dLink() {
        return volume24h7dLink;
    }

    public void setVolume24h7dLink(String volume24h7dLink) {
        this.volume24h7dLink = volume24h7dLink;
    }

    public String getVolume24h24hLink() {
        return volume24h24hLink;
    }

    public void setVolume24h24hLink(String volume24h24hLink) {
        this.volume24h24hLink = volume24h24hLink;
    }

    public String getVolume24h1hLink() {
        return volume24h1hLink;
    }

    public void setVolume24h1hLink(String volume24h1hLink) {
        this.volume24h1hLink = volume24h1hLink;
    }

    public int getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(int isSelected) {
        this.isSelected = isSelected;
    }

    public String getGraph30d() {
        return graph30d;
    }

    public void setGraph30d(String graph30d) {
        this.graph30d = graph30d;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Not written to the parcel, so a rebuilt copy returns 0.
     */
    public int getLoopPos() {
        return loopPos;
    }

    public void setLoopPos(int loopPos) {
        this.loopPos = loopPos;
    }

    /**
     * The only animation flag that is written to the parcel, stored as 1 or 0.
     */
    public boolean isChartAnim() {
        return isChartAnim;
    }

    public void setChartAnim(boolean chartAnim) {
        isChartAnim = chartAnim;
    }

    /**
     * Not written to the parcel; a rebuilt copy always returns false.
     */
    public boolean isTextAnim() {
        return isTextAnim;
    }

    public void setTextAnim(boolean textAnim) {
        isTextAnim = textAnim;
    }

    public String getFiat_symbol() {
        return fiat_symbol;
    }

    public void setFiat_symbol(String fiat_symbol) {
        this.fiat_symbol = fiat_symbol;
    }

    public String getFiat_currency() {
        return fiat_currency;
    }

    public void setFiat_currency(String fiat_currency) {
        this.fiat_currency = fiat_currency;
    }

    /**
     * Carried through the parcel as the second-to-last value, just before the chart-animation
     * flag.
     */
    public int getCoinWithdrawStatus() {
        return coinWithdrawStatus;
    }

    public void setCoinWithdrawStatus(int coinWithdrawStatus) {
        this.coinWithdrawStatus = coinWithdrawStatus;
    }

    /**
     * Read back right after coinWithdrawStatus, so the two must keep the same order on both sides.
     */
    public int getCoinDepositStatus() {
        return coinDepositStatus;
    }

    public void setCoinDepositStatus(int coinDepositStatus) {
        this.coinDepositStatus = coinDepositStatus;
    }
}
