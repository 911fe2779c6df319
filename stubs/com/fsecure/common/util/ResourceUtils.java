/*
 * Stand-in for the maker's common library, which no registry serves: a small working
 * replacement written from this project's calls, with only the members it uses.
 */
package com.fsecure.common.util;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Looks strings up in the resource bundle "Resources" of the calling class's package.
 */
public final class ResourceUtils {
    private static final StackWalker WALKER =
        StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

    private ResourceUtils() {
    }

    /** The string for the default locale. */
    public static String getResourceString(String key) {
        return bundle(Locale.getDefault()).getString(key);
    }

    /** The string for the default locale, with args put in by MessageFormat. */
    public static String getResourceString(String key, Object[] args) {
        return MessageFormat.format(bundle(Locale.getDefault()).getString(key), args);
    }

    /** The string of the base (root-locale) bundle. */
    public static String getDefaultResourceString(String key) {
        return bundle(Locale.ROOT).getString(key);
    }

    /** The string of the base (root-locale) bundle, with args put in by MessageFormat. */
    public static String getDefaultResourceString(String key, Object[] args) {
        return MessageFormat.format(bundle(Locale.ROOT).getString(key), args);
    }

    /** Opens name as a resource of owner, or gives null when there is none. */
    public static InputStream getResourceStream(Class owner, String name) {
        return owner.getResourceAsStream(name);
    }

    private static ResourceBundle bundle(Locale locale) {
        Class<?> caller = WALKER.walk(frames -> frames
            .filter(frame -> frame.getDeclaringClass() != ResourceUtils.class)
            .findFirst()).get().getDeclaringClass();
        String packageName = caller.getPackageName();
        String baseName = packageName.isEmpty() ? "Resources" : packageName + ".Resources";
        return ResourceBundle.getBundle(baseName, locale, caller.getClassLoader());
    }
}
