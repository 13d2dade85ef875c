/*
 * Holds a user's body and schedule profile as an immutable object: weight in kilograms, height in
 * meters, birthday, gender, units system, nominal wake and bed times, user name and time of last
 * update. It is built through the nested Builder. The base-class identity is the encoded calendar
 * date of the last update, so timeLastUpdated must be set before build. Age is recomputed from
 * today's date on every call, and the sleep interval falls back to the default bed and wake
 * constants when either nominal time is missing.
 */
package com.belretec.activity.data.objects;

import com.belretec.activity.data.UnitsSystem;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.activity.time.WatchTime;
import com.belretec.activity.time.WatchTimeInterval;

	/**
	 * Instances come only from the Builder, since the constructor is protected.
	 */
	public class UserActivityProfile extends ActivityDataObject {
	
		public static final WatchTime DEFAULT_WAKE_TIME = WatchTime.createInstance(7,  0, 0);
		public static final WatchTime DEFAULT_BED_TIME = WatchTime.createInstance(23, 0, 0);
		
		public enum Gender { MALE, FEMALE }
	
		private final double _weight;			//In kilograms
		private final double _height;			//In meters
		private final CanonicalDate _birthday;
		private final Gender _gender;
		private final CanonicalTime _timeLastUpdated;
		private final String _userName;
		private final UnitsSystem _unitsSystem;
		private final WatchTime _nominalWakeupTime;
		private final WatchTime _nominalBedTime;
		
	    protected UserActivityProfile(Builder builder)
	    {
	    	// Uses only the date part of the update time, so two profiles updated on the same day
	    	// get the same identity. A null _timeLastUpdated makes construction fail with a
	    	// NullPointerException here.
	    	super(builder._timeLastUpdated.getDate().toEncodedString());
	        _weight = builder._weight;
	        _height = builder._height;
	        _birthday = builder._birthday;
	        _gender = builder._gender;
	        _timeLastUpdated = builder._timeLastUpdated;
	        _userName = builder._userName;
	        _unitsSystem = builder._unitsSystem;
	        _nominalWakeupTime = builder._nominalWakeupTime;
	        _nominalBedTime = builder._nominalBedTime;
	    }
	    
	    public double getWeight(){ return _weight; }
	    public double getHeight(){ return _height; }
	    public CanonicalDate getBirthday(){ return _birthday; }
	    public Gender getGender(){ return _gender; }
	    public UnitsSystem getUnitsSystem(){ return _unitsSystem; }
	    public WatchTime getNominalWakeupTime(){ return _nominalWakeupTime; }
	    public WatchTime getNominalBedTime(){ return _nominalBedTime; }
	    
	    /**
	     * Falls back to both defaults together rather than mixing values. For example, a bed time
	     * set but a null wakeup time returns the default bed-to-wake interval, not the set bed
	     * time with the default wake time. The interval starts at bed time and ends at wake time.
	     */
	    public WatchTimeInterval getNominalSleepInterval(){ 
	    	if(_nominalBedTime != null && _nominalWakeupTime != null){
	    		return new WatchTimeInterval(_nominalBedTime, _nominalWakeupTime);
	    	} else {
	    		return new WatchTimeInterval(DEFAULT_BED_TIME, DEFAULT_WAKE_TIME);
	    	}
	    }
	    
	    public CanonicalTime getTimeLastUpdated(){ return _timeLastUpdated; }
	    
	    //ADMIN: This calculation is repeated for each use.  At some point we may want to cache this as a field.
	    public double getPreciseAge(){
	    	// Uses the current date on each call, so the result grows as days pass. The fraction
	    	// of a year comes from CanonicalDate.getYearsFrom.
	    	CanonicalDate today = CanonicalDate.fromToday();
	    	return today.getYearsFrom(_birthday);
	    }
	    
	    /**
	     * Rounds down, so a precise age of 29.97 reports 29.
	     */
	    public int getAge(){ return (int) Math.floor(getPreciseAge());	}
	    
	    public String getUserName(){ return _userName; }
	    
	    @Override
	    public String toString() {
	        return "UserActivityProfile{" +
	          "_userName=" + _userName +
	            " _weight=" + _weight +
	            ", _height=" + _height +
	            ", _birthday=" + _birthday +
	            ", _gender=" + _gender +
	            ", _unitsSystem=" + _unitsSystem +
	            ", _nominalWakeupTime=" + _nominalWakeupTime +
	            ", _nominalBedTime=" + _nominalBedTime +
	            ", _timeLastUpdated=" + _timeLastUpdated +
	            '}';
	    }

	    /**
	     * Weight and height are compared with Double.compare rather than ==, which treats NaN as
	     * equal to NaN and 0.0 as different from -0.0. This matches the bit-based hashing used in
	     * hashCode.
	     */
	    @Override
	    public boolean equals(Object o) {
	        if (this == o) return true;
	        if (o == null || getClass() != o.getClass()) return false;

	        UserActivityProfile that = (UserActivityProfile) o;

	        if (Double.compare(that._weight, _weight) != 0) return false;
	        if (Double.compare(that._height, _height) != 0) return false;
	        if (!_birthday.equals(that._birthday)) return false;
	        if (_gender != that._gender) return false;
	        if (_unitsSystem != that._unitsSystem) return false;
	        if (_nominalWakeupTime != null ? !_nominalWakeupTime.equals(that._nominalWakeupTime) : that._nominalWakeupTime != null)
	            return false;
	        if (_nominalBedTime != null ? !_nominalBedTime.equals(that._nominalBedTime) : that._nominalBedTime != null)
	            return false;
	        return _timeLastUpdated != null ? _timeLastUpdated.equals(that._timeLastUpdated) : that._timeLastUpdated == null;

	    }

	    @Override
	    public int hashCode() {
	        // Each double is hashed through its raw bits, folding the high and low 32 bits
	        // together. The fields mixed in are all compared in equals, so equal profiles always
	        // hash alike.
	        int result;
	        long temp;
	        temp = Double.doubleToLongBits(_weight);
	        result = (int) (temp ^ (temp >>> 32));
	        temp = Double.doubleToLongBits(_height);
	        result = 31 * result + (int) (temp ^ (temp >>> 32));
	        result = 31 * result + _birthday.hashCode();
	        result = 31 * result + _gender.hashCode();
	        result = 31 * result + (_timeLastUpdated != null ? _timeLastUpdated.hashCode() : 0);
	        return result;
	    }
	    
	    //TODO: How should we specify and detect the need for the date defaults?? Do we ever actually use this?
	    public static UserActivityProfile createDefaultInstance(){
	    	// The birthday is the same month and day 30 years before today. Both nominal times are
	    	// set to the defaults, so getNominalSleepInterval returns them through its first
	    	// branch. The update time is now, which gives the identity today's date.
	    	CanonicalDate today = CanonicalDate.fromToday();
	        return (new Builder())
        	.setUserName(null)	//No username by default
	        .setBirthday(CanonicalDate.fromYearMonthDay(today.getYear() - 30, today.getMonth(), today.getDayOfMonth()))
	        .setGender(Gender.MALE)
	        .setWeight(74.82993)					//In kilograms = 165 pounds
	        .setHeight(1.651)						//In meters = 65 inches
	        .setTimeLastUpdated(CanonicalTime.createFromNow())
	        .setUnitsSystem(UnitsSystem.IMPERIAL)
	        .setNominalBedTime(DEFAULT_BED_TIME)
	        .setNominalWakeupTime(DEFAULT_WAKE_TIME)
	        .build();
	    }
	    
	    /**
	     * Chainable and unvalidated. Weight and height default to 0.0 and reference fields default
	     * to null when not set.
	     */
	    public static class Builder {
	    	
	    	private double _weight;
	    	private double _height;
	    	private CanonicalDate _birthday;
	    	private Gender _gender;
	    	private String _userName;
	    	private UnitsSystem _unitsSystem;
	    	private WatchTime _nominalWakeupTime;
	    	private WatchTime _nominalBedTime;
	    	private CanonicalTime _timeLastUpdated;
	
	    	public Builder(){ /* Nothing to do */ }
	    	
	    	/**
	    	 * Copies all nine fields by reference. The identity is recomputed from
	    	 * _timeLastUpdated at build, so an unchanged update time keeps the same identity.
	    	 */
	    	public Builder(UserActivityProfile toCopy){
	    		_weight = toCopy._weight;
	    		_height = toCopy._height;
	    		_birthday = toCopy._birthday;
	    		_gender = toCopy._gender;
	    		_userName = toCopy._userName;
	    		_unitsSystem = toCopy._unitsSystem;
	    		_nominalBedTime = toCopy._nominalBedTime;
	    		_nominalWakeupTime = toCopy._nominalWakeupTime;
	    		_timeLastUpdated = toCopy._timeLastUpdated;
	    	}
	    	
	        public Builder setWeight(double weight){
	        	_weight = weight;
	        	return this;
	        }
	        
	        public Builder setHeight(double height){
	        	_height = height;
	        	return this;
	        }
	        
	        public Builder setBirthday(CanonicalDate birthday){
	        	_birthday = birthday;
	        	return this;
	        }
	        
	        public Builder setGender(Gender gender){
	        	_gender = gender;
	        	return this;
	        }
	        
	        public Builder setUserName(String userName){
	        	_userName = userName;
	        	return this;
	        }
	        
	        public Builder setUnitsSystem(UnitsSystem unitsSystem){
	        	_unitsSystem = unitsSystem;
	        	return this;
	        }
	        
	        public Builder setNominalWakeupTime(WatchTime nominalWakeupTime){
	        	_nominalWakeupTime = nominalWakeupTime;
	        	return this;
	        }
	        
	        public Builder setNominalBedTime(WatchTime nominalBedTime){
	        	_nominalBedTime = nominalBedTime;
	        	return this;
	        }
	        
	        public Builder setTimeLastUpdated(CanonicalTime timeLastUpdated){
	        	_timeLastUpdated = timeLastUpdated;
	        	return this;
	        }
	        
	        public UserActivityProfile build() {
	            return new UserActivityProfile(this);
	        }
	
	    }
	
	}
