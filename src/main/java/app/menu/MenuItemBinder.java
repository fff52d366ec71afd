/*
 * Wires click, focus and key listeners onto the items of a popup menu, and each bind method
 * returns this so the calls can be chained. Every item gets the changecolor drawable when it gains
 * focus and a transparent background when it loses it, and a key-down MENU press on any item sends
 * message 18 to the activity's handler. Clicks either write the stored decoder index, flip the
 * auto-start setting, or show the favorites panel. The favorites click, focus and key handlers
 * share the focusOnMenu flag, which decides whether that panel hides when the item loses focus.
 */
package app.menu;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cherrytv.MainActivity;
import com.cherrytv.R;
import com.linklib.utils.AppAdapter;
import com.linklib.utils.MLog;
import com.linklib.utils.Utils;
import com.utils.AppMain;

import app.ui.adapter.FavAdapter;

import app.config.AutoStartConfig;

public class MenuItemBinder {
    private static final String TAG = MenuItemBinder.class.getSimpleName();
    private final MainActivity activity;
    private final PopupWindow popup;
    /**
     * True while focus belongs to the menu items; set false only when DPAD_LEFT hands focus to the
     * favorites list.
     */
    private boolean focusOnMenu;

    public MenuItemBinder(MainActivity activity, PopupWindow popup) {
        this.popup = popup;
        this.activity = activity;
        this.focusOnMenu = true;
    }

    /**
     * The selected state is set together with the background so selector drawables follow focus;
     * "#00000000" is fully transparent ARGB.
     */
    private static void setMenuFocusBg(View view, boolean hasFocus) {
        view.setSelected(hasFocus);
        if (hasFocus) {
            view.setBackgroundResource(R.drawable.changecolor);
        } else {
            view.setBackgroundColor(Color.parseColor("#00000000"));
        }
    }

    /**
     * Only key-down is handled, so one press acts once; returning false leaves the event
     * unconsumed so default key handling still runs.
     */
    private boolean onMenuKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            return false;
        }

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            Utils.sendMsg(activity.getMhandle(), 18);
        }
        return false;
    }

    /**
     * Repeats the focus-gain path: resets the flag, highlights, shows favLayout and loads the kind
     * that AppMain.kindVals maps the sc_tv string to, passing -1.
     */
    private void onFavoriteClick(FavAdapter adapter, View view) {
        focusOnMenu = true;
        view.setBackgroundResource(R.drawable.changecolor);
        activity.menuLayoutBinding.favLayout.setVisibility(View.VISIBLE);
        adapter.loadKind(AppMain.kindVals.get(AppMain.getAppRes().getString(R.string.sc_tv)), -1);
    }

    /**
     * On focus loss the panel is hidden only while focusOnMenu is true; after DPAD_LEFT cleared
     * it, the blur comes from focus moving into the list, so the panel and highlight are kept.
     */
    private void onFavoriteFocusChange(FavAdapter adapter, View view, boolean hasFocus) {
        view.setSelected(hasFocus);
        if (hasFocus) {
            focusOnMenu = true;
            view.setBackgroundResource(R.drawable.changecolor);
            activity.menuLayoutBinding.favLayout.setVisibility(View.VISIBLE);
            adapter.loadKind(AppMain.kindVals.get(AppMain.getAppRes().getString(R.string.sc_tv)), -1);
        } else {
            if (focusOnMenu) {
                view.setBackgroundColor(Color.parseColor("#00000000"));
                activity.menuLayoutBinding.favLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Never consumes the event. DPAD_LEFT acts only when the adapter has items, so an empty
     * favorites list leaves focus on the menu.
     */
    private boolean onFavoriteKey(FavAdapter adapter, View menuContainer, ViewGroup appsContainer, View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            return false;
        }

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            focusOnMenu = true;
            Utils.sendMsg(activity.getMhandle(), 18);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && adapter.getCount() > 0) {
            // move focus from the menu into the favorites list
            focusOnMenu = false;
            // Order matters: the menu's parent is unfocused and blocks its descendants first, so
            // the focus search cannot land back on a menu item, and only then is appsContainer
            // given focus.
            ViewGroup parent = (ViewGroup) menuContainer.getParent();
            Utils.changeViewFocus(parent, false, false);
            parent.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            Utils.changeViewFocus(appsContainer, true, false);
            MLog.d(TAG, "fav sel Index " + adapter.getSelIndex());
            // Posted so the restore runs on a later pass of the UI thread's queue, after this key
            // event and the focus change have finished.
            parent.post(() -> restoreFavoriteFocus(appsContainer, adapter));
        }
        return false;
    }

    /**
     * Lets appsContainer's children take focus again, then re-selects the adapter's remembered
     * index so the list resumes at its previous item.
     */
    private static void restoreFavoriteFocus(ViewGroup appsContainer, FavAdapter adapter) {
        appsContainer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        MLog.d(TAG, "fav sel Index " + adapter.getSelIndex());
        adapter.selectIndex(adapter.getSelIndex());
    }

    private static void setHwDecFocusBg(View view, boolean hasFocus) {
        view.setSelected(hasFocus);
        if (hasFocus) {
            view.setBackgroundResource(R.drawable.changecolor);
        } else {
            view.setBackgroundColor(Color.parseColor("#00000000"));
        }
    }

    private boolean onHwDecKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            return false;
        }

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            Utils.sendMsg(activity.getMhandle(), 18);
        }
        return false;
    }

    /**
     * Hardware decoding is index 0 of the stored "dec_index"; message 18 is sent first in both
     * branches. If the index is already 0, only an error toast is shown and nothing is saved.
     */
    private void onHwDecClick(View view) {
        Utils.sendMsg(activity.getMhandle(), 18);

        if (AppAdapter.getInstance().getInt("dec_index") == 0) {
            showToast(AppMain.getAppRes().getString(R.string.change_dec_err));
        } else {
            // Saves 0, calls changeDec, then queues message 3 to run 1000 ms later.
            AppAdapter.getInstance().saveInt("dec_index", 0);
            activity.changeDec();
            Utils.sendMsg(activity.getMhandle(), 3, 1000L);

            // The change_dec string is a format pattern that the hw_dec name is filled into.
            var message = String.format(AppMain.getAppRes().getString(R.string.change_dec), AppMain.getAppRes().getString(R.string.hw_dec));
            showToast(message);
        }
    }

    private static void setSoftDecFocusBg(View view, boolean hasFocus) {
        view.setSelected(hasFocus);
        if (hasFocus) {
            view.setBackgroundResource(R.drawable.changecolor);
        } else {
            view.setBackgroundColor(Color.parseColor("#00000000"));
        }
    }

    private boolean onSoftDecKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            return false;
        }

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            Utils.sendMsg(activity.getMhandle(), 18);
        }
        return false;
    }

    /**
     * Static and built on the application context, so it can be called without an instance or
     * activity. toast_layout is inflated with a null parent, which is why the lint warning is
     * suppressed. The toast shows briefly, centered at the top and shifted down by the
     * show_toast_yOffset dimension.
     */
    public static void showToast(String message) {
        @SuppressLint("InflateParams")
        var tlayout = LayoutInflater.from(AppMain.getAppCtx()).inflate(R.layout.toast_layout, null);
        var toastText = (TextView) tlayout.findViewById(R.id.toast_text);
        toastText.setText(message);
        var yOffset = (int) AppMain.getAppRes().getDimension(R.dimen.show_toast_yOffset);
        var toast = new Toast(AppMain.getAppCtx());
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, yOffset);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(tlayout);
        toast.show();
    }

    /**
     * Mirrors the hardware click with index 1: if the index is already 1, only the error toast is
     * shown; otherwise it saves 1, calls changeDec, queues message 3 and names sf_dec in the
     * toast.
     */
    private void onSoftDecClick(View view) {
        Utils.sendMsg(activity.getMhandle(), 18);

        if (AppAdapter.getInstance().getInt("dec_index") == 1) {
            showToast(AppMain.getAppRes().getString(R.string.change_dec_err));
        } else {
            AppAdapter.getInstance().saveInt("dec_index", 1);
            activity.changeDec();
            Utils.sendMsg(activity.getMhandle(), 3, 1000L);

            var message = String.format(AppMain.getAppRes().getString(R.string.change_dec), AppMain.getAppRes().getString(R.string.sf_dec));
            showToast(message);
        }
    }

    private static void setAutoStartFocusBg(View view, boolean hasFocus) {
        view.setSelected(hasFocus);
        if (hasFocus) {
            view.setBackgroundResource(R.drawable.changecolor);
        } else {
            view.setBackgroundColor(Color.parseColor("#00000000"));
        }
    }

    private boolean onAutoStartKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            return false;
        }

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            Utils.sendMsg(activity.getMhandle(), 18);
        }
        return false;
    }

    /**
     * Reads the setting again after flipping it, so the label and toast show the new state: if it
     * was on, it is set false and turn_off is chosen.
     */
    private void toggleAutoStart(TextView autoStartText, View v) {
        if (AutoStartConfig.getInstance().isAutoStart()) {
            AutoStartConfig.getInstance().setAutoStart(false);
        } else {
            AutoStartConfig.getInstance().setAutoStart(true);
        }

        var toastText = autoStartText.getContext().getString(R.string.auto_start, autoStartText.getContext().getString(AutoStartConfig.getInstance().isAutoStart() ? R.string.turn_on : R.string.turn_off));
        // The label and the toast get the same text; message 18 is sent last, after both.
        autoStartText.setText(toastText);
        MenuItemBinder.showToast(toastText);
        Utils.sendMsg(activity.getMhandle(), 18);
    }

    /**
     * Binds click, focus and key handlers in one call, so items can be set up as
     * binder.bindAutoStartListeners(t).bindHwDecListeners(h).
     */
    public MenuItemBinder bindAutoStartListeners(TextView autoStartText) {
        autoStartText.setOnClickListener(v -> toggleAutoStart(autoStartText, v));
        autoStartText.setOnFocusChangeListener(MenuItemBinder::setAutoStartFocusBg);
        autoStartText.setOnKeyListener(this::onAutoStartKey);
        return this;
    }

    public MenuItemBinder bindFavoriteListeners(View favView, FavAdapter adapter, ViewGroup appsContainer) {
        favView.setOnClickListener(v -> onFavoriteClick(adapter, v));
        favView.setOnFocusChangeListener((v, hasFocus) -> onFavoriteFocusChange(adapter, v, hasFocus));
        // favView itself is passed as menuContainer, so its parent is the group that DPAD_LEFT
        // blocks.
        favView.setOnKeyListener((view, keyCode, event) -> onFavoriteKey(adapter, favView, appsContainer, view, keyCode, event));
        return this;
    }

    public MenuItemBinder bindHwDecListeners(View hardwareText) {
        hardwareText.setOnClickListener(this::onHwDecClick);
        hardwareText.setOnFocusChangeListener(MenuItemBinder::setHwDecFocusBg);
        hardwareText.setOnKeyListener(this::onHwDecKey);
        return this;
    }

    public MenuItemBinder bindSoftDecListeners(View softwareText) {
        softwareText.setOnClickListener(this::onSoftDecClick);
        softwareText.setOnFocusChangeListener(MenuItemBinder::setSoftDecFocusBg);
        softwareText.setOnKeyListener(this::onSoftDecKey);
        return this;
    }

    /**
     * This item gets only focus and key handling; no click listener is set here.
     */
    public MenuItemBinder bindMenuKeyListeners(View settingText) {
        settingText.setOnFocusChangeListener(MenuItemBinder::setMenuFocusBg);
        settingText.setOnKeyListener(this::onMenuKey);
        return this;
    }

}
