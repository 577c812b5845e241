package event;

/**
 * Posted on the EventBus by MyApplication whenever the scan or a connection changes.
 */
public class BleEvent {

    private final BleEventType type;

    public BleEvent(BleEventType type) {
        this.type = type;
    }

    public BleEventType getType() {
        return type;
    }
}
