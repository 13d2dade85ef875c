package com.belretec.activity.firmware;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Map used by the firmware helper that associates firmware module types with their
 * module information for one model.
 */
public class ModuleVersionMap
{
    private static final String LOG_TAG = ModuleVersionMap.class.getSimpleName();

    private final String _modelNumber;
    private final Map<String, ModuleInfo> _map;

    /**
     * Copies the map, so later changes to the caller's map do not reach this one. A null map
     * throws here.
     */
    ModuleVersionMap(String modelNumber, Map<String, ModuleInfo> map)
    {
        _modelNumber = modelNumber;
        _map = new HashMap<>(map);
    }

    /**
     * get an object representing this module. the object holds both the version
     * and file identifying strings for this module, if present.
     *
     * @param moduleType one of the module type names in {@link FirmwareVersionHelper}
     * @return an object representing the module, or null if absent.
     */
    public ModuleInfo getModuleInfo(String moduleType)
    {
        return _map.get(moduleType);
    }

    /**
     * get just the version string of a module.
     *
     * @param moduleType the module type name
     * @return the version, or null if the module is absent
     */
    public String getModuleVersion(String moduleType)
    {
        ModuleInfo mi = getModuleInfo(moduleType);
        return (null == mi) ? null : mi.getVersion();
    }

    /**
     * get just the file name string of a module.
     *
     * @param moduleName the module type name
     * @return the file name, or null if the module is absent
     */
    public String getModuleFileName(String moduleName)
    {
        ModuleInfo mi = getModuleInfo(moduleName);
        return (null == mi) ? null : mi.getFileName();
    }

    public String getModelNumber()
    {
        return _modelNumber;
    }

    /**
     * Returns the live key set of the internal map.
     */
    public Set<String> getModuleNames()
    {
        return _map.keySet();
    }

    /**
     * Keyed by module type, so this replaces any module of the same type. A null argument is
     * ignored.
     */
    public void putModuleInfo(ModuleInfo mi)
    {
        if (null != mi)
        {
            _map.put(mi.getType(), mi);
        }
    }

    /**
     * Requires the same model and the same set of module types. Modules are compared with
     * ModuleInfo.isSameVersion, which ignores file names and forceUpdate.
     */
    public boolean isSameVersion(ModuleVersionMap that)
    {
        if (null == that)
        {
            return false;
        }
        if (!(_modelNumber != null ?
                _modelNumber.equals(that._modelNumber) : that._modelNumber == null))
        {
            return false;
        }
        if (null == _map && null == that._map)
        {
            return true;
        }
        if (null == _map || null == that._map || _map.size() != that._map.size())
        {
            return false;
        }

        ModuleInfo thisModuleInfo;
        ModuleInfo thatModuleInfo;
        for (String m : _map.keySet())
        {
            if (false == that._map.containsKey(m))
            {
                return false;
            }
            thisModuleInfo = _map.get(m);
            thatModuleInfo = that._map.get(m);
            if (null == thisModuleInfo)
            {
                if (null != thatModuleInfo)
                {
                    // one null the other is not,
                    return false;
                }
                // both are null
                continue;
            }
            else if (false == thisModuleInfo.isSameVersion(thatModuleInfo))
            {
                // versions differ
                return false;
            }
        }

        // no differences
        return true;
    }

    /**
     * Returns true as soon as any module type present in both maps is newer here. Types found in
     * only one map are skipped.
     */
    public boolean isNewerThan(ModuleVersionMap that)
    {
        if (null == that)
        {
            return false;
        }
        if (!(_modelNumber != null ?
                _modelNumber.equals(that._modelNumber) : that._modelNumber == null))
        {
            return false;
        }

        ModuleInfo thisModuleInfo;
        ModuleInfo thatModuleInfo;
        for (String m : _map.keySet())
        {
            if (!that._map.containsKey(m))
            {
                continue;
            }
            thisModuleInfo = _map.get(m);
            thatModuleInfo = that._map.get(m);
            // A null entry on either side ends the search with false.
            if (null == thisModuleInfo || null == thatModuleInfo)
            {
                // at least one is null
                return false;
            }
            if (thisModuleInfo.isNewerThan(thatModuleInfo))
            {
                return true;
            }
        }

        return false;
    }

    /** get a list of modules for this model that are newer than the module with same type for that model **/
    public List<ModuleInfo> getNewerModules(ModuleVersionMap that)
    {
        // Returned when that is null or the models differ. This list cannot be added to.
        List<ModuleInfo> newerModuleInfos = Collections.emptyList();

        if (null != that && (_modelNumber != null ? _modelNumber.equals(that._modelNumber) : that._modelNumber == null))
        {
            newerModuleInfos = new ArrayList<>();

            for (String m : _map.keySet())
            {
                if (that._map.containsKey(m))
                {
                    ModuleInfo thisModuleInfo = _map.get(m);
                    ModuleInfo thatModuleInfo = that._map.get(m);
                    if (null != thisModuleInfo && null != thatModuleInfo)
                    {
                        if (thisModuleInfo.isNewerThan(thatModuleInfo))
                        {
                            newerModuleInfos.add(thisModuleInfo);
                        }
                    }
                }
            }
        }

        return newerModuleInfos;
    }

    /**
     * Stricter than isSameVersion: modules must be equal under ModuleInfo.equals, including file
     * names and forceUpdate.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        ModuleVersionMap that = (ModuleVersionMap) o;

        if (!(_modelNumber != null ? _modelNumber.equals(that._modelNumber) : that._modelNumber == null))
        {
            return false;
        }
        if (null == _map && null == that._map)
        {
            return true;
        }
        if (null == _map || null == that._map || _map.size() != that._map.size())
        {
            return false;
        }
        ModuleInfo thisModuleInfo;
        ModuleInfo thatModuleInfo;
        for (String m : _map.keySet())
        {
            if (false == that._map.containsKey(m))
            {
                return false;
            }
            thisModuleInfo = _map.get(m);
            thatModuleInfo = that._map.get(m);
            if (null == thisModuleInfo)
            {
                if (null != thatModuleInfo)
                {
                    // one null the other is not,
                    return false;
                }
                // both are null
            }
            else if (false == thisModuleInfo.equals(thatModuleInfo))
            {
                // modules differ
                return false;
            }
        }

        // no differences
        return true;
    }

    @Override
    public int hashCode()
    {
        int result = _map != null ? _map.hashCode() : 0;
        result = 31 * result + (_modelNumber != null ? _modelNumber.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("ModuleVersionMap{")
            .append("_modelName='")
            .append(_modelNumber)
            .append("' _map={");
        // Each entry is followed by "}," so the braces in this text do not pair up.
        for (String m : _map.keySet())
        {
            sb.append(m)
                .append("=")
                .append(_map.get(m))
                .append("},");
        }
        sb.append("}");
        return sb.toString();
    }
}
