package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for a Bluetooth LED strip (a device, not rebuilt), on Robolectric's Bluetooth shadows.
 * It advertises to the scans that run, accepts GATT connections with the service 0000FFF0 and its
 * readable, writable characteristic 0000FFF3, gathers the written packets into 9-byte commands
 * (0x7e, length, command, payload, 0xef), keeps the on- and off-timer it is sent (command 0x82)
 * and answers a read with the timer that the last timer query named. Its answers come on the main
 * looper, as a radio's would come later.
 */
public class LedStrip implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {

    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    private final byte[] advertisement;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final List<byte[]> commands = new ArrayList<>();
    /**
     * The on-timer (0) and off-timer (1), each as the command that set it.
     */
    private final byte[][] timers = new byte[2][];
    private int queriedTimer;
    private boolean refusing;
    private boolean silent;
    private BluetoothGatt gatt;

    /**
     * @param withMarker whether the advertisement carries the two marker bytes (0x77 0x77) that
     *                   the app looks for: flags, then manufacturer data starting 0x77 0x77
     */
    public LedStrip(String mac, String name, boolean withMarker) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this);
        advertisement = new byte[]{0x02, 0x01, 0x06, 0x05, (byte) 0xff,
                (byte) (withMarker ? 0x77 : 0x4c), (byte) (withMarker ? 0x77 : 0x00), 0x01, 0x02};
    }

    /**
     * Sends one advertisement to every scan running now.
     */
    public void advertise() {
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(
                shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            callback.onLeScan(device, -50, advertisement);
        }
    }

    /**
     * While refusing, every connection attempt fails with status 133.
     */
    public void setRefusing(boolean refusing) {
        this.refusing = refusing;
    }

    /**
     * While silent, the strip takes connections, writes and reads but never answers them.
     */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /**
     * Drops the connection and refuses new ones, as a strip switched off at the wall.
     */
    public void powerOff() {
        refusing = true;
        if (gatt != null) {
            shadowOf(gatt).notifyDisconnection(device.getAddress());
            gatt = null;
        }
    }

    public String getMac() {
        return device.getAddress();
    }

    /**
     * The commands received, oldest first.
     */
    public List<byte[]> getCommands() {
        return commands;
    }

    /**
     * The last command received with this command byte, or null.
     */
    public byte[] lastCommand(int command) {
        for (int i = commands.size() - 1; i >= 0; i--) {
            if ((commands.get(i)[2] & 0xff) == command) {
                return commands.get(i);
            }
        }
        return null;
    }

    /**
     * Sets a timer as the strip's own buttons would: type 0 on, 1 off; days bits 0-6 from Sunday,
     * bit 7 enabled.
     */
    public void setTimer(int type, int hour, int minute, int days) {
        timers[type] = new byte[]{0x7e, 0x08, (byte) 0x82, (byte) hour, (byte) minute, 0x00, (byte) type,
                (byte) days, (byte) 0xef};
    }

    @Override
    public void onNewGattConnection(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadow.addDiscoverableService(service);
        final BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new Firmware(app));
        if (refusing) {
            handler.post(() -> app.onConnectionStateChange(newGatt, 133, BluetoothProfile.STATE_DISCONNECTED));
        } else if (!silent) {
            gatt = newGatt;
            handler.post(() -> shadow.notifyConnection(device.getAddress()));
        }
    }

    /**
     * Gathers packets into commands: each starts with 0x7e and is 9 bytes long, ending with 0xef.
     */
    private void receive(byte[] packet) {
        received.write(packet, 0, packet.length);
        byte[] bytes = received.toByteArray();
        int start = 0;
        while (bytes.length - start >= 9) {
            if (bytes[start] == 0x7e && bytes[start + 8] == (byte) 0xef) {
                onCommand(Arrays.copyOfRange(bytes, start, start + 9));
                start += 9;
            } else {
                start++;
            }
        }
        received.reset();
        received.write(bytes, start, bytes.length - start);
    }

    private void onCommand(byte[] command) {
        commands.add(command);
        if ((command[2] & 0xff) == 0x82) {
            int type = command[6] & 1;
            if (command[5] == 0x01) {
                queriedTimer = type;
            } else {
                timers[type] = command;
            }
        }
    }

    private byte[] timerAnswer() {
        byte[] timer = timers[queriedTimer];
        return timer != null ? timer.clone()
                : new byte[]{0x7e, 0x08, (byte) 0x82, 0, 0, 0, (byte) queriedTimer, 0, (byte) 0xef};
    }

    /**
     * Sits between the GATT shadow and the app's callback: hears what the app writes and puts the
     * strip's answer into a read.
     */
    private final class Firmware extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Firmware(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (!silent) {
                receive(characteristic.getValue());
                app.onCharacteristicWrite(g, characteristic, status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic,
                                         byte[] value, int status) {
            if (!silent) {
                byte[] answer = timerAnswer();
                characteristic.setValue(answer);
                app.onCharacteristicRead(g, characteristic, answer, status);
            }
        }
    }
}
