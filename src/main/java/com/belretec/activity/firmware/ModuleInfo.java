package com.belretec.activity.firmware;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Describes a single firmware module: the model it belongs to, its module type
 * (firmware, activity, codeplug, etc.), its version, and optionally its file name.
 */
public class ModuleInfo
{
    private static final String JSON_TYPE = "type";
    private static final String JSON_MODEL = "model";
    private static final String JSON_VERSION = "version";
    private static final String JSON_FILENAME = "filename";
    private static final String JSON_FORCE_UPDATE = "forceUpdate";

    private static final String TRUE = "true";
    private static final String FALSE = "false";

    /**
     * Matches a version made of digits, such as "12" or "012". "2B" does not match.
     */
    private static final Pattern NUMERIC_TEST = Pattern.compile("^[ ]*[0-9]+$");

    private final String _model;

    // the moduleType as passed in constructor
    private final String _type;

    // version string - compared as integer when numeric, otherwise as string
    private final String _version;

    // may not have a file
    private final String _fileName;

    private final boolean _forceUpdate;

    public ModuleInfo(String model, String type, String version, String fileName, boolean forceUpdate)
    {
        _model = model;
        _type = type;
        _version = version;
        _fileName = fileName;
        _forceUpdate = forceUpdate;
    }

    /**
     * Rebuilds a module from the map written by toMap(). A missing key leaves its field null.
     */
    public ModuleInfo(@NonNull Map<String, String> moduleInfo)
    {
        _model = moduleInfo.get(JSON_MODEL);
        _type = moduleInfo.get(JSON_TYPE);
        _version = moduleInfo.get(JSON_VERSION);
        _fileName = moduleInfo.get(JSON_FILENAME);
        _forceUpdate = (TRUE.equals(moduleInfo.get(JSON_FORCE_UPDATE)));
    }

    public String getModel()
    {
        return _model;
    }

    public String getType()
    {
        return _type;
    }

    public String getVersion()
    {
        return _version;
    }

    /**
     * Returns null when the version is not numeric.
     */
    public Integer getVersionInteger()
    {
        return getIfInteger(_version);
    }

    public String getFileName()
    {
        return _fileName;
    }

    public boolean isForceUpdate()
    {
        return _forceUpdate;
    }

    /**
     * Inverse of the map constructor. forceUpdate is written as "true" or "false".
     */
    public Map<String, String> toMap()
    {
        Map<String, String> jsonMap = new HashMap<>(4);
        jsonMap.put(JSON_MODEL, _model);
        jsonMap.put(JSON_TYPE, _type);
        jsonMap.put(JSON_VERSION, _version);
        jsonMap.put(JSON_FILENAME, _fileName);
        jsonMap.put(JSON_FORCE_UPDATE, _forceUpdate ? TRUE : FALSE);
        return jsonMap;
    }

    @Override
    public boolean equals(Object o)
    {
        boolean isEqual;

        if (this == o)
        {
            isEqual = true;
        }
        else if (o == null || getClass() != o.getClass())
        {
            isEqual = false;
        }
        else
        {
            ModuleInfo that = (ModuleInfo) o;
            // Versions are compared through compareVersion, so "012" equals "12". File name and
            // forceUpdate must also match.
            isEqual = (_model != null ? _model.equals(that._model) : that._model == null) &&
                (_type != null ? _type.equals(that._type) : that._type == null) &&
                _forceUpdate == that._forceUpdate &&
                compareVersion(_version, that._version) &&
                (_fileName != null ? _fileName.equals(that._fileName) : that._fileName == null);
        }
        return isEqual;
    }

    /**
     * tests for watch modules that have same model, same firmware module type,
     * and same version id. if this is true, it is not necessary for a transmit update
     * <p/>
     * this will not compare the files themselves, if present.
     *
     * @param that the other one
     * @return true when the model, type, and versions are the same
     */
    public boolean isSameVersion(ModuleInfo that)
    {
        // Unlike equals, this ignores file name and forceUpdate.
        return (null != that) &&
            (_model != null ? _model.equals(that._model) : that._model == null) &&
            (_type != null ? _type.equals(that._type) : that._type == null) &&
            compareVersion(_version, that._version);
    }

    /**
     * @param that another ModuleInfo object to test against
     * @return true when this version is newer than that version
     */
    public boolean isNewerThan(ModuleInfo that)
    {
        boolean newer;
        if (null == that)
        {
            newer = false;
            // anything more, cannot calculate
        }
        else
        {
            // if the versions are both numeric compare as int
            String thisVer = _version;
            String thatVer = that._version;
            Integer thisVerInt = getIfInteger(thisVer);
            Integer thatVerInt = getIfInteger(thatVer);
            // Compares numerically when both versions are numbers, so "10" is newer than "9" even
            // though string order says otherwise.
            if (thisVerInt != null && thatVerInt != null)
            {
                newer = thisVerInt > thatVerInt;
            }
            else if (thisVerInt != null)
            {
                // When only this version is numeric, it counts as newer.
                newer = true;
            }
            else if (thatVerInt != null)
            {
                // When only that version is numeric, this one is not newer.
                newer = false;
            }
            else
            {
                // just do basic alpha comparison
                newer = thisVer.compareTo(thatVer) > 0;
            }
        }
        return newer;
    }

    /**
     * compares versions as integers when both are numeric, otherwise as strings;
     * use this rather than string.equals()
     *
     * @param lV one version
     * @param rV the other version
     * @return true when the versions are the same
     */
    public static boolean compareVersion(String lV, String rV)
    {
        boolean isEqual;
        if (lV == null)
        {
            isEqual = (rV == null);
        }
        else if (rV == null)
        {
            isEqual = false;
        }
        else if (NUMERIC_TEST.matcher(lV).find())
        {
            if (!NUMERIC_TEST.matcher(rV).find())
            {
                isEqual = false; // not bothering with doubles parse, etc.
            }
            else
            {
                // Numeric versions are equal by value, so "012" and "12" match.
                isEqual = Integer.parseInt(lV.trim()) == Integer.parseInt(rV.trim());
            }
        }
        else
        {
            // Non-numeric versions must match exactly, including case.
            isEqual = lV.equals(rV);
        }
        return isEqual;
    }

    @Nullable
    private Integer getIfInteger(String version)
    {
        return (NUMERIC_TEST.matcher(version).find())
            ? Integer.parseInt(version.trim())
            : null;
    }

    @Override
    public int hashCode()
    {
        int result = _model != null ? _model.hashCode() : 0;
        result = 31 * result + (_type != null ? _type.hashCode() : 0);
        Integer versionInt = _version != null ? getIfInteger(_version) : null;
        result = 31 * result + (versionInt != null ? versionInt.hashCode() : (_version != null ? _version.hashCode() : 0));
        result = 31 * result + (_fileName != null ? _fileName.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "ModuleInfo{" +
                "_model='" + _model + '\'' +
                ", _type='" + _type + '\'' +
                ", _version='" + _version + '\'' +
                ", _fileName='" + _fileName + '\'' +
                '}';
    }
}
