/*
 * Lets the user search ringtone categories and tracks held in RingtoneRepository. The search box
 * is filtered locally on every edit, and matches are shown in a RecyclerView. While the box is
 * empty, a panel of tag chips is shown instead: recent searches read from Preferences under
 * "searchRingtoneHistory", and popular keywords from AppConfig. Tapping a chip writes it into the
 * box, and the TextWatcher then runs the same filter. The history panel and the result list are
 * toggled so that only one is visible, and a "no results" view is inflated the first time nothing
 * matches. Tapping a result saves the current query to history and opens CategoryDetailActivity
 * for that category or track.
 */
package com.torsavia.videotomp3.ringtone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.RequestRingtoneActivity;
import com.torsavia.videotomp3.application.AppActivity;
import com.torsavia.videotomp3.ringtone.bean.CategoryInfo;
import com.torsavia.videotomp3.ringtone.bean.MediaInfo;
import com.torsavia.videotomp3.ringtone.bean.TrackInfo;
import com.torsavia.videotomp3.ringtone.category.CategoryDetailActivity;
import com.torsavia.videotomp3.ringtone.category.CategoryListActivity;
import com.torsavia.videotomp3.utils.widget.ClearEditText;
import com.torsavia.videotomp3.wallpaper.bean.CollectionBean;
import com.torsavia.videotomp3.wallpaper.collection.CollectionDetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;
import unnamed.Analytics;
import unnamed.ScreenUtils;
import unnamed.LogUtils;
import androidx.core.content.ContextCompat;
import unnamed.UrlHelper;
import unnamed.RingtoneRepository;
import unnamed.Preferences;
import unnamed.AppConfig;
import unnamed.DurationFormatter;
import unnamed.CoverResources;

public class SearchRingtoneActivity extends AppActivity implements OnClickListener {

    /**
     * Set to this activity in onCreate before initViews runs, because createTagView and the click
     * handlers use it.
     */
    private Context context;
    /**
     * ConstraintLayout that parents the history chips; it is hidden entirely when history is empty
     * or cleared.
     */
    private ConstraintLayout historyContainer;
    private ConstraintLayout popularContainer;
    private ClearEditText searchInput;
    /**
     * Flow helpers that lay out the chips by view id; each chip must already be a child of the
     * matching container when it is added here.
     */
    private Flow historyFlow;
    private Flow popularFlow;
    /**
     * The whole chip panel, which is visible exactly when the result list is hidden.
     */
    private View historyPanel;
    private RecyclerView resultsRecycler;
    private ResultAdapter resultAdapter;
    /**
     * Stays null until the first empty search result inflates the ViewStub.
     */
    private View emptyView;

    /**
     * Hides the result list and shows the "no results" view. The stub is inflated only while
     * emptyView is null, because a ViewStub can be inflated once and is gone from the hierarchy
     * afterwards. Later calls just make the cached view visible again. Its button gets this
     * activity as its listener, which routes taps to the RequestRingtoneActivity case in onClick.
     */
    private void inflateEmptyView() {
        resultsRecycler.setVisibility(View.GONE);
        if (emptyView == null) {
            ViewStub viewStub = findViewById(R.id.w8);
            emptyView = viewStub.inflate().findViewById(R.id.h1);
            ImageView imageView = emptyView.findViewById(R.id.j6);
            TextView tvTextDesc = emptyView.findViewById(R.id.h0);
            TextView tvBtn = emptyView.findViewById(R.id.zy);
            imageView.setImageResource(R.drawable.dk);
            tvTextDesc.setText(getString(R.string.hp));
            tvBtn.setVisibility(View.VISIBLE);
            tvBtn.setOnClickListener(this);
            tvBtn.setText(getString(R.string.jz));
        }
        if (emptyView != null) {
            if (emptyView.getVisibility() != View.VISIBLE) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Keeps the history panel and the result list mutually exclusive; the empty view is left as it
     * is, so callers hide it separately through showResultsView.
     */
    private void toggleHistoryPanel(boolean show) {
        historyPanel.setVisibility(show ? View.VISIBLE : View.GONE);
        resultsRecycler.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Stores history as one comma-joined string, newest first: the new keyword moves to the front,
     * any earlier copy of it is dropped, and at most 8 entries are kept. Example: stored "a,b,c"
     * with keyword "b" becomes "b,a,c". With eight stored entries and a brand-new keyword, the
     * oldest entry is dropped. Empty keywords are ignored.
     */
    private void saveSearchHistory(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        String searchHistory = Preferences.getString("searchRingtoneHistory", "");
        if (TextUtils.isEmpty(searchHistory)) {
            Preferences.putString("searchRingtoneHistory", keyword);
        } else {
            String[] strings = searchHistory.split(",");
            StringBuilder builder = new StringBuilder();
            // count already includes the keyword at the front, so at most seven older entries are
            // appended, and the loop stops at the first entry that would exceed the cap.
            int count = 0;
            builder.append(keyword);
            count++;
            for (String history : strings) {
                if (!history.equals(keyword)) {
                    if (count < 8) {
                        builder.append(",").append(history);
                        count++;
                    } else {
                        break;
                    }
                }
            }
            LogUtils.debug("RingtoneSearch", "save search history= " + builder.toString());
            Preferences.putString("searchRingtoneHistory", builder.toString());
        }
    }

    /**
     * Hides the chip container and writes an empty string, which addHistoryTags later treats as no
     * history.
     */
    private void clearSearchHistory() {
        historyContainer.setVisibility(View.GONE);
        Preferences.putString("searchRingtoneHistory", "");
    }

    /**
     * Builds one chip. A generated id is needed because Flow positions views by id. The raw
     * keyword is also kept as the view tag, so click listeners read the full text rather than the
     * shortened label.
     */
    private TextView createTagView(String tag) {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView.setId(View.generateViewId());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(ContextCompat.getColor(this, R.color.bd));
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.cv);
        textView.setPadding(ScreenUtils.dpToPx(context, 20.0F), ScreenUtils.dpToPx(context, 6.0F),
                ScreenUtils.dpToPx(context, 20.0F), ScreenUtils.dpToPx(context, 6.0F));
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // Applied by setText below: a tag longer than 20 characters is shown as its first 20
        // characters plus "...".
        textView.setFilters(new InputFilter[]{new LengthLimitFilter(20)});
        textView.setText(tag);
        textView.setTag(tag);
        return textView;
    }

    /**
     * Falls back to the built-in list both when the configured value is empty and when it has no
     * comma, so a single configured keyword is replaced rather than shown alone.
     */
    private String[] getPopularKeywords() {
        String keywords = AppConfig.getSearchKeywords();
        if (TextUtils.isEmpty(keywords) || !keywords.contains(",")) {
            keywords = "Love,Kpop,Hindi,Bollywood,iPhone,Tone";
        }
        return keywords.split(",");
    }

    /**
     * Shows the list and hides the empty view if it has already been inflated.
     */
    private void showResultsView() {
        resultsRecycler.setVisibility(View.VISIBLE);
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Called once from onCreate after initViews. Each chip is added to the container before the
     * Flow, so the Flow can reference it.
     */
    private void addPopularTags() {
        String[] keywords = getPopularKeywords();
        for (String topic : keywords) {
            View tagView = createTagView(topic);
            tagView.setOnClickListener(v -> onPopularTagClick(v));
            popularContainer.addView(tagView);
            popularFlow.addView(tagView);
        }
    }

    /**
     * An empty stored value hides the history container. Otherwise one chip is added per
     * comma-separated entry, in stored order, newest first.
     */
    private void addHistoryTags() {
        String history = Preferences.getString("searchRingtoneHistory", "");
        LogUtils.debug("RingtoneSearch", "get search history= " + history);
        if (TextUtils.isEmpty(history)) {
            clearSearchHistory();
        } else {
            String[] strings = history.split(",");
            for (String item : strings) {
                View tagView = createTagView(item);
                tagView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.logEvent("_RingtonesSearchPage", "History");
                        String searchKey = (String) v.getTag();
                        // Setting the text runs the TextWatcher filter. search then hides the
                        // panel again and moves this entry to the front of history.
                        searchInput.setText(searchKey);
                        searchInput.setSelection(searchKey.length());
                        searchInput.clearFocus();
                        search(searchKey);
                    }
                });
                historyContainer.addView(tagView);
                historyFlow.addView(tagView);
            }
        }
    }

    /**
     * Wires up the toolbar, the search watcher, the chip panels, the embedded category fragment
     * and the result list. It must run before addHistoryTags and addPopularTags, which use the
     * containers and flows assigned here.
     */
    private void initViews() {
        Toolbar toolbar = findViewById(R.id.uk);
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchInput = findViewById(R.id.h8);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Runs on the UI thread after every edit and rebuilds the whole result list from the
            // repository's categories. Empty text hides both the empty view and the result list,
            // and brings back the history panel.
            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable)) {
                    showResultsView();
                    toggleHistoryPanel(true);
                    return;
                }
                ArrayList<MediaInfo> results = new ArrayList<>();
                // Track matches are gathered apart and appended after the category matches (a
                // language match is a category row too), so category rows always come first.
                List<MediaInfo> trackResults = new ArrayList<>();
                List<CategoryInfo> categoryInfos = RingtoneRepository.getInstance().getCategories();
                if (!categoryInfos.isEmpty()) {
                    // The query is matched as a lowercase substring of each category id or display
                    // name, giving one row per category even when both match, and of each track
                    // name.
                    String searchWord = editable.toString().toLowerCase(Locale.ENGLISH);
                    boolean languageFilter = false;
                    for (CategoryInfo categoryInfo : categoryInfos) {
                        String categoryId = categoryInfo.id.toLowerCase();
                        if (categoryId.contains(searchWord)) {
                            results.add(new MediaInfo(categoryInfo.id, categoryInfo.serverIconName, categoryInfo.displayName, categoryInfo.count, 1));
                        } else if (categoryInfo.displayName.toLowerCase().contains(searchWord)) {
                            results.add(new MediaInfo(categoryInfo.id, categoryInfo.serverIconName, categoryInfo.displayName, categoryInfo.count, 1));
                        }
                        List<TrackInfo> trackInfoList = categoryInfo.trackInfoList;
                        if (trackInfoList != null && trackInfoList.size() > 0) {
                            for (int index = 0; index < categoryInfo.trackInfoList.size(); index++) {
                                TrackInfo trackInfo = categoryInfo.trackInfoList.get(index);
                                if (trackInfo.name.toLowerCase().contains(searchWord)) {
                                    // Track rows keep the category id and the track's index inside
                                    // that category; the index later becomes the song position
                                    // passed to the detail screen.
                                    trackResults.add(new MediaInfo(categoryInfo.id, trackInfo.name, trackInfo.duration, index, 2, trackInfo.language, trackInfo.subLanguage));
                                }
                                // Only the first "Top Songs" track whose language or sub language
                                // equals the search word adds a category entry for that language
                                if (!languageFilter && "Top Songs".equals(categoryInfo.id)) {
                                    // Example: typing "hindi" when a Top Songs track has language
                                    // "Hindi" adds one Top Songs row carrying "Hindi". Later Hindi
                                    // tracks add no more rows, because languageFilter stays set
                                    // for the rest of this pass.
                                    if (searchWord.equalsIgnoreCase(trackInfo.language)) {
                                        LogUtils.debug("RingtoneSearch", "search word=" + searchWord + ", language=" + trackInfo.language);
                                        results.add(new MediaInfo(categoryInfo.id, categoryInfo.serverIconName, categoryInfo.displayName, categoryInfo.count, 1, trackInfo.language, ""));
                                        languageFilter = true;
                                    } else if (searchWord.equalsIgnoreCase(trackInfo.subLanguage)) {
                                        LogUtils.debug("RingtoneSearch", "search word=" + searchWord + ", language=" + trackInfo.language + ", sub language=" + trackInfo.subLanguage);
                                        results.add(new MediaInfo(categoryInfo.id, categoryInfo.serverIconName, categoryInfo.displayName, categoryInfo.count, 1, trackInfo.language, trackInfo.subLanguage));
                                        languageFilter = true;
                                    }
                                }
                            }
                        }
                    }
                }
                // If no categories are loaded, results stay empty and the empty view is shown.
                toggleHistoryPanel(false);
                results.addAll(trackResults);
                // The adapter keeps a reference to this new list, and a full refresh is issued
                // because the whole list is replaced.
                if (results.size() <= 0) {
                    inflateEmptyView();
                } else {
                    showResultsView();
                    resultAdapter.setItems(results);
                    resultAdapter.notifyDataSetChanged();
                }
            }
        });
        searchInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchInput.requestFocus();
                ScreenUtils.toggleSoftInput(searchInput, true);
            }
        }, 300L);
        historyPanel = findViewById(R.id.r6);
        popularContainer = findViewById(R.id.et);
        historyContainer = findViewById(R.id.ix);
        historyFlow = findViewById(R.id.i6);
        popularFlow = findViewById(R.id.j5);
        findViewById(R.id.kh).setOnClickListener(this);
        findViewById(R.id.nf).setOnClickListener(this);
        RingtoneCategoryFragment ringtoneFragment = RingtoneCategoryFragment.newInstance(3);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.i_, ringtoneFragment, ringtoneFragment.getClass().getName());
        transaction.commit();
        // Created before it is attached; until setItems is called, it reports zero items.
        resultAdapter = new ResultAdapter(this);
        resultsRecycler = findViewById(R.id.tc);
        resultsRecycler.setLayoutManager(new LinearLayoutManager(this));
        resultsRecycler.setAdapter(resultAdapter);
    }

    /**
     * Only fills the search box, which triggers the TextWatcher filter. Unlike a history chip, it
     * saves no history; that happens when a result is tapped.
     */
    private void onPopularTagClick(View v) {
        Analytics.logEvent("_RingtonesSearchPage", "Popular");
        String tag = (String) v.getTag();
        searchInput.setText(tag);
        searchInput.setSelection(tag.length());
        searchInput.clearFocus();
    }

    /**
     * Does no matching itself, because the filter already ran when the text was set. A non-empty
     * keyword hides the panel and is saved to history; an empty one shows the panel.
     */
    public void search(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            toggleHistoryPanel(true);
        } else {
            toggleHistoryPanel(false);
            saveSearchHistory(keyword);
        }
    }

    /**
     * Routes clicks from the views registered with this activity: the clear-history and
     * explore-categories views from initViews, the empty-view button from inflateEmptyView, and a
     * view tagged with a CollectionBean. Other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.f4:
                // A missing CollectionBean tag makes the click do nothing.
                CollectionBean collectionBean = (CollectionBean) v.getTag();
                if (collectionBean != null) {
                    CollectionDetailActivity.start(context, collectionBean.getId(), collectionBean.getTitle(), "Explore");
                    return;
                }
                return;
            case R.id.kh:
                Analytics.logEvent("_RingtonesSearchPage", "History_Clean");
                clearSearchHistory();
                return;
            case R.id.nf:
                Analytics.logEvent("_RingtonesSearchPage", "Explore_Categories");
                CategoryListActivity.start(context);
                return;
            case R.id.zy:
                startActivity(new Intent(this, RequestRingtoneActivity.class));
                return;
            default:
                return;
        }
    }


    /**
     * context must be set before initViews, and the chips are added afterwards because they need
     * the views that initViews finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.ap);
        initViews();
        addHistoryTags();
        addPopularTags();
    }

    /**
     * Shows category rows (type 1) and track rows (type 2) from the MediaInfo list built by the
     * TextWatcher. Every row uses this adapter as its click listener and carries its position as
     * the view tag.
     */
    private class ResultAdapter extends RecyclerView.Adapter implements OnClickListener {
        private LayoutInflater inflater;
        private List items;
        private Context context;

        public ResultAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Stores the caller's list by reference; callers call notifyDataSetChanged afterwards.
         */
        public void setItems(List items) {
            this.items = items;
        }

        /**
         * MediaInfo's type doubles as the view type: 1 picks the category layout, and any other
         * value picks the track layout.
         */
        @Override
        public int getItemViewType(int position) {
            return ((MediaInfo) items.get(position)).getType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(viewType == 1 ? R.layout.d0 : R.layout.d1, parent, false);
            return viewType == 1 ? new CategoryViewHolder(itemView) : new TrackViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MediaInfo mediaInfo = (MediaInfo) items.get(position);

            // Category rows always come before track rows, so only position 0 gets the category
            // header.
            if (holder instanceof CategoryViewHolder) {
                CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
                categoryViewHolder.getHeaderView().setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                categoryViewHolder.getDividerView().setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                categoryViewHolder.getNameView().setText(mediaInfo.getName());
                categoryViewHolder.getCountView().setText(String.format(context.getString(R.string.lr), String.valueOf(mediaInfo.getSongCount())));
                // Glide loads the cover from a URL built from the row's category cover name and
                // shows a placeholder while loading.
                com.bumptech.glide.Glide.with(SearchRingtoneActivity.this.context)
                        .load(UrlHelper.buildUrl("/website/RingtoneMaker/" + mediaInfo.getCategoryCover()))
                        .placeholder(R.drawable.h7)
                        .into(categoryViewHolder.getImageView());
            } else if (holder instanceof TrackViewHolder) {
                TrackViewHolder trackViewHolder = (TrackViewHolder) holder;
                // A track header appears on the first track row, either at the top or right after
                // the last category. Example: for [category, category, track, track], headers show
                // at positions 0 and 2.
                boolean showHeader = position == 0 || ((MediaInfo) items.get(position)).getType() != ((MediaInfo) items.get(position - 1)).getType();
                trackViewHolder.getHeaderView().setVisibility(showHeader ? View.VISIBLE : View.GONE);
                trackViewHolder.getDividerView().setVisibility(showHeader ? View.VISIBLE : View.GONE);
                trackViewHolder.getNameView().setText(mediaInfo.getName());
                // Track icons cycle through the fixed cover set by position; with four covers,
                // positions 0 and 4 share one.
                trackViewHolder.getIconView().setImageResource(CoverResources.TRACK_COVERS[position % CoverResources.TRACK_COVERS.length]);
                trackViewHolder.getDurationView().setText(DurationFormatter.formatDuration(mediaInfo.getDuration()));
            }

            // onClick reads this position tag back to find the tapped item.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(this);
        }

        /**
         * Saves the current trimmed query to history, then opens the detail screen. Category rows
         * pass -1 and an empty name; track rows pass their index in the category and their name.
         * Both pass the row's language and sub language.
         */
        @Override
        public void onClick(View v) {
            int position = ((Integer) v.getTag()).intValue();
            // Ignores a position left over from a longer list that has since been replaced.
            if (items != null && position < items.size()) {
                String keyword = searchInput.getText().toString().trim();
                SearchRingtoneActivity.this.saveSearchHistory(keyword);
                MediaInfo mediaInfo = (MediaInfo) items.get(position);
                if (mediaInfo.getType() == 1) {
                    CategoryDetailActivity.start(SearchRingtoneActivity.this.context, mediaInfo.getCategoryId(), -1, "", mediaInfo.getLanguage(), mediaInfo.getSubLanguage());
                } else {
                    CategoryDetailActivity.start(SearchRingtoneActivity.this.context, mediaInfo.getCategoryId(), mediaInfo.getSongPosition(), mediaInfo.getName(), mediaInfo.getLanguage(), mediaInfo.getSubLanguage());
                }
                Analytics.logEventValue("Ringtones_Search", keyword);
            }
        }
    }

    // Cuts text longer than maxLength and appends "..."
    private static class LengthLimitFilter implements InputFilter {
        /**
         * Number of characters kept before "..." is appended.
         */
        private final int maxLength;

        public LengthLimitFilter(int maxLength) {
            this.maxLength = maxLength;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int destStart, int destEnd) {
            // Room left once the replaced range is removed from dest. Example: when setText fills
            // an empty view with a 25-character tag and maxLength is 20, remaining is 20.
            int remaining = maxLength - (dest.length() - (destEnd - destStart));
            // No room is left, so the inserted text is dropped entirely.
            if (remaining <= 0) {
                return "";
            }
            // Returning null tells the framework to accept the source unchanged.
            if (remaining >= end - start) {
                return null;
            }
            // Example continued: with start 0, truncateLength is 20, so characters 0 to 19 are
            // kept and "..." is appended, giving 23 characters.
            int truncateLength = remaining + start;
            // If the cut would split a surrogate pair, one character fewer is kept; if that leaves
            // nothing, nothing is inserted.
            if (Character.isHighSurrogate(source.charAt(truncateLength - 1)) && --truncateLength == start) {
                return "";
            }
            return String.format("%s...", source.subSequence(start, truncateLength));
        }
    }

    /**
     * Holds the views of a category result row, looked up once when the row is created.
     */
    private static class CategoryViewHolder extends RecyclerView.ViewHolder {
        private final TextView headerView;
        private final TextView nameView;
        private final View dividerView;
        private final ImageView imageView;
        private final TextView countView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            headerView = itemView.findViewById(R.id.a23);
            nameView = itemView.findViewById(R.id.a0c);
            dividerView = itemView.findViewById(R.id.n0);
            imageView = itemView.findViewById(R.id.ke);
            countView = itemView.findViewById(R.id.a1u);
        }

        public TextView getHeaderView() {
            return headerView;
        }

        public TextView getNameView() {
            return nameView;
        }

        public View getDividerView() {
            return dividerView;
        }

        public ImageView getImageView() {
            return imageView;
        }

        public TextView getCountView() {
            return countView;
        }
    }

    /**
     * Holds the views of a track result row; header, name and divider use the same ids as in the
     * category layout.
     */
    private static class TrackViewHolder extends RecyclerView.ViewHolder {
        private final TextView headerView;
        private final TextView nameView;
        private final View dividerView;
        private final ImageView iconView;
        private final TextView durationView;

        public TrackViewHolder(View itemView) {
            super(itemView);
            headerView = itemView.findViewById(R.id.a23);
            nameView = itemView.findViewById(R.id.a0c);
            dividerView = itemView.findViewById(R.id.n0);
            iconView = itemView.findViewById(R.id.m6);
            durationView = itemView.findViewById(R.id.zu);
        }

        public TextView getHeaderView() {
            return headerView;
        }

        public TextView getNameView() {
            return nameView;
        }

        public View getDividerView() {
            return dividerView;
        }

        public ImageView getIconView() {
            return iconView;
        }

        public TextView getDurationView() {
            return durationView;
        }
    }

}
