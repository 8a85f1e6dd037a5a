/*
 * Binds each PayConfigBean to the shared app-item row. The package name is looked up through
 * PackageManager to get a label and an icon. A tap passes the stored intent, the shown name and
 * the package to ResolveAppAdapter.openIn.
 */
package com.dorvolio.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;

import com.belrivex.dorvolio.common.widget.BaseRecyclerAdapter;
import com.belrivex.dorvolio.common.widget.BaseViewHolder;
import com.telritix.metu.R;
import com.dorvolio.pay.response.PayConfigBean;

import java.util.List;

/**
 * Lists the configured UPI apps (installed ones only, matched by the caller). A tap opens the link
 * in that app, like ResolveAppAdapter.
 */
public class ConfigAppAdapter extends BaseRecyclerAdapter<PayConfigBean> {

    private final Activity activity;
    private final Intent intent;

    public ConfigAppAdapter(Activity activity, List<PayConfigBean> apps, Intent intent) {
        super(activity, R.layout.layout_app_item, apps);
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void convert(BaseViewHolder holder, int position, final PayConfigBean item) {
        PackageManager pm = activity.getPackageManager();
        // Starts as the package name, so a row for a package that is not installed still shows
        // text.
        String label = item.getPageName();
        ImageView icon = holder.getView(R.id.iv_app_icon);
        try {
            ApplicationInfo info = pm.getApplicationInfo(item.getPageName(), 0);
            label = String.valueOf(pm.getApplicationLabel(info));
            icon.setImageDrawable(pm.getApplicationIcon(info));
        } catch (PackageManager.NameNotFoundException e) {
            // Clearing the icon keeps a reused row from showing the previous item's icon.
            icon.setImageDrawable(null);
        }
        // Copied into a final local because label is reassigned above and the anonymous listener
        // can only capture effectively final variables.
        final String appName = label;
        holder.setText(R.id.tv_app_name, appName);
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResolveAppAdapter.openIn(activity, intent, appName, item.getPageName());
            }
        });
    }
}
