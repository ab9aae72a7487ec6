/*
 * Gives typed access to the text and checkbox of one language row, found by id once when the row
 * is inflated.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

/**
 * View binding for res/layout/list_item_language.xml (written by hand: the build has no binding
 * generator).
 */
public final class ListItemLanguageBinding {
    private final View rootView;
    public final TextView tvLanguage;
    public final CheckBox cbLanguage;

    private ListItemLanguageBinding(View rootView, TextView tvLanguage, CheckBox cbLanguage) {
        this.rootView = rootView;
        this.tvLanguage = tvLanguage;
        this.cbLanguage = cbLanguage;
    }

    public View getRoot() {
        return rootView;
    }

    public static ListItemLanguageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with the parent but attachToParent false lets the parent supply layout params
        // while still returning the row's own root view.
        View root = inflater.inflate(R.layout.list_item_language, parent, false);
        if (attachToParent) {
            // When attachToParent is true, the row is added to the parent here, so parent must be
            // non-null in that case.
            parent.addView(root);
        }
        return new ListItemLanguageBinding(root, root.findViewById(R.id.tvLanguage), root.findViewById(R.id.cbLanguage));
    }
}
