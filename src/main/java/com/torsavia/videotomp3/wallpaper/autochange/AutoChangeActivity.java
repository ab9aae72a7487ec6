/*
 * Shows one switch for wallpaper auto-change and keeps it in step with the stored flag. The switch
 * starts from the saved value. Every later change writes the flag and logs an On or Off event, and
 * it redraws the notification bar with the new state only when the bar's own flag is set.
 */
package com.torsavia.videotomp3.wallpaper.autochange;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.torsavia.videotomp3.application.AppActivity;
import com.torsavia.videotomp3.widget.CustomSwitchCompat;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import unnamed.Analytics;
import unnamed.Preferences;
import unnamed.NotificationBar;

/**
 * The wallpaper auto-change setting, stored under "2Kua1w9f" (the wallpaper home's button shows
 * it). When the notification bar is on ("iu7ytGf3"), it is redrawn with the new setting.
 */
public class AutoChangeActivity extends AppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wall_auto_change);
        Toolbar toolbar = findViewById(R.id.y_);
        toolbar.setNavigationOnClickListener(v -> finish());
        CustomSwitchCompat autoSwitch = findViewById(R.id.wall_auto_switch);
        // Set before the listener is attached, so loading the stored value writes nothing and logs
        // no event.
        autoSwitch.setCheckedProgrammatically(Preferences.getBoolean("2Kua1w9f", false));
        autoSwitch.setOnCheckedChangeListener((button, isChecked) -> {
            Preferences.putBoolean("2Kua1w9f", isChecked);
            Analytics.logEvent("AutoChanger", isChecked ? "On" : "Off");
            if (Preferences.getBoolean("iu7ytGf3", false)) {
                NotificationBar.show(this, isChecked);
            }
        });
    }
}
