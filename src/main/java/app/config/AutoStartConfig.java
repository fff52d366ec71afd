package app.config;

import com.linklib.utils.AppAdapter;

/**
 * Whether the app starts with the device, a saved on/off setting (off until set).
 */
public class AutoStartConfig {
    private static final String KEY = "auto_start";
    private static final AutoStartConfig instance = new AutoStartConfig();

    public static AutoStartConfig getInstance() {
        return instance;
    }

    public boolean isAutoStart() {
        return AppAdapter.getInstance().getInt(KEY) == 1;
    }

    public void setAutoStart(boolean autoStart) {
        AppAdapter.getInstance().saveInt(KEY, autoStart ? 1 : 0);
    }
}
