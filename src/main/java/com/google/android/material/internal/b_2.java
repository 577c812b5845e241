/*
 * Draws an optional foreground drawable on top of a LinearLayoutCompat's children, placed inside
 * the view by a gravity value. The constructor reads the gravity, the drawable and the
 * inside-padding flag from styled attributes. onSizeChanged and onLayout raise a shared dirty
 * flag. draw recomputes the drawable's bounds with Gravity.apply only while that flag is set,
 * clears it, and then paints the drawable. Drawable state, hotspot and jump calls are forwarded to
 * the foreground, and setForeground moves the drawable callback from the old drawable to the new
 * one.
 */
package com.google.android.material.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.R;

/**
 * Draws the drawable foreground over its content, placed by foregroundGravity;
 * foregroundBoundsChanged marks that its bounds must be recomputed before the next draw.
 */
public class b_2 extends LinearLayoutCompat {
    /**
     * Scratch rectangle for the area the foreground is placed in; overlayBounds receives the
     * placed result. Both are allocated once so draw allocates nothing.
     */
    private final Rect selfBounds;

    private Drawable foreground;
    private final Rect overlayBounds;
    private int foregroundGravity;
    protected boolean foregroundInsidePadding;

    /**
     * Package-private dirty flag: set by onSizeChanged and onLayout, cleared by draw once the
     * bounds are recomputed.
     */
    boolean foregroundBoundsChanged;

    public b_2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public b_2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.selfBounds = new Rect();
        this.overlayBounds = new Rect();
        // Defaults are set before the attributes are read, so getInt falls back to FILL when the
        // attribute is absent.
        this.foregroundGravity = Gravity.FILL;
        this.foregroundInsidePadding = true;
        this.foregroundBoundsChanged = false;

        TypedArray a =
                ThemeEnforcement.obtainStyledAttributes(
                        context, attrs, R.styleable.ForegroundLinearLayout, defStyleAttr, 0);

        // Assigned directly, so the START/TOP defaulting in setForegroundGravity does not apply to
        // the XML value.
        this.foregroundGravity = a.getInt(R.styleable.ForegroundLinearLayout_android_foregroundGravity, foregroundGravity);

        Drawable d = a.getDrawable(R.styleable.ForegroundLinearLayout_android_foreground);
        if (d != null) {
            // Goes through setForeground so the callback, willNotDraw and drawable state are wired
            // the same way as for a runtime call.
            setForeground(d);
        }

        this.foregroundInsidePadding = a.getBoolean(R.styleable.ForegroundLinearLayout_foregroundInsidePadding, true);

        // The TypedArray must not be touched after recycle, so every attribute is read first.
        a.recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        // super.draw runs first so the foreground paints over the background and children.
        super.draw(canvas);

        final Drawable foreground = this.foreground;
        if (foreground != null) {
            // Bounds are recomputed only after a size change or a changed layout, then
            // foregroundBoundsChanged is cleared so later draws reuse them.
            if (foregroundBoundsChanged) {
                foregroundBoundsChanged = false;
                final Rect selfBounds = this.selfBounds;
                final Rect overlayBounds = this.overlayBounds;
                final int w = getRight() - getLeft();
                // Width and height come from the view's own edges, so selfBounds is in local
                // coordinates starting at 0,0.
                final int h = getBottom() - getTop();

                if (foregroundInsidePadding) {
                    // Layout against the whole view bounds, including padding.
                    selfBounds.set(0, 0, w, h);
                } else {
                    // Layout against the content bounds, inside the padding.
                    selfBounds.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
                }

                // With CENTER gravity, a 20x20 intrinsic drawable and selfBounds 0,0,100,50,
                // overlayBounds becomes 40,15,60,35. With FILL it equals selfBounds.
                Gravity.apply(
                        foregroundGravity,
                        foreground.getIntrinsicWidth(),
                        foreground.getIntrinsicHeight(),
                        selfBounds,
                        overlayBounds);
                foreground.setBounds(overlayBounds);
            }
            foreground.draw(canvas);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void drawableHotspotChanged(float x, float y) {
        // Passes touch hotspot positions on to the foreground, for example to place a ripple.
        super.drawableHotspotChanged(x, y);

        if (foreground != null) {
            foreground.setHotspot(x, y);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        if (foreground != null && foreground.isStateful()) {
            // Keeps the foreground's visual state, such as pressed or focused, matching the view.
            foreground.setState(getDrawableState());
        }
    }

    @Override
    public Drawable getForeground() {
        return foreground;
    }

    @Override
    public int getForegroundGravity() {
        return foregroundGravity;
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();

        if (foreground != null) {
            foreground.jumpToCurrentState();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // OR-assign so a true set earlier by onSizeChanged is not cleared by a later layout pass
        // with changed false.
        foregroundBoundsChanged |= changed;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        foregroundBoundsChanged = true;
    }

    @Override
    public void setForeground(Drawable drawable) {
        // Setting the same instance again does nothing.
        if (foreground != drawable) {
            if (foreground != null) {
                // Detaches the old drawable so it can no longer invalidate or schedule frames on
                // this view.
                foreground.setCallback(null);
                unscheduleDrawable(foreground);
            }

            foreground = drawable;

            if (drawable != null) {
                // Clearing willNotDraw makes the view call draw even without a background. When
                // the foreground is removed, the flag is restored.
                setWillNotDraw(false);
                drawable.setCallback(this);
                if (drawable.isStateful()) {
                    // Gives the new drawable the view's current state at once instead of waiting
                    // for the next state change.
                    drawable.setState(getDrawableState());
                }
                if (foregroundGravity == Gravity.FILL) {
                    Rect padding = new Rect();
                    drawable.getPadding(padding);
                }
            } else {
                setWillNotDraw(true);
            }
            requestLayout();
            invalidate();
        }
    }

    @Override
    public void setForegroundGravity(int foregroundGravity) {
        if (this.foregroundGravity != foregroundGravity) {
            // A gravity with no horizontal part gets START, and one with no vertical part gets
            // TOP. For example, CENTER_VERTICAL becomes CENTER_VERTICAL|START, while FILL already
            // carries both axes and is kept as is.
            if ((foregroundGravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
                foregroundGravity |= Gravity.START;
            }

            if ((foregroundGravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                foregroundGravity |= Gravity.TOP;
            }

            this.foregroundGravity = foregroundGravity;

            if (this.foregroundGravity == Gravity.FILL && foreground != null) {
                Rect padding = new Rect();
                foreground.getPadding(padding);
            }

            requestLayout();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Lets foreground invalidate and schedule animation frames through this view.
        return super.verifyDrawable(who) || who == foreground;
    }
}
