/*
 * Fills a RecyclerView with tracks according to a list type: the favorites from
 * RingtoneRepository, or one category's tracks filtered by language. onViewCreated sets up the
 * list in a fixed order: it reads the list type, builds the adapter, loads the rows, then creates
 * the UnlockHelper and the RingtonePermissionManager. An action on a locked track is kept in
 * selectedTrack and pendingAction. When the helper calls back, the category is recorded as
 * unlocked and the action is replayed through dispatchAction. Actions that need a permission go to
 * the permission manager, whose callback plays selectedTrack through the adapter. The host
 * forwards permission results, activity results and focus changes here.
 */
package com.torsavia.videotomp3.ringtone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.FavoriteActivity;
import com.torsavia.videotomp3.MainActivity;
import com.torsavia.videotomp3.ringtone.bean.CategoryInfo;
import com.torsavia.videotomp3.ringtone.bean.TrackInfo;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import unnamed.Preferences;
import unnamed.BaseFragment;
import unnamed.CategoryNavigator;
import unnamed.DisplayUtils;
import unnamed.RingtoneListAdapter;
import unnamed.RingtoneRepository;
import unnamed.RingtoneSetter;
import unnamed.TrackActionListener;
import unnamed.UnlockHelper;

/**
 * Shows a track list: list type 1 the favorites, type 0 a category's tracks (those of one
 * language for a language of "Top Songs"). Actions on locked tracks wait for the unlock helper,
 * then run.
 */
public class RingtoneCategoryFragment extends BaseFragment
        implements TrackActionListener, View.OnClickListener, RingtoneSetter {
    /**
     * Argument keys in the fragment's Bundle; newInstance writes them, and initRecyclerView,
     * loadCategoryTracks and onTrackClicked read them back.
     */
    private static final String LIST_TYPE = "nH4a7x9I";
    private static final String ARG_CATEGORY_ID = "oh4OUt5x";
    private static final String ARG_TRACK_NAME = "trackName";
    private static final String ARG_TRACK_POSITION = "trackPosition";
    private static final String ARG_LANGUAGE = "language";
    private static final String ARG_SUB_LANGUAGE = "subLanguage";
    private Context context;
    private int listType;
    private View rootView;
    /**
     * Row list shared with the adapter through setTracks: loadTracks refills it, removals shrink
     * it, and the empty view and the FavoriteActivity menu icon follow whether it is empty.
     */
    private List tracks = new ArrayList();
    private TrackListAdapter adapter;
    private RingtonePermissionManager trackController;
    private View emptyView;
    /**
     * Category whose unlock state guards actions; loadCategoryTracks sets it for type 0 and
     * onTrackSelected for favorites, and it stays null until one of them finds it.
     */
    private CategoryInfo category;
    /**
     * Null before setupLoaders, after onDestroyView, and after onResume drops it on the stored
     * flag, so every use checks for null.
     */
    private UnlockHelper loadHelper;
    /**
     * The track and action from the last requestSetAs, kept so onLoadResult and the permission
     * callback can act on them after an unlock or a permission request finishes.
     */
    private TrackInfo selectedTrack;
    private int pendingAction;

    /**
     * The helper's flag wins when it is set, otherwise the category's own flag decides; with
     * neither a helper nor a category the result is false.
     */
    private boolean isCategoryUnlocked() {
        if (loadHelper != null && loadHelper.isUnlocked()) {
            return true;
        }
        return category != null && category.isUnlocked;
    }

    /**
     * List types 1 and 0 fill the list; clearing first keeps repeated loads from duplicating rows.
     */
    private void loadTracks() {
        // Any other list type leaves the list as it is.
        if (1 == listType) {
            tracks.clear();
            tracks.addAll(RingtoneRepository.getInstance().getFavoriteTracks());
        } else if (0 == listType) {
            tracks.clear();
            loadCategoryTracks();
        }
    }

    /**
     * The category's tracks, only those of the language (or sub-language) when one is given. The
     * track asked for, found by name or else by position, is scrolled to and played.
     */
    private void loadCategoryTracks() {
        Bundle args = getArguments();
        // A null or unknown id finds no category, which leaves the list empty and skips the scroll
        // below.
        category = RingtoneRepository.getInstance().findCategory(args.getString(ARG_CATEGORY_ID));
        if (category == null || category.trackInfoList == null) {
            return;
        }
        String language = args.getString(ARG_LANGUAGE);
        String subLanguage = args.getString(ARG_SUB_LANGUAGE);
        // Filter example: language "en" with an empty subLanguage keeps tracks whose language is
        // "en". With subLanguage "s" set, only subLanguage is compared and language just has to be
        // non-empty. With an empty language every track is kept.
        for (TrackInfo track : category.trackInfoList) {
            if (TextUtils.isEmpty(language)
                    || (TextUtils.isEmpty(subLanguage) ? language.equals(track.language) : subLanguage.equals(track.subLanguage))) {
                tracks.add(track);
            }
        }
        // A name match overrides the passed position, and positions index the filtered list:
        // position 5 with three kept tracks and no name match selects nothing.
        int position = args.getInt(ARG_TRACK_POSITION, -1);
        String trackName = args.getString(ARG_TRACK_NAME);
        for (int i = 0; i < tracks.size(); i++) {
            if (((TrackInfo) tracks.get(i)).name.equals(trackName)) {
                position = i;
                break;
            }
        }
        if (position >= 0 && position < tracks.size()) {
            // Needs the adapter and rootView to exist already, which is why initRecyclerView runs
            // before loadData in onViewCreated.
            adapter.setPlayingPosition(position);
            ((RecyclerView) rootView.findViewById(R.id.tc)).scrollToPosition(position);
        }
    }

    /**
     * Only a FavoriteActivity host is told whether the list is empty; other hosts are left alone.
     */
    public void syncFavoriteActivity() {
        FragmentActivity host = getActivity();
        if (host instanceof FavoriteActivity) {
            ((FavoriteActivity) host).updateMenuIcon(tracks.isEmpty(), 0);
        }
    }

    private void setupLoaders() {
        // The helper reports back through onLoadResult; init and then preload prepare it before
        // any requestSetAs can call show.
        loadHelper = new UnlockHelper(getActivity(), (success, unlocked) -> onLoadResult(success, unlocked),
                "RingtoneCategoryDetail");
        loadHelper.init();
        loadHelper.preload();
        // The manager's callback plays selectedTrack again; the track id it passes is not read.
        trackController = new RingtonePermissionManager(getActivity(), (trackId) -> {
            refreshTrack(trackId);
        });
    }

    private void initRecyclerView() {
        // A missing list type reads as -1, which loads nothing and never shows the empty view.
        listType = getArguments().getInt(LIST_TYPE, -1);
        RecyclerView recyclerView = rootView.findViewById(R.id.tc);
        adapter = new TrackListAdapter(context, listType);
        adapter.setTrackActionListener(this);
        adapter.setRingtoneSetter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter.setTracks(tracks);
        recyclerView.setAdapter(adapter);
    }

    private void initHeader() {}

    private boolean isTrackUnlocked(TrackInfo track) {
        return track.isUnlocked;
    }

    /**
     * Ignored when isAlive returns false. A result with success false records the category as
     * unlocked, then replays the stored action if there is one, or otherwise opens the category
     * when unlocked is true.
     */
    private void onLoadResult(boolean success, boolean unlocked) {
        if (isAlive()) {
            if (!success) {
                saveCategory();
                if (selectedTrack != null) {
                    dispatchAction(selectedTrack, pendingAction);
                } else if (unlocked) {
                    if (category != null) {
                        CategoryNavigator.open(requireContext(), category);
                    }
                }
            }
        }
    }

    private void refreshTrack(int trackId) {
        adapter.playTrack(selectedTrack);
    }

    public static RingtoneCategoryFragment newInstance(int type) {
        // Stores a null category id.
        return newInstance(type, null);
    }

    public static RingtoneCategoryFragment newInstance(int type, String categoryId) {
        RingtoneCategoryFragment fragment = new RingtoneCategoryFragment();
        Bundle args = new Bundle();
        args.putInt(LIST_TYPE, type);
        args.putString(ARG_CATEGORY_ID, categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A category list (type 0) opened at one of its tracks.
     */
    public static RingtoneCategoryFragment newInstance(String categoryId, int position, String trackName,
                                                      String language, String subLanguage) {
        // Starts from the type 0 bundle and adds the starting track and the language filter to
        // that same Bundle.
        RingtoneCategoryFragment fragment = newInstance(0, categoryId);
        Bundle args = fragment.getArguments();
        args.putInt(ARG_TRACK_POSITION, position);
        args.putString(ARG_TRACK_NAME, trackName);
        args.putString(ARG_LANGUAGE, language);
        args.putString(ARG_SUB_LANGUAGE, subLanguage);
        return fragment;
    }

    /**
     * Actions 3 to 6 each ask the manager for one permission, passing the action as the request
     * code. Actions 8 to 10 play selectedTrack rather than the track argument. Any other action,
     * or a missing manager, does nothing.
     */
    private void dispatchAction(TrackInfo track, int action) {
        if (trackController != null) {
            switch (action) {
                case 3:
                    trackController.requestStorageAccess(action);
                    break;
                case 4:
                    trackController.requestNotificationAccess(action);
                    break;
                case 5:
                    trackController.requestCallAccess(action);
                    break;
                case 6:
                    trackController.requestContactsAccess(action);
                    break;
                case 8:
                case 9:
                case 10:
                    adapter.playTrack(selectedTrack);
                    break;
                default:
                    break;
            }
        }
    }

    private void saveCategory() {
        if (category == null) {
            return;
        }
        // Records in the repository that the category and all of its tracks are unlocked.
        RingtoneRepository.getInstance().unlockCategory(category);
        RingtoneRepository.getInstance().markTracksUnlocked(category.trackInfoList);
    }

    private void showEmptyView() {
        TextView messageView;
        // A ViewStub inflates only once, so the stub is used only while emptyView is null; after
        // onDestroyView clears it, the next view's stub is inflated.
        if (this.emptyView == null) {
            ViewStub stub = rootView.findViewById(R.id.w8);
            this.emptyView = stub.inflate().findViewById(R.id.h1);
            TextView hintView = this.emptyView.findViewById(R.id.zy);
            hintView.setVisibility(View.VISIBLE);
            // A tap on the hint reaches onClick, which opens MainActivity at tab 0.
            hintView.setOnClickListener(this);
            String hint = String.format(context.getString(R.string.ct),
                    context.getString(R.string.kf));
            hintView.setText(hint);
            messageView = this.emptyView.findViewById(R.id.h0);
            messageView.setText(DisplayUtils.getEmptyText(context, 1));
        }
        if (this.emptyView != null && this.emptyView.getVisibility() != View.VISIBLE) {
            this.emptyView.setVisibility(View.VISIBLE);
        }
        FragmentActivity host = getActivity();
        // The host's menu icon gets true here and false in hideEmptyView.
        if (host instanceof FavoriteActivity) {
            ((FavoriteActivity) host).updateMenuIcon(true, 0);
        }
    }

    @Override
    public void requestSetAs(TrackInfo track, int action) {
        // Stored first, so that a locked request can be replayed by onLoadResult once the helper
        // reports.
        selectedTrack = track;
        pendingAction = action;
        // Local tracks, an unlocked category or an unlocked track run at once. Otherwise the
        // helper is pointed at the current category and shown. With no helper, a locked request
        // does nothing.
        if (track.isLocal || isCategoryUnlocked() || isTrackUnlocked(track)) {
            dispatchAction(track, action);
        } else if (loadHelper != null) {
            loadHelper.setCategory(category);
            loadHelper.show(0, "RingtoneCategoryDetail");
        }
    }

    public void refreshEmptyState() {
        if (!isAlive()) {
            return;
        }
        // Rows are redrawn before the empty view is chosen.
        adapter.notifyDataSetChanged();
        // The empty view speaks of favorites, so only that list shows it; a list type that loads
        // nothing (3, on the search page) stays blank.
        if (tracks.isEmpty() && listType == 1) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
    }

    private void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        FragmentActivity host = getActivity();
        if (host instanceof FavoriteActivity) {
            ((FavoriteActivity) host).updateMenuIcon(false, 0);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cc, container, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Only loadHelper is nulled here; the adapter and trackController are released, and the
        // next onViewCreated replaces them. emptyView is cleared because it belongs to the old
        // view.
        super.onDestroyView();
        if (loadHelper != null) {
            loadHelper.release();
            loadHelper = null;
        }
        if (trackController != null) {
            trackController.release();
        }
        if (adapter != null) {
            adapter.release();
        }
        emptyView = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.pause();
        }
        if (loadHelper != null) {
            loadHelper.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.resume();
        }
        if (loadHelper != null) {
            // When the stored flag is true, the helper is cancelled and dropped until setupLoaders
            // makes a new one. Until then requestSetAs runs only local or unlocked tracks, and
            // isCategoryUnlocked uses just the category's flag.
            if (Preferences.getBoolean("kmgJSgyY", false)) {
                loadHelper.cancel();
                loadHelper.release();
                loadHelper = null;
            } else {
                loadHelper.onResume();
            }
        }
        if (trackController != null) {
            // Re-reads the permission state on return, as handleWindowFocusChanged also does.
            trackController.refreshAfterSettings(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: listType and the adapter must exist before loadData fills and scrolls the
        // list. The helpers come last, so loadHelper is still null while the rows load.
        initRecyclerView();
        initHeader();
        loadData();
        setupLoaders();
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (isAlive() && trackController != null) {
            // Only the request code reaches the manager; resultCode and data are not read.
            trackController.onPermissionStateChanged(requestCode, false);
        }
    }

    @Override
    public void onTrackSelected(TrackInfo track, int type) {
        // Only the favorites list follows the selected track's category, since its rows can come
        // from different categories; isCategoryUnlocked then checks the right one.
        if (listType == 1 && track != null) {
            // Falls back to a lookup by name.
            String categoryId = track.categoryId;
            if (TextUtils.isEmpty(categoryId)) {
                categoryId = RingtoneRepository.getInstance().getFavoriteCategory(track.name);
            }
            CategoryInfo newCategory = RingtoneRepository.getInstance().findCategory(categoryId);
            // Moving to another category, or to none the repository still holds, resets the
            // helper's unlock state.
            if (category != null && (newCategory == null || !category.id.equals(newCategory.id))
                    && loadHelper != null) {
                loadHelper.setUnlocked(false);
            }
            category = newCategory;
        }
    }

    /**
     * Opens the card pager at the tapped track: over the favorites, or over the tracks this list
     * shows of its category.
     */
    @Override
    public void onTrackClicked(TrackInfo track, int position) {
        if (listType == 1) {
            RingtoneGalleryActivity.start(context, track.categoryId, position, 2);
        } else if (category != null) {
            RingtoneGalleryActivity.startWithTrack(context, category.id, position,
                    getArguments().getString(ARG_LANGUAGE), getArguments().getString(ARG_SUB_LANGUAGE));
        }
    }

    @Override
    public void onTrackRemoved(TrackInfo track) {
        // Only the favorites list removes rows here, and playback stops before the redraw
        // whichever row was removed.
        if (isAlive() && listType == 1) {
            tracks.remove(track);
            if (tracks.isEmpty()) {
                showEmptyView();
            }
            if (adapter != null) {
                adapter.stopPlayback();
                adapter.notifyDataSetChanged();
            }
        }
    }

    public boolean isListEmpty() {
        // True for a null or an empty list.
        return tracks == null || tracks.size() <= 0;
    }

    public void removeSelectedTracks() {
        if (adapter != null && tracks != null) {
            // Playback stops even when nothing is selected.
            adapter.stopPlayback();
            Set selected = adapter.getSelectedTracks();
            if (selected != null && selected.size() > 0) {
                // Each selected track is removed from the repository favorites by name, unflagged
                // and taken out of the list; the redraw and saveFavorites then run once for the
                // whole batch.
                for (Iterator iterator = selected.iterator(); iterator.hasNext(); ) {
                    TrackInfo trackInfo = (TrackInfo) iterator.next();
                    RingtoneRepository.getInstance().removeFavorite(trackInfo.name);
                    trackInfo.isFavorite = false;
                    tracks.remove(trackInfo);
                }
                adapter.notifyDataSetChanged();
                RingtoneRepository.getInstance().saveFavorites();
                if (tracks.isEmpty()) {
                    showEmptyView();
                }
            }
        }
    }

    public Set getSelectedTracks() {
        // Returns null when the fragment is not alive or has no adapter, so callers must check for
        // null.
        if (isAlive() && adapter != null) {
            return adapter.getSelectedTracks();
        } else {
            return null;
        }
    }

    @Override
    public void setAs(TrackInfo track, int type) {
        // Needs trackController from setupLoaders, so it must be called after onViewCreated.
        trackController.setTrackAndNotify(track, type);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.zy:
                // Only the empty view's hint is handled.
                MainActivity.startWithTab(context, 0);
                break;
        }
    }

    public void loadData() {
        // Reloads the rows for the current list type, then redraws and picks the empty view.
        loadTracks();
        refreshEmptyState();
    }

    public void forwardPermissionResult(int requestCode, String[] permissions,
                                        int[] grantResults) {
        // Passed on only when the manager exists.
        if (trackController != null) {
            trackController.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Back from a permission screen, the permission state is read again.
     */
    public void handleWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && trackController != null) {
            trackController.refreshAfterSettings(false);
        }
    }

    public void setSelectable(boolean selectable) {
        // Ignored until initRecyclerView has built the adapter.
        if (adapter != null) {
            adapter.setSelectable(selectable);
        }
    }
}
