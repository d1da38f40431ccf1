/*
 * Holds four public strings for one language, all set together by the constructor and reassignable
 * later.
 */
package com.app.radio.models;

public class Language {

    public String code;
    public String name;
    public String nativeName;
    public String path;

    public Language(String code, String name, String nativeName, String path) {
        this.code = code;
        this.name = name;
        this.nativeName = nativeName;
        this.path = path;
    }
}
