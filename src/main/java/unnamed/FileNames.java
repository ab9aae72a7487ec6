/*
 * Turns a download URL into a local file name by letting Uri parse it and taking its last path
 * segment.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

/**
 * File names for downloaded media.
 */
public final class FileNames {

    private FileNames() {
    }

    /**
     * The last path segment of a URL, without its query, e.g.
     * "https://host/videos/123/sea.mp4?x=1" gives "sea.mp4". A URL without a path gives the hash
     * of the whole URL.
     */
    public static String toLocalName(String url) {
        // A null or empty URL gives an empty name, not a hash.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String name = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            // hashCode may be negative, so this fallback name can start with a minus sign.
            name = String.valueOf(url.hashCode());
        }
        return name;
    }
}
