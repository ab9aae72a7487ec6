/*
 * Three constructors fill one shape. The short form delegates with no language; the category form
 * sets the cover and song count; the track form sets the duration and position. Fields a
 * constructor does not set keep their defaults: null cover, zero count and duration, and
 * songPosition -1.
 */
package com.torsavia.videotomp3.ringtone.bean;

/**
 * A search result: type 1 is a category (or a language of "Top Songs"), type 2 a track with its
 * position inside its category.
 */
public class MediaInfo {
    private final String categoryId;
    private final String name;
    private final int type;
    private String categoryCover;
    private int songCount;
    private long duration;
    /**
     * -1 means no position, and every category result keeps that value.
     */
    private int songPosition = -1;
    private String language;
    private String subLanguage;

    public MediaInfo(String categoryId, String categoryCover, String displayName, int songCount, int type) {
        // Passes null for language and subLanguage, so a category built this way belongs to no
        // language.
        this(categoryId, categoryCover, displayName, songCount, type, null, null);
    }

    public MediaInfo(String categoryId, String categoryCover, String displayName, int songCount, int type,
                     String language, String subLanguage) {
        this.categoryId = categoryId;
        this.categoryCover = categoryCover;
        this.name = displayName;
        this.songCount = songCount;
        this.type = type;
        this.language = language;
        this.subLanguage = subLanguage;
    }

    /**
     * For a track, name holds the track's name while categoryCover stays null and songCount stays
     * 0.
     */
    public MediaInfo(String categoryId, String name, long duration, int songPosition, int type,
                     String language, String subLanguage) {
        this.categoryId = categoryId;
        this.name = name;
        this.duration = duration;
        this.songPosition = songPosition;
        this.type = type;
        this.language = language;
        this.subLanguage = subLanguage;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getSongCount() {
        return songCount;
    }

    public String getCategoryCover() {
        return categoryCover;
    }

    public long getDuration() {
        return duration;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public int getSongPosition() {
        return songPosition;
    }

    public String getLanguage() {
        return language;
    }

    public String getSubLanguage() {
        return subLanguage;
    }
}
