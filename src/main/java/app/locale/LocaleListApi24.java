/*
 * Implements LocaleListImpl by forwarding each call to a wrapped android.os.LocaleList;
 * AppLocaleList uses it as its backing store.
 */
package app.locale;

import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListApi24 implements LocaleListImpl {
    public final LocaleList localeList;

    /**
     * Takes Object and casts it, so anything other than a LocaleList fails here with
     * ClassCastException.
     */
    public LocaleListApi24(Object localeList) {
        this.localeList = (LocaleList) localeList;
    }

    @Override
    public Object unwrap() {
        return this.localeList;
    }

    @Override
    public int size() {
        return this.localeList.size();
    }

    @Override
    public boolean isEmpty() {
        return this.localeList.isEmpty();
    }

    @Override
    public Locale get(int index) {
        return this.localeList.get(index);
    }

    /**
     * Expects another LocaleListImpl, as AppLocaleList.equals passes; the result is the equality
     * of the two unwrapped LocaleLists, which compares their locales in order.
     */
    @Override
    public boolean equals(Object o) {
        return LocaleCompatUtils.equalsLocaleList(((LocaleListImpl)o).unwrap(), this.localeList);
    }

    @Override
    public int hashCode() {
        return this.localeList.hashCode();
    }

    @Override
    public String toString() {
        return this.localeList.toString();
    }

    @Override
    public String toLanguageTags() {
        return this.localeList.toLanguageTags();
    }
}
