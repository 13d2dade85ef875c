/*
 * Holds a user's registration details and email opt-in flags, read from a private
 * SharedPreferences file at construction. Getters return the values from the most recent load, and
 * load can be called again to pick up changes written to the same file.
 */
package com.belretec.TimexConnected.v3;

import android.content.Context;
import android.content.SharedPreferences;

public class RegisterWatchSettings {
    /**
     * Despite the KEY prefix, this is the preferences file name, not a key inside it.
     */
    public static final String KEY_SHARED_PREFERENCES_FILE = "REGISTER_WATCH_SETTINGS";

    private static final String KEY_FIRST_NAME = "FIRST_NAME";
    private static final String KEY_LAST_NAME = "LAST_NAME";
    private static final String KEY_EMAIL = "EMAIL";
    private static final String KEY_ZIPCODE = "ZIPCODE";
    private static final String KEY_GENDER = "GENDER";
    private static final String KEY_SUBSCRIBED_TO_EMAIL_OFFERS = "SUBSCRIBED_TO_EMAIL_OFFERS";
    private static final String KEY_SUCCESSFULLY_REGISTERED = "SUCCESSFULLY_REGISTERED";

    private String firstName;
    private String lastName;
    private String email;
    private String zipcode;
    private String gender;
    private boolean subscribedToEmailOffers;
    private boolean successfullyRegistered;

    private SharedPreferences _sharedPreferences;

    public RegisterWatchSettings(final Context context) {
        _sharedPreferences = context.getSharedPreferences(KEY_SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE);
        // Loading here means every getter has a value, defaults included, as soon as the
        // constructor returns.
        this.load();
    }

    // ********** Start Getters **********
    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getZipcode() {
        return zipcode;
    }

    public String getGender() {
        return gender;
    }

    public boolean isSubscribedToEmailOffers() {
        return subscribedToEmailOffers;
    }

    public boolean isSuccessfullyRegistered() {
        return successfullyRegistered;
    }
    // ********** End Getters **********


    public void load() {
        // Absent keys give empty strings for name, email and zipcode, "Male" for gender and false
        // for both flags, so a fresh install reads as not registered and not subscribed.
        this.firstName = _sharedPreferences.getString(KEY_FIRST_NAME, "");
        this.lastName = _sharedPreferences.getString(KEY_LAST_NAME, "");
        this.email = _sharedPreferences.getString(KEY_EMAIL, "");
        this.zipcode = _sharedPreferences.getString(KEY_ZIPCODE, "");
        this.gender = _sharedPreferences.getString(KEY_GENDER, "Male");
        // getBoolean throws ClassCastException if either flag key holds a non-boolean value.
        this.subscribedToEmailOffers = _sharedPreferences.getBoolean(KEY_SUBSCRIBED_TO_EMAIL_OFFERS, false);
        this.successfullyRegistered = _sharedPreferences.getBoolean(KEY_SUCCESSFULLY_REGISTERED, false);
    }

    @Override
    public String toString() {
        // Renders all seven loaded fields, quoting each string value.
        return "RegisterWatchSettings{" +
                "firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", email='" + email + '\'' +
                ", zipcode='" + zipcode + '\'' +
                ", gender='" + gender + '\'' +
                ", subscribedToEmailOffers=" + subscribedToEmailOffers +
                ", successfullyRegistered=" + successfullyRegistered +
                '}';
    }
}
