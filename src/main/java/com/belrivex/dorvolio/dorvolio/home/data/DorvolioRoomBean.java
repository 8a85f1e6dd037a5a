/*
 * Serializable room entry that also serves as a multi-type adapter item through MultiItemEntity.
 * Its Gson annotations accept either spelling of nickname, and either onlineNumber or numbers for
 * the online count. setItemType sets the layout code that getItemType reports. getFreeCardState
 * checks the entry's price against the service's free-card price and the session's link-card
 * count.
 */
package com.belrivex.dorvolio.dorvolio.home.data;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.dorvolio.DorvolioService;
import com.belrivex.dorvolio.common.user.UserSessionState;

import java.io.Serializable;

public class DorvolioRoomBean implements MultiItemEntity, Serializable {
	/**
	 * Layout codes for setItemType; an item that is never given one reports 0.
	 */
	public static final int Type_normal_196 = 10001;
	public static final int Type_normal_212 = 10002;
	public static final int Type_normal_240 = 10003;

	public int status;
	public String index;
	public String videoUrl;
	public String videoCoverUrl;
	public String hasVideo;
	public String afterMsg;
	public String regionName;
	public String covers;
    public long income;
	public String description;
	public String vsId;
	public String uid;
	public String token;
	public String imgUrl;
	public String cover;
	public String headImg;
	public String role;
	public String secretUrl;
	public String userId;
    @SerializedName(value = "nickName", alternate = "nickname")
	public String nickName;
	public String userName;
	public String appId;

	public String callUrl;// 拨打电话需要的链接

	public int level;
	public int starFlag;
	/**
	 * Parsed as an int only by getFreeCardState, so a non-numeric value makes that method return
	 * false.
	 */
	public String price = "200";
	public int affinity;
	public int gender;
	public int age;
	public int streamType;
	/**
	 * 热门
	 */
	public int hotFlag;
	/**
	 * 认证
	 */
	public int identification;

	public boolean needGo = false;

	public boolean isSuperAnchor;
	/**
	 * For example, price "200" with a limit of 300 and two link cards gives true, while zero
	 * cards, a higher price or any thrown exception gives false.
	 */
	public boolean getFreeCardState() {
		try {

			return (Integer.parseInt(price) <= ServiceLocator.getService(DorvolioService.class).getFreecardlinkPrice()) && UserSessionState.linkCardNum > 0;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 在线人数
	 */
	@SerializedName(value = "onlineNumber", alternate = "numbers")
	public Integer onlineNumber;
	public Integer roomMembers;//房间中在线人数

	private int itemType;

	public void setItemType(int type) {
		this.itemType = type;
	}

	@Override
	public int getItemType() {
		return itemType;
	}
}
