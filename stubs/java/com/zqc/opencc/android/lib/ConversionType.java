/*
 * Stand-in for the OpenCC Android library's conversion kinds (com.zqc.opencc): the one the app uses.
 */
package com.zqc.opencc.android.lib;

public enum ConversionType {
    T2S
}
