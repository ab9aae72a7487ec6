/*
 * Shows a list of photo collections. setData filters out the excluded one, and setLoadingMore adds
 * or removes a footer row after the last item. Items and footer are told apart by position alone,
 * so the footer is always last. A tap on a row routes topics and plain collections to different
 * screens.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torsavia.videotomp3.wallpaper.WallpaperGalleryActivity;
import com.torsavia.videotomp3.wallpaper.bean.CollectionBean;
import com.torsavia.videotomp3.wallpaper.collection.CollectionDetailActivity;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of collections (cover, title, photo count) with a loading row at the end while the next
 * page is requested. A collection opens its photo grid; a topic opens the photo pager on its
 * photos. The collection whose id is given (the one being shown, if any) is left out.
 */
public class CollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    private final Context context;
    private final String excludedId;
    private final List<CollectionBean> collections = new ArrayList<>();
    private boolean loadingMore;

    public CollectionAdapter(Context context, String excludedId) {
        this.context = context;
        this.excludedId = excludedId;
    }

    public void setData(List<CollectionBean> data) {
        collections.clear();
        // The excluded id is compared with equals, so a null excludedId leaves nothing out.
        for (CollectionBean bean : data) {
            if (!bean.getId().equals(excludedId)) {
                // The list is not notified here; rows on screen change only with a later
                // notifyDataSetChanged, such as the one setLoadingMore sends when its flag flips.
                collections.add(bean);
            }
        }
    }

    public void setLoadingMore(boolean loadingMore) {
        // An unchanged flag skips the full redraw.
        if (this.loadingMore != loadingMore) {
            this.loadingMore = loadingMore;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // For example, 30 collections while loading gives 31 rows, and row 30 is the footer.
        return collections.size() + (loadingMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position past the collections is the footer; there is never more than one.
        return position < collections.size() ? TYPE_ITEM : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_FOOTER) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.wall_grid_footer, parent, false)) {
            };
        }
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.wall_collection_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer has nothing to bind.
        if (getItemViewType(position) != TYPE_ITEM) {
            return;
        }
        CollectionBean bean = collections.get(position);
        View view = holder.itemView;
        ImageView cover = view.findViewById(R.id.wall_collection_cover);
        ((TextView) view.findViewById(R.id.wall_collection_title)).setText(bean.getTitle());
        ((TextView) view.findViewById(R.id.wall_collection_count)).setText(
                context.getString(R.string.wall_collection_count, bean.getTotalPhotos()));
        Glide.with(context).load(bean.getCoverListUrl())
                .placeholder(WallpaperApplier.colorPlaceholder(bean.getColor())).into(cover);
        // The listener is set again on every bind, so a recycled row opens the collection it now
        // shows.
        view.setOnClickListener(v -> open(bean));
    }

    private void open(CollectionBean bean) {
        if (bean.isTopic()) {
            // A topic's id holds its slug (see parseCollections), and type 3 asks the gallery for
            // that topic's photos, starting at index 0.
            WallpaperGalleryActivity.launchGallery(context, 3, bean.getId(), 0, "", "Collections");
        } else {
            CollectionDetailActivity.start(context, bean.getId(), bean.getTitle(), "Collections");
        }
    }
}
