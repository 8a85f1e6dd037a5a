/*
 * afterInject fills the logo, version and click targets, and all three targets go to the one
 * onClick, which branches on the view id. Both document urls are looked up from IAppInfoService at
 * click time and opened in the shared web view screen with a localized title.
 */
package com.belrivex.dorvolio.dorvolio.mine;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrivex.dorvolio.common.base.BaseActivity;
import com.belrivex.dorvolio.dorvolio.ActivityLauncher;
import com.belrivex.dorvolio.dorvolio.R;
import com.belrivex.service.app.IAppInfoService;
import com.belrivex.service.locator.ServiceLocator;

/**
 * About screen from the Mine tab: the app's icon, name and version, and the user agreement and
 * privacy policy pages.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.b5b_activity_about;
    }

    @Override
    protected void afterInject() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.b5b_tv_agreement).setOnClickListener(this);
        findViewById(R.id.b5b_tv_privacy).setOnClickListener(this);
        ((ImageView) findViewById(R.id.b5b_iv_logo)).setImageDrawable(getApplicationInfo().loadIcon(getPackageManager()));
        // Stays empty if the package lookup throws, and the version line is then formatted with
        // "".
        String versionName = "";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Gives text such as "1.2.0 (45)", name followed by code.
            versionName = info.versionName + " (" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            // Our own package is always there.
        }
        ((TextView) findViewById(R.id.b5b_tv_version)).setText(getString(R.string.b5b_about_version, versionName));
    }

    @Override
    public void onClick(View v) {
        // Ids other than the three handled here fall through and do nothing.
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.b5b_tv_agreement) {
            ActivityLauncher.startNormalWebview(this, ServiceLocator.getService(IAppInfoService.class).getUrlProtocol(),
                    getString(R.string.str_user_agreement));
        } else if (id == R.id.b5b_tv_privacy) {
            ActivityLauncher.startNormalWebview(this, ServiceLocator.getService(IAppInfoService.class).getUrlPrivacy(),
                    getString(R.string.str_privacy_policy));
        }
    }
}
