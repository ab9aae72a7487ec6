/*
 * The intent carries the photo, and onCreate shows a placeholder built from it at once. Glide then
 * loads a wide bitmap that replaces the placeholder and marks the download as done. Tapping the
 * button measures how far the picture has been slid, converts that to bitmap pixels and hands it,
 * with the loaded flag, to a WallpaperApplier. That applier is created on the first tap, reused
 * afterwards and cancelled in onDestroy.
 */
package com.torsavia.videotomp3.wallpaper.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.torsavia.videotomp3.application.AppActivity;
import com.torsavia.videotomp3.network.bean.PhotoBean;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import unnamed.Analytics;
import unnamed.BeanConverter;
import unnamed.ScreenUtils;
import unnamed.WallpaperApplier;

/**
 * Full-height preview of a photo that can be slid sideways to choose the part shown on the home
 * screen, then set as wallpaper from the "set as" sheet. WallpaperApplier reads the loaded bitmap
 * and whether it has loaded.
 */
public class WallpaperDetailActivity extends AppActivity {

    private PhotoBean photo;
    private Bitmap wallpaperBitmap;
    /**
     * Set only by the load callback; it stays false if the load never finishes, and the sheet is
     * told so.
     */
    private boolean downloadSucceeded;
    private HorizontalScrollView scrollView;
    private ImageView imageView;
    /**
     * Created on the first tap and reused for later taps; null until then, which onDestroy checks.
     */
    private WallpaperApplier wallpaperSetter;

    public static void start(Context context, PhotoBean photo, String from) {
        start(context, photo, 0, from);
    }

    /**
     * type 1002 comes from the pager's Adjust button; other values are a preview.
     */
    public static void start(Context context, PhotoBean photo, int type, String from) {
        Intent intent = new Intent(context, WallpaperDetailActivity.class);
        intent.putExtra("photo", photo);
        intent.putExtra("type", type);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photo = getIntent().getParcelableExtra("photo");
        // A missing photo finishes the screen before the layout is set, so no view field is ever
        // assigned on that path.
        if (photo == null) {
            finish();
            return;
        }
        setContentView(R.layout.wall_detail);
        Toolbar toolbar = findViewById(R.id.y_);
        toolbar.setNavigationOnClickListener(v -> finish());
        scrollView = findViewById(R.id.wall_detail_scroll);
        imageView = findViewById(R.id.wall_detail_image);
        imageView.setImageDrawable(WallpaperApplier.placeholderDrawable(getResources(), photo));
        findViewById(R.id.a1j).setOnClickListener(v -> showSetSheet());
        Analytics.logEvent("WallpapersPreview", getIntent().getIntExtra("type", 0) == 1002 ? "Adjust" : "Preview");
        loadBitmap();
    }

    private void loadBitmap() {
        // Twice the screen width leaves room to slide the picture sideways.
        String url = BeanConverter.buildSizedUrl(photo.getFullScreenUrl(), ScreenUtils.getScreenWidth(this) * 2);
        // With a 1080-pixel screen the URL asks for 2160 pixels. The returned bitmap is kept for
        // the applier and also shown in place of the placeholder.
        Glide.with(this).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                wallpaperBitmap = resource;
                downloadSucceeded = true;
                imageView.setImageBitmap(resource);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    /**
     * The slid-away width, in bitmap pixels, is the left edge of the part set as wallpaper.
     */
    private void showSetSheet() {
        int visibleWidth = 0;
        // Before the bitmap arrives, or before layout, the offset stays 0, which is the left edge.
        if (wallpaperBitmap != null && imageView.getHeight() > 0) {
            // The image is fitted to the view's height, so this ratio maps screen pixels to bitmap
            // pixels. The float cast keeps the ratio from being rounded to a whole number.
            float scale = (float) imageView.getHeight() / wallpaperBitmap.getHeight();
            // Example: a view 2000 high and a bitmap 1000 high give scale 2, and a 300-pixel
            // scroll becomes an offset of 150 in the bitmap.
            visibleWidth = (int) (scrollView.getScrollX() / scale);
        }
        if (wallpaperSetter == null) {
            wallpaperSetter = new WallpaperApplier(photo, null);
        }
        wallpaperSetter.showDefaultSheet(this, downloadSucceeded, visibleWidth);
    }

    public boolean isDownloadSucceeded() {
        return downloadSucceeded;
    }

    public Bitmap getWallpaperBitmap() {
        return wallpaperBitmap;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (wallpaperSetter != null) {
            wallpaperSetter.cancel();
        }
    }
}
