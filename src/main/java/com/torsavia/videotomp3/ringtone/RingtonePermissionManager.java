/*
 * Coordinates the permission prompts that stand between a chosen audio track and using it as a
 * ringtone, alarm, notification sound or contact ringtone, then applies the choice. Each public
 * request method records the active flow in permissionType, requestSource and requestCode. It then
 * reports a grant at once through GrantCallback or GrantListener, or shows a PermissionDialog or
 * NoAskDialog. onRequestPermissionsResult, onPermissionStateChanged and refreshAfterSettings read
 * those same fields later to decide what to re-check and whom to notify. setTrackAndNotify passes
 * the track to a worker HandlerThread, which prepares the file and posts the system change back to
 * the main thread; release stops the thread.
 */
package com.torsavia.videotomp3.ringtone;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.torsavia.videotomp3.ContactsActivity;
import com.torsavia.videotomp3.application.AppContextWrapper;
import com.torsavia.videotomp3.ringtone.bean.TrackInfo;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.lang.ref.WeakReference;

import kotlin.Triple;

import unnamed.Analytics;
import unnamed.AnalyticsSession;
import unnamed.DurationFormatter;
import unnamed.FileUtils;
import unnamed.MediaScanner;
import unnamed.NoAskDialog;
import unnamed.PermissionChecks;
import unnamed.PermissionDialog;
import unnamed.Preferences;
import unnamed.NotificationBar;

public class RingtonePermissionManager {

    /**
     * Runs on the worker thread's looper and holds the manager only through a WeakReference, so
     * queued messages do not by themselves keep the manager and its Activity alive. Once the
     * manager has been collected, each incoming message is dropped.
     */
    private static class PermissionHandler extends Handler {
        private WeakReference ownerRef;

        PermissionHandler(Looper looper, RingtonePermissionManager manager) {
            super(looper);
            ownerRef = new WeakReference<>(manager);
        }

        /**
         * Sets filePath and fileKey for the current track. Returns false when there is no track or
         * the copy fails, and then no apply step runs. On API 29 and above the track's local path
         * is used as it is. Below that, the track is copied into the ringtone directory under its
         * fileName unless a non-empty copy is already there. This runs on the worker thread, so
         * the copy does not block the UI.
         */
        private boolean prepareTrackFile(RingtonePermissionManager manager) {
            if (manager.trackInfo == null) {
                return false;
            }
            if (Build.VERSION.SDK_INT >= 29) {
                manager.filePath = manager.trackInfo.localFilePath;
                manager.fileKey = DurationFormatter.getFileName(manager.trackInfo.localFilePath);
                return true;
            }
            // Example: with fileName song.mp3 the target is the ringtone directory plus /song.mp3.
            // filePath is set to this constructed path, and the string returned by copyToLocal is
            // used only to judge whether the copy worked.
            String file = FileUtils.getRingtoneDir() + "/" + manager.trackInfo.fileName;
            File saveFile = new File(file);
            // An empty leftover file is removed so it gets copied again
            if (saveFile.exists() && saveFile.length() == 0) {
                saveFile.delete();
            }
            if (!saveFile.exists()) {
                // Reached only when no usable copy exists, so repeated requests for the same track
                // skip both the copy and the download event.
                String ret = MediaScanner.copyToLocal(manager.activity, manager.trackInfo);
                if (!FileUtils.isValidPath(ret)) {
                    return false;
                }
                Analytics.logEvent("LocalMusicDownload", manager.trackInfo.fileName);
            }
            manager.filePath = file;
            manager.fileKey = DurationFormatter.getFileName(manager.filePath);
            return true;
        }

        /**
         * Messages 3 to 6 each prepare the file on this thread and then queue the matching apply
         * step on the main thread. Message 7 is the overlay poll scheduled by
         * checkPermissionsAndNotify.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final RingtonePermissionManager manager = (RingtonePermissionManager) ownerRef.get();
            if (manager == null) {
                return;
            }
            // 3 ringtone, 4 alarm, 5 notification, 6 contact ringtone, 7 overlay re-check
            switch (msg.what) {
                case 3:
                    if (prepareTrackFile(manager)) {
                        RingtonePermissionManager.onRingtoneSetRequested(manager);
                        return;
                    }
                    return;
                case 4:
                    if (prepareTrackFile(manager)) {
                        RingtonePermissionManager.onAlarmSetRequested(manager);
                        return;
                    }
                    return;
                case 5:
                    if (prepareTrackFile(manager)) {
                        RingtonePermissionManager.onNotificationSetRequested(manager);
                        return;
                    }
                    return;
                case 6:
                    if (prepareTrackFile(manager)) {
                        RingtonePermissionManager.onContactsSetRequested(manager);
                        return;
                    }
                    return;
                case 7:
                    // retryCount is shared with onPermissionStateChanged, which resets it to 0
                    // before its first check. Trace: the counts 1 through 9 each post another
                    // check, and at 10 the test fails and polling stops. That gives at most nine
                    // polled re-checks, about 100 ms apart, after each reset.
                    manager.retryCount++;
                    if (manager.retryCount < 10) {
                        // The check updates the permission dialog's views, so it is moved off the
                        // worker thread; Android views may only be touched from the main thread.
                        AppContextWrapper.getInstance().runOnMain(new Runnable() {
                            public void run() {
                                RingtonePermissionManager.runCheckPermissions(manager);
                            }
                        });
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * A false answer after a denial is what this class treats as a permanent denial. That switches
     * the flow to the no-ask dialog or the settings route instead of the system prompt.
     */
    private boolean shouldShowRationaleFor(String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    private final Activity activity;
    private TrackInfo trackInfo;
    /**
     * Built lazily and reused across calls. noAskRequestCode records the code the dialog was built
     * with, so the notification flow (code 6) and the storage flows can each rebuild it when the
     * other one last created it.
     */
    private NoAskDialog noAskDialog;
    private int noAskRequestCode;
    /**
     * The values 20 and 21 select which analytics events the banner flow sends. The -1 passed by
     * requestDefaultPermissions matches neither.
     */
    private int bannerSource;
    /**
     * Created only by startWorkerThread. With the single-argument constructor or createThread
     * false, both this and handler stay null, and the message helpers then do nothing.
     */
    private HandlerThread workerThread;
    /**
     * Notified by the storage, banner, overlay and post-notification flows. The flows for types 6
     * to 9 report through callback instead.
     */
    private GrantListener resultListener;
    private PermissionDialog permissionView;
    /**
     * True while the no-ask dialog stands in for the system prompt. refreshAfterSettings uses it
     * for type 10 to choose between closing that dialog and updating the permission view.
     */
    private boolean shouldShowRationale = false;
    /**
     * Chooses which storage permission set PermissionChecks uses. The flows for types 6 to 9 force
     * it false, and the type 13 flow forces it true.
     */
    private boolean images;
    private int retryCount = 0;
    /**
     * Handed back unchanged to the listener or callback when a grant is reported.
     */
    private int requestSource;
    /**
     * Sets the NoAskDialog code in the storage flows. A value of 5 marks the banner flow, the only
     * one that polls in onPermissionStateChanged.
     */
    private boolean isCardMode;
    /**
     * Set by each request method: 6 requestContactsAccess, 7 requestStorageAccess, 8
     * requestNotificationAccess, 9 requestCallAccess, 10 requestRuntimePermission, 11
     * showPermissionBanner, 12 requestPostNotificationPermission, 13 requestOverlayPermission. The
     * result and refresh methods branch on it.
     */
    private int permissionType;
    private int requestCode;
    /**
     * Each result path writes the combined outcome here and then reads it to decide whether to
     * notify.
     */
    private boolean permissionGranted = false;
    /**
     * Written by prepareTrackFile on the worker thread and read by the main-thread apply step that
     * is queued right after it.
     */
    private String fileKey;
    private String filePath;
    private GrantCallback callback;
    /**
     * Null unless a worker thread was started; every use checks for null first.
     */
    private PermissionHandler handler;

    public RingtonePermissionManager(Activity activity) {
        this(activity, false);
    }

    /**
     * Only with createThread true are track messages processed. callback stays null here, so
     * grants for types 6 to 9 reach no one unless the three-argument constructor is used.
     */
    public RingtonePermissionManager(Activity activity, boolean createThread) {
        this.activity = activity;
        if (createThread) {
            startWorkerThread();
        }
    }

    /**
     * Always starts the worker thread. This is the only way to set callback, which the type 6 to 9
     * flows report to.
     */
    public RingtonePermissionManager(Activity activity, GrantCallback callback) {
        this.activity = activity;
        this.callback = callback;
        startWorkerThread();
    }

    /**
     * Does nothing when no worker thread was started. With the one-argument constructor,
     * setTrackAndNotify never reaches the handler.
     */
    private void sendMessage(int type) {
        if (this.handler != null) {
            Message msg = Message.obtain();
            msg.what = type;
            this.handler.sendMessage(msg);
        }
    }

    /**
     * Used only for the message 7 overlay poll. Like sendMessage it does nothing without a worker
     * thread, so no polling happens then.
     */
    private void sendDelayedMessage(int type, long delay) {
        if (this.handler != null) {
            Message msg = Message.obtain();
            msg.what = type;
            this.handler.sendMessageDelayed(msg, delay);
        }
    }

    /**
     * Re-reads all four banner permissions and refreshes the dialog, where phone and contacts
     * share one row. While overlay drawing is not allowed, it schedules message 7, which comes
     * back here; retryCount bounds that loop. Nothing happens when no dialog exists. The listener
     * hears only when all four are held.
     */
    private void checkPermissionsAndNotify() {
        if (this.permissionView != null) {
            boolean overlay = PermissionChecks.canDrawOverlays(AppContextWrapper.getAppContext());
            boolean phone = PermissionChecks.hasPhonePermission(AppContextWrapper.getAppContext());
            boolean contacts = PermissionChecks.hasContactsPermission(AppContextWrapper.getAppContext());
            boolean callScreen = PermissionChecks.hasCallScreenPermission(AppContextWrapper.getAppContext());
            this.permissionView.updateVisibility(phone && contacts, overlay, callScreen);
            if (!overlay) {
                sendDelayedMessage(7, 100);
            }
            if (contacts && phone && overlay && callScreen && this.resultListener != null) {
                this.resultListener.onGranted(this.requestSource);
            }
            if (this.bannerSource == 20 && overlay) {
                Analytics.trackEvent("PermissionBanner", "Overlay");
            }
        }
    }

    /**
     * Runs the same four checks as checkPermissionsAndNotify, but schedules no poll and sends no
     * analytics. onPermissionStateChanged uses it for configCode 5.
     */
    private void refreshPermissionState() {
        if (this.permissionView != null) {
            boolean overlay = PermissionChecks.canDrawOverlays(AppContextWrapper.getAppContext());
            boolean phone = PermissionChecks.hasPhonePermission(AppContextWrapper.getAppContext());
            boolean contacts = PermissionChecks.hasContactsPermission(AppContextWrapper.getAppContext());
            boolean callScreen = PermissionChecks.hasCallScreenPermission(AppContextWrapper.getAppContext());
            this.permissionView.updateVisibility(phone && contacts, overlay, callScreen);
            if (contacts && phone && overlay && callScreen) {
                if (this.resultListener != null) {
                    this.resultListener.onGranted(this.requestSource);
                }
            }
        }
    }

    /**
     * The request methods call getState before this, because reset clears the old view and the new
     * dialog restores from that saved state.
     */
    private void releaseDialog() {
        if (this.permissionView != null) {
            this.permissionView.dismiss();
            this.permissionView.reset();
            this.permissionView = null;
        }
    }

    /**
     * The storage check is always evaluated, but on API 29 and above the types 6 to 9 ignore it.
     * Example: on API 30 with type 8 the result is true even without storage; with type 10 or 13
     * the result is the storage check itself.
     */
    private boolean isPermissionSatisfied(int permissionType, boolean images) {
        boolean isFileFlag = PermissionChecks.hasStoragePermission(AppContextWrapper.getAppContext(), images);
        // From Android 10 these types do not depend on the storage permission
        if (Build.VERSION.SDK_INT >= 29 && (permissionType == 7 || permissionType == 8 || permissionType == 9 || permissionType == 6)) {
            return true;
        }
        return isFileFlag;
    }

    /**
     * getLooper waits until the started thread has its looper, so the handler is bound to this
     * thread and processes messages one at a time in arrival order.
     */
    private void startWorkerThread() {
        this.workerThread = new HandlerThread("RingtoneSetPermissionUtil");
        this.workerThread.start();
        this.handler = new PermissionHandler(this.workerThread.getLooper(), this);
    }

    /**
     * Queued from the worker thread after prepareTrackFile, and skipped entirely if the Activity
     * is finishing. The last argument of setRingtone selects the target: 1 here, 0 in
     * showRingtoneSetSuccess and 2 in showNotificationSetSuccess. isCardMode selects the _Card
     * variants of the page-view names.
     */
    private void showAlarmSetSuccess() {
        AppContextWrapper.getInstance().runOnMain(new Runnable() {
            public void run() {
                if (!RingtonePermissionManager.this.activity.isFinishing()) {
                    MediaScanner.setRingtone(RingtonePermissionManager.this.activity, RingtonePermissionManager.this.filePath, 1);
                    Analytics.logEvent("SetAlarm", RingtonePermissionManager.this.fileKey);
                    Analytics.logSessionEvent(AnalyticsSession.current(), "SetSuccess");
                    Analytics.logPageView(RingtonePermissionManager.this.isCardMode ? "SetSuccessPV_Card" : "SetSuccessPV");
                    Analytics.logPageView(RingtonePermissionManager.this.isCardMode ? "SetAlarm_Success_Card" : "SetAlarm_Success");
                    AppContextWrapper.getInstance().setFirstLaunch(false);
                }
            }
        });
    }

    /**
     * Same steps as showAlarmSetSuccess, with setRingtone target 2 and the notification event
     * names.
     */
    private void showNotificationSetSuccess() {
        AppContextWrapper.getInstance().runOnMain(new Runnable() {
            public void run() {
                if (!RingtonePermissionManager.this.activity.isFinishing()) {
                    MediaScanner.setRingtone(RingtonePermissionManager.this.activity, RingtonePermissionManager.this.filePath, 2);
                    Analytics.logEvent("SetNotification", RingtonePermissionManager.this.fileKey);
                    Analytics.logSessionEvent(AnalyticsSession.current(), "SetSuccess");
                    Analytics.logPageView(RingtonePermissionManager.this.isCardMode ? "SetSuccessPV_Card" : "SetSuccessPV");
                    Analytics.logPageView(RingtonePermissionManager.this.isCardMode ? "SetNotification_Success_Card" : "SetNotification_Success");
                    AppContextWrapper.getInstance().setFirstLaunch(false);
                }
            }
        });
    }

    /**
     * Same steps as showAlarmSetSuccess, with setRingtone target 0 and the ringtone event names.
     */
    private void showRingtoneSetSuccess() {
        AppContextWrapper.getInstance().runOnMain(new Runnable() {
            public void run() {
                if (!RingtonePermissionManager.this.activity.isFinishing()) {
                    MediaScanner.setRingtone(RingtonePermissionManager.this.activity, RingtonePermissionManager.this.filePath, 0);
                    Analytics.logEvent("SetRingtone", RingtonePermissionManager.this.fileKey);
                    Analytics.logSessionEvent(AnalyticsSession.current(), "SetSuccess");
                    Analytics.logPageView(RingtonePermissionManager.this.isCardMode ? "SetSuccessPV_Card" : "SetSuccessPV");
                    Analytics.logPageView(RingtonePermissionManager.this.isCardMode ? "SetRingtone_Success_Card" : "SetRingtone_Success");
                    AppContextWrapper.getInstance().setFirstLaunch(false);
                }
            }
        });
    }

    /**
     * Does not set anything itself; it opens ContactsActivity with the prepared path and card
     * mode, and sends no analytics here.
     */
    private void showContactsSetSuccess() {
        AppContextWrapper.getInstance().runOnMain(new Runnable() {
            public void run() {
                if (!RingtonePermissionManager.this.activity.isFinishing()) {
                    ContactsActivity.start(RingtonePermissionManager.this.activity, RingtonePermissionManager.this.filePath, RingtonePermissionManager.this.isCardMode);
                }
            }
        });
    }

    /**
     * Passes bannerSource -1, so no banner analytics are sent.
     */
    public void requestDefaultPermissions() {
        showPermissionBanner(-1);
    }

    /**
     * Marks the banner flow. requestCode 5 enables polling in onPermissionStateChanged, and
     * permissionType 11 selects the banner branch in refreshAfterSettings. If all four permissions
     * are held, the listener hears at once and no dialog appears. Otherwise the dialog is rebuilt,
     * keeping the previous one's state.
     */
    public void showPermissionBanner(int bannerSource) {
        this.bannerSource = bannerSource;
        this.requestSource = 5;
        this.requestCode = 5;
        this.permissionType = 11;
        boolean isPhone = PermissionChecks.hasPhonePermission(AppContextWrapper.getAppContext());
        boolean isContacts = PermissionChecks.hasContactsPermission(AppContextWrapper.getAppContext());
        boolean isOverlay = PermissionChecks.canDrawOverlays(AppContextWrapper.getAppContext());
        boolean isCallScreen = PermissionChecks.hasCallScreenPermission(AppContextWrapper.getAppContext());
        if (!isPhone || !isContacts || !isOverlay || !isCallScreen) {
            Triple state;
            // The state is read before releaseDialog resets the old view; restoreState receives
            // null when there was no view.
            if (this.permissionView != null) {
                state = this.permissionView.getState();
            } else {
                state = null;
            }
            releaseDialog();
            boolean phoneAndContacts = isPhone && isContacts;
            // Dialog type 5, with phone and contacts merged into a single flag.
            this.permissionView = new PermissionDialog(this.activity, 5, phoneAndContacts, isOverlay, isCallScreen);
            this.permissionView.restoreState(state);
            this.permissionView.bindTexts();
            if (this.bannerSource == 20) {
                Analytics.trackEvent("PermissionBanner", "PermissionPV");
            } else if (this.bannerSource == 21) {
                Analytics.logEvent("CallScreen", "PermissionPV");
            }
        } else if (this.resultListener != null) {
            this.resultListener.onGranted(this.requestSource);
        }
    }

    /**
     * There are three outcomes. If storage is already held, resultListener hears at once. If a
     * stored noask flag marks an earlier permanent denial, the no-ask dialog is shown instead.
     * Otherwise the system prompt is raised, and its answer arrives in onRequestPermissionsResult,
     * handled under permissionType 10.
     */
    public void requestRuntimePermission(int requestSource, int requestCode, boolean images) {
        this.requestCode = requestCode;
        this.requestSource = requestSource;
        this.images = images;
        this.permissionType = 10;
        if (PermissionChecks.hasStoragePermission(AppContextWrapper.getAppContext(), images)) {
            if (this.resultListener != null) {
                this.resultListener.onGranted(requestSource);
            }
        } else if (Preferences.getBoolean("noask", false)) {
            this.shouldShowRationale = true;
            // The dialog is created once and reused for storage. A later requestCode does not
            // replace the one it was built with, unless that was the notification code 6.
            if (this.noAskDialog == null || this.noAskRequestCode == 6) {
                this.noAskDialog = NoAskDialog.create(this.activity, requestCode);
                this.noAskRequestCode = requestCode;
            }
            this.noAskDialog.show();
        } else {
            this.shouldShowRationale = false;
            // Code 1 is the storage request code. What happens on return depends on
            // permissionType, not on this code.
            ActivityCompat.requestPermissions(this.activity, PermissionChecks.storagePermissions(images), 1);
        }
    }

    /**
     * Needs storage, which counts as met on API 29 and above, plus the write-settings permission;
     * dialog type 1 shows both rows. A grant goes to callback, not resultListener.
     */
    public void requestNotificationAccess(int requestSource) {
        this.requestSource = requestSource;
        this.images = false;
        this.permissionType = 8;
        boolean isFileFlag = isPermissionSatisfied(this.permissionType, this.images);
        boolean writeSettings = PermissionChecks.canWriteSettings(AppContextWrapper.getAppContext());
        if (!isFileFlag || !writeSettings) {
            Triple state = null;
            if (this.permissionView != null) {
                state = this.permissionView.getState();
            }
            releaseDialog();
            this.permissionView = new PermissionDialog(this.activity, 1, isFileFlag, writeSettings, true);
            this.permissionView.restoreState(state);
            this.permissionView.bindTexts();
            Analytics.logPageView(this.isCardMode ? "PermissionPV_Card" : "PermissionPV");
        } else if (this.callback != null) {
            this.callback.onGranted(requestSource);
        }
    }

    /**
     * Like requestNotificationAccess, but the second requirement is contacts and the dialog type
     * is 2.
     */
    public void requestContactsAccess(int requestSource) {
        this.requestSource = requestSource;
        this.images = false;
        this.permissionType = 6;
        boolean isFileFlag = isPermissionSatisfied(this.permissionType, this.images);
        boolean contacts = PermissionChecks.hasContactsPermission(AppContextWrapper.getAppContext());
        if (!isFileFlag || !contacts) {
            Triple state = null;
            if (this.permissionView != null) {
                state = this.permissionView.getState();
            }
            releaseDialog();
            this.permissionView = new PermissionDialog(this.activity, 2, isFileFlag, contacts, true);
            this.permissionView.restoreState(state);
            this.permissionView.bindTexts();
            Analytics.logPageView(this.isCardMode ? "PermissionPV_Card" : "PermissionPV");
        } else if (this.callback != null) {
            this.callback.onGranted(requestSource);
        }
    }

    /**
     * Same checks and dialog as requestNotificationAccess; only permissionType 9 differs, which
     * selects its own result branch later.
     */
    public void requestCallAccess(int requestSource) {
        this.requestSource = requestSource;
        this.images = false;
        this.permissionType = 9;
        boolean isFileFlag = isPermissionSatisfied(this.permissionType, this.images);
        boolean writeSettings = PermissionChecks.canWriteSettings(AppContextWrapper.getAppContext());
        if (!isFileFlag || !writeSettings) {
            Triple state = null;
            if (this.permissionView != null) {
                state = this.permissionView.getState();
            }
            releaseDialog();
            this.permissionView = new PermissionDialog(this.activity, 1, isFileFlag, writeSettings, true);
            this.permissionView.restoreState(state);
            this.permissionView.bindTexts();
            Analytics.logPageView(this.isCardMode ? "PermissionPV_Card" : "PermissionPV");
        } else if (this.callback != null) {
            this.callback.onGranted(requestSource);
        }
    }

    /**
     * Same checks and dialog as requestNotificationAccess, under permissionType 7.
     */
    public void requestStorageAccess(int requestSource) {
        this.requestSource = requestSource;
        this.images = false;
        this.permissionType = 7;
        boolean isFileFlag = isPermissionSatisfied(this.permissionType, false);
        boolean writeSettings = PermissionChecks.canWriteSettings(AppContextWrapper.getAppContext());
        if (!isFileFlag || !writeSettings) {
            Triple state = null;
            if (this.permissionView != null) {
                state = this.permissionView.getState();
            }
            releaseDialog();
            this.permissionView = new PermissionDialog(this.activity, 1, isFileFlag, writeSettings, true);
            this.permissionView.restoreState(state);
            this.permissionView.bindTexts();
            Analytics.logPageView(this.isCardMode ? "PermissionPV_Card" : "PermissionPV");
        } else if (this.callback != null) {
            this.callback.onGranted(requestSource);
        }
    }

    /**
     * Dispatches on the system request code: 1 storage, 2 contacts, 3 phone and contacts, 4
     * overlay, 6 post notifications; other codes are ignored. For code 1, the active
     * permissionType decides which second permission is combined with storage and who is notified.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            boolean isFileFlag = isPermissionSatisfied(this.permissionType, this.images);
            // True only when storage is still missing and the system will not show its prompt
            // again. Example: the user denies with "don't ask again", so isFileFlag is false and
            // the rationale query is false, giving true. For types 6 to 9 on API 29 and above,
            // isFileFlag is true, so this is false.
            boolean shouldShowRational = !isFileFlag && !shouldShowRationaleFor(PermissionChecks.storagePermission(this.images));
            this.shouldShowRationale = shouldShowRational;
            if (this.permissionView != null) {
                this.permissionView.setCanOpenSettings(shouldShowRational);
            }
            // Both are read for every type, and the switch below picks the one that applies.
            boolean contacts = PermissionChecks.hasContactsPermission(AppContextWrapper.getAppContext());
            boolean writeSettings = PermissionChecks.canWriteSettings(AppContextWrapper.getAppContext());
            switch (this.permissionType) {
                case 6:
                    if (this.permissionView != null) {
                        this.permissionView.updateViews(isFileFlag, contacts);
                    }
                    this.permissionGranted = isFileFlag && contacts;
                    if (!this.permissionGranted || this.callback == null) {
                        return;
                    }
                    this.callback.onGranted(this.requestSource);
                    return;
                case 7:
                    if (this.permissionView != null) {
                        this.permissionView.updateViews(isFileFlag, writeSettings);
                    }
                    this.permissionGranted = isFileFlag && writeSettings;
                    if (!this.permissionGranted || this.callback == null) {
                        return;
                    }
                    this.callback.onGranted(this.requestSource);
                    return;
                case 8:
                    if (this.permissionView != null) {
                        this.permissionView.updateViews(isFileFlag, writeSettings);
                    }
                    this.permissionGranted = isFileFlag && writeSettings;
                    if (!this.permissionGranted || this.callback == null) {
                        return;
                    }
                    this.callback.onGranted(this.requestSource);
                    return;
                case 9:
                    if (this.permissionView != null) {
                        this.permissionView.updateViews(isFileFlag, writeSettings);
                    }
                    this.permissionGranted = isFileFlag && writeSettings;
                    if (!this.permissionGranted || this.callback == null) {
                        return;
                    }
                    this.callback.onGranted(this.requestSource);
                    return;
                // A grant clears the stored noask flag, so the next request goes to the system
                // prompt again. A permanent denial replaces the permission view with the no-ask
                // dialog and stores noask, so later requestRuntimePermission calls skip the
                // prompt.
                case 10:
                    if (this.permissionView != null) {
                        this.permissionView.updateViews(isFileFlag, true);
                    }
                    if (isFileFlag) {
                        if (this.resultListener != null) {
                            this.resultListener.onGranted(this.requestSource);
                        }
                        Preferences.putBoolean("noask", false);
                    }
                    if (shouldShowRational) {
                        if (this.permissionView != null) {
                            this.permissionView.dismiss();
                        }
                        if (this.noAskDialog == null || this.noAskRequestCode == 6) {
                            this.noAskDialog = NoAskDialog.create(this.activity, this.requestCode);
                            this.noAskRequestCode = this.requestCode;
                        }
                        this.noAskDialog.show();
                        Preferences.putBoolean("noask", true);
                        return;
                    }
                    return;
                // Like case 10, except the permission view is always dismissed first and a grant
                // returns before the denial branch.
                case 13:
                    if (this.permissionView != null) {
                        this.permissionView.dismiss();
                    }
                    if (isFileFlag) {
                        if (this.resultListener != null) {
                            this.resultListener.onGranted(this.requestSource);
                        }
                        Preferences.putBoolean("noask", false);
                        return;
                    } else if (shouldShowRational) {
                        if (this.noAskDialog == null || this.noAskRequestCode == 6) {
                            this.noAskDialog = NoAskDialog.create(this.activity, this.requestCode);
                            this.noAskRequestCode = this.requestCode;
                        }
                        this.noAskDialog.show();
                        Preferences.putBoolean("noask", true);
                        return;
                    }
                    return;
                default:
                    return;
            }
        } else if (requestCode == 2) {
            // For codes 2, 3, 4 and 6 the grant comes from grantResults instead of a fresh query.
            boolean contacts = PermissionChecks.isAllGranted(grantResults);
            boolean shouldShowRational = !contacts && !shouldShowRationaleFor("android.permission.READ_CONTACTS");
            if (this.permissionView != null) {
                this.permissionView.setCanOpenAppSettings(shouldShowRational);
            }
            boolean isFileFlag = isPermissionSatisfied(this.permissionType, this.images);
            this.permissionGranted = isFileFlag && contacts;
            if (this.permissionView != null) {
                this.permissionView.updateViews(isFileFlag, contacts);
            }
            if (this.permissionGranted) {
                if (this.callback != null) {
                    this.callback.onGranted(this.requestSource);
                }
            }
        } else if (requestCode == 3) {
            boolean phoneAndContacts = PermissionChecks.isAllGranted(grantResults);
            // The rationale check uses CALL_PHONE alone to decide whether the settings route is
            // offered.
            boolean shouldShowRational = !phoneAndContacts && !shouldShowRationaleFor("android.permission.CALL_PHONE");
            if (this.permissionView != null) {
                this.permissionView.setCanOpenSettings(shouldShowRational);
            }
            boolean overlay = PermissionChecks.canDrawOverlays(AppContextWrapper.getAppContext());
            if (this.permissionView != null) {
                this.permissionView.updateViews(phoneAndContacts, overlay);
            }
            this.permissionGranted = overlay && phoneAndContacts;
            if (this.permissionGranted && this.resultListener != null) {
                this.resultListener.onGranted(this.requestSource);
            }
            if (this.bannerSource == 20 && phoneAndContacts) {
                Analytics.trackEvent("PermissionBanner", "PhoneContacts");
            }
        } else if (requestCode == 4) {
            boolean overlay = PermissionChecks.isAllGranted(grantResults);
            boolean phone = PermissionChecks.hasPhonePermission(AppContextWrapper.getAppContext());
            boolean contacts = PermissionChecks.hasContactsPermission(AppContextWrapper.getAppContext());
            if (this.permissionView != null) {
                this.permissionView.updateViews(phone && contacts, overlay);
            }
            this.permissionGranted = overlay && phone && contacts;
            if (this.permissionGranted && this.resultListener != null) {
                this.resultListener.onGranted(this.requestSource);
            }
            if (this.bannerSource == 20 && overlay) {
                Analytics.trackEvent("PermissionBanner", "Overlay");
            }
        } else if (requestCode == 6) {
            // Records that the notification prompt has been shown once.
            // requestPostNotificationPermission uses this to tell a first request from a permanent
            // denial.
            Preferences.putInt("firstRequestPostNotification", 1);
            boolean postNotifications = PermissionChecks.isAllGranted(grantResults);
            if (postNotifications && this.resultListener != null) {
                this.resultListener.onGranted(this.requestSource);
            }
        }
    }

    /**
     * With this form, the app's own no-ask dialog appears when the system prompt can no longer be
     * shown.
     */
    public void requestPostNotification(Activity activity, DialogInterface.OnCancelListener listener) {
        requestPostNotificationPermission(activity, listener, true);
    }

    /**
     * Below API 33 there is no runtime notification permission, so a grant with source 6 is
     * reported at once. Otherwise, a held permission is reported, and a first request, or one the
     * system would still explain, goes to the prompt with code 6. After a permanent denial,
     * needSelfNoAskDialog chooses between the no-ask dialog and the system notification settings.
     * The Activity argument is used instead of the field.
     */
    public void requestPostNotificationPermission(Activity activity, DialogInterface.OnCancelListener listener, boolean needSelfNoAskDialog) {
        this.requestSource = 6;
        this.permissionType = 12;
        if (Build.VERSION.SDK_INT < 33) {
            if (this.resultListener != null) {
                this.resultListener.onGranted(6);
            }
        } else if (PermissionChecks.hasPermissions(activity, PermissionChecks.POST_NOTIFICATION_PERMISSIONS)) {
            if (this.resultListener != null) {
                this.resultListener.onGranted(this.requestSource);
            }
        } else if (Preferences.getInt("firstRequestPostNotification", 0) != 1 || shouldShowRationaleFor(PermissionChecks.POST_NOTIFICATION_PERMISSIONS[0])) {
            ActivityCompat.requestPermissions(activity, PermissionChecks.POST_NOTIFICATION_PERMISSIONS, 6);
        } else if (needSelfNoAskDialog) {
            // The reused dialog is rebuilt unless it was made with code 6, the reverse of the
            // storage flows' test, so each side replaces the other's dialog.
            if (this.noAskDialog == null || this.noAskRequestCode != 6) {
                this.noAskDialog = NoAskDialog.create(activity, 6);
                this.noAskRequestCode = 6;
            }
            // The cancel listener is set on every call, so the most recent caller's listener is
            // attached.
            this.noAskDialog.setOnCancelListener(listener);
            this.noAskDialog.show();
        } else {
            NotificationBar.openNotificationSettings(activity);
        }
    }

    /**
     * requestSource also becomes requestCode and the dialog's type. Type 13 routes results to the
     * case 13 branches. The storage check is run with the images flag true.
     */
    public void requestOverlayPermission(int requestSource) {
        Triple state;
        this.requestSource = requestSource;
        this.requestCode = requestSource;
        this.permissionType = 13;
        this.images = true;
        if (PermissionChecks.hasStoragePermission(AppContextWrapper.getAppContext(), true)) {
            if (this.resultListener != null) {
                this.resultListener.onGranted(this.requestSource);
            }
        } else if (Preferences.getBoolean("noask", false)) {
            this.shouldShowRationale = true;
            if (this.noAskDialog == null || this.noAskRequestCode == 6) {
                this.noAskDialog = NoAskDialog.create(this.activity, this.requestSource);
                this.noAskRequestCode = this.requestSource;
            }
            this.noAskDialog.show();
        } else {
            this.shouldShowRationale = false;
            if (this.permissionView != null) {
                state = this.permissionView.getState();
            } else {
                state = null;
            }
            releaseDialog();
            // The dialog type is requestSource itself, with the storage row shown as missing.
            this.permissionView = new PermissionDialog(this.activity, requestSource, false, true, true);
            this.permissionView.restoreState(state);
            this.permissionView.bindTexts();
        }
    }

    /**
     * Replaces any earlier listener; with null, those flows report to no one.
     */
    public void setPermissionListener(GrantListener listener) {
        this.resultListener = listener;
    }

    /**
     * Selects the _Card page-view names for later analytics calls.
     */
    public void setCardMode(boolean isCard) {
        this.isCardMode = isCard;
    }

    /**
     * statusType is the message code 3 to 6 that PermissionHandler maps to ringtone, alarm,
     * notification or contact ringtone. Any other value stores the track and does nothing else,
     * and with no worker thread only the track is stored.
     */
    public void setTrackAndNotify(TrackInfo track, int statusType) {
        this.trackInfo = track;
        sendMessage(statusType);
    }

    /**
     * configCode 3 re-checks types 6 to 9 against storage and write-settings (contacts for type
     * 6). Codes 1025 and 4 re-check the banner. Code 5 refreshes the banner without polling.
     */
    public void onPermissionStateChanged(int configCode, boolean images) {
        // Uses the images argument rather than the field, and is computed before the branch even
        // when configCode is 5.
        boolean isFileFlag = isPermissionSatisfied(this.permissionType, images);
        boolean shouldShow;
        if (3 == configCode) {
            // Example: type 6 on API 30 has isFileFlag true, so the grant depends on contacts
            // alone.
            boolean isSecondFlag = this.permissionType == 6 ? PermissionChecks.hasContactsPermission(AppContextWrapper.getAppContext()) : PermissionChecks.canWriteSettings(AppContextWrapper.getAppContext());
            if (isFileFlag && isSecondFlag) {
                shouldShow = true;
            } else {
                shouldShow = false;
            }
            this.permissionGranted = shouldShow;
            if (this.permissionView != null) {
                this.permissionView.updateViews(isFileFlag, isSecondFlag);
            }
            if (this.permissionGranted) {
                // Types 6 to 9 all reach the same callback with requestSource; other types are
                // ignored here.
                switch (this.permissionType) {
                    case 6:
                        if (this.callback != null) {
                            this.callback.onGranted(this.requestSource);
                            return;
                        }
                        return;
                    case 7:
                        if (this.callback != null) {
                            this.callback.onGranted(this.requestSource);
                            return;
                        }
                        return;
                    case 8:
                        if (this.callback != null) {
                            this.callback.onGranted(this.requestSource);
                            return;
                        }
                        return;
                    case 9:
                        if (this.callback != null) {
                            this.callback.onGranted(this.requestSource);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        } else if (configCode == 1025 || configCode == 4) {
            // Only the banner flow (requestCode 5) polls. Queued re-checks (message 7) are removed
            // first so two polling loops cannot run at once; queued track messages 3 to 6 stay.
            if (this.requestCode == 5) {
                this.retryCount = 0;
                if (this.handler != null) {
                    this.handler.removeMessages(7);
                }
                checkPermissionsAndNotify();
            }
        } else if (configCode == 5) {
            refreshPermissionState();
        }
    }

    /**
     * Acts only while a no-ask dialog exists or the permission view is showing. It then re-reads
     * the permissions for the active permissionType and updates views or closes the no-ask dialog,
     * never calling callback or resultListener. isFileFlag here is the plain storage check,
     * without the API 29 exemption in isPermissionSatisfied.
     */
    public void refreshAfterSettings(boolean images) {
        if (this.noAskDialog != null || (this.permissionView != null && this.permissionView.isShowing())) {
            boolean isFileFlag = PermissionChecks.hasStoragePermission(AppContextWrapper.getAppContext(), images);
            boolean contacts = PermissionChecks.hasContactsPermission(AppContextWrapper.getAppContext());
            boolean writeSettings = PermissionChecks.canWriteSettings(AppContextWrapper.getAppContext());
            switch (this.permissionType) {
                case 6:
                    if (this.permissionView != null) {
                        this.permissionView.updateViews(isFileFlag, contacts);
                        return;
                    }
                    return;
                case 7:
                    if (this.permissionView != null) {
                        this.permissionView.updateViews(isFileFlag, writeSettings);
                        return;
                    }
                    return;
                case 8:
                    if (this.permissionView != null) {
                        this.permissionView.updateViews(isFileFlag, writeSettings);
                        return;
                    }
                    return;
                case 9:
                    if (this.permissionView != null) {
                        this.permissionView.updateViews(isFileFlag, writeSettings);
                        return;
                    }
                    return;
                case 10:
                    // While the no-ask dialog stands in for the prompt, a grant closes it and
                    // clears noask. Otherwise the permission view's storage row is updated.
                    if (this.shouldShowRationale) {
                        if (isFileFlag && this.noAskDialog != null) {
                            this.noAskDialog.dismiss();
                            Preferences.putBoolean("noask", false);
                            return;
                        }
                        return;
                    } else if (this.permissionView != null) {
                        this.permissionView.updateViews(isFileFlag, true);
                        return;
                    } else {
                        return;
                    }
                case 11:
                    boolean canDrawOverlay = PermissionChecks.canDrawOverlays(AppContextWrapper.getAppContext());
                    boolean phone = PermissionChecks.hasPhonePermission(AppContextWrapper.getAppContext());
                    boolean callScreen = PermissionChecks.hasCallScreenPermission(AppContextWrapper.getAppContext());
                    if (this.permissionView != null) {
                        this.permissionView.updateVisibility(phone && contacts, canDrawOverlay, callScreen);
                        return;
                    }
                    return;
                // Type 12 checks whether notifications are enabled at all, not the storage or
                // settings flags read above.
                case 12:
                    if (NotificationBar.areNotificationsEnabled(AppContextWrapper.getAppContext()) && this.noAskDialog != null) {
                        this.noAskDialog.dismiss();
                        return;
                    }
                    return;
                case 13:
                    // Type 13 also accepts media access in place of the storage permission.
                    if ((isFileFlag || PermissionChecks.hasMediaAccess(AppContextWrapper.getAppContext())) && this.noAskDialog != null) {
                        this.noAskDialog.dismiss();
                        Preferences.putBoolean("noask", false);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Closes both dialogs, drops every queued message including pending track and poll messages,
     * then quits the worker looper. handler is non-null exactly when startWorkerThread ran, so
     * workerThread exists whenever quit is called.
     */
    public void release() {
        releaseDialog();
        if (this.noAskDialog != null) {
            this.noAskDialog.dismiss();
            this.noAskDialog.release();
            this.noAskDialog = null;
        }
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
        if (this.handler != null) {
            this.workerThread.quit();
        }
    }

    /**
     * Static bridges called from PermissionHandler, which as a static nested class has no implicit
     * reference to the manager.
     */
    private static void runCheckPermissions(RingtonePermissionManager manager) {
        manager.checkPermissionsAndNotify();
    }

    /**
     * Called on the worker thread; the actual work is posted to the main thread.
     */
    private static void onAlarmSetRequested(RingtonePermissionManager manager) {
        manager.showAlarmSetSuccess();
    }

    private static void onNotificationSetRequested(RingtonePermissionManager manager) {
        manager.showNotificationSetSuccess();
    }

    private static void onRingtoneSetRequested(RingtonePermissionManager manager) {
        manager.showRingtoneSetSuccess();
    }

    private static void onContactsSetRequested(RingtonePermissionManager manager) {
        manager.showContactsSetSuccess();
    }

    /**
     * Receives requestSource from the type 6 to 9 flows and their result and re-check paths.
     */
    public interface GrantCallback {
        void onGranted(int i);
    }

    /**
     * Receives requestSource from the storage, banner, overlay and post-notification flows.
     */
    public interface GrantListener {
        void onGranted(int i);
    }
}
