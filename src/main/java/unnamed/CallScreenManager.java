/*
 * A lazily created singleton holds the server's list in memory and keeps the applied call screen
 * in Preferences. getCallScreens starts one request when the list is empty and none is running,
 * and returns the live list, which stays empty until the response arrives. On success the list is
 * replaced with parsed beans whose derived fields fillMedia has filled. On failure it stays empty,
 * nothing is posted, and the next getCallScreens asks again.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.torsavia.videotomp3.network.bean.CallScreenBean;
import com.torsavia.videotomp3.network.bean.CallScreenImage;
import com.torsavia.videotomp3.network.bean.CallScreenVideo;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The call screens listed by the server (/website/RingWall/CallScreen/list.json), and the one the
 * user applied together with the on/off switch of call screens (both stored in Preferences).
 * getCallScreens answers with what is at hand and loads the list when it has none; once the list
 * has arrived an UpdateListEvent is posted.
 */
public class CallScreenManager {
    private static final String LIST_PATH = "/website/RingWall/CallScreen/list.json";
    private static final String KEY_APPLIED_ID = "callScreenId";
    private static final String KEY_APPLIED_PATH = "callScreenPath";
    private static final String KEY_ENABLED = "callScreenEnabled";

    private static CallScreenManager instance;

    private final ArrayList<CallScreenBean> callScreens = new ArrayList<>();
    /**
     * Stops a second request while one is in flight; cleared on both success and failure.
     */
    private boolean loading;

    public static synchronized CallScreenManager getInstance() {
        if (instance == null) {
            instance = new CallScreenManager();
        }
        return instance;
    }

    /**
     * Drops the list, so the next getCallScreens loads it again.
     */
    public void reset() {
        // Leaves loading as it is, so a reset during a request starts no second one.
        callScreens.clear();
    }

    public List<CallScreenBean> getCallScreens() {
        if (callScreens.isEmpty() && !loading) {
            load();
        }
        // The internal list itself is returned; CallScreenFragment copies it before handing it to
        // the adapter.
        return callScreens;
    }

    private void load() {
        loading = true;
        HttpRequests.get().url(UrlHelper.buildUrl(LIST_PATH)).build().execute(new HttpResponseCallback<String>() {
            @Override
            public void onError(HttpCall call, Exception exception, String id) {
                loading = false;
                LogUtils.debug("CallScreenManager", "list failed: " + exception);
            }

            @Override
            public void onResponse(String response, String id) {
                loading = false;
                List<CallScreenBean> beans;
                try {
                    beans = new Gson().fromJson(response, new TypeToken<List<CallScreenBean>>() {
                    }.getType());
                } catch (JsonParseException e) {
                    // A parse failure takes the same path as a network error, with no HttpCall.
                    onError(null, e, id);
                    return;
                }
                // Replaces any earlier entries. A null result, as Gson gives for an empty body,
                // leaves the list empty but still posts the event, so listeners show their empty
                // view.
                callScreens.clear();
                if (beans != null) {
                    for (CallScreenBean bean : beans) {
                        fillMedia(bean);
                        callScreens.add(bean);
                    }
                }
                EventBus.getDefault().post(new UpdateListEvent());
            }
        });
    }

    /**
     * The bean's video and picture are its first entries in the lists "b" and "c".
     */
    private void fillMedia(CallScreenBean bean) {
        if (bean.getVideos() != null && !bean.getVideos().isEmpty()) {
            CallScreenVideo video = bean.getVideos().get(0);
            bean.setVideoUrl(video.getLink());
            bean.setWidth(video.getWidth());
            bean.setHeight(video.getHeight());
        }
        if (bean.getImages() != null && !bean.getImages().isEmpty()) {
            CallScreenImage image = bean.getImages().get(0);
            bean.setFullScreenUrl(image.getLink());
        }
        // Only the applied bean gets the stored path. isLocalFile is true when a path was saved,
        // and the adapter still checks that the file exists before playing it.
        if (bean.getId() != null && bean.getId().equals(getAppliedId())) {
            bean.setFilePath(Preferences.getString(KEY_APPLIED_PATH, null));
            bean.setLocalFile(bean.getFilePath() != null);
        }
    }

    /**
     * Stores the bean (its video already cached at getFilePath()) as the applied call screen and
     * switches call screens on if they were off.
     */
    public void apply(CallScreenBean bean) {
        Preferences.putString(KEY_APPLIED_ID, bean.getId());
        Preferences.putString(KEY_APPLIED_PATH, bean.getFilePath());
        // Applying always leaves call screens switched on.
        if (!isEnabled()) {
            setEnabled(true);
        }
    }

    public String getAppliedId() {
        // Null until something has been applied; beans without an id then never match.
        return Preferences.getString(KEY_APPLIED_ID, null);
    }

    public boolean isEnabled() {
        return Preferences.getBoolean(KEY_ENABLED, false);
    }

    public void setEnabled(boolean enabled) {
        Preferences.putBoolean(KEY_ENABLED, enabled);
    }
}
