package device.watch;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Puts a {@link StandInWatch} on the air of Robolectric's Bluetooth: its advertisement reaches the
 * app's running LE scans, and a GATT connection to its address gets the watch's service. The
 * app's GATT callback is wrapped: each characteristic the app writes goes to the watch, and the
 * watch's answer comes back as characteristic-changed notifications.
 */
public final class WatchRadio {
    private final StandInWatch _watch;
    private final BluetoothDevice _device;
    private final List<BluetoothGatt> _connections = new ArrayList<>();

    public WatchRadio(StandInWatch watch) {
        _watch = watch;
        _device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(watch.getAddress());
        shadowOf(_device).setName(watch.getName());
        shadowOf(_device).setGattConnectionInterceptor(this::onNewGattConnection);
    }

    /** The GATT connections the app opened to the watch. */
    public List<BluetoothGatt> getConnections() {
        return _connections;
    }

    /**
     * Sends one advertisement to every LE scan the app runs whose filters let it through; a
     * watch ready to sync advertises until a phone connects.
     */
    public void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter.getBluetoothLeScanner() == null) {
            return;
        }
        ScanResult result = new ScanResult(_device, parseScanRecord(_watch.getAdvertisement()), -55,
                SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(scanner.getActiveScans())) {
            ScanCallback callback = scan.scanCallback();
            if (callback != null && passes(scan.scanFilters(), result)) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    private static boolean passes(List<ScanFilter> filters, ScanResult result) {
        if (filters == null || filters.isEmpty()) {
            return true;
        }
        for (ScanFilter f : filters) {
            if (f.matches(result)) {
                return true;
            }
        }
        return false;
    }

    private static ScanRecord parseScanRecord(byte[] bytes) {
        try {
            return (ScanRecord) ScanRecord.class.getMethod("parseFromBytes", byte[].class).invoke(null, (Object) bytes);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void onNewGattConnection(final BluetoothGatt gatt) {
        _connections.add(gatt);
        final ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(_watch.getService());
        for (UUID out : StandInWatch.DATA_OUT) {
            shadow.allowCharacteristicNotification(_watch.getService().getCharacteristic(out));
        }
        final BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new WatchSide(app));
        // The watch accepts the connection once the phone's connect call has returned.
        new Handler(Looper.getMainLooper()).post(gatt::connect);
    }

    /** The app's callback with the watch answering each write. */
    private final class WatchSide extends BluetoothGattCallback {
        private final BluetoothGattCallback _app;

        WatchSide(BluetoothGattCallback app) {
            _app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            _app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            _app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            _app.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            _app.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            _app.onMtuChanged(gatt, mtu, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            _app.onCharacteristicWrite(gatt, characteristic, status);
            for (BluetoothGattCharacteristic changed : _watch.onCharacteristicWrite(characteristic.getUuid(), characteristic.getValue())) {
                _app.onCharacteristicChanged(gatt, changed);
            }
        }
    }
}
