package ble.exception;

/**
 * No answer came within the connect or operate time-out.
 */
public class TimeoutException extends BleException {

    public TimeoutException() {
        super(100, "Timeout Exception Occurred! ");
    }
}
