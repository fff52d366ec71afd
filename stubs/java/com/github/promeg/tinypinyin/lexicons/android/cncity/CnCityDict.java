/*
 * Stand-in for TinyPinyin's city-name dictionary (com.github.promeg), which no registry serves
 * here. The app converts one character at a time, where a word dictionary has nothing to add, so
 * this is only the object that Pinyin.Config takes.
 */
package com.github.promeg.tinypinyin.lexicons.android.cncity;

import android.content.Context;

public final class CnCityDict {
    private static CnCityDict instance;

    public static synchronized CnCityDict getInstance(Context context) {
        if (instance == null) {
            instance = new CnCityDict();
        }
        return instance;
    }
}
