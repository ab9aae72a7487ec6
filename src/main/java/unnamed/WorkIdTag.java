/*
 * Stores an int work id with a String tag, both fixed at construction.
 */
package unnamed;

public final class WorkIdTag {
    private final int workId;
    private final String tag;

    public WorkIdTag(int workId, String tag) {
        this.workId = workId;
        this.tag = tag;
    }
}
