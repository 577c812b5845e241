package data;

/**
 * Whether BleScanner has a scan running.
 */
public enum ScanState {
    STATE_IDLE,
    STATE_SCANNING
}
