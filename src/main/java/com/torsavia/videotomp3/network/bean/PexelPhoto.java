/*
 * Photo record holding photographer details, size, page URL, average color, alt text and a nested
 * PexelPhotoLink, plus localLike and sort, which start as false and 0. Its only constructor is the
 * protected Parcel one used by CREATOR, and writeToParcel writes all twelve fields in the order
 * that constructor reads them.
 */
package com.torsavia.videotomp3.network.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PexelPhoto implements Parcelable{
    
    private String photographer_id;
    private String photographer;
    private String photographer_url;
    private String id;
    private int width;
    private int height;
    private String url;
    private String avg_color;
    private String alt;
    private PexelPhotoLink src;
    private boolean localLike = false;
    private long sort = 0;

    /**
     * The order must mirror writeToParcel: nine strings and ints, the nested link, the localLike
     * byte, then sort; reading out of order misreads every later field.
     */
    protected PexelPhoto(Parcel in) {
        photographer_id = in.readString();
        photographer = in.readString();
        photographer_url = in.readString();
        id = in.readString();
        width = in.readInt();
        height = in.readInt();
        url = in.readString();
        avg_color = in.readString();
        alt = in.readString();
        // Uses PexelPhotoLink's class loader so the nested object can be rebuilt; a null src
        // written by writeParcelable reads back as null.
        src = in.readParcelable(PexelPhotoLink.class.getClassLoader());
        localLike = in.readByte() != 0;
        sort = in.readLong();
    }



    @Override
    public int describeContents() {
        // 0 means no file descriptors in the parcelled fields.
        return 0;
    }

    public String getAlt() {
        return alt;
    }

    public String getAvg_color() {
        return avg_color;
    }

    public int getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }

    public String getPhotographer() {
        return photographer;
    }

    public String getPhotographer_id() {
        return photographer_id;
    }

    public String getPhotographer_url() {
        return photographer_url;
    }

    public long getSort() {
        return sort;
    }

    /**
     * Returns the nested object itself, so changes made through it affect this photo.
     */
    public PexelPhotoLink getSrc() {
        return src;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public boolean isLocalLike() {
        return localLike;
    }

    public void setAlt(String alt) {
        this.alt = alt;
    }

    public void setAvg_color(String avg_color) {
        this.avg_color = avg_color;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLocalLike(boolean localLike) {
        this.localLike = localLike;
    }

    public void setPhotographer(String photographer) {
        this.photographer = photographer;
    }

    public void setPhotographer_id(String photographer_id) {
        this.photographer_id = photographer_id;
    }

    public void setPhotographer_url(String photographer_url) {
        this.photographer_url = photographer_url;
    }

    public void setSort(long sort) {
        this.sort = sort;
    }

    public void setSrc(PexelPhotoLink src) {
        this.src = src;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(photographer_id);
        dest.writeString(photographer);
        dest.writeString(photographer_url);
        dest.writeString(id);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(url);
        dest.writeString(avg_color);
        dest.writeString(alt);
        // Passes the flags on to the nested link, which writes itself inline at this position.
        dest.writeParcelable(src, flags);
        // One byte for the boolean, 1 for true; the constructor treats any nonzero byte as true.
        dest.writeByte((byte) (localLike ? 1 : 0));
        dest.writeLong(sort);
    }

    /**
     * Rebuilds each photo through the protected Parcel constructor; newArray only makes an array
     * of nulls of the given size.
     */
    public static final Creator<PexelPhoto> CREATOR = new Creator<PexelPhoto>() {
        @Override
        public PexelPhoto createFromParcel(Parcel in) {
            return new PexelPhoto(in);
        }

        @Override
        public PexelPhoto[] newArray(int size) {
            return new PexelPhoto[size];
        }
    };
}
