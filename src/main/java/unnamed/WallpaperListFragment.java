package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torsavia.videotomp3.wallpaper.bean.CollectionBean;
import com.torsavia.videotomp3.wallpaper.bean.RequestListCallback;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import java.util.ArrayList;

/**
 * Shows a paged list of collections. A refresh first runs a TaskRunner, keeps its result, then
 * loads page 1 and puts that result in front of it.
 */
public class WallpaperListFragment extends SupportFragment implements SwipeRefreshLayout.OnRefreshListener, RequestListCallback<ArrayList<CollectionBean>> {
    private View rootView;
    private View emptyView;
    private SwipeRefreshLayout refreshLayout;
    private Context context;
    private boolean noMoreData = false;
    private boolean loading = false;
    private ArrayList<CollectionBean> items;
    private CollectionAdapter adapter;
    private int listType;
    private CollectionRequest loader;
    private String query;
    private int page = 1;
    private ArrayList<CollectionBean> cachedItems;

    @Override
    public void C0(Context context) {
        super.C0(context);
        this.context = context;
    }

    @Override
    public View J0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.c_, container, false);
        return rootView;
    }

    @Override
    public void e1(View view, Bundle savedInstanceState) {
        super.e1(view, savedInstanceState);
        initViews();
        initData();
    }

    private void initViews() {
        refreshLayout = this.rootView.findViewById(R.id.wj);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.r5, R.color.r6, R.color.r7);
        // Stays empty when the album id argument is absent.
        String collectionId = "";
        Bundle bundle = y();
        if (bundle != null && bundle.containsKey("o9U5xt7P")) {
            collectionId = bundle.getString("o9U5xt7P", "");
        }
        RecyclerView recyclerView = this.rootView.findViewById(R.id.tc);
        adapter = new CollectionAdapter(context, collectionId);
        LinearLayoutManager layoutManager = new LinearLayoutManager(s());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Fires on every scroll state change at the bottom; the loading and noMoreData checks in
        // loadMore stop duplicate requests.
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

        Bundle bundle = y();
        // A missing or non-positive type leaves items and loader unset and only shows the empty
        // view.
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
        // Posted so the spinner and first load start after the layout has been attached, not
        // during view creation.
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
        fragment.N1(args);
        return fragment;
    }

    @Override
    public void onRefresh() {
        // Ignored while a request is in flight; otherwise clears noMoreData so paging can resume.
        if (loading) return;
        noMoreData = false;
        loading = true;
        executeLoad();
    }

    private void executeLoad() {
        TaskRunner taskRunner = new TaskRunner();
        taskRunner.setCallback(new ResponseHandler());
        taskRunner.start();
    }

    private class ResponseHandler implements RequestListCallback {
        @Override
        public void onResponse(Object data, String nextPage) {
            handleResponse((ArrayList) data, nextPage);
        }

        @Override
        public void onError(Exception e, String statusCode) {
            // Clears the loading flag first because onRefresh would otherwise return at once; the
            // first request is then tried again.
            adapter.setLoadingMore(false);
            loading = false;
            onRefresh();
        }

        // Keeps this result to put in front of page 1, then requests page 1.
        public void handleResponse(ArrayList<CollectionBean> items, String nextPage) {
            // Results arriving after isAlive() turns false are dropped, and no page request
            // follows.
            if (!isAlive()) {
                return;
            }
            cachedItems = items;
            page = 1;
            loader.loadPage(page);
        }
    }

    @Override
    public void onError(Exception exception, String errorMsg) {
        refreshLayout.setRefreshing(false);
        adapter.setLoadingMore(false);
        loading = false;
        // A failed first page shows the empty view; a failed later page keeps the rows already
        // shown.
        if (page == 1) {
            showEmptyView();
        }
    }

    @Override
    public void onResponse(ArrayList<CollectionBean> newItems, String page) {
        hideEmptyView();
        adapter.setLoadingMore(false);
        loading = false;
        refreshLayout.setRefreshing(false);
        // The field, not the parameter of the same name, decides whether this is a first page.
        if (this.page == 1) {
            items.clear();
            if (cachedItems != null && cachedItems.size() >= 0) {
                // The cached list itself becomes the shown list, so new pages are appended to it.
                items = cachedItems;
            }
        }
        items.addAll(newItems);
        adapter.setData(items);
        adapter.notifyDataSetChanged();
        // Page size is 30: a full page of 30 means more may follow, while 12 means this was the
        // last page.
        noMoreData = newItems.size() < 30;

        if (listType == 1) {
            refreshLayout.setEnabled(!noMoreData);
        }
    }

    public void search(String query) {
        if (TextUtils.isEmpty(query)) return;
        this.query = query;
        if (loader == null) {
            loader = new CollectionRequest();
            loader.setCallback(this);
        }
        refreshLayout.setRefreshing(true);
        // Restarting at page 1 makes the results replace the current list.
        page = 1;
        loader.searchPage(page, query);
    }

    public void loadMore() {
        if (!loading && !noMoreData) {
            adapter.setLoadingMore(true);
            loading = true;
            // Incremented before the request, so onResponse sees the page that was asked for.
            page++;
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
        if (emptyView == null && rootView != null) {
            // A ViewStub inflates only once; keeping the result in emptyView means this runs a
            // single time.
            View root = ((ViewStub) rootView.findViewById(R.id.w8)).inflate();
            emptyView = root.findViewById(R.id.h1);
        }
    }

}
