package com.google.android.material.internal;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Map;

import n0.m_2;
import n0.s_2;

public class d_2 extends m_2 {

    /**
     * Both captures record only scaleX under this key; the animator applies the value to X and Y
     * alike.
     */
    private void b0(s_2 transitionValues) {
        if (transitionValues.b instanceof TextView) {
            TextView view = (TextView) transitionValues.b;
            transitionValues.a.put("android:textscale:scale", view.getScaleX());
        }
    }

    @Override
    public void f(s_2 transitionValues) {
        b0(transitionValues);
    }

    @Override
    public void i(s_2 transitionValues) {
        b0(transitionValues);
    }

    @Override
    public Animator m(ViewGroup sceneRoot, s_2 startValues, s_2 endValues) {
        if (startValues == null
                || endValues == null
                || !(startValues.b instanceof TextView)
                || !(endValues.b instanceof TextView)) {
            return null;
        }
        final TextView view = (TextView) endValues.b;
        Map<String, Object> startVals = startValues.a;
        Map<String, Object> endVals = endValues.a;
        // A missing value counts as 1.0f, the unscaled size.
        float startScale = startVals.get("android:textscale:scale") != null ? (float) startVals.get("android:textscale:scale") : 1.0f;
        float endScale = endVals.get("android:textscale:scale") != null ? (float) endVals.get("android:textscale:scale") : 1.0f;
        // Equal scales need no animation, so null is returned.
        if (startScale == endScale) {
            return null;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(startScale, endScale);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animator runs from startScale to endScale and sets both axes each frame,
                // keeping the text uniformly scaled.
                float value = (float) animation.getAnimatedValue();
                view.setScaleX(value);
                view.setScaleY(value);
            }
        });
        return animator;
    }

}
