/*
 * Shows catalogue categories from RingtoneRepository in a vertical RecyclerView and rebuilds its
 * list copy whenever the repository posts DataLoadedEvent on the event bus. In tab mode it shows
 * only the categories for "cttpNonNotif", followed by a final row that opens CategoryListActivity.
 * In all mode it shows getCategories() with no extra row. The bus registration spans onCreate to
 * onDestroy, so events that arrive while the view is gone still refresh the copy.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torsavia.videotomp3.ringtone.bean.CategoryInfo;
import com.torsavia.videotomp3.ringtone.category.CategoryListActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

/**
 * The Ringtones tab: the music categories of the catalogue with cover, name and track count, and
 * after them the way to all categories. The list fills once RingtoneRepository has loaded.
 * Made with newInstance(true) it lists every category, with no such last row (CategoryListActivity).
 */
public class RingtonesFragment extends BaseFragment {
    private static final String ARG_ALL = "all";
    /**
     * The fragment's own copy of the repository list; the adapter reads only this, and it changes
     * only through loadCategories followed by notifyDataSetChanged.
     */
    private final List<CategoryInfo> categories = new ArrayList<>();
    private CategoryAdapter adapter;
    private boolean all;

    public static RingtonesFragment newInstance(boolean all) {
        RingtonesFragment fragment = new RingtonesFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_ALL, all);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // A missing arguments bundle, as with a fragment created without newInstance, means tab
        // mode.
        all = getArguments() != null && getArguments().getBoolean(ARG_ALL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_ringtones, container, false);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new CategoryAdapter();
        list.setAdapter(adapter);
        // Fills the list at once, in case the repository finished loading before the fragment
        // subscribed.
        loadCategories();
        return list;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataLoaded(RingtoneRepository.DataLoadedEvent event) {
        loadCategories();
    }

    private void loadCategories() {
        categories.clear();
        categories.addAll(all ? RingtoneRepository.getInstance().getCategories()
                : RingtoneRepository.getInstance().getCategoriesFor("cttpNonNotif"));
        // adapter is null before the first onCreateView; the copy is still updated and is shown
        // once the adapter exists.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Category rows (layout d0), then one row for all categories. */
    private class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row uses layout d0, and views a23 and n0 are hidden on every row.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.d0, parent, false);
            view.findViewById(R.id.a23).setVisibility(View.GONE);
            view.findViewById(R.id.n0).setVisibility(View.GONE);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TextView name = holder.itemView.findViewById(R.id.a0c);
            TextView count = holder.itemView.findViewById(R.id.a1u);
            ImageView cover = holder.itemView.findViewById(R.id.ke);
            // position == size is one past the last category, reachable only in tab mode, where
            // getItemCount adds one; with 5 categories, position 5 (the sixth row) is the
            // all-categories row.
            if (position == categories.size()) {
                name.setText(R.string.all_categories);
                count.setText("");
                cover.setImageResource(R.drawable.h7);
                holder.itemView.setOnClickListener(v -> CategoryListActivity.start(v.getContext()));
                return;
            }
            CategoryInfo category = categories.get(position);
            name.setText(category.displayName);
            // The count goes in as a string argument to the format resource lr.
            count.setText(getString(R.string.lr, String.valueOf(category.count)));
            // Icons load from the server path plus serverIconName, with h7 shown while loading.
            Glide.with(RingtonesFragment.this)
                    .load(UrlHelper.buildUrl("/website/RingtoneMaker/" + category.serverIconName))
                    .placeholder(R.drawable.h7)
                    .into(cover);
            // The listener is set again on every bind, replacing the one from the row's earlier
            // use.
            holder.itemView.setOnClickListener(v -> CategoryNavigator.open(v.getContext(), category));
        }

        @Override
        public int getItemCount() {
            // e.g. 5 categories give 6 rows in tab mode and 5 in all mode.
            return categories.size() + (all ? 0 : 1);
        }
    }
}
