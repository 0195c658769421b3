/*
 * Stand-in for Google Play services' vision Barcode (com.google.android.gms.vision.barcode): one
 * decoded code, parcelable so screens can hand it on in Intents and saved state.
 */
package com.google.android.gms.vision.barcode;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcels only the format, raw and display values and value format, while the Play services
 * Barcode also carries corner points and typed values such as url or wifi.
 */
public class Barcode implements Parcelable {
    public static final int ALL_FORMATS = 0;
    public static final int QR_CODE = 256;
    public static final int TEXT = 7;
    public static final int URL = 8;

    public int format;
    public String rawValue;
    public String displayValue;
    public int valueFormat;

    public Barcode() {
    }

    public Barcode(int format, String rawValue, int valueFormat) {
        this.format = format;
        this.rawValue = rawValue;
        this.displayValue = rawValue;
        this.valueFormat = valueFormat;
    }

    protected Barcode(Parcel in) {
        format = in.readInt();
        rawValue = in.readString();
        displayValue = in.readString();
        valueFormat = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(format);
        dest.writeString(rawValue);
        dest.writeString(displayValue);
        dest.writeInt(valueFormat);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Barcode> CREATOR = new Creator<Barcode>() {
        @Override
        public Barcode createFromParcel(Parcel in) {
            return new Barcode(in);
        }

        @Override
        public Barcode[] newArray(int size) {
            return new Barcode[size];
        }
    };
}
