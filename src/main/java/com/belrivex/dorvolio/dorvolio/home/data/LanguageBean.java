/*
 * Serializable language option whose name, id and acronym are set at construction and can be
 * changed later through setters. It also has a separate selection flag that can change
 * independently.
 */
package com.belrivex.dorvolio.dorvolio.home.data;

import java.io.Serializable;

public class LanguageBean implements Serializable {

    private String name ;
    private String id;
    private String acronym;
    /**
     * The constructor does not set this, so it starts false until setSelected is called.
     */
    private boolean isSelected;

    public LanguageBean(String name, String id, String acronym) {
        this.name = name;
        this.id = id;
        this.acronym = acronym;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * For example, name "English", id "1" and acronym "en" yield LanguageBean{name='English',
     * id=1', acronym=en}.
     */
    @Override
    public String toString() {
        return "LanguageBean{" +
                "name='" + name + '\'' +
                ", id=" + id +
                "', acronym=" + acronym +
                '}';
    }

    public String getAcronym() {
        return acronym;
    }

    public void setAcronym(String acronym) {
        this.acronym = acronym;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
