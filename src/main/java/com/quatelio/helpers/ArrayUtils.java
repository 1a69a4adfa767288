/*
 * Converts React Native arrays to plain Object[] and back, handing nested maps to MapUtils so that
 * nested structures convert recursively in both directions.
 */
package com.quatelio.helpers;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;

import java.util.Map;

public class ArrayUtils {
  /**
   * Every Number element becomes a Double, so integers and decimals come out alike. Nested maps
   * become Java Maps through MapUtils.toJavaMap, and nested arrays become Object[] through
   * recursion.
   */
  public static Object[] toObjectArray(
    ReadableArray readableArray) {
    // initialize value array
    Object[] array = new Object[readableArray.size()];

    for (int i = 0; i < readableArray.size(); ++i) {
      switch (readableArray.getType(i)) {
        case Null:
          array[i] = null;
          break;

        case Boolean:
          array[i] = readableArray.getBoolean(i);
          break;

        case Number:
          array[i] = readableArray.getDouble(i);
          break;

        case String:
          array[i] = readableArray.getString(i);
          break;

        case Map:
          array[i] = MapUtils.toJavaMap(readableArray.getMap(i));
          break;

        case Array:
          array[i] = toObjectArray(readableArray.getArray(i));
          break;
      }
    }

    return array;
  }

  /**
   * The checks are separate ifs, but each element matches at most one of them. Types not listed,
   * such as Long or List, match none and are skipped, so the result can be shorter than the input.
   * An array element must be an Object[], because a primitive array such as int[] fails the cast
   * with ClassCastException.
   */
  public static WritableArray toWritableArray(
          Object[] array) {
    WritableArray args = Arguments.createArray();
    for (int i = 0; i < array.length; i++) { // iterator on elements
      final Object element = array[i]; // get the current element
      if (element == null) {
        args.pushNull();
      }
      if (element instanceof Boolean) {
        args.pushBoolean((Boolean) element);
      }
      if (element instanceof Double) {
        args.pushDouble((Double) element);
      }
      if (element instanceof Integer) {
        args.pushInt((Integer) element);
      }
      if (element instanceof String) {
        args.pushString((String) element);
      }
      if (element instanceof Map) {
        args.pushMap(MapUtils.toWritableMap( (Map) element));
      }
      if (element != null && element.getClass().isArray()) {
        args.pushArray(toWritableArray((Object[]) element));
      }
    }
    return args;
  }

}
