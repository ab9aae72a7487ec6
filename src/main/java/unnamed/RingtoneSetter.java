package unnamed;

import com.torsavia.videotomp3.ringtone.bean.TrackInfo;

/**
 * Sets a track as a sound. Codes: 3 ringtone, 4 alarm, 5 notification, 6 contact ringtone,
 * 8 battery low, 9 fully charged, 10 Wi-Fi connected.
 */
public interface RingtoneSetter {

    /** Asked before the track is downloaded: checks the unlock state and the permissions. */
    void requestSetAs(TrackInfo track, int code);

    /** Called once the track's file is there: applies the sound. */
    void setAs(TrackInfo track, int code);
}
