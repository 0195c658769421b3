package com.mellevik.org.fragment;

/**
 * Where the device's public address is, as the geo-IP lookup answers: the address itself (query),
 * country, region and city.
 */
public class ApiResponse {

    private String query;
    private String country;
    private String regionName;
    private String city;

    public String getQuery() {
        return query;
    }

    public String getCountry() {
        return country;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getCity() {
        return city;
    }
}
