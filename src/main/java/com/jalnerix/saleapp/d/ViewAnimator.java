/*
 * Static helpers that animate a view through ObjectAnimators on its scale, translation and
 * rotation properties. bounceAndWobble grows the view from nothing with a bounce, then chains a
 * rotation shake from the end listener of that set. shrinkAway shrinks the view and moves it down
 * and right, then restores its properties and calls the caller's AnimatorCallback.
 */
package com.jalnerix.saleapp.d;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.BounceInterpolator;

public class ViewAnimator {

    public static void bounceAndWobble(final View view) {
        ObjectAnimator animatorX = new ObjectAnimator();
        animatorX.setTarget(view);
        animatorX.setPropertyName("scaleX");
        // Scale runs from 0 to full size through intermediate keyframes; with the set's
        // BounceInterpolator it reaches 1 and rebounds a few times before settling.
        animatorX.setFloatValues(0f, .1f, .5f, .7f, 1f);

        ObjectAnimator animatorY = new ObjectAnimator();
        animatorY.setTarget(view);
        animatorY.setPropertyName("scaleY");
        animatorY.setFloatValues(0f, .1f, .5f, .7f, 1f);

        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new BounceInterpolator());
        set.playTogether(animatorX, animatorY);
        // The set's duration overrides each child's, so both scale animators run for 800 ms.
        set.setDuration(800);
        set.start();

        // The listener is added after start() but still fires, since the end is reported only
        // after the 800 ms have passed.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                final ObjectAnimator rotationAnim = new ObjectAnimator();
                rotationAnim.setTarget(view);
                rotationAnim.setPropertyName("rotation");
                // The angles swing ±18, ±12, then ±6 degrees with a return to 0 between each, so
                // the shake dies down and ends upright.
                rotationAnim.setFloatValues(0f, 18f, 0f, -18f, 0f, 12f, 0f, -12f, 0f, 6f, 0f, -6f, 0f);
                rotationAnim.setDuration(800);
                // A repeat count of 1 plays the shake twice: 1600 ms after the 800 ms bounce.
                rotationAnim.setRepeatCount(1);
                rotationAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                rotationAnim.start();
            }
        });
    }


    public static void shrinkAway(final View view, final AnimatorCallback callback) {
        ObjectAnimator animatorX = new ObjectAnimator();
        animatorX.setTarget(view);
        animatorX.setPropertyName("scaleX");
        animatorX.setFloatValues(1f, .5f, .1f);

        ObjectAnimator animatorY = new ObjectAnimator();
        animatorY.setTarget(view);
        animatorY.setPropertyName("scaleY");
        animatorY.setFloatValues(1f, .5f, .1f);

        ObjectAnimator animatorTY = new ObjectAnimator();
        animatorTY.setTarget(view);
        animatorTY.setPropertyName("translationY");
        // In 200 ms the view shrinks to a tenth of its size while moving 500 px down and 250 px
        // right, relative to its layout position.
        animatorTY.setFloatValues(0f, 250f, 500f);

        ObjectAnimator animatorTX = new ObjectAnimator();
        animatorTX.setTarget(view);
        animatorTX.setPropertyName("translationX");
        animatorTX.setFloatValues(0f, 125f, 250f);

        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.playTogether(animatorX, animatorY, animatorTY, animatorTX);
        set.setDuration(200);
        set.start();

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Scale and translation are reset before the callback, so the view is back in its
                // layout state when the caller acts; otherwise it would stay shrunk and offset.
                view.setScaleX(1f);
                view.setScaleY(1f);
                view.setTranslationX(0f);
                view.setTranslationY(0f);
                // The callback is called without a null check, so callers must pass a non-null
                // AnimatorCallback.
                callback.callback();
            }
        });
    }
}
