package com.alneren.core.respository;

import com.alneren.core.respository.storage.Database;

/**
 * Represents the Device conclusively
 */
public interface IDevice {

    /**
     * @return DeviceManufacturer
     */
    String getDeviceManufacturer();

    /**
     * @return DeviceId
     */
    String getDeviceId();


    /**
     * @return DeviceModel
     */
    String getDeviceModel();

    /**
     * @return DeviceResolution
     */
    String getDeviceResolution();

    /**
     * @return OS version
     */
    String getDeviceVersion();

    /**
     * @return Database
     */
    Database getDatabase();
}
