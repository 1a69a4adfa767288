/*
 * Converts data both ways between React Native bridge types and plain Java collections. toHashMap
 * and toList walk a ReadableMap or ReadableArray recursively into a HashMap or ArrayList.
 * toWritableMap and toWritableArray walk Java maps and lists back into bridge objects, recursing
 * through nested containers. The read side throws on a bridge type it does not know, while the
 * write side silently skips values of types it does not handle.
 */
package com.alneren.analytics;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EventMapConverters {

  /**
   * Builds a list of the same size and order, and nested maps and arrays recurse through toHashMap
   * and toList. For example, a JS array [1, "a", [true]] becomes [1.0, "a", [true]].
   */
  static private List toList(ReadableArray array) {
    List list = new ArrayList(array.size());
    for (int i = 0; i < array.size(); i++) {
      ReadableType type = array.getType(i);
      switch (type) {
        case Null:
          // Adding at index i works because elements are appended in order, so i always equals the
          // list's current size.
          list.add(i, null);
          break;
        case Boolean:
          list.add(i, array.getBoolean(i));
          break;
        case Number:
          list.add(i, array.getDouble(i));
          break;
        case String:
          list.add(i, array.getString(i));
          break;
        case Map:
          list.add(i, toHashMap(array.getMap(i)));
          break;
        case Array:
          list.add(i, toList(array.getArray(i)));
          break;
        default:
          throw new IllegalArgumentException("Could not convert of type: " + type + " and index: " + i + ".");
      }
    }
    return list;
  }

  /**
   * Visits keys in the iterator's order. A null value is kept as an explicit null entry rather
   * than dropped.
   */
  public static HashMap toHashMap(ReadableMap readableMap) {
    HashMap<String, Object> hashMap = new HashMap<>();
    ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
    while (iterator.hasNextKey()) {
      String key = iterator.nextKey();
      ReadableType type = readableMap.getType(key);
      switch (type) {
        case Null:
          hashMap.put(key, null);
          break;
        case Boolean:
          hashMap.put(key, readableMap.getBoolean(key));
          break;
        case Number:
          // Every number is read as a double, so an integer 42 from JS is stored as 42.0, and
          // callers see a Double, not an Integer.
          hashMap.put(key, readableMap.getDouble(key));
          break;
        case String:
          hashMap.put(key, readableMap.getString(key));
          break;
        case Map:
          hashMap.put(key, toHashMap(readableMap.getMap(key)));
          break;
        case Array:
          hashMap.put(key, toList(readableMap.getArray(key)));
          break;
        default:
          // The exception ends the whole conversion, nested calls included, so no partial map is
          // returned.
          throw new IllegalArgumentException("Could not convert of type: " + type + " and key: " + key + ".");
      }
    }
    return hashMap;
  }


  /**
   * Pushes only String, Integer, Boolean, Double, Float, URI, Map and List entries. Any other
   * entry, including null and Long, is skipped, so the result can be shorter than the input.
   */
  public static WritableArray toWritableArray(List list) {
    WritableArray array = Arguments.createArray();
    for (Object entry : list) {
      if (entry instanceof String) {
        array.pushString((String) entry);
      } else if (entry instanceof Integer) {
        array.pushInt((Integer) entry);
      } else if (entry instanceof Boolean) {
        array.pushBoolean((Boolean) entry);
      } else if (entry instanceof Double) {
        array.pushDouble((Double) entry);
      } else if (entry instanceof Float) {
        // The Float is widened to double for pushDouble.
        array.pushDouble((Float) entry);
      } else if (entry instanceof URI) {
        array.pushString(entry.toString());
      } else if (entry instanceof Map) {
        array.pushMap(toWritableMap((Map) entry));
      } else if (entry instanceof List) {
        array.pushArray(toWritableArray((List) entry));
      }
    }
    return array;
  }

  /**
   * Keys must be Strings because the key set is cast to Set<String>. Entries of unlisted types,
   * including null and Float, are left out of the result.
   */
  public static WritableMap toWritableMap(Map map) {
    WritableMap writableMap = Arguments.createMap();
    for (String key : (Set<String>) map.keySet()) {
      Object entry = map.get(key);
      if (entry instanceof String) {
        writableMap.putString(key, (String) entry);
      } else if (entry instanceof Integer) {
        writableMap.putInt(key, (Integer) entry);
      } else if (entry instanceof Long) {
        // Passed as double, since Long values may exceed int range.
        writableMap.putDouble(key, ((Long) entry).doubleValue());
      } else if (entry instanceof Boolean) {
        writableMap.putBoolean(key, (Boolean) entry);
      } else if (entry instanceof Double) {
        writableMap.putDouble(key, (Double) entry);
      } else if (entry instanceof URI) {
        writableMap.putString(key, entry.toString());
      } else if (entry instanceof List) {
        writableMap.putArray(key, toWritableArray((List) entry));
      } else if (entry instanceof Map) {
        writableMap.putMap(key, toWritableMap((Map) entry));
      }
    }
    return writableMap;
  }

}
