/*
 * Holds one blocked-token record as text fields plus a numeric id and an edited flag, and lets it
 * pass between Android components as a Parcelable. writeToParcel and the Parcel constructor must
 * write and read the fields in the same order, and CREATOR rebuilds instances through that
 * constructor. Equality and hashing depend on id alone.
 */
package com.mellevik.org.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BlockedTokens implements Parcelable {

    private String transNo;
    private String blockedTokenId;
    private String blockedTokens;
    private String tokenRate;
    private String transferedDate;
    private String fromBlockedDate;
    private String toBlockedDate;
    /**
     * Identity key for equals and hashCode. Neither the no-argument nor the seven-argument
     * constructor sets it, so it stays 0 until setId is called, and all records still at 0 compare
     * equal.
     */
    private long id;
    /**
     * The seven-argument constructor does not take this flag, so it starts as false there.
     */
    private boolean isEdited;

    public BlockedTokens() {
    }

    public BlockedTokens(String transNo, String blockedTokenId, String blockedTokens, String tokenRate, String transferedDate, String fromBlockedDate, String toBlockedDate) {
        this.transNo = transNo;
        this.blockedTokenId = blockedTokenId;
        this.blockedTokens = blockedTokens;
        this.tokenRate = tokenRate;
        this.transferedDate = transferedDate;
        this.fromBlockedDate = fromBlockedDate;
        this.toBlockedDate = toBlockedDate;
    }

    public String getTransNo() {
        return transNo;
    }

    public void setTransNo(String transNo) {
        this.transNo = transNo;
    }

    public String getBlockedTokenId() {
        return blockedTokenId;
    }

    public void setBlockedTokenId(String blockedTokenId) {
        this.blockedTokenId = blockedTokenId;
    }

    public String getBlockedTokens() {
        return blockedTokens;
    }

    public void setBlockedTokens(String blockedTokens) {
        this.blockedTokens = blockedTokens;
    }

    public String getTokenRate() {
        return tokenRate;
    }

    public void setTokenRate(String tokenRate) {
        this.tokenRate = tokenRate;
    }

    public String getTransferedDate() {
        return transferedDate;
    }

    public void setTransferedDate(String transferedDate) {
        this.transferedDate = transferedDate;
    }

    public String getFromBlockedDate() {
        return fromBlockedDate;
    }

    public void setFromBlockedDate(String fromBlockedDate) {
        this.fromBlockedDate = fromBlockedDate;
    }

    public String getToBlockedDate() {
        return toBlockedDate;
    }

    public void setToBlockedDate(String toBlockedDate) {
        this.toBlockedDate = toBlockedDate;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isEdited() {
        return isEdited;
    }

    public void setEdited(boolean edited) {
        isEdited = edited;
    }

    /**
     * None of the fields is a file descriptor, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.transNo);
        parcel.writeString(this.blockedTokenId);
        parcel.writeString(this.blockedTokens);
        parcel.writeString(this.tokenRate);
        parcel.writeString(this.transferedDate);
        parcel.writeString(this.fromBlockedDate);
        parcel.writeString(this.toBlockedDate);
        parcel.writeLong(this.id);
        parcel.writeInt(this.isEdited ? 1 : 0);
    }

    public BlockedTokens(Parcel in) {
        this.transNo = in.readString();
        this.blockedTokenId = in.readString();
        this.blockedTokens = in.readString();
        this.tokenRate = in.readString();
        this.transferedDate = in.readString();
        this.fromBlockedDate = in.readString();
        this.toBlockedDate = in.readString();
        this.id = in.readLong();
        // Any value other than 1 reads back as false.
        this.isEdited = in.readInt() == 1;        
    }

    public static final Creator<BlockedTokens> CREATOR
            = new Creator<BlockedTokens>() {
        public BlockedTokens createFromParcel(Parcel in) {
            return new BlockedTokens(in);
        }

        public BlockedTokens[] newArray(int size) {
            return new BlockedTokens[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        BlockedTokens blockedTokens = (BlockedTokens) obj;
        if (blockedTokens != null) {
            return (this.id == blockedTokens.getId());
        } else {
            return super.equals(obj);
        }
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
