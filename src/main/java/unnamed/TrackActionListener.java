package unnamed;

import com.torsavia.videotomp3.ringtone.bean.TrackInfo;

/**
 * What a track list tells its screen.
 */
public interface TrackActionListener {

    /** A row's play button or menu was used; position is the row's. */
    void onTrackSelected(TrackInfo track, int position);

    /** A row was tapped outside its buttons. */
    void onTrackClicked(TrackInfo track, int position);

    /** The track left the list's favorites. */
    void onTrackRemoved(TrackInfo track);
}
