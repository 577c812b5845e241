/*
 * Keeps one Connection per device MAC. connect, writeData and read run through runOnMain, so
 * connection state, the operation queue and the time-outs are touched only on the main thread.
 * connect opens a GATT link that counts as connected only after service discovery, with a time-out
 * per attempt and optional delayed retries. writeData and read become Operations that are checked
 * against the discovered characteristic and then queued; next sends one request at a time and
 * waits for its answer, its time-out or a refusal before the next. A disconnect fails the
 * operation in progress and every queued one.
 */
package ble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

import ble.exception.BleException;
import ble.exception.ConnectException;
import ble.exception.GattException;
import ble.exception.OtherException;
import ble.exception.TimeoutException;
import ble.scan.BleScanner;
import ble.scan.ScanSettings;
import callback.ConnectListener;
import callback.DataCallback;
import callback.ReadCallback;
import callback.ScanListener;
import data.BleDevice;
import util.Log;

/**
 * Scans, connects, writes and reads on Android's Bluetooth LE API. All callbacks arrive on the
 * main thread; the operations of one device run one after another.
 */
public class BleManager {

    /**
     * Eager singleton; init must run before connect, because connectGatt receives the context that
     * init stores.
     */
    private static final BleManager INSTANCE = new BleManager();

    /**
     * Carries the stack's callbacks, the time-outs and the retries to the main looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One Connection per MAC, in the order the devices were first connected.
     */
    private final Map<String, Connection> connections =
            Collections.synchronizedMap(new LinkedHashMap<>());

    private Context context;
    private BluetoothAdapter bluetoothAdapter;
    private ScanSettings scanSettings = new ScanSettings();
    /**
     * With the default 0 a failed attempt goes straight to onConnectFailed; with 2 there are up to
     * three attempts.
     */
    private int connectRetryCount = 0;
    private long connectRetryInterval = 5000;
    private int splitWriteNum = 20;
    /**
     * Time-outs in ms: connectOverTime covers one attempt up to service discovery, and
     * operateTimeout covers one request, that is one packet of a write or one read.
     */
    private long connectOverTime = 10000;
    private long operateTimeout = 5000;

    public static BleManager getInstance() {
        return INSTANCE;
    }

    /**
     * Binds the manager to the application; connections made for an earlier one are dropped.
     */
    public void init(Application application) {
        context = application;
        connections.clear();
        BluetoothManager manager = (BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE);
        // Falls back to the default adapter when no BluetoothManager service is returned.
        bluetoothAdapter = manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
    }

    public BleManager enableLogger(boolean enable) {
        Log.setEnabled(enable);
        return this;
    }

    /**
     * A failed connection is tried again count times, interval ms apart.
     */
    public BleManager setConnectRetry(int count, long interval) {
        connectRetryCount = count;
        connectRetryInterval = interval;
        return this;
    }

    /**
     * Data longer than num bytes is written as packets of at most num bytes.
     */
    public BleManager setSplitWriteNum(int num) {
        splitWriteNum = num;
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        connectOverTime = time;
        return this;
    }

    public BleManager setOperateTimeout(long time) {
        operateTimeout = time;
        return this;
    }

    public void setScanSettings(ScanSettings scanSettings) {
        this.scanSettings = scanSettings;
    }

    public ScanSettings getScanSettings() {
        return scanSettings;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    public void startScan(ScanListener listener) {
        // autoConnect is passed as false, and the filters are read from the settings current at
        // this call, so setScanSettings affects only later scans.
        BleScanner.getInstance().startScan(scanSettings.getServiceUuids(), scanSettings.getDeviceNames(),
                scanSettings.getAddress(), false, scanSettings.getScanPeriod(), listener);
    }

    public void connect(final BleDevice device, final ConnectListener listener) {
        runOnMain(() -> connection(device).connect(listener));
    }

    public List<BleDevice> getConnectedDevices() {
        List<BleDevice> devices = new ArrayList<>();
        // A synchronizedMap must be locked by hand while it is iterated; the result is a new list
        // of the devices whose link has finished service discovery.
        synchronized (connections) {
            for (Connection connection : connections.values()) {
                if (connection.connected) {
                    devices.add(connection.device);
                }
            }
        }
        return devices;
    }

    public void writeData(final BleDevice device, final String serviceUuid, final String characteristicUuid,
                          final byte[] data, final DataCallback callback) {
        runOnMain(() -> {
            List<byte[]> packets = new ArrayList<>();
            // The start == 0 condition turns an empty array into one empty packet. With 45 bytes
            // and splitWriteNum 20 the loop yields slices 0-20, 20-40 and 40-45, three packets of
            // 20, 20 and 5 bytes.
            for (int start = 0; start == 0 || start < data.length; start += splitWriteNum) {
                packets.add(Arrays.copyOfRange(data, start, Math.min(data.length, start + splitWriteNum)));
            }
            // A write carries a DataCallback and no ReadCallback; Operation.fail chooses the
            // callback by that.
            connection(device).enqueue(new Operation(serviceUuid, characteristicUuid, packets, callback, null));
        });
    }

    public void read(final BleDevice device, final String serviceUuid, final String characteristicUuid,
                     final ReadCallback callback) {
        runOnMain(() -> connection(device).enqueue(
                new Operation(serviceUuid, characteristicUuid, null, null, callback)));
    }

    /**
     * Creates the Connection on the first use of a MAC, whether by connect, writeData or read, so
     * a map entry can exist for a device that never connected.
     */
    private Connection connection(BleDevice device) {
        synchronized (connections) {
            Connection connection = connections.get(device.getMac());
            if (connection == null) {
                connection = new Connection(device);
                connections.put(device.getMac(), connection);
            }
            return connection;
        }
    }

    /**
     * Runs the task at once on the main thread and posts it otherwise, so callers on any thread
     * get their callbacks on the main thread and Connection needs no locks.
     */
    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * A write (packets) or a read (packets null) of one characteristic.
     */
    private static final class Operation {
        final String serviceUuid;
        final String characteristicUuid;
        final List<byte[]> packets;
        final DataCallback dataCallback;
        final ReadCallback readCallback;
        /**
         * Resolved in enqueue from the discovered services before the operation is queued.
         */
        BluetoothGattCharacteristic characteristic;
        /**
         * Index of the next packet to send, which equals the number of packets already
         * acknowledged.
         */
        int written;

        Operation(String serviceUuid, String characteristicUuid, List<byte[]> packets,
                  DataCallback dataCallback, ReadCallback readCallback) {
            this.serviceUuid = serviceUuid;
            this.characteristicUuid = characteristicUuid;
            this.packets = packets;
            this.dataCallback = dataCallback;
            this.readCallback = readCallback;
        }

        /**
         * A read Operation has a null dataCallback, so its ReadCallback is used.
         */
        void fail(BleException exception) {
            if (dataCallback != null) {
                dataCallback.onWriteFailure(exception);
            } else {
                readCallback.onReadFailure(exception);
            }
        }
    }

    /**
     * The GATT link to one device. Its state is touched on the main thread only: the stack's
     * callbacks are posted there.
     */
    private final class Connection extends BluetoothGattCallback {
        final BleDevice device;
        final Queue<Operation> queue = new ArrayDeque<>();
        /**
         * The three runnables are kept as fields so removeCallbacks can cancel the exact instance
         * that was posted.
         */
        final Runnable connectTimeout = () -> attemptFailed(new TimeoutException());
        final Runnable operateTimeoutRunnable = () -> fail(new TimeoutException());
        final Runnable retry = this::openGatt;
        ConnectListener listener;
        BluetoothGatt gatt;
        /**
         * volatile because getConnectedDevices reads it off the main thread.
         */
        volatile boolean connected;
        /**
         * Attempts still allowed after the current one; each connect resets it.
         */
        int retriesLeft;
        /**
         * The operation being sent. It stays set between the packets of a write and is cleared
         * when the operation completes or fails.
         */
        Operation current;
        /**
         * True while a request waits for its answer; it keeps next from sending another.
         */
        boolean inFlight;

        Connection(BleDevice device) {
            this.device = device;
        }

        void connect(ConnectListener listener) {
            // An already connected device reports success at once with its existing gatt; the new
            // listener is not stored, so later disconnect reports still go to the earlier one.
            if (connected) {
                listener.onConnectSuccess(device, gatt, BluetoothGatt.GATT_SUCCESS);
                return;
            }
            // Cancels a pending time-out or retry and closes any half-open link, so a second
            // connect restarts the attempt instead of running beside the first.
            mainHandler.removeCallbacks(connectTimeout);
            mainHandler.removeCallbacks(retry);
            closeGatt();
            this.listener = listener;
            retriesLeft = connectRetryCount;
            listener.onConnecting();
            openGatt();
        }

        void openGatt() {
            Log.info("connecting " + device.getMac());
            // The time-out is posted before connectGatt so that an attempt that never gets an
            // answer still ends in attemptFailed.
            mainHandler.postDelayed(connectTimeout, connectOverTime);
            // The new gatt replaces the field, which makes callbacks from older links stale.
            gatt = device.getDevice().connectGatt(context, false, this);
        }

        /**
         * Closes the failed attempt, then retries or reports the failure.
         */
        void attemptFailed(BleException exception) {
            mainHandler.removeCallbacks(connectTimeout);
            closeGatt();
            Log.warn("connect " + device.getMac() + " failed: " + exception);
            // Example with connectRetryCount 2: the first and second failures post retry, and the
            // third calls onConnectFailed.
            if (retriesLeft > 0) {
                retriesLeft--;
                mainHandler.postDelayed(retry, connectRetryInterval);
            } else {
                listener.onConnectFailed(device, exception);
            }
        }

        void closeGatt() {
            // gatt is cleared before disconnect and close, so any callback the closing link still
            // delivers fails the g != gatt check.
            BluetoothGatt closing = gatt;
            gatt = null;
            if (closing != null) {
                closing.disconnect();
                closing.close();
            }
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            mainHandler.post(() -> {
                // Callbacks from a closed or replaced link are ignored.
                if (g != gatt) {
                    return;
                }
                // The link counts as connected only after discovery. STATE_CONNECTED with a
                // failure status matches neither branch and is left to the connect time-out.
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    if (!g.discoverServices()) {
                        attemptFailed(new ConnectException(g, status));
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    if (connected) {
                        // connected is cleared first so the fail call below cannot start a queued
                        // request; the queue is then drained with the same error.
                        connected = false;
                        closeGatt();
                        fail(new OtherException("device disconnected"));
                        while (!queue.isEmpty()) {
                            queue.poll().fail(new OtherException("device disconnected"));
                        }
                        listener.onDisconnected(false, device, g, status);
                    } else {
                        // A disconnect before discovery finished is a failed attempt and may be
                        // retried.
                        attemptFailed(new ConnectException(g, status));
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            mainHandler.post(() -> {
                // connected guards against a second discovery result for the same link.
                if (g != gatt || connected) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    mainHandler.removeCallbacks(connectTimeout);
                    connected = true;
                    Log.info("connected " + device.getMac());
                    listener.onConnectSuccess(device, g, status);
                } else {
                    attemptFailed(new ConnectException(g, status));
                }
            });
        }

        void enqueue(Operation operation) {
            if (!connected) {
                operation.fail(new OtherException("device not connected: " + device.getMac()));
                return;
            }
            // The characteristic is looked up once, here; UUID.fromString throws
            // IllegalArgumentException on a malformed string.
            BluetoothGattService service = gatt.getService(UUID.fromString(operation.serviceUuid));
            operation.characteristic = service == null ? null
                    : service.getCharacteristic(UUID.fromString(operation.characteristicUuid));
            if (operation.characteristic == null) {
                operation.fail(new OtherException("no characteristic " + operation.characteristicUuid
                        + " in service " + operation.serviceUuid));
                return;
            }
            queue.add(operation);
            next();
        }

        /**
         * Sends the next request, a packet of the current write or the next operation, unless one
         * is still waiting for its answer.
         */
        void next() {
            // Called after each enqueue, answer and failure; it does nothing while not connected
            // or while a request waits.
            if (inFlight || !connected) {
                return;
            }
            if (current == null) {
                current = queue.poll();
                if (current == null) {
                    return;
                }
            }
            inFlight = true;
            // There is one time-out per request, so a three-packet write gets operateTimeout for
            // each packet.
            mainHandler.postDelayed(operateTimeoutRunnable, operateTimeout);
            boolean started;
            if (current.packets == null) {
                started = gatt.readCharacteristic(current.characteristic);
            } else {
                // Sends packet number written; the same characteristic object is reused for every
                // packet of this write.
                current.characteristic.setValue(current.packets.get(current.written));
                started = gatt.writeCharacteristic(current.characteristic);
            }
            if (!started) {
                // A refused request fails the operation at once and, through fail, moves on to the
                // next one.
                fail(new OtherException("request refused: " + current.characteristicUuid));
            }
        }

        /**
         * Ends the current operation with the failure and goes on with the next.
         */
        void fail(BleException exception) {
            // Reached from the operate time-out, a refused request, an error status or a
            // disconnect; current may already be null, and then only the pending state is reset.
            mainHandler.removeCallbacks(operateTimeoutRunnable);
            inFlight = false;
            Operation failed = current;
            current = null;
            if (failed != null) {
                failed.fail(exception);
            }
            next();
        }

        /**
         * The answer to the request in flight: true when it succeeded, else the operation fails.
         */
        boolean answered(int status) {
            // An answer that arrives with nothing in flight is dropped.
            if (!inFlight) {
                return false;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                fail(new GattException(status));
                return false;
            }
            mainHandler.removeCallbacks(operateTimeoutRunnable);
            inFlight = false;
            return true;
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic,
                                          final int status) {
            mainHandler.post(() -> {
                Operation operation = current;
                // packets == null means the current operation is a read, so a write answer does
                // not belong to it.
                if (operation == null || operation.packets == null || !answered(status)) {
                    return;
                }
                // written is advanced before the callback so onWriteSuccess gets a number counted
                // from 1. With three packets the answers report 1, 2 and 3 of 3, and only the last
                // clears current, so next takes the next queued operation.
                byte[] packet = operation.packets.get(operation.written++);
                if (operation.written == operation.packets.size()) {
                    current = null;
                }
                operation.dataCallback.onWriteSuccess(operation.written, operation.packets.size(), packet);
                next();
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic,
                                         final int status) {
            // The value is taken on the stack's thread before posting; only the outcome is handled
            // on the main thread.
            final byte[] value = characteristic.getValue();
            mainHandler.post(() -> {
                Operation operation = current;
                if (operation == null || operation.packets != null || !answered(status)) {
                    return;
                }
                // current is cleared before the callback, so a read queued from inside
                // onReadSuccess is taken from the queue and sent at once.
                current = null;
                operation.readCallback.onReadSuccess(value);
                next();
            });
        }
    }
}
