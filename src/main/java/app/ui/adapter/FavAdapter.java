package app.ui.adapter;

import android.content.Context;

/**
 * Adapter for the favourites panel of the side menu: a channel list under the names the menu uses.
 */
public class FavAdapter extends ChalAdapter {

    public FavAdapter(Context context) {
        super(context);
    }

    public int getCount() {
        return getItemCount();
    }

    public int getSelIndex() {
        return getSelectedIndex();
    }

    public void selectIndex(int index) {
        focusItem(Math.max(0, index));
    }
}
