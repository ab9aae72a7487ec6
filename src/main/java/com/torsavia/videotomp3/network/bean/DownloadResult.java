/*
 * A one-field holder for the url read from that answer.
 */
package com.torsavia.videotomp3.network.bean;

/**
 * Answer of a photo's download-location request: the URL of the image to download.
 */
public class DownloadResult {

    private String url;

    public String getUrl() {
        return url;
    }
}
