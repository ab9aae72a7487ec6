/*
 * One result page of collections with a total count. collections starts as an empty list and
 * total_results as 0 until set, and setCollections replaces the list reference itself.
 */
package com.torsavia.videotomp3.network.bean;

import java.util.ArrayList;

public class CollectionBeanEntity {

    private ArrayList<CollectionBean> collections=new ArrayList<>();
    private int total_results;

    public ArrayList<CollectionBean> getCollections() {
        return collections;
    }

    public int getTotal_results() {
        return total_results;
    }

    public void setCollections(ArrayList<CollectionBean> collections) {
        this.collections = collections;
    }

    public void setTotal_results(int total_results) {
        this.total_results = total_results;
    }
}
