/*
 * Builds its row list once, at construction, from the pay service's subscription products. It
 * replaces productItems with the filtered list, so the adapter, the click handler and
 * purchaseSelected() all index the same rows. A tap on a row updates the highlight, starts the
 * close animation and opens the pay dialog on the current activity. show() and dismiss() run 200
 * ms scale-and-fade animations and toggle the shared UserSessionState.isVideoOn flag, while
 * isDismissing blocks repeated dismissals.
 */
package com.belrivex.dorvolio.dorvolio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dynamicload.framework.context.AppContextHolder;
import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.quvideo.vivashow.library.commonutils.DimenUtils;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.pay.IPayService;
import com.belrivex.service.pay.LiveProductItem;
import com.belrivex.dorvolio.common.AppActivityManager;
import com.belrivex.dorvolio.common.user.UserSessionState;
import com.belrivex.dorvolio.common.util.WindowHelper;
import com.belrivex.dorvolio.dorvolio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical list of subscription products whose showType is 0. Tapping a row starts the purchase at
 * once. Every constructor builds the views.
 */
public class VipPackageDialog extends Dialog implements View.OnClickListener {
    public static final int requestCode = 11111;
    public RecyclerView recyclerView;
    private VipPackageAdapter adapter;
    /**
     * Starts at 0, so the first row is highlighted when the list opens.
     */
    private int selectPosition = 0;
    private View dialogContainer;
    private View mContentView;
    private boolean isDismissing;
    public List<LiveProductItem> productItems;
    /**
     * The view for which parent.getChildAdapterPosition(view) is 0 gets no top gap. Every other view gets 10 dp.
     */
    RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.onDraw(c, parent, state);
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            if (parent.getChildAdapterPosition(view) == 0)
                outRect.top = DimenUtils.dp2px(AppContextHolder.getContext(), 0);
            else
                outRect.top = DimenUtils.dp2px(AppContextHolder.getContext(), 10);
        }
    };

    public VipPackageDialog(@NonNull Context context) {
        super(context);
        init();
    }

    public VipPackageDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    protected VipPackageDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    private void init() {
        mContentView = LayoutInflater.from(getContext()).inflate(R.layout.live_vip_dialog_new, null, false);
        setContentView(mContentView);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setCancelable(true);

        dialogContainer = mContentView.findViewById(R.id.ll_dialog);
        initRecycleView();
    }

    private void initRecycleView() {
        recyclerView = mContentView.findViewById(R.id.recyclerView);
        productItems = ServiceLocator.getService(IPayService.class).getSubProductItems();
        List<LiveProductItem> item0List = new ArrayList<>();
        // Order is kept. For example, showTypes [0, 1, 0] give two rows, and row 1 is the third
        // product.
        for (int i = 0; i < productItems.size(); i++) {
            if (productItems.get(i).showType == 0) item0List.add(productItems.get(i));
        }
        // From here on productItems holds only the filtered rows. An empty result shows an empty
        // list, and no row can be tapped.
        productItems = item0List;
        adapter = new VipPackageAdapter(productItems);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter listAdapter, View view, int position) {
                if (selectPosition >= 0) itemSwitch(selectPosition, false);
                itemSwitch(position, true);
                selectPosition = position;
                // The close animation starts before the purchase. The dismiss() inside
                // purchaseSelected() then returns early, because isDismissing is already true.
                dismiss();
                purchaseSelected();
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(AppContextHolder.getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);
    }

    private void purchaseSelected() {
        // Size check against the filtered list the adapter was built from.
        if (productItems.size() > selectPosition) {
            LiveProductItem productItem = adapter.getItem(selectPosition);
            IPayService payService = ServiceLocator.getService(IPayService.class);
            // Same call as in the diamond dialog except for the last argument, which is 1 here and
            // 0 there.
            payService.showPayDialog(AppActivityManager.getInstance().getCurrentActivity(), productItem, 11, "", "", null, 1);
            dismiss();
        }
    }

    private void itemSwitch(int position, boolean select) {
        if (recyclerView != null) {
            // Rows not currently laid out have no holder. They are left for convert() to highlight
            // when bound.
            BaseViewHolder holder = (BaseViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
            if (holder != null) {
                holder.itemView.setSelected(select);
                holder.getView(R.id.tv_name).setSelected(select);
                holder.getView(R.id.tv_number).setSelected(select);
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
            // The same shared flag the diamond dialog sets. It is cleared when dismissal begins.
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
        // Guards calls made during the 200 ms fade, and the next runnable of any such call is
        // dropped.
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
                // The actual window dismissal waits for the fade to end.
                VipPackageDialog.super.dismiss();
                if (next != null) {
                    next.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public class VipPackageAdapter extends BaseQuickAdapter<LiveProductItem, BaseViewHolder> {

        public VipPackageAdapter(List<LiveProductItem> data) {
            super(R.layout.dateu_vip_package_item, data);
        }

        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            // Rows are inflated here using the parent for layout params but are not attached to
            // it, so row size comes from the layout itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dorvolio_vip_package_item, parent, false);
            return new BaseViewHolder(view);
        }

        @Override
        protected void convert(BaseViewHolder holder, LiveProductItem item) {
            // First character of the title followed by the price. An empty title makes substring
            // throw.
            holder.setText(R.id.tv_name, item.getTitle().substring(0, 1) + item.getPrice());
            holder.setText(R.id.tv_number, item.getName());

            // The highlight follows selectPosition compared with indexOf(item), and it is
            // recomputed on every bind.
            holder.itemView.setSelected(selectPosition == mData.indexOf(item));
            holder.getView(R.id.tv_name).setSelected(selectPosition == mData.indexOf(item));
            holder.getView(R.id.tv_number).setSelected(selectPosition == mData.indexOf(item));
        }

    }
}
