/*
 * Wraps MediaInfo for one track row, fixing its type to 2 and storing the index in the slot that
 * getSongPosition reads back.
 */
package unnamed;

import com.torsavia.videotomp3.ringtone.bean.MediaInfo;

/**
 * A track with its index inside its category: the track row of MediaInfo (type 2).
 */
public class TrackMediaInfo extends MediaInfo {

    public TrackMediaInfo(String categoryId, int index, String name, long duration, String language, String subLanguage) {
        super(categoryId, name, duration, index, 2, language, subLanguage);
    }

    public int getIndex() {
        return getSongPosition();
    }
}
