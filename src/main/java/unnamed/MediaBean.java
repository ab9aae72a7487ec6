/*
 * Holds a fixed, immutable description of one playable sound, set once in the constructor.
 */
package unnamed;

import android.net.Uri;

/**
 * A playable sound: its title, length in milliseconds and content URI.
 */
public class MediaBean {
    private final String title;
    private final long duration;
    private final Uri uri;

    public MediaBean(String title, long duration, Uri uri) {
        this.title = title;
        this.duration = duration;
        this.uri = uri;
    }

    public String getTitle() {
        return title;
    }

    public long getDuration() {
        return duration;
    }

    public Uri getUri() {
        return uri;
    }
}
