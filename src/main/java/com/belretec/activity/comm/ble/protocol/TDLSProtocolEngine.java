package com.belretec.activity.comm.ble.protocol;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.belretec.activity.comm.MacAddress;
import com.belretec.activity.comm.ble.BleScanResult;
import com.belretec.activity.comm.ble.BleUtilities;
import com.belretec.activity.comm.ble.R;
import com.belretec.activity.comm.ble.pccomm.TDLSProfile;
import com.belretec.activity.comm.packets.PccommPacket;
import com.belretec.activity.data.objects.ConnectionMetadata;
import com.belretec.activity.data.objects.ConnectionMetadata.ConnectionState;
import com.belretec.activity.logging.CommLog;
import com.belretec.activity.logging.ConnectionErrorLogItem;
import com.belretec.activity.logging.ConnectionSuccessLogItem;
import com.belretec.activity.logging.ProtocolErrorLogItem;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.utility.lang.EnumUtilities;
import com.belretec.utility.lang.StringUtilities;
import com.belretec.utility.stats.IntDistribution;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Objects;
import java.util.TimeZone;
import java.util.UUID;

import timber.log.Timber;

/**
 * The Class TDLSProtocolEngine.
 */
public class TDLSProtocolEngine implements SequencerHost {

  /**
   * The Engine states.
   */
  private enum EngineState implements StateInfo {
    /**
     * Only NOT_STARTED is INITIAL and allows a fresh start(). HOLDING_CONNECTION, COMPLETE and
     * ERROR are terminal and never get a state timeout. All other states are intermediate, are
     * timed and count as running.
     */
    NOT_STARTED(StateType.INITIAL),
    CONNECTING,
    CONNECTION_DELAY,
    RETRYING_CONNECT,
    DISCOVERING_SERVICES,
    WRITING_DESCRIPTORS,
    RETRYING_DESCRIPTORS,
    WRITING_COMMAND,
    RETRYING_WRITE_COMMAND,
    READING_RESPONSE,
    DELAYING,
    DISCONNECTING,
    DELAYING_FOR_RECONNECT,
    RECONNECTING,
    HOLDING_CONNECTION(StateType.TERMINAL),
    COMPLETE(StateType.TERMINAL),
    DISCONNECTING_ON_ERROR,
    ERROR(StateType.TERMINAL);

    private final StateType _type;

    EngineState(StateType type) {
      _type = type;
    }

    EngineState() {
      _type = StateType.INTERMEDIATE;
    }

    @Override
    public StateType getType() {
      return _type;
    }
  }

  interface StateInfo {
    StateType getType();
  }

  private enum StateType {
    INITIAL,
    INTERMEDIATE,
    TERMINAL
  }

  // GATT Error codes
  private static final int GATT_ERROR = 0x85; // 133
  private static final int GATT_INTERNAL_ERROR = 0x81; // 129
  private static final int GATT_LINK_LOSS = 0x08;
  private static final int GATT_ERROR_62 = 0x3e;
  private static final int GATT_ERR_UNLIKELY = 0x0E;
  private static final int GATT_ERR_UNLIKELY_2 = 0x13;
  private static final int GATT_CONN_TERMINATE_LOCAL_HOST = 0x16;

  /**
   * The max number of bytes that can be transmitted per command chunk
   */
  private static final int COMMAND_CHUNK_SIZE = 18;

  /**
   * Whether to use auto-connect mode on an initial connect.
   */
  private static final boolean GATT_AUTO_CONNECT = false;

  /**
   * Whether to attempt connections in auto-connect mode on re-connection
   */
  private static final boolean GATT_AUTO_CONNECT_RECONNECT = true;

  /**
   * Whether to attempt connections in auto-connect mode on re-tries
   */
  private static final boolean GATT_AUTO_CONNECT_RETRY = false;


  /**
   * The message "what" for the sequencer timeout timer.
   */
  private static final int WHAT_SEQUENCER_TIMEOUT = 1;

  /**
   * The message "what" for the processor delay timer.
   */
  private static final int WHAT_SEQUENCER_DELAY = 2;

  /**
   * The message "what" for the retry/recovery timer.
   */
  private static final int WHAT_RETRY_TIMEOUT = 3;

  /**
   * Re-routes the GATT callbacks onto the handler's thread.
   */
  private final BluetoothGattCallback _threadingThunk = new BluetoothGattCallback() {

    // GATT callbacks arrive on a Bluetooth thread. Each one is reposted to _mainThreadHandler so
    // the state machine runs only on that handler's thread.
    @Override
    public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
      _mainThreadHandler.post(new Runnable() {
        @Override
        public void run() {
          try {
            _machine.onConnectionStateChange(gatt, status, newState);
          } catch (Exception e) {
            e.printStackTrace();
            ensureGattClosed();
            onError(R.string.ble_error_software_exception, e.getMessage());
          }
        }
      });
    }


    @Override
    public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
      try {
        _mainThreadHandler.post(new Runnable() {
          @Override
          public void run() {
            _machine.onServicesDiscovered(gatt, status);
          }
        });
      } catch (Exception e) {
        e.printStackTrace();
        ensureGattClosed();
        onError(R.string.ble_error_software_exception, e.getMessage());
      }
    }

    @Override
    public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic,
        final int status) {
      _mainThreadHandler.post(new Runnable() {
        @Override
        public void run() {
          try {
            _machine.onCharacteristicRead(gatt, characteristic, status);
          } catch (Exception e) {
            e.printStackTrace();
            ensureGattClosed();
            onError(R.string.ble_error_software_exception, e.getMessage());
          }
        }
      });
    }

    @Override
    public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic,
        final int status) {
      _mainThreadHandler.post(new Runnable() {
        @Override
        public void run() {
          try {
            _machine.onCharacteristicWrite(gatt, characteristic, status);
          } catch (Exception e) {
            e.printStackTrace();
            ensureGattClosed();
            onError(R.string.ble_error_software_exception, e.getMessage());
          }
        }
      });
    }

    @Override
    public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
      _mainThreadHandler.post(new Runnable() {
        @Override
        public void run() {
          try {
            _machine.onCharacteristicChanged(gatt, characteristic);
          } catch (Exception e) {
            e.printStackTrace();
            ensureGattClosed();
            onError(R.string.ble_error_software_exception, e.getMessage());
          }
        }
      });
    }

    @Override
    public void onDescriptorRead(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
      try {
        _mainThreadHandler.post(new Runnable() {
          @Override
          public void run() {
            _machine.onDescriptorRead(gatt, descriptor, status);
          }
        });
      } catch (Exception e) {
        e.printStackTrace();
        ensureGattClosed();
        onError(R.string.ble_error_software_exception, e.getMessage());
      }
    }

    @Override
    public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
      try {
        _mainThreadHandler.post(new Runnable() {
          @Override
          public void run() {
            _machine.onDescriptorWrite(gatt, descriptor, status);
          }
        });
      } catch (Exception e) {
        e.printStackTrace();
        ensureGattClosed();
        onError(R.string.ble_error_software_exception, e.getMessage());
      }
    }

    @Override
    public void onReliableWriteCompleted(final BluetoothGatt gatt, final int status) {
      try {
        _mainThreadHandler.post(new Runnable() {
          @Override
          public void run() {
            _machine.onReliableWriteCompleted(gatt, status);
          }
        });
      } catch (Exception e) {
        e.printStackTrace();
        ensureGattClosed();
        onError(R.string.ble_error_software_exception, e.getMessage());
      }
    }

    @Override
    public void onReadRemoteRssi(final BluetoothGatt gatt, final int rssi, final int status) {
      try {
        _mainThreadHandler.post(new Runnable() {
          @Override
          public void run() {
            _machine.onReadRemoteRssi(gatt, rssi, status);
          }
        });
      } catch (Exception e) {
        e.printStackTrace();
        ensureGattClosed();
        onError(R.string.ble_error_software_exception, e.getMessage());
      }
    }

    @TargetApi(21)
    @Override
    public void onMtuChanged(final BluetoothGatt gatt, final int mtu, final int status) {
      try {
        _mainThreadHandler.post(new Runnable() {
          @Override
          public void run() {
            _machine.onMtuChanged(gatt, mtu, status);
          }
        });
      } catch (Exception e) {
        e.printStackTrace();
        ensureGattClosed();
        _bluetoothGatt.disconnect();
      }
    }

  };

  /**
   * The actual GATT callbacks.
   */
  private final BluetoothGattCallback _machine = new BluetoothGattCallback() {
    @Override
    public synchronized void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
      Timber.i(">>>>>> conn state change, newState=" + newState + " engineState=" + getEngineState() + " GATT=" + _bluetoothGatt);

      // Status 0x85 is handled before validateGatt, so it takes effect even when reported by a
      // GATT object that is no longer current. A disconnect with this status from a device whose
      // scanned name lacks "TDLS" is a final error. Otherwise a connect retry is tried.
      // _initiatingScan must be non-null here.
      if (GATT_ERROR == status) {
        _errorCode = R.string.error_gatt_unexpected_disconnect;
        _errorArg = Integer.toString(status);
        if (newState == BluetoothProfile.STATE_DISCONNECTED && !_initiatingScan.getDeviceName().contains("TDLS")) {
          onError(R.string.error_gatt_generic_error, Integer.toString(status));
        } else {
          initiateConnectRetry(status, R.string.error_gatt_unexpected_disconnect);
        }

        _commLog.log(getCurrentMetadata());
      } else if (!validateGatt(gatt)) {
        return;
      } else {
        // State changes from the current GATT are recorded and reported before the per-state
        // handling. reportConnectionStateChange only forwards real changes, so repeated events are
        // not reported twice.
        _gattConnectionState = newState;
        if (newState == BluetoothProfile.STATE_CONNECTED) {
          reportConnectionStateChange(true);
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
          _connectionCloseTime = System.currentTimeMillis();
          reportConnectionStateChange(false);
        }

        switch (getEngineState()) {

          // Failure while approaching the connection timeout - retry
          case CONNECTING:
            if (newState == BluetoothProfile.STATE_CONNECTING) {
              // do nothing, hoping the connect will succeed in a moment
            } else if (newState == BluetoothProfile.STATE_CONNECTED) {
              // Request the remote RSSI in parallel with discovering services
              if (! _bluetoothGatt.readRemoteRssi()) {
                Timber.e("Unable to request remote rssi");
              }

              // Service discovery is not started here. CONNECTION_DELAY's timer fires
              // onSequencerTimeout, which calls discoverServices, and reconnects use their own
              // delay.
              if (!_isReconnecting) {
                switchEngineState(EngineState.CONNECTION_DELAY, getParameters().getConnectionDiscoverServicesDelay());
              } else {
                switchEngineState(EngineState.CONNECTION_DELAY, getParameters().getReconnectDiscoverServicesDelay());
              }
            } else {
              Timber.e("error in onConnectionStateChange, status=" + status + " newState=" + newState);
              initiateConnectRetry(status, R.string.error_gatt_unexpected_disconnect);
            }
            break;

          case DISCONNECTING:
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
              Timber.i("-- GATT disconnected");
              onCompleted();
              _commLog.log(getCurrentMetadata());
            }
            break;

          // Any state change, not only a disconnect, ends the error shutdown: the GATT is closed
          // and the saved error is passed to the sequencer's callback.
          case DISCONNECTING_ON_ERROR:
            closeGatt();
            switchEngineState(EngineState.ERROR);
            _commLog.log(getCurrentMetadata());
            // The GATT connection is closed here, so give any sequencer still set a chance to respond
            if (_sequencer != null) {
              _sequencer.getSequencerCallback().onError(_errorCode, _errorArg);
            }
            break;

          // We've disconnected cleanly - tell the callback and then try to re-connect
          case DELAYING_FOR_RECONNECT: // close the GATT connection, but then wait for the scheduled re-connect
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
              Timber.i("--- Disconnected, requesting reconnect");
              try {
                _bluetoothGatt.disconnect();
              } catch (Exception e) {
                Timber.e("Gatt disconnect NullPointerException");
              }
              closeGattSafely();
              _bluetoothGatt = null;
              startSequencerTimeout(getParameters().getReconnectScanDelay());
            }
            break;

          case COMPLETE:
            break;

          // While holding, a disconnect or disconnecting event ends the held connection with an
          // error.
          case HOLDING_CONNECTION:
            if (newState == BluetoothProfile.STATE_DISCONNECTED || newState == BluetoothProfile.STATE_DISCONNECTING) {
              onError(R.string.ble_error_disconnect_while_holding, null);
            }
            break;

          case ERROR:
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
              cancelPendingSequencerTimeOut();
              closeGatt();
              _bluetoothGatt = null;
            }
            break;

          case RETRYING_CONNECT:
            if (newState != BluetoothProfile.STATE_DISCONNECTING && newState != BluetoothProfile.STATE_DISCONNECTED) {
              Timber.e("Unexpected connection state change while waiting to retry connect: %d", status);
            }
            break;

          case DISCOVERING_SERVICES:
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
              Timber.i("--- Disconnected, requesting reconnect");
              disconnectGatt();
              closeGattSafely();
              _bluetoothGatt = null;
              startSequencerTimeout(getParameters().getReconnectScanDelay());
            }
            break;

          default:
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
              Timber.e("Unexpected disconnect, state=" + getEngineState() + " status=" + status);

              logConnectionError(status);

              // Statuses 0x0E and 0x13 map to the paired-communications error only while waiting
              // to discover services. Other unexpected disconnects are reported as
              // adapter-disabled when the adapter is off.
              if (EngineState.CONNECTION_DELAY.equals(getEngineState()) && (status == GATT_ERR_UNLIKELY || status == GATT_ERR_UNLIKELY_2)) {
                Timber.e("Paired communications error");
                onError(R.string.error_gatt_paired_communications_failure, Integer.toString(status));
              } else {
                int errorId = isAdapterEnabled() ? R.string.error_gatt_unexpected_disconnect : R.string.ble_error_adapter_disabled;
                onError(errorId, Integer.toString(status));
              }
            }
        }
      }
    }

    @Override
    public synchronized void onServicesDiscovered(BluetoothGatt gatt, int status) {
      Timber.i("onServicesDiscovered, status=" + status);
      // Results are ignored unless they come from the current GATT while the engine is still in
      // DISCOVERING_SERVICES. A non-success status takes no action here, so the state's default
      // timeout reports the failure through the sequencer.
      if (!validateGatt(gatt) || !isRunning() || EngineState.DISCOVERING_SERVICES != getEngineState()) {
        return; // will have been logged
      }

      if (status == BluetoothGatt.GATT_SUCCESS) {
        BluetoothGattService dataService = gatt.getService(TDLSProfile.UUID_SERVICE.getUuid());

        if (dataService == null) {
          // A missing TDLS service is treated like a failed connect and retried, with status 0.
          initiateConnectRetry(0, R.string.ble_error_tdls_service_not_available);
        } else {
          // One retry budget covers the whole set of notification descriptors, not each
          // descriptor.
          _descriptorRetryCount = getParameters().getMaxDescriptorsReties();
          // sendNextDescriptor returns 1 when a write was issued, 0 when none are left, and -1
          // after it has already called onError. With start=true it never returns 0.
          if (sendNextDescriptor(true) >= 0) {
            switchEngineState(EngineState.WRITING_DESCRIPTORS);
          }
        }
      }
    }

    @Override
    public synchronized void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
        int status) {
      if (!validateGatt(gatt) || !isRunning()) {
        return; // will have been logged
      }
      switch (getEngineState()) {
        case WRITING_COMMAND:
          if (status != BluetoothGatt.GATT_SUCCESS) {
            Timber.e("GATT error on command write, err=" + status);
            // Only status 0x81 is retried, up to the configured count and after the retry delay;
            // onRetryTimeout then rewrites the same chunk. Any other error fails the exchange.
            if (status == GATT_INTERNAL_ERROR && _writeCommandRetries < getParameters().getMaxCommandWriteRetries()) {
              Timber.i(" retrying........");
              _writeCommandRetries++;
              startRetryTimeout(getParameters().getCommandWriteRetryDelay());
              switchEngineState(EngineState.RETRYING_WRITE_COMMAND);
            } else {
              onError(R.string.error_gatt_sending_command, Integer.toString(status));
            }
          } else if (isCommandChunkAvailable()) {
            if (!sendNextCommandChunk()) {
              // should be redundant - actions already taken above
            }
          } else {
            // A finish() that arrived during the command write set this flag. The disconnect waits
            // until the last chunk's write completes.
            if (_disconnectPending) {
              _disconnectPending = false;
              doDisconnect(false);
            } else {
              // With no requested timeout (-1), the wait uses the retry timer, so a missing
              // response resends the command, and the state gets its default timeout. A requested
              // timeout replaces the state timeout, has no resend, and is consumed here.
              if (_requestedResponseTimeout < 0) {
                startRetryTimeout(getParameters().getResponseRetryTimeout());
                switchEngineState(EngineState.READING_RESPONSE, 0);
              } else {
                switchEngineState(EngineState.READING_RESPONSE, _requestedResponseTimeout);
                _requestedResponseTimeout = -1;
              }
            }
          }
          break;
        default:
          Timber
          .e("Unexpected onCharacteristicWrite received, state=" + getEngineState() + " status=" + status);
      }
    }

    // This is the async callback indicating a "notification" message - response data from the watch
    @Override
    public synchronized void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

      if (!validateGatt(gatt)) {
        return; // will have been logged
      }

      switch (getEngineState()) {
        case READING_RESPONSE:
          cancelRetryTimeout();    // No response retries need to happen now
          if (storeResponse(characteristic)) {
            _bluetoothGatt.readRemoteRssi(); // Get an updated reading of the rssi
            // doResponseReceived must move the engine out of READING_RESPONSE. Otherwise the
            // exception below reaches the threading thunk, which closes the GATT and reports a
            // software error.
            getSequencer().doResponseReceived(new PccommPacket(assembleResponse()));
            if (getEngineState().equals(EngineState.READING_RESPONSE)) {
              throw new IllegalStateException("Processor.doResponseReceived failed to switch states");
            }
          }
          break;
        default:
          Timber.e("unexpected characteristic change, state=" + getEngineState() + "  characteristic: "
              + characteristic.toString());
      }
    }

    // async read of a charcteristic done by the gatt client, at the request of the gatt client (vs a push from the device)
    @Override
    public synchronized void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
        int status) {
      Timber.e("unexpected onCharacteristicRead, state=" + getEngineState() + " status=" + status);
    }

    // Called when a descriptor is written to the device -- used here to tell the device that it is time to communicate
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

      if (!validateGatt(gatt)) {
        return; // will have been logged
      }

      if (status != BluetoothGatt.GATT_SUCCESS) {
        Timber.e("Error on Descriptor write, err=" + status);
        logConnectionError(status);
        // A failed descriptor write is retried only while retries remain and the retry delay is
        // positive. When RETRYING_DESCRIPTORS times out after that delay, onSequencerTimeout
        // rewrites all descriptors starting from the last one.
        if (_descriptorRetryCount > 0 && getParameters().getDescriptorRetryDelay() > 0) {
          _descriptorRetryCount--;
          switchEngineState(EngineState.RETRYING_DESCRIPTORS, getParameters().getDescriptorRetryDelay());
          Timber.i("-- retrying");
        } else {
          onError(R.string.error_gatt_descriptor_write, Integer.toString(status));
        }
      } else {
        int result = sendNextDescriptor(false);
        // 0 means every notification descriptor has been written. The connection then counts as
        // established, its time is logged, and the sequencer is started, or restarted after a
        // reconnect.
        if (result == 0) {
          _connectionSuccessTime = System.currentTimeMillis();
          logConnectSuccess();
          if (_isReconnecting) {
            getSequencer().doRestart(_restartScan, _reConnectTag);
          } else {
            getSequencer().doStart();
          }

          if (getEngineState().equals(EngineState.DISCOVERING_SERVICES)) {
            throw new IllegalStateException("Processor.onStart failed to switch states");
          }
        }
      }
    }

    @Override
    public synchronized void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
      if (status == BluetoothGatt.GATT_SUCCESS) {
        _rssiDistribution.add(rssi);
        if (_connectionCallback != null) {
          _connectionCallback.onReadRssi(rssi);
        }
      }

      Timber.w("RSSI=" + rssi);
    }
  };

  private final Context _context;

  /**
   * The incoming response fragments.
   */
  private final byte[][] _incomingData;
  /**
   * Bits of the outgoing message.
   */
  private final byte[][] _outgoingData;

  /**
   * Reference to the runnable currently handling the exchange
   */
  private Sequencer _sequencer;

  /**
   * The parameters in use for this session
   */
  private BleParameters _defaultParameters;

  /**
   * Whether the engine has been cancelled
   */
  private boolean _isCancelled;

  /**
   * Whether to keep the connection open when finished with the sequencer
   */
  private boolean _keepConnectionOpen;

  /**
   * The gatt control object.
   */
  private BluetoothGatt _bluetoothGatt;

  /**
   * The bluetooth device associated with the current connection
   */
  private BluetoothDevice _device;

  /**
   * Object used to check and respond to BLE connection compatibility changes in the OS.
   */
  private BleConnectionCompat _bleConnectionCompat;


  /**
   * Reference under which completion events are posted.
   */
  private SequencerCallback _completionCallback;

  /**
   * The current engine state.
   */
  private EngineState _engineState = EngineState.NOT_STARTED;

  /**
   * The handler used for time-outs.
   */
  private final Handler _mainThreadHandler;

  /**
   * Timeout for responses from the server.
   */
  private long _requestedResponseTimeout = -1;

  /**
   * Which descriptors to write
   */
  private int _nextDescriptorToSend = -1;

  /**
   * How many retries we have on the current descriptor write operation.
   */
  private int _descriptorRetryCount = -1;

  /**
   * How many write retries have been made on the current command.
   */
  private int _writeCommandRetries;

  /**
   * How many command transmits we have for missing responses.
   */
  private int _missingResponseRetryCount;

  /**
   * Index of the next command chunk to send.
   */
  private int _nextCommandChunkToSend;

  /**
   * Which error code generated this shutdown.
   */
  private int _errorCode;

  /**
   * Any arg needed to turn the error code into a string.
   */
  private String _errorArg;

  /**
   * The mac address for the watch we're communicating with, when known
   */
  private MacAddress _macAddress;

  /**
   * What the scan rssi was, when known
   */
  private int _scanRssi;

  /**
   * A log of all communications issues and other significant events.
   */
  private final CommLog _commLog;

  /**
   * A record of how many scan times we've heard the watch since a connection was initiated
   * Used to trap a failure caused by devices that continue to advertise
   * while a connection is being initiated.
   */
  private int _scansSinceConnectAttempt;

  /**
   * Keep track of the last progress reported, and avoid sending progress values lower.
   */
  private int _lastProgressReported;

  private final ConnectionCallback _connectionCallback;

  private boolean _reportedConnectionState;

  private int _connectRetries;
  private long _connectAttemptStartTime;
  private long _connectionSuccessTime;
  private long _connectionCloseTime;
  private ConnectionMetadata _completionMetadata;
  private final IntDistribution _rssiDistribution = new IntDistribution();
  private boolean _isReconnecting;
  private Object _reConnectTag;
  private long _reconnectTimeout;
  private BleScanResult _restartScan;
  private boolean _disconnectPending;
  private int _gattConnectionState;
  private BleScanResult _initiatingScan;


  /**
   * Instantiates a new protocol TDLS protocol engine.
   *
   * @param context the context
   */
  public TDLSProtocolEngine(@NonNull Context context, ConnectionCallback connectionCallback) {
    _connectionCallback = connectionCallback;
    _context = context;
    _commLog = CommLog.getInstance(context);
    _defaultParameters = BleParametersManager.getDeviceParameters(context);
    _incomingData = new byte[TDLSProfile.UUIDS_DATA_OUT.length][];
    _outgoingData = new byte[TDLSProfile.UUIDS_DATA_IN.length][];
    _sequencer = null;
    _isReconnecting = false;
    _reConnectTag = null;
    _disconnectPending = false;
    _bleConnectionCompat = new BleConnectionCompat(context);

    // The handler runs on the constructing thread's Looper, so that thread must have one. All
    // reposted GATT callbacks, timers and state changes run there.
    _mainThreadHandler = new Handler(Looper.myLooper(), new Handler.Callback() {
      @Override
      public boolean handleMessage(Message msg) {
        return handlerTimerMessage(msg);
      }
    });
  }

  /**
   * Sets the completion callback.
   *
   * @param callback the new completion callback
   */
  public void setCompletionCallback(@NonNull SequencerCallback callback) {
    _completionCallback = callback;
  }

  /**
   * Gets whether the engine is running.
   *
   * @return true, if is running
   */
  public boolean isRunning() {
    return getEngineState().getType().equals(StateType.INTERMEDIATE) && !_isCancelled;
  }

  public boolean isHoldingConnection() {
    return EngineState.HOLDING_CONNECTION.equals(getEngineState());
  }

  /**
   * Gets the effective engine parameters.
   *
   * @return the parameters
   */
  @Override
  public BleParameters getParameters() {
    // A sequencer may supply its own parameters, and they take precedence over the device defaults
    // while it is attached.
    if (_sequencer != null) {
      BleParameters engineParameters = _sequencer.getEngineParameters();
      if (engineParameters != null) {
        return engineParameters;
      }
    }

    return _defaultParameters;
  }


  public MacAddress getMacAddress() {
    return _device != null ? MacAddress.fromStringSilently(_device.getAddress()) : null;
  }

  /**
   * Start or run a sequencer.
   *
   * @param sequencer the sequencer
   * @param initiatingScan the scan that triggered this processing
   * @param initialData any arbitrary data the sequencer needs to start
   * @param keepConnectionOpen whether to keep the connection held open at the end of the sequence
   */
  public void start(@NonNull Sequencer sequencer, BleScanResult initiatingScan, Object initialData, boolean keepConnectionOpen) {
    Timber.i("start, state=" + getEngineState());

    _keepConnectionOpen = keepConnectionOpen;

    if (initiatingScan != null) {
      _macAddress = initiatingScan.getMacAddress();
      _scanRssi = initiatingScan.getReceivedSignalStrength();
    }

    _connectRetries = 0;
    _isReconnecting = false;

    _lastProgressReported = 0;
    _disconnectPending = false;
    _sequencer = sequencer;
    _sequencer.setInitiatingScan(initiatingScan);
    _sequencer.setHost(this);
    _sequencer.setStartArgument(initialData);
    _sequencer.setSequencerCallback(_completionCallback);
    _initiatingScan = initiatingScan;

    // A held connection is reused: the GATT stays open and the new sequencer starts at once. The
    // sequencer must leave HOLDING_CONNECTION in doStart.
    if (EngineState.HOLDING_CONNECTION.equals(getEngineState())) {
      Timber.i("------- Recycling connection");
      getSequencer().doStart();

      if (EngineState.HOLDING_CONNECTION.equals(getEngineState())) {
        throw new IllegalStateException("Sequencer doStart failed to change states");  // scaffolding check...........
      }

    } else if (! getEngineState().getType().equals(StateType.INITIAL)) {
      // Otherwise starting is allowed only from NOT_STARTED. An engine that has reached ERROR or
      // COMPLETE cannot be started again.
      throw new IllegalStateException("Cannot start, reader is running or completed: " + getEngineState());
    } else {

      if (initiatingScan != null) {
        _device = initiatingScan.getBluetoothDevice();

        // A watch bonded with the OS is refused before any connection attempt.
        if (_device.getBondState() != BluetoothDevice.BOND_NONE) {
          Timber.e("Watch is paired w/ OS");
          onError(R.string.ble_error_paired_with_os, _device.getName());
          return;
        }
      }

      // The connect is posted to the main looper 500 ms later, but the state and its connect
      // timeout are set right away, so the timeout also covers this wait. The runnable blocks the
      // main thread for 120 ms. On Lollipop and later it reads initiatingScan, so that must not be
      // null on this path.
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {
          if (!isRunning()) {
            return;
          }
          _bluetoothGatt = connectGatt(GATT_AUTO_CONNECT, _threadingThunk);

          // TODO - if it proves necessary, these can be backgrounded on the main thread or some other thread.
          sleep(120);

          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(!initiatingScan.getDeviceName().contains("TDLS")) {
              _bluetoothGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
            }
          }
        }
      }, 500);
      _connectAttemptStartTime = System.currentTimeMillis();
      _rssiDistribution.clear();
      switchEngineState(EngineState.CONNECTING, getParameters().getConnectTimeout());
      onProgress(0, _context.getString(R.string.ble_progress_connecting));
    }
  }

  public void restart(BleScanResult restartScan, Object tag) {
    Timber.i("restart, gatt=" + _bluetoothGatt);
    // restart connects with auto-connect on. Unlike start, it enters CONNECTING with the default
    // state timeout rather than the connect timeout.
    _bluetoothGatt = connectGatt(true, _threadingThunk);
    _connectAttemptStartTime = System.currentTimeMillis();
    _isReconnecting = true;
    _disconnectPending = false;
    _restartScan = restartScan;
    _reConnectTag = tag;
    switchEngineState(EngineState.CONNECTING);
  }

  public boolean updateScan(BleScanResult scanResult) {
    _scansSinceConnectAttempt++;
    // Continued advertising is treated as a failed connect. This needs a scan more than 500 ms
    // after the attempt began and at least the fifth scan since connectGatt reset the counter.
    // Scans are counted in every state, and the result is always true.
    if (
        scanResult != null &&
        // only interested in updates while initiating a connection
        EngineState.CONNECTING.equals(_engineState) &&
        // to avoid some legitimate observed double-scan bursts associated with the connection interval
        scanResult.getScanReceivedTime() > (_connectAttemptStartTime + 500) &&
        // more than 4 scans heard since the connect attempt - not likely an incidental burst
        _scansSinceConnectAttempt > 4) {
      Timber.w("Multiple advertisements received, Initiating connect retry");
      // trigger a shut down of the connect attempt
      initiateConnectRetry(0, R.string.error_gatt_persistent_advertising);
      _scansSinceConnectAttempt = 0;
    }
    return true;
  }

  private BluetoothGatt connectGatt(boolean autoConnect, BluetoothGattCallback callback) {
    // Each new GATT object resets the advertisement counter that updateScan checks.
    _scansSinceConnectAttempt = 0;
    BluetoothGatt gatt = connectGattImpl(autoConnect, callback);
    Timber.i("created gatt object %s", gatt);
    return gatt;
  }

  private BluetoothGatt connectGattImpl(boolean autoConnect, BluetoothGattCallback callback) {
    return _bleConnectionCompat.connectGatt(_device, autoConnect, callback);
  }


  /**
   * Forward a message to the sequencer.
   *
   * @param message the message
   */
  void sendMessage(Bundle message) {
    getSequencer().doOnMessageReceived(message);
  }


  /**
   * Cancel any in-progress operations and close the GATT connection.
   */
  public void cancel() {
    Timber.i("cancel");
    // The cancelled flag keeps isRunning false from now on, even if the state later changes.
    _isCancelled = true;
    if (_bluetoothGatt != null) {
      disconnectGatt();
      closeGattSafely();
      _bluetoothGatt = null;
    }
    switchEngineState(EngineState.ERROR);
    cancelPendingSequencerTimeOut();
  }

  /**
   * Abort the sequencer, either keeping or forcing the connection closed.
   *
   * @param forceConnectionClosed the force connection closed
   */
  public void abort(boolean forceConnectionClosed) {
    if (forceConnectionClosed) {
      _keepConnectionOpen = false;
    }
    // Only the sequencer is flagged here; this call makes no GATT or engine state change.
    if (_sequencer != null) {
      _sequencer.setAbort();
    }
  }

  /**
   * Close the connection, if being held open.
   */
  public void closeConnection() {
    // Only a held connection is closed here; in any other state this does nothing.
    if (EngineState.HOLDING_CONNECTION.equals(_engineState)) {
      _keepConnectionOpen = false;
      doDisconnect(false);
    }
  }

  private EngineState getEngineState() {
    return _engineState;
  }

  /**
   * Gets the sequencer.
   *
   * @return the sequencer
   */
  protected Sequencer getSequencer() {
    return _sequencer;
  }

  private void initiateConnectRetry(int status, int error) {
    boolean adapterOn = isAdapterEnabled();
    int reportedError = adapterOn ? error : R.string.ble_error_adapter_disabled;
    logConnectionError(status);

    // A retry needs the adapter on and a retry remaining; onRetryTimeout then reconnects. With the
    // adapter off, the error is always reported as adapter-disabled.
    if (adapterOn && _connectRetries < getParameters().getMaxConnectionRetires()) {
      _connectRetries++;
      switchEngineState(EngineState.RETRYING_CONNECT);
      startRetryTimeout(getParameters().getGattConnectRetryDelay());
    } else {
      onError(reportedError, Integer.toString(status));
    }
  }

  private boolean isAdapterEnabled() {
    BluetoothAdapter adapter = BleUtilities.getAdapter(getContext());
    return adapter != null && adapter.isEnabled();
  }

  private boolean validateGatt(BluetoothGatt gatt) {
    boolean valid = true;
    // Callbacks from a previous or closed GATT object are dropped by comparing them with the
    // current one.
    if (gatt == null || !Objects.equals(gatt, _bluetoothGatt)) {
      Timber.e("GATT callback occurred on an unrecognized gatt: %s", gatt);
      valid = false;
    }
    return valid;
  }

  @Override
  public Context getContext() {
    return _context;
  }

  @Override
  public boolean isKeepConnected() {
    return _keepConnectionOpen;
  }

  @Override
  public void onError(@StringRes int errorSid, String arg) {
    // Error ids above zero are formatted with the argument; others are logged as hex.
    Timber.e("onError: code=" + (errorSid > 0 ? _context.getString(errorSid, arg) : Integer.toHexString(errorSid)));
    // Saved so that later GATT callbacks, the error-shutdown paths and getCurrentMetadata report
    // the same error.
    _errorCode = errorSid; // save for GATT callbacks
    _errorArg = arg;

    logProtocolError(errorSid,arg);

    // Timers are cleared and the GATT closed before the callback, so no timeout or queued GATT
    // callback for this exchange runs after the error is reported.
    cancelAllPendingTimers();

    closeGatt();
    switchEngineState(EngineState.ERROR);
    if (_sequencer != null) {
      _sequencer.getSequencerCallback().onError(errorSid, arg);
    }
  }

  @Override
  public void onProgress(int percent, String message) {
    // Progress never goes backward: reporting 30 after 40 still passes 40 on.
    _lastProgressReported = Math.max(_lastProgressReported, percent);
    if (_sequencer != null) {
      _sequencer.doOnProgressCallback(_lastProgressReported, message);
    }
  }

  @Override
  public void onSendNotification(Bundle message) {
    _sequencer.doOnNoticeCallback(message);
  }

  /**
   * Send a command
   *
   * @param command the command packet
   * @return true if the command was sent; false if some kind of error prevented the write
   */
  @Override
  public boolean sendCommand(PccommPacket command, long responseTimeout) {

    boolean sent = false;
    cancelDelayTimer();
    _writeCommandRetries = 0;

    byte[] data = command.getBytes();
    Timber.i("GATT sendCommand: " + StringUtilities.asDebugHex(data));

    // Parcel the command bits we have the characteristics set up for
    int remainingLen = data.length;

    // Split the command into 18-byte chunks, one per data-in characteristic, filling from the
    // highest slot down so each slot starts at i * 18. A 40-byte command leaves slot 3 null, puts
    // bytes 36-39 in slot 2, 18-35 in slot 1 and 0-17 in slot 0. Slot 3 takes everything from byte
    // 54 onward. The loop assumes _outgoingData has at least four slots.
    for (int i = 3; i >= 0; i--) {
      int start = i * COMMAND_CHUNK_SIZE;
      if (start < remainingLen) {
        _outgoingData[i] = Arrays.copyOfRange(data, start, remainingLen);
        remainingLen = start;
      } else {
        _outgoingData[i] = null;
      }
    }

    // Chunks go out highest slot first, so slot 0, which holds the first bytes of the command, is
    // always written last. Each further chunk is sent from onCharacteristicWrite once the previous
    // write completes.
    _nextCommandChunkToSend = findFirstCommandChunk();

    // Retry counts, response buffers and the response timeout are set only once the first chunk is
    // accepted. If that write fails, onError has already moved the engine to ERROR and false is
    // returned. An empty command finds no chunk (-1), and the send below throws
    // IllegalStateException.
    if (sendNextCommandChunk()) {
      _missingResponseRetryCount = getParameters().getMaxMissingResponseRetries();
      clearResponseBuffers();
      _requestedResponseTimeout = responseTimeout;
      switchEngineState(EngineState.WRITING_COMMAND);
      sent = true;
    }

    return sent;
  }

  private int findFirstCommandChunk() {
    for (int i = 3; i >= 0; i--) {
      if (_outgoingData[i] != null) {
        return i;
      }
    }
    return -1;
  }

  private boolean sendNextCommandChunk() {
    return sendNextCommandChunk(false);
  }

  private boolean resendNextCommandChunk() {
    return sendNextCommandChunk(true);
  }

  private boolean sendNextCommandChunk(boolean resend) {
    boolean sent = false;

    if (resend) {
      // The last send already moved the index past the chunk whose write failed, so step back one
      // to write that same chunk again.
      _nextCommandChunkToSend += 1;
    }

    if (_nextCommandChunkToSend >= 0) {

      BluetoothGattService s = _bluetoothGatt.getService(TDLSProfile.UUID_SERVICE.getUuid());
      if (s == null) {
        onError(R.string.error_gatt_service_discovery, null);
      } else {
        // Post-decrement: the index now points at the chunk to send after this one. It becomes -1
        // once slot 0 has been issued, which is what isCommandChunkAvailable tests.
        int i = _nextCommandChunkToSend--;

        BluetoothGattCharacteristic c = s.getCharacteristic(TDLSProfile.UUIDS_DATA_IN[i].getUuid());
        c.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        c.setValue(_outgoingData[i]);

        if (!_bluetoothGatt.writeCharacteristic(c)) {
          onError(R.string.error_gatt_write_characteristic, null);
        } else {
          sent = true;
        }
      }
    } else {
      throw new IllegalStateException("sendNextCommandChunk called w/ nothing left to send");
    }
    return sent;
  }

  private boolean isCommandChunkAvailable() {
    return _nextCommandChunkToSend >= 0;
  }

  private int sendNextDescriptor(boolean start) {
    int result = -1;
    if (start || _nextDescriptorToSend >= 0) {

      // Start at the end of the list
      if (start) {
        // Descriptors are written from the last data-out characteristic down to index 0, one per
        // onDescriptorWrite callback.
        _nextDescriptorToSend = TDLSProfile.UUIDS_DATA_OUT.length - 1;
      }

      BluetoothGattCharacteristic c = _bluetoothGatt.getService(TDLSProfile.UUID_SERVICE.getUuid()).getCharacteristic(TDLSProfile.UUIDS_DATA_OUT[_nextDescriptorToSend].getUuid());

      if (!_bluetoothGatt.setCharacteristicNotification(c, true)) {
        onError(R.string.error_gatt_characteristic_registration, null);
      } else {
        BluetoothGattDescriptor d = c.getDescriptor(UUID.fromString(TDLSProfile.CLIENT_CHARACTERISTIC_CONFIG));
        if (d == null) {
          onError(R.string.error_gatt_missing_descriptor, null);
        } else {
          d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
          _bluetoothGatt.writeDescriptor(d);
          // Notifications are enabled locally and then on the watch through its client
          // configuration descriptor. The index moves on before the write completes, and the next
          // descriptor is sent from onDescriptorWrite.
          _nextDescriptorToSend--;
          result = 1;
        }
      }
    } else {
      result = 0;
    }
    return result;
  }


  /**
   * Start a sequencer delay timer.
   */
  @Override
  public void startDelay(long time) {
    Timber.i("startDelay, time=" + time);
    cancelPendingSequencerTimeOut();
    Message msg = _mainThreadHandler.obtainMessage(WHAT_SEQUENCER_DELAY);
    _mainThreadHandler.sendMessageDelayed(msg, time);
    switchEngineState(EngineState.DELAYING);
  }

  @Override
  public void finish(Sequencer processor, boolean forceConnectionClosed) {
    Timber.i("finish, forceClosed=" + forceConnectionClosed);
    cancelDelayTimer();

    switch (getEngineState()) {
      // Already shutting down, finished or between connect attempts: there is nothing to do.
      case DISCONNECTING:
      case DISCONNECTING_ON_ERROR:
      case COMPLETE:
      case ERROR:
      case RETRYING_CONNECT:
        break;

      case WRITING_COMMAND:
        // disconnect once the command write completes
        _disconnectPending = true;
        if (forceConnectionClosed) {
          _keepConnectionOpen = false;
        }
        break;

      default:
        doDisconnect(forceConnectionClosed);
    }
  }

  /**
   * Disconnect from the GATT and schedule a reconnect scan after the timeout.
   */
  @Override
  public void requestReconnect(long timeout, Object tag) {
    Timber.i("--- requestReconnect, to=" + timeout);
    _reconnectTimeout = timeout;
    _reConnectTag = tag;
    // If the reconnect timeout fires before the disconnect event arrives, onSequencerTimeout
    // requests the scan itself for the timeout plus 10 ms, so 5000 becomes 5010.
    _bluetoothGatt.disconnect(); // a request to disconnect, should get back an event disconnected or disconnecting;
    switchEngineState(EngineState.DELAYING_FOR_RECONNECT, timeout);
  }

  /**
   * Switch engine state.
   *
   * @param newState the new state
   */
  private void switchEngineState(EngineState newState) {
    switchEngineState(newState, getDefaultTimeout(newState));
  }

  /**
   * Switch engine state / set a timeout
   *
   * @param newState the new state
   * @param timeout behavior:
   *                a) if > 0 is the timeout
   *                b) if = 0 the state's default timeout is used (intermediate states)
   *                c) if < 0 no timeout is set
   */
  private void switchEngineState(EngineState newState, long timeout) {

    Timber.i("switchEngineState, newState=" + newState + "  to=" + timeout);

    // clear any pending timeouts
    cancelPendingSequencerTimeOut();

    // Only intermediate states get a timer; NOT_STARTED and the terminal states never time out.
    // The sequencer timeout is always cancelled first, but the delay and retry timers are left
    // running.
    if (newState.getType().equals(StateType.INTERMEDIATE)) {

      // Zero means "use the state's default". For DELAYING that default is itself 0, so no timer
      // starts and the sequencer paces that state.
      if (timeout == 0) {
        timeout = getDefaultTimeout(newState);
      }

      // A negative timeout signals "no matter how long it takes" semantics for those sequencers
      // that can enter waits that are unlimited unless explicitly cancelled.
      if (timeout > 0) {
        startSequencerTimeout(timeout);
      }
    }
    _engineState = newState;
  }

  /**
   * Map the state to a default timeout
   *
   * @param state
   * @return timeout - note that a 0 return is intentional - set _no_ timer on pending state, let the sequencer pace it
   */
  private long getDefaultTimeout(EngineState state) {
    long timeout;

    if (state == null) {
      timeout = getParameters().getTdlsDefaultStateTimeout();
    } else {
      switch (state) {
        case WRITING_COMMAND:
          timeout = getParameters().getCommandWriteTimeout();
          break;

        case DELAYING:    // Defaults to the caller to make something reasonable, using 0
          timeout = 0;
          break;

        case RETRYING_DESCRIPTORS:
          // A 200 ms retry delay gives 600 ms. This applies only when the state is entered without
          // an explicit timeout.
          timeout = getParameters().getDescriptorRetryDelay() * 3;
          break;

        default:
          timeout = getParameters().getTdlsDefaultStateTimeout();
          break;
      }
    }
    return timeout;
  }

  private void doDisconnect(boolean forceDisconnect) {

    // Holding: timers are cleared and the GATT stays open for the next start(). The sequencer is
    // told it is done and then dropped. The keep-open flag is cleared on both paths, so each
    // start() must ask for it again.
    if (_keepConnectionOpen && !forceDisconnect) {
      Timber.i("--- trying to hold connection open");
      switchEngineState(EngineState.HOLDING_CONNECTION);
      cancelAllPendingTimers();
      onProgress(100, _context.getString(R.string.ble_progress_switching_tasks));
      if (_sequencer != null) {
        _sequencer.doOnSequencerCallback();
      }
      _sequencer = null;
      _keepConnectionOpen = false;
    } else {
      _keepConnectionOpen = false;
      // DISCONNECTING waits for the disconnected event, which calls onCompleted.
      _bluetoothGatt.disconnect();
      onProgress(100, _context.getString(R.string.ble_progress_disconnecting));
      switchEngineState(EngineState.DISCONNECTING);
    }
  }

  /**
   * Clean up after a read.
   */
  protected void onCompleted() {
    switchEngineState(EngineState.COMPLETE);
    Timber.i("onCompleted, closing GATT");

    // Clears the device's cached services through the hidden refresh method before close; a
    // failure is only logged. The handler thread then sleeps 120 ms before the GATT is closed.
    refreshDeviceCache(_bluetoothGatt);

    // Pause briefly before closing the connection
    sleep(120);

    closeGatt();
    cancelAllPendingTimers();

    if (_sequencer != null) {
      _sequencer.doOnSequencerCallback();
    }
  }


  /**
   * Free any prior response data
   */
  private void clearResponseBuffers() {
    for (int i = 0; i < _incomingData.length; i++) {
      _incomingData[i] = null;
    }
  }

  /**
   * Handle receiving a response; returns true once the final fragment has been stored
   */
  private boolean storeResponse(BluetoothGattCharacteristic c) {
    boolean stored = false;

    for (int i = 0; i < TDLSProfile.UUIDS_DATA_OUT.length; i++) {
      if (c.getUuid().equals(TDLSProfile.UUIDS_DATA_OUT[i].getUuid())) {

        // Each fragment is kept by the index of the data-out characteristic it arrived on. A
        // second notification on the same characteristic overwrites the earlier fragment.
        _incomingData[i] = Arrays.copyOf(c.getValue(), c.getValue().length);
        // Only a fragment on index 0 completes a response, so the watch must send on that
        // characteristic last. Fragments on higher indexes are stored and false is returned.
        if (i == 0)
          stored = true;
        return stored;
      }
    }
    if (!stored) {
      Timber.e("Unrecognized read characteristic: " + c.toString());
    }

    return stored;
  }


  /**
   * Take each of the raw packets and assemble them in order, with proper length, etc. to be sent to the command parser.
   */
  private byte[] assembleResponse() {
    int len = 0;
    // compute the length the hard way....
    for (byte[] frag : _incomingData) {
      if (frag == null) {
        break;
      } else {
        len += frag.length;
      }
    }
    byte[] response = new byte[len];
    int ptr = 0;
    for (byte[] frag : _incomingData) {
      if (frag == null) {
        break;
      } else {
        System.arraycopy(frag, 0, response, ptr, frag.length);
        ptr += frag.length;
      }
    }

    Timber.i("Response: " + StringUtilities.asDebugHex(response));

    return response;
  }


  private void cancelAllPendingTimers() {
    // Passing null removes every message and runnable on this handler. That covers all three
    // timers and also any GATT callback the threading thunk has posted but not yet run.
    _mainThreadHandler.removeCallbacksAndMessages(null);
  }

  /**
   * Start the sequencer timeout; a timeout that is not positive starts nothing.
   *
   * @param timeout the timeout
   */
  private void startSequencerTimeout(long timeout) {
    if (timeout > 0) {
      // Only one sequencer timeout is pending at a time; a new one replaces the old.
      _mainThreadHandler.removeMessages(WHAT_SEQUENCER_TIMEOUT);
      _mainThreadHandler.sendMessageDelayed(_mainThreadHandler.obtainMessage(WHAT_SEQUENCER_TIMEOUT), timeout);
    }
  }

  /**
   * Cancel the current sequencer timeout
   */
  private void cancelPendingSequencerTimeOut() {
    _mainThreadHandler.removeMessages(WHAT_SEQUENCER_TIMEOUT);
  }

  /**
   * Cancel the delay timer if running
   */
  private void cancelDelayTimer() {
    _mainThreadHandler.removeMessages(WHAT_SEQUENCER_DELAY);
  }


  /**
   * Start a retry/recovery timer; a timeout that is not positive starts nothing.
   *
   * @param timeout the timeout
   */
  private void startRetryTimeout(long timeout) {
    if (timeout > 0) {
      // Only one retry timer is pending at a time; a new one replaces the old.
      _mainThreadHandler.removeMessages(WHAT_RETRY_TIMEOUT);
      _mainThreadHandler.sendMessageDelayed(_mainThreadHandler.obtainMessage(WHAT_RETRY_TIMEOUT), timeout);
    }
  }

  /**
   * Cancel the current retry timeout.
   */
  private void cancelRetryTimeout() {
    _mainThreadHandler.removeMessages(WHAT_RETRY_TIMEOUT);
  }


  /**
   * Handle a sequencer timeout.
   */
  private synchronized void onSequencerTimeout() {
    switch (getEngineState()) {
      case DISCONNECTING_ON_ERROR:
        closeGatt();
        switchEngineState(EngineState.ERROR);
        if (_sequencer != null) {
          _sequencer.getSequencerCallback().onError(_errorCode, _errorArg);
        }
        break;

      case DELAYING_FOR_RECONNECT:
        Timber.i("restarting scan for reconnect");

        // Add 10ms to the timeout to allow devices the scheduled time to come back around
        _completionCallback.onRequestScan(_reconnectTimeout + 10, _reConnectTag);
        switchEngineState(EngineState.RECONNECTING);
        break;

      case COMPLETE:
      case ERROR:
        closeGatt();
        break;

      case RETRYING_DESCRIPTORS:
        // A descriptor retry restarts the whole set from the last descriptor, not from the one
        // that failed.
        if (sendNextDescriptor(true) >= 0) {
          switchEngineState(EngineState.WRITING_DESCRIPTORS);
        } else {
          if (getSequencer() != null) {
            getSequencer().doOnTimeout(R.string.ble_error_descriptor_read_timeout);
          }
        }
        break;

      case CONNECTION_DELAY:
        // This timer is what starts service discovery after a connect.
        _bluetoothGatt.discoverServices();
        switchEngineState(EngineState.DISCOVERING_SERVICES);
        break;

      default:
        Timber.i("sequencer timeout, engine state=" + getEngineState());
        if (getSequencer() != null) {
          getSequencer().doOnTimeout(getEngineState().equals(EngineState.CONNECTING) ? R.string.ble_error_connect_timeout : R.string.ble_error_timeout);
        }
        break;
    }
  }

  private void closeGatt() {
    closeGattSafely();
    // Unlike closeGattSafely, this also reports the connection as closed to the connection
    // callback.
    reportConnectionStateChange(false);
  }

  private void closeGattSafely() {
    try {
      Timber.i("safely close GATT");

      if (_bluetoothGatt != null) {
        Timber.i("calling close on gatt %s", _bluetoothGatt);
        _bluetoothGatt.close();
      }

      _bluetoothGatt = null;
    } catch (Exception e) {
      Timber.e("error when closing GATT: %s", e.getMessage());
    }
  }

  private synchronized void onDelayTimer() {
    switch (getEngineState()) {
      case DELAYING:
      if (getSequencer() != null) {
        getSequencer().doOnDelayComplete();
      }
      break;

      default:
      break;
    }
  }

  /**
   * Hook for retries: connection retries, missing responses and command write retries.
   */
  private synchronized void onRetryTimeout() {
    switch (getEngineState()) {
      case RETRYING_CONNECT:
        Timber.w("Attempting GATT_ERROR retry");
        // After a failed connect the GATT may already be closed and null, so a new one is created;
        // otherwise the same object reconnects.
        if (_bluetoothGatt == null) {
          // no GATT object yet, create one
          _bluetoothGatt = connectGatt(GATT_AUTO_CONNECT_RETRY, _threadingThunk);
        } else {
          // reuse the existing GATT object
          _bluetoothGatt.connect();
        }
        switchEngineState(EngineState.CONNECTING);
        break;

      case READING_RESPONSE:
        // Pre-decrement: with a budget of 2 the command is resent twice, and the third timeout
        // goes to the sequencer. Each resend writes every chunk again from the highest slot, and
        // fragments already stored are not cleared.
        if (--_missingResponseRetryCount >= 0) {
          Timber.i("-- retrying send command, remaining retry count=" + _missingResponseRetryCount);
          _nextCommandChunkToSend = findFirstCommandChunk();
          if (sendNextCommandChunk()) {
            switchEngineState(EngineState.WRITING_COMMAND);
          }
        } else {
          if (getSequencer() != null) {
            getSequencer().doOnTimeout(R.string.ble_error_command_response_retry_timeout);
          }
        }
        break;

      case RETRYING_WRITE_COMMAND:
        if (resendNextCommandChunk()) {
          switchEngineState(EngineState.WRITING_COMMAND);
        }
        break;

      default:
        break;
    }
  }


  /**
   * Handler for timer messages.
   *
   * @param msg the msg
   * @return true, if successful
   */
  private boolean handlerTimerMessage(Message msg) {
    boolean handled = true;

    // Unknown message kinds return false so the Handler can handle them itself.
    switch (msg.what) {
      case WHAT_SEQUENCER_TIMEOUT:
        onSequencerTimeout();
        break;

      case WHAT_SEQUENCER_DELAY:
        onDelayTimer();
        break;

      case WHAT_RETRY_TIMEOUT:
        onRetryTimeout();
        break;

      default:
        handled = false;
    }

    return handled;
  }

  // Invokes the hidden BluetoothGatt.refresh() through reflection to clear the device's service cache
  private boolean refreshDeviceCache(BluetoothGatt gatt) {
    try {
      Method refreshMethod = gatt.getClass().getMethod("refresh");
      if (refreshMethod != null) {
        Timber.e("refreshing gatt cache");
        return ((Boolean) refreshMethod.invoke(gatt)).booleanValue();
      }
    } catch (Exception e) {
      Timber.e("An exception occurred while refreshing device");
    }
    return false;
  }

  private void sleep(long time) {
    try {
      Thread.sleep(time);
    } catch (InterruptedException e) {
      Timber.i("interrupted");
    }
  }

  private void ensureGattClosed() {
      if (_bluetoothGatt != null) {
        _bluetoothGatt.disconnect();
        closeGattSafely();
      }
  }

  private void reportConnectionStateChange(boolean newState) {
    // The reported state starts false, so a disconnect before any connect is not forwarded.
    if (_reportedConnectionState != newState) {
      _reportedConnectionState = newState;
      if (_connectionCallback != null) {
        _connectionCallback.onConnectionStateChange(newState);
      }
    }
  }

  private void logConnectSuccess() {
    long connectionTime = _connectionSuccessTime - _connectAttemptStartTime;

    String name = getDeviceName();
    _commLog.log(new ConnectionSuccessLogItem(connectionTime, _connectRetries, name, _scanRssi, _rssiDistribution.getMean()));
    Timber.i("Connected: time=%d, retries=%d, scanRssi=%d, rssiDistribution=%s", connectionTime,_connectRetries, _scanRssi, _rssiDistribution);

  }

  private void logConnectionError(int status) {
    _commLog.log(new ConnectionErrorLogItem(status, EnumUtilities.toName(getEngineState()), getDeviceName()));
  }

  private void logProtocolError(@StringRes int errorSid, String errorArg) {
    String errorMessage = getErrorString(errorSid, errorArg);
    String sequencerState = (_sequencer != null && _sequencer.getState() != null) ? _sequencer.getState().name() : "null";
    Sequencer currentSequencer = (_sequencer != null) ? _sequencer.getCurrentSequencer() : null;
    String currentSequencerName = (currentSequencer != null) ? currentSequencer.getClass().getName() : "null";

    ProtocolErrorLogItem logItem = new ProtocolErrorLogItem(errorMessage, sequencerState,EnumUtilities.toName(getEngineState()),currentSequencerName, getDeviceName());

    _commLog.log(logItem);
    Timber.e("sequencer error "+logItem);
  }

  @Nullable
  private String getDeviceName() {
    // The name is read from the current GATT, so it is null once the GATT is closed.
    return (_bluetoothGatt != null && _bluetoothGatt.getDevice() != null) ? _bluetoothGatt.getDevice().getName() : null;
  }

  @Override
  public ConnectionMetadata getCurrentMetadata() {
    ConnectionState connectionState = null;
    long establishingTime = 0;
    long connectedTime = 0;
    switch (getEngineState()) {
      case CONNECTING:
      case DELAYING_FOR_RECONNECT:
      case RETRYING_CONNECT:
      case DISCOVERING_SERVICES:
      case RETRYING_DESCRIPTORS:
      case CONNECTION_DELAY:
      case RECONNECTING:
      case WRITING_DESCRIPTORS:
        connectionState = ConnectionState.ESTABLISHING;
        establishingTime = System.currentTimeMillis() - _connectAttemptStartTime;
        break;

      case DISCONNECTING:
      case COMPLETE:
      case HOLDING_CONNECTION:
        connectionState = ConnectionState.COMPLETED;
        establishingTime = _connectionSuccessTime - _connectAttemptStartTime;
        // _connectionCloseTime is set on a disconnect event; until then, connected time runs to
        // the current time.
        if (_connectionCloseTime != 0) {
          connectedTime = _connectionCloseTime - _connectionSuccessTime;
        } else {
          connectedTime = System.currentTimeMillis() - _connectionSuccessTime;
        }
        break;

      case DISCONNECTING_ON_ERROR:
      case ERROR:
        connectionState = ConnectionState.ERROR;
        establishingTime = _connectionSuccessTime - _connectAttemptStartTime;
        if (_connectionCloseTime != 0) {
          connectedTime = _connectionCloseTime - _connectionSuccessTime;
        } else {
          connectedTime = System.currentTimeMillis() - _connectionSuccessTime;
        }
        break;

      case WRITING_COMMAND:
      case READING_RESPONSE:
      case DELAYING:
      case RETRYING_WRITE_COMMAND:
        connectionState = ConnectionState.CONNECTED;
        establishingTime = _connectionSuccessTime - _connectAttemptStartTime;
        connectedTime = System.currentTimeMillis() - _connectionSuccessTime;
        break;

      case NOT_STARTED:
        connectionState = ConnectionState.NOT_INITIATED;
        break;
    }

    ConnectionMetadata cm;
    // Metadata built in a completed state is cached and returned unchanged on later calls. Any
    // other state builds fresh metadata and drops the cache.
    if (ConnectionState.COMPLETED.equals(connectionState) && _completionMetadata != null) {
      cm = _completionMetadata;
    } else {
      cm = new ConnectionMetadata.Builder()
      .setCurrentState(connectionState)
      .setInitiationTime(CanonicalTime.createInstance(_connectAttemptStartTime, TimeZone.getDefault()))
      .setEstablishingElapsedTime(establishingTime)
      .setConnectedElapsedTime(connectedTime)
      .setConnectionRetires(_connectRetries)
      .setMacAddress(_macAddress)
      .setSequencerName(_sequencer != null ? _sequencer.getName() : null)
      .setScanRssi(_scanRssi)
      .setRssiDistribution(_rssiDistribution)
      .setError(getErrorString(_errorCode, _errorArg))
      .build();
      _completionMetadata = ConnectionState.COMPLETED.equals(connectionState) ? cm : null;
    }

    return cm;
  }

  private void disconnectGatt() {
    switchEngineState(EngineState.DISCONNECTING);
    try {
      _bluetoothGatt.disconnect();
    } catch (Exception e) {
      Timber.e("Gatt disconnect NullPointerException");
    }
  }


  private String getErrorString(int code, String arg) {
    String message = null;
    // Code 0 means no error and gives null; a formatting failure also gives null.
    if (code != 0) {
      try {
        message = _context.getString(code, arg);
      } catch (Exception ignored) {}
    }
    return message;
  }

  public interface ProtocolState {
    String name();
  }

  public interface ConnectionCallback {
    void onConnectionStateChange(boolean connected);
    void onReadRssi(int rssi);
  }

}
