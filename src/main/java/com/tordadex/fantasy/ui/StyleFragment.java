/*
 * Lets the user set brightness, speed and one of 28 light modes, sending each change as a
 * nine-byte frame through the application object. The current brightness, speed and mode index
 * live on the MyApplication singleton. They are read back when the view is built, so the controls
 * reopen at their last values, and written again after each send. The seekbars update their labels
 * continuously but send only when the user lets go.
 */
package com.tordadex.fantasy.ui;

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

import com.contrarywind.listener.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

import app.adapter.ListAdapter;

public class StyleFragment extends Fragment {
    SeekBar liangduSeekBar, speedSeekBar;
    TextView liangduText, speedText;
    WheelView wheelView;

    /**
     * Mode frame: 0x7E, 0x05, 0x03, mode byte, 0x03, 0xFF, 0x00, 0x00, 0xEF. The int is cast to a
     * byte, so 128 goes out as 0x80.
     */
    private void sendMode(int i) {
        MyApplication.getInstance().sendToAllDelayed(new byte[]{
                (byte) 0x7e, 0x05, 0x03, (byte) i, 0x03, (byte) 0xff, 0x00, 0x00, (byte) 0xEF
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mode, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        speedText = view.findViewById(R.id.speed_text);

        liangduText = view.findViewById(R.id.liangdu_text);
        // The labels start from the stored values; the seekbar positions are set from the same
        // values just below.
        liangduText.setText(getString(R.string.liangdu) + ":" + MyApplication.getInstance().brightness);
        speedText.setText(getString(R.string.speed) + ":" + MyApplication.getInstance().speed);

        liangduSeekBar = view.findViewById(R.id.liangdu_seekbar);
        liangduSeekBar.setProgress(MyApplication.getInstance().brightness);
        liangduSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the label follows the drag; no frame is sent until onStopTrackingTouch.
                liangduText.setText(getString(R.string.liangdu) + ":" + seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                liangduText.setText(getString(R.string.liangdu) + ":" + seekBar.getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                liangduText.setText(getString(R.string.liangdu) + ":" + seekBar.getProgress());
                int progress = seekBar.getProgress();
                // Brightness below 3 is raised to 3 before it is sent and stored. Releasing at 1
                // sends and saves 3, while the bar and label still show 1.
                if (progress < 3) {
                    progress = 3;
                }
                // Brightness frame with command byte 0x01. The speed frame below has the same
                // layout with 0x02.
                MyApplication.getInstance().sendToAllDelayed(new byte[]{
                        (byte) 0x7e, 0x04, 0x01, (byte) progress, (byte) 0xff, 0x00, 0x00, 0x00, (byte) 0xEF
                });
                MyApplication.getInstance().brightness = progress;
            }
        });

        speedSeekBar = view.findViewById(R.id.speed_seekbar);
        speedSeekBar.setProgress(MyApplication.getInstance().speed);
        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                speedText.setText(getString(R.string.speed) + ":" + seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                speedText.setText(getString(R.string.speed) + ":" + seekBar.getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                speedText.setText(getString(R.string.speed) + ":" + seekBar.getProgress());

                // Speed is sent unclamped, as the bar's raw progress cast to a byte.
                MyApplication.getInstance().sendToAllDelayed(new byte[]{
                        (byte) 0x7e, 0x04, 0x02, (byte) seekBar.getProgress(), (byte) 0xff, 0x00, 0x00, 0x00, (byte) 0xEF
                });
                MyApplication.getInstance().speed = seekBar.getProgress();
            }
        });

        wheelView = view.findViewById(R.id.wheelview);
        /*设置是否循环滚动*/
        wheelView.setCyclic(true);

        // Holds 28 entries, so the selected index runs from 0 to 27.
        List<String> modeList = new ArrayList<>();
        modeList.add(getString(R.string.mode1));
        modeList.add(getString(R.string.mode2));
        modeList.add(getString(R.string.mode3));
        modeList.add(getString(R.string.mode4));
        modeList.add(getString(R.string.mode5));
        modeList.add(getString(R.string.mode6));
        modeList.add(getString(R.string.mode7));
        modeList.add(getString(R.string.mode8));
        modeList.add(getString(R.string.mode9));
        modeList.add(getString(R.string.mode10));
        modeList.add(getString(R.string.mode11));
        modeList.add(getString(R.string.mode12));
        modeList.add(getString(R.string.mode13));
        modeList.add(getString(R.string.mode14));
        modeList.add(getString(R.string.mode15));
        modeList.add(getString(R.string.mode16));
        modeList.add(getString(R.string.mode17));
        modeList.add(getString(R.string.mode18));
        modeList.add(getString(R.string.mode19));
        modeList.add(getString(R.string.mode20));
        modeList.add(getString(R.string.mode21));
        modeList.add(getString(R.string.mode22));
        modeList.add(getString(R.string.mode23));
        modeList.add(getString(R.string.mode24));
        modeList.add(getString(R.string.mode25));
        modeList.add(getString(R.string.mode26));
        modeList.add(getString(R.string.mode27));
        modeList.add(getString(R.string.mode28));
        wheelView.setAdapter(new ListAdapter<>(modeList));//设置数据

        //设置监听
        wheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                MyApplication.getInstance().styleIndex = index;
                // Mode numbers start at 128: index 0 sends 128 (0x80) and index 27 sends 155
                // (0x9B).
                int dataIndex = index + 128;
                sendMode(dataIndex);
            }
        });


        wheelView.setTextColorCenter(Color.rgb(255, 255, 255));
        wheelView.setTextColorOut(Color.argb(66, 66, 66, 66));
        wheelView.setDividerColor(Color.rgb(255, 255, 255));

        wheelView.setMinimumHeight(200);
        wheelView.setTextSize(24);
        // Restores the last chosen mode from the singleton, so the wheel reopens where it was
        // left.
        wheelView.setCurrentItem(MyApplication.getInstance().styleIndex);

    }

}
