/*
 * Lets the user pick a light color from four picker views and a grid of buttons, and passes each
 * choice as a nine-byte packet to MyApplication.sendToAllDelayed. A touch on a picker copies its
 * RGB array into rgbValues and sends a packet built for the current colorMode. It then stores that
 * color in ColorPrefs under the selected slot and repaints that slot's button. While a finger
 * stays down, refreshRunnable resends every 100 ms. onViewCreated must run bindViews before any
 * touch or click, since every handler uses the fields it fills; it also starts the resend loop,
 * which onDestroyView stops.
 */
package com.tordadex.fantasy.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tordadex.fantasy.MyApplication;
import com.tordadex.fantasy.R;
import com.tordadex.fantasy.view.CusColorBtn;
import com.tordadex.fantasy.view.CusColorPicker1;
import com.tordadex.fantasy.view.CusColorPicker2;
import com.tordadex.fantasy.view.CusColorPicker3;
import com.tordadex.fantasy.view.CusColorPicker4;
import com.tordadex.fantasy.view.CusColorTip;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.List;

import listener.DeviceStateListener;

import app.media.ColorMode;
import app.media.ColorPrefs;

public class ColorAdjustFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {


    private CusColorPicker1 fullColorPicker;//彩光
    private CusColorPicker2 warmColdPicker;//暖冷
    private CusColorPicker3 blackWhitePicker;//黑白
    private CusColorPicker4 wheelPicker;//色轮
    private CusColorTip colorTip;
    private Button modeButton;//切换模式按钮

    private SeekBar brightnessSeekBar;//亮度条
    private SwitchButton onOffSwitch;//开关按钮
    /**
     * Decides which picker is visible and which packet builder sendCurrentModeCommand uses;
     * changed by toggleColorMode, applyFullOrWheelMode and the slot 5 and 6 buttons.
     */
    ColorMode colorMode;
    /**
     * Slot 1 to 6 whose saved color and button the pickers write into; updateSelectedButtonColor
     * treats any other value as slot 1.
     */
    private int selectedMode;
    /**
     * Starts as {1, 2, 3} and is replaced by the picker's own array on every touch; showRgbDialog
     * seeds its bars from it before overriding them with the tip's color.
     */
    int[] rgbValues;
    /**
     * Set true on ACTION_DOWN and false on ACTION_UP in onTouch; refreshRunnable only resends
     * while it is true.
     */
    boolean touching = false;
    /**
     * Posts refreshRunnable; onDestroyView must remove callbacks through this same instance.
     */
    final Handler handler = new Handler();



    /**
     * Buttons 01 to 06 are the six saved slots; 09 to 14 send one fixed color each.
     */
    CusColorBtn btn_c_01, btn_c_02, btn_c_03, btn_c_04, btn_c_05, btn_c_06,
            btn_c_09, btn_c_10, btn_c_11, btn_c_12, btn_c_13, btn_c_14;

    /**
     * Order matters: indices 0 to 5 are slots 1 to 6, so onTouch uses get(0), get(4) and get(5) to
     * mark slots 1, 5 and 6.
     */
    List<CusColorBtn> btnList = new ArrayList<>();

    /**
     * Starts on slot 1 with the full-color picker, matching the visibility and check mark that
     * bindViews sets up.
     */
    public ColorAdjustFragment() {
        rgbValues = new int[]{1, 2, 3};
        selectedMode = 1;
        colorMode = ColorMode.COLOR_FULL;
    }

    /**
     * Packs rgbValues into the RGB packet; each cast keeps the low 8 bits, so a component of 200
     * goes out as the byte 0xC8.
     */
    private void sendRgbCommand() {
        MyApplication.getInstance().sendToAllDelayed(new byte[]{
                (byte) 0x7e, 0x07, 0x05, 0x03, (byte) rgbValues[0], (byte) rgbValues[1], (byte) rgbValues[2], 0, (byte) 0xEF
        });
    }

    private void sendWarmColdCommand() {
        // Scales the third component from 0..255 to 0..100 with integer division: 255 gives 100
        // and 128 gives 50; the packet carries 100 - level and level, so the two always sum to
        // 100.
        int level = rgbValues[2] * 100 / 255;
        MyApplication.getInstance().sendToAllDelayed(new byte[]{
                (byte) 0x7e, 0x06, 0x05, 0x02, (byte) (100 - level), (byte) level, (byte) 0xff, 0x08, (byte) 0xEF
        });
    }

    private void sendBlackWhiteCommand() {
        // Same 0..100 scaling as the warm/cold command, taken from the third component only.
        int level = rgbValues[2] * 100 / 255;
        Log.e("", level + "");
        // The one level byte is repeated in four positions of the packet.
        byte B = (byte) level;
        MyApplication.getInstance().sendToAllDelayed(new byte[]{
                (byte) 0x7e, 0x07, 0x05, 0x03, B, B, B, B, (byte) 0xEF
        });
    }

    /**
     * Same packet layout as sendRgbCommand but from explicit arguments, so rgbValues is left
     * untouched; used by the fixed-color buttons and the dialog's OK button.
     */
    private void sendRgb(int R, int G, int B) {
        MyApplication.getInstance().sendToAllDelayed(new byte[]{(byte) 0x7e, 0x07, 0x05, 0x03, (byte) R, (byte) G, (byte) B, 0, (byte) 0xEF});
    }

    /**
     * Finds every view, wires all listeners and loads the slot colors from ColorPrefs;
     * onViewCreated seeds the defaults first on a first load, so the reads below find stored
     * colors.
     */
    private void bindViews(View view) {
        fullColorPicker = view.findViewById(R.id.colorview_01);
        warmColdPicker = view.findViewById(R.id.colorview_02);
        blackWhitePicker = view.findViewById(R.id.colorview_03);
        wheelPicker = view.findViewById(R.id.colorview_04);
        colorTip = view.findViewById(R.id.color_tip);

        // All four pickers report to this fragment's onTouch, which tells them apart by view id.
        fullColorPicker.setOnTouchListener(this);
        warmColdPicker.setOnTouchListener(this);
        blackWhitePicker.setOnTouchListener(this);
        wheelPicker.setOnTouchListener(this);
        // Only the full-color picker stays visible, matching the COLOR_FULL set in the
        // constructor.
        warmColdPicker.setVisibility(View.GONE);
        blackWhitePicker.setVisibility(View.GONE);
        wheelPicker.setVisibility(View.GONE);


        modeButton = view.findViewById(R.id.chang_mode);
        modeButton.setOnClickListener(this);

        brightnessSeekBar = view.findViewById(R.id.liangdu_seekbar);
        onOffSwitch = view.findViewById(R.id.btn_onoff);
        // Restores the switch before its listener is attached, so bringing back the saved state
        // sends no packet.
        onOffSwitch.setChecked(MyApplication.getInstance().lightOn);

        // Brightness and on/off state live on MyApplication, which outlives this view, so a
        // recreated view shows the last sent values.
        brightnessSeekBar.setProgress(MyApplication.getInstance().brightness);
        // Tapping the color tip opens the RGB dialog seeded with the tip's color.
        colorTip.setCustomCallBack(new CusColorTip.ColorSelectListener() {
            @Override
            public void onColorSelected(View view, int r, int g, int b) {
                showRgbDialog(r, g, b);
            }
        });
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Brightness is sent only when the drag ends, one packet per gesture; values below
                // 3 are raised to 3, so a drag to 0 sends and stores 3.
                int progress = seekBar.getProgress();
                if (progress < 3) {
                    progress = 3;
                }
                MyApplication.getInstance().sendToAllDelayed(new byte[]{
                        (byte) 0x7e, 0x04, 0x01, (byte) progress, (byte) 0xff, 0x00, 0x00, 0x00, (byte) 0xEF
                });

                MyApplication.getInstance().brightness = progress;
            }
        });
        // Records the new state on MyApplication before sending, so onResume can restore the
        // switch later.
        onOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean checked) {
                if (checked) {
                    MyApplication.getInstance().lightOn = true;
                    MyApplication.getInstance().sendToAllDelayed(new byte[]{
                            (byte) 0x7e, 0x04, 0x04, (byte) 0xf0, 0x00, 0x01, (byte) 0xff, 0x00, (byte) 0xEF
                    });
                } else {
                    MyApplication.getInstance().lightOn = false;
                    MyApplication.getInstance().sendToAllDelayed(new byte[]{
                            (byte) 0x7e, 0x04, 0x04, 0x00, 0x00, 0x00, (byte) 0xff, 0x00, (byte) 0xEF
                    });
                }
            }
        });

        btn_c_01 = view.findViewById(R.id.button_11);
        btn_c_02 = view.findViewById(R.id.button_12);
        btn_c_03 = view.findViewById(R.id.button_13);
        btn_c_04 = view.findViewById(R.id.button_14);
        btn_c_05 = view.findViewById(R.id.button_15);
        btn_c_06 = view.findViewById(R.id.button_16);

        btn_c_09 = view.findViewById(R.id.button_21);
        btn_c_10 = view.findViewById(R.id.button_22);
        btn_c_11 = view.findViewById(R.id.button_23);
        btn_c_12 = view.findViewById(R.id.button_24);
        btn_c_13 = view.findViewById(R.id.button_25);
        btn_c_14 = view.findViewById(R.id.button_26);


        // bindViews runs on every view creation; clearing keeps the list from holding buttons of
        // an earlier view, which would shift the indices onTouch relies on.
        btnList.clear();
        btnList.add(btn_c_01);
        btnList.add(btn_c_02);
        btnList.add(btn_c_03);
        btnList.add(btn_c_04);
        btnList.add(btn_c_05);
        btnList.add(btn_c_06);

        btnList.add(btn_c_09);
        btnList.add(btn_c_10);
        btnList.add(btn_c_11);
        btnList.add(btn_c_12);
        btnList.add(btn_c_13);
        btnList.add(btn_c_14);

        // Fixed buttons display the same constant colors their clicks send.
        btn_c_09.setContainerColor(255, 255, 0);
        btn_c_10.setContainerColor(255, 255, 255);
        btn_c_11.setContainerColor(0, 255, 255);
        btn_c_12.setContainerColor(255, 0, 0);
        btn_c_13.setContainerColor(0, 255, 0);
        btn_c_14.setContainerColor(0, 0, 255);

        // Slot 1 starts with the check mark, matching selectedMode = 1.
        btn_c_01.setShowHook(true);
        btn_c_05.setBtnType(2);
        btn_c_06.setBtnType(3);

        // Slot buttons show the colors saved in ColorPrefs under slots 1 to 6.
        btn_c_01.setBackGroundColor(ColorPrefs.getColor(requireContext(), 1));
        btn_c_02.setBackGroundColor(ColorPrefs.getColor(requireContext(), 2));
        btn_c_03.setBackGroundColor(ColorPrefs.getColor(requireContext(), 3));
        btn_c_04.setBackGroundColor(ColorPrefs.getColor(requireContext(), 4));
        btn_c_05.setBackGroundColor(ColorPrefs.getColor(requireContext(), 5));
        btn_c_06.setBackGroundColor(ColorPrefs.getColor(requireContext(), 6));

        // Every button gets an equal listener that clears all check marks, then acts on the
        // clicked view's id.
        for (int i = 0; i < btnList.size(); i++) {
            btnList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int i = 0; i < btnList.size(); i++) {
                        btnList.get(i).setShowHook(false);
                    }
                    // For slots 1 to 4, getResult returns what onTouch saved with saveResult, 0
                    // after the full-color picker and 1 after the wheel; applyFullOrWheelMode
                    // reopens that picker, and applyPreset sends the saved color. Any other result
                    // leaves the visible picker as it is.
                    int result = 0;
                    switch (view.getId()) {
                        case R.id.button_11:
                            selectedMode = 1;
                            btn_c_01.setShowHook(true);
                            result = ColorPrefs.getResult(requireContext(), 1);
                            applyFullOrWheelMode(result);
                            applyPreset(1);
                            break;
                        case R.id.button_12:
                            selectedMode = 2;
                            btn_c_02.setShowHook(true);
                            result = ColorPrefs.getResult(requireContext(), 2);
                            applyFullOrWheelMode(result);
                            applyPreset(2);
                            break;
                        case R.id.button_13:
                            selectedMode = 3;
                            btn_c_03.setShowHook(true);
                            result = ColorPrefs.getResult(requireContext(), 3);
                            applyFullOrWheelMode(result);
                            applyPreset(3);
                            break;
                        case R.id.button_14:
                            selectedMode = 4;
                            btn_c_04.setShowHook(true);
                            result = ColorPrefs.getResult(requireContext(), 4);
                            applyFullOrWheelMode(result);
                            applyPreset(4);
                            break;
                        // Slot 5 always opens the warm/cold picker, with the same view changes as
                        // toggleColorMode's warm/cold branch, and sends the saved color through
                        // the warm/cold packet.
                        case R.id.button_15:
                            selectedMode = 5;
                            btn_c_05.setShowHook(true);
                            colorMode = ColorMode.COLOR_WARM_COLD;
                            fullColorPicker.setVisibility(View.GONE);
                            warmColdPicker.setVisibility(View.VISIBLE);
                            blackWhitePicker.setVisibility(View.GONE);
                            wheelPicker.setVisibility(View.GONE);
                            modeButton.setBackground(getResources().getDrawable(R.drawable.btn_colors_03));
                            colorTip.setVisibility(View.GONE);
                            applyPreset(5);
                            break;
                        // Slot 6 always opens the black/white picker and sends the saved color
                        // through the black/white packet.
                        case R.id.button_16:
                            selectedMode = 6;
                            btn_c_06.setShowHook(true);
                            colorMode = ColorMode.COLOR_BLACK_WHITE;
                            fullColorPicker.setVisibility(View.GONE);
                            warmColdPicker.setVisibility(View.GONE);
                            blackWhitePicker.setVisibility(View.VISIBLE);
                            wheelPicker.setVisibility(View.GONE);
                            modeButton.setBackground(getResources().getDrawable(R.drawable.btn_colors_04));
                            colorTip.setVisibility(View.GONE);
                            applyPreset(6);
                            break;
                        // Fixed colors are sent at once and switch to the full-color picker, but
                        // selectedMode keeps its previous slot, so a later picker touch still
                        // saves into that slot.
                        case R.id.button_21:
                            sendRgb(255, 255, 0);
                            btn_c_09.setShowHook(true);
                            applyFullOrWheelMode(0);
                            colorTip.setColor(255, 255, 0);
                            break;
                        case R.id.button_22:
                            sendRgb(255, 255, 255);
                            btn_c_10.setShowHook(true);
                            colorTip.setColor(255, 255, 255);
                            applyFullOrWheelMode(0);
                            break;
                        case R.id.button_23:
                            sendRgb(0, 255, 255);
                            btn_c_11.setShowHook(true);
                            colorTip.setColor(0, 255, 255);
                            applyFullOrWheelMode(0);
                            break;
                        case R.id.button_24:
                            sendRgb(255, 0, 0);
                            btn_c_12.setShowHook(true);
                            colorTip.setColor(255, 0, 0);
                            applyFullOrWheelMode(0);
                            break;
                        case R.id.button_25:
                            sendRgb(0, 255, 0);
                            btn_c_13.setShowHook(true);
                            colorTip.setColor(0, 255, 0);
                            applyFullOrWheelMode(0);
                            break;
                        case R.id.button_26:
                            sendRgb(0, 0, 255);
                            btn_c_14.setShowHook(true);
                            colorTip.setColor(0, 0, 255);
                            applyFullOrWheelMode(0);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Sends a slot's saved color in the packet format of that slot's mode, reading ColorPrefs
     * rather than rgbValues. For example, slot 6's default (255, 255, 255) gives level 100,
     * repeated in four bytes.
     */
    private void applyPreset(int mode) {
        if (mode == 5) {
            // Same scaling as sendWarmColdCommand: the slot 5 default (255, 255, 0) has third
            // component 0, so level is 0 and the pair sent is 100 and 0.
            int level = ColorPrefs.getColor(requireContext(), 5)[2] * 100 / 255;
            MyApplication.getInstance().sendToAllDelayed(new byte[]{
                    (byte) 0x7e, 0x06, 0x05, 0x02, (byte) (100 - level), (byte) level, (byte) 0xff, 0x08, (byte) 0xEF
            });
        } else if (mode == 6) {
            byte B = (byte) (ColorPrefs.getColor(requireContext(), 6)[2] * 100 / 255);
            MyApplication.getInstance().sendToAllDelayed(new byte[]{
                    (byte) 0x7e, 0x07, 0x05, 0x03, B, B, B, B, (byte) 0xEF
            });
        } else {
            int[] temp = ColorPrefs.getColor(requireContext(), mode);
            MyApplication.getInstance().sendToAllDelayed(new byte[]{
                    (byte) 0x7e, 0x07, 0x05, 0x03, (byte) temp[0], (byte) temp[1], (byte) temp[2], 0, (byte) 0xEF
            });
        }
    }


    /**
     * Paints rgbValues onto the selected slot's button; default shares case 1, so an out-of-range
     * selectedMode repaints slot 1.
     */
    private void updateSelectedButtonColor() {
        CusColorBtn targetButton;
        switch (selectedMode) {
            default:
            case 1:
                targetButton = btn_c_01;
                break;
            case 2:
                targetButton = btn_c_02;
                break;
            case 3:
                targetButton = btn_c_03;
                break;
            case 4:
                targetButton = btn_c_04;
                break;
            case 5:
                targetButton = btn_c_05;
                break;
            case 6:
                targetButton = btn_c_06;
                break;
        }
        targetButton.setContainerColor(rgbValues[0], rgbValues[1], rgbValues[2]);
    }

    /**
     * Cycles full, warm/cold, black/white, wheel, then back to full. Each branch shows exactly one
     * picker, sets the mode button's image, and shows the color tip only for full and wheel.
     * Nothing is sent and selectedMode is not changed.
     */
    private void toggleColorMode() {
        switch (colorMode) {
            case COLOR_FULL:
                colorMode = ColorMode.COLOR_WARM_COLD;
                fullColorPicker.setVisibility(View.GONE);
                warmColdPicker.setVisibility(View.VISIBLE);
                blackWhitePicker.setVisibility(View.GONE);
                wheelPicker.setVisibility(View.GONE);
                modeButton.setBackground(getResources().getDrawable(R.drawable.btn_colors_03));
                colorTip.setVisibility(View.GONE);
                break;
            case COLOR_WARM_COLD:
                colorMode = ColorMode.COLOR_BLACK_WHITE;
                fullColorPicker.setVisibility(View.GONE);
                warmColdPicker.setVisibility(View.GONE);
                blackWhitePicker.setVisibility(View.VISIBLE);
                wheelPicker.setVisibility(View.GONE);
                modeButton.setBackground(getResources().getDrawable(R.drawable.btn_colors_04));
                colorTip.setVisibility(View.GONE);
                break;
            case COLOR_BLACK_WHITE:
                colorMode = ColorMode.COLOR_WHEEL;
                fullColorPicker.setVisibility(View.GONE);
                warmColdPicker.setVisibility(View.GONE);
                blackWhitePicker.setVisibility(View.GONE);
                wheelPicker.setVisibility(View.VISIBLE);
                modeButton.setBackground(getResources().getDrawable(R.drawable.btn_colors_01));
                colorTip.setVisibility(View.VISIBLE);
                break;
            case COLOR_WHEEL:
                colorMode = ColorMode.COLOR_FULL;
                fullColorPicker.setVisibility(View.VISIBLE);
                warmColdPicker.setVisibility(View.GONE);
                blackWhitePicker.setVisibility(View.GONE);
                wheelPicker.setVisibility(View.GONE);
                modeButton.setBackground(getResources().getDrawable(R.drawable.btn_colors_02));
                colorTip.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 0 selects the full-color picker and 1 the wheel, the same codes onTouch saves with
     * saveResult; any other value does nothing.
     */
    private void applyFullOrWheelMode(int i) {
        if (i == 0) {
            colorMode = ColorMode.COLOR_FULL;
            fullColorPicker.setVisibility(View.VISIBLE);
            warmColdPicker.setVisibility(View.GONE);
            blackWhitePicker.setVisibility(View.GONE);
            wheelPicker.setVisibility(View.GONE);
            modeButton.setBackground(getResources().getDrawable(R.drawable.btn_colors_02));
            colorTip.setVisibility(View.VISIBLE);
        } else if (i == 1) {
            colorMode = ColorMode.COLOR_WHEEL;
            fullColorPicker.setVisibility(View.GONE);
            warmColdPicker.setVisibility(View.GONE);
            blackWhitePicker.setVisibility(View.GONE);
            wheelPicker.setVisibility(View.VISIBLE);
            modeButton.setBackground(getResources().getDrawable(R.drawable.btn_colors_01));
            colorTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a dialog with one row per channel, arrays indexed 0 red, 1 green, 2 blue; only OK
     * sends anything.
     */
    private void showRgbDialog(int r, int g, int b) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        View customView = View.inflate(requireContext(), R.layout.dialog_rgb, null);

        Button negativeButton = customView.findViewById(R.id.btn_cancel);
        Button positiveButton = customView.findViewById(R.id.btn_ok);
        ImageButton[] subtractButtons = new ImageButton[3];
        ImageButton[] addButtons = new ImageButton[3];
        TextView[] valueLabels = new TextView[3];
        SeekBar[] seekBars = new SeekBar[3];

        subtractButtons[0] = customView.findViewById(R.id.btn_less_r);
        subtractButtons[1] = customView.findViewById(R.id.btn_less_g);
        subtractButtons[2] = customView.findViewById(R.id.btn_less_b);

        addButtons[0] = customView.findViewById(R.id.btn_plus_r);
        addButtons[1] = customView.findViewById(R.id.btn_plus_g);
        addButtons[2] = customView.findViewById(R.id.btn_plus_b);

        valueLabels[0] = customView.findViewById(R.id.tv_pro_r);
        valueLabels[1] = customView.findViewById(R.id.tv_pro_g);
        valueLabels[2] = customView.findViewById(R.id.tv_pro_b);

        seekBars[0] = customView.findViewById(R.id.sb_r);
        seekBars[1] = customView.findViewById(R.id.sb_g);
        seekBars[2] = customView.findViewById(R.id.sb_b);

        // index is copied into a final local so each anonymous listener keeps its own channel.
        for (int i = 0; i < 3; i++) {
            final int index = i;
            subtractButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The minus button stops at 0 and the plus button stops at 255, one step per
                    // tap.
                    if (seekBars[index].getProgress() != 0) {
                        seekBars[index].setProgress(seekBars[index].getProgress() - 1);
                    }
                }
            });
            addButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (seekBars[index].getProgress() != 255) {
                        seekBars[index].setProgress(seekBars[index].getProgress() + 1);
                    }
                }
            });
            seekBars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Keeps the label in step with the bar, including progress set from code, so
                    // the initial values below are shown too.
                    valueLabels[index].setText(progress + "");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            // Listeners are attached before progress is set, so the labels show these values; r, g
            // and b from the tip then override rgbValues.
            seekBars[i].setProgress(rgbValues[i]);
        }
        seekBars[0].setProgress(r);
        seekBars[1].setProgress(g);
        seekBars[2].setProgress(b);
        builder.setView(customView).create();
        // The buttons live in customView, so they can be wired after show; both handlers close
        // this same dialog.
        final AlertDialog dialog = builder.show();
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK updates the tip and sends the bar values, but leaves rgbValues, selectedMode
                // and ColorPrefs unchanged.
                colorTip.setColor(seekBars[0].getProgress(), seekBars[1].getProgress(), seekBars[2].getProgress());
                sendRgb(seekBars[0].getProgress(), seekBars[1].getProgress(), seekBars[2].getProgress());
                dialog.dismiss();
            }
        });
    }

    // Resends the current color every 100 ms while a picker is being touched, from view creation
    // until the view is destroyed
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposts itself on every tick, so the loop keeps running when nothing is touched and
            // only sends while touching is true.
            if (touching) sendCurrentModeCommand();
            handler.postDelayed(this, 100);
        }
    };

    /**
     * Picks the packet builder by colorMode; full and wheel both send the RGB packet from
     * rgbValues.
     */
    private void sendCurrentModeCommand() {
        switch (colorMode) {
            case COLOR_FULL:
                sendRgbCommand();
                Log.e("", "COLOR_FULL");
                break;
            case COLOR_WARM_COLD:
                Log.e("", "COLOR_WARM_COLD");
                sendWarmColdCommand();
                break;
            case COLOR_BLACK_WHITE:
                Log.e("", "COLOR_BLACK_WHITE");
                sendBlackWhiteCommand();
                break;
            case COLOR_WHEEL:
                Log.e("", "COLOR_WHEEL");
                sendRgbCommand();
                break;
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Defaults are saved before bindViews so the slot buttons read stored colors.
        if (ColorPrefs.isFirstLoad(requireContext())) {
            initDefaultColors();
        }

        bindViews(view);

        // The application keeps this DeviceStateListener until onDestroyView clears it.
        MyApplication.getInstance().listener = new DeviceStateListener(this);
        // The first run comes after 10 ms and each later one 100 ms after the previous.
        handler.postDelayed(refreshRunnable, 10);
    }

    /**
     * Default colors for slots 1 to 6, written through ColorPrefs.saveColor.
     */
    void initDefaultColors() {
        ColorPrefs.saveColor(requireContext(), 1, 0, 255, 0);
        ColorPrefs.saveColor(requireContext(), 2, 255, 0, 0);
        ColorPrefs.saveColor(requireContext(), 3, 0, 255, 255);
        ColorPrefs.saveColor(requireContext(), 4, 255, 0, 255);
        ColorPrefs.saveColor(requireContext(), 5, 255, 255, 0);
        ColorPrefs.saveColor(requireContext(), 6, 255, 255, 255);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container; all binding happens in onViewCreated.
        return inflater.inflate(R.layout.fragment_color, container, false);
    }

    /**
     * Only the mode button uses the fragment as its click listener; the color buttons have their
     * own anonymous listeners.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.chang_mode) {
            toggleColorMode();
        }
    }

    /**
     * Runs for each motion event on a picker. It reads that picker's array first, so the packets,
     * the tip and the saved color all use the current finger position. Packets go out at once on
     * down and up; moves rely on the 100 ms loop. Returning false lets the picker view still
     * handle the event itself.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        switch (view.getId()) {
            case R.id.colorview_01:
                rgbValues = fullColorPicker.getRGBArray();
                break;
            case R.id.colorview_02:
                rgbValues = warmColdPicker.getRGBArray();
                break;
            case R.id.colorview_03:
                rgbValues = blackWhitePicker.getRGBArray();
                break;
            case R.id.colorview_04:
                rgbValues = wheelPicker.getRGBArray();
                break;

        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            touching = false;
            sendCurrentModeCommand();
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touching = true;
            sendCurrentModeCommand();
        }
        Log.e("", rgbValues[0] + "" + rgbValues[1] + "" + rgbValues[2]);

        // The full and wheel pickers record which picker the slot used, so a later slot click
        // reopens it. When slot 5 or 6 was selected, the result is saved under that slot first and
        // selection then moves to slot 1.
        switch (view.getId()) {
            case R.id.colorview_01:
                ColorPrefs.saveResult(requireContext(), selectedMode, 0);
                if (selectedMode == 5 || selectedMode == 6) {
                    for (int i = 0; i < btnList.size(); i++) {
                        btnList.get(i).setShowHook(false);
                    }
                    selectedMode = 1;
                    btnList.get(0).setShowHook(true);
                }
                break;
            case R.id.colorview_04:
                ColorPrefs.saveResult(requireContext(), selectedMode, 1);
                if (selectedMode == 5 || selectedMode == 6) {
                    for (int i = 0; i < btnList.size(); i++) {
                        btnList.get(i).setShowHook(false);
                    }
                    selectedMode = 1;
                    btnList.get(0).setShowHook(true);
                }
                break;
            // The black/white picker always selects slot 6 (list index 5) and the warm/cold picker
            // slot 5 (index 4).
            case R.id.colorview_03:
                selectedMode = 6;
                for (int i = 0; i < btnList.size(); i++) {
                    btnList.get(i).setShowHook(false);
                }
                btnList.get(5).setShowHook(true);
                break;
            case R.id.colorview_02:
                selectedMode = 5;
                for (int i = 0; i < btnList.size(); i++) {
                    btnList.get(i).setShowHook(false);
                }
                btnList.get(4).setShowHook(true);
                break;
        }
        // The color is saved under selectedMode as set above: touching the warm/cold picker while
        // slot 2 is selected saves into slot 5, not 2.
        colorTip.setColor(rgbValues[0], rgbValues[1], rgbValues[2]);
        ColorPrefs.saveColor(requireContext(), selectedMode, rgbValues[0], rgbValues[1], rgbValues[2]);
        updateSelectedButtonColor();
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the resend loop, which would otherwise keep reposting itself after the view is
        // gone.
        handler.removeCallbacks(refreshRunnable);
        MyApplication.getInstance().listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads lightOn again, picking up changes made while the fragment was not resumed.
        onOffSwitch.setChecked(MyApplication.getInstance().lightOn);
    }
}
