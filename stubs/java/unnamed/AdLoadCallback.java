package unnamed;

/**
 * Stand-in for the ad SDK's banner load callback type. Callers pass it but no member of it is
 * called.
 */
public interface AdLoadCallback {
}
