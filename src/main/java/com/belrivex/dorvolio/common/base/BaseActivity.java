/*
 * Gives each screen a fixed onCreate order: store itself as mContext and mActivity, set the
 * layout, then call afterInject.
 */
package com.belrivex.dorvolio.common.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Screens set their layout from getLayoutId() and wire their views in afterInject().
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Context mContext;

    protected Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        // The layout is set before afterInject so that findViewById calls made there find their
        // views.
        setContentView(getLayoutId());
        afterInject();
    }

    protected abstract int getLayoutId();

    protected void afterInject() {
    }
}
