package com.belrivex.dorvolio.common.bean;

/**
 * A country row of the picker: flag drawable, name and dialling code.
 */
public class CountryBean {

    public int iv_contry;

    public String contryName;

    public String contryNum;

    public CountryBean(int iv_contry, String contryName, String contryNum) {
        this.iv_contry = iv_contry;
        this.contryName = contryName;
        this.contryNum = contryNum;
    }
}
