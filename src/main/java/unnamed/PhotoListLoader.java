/*
 * Builds GET requests for the photo API, adding page, page size, an optional query and the access
 * key. It parses the JSON answer into PhotoBeans through BeanConverter. The static execute,
 * addAccessKey and parsePhotos can be used by other loaders in the package. Parse failures are
 * reported through onError just like network errors.
 */
package unnamed;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torsavia.videotomp3.network.bean.PhotoBean;
import com.torsavia.videotomp3.network.bean.UnsplashPhoto;
import com.torsavia.videotomp3.wallpaper.bean.RequestListCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Loads pages of photos from the photo API (newest photos, a search, a topic or a collection), 30
 * a page, and hands them to the callback as PhotoBeans on the main thread.
 */
public class PhotoListLoader {

    private static final int PER_PAGE = 30;

    /**
     * May be null or replaced at any time. The callback in place when the answer arrives is the
     * one that gets it.
     */
    private RequestListCallback<ArrayList<PhotoBean>> callback;

    public void setCallback(RequestListCallback<ArrayList<PhotoBean>> callback) {
        this.callback = callback;
    }

    /**
     * Only this list lets the caller choose the page size. The others always ask for 30.
     */
    public void loadPhotos(int page, int perPage) {
        request("/api/photos", page, perPage, null, false);
    }

    public void searchPhotos(String query, int page) {
        request("/api/search/photos", page, PER_PAGE, query, true);
    }

    public void loadTopicPhotos(int page, String topicId) {
        // The topic ID goes into the path exactly as given.
        request("/api/topics/" + topicId + "/photos", page, PER_PAGE, null, false);
    }

    public void loadCollectionPhotos(int page, String collectionId) {
        request("/api/collections/" + collectionId + "/photos", page, PER_PAGE, null, false);
    }

    /**
     * A search answers an object whose "results" hold the photos; the other lists answer the
     * array itself.
     */
    private void request(String path, int page, int perPage, String query, boolean search) {
        UriRequestBuilder builder = HttpRequests.get().url(UrlHelper.buildUrl(path));
        builder.addParam("page", String.valueOf(page)).addParam("per_page", String.valueOf(perPage));
        // Only a search passes a query, so only searches send the query parameter.
        if (query != null) {
            builder.addParam("query", query);
        }
        // The supplier reads the field when the answer comes, not when the request is made.
        execute(builder, () -> callback, response -> parsePhotos(response, search));
    }

    /**
     * Runs the request (with the access key) and hands the callback, as it is when the answer
     * comes, what parse makes of the answer, or the error.
     */
    static <T> void execute(UriRequestBuilder builder, Supplier<RequestListCallback<T>> callback, Function<String, T> parse) {
        // The key must be added before build(), because it is sent as a parameter.
        addAccessKey(builder);
        builder.build().execute(new HttpResponseCallback<String>() {
            @Override
            public void onError(HttpCall call, Exception exception, String id) {
                if (callback.get() != null) {
                    callback.get().onError(exception, id);
                }
            }

            @Override
            public void onResponse(String response, String id) {
                T result;
                try {
                    // Any runtime exception from parse, such as a Gson syntax error, is turned
                    // into an error for the callback.
                    result = parse.apply(response);
                } catch (RuntimeException e) {
                    // Reuses the error path, with a null call, so the callback sees one kind of
                    // failure.
                    onError(null, e, id);
                    return;
                }
                if (callback.get() != null) {
                    callback.get().onResponse(result, id);
                }
            }
        });
    }

    static void addAccessKey(UriRequestBuilder builder) {
        String key = UnsplashConfig.getAccessKey();
        // A null or empty key sends no client_id parameter at all.
        if (!TextUtils.isEmpty(key)) {
            builder.addParam("client_id", key);
        }
    }

    static ArrayList<PhotoBean> parsePhotos(String json, boolean search) {
        Gson gson = new Gson();
        // A search answer like {"results":[...]} is read from "results". Other answers are read as
        // a bare array like [...]. A missing "results" gives null.
        List<UnsplashPhoto> items = search
                ? gson.fromJson(gson.fromJson(json, JsonObject.class).get("results"), new TypeToken<List<UnsplashPhoto>>() {
                }.getType())
                : gson.fromJson(json, new TypeToken<List<UnsplashPhoto>>() {
                }.getType());
        ArrayList<PhotoBean> photos = new ArrayList<>();
        // Null items, from JSON null or a missing "results", give an empty list rather than null.
        if (items != null) {
            for (UnsplashPhoto item : items) {
                photos.add(BeanConverter.fromUnsplashPhoto(item));
            }
        }
        return photos;
    }
}
