package unnamed;

/**
 * Stand-in for the ad SDK's loaded-ad result. No ad ever fills, so no result is ever handed out.
 */
public class AdResult {
}
