/*
 * Collects wheel picker settings into one PickerConfig and hands it to a new WheelPickerView when
 * build is called.
 */
package app.builder;

import android.content.Context;

import config.PickerConfig;
import listener.OnConfirmListener;
import view.WheelPickerView;

/**
 * 滚轮控件配置
 */
public class ConfigBuilder {
    private PickerConfig config = new PickerConfig(2);

    public ConfigBuilder(Context context, OnConfirmListener listener) {
        config.context = context;
        config.confirmListener = listener;// 确定键监听
    }

    /**
     * Each build passes this builder's single config instance.
     */
    public WheelPickerView build() {
        return new WheelPickerView(config);
    }

    public ConfigBuilder setFlags(boolean[] flags) {
        config.flags = flags;
        // Returns this so setters can be chained before build.
        return this;
    }

}
