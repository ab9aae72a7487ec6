/*
 * Binds a list of TrackInfo rows to a RecyclerView and drives per-row playback, a checkbox select
 * mode and a bottom-sheet menu that sets a track as a system sound. A tap on a row or cover plays
 * the track at once when it is bundled or already on disk, and otherwise starts a download through
 * the shared DownloadManager. onTrackUpdated then resumes playback or the pending menu action once
 * that download ends. playingTrackName marks the highlighted row, pendingActionId the menu action
 * waiting on a download, and playingPosition a row to auto-play on its next bind. bindItem stores
 * each row's track, position, checkbox and cover as view tags, and onClick reads them back.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.application.AppContextWrapper;
import com.torsavia.videotomp3.ringtone.RingtonePlayer;
import com.torsavia.videotomp3.ringtone.bean.TrackInfo;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public abstract class RingtoneListAdapter extends RecyclerView.Adapter implements View.OnClickListener, RingtonePlayer.TrackChangeListener, TrackSelectionListener
        , CompoundButton.OnCheckedChangeListener {
    protected LayoutInflater inflater;
    protected Context context;
    protected RingtonePlayer player;
    /**
     * Elements are TrackInfo. getItemCount calls size() without a null check, so setTracks has to
     * run before the list is laid out.
     */
    protected List tracks;
    /**
     * Never assigned in this class, yet bindItem reads it and onCheckedChanged adds to it and
     * removes from it.
     */
    protected Set selectedTracks;
    protected boolean selectMode;
    /**
     * 0 shows the load-more footer on the last row until endReached is set; 2 hides the Hot/New
     * badges and closes the menu when a track is unfavourited.
     */
    protected int listType = 0;
    protected boolean endReached = false;
    private boolean released = false;
    /**
     * -1 means none. A row bound at this position while no download is pending is auto-played,
     * after which the field goes back to -1.
     */
    protected int playingPosition = -1;
    /**
     * Compared with track names ignoring case, both to highlight a row and to decide whether a
     * finished download is the one being waited on.
     */
    private String playingTrackName;
    private RingtoneSetter ringtoneSetter;
    /**
     * Set when the auto-play in bindItem starts a download, so rebinding that row during the
     * download does not start another one. It is cleared together with playingPosition 200 ms
     * after the download ends.
     */
    private boolean pendingDownload = false;
    /**
     * The cover view that playback starts from once a download triggered by a tap finishes.
     */
    private ImageView playingIcon;
    /**
     * The sheet from the latest showMenuDialog call; setLoadingVisible, applySetting and playTrack
     * act on it.
     */
    private MenuBottomSheet dialog;
    /**
     * View id of the menu item whose action waits for its track; 0 means none pending.
     */
    private int pendingActionId = 0;
    /**
     * False between pause and resume. During that time a finished download only refreshes rows and
     * neither plays nor applies a setting.
     */
    private boolean active = true;
    /**
     * The source whose descriptor was last handed to the player, kept open until keepSource
     * replaces it.
     */
    private Closeable openSource;

    /**
     * Registers with the shared DownloadManager, which then calls onTrackUpdated until release
     * removes this adapter.
     */
    public RingtoneListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        player = new RingtonePlayer(this);
        DownloadManager.getInstance().addListener(this);
        released = false;
    }

    /**
     * Cycles through TRACK_COVERS. When allowsSelection is true, positions shift down by one and a
     * negative result is clamped to 0, so positions 0 and 1 both get the first cover. With 5
     * covers and no shift, position 7 gets cover 7 % 5 = 2.
     */
    private int getCoverResId(int position) {
        if (allowsSelection()) {
            --position;
        }

        if (position < 0) {
            position = 0;
        }

        return CoverResources.TRACK_COVERS[position % CoverResources.TRACK_COVERS.length];
    }

    /**
     * Maps a menu item id to the same code applyMenuAction passes to requestSetAs for that id, and
     * any other id to 0. applySetting uses codes 8, 9 and 10 to choose the MediaScanner path.
     */
    private int getActionCode(int actionId) {
        return actionId == R.id.oo ? 3 :
                        actionId == R.id.on ? 5 :
                        actionId == R.id.oi ? 4 :
                        actionId == R.id.ok ? 6 :
                        actionId == R.id.om ? 8 :
                        actionId == R.id.ol ? 9 :
                        actionId == R.id.oq ? 10 : 0;
    }

    /**
     * Formats the attribution text, then underlines the first occurrence of the author and of the
     * license in it and makes each open its link. Each span is placed at the index found in the
     * formatted text, so both names must appear there verbatim.
     */
    private SpannableString buildAttribution(String author, String authorLink, String license, String licenseLink) {
        String text = String.format(
                Locale.US
                ,context.getString(R.string.kc)
                ,author
                ,license);
        SpannableString spannable = new SpannableString(text);

        int start = text.indexOf(author);
        spannable.setSpan(new UnderlineSpan(), start, start + author.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Any failure to open the link, such as no activity able to view it, is printed and
        // swallowed, so the tap does nothing.
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    Uri uri = Uri.parse(authorLink);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, start, start + author.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int licenseIndex = text.indexOf(license);
        spannable.setSpan(new UnderlineSpan(), licenseIndex, licenseIndex + license.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    Uri uri = Uri.parse(licenseLink);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, licenseIndex, licenseIndex + license.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Returning true consumes the Back release, so the sheet stays open while a pending action's
     * track is still downloading. Every other key, or Back with no pending action, gets the
     * dialog's default handling.
     */
    private boolean onDialogKey(String trackTitle, DialogInterface sheet, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && pendingActionId != 0) {
            if (DownloadManager.getInstance().isDownloading(trackTitle)) {
                ToastUtils.show(R.string.l3);
                return true;
            }
        }

        return false;
    }

    // Consumes touches above the sheet while the selected track is still downloading.
    private boolean onDialogTouch(View dialogView, String trackTitle, int height, float x, float y) {
        int dialogHeight = dialogView.getHeight();
        if (pendingActionId != 0 && DownloadManager.getInstance().isDownloading(trackTitle) && y < (height - dialogHeight)) {
            ToastUtils.show(R.string.l3);
            return true;
        }

        return false;
    }

    /**
     * Favourite and credit act at once. Any other item runs only while the track is not
     * downloading: it stops playback, records the item as pending, highlights the track and hands
     * it to applyMenuAction.
     */
    private void onMenuItemClick(TrackInfo track, String trackTitle, View v) {
        int actionId = v.getId();
        if (actionId == R.id.yt) {
            if (track.isFavorite) {
                track.isFavorite = false;
                setFavoriteIcon((TextView) v, R.drawable.ij);
                ToastUtils.show(R.string.jy);
                if (listType == 2) {
                    dialog.dismiss();
                }
            } else {
                track.isFavorite = true;
                setFavoriteIcon((TextView) v, R.drawable.ik);
                ToastUtils.show(R.string.a2);
                Analytics.logAction("_AlbumDetailsPage", "Like");
            }

            // Persisted after the in-memory flag has been flipped and announced to the favourites
            // pages, then the onFavoriteToggled hook runs.
            RingtoneRepository.getInstance().setTrackFavorite(track, track.isFavorite);
            EventBus.getDefault().post(new FavoriteChangedEvent());
            onFavoriteToggled(track);
            Analytics.logSimpleEvent("Click_Favorite");
        } else if (actionId == R.id.a1i) {
            showCreditDialog(track);
            Analytics.logSimpleEvent("Click_Credit");
        } else if (!DownloadManager.getInstance().isDownloading(trackTitle)) {
            stopPlayback();
            pendingActionId = actionId;
            // Clearing the name first means selectTrack sees a different name and refreshes the
            // list.
            playingTrackName = "";
            selectTrack(track);
            applyMenuAction(actionId, track);
        }
    }

    /**
     * Does nothing after release or for a null track. The window is made 48 dp narrower than the
     * screen, using dpToPx for the conversion.
     */
    private void showCreditDialog(TrackInfo track) {
        if (track != null && !released) {
            View contentView = inflater.inflate(R.layout.bx, null, false);
            androidx.appcompat.app.AlertDialog dialog = (new androidx.appcompat.app.AlertDialog.Builder(context, R.style.hu))
                    .setView(contentView)
                    .show();
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams attrs = window.getAttributes();
                attrs.width = ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPx(context, 48.0F);
                window.setAttributes(attrs);
            }

            TextView credit = contentView.findViewById(R.id.z_);
            credit.setText(buildAttribution(track.author, track.authorLink, track.license, track.licenseLink));
            credit.setMovementMethod(LinkMovementMethod.getInstance());
            contentView.findViewById(R.id.rq).setOnClickListener(v -> dialog.dismiss());
        }
    }

    /**
     * Holders are recycled, so every per-row view state is set again here: text, cover, badge,
     * select-mode controls, the playback highlight, auto-play and the footer.
     */
    private void bindItem(TrackViewHolder holder, int position) {
        TrackInfo track = (TrackInfo) tracks.get(position);
        holder.title.setText(track.name);
        holder.duration.setText(DurationFormatter.formatDuration(track.duration));
        holder.cover.setImageResource(getCoverResId(position));
        bindBadge(holder.badge, track.label);
        holder.menuButton.setVisibility(selectMode ? View.GONE : View.VISIBLE);
        holder.checkBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        // Holders are recycled, so a checkbox left checked by an earlier row is cleared outside
        // select mode. In select mode it shows whether this row's track is selected, with the
        // listener off until it is set below, so the earlier row's track stays as it is.
        if (!selectMode) {
            holder.checkBox.setChecked(false);
        } else {
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(selectedTracks.contains(track));
        }

        // These tags are what onClick reads back: the track as the plain tag, the position under
        // R.id.wx, the checkbox under R.id.wu, and the cover under R.id.ws on the row view.
        holder.checkBox.setTag(track);
        holder.checkBox.setOnCheckedChangeListener(this);
        holder.menuButton.setOnClickListener(this);
        holder.menuButton.setTag(track);
        holder.menuButton.setTag(R.id.wx, position);
        holder.cover.setOnClickListener(this);
        holder.cover.setTag(track);
        holder.cover.setTag(R.id.wx, position);
        holder.cover.setTag(R.id.wu, holder.checkBox);
        holder.cover.setTag(R.id.ww, holder.playIcon);
        holder.rowView.setOnClickListener(this);
        holder.rowView.setTag(track);
        holder.rowView.setTag(R.id.ws, holder.cover);
        holder.rowView.setTag(R.id.wx, position);
        holder.rowView.setTag(R.id.wu, holder.checkBox);
        holder.barView.setVisibility(View.GONE);
        // The highlighted row shows the loading view while its download runs. Otherwise it is
        // rebound to the player, so its bar and duration views follow playback.
        if (track.name.equalsIgnoreCase(playingTrackName)) {
            if (DownloadManager.getInstance().isDownloading(track.name)) {
                holder.loadingView.setVisibility(View.VISIBLE);
                holder.playIcon.setVisibility(View.GONE);
                holder.title.setTextColor(ContextCompat.getColor(context, R.color.ar));
            } else {
                holder.loadingView.setVisibility(View.GONE);
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.title.setTextColor(ContextCompat.getColor(context, R.color.ar));
                player.bindView(holder.cover, track, holder.barView, holder.duration);
            }
        } else {
            holder.loadingView.setVisibility(View.GONE);
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.playIcon.setImageResource(R.drawable.jl);
            holder.barView.reset();
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.bi));
        }

        // Auto-play for the row chosen through setPlayingPosition. A remote track not yet on disk
        // starts a download and remembers the cover for onTrackUpdated, and pendingDownload stops
        // later binds from starting the download again. Otherwise playback starts here and
        // playingPosition is reset, so later binds do not restart it.
        if (playingPosition == position && !pendingDownload) {
            Analytics.logEvent(AnalyticsSession.get(), "Click_MusicPlay");
            if (!track.isLocal && !track.isDownloaded && !DownloadManager.getInstance().isDownloading(track.name)) {
                pendingDownload = true;
                holder.loadingView.setVisibility(View.VISIBLE);
                holder.playIcon.setVisibility(View.GONE);
                holder.barView.reset();
                holder.barView.setVisibility(View.GONE);
                holder.title.setTextColor(ContextCompat.getColor(context, R.color.bi));
                playingIcon = holder.cover;
                playingTrackName = track.name;
                DownloadManager.getInstance().download(track);
            } else if (this.tryStartPlayback(track)) {
                playingPosition = -1;
                playingTrackName = track.name;
                holder.loadingView.setVisibility(View.GONE);
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.barView.setVisibility(View.VISIBLE);
                holder.title.setTextColor(ContextCompat.getColor(context, R.color.ar));
                player.bindView(holder.cover, track, holder.barView, holder.duration);
                player.onClick(holder.cover);
                Analytics.logEvent(AnalyticsSession.get(), "MusicPlaySuccess");
            }
        }

        // With 20 tracks in list type 0 and endReached false, only position 19 shows the footer.
        if (listType == 0 && !endReached && position == (tracks.size() - 1)) {
            holder.footer.setVisibility(View.VISIBLE);
        } else {
            holder.footer.setVisibility(View.GONE);
        }
    }

    /**
     * Bundled tracks are read from assets by fileName; others only from an existing localFilePath.
     * Returns false when neither applies or the asset or file cannot be opened, for example because
     * openFd throws for a compressed asset.
     */
    private boolean tryStartPlayback(TrackInfo track) {
        try {
            if (track.isLocal) {
                AssetFileDescriptor afd = context.getAssets().openFd(track.fileName);
                FileDescriptor fd = afd.getFileDescriptor();
                player.setDataSource(fd, afd.getStartOffset(), afd.getLength());
                // Kept open because the player reads the descriptor later; keepSource closes the
                // previous source first.
                keepSource(afd);
                return true;
            }

            if (FileUtils.exists(track.localFilePath)) {
                return playFromFile(track);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Places the icon at the start edge; a null view or a resource id of 0 leaves the view
     * unchanged.
     */
    private void setFavoriteIcon(TextView tv, int favorResId) {
        if (tv != null && favorResId != 0) {
            tv.setCompoundDrawablesRelativeWithIntrinsicBounds(favorResId, 0, 0, 0);
        }
    }

    /**
     * Passes the track to ringtoneSetter with the code getActionCode gives for the same id and
     * logs the analytics for that action; any id outside these seven does nothing. ringtoneSetter
     * comes only from setRingtoneSetter.
     */
    private void applyMenuAction(int actionId, TrackInfo track) {
        switch (actionId) {
            case R.id.oo:
                ringtoneSetter.requestSetAs(track, 3);
                Analytics.logAction("_AlbumDetailsPage", "Ringtone");
                Analytics.logEvent(AnalyticsSession.get(), "Click_Set");
                Analytics.logSimpleEvent("Click_SetRingtone");
                break;
            case R.id.oi:
                ringtoneSetter.requestSetAs(track, 4);
                Analytics.logAction("_AlbumDetailsPage", "Alarm");
                Analytics.logEvent(AnalyticsSession.get(), "Click_Set");
                Analytics.logSimpleEvent("Click_SetAlarm");
                break;
            case R.id.ok:
                ringtoneSetter.requestSetAs(track, 6);
                Analytics.logAction("_AlbumDetailsPage", "Contacts");
                Analytics.logSimpleEvent("Click_SetContact");
                break;
            case R.id.on:
                ringtoneSetter.requestSetAs(track, 5);
                Analytics.logAction("_AlbumDetailsPage", "Notification");
                Analytics.logEvent(AnalyticsSession.get(), "Click_Set");
                Analytics.logSimpleEvent("Click_SetNotification");
                break;
            case R.id.om:
                ringtoneSetter.requestSetAs(track, 8);
                Analytics.logAction("_AlbumDetailsPage", "BatteryLow");
                Analytics.logSimpleEvent("Click_SetBatterylow");
                break;
            case R.id.ol:
                ringtoneSetter.requestSetAs(track, 9);
                Analytics.logAction("_AlbumDetailsPage", "FullyCharged");
                Analytics.logSimpleEvent("Click_SetFullycharged");
                break;
            case R.id.oq:
                ringtoneSetter.requestSetAs(track, 10);
                Analytics.logAction("_AlbumDetailsPage", "WifiConnected");
                Analytics.logSimpleEvent("Click_SetWificonnected");
        }
    }

    /**
     * Hidden first, so a recycled holder never keeps the previous row's badge. Only a label
     * exactly equal to "Hot" or "New" (case-sensitive) shows one, and never in list type 2.
     */
    private void bindBadge(TextView badge, String label) {
        badge.setVisibility(View.GONE);
        if (listType != 2) {
            if ("Hot".equals(label)) {
                badge.setVisibility(View.VISIBLE);
                badge.setText(context.getString(R.string.dm));
                badge.setBackgroundResource(R.drawable.eg);
            } else if ("New".equals(label)) {
                badge.setVisibility(View.VISIBLE);
                badge.setText(context.getString(R.string.hn));
                badge.setBackgroundResource(R.drawable.eh);
            }
        }
    }

    /**
     * Plays the whole file: offset 0, length of the file. An IOException is printed and not
     * rethrown, and false is returned.
     */
    private boolean playFromFile(TrackInfo track) {
        try {
            File file = new File(track.localFilePath);
            FileInputStream fis = new FileInputStream(track.localFilePath);
            FileDescriptor fd = fis.getFD();
            // An offset of 0 with the file's length makes the player use the whole file.
            player.setDataSource(fd, 0,file.length());
            keepSource(fis);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The player reads a descriptor only when it next prepares, so the source before this one is
     * closed only now.
     */
    private void keepSource(Closeable source) throws IOException {
        if (openSource != null) {
            // If close throws, the new source is not stored and the IOException reaches the
            // caller, which prints it and returns false after setDataSource has already run.
            openSource.close();
        }
        openSource = source;
    }

    /**
     * For the pending item, shows the first of its two views and hides the second when visible is
     * true, and the reverse when false. Nothing changes without a sheet or when no action is
     * pending, because 0 matches no case.
     */
    private void setLoadingVisible(boolean visible) {
        if (dialog != null) {
            switch (pendingActionId) {
                case R.id.oo:
                    dialog.findViewById(R.id.tt).setVisibility(visible ? View.VISIBLE : View.GONE);
                    dialog.findViewById(R.id.lz).setVisibility(visible ? View.GONE : View.VISIBLE);
                    break;
                case R.id.oi:
                    dialog.findViewById(R.id.bv).setVisibility(visible ? View.VISIBLE : View.GONE);
                    dialog.findViewById(R.id.lu).setVisibility(visible ? View.GONE : View.VISIBLE);
                    break;
                case R.id.on:
                    dialog.findViewById(R.id.rj).setVisibility(visible ? View.VISIBLE : View.GONE);
                    dialog.findViewById(R.id.ly).setVisibility(visible ? View.GONE : View.VISIBLE);
                    break;
                case R.id.ok:
                    dialog.findViewById(R.id.f9).setVisibility(visible ? View.VISIBLE : View.GONE);
                    dialog.findViewById(R.id.lv).setVisibility(visible ? View.GONE : View.VISIBLE);
                    break;
                case R.id.om:
                    dialog.findViewById(R.id.p3).setVisibility(visible ? View.VISIBLE : View.GONE);
                    dialog.findViewById(R.id.lx).setVisibility(visible ? View.GONE : View.VISIBLE);
                    break;
                case R.id.ol:
                    dialog.findViewById(R.id.ic).setVisibility(visible ? View.VISIBLE : View.GONE);
                    dialog.findViewById(R.id.lw).setVisibility(visible ? View.GONE : View.VISIBLE);
                    break;
                case R.id.oq:
                    dialog.findViewById(R.id.a2x).setVisibility(visible ? View.VISIBLE : View.GONE);
                    dialog.findViewById(R.id.m0).setVisibility(visible ? View.GONE : View.VISIBLE);
            }

        }
    }

    /**
     * Opens the row menu for track; each call replaces dialog. Tracks in a notification category
     * swap ringtone, alarm and contacts for battery low, fully charged and Wi-Fi connected.
     * Notification stays in both.
     */
    private void showMenuDialog(TrackInfo track) {
        boolean isNotificationCategory = RingtoneRepository.getInstance().isNotificationCategory(track.categoryId);
        String trackTitle = track.name;
        // onDialogTouch treats a touch whose y is above this height minus the sheet's height as
        // outside the sheet. With a 2000 px screen, a 60 px status bar and an 800 px sheet,
        // touches with y < 1140 are consumed while a pending download runs.
        int height = ScreenUtils.getScreenHeight(this.context) - ScreenUtils.getStatusBarHeight(this.context);
        dialog = new MenuBottomSheet(this.context);
        View contentView = this.inflater.inflate(R.layout.bw, null);
        dialog.setCancelable(true);
        dialog.setContentView(contentView);
        // Both lambdas capture this sheet's trackTitle and contentView, so they still refer to
        // this track after a later call replaces the dialog field.
        dialog.setOnKeyListener((sheet, keyCode, event) -> {
            return onDialogKey(trackTitle, sheet, keyCode, event);
        });
        dialog.setTouchInterceptor((x, y) -> {
            return onDialogTouch(contentView, trackTitle, height, x, y);
        });
        // Item listeners are attached after show. The items with ids om, ol and oq get a listener,
        // and become visible, only for notification categories.
        dialog.show();
        View.OnClickListener listener = v -> {
            onMenuItemClick(track, trackTitle, v);
        };
        contentView.findViewById(R.id.on).setOnClickListener(listener);
        contentView.findViewById(R.id.a1i).setOnClickListener(listener);
        TextView favorItem = contentView.findViewById(R.id.yt);
        favorItem.setOnClickListener(listener);
        View ringtoneItem = contentView.findViewById(R.id.oo);
        ringtoneItem.setOnClickListener(listener);
        View alarmItem = contentView.findViewById(R.id.oi);
        alarmItem.setOnClickListener(listener);
        View contactsItem = contentView.findViewById(R.id.ok);
        contactsItem.setOnClickListener(listener);
        if (isNotificationCategory) {
            ringtoneItem.setVisibility(View.GONE);
            alarmItem.setVisibility(View.GONE);
            contactsItem.setVisibility(View.GONE);
            View batteryLowItem = contentView.findViewById(R.id.om);
            batteryLowItem.setVisibility(View.VISIBLE);
            batteryLowItem.setOnClickListener(listener);
            View fullyChargedItem = contentView.findViewById(R.id.ol);
            fullyChargedItem.setVisibility(View.VISIBLE);
            fullyChargedItem.setOnClickListener(listener);
            View wifiConnectedItem = contentView.findViewById(R.id.oq);
            wifiConnectedItem.setVisibility(View.VISIBLE);
            wifiConnectedItem.setOnClickListener(listener);
        }

        setFavoriteIcon(favorItem, track.isFavorite ? R.drawable.ik : R.drawable.ij);
    }

    /**
     * Refreshes the whole list only when the highlighted name actually changes, ignoring case.
     */
    private void selectTrack(TrackInfo track) {
        if (!track.name.equalsIgnoreCase(playingTrackName)) {
            playingTrackName = track.name;
            notifyDataSetChanged();
        }
    }

    /**
     * Makes the sheet cancelable again, restores the item's two views and applies the pending
     * action. Codes 8, 9 and 10 go to MediaScanner with the track's local file path; every other
     * code, including 0 for an unknown id, goes to ringtoneSetter.setAs.
     */
    private void applySetting(TrackInfo track) {
        if (dialog != null) {
            dialog.setCancelable(true);
        }

        setLoadingVisible(false);
        int code = getActionCode(pendingActionId);

        if (code != 8 && code != 9 && code != 10) {
            ringtoneSetter.setAs(track, code);
        } else {
            MediaScanner.setAsSystemSound(this.context, track.localFilePath, code, true);
        }

        // Cleared last, so a later DOWNLOADED event for the same track does not apply the setting
        // again.
        pendingActionId = 0;
    }

    protected void onFavoriteToggled(TrackInfo track) {
    }

    /**
     * A remote track that is neither downloaded nor downloading locks the sheet, switches the item
     * to its loading view and starts a download that onTrackUpdated completes through
     * applySetting. In every other case, including a download already running, applySetting runs
     * at once.
     */
    public void playTrack(TrackInfo track) {
        if (!track.isLocal && !track.isDownloaded && !DownloadManager.getInstance().isDownloading(track.name)) {
            if (dialog != null) {
                dialog.setCancelable(false);
            }

            setLoadingVisible(true);
            DownloadManager.getInstance().download(track);
        } else {
            this.applySetting(track);
        }
    }

    /**
     * Subclasses return true to shift cover selection by one position in getCoverResId.
     */
    public boolean allowsSelection() {
        return false;
    }

    @Override
    public void onTrackSelected(TrackInfo track, int index) {
    }

    @Override
    public void onTrackUpdated(TrackInfo track, DownloadState state) {
        // context must be an Activity or this cast throws. Events are ignored once the activity is
        // finishing, and DOWNLOADING progress events are ignored as well. A DOWNLOADED event for
        // the highlighted track refreshes rows while paused, applies a pending menu action, or
        // plays the file from the remembered cover, in that order of priority.
        if (!((Activity) context).isFinishing()) {
            if (state != DownloadState.DOWNLOADING) {
                if (state == DownloadState.DOWNLOADED) {
                    if (track.name.equalsIgnoreCase(playingTrackName)) {
                        if (!active) {
                            notifyDataSetChanged();
                        } else if (pendingActionId != 0) {
                            applySetting(track);
                        } else if (playingIcon != null && player != null) {
                            playingIcon.setTag(track);
                            if (playFromFile(track)) {
                                player.onClick(playingIcon);
                                Analytics.logEvent(AnalyticsSession.get(), "MusicPlaySuccess");
                            }
                        }
                    }
                } else if (state == DownloadState.DOWNLOAD_FAILED) {
                    // Clearing the name unhighlights the row and makes later DOWNLOADED events for
                    // this track do nothing; the menu action waiting on it is dropped too.
                    playingTrackName = "";
                    setLoadingVisible(false);
                    pendingActionId = 0;
                    if (dialog != null) {
                        dialog.setCancelable(true);
                    }

                    Analytics.logSimpleEvent("PlayFail_Reason");
                }

                // After an auto-play download, pendingDownload and playingPosition are cleared 200
                // ms later on the main thread before the refresh, so the row is not auto-played
                // again. Every other ending refreshes at once.
                if (playingPosition != -1) {
                    AppContextWrapper.getInstance().postDelayedOnMain(new Runnable() {
                        @Override
                        public void run() {
                            pendingDownload = false;
                            playingPosition = -1;
                            notifyDataSetChanged();
                        }
                    }, 200L);
                } else {
                    notifyDataSetChanged();
                }
            }

        }
    }

    protected abstract void onTrackAction(TrackInfo track, int position);

    protected abstract void onItemClicked(int position);

    public void resume() {
        active = true;
    }

    /**
     * Only pauses the player; a download that finishes while paused then just refreshes the list.
     */
    public void pause() {
        active = false;
        stopPlayback();
    }

    public void stopPlayback() {
        if (player != null) {
            player.pauseIfPlaying();
        }

    }

    @Override
    public void onTrackChanged(TrackInfo previous, TrackInfo current) {
    }

    /**
     * Sets released so that showCreditDialog does nothing, frees and drops the player, and stops
     * DownloadManager callbacks.
     */
    public void release() {
        released = true;
        if (player != null) {
            player.release();
            player = null;
        }

        DownloadManager.getInstance().removeListener(this);
    }

    public void setPlayingPosition(int position) {
        this.playingPosition = position;
    }

    public void setTracks(List tracks) {
        this.tracks = tracks;
    }

    @Override
    public int getItemCount() {
        return this.tracks.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public void setRingtoneSetter(RingtoneSetter setter) {
        this.ringtoneSetter = setter;
    }

    /**
     * Adds or removes the track tagged on the checkbox; the set's own equality decides whether a
     * track is already present.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        TrackInfo track = (TrackInfo) compoundButton.getTag();
        if (isChecked) {
            this.selectedTracks.add(track);
        } else {
            this.selectedTracks.remove(track);
        }

    }

    /**
     * Dispatches by view id: l9 plays the track or toggles its checkbox, l4 opens the menu, and
     * any other view toggles its checkbox in select mode or otherwise reports its position to
     * onItemClicked.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.l9) {
            if (this.selectMode) {
                CheckBox cb = (CheckBox) v.getTag(R.id.wu);
                if (cb != null) {
                    cb.setChecked(!cb.isChecked());
                }
            } else {
                // A plain tap drops any pending menu action, so a finished download plays the
                // track instead of applying a setting.
                this.pendingActionId = 0;
                TrackInfo track = (TrackInfo) v.getTag();
                if (track != null) {
                    Analytics.logEvent(AnalyticsSession.get(), "Click_MusicPlay");
                    ImageView iv;
                    // A tap on the cover arrives with the ImageView itself. A tap on the row
                    // fetches the cover from its R.id.ws tag and tags the cover with the track, so
                    // the player finds the track on it.
                    if (v instanceof ImageView) {
                        iv = (ImageView) v;
                    } else {
                        iv = (ImageView) v.getTag(R.id.ws);
                        iv.setTag(track);
                    }

                    // A remote track not yet on disk starts a download and pauses the player, and
                    // onTrackUpdated later plays it from iv. Clearing the name here lets
                    // selectTrack below record the change and refresh.
                    if (!track.isLocal && !track.isDownloaded && !DownloadManager.getInstance().isDownloading(track.name)) {
                        this.playingIcon = iv;
                        DownloadManager.getInstance().download(track);
                        player.pause();
                        this.playingTrackName = "";
                    } else if (this.tryStartPlayback(track)) {
                        player.onClick(iv);
                        Analytics.logEvent(AnalyticsSession.get(), "MusicPlaySuccess");
                    }

                    onTrackAction(track, (Integer) v.getTag(R.id.wx));
                    selectTrack(track);
                    Analytics.logSimpleEvent("Click_Play");
                }
            }
        } else if (id == R.id.l4) {
            TrackInfo track = (TrackInfo) v.getTag();
            if (track != null) {
                onTrackAction(track, (Integer) v.getTag(R.id.wx));
                showMenuDialog(track);
                Analytics.logSimpleEvent("SetMenuPV");
            }
        } else if (this.selectMode) {
            CheckBox cb = (CheckBox) v.getTag(R.id.wu);
            if (cb != null) {
                cb.setChecked(!cb.isChecked());
            }
        } else {
            onItemClicked((Integer) v.getTag(R.id.wx));
        }
    }

    /**
     * Always sets R.drawable.ik, the icon onMenuItemClick uses when a track becomes favourite, and
     * only on a sheet that is currently showing.
     */
    public void refreshFavoriteIcon() {
        if (this.dialog != null && this.dialog.isShowing()) {
            TextView favorView = this.dialog.findViewById(R.id.yt);
            if (favorView != null) {
                setFavoriteIcon(favorView, R.drawable.ik);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        // Binds nothing for a null or empty list or for a holder of any other type.
        if (this.tracks != null && !this.tracks.isEmpty() && vh instanceof TrackViewHolder) {
            this.bindItem((TrackViewHolder) vh, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses this one layout, matching the single view type 0.
        View view = this.inflater.inflate(R.layout.cx, parent, false);
        return new TrackViewHolder(view);
    }
}
