package com.linklib.listeners;

import android.view.KeyEvent;
import android.view.View;

/**
 * Receives the item events that the list adapters dispatch.
 */
public interface OnAdapterItemListener {
    void onItemClick(View view, int pos);

    void onItemSelected(View view, int pos);

    void onItemLongClick(View view, int pos);

    void onItemKeyCode(View view, int keyCode, KeyEvent event, int pos);
}
