package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.contrarywind.listener.OnItemSelectedListener;

import wheel.WheelAdapter;

/**
 * Replacement in stubs/ for the WheelView of the unavailable Android-PickerView library, written from
 * the app's calls only.
 * <p>
 * The selected item is drawn centred between two divider lines, the items around it above and below
 * in the outer colour, as many as the height allows. Each item is 2 x the text size high (in px).
 * A vertical drag moves the selection by one item per whole item height dragged: upward (the finger's
 * y decreasing) to higher indexes, downward to lower ones; it wraps round when cyclic and stops at the
 * ends otherwise. When the finger is lifted and the index has changed, the listener hears it.
 */
public class WheelView extends View {

    /**
     * Items shown when the height is wrap_content.
     */
    private static final int DEFAULT_VISIBLE_ITEMS = 7;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private WheelAdapter adapter;
    private OnItemSelectedListener listener;
    private boolean cyclic;
    private int currentItem;
    private int textColorCenter = 0xFF2A2A2A;
    private int textColorOut = 0xFFA8A8A8;

    /**
     * Drag state: where the finger went down, the index then, and the part of an item height
     * dragged beyond the whole steps (drawn as a shift so the wheel follows the finger).
     */
    private float downY;
    private int downItem;
    private float dragOffset;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        dividerPaint.setColor(0xFFD5D5D5);
        dividerPaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        setTextSize(16);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        currentItem = normalize(currentItem);
        requestLayout();
        invalidate();
    }

    /**
     * 设置是否循环滚动
     */
    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Selects this index (wrapped when cyclic, clamped otherwise) without telling the listener.
     */
    public void setCurrentItem(int index) {
        currentItem = normalize(index);
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setTextColorCenter(int color) {
        textColorCenter = color;
        invalidate();
    }

    public void setTextColorOut(int color) {
        textColorOut = color;
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    /**
     * @param size text size in sp; the item height follows it
     */
    public void setTextSize(float size) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics()));
        requestLayout();
        invalidate();
    }

    private float itemHeight() {
        return textPaint.getTextSize() * 2;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getCount();
    }

    /**
     * Wraps the index round when cyclic, clamps it to the items otherwise.
     */
    private int normalize(int index) {
        int n = count();
        if (n == 0) {
            return Math.max(index, 0);
        }
        if (cyclic) {
            return ((index % n) + n) % n;
        }
        return Math.max(0, Math.min(index, n - 1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (int i = 0; i < count(); i++) {
            widest = Math.max(widest, textPaint.measureText(String.valueOf(adapter.getItem(i))));
        }
        int width = (int) Math.ceil(widest + textPaint.getTextSize() * 2)
                + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(itemHeight() * DEFAULT_VISIBLE_ITEMS)
                + getPaddingTop() + getPaddingBottom();
        width = Math.max(width, getSuggestedMinimumWidth());
        height = Math.max(height, getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = itemHeight();
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = (top + bottom) / 2f;

        canvas.save();
        canvas.clipRect(getPaddingLeft(), top, getWidth() - getPaddingRight(), bottom);
        int n = count();
        // Items on each side of the centre that fit, plus one for the part shown while dragging.
        int side = (int) ((bottom - top) / itemHeight / 2) + 1;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baselineShift = -(fm.ascent + fm.descent) / 2;
        for (int k = -side; k <= side && n > 0; k++) {
            int index = currentItem + k;
            if (cyclic) {
                index = normalize(index);
            } else if (index < 0 || index >= n) {
                continue;
            }
            float y = centerY + k * itemHeight - dragOffset;
            textPaint.setColor(k == 0 ? textColorCenter : textColorOut);
            canvas.drawText(String.valueOf(adapter.getItem(index)), centerX, y + baselineShift, textPaint);
        }
        canvas.restore();

        float half = itemHeight / 2;
        canvas.drawLine(getPaddingLeft(), centerY - half, getWidth() - getPaddingRight(), centerY - half,
                dividerPaint);
        canvas.drawLine(getPaddingLeft(), centerY + half, getWidth() - getPaddingRight(), centerY + half,
                dividerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (count() == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downItem = currentItem;
                dragOffset = 0;
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                dragTo(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                dragTo(event.getY());
                dragOffset = 0;
                invalidate();
                if (currentItem != downItem) {
                    if (listener != null) {
                        listener.onItemSelected(currentItem);
                    }
                } else {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                currentItem = downItem;
                dragOffset = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Moves the selection one item per whole item height between the down point and y.
     */
    private void dragTo(float y) {
        float dragged = downY - y;
        int steps = (int) (dragged / itemHeight());
        int target = normalize(downItem + steps);
        currentItem = target;
        // At a clamped end the wheel does not follow the finger further.
        dragOffset = cyclic || target == downItem + steps ? dragged - steps * itemHeight() : 0;
        invalidate();
    }

}
