/*
 * Runs the call-screen permission walk as a loop. requestNext asks for whatever getState finds
 * missing first. Each answer that comes back re-reads getState and calls requestNext again, until
 * nothing is missing or a step is refused. getState re-checks the system every time, so the only
 * state kept is the runtime-permission request code and the one activity request being awaited.
 * The host attaches a callback, starts the walk with requestCallScreenRole, forwards every result,
 * and calls release when its activity goes away.
 */
package unnamed;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/**
 * Walks the user through what call screens need, one step at a time: the phone and contacts
 * permissions, drawing over other apps (activity request code 4) and the call-screening role
 * (request code 5). The host hands the results in (onPermissionsResult, handleActivityResult,
 * onWindowFocus) and hears the state where the walk stopped: STATE_PERMISSIONS, STATE_OVERLAY or
 * STATE_ROLE when that step is still missing, STATE_GRANTED when all are there.
 */
public class CallScreenPresenter {
    public static final int STATE_PERMISSIONS = 1;
    public static final int STATE_OVERLAY = 2;
    public static final int STATE_ROLE = 3;
    public static final int STATE_GRANTED = 5;

    public static final int REQUEST_OVERLAY = 4;
    public static final int REQUEST_ROLE = 5;

    private Activity activity;
    private Callback callback;
    /**
     * Set by requestCallScreenRole and 0 before the first call; permission results that carry any
     * other code are ignored.
     */
    private int permissionRequestCode;
    /** The activity request whose answer is awaited, or 0. */
    private int pendingRequest;

    public interface Callback {
        void onPermissionStateChanged(int state);
    }

    public CallScreenPresenter(Activity activity) {
        this.activity = activity;
    }

    public void attach(Callback callback) {
        this.callback = callback;
    }

    /**
     * Asks for the first missing step; the runtime permissions are asked with requestCode.
     */
    public void requestCallScreenRole(int requestCode) {
        permissionRequestCode = requestCode;
        requestNext();
    }

    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // After release the activity is null, so late answers do nothing.
        if (activity == null || requestCode != permissionRequestCode) {
            return;
        }
        // A partial grant (phone but not contacts, say) counts as refused and stops the walk at
        // STATE_PERMISSIONS.
        if (hasRuntimePermissions()) {
            requestNext();
        } else {
            report(STATE_PERMISSIONS);
        }
    }

    /**
     * The answer of the overlay (4) or role (5) screen. A granted step goes on to the next one
     * unless reportOnly; a refused one stops the walk there.
     */
    public void handleActivityResult(int requestCode, boolean reportOnly) {
        if (activity == null || requestCode != pendingRequest) {
            return;
        }
        // Cleared before anything else, so the same request answered twice (a result and a
        // regained focus) is handled only once.
        pendingRequest = 0;
        int state = getState();
        // For the overlay screen, any state past STATE_OVERLAY counts as granted. For example,
        // overlay allowed but role missing gives STATE_ROLE, so the role is asked next. The role
        // screen counts only when every step is present.
        boolean granted = requestCode == REQUEST_OVERLAY ? state != STATE_OVERLAY : state == STATE_GRANTED;
        if (granted && !reportOnly) {
            requestNext();
        } else {
            // With reportOnly, even a granted step stops here and reports what is still missing,
            // such as STATE_ROLE after the overlay.
            report(state);
        }
    }

    /**
     * Some systems come back from the overlay screen without a result: regaining the focus with
     * the permission granted then counts as that result.
     */
    public void onWindowFocus(boolean hasFocus, boolean reportOnly) {
        if (hasFocus && activity != null && pendingRequest == REQUEST_OVERLAY
                && PermissionChecks.canDrawOverlays(activity)) {
            handleActivityResult(REQUEST_OVERLAY, reportOnly);
        }
    }

    public void release() {
        // From here on every entry point returns early and report drops its state.
        activity = null;
        callback = null;
    }

    /**
     * The first missing step, or STATE_GRANTED.
     */
    public int getState() {
        // The order of these checks is the order of the walk: permissions, then overlay, then
        // role.
        if (!hasRuntimePermissions()) {
            return STATE_PERMISSIONS;
        }
        if (!PermissionChecks.canDrawOverlays(activity)) {
            return STATE_OVERLAY;
        }
        if (!PermissionChecks.hasCallScreenPermission(activity)) {
            return STATE_ROLE;
        }
        return STATE_GRANTED;
    }

    private boolean hasRuntimePermissions() {
        return PermissionChecks.hasPhonePermission(activity) && PermissionChecks.hasContactsPermission(activity);
    }

    private void requestNext() {
        if (activity == null) {
            return;
        }
        switch (getState()) {
            case STATE_PERMISSIONS:
                // No pendingRequest is set here, because the answer arrives through
                // onPermissionsResult and is matched by permissionRequestCode.
                ActivityCompat.requestPermissions(activity, PermissionChecks.CALL_SCREEN_PERMISSIONS, permissionRequestCode);
                break;
            case STATE_OVERLAY:
                // Set before the screen opens, so an answer that comes back quickly still matches
                // in handleActivityResult.
                pendingRequest = REQUEST_OVERLAY;
                PermissionChecks.openOverlaySettings(activity, true);
                break;
            case STATE_ROLE:
                pendingRequest = REQUEST_ROLE;
                PermissionChecks.requestCallScreenRole(activity);
                break;
            default:
                // Reached at the start, too, when everything is already present; the host then
                // hears STATE_GRANTED with no screen shown.
                report(STATE_GRANTED);
                break;
        }
    }

    private void report(int state) {
        if (callback != null) {
            callback.onPermissionStateChanged(state);
        }
    }
}
