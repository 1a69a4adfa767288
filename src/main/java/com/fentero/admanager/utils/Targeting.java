/*
 * Turns React Native bridge values into ad-targeting data: a ReadableMap of targeting entries
 * becomes an array of CustomTargeting key/value pairs, and a map with latitude, longitude and
 * accuracy becomes an android Location. Scalar values are turned into strings, and a nested map or
 * array is flattened one level into a list of strings. A separate static cache hands out one
 * random 16-digit string per key, so the same key keeps returning the same value for as long as
 * the class stays loaded.
 */
package com.fentero.admanager.utils;

import android.location.Location;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.fentero.admanager.customClasses.CustomTargeting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Targeting {

    /**
     * Static and shared by every caller; nothing in this class removes entries, so each key keeps
     * its first generated value.
     */
    private static final Map randomValueCache = new HashMap();

    /**
     * Each element becomes a string and a Null element stays a null entry. Nested maps or arrays
     * fall to the default branch and are dropped, so the list can be shorter than the input.
     * Numbers go through Double.toString, so 3 becomes "3.0".
     */
    private static List convertArrayToStrings(ReadableArray readableArray) {
        List list = new ArrayList(readableArray.size());
        for (int i = 0; i < readableArray.size(); ++i) {
            ReadableType type = readableArray.getType(i);
            switch (type) {
                case Null:
                    list.add(null);
                    break;
                case Boolean:
                    list.add(Boolean.toString(readableArray.getBoolean(i)));
                    break;
                case Number:
                    list.add(Double.toString(readableArray.getDouble(i)));
                    break;
                case String:
                    list.add(readableArray.getString(i));
                    break;
                default:
                    break;
            }
        }
        return list;
    }

    /**
     * Only the values are kept and the keys are discarded, in the order the key iterator returns
     * them. Nested maps or arrays are dropped, just as in convertArrayToStrings.
     */
    private static List convertMapToStrings(ReadableMap readableMap) {
        List list = new ArrayList();
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();

        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            ReadableType type = readableMap.getType(key);
            switch (type) {
                 case Null:
                     list.add(null);
                     break;
                case Boolean:
                    list.add(Boolean.toString(readableMap.getBoolean(key)));
                    break;
                case Number:
                    list.add(Double.toString(readableMap.getDouble(key)));
                    break;
                case String:
                    list.add(readableMap.getString(key));
                    break;
                default:
                    break;
            }
        }
        return list;

    }

    /**
     * The first digit comes from nextInt(8) + 1, so it is 1 to 8 and never 0. The other 15 digits
     * are 0 to 9, which gives a 16-character numeric string such as "4" followed by 15 random
     * digits.
     */
    private static String generateRandomValue() {
        final StringBuilder sb = new StringBuilder();
        final Random r = new Random();
        for (int i = 0; i < 16; i++) {
            if (i == 0) {
                sb.append(r.nextInt(8) + 1);
            } else {
                sb.append(r.nextInt(10));
            }
        }
        return sb.toString();
    }

    /**
     * Checks containsKey before put, so a value is generated only on the first request for a key.
     */
    public static Object getOrCreateRandomValue(String key) {
        if (!randomValueCache.containsKey(key)) {
            randomValueCache.put(key, generateRandomValue());
        }
        return randomValueCache.get(key);
    }


    /**
     * Null-typed entries are skipped and add no pair. Map and Array values become a list of
     * strings built by the helpers above. Any other bridge type throws IllegalArgumentException
     * naming the key.
     */
    public static CustomTargeting[] toCustomTargetings(ReadableMap object) {
        List<CustomTargeting> customTargetingList = new ArrayList();

        ReadableMapKeySetIterator iterator = object.keySetIterator();

        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            ReadableType type = object.getType(key);
            switch (type) {
                case Null:
                    break;
                case Boolean:
                    customTargetingList.add(new CustomTargeting(key, Boolean.toString(object.getBoolean(key))));
                    break;
                case Number:
                    customTargetingList.add(new CustomTargeting(key, Double.toString(object.getDouble(key))));
                    break;
                case String:
                    customTargetingList.add(new CustomTargeting(key, object.getString(key)));
                    break;
                case Map:
                    customTargetingList.add(new CustomTargeting(key, convertMapToStrings(object.getMap(key))));
                    break;
                case Array:
                    customTargetingList.add(new CustomTargeting(key, convertArrayToStrings(object.getArray(key))));
                    break;
                default:
                    throw new IllegalArgumentException("Could not convert object with key: " + key + ".");
            }
        }

        return customTargetingList.toArray(new CustomTargeting[customTargetingList.size()]);
    }

    /**
     * All three keys must be present, or the method returns null. The provider name is empty, and
     * accuracy is narrowed from double to float.
     */
    public static Location toLocation(ReadableMap map) {
        if (map.hasKey("latitude")
                && map.hasKey("longitude")
                && map.hasKey("accuracy")) {
            Location location = new Location("");
            location.setLatitude(map.getDouble("latitude"));
            location.setLongitude(map.getDouble("longitude"));
            location.setAccuracy((float) map.getDouble("accuracy"));
            return location;
        }
        return null;
    }
}
