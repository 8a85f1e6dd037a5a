/*
 * Shows an option popup at an anchor with a single entry, labelled Report and tagged REPORT_ID.
 * Tapping it shows the live_onetoone_has_been_report toast, and this code sends no report.
 */
package com.belrivex.dorvolio.dorvolio.helper;

import android.view.View;

import com.quvideo.vivashow.library.commonutils.ToastUtils;
import com.telritix.metu.R;
import com.belrivex.dorvolio.dorvolio.widget.popup.OptionListPopup;
import com.belrivex.dorvolio.dorvolio.widget.popup.option.OnOptionClickListener;
import com.belrivex.dorvolio.dorvolio.widget.popup.option.OptionItem;
import com.dynamicload.framework.context.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 举报
 */
public class ReportHelper {

    /**
     * Tag that identifies the Report entry when it is clicked.
     */
    public static final String REPORT_ID = "reportID";

    public static void showReportPopup(View anchor) {
        OptionListPopup popup = new OptionListPopup() {
            @Override
            protected int getItemLayoutRes() {
                return super.getItemLayoutRes();
            }
        };
        List<OptionItem> reportItems = new ArrayList<>();
        OptionItem optionItem = new OptionItem("Report", REPORT_ID, null , false);
        reportItems.add(optionItem);

        popup.setItems(AppContextHolder.getContext(), reportItems, false);
        popup.setTextSize(13.0F);
        popup.setDividerVisible(false);
        popup.setOnItemClickListener(new OnOptionClickListener() {
            @Override
            public void onOptionClick(OptionItem item) {
                final String tag = item.tag;
                // The equals check decides the match, and any other tag gives -1 so the click does
                // nothing.
                int index = (tag.hashCode() == -427040433 && tag.equals(REPORT_ID)) ? 0 : -1;
                if (index == 0) {
                    ToastUtils.show(R.string.live_onetoone_has_been_report);
                }
            }
        });
        popup.show(anchor);
    }
}
