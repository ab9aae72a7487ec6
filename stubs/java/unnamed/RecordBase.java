package unnamed;

/**
 * Stand-in for the ad SDK's base of an ad record: it keeps the record's current request and hears
 * when a request's ad is attached to the screen showing it, resumed there and stopped. No ad ever
 * shows here, so the hooks are never called.
 */
public abstract class RecordBase {
    protected RecordTask activeTask;

    public abstract String getName();

    public void onAttach(RecordTask task) {
    }

    public void onStop(RecordTask task) {
    }

    public void onResume(RecordTask task) {
    }
}
