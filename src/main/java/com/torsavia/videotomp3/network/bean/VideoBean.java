/*
 * Adds video fields to BaseWallpaperBean for both Gson, through explicit key names, and Parcel.
 * The parcel layout is the parent's fields, then five strings, then the author flattened into two
 * strings. Reading the parcel rebuilds a User only if either of those two strings is present.
 */
package com.torsavia.videotomp3.network.bean;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

/**
 * A live wallpaper: its video and thumbnail (names under /website/RingWall/liveWallpaper/ on the
 * server, or absolute URLs for type "pev"), its average colour, author and licence. localEntry
 * marks the "local files" tile of the grid; it is neither stored nor parcelled.
 */
public class VideoBean extends BaseWallpaperBean {

    @SerializedName("videoUrl")
    private String videoUrl;
    @SerializedName("fullScreenUrl")
    private String fullScreenUrl;
    @SerializedName("avgColor")
    private String avgColor;
    @SerializedName("user")
    private User user;
    @SerializedName("license")
    private String license;
    @SerializedName("licenseUrl")
    private String licenseUrl;

    private transient boolean localEntry;

    /**
     * No-argument constructor, used when the fields are filled from JSON.
     */
    public VideoBean() {
    }

    /**
     * Builds a tile with no data: only localEntry is set, so every other getter returns null.
     */
    public VideoBean(boolean localEntry) {
        this.localEntry = localEntry;
    }

    /**
     * The read order must match writeToParcel: parent fields, videoUrl, fullScreenUrl, avgColor,
     * license, licenseUrl, user name, user url.
     */
    protected VideoBean(Parcel in) {
        super(in);
        videoUrl = in.readString();
        fullScreenUrl = in.readString();
        avgColor = in.readString();
        license = in.readString();
        licenseUrl = in.readString();
        String userName = in.readString();
        String userUrl = in.readString();
        // A user whose name and url are both null comes back as null, not as an empty User; for
        // example, User(null, null) written out reads back as user == null.
        if (userName != null || userUrl != null) {
            user = new User(userName, userUrl);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(videoUrl);
        dest.writeString(fullScreenUrl);
        dest.writeString(avgColor);
        dest.writeString(license);
        dest.writeString(licenseUrl);
        // The author is written as two strings, so User does not need to be Parcelable; a null
        // user writes two nulls, which the reading constructor turns back into null.
        dest.writeString(user == null ? null : user.getName());
        dest.writeString(user == null ? null : user.getUrl());
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getFullScreenUrl() {
        return fullScreenUrl;
    }

    public String getAvgColor() {
        return avgColor;
    }

    public User getUser() {
        return user;
    }

    public String getLicense() {
        return license;
    }

    public String getLicenseUrl() {
        return licenseUrl;
    }

    public boolean isLocalEntry() {
        return localEntry;
    }

    public static final Creator<VideoBean> CREATOR = new Creator<VideoBean>() {
        @Override
        public VideoBean createFromParcel(Parcel in) {
            return new VideoBean(in);
        }

        @Override
        public VideoBean[] newArray(int size) {
            return new VideoBean[size];
        }
    };

    /**
     * The author of a video: a name and a link to their page.
     */
    public static class User {
        @SerializedName("name")
        private String name;
        @SerializedName("url")
        private String url;

        /**
         * Used by the parcel reader; either argument may be null.
         */
        public User(String name, String url) {
            this.name = name;
            this.url = url;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }
}
