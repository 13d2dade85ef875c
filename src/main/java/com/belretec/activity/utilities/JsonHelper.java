/*
 * Wraps one Gson instance, built in the constructor, whose toJson and fromJson calls are passed
 * straight through. The only custom setup is for CanonicalTime, which is written as a single JSON
 * string from toEncodedString and read back through CanonicalTime.fromEncodedString, so the stored
 * form matches the class's own encoding.
 */
package com.belretec.activity.utilities;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.belretec.activity.time.CanonicalTime;

import java.lang.reflect.Type;

/**
 * Class used to encapsulte the Gson instance used to serialize/deserialize objects.
 *
 */
public class JsonHelper {

    private final Gson _gson;

    /**
     * Create an instance of the JsonHelper, including all the TypeAdapters used in
     * serializations, deserializations.
     */
    public JsonHelper() {
        // The serializer and deserializer are registered separately for the same class; one
        // handles writing and the other handles reading.
        _gson = new GsonBuilder()
                .registerTypeAdapter(CanonicalTime.class, new CanonicalTimeSerializer())
                .registerTypeAdapter(CanonicalTime.class, new CanonicalTimeDeserializer())
                .create();
    }

    public String toJson(Object item) {
        return _gson.toJson(item);
    }

    /**
     * The parsed object comes back typed as T, so the caller can pass a subclass of T.
     */
    public <T> T fromJson(String json, Class<? extends T> classOfT) {
        return _gson.fromJson(json, classOfT);
    }

    private static final class CanonicalTimeDeserializer implements JsonDeserializer<CanonicalTime> {
        @Override
        public CanonicalTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Expects the JSON element to hold the string made by toEncodedString.
            return CanonicalTime.fromEncodedString(json.getAsString());
        }
    }

    private static final class CanonicalTimeSerializer implements JsonSerializer<CanonicalTime> {
        @Override
        public JsonElement serialize(CanonicalTime src, Type typeOfSrc, JsonSerializationContext context) {
            // Writes a plain JSON string instead of an object of fields, which is the form the
            // deserializer reads back.
            return new JsonPrimitive(src.toEncodedString());
        }
    }

}
