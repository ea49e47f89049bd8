/*
 * Backs a ViewPager with two parallel lists, the fragments and their titles, both filled by
 * addFragment before the adapter is set. Position i serves fragment i and title i, and the count
 * is the number of fragments.
 */
package com.e.parinsales;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the tab screens, each with its tab title. FragmentPagerAdapter drives the fragments'
 * setUserVisibleHint, which starts their loading.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * Adds to both lists together so that page and title indices stay aligned. Pages added after
     * setAdapter only appear after notifyDataSetChanged.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when its fragment manager has no fragment for the
        // position yet.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
