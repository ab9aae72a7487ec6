/*
 * The service only creates engines; each VideoEngine owns one MediaPlayer drawing onto its
 * surface. A player is built when the surface appears and paused when the wallpaper is hidden. On
 * becoming visible it is either resumed or rebuilt, if the stored path has changed. Losing the
 * surface or the engine releases the player.
 */
package com.torsavia.videotomp3.wallpaper.video;

import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;

import unnamed.LogUtils;
import unnamed.Preferences;

/**
 * The app's live wallpaper: plays the video stored under KEY_VIDEO_PATH muted in a loop. A video
 * chosen later is picked up the next time the wallpaper becomes visible.
 */
public class VideoWallpaperService extends WallpaperService {
    public static final String KEY_VIDEO_PATH = "liveWallpaperPath";

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    private class VideoEngine extends Engine {
        private MediaPlayer player;
        /**
         * Path the current player was built from, or null when nothing plays; it is compared with
         * the stored path to spot a new choice.
         */
        private String playingPath;

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            startPlayer(holder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (!visible) {
                if (player != null && player.isPlaying()) {
                    player.pause();
                }
                return;
            }
            // TextUtils.equals treats two nulls as equal, so with no stored path and no player
            // nothing happens.
            if (!TextUtils.equals(playingPath, Preferences.getString(KEY_VIDEO_PATH, null))) {
                startPlayer(getSurfaceHolder());
            } else if (player != null) {
                player.start();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            releasePlayer();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            releasePlayer();
        }

        private void startPlayer(SurfaceHolder holder) {
            // Releasing first keeps at most one player per engine and clears playingPath, which
            // stays null if the checks below fail.
            releasePlayer();
            String path = Preferences.getString(KEY_VIDEO_PATH, null);
            // A missing or deleted file leaves the wallpaper blank. Because playingPath is then
            // null, each later show tries again.
            if (path == null || !new File(path).exists()) {
                return;
            }
            playingPath = path;
            player = new MediaPlayer();
            try {
                player.setSurface(holder.getSurface());
                player.setDataSource(path);
                player.setLooping(true);
                player.setVolume(0, 0);
                // prepareAsync returns at once; playback begins in this callback when preparation
                // completes.
                player.setOnPreparedListener(MediaPlayer::start);
                player.prepareAsync();
            } catch (IOException e) {
                LogUtils.debug("VideoWallpaper", "cannot play " + path + ": " + e);
                releasePlayer();
            }
        }

        private void releasePlayer() {
            if (player != null) {
                player.release();
                player = null;
            }
            playingPath = null;
        }
    }
}
