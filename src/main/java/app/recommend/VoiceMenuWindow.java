/*
 * Centred popup of up to three buttons for choosing a voice language setting. The constructor
 * labels each button from one string array and tags it with the matching entry of a second array.
 * A click saves that tag through AppAdapter under the key named by a string resource and closes
 * the popup. release() only detaches the click listener, after which clicks do nothing while the
 * popup itself remains.
 */
package app.recommend;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.cherrytv.R;
import com.linklib.utils.AppAdapter;

public class VoiceMenuWindow {
    private MenuClickListener clickListener;
    private Button [] buttons;
    private PopupWindow popupWindow;

    public VoiceMenuWindow(Context ctx) {
        clickListener = new MenuClickListener(this);

        LayoutInflater inflater = LayoutInflater.from(ctx);
        View layout = inflater.inflate(R.layout.voice_menu_layout, null);
        int [] buttonIdArr = {R.id.voice_menu_v, R.id.voice_menu_v1, R.id.voice_menu_v2};
        Resources rs = ctx.getResources();
        String [] arr = rs.getStringArray(R.array.voice_set_title_arr);
        String [] valuArr = rs.getStringArray(R.array.voice_set_val_arr);
        // The title array decides how many buttons are filled: it may have at most three entries,
        // one per id in buttonIdArr, and the value array needs at least as many.
        int size = arr.length;
        this.buttons = new Button[size];
        Button btn;
        for (int i = 0; i < size; i++) {
            btn = layout.findViewById(buttonIdArr[i]);
            buttons[i] = btn;
            btn.setText(arr[i]);
            btn.setOnClickListener(clickListener);
            btn.setTag(valuArr[i]);
        }

        // Width comes from a dimension resource; the height wraps the buttons.
        int width = (int) rs.getDimension(R.dimen.main_menu_window_width),
                height = ViewGroup.LayoutParams.WRAP_CONTENT;
        popupWindow = new PopupWindow(layout, width, height);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        BitmapDrawable dr = new BitmapDrawable();
        popupWindow.setBackgroundDrawable(dr);

    }

    public void release(){
        if (this.clickListener != null){
            this.clickListener.detach();
            this.clickListener = null;
        }
    }

    public void dismiss(){
        this.popupWindow.dismiss();
    }


    public void show(View target){
        this.popupWindow.showAtLocation(target, Gravity.CENTER,0, 0);
    }

    private static class MenuClickListener implements View.OnClickListener{
        private VoiceMenuWindow owner;

        public MenuClickListener(VoiceMenuWindow owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            // Returns early after release().
            if (owner == null) return;

            String value = (String) v.getTag();
            Context ctx = v.getContext();
            // The stored value is the clicked button's tag, so the second button saves the second
            // entry of the value array.
            AppAdapter.getInstance().saveStr(ctx.getString(R.string.voice_extra_language), value);
            owner.dismiss();
        }

        public void detach(){
            owner = null;
        }
    }
}
