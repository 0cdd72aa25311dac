/*
 * Value wrapper around an ordered locale list. Every instance is built on android.os.LocaleList
 * through LocaleListApi24, and equality, hashing and text all delegate to that wrapped list.
 */
package app.locale;

import android.os.Build;

import java.util.Locale;

public final class AppLocaleList {
	public static final AppLocaleList EMPTY = forLocales();

	public final LocaleListImpl impl;

	public AppLocaleList(LocaleListImpl impl) {
		this.impl = impl;
	}

	public static AppLocaleList forLocales(Locale... locales) {

		return new AppLocaleList(new LocaleListApi24(new android.os.LocaleList(locales)));
	}

	/**
	 * Null or empty input returns the shared EMPTY. Otherwise the string is split on commas,
	 * keeping empty pieces (limit -1), e.g. "en-US,fr" gives two locales in that order.
	 */
	public static AppLocaleList forLanguageTags(String languageTags) {
		if (languageTags == null || languageTags.isEmpty()) {
			return EMPTY;
		}

		var localeTags = languageTags.split(",", -1);
		var locales = new Locale[localeTags.length];

		for (int i = 0; i < locales.length; ++i) {
			locales[i] = LocaleUtils.parseLocale(localeTags[i]);
		}

		return forLocales(locales);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof AppLocaleList other && this.impl.equals(other.impl);
	}

	@Override
	public int hashCode() {
		return this.impl.hashCode();
	}

	@Override
	public String toString() {
		return this.impl.toString();
	}
}
