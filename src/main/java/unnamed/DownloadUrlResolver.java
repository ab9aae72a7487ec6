/*
 * Chooses the image URL for a wallpaper download.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.torsavia.videotomp3.network.bean.PhotoBean;

/**
 * Picks the image URL that a photo download loads.
 */
public final class DownloadUrlResolver {

    private DownloadUrlResolver() {
    }

    /**
     * The URL given by the download-location answer, sized to the screen width; the photo's
     * full-screen image when the answer has none.
     */
    public static String resolve(Context context, String url, PhotoBean photo) {
        // TextUtils.isEmpty treats null as empty, so a missing answer falls back as well.
        if (TextUtils.isEmpty(url)) {
            return photo.getFullScreenUrl();
        }
        return BeanConverter.buildSizedUrl(url, ScreenUtils.getScreenWidth(context));
    }
}
