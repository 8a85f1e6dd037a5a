/*
 * Builds a bottom-anchored, full-width sheet that lists payment apps for a given intent. When the
 * "upi_app" config parses to a non-empty list, the dialog shows only the configured entries whose
 * package matches an app installed for that intent, through ConfigAppAdapter. Otherwise it shows
 * the apps list passed in, through ResolveAppAdapter. queryUpiApps is the static lookup used for
 * the installed-app match.
 */
package com.dorvolio.pay.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dynamicload.framework.util.FrameworkUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.dorvolio.DorvolioService;
import com.telritix.metu.R;
import com.dorvolio.pay.response.PayConfigBean;

import java.util.ArrayList;
import java.util.List;

public class AppChooserDialog extends Dialog {
    private RecyclerView mRecyclerView;

    public AppChooserDialog(Activity activity, List<ResolveInfo> apps, Intent intent, View.OnClickListener cancellistener) {
        super(activity, R.style.ActionSheetDialogStyle);
        View contentView = View.inflate(getContext(), R.layout.layout_app_list, null);
        setContentView(contentView);

        // Bottom gravity, zero decor padding and a MATCH_PARENT width make the sheet span the
        // screen edge to edge at the bottom.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);

        // Back presses and outside touches do not close the dialog, so the cancel button is the
        // only way out; when no listener is given, that button just dismisses the dialog.
        setCancelable(false);
        mRecyclerView = contentView.findViewById(R.id.recycler_view);
        if (cancellistener != null) {
            contentView.findViewById(R.id.cancelPayment).setOnClickListener(cancellistener);
        } else {
            contentView.findViewById(R.id.cancelPayment).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));

        String configBean = ServiceLocator.getService(DorvolioService.class).getAppConfigByKey("upi_app");
        // If the config string is null, Gson returns null and the else branch below is used.
        List<PayConfigBean> upiAppsBeans = new Gson().fromJson(configBean, new TypeToken<ArrayList<PayConfigBean>>(){}.getType());
        if (upiAppsBeans != null && upiAppsBeans.size() > 0) {
            // The lookup uses the framework context rather than the activity; the intent passed in
            // decides which apps are found.
            List<ResolveInfo> upiResolveInfo = queryUpiApps(FrameworkUtil.getContext(), intent);
            List<PayConfigBean> configApps = new ArrayList<>();
            // The outer loop over installed apps keeps their query order. A package listed twice
            // in the config is added twice, and configured apps that are not installed are
            // dropped; for example, installed A,B and config B,C give [B].
            for (ResolveInfo resolveInfo : upiResolveInfo) {
                for (PayConfigBean upiAppsBean : upiAppsBeans) {
                    if (TextUtils.equals(resolveInfo.activityInfo.packageName,upiAppsBean.getPageName())){
                        configApps.add(upiAppsBean);
                    }
                }
            }
            ConfigAppAdapter adapter = new ConfigAppAdapter(activity, configApps, intent);
            mRecyclerView.setAdapter(adapter);

        } else {
            ResolveAppAdapter adapter = new ResolveAppAdapter(activity, apps, intent);
            mRecyclerView.setAdapter(adapter);
        }
    }

    /**
     * Returns whatever the package manager resolves for the intent with the flag below, with no
     * further filtering.
     */
    public static List<ResolveInfo> queryUpiApps(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 1 << 16);
        return resolveInfos;
    }

}
