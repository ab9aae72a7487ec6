/*
 * Builds full server URLs by putting the base address in front of a path, reading it from
 * preferences on every call so a changed setting takes effect at once.
 */
package unnamed;

import com.torsavia.videotomp3.application.AppContextWrapper;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

/**
 * Server addresses: the base URL is the preference "server_base_url" when set, else the string
 * resource server_base_url.
 */
public final class UrlHelper {

    private UrlHelper() {
    }

    /**
     * @param path a path starting with "/"
     */
    public static String buildUrl(String path) {
        String base = Preferences.getString("server_base_url",
                AppContextWrapper.getAppContext().getString(R.string.server_base_url));
        return base + path;
    }
}
