/*
 * Sets up the fragment for the collections page with fixed arguments.
 */
package unnamed;

import android.os.Bundle;

/**
 * The collections page of the wallpaper tab: the list of all collections (type 1), headed by the
 * topics.
 */
public class CollectionTabFragment extends WallpaperListFragment {

    public static CollectionTabFragment newInstance() {
        CollectionTabFragment fragment = new CollectionTabFragment();
        Bundle args = new Bundle();
        // The keys stay exactly as written; the list fragment reads its arguments under these same
        // names.
        args.putInt("og45Ut3x", 1);
        args.putString("o9U5xt7P", "");
        fragment.setArguments(args);
        return fragment;
    }
}
