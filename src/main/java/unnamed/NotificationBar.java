/*
 * Posts, refreshes and removes one ongoing notification with buttons into MainActivity's tabs. All
 * methods share notification ID 1361, which is used for posting, cancelling and checking whether
 * it is active. update() combines the on/off preference and the icon preference with isAllowed()
 * and isShowing(). show() posts unconditionally once isAllowed() passes. openNotificationSettings
 * falls back to the app's settings page when the system page cannot be opened.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.torsavia.videotomp3.MainActivity;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

/**
 * The notification bar: the app's ongoing notification with quick entries to the ringtone and
 * wallpaper tabs. The switches in the drawer, in Settings and on the My tab turn it on and off
 * (stored under "iu7ytGf3"); "2Kua1w9f" picks its alternate icon.
 */
public final class NotificationBar {
    /**
     * The channel ID under which the notification is posted from API 26 onward.
     */
    private static final String CHANNEL_ID = "notification_bar";
    /**
     * Using the same ID for every post makes show() replace the notification instead of adding a
     * second one.
     */
    private static final int NOTIFICATION_ID = 1361;
    private static final String KEY_ENABLED = "iu7ytGf3";
    private static final String KEY_ALT_ICON = "2Kua1w9f";

    private NotificationBar() {
    }

    public static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** Whether the app may post its notification: notifications on, and from API 33 the permission. */
    public static boolean isAllowed(Context context) {
        // Below API 33 there is no runtime notification permission, so only the app's notification
        // switch decides.
        if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(context,
                Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return areNotificationsEnabled(context);
    }

    /** Whether the bar could be shown now and isn't showing yet. */
    public static boolean shouldShow(Context context) {
        return isAllowed(context) && !isShowing(context);
    }

    /** Posts (or replaces) the ongoing notification. */
    public static void show(Context context, boolean useAltIcon) {
        if (!isAllowed(context)) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from API 26. Creating the channel again with the same ID on each show
        // does not add a second channel.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_bar_channel), NotificationManager.IMPORTANCE_LOW));
        }
        // The content tap and the first action both open tab 0, and the second action opens tab 1.
        // The icon is kj when useAltIcon is set and kk otherwise.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(useAltIcon ? R.drawable.kj : R.drawable.kk)
                .setContentTitle(context.getString(R.string.af))
                .setContentText(context.getString(R.string.notification_bar_text))
                .setOngoing(true)
                .setShowWhen(false)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setContentIntent(openTab(context, 0))
                .addAction(0, context.getString(R.string.notification_bar_ringtones), openTab(context, 0))
                .addAction(0, context.getString(R.string.notification_bar_wallpapers), openTab(context, 1));
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /** Removes the notification. */
    public static void cancel(Context context) {
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID);
    }

    /**
     * Re-posts the notification while the bar is switched on and allowed: always when force is
     * set, otherwise only when it isn't showing (for example after the system cleared it).
     */
    public static void update(Context context, boolean force) {
        // The bar counts as switched on until the preference is stored as false. The alternate
        // icon is off by default.
        if (!isAllowed(context) || !Preferences.getBoolean(KEY_ENABLED, true)) {
            return;
        }
        // With force false and the notification still active, nothing is reposted. With force
        // false and the notification cleared, it is posted again. With force true, it is always
        // reposted.
        if (force || !isShowing(context)) {
            show(context, Preferences.getBoolean(KEY_ALT_ICON, false));
        }
    }

    /** A wallpaper was just set: a shown bar is refreshed. */
    public static void onWallpaperSet(Context context, boolean changed) {
        // Only a change while the notification is already active reposts it. A hidden bar stays
        // hidden, and update() still checks the switch and the permission.
        if (changed && isShowing(context)) {
            update(context, true);
        }
    }

    /** Opens the system page of this app's notification settings. */
    public static void openNotificationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        // Starting an activity from a non-activity context requires NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The app-settings fallback needs an activity, so from any other context a missing
            // screen leaves nothing opened.
            if (context instanceof Activity) {
                AppSettings.open((Activity) context);
            }
        }
    }

    private static boolean isShowing(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Active notifications are matched by ID alone, so any of this app's notifications with ID
        // 1361 counts as showing.
        for (StatusBarNotification notification : manager.getActiveNotifications()) {
            if (notification.getId() == NOTIFICATION_ID) {
                return true;
            }
        }
        return false;
    }

    /** MainActivity on the given tab, with the notification bar as the source. */
    private static PendingIntent openTab(Context context, int tab) {
        Intent intent = new Intent(context, MainActivity.class);
        // The tab index and the source tag travel as extras under these keys.
        intent.putExtra("1Hql23fb", tab);
        intent.putExtra("g361Jk80", "_NotificationBar");
        // CLEAR_TOP with SINGLE_TOP brings back a running MainActivity and delivers the intent to
        // it, instead of stacking a new instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The tab doubles as the request code. The tab 0 and tab 1 PendingIntents differ only in
        // extras, so with one shared code UPDATE_CURRENT would make both buttons open the same
        // tab.
        return PendingIntent.getActivity(context, tab, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
