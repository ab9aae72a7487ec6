/*
 * Carries eight image-size URLs as strings and can cross component boundaries as a Parcelable,
 * written and read in one fixed field order.
 */
package com.torsavia.videotomp3.network.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The sized image links of a PexelPhoto ("src" in the Pexels answer).
 */
public class PexelPhotoLink implements Parcelable {

    private String original;
    private String large2x;
    private String large;
    private String medium;
    private String small;
    private String portrait;
    private String landscape;
    private String tiny;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field must change both methods the same way, or every later field shifts.
     */
    protected PexelPhotoLink(Parcel in) {
        original = in.readString();
        large2x = in.readString();
        large = in.readString();
        medium = in.readString();
        small = in.readString();
        portrait = in.readString();
        landscape = in.readString();
        tiny = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(original);
        dest.writeString(large2x);
        dest.writeString(large);
        dest.writeString(medium);
        dest.writeString(small);
        dest.writeString(portrait);
        dest.writeString(landscape);
        dest.writeString(tiny);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no contents flag is reported.
        return 0;
    }

    /**
     * Android looks up this CREATOR field to rebuild instances from a Parcel, so its name and its
     * public static modifiers are required.
     */
    public static final Creator<PexelPhotoLink> CREATOR = new Creator<PexelPhotoLink>() {
        @Override
        public PexelPhotoLink createFromParcel(Parcel in) {
            return new PexelPhotoLink(in);
        }

        @Override
        public PexelPhotoLink[] newArray(int size) {
            return new PexelPhotoLink[size];
        }
    };
}
