// Stand-in for React Native's WritableNativeMap (written for this project; not React Native's source).
// A plain map backed by a LinkedHashMap; numbers are kept as Double, as in JS.
package com.facebook.react.bridge;

import com.facebook.react.standin.JsOut;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class WritableNativeMap implements WritableMap {
    private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    /**
     * A missing key throws IllegalArgumentException here, and a value of the wrong type fails in
     * the caller's cast with ClassCastException. React Native's native map throws
     * NoSuchKeyException and UnexpectedNativeTypeException instead.
     */
    private Object value(String name) {
        if (!values.containsKey(name)) throw new IllegalArgumentException("No such key: " + name);
        return values.get(name);
    }

    @Override public boolean hasKey(String name) { return values.containsKey(name); }
    @Override public boolean getBoolean(String name) { return (Boolean) value(name); }
    @Override public double getDouble(String name) { return ((Number) value(name)).doubleValue(); }
    @Override public int getInt(String name) { return ((Number) value(name)).intValue(); }
    @Override public String getString(String name) { return (String) value(name); }
    @Override public ReadableMap getMap(String name) { return (ReadableMap) value(name); }
    @Override public ReadableArray getArray(String name) { return (ReadableArray) value(name); }
    @Override public ReadableType getType(String name) { return typeOf(value(name)); }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        Iterator<String> keys = new ArrayList<>(values.keySet()).iterator();
        return new ReadableMapKeySetIterator() {
            @Override public boolean hasNextKey() { return keys.hasNext(); }
            @Override public String nextKey() { return keys.next(); }
        };
    }

    @Override
    public Iterator<Map.Entry<String, Object>> getEntryIterator() {
        return Collections.unmodifiableMap(values).entrySet().iterator();
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> e : values.entrySet()) result.put(e.getKey(), toJava(e.getValue()));
        return result;
    }

    @Override public void putNull(String key) { values.put(key, null); }
    @Override public void putBoolean(String key, boolean value) { values.put(key, value); }
    @Override public void putDouble(String key, double value) { values.put(key, value); }
    @Override public void putInt(String key, int value) { values.put(key, (double) value); }
    @Override public void putString(String key, String value) { values.put(key, value); }
    @Override public void putArray(String key, ReadableArray value) { values.put(key, value); }
    /**
     * Any ReadableMap is accepted and stored by reference, so later changes to it appear in this
     * map. React Native's native map asserts that the argument is a native map.
     */
    @Override public void putMap(String key, ReadableMap value) { values.put(key, value); }

    @Override public String toString() { return JsOut.json(this); }

    static ReadableType typeOf(Object v) {
        if (v == null) return ReadableType.Null;
        if (v instanceof Boolean) return ReadableType.Boolean;
        if (v instanceof Number) return ReadableType.Number;
        if (v instanceof String) return ReadableType.String;
        if (v instanceof ReadableMap) return ReadableType.Map;
        if (v instanceof ReadableArray) return ReadableType.Array;
        throw new IllegalStateException("Unexpected value type " + v.getClass().getName());
    }

    static Object toJava(Object v) {
        if (v instanceof ReadableMap) return ((ReadableMap) v).toHashMap();
        if (v instanceof ReadableArray) return ((ReadableArray) v).toArrayList();
        return v;
    }
}
