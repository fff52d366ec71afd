/*
 * Holds small text checks used around translation, and reads the language of the device's first
 * locale.
 */
package com.googletranslationer.db.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.regex.Pattern;

public class TransUtils {
    /**
     * Matches one character from U+4E00 to U+9FA5, the main CJK ideograph block; find() is true as
     * soon as one such character appears anywhere.
     */
    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");
    private static final Pattern LOWER_CASE = Pattern.compile("[a-z]");

    /**
     * The language of the device, or defLang where it has none.
     */
    public static String getDstLang(Context context, String defLang) {
        // Only the first locale in the device's list counts.
        String lang = context.getResources().getConfiguration().getLocales().get(0).getLanguage();
        return TextUtils.isEmpty(lang) ? defLang : lang;
    }

    public static boolean isContainChinese(String text) {
        return text != null && CHINESE.matcher(text).find();
    }

    public static boolean isContainLowerCase(String text) {
        return text != null && LOWER_CASE.matcher(text).find();
    }
}
