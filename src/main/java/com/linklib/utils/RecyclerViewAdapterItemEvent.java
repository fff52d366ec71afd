/*
 * Names the four item events, one for each callback of OnAdapterItemListener.
 */
package com.linklib.utils;

public enum RecyclerViewAdapterItemEvent {
    SELECTED, CLICK, KEYCODE, LONG_CLICK
}
