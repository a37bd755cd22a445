/*
 * A callback that receives either one locale string or the full array once the locales have
 * loaded.
 */
package com.b.e.locale;

public interface LocaleListener {
    void accept(String str);

    void onLocalesLoaded(String[] strArr);
}
