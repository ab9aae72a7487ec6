/*
 * Holds the three database side-file suffixes and a log tag, which the static initializer builds
 * once through Logger.tagWithPrefix and rejects if it is null.
 */
package unnamed;

import androidx.work.Logger;

import kotlin.jvm.internal.Intrinsics;

public abstract class DatabasePathHelper {
    private static final String TAG;

    private static final String[] SIDE_FILE_SUFFIXES =
            new String[]{"-journal", "-shm", "-wal"};

    /**
     * Returns the shared array itself, so a caller writing into it changes it for every other
     * caller.
     */
    public static final String[] getSideFileSuffixes() {
        return SIDE_FILE_SUFFIXES;
    }

    static {
        String tagWithPrefix = Logger.tagWithPrefix("WrkDbPathHelper");
        Intrinsics.checkNotNullExpressionValue(tagWithPrefix, "tagWithPrefix(\"WrkDbPathHelper\")");
        TAG = tagWithPrefix;
    }

    public static final String getTag() {
        return TAG;
    }
}
