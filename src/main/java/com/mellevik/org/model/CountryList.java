/*
 * Keeps one country record as nine nullable strings and moves it between screens through a Parcel.
 * Values come in through the six-argument constructor or the setters and leave unchanged through
 * the getters, with no checks or conversion. writeToParcel and the Parcel constructor must handle
 * the fields in the same order, so a new field has to go into both at the same position.
 */
package com.mellevik.org.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One country of a country picker. The pay-bill list ("country_ttid", "country_name",
 * "dialing_code", "currency_code", "image_path", "countryid") uses the six-argument constructor
 * and setCountryId; the KYC list ("country_id", "currencycode", "currency", "nationality",
 * "country_status") fills it through setters. Parcelable, since it travels in Intents.
 */
public class CountryList implements Parcelable {

    private String id;
    private String country_name;
    private String country_code;
    private String iso;
    private String prefix;
    private String logo;
    /**
     * Kept apart from id. The six-argument constructor does not set it, so it stays null until
     * setCountryId is called.
     */
    private String countryId;
    /**
     * Like country_status below, this has no constructor argument and is filled only through its
     * setter or the Parcel.
     */
    private String nationality;
    private String country_status;

    public CountryList() {
    }

    /**
     * Leaves countryId, nationality and country_status null.
     */
    public CountryList(String id, String country_name, String country_code, String iso, String prefix, String logo) {
        this.id = id;
        this.country_name = country_name;
        this.country_code = country_code;
        this.iso = iso;
        this.prefix = prefix;
        this.logo = logo;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCountry_name() {
        return country_name;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getIso() {
        return iso;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    /**
     * prefix and logo have no setters, so only this constructor or the Parcel can fill them.
     */
    public String getPrefix() {
        return prefix;
    }

    public String getLogo() {
        return logo;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getCountry_status() {
        return country_status;
    }

    public void setCountry_status(String country_status) {
        this.country_status = country_status;
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no content flags are reported.
        return 0;
    }

    /**
     * Nine strings in field order; the Parcel constructor reads them in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString gives null back, so fields that were never set
        // come through the round trip as null.
        dest.writeString(id);
        dest.writeString(country_name);
        dest.writeString(country_code);
        dest.writeString(iso);
        dest.writeString(prefix);
        dest.writeString(logo);
        dest.writeString(countryId);
        dest.writeString(nationality);
        dest.writeString(country_status);
    }

    /**
     * Reads must follow the write order exactly. If one read is shifted, every later field takes
     * its neighbour's value, for example prefix would get iso's string.
     */
    protected CountryList(Parcel in) {
        id = in.readString();
        country_name = in.readString();
        country_code = in.readString();
        iso = in.readString();
        prefix = in.readString();
        logo = in.readString();
        countryId = in.readString();
        nationality = in.readString();
        country_status = in.readString();
    }

    /**
     * Android finds the factory through this public static field, and the field must be named
     * CREATOR.
     */
    public static final Creator<CountryList> CREATOR = new Creator<CountryList>() {
        @Override
        public CountryList createFromParcel(Parcel in) {
            return new CountryList(in);
        }

        @Override
        public CountryList[] newArray(int size) {
            // Returns an array of nulls of the requested length.
            return new CountryList[size];
        }
    };
}
