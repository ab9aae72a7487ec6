/*
 * Runs one fragment in one of two modes, chosen by its arguments: a collection list fed by
 * CollectionRequest pages, or a three-column photo grid fed by PhotoListLoader pages or by the
 * WallpaperFavorites store. Both modes share the page counter, the loading and noMoreData flags,
 * the refresh layout and the empty view, which is inflated on first use. The loading flag stops
 * loadMore, loadMorePhotos and a collection refresh from starting while a page is in flight. A
 * page of fewer than 30 rows marks the end, and after it scrolling to the bottom asks for nothing
 * more.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torsavia.videotomp3.FavoriteActivity;
import com.torsavia.videotomp3.network.bean.BaseWallpaperBean;
import com.torsavia.videotomp3.network.bean.PhotoBean;
import com.torsavia.videotomp3.network.bean.VideoBean;
import com.torsavia.videotomp3.wallpaper.DownLoadedActivity;
import com.torsavia.videotomp3.wallpaper.LiveWallpaperGalleryActivity;
import com.torsavia.videotomp3.wallpaper.WallpaperGalleryActivity;
import com.torsavia.videotomp3.wallpaper.bean.CollectionBean;
import com.torsavia.videotomp3.wallpaper.bean.RequestListCallback;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows a paged list of collections. A refresh first runs a TopicRequest, keeps its result, then
 * loads page 1 and puts that result in front of it.
 * Made by newInstance(int) or newColorInstance, it shows a grid of photos (and live wallpapers)
 * instead: see the photo-list section at the end.
 */
public class WallpaperListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RequestListCallback<ArrayList<CollectionBean>> {
    private View rootView;
    private View emptyView;
    private SwipeRefreshLayout refreshLayout;
    private Context context;
    /**
     * Set once a page comes back with fewer than 30 rows; loadMore and loadMorePhotos request
     * nothing while it is true.
     */
    private boolean noMoreData = false;
    private boolean loading = false;
    /**
     * For page 1 this becomes the TopicRequest result list itself when one arrived, so later pages
     * are appended to that same list.
     */
    private ArrayList<CollectionBean> items;
    private CollectionAdapter adapter;
    private int listType;
    private CollectionRequest loader;
    private String query;
    /**
     * Counter of the last page requested; a failed later page is stepped back so the same number
     * is asked for again.
     */
    private int page = 1;
    private ArrayList<CollectionBean> cachedItems;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.c_, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A positive photo type argument takes the grid path, and the collection setup below is
        // skipped.
        if (isPhotoList()) {
            initPhotoList();
            return;
        }
        initViews();
        initData();
    }

    private void initViews() {
        refreshLayout = this.rootView.findViewById(R.id.wj);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.r5, R.color.r6, R.color.r7);
        String collectionId = "";
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("o9U5xt7P")) {
            collectionId = bundle.getString("o9U5xt7P", "");
        }
        RecyclerView recyclerView = this.rootView.findViewById(R.id.tc);
        adapter = new CollectionAdapter(context, collectionId);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The check runs when the scroll state changes, for example when a fling stops at the end,
        // not on every scrolled pixel.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (ScrollUtils.isScrolledToBottom(recyclerView)) {
                    loadMore();
                }
            }
        });

    }

    private void initData() {

        Bundle bundle = getArguments();
        // A missing or non-positive type shows the empty view and leaves loader null; search()
        // creates it later if needed.
        if (bundle == null
                || !bundle.containsKey("og45Ut3x")
                || bundle.getInt("og45Ut3x") <= 0) {
            showEmptyView();
            return;
        }
        items = new ArrayList<>();
        loader = new CollectionRequest();
        loader.setCallback(this);
        listType = bundle.getInt("og45Ut3x");
        // Type 2 lists are only filled through search(), so pull-to-refresh is off for them.
        if (listType == 2) {
            refreshLayout.setEnabled(false);
            return;
        }
        // post queues the call on the view's message queue, so the spinner and the first load
        // start after onViewCreated has returned.
        refreshLayout.post(() -> startRefreshing());
    }

    private void startRefreshing() {
        refreshLayout.setRefreshing(true);
        onRefresh();
    }


    public static WallpaperListFragment newInstance(int type, String albumId) {
        WallpaperListFragment fragment = new WallpaperListFragment();
        Bundle args = new Bundle();
        args.putInt("og45Ut3x", type);
        args.putString("o9U5xt7P", albumId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Clears noMoreData so a list that had reached its end can page again after a refresh.
     */
    @Override
    public void onRefresh() {
        // A refresh while a page is in flight is ignored.
        if (loading) return;
        noMoreData = false;
        loading = true;
        executeLoad();
    }

    /**
     * Data flows in a chain: TopicRequest answers ResponseHandler, which starts page 1 on the
     * loader, and the loader answers this fragment's onResponse or onError.
     */
    private void executeLoad() {
        TopicRequest topicRequest = new TopicRequest();
        topicRequest.setCallback(new ResponseHandler());
        topicRequest.start();
    }

    private class ResponseHandler implements RequestListCallback {
        @Override
        public void onResponse(Object data, String requestId) {
            handleResponse((ArrayList) data, requestId);
        }

        @Override
        public void onError(Exception e, String requestId) {
            // The head items are not retried (offline that would loop at once): page 1 is loaded
            // without them, and its own failure shows the empty view.
            adapter.setLoadingMore(false);
            handleResponse(null, requestId);
        }

        // Keeps this result to put in front of page 1, then requests page 1.
        public void handleResponse(ArrayList<CollectionBean> items, String requestId) {
            if (!isAlive()) {
                return;
            }
            // A failed topic request arrives here as null, and page 1 then shows only its own
            // rows.
            cachedItems = items;
            page = 1;
            loader.loadPage(page);
        }
    }

    @Override
    public void onError(Exception exception, String requestId) {
        refreshLayout.setRefreshing(false);
        adapter.setLoadingMore(false);
        loading = false;
        // A failed first page shows the empty view; a failed later page keeps the rows already
        // shown and is asked for again by the next loadMore.
        if (page == 1) {
            showEmptyView();
        } else {
            page--;
        }
    }

    @Override
    public void onResponse(ArrayList<CollectionBean> newItems, String requestId) {
        hideEmptyView();
        adapter.setLoadingMore(false);
        loading = false;
        refreshLayout.setRefreshing(false);
        // Any non-null topic list becomes the start of the list. Example: 4 topic items and a page
        // of 30 give 34 rows, and noMoreData stays false because 30 is not below 30.
        if (this.page == 1) {
            items.clear();
            if (cachedItems != null && cachedItems.size() >= 0) {
                items = cachedItems;
            }
        }
        items.addAll(newItems);
        adapter.setData(items);
        adapter.notifyDataSetChanged();
        // A short page ends paging: 12 rows make noMoreData true, while exactly 30 rows allow
        // another loadMore.
        noMoreData = newItems.size() < 30;

        // For type 1 lists, pull-to-refresh stays on only while more pages remain.
        if (listType == 1) {
            refreshLayout.setEnabled(!noMoreData);
        }
    }

    public void search(String query) {
        if (TextUtils.isEmpty(query)) return;
        // Photo grids treat the query as a new colour or search word.
        if (isPhotoList()) {
            setColorName(query);
            return;
        }
        this.query = query;
        // The loader is null only when initData returned early for a missing type.
        if (loader == null) {
            loader = new CollectionRequest();
            loader.setCallback(this);
        }
        refreshLayout.setRefreshing(true);
        // Restarting at page 1 makes the results replace the current list; loading holds off
        // loadMore until they arrive.
        loading = true;
        page = 1;
        loader.searchPage(page, query);
    }

    public void loadMore() {
        if (!loading && !noMoreData) {
            adapter.setLoadingMore(true);
            loading = true;
            // The counter is raised before the request; if that page fails, onError steps it back.
            // Example: page 3 fails, the counter returns to 2, and the next loadMore asks for 3
            // again.
            page++;
            // Type 2 lists page through the stored query; all other types use plain pages.
            if (listType == 2) {
                loader.searchPage(page, query);
            } else {
                loader.loadPage(page);
            }
        }
    }

    private void showEmptyView() {
        ensureEmptyView();
        if (emptyView != null && emptyView.getVisibility() != View.VISIBLE) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void hideEmptyView() {
        if (emptyView != null) emptyView.setVisibility(View.GONE);
    }

    private void ensureEmptyView() {
        // The null check also makes inflation happen only once, since a ViewStub is removed from
        // the tree after it inflates and could not be found a second time.
        if (emptyView == null && rootView != null) {
            View root = ((ViewStub) rootView.findViewById(R.id.w8)).inflate();
            emptyView = root.findViewById(R.id.h1);
        }
    }


    // ---- Photo lists: a grid of photos and live wallpapers ----
    // Types: 2 downloaded and 3 liked (from WallpaperFavorites, with edit mode), 6 the photos a word
    // finds (a colour name or a search), 7 a collection's photos (the album id).

    private static final String ARG_PHOTO_TYPE = "photoListType";
    private static final String ARG_WORD = "photoListWord";
    private static final String ARG_FROM = "photoListFrom";

    private int photoType;
    private String photoWord;
    private String albumId;
    private String photoFrom;
    /**
     * Final list that the grid adapter is handed again after every change; showPhotos clears and
     * refills it rather than replacing it.
     */
    private final ArrayList<BaseWallpaperBean> photoItems = new ArrayList<>();
    private WallpaperGridAdapter gridAdapter;
    private GridLayoutManager gridLayoutManager;
    private PhotoListLoader photoLoader;
    /**
     * While true, onResume skips reloading and pull-to-refresh is off, so the list stays as it is
     * while items are picked.
     */
    private boolean editMode;

    public static WallpaperListFragment newInstance(int type) {
        return newColorInstance(type, "", "", "");
    }

    /**
     * The album id uses the same argument key as the collection mode, so both modes read it the
     * same way.
     */
    public static WallpaperListFragment newColorInstance(int type, String albumId, String colorName, String path) {
        WallpaperListFragment fragment = new WallpaperListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PHOTO_TYPE, type);
        args.putString("o9U5xt7P", albumId);
        args.putString(ARG_WORD, colorName);
        args.putString(ARG_FROM, path);
        fragment.setArguments(args);
        return fragment;
    }

    private boolean isPhotoList() {
        // getInt gives 0 for a missing key, so fragments made by newInstance(int, String) are
        // never photo lists.
        return getArguments() != null && getArguments().getInt(ARG_PHOTO_TYPE) > 0;
    }

    private boolean isLocalList() {
        return photoType == 2 || photoType == 3;
    }

    private void initPhotoList() {
        Bundle args = getArguments();
        photoType = args.getInt(ARG_PHOTO_TYPE);
        albumId = args.getString("o9U5xt7P", "");
        photoFrom = args.getString(ARG_FROM, "");
        // A word set through setColorName before the view existed is kept, because reload returned
        // early then and the argument must not overwrite it.
        if (photoWord == null) {
            photoWord = args.getString(ARG_WORD, "");
        }
        refreshLayout = rootView.findViewById(R.id.wj);
        refreshLayout.setColorSchemeResources(R.color.r5, R.color.r6, R.color.r7);
        // Pull-to-refresh in grid mode calls reload, not onRefresh.
        refreshLayout.setOnRefreshListener(this::reload);
        RecyclerView recyclerView = rootView.findViewById(R.id.tc);
        gridAdapter = new WallpaperGridAdapter(context, new PhotoItemListener());
        gridLayoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration(context, 3));
        recyclerView.setAdapter(gridAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (ScrollUtils.isScrolledToBottom(recyclerView)) {
                    loadMorePhotos();
                }
            }
        });
        photoLoader = new PhotoListLoader();
        photoLoader.setCallback(new PhotoPageCallback());
        reload();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Local lists follow the likes and downloads changed on the screens they opened.
        if (isLocalList() && gridAdapter != null && !editMode) {
            reload();
        }
    }

    /**
     * Shows the list from its start: the stored favourites (loaded first if need be), or page 1
     * from the server.
     */
    public void reload() {
        // Nothing happens before initPhotoList has built the adapter.
        if (gridAdapter == null) {
            return;
        }
        page = 1;
        noMoreData = false;
        if (isLocalList()) {
            WallpaperFavorites favorites = WallpaperFavorites.getInstance();
            if (!favorites.isLoaded()) {
                // The store is loaded first, then reload runs again once the fragment is still
                // alive; a failed load goes the same way as a finished one.
                favorites.startLoad(new WallpaperFavorites.Listener() {
                    @Override
                    public void onLoaded() {
                        if (isAlive()) {
                            reload();
                        }
                    }

                    @Override
                    public void onLoadFailed() {
                        onLoaded();
                    }
                });
                return;
            }
            showPhotos(getLocalItems(), true);
            return;
        }
        // The key is the album id for type 7 and the word for all other types. When it is empty,
        // an empty grid and the empty view are shown without any request.
        if (TextUtils.isEmpty(photoType == 7 ? albumId : photoWord)) {
            showPhotos(new ArrayList<>(), true);
            return;
        }
        loading = true;
        refreshLayout.setRefreshing(true);
        requestPhotos();
    }

    private void requestPhotos() {
        if (photoType == 7) {
            photoLoader.loadCollectionPhotos(page, albumId);
        } else {
            photoLoader.searchPhotos(photoWord, page);
        }
    }

    /**
     * Local lists are shown whole, so only server lists page.
     */
    private void loadMorePhotos() {
        if (isLocalList() || loading || noMoreData) {
            return;
        }
        loading = true;
        page++;
        gridAdapter.setLoadingMore(true);
        requestPhotos();
    }

    /**
     * Photos and videos of the store, newest first; each kind keeps the store's order, which the
     * pagers use.
     */
    private ArrayList<BaseWallpaperBean> getLocalItems() {
        WallpaperFavorites favorites = WallpaperFavorites.getInstance();
        ArrayList<BaseWallpaperBean> result = new ArrayList<>();
        // Type 2 reads the downloaded records; every other local type, that is type 3, reads the
        // liked ones. A null list is skipped.
        List photos = photoType == 2 ? favorites.getDownloadedPhotos() : favorites.getLikedPhotos();
        List videos = photoType == 2 ? favorites.getDownloadedVideos() : favorites.getLikedVideos();
        if (photos != null) {
            result.addAll(photos);
        }
        if (videos != null) {
            result.addAll(videos);
        }
        // Sorts by getSort, largest first. Collections.sort is stable, so items with equal keys
        // keep the order they were added in: photos before videos.
        Collections.sort(result, (a, b) -> Long.compare(b.getSort(), a.getSort()));
        return result;
    }

    private void showPhotos(List<? extends BaseWallpaperBean> data, boolean replace) {
        if (replace) {
            photoItems.clear();
        }
        photoItems.addAll(data);
        // The span lookup is rebuilt with the new item count each time.
        gridLayoutManager.setSpanSizeLookup(new ItemSpanLookup(photoItems.size()));
        gridAdapter.setItems(photoItems);
        gridAdapter.notifyDataSetChanged();
        refreshLayout.setRefreshing(false);
        if (photoItems.isEmpty()) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
        // Each change of the list updates the host screen's icon through onTabSelected.
        onTabSelected();
    }

    /**
     * Shows the photos found for another colour name (or search word).
     */
    public void setColorName(String colorName) {
        photoWord = colorName;
        reload();
    }

    public boolean isListEmpty() {
        return photoItems.isEmpty();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (gridAdapter != null) {
            gridAdapter.setEditMode(editMode);
            refreshLayout.setEnabled(!editMode);
        }
    }

    public List<BaseWallpaperBean> getSelectedItems() {
        return gridAdapter == null ? new ArrayList<>() : gridAdapter.getSelectedItems();
    }

    /**
     * Removes the selected items from this list's record: the download (type 2) or the like
     * (type 3), and saves the store.
     */
    public void deleteSelected() {
        WallpaperFavorites favorites = WallpaperFavorites.getInstance();
        for (BaseWallpaperBean item : getSelectedItems()) {
            // Type 2 clears the download flag and the download record; other types drop the like.
            // Any item that is not a PhotoBean goes down the video path.
            if (photoType == 2) {
                item.setDownloaded(false);
                if (item instanceof PhotoBean) {
                    favorites.removePhotoOperate((PhotoBean) item, "1");
                } else {
                    favorites.removeVideoOperate((VideoBean) item, "1");
                }
            } else if (item instanceof PhotoBean) {
                favorites.cancelPhotoLike((PhotoBean) item);
            } else {
                favorites.cancelVideoLike((VideoBean) item);
            }
        }
        // Both stores are saved whatever kinds were selected, and then the list is rebuilt from
        // them.
        favorites.savePhotoFavoritesAsync();
        favorites.saveVideoFavoritesAsync();
        reload();
    }

    /**
     * Tells the host screen whether this list is empty, for its edit icon.
     */
    public void onTabSelected() {
        Activity host = getActivity();
        // DownLoadedActivity gets 0 for the downloaded list and 1 for any other; FavoriteActivity
        // always gets 1.
        if (host instanceof DownLoadedActivity) {
            ((DownLoadedActivity) host).updateEditIcon(isListEmpty(), photoType == 2 ? 0 : 1);
        } else if (host instanceof FavoriteActivity) {
            ((FavoriteActivity) host).updateMenuIcon(isListEmpty(), 1);
        }
    }

    private class PhotoPageCallback implements RequestListCallback<ArrayList<PhotoBean>> {
        @Override
        public void onResponse(ArrayList<PhotoBean> data, String requestId) {
            if (!isAlive()) {
                return;
            }
            loading = false;
            gridAdapter.setLoadingMore(false);
            // Each server photo is marked with its like state from the local store before it is
            // shown, so the grid reflects likes made on this device.
            for (PhotoBean photo : data) {
                photo.setLocalLike(WallpaperFavorites.getInstance().isPhotoLiked(photo.getId()));
            }
            noMoreData = data.size() < 30;
            // Page 1 replaces the grid and later pages append; showPhotos also stops the refresh
            // spinner.
            showPhotos(data, page == 1);
        }

        @Override
        public void onError(Exception exception, String requestId) {
            if (!isAlive()) {
                return;
            }
            loading = false;
            gridAdapter.setLoadingMore(false);
            refreshLayout.setRefreshing(false);
            // A failed first page empties the grid and shows the empty view; a failed later page
            // keeps the rows shown and steps the counter back.
            if (page == 1) {
                showPhotos(new ArrayList<>(), true);
            } else {
                page--;
            }
        }
    }

    /**
     * A photo opens the photo pager on this list, a live wallpaper the live-wallpaper pager; the
     * stored lists pass the index among items of the same kind.
     */
    private class PhotoItemListener implements WallpaperItemListener {
        @Override
        public void onItemClick(int position) {
            // Positions outside the current list are ignored.
            if (position < 0 || position >= photoItems.size()) {
                return;
            }
            // Server lists hand the pager the word or the album id with the raw position, so the
            // pager can fetch the same list again.
            if (photoType == 6) {
                WallpaperGalleryActivity.launchGallery(context, 2, "", position, photoWord, photoFrom);
                return;
            }
            if (photoType == 7) {
                WallpaperGalleryActivity.launchGallery(context, 7, albumId, position, "", photoFrom);
                return;
            }
            BaseWallpaperBean item = photoItems.get(position);
            // Local lists count only the earlier items of the same class. Example: in Photo,
            // Video, Photo, Video, Photo, position 4 gives index 2.
            int index = 0;
            for (int i = 0; i < position; i++) {
                if (photoItems.get(i).getClass() == item.getClass()) {
                    index++;
                }
            }
            if (item instanceof PhotoBean) {
                // The pager mode depends on the list: type 2 passes 5 for photos and 4 for live
                // wallpapers, and type 3 passes the reverse.
                WallpaperGalleryActivity.launchAtPosition(context, photoType == 2 ? 5 : 4, index, "", photoFrom);
            } else {
                LiveWallpaperGalleryActivity.start(context, photoType == 2 ? 4 : 5, index, photoFrom);
            }
        }

        @Override
        public void onPhotoLikeChanged(PhotoBean photo, boolean isLiked) {
            WallpaperFavorites.getInstance().setPhotoLocalLike(photo, isLiked);
            // An unliked item is dropped from the liked list by rebuilding it; other lists keep it
            // with its new state.
            if (photoType == 3 && !isLiked) {
                reload();
            }
        }
    }
}
