/*
 * Image entry of a call-screen item. Gson fills width, height and link from keys a2, b2 and c2,
 * while avgColor has no @SerializedName, so Gson would match it by its field name.
 */
package com.torsavia.videotomp3.network.bean;

import com.google.gson.annotations.SerializedName;

public class CallScreenImage {
    @SerializedName(value = "a2")
    private int width;
    @SerializedName(value = "b2")
    private int height;
    @SerializedName(value = "c2")
    private String link;
    private String avgColor;

    public String getAvgColor() {
        return avgColor;
    }

    public int getHeight() {
        return height;
    }

    public String getLink() {
        return link;
    }

    public int getWidth() {
        return width;
    }

    public void setAvgColor(String avgColor) {
        this.avgColor = avgColor;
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
        // link and avgColor print inside quotes, so a null shows as 'null'.
        return "CallScreenImage{" +
                "width=" + width +
                ", height=" + height +
                ", link='" + link + '\'' +
                ", avgColor='" + avgColor + '\'' +
                '}';
    }
}
