package com.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.selvarel.datas.Kind;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import media.Challenge;

/**
 * The application, and the channel state that the lists, the player and the voice tasks share.
 */
public class AppMain extends Application {
    private static AppMain app;

    // kinds in list order, and each kind's channels by kind name
    public static List<Kind> kindKeys = new ArrayList<>();
    public static Map<String, List<Challenge>> kindVals = new ConcurrentHashMap<>();
    // the kind that plays, the kind shown in the lists, and channel positions within them
    public static int kindIndex, selKindIndex, curChalIndex, preChalIndex, selChalIndex;
    public static Challenge curChal;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }

    public static Context getAppCtx() {
        return app;
    }

    public static Resources getAppRes() {
        return app.getResources();
    }
}
