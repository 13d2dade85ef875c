/*
 * Base for watch settings files that fixes the file category to SETTINGS and declares goal,
 * profile, time and unit accessors for subclasses. addObjectToCache writes objects of this type as
 * raw watch-file bytes.
 */
package com.belretec.activity.comm;

import java.util.Locale;
import java.util.TimeZone;

/**
 * The self type T lets each setter return the concrete subclass, so calls such as
 * setAge(30).setHeight(1.8) chain without casts.
 */
public abstract class WatchSettingsFile<T extends WatchSettingsFile> extends BaseWatchSynchronizationFile {

	@SuppressWarnings("unused")
	private static final String LOG_TAG = WatchSettingsFile.class.getSimpleName();

	// constructor
	protected WatchSettingsFile(FieldContainer.FieldCompilation fieldCompilation){
		super(fieldCompilation, PCCFileCategory.SETTINGS);
	}

	public abstract double getDistanceGoal();
	public abstract T setDistanceGoal(double value);
	public abstract double getCaloriesGoal();
	public abstract T setCaloriesGoal(double value);
	public abstract double getStepsGoal();
	public abstract T setStepsGoal(double value);
	public abstract int getGender();
	public abstract T setGender(int value);
	public abstract int getAge();
	public abstract T setAge(int value);
	/**
	 * Both time accessors take the time zone and locale to use, leaving the conversion to the
	 * subclass.
	 */
	public abstract long getWatchTime(TimeZone timeZone, Locale locale);
	public abstract T setWatchTime(long epochTime, TimeZone timeZone, Locale locale);
	public abstract double getHeight();
	public abstract T setHeight(double value);
	public abstract double getWeight();
	public abstract T setWeight(double value);
	public abstract int getUnits();
	public abstract T setUnits(int value);
}
