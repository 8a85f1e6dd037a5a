/*
 * Binds payment methods into rows that show an icon, a selection mark and a discount label.
 * Tapping a row clears isSelect on every item, sets it on the tapped one and rebinds all rows, so
 * a tap leaves exactly one item selected. Binding the selected row reports it to the select
 * listener.
 */
package com.dorvolio.pay.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belrivex.dorvolio.common.util.ImageLoader;
import com.telritix.metu.R;
import com.dorvolio.pay.response.PayWayResponse;

import java.util.List;

public class PayWayAdapter extends BaseQuickAdapter<PayWayResponse, BaseViewHolder> {


    public PayWayAdapter(List<PayWayResponse> data) {
        super(R.layout.payview_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final PayWayResponse payWay) {
        final ImageView iconRadioButton = helper.getView(R.id.rb_dokypay);
        ImageView iconImageView = helper.getView(R.id.iv_dokypay);
        ImageLoader.loadImage(iconImageView, payWay.icon);
        if (payWay.isSelect) {
            iconRadioButton.setImageResource(R.drawable.icon_pay_form_selected_only);
            // Fires on every bind of the selected row, including rebinds after
            // notifyDataSetChanged or scrolling, so onSelected may run more than once for the same
            // choice; it is skipped while no listener is set.
            if (selectListener != null) {
                selectListener.onSelected(payWay);
            }
        } else {
            iconRadioButton.setImageResource(R.drawable.icon_pay_form_selected_not_only);
        }
        helper.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (PayWayResponse item : getData()) {
                    item.isSelect = false;
                }
                payWay.isSelect = true;
                notifyDataSetChanged();
            }
        });

        // The rate is a fraction truncated to a whole percent; for example, 0.155 becomes "15%
        // off".
        helper.setText(R.id.tv_off, (int)(payWay.presentRate * 100) + "% off");
        // The label stays visible only for payType 0 with a non-zero rate; every other row hides
        // it.
        if (payWay.payType == 0) {
            helper.getView(R.id.tv_off).setVisibility(View.VISIBLE);
            if (payWay.presentRate == 0) {
                helper.getView(R.id.tv_off).setVisibility(View.GONE);
            } else {
                helper.getView(R.id.tv_off).setVisibility(View.VISIBLE);
            }
        } else {
            helper.getView(R.id.tv_off).setVisibility(View.GONE);
        }
    }

    /**
     * Must be set before the rows are bound, otherwise the initial selection is not reported.
     */
    PayWaySelectListener selectListener;
    public void setSelectListener(PayWaySelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public interface PayWaySelectListener {
        void onSelected(PayWayResponse payWay);
    }
}
