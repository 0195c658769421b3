/*
 * Holds one transaction record as plain values with no logic: each getter and setter reads or
 * writes its field directly, and nothing validates or converts input. Amounts, fees, addresses and
 * timestamps are all kept as strings, so any parsing or formatting happens in the callers. Because
 * every field is a String or an int, the Serializable marker is enough for default Java
 * serialization to handle instances without custom code.
 */
package com.mellevik.org.views;

import java.io.Serializable;

public class Result implements Serializable {
    /**
     * Unset strings stay null because no constructor fills them, so callers must null-check before
     * use.
     */
    private String created_text,
            seen_at,
            hash_link,
            from_address,
            crypto_usd_value,
            transaction_note,
            receiver_name,
            net_amount,
            net_amount_fee_usd,
            transaction_hash
            ;
    private String pending_text,
            rejected_reason,
            fee

            ;
    private String completed_text,
            sender_name,
            to_address,
            amount_in_usd,
            confirm_at,
            updated_at,
            verification_status

            ;


    private String time;
    private String created_at;
    private String type;
    private String currency;
    private String payment_status;
    /**
     * An unset count reads as 0, which cannot be told apart from an explicit zero.
     */
    private int confirmations;
    private String id;
    private String amount;
    /**
     * Stored separately from created_at, time and the other timestamp strings; setting one never
     * changes another.
     */
    private String headerDate;
    private String destinationTag;
    /**
     * Also defaults to 0 when never set, and the class does not restrict which int values are
     * allowed.
     */
    private int trans_type;

    public String getConfirm_at() {
        return confirm_at;
    }

    public void setConfirm_at(String confirm_at) {
        this.confirm_at = confirm_at;
    }

    public String getSeen_at() {
        return seen_at;
    }

    public void setSeen_at(String seen_at) {
        this.seen_at = seen_at;
    }

    public String getAmount_in_usd() {
        return amount_in_usd;
    }

    public void setAmount_in_usd(String amount_in_usd) {
        this.amount_in_usd = amount_in_usd;
    }

    public String getHeaderDate() {
        return headerDate;
    }

    public void setHeaderDate(String headerDate) {
        this.headerDate = headerDate;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getSender_name() {
        return sender_name;
    }

    public void setSender_name(String sender_name) {
        this.sender_name = sender_name;
    }

    public String getReceiver_name() {
        return receiver_name;
    }

    public void setReceiver_name(String receiver_name) {
        this.receiver_name = receiver_name;
    }

    public String getCreated_text() {
        return created_text;
    }

    public void setCreated_text(String created_text) {
        this.created_text = created_text;
    }

    public String getPending_text() {
        return pending_text;
    }

    public void setPending_text(String pending_text) {
        this.pending_text = pending_text;
    }

    public String getCompleted_text() {
        return completed_text;
    }

    public void setCompleted_text(String completed_text) {
        this.completed_text = completed_text;
    }


    public String getTo_address() {
        return to_address;
    }

    public void setTo_address(String to_address) {
        this.to_address = to_address;
    }

    /**
     * Returns the same field as getDetails, so it reflects whichever of setTransaction_hash or
     * setDetails ran last.
     */
    public String getTransaction_hash() {
        return transaction_hash;
    }

    /**
     * Writes the field shared with setDetails, so a later setDetails call replaces this value.
     */
    public void setTransaction_hash(String transaction_hash) {
        this.transaction_hash = transaction_hash;
    }

    public void setTime(String time) {
        this.time = time;
    }


    public String getTime() {
        return time;
    }

    public void setCreated_at(String createdAt) {
        this.created_at = createdAt;
    }


    public String getCreated_at() {
        return created_at;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }


    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * Stored verbatim as text with no numeric format enforced; the currency is kept in its own
     * field.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAmount() {
        return amount;
    }


    /**
     * Free-form text: no set of allowed statuses is checked, and it is independent of
     * verification_status.
     */
    public void setPayment_status(String payment_status) {
        this.payment_status = payment_status;
    }

    public String getPayment_status() {
        return payment_status;
    }


    public void setVerification_status(String verification_status) {
        this.verification_status = verification_status;
    }

    public String getVerification_status() {
        return verification_status;
    }

    /**
     * Accepts any int, including negatives, without checks.
     */
    public void setConfirmations(int confirmations) {
        this.confirmations = confirmations;
    }

    public int getConfirmations() {
        return confirmations;
    }

    // Details are backed by the transaction hash
    public void setDetails(String transaction_hash) {
        // Overwrites transaction_hash, so for example setTransaction_hash("a") followed by
        // setDetails("b") leaves both getters returning "b".
        this.transaction_hash = transaction_hash;
    }

    /**
     * Reads the same value as getTransaction_hash, because there is no separate storage for
     * details.
     */
    public String getDetails() {
        return transaction_hash;
    }

    public void setHash_link(String hash_link) {
        this.hash_link = hash_link;
    }

    public String getHash_link() {
        return hash_link;
    }

    public String getFrom_address() {
        return from_address;
    }

    public void setFrom_address(String from_address) {
        this.from_address = from_address;
    }

    public String getCrypto_usd_value() {
        return crypto_usd_value;
    }

    public void setCrypto_usd_value(String crypto_usd_value) {
        this.crypto_usd_value = crypto_usd_value;
    }

    public String getTransaction_note() {
        return transaction_note;
    }

    public void setTransaction_note(String transaction_note) {
        this.transaction_note = transaction_note;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    /**
     * Not computed from amount and fee; it holds only what setNet_amount last stored, so it can
     * disagree with them.
     */
    public String getNet_amount() {
        return net_amount;
    }

    public void setNet_amount(String net_amount) {
        this.net_amount = net_amount;
    }

    public String getNet_amount_fee_usd() {
        return net_amount_fee_usd;
    }

    public void setNet_amount_fee_usd(String net_amount_fee_usd) {
        this.net_amount_fee_usd = net_amount_fee_usd;
    }

    public String getRejected_reason() {
        return rejected_reason;
    }

    public void setRejected_reason(String rejected_reason) {
        this.rejected_reason = rejected_reason;
    }

    /**
     * Null unless setDestinationTag was called; it is kept as text, so any leading zeros are
     * preserved.
     */
    public String getDestinationTag() {
        return destinationTag;
    }

    public void setDestinationTag(String destinationTag) {
        this.destinationTag = destinationTag;
    }

    /**
     * An int, unlike the String type field; the two are independent, and neither is derived from
     * the other.
     */
    public int getTrans_type() {
        return trans_type;
    }

    public void setTrans_type(int trans_type) {
        this.trans_type = trans_type;
    }
}
