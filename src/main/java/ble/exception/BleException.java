package ble.exception;

import java.io.Serializable;

/**
 * Base class for BLE errors, carrying an error code and a description.
 */
public abstract class BleException implements Serializable {

    /**
     * Both fields are set once by the constructor. The code has no getter, so toString is the only
     * place it is reported.
     */
    private int code;
    private String description;

    /**
     * The subclasses shown here all pass code 101 with the same description.
     */
    public BleException(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "BleException { " +
                "code=" + code +
                ", description='" + description + '\'' +
                '}';
    }
}
