/*
 * Feeds a ViewPager a list of fragments with optional page titles. The constructors replace a null
 * list with an empty one, so getCount is the list size and getItem returns entries by position.
 */
package com.belrivex.dorvolio.dorvolio.home;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class HomePagerAdapter extends FragmentPagerAdapter {
    protected List<Fragment> fragmentList;
    protected List<String> titleList;

    public HomePagerAdapter(FragmentManager fm) {
        this(fm, null, null);
    }

    public HomePagerAdapter(FragmentManager fm, List<Fragment> fragmentList, List<String> titleList) {
        super(fm);
        this.fragmentList = fragmentList == null ? new ArrayList<Fragment>() : fragmentList;
        this.titleList = titleList;
    }

    /**
     * Does not notify the pager, so once the adapter is attached, callers must call
     * notifyDataSetChanged after adding.
     */
    public void addFragment(Fragment fragment) {
        if (isEmpty()) {
            fragmentList = new ArrayList<>();
        }
        fragmentList.add(fragment);
    }

    @Override
    public Fragment getItem(int i) {
        return isEmpty() ? null : fragmentList.get(i);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return isEmpty() ? 0 : fragmentList.size();
    }


    /**
     * Tests only for a null list, so an empty list does not count as empty here; getItem and
     * getCount rely on this null check.
     */
    public boolean isEmpty() {
        return fragmentList == null;
    }

    /**
     * Needs a title at each position; the one-argument constructor leaves titleList null.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position);
    }
}
