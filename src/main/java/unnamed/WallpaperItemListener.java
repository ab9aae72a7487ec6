/*
 * Receives tile taps and like toggles from WallpaperGridAdapter; the like callback carries the
 * bean's state after the toggle.
 */
package unnamed;

import com.torsavia.videotomp3.network.bean.PhotoBean;

/**
 * Taps on a wallpaper grid. onItemClick gets the item's index in the list, or -101 for the
 * local-files tile.
 */
public interface WallpaperItemListener {

    void onItemClick(int position);

    void onPhotoLikeChanged(PhotoBean photo, boolean isLiked);
}
