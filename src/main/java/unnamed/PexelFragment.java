/*
 * A fragment that loads one JSON list from the server and shows it in a two-column grid. The type
 * argument chooses the photos or videos file. The answer is parsed with Gson into PexelEntity, and
 * its videos and photos are copied into one shared list that the inner adapter reads. A failed
 * request or bad JSON gives an empty list and shows the empty view.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.torsavia.videotomp3.network.bean.PexelEntity;
import com.torsavia.videotomp3.network.bean.PexelPhoto;
import com.torsavia.videotomp3.network.bean.VideoBean;

import java.util.ArrayList;
import java.util.List;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

/**
 * One page of Pexels-shaped results from the server (/website/RingWall/liveWallpaper/pexels/...):
 * videos (type 2) or photos (type 1), in two columns with their author's name.
 */
public class PexelFragment extends Fragment {
    /**
     * The argument key under which newInstance stores the type that onViewCreated reads.
     */
    private static final String ARG_TYPE = "type";
    private static final int TYPE_PHOTO = 1;
    private static final int TYPE_VIDEO = 2;

    /**
     * Holds VideoBean and PexelPhoto objects together. The adapter tells them apart by their
     * class.
     */
    private final List<Object> items = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView emptyView;

    public static PexelFragment newInstance(int type) {
        PexelFragment fragment = new PexelFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pexel_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.pexel_list);
        emptyView = view.findViewById(R.id.pexel_empty);
        // Two columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 2));
        recyclerView.setAdapter(new PexelAdapter());
        // A fragment without the argument loads videos.
        load(requireArguments().getInt(ARG_TYPE, TYPE_VIDEO));
    }

    private void load(int type) {
        // Any type other than 1, not only 2, loads videos.json.
        String path = type == TYPE_PHOTO ? "photos.json" : "videos.json";
        HttpRequests.get().url(UrlHelper.buildUrl("/website/RingWall/liveWallpaper/pexels/" + path)).build()
                .execute(new HttpResponseCallback<String>() {
                    @Override
                    public void onError(HttpCall call, Exception exception, String id) {
                        // An error is handled like an empty answer, so the empty view appears
                        // instead of a stale list.
                        showItems(null);
                    }

                    @Override
                    public void onResponse(String response, String id) {
                        try {
                            // Only JsonParseException is caught. Gson's syntax errors extend it,
                            // so malformed JSON also ends in an empty list.
                            showItems(new Gson().fromJson(response, PexelEntity.class));
                        } catch (JsonParseException e) {
                            showItems(null);
                        }
                    }
                });
    }

    private void showItems(PexelEntity page) {
        // The answer can arrive after the view has been destroyed. The check stops it from
        // touching the old view references.
        if (getView() == null) {
            return;
        }
        // Each answer replaces the list rather than adding to it. Videos come first, then photos.
        items.clear();
        if (page != null && page.getVideos() != null) {
            items.addAll(page.getVideos());
        }
        if (page != null && page.getPhotos() != null) {
            items.addAll(page.getPhotos());
        }
        // The empty view shows only when neither list had entries.
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * A link that is a path on the server gets the server's base.
     */
    private static String resolve(String url) {
        // A null link stays null and any link starting with "http" (including https) is kept as
        // is. A path such as "/img/a.jpg" goes through UrlHelper.buildUrl.
        return url == null || url.startsWith("http") ? url : UrlHelper.buildUrl(url);
    }

    private class PexelAdapter extends RecyclerView.Adapter<PexelHolder> {

        @NonNull
        @Override
        public PexelHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PexelHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pexel_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PexelHolder holder, int position) {
            Object item = items.get(position);
            // showItems adds only the two kinds, so anything that is not a VideoBean is a
            // PexelPhoto.
            if (item instanceof VideoBean) {
                VideoBean video = (VideoBean) item;
                // A video without a user shows an empty name.
                holder.name.setText(video.getUser() == null ? "" : video.getUser().getName());
                // The tile shows the average colour until Glide has loaded the image.
                Glide.with(holder.image)
                        .load(resolve(video.getFullScreenUrl()))
                        .placeholder(WallpaperApplier.colorPlaceholder(video.getAvgColor()))
                        .into(holder.image);
            } else {
                PexelPhoto photo = (PexelPhoto) item;
                holder.name.setText(photo.getPhotographer());
                // A photo's tile is the drawable built from its average colour.
                holder.image.setImageDrawable(WallpaperApplier.colorPlaceholder(photo.getAvg_color()));
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Caches the image and name views of one grid item.
     */
    static class PexelHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        PexelHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.pexel_image);
            name = itemView.findViewById(R.id.pexel_name);
        }
    }
}
