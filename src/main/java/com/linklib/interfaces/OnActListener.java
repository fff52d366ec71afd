package com.linklib.interfaces;

/**
 * Told by an ActCls task when the data it fetched is ready.
 */
public interface OnActListener {
    void onGetDataOver();
}
