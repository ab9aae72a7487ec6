/*
 * Adapts a list of wallpaper beans to a RecyclerView, with item rows first, then at most one ad
 * row, then at most one footer row; getItemCount and getItemViewType both derive this layout from
 * the list size, hasAd and loadingMore. The adapter also listens to the shared InterstitialAds
 * loader and takes a ready native ad from its cache when an ad loads. Edit mode keeps a selection
 * that survives list replacement only for beans still in the new list. Taps go to
 * WallpaperItemListener unless edit mode turns them into selection toggles.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torsavia.videotomp3.network.bean.BaseWallpaperBean;
import com.torsavia.videotomp3.network.bean.PhotoBean;
import com.torsavia.videotomp3.network.bean.VideoBean;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The wallpaper grid: photo and live-wallpaper tiles (a photo tile has a like button, a downloaded
 * video a badge), the local-files tile, loading placeholders, then an in-feed ad row when one has
 * loaded and a loading row while more items are requested. In edit mode a tap selects a tile.
 */
public class WallpaperGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AdLoadListener {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_AD = 1;
    private static final int TYPE_FOOTER = 2;
    /** Id of the loading placeholders, which show a grey tile and take no taps. */
    private static final String PLACEHOLDER_ID = "0pBa1u6L";

    private final Context context;
    private final WallpaperItemListener listener;
    /**
     * The caller's list is held as given; setItems does not notify, so the caller must call a
     * notify method after replacing it.
     */
    private List<? extends BaseWallpaperBean> items = new ArrayList<>();
    /**
     * Selection is kept by bean equality, since contains, remove and retainAll all use the beans'
     * equals.
     */
    private final List<BaseWallpaperBean> selectedItems = new ArrayList<>();
    private boolean adsEnabled;
    private boolean loadingMore;
    private boolean editMode;
    private NativeAd nativeAd;

    public WallpaperGridAdapter(Context context, WallpaperItemListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setItems(List<? extends BaseWallpaperBean> items) {
        this.items = items;
        // Drops selections whose beans are no longer in the new list, so getSelectedItems returns
        // only current items.
        selectedItems.retainAll(items);
    }

    public void setLoadingMore(boolean loadingMore) {
        // Notifies only on a real change, so repeated calls with the same value do not rebind the
        // whole grid.
        if (this.loadingMore != loadingMore) {
            this.loadingMore = loadingMore;
            notifyDataSetChanged();
        }
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Entering or leaving edit mode always starts with an empty selection and rebinds every
        // tile to show or hide checks and like buttons.
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public List<BaseWallpaperBean> getSelectedItems() {
        // Returns a copy so the caller cannot change the adapter's selection.
        return new ArrayList<>(selectedItems);
    }

    /**
     * Turning ads off drops the ad row at once.
     */
    public void setAdsEnabled(boolean adsEnabled) {
        this.adsEnabled = adsEnabled;
        // Turning ads on loads nothing by itself; loadAds must follow.
        if (!adsEnabled) {
            releaseAd();
            notifyDataSetChanged();
        }
    }

    /**
     * Asks the ad loader for an in-feed ad unless one is shown already.
     */
    public void loadAds() {
        // Skips the request when ads are off or an ad is already held, so the adapter keeps one
        // native ad at a time.
        if (!adsEnabled || nativeAd != null) {
            return;
        }
        InterstitialAds.getInstance().addListener(this);
        InterstitialAds.getInstance().requestAd();
    }

    public void pauseAds() {
        // Only stops hearing ad loads; an ad already held stays in the grid.
        InterstitialAds.getInstance().removeListener(this);
    }

    public void resumeAds() {
        if (adsEnabled && nativeAd == null) {
            loadAds();
        }
    }

    public void release() {
        InterstitialAds.getInstance().removeListener(this);
        // The listener is removed before the ad is destroyed so no later load attaches a new one.
        releaseAd();
    }

    @Override
    public void onAdLoaded() {
        AdResult result = InterstitialAds.getInstance().getCachedAd();
        // The cache may hold another kind of ad or one not yet ready; only a ready NativeAd is
        // taken, and only while ads are on.
        if (adsEnabled && result instanceof NativeAd && ((NativeAd) result).isReady()) {
            nativeAd = (NativeAd) result;
            InterstitialAds.getInstance().attachAd(nativeAd);
            notifyDataSetChanged();
        }
    }

    private void releaseAd() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    private boolean hasAd() {
        // An expired ad hides the row, shrinking the item count by one.
        return adsEnabled && nativeAd != null && !nativeAd.isExpired();
    }

    @Override
    public int getItemCount() {
        // Example: 12 items with an ad and loadingMore give 14 rows: positions 0 to 11 are items,
        // 12 the ad, 13 the footer.
        return items.size() + (hasAd() ? 1 : 0) + (loadingMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < items.size()) {
            return TYPE_ITEM;
        }
        // Without an ad, position items.size() is the footer; with an ad the footer moves one
        // further.
        return position == items.size() && hasAd() ? TYPE_AD : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_AD) {
            // The ad row is an empty FrameLayout; the ad view is put in when it is bound.
            return new RecyclerView.ViewHolder(new FrameLayout(context)) {
            };
        }
        if (viewType == TYPE_FOOTER) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.wall_grid_footer, parent, false)) {
            };
        }
        View view = inflater.inflate(R.layout.wall_grid_item, parent, false);
        // Tiles keep the screen's 9:16 shape in a three-column grid.
        view.getLayoutParams().height = ScreenUtils.getScreenWidth(context) / 3 * 16 / 9;
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_AD) {
            FrameLayout container = (FrameLayout) holder.itemView;
            // Clears whatever ad view a recycled container still holds.
            container.removeAllViews();
            View adView = nativeAd.getAdView();
            // A view can have only one parent, so the ad view is detached from its previous
            // container before it is added here.
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            container.addView(adView);
            return;
        }
        // Footer holders are not ItemHolders and need no binding.
        if (holder instanceof ItemHolder) {
            ((ItemHolder) holder).bind(items.get(position), position);
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView like;
        final ImageView badge;
        final ImageView check;
        final TextView localLabel;

        ItemHolder(View view) {
            super(view);
            image = view.findViewById(R.id.wall_item_image);
            like = view.findViewById(R.id.wall_item_like);
            badge = view.findViewById(R.id.wall_item_badge);
            check = view.findViewById(R.id.wall_item_check);
            localLabel = view.findViewById(R.id.wall_item_local);
        }

        void bind(BaseWallpaperBean item, int position) {
            // Placeholders are recognised by their id alone.
            boolean placeholder = PLACEHOLDER_ID.equals(item.getId());
            boolean localEntry = item instanceof VideoBean && ((VideoBean) item).isLocalEntry();
            localLabel.setVisibility(localEntry ? View.VISIBLE : View.GONE);
            like.setVisibility(item instanceof PhotoBean && !placeholder && !editMode ? View.VISIBLE : View.GONE);
            badge.setVisibility(item instanceof VideoBean && item.isDownloaded() ? View.VISIBLE : View.GONE);
            // Checks appear only on real tiles in edit mode; placeholders and the local-files tile
            // cannot be selected.
            check.setVisibility(editMode && !placeholder && !localEntry ? View.VISIBLE : View.GONE);
            check.setImageResource(selectedItems.contains(item) ? R.drawable.wall_check_on : R.drawable.wall_check_off);
            // ik is shown for a liked bean, ij otherwise.
            like.setImageResource(item.isLocalLike() ? R.drawable.ik : R.drawable.ij);
            // Placeholders and the local-files tile get a plain colour tile instead of a loaded
            // image.
            loadImage(item, placeholder || localEntry);

            // Placeholders get no click listener; the local-files tile reports -101 instead of its
            // position, and the position is the one captured at bind time.
            itemView.setOnClickListener(placeholder ? null : v -> onTileClick(item, localEntry ? -101 : position));
            // The like button is visible only on photo tiles outside edit mode, so the PhotoBean
            // cast below is reached only for photos.
            like.setOnClickListener(v -> {
                // The like is toggled on the bean itself, so it survives rebinding, and the icon
                // is updated at once without a notify.
                item.setLocalLike(!item.isLocalLike());
                like.setImageResource(item.isLocalLike() ? R.drawable.ik : R.drawable.ij);
                listener.onPhotoLikeChanged((PhotoBean) item, item.isLocalLike());
            });
        }

        private void loadImage(BaseWallpaperBean item, boolean noImage) {
            if (noImage) {
                // Clearing cancels any Glide load still running for this recycled view, so an
                // earlier bean's image cannot land on this tile.
                Glide.with(context).clear(image);
                image.setImageDrawable(WallpaperApplier.colorPlaceholder(null));
                return;
            }
            String url;
            String color;
            // Items must be PhotoBean or VideoBean, since every non-photo item is cast to
            // VideoBean.
            if (item instanceof PhotoBean) {
                PhotoBean photo = (PhotoBean) item;
                url = photo.getUrl();
                color = photo.getAvgColor();
            } else {
                VideoBean video = (VideoBean) item;
                // Server videos name their thumbnail; "pev" videos carry its full URL.
                url = "pev".equals(video.getType()) ? video.getFullScreenUrl()
                        : UrlHelper.buildUrl("/website/RingWall/liveWallpaper/" + video.getFullScreenUrl());
                color = video.getAvgColor();
            }
            // The average colour fills the tile while the image loads.
            Glide.with(context).load(url).placeholder(WallpaperApplier.colorPlaceholder(color)).into(image);
        }
    }

    private void onTileClick(BaseWallpaperBean item, int position) {
        if (editMode) {
            // The local-files tile, reported as -101, is never selected.
            if (position < 0) {
                return;
            }
            // remove returns false when the bean was not selected, so one tap adds it and the next
            // removes it.
            if (!selectedItems.remove(item)) {
                selectedItems.add(item);
            }
            // Only this tile is rebound to update its check.
            notifyItemChanged(position);
            return;
        }
        listener.onItemClick(position);
    }
}
