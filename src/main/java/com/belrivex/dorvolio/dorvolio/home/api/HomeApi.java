/*
 * Declares the backend calls for room lists, banners, recommendations, configuration, feedback,
 * user checks and activity data as a Retrofit interface. Every method POSTs to the same root path
 * "/", so the target operation is chosen by the appId, method and (for most calls) module headers
 * fixed in each @Headers rather than by the URL. Each method sends a BusinessAo holding a typed
 * payload as the request body and returns an RxJava Flowable, which Retrofit issues only when it
 * is subscribed. Most responses are a MiddleBaseDataWrapper around the real payload, but
 * queryPopularRoomInfoList and queryJoinRoomInfoList return DorvolioRoomDataWrapper directly and
 * send no module header. HomeRequests obtains an implementation through RetrofitClient and wraps
 * these calls.
 */
package com.belrivex.dorvolio.dorvolio.home.api;

import com.belrivex.dorvolio.common.user.AccountAo;
import com.belrivex.dorvolio.common.user.BusinessAo;
import com.belrivex.dorvolio.common.user.UserBaseAo;
import com.belrivex.dorvolio.dorvolio.home.data.ABBean;
import com.belrivex.dorvolio.dorvolio.home.data.FeedbackAo;
import com.belrivex.dorvolio.dorvolio.home.data.FindSweetiesBean;
import com.belrivex.dorvolio.dorvolio.home.data.GetUserAo;
import com.belrivex.dorvolio.dorvolio.home.data.GetUserOnlineStatusAo;
import com.belrivex.dorvolio.dorvolio.home.data.JoinActivityCardBeanExtra;
import com.belrivex.dorvolio.dorvolio.home.data.QueryMatchCardNumBean;
import com.belrivex.dorvolio.dorvolio.home.data.QueryRandomInfoBean;
import com.belrivex.dorvolio.dorvolio.home.data.QueryStatusListBean;
import com.belrivex.dorvolio.dorvolio.home.data.UserCheckBean;
import com.belrivex.dorvolio.dorvolio.home.data.DorvolioBannerAo;
import com.belrivex.dorvolio.dorvolio.home.data.DorvolioBannerInfo;
import com.belrivex.dorvolio.dorvolio.home.data.DorvolioImageBean;
import com.belrivex.dorvolio.dorvolio.home.data.DorvolioMemberAo;
import com.belrivex.dorvolio.dorvolio.home.data.DorvolioRoomBean;
import com.belrivex.dorvolio.dorvolio.home.data.DorvolioRoomDataWrapper;
import com.belrivex.dorvolio.dorvolio.network.data.AnchorAppraisalAo;
import com.belrivex.dorvolio.dorvolio.network.data.QueryDailySignInAo;
import com.belrivex.dorvolio.dorvolio.purchase.data.ConfigAo;
import com.belrivex.dorvolio.dorvolio.purchase.data.ConfigBean;
import com.belrivex.dorvolio.dorvolio.purchase.data.TabBean;
import com.vivalab.vivalite.retrofit.entity.base.MiddleBaseDataWrapper;

import io.reactivex.Flowable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface HomeApi {

    // 获取平台直播厅列表
    @Headers({"appId:v.a.getAngleListNew", "method:getAngleListNew", "module:vivalive-anchor"})
    @POST("/")
    Flowable<MiddleBaseDataWrapper<DorvolioRoomDataWrapper<List<DorvolioRoomBean>>>> getAngleListNew(
            @Body BusinessAo<DorvolioMemberAo> App);


    // 获取平台直播厅列表
    @Headers({"appId:v.v.r.queryPopularRoomInfoList", "method:queryPopularRoomInfoList"})
    @POST("/")
    Flowable<DorvolioRoomDataWrapper<List<DorvolioRoomBean>>> queryPopularRoomInfoList(
            @Body BusinessAo<DorvolioMemberAo> App);

    // 获取平台直播厅列表
    @Headers({"appId:v.v.r.queryJoinRoomInfoList", "method:queryJoinRoomInfoList"})
    @POST("/")
    Flowable<DorvolioRoomDataWrapper<List<DorvolioRoomBean>>> queryJoinRoomInfoList(
            @Body BusinessAo<DorvolioMemberAo> App);

    /**
     * 获取banner
     */
    @Headers({"appId:v.video.vcm.vcmService.Bannerlist", "method:init", "module:vivalive-vcm"})
    @POST("/")
    Flowable<MiddleBaseDataWrapper<List<DorvolioBannerInfo>>> getBannerList(@Body BusinessAo<DorvolioBannerAo> business);

    /**
     * 推荐主播
     */
    @Headers({"appId:v.a.recommendAngle", "method:recommendAngle", "module:vivalive-anchor"})
    @POST("/")
    Flowable<MiddleBaseDataWrapper<List<DorvolioImageBean>>> recommendAngle(@Body BusinessAo<DorvolioMemberAo> business);

    /**
     * 获取最佳推荐
     */
    @Headers({"appId:v.a.bestMatchAngle", "method:bestMatchAngle", "module:vivalive-anchor"})
    @POST("/")
    Flowable<MiddleBaseDataWrapper<DorvolioRoomBean>> bestMatchAngle(@Body BusinessAo<DorvolioMemberAo> business);

    /**
     * 获取配置
     */
    @Headers({"appId:v.ms.config", "method:query4ServerMock", "module:vivalive-ms"})
    @POST("/")
    Flowable<MiddleBaseDataWrapper<List<ConfigBean<String>>>> queryConfig(@Body BusinessAo<ConfigAo> business);

    /**
     * 提交反馈
     */
    @Headers({"appId:v.video.vcm.vcmService.feedbackCreate", "method:feedbackCreate", "module:vivalive-vcm"})
    @POST("/")
    Flowable<MiddleBaseDataWrapper<Object>> createFeedback(@Body BusinessAo<FeedbackAo> business);

    /**
     * 获取Ab测试版本
     */
    @Headers({"appId:v.ms.queryAbTestVersion", "method:queryAbTestVersion", "module:vivalive-ms"})
    @POST("/")
    Flowable<MiddleBaseDataWrapper<ABBean>> queryAbTestVersion(@Body BusinessAo<ConfigAo> business);

    /**
     * 获取页面风格
     */
    @Headers({"appId:v.a.getPageStyle", "method:getPageStyle", "module:vivalive-anchor"})
    @POST("/")
    Flowable<MiddleBaseDataWrapper<List<TabBean>>> getPageStyle(@Body BusinessAo<AccountAo> business);

    /**
     * 主播评价
     */
    @Headers({"appId:v.a.anchorAppraisal", "method:anchorAppraisal", "module:vivalive-anchor"})
    @POST("/")
    Flowable<MiddleBaseDataWrapper<Object>> anchorAppraisal (@Body BusinessAo<AnchorAppraisalAo> business );

    /**
     * 用户检查
     */
    @Headers({"appId:v.u.userCheck", "method:userCheck", "module:user"})
    @POST("/")
    Flowable<MiddleBaseDataWrapper<UserCheckBean>> userCheck(@Body BusinessAo<UserBaseAo> business);

    /**
     * 查询用户随机权限
     */
    @Headers({"appId:v.a.queryUserRandomRight", "method:queryUserRandomRight", "module:vivalive-room"})
    @POST("/")
    Flowable<MiddleBaseDataWrapper<Object>> queryUserRandomRight(@Body BusinessAo<UserBaseAo> business);

    //查询状态列表
    @Headers({"appId:v.a.queryStatusList", "method:queryStatusList", "module:vivalive-anchor"})
    @POST("/")
    Flowable<MiddleBaseDataWrapper<List<QueryStatusListBean>>> queryStatusList(@Body BusinessAo<UserBaseAo> business);

    //查询最受欢迎列表
    @Headers({"appId:v.a.queryStarList", "method:queryStarList", "module:vivalive-anchor"})
    @POST("/")
    Flowable<MiddleBaseDataWrapper<List<DorvolioRoomBean>>> queryStarList(@Body BusinessAo<UserBaseAo> business);

    //查询CP列表
    @Headers({"appId:v.a.queryCpList", "method:queryCpList", "module:vivalive-anchor"})
    @POST("/")
    Flowable<MiddleBaseDataWrapper<List<FindSweetiesBean>>> queryCpList(@Body BusinessAo<UserBaseAo> business);


    //查询匹配卡数量
    @Headers({"appId:v.acti.queryMatchCardNum", "method:queryMatchCardNum", "module:vivalive-activity"})
    @POST("/")
    Flowable<MiddleBaseDataWrapper<QueryMatchCardNumBean>> queryMatchCardNum(@Body BusinessAo<UserBaseAo> business);


    //参与活动
    @Headers({"appId:v.acti.joinActivity", "method:joinActivity", "module:vivalive-activity"})
    @POST("/")
    Flowable<MiddleBaseDataWrapper<JoinActivityCardBeanExtra>> joinActivity(@Body BusinessAo<QueryDailySignInAo> business);


    //查询随机信息
    @Headers({"appId:v.r.queryRandomInfo", "method:queryRandomInfo", "module:vivalive-room"})
    @POST("/")
    Flowable<MiddleBaseDataWrapper<QueryRandomInfoBean>> queryRandomInfo(@Body BusinessAo<UserBaseAo> business);

    //查询用户在线状态
    @Headers({"appId:v.a.getUserOnlineStatus", "method:getUserOnlineStatus", "module:vivalive-anchor"})
    @POST("/")
    Flowable<MiddleBaseDataWrapper<List<GetUserAo>>> getUserOnlineStatus (@Body BusinessAo<GetUserOnlineStatusAo> business);
}
