/*
 * Generic two-way callback for list requests, typed by the data a request returns.
 */
package com.torsavia.videotomp3.wallpaper.bean;

/**
 * Answer of a list request, on the main thread. The second argument is the request's id.
 */
public interface RequestListCallback<T> {

    void onResponse(T data, String requestId);

    void onError(Exception exception, String requestId);
}
