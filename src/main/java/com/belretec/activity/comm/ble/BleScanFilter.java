/*
 * Describes which BLE scan results to accept: an optional MAC address, an optional service UUID
 * and a list of device-name regular expressions, where any unset criterion passes. Filters are
 * created through the nested Builder, whose regex strings are compiled once into an unmodifiable
 * list. A filter can also be sent through a Parcel: the patterns travel as their source strings
 * and are compiled again on the receiving side.
 */
package com.belretec.activity.comm.ble;

import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belretec.activity.comm.MacAddress;
import com.belretec.activity.utilities.ParcelUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class BleScanFilter implements Parcelable {
    private final MacAddress _macAddress;
    private final ParcelUuid _serviceUuid;
    private final List<Pattern> _namePatternList;

    public MacAddress getMacAddress() {
        return _macAddress;
    }
    public ParcelUuid getServiceUuid() {
        return _serviceUuid;
    }
    /**
     * All three checks must pass. The UUID check also passes when the result's UUID list is null,
     * but fails when that list is empty. The name check needs a non-null device name that fully
     * matches at least one pattern: with the pattern "Band.*", the name "Band 2" matches and "My
     * Band" does not.
     */
    public boolean matches(final BleScanResult scanResult) {
        return (_serviceUuid == null || scanResult.getServiceUuids() == null || scanResult.getServiceUuids().contains(_serviceUuid)) && (_macAddress == null || _macAddress.equals(scanResult.getMacAddress())) &&
                (_namePatternList.size() <= 0 || (scanResult.getDeviceName() != null && patternListMatches(scanResult.getDeviceName())));
    }
    private boolean patternListMatches(final String name) {
        boolean matched = false;
        for(final Pattern pattern: _namePatternList) {
            if (pattern.matcher(name).matches()) {
                matched = true;
                break;
            }
        }
        return matched;
    }

    protected BleScanFilter(final Builder builder) {
        _macAddress = builder._macAddress;
        _serviceUuid = builder._serviceUuid;
        // An invalid regex string throws PatternSyntaxException here, when the filter is built,
        // rather than later during matching.
        _namePatternList = patternsFromStrings(builder._patternList);
    }

    /**
     * Fields are read in the order writeToParcel writes them: MAC, UUID, then the pattern strings.
     * Any change to one side needs the same change on the other.
     */
    protected BleScanFilter(final Parcel in) {
        _macAddress = ParcelUtilities.readParcelable(in, MacAddress.CREATOR);
        _serviceUuid = ParcelUtilities.readParcelable(in, ParcelUuid.CREATOR);
        final List<String> patternStrings = new ArrayList<>();
        in.readStringList(patternStrings);
        _namePatternList = patternsFromStrings(patternStrings);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull final Parcel dest, int flags) {
        ParcelUtilities.writeParcelable(dest, flags, _macAddress);
        ParcelUtilities.writeParcelable(dest, flags, _serviceUuid);
        final List<String> patternStrings = new ArrayList<>();
        for(final Pattern p: _namePatternList) {
            // Only the pattern source strings are written, which is enough because
            // patternsFromStrings compiles without flags.
            patternStrings.add(p.pattern());
        }
        dest.writeStringList(patternStrings);
    }

    public static final Creator<BleScanFilter> CREATOR = new Creator<BleScanFilter>() {
        @Override
        public BleScanFilter createFromParcel(Parcel in) {
            return new BleScanFilter(in);
        }

        @Override
        public BleScanFilter[] newArray(int size) {
            return new BleScanFilter[size];
        }
    };

    @Override
    public boolean equals(@Nullable final Object rhs) {
        boolean result;
        if (this == rhs) {
            result = true;
        } else if (rhs == null || this.getClass() != rhs.getClass()) {
            result = false;
        } else {
            final BleScanFilter that = (BleScanFilter) rhs;
            // A nullable field counts as equal only when both sides are null or the non-null one
            // equals the other; the pattern lists are then compared position by position, so the
            // same patterns in a different order make the filters unequal.
            if (_serviceUuid != null ? !_serviceUuid.equals(that._serviceUuid) : that._serviceUuid != null) {
                result = false;
            } else if (_macAddress != null ? !_macAddress.equals(that._macAddress) : that._macAddress != null) {
                result = false;
            } else if (_namePatternList.size() != that._namePatternList.size()) {
                result = false;
            } else {
                result = true;
                for (int i=0;i< _namePatternList.size();++i) {
                    if (!_namePatternList.get(i).equals(that._namePatternList.get(i))) {
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        int result = _serviceUuid != null ? _serviceUuid.hashCode() : 0;
        // Example: with no UUID, no MAC and no patterns, the result is 31 * (31 * 0 + 1) + 0 = 31,
        // since an empty list's hashCode is 1.
        result = 31 * result + _namePatternList.hashCode();
        result = 31 * result + (_macAddress != null ? _macAddress.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "BleScanFilter{" +
                "_serviceUuid=" + _serviceUuid +
                ", _macAddress=" + _macAddress +
                ", _namePatternList=" + _namePatternList +
                '}';
    }

    private static List<Pattern> patternsFromStrings(List<String> strings) {
        final List<Pattern> patterns = new ArrayList<>();
        for(final String pattern: strings) {
            patterns.add(Pattern.compile(pattern));
        }
        // The list is a new copy, so later changes to the builder's string list do not reach a
        // built filter, and callers cannot modify the returned view.
        return Collections.unmodifiableList(patterns);
    }

    public static class Builder {
        public Builder setServiceUuid(final ParcelUuid serviceUuid) {
            _serviceUuid = serviceUuid;
            return this;
        }
        public Builder setMacAddress(final MacAddress macAddress) {
            _macAddress = macAddress;
            return this;
        }
        /**
         * Despite the "set" prefix, both overloads append to the patterns already given, so
         * calling them twice keeps both groups.
         */
        public Builder setNameRegex(final String... regexes) {
            Collections.addAll(_patternList, regexes);
            return this;
        }
        public Builder setNameRegex(final List<String> regexes) {
            _patternList.addAll(regexes);
            return this;
        }
        public BleScanFilter build() {
            return new BleScanFilter(this);
        }

        private MacAddress _macAddress;
        private ParcelUuid _serviceUuid;
        private final List<String> _patternList = new ArrayList<>();
    }
}
