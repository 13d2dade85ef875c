/*
 * Reads a watch user's body metrics, activity goals, units and nickname from a private
 * SharedPreferences file once, when the object is built, and exposes them through getters with no
 * setters. Weight, height and the distance and calorie goals are stored as scaled floats and
 * divided on the way out. As a result, callers see real values while the stored figures stay in
 * tenths or hundredths.
 */
package com.belretec.TimexConnected.v3;

import android.content.Context;
import android.content.SharedPreferences;

public class M372WatchSettings {
    /**
     * Name of the private preferences file the constructor opens; code that writes these settings
     * must use the same file name and the keys below for load to see its values.
     */
    public static final String SETTINGS_PREFERENCES_FILE = "M372_WATCH_SETTINGS";

    public static final int GENDER_MALE = 0;
    public static final int GENDER_FEMALE = 1;

    private static final String KEY_GENDER = "NAME";
    private static final String KEY_ACCEL_SENSITIVITY = "ACCEL_SENSITIVITY";
    private static final String KEY_AGE = "AGE";
    private static final String KEY_WEIGHT = "WEIGHT";
    private static final String KEY_HEIGHT = "HEIGHT";
    private static final String KEY_DAILY_STEP_GOAL = "DAILY_STEP_GOAL";
    private static final String KEY_DAILY_DISTANCE_GOAL = "DAILY_DISTANCE_GOAL";
    private static final String KEY_DAILY_CALORIE_GOAL = "DAILY_CALORIE_GOAL";
    private static final String KEY_DISTANCE_ADJUSTMENT = "DISTANCE_ADJUSTMENT";
    private static final String KEY_UNITS = "UNITS";
    private static final String KEY_WATCH_NICKNAME = "WATCH_NICKNAME";

    private static final String KEY_MINUTES = "MINUTES";
    private static final String KEY_HOURS = "HOURS";
    private static final String KEY_DATE = "DATE";
    private static final String KEY_MONTH = "MONTH";
    private static final String KEY_YEAR = "YEAR";
    private static final String KEY_LAST_SYNC = "LAST_SYNC";

    public static final int UNITS_IMPERIAL = 0;
    public static final int UNITS_METRIC = 1;

    private static final String LOG_TAG = M372WatchSettings.class.getSimpleName();

    private final SharedPreferences _preferences;

    /**
     * Each call builds a new object that reads the preferences as they are at that moment, so a
     * held instance does not reflect later writes; call again to get current values.
     */
    public static M372WatchSettings getInstance(final Context context) {
        return new M372WatchSettings(context);
    }

    public int getGender() {
        return _gender;
    }

    public int getAccelSensitivity() {
        return _accelSensitivity;
    }

    public int getAge() {
        return _age;
    }

    /*
    Weight is stored in tenths.
     */
    public float getWeight() {
        // With the default stored value of 750.0 this returns 75.0.
        return _weight / 10.0F;
    }

    /*
    Height is stored in hundredths.
     */
    public float getHeight() {
        // With the default stored value of 175.0 this returns 1.75.
        return _height / 100.0F;
    }

    public int getDailyStepGoal() {
        return _dailyStepGoal;
    }

    /*
    Distance goal is stored in hundredths.
     */
    public float getDailyDistanceGoal() {
        // With the default stored value of 411.0 this returns 4.11.
        return _dailyDistanceGoal / 100.0F;
    }

    /*
    Calorie goal is stored in tenths.
     */
    public float getDailyCalorieGoal() {
        // With the default stored value of 18230.0 this returns 1823.0.
        return _dailyCalorieGoal / 10.0F;
    }

    public short getDistanceAdjustment() {
        return _distanceAdjustment;
    }

    public int getUnits() {
        return _units;
    }

    public int getSeconds() {
        return seconds;
    }

    public int getMinutes() {
        return minutes;
    }

    public int getHours() {
        return hours;
    }

    public int getDate() {
        return date;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    public String getWatchNickname() {
        return _watchNickname;
    }

    private int _gender;
    private int _accelSensitivity;
    private int _age;
    private float _weight;
    private float _height;
    private int _dailyStepGoal;
    private float _dailyDistanceGoal;
    private float _dailyCalorieGoal;
    private short _distanceAdjustment;
    private int _units;
    private int seconds;
    private int minutes;
    private int hours;
    private int date;
    private int month;
    private int year;

    private String _watchNickname;

    /**
     * MODE_PRIVATE keeps the file readable only by this app; load runs before the object is
     * returned, so getters never see unset profile fields.
     */
    private M372WatchSettings(final Context context) {
        _preferences = context.getSharedPreferences(SETTINGS_PREFERENCES_FILE, Context.MODE_PRIVATE);

        load();
    }

    /**
     * Every lookup supplies a default, so a missing key never fails and a fresh install yields a
     * complete profile.
     */
    private void load() {

        this._gender = _preferences.getInt(KEY_GENDER, GENDER_MALE); // 0 = male, 1 = female
        this._accelSensitivity = this._preferences.getInt(KEY_ACCEL_SENSITIVITY, 1);
        this._age = _preferences.getInt(KEY_AGE, 25);
        // SharedPreferences.getFloat throws ClassCastException if the key holds another type, so
        // height, weight and the two goals must be written as floats in their scaled units.
        this._height = _preferences.getFloat(KEY_HEIGHT, 175.0f);
        this._weight = _preferences.getFloat(KEY_WEIGHT, 750.0f);
        this._dailyStepGoal = _preferences.getInt(KEY_DAILY_STEP_GOAL, 6000);
        this._dailyDistanceGoal = _preferences.getFloat(KEY_DAILY_DISTANCE_GOAL, 411.0f);
        this._dailyCalorieGoal = _preferences.getFloat(KEY_DAILY_CALORIE_GOAL, 18230.0f);
        // The value is stored as an int and narrowed to short, so anything outside -32768..32767
        // wraps; for example 40000 becomes -25536.
        this._distanceAdjustment = (short) _preferences.getInt(KEY_DISTANCE_ADJUSTMENT, 0);
        this._units = _preferences.getInt(KEY_UNITS, UNITS_IMPERIAL); // 0 = imperial, 1 = metric
        this._watchNickname = _preferences.getString(KEY_WATCH_NICKNAME, "Metropolitan+");
    }

    @Override
    public String toString() {
        return "M372WatchSettings{" +
                "_gender=" + _gender +
                ", _accelSensitivity=" + _accelSensitivity +
                ", _age=" + _age +
                ", _weight=" + _weight +
                ", _height=" + _height +
                ", _dailyStepGoal=" + _dailyStepGoal +
                ", _dailyDistanceGoal=" + _dailyDistanceGoal +
                ", _dailyCalorieGoal=" + _dailyCalorieGoal +
                ", _distanceAdjustment=" + _distanceAdjustment +
                ", _units=" + _units +
                ", seconds=" + seconds +
                ", minutes=" + minutes +
                ", hours=" + hours +
                ", date=" + date +
                ", month=" + month +
                ", year=" + year +
                ", _watchNickname='" + _watchNickname + '\'' +
                '}';
    }
}
