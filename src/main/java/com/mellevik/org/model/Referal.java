/*
 * Plain mutable holder for a username, picture, email, mobile number, an int purchase value, three
 * icon strings and descendant_id, read and written only through getters and setters; nothing is
 * validated or derived.
 */
package com.mellevik.org.model;

public class Referal {
    private String username;
    private String pic;
    private String email;
    private String mobile;
    /**
     * Stored as an int rather than a boolean and kept exactly as given, with no range check.
     */
    private int isPackagePurchased;
    private String psigenIcon;
    private String evrplusIcon;
    private String luxdrawIcon;
    private String descendant_id;

    /**
     * Leaves every String null and isPackagePurchased at 0, so readers must handle nulls.
     */
    public Referal() {

    }

    /**
     * Sets only the five contact and purchase fields; the three icon strings and descendant_id
     * stay null until their setters are called.
     */
    public Referal(String username, String pic, String email, String mobile, int isPackagePurchased) {
        this.username = username;
        this.pic = pic;
        this.email = email;
        this.mobile = mobile;
        this.isPackagePurchased = isPackagePurchased;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getIsPackagePurchased() {
        return isPackagePurchased;
    }

    public void setIsPackagePurchased(int isPackagePurchased) {
        this.isPackagePurchased = isPackagePurchased;
    }

    public String getPsigenIcon() {
        return psigenIcon;
    }

    public void setPsigenIcon(String psigenIcon) {
        this.psigenIcon = psigenIcon;
    }

    public String getEvrplusIcon() {
        return evrplusIcon;
    }

    public void setEvrplusIcon(String evrplusIcon) {
        this.evrplusIcon = evrplusIcon;
    }

    public String getLuxdrawIcon() {
        return luxdrawIcon;
    }

    public void setLuxdrawIcon(String luxdrawIcon) {
        this.luxdrawIcon = luxdrawIcon;
    }

    public String getDescendant_id() {
        return descendant_id;
    }

    public void setDescendant_id(String descendant_id) {
        this.descendant_id = descendant_id;
    }
}
