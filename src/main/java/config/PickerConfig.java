package config;

import android.content.Context;

import listener.OnConfirmListener;

/**
 * 滚轮控件配置: what app.builder.ConfigBuilder fills in and view.WheelPickerView reads.
 */
public class PickerConfig {

    /**
     * Picker type; 2 is the time picker.
     */
    public final int type;

    public Context context;

    public OnConfirmListener confirmListener;// 确定键监听

    /**
     * Which of year, month, day, hour, minute, second get a wheel.
     */
    public boolean[] flags = new boolean[]{true, true, true, false, false, false};

    public PickerConfig(int type) {
        this.type = type;
    }

}
