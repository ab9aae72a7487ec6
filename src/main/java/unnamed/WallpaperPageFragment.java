/*
 * Shows one photo in the pager: the arguments carry the photo, its page position and the source,
 * and the page binds once its view is created. updatePhoto may arrive before or after the view
 * exists; before, the photo is only kept and onViewCreated uses it instead of the argument copy.
 * When Glide delivers the image, the fragment marks itself ready and reports its position to
 * WallpaperGalleryActivity when hosted there.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.torsavia.videotomp3.network.bean.PhotoBean;
import com.torsavia.videotomp3.wallpaper.WallpaperGalleryActivity;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

/**
 * One page of the photo pager: the photo at screen width over its colour placeholder, and whether
 * it is liked. It is ready once its image has loaded, and tells the pager so.
 */
public class WallpaperPageFragment extends Fragment {

    private PhotoBean photo;
    private int position;
    private ImageView imageView;
    private ImageView likeView;
    private boolean ready;

    /**
     * Values go into the arguments bundle so a fragment the system recreates gets them back.
     */
    public static WallpaperPageFragment newInstance(PhotoBean photo, int position, String from) {
        WallpaperPageFragment fragment = new WallpaperPageFragment();
        Bundle args = new Bundle();
        args.putParcelable("photo", photo);
        args.putInt("position", position);
        args.putString("from", from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wall_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageView = view.findViewById(R.id.wall_page_image);
        likeView = view.findViewById(R.id.wall_page_like);
        position = getArguments().getInt("position");
        // A photo given through updatePhoto before the view existed takes precedence over the
        // argument copy.
        if (photo == null) {
            photo = getArguments().getParcelable("photo");
        }
        bind();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Shows the photo's current state (the pager changes its like after setting it as wallpaper).
     */
    public void updatePhoto(PhotoBean photo) {
        this.photo = photo;
        // Before the view is created the views are null, so binding waits for onViewCreated.
        if (imageView != null) {
            bind();
        }
    }

    private void bind() {
        likeView.setImageResource(photo.isLocalLike() ? R.drawable.ik : R.drawable.ij);
        // Asks for the image sized to the screen width.
        String url = BeanConverter.buildSizedUrl(photo.getUrl(), ScreenUtils.getScreenWidth(requireContext()));
        Glide.with(this).load(url)
                .placeholder(WallpaperApplier.placeholderDrawable(getResources(), photo))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide handle the failure on the view as usual; a
                        // failed load leaves ready false.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // ready is set before the activity is told, so it finds isReady true when
                        // notified.
                        ready = true;
                        if (getActivity() instanceof WallpaperGalleryActivity) {
                            ((WallpaperGalleryActivity) getActivity()).markFragmentReady(position);
                        }
                        // Returning false lets Glide put the image into the view as usual.
                        return false;
                    }
                })
                .into(imageView);
    }
}
