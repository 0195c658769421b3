package com.mellevik.org.utils;

/**
 * Constants shared by the screens that implement this interface. The base address comes from the
 * system property "mellevik.base_url" (set by whoever starts the backend), with a loopback
 * default; it is read once, when this interface is first used.
 */
public interface ExtrasKey {

    /** Always ends with one "/". */
    String BASE_URL = System.getProperty("mellevik.base_url", "http://127.0.0.1:8080/")
            .replaceFirst("/*$", "/");

    /** JSON endpoints of the wallet backend; CallRequest and StringCallRequest callers append a name. */
    String APP_URL = BASE_URL + "api/";
    /** Endpoints served by the exchange backend (BrexilyCallRequest). */
    String BREXILY_URL = BASE_URL + "exchange/";
    /** Coin, currency and country logos, followed by a file name. */
    String CURRENCY_URL = BASE_URL + "images/currency/";
    /** Web pages and public pictures of the site ("terms", "public/success.png", "ref_CODE"). */
    String PIC_URL = BASE_URL + "site/";
    /** Referral information picture, followed by the file name from the profile. */
    String REFERRAL_URL = BASE_URL + "images/referral/";
    /** Referral picture that is shared, followed by the file name from the profile. */
    String REFERRAL_SHARE_URL = BASE_URL + "images/referral_share/";
    /** Geo-IP lookup of the device's public address (ApiManager). */
    String GEO_IP_URL = BASE_URL + "geoip/json";
}
