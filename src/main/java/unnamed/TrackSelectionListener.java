/*
 * Callback for a selected track with a type, and for track updates with a DownloadState.
 */
package unnamed;

import com.torsavia.videotomp3.ringtone.bean.TrackInfo;

public interface TrackSelectionListener {

    void onTrackSelected(TrackInfo track, int type);

    void onTrackUpdated(TrackInfo info, DownloadState state);

}
