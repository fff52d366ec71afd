package com.googletranslationer.db.datas;

/**
 * One kept translation: a source line, the language it was translated to, and the translation.
 */
public class TranslationEntry {
    private final String srcText;
    private final String dstLang;
    private final String translationText;

    public TranslationEntry(String srcText, String dstLang, String translationText) {
        this.srcText = srcText;
        this.dstLang = dstLang;
        this.translationText = translationText;
    }

    public String getSrcText() {
        return srcText;
    }

    public String getDstLang() {
        return dstLang;
    }

    public String getTranslationText() {
        return translationText;
    }
}
