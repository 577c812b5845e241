package ble.exception;

/**
 * An operation that could not start: no such connected device, service or characteristic, or a
 * request the Bluetooth stack refused.
 */
public class OtherException extends BleException {

    public OtherException(String description) {
        super(102, description);
    }
}
