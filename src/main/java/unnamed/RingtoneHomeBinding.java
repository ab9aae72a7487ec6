/*
 * Inflates the My tab layout and looks up its buttons, notification switch and label once, keeping
 * them in final fields so callers avoid repeated findViewById. A field is null when the layout has
 * no view with that id.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsavia.videotomp3.widget.CustomSwitchCompat;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

/**
 * The views of layout ringtone_home (the My tab), bound by hand as a generated view binding would.
 */
public final class RingtoneHomeBinding {
    public final View root;
    public final View manageButton;
    public final View favoriteButton;
    public final View premiumButton;
    public final View requestButton;
    public final View settingsButton;
    public final CustomSwitchCompat notificationSwitch;
    public final TextView labelText;

    private RingtoneHomeBinding(View root) {
        this.root = root;
        manageButton = root.findViewById(R.id.my_manage);
        favoriteButton = root.findViewById(R.id.my_favorites);
        premiumButton = root.findViewById(R.id.my_premium);
        requestButton = root.findViewById(R.id.my_request);
        settingsButton = root.findViewById(R.id.my_settings);
        notificationSwitch = root.findViewById(R.id.my_notification);
        labelText = root.findViewById(R.id.my_label);
    }

    public static RingtoneHomeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating detached and adding the view afterwards returns root itself; parent must be
        // non-null when attachToParent is true, or addView throws.
        View root = inflater.inflate(R.layout.ringtone_home, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new RingtoneHomeBinding(root);
    }
}
