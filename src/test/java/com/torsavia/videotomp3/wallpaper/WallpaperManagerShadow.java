/*
 * Stands in for WallpaperManager under Robolectric: setBitmap records the bitmap it gets for each
 * screen flag in a static map, which tests read and then clear between runs.
 */
package com.torsavia.videotomp3.wallpaper;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric 4.18.1's own WallpaperManager shadow names a class that SDK 35 lacks
 * (WallpaperDescription), so WallpaperManager can't load under it; this one keeps what is set.
 */
@Implements(WallpaperManager.class)
public class WallpaperManagerShadow {
    /** The bitmap set for each flag (1 home, 2 lock). */
    public static final Map<Integer, Bitmap> SET = new HashMap<>();

    @Implementation
    protected int setBitmap(Bitmap bitmap, Rect visibleCrop, boolean allowBackup, int which) {
        // Tests the two bits of which one at a time, so which = 3 stores the bitmap under both 1
        // and 2, while which = 2 stores it only under 2.
        for (int flag = 1; flag <= 2; flag++) {
            if ((which & flag) != 0) {
                SET.put(flag, bitmap);
            }
        }
        return 1;
    }
}
