/*
 * Lists ringtone tracks with one row layout and tracks three markers: the current ringtone, read
 * from RingtoneSettings in the constructor, the playing track, and the selected track by key or
 * URI. A row click makes that track both playing and selected, rebinds every row, notifies the
 * TrackListener and logs an analytics event. The adapter is also the AudioPlayerHelper's
 * play-change listener, so player changes return through onPlayChanged and repaint the playing
 * row. Byte payloads let callers show or hide a row's player controls without a full bind.
 * destroy() releases the player and has to be the last call.
 */
package com.torsavia.videotomp3.ringtone.manage;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import java.util.List;

import unnamed.AnalyticsSession;
import unnamed.Analytics;
import unnamed.AudioPlayerHelper;
import unnamed.CoverResources;
import unnamed.DurationFormatter;
import unnamed.MediaBean;
import unnamed.RingtoneSettings;
import unnamed.RingtoneTrack;

public final class RingtoneTrackAdapter extends RecyclerView.Adapter implements View.OnClickListener, AudioPlayerHelper.OnPlayChangeListener {
    /**
     * Set to null by destroy(). Binding reads resources from it.
     */
    private Context context;
    private List tracks;
    /**
     * Key of the current ringtone; rows whose key equals it show the active mark.
     */
    private String activeTrackId;
    private TrackListener listener;
    private LayoutInflater inflater;
    /**
     * Selection matches by key or by URI, and either match gives the row's check icon level 1.
     */
    private String selectedTrackId;
    /**
     * Compared with track keys ignoring case, in bindTrack and setPlayingTrack.
     */
    private String playingTrackId;
    private AudioPlayerHelper player;
    private Uri selectedUri;

    public RingtoneTrackAdapter(Context context, List tracks, TrackListener listener) {
        this.tracks = tracks;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.activeTrackId = RingtoneSettings.getCurrentRingtone(this.context);
        // The adapter itself is passed to the helper as its OnPlayChangeListener.
        player = new AudioPlayerHelper(this);
        // Stable ids need getItemId to return a distinct id for each track.
        setHasStableIds(true);
    }

    private void setPlayingTrack(RingtoneTrack track) {
        // A key that differs only in case leaves the stored key unchanged. track.getKey() must be
        // non-null.
        if (!track.getKey().equalsIgnoreCase(playingTrackId)) {
            playingTrackId = track.getKey();
        }
    }

    public void clearActiveTrack() {
        // Only stores the value; rows show the change on their next bind.
        activeTrackId = "";
    }

    public String getSelectedTrackId() {
        return selectedTrackId;
    }

    public Uri getSelectedUri() {
        return selectedUri;
    }

    public void bindTrack(TrackViewHolder holder, int position) {
        RingtoneTrack t = (RingtoneTrack) this.tracks.get(position);
        holder.itemView.setTag(t);
        holder.itemView.setOnClickListener(this);
        // Covers repeat by position: with 5 covers, position 7 uses index 2.
        int index = position % CoverResources.TRACK_COVERS.length;
        TrackViewHolder.iconOf(holder).setImageResource(CoverResources.TRACK_COVERS[index]);
        // The playing row gets the indicator, the highlight color and the player's controls bound
        // to it. Other rows reset to the plain color because holders are recycled.
        if (t.getKey().equalsIgnoreCase(playingTrackId)) {
            TrackViewHolder.indicatorOf(holder).setVisibility(View.VISIBLE);
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.bt));
            this.player.bind(TrackViewHolder.playButtonOf(holder), TrackViewHolder.progressOf(holder), TrackViewHolder.elapsedOf(holder), t, true);
        } else {
            TrackViewHolder.indicatorOf(holder).setVisibility(View.GONE);
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.e0));
        }
        if (this.activeTrackId != null && this.activeTrackId.equals(t.getKey())) {
            TrackViewHolder.activeMarkOf(holder).setVisibility(View.VISIBLE);
        } else {
            TrackViewHolder.activeMarkOf(holder).setVisibility(View.GONE);
        }
        TrackViewHolder.titleOf(holder).setText(t.getTitle());
        String duration = DurationFormatter.formatDuration(t.getDuration());
        // The subtitle is the formatted duration alone, or the duration followed by " | " and the
        // info when the info is non-empty.
        if (TextUtils.isEmpty(t.getInfo())) {
            TrackViewHolder.subtitleOf(holder).setText(duration);
        } else {
            TrackViewHolder.subtitleOf(holder).setText(String.format("%s | %s", duration, t.getInfo()));
        }
        // URIs are compared as strings. Concatenation turns a null track URI into "null", so that
        // side needs no null check.
        boolean keyMatches = this.selectedTrackId != null && this.selectedTrackId.equals(t.getKey());
        boolean uriMatches = this.selectedUri != null && ("" + this.selectedUri).equals("" + t.getUri());
        if (!keyMatches && !uriMatches) {
            TrackViewHolder.checkOf(holder).getDrawable().setLevel(0);
        } else {
            TrackViewHolder.checkOf(holder).getDrawable().setLevel(1);
        }
    }

    public void bindTrackPayloads(TrackViewHolder holder, int i, List payloads) {
        // Without payloads, this falls back to RecyclerView's default, which calls the
        // two-argument onBindViewHolder and so runs a full bindTrack.
        if (payloads == null || payloads.isEmpty()) {
            super.onBindViewHolder(holder, i, payloads);
        } else {
            RingtoneTrack track = (RingtoneTrack) this.tracks.get(i);
            // Non-Byte payloads, and byte values other than 1 and 2, are ignored.
            for (Object obj : payloads) {
                // Payload 1 shows the player controls, payload 2 hides them.
                if (obj instanceof Byte) {
                    byte byteValue = (byte) obj;
                    if (byteValue != 1) {
                        if (byteValue == 2) {
                            TrackViewHolder.indicatorOf(holder).setVisibility(View.GONE);
                            TrackViewHolder.playButtonOf(holder).setVisibility(View.GONE);
                            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.e0));
                        }
                    } else {
                        TrackViewHolder.indicatorOf(holder).setVisibility(View.VISIBLE);
                        TrackViewHolder.playButtonOf(holder).setVisibility(View.VISIBLE);
                        // Payload 1 also starts playback of this row's track.
                        this.player.play(TrackViewHolder.iconOf(holder), TrackViewHolder.progressOf(holder), TrackViewHolder.elapsedOf(holder), track);
                        holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.bt));
                    }
                }
            }
        }
    }

    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View v = inflater.inflate(R.layout.db, parent, false);
        return new TrackViewHolder(v);
    }

    /**
     * previous is not read. A null current leaves the playing highlight as it was; otherwise every
     * row is rebound.
     */
    public void updatePlayingTrack(RingtoneTrack previous, RingtoneTrack current) {
        if (current != null) {
            setPlayingTrack(current);
            notifyDataSetChanged();
        }
    }

    public void stopPlayback() {
        // Does nothing once destroy() has set the player to null.
        if (this.player != null) {
            this.player.stop();
        }
    }

    /**
     * Call this last: afterwards context and player are null, and the bind methods use both.
     */
    public void destroy() {
        this.player.release();
        this.player = null;
        this.context = null;
    }

    public void setSelection(String selectedTrackId, Uri selectedUri) {
        this.selectedTrackId = selectedTrackId;
        this.selectedUri = selectedUri;
    }

    @Override
    public void onPlayChanged(MediaBean previous, MediaBean current) {
        // Player callbacks must carry RingtoneTrack values, or these casts throw.
        updatePlayingTrack((RingtoneTrack) previous, (RingtoneTrack) current);
    }

    @Override
    public int getItemCount() {
        return this.tracks.size();
    }

    @Override
    public long getItemId(int i) {
        // Stable ids come from the track's id, not its position.
        return ((RingtoneTrack) this.tracks.get(i)).getId();
    }

    @Override
    public void onClick(View view) {
        // Only row itemViews carry a RingtoneTrack tag, set in bindTrack.
        if (view.getTag() instanceof RingtoneTrack) {
            RingtoneTrack track = (RingtoneTrack) view.getTag();
            // The playing track and the selection are set before the rebind and before the
            // listener runs. Both therefore see the new track, for example through
            // getSelectedTrackId().
            setPlayingTrack(track);
            setSelection(track.getKey(), track.getUri());
            notifyDataSetChanged();
            if (this.listener != null) {
                this.listener.onTrackChanged();
            }
            Analytics.logEvent(AnalyticsSession.getInstance(), "Manage_MusicPlay");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindTrack((TrackViewHolder) viewHolder, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i, List list) {
        bindTrackPayloads((TrackViewHolder) viewHolder, i, list);
    }

    public interface TrackListener {
        void onTrackChanged();
    }

    /**
     * Holds one row's views, found once per inflation and read through the static accessors.
     */
    static class TrackViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private TextView subtitleText;
        private TextView activeMark;
        private ImageView checkIcon;
        private final ImageView icon;
        private final ImageView playButton;
        private final View playingIndicator;
        private final SeekBar progressBar;
        private final TextView elapsedText;

        TrackViewHolder(View view) {
            super(view);
            activeMark = view.findViewById(R.id.a07);
            titleText = view.findViewById(R.id.a0c);
            subtitleText = view.findViewById(R.id.zm);
            checkIcon = view.findViewById(R.id.ls);
            playingIndicator = view.findViewById(R.id.s_);
            icon = view.findViewById(R.id.s8);
            playButton = view.findViewById(R.id.s9);
            elapsedText = view.findViewById(R.id.sa);
            progressBar = view.findViewById(R.id.sb);
        }

        static TextView subtitleOf(TrackViewHolder holder) {
            return holder.subtitleText;
        }

        static TextView titleOf(TrackViewHolder holder) {
            return holder.titleText;
        }

        static TextView activeMarkOf(TrackViewHolder holder) {
            return holder.activeMark;
        }

        static ImageView iconOf(TrackViewHolder holder) {
            return holder.icon;
        }

        static ImageView playButtonOf(TrackViewHolder holder) {
            return holder.playButton;
        }

        static View indicatorOf(TrackViewHolder holder) {
            return holder.playingIndicator;
        }

        static TextView elapsedOf(TrackViewHolder holder) {
            return holder.elapsedText;
        }

        static SeekBar progressOf(TrackViewHolder holder) {
            return holder.progressBar;
        }

        static ImageView checkOf(TrackViewHolder holder) {
            return holder.checkIcon;
        }
    }
}
