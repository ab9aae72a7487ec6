/*
 * Plays a list of tracks one at a time, taken either from the favorites or from one category, and
 * shows the current track's title, duration and highlighted row in a scrolling list. Audio reaches
 * AudioPlayer as a file descriptor, from a local copy when one exists and otherwise from the
 * bundled assets; previous and next wrap around the list, and a finished track advances to the
 * next. Setting a track as ringtone, alarm, notification or contact ringtone runs in three steps:
 * MediaHelper calls back when it may proceed, a background HandlerThread copies the track into the
 * ringtone directory, and handleAction posts the actual setting back to the main thread. Favorite
 * changes are saved in RingtoneRepository and announced as a FavoriteChangedEvent on EventBus.
 * onCreate must read the intent before building views and the player, because both depend on
 * trackList and currentTrack.
 */
package com.torsavia.videotomp3.ringtone.play;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.torsavia.videotomp3.ContactsActivity;
import com.torsavia.videotomp3.application.AppActivity;
import com.torsavia.videotomp3.ringtone.bean.CategoryInfo;
import com.torsavia.videotomp3.ringtone.bean.TrackInfo;
import com.torsavia.videotomp3.widget.SmoothSeekBar;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;
import org.greenrobot.eventbus.EventBus;
import unnamed.Analytics;
import unnamed.UrlHelper;
import unnamed.ToastUtils;
import unnamed.ShareUtils;
import unnamed.ClickGuard;
import unnamed.MediaScanner;
import unnamed.RingtoneRepository;
import unnamed.DurationFormatter;
import unnamed.MediaHelper;
import unnamed.FileUtils;
import unnamed.FavoriteChangedEvent;
import unnamed.MusicManager;
import unnamed.StatusBarUtils;
import unnamed.IconUtils;
import unnamed.AdManager;

/**
 * The activity is its own click listener and the callback for MediaHelper, AudioPlayer and
 * MusicManager, so every event lands on this one instance and works on its shared fields.
 */
public class RingtonePlayActivity extends AppActivity implements View.OnClickListener, MediaHelper.Callback, AudioPlayer.Listener, MusicManager.Listener {

    /**
     * Set to this in onCreate; the list adapter and the runnable posted by handleAction read it.
     */
    private Context context;

    /**
     * Created only in setupPlayer when there is a current track, so it can stay null; clicks,
     * switchToTrack and playTrackAt check for that before using it.
     */
    private AudioPlayer player;
    /**
     * Assigned at the end of readIntentData, which returns early when the category is missing, so
     * it can be null; each use is guarded.
     */
    private MediaHelper ringtoneSetter;
    /**
     * The same list instance is handed to TrackAdapter, so currentIndex and adapter positions
     * refer to the same rows.
     */
    private List<TrackInfo> trackList;

    /**
     * Compared against the requested index in switchToTrack to choose between replaying and
     * switching tracks.
     */
    private int currentIndex = 0;

    private String title;
    /**
     * Written on the worker thread by prepareTrackFile and read on the main thread by
     * handleAction's runnable.
     */
    private String localPath = "";
    private String websiteUrl;
    /**
     * File name taken from localPath, used as the analytics label when a track is set.
     */
    private String trackKey;

    /**
     * Read from the intent; 2 selects the favorites list.
     */
    private int sourceType = 0;

    /**
     * Created in onCreate without a looper argument, so it posts to the main thread.
     */
    private Handler mainHandler;
    private HandlerThread workerThread;
    private PlaybackHandler workerHandler;

    /**
     * Written on the main thread and read by the worker in prepareTrackFile.
     */
    private TrackInfo currentTrack;
    /**
     * The stream or asset descriptor whose file descriptor was last handed to the player; it stays
     * open until the next successful load replaces it.
     */
    private Closeable trackSource;

    private TextView currentTimeView;
    private TextView durationView;

    private SmoothSeekBar seekBar;

    private TextView titleView;

    private ImageView playButton;

    private RecyclerView trackRecycler;
    private TrackAdapter trackAdapter;
    private LinearLayoutManager layoutManager;

    /**
     * Every result is passed to MediaHelper whatever the request code; resultCode and data are not
     * passed on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (ringtoneSetter != null) {
            ringtoneSetter.onActivityResult(requestCode, false);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (ringtoneSetter != null) {
            ringtoneSetter.onWindowFocusChanged(hasFocus, false);
        }
    }

    /**
     * The finishing check runs before super, so a permission result that arrives while the
     * activity is closing is dropped completely.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (isFinishing()) {
            return;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (ringtoneSetter != null) {
            ringtoneSetter.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Runs on the worker looper; the weak reference lets a finished activity be garbage-collected
     * even while messages are still queued.
     */
    private static class PlaybackHandler extends Handler {
        private WeakReference<RingtonePlayActivity> activityRef;

        PlaybackHandler(Looper looper, RingtonePlayActivity activity) {
            super(looper);
            this.activityRef = new WeakReference<>(activity);
        }

        // Makes sure the current track exists as a local file, copying it there if needed. The
        // track is read once, as the main thread may switch to another meanwhile.
        private boolean prepareTrackFile(RingtonePlayActivity activity) {
            TrackInfo track = activity.currentTrack;
            if (track == null) {
                return false;
            }

            // The target is ringtone directory plus fileName; for example, a track with fileName
            // bell.mp3 maps to that directory's bell.mp3, and if that file already exists no copy
            // is made.
            String ringtonePath = FileUtils.getRingtoneDir() + "/" + track.fileName;
            if (!FileUtils.exists(ringtonePath)) {

                String copiedPath = MediaScanner.copyToLocal(activity, track);
                if (FileUtils.exists(copiedPath)) {
                    Analytics.trackEvent("LocalMusicDownload", track.fileName);
                    // Pointing localFilePath at the copy makes later loadTrackSource calls read
                    // the file instead of the asset.
                    track.localFilePath = FileUtils.getRingtoneDir() + "/" + track.fileName;
                } else {
                    return false;
                }
            }

            activity.localPath = ringtonePath;
            activity.trackKey = DurationFormatter.getFileName(ringtonePath);
            return true;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            RingtonePlayActivity activity = activityRef.get();
            // A message that arrives after the activity is gone or closing is dropped.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // When the file can't be prepared, the message ends here and the action never runs.
            if (!prepareTrackFile(activity)) {
                return;
            }

            activity.handleAction(msg.what);
        }
    }

    /**
     * The toast appears only when info is the current track, but the repository write and the
     * event happen for any track, so list rows can use this too.
     */
    private void setFavorite(TrackInfo info, boolean isFavorite) {
        if (currentTrack == info) {
            currentTrack.isFavorite = isFavorite;
            ToastUtils.show(isFavorite ? R.string.a5 : R.string.j5);
        }
        RingtoneRepository.getInstance().setTrackFavorite(info, isFavorite);
        EventBus.getDefault().post(new FavoriteChangedEvent());
    }

    /**
     * Playback starts only if the new source loads; the list is refreshed either way so the
     * highlight moves to the new track.
     */
    private void playTrack(TrackInfo track) {
        currentTrack = track;
        updateTrackInfo();

        if (loadTrackSource(track)) {
            player.playOrPause(track);
        }

        trackAdapter.notifyDataSetChanged();
        // The scroll target is looked up by name instead of taken from currentIndex; with
        // duplicate names the first match wins.
        scrollToPosition(indexOfTrack(trackList, currentTrack.name));
    }

    /**
     * Returns 0 for a null or empty list, an empty name or no match, so an unknown track scrolls
     * the list to the top.
     */
    private int indexOfTrack(List<TrackInfo> list, String name) {
        if (list == null || list.size() <= 0 || TextUtils.isEmpty(name)) {
            return 0;
        }

        for (int i = 0; i < list.size(); i++) {
            TrackInfo track = list.get(i);

            if (track.name.equals(name)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Returns null for empty text; otherwise the whole text is underlined and clickable, and a tap
     * opens url with ACTION_VIEW, printing any failure such as a missing handler instead of
     * throwing.
     */
    private SpannableString createLinkSpan(String text, String url) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new UnderlineSpan(), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    /**
     * Fills title, trackList, currentIndex and currentTrack from the intent extras and creates the
     * MediaHelper.
     */
    private void readIntentData() {
        Intent intent = getIntent();
        List<TrackInfo> tracks = null;

        sourceType = intent.getIntExtra("0bfa12bn", 0);
        // 2 opens the favorites list, anything else a category
        if (sourceType == 2) {
            title = getResources().getString(R.string.cw);
            tracks = RingtoneRepository.getInstance().getFavoriteTracks();
        } else {
            String categoryId = getIntent().getStringExtra("0afj34bn");
            CategoryInfo category = RingtoneRepository.getInstance().findCategory(categoryId);

            // onCreate keeps going after this return, so the later steps see null trackList and
            // currentTrack: the adapter shows no rows and setupPlayer creates no player.
            if (category == null) {
                finish();
                return;
            }

            title = category.displayName;
            websiteUrl = UrlHelper.buildUrl("/website/RingtoneMaker/" + category.serverIconName);
            tracks = category.trackInfoList;
        }

        // With a null or empty list currentTrack stays null, and onClick then ignores every
        // button.
        if (tracks != null && tracks.size() > 0) {
            int selectedIndex = getIntent().getIntExtra("12ab4rf6", 0);
            // An index past the end falls back to the first track; for example, 7 with 5 tracks
            // becomes 0.
            if (selectedIndex >= tracks.size()) {
                selectedIndex = 0;
            }

            trackList = tracks;
            currentIndex = selectedIndex;
            currentTrack = tracks.get(currentIndex);
        }

        ringtoneSetter = new MediaHelper(this, this);
    }

    /**
     * Called last in onCreate's setup, so workerHandler is null until then; sendWorkerMessage
     * checks for that.
     */
    private void startWorkerThread() {
        mainHandler = new Handler();
        workerThread = new HandlerThread(RingtonePlayActivity.class.getSimpleName());
        workerThread.start();

        workerHandler = new PlaybackHandler(workerThread.getLooper(), this);
    }

    /**
     * Does nothing without a current track; otherwise it shows the track's info, gives the player
     * its data source, binds the controls and starts the first track.
     */
    private void setupPlayer() {
        if (this.currentTrack != null) {
            this.updateTrackInfo();

            player = new AudioPlayer(this);
            this.loadTrackSource(currentTrack);
            player.bindViews(playButton, seekBar, currentTimeView, currentTrack);
            player.playOrPause(currentTrack);
        }
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.y9);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setTitle(title);

        currentTimeView = findViewById(R.id.zc);
        durationView = findViewById(R.id.zp);
        seekBar = findViewById(R.id.uo);
        titleView = findViewById(R.id.a1h);

        findViewById(R.id.kg).setOnClickListener(this);

        playButton = findViewById(R.id.kz);
        playButton.setOnClickListener(this);

        findViewById(R.id.l1).setOnClickListener(this);
        findViewById(R.id.kr).setOnClickListener(this);

        findViewById(R.id.uv).setOnClickListener(this);
        findViewById(R.id.us).setOnClickListener(this);
        findViewById(R.id.uu).setOnClickListener(this);
        findViewById(R.id.ut).setOnClickListener(this);
        findViewById(R.id.ux).setOnClickListener(this);

        trackRecycler = findViewById(R.id.t1);

        trackAdapter = new TrackAdapter(this, trackList);

        layoutManager = new LinearLayoutManager(this);
        trackRecycler.setLayoutManager(layoutManager);
        trackRecycler.setAdapter(trackAdapter);
        // scrollToPositionWithOffset with offset 0 puts the selected row at the top edge instead
        // of just somewhere on screen.
        trackRecycler.scrollToPosition(currentIndex);
        layoutManager.scrollToPositionWithOffset(currentIndex, 0);
    }

    private boolean isEmptyList(List<TrackInfo> list) {
        return (list == null || list.size() <= 0) ? true : false;
    }

    @Override
    public void onClick(View view) {
        // Nothing works without a current track, and ClickGuard drops taps that come too quickly
        // after the last one.
        if (this.currentTrack == null || ClickGuard.isFastClick()) {
            return;
        }

        switch (view.getId()) {
            case R.id.ki: {
                setFavorite(currentTrack, !currentTrack.isFavorite);
                break;
            }

            case R.id.kz: {
                if (player == null) {
                    return;
                }

                // Taps made before the player is prepared are ignored.
                if (player.isPrepared()) {
                    player.playOrPause(currentTrack);
                }
                break;
            }

            // The four set-as buttons only start MediaHelper's request; the work continues when it
            // calls onSetResult or onSetContactRingtone.
            case R.id.uv: {
                if (ringtoneSetter == null) {
                    return;
                }

                ringtoneSetter.setAsRingtone(currentTrack, 0);
                break;
            }

            case R.id.us: {
                if (ringtoneSetter == null) {
                    return;
                }

                ringtoneSetter.setAsAlarm(currentTrack, 0);
                break;
            }

            case R.id.uu: {
                if (ringtoneSetter == null) {
                    return;
                }

                ringtoneSetter.setAsNotification(currentTrack, 0);
                break;
            }

            case R.id.ut: {
                if (ringtoneSetter == null) {
                    return;
                }

                ringtoneSetter.setAsContactRingtone(currentTrack, 0);
                break;
            }

            case R.id.ux: {
                shareTrack();
                break;
            }

            // switchToTrack wraps around, so previous on the first track goes to the last one.
            case R.id.l1: {
                switchToTrack(currentIndex - 1);
                break;
            }

            case R.id.kr: {
                switchToTrack(currentIndex + 1);
                break;
            }

            case R.id.kg: {
                showCreditsDialog(currentTrack);
                break;
            }

            default: {
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The steps below depend on their order: intent data before views and player, and the
        // worker thread before any MediaHelper callback can send it a message.
        setContentView(R.layout.ao);

        context = this;

        setLightStatusBars(false);

        readIntentData();

        initViews();
        setupPlayer();
        startWorkerThread();

        // Registered here and removed in onDestroy; onStateChanged rebuilds the ad container when
        // MusicManager reports a change.
        MusicManager.getInstance().addListener(this);
        setupAdContainer();
        AdManager.getInstance().preload();
    }

    /**
     * Inflates the credits layout and shows author and license in a dialog with a single OK
     * button.
     */
    private void showCreditsDialog(TrackInfo item) {
        if (item == null) {
            return;
        }

        View creditsView = LayoutInflater.from(this).inflate(R.layout.track_credits, null, false);
        TextView authorView = creditsView.findViewById(R.id.a23);
        TextView licenseView = creditsView.findViewById(R.id.a24);

        // Plain text is set first and replaced by a link only when a link is present;
        // LinkMovementMethod is what passes taps on to the ClickableSpan.
        authorView.setText(item.author);
        if (!TextUtils.isEmpty(item.authorLink)) {
            authorView.setText(createLinkSpan(item.author, item.authorLink));
            authorView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        licenseView.setText(item.license);
        if (!TextUtils.isEmpty(item.licenseLink)) {
            licenseView.setText(createLinkSpan(item.license, item.licenseLink));
            licenseView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(R.string.df)
                .setView(creditsView)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Scrolls only when the row is off screen; for example, with rows 3 to 8 visible, position 5
     * stays put and position 10 moves to the top.
     */
    private void scrollToPosition(int position) {

        int first = this.layoutManager.findFirstVisibleItemPosition();
        int last = this.layoutManager.findLastVisibleItemPosition();

        if (position < first || position > last) {
            this.layoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    /**
     * The message carries only the action code (3 to 6); the worker reads the track from
     * currentTrack when it runs.
     */
    private void sendWorkerMessage(int what) {
        if (workerHandler != null) {
            final Message message = Message.obtain();
            message.what = what;
            workerHandler.sendMessage(message);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pending messages and posts are removed before the thread quits, so no queued set-as
        // action runs after destruction.
        workerHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
        workerThread.quit();

        if (player != null) {
            player.release();
        }
        if (ringtoneSetter != null) {
            ringtoneSetter.release();
        }

        MusicManager.getInstance().removeListener(this);
    }

    /**
     * Returns false on an IOException, and the previous source then stays open and assigned.
     */
    private boolean loadTrackSource(TrackInfo info) {
        try {
            Closeable source;
            if (FileUtils.exists(info.localFilePath)) {
                // The File object is used only to read the length for the descriptor range.
                File localFile = new File(info.localFilePath);

                FileInputStream inputStream = new FileInputStream(info.localFilePath);
                FileDescriptor fileDescriptor = inputStream.getFD();
                player.setDataSource(fileDescriptor, 0, localFile.length());
                source = inputStream;
            } else {
                // An asset descriptor covers a range inside the packaged APK, so its start offset
                // and length have to be passed; a local file is passed from offset 0 to its full
                // length.
                AssetFileDescriptor afd = this.context.getAssets().openFd(info.fileName);
                FileDescriptor fileDescriptor = afd.getFileDescriptor();
                player.setDataSource(fileDescriptor, afd.getStartOffset(), afd.getLength());
                source = afd;
            }
            // The player reads the descriptor when it next prepares, so the source before this
            // one is closed only now.
            if (trackSource != null) {
                trackSource.close();
            }
            trackSource = source;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    private void updateTrackInfo() {
        titleView.setText(this.currentTrack.name);
        durationView.setText(DurationFormatter.formatDuration(this.currentTrack.duration));
    }

    /**
     * Playback pauses whenever the activity leaves the foreground; the status bar is reset only
     * when the activity is closing.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (player != null) {
            player.pause();
        }

        if (isFinishing()) {
            StatusBarUtils.update(this, false, null);
        }
    }

    @Override
    public void onSetContactRingtone(TrackInfo source, int action) {
        if (source == null) {
            return;

        }

        if (isFinishing()) {
            return;
        }

        currentTrack = source;
        sendWorkerMessage(6);
    }

    @Override
    public void onTrackChanged(TrackInfo source, TrackInfo targetItem) {
    }

    /**
     * Advances to the next track; the last one wraps to the first, and a one-track list replays.
     */
    @Override
    public void onPlayCompleted(TrackInfo source) {
        this.switchToTrack(currentIndex + 1);
    }

    /**
     * MediaHelper reports here once access for type status (3 ringtone, 4 alarm, 5 notification)
     * is granted; the worker then copies the current track and handleAction sets it.
     */
    @Override
    public void onSetResult(int status, boolean isFavorite, int action) {
        if (isFinishing()) {
            return;
        }
        sendWorkerMessage(status);
    }

    /**
     * Returns early when the track is already a favorite, so setting the same track repeatedly
     * posts no further events.
     */
    private void addToFavorites() {
        if (this.currentTrack == null || currentTrack.isFavorite) {
            return;
        }

        this.currentTrack.isFavorite = true;
        RingtoneRepository.getInstance().setTrackFavorite(this.currentTrack, true);
        EventBus.getDefault().post(new FavoriteChangedEvent());
        trackAdapter.notifyDataSetChanged();
    }

    @SuppressLint("StringFormatInvalid")
    private void shareTrack() {
        if (this.currentTrack == null) {
            return;
        }

        // The format string gets the track name and the share link as its two arguments.
        ShareUtils.share(this, String.format(this.getString(R.string.ji), this.currentTrack.name, ShareUtils.getShareLink()));
    }

    @Override
    public void onStateChanged(MusicManager.Event action) {
        if (action.isChanged()) {
            setupAdContainer();
        }
    }

    /**
     * Holds the row views that onBindViewHolder fills in and that the player is given for the
     * highlighted row.
     */
    private static class TrackViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private ImageView iconView;
        private ImageView favView;

        private TextView titleView;
        private TextView durationView;
        private LottieAnimationView animView;

        public TrackViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;
            iconView = itemView.findViewById(R.id.kz);
            titleView = itemView.findViewById(R.id.a06);
            durationView = itemView.findViewById(R.id.zp);
            animView = itemView.findViewById(R.id.rq);
            favView = itemView.findViewById(R.id.ki);
        }
    }

    /**
     * For example, with 5 tracks and currentIndex 4, next asks for 5 and wraps to 0; previous from
     * 0 asks for -1 and wraps to 4.
     */
    private void switchToTrack(int indexOfTrack) {
        if (isEmptyList(trackList)) {
            return;
        }

        // Wrap around at both ends of the list
        int newIndex = indexOfTrack;
        if (newIndex < 0) {
            newIndex = trackList.size() - 1;
        }

        if (newIndex >= trackList.size()) {
            newIndex = 0;
        }

        // Asking for the track already playing restarts it instead of reloading it.
        if (newIndex == this.currentIndex) {
            if (this.player != null) {
                this.player.replay();
            }
            return;
        }

        // The index moves even if the player is null, but nothing plays in that case.
        this.currentIndex = newIndex;
        TrackInfo targetTrack = trackList.get(currentIndex);
        if (targetTrack != null && this.player != null) {
            playTrack(targetTrack);
        }
    }

    /**
     * Not static, so it reads the activity's currentTrack, player and context directly.
     */
    private class TrackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
        private LayoutInflater inflater;
        private List<TrackInfo> tracks;

        public TrackAdapter(Context context, List<TrackInfo> trackList) {
            this.inflater = LayoutInflater.from(context);
            this.tracks = trackList;
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null or empty list, so the list works when readIntentData found no
            // tracks.
            return (tracks == null || tracks.size() <= 0) ? 0 : tracks.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.cn, parent, false);
            return new TrackViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (this.tracks == null || this.tracks.isEmpty()) {
                return;
            }

            TrackInfo track = this.tracks.get(position);

            TrackViewHolder holder = (TrackViewHolder) viewHolder;
            holder.titleView.setText(track.name);
            holder.durationView.setText(DurationFormatter.formatDuration(track.duration));

            // A repeat count of -1 makes the Lottie animation loop without end.
            holder.animView.setAnimation("ringtone.json");
            holder.animView.setRepeatCount(-1);

            // The row is matched to the current track by name, ignoring case; the matching row
            // hands its animation and play icon views to the player so the player can update them.
            if (track.name.equalsIgnoreCase(currentTrack.name)) {
                holder.rootView.setBackgroundColor(context.getResources().getColor(R.color.bq));
                holder.animView.playAnimation();
                holder.animView.setVisibility(View.VISIBLE);
                player.setAnimationView(holder.animView);
                // The icon state is 1 when the player is prepared and 0 otherwise, along with the
                // row position.
                holder.iconView.setImageResource(IconUtils.getPlayIcon(player.isPrepared() ? 1 : 0, position));
                player.setPlayIconView(holder.iconView, position);
            } else {
                holder.rootView.setBackgroundColor(context.getResources().getColor(R.color.dx));
                holder.animView.cancelAnimation();
                holder.animView.setVisibility(View.GONE);
                holder.iconView.setImageResource(IconUtils.getPlayIcon(0, position));
            }

            // The favorite icon carries its track as a tag so onClick can find it without a
            // position.
            holder.favView.setImageResource(track.isFavorite ? R.drawable.i3 : R.drawable.i2);
            holder.favView.setTag(track);
            holder.favView.setOnClickListener(this);

            // onClick reads these tags back: the row's animation view, its position and its track.
            holder.rootView.setTag(R.id.wp, holder.animView);
            holder.rootView.setTag(R.id.ww, position);
            holder.rootView.setTag(track);
            holder.rootView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Every view except the favorite icon is a row; tapping the current row toggles play
            // and pause, and tapping any other row hands its animation to the player and plays
            // that track.
            if (view.getId() != R.id.ki) {
                TrackInfo songItem = (TrackInfo) view.getTag();
                if (songItem == null) {
                    return;
                }

                if (songItem.name.equalsIgnoreCase(currentTrack.name)) {
                    player.playOrPause(songItem);
                } else {
                    LottieAnimationView rowAnimation = (LottieAnimationView) view.getTag(R.id.wp);
                    player.setAnimationView(rowAnimation);
                    int itemPosition = (int) view.getTag(R.id.ww);
                    playTrackAt(songItem, itemPosition);
                }

                Analytics.sendEvent("InternalMusicPage", "LocalMusicListPlay");
            } else {
                TrackInfo songItem = (TrackInfo) view.getTag();
                if (songItem == null) {
                    return;
                }

                // The flag and icon change at once, then setFavorite saves the new value and posts
                // the event.
                if (songItem.isFavorite) {
                    songItem.isFavorite = false;
                    ((ImageView) view).setImageResource(R.drawable.i2);
                    ToastUtils.show(getString(R.string.j5));
                } else {
                    songItem.isFavorite = true;
                    ((ImageView) view).setImageResource(R.drawable.i3);
                    ToastUtils.show(getString(R.string.a5));
                }

                setFavorite(songItem, songItem.isFavorite);
            }
        }

    }

    /**
     * currentIndex is taken from the tapped row's position, so previous and next continue from
     * that row.
     */
    public void playTrackAt(TrackInfo currentSong, int itemPosition) {
        if (currentSong == null || player == null) {
            return;
        }

        this.currentIndex = itemPosition;
        playTrack(currentSong);
    }

    // Runs on the main thread once the worker has prepared the local file:
    // 3 ringtone, 4 alarm, 5 notification, 6 contact ringtone.
    private void handleAction(final int action) {
        // Called from the worker thread, so the work is posted to the main thread; nothing runs
        // until onCreate has created mainHandler.
        if (this.mainHandler == null) {
            return;
        }

        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Actions 3 to 5 pass 0, 1 and 2 to MediaScanner.setRingtone and then mark the
                // track as a favorite; action 6 only gives the copied file's path to
                // ContactsActivity.
                switch (action) {
                    case 3: {
                        MediaScanner.setRingtone(RingtonePlayActivity.this.context, RingtonePlayActivity.this.localPath, 0);
                        Analytics.trackEvent("SetRingtone", trackKey);
                        addToFavorites();
                        break;
                    }

                    case 4: {
                        MediaScanner.setRingtone(RingtonePlayActivity.this.context, RingtonePlayActivity.this.localPath, 1);
                        Analytics.trackEvent("SetAlarm", trackKey);
                        addToFavorites();
                        break;
                    }

                    case 5: {
                        MediaScanner.setRingtone(RingtonePlayActivity.this.context, RingtonePlayActivity.this.localPath, 2);
                        Analytics.trackEvent("SetNotification", trackKey);
                        addToFavorites();
                        break;
                    }

                    case 6: {
                        ContactsActivity.start(RingtonePlayActivity.this.context, RingtonePlayActivity.this.localPath);
                        break;
                    }
                }
            }
        });
    }
}
