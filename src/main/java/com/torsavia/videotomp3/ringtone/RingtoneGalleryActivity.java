/*
 * Shows the tracks of one category, or of the favorites, as swipeable cards in a ViewPager2 and
 * lets the user preview each track and set it as one of several system sounds. onCreate builds the
 * toolbar first, then initPager picks the track list and wires the inner RingtoneAdapter, then
 * initControllers sets up the unlock helper and billing. Play and option taps on a card reach
 * RingtoneAdapter.onClick; a track not yet on disk is handed to DownloadManager, and the adapter's
 * onTrackUpdated resumes the preview or the sound setting when the result arrives. Setting a sound
 * passes through selectTrack, which applies it at once or opens the unlock flow first, and ends in
 * RingtonePermissionManager or MediaScanner. The activity and its adapter share trackList,
 * currentPage, selectedTrack and the swipe lock, and cards are redrawn piecemeal through integer
 * payloads.
 */
package com.torsavia.videotomp3.ringtone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.torsavia.videotomp3.PremiumActivity;
import com.torsavia.videotomp3.application.AppActivity;
import com.torsavia.videotomp3.ringtone.bean.CategoryInfo;
import com.torsavia.videotomp3.ringtone.bean.TrackInfo;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;
import unnamed.Analytics;
import unnamed.BillingManager;
import unnamed.CoverResources;
import unnamed.DownloadManager;
import unnamed.DownloadState;
import unnamed.DurationFormatter;
import unnamed.ExpiringRecord;
import unnamed.FavoriteChangedEvent;
import unnamed.FileUtils;
import unnamed.Logger;
import unnamed.MediaScanner;
import unnamed.OffsetPageTransformer;
import unnamed.Preferences;
import unnamed.RingtoneRepository;
import unnamed.ReviewPrompt;
import unnamed.ScreenUtils;
import unnamed.SoundSetEvent;
import unnamed.ToastUtils;
import unnamed.TrackSelectionListener;
import unnamed.UnlockHelper;

/**
 * Takes clicks from the toolbar's favorite, credit and premium views and billing updates from
 * BillingManager. It also receives SoundSetEvent through EventBus, registered in onCreate and
 * unregistered in onDestroy.
 */
public class RingtoneGalleryActivity extends AppActivity implements View.OnClickListener, BillingManager.BillingListener {

    private static final String TAG = "ARingtoneGallery";

    /**
     * Intent extra keys. start and startWithTrack write them and initPager and filterTracks read
     * them back, so both sides must keep using these same constants.
     */
    private static final String KEY_TRACK_POSITION = "8u4ytH9ur";
    private static final String KEY_TRACK_CATEGORY = "y1ytHqz9";
    private static final String KEY_FILTER_LANGUAGE = "h1hu6H9ur";
    private static final String KEY_FILTER_SUB_LANGUAGE = "ja4ytHfkY";
    private static final String KEY_FILL_MODE = "j1ytH9ur";

    /**
     * Index into trackList of the page on screen. It starts from the KEY_TRACK_POSITION extra, and
     * onPageSelected keeps it in step with the pager.
     */
    private int currentPage = 0;
    
    private ViewPager2 viewPager;

    private CategoryInfo category;

    private UnlockHelper unlockHelper;

    private RingtoneAdapter adapter;
    /**
     * Raw list of TrackInfo shared with the adapter. It stays null when initPager or filterTracks
     * returns early, which getItemCount and getTrackAtPosition treat as an empty gallery.
     */
    private List trackList;
    /**
     * 2 fills the gallery from the favorites; any other value, 1 by default, fills it from the
     * named category.
     */
    private int launchMode;
    private ImageView favoriteButton;
    private View premiumBanner;
    /**
     * Mirrors the pager's user input flag; the next and previous arrows check it as well, so a
     * card locked during a download can't be left by arrow either.
     */
    private boolean swipeEnabled = true;
    /**
     * Track whose sound type the user last picked. It is kept so onUnlockResult,
     * reloadCurrentTrack and startSetRingtone can go on with the same track after an unlock or
     * permission step.
     */
    private TrackInfo selectedTrack;
    /**
     * Set whenever a favorite flag changes here; onPause posts one FavoriteChangedEvent for it
     * when the activity is finishing.
     */
    private boolean favoriteChanged;
    /**
     * True between onResume and onPause. onTrackUpdated reads it to decide whether a finished
     * preview download starts playing.
     */
    private boolean isResumed;
    private Context context;
    private RingtonePermissionManager ringtoneSetter;
    /**
     * Page waiting to autoplay once scrolling settles, or -1 for none.
     */
    private int pendingPage = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.an);

        context = this;

        // EventBus rejects a second register of the same subscriber, so registration happens only
        // when it isn't already in place.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // initToolbar has to run before initPager, because initPager calls setFavoriteIcon, which
        // uses favoriteButton set here.
        initToolbar();

        initPager();

        initControllers();

        Analytics.logEvent("RingtonePagePV_Card");
    }

    private void initControllers() {
        // onUnlockResult receives the outcome of every unlock flow started from selectTrack.
        unlockHelper = new UnlockHelper(this, this::onUnlockResult, "RingtoneGallery");
        unlockHelper.init();
        unlockHelper.preload();

        // Removed again in onDestroy.
        BillingManager.getInstance().addListener(this);

        setupAdContainer();

        ReviewPrompt.requestReview(this, true, null);
    }

    private void initPager() {
        // The start index counts within trackList, which after filterTracks may be a filtered
        // subset of the category.
        currentPage = getIntent().getIntExtra(KEY_TRACK_POSITION, 0);
        Logger.log(TAG, "init currentPage=" + currentPage);
        launchMode = getIntent().getIntExtra(KEY_FILL_MODE, 1);
        if (launchMode == 2) {
            trackList = RingtoneRepository.getInstance().getFavoriteTracks();
            // In favorites mode, currentPage indexes the favorites list, and the category is taken
            // from the starting track. A page the favorites no longer hold (not loaded yet, or
            // removed meanwhile) leaves the pager empty, as a missing category does below.
            if (currentPage >= trackList.size()) {
                return;
            }
            TrackInfo track = (TrackInfo) trackList.get(currentPage);
            setCategoryFromTrack(track);
        } else {
            // Category mode: an unknown category name or a category without tracks returns before
            // the pager is built, so viewPager, adapter and ringtoneSetter all stay null for the
            // rest of the activity.
            String categoryName = getIntent().getStringExtra(KEY_TRACK_CATEGORY);
            category = RingtoneRepository.getInstance().findCategory(categoryName);
            if (category == null) {
                return;
            }
            if (category.trackInfoList == null || category.trackInfoList.isEmpty()) {
                return;
            }
            filterTracks(category.trackInfoList);
        }

        // The callback's position argument is not passed on; reloadCurrentTrack works on
        // selectedTrack.
        ringtoneSetter = new RingtonePermissionManager(this, pos -> {
            reloadCurrentTrack(pos);
        });
        ringtoneSetter.setCardMode(true);

        viewPager = findViewById(R.id.a2q);
        // One neighbouring page on each side stays attached off screen.
        viewPager.setOffscreenPageLimit(1);
        // ViewPager2 hosts its pages in an internal RecyclerView as child 0, so the overscroll
        // glow is turned off there as well as on the pager; findPageHolder relies on the same
        // child.
        if (viewPager.getChildAt(0) instanceof RecyclerView) {
            viewPager.getChildAt(0).setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // The same pixel margin goes to both transformers, so page spacing and page offset stay
        // matched.
        int pageMargin = ScreenUtils.dpToPx(this, 16.0F);
        CompositePageTransformer compositePageTransformer = new CompositePageTransformer();
        compositePageTransformer.addTransformer(new MarginPageTransformer(pageMargin));
        compositePageTransformer.addTransformer(new OffsetPageTransformer(pageMargin));
        viewPager.setPageTransformer(compositePageTransformer);

        adapter = new RingtoneAdapter(this);
        viewPager.setAdapter(adapter);
        // The start page is set without animation before the page callback is registered, so this
        // jump raises no onPageSelected through it and currentPage already holds it.
        viewPager.setCurrentItem(currentPage, false);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // Autoplay is deferred to the idle state so a page passed over mid-swipe never
                // starts playing.
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    updatePendingPage();
                }
            }

            @Override
            public void onPageSelected(int pos) {
                // A selection of the page already current changes nothing, so a repeated callback
                // doesn't stop the player or cancel a download.
                if (pos == currentPage) {
                    return;
                }

                int oldPage = currentPage;
                // The player is stopped and playingTrackName cleared before the old card is
                // redrawn, so its reset payload draws it idle with the resting play icon and its
                // last success marker.
                adapter.resetCard();
                adapter.notifyItemChanged(oldPage, RingtoneAdapter.PAY_LOAD_RESET_CARD_UI);

                // A download still running for the page being left is cancelled through
                // DownloadManager, whatever it was started for.
                TrackInfo trackInfo = getTrackAtPosition(oldPage);
                if (trackInfo != null) {
                    if (DownloadManager.getInstance().isDownloading(trackInfo.name)) {
                        DownloadManager.getInstance().cancel(trackInfo);
                    }
                }
                Logger.log(TAG, "onPageSelected pos=" + pos + ", oldPage=" + oldPage);

                currentPage = pos;

                // If adapter.isCardPaused() is false, the new page is queued and
                // updatePendingPage autoplays it once scrolling settles. Otherwise pendingPage is
                // -1 and nothing autoplays.
                if (!adapter.isCardPaused()) {
                    pendingPage = currentPage;
                } else {
                    pendingPage = -1;
                }

                // The toolbar's favorite icon follows the track of the newly selected page.
                trackInfo = getTrackAtPosition(pos);
                if (trackInfo != null) {
                    setFavoriteIcon(trackInfo.isFavorite);
                }

            }
        });
        // Redraws every card once now that the adapter and callback are in place.
        adapter.notifyDataSetChanged();
        // The favorite icon for the start page is set here because no onPageSelected fires for it.
        TrackInfo track = getTrackAtPosition(currentPage);
        if (track != null) {
            setFavoriteIcon(track.isFavorite);
        }
        // Wait until the current page is laid out
        viewPager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {

                // Find the holder of the current page
                RingtoneAdapter.CardViewHolder pageHolder = findPageHolder(currentPage);
                if (pageHolder == null) {
                    return;
                }

                // The listener removes itself only once a holder exists, so it reruns on each
                // layout until the start card is bound, and then never again.
                viewPager.removeOnLayoutChangeListener(this);

                // Compare page bottom with the pager's inner height, allowing some slack
                int contentBottom = Math.max(pageHolder.contactOption.getBottom(),
                        pageHolder.wifiOption.getBottom());
                int viewHeight = viewPager.getHeight() - viewPager.getPaddingTop() - viewPager.getPaddingBottom();

                // When the options overflow, all cards get compact padding and the pager's top
                // margin is dropped to win back height.
                if (contentBottom > viewHeight + ScreenUtils.dpToPx(context, 10.0F)) {
                    adapter.setPaddingEnabled(true);

                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) viewPager.getLayoutParams();
                    params.topMargin = 0;
                    viewPager.setLayoutParams(params);
                }
                // The start card autoplays exactly once, from this first settled layout; the
                // bounds check covers a start index beyond the list.
                if (currentPage < trackList.size()) {
                    adapter.playTrack(currentPage);
                }
            }
        });
    }

    /**
     * Wires back navigation and the favorite, credit and premium views; those three all go to the
     * activity's onClick.
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.y_);
        toolbar.setNavigationOnClickListener(v -> {
            onBackClicked(v);
        });
        favoriteButton = findViewById(R.id.kq);
        favoriteButton.setOnClickListener(this);

        findViewById(R.id.kg).setOnClickListener(this);

        premiumBanner = findViewById(R.id.yd);
        premiumBanner.setOnClickListener(this);

    }

    /**
     * Returns the bound holder at that adapter position, or null when the pager's RecyclerView has
     * none bound there, as before the first layout.
     */
    private RingtoneAdapter.CardViewHolder findPageHolder(int position) {
        RecyclerView recyclerView = (RecyclerView) viewPager.getChildAt(0);
        if (recyclerView == null) {
            return null;
        }
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder instanceof RingtoneAdapter.CardViewHolder) {
            return ((RingtoneAdapter.CardViewHolder) viewHolder);
        } else {
            return null;
        }
    }


    /**
     * True when the unlock helper reports its unlock or the current category is flagged unlocked.
     * Both are read live, so a category change through setCategoryFromTrack changes the answer.
     */
    private boolean isAllUnlocked() {
        if (unlockHelper != null && unlockHelper.isUnlocked()) {
            return true;
        }

        if (category != null && category.isUnlocked) {
            return true;
        }
        return false;
    }

    /**
     * A local track is always usable; otherwise a helper or category unlock, and failing that the
     * track's own unlock flag, decides.
     */
    private boolean canUseTrack(TrackInfo trackInfo) {
        if (trackInfo.isLocal) {
            return true;
        }
        if (isAllUnlocked()) {
            return true;
        }
        return trackInfo.isUnlocked;
    }

    /**
     * A cancelled flow or a finishing activity does nothing. A completed unlock stores the
     * category and its tracks as unlocked and then applies the type the user had picked, so the
     * choice goes on without a second tap.
     */
    private void onUnlockResult(boolean cancelled, boolean adAvailable) {
        if (isFinishing() || cancelled) {
            return;
        }
        Analytics.logEvent("HaveUnlockedAll_Card");
        saveTrackList();
        if (selectedTrack != null) {
            applyRingtoneType(selectedTrack);
        }

    }


    /**
     * Hands selectedTrack to downloadTrack, which sets the sound at once when the file is local,
     * downloaded or already downloading, and otherwise downloads it first.
     */
    private void reloadCurrentTrack(int pos) {
        adapter.downloadTrack(selectedTrack);
    }

    /**
     * Binds one card per trackList entry and owns the RingtonePlayer used for previews. It also
     * listens to DownloadManager and keeps the per-card state: which track name may bind the
     * player, which position a download belongs to, and which play view waits on it.
     */
    public class RingtoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, RingtonePlayer.TrackChangeListener, TrackSelectionListener {

        private final LayoutInflater inflater;
        /**
         * Name of the track whose card may bind the player, compared ignoring case in
         * onBindViewHolder; an empty string stands for none.
         */
        private String playingTrackName;
        /**
         * Set to null by releaseCard, after which isCardPaused, pauseCard and resetCard skip the
         * player.
         */
        protected RingtonePlayer cardHelper;

        /**
         * hasPadding and paddingPx are set together by setPaddingEnabled and applied in both bind
         * paths.
         */
        private boolean hasPadding;
        private int paddingPx;
        /**
         * Position of the card whose download or sound setting is in progress, or -1.
         * onTrackUpdated matches results against the name of the track at this index.
         */
        private int downloadingPosition = -1;
        /**
         * Play button tapped for a track that needed downloading; onTrackUpdated replays the click
         * through it. playTrack clears it, since an autoplay has no tapped view.
         */
        private View pendingView;
        /**
         * The stream of the last data source handed to cardHelper.
         */
        private FileInputStream sourceStream;

        RingtoneAdapter(Context context) {
            inflater = LayoutInflater.from(context);

            // R.drawable.ho given here is also the resting play icon that the bind paths set
            // directly.
            cardHelper = new RingtonePlayer(this, true);
            cardHelper.setIcons(R.drawable.ho, R.drawable.hn);

            // Removed again in releaseCard.
            DownloadManager.getInstance().addListener(this);
        }

        @Override
        public void onTrackSelected(TrackInfo trackInfo, int selectCount) {
        }

        /**
         * Each option view's tag holds its card position, set in onBindViewHolder. An out-of-range
         * tag, a null track or a download already running for the track ends the tap. The view id
         * picks the sound type code stored on the track, which selectTrack, applyRingtoneType and
         * onTrackUpdated later read back.
         */
        private void onTypeSelected(View view) {
            int pos = (int) view.getTag();
            if (pos < 0 || pos >= trackList.size()) {
                return;
            }

            TrackInfo info = (TrackInfo) trackList.get(pos);
            if (info == null) {
                return;
            }

            if (DownloadManager.getInstance().isDownloading(info.name)) {
                return;
            }

            // An id not listed here leaves setRingtoneType as it was before the tap.
            switch (view.getId()) {
                case R.id.oo: { // ringtone
                    Analytics.logEvent("Click_SetRingtone_Card");
                    info.setRingtoneType = 3;
                    break;
                }
                case R.id.om: {
                    Analytics.logEvent("Click_SetBatterylow_Card");
                    info.setRingtoneType = 8;
                    break;
                }
                case R.id.ol: {
                    Analytics.logEvent("Click_SetFullycharged_Card");
                    info.setRingtoneType = 9;
                    break;
                }
                case R.id.oi: {
                    Analytics.logEvent("Click_SetAlarm_Card");
                    info.setRingtoneType = 4;
                    break;
                }
                case R.id.ok: {
                    Analytics.logEvent("Click_SetContact_Card");
                    info.setRingtoneType = 6;
                    break;
                }
                case R.id.on: { // notification
                    Analytics.logEvent("Click_SetNotification_Card");
                    info.setRingtoneType = 5;
                    break;
                }
                case R.id.oq: { // wifi
                    Analytics.logEvent("Click_SetWificonnected_Card");
                    info.setRingtoneType = 10;
                    break;
                }
            }

            // In favorites mode each track may come from a different category, so the category is
            // refreshed before selectTrack checks the unlock.
            if (launchMode == 2) {
                setCategoryFromTrack(info);
            }
            // downloadingPosition has to be set before selectTrack, because downloadTrack and
            // onTrackUpdated both address the card through it.
            downloadingPosition = pos;
            selectTrack(info);
        }

        /**
         * Returns an empty string when no position is pending or the stored index lies outside
         * trackList.
         */
        private String getDownloadingName() {
            if (downloadingPosition >= 0 && downloadingPosition < trackList.size()) {
                return ((TrackInfo) trackList.get(downloadingPosition)).name;
            }
            return "";
        }

        /**
         * Maps a sound type code to the card's icon for it. Type 1, -1 and any unlisted code give
         * null, so every caller checks before using it.
         */
        private ImageView getStatusIcon(RingtoneAdapter.CardViewHolder holder, int type) {
            switch (type) {
                case 3:
                    return holder.ringtoneIcon;
                case 5:
                    return holder.notificationIcon;
                case 4:
                    return holder.alarmIcon;
                case 6:
                    return holder.contactIcon;
                case 8:
                    return holder.batteryLowIcon;
                case 9:
                    return holder.fullyChargedIcon;
                case 10:
                   return   holder.wifiIcon;
            }
            return null;
        }

        /**
         * Puts every option icon back to its default image, which also removes any success marker
         * drawn earlier.
         */
        private void resetStatusIcons(RingtoneAdapter.CardViewHolder holder) {
            holder.ringtoneIcon.setImageResource(R.drawable.j6);
            holder.notificationIcon.setImageResource(R.drawable.j5);
            holder.alarmIcon.setImageResource(R.drawable.j0);
            holder.contactIcon.setImageResource(R.drawable.j3);
            holder.batteryLowIcon.setImageResource(R.drawable.j2);
            holder.fullyChargedIcon.setImageResource(R.drawable.j1);
            holder.wifiIcon.setImageResource(R.drawable.j7);
        }

        /**
         * Opens the local file and hands its descriptor to the player with offset 0 and the whole
         * file length. Any exception, such as a missing file, is printed and not passed on, so the
         * caller goes ahead with playback either way.
         */
        private void loadDataSource(TrackInfo info) {
            try {
                File file = new File(info.localFilePath);
                FileInputStream inputStream = new FileInputStream(info.localFilePath);
                FileDescriptor fd = inputStream.getFD();
                cardHelper.setDataSource(fd, 0, file.length());
                // The player reads the descriptor when it next prepares, so the stream before
                // this one is closed only now.
                if (sourceStream != null) {
                    sourceStream.close();
                }
                sourceStream = inputStream;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.l6: // next
                    goToNextPage();
                    break;
                case R.id.le: // prev
                    goToPreviousPage();
                    break;
                case R.id.lc: {
                    Analytics.logEvent("Click_Play_Card");
                    // The play button carries its position under R.id.wx and its track as the
                    // plain tag, both set in onBindViewHolder.
                    int pos = (Integer) v.getTag(R.id.wx);
                    TrackInfo info = (TrackInfo) v.getTag();
                    if (info == null) {
                        return;
                    }

                    if (DownloadManager.getInstance().isDownloading(info.name)) {
                        return;
                    }

                    // Not yet on disk: a type 1 download is started and the current preview is
                    // paused. pendingView is kept so playback can resume through it. Clearing
                    // playingTrackName stops any card from binding the player until the download
                    // ends.
                    if (!info.isLocal && !info.isDownloaded) {
                        if (DownloadManager.getInstance().isDownloading(info.name)) {
                            return;
                        }
                        info.setRingtoneType = 1;
                        downloadingPosition = pos;
                        pendingView = v;
                        DownloadManager.getInstance().download(info);
                        cardHelper.pause();
                        playingTrackName = "";

                        // Right after the clear, this stores the track's name again, so a full
                        // rebind of this card takes the spinner branch of onBindViewHolder while
                        // DownloadManager reports the track as downloading.
                        setPlayingTrackName(info, pos);

                        // The payload swaps the play button for the progress bar without a full
                        // rebind.
                        notifyItemChanged(pos, RingtoneAdapter.PAY_LOAD_CARD_DOWNLOAD);
                    } else {
                        // With no file at the path no source is loaded, but the tap still goes to
                        // the player.
                        if (FileUtils.exists(info.localFilePath)) {
                            loadDataSource(info);
                        }
                        cardHelper.onClick(v);

                        setPlayingTrackName(info, pos);

                        // The payload shows the play button again and binds the player to this
                        // card.
                        notifyItemChanged(pos, RingtoneAdapter.PAY_LOAD_CARD_FINISH_DOWNLOAD);
                    }
                    break;
                }
                default:
                    onTypeSelected(v);
                    break;
            }
        }


        @Override
        public int getItemCount() {
            if (trackList == null) {
                return 0;
            }
            return trackList.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.cv, parent, false);
            return new RingtoneAdapter.CardViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Full bind: background, title, duration, arrow visibility, which option rows show,
            // their padding, the pending or idle state, and the tags and listeners that onClick
            // relies on.
            RingtoneAdapter.CardViewHolder viewHolder = (RingtoneAdapter.CardViewHolder) holder;

            TrackInfo trackInfo = (TrackInfo) trackList.get(position);
            if (trackInfo == null) {
                return;
            }

            int[] backgrounds = CoverResources.CARD_BACKGROUNDS;
            // Backgrounds cycle by position; for example, with 5 backgrounds position 7 takes
            // backgrounds[2].
            viewHolder.cardRoot.setBackgroundResource(backgrounds[position % backgrounds.length]);

            viewHolder.titleText.setText(trackInfo.name);
            viewHolder.playButton.setImageResource(R.drawable.ho);
            viewHolder.durationText.setText(DurationFormatter.formatDuration(trackInfo.duration));

            // The first card hides the previous arrow and the last hides next. With a single track
            // the first test wins, so that card keeps its next arrow.
            if (position == 0) {
                viewHolder.prevButton.setVisibility(View.GONE);
                viewHolder.nextButton.setVisibility(View.VISIBLE);
            } else if (position == trackList.size() - 1) {
                viewHolder.prevButton.setVisibility(View.VISIBLE);
                viewHolder.nextButton.setVisibility(View.GONE);
            } else {
                viewHolder.prevButton.setVisibility(View.VISIBLE);
                viewHolder.nextButton.setVisibility(View.VISIBLE);
            }

            // Notification-category tracks show notification, low battery, full charge and wifi
            // options; other tracks show ringtone, notification, alarm and contact.
            // notificationOption shows in both variants, so neither branch hides it.
            if (RingtoneRepository.getInstance().isNotificationCategory(trackInfo.categoryId)) {
                viewHolder.ringtoneOption.setVisibility(View.GONE);
                viewHolder.alarmOption.setVisibility(View.GONE);
                viewHolder.contactOption.setVisibility(View.GONE);

                viewHolder.batteryLowOption.setVisibility(View.VISIBLE);
                viewHolder.fullyChargedOption.setVisibility(View.VISIBLE);
                viewHolder.wifiOption.setVisibility(View.VISIBLE);


                // Only the rows visible in this variant are padded, matching the payload path for
                // PAY_LOAD_UPDATE_PADDING.
                if (hasPadding) {
                    setVerticalPadding(viewHolder.notificationOption, paddingPx);
                    setVerticalPadding(viewHolder.batteryLowOption, paddingPx);
                    setVerticalPadding(viewHolder.fullyChargedOption, paddingPx);
                    setVerticalPadding(viewHolder.wifiOption, paddingPx);
                }

            } else {
                viewHolder.ringtoneOption.setVisibility(View.VISIBLE);
                viewHolder.alarmOption.setVisibility(View.VISIBLE);
                viewHolder.contactOption.setVisibility(View.VISIBLE);

                viewHolder.batteryLowOption.setVisibility(View.GONE);
                viewHolder.fullyChargedOption.setVisibility(View.GONE);
                viewHolder.wifiOption.setVisibility(View.GONE);

                if (hasPadding) {
                    setVerticalPadding(viewHolder.notificationOption, paddingPx);

                    setVerticalPadding(viewHolder.ringtoneOption, paddingPx);
                    setVerticalPadding(viewHolder.alarmOption, paddingPx);
                    setVerticalPadding(viewHolder.contactOption, paddingPx);
                }
            }

            // Only the card whose track matches playingTrackName shows the pending spinner or gets
            // the player bound. Recycled holders for other tracks are drawn idle.
            if (trackInfo.name.equalsIgnoreCase(playingTrackName)) {
                if (DownloadManager.getInstance().isDownloading(trackInfo.name)) {
                    updateCardState(viewHolder, trackInfo.setRingtoneType, true);
                } else {
                    updateCardState(viewHolder, trackInfo.setRingtoneType, false);
                    cardHelper.bindView(viewHolder.playButton, trackInfo, null, viewHolder.durationText);
                }
            } else {
                updateCardState(viewHolder, trackInfo.setRingtoneType, false);
            }


            // Arrows and options carry the position as tag so onClick and onTypeSelected can find
            // the track; the play button carries the track itself as well.
            viewHolder.playButton.setTag(trackInfo);
            viewHolder.playButton.setTag(R.id.wx, position);
            viewHolder.playButton.setOnClickListener(this);
            viewHolder.prevButton.setTag(position);
            viewHolder.prevButton.setOnClickListener(this);
            viewHolder.nextButton.setTag(position);
            viewHolder.nextButton.setOnClickListener(this);
            viewHolder.ringtoneOption.setTag(position);
            viewHolder.ringtoneOption.setOnClickListener(this);
            viewHolder.notificationOption.setTag(position);
            viewHolder.notificationOption.setOnClickListener(this);
            viewHolder.alarmOption.setTag(position);
            viewHolder.alarmOption.setOnClickListener(this);
            viewHolder.contactOption.setTag(position);
            viewHolder.contactOption.setOnClickListener(this);
            viewHolder.batteryLowOption.setTag(position);
            viewHolder.batteryLowOption.setOnClickListener(this);
            viewHolder.fullyChargedOption.setTag(position);
            viewHolder.fullyChargedOption.setOnClickListener(this);
            viewHolder.wifiOption.setTag(position);
            viewHolder.wifiOption.setOnClickListener(this);
        }

        @Override
        public void onTrackChanged(TrackInfo oldInfo, TrackInfo newInfo) {
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
                return;
            }

            TrackInfo trackInfo = (TrackInfo) trackList.get(position);
            if (trackInfo == null) {
                return;
            }
            RingtoneAdapter.CardViewHolder viewHolder = (RingtoneAdapter.CardViewHolder) holder;
            for (Object payload : payloads) {
                if (payload instanceof Integer) {
                    int type = (int) payload;
                    switch (type) {
                        // Used for the card just left: icons back to default, the last successful
                        // type marked, duration text reset and the play button shown again.
                        case RingtoneAdapter.PAY_LOAD_RESET_CARD_UI: {
                            Logger.log(TAG, "PAY_LOAD_RESET_OLD_CARD_UI, info=" + trackInfo.name + ", position=" + position);

                            resetStatusIcons(viewHolder);

                            // getStatusIcon gives null for -1, so a card with no recorded success
                            // gets no marker.
                            ImageView imageView = getStatusIcon(viewHolder, trackInfo.successRingtoneType);
                            if (imageView != null) {
                                imageView.setImageResource(R.drawable.ks);
                            }
                            viewHolder.durationText.setText(DurationFormatter.formatDuration(trackInfo.duration));

                            viewHolder.playButton.setVisibility(View.VISIBLE);
                            viewHolder.playButton.setImageResource(R.drawable.ho);
                            viewHolder.playProgress.setVisibility(View.GONE);
                            break;
                        }
                        // Swaps the chosen option's icon for its spinner while that option's file
                        // downloads.
                        case RingtoneAdapter.PAY_LOAD_START_DOWNLOAD: {
                            Logger.log(TAG, "PAY_LOAD_START_DOWNLOAD");
                            updateCardState(viewHolder, trackInfo.setRingtoneType, true);
                            break;
                        }
                        case RingtoneAdapter.PAY_LOAD_FINISH_DOWNLOAD: {
                            Logger.log(TAG, "PAY_LOAD_FINISH_DOWNLOAD");
                            updateCardState(viewHolder, trackInfo.setRingtoneType, false);
                            break;
                        }
                        // The play button becomes INVISIBLE rather than GONE here, so it keeps its
                        // space while the spinner shows.
                        case RingtoneAdapter.PAY_LOAD_CARD_DOWNLOAD: {
                            Logger.log(TAG, "PAY_LOAD_CARD_DOWNLOAD");
                            viewHolder.playButton.setVisibility(View.INVISIBLE);
                            viewHolder.playProgress.setVisibility(View.VISIBLE);
                            break;
                        }
                        case RingtoneAdapter.PAY_LOAD_CARD_FINISH_DOWNLOAD: {
                            Logger.log(TAG, "PAY_LOAD_CARD_FINISH_DOWNLOAD, info=" + trackInfo.name + ", position=" + position);
                            viewHolder.playButton.setVisibility(View.VISIBLE);
                            viewHolder.playButton.setImageResource(R.drawable.ho);
                            viewHolder.playProgress.setVisibility(View.GONE);
                            cardHelper.bindView(viewHolder.playButton, trackInfo, null, viewHolder.durationText);

                            break;
                        }
                        case RingtoneAdapter.PAY_LOAD_RESET_AUDIO_TYPE: {
                            // reset success status
                            resetStatusIcons(viewHolder);
                            ImageView imageView = getStatusIcon(viewHolder, trackInfo.successRingtoneType);
                            if (imageView != null) {
                                imageView.setImageResource(R.drawable.ks);
                            }
                            // This is cleared after drawing, so a later PAY_LOAD_RESET_CARD_UI on
                            // this card draws no marker.
                            trackInfo.successRingtoneType = -1;
                            break;
                        }
                        // Sent to every card by setPaddingEnabled; it pads only the rows the full
                        // bind shows for the track's category.
                        case RingtoneAdapter.PAY_LOAD_UPDATE_PADDING: {
                            if (RingtoneRepository.getInstance().isNotificationCategory(trackInfo.categoryId)) {
                                setVerticalPadding(viewHolder.notificationOption, paddingPx);
                                setVerticalPadding(viewHolder.batteryLowOption, paddingPx);
                                setVerticalPadding(viewHolder.fullyChargedOption, paddingPx);
                                setVerticalPadding(viewHolder.wifiOption, paddingPx);
                            } else {
                                setVerticalPadding(viewHolder.notificationOption, paddingPx);

                                setVerticalPadding(viewHolder.ringtoneOption, paddingPx);
                                setVerticalPadding(viewHolder.alarmOption, paddingPx);
                                setVerticalPadding(viewHolder.contactOption, paddingPx);
                            }
                            break;
                        }
                    }
                }
            }
        }


        /**
         * Replaces top and bottom padding with the same value and keeps start and end padding.
         */
        private void setVerticalPadding(View v, int padding) {
            v.setPadding(v.getPaddingStart(), padding, v.getPaddingEnd(), padding);
        }

        /**
         * Stores the track's name unless it already matches ignoring case, so a case-only
         * difference keeps the earlier spelling.
         */
        private void setPlayingTrackName(TrackInfo info, int pos) {
            if (!info.name.equalsIgnoreCase(playingTrackName)) {
                playingTrackName = info.name;
            }
        }

        /**
         * Switches between a type's option icon and its progress bar. Type 1 switches the play
         * button and play spinner instead, and -1 or any unlisted code changes nothing.
         */
        private void updateCardState(RingtoneAdapter.CardViewHolder viewHolder, int ringtoneType, boolean pending) {
            switch (ringtoneType) {
                case 3:
                    if (pending) {
                        viewHolder.ringtoneIcon.setVisibility(View.GONE);
                        viewHolder.ringtoneProgress.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.ringtoneIcon.setVisibility(View.VISIBLE);
                        viewHolder.ringtoneProgress.setVisibility(View.GONE);
                    }
                    break;
                case 5:
                    if (pending) {
                        viewHolder.notificationIcon.setVisibility(View.GONE);
                        viewHolder.notificationProgress.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.notificationIcon.setVisibility(View.VISIBLE);
                        viewHolder.notificationProgress.setVisibility(View.GONE);
                    }
                    break;
                case 4:
                    if (pending) {
                        viewHolder.alarmIcon.setVisibility(View.GONE);
                        viewHolder.alarmProgress.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.alarmIcon.setVisibility(View.VISIBLE);
                        viewHolder.alarmProgress.setVisibility(View.GONE);
                    }
                    break;
                case 6:
                    if (pending) {
                        viewHolder.contactIcon.setVisibility(View.GONE);
                        viewHolder.contactProgress.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.contactIcon.setVisibility(View.VISIBLE);
                        viewHolder.contactProgress.setVisibility(View.GONE);
                    }
                    break;
                case 8:
                    if (pending) {
                        viewHolder.batteryLowIcon.setVisibility(View.GONE);
                        viewHolder.batteryLowProgress.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.batteryLowIcon.setVisibility(View.VISIBLE);
                        viewHolder.batteryLowProgress.setVisibility(View.GONE);
                    }
                    break;
                case 10:
                    if (pending) {
                        viewHolder.wifiIcon.setVisibility(View.GONE);
                        viewHolder.wifiProgress.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.wifiIcon.setVisibility(View.VISIBLE);
                        viewHolder.wifiProgress.setVisibility(View.GONE);
                    }
                    break;
                case 9:
                    if (pending) {
                        viewHolder.fullyChargedIcon.setVisibility(View.GONE);
                        viewHolder.fullyChargedProgress.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.fullyChargedIcon.setVisibility(View.VISIBLE);
                        viewHolder.fullyChargedProgress.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    if (pending) {
                        viewHolder.playButton.setVisibility(View.GONE);
                        viewHolder.playProgress.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.playButton.setVisibility(View.VISIBLE);
                        viewHolder.playButton.setImageResource(R.drawable.ho);
                        viewHolder.playProgress.setVisibility(View.GONE);
                    }
                    break;

            }
        }

        /**
         * Payload codes for the three-argument onBindViewHolder; each must stay distinct because
         * the switch there picks the update by value.
         */
        public static final int PAY_LOAD_START_DOWNLOAD = 2;
        public static final int PAY_LOAD_FINISH_DOWNLOAD = 3;
        private static final int PAY_LOAD_CARD_DOWNLOAD = 4;
        private static final int PAY_LOAD_CARD_FINISH_DOWNLOAD = 5;
        private static final int PAY_LOAD_RESET_CARD_UI = 6;
        private static final int PAY_LOAD_RESET_AUDIO_TYPE = 7;
        private static final int PAY_LOAD_UPDATE_PADDING = 8;


        /**
         * Autoplay entry used by the first layout and by updatePendingPage. It returns false with
         * nothing changed for a bad position, a null track, a download already running or a local
         * path with no file; true means playback started or a preview download was queued.
         */
        public boolean playTrack(int position) {
            if (position < 0 || position >= getItemCount()) {
                return false;
            }

            TrackInfo info = (TrackInfo) trackList.get(position);
            if (info == null) {
                return false;
            }

            if (DownloadManager.getInstance().isDownloading(info.name)) {
                return false;
            }

            // Not on disk yet: a type 1 download is queued with no pendingView, so onTrackUpdated
            // starts playback by track rather than by replaying a click.
            if (!info.isLocal && !info.isDownloaded) {
                info.setRingtoneType = 1;
                downloadingPosition = position;
                pendingView = null;
                DownloadManager.getInstance().download(info);
                cardHelper.pause();
                playingTrackName = "";

                // True is returned although nothing plays yet, which lets updatePendingPage clear
                // pendingPage.
                notifyItemChanged(position, RingtoneAdapter.PAY_LOAD_CARD_DOWNLOAD);
                return true;
            }

            if (!FileUtils.exists(info.localFilePath)) {
                return false;
            }

            loadDataSource(info);

            // playingTrackName must be set before notifying, because only the card whose track
            // matches it gets the player bound.
            playingTrackName = info.name;
            cardHelper.play(info);

            // The name was stored just above, so this call finds a match and changes nothing.
            setPlayingTrackName(info, position);

            notifyItemChanged(position, RingtoneAdapter.PAY_LOAD_CARD_FINISH_DOWNLOAD);

            return true;
        }

        /**
         * Once the file is local, downloaded or already downloading, the sound is set at once and
         * downloadingPosition is cleared. Otherwise swiping is locked so the card at
         * downloadingPosition stays in view until onTrackUpdated or startSetRingtone unlocks it.
         */
        public void downloadTrack(TrackInfo trackInfo) {
            Logger.log(TAG, "start download audio, name=" + trackInfo.name);
            if (trackInfo.isLocal || trackInfo.isDownloaded || DownloadManager.getInstance().isDownloading(trackInfo.name)) {
                startSetRingtone(trackInfo.setRingtoneType, trackInfo.localFilePath);
                downloadingPosition = -1;
                return;
            }

            setSwipeEnabled(false);

            // This relies on downloadingPosition having been set by onTypeSelected before
            // selectTrack led here.
            notifyItemChanged(downloadingPosition, PAY_LOAD_START_DOWNLOAD);

            // The result comes back through onTrackUpdated, which unlocks swiping again.
            DownloadManager.getInstance().download(trackInfo);
        }

        /**
         * Returns false once the player has been released.
         */
        public boolean isCardPaused() {
            if (cardHelper != null) {
                return cardHelper.isPaused();
            }
            return false;
        }

        /**
         * Called from the activity's onPause.
         */
        public void pauseCard() {
            if (cardHelper != null) {
                cardHelper.pauseIfPlaying();
            }

        }

        /**
         * Called from onDestroy; afterwards cardHelper is null and download results no longer
         * reach this adapter.
         */
        public void releaseCard() {
            if (cardHelper != null) {
                cardHelper.release();
                cardHelper = null;
            }

            DownloadManager.getInstance().removeListener(this);
        }

        /**
         * paddingPx is always 4dp, and every card gets a padding payload rather than a full
         * rebind.
         */
        public void setPaddingEnabled(boolean enabled) {
            hasPadding = enabled;
            paddingPx = ScreenUtils.dpToPxInt(4);
            notifyItemRangeChanged(0, getItemCount(), PAY_LOAD_UPDATE_PADDING);

        }

        /**
         * Called on each page change; with playingTrackName empty no card binds the player until a
         * new play sets a name.
         */
        public void resetCard() {
            if (cardHelper != null) {
                cardHelper.stop();
            }
            playingTrackName = "";
        }

        /**
         * Intermediate DOWNLOADING updates and updates for any track other than the one at
         * downloadingPosition are ignored. The names are compared case-sensitively here, unlike in
         * onBindViewHolder. downloadingPosition is reset to -1 after every status handled below.
         */
        @Override
        public void onTrackUpdated(TrackInfo trackInfo, DownloadState status) {
            // context is the activity's own field, set to the activity in onCreate, so the cast
            // holds.
            if (((Activity) context).isFinishing()) {
                return;
            }

            if (status == DownloadState.DOWNLOADING) {
                return;
            }

            Logger.log(TAG, "downloadStatusChange status=" + status
                    + ", name=" + trackInfo.name + ", downloadingName=" + getDownloadingName());
            if (!trackInfo.name.equals(getDownloadingName())) {
                return;
            }

            Logger.log(TAG, "downloadStatusChange status=" + status);
            if (status == DownloadState.DOWNLOADED) {
                Logger.log(TAG, "download success, type=" + trackInfo.setRingtoneType + ", isFront=" + isResumed);
                // In the background a preview download only restores the card UI and swiping, and
                // no preview starts. A sound the user chose to set is set all the same.
                if (!isResumed && trackInfo.setRingtoneType == 1) {
                    notifyItemChanged(downloadingPosition, PAY_LOAD_FINISH_DOWNLOAD);
                    setSwipeEnabled(true);
                } else {
                    // Preview download in the foreground: with a pendingView the original tap is
                    // replayed on the player with the fresh track as tag, otherwise the track
                    // plays directly.
                    if (trackInfo.setRingtoneType == 1) {
                        loadDataSource(trackInfo);
                        if (pendingView != null) {
                            pendingView.setTag(trackInfo);
                            cardHelper.onClick(pendingView);
                        } else {
                            playingTrackName = trackInfo.name;
                            cardHelper.play(trackInfo);
                        }
                        notifyItemChanged(downloadingPosition, PAY_LOAD_CARD_FINISH_DOWNLOAD);
                    } else {
                        // A sound-type download: the option spinner is cleared and the sound is
                        // set, and startSetRingtone also unlocks swiping.
                        notifyItemChanged(downloadingPosition, PAY_LOAD_FINISH_DOWNLOAD);
                        startSetRingtone(trackInfo.setRingtoneType, trackInfo.localFilePath);
                    }
                }
            } else if (status == DownloadState.DOWNLOAD_FAILED) {
                // A failed preview restores the play button and a failed sound download the option
                // icon; in both cases playingTrackName is cleared, swiping unlocked and the user
                // told.
                int payload = trackInfo.setRingtoneType == 1 ?
                        PAY_LOAD_CARD_FINISH_DOWNLOAD : PAY_LOAD_FINISH_DOWNLOAD;
                notifyItemChanged(downloadingPosition, payload);
                playingTrackName = "";
                setSwipeEnabled(true);
                ToastUtils.show(R.string.cg);
                Analytics.logEvent("PlayFail_Reason_Card");
            }

            downloadingPosition = -1;
        }

        /**
         * Looks up every card view once. The option ids are the ones onTypeSelected switches on,
         * and the play, previous and next ids the ones the adapter's onClick switches on.
         */
        static class CardViewHolder extends RecyclerView.ViewHolder {

            final TextView titleText;
            final TextView durationText;
            final ImageView prevButton;
            final ImageView nextButton;
            final ImageView playButton;
            final ProgressBar playProgress;
            final View ringtoneOption;
            final ProgressBar ringtoneProgress;
            final View notificationOption;
            final ProgressBar notificationProgress;
            final View alarmOption;
            final ProgressBar alarmProgress;
            final View batteryLowOption;
            final ProgressBar batteryLowProgress;
            final View fullyChargedOption;
            final ProgressBar fullyChargedProgress;
            final View wifiOption;
            final ProgressBar wifiProgress;
            final View contactOption;
            final ProgressBar contactProgress;
            final View cardRoot;

            final ImageView ringtoneIcon;
            final ImageView notificationIcon;
            final ImageView alarmIcon;
            final ImageView batteryLowIcon;
            final ImageView fullyChargedIcon;
            final ImageView wifiIcon;
            final ImageView contactIcon;

            CardViewHolder(View itemView) {
                super(itemView);

                cardRoot = itemView.findViewById(R.id.fc);

                titleText = itemView.findViewById(R.id.a0c);
                durationText = itemView.findViewById(R.id.a16);
                playButton = itemView.findViewById(R.id.lc);
                prevButton = itemView.findViewById(R.id.le);
                nextButton = itemView.findViewById(R.id.l6);
                playProgress = itemView.findViewById(R.id.gc);
                ringtoneOption = itemView.findViewById(R.id.oo);
                ringtoneProgress = itemView.findViewById(R.id.tt);
                ringtoneIcon = itemView.findViewById(R.id.lz);
                notificationOption = itemView.findViewById(R.id.on);
                notificationProgress = itemView.findViewById(R.id.rj);
                notificationIcon = itemView.findViewById(R.id.ly);
                alarmOption = itemView.findViewById(R.id.oi);
                alarmProgress = itemView.findViewById(R.id.bv);
                alarmIcon = itemView.findViewById(R.id.lu);
                batteryLowOption = itemView.findViewById(R.id.om);
                batteryLowProgress = itemView.findViewById(R.id.p3);
                batteryLowIcon = itemView.findViewById(R.id.lx);
                fullyChargedOption = itemView.findViewById(R.id.ol);
                fullyChargedProgress = itemView.findViewById(R.id.ic);
                fullyChargedIcon = itemView.findViewById(R.id.lw);
                wifiOption = itemView.findViewById(R.id.oq);
                wifiProgress = itemView.findViewById(R.id.a2x);
                wifiIcon = itemView.findViewById(R.id.m0);
                contactOption = itemView.findViewById(R.id.ok);
                contactProgress = itemView.findViewById(R.id.f9);
                contactIcon = itemView.findViewById(R.id.lv);
            }
        }
    }

    /**
     * While a download holds the swipe lock, the arrows show a message instead of moving.
     */
    private void goToNextPage() {
        if (!swipeEnabled) {
            ToastUtils.show(R.string.l3);
            return;
        }
        viewPager.setCurrentItem(currentPage + 1);
    }

    private void goToPreviousPage() {
        if (!swipeEnabled) {
            ToastUtils.show(R.string.l3);
            return;
        }
        viewPager.setCurrentItem(currentPage - 1);
    }

    private void onBackClicked(View v) {
        finish();
    }

    /**
     * Returns the track at pos, or null when trackList is null or pos is out of range. When
     * currentPage is negative, pos is replaced by the pager's current item.
     */
    private TrackInfo getTrackAtPosition(int pos) {
        if (currentPage < 0) {
            pos = viewPager.getCurrentItem();
        }

        if (trackList == null || pos < 0 || pos >= trackList.size()) {
            return null;
        }
        return (TrackInfo) trackList.get(pos);
    }

    /**
     * Opens the gallery at the given index, on a category or, with mode 2, on the favorites,
     * without language filtering.
     */
    public static void start(Context context, String category, int currentPage, int mode) {
        Intent intent = new Intent(context, RingtoneGalleryActivity.class);
        intent.putExtra(KEY_TRACK_CATEGORY, category);
        intent.putExtra(KEY_TRACK_POSITION, currentPage);
        intent.putExtra(KEY_FILL_MODE, mode);
        context.startActivity(intent);
    }

    /**
     * Category mode with language filtering; filterTracks reads the two strings, and the index
     * then counts within the filtered list.
     */
    public static void startWithTrack(Context context, String category, int currentPage, String language, String subLanguage) {
        Intent intent = new Intent(context, RingtoneGalleryActivity.class);
        intent.putExtra(KEY_TRACK_CATEGORY, category);
        intent.putExtra(KEY_TRACK_POSITION, currentPage);
        intent.putExtra(KEY_FILL_MODE, 1);
        intent.putExtra(KEY_FILTER_LANGUAGE, language);
        intent.putExtra(KEY_FILTER_SUB_LANGUAGE, subLanguage);
        context.startActivity(intent);
    }

    /**
     * A null or empty input leaves trackList untouched. With no language extra the category's list
     * is used as is. With a language but no sub-language, tracks whose language equals it are
     * kept; with a sub-language, tracks whose subLanguage equals it are kept, after skipping those
     * with an empty language. The result may be empty, which gives a pager with no pages.
     */
    public void filterTracks(List trackInfoList) {
        if (trackInfoList == null || trackInfoList.size() <= 0) {
            return;
        }

        String language = getIntent().getStringExtra(KEY_FILTER_LANGUAGE);
        String subLanguage = getIntent().getStringExtra(KEY_FILTER_SUB_LANGUAGE);
        if (TextUtils.isEmpty(language)) {
            trackList = trackInfoList;
            return;
        }

        trackList = new ArrayList();
        if (TextUtils.isEmpty(subLanguage)) {
            for (TrackInfo trackInfo : (List<TrackInfo>) trackInfoList) {
                if (TextUtils.isEmpty(trackInfo.language)) {
                    continue;
                }
                if (language.equals(trackInfo.language)) {
                    trackList.add(trackInfo);
                }
            }
        } else {
            for (TrackInfo trackInfo : (List<TrackInfo>) trackInfoList) {
                if (TextUtils.isEmpty(trackInfo.language)) {
                    continue;
                }
                if (subLanguage.equals(trackInfo.subLanguage)) {
                    trackList.add(trackInfo);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        TrackInfo trackInfo = getTrackAtPosition(currentPage);
        if (trackInfo == null) {
            return;
        }

        int id = v.getId();
        if (id == R.id.kg) { // credit
            showCreditDialog(trackInfo);
            Analytics.logEvent("Click_Credit_Card");
        } else if (id == R.id.kq) { // favorite
            favoriteChanged = true;
            // The flag is flipped on the track object and the icon and message follow, then the
            // new state is stored in the repository.
            if (trackInfo.isFavorite) {
                trackInfo.isFavorite = false;
                setFavoriteIcon(false);
                ToastUtils.show(R.string.jy);
            } else {
                trackInfo.isFavorite = true;
                setFavoriteIcon(true);
                ToastUtils.show(R.string.a2);
            }
            RingtoneRepository.getInstance().setTrackFavorite(trackInfo, trackInfo.isFavorite);
            Analytics.logEvent("Click_Favorite_Card");
        } else if (id == R.id.yd) { // premium
            PremiumActivity.launch(this, 12);
        }
    }

    /**
     * Shows a dialog 48dp narrower than the screen holding the credit text, whose author and
     * license parts open their links.
     */
    private void showCreditDialog(TrackInfo trackInfo) {
        if (trackInfo == null) {
            return;
        }

        final View contentView = LayoutInflater.from(this).inflate(R.layout.bx, null, false);

        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.hu)
                .setView(contentView)
                .show();
        final Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPx(context, 48.0F);
            window.setAttributes(params);
        }

        TextView textView = contentView.findViewById(R.id.z_);
        textView.setText(buildCreditText(trackInfo.author, trackInfo.authorLink, trackInfo.license, trackInfo.licenseLink));
        // Without LinkMovementMethod the ClickableSpans would receive no taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        contentView.findViewById(R.id.rq).setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Formats the credit string, then finds the author and license text by first occurrence, and
     * underlines and links each. Because indexOf takes the first match, a license text that also
     * occurs inside the author name, say author "MIT Lab" with license "MIT", gets its span on the
     * author's part.
     */
    private SpannableString buildCreditText(String author, String authorLink, String licenseText, String licenseLink) {
        String creditText = String.format(Locale.US, getString(R.string.kc), author, licenseText);
        SpannableString spannableString = new SpannableString(creditText);
        int start = creditText.indexOf(author);
        UnderlineSpan authorSpan = new UnderlineSpan();
        spannableString.setSpan(authorSpan, start, start + author.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    Uri uri = Uri.parse(authorLink);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // The link opens in a new task; a bad link or no app to open it ends in the
                    // catch and is only printed.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, start, start + author.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        start = creditText.indexOf(licenseText);
        UnderlineSpan licenseTextSpan = new UnderlineSpan();
        spannableString.setSpan(licenseTextSpan, start, start + licenseText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    Uri uri = Uri.parse(licenseLink);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, start, start + licenseText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Filled icon for a favorite, outline otherwise.
     */
    private void setFavoriteIcon(boolean isFavorite) {
        favoriteButton.setImageResource(isFavorite ? R.drawable.ik : R.drawable.ij);
    }

    /**
     * Locks or unlocks finger swipes through setUserInputEnabled and, through the flag, the arrow
     * buttons. The null check covers calls made while no pager exists.
     */
    private void setSwipeEnabled(boolean enable) {
        swipeEnabled = enable;
        if (viewPager != null) {
            viewPager.setUserInputEnabled(enable);
        }
    }

    /**
     * Remembers the track, then applies its type at once, or for a locked track opens the unlock
     * flow for the current category, after which onUnlockResult applies selectedTrack. With no
     * unlock helper, as after onResume dropped it, a locked track gets no response.
     */
    private void selectTrack(TrackInfo trackInfo) {
        selectedTrack = trackInfo;
        if (canUseTrack(selectedTrack)) {
            applyRingtoneType(selectedTrack);
            return;
        }

        if (unlockHelper != null) {
            unlockHelper.setCategory(category);
            unlockHelper.show(0, "RingtoneGallery");
        }
    }

    /**
     * Types 3, 4, 5 and 6 are passed to a permission request on RingtonePermissionManager, whose
     * callback from initPager leads to reloadCurrentTrack; 8, 9 and 10 go straight to
     * downloadTrack. Every handled type but contact also marks the track a favorite, and any other
     * code does nothing.
     */
    private void applyRingtoneType(TrackInfo trackInfo) {
        if (ringtoneSetter == null) {
            return;
        }
        int type = trackInfo.setRingtoneType;
        Logger.log(TAG, "selectMusicAction track info=" + trackInfo.name + ", type=" + type);
        switch (type) {
            case 3: // ringtone
                ringtoneSetter.requestStorageAccess(type);
                markFavorite(trackInfo);
                break;
            case 4: // alarm
                ringtoneSetter.requestCallAccess(type);
                markFavorite(trackInfo);
                break;
            case 5: // notification
                ringtoneSetter.requestNotificationAccess(type);
                markFavorite(trackInfo);
                break;
            case 6: // contact
                ringtoneSetter.requestContactsAccess(type);
                break;
            case 8:
            case 9:
            case 10:
                adapter.downloadTrack(trackInfo);
                markFavorite(trackInfo);
                break;
            default:
                break;
        }
    }

    /**
     * Acts only on a track not yet a favorite, so favoriteChanged and the repository write happen
     * once per track.
     */
    private void markFavorite(TrackInfo trackInfo) {
        if (trackInfo != null && !trackInfo.isFavorite) {
            favoriteChanged = true;
            trackInfo.isFavorite = true;
            RingtoneRepository.getInstance().setTrackFavorite(trackInfo, true);
            setFavoriteIcon(true);
        }
    }

    @Override
    protected void hideAdContainer() {
        super.hideAdContainer();

        if (premiumBanner != null) {
            premiumBanner.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPurchaseResult(int status, boolean success, int reason) {
    }

    @Override
    public void onBillingStateChanged(BillingManager.BillingState billingState) {
        if (billingState.isPurchased()) {
            adDisabled = true;
            hideAdContainer();
        }
    }

    @Subscribe
    public void onSetRingtoneSuccess(SoundSetEvent event) {
        TrackInfo trackInfo = getTrackAtPosition(currentPage);
        if (trackInfo == null) {
            return;
        }
        trackInfo.successRingtoneType = trackInfo.setRingtoneType;
        trackInfo.setRingtoneType = -1;
        adapter.notifyItemChanged(currentPage, RingtoneAdapter.PAY_LOAD_RESET_AUDIO_TYPE);
    }

    /**
     * -1 means no type is pending and nothing happens. Otherwise swiping is unlocked; types 8, 9
     * and 10 go to MediaScanner with the file path, and others go to RingtonePermissionManager
     * with selectedTrack rather than the path.
     */
    private void startSetRingtone(int type, String sourcePath) {
        Logger.log(TAG, "start set ringtones, setRingtoneType=" + type + ", audioPath=" + sourcePath);

        if (type == -1) {
            return;
        }

        setSwipeEnabled(true);

        if (type == 8
                || type == 9
                || type == 10) {
            MediaScanner.setAsSystemSound(context, sourcePath, type, true);
        } else {

            ringtoneSetter.setTrackAndNotify(selectedTrack, type);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (ringtoneSetter != null) {
            ringtoneSetter.onPermissionStateChanged(requestCode, false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (isFinishing()) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (ringtoneSetter != null) {
            ringtoneSetter.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Stores the current category and all its tracks as unlocked in the repository; with no
     * category nothing is stored.
     */
    private void saveTrackList() {
        if (category == null) {
            return;
        }

        RingtoneRepository.getInstance().unlockCategory(category);
        RingtoneRepository.getInstance().markTracksUnlocked(category.trackInfoList);
    }

    @Override
    protected void onPause() {
        super.onPause();

        isResumed = false;

        if (unlockHelper != null) {
            unlockHelper.onPause();
        }

        if (adapter != null) {
            adapter.pauseCard();
        }

        if (isFinishing()) {
            if (favoriteChanged) {
                // The flag is cleared before posting, so the event goes out once.
                favoriteChanged = false;
                EventBus.getDefault().post(new FavoriteChangedEvent());
            }

            ReviewPrompt.requestReview(this, true, null);

            DownloadManager.getInstance().pauseAll();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        isResumed = true;

        // With the stored ad-free flag set, the unlock helper's waiting unlock is cancelled and the
        // helper dropped for the rest of this activity.
        adDisabled = Preferences.getBoolean("kmgJSgyY", false);
        if (unlockHelper != null) {
            if (adDisabled) {
                hideAdContainer();
                unlockHelper.cancel();
                unlockHelper.release();
                unlockHelper = null;
            } else {
                unlockHelper.onResume();
            }
        }

        if (!adDisabled) {
            // Runs only while ads are still on.
            ExpiringRecord.getInstance().renewIfExpired();
        }

        if (ringtoneSetter != null) {
            // Each return to the foreground, for example from a settings screen, lets
            // RingtonePermissionManager refresh.
            ringtoneSetter.refreshAfterSettings(true);
        }
    }

    /**
     * This runs each time scrolling goes idle. pendingPage survives a failed playTrack, so the
     * next idle retries it. It is cleared once the card reports paused or after a successful
     * start.
     */
    private void updatePendingPage() {
        if (pendingPage == -1 || adapter == null || adapter.isCardPaused()) {
            pendingPage = -1;
            return;
        }
        // A pendingPage that no longer equals currentPage is kept but not played; the next
        // selection overwrites it.
        if (pendingPage == currentPage) {
            boolean pendingPlay = adapter.playTrack(currentPage);
            if (pendingPlay) {
                pendingPage = -1;
            }
        }
    }

    /**
     * An empty categoryId falls back to a favorites lookup by track name. Moving to a different
     * category, or to none the repository still holds, resets the unlock helper's unlock.
     */
    private void setCategoryFromTrack(TrackInfo trackInfo) {
        String categoryId = trackInfo.categoryId;
        if (TextUtils.isEmpty(categoryId)) {
            categoryId = RingtoneRepository.getInstance().getFavoriteCategory(trackInfo.name);
        }
        CategoryInfo newCategory = RingtoneRepository.getInstance().findCategory(categoryId);
        // Example: moving from category A to a track of category B locks the helper again and then
        // makes B current; starting from no category resets nothing.
        if (category != null && (newCategory == null || !category.id.equals(newCategory.id))) {
            if (unlockHelper != null) {
                unlockHelper.setUnlocked(false);
            }
        }
        category = newCategory;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (ringtoneSetter != null) {
            ringtoneSetter.release();
        }

        if (unlockHelper != null) {
            unlockHelper.release();
            unlockHelper = null;
        }
        if (adapter != null) {
            adapter.releaseCard();
        }

        EventBus.getDefault().unregister(this);
        BillingManager.getInstance().removeListener(this);
    }
}
