/*
 * Stand-in for the OpenCC Android library (com.zqc.opencc), which no registry serves here: the
 * member the app calls, handing the conversion on to opencc4j.
 */
package com.zqc.opencc.android.lib;

import android.content.Context;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

public final class ChineseConverter {
    public static String convert(String text, ConversionType type, Context context) {
        return type == ConversionType.T2S ? ZhConverterUtil.toSimple(text) : text;
    }
}
