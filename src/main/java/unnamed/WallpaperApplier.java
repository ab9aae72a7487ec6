/*
 * Saves a wallpaper photo or video into the device gallery, and applies the current bitmap as the
 * home, lock or both wallpapers, with bottom sheets for the choice and the progress. The bitmap
 * and the readiness flag come from the hosting WallpaperDetailActivity or
 * WallpaperGalleryActivity. When the image is not ready yet, a task posted on the main thread
 * checks again every second, and one retryCount serves both the save path and the set path. File
 * and WallpaperManager work goes through AsyncTasks.execute, whose string result ("1" for saved,
 * "2" for set) reaches onPhotoSaved, onVideoSaved or onWallpaperSet. Those callbacks notify the
 * listener, record the item in WallpaperFavorites, post a WallpaperChangeEvent and show a toast or
 * result sheet, and cancel mutes their user-facing parts.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.torsavia.videotomp3.application.AppContextWrapper;
import com.torsavia.videotomp3.network.bean.PhotoBean;
import com.torsavia.videotomp3.network.bean.VideoBean;
import com.torsavia.videotomp3.wallpaper.WallpaperGalleryActivity;
import com.torsavia.videotomp3.wallpaper.bean.WallpaperChangeEvent;
import com.torsavia.videotomp3.wallpaper.detail.WallpaperDetailActivity;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class WallpaperApplier {
    private PhotoBean photo;
    private VideoBean video;
    private ResultListener listener;
    /**
     * Set by cancel and cleared by showSetAsDialog. Result callbacks check it, yet onWallpaperSet
     * still records the photo and posts the change event when it is true.
     */
    private boolean cancelled;

    private WallpaperHost host;

    /**
     * Progress sheet created by applyWallpaper. It is dismissed by cancel, by onWallpaperSet, or
     * by retrySetWallpaper when it gives up.
     */
    private Dialog dialog = null;

    /**
     * Reset to 0 by saveWallpaper and by the scheduled branch of applyWallpaper, then incremented
     * once per polling attempt.
     */
    private int retryCount = 0;

    public WallpaperApplier(PhotoBean photo, ResultListener listener) {
        this.photo = photo;
        this.listener = listener;
        cancelled = false;
    }

    public WallpaperApplier(VideoBean video, ResultListener listener) {
        this.video = video;
        this.listener = listener;
        cancelled = false;
    }

    /**
     * Leaves photo and video null and cancelled at its default false, so callers provide the item
     * through setPhoto or setVideo before saving or setting.
     */
    public WallpaperApplier(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * Only the pending callbacks are muted; work already handed to AsyncTasks still runs to
     * completion.
     */
    public void cancel() {
        cancelled = true;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Pass directly as true only when the bitmap is already available; otherwise the first check
     * happens after a one-second delay.
     */
    public void saveWallpaper(Context context, String destFile, boolean directly) {
        retryCount = 0;
        if (directly) {
            savePhoto(context, destFile);
        } else {
            scheduleSavePhoto(context, destFile);
        }
    }

    public void saveVideo(Context context, String fileName, File file) {
        // Returns silently for a finishing activity or a missing file, so neither the listener nor
        // a toast is reached.
        if (context == null || isContextFinishing(context) || file == null) return;
        if (!file.exists()) return;
        AsyncTasks.execute(() -> {
            if (Build.VERSION.SDK_INT >= 30) {
                FileUtils.saveFileToGallery(context, file, fileName, 1);
            } else {
                File saveDir = new File(FileUtils.getVideoDir());
                if (!saveDir.exists()) {
                    // mkdir creates only the last directory level and its result is not checked.
                    saveDir.mkdir();
                }
                File dstFile = new File(saveDir, fileName);
                FileUtils.copyFile(file, dstFile);
                MediaScanner.scanFile(context, dstFile.getAbsolutePath());
            }
            // The body returns "1" whenever it finishes without throwing, so onVideoSaved treats
            // any normal completion as success.
            return "1";
        }, result -> onVideoSaved(context, result));
    }

    public void setHost(WallpaperHost host) {
        this.host = host;
    }

    public void setPhoto(PhotoBean photo) {
        this.photo = photo;
    }

    public void setVideo(VideoBean video) {
        this.video = video;
    }

    public VideoBean getVideo() {
        return video;
    }

    /**
     * Shorthand for the non-playlist sheet, with "WallpaperDetail" as the source passed on to the
     * preview screen.
     */
    public void showDefaultSheet(Context context, boolean directly, int visibleWidth) {
        showSetAsDialog(context, directly, visibleWidth, false, "WallpaperDetail");
    }

    public void showSetAsDialog(final Context context, boolean directly, int visibleWidth, boolean fromPlaylist, final String fromWhere) {
        // Clearing the flag here lets an applier that was cancelled earlier be used again.
        cancelled = false;
        showSetAsSheet(context, directly, visibleWidth, fromPlaylist, fromWhere);
    }

    private void showSetAsSheet(final Context context, boolean directly, int visibleWidth, boolean fromPlaylist, final String fromWhere) {
        BottomSheetDialog menuSheet;
        menuSheet = new MenuBottomSheet(context);
        menuSheet.setContentView(R.layout.c2);
        menuSheet.show();
        TextView titleText = menuSheet.findViewById(R.id.a23);
        String wallpapers = context.getString(R.string.mq);
        String title = context.getString(R.string.kx);
        titleText.setText(String.format("%s %s", title, wallpapers));

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuSheet.dismiss();
                // The values match the WallpaperManager flags: FLAG_SYSTEM is 1 (home) and
                // FLAG_LOCK is 2 (lock), and 3 stands for both. The default 3 covers the z0
                // button, a0_ gives 2, and any other view, meaning the a03 button, gives 1.
                int dstType = 3;
                int id = v.getId();
                if (id == R.id.z0) {
                    if (fromPlaylist) {
                        Analytics.logEvent("WallpapersPlaylist", "SetAs_Both");
                    } else {
                        Analytics.logEvent("WallpapersPreview", "SetAs_Both");
                    }
                } else if (id == R.id.a0_) {
                    dstType = 2;
                    if (fromPlaylist) {
                        Analytics.logEvent("WallpapersPlaylist", "SetAs_LockScreen");
                    } else {
                        Analytics.logEvent("WallpapersPreview", "SetAs_LockScreen");
                    }
                } else {
                    dstType = 1;
                    if (fromPlaylist) {
                        Analytics.logEvent("WallpapersPlaylist", "SetAs_HomeScreen");
                    } else {
                        Analytics.logEvent("WallpapersPreview", "SetAs_HomeScreen");
                    }
                }
                applyWallpaper(context, directly, dstType, visibleWidth);
            }
        };
        TextView setHome = menuSheet.findViewById(R.id.a03);
        setHome.setOnClickListener(listener);
        TextView setLock = menuSheet.findViewById(R.id.a0_);
        setLock.setOnClickListener(listener);
        TextView setBoth = menuSheet.findViewById(R.id.z0);
        setBoth.setOnClickListener(listener);

        // The preview entry is shown only for the playlist source, and it opens the detail screen
        // for the current photo instead of applying anything.
        if (fromPlaylist) {
            View preview = menuSheet.findViewById(R.id.a12);
            preview.setVisibility(View.VISIBLE);
            preview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuSheet.dismiss();
                    WallpaperDetailActivity.start(context, photo, fromWhere);
                    Analytics.logEvent("WallpapersPlaylist", "SetAs_Preview");
                }
            });
        }
    }

    private void applyWallpaper(Context context, boolean directly, int type, int visibleWidth) {
        // Scene 0 gives a progress sheet with no close button. It is stored before any work starts
        // so the callbacks and the retry limit can dismiss it.
        dialog = buildSetDialog(context, 0);
        if (directly) {
            setWallpaper(context, type, visibleWidth);
        } else {
            retryCount = 0;
            scheduleSetWallpaper(context, type, visibleWidth);
        }
    }

    private void setWallpaper(Context context, int type, int visibleWidth) {
        // An early return here never reaches onWallpaperSet, so the progress sheet is not
        // dismissed by this path.
        if (context == null || isContextFinishing(context))
            return;
        Bitmap bitmap = getWallpaperBitmap(context);
        if (bitmap == null || bitmap.isRecycled()) return;
        AsyncTasks.execute(() -> {
            WallpaperManager manager = WallpaperManager.getInstance(AppContextWrapper.getAppContext());
            // The crop width is screen width times 2.6 plus visibleWidth, clamped to the bitmap.
            // Example: a 1080 px screen gives 2808; adding 200 gives 3008; a 2400 px bitmap clamps
            // this to 2400, so the rect spans x 200 to 2400.
            int w = (int) (AppContextWrapper.getInstance().getScreenWidth() * 2 * 1.3F);
            w += visibleWidth;
            if (w > bitmap.getWidth()) w = bitmap.getWidth();
            // The height is the real screen height, clamped to the bitmap height, and the crop
            // always starts at top 0.
            int h = AppContextWrapper.getInstance().getRealScreenHeight();
            if (h > bitmap.getHeight()) h = bitmap.getHeight();
            Rect visibleRect = new Rect(visibleWidth, 0, w, h);
            try {
                // For both screens, API 35 and up uses one call with the combined flags. Earlier
                // versions make two calls, home first and then lock, and an IOException in the
                // first call skips the second.
                if (type == 3) {
                    if (Build.VERSION.SDK_INT >= 35) {
                        manager.setBitmap(bitmap, visibleRect, false, WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK);
                    } else {
                        manager.setBitmap(bitmap, visibleRect, false, WallpaperManager.FLAG_SYSTEM);
                        manager.setBitmap(bitmap, visibleRect, false, WallpaperManager.FLAG_LOCK);
                    }
                } else {
                    // Type 1 or 2 is passed directly as the flag, and the false argument sets
                    // allowBackup.
                    manager.setBitmap(bitmap, visibleRect, false, type);
                }
                // "2" marks success. On IOException the result is null, and onWallpaperSet then
                // ends the progress sheet and says the set failed.
                return "2";
            } catch (IOException e) {
                Log.e("WallpaperDetail", "set wall paper error= " + e.getLocalizedMessage());
            }
            return null;
        }, result -> onWallpaperSet(context, result));
    }


    /**
     * Scene 0 builds the progress sheet: the close button and icon are hidden, the sheet fades in,
     * and the title uses string lc. Any other scene builds a result sheet whose close button goes
     * through onSetAsOption. Its title uses string l4 with the b3 label for scenes 3 and 4, or the
     * mq label otherwise.
     */
    public Dialog buildSetDialog(Context context, int adsScene) {
        BottomSheetDialog dialog;
        dialog = new MenuBottomSheet(context);
        dialog.setContentView(R.layout.c1);
        dialog.show();
        TextView titleText = dialog.findViewById(R.id.a23);
        View closeBtn = dialog.findViewById(R.id.a0j);
        closeBtn.setOnClickListener(v -> onSetAsOption(adsScene, context, dialog, v));
        if (adsScene != 0) {
            // For a nonzero scene, the context must be an Activity, because the dismiss handler
            // casts it. That handler tries PromptState first and shows ReviewPrompt only when
            // PromptState.tryShow returns false.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    String from = "SetWallpaper";
                    if (adsScene == 2 || adsScene == 5) {
                        from = "SetLiveWallpaper";
                    }
                    Activity activity = (Activity) context;
                    if (!PromptState.tryShow(activity, from)) {
                        ReviewPrompt.show(activity, false, null);
                    }
                }
            });
        }

        if (adsScene == 0) {
            closeBtn.setVisibility(View.GONE);
            View iconBg = dialog.findViewById(R.id.j6);
            iconBg.setVisibility(View.GONE);
            ViewAnimator.FadeInTask task = new ViewAnimator.FadeInTask(dialog);
            task.run();
            titleText.setText(context.getString(R.string.lc, context.getString(R.string.mq)));
        } else if (adsScene == 2 || adsScene == 5) {
            titleText.setText(context.getString(R.string.l4, context.getString(R.string.mq)));
        } else if (adsScene == 3 || adsScene == 4) {
            titleText.setText(context.getString(R.string.l4, context.getString(R.string.b3)));
        } else {
            titleText.setText(context.getString(R.string.l4, context.getString(R.string.mq)));
        }
        return dialog;
    }

    /**
     * Returns true only when the hosting detail or gallery activity reports that its download
     * succeeded. Any other context yields false, so polling just continues until the retry limit.
     */
    private boolean shouldSetDirectly(Context context) {
        boolean directly = false;
        if (context == null) return false;
        if (context instanceof WallpaperDetailActivity) {
            WallpaperDetailActivity detail = (WallpaperDetailActivity) context;
            directly = detail.isDownloadSucceeded();
        } else if (context instanceof WallpaperGalleryActivity) {
            WallpaperGalleryActivity gallery = (WallpaperGalleryActivity) context;
            directly = gallery.isDownloadSucceeded();
        }
        return directly;
    }

    /**
     * Takes the file extension from the first "fm" query parameter of url and falls back to jpg.
     * Example: req "abc" with the query w=10&fm=png gives "abc-<current millis>.png". An empty req
     * becomes "photo".
     */
    public String buildFileName(String req, String url) {
        String format = "jpg";
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String query = uri.getQuery();
            String[] params = query != null ? query.split("&") : new String[0];
            for (String param : params) {
                String[] pair = param.split("=");
                String key = pair[0];
                if (key.equals("fm")) {
                    format = pair[1];
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(req)) req = "photo";
        return String.format("%s-%s.%s", req, System.currentTimeMillis(), format);
    }

    private void scheduleSavePhoto(Context context, String file) {
        AppContextWrapper.getInstance().postDelayedOnMain(() -> retrySave(context, file), 1000L);
    }

    private void retrySave(Context context, String file) {
        // The counter is incremented before the check, so the image is checked on counts 1 to 19,
        // and the call that reaches 20 stops without notifying the listener.
        retryCount++;
        if (retryCount >= 20) {
            Log.e("WallpaperDetail", "save wallpaper photo fail try too many times");
            return;
        }
        if (shouldSetDirectly(context)) {
            savePhoto(context, file);
        } else {
            scheduleSavePhoto(context, file);
        }
    }


    /**
     * From API 30, the bitmap goes through FileUtils.saveBitmapToGallery. Below that, it is
     * written as JPEG at quality 100 into the photo directory and then passed to the media
     * scanner.
     */
    private void savePhoto(Context context, String file) {
        if (context == null || isContextFinishing(context))
            return;
        Bitmap bitmap = getWallpaperBitmap(context);
        if (bitmap == null || bitmap.isRecycled()) return;
        AsyncTasks.execute(() -> {
            if (Build.VERSION.SDK_INT >= 30) {
                FileUtils.saveBitmapToGallery(context, bitmap, file);
            } else {
                File path = new File(FileUtils.getPhotoDir());
                if (!path.exists()) {
                    path.mkdir();
                }
                try {
                    File dstFile = new File(path, file);
                    FileOutputStream out = new FileOutputStream(dstFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    // The stream is closed before scanning, so the scanner sees the complete file.
                    out.close();
                    MediaScanner.scanFile(context, dstFile.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failure to open or write the file yields null, which suppresses the
                    // success callback.
                    return null;
                }
            }
            return "1";
        }, result -> onPhotoSaved(context, result));
    }

    public static Drawable placeholderDrawable(Resources resources, PhotoBean photo) {
        if (photo == null) return defaultPlaceholder();
        return createPlaceholder(resources, photo.getAvgColor(), photo.getBlurHash());
    }

    /**
     * Tries the average color first, then a 14 by 14 blur-hash bitmap (this needs resources), then
     * the default gray. A non-empty color must be in a form Color.parseColor accepts, such as
     * #RRGGBB; otherwise that call throws IllegalArgumentException.
     */
    public static Drawable createPlaceholder(Resources resources, String color, String blurHash) {
        Drawable drawable = null;
        if (!TextUtils.isEmpty(color)) {
            drawable = new ColorDrawable(Color.parseColor(color));
        }
        if (drawable == null && !TextUtils.isEmpty(blurHash) && resources != null) {
            Bitmap blurBitmap = BlurHashDecoder.decode(blurHash, 14, 14);
            drawable = new BitmapDrawable(resources, blurBitmap);
        }
        if (drawable == null) return defaultPlaceholder();
        return drawable;
    }

    /**
     * Passing null resources and a null blur hash means only the color or the default gray can
     * result.
     */
    public static Drawable colorPlaceholder(String color) {
        return createPlaceholder(null, color, null);
    }

    private static Drawable defaultPlaceholder() {
        return new ColorDrawable(Color.parseColor("#c0c0c0"));
    }

    /**
     * The detail activity supplies its wallpaper bitmap and the gallery supplies the bitmap for
     * its current mode. Any other context gets null, which stops both setWallpaper and savePhoto.
     */
    private Bitmap getWallpaperBitmap(Context context) {
        Bitmap bitmap = null;
        if (context == null) return null;
        if (context instanceof WallpaperDetailActivity) {
            WallpaperDetailActivity detail = (WallpaperDetailActivity) context;
            bitmap = detail.getWallpaperBitmap();
        } else if (context instanceof WallpaperGalleryActivity) {
            WallpaperGalleryActivity gallery = (WallpaperGalleryActivity) context;
            bitmap = gallery.getBitmapForMode();
        }
        return bitmap;
    }

    /**
     * A null context counts as finishing. A non-Activity context, such as the application context,
     * counts as not finishing, so the work proceeds.
     */
    private boolean isContextFinishing(Context context) {
        boolean finishing = true;
        if (context == null) return true;
        if (context instanceof WallpaperDetailActivity) {
            WallpaperDetailActivity detail = (WallpaperDetailActivity) context;
            finishing = detail.isFinishing();
        } else if (context instanceof WallpaperGalleryActivity) {
            WallpaperGalleryActivity gallery = (WallpaperGalleryActivity) context;
            finishing = gallery.isFinishing();
        } else if (context instanceof Activity) {
            Activity activity = (Activity) context;
            finishing = activity.isFinishing();
        } else {
            finishing = false;
        }
        return finishing;
    }

    private void onPhotoSaved(Context context, String result) {
        // Acts only on the exact result "1". The favorites record is written only when a photo is
        // set.
        if (!"1".equals(result) || cancelled) return;
        if (listener != null) listener.onSaveSucceeded();
        if (photo != null) WallpaperFavorites.getInstance().addPhotoOperate(photo, "1");
        EventBus.getDefault().post(new WallpaperChangeEvent("1"));
        ToastUtils.show(context.getString(R.string.ch));
    }

    private void onVideoSaved(Context context, String result) {
        // Same steps as onPhotoSaved, but the operation is recorded against the video.
        if (!"1".equals(result) || cancelled) return;
        if (listener != null) listener.onSaveSucceeded();
        if (video != null) WallpaperFavorites.getInstance().addVideoOperate(video, "1");
        EventBus.getDefault().post(new WallpaperChangeEvent("1"));
        ToastUtils.show(context.getString(R.string.ch));
    }

    private void scheduleSetWallpaper(final Context context, final int type, final int visibleWidth) {
        AppContextWrapper.getInstance().postDelayedOnMain(() -> retrySetWallpaper(context, type, visibleWidth), 1000L);
    }

    // Polls once a second until the image is ready, giving up after 20 tries.
    private void retrySetWallpaper(final Context context, final int type, final int visibleWidth) {
        retryCount++;
        if (retryCount >= 20) {
            // On this path, applyWallpaper has already assigned dialog, so dismissing here ends
            // the progress sheet after the last attempt.
            dialog.dismiss();
            Log.e("WallpaperDetail", "set wallpaper fail try too many times");
            return;
        }
        if (shouldSetDirectly(context)) {
            setWallpaper(context, type, visibleWidth);
        } else {
            scheduleSetWallpaper(context, type, visibleWidth);
        }
    }

    private void onWallpaperSet(final Context context, String result) {
        // On success, the favorites record and the change event happen whether or not the flow was
        // cancelled. Only the sheet changes and the listener call are skipped after a cancel.
        if ("2".equals(result)) {
            if (photo != null) WallpaperFavorites.getInstance().addPhotoOperate(photo, "2");
            EventBus.getDefault().post(new WallpaperChangeEvent("2"));

            if (!cancelled) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (listener != null) listener.onWallpaperApplied();
                // The result sheet (scene 1) is not stored in dialog, so cancel does not dismiss
                // it.
                buildSetDialog(context, 1);
            }
        } else if (!cancelled) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            ToastUtils.show(R.string.wall_shuffle_failed);
        }
    }

    /**
     * Scene 2 may show the notification prompt, and scenes 3 and 4 send a success analytics event.
     * Dismissing the sheet at the end runs the dismiss handler set in buildSetDialog for any
     * nonzero scene.
     */
    private void onSetAsOption(int scene, Context context, BottomSheetDialog dialog, View view) {
        switch (scene) {
            case 1:
                break;
            case 2: {
                showPromptIfNeeded(context);
                break;
            }
            case 3:
            case 4: {
                Analytics.sendEvent("CallScreenSetSuccess", "OK");
                break;
            }
            default:
                break;
        }
        dialog.dismiss();
    }

    private void showPromptIfNeeded(Context context) {
        boolean should = NotificationBar.shouldShow(context);
        if (should) {
            // Stores one flag as true before showing the bar, and passes a second stored flag
            // (default false) to NotificationBar.show.
            Preferences.putBoolean("iu7ytGf3", true);
            NotificationBar.show(context, Preferences.getBoolean("2Kua1w9f", false));
        }
    }

    /**
     * onSaveSucceeded follows a photo or video save. onWallpaperApplied follows a successful set,
     * after the progress sheet closes and before the result sheet appears.
     */
    public interface ResultListener {
        void onSaveSucceeded();

        void onWallpaperApplied();
    }

    /**
     * Has no methods; an instance is only stored through setHost.
     */
    public interface WallpaperHost {

    }
}
