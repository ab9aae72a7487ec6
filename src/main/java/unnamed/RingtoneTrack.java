/*
 * Device ringtone entry built on MediaBean, adding a numeric id, an info line and a string key for
 * matching against RingtoneSettings.
 */
package unnamed;

import android.net.Uri;

/**
 * A ringtone of the device. Its key is its content URI as a string, the form RingtoneSettings
 * gives the current ringtone in.
 */
public class RingtoneTrack extends MediaBean {
    private final long id;
    private final String info;

    public RingtoneTrack(long id, String title, long duration, String info, Uri uri) {
        super(title, duration, uri);
        this.id = id;
        this.info = info;
    }

    public String getKey() {
        // String.valueOf turns a null URI into the text "null" instead of throwing.
        return String.valueOf(getUri());
    }

    public long getId() {
        return id;
    }

    /** A second line about the sound, or empty. */
    public String getInfo() {
        return info;
    }
}
