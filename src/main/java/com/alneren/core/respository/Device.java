package com.alneren.core.respository;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.alneren.core.respository.storage.Database;

/**
 * This device, and the SDK's database on it.
 */
public class Device implements IDevice {
    private static Device instance;
    private final Context context;
    private final Database database;

    private Device(Context context) {
        this.context = context;
        this.database = new Database(context);
    }

    public static synchronized Device getInstance(Context context) {
        if (instance == null) {
            instance = new Device(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    @SuppressLint("HardwareIds")
    @Override
    public String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public String getDeviceModel() {
        return Build.MODEL;
    }

    @Override
    public String getDeviceResolution() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    @Override
    public String getDeviceVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public Database getDatabase() {
        return database;
    }

    public String getRefreshToken() {
        return database.getSharedPrefTable().getString("refresh_token", "");
    }
}
