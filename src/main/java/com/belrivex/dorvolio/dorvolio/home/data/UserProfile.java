/*
 * Simple profile with name, age and area strings and an integer rank, all set through the only
 * constructor. It is not Serializable.
 */
package com.belrivex.dorvolio.dorvolio.home.data;

public class UserProfile {
    public String name;
    public String age;
    public String area;
    public int rank;

    public UserProfile(String name, String age, String area, int rank) {
        this.name = name;
        this.age = age;
        this.area = area;
        this.rank = rank;
    }
}
