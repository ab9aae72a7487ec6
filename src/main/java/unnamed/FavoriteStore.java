/*
 * Keeps an ordered, duplicate-free set of favourite track names in memory and mirrors it to
 * preferences as newline-joined text. load() replaces the set with what is stored, so it must run
 * before the first read. Every method locks the same instance, so a reader on another thread never
 * sees a half-made change.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * The names of the favorite tracks, in the order they were added, kept in the preference
 * "favoriteRingtones" one name a line. setFavorite and clear write at once; remove changes only
 * memory until save().
 */
public class FavoriteStore {
    private static final String KEY = "favoriteRingtones";
    /**
     * A LinkedHashSet drops duplicates and keeps insertion order, so the joined text reads back in
     * the same order it was saved.
     */
    private final LinkedHashSet<String> names = new LinkedHashSet<>();

    public synchronized void load() {
        names.clear();
        String stored = Preferences.getString(KEY, "");
        // A missing or empty preference leaves the set empty; splitting "" would otherwise add one
        // empty name.
        if (!TextUtils.isEmpty(stored)) {
            names.addAll(Arrays.asList(stored.split("\n")));
        }
    }

    public synchronized void save() {
        Preferences.putString(KEY, TextUtils.join("\n", names));
    }

    public synchronized void clear() {
        names.clear();
        save();
    }

    public synchronized int size() {
        return names.size();
    }

    /** Iterates over a copy, oldest first. */
    public synchronized Iterator<String> iterator() {
        return new ArrayList<>(names).iterator();
    }

    public synchronized boolean isFavorite(String name) {
        return names.contains(name);
    }

    public synchronized void setFavorite(String name, boolean favorite) {
        if (favorite) {
            // Re-adding moves the name to the end, so it counts as the newest.
            names.remove(name);
            names.add(name);
        } else {
            names.remove(name);
        }
        save();
    }

    public synchronized void remove(String name) {
        names.remove(name);
    }
}
