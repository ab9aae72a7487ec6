/*
 * One page of search results: page number, page size, total count, photo and video lists, and the
 * previous and next page references as strings. No field has an initializer, so the lists and page
 * strings are null and the counts 0 until set.
 */
package com.torsavia.videotomp3.network.bean;

import java.util.ArrayList;

public class PexelEntity {

    private int page;
    private int per_page;
    /**
     * Stored as given and not derived from the sizes of the photo or video lists.
     */
    private int total_results;
    private ArrayList<PexelPhoto> photos;
    private ArrayList<VideoBean> videos;
    /**
     * Kept as strings, unlike page, which is an int.
     */
    private String prev_page;
    private String next_page;

    public String getNext_page() {
        return next_page;
    }

    public int getPage() {
        return page;
    }

    public int getPer_page() {
        return per_page;
    }

    public ArrayList<PexelPhoto> getPhotos() {
        return photos;
    }

    public String getPrev_page() {
        return prev_page;
    }

    public int getTotal_results() {
        return total_results;
    }

    public ArrayList<VideoBean> getVideos() {
        return videos;
    }

    public void setNext_page(String next_page) {
        this.next_page = next_page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPer_page(int per_page) {
        this.per_page = per_page;
    }

    public void setPhotos(ArrayList<PexelPhoto> photos) {
        this.photos = photos;
    }

    public void setPrev_page(String prev_page) {
        this.prev_page = prev_page;
    }

    public void setTotal_results(int total_results) {
        this.total_results = total_results;
    }

    public void setVideos(ArrayList<VideoBean> videos) {
        this.videos = videos;
    }
}
