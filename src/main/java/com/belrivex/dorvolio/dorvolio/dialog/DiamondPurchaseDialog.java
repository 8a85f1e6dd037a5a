/*
 * Shows the user's diamond balance next to a grid of diamond packs from the pay service, and
 * starts a purchase for the highlighted pack. init() wires everything when the dialog is built:
 * the grid and its adapter, the confirm button, the close icon, the balance text and the dismiss
 * listener. selectPosition holds the current choice. The item click listener updates it, and both
 * the adapter and the confirm button read it. show() and dismiss() run 200 ms scale-and-fade
 * animations, and the real dismissal waits for the fade to end behind the isDismissing guard.
 */
package com.belrivex.dorvolio.dorvolio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.android.billingclient.api.SkuDetails;
import com.dynamicload.framework.context.AppContextHolder;
import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.quvideo.vivashow.library.commonutils.DimenUtils;
import com.quvideo.vivashow.library.commonutils.NetworkUtils;
import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.quvideo.vivashow.library.commonutils.ToastUtils;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.pay.IPayService;
import com.belrivex.service.pay.LiveProductItem;
import com.belrivex.dorvolio.common.AppActivityManager;
import com.belrivex.dorvolio.common.config.PreferenceKeys;
import com.belrivex.dorvolio.common.user.UserInfoBean;
import com.belrivex.dorvolio.common.user.UserSessionState;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.ScreenUtils;
import com.belrivex.dorvolio.common.util.WindowHelper;
import com.belrivex.dorvolio.dorvolio.R;
import com.belrivex.dorvolio.dorvolio.helper.AccountRefresher;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog listing diamond packs in a two-column grid. The confirm button hands the selected pack to
 * the pay service. Every constructor builds the views.
 */
public class DiamondPurchaseDialog extends Dialog implements View.OnClickListener {
    public static final int requestCode = 11111;
    public RecyclerView recyclerView;
    private DiamondAdapter adapter;
    /**
     * Index into the adapter data of the highlighted pack. It starts at 1, so the second pack is
     * preselected and the confirm button does nothing while the list has fewer than two items,
     * unless the user taps row 0.
     */
    private int selectPosition = 1;
    private View dialogContainer;
    private TextView goldText;
    private View mContentView;
    /**
     * True from the start of the close animation until it ends. It blocks repeated dismiss calls
     * and balance updates that arrive late.
     */
    private boolean isDismissing;
    private List<SkuDetails> skuList = new ArrayList<>();
    public List<LiveProductItem> productItems;
    /**
     * Main-thread handler used to delay the follow-up dialog after dismissal.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The confirm button clears this, so closing the dialog to start a payment does not also bring
     * up the follow-up dialog.
     */
    public boolean showPrompt = true;

    public DiamondPurchaseDialog(@NonNull Context context) {
        super(context);
        // The other two constructors also call init(), so the views and adapter are set.
        init();
    }

    public DiamondPurchaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);

        init();
    }

    protected DiamondPurchaseDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    private void init() {
        mContentView = LayoutInflater.from(getContext()).inflate(R.layout.live_diamonds_dialog, null, false);
        setContentView(mContentView);

        // A transparent window background, so only the inflated layout's own shape is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setCancelable(true);

        dialogContainer = mContentView.findViewById(R.id.ll_dialog);
        initRecycleView();
        setupConfirmButton();
        goldText = findViewById(R.id.tv_diamonds);
        // Shows the stored balance at once. refreshGold() replaces it when the account refresh
        // succeeds.
        long gold = UserStore.getGold();
        goldText.setText(String.valueOf(gold));
        refreshGold();
        mContentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // after closing, offer the special gold dialog (skipped the first time)
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!UserStore.hasRecharged() && showPrompt) {
                    // The flag is kept in preferences, so the skip happens once for as long as
                    // that preference lasts, not once per dialog instance.
                    if (!PrefUtils.getBoolean(getContext(), PreferenceKeys.showGoldDialogKey, false)) {
                        PrefUtils.putBoolean(getContext(), PreferenceKeys.showGoldDialogKey, true);
                        return;
                    }
                    // Posted 300 ms later and shown on whatever activity is current at that
                    // moment. Any exception or OutOfMemoryError while building or showing it is
                    // swallowed.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                new SpecialGoldDialog(AppActivityManager.getInstance().getCurrentActivity()).show();
                            } catch (Exception | OutOfMemoryError e) {
                            }
                        }
                    }, 300);
                }
            }
        });
    }

    private void setupConfirmButton() {
        findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, a toast is shown and the dialog stays open.
                if (!NetworkUtils.isNetworkAvailable(AppContextHolder.getContext())) {
                    ToastUtils.show(AppContextHolder.getContext(), AppContextHolder.getContext().getString(R.string.str_network_error), 0);
                    return;
                }
                // Bounds check against the adapter data. For example, with one pack and the
                // default selectPosition of 1, the test 1 <= 1 holds and the tap is ignored.
                if (adapter.getData().size() <= selectPosition)
                    return;
                LiveProductItem productItem = adapter.getItem(selectPosition);
                if (productItem == null) return;
                // Cleared before dismiss(). The dismiss listener runs only after the close
                // animation, so it sees false and skips the follow-up dialog.
                showPrompt = false;
                dismiss();
                IPayService payService = ServiceLocator.getService(IPayService.class);
                // The pay dialog opens on the current activity right away, while this dialog is
                // still fading out.
                payService.showPayDialog(AppActivityManager.getInstance().getCurrentActivity(), productItem, 11, "", "", null, 0);
            }
        });
    }

    private void refreshGold() {
        AccountRefresher.refreshAccount(new AccountRefresher.RefreshCallback() {
            @Override
            public void onSuccess() {
                // A refresh that finishes while the close animation runs leaves the text alone.
                if (isDismissing)
                    return;
                UserInfoBean userInfo = UserStore.getRegister(getContext()).userInfo;
                if (goldText != null && userInfo != null)
                    goldText.setText(userInfo.gold + "");
            }
        });
    }

    private void initRecycleView() {
        recyclerView = mContentView.findViewById(R.id.recyclerView);
        skuList = ServiceLocator.getService(IPayService.class).getSkuList();
        productItems = ServiceLocator.getService(IPayService.class).getProductItems();
        adapter = new DiamondAdapter(productItems);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter listAdapter, View view, int position) {
                // Clears the old highlight on its visible row, then highlights the tapped row.
                // Rows off screen get their state from convert() when they are bound again.
                if (selectPosition >= 0) itemSwitch(selectPosition, false);
                itemSwitch(position, true);
                selectPosition = position;
            }
        });
        // Two columns. The decoration below adds 5 dp on each side and 10 dp above every cell.
        recyclerView.setLayoutManager(new GridLayoutManager(AppContextHolder.getContext(), 2));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.left = DimenUtils.dp2px(AppContextHolder.getContext(), 5);
                outRect.right = DimenUtils.dp2px(AppContextHolder.getContext(), 5);
                outRect.top = DimenUtils.dp2px(AppContextHolder.getContext(), 10);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void itemSwitch(int position, boolean select) {
        if (recyclerView != null) {
            // Only a row that is currently laid out has a holder. For any other position this
            // returns null and nothing changes.
            BaseViewHolder holder = (BaseViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
            if (holder != null) {
                holder.itemView.setSelected(select);
                holder.getView(R.id.tv_price).setSelected(select);
                holder.getView(R.id.tv_amount).setSelected(select);
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastDoubleClick())
            return;
    }

    @Override
    public void show() {
        try {
            // Does nothing if already showing, or if the host activity is finishing or destroyed.
            if (isShowing() || WindowHelper.isHostGone(getContext())) {
                return;
            }
            super.show();
            // Shared flag, set while this dialog is open and cleared when its dismissal begins.
            UserSessionState.isVideoOn = true;
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(200);
            dialogContainer.startAnimation(scaleAnimation);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(200);
            mContentView.startAnimation(alphaAnimation);
        } catch (Exception e) {

        }
    }

    @Override
    public void dismiss() {
        dismiss(null);
    }

    public void dismiss(final Runnable next) {
        // Any further call during the 200 ms close animation returns here, so the next runnable
        // passed by that call never runs.
        if (isDismissing) {
            return;
        }
        isDismissing = true;
        UserSessionState.isVideoOn = false;
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
        dialogContainer.startAnimation(scaleAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(200);
        mContentView.startAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isDismissing = false;
                // The real Dialog.dismiss happens only here, after the fade-out. The dismiss
                // listener set in init() fires from this point too.
                DiamondPurchaseDialog.super.dismiss();
                if (next != null) {
                    next.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public class DiamondAdapter extends BaseQuickAdapter<LiveProductItem, BaseViewHolder> {

        public DiamondAdapter(List<LiveProductItem> data) {
            super(R.layout.home_purchase_item, data);
        }

        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_purchase_item, parent, false);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Each grid cell is a fixed 119 × 62 dp, whatever the screen width.
            layoutParams.width = ScreenUtils.dpToPx(AppContextHolder.getContext(), 119);
            layoutParams.height = ScreenUtils.dpToPx(AppContextHolder.getContext(), 62);
            view.setLayoutParams(layoutParams);
            return new BaseViewHolder(view);
        }

        @Override
        protected void convert(BaseViewHolder holder, LiveProductItem item) {
            TextView tvAmountFake = (TextView) holder.getView(R.id.tv_amount_fake);
            // Strike-through for the original count. That count is shown only when
            // getItemOrigCount() is not zero.
            tvAmountFake.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.setText(R.id.tv_amount, item.getItemCount() + "");
            // Title and price are joined with no separator.
            holder.setText(R.id.tv_price, item.getTitle() + item.getPrice() + "");
            int origCount = item.getItemOrigCount();
            if (origCount != 0) {
                holder.setVisible(R.id.tv_amount_fake, true);
                holder.setText(R.id.tv_amount_fake, "" + item.getItemOrigCount());
            } else {
                holder.setVisible(R.id.tv_amount_fake, false);
            }
            // The highlight is recomputed on every bind by comparing selectPosition with the
            // item's index from indexOf, which matches the first equal element.
            holder.itemView.setSelected(selectPosition == mData.indexOf(item));
            holder.getView(R.id.tv_price).setSelected(selectPosition == mData.indexOf(item));
            holder.getView(R.id.tv_amount).setSelected(selectPosition == mData.indexOf(item));
        }
    }

}
