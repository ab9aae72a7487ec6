/*
 * One MediaPlayer, one current track and one set of row views are shared by all rows. play() tears
 * down the previous player, binds the row and prepares asynchronously. Once prepared, it starts
 * playing and a 200 ms tick that keeps the row's views in step. The button toggles pause and the
 * seek bar seeks in milliseconds. stop() and release() clear the player, and release() also drops
 * pending posts and the views.
 */
package unnamed;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torsavia.videotomp3.application.AppContextWrapper;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

/**
 * Previews one device sound at a time in a list row: the row's play button pauses and resumes,
 * its seek bar shows and moves the position, its text shows the time played. The listener hears
 * when another sound starts.
 */
public class AudioPlayerHelper implements SeekBar.OnSeekBarChangeListener {
    private static final long TICK_MS = 200;

    public interface OnPlayChangeListener {
        void onPlayChanged(MediaBean previous, MediaBean current);
    }

    private final OnPlayChangeListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Fixed instance, so removeCallbacks can find and drop it.
     */
    private final Runnable tick = this::updateProgress;
    private MediaPlayer player;
    /**
     * Player position, duration, and pause or resume are used only after preparation has finished;
     * this flag records that.
     */
    private boolean prepared;
    private MediaBean current;
    private ImageView playButton;
    private SeekBar seekBar;
    private TextView elapsedView;

    public AudioPlayerHelper(OnPlayChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the player on a row's views. With play, a sound other than the current one starts;
     * the current one keeps playing.
     */
    public void bind(ImageView playButton, SeekBar seekBar, TextView elapsed, MediaBean track, boolean play) {
        // A rebound row for the track already playing only re-attaches its views, so scrolling
        // does not restart the sound.
        if (play && !isCurrent(track)) {
            play(playButton, seekBar, elapsed, track);
            return;
        }
        attach(playButton, seekBar, elapsed);
        updateViews();
    }

    /** Starts the sound from its beginning. */
    public void play(ImageView playButton, SeekBar seekBar, TextView elapsed, MediaBean track) {
        // Read before stop(), which clears current.
        MediaBean previous = current;
        stop();
        current = track;
        // Views attach before preparing, so the row shows the track's stored duration and the
        // not-playing icon until the player is ready.
        attach(playButton, seekBar, elapsed);
        try {
            player = new MediaPlayer();
            player.setDataSource(AppContextWrapper.getAppContext(), track.getUri());
            player.setOnPreparedListener(mp -> {
                prepared = true;
                mp.start();
                updateViews();
                handler.post(tick);
            });
            // On completion the tick stops and the row shows the not-playing icon with the final
            // position. The player is kept, so the button can start it again.
            player.setOnCompletionListener(mp -> {
                handler.removeCallbacks(tick);
                updateViews();
            });
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed setup leaves nothing current, and the listener is not told.
            stop();
            return;
        }
        updateViews();
        // Posted, as the listener refreshes the list, which must not happen during a bind.
        handler.post(() -> listener.onPlayChanged(previous, track));
    }

    /** Stops and drops the sound; the row shows the play icon again. */
    public void stop() {
        handler.removeCallbacks(tick);
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        current = null;
        updateViews();
    }

    public void release() {
        stop();
        // Also drops a still-pending listener call from play(), so no callback arrives after
        // release.
        handler.removeCallbacksAndMessages(null);
        playButton = null;
        seekBar = null;
        elapsedView = null;
    }

    private boolean isCurrent(MediaBean track) {
        // Compared by URI text; String.valueOf keeps a null URI from throwing.
        return current != null && track != null && String.valueOf(current.getUri()).equals(String.valueOf(track.getUri()));
    }

    private void attach(ImageView playButton, SeekBar seekBar, TextView elapsed) {
        this.playButton = playButton;
        this.seekBar = seekBar;
        this.elapsedView = elapsed;
        playButton.setOnClickListener(v -> toggle());
        seekBar.setOnSeekBarChangeListener(this);
    }

    private void toggle() {
        // Taps before preparation finishes are ignored.
        if (player == null || !prepared) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
            handler.removeCallbacks(tick);
        } else {
            player.start();
            handler.post(tick);
        }
        updateViews();
    }

    private void updateProgress() {
        updateViews();
        // Reposts only while playing, so a pause or completion ends the loop without extra work.
        if (player != null && player.isPlaying()) {
            handler.postDelayed(tick, TICK_MS);
        }
    }

    private void updateViews() {
        // No row is attached yet, or the helper was released: there is nothing to draw into.
        if (playButton == null) {
            return;
        }
        boolean playing = player != null && prepared && player.isPlaying();
        playButton.setImageResource(playing ? R.drawable.jk : R.drawable.jl);
        int position = player != null && prepared ? player.getCurrentPosition() : 0;
        int duration = player != null && prepared ? player.getDuration() : (current != null ? (int) current.getDuration() : 0);
        // Kept at least 1, so an unknown duration of 0 never gives a zero maximum. For example,
        // before preparation a stored duration of 30000 sets max 30000 and progress 0.
        seekBar.setMax(Math.max(duration, 1));
        seekBar.setProgress(position);
        elapsedView.setText(DurationFormatter.formatDuration(position));
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only user drags seek. The setProgress calls in updateViews also land here and would
        // otherwise seek to the position just read.
        if (fromUser && player != null && prepared) {
            player.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }
}
