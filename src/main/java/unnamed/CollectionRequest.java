/*
 * Loads collection pages from the photo API and turns the JSON into CollectionBeans. loadPage and
 * searchPage build the URL, and request adds paging and hands parsing to PhotoListLoader.
 * parseCollections is shared, with topics read in the same shape.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torsavia.videotomp3.wallpaper.bean.CollectionBean;
import com.torsavia.videotomp3.wallpaper.bean.RequestListCallback;

import java.util.ArrayList;

/**
 * Loads pages of photo collections from the photo API (all collections, or a search), 30 a page.
 */
public class CollectionRequest {

    private RequestListCallback<ArrayList<CollectionBean>> callback;

    public void setCallback(RequestListCallback<ArrayList<CollectionBean>> callback) {
        this.callback = callback;
    }

    public void loadPage(int page) {
        // Collections loaded this way are never marked as topics.
        request(HttpRequests.get().url(UrlHelper.buildUrl("/api/collections")), page, false);
    }

    public void searchPage(int page, String query) {
        UriRequestBuilder builder = HttpRequests.get().url(UrlHelper.buildUrl("/api/search/collections"));
        // The query is added before page and per_page, so all three end up on the same request.
        request(builder.addParam("query", query), page, true);
    }

    private void request(UriRequestBuilder builder, int page, boolean search) {
        builder.addParam("page", String.valueOf(page)).addParam("per_page", "30");
        // The callback goes in as a supplier that reads the field each time it is called, so a
        // callback set later is the one it returns.
        PhotoListLoader.execute(builder, () -> callback, response -> {
            JsonElement json = new Gson().fromJson(response, JsonElement.class);
            // A search answers with an object that holds its array under results; the plain list
            // answers with the array itself.
            return parseCollections(search ? json.getAsJsonObject().getAsJsonArray("results") : json.getAsJsonArray(), false);
        });
    }

    /**
     * Reads collections (or topics, which have the same shape) from their JSON: the cover is the
     * cover photo's small image, the colour the cover photo's colour. A topic is known by its slug,
     * which is also how its photos are asked for.
     */
    static ArrayList<CollectionBean> parseCollections(JsonArray array, boolean topics) {
        ArrayList<CollectionBean> collections = new ArrayList<>();
        for (JsonElement element : array) {
            JsonObject item = element.getAsJsonObject();
            CollectionBean bean = new CollectionBean();
            bean.setTopic(topics);
            // A topic without a slug falls back to its id.
            bean.setId(topics && item.has("slug") ? item.get("slug").getAsString() : item.get("id").getAsString());
            // A missing or null title becomes "", so the row never shows null.
            bean.setTitle(item.has("title") && !item.get("title").isJsonNull() ? item.get("title").getAsString() : "");
            if (item.has("total_photos")) {
                // Without total_photos the bean keeps its default count.
                bean.setTotalPhotos(item.get("total_photos").getAsInt());
            }
            // An empty collection has no cover: its card shows the placeholder.
            bean.setCoverListUrl("");
            JsonElement cover = item.get("cover_photo");
            if (cover != null && cover.isJsonObject()) {
                JsonObject photo = cover.getAsJsonObject();
                if (photo.has("color") && !photo.get("color").isJsonNull()) {
                    // A null colour leaves the colour unset, and the placeholder is built from
                    // that.
                    bean.setColor(photo.get("color").getAsString());
                }
                bean.setCoverListUrl(photo.getAsJsonObject("urls").get("small").getAsString());
            }
            collections.add(bean);
        }
        return collections;
    }
}
