/*
 * Lets the user report a profile by picking exactly one of four reasons and typing a description.
 * Submit proceeds only when both are present. The reported `vsId` and `userId` from the intent are
 * then appended to JSON string lists in preferences, the activity finishes, and an EventBus report
 * event is posted. The adapter and the submit handler share the same `ReportBean` objects: the
 * adapter writes `isSelect` and the submit handler reads it.
 */
package com.belrivex.dorvolio.dorvolio.home;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dynamicload.framework.core.AppContextHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.quvideo.vivashow.library.commonutils.ToastUtils;
import com.belrivex.service.data.EventBusBaseData;
import com.belrivex.dorvolio.common.base.BaseActivity;
import com.belrivex.dorvolio.common.config.PreferenceKeys;
import com.belrivex.dorvolio.common.util.ScreenUtils;
import com.belrivex.dorvolio.common.widget.SpacingItemDecoration;
import com.belrivex.dorvolio.dorvolio.R;
import com.belrivex.dorvolio.dorvolio.home.data.ReportBean;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ReportAllActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_reportall;
    }

    @Override
    protected void afterInject() {
        super.afterInject();
        // Either extra may be absent; each is stored only when non-empty.
        String vsId = getIntent().getStringExtra("vsId");
        String userId = getIntent().getStringExtra("userId");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // All four reasons start unselected, so submit is blocked until the user taps one.
        List<ReportBean> data = new ArrayList<>();
        data.add(new ReportBean(getString(R.string.str_porn), false));
        data.add(new ReportBean(getString(R.string.str_violence), false));
        data.add(new ReportBean(getString(R.string.str_harassment), false));
        data.add(new ReportBean(getString(R.string.str_illegal), false));
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // Two-column grid, so the four reasons form two rows.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        ReportAdapter adapter = new ReportAdapter(data);
        recyclerView.setAdapter(adapter);
        int space = ScreenUtils.dpToPx(AppContextHolder.getContext(), 6);
        // Adds 6dp of spacing on all four sides of each cell.
        recyclerView.addItemDecoration(new SpacingItemDecoration(space, space, space, space));
        EditText editText = findViewById(R.id.editText);
        TextView submit = findViewById(R.id.tv_submit);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only the look of the button changes here; it stays clickable, and the click
                // handler does its own checks.
                if (editable.toString().length() > 0) {
                    submit.setAlpha(1.0f);
                } else {
                    submit.setAlpha(0.5f);
                }
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scans for any selected reason; the adapter keeps at most one selected.
                boolean req = false;
                for (ReportBean datum : data) {
                    if (datum.isSelect) {
                        req = true;
                        break;
                    }
                }
                if (!req) {
                    return;
                }
                // Trimming rejects whitespace-only text. For example, "   " makes the button look
                // enabled (alpha 1.0), but the click still returns here.
                if (editText.getText().toString().trim().length() <= 0) {
                    return;
                }
                ToastUtils.show(getString(R.string.str_reported_success));
                // Remember reported ids locally as a JSON list
                if (!TextUtils.isEmpty(vsId)) {
                    // An empty default means nothing has been reported yet, so a fresh one-item
                    // list is written.
                    String vsIds = PrefUtils.getString(AppContextHolder.getContext(), PreferenceKeys.reportVsIdListKey, "");
                    List<String> list = new ArrayList<>();
                    if (TextUtils.isEmpty(vsIds)) {
                        list.add(vsId);
                        PrefUtils.putString(AppContextHolder.getContext(), PreferenceKeys.reportVsIdListKey, new Gson().toJson(list));
                    } else {
                        // Existing text is parsed as a JSON string list; a null result is treated
                        // like an empty store.
                        List<String> list2 = new Gson().fromJson(vsIds, new TypeToken<List<String>>() {
                        }.getType());
                        if (list2 == null) {
                            list.add(vsId);
                            PrefUtils.putString(AppContextHolder.getContext(), PreferenceKeys.reportVsIdListKey, new Gson().toJson(list));
                        } else {
                            // The id is appended without a duplicate check, so reporting "a" twice
                            // stores ["a","a"].
                            list2.add(vsId);
                            PrefUtils.putString(AppContextHolder.getContext(), PreferenceKeys.reportVsIdListKey, new Gson().toJson(list2));
                        }
                    }
                }
                // The user-id list follows the same read, append and write steps under its own
                // preference key.
                if (!TextUtils.isEmpty(userId)) {
                    String userIds = PrefUtils.getString(AppContextHolder.getContext(), PreferenceKeys.reportUserIdListKey, "");
                    List<String> list = new ArrayList<>();
                    if (TextUtils.isEmpty(userIds)) {
                        list.add(userId);
                        PrefUtils.putString(AppContextHolder.getContext(), PreferenceKeys.reportUserIdListKey, new Gson().toJson(list));
                    } else {
                        List<String> list3 = new Gson().fromJson(userIds, new TypeToken<List<String>>() {
                        }.getType());
                        if (list3 == null) {
                            list.add(userId);
                            PrefUtils.putString(AppContextHolder.getContext(), PreferenceKeys.reportUserIdListKey, new Gson().toJson(list));
                        } else {
                            list3.add(userId);
                            PrefUtils.putString(AppContextHolder.getContext(), PreferenceKeys.reportUserIdListKey, new Gson().toJson(list3));
                        }
                    }
                }
                // The event is posted after `finish()` so subscribers elsewhere can react to the
                // completed report.
                finish();
                EventBusBaseData eventBusBaseData = new EventBusBaseData();
                eventBusBaseData.KEY = EventBusBaseData.ReprotEvent;
                EventBus.getDefault().post(eventBusBaseData);
            }
        });
    }

    /**
     * Renders each reason as a pill whose colors show whether it is selected, and enforces single
     * choice on tap.
     */
    class ReportAdapter extends BaseQuickAdapter<ReportBean, BaseViewHolder> {

        public ReportAdapter(List<ReportBean> list) {
            super(R.layout.item_report, list);
        }

        @Override
        protected void convert(BaseViewHolder viewHolder, ReportBean reportBean) {
            TextView textView = viewHolder.getView(R.id.tv_content);
            textView.setText(reportBean.reportContent);
            // Selected rows get the purple text and outline; all others get the grey background
            // and dark text.
            if (reportBean.isSelect) {
                textView.setTextColor(AppContextHolder.getContext().getResources().getColor(R.color.color_7D41FF));
                textView.setBackgroundResource(R.drawable.shape_16r_7d41ff);
            } else {
                textView.setBackgroundResource(R.drawable.shape_16r_f1f4f8);
                textView.setTextColor(AppContextHolder.getContext().getResources().getColor(R.color.color_151b22));
            }
            // Single choice: selecting one reason clears the others
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing every bean before setting the tapped one keeps exactly one
                    // selected, and `notifyDataSetChanged` rebinds every row so the old selection
                    // loses its style.
                    for (ReportBean datum : getData()) {
                        datum.isSelect = false;
                    }
                    reportBean.isSelect = true;
                    notifyDataSetChanged();
                }
            });
        }
    }
}
