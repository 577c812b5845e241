/*
 * Lets the user view and edit two weekly light timers on a Bluetooth LE device: one switches the
 * light on, the other switches it off. After the views are bound, a handler polls once a second.
 * It asks the device for the on-timer until a valid reply arrives, then for the off-timer, and
 * reads each reply from a GATT characteristic 200 ms after the request. Device replies and user
 * edits both write to shared fields (hour, minute and an eight-flag day array per timer), which
 * updateUi copies onto the screen. Every user edit also packs those fields into a nine-byte frame
 * and broadcasts it through the application object.
 */
package com.tordadex.fantasy.ui;

import data.BleDevice;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ble.exception.BleException;

import callback.ReadCallback;

import com.tordadex.fantasy.MyApplication;
import com.tordadex.fantasy.R;
import com.tordadex.fantasy.view.CusWeekBtn;
import com.kyleduo.switchbutton.SwitchButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import app.builder.ConfigBuilder;
import app.media.TimeUtils;

import listener.OnConfirmListener;

/**
 * 定时器
 */
public class ScheduleFragment extends Fragment {
    /**
     * Splits a byte into eight flags, least significant bit first, so bools[i] is bit i. The shift
     * works on a sign-extended value, but only the eight low bits are read, so the result is the
     * plain bit pattern. For example, 0x85 (-123) gives true at indices 0, 2 and 7 only.
     */
    public static boolean[] unpackBits(byte b) {
        boolean[] bools = new boolean[8];
        for (int i = 0; i <= 7; i++) {
            bools[i] = (b & 1) == 1;
            b >>= 1;
        }
        return bools;
    }

    private SwitchButton openSwitch, closeSwitch;
    private RelativeLayout openTimerLayout, closeTimerLayout;
    private TextView openTimeText, closeTimeText;

    private CusWeekBtn openWeekBtn1, openWeekBtn2, openWeekBtn3, openWeekBtn4, openWeekBtn5, openWeekBtn6, openWeekBtn7;
    private CusWeekBtn closeWeekBtn1, closeWeekBtn2, closeWeekBtn3, closeWeekBtn4, closeWeekBtn5, closeWeekBtn6, closeWeekBtn7;
    /**
     * Created on the thread that builds the fragment, so pollRunnable and the follow-up reads it
     * schedules run on that thread's looper.
     */
    final Handler handler = new Handler();

    /**
     * Each flag becomes true only after a reply passes the range and timer-type checks. Until then
     * the poll keeps re-querying that timer, so the on-timer is loaded before the off-timer is
     * ever requested.
     */
    private boolean openStateLoaded = false;
    private boolean closeStateLoaded = false;
    /**
     * Reposts itself every 1000 ms whatever the flags hold. Once both timers are loaded it keeps
     * ticking without sending anything, until onDestroy removes it.
     */
    Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!openStateLoaded) {
                queryOpenStatus();
            } else if (!closeStateLoaded) {
                queryCloseStatus();
            }
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Requests the off-timer, then reads the answer from the first connected device. The request
     * has the same layout as the write in sendCloseSchedule, except that hour, minute and days are
     * zero, byte 5 is 0x01 and the timer type is 0x01.
     */
    private void queryCloseStatus() {
        MyApplication.getInstance().sendToAllDelayed(new byte[]{
                (byte) 0x7E, 0x08, (byte) 0x82, 0x00, 0x00, 0x01, 0x01, 0x00, (byte) 0xef});

        // Waits 200 ms after the request before reading the characteristic. If no device is
        // connected, nothing is read and the next poll tick tries again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                List<BleDevice> connectedDevices = MyApplication.getInstance().bleManager.getConnectedDevices();

                if (connectedDevices.size() > 0) {
                    BleDevice dev = connectedDevices.get(0);

                    MyApplication.getInstance().bleManager.read(dev,
                            "0000FFF0-0000-1000-8000-00805f9b34fb",
                            "0000FFF3-0000-1000-8000-00805f9b34fb",
                            new ReadCallback() {
                        @Override
                        public void onReadSuccess(byte[] data) {

                            Log.e("获取设备的消息", data.toString());
                            for (int i = 0; i < data.length; i++) {
                                Log.e("获取设备的消息-用户关灯状态", i + ":" + data[i]);
                            }

                            // Java bytes are signed, so raw values of 0x80 and above come out
                            // negative and fail the range check below.
                            int closeCheckHour = data[3];
                            int closeCheckMinute = data[4];
                            // data[6] is the timer type: 1 for the off-timer
                            if (closeCheckHour <= 23 && closeCheckHour >= 0 && data[6] == 0x01) {
                                if (closeCheckMinute >= 0 && closeCheckMinute <= 59) {

                                    // Bit 7 of the day byte becomes closeDays[7], the enabled flag
                                    // shown on closeSwitch. Bits 0-6 drive the seven week-day
                                    // buttons.
                                    byte scheduleDaysClose = data[7];
                                    closeDays = unpackBits(scheduleDaysClose);
                                    closeHour = data[3];
                                    closeMinute = data[4];
                                    updateUi();
                                    // Set only after every check has passed, so a reply that fails
                                    // any of them leaves the poll asking again.
                                    closeStateLoaded = true;
                                }
                            }
                        }

                        // A failed read is dropped silently. closeStateLoaded stays false, so the
                        // next poll tick repeats the request.
                        @Override
                        public void onReadFailure(BleException exception) {

                        }
                    });
                }
            }
        }, 200);
    }

    /**
     * Same sequence as queryCloseStatus, but for the on-timer: the request and the accepted reply
     * both carry timer type 0x00.
     */
    private void queryOpenStatus() {
        Log.e("", "");
        MyApplication.getInstance().sendToAllDelayed(new byte[]{
                (byte) 0x7E, 0x08, (byte) 0x82, 0x00, 0x00, 0x01, 0x00, 0x00, (byte) 0xef});

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                List<BleDevice> connectedDevices = MyApplication.getInstance().bleManager.getConnectedDevices();
                if (connectedDevices.size() > 0) {
                    BleDevice dev = connectedDevices.get(0);
                    MyApplication.getInstance().bleManager.read(dev,
                            "0000FFF0-0000-1000-8000-00805f9b34fb",
                            "0000FFF3-0000-1000-8000-00805f9b34fb",
                            new ReadCallback() {
                        @Override
                        public void onReadSuccess(byte[] data) {
                            for (int i = 0; i < data.length; i++) {
                                Log.e("获取设备的消息-用户开灯状态", i + ":" + data[i]);
                            }

                            int openCheckHour = data[3];
                            int openCheckMinute = data[4];
                            // data[6] is the timer type: 0 for the on-timer
                            if (openCheckHour <= 23 && openCheckHour >= 0 && openCheckMinute >= 0 && openCheckMinute <= 59
                                    && data[6] == 0x00) {
                                // Reached only when hour, minute and the type byte all check out.
                                // data[7] is then unpacked into openDays, whose index 7 drives
                                // openSwitch.
                                byte scheduleDaysOpen = data[7];
                                openDays = unpackBits(scheduleDaysOpen);
                                openHour = data[3];
                                openMinute = data[4];
                                updateUi();
                                openStateLoaded = true;
                            }
                        }

                        // As with the off-timer, a failed read leaves openStateLoaded false, so
                        // the next tick retries.
                        @Override
                        public void onReadFailure(BleException exception) {

                        }
                    });
                }
            }
        }, 200);
    }

    /**
     * Binds every view, wires the time pickers, day buttons and switches, and starts the poll. It
     * is called from onViewCreated, so all views exist before any callback below can reach
     * updateUi.
     */
    private void initViews(View view) {
        openSwitch = view.findViewById(R.id.btn_onoff);
        closeSwitch = view.findViewById(R.id.btn_onoff_close);
        openTimerLayout = view.findViewById(R.id.tiemr_select);
        closeTimerLayout = view.findViewById(R.id.tiemr_select_close);
        openTimerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("开始设置时间111", "");
                new ConfigBuilder(requireContext(), new OnConfirmListener() {
                    @Override
                    public void onConfirm(Date date, View v) {
                        Log.e("", date.toString());
                        // Formatting with HH and mm, then parsing, yields a 24-hour hour (0-23)
                        // and a minute (0-59). Choosing 7:05 PM gives "19" and "05", so openHour
                        // is 19 and openMinute is 5. updateUi runs before the send so the new time
                        // appears at once.
                        SimpleDateFormat sdfmm = new SimpleDateFormat("mm");
                        SimpleDateFormat sdfHH = new SimpleDateFormat("HH");
                        String selectMinute = sdfmm.format(date);
                        String selectHour = sdfHH.format(date);
                        openMinute = Integer.parseInt(selectMinute);
                        openHour = Integer.parseInt(selectHour);
                        updateUi();
                        sendOpenSchedule();
                    }
                }).setFlags(new boolean[]{false, false, false, true, true, false}).build().show();
            }
        });
        closeTimerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("开始设置时间222", "");
                // Same as the on-timer picker, except it stores into closeHour and closeMinute and
                // sends the off-timer frame.
                new ConfigBuilder(requireContext(), new OnConfirmListener() {
                    @Override
                    public void onConfirm(Date date, View v) {
                        Log.e("", date.toString());
                        SimpleDateFormat sdfmm = new SimpleDateFormat("mm");
                        SimpleDateFormat sdfHH = new SimpleDateFormat("HH");
                        String selectMinute = sdfmm.format(date);
                        String selectHour = sdfHH.format(date);
                        closeMinute = Integer.parseInt(selectMinute);
                        closeHour = Integer.parseInt(selectHour);
                        updateUi();
                        sendCloseSchedule();
                    }
                }).setFlags(new boolean[]{false, false, false, true, true, false}).build().show();
            }
        });


        openTimeText = view.findViewById(R.id.time_text_open);
        closeTimeText = view.findViewById(R.id.time_text_clsoe);

        openWeekBtn1 = view.findViewById(R.id.button_11);
        openWeekBtn2 = view.findViewById(R.id.button_12);
        openWeekBtn3 = view.findViewById(R.id.button_13);
        openWeekBtn4 = view.findViewById(R.id.button_14);
        openWeekBtn5 = view.findViewById(R.id.button_15);
        openWeekBtn6 = view.findViewById(R.id.button_16);
        openWeekBtn7 = view.findViewById(R.id.button_17);

        closeWeekBtn1 = view.findViewById(R.id.button_21);
        closeWeekBtn2 = view.findViewById(R.id.button_22);
        closeWeekBtn3 = view.findViewById(R.id.button_23);
        closeWeekBtn4 = view.findViewById(R.id.button_24);
        closeWeekBtn5 = view.findViewById(R.id.button_25);
        closeWeekBtn6 = view.findViewById(R.id.button_26);
        closeWeekBtn7 = view.findViewById(R.id.button_27);

        openWeekBtn1.setWeekString(getString(R.string.w1));
        openWeekBtn2.setWeekString(getString(R.string.w2));
        openWeekBtn3.setWeekString(getString(R.string.w3));
        openWeekBtn4.setWeekString(getString(R.string.w4));
        openWeekBtn5.setWeekString(getString(R.string.w5));
        openWeekBtn6.setWeekString(getString(R.string.w6));
        openWeekBtn7.setWeekString(getString(R.string.w7));

        closeWeekBtn1.setWeekString(getString(R.string.w1));
        closeWeekBtn2.setWeekString(getString(R.string.w2));
        closeWeekBtn3.setWeekString(getString(R.string.w3));
        closeWeekBtn4.setWeekString(getString(R.string.w4));
        closeWeekBtn5.setWeekString(getString(R.string.w5));
        closeWeekBtn6.setWeekString(getString(R.string.w6));
        closeWeekBtn7.setWeekString(getString(R.string.w7));

        // All seven buttons of a timer share one listener, which tells them apart by view id.
        openWeekBtn1.setOnClickListener(openDayClickListener);
        openWeekBtn2.setOnClickListener(openDayClickListener);
        openWeekBtn3.setOnClickListener(openDayClickListener);
        openWeekBtn4.setOnClickListener(openDayClickListener);
        openWeekBtn5.setOnClickListener(openDayClickListener);
        openWeekBtn6.setOnClickListener(openDayClickListener);
        openWeekBtn7.setOnClickListener(openDayClickListener);

        closeWeekBtn1.setOnClickListener(closeDayClickListener);
        closeWeekBtn2.setOnClickListener(closeDayClickListener);
        closeWeekBtn3.setOnClickListener(closeDayClickListener);
        closeWeekBtn4.setOnClickListener(closeDayClickListener);
        closeWeekBtn5.setOnClickListener(closeDayClickListener);
        closeWeekBtn6.setOnClickListener(closeDayClickListener);
        closeWeekBtn7.setOnClickListener(closeDayClickListener);

        // The 100 ms delay makes the first poll run after initViews has finished, when every view
        // field that updateUi touches is assigned.
        handler.postDelayed(pollRunnable, 100);
        openSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                // updateUi calls setChecked with openDays[7], which fires this listener. Because
                // the value then already matches, this comparison stops the device's own state
                // from being sent back to it. Only a real user toggle changes bit 7 and sends a
                // frame.
                if (isChecked != openDays[7]) {
                    openDays[7] = isChecked;
                    sendOpenSchedule();
                }
                Log.e("开灯-是否启用", isChecked + "");
            }
        });
        closeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { //设置监听
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                Log.e("关灯-是否启用", isChecked + "");
                // Same echo guard as the on-timer switch: a refresh from updateUi matches
                // closeDays[7] and sends nothing.
                if (isChecked != closeDays[7]) {
                    closeDays[7] = isChecked;
                    sendCloseSchedule();
                }
            }
        });
        // Shows the defaults (hour and minute 0, no days, both switches off) until the device
        // replies.
        updateUi();
    }

    /**
     * Indices 0-6 are the seven day buttons in order, and index 7 is the enabled switch. The
     * length of eight matches the eight bits packBits writes into one byte.
     */
    private boolean[] openDays = new boolean[]{false, false, false, false, false, false, false, false};
    private int openHour = 0;
    private int openMinute = 0;

    private boolean[] closeDays = new boolean[]{false, false, false, false, false, false, false, false};
    private int closeHour = 0;
    private int closeMinute = 0;

    /**
     * Toggles one day, refreshes the screen and sends the whole on-timer schedule. An id outside
     * the seven cases changes nothing but still resends the current schedule.
     */
    View.OnClickListener openDayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.e("", view.getId() + "");
            switch (view.getId()) {
                case R.id.button_11:
                    openDays[0] = !openDays[0];
                    break;
                case R.id.button_12:
                    openDays[1] = !openDays[1];
                    break;
                case R.id.button_13:
                    openDays[2] = !openDays[2];
                    break;
                case R.id.button_14:
                    openDays[3] = !openDays[3];
                    break;
                case R.id.button_15:
                    openDays[4] = !openDays[4];
                    break;
                case R.id.button_16:
                    openDays[5] = !openDays[5];
                    break;
                case R.id.button_17:
                    openDays[6] = !openDays[6];
                    break;
            }
            updateUi();
            sendOpenSchedule();
        }
    };
    /**
     * Mirrors openDayClickListener for the off-timer buttons, button_21 through button_27.
     */
    View.OnClickListener closeDayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.e("", view.getId() + ":" + closeDays[4]);
            switch (view.getId()) {
                case R.id.button_21:
                    closeDays[0] = !closeDays[0];
                    break;
                case R.id.button_22:
                    closeDays[1] = !closeDays[1];
                    break;
                case R.id.button_23:
                    closeDays[2] = !closeDays[2];
                    break;
                case R.id.button_24:
                    closeDays[3] = !closeDays[3];
                    break;
                case R.id.button_25:
                    closeDays[4] = !closeDays[4];
                    break;
                case R.id.button_26:
                    closeDays[5] = !closeDays[5];
                    break;
                case R.id.button_27:
                    closeDays[6] = !closeDays[6];
                    break;
            }
            updateUi();
            sendCloseSchedule();
        }
    };

    /**
     * Inverse of unpackBits: flag i sets bit i. The array {true, false, true, false, false, false,
     * false, true} gives 1 + 4 + 128 = 133, which casts to byte 0x85 (-123). Flags past index 7
     * would be lost in the cast.
     */
    public byte packBits(boolean[] bits) {
        int value = 0;
        for (int i = 0; i < bits.length; i++) {
            value |= (bits[i] ? 1 : 0) << i;
        }
        return (byte) value;
    }

    /**
     * Builds the off-timer write frame: start 0x7E, length 0x08, command 0x82, hour, minute, 0x00,
     * timer type 0x01, day byte, end 0xEF. Hour and minute are cast as they stand, so they depend
     * on the fields already being in 0-23 and 0-59.
     */
    private void sendCloseSchedule() {
        Log.e("开始设置开灯信息", "");
        byte byte_length = (byte) 0x08;
        byte byte_cmd = (byte) 0x82;
        byte byte_start = (byte) 0x7E;
        byte byte_time_h = (byte) closeHour;// 小时 0-23
        byte byte_time_m = (byte) closeMinute;// 分钟 0-59

        byte byte_type_normal = (byte) 0x00;

        byte byte_timer_type = (byte) 0x01;// 0为开灯定时, 1为关灯定时
        byte byte_days = packBits(closeDays);// 位0-6为每周七天, 位7为是否启用
        byte byte_end = (byte) 0xef;// 结束符
        byte[] bytes = new byte[]{byte_start,
                byte_length, byte_cmd,
                byte_time_h, byte_time_m, byte_type_normal,
                byte_timer_type, byte_days,
                byte_end};
        MyApplication.getInstance().sendToAllDelayed(bytes);
    }

    /**
     * Same frame as sendCloseSchedule, but with timer type 0x00 and the on-timer fields.
     */
    private void sendOpenSchedule() {
        Log.e("开始设置开灯信息", "");
        byte byte_length = (byte) 0x08;
        byte byte_cmd = (byte) 0x82;
        byte byte_start = (byte) 0x7E;
        byte byte_time_h = (byte) openHour;// 小时 0-23
        byte byte_time_m = (byte) openMinute;// 分钟 0-59

        byte byte_type_normal = (byte) 0x00;

        byte byte_timer_type = (byte) 0x00;// 0为开灯定时, 1为关灯定时
        byte byte_days = packBits(openDays);// 位0-6为每周七天, 位7为是否启用
        byte byte_end = (byte) 0xef;// 结束符
        byte[] bytes = new byte[]{byte_start,
                byte_length, byte_cmd,
                byte_time_h, byte_time_m, byte_type_normal,
                byte_timer_type, byte_days,
                byte_end};

        MyApplication.getInstance().sendToAllDelayed(bytes);
    }

    /**
     * Copies both schedules onto the screen. The switches are set only when they differ, which,
     * together with the listeners' own comparison, keeps a refresh from sending a frame.
     */
    private void updateUi() {
        Log.e("updateValueByData", "");
        openTimeText.setText(TimeUtils.formatTime(openHour, openMinute));
        closeTimeText.setText(TimeUtils.formatTime(closeHour, closeMinute));

        openWeekBtn1.setSelect(openDays[0]);
        openWeekBtn2.setSelect(openDays[1]);
        openWeekBtn3.setSelect(openDays[2]);
        openWeekBtn4.setSelect(openDays[3]);
        openWeekBtn5.setSelect(openDays[4]);
        openWeekBtn6.setSelect(openDays[5]);
        openWeekBtn7.setSelect(openDays[6]);

        if (openSwitch.isChecked() != openDays[7]) {
            openSwitch.setChecked(openDays[7]);
        }


        closeWeekBtn1.setSelect(closeDays[0]);
        closeWeekBtn2.setSelect(closeDays[1]);
        closeWeekBtn3.setSelect(closeDays[2]);
        closeWeekBtn4.setSelect(closeDays[3]);
        closeWeekBtn5.setSelect(closeDays[4]);
        closeWeekBtn6.setSelect(closeDays[5]);
        closeWeekBtn7.setSelect(closeDays[6]);

        if (closeSwitch.isChecked() != closeDays[7]) {
            closeSwitch.setChecked(closeDays[7]);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates fragment_timer; binding and polling wait for onViewCreated.
        return inflater.inflate(R.layout.fragment_timer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the once-a-second poll when the fragment is destroyed.
        handler.removeCallbacks(pollRunnable);
    }

}
