/*
 * Shows a pop-up date picker capped at the current time, pre-filled from a dd/MM/yyyy string, and
 * reports the chosen date back in the same format. The layout is bound in afterInject, so
 * setDateText only takes effect after that. Confirm sends the date to the registered listener and
 * then closes, while cancel just closes.
 */
package com.belrivex.dorvolio.dorvolio.mine;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.telritix.metu.R;
import com.belrivex.dorvolio.common.widget.BasePopView;
import com.belrivex.dorvolio.dorvolio.widget.datepicker.CustomDatePicker;

public class DatePickerPopView extends BasePopView implements View.OnClickListener {
    private TextView cancelText;
    private TextView confirmText;
    private CustomDatePicker datePicker;
    /**
     * Receives the confirmed date; when it is null, confirm still closes the pop-up.
     */
    private OnDateSelectListener dateListener;

    public void setListener(OnDateSelectListener listener) {
        this.dateListener = listener;
    }

    public DatePickerPopView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popview_date_picker;
    }

    @Override
    protected void afterInject(View layoutView) {
        confirmText = layoutView.findViewById(R.id.tv_define);
        cancelText = layoutView.findViewById(R.id.tv_cancel);
        confirmText.setOnClickListener(this);
        cancelText.setOnClickListener(this);

        datePicker = layoutView.findViewById(R.id.date_picker);
        // Caps the selectable date at the moment the pop-up is built.
        datePicker.setMaxDate(System.currentTimeMillis());
    }

    // Expects dd/MM/yyyy
    public void setDateText(String dateString) {
        if (TextUtils.isEmpty(dateString)) {
            dateString = "15/10/1991";
        }
        if (datePicker != null) {
            // Fields are read by fixed position, so "03/07/2000" gives day 3, month 7, year 2000;
            // a shorter or non-numeric string throws, and the picker keeps its previous date.
            try {
                int year = Integer.valueOf(dateString.substring(6, 10));
                int month = Integer.valueOf(dateString.substring(3, 5));
                int day = Integer.valueOf(dateString.substring(0, 2));
                datePicker.setDate(year, month, day);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        super.onClick(v);
        if (v.equals(confirmText)) {
            if (dateListener != null) {
                // Day and month are zero-padded, so day 3 of month 7 of 2000 becomes "03/07/2000",
                // the same form setDateText parses.
                dateListener.onDateSelected(String.format("%02d", datePicker.getDay()) + "/" + String.format("%02d", datePicker.getMonth()) + "/" + datePicker.getYear());
            }
            close(true);
        } else if (v.equals(cancelText)) {
            close(true);
        }
    }

    public interface OnDateSelectListener {
        void onDateSelected(String dateStr);
    }
}
