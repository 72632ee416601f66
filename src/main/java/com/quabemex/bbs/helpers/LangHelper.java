/*
 * Maps a device Locale's language code to one of the LangId constants, held by a single shared
 * LangHelper instance.
 */
package com.quabemex.bbs.helpers;

import com.quabemex.bbs.BuildConfig;

import java.util.Locale;

public class LangHelper {

    private static LangHelper sInstance = new LangHelper();
    private static LangId defaultLangId = LangId.en;

    private LangHelper() {
    }

    public static LangHelper getInstance() {
        return sInstance;
    }

    /**
     * Codes listed in BuildConfig.SNG_LANGS return ru first; otherwise valueOf matches the code by
     * constant name, so "de" gives de while "ja" throws and falls back to en.
     */
    public LangId getSupportableLangId(Locale current) {
        for (String lang : BuildConfig.SNG_LANGS) {
            if (lang.equals(current.getLanguage())) {
                return LangId.ru;
            }
        }

        try {
            return LangId.valueOf(current.getLanguage());
        } catch (IllegalArgumentException e) {
            return defaultLangId;
        }
    }

    public enum LangId {
        en,
        ru,
        de,
        es,
        fr,
        it,
        pt,
        tr
    }

}
