package unnamed;

import android.os.BaseBundle;
import android.text.TextUtils;

import com.torsavia.videotomp3.application.AppContextWrapper;

public abstract class UnsplashConfig {
	/* Returns the key saved in preferences, else the one from the app bundle. */
	public static String getAccessKey() {
		String accessKey = Preferences.getPreferences().getString("UnsplashAccessKey", "");
		if (!TextUtils.isEmpty(accessKey)) {
			return accessKey;
		}
		// Falls back to the app bundle. Returns "" when there is no bundle and null when the
		// bundle lacks the key.
		final BaseBundle bundle = ScreenUtils.getAppBundle(AppContextWrapper.getAppContext());
		if (bundle == null) return "";
		return bundle.getString("UnsplashAccessKey");
	}
}
