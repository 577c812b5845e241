package event;

/**
 * What a BleEvent reports: the scan's start, a scan result, the scan's end, and the connection
 * states of a device.
 */
public enum BleEventType {
    BT_START_SCAN,
    BT_UPDATE_SCAN,
    BT_END_SCAN,
    BT_CONNECTING,
    BT_CONNECTED,
    BT_DISCONNECTED
}
