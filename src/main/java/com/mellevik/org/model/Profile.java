/*
 * Holds 28 profile values: userStatus as an int and the other 27 as unparsed strings. An object is
 * filled either by the 27-argument constructor or by the setters, and it crosses screens through a
 * Parcel round trip. writeToParcel and the Parcel constructor work as a pair that must list the
 * same fields in the same order with the same types. lastBackup is the one field the big
 * constructor never sets, and userId is the one field without a setter, so each enters through a
 * different path.
 */
package com.mellevik.org.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The signed-in user's profile: one row of the Profile table (MellevikDbHelper getMasterProfile /
 * updateProfile), passed between screens as the "profile" extra. name is the display name (first
 * and last name joined); firstName is stored in the "name" column. Amounts stay strings as
 * received.
 */
public class Profile implements Parcelable {
    private String email;
    /**
     * The only non-string field. It travels as an int in the second Parcel slot, so the writer and
     * reader must keep writeInt and readInt in that same position.
     */
    private int userStatus;
    private String number;
    private String name;
    /**
     * tokens, price, tokenRate, memshipFee and totalBlockedTokens are stored as text; callers
     * parse them before comparing or computing.
     */
    private String tokens;
    private String currencySymbol;
    private String currency;
    private String price;
    private String tokenRate;
    private String profilePic;
    /**
     * Like regDate below, this is a raw string; no date parsing happens here.
     */
    private String dob;
    private String regDate;
    private String idType;
    private String idNumber;
    private String acNO;
    private String acName;
    private String bankName;
    private String brachName;
    private String swiftCode;
    private String qrCode;
    private String ethAddress;
    private String memshipFee;
    private String userPackage;
    private String firstName;
    private String lastName;
    private String totalBlockedTokens;
    /**
     * Has a getter but no setter, so it can only be set by the big constructor or read back from a
     * Parcel.
     */
    private String userId;
    /**
     * Not an argument of the big constructor, so it stays null until setLastBackup is called or a
     * Parcel supplies it.
     */
    private String lastBackup;

    /**
     * All strings start null and userStatus starts at 0. This is meant for filling the profile
     * through setters.
     */
    public Profile() {
    }

    /**
     * Argument order as the profile answers are read (userDetails, userDetailsWithoutLock,
     * mobileUserDetails): email, status, mobile number, display name, balances, picture, personal
     * and bank data, wallet QR and address, membership, first and last name, blocked tokens, user
     * id.
     */
    public Profile(String email, int userStatus, String number, String name, String tokens, String currencySymbol, String currency, String price, String tokenRate, String profilePic, String dob, String regDate, String idType, String idNumber, String acNO, String acName, String bankName, String brachName, String swiftCode, String qrCode, String ethAddress, String memshipFee, String userPackage, String firstName, String lastName, String totalBlockedTokens, String userId) {
        this.email = email;
        this.userStatus = userStatus;
        this.number = number;
        this.name = name;
        this.tokens = tokens;
        this.currencySymbol = currencySymbol;
        this.currency = currency;
        this.price = price;
        this.tokenRate = tokenRate;
        this.profilePic = profilePic;
        this.dob = dob;
        this.regDate = regDate;
        this.idType = idType;
        this.idNumber = idNumber;
        this.acNO = acNO;
        this.acName = acName;
        this.bankName = bankName;
        this.brachName = brachName;
        this.swiftCode = swiftCode;
        this.qrCode = qrCode;
        this.ethAddress = ethAddress;
        this.memshipFee = memshipFee;
        this.userPackage = userPackage;
        this.firstName = firstName;
        this.lastName = lastName;
        this.totalBlockedTokens = totalBlockedTokens;
        this.userId = userId;
    }

    /**
     * Reads the 28 values in exactly the order writeToParcel writes them. A single mismatch shifts
     * every later field and can make readInt consume string data.
     */
    protected Profile(Parcel in) {
        email = in.readString();
        // Must stay readInt to match writeInt in second place; a readString here would misread
        // every following field.
        userStatus = in.readInt();
        number = in.readString();
        name = in.readString();
        tokens = in.readString();
        currencySymbol = in.readString();
        currency = in.readString();
        price = in.readString();
        tokenRate = in.readString();
        profilePic = in.readString();
        dob = in.readString();
        regDate = in.readString();
        idType = in.readString();
        idNumber = in.readString();
        acNO = in.readString();
        acName = in.readString();
        bankName = in.readString();
        brachName = in.readString();
        swiftCode = in.readString();
        qrCode = in.readString();
        ethAddress = in.readString();
        memshipFee = in.readString();
        userPackage = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        totalBlockedTokens = in.readString();
        userId = in.readString();
        // The last value read, matching the last value written, so lastBackup survives the trip
        // even though the big constructor ignores it.
        lastBackup = in.readString();
    }

    /**
     * Android finds the factory through this public static field, and the field must be named
     * CREATOR.
     */
    public static final Creator<Profile> CREATOR = new Creator<Profile>() {
        @Override
        public Profile createFromParcel(Parcel in) {
            return new Profile(in);
        }

        @Override
        public Profile[] newArray(int size) {
            // Returns an array of nulls of the requested length.
            return new Profile[size];
        }
    };

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes each field once, in the same order the Parcel constructor reads them. Any new
        // field must be added at the same position on both sides.
        dest.writeString(email);
        // The one int in the stream; it must stay in second place.
        dest.writeInt(userStatus);
        dest.writeString(number);
        dest.writeString(name);
        dest.writeString(tokens);
        dest.writeString(currencySymbol);
        dest.writeString(currency);
        dest.writeString(price);
        dest.writeString(tokenRate);
        dest.writeString(profilePic);
        dest.writeString(dob);
        dest.writeString(regDate);
        dest.writeString(idType);
        dest.writeString(idNumber);
        dest.writeString(acNO);
        dest.writeString(acName);
        dest.writeString(bankName);
        dest.writeString(brachName);
        dest.writeString(swiftCode);
        dest.writeString(qrCode);
        dest.writeString(ethAddress);
        dest.writeString(memshipFee);
        dest.writeString(userPackage);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(totalBlockedTokens);
        dest.writeString(userId);
        // Written last, to match the final readString in the Parcel constructor.
        dest.writeString(lastBackup);
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTokens() {
        return tokens;
    }

    public void setTokens(String tokens) {
        this.tokens = tokens;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTokenRate() {
        return tokenRate;
    }

    public void setTokenRate(String tokenRate) {
        this.tokenRate = tokenRate;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getRegDate() {
        return regDate;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public String getIdType() {
        return idType;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getAcNO() {
        return acNO;
    }

    public void setAcNO(String acNO) {
        this.acNO = acNO;
    }

    public String getAcName() {
        return acName;
    }

    public void setAcName(String acName) {
        this.acName = acName;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBrachName() {
        return brachName;
    }

    public void setBrachName(String brachName) {
        this.brachName = brachName;
    }

    public String getSwiftCode() {
        return swiftCode;
    }

    public void setSwiftCode(String swiftCode) {
        this.swiftCode = swiftCode;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getEthAddress() {
        return ethAddress;
    }

    public void setEthAddress(String ethAddress) {
        this.ethAddress = ethAddress;
    }

    public String getMemshipFee() {
        return memshipFee;
    }

    public void setMemshipFee(String memshipFee) {
        this.memshipFee = memshipFee;
    }

    public String getUserPackage() {
        return userPackage;
    }

    public void setUserPackage(String userPackage) {
        this.userPackage = userPackage;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getTotalBlockedTokens() {
        return totalBlockedTokens;
    }

    public void setTotalBlockedTokens(String totalBlockedTokens) {
        this.totalBlockedTokens = totalBlockedTokens;
    }

    /**
     * There is no matching setter; see the field note for how userId is filled.
     */
    public String getUserId() {
        return userId;
    }

    public String getLastBackup() {
        return lastBackup;
    }

    /**
     * This setter and the Parcel are the only ways to fill lastBackup.
     */
    public void setLastBackup(String lastBackup) {
        this.lastBackup = lastBackup;
    }
}
