/*
 * Extends RingtoneListAdapter: it maps the fragment's list type onto the parent's listType,
 * creates the selection set, and routes the parent's row hooks to one TrackActionListener. Every
 * hook does nothing until setTrackActionListener has been called.
 */
package com.torsavia.videotomp3.ringtone;

import android.content.Context;

import com.torsavia.videotomp3.ringtone.bean.TrackInfo;

import java.util.HashSet;
import java.util.Set;

import unnamed.RingtoneListAdapter;
import unnamed.TrackActionListener;

/**
 * The track list of RingtoneCategoryFragment. Row events go to the fragment as a
 * TrackActionListener. The favorites list uses list type 2 (no badges, no footer, the menu sheet
 * closes when a track is no longer a favorite); a category list uses type 0.
 */
public class TrackListAdapter extends RingtoneListAdapter {
    private TrackActionListener trackActionListener;

    public TrackListAdapter(Context context, int fragmentListType) {
        super(context);
        // Only fragment type 1 maps to list type 2; every other value, such as 0 or 3, becomes 0.
        listType = fragmentListType == 1 ? 2 : 0;
        // Each adapter starts with its own empty selection.
        selectedTracks = new HashSet();
    }

    public void setTrackActionListener(TrackActionListener listener) {
        this.trackActionListener = listener;
    }

    /**
     * Returns the live set, not a copy, so any change the caller makes shows up in the adapter.
     */
    public Set getSelectedTracks() {
        return selectedTracks;
    }

    /**
     * Shows or hides the check boxes. The selection stays readable until the rows are bound
     * again, so the screen may leave select mode before it removes the selected tracks.
     */
    public void setSelectable(boolean selectable) {
        selectMode = selectable;
        notifyDataSetChanged();
    }

    @Override
    protected void onTrackAction(TrackInfo track, int position) {
        if (trackActionListener != null) {
            trackActionListener.onTrackSelected(track, position);
        }
    }

    @Override
    protected void onItemClicked(int position) {
        if (trackActionListener != null) {
            // Looks the track up by position in the parent's tracks list, so the position must
            // still be valid when the click arrives.
            trackActionListener.onTrackClicked((TrackInfo) tracks.get(position), position);
        }
    }

    /**
     * Runs after the row menu changed the track's favorite state.
     */
    @Override
    protected void onFavoriteToggled(TrackInfo track) {
        // In a category list (type 0) unfavoriting keeps the row. Only the favorites list reports
        // the track for removal, and only once it is no longer a favorite.
        if (listType == 2 && !track.isFavorite && trackActionListener != null) {
            trackActionListener.onTrackRemoved(track);
        }
    }
}
