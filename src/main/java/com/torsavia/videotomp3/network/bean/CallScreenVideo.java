package com.torsavia.videotomp3.network.bean;

import unnamed.qw1;

/**
 * One video entry, with keys a1 to c1. It is not Parcelable, and CallScreenBean likewise leaves
 * its videos list out of the Parcel.
 */
public class CallScreenVideo {
    @qw1(value = "a1")
    private int width;
    @qw1(value = "b1")
    private int height;
    @qw1(value = "c1")
    private String link;

    public int getHeight() {
        return height;
    }

    public String getLink() {
        return link;
    }

    public int getWidth() {
        return width;
    }


    public void setHeight(int height) {
        this.height = height;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        return "CallScreenVideo{" +
                "width=" + width +
                ", height=" + height +
                ", link='" + link + '\'' +
                '}';
    }
}
