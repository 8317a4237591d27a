/*
 * Turns any JSON value into plain Java values by recursing on the next token. Arrays become
 * ArrayLists and objects become HashMaps, each filled by reading every element or member with this
 * same method, so nesting of any depth maps to nested collections. Writing goes the other way
 * through a new Gson.
 */
package com.ralvifen.shop;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads any JSON value for HttpParseHelper.parseMap: an object as a HashMap and an array as an
 * ArrayList, nested ones alike.
 */
public class GsonTypeAdapter extends TypeAdapter<Object> {

    @Override
    public Object read(JsonReader in) throws IOException {
        switch (in.peek()) {
            case BEGIN_ARRAY:
                List<Object> list = new ArrayList<>();
                in.beginArray();
                while (in.hasNext()) {
                    list.add(read(in));
                }
                in.endArray();
                return list;
            case BEGIN_OBJECT:
                Map<String, Object> map = new HashMap<>();
                in.beginObject();
                while (in.hasNext()) {
                    map.put(in.nextName(), read(in));
                }
                in.endObject();
                return map;
            case STRING:
                return in.nextString();
            case NUMBER:
                // Every number comes back as a Double, so an integer 7 reads as 7.0 and callers
                // must cast or round.
                return in.nextDouble();
            case BOOLEAN:
                return in.nextBoolean();
            // Reached for a JSON null, which nextNull consumes so the reader stays in step. Any
            // other token here makes nextNull throw.
            default:
                in.nextNull();
                return null;
        }
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        new Gson().toJson(value, Object.class, out);
    }
}
