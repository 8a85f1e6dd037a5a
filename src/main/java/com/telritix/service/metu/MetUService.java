package com.telritix.service.metu;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * ARouter provider for MetU pages, login and sharing. The String extra parameters have no format
 * fixed by this interface.
 */
public interface MetUService extends IProvider {
    void login(Activity context, String extra);

    void setupView(View view);

    void openUrl(Context context, String url, String language, boolean isMetU, String extra);

    void openPage(Activity context, String logo, int mode, String color, String extra);

    String encodeParam(String url);

    void share(Activity context, String title, String callback);

    void logout();

    /**
     * location is a String here, while openFeature takes an int locationCode.
     */
    void openProfile(Context context, String userId, String location);

    /**
     * Open a specific feature in the app
     * @param context Android context
     * @param featureKey The name identifier of the feature to open
     * @param locationCode Location code
     */
    void openFeature(Context context, String featureKey, int locationCode);

}
