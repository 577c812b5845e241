package view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;

import com.contrarywind.view.WheelView;

import java.util.Calendar;

import app.adapter.RangeAdapter;
import config.PickerConfig;

/**
 * 时间选择器: a dialog with one wheel for each of year, month, day, hour, minute, second that the
 * config's flags turn on, starting at the current time.
 */
public class WheelPickerView {

    /**
     * Calendar field, first and last value of each wheel, in the order of PickerConfig.flags.
     */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int[] STARTS = {1970, 1, 1, 0, 0, 0};
    private static final int[] ENDS = {2100, 12, 31, 23, 59, 59};

    private final PickerConfig config;

    public WheelPickerView(PickerConfig config) {
        this.config = config;
    }

    public void show() {
        Context context = config.context;
        Calendar now = Calendar.getInstance();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        final WheelView[] wheels = new WheelView[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            if (!config.flags[i]) {
                continue;
            }
            WheelView wheel = new WheelView(context);
            wheel.setAdapter(new RangeAdapter(STARTS[i], ENDS[i]));
            wheel.setCyclic(i >= 3);// 时、分、秒循环滚动
            wheel.setCurrentItem(value(now, i) - STARTS[i]);
            row.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            wheels[i] = wheel;
        }

        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(row)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
        // Set after show() so that the listener gets the clicked OK view.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            config.confirmListener.onConfirm(chosenTime(wheels).getTime(), v);
            dialog.dismiss();
        });
    }

    /**
     * The value wheel i shows for this calendar (months counted from 1).
     */
    private static int value(Calendar calendar, int i) {
        return calendar.get(FIELDS[i]) + (i == 1 ? 1 : 0);
    }

    /**
     * The current time with the wheels' values put in; the day is clamped to the month's length.
     */
    private static Calendar chosenTime(WheelView[] wheels) {
        Calendar now = Calendar.getInstance();
        int[] values = new int[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            values[i] = wheels[i] != null ? STARTS[i] + wheels[i].getCurrentItem() : value(now, i);
        }
        Calendar chosen = (Calendar) now.clone();
        chosen.set(Calendar.DAY_OF_MONTH, 1);// 先设为1号, 以免换月时日期溢出
        chosen.set(Calendar.YEAR, values[0]);
        chosen.set(Calendar.MONTH, values[1] - 1);
        chosen.set(Calendar.DAY_OF_MONTH, Math.min(values[2], chosen.getActualMaximum(Calendar.DAY_OF_MONTH)));
        chosen.set(Calendar.HOUR_OF_DAY, values[3]);
        chosen.set(Calendar.MINUTE, values[4]);
        chosen.set(Calendar.SECOND, values[5]);
        return chosen;
    }

}
