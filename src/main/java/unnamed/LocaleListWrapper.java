/*
 * Wraps the platform LocaleList behind LocaleListDelegate. Each query goes straight to the wrapped
 * list, and unwrap returns that list so two delegates can be compared.
 */
package unnamed;

import android.os.LocaleList;

import java.util.Locale;

final class LocaleListWrapper implements LocaleListDelegate {

    private final LocaleList localeList;

    LocaleListWrapper(Object localeList) {
        // The argument is typed Object but must be a LocaleList; anything else fails with a
        // ClassCastException when the wrapper is built.
        this.localeList = (LocaleList) localeList;
    }

    @Override
    public boolean equals(Object obj) {
        // obj must be a LocaleListDelegate. Equality comes from the two unwrapped lists, which
        // fits hashCode being taken from the wrapped list too.
        return localeList.equals(((LocaleListDelegate) obj).unwrap());
    }

    @Override
    public Locale get(int index) {
        return localeList.get(index);
    }

    @Override
    public int hashCode() {
        return localeList.hashCode();
    }

    @Override
    public boolean isEmpty() {
        return localeList.isEmpty();
    }

    @Override
    public int size() {
        return localeList.size();
    }

    @Override
    public String toString() {
        return localeList.toString();
    }

    @Override
    public String toLanguageTags() {
        return localeList.toLanguageTags();
    }

    @Override
    public Object unwrap() {
        return localeList;
    }
}
