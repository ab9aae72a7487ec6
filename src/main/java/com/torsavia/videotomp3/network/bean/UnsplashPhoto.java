/*
 * A plain JSON mapping with two nested objects: urls holds the image in several sizes, and links
 * holds the download URLs. It has only getters, so instances come from deserialization, and any
 * field missing from the JSON stays null.
 */
package com.torsavia.videotomp3.network.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A photo as the photo API sends it (and as older favourites files stored it). Only the fields the
 * app reads are mapped.
 */
public class UnsplashPhoto {

    private String id;
    /**
     * created_at and blur_hash are snake_case in the JSON, hence the explicit names; the other
     * fields match their Java names as written.
     */
    @SerializedName("created_at")
    private String createdAt;
    private String color;
    @SerializedName("blur_hash")
    private String blurHash;
    /**
     * Null when the answer has no urls object, so callers must check it before reading sizes such
     * as getRegular.
     */
    private Urls urls;
    private Links links;

    public String getId() {
        return id;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getColor() {
        return color;
    }

    public String getBlurHash() {
        return blurHash;
    }

    public Urls getUrls() {
        return urls;
    }

    public Links getLinks() {
        return links;
    }

    public static class Urls {
        private String raw;
        private String full;
        private String regular;
        private String small;
        private String thumb;

        public String getRaw() {
            return raw;
        }

        public String getFull() {
            return full;
        }

        public String getRegular() {
            return regular;
        }

        public String getSmall() {
            return small;
        }

        public String getThumb() {
            return thumb;
        }
    }

    public static class Links {
        private String download;
        /**
         * Needs an explicit name because of the snake_case key; download maps by its own name.
         */
        @SerializedName("download_location")
        private String downloadLocation;

        public String getDownload() {
            return download;
        }

        public String getDownloadLocation() {
            return downloadLocation;
        }
    }
}
