/*
 * Draws a disc shaded by a sweep gradient from yellow to white, outlines it in the selected colour
 * and marks the picked spot with a small black circle that touches move. onSizeChanged fixes the
 * centre, radius and marker size and creates a view-sized bitmap with its own canvas. Each onDraw
 * paints the disc to the screen and into that bitmap, and getPointColor reads the bitmap pixel
 * under the marker. Touches outside the disc are projected onto its rim. onSizeChanged must run
 * before the first draw or touch, since both use the bitmap.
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

public class CusColorPicker2 extends View {
	private int viewHeight = 0;
	private int viewWidth = 0;
	private float centerX = 0;
	private float centerY = 0;
	/**
	 * Disc radius; onSizeChanged sets it to 24/25 of half the shorter side, leaving a margin equal
	 * to pointRadius between the disc and the view edge.
	 */
	private float radius = 0;

	private float pointX = 0;
	private float pointY = 0;
	private float pointRadius = 0;

	private Paint ringPaint = new Paint();
	private Paint pointPaint = new Paint();
	private Paint shadowPaint = new Paint();
	private Paint haloPaint = new Paint();
	private float sizeRatio = 2;
	private Bitmap colorBitmap = null;
	private Bitmap cachedBitmap = null;

	private ShapeDrawable shapeDrawable = null;

	private float squareLeft = 0;
	private float squareTop = 0;

	private float innerRadius = 0;
	private int rectTop = 0;
	private int rectLeft = 0;
	private int rectRight = 0;
	private int rectBottom = 0;

	private Canvas offscreenCanvas;

	private int selectedColor = 0xffffff00;
	private int[] rgbArray = new int[3];

	private boolean enabled = true;
	private boolean pressed = false;

	/**
	 * While zero, a down event does not resample the colour right away; any other value resamples
	 * on every down and move.
	 */
	private int lockMode = 0;

	Paint centerPaint = new Paint();

	private void computeInnerBounds() {
		// For disc radius R, a circle of radius ρ = (3 - 2√2)R whose centre lies R - ρ = (R +
		// ρ)/√2 left of and above the disc centre touches the disc and the top and left edges of
		// its bounding square. With R = 96 at centre (150, 100): ρ ≈ 16.5, offset ≈ 79.5,
		// squareLeft ≈ 70.5, and innerRadius ends near 12.5 once pointRadius 4 is taken off.
		double x = 3 - 2 * Math.sqrt(2);
		innerRadius = (float) (x * radius);
		float r = (float) ((radius + innerRadius) / Math.sqrt(2));
		squareLeft = centerX - r;
		squareTop = centerY - r;
		innerRadius = innerRadius - pointRadius;
		rectLeft = (int) (squareLeft - innerRadius);
		rectTop = (int) (squareTop - innerRadius);
		rectRight = (int) (squareLeft + innerRadius);
		rectBottom = (int) (squareTop + innerRadius);
	}

	private void drawPoint(Canvas canvas) {

		canvas.drawCircle(pointX, pointY, pointRadius, pointPaint);

	}

	private void drawRing(Canvas canvas) {

		int colors[] = new int[2];
		colors[0] = 0xffffff00;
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
		centerPaint.setStrokeWidth((float) (radius * 0.05));
		canvas.drawCircle(centerX, centerY, radius, centerPaint);
	}

	/**
	 * Distance must be strictly below radius, so a touch exactly on the rim goes to
	 * movePointToEdge; the centre counts as inside whenever radius is positive.
	 */
	private boolean isWithinRadius(float pointedX, float pointedY) {
		if (pointedX != centerX && pointedY == centerY) {
			return Math.abs(pointedX - centerX) < radius;
		} else if (pointedX == centerX && pointedY != centerY) {
			return Math.abs(pointedY - centerY) < radius;
		} else if (pointedX == centerX && pointedY == centerY) {
			return 0.0 < radius;
		} else if (pointedX != centerX && pointedY != centerY) {
			float x = Math.abs(pointedX - centerX);
			float y = Math.abs(pointedY - centerY);
			return (float) Math.sqrt(x * x + y * y) < radius;
		}
		return false;
	}

	private int getPointColor() {
		// A marker at or past the right or bottom edge keeps the previous colour; otherwise its
		// coordinates are truncated to ints for the pixel read.
		if (pointX >= colorBitmap.getWidth() || pointY >= colorBitmap.getHeight()) {
			return selectedColor;
		}
		return colorBitmap.getPixel((int) pointX, (int) pointY);
	}

	private void notifyColorChanged() {

	}

	/**
	 * Scales the touch offset from the centre to length radius and restores the signs by quadrant.
	 * Touch (230, 160), centre (150, 100), radius 96: offsets 80 and 60, distance 100, so sina
	 * 76.8 and cosa 57.6, putting the marker at (226.8, 157.6). Centre-line touches come first
	 * because the quadrant tests are strict.
	 */
	public void movePointToEdge(float pointedX, float pointedY) {
		float x = Math.abs(pointedX - centerX);
		float y = Math.abs(pointedY - centerY);
		float lineR = (float) Math.sqrt(x * x + y * y);
		float sina = radius / lineR * x;
		float cosa = radius / lineR * y;
		if (pointedX == centerX) {
			pointX = centerX;
			pointY = pointedY > centerY ? centerY + radius : centerY
					- radius;
		} else if (pointedY == centerY) {
			pointY = centerY;
			pointX = pointedX > centerX ? centerX + radius : centerX
					- radius;
		} else if (pointedX < centerX && pointedY < centerY) {
			pointX = centerX - sina;
			pointY = centerY - cosa;
		} else if (pointedX < centerX && pointedY > centerY) {
			pointX = centerX - sina;
			pointY = centerY + cosa;
		} else if (pointedX > centerX && pointedY > centerY) {
			pointX = centerX + sina;
			pointY = centerY + cosa;
		} else if (pointedX > centerX && pointedY < centerY) {
			pointX = centerX + sina;
			pointY = centerY - cosa;
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}

	public CusColorPicker2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initPaints() {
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
	 * Refills and returns the same array each call, so an earlier result changes when this is
	 * called again.
	 */
	public int[] getRGBArray() {
		rgbArray[0] = Color.red(selectedColor);
		rgbArray[1] = Color.green(selectedColor);
		rgbArray[2] = Color.blue(selectedColor);
		return rgbArray;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The disc goes first so the outline and marker stay on top; drawRing also refreshes the
		// bitmap that touch handling reads.
		initPaints();
		drawRing(canvas);
		drawCenter(canvas);
		drawPoint(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewHeight = h;
		viewWidth = w;
		// Centre and radius use integer division: a 301×200 view gives centre (150, 100) and
		// radius 100, then pointRadius 4 and radius 96.
		if (w != h) {
			if (w > h) {
				centerX = viewWidth / 2;
				centerY = viewHeight / 2;
				radius = viewHeight / 2;
			} else if (w < h) {
				centerX = viewWidth / 2;
				centerY = viewHeight / 2;
				radius = viewWidth / 2;
			}
		} else {
			centerX = viewWidth / 2;
			centerY = viewHeight / 2;
			radius = viewWidth / 2;
		}
		pointX = centerX;
		pointY = centerY;
		pointRadius = (float) (radius / 25.0);
		radius = (float) (radius * 24 / 25.0);
		colorBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		offscreenCanvas = new Canvas(colorBitmap);
		computeInnerBounds();
		sizeRatio = innerRadius / pointRadius;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Sampling before handling the event means selectedColor reflects where the marker sat
		// after the previous event.
		selectedColor = getPointColor();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isWithinRadius(event.getX(), event.getY())) {
				pointX = event.getX();
				pointY = event.getY();
			} else {
				movePointToEdge(event.getX(), event.getY());
			}
			if (lockMode != 0) {
				selectedColor = getPointColor();
			}
			invalidate();
			// Returning true for the down event keeps the following move and up events coming to
			// this view.
			return true;
		case MotionEvent.ACTION_UP:
			selectedColor = getPointColor();
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			if (isWithinRadius(event.getX(), event.getY())) {
				pointX = event.getX();
				pointY = event.getY();
			} else {
				movePointToEdge(event.getX(), event.getY());
			}
			if (lockMode == 0) {
				notifyColorChanged();
			} else {
				selectedColor = getPointColor();
			}
			invalidate();
			break;
		}
		return super.onTouchEvent(event);
	}
}
