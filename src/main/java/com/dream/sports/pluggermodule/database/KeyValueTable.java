/*
 * Declares a string-to-string key-value store with lookup, lookup with fallback, write, removal
 * and listing of entries.
 */
package com.dream.sports.pluggermodule.database;

import java.util.Map;
import java.util.Set;

public interface KeyValueTable {
    String get(String key);
    String get(String key, String fallbackValue);
    void set(String key, String value);
    void delete(String key);
    Set<Map.Entry<String, String>> entrySet();
}
