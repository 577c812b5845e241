/*
 * GATT failure carrying only the numeric status; toString puts it before the base class's code and
 * description.
 */
package ble.exception;

public class GattException extends BleException {

    private int gattStatus;

    public GattException(int gattStatus) {
        super(101, "Gatt Exception Occurred! ");
        this.gattStatus = gattStatus;
    }

    @Override
    public String toString() {
        return "GattException{" + "gattStatus=" + gattStatus + "} " + super.toString();
    }
}
