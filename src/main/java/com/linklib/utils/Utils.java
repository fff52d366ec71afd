package com.linklib.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

public class Utils {

    public static void sendMsg(Handler handler, int what) {
        sendMsg(handler, what, 0L);
    }

    /**
     * A message of the same kind that is still waiting is dropped first, so a delayed message
     * (such as hiding the lists) restarts its delay.
     */
    public static void sendMsg(Handler handler, int what, long delayMillis) {
        if (handler != null) {
            handler.removeMessages(what);
            handler.sendEmptyMessageDelayed(what, delayMillis);
        }
    }

    public static void sendMsg(Handler handler, Object obj, int what) {
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, what, obj));
        }
    }

    public static void sendMsg(Handler handler, Bundle data, int what) {
        if (handler != null) {
            Message msg = Message.obtain(handler, what);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    /**
     * Writes the text to a file of that name in the app's external files folder (its files folder
     * where there is none).
     */
    public static boolean saveDataToSD(Context context, String name, String content) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The installed version code of the package, or -1 when it is not installed.
     */
    public static int getVerCode(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info.versionCode;
        } catch (Exception e) {
            return -1;
        }
    }

    public static void changeViewFocus(View view, boolean focusable, boolean requestFocus) {
        view.setFocusable(focusable);
        view.setFocusableInTouchMode(focusable);
        if (requestFocus) {
            view.requestFocus();
        }
    }
}
