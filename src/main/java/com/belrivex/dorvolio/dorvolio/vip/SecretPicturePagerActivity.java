/*
 * Full-screen viewer for a profile's secret pictures: it reads the pictures, start index and
 * profile detail from the launching Intent and shows them in a SecretPicPager, with back, call and
 * report buttons. Tapping a picture or back closes it, as does a report event on EventBus, which
 * it registers for in afterInject and unregisters from in onDestroy. A result for request code 999
 * is passed to the pay service for an order status check.
 */
package com.belrivex.dorvolio.dorvolio.vip;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.belrivex.service.agora.IArgoraService;
import com.belrivex.service.data.EventBusBaseData;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.pay.IPayService;
import com.belrivex.service.dorvolio.DorvolioService;
import com.belrivex.dorvolio.common.base.BaseActivity;
import com.belrivex.dorvolio.common.user.UserSessionState;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.JsonUtils;
import com.telritix.metu.R;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioGoddessDetail;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioSecretPicBean;
import com.belrivex.dorvolio.dorvolio.widget.banner.OnBannerClickListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SecretPicturePagerActivity extends BaseActivity {
    private SecretPicPager secretPicPager;
    public String from;
    private ArrayList<DorvolioSecretPicBean> secrets;

    private DorvolioGoddessDetail goddessDetail;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_secret_picture_pager;
    }

    @Override
    protected void afterInject() {
        super.afterInject();
        EventBus.getDefault().register(this);
        secretPicPager = findViewById(R.id.secretPicPager);
        // An index into secrets; show adds the padding offset itself.
        int position = getIntent().getIntExtra("position", 0);
        String title = getIntent().getStringExtra("title");
        from = getIntent().getStringExtra("from");
        String jsonDetailData = getIntent().getStringExtra("mDetail");
        // mDetail carries the profile as JSON; the call and report buttons do nothing while
        // goddessDetail is null.
        goddessDetail = JsonUtils.fromJson(jsonDetailData, DorvolioGoddessDetail.class);
        // Must be present, since setImages reads its size.
        secrets = (ArrayList<DorvolioSecretPicBean>) getIntent().getSerializableExtra("secrets");
        secretPicPager.setImages(secrets).show(position);
        secretPicPager.setOnBannerClickListener(new OnBannerClickListener() {
            @Override
            public void onBannerClick(int position) {
                finish();
            }
        });

        // The call button is hidden when the signed-in user owns the profile.
        if(goddessDetail!= null && TextUtils.equals(UserStore.getUserId(),goddessDetail.getUserId())){
            findViewById(R.id.iv_callme).setVisibility(View.GONE);
        }


        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.iv_callme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(goddessDetail == null){
                    return;
                }
                // Anchors cannot call a profile whose role is 3; VIP users go through
                // CheckBeforeLianMai, others through goLiveActivity, both with vsId.
                if(UserStore.isAnchor()){
                    if(goddessDetail.role ==3){
                        return;
                    }
                }
                if(UserStore.isVip()) {
                    ServiceLocator.getService(IArgoraService.class).CheckBeforeLianMai(mActivity, goddessDetail.vsId, "FromMySelfCall", null);
                }else{
                    ServiceLocator.getService(IArgoraService.class).goLiveActivity(mActivity, goddessDetail.vsId, "FromMySelfCall");
                }
                UserSessionState.currentLabel = "SecretPicturePagerActivity";
            }
        });
        findViewById(R.id.iv_z_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(goddessDetail == null){
                    return;
                }
                ServiceLocator.getService(DorvolioService.class).goReportActivity(goddessDetail.vsId, goddessDetail.getUserId());
            }
        });
    }
    @Override
    public void onBackPressed() {
        // Pops a fragment off the back stack first and closes the activity only when none is left.
        if (getSupportFragmentManager() != null &&
                getSupportFragmentManager().getBackStackEntryCount() != 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 999 is handled, and only when data is returned; its response extra
        // goes to checkThirdOrderStatus.
        if(requestCode == 999){
            if(data!=null) {
                ServiceLocator.getService(IPayService.class).checkThirdOrderStatus(data.getStringExtra("response"));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventBus(EventBusBaseData baseData){
        // Runs on the main thread; a report event closes the viewer and other keys are ignored.
        if (TextUtils.equals(baseData.KEY, EventBusBaseData.ReprotEvent)) {
            finish();
        }
    }
}
