/*
 * Builds time strings for durations and countdowns, and strips a file name from its path and
 * extension.
 */
package unnamed;

import java.io.File;
import java.util.Locale;

/**
 * Time texts: track durations as m:ss, countdowns as hours, minutes and seconds.
 */
public final class DurationFormatter {

    private DurationFormatter() {
    }

    /** Milliseconds as "m:ss", e.g. 65000 as "1:05". */
    public static String formatDuration(long millis) {
        // Negative input clamps to 0:00. Minutes are not capped, so 3,725,000 ms gives "62:05".
        // Locale.US keeps the digits ASCII.
        long seconds = Math.max(0L, millis) / 1000L;
        return String.format(Locale.US, "%d:%02d", seconds / 60L, seconds % 60L);
    }

    /** Milliseconds as {"HH", "mm", "ss"}, hours not capped at a day. */
    public static String[] toParts(long millis) {
        // For example, 90,061,000 ms is 90,061 s, which gives {"25", "01", "01"}.
        long seconds = Math.max(0L, millis) / 1000L;
        return new String[]{
                String.format(Locale.US, "%02d", seconds / 3600L),
                String.format(Locale.US, "%02d", seconds / 60L % 60L),
                String.format(Locale.US, "%02d", seconds % 60L)};
    }

    /** The last part of a path, without its extension. */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name that starts with a dot whole, so ".mp3" stays ".mp3", and
        // "a/b.c.mp3" gives "b.c".
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
