/*
 * Holds the child views of one track row, each looked up once when the holder is created, so
 * binding code can reach them without repeated findViewById calls.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.widget.BarView;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

/**
 * The views of one track row (layout cx) of RingtoneListAdapter.
 */
public class TrackViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final TextView duration;
    public final ImageView cover;
    public final TextView badge;
    public final View menuButton;
    public final CheckBox checkBox;
    public final ImageView playIcon;
    public final View rowView;
    public final BarView barView;
    public final View loadingView;
    public final View footer;

    public TrackViewHolder(View itemView) {
        // findViewById returns null for an id the inflated layout lacks, so this holder must only
        // wrap the track row layout or callers get null fields.
        super(itemView);
        title = itemView.findViewById(R.id.track_title);
        duration = itemView.findViewById(R.id.track_duration);
        cover = itemView.findViewById(R.id.l9);
        badge = itemView.findViewById(R.id.track_badge);
        menuButton = itemView.findViewById(R.id.l4);
        checkBox = itemView.findViewById(R.id.track_check);
        playIcon = itemView.findViewById(R.id.track_play_icon);
        rowView = itemView.findViewById(R.id.track_row);
        barView = itemView.findViewById(R.id.track_bars);
        loadingView = itemView.findViewById(R.id.track_loading);
        footer = itemView.findViewById(R.id.track_footer);
    }
}
