/*
 * Launch screen that sends a logged-out user straight to LoginActivity. Otherwise it waits one
 * second, then opens home, runs optional media-source setup, reports an event and finishes itself.
 * In onStart it also starts a Branch session with the launching intent's data and logs the
 * referral parameters. The handler field links the delayed entry to onDestroy, which cancels it.
 */
package com.belrivex.dorvolio;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.Nullable;

import com.quvideo.mobile.platform.mediasource.MediaSourceManager;
import com.telritix.metu.R;
import com.belrivex.dorvolio.common.analytics.EventTracker;
import com.belrivex.dorvolio.common.base.BaseActivity;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.Logger;
import com.belrivex.dorvolio.dorvolio.ActivityLauncher;
import com.belrivex.dorvolio.dorvolio.login.LoginActivity;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {

    Handler handler = new Handler();
    String TAG = this.getClass().getSimpleName();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // Returning here skips scheduling enterHome, so a logged-out user never reaches home from
        // this screen. Because finish() was called inside onCreate, the platform goes straight to
        // onDestroy without onStart, so no Branch session is started either.
        if (checkLoginAndRedirect()) {
            return;
        }

        // The Runnable waits 1000 ms and is removed in onDestroy, so leaving within that second
        // does not open home.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                enterHome();
            }
        }, 1000);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Branch init
        Branch.getInstance().initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error == null) {
                    Logger.logWithTag(TAG, "BRANCH SDK INIT  " + referringParams.toString());
                    try {
                        // A referral without a $canonical_url key makes get throw JSONException,
                        // which is caught and only logged.
                        Logger.logWithTag(TAG, "BRANCH SDK " + referringParams.get("$canonical_url").toString());
                    } catch (JSONException e) {
                        Logger.logWithTag(TAG, "Casting error " + e.toString());
                    }
                } else {
                    Logger.logWithTag(TAG, "BRANCH SDK ERROR " + error.getMessage());
                }
            }
        }, this.getIntent().getData(), this);

        // Read right after initSession is requested, not inside its listener.
        JSONObject referringParams = Branch.getInstance().getLatestReferringParams();
        Logger.logWithTag(TAG, "BRANCH SDK latest " + referringParams.toString());

        JSONObject response = Branch.getInstance().getFirstReferringParams();
        Logger.logWithTag(TAG, "BRANCH SDK install " + response.toString());
    }

    private void enterHome() {
        ActivityLauncher.startHomeByLogin(this, UserStore.getRegister(this));
        init();
        EventTracker.getInstance().report(mContext);
        // Finishing takes the splash off the back stack, so Back from home does not return here.
        finish();
    }

    private void init(){
        if(MediaSourceManager.isEnabled()){
            MediaSourceManager.init(this);
        }
    }

    @Override
    protected void onResume() {
        // An exception from super.onResume closes the screen instead of crashing the app.
        try {
            super.onResume();
        }catch (Exception ex){
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    private boolean checkLoginAndRedirect() {
        boolean ret = false;
        if (!UserStore.isLoggedIn(this)) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            startActivity(intent);
            finish();
            ret = true;
        }
        return ret;
    }
}
