/*
 * A country-code picker that shows a fixed list in a vertical RecyclerView and returns the tapped
 * entry's code to the caller as the "countryCode" extra; the back button closes it with no result.
 */
package com.telritix.metu.metu.login;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.belrivex.dorvolio.common.base.BaseActivity;
import com.telritix.metu.metu.R;

import java.util.Arrays;
import java.util.List;

public class PhoneNumberListActivity extends BaseActivity implements View.OnClickListener {

    ImageView backButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_phonenumber_list;
    }

    @Override
    protected void afterInject() {
        // Seven entries in fixed order, six labelled from string resources and the last with a
        // literal label; the list is final so that the click listener can index it.
        final List<CountryCode> countryCodes = Arrays.asList(
                new CountryCode(getString(R.string.str_country_code_qatar), "+974"),
                new CountryCode(getString(R.string.str_country_code_uae), "+971"),
                new CountryCode(getString(R.string.str_country_code_kuwait), "+965"),
                new CountryCode(getString(R.string.str_country_code_bahrain), "+973"),
                new CountryCode(getString(R.string.str_country_code_sa), "+966"),
                new CountryCode(getString(R.string.str_country_code_oman), "+968"),
                new CountryCode("China", "+86")
        );
        final CountryCodeAdapter adapter = new CountryCodeAdapter(
                countryCodes
        );
        RecyclerView listView = findViewById(R.id.rc_phone);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // Position i indexes the same list the adapter was built from, so tapping the
                // third row returns "+965" with RESULT_OK and closes the screen.
                setResult(RESULT_OK, new Intent().putExtra("countryCode", countryCodes.get(i).code));
                finish();
            }
        });

        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtils treats as too fast are ignored; back finishes without setResult, so
        // the caller receives a null intent.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (v.equals(backButton)) {
            finish();
        }
    }
}
