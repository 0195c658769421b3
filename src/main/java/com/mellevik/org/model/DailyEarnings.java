/*
 * A plain mutable bean with no logic: each setter stores its value and the matching getter returns
 * it unchanged. Every field is a string except subList and isSelected, so amounts and dates stay
 * as received and callers must parse them before doing any arithmetic or date handling. A row can
 * hold a list of rows of its own type, which gives a two-level tree that the screens walk.
 * isSelected is UI state that screens toggle and is never sent back to the server.
 */
package com.mellevik.org.model;

import java.util.List;

/**
 * One row of an earnings history (daily, monthly, EVR plus or earn-crypto), filled field by field
 * from the server JSON. The (monthName, monthNumber) constructor makes the entries of the month
 * picker instead, e.g. ("March", "03"). A row may carry a breakdown in subList, whose entries use
 * the btcAmount / usdAmount / earningFrom / referral fields.
 */
public class DailyEarnings {

    private String id;
    private String transaction_id;
    /**
     * Like the USD amount below, this is kept as the text received; nothing here parses or rounds
     * it.
     */
    private String dailyEarningAmt;
    private String dailyEarningUsdAmt;
    /**
     * Kept as the raw string; no date parsing or formatting happens in this class.
     */
    private String created_date;
    /**
     * Together with the two trading balances, this is a summary value stored on a row as
     * delivered; it is not computed from subList.
     */
    private String totalDailyEarnings;
    private String myTradingBalance;
    private String totalTradingBalance;
    private String remarks;
    private String icon;
    private String referred_to_name;

    // breakdown entry fields
    private String btcAmount;
    private String usdAmount;
    private String earningFrom;
    private String earn_crypto_referral;
    private String earnCryptoOnetimeRefBonus;

    // month picker fields
    private String monthName;
    private String monthNumber;

    /**
     * Null until setSubList is called; the adapters check for null or empty.
     */
    private List<DailyEarnings> subList;
    /**
     * Starts false, so a new row is unselected until setSelected(true) is called.
     */
    private boolean isSelected;

    /**
     * Every string and subList start as null and isSelected starts false; the fields are then
     * filled one by one.
     */
    public DailyEarnings() {
    }

    /**
     * Leaves every other field null. monthName and monthNumber have no setters, so this
     * constructor is the only way to give them values.
     */
    public DailyEarnings(String monthName, String monthNumber) {
        this.monthName = monthName;
        this.monthNumber = monthNumber;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTransaction_id() {
        return transaction_id;
    }

    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }

    public String getDailyEarningAmt() {
        return dailyEarningAmt;
    }

    public void setDailyEarningAmt(String dailyEarningAmt) {
        this.dailyEarningAmt = dailyEarningAmt;
    }

    public String getDailyEarningUsdAmt() {
        return dailyEarningUsdAmt;
    }

    public void setDailyEarningUsdAmt(String dailyEarningUsdAmt) {
        this.dailyEarningUsdAmt = dailyEarningUsdAmt;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public String getTotalDailyEarnings() {
        return totalDailyEarnings;
    }

    public void setTotalDailyEarnings(String totalDailyEarnings) {
        this.totalDailyEarnings = totalDailyEarnings;
    }

    public String getMyTradingBalance() {
        return myTradingBalance;
    }

    public void setMyTradingBalance(String myTradingBalance) {
        this.myTradingBalance = myTradingBalance;
    }

    public String getTotalTradingBalance() {
        return totalTradingBalance;
    }

    public void setTotalTradingBalance(String totalTradingBalance) {
        this.totalTradingBalance = totalTradingBalance;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getReferred_to_name() {
        return referred_to_name;
    }

    public void setReferred_to_name(String referred_to_name) {
        this.referred_to_name = referred_to_name;
    }

    public String getBtcAmount() {
        return btcAmount;
    }

    public void setBtcAmount(String btcAmount) {
        this.btcAmount = btcAmount;
    }

    public String getUsdAmount() {
        return usdAmount;
    }

    public void setUsdAmount(String usdAmount) {
        this.usdAmount = usdAmount;
    }

    public String getEarningFrom() {
        return earningFrom;
    }

    public void setEarningFrom(String earningFrom) {
        this.earningFrom = earningFrom;
    }

    public String getEarn_crypto_referral() {
        return earn_crypto_referral;
    }

    public void setEarn_crypto_referral(String earn_crypto_referral) {
        this.earn_crypto_referral = earn_crypto_referral;
    }

    public String getEarnCryptoOnetimeRefBonus() {
        return earnCryptoOnetimeRefBonus;
    }

    public void setEarnCryptoOnetimeRefBonus(String earnCryptoOnetimeRefBonus) {
        this.earnCryptoOnetimeRefBonus = earnCryptoOnetimeRefBonus;
    }

    public String getMonthName() {
        return monthName;
    }

    /**
     * Returned as a string, so a leading zero such as the one in "03" is kept, which an int would
     * drop.
     */
    public String getMonthNumber() {
        return monthNumber;
    }

    /**
     * Returns the stored list itself, not a copy, so any change a caller makes to it is visible
     * through this row.
     */
    public List<DailyEarnings> getSubList() {
        return subList;
    }

    /**
     * Keeps the caller's reference, so later changes to that list also show up here.
     */
    public void setSubList(List<DailyEarnings> subList) {
        this.subList = subList;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Only flips the flag; clearing other rows when one is selected is the caller's job.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
