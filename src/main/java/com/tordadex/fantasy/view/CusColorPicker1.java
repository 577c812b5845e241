/*
 * Draws a colour wheel and lets the user pick a colour by touch. onSizeChanged fits the wheel to
 * the view, centres the pointer and creates an off-screen bitmap. onDraw paints the hue sweep and
 * a white-to-clear radial fade both on screen and into that bitmap, then adds the outline and
 * pointer on screen only. Touches move the pointer, clamp it to the rim outside the circle and
 * read selectedColor from the bitmap pixel under it. onDraw needs the bitmap canvas that
 * onSizeChanged creates.
 */
package com.tordadex.fantasy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CusColorPicker1 extends View {

    // 大小
    private int height = 0;
    private int width = 0;
    // 中心点
    private float centerX = 0;
    private float centerY = 0;
    // 半径
    private float radius = 0;
    // 取色点中心坐标
    private float pointX = 0;
    private float pointY = 0;
    // 取色点半径
    private float pointerRadius = 0;
    // 亮度画笔
    private Paint wheelPaint = new Paint();
    // 轮廓分割线画笔
    private Paint outlinePaint = new Paint();
    // 描边画笔
    private Paint ringPaint = new Paint();
    private Paint haloPaint = new Paint();
    // 半径倍率
    private float ratio = 2;
    // 缓存
    private Bitmap bitmap = null;
    private Bitmap cacheBitmap = null;
    // 画布
    private Canvas bitmapCanvas;
    private ShapeDrawable shapeDrawable = null;
    private float squareLeft = 0;
    private float squareTop = 0;
    private float squareHalf = 0;
    private int boundTop = 0;
    private int boundLeft = 0;
    private int boundRight = 0;
    private int boundBottom = 0;
    private int selectedColor = 0xffff0000;
    private int[] rgbArray = new int[3];

    private boolean flag = true;
    private boolean active = false;
    private int mode = 0;
    Paint strokePaint = new Paint();

    public CusColorPicker1(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Finds the small circle that fits the top-left corner gap between the wheel and its bounding
     * square. Its radius is radius·(3−2√2), and its centre lies (radius + that)/√2 from the wheel
     * centre on each axis. With radius 192 the half size is about 32.9 and the offset about 159.1.
     * After subtracting a pointerRadius of 8, the half size used for the bound box is about 24.9.
     */
    private void updateSquareBounds() {
        double h = 3 - 2 * Math.sqrt(2);
        squareHalf = (float)(h * radius);
        float b = (float)((radius + squareHalf) / Math.sqrt(2));
        squareLeft = centerX - b;
        squareTop = centerY - b;
        squareHalf = squareHalf - pointerRadius;

        boundLeft = (int)(squareLeft - squareHalf);
        boundTop = (int)(squareTop - squareHalf);
        boundRight = (int)(squareLeft + squareHalf);
        boundBottom = (int)(squareTop + squareHalf);
    }

    private void drawPointer(Canvas canvas) {
        // 绘制取色位置点
        canvas.drawCircle(this.pointX, this.pointY, this.pointerRadius, this.outlinePaint);
    }

    private void drawRadialGradient(Canvas canvas) {
        int[] colors = new int[] { 0xffffffff, 0x00000000 };
        RadialGradient radialGradient = new RadialGradient(this.centerX, this.centerY, this.radius, colors, null, Shader.TileMode.CLAMP);
        wheelPaint.setShader(radialGradient);
        canvas.drawCircle(this.centerX, this.centerY, this.radius, wheelPaint);
        bitmapCanvas.drawCircle(this.centerX, this.centerY, this.radius, wheelPaint);
    }


    private void drawSweepWheel(Canvas canvas) {
        // 绘制色环渐变
        int[] colors = new int[] { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };
        SweepGradient sweepGradient = new SweepGradient(this.centerX, this.centerY, colors, null);
        wheelPaint.setShader(sweepGradient);
        wheelPaint.setAntiAlias(true);
        canvas.drawCircle(this.centerX, this.centerY, this.radius, wheelPaint);
        bitmapCanvas.drawCircle(this.centerX, this.centerY, this.radius, wheelPaint);

    }

    private void drawOutline(Canvas canvas) {
        strokePaint.setColor(selectedColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth((float)(radius * 0.05));
        canvas.drawCircle(this.centerX, this.centerY, this.radius, strokePaint);
    }

    /**
     * Reads the pointer's pixel from the off-screen bitmap, which holds only the two gradients, so
     * the pointer and outline never tint the result. When the pointer lies at or beyond the
     * bitmap's width or height, the current selectedColor is kept.
     */
    private int getPointColor() {
        int pointColor = selectedColor;
        if (this.pointX < bitmap.getWidth() && this.pointY < bitmap.getHeight()) {
            pointColor = bitmap.getPixel((int)this.pointX, (int)this.pointY);
        }
        return pointColor;
    }

    private void onPointMoved() {
    }

    /**
     * Returns whether the point lies strictly inside the wheel, and the exact centre counts as
     * inside. Example with centre (250,200) and radius 192: the point (250,395) is 195 away, so it
     * falls outside.
     */
    private boolean isWithinRadius(float x, float y) {
        float acb = 0;
        if (x == this.centerX && y != this.centerY) {
            acb = Math.abs(y - this.centerY);
        } else if (x != this.centerX && y == this.centerY) {
            acb = Math.abs(x - this.centerX);
        } else if (!(x == this.centerX && y == this.centerY)) {
            if (!(x == this.centerX || y == this.centerY)) {
                float ac = Math.abs(x - this.centerX);
                float cb = Math.abs(y - this.centerY);
                acb = (float) Math.sqrt(ac * ac + cb * cb);
            }
        }
        return acb < this.radius;
    }

    /**
     * Moves an outside point onto the rim along its line from the centre by scaling both offsets
     * by radius/distance. With centre (250,200), radius 192 and touch (550,600), the offsets 300
     * and 400 give distance 500, so the pointer lands at (365.2, 353.6). Points in line with the
     * centre vertically or horizontally go straight to the top, bottom, left or right of the rim.
     */
    public void clampToWheel(float x, float y) {
        float AC = Math.abs(x - this.centerX);
        float CB = Math.abs(y - this.centerY);
        float AB = (float) Math.sqrt(AC * AC + CB * CB);
        float SC = this.radius / AB * AC;
        float SB = this.radius / AB * CB;

        if (x == this.centerX) {
            pointX = this.centerX;
            pointY = y > this.centerY ? this.centerY + this.radius : this.centerY - this.radius;
        } else if (x != this.centerX && y == this.centerY) {
            pointY = this.centerY;
            pointX = x > this.centerX ? this.centerX + this.radius : this.centerX - this.radius;
        } else if (x < this.centerX && y < this.centerY) {
            //第二象限 (x,y)
            pointX = this.centerX - SC;
            pointY = this.centerY - SB;
        } else if (x < this.centerX && y > this.centerY) {
            //第三象限 (x,y)
            pointX = this.centerX - SC;
            pointY = this.centerY + SB;
        } else if (x > this.centerX && y > this.centerY) {
            //第四象限 (x,y)
            pointX = this.centerX + SC;
            pointY = this.centerY + SB;
        } else if (x > this.centerX && y < this.centerY) {
            //第一象限 (x,y)
            pointX = this.centerX + SC;
            pointY = this.centerY - SB;
        }
    }

    /** (non-Javadoc)
     * @see View#draw
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    public void initPaints() {
        // 轮廓线
        outlinePaint.setColor(0xff000000);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(10);
        outlinePaint.setAntiAlias(true);

        ringPaint.setColor(selectedColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(20);
        ringPaint.setAntiAlias(true);

        haloPaint.setColor(selectedColor);
        haloPaint.setStyle(Paint.Style.STROKE);
        haloPaint.setStrokeWidth(30);
        haloPaint.setAntiAlias(true);
    }

    /**
     * Fills and returns the same field array on every call, so a reference a caller keeps is
     * overwritten by the next call.
     */
    public int[] getRGBArray() {
        rgbArray[0] = Color.red(selectedColor);
        rgbArray[1] = Color.green(selectedColor);
        rgbArray[2] = Color.blue(selectedColor);
        return rgbArray;
    }

    /**
     * The radial white fade is layered over the hue sweep, making the centre white and the rim
     * show the pure hue. The outline and pointer come last so they sit on top. initPaints runs on
     * every frame so the ring paints follow selectedColor.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        initPaints();
        drawSweepWheel(canvas);
        drawRadialGradient(canvas);
        drawOutline(canvas);


        drawPointer(canvas);

    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Fits the largest circle into the shorter side, e.g. 500×400 gives centre (250,200) and
        // radius 200. One twenty-fifth of that, 8, becomes the pointer radius, and the wheel
        // shrinks to 192, so a pointer on the rim still ends inside the view (192 + 8 = 200).
        super.onSizeChanged(w, h, oldw, oldh);
        this.height = h;
        this.width = w;
        if (w != h) {
            if (w > h) {
                this.centerX = w / 2;
                this.centerY = h / 2;
                this.radius = h / 2;
            } else if (w < h) {
                this.centerX = w / 2;
                this.centerY = h / 2;
                this.radius = w / 2;
            }
        } else {
            this.centerX = w / 2;
            this.centerY = h / 2;
            this.radius = w / 2;
        }
        this.pointX = this.centerX;
        this.pointY = this.centerY;

        this.pointerRadius = this.radius / 25;
        this.radius = (this.radius * 24) / 25;

        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(bitmap);

        updateSquareBounds();
        ratio = squareHalf / pointerRadius;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The colour is sampled from the pointer's previous position before this event moves it.
        // With mode 0, onPointMoved does nothing, so during down and move the stored colour lags
        // one event behind, and ACTION_UP takes the final reading.
        selectedColor = getPointColor();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (isWithinRadius(event.getX(), event.getY())) {
                    this.pointX = event.getX();
                    this.pointY = event.getY();
                } else {
                    clampToWheel(event.getX(), event.getY());
                }

                if(mode == 0) {
                    onPointMoved();
                } else {
                    selectedColor = getPointColor();
                }
                invalidate();

                // Returning true on ACTION_DOWN claims the gesture, so the following move and up
                // events come to this view.
                return true;

            }
            case MotionEvent.ACTION_UP: {
                selectedColor = getPointColor();
                invalidate();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (isWithinRadius(event.getX(), event.getY())) {
                    this.pointX = event.getX();
                    this.pointY = event.getY();
                } else {
                    clampToWheel(event.getX(), event.getY());
                }

                if(mode == 0) {
                    onPointMoved();
                } else {
                    selectedColor = getPointColor();
                }
                invalidate();
            }
        }

        return super.onTouchEvent(event);
    }
}
