/*
 * Holds the firmware module versions known for each model, the subset of models marked active, and
 * the time of the last update, and converts all of it to and from one JSON object. toJson writes
 * an update-time string, a "models" object keyed by model id whose values map module names to each
 * ModuleInfo's field map, and an "active" array. fromJson reads that same layout back through the
 * Builder, rebuilding each ModuleInfo from a map of strings. The Builder collects the pieces, and
 * build hands its own collections to the constructor.
 */
package com.belretec.activity.firmware;

import android.support.annotation.Nullable;
import android.util.Log;

import com.belretec.activity.time.TimeUtilities;

import java.text.ParseException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains the version status for a collection of models and identifies the subset
 * of the listed models that are active.
 */
public class FirmwareVersionStatus
{
    private static final String LOG_TAG = FirmwareVersionStatus.class.getSimpleName();

    private static final String JSON_UPDATE_TIME = "updateTime";
    private static final String JSON_MODELS = "models";
    private static final String JSON_ACTIVE = "active";

    private final long _timeUpdated;
    private final Map<String, ModuleVersionMap> _modelVersions;
    private final Set<String> _activeModels;

    public long getTimeUpdated()
    {
        return _timeUpdated;
    }

    @Nullable
    public ModuleVersionMap getModelVersions(String modelId)
    {
        // An absent model and a model mapped to null both give null.
        if (! _modelVersions.containsKey(modelId)) return null;

        return _modelVersions.get(modelId);
    }

    public Set<String> getActiveModels()
    {
        // This is the stored set itself, not a copy.
        return _activeModels;
    }

    /**
     * Stores the given collections as they are, without copying them; outside code builds
     * instances through Builder.
     */
    protected FirmwareVersionStatus(long timeUpdated,
                                    Map<String, ModuleVersionMap> modelVersions,
                                    Set<String> activeModels)
    {
        _timeUpdated = timeUpdated;
        _modelVersions = modelVersions;
        _activeModels = activeModels;
    }

    @Override
    public String toString()
    {
        return "FirmwareVersionStatus{" +
                "_timeUpdated=" + _timeUpdated +
                ", _modelVersions=" + _modelVersions +
                ", _activeModels=" + _activeModels +
                '}';
    }

    /**
     * Convert this version status object to a JSONObject for storage/transport.
     * @return the JSONObject representation, or null on a JSON error
     */
    public JSONObject toJson()
    {
        JSONObject jsonObj;

        try
        {
            jsonObj = new JSONObject();

            // Time stamp for last update
            jsonObj.put(JSON_UPDATE_TIME, TimeUtilities.toAbsoluteTimeString(_timeUpdated));

            // Firmware version for each model
            JSONObject jsonModels = new JSONObject();
            // Each model becomes a JSON object keyed by module name, so the module name keys are
            // kept separately from each ModuleInfo's own type field.
            for (String modelId : _modelVersions.keySet())
            {
                JSONObject jsonModules = new JSONObject();
                ModuleVersionMap modelVersions = _modelVersions.get(modelId);
                for (String moduleId : modelVersions.getModuleNames())
                {
                    ModuleInfo moduleInfo = modelVersions.getModuleInfo(moduleId);
                    jsonModules.put(moduleId, new JSONObject(moduleInfo.toMap()));
                }
                jsonModels.put(modelId, jsonModules);
            }
            jsonObj.put(JSON_MODELS, jsonModels);

            // Models that are active
            jsonObj.put(JSON_ACTIVE, new JSONArray(_activeModels));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            // A null result is how callers learn that serialization failed; no exception reaches
            // them.
            jsonObj = null;
        }

        return jsonObj;
    }

    /**
     * Extract a FirmwareVersionStatus object from a JSONObject.
     * @param jsonFVS the JSON object to extract from
     * @return the FirmwareVersionStatus object
     * @throws JSONException if the JSON object was ill-formed in a way that prevents decomposition
     */
    @Nullable
    public static FirmwareVersionStatus fromJson(JSONObject jsonFVS) throws JSONException
    {
        FirmwareVersionStatus fvs;

        try
        {
            Builder builder = new Builder();
            // The timestamp string written by toJson is turned back into a long here; a missing
            // "updateTime" key makes getString throw JSONException.
            builder.setTimeUpdated(TimeUtilities.fromAbsoluteTimeString(jsonFVS.getString(JSON_UPDATE_TIME)));

            JSONObject jsonModels = jsonFVS.getJSONObject(JSON_MODELS);
            Iterator<String> modelIter = jsonModels.keys();
            while (modelIter.hasNext())
            {
                String model = modelIter.next();
                JSONObject jsonModuleMap = jsonModels.getJSONObject(model);
                Iterator<String> moduleIter = jsonModuleMap.keys();

                Map<String, ModuleInfo> moduleVersionMap = new HashMap<>();

                while (moduleIter.hasNext())
                {
                    String module = moduleIter.next();
                    JSONObject jsonModuleInfo = jsonModuleMap.getJSONObject(module);
                    // Every module value is flattened to strings first, so forceUpdate comes back
                    // true only when its stored text is exactly "true".
                    ModuleInfo moduleInfo = new ModuleInfo(readJsonAsStringMap(jsonModuleInfo));
                    moduleVersionMap.put(module, moduleInfo);
                }

                // The JSON key becomes the map's model number, and addModelVersions keys by that
                // number, so model ids survive a round trip unchanged.
                ModuleVersionMap modelVersions = new ModuleVersionMap(model, moduleVersionMap);
                builder.addModelVersions(modelVersions);
            }

            // The "active" array is required; a missing key throws JSONException rather than
            // giving an empty set.
            JSONArray jsonActive = jsonFVS.getJSONArray(JSON_ACTIVE);
            for (int i = 0; i < jsonActive.length(); i++)
            {
                String model = jsonActive.getString(i);
                builder.addActiveModel(model);
            }

            fvs = builder.build();
        }
        catch (ParseException pe)
        {
            Log.e(LOG_TAG, "Parse error decoding JSON: " + pe.getMessage());
            // A ParseException raised while building the status is rethrown as JSONException, so
            // callers handle a single exception type.
            throw new JSONException("parse exception: " + pe.getMessage());
        }

        return fvs;
    }

    /**
     * Reads one level of keys only, turning the JSON object into the string map that ModuleInfo's
     * map constructor expects.
     */
    private static Map<String, String> readJsonAsStringMap(JSONObject json) throws JSONException
    {
        Map<String, String> map = new HashMap<>(json.length());
        Iterator<String> jsonIter = json.keys();

        while (jsonIter.hasNext())
        {
            String key = jsonIter.next();
            // JSON null is kept as null; getString returns other non-string values in their text form.
            String value = json.isNull(key) ? null : json.getString(key);
            map.put(key, value);
        }

        return map;
    }

    public static class Builder
    {
        private long _timeUpdated;
        private Map<String, ModuleVersionMap> _modelVersions;
        private Set<String> _activeModels;

        /**
         * A null status gives empty collections and a time of 0. Otherwise entries are copied into
         * new collections, but the ModuleVersionMap objects themselves are shared with the source.
         */
        public Builder(FirmwareVersionStatus statusToCopy)
        {
            _modelVersions = new HashMap<>();
            _activeModels = new HashSet<>();

            if (statusToCopy != null)
            {
                _timeUpdated = statusToCopy._timeUpdated;
                _modelVersions.putAll(statusToCopy._modelVersions);
                _activeModels.addAll(statusToCopy._activeModels);
            }
        }

        public Builder()
        {
            this(null);
        }

        public Builder setTimeUpdated(long timeUpdated)
        {
            _timeUpdated = timeUpdated;
            return this;
        }

        public Builder addModelVersions(ModuleVersionMap modelVersions)
        {
            // Keyed by the map's own model number, so adding a second map for the same model
            // replaces the first.
            _modelVersions.put(modelVersions.getModelNumber(), modelVersions);
            return this;
        }

        public Builder addActiveModel(String model)
        {
            _activeModels.add(model);
            return this;
        }

        public Builder addAllActiveModels(Collection<String> models)
        {
            _activeModels.addAll(models);
            return this;
        }

        public FirmwareVersionStatus build()
        {
            // The builder's collections are passed on as they are, so the built status and this
            // builder share the same map and set.
            return new FirmwareVersionStatus(_timeUpdated, _modelVersions, _activeModels);
        }
    }
}
