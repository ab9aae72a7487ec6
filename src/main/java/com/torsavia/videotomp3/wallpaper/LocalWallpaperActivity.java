/*
 * Opens the system document picker at once and again from the pick button, then sorts the chosen
 * document by the MIME type the content resolver reports. A video goes to useVideo, and anything
 * else is decoded as an image. Both the wallpaper write and the video copy run through AsyncTasks,
 * with a background step followed by a result step. The bitmap field carries the decoded image
 * from showImage to setImageWallpaper.
 */
package com.torsavia.videotomp3.wallpaper;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.torsavia.videotomp3.application.AppActivity;
import com.torsavia.videotomp3.network.bean.VideoBean;
import com.torsavia.videotomp3.wallpaper.video.LiveWallpaperDetailActivity;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import unnamed.AsyncTasks;
import unnamed.FileNames;
import unnamed.ToastUtils;

/**
 * Sets a wallpaper from the device: the system picker offers images and videos. An image is shown
 * and set as the home and lock screen wallpaper; a video is copied into filesDir/liveWallpaper,
 * where LiveWallpaperDetailActivity keeps its videos, and opened there to be set.
 */
public class LocalWallpaperActivity extends AppActivity {

    private static final int REQUEST_PICK = 11;

    private ImageView preview;
    private View setButton;
    private Bitmap bitmap;

    /**
     * The type extra is only carried through to LiveWallpaperDetailActivity.start when a video is
     * chosen.
     */
    public static void launch(Context context, String type) {
        Intent intent = new Intent(context, LocalWallpaperActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wall_local);
        Toolbar toolbar = findViewById(R.id.y_);
        toolbar.setNavigationOnClickListener(v -> finish());
        preview = findViewById(R.id.wall_local_preview);
        setButton = findViewById(R.id.a1j);
        setButton.setOnClickListener(v -> setImageWallpaper());
        findViewById(R.id.wall_local_pick).setOnClickListener(v -> pick());
        // Opens the picker only on first creation, so rotating the screen does not reopen it; a
        // recreated page starts with no bitmap.
        if (savedInstanceState == null) {
            pick();
        }
    }

    private void pick() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        startActivityForResult(intent, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        String mimeType = getContentResolver().getType(uri);
        // A null or non-video type goes to the image path, where decoding decides; input that
        // won't decode gets the unreadable toast.
        if (mimeType != null && mimeType.startsWith("video/")) {
            useVideo(uri);
        } else {
            showImage(uri);
        }
    }

    private void showImage(Uri uri) {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            // Decodes at full size. decodeStream returns null for data that is not an image, which
            // is handled the same as a read failure.
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            bitmap = null;
        }
        if (bitmap == null) {
            ToastUtils.show(R.string.wall_local_unreadable);
            return;
        }
        preview.setImageBitmap(bitmap);
        setButton.setVisibility(View.VISIBLE);
    }

    private void setImageWallpaper() {
        // Kept in a local so the background step writes this bitmap even if a new pick replaces
        // the field in the meantime.
        Bitmap image = bitmap;
        if (image == null) {
            return;
        }
        // Disabled while the write runs so no second set can start; the result step enables it
        // again.
        setButton.setEnabled(false);
        AsyncTasks.execute(() -> {
            // Sets the bitmap with no crop hint and allowBackup true, on both the home
            // (FLAG_SYSTEM) and lock (FLAG_LOCK) screens. The result step treats any result other
            // than the marker returned here as a failure.
            WallpaperManager.getInstance(getApplicationContext()).setBitmap(image, null, true,
                    WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK);
            return "2";
        }, result -> {
            setButton.setEnabled(true);
            if ("2".equals(result)) {
                ToastUtils.show(getString(R.string.l4, getString(R.string.mq)));
                finish();
            } else {
                ToastUtils.show(R.string.wall_shuffle_failed);
            }
        });
    }

    /**
     * The copy's name is the video's name, under which LiveWallpaperDetailActivity finds it ready.
     */
    private void useVideo(Uri uri) {
        File videoDir = new File(getFilesDir(), "liveWallpaper");
        // The name comes from the URI string, so picking the same document again overwrites the
        // same copy. Characters other than letters, digits, dot, underscore and hyphen become
        // underscores (a space or slash turns into _), and .mp4 is added whatever the source
        // format.
        String name = "local-" + FileNames.toLocalName(uri.toString()).replaceAll("[^A-Za-z0-9._-]", "_") + ".mp4";
        AsyncTasks.execute(() -> {
            // The result of mkdirs is not checked; a missing directory shows up as a
            // FileOutputStream failure instead.
            videoDir.mkdirs();
            try (InputStream in = getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(new File(videoDir, name))) {
                byte[] buffer = new byte[8192];
                int n;
                // Copies in 8 KB chunks until read returns -1, and try-with-resources closes both
                // streams.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            return name;
        }, result -> {
            // A null result, or a page that is already finishing, ends with the unreadable toast
            // instead of opening the detail page.
            if (result == null || isFinishing()) {
                ToastUtils.show(R.string.wall_local_unreadable);
                return;
            }
            VideoBean video = new VideoBean();
            video.setId("local_" + result);
            // The bean's URL is only the bare file name, not a path.
            video.setVideoUrl(result);
            LiveWallpaperDetailActivity.start(this, video, getIntent().getStringExtra("type"), 0);
            finish();
        });
    }
}
