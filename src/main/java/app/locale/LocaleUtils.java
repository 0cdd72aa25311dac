/*
 * Parses language tags into locales and decides whether two locales count as the same. They do
 * when the language matches, neither is a pseudo-locale (en-XA, ar-XB), and either their likely
 * scripts match or, with no script found, their countries match.
 */
package app.locale;

import androidx.core.text.ICUCompat;

import java.util.Locale;

public abstract class LocaleUtils {
	public static final Locale[] PSEUDO_LOCALES = {
			new Locale("en", "XA"),
			new Locale("ar", "XB")
	};

	public static Locale parseLocale(String locale) {
		return Locale.forLanguageTag(locale);
	}

	public static boolean isEquivalentLocale(Locale a, Locale b) {
		if (a.equals(b)) {
			return true;
		}

		if (!a.getLanguage().equals(b.getLanguage())) {
			return false;
		}

		for (var pseudo : PSEUDO_LOCALES) {
			if (pseudo.equals(a)) {
				return false;
			}
		}

		for (var pseudo : PSEUDO_LOCALES) {
			if (pseudo.equals(b)) {
				return false;
			}
		}

		// With a script, only scripts are compared: en-US and en-GB both maximize to Latn and
		// match, while zh-TW (Hant) and zh-CN (Hans) do not.
		var aScript = ICUCompat.maximizeAndGetScript(a);

		if (aScript.isEmpty()) {
			var aCountry = a.getCountry();

			// Without a script, countries count only when a names one; an empty country in a
			// matches any country in b.
			if (!aCountry.isEmpty() && !aCountry.equals(b.getCountry())) {
				return false;
			}
		} else {
			return aScript.equals(ICUCompat.maximizeAndGetScript(b));
		}

		return true;
	}
}
