/*
 * Supplies tag chips for a list or grid, each showing a tag's name followed by its count, such as
 * "Music 12".
 */
package com.belrivex.dorvolio.dorvolio.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.telritix.metu.R;
import com.belrivex.dorvolio.dorvolio.mine.data.TagBean;

import java.util.List;

public class TagAdapter extends BaseAdapter {

    private Context context;
    private List<TagBean> mData;

    public TagAdapter(Context context, List<TagBean> data) {
        this.context = context;
        mData = data;
    }

    @Override
    public int getCount() {
        // A null or empty list reports zero items, so the view asks for no rows.
        return mData != null && !mData.isEmpty() ? mData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setTags(List<TagBean> data) {
        mData = data;
        // The list reference is replaced, not copied, and the view is told to redraw.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        // A new row is inflated on every call and convertView is not reused, so each row starts
        // from the plain layout.
        convertView = mInflater.inflate(R.layout.home_room_tag_item, null);
        TagBean tag = mData.get(position);
        CheckedTextView roomTagTextView = convertView.findViewById(R.id.tv_room_tag);
        roomTagTextView.setText(tag.tag + " " + tag.num);
        return convertView;
    }
}
