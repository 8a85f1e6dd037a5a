package com.telritix.metu.metu.login;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telritix.metu.metu.R;

import java.util.List;

/**
 * The rows of {@link PhoneNumberListActivity}: name and dialling code on the country-row layout
 * the country picker uses. The list has no flags, so the flag image is hidden.
 */
public class CountryCodeAdapter extends BaseQuickAdapter<CountryCode, BaseViewHolder> {

    public CountryCodeAdapter(List<CountryCode> data) {
        super(R.layout.layout_item_contry, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CountryCode item) {
        helper.setText(R.id.tv_name, item.name);
        helper.setText(R.id.tv_num, item.code);
        helper.setVisible(R.id.iv, false);
    }
}
