/*
 * Plain data holder for one coin in a wallet list: its identity, names, images, deposit and
 * withdraw states, price figures and per-user flags. Every field is private and read or written
 * only through its own getter and setter, with no checks or conversion, so each value is stored
 * exactly as given and unset fields stay null or 0.
 */
package com.mellevik.org.model;

public class AllWallets {
    /**
     * id is text here, unlike the long id of AddresBook, so compare it with equals rather than ==.
     */
    private String id;
    /**
     * status and withdraw are ints, while coin_withdraw_status and coin_deposit_status below are
     * Strings; code reading them must use the matching type.
     */
    private int status,withdraw;
    private String coin_name;
    private String coin_symbol;
    private String coin_description;

    private String coin_image;
    private String coin_image_path;
    /**
     * Kept as a String; nothing here parses it, so a caller doing arithmetic must parse it and
     * handle text that is not a number.
     */
    private String price_change_percentage_24h;
    /**
     * Flags held as int rather than boolean; callers test their numeric value, and 0 is the value
     * before any setter runs.
     */
    private int isSelected,isDefault,isFav;
    private String coin_withdraw_status,coin_deposit_status;
    /**
     * Prices and currency fields are Strings as well, so formatting and parsing stay with the
     * caller.
     */
    private String usd_price,fiat_symbol,fiat_currency,linechart_24h_link;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getWithdraw() {
        return withdraw;
    }

    public void setWithdraw(int withdraw) {
        this.withdraw = withdraw;
    }

    public String getCoin_name() {
        return coin_name;
    }

    public void setCoin_name(String coin_name) {
        this.coin_name = coin_name;
    }

    public String getCoin_symbol() {
        return coin_symbol;
    }

    public void setCoin_symbol(String coin_symbol) {
        this.coin_symbol = coin_symbol;
    }

    public String getCoin_description() {
        return coin_description;
    }

    public void setCoin_description(String coin_description) {
        this.coin_description = coin_description;
    }

    public String getCoin_image() {
        return coin_image;
    }

    public void setCoin_image(String coin_image) {
        this.coin_image = coin_image;
    }
    /**
     * Its getter sits near the end of the class; both use price_change_percentage_24h.
     */
    public void setPrice_change_percentage_24h(String price_change_percentage_24h) {
        this.price_change_percentage_24h = price_change_percentage_24h;
    }

    public int getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(int isSelected) {
        this.isSelected = isSelected;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public String getCoin_image_path() {
        return coin_image_path;
    }

    public void setCoin_image_path(String coin_image_path) {
        this.coin_image_path = coin_image_path;
    }

    public String getUsd_price() {
        return usd_price;
    }

    public void setUsd_price(String usd_price) {
        this.usd_price = usd_price;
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

    public String getCoin_withdraw_status() {
        return coin_withdraw_status;
    }

    public void setCoin_withdraw_status(String coin_withdraw_status) {
        this.coin_withdraw_status = coin_withdraw_status;
    }

    public String getCoin_deposit_status() {
        return coin_deposit_status;
    }

    public void setCoin_deposit_status(String coin_deposit_status) {
        this.coin_deposit_status = coin_deposit_status;
    }

    public String getLinechart_24h_link() {
        return linechart_24h_link;
    }

    public void setLinechart_24h_link(String linechart_24h_link) {
        this.linechart_24h_link = linechart_24h_link;
    }

    public String getPrice_change_percentage_24h() {
        return price_change_percentage_24h;
    }

    public int getIsFav() {
        return isFav;
    }

    public void setIsFav(int isFav) {
        this.isFav = isFav;
    }
}
