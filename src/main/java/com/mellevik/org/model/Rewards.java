/*
 * Holds one entry as fifteen string fields and a selection flag, all set through setters because
 * only the default constructor exists. Equality and hashing both use the trimmed description, so
 * entries whose descriptions differ only by surrounding whitespace count as duplicates in sets and
 * maps. Entries without a description fall back to object identity.
 */
package com.mellevik.org.model;

public class Rewards {

    /**
     * All start null, since no constructor assigns them.
     */
    private String description, type, installation_date, profilePic, header, username_color, amount_colorcode,
            rewards_on_referral_colorcode, rewards_on_transactions_colorcode,
            rewards_on_joining_colorcode, referred_to_name, referred_to_email, rewards, utcDatetime, remarks;
    /**
     * Starts false and is not part of equals or hashCode.
     */
    private boolean isSelected;

    public String getReferred_to_name() {
        return referred_to_name;
    }

    public void setReferred_to_name(String referred_to_name) {
        this.referred_to_name = referred_to_name;
    }

    public String getReferred_to_email() {
        return referred_to_email;
    }

    public void setReferred_to_email(String referred_to_email) {
        this.referred_to_email = referred_to_email;
    }

    public String getRewards() {
        return rewards;
    }

    public void setRewards(String rewards) {
        this.rewards = rewards;
    }

    public String getRewards_on_referral_colorcode() {
        return rewards_on_referral_colorcode;
    }

    public void setRewards_on_referral_colorcode(String rewards_on_referral_colorcode) {
        this.rewards_on_referral_colorcode = rewards_on_referral_colorcode;
    }

    public String getRewards_on_transactions_colorcode() {
        return rewards_on_transactions_colorcode;
    }

    public void setRewards_on_transactions_colorcode(String rewards_on_transactions_colorcode) {
        this.rewards_on_transactions_colorcode = rewards_on_transactions_colorcode;
    }

    public String getRewards_on_joining_colorcode() {
        return rewards_on_joining_colorcode;
    }

    public void setRewards_on_joining_colorcode(String rewards_on_joining_colorcode) {
        this.rewards_on_joining_colorcode = rewards_on_joining_colorcode;
    }

    public String getAmount_colorcode() {
        return amount_colorcode;
    }

    public void setAmount_colorcode(String amount_colorcode) {
        this.amount_colorcode = amount_colorcode;
    }

    public String getUsername_color() {
        return username_color;
    }

    public void setUsername_color(String username_color) {
        this.username_color = username_color;
    }

    public String getDescription() {
        return description;
    }

    /**
     * This value decides equality and the hash, so changing it on an entry held in a HashSet or
     * used as a HashMap key makes that entry unreachable under its old hash.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getInstallation_date() {
        return installation_date;
    }

    public void setInstallation_date(String installation_date) {
        this.installation_date = installation_date;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getUtcDatetime() {
        return utcDatetime;
    }

    public void setUtcDatetime(String utcDatetime) {
        this.utcDatetime = utcDatetime;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public boolean equals(Object obj) {
        try {
            // A non-Rewards argument throws ClassCastException here, which is caught and printed
            // before the identity fallback runs.
            Rewards rm = (Rewards) obj;
            // Both descriptions must be non-null; if either is null, or the argument is null,
            // control falls to identity comparison.
            if (rm != null && rm.getDescription() != null && description != null) {
                // Only leading and trailing whitespace is ignored, so " Gift" and "Gift " both
                // trim to "Gift" and compare equal, while "gift" still differs by case.
                return description.trim().equals(rm.getDescription().trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Compares by object identity and returns false for a null argument.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Hashes the same trimmed text that equals compares, so " Gift" and "Gift " get the same
        // hash. A null description uses the identity hash, which matches the identity fallback in
        // equals.
        return description != null ? description.trim().hashCode() : super.hashCode();
    }
}
