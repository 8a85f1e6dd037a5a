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

import io.reactivex.i;

import java.util.List;

import retrofit2.b.k;
import retrofit2.b.o;

/**
 * Every method carries the same path "/", so the appId, method and module strings in each list are
 * all that set one call apart. A copied entry needs all of them changed. The Java method name is
 * not a guide to these strings: getBannerList sends method:init and queryConfig sends
 * method:query4ServerMock. Renaming a Java method leaves the strings as they are, and editing a
 * string leaves the name as it is.
 */
public interface HomeApi {

    // 获取平台直播厅列表
    @k({"appId:v.a.getAngleListNew", "method:getAngleListNew", "module:vivalive-anchor"})
    @o("/")
    i<MiddleBaseDataWrapper<DorvolioRoomDataWrapper<List<DorvolioRoomBean>>>> getAngleListNew(
            @retrofit2.b.a_2 BusinessAo<DorvolioMemberAo> App);


    // 获取平台直播厅列表
    @k({"appId:v.v.r.queryPopularRoomInfoList", "method:queryPopularRoomInfoList"})
    @o("/")
    i<DorvolioRoomDataWrapper<List<DorvolioRoomBean>>> queryPopularRoomInfoList(
            @retrofit2.b.a_2 BusinessAo<DorvolioMemberAo> App);

    // 获取平台直播厅列表
    @k({"appId:v.v.r.queryJoinRoomInfoList", "method:queryJoinRoomInfoList"})
    @o("/")
    i<DorvolioRoomDataWrapper<List<DorvolioRoomBean>>> queryJoinRoomInfoList(
            @retrofit2.b.a_2 BusinessAo<DorvolioMemberAo> App);

    /**
     * 获取banner
     */
    @k({"appId:v.video.vcm.vcmService.Bannerlist", "method:init", "module:vivalive-vcm"})
    @o("/")
    i<MiddleBaseDataWrapper<List<DorvolioBannerInfo>>> getBannerList(@retrofit2.b.a_2 BusinessAo<DorvolioBannerAo> business);

    /**
     * 推荐主播
     */
    @k({"appId:v.a.recommendAngle", "method:recommendAngle", "module:vivalive-anchor"})
    @o("/")
    i<MiddleBaseDataWrapper<List<DorvolioImageBean>>> recommendAngle(@retrofit2.b.a_2 BusinessAo<DorvolioMemberAo> business);

    /**
     * 获取最佳推荐
     */
    @k({"appId:v.a.bestMatchAngle", "method:bestMatchAngle", "module:vivalive-anchor"})
    @o("/")
    i<MiddleBaseDataWrapper<DorvolioRoomBean>> bestMatchAngle(@retrofit2.b.a_2 BusinessAo<DorvolioMemberAo> business);

    /**
     * 获取配置
     */
    @k({"appId:v.ms.config", "method:query4ServerMock", "module:vivalive-ms"})
    @o("/")
    i<MiddleBaseDataWrapper<List<ConfigBean<String>>>> queryConfig(@retrofit2.b.a_2 BusinessAo<ConfigAo> business);

    /**
     * 提交反馈
     */
    @k({"appId:v.video.vcm.vcmService.feedbackCreate", "method:feedbackCreate", "module:vivalive-vcm"})
    @o("/")
    i<MiddleBaseDataWrapper<Object>> createFeedback(@retrofit2.b.a_2 BusinessAo<FeedbackAo> business);

    /**
     * 获取Ab测试版本
     */
    @k({"appId:v.ms.queryAbTestVersion", "method:queryAbTestVersion", "module:vivalive-ms"})
    @o("/")
    i<MiddleBaseDataWrapper<ABBean>> queryAbTestVersion(@retrofit2.b.a_2 BusinessAo<ConfigAo> business);

    /**
     * 获取页面风格
     */
    @k({"appId:v.a.getPageStyle", "method:getPageStyle", "module:vivalive-anchor"})
    @o("/")
    i<MiddleBaseDataWrapper<List<TabBean>>> getPageStyle(@retrofit2.b.a_2 BusinessAo<AccountAo> business);

    /**
     * 主播评价
     */
    @k({"appId:v.a.anchorAppraisal", "method:anchorAppraisal", "module:vivalive-anchor"})
    @o("/")
    i<MiddleBaseDataWrapper<Object>> anchorAppraisal (@retrofit2.b.a_2 BusinessAo<AnchorAppraisalAo> business );

    /**
     * 用户检查
     */
    @k({"appId:v.u.userCheck", "method:userCheck", "module:user"})
    @o("/")
    i<MiddleBaseDataWrapper<UserCheckBean>> userCheck(@retrofit2.b.a_2 BusinessAo<UserBaseAo> business);

    /**
     * 查询用户随机权限
     */
    @k({"appId:v.a.queryUserRandomRight", "method:queryUserRandomRight", "module:vivalive-room"})
    @o("/")
    i<MiddleBaseDataWrapper<Object>> queryUserRandomRight(@retrofit2.b.a_2 BusinessAo<UserBaseAo> business);

    //查询状态列表
    @k({"appId:v.a.queryStatusList", "method:queryStatusList", "module:vivalive-anchor"})
    @o("/")
    i<MiddleBaseDataWrapper<List<QueryStatusListBean>>> queryStatusList(@retrofit2.b.a_2 BusinessAo<UserBaseAo> business);

    //查询最受欢迎列表
    @k({"appId:v.a.queryStarList", "method:queryStarList", "module:vivalive-anchor"})
    @o("/")
    i<MiddleBaseDataWrapper<List<DorvolioRoomBean>>> queryStarList(@retrofit2.b.a_2 BusinessAo<UserBaseAo> business);

    //查询CP列表
    @k({"appId:v.a.queryCpList", "method:queryCpList", "module:vivalive-anchor"})
    @o("/")
    i<MiddleBaseDataWrapper<List<FindSweetiesBean>>> queryCpList(@retrofit2.b.a_2 BusinessAo<UserBaseAo> business);


    //查询匹配卡数量
    @k({"appId:v.acti.queryMatchCardNum", "method:queryMatchCardNum", "module:vivalive-activity"})
    @o("/")
    i<MiddleBaseDataWrapper<QueryMatchCardNumBean>> queryMatchCardNum(@retrofit2.b.a_2 BusinessAo<UserBaseAo> business);


    //参与活动
    @k({"appId:v.acti.joinActivity", "method:joinActivity", "module:vivalive-activity"})
    @o("/")
    i<MiddleBaseDataWrapper<JoinActivityCardBeanExtra>> joinActivity(@retrofit2.b.a_2 BusinessAo<QueryDailySignInAo> business);


    //查询随机信息
    @k({"appId:v.r.queryRandomInfo", "method:queryRandomInfo", "module:vivalive-room"})
    @o("/")
    i<MiddleBaseDataWrapper<QueryRandomInfoBean>> queryRandomInfo(@retrofit2.b.a_2 BusinessAo<UserBaseAo> business);

    //查询用户在线状态
    @k({"appId:v.a.getUserOnlineStatus", "method:getUserOnlineStatus", "module:vivalive-anchor"})
    @o("/")
    i<MiddleBaseDataWrapper<List<GetUserAo>>> getUserOnlineStatus (@retrofit2.b.a_2 BusinessAo<GetUserOnlineStatusAo> business);
}
