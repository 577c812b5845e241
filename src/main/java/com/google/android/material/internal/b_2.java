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
 * Draws the drawable q over its content, placed by gravity t; v marks that q's bounds must be
 * recomputed before the next draw.
 */
public class b_2 extends LinearLayoutCompat {
    private final Rect r;

    private Drawable q;
    private final Rect s_3;
    private int t;
    protected boolean u_3;

    boolean v;

    public b_2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public b_2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.r = new Rect();
        this.s_3 = new Rect();
        // Set before the attributes are read so it serves as the default for getInt below.
        this.t = Gravity.FILL;
        this.u_3 = true;
        this.v = false;

        TypedArray a =
                ThemeEnforcement.obtainStyledAttributes(
                        context, attrs, R.styleable.ForegroundLinearLayout, defStyleAttr, 0);

        this.t = a.getInt(R.styleable.ForegroundLinearLayout_android_foregroundGravity, t);

        Drawable d = a.getDrawable(R.styleable.ForegroundLinearLayout_android_foreground);
        if (d != null) {
            setForeground(d);
        }

        this.u_3 = a.getBoolean(R.styleable.ForegroundLinearLayout_foregroundInsidePadding, true);

        // The TypedArray must be recycled after the last read.
        a.recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        final Drawable foreground = this.q;
        if (foreground != null) {
            // Bounds are recomputed only after a size change or a changed layout, then v is
            // cleared so later draws reuse them.
            if (v) {
                v = false;
                final Rect selfBounds = this.r;
                final Rect overlayBounds = this.s_3;
                final int w = getRight() - getLeft();
                final int h = getBottom() - getTop();

                if (u_3) {
                    // Layout against the whole view bounds, including padding.
                    selfBounds.set(0, 0, w, h);
                } else {
                    // Layout against the content bounds, inside the padding.
                    selfBounds.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
                }

                // With the default Gravity.FILL the overlay takes all of selfBounds; other
                // gravities place it at its intrinsic size.
                Gravity.apply(
                        t,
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
        super.drawableHotspotChanged(x, y);

        if (q != null) {
            // Forwards the touch point so a hotspot-aware foreground follows the finger.
            q.setHotspot(x, y);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

     if (q != null && q.isStateful()) {
            q.setState(getDrawableState());
        }
    }

    @Override
    public Drawable getForeground() {
        return q;
    }

    @Override
    public int getForegroundGravity() {
        return t;
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();

        if (q != null) {
            q.jumpToCurrentState();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Uses OR so a pending true set by onSizeChanged is not cleared by a later unchanged
        // layout.
        v |= changed;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        v = true;
    }

    @Override
    public void setForeground(Drawable drawable) {
        // Detaching the old drawable first stops it from invalidating or scheduling through this
        // view after it is replaced.
        if (q != drawable) {
            if (q != null) {
                q.setCallback(null);
                unscheduleDrawable(q);
            }

            q = drawable;

            if (drawable != null) {
                // A foreground needs draw() to run; with none the view may skip drawing.
                setWillNotDraw(false);
                drawable.setCallback(this);
                if (drawable.isStateful()) {
                    // Brings the new drawable into the current pressed or focused state at once.
                    drawable.setState(getDrawableState());
                }
                if (t == Gravity.FILL) {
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
        if (this.t != foregroundGravity) {
            // A missing horizontal part defaults to START and a missing vertical part to TOP, e.g.
            // CENTER_HORIZONTAL is stored as CENTER_HORIZONTAL | TOP.
            if ((foregroundGravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
                foregroundGravity |= Gravity.START;
            }

            if ((foregroundGravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                foregroundGravity |= Gravity.TOP;
            }

            this.t = foregroundGravity;

            if (this.t == Gravity.FILL && q != null) {
                Rect padding = new Rect();
                q.getPadding(padding);
            }

            requestLayout();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Lets q invalidate and schedule animation frames through this view.
        return super.verifyDrawable(who) || who == q;
    }
}
