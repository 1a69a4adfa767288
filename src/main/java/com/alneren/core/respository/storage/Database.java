/*
 * Gives lazy access to a SharedPrefTable built from the Android context passed in at construction.
 */
package com.alneren.core.respository.storage;

import android.content.Context;

public class Database implements IDatabase {
    private final Context context;
    private SharedPrefTable sharedPrefTable;

    public Database(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that concurrent first calls build only one table; later calls return that
     * same table.
     */
    public synchronized SharedPrefTable getSharedPrefTable() {
        if (sharedPrefTable == null) {
            sharedPrefTable = new SharedPrefTable(context);
        }
        return sharedPrefTable;
    }
}
