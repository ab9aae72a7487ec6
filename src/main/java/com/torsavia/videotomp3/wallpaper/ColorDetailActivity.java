/*
 * Shows one color from CoverResources as a large preview with a titled toolbar, a horizontally
 * scrolling row of swatches for the other colors, and a WallpaperListFragment filtered by that
 * color's name. The starting index comes from the Intent extras written by start(). onCreate runs
 * initViews before populateSwatches, so selectedIndex is already set when the row is built without
 * it. Tapping a swatch swaps it with the current color: the preview, title and fragment's color
 * change, and the previous color's swatch goes back into the row in index order, so the row keeps
 * omitting only the selected color.
 */
package com.torsavia.videotomp3.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.torsavia.videotomp3.application.AppActivity;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import unnamed.CoverResources;
import unnamed.ScreenUtils;
import unnamed.WallpaperListFragment;

public class ColorDetailActivity extends AppActivity implements View.OnClickListener {

    private Context context;
    private Toolbar toolbar;
    private ImageView previewImage;
    private HorizontalScrollView swatchScroll;

    /**
     * Pixel sizes computed in populateSwatches and reused by onClick when it recreates a swatch;
     * they stay zero until populateSwatches runs.
     */
    private int swatchMargin, swatchSize, spaceWidth;

    /**
     * Index into CoverResources.COLOR_ICONS of the color shown in the preview; this color never
     * has a swatch in the row.
     */
    private int selectedIndex;

    private WallpaperListFragment wallpaperFragment;

    /**
     * The tag stores the color index so onClick can tell which swatch was tapped; the start margin
     * is skipped for color index 0, not for the first position in the row.
     */
    private AppCompatImageView createSwatch(int index, int size, int margin) {
        int color = CoverResources.COLOR_ICONS[index];
        AppCompatImageView iv = new AppCompatImageView(context);

        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(size, size);
        if (index > 0) {
            params.setMarginStart(margin);
        }
        iv.setLayoutParams(params);
        iv.setTag(Integer.valueOf(index));
        iv.setImageResource(color);
        iv.setOnClickListener(this);
        return iv;
    }

    private View createSpacer() {
        View space = new Space(context);
        space.setLayoutParams(new LinearLayout.LayoutParams(spaceWidth, spaceWidth));
        space.setBackgroundColor(context.getResources().getColor(R.color.r7));
        return space;
    }

    /**
     * initViews reads both extras back under these same keys.
     */
    public static void start(Context context, int colorIndex, String from) {
        Intent intent = new Intent(context, ColorDetailActivity.class);
        intent.putExtra("o95PJxfn0", colorIndex);
        intent.putExtra("3Uh6aVP1", from);
        context.startActivity(intent);
    }

    /**
     * Builds a row of the form spacer, swatches in index order without the selected one, spacer;
     * for example four colors with 1 selected give spacer, 0, 2, 3, spacer.
     */
    private void populateSwatches() {
        swatchMargin = ScreenUtils.dpToPx(context, 8.0F);
        spaceWidth = ScreenUtils.dpToPx(context, 8.0F);
        swatchSize = ScreenUtils.dpToPx(context, 34.0F);

        // A HorizontalScrollView takes one direct child, so any earlier row must go before a new
        // one is added.
        swatchScroll.removeAllViews();

        LinearLayout colorRow = new LinearLayout(context);
        colorRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        colorRow.setOrientation(LinearLayout.HORIZONTAL);

        for (int i = 0; i < CoverResources.COLOR_ICONS.length; i++) {
            if (i == selectedIndex)
                continue;

            AppCompatImageView iv = createSwatch(i, swatchSize, swatchMargin);
            colorRow.addView(iv);
        }
        colorRow.addView(createSpacer());
        // Inserting at position 0 after the swatches makes this spacer lead the row, which the
        // insertion positions in onClick rely on.
        colorRow.addView(createSpacer(), 0);
        swatchScroll.addView(colorRow);
    }

    private void initViews() {
        toolbar = findViewById(R.id.y_);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        previewImage = findViewById(R.id.lt);
        swatchScroll = findViewById(R.id.wh);

        // This key and the from key must match those written in start(). The value is an index
        // into CoverResources, defaulting to 0.
        selectedIndex = getIntent().getIntExtra("o95PJxfn0", 0);
        updateTitle(selectedIndex);
        // Title and preview are set before the fragment is created, and the returned color name is
        // what the fragment filters by.
        String color = applyColor(selectedIndex);

        wallpaperFragment = WallpaperListFragment.newColorInstance(6,
                "", color, getIntent().getStringExtra("3Uh6aVP1"));
        FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction();
        // The fragment goes into container R.id.f5 tagged with its class name; commit() schedules
        // the transaction rather than running it at once.
        transaction.add(R.id.f5,
                wallpaperFragment,
                wallpaperFragment.getClass().getName());
        transaction.commit();
    }

    /**
     * The name falls back to colorNames[0] when index is past the end of that array, while the
     * preview image uses the index directly; a name of exactly "white" gets a black color filter,
     * and any other name clears a filter left from a previous color.
     */
    private String applyColor(int index) {
        String[] colors = CoverResources.colorNames;
        String colorName = colors[0];
        if (index < colors.length) {
            colorName = colors[index];
        }
        previewImage.setBackgroundResource(CoverResources.COLOR_ICONS[index]);
        if ("white".equals(colorName)) {
            previewImage.setColorFilter(Color.BLACK);
        } else {
            previewImage.setColorFilter(null);
        }
        return colorName;
    }

    /**
     * Falls back to the first title when index is past the end of colorTitles.
     */
    private void updateTitle(int index) {
        int[] titles = CoverResources.colorTitles;
        String title = getString(titles[0]);
        if (index < titles.length) {
            title = getString(titles[index]);
        }
        toolbar.setTitle(title);
    }

    @Override
    public void onClick(View v) {
        Integer index = (Integer) v.getTag();
        // Returns early for a view without an index tag or before initViews has created the
        // fragment.
        if (index == null || wallpaperFragment == null) {
            return;
        }
        String colorName = applyColor(index);
        wallpaperFragment.setColorName(colorName);

        // Example with five colors and 2 selected: the row is spacer, 0, 1, 3, 4, spacer; tapping
        // 3 removes it and, since 2 is not greater than 3, the new swatch for 2 goes to position
        // 3, giving spacer, 0, 1, 2, 4, spacer; tapping 0 instead inserts at 2, giving spacer, 1,
        // 2, 3, 4, spacer.
        LinearLayout colorRow = (LinearLayout) swatchScroll.getChildAt(0);
        colorRow.removeView(v);
        v = createSwatch(selectedIndex, swatchSize, spaceWidth);
        // the leading spacer shifts every swatch after the clicked one by one position
        colorRow.addView(v, selectedIndex > index ? selectedIndex : selectedIndex + 1);
        // Updated only after the reinsertion, which needs the previous index.
        selectedIndex = index;
        updateTitle(selectedIndex);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_);
        // Must be set before initViews and populateSwatches, which build views with this context.
        this.context = this;

        initViews();
        populateSwatches();
    }
}
