/*
 * onCreate derives a local file name and a download URL from the video and shows its thumbnail. It
 * then either uses a file already on disk or downloads one. Both paths end in onVideoReady, which
 * starts looped, muted playback and sets the ready flag. The lifecycle callbacks pause and resume
 * the VideoView only once it is ready, and onDestroy cancels the download by its tag. The Set
 * button needs ready, and only the chooser's OK result triggers the record, save, event and
 * dialog.
 */
package com.torsavia.videotomp3.wallpaper.video;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.torsavia.videotomp3.application.AppActivity;
import com.torsavia.videotomp3.network.bean.VideoBean;
import com.torsavia.videotomp3.wallpaper.bean.WallpaperChangeEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import unnamed.BaseDownloadCallback;
import unnamed.DownloadError;
import unnamed.FileNames;
import unnamed.FileUtils;
import unnamed.HttpRequests;
import unnamed.Preferences;
import unnamed.ToastUtils;
import unnamed.UrlHelper;
import unnamed.WallpaperApplier;
import unnamed.WallpaperFavorites;

/**
 * Previews a live wallpaper and sets it. The video is kept in filesDir/liveWallpaper (copied from
 * the gallery's cache when it is there, else downloaded); "Set" stores its path for
 * VideoWallpaperService and opens the system's live-wallpaper chooser on that service. When the
 * chooser reports it set, the video is recorded as set ("2") and the result sheet shows.
 */
public class LiveWallpaperDetailActivity extends AppActivity implements View.OnClickListener {
    private static final String EXTRA_VIDEO = "video";
    /**
     * Tag for the download request, used again in onDestroy to cancel it.
     */
    private static final String TASK_DOWNLOAD = "liveWallpaperDetail";
    /**
     * Matches the chooser's result in onActivityResult; any other request code is ignored there.
     */
    private static final int REQUEST_SET_WALLPAPER = 11;

    private VideoBean video;
    private File videoFile;
    /**
     * Becomes true once the file exists and playback has been started; it guards onResume, onPause
     * and the Set button.
     */
    private boolean ready;
    private VideoView videoView;
    private ImageView thumbnail;
    private View progressBar;

    /**
     * from and position tell where the user came from; the screen needs only the video.
     */
    public static void start(Context context, VideoBean video, String from, int position) {
        Intent intent = new Intent(context, LiveWallpaperDetailActivity.class);
        intent.putExtra(EXTRA_VIDEO, video);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_wallpaper_detail);
        video = getIntent().getParcelableExtra(EXTRA_VIDEO);
        if (video == null) {
            finish();
            return;
        }
        Toolbar toolbar = findViewById(R.id.live_detail_toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        videoView = findViewById(R.id.live_detail_video);
        thumbnail = findViewById(R.id.live_detail_thumbnail);
        progressBar = findViewById(R.id.live_detail_progress);
        findViewById(R.id.live_detail_set).setOnClickListener(this);

        // A "pev" video carries full URLs and gets a local name derived from its URL. Any other
        // type carries file names, which are used as is for the local file and joined to the
        // liveWallpaper path for the URL.
        boolean remote = "pev".equals(video.getType());
        String name = remote ? FileNames.toLocalName(video.getVideoUrl()) : video.getVideoUrl();
        String url = remote ? video.getVideoUrl() : UrlHelper.buildUrl("/website/RingWall/liveWallpaper/" + video.getVideoUrl());
        String imageUrl = remote ? video.getFullScreenUrl() : UrlHelper.buildUrl("/website/RingWall/liveWallpaper/" + video.getFullScreenUrl());
        Glide.with(this).load(imageUrl).placeholder(WallpaperApplier.colorPlaceholder(video.getAvgColor())).into(thumbnail);

        File dir = new File(getFilesDir(), "liveWallpaper");
        videoFile = new File(dir, name);
        // getExternalCacheDir can return null when shared storage is unavailable, and the gallery
        // copy is then skipped.
        File galleryCopy = getExternalCacheDir() == null ? null : new File(getExternalCacheDir(), "videoCache/" + name);
        // A copy is made only when the private file is missing and the cached one is non-empty.
        if (!videoFile.exists() && galleryCopy != null && galleryCopy.length() > 0) {
            dir.mkdirs();
            FileUtils.copyFile(galleryCopy, videoFile);
        }
        // An empty file counts as missing, so a zero-length leftover is downloaded again.
        if (videoFile.exists() && videoFile.length() > 0) {
            onVideoReady();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // Downloads into dir under name, the same place videoFile points to, so onVideoReady can
        // play it from there.
        HttpRequests.get().url(url).tag(TASK_DOWNLOAD).build().execute(new BaseDownloadCallback(dir.getPath(), name) {
            @Override
            public void onSuccess(Object file, String id) {
                onVideoReady();
            }

            @Override
            public void onProgress(float progress, long totalSize, String id) {
            }

            @Override
            public void onError(DownloadError error, Exception exception, String id) {
                // On failure ready stays false, so the Set button keeps showing the loading
                // message.
                progressBar.setVisibility(View.GONE);
                ToastUtils.show(R.string.cg);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The VideoView has no path before onVideoReady, so it is only started once ready.
        if (ready) {
            videoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ready) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any download still running under this screen's tag.
        HttpRequests.getInstance().cancelTag(TASK_DOWNLOAD);
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    private void onVideoReady() {
        // A download can finish after the user has left; the method returns early so playback is
        // not started for a closing screen.
        if (isFinishing()) {
            return;
        }
        ready = true;
        progressBar.setVisibility(View.GONE);
        // Looping and muting are applied once the player is prepared. Hiding the thumbnail only
        // then keeps it covering the view until the video can show.
        videoView.setOnPreparedListener(mp -> {
            mp.setLooping(true);
            mp.setVolume(0, 0);
            thumbnail.setVisibility(View.GONE);
        });
        videoView.setVideoPath(videoFile.getAbsolutePath());
        videoView.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.live_detail_set) {
            return;
        }
        if (!ready) {
            ToastUtils.show(R.string.live_wallpaper_loading);
            return;
        }
        // Stored before opening the chooser, because VideoWallpaperService reads this key when it
        // starts playing and whenever it becomes visible.
        Preferences.putString(VideoWallpaperService.KEY_VIDEO_PATH, videoFile.getAbsolutePath());
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(this, VideoWallpaperService.class));
        // Devices without the live-wallpaper chooser throw ActivityNotFoundException; a toast
        // explains this instead of crashing.
        try {
            startActivityForResult(intent, REQUEST_SET_WALLPAPER);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(R.string.live_wallpaper_unsupported);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the chooser gives a result other than RESULT_OK, and then nothing is
        // recorded.
        if (requestCode == REQUEST_SET_WALLPAPER && resultCode == RESULT_OK) {
            // Operation "2" means set as wallpaper, matching the event posted below; the
            // favourites store is then saved in the background.
            WallpaperFavorites.getInstance().addVideoOperate(video, "2");
            WallpaperFavorites.getInstance().saveVideoFavoritesAsync();
            EventBus.getDefault().post(new WallpaperChangeEvent("2"));
            new WallpaperApplier(video, null).buildSetDialog(this, 2);
        }
    }
}
