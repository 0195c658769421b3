package com.mellevik.org.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A pay-bill service ("service_id", "service", "icon", "status") or one of its operators ("id",
 * "text", "image_path"). Both kinds share serviceId and serviceName. Parcelable, since it travels
 * in Intents, alone ("services") or in lists ("operatorList").
 */
public class Services implements Parcelable {

    private String serviceId;
    private String serviceName;
    /** operator logo */
    private String imageUrl;
    /** service icon */
    private String sImageUrl;
    private int minAmount;
    /** 1 = the service can be chosen */
    private int serviceStatus;

    public Services(String serviceId, String serviceName) {
        this.serviceId = serviceId;
        this.serviceName = serviceName;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getsImageUrl() {
        return sImageUrl;
    }

    public void setsImageUrl(String sImageUrl) {
        this.sImageUrl = sImageUrl;
    }

    public int getMinAmount() {
        return minAmount;
    }

    public void setMinAmount(int minAmount) {
        this.minAmount = minAmount;
    }

    public int getServiceStatus() {
        return serviceStatus;
    }

    public void setServiceStatus(int serviceStatus) {
        this.serviceStatus = serviceStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Four strings, then two ints; the Parcel constructor reads them in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serviceId);
        dest.writeString(serviceName);
        dest.writeString(imageUrl);
        dest.writeString(sImageUrl);
        dest.writeInt(minAmount);
        dest.writeInt(serviceStatus);
    }

    protected Services(Parcel in) {
        serviceId = in.readString();
        serviceName = in.readString();
        imageUrl = in.readString();
        sImageUrl = in.readString();
        minAmount = in.readInt();
        serviceStatus = in.readInt();
    }

    public static final Creator<Services> CREATOR = new Creator<Services>() {
        @Override
        public Services createFromParcel(Parcel in) {
            return new Services(in);
        }

        @Override
        public Services[] newArray(int size) {
            return new Services[size];
        }
    };
}
