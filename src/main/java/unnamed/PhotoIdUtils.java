/*
 * Marks IDs of photos read from the device with the prefix "local_", and checks for that prefix.
 */
package unnamed;

/**
 * Photos read from the device (SavedPhotoLoader) get ids with the local prefix; they have no
 * download location on the server.
 */
public final class PhotoIdUtils {

    public static final String LOCAL_PREFIX = "local_";

    private PhotoIdUtils() {
    }

    public static String toLocalId(String fileName) {
        return LOCAL_PREFIX + fileName;
    }

    public static boolean isLocal(String id) {
        // For example, "local_a.jpg" gives true, while "a.jpg" and null give false.
        return id != null && id.startsWith(LOCAL_PREFIX);
    }
}
