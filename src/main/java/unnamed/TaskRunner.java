package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.torsavia.videotomp3.wallpaper.bean.RequestListCallback;

/**
 * Loads the topics that head the collections list (GET /api/topics), as CollectionBeans marked as
 * topics.
 */
public class TaskRunner {

    private RequestListCallback callback;

    public void setCallback(RequestListCallback callback) {
        this.callback = callback;
    }

    @SuppressWarnings("unchecked")
    public void start() {
        UriRequestBuilder builder = HttpRequests.get().url(UrlHelper.buildUrl("/api/topics"));
        PhotoListLoader.addAccessKey(builder);
        builder.build().execute(new HttpResponseCallback<String>() {
            @Override
            public void onError(HttpCall call, Exception exception, String id) {
                if (callback != null) {
                    callback.onError(exception, id);
                }
            }

            @Override
            public void onResponse(String response, String id) {
                Object topics;
                try {
                    topics = CollectionRequest.parseCollections(new Gson().fromJson(response, JsonArray.class), true);
                } catch (RuntimeException e) {
                    onError(null, e, id);
                    return;
                }
                if (callback != null) {
                    callback.onResponse(topics, id);
                }
            }
        });
    }
}
