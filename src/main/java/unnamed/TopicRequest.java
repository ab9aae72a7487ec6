/*
 * Requests the topic list from the server and hands the parsed beans to the callback set
 * beforehand, running the request through PhotoListLoader.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.torsavia.videotomp3.wallpaper.bean.RequestListCallback;

/**
 * Loads the topics that head the collections list (GET /api/topics), as CollectionBeans marked as
 * topics.
 */
public class TopicRequest {

    private RequestListCallback callback;

    public void setCallback(RequestListCallback callback) {
        this.callback = callback;
    }

    @SuppressWarnings("unchecked")
    public void start() {
        UriRequestBuilder builder = HttpRequests.get().url(UrlHelper.buildUrl("/api/topics"));
        // The loader reads the callback through a supplier, so setCallback must run before start;
        // the JSON array is parsed by CollectionRequest with the topic flag set.
        PhotoListLoader.execute(builder, () -> callback,
                response -> CollectionRequest.parseCollections(new Gson().fromJson(response, JsonArray.class), true));
    }
}
