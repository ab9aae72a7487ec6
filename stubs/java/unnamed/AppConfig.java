/*
 * Returns a fixed keyword string on every call.
 */
package unnamed;

/**
 * Stand-in for the remote app settings. No remote config is fetched here, so the values are the
 * defaults the code names.
 */
public class AppConfig {
    /** The popular search keywords, comma-separated. */
    public static String getSearchKeywords() {
        return "Love,Kpop,Hindi,Bollywood,iPhone,Tone";
    }
}
