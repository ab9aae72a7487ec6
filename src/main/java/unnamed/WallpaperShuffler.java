/*
 * Picks one photo at random from a first page of 30, loads its full-screen image as a bitmap at
 * screen width, then sets it on a background task as both home and lock wallpaper. On success it
 * records the photo in WallpaperFavorites, posts a WallpaperChangeEvent and shows a confirmation
 * toast; an empty list, a failed image load, a request error or an IOException shows the failure
 * toast instead.
 */
package unnamed;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.torsavia.videotomp3.application.AppContextWrapper;
import com.torsavia.videotomp3.network.bean.PhotoBean;
import com.torsavia.videotomp3.wallpaper.bean.RequestListCallback;
import com.torsavia.videotomp3.wallpaper.bean.WallpaperChangeEvent;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Shuffle: takes a random photo from the first page of photos, loads it at screen size and sets
 * it as the home and lock screen wallpaper.
 */
public class WallpaperShuffler implements RequestListCallback<ArrayList<PhotoBean>> {

    /**
     * The application context lets the work outlive any screen that started it.
     */
    private final Context context = AppContextWrapper.getAppContext();

    public void start() {
        PhotoListLoader loader = new PhotoListLoader();
        loader.setCallback(this);
        loader.loadPhotos(1, 30);
    }

    @Override
    public void onResponse(ArrayList<PhotoBean> photos, String requestId) {
        // Random.nextInt throws for a bound of zero, so an empty page ends here with the failure
        // toast.
        if (photos.isEmpty()) {
            ToastUtils.show(R.string.wall_shuffle_failed);
            return;
        }
        // Example: 30 photos give an index from 0 to 29.
        PhotoBean photo = photos.get(new Random().nextInt(photos.size()));
        String url = BeanConverter.buildSizedUrl(photo.getFullScreenUrl(), ScreenUtils.getScreenWidth(context));
        Glide.with(context).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                apply(photo, bitmap);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                ToastUtils.show(R.string.wall_shuffle_failed);
            }

            // Nothing to release here, since the bitmap is handed straight to apply.
            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    @Override
    public void onError(Exception exception, String requestId) {
        ToastUtils.show(R.string.wall_shuffle_failed);
    }

    private void apply(PhotoBean photo, Bitmap bitmap) {
        AsyncTasks.execute(() -> {
            try {
                // Setting the wallpaper runs off the main thread; a null crop hint uses the whole
                // bitmap, true allows backup, and the two flags set home and lock screen together.
                WallpaperManager.getInstance(context).setBitmap(bitmap, null, true,
                        WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK);
                // This string marks success and null marks an IOException; the result handler
                // below accepts only an exact "2".
                return "2";
            } catch (IOException e) {
                return null;
            }
        }, result -> {
            if (!"2".equals(result)) {
                ToastUtils.show(R.string.wall_shuffle_failed);
                return;
            }
            WallpaperFavorites.getInstance().addPhotoOperate(photo, "2");
            EventBus.getDefault().post(new WallpaperChangeEvent("2"));
            ToastUtils.show(context.getString(R.string.l4, context.getString(R.string.mq)));
        });
    }
}
