/*
 * Shows the settings screen with a notification-bar switch and entries for premium, language,
 * feedback, sharing, policy and terms, and hides the premium entry once BillingManager reports a
 * purchase. The switch state lives in three places that the code keeps in step: the switchChecked
 * field, the checked state of switchView and the stored "iu7ytGf3" preference, with
 * switchContainer shown only while the switch is on. Turning the switch on without permission
 * hands off to RingtonePermissionManager, and onGranted, onResume or the dismiss callback then
 * settles the state. A language change restarts this activity with "changeLangFlag", so a later
 * close posts LanguageChangedEvent and reopens MainActivity.
 */
package com.torsavia.videotomp3;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.torsavia.videotomp3.application.AppActivity;
import com.torsavia.videotomp3.application.AppContextWrapper;
import com.torsavia.videotomp3.ringtone.RingtonePermissionManager;
import com.torsavia.videotomp3.widget.CustomSwitchCompat;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import org.greenrobot.eventbus.EventBus;

import unnamed.BillingManager;
import unnamed.LanguageDialog;
import unnamed.Analytics;
import unnamed.RingtoneRepository;
import unnamed.Preferences;
import unnamed.NotificationBar;
import unnamed.ShortcutUtil;
import unnamed.LanguageChangedEvent;
import unnamed.LocaleHelper;
import unnamed.FeedbackHelper;
import unnamed.AppUtils;
import unnamed.ShareUtils;

public class SettingsActivity extends AppActivity implements View.OnClickListener, BillingManager.BillingListener, RingtonePermissionManager.GrantListener {

    private CustomSwitchCompat switchView;
    private View switchContainer;
    private TextView toggleIconView;
    private View premiumView;
    private BillingManager.BillingState adHolder;

    private boolean switchChecked;
    // Set while the switch was turned on but the permission is still being requested
    private boolean awaitingPermission;
    private RingtonePermissionManager ringtoneManager;

    /**
     * Only an instance started by applyLanguage carries "changeLangFlag". For that instance,
     * closing also posts LanguageChangedEvent on the default EventBus and starts MainActivity
     * before finishing.
     */
    private void closeSettings() {
        if (getIntent().getBooleanExtra("changeLangFlag", false)) {
            EventBus.getDefault().post(new LanguageChangedEvent());
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    private void showLanguageDialog() {
        // The dialog works with LocaleHelper's index plus one, and applyLanguage subtracts one
        // again. For example, a stored index 0 is shown as 1, and choosing 3 stores 2.
        int currentLang = LocaleHelper.getLanguage(AppContextWrapper.getAppContext()) + 1;
        new LanguageDialog().showLanguageDialog(this, currentLang, newLang -> applyLanguage(currentLang, newLang));
    }

    private void setContainerVisible(boolean visible) {
        switchContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Must run after toggleIconView and switchContainer are found in onCreate, because it sets the
     * icon and the container visibility.
     */
    private void initSwitch() {
        // This preference is read once here. It picks both the icon drawable and the useAltIcon
        // value later passed to NotificationBar.show.
        boolean useAltIcon = Preferences.getBoolean("2Kua1w9f", false);
        toggleIconView.setCompoundDrawablesWithIntrinsicBounds(
                0,
                useAltIcon ? R.drawable.kj : R.drawable.kk,
                0,
                0);

        switchView = findViewById(R.id.wi);
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            // When the permission request is dismissed, the switch and its stored state fall back
            // to off, unless NotificationBar.isAllowed has become true in the meantime.
            private void resetSwitchOnDismiss(DialogInterface dialog) {
                if (!NotificationBar.isAllowed(SettingsActivity.this)) {
                    switchView.setCheckedProgrammatically(false);
                    Preferences.putBoolean("iu7ytGf3", false);
                }
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on while NotificationBar.isAllowed is false starts a
                // permission request and returns early. switchChecked, the container and the
                // preference are then updated only by onGranted or onResume.
                if (isChecked) {
                    if (!NotificationBar.isAllowed(SettingsActivity.this)) {
                        // Set before the request so that onResume, if it runs while the permission
                        // flow is open, ignores the stored choice.
                        awaitingPermission = true;
                        // The manager is created once and then reused. onRequestPermissionsResult
                        // forwards request code 6 to it, so it must exist by then.
                        if (ringtoneManager == null) {
                            ringtoneManager = new RingtonePermissionManager(SettingsActivity.this);
                            ringtoneManager.setPermissionListener(SettingsActivity.this);
                        }
                        ringtoneManager.requestPostNotification(SettingsActivity.this, dialog -> resetSwitchOnDismiss(dialog));
                        return;
                    }
                    // useAltIcon is the value captured when initSwitch ran and is not read again
                    // here.
                    NotificationBar.show(SettingsActivity.this, useAltIcon);
                } else {
                    NotificationBar.cancel(SettingsActivity.this);
                }

                switchChecked = isChecked;
                setContainerVisible(switchChecked);
                // Keeps the preference matching the switch. onPause writes it again from
                // switchView.
                Preferences.putBoolean("iu7ytGf3", isChecked);
            }
        });

        // The switch starts on only if NotificationBar allows it and the stored choice is on. The
        // stored choice defaults to true.
        switchChecked = NotificationBar.isAllowed(this) && Preferences.getBoolean("iu7ytGf3", true);
        switchView.setCheckedProgrammatically(switchChecked);
        setContainerVisible(switchChecked);

        NotificationBar.update(this, false);
    }

    /**
     * Does nothing when the choice equals the current one. Otherwise it stores the new index,
     * re-attaches the app context, reloads the ringtone repository if needed and rebuilds
     * shortcuts. It then replaces this activity with a fresh instance flagged with
     * "changeLangFlag".
     */
    private void applyLanguage(int currentLang, int selectedLang) {
        if (currentLang == selectedLang) {
            return;
        }
        LocaleHelper.setLanguage(AppContextWrapper.getAppContext(), selectedLang - 1);
        AppContextWrapper.getInstance().attachToApp(AppContextWrapper.getAppContext());
        RingtoneRepository.getInstance().loadIfNeeded();
        ShortcutUtil.setupShortcutsForLocale(this);
        Intent intent = new Intent(this, getClass());
        intent.putExtra("changeLangFlag", true);
        startActivity(intent);
        finish();
    }

    private void hidePremiumView() {
        if (premiumView != null) {
            premiumView.setVisibility(View.GONE);
        }
    }

    private void shareApp() {
        // The R.string.mx format takes two arguments in order: the R.string.af text and the share
        // link.
        String shareText = String.format(
                getString(R.string.mx),
                getString(R.string.af),
                ShareUtils.getShareLink());
        ShareUtils.share(this, shareText);
    }

    @Override
    public void onPurchaseResult(int type, boolean success, int reserved) {
    }

    @Override
    public void onBillingStateChanged(BillingManager.BillingState state) {
        adHolder = state;
        if (adHolder.isPurchased()) {
            hidePremiumView();
        }
    }

    @Override
    public void closeActivity() {
        closeSettings();
    }

    @Override
    public void onGranted(int type) {
        switchChecked = true;
        awaitingPermission = false;
        switchView.setCheckedProgrammatically(true);
        setContainerVisible(true);
        NotificationBar.show(this, Preferences.getBoolean("2Kua1w9f", false));
    }

    @Override
    public void onClick(View view) {
        // Ignores clicks once finish has been called, for example a second tap on the close view
        // after closeSettings.
        if (isFinishing()) {
            return;
        }

        switch (view.getId()) {
            case R.id.k4:
                closeSettings();
                break;
            case R.id.ox:
                Analytics.logEvent("Setting", "Premium");
                PremiumActivity.launch(this, 2);
                break;
            case R.id.a08:
                Analytics.logEvent("Setting", "Language");
                showLanguageDialog();
                break;
            case R.id.zz:
                Analytics.logEvent("Setting", "Feedback");
                FeedbackHelper.open(this);
                break;
            case R.id.a1l:
                shareApp();
                Analytics.logEvent("Setting", "Share");
                break;
            case R.id.a0z:
                Analytics.logEvent("Setting", "Policy");
                // Policy and terms both open SettingWebViewActivity and are told apart only by the
                // "content" extra.
                Intent policyIntent = new Intent();
                policyIntent.setClass(this, SettingWebViewActivity.class);
                policyIntent.putExtra("content", "Policy");
                startActivity(policyIntent);
                break;
            case R.id.a21:
                Analytics.logEvent("Setting", "TermsOfUse");
                Intent termsIntent = new Intent();
                termsIntent.setClass(this, SettingWebViewActivity.class);
                termsIntent.putExtra("content", "TermsOfUse");
                startActivity(termsIntent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.aq);

        switchContainer = findViewById(R.id.o4);
        toggleIconView = findViewById(R.id.yy);

        findViewById(R.id.k4).setOnClickListener(this);
        premiumView = findViewById(R.id.ox);
        premiumView.setOnClickListener(this);
        findViewById(R.id.a08).setOnClickListener(this);
        findViewById(R.id.zz).setOnClickListener(this);
        findViewById(R.id.a1l).setOnClickListener(this);
        findViewById(R.id.a0z).setOnClickListener(this);
        findViewById(R.id.a21).setOnClickListener(this);

        TextView versionView = findViewById(R.id.a28);
        // R.string.mo is a format string filled with the app version name.
        versionView.setText(getString(R.string.mo, AppUtils.getVersionName(AppContextWrapper.getAppContext())));

        BillingManager.getInstance().queryPurchases();
        // The state returned by addListener hides the premium entry right away, without waiting
        // for onBillingStateChanged.
        adHolder = BillingManager.getInstance().addListener(this);
        if (adHolder.isPurchased()) {
            hidePremiumView();
        }

        // Called last because it needs the views found above.
        initSwitch();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the BillingManager singleton so its callbacks no longer reach this
        // activity.
        BillingManager.getInstance().removeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // switchView is set only in initSwitch. Once it exists, the switch's current state is
        // saved as the stored choice.
        if (switchView != null) {
            Preferences.putBoolean("iu7ytGf3", switchView.isChecked());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 6 goes to ringtoneManager, which onCheckedChanged creates before it
        // requests the permission.
        if (requestCode == 6) {
            ringtoneManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // While awaitingPermission is set, the stored choice is ignored, so the switch reflects
        // only whether NotificationBar now allows it. The result is then written back as the stored
        // choice.
        switchChecked = NotificationBar.isAllowed(this);
        if (!awaitingPermission) {
            // For example, allowed and stored false gives false, while not allowed gives false
            // whatever is stored.
            switchChecked = switchChecked & Preferences.getBoolean("iu7ytGf3", true);
        }

        switchView.setCheckedProgrammatically(switchChecked);
        setContainerVisible(switchChecked);
        Preferences.putBoolean("iu7ytGf3", switchChecked);

        // Returning from the system settings after the permission was granted there
        if (awaitingPermission && switchChecked && ringtoneManager != null) {
            // Cleared here so that a later resume uses the stored choice again.
            awaitingPermission = false;
            ringtoneManager.refreshAfterSettings(false);
        }

        // A non-empty "kru8b8q1l9" value switches the label to R.string.lw. An empty or missing
        // value leaves the label unchanged.
        if (!TextUtils.isEmpty(Preferences.getString("kru8b8q1l9", ""))) {
            TextView appNameView = findViewById(R.id.a15);
            appNameView.setText(R.string.lw);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.logScreen("Setting");
    }
}
