/*
 * Supplies the pages of an intro pager: four pages, each an IntroFragment built from its position
 * and the value given to the constructor. Every switch branch makes the same call, so pages differ
 * only by their position index. The default branch is reached only for positions outside 0 to 3,
 * which a pager with getCount of 4 does not request.
 */
package com.rr.angelninbb.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.rr.angelninbb.fragments.IntroFragment;

@SuppressWarnings("deprecation")
public class IntroAdapter extends FragmentPagerAdapter {

    /**
     * Passed unchanged to every page, so all four fragments share it.
     */
    int mValue = 0;

    public IntroAdapter(FragmentManager fm, int value) {
        super(fm);
        this.mValue = value;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return IntroFragment.newInstance(position, mValue);
            case 1:
                return IntroFragment.newInstance(position, mValue);
            case 2:
                return IntroFragment.newInstance(position, mValue);
            case 3:
                return IntroFragment.newInstance(position, mValue);
            default:
                return IntroFragment.newInstance(position, mValue);
        }
    }

    @Override
    public int getCount() {
        return 4;
    }

}
