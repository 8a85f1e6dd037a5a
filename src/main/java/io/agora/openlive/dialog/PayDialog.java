/*
 * Lets the user pick one of the products that IPayService supplies and hands the chosen product to
 * the pay service's own pay dialog. init(), which only the head-image constructor runs, fetches
 * the product list from ServiceLocator, shows it in a two-column grid through PayItemAdapter, and
 * wires the charge and close buttons. The adapter and the charge button share selectedIndex.
 * Tapping a grid item stores its position and rebinds the grid so that only that item is
 * highlighted, and the charge button reads the same index. Show and dismiss use the 200 ms scale
 * and fade pair, and the window is removed at the end of the fade-out.
 */
package io.agora.openlive.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.belrivex.service.pay.IPayService;
import com.belrivex.service.pay.LiveProductItem;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.dorvolio.common.AppActivityManager;
import com.belrivex.dorvolio.common.util.ImageLoader;
import com.belrivex.dorvolio.common.util.WindowHelper;
import com.belrivex.dorvolio.common.widget.BaseRecyclerAdapter;
import com.belrivex.dorvolio.common.widget.BaseViewHolder;

import com.telritix.metu.R;

import java.util.List;

public class PayDialog extends Dialog implements View.OnClickListener {

    private View mContentView;
    private PayConfirmListener confirmListener;
    private PayDialogListener dismissListener;
    private boolean isDismissing;
    private String headImg;

    /**
     * Position in productItems of the highlighted product. It starts at 0, so the first product is
     * preselected. The adapter's click handler writes it, and convert() and the charge button read
     * it.
     */
    public int selectedIndex = 0;

    /**
     * The list returned by IPayService.getProductItems() in init(); the adapter receives this same
     * reference.
     */
    public List<LiveProductItem> productItems;

    public PayDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public PayDialog(@NonNull Context context, String headImg) {
        super(context);
        this.headImg = headImg;
        init();
    }

    protected PayDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void setConfirmListener(PayConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setDismissListener(PayDialogListener dismissListener) {
        this.dismissListener = dismissListener;
    }
    private View dialogLayout;

    private void init() {

        mContentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_chatpay, null, false);
        setContentView(mContentView);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setCancelable(false);

        dialogLayout = mContentView.findViewById(R.id.ll_dialog);


        ImageLoader.loadImage(((ImageView) mContentView.findViewById(R.id.iv_head))
                , headImg);

        findViewById(R.id.iv_go_charge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pay flow starts on the app's current activity, not on this dialog's context.
                // It needs that activity to exist and be neither finishing nor destroyed;
                // otherwise the tap does nothing.
                if (AppActivityManager.getInstance().getCurrentActivity() == null || AppActivityManager.getInstance().getCurrentActivity().isDestroyed() || AppActivityManager.getInstance().getCurrentActivity().isFinishing()) {
                    return;
                }
                // Needs an entry at selectedIndex. For example, with two products and the second
                // one tapped, selectedIndex is 1, so the second product is charged.
                LiveProductItem product = productItems.get(selectedIndex);
                // This dialog is not dismissed here; it stays open behind the pay service's
                // dialog.
                ServiceLocator.getService(IPayService.class).showPayDialog(AppActivityManager.getInstance().getCurrentActivity(), product, 11, "", "", null, 0);

            }
        });

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close runs the animated dismiss; nothing else happens.
                dismiss();
            }
        });
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // Span count 2 fills rows two products at a time, so five products take three rows.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // The products must be fetched before the adapter is built, because the adapter is given
        // this list.
        productItems = ServiceLocator.getService(IPayService.class).getProductItems();
        // PayItemAdapter is an inner class, so it reads and writes this dialog's selectedIndex
        // directly.
        recyclerView.setAdapter(new PayItemAdapter(getContext(), productItems));
    }

    @Override
    public void onClick(View view) {
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }

    }

    @Override
    public void show() {
        try {
            if (isShowing()) {
                return;
            }

            if (WindowHelper.isHostGone(getContext())) {
                return;
            }

            super.show();


            ScaleAnimation scaleAnimation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(200);
            dialogLayout.startAnimation(scaleAnimation);

            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(200);
            mContentView.startAnimation(alphaAnimation);
        } catch (Exception e) {
        }
    }


    @Override
    public void dismiss() {
        dismiss(null);
    }

    public void dismiss(final Runnable afterDismiss) {
        if (isDismissing) {
            return;
        }
        isDismissing = true;

        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
        dialogLayout.startAnimation(scaleAnimation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(200);
        mContentView.startAnimation(alphaAnimation);

        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isDismissing = false;
                PayDialog.super.dismiss();
                if (afterDismiss != null) {
                    afterDismiss.run();
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    class PayItemAdapter extends BaseRecyclerAdapter<LiveProductItem> {

        public PayItemAdapter(Context context, List<LiveProductItem> list) {
            // Each product is bound into a layout_item_chatpay row.
            super(context, R.layout.layout_item_chatpay, list);
        }

        @Override
        public void convert(BaseViewHolder holder, int position, LiveProductItem productHelper) {
            // Concatenating with the empty string turns the item count into text for the label.
            holder.setText(R.id.tv_bean_num, "" + productHelper.getItemCount());

            // Title and price are joined directly, with no separator.
            holder.setText(R.id.tv_price, productHelper.getTitle() + productHelper.getPrice());

            // Both branches set a background because recycled holders may still carry the previous
            // highlight.
            if (selectedIndex == position) {
                holder.getView(R.id.view_bg).setBackgroundResource(R.drawable.shape_buy_helper_bg);
            } else {
                holder.getView(R.id.view_bg).setBackgroundResource(R.drawable.shape_buy_helper_bg_white);
            }

            holder.getView(R.id.view_bg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stores the position captured when this holder was bound.
                    // notifyDataSetChanged then rebinds every row, so the old highlight clears and
                    // the new one appears.
                    selectedIndex = position;
                    notifyDataSetChanged();
                }
            });

        }
    }

    public interface PayDialogListener {
        void onClick();
    }

    public interface PayConfirmListener {
        void onClick();
    }
}
