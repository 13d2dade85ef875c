/*
 * Immutable record of one onboarding screen: the fragment class to create, its tag, its argument
 * bundle and an optional OnBoardingFunction. It can travel inside a Parcel. The class is written
 * as its name and found again by reflection on read, and the function is written as its enum name.
 * writeToParcel and the Parcel constructor must keep the same field order: class name, tag,
 * function name, then args.
 */
package com.belretec.activity.functions.onboarding;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.belretec.activity.utilities.ParcelUtilities;
import com.belretec.utility.lang.EnumUtilities;

import timber.log.Timber;

/**
 * Encodes the fragment class, tag, arguments and function of an onboarding screen together.
 */
public final class ConcreteOnBoardingScreenSpec implements OnBoardingScreenSpec, Parcelable {
    private static final String LOG_TAG = ConcreteOnBoardingScreenSpec.class.getSimpleName();

    private final Class<?> _fragmentClass;
    private final String _tag;
    private final Bundle _args;
    private final OnBoardingFunction _function;

    public ConcreteOnBoardingScreenSpec(Class<? extends OnBoardingBaseFragment> cls, String tag, Bundle args, OnBoardingFunction function) {
        _fragmentClass = cls;
        _tag = tag;
        _args = args;
        _function = function;
    }

    /**
     * Same as the full constructor but with the function left null.
     */
    public ConcreteOnBoardingScreenSpec(Class<? extends OnBoardingBaseFragment> cls, String tag, Bundle args) {
        this(cls, tag, args, null);
    }

    /* Implementation of OnBoardingScreenSpec */
    @Override
    public Class<?> getFragmentClass() {
        return (_fragmentClass);
    }

    @Override
    public String getScreenTag() {
        return (_tag);
    }

    @Override
    public Bundle getArgs() {
        return (_args);
    }

    @Override
    public OnBoardingFunction getFunction() {
        return (_function);
    }

    /* Implementation of Parcelable */
    private ConcreteOnBoardingScreenSpec(Parcel in) {
        String clsName = in.readString();
        Class<?> cls = null;
        // A null name means writeToParcel had no class. An unknown name is logged and leaves the
        // class null instead of throwing out of the read.
        if (clsName != null) {
            try {
                cls = Class.forName(clsName);
            } catch (ClassNotFoundException e) {
                Timber.e("class not found when unparceling OnBoardingScreenSpec: %s", clsName);
                cls = null;
            }
        }

        _fragmentClass = cls;
        // These reads must follow writeToParcel's order: tag, then function name, then the bundle.
        _tag = in.readString();
        _function = EnumUtilities.fromName(in.readString(), OnBoardingFunction.class);
        _args = ParcelUtilities.readParcelable(in, Bundle.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // An explicit null is still written so the reader consumes one string slot and the later
        // fields stay aligned.
        if (_fragmentClass != null) {
            dest.writeString(_fragmentClass.getName());
        } else {
            dest.writeString(null);
        }

        dest.writeString(_tag);
        dest.writeString(EnumUtilities.toName(_function));
        ParcelUtilities.writeParcelable(dest, flags, _args);
    }

    public static final Parcelable.Creator<ConcreteOnBoardingScreenSpec> CREATOR = new Parcelable.Creator<ConcreteOnBoardingScreenSpec>() {
        public ConcreteOnBoardingScreenSpec createFromParcel(Parcel in) {
            return new ConcreteOnBoardingScreenSpec(in);
        }

        public ConcreteOnBoardingScreenSpec[] newArray(int size) {
            return new ConcreteOnBoardingScreenSpec[size];
        }
    };

    @Override
    public String toString() {
        return "ConcreteOnBoardingScreenSpec{" +
                "_fragmentClass=" + _fragmentClass +
                ", _tag='" + _tag + '\'' +
                ", _args=" + _args +
                ", _function=" + _function +
                '}';
    }
}
