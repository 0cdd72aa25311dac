/*
 * Abstraction over a locale list; AppLocaleList reaches the wrapped platform object through
 * unwrap.
 */
package app.locale;

import java.util.Locale;

public interface LocaleListImpl {
    Object unwrap();
    String toLanguageTags();

    int size();
    boolean isEmpty();

    Locale get(int index);
}
