/*
 * Converts React Native maps to Java Maps and back, working with ArrayUtils on nested arrays so
 * each side can recurse into the other. It also offers a helper that turns every value of a map
 * into its string form.
 */
package com.quatelio.helpers;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MapUtils {
  /**
   * String.valueOf turns a null value into the string "null" rather than dropping the key. Every
   * key must be a String, or the cast throws ClassCastException.
   */
  public static HashMap stringifyValues(HashMap<String, Object> payload) {
    HashMap<String, String> stringifiedPayload = new HashMap<>();

    for (Map.Entry mapElement : payload.entrySet()) {
        String key = (String)mapElement.getKey(); 
        stringifiedPayload.put(key, String.valueOf(mapElement.getValue()));
    }
    return stringifiedPayload;
  }

  /**
   * Numbers are stored as Double and arrays as Object[], which matches what toWritableMap and
   * ArrayUtils.toWritableArray accept on the way back.
   */
  public static Map toJavaMap(
    ReadableMap readableMap) {
    // initialize value map
    Map<String, Object> map = new HashMap<>();
    ReadableMapKeySetIterator iterator = readableMap.keySetIterator();

    while (iterator.hasNextKey()) { // iterate over values and put them in value map
      String key = iterator.nextKey();
      switch (readableMap.getType(key)) {
        case Null:
          map.put(key, null);
          break;

        case Boolean:
          map.put(key, readableMap.getBoolean(key));
          break;

        case Number:
          map.put(key, readableMap.getDouble(key));
          break;

        case String:
          map.put(key, readableMap.getString(key));
          break;

        case Map:
          map.put(key, toJavaMap(readableMap.getMap(key)));
          break;

        case Array:
          map.put(key, ArrayUtils.toObjectArray(readableMap.getArray(key)));
          break;
      }
    }
    return map;
  }
  
  /**
   * The source map is consumed: once this returns, it is empty, and so is every nested Map it
   * held, because the recursive call removes their entries too. Keys must be Strings. A value of
   * an unlisted type, such as Long, is not written but is still removed.
   */
  public static WritableMap toWritableMap(
          Map map){
            WritableMap writableMap = Arguments.createMap();
            Iterator iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
              Map.Entry pair = (Map.Entry)iterator.next();
              Object element = pair.getValue();
              if (element == null) {
                writableMap.putNull((String) pair.getKey());
              } else if (element instanceof Boolean) {
                writableMap.putBoolean((String) pair.getKey(), (boolean) element);
              } else if (element instanceof Double) {
                writableMap.putDouble((String) pair.getKey(), (double) element);
              } else if (element instanceof Integer) {
                writableMap.putInt((String) pair.getKey(), (int) element);
              } else if (element instanceof String) {
                writableMap.putString((String) pair.getKey(), (String) element);
              } else if (element instanceof Map) {
                writableMap.putMap((String) pair.getKey(), toWritableMap((Map) element));
              } else if (element.getClass().isArray()) {
                writableMap.putArray((String) pair.getKey(), ArrayUtils.toWritableArray((Object[]) element));
              }
              // the converted entry is removed from the source map
              iterator.remove();
            }
            return writableMap;
          }
}
