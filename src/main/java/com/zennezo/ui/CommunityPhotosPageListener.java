/*
 * Keeps the action bar title in step with the photo pager: each selected page reports its position
 * and the total image count to updateActionBarTitle.
 */
package com.zennezo.ui;

import androidx.viewpager.widget.ViewPager;

import app.adapter2.CommunityPhotosPagerAdapter;

public final class CommunityPhotosPageListener implements ViewPager.OnPageChangeListener {
    public final CommunityPhotosActivity activity;

    public CommunityPhotosPageListener(CommunityPhotosActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {
    }

    @Override
    public void onPageSelected(int pos) {
        CommunityPhotosActivity a = activity;
        // The total is the length of the adapter's images array. For example, selecting position 2
        // with five images passes 2 and 5. The scroll callbacks do nothing.
        a.updateActionBarTitle(pos, ((CommunityPhotosPagerAdapter) a.photoPager.getAdapter()).images.length);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

}
