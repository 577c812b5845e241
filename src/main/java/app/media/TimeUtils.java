/*
 * Formats hour and minute values as text and sends the phone's current time to all devices as one
 * command.
 */
package app.media;

import android.util.Log;

import com.tordadex.fantasy.MyApplication;

import java.util.Calendar;

public class TimeUtils {
    /**
     * 将小时和分钟格式化为 "hh:mm" 时间字符串
     *
     * @param hours 小时数
     * @param mins  分钟数
     * @return 格式化后的时间字符串
     */
    public static String formatTime(int hours, int mins) {
        // Only single digits are padded: (9, 5) gives 09:05 and (14, 30) gives 14:30.
        String tempTime = hours < 10 ? "0" + hours : hours + "";
        tempTime += ":";
        tempTime += mins < 10 ? "0" + mins : mins + "";
        return tempTime;
    }

    /**
     * 同步系统时间到全部设备
     */
    public static void syncTime() {
        // 获取当前系统时间并同步到全部设备
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        // DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7, and week - 1 below turns this into 0
        // to 6 for the command.
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        Log.e("同步周几", week + "");
        byte[] cmd = {0x7e, 0x07, (byte) 0x83, (byte) hour, (byte) minute, (byte) second, (byte) (week - 1), (byte) 0xff,
                (byte) 0xef};
        MyApplication.getInstance().sendToAllDelayed(cmd);
    }

}
