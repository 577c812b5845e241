package app.media;

import data.BleDevice;

/**
 * 根据蓝牙名称判断具体的设备类型
 */
public class DeviceTypeDetector {

    /**
     * Returns 0 for unnamed or unrecognised devices and otherwise a code chosen by name prefix.
     * device must not be null.
     */
    public static int detectType(BleDevice device) {
        String deviceName = device.getName();
        // 检查空设备名称或以 "NULL" 结尾的设备名称
        if (deviceName == null || deviceName.isEmpty() || deviceName.endsWith("NULL")) {
            return 0;
        }

        if (deviceName.startsWith("iTAG")) {
            return 1;
        }

        if (deviceName.startsWith("NokeLock")) {
            return 2;
        }

        return 0;
    }

}
