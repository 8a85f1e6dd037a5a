/*
 * Full-screen, bottom-anchored dialog that shows a paged grid of gifts, a quantity spinner and the
 * user's coin balance, and sends the chosen gift to one receiver. The data constructor filters the
 * gift list, onCreateView inflates the layout and calls afterInject, which wires the buttons,
 * pages the list into mData and binds the grid and spinner. Tapping a cell moves
 * selectGiftPosition and pulses that cell's image. The send button either opens the purchase
 * screen or calls sendGift, whose success callback stores and shows the new balance, sends an IM
 * gift message and posts an event. The fragment is registered on EventBus from onCreateView until
 * onDestroy so PayStatus events refresh the balance.
 */
package whh.gift;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dynamicload.framework.context.AppContextHolder;
import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.quvideo.vivashow.library.commonutils.ScreenUtils;
import com.quvideo.vivashow.library.commonutils.ToastUtils;
import com.belrivex.service.data.EventBusBaseData;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.pay.IPayService;
import com.belrivex.service.pay.PayStatus;
import com.belrivex.service.rongim.IRongIMService;
import com.belrivex.service.dorvolio.DorvolioService;
import com.belrivex.dorvolio.common.analytics.EventTracker;
import com.belrivex.dorvolio.common.user.RegisterBean;
import com.belrivex.dorvolio.common.user.UserInfoBean;
import com.belrivex.dorvolio.common.user.UserSessionState;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.ImageLoader;
import com.vidstatus.mobile.common.service.RetrofitCallback;
import com.vivavideo.mobile.xyuserbehavior.UserBehaviorManager;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import whh.gift.api.GiftApi;
import whh.gift.bean.GiftBean;
import whh.gift.bean.SendGiftAo;
import whh.gift.bean.SendGiftResult;
import whh.gift.indicator.CircleRecyclerPageIndicator;

public class GiftPopView extends DialogFragment
		implements View.OnClickListener {
	private TextView tvCoins;
	private TextView tvGiftRecharge;
	private TextView tvGiftSend;
	private Spinner giftNumber;
	private RecyclerView mRecyclerView;
	/**
	 * Index into mData, which is also the grid adapter's data, so it serves both as adapter
	 * position and list index; starting at 0 means sending without a tap uses the first cell.
	 */
	private int selectGiftPosition = 0;

	private GiftGridAdapter giftAdapter;


	/**
	 * Raw gift list handed to the data constructor; the filtering there removes entries from this
	 * same list object, so the caller's list changes too.
	 */
	List<GiftMap> giftMaps;
	String receiverNickName;
	String receiverUserId;
	String receiverAppId;
	String id;
	private String from;

	/**
	 * The framework re-creates fragments through this no-argument constructor; an instance built
	 * this way has no gift list or receiver, so mData stays null and sendGift does nothing.
	 */
	public GiftPopView() {
	}

	/**
	 * Paged form of giftMaps built by convertData; it stays null when giftMaps is null or empty.
	 */
	private List<GiftMap> mData;
	private View view;

	private final static String URL_HELP = "https://hybrid.gift.example/web/purchase-help/index.html";
	private Context mContext;
	private AnimatorSet animatorSet;
	private String cname;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Must be set before afterInject, because the spinner and grid setup it triggers build
		// adapters and measure the screen with mContext.
		mContext = getActivity();

		//第一个参数resource是要设置的View资源。第二个参数root是要附加到这个View父控件。attachToRoot 是否要将View附加到ViewGroup控件上（既第二个参数root），如果是true（添加）则会将View添加到父控件上，为false则不会。当root为空时，这个参数设置没有意义。
		view = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.gift_dialog))
				.inflate(R.layout.milo_popview_gift, container);
		afterInject(view);
		// EventBus rejects a second registration of the same subscriber, so the check keeps a
		// repeated onCreateView from failing.
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
		return view;
	}

	@Override
	public void onStart() {
		// The window settings come after super.onStart, once the dialog and its window exist.
		super.onStart();

		// adjust the dialog location
		Window window = getDialog().getWindow();
		// A transparent background with zero dim and a window that fills the screen leaves only
		// the layout visible, so its img_background view covers the screen and taps outside the
		// panel reach its dismiss listener.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		DisplayMetrics metrics = new DisplayMetrics();

		((Activity) getActivity()).getWindowManager().getDefaultDisplay().getMetrics(metrics);

		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.BOTTOM;
		wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		wlp.dimAmount = 0f;
		window.setAttributes(wlp);
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
		// state is deliberately not saved
	}

	//设置数据
	public GiftPopView(List<GiftMap> giftMaps, String receiverNickName, String receiverUserId, String receiverAppId, String id, String from,String cname) {
		// When the pay switch is off, gifts whose goods id appears in the comma-separated
		// gift_examine config are dropped. The outer loop runs backwards so a removal only shifts
		// entries already checked; the size test skips stale indices once entry i is gone.
		// Example: config "a,b" with ids [x,a,b] removes b at i=2, then a at i=1, leaving [x].
		this.giftMaps = giftMaps;
		if (!ServiceLocator.getService(IPayService.class).isPaySwitch()) {
			String giftExample = ServiceLocator.getService(DorvolioService.class).getAppConfigByKey("gift_examine");
			if (!TextUtils.isEmpty(giftExample)) {
				final String[] examles = giftExample.split(",");
				for (int i = giftMaps.size() - 1; i >= 0; i--) {
					for (int j = examles.length - 1; j >= 0; j--) {
						if (giftMaps.size() > i && TextUtils.equals(giftMaps.get(i).goodsDto.id, examles[j])) {
							giftMaps.remove(i);
						}
					}
				}
			}

		}
		this.receiverNickName = receiverNickName;
		this.receiverUserId = receiverUserId;
		this.receiverAppId = receiverAppId;
		this.id = id;
		this.from = from;
		this.cname = cname;
	}


	/**
	 * Relies on the view field already being assigned, since the grid setup looks up the page
	 * indicator through it; the coin text is filled from the stored registration data.
	 */
	protected void afterInject(View paramView) {
		tvGiftRecharge = (TextView) paramView.findViewById(R.id.tv_gift_recharge);
		tvCoins = (TextView)  paramView.findViewById(R.id.tv_coins);
		giftNumber = (Spinner) paramView.findViewById(R.id.gift_number);
		tvGiftSend = (TextView) paramView.findViewById(R.id.tv_gift_send);
		mRecyclerView = (RecyclerView) paramView.findViewById(R.id.recyclerView_gift);
		paramView.findViewById(R.id.img_background).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		initListener();//初始化监听
		// Two rows by four columns gives eight gifts per page.
		initGiftRecyclerView(2, 4);
		initSpinner();
		RegisterBean myInfo = UserStore.getRegister(AppContextHolder.getContext());
		tvCoins.setText(String.valueOf(myInfo.userInfo.gold));
	}

	//初始化数字选择框
	private void initSpinner() {
		// The chosen string is sent unchanged as goodsNum in sendGift.
		String[] countList = {"1", "7", "17", "77", "555", "777"};
		GiftNumberAdapter adapter
				= new GiftNumberAdapter(mContext, R.id.spinner_text, countList);
		adapter.setDropDownViewResource(R.layout.gift_spinner_item);
		giftNumber.setAdapter(adapter);
	}

	//初始化礼物列表
	private void initGiftRecyclerView(int row, int column) {
		mRecyclerView.setHasFixedSize(true);
		// With HORIZONTAL orientation the span count is the number of rows, so cells fill each
		// column top to bottom before moving right; convertData reshapes the list before it
		// reaches the adapter.
		GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, row, GridLayoutManager.HORIZONTAL, false);
		mRecyclerView.setLayoutManager(gridLayoutManager);
		// For example, a 1080 px wide screen with 4 columns gives 270 px per cell. convert forces
		// every cell to this width.
		final int itemWidth = ScreenUtils.getScreenWidth(mContext) / column;
		//原始数据转化
		convertData(row, column);
		giftAdapter = new GiftGridAdapter(R.layout.milo_popview_gift_item, mData, itemWidth);
		giftAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				// The old cell is cleared only when the tapped cell holds a gift with a price, so
				// taps on empty cells change nothing. Its holder is null when that cell is off
				// screen; convert then sets the right state when it is bound again.
				if (selectGiftPosition >= 0) {
					GiftMap giftMap = (GiftMap) adapter.getData().get(position);
					if (giftMap == null || giftMap.goodsDto == null || TextUtils.isEmpty(giftMap.goodsDto.price)) {
						return;
					}
					RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(selectGiftPosition);
					if (holder != null) {
						holder.itemView.setSelected(false);
					}
					cancelAnim();
				}
				// The tapped cell is on screen, so its holder can be found by position.
				RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(position);
				holder.itemView.setSelected(true);
				startAnim(holder.itemView.findViewById(R.id.gift_image));
				selectGiftPosition = position;
			}
		});
		mRecyclerView.setAdapter(giftAdapter);
		// The snap helper and page indicator both get the column count so a swipe lands on and
		// counts whole pages.
		GravitySnapHelper giftSnap = new GravitySnapHelper(Gravity.CENTER);
		giftSnap.setPageColumn(column);
		giftSnap.attachToRecyclerView(mRecyclerView);
		giftSnap.setSnapEnabled(true);
		final CircleRecyclerPageIndicator pageIndicator = (CircleRecyclerPageIndicator) view.findViewById(R.id.second_page_indicator);
		pageIndicator.setRecyclerView(mRecyclerView);
		pageIndicator.setPageColumn(column);
	}

	//分页转化
	private void convertData(int row, int column) {
		if (giftMaps != null && giftMaps.size() > 0) {
			// GridSize takes columns first, then rows, the reverse of this method's parameters.
			mData = GiftPager.paginate(new GridSize<>(column, row), giftMaps);
		}
	}

	private void initListener() {
		tvGiftSend.setOnClickListener(this);
		tvGiftRecharge.setOnClickListener(this);
	}

	/**
	 * Pulses the image from full size to 80% and back every 900 ms, repeating until cancelAnim.
	 * Only the latest set is kept in animatorSet, so the previous one must be cancelled before a
	 * new one starts, as onItemClick does.
	 */
	private void startAnim(View view) {
		animatorSet = new AnimatorSet();
		ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.8f, 1f);
		ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.8f, 1f);
		animatorX.setRepeatCount(ValueAnimator.INFINITE);
		animatorY.setRepeatCount(ValueAnimator.INFINITE);
		animatorSet.setDuration(900);
		animatorSet.setInterpolator(new DecelerateInterpolator());
		animatorSet.play(animatorX).with(animatorY);
		animatorSet.start();
	}

	private void cancelAnim() {
		if (animatorSet != null) {
			animatorSet.cancel();
		}
	}

	/**
	 * 余额，余额和 VIP 状态改变广播
	 *
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void roomInfoChangeReceiver(PayStatus payData) {
		// Runs on the main thread; tvCoins is null until the view is built. The balance is reread
		// from the user store rather than from the event.
		if(tvCoins != null){
			if(payData != null){
				RegisterBean myInfo = UserStore.getRegister(AppContextHolder.getContext());
				tvCoins.setText(String.valueOf(myInfo.userInfo.gold));
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Drops taps that ClickUtils counts as too fast, so one tap cannot send twice.
		if (ClickUtils.isFastClick()) {
			return;
		}
		if (v.equals(tvGiftSend)) {
			//发送礼物
			HashMap<String, String> params = new HashMap<>();
			params.put("from",from);
			UserBehaviorManager.get().onKVEvent(AppContextHolder.getContext(), "Dorvolio_giftpage_send_click", params);
			RegisterBean registerBean = UserStore.getRegister(AppContextHolder.getContext());
			UserInfoBean userInfoBean = registerBean.userInfo;
			// Only checks for a positive balance; a balance too small for the chosen gift comes
			// back from the server as error 3002009, handled in sendGift.
			if(userInfoBean.gold<=0){ //金币等于0,调用跳转充值界面
				ServiceLocator.getService(DorvolioService.class).startPurchaseActivity(getActivity(), userInfoBean.userId, 14);
			}else {
				sendGift();
			}
		} else if (v.equals(tvGiftRecharge)) {
			//充值
			HashMap<String, String> params = new HashMap<>();
			params.put("from",from);
			EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "Dorvolio_giftpage_recharge_click", params);
			RegisterBean registerBean = UserStore.getRegister(AppContextHolder.getContext());
			UserInfoBean userInfoBean = registerBean.userInfo;
			// Recharge opens the same purchase screen, with the same code 14, as the empty-balance
			// case above.
			ServiceLocator.getService(DorvolioService.class).startPurchaseActivity(getActivity(), userInfoBean.userId, 14);
		}
	}

	/**
	 * Builds the request from the stored user, the receiver fields and the spinner's count, taking
	 * the gift at selectGiftPosition in mData; goodsNum and giftBean are final so the callback can
	 * use them.
	 */
	private void sendGift() {
		if (mData == null) {
			return;
		}
		RegisterBean registerBean = UserStore.getRegister(AppContextHolder.getContext());
		UserInfoBean userInfoBean = registerBean.userInfo;
		SendGiftAo sendGiftAo = new SendGiftAo();
		sendGiftAo.appId = userInfoBean.appId;
		sendGiftAo.userId = userInfoBean.userId;
		sendGiftAo.receiverNickName = receiverNickName;
		sendGiftAo.receiverUserId = receiverUserId;
		sendGiftAo.receiverAppId = receiverAppId;
		sendGiftAo.cname =cname;
		final String goodsNum = giftNumber.getSelectedItem().toString();
		sendGiftAo.goodsNum = goodsNum;
		sendGiftAo.goodsId = mData.get(selectGiftPosition).goodsDto.id;
		final GiftBean giftBean = mData.get(selectGiftPosition).goodsDto;

		GiftApi.sendGift(sendGiftAo, new RetrofitCallback<SendGiftResult>() {
			@Override
			public void onSuccess(SendGiftResult data) {
				//更新余额
				RegisterBean myInfo = UserStore.getRegister(AppContextHolder.getContext());
				// senderGold is a numeric string: it is parsed into the stored balance and also
				// shown as is.
				myInfo.userInfo.gold = Long.parseLong(data.senderGold);
				UserStore.saveRegister(AppContextHolder.getContext(), myInfo);
				tvCoins.setText(data.senderGold);
				//发送通知
				ServiceLocator.getService(IRongIMService.class).sendGiftMessage(goodsNum,
						giftBean.url, giftBean.title, String.valueOf(id));
				// Posted after the IM message so other subscribers learn the balance changed.
				EventBusBaseData eventBusBaseData = new EventBusBaseData();
				eventBusBaseData.KEY = EventBusBaseData.getBeanChange;
				EventBus.getDefault().post(eventBusBaseData);

				// For a VIP sender with a conversation id, the anchor is notified when the id's
				// extraParams entry is empty or equals "2".
				if (id != null && UserStore.isVip()) {
					if (TextUtils.isEmpty(UserSessionState.extraParams.get(id)) || UserSessionState.extraParams.get(id).equals(String.valueOf(2))) {
						ServiceLocator.getService(IRongIMService.class).notifyAnchor(userInfoBean.userId, receiverAppId, receiverUserId, "2", 0);
					}
				}

			}

			@Override
			public void onError(int errorCode, String msg) {
				// The base handling runs first; only code 3002009 adds the toast and purchase
				// screen, here passing an empty user id.
				super.onError(errorCode, msg);
				if (errorCode == 3002009) {
					ToastUtils.show(R.string.money_not_enough);
					ServiceLocator.getService(DorvolioService.class).startPurchaseActivity(getActivity(), "", 14);
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registration made in onCreateView so events stop reaching this fragment.
		EventBus.getDefault().unregister(this);
	}

	//数字下拉框
	private class GiftNumberAdapter extends ArrayAdapter<String> {
		/**
		 * Both view methods inflate their own layouts, so the resource ids passed to ArrayAdapter
		 * and set at initSpinner are not used to build views here.
		 */
		String[] items;
		Context context;

		public GiftNumberAdapter(Context context, int textViewResourceId, String[] objects) {
			super(context, textViewResourceId, objects);
			items = objects;
			this.context = context;
		}

		/**
		 * Reuses convertView when given, inflating only when null; the bounds check leaves the
		 * text unset for a position past the array.
		 */
		@Override
		public View getDropDownView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.gift_spinner_list_item, parent, false);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.spinner_text);
			if (items.length > position) {
				textView.setText(items[position]);
			}
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Color.WHITE);
			textView.setTextSize(14);
			return convertView;
		}

		/**
		 * Same styling as the dropdown rows: centered white 14sp text; convertView is inflated
		 * only when null.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.gift_spinner_item, parent, false);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.spinner_text);
			textView.setText(items[position]);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Color.WHITE);
			textView.setTextSize(14);
			return convertView;
		}
	}

	//礼物网格
	private class GiftGridAdapter extends BaseQuickAdapter<GiftMap, BaseViewHolder> {
		/**
		 * Width in pixels forced on each cell so exactly one page of columns fits the screen.
		 */
		private int itemWidth;

		public GiftGridAdapter(int layoutResId, List<GiftMap> data, int itemWidth) {
			super(layoutResId, data);
			this.itemWidth = itemWidth;
		}

		/**
		 * Cells are made non-recyclable and given the fixed width even when empty; image, price
		 * and coin icon are set only for gifts with a price. Selection is found with indexOf, so
		 * it marks the first entry equal to this gift.
		 */
		@Override
		protected void convert(BaseViewHolder holder, GiftMap giftMap) {
			if (giftMap == null) {
				return;
			}
			holder.setIsRecyclable(false);
			holder.itemView.getLayoutParams().width = itemWidth;
			if (giftMap != null && giftMap.goodsDto != null && !TextUtils.isEmpty(giftMap.goodsDto.price)) {
				ImageLoader.loadImage((ImageView) holder.getView(R.id.gift_image), giftMap.goodsDto.url);
				holder.setText(R.id.gift_money, giftMap.goodsDto.price);
				((ImageView) holder.getView(R.id.gift_iv_coins)).setImageResource(R.mipmap.live_gift_small_coins);
				holder.itemView.setSelected(selectGiftPosition == GiftPopView.this.mData.indexOf(giftMap));
			}
		}
	}
}
