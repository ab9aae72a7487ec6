/*
 * Shows wallpaper photos in a swiping pager with scaled, faded neighbours. Photos come page by
 * page, 30 at a time, from a remote loader for list types 1, 2, 3 and 7, or all at once from
 * favorites, downloads or a saved-photo loader for types 4 to 6. The start position comes from the
 * intent or from saved state and is split into a page number plus an offset inside that page, and
 * firstIndex keeps the list position of the pager's first item. Toolbar buttons share, share to
 * WhatsApp, download, set as wallpaper or open a detail screen. A download first asks for a
 * download URL, then loads the bitmap with Glide, and the permission-grant callback hands the
 * photo to WallpaperApplier to save. These paths share currentPhoto, downloadMode,
 * downloadSucceeded, isDownloading and pendingSave.
 */
package com.torsavia.videotomp3.wallpaper;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.Gson;
import com.torsavia.videotomp3.application.AppActivity;
import com.torsavia.videotomp3.application.AppContextWrapper;
import com.torsavia.videotomp3.network.bean.DownloadResult;
import com.torsavia.videotomp3.network.bean.PhotoBean;
import com.torsavia.videotomp3.ringtone.RingtonePermissionManager;
import com.torsavia.videotomp3.wallpaper.bean.RequestListCallback;
import com.torsavia.videotomp3.wallpaper.bean.WallpaperChangeEvent;
import com.torsavia.videotomp3.wallpaper.detail.WallpaperDetailActivity;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;
import unnamed.BeanConverter;
import unnamed.UnsplashConfig;
import unnamed.WallpaperFavorites;
import unnamed.AnalyticsSession;
import unnamed.SplashAds;
import unnamed.UriRequestBuilder;
import unnamed.Analytics;
import unnamed.ReviewPrompt;
import unnamed.ScreenUtils;
import org.greenrobot.eventbus.EventBus;
import unnamed.Preferences;
import unnamed.ToastUtils;
import unnamed.WallpaperApplier;
import unnamed.HttpRequests;
import unnamed.WhatsAppShareHelper;
import unnamed.PhotoIdUtils;
import unnamed.PageMarginDecoration;
import org.greenrobot.eventbus.Subscribe;
import unnamed.NetworkUtils;
import unnamed.HttpCall;
import unnamed.HttpResponseCallback;
import unnamed.WallpaperPageFragment;
import unnamed.SavedPhotoLoader;
import unnamed.PhotoListLoader;
import unnamed.LogUtils;
import com.bumptech.glide.request.transition.Transition;
import unnamed.ShareUtils;
import com.bumptech.glide.request.target.CustomTarget;
import unnamed.DownloadUrlResolver;

public class WallpaperGalleryActivity extends AppActivity implements View.OnClickListener, RequestListCallback<ArrayList<PhotoBean>>, WhatsAppShareHelper.Listener, WallpaperApplier.ResultListener, RingtonePermissionManager.GrantListener {
    private Toolbar toolbar;
    private ViewPager2 viewPager;
    private PhotoPagerAdapter pagerAdapter;

    /**
     * Backing list for the pager adapter, which reads this field on every call; onResponse may
     * replace it with a new merged list instead of appending.
     */
    private ArrayList<PhotoBean> photos;
    /**
     * Ids of photos saved while this activity lives; a download click on one of them returns early
     * and its page shows the saved icon.
     */
    private ArrayList savedPhotoIds;
    /**
     * Pager position at which the running download began, or -1 when none; onSaveSucceeded
     * compares it with currentPosition.
     */
    private int downloadPosition = -1;
    private int restorePosition = -1; // 页面重建时，恢复到历史页面
    private int pendingPosition = -1; // 滑动到指定位置

    private boolean isLoading;// 请求发出时isLoading = true，返回后isLoading=false允许下一页刷新
    private boolean noMoreData;
    /**
     * One-based number of the page last requested: loadMore raises it before asking and onError
     * lowers it again.
     */
    private int pageNo = 1;
    private int firstIndex; // the list position of the pager's first item (its first page's start)
    private int currentPosition; // 下载和分享的position根据currentPosition判断
    /**
     * Read from the intent in initPager; -1 (missing) finishes the activity at once.
     */
    private int listType;
    private String categoryKey;
    private String queryText;
    private AppCompatImageView downloadIcon, downloadLoadingIcon;
    private TextView wallpaperButton;
    /**
     * Set true when a Glide load delivers a bitmap, and cleared again at the start of every
     * download or set-wallpaper action.
     */
    private boolean downloadSucceeded = false;
    private boolean isDownloading = false;
    /**
     * Gates the set-wallpaper button; refreshed from the current fragment on each page selection
     * and set by markFragmentReady.
     */
    private boolean isFragmentReady = false;
    private int bottomInset = 0;
    private boolean isPreviewLoad; // 为true时，返回的数据插入到列表前面
    private boolean reviewPromptShown = false;
    // Set when startDownload really starts a download, so the permission grant saves only then.
    private boolean pendingSave = false;

    /**
     * Built lazily by startLoadingAnimation and reused; only pauseLoadingAnimator drops it.
     */
    private ObjectAnimator loadingAnimator;

    private WhatsAppShareHelper whatsAppShare;
    private String wallpaperSetFrom;
    private PhotoListLoader photoLoader;
    private RingtonePermissionManager permissionHelper;
    private WallpaperApplier wallpaperSetter;
    private PhotoBean currentPhoto;
    // 1 wallpaper 2 download
    private int downloadMode = 0;
    private Bitmap downloadedBitmap;
    private Bitmap wallpaperBitmap;
    private Context context;
    private long downloadRequestTime; // 下载成功，计取下载时间


    /**
     * Picks the bitmap that matches the last action: mode 1 returns the set-wallpaper bitmap, mode
     * 2 the downloaded one, and mode 0, before either action, returns null.
     */
    public Bitmap getBitmapForMode() {
        if (downloadMode == 1) {
            return wallpaperBitmap;
        } else if (downloadMode == 2) {
            return downloadedBitmap;
        }
        return null;
    }

    @Override
    public void onWallpaperApplied() {
        if (isFinishing()) {
            return;
        }
        LogUtils.debug("WallpaperGalleryView", "onWallpaperSetSuccess");
        Analytics.logSessionEvent(AnalyticsSession.current(), "Playlist_SetWallpaperSuccess");
        if (currentPhoto != null && !currentPhoto.isLocalLike()) {
            currentPhoto.setLocalLike(true);
            WallpaperFavorites.getInstance().setPhotoLocalLike(currentPhoto, currentPhoto.isLocalLike());
            WallpaperPageFragment fragment = getCurrentFragment();
            if (fragment != null) {
                fragment.updatePhoto(currentPhoto);
            }
            // 刷新全局列表
            EventBus.getDefault().post(new WallpaperChangeEvent(true));
        }
    }

    public boolean isDownloadSucceeded() {
        return downloadSucceeded;
    }

    @Override
    public void onSaveSucceeded() {
        LogUtils.debug("WallpaperGalleryView", "onDownloadSuccess, id=" + currentPhoto.getId());
        tryShowReviewPrompt();
        if (currentPhoto != null) {
            savedPhotoIds.add(currentPhoto.getId());
        }
        // 仍停留在下载时的页面，显示已下载状态
        updateDownloadButton(false, downloadPosition == currentPosition);
        downloadPosition = -1;
    }

    /**
     * Checks the photo now under the pager, not currentPhoto, so it answers for whatever page is
     * visible.
     */
    private boolean isCurrentPhotoSaved() {
        PhotoBean currentPhoto = getSelectedPhoto();
        return currentPhoto != null && savedPhotoIds != null && savedPhotoIds.contains(currentPhoto.getId());
    }

    @Override
    protected void applyPadding(final View rootView, final int left, int top, final int right, int bottom) {
        super.applyPadding(rootView, left, top, right, bottom);
        // The bottom inset is kept.
        bottomInset = bottom;
    }

    @Override
    public void onPermissionGranted() {
        if (permissionHelper == null) {
            return;
        }
        startDownload();
        permissionHelper.requestRuntimePermission(1, 3, true);
    }

    @Override
    public void onGranted(int grantedPermissionCount) {
        if (currentPhoto == null || !pendingSave) {
            return;
        }
        pendingSave = false;
        if (wallpaperSetter == null) {
            wallpaperSetter = new WallpaperApplier(this);
        }
        wallpaperSetter.setPhoto(currentPhoto);
        String fileName = wallpaperSetter.buildFileName(currentPhoto.getId(), currentPhoto.getUrl());
        wallpaperSetter.saveWallpaper(this, fileName, downloadSucceeded);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m2:// share
                Analytics.logEvent("WallpapersPlaylist", "Click_Share");
                // The share text is a formatted string resource filled with a second string
                // resource and the share link.
                String content = String.format(getString(R.string.mx), getString(R.string.af), ShareUtils.getShareLink());
                ShareUtils.share(this, content);
                break;
            case R.id.m9:// whatsapp
                Analytics.logEvent("WallpapersPlaylist", "Click_Whatsapp");
                if (whatsAppShare == null) {
                    whatsAppShare = new WhatsAppShareHelper(this, this);
                }
                whatsAppShare.show(isCurrentPhotoSaved());
                break;
            case R.id.nk:// download
                Analytics.logEvent("WallpapersPlaylist", "Click_Download");
                Analytics.logSessionEvent(AnalyticsSession.current(), "Playlist_Click_Download");
                if (!TextUtils.isEmpty(wallpaperSetFrom)) {
                    Analytics.logEvent("WallpaperSetFrom", wallpaperSetFrom);
                }
                // The helper is built in initPager, which returns early on a missing list type;
                // without it the download click does nothing.
                if (permissionHelper == null) {
                    return;
                }
                startDownload();
                permissionHelper.requestRuntimePermission(1, 3, true);
                break;
            case R.id.a1j:// set wallpaper
                Analytics.logEvent("WallpapersPlaylist", "Click_Wallpaper");
                Analytics.logSessionEvent(AnalyticsSession.current(), "Playlist_Click_Wallpaper");
                if (!TextUtils.isEmpty(wallpaperSetFrom)) {
                    Analytics.logEvent("WallpaperSetFrom", wallpaperSetFrom);
                }
                // The photo is taken from the pager at click time; nothing happens until the
                // current page's fragment reports ready.
                currentPhoto = getSelectedPhoto();
                if (!isFragmentReady || currentPhoto == null) {
                    return;
                }
                downloadMode = 1;
                downloadSucceeded = false;
                // The Glide load runs asynchronously at screen width, storing the bitmap in
                // wallpaperBitmap whenever it arrives, while the dialog below receives
                // downloadSucceeded as it stands at the moment of the call.
                com.bumptech.glide.Glide.with(this).asBitmap().load(BeanConverter.buildSizedUrl(currentPhoto.getUrl(), AppContextWrapper.getInstance().getScreenWidth())).into(new CustomTarget() {
                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }

                    @Override
                    public void onResourceReady(Object resource, Transition transition) {
                        onBitmapLoaded((Bitmap) resource, transition);
                    }

                    public void onBitmapLoaded(Bitmap bitmap, Transition transition) {
                        downloadSucceeded = true;
                        wallpaperBitmap = bitmap;
                        LogUtils.debug("WallpaperGalleryView", "download wallpaper success");
                    }
                });

                if (wallpaperSetter == null) {
                    wallpaperSetter = new WallpaperApplier(this);
                }
                wallpaperSetter.setPhoto(currentPhoto);
                wallpaperSetter.showSetAsDialog(this, downloadSucceeded, 0, true, wallpaperSetFrom);
                break;
            case R.id.nl:
                Analytics.logEvent("WallpapersPlaylist", "Click_Adjust");
                currentPhoto = getSelectedPhoto();
                if (currentPhoto == null) {
                    return;
                }
                // Opens the detail screen for the current photo with request code 1002.
                WallpaperDetailActivity.start(context, currentPhoto, 1002, wallpaperSetFrom);
                break;
        }
    }

    /**
     * Same as launchGallery with an empty query.
     */
    public static void launchAtPosition(Context context, int listType, int position, String categoryKey, String wallpaperSetFrom) {
        launchGallery(context, listType, categoryKey, position, "", wallpaperSetFrom);
    }

    /**
     * Packs every argument into intent extras that initPager reads back; the position key is also
     * the key onSaveInstanceState writes, so both routes share one restore path.
     */
    public static void launchGallery(Context context, int listType, String categoryKey, int position, String query, String wallpaperSetFrom) {
        Intent intent = new Intent(context, WallpaperGalleryActivity.class);
        intent.putExtra("gf30x4U8", position);
        intent.putExtra("3fH0c4Ue", query);
        intent.putExtra("9fq0x4j8", wallpaperSetFrom);
        intent.putExtra("3gH074ie", listType);
        intent.putExtra("g6H0c4Ge", categoryKey);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.av);
        context = this;
        initViews();
        initPager(savedInstanceState);
        ViewCompat.requestApplyInsets(getWindow().getDecorView());
        tryShowReviewPrompt();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (whatsAppShare != null) {
            whatsAppShare.dismiss();
        }
        if (wallpaperSetter != null) {
            wallpaperSetter.cancel();
        }
        if (permissionHelper != null) {
            permissionHelper.release();
        }
        pauseLoadingAnimator();
        HttpRequests.getInstance().cancelTag("requestDownloadUrl");
    }

    @Override
    public void onError(Exception e, String requestId) {
        isLoading = false;
        // The failed page is asked for again by the next loadMore.
        pageNo--;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!isFinishing()) {
            return;
        }

        if (!reviewPromptShown) {
            tryShowReviewPrompt();
        }

        if (whatsAppShare != null) {
            whatsAppShare.dismiss();
        }

        if (wallpaperSetter != null) {
            wallpaperSetter.cancel();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (isFinishing()) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!Preferences.getBoolean("kmgJSgyY", false)) {
            SplashAds.getInstance().preload();
        }

        if (permissionHelper != null) {
            permissionHelper.refreshAfterSettings(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        int currentItem = viewPager.getCurrentItem();
        LogUtils.debug("WallpaperGalleryView", "onSaveInstanceState, currentPosition=" + currentItem);
        outState.putInt("gf30x4U8", firstIndex + currentItem);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.logSessionEvent(AnalyticsSession.current(), "PlaylistPagePV");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshFavoriteChanged(WallpaperChangeEvent event) {
        if (event.isChangeFavorite()) {
            // 通知刷新已收藏图标
            if (currentPhoto != null && !currentPhoto.isLocalLike()) {
                currentPhoto.setLocalLike(true);
                pagerAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Each page is a fragment built from the photo at that pager position; the item count follows
     * the outer photos list, so every list change needs notifyDataSetChanged.
     */
    public class PhotoPagerAdapter extends FragmentStateAdapter {

        public PhotoPagerAdapter(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public int getItemCount() {
            if (photos == null) {
                return 0;
            }
            return photos.size();
        }

        @Override
        public Fragment createFragment(int position) {
            return WallpaperPageFragment.newInstance(photos.get(position), position, wallpaperSetFrom);
        }
    }

    /**
     * Reads the intent, prepares helpers, splits the start position into a page and offset, builds
     * the pager with its transformer and page callback, and finally starts the first load.
     */
    private void initPager(Bundle savedInstanceState) {
        Intent intent = getIntent();
        listType = intent.getIntExtra("3gH074ie", -1);
        if (listType == -1) {
            finish();
            return;
        }
        savedPhotoIds = new ArrayList();
        photos = new ArrayList<>();
        wallpaperSetter = new WallpaperApplier(this);
        permissionHelper = new RingtonePermissionManager(this);
        permissionHelper.setPermissionListener(this);
        wallpaperSetFrom = getIntent().getStringExtra("9fq0x4j8");

        // The saved value is the list position, and it goes through the same page split below.
        // The restored page is also re-bound to its photo after the first response.
        if (savedInstanceState != null && savedInstanceState.containsKey("gf30x4U8")) {
            restorePosition = savedInstanceState.getInt("gf30x4U8", -1);
            pendingPosition = restorePosition;
            wallpaperSetter.buildSetDialog(this, 1);
        }

        if (pendingPosition == -1) {
            pendingPosition = getIntent().getIntExtra("gf30x4U8", 0);
        }
        // 获取page，每页30条 (types 4, 5 and 6 load their whole list at once)
        pageNo = listType >= 4 && listType <= 6 ? 0 : pendingPosition / 30;
        if (pageNo > 0) {
            pendingPosition -= pageNo * 30;
        }
        pageNo = pageNo + 1;
        firstIndex = (pageNo - 1) * 30;
        // A restored position is rewritten to the offset inside the loaded page, the same index
        // the pager will use.
        if (restorePosition != -1) {
            restorePosition = pendingPosition;
        }
        categoryKey = getIntent().getStringExtra("g6H0c4Ge");
        queryText = getIntent().getStringExtra("3fH0c4Ue");

        viewPager = findViewById(R.id.a2q);
        // Keeping one page on each side alive lets the transformer show the neighbours beside the
        // current photo.
        viewPager.setOffscreenPageLimit(1);
        pagerAdapter = new PhotoPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);

        int margin = ScreenUtils.dpToPx(this, 40);
        viewPager.addItemDecoration(new PageMarginDecoration(margin));
        // Shift for the neighbours: twice the 40dp margin plus a fifth of the screen width.
        final int pageOffset = margin * 2 + (int) (ScreenUtils.getScreenWidth(this) * 0.2f);
        final int rtlSign = AppContextWrapper.getInstance().isRtlLayout() ? -1 : 1;
        // position is the page's offset from centre in pages. Example at 1: scale 0.8, alpha 0.3,
        // z -1 so it lies behind, and a shift of -pageOffset that pulls it toward the centre; RTL
        // layouts flip the shift.
        viewPager.setPageTransformer((page, position) -> {
            float absPos = Math.abs(position);
            float scale = 1f - 0.2f * absPos;
            page.setTranslationX(-pageOffset * position * rtlSign);
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setZ(-Math.abs(position));
            page.setAlpha(1f - 0.7f * absPos);
        });

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // currentPosition is updated first, since download and share read it and readiness
                // is checked against it.
                currentPosition = position;
                updateFragmentReady();
                if (photos == null) {
                    return;
                }

                // Skipped while a download runs so its loading state stays on the button.
                if (!isDownloading && photos.size() > 0 && position < photos.size()) {
                    PhotoBean photo = photos.get(position);
                    LogUtils.debug("WallpaperGalleryView", "scroll photo id=" + photo.getId());
                    updateDownloadButton(false, savedPhotoIds.contains(photo.getId()));
                }

                // Loads more within three items of the end. Example: with 30 photos, selecting
                // index 27 asks for the next page; loadMore itself ignores calls while loading or
                // after the last page.
                if (position >= photos.size() - 3) {
                    LogUtils.debug("WallpaperGalleryView", "load more data, noMoreData=" + noMoreData);
                    loadMore();
                }

                Analytics.logEvent("WallpapersPlaylist", "PlaylistPagePV");
            }
        });

        loadInitialData();
    }

    /**
     * Finds the toolbar and action views and sends their clicks to onClick; the back arrow
     * finishes the activity.
     */
    private void initViews() {
        toolbar = findViewById(R.id.y_);
        toolbar.setNavigationOnClickListener(view->onBackClick(view));
        findViewById(R.id.m9).setOnClickListener(this);
        findViewById(R.id.m2).setOnClickListener(this);
        downloadIcon = findViewById(R.id.kj);
        downloadLoadingIcon = findViewById(R.id.kk);
        findViewById(R.id.nk).setOnClickListener(this);
        wallpaperButton = findViewById(R.id.a1j);
        wallpaperButton.setOnClickListener(this);
        findViewById(R.id.nl).setOnClickListener(this);
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Gives the fragment under the current pager item the photo at the restored index; the caller
     * checks the index bounds before posting this.
     */
    private void bindRestoredPhoto(int position) {
        WallpaperPageFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.updatePhoto(photos.get(position));
        }
    }

    // 加载下载地址对应的图片
    private void loadBitmap(String downloadPath) {
        if (isFinishing()) {
            return;
        }

        // Every outcome clears isDownloading. A failure shows a no-network message when offline or
        // a general message otherwise and resets the button; success only stores the bitmap,
        // leaving the saved icon to onSaveSucceeded.
        com.bumptech.glide.Glide.with(this).asBitmap().load(downloadPath).into(new CustomTarget() {
            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                if (isFinishing()) {
                    return;
                }
                isDownloading = false;
                if (!NetworkUtils.isConnected(AppContextWrapper.getAppContext())) {
                    ToastUtils.show(R.string.cg);
                } else {
                    ToastUtils.show(R.string.cf);
                }
                updateDownloadButton(false, false);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                isDownloading = false;
            }

            @Override
            public void onResourceReady(Object resource, Transition transition) {
                onBitmapLoaded((Bitmap) resource, transition);
            }

            public void onBitmapLoaded(Bitmap bitmap, Transition transition) {
                if (isFinishing()) {
                    return;
                }
                isDownloading = false;
                // A null or zero-width bitmap counts as a failed download.
                if (bitmap != null && bitmap.getWidth() > 0) {
                    LogUtils.debug("WallpaperGalleryView", "download success time= " + (System.currentTimeMillis() - downloadRequestTime));
                    downloadSucceeded = true;
                    downloadedBitmap = bitmap;

                } else {
                    updateDownloadButton(false, false);
                }
            }
        });
    }

    @Override
    public void onResponse(ArrayList<PhotoBean> data, String requestId) {
        if (isFinishing()) {
            return;
        }
        isLoading = false;
        if (isPreviewLoad) {
            isPreviewLoad = false;
            ArrayList<PhotoBean> merged = new ArrayList<>(data);
            merged.addAll(photos);
            photos = merged;
            LogUtils.debug("WallpaperGalleryView", "load preview data success, size=" + photos.size());
        } else {
            LogUtils.debug("WallpaperGalleryView", "load more data success");
            photos.addAll(data);
        }
        pagerAdapter.notifyDataSetChanged();
        for (PhotoBean photo : data) {
            photo.setLocalLike(WallpaperFavorites.getInstance().isPhotoLiked(photo.getId()));
        }
        applyNoMoreDataAndScroll(data.size() < 30);
        // 页面重建后，延迟刷新当前页的数据
        if (restorePosition >= 0 && restorePosition < photos.size()) {
            // The delay leaves time for the pager to create the restored page's fragment before it
            // is looked up and given its photo. This happens once: later pages bind their own.
            int restored = restorePosition;
            restorePosition = -1;
            AppContextWrapper.getInstance().postDelayedOnMain(() -> bindRestoredPhoto(restored), 500L);
        }
    }

    /**
     * The pending jump is made once and reset to -1, so later pages do not pull the pager back.
     */
    private void applyNoMoreDataAndScroll(boolean hasNoMoreData) {
        noMoreData = hasNoMoreData;
        if (pendingPosition != -1) {
            LogUtils.debug("WallpaperGalleryView", "set current item=" + pendingPosition);
            viewPager.setCurrentItem(pendingPosition);
            pendingPosition = -1;
        }
    }

    /**
     * isLoading, set in loadInitialData until the first response, and noMoreData keep this from
     * stacking requests or asking past the last page. The switch mirrors loadInitialData for the
     * remote list types.
     */
    private void loadMore() {
        if (noMoreData || isLoading) {
            return;
        }
        isLoading = true;
        pageNo++;
        LogUtils.debug("WallpaperGalleryView", "Load More pageNo=" + pageNo);
        switch (listType) {
            case 1:
                photoLoader.loadPhotos(pageNo, 30);
                break;
            case 2:
                photoLoader.searchPhotos(queryText, pageNo);
                break;
            case 3:
                photoLoader.loadTopicPhotos(pageNo, categoryKey);
                break;
            case 7:
                photoLoader.loadCollectionPhotos(pageNo, categoryKey);
                break;
        }
    }

    /**
     * Three states: loading shows the bouncing loading icon; saved shows the saved image and hides
     * the loading icon; idle shows the plain image with the loading icon visible but still. The
     * parameter isLoading shadows the field of the same name.
     */
    private void updateDownloadButton(boolean isLoading, boolean isDownloadSuccess) {
        if (isLoading) {
            downloadLoadingIcon.setVisibility(View.VISIBLE);
            downloadIcon.setImageResource(R.drawable.hc);
            startLoadingAnimation();
        } else {
            if (isDownloadSuccess) {
                stopLoadingAnimation();
                downloadLoadingIcon.setVisibility(View.GONE);
                downloadIcon.setImageResource(R.drawable.he);
            } else {
                stopLoadingAnimation();
                downloadLoadingIcon.setVisibility(View.VISIBLE);
                downloadIcon.setImageResource(R.drawable.hc);
            }
        }
    }

    /**
     * Pauses and drops the animator, so a later start builds a fresh one.
     */
    private void pauseLoadingAnimator() {
        if (loadingAnimator != null) {
            loadingAnimator.pause();
            loadingAnimator = null;
        }
    }

    /**
     * Creates the loader with this activity as its callback and asks for the page computed in
     * initPager; local list types fill the list directly instead.
     */
    private void loadInitialData() {
        isLoading = true;
        photoLoader = new PhotoListLoader();
        photoLoader.setCallback(this);
        switch (listType) {
            case 1:
                photoLoader.loadPhotos(pageNo, 30);
                break;
            case 2:
                photoLoader.searchPhotos(queryText, pageNo);
                break;
            case 3:
                photoLoader.loadTopicPhotos(pageNo, categoryKey);
                break;
            case 7:
                photoLoader.loadCollectionPhotos(pageNo, categoryKey);
                break;
            case 4:
                loadLocalPhotos();
                break;
            case 5:
                loadLocalPhotos();
                break;
            case 6:
                loadSavedPhotos();
                break;
        }
    }

    /**
     * Fills the list synchronously from favorites, type 4, or downloads, type 5; a null list
     * leaves the pager empty, and noMoreData is set since the whole list is shown.
     */
    public void loadLocalPhotos() {
        photos.clear();
        if (listType == 4) {
            ArrayList<PhotoBean> likePhotos = WallpaperFavorites.getInstance().getLikedPhotos();
            if (likePhotos != null) {
                photos.addAll(likePhotos);
            }
        } else if (listType == 5) {
            ArrayList<PhotoBean> offlinePhotos = WallpaperFavorites.getInstance().getDownloadedPhotos();
            if (offlinePhotos != null) {
                photos.addAll(offlinePhotos);
            }
        }

        pagerAdapter.notifyDataSetChanged();
        applyNoMoreDataAndScroll(true);
    }

    /**
     * Asynchronous: the loaded list replaces the photos and marks the end of data; a failure
     * leaves the pager empty.
     */
    public void loadSavedPhotos() {
        SavedPhotoLoader.getInstance().load(new SavedPhotoLoader.Callback() {
            @Override
            public void onFailed() {
            }

            @Override
            public void onLoaded(ArrayList savedPhotos) {
                photos.clear();
                photos.addAll(savedPhotos);
                pagerAdapter.notifyDataSetChanged();
                applyNoMoreDataAndScroll(true);
            }
        });
    }

    /**
     * Records whether the prompt appeared so onPause tries again only when it did not.
     */
    private void tryShowReviewPrompt() {
        if (!ReviewPrompt.tryShow(this, false, null)) {
            reviewPromptShown = false;
        } else {
            reviewPromptShown = true;
        }
    }

    /**
     * Bounces the loading icon from -14dp through 0 to +14dp once per second, forever, reusing one
     * animator.
     */
    private void startLoadingAnimation() {
        if (loadingAnimator == null) {
            int offset = ScreenUtils.dpToPx(context, 14.0F);
            loadingAnimator = ObjectAnimator.ofFloat(downloadLoadingIcon, "translationY", -offset, 0, offset);
            loadingAnimator.setDuration(1000L);
            loadingAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        }
        loadingAnimator.start();
    }

    /**
     * Pauses rather than ends the animator, so a later start resumes it; the icon is animated back
     * to its rest offset.
     */
    private void stopLoadingAnimation() {
        if (loadingAnimator != null) {
            loadingAnimator.pause();
        }
        downloadLoadingIcon.animate().translationY(0).start();
    }

    /**
     * Returns null when views or data are missing or the pager index is past the list, such as
     * item 0 of an empty list.
     */
    private PhotoBean getSelectedPhoto() {
        if (photos == null || viewPager == null) {
            return null;
        }
        int currentItem = viewPager.getCurrentItem();
        if (currentItem >= photos.size()) {
            return null;
        }
        LogUtils.debug("WallpaperGalleryView", "get current position=" + currentItem);
        return photos.get(currentItem);
    }

    /**
     * FragmentStateAdapter tags each fragment "f" plus its item id, which by default equals the
     * position, so this finds the page under the pager.
     */
    private WallpaperPageFragment getCurrentFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("f" + viewPager.getCurrentItem());
        return (fragment instanceof WallpaperPageFragment) ? (WallpaperPageFragment) fragment : null;
    }

    /**
     * Leaves the flag unchanged when the current fragment is not created yet.
     */
    private void updateFragmentReady() {
        WallpaperPageFragment fragment = getCurrentFragment();
        if (fragment != null) {
            isFragmentReady = fragment.isReady();
        }
    }

    /**
     * Returns early while a download runs, without a selected photo, or for a photo already saved.
     * Photos with no download location, or with a local id, load their full-screen URL directly;
     * others first ask the download location for a URL with the access key, tagged so onDestroy
     * can cancel it, and any error or unparsable reply falls back to the full-screen URL.
     */
    private void startDownload() {
        LogUtils.debug("WallpaperGalleryView", "click download wallpaper");
        if (isDownloading) {
            return;
        }
        currentPhoto = getSelectedPhoto();
        if (currentPhoto == null) {
            return;
        }

        if (savedPhotoIds.contains(currentPhoto.getId())) {
            return;
        }

        downloadPosition = currentPosition;
        isDownloading = true;
        pendingSave = true;
        downloadSucceeded = false;
        downloadMode = 2;
        downloadRequestTime = System.currentTimeMillis();
        updateDownloadButton(true, false);

        if (TextUtils.isEmpty(currentPhoto.getDownloadLocation()) || PhotoIdUtils.isLocal(currentPhoto.getId())) {
            loadBitmap(currentPhoto.getFullScreenUrl());
        } else {
            UriRequestBuilder downloadRequestBuilder = ((UriRequestBuilder) HttpRequests.get().tag("requestDownloadUrl"))
                    .url(currentPhoto.getDownloadLocation());
            downloadRequestBuilder.addParam("client_id", UnsplashConfig.getAccessKey())
                    .build().execute(new HttpResponseCallback<String>() {
                @Override
                public void onError(HttpCall call, Exception exception, String code) {
                    loadBitmap(currentPhoto.getFullScreenUrl());
                }

                @Override
                public void onResponse(String response, String code) {
                    handleResponse(response, code);
                }

                public void handleResponse(String response, String code) {
                    LogUtils.debug("WallpaperGalleryView", "request download url time= " + (System.currentTimeMillis() - downloadRequestTime));
                    // The timer restarts here so the next log measures only the bitmap load.
                    downloadRequestTime = System.currentTimeMillis();
                    try {
                        DownloadResult result = new Gson().fromJson(response, DownloadResult.class);
                        loadBitmap(DownloadUrlResolver.resolve(context, result.getUrl(), currentPhoto));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("WallpaperGalleryView", "Gson transform response= " + response + " exception= " + e.getMessage());
                        loadBitmap(currentPhoto.getFullScreenUrl());
                    }
                }
            });
        }
    }

    /**
     * Only the current page may set the flag, so a neighbouring page finishing first cannot enable
     * the set-wallpaper button.
     */
    public void markFragmentReady(int position) {
        if (position == currentPosition) {
            isFragmentReady = true;
        }
    }
}
