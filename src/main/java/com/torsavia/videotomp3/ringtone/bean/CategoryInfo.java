/*
 * A mutable holder with public fields, filled from the catalogue and updated at runtime; it
 * contains no logic.
 */
package com.torsavia.videotomp3.ringtone.bean;

import java.util.List;

/**
 * One category of the catalogue. id is its key; displayName the name shown; serverIconName the
 * cover's file name under the server's /website/RingtoneMaker/ folder.
 */
public class CategoryInfo {
    public String id;
    public String displayName;
    public String serverIconName;
    /** The number of tracks shown for the category. */
    public int count;
    /**
     * The category's tracks; count is kept separately and is not derived from this list here.
     */
    public List<TrackInfo> trackInfoList;
    public boolean isDownloaded;

    /** Runtime state: unlocked through UNLOCK_<id>. */
    public boolean isUnlocked;
}
