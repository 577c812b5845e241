package listener;

import android.view.View;

import java.util.Date;

/**
 * 时间选择器确定键监听
 */
public interface OnConfirmListener {

    /**
     * Called when the picker's OK button is pressed.
     *
     * @param date the time chosen on the wheels
     * @param v    the OK button that was clicked
     */
    void onConfirm(Date date, View v);

}
