/*
 * Holds one record as twenty-two string fields, four int fields and a selection flag, and lets
 * Android pass it between components as a Parcelable. writeToParcel and the Parcel constructor are
 * a matched pair that must write and read the same fields in the same order, and CREATOR sends
 * unparcelling through that constructor. Equality and hashing rest on the int id alone, so sets
 * and maps treat two records with the same id as one, whatever their other fields hold.
 */
package com.mellevik.org.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Remittance implements Parcelable {

    private String transactionId;
    private String name;
    private String email;
    private String invoiceNumber;
    private String invoiceDate;
    private String invoiceDueDate;
    private String cryptoType;
    private String amount;
    private String transactionNote;
    private String currentCryptoValue;
    private String fiatCurrency;
    private String fiatCurrencyAmt;
    private String statusString;
    private String countryName;
    private String cryptoLogo;
    private String qrCode;
    private String transactionHash;
    private String requestedDate;
    private String headerDate;
    private String walletId;
    private String cryptoAddress;
    private String otherCryptoAddress;

    /**
     * Not set by either constructor, so it starts false; it travels through a Parcel as 1 or 0 but
     * plays no part in equals or hashCode.
     */
    private boolean isSelected;

    /**
     * Sole basis of equals and hashCode.
     */
    private int id;
    private int isErc20;
    private int statusCode;
    private int isRequester;

    /**
     * Sets every field except headerDate, cryptoAddress, otherCryptoAddress and isSelected, which
     * stay null or false until their setters run. walletId is the last parameter and comes after
     * the int parameters, so the argument order differs from the field order and must be matched
     * by position at each call.
     */
    public Remittance(int id, String transactionId, String name, String email, String invoiceNumber, String invoiceDate, String invoiceDueDate, String cryptoType, String amount, String transactionNote, String currentCryptoValue, String fiatCurrency, String fiatCurrencyAmt, String statusString, String countryName, String cryptoLogo, String qrCode, String transactionHash, String requestedDate, int isErc20, int statusCode, int isRequester, String walletId) {
        this.id = id;
        this.transactionId = transactionId;
        this.name = name;
        this.email = email;
        this.invoiceNumber = invoiceNumber;
        this.invoiceDate = invoiceDate;
        this.invoiceDueDate = invoiceDueDate;
        this.cryptoType = cryptoType;
        this.amount = amount;
        this.transactionNote = transactionNote;
        this.currentCryptoValue = currentCryptoValue;
        this.fiatCurrency = fiatCurrency;
        this.fiatCurrencyAmt = fiatCurrencyAmt;
        this.statusString = statusString;
        this.countryName = countryName;
        this.cryptoLogo = cryptoLogo;
        this.qrCode = qrCode;
        this.transactionHash = transactionHash;
        this.requestedDate = requestedDate;
        this.isErc20 = isErc20;
        this.statusCode = statusCode;
        this.isRequester = isRequester;
        this.walletId = walletId;
    }

    /**
     * Leaves every string null, every int 0 and isSelected false, so all values must come from the
     * setters.
     */
    public Remittance() {


    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public String getInvoiceDate() {
        return invoiceDate;
    }

    public void setInvoiceDate(String invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public String getInvoiceDueDate() {
        return invoiceDueDate;
    }

    public void setInvoiceDueDate(String invoiceDueDate) {
        this.invoiceDueDate = invoiceDueDate;
    }

    public String getCryptoType() {
        return cryptoType;
    }

    public void setCryptoType(String cryptoType) {
        this.cryptoType = cryptoType;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTransactionNote() {
        return transactionNote;
    }

    public void setTransactionNote(String transactionNote) {
        this.transactionNote = transactionNote;
    }

    public String getCurrentCryptoValue() {
        return currentCryptoValue;
    }

    public void setCurrentCryptoValue(String currentCryptoValue) {
        this.currentCryptoValue = currentCryptoValue;
    }

    public String getFiatCurrency() {
        return fiatCurrency;
    }

    public void setFiatCurrency(String fiatCurrency) {
        this.fiatCurrency = fiatCurrency;
    }

    public String getFiatCurrencyAmt() {
        return fiatCurrencyAmt;
    }

    public void setFiatCurrencyAmt(String fiatCurrencyAmt) {
        this.fiatCurrencyAmt = fiatCurrencyAmt;
    }

    public String getStatusString() {
        return statusString;
    }

    public void setStatusString(String statusString) {
        this.statusString = statusString;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCryptoLogo() {
        return cryptoLogo;
    }

    public void setCryptoLogo(String cryptoLogo) {
        this.cryptoLogo = cryptoLogo;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getTransactionHash() {
        return transactionHash;
    }

    public void setTransactionHash(String transactionHash) {
        this.transactionHash = transactionHash;
    }

    public String getRequestedDate() {
        return requestedDate;
    }

    public void setRequestedDate(String requestedDate) {
        this.requestedDate = requestedDate;
    }

    public String getHeaderDate() {
        return headerDate;
    }

    public void setHeaderDate(String headerDate) {
        this.headerDate = headerDate;
    }

    public int getId() {
        return id;
    }

    /**
     * Changing the id changes the hash code, so a record held in a HashSet or used as a HashMap
     * key will no longer be found under its old id.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getIsErc20() {
        return isErc20;
    }

    public void setIsErc20(int isErc20) {
        this.isErc20 = isErc20;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getIsRequester() {
        return isRequester;
    }

    public void setIsRequester(int isRequester) {
        this.isRequester = isRequester;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getWalletId() {
        return walletId;
    }

    public void setWalletId(String walletId) {
        this.walletId = walletId;
    }

    @Override
    public int describeContents() {
        // Zero signals that the parcelled data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {

        // The layout is 19 strings (transactionId through headerDate), then 5 ints (id, isErc20,
        // statusCode, isRequester, isSelected), then 3 strings (walletId, cryptoAddress,
        // otherCryptoAddress). If a write throws, the trace is printed and the later fields are
        // not written, and the caller gets no signal.
        try {
            dest.writeString(transactionId);
            dest.writeString(name);
            dest.writeString(email);
            dest.writeString(invoiceNumber);
            dest.writeString(invoiceDate);
            dest.writeString(invoiceDueDate);
            dest.writeString(cryptoType);
            dest.writeString(amount);
            dest.writeString(transactionNote);
            dest.writeString(currentCryptoValue);
            dest.writeString(fiatCurrency);
            dest.writeString(fiatCurrencyAmt);
            dest.writeString(statusString);
            dest.writeString(countryName);
            dest.writeString(cryptoLogo);
            dest.writeString(qrCode);
            dest.writeString(transactionHash);
            dest.writeString(requestedDate);
            dest.writeString(headerDate);
            dest.writeInt(id);
            dest.writeInt(isErc20);
            dest.writeInt(statusCode);
            dest.writeInt(isRequester);
            // Parcel is written here as an int rather than a boolean, and the reader turns it back
            // with a comparison against 1.
            dest.writeInt(isSelected ? 1 : 0);
            dest.writeString(walletId);
            dest.writeString(cryptoAddress);
            dest.writeString(otherCryptoAddress);
        } catch (Exception me) {
            me.printStackTrace();

        }

    }

    /**
     * Reads in exactly the order writeToParcel writes, so adding, removing or reordering a field
     * on one side shifts every later value into the wrong field. If a read throws, fields read so
     * far keep their values and the rest stay null, 0 or false.
     */
    public Remittance(Parcel parcel) {


        try {
            transactionId = parcel.readString();
            name = parcel.readString();
            email = parcel.readString();
            invoiceNumber = parcel.readString();
            invoiceDate = parcel.readString();
            invoiceDueDate = parcel.readString();
            cryptoType = parcel.readString();
            amount = parcel.readString();
            transactionNote = parcel.readString();
            currentCryptoValue = parcel.readString();
            fiatCurrency = parcel.readString();
            fiatCurrencyAmt = parcel.readString();
            statusString = parcel.readString();
            countryName = parcel.readString();
            cryptoLogo = parcel.readString();
            qrCode = parcel.readString();
            transactionHash = parcel.readString();
            requestedDate = parcel.readString();
            headerDate = parcel.readString();
            id = parcel.readInt();
            isErc20 = parcel.readInt();
            statusCode = parcel.readInt();
            isRequester = parcel.readInt();
            // Any stored int other than 1 yields false.
            isSelected = parcel.readInt() == 1;
            walletId = parcel.readString();
            cryptoAddress = parcel.readString();
            otherCryptoAddress = parcel.readString();
        } catch (Exception me) {
            me.printStackTrace();

        }

    }

    /**
     * Android looks up this static field by name to rebuild instances, and createFromParcel hands
     * the Parcel to the Parcel constructor.
     */
    public static final Creator<Remittance> CREATOR = new Creator<Remittance>() {
        @Override
        public Remittance createFromParcel(Parcel parcel) {
            return new Remittance(parcel);
        }

        @Override
        public Remittance[] newArray(int i) {
            // Returns an array of i null entries for the framework to fill.
            return new Remittance[i];
        }
    };

    @Override
    public boolean equals(Object obj) {
        try {
            // An argument of another type makes this cast throw ClassCastException, which is
            // caught and printed, and control falls to the identity comparison below.
            Remittance rm = (Remittance) obj;
            // A null argument casts to null without error, skips this branch and reaches
            // super.equals(null), which returns false.
            if (rm != null) {
                return id == rm.getId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for null or non-Remittance arguments; it compares by object identity.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Consistent with equals, since equal ids give equal hashes; a record with id 42 hashes to
        // 42 whatever its strings hold.
        return id;
    }

    public String getCryptoAddress() {
        return cryptoAddress;
    }

    public void setCryptoAddress(String cryptoAddress) {
        this.cryptoAddress = cryptoAddress;
    }

    public String getOtherCryptoAddress() {
        return otherCryptoAddress;
    }

    public void setOtherCryptoAddress(String otherCryptoAddress) {
        this.otherCryptoAddress = otherCryptoAddress;
    }
}
