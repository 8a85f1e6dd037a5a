/*
 * Serializable interface covering app features: opening screens, building dialogs, camera and
 * audio permission handling, account and price queries, and robot events. The ServiceImplName
 * annotation carries an implementing class's fully qualified name as a string, so callers depend
 * only on this interface.
 */
package com.belrivex.service.dorvolio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.belrivex.service.locator.ServiceImplName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

@ServiceImplName("com.belrivex.dorvolio.dorvolio.api.DorvolioServiceImp")
public interface DorvolioService extends Serializable {

    /**
     * Declared as Object, so callers must cast the result to the player type they expect.
     */
    public Object getIjkPlayer();
    public String getAppConfigByKey(String log_switch);

    public void goPlayerActivity(Activity mActivity, String roomId);

    public void startPersonalPage(Context mContext, String uid, String anchorId, boolean anchorValue, String fromType);

    public void  startPurchaseActivity(Context mContext, String productId, int accountChange);

    public void goReportActivity(String reportUserId, String roomId);

    public void startHomeActivity(Context mContext, int mTicketId);

    public void anchorAppraisal( int roomNameQuality,  String roomMasterAlias,  String vauId,  String nickName, String appraisalLabel, String evaluationContent,int confidenceLevel);

    public void showAnchorEvaluateDialog(String vauId, String uid, String reportOrderNo, String appraisalLabel, String nickName, String account,  String appraisalContent,  DialogInterface.OnDismissListener listener);

    public  Dialog getVipDialog(Activity mActivity, int type, DialogInterface.OnDismissListener dismissListener);

    public Dialog getDiamondDialog(Context mContext, DialogInterface.OnDismissListener dismissListener);

    public void handlerCAMERA_AND_AUDIOTask(Activity mActivity);

    public boolean hasCAMERA_AND_AUDIOPermission(Activity mActivity);
    public void startFeedbackActivity(int  ticketId);

    public void queryMatchCardNum();

    public Dialog getBeVipAndFreeCardDialog(int type);

    public void startNormalWebview(Context mContext, String mTitle, String mUrl);

    /**
     * Overloaded: this form takes isBean, and the form below takes no argument.
     */
    public void getAccountDetail(boolean isBean);

    public void getAccountDetail();

    public void showPurchaseSuccessDialog(int accountChange);

    public Dialog getBuyBeanSuccessDialogNormal(int amount);

    /**
     * getFreecardlinkPrice returns an int while getMatchPrice returns a String, so callers handle
     * the two prices as different types.
     */
    public int getFreecardlinkPrice();

    public String getMatchPrice();

    public void setUserFreeCard(int freecard);

    public void startVipActivity();

    public void startWebView(Context mContext, String mTitle, String mUrl);

    public void startOfflineGuideView( List<String[]> fList, DialogInterface.OnDismissListener listener);

    public void showFriendPopWindow( final View anchorView);

    /**
     * The Callback argument lets the caller run code through onFinished; this interface does not
     * fix when that happens.
     */
    public void startGoRandomFinishActivity( final String curUid, String anchorId, Activity mActivity, HashMap<String, String> map, boolean afterCall, Callback callback);
    public void robotACallFromStatusAndSelfCall(String callStatus);
    public void robotAEvent(String type);

    public Dialog getRandomToPopularDialog(Activity mActivity);

    public boolean needShowRandomTopPopularDialog();

}
