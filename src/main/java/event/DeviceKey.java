package event;

/**
 * Key of MyApplication.connectedDevices and row of the device list. State 0 is connected, 1
 * disconnected and 2 connecting.
 */
public class DeviceKey {

    private final int type;
    private final String mac;
    private final String name;
    private int state;

    public DeviceKey(int type, String mac, String name, int state) {
        this.type = type;
        this.mac = mac;
        this.name = name;
        this.state = state;
    }

    public int getType() {
        return type;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
