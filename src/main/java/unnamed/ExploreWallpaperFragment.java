/*
 * Shows a three-column grid of live-wallpaper videos, loaded page by page from
 * WallpaperRepository. setupRecyclerView runs from onViewCreated and creates the adapter and
 * layout manager that initData, run from onReady, depends on. In mode 1, initData shows six
 * placeholder tiles and loads page one, showing the cached list first if there is one. Scrolling
 * to the bottom calls loadMore, which asks for the next page. Every answer comes back through
 * loadCallback into showList. The initialLoading and loadingMore flags, together with the page
 * counter, stop a new request from starting while one is pending and let answers for a page no
 * longer wanted be dropped.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.application.AppContextWrapper;
import com.torsavia.videotomp3.network.bean.PhotoBean;
import com.torsavia.videotomp3.network.bean.VideoBean;
import com.torsavia.videotomp3.ringtone.RingtonePermissionManager;
import com.torsavia.videotomp3.wallpaper.LiveWallpaperGalleryActivity;
import com.torsavia.videotomp3.wallpaper.LocalWallpaperActivity;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import java.util.ArrayList;

public class ExploreWallpaperFragment extends BaseFragment implements View.OnClickListener, WallpaperItemListener, RingtonePermissionManager.GrantListener {
    /**
     * Set in onAttach; used later to build the adapter, layout manager and decoration, and to
     * launch the local wallpaper screen.
     */
    private Context context;
    private View rootView;
    private ViewGroup headerContainer;
    private RecyclerView recyclerView;
    private WallpaperGridAdapter adapter;
    private GridLayoutManager gridLayoutManager;
    /**
     * Created only by showPlaceholders, so it stays null unless mode is 1. The same instance is
     * handed to the adapter on every update.
     */
    private ArrayList<VideoBean> items;
    private View placeholderView;
    /**
     * Read from the arguments in initData. Value 1 turns on loading, header toggling and the
     * local-files entry. getSourceName names 1 "Explore" and 2 "Search".
     */
    private int mode;
    private RingtonePermissionManager permissionManager;

    /**
     * True from loadInitial until the first callback answer, success or failure; while true,
     * loadMore does nothing.
     */
    private boolean initialLoading = false;

    /**
     * Page last requested, counting from 1. onFailed steps it back, and the callback compares it
     * with loadedPage to spot stale answers.
     */
    private int page = 1;

    /**
     * Both flags are set before the cache is read, so a scroll to the bottom cannot start loadMore
     * meanwhile. With an empty cache the placeholders stay on screen until the first page arrives.
     */
    private void loadInitial() {
        if (loadingMore) return;
        initialLoading = true;
        loadingMore = true;
        // A non-empty cache goes through showList with page 1, so it fills the grid at once. The
        // network page one then replaces it, because the page 1 branch of showList clears items
        // first.
        ArrayList<VideoBean> videoBeans = WallpaperRepository.getInstance().getCachedVideos();
        if (!videoBeans.isEmpty()) {
            showList(videoBeans);
        }
        WallpaperRepository.getInstance().loadVideos(1, loadCallback);
    }

    /**
     * Answers of the repository's page loads. The first answer ends the initial load; a page that
     * is no longer the one asked for (a refresh came in between) is dropped.
     */
    private final WallpaperRepository.Callback loadCallback = new WallpaperRepository.Callback() {
        @Override
        public void onLoaded(int loadedPage, ArrayList<VideoBean> videos) {
            initialLoading = false;
            // adapter is null once onDestroyView has run, so answers that arrive after the view is
            // gone change nothing.
            if (adapter == null || loadedPage != page) return;
            // An empty first page leaves whatever is on screen (cached list or the six
            // placeholders) and only frees loadingMore.
            if (videos.isEmpty() && loadedPage == 1) {
                loadingMore = false;
                return;
            }
            showList(videos);
        }

        @Override
        public void onFailed(int loadedPage) {
            initialLoading = false;
            if (adapter == null || loadedPage != page) return;
            loadingMore = false;
            adapter.setLoadingMore(false);
            // Rolls back the bump made by loadMore: a failed page 3 sets page back to 2, so the
            // next bottom scroll asks for page 3 again. Page 1 is never lowered.
            if (page > 1) page--;
        }
    };

    /**
     * The placeholder set is recognized by exactly six entries whose first carries the id from
     * showPlaceholders. A real six-item list is kept unless its first id matches.
     */
    private void removePlaceholderItems() {
        if (items != null && items.size() == 6) {
            VideoBean item = items.get(0);
            if (item != null && "0pBa1u6L".equals(item.getId())) {
                items.clear();
            }
        }
    }

    /**
     * Casts the parent to WallpaperHomeFragment so the parent's bottom area is shown together with
     * the grid.
     */
    private void showRecyclerView() {
        recyclerView.setVisibility(View.VISIBLE);
        WallpaperHomeFragment parentFragment = (WallpaperHomeFragment) getParentFragment();
        if (parentFragment != null) {
            parentFragment.setBottomVisibility(View.VISIBLE);
        }
        if (placeholderView != null) {
            placeholderView.setVisibility(View.GONE);
        }
    }

    private void initData() {
        WallpaperFavorites.getInstance().startLoad(new WallpaperFavorites.Listener() {
            @Override
            public void onLoadFailed() {

            }

            @Override
            public void onLoaded() {
                // Once favorites have loaded, downloaded and liked flags are re-derived for every
                // item and the whole grid is redrawn. Mode 2 has no list to mark.
                if (items == null) {
                    return;
                }
                for (VideoBean bean : items) {
                    bean.setDownloaded(WallpaperFavorites.getInstance().isVideoDownloaded(bean.getId()));
                    bean.setLocalLike(WallpaperFavorites.getInstance().isVideoLiked(bean.getId()));
                }
                adapter.notifyDataSetChanged();
            }
        });
        // A missing argument counts as mode 1.
        mode = getArguments().getInt("0a2fd4", 1);
        // Other modes start no load here; the list stays empty and items stays null.
        if (mode == 1) {
            showPlaceholders();
            loadInitial();
        }
    }

    /**
     * Replaces items with six blank beans tagged with the placeholder id. removePlaceholderItems
     * later looks for that id.
     */
    private void showPlaceholders() {
        items = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            VideoBean bean = new VideoBean();
            bean.setId("0pBa1u6L");
            items.add(bean);
        }
        // A new lookup built from the current item count is installed each time the list changes,
        // here and in showList.
        gridLayoutManager.setSpanSizeLookup(new ItemSpanLookup(items.size()));
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * True while a page request is pending. It is cleared by showList, by onFailed, or by an empty
     * first page.
     */
    private boolean loadingMore = false;

    private void setupRecyclerView() {
        recyclerView = rootView.findViewById(R.id.tc);
        adapter = new WallpaperGridAdapter(context, this);
        // The stored flag means ads are removed. The adapter gets the opposite, and the header's
        // bottom margin is set to zero further down.
        boolean adsRemoved = Preferences.getBoolean("kmgJSgyY", false);
        adapter.setAdsEnabled(!adsRemoved);
        // Three columns, matching the spacing decoration's count.
        gridLayoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration(context, 3));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Mode 1 only: at the very top, where the list cannot scroll up, the header is
                // hidden; once scrolled away it is shown. The visibility checks mean the fade runs
                // only on a real change.
                if (headerContainer != null && mode == 1) {
                    boolean canScrollUp = recyclerView.canScrollVertically(-1);
                    if (!canScrollUp && headerContainer.getVisibility() != View.GONE) {
                        animateHeaderChange(headerContainer);
                        headerContainer.setVisibility(View.GONE);
                    } else if (canScrollUp && headerContainer.getVisibility() != View.VISIBLE) {
                        animateHeaderChange(headerContainer);
                        headerContainer.setVisibility(View.VISIBLE);
                    }
                }

                // Checked when the scroll state changes, not on every pixel scrolled. loadMore's
                // own guards absorb repeated calls.
                if (ScrollUtils.isScrolledToBottom(recyclerView)) {
                    loadMore();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        headerContainer = rootView.findViewById(R.id.i5);
        View scrollTopView = rootView.findViewById(R.id.lq);
        scrollTopView.setOnClickListener(this);
        if (adsRemoved) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) headerContainer.getLayoutParams();
            params.bottomMargin = 0;
            headerContainer.setLayoutParams(params);
        }
    }

    /**
     * Stores mode under the same argument key that initData reads.
     */
    public static ExploreWallpaperFragment newInstance(int mode) {
        ExploreWallpaperFragment fragment = new ExploreWallpaperFragment();
        Bundle args = new Bundle();
        args.putInt("0a2fd4", mode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Label passed to the gallery; any mode other than 1 or 2 gives an empty string.
     */
    private String getSourceName() {
        if (mode == 1) return "Explore";
        if (mode == 2) return "Search";
        return "";
    }

    /**
     * Hides the header, jumps to the first item, then asks the parent to expand its app bar.
     * isAlive stops this after the fragment is gone.
     */
    private void expandAndScrollToTop() {
        if (!isAlive()) return;

        if (headerContainer != null) {
            animateHeaderChange(headerContainer);
            headerContainer.setVisibility(View.GONE);
        }
        recyclerView.scrollToPosition(0);

        AppContextWrapper.getInstance().runOnMain(new Runnable() {
            @Override
            public void run() {
                // The parent is looked up again when the runnable runs, so if there is no parent
                // by then, the expand is skipped.
                WallpaperHomeFragment parentFragment = (WallpaperHomeFragment) getParentFragment();
                if (parentFragment != null) {
                    parentFragment.expandAppBar();
                }
            }
        });
    }

    /**
     * The fade has to be started before the visibility change it animates, which is the order
     * every caller uses.
     */
    private void animateHeaderChange(ViewGroup headerContainer) {
        TransitionManager.beginDelayedTransition(headerContainer, new Fade());
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ca, container, false);
        return rootView;
    }

    /**
     * Setting adapter to null after release is the signal that loadCallback, onHiddenChanged,
     * onVideoLoaded and hideAds use to do nothing.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (permissionManager != null) {
            permissionManager.release();
        }
        WallpaperFavorites.getInstance().detachListener();
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (adapter != null) {
            // Ads are paused while the fragment is hidden and resumed when it is shown again.
            if (hidden) {
                adapter.pauseAds();
            } else {
                adapter.resumeAds();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (permissionManager != null) {
            permissionManager.refreshAfterSettings(true);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecyclerView();
    }

    /**
     * Every grant type opens the local wallpaper screen with the WALLPAPER source.
     */
    @Override
    public void onGranted(int type) {
        LocalWallpaperActivity.launch(context, "WALLPAPER");
    }

    @Override
    public void onItemClick(int position) {
        // -101 is the position used for the local-files tile. The permission manager is created on
        // first use and reused after that; its result comes back through onGranted.
        if (-101 == position) {
            AnalyticsHelper.sendEvent("LiveWallpapers", "Click_LocalFiles");
            if (permissionManager == null) {
                permissionManager = new RingtonePermissionManager(getActivity());
                permissionManager.setPermissionListener(this);
            }
            permissionManager.requestOverlayPermission(7);
            return;
        }
        // Opens the gallery at position minus one, tagged with the current source name.
        LiveWallpaperGalleryActivity.start(getActivity(), 1, position - 1, getSourceName());
    }

    @Override
    public void onReady() {
        initData();
    }

    @Override
    public void onPhotoLikeChanged(PhotoBean photo, boolean isLiked) {
        WallpaperFavorites
                .getInstance()
                .setPhotoLocalLike(photo, isLiked);
    }

    @Override
    public void onClick(View v) {
        // zy reloads through loadInitial, which does nothing while a load is pending; lq scrolls
        // to the top.
        switch (v.getId()) {
            case R.id.zy:
                loadInitial();
                break;
            case R.id.lq:
                expandAndScrollToTop();
                break;

        }
    }

    /**
     * Example: after page 2 has loaded and the repository reports more, page becomes 3 and page 3
     * is requested, with the footer spinner on.
     */
    public void loadMore() {
        if (initialLoading) return;
        if (loadingMore) return;
        if (!WallpaperRepository.getInstance().hasMore()) return;
        adapter.setLoadingMore(true);
        loadingMore = true;
        page++;
        WallpaperRepository.getInstance().loadVideos(page, loadCallback);
    }

    /**
     * Placeholders are removed before merging. Page 1 replaces the list and later pages are
     * appended. In mode 1, page 1 also gets a local-files entry in front, so 20 videos become 21
     * items.
     */
    public void showList(ArrayList<VideoBean> data) {
        showRecyclerView();
        adapter.setLoadingMore(false);
        loadingMore = false;
        removePlaceholderItems();
        for (VideoBean bean : data) {
            bean.setDownloaded(WallpaperFavorites.getInstance().isVideoDownloaded(bean.getId()));
            bean.setLocalLike(WallpaperFavorites.getInstance().isVideoLiked(bean.getId()));
        }
        if (page == 1) {
            items.clear();
            items.addAll(data);
            // items.get(0) needs a non-empty list. Callers only pass non-empty page-one data: the
            // cache is checked in loadInitial, and an empty first page returns early in onLoaded.
            if (mode == 1 && !items.get(0).isLocalEntry()) {
                items.add(0, new VideoBean(true));
            }
        } else {
            items.addAll(data);
        }
        gridLayoutManager.setSpanSizeLookup(new ItemSpanLookup(items.size()));
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Only the downloaded flag is recomputed here; liked flags stay as they are.
     */
    public void refreshDownloadState() {
        if (items == null || items.size() <= 0) return;
        for (VideoBean bean : items) {
            bean.setDownloaded(WallpaperFavorites.getInstance().isVideoDownloaded(bean.getId()));
        }
        adapter.notifyDataSetChanged();
    }

    public void refreshAdsOnVisible() {
        if (!userVisible) {
            if (adapter != null) {
                adapter.setAdsEnabled(false);
            }
        } else {
            adapter.loadAds();
        }
    }

    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!isAlive()) return;
        if (permissionManager != null) {
            permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Reloads the list from its first page.
     */
    public void refresh() {
        // page is reset before loadInitial, so if a later page is still pending its answer no
        // longer matches and is dropped.
        if (!isReady() || mode != 1) return;
        page = 1;
        loadInitial();
    }

    /**
     * A video was cached by the gallery: its tile shows as downloaded.
     */
    public void onVideoLoaded() {
        // Does nothing after the view is destroyed.
        if (adapter == null) return;
        refreshDownloadState();
    }

    /** Premium: the grid drops its ads. */
    public void hideAds() {
        if (adapter != null) {
            adapter.setAdsEnabled(false);
        }
    }

    public void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }
}
