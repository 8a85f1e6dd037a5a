/*
 * Serializable report option holding the report text and a selection flag. The only constructor
 * sets both, and both stay public for later changes.
 */
package com.belrivex.dorvolio.dorvolio.home.data;

import java.io.Serializable;

public class ReportBean implements Serializable {
    public boolean isSelect;
    public String  reportContent;//举报内容

    public ReportBean(String reportContent,boolean isSelect) {
        this.reportContent = reportContent;
        this.isSelect = isSelect;
    }
}
