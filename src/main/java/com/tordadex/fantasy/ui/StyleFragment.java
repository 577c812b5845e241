package com.tordadex.fantasy.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.contrarywind.view.WheelView;
import com.tordadex.fantasy.MyApplication;
import com.tordadex.fantasy.R;

import g1.b_2;

import java.util.ArrayList;
import java.util.List;

import k1.a_2;

public class StyleFragment extends Fragment {
    SeekBar liangduSeekBar, speedSeekBar;
    TextView liangduText, speedText;
    WheelView wheelView;

    private void sendMode(int i) {
        MyApplication.getInstance().sendToAllDelayed(new byte[]{});
    }

    @Override
    public void b0(Bundle savedInstanceState) {
        super.b0(savedInstanceState);
    }

    @Override
    public View f0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mode, container, false);
    }

    @SuppressLint("")
    @Override
    public void A0(View view, Bundle savedInstanceState) {
        super.A0(view, savedInstanceState);

        speedText = (TextView) view.findViewById(R.id.speed_text);

        liangduText = (TextView) view.findViewById(R.id.liangdu_text);
        liangduText.setText(J(R.string.liangdu) + ":" + MyApplication.getInstance().warmLevel);
        speedText.setText(J(R.string.speed) + ":" + MyApplication.getInstance().coldLevel);

        liangduSeekBar = (SeekBar) view.findViewById(R.id.liangdu_seekbar);
        liangduSeekBar.setProgress(MyApplication.getInstance().warmLevel);
        liangduSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                liangduText.setText(J(R.string.liangdu) + ":" + seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                liangduText.setText(J(R.string.liangdu) + ":" + seekBar.getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                liangduText.setText(J(R.string.liangdu) + ":" + seekBar.getProgress());
                int progress = seekBar.getProgress();
                if (progress < 3) {
                    progress = 3;
                }
                MyApplication.getInstance().sendToAllDelayed(new byte[]{});
                MyApplication.getInstance().warmLevel = progress;
            }
        });

        speedSeekBar = (SeekBar) view.findViewById(R.id.speed_seekbar);
        speedSeekBar.setProgress(MyApplication.getInstance().coldLevel);
        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                speedText.setText(J(R.string.speed) + ":" + seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                speedText.setText(J(R.string.speed) + ":" + seekBar.getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                speedText.setText(J(R.string.speed) + ":" + seekBar.getProgress());

                MyApplication.getInstance().sendToAllDelayed(new byte[]{});
                MyApplication.getInstance().coldLevel = seekBar.getProgress();
            }
        });

        wheelView = (WheelView) view.findViewById(R.id.wheelview);
        /*设置是否循环滚动*/
        wheelView.setCyclic(true);

        List<String> modeList = new ArrayList<>();
        modeList.add(J(R.string.mode1));
        modeList.add(J(R.string.mode2));
        modeList.add(J(R.string.mode3));
        modeList.add(J(R.string.mode4));
        modeList.add(J(R.string.mode5));
        modeList.add(J(R.string.mode6));
        modeList.add(J(R.string.mode7));
        modeList.add(J(R.string.mode8));
        modeList.add(J(R.string.mode9));
        modeList.add(J(R.string.mode10));
        modeList.add(J(R.string.mode11));
        modeList.add(J(R.string.mode12));
        modeList.add(J(R.string.mode13));
        modeList.add(J(R.string.mode14));
        modeList.add(J(R.string.mode15));
        modeList.add(J(R.string.mode16));
        modeList.add(J(R.string.mode17));
        modeList.add(J(R.string.mode18));
        modeList.add(J(R.string.mode19));
        modeList.add(J(R.string.mode20));
        modeList.add(J(R.string.mode21));
        modeList.add(J(R.string.mode22));
        modeList.add(J(R.string.mode23));
        modeList.add(J(R.string.mode24));
        modeList.add(J(R.string.mode25));
        modeList.add(J(R.string.mode26));
        modeList.add(J(R.string.mode27));
        modeList.add(J(R.string.mode28));
        wheelView.setAdapter(new a_2(modeList));//设置数据

        //设置监听
        wheelView.setOnItemSelectedListener(new b_2() {
            @Override
            public void a(int index) {
                MyApplication.getInstance().brightnessLevel = index;
                int dataIndex = index + 128;
                sendMode(dataIndex);
            }
        });


        wheelView.setTextColorCenter(Color.rgb(255, 255, 255));
        wheelView.setTextColorOut(Color.argb(66, 66, 66, 66));
        wheelView.setDividerColor(Color.rgb(255, 255, 255));

        wheelView.setMinimumHeight(200);
        wheelView.setTextSize(24);
        wheelView.setCurrentItem(MyApplication.getInstance().brightnessLevel);

    }

}
