package com.torsavia.videotomp3.network.bean;

/**
 * Collection summary whose fields carry no JSON keys. Counts are 0 and strings are null until set.
 * media_count is stored on its own and is not summed from photos_count and videos_count.
 */
public class CollectionBean {

    private String id;
    private String title;
    private String description;
    private int media_count;
    private int photos_count;
    private int videos_count;

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public int getMedia_count() {
        return media_count;
    }

    public int getPhotos_count() {
        return photos_count;
    }

    public String getTitle() {
        return title;
    }

    public int getVideos_count() {
        return videos_count;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMedia_count(int media_count) {
        this.media_count = media_count;
    }

    public void setPhotos_count(int photos_count) {
        this.photos_count = photos_count;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideos_count(int videos_count) {
        this.videos_count = videos_count;
    }
}
