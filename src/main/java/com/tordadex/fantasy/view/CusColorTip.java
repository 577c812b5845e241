/*
 * Color-tip view that inflates its own layout and shows one RGB color on three buttons. setColor
 * writes each component as decimal text on btnR2, btnG2 and btnB2, with a matching single-channel
 * background. A click on the layout or on any of the six buttons parses those three texts back to
 * integers. The handler then passes them, with the clicked view, to the listener set through
 * setCustomCallBack. The constructor must inflate before findViews and find views before
 * setListeners.
 */
package com.tordadex.fantasy.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tordadex.fantasy.R;

public class CusColorTip extends LinearLayout {

    /** 获取颜色的接口 */
    public interface ColorSelectListener {
        /** 获取颜色的方法 */
        void onColorSelected(View vColor,int r, int g, int b);
    }

    /**
     * May be null. Each click handler checks it before reporting.
     */
    private CusColorTip.ColorSelectListener callback;

    LinearLayout layout;
    Button btnR1, btnG1, btnB1;
    Button btnR2, btnG2, btnB2;

    public CusColorTip(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Passing this as the root attaches the inflated children, so findViewById in findViews
        // can see them.
        LayoutInflater.from(context).inflate(R.layout.sample_color_tip, this);

        findViews();

        // Must follow findViews, because the listeners are set on the fields it fills.
        setListeners();
    }

    private void setListeners() {
        layout.setOnClickListener(this::onLayoutClick);
        btnR2.setOnClickListener(this::onRed2Click);
        btnG2.setOnClickListener(this::onGreen2Click);
        btnB2.setOnClickListener(this::onBlue2Click);
        btnR1.setOnClickListener(this::onRed1Click);
        btnG1.setOnClickListener(this::onGreen1Click);
        btnB1.setOnClickListener(this::onBlue1Click);
    }

    private void onLayoutClick(View v) {
        if( callback != null ) {
            // Integer.valueOf throws NumberFormatException if a button's text is not a decimal
            // integer. The result is auto-unboxed to int.
            callback.onColorSelected(v,
                    Integer.valueOf( btnR2.getText().toString()),
                    Integer.valueOf( btnG2.getText().toString()) ,
                    Integer.valueOf( btnB2.getText().toString() ) );
        }
    }

    private void onRed2Click(View v) {
        if( callback != null ) {
            callback.onColorSelected(v,
                    Integer.valueOf( btnR2.getText().toString()),
                    Integer.valueOf( btnG2.getText().toString()) ,
                    Integer.valueOf( btnB2.getText().toString() ) );
        }
    }

    private void onGreen2Click(View v) {
        if( callback != null ) {
            callback.onColorSelected(v,
                    Integer.valueOf( btnR2.getText().toString()),
                    Integer.valueOf( btnG2.getText().toString()) ,
                    Integer.valueOf( btnB2.getText().toString() ) );
        }
    }

    private void onBlue2Click(View v) {
        if( callback != null ) {
            callback.onColorSelected(v,
                    Integer.valueOf( btnR2.getText().toString()),
                    Integer.valueOf( btnG2.getText().toString()) ,
                    Integer.valueOf( btnB2.getText().toString() ) );
        }
    }

    /**
     * The "1" buttons report the same values as the others, read from the "2" buttons.
     */
    private void onRed1Click(View v) {
        if( callback != null ) {
            callback.onColorSelected(v,
                    Integer.valueOf( btnR2.getText().toString()),
                    Integer.valueOf( btnG2.getText().toString()) ,
                    Integer.valueOf( btnB2.getText().toString() ) );
        }
    }

    private void onGreen1Click(View v) {
        if( callback != null ) {
            callback.onColorSelected(v,
                    Integer.valueOf( btnR2.getText().toString()),
                    Integer.valueOf( btnG2.getText().toString()) ,
                    Integer.valueOf( btnB2.getText().toString() ) );
        }
    }

    private void onBlue1Click(View v) {
        if( callback != null ) {
            callback.onColorSelected(v,
                    Integer.valueOf( btnR2.getText().toString()),
                    Integer.valueOf( btnG2.getText().toString()) ,
                    Integer.valueOf( btnB2.getText().toString() ) );
        }
    }

    void findViews() {
        layout = findViewById( R.id.layout_color_tip );
        btnR1 = findViewById( R.id.btn_r1 );
        btnG1 = findViewById( R.id.btn_g1 );
        btnB1 = findViewById( R.id.btn_b1 );
        btnR2 = findViewById( R.id.btn_r2 );
        btnG2 = findViewById( R.id.button_g2 );
        btnB2 = findViewById( R.id.button_b2 );
    }

    @SuppressLint("SetTextI18n")
    public void setColor( int r, int g, int b ) {
        // Stores each component as decimal text, which the click handlers read back.
        btnR2.setText( r + "" );
        btnG2.setText( g + "" );
        btnB2.setText( b + "" );
        // Each button shows only its own channel. For example, setColor(200, 100, 50) gives btnR2
        // the text "200" on a background of rgb(200, 0, 0).
        btnR2.setBackgroundColor( Color.rgb(r,0,0) );
        btnG2.setBackgroundColor( Color.rgb(0,g,0) );
        btnB2.setBackgroundColor( Color.rgb(0,0,b) );
    }

    /** 设置监听接口 */
    public void setCustomCallBack( CusColorTip.ColorSelectListener listener) {
        // Replaces any earlier listener. Passing null stops reporting.
        this.callback = listener;
    }

}
