/*
 * Holds the fields of one collection entry as a mutable bean with plain getters and setters that
 * do no checking, so any field can be null, zero or false until it is set.
 */
package com.torsavia.videotomp3.wallpaper.bean;

/**
 * A photo collection (or a topic) as the collection lists show it: its cover image, the cover's
 * colour (shown while the image loads) and the number of photos it holds.
 */
public class CollectionBean {

    private String id;
    private String title;
    private String coverListUrl;
    /**
     * Kept as a string exactly as given; nothing here parses or checks it.
     */
    private String color;
    /**
     * Defaults to 0 when never set.
     */
    private int totalPhotos;
    /**
     * False unless setTopic(true) is called; it marks an entry as a topic rather than an ordinary
     * collection.
     */
    private boolean topic;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverListUrl() {
        return coverListUrl;
    }

    public void setCoverListUrl(String coverListUrl) {
        this.coverListUrl = coverListUrl;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getTotalPhotos() {
        return totalPhotos;
    }

    public void setTotalPhotos(int totalPhotos) {
        this.totalPhotos = totalPhotos;
    }

    public boolean isTopic() {
        return topic;
    }

    public void setTopic(boolean topic) {
        this.topic = topic;
    }
}
