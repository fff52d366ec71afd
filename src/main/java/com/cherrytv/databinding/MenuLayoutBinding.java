/*
 * Inflates the menu layout once and looks up its views by id, keeping them in public fields that
 * callers bind listeners and adapters to.
 */
package com.cherrytv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cherrytv.R;

/**
 * View binding of res/layout/menu_layout.xml: the side menu and its favourites panel.
 */
public final class MenuLayoutBinding {
    private final View root;
    public final FrameLayout favLayout;
    public final RecyclerView favList;
    public final TextView menuFav;
    public final TextView menuHwDec;
    public final TextView menuSfDec;
    public final TextView menuAutoStart;
    public final TextView menuSetting;

    private MenuLayoutBinding(View root) {
        this.root = root;
        // A lookup gives null when the layout has no view with that id; the fields are set once
        // here and never change.
        favLayout = root.findViewById(R.id.fav_layout);
        favList = root.findViewById(R.id.fav_list);
        menuFav = root.findViewById(R.id.menu_fav);
        menuHwDec = root.findViewById(R.id.menu_hw_dec);
        menuSfDec = root.findViewById(R.id.menu_sf_dec);
        menuAutoStart = root.findViewById(R.id.menu_auto_start);
        menuSetting = root.findViewById(R.id.menu_setting);
    }

    public static MenuLayoutBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent and not attached, so the root gets no layout params from a
        // container; MainActivity puts it in a PopupWindow.
        return new MenuLayoutBinding(inflater.inflate(R.layout.menu_layout, null, false));
    }

    public View getRoot() {
        return root;
    }
}
