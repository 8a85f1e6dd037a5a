package com.telritix.metu.metu.login;

/**
 * A row of the phone-login country list: the country's name and its dialling code ("+974").
 */
public class CountryCode {

    public String name;

    public String code;

    public CountryCode(String name, String code) {
        this.name = name;
        this.code = code;
    }
}
