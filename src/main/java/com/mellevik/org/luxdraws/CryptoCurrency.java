package com.mellevik.org.luxdraws;

import java.io.Serializable;

/**
 * One wallet the buyer can pay a lux draw with, filled by PaymentFragment from the server JSON
 * ("balance", "coin_symbol", "total_coins_amt_usd", "estimate_fee", "crypto_rate",
 * "currency_logo", "msg", "status"). Serializable, since it travels in Intents ("CryptoType").
 */
public class CryptoCurrency implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;
    private String currency_logo;
    private String msg;
    private Boolean status = false;
    // JSON numbers arrive as Double; they start at 0 so an unset value reads as zero.
    private Double balance = 0d;
    private Double total_coins_amt_usd = 0d;
    private Double estimate_fee = 0d;
    private Double crypto_rate = 0d;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCurrency_logo() {
        return currency_logo;
    }

    public void setCurrency_logo(String currency_logo) {
        this.currency_logo = currency_logo;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public Double getBalance() {
        return balance;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    public Double getTotal_coins_amt_usd() {
        return total_coins_amt_usd;
    }

    public void setTotal_coins_amt_usd(Double total_coins_amt_usd) {
        this.total_coins_amt_usd = total_coins_amt_usd;
    }

    public Double getEstimate_fee() {
        return estimate_fee;
    }

    public void setEstimate_fee(Double estimate_fee) {
        this.estimate_fee = estimate_fee;
    }

    public Double getCrypto_rate() {
        return crypto_rate;
    }

    public void setCrypto_rate(Double crypto_rate) {
        this.crypto_rate = crypto_rate;
    }
}
