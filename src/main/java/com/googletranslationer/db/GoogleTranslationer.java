package com.googletranslationer.db;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.googletranslationer.db.cls.TranslationDBMgr;
import com.googletranslationer.db.datas.TranslationEntry;
import com.linklib.utils.MLog;
import com.linklib.utils.OKHttpUtils;

import java.util.Map;

import okhttp3.HttpUrl;

/**
 * Translates lines through the translation server (the setting cherrytv.translate_host) and keeps
 * every translation in the translation database.
 */
public class GoogleTranslationer {
    private static GoogleTranslationer ins;
    private volatile boolean inited;
    private boolean keepTranslations;
    private String host;

    public static synchronized GoogleTranslationer Ins() {
        if (ins == null) {
            ins = new GoogleTranslationer();
        }
        return ins;
    }

    /**
     * Opens the translation database; with keepTranslations, translations are saved to it.
     */
    public void init(Context context, boolean keepTranslations, boolean forceInit) {
        if (inited && !forceInit) {
            return;
        }
        this.keepTranslations = keepTranslations;
        host = System.getProperty("cherrytv.translate_host", "http://translate.cherrytv.example");
        TranslationDBMgr.Ins().getWritableDatabase();
        inited = true;
    }

    public boolean isInited() {
        return inited;
    }

    /**
     * Sends the lines of text (split by separator) to the server and gives each source line's
     * translation; null when the server does not answer with one line for each.
     */
    public Map<String, String> translation(String text, String srcLang, String dstLang, String separator) {
        HttpUrl url = HttpUrl.parse(host + "/translate").newBuilder()
                .addQueryParameter("sl", TextUtils.isEmpty(srcLang) ? "auto" : srcLang)
                .addQueryParameter("tl", dstLang)
                .addQueryParameter("q", text).build();
        String result = OKHttpUtils.getIns().getUrlStr(url.toString());
        String[] srcLines = text.split(separator);
        String[] dstLines = result == null ? new String[0] : result.split(separator);
        if (dstLines.length != srcLines.length) {
            MLog.d("GoogleTranslationer", "translation failed: " + result);
            return null;
        }
        Map<String, String> map = new ArrayMap<>();
        for (int i = 0; i < srcLines.length; i++) {
            map.put(srcLines[i], dstLines[i]);
            if (keepTranslations) {
                TranslationDBMgr.Ins().save(new TranslationEntry(srcLines[i], dstLang, dstLines[i]));
            }
        }
        return map;
    }
}
