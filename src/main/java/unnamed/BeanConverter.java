/*
 * Static helpers that map photo API results to PhotoBean and rewrite image URLs so they ask for a
 * given width.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import com.torsavia.videotomp3.network.bean.PhotoBean;
import com.torsavia.videotomp3.network.bean.UnsplashPhoto;

/**
 * Turns the photo API's photos into the app's PhotoBean, and asks the image server for a given
 * width.
 */
public final class BeanConverter {

    private BeanConverter() {
    }

    /**
     * Sets the "w" query parameter of an image URL to the given width and keeps the other
     * parameters, e.g. "...?w=400&fm=jpg" with 1080 gives "...?w=1080&fm=jpg". Local (file or
     * content) images come back unchanged.
     */
    public static String buildSizedUrl(String url, int width) {
        // Null, empty and non-http strings come back as they are, so local paths pass through
        // untouched.
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return url;
        }
        Uri uri = Uri.parse(url);
        // The query is rebuilt rather than edited, so every earlier w is dropped and w always ends
        // up last: ...?w=400&fm=jpg with 1080 becomes ...?fm=jpg&w=1080. Each other name keeps
        // only its first value.
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if (!"w".equals(name)) {
                builder.appendQueryParameter(name, uri.getQueryParameter(name));
            }
        }
        builder.appendQueryParameter("w", String.valueOf(width));
        return builder.build().toString();
    }

    /**
     * The list image is the small size, the full-screen image the regular size.
     */
    public static PhotoBean fromUnsplashPhoto(UnsplashPhoto photo) {
        PhotoBean bean = new PhotoBean();
        bean.setId(photo.getId());
        bean.setAvgColor(photo.getColor());
        bean.setBlurHash(photo.getBlurHash());
        // Missing urls or links leave those PhotoBean fields unset rather than failing.
        if (photo.getUrls() != null) {
            bean.setUrl(photo.getUrls().getSmall());
            bean.setFullScreenUrl(photo.getUrls().getRegular());
        }
        if (photo.getLinks() != null) {
            bean.setDownloadLocation(photo.getLinks().getDownloadLocation());
        }
        return bean;
    }
}
