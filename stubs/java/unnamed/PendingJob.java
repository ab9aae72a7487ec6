package unnamed;

/**
 * Stand-in for the ad SDK's handle on work waiting for an ad record: the record calls cancel()
 * when its ad stops showing.
 */
public interface PendingJob {
    void cancel();
}
