/*
 * Hand-written view binding that inflates the language dialog's layout and exposes its list.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

/**
 * View binding for res/layout/dialog_language.xml (written by hand: the build has no binding
 * generator).
 */
public final class DialogLanguageBinding {
    private final View rootView;
    public final RecyclerView rvLanguage;

    private DialogLanguageBinding(View rootView, RecyclerView rvLanguage) {
        this.rootView = rootView;
        this.rvLanguage = rvLanguage;
    }

    public View getRoot() {
        return rootView;
    }

    public static DialogLanguageBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DialogLanguageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches, so root is always the layout itself and not the parent.
        // Attaching is done by hand below.
        View root = inflater.inflate(R.layout.dialog_language, parent, false);
        if (attachToParent) {
            // attachToParent needs a non-null parent.
            parent.addView(root);
        }
        return new DialogLanguageBinding(root, root.findViewById(R.id.rvLanguage));
    }
}
