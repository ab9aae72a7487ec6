/*
 * Binds CallScreenBean items into a RecyclerView and owns the single VideoView preview.
 * currentPosition names the item that may play, playing records whether the host wants playback,
 * and each bind, recycle or click starts or stops holders to match. Holders are looked up through
 * the attached RecyclerView, so a playback call made while an item is off-screen takes effect when
 * onBindViewHolder runs. A tap goes through a file-cache check, an optional BaseDownloadCallback
 * download and onVideoCached.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torsavia.videotomp3.network.bean.CallScreenBean;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

/**
 * The call-screen grid. One item at a time, the current one, previews its video muted in a loop
 * while playback is on. A tap makes the item current and applies it: its video is downloaded to
 * filesDir/callScreen (unless it is there already), CallScreenManager stores it, the result sheet
 * shows and an AfterSetEvent is posted. The applied item carries a mark.
 */
public class CallScreenAdapter extends RecyclerView.Adapter<CallScreenAdapter.ViewHolder> {
    private final Context context;
    private final LayoutInflater inflater;
    private List<CallScreenBean> items = new ArrayList<>();
    /**
     * Kept across setItems unless the applied item is found or the position falls out of range.
     */
    private int currentPosition = 0;
    private boolean playing;
    /**
     * True while a download runs; it blocks every tap in the grid until the callback clears it.
     */
    private boolean applying;
    /**
     * Set only while attached. While it is null, findHolder returns null and the playback calls do
     * nothing.
     */
    private RecyclerView recyclerView;

    public CallScreenAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * The applied item becomes the current one when it is in the list.
     */
    public void setItems(List<CallScreenBean> items) {
        // The list is kept by reference, not copied. CallScreenFragment passes its own
        // callScreenBeans and calls notifyDataSetChanged itself.
        this.items = items;
        String appliedId = CallScreenManager.getInstance().getAppliedId();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() != null && items.get(i).getId().equals(appliedId)) {
                currentPosition = i;
                return;
            }
        }
        // Guards against a shorter list: position 5 with 3 items falls back to 0.
        if (currentPosition >= items.size()) {
            currentPosition = 0;
        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Plays the current item now when it is bound, else once it is bound.
     */
    public void startPlayback() {
        playing = true;
        // findHolder returns null for a position that is unbound or off-screen; onBindViewHolder
        // then plays it, because playing is already true.
        ViewHolder holder = findHolder(currentPosition);
        if (holder != null) {
            play(holder, items.get(currentPosition));
        }
    }

    public void stopPlayback() {
        playing = false;
        ViewHolder holder = findHolder(currentPosition);
        if (holder != null) {
            stop(holder);
        }
    }

    private ViewHolder findHolder(int position) {
        if (recyclerView == null || position >= items.size()) {
            return null;
        }
        return (ViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = null;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.call_screen_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CallScreenBean bean = items.get(position);
        Glide.with(context)
                .load(bean.getFullScreenUrl())
                .placeholder(WallpaperApplier.colorPlaceholder(bean.getAvgColor()))
                .into(holder.thumbnail);
        // Items with no id never show the mark, even when nothing is applied.
        boolean applied = bean.getId() != null && bean.getId().equals(CallScreenManager.getInstance().getAppliedId());
        holder.appliedMark.setVisibility(applied ? View.VISIBLE : View.GONE);
        // Holders are reused, so a spinner left by another item's download is cleared on every
        // bind.
        holder.progressBar.setVisibility(View.GONE);
        // The position is read again at click time because it can shift after binding.
        holder.itemView.setOnClickListener(v -> onItemClick(holder));
        if (playing && position == currentPosition) {
            play(holder, bean);
        } else {
            stop(holder);
        }
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        stop(holder);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void play(ViewHolder holder, CallScreenBean bean) {
        holder.thumbnail.setVisibility(View.VISIBLE);
        holder.videoView.setVisibility(View.VISIBLE);
        // The prepared player loops and is muted. The thumbnail stays visible until the first
        // frame renders, so no blank frame shows.
        holder.videoView.setOnPreparedListener(mp -> {
            mp.setLooping(true);
            mp.setVolume(0, 0);
        });
        holder.videoView.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                holder.thumbnail.setVisibility(View.INVISIBLE);
            }
            return false;
        });
        // The applied call screen plays from its cached copy.
        if (bean.isLocalFile() && bean.getFilePath() != null && new File(bean.getFilePath()).exists()) {
            holder.videoView.setVideoPath(bean.getFilePath());
        } else {
            holder.videoView.setVideoURI(Uri.parse(bean.getVideoUrl()));
        }
        holder.videoView.start();
    }

    private void stop(ViewHolder holder) {
        // stopPlayback releases the player. The video is hidden and the thumbnail shown, so a
        // recycled holder starts from its still image.
        holder.videoView.stopPlayback();
        holder.videoView.setVisibility(View.GONE);
        holder.thumbnail.setVisibility(View.VISIBLE);
    }

    private void onItemClick(ViewHolder holder) {
        int position = holder.getBindingAdapterPosition();
        // NO_POSITION means the holder is being removed.
        if (position == RecyclerView.NO_POSITION || applying) {
            return;
        }
        CallScreenBean bean = items.get(position);
        // Only the two affected holders are switched; the list is not rebound.
        if (position != currentPosition) {
            ViewHolder oldHolder = findHolder(currentPosition);
            if (oldHolder != null) {
                stop(oldHolder);
            }
            currentPosition = position;
            if (playing) {
                play(holder, bean);
            }
        }
        File dir = new File(context.getFilesDir(), "callScreen");
        String name = FileNames.toLocalName(bean.getVideoUrl());
        File file = new File(dir, name);
        // A zero-length file counts as missing and is downloaded again under the same name.
        if (file.exists() && file.length() > 0) {
            onVideoCached(bean, file);
            return;
        }
        applying = true;
        holder.progressBar.setVisibility(View.VISIBLE);
        HttpRequests.get().url(bean.getVideoUrl()).build().execute(new BaseDownloadCallback(dir.getPath(), name) {
            @Override
            public void onSuccess(Object downloaded, String id) {
                // Runs on the main thread, so applying is cleared there before onVideoCached runs.
                applying = false;
                onVideoCached(bean, (File) downloaded);
            }

            @Override
            public void onProgress(float progress, long totalSize, String id) {
            }

            @Override
            public void onError(DownloadError error, Exception exception, String id) {
                // The spinner is hidden here only. After a success it goes when the holder is
                // rebound, as in the reload that follows AfterSetEvent.
                applying = false;
                holder.progressBar.setVisibility(View.GONE);
                ToastUtils.show(R.string.call_screen_download_failed);
            }
        });
    }

    private void onVideoCached(CallScreenBean bean, File file) {
        // Does nothing when the activity is finishing, so no dialog is built for a closing window
        // and nothing is stored.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // Marks the bean local so later previews use the cached file, and so that
        // CallScreenManager.apply stores this path.
        bean.setFilePath(file.getAbsolutePath());
        bean.setLocalFile(true);
        CallScreenManager.getInstance().apply(bean);
        new WallpaperApplier((WallpaperApplier.ResultListener) null).buildSetDialog(context, 3);
        // CallScreenFragment reloads on this event, which moves currentPosition and the applied
        // mark to this bean.
        EventBus.getDefault().post(new AfterSetEvent());
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final VideoView videoView;
        final View appliedMark;
        final ProgressBar progressBar;

        ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.call_screen_thumbnail);
            videoView = itemView.findViewById(R.id.call_screen_video);
            appliedMark = itemView.findViewById(R.id.call_screen_applied);
            progressBar = itemView.findViewById(R.id.call_screen_progress);
        }
    }
}
