/*
 * Wraps a shared title bar inside an activity. The constructor looks up the back icon, the centre
 * title and the save text by id once, and the other methods act on those cached views. Create it
 * only after the activity's content view has been set, otherwise the lookups find nothing.
 */
package com.belrivex.dorvolio.dorvolio.mine.helper;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrivex.dorvolio.dorvolio.R;

public class TitleBarHelper {

    Activity mActivity;
    ImageView mIvBack;
    TextView mTvCenter;
    TextView mTvSave;

    public TitleBarHelper(Activity activity) {
        this.mActivity = activity;
        mIvBack = activity.findViewById(R.id.iv_back);
        mTvCenter = activity.findViewById(R.id.tv_center);
        mTvSave = activity.findViewById(R.id.tv_save);
    }

    public void setTitle(String title) {
        mTvCenter.setText(title);
    }

    /**
     * GONE, not INVISIBLE, so the save text also gives up its layout space.
     */
    public void hideSave() {
        mTvSave.setVisibility(View.GONE);
    }

    public void setBackClickListener(View.OnClickListener listener) {
        mIvBack.setOnClickListener(listener);
    }
}
