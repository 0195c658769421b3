/*
 * Holds one notification record as plain mutable fields and passes it between Android components
 * as a Parcelable. writeToParcel writes every field in a fixed sequence, and the Parcel
 * constructor reads them back in that same sequence. CREATOR calls that constructor when the
 * platform unparcels an object or needs a typed array. Equality and hashing read only the
 * isNewMesg flag, so any two instances with the same flag compare equal and hash alike.
 */
package com.mellevik.org.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * No setter or constructor checks its input, so any field may hold null, 0 or false, and each
 * getter returns exactly what was set or unparcelled.
 */
public class LoginNotif implements Parcelable {

    private String mesgType;
    private String device;
    private String location;
    private String ipAddress;
    private String dateTime;
    private String clientLogo;
    private String clientTitle;
    private String careNo;

    private long id;
    /**
     * Goes into the parcel as int 1 or 0; on reading, only 1 gives true.
     */
    private boolean isRead;
    private long timeMillis;
    private int unreadCount;
    private String mesg;
    private String username;
    private String userRole;
    private String dateRow;
    private int mediaType;
    private String acUserId;
    /**
     * This is the only field that equals and hashCode read. Flipping it with setNewMesg while the
     * object sits in a HashSet or serves as a HashMap key leaves it filed under its old hash.
     */
    private boolean isNewMesg;
    private String creditDebitAmt;
    private String address;
    private String value;
    private String email;

    private String transaction_fee;
    private String cryptoLogo;
    private String total_transfer_amount;
    /**
     * isRedeem and isERC20 are ints rather than booleans and are parcelled with writeInt and
     * readInt, so any int value, not just 0 or 1, passes through unchanged.
     */
    private int isRedeem;
    private String transType;
    private int isERC20;
    private String rewardsId;
    private String currencySymbol;
    private String currentCurrencyValue;
    private String fromFaitCurrency;

    /**
     * Leaves every String null, every number 0 and both flags false; callers fill fields through
     * setters.
     */
    public LoginNotif() {
    }

    /**
     * Sets only the fifteen listed fields. unreadCount, isNewMesg, userRole, dateRow and every
     * field declared from creditDebitAmt onward keep their defaults (null, 0 or false). As a
     * result, isNewMesg is false for every object built here until setNewMesg is called.
     */
    public LoginNotif(String mesgType, String device, String location, String ipAddress, String dateTime, String clientLogo, String clientTitle, String careNo, long id, boolean isRead, long timeMillis, String mesg, String username, int mediaType, String acUserId) {
        this.mesgType = mesgType;
        this.device = device;
        this.location = location;
        this.ipAddress = ipAddress;
        this.dateTime = dateTime;
        this.clientLogo = clientLogo;
        this.clientTitle = clientTitle;
        this.careNo = careNo;
        this.id = id;
        this.isRead = isRead;
        this.timeMillis = timeMillis;
        this.mesg = mesg;
        this.username = username;
        this.mediaType = mediaType;
        this.acUserId = acUserId;
    }

    public String getMesgType() {
        return mesgType;
    }

    public void setMesgType(String mesgType) {
        this.mesgType = mesgType;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getClientLogo() {
        return clientLogo;
    }

    public void setClientLogo(String clientLogo) {
        this.clientLogo = clientLogo;
    }

    public String getClientTitle() {
        return clientTitle;
    }

    public void setClientTitle(String clientTitle) {
        this.clientTitle = clientTitle;
    }

    public String getCareNo() {
        return careNo;
    }

    public void setCareNo(String careNo) {
        this.careNo = careNo;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public boolean isNewMesg() {
        return isNewMesg;
    }

    public void setNewMesg(boolean newMesg) {
        isNewMesg = newMesg;
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getMesg() {
        return mesg;
    }

    public void setMesg(String mesg) {
        this.mesg = mesg;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserRole() {
        return userRole;
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }

    public String getDateRow() {
        return dateRow;
    }

    public void setDateRow(String dateRow) {
        this.dateRow = dateRow;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getAcUserId() {
        return acUserId;
    }

    public void setAcUserId(String acUserId) {
        this.acUserId = acUserId;
    }

    /**
     * Returning 0 tells the platform that the parcel carries no file descriptors or other special
     * objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument i is not read. A Parcel stores values without names, so this sequence is
     * the format: the Parcel constructor must read the same types in the same positions, and
     * inserting or moving one write shifts every later read. Null Strings are allowed, since
     * writeString and readString carry null through.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mesgType);
        parcel.writeString(device);
        parcel.writeString(location);
        parcel.writeString(ipAddress);
        parcel.writeString(dateTime);
        // careNo goes before clientLogo and clientTitle, out of declaration order; the Parcel
        // constructor reads it in the same slot, so both sides must keep this position.
        parcel.writeString(careNo);
        parcel.writeString(clientLogo);
        parcel.writeString(clientTitle);

        parcel.writeLong(id);
        // Booleans are sent as ints, 1 for true and 0 for false, because the reading side rebuilds
        // them with readInt() == 1.
        parcel.writeInt((isRead) ? 1 : 0);
        parcel.writeInt((isNewMesg) ? 1 : 0);
        parcel.writeLong(timeMillis);
        parcel.writeInt(unreadCount);
        parcel.writeString(mesg);
        parcel.writeString(username);
        parcel.writeString(userRole);
        parcel.writeString(dateRow);
        parcel.writeInt(mediaType);
        parcel.writeString(acUserId);
        parcel.writeString(creditDebitAmt);
        parcel.writeString(address);
        parcel.writeString(value);
        parcel.writeString(email);

        parcel.writeString(transaction_fee);
        parcel.writeString(cryptoLogo);
        parcel.writeString(total_transfer_amount);
        // transType and isERC20 are written right after isRedeem, so an object rebuilt from a
        // parcel holds what the sender held.
        parcel.writeInt(isRedeem);
        parcel.writeString(transType);
        parcel.writeInt(isERC20);
        parcel.writeString(rewardsId);
        parcel.writeString(currencySymbol);
        parcel.writeString(currentCurrencyValue);
        parcel.writeString(fromFaitCurrency);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. It must be given a parcel
     * positioned at the start of a LoginNotif written by that method; any other layout puts values
     * into the wrong fields.
     */
    public LoginNotif(Parcel parcel) {

        this.mesgType = parcel.readString();
        this.device = parcel.readString();
        this.location = parcel.readString();
        this.ipAddress = parcel.readString();
        this.dateTime = parcel.readString();
        this.careNo = parcel.readString();
        this.clientLogo = parcel.readString();
        this.clientTitle = parcel.readString();

        this.id = parcel.readLong();
        this.isRead = parcel.readInt() == 1;
        this.isNewMesg = parcel.readInt() == 1;
        this.timeMillis = parcel.readLong();
        this.unreadCount = parcel.readInt();
        this.mesg = parcel.readString();
        this.username = parcel.readString();
        this.userRole = parcel.readString();
        this.dateRow = parcel.readString();
        this.mediaType = parcel.readInt();
        this.acUserId = parcel.readString();
        this.creditDebitAmt = parcel.readString();
        this.address = parcel.readString();
        this.value = parcel.readString();
        this.email = parcel.readString();

        this.transaction_fee = parcel.readString();
        this.cryptoLogo = parcel.readString();
        this.total_transfer_amount = parcel.readString();
        this.isRedeem = parcel.readInt();
        this.transType = parcel.readString();
        this.isERC20 = parcel.readInt();
        this.rewardsId = parcel.readString();
        this.currencySymbol = parcel.readString();
        this.currentCurrencyValue = parcel.readString();
        this.fromFaitCurrency = parcel.readString();
    }

    /**
     * The platform looks up this public static field by the name CREATOR to rebuild objects.
     * createFromParcel delegates to the Parcel constructor, and newArray returns an array of i
     * null slots for the caller to fill.
     */
    public static final Parcelable.Creator<LoginNotif> CREATOR = new Parcelable.Creator<LoginNotif>() {

        @Override
        public LoginNotif createFromParcel(Parcel parcel) {
            return new LoginNotif(parcel);
        }

        @Override
        public LoginNotif[] newArray(int i) {
            return new LoginNotif[i];
        }
    };

    /**
     * For an object of another class, the failed cast is caught and printed, and the method falls
     * back to reference identity. A null argument casts to null and also gets identity, which
     * yields false. For any other LoginNotif, only the isNewMesg flags are compared. Two instances
     * with different ids and text but both flags false are therefore equal, so list lookups such
     * as indexOf or contains match the first item with the same flag.
     */
    @Override
    public boolean equals(Object obj) {
        try {
            LoginNotif loginNotif = (LoginNotif) obj;
            if (loginNotif != null) {
                return (this.isNewMesg == loginNotif.isNewMesg());
            }else {
                return super.equals(obj);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return super.equals(obj);
    }

    /**
     * Matches equals: notifications with the same isNewMesg flag hash alike.
     */
    @Override
    public int hashCode() {
        return isNewMesg ? 1 : 0;
    }

    public String getCreditDebitAmt() {
        return creditDebitAmt;
    }

    public void setCreditDebitAmt(String creditDebitAmt) {
        this.creditDebitAmt = creditDebitAmt;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Amounts such as this fee and total_transfer_amount are kept as the Strings given, with no
     * parsing; any numeric conversion is left to the caller.
     */
    public String getTransaction_fee() {
        return transaction_fee;
    }

    public void setTransaction_fee(String transaction_fee) {
        this.transaction_fee = transaction_fee;
    }

    public String getCryptoLogo() {
        return cryptoLogo;
    }

    public void setCryptoLogo(String cryptoLogo) {
        this.cryptoLogo = cryptoLogo;
    }

    public String getTotal_transfer_amount() {
        return total_transfer_amount;
    }

    public void setTotal_transfer_amount(String total_transfer_amount) {
        this.total_transfer_amount = total_transfer_amount;
    }

    public int getIsRedeem() {
        return isRedeem;
    }

    public void setIsRedeem(int isRedeem) {
        this.isRedeem = isRedeem;
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public int getIsERC20() {
        return isERC20;
    }

    public void setIsERC20(int isERC20) {
        this.isERC20 = isERC20;
    }

    public String getRewardsId() {
        return rewardsId;
    }

    public void setRewardsId(String rewardsId) {
        this.rewardsId = rewardsId;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public String getCurrentCurrencyValue() {
        return currentCurrencyValue;
    }

    public void setCurrentCurrencyValue(String currentCurrencyValue) {
        this.currentCurrencyValue = currentCurrencyValue;
    }

    /**
     * This is the last value in the parcel layout. A field appended after it in writeToParcel must
     * also be read after it at the end of the Parcel constructor.
     */
    public String getFromFaitCurrency() {
        return fromFaitCurrency;
    }

    public void setFromFaitCurrency(String fromFaitCurrency) {
        this.fromFaitCurrency = fromFaitCurrency;
    }
}
