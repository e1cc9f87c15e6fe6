package com.syritix.cna.viewpager;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Fades a word page out as it slides away and in as it slides to the centre.
 */
public class WordPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        // position is 0 for the centred page, -1 or 1 for a page one full width away.
        if (position <= -1 || position >= 1) {
            page.setAlpha(0f);
        } else {
            page.setAlpha(1f - Math.abs(position));
        }
    }
}
