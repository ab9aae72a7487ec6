/*
 * Works together with CallScreenPresenter: clicks ask the presenter for permissions or the role,
 * and the activity forwards permission results, activity results and window focus to it. Every
 * route back (onResume, onActivityResult and the presenter's callback) reads each requirement
 * again from PermissionChecks and rewrites the four rows, so the rows keep no state of their own.
 * The enable switch writes straight to CallScreenManager.
 */
package com.torsavia.videotomp3.telephone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.torsavia.videotomp3.application.AppActivity;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import unnamed.CallScreenManager;
import unnamed.CallScreenPresenter;
import unnamed.PermissionChecks;
import unnamed.Preferences;

/**
 * Call-screen settings: call screens on or off, and what they need (phone and contacts,
 * drawing over other apps, the call-screening role, notifications), each with its state; a tap on
 * a missing one asks for it. Opening it hides the settings entry's red dot for good.
 */
public class CallScreenSettingActivity extends AppActivity implements View.OnClickListener,
        CallScreenPresenter.Callback {
    /**
     * Passed to requestCallScreenRole. Permission results come back through
     * onRequestPermissionsResult and are all forwarded to the presenter without filtering.
     */
    private static final int REQUEST_PERMISSIONS = 20;

    private CallScreenPresenter presenter;
    private TextView permissionsView;
    private TextView overlayView;
    private TextView roleView;
    private TextView notificationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_screen_setting);
        // Written on every open, not only the first.
        Preferences.putBoolean("callScreenRedDot", true);

        Toolbar toolbar = findViewById(R.id.call_screen_setting_toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        SwitchCompat enabledSwitch = findViewById(R.id.call_screen_enabled);
        // The switch starts from the stored setting and saves each toggle at once, without
        // checking whether the requirements below are granted.
        enabledSwitch.setChecked(CallScreenManager.getInstance().isEnabled());
        enabledSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                CallScreenManager.getInstance().setEnabled(isChecked));

        permissionsView = findViewById(R.id.call_screen_permission_phone);
        overlayView = findViewById(R.id.call_screen_permission_overlay);
        roleView = findViewById(R.id.call_screen_permission_role);
        notificationView = findViewById(R.id.call_screen_permission_notification);
        permissionsView.setOnClickListener(this);
        overlayView.setOnClickListener(this);
        roleView.setOnClickListener(this);
        notificationView.setOnClickListener(this);

        presenter = new CallScreenPresenter(this);
        // attach makes this activity the Callback that onPermissionStateChanged serves, and
        // release in onDestroy is its counterpart.
        presenter.attach(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing in onResume catches grants made on system settings pages that return no
        // result.
        updateStates();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.release();
    }

    @Override
    public void onClick(View v) {
        // The notification row opens the notification settings only while that permission is
        // missing. Any other row goes through requestCallScreenRole, whichever row was tapped, and
        // only while the presenter's state is not STATE_GRANTED.
        if (v.getId() == R.id.call_screen_permission_notification) {
            if (!PermissionChecks.hasNotificationPermission(this)) {
                PermissionChecks.openNotificationSettings(this);
            }
        } else if (presenter.getState() != CallScreenPresenter.STATE_GRANTED) {
            presenter.requestCallScreenRole(REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        presenter.onPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 4 and 5 are handed to the presenter, but the rows are refreshed after
        // any result.
        if (requestCode == 4 || requestCode == 5) {
            presenter.handleActivityResult(requestCode, false);
        }
        updateStates();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes are forwarded, including focus coming back after a system dialog closes.
        presenter.onWindowFocus(hasFocus, false);
    }

    @Override
    public void onPermissionStateChanged(int state) {
        updateStates();
    }

    private void updateStates() {
        // The phone row counts as granted only when the phone and the contacts permissions are
        // both held.
        showState(permissionsView, R.string.call_screen_permission_phone,
                PermissionChecks.hasPhonePermission(this) && PermissionChecks.hasContactsPermission(this));
        showState(overlayView, R.string.call_screen_permission_overlay, PermissionChecks.canDrawOverlays(this));
        showState(roleView, R.string.call_screen_permission_role, PermissionChecks.hasCallScreenPermission(this));
        showState(notificationView, R.string.call_screen_permission_notification,
                PermissionChecks.hasNotificationPermission(this));
    }

    /**
     * Each row shows the formatted state string, filled with the row's label and the granted or
     * missing word.
     */
    private void showState(TextView view, int labelId, boolean granted) {
        view.setText(getString(R.string.call_screen_permission_state, getString(labelId),
                getString(granted ? R.string.call_screen_permission_granted : R.string.call_screen_permission_missing)));
    }
}
