/*
 * Plays one track at a time with a looping MediaPlayer and mirrors its state in the row views
 * bound last: the cover image, a ProgressView kept in the cover's tag, a BarView and a time
 * TextView. setDataSource must come first, since every prepare reads that descriptor range. A tap
 * or a seek-bar drag either toggles or seeks the current track (matched by object or by name), or
 * goes through playTrack. playTrack notifies the TrackChangeListener, releases the old player and
 * prepares a new one. onPrepared then applies any pending seek and starts playback. While the
 * MediaPlayer exists, PlaybackHandler calls updateProgress every 80 ms.
 */
package com.torsavia.videotomp3.ringtone;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torsavia.videotomp3.application.AppContextWrapper;
import com.torsavia.videotomp3.ringtone.bean.TrackInfo;
import com.torsavia.videotomp3.utils.widget.ProgressView;
import com.torsavia.videotomp3.widget.BarView;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import java.io.FileDescriptor;
import java.lang.ref.WeakReference;

import unnamed.DebugLog;
import unnamed.DurationFormatter;
import unnamed.EventLogger;

public class RingtonePlayer implements View.OnClickListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener, SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "PopularMusicPlayer";
    private static final int MSG_SHOW_DURATION = 0;
    /**
     * Zero means the built-in play and pause drawables are used; setIcons replaces them.
     */
    private int defaultIconRes = 0;
    private int playingIconRes = 0;
    private MediaPlayer player;
    private TrackChangeListener listener;
    private PlaybackHandler progressHandler;
    private TrackInfo currentTrack;
    /**
     * Set only when togglePlayback pauses and cleared by startPlayback; pause, stop and
     * pauseIfPlaying leave it unchanged.
     */
    private boolean paused;
    private ImageView coverView;
    private ProgressView progressView;
    private BarView barView;
    private FileDescriptor dataSource;
    private long dataOffset;
    private long dataLength;
    private TextView timeView;
    /**
     * True from onPrepared until the next preparePlayer or onError; toggling, seeking and the stop
     * call in releasePlayer depend on it.
     */
    private boolean prepared;
    /**
     * Seek target in milliseconds for the next onPrepared; zero means start from the beginning.
     */
    private int pendingSeek;
    private boolean cardMode;
    /**
     * When true, the time text shows the total duration before the position.
     */
    private boolean durationFirst;

    public RingtonePlayer(TrackChangeListener listener) {
        this(listener, false);
    }

    public RingtonePlayer(TrackChangeListener listener, boolean cardMode) {
        this.listener = listener;
        this.cardMode = cardMode;
        durationFirst = AppContextWrapper.getInstance().isRtlLayout();
    }

    private int getIconRes(boolean playing) {
        if (playing) {
            return playingIconRes == 0 ? R.drawable.jk : playingIconRes;
        }
        return defaultIconRes == 0 ? R.drawable.jl : defaultIconRes;
    }

    private boolean isCurrentTrack(TrackInfo info) {
        // Two null tracks also count as current, through the == test.
        return currentTrack == info || (currentTrack != null && info != null
                && TextUtils.equals(currentTrack.name, info.name));
    }

    private void preparePlayer() {
        prepared = false;
        // Does nothing while a player exists or no track is chosen, so callers release first, as
        // playTrack does.
        if (player == null && currentTrack != null) {
            if (progressHandler == null) {
                // Created lazily on the calling thread's looper, and again after release nulls it.
                progressHandler = new PlaybackHandler(this);
            }
            try {
                player = new MediaPlayer();
                player.reset();
                // With looping on, a track restarts at its end instead of stopping.
                player.setLooping(true);
                // Every track reads the range last passed to setDataSource; playTrack does not
                // change it.
                player.setDataSource(dataSource, dataOffset, dataLength);
                player.setOnErrorListener(this);
                player.setOnPreparedListener(this);
                player.setOnSeekCompleteListener(this);
                player.setOnCompletionListener(this);
                player.setOnInfoListener(this);
                player.prepare();
            } catch (Exception e) {
                e.printStackTrace();
                // An unprepared player is dropped, so the next tap on the track prepares it anew.
                releasePlayer();
                if (progressView != null) {
                    progressView.stopProgress();
                }
                if (barView != null) {
                    barView.stopAnimating();
                }
            }
        }
    }

    private void startPlayback() {
        paused = false;
        // Requires a prepared player: the callers are onPrepared and togglePlayback, and
        // togglePlayback checks prepared.
        player.start();
        startProgressUpdates();
        if (coverView != null) {
            setPlayIcon(coverView, true);
        }
        if (progressView != null) {
            progressView.startProgress();
        }
        if (barView != null) {
            barView.setVisibility(View.VISIBLE);
            barView.startAnimating();
        }
    }

    private void togglePlayback() {
        // Taps that come before preparing finishes are ignored.
        if (prepared) {
            if (player.isPlaying()) {
                // paused is set only on this path, so isPaused reports a pause made by a tap.
                paused = true;
                pause();
            } else {
                startPlayback();
            }
        }
    }

    /**
     * Clears the track before the player, so an early return in preparePlayer leaves nothing half
     * set. Only a prepared player may be stopped; any other is just released.
     */
    private void releasePlayer() {
        currentTrack = null;
        if (player != null) {
            if (prepared) {
                player.stop();
            }
            player.release();
            player = null;
        }
    }

    private void setPlayIcon(ImageView target, boolean playing) {
        // A row may tag a separate ImageView for the icon; without one, the icon goes on the
        // target view itself.
        ImageView icon = (ImageView) target.getTag(R.id.ww);
        if (icon != null) {
            icon.setImageResource(getIconRes(playing));
        } else {
            target.setImageResource(getIconRes(playing));
        }
    }

    private void playTrack(ImageView source, TrackInfo info, int seekTo) {
        // The listener hears of the change only when a track was set before, and before the old
        // player is released.
        if (currentTrack != null) {
            listener.onTrackChanged(currentTrack, info);
        }
        releasePlayer();
        currentTrack = info;
        // A null source, as passed by play, keeps the cover that was bound before.
        if (source != null) {
            coverView = source;
        }
        pendingSeek = seekTo;
        preparePlayer();
    }

    private void startProgressUpdates() {
        if (progressHandler != null) {
            // Removing first keeps a single tick chain running; repeated starts would otherwise
            // post duplicate messages.
            progressHandler.removeMessages(MSG_SHOW_DURATION);
            progressHandler.sendEmptyMessageDelayed(MSG_SHOW_DURATION, 80);
        }
    }

    private void stopProgressUpdates() {
        if (progressHandler != null) {
            progressHandler.removeMessages(MSG_SHOW_DURATION);
        }
    }

    private void updateProgress() {
        // Ticks are ignored when the bound cover is tagged with a different track object, as after
        // its row is rebound to another item.
        if (player == null || coverView == null
                || currentTrack != coverView.getTag()) {
            return;
        }

        int duration = player.getDuration();
        int position = player.getCurrentPosition();
        if (duration <= 0) {
            return;
        }

        // Example: a duration of 30000 ms and a position of 7500 ms give progress 0.25; positions
        // outside that range are clamped to 0 or to the duration first.
        if (position < 0) {
            position = 0;
        }
        if (position > duration) {
            position = duration;
        }

        if (progressView != null) {
            progressView.setCurrentProgress(position * 1F / duration);
        }

        if (timeView != null) {
            if (durationFirst) {
                // The fraction uses the player's duration, but the text shows the track's stored
                // duration.
                timeView.setText(DurationFormatter.formatDuration(currentTrack.duration));
                timeView.append(" / ");
                timeView.append(DurationFormatter.formatDuration(position));
            } else {
                timeView.setText(DurationFormatter.formatDuration(position));
                timeView.append(" / ");
                timeView.append(DurationFormatter.formatDuration(currentTrack.duration));
            }
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public void pauseIfPlaying() {
        if (player != null && player.isPlaying()) {
            pause();
        }
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            // Ticks stop and the views go idle even when the player was not playing.
            player.pause();
        }
        stopProgressUpdates();
        if (coverView != null) {
            setPlayIcon(coverView, false);
        }
        if (progressView != null) {
            progressView.stopProgress();
        }
        if (barView != null) {
            barView.stopAnimating();
        }
    }

    public void stop() {
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            }
            // Unlike pause, this moves the position back to zero while the player stays prepared,
            // so the next tap starts the track over.
            player.seekTo(0);
        }
        stopProgressUpdates();
        if (coverView != null) {
            setPlayIcon(coverView, false);
        }
        if (progressView != null) {
            progressView.stopProgress();
        }
        if (barView != null) {
            barView.stopAnimating();
        }
    }

    public void bindView(ImageView coverView, TrackInfo info, BarView barView, TextView timeView) {
        this.timeView = timeView;
        this.coverView = coverView;
        this.barView = barView;
        // Each row's progress view is kept in its cover's tag, so every bind picks up the one for
        // that row.
        progressView = (ProgressView) (this.coverView.getTag(R.id.wy));
        // A prepared player on this row's track restores the live state and the current time; any
        // other row is shown idle with its full duration.
        if (isCurrentTrack(info)) {
            if (player != null && prepared) {
                if (player.isPlaying()) {
                    setPlayIcon(coverView, true);
                    if (progressView != null) {
                        progressView.startProgress();
                    }
                    if (barView != null) {
                        barView.setVisibility(View.VISIBLE);
                        barView.startAnimating();
                    }
                } else {
                    setPlayIcon(coverView, false);
                    if (progressView != null) {
                        progressView.stopProgress();
                    }
                    if (barView != null) {
                        barView.stopAnimating();
                    }
                }
                updateProgress();
                return;
            }
        }
        setPlayIcon(coverView, false);
        if (progressView != null) {
            progressView.stopProgress();
        }
        if (barView != null) {
            barView.stopAnimating();
        }
        // timeView must not be null on this path, unlike in updateProgress.
        timeView.setText(DurationFormatter.formatDuration(info.duration));
    }

    public void release() {
        // Drops all pending ticks; a later playTrack creates a new handler in preparePlayer.
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
            progressHandler = null;
        }
        releasePlayer();
    }

    public void setIcons(int defaultRes, int playingRes) {
        this.defaultIconRes = defaultRes;
        this.playingIconRes = playingRes;
    }

    @Override
    public void onClick(View v) {
        // The clicked view's tag must hold its TrackInfo.
        TrackInfo info = (TrackInfo) v.getTag();
        DebugLog.log(TAG, "onClick bean=" + info.name
                + ", currentPlayingBean=" + (currentTrack != null ? currentTrack.name : "null"));
        // A name match also adopts the tapped object as currentTrack, so updateProgress's identity
        // check against the cover tag still passes.
        if (isCurrentTrack(info) && player != null) {
            currentTrack = info;
            togglePlayback();
            return;
        }
        // Any other track starts from the beginning, with the clicked view as its cover.
        playTrack((ImageView) v, info, 0);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (progressView != null) {
            progressView.stopProgress();
        }
        if (barView != null) {
            barView.stopAnimating();
        }
        // An errored player takes no more calls: it is dropped, which ends the ticks, and the row
        // shows idle until a tap prepares the track anew.
        prepared = false;
        // prepared is cleared first, so releasePlayer releases the errored player without calling
        // stop on it.
        releasePlayer();
        if (coverView != null) {
            setPlayIcon(coverView, false);
        }
        // Logged under the card-mode event name when the player was built with cardMode true.
        EventLogger.logEvent(cardMode ? "PlayFail_Reason_Card" : "PlayFail_Reason");
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // A player released before preparing finished is ignored.
        if (player == null) {
            return;
        }
        prepared = true;
        // The pending seek is used once and then cleared.
        if (pendingSeek > 0) {
            player.seekTo(pendingSeek);
            pendingSeek = 0;
        }
        startPlayback();
        EventLogger.logEvent(cardMode ? "PlaySuccess_Card" : "PlaySuccess");
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code is ignored; only drags seek.
        if (!fromUser) {
            return;
        }
        TrackInfo info = (TrackInfo) seekBar.getTag();
        if (isCurrentTrack(info) && player != null) {
            if (prepared) {
                // progress goes straight to seekTo as milliseconds, so the bar's range must be in
                // milliseconds. Ticks pause until onSeekComplete restarts them.
                player.seekTo(progress);
                stopProgressUpdates();
            }
        } else {
            // Dragging another track's bar starts that track at the dragged position, using the
            // cover that is tagged on the bar.
            ImageView source = (ImageView) seekBar.getTag(R.id.ws);
            playTrack(source, info, progress);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (player != null) {
            stopProgressUpdates();
            // Ticks resume only if playback is still running after the seek.
            if (player.isPlaying()) {
                startProgressUpdates();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Must be set before play, or before a tap, for the track the range belongs to.
     */
    public void setDataSource(FileDescriptor fd, long offset, long length) {
        dataSource = fd;
        dataOffset = offset;
        dataLength = length;
    }

    public void play(TrackInfo info) {
        playTrack(null, info, 0);
    }

    public interface TrackChangeListener {
        /**
         * Called before the current track changes
         */
        void onTrackChanged(TrackInfo prev, TrackInfo next);
    }

    private static class PlaybackHandler extends Handler {
        /**
         * Weak, so queued ticks do not keep the player object reachable.
         */
        private WeakReference playerRef;

        PlaybackHandler(RingtonePlayer player) {
            this.playerRef = new WeakReference(player);
        }

        @Override
        public void handleMessage(Message msg) {
            RingtonePlayer player = (RingtonePlayer) playerRef.get();
            // The chain ends once the player object is collected or its MediaPlayer is released.
            if (player != null && getPlayer(player) != null) {
                tickProgress(player);
                sendEmptyMessageDelayed(MSG_SHOW_DURATION, 80);
            }
        }
    }

    /**
     * Static helpers the nested handler uses to read the player and run a tick.
     */
    static MediaPlayer getPlayer(RingtonePlayer player) {
        return player.player;
    }

    static void tickProgress(RingtonePlayer player) {
        player.updateProgress();
    }

}
