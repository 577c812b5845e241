/*
 * Draws a colour swatch button whose inflated children are clipped to a rounded rectangle. The
 * constructor inflates button_color, finds the hook, container and label views, hides the hook and
 * applies type 1. Setters then recolour the container, change the label type or toggle the hook.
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
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordadex.fantasy.R;

public class CusColorBtn extends RelativeLayout {
    private final RectF rect = new RectF();
    private float radius = 4.0f;
    private final Paint maskPaint = new Paint();
    private final Paint whitePaint = new Paint();
    ImageButton hookButton;
    RelativeLayout container;
    TextView textTip;




    /**
     * Converts the 4dp corner radius to pixels by multiplying by screen density, e.g. 4 × 2.0 =
     * 8px. The field is scaled in place, so each extra call would apply the density again; only
     * the constructor calls this.
     */
    private void initPaints() {
        maskPaint.setAntiAlias(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        whitePaint.setAntiAlias(true);
        whitePaint.setColor(Color.WHITE);

        radius = radius * getResources().getDisplayMetrics().density;
    }

    public void setContainerColor(int r, int g, int b) {
        container.setBackgroundColor(Color.rgb(r, g, b));
    }

    @Override
    public void draw(Canvas canvas) {
        // Draw background to create shape.
        canvas.saveLayer(rect, whitePaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawRoundRect(rect, radius, radius, whitePaint);

        // Use SRC_IN mode to draw over background.
        canvas.saveLayer(rect, maskPaint, Canvas.ALL_SAVE_FLAG);
        // The children are drawn into the SRC_IN layer, so only their pixels inside the white
        // rounded rectangle survive. Before the first onLayout, rect is empty and nothing shows.
        super.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int w = getWidth();
        int h = getHeight();
        rect.set(0, 0, w, h);
    }

    public CusColorBtn(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.button_color, this);

        initPaints();
        hookButton = findViewById(R.id.hook);
        container=findViewById(R.id.container);
        textTip=findViewById(R.id.text_tip);
        setShowHook(false);
        setBtnType(1);

    }

    public void setBackGroundColor(int[] color){
        container.setBackgroundColor(Color.rgb(color[0],color[1],color[2]));
    }

    /**
     * Type 1 clears the label. Type 2 shows "CCT" on yellow and type 3 shows "W" on white, both in
     * grey text with alpha 66 of 255. Any other value leaves the button unchanged.
     */
    public void setBtnType(int type) {
        switch (type){
            case 1:
                textTip.setText("");
                break;
            case 2:
                textTip.setText("CCT");
                textTip.setTextColor(Color.argb(66, 66, 66, 66));
                setContainerColor(255,255,0);
                break;
            case 3:
                textTip.setText("W");
                textTip.setTextColor(Color.argb(66, 66, 66, 66));
                setContainerColor(255,255,255);
                break;
        }

    }

    /**
     * INVISIBLE keeps the hook's space in the layout, so toggling it does not shift the other
     * children.
     */
    public void setShowHook(boolean b){
        if (b) {
            hookButton.setVisibility(VISIBLE);
        } else {
            hookButton.setVisibility(INVISIBLE);
        }
    }
}
