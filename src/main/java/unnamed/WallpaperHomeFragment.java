/*
 * Shows the wallpaper home screen: a two-page pager (collections tab and explore-wallpaper page)
 * under a collapsing app bar, a horizontal strip of featured collections, a strip of color
 * swatches, and buttons that open other screens. onAttach keeps the context. onViewCreated
 * registers for events, binds the views and builds the pager. onReady then fills the strips: three
 * placeholder tiles first, then the swatches, then a network request whose result replaces the
 * placeholders. The two page fragments are kept in fields so the adapter returns the same
 * instances and onSaveInstanceState can store them under the tags that setupViewPager reads back.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.torsavia.videotomp3.MainActivity;
import com.torsavia.videotomp3.application.AppContextWrapper;
import com.torsavia.videotomp3.utils.widget.MyViewPager;
import com.torsavia.videotomp3.wallpaper.ColorDetailActivity;
import com.torsavia.videotomp3.wallpaper.DownLoadedActivity;
import com.torsavia.videotomp3.wallpaper.autochange.AutoChangeActivity;
import com.torsavia.videotomp3.wallpaper.bean.CollectionBean;
import com.torsavia.videotomp3.wallpaper.bean.RequestListCallback;
import com.torsavia.videotomp3.wallpaper.bean.WallpaperChangeEvent;
import com.torsavia.videotomp3.wallpaper.collection.CollectionDetailActivity;
import com.torsavia.videotomp3.wallpaper.collection.CollectionListActivity;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import java.util.ArrayList;

import com.bumptech.glide.Glide;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WallpaperHomeFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private View rootView;
    private MyViewPager viewPager;
    private HorizontalScrollView collectionsScrollView;
    private HorizontalScrollView colorsScrollView;
    /**
     * Assigned only in onAttach; page titles, inflation, Glide and the intents all read it.
     */
    private Context context;
    /**
     * Both pages are held here so getItem, save/restore, and the forwarding methods all refer to
     * the same instances.
     */
    private ExploreWallpaperFragment wallpaperFragment;
    private CollectionTabFragment collectionFragment;
    private TabLayout tabLayout;
    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appBarLayout;
    /**
     * Shown or hidden through setBottomVisibility; stays null until findViews runs.
     */
    private View placeholderView;
    private TextView autoChangeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.ce, container, false);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The check keeps a repeated onViewCreated from registering the same subscriber twice;
        // onDestroyView unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // findViews must run first, because setupViewPager uses the viewPager it assigns.
        findViews();
        setupViewPager(savedInstanceState);
    }

    private void updateAutoChangeIcon() {
        // Read on every call rather than cached, so each onResume redraws the icon from the current
        // stored flag.
        boolean enabled = Preferences.getBoolean("2Kua1w9f", false);
        // The top drawable is gk when the flag is set and gj otherwise; the other three sides get
        // none.
        autoChangeButton.setCompoundDrawablesWithIntrinsicBounds(0, enabled ? R.drawable.gk : R.drawable.gj, 0, 0);
    }

    /**
     * Latest app bar offset reported by the listener below. It is 0 when the bar is fully expanded
     * and goes negative as it collapses; scrollCollectionsTo adds it to its scroll distance.
     */
    private int scrollOffset = 0;
    private void findViews() {
        coordinatorLayout = rootView.findViewById(R.id.ff);
        appBarLayout = rootView.findViewById(R.id.c5);
        placeholderView = rootView.findViewById(R.id.ya);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                scrollOffset = offset;
            }
        });
        // The category, downloaded, shuffle and auto-change buttons all route to this fragment's
        // onClick, which tells them apart by id.
        rootView.findViewById(R.id.e0).setOnClickListener(this);
        rootView.findViewById(R.id.gd).setOnClickListener(this);
        rootView.findViewById(R.id.ef).setOnClickListener(this);
        autoChangeButton = rootView.findViewById(R.id.cj);
        autoChangeButton.setOnClickListener(this);
        viewPager = rootView.findViewById(R.id.a2q);
        tabLayout = rootView.findViewById(R.id.wk);
        // The tabs take their titles from the adapter's getPageTitle once setupViewPager installs
        // the adapter.
        tabLayout.setupWithViewPager(viewPager);
        collectionsScrollView = rootView.findViewById(R.id.j4);
        colorsScrollView = rootView.findViewById(R.id.j2);
    }

    private void setupViewPager(Bundle savedInstanceState) {
        // Tags must match the ones onSaveInstanceState saves under: 0 for collections, 1 for
        // wallpapers. A failed lookup is only logged, which leaves the field null for the fallback
        // below.
        if (savedInstanceState != null) {
            try {
                // 根据tag找回存在的fragment，防止重复创建新的fragment
                collectionFragment =  (CollectionTabFragment) getChildFragmentManager().getFragment(savedInstanceState, getFragmentTag(0));
                // A cast failure or missing entry lands in the catch, and the null checks below
                // then create fresh pages.
                wallpaperFragment =  (ExploreWallpaperFragment) getChildFragmentManager().getFragment(savedInstanceState, getFragmentTag(1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Either no saved state existed or the lookup failed, so a new page is built; the
        // wallpaper page is created with argument 1.
        if (collectionFragment == null) {
            collectionFragment = CollectionTabFragment.newInstance();
        }
        if (wallpaperFragment == null) {
            wallpaperFragment = ExploreWallpaperFragment.newInstance(1);
        }

        // With only two pages, a limit of 2 keeps both pages alive instead of letting the pager
        // destroy the hidden one.
        viewPager.setOffscreenPageLimit(2);
        // With this behavior only the visible page reaches RESUMED; the other is held at STARTED.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {


            // POSITION_NONE makes every notifyDataSetChanged treat both pages as removed, so the
            // pager rebuilds them.
            @Override
            public int getItemPosition(Object object) {
                // 强制刷新viewpager
                return POSITION_NONE;
            }

            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0: {
                        return collectionFragment;
                    }
                    case 1: {
                        return wallpaperFragment;
                    }
                }
                // Never reached in practice, since getCount limits positions to 0 and 1.
                return null;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                switch (position) {
                    case 0:
                        // Uses the context field, which only onAttach assigns.
                        return context.getString(R.string.mz);
                    case 1:
                        return context.getString(R.string.ez);
                }
                return "";
            }
        });
        // Pager changes are reported to this fragment's onPage… methods.
        viewPager.addOnPageChangeListener(this);
    }

    private void initContent() {
        // Swiping between pages stays off until setSlideEnabled(true) is called.
        viewPager.setSlideEnable(false);
        // Placeholders go in first so the strip shows loading tiles until the request answers.
        populateCollections(createPlaceholderBeans());
        populateColors();
        loadFeaturedCollections();
    }

    /**
     * The strip shows the first page of collections from the server. When the request fails the
     * placeholders stay.
     */
    private void loadFeaturedCollections() {
        CollectionRequest request = new CollectionRequest();
        request.setCallback(new RequestListCallback<ArrayList<CollectionBean>>() {
            @Override
            public void onResponse(ArrayList<CollectionBean> data, String requestId) {
                // The response can arrive after the fragment is gone; populateCollections touches
                // views, so it runs only while the fragment is alive.
                if (isAlive()) {
                    populateCollections(data);
                }
            }

            @Override
            public void onError(Exception exception, String requestId) {
                LogUtils.debug("WallpaperHome", "featured collections failed: " + exception);
            }
        });
        request.loadPage(1);
    }

    public void populateColors() {
        // Clears the previous row so repeated calls do not stack rows.
        colorsScrollView.removeAllViews();
        LinearLayout childLayout = new LinearLayout(context);
        childLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        childLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Spacing is converted from dp: 8 dp between swatches, 16 dp end spacers, 34 dp square
        // swatches.
        int margin = ScreenUtils.dpToPx(getActivity(), 8);
        int space = ScreenUtils.dpToPx(getActivity(), 16);
        int colorWidth = ScreenUtils.dpToPx(getActivity(), 34);
        for (int i = 0; i < CoverResources.COLOR_ICONS.length; i++) {
            int color = CoverResources.COLOR_ICONS[i];
            AppCompatImageView colorImageView = new AppCompatImageView(getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(colorWidth, colorWidth);
            // Only the second and later swatches get a start margin, so the first one sits
            // directly after the leading spacer.
            if (i > 0) {
                lp.setMarginStart(margin);
            }
            colorImageView.setLayoutParams(lp);
            // The index into COLOR_ICONS is stored as the tag, and the click handler passes it on
            // to ColorDetailActivity.
            colorImageView.setTag(i);
            colorImageView.setImageResource(color);
            colorImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Object index = view.getTag();
                    if (index == null) {
                        return;
                    }
                    ColorDetailActivity.start(getActivity(), (Integer) index, "");
                    Analytics.logEvent("WallpapersHome", "Color");
                }
            });
            childLayout.addView(colorImageView);
        }
        // A spacer is appended at the end and a second is inserted at index 0, padding both ends
        // of the row.
        childLayout.addView(createSpacer(space));
        childLayout.addView(createSpacer(space), 0);
        colorsScrollView.addView(childLayout);
    }

    public void populateCollections(ArrayList beans) {
        // A null or empty list leaves the current strip as it is, so the placeholders stay after
        // an empty response.
        if (beans != null && beans.size() > 0) {
            collectionsScrollView.removeAllViews();
            LinearLayout childLayout = new LinearLayout(context);
            childLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            childLayout.setOrientation(LinearLayout.HORIZONTAL);
            int screenWidth = AppContextWrapper.getInstance().getScreenWidth();
            // The cover is 40% of the screen width and has an 80:146 aspect ratio. On a 1080 px
            // screen that gives 432 px wide and 432·80/146 ≈ 236 px high.
            int coverWidth = (int) (screenWidth * 0.4f);
            int coverHeight = (int) (coverWidth * 80 / 146f);
            for (int i = 0; i < beans.size(); i ++) {
                CollectionBean collectionBean = (CollectionBean) beans.get(i);
                View layout = View.inflate(context,R.layout.cu, null);
                View touchView = layout.findViewById(R.id.f4);
                ImageView coverIv = layout.findViewById(R.id.fi);
                View darkBg = layout.findViewById(R.id.p5);
                TextView titleTv = layout.findViewById(R.id.a0c);
                ImageView loadingView = layout.findViewById(R.id.kn);
                ConstraintLayout.LayoutParams coverLp = (ConstraintLayout.LayoutParams) coverIv.getLayoutParams();
                coverLp.width = coverWidth;
                coverLp.height = coverHeight;
                String id = collectionBean.getId();
                // Placeholder tiles get the loading drawable and the loading view but no tag or
                // click listener, so tapping them does nothing.
                if ("0pBa1u6L".equals(id)) {
                    darkBg.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    LoadingDrawable shapeLoadingDrawable = new LoadingDrawable(
                            Color.parseColor("#f5f5f5"),
                            Color.parseColor("#e9e9e9"),
                            ScreenUtils.dpToPx(context, 8), 1000, new LinearInterpolator());
                    shapeLoadingDrawable.setTargetView(coverIv);
                    coverIv.setBackground(shapeLoadingDrawable);
                } else {
                    darkBg.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    coverIv.setBackground(null);
                    // The bean travels as the tag; onClick's f4 case reads it back to open the
                    // collection.
                    touchView.setTag(collectionBean);
                    touchView.setOnClickListener(this);
                    // The image loads from the resized cover URL, showing the bean's color as a
                    // placeholder meanwhile.
                    Glide.with(context).load(resizeCoverUrl(collectionBean.getCoverListUrl()))
                            .placeholder(WallpaperApplier.colorPlaceholder(collectionBean.getColor())).into(coverIv);
                    titleTv.setText(collectionBean.getTitle());
                }
                // Inserting at index i keeps the tiles in list order.
                childLayout.addView(layout, i);
            }
            collectionsScrollView.addView(childLayout);
        }
    }

    private String resizeCoverUrl(String url) {
        // Replaces every "w=" value up to the next "&" with half the screen width; on a 1080 px
        // screen "?w=400&q=80" becomes "?w=540&q=80". A URL without "w=" is returned unchanged,
        // and url must not be null.
        return url.replaceAll("(w=[^&]*)", "w="
                + (AppContextWrapper.getInstance().getScreenWidth() / 2));
    }

    private Space createSpacer(int space) {
        Space spacer = new Space(getActivity());
        // Square spacer of the given size in pixels.
        spacer.setLayoutParams(new LinearLayout.LayoutParams(space, space));
        return spacer;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 保存fragment状态，防止出现ViewPager重复创建Fragment
        if (collectionFragment.isAdded()) {
            getChildFragmentManager().putFragment(outState, getFragmentTag(0), collectionFragment);
        }
        if (wallpaperFragment.isAdded()) {
            getChildFragmentManager().putFragment(outState, getFragmentTag(1), wallpaperFragment);
        }
    }

    @Override
    public void onReady() {
        // Called through the base class; this is where the strips and the featured request start.
        initContent();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A featured-collection tile; placeholder tiles never reach here because they have no
            // listener.
            case R.id.f4: {
                Object tag = v.getTag();
                if (tag == null) {
                    return;
                }
                CollectionBean collectionBean = (CollectionBean) tag;
                CollectionDetailActivity.start(context, collectionBean.getId(), collectionBean.getTitle(), "Explore");
                Analytics.logEvent("WallpapersHome", "Featured");
                break;
            }
            case R.id.e0: {
                startActivity(new Intent(context, CollectionListActivity.class));
                Analytics.logEvent("WallpapersHome", "Categories");
                break;
            }
            case R.id.gd: {
                startActivity(new Intent(context, DownLoadedActivity.class));
                Analytics.logEvent("WallpapersHome", "Downloaded");
                break;
            }
            case R.id.cj: {
                startActivity(new Intent(context, AutoChangeActivity.class));
                Analytics.logEvent("WallpapersHome", "AutoChanger");
                break;
            }
            case R.id.ef: {
                // A fast repeated tap is dropped so the shuffle does not run twice.
                if (ClickGuard.isFastClick()) {
                    break;
                }
                // The shuffle runs only through ActionGuard's callback, never directly.
                ActionGuard.runIfAllowed(getActivity(), this::shuffleWallpapers);
                break;
            }
        }
    }

    /**
     * The last cast requires getActivity() to return a MainActivity; any other host throws
     * ClassCastException.
     */
    private void shuffleWallpapers() {
        // Logs the event, starts the shuffle, updates the notification, then tells MainActivity to
        // hide its hint.
        Analytics.logCountEvent("WallpaperSetFrom", "Shuffle");
        new WallpaperShuffler().start();
        NotificationBar.onWallpaperSet(getActivity(), true);
        ((MainActivity)getActivity()).showHint(false);
    }

    // 固定3个占位的分类
    private ArrayList createPlaceholderBeans() {
        // Each of the three beans has only the placeholder id set, which populateCollections
        // checks to draw loading tiles.
        ArrayList collectionBeans = new ArrayList();
        CollectionBean collectionBean1 = new CollectionBean();
        collectionBean1.setId("0pBa1u6L");
        collectionBeans.add(collectionBean1);
        CollectionBean collectionBean2 = new CollectionBean();
        collectionBean2.setId("0pBa1u6L");
        collectionBeans.add(collectionBean2);
        CollectionBean collectionBean3 = new CollectionBean();
        collectionBean3.setId("0pBa1u6L");
        collectionBeans.add(collectionBean3);
        return collectionBeans;
    }

    public void refreshWallpapers(){
        // The page may not exist yet if this is called before setupViewPager.
        if (wallpaperFragment != null) {
            wallpaperFragment.refresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshFavoriteChanged(WallpaperChangeEvent wallpaperChangeEvent) {
        // Only events reporting a loaded video are forwarded; others are ignored.
        if (wallpaperChangeEvent.isVideoLoaded()) {
            if (wallpaperFragment != null) {
                wallpaperFragment.onVideoLoaded();
            }
        }
    }

    public void onPermissionResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // Forwards only when the fragment is ready and the wallpaper page is the one showing.
        if (isReady() && wallpaperFragment != null && viewPager.getCurrentItem() == 1) {
            wallpaperFragment.onPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public static WallpaperHomeFragment newInstance() {
        return new WallpaperHomeFragment();
    }

    /**
     * Premium: the live-wallpaper page drops its grid ads.
     */
    public void hideAds() {
        if (wallpaperFragment != null) {
            wallpaperFragment.hideAds();
        }
    }

    public void expandAppBar() {
        if (appBarLayout != null) {
            appBarLayout.setExpanded(true, true);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Child pages do not get this callback on their own, so it is passed to the visible page.
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            currentFragment.onHiddenChanged(hidden);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Sets the current item again to the selected page with smooth scrolling; any position
        // other than 1 goes to page 0.
        if (position == 1) {
            viewPager.setCurrentItem(1, true);
        } else {
            viewPager.setCurrentItem(0, true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onDestroyView() {
        // Runs on every view teardown, so the next onViewCreated registers again.
        super.onDestroyView();
        // Pairs with the registration in onViewCreated.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume so the icon matches the flag after returning from
        // AutoChangeActivity.
        updateAutoChangeIcon();
    }

    public void setBottomVisibility(int visibility) {
        // Null until findViews runs, so calls made before the view exists are ignored.
        if (placeholderView != null) {
            placeholderView.setVisibility(visibility);
        }
    }

    public void scrollCollectionsTo(int pos) {
        // Does nothing before the pager exists or for a negative page index.
        if (viewPager == null || pos < 0) {
            return;
        }
        // Switches to pos only when the wallpaper page is not already showing.
        if (1 != viewPager.getCurrentItem()) {
            viewPager.setCurrentItem(pos, true);
        }
        // Distance to push the app bar: tab bottom plus 12 dp plus the current offset. For
        // example, a tab bottom of 600 px, 12 dp = 36 px and an offset of −200 give 436. A
        // negative result first scrolls the wallpaper page to its top.
        final int dy = tabLayout.getBottom() + ScreenUtils.dpToPx(getContext(), 12) + scrollOffset;
        if (dy < 0) {
            wallpaperFragment.scrollToTop();
        }
        // Feeds the behavior a non-touch pre-scroll of dy pixels, moving the app bar as if the
        // content had scrolled; the consumed array is a fresh throwaway.
        AppContextWrapper.getInstance().runOnMain(new Runnable() {
            @Override
            public void run() {
                CoordinatorLayout.Behavior behavior = getBehavior();
                if (behavior != null) {
                    behavior.onNestedPreScroll(coordinatorLayout, appBarLayout, tabLayout,
                            0, dy,
                            new int[] {0, 100}, ViewCompat.TYPE_NON_TOUCH);
                }
            }
        });
    }

    public void setSlideEnabled(boolean slideEnabled) {
        // Requires viewPager, so it must be called after onViewCreated.
        viewPager.setSlideEnable(slideEnabled);
    }

    /**
     * The cast throws unless the app bar's params are CoordinatorLayout.LayoutParams; returns null
     * when no behavior is attached.
     */
    private CoordinatorLayout.Behavior getBehavior() {
        ViewGroup.LayoutParams lp = appBarLayout.getLayoutParams();
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) lp;
        return layoutParams.getBehavior();
    }

    private String getFragmentTag(long id) {
        // For example, getFragmentTag(1) gives "wallpaperFragment:1".
        return "wallpaperFragment:" + id;
    }

    private Fragment getCurrentFragment() {
        // Null before findViews has run.
        if (viewPager == null) {
            return null;
        }
        int currentItem = viewPager.getCurrentItem();
        Fragment currentFragment = null;
        // A position other than 0 or 1 leaves the result null.
        if (currentItem == 0) {
            currentFragment = collectionFragment;
        } else if (currentItem == 1){
            currentFragment = wallpaperFragment;
        }
        return currentFragment;
    }
}
