/*
 * Maps a Java Locale to a short text code by scanning three fixed entries; matching uses
 * Locale.equals, so a locale with a country or variant part does not match these language-only
 * locales.
 */
package com.zennoro.inform.data.base;

import java.util.Locale;

public enum ArrayLocale {

    ENGLISH(Locale.ENGLISH,"EN"),
    CHINESE(Locale.CHINESE,"ZH"),
    JAPANESE(Locale.JAPANESE,"JA");

    private Locale locale = null;
    private String arrayText = null;

    ArrayLocale(Locale locale, String arrayText) {
        this.locale = locale;
        this.arrayText = arrayText;
    }

    public String getArrayText(){
        return arrayText;
    }

    /**
     * Linear scan over values(); a null argument also yields null because equals(null) is false.
     */
    public static ArrayLocale get(Locale locale){
        for(ArrayLocale l : ArrayLocale.values()){
            if(l.locale.equals(locale)){
                return l;
            }
        }

        //NB Not every locale is going to be supported by InForm Ops Console!!!!
        return null;
    }
}
