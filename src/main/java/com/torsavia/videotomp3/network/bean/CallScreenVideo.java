/*
 * Video entry of a call-screen item. Gson fills width, height and link from keys a1, b1 and c1,
 * the same shape as the image entry but without an average color.
 */
package com.torsavia.videotomp3.network.bean;

import com.google.gson.annotations.SerializedName;

public class CallScreenVideo {
    @SerializedName(value = "a1")
    private int width;
    @SerializedName(value = "b1")
    private int height;
    @SerializedName(value = "c1")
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
        // A missing link prints as 'null' inside the quotes.
        return "CallScreenVideo{" +
                "width=" + width +
                ", height=" + height +
                ", link='" + link + '\'' +
                '}';
    }
}
