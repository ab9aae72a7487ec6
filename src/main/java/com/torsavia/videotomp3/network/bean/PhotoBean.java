/*
 * A wallpaper bean that adds five string fields. Gson maps them from single-letter JSON keys, and
 * they are appended to the parent's parcel layout. Values arrive from JSON or the setters and
 * leave through the getters or across components via CREATOR.
 */
package com.torsavia.videotomp3.network.bean;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

/**
 * A photo wallpaper: the list and full-screen image URLs, the download-location endpoint that is
 * called before a download, and the colours shown while the image loads.
 */
public class PhotoBean extends BaseWallpaperBean {

    /**
     * The JSON must carry exactly the keys a, c, d, e and f. Renaming a Java field keeps parsing
     * working; changing a key string does not.
     */
    @SerializedName("a")
    private String url;
    @SerializedName("c")
    private String fullScreenUrl;
    @SerializedName("d")
    private String downloadLocation;
    @SerializedName("e")
    private String avgColor;
    /**
     * Kept as an opaque string; nothing in this class reads or checks it.
     */
    @SerializedName("f")
    private String blurHash;

    /**
     * Public no-argument constructor, for deserialization and for building the bean field by field
     * through the setters.
     */
    public PhotoBean() {
    }

    protected PhotoBean(Parcel in) {
        // The parent's fields come first in the parcel, so super(in) must run before these reads,
        // matching writeToParcel, which calls super first.
        super(in);
        url = in.readString();
        fullScreenUrl = in.readString();
        downloadLocation = in.readString();
        avgColor = in.readString();
        blurHash = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(url);
        dest.writeString(fullScreenUrl);
        dest.writeString(downloadLocation);
        dest.writeString(avgColor);
        dest.writeString(blurHash);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFullScreenUrl() {
        return fullScreenUrl;
    }

    public void setFullScreenUrl(String fullScreenUrl) {
        this.fullScreenUrl = fullScreenUrl;
    }

    public String getDownloadLocation() {
        return downloadLocation;
    }

    public void setDownloadLocation(String downloadLocation) {
        this.downloadLocation = downloadLocation;
    }

    public String getAvgColor() {
        return avgColor;
    }

    public void setAvgColor(String avgColor) {
        this.avgColor = avgColor;
    }

    public String getBlurHash() {
        return blurHash;
    }

    public void setBlurHash(String blurHash) {
        this.blurHash = blurHash;
    }

    /**
     * Rebuilds a PhotoBean, not the parent type, when the parcel is read back.
     */
    public static final Creator<PhotoBean> CREATOR = new Creator<PhotoBean>() {
        @Override
        public PhotoBean createFromParcel(Parcel in) {
            return new PhotoBean(in);
        }

        @Override
        public PhotoBean[] newArray(int size) {
            return new PhotoBean[size];
        }
    };
}
