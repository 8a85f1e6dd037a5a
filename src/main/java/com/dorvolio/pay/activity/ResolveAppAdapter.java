package com.dorvolio.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ImageView;

import com.belrivex.dorvolio.common.widget.BaseRecyclerAdapter;
import com.belrivex.dorvolio.common.widget.BaseViewHolder;
import com.telritix.metu.R;

import java.util.List;

/**
 * Lists the installed apps that handle a UPI link. A tap opens the link in that app and records
 * which app was used for the result report.
 */
public class ResolveAppAdapter extends BaseRecyclerAdapter<ResolveInfo> {

    private final Activity activity;
    private final Intent intent;

    public ResolveAppAdapter(Activity activity, List<ResolveInfo> apps, Intent intent) {
        super(activity, R.layout.layout_app_item, apps);
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void convert(BaseViewHolder holder, int position, final ResolveInfo item) {
        PackageManager pm = activity.getPackageManager();
        final String appName = String.valueOf(item.loadLabel(pm));
        ImageView icon = holder.getView(R.id.iv_app_icon);
        icon.setImageDrawable(item.loadIcon(pm));
        holder.setText(R.id.tv_app_name, appName);
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openIn(activity, intent, appName, item.activityInfo.packageName);
            }
        });
    }

    /**
     * Starts the link in the given package; the result comes back to the activity with
     * PaymentActivity.REQUEST_UPI_PAY.
     */
    static void openIn(Activity activity, Intent intent, String appName, String packageName) {
        PaymentActivity.uipAppName = appName;
        PaymentActivity.uipAppPageName = packageName;
        Intent appIntent = new Intent(intent);
        appIntent.setPackage(packageName);
        activity.startActivityForResult(appIntent, PaymentActivity.REQUEST_UPI_PAY);
    }
}
