/*
 * Gives each fragment a fixed view-creation order: inflate getLayoutId(), pass the new view to
 * afterInject, call init, then return the view.
 */
package com.belrivex.dorvolio.common.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Fragments inflate getLayoutId(), wire their views in afterInject(View), then load data in init().
 */
public abstract class BaseFragment extends Fragment {

    protected Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(getLayoutId(), container, false);
        afterInject(rootView);
        // init runs before the view is returned, so it sees the inflated views but not yet a
        // hierarchy attached to the screen.
        init();
        return rootView;
    }

    protected abstract int getLayoutId();

    protected void afterInject(View rootView) {
    }

    protected void init() {
    }
}
