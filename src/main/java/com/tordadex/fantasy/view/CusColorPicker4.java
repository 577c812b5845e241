/*
 * Draws a hue ring whose sweep gradient runs red, magenta, blue, cyan, green, yellow and back to
 * red, a filled swatch of the selected colour in the middle, and a small black marker. Every down
 * and move projects the marker by movePointToEdge onto the circle of full radius, the ring's outer
 * rim. The colour is sampled from an off-screen bitmap that onDraw fills with the same band drawn
 * at a larger radius. onSizeChanged sets the geometry, bitmap and canvas, and drawing and touches
 * rely on it having run.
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

public class CusColorPicker4 extends View {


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
    private float squareTop = 0;

    private float innerRadius = 0;
    /**
     * 正方形
     */
    private int rectTop= 0;
    private int rectLeft = 0;
    private int rectRight = 0;
    private int rectBottom = 0;

    private Canvas offscreenCanvas;

    /**
     * 当前选择的颜色
     */
    private int selectedColor = Color.GREEN;
    private int[] rgbArray = new int[3];

    private boolean enabled = true;
    private boolean pressed = false;

    /**
     * Zero means a down event only moves the marker, and the colour updates at the start of the
     * next event.
     */
    private int lockMode = 0;

    Paint centerPaint = new Paint();


    /**
     * 初始第一次的时候使用
     */
    private void computeInnerBounds() {
        // Radius is unshrunk here: ρ = (3 - 2√2)R fits a circle into the top-left corner of the
        // square around radius R, touching both edges and the circle, centred R - ρ = (R + ρ)/√2
        // away per axis; R = 100 gives ρ ≈ 17.2.
        double x = 3 - 2 * Math.sqrt(2);
        innerRadius = (float)(x * radius);
        // 中心点位置
        float r = (float)((radius + innerRadius) / Math.sqrt(2));
        squareLeft = centerX - r;
        squareTop = centerY - r;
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

        // Seven stops with no positions are spaced every 60 degrees clockwise from the positive x
        // axis: red at 0, blue at 120, green at 240, red again at 360 to close the loop; the hue
        // depends only on angle.
        int colors[] = new int[7];
        colors[0] = 0xffff0000;
        colors[1] = 0xffff00ff;
        colors[2] = 0xff0000ff;
        colors[3] = 0xff00ffff;
        colors[4] = 0xff00ff00;
        colors[5] = 0xffffff00;
        colors[6] = 0xffff0000;

        SweepGradient sweepGradient = new SweepGradient(centerX, centerY,
                colors, null);
        ringPaint.setShader(sweepGradient);
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        // A stroke of width radius/2 around radius*3/4 covers radius/2 to radius; for radius 100
        // the band lies 50 to 100 from the centre.
        ringPaint.setStrokeWidth(radius/2);
        canvas.drawCircle(centerX, centerY, radius*3/4, ringPaint);

        // The bitmap copy uses the same stroke on the full radius, covering 75 to 125 for radius
        // 100, so a marker on the outer rim samples the middle of a band rather than its edge.
        offscreenCanvas.drawCircle(centerX, centerY, radius, ringPaint);
    }

    private void drawCenter(Canvas canvas) {
    	centerPaint.setColor(selectedColor);
    	centerPaint.setStyle(Paint.Style.FILL);
    	centerPaint.setAntiAlias(true);
        // Swatch radius is 0.24 of radius, 24 for radius 100, inside the ring's inner edge at 50.
        canvas.drawCircle(centerX, centerY, (float)(radius*0.24), centerPaint);
    }

    /**
     * 始终返回 false，触点总是被移到圆环边缘
     */
    private boolean isWithinRadius(float pointedX, float pointedY)
    {
        return false;
    }

    private int getPointColor(){
        // With a 200-pixel square view, centre 100 and radius 100, a touch to the right puts the
        // marker at x = 200, equal to the width, so the previous colour is kept.
        if (pointX >= colorBitmap.getWidth() || pointY >= colorBitmap.getHeight()) {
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
		// Touch (140, 130) with centre (100, 100), radius 100: offsets 40 and 30, distance 50, so
		// sina 80 and cosa 60 and the marker lands at (180, 160).
		float lineR = (float)Math.sqrt(x*x+y*y);
		float sina = radius / lineR * x;
		float cosa = radius / lineR * y;
		// Centre-line touches return early since the strict quadrant tests below match none of
		// them; a touch exactly at the centre lands on the top of the circle.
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

    public CusColorPicker4(Context context, AttributeSet attrs)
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
        // The point starts at the top of the circle.
        pointX = centerX;
        pointY = centerY - radius;
        // pointRadius is radius/25, 4 for radius 100; radius itself is not shrunk, so the marker
        // rides the ring's outer rim.
        pointRadius = (float)(radius/25.0);
        colorBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        offscreenCanvas = new Canvas(colorBitmap);
        computeInnerBounds();
        sizeRatio = innerRadius / pointRadius;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Resampling first: the initial green is replaced on the first touch by the colour at the
        // top of the circle, which at 270 degrees lies halfway between the green and yellow stops.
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
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        return super.onTouchEvent(event);
    }
}
