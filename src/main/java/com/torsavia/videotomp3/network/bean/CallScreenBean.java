/*
 * Call-screen item whose URL getters prefix the stored video and full-screen names with the
 * CallScreen path and pass the result through UrlHelper.buildUrl, while getPureFullScreenUrl
 * returns the stored name unchanged. The public constructors build an empty item, one with only
 * localEntry, or one with id, file path, full-screen name and average color. Only nine scalar
 * fields go through the Parcel, so a restored item has empty video and image lists and localEntry
 * 0.
 */
package com.torsavia.videotomp3.network.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;
import unnamed.UrlHelper;

/**
 * Call-screen item. id, videos, images and avgColor carry JSON keys a to d. The remaining fields
 * are set locally.
 */
public class CallScreenBean implements Parcelable {

    @SerializedName("a")
    private String id;
    /**
     * Both lists start empty, so they stay non-null unless the JSON gives null or a setter passes
     * null.
     */
    @SerializedName(value = "b")
    private List<CallScreenVideo> videos = new ArrayList<>();
    @SerializedName(value = "c")
    private List<CallScreenImage> images = new ArrayList<>();
    @SerializedName(value = "d")
    private String avgColor;

    private int width;
    private int height;
    private String videoUrl;
    private String filePath;
    private String fullScreenUrl;
    private String listUrl;
    private boolean isLocalFile;
    /**
     * No setter; only the one-argument constructor sets it, and it is not parcelled.
     */
    private int localEntry;

    public CallScreenBean(){
    }
    
    public CallScreenBean(int localEntry) {
        this.localEntry = localEntry;
    }
    
    /**
     * Reads id, avgColor, width, height, listUrl, fullScreenUrl, videoUrl and filePath, then the
     * isLocalFile byte, in the order writeToParcel writes them; changing one side alone shifts
     * every later read.
     */
    protected CallScreenBean(Parcel in) {
        id = in.readString();
        avgColor = in.readString();
        width = in.readInt();
        height = in.readInt();
        listUrl = in.readString();
        fullScreenUrl = in.readString();
        videoUrl = in.readString();
        filePath = in.readString();
        isLocalFile = in.readByte() != 0;
    }

    /**
     * Sets no width, height, videoUrl or listUrl, and leaves isLocalFile false.
     */
    public CallScreenBean(String id, String filePath, String fullScreenUrl, String avgColor) {
        this.id = id;
        this.filePath = filePath;
        this.fullScreenUrl = fullScreenUrl;
        this.avgColor = avgColor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAvgColor() {
        return avgColor;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Builds the URL from the stored name. For example, "abc" becomes
     * buildUrl("/website/RingWall/CallScreen/abc"). A null name is appended as the text "null".
     */
    public String getFullScreenUrl() {
        return UrlHelper.buildUrl("/website/RingWall/CallScreen/" + fullScreenUrl);
    }

    public int getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }

    public List<CallScreenImage> getImages() {
        return images;
    }

    public String getListUrl() {
        return listUrl;
    }

    public int getLocalEntry() {
        return localEntry;
    }

    /**
     * The raw stored name, with no prefix and no buildUrl; this is the value writeToParcel saves.
     */
    public String getPureFullScreenUrl(){
        return fullScreenUrl;
    }

    /**
     * Same scheme as getFullScreenUrl: a stored "clip.mp4" becomes
     * buildUrl("/website/RingWall/CallScreen/clip.mp4"), and a null becomes the text "null".
     */
    public String getVideoUrl() { 
        return UrlHelper.buildUrl("/website/RingWall/CallScreen/" +videoUrl);
    }

    public List<CallScreenVideo> getVideos() {
        return videos;
    }

    public int getWidth() {
        return width;
    }

    public boolean isLocalFile() {
        return isLocalFile;
    }

    public void setAvgColor(String avgColor) {
        this.avgColor = avgColor;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFullScreenUrl(String fullScreenUrl) {
        this.fullScreenUrl = fullScreenUrl;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImages(List<CallScreenImage> images) {
        this.images = images;
    }

    public void setListUrl(String listUrl) {
        this.listUrl = listUrl;
    }

    public void setLocalFile(boolean localFile) {
        isLocalFile = localFile;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * Keeps the list passed in, not a copy, so later changes to the caller's list show here too.
     */
    public void setVideos(List<CallScreenVideo> videos) {
        this.videos = videos;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        // Leaves out listUrl, localEntry and both lists, and prints isLocalFile inside quotes.
        return "CallScreenBean{" +
                "id='" + id + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", videoUrl='" + videoUrl + '\'' +
                ", filePath='" + filePath + '\'' +
                ", fullScreenUrl='" + fullScreenUrl + '\'' +
                ", avgColor='" + avgColor + '\'' +
                ", isLocalFile='" + isLocalFile + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(avgColor);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(listUrl);
        dest.writeString(fullScreenUrl);
        dest.writeString(videoUrl);
        dest.writeString(filePath);
        // isLocalFile is written as one byte, 1 for true.
        dest.writeByte((byte) (isLocalFile ? 1 : 0));
    }

    public static final Creator<CallScreenBean> CREATOR = new Creator<CallScreenBean>() {
        @Override
        public CallScreenBean createFromParcel(Parcel in) {
            return new CallScreenBean(in);
        }

        @Override
        public CallScreenBean[] newArray(int size) {
            return new CallScreenBean[size];
        }
    };
}
