/*
 * Animates a TextView's uniform scale between two scenes. captureStartValues and captureEndValues
 * both store the view's scaleX under one key. createAnimator reads that key from each side and
 * treats a missing entry as 1.0. It returns null when either side is absent, is not a TextView, or
 * has an equal scale. Otherwise it builds a float animator that writes each frame to both scaleX
 * and scaleY.
 */
package com.google.android.material.internal;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Map;

import androidx.transition.Transition;
import androidx.transition.TransitionValues;

public class d_2 extends Transition {

    private void captureValues(TransitionValues transitionValues) {
        if (transitionValues.view instanceof TextView) {
            TextView view = (TextView) transitionValues.view;
            // Only scaleX is captured. The animator applies the same value to both axes.
            transitionValues.values.put("android:textscale:scale", view.getScaleX());
        }
    }

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        captureValues(transitionValues);
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        captureValues(transitionValues);
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
        if (startValues == null
                || endValues == null
                || !(startValues.view instanceof TextView)
                || !(endValues.view instanceof TextView)) {
            // Returning null tells the transition framework not to animate this view.
            return null;
        }
        final TextView view = (TextView) endValues.view;
        Map<String, Object> startVals = startValues.values;
        Map<String, Object> endVals = endValues.values;
        // A missing entry counts as 1.0. For example, a missing start value and an end value of
        // 2.0 animate from 1.0 to 2.0.
        float startScale = startVals.get("android:textscale:scale") != null ? (float) startVals.get("android:textscale:scale") : 1.0f;
        float endScale = endVals.get("android:textscale:scale") != null ? (float) endVals.get("android:textscale:scale") : 1.0f;
        if (startScale == endScale) {
            return null;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(startScale, endScale);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Both axes get the same value, so the text scales uniformly.
                view.setScaleX(value);
                view.setScaleY(value);
            }
        });
        return animator;
    }

}
