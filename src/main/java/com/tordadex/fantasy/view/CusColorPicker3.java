/*
 * Shows a disc shaded by a sweep gradient from black to white, rimmed in the selected colour, with
 * a small black marker the user drags to pick a shade. onSizeChanged sets the geometry and makes a
 * view-sized bitmap and canvas; onDraw paints the disc to both, and getPointColor reads the bitmap
 * pixel under the marker. Touch handling keeps the marker inside the disc or projects it onto the
 * rim, samples the colour and calls invalidate. The bitmap and canvas exist only after
 * onSizeChanged, so drawing and touch handling depend on it having run.
 */
package com.tordadex.fantasy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CusColorPicker3 extends View
{
    private int viewHeight = 0;
    /**
     * View的宽度
     */
    private int viewWidth = 0;
    /**
     * 中心的X坐标
     */
    private float centerX = 0;
    /**
     * 中心的Y坐标
     */
    private float centerY = 0;
    /**
     * View的半径
     */
    private float radius = 0;

    /**
     * 点的X坐标
     */
    private float pointX = 0;
    /**
     * 点的Y坐标
     */
    private float pointY = 0;
    /**
     * 点的半径
     */
    private float pointRadius = 0;
    /**
     * 渐变环的画笔
     */
    private Paint ringPaint = new Paint();
    /**
     * 颜色板点的画笔
     */
    private Paint pointPaint = new Paint();
    /**
     * 画笔1
     */
    private Paint shadowPaint = new Paint();
    /**
     * 光环画笔
     */
    private Paint haloPaint = new Paint();

    /**
     * 比率
     */
    private float sizeRatio = 2;

    /**
     * 颜色板
     */
    private Bitmap colorBitmap = null;

    /**
     * 颜色板
     */
    private Bitmap cachedBitmap = null;

    private ShapeDrawable shapeDrawable = null;

    /**
     * 圆心在颜色板上的坐标
     */
    private float squareLeft = 0;
    /**
     * Paired with squareLeft as the centre of the corner circle found by computeInnerBounds.
     */
    private float squareTop = 0;

    private float innerRadius = 0;
    /**
     * 正方形
     */
    private int rectTop= 0;
    private int rectLeft = 0;
    private int rectRight = 0;
    private int rectBottom = 0;

    /**
     * Wraps colorBitmap so drawRing can paint the disc into it as well as on screen.
     */
    private Canvas offscreenCanvas;

    /**
     * 当前选择的颜色
     */
    private int selectedColor = Color.WHITE;
    private int[] rgbArray = new int[3];

    private boolean enabled = true;
    private boolean pressed = false;

    /**
     * While zero, a down event does not resample the colour right away; any other value resamples
     * on down and move.
     */
    private int lockMode = 0;

    Paint centerPaint = new Paint();


    /**
     * 初始第一次的时候使用
     */
    private void computeInnerBounds() {
        // ρ = (3 - 2√2)R is the radius of a circle fitted into the top-left corner of the square
        // around a disc of radius R, touching both edges and the disc, centred R - ρ = (R + ρ)/√2
        // from the disc centre on each axis; R = 96 gives ρ ≈ 16.5 and offset ≈ 79.5.
        double x = 3 - 2 * Math.sqrt(2);
        innerRadius = (float)(x * radius);
        // 中心点位置
        float r = (float)((radius + innerRadius) / Math.sqrt(2));
        squareLeft = centerX - r;
        squareTop = centerY - r;
        // Shrinks by the marker radius, e.g. 16.5 - 4 = 12.5, before the rect fields are built
        // around the corner centre and cut to ints.
        innerRadius = innerRadius - pointRadius;
        rectLeft = (int)(squareLeft - innerRadius);
        rectTop = (int)(squareTop - innerRadius);
        rectRight = (int)(squareLeft + innerRadius);
        rectBottom = (int)(squareTop + innerRadius);
    }

    private void drawPoint(Canvas canvas) {
        canvas.drawCircle(pointX, pointY, pointRadius, pointPaint);
    }

    private void drawRing(Canvas canvas) {

        int colors[] = new int[2];
        // Black at the start angle, white at the end; with no positions the two spread over the
        // full turn, so the shade depends only on the angle from the centre, not on distance.
        colors[0] = 0xff000000;
        colors[1] = 0xffffffff;
        SweepGradient sweepGradient = new SweepGradient(centerX, centerY,
                colors, null);
        ringPaint.setShader(sweepGradient);
        ringPaint.setAntiAlias(true);
        canvas.drawCircle(centerX, centerY, radius, ringPaint);
        offscreenCanvas.drawCircle(centerX, centerY, radius, ringPaint);
    }

    private void drawCenter(Canvas canvas) {
    	centerPaint.setColor(selectedColor);
    	centerPaint.setStyle(Paint.Style.STROKE);
    	centerPaint.setAntiAlias(true);
    	centerPaint.setStrokeWidth((float)(radius*0.05));
        canvas.drawCircle(centerX, centerY, radius, centerPaint);
    }

    /**
     * 判断当前点是否在园内
     */
    private boolean isWithinRadius(float pointedX, float pointedY)
    {
        // The test is strict, so a touch exactly on the rim goes to movePointToEdge; the centre
        // counts as inside whenever radius is positive.
        if(pointedX != centerX && pointedY == centerY)
        {
            return Math.abs(pointedX - centerX) < radius;
        }
        else if(pointedX == centerX && pointedY != centerY)
        {
            return Math.abs(pointedY - centerY) < radius;
        }
        else if(pointedX == centerX && pointedY == centerY)
        {
            return 0.0 < radius;
        }
        else if(pointedX != centerX && pointedY != centerY)
        {
            float x = Math.abs(pointedX - centerX);
            float y = Math.abs(pointedY - centerY);
            return (float)Math.sqrt(x * x + y * y) < radius;

        }
        return false;
    }

    private int getPointColor(){
        // At or past the right or bottom edge the previous colour is kept; otherwise coordinates
        // are truncated to ints for the pixel read.
        if (pointX >= colorBitmap.getWidth() ||	pointY >= colorBitmap.getHeight()) {
            return selectedColor;
        }
		return colorBitmap.getPixel((int)pointX, (int)pointY);
    }

    private void notifyColorChanged()
    {
        ;
    }

    public void movePointToEdge(float pointedX, float pointedY) {
		//点击落点
		float x = Math.abs(pointedX - centerX);
		float y = Math.abs(pointedY - centerY);
		// sina and cosa are the horizontal and vertical offsets scaled to length radius. Touch
		// (230, 160) with centre (150, 100), radius 96: offsets 80 and 60, distance 100, giving
		// 76.8 and 57.6 and a marker at (226.8, 157.6).
		float lineR = (float)Math.sqrt(x*x+y*y);
		float sina = radius / lineR * x;
		float cosa = radius / lineR * y;
		// Touches on a centre line return early because the strict quadrant tests below would
		// match none of them.
		if(pointedX==centerX){
			pointX = centerX;
			pointY = (pointedY>centerY)?(centerY+radius):(centerY-radius);
			return;
		}
		if(pointedY==centerY){
			pointY = centerY;
			pointX = (pointedX>centerX)?(centerX+radius):(centerX-radius);
			return;
		}

		if(pointedX<centerX && pointedY<centerY){
			pointX = centerX - sina;
			pointY = centerY - cosa;
		} else if(pointedX<centerX && pointedY>centerY){
			pointX = centerX - sina;
			pointY = centerY + cosa;
		} else if(pointedX>centerX && pointedY>centerY){
			pointX = centerX + sina;
			pointY = centerY + cosa;
		} else if(pointedX>centerX && pointedY<centerY){
			pointX = centerX + sina;
			pointY = centerY - cosa;
		}
	}

    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);
    }

    public CusColorPicker3(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void initPaints()
    {
        pointPaint.setColor(0xff000000);
        pointPaint.setStyle(Paint.Style.STROKE);
        pointPaint.setStrokeWidth(10);
        pointPaint.setAntiAlias(true);
        shadowPaint.setColor(0xff000000);
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setStrokeWidth(20);
        shadowPaint.setAntiAlias(true);
        haloPaint.setColor(0xff000000);
        haloPaint.setStyle(Paint.Style.STROKE);
        haloPaint.setStrokeWidth(30);
        haloPaint.setAntiAlias(true);
    }

    /**
     * Returns the same array each call, so results kept by callers change when it is called again.
     */
    public int[] getRGBArray() {
        rgbArray[0] = Color.red(selectedColor);
        rgbArray[1] = Color.green(selectedColor);
        rgbArray[2] = Color.blue(selectedColor);
        return rgbArray;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        initPaints();
        drawRing(canvas);
        drawCenter(canvas);
        drawPoint(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    /**
     * 在控件size改变的时候调用的回调方法，用于获取控件的尺寸信息
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
        viewWidth = w;
        // Integer division sets centre and radius: a 200×301 view gives centre (100, 150) and
        // radius 100.
        if(w!=h){
        	if(w>h){
        		centerX = viewWidth / 2;
                centerY = viewHeight / 2;
                radius = viewHeight/2;
        	} else if(w<h) {
        		centerX = viewWidth / 2;
                centerY = viewHeight / 2;
                radius = viewWidth/2;
        	}
        } else {
        	centerX = viewWidth / 2;
            centerY = viewHeight / 2;
            radius = viewWidth/2;
        }
        pointX = centerX;
        pointY = centerY;
        // A starting radius of 100 gives marker radius 4 and disc radius 96, leaving a 4-pixel
        // margin for the marker at the rim.
        pointRadius = (float)(radius/25.0);
        radius = (float)(radius*24/25.0);
        colorBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        offscreenCanvas = new Canvas(colorBitmap);
        computeInnerBounds();
        sizeRatio = innerRadius / pointRadius;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Resampling first means selectedColor takes the colour where the marker was left by the
        // previous event.
        selectedColor = getPointColor();
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                if(isWithinRadius(event.getX(), event.getY())){
                	pointX = event.getX();
                    pointY = event.getY();
                } else {
                    movePointToEdge(event.getX(), event.getY());
                }
                if(lockMode != 0){
                    selectedColor = getPointColor();
                }
                invalidate();
                // Returning true claims the gesture so later move and up events arrive here.
                return true;
            case MotionEvent.ACTION_UP:
                selectedColor = getPointColor();
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if(isWithinRadius(event.getX(), event.getY())){
                    pointX = event.getX();
                    pointY = event.getY();
                }
                else
                {
                    movePointToEdge(event.getX(), event.getY());
                }
                if(lockMode == 0)
                {
                    notifyColorChanged();
                } else {
                    selectedColor = getPointColor();
                }
                invalidate();
                break;
            // Cancel changes nothing and falls through to the superclass handler like up and move.
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        return super.onTouchEvent(event);
    }
}
