/*
 * Supplies the addresses of the VIP service, family admin, anchor admin, anchor rank and SVIP
 * invite H5 pages, each in a production and a QA form. Each getter asks AppConfig.isQA() and
 * returns the matching constant. Callers that read the fields directly skip that environment
 * switch. The class holds no state beyond the constants.
 */
package com.belrivex.dorvolio.dorvolio.mine.helper;

import com.belrivex.dorvolio.common.user.AppConfig;

public class H5Urls {

    public static final String vipServiceUrl = "http://h5-main.example/vm/vip-service/v1/index.html";
    public static final String vipServiceQaUrl = "http://h5-qa.example/vm/vip-service/v1/index.html";

    public static final String familyUrl = "http://h5-prod.example/family-admin/v1/family.html";
    public static final String anchorUrl = "http://h5-prod.example/family-admin/v1/anchor.html";
    public static final String familyQaUrl = "http://h5-qa.example/family-admin/v1/family.html";
    public static final String anchorQaUrl = "http://h5-qa.example/family-admin/v1/anchor.html";

    /**
     * Unlike the other constants, these two rank addresses already end with a query separator, so
     * any text joined to them starts right after it.
     */
    public static final String anchorRankUrl = "http://h5-prod.example/vm/anchor-rank/v1/index.html?";
    public static final String anchorRankQaUrl = "http://h5-qa.example/vm/anchor-rank/v1/index.html?";

    public static final String svipInviteUrl = "http://h5-prod.example/vm/SVIP-invite/v1/index.html";
    public static final String svipInviteQaUrl = "http://h5-qa.example/noka/svip-invite/v1/index.html";


    /**
     * The QA flag is read on every call and not cached, so a change in AppConfig takes effect on
     * the next call.
     */
    public static String getFamilyUrl() {
        if (AppConfig.isQA()) {
            return familyQaUrl;
        } else {
            return familyUrl;
        }
    }

    public static String getAnchorUrl() {
        if (AppConfig.isQA()) {
            return anchorQaUrl;
        } else {
            return anchorUrl;
        }
    }

    public static String getSvipInviteUrl() {
        if (AppConfig.isQA()) {
            return svipInviteQaUrl;
        } else {
            return svipInviteUrl;
        }
    }

    public static String getAnchorRankUrl() {
        if (AppConfig.isQA()) {
            return anchorRankQaUrl;
        } else {
            return anchorRankUrl;
        }
    }

    public static String getVipServiceUrl() {
        if (AppConfig.isQA()) {
            return vipServiceQaUrl;
        } else {
            return vipServiceUrl;
        }
    }
}
