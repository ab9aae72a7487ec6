/*
 * A public-field record: the upper fields come from the catalogue and the lower ones are set by
 * the app at runtime. Nothing here enforces that split.
 */
package com.torsavia.videotomp3.ringtone.bean;

/**
 * One track of the catalogue (asset rtData, read with Gson). The name identifies a track
 * everywhere: favorites, downloads, unlocks and playback. The fields below the catalogue ones are
 * runtime state and are not in the file.
 */
public class TrackInfo {
    public String name;
    /** Length in milliseconds. */
    public long duration;
    /** The asset name of a bundled track and the file name of a downloaded one. */
    public String fileName;
    /** Bundled in assets, so it plays without a download. */
    public boolean isLocal;
    public String language;
    public String subLanguage;
    /** "Hot", "New" or empty. */
    public String label;
    public String author;
    public String authorLink;
    public String license;
    public String licenseLink;

    /**
     * The runtime fields start at null or false, so a freshly parsed track counts as not
     * downloaded, locked and not a favorite until the app marks it.
     */
    public String localFilePath;
    public boolean isDownloaded;
    public boolean isUnlocked;
    public boolean isFavorite;
    /** The id of the category the track was loaded from. */
    public String categoryId;
    /** The sound type the user picked and not yet applied: 3 to 10, or -1 for none. */
    public int setRingtoneType = -1;
    /** The sound type last applied. */
    public int successRingtoneType = -1;
}
