/*
 * Keeps only the most recent set-as request: each setAs call overwrites the track, type and action
 * before asking for access. The permission manager answers through onGranted with the type code it
 * was given, which routes to the contact picker or to the plain set result. The hosting screen
 * must forward its activity results, focus changes and permission results, and call release when
 * it is done.
 */
package unnamed;

import android.app.Activity;

import com.torsavia.videotomp3.ringtone.RingtonePermissionManager;
import com.torsavia.videotomp3.ringtone.bean.TrackInfo;

/**
 * The set-as steps of a screen that plays tracks itself: each setAs call first gets the access it
 * needs through RingtonePermissionManager (storage and write-settings; contacts for a contact
 * ringtone), then hands the track back through the Callback for the screen to copy and set.
 * Type codes: 3 ringtone, 4 alarm, 5 notification, 6 contact ringtone.
 */
public class MediaHelper implements RingtonePermissionManager.GrantCallback {

    public interface Callback {
        /** Contacts access is granted; the screen picks the contact. */
        void onSetContactRingtone(TrackInfo track, int action);

        /** Access for type (3, 4 or 5) is granted; the screen sets the track. */
        void onSetResult(int type, boolean granted, int action);
    }

    private final Callback callback;
    private final RingtonePermissionManager permissionManager;
    /**
     * Null until the first setAs call; onGranted ignores grants that arrive before then.
     */
    private TrackInfo track;
    private int type;
    private int action;

    public MediaHelper(Activity activity, Callback callback) {
        this.callback = callback;
        this.permissionManager = new RingtonePermissionManager(activity, this);
    }

    public void setAsRingtone(TrackInfo track, int action) {
        remember(track, 3, action);
        // The type code is passed as the request source, so onGranted can match the answer to the
        // request it belongs to.
        permissionManager.requestStorageAccess(3);
    }

    public void setAsAlarm(TrackInfo track, int action) {
        remember(track, 4, action);
        permissionManager.requestCallAccess(4);
    }

    public void setAsNotification(TrackInfo track, int action) {
        remember(track, 5, action);
        permissionManager.requestNotificationAccess(5);
    }

    public void setAsContactRingtone(TrackInfo track, int action) {
        remember(track, 6, action);
        permissionManager.requestContactsAccess(6);
    }

    private void remember(TrackInfo track, int type, int action) {
        this.track = track;
        this.type = type;
        this.action = action;
    }

    @Override
    public void onGranted(int requestSource) {
        // A grant for an older request that a newer setAs call has since replaced carries a
        // different source, and it is dropped.
        if (track == null || requestSource != type) {
            return;
        }
        if (type == 6) {
            callback.onSetContactRingtone(track, action);
        } else {
            // The granted flag is always true here; this path is reached only from onGranted.
            callback.onSetResult(type, true, action);
        }
    }

    /** Forwards an activity result (the write-settings screen comes back with code 3). */
    public void onActivityResult(int requestCode, boolean images) {
        // Passed straight to the permission manager, which decides what the result code means.
        permissionManager.onPermissionStateChanged(requestCode, images);
    }

    /** Back from a settings screen: the open permission dialog shows what is granted now. */
    public void onWindowFocusChanged(boolean hasFocus, boolean images) {
        if (hasFocus) {
            permissionManager.refreshAfterSettings(images);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void release() {
        permissionManager.release();
    }
}
