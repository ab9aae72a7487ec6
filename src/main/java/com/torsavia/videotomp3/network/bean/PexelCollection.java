/*
 * A collection id paired with its media items as VideoBean entries. media stays null until it is
 * set, unlike the empty list in CollectionBeanEntity.
 */
package com.torsavia.videotomp3.network.bean;

import java.util.ArrayList;

public class PexelCollection {

    private String id;
    private ArrayList<VideoBean> media;

    public String getId() {
        return id;
    }

    public ArrayList<VideoBean> getMedia() {
        return media;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMedia(ArrayList<VideoBean> media) {
        this.media = media;
    }
}
