/*
 * A caller stores the descriptor range with setDataSource, binds the page views with bindViews,
 * then calls playOrPause for each tap. A new track gets a fresh MediaPlayer that is prepared at
 * once, but playback starts only when onPrepared runs and sets prepared. While the track plays, a
 * main-thread Handler copies the position into the seek bar and time text every TICK_MS. The
 * prepared flag and the check of which MediaPlayer a callback came from keep late callbacks from a
 * released player away from the current one. release stops the tick and frees the player when the
 * page goes away.
 */
package com.torsavia.videotomp3.ringtone.play;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.torsavia.videotomp3.ringtone.bean.TrackInfo;
import com.torsavia.videotomp3.widget.SmoothSeekBar;

import java.io.FileDescriptor;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;
import unnamed.DurationFormatter;
import unnamed.IconUtils;

/**
 * The player page's playback, like RingtonePlayer for the lists: one track at a time, told apart
 * by name, played from the descriptor range set before each new track. It drives the page's play
 * button, seek bar and time text, and the current row's icon and animation. A track that ends is
 * reported to the listener, which moves on to the next one.
 */
public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Progress refresh interval in milliseconds, so the time text moves about five times a second.
     */
    private static final long TICK_MS = 200;

    public interface Listener {
        /** Called before the current track changes. */
        void onTrackChanged(TrackInfo prev, TrackInfo next);

        /**
         * Called only when the current, prepared player reaches its end, never after an error.
         */
        void onPlayCompleted(TrackInfo track);
    }

    private final Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private TrackInfo currentTrack;
    private boolean prepared;
    /**
     * Descriptor range for the next new track: setDataSource stores it and playOrPause reads it
     * when building a player. The descriptor is never closed here.
     */
    private FileDescriptor dataSource;
    private long dataOffset;
    private long dataLength;

    private ImageView playButton;
    private SmoothSeekBar seekBar;
    private TextView timeView;
    private LottieAnimationView animationView;
    private ImageView rowIcon;
    /**
     * Passed with the play state to IconUtils.getPlayIcon to pick the row's icon.
     */
    private int rowPosition;

    /**
     * The runnable reposts itself. Only one chain runs because every post is preceded by
     * removeCallbacks, and the chain stops only through removeCallbacks in pause, release,
     * onCompletion and onError.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            handler.postDelayed(this, TICK_MS);
        }
    };

    public AudioPlayer(Listener listener) {
        this.listener = listener;
    }

    /**
     * Takes effect on the next new track; the track playing keeps its source.
     */
    public void setDataSource(FileDescriptor fd, long offset, long length) {
        dataSource = fd;
        dataOffset = offset;
        dataLength = length;
    }

    public void bindViews(ImageView playButton, SmoothSeekBar seekBar, TextView timeView, TrackInfo track) {
        this.playButton = playButton;
        this.seekBar = seekBar;
        this.timeView = timeView;
        seekBar.setOnSeekBarChangeListener(this);
        // The max must be at least 1, so a stored duration of 0 gives max 1. onPrepared later
        // replaces it with the player's own duration.
        seekBar.setMax((int) Math.max(1, track.duration));
        seekBar.setProgress(0);
        timeView.setText(DurationFormatter.formatDuration(0));
    }

    /**
     * The current track toggles between playing and paused; another track starts from the top.
     */
    public void playOrPause(TrackInfo track) {
        // The same track (same reference or equal name) with a live player only toggles.
        // currentTrack is refreshed to the passed object so later callbacks carry the caller's
        // latest instance.
        if (player != null && isCurrent(track)) {
            currentTrack = track;
            // A tap before preparation finishes is ignored instead of calling isPlaying on an
            // unprepared player.
            if (!prepared) {
                return;
            }
            if (player.isPlaying()) {
                pause();
            } else {
                start();
            }
            return;
        }
        // The listener hears about the change before the old player is released, while prev is
        // still the track that was playing. Nothing is reported for the very first track.
        if (currentTrack != null) {
            listener.onTrackChanged(currentTrack, track);
        }
        releasePlayer();
        currentTrack = track;
        try {
            player = new MediaPlayer();
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            // Uses whatever range setDataSource last stored, so the range must be set before
            // asking for a new track.
            player.setDataSource(dataSource, dataOffset, dataLength);
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            releasePlayer();
            showState(false);
        }
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void pause() {
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
        handler.removeCallbacks(tick);
        showState(false);
    }

    /** Plays the current track again from the top. */
    public void replay() {
        // Does nothing before preparation or after an error has released the player.
        if (player != null && prepared) {
            player.seekTo(0);
            start();
        }
    }

    public void release() {
        handler.removeCallbacks(tick);
        releasePlayer();
    }

    /** The current row's animation, which runs while the track plays. */
    public void setAnimationView(LottieAnimationView view) {
        animationView = view;
    }

    /** The current row's icon, which shows the play state. */
    public void setPlayIconView(ImageView view, int position) {
        rowIcon = view;
        rowPosition = position;
    }

    /**
     * Tracks match by identity or by equal names, and TextUtils.equals counts two null names as
     * equal.
     */
    private boolean isCurrent(TrackInfo track) {
        return currentTrack == track || (currentTrack != null && track != null
                && TextUtils.equals(currentTrack.name, track.name));
    }

    private void start() {
        player.start();
        handler.removeCallbacks(tick);
        handler.post(tick);
        showState(true);
    }

    private void releasePlayer() {
        // prepared is cleared before release, so updateProgress and the seek listener stop using
        // the player at once. Stopping the tick and updating the views are left to the callers.
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void showState(boolean playing) {
        if (playButton != null) {
            playButton.setImageResource(playing ? R.drawable.jk : R.drawable.jl);
        }
        if (rowIcon != null) {
            // The row icon depends on both the state (1 playing, 0 paused) and the row's position.
            rowIcon.setImageResource(IconUtils.getPlayIcon(playing ? 1 : 0, rowPosition));
        }
        if (animationView != null) {
            if (playing) {
                animationView.playAnimation();
            } else {
                animationView.pauseAnimation();
            }
        }
    }

    private void updateProgress() {
        if (player == null || !prepared) {
            return;
        }
        int position = player.getCurrentPosition();
        if (seekBar != null) {
            seekBar.setProgress(position);
        }
        if (timeView != null) {
            timeView.setText(DurationFormatter.formatDuration(position));
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Ignores a callback from a player that a newer track has already replaced.
        if (mp != player) {
            return;
        }
        prepared = true;
        if (seekBar != null) {
            int duration = player.getDuration();
            // Prefers the player's duration; when the player reports 0 or less, it falls back to
            // the track's stored duration, at least 1.
            seekBar.setMax(duration > 0 ? duration : (int) Math.max(1, currentTrack.duration));
        }
        start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The views switch to paused for any player, but only the current, prepared player is
        // reported, so a stale player's end never advances the list.
        handler.removeCallbacks(tick);
        showState(false);
        if (mp == player && prepared) {
            listener.onPlayCompleted(currentTrack);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Freeing the player means a later tap on the same track builds a new player instead of
        // toggling a broken one.
        handler.removeCallbacks(tick);
        releasePlayer();
        showState(false);
        // Handled: no onCompletion follows, so a broken track does not skip to the next one.
        return true;
    }

    /** Only drags by the user seek, within the current track. */
    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // updateProgress calls setProgress with fromUser false, so the ticks never seek the player
        // back.
        if (fromUser && player != null && prepared) {
            player.seekTo(progress);
            if (timeView != null) {
                timeView.setText(DurationFormatter.formatDuration(progress));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }
}
