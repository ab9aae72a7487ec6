/*
 * Static helpers that check runtime permissions, special permissions and the call-screening role,
 * and that open the system screens granting them. Storage permissions depend on the API level and
 * on whether images or audio are wanted. The screens opened for a result use request codes 4, 5
 * and 1025, and the calling activity receives those results.
 */
package unnamed;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

/**
 * The permission checks and the screens that grant the special permissions: storage (audio or
 * images), write-settings, contacts, phone, overlay, the call-screening role and notifications.
 */
public final class PermissionChecks {

    /**
     * Passed to a runtime request for the notification permission.
     */
    public static final String[] POST_NOTIFICATION_PERMISSIONS = {"android.permission.POST_NOTIFICATIONS"};
    /** Reading contacts, and writing a contact's ringtone. */
    public static final String[] CONTACTS_PERMISSIONS = {"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"};
    /**
     * Used only by hasPhonePermission. CALL_SCREEN_PERMISSIONS repeats these two entries and adds
     * the contacts pair.
     */
    private static final String[] PHONE_PERMISSIONS = {"android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE"};
    /** What the call screen needs at runtime: phone and contacts. */
    public static final String[] CALL_SCREEN_PERMISSIONS = {"android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE",
            "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"};

    /** Activity request codes of the settings screens opened here. */
    private static final int REQUEST_OVERLAY = 4;
    /**
     * The role request result returns to the activity under this code.
     */
    private static final int REQUEST_CALL_SCREEN_ROLE = 5;
    /**
     * The notification settings screen returns to the activity under this code.
     */
    private static final int REQUEST_NOTIFICATIONS = 1025;

    private PermissionChecks() {
    }

    /**
     * The storage permissions to ask for reading images (true) or audio (false): the media
     * permission from API 33, read from API 29, read and write below.
     */
    public static String[] storagePermissions(boolean images) {
        // Example: on API 34 with images true this gives READ_MEDIA_IMAGES, on API 30
        // READ_EXTERNAL_STORAGE, and on API 28 both READ and WRITE_EXTERNAL_STORAGE. Each call
        // returns a new array.
        if (Build.VERSION.SDK_INT >= 33) {
            return new String[]{images ? "android.permission.READ_MEDIA_IMAGES" : "android.permission.READ_MEDIA_AUDIO"};
        }
        if (Build.VERSION.SDK_INT >= 29) {
            return new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
        }
        return new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    }

    /** The storage permission whose rationale tells whether the user may still be asked. */
    public static String storagePermission(boolean images) {
        // On every API level the first entry is the read (or media) permission, never the write
        // one.
        return storagePermissions(images)[0];
    }

    public static boolean hasStoragePermission(Context context, boolean images) {
        // Every permission in the list must be granted. On API 28 that includes the write
        // permission.
        return hasPermissions(context, storagePermissions(images));
    }

    /** Partial access to the user's photos (API 34), which also lets images be read. */
    public static boolean hasMediaAccess(Context context) {
        // Below API 34 this returns false without checking anything.
        return Build.VERSION.SDK_INT >= 34
                && hasPermissions(context, new String[]{"android.permission.READ_MEDIA_VISUAL_USER_SELECTED"});
    }

    public static boolean canWriteSettings(Context context) {
        return Settings.System.canWrite(context);
    }

    public static boolean canDrawOverlays(Context context) {
        return Settings.canDrawOverlays(context);
    }

    public static boolean hasPhonePermission(Context context) {
        return hasPermissions(context, PHONE_PERMISSIONS);
    }

    public static boolean hasContactsPermission(Context context) {
        return hasPermissions(context, CONTACTS_PERMISSIONS);
    }

    /** The call-screening role, which exists from API 29; below it there is nothing to hold. */
    public static boolean hasCallScreenPermission(Context context) {
        if (Build.VERSION.SDK_INT < 29) {
            return true;
        }
        RoleManager roleManager = context.getSystemService(RoleManager.class);
        // A missing RoleManager counts as the role not being held.
        return roleManager != null && roleManager.isRoleHeld(RoleManager.ROLE_CALL_SCREENING);
    }

    public static boolean hasNotificationPermission(Context context) {
        // Only the app's notification switch is checked here, not the API 33 POST_NOTIFICATIONS
        // permission that NotificationBar.isAllowed also requires.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Stops at the first permission that is not granted. An empty array gives true.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAllGranted(int[] grantResults) {
        // A cancelled request delivers empty results. These count as not granted, as does null.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the system screen for drawing over other apps; with forResult the result comes back
     * with request code 4.
     */
    public static void openOverlaySettings(Activity activity, boolean forResult) {
        // The package URI opens the screen on this app's entry rather than the general list.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
        try {
            if (forResult) {
                activity.startActivityForResult(intent, REQUEST_OVERLAY);
            } else {
                activity.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            // When no screen exists, nothing opens and no result with code 4 arrives.
            e.printStackTrace();
        }
    }

    /**
     * Asks for the call-screening role; the result comes back with request code 5.
     */
    public static void requestCallScreenRole(Activity activity) {
        // Below API 29 nothing is started and no result arrives. hasCallScreenPermission already
        // reports true there.
        if (Build.VERSION.SDK_INT < 29) {
            return;
        }
        RoleManager roleManager = activity.getSystemService(RoleManager.class);
        if (roleManager == null) {
            return;
        }
        try {
            activity.startActivityForResult(roleManager.createRequestRoleIntent(RoleManager.ROLE_CALL_SCREENING), REQUEST_CALL_SCREEN_ROLE);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the app's notification settings; the result comes back with request code 1025.
     */
    public static void openNotificationSettings(Activity activity) {
        // Unlike NotificationBar.openNotificationSettings, this always waits for a result and has
        // no fallback when the screen is missing.
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        try {
            activity.startActivityForResult(intent, REQUEST_NOTIFICATIONS);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
