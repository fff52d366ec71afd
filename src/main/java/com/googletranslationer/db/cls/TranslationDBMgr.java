/*
 * Keeps translations in one SQLite file through a single helper reached by Ins(): save writes one
 * entry, and getTranslationEntryQuery builds the lookup for one source line and one target
 * language. The helper is built from AppMain's context, so the application object must exist
 * before the first call.
 */
package com.googletranslationer.db.cls;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.googletranslationer.db.datas.TranslationEntry;
import com.utils.AppMain;

import z2.TranslationQuery;

/**
 * The translation database: one row for each source line and target language.
 */
public class TranslationDBMgr extends SQLiteOpenHelper {
    private static TranslationDBMgr ins;

    private TranslationDBMgr(Context context) {
        // This is version 1 and onUpgrade does nothing, so raising the version number here would
        // leave the existing table as it is.
        super(context, "translation.db", null, 1);
    }

    public static synchronized TranslationDBMgr Ins() {
        if (ins == null) {
            ins = new TranslationDBMgr(AppMain.getAppCtx());
        }
        return ins;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the file is first made; the key over SRC_TEXT and DST_LANG
        // allows one row per line and language, which is what lets save replace a row instead of
        // adding one.
        db.execSQL("CREATE TABLE TRANSLATION (SRC_TEXT TEXT NOT NULL, DST_LANG TEXT NOT NULL,"
                + " TRANSLATION_TEXT TEXT NOT NULL, PRIMARY KEY (SRC_TEXT, DST_LANG))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * A query for the translation of one source line (parameter 0) into one language (1).
     */
    public TranslationQuery<TranslationEntry> getTranslationEntryQuery(String srcText, String dstLang) {
        return new TranslationQuery<>(getReadableDatabase(),
                "SELECT SRC_TEXT, DST_LANG, TRANSLATION_TEXT FROM TRANSLATION WHERE SRC_TEXT = ? AND DST_LANG = ?",
                new String[]{srcText, dstLang},
                cursor -> new TranslationEntry(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
    }

    public void save(TranslationEntry entry) {
        ContentValues values = new ContentValues();
        values.put("SRC_TEXT", entry.getSrcText());
        values.put("DST_LANG", entry.getDstLang());
        values.put("TRANSLATION_TEXT", entry.getTranslationText());
        // With CONFLICT_REPLACE, saving "Hello" into "de" twice leaves a single row that holds the
        // later translation.
        getWritableDatabase().insertWithOnConflict("TRANSLATION", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
