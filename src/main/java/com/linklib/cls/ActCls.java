package com.linklib.cls;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.FileProvider;

import com.linklib.data.UpdateApp;
import com.linklib.interfaces.OnActListener;
import com.linklib.utils.HostUtil;
import com.linklib.utils.OKHttpUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Base of the app's task host: runs its tasks on a thread pool, keeps the listeners told when data
 * is ready, and downloads and installs app updates.
 */
public class ActCls {
    private ExecutorService executor = Executors.newCachedThreadPool();
    private final List<OnActListener> actListeners = new CopyOnWriteArrayList<>();

    public Future<?> submitTask(Runnable task) {
        return executor.submit(task);
    }

    /**
     * The address of one of the data host's services, named by its method id (1-1-4 is the channel
     * list).
     */
    public String getOthMethodVal(String methodId) {
        return String.format("%s/api/%s", HostUtil.Ins().getCurDataHost(), methodId);
    }

    public void addActListener(OnActListener listener) {
        if (listener != null && !actListeners.contains(listener)) {
            actListeners.add(listener);
        }
    }

    public void removeActListener(OnActListener listener) {
        actListeners.remove(listener);
    }

    public List<OnActListener> getActListeners() {
        return actListeners;
    }

    public int getActListenerNum() {
        return actListeners.size();
    }

    /**
     * The headers that identify this app to its own servers; with withVersion, its version too.
     */
    public Map<String, String> reqInnerHeaders(Context context, boolean withVersion) {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-App-Package", context.getPackageName());
        if (withVersion) {
            headers.put("X-App-Version", String.valueOf(com.linklib.utils.Utils.getVerCode(context, context.getPackageName())));
        }
        return headers;
    }

    /**
     * Downloads the update's package file and hands it to the system installer.
     */
    public boolean downloadUpdate(Context context, UpdateApp updateApp) {
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File apk = new File(dir, updateApp.getPackageName() + "_" + updateApp.getVersion() + ".apk");
        if (!OKHttpUtils.getIns().download(updateApp.getUrl(), apk)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk),
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
        return true;
    }

    public void onStop(Context context) {
    }

    /**
     * Stops every task; the host takes no new ones afterwards.
     */
    public void release(Context context) {
        actListeners.clear();
        executor.shutdownNow();
    }
}
