package unnamed;

/**
 * Stand-in for a start-up warm-up hook of an outside SDK: the code shows no work for it, so it
 * does nothing.
 */
public final class Preloader {
    private Preloader() {
    }

    public static void start() {
    }
}
