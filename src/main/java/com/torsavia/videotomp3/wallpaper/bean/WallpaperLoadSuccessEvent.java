package com.torsavia.videotomp3.wallpaper.bean;

/**
 * Posted on the event bus when a live wallpaper's video has been downloaded into the cache.
 */
public class WallpaperLoadSuccessEvent {
}
