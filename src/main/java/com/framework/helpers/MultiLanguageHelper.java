/*
 * Compares the default locale's language code with "th" for Thai.
 */
package com.framework.helpers;

import java.util.Locale;

/**
 * The app's language.
 */
public class MultiLanguageHelper {

    public static boolean isThai() {
        return "th".equals(Locale.getDefault().getLanguage());
    }
}
