package com.alneren.core.respository.storage;

import android.content.Context;

/**
 * Reads and clears the SDK's stored values (the device database's table).
 */
public class BaseStorageRepository {
    private final SharedPrefTable table;

    public BaseStorageRepository(Context context) {
        table = new Database(context).getSharedPrefTable();
    }

    public String getString(String key, String defaultValue) {
        return table.getString(key, defaultValue);
    }

    public void clear() {
        table.clear();
    }
}
