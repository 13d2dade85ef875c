/*
 * Supplies the serialisation pieces for watch parameter sets, which are not rebuilt from a column
 * map: buildFromMap always throws. The nested Parceller and JsonConverter write the device id
 * together with the object's read-only value map and rebuild through WatchParameters.Builder from
 * those two parts. Both read paths then, when the persisted class is not WatchParameters itself,
 * look up a public constructor taking a WatchParameters and wrap the built object in that type. If
 * the wrapping fails they log it and return the plain object.
 */
package com.belretec.activity.data.store.transformers;

import android.os.Parcel;

import com.belretec.activity.data.objects.WatchParameters;
import com.belretec.activity.data.store.DbStructure;
import com.belretec.activity.data.store.ObjectJsonConverter;
import com.belretec.activity.data.store.ObjectParceller;
import com.belretec.activity.data.store.ObjectTransformer;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import timber.log.Timber;

public class WatchParametersTransformer extends BaseObjectTransformer<WatchParameters>
{
    /**
     * Columns registered with the base transformer for the watch id, parameter name and parameter
     * value.
     */
    private static final DbStructure.Field[] FIELDS =
            {DbStructure.Field.PARAMETER_WATCH_ID,
                    DbStructure.Field.PARAMETER_NAME,
                    DbStructure.Field.PARAMETER_VALUE,
            };

    WatchParametersTransformer()
    {
        super(WatchParameters.class, FIELDS);
    }


    @Override
    public String getKey(final WatchParameters object)
    {
        return object.getGlobalId();
    }


    @Override
    public WatchParameters buildFromMap(Map<String, Object> values)
    {
        // Map-based reads are rejected with IllegalStateException; instances come back through the
        // parceller or JSON converter returned below.
        throw new IllegalStateException("NOT SUPPORTED");
    }


    @Override
    public ObjectParceller<WatchParameters> getObjectParceller()
    {
        // A new Parceller bound to this transformer is created on each call, and likewise a new
        // JsonConverter below.
        return new Parceller(this);
    }

    @Override
    public ObjectJsonConverter<WatchParameters> getObjectJsonConverter()
    {
        return new JsonConverter(this);
    }


    private static class JsonConverter extends ObjectJsonConverter.DefaultObjectJsonConverter<WatchParameters>
    {
        /**
         * Extra key stored beside the parameter values to carry the device id; it is read back
         * with optString, so a JSON object without it gives optString's default as the watch name.
         */
        private static final String WATCH_NAME_KEY = "$$watch_name";

        public JsonConverter(final ObjectTransformer<WatchParameters> transformer)
        {
            super(transformer);
        }

        @Override
        protected JSONObject convertToJson(final WatchParameters object)
        {
            // The read-only map is copied into a new HashMap so the extra key can be added without
            // touching the object's own map.
            Map<String, Object> values =
                    new HashMap<>(object.getReadOnlyMap());
            values.put(WATCH_NAME_KEY, object.getDeviceId());    // Need to write this so we
            // have the correct deviceId when we parse this back in.
            return createJsonFromMap(values);
        }


        @Override
        protected WatchParameters convertFromJson(JSONObject object,
                                                  Class<WatchParameters> requestedType,
                                                  Class<?> persistedType)
        {
            String watchName = object.optString(WATCH_NAME_KEY);
            Map<String, Object> values = readMap(object);

            WatchParameters.Builder builder =
                    new WatchParameters.Builder(watchName, values);
            WatchParameters watchParameters = builder.build();

            // getConstructor finds only a public constructor taking exactly one WatchParameters;
            // if the lookup or construction fails for any reason, the error is logged and the
            // unwrapped object is returned, so a caller asking for a subtype can still receive a
            // plain WatchParameters.
            if (!WatchParameters.class.equals(persistedType))
            {
                try
                {
                    Constructor<?> ctor = persistedType.getConstructor(WatchParameters.class);
                    watchParameters = (WatchParameters) ctor.newInstance(watchParameters);
                }
                catch (Exception e)
                {
                    Timber.e("No wrapper available for watch parameter type %s",
                             persistedType.getName());
                }
            }
            return watchParameters;
        }
    }


    private static class Parceller extends ObjectParceller.DefaultObjectParceller<WatchParameters>
    {
        public Parceller(final ObjectTransformer<WatchParameters> transformer)
        {
            super(transformer);
        }

        @Override
        protected void writeContentsToParcel(Parcel dest, WatchParameters object)
        {
            // The device id is written first and read first in readContentsFromParcel; a Parcel
            // holds values by position, so both methods must keep this order.
            dest.writeString(object.getDeviceId());

            Map<String, Object> values = object.getReadOnlyMap();
            writeMap(dest, values);
        }

        @Override
        protected WatchParameters readContentsFromParcel(Parcel source, Class<?> persistedType)
        {
            String watchName = source.readString();

            Map<String, Object> values = readMap(source);

            WatchParameters.Builder builder =
                    new WatchParameters.Builder(watchName, values);
            WatchParameters watchParameters = builder.build();

            // Same wrapping step as the JSON converter, with the same fallback to the unwrapped
            // object when no usable constructor exists.
            if (!WatchParameters.class.equals(persistedType))
            {
                try
                {
                    Constructor<?> ctor = persistedType.getConstructor(WatchParameters.class);
                    watchParameters = (WatchParameters) ctor.newInstance(watchParameters);
                }
                catch (Exception e)
                {
                    Timber.e("No wrapper available for watch parameter type %s",
                             persistedType.getName());
                }
            }
            return watchParameters;
        }
    }
}
