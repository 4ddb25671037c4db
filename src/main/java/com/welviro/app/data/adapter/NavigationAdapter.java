/*
 * Supplies the fragments of a tab pager. The titles and the page count come from the navigation
 * string array, and each position maps to a fixed fragment.
 */
package com.welviro.app.data.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.welviro.app.R;
import com.welviro.app.fragment.BaseFragment;
import com.welviro.app.fragment.DownloadsFragment;
import com.welviro.app.fragment.PopularsFragment;

public class NavigationAdapter extends FragmentPagerAdapter {

    private String[] _collection;

    /**
     * Instance class.
     *
     * @param fm
     * @param context
     */
    public NavigationAdapter(FragmentManager fm, Context context) {
        super(fm);
        // The array length sets the page count, so it has to stay in step with the cases in
        // getItem.
        this._collection = context.getResources().getStringArray(R.array.navigation);
    }

    /**
     * Get fragment.
     * 
     * @param position
     * @return
     */
    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment = null;

        // Position 0 builds the popular songs page and position 1 the downloads page; any other
        // position returns null. FragmentPagerAdapter only calls this for a position whose
        // fragment it has not created yet.
        switch (position) {
            case 0:
                fragment = PopularsFragment.newInstance();
                break;
            case 1:
                fragment = DownloadsFragment.newInstance();
                break;
        }

        return fragment;
    }

    /**
     * Get count of data.
     * 
     * @return
     */
    @Override
    public int getCount() {
        return this._collection.length;
    }

    /**
     * Get page title.
     * 
     * @param position
     * @return
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // Indexes the array directly, so a position past its end throws.
        return this._collection[position];
    }

}
