/*
 * Animates intro pages while a ViewPager scrolls. For a page that is partly on screen, the title,
 * description, image and optional done button fade in proportion to the page's distance from
 * centre, and the image and button also slide vertically. Pages fully off screen and the settled
 * page are left as they are.
 */
package com.rr.angelninbb.interfaces;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.rr.angelninbb.R;

public class IntroPageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {
        View sectionTitle = view.findViewById(R.id.title);
        View sectionDesc = view.findViewById(R.id.description);
        View sectionImg = view.findViewById(R.id.image);
        View fab = view.findViewById(R.id.fab_done);
        // Every page view must carry an Integer tag, since unboxing a missing tag or a tag of
        // another type throws.
        int pagePosition = (int) view.getTag();
        int pageWidth = view.getWidth();
        float pageWidthTimesPosition = pageWidth * position;
        float absPosition = Math.abs(position);

        // Pages completely off-screen are left unchanged
        if (position <= -1.0f || position >= 1.0f) {


            // Disable any animation after a page is selected.
        } else if (position == 0.0f) {

        } else {

            // Translation and alpha all the things
            if (position < 0) { // exiting to the left, incoming from right
                sectionTitle.setAlpha(1.0f - absPosition);
                sectionDesc.setAlpha(1.0f - absPosition);
                sectionImg.setAlpha(1.0f - absPosition);
                // Both branches move downward by the same amount. With a page width of 1080 and
                // position -0.25, alpha becomes 0.75 and translationY becomes 270, and position
                // 0.25 gives the same values.
                sectionImg.setTranslationY(-pageWidthTimesPosition);
                if (fab != null) {
                    fab.setAlpha(1.0f - absPosition);
                    fab.setTranslationY(-pageWidthTimesPosition);
                }
            } else {  // exiting to the right, incoming from left

                sectionTitle.setAlpha(1.0f - absPosition);
                sectionDesc.setAlpha(1.0f - absPosition);
                sectionImg.setAlpha(1.0f - absPosition);
                sectionImg.setTranslationY(pageWidthTimesPosition);
                if (fab != null) {
                    fab.setAlpha(1.0f - absPosition);
                    fab.setTranslationY(pageWidthTimesPosition);
                }
            }

        }
    }
}
