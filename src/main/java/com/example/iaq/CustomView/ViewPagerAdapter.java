/*
 * Serves a ViewPager2 from a plain list: position n shows the n-th fragment added, and the page
 * count is the list size.
 */
package com.example.iaq.CustomView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

/**
 * Pages of a ViewPager2, one for each fragment given to addFragment, in that order.
 */
public class ViewPagerAdapter extends FragmentStateAdapter {
    private final ArrayList<Fragment> fragmentList = new ArrayList<>();

    public ViewPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    /**
     * Fragments must be added before the pager asks for pages, since positions are read straight
     * from the list.
     */
    public void addFragment(Fragment fragment) {
        fragmentList.add(fragment);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getItemCount() {
        return fragmentList.size();
    }
}
