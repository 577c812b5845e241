/*
 * Week button that inflates its layout and clips everything it draws to a rounded rectangle. draw
 * opens a layer and paints a white rounded-rect mask. It then opens a second layer with an SRC_IN
 * paint and draws the view into it. When restored, that layer keeps content only where the mask
 * has alpha. onLayout keeps the mask rectangle at the view's current size. setSelect switches the
 * inner container between a blue and a grey background.
 */
package com.tordadex.fantasy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordadex.fantasy.R;

public class CusWeekBtn extends RelativeLayout {

    private final RectF rect = new RectF();
    /**
     * Given in dp and converted to pixels once in initPaints. For example, at density 2 it becomes
     * 80.
     */
    private float cornerRadius = 40;
    private final Paint contentPaint = new Paint();
    private final Paint maskPaint = new Paint();
    RelativeLayout container;
    TextView tipText;

    public CusWeekBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.week_btn_layout, this);
        initPaints();

        container = findViewById( R.id.container );
        tipText = findViewById( R.id.text_tip );
        setSelect( false );
    }

    private void initPaints() {
        contentPaint.setAntiAlias(true);
        // SRC_IN keeps source pixels only where the destination, the mask, is opaque. This gives
        // the rounded clipping.
        contentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        maskPaint.setAntiAlias(true);
        maskPaint.setColor(Color.WHITE); // normal color that will be replaced

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Scaled in place, so this must run only once. The constructor is its only caller.
        cornerRadius *= dm.density;
    }

    @Override
    public void draw(Canvas canvas) {
        // save
        canvas.saveLayer(rect, maskPaint, Canvas.ALL_SAVE_FLAG);

        // bg
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, maskPaint);

        // content
        canvas.saveLayer(rect, contentPaint, Canvas.ALL_SAVE_FLAG);
        // Children and the background are drawn into the inner layer, not directly onto the
        // canvas.
        super.draw(canvas);
        // Two restores match the two saveLayer calls. The inner one composites the content through
        // SRC_IN onto the mask, and the outer one composites the result onto the canvas.
        canvas.restore();
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int w = getWidth();
        int h = getHeight();
        // Local coordinates from 0,0, matching the canvas that draw receives.
        rect.set(0, 0, w, h);
    }

    public void setSelect( boolean bSelect ) {
        if( bSelect )
            container.setBackgroundColor( Color.rgb(0,0,255) );
        else
            container.setBackgroundColor( Color.rgb(127,127,127) );
        // The text stays white in both states. Only the container color changes.
        tipText.setTextColor( Color.WHITE );
    }

    public void setWeekString( String str ) {
        tipText.setText( str );
    }

}
