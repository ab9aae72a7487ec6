/*
 * Shows a swipeable pager of live-wallpaper videos and plays the selected page's video muted and
 * looping on that page's TextureView, using one shared MediaPlayer. Each video is first downloaded
 * into an external cache folder, then played from there. The list comes from favorites or the
 * repository, chosen by the source type in the launch intent. One native ad page may be inserted
 * into the pager, and toDataIndex maps pager positions back to list indices. Saving a wallpaper
 * needs a permission grant and the downloaded file; waitingDownload and pendingResume cover the
 * cases where the file arrives later or while the activity is in the background.
 */
package com.torsavia.videotomp3.wallpaper;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.torsavia.videotomp3.application.AppActivity;
import com.torsavia.videotomp3.application.AppContextWrapper;
import com.torsavia.videotomp3.network.bean.BaseWallpaperBean;
import com.torsavia.videotomp3.network.bean.VideoBean;
import com.torsavia.videotomp3.ringtone.RingtonePermissionManager;
import com.torsavia.videotomp3.wallpaper.bean.WallpaperChangeEvent;
import com.torsavia.videotomp3.wallpaper.bean.WallpaperLoadSuccessEvent;
import com.torsavia.videotomp3.wallpaper.video.LiveWallpaperDetailActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import unnamed.AdLoadListener;
import unnamed.AnalyticsSession;
import unnamed.Analytics;
import unnamed.LogUtils;
import unnamed.BaseDownloadCallback;
import unnamed.DownloadError;
import unnamed.FileNames;
import unnamed.InterstitialAds;
import unnamed.NativeAd;
import unnamed.HttpRequests;
import unnamed.NetworkUtils;
import unnamed.ScreenUtils;
import unnamed.ShareUtils;
import unnamed.PageMarginDecoration;
import unnamed.ToastUtils;
import unnamed.UrlHelper;
import unnamed.UriRequestBuilder;
import unnamed.WallpaperApplier;
import unnamed.WallpaperFavorites;
import unnamed.WallpaperRepository;

/**
 * Acts as the click listener for its own buttons and as the grant listener of its
 * RingtonePermissionManager; a grant reaches onGranted, which starts the save.
 */
public class LiveWallpaperGalleryActivity extends AppActivity implements View.OnClickListener,
        RingtonePermissionManager.GrantListener {

    /**
     * Extra keys written by start and read back in initFromIntent; the values are opaque keys and
     * only need to match on both sides.
     */
    static final String EXTRA_SOURCE_TYPE = "hn3lp4ie";
    static final String EXTRA_CATEGORY = "9fq0x4j8";
    static final String EXTRA_POSITION = "gf30x4U8";
    private static final String TAG = "AVideoGallery";
    private static final String CACHE_DIR_NAME = "videoCache";
    /**
     * Tag attached to every video download request, so cancelTag can drop the previous download
     * when a new page loads, and the pending one in onDestroy.
     */
    private static final String TASK_DOWNLOAD_VIDEO = "o1a5g5";

    /**
     * Stays -1 when the intent lacks the extra; initFromIntent then finishes the activity at once.
     */
    private int sourceType = -1;
    private String category;
    /**
     * Pager position, which counts the ad page once it is inserted; use toDataIndex before
     * indexing videos.
     */
    private int currentPosition = -1;
    /**
     * True from pager setup until onDelayedStart runs. While true, onPageSelected ignores events,
     * including the one caused by the initial setCurrentItem.
     */
    private boolean initializing = false;
    /**
     * Set by startPlayback when the prepared player starts and cleared by stopPlayback; onResume
     * and onPause use it to resume or pause the shared player.
     */
    private boolean playing;
    /**
     * True between onResume and onPause; a download that completes while this is false defers
     * playback through pendingResume.
     */
    private boolean inFront = false;
    /**
     * Set when the current page's download finished while the activity was not in front; onResume
     * then plays currentFile and clears the flag.
     */
    private boolean pendingResume = false;
    /**
     * Set after a successful save or download so onDestroy persists the video favorites once
     * instead of after every change.
     */
    private boolean favoritesChanged = false;
    /**
     * Set when the permission is granted before the video file exists; the download handler or
     * onResume then starts the save and clears it.
     */
    private boolean waitingDownload = false;

    private Context context;
    private ViewPager2 viewPager;
    private WallpaperAdapter adapter;
    private RingtonePermissionManager permissionHelper;
    private View downloadButton;
    private View wallpaperButton;
    private View likeButton;
    private AppCompatImageView stateIcon;
    private AppCompatImageView hintIcon;
    private ImageView likeIcon;
    private ObjectAnimator hintAnimator;

    /**
     * Wraps the current page's SurfaceTexture. Each preparePlayer call replaces it and releases
     * the old one; onDestroy releases the last one.
     */
    private Surface surface;
    private MediaPlayer mediaPlayer;
    private WallpaperApplier wallpaperSetter;
    private ArrayList<VideoBean> videos;
    private ArrayList<String> savedIds;
    /**
     * Cache file names whose download has started. Successful downloads remove their name, and
     * onDestroy deletes the files for any names still listed.
     */
    private ArrayList<String> downloadingNames = new ArrayList<>();
    /**
     * Cache file for the current page, set by loadCurrentVideo before its download starts; the
     * save and the download handler compare against it.
     */
    private File currentFile;
    /**
     * Also read by DownloadCallback.onError so that errors for a page the user has left are
     * ignored.
     */
    private String currentVideoName;
    /**
     * Used only to log how long a download took.
     */
    private long downloadStartTime;

    private View bottomAdView;
    private View bottomAdContainer;
    /**
     * Makes requestNativeAd run once per activity.
     */
    private boolean adRequested;
    /**
     * Set once the ad page has been inserted; later ad loads are then ignored.
     */
    private boolean adShown;
    private NativeAd nativeAd;
    /**
     * Registered in requestNativeAd and removed in onDestroy. When an ad finishes loading, it
     * takes the cached ad from InterstitialAds.
     */
    private final AdLoadListener adListener = new AdLoadListener() {
        @Override
        public void onAdLoaded() {
            handleNativeAd((NativeAd) InterstitialAds.getInstance().getCachedAd());
        }

        public void handleNativeAd(NativeAd nativeAd) {
            // Returns without acting once the ad page is shown or the activity is finishing, so at
            // most one ad page is ever inserted.
            if (adShown || isFinishing()) return;
            // A previously held ad that differs from the new one is destroyed before being
            // replaced, so only one NativeAd is kept alive.
            if (LiveWallpaperGalleryActivity.this.nativeAd != null && LiveWallpaperGalleryActivity.this.nativeAd != nativeAd) {
                LiveWallpaperGalleryActivity.this.nativeAd.destroy();
            }
            LiveWallpaperGalleryActivity.this.nativeAd = nativeAd;
            loadAd();
        }
    };

    /**
     * Launch helper. sourceType must not be -1, because initFromIntent finishes the activity when
     * the extra is missing or -1.
     */
    public static void start(Context context, int sourceType, int currentPosition, String category) {
        Intent intent = new Intent(context, LiveWallpaperGalleryActivity.class);
        intent.putExtra(EXTRA_POSITION, currentPosition);
        intent.putExtra(EXTRA_CATEGORY, category);
        intent.putExtra(EXTRA_SOURCE_TYPE, sourceType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered guard avoids registering twice; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.ag);
        context = this;
        // Views must be bound before initFromIntent, because initFromIntent calls updateLikeIcon,
        // which uses likeIcon.
        bindViews();
        initFromIntent(savedInstanceState);
        setupAdContainer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        inFront = true;
        // A download that finished in the background left the file in currentFile; it is played
        // now that the page is visible again.
        if (pendingResume) {
            pendingResume = false;
            playVideoAt(currentPosition, currentFile.getAbsolutePath());
            // A save asked for while the file was still downloading runs now that it is here.
            if (waitingDownload) {
                waitingDownload = false;
                startWallpaperSet(getCurrentVideo());
            }
        }
        // Resumes the shared player that onPause paused, but only if a prepared video was playing.
        if (playing) {
            mediaPlayer.start();
        }
        if (permissionHelper != null) {
            permissionHelper.refreshAfterSettings(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        inFront = false;
        if (playing) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        // When finishing, player callbacks and the surface are detached so that late callbacks
        // cannot touch views being torn down; the player itself is released in onDestroy.
        if (isFinishing() && mediaPlayer != null) {
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnInfoListener(null);
            mediaPlayer.setOnVideoSizeChangedListener(null);
            mediaPlayer.setSurface(null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results that arrive while finishing are dropped; otherwise they go to the permission
        // helper, which may call onGranted.
        if (isFinishing()) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes cache files whose download never reported success, then persists favorites if a
        // save or download changed them.
        deleteCachedFiles();
        if (favoritesChanged) {
            favoritesChanged = false;
            WallpaperFavorites.getInstance().saveVideoFavoritesAsync();
        }
        EventBus.getDefault().unregister(this);
        if (permissionHelper != null) {
            permissionHelper.release();
        }
        pauseHintAnimator();
        // Cancels any running download so its callback does not arrive after the player and views
        // are gone.
        HttpRequests.getInstance().cancelTag(TASK_DOWNLOAD_VIDEO);
        InterstitialAds.getInstance().removeListener(adListener);
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }

        // The player is released before its surface.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    @Override
    public void onGranted(int requestCode) {
        // Starts the save for the current page, or defers it. If the video is neither marked
        // downloaded nor present in the cache, waitingDownload makes the download handler or
        // onResume run startWallpaperSet later.
        VideoBean video = getCurrentVideo();
        if (video == null) {
            return;
        }
        if (!video.isDownloaded() && (currentFile == null || !currentFile.exists())) {
            waitingDownload = true;
            LogUtils.debug(TAG, "wait for download");
            return;
        }
        startWallpaperSet(video);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Download button: needs a permission helper and a network connection. It starts the
            // bouncing hint, then asks for the permission; the grant arrives in onGranted.
            case R.id.nk: {
                if (permissionHelper == null) {
                    return;
                }
                if (!NetworkUtils.isConnected(AppContextWrapper.getAppContext())) {
                    ToastUtils.show(R.string.cg);
                    return;
                }
                updateDownloadState(true, false);
                permissionHelper.requestRuntimePermission(3, 3, true);
                Analytics.logEvent("LiveWallpapersPlaylist", "Click_Download");
                Analytics.logSessionEvent(AnalyticsSession.current(), "Live_ClickDownload");
            }
            break;
            // Wallpaper button: opens the detail screen for the current video at the current pager
            // position.
            case R.id.a1j: {
                VideoBean video = getCurrentVideo();
                if (video == null) {
                    return;
                }
                LiveWallpaperDetailActivity.start(this, video, "", currentPosition);
                Analytics.logEvent("LiveWallpapersPlaylist", "Click_Wallpaper");
                Analytics.logSessionEvent(AnalyticsSession.current(), "Live_ClickWallpaper");
            }
            break;
            // Like button: flips the local like and posts a change event so other screens update;
            // refreshFavoriteChanged here also receives it.
            case R.id.np: {
                VideoBean video = getCurrentVideo();
                if (video == null) {
                    return;
                }
                boolean liked = !video.isLocalLike();
                WallpaperFavorites.getInstance().setVideoLocalLike(video, liked);
                updateLikeIcon(liked);
                ToastUtils.show(liked ? R.string.a2 : R.string.jy);
                EventBus.getDefault().post(new WallpaperChangeEvent(true));
                Analytics.logEvent("LiveWallpapersPlaylist", "Click_Like");
                Analytics.logSessionEvent(AnalyticsSession.current(), "Click_Like");
            }
            break;
            // Share button: formats a share text from two string resources and the share link.
            case R.id.m2:
                ShareUtils.share(this, String.format(getString(R.string.mx), getString(R.string.af), ShareUtils.getShareLink()));
                Analytics.logEvent("LiveWallpapersPlaylist", "Click_Share");
                Analytics.logSessionEvent(AnalyticsSession.current(), "Live_ClickShare");
                break;
        }
    }

    /**
     * Called on the main thread for every WallpaperChangeEvent. It only turns a like on when
     * favorites report the current video liked and the bean does not yet show it; it never clears
     * a like.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshFavoriteChanged(WallpaperChangeEvent changeFavoriteEvent) {
        if (changeFavoriteEvent.isChangeFavorite()) {
            BaseWallpaperBean wallpaperBean = getCurrentVideo();
            if (wallpaperBean != null && !wallpaperBean.isLocalLike()
                    && WallpaperFavorites.getInstance().isVideoLiked(wallpaperBean.getId())) {
                wallpaperBean.setLocalLike(true);
                updateLikeIcon(true);
            }
        }
    }

    /**
     * Binds the toolbar's back navigation and the four action buttons to this activity's click
     * handling, and keeps references to the icons and ad views.
     */
    private void bindViews() {
        Toolbar toolbar = findViewById(R.id.y_);
        toolbar.setNavigationOnClickListener(this::onBackClicked);

        findViewById(R.id.m2).setOnClickListener(this);
        stateIcon = findViewById(R.id.kj);
        hintIcon = findViewById(R.id.kk);
        downloadButton = findViewById(R.id.nk);
        downloadButton.setOnClickListener(this);
        wallpaperButton = findViewById(R.id.a1j);
        wallpaperButton.setOnClickListener(this);
        likeButton = findViewById(R.id.np);
        likeButton.setOnClickListener(this);
        likeIcon = findViewById(R.id.kq);
        bottomAdView = findViewById(R.id.n0);
        bottomAdContainer = findViewById(R.id.bc);
    }

    private void initFromIntent(Bundle savedInstanceState) {
        // Reads the extras and picks the data source: 4 uses downloaded videos, 5 uses liked
        // videos, and any other value uses the repository list.
        sourceType = getIntent().getIntExtra(EXTRA_SOURCE_TYPE, -1);
        if (sourceType == -1) {
            finish();
            return;
        }
        category = getIntent().getStringExtra(EXTRA_CATEGORY);
        currentPosition = getIntent().getIntExtra(EXTRA_POSITION, 0);
        if (sourceType == 4) {
            videos = WallpaperFavorites.getInstance().getDownloadedVideos();
        } else if (sourceType == 5) {
            videos = WallpaperFavorites.getInstance().getLikedVideos();
        } else {
            videos = WallpaperRepository.getInstance().getVideos();
        }
        savedIds = new ArrayList<>();
        permissionHelper = new RingtonePermissionManager(this);
        permissionHelper.setPermissionListener(this);
        mediaPlayer = new MediaPlayer();
        initializing = true;
        viewPager = findViewById(R.id.a2q);
        // An offscreen limit of 1 keeps both neighbors laid out, so the transformer can show them
        // beside the current page.
        viewPager.setOffscreenPageLimit(1);
        adapter = new WallpaperAdapter(this);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentPosition, false);
        int spaceCardPx = ScreenUtils.dpToPx(this, 40);
        viewPager.addItemDecoration(new PageMarginDecoration(spaceCardPx));
        // Example: if 40 dp is 110 px on a 1080 px wide screen, split = 110 * 2 + 216 = 436 px. A
        // neighbor at position ±1 is shifted 436 px toward the center, scaled to 0.8 and faded to
        // alpha 0.3. rtlSign flips the shift direction.
        int splitWidthPx = spaceCardPx * 2 + (int) (ScreenUtils.getScreenWidth(this) * 0.2f);
        int rtlSign = (AppContextWrapper.getInstance().isRtlLayout() ? -1 : 1);
        // Worked values: at position 0, scale is 1, alpha is 1 and Z is 0; at position 0.5, scale
        // is 0.9, alpha is 0.65 and Z is -0.5. The page nearest the center therefore draws above
        // its neighbors.
        viewPager.setPageTransformer((page, position) -> {
            float scale = 1 - Math.abs(position) * 0.2f;
            page.setTranslationX(splitWidthPx * -1 * position * rtlSign);
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setZ(-Math.abs(position));
            page.setAlpha(1 - Math.abs(position) * 0.7f);
        });
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Ignored during setup, so that the delayed first load is not duplicated by the
                // setCurrentItem event.
                if (initializing) {
                    return;
                }
                int oldPage = currentPosition;
                LogUtils.debug(TAG, "onPageSelected pos=" + position + ", oldPage=" + oldPage);
                currentPosition = position;
                // The old page's texture listener is cleared and its thumbnail is shown again
                // before the player stops. The player is not reset here, because preparePlayer
                // resets it when the next video starts.
                resetSurfaceAt(oldPage);
                stopPlayback(false);
                // On the ad page the action buttons and bottom ad are hidden, and no video loads.
                if (isAdPosition(position)) {
                    setControlsVisible(false);
                    return;
                }
                setControlsVisible(true);
                loadCurrentVideo();
                BaseWallpaperBean video = getVideoAt(position);
                if (video != null) {
                    updateLikeIcon(video.isLocalLike());
                    // savedIds holds the ids whose save succeeded in this activity. The download
                    // icon switches to its saved state only once at least one save has succeeded.
                    if (!savedIds.isEmpty()) {
                        updateDownloadState(false, savedIds.contains(video.getId()));
                    }
                }
                Analytics.logEvent("LiveWallpapersPlaylist", "PlaylistPagePV");
                Analytics.logSessionEvent(AnalyticsSession.current(), "Live_PlaylistPagePV");
            }
        });
        // Notifies the adapter that its data set has changed, after the page-change callback has
        // been registered.
        adapter.notifyDataSetChanged();
        BaseWallpaperBean video = getCurrentVideo();
        if (video != null) {
            updateLikeIcon(video.isLocalLike());
        }
        // After 100 ms this loads the first video, then clears initializing so page-selected events
        // take effect from then on.
        AppContextWrapper.getInstance().postDelayedOnMain(() -> onDelayedStart(), 100);
        // Source types 4 and 5 skip the ad inside requestNativeAd.
        requestNativeAd();
    }

    /**
     * Runs once, 100 ms after setup, when the first page's views are more likely to be attached.
     * It then enables page-selected handling.
     */
    private void onDelayedStart() {
        loadCurrentVideo();
        initializing = false;
    }

    /**
     * Returns null on the ad page or when the position is outside the list.
     */
    private VideoBean getCurrentVideo() {
        LogUtils.debug(TAG, "get current position=" + currentPosition);
        return getVideoAt(currentPosition);
    }

    private void onBackClicked(View v) {
        finish();
    }

    /**
     * Clearing the listener stops a surface that becomes available late from preparing the page
     * the user has left.
     */
    private void resetSurfaceAt(int position) {
        WallpaperAdapter.VideoViewHolder holder = getHolderAt(position);
        if (holder != null) {
            holder.textureView.setSurfaceTextureListener(null);
            holder.thumbnail.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Exceptions from stop are ignored so that stopping is attempted in any player state. With
     * isReset, reset returns the player to idle so that a new data source can be set.
     */
    private void stopPlayback(boolean isReset) {
        playing = false;
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        } catch (IllegalStateException e) {
        }
        if (isReset) {
            mediaPlayer.reset();
        }
    }

    /**
     * Used as the prepared listener, so playback and the playing flag start only after
     * prepareAsync has finished.
     */
    private void startPlayback(MediaPlayer mp) {
        playing = true;
        mp.start();
    }

    private void preparePlayer(SurfaceTexture surfaceTexture, String videoPath, WallpaperAdapter.VideoViewHolder holder) {
        // Order matters: reset to idle, swap the surface, set source and output, configure looping
        // with zero volume, attach listeners, then prepare asynchronously. startPlayback starts
        // playback once preparation is done.
        stopPlayback(true);
        try {
            if (surface != null) {
                surface.release();
            }
            surface = new Surface(surfaceTexture);
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.setSurface(surface);
            mediaPlayer.setLooping(true);
            mediaPlayer.setVolume(0, 0);
            mediaPlayer.setOnPreparedListener(this::startPlayback);
            mediaPlayer.setOnInfoListener((mp, what, extra) -> {
                // When the first frame renders, the spinner and thumbnail are hidden 100 ms later,
                // revealing the video beneath them.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    AppContextWrapper.getInstance().postDelayedOnMain(() -> {
                        holder.progressBar.setVisibility(View.INVISIBLE);
                        holder.thumbnail.setVisibility(View.INVISIBLE);
                        LogUtils.debug(TAG, "hide progress loading");
                    }, 100);
                    return true;
                }
                return false;
            });
            mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> onVideoSizeChanged(holder, mp, width, height));
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.debug(TAG, "error=" + e.getLocalizedMessage());
        }
    }

    /**
     * Uses the TextureView's current size, so a view not yet measured (width or height 0) gets no
     * transform.
     */
    private void onVideoSizeChanged(WallpaperAdapter.VideoViewHolder holder, MediaPlayer mp, int width, int height) {
        int holderWidth = holder.textureView.getWidth();
        int holderHeight = holder.textureView.getHeight();
        applyVideoScale(holder.textureView, holderWidth, holderHeight, width, height);
    }

    private void loadCurrentVideo() {
        // Resolves the cache file for the current page. If a non-empty copy exists, it plays at
        // once; otherwise it shows the spinner and starts a download whose callback plays it.
        if (isAdPosition(currentPosition)) {
            return;
        }
        VideoBean video = getVideoAt(currentPosition);
        if (video == null) {
            return;
        }
        downloadStartTime = System.currentTimeMillis();
        String cacheDir = getVideoCacheDir();
        currentVideoName = video.getVideoUrl();
        // The cache name is the video URL by default; "pev" items map their URL through
        // FileNames.toLocalName instead.
        if ("pev".equals(video.getType())) {
            currentVideoName = FileNames.toLocalName(video.getVideoUrl());
        }
        LogUtils.debug(TAG, "videoType=" + video.getType() + ", videoName=" + currentVideoName);
        currentFile = new File(cacheDir, currentVideoName);
        if (currentFile.exists() && currentFile.length() > 0) {
            playVideoAt(currentPosition, currentFile.getAbsolutePath());
            return;
        }
        WallpaperAdapter.VideoViewHolder holder = getHolderAt(currentPosition);
        if (holder != null) {
            holder.progressBar.setVisibility(View.VISIBLE);
        }
        // Recorded before the request, so that onDestroy deletes this file if success never
        // arrives.
        downloadingNames.add(currentVideoName);
        // Only one download runs at a time; swiping to a new page cancels the previous page's
        // download.
        HttpRequests.getInstance().cancelTag(TASK_DOWNLOAD_VIDEO);
        DownloadCallback callback = new DownloadCallback(cacheDir, currentVideoName);
        // Non-"pev" items hold a path relative to the live-wallpaper folder; "pev" items hold a
        // full URL that is used as is.
        String videoUrl = UrlHelper.buildUrl("/website/RingWall/liveWallpaper/" + video.getVideoUrl());
        if ("pev".equals(video.getType())) {
            videoUrl = video.getVideoUrl();
        }
        LogUtils.debug(TAG, "download video url=" + videoUrl);
        UriRequestBuilder builder = HttpRequests.get().url(videoUrl);
        builder.tag(TASK_DOWNLOAD_VIDEO).build().execute(callback);
    }

    private void playVideoAt(int position, String videoPath) {
        // If the page's holder is not laid out yet, nothing plays for that page.
        WallpaperAdapter.VideoViewHolder holder = getHolderAt(position);
        if (holder == null) {
            return;
        }
        TextureView textureView = holder.textureView;
        // Prepares immediately when the TextureView already has a surface. Otherwise it waits for
        // onSurfaceTextureAvailable, which resetSurfaceAt cancels if the user swipes away first.
        if (textureView.isAvailable()) {
            preparePlayer(textureView.getSurfaceTexture(), videoPath, holder);
        } else {
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                    LiveWallpaperGalleryActivity.this.preparePlayer(surfaceTexture, videoPath, holder);
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                    // Returning true lets the TextureView release its SurfaceTexture when it is
                    // destroyed.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

                }
            });
        }
    }

    /**
     * ViewPager2's first child is its internal RecyclerView. Returns null when that view is
     * absent, when the page is not bound, or when the page is the ad page.
     */
    private WallpaperAdapter.VideoViewHolder getHolderAt(int position) {
        RecyclerView recyclerView = (RecyclerView) viewPager.getChildAt(0);
        if (recyclerView == null) {
            return null;
        }
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder instanceof WallpaperAdapter.VideoViewHolder) {
            return (WallpaperAdapter.VideoViewHolder) viewHolder;
        }
        return null;
    }

    /**
     * Returns null for the ad page and for positions outside the list.
     */
    private VideoBean getVideoAt(int position) {
        int index = toDataIndex(position);
        if (index >= 0 && index < videos.size()) {
            return videos.get(index);
        }
        return null;
    }

    private String getVideoCacheDir() {
        // requireNonNull throws if external storage offers no cache directory, so every load and
        // the cleanup depend on it.
        File externalCacheDir = context.getExternalCacheDir();
        Objects.requireNonNull(externalCacheDir);
        return externalCacheDir.getAbsolutePath() + File.separator + CACHE_DIR_NAME;
    }

    /**
     * Three states: downloading shows the bouncing hint; downloaded hides the hint and swaps the
     * state icon; neither stops the hint but leaves it visible.
     */
    private void updateDownloadState(boolean downloading, boolean downloaded) {
        if (downloading) {
            hintIcon.setVisibility(View.VISIBLE);
            stateIcon.setImageResource(R.drawable.hc);
            startHintAnimation();
        } else if (downloaded) {
            stopHintAnimation();
            hintIcon.setVisibility(View.GONE);
            stateIcon.setImageResource(R.drawable.he);
        } else {
            stopHintAnimation();
            hintIcon.setVisibility(View.VISIBLE);
            stateIcon.setImageResource(R.drawable.hc);
        }
    }

    /**
     * The animator is built once and moves the hint from -14 dp to +14 dp over 1 s, repeating
     * forever; later calls only restart it.
     */
    private void startHintAnimation() {
        if (hintAnimator == null) {
            int offsetPx = ScreenUtils.dpToPx(context, 14);
            hintAnimator = ObjectAnimator.ofFloat(hintIcon, "translationY", new float[]{
                    -1 * offsetPx, 0, +offsetPx});
            hintAnimator.setDuration(1000);
            hintAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }
        hintAnimator.start();
    }

    /**
     * Pauses the animator and eases the hint back to its resting offset of 0.
     */
    private void stopHintAnimation() {
        if (hintAnimator != null) {
            hintAnimator.pause();
        }
        hintIcon.animate().translationY(0).start();
    }

    private void startWallpaperSet(VideoBean video) {
        // The setter and its listener are created once and then reused for every save in this
        // activity.
        if (wallpaperSetter == null) {
            wallpaperSetter = new WallpaperApplier(new WallpaperApplier.ResultListener() {
                @Override
                public void onSaveSucceeded() {
                    // The setter is made once, so the saved video is the one it was last given.
                    VideoBean saved = wallpaperSetter.getVideo();
                    if (saved != null) {
                        savedIds.add(saved.getId());
                    }
                    updateDownloadState(false, true);
                    favoritesChanged = true;
                }

                @Override
                public void onWallpaperApplied() {

                }
            });
        }
        // The saved copy gets a timestamped name, so saving the same video twice gives two
        // different names.
        String fileName = buildFileName(currentVideoName);
        wallpaperSetter.setVideo(video);
        wallpaperSetter.saveVideo(context, fileName, currentFile);
    }

    /**
     * Examples, with T being the current time in milliseconds: "clip.mp4" becomes "clip-T.mp4";
     * "a.b.mp4" becomes "a-T.mp4", because only the first and last dot-separated parts are kept. A
     * name without a dot is returned unchanged, and an empty or null name gives "T.mp4".
     */
    private String buildFileName(String name) {
        if (TextUtils.isEmpty(name)) {
            return System.currentTimeMillis() + ".mp4";
        }
        if (!name.contains(".")) {
            return name;
        }
        String[] parts = name.split("\\.");
        return String.format("%s-%s.%s", parts[0], System.currentTimeMillis(),
                parts[parts.length - 1]);
    }

    private void updateLikeIcon(boolean liked) {
        likeIcon.setImageResource(liked ? R.drawable.ik : R.drawable.ij);
    }

    /**
     * Unlike stopHintAnimation, this drops the animator, so it runs only at teardown in onDestroy.
     */
    private void pauseHintAnimator() {
        if (hintAnimator != null) {
            hintAnimator.pause();
            hintAnimator = null;
        }
    }

    private void requestNativeAd() {
        // Source types 4 and 5 never get an ad page.
        if (sourceType == 4 || sourceType == 5) return;
        if (adRequested) return;
        adRequested = true;
        InterstitialAds.getInstance().addListener(adListener);
        NativeAd cachedAd = (NativeAd) InterstitialAds.getInstance().getCachedAd();
        // A ready, unexpired cached ad is inserted at once. Otherwise a new ad is requested, and
        // it arrives through adListener.
        if (cachedAd != null && cachedAd.isReady() && !cachedAd.isExpired()) {
            nativeAd = cachedAd;
            loadAd();
        } else {
            InterstitialAds.getInstance().requestAd();
        }
    }

    /**
     * Always false until loadAd sets adapter.adPosition.
     */
    private boolean isAdPosition(int position) {
        int adPosition = adapter.adPosition;
        return adPosition >= 0 && position == adPosition;
    }

    // Maps a pager position to an index in the video list, skipping the ad page.
    private int toDataIndex(int position) {
        // Example with adPosition 3: positions 0 to 2 map to themselves, position 3 maps to -1,
        // and position 4 maps to index 3.
        int adPosition = adapter.adPosition;
        if (adPosition < 0 || position < adPosition) {
            return position;
        }
        if (position == adPosition) {
            return -1;
        }
        return position - 1;
    }

    // Inserts the ad page two pages after the current one, at most at the end of the list.
    private void loadAd() {
        if (adShown) {
            return;
        }
        // Example: current page 5 with 10 videos gives ad position 7; current page 9 gives 11,
        // capped to 10, which makes the ad the last page.
        int adPosition = currentPosition + 2;
        if (adPosition > videos.size()) {
            adPosition = videos.size();
        }
        adapter.adPosition = adPosition;
        adapter.notifyItemInserted(adPosition);
        adShown = true;
    }

    private void setControlsVisible(boolean visible) {
        // INVISIBLE keeps the buttons' layout space, so the controls do not shift when they
        // return.
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        downloadButton.setVisibility(visibility);
        likeButton.setVisibility(visibility);
        wallpaperButton.setVisibility(visibility);
        if (!adDisabled) {
            if (bottomAdView != null) {
                bottomAdView.setVisibility(visibility);
            }
            if (bottomAdContainer != null) {
                bottomAdContainer.setVisibility(visibility);
            }
        }
    }

    private void deleteCachedFiles() {
        // Lists the cache files whose download never reported success and deletes any of them that
        // still exist; exceptions during deletion are ignored.
        if (downloadingNames.isEmpty()) {
            return;
        }
        String cacheDirPath = getVideoCacheDir();
        try {
            for (String fileName : downloadingNames) {
                File file = new File(cacheDirPath, fileName);
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
        }
    }

    // Scales the texture so the video fills the view without distortion (center crop).
    private void applyVideoScale(TextureView textureView, int viewW, int viewH, int videoW, int videoH) {
        // A view that is not measured yet gets no transform.
        if (textureView == null || viewW == 0 || viewH == 0) return;

        float viewRatio = (float) viewW / viewH;
        float videoRatio = (float) videoW / videoH;

        float scaleX = 1f;
        float scaleY = 1f;

        // The TextureView stretches the video to the view, so the longer axis is scaled back up
        // around the view center. Example: a 1080x1920 view (ratio 0.5625) with a 1920x1080 video
        // (ratio 1.778) gives scaleX 3.16 and scaleY 1, and the overflow is cropped equally on
        // both sides.
        if (videoRatio > viewRatio) {
            scaleX = videoRatio / viewRatio;
            scaleY = 1f;
        } else {
            scaleX = 1f;
            scaleY = viewRatio / videoRatio;
        }

        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, viewW / 2f, viewH / 2f);
        textureView.setTransform(matrix);
    }

    /**
     * Serves two view types: 1 for the single ad page and 0 for video pages. adPosition stays -1
     * until loadAd sets it, and setting it adds one item to the count.
     */
    public class WallpaperAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;
        int adPosition = -1;

        WallpaperAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemViewType(int position) {
            if (adPosition >= 0 && position == adPosition) {
                return 1;
            }
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                View view = inflater.inflate(R.layout.cj, parent, false);
                return new AdViewHolder(view);
            }
            View view = inflater.inflate(R.layout.d2, parent, false);
            return new VideoViewHolder(view);
        }

        /**
         * The video is taken from the tag that onBindViewHolder set on the info view.
         */
        private void onItemClick(View view) {
            VideoBean video = (VideoBean) view.getTag();
            if (video == null) {
                return;
            }
            showCreditDialog(video);
        }

        /**
         * Shows the credit dialog for a video. Its width is the screen width minus 48 dp, and it
         * closes through its close view.
         */
        private void showCreditDialog(VideoBean video) {
            View contentView = inflater.inflate(R.layout.bx, null, false);
            AlertDialog dialog = new AlertDialog.Builder(context, R.style.hu)
                    .setView(contentView).show();
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPx(context, 48);
                window.setAttributes(lp);
            }
            TextView titleView = contentView.findViewById(R.id.a23);
            titleView.setText(R.string.eq);
            TextView creditView = contentView.findViewById(R.id.z_);
            creditView.setText(buildCreditText(video.getUser().getName(), video.getUser().getUrl(),
                    video.getLicense(), video.getLicenseUrl()));
            creditView.setMovementMethod(LinkMovementMethod.getInstance());
            contentView.findViewById(R.id.rq).setOnClickListener(view -> dialog.dismiss());
            Analytics.logEvent("LiveWallpapersPlaylist", "Click_Credit");
            Analytics.logSessionEvent(AnalyticsSession.current(), "Click_Credit");
        }

        /**
         * Fills the credit template with the author name and license. The first occurrence of each
         * is underlined and made clickable, and a click opens the matching URL with a VIEW intent.
         * NEW_TASK is set because the intent is started from a context.
         */
        private SpannableString buildCreditText(String name, String link, String license, String licenseUrl) {
            String content = String.format(Locale.US, context.getString(R.string.ey), name,
                    license);
            SpannableString spannable = new SpannableString(content);
            int start = content.indexOf(name);
            spannable.setSpan(new UnderlineSpan(), start, start + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    try {
                        Uri uri = Uri.parse(link);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, start, start + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            int end = content.indexOf(license);
            spannable.setSpan(new UnderlineSpan(), end, end + license.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    try {
                        Uri uri = Uri.parse(licenseUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, end, end + license.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannable;
        }

        /**
         * Same mapping as the activity's getVideoAt, applied to the shared videos list.
         */
        private VideoBean getVideoAt(int position) {
            int index = toDataIndex(position);
            if (index >= 0 && index < videos.size()) {
                return videos.get(index);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Ad page: the native ad's view is moved into this page's container. It is first
            // detached from any earlier parent, because a view can have only one parent.
            if (holder instanceof AdViewHolder) {
                AdViewHolder adHolder = (AdViewHolder) holder;
                if (nativeAd != null) {
                    adHolder.container.removeAllViews();
                    View adView = nativeAd.getAdView();
                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                    adHolder.container.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    InterstitialAds.getInstance().attachAd(nativeAd);
                }
                return;
            }
            VideoViewHolder videoHolder = (VideoViewHolder) holder;
            VideoBean video = getVideoAt(position);
            if (video == null) {
                return;
            }
            LogUtils.debug(TAG, "onBindViewHolder name=" + video.getId());
            // The thumbnail is shown on every bind, so a recycled page never shows a stale video
            // frame before playback starts.
            videoHolder.thumbnail.setVisibility(View.VISIBLE);
            String imageUrl = UrlHelper.buildUrl("/website/RingWall/liveWallpaper/" + video.getFullScreenUrl());
            // "pev" items use the full URL as is and hide the credit view; a recycled page shows
            // it again for other items.
            videoHolder.infoView.setVisibility(View.VISIBLE);
            if ("pev".equals(video.getType())) {
                imageUrl = video.getFullScreenUrl();
                videoHolder.infoView.setVisibility(View.GONE);
            }
            // Glide shows a placeholder built from the video's average color until the full-screen
            // image loads.
            com.bumptech.glide.Glide.with(context)
                    .load(imageUrl)
                    .placeholder(WallpaperApplier.colorPlaceholder(video.getAvgColor()))
                    .into(videoHolder.thumbnail);
            videoHolder.infoView.setTag(video);
            videoHolder.infoView.setOnClickListener(this::onItemClick);
        }

        @Override
        public int getItemCount() {
            // Adds one item for the ad page once loadAd has set adPosition.
            int count = videos == null ? 0 : videos.size();
            if (adPosition >= 0) {
                count++;
            }
            return count;
        }

        /**
         * References to a video page's thumbnail, spinner, video surface and credit view.
         */
        static class VideoViewHolder extends RecyclerView.ViewHolder {
            final ImageView thumbnail;
            final ProgressBar progressBar;
            final TextureView textureView;
            final View infoView;

            VideoViewHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.ke);
                progressBar = itemView.findViewById(R.id.p0);
                textureView = itemView.findViewById(R.id.y2);
                infoView = itemView.findViewById(R.id.ku);
            }
        }

        /**
         * Holds the container that receives the native ad view.
         */
        static class AdViewHolder extends RecyclerView.ViewHolder {
            final FrameLayout container;

            AdViewHolder(View itemView) {
                super(itemView);
                container = itemView.findViewById(R.id.bc);
            }
        }
    }

    /**
     * Receives completed and failed downloads started by loadCurrentVideo.
     */
    private class DownloadCallback extends BaseDownloadCallback {
        /**
         * The cache name this particular request was for; onError compares it with the current
         * page's name.
         */
        private final String videoName;

        public DownloadCallback(String cacheDir, String videoName) {
            super(cacheDir, videoName);
            this.videoName = videoName;
        }

        public void handleDownloaded(File downloadFile, String videoUrl) {
            // Ignored while finishing. The name leaves downloadingNames so that onDestroy keeps
            // the finished file.
            if (!isFinishing()) {
                Log.i(TAG, "download time=" + (System.currentTimeMillis() - downloadStartTime));
                downloadingNames.remove(downloadFile.getName());
                // A download for a page the user has left is not played, but it stays in the
                // cache, so returning to that page plays it without downloading again.
                if (!downloadFile.getName().equals(currentFile.getName())) {
                    Log.i(TAG, "download success is not current file");
                    return;
                }
                // In the background, playback waits for onResume; an event announces that the load
                // succeeded.
                if (!inFront) {
                    Log.i(TAG, "live wallpaper gallery is not front");
                    pendingResume = true;
                    EventBus.getDefault().post(new WallpaperLoadSuccessEvent());
                    return;
                }
                currentFile = downloadFile;
                playVideoAt(currentPosition, downloadFile.getAbsolutePath());
                VideoBean video = getCurrentVideo();
                if (video == null) {
                    return;
                }
                // Marks favorites for saving, records the operation for this video and posts a
                // change event before any waiting save starts.
                favoritesChanged = true;
                WallpaperFavorites.getInstance().addVideoOperate(video, "4");
                EventBus.getDefault().post(new WallpaperChangeEvent("4"));
                if (waitingDownload) {
                    waitingDownload = false;
                    startWallpaperSet(video);
                }
            }
        }

        @Override
        public void onSuccess(Object result, String videoUrl) {
            handleDownloaded((File) result, videoUrl);
        }

        @Override
        public void onProgress(float progress, long totalSize, String videoUrl) {

        }

        @Override
        public void onError(DownloadError errorType, Exception exception, String videoUrl) {
            // A failed download of the current page ends its spinner, the bouncing hint and a save
            // waiting for the file; one for a page the user has left is dropped.
            if (!isFinishing() && videoName.equals(currentVideoName)) {
                WallpaperAdapter.VideoViewHolder holder = getHolderAt(currentPosition);
                if (holder != null) {
                    holder.progressBar.setVisibility(View.INVISIBLE);
                }
                waitingDownload = false;
                updateDownloadState(false, false);
                ToastUtils.show(R.string.cg);
            }
        }
    }
}
