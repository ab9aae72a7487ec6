/*
 * Holds the fixed list of selectable language tags and builds their native names once, when the
 * class loads. The stored setting is a position in languageTags, so reordering or removing a tag
 * changes which language an already saved index means; appending keeps old choices valid.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The languages offered in the language dialog, in dialog order (after the system entry).
 */
public final class LanguageData {

    /** BCP 47 tags; LocaleHelper stores an index into this array. */
    public static final String[] languageTags = {
            "en", "es", "pt", "fr", "de", "it", "ru", "ar", "hi", "id", "vi", "tr", "ja", "ko"
    };

    /** Each language's name in that language, parallel to languageTags. */
    public static final List<String> languageList = buildNames();

    private LanguageData() {
    }

    private static List<String> buildNames() {
        List<String> names = new ArrayList<>();
        for (String tag : languageTags) {
            Locale locale = Locale.forLanguageTag(tag);
            String name = locale.getDisplayLanguage(locale);
            // Capitalises only the first letter, using the language's own locale rules, e.g.
            // "español" becomes "Español".
            names.add(name.substring(0, 1).toUpperCase(locale) + name.substring(1));
        }
        return Collections.unmodifiableList(names);
    }
}
