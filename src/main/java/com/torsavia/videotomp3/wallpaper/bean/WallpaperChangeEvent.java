/*
 * Immutable event built either for a like change or for an operation code. Each constructor fixes
 * the other field, so an operation event never reports a favourite change.
 */
package com.torsavia.videotomp3.wallpaper.bean;

/**
 * Posted when a wallpaper's state changes: a like (changeFavorite), or an operation on it
 * ("1" saved to the gallery, "2" set as wallpaper, "4" live-wallpaper video cached).
 */
public class WallpaperChangeEvent {
    private final boolean changeFavorite;
    private final String operate;

    public WallpaperChangeEvent(boolean changeFavorite) {
        this.changeFavorite = changeFavorite;
        this.operate = null;
    }

    public WallpaperChangeEvent(String operate) {
        this.changeFavorite = false;
        this.operate = operate;
    }

    public boolean isChangeFavorite() {
        return changeFavorite;
    }

    /**
     * True only for operation "4"; a favourite-change event has a null operate and gives false.
     */
    public boolean isVideoLoaded() {
        return "4".equals(operate);
    }
}
