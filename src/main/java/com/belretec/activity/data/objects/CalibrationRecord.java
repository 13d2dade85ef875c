/*
 * Holds one smartwatch calibration: when it happened, the device id and serial number, and
 * per-hand counters for steps moved, times moved and net steps moved, plus a count of calibrations
 * since the last reset. Builder fills zeroed per-hand arrays indexed by WatchHand ordinal. build
 * passes them to the private constructor, which copies them and uses the calibration time's
 * absolute time string as the global id. The device id is also exposed through DeviceIdKey.
 */
package com.belretec.activity.data.objects;

import com.belretec.activity.control.WatchHand;
import com.belretec.activity.data.filters.DeviceIdKey;
import com.belretec.activity.time.CanonicalTime;

import java.util.Arrays;

/**
 * A data object for recording information on calibrations done by the smartwatch
 */
public class CalibrationRecord extends ActivityDataObject implements DeviceIdKey
  {
    @SuppressWarnings("unused")
    private final static String LOG_TAG = CalibrationRecord.class.getSimpleName();

    final private CanonicalTime _calibrationTime;
    final private String _deviceID;
    final private String _serialNumber;
    /**
     * Each per-hand array has one slot per WatchHand, indexed by ordinal.
     */
    final private int[] _stepsMoved;
    final private int[] _totalTimesMoved;
    final private int[] _netStepsMoved;
    final private int _calibrationsSinceLastReset;

    public CanonicalTime getCalibrationTime()
      {
        return _calibrationTime;
      }

    @Override
    public String getDeviceId()
      {
        return _deviceID;
      }

    public String getSerialNumber()
      {
        return _serialNumber;
      }

    public int[] getStepsMoved()
      {
        // Returns the record's own array, not a copy.
        return _stepsMoved;
      }

    public int getStepsMoved(WatchHand hand)
      {
        // A null hand yields 0 instead of an index lookup.
        return hand == null ? 0 : _stepsMoved[hand.ordinal()];
      }

    public int[] getTotalTimesMoved()
      {
        return _totalTimesMoved;
      }

    public int getTotalTimesMoved(WatchHand hand)
      {
        // hand must not be null; unlike getStepsMoved(WatchHand), a null hand throws
        // NullPointerException.
        return _totalTimesMoved[hand.ordinal()];
      }

    public int[] getNetStepsMoved()
      {
        return _netStepsMoved;
      }

    public int getNetStepsMoved(WatchHand hand)
      {
        return _netStepsMoved[hand.ordinal()];
      }

    public int getCalibrationsSinceLastReset()
      {
        return _calibrationsSinceLastReset;
      }

    private CalibrationRecord(Builder builder)
      {
        // The calibration time must be set before build, since a null time throws
        // NullPointerException here.
        super(builder._calibrationTime.getAbsoluteTimeString());
        _calibrationTime = builder._calibrationTime;
        _deviceID = builder._deviceID;
        _serialNumber = builder._serialNumber;
        // Each array is copied at exactly WatchHand-count length, so the record shares no array
        // with the builder and later builder changes leave it unchanged.
        _stepsMoved = Arrays.copyOf(builder._stepsMoved, WatchHand.values().length);
        _totalTimesMoved = Arrays.copyOf(builder._totalTimesMoved, WatchHand.values().length);
        _netStepsMoved = Arrays.copyOf(builder._netStepsMoved, WatchHand.values().length);
        _calibrationsSinceLastReset = builder._calibrationsSinceLastReset;
      }

    @Override
    public String toString()
      {
        StringBuilder sb = new StringBuilder();
        sb.append("CalibrationRecord{");
        sb.append("_calibrationTime=").append(_calibrationTime);
        sb.append(", _deviceID='").append(_deviceID).append('\'');
        sb.append(", _serialNumber='").append(_serialNumber).append('\'');
        sb.append(", _stepsMoved=").append(Arrays.toString(_stepsMoved));
        sb.append(", _totalTimesMoved=").append(Arrays.toString(_totalTimesMoved));
        sb.append(", _netStepsMoved=").append(Arrays.toString(_netStepsMoved));
        sb.append(", _calibrationsSinceLastReset=").append(_calibrationsSinceLastReset);
        sb.append('}');
        return sb.toString();
      }

    /**
     * Class for builder pattern to construct calibration record objects
     */
    public static class Builder
      {
        private CanonicalTime _calibrationTime;
        private String _deviceID;
        private String _serialNumber;
        /**
         * Every per-hand counter starts at zero.
         */
        private final int[] _stepsMoved = new int[WatchHand.values().length];
        private final int[] _totalTimesMoved = new int[WatchHand.values().length];
        private final int[] _netStepsMoved = new int[WatchHand.values().length];
        private int _calibrationsSinceLastReset;


        public Builder()
          {
          }

        public Builder setCalibrationTime(CanonicalTime calibTime)
          {
            _calibrationTime = calibTime;
            return this;
          }

        public CanonicalTime getCalibrationTime()
          {
            return _calibrationTime;
          }

        public Builder setDeviceID(String deviceID)
          {
            _deviceID = deviceID;
            return this;
          }

        public String getDeviceId()
          {
            return _deviceID;
          }

        public Builder setSerialNumber(String serial)
          {
            _serialNumber = serial;
            return this;
          }

        public Builder setStepsMoved(WatchHand hand, int steps)
          {
            // A null hand is ignored and leaves every slot unchanged.
            if (hand != null)
              _stepsMoved[hand.ordinal()] = steps;
            return this;
          }

        public Builder setStepsMoved(int steps[])
          {
            // Copies exactly one value per hand from the start of steps. A shorter array throws
            // ArrayIndexOutOfBoundsException, extra entries are ignored, and null throws
            // NullPointerException.
            System.arraycopy(steps, 0, _stepsMoved, 0, _stepsMoved.length);
            return this;
          }

        public int getStepsMoved(WatchHand hand)
          {
            return hand == null ? 0 : _stepsMoved[hand.ordinal()];
          }


        public Builder setTotalTimesMoved(WatchHand hand, int totalTimesMoved)
          {
            if (hand != null)
              _totalTimesMoved[hand.ordinal()] = totalTimesMoved;
            return this;
          }

        public Builder setTotalTimesMoved(int totalTimesMoved[])
          {
            // Same copy rule as setStepsMoved(int[]): the input needs at least one entry per hand.
            System.arraycopy(totalTimesMoved, 0, _totalTimesMoved, 0, _totalTimesMoved.length);
            return this;
          }

        public Builder setNetStepsMoved(WatchHand hand, int netSteps)
          {
            if (hand != null)
              _netStepsMoved[hand.ordinal()] = netSteps;
            return this;
          }

        public Builder setNetStepsMoved(int[] netStepsMoved)
          {
            // Same copy rule as setStepsMoved(int[]): the input needs at least one entry per hand.
            System.arraycopy(netStepsMoved, 0, _netStepsMoved, 0, _netStepsMoved.length);
            return this;
          }


        public Builder setCalibrationsSinceLastReset(int calibrationsSinceLastReset)
          {
            _calibrationsSinceLastReset = calibrationsSinceLastReset;
            return this;
          }


        /**
         * Performs no checks itself. The constructor needs a non-null calibration time.
         */
        public CalibrationRecord build()
          {
            return new CalibrationRecord(this);
          }
      }
  }
