package com.zenrarex.naquan.utils;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Slides one sibling view in while another slides out.
 */
public class ViewTransitionHelper {

    /**
     * Makes viewIn VISIBLE and plays animIn on it, while viewOut plays animOut and becomes GONE
     * when that animation ends.
     */
    public static void animateSwitch(Activity activity, View viewIn, final View viewOut, int animIn, int animOut) {
        viewIn.setVisibility(View.VISIBLE);
        viewIn.startAnimation(AnimationUtils.loadAnimation(activity, animIn));

        Animation outAnimation = AnimationUtils.loadAnimation(activity, animOut);
        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                viewOut.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        viewOut.startAnimation(outAnimation);
    }
}
