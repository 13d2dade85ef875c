/*
 * Holds one calendar event: its calendar and event ids, UID_2445 value, title, description, event
 * time, color, alarm offset, scheduled watch time and flags for all-day, excluded and persisted.
 * Builder collects the fields, either from scratch or from an existing Appointment to make an
 * edited copy, and build passes them to the protected constructor. The global id is derived from
 * the event time and event id.
 */
package com.belretec.activity.data.objects;

import android.support.annotation.NonNull;

import com.belretec.activity.time.CanonicalTime;
import com.belretec.activity.time.WatchDateTime;

/**
 * An object for holding an appointment
 */
public class Appointment extends ActivityDataObject
  {
    private final static String LOG_TAG = Appointment.class.getSimpleName();
    private final Long _calenderID;
    private final Long _eventID;
    private final String _UID_2445;
    private final String _title;
    private final String _description;
    private final CanonicalTime _eventTime;
    private final Integer _eventColor;
    /**
     * Alarm offset in minutes. hasAlarm treats any negative value as no alarm. A new Builder
     * leaves it at 0, which counts as having an alarm.
     */
    private final int _alarmMinutes;
    private final WatchDateTime _scheduledTime;
    private final boolean _allDay;
    private final boolean _excluded;
    private final boolean _persisted;

    // getters

    public Long getCalenderID()
      {
        return _calenderID;
      }

    public Long getEventID()
      {
        return _eventID;
      }

    public String getUID_2445()
      {
        return _UID_2445;
      }

    public String getTitle()
      {
        return _title;
      }

    public String getDescription()
      {
        return _description;
      }

    public CanonicalTime getEventTime()
      {
        return _eventTime;
      }

    public Integer getEventColor()
      {
        return _eventColor;
      }

    public int getAlarmMinutes()
      {
        return _alarmMinutes;
      }

    public WatchDateTime getScheduledTime()
      {
        return _scheduledTime;
      }

    public boolean isAllDay()
      {
        return _allDay;
      }

    public boolean isExcluded()
      {
        return _excluded;
      }

    public boolean isPersisted()
      {
        return _persisted;
      }

    /**
     * @return true if this appointment is not excluded, has a non-negative alarm offset
     * and has an event time
     */
    public boolean hasAlarm()
      {
        return !isExcluded() && getAlarmMinutes() >= 0 && getEventTime() != null;
      }

    // constructor

    protected Appointment(Builder builder)
      {
        // The global id is null unless both the event time and the event id were set on the
        // builder.
        super(builder.getGlobalId());
        _calenderID = builder._calenderID;
        _eventID = builder._eventID;
        _UID_2445 = builder._UID_2445;
        _title = builder._title;
        _description = builder._description;
        _eventTime = builder._eventTime;
        _eventColor = builder._eventColor;
        _alarmMinutes = builder._alarmMinutes;
        _scheduledTime = builder._scheduledTime;
        _allDay = builder._allDay;
        _excluded = builder._excluded;
        _persisted = builder._persisted;
      }

    public static String getGlobalId(@NonNull CanonicalTime eventTime, long eventID)
      {
        // Joins the absolute time string and the event id with '#'. Event id 42 gives the time
        // string followed by "#42". eventTime must not be null.
        return eventTime.getAbsoluteTimeString() + "#" + Long.toString(eventID);
      }

    @Override
    public String toString()
      {
        // Includes every field, including title and description, plus the global id.
        return "Appointment{" +
                "globalID=" + getGlobalId() +
                " _calenderID=" + _calenderID +
                ", _eventID=" + _eventID +
                ", _UID_2445='" + _UID_2445 + '\'' +
                ", _title='" + _title + '\'' +
                ", _description='" + _description + '\'' +
                ", _eventTime=" + _eventTime +
                ", _eventColor=" + _eventColor +
                ", _alarmMinutes=" + _alarmMinutes +
                ", _scheduledTime=" + _scheduledTime +
                ", _allDay=" + _allDay +
                ", _excluded=" + _excluded +
                ", _persisted=" + _persisted +
                '}';
      }

    /**
     * Class for builder pattern to construct appointment objects
     */
    public static class Builder
      {
        /**
         * Fields mirror Appointment's. Objects default to null, and numbers and flags default to 0
         * and false.
         */
        private Long _calenderID;
        private Long _eventID;
        private String _UID_2445;
        private String _title;
        private String _description;
        private CanonicalTime _eventTime;
        private Integer _eventColor;
        private int _alarmMinutes;
        private WatchDateTime _scheduledTime;
        private boolean _allDay;
        private boolean _excluded;
        private boolean _persisted;

        public Builder()
          {
          }

        /**
         * Copies every field except persisted, which starts false. A copy built from here reports
         * not persisted until setPersisted(true) is called.
         */
        public Builder(Appointment source)
          {
            _calenderID = source._calenderID;
            _eventID = source._eventID;
            _UID_2445 = source._UID_2445;
            _title = source._title;
            _description = source._description;
            _eventTime = source._eventTime;
            _eventColor = source._eventColor;
            _alarmMinutes = source._alarmMinutes;
            _scheduledTime = source._scheduledTime;
            _allDay = source._allDay;
            _excluded = source._excluded;
            _persisted = false;
          }

        public Builder setCalenderID(Long id)
          {
            _calenderID = id;
            return this;
          }

        public Builder setEventID(Long id)
          {
            _eventID = id;
            return this;
          }

        public Builder setUID_2445(String UID)
          {
            _UID_2445 = UID;
            return this;
          }

        public Builder setTitle(String title)
          {
            _title = title;
            return this;
          }

        public Builder setDescription(String description)
          {
            _description = description;
            return this;
          }

        public Builder setEventTime(CanonicalTime time)
          {
            _eventTime = time;
            return this;
          }

        public Builder setEventColor(Integer color)
          {
            _eventColor = color;
            return this;
          }

        public Builder setAlarmMinutes(int alarmMinutes)
          {
            _alarmMinutes = alarmMinutes;
            return this;
          }

        public Builder setScheduledTime(WatchDateTime time)
          {
            _scheduledTime = time;
            return this;
          }

        public Builder setAllDay(boolean allDay)
          {
            _allDay = allDay;
            return this;
          }

        public Builder setExcluded(boolean excluded)
          {
            _excluded = excluded;
            return this;
          }

        public Builder setPersisted(boolean persisted)
          {
            _persisted = persisted;
            return this;
          }

        protected String getGlobalId()
          {
            // Returns null unless both the event time and the event id are set, which avoids a
            // null argument to the static getGlobalId.
            return _eventTime != null && _eventID != null ?
              Appointment.getGlobalId(_eventTime, _eventID) : null;
          }

        public Appointment build()
          {
            // No field is required. An appointment built without an event time or event id gets a
            // null global id.
            return new Appointment(this);
          }
      }
  }
