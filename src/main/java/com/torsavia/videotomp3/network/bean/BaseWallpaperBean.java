/*
 * Gson maps the short JSON keys onto five fields, with id also accepted under "b", and the Parcel
 * pair copies all six fields in a fixed order. getUserOperate turns both null and the text "null"
 * into an empty string.
 */
package com.torsavia.videotomp3.network.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Wallpaper data passed through a Parcel. isDownloaded is the only field without a JSON key. It is
 * set locally or restored from the Parcel.
 */
public class BaseWallpaperBean implements Parcelable {
    
    @SerializedName(value = "id", alternate = "b")
    private String id;
    @SerializedName("q")
    private boolean localLike = false;
    @SerializedName("p")
    private String userOperate;
    @SerializedName("r")
    private long sort = 0;
    /**
     * These defaults hold when the JSON lacks a key, since Gson can use the no-argument
     * constructor, which runs the field initializers.
     */
    @SerializedName("s")
    private String type="";
    
    private boolean isDownloaded = false;
    
    protected BaseWallpaperBean(){
    }


    /**
     * Must read in the order writeToParcel writes: id, localLike, userOperate, sort, type,
     * isDownloaded. Booleans travel as one byte, and any nonzero byte reads as true.
     */
    protected BaseWallpaperBean(Parcel in) {
        id = in.readString();
        localLike = in.readByte() != 0;
        userOperate = in.readString();
        sort = in.readLong();
        type = in.readString();
        isDownloaded = in.readByte() != 0;
    }



    @Override
    public int describeContents() {
        // 0 means no file descriptors among the parcelled fields.
        return 0;
    }

    public String getId() {
        return id;
    }

    public long getSort() {
        return sort;
    }

    public String getType() {
        return type;
    }

    public String getUserOperate() {

        // Example: a stored "null" and a missing value both return "", so callers never get null
        // from here.
        if (userOperate == null || userOperate.equals("null")) {

            return "";
        }

        return userOperate;

    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public boolean isLocalLike() {
        return localLike;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLocalLike(boolean localLike) {
        this.localLike = localLike;
    }

    public void setSort(long sort) {
        this.sort = sort;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserOperate(String userOperate) {
        this.userOperate = userOperate;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeByte((byte) (localLike ? 1 : 0));
        dest.writeString(userOperate);
        dest.writeLong(sort);
        dest.writeString(type);
        dest.writeByte((byte) (isDownloaded ? 1 : 0));
    }

    /**
     * Always builds the base class, so a subclass needs its own CREATOR to be restored as itself.
     */
    public static final Creator<BaseWallpaperBean> CREATOR = new Creator<BaseWallpaperBean>() {
        @Override
        public BaseWallpaperBean createFromParcel(Parcel in) {
            return new BaseWallpaperBean(in);
        }

        @Override
        public BaseWallpaperBean[] newArray(int size) {
            return new BaseWallpaperBean[size];
        }
    };
}
