/*
 * Drives LiveWallpaperDetailActivity against the test server. A video from
 * WallpaperRepository.loadVideos is passed to LiveWallpaperDetailActivity.start on a plain host
 * activity, and the intent that start records is used to build the screen. The tests follow the
 * saved file through the chooser, the result sheet and VideoWallpaperService's engine, try a video
 * the server lacks, and recreate PexelActivity.
 */
package com.torsavia.videotomp3.wallpaper.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.AppTestCase;
import com.torsavia.videotomp3.network.bean.VideoBean;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import unnamed.Preferences;
import unnamed.WallpaperRepository;

/** Setting a live wallpaper (LiveWallpaperDetailActivity, VideoWallpaperService) and the Pexels screen. */
public class LiveWallpaperDetailActivityTest extends AppTestCase {

    /**
     * Asks the repository for page 1 and returns its first video; onFailed adds nothing, so on a
     * failed load the condition given to waitFor stays false.
     */
    private static VideoBean firstServerVideo() {
        ArrayList<VideoBean> page = new ArrayList<>();
        WallpaperRepository.getInstance().loadVideos(1, new WallpaperRepository.Callback() {
            @Override
            public void onLoaded(int loadedPage, ArrayList<VideoBean> videos) {
                page.addAll(videos);
            }

            @Override
            public void onFailed(int loadedPage) {
            }
        });
        waitFor(() -> !page.isEmpty());
        return page.get(0);
    }

    /**
     * start only asks the host to launch the screen, and Robolectric records that intent instead,
     * so it is read back with getNextStartedActivity and the detail activity is built from it with
     * its extras.
     */
    private static LiveWallpaperDetailActivity open(VideoBean video) {
        Activity pager = Robolectric.buildActivity(Activity.class).setup().get();
        LiveWallpaperDetailActivity.start(pager, video, "", 0);
        return Robolectric.buildActivity(LiveWallpaperDetailActivity.class, shadowOf(pager).getNextStartedActivity()).setup().get();
    }

    @Test
    public void setsTheVideoThroughTheSystemChooserAndTheServicePlaysIt() {
        startServer();
        LiveWallpaperDetailActivity activity = open(firstServerVideo());
        File file = new File(activity.getFilesDir(), "liveWallpaper/lw01.mp4");
        VideoView preview = activity.findViewById(R.id.live_detail_video);
        // The set click comes only after the preview's path equals the saved file, so the file is
        // in place when the button is pressed.
        waitFor(() -> file.getAbsolutePath().equals(shadowOf(preview).getVideoPath()));

        activity.findViewById(R.id.live_detail_set).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(activity, VideoWallpaperService.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // Feeds RESULT_OK back for the chooser intent, as if the system picker had confirmed,
        // which makes the activity show its dialog.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals(activity.getString(R.string.l4, activity.getString(R.string.mq)),
                ((TextView) sheet.findViewById(R.id.a23)).getText().toString());

        // the app's wallpaper service plays the chosen video muted in a loop
        List<MediaPlayer> players = new ArrayList<>();
        // The create listener must be set before the engine starts so that the player it makes is
        // captured, and it is cleared right after since it is static.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // ShadowMediaPlayer needs media info for a data source or setDataSource throws; this
        // registers a 1000 ms clip with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        WallpaperService service = Robolectric.buildService(VideoWallpaperService.class).create().get();
        // The engine is shown directly by onVisibilityChanged(true), with no surface or binding;
        // idle(100) lets work it posts run.
        service.onCreateEngine().onVisibilityChanged(true);
        idle(100);
        ShadowMediaPlayer.setCreateListener(null);
        MediaPlayer player = players.get(0);
        assertEquals(DataSource.toDataSource(file.getAbsolutePath()), shadowOf(player).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertTrue(player.isLooping());
    }

    @Test
    public void aVideoTheServerLacksCannotBeSet() {
        startServer();
        // a name the server has no file for
        VideoBean missing = new com.google.gson.Gson().fromJson("{\"id\":\"gone\",\"videoUrl\":\"gone.mp4\"}", VideoBean.class);
        LiveWallpaperDetailActivity activity = open(missing);
        // Toast cg is expected once fetching the missing file fails, and only then is set clicked.
        waitFor(() -> activity.getString(R.string.cg).equals(ShadowToast.getTextOfLatestToast()));
        activity.findViewById(R.id.live_detail_set).performClick();
        // With no file, set only repeats the loading toast: no chooser starts and the video path
        // key stays unset.
        assertEquals(activity.getString(R.string.live_wallpaper_loading), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals(null, Preferences.getString(VideoWallpaperService.KEY_VIDEO_PATH, null));
    }

    @Test
    public void pexelScreenListsTheServersPexelsVideos() {
        startServer();
        // once more after a rotation: still one list
        PexelActivity activity = Robolectric.buildActivity(PexelActivity.class).setup().recreate().get();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.i5)).getChildCount());
        RecyclerView list = activity.findViewById(R.id.pexel_list);
        // Four server items are expected; idle(100) lets the rows bind before their texts are
        // read.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        idle(100);
        List<String> shown = texts(list);
        assertTrue(shown.toString(), shown.contains("Tom Baker") && shown.contains("Mia Chen"));
        assertTrue(texts(activity.getWindow().getDecorView()).contains("Pexel\u63a5\u53e3"));
    }
}
